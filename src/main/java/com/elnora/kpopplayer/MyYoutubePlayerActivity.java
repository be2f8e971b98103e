/*
 * Fills the screen with a WebView and loads YouTube's embed page for the id passed in the intent;
 * JavaScript is turned on because the embedded player depends on it.
 */
package com.elnora.kpopplayer;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays the video given by the extra "youtubeVideoId" in YouTube's embedded player page.
 */
public class MyYoutubePlayerActivity extends AppCompatActivity {

    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        webView.loadUrl("https://www.youtube.com/embed/" + getIntent().getStringExtra("youtubeVideoId"));
    }
}
