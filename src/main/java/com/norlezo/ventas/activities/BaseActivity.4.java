package com.norlezo.ventas.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.norlezo.ventas.R;
import com.norlezo.ventas.api.response.CajaMovimientosResponse;
import com.norlezo.ventas.api.response.CajasResponse;
import com.norlezo.ventas.api.response.ClientesPreciosResponse;
import com.norlezo.ventas.api.response.ClientesResponse;
import com.norlezo.ventas.api.response.ComisionesResponse;
import com.norlezo.ventas.api.response.ConfigResponse;
import com.norlezo.ventas.api.response.ImportacionesResponse;
import com.norlezo.ventas.api.response.PagosResponse;
import com.norlezo.ventas.api.response.PedidosResponse;
import com.norlezo.ventas.api.response.PresupuestosResponse;
import com.norlezo.ventas.api.response.RecibosResponse;
import com.norlezo.ventas.api.response.RemitosResponse;
import com.norlezo.ventas.api.response.StockResponse;
import com.norlezo.ventas.api.response.VentasCobrosResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.OrderController;
import com.norlezo.ventas.model.controller.PaymentController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Filter;
import com.norlezo.ventas.model.entity.MovimientoFiltro;
import com.norlezo.ventas.model.entity.Stock;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMResponse;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Shared navigation for the app's screens. Each goTo method shows progress and requests data
 * through a controller. On success it checks the server error, puts the result in a Bundle under a
 * fixed key and opens the screen through IntentHelper. On failure it hides progress and offers a
 * retry.
 */
public class BaseActivity extends AppCompatActivity implements
    NavigationView.OnNavigationItemSelectedListener,
    View.OnClickListener
{
  //REFERENCES
  public ProgressDialog mLoading;
  public User mUser;

  //FIELDS
  public Boolean mIsConfigReady;


  private void goToClients()
  {
    //INICIAMOS LOADING
    showProgress();
    if (mLoading != null)
    {
      // The message is set only when a dialog exists.
      mLoading.setMessage(getString(R.string.aguarde, getString(R.string.get_clientes_info)));
    }
    //AVERIGUAMOS SI EL USUARIO ES VENDEDOR
    boolean isVendedor = UserController.getInstance().getUser().vendedor == 1;
    //BUSCAMOS LOS CLIENTES
    OrderController.getInstance().onGetClientes(UserController.getInstance().getUser(), isVendedor, null, null, new SMResponse<ClientesResponse>()
    {
      @Override
      public void onSuccess(final ClientesResponse clientesResponse, int code)
      {
        runOnUiThread(() -> {
          // A server-side error goes to re-login instead of opening the client list, and the
          // progress dialog is left as it is.
          if (checkErrors(clientesResponse.getError()))
          {
            reLogin();
            return;
          }
          Bundle bundle = new Bundle();
          if (clientesResponse != null && clientesResponse.getClientes() != null)
          {
            //REVISAMOS EL ROWSIZE
            Gson gson = new Gson();
            String listAsString = gson.toJson(clientesResponse.getClientes());
            byte[] bytes = listAsString.getBytes();
            // Integer division truncates to whole KB, so the rounding below changes nothing:
            // 512,000 bytes gives 500 KB, then 500.0, which is over 400.
            int kb = bytes.length / 1024;
            float rowSizeFloat = Math.round(kb * 10.0f) / 10.0f;

            // Above 400 KB the list is dropped and the screen gets only a flag. Large Parcelable
            // lists in Intent extras can exceed the Binder transaction buffer (about 1 MB) and
            // fail when the activity starts.
            if (rowSizeFloat > 400)
            {
              clientesResponse.setClientes(null);
            }

            if(clientesResponse.getClientes() != null)
            {
              bundle.putParcelableArrayList("KEY_CLIENTS",
                  new ArrayList<>(clientesResponse.getClientes()));
            }
            else
            {
              bundle.putString("KEY_CLIENTS_FLAG", "KEY_CLIENTS_FLAG_BIG_SIZE");
            }
            //PASAMOS DATOS AL ACTIVITY
            IntentHelper.goToClientes(BaseActivity.this, bundle);
          }
          else
          {
            // A null response or a null client list sends the same flag as an oversized list, so
            // the receiving screen cannot tell these cases apart.
            bundle.putString("KEY_CLIENTS_FLAG", "KEY_CLIENTS_FLAG_BIG_SIZE");
            //PASAMOS DATOS AL ACTIVITY
            IntentHelper.goToClientes(BaseActivity.this, bundle);
          }
        });
      }

      @Override
      public void onFailure(IOException e, int code)
      {
        runOnUiThread(() -> {

        hideProgress();
        // The retry runs the whole method again, including showProgress and the loading message.
        DialogHelper.reintentar(BaseActivity.this, v -> {
          goToClients();
        });
        });
      }
    });
  }

  public void goToImports()
  {
    showProgress();
    UserController.getInstance().onImportaciones(UserController.getInstance().getUser(), new SMResponse<ImportacionesResponse>()  {
      @Override
      public void onSuccess(ImportacionesResponse importacionesResponse, int code)
      {
        runOnUiThread(() -> {

        hideProgress();
        if (importacionesResponse != null)
        {
          if(checkErrors(importacionesResponse.getError())){
            reLogin();
            return;
          }

          Bundle bundle = new Bundle();
          // The list is copied into an ArrayList because putParcelableArrayList accepts only that
          // type.
          bundle.putParcelableArrayList("KEY_IMPORTS",
              new ArrayList<>(importacionesResponse.getImportaciones()));

          IntentHelper.goToImportaciones(BaseActivity.this, bundle);
        }
        });
      }

      @Override
      public void onFailure(IOException e, int code)
      {
        runOnUiThread(() -> {

        hideProgress();
        DialogHelper.reintentar(BaseActivity.this, v -> {
          goToImports();
        });
        });
      }
    });
  }

  private void goToPagos()
  {
    showProgress();
    //BUSCAMOS PAGOS
    PaymentController.getInstance().onPagos(mUser, "0", null, null, new SMResponse<PagosResponse>() {

      @Override
      public void onSuccess(PagosResponse pagosResponse, int code)
      {
        runOnUiThread(() -> {
          if(checkErrors(pagosResponse.getError())){
            reLogin();
            return;
          }

          hideProgress();
          if (pagosResponse != null)
          {
            Bundle bundle = new Bundle();
            if ( pagosResponse.getApi() != null)
              bundle.putString("KEY_RECORD_COUNT", pagosResponse.getApi().getRecord_total());
            bundle.putParcelableArrayList("KEY_PAYMENTS",
                new ArrayList<>(pagosResponse.getPagos()));
            IntentHelper.goToPagos(BaseActivity.this, bundle);
          }
        });
      }

      @Override
      public void onFailure(IOException e, int code)
      {
        //CERRAMOS LOADING
        hideProgress();
        DialogHelper.reintentar(BaseActivity.this, v -> {
          goToPagos();
        });
      }
    });
  }

  public void goToClientPrices(final String cuit)
  {
    showProgress();
    // The price request itself is not filtered by cuit. The full list is sent and the cuit travels
    // separately.
    PaymentController.getInstance().onClientesPrecios(UserController.getInstance().getUser(), null, new SMResponse<ClientesPreciosResponse>()
    {
      @Override
      public void onSuccess(final ClientesPreciosResponse response, int code)
      {
        runOnUiThread(() -> {

          hideProgress();
          if (response != null)
          {
            if (checkErrors(response.getError()))
            {
              reLogin();
              return;
            }
          }

          Bundle bundle = new Bundle();
          // The cuit goes into the Bundle only when non-empty. Retries reuse the same cuit.
          if (!StringHelper.isEmpty(cuit))
          {
            bundle.putString("KEY_CUIT", cuit);
          }

          //PASAMOS DATOS AL ACTIVITY
          bundle.putParcelableArrayList("KEY_CLIENTS_PRICES",
              new ArrayList<>(response.getClientes()));
          IntentHelper.goToClientesPrecios(BaseActivity.this, bundle);
        });
      }

      @Override
      public void onFailure(IOException e, int code)
      {
        runOnUiThread(() -> {
          hideProgress();
          DialogHelper.reintentar(BaseActivity.this, v -> {
            goToClientPrices(cuit);
          });
        });
      }
    });
  }

  public void goToPedidos()
  {
    int page = 0;
    showProgress();
    //BUSCAMOS PEDIDOS
    OrderController.getInstance().onGetPedidos(UserController.getInstance().getUser(), String.valueOf(page), "50", null , null, null, new SMResponse<PedidosResponse>(){

      @Override
      public void onSuccess(final PedidosResponse pedidosResponse, int code)
      {
        runOnUiThread(() -> {

        // The keyboard is hidden before leaving, because this can be called from a screen with
        // text input.
        ResourcesHelper.hideKeyboard(BaseActivity.this);
        if (pedidosResponse != null) {

            //WE CHECK ERRORS
            if (checkErrors(pedidosResponse.getError()))
            {
              reLogin();
              return;
            }

            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("KEY_ORDERS",
                new ArrayList<>(pedidosResponse.getPedidos()));

            if (pedidosResponse.getApi() != null) {
              bundle.putString("KEY_RECORD_COUNT", pedidosResponse.getApi().getRecord_total());
            }
            //PASAMOS DATOS AL ACTIVITY
            IntentHelper.goToPedidos(BaseActivity.this, bundle);

        }
        // Progress is hidden after navigation, and also when the response is null. The reLogin
        // path returns before reaching this.
        hideProgress();

        });
      }

      @Override
      public void onFailure(IOException e, int code)
      {
        runOnUiThread(() -> {
          hideProgress();
          DialogHelper.reintentar(BaseActivity.this, v -> {
            goToPedidos();
          });
        });
      }
    });
  }


  public void goToStock()
  {
    // This only catches exceptions thrown while starting the request. The callbacks run later and
    // are not covered.
    try
    {
      showProgress();

      OrderController.getInstance().onStock(UserController.getInstance().getUser(), null, new SMResponse<StockResponse>()
      {
        @Override
        public void onSuccess(final StockResponse stockResponse, int code)
        {
          runOnUiThread(() -> {

          hideProgress();
          if (stockResponse != null)
          {
            if(checkErrors(stockResponse.getError())){
              reLogin();
              return;
            }

            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("KEY_STOCK",
                new ArrayList<>(stockResponse.getStock()));

            //PASAMOS DATOS AL ACTIVITY
            IntentHelper.goToStock(BaseActivity.this, bundle);
          }
          });
        }

        @Override
        public void onFailure(IOException e, int code)
        {
          runOnUiThread(() -> {

          hideProgress();
          DialogHelper.reintentar(BaseActivity.this, v -> {
            goToStock();
          });
          });
        }
      });
    }
    catch (Exception e)
    {

    }
  }

  public void goToStockMovementsByProductCode(final String productCode)
  {
    try
    {
      showProgress();
      OrderController.getInstance().onStock(UserController.getInstance().getUser(), null, new SMResponse<StockResponse>()
      {
        @Override
        public void onSuccess(final StockResponse stockResponse, int code)
        {
          runOnUiThread(() -> {

          hideProgress();
          if (stockResponse != null)
          {
            //CHECK ERRORS.
            if(checkErrors(stockResponse.getError())){
              reLogin();
              return;
            }

            // Matching is exact and case-sensitive. Every stock entry whose codigo_unico equals
            // productCode starts its own movements screen, and no match opens nothing.
            for(Stock stock : stockResponse.getStock())
            {
              if(!StringHelper.isEmpty(stock.getCodigo_unico()) && stock.getCodigo_unico().compareTo(productCode)==0)
              {
                Bundle bundle = new Bundle();
                // Only the matching Stock item is sent, not the whole list.
                bundle.putParcelable("KEY_STOCK", stock);
                //PASAMOS DATOS AL ACTIVITY
                IntentHelper.goToStockMovimientosWithParams(BaseActivity.this, bundle);
              }
            }
          }
          });
        }

        @Override
        public void onFailure(IOException e, int code)
        {
          runOnUiThread(() -> {

          hideProgress();
          DialogHelper.reintentar(BaseActivity.this, v -> {
            goToStockMovementsByProductCode(productCode);
          });
          });
        }
      });

    }
    catch (Exception e)
    {

    }
  }

  private void goToCash()
  {
    showProgress();

    //ELEGIMOS LA CAJA A CONSULTAR
    MovimientoFiltro filter = new MovimientoFiltro();
    // Reads the boxes already held by PaymentController. No request is made for them here.
    CajasResponse response = PaymentController.getInstance().getCajas();
    String cajaLabel = UserController.getInstance().getUser().caja_default;

    // The cash box is chosen in this order: the user's caja_default, else the id of the first box
    // in the cached list, else "1".
    if(StringHelper.isEmpty(cajaLabel) && response != null && response.getCajas() != null && response.getCajas().size() > 0)
    {
      cajaLabel = String.valueOf(response.getCajas().get(0).getId());
    }

    if(StringHelper.isEmpty(cajaLabel))
    {
      cajaLabel = "1";
    }

    if(StringHelper.isEmpty(filter.getCajaId()))
    {
      filter.setCajaId(cajaLabel);
    }

    // Page 0 of the movements for the chosen box.
    PaymentController.getInstance().onGetCajaMovimientos(UserController.getInstance().getUser(), filter, 0, new SMResponse<CajaMovimientosResponse>(){

      @Override
      public void onSuccess(final CajaMovimientosResponse response, int code)
      {
        if (response != null)
        {
          // Unlike most callers, this error check and reLogin run on the callback's thread, before
          // runOnUiThread.
          if(checkErrors(response.getError())){
            reLogin();
            return;
          }
        }

        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            hideProgress();
            if (response != null && response.getMovimientos() != null)
            {
              Bundle bundle = new Bundle();
              // The screen title and id come from the first movement in the list, not from the
              // filter that was sent.
              bundle.putString("KEY_CASH_NAME", response.getMovimientos().get(0).getCaja_nombre());
              bundle.putInt("KEY_CASH_ID", (int) response.getMovimientos().get(0).getCaja_id());
              bundle.putParcelableArrayList("KEY_CASH_MOVEMENTS",
                  new ArrayList<>(response.getMovimientos()));
              IntentHelper.goToCajas(BaseActivity.this, bundle);
            }
            else
            {
              if(!StringHelper.isEmpty(response.getError()))
              {
                DialogHelper.showTopToast(BaseActivity.this, response.getError(), AlertType.ErrorType.getValue());
              }
            }
          }
        });
      }

      @Override
      public void onFailure(IOException e, int code)
      {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            hideProgress();
            DialogHelper.reintentar(BaseActivity.this, new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                goToCash();
              }
            });
          }
        });
      }
    });
  }

  public void goToBudgets()
  {
    showProgress();

    OrderController.getInstance().onPresupuestos(UserController.getInstance().getUser(), new SMResponse<PresupuestosResponse>(){
      @Override
      public void onSuccess(final PresupuestosResponse response, int code)
      {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            hideProgress();
            ResourcesHelper.hideKeyboard(BaseActivity.this);
            if (response != null)
            {
              if(checkErrors(response.getError())){
                reLogin();
                return;
              }
              Bundle bundle = new Bundle();
              bundle.putParcelableArrayList("KEY_BUDGETS",
                  new ArrayList<>(response.getPresupuestos()));
              IntentHelper.goToPresupuestos(BaseActivity.this, bundle);
            }
          }
        });
      }

      @Override
      public void onFailure(IOException e, int code)
      {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            hideProgress();
            DialogHelper.reintentar(BaseActivity.this, new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                goToBudgets();
              }
            });
          }
        });
      }
    });
  }

  public void goToReceipt()
  {
    showProgress();

    String seller = getDefaultSeller();

    Filter filter = null;
    if(seller.compareTo("TODOS") != 0)
    {
      filter = new Filter();
      filter.setVendedor(seller);
    }

    PaymentController.getInstance().onReceipt(UserController.getInstance().getUser(), filter, new SMResponse<RecibosResponse>(){
      @Override
      public void onSuccess(final RecibosResponse response, int code)
      {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            hideProgress();
            if (response != null)
            {
              if(checkErrors(response.getError())){
                reLogin();
                return;
              }
              Bundle bundle = new Bundle();
              bundle.putParcelableArrayList("KEY_RECEIPTS",
                  new ArrayList<>(response.getRecibos()));
              IntentHelper.goToRecibos(BaseActivity.this, bundle);
            }
          }
        });
      }

      @Override
      public void onFailure(IOException e, int code)
      {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            hideProgress();
            DialogHelper.reintentar(BaseActivity.this, new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                goToReceipt();
              }
            });
          }
        });
      }
    });
  }

  public void goToRemitosAll()
  {
    showProgress();

    int vendedor = UserController.getInstance().getUser().vendedor;
    OrderController.getInstance().onRemitosAll(UserController.getInstance().getUser(), new SMResponse<RemitosResponse>() {

      @Override
      public void onSuccess(final RemitosResponse remitosResponse, int code)
      {
        runOnUiThread(() -> {

        if(checkErrors(remitosResponse.getError())){
          reLogin();
          return;
        }

        hideProgress();
        if (remitosResponse != null && remitosResponse.getRemitos() != null)
        {
          Bundle bundle = new Bundle();
          bundle.putParcelableArrayList("KEY_REMITOS",
              new ArrayList<>(remitosResponse.getRemitos()));
          IntentHelper.goToRemitoAll(BaseActivity.this, bundle);
        }
        });
      }

      @Override
      public void onFailure(IOException e, int code)
      {
        //MOSTRAMOS MENSAJE DE ERROR
        runOnUiThread(() -> {
          hideProgress();
          DialogHelper.reintentar(BaseActivity.this, v -> {
            goToRemitosAll();
          });
        });
      }
    });
  }

  public void goToComissions()
  {
    showProgress();

    UserController.getInstance().onGetComisiones(UserController.getInstance().getUser(), new SMResponse<ComisionesResponse>()
    {
      @Override
      public void onSuccess(final ComisionesResponse comisionesResponse, int code)
      {
        // The error check and reLogin run on the callback's thread. Only the navigation below is
        // posted to the UI thread.
        if (comisionesResponse != null)
        {
          if(checkErrors(comisionesResponse.getError())){
            reLogin();
            return;
          }
        }

        runOnUiThread(() -> {
          hideProgress();
          if (comisionesResponse != null)
          {
            Bundle bundle = new Bundle();
            // The whole response object is passed as a Parcelable, not just a list.
            bundle.putParcelable("KEY_COMISSIONS", comisionesResponse);
            IntentHelper.goToComisiones(BaseActivity.this, bundle);
          }
          else
          {
            if(!StringHelper.isEmpty(comisionesResponse.getError()))
            {
              DialogHelper.showTopToast(BaseActivity.this, comisionesResponse.getError(), AlertType.ErrorType.getValue());
            }
          }
        });
      }

      @Override
      public void onFailure(IOException e, int code)
      {
        runOnUiThread(() -> {
          hideProgress();
          DialogHelper.reintentar(BaseActivity.this, v -> {
            goToComissions();
          });
        });
      }
    });
  }

  public void getConfig()
  {
    UserController.getInstance().onConfig(UserController.getInstance().getUser(),
        new SMResponse<ConfigResponse>() {

      // Success and failure both mark config as ready and hide the basic-data loading, so a failed
      // config request does not block startup. Only success sends RECONFIG_BROADCAST.
      @Override
      public void onSuccess(ConfigResponse response, int code)
      {
        //WE CHECK ERRORS
        if(checkErrors(response.getError()))
        {
          reLogin();
          return;
        }

        runOnUiThread(() -> {
          // Set on the UI thread so readers on the main thread see it together with the refreshed
          // progress message.
          mIsConfigReady = true;
          //REFRESCAMOS EL MENSAJE DEL PROGRESS
          refreshProgressStatusMessage();
          //ESCONDEMOS EL LOADING DE DATOS BASICOS
          hideLoadingBasicData();
          //SENDING BROADCAST
          sendBroadcast(new Intent("RECONFIG_BROADCAST"));
        });
      }

      @Override
      public void onFailure(IOException e, int code)
      {
        // This runs on the callback's thread, not through runOnUiThread as the success path does.
        mIsConfigReady = true;
        //REFRESCAMOS EL MENSAJE DEL PROGRESS
        refreshProgressStatusMessage();
        //ESCONDEMOS EL LOADING DE DATOS BASICOS
        hideLoadingBasicData();
      }
    });
  }

  public void goToSales()
  {
    showProgress();
    // Sales are requested with no date range and the "con_comision" option.
    UserController.getInstance().onVentasCobros(UserController.getInstance().getUser(), null, null, "con_comision", new SMResponse<VentasCobrosResponse>()
    {
      @Override
      public void onSuccess(final VentasCobrosResponse response, int code)
      {
        if (response != null)
        {
          if(checkErrors(response.getError())){
            reLogin();
            return;
          }
        }

        runOnUiThread(() -> {
          hideProgress();
          if (response != null)
          {
            Bundle bundle = new Bundle();
            // The whole response is passed as a Parcelable. The screen reads both sales and
            // collections from it.
            bundle.putParcelable("KEY_SALES", response);
            IntentHelper.goToVentaCobro(BaseActivity.this, bundle);
          }
          else
          {
            if(!StringHelper.isEmpty(response.getError()))
            {
              DialogHelper.showTopToast(BaseActivity.this, response.getError(), AlertType.ErrorType.getValue());
            }
          }
        });
      }

      @Override
      public void onFailure(IOException e, int code)
      {
        runOnUiThread(() -> {
          hideProgress();
          DialogHelper.reintentar(BaseActivity.this, v -> {
            goToSales();
          });
        });
      }
    });
  }

}
