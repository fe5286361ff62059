/*
 * Prepares offline map tiles for one quest by driving the map camera so that
 * CachingUrlTileProvider loads tiles for each view. Once getMapAsync hands over the map,
 * saveMapTiles swaps the base map for an OpenStreetMap overlay and starts a worker thread. That
 * thread zooms from level 8 to 17 over the average position of the quest's sights, then, for "out"
 * quests, from 14 to 18 over each sight, waiting one second per level. Each level adds
 * progressStep to the shared preloaderProgress on the UI thread. At the end it records the
 * download with QuestHandler and closes the screen. While the screen is resumed, WifiNotifier
 * shows a warning popup whenever a network state arrives that is not CONNECTED.
 */
package si.quatelor.naturequest.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

import si.quatelor.naturequest.CachingUrlTileProvider;
import si.quatelor.naturequest.R;
import si.quatelor.naturequest.helper.Common;
import si.quatelor.naturequest.helper.LocationHelper;
import si.quatelor.naturequest.helper.QuestHandler;
import si.quatelor.naturequest.model.Museum;
import si.quatelor.naturequest.model.Quest;
import si.quatelor.naturequest.model.Settings;
import si.quatelor.naturequest.model.Sight;
import si.quatelor.naturequest.model.UserData;

public class UpdateMapActivity extends AppCompatActivity implements OnMapReadyCallback {

    private static final String TAG = "UpdateMapActivity tag";
    /**
     * Both bounds are used as whole zoom levels: the centre pass covers 8 through 17, which is ten
     * levels, and the per-sight pass starts at MIN_ZOOM + 6 = 14 and ends at MAX_ZOOM + 1 = 18,
     * which is five levels.
     */
    private static final float MIN_ZOOM = 8f;
    private static final float MAX_ZOOM = 17f;
    private GoogleMap mMap;
    private Marker userMarker;
    private Context context;
    private UserData userData;
    private Quest questDetail;
    private Museum museum;
    private Settings settings;
    private TextView tvProgress, tvProgressText, tvPopupTitle, tvPopupMessage;
    /**
     * Percentage shown in tvProgress; updateProgress only changes it on the UI thread and caps it
     * at 100.
     */
    private float preloaderProgress = 0;
    private TileOverlay tileOverlay;
    private WifiNotifier wifiNotifire;
    private Window window;
    private LinearLayout llPopup;


    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.update_map_activity);
        window = getWindow();
        tvProgress = (TextView) findViewById(R.id.tvPreloaderProgress);
        tvProgressText = (TextView) findViewById(R.id.tvProgressText);
        llPopup = (LinearLayout) findViewById(R.id.llPopUpNoWifiUpdateMap);
        tvPopupTitle = (TextView) findViewById(R.id.tvPopUpTitleNoWifiUpdateMap);
        tvPopupMessage = (TextView) findViewById(R.id.tvPopUpMessageNoWifiUpdateMap);
        context = this;
        userData = UserData.getInstance(this);
        settings = Settings.getInstance(this);

        // Runs before getQuest and getMuseum below, which read from the same userData instance.
        QuestHandler.getUserData(this, userData, settings.getLanguageString());

        Intent intent = getIntent();
        // Falls back to -1 when the intent carries no "questID"; the quest found for it is used
        // without a null check.
        int questID = intent.getIntExtra("questID", -1);

        questDetail = userData.getQuest(questID);
        museum = userData.getMuseum(questDetail.getStartPointId());
        // Map work does not start here; it begins in onMapReady once the fragment supplies the
        // map.
        setUpMapIfNeeded();
        wifiNotifire = new WifiNotifier();
        if (settings.getLanguage() == Settings.LANGUAGE_EN) {
            tvProgressText.setText("Please wait a few minutes while we prepare offline maps.");
            tvPopupTitle.setText("Warning");
            tvPopupMessage.setText("No wifi detected");
        } else {
            tvProgressText.setText("Prosimo, počakajte trenutek, da posodobimo zemljevide za brezpovezavni način.");
            tvPopupTitle.setText("Opozorilo");
            tvPopupMessage.setText("Ste brez spletne povezave");
        }
        ImageView imgProgress = (ImageView) findViewById(R.id.imgProgress);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.circle_animation);
        imgProgress.startAnimation(animation);

        // Sends an analytics event tagged with the quest name each time this screen is created.
        CustomEvent customEvent = new CustomEvent("Posodabljam zemljevid");
        customEvent.putCustomAttribute("Posodabljam zemljevid", questDetail.getName());
        Answers.getInstance().logCustom(customEvent);

    }

    @Override
    protected void onResume () {
        super.onResume();
        // The receiver is only registered while the screen is in the foreground, paired with the
        // unregister in onPause.
        registerWifiNotifire();
    }

    @Override
    protected void onPause () {
        super.onPause();
        unregisterWifiNotifire();
    }

    private void setUpMapIfNeeded () {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapDowloadActivity))
                    .getMapAsync(this);
        }
    }

    private void saveMapTiles () {
        // With MAP_TYPE_NONE the base map is hidden, so only tiles from the overlay below are
        // drawn.
        mMap.setMapType(GoogleMap.MAP_TYPE_NONE);
        // Tiles are 256 by 256 pixels. In the URL, %3$s is the zoom and %1$s and %2$s are x and y,
        // so x=4, y=5, zoom=3 gives ".../3/4/5.png".
        TileOverlayOptions tileOverlayOptions = new CachingUrlTileProvider(this, 256, 256) {
            @Override
            public String getTileUrl (int x, int y, int zoom) {
                return String.format("https://a.tile.openstreetmap.org/%3$s/%1$s/%2$s.png", x, y, zoom);
            }
        }.createTileOverlayOptions();

        tileOverlay = mMap.addTileOverlay(tileOverlayOptions);
        // The waits use Thread.sleep, so they run off the main thread, and every map and view
        // change is posted back with runOnUiThread, because GoogleMap must be used on the main
        // thread.
        Thread thread = new Thread() {
            @Override
            public void run () {
                super.run();
                final float progressStep;
                if (questDetail.getType().equals("in")) {
                    // "in" quests only get the centre pass: ten updates of 100 / 9 ≈ 11.11 add up
                    // to about 111, which updateProgress caps at 100.
                    progressStep = 100 / (9f);
                } else {
                    int questSize;
                    if (questDetail.getMissionType() == Quest.TYPE_RANDOM_FREE) {
                        questSize = LocationHelper.getSightsFreeRandomLocation(context, questDetail).size();
                    } else {
                        questSize = questDetail.sightsArr.size();
                    }

                    // Ten centre levels plus five per sight. With 3 sights, 100 / (9 + 15) ≈ 4.17
                    // per step, and 25 updates reach about 104, capped at 100.
                    progressStep = 100f / (9f + 5f * questSize);
                }
                preloaderProgress = 0;
                float sumLat = 0, sumLng = 0;
                int count = 0;
                // The centre is the plain mean of the sights' latitudes and longitudes. For
                // TYPE_RANDOM_FREE quests, the per-quest random position of each sight is used
                // instead of its stored coordinates.
                if (questDetail.getMissionType() == Quest.TYPE_RANDOM_FREE) {
                    ArrayList<Sight> sightArrayList = LocationHelper.getSightsFreeRandomLocation(context, questDetail);
                    for (Sight sight : sightArrayList) {
                        LatLng randomPosition = LocationHelper.getSightFreeRandomPosition(context, questDetail.getIdQuest(), sight.getIdSight());
                        sumLat += randomPosition.latitude;
                        sumLng += randomPosition.longitude;
                    }
                    count = LocationHelper.getSightsFreeRandomLocation(context, questDetail).size();
                } else {
                    for (Sight sight : questDetail.sightsArr) {
                        sumLat += sight.getLatitude();
                        sumLng += sight.getLongitude();
                    }
                    count = questDetail.sightsArr.size();
                }


                final LatLng location = new LatLng(sumLat / count, sumLng / count);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run () {
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, MIN_ZOOM));
                    }
                });
                // Each level first waits one second, which gives the tiles of the previous view
                // time to load before the camera moves on.
                for (int i = (int) MIN_ZOOM; i <= MAX_ZOOM; i++) {
                    try {
                        Thread.sleep(1000);
                        final int zoom = i;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run () {
                                mMap.animateCamera(CameraUpdateFactory.zoomTo(zoom));
                                updateProgress(progressStep);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The per-sight pass runs only for "out" quests that have a non-empty sightsArr.
                // This check applies to TYPE_RANDOM_FREE quests as well, even though their sights
                // come from LocationHelper.
                if (questDetail.getType().equals("out")) {
                    if (questDetail.sightsArr != null && !questDetail.sightsArr.isEmpty()) {
                        ArrayList<Sight> sightArrayList;
                        if (questDetail.getMissionType() == Quest.TYPE_RANDOM_FREE) {
                            sightArrayList = LocationHelper.getSightsFreeRandomLocation(context, questDetail);
                            // The random positions are written into the Sight objects themselves,
                            // so the camera loop below can read them the same way for both mission
                            // types.
                            for (Sight sight : sightArrayList) {
                                LatLng randomPosition = LocationHelper.getSightFreeRandomPosition(context, questDetail.getIdQuest(), sight.getIdSight());
                                sight.setLatitude(randomPosition.latitude);
                                sight.setLongitude(randomPosition.longitude);
                            }
                        } else {
                            sightArrayList = questDetail.sightsArr;
                        }
                        for (Sight sight : sightArrayList) {

                            final LatLng locationSight = new LatLng(sight.getLatitude(), sight.getLongitude());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run () {
                                    // Each sight starts at zoom 14 (MIN_ZOOM + 6), closer in than
                                    // the centre pass.
                                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(locationSight, MIN_ZOOM + 6));
                                }
                            });
                            // Levels 14 to 18 inclusive give the five steps per sight counted in
                            // progressStep.
                            for (int i = (int) MIN_ZOOM + 6; i <= MAX_ZOOM + 1; i++) {
                                try {
                                    Thread.sleep(1000);
                                    final int zoom = i;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run () {
                                            mMap.animateCamera(CameraUpdateFactory.zoomTo(zoom));
                                            updateProgress(progressStep);
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                // The last zoom step gets its second to load, as every other step does, before the
                // download is recorded and the screen closes.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Runs only after every zoom step has been scheduled and the final wait has
                // passed, so the download is recorded only once the whole walk is done.
                QuestHandler.saveUserDownloadOfflineMap(context, questDetail.getIdQuest());
                finish();

            }
        };

        thread.start();
    }

    /**
     * Posts the change to the UI thread, so preloaderProgress and tvProgress are only updated
     * there. Adding after capping keeps the shown value at most 100.
     */
    private void updateProgress (final float progressStep) {
        runOnUiThread(new Runnable() {
            @Override
            public void run () {
                preloaderProgress = preloaderProgress + progressStep;
                if (preloaderProgress > 100) {
                    preloaderProgress = 100;
                }
                // The cast drops the fraction, so 44.44 is shown as "44%".
                String progress = String.format("%d%%", (int) preloaderProgress);
                tvProgress.setText(progress);
                Common.log(TAG, progress);
            }
        });
    }


    /**
     * Closes the screen from the no-wifi popup.
     */
    public void didPressClosePopupNoWifi (View v) {
        finish();
    }

    private void registerWifiNotifire () {
        IntentFilter filter = new IntentFilter();
        // Both supplicant connection changes and network state changes reach the receiver; only
        // the latter carries the NetworkInfo it reads.
        filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(wifiNotifire, filter);
    }

    private void unregisterWifiNotifire () {
        // Failures from unregisterReceiver, such as a receiver that is not registered, are logged
        // and ignored so that onPause still completes.
        try {
            if (wifiNotifire != null) {
                unregisterReceiver(wifiNotifire);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMapReady (GoogleMap googleMap) {
        mMap = googleMap;
        saveMapTiles();
    }

    /**
     * An inner class, so it can reach the popup views and window of the enclosing activity.
     */
    class WifiNotifier extends BroadcastReceiver {

        @Override
        public void onReceive (Context context, Intent intent) {
            NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // a supplicant change carries no network info; the network state change that follows does
            if (netInfo == null) return;
            // Every state other than CONNECTED, including CONNECTING, counts as disconnected and
            // brings up the popup.
            if (NetworkInfo.State.CONNECTED.equals(netInfo.getState())) {
                Common.log(TAG, "connected");
            } else {
                Common.log(TAG, "disconnected");
                // Shows the no-wifi popup and runs its slide-up animation; nothing here hides it
                // again when the connection returns.
                llPopup.setVisibility(View.VISIBLE);
                Common.addAnimationPopupUP(window, llPopup, findViewById(R.id.llPopUpNoWifiUpdateMap_popup));
            }
        }
    }

}
