/*
 * Edits or deletes one client special price that arrives in the intent, and returns the outcome to
 * the calling screen. onCreate reads the client and the price record and fills the form from the
 * record. It then indexes the loaded products, attaches the input listeners and sets the tax
 * coefficient from the price type. Typing a price or a discount recalculates the displayed totals
 * through refreshTotalValue, which also asks the server for a semaphore color and keeps it for
 * validate. Saving validates, builds a ClientePrecio and sends a modify request; deleting asks for
 * confirmation and sends a delete request; on success each sets RESULT_OK and finishes.
 */
package com.norlezo.ventas.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norlezo.ventas.R;
import com.norlezo.ventas.api.response.ClientePrecioEliminarResponse;
import com.norlezo.ventas.api.response.ClientePrecioModificarResponse;
import com.norlezo.ventas.api.response.SemaforoResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.OrderController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.ClientePrecio;
import com.norlezo.ventas.model.entity.Producto;
import com.norlezo.ventas.model.rest.core.SMResponse;
import com.norlezo.ventas.view.CustomEditText;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Proposito: Edición de precios especiales de clientes
 */

public class ClientePrecioEdicionActivity extends BaseActivity implements View.OnClickListener {

    private List<ClientePrecio> mClientePrecios;
    private Map<String, Producto> mCodigoProductoMap;
    private boolean isProductSelected;
    private TextView mTxtCodigoUnico;
    private TextView mTxtDescripcion;
    private TextView mTxtCliente;
    private ImageView mImgDelete;
    private Spinner mSpnTipoPrecio;
    private EditText mEdtPrecioInput;
    private EditText mEdtDescuentoInput;
    private Button mBtnAdd;
    private LinearLayout mTableForm;

    private Cliente mClient;
    private Producto mSelectedProduct;

    private TextView mCodigoUnicoLayout;
    private TextView mPrecioLayout;

    private TextView mTxtMonedaPrecio;

    private TextView mTxtPrecio;
    private TextView mTxtTipoPrecio;
    private TextView mTxtPrecioFinal;

    private ScrollView mScroll;

    private TextView mTxtTotal;
    private TextView mTxtSemaforo;
    private TextView mTxtSpecialPricesSuspended;
    /**
     * Last semaphore color the server returned; validate refuses to save while it is one of the
     * red-like values.
     */
    private String mLastSemaforoColor;
    /**
     * When not empty, onChangeDiscount uses this as the base price instead of the selected
     * product's list price.
     */
    private String mLastSpecialPrice;
    /**
     * The record being edited; its code and CUIT identify the price in the modify and delete
     * requests.
     */
    private ClientePrecio mClientePrecio;
    /**
     * Payload last built by buildClientPrice, replaced on every save attempt.
     */
    private ClientePrecio mEditedClientPrice;
    /**
     * Tax multiplier set by setCoeficiente from the selected price type and applied to both
     * displayed totals.
     */
    private double mCoeficiente;
    private String mCuitCliente;
    /**
     * The two focus flags gate the text watchers, so text set by code while a field is unfocused
     * is not reformatted and does not clear the other field.
     */
    private boolean mPriceHasFocus;
    private boolean mDiscountHasFocus;

    // Propone un delay de 1000ms para checkear el status del input de texto
    private long delay = 1000;
    /**
     * Time of the last non-empty price edit, read by input_finish_checker to decide whether typing
     * has paused.
     */
    private long last_text_edit = 0;
    /**
     * Posts the price debounce; mHandler, on the next line, posts the delayed discount
     * recalculation.
     */
    private Handler handler = new Handler();
    private Handler mHandler = new Handler();

    /**
     * Runs 1000 ms after a price edit and refreshes totals only if more than 500 ms have passed
     * since the last recorded edit. Each keystroke cancels the pending post and schedules a new
     * one, so the refresh happens once typing stops.
     */
    private Runnable input_finish_checker = new Runnable() {
        public void run() {
            if (System.currentTimeMillis() > (last_text_edit + delay - 500)) {
                refreshTotalValue();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // showDetails runs before initialize attaches the text watchers, so its setText calls do
        // not trigger reformatting or clear the discount. It also selects the spinner entry, so
        // the first setCoeficiente call sees the record's price type.
        setContentView(R.layout.activity_cliente_precio_edicion);

        mTableForm = findViewById(R.id.linear_form);
        mTxtCodigoUnico = findViewById(R.id.txtCodigoUnico);
        mTxtDescripcion = findViewById(R.id.txtDescripcion);
        mTxtCliente = findViewById(R.id.txtCliente);

        mTxtPrecio = findViewById(R.id.txtPrecio);
        mPrecioLayout = findViewById(R.id.precioLayout);

        mTxtMonedaPrecio = findViewById(R.id.txtMonedaPrecio);
        mTxtTipoPrecio = findViewById(R.id.txtTipoPrecio);
        mTxtPrecioFinal = findViewById(R.id.txtPrecioFinal);

        mTxtTotal = findViewById(R.id.txtTotal);
        mTxtSemaforo = findViewById(R.id.txtSemaforo);
        mTxtSpecialPricesSuspended = findViewById(R.id.txtSpecialPricesSuspended);
        mScroll = findViewById(R.id.scrollView);

        mImgDelete = findViewById(R.id.imgDelete);

        mCodigoUnicoLayout = findViewById(R.id.codigoUnicoLayout);

        mSpnTipoPrecio = findViewById(R.id.spnTipoPrecio);
        mEdtPrecioInput = findViewById(R.id.edtPrecioInput);
        mEdtDescuentoInput = findViewById(R.id.edtDescuentoInput);

        // Both extras come from the caller; mClient is used for the semaphore query and
        // mClientePrecio is the price being edited.
        mClient = getIntent().getParcelableExtra("KEY_CLIENTE");
        mClientePrecio = getIntent().getParcelableExtra("KEY_CLIENT_PRICE");

        mBtnAdd = findViewById(R.id.btnAdd);

        mImgDelete.setOnClickListener(this);
        mBtnAdd.setOnClickListener(this);

        mClientePrecios = null;
        mCodigoProductoMap = null;

        if (mClientePrecio != null) {
            showDetails();
        }

        // buildFields resolves mSelectedProduct, which the discount recalculation needs as its
        // base price.
        buildFields();
        initialize();
        setupNavigationDrawer();
    }

    /**
     * Linear scan of the controller's product list that returns the first product whose
     * codigo_producto equals the given code, or null if none matches. Entries that are null or
     * have an empty code are skipped.
     */
    private Producto getProductoByCodigo(String pCodigoProducto) {
        for (Producto lProducto : OrderController.getInstance().getmProductos()) {
            if (lProducto != null && !StringHelper.isEmpty(lProducto.getCodigo_producto())) {
                if(lProducto.getCodigo_producto().compareTo(pCodigoProducto) == 0) {
                   return lProducto;
                }
            }
        }
        return null;
    }

    /**
     * Copies the record into the form: client, code and title as labels, the discount as a whole
     * number, the matching product's list price and currency, the record's final list price in the
     * price field, and its price type in the spinner.
     */
    private void showDetails() {
        Producto lProduct;
        mTxtCliente.setText(mClientePrecio.getCliente());
        mTxtCodigoUnico.setText(mClientePrecio.getCodigo_producto());
        mTxtDescripcion.setText(mClientePrecio.getTitulo());

        try {
            // A discount is shown only when it parses to more than zero, and only its integer part
            // is shown: "15.00" becomes "15". A value that fails to parse is silently ignored and
            // leaves the field empty.
            if (!StringHelper.isEmpty(mClientePrecio.getDescuento())) {
                if (Double.valueOf(mClientePrecio.getDescuento()) > 0) {
                    mEdtDescuentoInput.setText(mClientePrecio.getDescuento().split("\\.")[0]);
                }
            }
        } catch (Exception e) {
        }

        // Looks the product up by codigo_producto; if there is no match, the list price and
        // currency labels keep their layout defaults.
        lProduct = getProductoByCodigo(mClientePrecio.getCodigo_producto());
        if (lProduct != null) {
            mTxtMonedaPrecio.setText(lProduct.getPrecio_moneda());
            mTxtPrecio.setText(lProduct.getPrecio());
        }

        mEdtPrecioInput.setText(StringHelper.formatAmount(mClientePrecio.getPrecio_lista_final()));

        setSelectionSprinner(mSpnTipoPrecio, R.array.tipo_precio_array, mClientePrecio.getTipo_precio());
    }

    private void initialize() {
        // Reformats the price as the user types: every digit is treated as cents and the text is
        // rewritten with dots for thousands and a comma for decimals. It also clears the discount
        // and schedules a debounced totals refresh.
        mEdtPrecioInput.addTextChangedListener(new TextWatcher() {
            // Last text this watcher wrote; comparing against it keeps the watcher from
            // reformatting its own output.
            private String current = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mPriceHasFocus) {
                    if (!s.toString().equals(current) && !StringHelper.isEmpty(mEdtPrecioInput.getText().toString())) {
                        // para editar en el campo se quita el listener y luego se vuelve a poner
                        mEdtPrecioInput.removeTextChangedListener(this);
                        // Strips currency signs, separators and spaces so only digits remain. For
                        // example, "1.234,5" followed by a typed "6" becomes "123456".
                        String cleanString = s.toString().replaceAll("[$,.\\s]", "");
                        double parsed = Double.parseDouble(cleanString);
                        // Dividing by 100 shifts the last two digits into cents: 123456 becomes
                        // 1234.56, which the Canadian currency format renders as "$1,234.56" and
                        // which becomes "1,234.56" once the signs are removed.
                        String formatted = NumberFormat.getCurrencyInstance(Locale.CANADA).format((parsed/100)).replace("$","").replace("€","");
                        // Swaps the two separators through a placeholder, turning "1,234.56" into
                        // "1.234,56". Replacing them directly would merge them into one character.
                        formatted = formatted.replace(",", "%").replace(".", ",").replace("%", ".");

                        current = formatted;
                        mEdtPrecioInput.setText(formatted);
                        // The caret goes to the end because setText resets it, and further digits
                        // must append to the cents.
                        mEdtPrecioInput.setSelection(formatted.length());
                        mEdtPrecioInput.addTextChangedListener(this);
                    }
                }

                // Si se ha cambiado el precio manualmente se quita el descuento
                if (mPriceHasFocus) {
                    // Clearing happens while the discount field is unfocused, so the discount
                    // watcher ignores this change and does not recompute the price.
                    mEdtDescuentoInput.setText("");
                }

                // Si el ultimo caracter no es un separador decimal, baja el scroll y mantiene el foco
                if (mPriceHasFocus && !StringHelper.isEmpty(mEdtPrecioInput.getText().toString().trim())) {
                    if(mEdtPrecioInput.getText().toString().substring(mEdtPrecioInput.getText().toString().length() - 1).compareTo(".") != 0 &&
                    mEdtPrecioInput.getText().toString().substring(mEdtPrecioInput.getText().toString().length() - 1).compareTo(",") != 0) {
                        mScroll.fullScroll(View.FOCUS_DOWN);
                        mEdtPrecioInput.requestFocus();
                    }
                }

                // Cancels any pending refresh; afterTextChanged below posts a new one. Together
                // they form the debounce.
                handler.removeCallbacks(input_finish_checker);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                //avoid triggering event when text is empty
                if (s.length() > 0) {
                    // Empty text is not timed, so deleting every character does not schedule a
                    // refresh.
                    last_text_edit = System.currentTimeMillis();
                    handler.postDelayed(input_finish_checker, delay);
                }
            }
        });

        // Recomputes the price from the discount as it is typed. Input of two or more characters
        // is applied at once; a single character waits 2000 ms so a second digit can arrive first.
        mEdtDescuentoInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mDiscountHasFocus) {
                    try {
                        if (mEdtDescuentoInput.getText().toString().trim().length() > 1) {
                            // changeDiscountRunnable always returns the same instance, so this
                            // removeCallbacks cancels the 2000 ms post scheduled for an earlier
                            // single character.
                            mHandler.removeCallbacks(changeDiscountRunnable());
                            onChangeDiscount();
                        } else {
                            mHandler.postDelayed(changeDiscountRunnable(), 2000);
                        }
                    } catch (Exception e) {
                        // Any failure, such as a non-numeric discount, empties the price and makes
                        // it editable again.
                        clearPrice();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            // Delayed form of the recalculation, with the same failure handling as the immediate
            // path.
            private final Runnable mChangeDiscountRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        onChangeDiscount();
                    } catch (Exception e) {
                        clearPrice();
                    }
                }
            };

            private Runnable changeDiscountRunnable() {
                return mChangeDiscountRunnable;
            }

            private void clearPrice() {
                mEdtPrecioInput.setText("");
                mEdtPrecioInput.setEnabled(true);
            }

            private void onChangeDiscount() {
                String lDiscount = "0";

                // Converts the product's display price to a parseable decimal: "1.234,56" becomes
                // "1234.56".
                String specialPrice = mSelectedProduct.getPrecio().replace(".", "").replace(",", ".");
                if (!StringHelper.isEmpty(mLastSpecialPrice)) {
                    specialPrice = mLastSpecialPrice;
                }

                if (!StringHelper.isEmpty(mEdtDescuentoInput.getText().toString().trim())) {
                    lDiscount  = mEdtDescuentoInput.getText().toString().trim();
                }
                // A leading comma is padded to "0,…", but Integer.valueOf below still rejects it,
                // so the caller's catch runs.
                if (lDiscount.startsWith(",")) {
                    lDiscount = "0" + lDiscount;
                }
                // Applies the discount as a whole-number percent of the base: 1000.00 with 15
                // gives 1000 - 1000 * 15 / 100 = 850.00. A non-integer discount throws here, and
                // the callers' catch clears the price field.
                double lSpecialPrice = Double.valueOf(specialPrice) - (Double.valueOf(specialPrice) * Integer.valueOf(lDiscount) / 100);

                // The result goes into the price field while that field is unfocused, so the price
                // watcher only schedules a refresh and does not clear the discount.
                String calculatedPriceStr = StringHelper.comma2Decimals(lSpecialPrice);
                mEdtPrecioInput.setText(StringHelper.formatAmount(calculatedPriceStr));

                // A positive discount locks the price field so the two values cannot disagree. A
                // zero discount unlocks it.
                if (!StringHelper.isEmpty(mEdtDescuentoInput.getText().toString().trim())
                        && Integer.valueOf(mEdtDescuentoInput.getText().toString()) > 0) {
                    refreshTotalValue();
                    mEdtPrecioInput.setEnabled(false);

                    mScroll.fullScroll(View.FOCUS_DOWN);

                } else {
                    mEdtPrecioInput.setEnabled(true);
                }
                ResourcesHelper.hideKeyboard(ClientePrecioEdicionActivity.this);
            }

        });

        // Tracks discount focus for the watcher. When focus leaves, it locks the price if the
        // discount is a positive whole number and refreshes the totals. Non-numeric text leaves
        // the lock as it was.
        mEdtDescuentoInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mDiscountHasFocus = hasFocus;
                if (!hasFocus) {

                    if (!StringHelper.isEmpty(mEdtDescuentoInput.getText().toString().trim())) {

                        try {
                            if (Integer.valueOf(mEdtDescuentoInput.getText().toString()) > 0) {
                                mEdtPrecioInput.setEnabled(false);
                            }
                        } catch (NumberFormatException e) {
                        }

                    }
                    if (StringHelper.isEmpty(mEdtDescuentoInput.getText().toString())) {
                        mEdtDescuentoInput.setText("");
                    }

                    refreshTotalValue();
                }
            }
        });

        // When the base class reports special prices as suspended, saving is hidden and a notice
        // is shown; deleting remains available.
        if (isSpecialPriceSuspended()) {
            mBtnAdd.setVisibility(View.GONE);
            mTxtSpecialPricesSuspended.setVisibility(View.VISIBLE);
        }

        // Order matters: the coefficient is set, and totals computed, before the spinner listener
        // is attached, so later selections recalculate from the new type.
        setCoeficiente();
        setCoeficienteListener();
        setChangeTotalValueListener();
    }

    private void setChangeTotalValueListener() {
        // Tracks price focus for the price watcher and, when focus leaves, hides the keyboard and
        // refreshes the totals, so the final value is applied without waiting for the debounce.
        mEdtPrecioInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mPriceHasFocus = hasFocus;
                if (!hasFocus) {
                    ResourcesHelper.hideKeyboard(ClientePrecioEdicionActivity.this);
                    refreshTotalValue();
                }
            }
        });
    }

    /**
     * Maps the price type to a multiplier: C2 uses 1.105, C3 uses 1, and any other type uses 1.21.
     * For example, a 1000.00 price under C2 totals 1105.00.
     */
    private void setCoeficiente() {
        mCoeficiente = 1.21;
        switch (mSpnTipoPrecio.getSelectedItem().toString()) {
            case "C2":
                mCoeficiente = 1.105;
                break;
            case "C3":
                mCoeficiente = 1;
                break;
        }
        refreshTotalValue();
    }

    /**
     * Each spinner selection recomputes the coefficient, which in turn refreshes totals and
     * requests a new semaphore color.
     */
    private void setCoeficienteListener() {
        mSpnTipoPrecio.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setCoeficiente();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * The final price is the record's stored price times mCoeficiente, and the total is the edited
     * input times mCoeficiente. Formatting errors are ignored.
     */
    private void refreshTotalValue() {
        try {
            if (mCoeficiente > 0.0) {
                mTxtPrecioFinal.setText(StringHelper.formatAmount(String.valueOf(Double.valueOf(mClientePrecio.getPrecio_lista_final()) * mCoeficiente)));
                // Converts the formatted input back to a number before multiplying: "1.850,00"
                // becomes 1850.0, and 1850.0 × 1.21 gives 2238.5.
                mTxtTotal.setText(StringHelper.formatAmount(String.valueOf(Double.valueOf(mEdtPrecioInput.getText().toString().replace(".", "").replace(",", ".")) * mCoeficiente)));
            } else {
                mTxtPrecioFinal.setText("0,00");
            }
        } catch (Exception e) {
        }

        // The indicator is reset to white before each request, so a stale color is not shown while
        // the server answers.
        ResourcesHelper.changeDrawableColor(mTxtSemaforo, R.drawable.new_product_state, "#fff");
        refreshSemaphoreColor();
    }

    /**
     * Shows a close icon at the start of the given input while it holds text and removes all
     * drawables when it is empty.
     */
    public void showHideSearch(CustomEditText pEdtInput) {
        boolean isData = pEdtInput != null && pEdtInput.getText().toString().length() > 0;
        if (isData) {
            pEdtInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_black, 0, 0, 0);
        } else {
            pEdtInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    private void buildFields() {

        // Keys the map by codigo_unico and keeps only products that have both a unique code and a
        // title.
        mCodigoProductoMap = new HashMap<>();

        List<Producto> lProductos = OrderController.getInstance().getmProductos();
        if (lProductos != null && lProductos.size() > 0) {
            for (Producto lProductoItem : lProductos) {
                if (lProductoItem != null && !StringHelper.isEmpty(lProductoItem.getCodigo_unico()) && !StringHelper.isEmpty(lProductoItem.getTitulo())) {
                    Log.e("ERROR", "Agregando producto / precio " + lProductoItem.getCodigo_producto() + " / " + lProductoItem.getPrecio());
                    mCodigoProductoMap.put(lProductoItem.getCodigo_unico(), lProductoItem);
                }
            }
        }

        // The record's codigo_producto is looked up among those keys. If nothing matches,
        // mSelectedProduct stays null, the discount recalculation throws, and its catch clears the
        // price.
        mSelectedProduct = mCodigoProductoMap.get(mClientePrecio.getCodigo_producto());
    }


    /**
     * Blocks saving while the last semaphore color is one of "#F00", "#A00" or "#600". The
     * empty-value check runs only while mPrecioLayout is hidden, and it fails when both discount
     * and price are empty or a zero spelling. A discount that is not a whole number also fails.
     */
    private boolean validate() {
        boolean isValidated = true;

        // The red-like colors come from the last semaphore response, so saving is blocked until a
        // new price produces another color.
        if (!StringHelper.isEmpty(mLastSemaforoColor)
                && (mLastSemaforoColor.compareTo("#F00") == 0 || mLastSemaforoColor.compareTo("#A00") == 0 || mLastSemaforoColor.compareTo("#600") == 0)) {
            showError(mPrecioLayout, getString(R.string.red_price));
            isValidated = false;
            mScroll.fullScroll(View.FOCUS_DOWN);
        } else {
            hideError(mPrecioLayout);
        }

        // The empty check applies only while the price layout is hidden.
        if (mPrecioLayout.getVisibility() == View.GONE) {
            if ((StringHelper.isEmpty(mEdtDescuentoInput.getText().toString()) ||
                    mEdtDescuentoInput.getText().toString().trim().compareTo("0") == 0 ||
                    mEdtDescuentoInput.getText().toString().compareTo("00") == 0) &&
                    (StringHelper.isEmpty(mEdtPrecioInput.getText().toString()) ||
                        mEdtPrecioInput.getText().toString().trim().compareTo("0") == 0 ||
                        mEdtPrecioInput.getText().toString().trim().compareTo("0,00") == 0 ||
                        mEdtPrecioInput.getText().toString().trim().compareTo("0.00") == 0 ||
                        mEdtPrecioInput.getText().toString().trim().compareTo("00") == 0)) {

                isValidated = false;
                showError(mPrecioLayout, getString(R.string.empty_price_discount));
                mScroll.fullScroll(View.FOCUS_DOWN);
            } else {
                hideError(mPrecioLayout);
            }
        }

        // Parsing only checks that the discount is a whole number; the parsed value is discarded.
        try {
            if (!StringHelper.isEmpty(mEdtDescuentoInput.getText().toString().trim())) {
                Integer.valueOf(mEdtDescuentoInput.getText().toString().trim());
            }
        } catch (NumberFormatException e) {
            isValidated = false;
        }

        // One toast summarizes all failures; the specific message appears next to the price
        // layout.
        if (!isValidated) {
            DialogHelper.showLongTopToast(this, getString(R.string.empty_some_field), AlertType.ErrorType.getValue());
        }

        return isValidated;
    }

    /**
     * A positive discount is sent as "N.00" with price "0.00". Otherwise the discount is "0.00"
     * and the typed price has its grouping dots removed and its comma turned into a dot, e.g.
     * "1.850,00" becomes "1850.00". The
     * result is also kept in mEditedClientPrice.
     */
    private ClientePrecio buildClientPrice() {
        mEditedClientPrice = new ClientePrecio();

        // Code and CUIT come from the original record so the server updates that record; the price
        // type comes from the spinner as currently selected.
        mEditedClientPrice.setCodigo_producto(mClientePrecio.getCodigo_producto());
        mEditedClientPrice.setCuit(mClientePrecio.getCuit());
        mEditedClientPrice.setTipo_precio(mSpnTipoPrecio.getSelectedItem().toString());
        // A discount of "15" is sent as "15.00" with a zero price. With no or zero discount, the
        // typed price is sent instead.
        if (!StringHelper.isEmpty(mEdtDescuentoInput.getText().toString().trim()) && Integer.valueOf(mEdtDescuentoInput.getText().toString().trim()) > 0) {
            mEditedClientPrice.setDescuento(mEdtDescuentoInput.getText().toString().trim()+".00");
            mEditedClientPrice.setPrecio("0.00");
        } else {
            mEditedClientPrice.setDescuento("0.00");
            mEditedClientPrice.setPrecio(mEdtPrecioInput.getText().toString().trim().replace(".", "").replace(",", "."));
        }

        return mEditedClientPrice;
    }


    /**
     * Builds the product sent with the semaphore query from the current form: record code, typed
     * price converted to "1850.00" form, and spinner type.
     */
    private Producto buildProduct() {
        Producto lProduct = new Producto();

        lProduct.setCodigo_producto(mClientePrecio.getCodigo_producto());
        lProduct.setPrecio(mEdtPrecioInput.getText().toString().trim().replace(".", "").replace(",", "."));
        lProduct.setTipo_precio(mSpnTipoPrecio.getSelectedItem().toString());

        return lProduct;
    }

    /**
     * Asks the server to rate the current price for this client. Each totals refresh sends a new
     * request, and whichever response arrives last sets the color.
     */
    private void refreshSemaphoreColor() {
        OrderController.getInstance().onClientePrecioSemaforo(UserController.getInstance().getUser(), buildProduct(), mClient, new SMResponse<SemaforoResponse>() {
            @Override
            public void onSuccess(final SemaforoResponse response, int statusCode) {
                // When checkErrors flags the response error, the session is renewed through
                // reLogin and the color is left unchanged.
                if (response != null && checkErrors(response.getError())) {
                    reLogin();

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An empty color keeps the previous mLastSemaforoColor, so validate
                            // keeps judging by the last known rating.
                            if (response != null && !StringHelper.isEmpty(response.getSemaforo())) {
                                ResourcesHelper.changeDrawableColor(mTxtSemaforo, R.drawable.new_product_state, response.getSemaforo());
                                mLastSemaforoColor = response.getSemaforo();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(IOException ioException, int statusCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        // The retry dialog repeats only the semaphore query, not the totals
                        // calculation.
                        DialogHelper.reintentar(ClientePrecioEdicionActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                refreshSemaphoreColor();
                            }
                        });
                    }
                });
            }
        });

    }


    /**
     * Sends the modify request and shows progress until a response arrives. Success requires both
     * a returned price and precio_modificado equal to 1; the returned price is passed back under
     * KEY_EDITED_CLIENT_PRICE.
     */
    private void editPrice(final ClientePrecio clientePrecio) {
        showProgress();
        UserController.getInstance().onClientePrecioModificar(clientePrecio, new SMResponse<ClientePrecioModificarResponse>() {
            @Override
            public void onSuccess(final ClientePrecioModificarResponse response, int statusCode) {
                if (response != null && checkErrors(response.getError())) {
                    reLogin();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            if (response != null) {
                                if (response.getPrecio() != null && response.getPrecio_modificado() == 1) {
                                    DialogHelper.showTopToast(ClientePrecioEdicionActivity.this, getString(R.string.edited_price_ok), AlertType.SuccessType.getValue());
                                    Intent intent = new Intent();
                                    intent.putExtra("KEY_EDITED_CLIENT_PRICE", response.getPrecio());
                                    setResult(RESULT_OK, intent);
                                    finish();

                                } else {
                                    // A server message is shown as is. Without a message, the user
                                    // is offered a retry that resends the same payload object.
                                    if (!StringHelper.isEmpty(response.getError())) {
                                        DialogHelper.showOkMessage(ClientePrecioEdicionActivity.this, response.getError());
                                    } else {
                                        DialogHelper.reintentar(ClientePrecioEdicionActivity.this, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                editPrice(clientePrecio);
                                            }
                                        });
                                    }
                                }

                            } else {
                                DialogHelper.reintentar(ClientePrecioEdicionActivity.this, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        editPrice(clientePrecio);
                                    }
                                });
                            }

                        }
                    });
                }
            }

            @Override
            public void onFailure(IOException ioException, int statusCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        DialogHelper.reintentar(ClientePrecioEdicionActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                editPrice(clientePrecio);
                            }
                        });
                    }
                });

            }
        });
    }

    /**
     * Sends the delete request using the original record's CUIT and product code. On success, the
     * original record is passed back under KEY_DELETED_CLIENT_PRICE so the caller can remove it
     * from its list.
     */
    private void deletePrice() {
        showProgress();
        UserController.getInstance().onClientePrecioEliminar(mClientePrecio.getCuit(), mClientePrecio.getCodigo_producto(), new SMResponse<ClientePrecioEliminarResponse>() {
            @Override
            public void onSuccess(final ClientePrecioEliminarResponse response, int statusCode) {
                if (response != null && checkErrors(response.getError())) {
                    reLogin();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            if (response != null) {
                                // Success requires both a returned price and precio_eliminado
                                // equal to 1; any other answer shows the server error or a retry.
                                if (response.getPrecio() != null && response.getPrecio_eliminado() == 1) {
                                    DialogHelper.showTopToast(ClientePrecioEdicionActivity.this, getString(R.string.new_price_ok), AlertType.SuccessType.getValue());
                                    Intent intent = new Intent();
                                    intent.putExtra("KEY_DELETED_CLIENT_PRICE", mClientePrecio);
                                    setResult(RESULT_OK, intent);
                                    finish();

                                } else {
                                    if (!StringHelper.isEmpty(response.getError())) {
                                        DialogHelper.showOkMessage(ClientePrecioEdicionActivity.this, response.getError());
                                    } else {
                                        DialogHelper.reintentar(ClientePrecioEdicionActivity.this, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                deletePrice();
                                            }
                                        });
                                    }
                                }

                            } else {
                                DialogHelper.reintentar(ClientePrecioEdicionActivity.this, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        deletePrice();
                                    }
                                });
                            }

                        }
                    });
                }
            }

            @Override
            public void onFailure(IOException ioException, int statusCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        DialogHelper.reintentar(ClientePrecioEdicionActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deletePrice();
                            }
                        });
                    }
                });

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAdd:
                // Validation runs first, so buildClientPrice only sees a discount that parses as a
                // whole number.
                if (validate()) {
                    editPrice(buildClientPrice());
                }
                break;
            case R.id.imgDelete:
                // Deletion needs a loaded record and always asks for confirmation before sending
                // the request.
                if (mClientePrecio != null) {
                    DialogHelper.createConfirmationMessage(this, getString(R.string.confirmation_delete_title), getString(R.string.delete_price_confirmation),
                            getString(R.string.borrar), getString(R.string.cancelar), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    deletePrice();
                                }
                            }, getResources().getColor(R.color.state_reject), getResources().getColor(R.color.colorPrimary));
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_client_price), Toast.LENGTH_LONG).show();
                }
                break;
        }
        // Every click is also passed to the base class, after this screen's own handling.
        super.onClick(v);
    }

    @Override
    public void onBackPressed() {
        // Going back always reports a cancel, so the caller leaves its price list unchanged.
        setResult(RESULT_CANCELED);
        finish();
    }
}
