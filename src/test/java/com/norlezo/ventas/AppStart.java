/*
 * Its one test method walks splash, login and, if login succeeds, the dashboard, printing each
 * screen through print, which walks the view tree with printTexts. After Login is pressed it waits
 * for either a started screen or an alert dialog. Which of the two appears decides whether it
 * prints the dialog's message and stops, or goes on to the dashboard.
 */
package com.norlezo.ventas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlezo.ventas.activities.LoginActivity;
import com.norlezo.ventas.activities.MainActivity;
import com.norlezo.ventas.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The README's start command (not one of the tests): starts stubs/server and the app at its launcher in Robolectric,
 * types the user and password given as -Dventas.user / -Dventas.password into the login screen, presses Login and
 * prints each screen it reaches, with its title and visible texts, up to the dashboard.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("Server: " + AppRun.prepare().getUrl());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        print(splash);
        LoginActivity login = AppRun.next(splash, LoginActivity.class);
        print(login);
        // Missing properties become empty strings, so without them the run prints how the login
        // screen answers empty fields.
        AppRun.typeAndLogin(login, System.getProperty("ventas.user", ""), System.getProperty("ventas.password", ""));
        Intent[] started = new Intent[1];
        AppRun.waitFor("the dashboard or a message", () -> {
            // Peek, not get, leaves the started intent queued so AppRun.next can still find and
            // start it below.
            started[0] = shadowOf(login).peekNextStartedActivity();
            return started[0] != null || ShadowAlertDialog.getLatestAlertDialog() != null;
        });
        // No screen was started, so the wait ended on a dialog, and its message is the login
        // screen's answer.
        if (started[0] == null) {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            System.out.println("== " + login.getClass().getSimpleName() + " says: " + shadowOf(dialog).getMessage());
            return;
        }
        MainActivity main = AppRun.next(login, MainActivity.class);
        // Printing waits until frame_init is no longer visible, so the dashboard's figures are
        // already in the view tree.
        AppRun.waitFor("the dashboard's figures", () -> main.findViewById(R.id.frame_init).getVisibility() != View.VISIBLE);
        print(main);
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + ": " + screen.getTitle());
        printTexts(screen.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is hidden, so whole hidden branches are
        // skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines become spaces so each text prints on a single line.
            System.out.println("   " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
