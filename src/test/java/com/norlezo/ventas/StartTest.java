package com.norlezo.ventas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.norlezo.ventas.activities.LoginActivity;
import com.norlezo.ventas.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app's start and job S1: splash, version check, login, dashboard. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void loginReachesDashboardWithServerFigures() throws Exception {
        MainActivity main = AppRun.login("admin", "admin123");
        AppRun.waitFor("dashboard figures", () -> main.findViewById(R.id.frame_init).getVisibility() != View.VISIBLE);
        TextView dollar = main.findViewById(R.id.txtDollarPrize);
        assertTrue(dollar.getText().length() > 0);
    }

    @Test
    public void emptyPasswordIsRefusedBeforeAnyRequest() throws Exception {
        LoginActivity login = AppRun.toLogin();
        AppRun.typeAndLogin(login, "admin", "");
        assertEquals(login.getString(R.string.empty_login), messageOf(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void wrongPasswordShowsTheServersError() throws Exception {
        LoginActivity login = AppRun.toLogin();
        AppRun.typeAndLogin(login, "admin", "wrong");
        AppRun.waitFor("the server's error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Usuario o contraseña incorrectos.", messageOf(ShadowAlertDialog.getLatestAlertDialog()));
        assertTrue(shadowOf(login).getNextStartedActivity() == null);
    }

    private static String messageOf(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }
}
