package com.norlezo.ventas;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.norlezo.ventas.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void loginReachesDashboard() throws Exception {
        MainActivity main = AppRun.login("admin", "admin123");
        AppRun.waitFor("dashboard figures", () -> main.findViewById(R.id.frame_init).getVisibility() != android.view.View.VISIBLE);
        TextView dollar = main.findViewById(R.id.txtDollarPrize);
        assertTrue(dollar.getText().length() > 0);
    }
}
