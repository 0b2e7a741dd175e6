package com.norlezo.ventas;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.norlezo.ventas.activities.MainActivity;
import com.norlezo.ventas.view.CustomEditText;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Screen helpers that several job tests share: the dashboard, the drawer, list rows, texts and toasts. */
final class Screens {

    private Screens() {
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
        RecyclerView rv = a.findViewById(id);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 30000);
        return rv;
    }

    /** The text of the view with this id in each row of the list. */
    static List<String> column(Activity a, int listId, int id) {
        RecyclerView rv = laidOut(a, listId);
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
                View target = row.findViewById(clickId);
                // a ripple layout hands its click listener to its child
                if (!target.hasOnClickListeners() && target instanceof ViewGroup) target = ((ViewGroup) target).getChildAt(0);
                target.performClick();
                return;
            }
        }
        fail("no row with " + text);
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

    /** True when a toast with the app's own view showed this text. */
    static boolean toasted(String text) {
        for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            TextView v = t.getView() == null ? null : t.getView().findViewById(R.id.text);
            if (v != null && v.getText().toString().equals(text)) return true;
        }
        return false;
    }

    /** The app's string resource. */
    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Hands the result that the child screen set back to the screen that started it for a result. */
    static void returnResult(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Taps the right-hand icon of a search field. */
    static void tapRightIcon(CustomEditText edt) {
        float x = edt.getWidth() - 2, y = edt.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        edt.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        edt.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The text of the TextView with this id. */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Every text under the view, each followed by " | ". */
    static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView) b.append(((TextView) v).getText()).append(" | ");
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }
}
