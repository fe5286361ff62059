// Stands in for Google Maps' GoogleMap. Plain stand-in: no Google Play services on this host.
// It keeps the camera, map type, markers and tile overlays. Each marker is an ImageView on the
// map panel (icon bitmap, contentDescription = title, view tag = the Marker); clicking it fires
// the marker-click listener and, unless that returns true, shows the info window on the panel
// (a FrameLayout tagged INFO_WINDOW_TAG), whose click fires the info-window click listener.
// Tile overlays ask their TileProvider, on one background thread, for the tile under the camera
// each time the camera moves.
package com.google.android.gms.maps;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    /** Stand-in only: view tag of the info window container shown on the map panel. */
    public static final String INFO_WINDOW_TAG = "GoogleMap.infoWindow";
    private static final String TAG = "GoogleMap";

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final FrameLayout panel;
    private final List<PanelMarker> markers = new ArrayList<>();
    private final List<Overlay> overlays = new ArrayList<>();
    private ExecutorService tileThread;
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2f;
    private int mapType = MAP_TYPE_NORMAL;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMarkerClickListener markerClickListener;
    private PanelMarker infoMarker;
    private View infoWindow;

    GoogleMap(FrameLayout panel) {
        this.panel = panel;
        panel.setOnClickListener(v -> hideInfoWindow());
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) target = update.target;
        if (!Float.isNaN(update.zoom)) zoom = Math.max(2f, Math.min(21f, update.zoom));
        for (PanelMarker m : markers) place(m.view, m.getPosition(), 0);
        if (infoMarker != null) place(infoWindow, infoMarker.getPosition(), infoMarker.view.getHeight());
        for (Overlay o : overlays) o.requestTile();
    }

    /** Same as moveCamera: the stand-in does not animate. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setMapType(int type) {
        // Only the value is stored, so the panel looks the same for every type, while the real
        // GoogleMap changes its base imagery with the type and shows no base map for
        // MAP_TYPE_NONE.
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public Marker addMarker(MarkerOptions options) {
        PanelMarker marker = new PanelMarker(options);
        markers.add(marker);
        panel.addView(marker.view, centered());
        place(marker.view, marker.getPosition(), 0);
        return marker;
    }

    /** Removes all markers (with the info window) and tile overlays. */
    public void clear() {
        for (PanelMarker m : new ArrayList<>(markers)) m.remove();
        for (Overlay o : new ArrayList<>(overlays)) o.remove();
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        Overlay overlay = new Overlay(options.getTileProvider());
        overlays.add(overlay);
        overlay.requestTile();
        return overlay;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    private void markerClicked(PanelMarker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) return;
        moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        showInfoWindow(marker);
    }

    private void showInfoWindow(PanelMarker marker) {
        hideInfoWindow();
        View content = null;
        if (infoWindowAdapter != null) {
            content = infoWindowAdapter.getInfoWindow(marker);
            // The real map puts the getInfoContents view inside its default window frame, but here
            // that view is used bare as the whole window.
            if (content == null) content = infoWindowAdapter.getInfoContents(marker);
        }
        if (content == null) {
            if (marker.getTitle() == null) return;
            TextView text = new TextView(panel.getContext());
            String snippet = marker.getSnippet();
            text.setText(snippet == null || snippet.isEmpty() ? marker.getTitle() : marker.getTitle() + "\n" + snippet);
            text.setBackgroundColor(0xFFFFFFFF);
            content = text;
        }
        if (content.getParent() instanceof ViewGroup) ((ViewGroup) content.getParent()).removeView(content);
        FrameLayout window = new FrameLayout(panel.getContext());
        window.setTag(INFO_WINDOW_TAG);
        window.addView(content);
        View.OnClickListener click = v -> {
            if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
        };
        window.setOnClickListener(click);
        content.setOnClickListener(click);
        infoMarker = marker;
        infoWindow = window;
        // The real map draws the info window once as a static image, so later changes to it and
        // clicks on its child views go unseen. Here the view stays live and interactive on the
        // panel.
        panel.addView(window, centered());
        place(window, marker.getPosition(), marker.view.getHeight());
    }

    private void hideInfoWindow() {
        if (infoWindow != null) panel.removeView(infoWindow);
        infoWindow = null;
        infoMarker = null;
    }

    private static FrameLayout.LayoutParams centered() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }

    /** Web-Mercator position in [0,1] x [0,1] of the whole world. */
    private static double[] world(LatLng p) {
        double s = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(p.latitude))));
        return new double[]{(p.longitude + 180) / 360, 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)};
    }

    /** Offsets a view from the panel centre (the camera target) to where position lies. */
    private void place(View view, LatLng position, int above) {
        if (position == null) return;
        double scale = 256 * Math.pow(2, zoom) * panel.getResources().getDisplayMetrics().density;
        double[] p = world(position), c = world(target);
        view.setTranslationX((float) ((p[0] - c[0]) * scale));
        view.setTranslationY((float) ((p[1] - c[1]) * scale) - above);
    }

    private class PanelMarker extends Marker {
        final ImageView view;

        PanelMarker(MarkerOptions options) {
            super(options);
            view = new ImageView(panel.getContext());
            view.setImageBitmap(getIconBitmap());
            view.setContentDescription(getTitle());
            view.setTag(this);
            view.setOnClickListener(v -> markerClicked(this));
        }

        @Override
        public void remove() {
            if (infoMarker == this) hideInfoWindow();
            if (markers.remove(this)) panel.removeView(view);
        }
    }

    private class Overlay extends TileOverlay {
        final TileProvider provider;
        volatile boolean removed;

        Overlay(TileProvider provider) {
            this.provider = provider;
        }

        void requestTile() {
            if (provider == null || removed) return;
            int z = (int) Math.floor(zoom);
            int n = 1 << z;
            double[] w = world(target);
            int x = tileIndex(w[0] * n, n), y = tileIndex(w[1] * n, n);
            if (tileThread == null) {
                tileThread = Executors.newSingleThreadExecutor(r -> {
                    Thread t = new Thread(r, "GoogleMap-tiles");
                    t.setDaemon(true);
                    return t;
                });
            }
            tileThread.execute(() -> {
                if (removed) return;
                try {
                    // The returned Tile is discarded and nothing is drawn. Only the tile under the
                    // camera target is asked for, unlike the real map, which requests every tile
                    // covering the visible area and draws them.
                    provider.getTile(x, y, z);
                } catch (RuntimeException e) {
                    Log.w(TAG, "getTile(" + x + ", " + y + ", " + z + ") failed", e);
                }
            });
        }

        @Override
        public void remove() {
            removed = true;
            overlays.remove(this);
        }
    }

    private static int tileIndex(double v, int n) {
        return Double.isNaN(v) ? 0 : (int) Math.max(0, Math.min(n - 1, Math.floor(v)));
    }
}
