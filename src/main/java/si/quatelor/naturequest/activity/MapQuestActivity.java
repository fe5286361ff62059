/*
 * Shows one museum or one quest sight as a pin on a Google map, together with the user's location
 * pin. It also switches the base map between Google tiles on wifi and OpenStreetMap tiles
 * otherwise. onCreate reads the "type" extra to load either a museum or a quest, sight and
 * download from UserData, then asks for the map asynchronously. onMapReady then places pins
 * according to which detail was loaded and applies the map mode. onResume re-applies the mode and
 * registers a wifi receiver that onPause unregisters. Marker-to-model maps, filled when pins are
 * added, feed the info window adapters, and tapping an info window closes the activity.
 */
package si.quatelor.naturequest.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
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
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;

import si.quatelor.naturequest.CachingUrlTileProvider;
import si.quatelor.naturequest.R;
import si.quatelor.naturequest.helper.Common;
import si.quatelor.naturequest.helper.Constants;
import si.quatelor.naturequest.helper.QuestHandler;
import si.quatelor.naturequest.model.Museum;
import si.quatelor.naturequest.model.Quest;
import si.quatelor.naturequest.model.QuestDownload;
import si.quatelor.naturequest.model.Settings;
import si.quatelor.naturequest.model.Sight;
import si.quatelor.naturequest.model.UserData;

/**
 * Acts as its own click listener for the header views and as the callback that receives the map
 * once it is ready.
 */
public class MapQuestActivity extends AppCompatActivity implements View.OnClickListener, OnMapReadyCallback {
    private static final String TAG = "MapQuestActivity";
    private UserData userData;
    private Settings settings;
    /**
     * Non-null only when opened with type "museum"; onMapReady checks it first to choose the
     * museum pin.
     */
    private Museum museumDetail;
    /**
     * questDetail and sightDetail are set only for type "quest", and the sight is looked up inside
     * that quest.
     */
    private Quest questDetail;
    private Sight sightDetail;
    private Button btnBack;
    private TextView tvHeader;
    private ImageView imgInfo, imgSettings;
    private WifiNotifier wifiNotifire;
    /**
     * May be null, in which case the quest pin is drawn gray instead of reflecting check-in or
     * solved state.
     */
    private QuestDownload questDownload;
    /**
     * Keys are markers added by this activity; the quest-mode info window looks a tapped marker up
     * here to fill its popup, and the user-location marker is in none of them.
     */
    HashMap<Marker, Quest> markerQuestHashMap;
    HashMap<Marker, Sight> markerSightHashMap;
    HashMap<Marker, Museum> markerMuseumHashMap;
    /**
     * Built once in onCreate and reused each time the user pin is added.
     */
    private Bitmap bitmapUserPinScaled;
    /**
     * Non-null only while the OpenStreetMap overlay is on the map; setOnlineMap removes it before
     * switching mode.
     */
    private TileOverlay tileOverlay;
    private LinearLayout llOpenStreetMapsCopyright;
    /**
     * Stays null until onMapReady, so setOnlineMap does nothing before then.
     */
    private GoogleMap mMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.map_quest_activity);
        tvHeader = (TextView) findViewById(R.id.tvHeaderMapQuets);
        btnBack = (Button) findViewById(R.id.btnBackMapQuets);
        imgInfo = (ImageView) findViewById(R.id.imgInfoMapQuets);
        imgSettings = (ImageView) findViewById(R.id.imgSettingsMapQuets);
        llOpenStreetMapsCopyright = (LinearLayout) findViewById(R.id.llOpenStreetMapCopyrightMapQuest);

        btnBack.setOnClickListener(this);
        imgInfo.setOnClickListener(this);
        imgSettings.setOnClickListener(this);
        llOpenStreetMapsCopyright.setOnClickListener(this);
        wifiNotifire = new WifiNotifier();

        // Halves the pin size with integer division, e.g. 100x120 becomes 50x60, and recycles the
        // original because only the scaled copy is kept.
        Bitmap bitmapPin = BitmapFactory.decodeResource(getResources(), R.drawable.moder_pin);
        bitmapUserPinScaled = Bitmap.createScaledBitmap(bitmapPin, bitmapPin.getWidth() / 2, bitmapPin.getHeight() / 2, false);
        bitmapPin.recycle();
        // onMapReady reads the museum and quest fields assigned below, so pin placement depends on
        // the callback running after this method finishes.
        setUpMapIfNeeded();

        userData = UserData.getInstance(this);
        settings = Settings.getInstance(this);
        QuestHandler.getUserData(this, userData, settings.getLanguageString());

        markerQuestHashMap = new HashMap<>();
        markerSightHashMap = new HashMap<>();
        markerMuseumHashMap = new HashMap<>();

        //header text
        if (settings.getLanguage() == Settings.LANGUAGE_EN)
            tvHeader.setText("Map");
        else
            tvHeader.setText("Zemljevid");
        //get intent extra menas is the activity opened fro museum or from quest detail
        String type = getIntent().getStringExtra("type");
        // The launching intent must supply "type"; any value other than "museum" or "quest" leaves
        // both detail fields null, so only the user pin is added.
        if (type.equals("museum")) {
            int idMuseum = getIntent().getIntExtra("idMuseum", -1);
            museumDetail = userData.getMuseum(idMuseum);
        } else if (type.equals("quest")) {
            int idQuest = getIntent().getIntExtra("questID", -1);
            int idSight = getIntent().getIntExtra("sightID", -1);
            questDetail = userData.getQuest(idQuest);
            // questDetail must be non-null here, because the sight is looked up on it.
            sightDetail = questDetail.getSight(idSight);
            questDownload = userData.getQuestDownload(idQuest);
        }
        //analytics event
        if (museumDetail != null) {
            CustomEvent customEvent = new CustomEvent("Izhodi\u0161\u010de zemljevid");
            customEvent.putCustomAttribute("Izhodi\u0161\u010de zemljevid", museumDetail.getName());
            Answers.getInstance().logCustom(customEvent);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        //check at every resume is wifi or mobile internet
        setOnlineMap(Common.isWifi(this));

        // Listens for the supplicant connection change and wifi state change broadcasts; the
        // receiver acts only on intents that carry network info.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.wifi.supplicant.CONNECTION_CHANGE");
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");

        registerReceiver(wifiNotifire, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Balances the registerReceiver call in onResume, so each pause undoes exactly one
        // registration.
        unregisterReceiver(wifiNotifire);
    }

    /**
     * Requests the map from the layout's fragment only while mMap is unset; the map arrives later
     * through onMapReady.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapMapQuets);
            mapFragment.getMapAsync(this);
        }
    }

    //add quest pin to map
    private void addPinQuestToMap() {
        LatLng pinLatLng = null;
        if (questDetail.getType().equals("in")) {
            //indoor quest has no pin
        } else {
            //outdoor quest
            pinLatLng = new LatLng(sightDetail.getLatitude(), sightDetail.getLongitude());
            Drawable pinToShowDrawable;
            if (questDownload == null) {
                pinToShowDrawable = Common.getImagePinGray(this);
            } else {
                boolean checkedIn = QuestHandler.isCheckedInOutdoor(this, questDetail.getIdQuest(), sightDetail.getIdSight(), settings.getLanguageString());
                boolean solved = QuestHandler.isSightGamesSolved(this, questDownload, sightDetail.getIdSight(), settings.getLanguageString());
                if (checkedIn && solved) {
                    pinToShowDrawable = Common.getImagePinCompleted(this, questDetail.getColor(this));
                } else if (checkedIn) {
                    pinToShowDrawable = Common.getImagePinCheckIn(this, questDetail.getColor(this));
                } else if (solved) {
                    pinToShowDrawable = Common.getImagePinSolved(this, questDetail.getColor(this));
                } else {
                    pinToShowDrawable = Common.getImagePin(this, questDetail.getColor(this));
                }
            }
            // Assumes the pin helper returns a BitmapDrawable, and halves its size the same way as
            // the user pin.
            Bitmap bitmapLocalImage = ((BitmapDrawable) pinToShowDrawable).getBitmap();
            Bitmap bitmapLocalImageScaled = Bitmap.createScaledBitmap(bitmapLocalImage, bitmapLocalImage.getWidth() / 2, bitmapLocalImage.getHeight() / 2, false);

            Marker markerPinDestination = mMap.addMarker(new MarkerOptions()
                    .position(pinLatLng)
                    .title(sightDetail.getName())
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmapLocalImageScaled))
                    .snippet(""));
            markerSightHashMap.put(markerPinDestination, sightDetail);
        }
        // pinLatLng stays null for indoor quests, so the camera only moves to an outdoor sight.
        if (pinLatLng != null)
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(pinLatLng, Constants.PIN_USER_LOCATION_ZOOM));
        // A non-null view from getInfoWindow replaces the whole default popup frame.
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // The click sound plays each time a popup is built, that is, on each marker tap
                // that opens one.
                audioPlayer("click_single", 0);
                LinearLayout info = (LinearLayout) getLayoutInflater().inflate(
                        R.layout.popup_view, null);
                ImageView imgThumb = info.findViewById(R.id.imgThumbPop);
                TextView tvName = info.findViewById(R.id.tvTitlePop);
                TextView tvSubtitle = info.findViewById(R.id.tvSubtitlePop);

                // The quest map is checked before the sight map. A quest marker shows its
                // start-point museum as title and the quest name as subtitle.
                Quest quest = markerQuestHashMap.get(marker);
                if (quest != null) {
                    Museum museum = userData.getMuseum(quest.getStartPointId());
                    imgThumb.setImageBitmap(Common.loadImage(MapQuestActivity.this, quest.getThumbnail()));
                    tvName.setText(museum.getName());
                    tvSubtitle.setText(quest.getName());
                } else {
                    Sight sight = markerSightHashMap.get(marker);
                    if (sight != null) {
                        Quest questPop = userData.getQuest(sight.getIdQuest());
                        imgThumb.setImageBitmap(Common.loadImage(MapQuestActivity.this, sight.getThumbnail()));
                        tvName.setText(sight.getName());
                        tvSubtitle.setText(questPop.getName());
                    } else {
                        //no quest sight
                        return null;
                    }
                }
                return info;
            }

            // Defines the contents of the InfoWindow
            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });
        // Tapping any popup plays a sound and closes the activity, returning to whichever screen
        // opened it.
        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                audioPlayer("click_double", 0);
                finish();
            }
        });

    }

    //add museum pin to map
    private void addPinMuseumToMap() {
        // Places a half-size home pin at the museum and animates the camera to it at the same zoom
        // used for quest pins.
        LatLng museumlatLng = new LatLng(museumDetail.getLocationLatitude(), museumDetail.getLocationLongitude());
        Drawable pinHomeDrawable = Common.getImagePinHome(this);
        Bitmap bitmapPinHome = ((BitmapDrawable) pinHomeDrawable).getBitmap();
        Bitmap bitmapPinHomeScaled = Bitmap.createScaledBitmap(bitmapPinHome, bitmapPinHome.getWidth() / 2, bitmapPinHome.getHeight() / 2, false);

        Marker markerPinDestination = mMap.addMarker(new MarkerOptions()
                .position(museumlatLng)
                .title(museumDetail.getName())
                .icon(BitmapDescriptorFactory.fromBitmap(bitmapPinHomeScaled))
                .snippet(""));
        markerMuseumHashMap.put(markerPinDestination, museumDetail);
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(museumlatLng, Constants.PIN_USER_LOCATION_ZOOM));
        // This adapter ignores which marker was tapped, so every popup in museum mode, including
        // the user-location pin's, shows the museum's thumbnail and name.
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                audioPlayer("click_single", 0);
                LinearLayout info = (LinearLayout) getLayoutInflater().inflate(
                        R.layout.popup_view, null);
                ImageView imgThumb = info.findViewById(R.id.imgThumbPop);
                TextView tvName = info.findViewById(R.id.tvTitlePop);
                TextView tvSubtitle = info.findViewById(R.id.tvSubtitlePop);
                imgThumb.setImageBitmap(Common.loadImage(MapQuestActivity.this, museumDetail.getThumbnail()));
                tvName.setText(museumDetail.getName());
                // The subtitle is cleared because the museum popup has no second line.
                tvSubtitle.setText("");
                return info;
            }

            // Defines the contents of the InfoWindow
            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });
        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                audioPlayer("click_double", 0);
                finish();
            }
        });
    }

    /**
     * Adds the user pin only when the GPS setting is on and a location is known. Its title is
     * chosen by language, and it goes into no marker map, so the popup it gets depends on the
     * active adapter.
     */
    private void addUserPinToMap() {
        if (settings.isGps()) {
            if (userData.userLocation != null) {
                LatLng userLatLng = new LatLng(userData.userLocation.getLatitude(), userData.userLocation.getLongitude());
                String message = "";
                if (settings.getLanguage() == Settings.LANGUAGE_EN)
                    message = "User location";
                else
                    message = "Va\u0161a lokacija";
                mMap.addMarker(new MarkerOptions()
                        .position(userLatLng)
                        .title(message)
                        .icon(BitmapDescriptorFactory.fromBitmap(bitmapUserPinScaled))
                        .snippet(""));
            }
        }
    }

    private void setUpMap() {
        mMap.addMarker(new MarkerOptions().position(new LatLng(0, 0)).title("Marker"));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBackMapQuets:
                audioPlayer("click_single2", 0);
                finish();
                break;
            case R.id.imgInfoMapQuets:
                audioPlayer("click_single", 0);
                startActivity(new Intent(MapQuestActivity.this, InfoActivity.class));
                break;
            case R.id.imgSettingsMapQuets:
                audioPlayer("click_single", 0);
                startActivity(new Intent(MapQuestActivity.this, SettingsActivity.class));
                break;
            case R.id.llOpenStreetMapCopyrightMapQuest:
                audioPlayer("click_single", 0);
                openStreetMapLicence();
                break;
        }
    }

    /**
     * Resolves a raw resource by name, creates a separate player for each call, and starts it
     * after the given delay through a Handler. The completion listener then releases that player,
     * so playback holds nothing after it ends.
     */
    public void audioPlayer(String fileName, int delayInMilliseconds) {
        // set up MediaPlayer
        MediaPlayer mp = MediaPlayer.create(this,
                getResources().getIdentifier(fileName, "raw",
                        getPackageName()));
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                mp.start();
            }
        }, delayInMilliseconds);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mp.release();
            }
        });
    }

    private void openStreetMapLicence() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://www.openstreetmap.org/copyright"));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //if we are online use gmap if not use open street map offline cache
    private void setOnlineMap(boolean isOnline) {
        if (mMap == null) return;
        if (isOnline) {
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            if (tileOverlay != null) {
                tileOverlay.remove();
                tileOverlay = null;
            }
            llOpenStreetMapsCopyright.setVisibility(View.GONE);
        } else {
            mMap.setMapType(GoogleMap.MAP_TYPE_NONE);
            if (tileOverlay != null) {
                tileOverlay.remove();
                tileOverlay = null;
            }

            // Tiles are requested at 256x256 pixels, and this anonymous subclass supplies only the
            // URL for each tile.
            tileOverlay = mMap.addTileOverlay(new CachingUrlTileProvider(this, 256, 256) {
                @Override
                public String getTileUrl(int x, int y, int zoom) {
                    // The indexed arguments put zoom first and then x and y, e.g. x=4, y=5, zoom=3
                    // gives the path /3/4/5.png.
                    return String.format("https://a.tile.openstreetmap.org/%3$s/%1$s/%2$s.png",
                            x, y, zoom);
                }
            }.createTileOverlayOptions());
            llOpenStreetMapsCopyright.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the map and adds the museum pin if one was loaded, otherwise the quest pin, then the
     * user pin, and then applies the wifi-based map mode.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        mMap = map;
        if (museumDetail != null) {
            addPinMuseumToMap();
        } else if (questDetail != null) {
            addPinQuestToMap();
        }
        addUserPinToMap();
        setOnlineMap(Common.isWifi(this));
    }

    /**
     * A CONNECTED state means online and any other state means offline. Losing wifi therefore
     * switches to OpenStreetMap tiles even when mobile data is available.
     */
    class WifiNotifier extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Common.log(TAG, "is wifi: " + Common.isWifi(MapQuestActivity.this));
            NetworkInfo networkInfo =
                    intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // Intents without network info are ignored and leave the current map mode unchanged.
            if (networkInfo == null) {
                return;
            }
            if (NetworkInfo.State.CONNECTED.equals(networkInfo.getState())) {
                Common.log(TAG, "connected");
                setOnlineMap(true);
            } else {
                Common.log(TAG, "disconnected");
                setOnlineMap(false);
            }
        }
    }
}
