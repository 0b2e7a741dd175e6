/*
 * Covers the cheque screens. These are the full list and its state filter, a cheque's detail and
 * edit screens with their photo handling, the list of new cheques, and rejected cheques with
 * notes, a shared PDF and a scanned front photo. Each test logs in as the admin and opens a list
 * from the drawer. detailOf and rejectedDetail then tap a row to reach a detail screen. For
 * screens started for a result, the test often builds the activity from the recorded intent with
 * Robolectric.buildActivity and delivers its result back with receiveResult. Uploads are awaited
 * by watching the latest dialog close.
 */
package com.norlezo.ventas;

import static com.norlezo.ventas.Screens.drawer;
import static com.norlezo.ventas.Screens.find;
import static com.norlezo.ventas.Screens.home;
import static com.norlezo.ventas.Screens.picture;
import static com.norlezo.ventas.Screens.row;
import static com.norlezo.ventas.Screens.rowTexts;
import static com.norlezo.ventas.Screens.select;
import static com.norlezo.ventas.Screens.tap;
import static com.norlezo.ventas.Screens.tapRightIcon;
import static com.norlezo.ventas.Screens.text;
import static com.norlezo.ventas.Screens.texts;
import static com.norlezo.ventas.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.norlezo.sostenscan.scanner.scan.ScanActivity;
import com.norlezo.ventas.activities.ChequeActivity;
import com.norlezo.ventas.activities.ChequeDetalleActivity;
import com.norlezo.ventas.activities.ChequeEdicionActivity;
import com.norlezo.ventas.activities.ChequeNuevoActivity;
import com.norlezo.ventas.activities.ChequeRechazadoActivity;
import com.norlezo.ventas.activities.ChequeRechazadoDetalleActivity;
import com.norlezo.ventas.activities.FilterChequeActivity;
import com.norlezo.ventas.activities.FullImageActivity;
import com.norlezo.ventas.activities.PaymentCheckActivity;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Cheque;
import com.norlezo.ventas.utils.Constantes;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * NATIVE graphics mode gives bitmaps real pixels. showsStoredPhoto reads those pixels, and the
 * size check on the cropped upload decodes a real image.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChequesTest {

    // ---- browse and filter ----

    @Test
    public void drawerListsChequesAndFilterByState() throws Exception {
        ChequeActivity cheques = drawer(home("admin", "admin123"), R.id.nav_check, ChequeActivity.class);
        assertEquals("Cheques", cheques.getTitle().toString());
        RecyclerView list = cheques.findViewById(R.id.recyclerCheque);
        AppRun.waitFor("cheque rows", () -> list.getChildCount() > 0);
        String rows = rowTexts(list);
        assertTrue(rows, rows.contains("30001122") && rows.contains("41235678") && rows.contains("55501234"));
        int count = list.getAdapter().getItemCount();
        // The footer shows the shown count and the total count. Unfiltered, both equal the
        // adapter's item count.
        assertEquals("Mostrando " + count + " de " + count + " cheques", text(cheques, R.id.txtTotalInfo));

        tapRightIcon(cheques.findViewById(R.id.edtSearch));
        // The filter is started for a result, so the test reads the recorded intent to check its
        // request code and builds the filter from that intent.
        ShadowActivity.IntentForResult toFilter = shadowOf(cheques).getNextStartedActivityForResult();
        assertEquals(Constantes.REQUEST_FILTER_CHEQUES, toFilter.requestCode);
        FilterChequeActivity filter = Robolectric.buildActivity(FilterChequeActivity.class, toFilter.intent).setup().get();
        select(filter.findViewById(R.id.spnEstado), "Rechazado");
        filter.findViewById(R.id.btnAplicar).performClick();
        // Passes the filter's result code and result intent back to the list under the original
        // request.
        shadowOf(cheques).receiveResult(toFilter.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // The rejected-state filter must shrink the list below the unfiltered count. The rejected
        // cheque stays, the other goes, and the search alert shows that a filter is active.
        AppRun.waitFor("rejected cheques only", () -> list.getAdapter().getItemCount() < count);
        rows = rowTexts(list);
        assertTrue(rows, rows.contains("55501234") && !rows.contains("41235678"));
        assertEquals(View.VISIBLE, cheques.findViewById(R.id.relative_search_alert).getVisibility());
    }

    @Test
    public void searchByUnknownClientNameWarns() throws Exception {
        ChequeActivity cheques = drawer(home("admin", "admin123"), R.id.nav_check, ChequeActivity.class);
        EditText search = cheques.findViewById(R.id.edtSearch);
        search.setText("Cliente que no existe");
        // Enter with a name that matches no client gives the not-client toast.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(cheques.getString(R.string.not_client), toast());
    }

    // ---- a cheque's detail and its edit ----

    @Test
    public void rowOpensChequeDetail() throws Exception {
        ChequeDetalleActivity detail = detailOf("41235678");
        // The series label joins the bank name and the number. The client is compared upper-cased,
        // so its case on screen does not matter.
        assertEquals("Banco de la Nación Argentina 41235678", text(detail, R.id.txtSerie));
        assertEquals("DECORACIONES RIVERA S.A.", text(detail, R.id.txtCliente).toUpperCase());
        // Tapping the issuer's name starts the cheque list with the issuer's tax id as the
        // KEY_CUIT extra.
        detail.findViewById(R.id.txtLibrador).performClick();
        Intent byDrawer = shadowOf(detail).getNextStartedActivity();
        assertEquals(ChequeActivity.class.getName(), byDrawer.getComponent().getClassName());
        assertEquals("30598765432", byDrawer.getStringExtra("KEY_CUIT"));
        // the gallery button opens the gallery picker
        detail.findViewById(R.id.fabPicker).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(detail).getNextStartedActivityForResult();
        // The picker asks for any image type through a get-content intent.
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        assertEquals("image/*", gallery.intent.getType());
    }

    @Test
    public void editSavesChequeAndDetailShowsIt() throws Exception {
        ChequeDetalleActivity detail = detailOf("12003456");
        // the cheque's stored photo comes from the file host, and opens full screen
        AppRun.waitFor("the stored photo", () -> showsStoredPhoto(detail.findViewById(R.id.imgPhoto)));
        // The full-screen view must show the same stored photo as the detail.
        detail.findViewById(R.id.fab_fullscreen).performClick();
        FullImageActivity full = AppRun.next(detail, FullImageActivity.class);
        assertTrue(showsStoredPhoto(full.findViewById(R.id.imgCheck)));
        detail.findViewById(R.id.imgEdit).performClick();
        ShadowActivity.IntentForResult toEdit = shadowOf(detail).getNextStartedActivityForResult();
        // The edit screen is started with the edit request code. The test builds it from that same
        // intent.
        assertEquals(Constantes.REQUEST_EDICION_CHEQUE, toEdit.requestCode);
        ChequeEdicionActivity edit = Robolectric.buildActivity(ChequeEdicionActivity.class, toEdit.intent).setup().get();
        EditText branch = edit.findViewById(R.id.branchValue);
        // The bank branch is filled in after the screen starts. Waiting for it means the cheque
        // has loaded before its fields are changed.
        AppRun.waitFor("branch of the bank", () -> branch.getText().length() > 0);
        // the edit screen shows the photo that the detail loaded
        AppRun.waitFor("the photo on the edit screen", () -> showsStoredPhoto(edit.findViewById(R.id.imgPhoto)));
        ((EditText) edit.findViewById(R.id.montoValue)).setText("61500000");
        ((EditText) edit.findViewById(R.id.cuitValue)).setText("30712345678");
        select(edit.findViewById(R.id.spnEstado), "Depositado");
        edit.findViewById(R.id.btnConfirm).performClick();
        AppRun.waitFor("saved", edit::isFinishing);
        // The toast names the edited cheque's number.
        assertEquals("Cheque 12003456 modificado.", toast());
        // The editor's result refreshes the detail. The state shows upper-cased, and 61500000
        // shows as $ 615.000,00 with two decimals.
        shadowOf(detail).receiveResult(toEdit.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("DEPOSITADO", text(detail, R.id.txtEstado));
        assertEquals("$ 615.000,00", text(detail, R.id.txtMonto));

        // saved again untouched, the cheque keeps its client, not the new issuer's CUIT
        detail.findViewById(R.id.imgEdit).performClick();
        ShadowActivity.IntentForResult toEditAgain = shadowOf(detail).getNextStartedActivityForResult();
        ChequeEdicionActivity again = Robolectric.buildActivity(ChequeEdicionActivity.class, toEditAgain.intent).setup().get();
        EditText branchAgain = again.findViewById(R.id.branchValue);
        AppRun.waitFor("branch of the bank", () -> branchAgain.getText().length() > 0);
        // A second save without changes runs here. Reloading the cheque from the list must still
        // show the original client, so the tax id typed earlier did not change who the client is.
        again.findViewById(R.id.btnConfirm).performClick();
        AppRun.waitFor("saved again", again::isFinishing);
        ChequeDetalleActivity reloaded = detailOf("12003456");
        assertEquals("DECORACIONES RIVERA S.A.", text(reloaded, R.id.txtCliente).toUpperCase());
    }

    @Test
    public void editRejectsWrongFieldsAndBannedDrawer() throws Exception {
        ChequeDetalleActivity detail = detailOf("41235678");
        detail.findViewById(R.id.imgEdit).performClick();
        ChequeEdicionActivity edit = AppRun.next(detail, ChequeEdicionActivity.class);
        EditText cuit = edit.findViewById(R.id.cuitValue);
        // The field takes focus, is given the banned tax id, and then loses focus to the series
        // field. The wait expects the tax id to be cleared after focus leaves.
        cuit.requestFocus();
        cuit.setText("30699999991");
        edit.findViewById(R.id.serieValue).requestFocus();
        AppRun.waitFor("banned drawer cleared", () -> cuit.getText().length() == 0);
        ((EditText) edit.findViewById(R.id.serieValue)).setText("1234567");
        ((EditText) edit.findViewById(R.id.montoValue)).setText("0");
        // A series of seven digits, the cleared tax id and a zero amount each raise an error on
        // their own layout, plus one general toast.
        edit.findViewById(R.id.btnConfirm).performClick();
        assertEquals(edit.getString(R.string.incorrect_serie_length), text(edit, R.id.serieLayout));
        assertEquals(edit.getString(R.string.incorrect_cuit_length), text(edit, R.id.cuitLayout));
        assertEquals(edit.getString(R.string.invalid_amount), text(edit, R.id.montoLayout));
        assertEquals(edit.getString(R.string.empty_some_field), toast());
    }

    /** The edit screen's photo from the gallery goes through the crop screen (uCrop) and is uploaded. */
    @Test
    public void editPhotoFromGalleryIsCroppedAndUploaded() throws Exception {
        ChequeDetalleActivity detail = detailOf("41235678");
        detail.findViewById(R.id.imgEdit).performClick();
        ChequeEdicionActivity edit = AppRun.next(detail, ChequeEdicionActivity.class);
        edit.findViewById(R.id.fabPicker).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        assertEquals("image/*", gallery.intent.getType());
        // Makes sure the public pictures directory exists before the picked image is handled.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        // picture(400, 300) gives the uri of a 400 by 300 image, returned as the gallery's pick.
        shadowOf(edit).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picture(400, 300)));

        // The picked image is not uploaded directly. The edit screen first starts uCrop with its
        // crop request code.
        ShadowActivity.IntentForResult toCrop = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, toCrop.requestCode);
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, toCrop.intent).setup().get();
        // Finishes cropping by clicking the Button that find locates in the crop screen's content
        // view.
        find(crop.findViewById(android.R.id.content), Button.class).performClick();
        shadowOf(edit).receiveResult(toCrop.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        // The latest dialog is taken as the upload's progress, and the wait ends when it closes.
        Dialog upload = ShadowDialog.getLatestDialog();
        AppRun.waitFor("upload", () -> !upload.isShowing());
        // Going back puts the cheque, with its new image path, in the edit screen's result.
        edit.onBackPressed();
        Cheque cheque = shadowOf(edit).getResultIntent().getParcelableExtra("KEY_CHEQUE");
        // Fetches the stored image from the URL AppRun.prepare() gives plus the cheque's image
        // path. The 400 by 300 pick must come back as 320 by 240, keeping the 4:3 ratio.
        try (InputStream in = new URL(AppRun.prepare().getUrl() + cheque.getImagen()).openStream()) {
            Bitmap stored = BitmapFactory.decodeStream(in);
            assertEquals(320, stored.getWidth());
            assertEquals(240, stored.getHeight());
        }
    }

    // ---- new cheques and the quick cheque upload ----

    @Test
    public void drawerListsNewChequesAndFabOpensFastPayment() throws Exception {
        ChequeNuevoActivity nuevos = drawer(home("admin", "admin123"), R.id.nav_new_check, ChequeNuevoActivity.class);
        assertEquals("Cheques nuevos", nuevos.getTitle().toString());
        RecyclerView list = nuevos.findViewById(R.id.recyclerCheque);
        AppRun.waitFor("new cheque rows", () -> list.getChildCount() > 0);
        String rows = rowTexts(list);
        // The new-cheque list includes one seeded number and leaves out another seeded cheque that
        // the full list shows.
        assertTrue(rows, rows.contains("30001122") && !rows.contains("41235678"));
        nuevos.findViewById(R.id.fabAddFastPayment).performClick();
        Intent fast = shadowOf(nuevos).getNextStartedActivity();
        assertEquals(PaymentCheckActivity.class.getName(), fast.getComponent().getClassName());
        // The fast-payment extra carries its own key as its value.
        assertEquals("KEY_FAST_PAYMENT", fast.getStringExtra("KEY_FAST_PAYMENT"));
    }

    // ---- rejected cheques ----

    @Test
    public void drawerListsRejectedChequesBySeller() throws Exception {
        ChequeRechazadoActivity rejected = drawer(home("admin", "admin123"), R.id.nav_rejected_check, ChequeRechazadoActivity.class);
        assertEquals("Cheques rechazados", rejected.getTitle().toString());
        RecyclerView list = rejected.findViewById(R.id.recyclerChequeRechazado);
        AppRun.waitFor("rejected rows", () -> list.getChildCount() > 0);
        String rows = rowTexts(list);
        // A rejected row shows the bank and number together with the cheque's total of 440.500,00.
        assertTrue(rows, rows.contains("Banco Galicia 55501234") && rows.contains("$ 440.500,00") && !rows.contains("41235678"));
        // Choosing a seller with no rejected cheques hides the list, and the empty message ends
        // with that seller's name.
        select(rejected.findViewById(R.id.spnVendedores), "Martín Pérez");
        AppRun.waitFor("no rejected cheques of the seller", () -> list.getVisibility() == View.GONE);
        assertEquals(rejected.getString(R.string.no_rejected_checks_by_seller) + "Martín Pérez", text(rejected, R.id.txtEmpty));

        // with no sellers in the config, the screen still searches its list
        UserController.getInstance().getConfig().getVendedores().clear();
        // Selecting the same drawer item starts a fresh rejected-cheque screen, which then starts
        // with the cleared seller list.
        rejected.onNavigationItemSelected(((NavigationView) rejected.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_rejected_check));
        ChequeRechazadoActivity noSellers = AppRun.next(rejected, ChequeRechazadoActivity.class);
        EditText serie = noSellers.findViewById(R.id.edtSearchSerie);
        serie.setText("55501234");
        // The done action of the series field runs the search.
        serie.onEditorAction(EditorInfo.IME_ACTION_DONE);
        RecyclerView found = noSellers.findViewById(R.id.recyclerChequeRechazado);
        AppRun.waitFor("the searched rejected cheque", () -> rowTexts(found).contains("55501234"));
    }

    @Test
    public void rejectedChequeDetailTakesNotesAndSharesItsPdf() throws Exception {
        ChequeRechazadoDetalleActivity detail = rejectedDetail();
        // The rejected cheque's detail shows expenses of 20.500,00 and a total of 440.500,00.
        assertEquals("$ 20.500,00", text(detail, R.id.txtGastos));
        assertEquals("$ 440.500,00", text(detail, R.id.txtMontoTotal));
        ViewGroup notes = detail.findViewById(R.id.linear_notas);
        AppRun.waitFor("notes", () -> texts(notes).contains("Se avisó al cliente por teléfono."));

        detail.findViewById(R.id.btnAddNote).performClick();
        // Adding an empty note is refused with a toast.
        assertEquals("Debe ingresar una nota", toast());
        ((EditText) detail.findViewById(R.id.edtNewNota)).setText("Pasa a retirarlo el lunes");
        detail.findViewById(R.id.btnAddNote).performClick();
        // A saved note is listed as the user name, " :: " and the text.
        AppRun.waitFor("note added", () -> texts(notes).contains("admin :: Pasa a retirarlo el lunes"));
        assertEquals("Nota agregada correctamente", toast());

        detail.onOptionsItemSelected(new RoboMenuItem(R.id.nav_share));
        // Polls until some activity has been started after the share item.
        AppRun.waitFor("share", () -> shadowOf(detail).peekNextStartedActivity() != null);
        // The started intent wraps the send intent in EXTRA_INTENT. That inner intent carries the
        // PDF's uri as EXTRA_STREAM.
        Intent send = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        Uri pdf = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // ISO-8859-1 maps each byte to one character, so the PDF header and the cheque number can
        // be found as plain text.
        String content = new String(Files.readAllBytes(new File(pdf.getPath()).toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(content.startsWith("%PDF") && content.contains("55501234"));
    }

    @Test
    public void rejectedChequeFrontPhotoFromScannerIsUploaded() throws Exception {
        ChequeRechazadoDetalleActivity detail = rejectedDetail();
        detail.findViewById(R.id.imgFront).performClick();
        // The front image opens a popup, and its new-cheque button starts the scanner. Idling the
        // main looper runs pending main-thread work before the started intent is read.
        detail.mPopupWindow.getContentView().findViewById(R.id.btnNewCheck).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult toScan = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), toScan.intent.getComponent().getClassName());
        assertEquals(Constantes.REQUEST_SCAN_REJECTED_IMAGE, toScan.requestCode);
        // The scanner's result carries the picture uri under IMAGE, with empty bank, series and
        // tax id.
        shadowOf(detail).receiveResult(toScan.intent, Activity.RESULT_OK, new Intent().putExtra("IMAGE", picture(400, 200))
                .putExtra("BANK", "").putExtra("SERIE", "").putExtra("CUIT", ""));
        Dialog upload = ShadowDialog.getLatestDialog();
        AppRun.waitFor("upload", () -> !upload.isShowing());

        detail.onNavigationItemSelected(((NavigationView) detail.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_rejected_check));
        ChequeRechazadoActivity rejected = AppRun.next(detail, ChequeRechazadoActivity.class);
        RecyclerView list = rejected.findViewById(R.id.recyclerChequeRechazado);
        AppRun.waitFor("rejected rows", () -> list.getChildCount() > 0);
        // After the upload, the rejected cheque's row must show its red photo marker.
        assertEquals(View.VISIBLE, row(list, "55501234").findViewById(R.id.imgPhotoRed).getVisibility());
    }

    // ---- helpers ----

    /**
     * Whether an image view shows the seed's stored photo of cheque 12003456, a blue square (the placeholder is grey),
     * as decoded, or saved again as a JPEG.
     */
    private static boolean showsStoredPhoto(ImageView view) {
        // The drawable may be a cross-fade, whose final picture is its second layer.
        Drawable shown = view.getDrawable();
        if (shown instanceof TransitionDrawable) {
            shown = ((TransitionDrawable) shown).getDrawable(1); // a cross-fade ends on its second layer
        }
        if (!(shown instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap picture = ((BitmapDrawable) shown).getBitmap();
        // Reads the middle pixel. A blue square at 0, 0, 255 gives 255 minus 0, well above 150,
        // while a grey pixel gives 0, so the placeholder fails.
        int middle = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
        return Color.blue(middle) - Color.red(middle) > 150;
    }

    /** The drawer's cheque list, then a tap on the row of the given number. */
    private static ChequeDetalleActivity detailOf(String serie) throws Exception {
        // Logs in as the admin and waits for cheque rows before looking one up by its number.
        ChequeActivity cheques = drawer(home("admin", "admin123"), R.id.nav_check, ChequeActivity.class);
        RecyclerView list = cheques.findViewById(R.id.recyclerCheque);
        AppRun.waitFor("cheque rows", () -> list.getChildCount() > 0);
        // The tap goes to the rippleCheck view inside the matched row, which opens the detail.
        tap(row(list, serie), R.id.rippleCheck);
        return AppRun.next(cheques, ChequeDetalleActivity.class);
    }

    /** The drawer's rejected cheques, then a tap on the rejected cheque 55501234. */
    private static ChequeRechazadoDetalleActivity rejectedDetail() throws Exception {
        ChequeRechazadoActivity rejected = drawer(home("admin", "admin123"), R.id.nav_rejected_check, ChequeRechazadoActivity.class);
        RecyclerView list = rejected.findViewById(R.id.recyclerChequeRechazado);
        AppRun.waitFor("rejected rows", () -> list.getChildCount() > 0);
        // Taps the rippleCheck view inside the row of rejected cheque 55501234 and returns the
        // detail screen that tap starts.
        tap(row(list, "55501234"), R.id.rippleCheck);
        return AppRun.next(rejected, ChequeRechazadoDetalleActivity.class);
    }
}
