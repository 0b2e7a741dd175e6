package com.norlezo.ventas;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;

import com.norlezo.ventas.activities.LoginActivity;
import com.norlezo.ventas.activities.MainActivity;
import com.norlezo.ventas.activities.SplashActivity;
import com.norlezo.ventas.helper.StorageHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Drives the app in Robolectric as a person would, against stubs/server: grants the manifest's permissions, points
 * the API_SERVER setting at the server, follows the screens that each screen starts, and waits for the server's
 * answers by idling the main looper.
 */
public final class AppRun {

    private static StubServer sServer;

    private AppRun() {
    }

    /**
     * Starts the server once per JVM and sends the code's file hosts to it, grants permissions and sets API_SERVER to
     * the server's address.
     */
    public static StubServer prepare() throws Exception {
        if (sServer == null) {
            sServer = StubServer.start(0);
            FileHosts.route(() -> sServer.getUrl());
        }
        FileHosts.routeGlide(RuntimeEnvironment.getApplication());
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(info.requestedPermissions);
        StorageHelper.getInstance().putPreferences("API_SERVER", sServer.getUrl());
        return sServer;
    }

    /**
     * Runs the main looper, its clock moving with real time, until the condition holds, for 20 seconds at most.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("Timed out waiting for " + what);
    }

    /** Waits until the activity starts another screen, and starts that screen. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent[] started = new Intent[1];
        waitFor(expected.getSimpleName() + " to be started", () -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            while (i != null && (i.getComponent() == null || !i.getComponent().getClassName().equals(expected.getName()))) {
                i = shadowOf(from).getNextStartedActivity();
            }
            started[0] = i;
            return i != null;
        });
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    /** From the launcher: splash, version check, login with the given user, up to the dashboard. */
    public static MainActivity login(String user, String password) throws Exception {
        LoginActivity login = toLogin();
        typeAndLogin(login, user, password);
        return next(login, MainActivity.class);
    }

    public static LoginActivity toLogin() throws Exception {
        prepare();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        LoginActivity login = next(splash, LoginActivity.class);
        StorageHelper.getInstance().putPreferences("API_SERVER", sServer.getUrl());
        return login;
    }

    /** Points API_SERVER at a port where nothing listens, so requests fail as with no network; reachable() undoes it. */
    public static void unreachable() throws IOException {
        int port;
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        StorageHelper.getInstance().putPreferences("API_SERVER", "http://127.0.0.1:" + port + "/");
    }

    public static void reachable() {
        StorageHelper.getInstance().putPreferences("API_SERVER", sServer.getUrl());
    }

    /** The login screen resets API_SERVER to the code's own host on creation (toLogin points it back at the server, too). */
    public static void typeAndLogin(LoginActivity login, String user, String password) {
        StorageHelper.getInstance().putPreferences("API_SERVER", sServer.getUrl());
        EditText name = login.findViewById(R.id.registry_email);
        EditText pass = login.findViewById(R.id.registry_clave);
        assertNotNull(name);
        name.setText(user);
        pass.setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }
}
