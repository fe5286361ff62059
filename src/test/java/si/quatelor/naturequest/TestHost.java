package si.quatelor.naturequest;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import si.quatelor.naturequest.activity.MainActivity;
import standin.StandInServer;

/**
 * What the tests need from their host: a fresh app state, sounds that MediaPlayer knows, a
 * connection that can be cut, the server stand-in, and a way to wait for background work.
 */
public final class TestHost {

    private static StandInServer server;

    private TestHost() {
    }

    /**
     * The app keeps singletons (Settings, UserData, DBHandler) that would outlive a test in
     * Robolectric's sandbox: they are cleared so each test starts as a fresh install.
     */
    public static void reset() {
        clearInstance("si.quatelor.naturequest.model.Settings");
        clearInstance("si.quatelor.naturequest.model.UserData");
        clearInstance("si.quatelor.naturequest.helper.DBHandler");
        MainActivity.pinMap.clear();
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
        setConnected(true);
    }

    /** The server stand-in, started once per test run, with the JVM's proxy settings on it. */
    public static synchronized StandInServer server() {
        if (server == null) {
            try {
                server = StandInServer.start(0, Paths.get("stubs/server-data"), "1.0");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            server.useAsProxy();
        }
        return server;
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Wi-Fi and mobile data both on, or both off (Common.isWifi reads either). */
    public static void setConnected(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        NetworkInfo.DetailedState detailed = connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_MOBILE_SUPL}) {
            shadowOf(manager).setNetworkInfo(type, ShadowNetworkInfo.newInstance(detailed, type, 0, true, state));
        }
        shadowOf(manager).setActiveNetworkInfo(connected ? manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) : null);
    }

    /** Runs the main looper until the condition holds (background tasks report there), or fails after 60 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Waits until the activity starts another screen, checks that it is the expected one, and
     * opens it. Intents without a component (permission requests) are passed over.
     */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent[] started = new Intent[1];
        waitFor(screen.getSimpleName() + " to be started", () -> {
            do {
                started[0] = shadowOf(from).getNextStartedActivity();
            } while (started[0] != null && started[0].getComponent() == null);
            return started[0] != null;
        });
        if (!started[0].getComponent().getClassName().equals(screen.getName())) {
            fail("expected " + screen.getSimpleName() + " but " + started[0].getComponent().getClassName() + " was started");
        }
        return Robolectric.buildActivity(screen, started[0]).setup().get();
    }

    private static void clearInstance(String className) {
        try {
            Field field = Class.forName(className).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
