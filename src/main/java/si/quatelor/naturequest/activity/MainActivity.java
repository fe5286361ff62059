/*
 * Shows the home map with pins for starting points, missions not yet downloaded and the sights of
 * started outdoor missions, along with the buttons that lead to the other screens. onCreate loads
 * UserData, gets location permission and connects GoogleApiClient for updates, loads the map
 * asynchronously, and on a fresh start over Wi-Fi opens UpdateActivity. Its result reparses the
 * museum and quest lists and marks downloaded missions whose server copy changed. onMapReady and
 * every later onResume redraw all pins and carry out the zoom hand-offs other screens leave in
 * UserData. Pin bitmaps are built once and cached in the static pinMap by type, color, state and
 * order.
 */
package si.quatelor.naturequest.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;

import si.quatelor.naturequest.R;
import si.quatelor.naturequest.helper.Common;
import si.quatelor.naturequest.helper.Constants;
import si.quatelor.naturequest.helper.CsodPin;
import si.quatelor.naturequest.helper.DBHandler;
import si.quatelor.naturequest.helper.LocationHelper;
import si.quatelor.naturequest.helper.QuestHandler;
import si.quatelor.naturequest.model.BadgeSync;
import si.quatelor.naturequest.model.Card;
import si.quatelor.naturequest.model.Museum;
import si.quatelor.naturequest.model.Quest;
import si.quatelor.naturequest.model.QuestDownload;
import si.quatelor.naturequest.model.Settings;
import si.quatelor.naturequest.model.Sight;
import si.quatelor.naturequest.model.User;
import si.quatelor.naturequest.model.UserData;

/**
 * The home screen: the map of starting points and missions, and the way into the rest of the app.
 */
public class MainActivity extends AppCompatActivity implements OnMapReadyCallback, View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private static final String TAG = "MainActivity";
    /**
     * Request code that ties UpdateActivity's result to onActivityResult.
     */
    private static final int REQUEST_UPDATE = 1;

    /**
     * Pin bitmaps by key, built once and shared with the screens that show the same pins (a
     * value may be null).
     */
    public static HashMap<String, Bitmap> pinMap = new HashMap<>();

    private UserData userData;
    private Settings settings;
    /**
     * Null until onMapReady; onResume checks it before touching pins.
     */
    private GoogleMap map;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * The "you are here" marker. showPins sets it to null after map.clear has already removed it,
     * so showUserLocation does not remove it a second time.
     */
    private Marker userMarker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_main);

        userData = UserData.getInstance(this);
        settings = Settings.getInstance(this);
        QuestHandler.getUserData(this, userData, settings.getLanguageString());
        // The town list used by the Towns button is built from the loaded data, and is built again
        // after an update.
        userData.refreshCitiesArr();

        // The info, settings and six menu buttons all go through this activity's onClick.
        for (int id : new int[]{R.id.imgInfoMain, R.id.imgSettingsMain, R.id.btnCatalogueMain, R.id.btnMyMissionsMain,
                R.id.btnTownsMain, R.id.btnBadgesMain, R.id.btnCardsMain, R.id.btnStepsMain}) {
            findViewById(id).setOnClickListener(this);
        }
        setLanguageLabels();

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapMain);
        mapFragment.getMapAsync(this);

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // With fine location granted the client connects at once. Otherwise a toast explains the
        // need when Android says to show a rationale, and both permissions are requested;
        // onRequestPermissionsResult connects once the fine one is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mGoogleApiClient.connect();
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                Common.toastForUser(this, Constants.MSG_PERMISSION_LOCATION);
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, Constants.PERMISSION_LOCATION);
        }

        // starting points and the mission list come from the server on every start (also after a language change)
        if (savedInstanceState == null && Common.isWifi(this)) {
            // The result is handled in onActivityResult whatever its result code.
            Intent intent = new Intent(this, UpdateActivity.class);
            intent.putExtra(UpdateActivity.KEY_UPDATE_TYPE, UpdateActivity.UPDATE_TYPE_APP);
            startActivityForResult(intent, REQUEST_UPDATE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setLanguageLabels();
        // Before the map is ready onMapReady does the same two calls, so pins are drawn once the
        // map exists and again on every return to this screen.
        if (map != null) {
            showPins();
            zoomToHandOff();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Location updates are removed only while connected; a client that never connected has
        // none registered.
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code of the update leads to a reparse, filled into the existing museumArr and
        // questsArr, followed by the towns and the update marks.
        if (requestCode == REQUEST_UPDATE) {
            // UpdateActivity stored the lists; read them again
            QuestHandler.parseMuseums(QuestHandler.getMuseums(this, settings.getLanguageString()), userData.museumArr);
            QuestHandler.parseQuests(QuestHandler.getQuests(this, settings.getLanguageString()), userData.questsArr);
            userData.refreshCitiesArr();
            markQuestsToUpdate();
        }
    }

    /**
     * A downloaded mission whose server copy changed is marked for update (StartQuestActivity
     * offers it); the popup about it is shown once.
     */
    private void markQuestsToUpdate() {
        // A downloaded mission is skipped when its quest is missing or both update dates are
        // equal. A newly changed mission is saved for update and resets the seen flag, so the
        // popup below shows again. For two changed missions, one already saved, only the new one
        // resets the flag. setUpdate runs every time, because the quest objects have just been
        // reparsed.
        for (QuestDownload questDownload : userData.downloadQuestsArr) {
            Quest quest = userData.getQuest(questDownload.getIdQuestDownload());
            if (quest == null || QuestHandler.isDateEquel(quest.getUpdatedAt(), questDownload.getUpdatedAt())) {
                continue;
            }
            if (!QuestHandler.getQuestToUpdate(this).contains(quest.getIdQuest())) {
                QuestHandler.saveQuestToUpdate(this, quest.getIdQuest());
                QuestHandler.saveUserSeenUpdateQuestPopup(this, false);
            }
            quest.setUpdate(true);
        }
        // The flag is set before the dialog, so the popup is shown once per new change.
        if (!QuestHandler.isUserSeenUpdateQuestPopup(this)) {
            QuestHandler.saveUserSeenUpdateQuestPopup(this, true);
            showPopup(Constants.POPUP_TYPE_UPDATE_QUEST);
        }
    }

    private void showPopup(int popupType) {
        if (popupType == Constants.POPUP_TYPE_UPDATE_QUEST) {
            // Any language other than English gets the Slovenian title and message.
            boolean en = settings.getLanguage() == Settings.LANGUAGE_EN;
            new AlertDialog.Builder(this)
                    .setTitle(en ? Constants.MSG_POPUP_UPDATING_MISSION_TITLE_EN : Constants.MSG_POPUP_UPDATING_MISSION_TITLE_SI)
                    .setMessage(en ? Constants.MSG_POPUP_UPDATE_MISSION_EN : Constants.MSG_POPUP_UPDATE_MISSION_SI)
                    .setPositiveButton("OK", null)
                    .show();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // The camera starts at the default position before the pins are drawn; a hand-off or the
        // user location may move it afterwards.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(Constants.INIT_POSITION, Constants.INIT_ZOOM));
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // the pin opens its screen; its info window (-> MapQuestActivity) still shows
                openPin(marker.getTag());
                // Returning false keeps the map's default handling of the tap, next to the screen
                // that openPin starts.
                return false;
            }
        });
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                Intent intent = new Intent(MainActivity.this, MapQuestActivity.class);
                // Only Museum and Sight tags lead to MapQuestActivity; the gray Quest pins and the
                // user marker, whose tag is null, do nothing here.
                if (marker.getTag() instanceof Museum) {
                    intent.putExtra("type", "museum").putExtra("idMuseum", ((Museum) marker.getTag()).getIdMuseum());
                } else if (marker.getTag() instanceof Sight) {
                    Sight sight = (Sight) marker.getTag();
                    intent.putExtra("type", "quest").putExtra("questID", sight.getIdQuest()).putExtra("sightID", sight.getIdSight());
                } else {
                    return;
                }
                startActivity(intent);
            }
        });
        showPins();
        zoomToHandOff();
    }

    /**
     * Starting points, missions not downloaded, and the sights of the outdoor missions the
     * player started.
     */
    private void showPins() {
        // clear removes every marker, the user marker included, so the user pin is drawn again
        // first.
        map.clear();
        userMarker = null;
        showUserLocation();
        String lang = settings.getLanguageString();

        // Starting points use the home pin; when the drawable is not a BitmapDrawable the cached
        // value is null and addPin falls back to the default marker.
        Bitmap home = pin("home", Common.getImagePinHome(this));
        for (Museum museum : userData.museumArr) {
            addPin(new LatLng(museum.getLocationLatitude(), museum.getLocationLongitude()), museum.getName(), home, museum);
        }

        Bitmap gray = pin("gray", Common.getImagePinGray(this));
        // A mission not downloaded gets one gray pin. A downloaded one shows its sights only when
        // QuestHandler shows it, it is not indoor ("in") and its start button has been pressed.
        for (Quest quest : userData.questsArr) {
            QuestDownload questDownload = userData.getQuestDownload(quest.getIdQuest());
            if (questDownload == null) {
                LatLng position = questPosition(quest);
                if (position != null) addPin(position, quest.getName(), gray, quest);
                continue;
            }
            if (!QuestHandler.isShow(this, quest.getIdQuest(), lang) || "in".equals(quest.getType())
                    || !QuestHandler.isStartMissionBtnPressed(this, quest.getIdQuest())) {
                continue;
            }
            // Random free missions place their sights where LocationHelper says, the others use
            // the stored coordinates.
            ArrayList<Sight> sights = quest.getMissionType() == Quest.TYPE_RANDOM_FREE ? LocationHelper.getSightsFreeRandomLocation(this, quest) : quest.sightsArr;
            for (int i = 0; i < sights.size(); i++) {
                Sight sight = sights.get(i);
                // A linear mission hides the sights not yet opened by solving the one before.
                if (quest.getMissionType() == Quest.TYPE_LINEAR && !QuestHandler.isSightVisible(this, quest.getIdQuest(), sight.getIdSight())) {
                    continue;
                }
                // i + 1 is the sight's number in the list, printed on linear pins.
                addPin(new LatLng(sight.getLatitude(), sight.getLongitude()), sight.getTitle(), sightPin(quest, questDownload, sight, i + 1), sight);
            }
        }
    }

    /** An outdoor mission lies at its first sight, an indoor one at its starting point. */
    private LatLng questPosition(Quest quest) {
        // For an indoor mission, or an outdoor one with no sights, the pin goes to its starting
        // point; with no such museum it returns null and no pin is drawn.
        if (!"in".equals(quest.getType()) && !quest.sightsArr.isEmpty()) {
            return new LatLng(quest.sightsArr.get(0).getLatitude(), quest.sightsArr.get(0).getLongitude());
        }
        Museum museum = userData.getMuseum(quest.getStartPointId());
        return museum == null ? null : new LatLng(museum.getLocationLatitude(), museum.getLocationLongitude());
    }

    /**
     * State 0 is not checked in, 1 is checked in, and 2 is checked in with all games of the sight
     * solved. The cache key joins mission type, color and state, plus "-" and the order for linear
     * pins, which carry a number; a checked-in third linear sight with color c has the type
     * number, c, "1" and "-3" as key.
     */
    private Bitmap sightPin(Quest quest, QuestDownload questDownload, Sight sight, int order) {
        String lang = settings.getLanguageString();
        int state = 0;
        if (QuestHandler.isCheckedInOutdoor(this, quest.getIdQuest(), sight.getIdSight(), lang)) {
            state = QuestHandler.isSightGamesSolved(this, questDownload, sight.getIdSight(), lang) ? 2 : 1;
        }
        String color = quest.getColor(this);
        String key = quest.getMissionType() + color + state + (quest.getMissionType() == Quest.TYPE_LINEAR ? "-" + order : "");
        if (!pinMap.containsKey(key)) {
            Bitmap bitmap;
            if (quest.getMissionType() == Quest.TYPE_LINEAR) {
                bitmap = state == 0 ? CsodPin.getPinLinear(this, color, order) : state == 1 ? CsodPin.getPinLinearCheckIn(this, color, order) : CsodPin.getPinLinearSolved(this, color, order);
            } else if (quest.getMissionType() == Quest.TYPE_RANDOM_FREE) {
                bitmap = state == 0 ? CsodPin.getPinRandomFree(this, color) : state == 1 ? CsodPin.getPinRandomFreeCheckIn(this, color) : CsodPin.getPinRandomFreeSolved(this, color);
            } else {
                bitmap = state == 0 ? CsodPin.getPinFree(this, color) : state == 1 ? CsodPin.getPinFreeCheckIn(this, color) : CsodPin.getPinFreeSolved(this, color);
            }
            pinMap.put(key, bitmap);
        }
        return pinMap.get(key);
    }

    /**
     * Caches the drawable's bitmap under a fixed key; a drawable that is not a BitmapDrawable is
     * cached as null and gives the default marker.
     */
    private Bitmap pin(String key, Drawable drawable) {
        if (!pinMap.containsKey(key)) {
            pinMap.put(key, drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null);
        }
        return pinMap.get(key);
    }

    /**
     * The tag is what the click handlers switch on; a null icon keeps the map's default marker.
     */
    private Marker addPin(LatLng position, String title, Bitmap icon, Object tag) {
        MarkerOptions options = new MarkerOptions().position(position).title(title);
        if (icon != null) options.icon(BitmapDescriptorFactory.fromBitmap(icon));
        Marker marker = map.addMarker(options);
        marker.setTag(tag);
        return marker;
    }

    /**
     * Museum pins open the starting point, gray Quest pins the download screen and Sight pins the
     * sight. A null tag (the user marker) returns before the click sound plays.
     */
    private void openPin(Object tag) {
        Intent intent;
        if (tag instanceof Museum) {
            intent = new Intent(this, MuseumCityActivity.class).putExtra("type", "museum").putExtra("museumID", ((Museum) tag).getIdMuseum());
        } else if (tag instanceof Quest) {
            intent = new Intent(this, DownloadActivity.class).putExtra("questID", ((Quest) tag).getIdQuest());
        } else if (tag instanceof Sight) {
            Sight sight = (Sight) tag;
            intent = new Intent(this, SightActivity.class).putExtra("questID", sight.getIdQuest()).putExtra("sightID", sight.getIdSight());
        } else {
            return;
        }
        audioPlayer("click_double", 0);
        startActivity(intent);
    }

    /** The hand-offs of StartQuestActivity (questIdForZoom) and MuseumCityActivity (startingPointId). */
    private void zoomToHandOff() {
        // Each hand-off id is reset to -1 before use, so it runs once. isMapZoom is set false so
        // later location updates stop pulling the camera back to the user. When both hand-offs are
        // set, both animations start and the starting point's starts last.
        if (userData.questIdForZoom >= 0) {
            Quest quest = userData.getQuest(userData.questIdForZoom);
            userData.questIdForZoom = -1;
            if (quest != null) {
                ArrayList<Sight> sights = quest.getMissionType() == Quest.TYPE_RANDOM_FREE ? LocationHelper.getSightsFreeRandomLocation(this, quest) : quest.sightsArr;
                // The first sight of the mission, or its questPosition when it has no sights.
                LatLng position = sights.isEmpty() ? questPosition(quest) : new LatLng(sights.get(0).getLatitude(), sights.get(0).getLongitude());
                if (position != null) {
                    userData.isMapZoom = false;
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(position, Constants.PIN_USER_LOCATION_ZOOM));
                }
            }
        }
        if (userData.startingPointId >= 0) {
            Museum museum = userData.getMuseum(userData.startingPointId);
            userData.startingPointId = -1;
            if (museum != null) {
                userData.isMapZoom = false;
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(museum.getLocationLatitude(), museum.getLocationLongitude()), Constants.PIN_USER_LOCATION_ZOOM));
            }
        }
    }

    private void showUserLocation() {
        // Nothing is drawn before the map is ready or before the first location arrives.
        if (map == null || userData.userLocation == null) return;
        if (userMarker != null) userMarker.remove();
        LatLng position = new LatLng(userData.userLocation.getLatitude(), userData.userLocation.getLongitude());
        userMarker = addPin(position, settings.getLanguage() == Settings.LANGUAGE_EN ? "You are here" : "Tukaj si", pin("user", ContextCompat.getDrawable(this, R.drawable.moder_pin)), null);
        // The camera follows the user only until a hand-off turns isMapZoom off.
        if (userData.isMapZoom) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(position, Constants.PIN_USER_LOCATION_ZOOM));
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // The last known location is drawn at once, then updates follow at high accuracy.
        Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (location != null) onLocationChanged(location);
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location == null) return;
        userData.userLocation = location;
        showUserLocation();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // After a suspension the client simply connects again.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // A failed connection is only logged, and no user pin is drawn.
        Common.log(TAG, "Connection failed: " + result.getErrorCode());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == Constants.PERMISSION_LOCATION) {
            // Only the first result is checked, which is fine location, the first permission in
            // the request.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mGoogleApiClient.connect();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onClick(View view) {
        // The click sound plays for every button, including a list button whose list turns out
        // empty.
        audioPlayer("click_single", 0);
        switch (view.getId()) {
            case R.id.imgInfoMain:
                startActivity(new Intent(this, InfoActivity.class));
                break;
            case R.id.imgSettingsMain:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.btnStepsMain:
                startActivity(new Intent(this, StepsActivity.class));
                break;
            case R.id.btnCatalogueMain:
                startActivity(new Intent(this, DownloadWebViewActivity.class)
                        .putExtra(DownloadWebViewActivity.TYPE_OPEN_WEBVIEW, DownloadWebViewActivity.TYPE_OPEN_LIST));
                break;
            case R.id.btnMyMissionsMain:
            case R.id.btnTownsMain:
            case R.id.btnBadgesMain:
            case R.id.btnCardsMain:
                // The four list buttons have no screen of their own and share showList.
                showList(view.getId());
                break;
        }
    }

    /** The lists that have no screen of their own, as a plain dialog. */
    private void showList(int id) {
        // names and intents are filled in step, so the index the dialog reports picks the matching
        // intent. With nothing to list no dialog is shown.
        final ArrayList<String> names = new ArrayList<>();
        final ArrayList<Intent> intents = new ArrayList<>();
        if (id == R.id.btnMyMissionsMain) {
            for (QuestDownload questDownload : userData.downloadQuestsArr) {
                names.add(questDownload.getName());
                intents.add(new Intent(this, StartQuestActivity.class).putExtra("questID", questDownload.getIdQuestDownload()));
            }
        }
        if (id == R.id.btnTownsMain) {
            for (String city : userData.citiesArr) {
                names.add(city);
                intents.add(new Intent(this, MuseumCityActivity.class).putExtra("type", "city").putExtra("city", city));
            }
        }
        if (id == R.id.btnBadgesMain) {
            // Downloaded missions come first, each marked complete when a badge sync record exists
            // for this email and mission. Synced badges then add missions not listed yet; listed
            // prevents duplicates, so downloaded 5 with synced 5 and 7 gives 5 and 7.
            ArrayList<Integer> listed = new ArrayList<>();
            DBHandler dbHandler = DBHandler.getInstance(this);
            String email = User.getEmail(this);
            for (QuestDownload questDownload : userData.downloadQuestsArr) {
                Quest quest = userData.getQuest(questDownload.getIdQuestDownload());
                if (quest == null) continue;
                Intent intent = new Intent(this, BadgeActivity.class);
                intent.putExtra("questID", quest.getIdQuest());
                intent.putExtra("isBadgeComplete", !dbHandler.getBadgeSync(email, quest.getIdQuest()).isEmpty());
                listed.add(quest.getIdQuest());
                names.add(quest.getName());
                intents.add(intent);
            }
            // badges earned on another device (synced from the server)
            for (BadgeSync badgeSync : dbHandler.getBadgeSync(email)) {
                Quest quest = userData.getQuest(badgeSync.getMissionId());
                if (quest == null || listed.contains(quest.getIdQuest())) continue;
                Intent intent = new Intent(this, BadgeActivity.class);
                intent.putExtra("questID", quest.getIdQuest());
                intent.putExtra(BadgeActivity.PARAM_IS_BADGE_SYNC, true);
                listed.add(quest.getIdQuest());
                names.add(quest.getName());
                intents.add(intent);
            }
        }
        if (id == R.id.btnCardsMain) {
            // Every card in the local database is listed, won or not.
            for (Card card : DBHandler.getInstance(this).getCards()) {
                Intent intent = new Intent(this, CardActivity.class);
                intent.putExtra(CardActivity.CARD_ID, card.getId());
                names.add(card.getName());
                intents.add(intent);
            }
        }
        if (names.isEmpty()) return;
        new AlertDialog.Builder(this)
                .setItems(names.toArray(new String[0]), (dialog, which) -> startActivity(intents.get(which)))
                .show();
    }

    private void setLanguageLabels() {
        // Labels are in the same order as ids, one text for each button.
        String[] labels = settings.getLanguage() == Settings.LANGUAGE_EN
                ? new String[]{"Missions", "My missions", "Towns", "Badges", "Cards", "Steps"}
                : new String[]{"Prenesi", "Moje misije", "Kraji", "Značke", "Kartice", "Koraki"};
        int[] ids = {R.id.btnCatalogueMain, R.id.btnMyMissionsMain, R.id.btnTownsMain, R.id.btnBadgesMain, R.id.btnCardsMain, R.id.btnStepsMain};
        for (int i = 0; i < ids.length; i++) {
            ((TextView) findViewById(ids[i])).setText(labels[i]);
        }
    }

    /**
     * Plays the raw resource with this name after delay milliseconds and releases the player on
     * completion.
     */
    public void audioPlayer(String fileName, int delay) {
        int resourceId = getResources().getIdentifier(fileName, "raw", getPackageName());
        final MediaPlayer mediaPlayer = MediaPlayer.create(this, resourceId);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mediaPlayer.start();
            }
        }, delay);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mediaPlayer.release();
            }
        });
    }
}
