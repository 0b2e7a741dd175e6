/*
 * Lets the user create a client-specific price for one product and sends it to the backend. The
 * product is picked from an autocomplete list built from the cached product catalogue. That choice
 * fills the description, currency, list or special price and price type, and enables the price and
 * discount inputs. Text watchers, focus listeners and delayed runnables keep a total, which is the
 * price times a coefficient taken from the spinner, and a remote semaphore color in step with the
 * inputs. Pressing add runs validate, then buildClientPrice, then sendNewPrice. On success the
 * activity finishes with the new price as its result.
 */
package com.norlezo.ventas.activities;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norlezo.ventas.R;
import com.norlezo.ventas.api.response.ClientePrecioAltaResponse;
import com.norlezo.ventas.api.response.ClientePreciosResponse;
import com.norlezo.ventas.api.response.SemaforoResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.OrderController;
import com.norlezo.ventas.model.controller.PaymentController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.ClientePrecio;
import com.norlezo.ventas.model.entity.Producto;
import com.norlezo.ventas.model.entity.UserPermission;
import com.norlezo.ventas.model.rest.core.SMResponse;
import com.norlezo.ventas.utils.Constantes;
import com.norlezo.ventas.view.CustomEditText;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Handles its own add button through onClick. Most state lives in the fields below and is shared
 * between the watchers, the listeners and the async callbacks, all of which run on the UI thread.
 */
public class ClientePrecioAltaActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTxtCliente;
    private CustomEditText mEdtCodigoUnico;
    private TextView mCodigoUnicoLayout;
    private TextView mPrecioLayout;
    /**
     * Multiplier applied to the entered price in refreshTotalValue. It stays 0 until the spinner
     * reports a selection, and while it is 0 the final price label shows "0,00".
     */
    private double mCoeficiente;
    /**
     * True only until the first refreshTotalValue call, so mTxtPrecioFinal is written once and
     * later refreshes update only mTxtTotal.
     */
    private boolean isFirst;
    private String mCuitCliente;
    private LinearLayout mTableForm;
    private Button mBtnAdd;
    private TextView mTxtDescripcion;
    private TextView mTxtCodigoUnicoTitle;
    private TextView mTxtPrecio;
    private TextView mTxtMonedaPrecio;
    private TextView mTxtPrecioFinal;
    private Spinner mSpnTipoPrecio;
    private TextView mTxtTipoPrecio;
    private TextView mTxtTotal;
    private EditText mEdtPrecioInput;
    private TextView mTxtSemaforo;
    private ScrollView mScroll;
    private EditText mEdtDescuentoInput;
    private Cliente mClient;
    private String mCodigoUnicoSeleccionado;
    private ClientePrecio mClientePrecio;

    /**
     * Mirror the focus state of the price and discount inputs. The watchers use them so that text
     * set in code while the field is unfocused is not reformatted or treated as user input.
     */
    private boolean mPriceHasFocus;
    /**
     * Set by an autocomplete tap so that the next code-field text change shrinks the field to wrap
     * its content. The watcher then resets it.
     */
    private boolean isProductSelected;
    private boolean mDiscountHasFocus;

    /**
     * Maps each dropdown label ("codigo_unico color titulo") back to its Producto. It is rebuilt
     * by buildFields.
     */
    private Map<String, Producto> mCodigoProductoMap;
    private Producto mSelectedProduct;

    /**
     * Last color string returned by the semaphore service. validate reads it to block saving when
     * the color is one of the listed values.
     */
    private String mLastSemaforoColor;
    /**
     * Special price of the selected product as stored in the client price list. When set, the
     * discount calculation starts from this value instead of the list price.
     */
    private String mLastSpecialPrice;

    /**
     * Client prices loaded asynchronously by getClientPrices. It stays null until that response
     * arrives, so a product chosen earlier gets no special price and no price type override.
     */
    private List<ClientePrecio> mClientePrecios;
    /**
     * Milliseconds the price field must stay idle before the total is recomputed. last_text_edit
     * holds the time of the latest edit.
     */
    private long delay = 1000;
    private long last_text_edit = 0;
    /**
     * handler schedules the price idle check. mHandler schedules the delayed discount application.
     */
    private Handler handler = new Handler();
    private Handler mHandler = new Handler();


    /**
     * Runs delay ms after an edit. It recomputes only when more than delay-500 ms have passed
     * since the last edit, which is true when it fires on schedule. Earlier pending runs are
     * cancelled by onTextChanged, so only the check after the final keystroke normally fires.
     */
    private Runnable input_finish_checker = () -> {
        if (System.currentTimeMillis() > (last_text_edit + delay - 500)) {
            refreshTotalValue();
        }
    };

    private Runnable input_discount_focus = new Runnable() {
        @Override
        public void run() {
            mEdtDescuentoInput.requestFocus();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cliente_precio_alta);

        mTableForm = (LinearLayout) findViewById(R.id.linear_form);
        mTxtCodigoUnicoTitle = (TextView) findViewById(R.id.txtCodigoUnicoTitle);
        mEdtCodigoUnico = (CustomEditText) findViewById(R.id.edtCodigoUnico);
        mTxtDescripcion = (TextView) findViewById(R.id.txtDescripcion);
        mTxtCliente = (TextView) findViewById(R.id.txtCliente);
        mTxtPrecio = (TextView) findViewById(R.id.txtPrecio);
        mTxtMonedaPrecio = (TextView) findViewById(R.id.txtMonedaPrecio);
        mTxtTipoPrecio = (TextView) findViewById(R.id.txtTipoPrecio);
        mTxtPrecioFinal = (TextView) findViewById(R.id.txtPrecioFinal);
        mTxtTotal = (TextView) findViewById(R.id.txtTotal);
        mTxtSemaforo = (TextView) findViewById(R.id.txtSemaforo);
        mScroll = (ScrollView) findViewById(R.id.scrollView);
        mCodigoUnicoLayout = (TextView) findViewById(R.id.codigoUnicoLayout);
        mSpnTipoPrecio = (Spinner) findViewById(R.id.spnTipoPrecio);
        mEdtPrecioInput = (EditText) findViewById(R.id.edtPrecioInput);
        mPrecioLayout = (TextView) findViewById(R.id.precioLayout);
        mEdtDescuentoInput = (EditText) findViewById(R.id.edtDescuentoInput);
        mBtnAdd = (Button) findViewById(R.id.btnAdd);
        mBtnAdd.setOnClickListener(this);

        mClientePrecios = null;
        mCodigoProductoMap = null;
        isFirst = true;

        // The client and its display name come from the launching intent. The client's CUIT drives
        // both the price list fetch and setDefaultPrice.
        mClient = getIntent().getParcelableExtra("KEY_CLIENTE");
        String clientName = getIntent().getStringExtra("KEY_CLIENT_NAME");
        if (!StringHelper.isEmpty(clientName)) {
            mTxtCliente.setText(clientName);
        }

        if (mClientePrecio != null && !StringHelper.isEmpty(mClientePrecio.getCuit())) {
            mCuitCliente = mClientePrecio.getCuit();
            getClientPrices(mCuitCliente);
        }

        // Starts the async fetch of this client's existing prices. The form stays usable while it
        // is in flight.
        if (mClient != null && mClient.getCuit() != null && !StringHelper.isEmpty(mClient.getCuit())) {
            mCuitCliente = mClient.getCuit();
            getClientPrices(mCuitCliente);
        }

        // buildFields must run before initialize so the adapter and map exist before the code
        // field's listeners start using them.
        buildFields();

        initialize();

        setupNavigationDrawer();
    }

    /**
     * Returns the first entry in mClientePrecios whose product code matches exactly and whose
     * price parses with Double.valueOf to more than zero. It returns null when the list is not
     * loaded yet or nothing matches. Example: entries (A, "0") and (A, "150.5") give "150.5".
     */
    private String getSpecialPrice(String codigoProducto) {
        if (mClientePrecios != null) {
            for (ClientePrecio clientePrecio : mClientePrecios) {
                if (clientePrecio.getCodigo_producto() != null && clientePrecio.getCodigo_producto().compareTo(codigoProducto) == 0) {
                    if (!StringHelper.isEmpty(clientePrecio.getPrecio()) && Double.valueOf(clientePrecio.getPrecio()) > 0) {
                        return clientePrecio.getPrecio();
                    }
                }
            }
        }
        return null;
    }


    /**
     * Rebinds the autocomplete tap handler. A tapped label is resolved through mCodigoProductoMap,
     * its special price is looked up, and showDetails fills the form.
     */
    private void setOnItemClickListener() {
        mEdtCodigoUnico.setOnItemClickListener((parent, view, position, id) -> {

            Object tappedItem = parent.getItemAtPosition(position);
            if (tappedItem instanceof String) {
                isProductSelected = true;
                // The key is the exact label string. If two products share a label, the later put
                // in buildFields won the map entry, so both dropdown rows resolve to that same
                // product.
                Producto productoSeleccionado = mCodigoProductoMap.get(tappedItem);
                mLastSpecialPrice = getSpecialPrice(productoSeleccionado.getCodigo_producto());
                showDetails(productoSeleccionado, mLastSpecialPrice);
            }
        });
    }

    private void initialize() {
        // Forces the product code field to upper case and resizes its container. It also toggles
        // the clear icon on every change.
        mEdtCodigoUnico.addTextChangedListener(new TextWatcher() {
            private String current = "";

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int after, int count) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // current is never reassigned, so this branch runs for every non-empty text. The
                // upper-casing setText below triggers one more callback, which is not reprocessed
                // only because the listener is removed first.
                if (!s.toString().equals(current)) {
                    setOnItemClickListener();

                    Display display = getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    try {
                        display.getRealSize(size);

                    } catch (NoSuchMethodError err) {
                        display.getSize(size);
                    }

                    int screenWidth = size.x;

                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(0, 300, 0, 0);

                    LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linear_codigo_unico);
                    ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();
                    // Full width while the user is typing, wrap content right after a dropdown
                    // selection. The flag is cleared so the next change goes back to full width.
                    if (!isProductSelected) {
                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    } else {
                        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                    isProductSelected = false;
                    linearLayout.setLayoutParams(layoutParams);

                    // The listener is detached around setText to avoid recursing into itself, and
                    // the cursor is moved to the end because setText resets it.
                    mEdtCodigoUnico.removeTextChangedListener(this);
                    mEdtCodigoUnico.setText(s.toString().toUpperCase());
                    mEdtCodigoUnico.setSelection(s.length());
                    mEdtCodigoUnico.addTextChangedListener(this);
                }
                // Runs for every change, including clearing, so the clear icon disappears when the
                // field is empty.
                showHideSearch(mEdtCodigoUnico);
            }
        });


        // Formats the price as the user types digits into a comma-decimal amount and schedules the
        // delayed total refresh.
        mEdtPrecioInput.addTextChangedListener(new TextWatcher() {

            private String current = "";

            @Override
            public void afterTextChanged(Editable s) {
                // Each non-empty edit stamps the time and posts the idle checker. onTextChanged
                // for the same edit runs first and removes any previously posted checker, so
                // pending checks do not pile up.
                if (s.length() > 0) {
                    last_text_edit = System.currentTimeMillis();
                    handler.postDelayed(input_finish_checker, delay);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text is replaced with "0,00". That setText re-enters this method with
                // non-empty text, and the current call stops here.
                if (StringHelper.isEmpty(mEdtPrecioInput.getText().toString())) {
                    mEdtPrecioInput.setText("0,00");
                    return;
                }

                if (mPriceHasFocus && !s.toString().equals(current) && !StringHelper.isEmpty(mEdtPrecioInput.getText().toString())) {
                    String userInput;

                    mEdtPrecioInput.removeTextChangedListener(this);

                    // Strips "$", ",", "." and whitespace so every typed digit counts, with the
                    // last two digits taken as cents. Example: "123,4" followed by the key 5 gives
                    // "123,45" and cleans to "12345", which parses to 12345 and is formatted from
                    // 123.45. Any other non-digit character makes parseDouble throw.
                    String cleanString = s.toString().replaceAll("[$,.\\s]", "");
                    double parsed = Double.parseDouble(cleanString);

                    // The Canadian currency format gives "$1,234.56". The symbols are removed, and
                    // "%" is used as a temporary placeholder to swap the separators, giving
                    // "1.234,56".
                    NumberFormat numberFormat = NumberFormat.getCurrencyInstance(Locale.CANADA);
                    userInput = numberFormat.format((parsed / 100));
                    userInput = userInput.replace("$", "");
                    userInput = userInput.replace("€", "");
                    userInput = userInput.replace(",", "%");
                    userInput = userInput.replace(".", ",");
                    userInput = userInput.replace("%", ".");

                    current = userInput;
                    mEdtPrecioInput.setText(current);
                    mEdtPrecioInput.setSelection(current.length());
                    mEdtPrecioInput.addTextChangedListener(this);
                }
                // Typing a price by hand clears any discount, so the two inputs never both drive
                // the saved value.
                if (mPriceHasFocus) {
                    mEdtDescuentoInput.setText("");
                }

                // While the price field has focus, scrolls only when the text does not end in "." or ",".
                if (mPriceHasFocus && !StringHelper.isEmpty(mEdtPrecioInput.getText().toString().trim()) && mEdtPrecioInput.getText().toString().substring(mEdtPrecioInput.getText().toString().length() - 1).compareTo(".") != 0 && mEdtPrecioInput.getText().toString().substring(mEdtPrecioInput.getText().toString().length() - 1).compareTo(",") != 0) {
                    mScroll.fullScroll(View.FOCUS_DOWN);
                    mEdtPrecioInput.requestFocus();
                }

                // Cancels pending idle checks. afterTextChanged, which runs after this for the
                // same edit, posts a fresh one when the text is non-empty.
                handler.removeCallbacks(input_finish_checker);
            }

        });

        // Applies a whole-number percentage discount to the price field, immediately for two or
        // more characters and after two seconds for one. Any exception, such as a non-integer
        // discount from Integer.valueOf, is caught and ignored.
        mEdtDescuentoInput.addTextChangedListener(new TextWatcher() {

                                                      @Override
                                                      public void afterTextChanged(Editable s) {
                                                      }

                                                      @Override
                                                      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                                      }

                                                      @Override
                                                      public void onTextChanged(CharSequence s, int start, int before, int count) {
                                                          if (mDiscountHasFocus) {
                                                              try {
                                                                  // Example: typing "1" schedules onChangeDiscount in
                                                                  // 2000 ms, and typing "5" right after cancels that
                                                                  // run and applies 15% at once.
                                                                  if (mEdtDescuentoInput.getText().toString().trim().length() > 1) {
                                                                      mHandler.removeCallbacks(changeDiscountRunnable());
                                                                      onChangeDiscount();
                                                                  } else {
                                                                      mHandler.removeCallbacks(changeDiscountRunnable());
                                                                      mHandler.postDelayed(changeDiscountRunnable(), 2000);
                                                                  }
                                                              } catch (Exception ex) {
                                                              }
                                                          }
                                                      }

                                                      // A single final instance, so
                                                      // removeCallbacks(changeDiscountRunnable()) matches
                                                      // the runnable posted earlier.
                                                      private final Runnable mChangeDiscount = () -> {
                                                          onChangeDiscount();
                                                      };

                                                      private Runnable changeDiscountRunnable() {
                                                          return mChangeDiscount;
                                                      }

                                                      // Rewrites the price field from the base price minus
                                                      // the discount. A discount above zero locks the
                                                      // price field, refreshes the total and scrolls down,
                                                      // while zero unlocks it again.
                                                      private void onChangeDiscount() {
                                                          if (mSelectedProduct == null) {
                                                              return;
                                                          }
                                                          // The list price was stored in "1.234,56" form by
                                                          // showDetails and is normalized here to "1234.56"
                                                          // for Double.valueOf. A special price is used
                                                          // unconverted.
                                                          String precio = mSelectedProduct.getPrecio().replace(".", "").replace(",", ".");
                                                          if (!StringHelper.isEmpty(mLastSpecialPrice)) {
                                                              precio = mLastSpecialPrice;
                                                          }

                                                          String descuento = mEdtDescuentoInput.getText().toString().trim();

                                                          if (StringHelper.isEmpty(descuento)) {
                                                              descuento = "0";
                                                          }

                                                          if (descuento.startsWith(",")) {
                                                              descuento = "0" + descuento;
                                                          }

                                                          // Example: base "1000.00" with discount "15" gives
                                                          // 1000 - 1000*15/100 = 850, which is formatted
                                                          // through comma2Decimals and formatAmount into the
                                                          // price field. A discount such as "0,5" makes
                                                          // Integer.valueOf throw, so the price is left
                                                          // unchanged.
                                                          String precioFinal = StringHelper.comma2Decimals((Double.valueOf(precio) - ((Double.valueOf(precio) * Integer.valueOf(descuento)) / 100)));

                                                          mEdtPrecioInput.setText(StringHelper.formatAmount(precioFinal));

                                                          // The price field is disabled while a positive
                                                          // discount defines the price, which keeps
                                                          // buildClientPrice from sending both values.
                                                          if (!StringHelper.isEmpty(mEdtDescuentoInput.getText().toString().trim()) && Integer.valueOf(mEdtDescuentoInput.getText().toString()) > 0) {

                                                              refreshTotalValue();
                                                              mEdtPrecioInput.setEnabled(false);
                                                              mScroll.fullScroll(View.FOCUS_DOWN);

                                                          } else {
                                                              mEdtPrecioInput.setEnabled(true);
                                                          }

                                                          ResourcesHelper.hideKeyboard(ClientePrecioAltaActivity.this);
                                                      }
                                                  }

        );


        // The left drawable is the close icon set by showHideSearch, and tapping it resets the
        // product selection.
        mEdtCodigoUnico.setDrawableClickListener(position -> {
            switch (position) {
                case LEFT:
                    clearAll();
                    break;
                default:
                    break;
            }
        });

        // Leaving the discount field always recomputes the total, whether or not a discount was
        // applied.
        mEdtDescuentoInput.setOnFocusChangeListener((view, b) -> {
            mDiscountHasFocus = b;
            if (!b) {
                if (StringHelper.isEmpty(mEdtDescuentoInput.getText().toString())) {
                    mEdtDescuentoInput.setText("");
                }
                refreshTotalValue();
            }
        });

        setCoeficienteListener();
        setChangeTotalValueListener();
    }

    /**
     * Empties the product fields and the selected code, paints the semaphore white and refocuses
     * the code field with the keyboard open.
     */
    private void clearAll() {
        mEdtCodigoUnico.setText(Constantes.EMPTY);
        mTxtDescripcion.setText(Constantes.EMPTY);
        mTxtPrecio.setText(Constantes.EMPTY);
        mTxtMonedaPrecio.setText(Constantes.EMPTY);
        mCodigoUnicoSeleccionado = Constantes.EMPTY;
        ResourcesHelper.changeDrawableColor(mTxtSemaforo, R.drawable.new_product_state, "#FFF");
        refreshTotalValue();
        mEdtCodigoUnico.requestFocus();
        ResourcesHelper.showKeyboard(ClientePrecioAltaActivity.this);
        showFullForm();
    }


    /**
     * The order matters. setPrice fills the inputs from the raw price, the cached product price is
     * then rewritten in formatted form, and the price type is set before refreshTotalValue so the
     * total uses the right coefficient. A null product leaves the form unchanged.
     */
    private void showDetails(Producto producto, String precioEspecial) {
        if (producto != null) {
            mSelectedProduct = producto;
            mCodigoUnicoSeleccionado = producto.getCodigo_unico();
            StringHelper.applyHtmlFormat(producto.getTitulo(), mTxtDescripcion);
            mEdtCodigoUnico.setText(producto.getCodigo_unico());
            setPrice(producto, precioEspecial);
            // After this the selected product's price is in "1.234,56" form, which
            // onChangeDiscount relies on when it strips "." and swaps ",".
            mSelectedProduct.setPrecio(StringHelper.formatAmount(producto.getPrecio()));
            mTxtMonedaPrecio.setText(producto.getPrecio_moneda());
            setPriceType(producto);
            setDefaultValue(mSelectedProduct);
            refreshTotalValue();
            showFullForm();
        }
    }

    /**
     * A non-empty special price takes precedence over the product's list price for both the
     * read-only label and the editable input.
     */
    private void setPrice(Producto producto, String precioEspecial) {
        if (!StringHelper.isEmpty(precioEspecial)) {
            mTxtPrecio.setText(StringHelper.formatAmount(precioEspecial));
            mEdtPrecioInput.setText(StringHelper.formatAmount(precioEspecial));
        } else {
            mTxtPrecio.setText(StringHelper.formatAmount(producto.getPrecio()));
            mEdtPrecioInput.setText(StringHelper.formatAmount(producto.getPrecio()));
        }
    }

    /**
     * Makes the code title, the form table and the add button visible. It is called after a
     * selection and after clearing.
     */
    private void showFullForm() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(700, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mTxtCodigoUnicoTitle.setVisibility(View.VISIBLE);
        mTableForm.setVisibility(View.VISIBLE);
        mBtnAdd.setVisibility(View.VISIBLE);
    }

    private void setChangeTotalValueListener() {
        // Leaving the price field hides the keyboard and recomputes the total at once instead of
        // waiting for the idle checker.
        mEdtPrecioInput.setOnFocusChangeListener((v, hasFocus) -> {
            mPriceHasFocus = hasFocus;
            if (!hasFocus) {
                ResourcesHelper.hideKeyboard(ClientePrecioAltaActivity.this);
                refreshTotalValue();
            }
        });
    }

    private void setDefaultValue(Producto producto) {
        double precio = 0.0;
        if (Double.valueOf(producto.getMedida_variable()) > 0 && Double.valueOf(producto.getMedida_fija()) > 0) {
            precio = Double.valueOf(producto.getMedida_variable()) * Double.valueOf(producto.getMedida_fija());
        } else if (Double.valueOf(producto.getMedida_variable()) == 0 && Double.valueOf(producto.getMedida_fija()) > 0) {
        }
    }

    private void setCoeficienteListener() {
        mSpnTipoPrecio.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The default multiplier is 1.21 for any type other than "C2" (1.105) and "C3"
                // (1.0). The total is recomputed only once a product is selected.
                mCoeficiente = 1.21d;
                switch (mSpnTipoPrecio.getSelectedItem().toString()) {
                    case "C2":
                        mCoeficiente = 1.105d;
                        break;
                    case "C3":
                        mCoeficiente = 1.0d;
                        break;
                }
                if (mSelectedProduct != null) {
                    refreshTotalValue();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Multiplies the normalized price by the coefficient, writes the total, then resets the
     * semaphore to white and, with a product selected, asks the server for a new color. Parse
     * errors are swallowed, which leaves the labels as they were.
     */
    private void refreshTotalValue() {
        try {
            if (mCoeficiente > 0) {
                Double total = 0.0;
                // Example: "1.234,56" becomes "1234.56", and with C2 the total is 1234.56 * 1.105
                // = 1364.1888, formatted by formatAmount.
                total = Double.valueOf(mEdtPrecioInput.getText().toString().replace(".", "").replace(",", ".")) * 1 * mCoeficiente;
                if (isFirst) {
                    mTxtPrecioFinal.setText(StringHelper.formatAmount(String.valueOf(total)));
                }
                mTxtTotal.setText(StringHelper.formatAmount(String.valueOf(total)));
            } else {
                mTxtPrecioFinal.setText("0,00");
            }

        } catch (Exception ex) {
        }
        isFirst = false;
        // The white reset shows until the async semaphore response repaints the drawable.
        ResourcesHelper.changeDrawableColor(mTxtSemaforo, R.drawable.new_product_state, "#fff");
        if (mSelectedProduct != null) {
            refreshSemaphoreColor();
        }
    }

    /**
     * Shows the close icon on the left only while the field has text and removes it otherwise.
     */
    public void showHideSearch(CustomEditText edt) {
        if (edt != null && edt.getText().toString().length() > 0) {
            edt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_black, 0, 0, 0);
        } else {
            edt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * Builds the autocomplete entries from the product list cached in OrderController. Products
     * without a unique code or a title are skipped, and with no usable products no adapter is set.
     */
    private void buildFields() {
        mCodigoProductoMap = new HashMap<>();
        List<Producto> productos = OrderController.getInstance().getmProductos();
        if (productos != null && productos.size() > 0) {
            List<String> productosCombo = new ArrayList<>();
            List<String> categorias = new ArrayList<String>();

            for (Producto producto : productos) {
                if (producto != null && !StringHelper.isEmpty(producto.getCodigo_unico()) && !StringHelper.isEmpty(producto.getTitulo())) {
                    Log.e("ERROR", "Agregando producto / precio " + producto.getCodigo_producto() + " / " + producto.getPrecio());
                    // The same string is used as the map key and the dropdown label, so the tapped
                    // item can be looked up directly.
                    mCodigoProductoMap.put(producto.getCodigo_unico() + " " + producto.getColor() + " " + producto.getTitulo(), producto);
                    productosCombo.add(producto.getCodigo_unico() + " " + producto.getColor() + " " + producto.getTitulo());
                    categorias.add(producto.getCategoria_nombre());
                }
            }

            if (productosCombo.size() > 0) {
                ArrayAdapter<String> adapterProducto = new ArrayAdapter<String>(getBaseContext(), R.layout.simple_spinner_item, productosCombo);
                // Suggestions appear after a single typed character.
                mEdtCodigoUnico.setThreshold(1);
                mEdtCodigoUnico.setAdapter(adapterProducto);
            }
        }
    }

    /**
     * Returns whether the form can be saved and shows field errors and a toast. The field checks
     * run only when both permission flags are "0", while the product and discount check at the end
     * runs for every user.
     */
    private boolean validate() {
        boolean isValid = true;
        UserPermission usuarioPermiso = UserController.getInstance().getUserPermission();
        // Checks apply only when both permission flags are "0". Any other permission combination
        // skips these checks.
        if (usuarioPermiso.getClientes_admin().compareToIgnoreCase("0") == 0 && usuarioPermiso.getProductos_costo().compareTo("0") == 0) {
            // Both an unselected product and an empty code field show the same error. The second
            // check also clears it, so typed text hides the error even when no product was
            // selected.
            if (StringHelper.isEmpty(mCodigoUnicoSeleccionado)) {
                showError(mCodigoUnicoLayout, getString(R.string.product_invalid_unique_code));
                isValid = false;
            }
            if (StringHelper.isEmpty(mEdtCodigoUnico.getText().toString())) {
                showError(mCodigoUnicoLayout, getString(R.string.product_invalid_unique_code));
                isValid = false;
            } else {
                hideError(mCodigoUnicoLayout);
            }
            // Fails when the discount is empty or zero ("0", "00") and the price is empty or zero
            // ("0", "0,00", "0.00", "00"). At least one of them must carry a value.
            if ((StringHelper.isEmpty(mEdtDescuentoInput.getText().toString()) || (mEdtDescuentoInput.getText().toString().trim().compareTo("0") == 0 || mEdtDescuentoInput.getText().toString().compareTo("00") == 0)) && (StringHelper.isEmpty(mEdtPrecioInput.getText().toString()) || (mEdtPrecioInput.getText().toString().trim().compareTo("0") == 0 || mEdtPrecioInput.getText().toString().trim().compareTo("0,00") == 0 || mEdtPrecioInput.getText().toString().trim().compareTo("0.00") == 0 || mEdtPrecioInput.getText().toString().trim().compareTo("00") == 0))) {
                showError(mPrecioLayout, getString(R.string.empty_price_discount));
                isValid = false;
                mScroll.fullScroll(View.FOCUS_DOWN);
            } else {
                // Checked only when a price or discount is present. These three stored semaphore
                // colors block saving with the red_price message.
                if (!StringHelper.isEmpty(mLastSemaforoColor) && (mLastSemaforoColor.compareTo("#F00") == 0 || mLastSemaforoColor.compareTo("#A00") == 0 || mLastSemaforoColor.compareTo("#600") == 0)) {
                    showError(mPrecioLayout, getString(R.string.red_price));
                    isValid = false;
                    mScroll.fullScroll(View.FOCUS_DOWN);
                } else {
                    hideError(mPrecioLayout);
                }
            }
            if (!isValid) {
                DialogHelper.showLongTopToast(this, getString(R.string.empty_some_field), AlertType.ErrorType.getValue());
            }
        }
        // Runs even for users who skipped the checks above. A save needs a selected product and an
        // empty or integer discount.
        if (isValid && (mSelectedProduct == null || !isValidDiscount(mEdtDescuentoInput.getText().toString().trim()))) {
            DialogHelper.showLongTopToast(this, getString(R.string.empty_some_field), AlertType.ErrorType.getValue());
            isValid = false;
        }
        return isValid;
    }

    /**
     * Accepts empty text or anything Integer.valueOf parses, including negative numbers. "12,5"
     * fails.
     */
    private static boolean isValidDiscount(String text) {
        if (StringHelper.isEmpty(text)) {
            return true;
        }
        try {
            Integer.valueOf(text);
            return true;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    /**
     * Needs mSelectedProduct, which validate guarantees. With a positive discount only the
     * discount is sent, otherwise only the price.
     */
    private ClientePrecio buildClientPrice() {
        ClientePrecio clientePrecio = new ClientePrecio();
        clientePrecio.setCodigo_producto(mSelectedProduct.getCodigo_producto());
        clientePrecio.setCuit(mCuitCliente);
        clientePrecio.setTipo_precio(mSpnTipoPrecio.getSelectedItem().toString());
        String descuento = mEdtDescuentoInput.getText().toString().trim();
        // Example: discount "15" is sent as descuento "15.00" and precio "0.00". With no discount
        // the price "1.234,56" is sent as "1234.56" and descuento as "0.00".
        if (!StringHelper.isEmpty(descuento) && Integer.valueOf(descuento) > 0) {
            clientePrecio.setDescuento(descuento + ".00");
            clientePrecio.setPrecio("0.00");
        } else {
            clientePrecio.setDescuento("0.00");
            clientePrecio.setPrecio(mEdtPrecioInput.getText().toString().trim().replace(".", "").replace(",","."));
        }

        return clientePrecio;
    }

    /**
     * Obtener precios de cliente
     */
    private void getClientPrices(String cuit) {
        // The response replaces mClientePrecios with a copy of the returned list. An error flagged
        // by checkErrors triggers reLogin instead, and a failure offers a retry with the same
        // CUIT.
        Log.e("ERROR", "Buscando con CUIT: " + cuit.trim());
        PaymentController.getInstance().onClientePrecios(UserController.getInstance().getUser(), cuit, null, new SMResponse<ClientePreciosResponse>() {
            @Override
            public void onSuccess(ClientePreciosResponse response, int tag) {

                if (response != null && checkErrors(response.getError())) {
                    reLogin();
                } else {
                    runOnUiThread(() -> {
                        // Rebinding the tap listener here is harmless because it only reads
                        // mClientePrecios when a tap happens, by which point the list is set.
                        setOnItemClickListener();
                        if (response != null && response.getCliente_precios() != null) {
                            Log.e("ERROR", "Obteniendo " + response.getCliente_precios().size() + " resultados");
                            mClientePrecios = new ArrayList<>(response.getCliente_precios());
                        }
                    });
                }
            }

            @Override
            public void onFailure(IOException th, int tag) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(ClientePrecioAltaActivity.this, (v) -> getClientPrices(cuit));
                });
            }
        });
    }

    /**
     * Copies the price type of the cached client whose CUIT matches mCuitCliente into the label
     * and the spinner. If several match, the last one wins, and with no match both stay as they
     * were.
     */
    private void setDefaultPrice() {
        List<Cliente> clientes = OrderController.getInstance().getmClientes();
        if (clientes != null && clientes.size() > 0) {
            for (Cliente cliente : clientes) {
                if (cliente != null && !StringHelper.isEmpty(cliente.getCuit())) {
                    if (cliente.getCuit().equals(mCuitCliente)) {
                        mTxtTipoPrecio.setText(cliente.getTipo_precio());
                        setSelectionSprinner(mSpnTipoPrecio, R.array.tipo_precio_array, cliente.getTipo_precio());
                        setTextColor(mTxtTipoPrecio, "KEY_ACCOUNT_TYPE");
                    }
                }
            }
        }
    }

    /**
     * Starts from the client's default type. A loaded client price for the product overrides it,
     * and if several match, the last match wins.
     */
    private void setPriceType(Producto selectedProduct) {
        setDefaultPrice();
        if (mClientePrecios == null) {
            return;
        }
        for (ClientePrecio clientePrecio : mClientePrecios) {
            if (clientePrecio != null && !StringHelper.isEmpty(clientePrecio.getCodigo_producto())) {
                if (clientePrecio.getCodigo_producto().compareTo(selectedProduct.getCodigo_producto()) == 0) {
                    mTxtTipoPrecio.setText(clientePrecio.getTipo_precio());
                    setSelectionSprinner(mSpnTipoPrecio, R.array.tipo_precio_array, clientePrecio.getTipo_precio());
                    setTextColor(mTxtTipoPrecio, "KEY_ACCOUNT_TYPE");
                }
            }
        }
    }

    /**
     * Snapshot sent to the semaphore service: the product code, the price normalized from
     * "1.234,56" to "1234.56", and the spinner's price type.
     */
    private Producto buildProduct() {
        if (mSelectedProduct == null) {
            return null;
        }
        Producto product = new Producto();
        product.setCodigo_producto(mSelectedProduct.getCodigo_producto());
        product.setPrecio(mEdtPrecioInput.getText().toString().trim().replace(".", "").replace(",","."));
        product.setTipo_precio(mSpnTipoPrecio.getSelectedItem().toString());
        return product;
    }

    /**
     * Asks the server for a color for the current price and type. It is called from
     * refreshTotalValue after every recompute once a product is selected, and a failure offers a
     * retry dialog.
     */
    private void refreshSemaphoreColor() {
        OrderController.getInstance().onClientePrecioSemaforo(UserController.getInstance().getUser(), buildProduct(), mClient, new SMResponse<SemaforoResponse>() {
            @Override
            public void onSuccess(SemaforoResponse response, int tag) {

                if (response != null && checkErrors(response.getError())) {
                    reLogin();
                } else {
                    runOnUiThread(() -> {
                        if (response != null && !StringHelper.isEmpty(response.getSemaforo())) {
                            ResourcesHelper.changeDrawableColor(mTxtSemaforo, R.drawable.new_product_state, response.getSemaforo());
                            // Stored only for a non-empty color, so a blank reply keeps the
                            // previous value for validate.
                            mLastSemaforoColor = response.getSemaforo();
                        }
                    });
                }
            }

            @Override
            public void onFailure(IOException th, int tag) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(ClientePrecioAltaActivity.this, (v) -> refreshSemaphoreColor());
                });
            }
        });
    }

    /**
     * Posts the new client price with a progress indicator. Each failure path hides the progress
     * and offers a retry with the same ClientePrecio, except a server error message, which is
     * shown as a plain dialog.
     */
    private void sendNewPrice(ClientePrecio clientePrecio) {
        showProgress();
        UserController.getInstance().onClientePrecioAlta(clientePrecio, new SMResponse<ClientePrecioAltaResponse>() {
            @Override
            public void onSuccess(ClientePrecioAltaResponse response, int tag) {

                if (response != null && checkErrors(response.getError())) {
                    reLogin();
                } else {
                    runOnUiThread(() -> {
                        hideProgress();
                        if (response != null) {
                            // Success requires both a returned price and precio_alta equal to 1.
                            // The price is then returned to the caller under "NEW_CLIENT_PRICE"
                            // with RESULT_OK.
                            if (response.getPrecio() != null && response.getPrecio_alta() == 1) {
                                DialogHelper.showTopToast(ClientePrecioAltaActivity.this, getString(R.string.new_price_ok), AlertType.SuccessType.getValue());
                                Intent intent = new Intent();
                                intent.putExtra("NEW_CLIENT_PRICE", response.getPrecio());
                                setResult(RESULT_OK, intent);
                                ClientePrecioAltaActivity.this.finish();
                            } else {
                                // A non-empty error text is shown as-is. An unsuccessful reply
                                // without text offers a retry.
                                if (!StringHelper.isEmpty(response.getError())) {
                                    DialogHelper.showOkMessage(ClientePrecioAltaActivity.this, response.getError());
                                } else {
                                    DialogHelper.reintentar(ClientePrecioAltaActivity.this, (v) -> sendNewPrice(clientePrecio));
                                }
                            }
                        } else {
                            DialogHelper.reintentar(ClientePrecioAltaActivity.this, (v) -> sendNewPrice(clientePrecio));
                        }
                    });
                }
            }

            @Override
            public void onFailure(IOException th, int tag) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(ClientePrecioAltaActivity.this, (v) -> sendNewPrice(clientePrecio));
                });
            }
        });
    }

    /**
     * The add button submits only when validate passes. Clicks are then also passed to the base
     * class.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAdd:
                if (validate()) {
                    ClientePrecio clientePrecio = buildClientPrice();
                    sendNewPrice(clientePrecio);
                }
                break;
        }
        super.onClick(v);
    }

    /**
     * Back always reports RESULT_CANCELED, so the caller can tell it apart from a saved price.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
