// Stands in for Google Maps' SupportMapFragment. Plain stand-in: no Google Play services on
// this host; the fragment's view is a plain FrameLayout map panel that the GoogleMap draws its
// markers and info window on.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private GoogleMap map;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout panel = new FrameLayout(inflater.getContext());
        panel.setBackgroundColor(0xFFE9E5DC);
        map = new GoogleMap(panel);
        return panel;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (OnMapReadyCallback callback : waiting) {
            deliver(callback);
        }
        waiting.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        map = null;
    }

    /** Calls onMapReady on the main thread (posted) once the map panel exists. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (map != null && getView() != null) {
            deliver(callback);
        } else {
            waiting.add(callback);
        }
    }

    private void deliver(OnMapReadyCallback callback) {
        final GoogleMap ready = map;
        mainHandler.post(() -> callback.onMapReady(ready));
    }
}
