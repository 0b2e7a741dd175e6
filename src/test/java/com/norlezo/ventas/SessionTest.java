package com.norlezo.ventas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.norlezo.ventas.activities.LoginActivity;
import com.norlezo.ventas.activities.MainActivity;
import com.norlezo.ventas.activities.ProfileActivity;
import com.norlezo.ventas.activities.ScannerActivity;
import com.norlezo.ventas.activities.SplashActivity;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.view.PopUpServerSelect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import stubserver.StubServer;

/** Jobs S2-S6: QR login, server and database choice, profile, logout, app update. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Test
    public void qrCodeLogsInWithItsUserAndDatabase() throws Exception {
        LoginActivity login = AppRun.toLogin();
        AppRun.prepare();
        login.findViewById(R.id.btnLoginQR).performClick();
        Intent scan = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(ScannerActivity.class.getName(), scan.getComponent().getClassName());

        // The scanner reads "user-database-password-server"; a server name outside the three choices keeps API_SERVER.
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, scan).setup().get();
        scanner.handleResult(new Result("mperez-DEV-mperez123-local", null, null, BarcodeFormat.QR_CODE));
        shadowOf(login).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        MainActivity main = AppRun.next(login, MainActivity.class);
        assertEquals("DEV", StorageHelper.getInstance().getPreferences("database"));
        assertEquals("mperez", UserController.getInstance().getUser().usuario);
        // In DEV the toolbar turns red.
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertEquals(main.getResources().getColor(R.color.red), ((ColorDrawable) toolbar.getBackground()).getColor());
    }

    @Test
    public void qrCodeWithMissingPartsIsRefused() throws Exception {
        LoginActivity login = AppRun.toLogin();
        login.findViewById(R.id.btnLoginQR).performClick();
        Intent scan = shadowOf(login).getNextStartedActivityForResult().intent;

        shadowOf(login).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("qrcode", "mperez-LIVE"));
        assertEquals(login.getString(R.string.login_qr_failed), message(ShadowAlertDialog.getLatestAlertDialog()));
        shadowOf(login).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("qrcode", "mperez-LIVE-mperez123"));
        assertEquals(login.getString(R.string.qr_login_invalid_format), message(ShadowAlertDialog.getLatestAlertDialog()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void serverAndDatabaseChoiceIsStored() throws Exception {
        LoginActivity login = AppRun.toLogin();
        login.findViewById(R.id.linearServerSwitch).performClick();
        PopUpServerSelect popup = (PopUpServerSelect) ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.serverGoogle).performClick();
        assertEquals(Service.WS_API_GOOGLE, StorageHelper.getInstance().getPreferences("API_SERVER"));
        assertEquals("Google", ((TextView) login.findViewById(R.id.txtServerSelected)).getText().toString());
        assertTrue(!popup.isShowing());

        ((CompoundButton) login.findViewById(R.id.swtDatabase)).setChecked(true);
        assertEquals("DEV", StorageHelper.getInstance().getPreferences("database"));

        // Log in on the chosen database, at the stub server.
        AppRun.typeAndLogin(login, "admin", "admin123");
        MainActivity main = AppRun.next(login, MainActivity.class);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertEquals(main.getResources().getColor(R.color.red), ((ColorDrawable) toolbar.getBackground()).getColor());
    }

    @Test
    public void profileShowsUserAndServer() throws Exception {
        MainActivity main = home();
        ProfileActivity profile = drawer(main, R.id.nav_profile, ProfileActivity.class);
        assertEquals("Laura Gómez", text(profile, R.id.txtNombre));
        assertTrue(text(profile, R.id.txtEmail).contains("@"));
        assertEquals("stub-ventas", text(profile, R.id.txtHostNameValue));
        assertTrue(text(profile, R.id.txtVersionInfo).contains("530"));
    }

    @Test
    public void closeSessionClearsUserAndOpensLogin() throws Exception {
        MainActivity main = home();
        main.onNavigationItemSelected(item(main, R.id.nav_close_session));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull(UserController.getInstance().getUser());
        assertTrue(main.isFinishing());
    }

    @Test
    public void newerVersionOpensTheUpdaterApp() throws Exception {
        setting("app_latest", "540");
        try {
            // Updater not installed: a toast says so.
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            AppRun.waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals(splash.getString(R.string.updater_not_installed), ShadowToast.getTextOfLatestToast());

            // Installed: it is launched with this app's name and versions.
            installUpdater();
            ShadowAlertDialog.reset();
            SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
            AppRun.waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Intent update = shadowOf(again).getNextStartedActivity();
            assertEquals("com.norlezo.updater", update.getComponent().getPackageName());
            assertEquals("AV", update.getStringExtra("APP_NAME"));
            assertEquals("530", update.getStringExtra("APP_CURRENT_VERSION"));
            assertEquals("540", update.getStringExtra("APP_NEW_VERSION"));
            assertTrue(again.isFinishing());
        } finally {
            setting("app_latest", "530");
        }
    }

    // ---- helpers ----

    private static MainActivity home() throws Exception {
        MainActivity main = AppRun.login("admin", "admin123");
        AppRun.waitFor("dashboard", () -> main.findViewById(R.id.frame_init).getVisibility() != View.VISIBLE);
        return main;
    }

    private static MenuItem item(MainActivity main, int id) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(id);
    }

    private static <T extends Activity> T drawer(MainActivity main, int id, Class<T> screen) {
        main.onNavigationItemSelected(item(main, id));
        return AppRun.next(main, screen);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private static void installUpdater() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.norlezo.updater";
        ComponentName main = new ComponentName("com.norlezo.updater", "com.norlezo.updater.MainActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** Changes a setting of the stub server's databases (the back end's own configuration, e.g. the latest app version). */
    private static void setting(String key, String value) throws Exception {
        StubServer server = AppRun.prepare();
        Field stores = StubServer.class.getDeclaredField("stores");
        stores.setAccessible(true);
        for (Object store : ((Map<?, ?>) stores.get(server)).values()) {
            Field settings = store.getClass().getDeclaredField("settings");
            settings.setAccessible(true);
            ((JsonObject) settings.get(store)).addProperty(key, value);
        }
    }
}
