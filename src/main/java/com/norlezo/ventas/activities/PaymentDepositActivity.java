/*
 * Records a cash deposit into a caja. The form collects a date, an amount typed as cents and shown
 * with dot thousands and comma decimals, a caja, a currency, an income type and required notes.
 * onCreate wires the views, the date picker and the amount formatter, then fills the caja spinner
 * from the user's caja permissions, or from the global list for superusers and caja admins who
 * have none, and fills the other spinners from stored config and resources. Confirming runs
 * validate, then buildPayment, which builds a Pago and calls sendPayment. A registered payment
 * finishes the activity with RESULT_OK and extras naming the caja and currency; any other outcome
 * offers a retry.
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
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norlezo.ventas.R;
import com.norlezo.ventas.api.response.CajaPermisosResponse;
import com.norlezo.ventas.api.response.CajasResponse;
import com.norlezo.ventas.api.response.ConfigResponse;
import com.norlezo.ventas.api.response.PedidoPagoResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.PaymentController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Caja;
import com.norlezo.ventas.model.entity.CajaPermiso;
import com.norlezo.ventas.model.entity.Pago;
import com.norlezo.ventas.model.entity.Pedido;
import com.norlezo.ventas.model.entity.UserPermission;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements OnClickListener itself so the confirm button reports to onClick below, while the date
 * field and amount editor use their own anonymous listeners.
 */
public class PaymentDepositActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Holds the date chosen in the picker and seeds the picker each time it opens; it starts at
     * the current moment.
     */
    private Calendar mCalendar = Calendar.getInstance();
    private EditText mEdtFechaPago;
    private EditText mEdtMonto;
    private TextView mMontoLayout;
    private EditText mEdtNotas;
    private TextView mNotasLayout;
    private Spinner mSpnCaja;
    private Spinner mSpnTipoMoneda;
    private Spinner mSpnTipoIngreso;
    private Map<String, String> mClientesMap;
    /**
     * Maps a caja's spinner position, as a string such as "0", to that caja's id as a string; the
     * request and the returned result both read it.
     */
    private Map<String, String> mCajasMap;
    private Button mBtnConfirm;
    /**
     * Rebuilt on each confirm; a retry after a failed send resends this same object.
     */
    private Pago mPago;
    private String mSearchedCuit;
    private String mTipoPago;
    /**
     * Caja id to preselect; 0, the default when the extra is absent, selects nothing because both
     * lists only match ids above zero.
     */
    private int mCurrentCashId;
    private Pedido mPedido;

        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            setContentView( R.layout.activity_payment_deposit );
            setupNavigationDrawer();
            mBtnConfirm = (Button) findViewById( R.id.btnConfirm );
            mBtnConfirm.setOnClickListener( this );
            mMontoLayout = (TextView) findViewById( R.id.montoLayout );
            mNotasLayout = (TextView) findViewById( R.id.notasLayout );
            mEdtMonto = (EditText) findViewById( R.id.edtMonto );
            mEdtNotas = (EditText) findViewById( R.id.edtNotas );
            mSpnCaja = (Spinner) findViewById( R.id.spnCaja );
            mSpnTipoMoneda = (Spinner) findViewById( R.id.spnCurrency );
            mSpnTipoIngreso = (Spinner) findViewById( R.id.spnTipoIngreso );
            mEdtFechaPago = (EditText) findViewById( R.id.edtFecha );
            mEdtFechaPago.setText( StringHelper.today() );
            mCurrentCashId = getIntent().getIntExtra( "KEY_CASH_ID", 0 );
            initialize();
            buildCajaSpinner();
            buildSpinners();

            // These extras are read after the spinners are built; the cash id is read before
            // them so buildCajaSpinner can preselect it.
            mPedido = getIntent().getParcelableExtra( "KEY_PEDIDO_ID" );
            mTipoPago = getIntent().getStringExtra( "KEY_PAYMENT_TYPE" );
        }

    private void initialize()
    {
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
                mCalendar.set( Calendar.YEAR, year );
                // DatePicker months are zero-based like Calendar.MONTH, so monthOfYear is stored
                // unchanged; March is 2 in both.
                mCalendar.set( Calendar.MONTH, monthOfYear );
                mCalendar.set( Calendar.DAY_OF_MONTH, dayOfMonth );
                updatePaymentDate();
            }

        };
        mEdtFechaPago.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens on the last chosen date because it reads back from mCalendar, which
                // onDateSet updates.
                new DatePickerDialog( PaymentDepositActivity.this, date, mCalendar
                        .get(Calendar.YEAR), mCalendar.get( Calendar.MONTH ), mCalendar.get( Calendar.DAY_OF_MONTH ) ).show();
            }
        } );
        mEdtMonto.requestFocus();
        mEdtMonto.setOnEditorActionListener( new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Done on the amount keyboard acts like tapping confirm, so it passes through the
                // same validation; returning true marks the action handled.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    mBtnConfirm.callOnClick();
                    return true;
                }
                return false;
            }
        });

        mEdtMonto.addTextChangedListener( new TextWatcher()
        {
            // Last text this watcher wrote; comparing against it keeps the watcher from
            // reformatting its own output.
            private String current = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                    // An emptied field is reset to 0,00; that setText fires this watcher again
                    // while it is still attached, and since 0,00 differs from current it goes
                    // through the formatting branch below.
                    if (StringHelper.isEmpty( mEdtMonto.getText().toString() ))
                    {
                        mEdtMonto.setText( "0,00" );
                    }
                    else if (!s.toString().equals( current ))
                    {
                        // Detached so the setText below does not re-enter this method; reattached
                        // once the text and cursor are set.
                        mEdtMonto.removeTextChangedListener( this );
                        // Stripping every separator leaves the digits as a count of cents: typing
                        // 5 into 0,00 gives 0,005, then 0005, which parses as 5.
                        String replaced = s.toString().replaceAll( "[$,.\\s]", "" );
                        double originalString = Double.parseDouble( replaced );
                        NumberFormat formatter = NumberFormat.getCurrencyInstance( Locale.CANADA );
                        // Dividing by 100 puts the last two digits behind the decimal point;
                        // 123456 becomes 1234.56, the Canadian currency format writes $1,234.56,
                        // and the replacements below turn it into 1.234,56.
                        String formatted = formatter.format( (originalString / 100) );
                        // Swap thousands and decimal separators to the local format
                        formatted = formatted.replace( "$", "" ).replace( ",", "%" ).replace( ".", "," ).replace( "%", "." );
                        current = formatted;
                        mEdtMonto.setText( formatted );
                        // Cursor stays at the end so each new digit becomes the lowest cent.
                        mEdtMonto.setSelection( formatted.length() );
                        mEdtMonto.addTextChangedListener( this );
                    }

            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        } );
    }

    private void buildSpinners()
    {
        // Income types come from the config JSON kept in preferences; with no stored config or an
        // empty list the spinner gets no adapter and buildPayment leaves tipo_pago unset.
        String storedConfig = StorageHelper.getInstance().getPreferences( "KEY_CONFIG_PARAMETERS" );
        if ( !StringHelper.isEmpty( storedConfig ) )
        {
            Gson parser = new Gson();
            ConfigResponse config = parser.fromJson( storedConfig, ConfigResponse.class );
            if ( config != null && config.getTipo_ingreso_efectivo() != null && config.getTipo_ingreso_efectivo().size() > 0 )
            {
                ArrayList<String> paymentsMediaList = new ArrayList<>();
                paymentsMediaList.addAll( config.getTipo_ingreso_efectivo() );
                ArrayAdapter<String> paymentsMediaAdapter = new ArrayAdapter<String>( PaymentDepositActivity.this, R.layout.item_spinner_media, paymentsMediaList );
                paymentsMediaAdapter.setDropDownViewResource( R.layout.simple_spinner_item );
                mSpnTipoIngreso.setAdapter( paymentsMediaAdapter );
            }
        }
        ArrayAdapter<CharSequence> currencyAdapter = ArrayAdapter.createFromResource( this, R.array.currency_type_array, R.layout.item_spinner_media );
        currencyAdapter.setDropDownViewResource( R.layout.simple_spinner_item );
        mSpnTipoMoneda.setAdapter( currencyAdapter );
    }
    private void buildCajaSpinner()
    {
        mCajasMap = new HashMap<>();
        CajaPermisosResponse permisos = UserController.getInstance().getCajaPermisos();
        UserPermission permission = UserController.getInstance().getUserPermission();
        List<String> cajasList = new ArrayList<>();
        String defaultCaja = null;
        int defaultPosition = 0;
        // Users with any caja permission see only cajas whose alta flag is 1; the global list is
        // considered only when the permission list is null or empty.
        if ( permisos != null && permisos.getCajas_permisos() != null && permisos.getCajas_permisos().size() > 0 )
        {
            for ( CajaPermiso cajaPermiso : permisos.getCajas_permisos() )
            {
                if ( cajaPermiso.getAlta() == 1 )
                {
                    // defaultPosition is taken before the add, so it equals the index this caja
                    // gets; a match on the third listed caja gives 2.
                    if ( mCurrentCashId > 0 && mCurrentCashId == cajaPermiso.getCaja() )
                    {
                        defaultCaja = cajaPermiso.getNombre();
                        defaultPosition = cajasList.size();
                    }
                    cajasList.add( cajaPermiso.getNombre() );
                    // Cajas are keyed by their position in the list, so cajas sharing a name keep
                    // their own ids.
                    mCajasMap.put( String.valueOf( cajasList.size() - 1 ), String.valueOf( cajaPermiso.getCaja() ) );
                }
            }

            ArrayAdapter<String> cajaAdapter = new ArrayAdapter<String>( PaymentDepositActivity.this, R.layout.item_spinner_media, cajasList );
            cajaAdapter.setDropDownViewResource( R.layout.simple_spinner_item );
            mSpnCaja.setAdapter( cajaAdapter );
        }
        else
        {
            // Only superusers or caja admins, flags compared as the string 1, fall back to every
            // caja; otherwise the spinner gets no adapter and validate rejects the form for lack
            // of a selected caja.
            if (permission.getSuperuser().compareTo("1") == 0 || permission.getCajas_admin().compareTo("1") == 0)
            {
                CajasResponse globalCajas = PaymentController.getInstance().getCajas();
                if (globalCajas != null && globalCajas.getCajas() != null && globalCajas.getCajas().size() > 0)
                {
                    for (Caja caja :
                            globalCajas.getCajas())
                    {
                        if ( mCurrentCashId > 0 && mCurrentCashId == caja.getId() )
                        {
                            defaultCaja = caja.getNombre();
                            defaultPosition = cajasList.size();
                        }
                        cajasList.add( caja.getNombre() );
                        mCajasMap.put(String.valueOf(cajasList.size() - 1), String.valueOf(caja.getId()));
                    }
                    ArrayAdapter<String> cajaAdapter = new ArrayAdapter<String>(PaymentDepositActivity.this, R.layout.item_spinner_media, cajasList);
                    cajaAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
                    mSpnCaja.setAdapter(cajaAdapter);
                }
            }
        }

        if ( !StringHelper.isEmpty( defaultCaja) )
        {
            setSelectionSprinner( mSpnCaja, cajasList, defaultCaja );
            // By position, since a name shared by two cajas would select the first of them.
            mSpnCaja.setSelection( defaultPosition );
        }
    }


    private void updatePaymentDate()
    {
        // The same yyyy-MM-dd text is what buildPayment sends as fecha_pago.
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat( myFormat );
        mEdtFechaPago.setText( sdf.format( mCalendar.getTime() ) );
    }

    private boolean validate()
    {
        boolean isValid = false;
        boolean isAmountValid = true;

        if ( mEdtFechaPago != null )
        if ( mEdtMonto != null )
        if ( mSpnCaja != null )
        if ( mSpnTipoMoneda != null )
        {
            if (mEdtFechaPago != null && !StringHelper.isEmpty(mEdtFechaPago.getText().toString()))
            {
                if (mEdtMonto != null && !StringHelper.isEmpty(mEdtMonto.getText().toString()))
                {
                    if (mSpnCaja != null && mSpnCaja.getSelectedItem() != null && !StringHelper.isEmpty(mSpnCaja.getSelectedItem().toString()))
                    {
                        if (mSpnTipoMoneda != null && !StringHelper.isEmpty(mSpnTipoMoneda.getSelectedItem().toString()))
                        {
                        }
                    }
                }
            }
        }

        // Parses the field's own format: 1.234,56 loses its dots and turns its comma into a point,
        // giving 1234.56; zero, as in the reset value 0,00, is rejected.
        if ( Double.parseDouble( mEdtMonto.getText().toString().replace(".", "" ).replace( ",", "." ) ) <= 0)
        {
            showError( mMontoLayout, getString( R.string.invalid_amount ) );
            isAmountValid = false;
        }
        else
        {
            hideError( mMontoLayout );
        }

        // Notes are required: isValid becomes true only in this else branch and only if the amount
        // passed, so a good amount with empty notes still fails.
        if ( mEdtNotas == null ||  mEdtNotas.getText() == null || StringHelper.isEmpty( mEdtNotas.getText().toString() ) )
        {
            showError( mNotasLayout, getString( R.string.invalid_notes ) );
        }
        else
        {
            isValid = isAmountValid;
            hideError( mNotasLayout );
        }


        // A null selected item means the caja spinner has no entries, so nothing can be sent
        // without a caja.
        return isValid && mSpnCaja.getSelectedItem() != null;
    }

    private void buildPayment()
    {
        // Every deposit is built with the constructor argument Efectivo; the chosen income type
        // goes separately into tipo_pago.
        mPago = new Pago("Efectivo");
        // The server gets the caja id, not its name, looked up from the position selected in the spinner.
        mPago.setCaja( mCajasMap.get( String.valueOf( mSpnCaja.getSelectedItemPosition() ) ) );
        mPago.setCuit( mSearchedCuit );
        mPago.setFecha_pago( mEdtFechaPago.getText().toString() );
        // Sent with a point decimal and no thousands separators, the same conversion validate
        // parses: 1.234,56 is sent as 1234.56.
        mPago.setMonto( mEdtMonto.getText().toString().replace( ".", "" ).replace( ",", "." ) );
        mPago.setMoneda( mSpnTipoMoneda.getSelectedItem().toString() );
        if ( mSpnTipoIngreso.getSelectedItem() != null )
        {
            mPago.setTipo_pago( mSpnTipoIngreso.getSelectedItem().toString() );
        }
        if ( mEdtNotas != null && !StringHelper.isEmpty( mEdtNotas.getText().toString() ) )
        {
            mPago.setDescripcion( mEdtNotas.getText().toString() );
        }
        sendPayment();
    }

    private void sendPayment()
    {
        showProgress();
        PaymentController.getInstance().onCajaIngreso( UserController.getInstance().getUser(), mPago, new SMResponse<PedidoPagoResponse>()
        {
            @Override
            public void onSuccess(final PedidoPagoResponse body, int code)
            {
                // Only the first error entry goes to checkErrors; when it returns true the
                // callback calls reLogin instead of showing a result.
                if (body != null && body.getError() != null && body.getError().size() > 0 && checkErrors( body.getError().get(0)))
                {
                    reLogin();
                }
                else
                {
                    // Handling touches views and dialogs, so it is posted to the UI thread with
                    // runOnUiThread.
                    runOnUiThread( new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            hideProgress();
                            // Success requires pago_registrado to be exactly the string 1; a null
                            // body, a missing flag or any other value leads to the retry dialog.
                            if (body != null && !StringHelper.isEmpty(body.getPago_registrado()) && body.getPago_registrado().compareTo( "1" ) == 0)
                            {
                                DialogHelper.showTopToast( PaymentDepositActivity.this, body.getPago_descripcion(), AlertType.SuccessType.getValue() );
                                returnToDetails(body.getPago_finalizado());
                            }
                            else
                            {
                                // Retrying calls sendPayment with the existing mPago rather than
                                // rebuilding it, so form edits made after the first confirm are
                                // not sent.
                                DialogHelper.reintentar( PaymentDepositActivity.this, new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        sendPayment();
                                    }
                                } );
                            }

                        }
                    } );
                }
            }

            @Override
            public void onFailure(IOException ex, int code)
            {
                    // A transport failure shows the same retry dialog as a payment the server did
                    // not register.
                    runOnUiThread( new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            hideProgress();
                            DialogHelper.reintentar( PaymentDepositActivity.this, new View.OnClickListener() {
                                @Override
                                public void onClick(View v)
                                {
                                    sendPayment();
                                }
                            } );
                        }
                    } );
            }
        } );
    }

    private void returnToDetails(String isCompleted)
    {
        Intent returnIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString( "KEY_PAYMENT_COMPLETED", isCompleted );
        // The caja id is returned as a string from mCajasMap, though it arrived as an int extra;
        // the name and currency are the visible spinner texts.
        bundle.putString( "KEY_CASH_ID", mCajasMap.get(String.valueOf(mSpnCaja.getSelectedItemPosition()) ) );
        bundle.putString("KEY_CASH_CURRENCY_PAYMENT", mSpnTipoMoneda.getSelectedItem().toString());
        bundle.putString("KEY_CASH_NAME", mSpnCaja.getSelectedItem().toString());
        returnIntent.putExtras( bundle );
        setResult( RESULT_OK, returnIntent );
        finish();
    }
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Only the confirm button is handled; buildPayment runs only when validate returns
            // true, and it sends the request itself.
            case R.id.btnConfirm:
            {
                if (validate())
                {
                    buildPayment();
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume, not only the first, so the value 3 is applied again whenever this
        // screen returns to the foreground.
        setItemDefaultSelected( 3 );
    }

}
