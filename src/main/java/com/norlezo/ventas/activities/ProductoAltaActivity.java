/*
 * Adds one product line to an existing order and returns the updated order to the calling screen.
 * onCreate takes the order from the intent, builds the spinners and the autocomplete lists from
 * the cached catalogue and config, and fetches the client's special prices when a cuit can be
 * found. Picking a suggestion runs showDetails. It copies the product, adjusts its price for the
 * order's sale and price type, fills the form and asks the server for stock. Price, discount,
 * quantity and spinner listeners feed refreshTotalValue, which also requests a semaphore color for
 * the line. The add button validates the form, builds a Producto from the fields and posts it,
 * while mAddDisableType records which rule disabled the button so that only that rule lifts it.
 */
package com.norlezo.ventas.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.norlezo.ventas.R;
import com.norlezo.ventas.api.response.ClientePreciosResponse;
import com.norlezo.ventas.api.response.ConfigResponse;
import com.norlezo.ventas.api.response.ProductoNuevoResponse;
import com.norlezo.ventas.api.response.SemaforoResponse;
import com.norlezo.ventas.api.response.StockProductoResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.OrderController;
import com.norlezo.ventas.model.controller.PaymentController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.ClientePrecio;
import com.norlezo.ventas.model.entity.Pedido;
import com.norlezo.ventas.model.entity.Producto;
import com.norlezo.ventas.model.entity.TipoVenta;
import com.norlezo.ventas.model.entity.UserPermission;
import com.norlezo.ventas.model.rest.core.SMResponse;
import com.norlezo.ventas.utils.Constantes;
import com.norlezo.ventas.view.CustomEditText;
import com.norlezo.ventas.view.FilterWithSpaceAdapter;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Also serves as the click listener for the add button, the close icon, the selected-code label
 * and the list-filter toggle, all routed through onClick.
 */
public class ProductoAltaActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout mRelativeTotal;
    private EditText mEdtDescuento;
    private EditText mEdtPrecio;
    private ImageView mImgClose;
    private CustomEditText mEdtCodigoUnico;
    private boolean mIsPrecioMayorista;
    private boolean mIsPrecioMinorista;
    /**
     * Read from the KEY_IS_ORDER_CONFIRMED extra. When true, a semaphore answer outside the two
     * accepted values can disable the add button for users without pedidos_admin "1".
     */
    private boolean mIsOrderConfirmed;
    /**
     * Mirrors the discount field's focus. The discount watcher does nothing while this is false,
     * so text that showDetails or the price watcher writes into the discount field does not
     * recompute the price.
     */
    private boolean mDiscountHasFocus;
    private TextView mTxtPrecioLista;
    /**
     * Keyed by "codigo_unico color plain-title", the same label shown in the suggestions but
     * without the "#" prefix. If two products produce the same key, the later one in the catalogue
     * replaces the earlier one.
     */
    private Map<String,Producto> mCodigoProductoMap;
    private ScrollView mScroll;
    /**
     * Stays null until getClientPrices succeeds; while it is null, getSpecialPrice returns null
     * and the catalogue price is used.
     */
    private List<ClientePrecio> mClientePrecios;
    private TextView mTxtCodigoUnicoTitle;
    /**
     * Set by the price field's focus listener. While true, each price edit empties the discount
     * field.
     */
    private boolean mPriceHasFocus;
    private TextView mCantidadLayout;
    /**
     * A private copy of the picked catalogue product. Its precio is rewritten by setTipoPrecio and
     * then by formatAmount, so it holds the adjusted, display-formatted price.
     */
    private Producto mSelectedProduct;

    private TextView mTxtRollos;
    private LinearLayout mLinearCodigo;
    private LinearLayout mLinearProductCode;

    private RelativeLayout mRelativeLoading;
    /**
     * false means the suggestions show only products with stock or without stock control; true
     * means they show the full catalogue, with unavailable items marked by "#".
     */
    private boolean mIsRed;
    private TextView mTxtSemaforoProd;
    /**
     * Set in showDetails and emptied in clearAll. validate rejects the form while it is empty, and
     * getStockProducto queries stock with it.
     */
    private String mCodigoUnicoSeleccionado;
    private TextView mTxtTipoPrecio;
    /**
     * Tax factor chosen by the price-type spinner: 1.21 by default, 1.105 for C2 and 1.0 for C3.
     * It stays 0 until the spinner first reports a selection, and refreshTotalValue shows USD 0,00
     * while it is not positive.
     */
    private double mCoeficiente;
    /**
     * Becomes true once a stock answer has been parsed. Until then, neither the quantity check nor
     * the semaphore can disable the add button.
     */
    private boolean mIsGotAvailable;

    private Button mBtnAdd;

    /**
     * Reasons stored in mAddDisableType. 0 means no rule holds the button; each reason is cleared
     * only by the code that set it (a new pick, a later semaphore answer, or a later quantity
     * check).
     */
    private final static int DISABLE_BY_INIT_STOCK = 1;
    private final static int DISABLE_BY_SEMAPHORE = 2;
    private final static int DISABLE_BY_REQUIRED_STOCK = 3;

    /**
     * Two separate flags guard the add button: setEnabled blocks taps, while setActivated is
     * checked in onClick, which shows a denial toast when it is false. Only the enabled state is
     * tracked here.
     */
    private int mAddDisableType;
    private LinearLayout mLinearDisponible;
    private LinearLayout mLinearReservado;
    private LinearLayout mLinearReal;



    /**
     * el stock que informa el servicio PEDIDO STOCK PRODUCTO para el codigo unico seleccionado
     */
    private Integer mStockDisponible = 0;
    private TextView mTxtStockDisponibleM2;
    /**
     * Set by onUserInteraction and never reset. Programmatic text changes made during setup
     * therefore cannot disable the button before the user has touched the screen.
     */
    private boolean userIsInteracting;

    private Spinner mSpnProductoTipoVenta;
    private TextView mTxtCategoria;
    private TextView mTxtDescripcion;
    private TextView mCodigoUnicoLayout;
    /**
     * Debounce for the price field. afterTextChanged posts input_finish_checker this many
     * milliseconds after each price edit.
     */
    private long delay = 1000; // 1 seconds after user stops typing
    /**
     * Time of the latest non-empty price edit, in milliseconds since the epoch.
     */
    private long last_text_edit = 0;
    private Handler handler = new Handler();

    /**
     * Each price keystroke cancels any pending post and posts a new one, so normally only the last
     * post runs. It refreshes when at least delay minus 500 ms has passed. Example: last edit at
     * 10000, run at about 11000, which is greater than 10500, so the total refreshes.
     */
    private Runnable input_finish_checker = () -> {
        if (System.currentTimeMillis() > (last_text_edit + delay - 500)) {
            refreshTotalValue();
        }
    };

    private TextView mTxtSemaforo;
    private Spinner mSpnTipoPrecio;
    private TextView mTxtMedidaPrecio;
    private TextView mTxtMonedaPrecio;
    private EditText mEdtCantidad;
    private LinearLayout mTableForm;
    private TextView mTxtStockDisponible;
    private TextView mTxtStockReservado;
    private TextView mTxtStockReal;
    private TextView mTxtTotal;
    private TextView mTxtPedidoNro;
    private Pedido mPedido;
    private TextView mTxtClienteNombre;

    private TextView mTxtCodigoUnico;
    private List<String> mProductoList;
    private List<String> mProductoFilterList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_producto_alta);

        mTableForm = (LinearLayout) findViewById(R.id.linear_form);
        mLinearCodigo = (LinearLayout) findViewById(R.id.linear_header);
        mTxtCodigoUnicoTitle = (TextView) findViewById(R.id.txtCodigoUnicoTitle);
        mTxtPedidoNro = (TextView) findViewById(R.id.txtPedidoNro);
        mTxtCodigoUnico = (TextView) findViewById(R.id.txtCodigoUnico);

        mTxtClienteNombre = (TextView) findViewById(R.id.txtClienteNombre);

        mEdtCodigoUnico = (CustomEditText) findViewById(R.id.edtCodigoUnico);

        mTxtDescripcion = (TextView) findViewById(R.id.txtDescripcion);
        mTxtCategoria = (TextView) findViewById(R.id.txtCategoria);

        mEdtCantidad = (EditText) findViewById(R.id.edtCantidad);
        mTxtMedidaPrecio = (TextView) findViewById(R.id.txtMedidaPrecio);

        mEdtDescuento = (EditText) findViewById(R.id.edtDescuento);

        mEdtPrecio = (EditText) findViewById(R.id.edtPrecio);
        mTxtMonedaPrecio = (TextView) findViewById(R.id.txtMonedaPrecio);

        mSpnTipoPrecio = (Spinner) findViewById(R.id.spnTipoPrecio);
        mSpnProductoTipoVenta = (Spinner) findViewById(R.id.spnProductoTipoVenta);

        mTxtStockDisponibleM2 = (TextView) findViewById(R.id.txtStockDisponibleM2);
        mTxtRollos = (TextView) findViewById(R.id.txtRollos);

        mTxtTotal = (TextView) findViewById(R.id.txtTotal);
        mTxtSemaforo = (TextView) findViewById(R.id.txtSemaforo);
        mScroll = (ScrollView) findViewById(R.id.scrollView);
        mRelativeTotal = (RelativeLayout) findViewById(R.id.linear_total);

        mCodigoUnicoLayout = (TextView) findViewById(R.id.codigoUnicoLayout);
        mCantidadLayout = (TextView) findViewById(R.id.cantidadLayout);

        mTxtPrecioLista = (TextView) findViewById(R.id.txtPrecioLista);

        mTxtStockDisponible = (TextView) findViewById(R.id.txtStockDisponible);
        mTxtStockReservado = (TextView) findViewById(R.id.txtStockReservado);
        mTxtStockReal = (TextView) findViewById(R.id.txtStockReal);

        mLinearDisponible = (LinearLayout) findViewById(R.id.linear_disponible);
        mLinearReservado = (LinearLayout) findViewById(R.id.linear_reservado);
        mLinearReal = (LinearLayout) findViewById(R.id.linear_real);

        mBtnAdd = (Button) findViewById(R.id.btnAdd);

        mTxtSemaforoProd = (TextView) findViewById(R.id.txtSemaforoProd);
        mTxtTipoPrecio = (TextView) findViewById(R.id.txtTipoPrecio);
        mLinearProductCode = (LinearLayout) findViewById(R.id.linear_product_code);

        mRelativeLoading = (RelativeLayout) findViewById(R.id.relative_loading);
        mImgClose = (ImageView) findViewById(R.id.imgClose);
        mFrameWait  = (FrameLayout) findViewById(R.id.frame_wait);
        mImgClose.setOnClickListener(this);
        mTxtSemaforoProd.setOnClickListener(this);
        mTxtCodigoUnico.setOnClickListener(this);

        mBtnAdd.setOnClickListener(this);
        mClientePrecios = null;
        mCodigoProductoMap = null;
        // Both extras come from the caller. Without ORDER, or with an order id of 0, nothing can
        // be posted, so the screen warns and closes.
        mIsOrderConfirmed = getIntent().getBooleanExtra("KEY_IS_ORDER_CONFIRMED",false);
        mPedido = (Pedido) getIntent().getParcelableExtra("ORDER");

        if(mPedido==null || mPedido.getId()==0){
            DialogHelper.showTopToast(ProductoAltaActivity.this, getString(R.string.no_order_info), AlertType.WarningType.getValue());
            finish();
            // Returning here keeps the rest of onCreate from dereferencing the missing order.
            return;
        }

        // Order matters. The spinners need adapters before initialize attaches their listeners and
        // selects the default price type, and buildFields must fill mCodigoProductoMap before any
        // suggestion can be clicked.
        buildSpinners();//seteo los arrays para los spinner labells
        buildFields();//seteo el array para el autocomplete
        initialize();//setea valores default de campos
        setupNavigationDrawer();


        String cuitCliente = mPedido.getCuit();

        // Fallback: when the order has no cuit but its cliente field is exactly 11 characters
        // after trimming, that value is used as the cuit.
        if(StringHelper.isEmpty(cuitCliente) && !StringHelper.isEmpty(mPedido.getCliente()) && mPedido.getCliente().trim().length()==11){
            cuitCliente = mPedido.getCliente();
        }

        // Special prices are requested only when a cuit was found. Otherwise mClientePrecios stays
        // null and every pick uses the catalogue price.
        if(!StringHelper.isEmpty(cuitCliente)){
            getClientPrices(cuitCliente);
        }
    }

    /**
     * Works on the copied product. It does nothing unless a product is selected and the order has
     * both a sale type and a price type. Double.parseDouble throws if a wholesale or retail price
     * is not numeric.
     */
    private void setTipoPrecio(){
        if(mSelectedProduct==null || mPedido==null || mPedido.getTipo_venta()==null || mPedido.getTipo_precio()==null){
            return;
        }


        // Start from the list price. For a mayorista or minorista order (matched
        // case-insensitively against the string resources), the matching price replaces it only
        // when that price is greater than 0.
        String price = mSelectedProduct.getPrecio();
        if (mPedido.getTipo_venta().toUpperCase().compareTo(getString(R.string.mayorista).toUpperCase())==0) {
            if (Double.parseDouble(mSelectedProduct.getPrecio_mayorista()) > 0)
                price = mSelectedProduct.getPrecio_mayorista();
        } else if (mPedido.getTipo_venta().toUpperCase().compareTo(getString(R.string.minorista).toUpperCase())==0) {
            if (Double.parseDouble(mSelectedProduct.getPrecio_minorista()) > 0)
                price = mSelectedProduct.getPrecio_minorista();
        }

        // Only for those two sale types is the price divided. Example: a mayorista price of 121
        // with type C1 becomes 121 / 1.21 = 100.0, and with type C2 it becomes 121 / 1.105 ≈
        // 109.5. Any other price type leaves it unchanged.
        if (mPedido.getTipo_venta().toUpperCase().compareTo(getString(R.string.mayorista).toUpperCase())==0
                || mPedido.getTipo_venta().toUpperCase().compareTo(getString(R.string.minorista).toUpperCase())==0) {
            if(mPedido.getTipo_precio().toUpperCase().compareTo("C1")==0) {
                mSelectedProduct.setPrecio(String.valueOf(Double.parseDouble(price) / 1.21));
            }else if(mPedido.getTipo_precio().toUpperCase().compareTo("C2")==0) {//IVA 10,5
                mSelectedProduct.setPrecio(String.valueOf(Double.parseDouble(price) / 1.105));
            }
        }
    }

    /**
     * The price-type spinner always comes from the tipo_precio_array resource. The sale-type
     * spinner gets the titles of the config's producto_tipo_venta entries, and gets an adapter
     * only when that list has at least one entry.
     */
    private void buildSpinners() {
        ArrayAdapter spinnerArrayAdapter = ArrayAdapter.createFromResource(this,
                R.array.tipo_precio_array, R.layout.item_spinner_media);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
        mSpnTipoPrecio.setAdapter(spinnerArrayAdapter);

        ConfigResponse configResponse = UserController.getInstance().getConfig();
        List<String> labels = new ArrayList<>();
        if(configResponse!=null && configResponse.getProducto_tipo_venta()!=null && configResponse.getProducto_tipo_venta().size()>0){
            List<TipoVenta> producto_tipo_venta = configResponse.getProducto_tipo_venta();
            for(TipoVenta tipoVenta:producto_tipo_venta){
                labels.add(tipoVenta.getTitulo());
            }
            ArrayAdapter spn2DropArrayAdapter = new ArrayAdapter(this, R.layout.item_spinner_media, labels);
            spn2DropArrayAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
            mSpnProductoTipoVenta.setAdapter(spn2DropArrayAdapter);
        }
    }

    /**
     * Runs once after the catalogue lists are built. It paints the toggle, installs the filtered
     * suggestion list and leaves mIsRed false.
     */
    private void setSemaphoreColor() {
        ResourcesHelper.changeDrawableColor(mTxtSemaforoProd, R.drawable.color_state_button,  "#039");
        setProductosSearch();
        mIsRed = false;
    }

    /**
     * The toggle behind txtSemaforoProd flips both its drawable color and the flag, then swaps the
     * suggestion list to match.
     */
    private void changeSemaphoreColor(){
        if(!mIsRed){
            ResourcesHelper.changeDrawableColor(mTxtSemaforoProd, R.drawable.color_state_button,  "#333");
        }else{
            ResourcesHelper.changeDrawableColor(mTxtSemaforoProd, R.drawable.color_state_button,  "#039");
        }
        mIsRed = !mIsRed;
        setProductosSearch();
    }

    /**
     * The list is chosen from mIsRed. If the user has already typed something, the dropdown is
     * reopened so the new list shows at once.
     */
    private void setProductosSearch() {
        showProgress();
        if(!mIsRed){
            fillSuggestionList(mProductoFilterList);
        }else{
            fillSuggestionList(mProductoList);
        }


        if(!StringHelper.isEmpty(mEdtCodigoUnico.getText().toString())) {
            mEdtCodigoUnico.showDropDown();
        }

        hideProgress();
    }


    /**
     * A null or empty list leaves the current adapter in place. A threshold of 1 starts suggesting
     * after the first character.
     */
    private void fillSuggestionList(List<String> productList) {
        if(productList!=null && productList.size()>0) {
            FilterWithSpaceAdapter<String> adapter = new FilterWithSpaceAdapter<>(getBaseContext(), R.layout.simple_spinner_item, productList);
            mEdtCodigoUnico.setThreshold(1);
            mEdtCodigoUnico.setAdapter(adapter);
            // The typed text is shortened by one character and then restored, for example "AB12"
            // to "AB1" to "AB12", so the text really changes and the new adapter is consulted.
            // Each setText also fires the code field's watcher, which collapses the form.
            if (!StringHelper.isEmpty(mEdtCodigoUnico.getText().toString().trim())) {
                String temp = mEdtCodigoUnico.getText().toString().trim();
                mEdtCodigoUnico.setText(temp.substring(0, temp.length() - 1));
                mEdtCodigoUnico.setText(temp);
            }
        }
    }


    /**
     * Returns the first client price whose codigo_producto equals the given code, compared
     * case-sensitively, or null when there is none or the prices have not arrived.
     */
    private ClientePrecio getSpecialPrice(String codigoProducto) {
        if(mClientePrecios==null){
            return null;
        }

        for(ClientePrecio clientePrecio:mClientePrecios){
            if(clientePrecio.getCodigo_producto()!=null && clientePrecio.getCodigo_producto().compareTo(codigoProducto)==0){
                Log.e("ERROR","Devolviendo precio "+clientePrecio.getPrecio());
                return clientePrecio;
            }
        }
        return null;
    }

    /**
     * Fills the header from the order and wires every field listener. It ends by selecting the
     * order's price type, which in turn drives mCoeficiente through the spinner listener.
     */
    private void initialize() {
        mTxtPedidoNro.setText(String.valueOf(mPedido.getId()));

        mTxtClienteNombre.setText(mPedido.getCliente());

        mTxtTipoPrecio.setText(mPedido.getTipo_precio());
        setTextColor(mTxtTipoPrecio, "KEY_ACCOUNT_TYPE");

        // Done on the keyboard only hides it; returning true consumes the action.
        mEdtCodigoUnico.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                ResourcesHelper.hideKeyboard(ProductoAltaActivity.this);
                handled = true;
            }
            return handled;
        });

        // Labels of products without stock carry a leading "#", which is removed here to rebuild
        // the map key. The picked product is then shown with its special price, if any, and the
        // search box gives way to a closable strip that shows the code.
        mEdtCodigoUnico.setOnItemClickListener((adapterView, view, position, id) -> {
            Object item = adapterView.getItemAtPosition(position);
            if (item instanceof String) {
                String filteredItemName = (String) item;
                if(filteredItemName.startsWith("#"))
                    filteredItemName =  filteredItemName.substring(1);

                Producto mProduct = mCodigoProductoMap.get(filteredItemName);
                showDetails(mProduct, getSpecialPrice(mProduct.getCodigo_producto()));
                mEdtCodigoUnico.setVisibility(View.GONE);
                mTxtCodigoUnico.setText(mProduct.getCodigo_unico());
                mLinearProductCode.setVisibility(View.VISIBLE);
                hideError(mCodigoUnicoLayout);
            }
        });

        // `current` stays "", so any non-empty edit counts as a change. Typing collapses the
        // screen back to search mode: the panel widens to full width and the form, title, add
        // button and total are hidden until a product is shown again.
        mEdtCodigoUnico.addTextChangedListener(new TextWatcher() {
            private String current = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().equals(current)) {
                    LinearLayout llPanel = (LinearLayout) findViewById(R.id.linear_codigo_unico);

                    ViewGroup.LayoutParams panelParams = llPanel.getLayoutParams();
                    panelParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    llPanel.setLayoutParams(panelParams);

                    mTableForm.setVisibility(View.GONE);
                    mTxtCodigoUnicoTitle.setVisibility(View.GONE);
                    mBtnAdd.setVisibility(View.GONE);
                    mRelativeTotal.setVisibility(View.GONE);

                    // The listener is removed around its own setText so that upper-casing the text
                    // does not re-enter this method without end.
                    mEdtCodigoUnico.removeTextChangedListener(this);

                    final String input = s.toString();
                    final String uppercase = input.toUpperCase();
                    mEdtCodigoUnico.setText(uppercase);
                    // Puts the caret back at the end, because setText would otherwise move it.
                    mEdtCodigoUnico.setSelection(s.length());

                    mEdtCodigoUnico.addTextChangedListener(this);

                }
                // Runs on every change, including ones made by code, so the clear icon always
                // matches whether the field has text.
                showHideSearch(mEdtCodigoUnico);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Recomputes the unit price from the list price while the user types a discount. Edits
        // that happen while the field is not focused return at once.
        mEdtDescuento.addTextChangedListener(new TextWatcher() {
            private String current = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!mDiscountHasFocus){
                    return;
                }
                if (mSelectedProduct == null) {
                    if (!s.toString().equals(current)) {
                        DialogHelper.showTopToast(ProductoAltaActivity.this, "Debe seleccionar un producto", AlertType.ErrorType.getValue());
                    }
                }else{
                    // getPrecio is in display form here, for example "1.210,00", and becomes
                    // "1210.00" once the dots are removed and the comma is turned into a dot.
                    String price = mSelectedProduct.getPrecio().replace(".", "").replace(",",".");

                    String discount = mEdtDescuento.getText().toString().trim();
                    if(StringHelper.isEmpty(discount)){
                        discount = "0";
                    }

                    // New price = (list price − list price × discount / 100) / mCoeficiente.
                    // Example: 1210 with discount 10 and factor 1.21 gives (1210 − 121) / 1.21 =
                    // 900. The discount must be a whole number, because Integer.parseInt throws on
                    // "10,5".
                    price = StringHelper.comma2Decimals(((Double.parseDouble(price)-(Double.parseDouble(price)*Integer.parseInt(discount)/100.0))/mCoeficiente));

                    mEdtPrecio.setText(StringHelper.formatAmount(price));
                    if ( !StringHelper.isEmpty( mEdtDescuento.getText().toString().trim()) ) {
                        refreshTotalValue();
                        mScroll.fullScroll(View.FOCUS_DOWN);
                    }
                    // Writing the price fires the price watcher, which can request focus for the
                    // price field; this takes focus back so the user keeps typing the discount.
                    mEdtDescuento.requestFocus();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Treats the price as a cents entry that shifts left, like a till, and formats it as the
        // app's 1.234,56 style.
        mEdtPrecio.addTextChangedListener(new TextWatcher() {
            private String current = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An emptied field is refilled with "0,00". That setText fires this watcher again,
                // which then goes through the formatting path.
                if (StringHelper.isEmpty(mEdtPrecio.getText().toString())) {
                    mEdtPrecio.setText("0,00");
                    return;
                }else if (!s.toString().equals(current) && !StringHelper.isEmpty(mEdtPrecio.getText().toString()) ) {
                    mEdtPrecio.removeTextChangedListener(this);

                    // All separators and the currency sign are removed and the digits are read as
                    // cents. Example: "1.234,567" becomes "1234567", which is 12345.67.
                    String cleanString = s.toString().replaceAll("[$,.\\s]", "");

                    double parsed = Double.parseDouble(cleanString);
                    // The Canadian currency format gives "$12,345.67". Swapping the separators
                    // through a placeholder turns it into "12.345,67": commas go to %, dots go to
                    // commas, and % goes to dots.
                    String formatted = NumberFormat.getCurrencyInstance(Locale.CANADA).format((parsed / 100));

                    formatted = formatted.replace("$","");
                    formatted = formatted.replace("€","");
                    formatted = formatted.replace(",","%");
                    formatted = formatted.replace(".",",");
                    formatted = formatted.replace("%",".");
                    // Remembers the formatted value so that a later callback carrying the same
                    // text skips reformatting.
                    current = formatted;

                    mEdtPrecio.setText(formatted);
                    mEdtPrecio.setSelection(formatted.length());

                    mEdtPrecio.addTextChangedListener(this);
                }

                // A price typed by the user replaces any discount. The discount watcher ignores
                // this change because the discount field does not have focus.
                if(mPriceHasFocus) {
                    mEdtDescuento.setText("");
                }
                try{
                    // Scrolls and keeps focus only when the text does not end in "." or ",". The
                    // catch discards any exception raised by this check.
                    if(mEdtPrecio!=null && !StringHelper.isEmpty(mEdtPrecio.getText().toString().trim()) && mEdtPrecio.getText().toString().substring(mEdtPrecio.getText().toString().length()-1).compareTo(".")!=0 && mEdtPrecio.getText().toString().substring(mEdtPrecio.getText().toString().length()-1).compareTo(",")!=0){
                        mScroll.fullScroll(View.FOCUS_DOWN);
                        mEdtPrecio.requestFocus();
                    }
                }catch(Exception e){}

                // Cancels the pending refresh. afterTextChanged posts a new one, so the total
                // updates about a second after the last keystroke.
                handler.removeCallbacks(input_finish_checker);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // refresca el total cuando se deja de escribir
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    last_text_edit = System.currentTimeMillis();
                    handler.postDelayed(input_finish_checker, delay);
                }
            }
        });

        // Warns when no product is picked. For decimal measures it applies the same cents-style
        // formatting as the price, so typing "250" shows "2,50"; other measures keep the raw
        // digits. Every change recomputes the total.
        mEdtCantidad.addTextChangedListener(new TextWatcher() {
            private String current = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mSelectedProduct == null) {
                    if (!s.toString().equals(current)) {
                        DialogHelper.showTopToast(ProductoAltaActivity.this, "Debe seleccionar un producto", AlertType.ErrorType.getValue());
                    }
                }else{
                    if (isDecimalMeasure(mSelectedProduct.getMedida_precio())) {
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
                }
                refreshTotalValue();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Because && binds tighter than ||, the check runs either when the user has
                // interacted, stock is known and no reason holds the button, or when the button is
                // already held for required stock. Blocks set for initial stock or by the
                // semaphore are left alone.
                if(userIsInteracting && mIsGotAvailable && mAddDisableType == 0 || mAddDisableType==DISABLE_BY_REQUIRED_STOCK ) {
                    if(!checkIfStockAvailable()){
                        mAddDisableType = DISABLE_BY_REQUIRED_STOCK;
                        mBtnAdd.setEnabled(false);
                    }else{
                        mAddDisableType = 0;
                        mBtnAdd.setEnabled(true);
                    }
                }
            }
        });

        // The left drawable is the close icon that showHideSearch adds when the field has text;
        // tapping it resets the whole form.
        mEdtCodigoUnico.setDrawableClickListener(target -> {

            switch (target) {
                case LEFT: {
                    clearAll();
                    break;
                }
            }
        });

        // Any sale type other than "venta" re-enables the add button, whatever disabled it. The
        // total is then recomputed, and for such types it is shown in red as a negative amount.
        mSpnProductoTipoVenta.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(mSpnProductoTipoVenta.getSelectedItem().toString().toLowerCase().compareTo("venta")!=0){
                    mBtnAdd.setEnabled(true);
                }
                refreshTotalValue();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        setCoeficienteListener();
        setChangeTotalValueListener();
        // This runs last, after setCoeficienteListener, so the spinner's selection callback sets
        // mCoeficiente from the order's price type.
        setTipoPrecioDefault();
    }

    /**
     * Skipped when the order has no price type. Otherwise it passes the trimmed, upper-cased type,
     * the spinner, its source array and layouts to setSelectionSprinner.
     */
    private void setTipoPrecioDefault() {
        if(!StringHelper.isEmpty(mPedido.getTipo_precio())) {
            setSelectionSprinner(mSpnTipoPrecio, R.array.tipo_precio_array, mPedido.getTipo_precio().trim().toUpperCase(), R.layout.item_spinner_media, R.layout.simple_spinner_item);
        }
    }

    /**
     * Resets the form for a new search. Emptying the price fires its watcher, which writes "0,00",
     * so the refreshed total becomes USD 0,00. Emptying the code field collapses the form, and
     * showFullForm at the end opens it again.
     */
    private void clearAll(){
        mTxtPrecioLista.setText(Constantes.EMPTY);
        mEdtCodigoUnico.setText(Constantes.EMPTY);
        mTxtDescripcion.setText(Constantes.EMPTY);
        mEdtCantidad.setText(Constantes.EMPTY);
        mEdtPrecio.setText(Constantes.EMPTY);
        mTxtMonedaPrecio.setText(Constantes.EMPTY);
        mCodigoUnicoSeleccionado = Constantes.EMPTY;
        mTxtStockDisponible.setText(Constantes.EMPTY);
        mTxtStockDisponibleM2.setText(Constantes.EMPTY);
        mTxtStockReservado.setText(Constantes.EMPTY);
        mTxtStockReal.setText(Constantes.EMPTY);
        mTxtRollos.setText(Constantes.EMPTY);
        mTxtCodigoUnico.setText(Constantes.EMPTY);

        mLinearProductCode.setVisibility(View.GONE);
        mLinearReservado.setVisibility(View.GONE);
        mLinearReal.setVisibility(View.GONE);

        ResourcesHelper.changeDrawableColor(mTxtSemaforo, R.drawable.new_product_state,  "#FFF");
        setTipoPrecioDefault();
        refreshTotalValue();
        mEdtCodigoUnico.setVisibility(View.VISIBLE);
        mEdtCodigoUnico.requestFocus();
        ResourcesHelper.showKeyboard(ProductoAltaActivity.this);
        showFullForm();
        mTxtSemaforoProd.setVisibility(View.VISIBLE);
    }

    /**
     * A null product is ignored. Otherwise the form is filled from a copy and a stock request is
     * started.
     */
    private void showDetails(Producto product, ClientePrecio clientePrecio) {
        if(product != null){
            mTxtSemaforoProd.setVisibility(View.GONE);
            // A copy: the price adjusted and formatted below stays off the catalogue product that
            // the lookup maps share, so a later pick starts again from the catalogue price.
            mSelectedProduct = new Gson().fromJson(new Gson().toJson(product), Producto.class);
            // A fresh pick lifts a block caused by the previous product's zero stock, because its
            // stock is about to be fetched again.
            if(mAddDisableType == DISABLE_BY_INIT_STOCK){
                mAddDisableType = 0;
            }
            // Must run before the list price is shown and before the price is reformatted, because
            // setTipoPrecio parses the raw numeric string.
            setTipoPrecio();
            mCodigoUnicoSeleccionado = mSelectedProduct.getCodigo_unico();
            mTxtPrecioLista.setText(StringHelper.formatAmount(mSelectedProduct.getPrecio()));
            StringHelper.applyHtmlFormat(mSelectedProduct.getTitulo(),mTxtDescripcion);
            mEdtCodigoUnico.setText(mSelectedProduct.getCodigo_unico());
            mTxtCategoria.setText(mSelectedProduct.getCategoria_nombre());
            // A client discount keeps only its integer part, so "15.00" becomes "15", which
            // matches the Integer.parseInt used for discounts elsewhere.
            if(clientePrecio!=null && !StringHelper.isEmpty(clientePrecio.getDescuento())){
                mEdtDescuento.setText(clientePrecio.getDescuento().split("\\.")[0]);
            }else{
                mEdtDescuento.setText(Constantes.EMPTY);
            }

            // The client's fixed price applies only when no discount was filled in; otherwise the
            // adjusted list price is shown.
            if(clientePrecio!=null && !StringHelper.isEmpty(clientePrecio.getPrecio()) && StringHelper.isEmpty(mEdtDescuento.getText().toString().trim()) ){
                mEdtPrecio.setText(StringHelper.formatAmount(clientePrecio.getPrecio()));
            }else{
                mEdtPrecio.setText(StringHelper.formatAmount(mSelectedProduct.getPrecio()));
            }
            // The copy keeps the display-formatted price, which the discount watcher later
            // converts back by removing dots and turning the comma into a dot.
            mSelectedProduct.setPrecio(StringHelper.formatAmount(mSelectedProduct.getPrecio()));
            mTxtMonedaPrecio.setText(mSelectedProduct.getPrecio_moneda());
            mTxtMedidaPrecio.setText(mSelectedProduct.getMedida_precio());
            setDefaultValue(mSelectedProduct);
            refreshTotalValue();
            // setText on the code field a few lines above fired its watcher and hid the form, so
            // the form has to be shown again here, after that call.
            showFullForm();
            mEdtCantidad.requestFocus();
            getStockProducto();
        }
    }

    /**
     * Reopens the parts that the code field's watcher hides while the user is searching.
     */
    private void showFullForm(){
        RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(700, ViewGroup.LayoutParams.WRAP_CONTENT);

        mTxtCodigoUnicoTitle.setVisibility(View.VISIBLE);
        mTableForm.setVisibility(View.VISIBLE);
        mBtnAdd.setVisibility(View.VISIBLE);
        mRelativeTotal.setVisibility(View.VISIBLE);

    }

    /**
     * Focus flags consumed by the price and discount watchers. Leaving any of the three fields
     * recomputes the total.
     */
    private void setChangeTotalValueListener(){
        mEdtPrecio.setOnFocusChangeListener((view, b) -> {
            mPriceHasFocus = b;
            if(!b){
                refreshTotalValue();
            }
        });

        mEdtCantidad.setOnFocusChangeListener((view, b) -> {
            if(!b){
                refreshTotalValue();
            }
        });

        mEdtDescuento.setOnFocusChangeListener((view, b) -> {
            mDiscountHasFocus = b;
            if(!b) {
                if(StringHelper.isEmpty(mEdtDescuento.getText().toString())){
                    mEdtDescuento.setText("");
                }
                refreshTotalValue();
            }
        });
    }

    /**
     * Every selection resets the factor to 1.21 before the switch, so any item other than C2 or C3
     * is treated as taxed at 21%. Example total: price 100, quantity 2 with C2 gives 100 × 2 ×
     * 1.105 = 221.
     */
    private void setCoeficienteListener(){
        mSpnTipoPrecio.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                mCoeficiente = 1.21;

                switch(mSpnTipoPrecio.getSelectedItem().toString()){
                    case "C3"://SIN IVA
                        mCoeficiente = 1.0;
                        break;
                    case "C2"://IVA AL 10,5
                        mCoeficiente = 1.105;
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
     * Expects a dot-decimal string. Decimal measures are shown formatted; others are truncated to
     * an integer, so "12.7" becomes 12.
     */
    private void setCantidad(String s){
        if(isDecimalMeasure(mSelectedProduct.getMedida_precio())){
            mEdtCantidad.setText(StringHelper.formatAmount(s));
        }else{
            mEdtCantidad.setText( String.valueOf(Double.valueOf(s).intValue() ));
        }
    }

    /**
     * Default quantity. When both measures are positive it uses their product, for example 1.2 ×
     * 25 = 30. When only medida_fija is positive it uses that measure normalised. Otherwise it
     * uses 1. Double.valueOf throws when a measure is null or not a number.
     */
    private void setDefaultValue(Producto product) {
        if(Double.valueOf(product.getMedida_variable())>0 && Double.valueOf(product.getMedida_fija())>0){
            setCantidad(String.valueOf(Double.valueOf(product.getMedida_variable())*Double.valueOf(product.getMedida_fija())));
        }else if(Double.valueOf(product.getMedida_variable())==0 && Double.valueOf(product.getMedida_fija())>0){
            setCantidad(ResourcesHelper.standardizedMeasure(product.getMedida_fija()));
        }else{
            mEdtCantidad.setText("1");
        }
    }

    /**
     * For sale types other than "VENTA" the total turns red and gets a minus sign after the
     * prefix. Example: "USD 242,00" splits into ["", "242,00"] and becomes "USD  -242,00". A total
     * that already contains " -" is left unchanged.
     */
    private void formatTotalValueByTipoVenta() {
        if(mSpnProductoTipoVenta.getSelectedItem().toString().toUpperCase().compareTo("VENTA")!=0) {
            mTxtTotal.setTextColor(getResources().getColor(R.color.red));
            String texto[] = mTxtTotal.getText().toString().split("USD ");
            if (texto.length == 2) {
                mTxtTotal.setText(!texto[1].contains(" -") ? "USD " + " -" + texto[1] : "USD " + texto[1]);
            }
        }
    }

    /**
     * Total = discounted unit price × quantity × mCoeficiente, with both fields read in the
     * 1.234,56 style. Example: price "1.000,00", quantity "2", discount 10 and factor 1.21 give
     * (1000 − 100) × 2 × 1.21 = 2178.
     */
    private void refreshTotalValue(){
        try{
            // The fields are computed only when the total label, the price and the factor are all
            // present and positive; otherwise the total falls back to USD 0,00.
            if(!StringHelper.isEmpty(mTxtTotal.getText().toString().trim()) && !StringHelper.isEmpty(mEdtPrecio.getText().toString().trim()) && mCoeficiente>0){
                double precio = Double.parseDouble(mEdtPrecio.getText().toString().replace(".", "").replace(",","."));
                double cantidad = Double.parseDouble(mEdtCantidad.getText().toString().replace(".", "").replace(",","."));
                try {//DESCUENTO
                    // A discount that is not a whole number is skipped by the inner catch, so the
                    // full price is used. Any other parse failure, such as an empty quantity, is
                    // swallowed by the outer catch and leaves the previous total on screen.
                    if (!StringHelper.isEmpty(mEdtDescuento.getText().toString().trim()) && Integer.parseInt(mEdtDescuento.getText().toString())>0) {
                        precio = precio - (precio *Integer.parseInt(mEdtDescuento.getText().toString())/100);
                    }
                }catch(Exception e){}

                double total = (precio * cantidad) * mCoeficiente;
                mTxtTotal.setText("USD "+StringHelper.formatAmount(String.valueOf(total)));
                hideError(mCantidadLayout);
            }else{
                mTxtTotal.setText("USD 0,00");
                hideError(mCantidadLayout);
            }
        } catch(Exception e){

        }
        // The semaphore drawable and total color are reset before the new semaphore request, and
        // before the sale-type styling that may turn the total red again.
        ResourcesHelper.changeDrawableColor(mTxtSemaforo, R.drawable.new_product_state, "#fff");
        mTxtTotal.setTextColor(getResources().getColor(R.color.home_gray));
        refreshSemaphoreColor();
        formatTotalValueByTipoVenta();
        // The semaphore indicator is visible only for the "VENTA" sale type.
        if(mSpnProductoTipoVenta.getSelectedItem().toString().toUpperCase().compareTo("VENTA")==0) {
            mTxtSemaforo.setVisibility(View.VISIBLE);
        }else{
            mTxtSemaforo.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a close icon on the left whenever the field has text and removes it when the field is
     * empty; a null field is treated as empty.
     */
    public void showHideSearch(CustomEditText editText) {
        boolean showSearch = (editText != null ? editText.getText()
                .toString().length() > 0 : false);
        if (showSearch) {
            editText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_black, 0, 0,0);
        } else {
            editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,0);
        }
    }
    /**
     * Builds the lookup map and both suggestion lists from the catalogue cached in
     * OrderController. With no catalogue, the lists stay null and the suggestion box is never
     * filled.
     */
    private void buildFields() {
        showProgress();
        mCodigoProductoMap = new HashMap<>();

        OrderController orderController = OrderController.getInstance();

        List<Producto> productos = orderController.getmProductos();

        if (productos == null || productos.isEmpty()) {
            hideProgress();
            return;
        }
        mProductoList = new ArrayList<>();
        mProductoFilterList = new ArrayList<>();

        for (Producto producto : productos) {
            // Products without a code or title are left out of the map and out of both lists.
            if (producto != null && !StringHelper.isEmpty(producto.getCodigo_unico()) && !StringHelper.isEmpty(producto.getTitulo())) {
                mCodigoProductoMap.put(producto.getCodigo_unico() + " " + producto.getColor() + " " + StringHelper.returnHtmlFormat(producto.getTitulo()), producto);
                boolean disableProduct = true;
                // A product counts as available when it has positive stock or sin_control_stock is
                // "1". Available products go into the filtered list, and every product goes into
                // the full list, with unavailable ones prefixed by "#".
                if(producto.getStock_disponible()>0 || (!StringHelper.isEmpty(producto.getSin_control_stock()) && producto.getSin_control_stock().compareTo("1")==0)){
                    mProductoFilterList.add(producto.getCodigo_unico()+" "+producto.getColor()+" "+StringHelper.returnHtmlFormat(producto.getTitulo()));
                    disableProduct = false;
                }

                String label = producto.getCodigo_unico() + " " + producto.getColor() + " " + StringHelper.returnHtmlFormat(producto.getTitulo());
                if(disableProduct){
                    label = "#" + label;
                }

                mProductoList.add(label);
            }
        }

        hideProgress();


        // Installs the filtered list as the starting suggestions.
        setSemaphoreColor();

    }


    /**
     * Checks that a product is picked and that code, quantity and price are filled in. For
     * stock-controlled products sold as "venta" it also checks the quantity against the stock
     * limit. Then it rejects a zero total.
     */
    private boolean validate() {
        boolean isValid = true;

        if (StringHelper.isEmpty(mCodigoUnicoSeleccionado)) {
            showError(mCodigoUnicoLayout, getString(R.string.product_invalid_unique_code));
            isValid = false;
        }

        if (StringHelper.isEmpty(mEdtCodigoUnico.getText().toString())
                || StringHelper.isEmpty(mEdtCantidad.getText().toString())
                || StringHelper.isEmpty(mEdtPrecio.getText().toString())) {
            showError(mCodigoUnicoLayout, getString(R.string.product_empty_fields));
            isValid = false;
        }else{
            hideError(mCodigoUnicoLayout);
        }

        // An empty quantity only shows the field error here; the form is already marked invalid by
        // the empty-fields check above.
        if (StringHelper.isEmpty(mEdtCantidad.getText().toString()) ) {
            showError(mCantidadLayout, getString(R.string.product_invalid_quantity));
        } else if(mSelectedProduct!=null && mSelectedProduct.getSin_control_stock()!=null && !StringHelper.isEmpty(mSelectedProduct.getSin_control_stock()) &&  mSelectedProduct.getSin_control_stock().compareTo("0")== 0 ) {
            // The limit includes an extra 40% of a roll for roll products. Example: 3 rolls of 1.5
            // × 20 give 90 m2 + 12 = 102 m2, so 102,5 is rejected.
            double maxStock = getMaxStock(true);
            if(mSpnProductoTipoVenta.getSelectedItem().toString().toLowerCase().compareTo("venta") == 0 && Double.parseDouble( StringHelper.formatAmount(mEdtCantidad.getText().toString().trim()).replace(".", "").replace(",",".") ) > maxStock){
                showError(mCantidadLayout, getString(R.string.product_quantity_max_over)+" "+ StringHelper.round(maxStock,2) +" m2");
                isValid = false;
            }else{
                hideError(mCantidadLayout);
            }
        }else{
            hideError(mCantidadLayout);
        }

        if(!isValid){
            DialogHelper.showLongTopToast(ProductoAltaActivity.this, getString(R.string.empty_some_field), AlertType.ErrorType.getValue());
        }

        // Runs only after the field checks pass. A total of USD 0,00 is rejected with its own
        // toast instead of the generic one.
        if (isValid && mTxtTotal.getText().toString().contains("USD 0,00")) {
            DialogHelper.showTopToast(this, "el precio debe ser mayor a $0,00", AlertType.ErrorType.getValue());
            return false;
        }

        return isValid;
    }

    /**
     * Builds the line that is sent to the server from what is on screen. Quantity and price are
     * converted to dot decimals, for example "1.234,50" becomes "1234.50"; the total is sent as
     * its display text; the sale type is lower-cased.
     */
    private Producto buildProduct() {
        Producto producto = new Producto();
        if (mEdtCodigoUnico.getText() != null) {
            producto.setCodigo_unico(mEdtCodigoUnico.getText().toString().trim());
        }
        if (mEdtCantidad.getText() != null) {
            producto.setCantidad(StringHelper.formatAmount(mEdtCantidad.getText().toString().trim()).replace(".", "").replace(",","."));
        }

        if (mEdtPrecio.getText() != null) {
            producto.setPrecio(mEdtPrecio.getText().toString().trim().replace(".", "").replace(",","."));
        }

        if (mTxtMonedaPrecio.getText() != null) {
            producto.setPrecio_moneda(mTxtMonedaPrecio.getText().toString());
        }

        if(mSpnProductoTipoVenta.getSelectedItem().toString() != null){
            producto.setTipo_venta(mSpnProductoTipoVenta.getSelectedItem().toString().toLowerCase());
        }

        if(mSpnTipoPrecio.getSelectedItem().toString() != null){
            producto.setTipo_precio(mSpnTipoPrecio.getSelectedItem().toString());
        }
        if(mTxtTotal.getText().toString() != null){
            producto.setTotal_monto(mTxtTotal.getText().toString().trim());
        }
        if(mEdtDescuento.getText().toString() != null){
            producto.setDescuento(mEdtDescuento.getText().toString().trim());
        }

        if(mPedido!=null){
            producto.setPedido(mPedido);
        }

        // Every call marks the add button activated, including the calls made by
        // refreshSemaphoreColor, and onClick checks that flag.
        mBtnAdd.setActivated(true);

        return producto;
    }

    /**
     * Asks the server for this client's special prices. A response carrying an error sends the
     * user to log in again. A good answer replaces mClientePrecios on the UI thread. A network
     * failure offers a retry with the same cuit.
     */
    private void getClientPrices(String cuitCliente){
        Log.e("ERROR","Buscando con CUIT: "+cuitCliente.trim());

        PaymentController.getInstance().onClientePrecios(UserController.getInstance().getUser(), cuitCliente, null, new SMResponse<ClientePreciosResponse>() {
            @Override
            public void onSuccess(ClientePreciosResponse response, int statusCode) {
                if (response != null && checkErrors(response.getError())) {
                    reLogin();
                    return;
                }

                runOnUiThread(() -> {
                    if (response != null && response.getCliente_precios()!=null) {
                        Log.e("ERROR","Obteniendo "+response.getCliente_precios().size()+" resultados");
                        mClientePrecios = new ArrayList<>(response.getCliente_precios());
                    }
                });
            }

            @Override
            public void onFailure(IOException exception, int statusCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(ProductoAltaActivity.this,
                            view -> getClientPrices(cuitCliente));
                });
            }
        });
    }

    /**
     * Fetches stock for mCodigoUnicoSeleccionado and updates the stock rows and the add-button
     * flags on the UI thread. A network failure offers a retry of the same request.
     */
    private void getStockProducto() {
        OrderController.getInstance().onStockProducto(UserController.getInstance().getUser(), mCodigoUnicoSeleccionado, new SMResponse<StockProductoResponse>() {
            @Override
            public void onSuccess(StockProductoResponse response, int statusCode) {
                if (response != null && checkErrors(response.getError())) {
                    reLogin();
                    return;
                }
                runOnUiThread(() -> {
                    // Stock rows are shown unless the answer lacks stock data or marks sin_stock
                    // as "1". In that case the rows are hidden and the button stays activated.
                    if(response!=null && response.getStock()!=null &&  (StringHelper.isEmpty(response.getStock().getSin_stock()) || response.getStock().getSin_stock().compareTo("1")!=0 )) {
                        try {
                            mLinearDisponible.setVisibility(View.VISIBLE);
                            // Dots are removed before parsing, so "1.250" becomes 1250. A value
                            // with a decimal comma does not parse and ends in the error toast.
                            mStockDisponible = Integer.valueOf(response.getStock().getStock_disponible().replace(".",""));
                            mIsGotAvailable = true;
                            // Called for its side effects only: it refreshes the m2 and roll
                            // labels from the new stock.
                            getMaxStock(false);
                            if(mStockDisponible>0) {
                                mBtnAdd.setActivated(true);
                                mTxtStockDisponible.setTextColor(getResources().getColor(R.color.account_type_c1));
                            }else{
                                mBtnAdd.setActivated(false);
                                mAddDisableType  = DISABLE_BY_INIT_STOCK;
                                mTxtStockDisponible.setTextColor(getResources().getColor(R.color.red));
                            }
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), getString(R.string.unexpected_error) + e.getMessage(), Toast.LENGTH_LONG).show();
                        }

                        try {
                            // Reserved and real stock are shown only when the reserved amount is
                            // positive.
                            if(Double.valueOf(response.getStock().getStock_reservado())>0) {
                                mTxtStockReservado.setText(response.getStock().getStock_reservado() +" "+ ResourcesHelper.standardizedMeasure(response.getStock().getMedida()));
                                mTxtStockReal.setText(response.getStock().getStock() +" "+ResourcesHelper.standardizedMeasure(response.getStock().getMedida()));
                                mLinearReservado.setVisibility(View.VISIBLE);
                                mLinearReal.setVisibility(View.VISIBLE);
                            }else{
                                mLinearReservado.setVisibility(View.GONE);
                                mLinearReal.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), getString(R.string.unexpected_error) + e.getMessage(), Toast.LENGTH_LONG).show();
                        }

                        mTxtStockDisponible.setText(response.getStock().getStock_disponible()+" "+ResourcesHelper.standardizedMeasure(response.getStock().getMedida()));

                    }else{
                        mLinearDisponible.setVisibility(View.GONE);
                        mLinearReservado.setVisibility(View.GONE);
                        mLinearReal.setVisibility(View.GONE);
                        mBtnAdd.setActivated(true);
                    }
                });
            }

            @Override
            public void onFailure(IOException exception, int statusCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(ProductoAltaActivity.this,
                            view -> getStockProducto());
                });
            }
        });
    }


    /**
     * Asks the server for the line's semaphore color while a loading view is shown. This is
     * skipped when the code field is empty. A failure just restores the indicator.
     */
    private void refreshSemaphoreColor() {
        mTxtSemaforo.setVisibility(View.GONE);
        mRelativeLoading.setVisibility(View.VISIBLE);
        OrderController orderController = OrderController.getInstance();
        if(!StringHelper.isEmpty(mEdtCodigoUnico.getText().toString())){

            // buildProduct reads the current fields, so the color reflects the quantity, price and
            // types currently on screen.
            orderController.onProductoSemaforo(UserController.getInstance().getUser(), buildProduct(), new SMResponse<SemaforoResponse>() {
                @Override
                public void onSuccess(SemaforoResponse semaforoResponse, int statusCode) {
                    if (semaforoResponse != null && checkErrors(semaforoResponse.getError())) {
                        reLogin();
                        return;
                    }
                    runOnUiThread(() -> {
                        mRelativeLoading.setVisibility(View.GONE);
                        mTxtSemaforo.setVisibility(View.VISIBLE);
                        if (semaforoResponse != null && !StringHelper.isEmpty(semaforoResponse.getSemaforo())) {
                            UserPermission userPermission = UserController.getInstance().getUserPermission();
                            // For a confirmed order, a color outside the two accepted values
                            // disables the button for non-admin users, but only if no other reason
                            // already holds it. An accepted color lifts only a block that the
                            // semaphore itself set.
                            if(mIsOrderConfirmed && semaforoResponse.getSemaforo().compareTo("#090")!=0  && semaforoResponse.getSemaforo().compareTo("#039")!=0 && userPermission.getPedidos_admin().compareTo("1")!=0){
                                if(userIsInteracting && mIsGotAvailable && mAddDisableType == 0 ) {
                                    mAddDisableType = DISABLE_BY_SEMAPHORE;
                                    mBtnAdd.setEnabled(false);
                                }
                            }else  if(  mAddDisableType == DISABLE_BY_SEMAPHORE  ){
                                mBtnAdd.setEnabled(true);
                                mAddDisableType = 0;
                            }

                            // Orders flagged by isFailure hide the indicator instead of coloring
                            // it.
                            if(!mPedido.isFailure()) {
                                ResourcesHelper.changeDrawableColor(mTxtSemaforo, R.drawable.new_product_state, semaforoResponse.getSemaforo());
                            }else{
                                mTxtSemaforo.setVisibility(View.GONE);
                            }

                        }
                    });
                }

                @Override
                public void onFailure(IOException exception, int statusCode) {
                    runOnUiThread(() -> {
                        mTxtSemaforo.setVisibility(View.VISIBLE);
                        mRelativeLoading.setVisibility(View.GONE);
                    });
                }
            });
        }else{
            mRelativeLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the sellable maximum. For products whose unit is not rollos, or whose measures are
     * missing, this is the available stock. For roll products it is stock × medida_fija ×
     * medida_variable. With isAddStock false it also updates the m2 and roll labels.
     */
    private double getMaxStock(boolean isAddStock){
        if(mSelectedProduct==null){
            return 0;
        }
        String medidaUnidad = mSelectedProduct.getMedida_unidad();
        double maximoM2 = 0;
        if ( StringHelper.isEmpty(medidaUnidad) || medidaUnidad.toLowerCase().compareTo("rollos") != 0 || StringHelper.isEmpty(mSelectedProduct.getMedida_fija()) || StringHelper.isEmpty(mSelectedProduct.getMedida_variable())) {
            mTxtRollos.setVisibility(View.GONE);
            maximoM2 = mStockDisponible;
        }else{
            double vFija = Double.parseDouble( mSelectedProduct.getMedida_fija() );
            double vVariable = Double.parseDouble( mSelectedProduct.getMedida_variable() );

            double mtRollos = mStockDisponible*(vFija*vVariable);
            maximoM2 = mtRollos;

            if(isAddStock) {
                // Allowance of 40% of one more roll, used only by validate. Example: 1.5 × 20 ×
                // 0.4 = 12 extra m2.
                maximoM2 = maximoM2+(vFija*vVariable * 0.4);//40% de un rollo adicional
            }else {
                // The m2 label drops a ",00" ending, so 90 is shown as "90  m2".
                String mt2 = StringHelper.formatAmount(String.valueOf(StringHelper.round(mtRollos,2)));
                if(mt2.substring(mt2.length()-3).compareTo(",00")==0) {
                    mt2 = mt2.substring(0, mt2.length() - 3);
                }
                mTxtStockDisponibleM2.setText(mt2+"  m2");
                mTxtStockDisponibleM2.setVisibility(View.VISIBLE);
            }

            try {
                // Roll count for the current quantity = quantity / medida_fija / medida_variable,
                // rounded to one decimal. An exact count such as 60 / 30 = 2 loses its ",00"; a
                // partial one such as 45 / 30 gets a leading "~". Parse errors, for example an
                // empty quantity, leave the label unchanged.
                double cantidad = (Double.parseDouble(StringHelper.formatAmount(mEdtCantidad.getText().toString().trim()).replace(".", "").replace(",", ".")))/vFija/vVariable;
                String rollos = "0";
                if(vFija>0 && vVariable>0){
                    rollos = StringHelper.formatAmount(String.valueOf(StringHelper.round(cantidad,1)));
                }
                if(rollos.substring(rollos.length()-3).compareTo(",00")==0) {
                    rollos = rollos.substring(0, rollos.length() - 3);
                }else{
                    rollos = "~"+rollos;
                }
                mTxtRollos.setText(rollos+" rollo(s)");
                mTxtRollos.setVisibility(View.VISIBLE);
            }catch(Exception e){

            }

        }
        return maximoM2;
    }

    /**
     * Used after each quantity edit. It compares against the limit without the 40% allowance, and
     * only for "venta" lines of products whose sin_control_stock is "0"; every other line counts
     * as available.
     */
    private boolean checkIfStockAvailable() {
        double maxStock =  getMaxStock(false);
        boolean isStockAvailable = true;
        if(mSpnProductoTipoVenta.getSelectedItem().toString().toLowerCase().compareTo("venta")==0 && "0".equals(mSelectedProduct.getSin_control_stock()) ) {//SI PRODUCTO CONTROLA STOCK
            if(!StringHelper.isEmpty(mEdtCantidad.getText().toString()) && Double.parseDouble(StringHelper.formatAmount(mEdtCantidad.getText().toString().trim()).replace(".", "").replace(",", ".")) > maxStock){
                // The limit is cast to int in the message, so 102.7 is shown as 102.
                showError(mCantidadLayout, getString(R.string.product_quantity_max_over) + " " + ((int)StringHelper.round(maxStock,2)) + " " + mTxtMedidaPrecio.getText().toString());
                isStockAvailable = false;
            }else{
                isStockAvailable = true;
            }

            if(isStockAvailable)  {
                hideError(mCantidadLayout);
            }
        }

        return isStockAvailable;
    }

    /**
     * Posts the line to the order. On success the updated order and the new line go back to the
     * caller as NEW_PRODUCT and ORDER with RESULT_OK. An answer without an order shows its first
     * error, or a generic message when it has none.
     */
    private void sendNewProduct(Producto producto){
        String orderId = null;
        if(mPedido!=null){
            orderId = String.valueOf(mPedido.getId());
        }
        showProgress();
        OrderController.getInstance().onProductoNuevo(UserController.getInstance().getUser(), orderId, producto, new SMResponse<ProductoNuevoResponse>() {
            @Override
            public void onSuccess(ProductoNuevoResponse response, int statusCode) {

                if (response != null && checkErrors(response.getError())) {
                    reLogin();
                    return;
                }

                runOnUiThread(() -> {
                    hideProgress();

                    if (response != null) {
                        if(response.getPedido()!=null){
                            DialogHelper.showTopToast(ProductoAltaActivity.this, getString(R.string.new_product_ok), AlertType.SuccessType.getValue());
                            Intent data = new Intent();
                            data.putExtra("NEW_PRODUCT", response.getPedido_producto());
                            data.putExtra("ORDER",response.getPedido());
                            setResult(RESULT_OK, data);
                            finish();
                        }else if(response.getErrores()!=null && response.getErrores().size()>0){
                            DialogHelper.showOkMessage(ProductoAltaActivity.this, response.getErrores().get(0));
                        }else{
                            DialogHelper.showOkMessage(ProductoAltaActivity.this, getString(R.string.new_producto_generic_error));
                        }
                    }else{
                        DialogHelper.showOkMessage(ProductoAltaActivity.this, getString(R.string.new_producto_generic_error));
                    }
                });
            }



            @Override
            public void onFailure(IOException exception, int statusCode) {
                runOnUiThread(() -> {

                    hideProgress();
                    DialogHelper.showOkMessage(ProductoAltaActivity.this, getString(R.string.new_producto_generic_error));

                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.btnAdd:
                // An inactive button shows a denial toast instead of validating.
                if(!mBtnAdd.isActivated()){
                    Toast.makeText(getApplicationContext(), getString(R.string.new_product_denied), Toast.LENGTH_LONG).show();
                    return;
                }
                if(validate()) {
                    sendNewProduct(buildProduct());
                }
                break;
            // Returns to search mode: the code strip is hidden and the search box is shown,
            // focused and with the keyboard open.
            case R.id.imgClose:
                mTxtCodigoUnico.setText(Constantes.EMPTY);
                mLinearProductCode.setVisibility(View.GONE);
                mEdtCodigoUnico.setVisibility(View.VISIBLE);
                clearAll();
                mEdtCodigoUnico.requestFocus();
                ResourcesHelper.showKeyboard(ProductoAltaActivity.this);
                break;
            case R.id.txtCodigoUnico:
                // Opens the price detail with the selected product, which may be null if nothing
                // is picked yet.
                bundle.putParcelable("KEY_PRICE",mSelectedProduct);
                IntentHelper.goToPrecioDetalle(this, bundle);
                break;
            case R.id.txtSemaforoProd:
                changeSemaphoreColor();
                break;
        }
        // Runs for every click, after the cases above.
        super.onClick(v);
    }


    /**
     * Any touch or key marks the user as interacting, which allows the stock and semaphore checks
     * to disable the add button.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        userIsInteracting = true;
    }

    /**
     * Leaving with back reports RESULT_CANCELED, so the caller receives no new line.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
