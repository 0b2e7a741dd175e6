/*
 * Lets a user view, edit or delete one product line of an order, sending each change to the server
 * through OrderController. onCreate reads the product and flags from the intent and starts a stock
 * lookup unless the screen is read-only. showDetails fills the fields, and only then does
 * initialize attach the watchers, so the initial values do not trigger them. Edits to quantity,
 * discount, price or price type lead to refreshTotalValue, which recomputes the total and asks the
 * server for a semaphore colour. The edit button is gated by mAddDisableType, and both edit and
 * delete return the updated order with setResult and finish.
 */
package com.norlezo.ventas.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norlezo.ventas.R;
import com.norlezo.ventas.api.response.ProductoEliminarResponse;
import com.norlezo.ventas.api.response.ProductoNuevoResponse;
import com.norlezo.ventas.api.response.SemaforoResponse;
import com.norlezo.ventas.api.response.StockProductoResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.OrderController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Producto;
import com.norlezo.ventas.model.entity.UserPermission;
import com.norlezo.ventas.model.rest.core.SMResponse;
import com.norlezo.ventas.view.CustomEditText;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ProductoEdicionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Reasons stored in mAddDisableType for the edit button being off; 0 means none. Each check
     * clears only its own reason, so one check cannot re-enable a button another has blocked.
     * DISABLE_BY_INIT_STOCK is set when stock is zero or less and no shown code resets it. While
     * it is set, the quantity check and the semaphore check do not run.
     */
    private static final int DISABLE_BY_INIT_STOCK = 1;
    private static final int DISABLE_BY_SEMAPHORE = 2;
    private static final int DISABLE_BY_REQUIRED_STOCK = 3;
    private TextView mTxtPedidoNro;
    private TextView mTxtClienteNombre;
    private TextView mTxtCodigoUnico;
    private TextView mTxtDescripcion;
    private TextView mTxtCategoria;
    private EditText mEdtCantidad;
    private TextView mTxtMedidaPrecio;
    private EditText mEdtDescuento;
    private EditText mEdtPrecio;
    private TextView mTxtMonedaPrecio;
    private Spinner mSpnTipoPrecio;
    private LinearLayout mLinearDisponible;
    private LinearLayout mLinearReservado;
    private LinearLayout mLinearReal;
    private TextView mTxtStockDisponible;
    private TextView mTxtStockReservado;
    private TextView mTxtStockReal;
    private TextView mTxtStockDisponibleM2;
    private TextView mTxtRollos;
    private TextView mTxtTotal;
    private ScrollView mScroll;
    private ImageView mImgDelete;
    private TextView mCantidadLayout;
    private TextView mDescuentoLayout;
    private TextView mPrecioLayout;
    private TextView mTxtSemaforo;
    private Button mBtnEdit;
    /**
     * Code of the product being edited, copied from the passed product in showDetails; validate
     * refuses to send when it is empty.
     */
    private String mCodigoUnicoSeleccionado;
    /**
     * Lookup tables filled by buildFields: this one is keyed by "code color title", the next by
     * title alone, so products sharing a title keep only the last one in the description map.
     */
    private Map<String, Producto> mCodigoProductoMap;
    private Map<String, Producto> mDescripcionProductoMap;

    private boolean mReadOnly;
    private TextView mTxtTipoPrecio;
    private TextView mTxtPrecioLista;
    /**
     * Product line passed in KEY_PRODUCT; its order (getPedido) must be present, or onCreate
     * closes the screen.
     */
    Producto mProducto;

    private TextView mtxtProductoTipoVenta;

    /**
     * Same object as mProducto once onCreate assigns it, so setPrecio through either name changes
     * both.
     */
    private Producto mSelectedProduct;
    /**
     * Multiplier applied to price times quantity: 1.21 by default, 1.0 for "C3", 1.105 for "C2".
     * It stays 0 until the spinner reports a selection, and refreshTotalValue shows "USD 0,00"
     * while it is 0.
     */
    private double mCoeficiente;
    /**
     * Units available as reported by the stock lookup, with thousands dots removed; preset to 0 in
     * onCreate so getMaxStock has a number before the response arrives.
     */
    private Integer mStockDisponible;
    /**
     * Becomes true only after the available stock has parsed; the quantity and semaphore checks do
     * nothing until then.
     */
    private boolean mIsGotAvailable;

    /**
     * Set on the first touch or key event and never cleared. The checks that can switch the edit
     * button off require it, so text set by code before the user acts does not disable the button.
     */
    private boolean userIsInteracting;
    /**
     * From KEY_IS_ORDER_CONFIRMED; only on confirmed orders can a semaphore colour disable
     * editing.
     */
    private boolean mIsOrderConfirmed;
    /**
     * Current reason the edit button is disabled, one of the DISABLE_BY_ values or 0.
     */
    private int mAddDisableType;

    // Used for calling the listener only when the user stopped writing
    private long delay = 1000;
    /**
     * Time of the last price edit in milliseconds, read by input_finish_checker.
     */
    private long last_text_edit = 0;
    /**
     * Posts input_finish_checker. Each price edit adds another post without removing earlier ones,
     * so several runs can be pending at once.
     */
    private Handler handler = new Handler();

    /**
     * Focus flags kept by the focus listeners. The discount watcher writes the price and the price
     * watcher clears the discount. The discount watcher acts only while its field has focus, and
     * the price watcher clears the discount only while the price has focus, so the two do not keep
     * rewriting each other.
     */
    private boolean mPriceHasFocus;
    private boolean mDiscountHasFocus;

    /**
     * Runs delay ms after each price edit and refreshes the total only if the latest edit is more
     * than 500 ms old. With edits at 0 and 700 ms, the run at 1000 fails 1000 > 1200 and skips,
     * and the run at 1700 passes. With edits at 0 and 300 ms, both runs pass and the total
     * refreshes twice.
     */
    private Runnable input_finish_checker = () -> {
        if (System.currentTimeMillis() > (last_text_edit + delay - 500)) {
            refreshTotalValue();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_producto_edicion);
        mTxtPedidoNro = (TextView) findViewById(R.id.txtPedidoNro);
        mTxtClienteNombre = (TextView) findViewById(R.id.txtClienteNombre);
        mTxtCodigoUnico = (TextView) findViewById(R.id.txtCodigoUnico);
        mTxtCodigoUnico.setOnClickListener(this);
        mTxtDescripcion = (TextView) findViewById(R.id.txtDescripcion);
        mTxtCategoria = (TextView) findViewById(R.id.txtCategoria);
        mEdtCantidad = (EditText) findViewById(R.id.edtCantidad);
        mTxtMedidaPrecio = (TextView) findViewById(R.id.txtMedidaPrecio);
        mEdtDescuento = (EditText) findViewById(R.id.edtDescuento);
        mEdtPrecio = (EditText) findViewById(R.id.edtPrecio);
        mTxtMonedaPrecio = (TextView) findViewById(R.id.txtMonedaPrecio);
        mSpnTipoPrecio = (Spinner) findViewById(R.id.spnTipoPrecio);
        mtxtProductoTipoVenta = (TextView) findViewById(R.id.txtProductoTipoVenta);
        mLinearDisponible = (LinearLayout) findViewById(R.id.linear_disponible);
        mLinearReservado = (LinearLayout) findViewById(R.id.linear_reservado);
        mLinearReal = (LinearLayout) findViewById(R.id.linear_real);
        mTxtStockDisponible = (TextView) findViewById(R.id.txtStockDisponible);
        mTxtStockReservado = (TextView) findViewById(R.id.txtStockReservado);
        mTxtStockReal = (TextView) findViewById(R.id.txtStockReal);
        mTxtStockDisponibleM2 = (TextView) findViewById(R.id.txtStockDisponibleM2);
        mTxtRollos = (TextView) findViewById(R.id.txtRollos);
        mTxtTotal = (TextView) findViewById(R.id.txtTotal);
        mTxtSemaforo = (TextView) findViewById(R.id.txtSemaforo);
        mScroll = (ScrollView) findViewById(R.id.scrollView);
        mImgDelete = (ImageView) findViewById(R.id.imgDelete);
        mCantidadLayout = (TextView) findViewById(R.id.cantidadLayout);
        mDescuentoLayout = (TextView) findViewById(R.id.descuentoLayout);
        mPrecioLayout = (TextView) findViewById(R.id.precioLayout);
        mTxtPrecioLista = (TextView) findViewById(R.id.txtPrecioLista);
        mBtnEdit = (Button) findViewById(R.id.btnEdit);
        mTxtTipoPrecio = (TextView) findViewById(R.id.txtTipoPrecio);

        // Wait overlay held by the base class; onResume hides it.
        mFrameWait = (FrameLayout) findViewById(R.id.frame_wait);

        mBtnEdit.setOnClickListener(this);
        mImgDelete.setOnClickListener(this);

        // Intent flags default to false, so without KEY_READ_ONLY the screen is editable.
        mIsOrderConfirmed = getIntent().getBooleanExtra("KEY_IS_ORDER_CONFIRMED", false);
        mReadOnly = getIntent().getBooleanExtra("KEY_READ_ONLY", false);
        mProducto = getIntent().getParcelableExtra("KEY_PRODUCT");
        mStockDisponible = 0;
        // Read-only screens skip the stock lookup entirely; otherwise the lookup starts here,
        // before the order check below.
        if (mReadOnly)
            setReadOnly();
        else if (mProducto != null)
            getStockProducto(mProducto.getCodigo_unico());

        // Without the product or its order the fields cannot be filled, so the screen warns and
        // closes; return keeps the setup below from running.
        if (mProducto == null || mProducto.getPedido() == null) {
            DialogHelper.showTopToast(this, getString(R.string.no_product_info),
                    AlertType.WarningType.getValue());
            finish();
            return;
        }
        // showDetails fills the fields before initialize attaches the text watchers, so these
        // first values do not trigger totals, masks or stock checks.
        mSelectedProduct = mProducto;
        setupNavigationDrawer();
        buildFields();
        showDetails();
        initialize();
    }

    /**
     * Asks the server for the product's stock. The callback first passes the response error to
     * checkErrors and hands off to reLogin when it reports one; otherwise it switches to the UI
     * thread to update the views.
     */
    private void getStockProducto(String codigo_unico) {
        OrderController.getInstance().onStockProducto(UserController.getInstance().getUser(), codigo_unico, new SMResponse<StockProductoResponse>() {
            @Override
            public void onSuccess(StockProductoResponse response, int statusCode) {
                if (response != null) {
                    if (checkErrors(response.getError())) {
                        reLogin();
                        return;
                    }
                }
                runOnUiThread(() -> {
                    // Stock figures are shown when a stock record exists and its sin_stock is
                    // empty or not "1". Otherwise the stock rows are hidden and the edit button is
                    // marked active, so the product is treated as not stock-limited.
                    if (response != null && response.getStock() != null
                            && (StringHelper.isEmpty(response.getStock().getSin_stock()) || response.getStock().getSin_stock().compareTo("1") != 0)) {

                        try {
                            mLinearDisponible.setVisibility(View.VISIBLE);
                            // Thousands dots are removed before parsing, so "1.250" becomes 1250.
                            // A value with a decimal comma fails to parse and lands in the catch,
                            // which shows the error text and leaves mIsGotAvailable false.
                            mStockDisponible = Integer.valueOf(response.getStock().getStock_disponible().replace(".", ""));
                            mIsGotAvailable = true;

                            // Refreshes the square-metre and roll labels now that stock is known;
                            // the returned value is not used here.
                            getMaxStock(false);
                            // With stock, the button is marked active and the figure shown in the
                            // account_type_c1 colour. At zero or below, it is marked inactive with
                            // DISABLE_BY_INIT_STOCK and the figure turns red. This uses
                            // setActivated, while the other checks use setEnabled.
                            if (mStockDisponible > 0) {
                                mBtnEdit.setActivated(true);
                                mTxtStockDisponible.setTextColor(getResources().getColor(R.color.account_type_c1));
                            } else {
                                mBtnEdit.setActivated(false);
                                mAddDisableType = DISABLE_BY_INIT_STOCK;
                                mTxtStockDisponible.setTextColor(getResources().getColor(R.color.red));
                            }

                        } catch (Exception ex) {
                            Toast.makeText(getApplicationContext(), getString(R.string.unexpected_error) + ex.getMessage(), Toast.LENGTH_LONG).show();
                        }

                        try {
                            // Reserved and real stock rows appear only when reserved stock is
                            // above zero. A non-numeric value is caught and reported, leaving the
                            // rows' visibility unchanged.
                            if (Double.valueOf(response.getStock().getStock_reservado()) > 0) {
                                mTxtStockReservado.setText(response.getStock().getStock_reservado() + " " + ResourcesHelper.standardizedMeasure(response.getStock().getMedida()));
                                mTxtStockReal.setText(response.getStock().getStock() + " " + ResourcesHelper.standardizedMeasure(response.getStock().getMedida()));
                                mLinearReservado.setVisibility(View.VISIBLE);
                                mLinearReal.setVisibility(View.VISIBLE);
                            } else {
                                mLinearReservado.setVisibility(View.GONE);
                                mLinearReal.setVisibility(View.GONE);
                            }
                        } catch (Exception ex) {
                            Toast.makeText(getApplicationContext(), getString(R.string.unexpected_error) + ex.getMessage(), Toast.LENGTH_LONG).show();
                        }

                        mTxtStockDisponible.setText(response.getStock().getStock_disponible() + " " + ResourcesHelper.standardizedMeasure(response.getStock().getMedida()));
                    } else {
                        mLinearDisponible.setVisibility(View.GONE);
                        mLinearReservado.setVisibility(View.GONE);
                        mLinearReal.setVisibility(View.GONE);
                        mBtnEdit.setActivated(true);
                    }
                });
            }

            @Override
            public void onFailure(IOException error, int statusCode) {
                runOnUiThread(() -> {
                    hideProgress();

                    // On a network failure the wait overlay is hidden and a retry dialog repeats
                    // the lookup with the same code.
                    DialogHelper.reintentar(ProductoEdicionActivity.this, v
                            -> getStockProducto(codigo_unico));
                });
            }
        });
    }

    /**
     * Returns the largest quantity allowed in the product's own unit. For "m2" products with both
     * dimensions set, available units are multiplied by the area of one unit: fija 2 and variable
     * 25 with 3 units give 150. With agregarMargen an extra 40% of one unit is allowed, 150 + 20 =
     * 170. Otherwise the raw unit count is returned and the rolls label is hidden.
     */
    private double getMaxStock(boolean agregarMargen) {
        String medida = mProducto.getMedida();
        if (!StringHelper.isEmpty(medida))
            if (medida.toLowerCase().compareTo("m2") == 0)
                if (!StringHelper.isEmpty(mProducto.getMedida_fija()) && !StringHelper.isEmpty(mProducto.getMedida_variable())) {

                    double medida_fija = Double.parseDouble(mProducto.getMedida_fija());
                    double medida_variable = Double.parseDouble(mProducto.getMedida_variable());
                    double stokDisponible = Double.valueOf(mStockDisponible);

                    double stockM2 = stokDisponible * (medida_fija * medida_variable);
                    if (agregarMargen)
                        stockM2 += ((medida_fija * medida_variable) * 0.4);
                    else {
                        // Without the margin the formatted area is shown as a label; when the
                        // formatted text ends in ",00", those three characters are dropped so
                        // whole areas show no decimals.
                        String stockStr = StringHelper.formatAmount(String.valueOf(StringHelper.round(stockM2, 2)));
                        String finStr = stockStr.substring(stockStr.length() - 3);
                        if (finStr.compareTo(",00") == 0)
                            stockStr = stockStr.substring(0, stockStr.length() - 3);
                        mTxtStockDisponibleM2.setText(stockStr + " " + medida);
                        mTxtStockDisponibleM2.setVisibility(View.VISIBLE);
                    }
                    try {
                        // Computes the rolls needed for the typed quantity. The "1.234,5" style
                        // text is turned into a number, divided by both dimensions and rounded to
                        // one decimal; with the dimensions above, 60 gives 1.2. Unless its
                        // formatted text ends in ",00", the value gets a leading "~". A parse
                        // failure is ignored and leaves the label as it was.
                        String rollos = StringHelper.formatAmount(String.valueOf(StringHelper.round(Double.parseDouble(StringHelper.formatAmount(mEdtCantidad.getText().toString().trim()).replace(".", "").replace(",", ".")) / medida_fija / medida_variable, 1)));
                        String finStr = rollos.substring(rollos.length() - 3);
                        if (finStr.compareTo(",00") == 0)
                            rollos = rollos.substring(0, rollos.length() - 3);
                        else
                            rollos = "~" + rollos;
                        mTxtRollos.setText(rollos + " rollo(s)");
                        mTxtRollos.setVisibility(View.VISIBLE);
                    } catch (Exception ex) {
                    }
                    return stockM2;
                }
        mTxtRollos.setVisibility(View.GONE);
        return Double.valueOf(mStockDisponible);
    }

    /**
     * Locks every input and hides the delete icon and edit button when the client is flagged
     * uncollectable (1) or cantAddOrDeleteProduct rejects changes to this order.
     */
    private void checkIfCanEdit() {
        if (mProducto.getPedido().getCliente_incobrable() == 1 || cantAddOrDeleteProduct(mProducto.getPedido())) {
            mTxtCodigoUnico.setEnabled(false);
            mTxtCategoria.setEnabled(false);
            mEdtCantidad.setEnabled(false);
            mEdtDescuento.setEnabled(false);
            mSpnTipoPrecio.setEnabled(false);
            mEdtPrecio.setEnabled(false);
            mBtnEdit.setEnabled(false);
            mImgDelete.setVisibility(View.INVISIBLE);
            mBtnEdit.setVisibility(View.GONE);
        }
    }

    /**
     * Called after showDetails, so the fields already hold the product's values. Attaches the
     * discount, price and quantity watchers, then the price-type listener and the focus listeners.
     */
    private void initialize() {
        checkIfCanEdit();
        mEdtDescuento.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputes the price from the discount, read as a whole-number percentage of the
                // passed product's net price. The base comes from getPrecio_neto, which this class
                // never sets, so discounts do not compound. Example: net "1.000,50" fails the
                // first parse, the fallback turns it into 1000.50, and a discount of 10 gives
                // 1000.50 - 100.05 = 900.45.
                if (mDiscountHasFocus){
                    if (mSelectedProduct != null) {
                        String precioNetoStr = mProducto.getPrecio_neto();
                        String discountStr = mEdtDescuento.getText().toString().trim();

                            // An emptied discount counts as 0, restoring the full net price.
                            if (StringHelper.isEmpty(discountStr)) {
                                discountStr = "0";
                            }
                            double precioNeto = 0;
                            double precioSinDescuento = 0;
                            int descuento = 0;
                            try {
                                precioNeto = Double.valueOf(precioNetoStr);
                                precioSinDescuento = Double.valueOf(precioNetoStr);
                                descuento = Integer.valueOf(discountStr);
                            } catch (Exception ex) {
                                String precio = precioNetoStr.replace(".", "").replace(",", ".");
                                precioNeto = Double.valueOf(precio);
                                precioSinDescuento = Double.valueOf(precio);
                                descuento = Integer.valueOf(discountStr);
                            }
                            double precioFinal = precioNeto - (precioSinDescuento * descuento / 100);
                            String descuentoStr = StringHelper.comma2Decimals(precioFinal);
                            // Writing the price fires the price watcher. Because the price field
                            // lacks focus at that moment, the watcher reformats the price without
                            // clearing this discount.
                            mEdtPrecio.setText(StringHelper.formatAmount(descuentoStr));
                        }
                    if (!StringHelper.isEmpty(mEdtDescuento.getText().toString().trim())) {
                        refreshTotalValue();
                        mScroll.fullScroll(View.FOCUS_DOWN);
                    }
                    // Keeps focus on the discount field after the scroll down to the total.
                    mEdtDescuento.requestFocus();
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //Da comma en centavos
        mEdtPrecio.addTextChangedListener(new TextWatcher() {
            // Last text this watcher wrote itself; when the field already shows it, the reformat
            // is skipped.
            private String current = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cents mask: dots, commas, dollar signs and spaces are removed and the digits are
                // read as cents, then Canadian currency format is applied. Commas pass through "%"
                // so the two separators can trade places. Typing 1234567 gives 12345.67, then
                // "$12,345.67", then "12.345,67". The watcher removes itself while it sets the
                // text so the change does not re-enter it.
                if (!s.toString().equals(current) && !StringHelper.isEmpty(mEdtPrecio.getText().toString())) {
                    mEdtPrecio.removeTextChangedListener(this);

                    String cleanString = s.toString().replaceAll("[$,.\\s]", "");
                    double parsed = Double.parseDouble(cleanString);
                    String formatted = NumberFormat.getCurrencyInstance(Locale.CANADA).format((parsed / 100));
                    formatted = formatted.replace("$", "");
                    formatted = formatted.replace("€", "");
                    formatted = formatted.replace(",", "%");
                    formatted = formatted.replace(".", ",");
                    formatted = formatted.replace("%", ".");
                    current = formatted;

                    mEdtPrecio.setText(formatted);
                    // The formatted price is also stored on the product object, which is the same
                    // one held in mProducto.
                    mSelectedProduct.setPrecio(formatted);
                    mEdtPrecio.setSelection(formatted.length());

                    mEdtPrecio.addTextChangedListener(this);
                }
                // A price typed by the user replaces any discount, so the discount is cleared; the
                // discount watcher ignores that change because its field lacks focus.
                if (mPriceHasFocus){
                    mEdtDescuento.setText(""); //borro el descuento cuando edito el precio
                }
                // Skips the refresh while the text ends in "." or ","; otherwise it refreshes at
                // once, scrolls to the total and keeps focus on the price.
                if (!StringHelper.isEmpty(mEdtPrecio.getText().toString().trim()) &&
                        mEdtPrecio.getText().toString().substring(mEdtPrecio.getText().toString().length() - 1).compareTo(".") != 0 &&
                        mEdtPrecio.getText().toString().substring(mEdtPrecio.getText().toString().length() - 1).compareTo(",") != 0) {
                    refreshTotalValue();
                    if (mScroll != null) {
                        mScroll.fullScroll(View.FOCUS_DOWN);
                    }
                    mEdtPrecio.requestFocus();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Schedules the debounced refresh checked by input_finish_checker.
                if (s.length() > 0) {
                    last_text_edit = System.currentTimeMillis();
                    handler.postDelayed(input_finish_checker, delay);
                }
            }
        });

        mEdtCantidad.addTextChangedListener(new TextWatcher() {
            private String current = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Decimal measures get the same cents mask as the price, so typing 150 shows
                    // "1,50"; other measures keep the digits as typed. The total is refreshed on
                    // every change either way.
                    if (isDecimalMeasure(mSelectedProduct.getMedida())){
                        if (!s.toString().equals(current) && !StringHelper.isEmpty(mEdtCantidad.getText().toString())) {
                            mEdtCantidad.removeTextChangedListener(this);

                            String cleanString = s.toString().replaceAll("[$,.\\s]", "");
                            double parsed = Double.parseDouble(cleanString);
                            String formatted = NumberFormat.getCurrencyInstance(Locale.CANADA).format((parsed / 100));
                            formatted = formatted.replace("$", "");
                            formatted = formatted.replace("€", "");
                            formatted = formatted.replace(",", "%");
                            formatted = formatted.replace(".", ",");
                            formatted = formatted.replace("%", ".");
                            current = formatted;

                            mEdtCantidad.setText(formatted);
                            mEdtCantidad.setSelection(formatted.length());

                            mEdtCantidad.addTextChangedListener(this);
                        }
                    }
                refreshTotalValue();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-checks the quantity against stock in two cases. One is when the user has
                // interacted, stock is known and nothing else has disabled the button. The other
                // is when this check itself disabled it. It therefore only re-enables a button it
                // switched off itself.
                if ((userIsInteracting && mIsGotAvailable && mAddDisableType == 0) || mAddDisableType == DISABLE_BY_REQUIRED_STOCK) {
                    if (!checkIfStockAvailable()) {
                        mAddDisableType = DISABLE_BY_REQUIRED_STOCK;
                        mBtnEdit.setEnabled(false);
                    }
                    else{
                        mAddDisableType = 0;
                        mBtnEdit.setEnabled(true);
                    }
                }
            }
        });
        // The price-type and focus listeners are attached last; the order's default price type is
        // applied only when there is no passed product.
        setCoeficienteListener();
        setChangeTotalValueListener();
        if(mProducto == null)
            setTipoPrecioDefault();
    }

    /**
     * Returns false and shows an error under the quantity when the typed quantity exceeds
     * getMaxStock(true), which includes the margin. With a limit of 170, typing 175 fails and the
     * message shows 170. An empty quantity passes and clears the error.
     */
    private boolean checkIfStockAvailable() {
        boolean result = true;
        double stockMax = getMaxStock(true);
        if (!StringHelper.isEmpty(mEdtCantidad.getText().toString())) {
            if (Double.parseDouble(StringHelper.formatAmount(mEdtCantidad.getText().toString().trim()).replace(".", "").replace(",", ".")) > stockMax) {
                showError(mCantidadLayout, getString(R.string.product_quantity_max_over) + " " + (int) StringHelper.round(stockMax, 2)
                        + " " + mTxtMedidaPrecio.getText().toString());
                result = false;
            }
        }
        if (result)
            hideError(mCantidadLayout);
        return result;
    }

    //Apaga controles si es solo lectura
    private void setReadOnly() {
        // Called from onCreate right after the views are found. The product code stays clickable,
        // so its price details can still be opened.
        setTitle(getString(R.string.item_info_product));
        mEdtCantidad.setEnabled(false);
        mEdtDescuento.setEnabled(false);
        mEdtPrecio.setEnabled(false);
        mSpnTipoPrecio.setEnabled(false);
        mBtnEdit.setVisibility(View.GONE);
        mImgDelete.setVisibility(View.GONE);
    }

    /**
     * Fills the labels and inputs from the passed product. After the first check, getPedido is
     * used unguarded because onCreate has already closed the screen when it is null.
     */
    private void showDetails() {
        if (mProducto != null) {
            if (mProducto.getPedido() != null)
                mTxtPedidoNro.setText(String.valueOf(mProducto.getPedido().getId()));
            setPriceList();

            mTxtClienteNombre.setText(mProducto.getPedido().getCliente());
            mTxtTipoPrecio.setText(mProducto.getTipo_precio());
            setTextColor(mTxtTipoPrecio, "KEY_ACCOUNT_TYPE");
            mTxtCodigoUnico.setText(mProducto.getCodigo_unico());
            mCodigoUnicoSeleccionado = mProducto.getCodigo_unico();
            // The description is rendered as HTML.
            mTxtDescripcion.setText(Html.fromHtml(mProducto.getDescripcion()));
            mTxtCategoria.setText(mProducto.getCategoria_nombre());
            if (!StringHelper.isEmpty(mProducto.getCantidad())) {
                setCantidad(mProducto.getCantidad());
            }
            mTxtMedidaPrecio.setText(ResourcesHelper.standardizedMeasure(mProducto.getMedida()));
            if (!StringHelper.isEmpty(mProducto.getDescuento())) {
                mEdtDescuento.setText(mProducto.getDescuento());
            }
            setSelectionSprinner(mSpnTipoPrecio, R.array.tipo_precio_array, mProducto.getTipo_precio(), R.layout.item_spinner_media, R.layout.simple_spinner_item);
            // The net price goes into the price field before the watchers exist, so it is
            // formatted by formatAmount only, without the cents mask.
            mEdtPrecio.setText(StringHelper.formatAmount(mProducto.getPrecio_neto()));
            if (!StringHelper.isEmpty(mProducto.getTipo_venta())) {
                // Returns ("DEVOLUCION") and faults ("FALLA") are shown in red, and other sale
                // types in the account colour; the label capitalises the first letter.
                if (mProducto.getTipo_venta().trim().toUpperCase().compareTo("DEVOLUCION") == 0 ||
                        mProducto.getTipo_venta().trim().toUpperCase().compareTo("FALLA") == 0)
                    mtxtProductoTipoVenta.setTextColor(getResources().getColor(R.color.red));
                else
                    mtxtProductoTipoVenta.setTextColor(getResources().getColor(R.color.account_type_c1));
                mtxtProductoTipoVenta.setText(mProducto.getTipo_venta().substring(0, 1).toUpperCase() + mProducto.getTipo_venta().substring(1));
            }
            // Stores the product's precio_monto as its price.
            mSelectedProduct.setPrecio(mProducto.getPrecio_monto());
            mTxtMonedaPrecio.setText(mProducto.getPrecio_moneda());
        }
    }

    /**
     * Shows as list price the catalog price of the first product in OrderController's list with
     * the same code; the label is left unchanged when none matches.
     */
    private void setPriceList() {
        List<Producto> productos = OrderController.getInstance().getmProductos();
        if (productos != null && productos.size() > 0) {
            for (Producto producto : productos) {
                if (producto == null) continue;
                if (!StringHelper.isEmpty(producto.getCodigo_unico()) && producto.getCodigo_unico().compareTo(mProducto.getCodigo_unico()) == 0) {
                    mTxtPrecioLista.setText(StringHelper.formatAmount(producto.getPrecio()));
                    break;
                }
            }
        }
    }

    /**
     * Preselects the order's price type in the spinner, trimmed and upper-cased, when the order
     * has one.
     */
    private void setTipoPrecioDefault() {
        if (!StringHelper.isEmpty(mProducto.getPedido().getTipo_precio())) {
            setSelectionSprinner(mSpnTipoPrecio, R.array.tipo_precio_array, mProducto.getPedido().getTipo_precio()
                    .trim().toUpperCase(), R.layout.item_spinner_media, R.layout.simple_spinner_item);
        }
    }

    /**
     * Leaving the price, quantity or discount field refreshes the total; the price and discount
     * listeners also record focus for their watchers.
     */
    private void setChangeTotalValueListener() {
        mEdtPrecio.setOnFocusChangeListener((view, hasFocus) -> {
            mPriceHasFocus = hasFocus;
            if (!hasFocus) {
                refreshTotalValue();
            }
        });

        mEdtCantidad.setOnFocusChangeListener((view, hasFocus) -> {
           if (!hasFocus) {
                refreshTotalValue();
            }
        });

        mEdtDescuento.setOnFocusChangeListener((view, hasFocus) -> {
            mDiscountHasFocus = hasFocus;
            if (!hasFocus) {
                if (StringHelper.isEmpty(mEdtDescuento.getText().toString())) {
                    mEdtDescuento.setText("");
                }
                refreshTotalValue();
            }
        });
    }

    //evento de coeficiente
    private void setCoeficienteListener() {
        // A selection change sets the coefficient and refreshes the total. Price 100, quantity 2
        // and "C2" give 100 × 2 × 1.105 = 221. Any type other than "C3" or "C2" uses 1.21, giving
        // 242.
        mSpnTipoPrecio.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mCoeficiente = 1.21;
                switch (mSpnTipoPrecio.getSelectedItem().toString()) {
                    case "C3":
                        mCoeficiente = 1.0;
                        break;
                    case "C2":
                        mCoeficiente = 1.105;
                        break;
                }
                refreshTotalValue();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Decimal measures keep the amount formatted; other measures show the whole part only, so
     * "3.7" becomes 3. The input must parse with Double.valueOf, so it uses a dot as the decimal
     * mark.
     */
    private void setCantidad(String cantidad) {
        if (isDecimalMeasure(mSelectedProduct.getMedida()))
            mEdtCantidad.setText(StringHelper.formatAmount(cantidad));
        else
            mEdtCantidad.setText(String.valueOf(Double.valueOf(cantidad).intValue()));
    }

    /**
     * Sets a default quantity from the product's dimensions. When both are above zero it uses
     * their product, so 25 × 2 = 50. When medida_variable is 0 and medida_fija is above zero it
     * uses medida_fija. Any other case gives "1".
     */
    private void setDefaultValue(Producto producto) {
        if (Double.valueOf(producto.getMedida_variable()) > 0 && Double.valueOf(producto.getMedida_fija()) > 0)
            setCantidad(String.valueOf(Double.valueOf(producto.getMedida_variable()) * Double.valueOf(producto.getMedida_fija())));
        else if (Double.valueOf(producto.getMedida_variable()) == 0 && Double.valueOf(producto.getMedida_fija()) > 0)
            setCantidad(ResourcesHelper.standardizedMeasure(producto.getMedida_fija()));
        else
            mEdtCantidad.setText("1");
    }

    /**
     * For "Falla" and "Devolucion" sales the total turns red and becomes negative. "USD 1.234,00"
     * splits on "USD " into an empty part and "1.234,00", giving "USD  -1.234,00". This runs after
     * refreshTotalValue has reset the colour to grey, so the red is not overwritten.
     */
    private void formatTotalValueByTipoVenta() {
        String tipoVenta = mtxtProductoTipoVenta.getText().toString().toUpperCase();
        //Si es falla o devolucion el total debe estar en rojo.
        if (tipoVenta.compareToIgnoreCase("Falla") == 0 || tipoVenta.compareToIgnoreCase("Devolucion") == 0) {
            mTxtTotal.setTextColor(getResources().getColor(R.color.red));
            String[] vect = mTxtTotal.getText().toString().split("USD ");
            if (vect.length == 2) {
                mTxtTotal.setText("USD" + "  -" + vect[1]);
            }
        }
    }

    /**
     * Recomputes total = price × quantity × coefficient from the "1.234,56" style fields; for
     * example, "1.234,50" × 2 × 1.0 = 2469. It computes only when the total label and the price
     * are non-empty and a coefficient is set; otherwise it shows "USD 0,00". A parse failure is
     * swallowed and the previous total stays. In every case the semaphore is then reset to white
     * and a new colour requested.
     */
    private void refreshTotalValue() {
        try {
            if (StringHelper.isEmpty(mTxtTotal.getText().toString().trim()) == false &&
                    StringHelper.isEmpty(mEdtPrecio.getText().toString().trim()) == false && mCoeficiente > 0) {
                //total = precio * cantidad * coeficiente;
                double precio = Double.valueOf(StringHelper.formatAmount(mEdtPrecio.getText().toString()).replace(".", "").replace(",", "."));
                // Dots are dropped as thousands separators and the comma becomes a decimal point,
                // so "1,5" reads as 1.5.
                double cantidad = Double.valueOf(mEdtCantidad.getText().toString().replace(".", "").replace(",", "."));
                double total = precio * cantidad * mCoeficiente;
                mTxtTotal.setText("USD " + StringHelper.formatAmount(String.valueOf(total)));
            } else {
                mTxtTotal.setText("USD 0,00");
            }
        } catch (Exception e) {
        }
        // White placeholder until refreshSemaphoreColor's response paints the returned colour.
        ResourcesHelper.changeDrawableColor(mTxtSemaforo, R.drawable.new_product_state, "#fff");
        mTxtTotal.setTextColor(getResources().getColor(R.color.home_gray));
        refreshSemaphoreColor();

        formatTotalValueByTipoVenta();
        // The semaphore shows only for "VENTA" sales, or for "NORMAL" sales when the order is not
        // marked as failed.
        if (mtxtProductoTipoVenta.getText().toString().toUpperCase().compareTo("VENTA") == 0 ||
                (mtxtProductoTipoVenta.getText().toString().toUpperCase().compareTo("NORMAL") == 0 && !mProducto.getPedido().isFailure()))
            mTxtSemaforo.setVisibility(View.VISIBLE);
        else
            mTxtSemaforo.setVisibility(View.GONE);
    }

    /**
     * Shows a close icon at the start of the search field while it holds text, and removes the
     * icons when it is empty.
     */
    public void showHideSearch(CustomEditText edtSearch) {
        boolean isVisible = edtSearch != null && edtSearch.getText().toString().length() > 0;
        if (isVisible) {
            edtSearch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_black, 0, 0, 0);
        } else {
            edtSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * Rebuilds the two lookup maps from OrderController's product list, taking only products with
     * both a code and a title; a later product with the same key replaces the earlier one.
     */
    private void buildFields() {
        mCodigoProductoMap = new HashMap<>();
        mDescripcionProductoMap = new HashMap<>();

        List<Producto> mProductos = OrderController.getInstance().getmProductos();
        if (mProductos != null && mProductos.size() > 0) {
            List<String> mCodigoList = new ArrayList<>();
            List<String> mTituloList = new ArrayList<>();
            List<String> mCategoriaList = new ArrayList<>();

            for (Producto producto : mProductos) {
                if (producto == null) continue;

                if (!StringHelper.isEmpty(producto.getCodigo_unico()) && !StringHelper.isEmpty(producto.getTitulo())) {
                    mCodigoProductoMap.put(producto.getCodigo_unico() + " " + producto.getColor() + " " + producto.getTitulo(), producto);
                    mDescripcionProductoMap.put(producto.getTitulo(), producto);
                    mCodigoList.add(producto.getCodigo_unico() + " " + producto.getColor() + " " + producto.getTitulo());
                    mTituloList.add(producto.getTitulo());
                    mCategoriaList.add(producto.getCategoria_nombre());
                }
            }
        }
    }

    /**
     * Runs every check instead of stopping at the first, so all field errors are shown together,
     * followed by one summary toast when any check failed.
     */
    private boolean validate() {
        boolean isValid = true;

        if (cantAddOrDeleteProduct(mProducto.getPedido())) {
            DialogHelper.showTopToast(this, getString(R.string.product_deleted_error), AlertType.ErrorType.getValue());
            isValid = false;
        }

        if (StringHelper.isEmpty(mCodigoUnicoSeleccionado)) {
            DialogHelper.showTopToast(this, getString(R.string.product_invalid_unique_code), AlertType.WarningType.getValue());
            isValid = false;
        }

        if (StringHelper.isEmpty(mTxtCodigoUnico.getText().toString()) || StringHelper.isEmpty(mTxtDescripcion.getText().toString())) {
            DialogHelper.showTopToast(this, getString(R.string.product_empty_fields), AlertType.InfoType.getValue());
            isValid = false;
        }

        if (StringHelper.isEmpty(mEdtCantidad.getText().toString())) {
            showError(mCantidadLayout, getString(R.string.product_invalid_quantity));
            isValid = false;
        } else {
            hideError(mCantidadLayout);
        }
        // The stock limit with margin applies only when the product's sin_control_stock is "0";
        // getMaxStock also refreshes the rolls label as a side effect.
        double stockMax = getMaxStock(true);
        if (mProducto.getSin_control_stock().compareTo("0") == 0) {
            if (Double.parseDouble(StringHelper.formatAmount(mEdtCantidad.getText().toString().trim()).replace(".", "").replace(",", ".")) > stockMax) {
                showError(mCantidadLayout, getString(R.string.product_quantity_max_over) + " " + StringHelper.round(stockMax, 2) + " " + mTxtMedidaPrecio.getText().toString());
                isValid = false;
            }
        }

        if (StringHelper.isEmpty(mEdtPrecio.getText().toString())) {
            showError(mPrecioLayout, getString(R.string.empty_price));
            isValid = false;
        } else {
            hideError(mPrecioLayout);
        }

        if (!isValid) {
            DialogHelper.showLongTopToast(this, getString(R.string.empty_some_field), AlertType.ErrorType.getValue());
        }

        return isValid;
    }

    /**
     * Builds a new Producto from the screen fields. Quantity and price are sent with "." as the
     * decimal mark and no thousands separators. The order is attached only when its tipo_venta is set.
     */
    private Producto buildProduct() {
        Producto producto = new Producto();
        producto.setCodigo_unico(mTxtCodigoUnico.getText().toString().trim());
        // Quantity goes through formatAmount before conversion, while the price field already
        // carries the masked "1.234,56" form.
        producto.setCantidad(StringHelper.formatAmount(mEdtCantidad.getText().toString().trim()).replace(".", "").replace(",", "."));
        producto.setPrecio(mEdtPrecio.getText().toString().trim().replace(".", "").replace(",", "."));
        producto.setPrecio_moneda(mTxtMonedaPrecio.getText().toString());
        producto.setTipo_precio(mSpnTipoPrecio.getSelectedItem().toString());
        producto.setDescuento(mEdtDescuento.getText().toString().trim());
        if (mProducto != null && mProducto.getPedido() != null) {
            if (!StringHelper.isEmpty(mProducto.getPedido().getTipo_venta()))
                producto.setPedido(mProducto.getPedido());
        }
        return producto;
    }

    /**
     * Sends the current screen values from buildProduct and applies the returned colour. On a
     * confirmed order, a colour other than "#090" or "#039" disables editing for users whose
     * pedidos_admin is not "1". That happens only when the user has interacted, stock is known and
     * nothing else disabled the button. Otherwise the button is re-enabled if the semaphore was
     * the reason. Failures are ignored, so the semaphore stays white.
     */
    private void refreshSemaphoreColor() {
        Producto producto = buildProduct();

        OrderController.getInstance().onProductoSemaforo(UserController.getInstance().getUser(), producto, new SMResponse<SemaforoResponse>() {
            @Override
            public void onSuccess(SemaforoResponse response, int statusCode) {
                if (response != null) {
                    if (checkErrors(response.getError())) {
                        reLogin();
                        return;
                    }
                }

                runOnUiThread(() -> {
                    if (response != null && !StringHelper.isEmpty(response.getSemaforo())) {
                        UserPermission permission = UserController.getInstance().getUserPermission();
                        if (mIsOrderConfirmed &&
                                response.getSemaforo().compareTo("#090") != 0 &&
                                response.getSemaforo().compareTo("#039") != 0 &&
                                permission.getPedidos_admin().compareTo("1") != 0) {
                            if (userIsInteracting && mIsGotAvailable && mAddDisableType == 0) {
                                mAddDisableType = DISABLE_BY_SEMAPHORE;
                                mBtnEdit.setEnabled(false);
                            }
                        } else if (mAddDisableType == DISABLE_BY_SEMAPHORE) {
                            mBtnEdit.setEnabled(true);
                            mAddDisableType = 0;
                        }
                        ResourcesHelper.changeDrawableColor(mTxtSemaforo, R.drawable.new_product_state, response.getSemaforo());
                    }
                });
            }

            @Override
            public void onFailure(IOException error, int statusCode) {
            }
        });
    }

    /**
     * Sends the edited product for the passed product's order. A reply carrying the order returns
     * it as "ORDER", with the edited line as "NEW_PRODUCT", under RESULT_OK and closes the screen.
     * A reply without the order, or a network failure, shows a retry dialog that resends the same
     * product.
     */
    final void editProduct(Producto producto) {
        String orderId = null;

        if (mProducto != null && mProducto.getPedido() != null) {
            orderId = String.valueOf(mProducto.getPedido().getId());
        }
        showProgress();

        OrderController.getInstance().onProductoEditar(UserController.getInstance().getUser(), orderId, producto, new SMResponse<ProductoNuevoResponse>() {
            @Override
            public void onSuccess(ProductoNuevoResponse response, int statusCode) {
                if (response != null) {
                    if (checkErrors(response.getError())) {
                        reLogin();
                        return;
                    }
                }
                runOnUiThread(() -> {
                    hideProgress();
                    if (response != null && response.getPedido() != null) {
                        DialogHelper.showTopToast(ProductoEdicionActivity.this, getString(R.string.edited_product_ok), AlertType.SuccessType.getValue());
                        Intent result = new Intent();
                        result.putExtra("NEW_PRODUCT", response.getPedido_producto());
                        result.putExtra("ORDER", response.getPedido());
                        setResult(RESULT_OK, result);
                        finish();
                    } else {
                        DialogHelper.reintentar(ProductoEdicionActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                editProduct(producto);
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(IOException error, int statusCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(ProductoEdicionActivity.this, v -> {
                        editProduct(producto);
                    });
                });
            }
        });
    }

    /**
     * Deletes the line whose code is in the code label. Success needs a non-empty
     * pedido_producto_eliminado; the product id then goes back as "KEY_DELETED_PRODUCT" with the
     * order as "ORDER" under RESULT_OK. Otherwise a retry dialog calls this method again.
     */
    final void deleteProduct() {
        String orderId = null;

        if (mProducto != null && mProducto.getPedido() != null) {
            orderId = String.valueOf(mProducto.getPedido().getId());
        }
        showProgress();

        OrderController.getInstance().onProductoEliminar(UserController.getInstance().getUser(), orderId, mTxtCodigoUnico.getText().toString().trim(), new SMResponse<ProductoEliminarResponse>() {
            @Override
            public void onSuccess(ProductoEliminarResponse response, int statusCode) {
                if (response != null) {
                    if (checkErrors(response.getError())) {
                        reLogin();
                        return;
                    }
                }

                runOnUiThread(() -> {
                    hideProgress();
                    if (response != null && !StringHelper.isEmpty(response.getPedido_producto_eliminado())) {
                        DialogHelper.showTopToast(ProductoEdicionActivity.this, getString(R.string.product_deleted),
                                AlertType.SuccessType.getValue());
                        Intent result = new Intent();

                        result.putExtra("KEY_DELETED_PRODUCT", mProducto.getProducto_id());
                        result.putExtra("ORDER", response.getPedido());
                        setResult(RESULT_OK, result);
                        finish();
                    } else {
                        DialogHelper.reintentar(ProductoEdicionActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteProduct();
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(IOException error, int statusCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(ProductoEdicionActivity.this, v -> {
                        deleteProduct();
                    });
                });
            }
        });
    }

    /**
     * Edit validates first and then sends a freshly built product. Tapping the code opens the
     * price detail screen once for each listed product whose code matches. Every click is also
     * passed on to super.onClick.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnEdit:
                if (validate()) {
                    editProduct(buildProduct());
                }
                break;
            case R.id.txtCodigoUnico:
                List<Producto> productos = OrderController.getInstance().getmProductos();
                if (productos != null && productos.size() > 0) {
                    for (Producto producto : productos) {
                        if (producto == null) continue;
                        if (!StringHelper.isEmpty(producto.getCodigo_unico()) && !StringHelper.isEmpty(mProducto.getCodigo_unico()) && producto.getCodigo_unico().compareTo(mProducto.getCodigo_unico()) == 0) {
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("KEY_PRICE", producto);
                            IntentHelper.goToPrecioDetalle(this, bundle);
                        }
                    }
                }
                break;
            case R.id.imgDelete:
                DialogHelper.createConfirmationMessage(ProductoEdicionActivity.this, getString(R.string.confirmation_delete_title),
                        getString(R.string.confirmation_delete_product_msg),
                        getString(R.string.borrar),
                        getString(R.string.cancelar),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The order is checked again when the user confirms, and the
                                // delete is sent only if cantAddOrDeleteProduct still allows it.
                                if (cantAddOrDeleteProduct(mProducto.getPedido())) {
                                    DialogHelper.showTopToast(ProductoEdicionActivity.this, getString(R.string.product_deleted_error), AlertType.ErrorType.getValue());
                                } else {
                                    deleteProduct();
                                }
                            }
                        },
                        getResources().getColor(R.color.state_reject),
                        getResources().getColor(R.color.colorPrimary)
                );
                break;
        }
        super.onClick(v);
    }

    /**
     * Marks that the user has acted, which lets the quantity and semaphore checks run.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        userIsInteracting = true;
    }

    /**
     * Hides the wait overlay each time the screen returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mFrameWait != null)
            mFrameWait.setVisibility(View.GONE);
    }
}
