package com.norlezo.ventas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.norlezo.sostenscan.scanner.crop.CropActivity;
import com.norlezo.sostenscan.scanner.processor.ProcessorKt;
import com.norlezo.sostenscan.scanner.scan.ScanActivity;
import com.norlezo.sostenscan.scanner.view.PaperRectangle;
import com.norlezo.ventas.activities.ChequeActivity;
import com.norlezo.ventas.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScannerTest {

    @Test
    public void quickChequeScanComesBackCroppedToChequeScreen() throws Exception {
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
        MainActivity main = AppRun.login("admin", "admin123");
        AppRun.waitFor("dashboard", () -> main.findViewById(R.id.frame_init).getVisibility() != View.VISIBLE);
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_check));
        ChequeActivity cheques = AppRun.next(main, ChequeActivity.class);

        cheques.findViewById(R.id.fabAddFastPayment).performClick();
        ShadowActivity.IntentForResult toScan = shadowOf(cheques).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), toScan.intent.getComponent().getClassName());
        assertEquals(153, toScan.requestCode);
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, toScan.intent).setup().get();

        ShadowActivity.IntentForResult camera = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        shadowOf(scan).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", paperPicture()));

        ShadowActivity.IntentForResult toCrop = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), toCrop.intent.getComponent().getClassName());
        assertTrue(toCrop.intent.getBooleanExtra("ISDETECTED", false));
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, toCrop.intent).setup().get();
        List<PointF> corners = ((PaperRectangle) crop.findViewById(R.id.paper_rect)).getCorners();
        System.out.println("CORNERS " + corners);

        crop.findViewById(R.id.btnCrop).performClick();
        ImageView cropped = crop.findViewById(R.id.picture_cropped);
        Bitmap out = ((BitmapDrawable) cropped.getDrawable()).getBitmap();
        System.out.println("CROPPED " + out.getWidth() + "x" + out.getHeight() + " px " + Integer.toHexString(out.getPixel(out.getWidth() / 2, out.getHeight() / 2)));
        crop.findViewById(R.id.enhance).performClick();
        crop.findViewById(R.id.btnAccept).performClick();
        assertTrue(crop.isFinishing());
        Intent cropResult = shadowOf(crop).getResultIntent();
        System.out.println("RESULT " + cropResult.getExtras());

        shadowOf(scan).receiveResult(toCrop.intent, shadowOf(crop).getResultCode(), cropResult);
        assertTrue(scan.isFinishing());
        shadowOf(cheques).receiveResult(toScan.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());

        Dialog popup = ShadowDialog.getLatestDialog();
        System.out.println("POPUP " + popup);
    }

    @Test
    public void findsPaperCornersOnlyWhenThereIsPaper() {
        List<PointF> corners = ProcessorKt.findPaperCorners(paperPicture());
        System.out.println("C " + corners);
        Bitmap empty = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        empty.eraseColor(Color.rgb(40, 40, 40));
        assertNull(ProcessorKt.findPaperCorners(empty));
    }

    /** A light sheet (from 80,60 to 320,240) on a dark table, 400 x 300. */
    private static Bitmap paperPicture() {
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(35, 35, 40));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(235, 235, 225));
        new Canvas(picture).drawRect(80, 60, 320, 240, paint);
        return picture;
    }

    /** The device's MediaStore: keeps inserted images as files, as MediaStore.Images.Media.insertImage needs. */
    public static class DeviceMediaStore extends ContentProvider {
        private final AtomicInteger mNext = new AtomicInteger();

        @Override
        public boolean onCreate() {
            return true;
        }

        private File file(Uri uri) {
            File dir = new File(getContext().getCacheDir(), "media");
            dir.mkdirs();
            return new File(dir, uri.getLastPathSegment() + ".jpg");
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, mNext.incrementAndGet());
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return file(uri).delete() ? 1 : 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }
    }
}
