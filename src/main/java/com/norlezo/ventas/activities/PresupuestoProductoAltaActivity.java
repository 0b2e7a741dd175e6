/*
 * Adds one product line to an existing budget, whose id comes in the intent. onCreate reads the
 * intent extras, buildFields turns the products held by OrderController into lookup maps and
 * autocomplete lists, and initialize attaches the text watchers, focus listeners and price-type
 * spinner listener. Picking a suggestion runs showDetails, which fills price, measure and a
 * default quantity. Every later change to price, discount, quantity or price type goes through
 * refreshTotalValue, which recomputes the total and asks OrderController for the semaphore color.
 * The add button validates the form, builds a Producto from the fields and sends it, then returns
 * the created line to the caller or opens the budget screen.
 */
package com.norlezo.ventas.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

import com.google.gson.Gson;
import com.norlezo.ventas.R;
import com.norlezo.ventas.api.response.PresupuestoProductoResponse;
import com.norlezo.ventas.api.response.SemaforoResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.IntentHelper;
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
import com.norlezo.ventas.view.DrawableClickListener;
import com.norlezo.ventas.view.FilterWithSpaceAdapter;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Also serves as the click listener for the add button and the product semaphore toggle. Both
 * clicks reach onClick, which then passes them on to BaseActivity.
 */
public class PresupuestoProductoAltaActivity extends BaseActivity implements View.OnClickListener {
    private ScrollView mScroll;
    private TextView mTxtTipoPrecio;
    private Spinner mSpnTipoVenta;
    private Button mBtnAdd;
    /**
     * True when the caller passed a non-empty KEY_PRODUCT_FROM_BUDGET extra. After a successful
     * add it opens the budget screen instead of just finishing.
     */
    private boolean mComesFromNewBudget;
    private String mCliente;
    private TextView mTxtCliente;
    /**
     * Multiplier applied to price times quantity in refreshTotalValue. The spinner listener sets
     * it to 1.21 by default, 1.105 for C2 and 1 for C3. While it is still 0, before any selection,
     * the total shows 0,00.
     */
    private double mCoeficiente;
    /**
     * Carries only the catalogue price of the last picked suggestion. The discount watcher always
     * starts from this price, not from whatever is currently in the price field.
     */
    private Producto mProduct;
    private TextView mCodigoUnicoLayout;
    private TextView mCantidadLayout;
    /**
     * Code of the product picked through showDetails, emptied by clearAll. validate rejects the
     * form while it is empty, so typing a code without picking a suggestion is not enough.
     */
    private String mCodigoUnicoSeleccionado;
    /**
     * Focus flags kept by the focus listeners. The discount and price watchers act only while
     * their own field has focus, so text set by code, as in showDetails, is not reformatted and
     * does not clear the discount.
     */
    private boolean mDiscountHasFocus;
    private boolean mPriceHasFocus;
    private long mBudgetId;
    private CustomEditText mEdtCodigoUnico;
    private CustomEditText mEdtDescripcion;
    private TextView mTxtCategoria;
    private EditText mEdtCantidad;
    private TextView mTxtMedidaPrecio;
    private TextView mTxtMonedaPrecio;
    private Spinner mSpnTipoPrecio;
    private TextView mTxtTotal;
    /**
     * Separate copy of the picked product made by showDetails. Its measure decides whether the
     * quantity is formatted with decimals.
     */
    private Producto mSelectedProduct;
    private TextView mTxtSemaforo;
    private TextView mTxtSemaforoProd;
    private TextView mTxtPresupuestoNro;
    /**
     * Every valid product as "code color title", with a leading # on products without stock. Used
     * as suggestions while the toggle is on.
     */
    private List<String> mProductoList;
    /**
     * Only products with stock_disponible above 0 or sin_control_stock equal to "1". Used as
     * suggestions while the toggle is off.
     */
    private List<String> mProductoFilterList;
    /**
     * State of the product semaphore toggle. buildFields leaves it false, and each tap on
     * txtSemaforoProd flips it.
     */
    private boolean mIsRed;
    /**
     * Keyed by "code color title", the same text the code suggestions show without the #. A later
     * product with the same key replaces an earlier one. The description map works the same way,
     * keyed by title.
     */
    private Map<String, Producto> mCodigoProductoMap;
    private String mTipoPrecio;
    private Map<String, Producto> mDescripcionProductoMap;
    /**
     * Set when a code suggestion is picked, so the next change of the code field shrinks its row
     * to wrap content. The code watcher resets it on its first run.
     */
    private boolean isProductSelected;
    private EditText mEdtDescuento;
    private EditText mEdtPrecio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_presupuesto_producto_alta);

        mEdtCodigoUnico = findViewById(R.id.edtCodigoUnico);
        mEdtDescripcion = findViewById(R.id.edtDescripcion);
        mTxtCategoria = findViewById(R.id.txtCategoria);
        mEdtCantidad = findViewById(R.id.edtCantidad);
        mTxtMedidaPrecio = findViewById(R.id.txtMedidaPrecio);
        mEdtDescuento = findViewById(R.id.edtDescuento);
        mEdtPrecio = findViewById(R.id.edtPrecio);
        mTxtMonedaPrecio = findViewById(R.id.txtMonedaPrecio);
        mSpnTipoPrecio = findViewById(R.id.spnTipoPrecio);
        mSpnTipoVenta = findViewById(R.id.spnTipoVenta);
        mTxtTotal = findViewById(R.id.txtTotal);
        mTxtSemaforo = findViewById(R.id.txtSemaforo);
        mTxtPresupuestoNro = findViewById(R.id.txtPresupuestoNro);
        mTxtCliente = findViewById(R.id.txtCliente);
        mTxtTipoPrecio = findViewById(R.id.txtTipoPrecio);
        mCodigoUnicoLayout = findViewById(R.id.codigoUnicoLayout);
        mCantidadLayout = findViewById(R.id.cantidadLayout);
        mScroll = findViewById(R.id.scrollView);
        mBtnAdd = findViewById(R.id.btnAdd);
        mBtnAdd.setOnClickListener(this);
        mTxtSemaforoProd = findViewById(R.id.txtSemaforoProd);
        mTxtSemaforoProd.setOnClickListener(this);

        // Any non-empty value counts. mBudgetId falls back to 0 when its extra is missing.
        mComesFromNewBudget = !StringHelper.isEmpty(getIntent().getStringExtra("KEY_PRODUCT_FROM_BUDGET"));
        mBudgetId = getIntent().getLongExtra("KEY_BUDGET_ID", 0L);

        mCliente = getIntent().getStringExtra("KEY_CLIENTE");
        mTipoPrecio = getIntent().getStringExtra("KEY_ACCOUNT_TYPE");

        if (mCliente != null) {
            mTxtCliente.setText(mCliente);
        }

        if (mTipoPrecio != null) {
            mTxtTipoPrecio.setText(mTipoPrecio);
            setTextColor(mTxtTipoPrecio, "KEY_ACCOUNT_TYPE");
        }

        // Without a budget id nothing can be added, so the screen warns and closes. finish only
        // schedules the close, so the setup below still runs for this instance.
        if (mBudgetId == 0L) {
            DialogHelper.showTopToast(this, getString(R.string.no_budget_info), AlertType.WarningType.getValue());
            finish();
        }

        setupNavigationDrawer();

        // buildFields must run before initialize, because it creates the maps and lists that the
        // click handlers and the semaphore toggle read.
        buildFields();
        initialize();
    }

    private void initialize() {
        mEdtCodigoUnico.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Object obj = parent.getItemAtPosition(position);

                // A suggestion may start with #, which marks a product without stock in the full
                // list. The # is stripped to match the map key. mProduct gets a new object holding
                // only the catalogue price, which the discount watcher uses.
                if (obj instanceof String) {
                    isProductSelected = true;
                    String key = (String) obj;
                    Producto producto = mCodigoProductoMap.get(key.startsWith("#") ? key.substring(1) : key);
                    mProduct = new Producto();
                    mProduct.setPrecio(producto.getPrecio());
                    showDetails(producto);
                }
            }
        });

        mEdtDescripcion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Object obj = parent.getItemAtPosition(position);

                if (obj instanceof String) {
                    // Descriptions are looked up by title. With duplicate titles, the product
                    // loaded last wins.
                    Producto producto = mDescripcionProductoMap.get(obj);
                    mProduct = new Producto();
                    mProduct.setPrecio(producto.getPrecio());
                    showDetails(producto);
                }
            }
        });

        mEdtCodigoUnico.addTextChangedListener(new TextWatcher() {
            private String current = "";

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                // The field is never empty-compared against an updated value, so this runs for any
                // non-empty text. The watcher removes itself before its own setText so it does not
                // re-enter, uppercases the text and puts the cursor at the end: typing ab shows
                // AB.
                if (!s.toString().equals(current)) {

                    Display display = getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    try {
                        display.getRealSize(size);
                    } catch (NoSuchMethodError err) {
                        display.getSize(size);
                    }
                    int width = size.x;
                    RelativeLayout.LayoutParams relative = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                    relative.setMargins(0, 300, 0, 0);

                    LinearLayout linearLayout = PresupuestoProductoAltaActivity.this.findViewById(R.id.linear_codigo_unico);
                    ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();

                    // The code row fills the width while the user types, and wraps its content on
                    // the change that follows picking a suggestion.
                    if (!isProductSelected) {
                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    } else {
                        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                    isProductSelected = false;
                    linearLayout.setLayoutParams(layoutParams);
                    mEdtCodigoUnico.removeTextChangedListener(this);
                    mEdtCodigoUnico.setText(s.toString().toUpperCase());
                    mEdtCodigoUnico.setSelection(s.length());
                    mEdtCodigoUnico.addTextChangedListener(this);
                }

                // The left close icon appears only while the field has text. Tapping it runs
                // clearAll.
                showHideSearch(mEdtCodigoUnico);
            }

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }
        });

        mEdtDescripcion.addTextChangedListener(new TextWatcher() {


            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                // Only toggles the close icon. Picking a description is handled by the item click
                // listener.
                showHideSearch(mEdtDescripcion);
            }

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }
        });

        mEdtDescuento.addTextChangedListener(new TextWatcher() {


            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                // Solo recalculo el precio si el usuario esta editando el descuento.
                if (mDiscountHasFocus && mProduct != null) {
                    // The discount is a whole percentage off the catalogue price. Price 100 with
                    // discount 10 gives 100 * 1 * 10 / 100 = 10 off, so 90 goes into the price
                    // field. An empty discount counts as 0.
                    String precio = mProduct.getPrecio();
                    String descuento = mEdtDescuento.getText().toString().trim();
                    if (StringHelper.isEmpty(descuento)) {
                        descuento = "0";
                    }

                    double precioFinal = 0;
                    double precio1 = 0;
                    double precioFinal2 = 0;
                    int porcentajeFinal = 0;
                    try {
                        precioFinal = Double.valueOf(precio);
                        precio1 = Double.valueOf(precio);
                        precioFinal2 = 1;
                        porcentajeFinal = Integer.valueOf(descuento);
                    } catch (Exception ex) {
                        // A catalogue price in display form, such as 1.234,50, does not parse
                        // directly. Its thousands dots are dropped and the comma becomes the
                        // decimal point, giving 1234.50.
                        precio = precio.replace(".", "");
                        precio = precio.replace(",", ".");

                        precioFinal = Double.valueOf(precio);
                        precio1 = Double.valueOf(precio);
                        precioFinal2 = 1;
                        porcentajeFinal = Integer.valueOf(descuento);
                    }

                    double descuentoFinal = precio1 * precioFinal2 * porcentajeFinal / 100;

                    String resultado = StringHelper.comma2Decimals(precioFinal - descuentoFinal);

                    // Setting the price fires the price watcher. Because the price field has no
                    // focus, that watcher neither reformats the price nor clears the discount.
                    mEdtPrecio.setText(StringHelper.formatAmount(resultado));

                    // Ahora hago la cuenta por si hay cantidades y demás.
                    if (!StringHelper.isEmpty(mEdtDescuento.getText().toString().trim())) {
                        refreshTotalValue();

                        // Muevo el scroll hasta abajo.
                        mScroll.fullScroll(View.FOCUS_DOWN);
                    }

                    // The price watcher ends by requesting focus for the price field. Focus is
                    // handed back here so the user keeps typing in the discount field.
                    mEdtDescuento.requestFocus();
                }
            }

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }
        });


        mEdtPrecio.addTextChangedListener(new TextWatcher() {
            private String current = "";

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                // Solo formateo el precio si el usuario lo esta editando.
                if (mPriceHasFocus) {
                    // Digits are read as cents. Dollar signs, dots, commas and spaces are
                    // stripped, the number is divided by 100 and formatted in the Canada currency
                    // format, then the $ is removed and the separators are swapped. Typing 1, 2,
                    // 3, 4 shows 0,01, 0,12, 1,23 and then 12,34, and 123456 becomes 1.234,56.
                    if (!s.toString().equals(current) && !StringHelper.isEmpty(mEdtPrecio.getText().toString())) {
                        mEdtPrecio.removeTextChangedListener(this);
                        double parsed = Double.parseDouble(s.toString().replaceAll("[$,.\\s]", ""));
                        String formatted = NumberFormat.getCurrencyInstance(Locale.CANADA).format(parsed / 100);

                        //a medida que se va escribiendo, se agrega el simbolo $
                        //indico el simbolo como parámetro al método y lo sustituyo por vacío
                        formatted = formatted.replace("$", "");
                        formatted = formatted.replace("€", "");
                        formatted = formatted.replace(",", "%");
                        formatted = formatted.replace(".", ",");
                        formatted = formatted.replace("%", ".");
                        current = formatted;
                        mEdtPrecio.setText(formatted);

                        // The copy of the picked product follows the typed price.
                        if (mSelectedProduct != null) {
                            mSelectedProduct.setPrecio(formatted);
                        }

                        mEdtPrecio.setSelection(formatted.length());
                        mEdtPrecio.addTextChangedListener(this);
                    }
                }

                // A price typed by hand replaces any discount, so the discount field is emptied.
                if (mPriceHasFocus) {
                    mEdtDescuento.setText("");
                }

                // While the text ends in a separator, as in 12, during typing, the total is not
                // recomputed.
                if (!StringHelper.isEmpty(mEdtPrecio.getText().toString().trim())) {
                    if (mEdtPrecio.getText().toString().substring(mEdtPrecio.getText().toString().length() - 1).compareTo(".") != 0 &&
                            mEdtPrecio.getText().toString().substring(mEdtPrecio.getText().toString().length() - 1).compareTo(",") != 0) {
                        refreshTotalValue();

                        // Muevo el scroll hasta abajo.
                        mScroll.fullScroll(View.FOCUS_DOWN);

                        mEdtPrecio.requestFocus();
                    }
                }
            }

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
        });


        mEdtCantidad.addTextChangedListener(new TextWatcher() {

            private String current = "";

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Quantities with a decimal measure get the same cents-style formatting as the
                // price. Other measures keep the raw digits. Either way, the total is recomputed
                // after every change.
                if (mSelectedProduct != null) {
                    if (isDecimalMeasure(mSelectedProduct.getMedida_precio()) && !s.toString().equals(current) && !StringHelper.isEmpty(mEdtCantidad.getText().toString())) {

                        mEdtCantidad.removeTextChangedListener(this);
                        double parsed = Double.parseDouble(s.toString().replaceAll("[$,.\\s]", ""));
                        String formatted = NumberFormat.getCurrencyInstance(Locale.CANADA).format(parsed / 100);

                        //a medida que se va escribiendo, se agrega el simbolo $
                        //indico el simbolo como parámetro al método y lo sustituyo por vacío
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

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
        });

        // The left drawable is the close icon set by showHideSearch.
        mEdtCodigoUnico.setDrawableClickListener(new DrawableClickListener() {
            @Override
            public void onClick(DrawablePosition target) {
                switch (target) {
                    case LEFT:
                        clearAll();
                        break;

                    default:
                        break;
                }
            }
        });

        mEdtDescripcion.setDrawableClickListener(new DrawableClickListener() {
            @Override
            public void onClick(DrawablePosition target) {
                switch (target) {
                    case LEFT:
                        clearAll();
                        break;

                    default:
                        break;
                }
            }
        });

        // Shows the budget number, then attaches the spinner and focus listeners and selects the
        // first price type.
        mTxtPresupuestoNro.setText(String.valueOf(mBudgetId));
        setCoeficienteListener();
        setChangeTotalValueListener();
        setTipoPrecioDefault();
    }

    private void setTipoPrecioDefault() {
        mSpnTipoPrecio.setSelection(0);
    }

    /**
     * Puts the toggle in its off state: it paints txtSemaforoProd in the off color and sets mIsRed
     * to false, so suggestions keep to in-stock products until the first tap. It also sets up the
     * budget number, the listeners and the price type.
     */
    private void setSemaphoreColor() {
        ResourcesHelper.changeDrawableColor(mTxtSemaforoProd, R.drawable.color_state_button, "#039");
        mTxtPresupuestoNro.setText(String.valueOf(mBudgetId));
        setCoeficienteListener();
        setChangeTotalValueListener();
        setTipoPrecioDefault();
        mIsRed = false;
    }

    /**
     * Each tap flips the toggle. From off, it paints the other color and sets mIsRed, so
     * setProductosSearch offers every product with # marks. From on, it goes back to the in-stock
     * list. It then reattaches the listeners and selects the first price type.
     */
    private void changeSemaphoreColor() {

        if (!mIsRed) {
            ResourcesHelper.changeDrawableColor(mTxtSemaforoProd, R.drawable.color_state_button, "#333");
        } else {
            ResourcesHelper.changeDrawableColor(mTxtSemaforoProd, R.drawable.color_state_button, "#039");
        }

        mIsRed = !mIsRed;

        mTxtPresupuestoNro.setText(String.valueOf(mBudgetId));
        setProductosSearch();
        setCoeficienteListener();
        setChangeTotalValueListener();
        setTipoPrecioDefault();
    }

    /**
     * Empties the product fields and forgets the picked code, so validate fails until a new
     * suggestion is picked. With the price empty the total shows 0,00. The product toggle hidden
     * by showDetails becomes visible again.
     */
    private void clearAll() {
        mEdtCodigoUnico.setText(Constantes.EMPTY);
        mEdtDescripcion.setText(Constantes.EMPTY);
        mEdtCantidad.setText(Constantes.EMPTY);
        mEdtPrecio.setText(Constantes.EMPTY);
        mTxtMonedaPrecio.setText(Constantes.EMPTY);
        mCodigoUnicoSeleccionado = Constantes.EMPTY;

        refreshTotalValue();

        // Muevo el scroll hasta arriba.
        mScroll.fullScroll(ScrollView.FOCUS_UP);

        mEdtCodigoUnico.requestFocus();

        mTxtSemaforoProd.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing for null. The copy must exist before the price line and setDefaultValue, both
     * of which read it. The quantity is set before the total is recomputed, and focus ends on the
     * quantity field.
     */
    private void showDetails(Producto selectedProducto) {
        if (selectedProducto != null) {

            mTxtSemaforoProd.setVisibility(View.GONE);

            // A copy: the price edits below stay off the catalogue product that the lookup maps
            // share, so a later pick starts again from the catalogue price.
            this.mSelectedProduct = new Gson().fromJson(new Gson().toJson(selectedProducto), Producto.class);
            mCodigoUnicoSeleccionado = selectedProducto.getCodigo_unico();

            // Cargo los datos del producto en los campos.
            StringHelper.applyHtmlFormat(selectedProducto.getTitulo(), mEdtDescripcion);
            mEdtCodigoUnico.setText(selectedProducto.getCodigo_unico());
            mTxtCategoria.setText(selectedProducto.getCategoria_nombre());
            mEdtPrecio.setText(StringHelper.formatAmount(selectedProducto.getPrecio()));
            // The copy's price carries the formatted value. The price watcher also overwrites it
            // while the user types.
            mSelectedProduct.setPrecio(StringHelper.formatAmount(selectedProducto.getPrecio()));
            mTxtMonedaPrecio.setText(selectedProducto.getPrecio_moneda());

            // Sin descuento
            mEdtDescuento.setText(Constantes.EMPTY);

            // Ahora el tipo de la medida del input de cantidad.
            mTxtMedidaPrecio.setText(selectedProducto.getMedida_precio());

            // Ahora pongo valores default en el cantidad
            setDefaultValue(selectedProducto);

            // Ahora recalculo el total.
            refreshTotalValue();
            mEdtCantidad.requestFocus();
        }
    }

    /**
     * Records the price and discount focus flags the watchers rely on. The total is recomputed
     * whenever price, quantity or discount loses focus.
     */
    private void setChangeTotalValueListener() {
        mEdtPrecio.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mPriceHasFocus = hasFocus;
                if (!hasFocus) {
                    refreshTotalValue();
                }
            }
        });

        mEdtCantidad.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    refreshTotalValue();
                }
            }
        });

        mEdtDescuento.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mDiscountHasFocus = hasFocus;
                if (!hasFocus) {
                    if (StringHelper.isEmpty(mEdtDescuento.getText().toString())) {
                        mEdtDescuento.setText("");
                    }
                    refreshTotalValue();
                }
            }
        });
    }

    /**
     * Each selection resets the multiplier to 1.21 before the switch, so only C2 and C3 change it.
     * The total is recomputed afterwards.
     */
    private void setCoeficienteListener() {
        mSpnTipoPrecio.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                mCoeficiente = 1.21;

                switch (mSpnTipoPrecio.getSelectedItem().toString()) {
                    case "C2":
                        mCoeficiente = 1.105;
                        break;
                    case "C3":
                        mCoeficiente = 1;
                        break;
                    default:
                        break;
                }
                refreshTotalValue();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Decimal measures go through formatAmount. Other measures are cut to a whole number, so 10.0
     * shows as 10 and 2.7 as 2.
     */
    private void setCantidad(String cantidad) {
        if (isDecimalMeasure(mSelectedProduct.getMedida_precio())) {
            mEdtCantidad.setText(StringHelper.formatAmount(cantidad));
        } else {
            mEdtCantidad.setText(String.valueOf((Double.valueOf(cantidad)).intValue()));
        }
    }


    /**
     * Variable 2.5 with fixed 4 gives 10, and variable 0 with fixed 3 gives 3. Any other case,
     * such as a positive variable with a zero fixed measure, falls back to 1. Both measures must
     * parse as numbers, or Double.valueOf throws.
     */
    private void setDefaultValue(Producto producto) {
        // La cantidad por defecto sale de la medida variable y la medida fija del producto; si no hay, es 1.
        if ((Double.valueOf(producto.getMedida_variable()) > 0) && (Double.valueOf(producto.getMedida_fija()) > 0)) {
            setCantidad(String.valueOf(Double.valueOf(producto.getMedida_variable()) * Double.valueOf(producto.getMedida_fija())));
        } else if ((Double.valueOf(producto.getMedida_variable()) == 0) && (Double.valueOf(producto.getMedida_fija()) > 0)) {
            setCantidad(producto.getMedida_fija());
        } else {
            mEdtCantidad.setText("1");
        }
    }


    /**
     * Total = price * quantity * mCoeficiente, with both fields read from display form by dropping
     * dots and turning the comma into a point. Price 1.234,50, quantity 2 and multiplier 1.21 give
     * 1234.5 * 2 * 1.21 = 2987.445, shown after "USD ". A parse failure, such as an empty
     * quantity, leaves the previous total. The semaphore refresh runs in every case.
     */
    private void refreshTotalValue() {
        try {
            if (!StringHelper.isEmpty(mTxtTotal.getText().toString().trim()) && !StringHelper.isEmpty(mEdtPrecio.getText().toString().trim()) && mCoeficiente > 0) {
                double precio = 1 * Double.parseDouble(mEdtPrecio.getText().toString().replace(".", "").replace(",", "."));
                double medida_fija = precio * 1 * Double.parseDouble(mEdtCantidad.getText().toString().replace(".", "").replace(",", "."));
                double total = medida_fija * mCoeficiente;

                mTxtTotal.setText("USD " + StringHelper.formatAmount(String.valueOf(total)));
            } else {
                mTxtTotal.setText("USD " + "0,00");
            }
        } catch (Exception ex) {

        }

        refreshSemaphoreColor();
    }

    /**
     * Shows the close icon on the left only when the field has text, and removes all drawables
     * otherwise.
     */
    public void showHideSearch(CustomEditText edittext) {
        boolean has_text = edittext != null && edittext.getText().toString().length() > 0;

        if (has_text) {
            edittext.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_black, 0, 0, 0);
        } else {
            edittext.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * Skips null products and products without a code or title. Each remaining product goes into
     * both maps, both adapters and mProductoList, and in-stock products also go into
     * mProductoFilterList. With no products the maps stay empty and no adapter is set. The method
     * ends by putting the toggle in its off state.
     */
    private void buildFields() {

        mCodigoProductoMap = new HashMap<>();
        mDescripcionProductoMap = new HashMap<>();

        List<Producto> listaProductos = OrderController.getInstance().getmProductos();

        if (listaProductos != null && listaProductos.size() > 0) {

            List<String> codigosProductos = new ArrayList<>();
            List<String> descripcionProductos = new ArrayList<>();
            List<String> categoriasProductos = new ArrayList<>();
            mProductoList = new ArrayList<>();
            mProductoFilterList = new ArrayList<>();

            for (Producto producto : listaProductos) {
                boolean isRed = true;

                if (producto != null && !StringHelper.isEmpty(producto.getCodigo_unico()) && !StringHelper.isEmpty(producto.getTitulo())) {
                    mCodigoProductoMap.put(producto.getCodigo_unico() + " " + producto.getColor() + " " + producto.getTitulo(), producto);
                    mDescripcionProductoMap.put(producto.getTitulo(), producto);

                    codigosProductos.add(producto.getCodigo_unico() + " " + producto.getColor() + " " + producto.getTitulo());
                    descripcionProductos.add(producto.getTitulo());
                    categoriasProductos.add(producto.getCategoria_nombre());

                    // A product counts as available when it has stock or its sin_control_stock is
                    // "1". Any other product gets a leading # in the full list only.
                    if (producto.getStock_disponible() > 0 || (!StringHelper.isEmpty(producto.getSin_control_stock()) && producto.getSin_control_stock().compareTo("1") == 0)) {
                        mProductoFilterList.add(producto.getCodigo_unico() + " " + producto.getColor() + " " + producto.getTitulo());
                        isRed = false;
                    }

                    String text = producto.getCodigo_unico() + " " + producto.getColor() + " " + producto.getTitulo();

                    if (isRed) {
                        text = "#" + text;
                    }

                    mProductoList.add(text);
                }
            }

            if (codigosProductos.size() > 0) {
                // This first code adapter holds every product, without # marks. setProductosSearch
                // replaces it once the toggle is tapped.
                ArrayAdapter<String> adapter = new ArrayAdapter<>(this.getBaseContext(), R.layout.simple_spinner_item, codigosProductos);
                mEdtCodigoUnico.setThreshold(1);
                mEdtCodigoUnico.setAdapter(adapter);
            }

            if (descripcionProductos.size() > 0) {
                ArrayAdapter<String> adapter = new ArrayAdapter<>(this.getBaseContext(), R.layout.simple_spinner_item, descripcionProductos);
                mEdtDescripcion.setThreshold(1);
                mEdtDescripcion.setAdapter(adapter);
            }
        }

        setSemaphoreColor();
    }

    /**
     * Picks the suggestion list from the toggle state, then reopens the dropdown when the code
     * field has text.
     */
    private void setProductosSearch() {
        showProgress();

        if (!mIsRed) {
            fillSuggestionList(mProductoFilterList);
        } else {
            fillSuggestionList(mProductoList);
        }

        if (!StringHelper.isEmpty(mEdtCodigoUnico.getText().toString())) {
            mEdtCodigoUnico.showDropDown();
        }

        hideProgress();
    }


    /**
     * A null or empty list keeps the current adapter. Setting the text one character shorter and
     * then back makes the field filter again against the new adapter.
     */
    private void fillSuggestionList(List<String> aLista) {
        if (aLista != null && aLista.size() > 0) {
            FilterWithSpaceAdapter<String> adapter = new FilterWithSpaceAdapter(this.getBaseContext(), R.layout.simple_spinner_item, aLista);
            mEdtCodigoUnico.setThreshold(1);
            mEdtCodigoUnico.setAdapter(adapter);

            if (!StringHelper.isEmpty(mEdtCodigoUnico.getText().toString().trim())) {
                String codigoUnico = mEdtCodigoUnico.getText().toString().trim();

                mEdtCodigoUnico.setText(codigoUnico.substring(0, codigoUnico.length() - 1));
                mEdtCodigoUnico.setText(codigoUnico);
            }
        }
    }

    /**
     * All three checks run, and each one that fails shows its message. The second check writes to
     * the same code row as the first, so the row's message reflects the empty-field check. Any
     * failed check makes the result false and shows one summary toast.
     */
    private boolean validate() {

        boolean camposCorrectos = true;

        if (StringHelper.isEmpty(mCodigoUnicoSeleccionado)) {
            camposCorrectos = false;
            showError(mCodigoUnicoLayout, getString(R.string.product_invalid_unique_code));
        }

        if (!StringHelper.isEmpty(mEdtCodigoUnico.getText().toString()) && !StringHelper.isEmpty(mEdtDescripcion.getText().toString()) && !StringHelper.isEmpty(mEdtCantidad.getText().toString()) && !StringHelper.isEmpty(mEdtPrecio.getText().toString())) {
            hideError(mCodigoUnicoLayout);
        } else {
            camposCorrectos = false;
            showError(mCodigoUnicoLayout, getString(R.string.product_empty_fields));
        }

        if (StringHelper.isEmpty(mEdtCantidad.getText().toString())) {
            camposCorrectos = false;
            showError(mCantidadLayout, getString(R.string.product_invalid_quantity));
        } else {
            hideError(mCantidadLayout);
        }

        if (!camposCorrectos) {
            DialogHelper.showLongTopToast(this, getString(R.string.empty_some_field), AlertType.ErrorType.getValue());
        }

        return camposCorrectos;
    }

    /**
     * Turns the display form of quantity and price into plain decimals by dropping dots and
     * turning the comma into a point, so 1.234,50 becomes 1234.50. The sale type is read only when
     * its spinner exists in the layout.
     */
    private Producto buildProduct() {
        Producto producto = new Producto();

        producto.setCodigo_unico(mEdtCodigoUnico.getText().toString().trim());
        producto.setCantidad(StringHelper.formatAmount(mEdtCantidad.getText().toString().trim()).replace(".", "").replace(",", "."));
        producto.setPrecio(mEdtPrecio.getText().toString().trim().replace(".", "").replace(",", "."));
        producto.setPrecio_moneda(mTxtMonedaPrecio.getText().toString());
        producto.setTipo_precio(mSpnTipoPrecio.getSelectedItem().toString());
        if (mSpnTipoVenta != null) {
            producto.setTipo_venta(mSpnTipoVenta.getSelectedItem().toString());
        }
        return producto;
    }

    /**
     * Sends the current form from buildProduct with the budget id. The returned color string is
     * applied to the txtSemaforo drawable on the UI thread. An error that checkErrors flags leads
     * to reLogin. An empty color or a failed call changes nothing.
     */
    private void refreshSemaphoreColor() {
        OrderController.getInstance().onPresupuestoProductoSemaforo(UserController.getInstance().getUser(), buildProduct(), String.valueOf(mBudgetId), new SMResponse<SemaforoResponse>() {
            @Override
            public void onSuccess(final SemaforoResponse response, int code) {
                if (response != null) {
                    if (checkErrors(response.getError())) {
                        reLogin();
                        return;
                    }
                }

                PresupuestoProductoAltaActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null) {
                            if (!StringHelper.isEmpty(response.getSemaforo())) {
                                ResourcesHelper.changeDrawableColor(mTxtSemaforo, R.drawable.new_product_state, response.getSemaforo());
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int code) {

            }

        });
    }

    /**
     * Copies the returned product into a budget line linked to the returned budget. Measures go
     * through standardizedMeasure, precio_monto takes precio_total, and total_pesos takes
     * total_moneda.
     */
    private PresupuestoProducto buildPresupuestoProducto(Presupuesto aPresupuesto, Producto producto) {

        PresupuestoProducto nuevoPresupuestoProducto = new PresupuestoProducto();

        nuevoPresupuestoProducto.setPresupuesto(aPresupuesto);
        nuevoPresupuestoProducto.setPresupuesto_id(String.valueOf(aPresupuesto.getId()));
        nuevoPresupuestoProducto.setCantidad(producto.getCantidad());
        nuevoPresupuestoProducto.setCategoria_id(producto.getCategoria_id());
        nuevoPresupuestoProducto.setCategoria_nombre(producto.getCategoria_nombre());
        nuevoPresupuestoProducto.setCodigo_producto(producto.getCodigo_producto());
        nuevoPresupuestoProducto.setCodigo_unico(producto.getCodigo_unico());
        nuevoPresupuestoProducto.setColor(producto.getColor());
        nuevoPresupuestoProducto.setCotizacion_dolar(producto.getCotizacion_dolar());
        nuevoPresupuestoProducto.setDescripcion(producto.getDescripcion());
        nuevoPresupuestoProducto.setMedida(ResourcesHelper.standardizedMeasure(producto.getMedida()));
        nuevoPresupuestoProducto.setMedida_fija(ResourcesHelper.standardizedMeasure(producto.getMedida_fija()));
        nuevoPresupuestoProducto.setMedida_variable(ResourcesHelper.standardizedMeasure(producto.getMedida_variable()));
        nuevoPresupuestoProducto.setPrecio_iva(producto.getPrecio_iva());
        nuevoPresupuestoProducto.setPrecio_moneda(producto.getPrecio_moneda());
        nuevoPresupuestoProducto.setPrecio_monto(producto.getPrecio_total());
        nuevoPresupuestoProducto.setPrecio_neto(producto.getPrecio_neto());
        nuevoPresupuestoProducto.setRollos(producto.getRollos());
        nuevoPresupuestoProducto.setSemaforo(producto.getSemaforo());
        nuevoPresupuestoProducto.setTipo_precio(producto.getTipo_precio());
        nuevoPresupuestoProducto.setTotal_moneda(producto.getTotal_moneda());
        nuevoPresupuestoProducto.setTotal_monto(producto.getTotal_monto());
        nuevoPresupuestoProducto.setTotal_pesos(producto.getTotal_moneda());

        return nuevoPresupuestoProducto;
    }

    /**
     * Adds the product to the budget while the progress indicator shows. A response holding both
     * the line and the budget counts as success and is returned as NEW_BUDGET and KEY_BUDGET.
     * Otherwise the server's error text is shown, or a retry dialog resends the same product,
     * which also happens on a network failure.
     */
    private void sendNewProduct(Producto product) {
        showProgress();
        OrderController.getInstance().onPresupuestoProductoNuevo(UserController.getInstance().getUser(), String.valueOf(mBudgetId), product, new SMResponse<PresupuestoProductoResponse>() {
            @Override
            public void onSuccess(final PresupuestoProductoResponse response, int code) {
                if (response != null) {
                    if (checkErrors(response.getError())) {
                        reLogin();
                        return;
                    }
                }

                PresupuestoProductoAltaActivity.this.runOnUiThread(() -> {

                    hideProgress();

                    if (response != null && response.getPresupuesto_producto() != null && response.getPresupuesto() != null) {
                        DialogHelper.showTopToast(PresupuestoProductoAltaActivity.this, getString(R.string.new_product_ok), AlertType.SuccessType.getValue());

                        Intent intent = new Intent();

                        intent.putExtra("NEW_BUDGET", buildPresupuestoProducto(response.getPresupuesto(), response.getPresupuesto_producto()));
                        intent.putExtra("KEY_BUDGET", response.getPresupuesto());

                        setResult(Activity.RESULT_OK, intent);

                        // A caller that came from a new budget is sent to the budget screen with
                        // the new id. Any other caller just receives the result.
                        if (mComesFromNewBudget && response.getPresupuesto().getId() > 0) {
                            Bundle extras = new Bundle();
                            extras.putString("KEY_PRODUCT_FROM_BUDGET", String.valueOf(response.getPresupuesto().getId()));
                            IntentHelper.goToPresupuestoWithParams(PresupuestoProductoAltaActivity.this, true, extras);
                        } else {
                            finish();
                        }
                    } else {
                        if (response != null && !StringHelper.isEmpty(response.getError())) {
                            DialogHelper.showOkMessage(PresupuestoProductoAltaActivity.this, response.getError());
                        } else {
                            DialogHelper.reintentar(PresupuestoProductoAltaActivity.this, v -> sendNewProduct(product));
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int code) {
                PresupuestoProductoAltaActivity.this.runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(PresupuestoProductoAltaActivity.this, v -> sendNewProduct(product));
                });
            }

        });
    }

    /**
     * The add button sends only after validate passes, and the toggle switches the suggestion
     * list. Every click is also passed to BaseActivity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAdd:
                if (validate()) {
                    sendNewProduct(buildProduct());
                }
                break;
            case R.id.txtSemaforoProd:
                changeSemaphoreColor();
                break;

            default:
                break;
        }
        super.onClick(v);
    }
}
