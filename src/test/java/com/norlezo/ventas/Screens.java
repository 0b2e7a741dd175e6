package com.norlezo.ventas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.norlezo.ventas.activities.MainActivity;
import com.norlezo.ventas.application.AppController;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Screen helpers that the tests share: the dashboard, the drawer, list rows, texts, toasts, pickers and results. */
final class Screens {

    private Screens() {
    }

    static MainActivity home() throws Exception {
        return home("admin", "admin123");
    }

    /** Logs in and waits until the dashboard's loading frame closes (a delayed task closes it when the basic data is cached). */
    static MainActivity home(String user, String password) throws Exception {
        MainActivity main = AppRun.login(user, password);
        AppRun.waitFor("dashboard", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return main.findViewById(R.id.frame_init).getVisibility() != View.VISIBLE;
        });
        return main;
    }

    /** Selects the drawer item with this id, as a tap on it would. */
    static void drawer(MainActivity main, int itemId) {
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(itemId));
    }

    /** Selects the drawer item and follows the screen it starts. */
    static <T extends Activity> T drawer(MainActivity main, int itemId, Class<T> screen) {
        drawer(main, itemId);
        return AppRun.next(main, screen);
    }

    /** Lays the list out tall enough to hold every row. */
    static RecyclerView laidOut(Activity a, int id) {
        return laidOut(a.findViewById(id));
    }

    static RecyclerView laidOut(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 30000);
        return rv;
    }

    /** The text of the view with this id in each row of the list. */
    static List<String> column(Activity a, int listId, int id) {
        return column(a.findViewById(listId), id);
    }

    static List<String> column(RecyclerView list, int id) {
        RecyclerView rv = laidOut(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View t = rv.getChildAt(i).findViewById(id);
            if (t instanceof TextView) out.add(((TextView) t).getText().toString());
        }
        return out;
    }

    /** Clicks the view with clickId in the list row whose view textId shows this text. */
    static void clickRow(Activity a, int listId, int textId, String text, int clickId) {
        column(a, listId, textId);
        RecyclerView rv = a.findViewById(listId);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (((TextView) row.findViewById(textId)).getText().toString().equals(text)) {
                tap(row, clickId);
                return;
            }
        }
        fail("no row with " + text);
    }

    /** Clicks the first clickable view of the list row that shows this text. */
    static void clickRow(Activity a, int listId, String text) {
        View target = clickable(row(a.findViewById(listId), text));
        assertNotNull("no clickable view in the row of " + text, target);
        target.performClick();
    }

    /** Taps the view with this id in a row; a ripple layout hands its click listener to its child. */
    static void tap(View row, int id) {
        View v = row.findViewById(id);
        if (!v.hasOnClickListeners() && v instanceof ViewGroup) v = ((ViewGroup) v).getChildAt(0);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How many rows the list holds (none while it is hidden). */
    static int count(RecyclerView rv) {
        return rv.getAdapter() == null || rv.getVisibility() != View.VISIBLE ? 0 : rv.getAdapter().getItemCount();
    }

    /** Every text shown in the list's rows, one row per line. */
    static String rowTexts(RecyclerView rv) {
        if (rv.getVisibility() != View.VISIBLE) return "";
        laidOut(rv);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) b.append(texts(rv.getChildAt(i))).append('\n');
        return b.toString();
    }

    /** Waits for the list row that shows the text (ignoring case: many lists show their texts in capitals). */
    static View row(RecyclerView rv, String text) {
        View[] found = new View[1];
        try {
            AppRun.waitFor("a row with " + text, () -> {
                if (rv.getVisibility() != View.VISIBLE) return false;
                laidOut(rv);
                for (int i = 0; i < rv.getChildCount(); i++) {
                    if (texts(rv.getChildAt(i)).toUpperCase().contains(text.toUpperCase())) {
                        found[0] = rv.getChildAt(i);
                        return true;
                    }
                }
                return false;
            });
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " in\n" + rowTexts(rv));
        }
        return found[0];
    }

    /** The view itself or its first descendant with a click listener, or null. */
    static View clickable(View v) {
        if (v.hasOnClickListeners()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View c = clickable(((ViewGroup) v).getChildAt(i));
                if (c != null) return c;
            }
        }
        return null;
    }

    /** True when a toast showed this text, plain or with the app's own view. */
    static boolean toasted(String text) {
        if (ShadowToast.showedToast(text)) return true;
        for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            TextView v = t.getView() == null ? null : t.getView().findViewById(R.id.text);
            if (v != null && v.getText().toString().equals(text)) return true;
        }
        return false;
    }

    /** The text of the latest toast (null when none was shown), plain or with the app's own view. */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        if (t.getView() != null && t.getView().findViewById(R.id.text) != null) {
            return ((TextView) t.getView().findViewById(R.id.text)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** The message of an alert dialog the app showed. */
    static String message(android.app.AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** The app's string resource. */
    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Taps a button and follows the screen it starts. */
    static <T extends Activity> T open(Activity from, int buttonId, Class<T> screen) {
        from.findViewById(buttonId).performClick();
        return AppRun.next(from, screen);
    }

    /** Waits for the child screen to finish and hands its result back to the screen that started it for a result. */
    static void returnResult(Activity parent, Activity child) {
        AppRun.waitFor(child.getClass().getSimpleName() + " to finish", child::isFinishing);
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the positive button of the confirmation dialog shown last. */
    static void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Taps the right-hand icon of a search field. */
    static void tapRightIcon(View field) {
        tapAt(field, field.getWidth() - 2);
    }

    /** Taps the left-hand (clear) icon of a search field. */
    static void tapLeftIcon(View field) {
        tapAt(field, 2);
    }

    private static void tapAt(View field, float x) {
        float y = field.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Pulls a screen's list down to refresh it, as the swipe's listener hears it. */
    static void pull(View refresh) throws ReflectiveOperationException {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
    }

    /** The search starts once typing has paused for half a second (wall clock) and its check has run. */
    static void typingPause() throws InterruptedException {
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /** The position of the item shown as this text, else of the first one containing it (ignoring case). */
    static int indexOf(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(String.valueOf(spinner.getItemAtPosition(i)))) return i;
        }
        for (int i = 0; i < spinner.getCount(); i++) {
            if (String.valueOf(spinner.getItemAtPosition(i)).toUpperCase().contains(item.toUpperCase())) return i;
        }
        throw new AssertionError("no " + item + " in the spinner");
    }

    static void select(Spinner spinner, String item) {
        spinner.setSelection(indexOf(spinner, item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the file that a screen downloaded and keeps under the key, once it is there. */
    static String downloaded(String key) throws IOException {
        Map<String, File> kept = AppController.getInstance().getmRepoDocList();
        AppRun.waitFor(key, () -> kept.get(key) != null && kept.get(key).length() > 0);
        return new String(Files.readAllBytes(kept.get(key).toPath()), StandardCharsets.ISO_8859_1);
    }

    /** Taps the PDF button and hands a one-page PDF back from the file picker it starts. */
    static void pickPdf(Activity a, int buttonId) throws Exception {
        a.findViewById(buttonId).performClick();
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("application/pdf", picker.getType());
        File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.pdf");
        Files.write(pdf.toPath(), ("%PDF-1.4\n"
                + "1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n"
                + "2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
                + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 100]/Contents 4 0 R>>endobj\n"
                + "4 0 obj<</Length 24>>stream\n20 20 160 60 re f\nendstream endobj\n"
                + "trailer<</Root 1 0 R>>\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1));
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
    }

    /** A light JPEG picture of the given size, as a picked or scanned file. */
    static Uri picture(int width, int height) throws Exception {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(220, 225, 235));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked_" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    /** The text of the TextView with this id. */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Every text shown under the view, each followed by " | ". */
    static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView) b.append(((TextView) v).getText()).append(" | ");
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    /** The view itself or its first descendant of the type, or null. */
    @SuppressWarnings("unchecked")
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return (T) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
