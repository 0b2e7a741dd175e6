/*
 * Lets the user move an amount from one cash box to another, then returns the registered transfer
 * to the screen that started it. onCreate binds the views and reads the preselected cash box id
 * from the intent. initialize wires the date picker and the live amount formatter, and
 * buildSpinners fills the spinners from the stored configuration JSON. A confirm tap runs
 * validate, then buildPayment copies the form into a Pago and sendPayment submits it through
 * PaymentController. validate and buildPayment look up ids in the two position-keyed maps that
 * buildSpinners fills, so each map must be built together with its spinner's list.
 */
package com.norlezo.ventas.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norlezo.ventas.R;
import com.norlezo.ventas.api.response.ConfigResponse;
import com.norlezo.ventas.api.response.PedidoPagoResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.PaymentController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Caja;
import com.norlezo.ventas.model.entity.Pago;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class PaymentTransferenceActivity extends BaseActivity implements View.OnClickListener {

    private Spinner mSpnCaja, mSpnCajaDestino;
    private Spinner mSpnTipoMoneda;
    private Spinner mSpnTipoIngreso;
    private EditText mEdtFechaPago, mEdtMonto, mEdtNotas;
    private Button mBtnConfirm;
    private ProgressBar mProgress;

    /**
     * Maps an origin spinner position, as text, to the cash box id shown there; positions follow
     * the order of the configured cash boxes.
     */
    private HashMap<String, Long> mCajaOrigenMap;
    /**
     * Maps a destination spinner position, as text, to a cash box id; position "0" is the
     * placeholder row and maps to -1, which validate treats as no choice made.
     */
    private HashMap<String, Long> mCajaDestinoMap;

    /**
     * Holds the date chosen in the picker and seeds the picker with it, so reopening the dialog
     * starts at the last picked date; before any pick it is the current date.
     */
    private Calendar mCalendar = Calendar.getInstance();
    /**
     * Cash box id passed in by the caller, or -1 when absent; buildSpinners pre-selects the origin
     * box whose id equals it.
     */
    private int mCajaId;
    /**
     * The transfer built from the form; it is kept after sending so a retry resends the same
     * object and returnToDetails can hand it back.
     */
    private Pago mPago;
    private TextView mMontoLayout, mTipoIngresoLayout, mCajaDestinoLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payment_transference);
        this.setupNavigationDrawer();

        // View initialization
        mBtnConfirm = (Button) findViewById(R.id.btnConfirm);
        mBtnConfirm.setOnClickListener(this);

        mMontoLayout = (TextView) findViewById(R.id.montoLayout);
        mEdtMonto = (EditText) findViewById(R.id.edtMonto);

        mEdtNotas = (EditText) findViewById(R.id.edtNotas);

        mSpnCaja = (Spinner) findViewById(R.id.spnCaja);
        mSpnCajaDestino = (Spinner) findViewById(R.id.spnCajaDestino);
        mSpnTipoMoneda = (Spinner) findViewById(R.id.spnCurrency);
        mSpnTipoIngreso = (Spinner) findViewById(R.id.spnTipoIngreso);

        mTipoIngresoLayout = (TextView) findViewById(R.id.tipoIngresoLayout);
        mCajaDestinoLayout = (TextView) findViewById(R.id.cajaDestinoLayout);

        mEdtFechaPago = (EditText) findViewById(R.id.edtFecha);
        mProgress = (ProgressBar) findViewById(R.id.progress);
        mEdtFechaPago.setText(StringHelper.today());


        // Read before buildSpinners runs, because the origin pre-selection compares each cash box
        // id against it.
        mCajaId = getIntent().getIntExtra("KEY_CASH_ID", -1);

        this.initialize();
        this.buildSpinners();
    }

    private void initialize() {
        // Date picker

        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The picker's month is zero-based like Calendar's, so it is stored unchanged.
                mCalendar.set(Calendar.YEAR, year);
                mCalendar.set(Calendar.MONTH, monthOfYear);
                mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updatePaymentDate();
            }
        };
        mEdtFechaPago.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on the date currently held in mCalendar.
                new DatePickerDialog(PaymentTransferenceActivity.this, date, mCalendar
                        .get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                        mCalendar.get(Calendar.DAY_OF_MONTH)).show(); //TODO SET MAX DATE
            }
        });

        mEdtMonto.requestFocus();

        // The keyboard's done action submits through the confirm button, so it gets the same
        // validation and the same enabled check.
        mEdtMonto.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    mBtnConfirm.callOnClick();
                    return true;
                }
                return false;
            }
        });

        mEdtMonto.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    mBtnConfirm.callOnClick();
                    return true;
                }
                return false;
            }
        });

        // Reformats every edit as a two-decimal amount with dots grouping thousands and a comma
        // before the cents, reading all digits as cents. Typing 7 after "1.234,56" gives
        // "1.234,567", stripped to 1234567, divided by 100 to 12345.67, formatted by the Canadian
        // currency format as "$12,345.67", then the dollar sign is dropped and the separators are
        // swapped through the % placeholder to "12.345,67".
        mEdtMonto.addTextChangedListener(new TextWatcher() {
            // Last text this watcher wrote, used to tell its own output from the user's edits.
            private String current = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (StringHelper.isEmpty(mEdtMonto.getText().toString())) {

                    // The listener is still attached during this write, so "0,00" passes through
                    // the formatting branch once more and stays "0,00".
                    mEdtMonto.setText("0,00");

                } else if (!s.toString().equals(current)) {

                    // Detached while writing so that setText does not call this method again
                    // recursively.
                    mEdtMonto.removeTextChangedListener(this);

                    String cleanString = (s.toString().replaceAll("[$,.\\s]", ""));
                    double parsed = Double.parseDouble(cleanString) / 100d;
                    String formatted = NumberFormat.getCurrencyInstance
                            (Locale.CANADA).format(parsed);
                    formatted = formatted.replace("$", "");
                    formatted = formatted.replace(",", "%");
                    formatted = formatted.replace(".", ",");
                    formatted = formatted.replace("%", ".");
                    current = formatted;

                    mEdtMonto.setText(formatted);
                    // The cursor goes to the end so the next digit typed becomes the new last cent
                    // digit.
                    mEdtMonto.setSelection(formatted.length());

                    mEdtMonto.addTextChangedListener(this);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


    }

    private void buildSpinners() {
        //Tipo moneda
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter
                .createFromResource(this, R.array.currency_type_array,
                        R.layout.item_spinner_media);
        spinnerAdapter
                .setDropDownViewResource(R.layout.simple_spinner_item);
        mSpnTipoMoneda.setAdapter(spinnerAdapter);

        // Stored configuration JSON; when it is empty, only the currency spinner gets filled.
        String rawUser = StorageHelper.getInstance().getPreferences("KEY_CONFIG_PARAMETERS");
        if (!StringHelper.isEmpty(rawUser)) {
            Gson gson = new Gson();
            ConfigResponse configParameters = gson.fromJson(rawUser, ConfigResponse.class);

            List<String> cajasFormat = new ArrayList<>();
            mCajaOrigenMap = new HashMap<>();

            String selectedCajaName = null;
            int selectedCajaPosition = 0;
            // Tipo caja
            for (Caja caja : configParameters.getCajas()) {
                cajasFormat.add(caja.getNombre());
                // Keyed by position, so two cash boxes with the same name keep their own ids.
                mCajaOrigenMap.put(String.valueOf(cajasFormat.size() - 1), caja.getId());
                // If several boxes match, the last match sets the pre-selection.
                if (mCajaId == caja.getId()) {
                    selectedCajaName = caja.getNombre();
                    selectedCajaPosition = cajasFormat.size() - 1;
                }
            }

            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.item_spinner_media, cajasFormat);
            arrayAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
            mSpnCaja.setAdapter(arrayAdapter);

            // Pre seleccionar spinner si fue enviado id de caja
            if (!StringHelper.isEmpty(selectedCajaName)) {
                this.setSelectionSprinner(mSpnCaja, cajasFormat, selectedCajaName, R.layout.item_spinner_media, R.layout.simple_spinner_item);
                // Selecting by position rather than by name picks the right entry when two boxes
                // share a name.
                mSpnCaja.setSelection(selectedCajaPosition);
            }

            // Tipo de ingreso
            if (configParameters != null && configParameters.getTipo_caja_transferencia() != null && configParameters.getTipo_caja_transferencia().size() > 0) {
                List<String> mediosAux = new ArrayList<String>();
                mediosAux.add(getString(R.string.seleccione));
                mediosAux.addAll(configParameters.getTipo_caja_transferencia());
                ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_spinner_media, mediosAux);
                adapter.setDropDownViewResource(R.layout.simple_spinner_item);
                mSpnTipoIngreso.setAdapter(adapter);
            }

            // Cajas
            if (configParameters != null && configParameters.getCajas() != null && configParameters.getCajas().size() > 0) {
                List<String> cajas = new ArrayList<String>();
                mCajaDestinoMap = new HashMap<>();

                // Mapping the placeholder row to -1 lets validate detect that no destination was
                // picked.
                mCajaDestinoMap.put("0", -1L);
                cajas.add(getString(R.string.seleccione));
                for (Caja caja : configParameters.getCajas()) {
                    // Cash boxes with id 1 are left out of the destination list, so the same box
                    // can sit at different positions in the two spinners; that is why each spinner
                    // has its own map.
                    if(caja.getId() != 1) {
                        cajas.add(caja.getNombre());
                        mCajaDestinoMap.put(String.valueOf(cajas.size() - 1), caja.getId());
                    }
                }

                ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_spinner_media, cajas);
                adapter.setDropDownViewResource(R.layout.simple_spinner_item);
                mSpnCajaDestino.setAdapter(adapter);
            }
        }
    }

    private void updatePaymentDate() {
        // Writes the year as four digits and the month and day as two each, separated by dashes.
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat format = new SimpleDateFormat(myFormat);
        mEdtFechaPago.setText(format.format(mCalendar.getTime()));
    }

    //UI
    private boolean validate() {
        // Each check still runs after an earlier one fails, so every invalid field shows its error
        // at the same time.
        boolean valid = true;

        if (mEdtFechaPago == null || mEdtMonto == null
                || mSpnCaja == null || mSpnTipoMoneda == null) {
            valid = false;
        }

        if (StringHelper.isEmpty(mEdtFechaPago.getText().toString())
                || StringHelper.isEmpty(mEdtMonto.getText().toString())
                || StringHelper.isEmpty(mSpnCaja.getSelectedItem().toString())
                || StringHelper.isEmpty(mSpnTipoMoneda.getSelectedItem().toString())) {
            valid = false;
        }

        // Turns the displayed format back into a parseable number: "12.345,67" loses its dots to
        // become "12345,67", and its comma becomes a point, giving 12345.67. A field showing
        // "0,00" parses to 0 and is rejected below.
        double monto = Double.parseDouble(mEdtMonto.getText().toString().replace(".", "").replace(",", "."));

        if(monto <= 0){
            showError(mMontoLayout, getString(R.string.invalid_amount));
            valid = false;
        } else {
            hideError(mMontoLayout);
        }

        // Looks up the id by the selected position, which is the key the destination map was
        // filled with.
        long cajaDestinoId = mCajaDestinoMap.get(String.valueOf(mSpnCajaDestino.getSelectedItemPosition()));
        if(cajaDestinoId == -1){
            showError(mCajaDestinoLayout, getString(R.string.invalid_box));
            valid = false;
        } else {
            hideError(mCajaDestinoLayout);
        }

        if (mSpnTipoIngreso.getSelectedItem() == null
                || mSpnTipoIngreso.getSelectedItem().toString().compareTo(getString(R.string.seleccione)) == 0) {
            showError(mTipoIngresoLayout,getString(R.string.invalid_operation_type));
            valid = false;
        } else {
            hideError(mTipoIngresoLayout);
        }

        return valid;
    }

    private void buildPayment(){
        mPago = new Pago("Efectivo");

        // The origin is sent as the id looked up by the selected position, turned into text.
        mPago.setCaja(String.valueOf(mCajaOrigenMap.get(String.valueOf(mSpnCaja.getSelectedItemPosition()))));
        mPago.setCajaDestino(String.valueOf(mCajaDestinoMap.get(String.valueOf(mSpnCajaDestino.getSelectedItemPosition()))));
        mPago.setFecha_pago(mEdtFechaPago.getText().toString());
        // Sends the amount as plain decimal text with the same conversion validate uses, so
        // "12.345,67" is sent as "12345.67".
        mPago.setMonto(mEdtMonto.getText().toString().replace(".", "").replace(",", "."));
        mPago.setMoneda(mSpnTipoMoneda.getSelectedItem().toString());
        mPago.setTipo_pago(mSpnTipoIngreso.getSelectedItem().toString());

        // Notes are optional; an empty field leaves the description unset.
        if (mEdtNotas != null && !StringHelper.isEmpty(mEdtNotas.getText().toString())) {
            mPago.setDescripcion(mEdtNotas.getText().toString());
        }

        this.sendPayment();
    }

    //BACK
    private void sendPayment() {

        // The progress bar shows and confirm stays disabled until a response arrives; onClick
        // refuses to build a new payment while the button is disabled.
        this.mProgress.setVisibility(View.VISIBLE);
        this.mBtnConfirm.setEnabled(false);
        PaymentController.getInstance().onCajaTransferencia(UserController.getInstance().getUser(), mPago, new SMResponse<PedidoPagoResponse>() {
            @Override
            public void onSuccess(final PedidoPagoResponse response, int secuence) {
                //Check errors
                if (response != null && response.getError() != null
                        && response.getError().size() > 0 && checkErrors(response.getError().get(0))) {
                    //Re login
                    reLogin();
                } else {

                    // View changes are posted to the UI thread because the callback is not assumed
                    // to run on it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgress.setVisibility(View.GONE);
                            mBtnConfirm.setEnabled(true);
                            // The payment counts as registered only when pago_registrado is "1"; a
                            // null response or any other value leads to the retry dialog.
                            if (response != null && !StringHelper.isEmpty(response.getPago_registrado()) && response.getPago_registrado().compareTo("1") == 0) {
                                DialogHelper.showTopToast(PaymentTransferenceActivity.this,
                                        response.getPago_descripcion(), AlertType.SuccessType.getValue());

                                // pago_finalizado is passed to the caller unchanged as
                                // KEY_PAYMENT_COMPLETED.
                                returnToDetails(response.getPago_finalizado());

                            } else {
                                // Retry resends the same mPago without reading the form again.
                                DialogHelper.reintentar(PaymentTransferenceActivity.this, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        sendPayment();
                                    }
                                });
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(final IOException ex, int secuence) {

                // An IO failure restores the button and offers the same retry as an unregistered
                // response.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgress.setVisibility(View.GONE);
                        mBtnConfirm.setEnabled(true);
                        DialogHelper.reintentar(PaymentTransferenceActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendPayment();
                            }
                        });
                    }
                });
            }
        });
    }

    //Return the registered payment to the calling screen
    private void returnToDetails(String completed) {
        // Returns the sent Pago together with the origin id and the origin's displayed name. The
        // id key is the same one onCreate reads as an int, but here it carries a String.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_PAYMENT", mPago);
        bundle.putString("KEY_PAYMENT_COMPLETED", completed);
        bundle.putString("KEY_CASH_ID", mPago.getCaja());
        bundle.putString("KEY_CASH_NAME", mSpnCaja.getSelectedItem().toString());

        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnConfirm:
                boolean valid = validate();
                // The enabled check blocks a second submission while sendPayment is waiting,
                // whether it comes from a tap or from the keyboard's done action.
                if (valid && mBtnConfirm.isEnabled()) {
                    buildPayment();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume, not only at creation, so this selection is applied again
        // whenever the screen returns to the foreground.
        this.setItemDefaultSelected(3);
    }
}
