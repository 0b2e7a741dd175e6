/*
 * Records a special payment against an order passed in the launching intent, with amount,
 * currency, exchange rate, payment date and notes, and returns the payment the server accepts to
 * the caller. onCreate binds the views and initialize() wires listeners. Those listeners keep the
 * amount and rate fields in a comma-decimal format and recompute the converted total on every
 * change. The confirm button runs validate(), then buildPayment() and sendPayment(). The server
 * reply either closes the screen with the saved payment as a RESULT_OK extra, shows an error
 * toast, forces a re-login, or offers a retry that resends the same Pago.
 */
package com.norlezo.ventas.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norlezo.ventas.R;
import com.norlezo.ventas.api.response.PedidoPagoCajaAgregarResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.PaymentController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Pago;
import com.norlezo.ventas.model.entity.Pedido;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Handles its own confirm button through onClick; the other views use anonymous listeners created
 * in initialize().
 */
public class ClientePedidoPagoEspecialActivity extends BaseActivity implements View.OnClickListener {

    private TextView mMontoLayout;
    private EditText mEdtFecha;
    private EditText mEdtMonto;
    private EditText mEdtCotizacion;
    private EditText mEdtNotas;
    private TextView mCotizacionLayout;
    private TextView mNotasLayout;
    private TextView mTxtCotizacionTotal;
    private Spinner mSpnCurrency;
    private Button mBtnConfirm;
    private Pedido mPedido;
    /**
     * Holds the date picked in the dialog; it starts at the current moment, so the picker first
     * opens on today.
     */
    private Calendar mCalendar = Calendar.getInstance();
    private ScrollView mScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cliente_pagos_especial);
        setupNavigationDrawer();
        // Stops before reading the intent or binding views when shouldLogin() reports that a login
        // is required.
        if (shouldLogin()) return;

        mPedido = getIntent().getParcelableExtra("ORDER");
        if (mPedido == null) finish();

        mScrollView = findViewById(R.id.scrollView);
        mEdtFecha = findViewById(R.id.edtFecha);
        mEdtMonto = findViewById(R.id.edtMonto);
        mEdtCotizacion = findViewById(R.id.edtCotizacion);
        mEdtNotas = findViewById(R.id.edtNotas);
        mSpnCurrency = findViewById(R.id.spnCurrency);
        mMontoLayout = findViewById(R.id.montoLayout);
        mCotizacionLayout = findViewById(R.id.cotizacionLayout);
        mNotasLayout = findViewById(R.id.notasLayout);
        mTxtCotizacionTotal = findViewById(R.id.txtCotizacionTotal);

        mBtnConfirm = findViewById(R.id.btnConfirm);
        mBtnConfirm.setOnClickListener(this);

        // Must run after every view is bound, because the listeners it installs read and write
        // these fields.
        initialize();
    }

    /**
     * The rate text is set before the watchers are attached, so that first setText does not run
     * the reformatting watcher.
     */
    private void initialize() {

        // Set quotation
        mEdtCotizacion.setText(getQuotation());

        // Set today's date
        mEdtFecha.setText(StringHelper.today());

        // Create date picker dialog
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // DatePicker months are zero-based, the same as Calendar.MONTH, so the values are
                // stored without adjustment.
                mCalendar.set(Calendar.YEAR, year);
                mCalendar.set(Calendar.MONTH, monthOfYear);
                mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updatePaymentDate();
            }

        };

        // Click on fecha edit text
        mEdtFecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(ClientePedidoPagoEspecialActivity.this, date, mCalendar
                        .get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                        mCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // Change selected currency
        mSpnCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                // Position 0 keeps the rate editable and reloads the default rate; any other
                // currency fixes the rate at "1,00" and disables the field, so the total equals
                // the amount.
                if (position == 0) {
                    mEdtCotizacion.setEnabled(true);
                    mEdtCotizacion.setText(getQuotation());
                } else {
                    mEdtCotizacion.setText("1,00");
                    mEdtCotizacion.setEnabled(false);
                }
                calculateQuotation();
            }
            public void onNothingSelected(AdapterView<?> arg0) {}
        });

        // Change monto
        mEdtMonto.addTextChangedListener(new TextWatcher() {
            // Last text this watcher wrote; matching input is skipped so its own setText does not
            // reformat again.
            private String current = "";
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(StringHelper.isEmpty(mEdtMonto.getText().toString())) {
                    // An emptied field is refilled with "0,00", which runs this watcher again and
                    // takes the formatting branch.
                    mEdtMonto.setText("0,00");
                } else if (!s.toString().equals(current)) {
                    // The watcher is detached while it rewrites the text, otherwise setText would
                    // call it again recursively.
                    mEdtMonto.removeTextChangedListener(this);
                    // Strips separators, spaces and dollar signs so the digits are read as cents;
                    // for example typing "1234" gives 1234, then 12.34.
                    String cleanString = s.toString().replaceAll("[$,.\\s]", "");
                    double parsed = Double.parseDouble(cleanString);
                    String formatted = NumberFormat.getCurrencyInstance(Locale.CANADA)
                            .format((parsed/100));
                    // Swaps the Canadian separators through a placeholder: "$1,234.56" becomes
                    // "1,234.56", then "1%234.56", then "1%234,56", and finally "1.234,56".
                    formatted = formatted
                            .replace("$", "")
                            .replace("\u20ac", "")
                            .replace(",", "%")
                            .replace(".", ",")
                            .replace("%", ".");
                    current = formatted;
                    mEdtMonto.setText(formatted);
                    // Keeps the cursor at the end so further digits keep shifting in from the
                    // right.
                    mEdtMonto.setSelection(formatted.length());
                    mEdtMonto.addTextChangedListener(this);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
                calculateQuotation();
            }
        });

        // Change cotización USD
        mEdtCotizacion.addTextChangedListener(new TextWatcher() {
            private String current = "";
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(StringHelper.isEmpty(mEdtCotizacion.getText().toString())) {
                    // An empty rate falls back to the home screen's dollar value rather than
                    // "0,00".
                    String dolar = UserController.getInstance().getHome().getDolar();
                    mEdtCotizacion.setText(dolar);
                } else if (!s.toString().equals(current)) {
                    // The fixed rate set for non-default currencies returns before reformatting,
                    // and the watcher stays attached.
                    if(s.toString().compareTo("1,00") == 0) return;
                    mEdtCotizacion.removeTextChangedListener(this);
                    String cleanString = s.toString().replaceAll("[$,.\\s]", "");
                    double parsed = Double.parseDouble(cleanString);
                    String formatted = NumberFormat.getCurrencyInstance(Locale.CANADA)
                            .format((parsed/100));
                    formatted = formatted
                            .replace("$", "")
                            .replace("\u20ac", "")
                            .replace(",", "%")
                            .replace(".", ",")
                            .replace("%", ".");
                    current = formatted;
                    mEdtCotizacion.setText(formatted);
                    mEdtCotizacion.setSelection(formatted.length());
                    mEdtCotizacion.addTextChangedListener(this);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
                // A zero rate clears the total directly instead of calling calculateQuotation,
                // which would divide by it.
                if(mEdtCotizacion.getText().toString().compareTo("0,00") == 0) {
                    mTxtCotizacionTotal.setText("0,00");
                } else {
                    calculateQuotation();
                }
            }
        });

        mEdtNotas.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Scrolls to the bottom half a second after the notes field gains focus.
                if (hasFocus) new Handler().postDelayed(scrollDown(),500);
            }
        });
    }

    private Runnable scrollDown() {
        return new Runnable() {
            @Override
            public void run() {
                mScrollView.fullScroll(View.FOCUS_DOWN);
                // Focus is requested again after fullScroll, which can move focus to another view.
                mEdtNotas.requestFocus();
            }
        };
    }

    private void updatePaymentDate() {
        String myFormat = "yyyy-MM-dd";
        // Produces a year-month-day string with a four-digit year, replacing the initial text from
        // StringHelper.today().
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
        mEdtFecha.setText(sdf.format(mCalendar.getTime()));
    }

    private String getQuotation() {
        // mCotizacionDolar is not declared in this class; when it is empty the configured dollar
        // rate is used, and either value goes through StringHelper.formatAmount.
        String quotation = mCotizacionDolar;
        if(StringHelper.isEmpty(quotation)) {
            quotation = UserController.getInstance().getConfig().getConfig().getDolar();
        }
        return StringHelper.formatAmount(quotation);
    }

    /**
     * Converts both comma-decimal fields to doubles and divides amount by rate; "1.234,56" over
     * "350,00" gives 1234.56 / 350 = 3.5273..., formatted into the total. A zero amount or an
     * empty field leaves the total unchanged.
     */
    private void calculateQuotation() {
        if(mEdtMonto != null && mEdtCotizacion != null &&
            !StringHelper.isEmpty(mEdtMonto.getText().toString()) &&
            !StringHelper.isEmpty(mEdtCotizacion.getText().toString()) &&
            mEdtMonto.getText().toString().compareTo("0,00") != 0) {
                double total = Double.valueOf(mEdtMonto.getText().toString().replace(" ","").replace(".","").replace(",",".")) /
                        Double.valueOf(mEdtCotizacion.getText().toString().replace(" ","").replace(".","").replace(",","."));
                mTxtCotizacionTotal.setText(StringHelper.formatAmount(String.valueOf(total)));
        }
    }

    /**
     * Checks all three fields even after one fails, so every invalid field shows its error
     * together with a single toast. Amount and rate must parse to non-zero, and notes must not be
     * empty.
     */
    private boolean validate() {
        boolean is_valid = true;
        if (mEdtMonto != null && !StringHelper.isEmpty(mEdtMonto.getText().toString()) && Double.valueOf(mEdtMonto.getText().toString().replace(".","").replace(",",".")) != 0) {
            hideError(mMontoLayout);
        } else {
            showError(mMontoLayout, getString(R.string.empty_monto));
            is_valid = false;
        }
        if (mEdtCotizacion != null && !StringHelper.isEmpty(mEdtCotizacion.getText().toString()) && Double.valueOf(mEdtCotizacion.getText().toString().replace(".","").replace(",",".")) != 0) {
            hideError(mCotizacionLayout);
        } else {
            showError(mCotizacionLayout, getString(R.string.empty_cotizacion));
            is_valid = false;
        }
        if (mEdtNotas != null && !StringHelper.isEmpty(mEdtNotas.getText().toString())) {
            hideError(mNotasLayout);
        } else {
            showError(mNotasLayout, getString(R.string.empty_notes));
            is_valid = false;
        }
        if(!is_valid) {
            DialogHelper.showLongTopToast(this, getString(R.string.empty_some_field), AlertType.ErrorType.getValue());
        }
        return is_valid;
    }

    /**
     * The amount is sent with a dot decimal ("1.234,56" becomes "1234.56"), while the rate and
     * date are sent exactly as displayed.
     */
    private Pago buildPayment() {
        Pago payment = new Pago();
        payment.setMoneda(mSpnCurrency.getSelectedItem().toString());
        payment.setMonto(mEdtMonto.getText().toString().replace(".","").replace(",","."));
        payment.setCotizacion_dolar(mEdtCotizacion.getText().toString());
        payment.setCuit(mPedido.getCuit());
        payment.setPedido_id(String.valueOf(mPedido.getId()));
        payment.setFecha_pago(mEdtFecha.getText().toString());
        payment.setNotas(mEdtNotas.getText().toString());
        return payment;
    }

    private void returnToDetails(Pago payment) {

        Intent intent = new Intent();
        //Create a bundle object
        Bundle b = new Bundle();
        // Copies the description into the full-description field before the payment is parcelled
        // for the caller.
        payment.setDescipcion_completa(payment.getDescripcion());
        b.putParcelable("KEY_PAYMENT", payment);
        //Add the bundle to the intent.
        intent.putExtras(b);

        setResult(RESULT_OK,intent);
        finish();
    }

    /**
     * The network callback is not assumed to run on the UI thread, so every view update goes
     * through runOnUiThread. A reply is checked in order: null means retry, checkErrors means
     * re-login, a payment without an error means success, an error string means a toast, and
     * anything else means retry.
     */
    public void sendPayment(final Pago pago) {

        showProgress();
        PaymentController.getInstance().onPedidoPagoEspecialAgregar(mUser, pago, new SMResponse<PedidoPagoCajaAgregarResponse>() {
            @Override
            public void onSuccess(final PedidoPagoCajaAgregarResponse response, int code) {
                runOnUiThread(new Runnable() {
                    public void run() {

                        hideProgress();

                        if (response == null) {
                            onSendPaymentFailed(pago);
                            return;
                        }

                        if(checkErrors(response.getError())) {
                            reLogin();
                            return;
                        }

                        if (response.getPago() != null && StringHelper.isEmpty(response.getError())) {
                            DialogHelper.showTopToast(ClientePedidoPagoEspecialActivity.this, getString(R.string.send_payment_ok), AlertType.SuccessType.getValue());
                            // Finishes the activity, so no further handling follows a success.
                            returnToDetails(response.getPago());
                        } else if (!StringHelper.isEmpty(response.getError())) {
                            DialogHelper.showTopToast(ClientePedidoPagoEspecialActivity.this, response.getError(), AlertType.ErrorType.getValue());
                        } else onSendPaymentFailed(pago);
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int code) {
                // Transport failures reuse the same retry path as a null or empty reply.
                onSendPaymentFailed(pago);
            }
        });
    }

    /**
     * Hides the progress indicator and shows a retry dialog; retrying resends the same Pago object
     * unchanged.
     */
    private void onSendPaymentFailed(final Pago pago) {
        runOnUiThread(new Runnable() {
            public void run() {
                hideProgress();
                DialogHelper.reintentar(ClientePedidoPagoEspecialActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendPayment(pago);
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnConfirm:
                // A payment is built and sent only when every field passes validation.
                if(validate()) {
                    sendPayment(buildPayment());
                }
                break;
        }
    }
}
