/*
 * Shows one contact read from the launching intent and turns its phone and email fields into
 * actions. onCreate binds the views and wires every tappable one to onClick, then showDetails
 * fills the text, hides empty rows and decides whether the edit button appears. Editing happens in
 * another activity, and its result comes back through onActivityResult, which swaps in the
 * returned contact and renders again. onBackPressed hands the current contact back to the caller,
 * so an edit made here reaches the previous screen. Tapping the mobile number opens a bottom sheet
 * whose choice arrives in onItemClick.
 */
package com.norlezo.ventas.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlezo.ventas.R;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.Contacto;
import com.norlezo.ventas.model.entity.UserPermission;
import com.norlezo.ventas.utils.Constantes;
import com.norlezo.ventas.view.FullBottomSheetDialogFragment;
import com.norlezo.ventas.view.IconTextView;

public class ContactoDetalleActivity extends BaseActivity implements View.OnClickListener, FullBottomSheetDialogFragment.ItemClickListener {

    /**
     * Contact being shown; replaced by the edited copy in onActivityResult and returned to the
     * caller on back.
     */
    private Contacto mContacto;
    /**
     * Client passed in with the contact; it is only forwarded to the edit screen, never displayed
     * here.
     */
    private Cliente mCliente;


    private TextView mTxtCliente;
    private TextView mTxtNombreApellido;
    private TextView mTxtEmail;
    private TextView mTxtFijo;
    private TextView mTxtCelular;
    private TextView mTxtCargo;
    private TextView mTxtVendedor;
    private TextView mTxtNotas;

    private ImageView mImgEdit;

    private LinearLayout mLinearCargo;
    private LinearLayout mLinearNotas;
    private RelativeLayout mRelativeEmail;
    private LinearLayout mLinearFijo;
    private LinearLayout mLinearCelular;


    private ImageView mImgTxt;
    private ImageView mimgPhone;
    private ImageView mImgWhatsapp;
    private ImageView mImgTelegram;

    private IconTextView txtFacturacion;
    private IconTextView txtEntregas;
    private IconTextView txtAvisos;

    private ImageView mImgTelFijo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacto_detalle);
        setupNavigationDrawer();

        // Either extra may be absent; a missing contact leaves every view at its layout default
        // and the edit button untouched by this class.
        mContacto = getIntent().getParcelableExtra("KEY_CONTACTO");
        mCliente = getIntent().getParcelableExtra("KEY_CLIENTE");


        mTxtCliente = (TextView) findViewById(R.id.txtCliente);
        mTxtNombreApellido = (TextView) findViewById(R.id.txtNombreApellido);
        mTxtEmail = (TextView) findViewById(R.id.txtEmail);
        mTxtFijo = (TextView) findViewById(R.id.txtFijo);
        mTxtCelular = (TextView) findViewById(R.id.txtCelular);
        mTxtCargo = (TextView) findViewById(R.id.txtCargo);
        mTxtVendedor = (TextView) findViewById(R.id.txtVendedor);
        mTxtNotas = (TextView) findViewById(R.id.txtNotas);

        mImgEdit = (ImageView) findViewById(R.id.imgEdit);

        mLinearCargo = (LinearLayout) findViewById(R.id.linear_cargo);
        mLinearNotas = (LinearLayout) findViewById(R.id.linear_notas);
        mRelativeEmail = (RelativeLayout) findViewById(R.id.relative_email);
        mLinearFijo = (LinearLayout) findViewById(R.id.linear_fijo);
        mLinearCelular = (LinearLayout) findViewById(R.id.linear_celular);


        mImgTxt = (ImageView) findViewById(R.id.imgTxt);
        mimgPhone = (ImageView) findViewById(R.id.imgPhone);

        mImgWhatsapp = (ImageView) findViewById(R.id.imgWhatsapp);

        mImgTelegram = (ImageView) findViewById(R.id.imgTelegram);

        txtFacturacion = (IconTextView) findViewById(R.id.txtFacturacion);
        txtEntregas = (IconTextView) findViewById(R.id.txtEntregas);
        txtAvisos = (IconTextView) findViewById(R.id.txtAvisos);

        mImgTelFijo = (ImageView) findViewById(R.id.imgTelFijo);

        // mFrameWait is not declared in this class, so it is inherited; this assigns it from this
        // screen's layout.
        mFrameWait = (FrameLayout) findViewById(R.id.frame_wait);

        // Every link-like view routes to the single onClick below, which dispatches by view id.
        mImgEdit.setOnClickListener(this);
        mTxtEmail.setOnClickListener(this);
        mTxtCelular.setOnClickListener(this);
        mTxtFijo.setOnClickListener(this);
        mImgTxt.setOnClickListener(this);
        mimgPhone.setOnClickListener(this);
        mImgWhatsapp.setOnClickListener(this);
        mImgTelegram.setOnClickListener(this);
        mImgTelFijo.setOnClickListener(this);

        if (mContacto != null) showDetails();

    }


    private void showDetails() {


        showOrHide(mTxtCliente, mContacto.getCliente_nombre());

        // Each half is uppercased separately and joined with one space; trim drops that space when
        // a half comes out empty, e.g. 'ANA' + ' ' + '' becomes 'ANA'.
        String nombreApellido = StringHelper.toUpper(mContacto.getNombre()) + " " + StringHelper.toUpper(mContacto.getApellido());
        showOrHide(mTxtNombreApellido, nombreApellido.trim());

        // Empty email and phone rows use INVISIBLE, which keeps their space in the layout, while
        // cargo and notes use GONE and collapse.
        showOrHideRelative(mRelativeEmail, mTxtEmail, mContacto.getEmail(), View.INVISIBLE);
        showOrHideLinear(mLinearFijo, mTxtFijo, mContacto.getFijo(), View.INVISIBLE);
        showOrHideLinear(mLinearCelular, mTxtCelular, mContacto.getCelular(), View.INVISIBLE);
        showOrHideLinear(mLinearCargo, mTxtCargo, mContacto.getCargo(), View.GONE);


        showOrHide(mTxtVendedor, getUsuarioNombreCompleto(mContacto.getVendedor()));


        showOrHideLinear(mLinearNotas, mTxtNotas, mContacto.getNota(), View.GONE);

        // Link styling is applied to the three text views on every render, including when their
        // rows were hidden.
        ResourcesHelper.setLinkFormat(getApplicationContext(), mTxtFijo);
        ResourcesHelper.setLinkFormat(getApplicationContext(), mTxtCelular);
        ResourcesHelper.setLinkFormat(getApplicationContext(), mTxtEmail);

        // Each flag is a string; only exactly "1" shows its icon, while null, "0" or any other
        // value makes it INVISIBLE.
        txtFacturacion.setVisibility(mContacto.getFacturacion() != null && mContacto.getFacturacion().compareTo("1") == 0 ? View.VISIBLE : View.INVISIBLE);
        txtEntregas.setVisibility(mContacto.getEntregas() != null && mContacto.getEntregas().compareTo("1") == 0 ? View.VISIBLE : View.INVISIBLE);
        txtAvisos.setVisibility(mContacto.getAvisos() != null && mContacto.getAvisos().compareTo("1") == 0 ? View.VISIBLE : View.INVISIBLE);

        // Runs last so the check sees the contact just rendered, including one returned by the
        // edit screen.
        checkIfShouldShowEdit();

    }


    /**
     * Shared by the phone, cargo and notes rows: showFlag is applied only when the value is empty,
     * and in that case the text view is not touched, so it keeps any earlier text.
     */
    private void showOrHideLinear(LinearLayout linear, TextView txt, String value, int showFlag) {
        if (StringHelper.isEmpty(value)) {
            linear.setVisibility(showFlag);
        } else {
            linear.setVisibility(View.VISIBLE);
            txt.setText(StringHelper.getValue(value));
        }
    }

    /**
     * Muestra el RelativeLayout asignando el texto, o le aplica showFlag si el valor esta vacio.
     */
    private void showOrHideRelative(RelativeLayout relativ, TextView txt, String value, int showFlag) {
        if (StringHelper.isEmpty(value)) {
            relativ.setVisibility(showFlag);
        } else {
            relativ.setVisibility(View.VISIBLE);
            txt.setText(StringHelper.getValue(value));
        }
    }


    /**
     * Only ever makes the edit button visible; it never hides it, so a later render cannot take it
     * away.
     */
    private void checkIfShouldShowEdit() {
        UserPermission userPermission = UserController.getInstance().getUserPermission();
        // && binds tighter than ||, so this reads (vendedor equals the logged-in usuario, ignoring
        // case) or (clientes_admin is exactly "1"); e.g. vendedor 'Ventas01' and usuario
        // 'ventas01' passes.
        if (!StringHelper.isEmpty(mContacto.getVendedor()) && !StringHelper.isEmpty(mUser.usuario) && mContacto.getVendedor().toLowerCase().compareTo(mUser.usuario.toLowerCase()) == 0 ||
                (userPermission != null && !StringHelper.isEmpty(userPermission.getClientes_admin()) && userPermission.getClientes_admin().compareTo("1") == 0)) {
            mImgEdit.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for REQUEST_CONTACTO_EDICION is handled; a cancelled edit keeps
        // the contact already shown.
        if (requestCode == Constantes.REQUEST_CONTACTO_EDICION && resultCode == RESULT_OK) {

            // A result whose extra holds no contact leaves the current one on screen.
            Contacto responseContacto = data.getParcelableExtra("KEY_CONTACTO");
            if (responseContacto != null) {
                mContacto = responseContacto;
                showDetails();
            }
        }

    }


    /**
     * Numbers and addresses are read from the text views that showDetails filled, not from
     * mContacto, so they match what the user sees.
     */
    @Override
    public void onClick(View v) {
        Bundle extras = new Bundle();
        switch (v.getId()) {
            case R.id.imgEdit:
                extras.putParcelable("KEY_CONTACTO", mContacto);
                extras.putParcelable("KEY_CLIENTE", mCliente);
                IntentHelper.goToContactoEdicion(ContactoDetalleActivity.this, extras);
                break;
            // Tapping the mobile number does not act directly; the sheet's choice comes back
            // through onItemClick.
            case R.id.txtCelular:
                FullBottomSheetDialogFragment bottomSheet = FullBottomSheetDialogFragment.newInstance();
                bottomSheet.show(getSupportFragmentManager(), "add_photo_dialog_fragment");
                break;
            case R.id.imgPhone:
                checkCallPhonePermission(mTxtCelular.getText().toString());
                break;
            case R.id.imgTxt:
                // Only the SMS path trims the number before handing it on; the call and WhatsApp
                // paths pass the text as shown.
                ResourcesHelper.sendSms(mTxtCelular.getText().toString().trim(), this);
                break;
            case R.id.txtEmail:
                ResourcesHelper.sendGmail(mTxtEmail.getText().toString(), this);
                break;
            case R.id.imgWhatsapp:
                ResourcesHelper.launchWhatsapp(mTxtCelular.getText().toString(),this);
                break;


            // The landline icon and the landline text share one action.
            case R.id.imgTelFijo:
            case R.id.txtFijo:
                checkCallPhonePermission(mTxtFijo.getText().toString());
                break;
            default:
                break;
        }

    }


    @Override
    public void onItemClick(String item) {
        // Every option needs the mobile number, so an empty number ignores the choice; keys other
        // than SMS, TEL and WSP fall through with no action.
        if (StringHelper.isEmpty(mTxtCelular.getText().toString())) return;
        switch (item) {
            case "SMS":
                ResourcesHelper.sendSms(mTxtCelular.getText().toString().trim(), this);
                break;
            case "TEL":
                checkCallPhonePermission(mTxtCelular.getText().toString());
                break;
            case "WSP":
                ResourcesHelper.launchWhatsapp(mTxtCelular.getText().toString(),this);
                break;
        }

    }

    /**
     * The contact is always returned with RESULT_OK, edited or not, and finish is called directly
     * instead of the default back handling.
     */
    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        Bundle extras = new Bundle();
        extras.putParcelable("KEY_CONTACTO", mContacto);
        returnIntent.putExtras(extras);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

}
