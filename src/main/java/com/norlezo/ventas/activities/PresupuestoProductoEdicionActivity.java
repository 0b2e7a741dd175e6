/*
 * Shows one budget line item passed in through the intent and lets the user change its quantity,
 * price, discount and price type, then sends an edit or a deletion to the server through
 * OrderController. onCreate reads the extras, showDetails fills the fields from that line item,
 * and initialize then attaches the text watchers, focus listeners and price-type spinner listener.
 * Edits to the fields lead into refreshTotalValue, which recomputes the shown total and asks the
 * server for a semaphore colour built from the current fields by buildProduct. On screen, amounts
 * use dots for thousands and a comma for decimals, and they are turned back into dot-decimal
 * strings before parsing or sending. Edit and delete hand their outcome back to the caller through
 * setResult and finish.
 */
package com.norlezo.ventas.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norlezo.ventas.R;
import com.norlezo.ventas.api.response.PresupuestoProductoEliminarResponse;
import com.norlezo.ventas.api.response.PresupuestoProductoResponse;
import com.norlezo.ventas.api.response.SemaforoResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.OrderController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Presupuesto;
import com.norlezo.ventas.model.entity.PresupuestoProducto;
import com.norlezo.ventas.model.entity.Producto;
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
 * Acts as its own click listener so onClick can route the edit button and the delete icon, and
 * each click is also passed on to BaseActivity.onClick.
 */
public class PresupuestoProductoEdicionActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTxtPresupuestoNro;
    private TextView mTxtClienteNombre;
    private TextView mTxtTipoPrecio;
    private TextView mTxtCodigoUnico;
    private TextView mTxtDescripcion;
    private TextView mTxtCategoria;
    private EditText mEdtCantidad;
    private EditText mEdtDescuento;
    private TextView mTxtMedidaPrecio;
    private EditText mEdtPrecio;
    private TextView mTxtMonedaPrecio;
    private Spinner mSpnTipoPrecio;
    private Spinner mSpnTipoVenta;
    private TextView mTxtTotal;
    private TextView mTxtSemaforo;
    private TextView mCantidadLayout;
    private TextView mPrecioLayout;
    private Button mBtnEdit;
    private ImageView mImgDelete;
    private String mBudgetId;
    /**
     * Holds only the line item's net price, set once in showDetails; the discount watcher always
     * applies the percentage to this base rather than to the current price field, so repeated
     * discounts do not compound.
     */
    private Producto mProduct;
    private Producto mSelectedProduct;
    /**
     * validate rejects the form while this is empty.
     */
    private String mCodigoUnicoSeleccionado;
    /**
     * Filled by buildFields, keyed by "code color title"; when two products share a key, the later
     * one in the list wins.
     */
    private Map<String, Producto> mCodigoProductoMap;
    /**
     * Filled by buildFields and keyed by title alone, so products sharing a title overwrite each
     * other.
     */
    private Map<String, Producto> mDescripcionProductoMap;
    private ScrollView mScroll;
    /**
     * Multiplier picked by the price-type spinner; it stays 0 until the spinner reports a
     * selection, and while it is not positive refreshTotalValue shows a zero total.
     */
    private double mCoeficiente;
    /**
     * Line item being edited, taken from the intent; showDetails, setCantidad and the quantity
     * watcher read it directly, so the activity expects KEY_PRODUCT to be present.
     */
    private PresupuestoProducto mProducto;
    private String mCliente;
    /**
     * Set by the focus listeners so the price and discount watchers only react while the user is
     * typing in that field, not when the other watcher writes into it.
     */
    private boolean mPriceHasFocus;
    private boolean mDiscountHasFocus;
    private boolean mReadOnly;

    /********************************
     ** C Y C L E S    L I F E
     ********************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_presupuesto_producto_edicion);
        mTxtPresupuestoNro = findViewById(R.id.txtPresupuestoNro);
        mTxtClienteNombre = findViewById(R.id.txtClienteNombre);
        mTxtTipoPrecio = findViewById(R.id.txtTipoPrecio);
        mTxtCodigoUnico = findViewById(R.id.txtCodigoUnico);
        mTxtDescripcion = findViewById(R.id.txtDescripcion);
        mTxtCategoria = findViewById(R.id.txtCategoria);
        mEdtCantidad = findViewById(R.id.edtCantidad);
        mEdtDescuento = findViewById(R.id.edtDescuento);
        mTxtMedidaPrecio = findViewById(R.id.txtMedidaPrecio);
        mEdtPrecio = findViewById(R.id.edtPrecio);
        mTxtMonedaPrecio = findViewById(R.id.txtMonedaPrecio);
        mSpnTipoPrecio = findViewById(R.id.spnTipoPrecio);
        mSpnTipoVenta = findViewById(R.id.spnTipoVenta);
        mTxtTotal = findViewById(R.id.txtTotal);
        mTxtSemaforo = findViewById(R.id.txtSemaforo);
        mScroll = findViewById(R.id.scrollView);
        mImgDelete = findViewById(R.id.imgDelete);
        mCantidadLayout = findViewById(R.id.cantidadLayout);
        mPrecioLayout = findViewById(R.id.precioLayout);
        mBtnEdit = findViewById(R.id.btnEdit);
        mBtnEdit.setOnClickListener(this);
        mImgDelete.setOnClickListener(this);

        // Read-only mode hides the edit and delete controls and disables the main inputs.
        mReadOnly = getIntent().getBooleanExtra("KEY_READ_ONLY", false);
        mProducto = getIntent().getParcelableExtra("KEY_PRODUCT");
        // A missing budget id becomes "0", which is also what gets shown and sent to the server.
        mBudgetId = String.valueOf(getIntent().getLongExtra("KEY_BUDGET_ID", 0));
        mCliente = getIntent().getStringExtra("KEY_CLIENTE");
        if (mCliente != null) {
            mTxtClienteNombre.setText(mCliente);
        }
        if (mReadOnly) {
            setReadOnly();
        }
        setupNavigationDrawer();
        // showDetails runs before initialize, so the values it writes into the fields are not
        // reformatted by the watchers that initialize attaches afterwards.
        buildFields();
        showDetails();
        initialize();
    }

    private void initialize() {
        mEdtDescuento.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Only reacts while the discount field has focus; when the price watcher clears
                // this field, nothing is recalculated here.
                if (mDiscountHasFocus) {
                    String price = mProduct.getPrecio();
                    String discount = mEdtDescuento.getText().toString().trim();
                    if (StringHelper.isEmpty(discount)) {
                        discount = "0";
                    }
                    double priceDouble;
                    double priceRecalculated;
                    int discountInt;
                    try {
                        // A dot-decimal price such as "1234.50" parses directly; a
                        // display-formatted one such as "1.234,50" throws and is handled below.
                        priceDouble = Double.valueOf(price);
                        priceRecalculated = Double.valueOf(price);
                        discountInt = Integer.valueOf(discount);
                    } catch (Exception e) {
                        // Removes thousands dots and turns the decimal comma into a dot, e.g.
                        // "1.234,50" becomes "1234.50".
                        String priceWithDecimal = price.replace(".", "").replace(",", ".");
                        priceDouble = Double.valueOf(priceWithDecimal);
                        priceRecalculated = Double.valueOf(priceWithDecimal);
                        discountInt = Integer.valueOf(discount);
                    }
                    // The discount is a whole-number percentage of the base price, e.g. base
                    // 1234.50 and discount 10 give 123.45 off, leaving 1111.05 in the price field.
                    priceRecalculated = priceRecalculated * discountInt / 100;
                    String stringPriceSubtracted = StringHelper.comma2Decimals(priceDouble - priceRecalculated);

                    // Writing the price fires the price watcher, but with mPriceHasFocus false it
                    // neither reformats the text nor clears the discount.
                    mEdtPrecio.setText(StringHelper.formatAmount(stringPriceSubtracted));
                    boolean isEmptyField = StringHelper.isEmpty(mEdtDescuento.getText().toString().trim());
                    if (!isEmptyField) {
                        refreshTotalValue();
                        mScroll.fullScroll(View.FOCUS_DOWN);
                    }
                    // Keeps the cursor in the discount field after the price update and the scroll
                    // to the bottom.
                    mEdtDescuento.requestFocus();
                }
            }


            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        mEdtPrecio.addTextChangedListener(new TextWatcher() {
            // Last text this watcher wrote itself, used to skip the change event its own setText
            // produces.
            private String current = "";

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                if (mPriceHasFocus && !charSequence.toString().equals(current) && !StringHelper.isEmpty(mEdtPrecio.getText().toString())) {
                    // The watcher is detached around its own setText and reattached afterwards so
                    // the rewrite does not re-enter this method.
                    mEdtPrecio.removeTextChangedListener(this);

                    // All separators are stripped so the digits are read as cents and each new
                    // digit shifts in from the right, e.g. "123,456" becomes 123456, then 1234.56.
                    String cleanString = charSequence.toString().replaceAll("[$,.\\s]", "");
                    double parsed = Double.parseDouble(cleanString);
                    String formatted = NumberFormat.getCurrencyInstance(Locale.CANADA).format((parsed / 100));

                    // Converts the Canadian currency text into the screen format by swapping
                    // separators through a placeholder, e.g. "$1,234.56" becomes "1.234,56".
                    formatted = formatted.replace("$", "").replace("€", "").replace(",", "%").replace(".", ",").replace("%", ".");

                    current = formatted;
                    mEdtPrecio.setText(formatted);
                    mEdtPrecio.setSelection(formatted.length());

                    mEdtPrecio.addTextChangedListener(this);
                }
                // Typing a price by hand clears the discount, since the discount was applied to
                // the base price, not to the typed one.
                if (mPriceHasFocus) {
                    mEdtDescuento.setText("");
                }
                boolean flag = StringHelper.isEmpty(mEdtPrecio.getText().toString().trim());
                // Skips the total while the text ends in "." or "," so an amount still being typed
                // is not parsed.
                if (!flag && mEdtPrecio.getText().toString().
                        substring(mEdtPrecio.getText().toString().length() - 1).
                        compareTo(".") != 0 && mEdtPrecio.getText().toString().
                        substring(mEdtPrecio.getText().toString().length() - 1).compareTo(",") != 0) {

                    refreshTotalValue();
                    mScroll.fullScroll(View.FOCUS_DOWN);
                    mEdtPrecio.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        mEdtCantidad.addTextChangedListener(new TextWatcher() {
            private String current = "";

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Quantities in a decimal measure get the same cents-style formatting as the
                // price; other measures are left as typed.
                if (isDecimalMeasure(mProducto.getMedida()) && !charSequence.toString().equals(current) && !StringHelper.isEmpty(mEdtCantidad.getText().toString())) {
                    mEdtCantidad.removeTextChangedListener(this);

                    String cleanString = charSequence.toString().replaceAll("[$,.\\s]", "");

                    double parsed = Double.parseDouble(cleanString);
                    String formatted = NumberFormat.getCurrencyInstance(Locale.CANADA).format((parsed / 100));

                    formatted = formatted.replace("$", "").replace("€", "").replace(",", "%").replace(".", ",").replace("%", ".");

                    current = formatted;
                    mEdtCantidad.setText(formatted);
                    mEdtCantidad.setSelection(formatted.length());

                    mEdtCantidad.addTextChangedListener(this);
                }
                // Recomputes on every quantity change, including the one caused by its own
                // reformatting.
                refreshTotalValue();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        setCoeficienteListener();
        setChangeTotalValueListener();
        if (mProducto == null) {
            setTipoPrecioDefault();
        }
    }

    /**
     * The discount field keeps its state here, but its watcher only changes the price while the
     * field has focus.
     */
    private void setReadOnly() {
        mEdtCantidad.setEnabled(false);
        mEdtPrecio.setEnabled(false);
        mSpnTipoPrecio.setEnabled(false);
        mBtnEdit.setVisibility(View.GONE);
        mImgDelete.setVisibility(View.GONE);
    }

    private void showDetails() {
        mProduct = new Producto();
        // Keeps the net price as the base that the discount watcher works from.
        mProduct.setPrecio(mProducto.getPrecio_neto());
        mTxtPresupuestoNro.setText(mBudgetId);
        mTxtCodigoUnico.setText(mProducto.getCodigo_unico());
        mTxtTipoPrecio.setText(mProducto.getTipo_precio());
        setTextColor(mTxtTipoPrecio, "KEY_ACCOUNT_TYPE");
        mCodigoUnicoSeleccionado = mProducto.getCodigo_unico();
        mTxtDescripcion.setText(mProducto.getDescripcion());
        mTxtCategoria.setText(mProducto.getCategoria_nombre());
        // An empty quantity leaves the quantity field as the layout defines it.
        if (!StringHelper.isEmpty(mProducto.getCantidad())) {
            setCantidad(mProducto.getCantidad());
        }
        mTxtMedidaPrecio.setText(ResourcesHelper.standardizedMeasure(mProducto.getMedida()));
        // The discount always starts empty, so the price shown is the stored net price.
        mEdtDescuento.setText(Constantes.EMPTY);
        setSelectionSprinner(mSpnTipoPrecio, R.array.tipo_precio_array, mProducto.getTipo_precio());
        mEdtPrecio.setText(StringHelper.formatAmount(mProducto.getPrecio_neto()));
        mTxtMonedaPrecio.setText(mProducto.getPrecio_moneda());
    }

    private void setTipoPrecioDefault() {
        setSelectionSprinner(mSpnTipoPrecio, R.array.tipo_precio_array, mProducto.getTipo_precio().trim().toUpperCase());
    }

    private void clearAll() {
        mTxtCodigoUnico.setText(Constantes.EMPTY);
        mTxtDescripcion.setText(Constantes.EMPTY);
        mEdtCantidad.setText(Constantes.EMPTY);
        mEdtPrecio.setText(Constantes.EMPTY);
        mTxtMonedaPrecio.setText(Constantes.EMPTY);
        mCodigoUnicoSeleccionado = Constantes.EMPTY;
        setTipoPrecioDefault();
        refreshTotalValue();
    }

    /**
     * Fills the form from a catalogue product instead of a saved line item; a null product changes
     * nothing.
     */
    private void showDetails(Producto product) {
        if (product != null) {
            mSelectedProduct = product;
            mCodigoUnicoSeleccionado = product.getCodigo_unico();
            StringHelper.applyHtmlFormat(product.getTitulo(), mTxtDescripcion);
            mTxtCodigoUnico.setText(product.getCodigo_unico());
            mTxtCategoria.setText(product.getCategoria_nombre());
            mEdtPrecio.setText(product.getPrecio());
            mTxtMonedaPrecio.setText(product.getPrecio_moneda());
            mTxtMedidaPrecio.setText(ResourcesHelper.standardizedMeasure(product.getMedida_precio()));
            // Presets the quantity from the product's measures before the total is recomputed.
            setDefaultValue(product);
            refreshTotalValue();
        }
    }

    private void setChangeTotalValueListener() {
        // Besides recomputing when focus leaves, these listeners maintain the focus flags that
        // gate the price and discount watchers.
        mEdtPrecio.setOnFocusChangeListener((v, hasFocus) -> {
            mPriceHasFocus = hasFocus;
            if (!hasFocus) {
                refreshTotalValue();
            }
        });
        mEdtCantidad.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                refreshTotalValue();
            }
        });
        mEdtDescuento.setOnFocusChangeListener((v, hasFocus) -> {
            mDiscountHasFocus = hasFocus;
            if (!hasFocus) {
                if (StringHelper.isEmpty(mEdtDescuento.getText().toString())) {
                    mEdtDescuento.setText("");
                }
                refreshTotalValue();
            }
        });
    }

    private void setCoeficienteListener() {
        mSpnTipoPrecio.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Any price type other than C2 or C3 uses 1.21; e.g. price 100, quantity 2 and
                // type C2 give a total of 100 × 2 × 1.105 = 221.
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

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void setCantidad(String Cantidad) {
        // Decimal measures keep their decimals in display format; other measures are cut to a
        // whole number, e.g. "2.7" becomes "2". Double.valueOf needs a dot-decimal string here.
        if (isDecimalMeasure(mProducto.getMedida())) {
            mEdtCantidad.setText(StringHelper.formatAmount(Cantidad));
        } else {
            mEdtCantidad.setText(String.valueOf(Double.valueOf(Cantidad).intValue()));
        }
    }

    private void setDefaultValue(Producto producto) {
        // Both measures positive: quantity is their product, e.g. variable 3 and fixed 1.5 give
        // 4.5; only the fixed one positive: quantity is the fixed measure; any other combination
        // defaults to 1.
        if (Double.valueOf(producto.getMedida_variable()) > 0 && Double.valueOf(producto.getMedida_fija()) > 0) {
            setCantidad(String.valueOf(Double.valueOf(producto.getMedida_variable()) * Double.valueOf(producto.getMedida_fija())));
        } else if (Double.valueOf(producto.getMedida_variable()) == 0 && Double.valueOf(producto.getMedida_fija()) > 0) {
            setCantidad(producto.getMedida_fija());
        } else {
            mEdtCantidad.setText("1");
        }
    }

    private void refreshTotalValue() {
        try {
            // Shows a zero total when the total view or the price field is empty or no positive
            // coefficient has been chosen yet.
            if (!(StringHelper.isEmpty(mTxtTotal.getText().toString().trim()) || StringHelper.isEmpty(mEdtPrecio.getText().toString().trim()) || mCoeficiente <= 0)) {
                // Converts the display format to dot-decimal, e.g. "1.234,56" becomes 1234.56;
                // with quantity 2 and coefficient 1.21 the total is 2987.6352 before formatting.
                double precioUnit = Double.valueOf(mEdtPrecio.getText().toString().replace(".", "").replace(",", "."));
                Log.e("ERROR", "PRECIO: " + precioUnit);
                double cantidad = Double.valueOf(mEdtCantidad.getText().toString().replace(".", "").replace(",", "."));
                Log.e("ERROR", "CANTIDAD: " + cantidad);
                double total = precioUnit * cantidad * mCoeficiente;
                Log.e("ERROR", "TOTAL: " + total);
                mTxtTotal.setText("USD " + StringHelper.formatAmount(String.valueOf(total)));
            } else {
                mTxtTotal.setText("USD 0,00");
            }
        } catch (Exception e) {
        }
        // Runs after every recompute, even when parsing failed and the previous total was kept, so
        // each change starts one server call.
        refreshSemaphoreColor();
    }

    /**
     * Shows a close icon at the start of a non-empty search field and removes the drawables
     * otherwise.
     */
    public void showHideSearch(CustomEditText editText) {
        if (editText != null && editText.getText().toString().length() > 0) {
            editText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_black,0,0, 0);
        }
        else {
            editText.setCompoundDrawablesWithIntrinsicBounds (0, 0, 0, 0);
        }
    }

    /********************************
     ** B U I L D
     ********************************/

    private void buildFields() {
        mCodigoProductoMap = new HashMap<>();
        mDescripcionProductoMap = new HashMap<>();

        // Products without a unique code or a title are skipped; the lookup maps stay empty when
        // the controller's list is null or empty.
        List<Producto> productos = OrderController.getInstance().getmProductos();
        if (productos != null && productos.size() > 0) {
            List<String> listUnionCodigoNombre = new ArrayList<>();
            List<String> listDescripcion = new ArrayList<>();
            List<String> listCategoria = new ArrayList<>();

            for (Producto producto : productos) {
                if (producto != null && !StringHelper.isEmpty(producto.getCodigo_unico()) && !StringHelper.isEmpty(producto.getTitulo())) {
                    mCodigoProductoMap.put(producto.getCodigo_unico() + " " + producto.getColor() + " " + producto.getTitulo(), producto);
                    mDescripcionProductoMap.put(producto.getTitulo(), producto);

                    listUnionCodigoNombre.add(producto.getCodigo_unico() + " " + producto.getColor() + " " + producto.getTitulo());
                    listDescripcion.add(producto.getTitulo());
                    listCategoria.add(producto.getCategoria_nombre());
                }
            }
        }
    }

    /********************************
     ** V A L I D A T E
     ********************************/

    private boolean validate() {
        // Every check runs instead of stopping at the first failure, so all field errors are
        // marked at once, followed by one summary toast.
        boolean flag = true;
        if (StringHelper.isEmpty(mCodigoUnicoSeleccionado)) {
            DialogHelper.showTopToast(this, getString(R.string.product_invalid_unique_code), AlertType.WarningType.getValue());
            flag = false;
        }

        if (StringHelper.isEmpty(mTxtCodigoUnico.getText().toString()) ||
                StringHelper.isEmpty(mTxtDescripcion.getText().toString())) {
            DialogHelper.showTopToast(this, getString(R.string.product_empty_fields), AlertType.InfoType.getValue());
            flag = false;
        }

        if (StringHelper.isEmpty(mEdtCantidad.getText().toString())) {
            showError(mCantidadLayout, getString(R.string.product_invalid_quantity));
            flag = false;
        } else {
            hideError(mCantidadLayout);
        }

        if (StringHelper.isEmpty(mEdtPrecio.getText().toString())) {
            showError(mPrecioLayout, getString(R.string.empty_price));
            flag = false;
        } else {
            hideError(mPrecioLayout);
        }

        if (!flag) {
            DialogHelper.showLongTopToast(this, getString(R.string.empty_some_field), AlertType.ErrorType.getValue());
        }
        return flag;
    }

    private Producto buildProduct() {
        Producto product = new Producto();

        product.setCodigo_unico(mTxtCodigoUnico.getText().toString().trim());
        // The quantity is passed through formatAmount first so plain and display-formatted input
        // both end as dot-decimal, e.g. "1.234,56" becomes "1234.56".
        product.setCantidad(StringHelper.formatAmount(mEdtCantidad.getText().toString().trim()).replace(".", "").replace(",", "."));
        product.setPrecio(mEdtPrecio.getText().toString().trim().replace(".", "").replace(",", "."));
        product.setPrecio_moneda(mTxtMonedaPrecio.getText().toString());
        // Uses the spinners' current items, so this must run after the layout has filled both
        // spinners.
        product.setTipo_precio(mSpnTipoPrecio.getSelectedItem().toString());
        product.setTipo_venta(mSpnTipoVenta.getSelectedItem().toString());

        return product;
    }

    /********************************
     ** A P I
     ********************************/

    private void refreshSemaphoreColor() {
        // Built from the live fields, so the colour reflects unsaved edits rather than the stored
        // line item.
        Producto product = buildProduct();
        OrderController.getInstance().onPresupuestoProductoSemaforo(UserController.getInstance().getUser(), product, mBudgetId, new SMResponse<SemaforoResponse>() {
            @Override
            public void onSuccess(SemaforoResponse response, int statusCode) {
                // An error that checkErrors flags sends the user to log in again instead of
                // updating the colour.
                if (response != null && checkErrors(response.getError())) {
                    reLogin();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The colour is applied on the UI thread; an empty semaphore value
                            // leaves the current colour.
                            if (response != null && !StringHelper.isEmpty(response.getSemaforo())) {
                                ResourcesHelper.changeDrawableColor(mTxtSemaforo, R.drawable.new_product_state, response.getSemaforo());
                            }
                        }
                    });
                }
            }

            // A failed request leaves the previous colour in place.
            @Override
            public void onFailure(IOException ex, int statusCode) {

            }
        });
    }

    /**
     * Merges the updated budget and the product returned by the server into the line item handed
     * back to the caller, standardising the measure fields as it copies them.
     */
    private PresupuestoProducto buildPresupuestoProducto(Presupuesto presupuesto, Producto producto) {
        PresupuestoProducto presupuestoProducto = new PresupuestoProducto();
        presupuestoProducto.setPresupuesto(presupuesto);
        presupuestoProducto.setPresupuesto_id(String.valueOf(presupuesto.getId()));
        presupuestoProducto.setCantidad(producto.getCantidad());
        presupuestoProducto.setCategoria_id(producto.getCategoria_id());
        presupuestoProducto.setCategoria_nombre(producto.getCategoria_nombre());
        presupuestoProducto.setCodigo_producto(producto.getCodigo_producto());
        presupuestoProducto.setCodigo_unico(producto.getCodigo_unico());
        presupuestoProducto.setColor(producto.getColor());
        presupuestoProducto.setCotizacion_dolar(producto.getCotizacion_dolar());
        presupuestoProducto.setDescripcion(producto.getDescripcion());
        presupuestoProducto.setMedida(ResourcesHelper.standardizedMeasure(producto.getMedida()));
        presupuestoProducto.setMedida_fija(ResourcesHelper.standardizedMeasure(producto.getMedida_fija()));
        presupuestoProducto.setMedida_variable(ResourcesHelper.standardizedMeasure(producto.getMedida_variable()));
        presupuestoProducto.setPrecio_iva(producto.getPrecio_iva());
        presupuestoProducto.setPrecio_moneda(producto.getPrecio_moneda());
        presupuestoProducto.setPrecio_monto(producto.getPrecio_monto());
        presupuestoProducto.setPrecio_neto(producto.getPrecio_neto());
        presupuestoProducto.setRollos(producto.getRollos());
        presupuestoProducto.setSemaforo(producto.getSemaforo());
        presupuestoProducto.setTipo_precio(producto.getTipo_precio());
        presupuestoProducto.setTotal_moneda(producto.getTotal_moneda());
        presupuestoProducto.setTotal_monto(producto.getTotal_monto());
        presupuestoProducto.setTotal_pesos(producto.getTotal_moneda());

        return presupuestoProducto;
    }

    private void editProduct(Producto product) {
        showProgress();
        // On failure or an empty response, a retry dialog resends the same product object, so the
        // retry uses the values from the first attempt.
        OrderController.getInstance().onPresupuestoProductoEditar(UserController.getInstance().getUser(), mBudgetId, product, new SMResponse<PresupuestoProductoResponse>() {
            @Override
            public void onSuccess(PresupuestoProductoResponse response, int statusCode) {
                if (response != null && checkErrors(response.getError())) {
                    reLogin();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            if (response != null && response.getPresupuesto() != null) {
                                DialogHelper.showTopToast(PresupuestoProductoEdicionActivity.this, getString(R.string.edited_product_ok), AlertType.SuccessType.getValue());
                                Intent intent = new Intent();
                                // The caller receives the rebuilt line item under EDITED_BUDGET
                                // together with RESULT_OK.
                                intent.putExtra("EDITED_BUDGET", buildPresupuestoProducto(response.getPresupuesto(), response.getPresupuesto_producto()));
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                DialogHelper.reintentar(PresupuestoProductoEdicionActivity.this, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        editProduct(product);
                                    }
                                });
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(IOException ex, int statusCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        DialogHelper.reintentar(PresupuestoProductoEdicionActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                editProduct(product);
                            }
                        });
                    }
                });
            }
        });
    }

    private void deleteProduct() {
        showProgress();
        // The line to delete is identified by the unique code currently shown, not by a separate
        // id.
        OrderController.getInstance().onPresupuestoProductoEliminar(UserController.getInstance().getUser(), mBudgetId, mTxtCodigoUnico.getText().toString().trim(), new SMResponse<PresupuestoProductoEliminarResponse>() {
            @Override
            public void onSuccess(PresupuestoProductoEliminarResponse response, int statusCode) {
                if (response != null && checkErrors(response.getError())) {
                    reLogin();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            // Success is judged by the response naming the deleted line; any other
                            // answer offers a retry of the whole deletion.
                            if (response != null && !StringHelper.isEmpty(response.getPresupuesto_producto_eliminado())) {
                                DialogHelper.showTopToast(PresupuestoProductoEdicionActivity.this, getString(R.string.product_deleted), AlertType.SuccessType.getValue());
                                Intent intent = new Intent();
                                // This extra names the deleted line by its unique code.
                                intent.putExtra("KEY_DELETED_BUDGET_PRODUCT", mTxtCodigoUnico.getText().toString().trim());
                                // Also returns the server's updated budget so the caller can
                                // refresh its totals.
                                intent.putExtra("KEY_EDITED_BUDGET_BY_DELETE", response.getPresupuesto());
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                DialogHelper.reintentar(PresupuestoProductoEdicionActivity.this, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        deleteProduct();
                                    }
                                });
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(IOException ex, int statusCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        DialogHelper.reintentar(PresupuestoProductoEdicionActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteProduct();
                            }
                        });
                    }
                });
            }
        });
    }

    /********************************
     ** C A L L B A C K S
     ********************************/

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnEdit:
                // The edit is only sent after validate passes, and the values sent are read from
                // the fields at click time.
                if (validate()) {
                    editProduct(buildProduct());
                }
                break;
            case R.id.imgDelete:
                // Deletion runs only after the user confirms in the dialog.
                DialogHelper.createConfirmationMessage(this, getString(R.string.confirmation_delete_title),
                        getString(R.string.confirmation_delete_budget_product_msg),
                        getString(R.string.borrar),
                        getString(R.string.cancelar),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteProduct();
                            }
                        }, getResources().getColor(R.color.state_reject), getResources().getColor(R.color.colorPrimary));
                break;
            default:
                break;
        }

        // Every click is also passed to BaseActivity, including the edit and delete clicks handled
        // above.
        super.onClick(v);
    }


}
