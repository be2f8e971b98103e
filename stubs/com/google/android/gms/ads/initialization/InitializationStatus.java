// Stand-in for the Google Mobile Ads SDK: the status handed to the completion listener.
package com.google.android.gms.ads.initialization;

/**
 * The SDK's InitializationStatus is an interface; this class carries no adapter status.
 */
public class InitializationStatus {
}
