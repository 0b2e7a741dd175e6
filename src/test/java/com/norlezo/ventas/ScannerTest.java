/*
 * Tests the document scanner as the cheque screens use it, with native graphics so that real
 * bitmaps are drawn, read and cropped. The flow test launches each started activity by hand from
 * the intent its caller recorded, feeds a drawn paper picture in as the camera's result, and hands
 * every result back to its caller with receiveResult. The cropped picture travels through
 * DeviceMediaStore, a content provider registered under the MediaStore authority that stores
 * inserted images as files in the cache. The second test calls the corner finder directly on a
 * picture with a sheet and on one without.
 */
package com.norlezo.ventas;

import static com.norlezo.ventas.Screens.confirmDialog;
import static com.norlezo.ventas.Screens.drawer;
import static com.norlezo.ventas.Screens.find;
import static com.norlezo.ventas.Screens.home;
import static com.norlezo.ventas.Screens.row;
import static com.norlezo.ventas.Screens.toast;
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
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norlezo.sostenscan.scanner.crop.CropActivity;
import com.norlezo.sostenscan.scanner.processor.ProcessorKt;
import com.norlezo.sostenscan.scanner.scan.ScanActivity;
import com.norlezo.sostenscan.scanner.view.PaperRectangle;
import com.norlezo.ventas.activities.ChequeActivity;
import com.norlezo.ventas.activities.ChequeNuevoActivity;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.utils.Constantes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The document scanner (com.norlezo.sostenscan.scanner) as the cheque screens use it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScannerTest {

    /**
     * Follows one quick cheque from the scanner through cropping to its upload as a new cheque.
     */
    @Test
    public void quickChequeScanComesBackCroppedToChequeScreen() throws Exception {
        // Without this provider, images put into the MediaStore would have nowhere to go.
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
        ChequeActivity cheques = drawer(home("mperez", "mperez123"), R.id.nav_check, ChequeActivity.class);

        // Quick cheque upload: the scanner, which asks the device's camera for a picture.
        cheques.findViewById(R.id.fabAddFastPayment).performClick();
        // Activities started for a result are only recorded by Robolectric, so each one is built
        // below from its recorded intent.
        ShadowActivity.IntentForResult toScan = shadowOf(cheques).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), toScan.intent.getComponent().getClassName());
        assertEquals(Constantes.REQUEST_SCAN_IMAGE, toScan.requestCode);
        // Setting up the scanner makes it ask the camera for a picture at once.
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, toScan.intent).setup().get();
        ShadowActivity.IntentForResult camera = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The picture comes back as the camera's small-picture "data" extra.
        shadowOf(scan).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", paperPicture()));

        // The crop screen, with the paper's corners found.
        ShadowActivity.IntentForResult toCrop = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), toCrop.intent.getComponent().getClassName());
        // The scanner reports corners found for the 400 x 300 picture with a light sheet.
        assertTrue(toCrop.intent.getBooleanExtra("ISDETECTED", false));
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, toCrop.intent).setup().get();
        assertPaperCorners(((PaperRectangle) crop.findViewById(R.id.paper_rect)).getCorners());

        // Cropping to the sheet gives 320 - 80 = 240 by 240 - 60 = 180 pixels.
        crop.findViewById(R.id.btnCrop).performClick();
        Bitmap cropped = shown(crop.findViewById(R.id.picture_cropped));
        assertPaperSize(cropped);
        // The centre of the crop is the sheet, whose red is 235, so it is above 200.
        assertTrue(Color.red(cropped.getPixel(cropped.getWidth() / 2, cropped.getHeight() / 2)) > 200);
        crop.findViewById(R.id.enhance).performClick();
        int enhanced = shown(crop.findViewById(R.id.picture_cropped)).getPixel(cropped.getWidth() / 2, cropped.getHeight() / 2);
        // The sheet's red is 235 and its blue 225, so equal channels show that the enhanced
        // picture's colour was changed.
        assertEquals(Color.red(enhanced), Color.blue(enhanced));
        crop.findViewById(R.id.btnAccept).performClick();

        // Back through the scanner to the cheque screen: the cropped picture, and no text read (no Play services here).
        assertTrue(crop.isFinishing());
        // The crop screen's result carries empty bank, serie and CUIT, as no text was read.
        Intent result = shadowOf(crop).getResultIntent();
        assertEquals("", result.getStringExtra("BANK"));
        assertEquals("", result.getStringExtra("SERIE"));
        assertEquals("", result.getStringExtra("CUIT"));
        // Each result is delivered by hand: first the crop's to the scanner, then the scanner's to
        // the cheque screen.
        shadowOf(scan).receiveResult(toCrop.intent, shadowOf(crop).getResultCode(), result);
        assertTrue(scan.isFinishing());
        Uri image = shadowOf(scan).getResultIntent().getParcelableExtra("IMAGE");
        // Reading the image back goes through the content resolver, and so through
        // DeviceMediaStore's openFile.
        try (InputStream in = cheques.getContentResolver().openInputStream(image)) {
            assertPaperSize(BitmapFactory.decodeStream(in));
        }
        shadowOf(cheques).receiveResult(toScan.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());

        // The cheque screen asks whose cheque it is: a seller's own clients first, then all of them, and uploads it as a new cheque.
        Dialog picker = ShadowDialog.getLatestDialog();
        // The picker dialog's client spinner offers the seller's own clients first.
        Spinner clients = picker.findViewById(R.id.spn2);
        picker.findViewById(R.id.btnConfirmar).performClick();
        // Confirming with no client chosen shows the empty-client error in the dialog.
        assertEquals(cheques.getString(R.string.empty_client_selected), ((TextView) picker.findViewById(R.id.txtError)).getText().toString());
        assertEquals(4, clients.getCount());
        // Martínez is not among the seller's four clients.
        assertEquals(0, searchChoices(clients, "Martínez").getCount());
        // The latest dialog here is the spinner's search dialog, closed before the picker is used
        // again.
        ShadowDialog.getLatestDialog().dismiss();
        // This switches the spinner to all clients, where the search finds exactly one Martínez.
        picker.findViewById(R.id.txtSemaforo).performClick();
        ListView choices = searchChoices(clients, "Martínez");
        assertEquals(1, choices.getCount());
        choices.performItemClick(null, 0, 0);
        // an error status (the server serves no path when the address ends in "?") offers the retry, which sends the cheque again
        StorageHelper.getInstance().putPreferences("API_SERVER", StorageHelper.getInstance().getPreferences("API_SERVER") + "?");
        picker.findViewById(R.id.btnConfirmar).performClick();
        AppRun.waitFor("the retry dialog", () -> cheques.getString(R.string.error_conexion).equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
        // The retry is confirmed after AppRun.reachable; the upload then opens the new-cheques
        // screen and closes the cheque screen.
        AppRun.reachable();
        confirmDialog();
        ChequeNuevoActivity nuevos = AppRun.next(cheques, ChequeNuevoActivity.class);
        assertEquals(cheques.getString(R.string.payment_check_ok), toast());
        assertTrue(cheques.isFinishing());
        // The new cheque's row shows the client's CUIT with empty bank and serie, as nothing was
        // read from the picture.
        row(nuevos.findViewById(R.id.recyclerCheque), "20301234567 | Banco:  |  | Serie:");
    }

    /**
     * The corner finder gives the sheet's corners, and null for a plain table of the same size and
     * colour.
     */
    @Test
    public void findsPaperCornersOnlyWhenThereIsPaper() {
        assertPaperCorners(ProcessorKt.findPaperCorners(paperPicture()));
        Bitmap table = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        table.eraseColor(Color.rgb(35, 35, 40));
        assertNull(ProcessorKt.findPaperCorners(table));
    }

    /** Opens the searchable spinner's choices and types the search; returns the list of what is left. */
    private static ListView searchChoices(Spinner spinner, String search) {
        // Clicking the searchable spinner opens its dialog, whose first text field filters the
        // list and whose first list holds the choices.
        spinner.performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        find(dialog, EditText.class).setText(search);
        return find(dialog, ListView.class);
    }

    /** A light sheet from (80, 60) to (320, 240) on a dark table, 400 x 300. */
    private static Bitmap paperPicture() {
        // The table colour matches the empty picture of the corner test, so the sheet is the only
        // difference between them.
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(35, 35, 40));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(235, 235, 225));
        new Canvas(picture).drawRect(80, 60, 320, 240, paint);
        return picture;
    }

    /** Top-left, top-right, bottom-right, bottom-left of the sheet, to the finder's grid step. */
    private static void assertPaperCorners(List<PointF> corners) {
        assertNotNull(corners);
        // The expected corners run top-left, top-right, bottom-right, bottom-left, each allowed 3
        // pixels of error.
        float[][] expected = {{80, 60}, {320, 60}, {320, 240}, {80, 240}};
        for (int i = 0; i < 4; i++) {
            assertTrue(corners.toString(), Math.abs(corners.get(i).x - expected[i][0]) <= 3
                    && Math.abs(corners.get(i).y - expected[i][1]) <= 3);
        }
    }

    private static void assertPaperSize(Bitmap paper) {
        // The crop must be 240 by 180 pixels, give or take 3 on each side.
        assertTrue(paper.getWidth() + "x" + paper.getHeight(), Math.abs(paper.getWidth() - 240) <= 3 && Math.abs(paper.getHeight() - 180) <= 3);
    }

    private static Bitmap shown(ImageView view) {
        // The view must be visible and hold a BitmapDrawable; any other drawable fails the cast.
        assertEquals(View.VISIBLE, view.getVisibility());
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** The device's MediaStore (the host has none): keeps inserted images as files, as MediaStore.Images.Media.insertImage needs. */
    public static class DeviceMediaStore extends ContentProvider {
        /**
         * Gives each inserted image the next id, starting at 1.
         */
        private final AtomicInteger mNext = new AtomicInteger();

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * The URI's last segment, the id added by insert, names the file under cache/media; mkdirs
         * does nothing when the folder exists.
         */
        private File file(Uri uri) {
            File dir = new File(getContext().getCacheDir(), "media");
            dir.mkdirs();
            return new File(dir, uri.getLastPathSegment() + ".jpg");
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The values are ignored; the URI alone becomes uri/1, uri/2 and so on.
            return ContentUris.withAppendedId(uri, mNext.incrementAndGet());
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // A write mode creates the file, so the first write after insert makes it and later
            // reads find it.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Reports one row updated without storing anything.
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Reports one row when the image file existed and was deleted, otherwise none.
            return file(uri).delete() ? 1 : 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // No rows are kept to query.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            // Every stored image is reported as JPEG, matching the file names.
            return "image/jpeg";
        }
    }
}
