package com.norlezo.ventas;

import static com.norlezo.ventas.Screens.drawer;
import static com.norlezo.ventas.Screens.home;
import static com.norlezo.ventas.Screens.text;
import static com.norlezo.ventas.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.material.navigation.NavigationView;
import com.norlezo.sostenscan.scanner.scan.ScanActivity;
import com.norlezo.ventas.activities.ChequeActivity;
import com.norlezo.ventas.activities.ChequeDetalleActivity;
import com.norlezo.ventas.activities.ChequeEdicionActivity;
import com.norlezo.ventas.activities.ChequeNuevoActivity;
import com.norlezo.ventas.activities.ChequeRechazadoActivity;
import com.norlezo.ventas.activities.ChequeRechazadoDetalleActivity;
import com.norlezo.ventas.activities.FilterChequeActivity;
import com.norlezo.ventas.activities.PaymentCheckActivity;
import com.norlezo.ventas.activities.RemitoActivity;
import com.norlezo.ventas.activities.RemitosActivity;
import com.norlezo.ventas.model.entity.Cheque;
import com.pdfview.PDFView;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChequesTest {

    // ---- Q1: browse and filter ----

    @Test
    public void drawerListsChequesAndFilterByState() throws Exception {
        ChequeActivity cheques = drawer(home("admin", "admin123"), R.id.nav_check, ChequeActivity.class);
        RecyclerView list = cheques.findViewById(R.id.recyclerCheque);
        AppRun.waitFor("cheque rows", () -> list.getChildCount() > 0);
        String rows = rows(list);
        assertTrue(rows, rows.contains("30001122") && rows.contains("41235678") && rows.contains("55501234"));
        int count = list.getAdapter().getItemCount();
        assertEquals("Mostrando " + count + " de " + count + " cheques", text(cheques, R.id.txtTotalInfo));

        tapRightIcon(cheques.findViewById(R.id.edtSearch));
        ShadowActivity.IntentForResult toFilter = shadowOf(cheques).getNextStartedActivityForResult();
        assertEquals(117, toFilter.requestCode);
        FilterChequeActivity filter = Robolectric.buildActivity(FilterChequeActivity.class, toFilter.intent).setup().get();
        select(filter.findViewById(R.id.spnEstado), "Rechazado");
        filter.findViewById(R.id.btnAplicar).performClick();
        shadowOf(cheques).receiveResult(toFilter.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        AppRun.waitFor("rejected cheques only", () -> list.getAdapter().getItemCount() < count);
        rows = rows(list);
        assertTrue(rows, rows.contains("55501234") && !rows.contains("41235678"));
        assertEquals(View.VISIBLE, cheques.findViewById(R.id.relative_search_alert).getVisibility());
    }

    @Test
    public void searchByUnknownClientNameWarns() throws Exception {
        ChequeActivity cheques = drawer(home("admin", "admin123"), R.id.nav_check, ChequeActivity.class);
        EditText search = cheques.findViewById(R.id.edtSearch);
        search.setText("Cliente que no existe");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(cheques.getString(R.string.not_client), toastText());
    }

    // ---- Q2, Q3: a cheque's detail and its edit ----

    @Test
    public void rowOpensChequeDetail() throws Exception {
        ChequeDetalleActivity detail = detailOf("41235678");
        assertEquals("Banco de la Nación Argentina 41235678", text(detail, R.id.txtSerie));
        assertEquals("DECORACIONES RIVERA S.A.", text(detail, R.id.txtCliente).toUpperCase());
        detail.findViewById(R.id.txtLibrador).performClick();
        Intent byDrawer = shadowOf(detail).getNextStartedActivity();
        assertEquals(ChequeActivity.class.getName(), byDrawer.getComponent().getClassName());
        assertEquals("30598765432", byDrawer.getStringExtra("KEY_CUIT"));
    }

    @Test
    public void editSavesChequeAndDetailShowsIt() throws Exception {
        ChequeDetalleActivity detail = detailOf("12003456");
        detail.findViewById(R.id.imgEdit).performClick();
        ShadowActivity.IntentForResult toEdit = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(118, toEdit.requestCode);
        ChequeEdicionActivity edit = Robolectric.buildActivity(ChequeEdicionActivity.class, toEdit.intent).setup().get();
        EditText branch = edit.findViewById(R.id.branchValue);
        AppRun.waitFor("branch of the bank", () -> branch.getText().length() > 0);
        ((EditText) edit.findViewById(R.id.montoValue)).setText("61500000");
        select(edit.findViewById(R.id.spnEstado), "Depositado");
        edit.findViewById(R.id.btnConfirm).performClick();
        AppRun.waitFor("saved", edit::isFinishing);
        assertEquals("Cheque 12003456 modificado.", toastText());
        shadowOf(detail).receiveResult(toEdit.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("DEPOSITADO", text(detail, R.id.txtEstado));
        assertEquals("$ 615.000,00", text(detail, R.id.txtMonto));
    }

    @Test
    public void editRejectsWrongFieldsAndBannedDrawer() throws Exception {
        ChequeDetalleActivity detail = detailOf("41235678");
        detail.findViewById(R.id.imgEdit).performClick();
        ChequeEdicionActivity edit = AppRun.next(detail, ChequeEdicionActivity.class);
        EditText cuit = edit.findViewById(R.id.cuitValue);
        cuit.requestFocus();
        cuit.setText("30699999991");
        edit.findViewById(R.id.serieValue).requestFocus();
        AppRun.waitFor("banned drawer cleared", () -> cuit.getText().length() == 0);
        ((EditText) edit.findViewById(R.id.serieValue)).setText("1234567");
        ((EditText) edit.findViewById(R.id.montoValue)).setText("0");
        edit.findViewById(R.id.btnConfirm).performClick();
        assertEquals(edit.getString(R.string.incorrect_serie_length), text(edit, R.id.serieLayout));
        assertEquals(edit.getString(R.string.incorrect_cuit_length), text(edit, R.id.cuitLayout));
        assertEquals(edit.getString(R.string.invalid_amount), text(edit, R.id.montoLayout));
        assertEquals(edit.getString(R.string.empty_some_field), toastText());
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
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        shadowOf(edit).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picture(edit, 400, 300)));

        ShadowActivity.IntentForResult toCrop = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, toCrop.requestCode);
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, toCrop.intent).setup().get();
        find(crop.findViewById(android.R.id.content), Button.class).performClick();
        shadowOf(edit).receiveResult(toCrop.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        Dialog upload = ShadowDialog.getLatestDialog();
        AppRun.waitFor("upload", () -> !upload.isShowing());
        edit.onBackPressed();
        Cheque cheque = shadowOf(edit).getResultIntent().getParcelableExtra("KEY_CHEQUE");
        try (InputStream in = new URL(AppRun.prepare().getUrl() + cheque.getImagen()).openStream()) {
            Bitmap stored = BitmapFactory.decodeStream(in);
            assertEquals(320, stored.getWidth());
            assertEquals(240, stored.getHeight());
        }
    }

    // ---- Q4 and the quick cheque upload ----

    @Test
    public void drawerListsNewChequesAndFabOpensFastPayment() throws Exception {
        ChequeNuevoActivity nuevos = drawer(home("admin", "admin123"), R.id.nav_new_check, ChequeNuevoActivity.class);
        RecyclerView list = nuevos.findViewById(R.id.recyclerCheque);
        AppRun.waitFor("new cheque rows", () -> list.getChildCount() > 0);
        String rows = rows(list);
        assertTrue(rows, rows.contains("30001122") && !rows.contains("41235678"));
        nuevos.findViewById(R.id.fabAddFastPayment).performClick();
        Intent fast = shadowOf(nuevos).getNextStartedActivity();
        assertEquals(PaymentCheckActivity.class.getName(), fast.getComponent().getClassName());
        assertEquals("KEY_FAST_PAYMENT", fast.getStringExtra("KEY_FAST_PAYMENT"));
    }

    /** A seller's quick upload: the client picker (PopupSpinner) offers the seller's clients, then all, and searches them. */
    @Test
    public void quickUploadClientPickerSearchesSellersThenAllClients() throws Exception {
        ChequeActivity cheques = drawer(home("mperez", "mperez123"), R.id.nav_check, ChequeActivity.class);
        cheques.findViewById(R.id.fabAddFastPayment).performClick();
        ShadowActivity.IntentForResult toScan = shadowOf(cheques).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), toScan.intent.getComponent().getClassName());
        shadowOf(cheques).receiveResult(toScan.intent, Activity.RESULT_OK, new Intent().putExtra("IMAGE", picture(cheques, 400, 200))
                .putExtra("BANK", "").putExtra("SERIE", "").putExtra("CUIT", ""));

        Dialog picker = ShadowDialog.getLatestDialog();
        Spinner clients = picker.findViewById(R.id.spn2);
        picker.findViewById(R.id.btnConfirmar).performClick();
        assertEquals(cheques.getString(R.string.empty_client_selected), ((TextView) picker.findViewById(R.id.txtError)).getText().toString());
        assertEquals(4, clients.getCount());
        assertEquals(0, searchChoices(clients, "Martínez").getCount());
        ShadowDialog.getLatestDialog().dismiss();

        picker.findViewById(R.id.txtSemaforo).performClick();
        ListView choices = searchChoices(clients, "Martínez");
        assertEquals(1, choices.getCount());
        choices.performItemClick(null, 0, 0);
        assertTrue(String.valueOf(clients.getSelectedItem()).endsWith("Ana Martínez"));
        picker.findViewById(R.id.btnConfirmar).performClick();
        ChequeNuevoActivity nuevos = AppRun.next(cheques, ChequeNuevoActivity.class);
        assertEquals(cheques.getString(R.string.payment_check_ok), toastText());
        RecyclerView list = nuevos.findViewById(R.id.recyclerCheque);
        AppRun.waitFor("new cheque rows", () -> list.getChildCount() > 0);
        String rows = rows(list);
        assertTrue(rows, rows.contains("20301234567 | Banco:  |  | Serie:"));
    }

    // ---- Q5, Q6: rejected cheques ----

    @Test
    public void drawerListsRejectedChequesBySeller() throws Exception {
        ChequeRechazadoActivity rejected = drawer(home("admin", "admin123"), R.id.nav_rejected_check, ChequeRechazadoActivity.class);
        RecyclerView list = rejected.findViewById(R.id.recyclerChequeRechazado);
        AppRun.waitFor("rejected rows", () -> list.getChildCount() > 0);
        String rows = rows(list);
        assertTrue(rows, rows.contains("Banco Galicia 55501234") && rows.contains("$ 440.500,00") && !rows.contains("41235678"));
        select(rejected.findViewById(R.id.spnVendedores), "Martín Pérez");
        AppRun.waitFor("no rejected cheques of the seller", () -> list.getVisibility() == View.GONE);
        assertEquals(rejected.getString(R.string.no_rejected_checks_by_seller) + "Martín Pérez", text(rejected, R.id.txtEmpty));
    }

    @Test
    public void rejectedChequeDetailTakesNotesAndSharesItsPdf() throws Exception {
        ChequeRechazadoDetalleActivity detail = rejectedDetail();
        assertEquals("$ 20.500,00", text(detail, R.id.txtGastos));
        assertEquals("$ 440.500,00", text(detail, R.id.txtMontoTotal));
        ViewGroup notes = detail.findViewById(R.id.linear_notas);
        AppRun.waitFor("notes", () -> texts(notes).contains("Se avisó al cliente por teléfono."));

        detail.findViewById(R.id.btnAddNote).performClick();
        assertEquals("Debe ingresar una nota", toastText());
        ((EditText) detail.findViewById(R.id.edtNewNota)).setText("Pasa a retirarlo el lunes");
        detail.findViewById(R.id.btnAddNote).performClick();
        AppRun.waitFor("note added", () -> texts(notes).contains("admin :: Pasa a retirarlo el lunes"));
        assertEquals("Nota agregada correctamente", toastText());

        detail.onOptionsItemSelected(new RoboMenuItem(R.id.nav_share));
        AppRun.waitFor("share", () -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent send = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        Uri pdf = send.getParcelableExtra(Intent.EXTRA_STREAM);
        String content = new String(Files.readAllBytes(new File(pdf.getPath()).toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(content.startsWith("%PDF") && content.contains("55501234"));
    }

    @Test
    public void rejectedChequeFrontPhotoFromScannerIsUploaded() throws Exception {
        ChequeRechazadoDetalleActivity detail = rejectedDetail();
        detail.findViewById(R.id.imgFront).performClick();
        detail.mPopupWindow.getContentView().findViewById(R.id.btnNewCheck).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult toScan = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), toScan.intent.getComponent().getClassName());
        assertEquals(156, toScan.requestCode);
        shadowOf(detail).receiveResult(toScan.intent, Activity.RESULT_OK, new Intent().putExtra("IMAGE", picture(detail, 400, 200))
                .putExtra("BANK", "").putExtra("SERIE", "").putExtra("CUIT", ""));
        Dialog upload = ShadowDialog.getLatestDialog();
        AppRun.waitFor("upload", () -> !upload.isShowing());

        detail.onNavigationItemSelected(((NavigationView) detail.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_rejected_check));
        ChequeRechazadoActivity rejected = AppRun.next(detail, ChequeRechazadoActivity.class);
        RecyclerView list = rejected.findViewById(R.id.recyclerChequeRechazado);
        AppRun.waitFor("rejected rows", () -> list.getChildCount() > 0);
        assertEquals(View.VISIBLE, row(list, "55501234").findViewById(R.id.imgPhotoRed).getVisibility());
    }

    // ---- A screen that shows a PDF (com.pdfview.PDFView): a new delivery note with its picked PDF ----

    @Test
    public void newDeliveryNoteShowsPickedPdf() throws Exception {
        RemitosActivity remitos = drawer(home("admin", "admin123"), R.id.nav_remits_all, RemitosActivity.class);
        remitos.findViewById(R.id.fabNew).performClick();
        RemitoActivity remito = AppRun.next(remitos, RemitoActivity.class);
        remito.findViewById(R.id.btnUploadPDF).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(remito).getNextStartedActivityForResult();
        assertEquals("application/pdf", picker.intent.getType());
        File pdf = new File(remito.getCacheDir(), "remito.pdf");
        Files.write(pdf.toPath(), PDF.getBytes(StandardCharsets.ISO_8859_1));
        shadowOf(remito).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        PDFView viewer = remito.findViewById(R.id.pdfViewer);
        assertEquals(View.VISIBLE, viewer.getVisibility());
        assertEquals(View.GONE, remito.findViewById(R.id.frame_no_pdf).getVisibility());
    }

    /** A one-page PDF with a filled box. */
    private static final String PDF = "%PDF-1.4\n"
            + "1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n"
            + "2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
            + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 100]/Contents 4 0 R>>endobj\n"
            + "4 0 obj<</Length 24>>stream\n20 20 160 60 re f\nendstream endobj\n"
            + "trailer<</Root 1 0 R>>\n%%EOF\n";

    // ---- helpers (ScannerTest uses them too) ----

    /** The drawer's cheque list, then a tap on the row of the given number. */
    private static ChequeDetalleActivity detailOf(String serie) throws Exception {
        ChequeActivity cheques = drawer(home("admin", "admin123"), R.id.nav_check, ChequeActivity.class);
        RecyclerView list = cheques.findViewById(R.id.recyclerCheque);
        AppRun.waitFor("cheque rows", () -> list.getChildCount() > 0);
        tapRow(row(list, serie));
        return AppRun.next(cheques, ChequeDetalleActivity.class);
    }

    /** The drawer's rejected cheques, then a tap on the rejected cheque 55501234. */
    private static ChequeRechazadoDetalleActivity rejectedDetail() throws Exception {
        ChequeRechazadoActivity rejected = drawer(home("admin", "admin123"), R.id.nav_rejected_check, ChequeRechazadoActivity.class);
        RecyclerView list = rejected.findViewById(R.id.recyclerChequeRechazado);
        AppRun.waitFor("rejected rows", () -> list.getChildCount() > 0);
        tapRow(row(list, "55501234"));
        return AppRun.next(rejected, ChequeRechazadoDetalleActivity.class);
    }

    /** A JPEG picture of the given size, as a picked or scanned file. */
    private static Uri picture(Context context, int width, int height) throws Exception {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(220, 225, 235));
        File file = new File(context.getCacheDir(), "picked_" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    /** Opens the searchable spinner's choices and types the search; returns the list of what is left. */
    private static ListView searchChoices(Spinner spinner, String search) {
        spinner.performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        find(dialog, EditText.class).setText(search);
        return find(dialog, ListView.class);
    }

    /** The texts of every row of the list, scrolling through it. */
    static String rows(RecyclerView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) b.append(texts(at(list, i))).append("\n");
        return b.toString();
    }

    /** The row that shows the text, scrolled into view. */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = at(list, i);
            if (texts(row).contains(text)) return row;
        }
        throw new AssertionError(text + " not in " + rows(list));
    }

    private static View at(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        View row = list.getLayoutManager().findViewByPosition(position);
        assertNotNull("row " + position, row);
        return row;
    }

    /** A tap on a list row: its ripple layout hands the click to the card inside it. */
    private static void tapRow(View row) {
        ((MaterialRippleLayout) row.findViewById(R.id.rippleCheck)).getChildView().performClick();
    }

    private static void select(Spinner spinner, String value) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (String.valueOf(spinner.getItemAtPosition(i)).equals(value)) {
                spinner.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(value + " not in spinner");
    }

    /** A tap on the right-hand icon of a search field. */
    private static void tapRightIcon(View field) {
        long t = SystemClock.uptimeMillis();
        float x = field.getWidth() - 2, y = field.getHeight() / 2f;
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The text of the latest toast, for the app's own toast layout or a plain one. */
    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        if (toast.getView() != null) return ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
        return ShadowToast.getTextOfLatestToast();
    }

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
