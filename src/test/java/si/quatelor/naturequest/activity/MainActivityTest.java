package si.quatelor.naturequest.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import si.quatelor.naturequest.R;
import si.quatelor.naturequest.TestHost;
import si.quatelor.naturequest.helper.Constants;
import si.quatelor.naturequest.model.UserData;

/** The home screen: map filled from the server, pins, hand-offs of the other screens. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        TestHost.reset();
        TestHost.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Starts the home screen as on a first start: it runs UpdateActivity (type 1) and reads what it stored. */
    private MainActivity startWithServerData() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        UpdateActivity update = TestHost.next(main, UpdateActivity.class);
        controller.pause().stop();
        TestHost.waitFor("the update to finish", update::isFinishing);
        shadowOf(main).receiveResult(new Intent(main, UpdateActivity.class), Activity.RESULT_CANCELED, null);
        controller.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The pin with this title on the map panel (the stand-in draws each marker as a view), or null. */
    static View pin(MainActivity main, String title) {
        ViewGroup panel = (ViewGroup) main.getSupportFragmentManager().findFragmentById(R.id.mapMain).getView();
        for (int i = 0; i < panel.getChildCount(); i++) {
            if (title.equals(panel.getChildAt(i).getContentDescription())) return panel.getChildAt(i);
        }
        return null;
    }

    private static GoogleMap map(MainActivity main) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.mapMain)).getMapAsync(m -> map[0] = m);
        TestHost.waitFor("the map", () -> map[0] != null);
        return map[0];
    }

    @Test
    public void firstStartFillsTheMapWithStartingPointsAndMissions() {
        MainActivity main = startWithServerData();

        assertNotNull(pin(main, "Natural History Museum"));
        assertNotNull(pin(main, "Ljubljana"));
        assertNotNull(pin(main, "Pot po Tivoliju"));
        assertNotNull(pin(main, "Ob Ljubljanici"));
        assertNotNull(pin(main, "Lov na Grajskem griču"));
        assertNotNull(pin(main, "Ledena doba v muzeju"));
    }

    @Test
    public void offlineTheMapStaysEmptyAndFollowsTheUsersPosition() {
        TestHost.setConnected(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Constants.INIT_ZOOM, map(main).getCameraPosition().zoom, 0.01);

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(46.06);
        here.setLongitude(14.5);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(pin(main, "Natural History Museum"));
        assertEquals(46.06, UserData.getInstance(main).userLocation.getLatitude(), 1e-6);
        assertEquals(46.06, map(main).getCameraPosition().target.latitude, 1e-6);
        assertEquals(Constants.PIN_USER_LOCATION_ZOOM, map(main).getCameraPosition().zoom, 0.01);
    }

    @Test
    public void aStartedMissionZoomsTheMapToItOnce() {
        MainActivity main = startWithServerData();
        UserData userData = UserData.getInstance(main);
        GoogleMap map = map(main);

        userData.questIdForZoom = 201;
        controller.pause().resume();
        assertEquals(-1, userData.questIdForZoom);
        assertEquals(46.0545, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(Constants.PIN_USER_LOCATION_ZOOM, map.getCameraPosition().zoom, 0.01);

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(45, 15), 10));
        controller.pause().resume();
        assertEquals(45, map.getCameraPosition().target.latitude, 1e-6);
    }
}
