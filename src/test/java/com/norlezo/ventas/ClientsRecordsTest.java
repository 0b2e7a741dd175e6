/*
 * Robolectric tests that walk a client's notes, transports and contacts screens through their real
 * activities, reached from the client card or from the drawer after an admin login. Each test
 * clicks views, fills dialogs or form activities, and then reads RecyclerView rows and toasts
 * through the static helpers from Screens. A child activity is picked up with AppRun.next. Its
 * result is handed back with returnResult before the parent list is read again, so that order
 * matters. Changes that show up only after background work are awaited with AppRun.waitFor, which
 * is given a description and a condition.
 */
package com.norlezo.ventas;

import static com.norlezo.ventas.Screens.*;
import static com.norlezo.ventas.ClientsTest.openCard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.norlezo.ventas.activities.ClienteDetalleActivity;
import com.norlezo.ventas.activities.ClienteNotasActivity;
import com.norlezo.ventas.activities.ClienteTransporteActivity;
import com.norlezo.ventas.activities.ClienteTransporteAltaActivity;
import com.norlezo.ventas.activities.ClienteTransporteEdicionActivity;
import com.norlezo.ventas.activities.ContactoAltaActivity;
import com.norlezo.ventas.activities.ContactoDetalleActivity;
import com.norlezo.ventas.activities.ContactoEdicionActivity;
import com.norlezo.ventas.activities.ContactosActivity;
import com.norlezo.ventas.view.CustomEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A client's notes, transports and contacts. */
@RunWith(RobolectricTestRunner.class)
public class ClientsRecordsTest {

    // ---- notes ----

    @Test
    public void notesScreenShowsGeneralAndFollowUpNotes() throws Exception {
        // The header shows the client's full registered name, even though the row was picked by a
        // shorter text. Notes are split between the general and follow-up lists, and each seeded
        // note must land in its own RecyclerView.
        ClienteNotasActivity notes = openNotes("CORTINAS DEL SUR");
        assertEquals("Cortinas del Sur S.R.L.", text(notes, R.id.txtClienteNombre));
        assertTrue(texts(notes.findViewById(R.id.recyclerNotesGenerales)).contains("Actualizar datos de facturación."));
        String followUps = texts(notes.findViewById(R.id.recyclerNotesSeguimiento));
        // The joined follow-up text doubles as the assertion message, so a failure shows what the
        // list actually held.
        assertTrue(followUps, followUps.contains("Interesado en 300 m de Duo.") && followUps.contains("Visitar para mostrar nueva línea screen."));
    }

    @Test
    public void generalNoteIsAddedEditedAndDeleted() throws Exception {
        ClienteNotasActivity notes = openNotes("PERSIANAS NORTE");
        RecyclerView general = notes.findViewById(R.id.recyclerNotesGenerales);
        // The general list's add button opens a dialog, and ShadowDialog.getLatestDialog returns
        // it so its fields can be filled.
        notes.findViewById(R.id.fabAddClientNote).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.edtNote)).setText("Pedir constancia de CUIT.");
        ((CheckBox) add.findViewById(R.id.chkAdmin)).setChecked(true);
        // A note needs text and at least one audience box; checking chkAdmin supplies the audience
        // here.
        add.findViewById(R.id.btnAddNote).performClick();
        // The new note appears only after the save completes, so the list is polled rather than
        // read once.
        AppRun.waitFor("new note in the list", () -> texts(general).contains("Pedir constancia de CUIT."));

        // Tapping a note's relativeContainer opens the edit dialog for that note, with its text
        // already in edtNote.
        row(general, "Pedir constancia de CUIT.").findViewById(R.id.relativeContainer).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.edtNote)).setText("Pedir constancia de CUIT actualizada.");
        edit.findViewById(R.id.btnUpdateNote).performClick();
        AppRun.waitFor("edited note in the list", () -> texts(general).contains("Pedir constancia de CUIT actualizada."));

        // Keeps the next row tap more than a second after the previous one.
        SystemClock.sleep(1100);
        // The row is matched by a fragment of the edited text, which shows the rename was kept.
        row(general, "actualizada").findViewById(R.id.relativeContainer).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDeleteNote).performClick();
        // Deleting goes through a second confirmation dialog, which confirmDialog accepts; without
        // it nothing is removed.
        confirmDialog();
        // The whole window is searched, not just the list, so the text must be gone from every
        // view on screen.
        AppRun.waitFor("note removed", () -> !texts(notes.getWindow().getDecorView()).contains("actualizada"));
    }

    @Test
    public void followUpNoteIsAddedEditedAndDeleted() throws Exception {
        ClienteNotasActivity notes = openNotes("HOGAR Y DISEÑO");
        RecyclerView followUps = notes.findViewById(R.id.recyclerNotesSeguimiento);
        notes.findViewById(R.id.fabAddSegNote).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.edtNote)).setText("Llamar por la deuda.");
        // The text is set but no audience box is checked, so sending is refused with
        // alert_error_notes.
        add.findViewById(R.id.btnAddNote).performClick();
        assertTrue(toasted(str(R.string.alert_error_notes)));
        ((CheckBox) add.findViewById(R.id.chkClient)).setChecked(true);
        add.findViewById(R.id.btnAddNote).performClick();
        AppRun.waitFor("follow-up note in the list", () -> texts(followUps).contains("Llamar por la deuda."));

        // Follow-up rows use the same relativeContainer tap target as general rows to open their
        // edit dialog.
        row(followUps, "Llamar por la deuda.").findViewById(R.id.relativeContainer).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.edtNote)).setText("Llamó, paga el lunes.");
        edit.findViewById(R.id.btnUpdateNote).performClick();
        AppRun.waitFor("edited follow-up note", () -> texts(followUps).contains("Llamó, paga el lunes."));

        // Same gap of over a second before the next row tap as in the general-note test.
        SystemClock.sleep(1100);
        row(followUps, "paga el lunes").findViewById(R.id.relativeContainer).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDeleteNote).performClick();
        confirmDialog();
        // Checked against the whole window, so the deleted follow-up note is absent from both
        // lists.
        AppRun.waitFor("follow-up note removed", () -> !texts(notes.getWindow().getDecorView()).contains("paga el lunes"));
    }

    @Test
    public void noteWithoutTextOrAudienceIsNotSent() throws Exception {
        ClienteNotasActivity notes = openNotes("CORTINAS DEL SUR");
        notes.findViewById(R.id.fabAddClientNote).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        // Nothing is typed, so the empty-text check fires first with empty_order_note, before any
        // audience check.
        add.findViewById(R.id.btnAddNote).performClick();
        assertTrue(toasted(notes.getString(R.string.empty_order_note)));
        ((EditText) add.findViewById(R.id.edtNote)).setText("Sin destinatario");
        // With text present but no audience box checked, the second check fires instead with
        // alert_error_notes.
        add.findViewById(R.id.btnAddNote).performClick();
        assertTrue(toasted(notes.getString(R.string.alert_error_notes)));
        // Neither refusal closes the dialog, so the user can correct the note in place.
        assertTrue(add.isShowing());
    }

    // ---- transports ----

    @Test
    public void transportMapLinkAndDeleteFromTheClientsList() throws Exception {
        ClienteTransporteActivity transports = openTransports("DECORACIONES RIVERA");
        RecyclerView rv = transports.findViewById(R.id.recyclerTransport);
        // Both of this client's transports must be listed by their txtNombre column.
        assertTrue(column(rv, R.id.txtNombre).containsAll(java.util.Arrays.asList("Transporte Andino", "Expreso Central")));
        // Tapping a row's address starts a view intent; getNextStartedActivity reads it without
        // launching anything.
        row(rv, "Expreso Central").findViewById(R.id.txtDireccion).performClick();
        Intent map = shadowOf(transports).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The intent data is a map search URL whose query is that row's address as shown.
        assertEquals("https://www.google.com/maps/search/?api=1&query=Av. Sabattini 4500, Córdoba", map.getData().toString());

        // The delete icon asks for confirmation first; the row is dropped only after
        // confirmDialog.
        row(rv, "Expreso Central").findViewById(R.id.imgDelete).performClick();
        confirmDialog();
        AppRun.waitFor("row removed", () -> !column(rv, R.id.txtNombre).contains("Expreso Central"));
        // The success toast names the removed transport, and the other transport stays in the
        // list.
        assertTrue(toasted("Transporte Expreso Central eliminado."));
        assertTrue(column(rv, R.id.txtNombre).contains("Transporte Andino"));

        // the card opened from here (without the transports) opens the transports screen from its transport icon
        transports.findViewById(R.id.linear_button_info).performClick();
        // The info button on the transports screen opens the client's card.
        ClienteDetalleActivity card = AppRun.next(transports, ClienteDetalleActivity.class);
        // The card opened from this screen must still show its transport icon.
        assertEquals(View.VISIBLE, card.findViewById(R.id.imgEditTransport).getVisibility());
        card.findViewById(R.id.imgEditTransport).performClick();
        // That icon leads back to another transports screen.
        AppRun.next(card, ClienteTransporteActivity.class);
    }

    @Test
    public void transportIsAddedThenEdited() throws Exception {
        ClienteTransporteActivity transports = openTransports("HOGAR Y DISEÑO");
        RecyclerView rv = transports.findViewById(R.id.recyclerTransport);
        transports.findViewById(R.id.fabAdd).performClick();
        // The add button opens a separate form activity rather than a dialog.
        ClienteTransporteAltaActivity add = AppRun.next(transports, ClienteTransporteAltaActivity.class);
        ((EditText) add.findViewById(R.id.edtNombre)).setText("Vía Cargo");
        ((EditText) add.findViewById(R.id.edtDireccion)).setText("Av. Juan B. Justo 300, Córdoba");
        ((EditText) add.findViewById(R.id.edtContacto)).setText("Pablo");
        ((EditText) add.findViewById(R.id.edtTelefono)).setText("351 480-5000");
        add.findViewById(R.id.btnAddNewTransport).performClick();
        // The form finishes itself only after a successful save, so isFinishing marks that the
        // save happened.
        AppRun.waitFor("new transport saved", add::isFinishing);
        // Feeding the form's result back to the transports screen is what makes the new row appear
        // there.
        returnResult(transports, add);
        assertTrue(column(rv, R.id.txtNombre).contains("Vía Cargo"));

        // Tapping the row's ripple opens the edit form for that transport.
        tap(row(rv, "Vía Cargo"), R.id.rippleTransport);
        ClienteTransporteEdicionActivity edit = AppRun.next(transports, ClienteTransporteEdicionActivity.class);
        ((EditText) edit.findViewById(R.id.edtTelefono)).setText("351 480-5999");
        edit.findViewById(R.id.btnEditTransport).performClick();
        AppRun.waitFor("transport saved", edit::isFinishing);
        // The edited phone shows only after the edit form's result is returned to the list.
        returnResult(transports, edit);
        // The new phone must appear in the same row, found again by name.
        assertTrue(texts(row(rv, "Vía Cargo")).contains("351 480-5999"));
    }

    @Test
    public void transportFormRequiresEveryField() throws Exception {
        ClienteTransporteActivity transports = openTransports("HOGAR Y DISEÑO");
        transports.findViewById(R.id.fabAdd).performClick();
        ClienteTransporteAltaActivity add = AppRun.next(transports, ClienteTransporteAltaActivity.class);
        ((EditText) add.findViewById(R.id.edtNombre)).setText("Sólo nombre");
        // Only the name is filled, so each of the three remaining required fields must fail.
        add.findViewById(R.id.btnAddNewTransport).performClick();
        // Each error is read from the field's layout view, one message per empty field.
        assertEquals(add.getString(R.string.empty_address), text(add, R.id.direccionLayout));
        assertEquals(add.getString(R.string.empty_contact), text(add, R.id.contactoLayout));
        assertEquals(add.getString(R.string.empty_telephone), text(add, R.id.telefonoLayout));
        // The form stays open while any required field is missing.
        assertFalse(add.isFinishing());
    }

    // ---- contacts ----

    @Test
    public void contactsFromTheDrawerAreSearchedByNameAndClient() throws Exception {
        // Opened from the drawer rather than a client card, the screen lists contacts of every
        // client.
        ContactosActivity contacts = drawer(ClientsTest.admin(), R.id.nav_contacts, ContactosActivity.class);
        RecyclerView rv = contacts.findViewById(R.id.recyclerContactos);
        assertTrue(column(rv, R.id.txtContactoNombre).contains("SOFÍA QUIROGA"));
        int shown = column(rv, R.id.txtContactoNombre).size();
        // The counter reads "Mostrando n de n contactos", where n is the row count. For example, 5
        // rows give "Mostrando 5 de 5 contactos".
        assertEquals("Mostrando " + shown + " de " + shown + " contactos", text(contacts, R.id.txtTotalInfo));
        assertEquals(View.VISIBLE, contacts.findViewById(R.id.txtTotalInfo).getVisibility());
        CustomEditText byName = contacts.findViewById(R.id.edtSearchContacto);
        // A lowercase query matches the uppercase name, so the name search ignores case.
        byName.setText("quiroga");
        // The editor's done action runs the search; setting the text alone is not awaited here.
        byName.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppRun.waitFor("one contact", () -> column(rv, R.id.txtContactoNombre).size() == 1);
        assertEquals("SOFÍA QUIROGA", column(rv, R.id.txtContactoNombre).get(0));

        // A second field searches by client; pressing Enter with an unknown client gives the
        // not_client toast.
        CustomEditText byClient = contacts.findViewById(R.id.edtSearch);
        byClient.setText("Nadie Conocido");
        byClient.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(toasted(contacts.getString(R.string.not_client)));
    }

    @Test
    public void contactAddedForAClientJoinsItsContacts() throws Exception {
        ClienteDetalleActivity card = openCard("MARTÍNEZ ANA");
        // The contacts button on a client card opens the contacts screen for that client only.
        card.findViewById(R.id.linear_button_contacts).performClick();
        ContactosActivity contacts = AppRun.next(card, ContactosActivity.class);
        RecyclerView rv = contacts.findViewById(R.id.recyclerContactos);
        AppRun.waitFor("client's contacts", () -> column(rv, R.id.txtContactoNombre).contains("ANA MARTÍNEZ"));
        // A contact that belongs to another client must be absent from this list.
        assertFalse(column(rv, R.id.txtContactoNombre).contains("SOFÍA QUIROGA"));

        contacts.findViewById(R.id.fabNewContact).performClick();
        ContactoAltaActivity add = AppRun.next(contacts, ContactoAltaActivity.class);
        ((EditText) add.findViewById(R.id.edtApellido)).setText("Díaz");
        ((EditText) add.findViewById(R.id.edtNombre)).setText("Pedro");
        ((EditText) add.findViewById(R.id.edtEmail)).setText("pedro.diaz@correo");
        ((EditText) add.findViewById(R.id.edtCelular)).setText("3541 15 40-9999");
        ((EditText) add.findViewById(R.id.edtCargo)).setText("Encargado");
        // The first try has two faults: an email without a dotted domain, and none of the three
        // role boxes checked.
        add.findViewById(R.id.btnAddNewContact).performClick();
        assertEquals(add.getString(R.string.form_invalid_email), text(add, R.id.emailLayout));
        // The role check needs at least one of Facturación, Entregas or Avisos, and shows its
        // message on checksLayout.
        assertEquals("Marque Facturación, Entregas o Avisos", text(add, R.id.checksLayout));
        assertFalse(add.isFinishing());

        ((EditText) add.findViewById(R.id.edtEmail)).setText("pedro.diaz@correo.example");
        ((CheckBox) add.findViewById(R.id.chkEntregas)).setChecked(true);
        // With a dotted domain and one role box checked, the form saves and closes.
        add.findViewById(R.id.btnAddNewContact).performClick();
        AppRun.waitFor("contact saved", add::isFinishing);
        returnResult(contacts, add);
        // After the result returns, the new contact is listed first in uppercase as first name
        // then surname, ahead of the client's existing contact.
        assertEquals("PEDRO DÍAZ", column(rv, R.id.txtContactoNombre).get(0));
        assertTrue(column(rv, R.id.txtContactoNombre).contains("ANA MARTÍNEZ"));
    }

    @Test
    public void contactDetailIsEdited() throws Exception {
        ContactosActivity contacts = drawer(ClientsTest.admin(), R.id.nav_contacts, ContactosActivity.class);
        RecyclerView rv = contacts.findViewById(R.id.recyclerContactos);
        // Rows are matched by text, so the case typed here is matched against the row as listed.
        tap(row(rv, "Marina Paz"), R.id.rippleContact);
        ContactoDetalleActivity detail = AppRun.next(contacts, ContactoDetalleActivity.class);
        assertEquals("MARINA PAZ", text(detail, R.id.txtNombreApellido));
        // The detail shows the contact's client by its full name in uppercase.
        assertEquals("CORTINAS DEL SUR S.R.L.", text(detail, R.id.txtCliente));

        detail.findViewById(R.id.imgEdit).performClick();
        ContactoEdicionActivity edit = AppRun.next(detail, ContactoEdicionActivity.class);
        ((EditText) edit.findViewById(R.id.edtCargo)).setText("Gerencia");
        ((EditText) edit.findViewById(R.id.edtCelular)).setText("351 15 611-2233");
        // Saving closes the edit form and shows contact_edited_ok.
        edit.findViewById(R.id.btnContactEdit).performClick();
        AppRun.waitFor("contact saved", edit::isFinishing);
        assertTrue(toasted(edit.getString(R.string.contact_edited_ok)));
        // The detail screen refreshes only once the edit form's result is handed back to it.
        returnResult(detail, edit);
        // The detail shows the position in uppercase even though it was typed in mixed case; the
        // phone is shown exactly as typed.
        assertEquals("GERENCIA", text(detail, R.id.txtCargo));
        assertEquals("351 15 611-2233", text(detail, R.id.txtCelular));
    }

    // ---- helpers ----

    private static ClienteNotasActivity openNotes(String clientRow) throws Exception {
        // Both helpers go list, then card, then the card's button. Each returns the activity that
        // AppRun.next resolves from the card.
        ClienteDetalleActivity card = openCard(clientRow);
        card.findViewById(R.id.linear_button_notes).performClick();
        return AppRun.next(card, ClienteNotasActivity.class);
    }

    private static ClienteTransporteActivity openTransports(String clientRow) throws Exception {
        ClienteDetalleActivity card = openCard(clientRow);
        // Same route as openNotes, but through the card's transports button.
        card.findViewById(R.id.linear_button_transports).performClick();
        return AppRun.next(card, ClienteTransporteActivity.class);
    }
}
