package com.norlezo.ventas;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Every layout of the app and of the scanner inflates in a screen with the app's theme. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        AppCompatActivity context = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(context);
        List<String> broken = new ArrayList<>();
        int count = 0;
        for (Field field : R.layout.class.getFields()) {
            String name = field.getName();
            if (!isAppLayout(name)) {
                continue;
            }
            count++;
            try {
                inflater.inflate(field.getInt(null), new FrameLayout(context), false);
            } catch (RuntimeException e) {
                broken.add(name + ": " + e);
            }
        }
        assertTrue(count > 200);
        assertTrue(String.join("\n", broken), broken.isEmpty());
    }

    /** R.layout also lists the libraries' layouts; the app's own are the ones in src/main/res/layout. */
    private static boolean isAppLayout(String name) {
        return new java.io.File("src/main/res/layout/" + name + ".xml").exists();
    }
}
