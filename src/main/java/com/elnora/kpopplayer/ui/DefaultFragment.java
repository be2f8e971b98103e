/*
 * Shows a fixed layout and keeps no state or behavior of its own.
 */
package com.elnora.kpopplayer.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elnora.kpopplayer.R;

public class DefaultFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // False leaves attaching to the fragment manager; container only supplies layout
        // parameters.
        return inflater.inflate(R.layout.default_fragment_layout, container, false);
    }
}
