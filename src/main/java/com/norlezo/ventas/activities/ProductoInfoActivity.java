/*
 * Shows one order line item received through the launching intent and lets the user delete it from
 * its order. onCreate binds the views and reads the read-only flag and the product. It leaves with
 * a warning when the product or its order is missing; otherwise it runs buildFields, showDetails
 * and initialize in that order. The list price and the lookup maps come from the product list held
 * by OrderController. A successful delete returns the product id and the order from the response
 * to the caller through setResult.
 */
package com.norlezo.ventas.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlezo.ventas.R;
import com.norlezo.ventas.api.response.ProductoEliminarResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.OrderController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Producto;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ProductoInfoActivity extends BaseDetailActivity implements View.OnClickListener{

    /**
     * Filled by buildFields and keyed by "code color title"; a later product with the same key
     * replaces the earlier one.
     */
    private Map<String, Producto> mCodigoProductoMap;
    /**
     * Keyed by title alone, so products sharing a title keep only the last one seen.
     */
    private Map<String, Producto> mDescripcionProductoMap;
    /**
     * After onCreate this refers to the same object as mProducto, so setting its price in
     * showDetails also changes mProducto.
     */
    private Producto mSelectedProduct;
    private Producto mProducto;

    private ImageView mImgDelete;

    private TextView mTxtPrecioLista,
            mTxtPedidoNroDetail,
            mTxtClienteNombre,
            mTxtCodigoUnico,
            mTxtDescripcion,
            mTxtCategoria,
            mTxtCantidad,
            mTxtMedidaPrecio,
            mTxtTipoVenta,
            mTxtCantidadEntregar,
            mTxtMedidaEntregar,
            mCantidadLayout;
    private LinearLayout mLinearCodigoUnico;

    /**
     * Any non-empty value hides the delete icon through setReadOnly.
     */
    private String mReadOnly;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base class onCreate runs, so the views already exist while
        // it executes.
        setContentView(R.layout.activity_producto_info);
        super.onCreate(savedInstanceState);
        setupNavigationDrawer();

        mTxtPedidoNroDetail = (TextView) findViewById(R.id.txtPedidoNroDetail);
        mTxtClienteNombre = (TextView) findViewById(R.id.txtClienteNombre);
        mTxtCodigoUnico = (TextView) findViewById(R.id.txtCodigoUnico);
        mTxtDescripcion = (TextView) findViewById(R.id.txtDescripcion);
        mTxtCategoria = (TextView) findViewById(R.id.txtCategoria);
        mTxtCantidad = (TextView) findViewById(R.id.txtCantidad);
        mTxtMedidaPrecio = (TextView) findViewById(R.id.txtMedidaPrecio);
        mImgDelete = (ImageView) findViewById(R.id.imgDelete);
        mCantidadLayout = (TextView) findViewById(R.id.cantidadLayout);
        mTxtPrecioLista = (TextView) findViewById(R.id.txtPrecioLista);
        mTxtTipoVenta = (TextView) findViewById(R.id.txtTipoVenta);
        mTxtCantidadEntregar = (TextView) findViewById(R.id.txtCantidadEntregar);
        mTxtMedidaEntregar = (TextView) findViewById(R.id.txtMedidaEntregar);
        mLinearCodigoUnico = (LinearLayout) findViewById(R.id.linear_codigo_unico);

        mImgDelete.setOnClickListener(this);
        mLinearCodigoUnico.setOnClickListener(this);

        mReadOnly = getIntent().getStringExtra("KEY_READ_ONLY");

        // Without this extra, mProducto stays null and the check below closes the screen.
        if (getIntent().getParcelableExtra("KEY_PRODUCT") != null){
            this.mProducto = getIntent().getParcelableExtra("KEY_PRODUCT");
        }

        if (!StringHelper.isEmpty(mReadOnly)){
            setReadOnly();
        }

        // showDetails and deleteProduct both read the order id, so both the product and its order
        // are required; the return stops the rest of setup after finish.
        if (this.mProducto == null || this.mProducto.getPedido() == null){
            DialogHelper.showTopToast(ProductoInfoActivity.this, getString(R.string.no_product_info), AlertType.WarningType.getValue());
            ProductoInfoActivity.this.finish();
            return;
        }

        mSelectedProduct = mProducto;

        setupNavigationDrawer();

        // initialize attaches the quantity watcher only after showDetails has written the loaded
        // quantity, so that value is not reformatted.
        buildFields();
        showDetails();
        initialize();
    }

    private void initialize(){

        // For decimal measures, reformats each edit as a two-decimal amount that uses a period for
        // thousands and a comma for decimals.
        mTxtCantidad.addTextChangedListener(new TextWatcher() {
            private String current = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if(isDecimalMeasure(mSelectedProduct.getMedida())) {
                    // The comparison with current skips the watcher's own output. The listener is
                    // also removed while setText runs, so the edit does not re-enter the watcher,
                    // and an empty field is left alone.
                    if (!s.toString().equals(current) && !StringHelper.isEmpty(mTxtCantidad.getText().toString())) {
                        mTxtCantidad.removeTextChangedListener(this);

                        // Strips dollar signs, commas, periods and whitespace, so only the typed
                        // digits remain. Dividing by 100 then treats the last two digits as
                        // decimals.
                        String replaceable = "[$,.\\s]";

                        String cleanString = s.toString().replaceAll(replaceable, "");
                        double parsed = Double.parseDouble(cleanString);
                        String formatted = NumberFormat.getCurrencyInstance(Locale.CANADA).format((parsed / 100));

                        if (formatted.contains("$")){
                            formatted = formatted.replace("$", "");
                        }

                        if (formatted.contains("€")){
                            formatted = formatted.replace("€", "");
                        }

                        // The comma is parked as "%" so the next two swaps can exchange the
                        // separators, e.g. 1234.56 formats as "$1,234.56" and ends as "1.234,56".
                        if (formatted.contains(",")){
                            formatted = formatted.replace(",", "%");
                        }

                        if (formatted.contains(".")){
                            formatted = formatted.replace(".", ",");
                        }

                        if (formatted.contains("%")){
                            formatted = formatted.replace("%", ".");
                        }

                        // Remembering the output lets the guard above recognise the text this
                        // watcher just set.
                        current = formatted;

                        mTxtCantidad.setText(formatted);
                        mTxtCantidad.addTextChangedListener(this);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }


    private void setReadOnly(){
        setTitle(getString(R.string.item_info_product));
        mImgDelete.setVisibility(View.GONE);
    }

    /**
     * Fills every label from mProducto; setCantidad reads mSelectedProduct, which is the same
     * object.
     */
    private void showDetails(){
        if (this.mProducto != null) {
            if (this.mProducto.getPedido() != null) {
                mTxtPedidoNroDetail.setText(String.valueOf(mProducto.getPedido().getId()));
            }

            setPriceList();

            mTxtClienteNombre.setText(mProducto.getPedido().getCliente());
            mTxtCodigoUnico.setText(mProducto.getCodigo_unico());
            mTxtDescripcion.setText(Html.fromHtml(mProducto.getDescripcion()));
            mTxtCategoria.setText(mProducto.getCategoria_nombre());

            if (!StringHelper.isEmpty(mProducto.getCantidad())) {
                setCantidad(mProducto.getCantidad());
            }

            mTxtMedidaPrecio.setText(ResourcesHelper.standardizedMeasure(mProducto.getMedida()));

            if(!StringHelper.isEmpty(mProducto.getTipo_venta())){
                // Trimmed, upper-cased DEVOLUCION or FALLA turns the label red; other sale types
                // keep the layout's colour.
                if(mProducto.getTipo_venta().trim().toUpperCase().compareTo("DEVOLUCION") == 0 || mProducto.getTipo_venta().trim().toUpperCase().compareTo("FALLA") == 0){ // Si es Devolucion o Falla se pone en ROJO, si es Venta siempre de un solo color
                    mTxtTipoVenta.setTextColor(getResources().getColor(R.color.red));
                }
                mTxtTipoVenta.setText(mProducto.getTipo_venta().toUpperCase());
            }

            mSelectedProduct.setPrecio(this.mProducto.getPrecio_monto());

            // For M2 the delivery label shows the roll count with ".00" or ",00" removed, e.g.
            // "3.00" becomes "3 rollo(s)" while "3.50" stays as is.
            if(!StringHelper.isEmpty(mProducto.getMedida())
                    && mProducto.getMedida().trim().toUpperCase().compareTo("M2") == 0){

                mTxtMedidaEntregar.setText(mProducto.getRollos().replace(".00", "").replace(",00", "") + " rollo(s)");
            } else {

                mTxtMedidaEntregar.setText(ResourcesHelper.standardizedMeasure(mProducto.getMedida()));
            }

        }
    }

    /**
     * Shows the price of the first controller product whose code equals this product's code; with
     * no match the label keeps its layout text.
     */
    private void setPriceList(){
        List<Producto> productos = OrderController.getInstance().getmProductos();

        if (productos != null && productos.size() > 0){
            for (Producto producto : productos){
                if (producto != null && !StringHelper.isEmpty(producto.getCodigo_unico()) && producto.getCodigo_unico().compareTo(mProducto.getCodigo_unico()) == 0){
                    if (mTxtPrecioLista != null) {
                        mTxtPrecioLista.setText(producto.getPrecio());
                    }
                    break;
                }
            }
        }
    }

    /**
     * Decimal measures get a formatted amount with zero decimals dropped. Other measures are cut
     * to an integer, e.g. "4.7" shows "4", and only this path also fills the delivery quantity.
     */
    private void setCantidad(String cantidad){
        if (isDecimalMeasure(mSelectedProduct.getMedida())) {
            mTxtCantidad.setText(StringHelper.formatAmount(cantidad).replace(".00", "").replace(",00", ""));
        } else{
            mTxtCantidad.setText(String.valueOf(Double.valueOf(cantidad).intValue()));
            mTxtCantidadEntregar.setText(String.valueOf(Double.valueOf(cantidad).intValue()));
        }
    }

    /**
     * Products that are null or lack a code or title are skipped and stay out of both maps.
     */
    private void buildFields(){
        mCodigoProductoMap = new HashMap<>();
        mDescripcionProductoMap = new HashMap<>();
        List<Producto> productos = OrderController.getInstance().getmProductos();

        if(productos != null && productos.size() > 0){

            List<String> productsName = new ArrayList<>();
            List<String> productsDescription = new ArrayList<>();
            List<String> productsCategory = new ArrayList<>();

            for(Producto producto: productos){

                if(producto != null && !StringHelper.isEmpty(producto.getCodigo_unico()) && !StringHelper.isEmpty(producto.getTitulo())){
                    String key = producto.getCodigo_unico() + " " + producto.getColor() + " " + producto.getTitulo();

                    mCodigoProductoMap.put(key, producto);
                    mDescripcionProductoMap.put(producto.getTitulo(), producto);

                    productsName.add(producto.getCodigo_unico() + " " + producto.getColor() + " " + producto.getTitulo());
                    productsDescription.add(producto.getTitulo());
                    productsCategory.add(producto.getCategoria_nombre());
                }
            }
        }
    }

    private void deleteProduct(){
        String pedidoID = null;
        if(mProducto != null && mProducto.getPedido() != null){
            pedidoID = String.valueOf(mProducto.getPedido().getId());
        }

        // Api Call para borrar codigo
        showProgress();
        // The product code is taken from the label text, trimmed, rather than from the entity.
        OrderController.getInstance().onProductoEliminar(UserController.getInstance().getUser(), pedidoID, mTxtCodigoUnico.getText().toString().trim(), new SMResponse<ProductoEliminarResponse>() {
            @Override
            public void onSuccess(ProductoEliminarResponse response, int statusCode) {
                if(response != null){
                    // When checkErrors reports a problem, reLogin runs and the return skips hiding
                    // the progress indicator.
                    if(checkErrors(response.getError())){
                        reLogin();
                        return;
                    }
                }

                runOnUiThread(() -> {
                    hideProgress();

                    // A non-empty eliminated-product field counts as success; anything else,
                    // including a null response, offers a retry that calls deleteProduct again.
                    if (response != null && !StringHelper.isEmpty(response.getPedido_producto_eliminado())) {
                        DialogHelper.showTopToast(ProductoInfoActivity.this, getString(R.string.product_deleted), AlertType.SuccessType.getValue());
                        Intent intent = new Intent();
                        intent.putExtra("KEY_DELETED_PRODUCT", mProducto.getProducto_id());
                        intent.putExtra("ORDER", response.getPedido());
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        DialogHelper.reintentar(ProductoInfoActivity.this, v -> deleteProduct());
                    }
                });
            }

            @Override
            public void onFailure(final IOException exception, int statusCode) {
                // A network failure offers the same retry as an unsuccessful response.
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(ProductoInfoActivity.this, v -> deleteProduct());
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imgDelete:
                // The delete only happens after the user accepts the confirmation dialog.
                DialogHelper.createConfirmationMessage(ProductoInfoActivity.this, getString(R.string.confirmation_delete_title), getString(R.string.confirmation_delete_product_msg), getString(R.string.borrar), getString(R.string.cancelar), (v1) -> {

                    deleteProduct();

                }, getResources().getColor(R.color.state_reject), getResources().getColor(R.color.colorPrimary));
                break;
            case R.id.linear_codigo_unico:

                goToStockMovementsByProductCode(mTxtCodigoUnico.getText().toString());

                break;
        }
        // The base class handler runs after every click, including clicks on views this switch
        // does not handle.
        super.onClick(v);
    }
}
