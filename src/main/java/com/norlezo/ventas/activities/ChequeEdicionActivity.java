/*
 * Edits an existing cheque and sends the changes to the server, optionally starting from a camera
 * or gallery image of it. onCreate reads the cheque, order and payment type from the intent. It
 * then fills the state and bank spinners, copies the cheque into the form and builds the client
 * search list. Picking a bank loads that bank's branches from the server. Confirm runs validate,
 * copies the form back into the cheque with buildCheck and saves it with edtiCheck. The edited
 * cheque is then returned to the caller under "KEY_CHEQUE". Scanned or cropped images are stored
 * in memory under a key built from the cheque id.
 */
package com.norlezo.ventas.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norlezo.ventas.R;
import com.norlezo.ventas.api.response.BancosResponse;
import com.norlezo.ventas.api.response.ChequeEditarResponse;
import com.norlezo.ventas.api.response.CuitDetonadoResponse;
import com.norlezo.ventas.api.response.SucursalesResponse;
import com.norlezo.ventas.application.AppController;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.PermissionsHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.OrderController;
import com.norlezo.ventas.model.controller.PaymentController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Cheque;
import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.Pedido;
import com.norlezo.ventas.model.rest.core.SMResponse;
import com.norlezo.ventas.utils.Constantes;
import com.norlezo.ventas.view.CustomEditText;
import com.norlezo.ventas.view.FilterWithSpaceAdapter;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Form screen for one cheque. mSearchedCuit holds the chosen client's CUIT and is cleared by every
 * edit of the client text, so the order in which text and CUIT are set matters throughout.
 */
public class ChequeEdicionActivity extends BaseCameraActivity implements View.OnClickListener {
    private CustomEditText mEdtCliente;
    private EditText mEdtMonto;
    private EditText mEdtMontoUsd;

    private EditText mEdtCuit;
    private EditText mEdtFechaEmision;
    private EditText mEdtFechaPago;
    private EditText mEdtOperacionValue;
    private EditText mEdtDescripcionUsoValue;
    private EditText mSerie;

    /**
     * Shared by both date pickers. Picking either date writes into it, and it is also the fallback
     * start date of whichever picker opens next.
     */
    private Calendar mCalendar = Calendar.getInstance();
    private Spinner mSpnBanco;
    /**
     * Maps a client's trimmed search name to its CUIT. Only the CUIT found here is accepted as a
     * picked client.
     */
    private Map<String, String> mClientesMap;
    private Map<String, String> mClienteVendedorMap;
    private LinearLayout mLinearContent;
    private TextView mMontoLayout, mBancoLayout, mFechaEmisionLayout, mFechaLayout, mCuitLayout, mEstadoLayout, mSerieLayout, mTenedorLayout, mBranchLayout, mClienteLayout, mOrderIdLayout;
    private AutoCompleteTextView mSucursal;
    private String mSelectedBank;
    private List<String> mBanks;
    private ProgressBar mProgress;
    private Button mBtnConfirm;
    private FloatingActionButton mFabPhoto, mFabPicker;
    private String mFastPayment;
    private EditText mEdtTenedor;
    private Spinner mSpnEstado;
    /**
     * CUIT of the selected client, or null when the client text was edited after a selection.
     * validate requires it only for sellers.
     */
    private String mSearchedCuit;
    private NestedScrollView mScrollView;
    private List<String> mChequeEstados;
    /**
     * Reused by both spinners, so after onCreate it holds the bank adapter.
     */
    private ArrayAdapter<String> spinnerArrayAdapter;

    private Pedido mPedido;
    private String mTipoPago;
    /**
     * Set by buildCheck before the save request, so onBackPressed can tell that mCheque was
     * already changed.
     */
    private boolean mCheckModified;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout is set because it only reads the intent and may start the camera.
        // isFastPayment, set here, is read later by checkIfShowFieldsIfNeeded.
        checkIfFastPaymentIsNeeded();
        setContentView(R.layout.activity_cheque_edicion);

        setupNavigationDrawer();

        mProgress = this.findViewById(R.id.progress);

        mBtnConfirm = this.findViewById(R.id.btnConfirm);
        mBtnConfirm.setOnClickListener(this);

        mLinearContent = this.findViewById(R.id.linear_content);
        mMontoLayout = this.findViewById(R.id.montoLayout);
        mEdtMonto = this.findViewById(R.id.montoValue);
        mEdtMontoUsd = this.findViewById(R.id.edtMontoUsd);
        mBancoLayout = this.findViewById(R.id.bancoLayout);
        mSpnBanco = this.findViewById(R.id.spnBanco);
        mEdtTenedor = this.findViewById(R.id.edtTenedor);
        mSpnEstado = this.findViewById(R.id.spnEstado);

        mBranchLayout = this.findViewById(R.id.branchLayout);
        mSucursal = this.findViewById(R.id.branchValue);
        mSerieLayout = this.findViewById(R.id.serieLayout);
        mTenedorLayout = this.findViewById(R.id.tenedorLayout);
        mEstadoLayout = this.findViewById(R.id.estadoLayout);
        mFechaLayout = this.findViewById(R.id.fechaLayout);
        mFechaEmisionLayout = this.findViewById(R.id.fechaEmisionLayout);
        mSerie = this.findViewById(R.id.serieValue);
        mCuitLayout = this.findViewById(R.id.cuitLayout);
        mEdtCuit = this.findViewById(R.id.cuitValue);
        mEdtFechaEmision = this.findViewById(R.id.fechaEmisionValue);
        mEdtFechaPago = this.findViewById(R.id.fechaValue);
        mEdtOperacionValue = this.findViewById(R.id.operacionValue);
        mEdtDescripcionUsoValue = this.findViewById(R.id.descripcionUsoValue);
        mEdtCliente = this.findViewById(R.id.clientValue);
        mClienteLayout = findViewById(R.id.clienteLayout);
        mScrollView = findViewById(R.id.scrollView);

        // An order, if present, later overrides the client in showOrderDetails; a payment type
        // only affects whether the client field is enabled.
        mPedido = getIntent().getParcelableExtra("KEY_PEDIDO_ID");
        mTipoPago = getIntent().getStringExtra("KEY_PAYMENT_TYPE");

        mCheque = getIntent().getParcelableExtra("KEY_CHEQUE");

        mImgPhoto = findViewById(R.id.imgPhoto);
        mImgPhoto.setOnClickListener(this);
        mFabPhoto = findViewById(R.id.fabPhoto);
        mFabPicker = findViewById(R.id.fabPicker);
        mFabPhoto.setOnClickListener(this);
        mFabPicker.setOnClickListener(this);

        // May open the camera or the gallery right away, according to the method extra.
        checkMethodIfNeeded();

        // Order matters: listeners must exist before showCheckDetails sets text, states must be
        // loaded before buildBanks selects the cheque's state, and showOrderDetails runs last so
        // an order's client wins over the cheque's client.
        initialize();
        checkIfShowFieldsIfNeeded();
        buildSpinnerStates();
        buildBanks();
        builtAutoCompleteField();
        showOrderDetails();

    }

    /**
     * Copies the cheque into the form and picks its image. It is called only from buildBanks,
     * after both spinner adapters exist, so the bank and state can be selected in them. The branch
     * is not set here; getSucursales restores it once branches for the cheque's bank arrive.
     */
    private void showCheckDetails() {
        mSerie.setText(mCheque.getSerie());
        mEdtCuit.setText(mCheque.getCuit());
        mEdtFechaEmision.setText(mCheque.getFecha_emision());
        mEdtFechaPago.setText(mCheque.getFecha_cobro());
        mEdtMonto.setText(mCheque.getMonto());
        mEdtCliente.setText(mCheque.getCliente_nombre());
        mEdtOperacionValue.setText(mCheque.getOperacion());
        mEdtTenedor.setText(mCheque.getPoseedor());
        // Selecting the bank fires the bank listener, which clears the branch text and requests
        // that bank's branches.
        setSelectionSprinner(mSpnBanco, mBanks, mCheque.getBanco(), R.layout.item_spinner_media, R.layout.simple_spinner_item);
        mEdtDescripcionUsoValue.setText(mCheque.getDescripcion_uso());
        setSelectionSprinner(mSpnEstado, mChequeEstados, mCheque.getEstado(), R.layout.item_spinner_media, R.layout.simple_spinner_item);

        WindowManager wm = (WindowManager) getSystemService(android.content.Context.WINDOW_SERVICE);

        // This runs after the client text was set above, so the watcher has already cleared
        // mSearchedCuit. The cheque's stored client CUIT becomes the selected client.
        if (!StringHelper.isEmpty(mCheque.getCliente())) {
            mSearchedCuit = mCheque.getCliente().trim();
        }


        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        //Ancho / alto x 100
        int width100 = (int) Math.round(width / 2.88);
        int height100 = (int) Math.round(height / 4.784);


        // Logo file names use only the bank name up to its first space. A bank named "Alpha Beta"
        // gives "Alpha_250x50.png".
        String bancoName = mCheque.getBanco().split(" ")[0];
        String banco250x50Title = bancoName + "_250x50.png";
        String banco100x100Title = bancoName + "_100x100.png";
        String bancoImageUrl = "https://files.example/images/bancos/" + banco250x50Title;

        // The key matches the one sendImage writes, so an image scanned or cropped for this cheque
        // is shown before any server image.
        Bitmap imageResult = getImgBitmapFileFromMemory("PREFIX_PDF_CHEQUEDETALLEANDEDIT_" + mCheque.getId());
        if (imageResult != null) {
            // A portrait bitmap is turned 90 degrees so it is shown in landscape.
            if (imageResult.getHeight() > imageResult.getWidth()) {
                Bitmap imagenTransformaddacion = ResourcesHelper.rotate(imageResult, -90);
                runOnUiThread(() -> mImgPhoto.setImageBitmap(imagenTransformaddacion));
            } else {
                runOnUiThread(() -> mImgPhoto.setImageBitmap(imageResult));
            }
        }
        //Si el cheque tiene imagen en el servicio se carga esa; si no, el logo del banco
        else if (!StringHelper.isEmpty(mCheque.getImagen())) {
            String checkImg = mCheque.getImagen();
            // The timestamp query makes each load request a fresh URL. Only this branch sets the
            // "1" tag that lets a tap open the image full screen.
            ResourcesHelper.loadImage(this, Constantes.PDF_URL + checkImg + "?" + System.currentTimeMillis(), mImgPhoto);
            mImgPhoto.setTag("1");
        } else {

            // With no stored or server image, the bank logo is shown centered with side padding at
            // the size computed above.
            mImgPhoto.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mImgPhoto.setPadding(16, 0, 16, 0);
            ResourcesHelper.loadImage(this, bancoImageUrl, mImgPhoto, width100, height100);

        }
    }

    /**
     * Check states come from the user's config. The spinner gets an adapter only when there is at
     * least one state.
     */
    private void buildSpinnerStates() {
        mChequeEstados = new ArrayList<>(UserController.getInstance().getConfig().getCheques_estados());

        if (mChequeEstados != null && mChequeEstados.size() > 0) {
            spinnerArrayAdapter = new ArrayAdapter<>(getBaseContext(), R.layout.item_spinner_media, mChequeEstados);
            spinnerArrayAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
            mSpnEstado.setAdapter(spinnerArrayAdapter);
        }
    }

    /**
     * A non-empty fast payment extra starts the camera at once and hides the form in
     * checkIfShowFieldsIfNeeded. The extra is removed after reading, so a later read of this
     * intent does not see it.
     */
    private void checkIfFastPaymentIsNeeded() {
        mFastPayment = getIntent().getStringExtra("KEY_FAST_PAYMENT");
        if (!StringHelper.isEmpty(mFastPayment)) {
            getIntent().removeExtra("KEY_FAST_PAYMENT");
            isFastPayment = true;
            takePhoto();
        }
    }


    /**
     * Opens the camera or the gallery when the method extra equals one of the two keys; any other
     * value does nothing.
     */
    private void checkMethodIfNeeded() {
        String method = getIntent().getStringExtra("KEY_PAYMENT_CHECK_METHOD");
        if (!StringHelper.isEmpty(method)) {
            if (method.compareTo("KEY_PAYMENT_CHECK_CAMERA") == 0) {
                takePhoto();
            }
            if (method.compareTo("KEY_PAYMENT_CHECK_GALERY") == 0) {
                chooseImageFromGallery();
            }
        }
    }

    /**
     * Empties the client, which also clears mSearchedCuit through the text watcher, and lets the
     * user type another client.
     */
    private void clearOrder() {
        mEdtCliente.setText(Constantes.EMPTY);
        mEdtCliente.setEnabled(true);
    }


    /**
     * Wires every input listener. It must run before any text is set by showCheckDetails or
     * showOrderDetails, because the client watcher is what clears mSearchedCuit.
     */
    private void initialize() {


        // Both listeners write the picked day into the shared mCalendar and then format it into
        // their own field.
        final DatePickerDialog.OnDateSetListener dateF = (datePicker, y, m, d) -> {
            mCalendar.set(Calendar.YEAR, y);
            mCalendar.set(Calendar.MONTH, m);
            mCalendar.set(Calendar.DAY_OF_MONTH, d);
            updatePaymentDate();
        };
        final DatePickerDialog.OnDateSetListener dateFE = (datePicker, y, m, d) -> {
            mCalendar.set(Calendar.YEAR, y);
            mCalendar.set(Calendar.MONTH, m);
            mCalendar.set(Calendar.DAY_OF_MONTH, d);
            updatePaymentDateEmision();
        };


        //VALIDAR SI ES DETONADO AL PERDER EL FOCO
        mEdtCuit.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                // Hyphens are removed before counting, so a CUIT typed with two hyphens around its
                // 11 digits passes. Only 11-digit values are checked on the server.
                if (mEdtCuit.getText().toString().trim().replaceAll("\\-", "").length() == 11) {
                    checkIfIsDetonated();
                } else {
                    DialogHelper.showTopToast(ChequeEdicionActivity.this, getString(R.string.incorrect_cuit_length), (AlertType.WarningType.getValue()));
                }
            }
        });

        // The picker opens on the date already in the field, or on mCalendar if the field is empty
        // or not in yyyy-MM-dd.
        mEdtFechaPago.setOnClickListener(v -> {
            Calendar c = getCalendar(mEdtFechaPago);
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            new DatePickerDialog(this, dateF, year, month, day).show();
        });


        mEdtFechaEmision.setOnClickListener(v -> {
            Calendar c = getCalendar(mEdtFechaEmision);
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            new DatePickerDialog(this, dateFE, year, month, day).show();
        });

        mSpnBanco.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Any bank change, including the one made by showCheckDetails, empties the branch,
                // because branches belong to a bank.
                mSucursal.setText(Constantes.EMPTY);

                if (mSpnBanco != null && mSpnBanco.getSelectedItem() != null) {
                    mSelectedBank = mSpnBanco.getSelectedItem().toString();
                }

                // If the spinner has no selected item, the previous bank is kept and its branches
                // are requested again.
                if (mSelectedBank != null && !StringHelper.isEmpty(mSelectedBank)) {
                    getSucursales();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // A picked suggestion goes through setClient, so only names present in mClientesMap give a
        // CUIT.
        mEdtCliente.setOnItemClickListener((parent, view, position, id) -> setClient(mEdtCliente.getText().toString()));

        mEdtCliente.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //Hide/Show  clear button
                enableClearSearch(mEdtCliente);
                // Any edit of the client text drops the selected CUIT. A CUIT must be set again
                // after the text changes.
                mSearchedCuit = null;
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Keeps the amount as a currency value with two decimals, a dot between thousands and a
        // comma before cents. Each typed digit shifts the digits as cents.
        mEdtMonto.addTextChangedListener(new TextWatcher() {

            // Last text written by this watcher. It stops the watcher from reformatting its own
            // output again.
            private String current = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {

                    // An emptied field becomes "0,00". That setText runs this watcher again and
                    // formats "000" back into "0,00".
                    if (StringHelper.isEmpty(mEdtMonto.getText().toString())) {
                        mEdtMonto.setText("0,00");
                        return;
                    }

                    if (!s.toString().equals(current) && !StringHelper.isEmpty(s.toString())) {
                        // Detached while writing so setText does not call this method again
                        // recursively; it is attached again below.
                        mEdtMonto.removeTextChangedListener(this);

                        String slast = s.toString();


                        double v;
                        // All symbols, separators and spaces are removed, leaving cents. Typing 3
                        // after "0,12" gives "0,123", which becomes 123 and then 1.23.
                        v = Double.parseDouble(slast.replaceAll("[$,.\\s]", ""));

                        // The Canadian format gives "$1,234.56". Removing "$" and swapping the
                        // separators through "%" gives "1.234,56".
                        slast = NumberFormat.getCurrencyInstance(Locale.CANADA).format((v / 100)).replace("$", "").replace("€", "").replace(",", "%").replace(".", ",").replace("%", ".");
                        current = slast;

                        mEdtMonto.setText(current);
                        mEdtMonto.setSelection(current.length());

                        mEdtMonto.addTextChangedListener(this);
                    }

                } catch (Exception e) {
                    // Detaching and attaching again makes sure the watcher stays attached if the
                    // failure happened after it was removed.
                    mEdtMonto.removeTextChangedListener(this);
                    mEdtMonto.addTextChangedListener(this);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        setDrawableClickListener(mEdtCliente);

    }

    /**
     * Parses the field as yyyy-MM-dd into a new Calendar. An empty or unparsable field returns the
     * shared mCalendar itself, not a copy.
     */
    private Calendar getCalendar(EditText editText) {
        String strValue = editText.getText().toString().trim();
        if (!StringHelper.isEmpty(strValue)) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                Date date = format.parse(strValue);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                return calendar;
            } catch (ParseException e) {
                return mCalendar;
            }

        }

        return mCalendar;
    }

    /**
     * Shows the close icon on the right only while the field has text.
     */
    public void enableClearSearch(CustomEditText editText) {
        boolean clearDrawable = editText.getText().toString().length() > 0;
        if (clearDrawable) {
            editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_close_black, 0);
        } else {
            editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * A tap on the right-hand drawable empties the field. Through the watcher this also clears
     * mSearchedCuit. Taps on other sides do nothing.
     */
    private void setDrawableClickListener(CustomEditText editText) {
        editText.setDrawableClickListener(target -> {
            switch (target) {
                case RIGHT:
                    //Clear the text
                    editText.setText(Constantes.EMPTY);
                    break;
                default:
                    break;
            }
        });
    }


    /**
     * Asks the server whether the CUIT, without hyphens, is blocked. A blocked CUIT is shown in
     * red and erased from the field.
     */
    private void checkIfIsDetonated() {
        PaymentController.getInstance().onCuitDetonado(UserController.getInstance().getUser(), mEdtCuit.getText().toString().replaceAll("\\-", ""), new SMResponse<CuitDetonadoResponse>() {
            @Override
            public void onSuccess(CuitDetonadoResponse value, int requestCode) {

                // An error the base class recognizes sends the user to log in again, and the rest
                // of the result is ignored.
                if (value != null && value.getError() != null && checkErrors(value.getError())) {
                    reLogin();
                    return;
                }

                runOnUiThread(() -> {
                    hideProgress();
                    // The CUIT is rejected only when the server marks it with no_aceptar "1" and
                    // its returned CUIT still equals the field. A field edited while the request
                    // was running is left alone.
                    if (value != null && value.getCuit_detonado() != null && !StringHelper.isEmpty(value.getCuit_detonado().getCuit()) && !StringHelper.isEmpty(value.getCuit_detonado().getNo_aceptar()) && value.getCuit_detonado().getNo_aceptar().trim().compareTo("1") == 0 && value.getCuit_detonado().getCuit().trim().compareTo(mEdtCuit.getText().toString().trim().replaceAll("\\-", "")) == 0) {
                        DialogHelper.showToast(ChequeEdicionActivity.this, getString(R.string.detonated_cuit), getResources().getColor(R.color.red));
                        mEdtCuit.setText(Constantes.EMPTY);
                    }
                });
            }

            @Override
            public void onFailure(IOException error, int requestCode) {

                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(ChequeEdicionActivity.this, v -> checkIfIsDetonated());
                });
            }
        });
    }

    /**
     * Accepts a client only if its trimmed name is a key in mClientesMap. Otherwise it warns and
     * leaves both the text and mSearchedCuit unchanged.
     */
    private void setClient(String client) {
        if (StringHelper.isEmpty(mClientesMap.get(client.trim()))) {
            DialogHelper.showTopToast(ChequeEdicionActivity.this, getString(R.string.not_client), (AlertType.WarningType.getValue()));
        } else {
            // Text first, CUIT second: setText fires the watcher that nulls mSearchedCuit, so the
            // opposite order would lose the selection.
            mEdtCliente.setText(client);
            mSearchedCuit = mClientesMap.get(client.trim());
        }
    }

    /**
     * Builds the client suggestions from the cached client list. Clients with an empty name or
     * CUIT are skipped. If two clients share a search name, the later CUIT replaces the earlier
     * one in the map. Suggestions appear from the first typed character.
     */
    private void builtAutoCompleteField() {
        mClientesMap = new HashMap<>();
        mClienteVendedorMap = new HashMap<>();
        List<Cliente> clientes = OrderController.getInstance().getmClientes();

        if (clientes != null && clientes.size() > 0) {
            List<String> clientNames = new ArrayList<>();

            for (Cliente cliente : clientes) {
                if (cliente != null && !StringHelper.isEmpty(cliente.getNombre()) && !StringHelper.isEmpty(cliente.getCuit())) {
                    mClientesMap.put(cliente.getNombre_busquedas().trim(), cliente.getCuit());
                    mClienteVendedorMap.put(cliente.getCuit(), cliente.getVendedor());
                    clientNames.add(cliente.getNombre_busquedas().trim());
                }
            }

            if (clientNames.size() > 0) {
                FilterWithSpaceAdapter searchAdapter = new FilterWithSpaceAdapter<>(getBaseContext(), R.layout.simple_spinner_item, clientNames);
                mEdtCliente.setThreshold(1);
                mEdtCliente.setAdapter(searchAdapter);
            }
        }
    }

    /**
     * Any payment type enables the client field; a fast payment hides the whole form so only the
     * image flow is shown.
     */
    private void checkIfShowFieldsIfNeeded() {
        if (!StringHelper.isEmpty(mTipoPago)) {
            mEdtCliente.setEnabled(true);
        }

        if (isFastPayment) {
            mLinearContent.setVisibility(View.GONE);
        }
    }

    /**
     * For an order, the client is fixed to the order's client and locked. The CUIT is set after
     * the text because the watcher clears it.
     */
    private void showOrderDetails() {
        if (mPedido != null) {
            mEdtCliente.setText(StringHelper.getValue(mPedido.getCliente()));
            mSearchedCuit = mPedido.getCuit();
            mEdtCliente.setEnabled(false);
        }
    }

    /**
     * Both date fields store yyyy-MM-dd, the same format getCalendar parses.
     */
    private void updatePaymentDate() {
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
        mEdtFechaPago.setText(sdf.format(mCalendar.getTime()));
    }

    private void updatePaymentDateEmision() {
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
        mEdtFechaEmision.setText(sdf.format(mCalendar.getTime()));
    }

    /**
     * Runs every check without stopping early, so each invalid field shows its own error at once.
     * One summary toast follows when any check fails. Most failures also scroll to the top.
     */
    private boolean validate() {
        boolean isValid = true;

        // Only sellers (vendedor 1) must have a client chosen from the list.
        if (UserController.getInstance().getUser().vendedor == 1) {
            if (mSearchedCuit != null && !StringHelper.isEmpty(mSearchedCuit)) {
                hideError(mClienteLayout);
            } else {
                mScrollView.fullScroll(NestedScrollView.FOCUS_UP);
                showError(mClienteLayout, getString(R.string.invalid_client));
                isValid = false;
            }
        }

        if (!(mSucursal != null && mSucursal.getText() != null && !StringHelper.isEmpty(mSucursal.getText().toString()))) {
            mScrollView.fullScroll(NestedScrollView.FOCUS_UP);
            isValid = false;
            showError(mBranchLayout, getString(R.string.empty_branch));
        } else {
            hideError(mBranchLayout);
        }


        if (!(mEdtFechaPago != null && mEdtFechaPago.getText() != null && !StringHelper.isEmpty(mEdtFechaPago.getText().toString()))) {
            mScrollView.fullScroll(NestedScrollView.FOCUS_UP);
            isValid = false;
            showError(mFechaLayout, getString(R.string.empty_fecha_pago));
        } else {
            hideError(mFechaLayout);
        }


        if (!(mEdtFechaEmision != null && mEdtFechaEmision.getText() != null && !StringHelper.isEmpty(mEdtFechaEmision.getText().toString()))) {
            mScrollView.fullScroll(NestedScrollView.FOCUS_UP);
            isValid = false;
            showError(mFechaEmisionLayout, getString(R.string.empty_fecha_emision));
        } else {
            hideError(mFechaEmisionLayout);
        }


        if (!(mEdtMonto != null && mEdtMonto.getText() != null && !StringHelper.isEmpty(mEdtMonto.getText().toString()))) {
            showError(mMontoLayout, getString(R.string.empty_monto));
            mScrollView.fullScroll(NestedScrollView.FOCUS_UP);
            isValid = false;
        } else {
            hideError(mMontoLayout);
        }


        // The bank fails while the selected item is the "select bank" prompt text.
        if (mSpnBanco.getSelectedItem().toString().compareTo(getString(R.string.select_bank)) == 0) {
            mScrollView.fullScroll(NestedScrollView.FOCUS_UP);
            isValid = false;
            showError(mBancoLayout, getString(R.string.bank_not_selected));
        } else {
            hideError(mBancoLayout);
        }

        if (mEdtCuit.getText().toString().trim().replaceAll("\\-", "").length() != 11) {
            showError(mCuitLayout, getString(R.string.incorrect_cuit_length));
            mScrollView.fullScroll(NestedScrollView.FOCUS_UP);
            isValid = false;
        } else {
            hideError(mCuitLayout);
        }

        // The serie must have exactly 8 characters, spaces included.
        if (mSerie.length() != 8) {
            mScrollView.fullScroll(NestedScrollView.FOCUS_UP);
            isValid = false;
            showError(mSerieLayout, getString(R.string.incorrect_serie_length));
        } else {
            hideError(mSerieLayout);
        }

        double monto;
        try {
            // The displayed amount is turned into a plain number: "1.234,56" becomes "1234.56".
            // "0,00" or an unparsable value counts as 0 and is rejected.
            monto = Double.parseDouble(mEdtMonto.getText().toString().replace(".", "").replace(",", "."));
        } catch (NumberFormatException e) {
            monto = 0;
        }

        if (monto <= 0) {
            showError(mMontoLayout, getString(R.string.invalid_amount));
            isValid = false;
        } else {
            hideError(mMontoLayout);
        }

        if (!(mEdtTenedor != null && !StringHelper.isEmpty(mEdtTenedor.getText().toString().trim()))) {
            isValid = false;
            showError(mTenedorLayout, getString(R.string.invalid_holder_input));
        } else {
            hideError(mTenedorLayout);
        }

        if (!(mSpnEstado != null && mSpnEstado.getSelectedItem() != null && !StringHelper.isEmpty(mSpnEstado.getSelectedItem().toString()))) {
            isValid = false;
            showError(mEstadoLayout, getString(R.string.invalid_state));
        } else {
            hideError(mEstadoLayout);
        }

        if (!isValid) {
            DialogHelper.showLongTopToast(ChequeEdicionActivity.this, getString(R.string.empty_some_field), (AlertType.ErrorType.getValue()));
        }

        return isValid;
    }

    /**
     * Writes the form into mCheque in place and then saves it. Only called after validate passes.
     */
    private void buildCheck() {
        mCheque.setCliente(mSearchedCuit);
        // The amount is stored with a dot decimal and no thousands separator, so "1.234,56" is
        // sent as "1234.56".
        mCheque.setMonto(mEdtMonto.getText().toString().replace(".", "").replace(",", "."));
        mCheque.setBanco(mSpnBanco.getSelectedItem().toString());
        mCheque.setSucursal(mSucursal.getText().toString());
        mCheque.setSerie(mSerie.getText().toString());
        mCheque.setCuit(mEdtCuit.getText().toString());
        mCheque.setFecha_emision(mEdtFechaEmision.getText().toString());
        mCheque.setFecha_cobro(mEdtFechaPago.getText().toString());
        mCheque.setOperacion(mEdtOperacionValue.getText().toString().trim());
        mCheque.setEstado(mSpnEstado.getSelectedItem().toString());
        mCheque.setPoseedor(mEdtTenedor.getText().toString());
        mCheque.setDescripcion_uso(mEdtDescripcionUsoValue.getText().toString().trim());
        // Set before the request, so even a failed save counts as a modified cheque in
        // onBackPressed.
        mCheckModified = true;

        // Called after all fields are copied, because edtiCheck sends mCheque as it is at this
        // point.
        edtiCheck();
    }


    /**
     * Banks come from the cached user data. With none, the screen cannot be filled and closes with
     * a toast.
     */
    private void buildBanks() {
        BancosResponse response = UserController.getInstance().getBanks();

        if (response != null && response.getBancos() != null && response.getBancos().size() > 0) {

            mBanks = normalizeBankArray(response.getBancos());

            spinnerArrayAdapter = new ArrayAdapter<>(getBaseContext(), R.layout.item_spinner_media, mBanks);
            spinnerArrayAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
            mSpnBanco.setAdapter(spinnerArrayAdapter);

            // Fills the form only when editing, after the bank adapter exists so the cheque's bank
            // can be selected.
            if (mCheque != null) { //Entra solo si estamos editando
                showCheckDetails();
            }
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.no_banks), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Loads the branches of mSelectedBank as suggestions for the branch field. A failure offers a
     * retry for the same bank.
     */
    private void getSucursales() {
        showProgress();
        PaymentController.getInstance().onGetSucursales(UserController.getInstance().getUser(), mSelectedBank, new SMResponse<SucursalesResponse>() {
            @Override
            public void onSuccess(SucursalesResponse value, int requestCode) {

                if (value != null && checkErrors(value.getError())) {
                    reLogin();
                    return;
                }

                runOnUiThread(() -> {
                    hideProgress();

                    // An empty branch list disables the field, and validate then rejects the empty
                    // branch.
                    if (value != null && value.getSucursales() != null && value.getSucursales().size() > 0) {
                        ArrayAdapter<String> searchAdapter = new ArrayAdapter<>(getBaseContext(), android.R.layout.select_dialog_item, value.getSucursales());
                        mSucursal.setThreshold(1);
                        mSucursal.setAdapter(searchAdapter);
                        mSucursal.setEnabled(true);
                        // Restores the cheque's stored branch after a successful branch load for
                        // the cheque's own bank. It replaces the empty text written when the bank
                        // changed.
                        if (mCheque != null && mCheque.getBanco() != null && mCheque.getBanco().trim().equalsIgnoreCase(mSelectedBank.trim())) {
                            mSucursal.setText(mCheque.getSucursal());
                        }
                    } else {
                        mSucursal.setEnabled(false);
                    }
                });
            }

            @Override
            public void onFailure(IOException error, int requestCode) {

                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(ChequeEdicionActivity.this, v -> getSucursales());
                });
            }
        });
    }


    /**
     * Returns the cheque with RESULT_OK under the same "KEY_CHEQUE" key this screen reads from its
     * intent, then closes.
     */
    private void returnToDetails(Cheque cheque) {
        Intent data = new Intent();
        Bundle extras = new Bundle();
        extras.putParcelable("KEY_CHEQUE", cheque);
        data.putExtras(extras);
        setResult(RESULT_OK, data);
        finish();
    }


    /**
     * Sends mCheque to the server. Success returns the cheque to the caller; any other answer or a
     * network failure offers a retry of the same request.
     */
    private void edtiCheck() {
        String pedido = null;

        if (mPedido != null) {
            pedido = String.valueOf(mPedido.getId());
        }

        showProgress();
        PaymentController.getInstance().onEditCheck(UserController.getInstance().getUser(), mCheque, new SMResponse<ChequeEditarResponse>() {
            @Override
            public void onSuccess(ChequeEditarResponse value, int requestCode) {
                // Any non-empty error text sends the user to log in again.
                if (value != null && !StringHelper.isEmpty(value.getError())) {
                    reLogin();
                    return;
                }

                runOnUiThread(() -> {
                    hideProgress();
                    // Only cheque_modificado equal to 1 counts as saved. The server's detail text
                    // is shown before closing.
                    if (value != null && value.getCheque_modificado() == 1) {
                        runOnUiThread(() -> {
                            DialogHelper.showTopToast(ChequeEdicionActivity.this, value.getRequest_detalle(), AlertType.SuccessType.getValue());
                            returnToDetails(mCheque);
                        });
                    } else {
                        DialogHelper.reintentar(ChequeEdicionActivity.this, v -> edtiCheck());
                    }
                });
            }

            @Override
            public void onFailure(IOException error, int requestCode) {

                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(ChequeEdicionActivity.this, v -> edtiCheck());
                });
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        setItemDefaultSelected(3);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnConfirm:
                // The cheque is built and sent only when every field passes validate.
                if (validate()) {
                    buildCheck();
                }
                break;
            case R.id.fabPhoto:
                openScanner(true);
                break;
            case R.id.fabPicker:
                loadImage();
                break;
            case R.id.imgClearOrder:
                clearOrder();
                break;
            case R.id.imgPhoto:
                // Only an image marked with the "1" tag, set in showCheckDetails for server
                // images, opens full screen.
                if (mImgPhoto != null && mImgPhoto.getDrawable() != null && mImgPhoto.getTag() == "1") {
                    Bitmap bitmap = ((BitmapDrawable) mImgPhoto.getDrawable()).getBitmap();
                    // Without storage permission, the permission is requested and the tap does
                    // nothing more; the user must tap again after granting it.
                    if (!PermissionsHelper.checkPermissionForExternalStorage()) {
                        mPermission.requestPermissionForExternalStorage(this);
                        return;
                    } else {
                        Uri bitmapUri = ResourcesHelper.getImageUri(this, bitmap);
                        Intent intent = new Intent(this, FullImageActivity.class);
                        intent.putExtra("BitmapURI", bitmapUri);
                        startActivity(intent);
                    }
                }
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A picked image goes to UCrop first; the crop result and the scanner result both end in
        // sendImage.
        switch (requestCode) {
            case Constantes.ACTION_OPEN_PDF: {
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        Uri sourceUri = data.getData(); // URI DE LA IMAGEN
                        if (sourceUri != null) {
                            try {
                                File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                                // The cropped copy is written to the public Pictures folder with a
                                // millisecond timestamp, so each crop gets its own file.
                                File croppedFile = new File(folder, "Cheque_" + System.currentTimeMillis() + ".jpg");

                                UCrop.Options options = new UCrop.Options();
                                options.setShowCropFrame(true);
                                options.setFreeStyleCropEnabled(true);
                                options.setToolbarTitle(getString(R.string.item_check_edit));

                                UCrop.of(sourceUri, Uri.fromFile(croppedFile))
                                        .withOptions(options)
                                        .start(this);
                            } catch (Exception e) {
                                runOnUiThread(() -> DialogHelper.showTopToast(ChequeEdicionActivity.this, getString(R.string.no_load_pdf), AlertType.ErrorType.getValue()));
                            }
                        }
                    }
                }
            }
                break;
            case Constantes.REQUEST_SCAN_IMAGE: {
                // The scanner result is read from the "IMAGE" extra without checking the result
                // code.
                if (data != null && data.getExtras() != null) {
                    Uri uri = data.getExtras().getParcelable("IMAGE");
                    sendImage(uri, false);
                }
            }
                break;
            case UCrop.REQUEST_CROP: {
                if (resultCode == RESULT_OK) {
                    // Cropped images are sent with isGalery true, so they also go to sendPayment.
                    Uri resultUri = UCrop.getOutput(data);
                    sendImage(resultUri, true);
                }
            }
                break;
        }
    }


    /**
     * Decodes the image and keeps it in memory for this cheque. A null URI or an undecodable image
     * is ignored.
     */
    private void sendImage(Uri resultUri, boolean isGalery) {
        if (resultUri != null) {

            Bitmap receiptBitMap = ResourcesHelper.getBitmapFromUri(getApplicationContext(), resultUri);

            if (receiptBitMap != null) {

                // Only gallery images that were cropped go to sendPayment; scanned images are only
                // stored.
                if (isGalery) {
                    sendPayment(receiptBitMap);
                }

                // Same key showCheckDetails reads, so this image takes priority the next time the
                // cheque is shown.
                AppController.getInstance().getmRepoDocImgList().put("PREFIX_PDF_CHEQUEDETALLEANDEDIT_" +  mCheque.getId(), receiptBitMap);

            }
        }

    }

    /**
     * An unedited cheque is returned unchanged with RESULT_OK. With no cheque, or after
     * buildCheck, the screen just closes.
     */
    @Override
    public void onBackPressed() {
        // buildCheck changes mCheque before the server answers. After a failed save, going back
        // closes the screen without returning the edited values.
        if (mCheque != null && !mCheckModified) {
            returnToDetails(mCheque);
        } else {
            finish();
        }
    }
}
