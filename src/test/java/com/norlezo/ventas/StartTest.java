/*
 * Checks the start of the app under Robolectric: a good login reaching the main screen with the
 * user's name, an empty password refused before a retry succeeds, a wrong password showing the
 * server's message, and an idle login screen starting no other screen. Logins go through AppRun
 * helpers, and later answers are awaited by idling the main looper or by polling.
 */
package com.norlezo.ventas;

import static com.norlezo.ventas.Screens.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.norlezo.ventas.activities.LoginActivity;
import com.norlezo.ventas.activities.MainActivity;
import com.norlezo.ventas.helper.StorageHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** The app's start: splash, version check, login, main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void loginReachesTheMainScreen() throws Exception {
        MainActivity main = AppRun.login("admin", "admin123");
        // The user's name is on the first header view of the navigation drawer.
        TextView welcome = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.txtUserName);
        assertTrue(welcome.getText().toString().endsWith("Laura Gómez"));
        // without "remember me" the stored user keeps no password
        assertFalse(StorageHelper.getInstance().getPreferences("user").contains("admin123"));
    }

    @Test
    public void emptyPasswordIsRefusedBeforeAnyRequestAndLoginIsRetried() throws Exception {
        LoginActivity login = AppRun.toLogin();
        AppRun.typeAndLogin(login, "admin", "");
        assertEquals(login.getString(R.string.empty_login), message(ShadowAlertDialog.getLatestAlertDialog()));
        // The button is still enabled after the refusal, which is what lets the second attempt go
        // through.
        assertTrue(login.findViewById(R.id.btnLogin).isEnabled());
        AppRun.typeAndLogin(login, "admin", "admin123");
        AppRun.next(login, MainActivity.class);
    }

    @Test
    public void idleLoginScreenOpensNoOtherLoginScreen() throws Exception {
        AppRun.toLogin();
        // past the notification poll 5 s after the screen resumes, and the server's answer
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The answer comes on a real thread, so real time passes before the looper runs what it
        // posted.
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        // A null here means no activity was started, and so no second login screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsTheServersError() throws Exception {
        LoginActivity login = AppRun.toLogin();
        AppRun.typeAndLogin(login, "admin", "wrong");
        AppRun.waitFor("the server's error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Usuario o contraseña incorrectos.", message(ShadowAlertDialog.getLatestAlertDialog()));
        // A refused login starts no activity from the login screen.
        assertTrue(shadowOf(login).getNextStartedActivity() == null);
    }
}
