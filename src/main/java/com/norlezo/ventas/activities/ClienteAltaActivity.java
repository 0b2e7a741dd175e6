/*
 * Collects a new customer's details in a form, checks the tax ID against the server as soon as its
 * field loses focus, validates the form on confirm and submits the customer. onCreate binds the
 * views, then initialize wires the CUIT focus check, the payment and delivery spinners that swap
 * to a free-text field for some choices, and the clear icons that swap back, before buildSpinners
 * fills every spinner. On confirm, validate runs, then buildClient reads the fields into a Cliente
 * and sendNewClient posts it. On success the activity returns the created customer in its result
 * intent and finishes. Each hidden spinner keeps its special selection while its text field is
 * shown, which is how buildClient knows to read the typed text instead of the label.
 */
package com.norlezo.ventas.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.norlezo.ventas.R;
import com.norlezo.ventas.api.response.ClienteByCuitResponse;
import com.norlezo.ventas.api.response.ConfigResponse;
import com.norlezo.ventas.api.response.NuevoClienteResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.OrderController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.TipoVenta;
import com.norlezo.ventas.model.entity.UserPermission;
import com.norlezo.ventas.model.rest.core.SMResponse;
import com.norlezo.ventas.utils.Constantes;
import com.norlezo.ventas.view.CustomEditText;
import com.norlezo.ventas.view.DrawableClickListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Progress, error-label, reLogin and drawer helpers are inherited, and the activity is itself the
 * click listener for the confirm button.
 */
public class ClienteAltaActivity extends BaseActivity implements View.OnClickListener {

	private Spinner mSpnTipoPrecio, mSpnCC, mSpnFormaPago, mSpnFormaEntrega, mSpnTipoVenta;
	private EditText mEdtCuit, mEdtNombre, mEdtNombreCorto, mEdtDireccion, mEdtNotas, mEdtDescuento, mEdtDireccionEntrega;
	/**
	 * Labels next to the inputs that showError and hideError use to show or clear each field's
	 * validation message.
	 */
	private TextView mCuitLayout, mNombreLayout, mNombreCortoLayout, mDireccionLayout, mFormaPagoLayout, mFormaEntregaLayout;
	/**
	 * Free-text replacements for the payment and delivery spinners, shown only while a special
	 * option is chosen; their left drawable acts as a clear button.
	 */
	private CustomEditText mEdtFormaPagoOtros, mEdtFormaEntregaOtros;
	private Button mBtnConfirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cliente_alta);

			mSpnTipoPrecio = (Spinner) findViewById(R.id.spnTipoPrecio);
			mSpnCC = (Spinner) findViewById(R.id.spnCc);
			mSpnFormaPago = (Spinner) findViewById(R.id.spnFormaPago);
			mEdtFormaPagoOtros = (CustomEditText) findViewById(R.id.edtFormaPagoOtros);
			mEdtFormaEntregaOtros = (CustomEditText) findViewById(R.id.edtFormaEntregaOtros);
			mSpnFormaEntrega = (Spinner) findViewById(R.id.spnFormaEntrega);

			mEdtCuit = (EditText) findViewById(R.id.edtCuit);
			mEdtNombre = (EditText) findViewById(R.id.edtNombre);
			mEdtNombreCorto = (EditText) findViewById(R.id.edtNombreCorto);
			mEdtDireccion = (EditText) findViewById(R.id.edtDireccion);
			mEdtDireccionEntrega = (EditText) findViewById(R.id.edtDireccionEntrega);
			mEdtDescuento = (EditText) findViewById(R.id.edtDescuento);

			mCuitLayout = (TextView) findViewById(R.id.cuitLayout);
			mNombreLayout = (TextView) findViewById(R.id.nombreLayout);
			mNombreCortoLayout = (TextView) findViewById(R.id.nombreCortoLayout);
			mDireccionLayout = (TextView) findViewById(R.id.direccionLayout);

			mEdtNotas = (EditText) findViewById(R.id.edtNotas);
			mSpnTipoVenta = (Spinner) findViewById(R.id.spnTipoVenta);

			mBtnConfirm = (Button) findViewById(R.id.btnConfirm);
			mFormaPagoLayout = (TextView) findViewById(R.id.formaPagoLayout); 
			mFormaEntregaLayout = (TextView) findViewById(R.id.formaEntregaLayout);

			mBtnConfirm.setOnClickListener(this);

		// setFilters replaces any filters from the layout, so the name fields keep only the
		// StringHelper filter.
		mEdtNombre.setFilters(new InputFilter[] {StringHelper.getUpperCaseAlphaNumericFilter()});
		mEdtNombreCorto.setFilters(new InputFilter[] {StringHelper.getUpperCaseAlphaNumericFilter()});
		// Must run after every findViewById above, since the listeners and adapters it installs
		// use these fields.
		initialize();
		setupNavigationDrawer();
	}
	
	private void initialize(){
		mEdtCuit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			 
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					// Hyphens are stripped before counting, so "20-12345678-9" counts as 11 and
					// triggers the server lookup. A shorter value, including an empty field, shows
					// an info toast, and a longer one shows a warning toast.
					int cuitLength = mEdtCuit.getText().toString().trim().replaceAll("\\-", "").length();
					if(cuitLength < 11){
						DialogHelper.showTopToast(ClienteAltaActivity.this, getString(R.string.incorrect_cuit_length), AlertType.InfoType.getValue());
					}
					else if(cuitLength == 11){
						checkIfClientExist(mEdtCuit.getText().toString().trim().replaceAll("\\-", ""));
						// The keyboard is hidden only in the lookup branch; a wrong length leaves
						// it open for correction.
						ResourcesHelper.hideKeyboard(ClienteAltaActivity.this);
					}
					else{ DialogHelper.showTopToast(ClienteAltaActivity.this, getString(R.string.incorrect_cuit_length), AlertType.WarningType.getValue());}
				}
				
			}
		});
			mSpnFormaPago.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				 
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					
					// Matches the trimmed label case-insensitively against the "otros" string.
					// Position 0 holds the "seleccione" prompt, so the selection a new spinner
					// starts with does not open the dialog.
					if(mSpnFormaPago.getSelectedItem().toString().trim().toUpperCase().compareTo(getString(R.string.forma_pago_otros).toUpperCase()) == 0){
						mSpnFormaPago.setVisibility(View.GONE);
						// The dialog is given mEdtFormaPagoOtros, so the custom payment typed
						// there ends up in the field that buildClient later reads.
						DialogHelper.showInputDialog(ClienteAltaActivity.this, getString(R.string.forma_pago_otros), 
								mEdtFormaPagoOtros, getString(R.string.payment_custom) );
						mEdtFormaPagoOtros.setVisibility(View.VISIBLE);
					}
					
				}

				 
				public void onNothingSelected(AdapterView<?> parent) { }
			});
			
			mSpnFormaEntrega.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				 
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					boolean isRetiraEnTransporte = false, isOtros = false;
					
					// Delivery "otros" is recognised with the payment "otros" string resource, so
					// both spinners share one label for that choice.
					isRetiraEnTransporte = (mSpnFormaEntrega.getSelectedItem().toString().trim().toUpperCase().compareTo(getString(R.string.forma_entrega_transporte).toUpperCase()) == 0);
					isOtros = (mSpnFormaEntrega.getSelectedItem().toString().trim().toUpperCase().compareTo(getString(R.string.forma_pago_otros).toUpperCase()) == 0);
					
					if(isRetiraEnTransporte || isOtros){
						// Both special choices write into the same text field; the only difference
						// is the second argument, which is the transport label for transport and
						// an empty string for "otros".
						DialogHelper.showInputDialog(ClienteAltaActivity.this, 
								(isRetiraEnTransporte ?  getString(R.string.forma_entrega_transporte) : Constantes.EMPTY), mEdtFormaEntregaOtros, getString(R.string.delivery_custom));
						mSpnFormaEntrega.setVisibility(View.GONE);
						mEdtFormaEntregaOtros.setVisibility(View.VISIBLE);	
					}									
				}

				 
				public void onNothingSelected(AdapterView<?> parent) { }
			});
			
			mEdtFormaPagoOtros.setDrawableClickListener(new DrawableClickListener() {

				public void onClick(DrawableClickListener.DrawablePosition target) {
		            switch (target) {
		            case LEFT:
		            	// Clearing empties the text, hides the field and puts the spinner back on
		            	// the prompt at position 0, so a payment form must be picked again before
		            	// validate passes. Other drawable positions are ignored.
		            	mEdtFormaPagoOtros.setText(Constantes.EMPTY);
		            	mEdtFormaPagoOtros.setVisibility(View.GONE);
						mSpnFormaPago.setVisibility(View.VISIBLE);
						mSpnFormaPago.setSelection(0);
		               break;

		            default:
		                break;
		            }
				}
			});
			
			mEdtFormaEntregaOtros.setDrawableClickListener(new DrawableClickListener() {

				public void onClick(DrawableClickListener.DrawablePosition target) {
		            switch (target) {
		            case LEFT:
		            	mEdtFormaEntregaOtros.setText(Constantes.EMPTY);
		            	mEdtFormaEntregaOtros.setVisibility(View.GONE);
						mSpnFormaEntrega.setVisibility(View.VISIBLE);
						// Same reset for delivery; returning to position 0 also stops buildClient
						// from reading the now-empty text field.
						mSpnFormaEntrega.setSelection(0);

		               break;

		            default:
		                break;
		            }
				}
			});
			
			// Runs after the listeners are set, so setting the adapters passes selection changes
			// to the handlers above.
			buildSpinners();
	}
	
	private void buildSpinners(){

		UserPermission perm = UserController.getInstance().getUserPermission();
		
		ConfigResponse config = UserController.getInstance().getConfig();
		if(config != null){
			List<TipoVenta> tipos = config.getTipo_ventas();
			// With no config or an empty list, the sale-type spinner gets no adapter, its selected
			// item stays null, and buildClient skips the sale type.
			if(tipos != null && tipos.size() > 0){
				List<String> lista = new ArrayList<String>();
				for (TipoVenta v : tipos) { lista.add(v.getTitulo()); }
				
				//Spinner TIPO DE VENTA
				ArrayAdapter<String> adapterTipoVenta = new ArrayAdapter<String>(this, R.layout.item_spinner_media, lista);
				adapterTipoVenta.setDropDownViewResource(R.layout.simple_spinner_item);
				mSpnTipoVenta.setAdapter(adapterTipoVenta);	
				
				String value = "normal";
				// Only the exact string "1" in solo_herrajes changes the default; a null
				// permission or any other value keeps "normal".
				if(perm != null && !StringHelper.isEmpty(perm.getSolo_herrajes()) && perm.getSolo_herrajes().compareTo("1") == 0){
					value = "minorista";
				}
				
				// Capitalizes the first letter, so "minorista" becomes "Minorista" before it is
				// used to preselect an entry of the title list.
				value = value.substring(0, 1).toUpperCase() + value.substring(1);
				
				setSelectionSprinner(mSpnTipoVenta, lista, value, R.layout.item_spinner_media, R.layout.simple_spinner_item);
			}
		}

		
		//Spinner FORMA DE PAGO
		String[] payment = getResources().getStringArray(R.array.payment_type_array);
		List<String> list = new ArrayList<String>();
		// The prompt sits at index 0, so every payment option lands one position after its index
		// in the array. validate rejects this prompt, and the clear handlers return to it.
		list.add(getString(R.string.seleccione));
		for(int i = 0; i < payment.length; i++){ list.add(payment[i]); }
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_spinner_media, list);
		adapter.setDropDownViewResource(R.layout.simple_spinner_item);
		mSpnFormaPago.setAdapter(adapter);	
		
		//Spinner FORMA DE ENTREGA
		String[] formaEntrega = getResources().getStringArray(R.array.delivery_type_array);
		List<String> listEntrega = new ArrayList<String>();
		listEntrega.add(getString(R.string.seleccione));
		for(int i = 0; i < formaEntrega.length; i++){ listEntrega.add(formaEntrega[i]); }
		
		ArrayAdapter<String> adapterEntrega = new ArrayAdapter<String>(this, R.layout.item_spinner_media, listEntrega);
		adapterEntrega.setDropDownViewResource(R.layout.simple_spinner_item);
		mSpnFormaEntrega.setAdapter(adapterEntrega);	
		
		//Spinner TIPO DE PRECIO
		ArrayAdapter<CharSequence> adapterTipoPrecio = ArrayAdapter.createFromResource(this, R.array.tipo_precio_array, R.layout.item_spinner_media);
		// Price type and current account get no prompt, so their first entry is already a valid
		// default and validate does not check them.
		adapterTipoPrecio.setDropDownViewResource(R.layout.simple_spinner_item);
		mSpnTipoPrecio.setAdapter(adapterTipoPrecio);
		
		//Spinner CUENTA CORRIENTE
		ArrayAdapter<CharSequence> adapterCC = ArrayAdapter.createFromResource(this, R.array.cc_array, R.layout.item_spinner_media);
		adapterCC.setDropDownViewResource(R.layout.simple_spinner_item);
		mSpnCC.setAdapter(adapterCC);
		
	}
	
	/**
	 * Callbacks may arrive off the main thread, so all UI work is posted through runOnUiThread. A
	 * returned customer with a non-empty name means the CUIT is taken. A null response, or a
	 * customer without a name, only hides the progress.
	 */
	public void checkIfClientExist(String cuit){
		showProgress();
		UserController.getInstance().onGetClienteByCuit(cuit, new SMResponse<ClienteByCuitResponse>() {
			
			public void onSuccess(final ClienteByCuitResponse response, int statusCode) {
				runOnUiThread(new Runnable() {
					
					public void run() {
						hideProgress();
						if(response != null){
							// An error that checkErrors flags sends the user to reLogin.
							if(checkErrors(response.getError())){ reLogin(); return;}
							if(response.getCliente() != null && !StringHelper.isEmpty(response.getCliente().getNombre())){
								DialogHelper.showTopToast(ClienteAltaActivity.this, getString(R.string.client_exist), 
										AlertType.WarningType.getValue());
								mEdtCuit.setText(Constantes.EMPTY);
								// Refocusing means the next focus loss runs the length check again
								// on the now-empty field, which shows the short-length toast.
								mEdtCuit.requestFocus();
							}	
						}
					}
				});
			}
			
			public void onFailure(IOException e, int statusCode) {
				runOnUiThread(new Runnable() {
					
					public void run() {
						hideProgress();
						DialogHelper.reintentar(ClienteAltaActivity.this, new View.OnClickListener() {
							
							public void onClick(View v) {
								// Retries with the same normalized CUIT, not with whatever the
								// field holds now.
								checkIfClientExist(cuit);
							}
						});	
					}
				});
				
			}
		});
	}
	
	/**
	 * Checks every field instead of stopping at the first failure, so all labels are updated in
	 * one pass. Because the length check runs second, an empty CUIT ends up showing the length
	 * message.
	 */
	private boolean validate(){
		boolean isValid = true;
		
		if(StringHelper.isEmpty(mEdtCuit.getText().toString())){
			showError(mCuitLayout, getString(R.string.empty_cuit));
			isValid = false; 
		}
		else{hideError(mCuitLayout);}

		if(mEdtCuit.getText().toString().trim().replaceAll("\\-", "").length() != 11){
			showError(mCuitLayout, getString(R.string.incorrect_cuit_length));
			isValid = false; 
		}
		else{hideError(mCuitLayout);}
		
		if(StringHelper.isEmpty(mEdtNombre.getText().toString())){
			showError(mNombreLayout, getString(R.string.empty_client_name));
			isValid = false;
		}else{hideError(mNombreLayout);}
		if(StringHelper.isEmpty(mEdtNombreCorto.getText().toString())){
			showError(mNombreCortoLayout, getString(R.string.empty_client_short_name));
			isValid = false;
		}else{hideError(mNombreCortoLayout);}
		if(StringHelper.isEmpty(mEdtDireccion.getText().toString())){
			showError(mDireccionLayout, getString(R.string.empty_client_address));
			isValid = false;
		}else{hideError(mDireccionLayout);}
		
		// While a custom payment is shown, the hidden spinner still holds the "otros" label, so
		// this check passes for that case.
		if(StringHelper.isEmpty(mSpnFormaPago.getSelectedItem().toString()) || 
				mSpnFormaPago.getSelectedItem().toString().compareTo(getString(R.string.seleccione)) == 0){
			showError(mFormaPagoLayout, getString(R.string.invalid_payment_type));
			isValid = false;
		}else{ hideError(mFormaPagoLayout); }
		
		if(StringHelper.isEmpty(mSpnFormaEntrega.getSelectedItem().toString()) || 
				mSpnFormaEntrega.getSelectedItem().toString().compareTo(getString(R.string.seleccione)) == 0){
			showError(mFormaEntregaLayout, getString(R.string.invalid_delivery_type));
			isValid = false;
		}else{ hideError(mFormaEntregaLayout); }
		
		// One summary toast covers every failure; the individual messages stay on the labels.
		if(!isValid){ DialogHelper.showLongTopToast(ClienteAltaActivity.this, getString(R.string.empty_some_field), AlertType.ErrorType.getValue()); }
		
		return isValid;
	}
	
	private void buildClient(){
		Cliente c = new Cliente();
		// Uses the same hyphen stripping as the lookup, so the 11-digit form is what the server
		// receives. Names are trimmed, while addresses, discount and notes are sent exactly as
		// typed.
		c.setCuit(mEdtCuit.getText().toString().trim().replaceAll("\\-", ""));
		c.setNombre(mEdtNombre.getText().toString().trim());
		c.setNombre_corto(mEdtNombreCorto.getText().toString().trim());
		c.setDireccion(mEdtDireccion.getText().toString());
		c.setDireccion_entrega(mEdtDireccionEntrega.getText().toString());
		c.setTipo_precio(mSpnTipoPrecio.getSelectedItem().toString());
		c.setDescuento(mEdtDescuento.getText().toString());
		c.setCuenta_corriente(mSpnCC.getSelectedItem().toString());
		c.setComentarios(mEdtNotas.getText().toString());
		
		// The hidden spinner's "otros" selection decides whether the typed payment text or the
		// spinner label is sent.
		if(mSpnFormaPago.getSelectedItem().toString().trim().toUpperCase().compareTo(getString(R.string.forma_pago_otros).toUpperCase()) == 0)
			c.setForma_pago(mEdtFormaPagoOtros.getText().toString());
		else
			c.setForma_pago(mSpnFormaPago.getSelectedItem().toString()); 
		
		// For the transport and "otros" options, the typed delivery text is sent instead of the spinner label.
		if(mSpnFormaEntrega.getSelectedItem().toString().trim().toUpperCase().compareTo(getString(R.string.forma_entrega_transporte).toUpperCase()) == 0
				|| mSpnFormaEntrega.getSelectedItem().toString().trim().toUpperCase().compareTo(getString(R.string.forma_pago_otros).toUpperCase()) == 0)
			c.setForma_entrega(mEdtFormaEntregaOtros.getText().toString());
		else
			c.setForma_entrega(mSpnFormaEntrega.getSelectedItem().toString());
		
		// Null when the sale-type spinner has no adapter. Otherwise the title is lower-cased,
		// turning "Minorista" into "minorista".
		if(mSpnTipoVenta.getSelectedItem() != null)
			c.setTipo_venta(mSpnTipoVenta.getSelectedItem().toString().toLowerCase()); 
		
		// Reached only when validate returned true, through onClick.
		sendNewClient(c);
	}

	private void sendNewClient(final Cliente c) {
		showProgress();
		// The current user is sent along with the new customer.
		UserController.getInstance().onNuevoCliente(UserController.getInstance().getUser(), c, new SMResponse<NuevoClienteResponse>() {
			 
			public void onSuccess(final NuevoClienteResponse response, int statusCode) {
				if(response == null){ runOnUiThread(() -> hideProgress()); }
				if(response != null){
					if(checkErrors(response.getError())){ reLogin(); return;}
					// A zero registered flag shows the response's error text and leaves the form
					// open for edits; any other value is handled as success.
					if(response.getCliente_registrado() == 0){ runOnUiThread(new Runnable() {  public void run() {
						hideProgress();
						DialogHelper.showTopToast(ClienteAltaActivity.this, response.getError(), AlertType.ErrorType.getValue());
					}});
					}
					else{ runOnUiThread(new Runnable() {public void run() {
						DialogHelper.showTopToast(ClienteAltaActivity.this, response.getCliente_descripcion(), AlertType.SuccessType.getValue());
						
						Intent i = new Intent();
						Bundle b = new Bundle();
						// The caller reads the created customer from the result extras under this
						// key.
						b.putParcelable("KEY_CLIENTE_NUEVO", response.getCliente());
						
						List<Cliente> lista = OrderController.getInstance().getmClientes();
						// When a cached client list exists, its first slot is overwritten with the
						// new customer and the list is stored back.
						if(lista != null){ lista.set(0, response.getCliente()); OrderController.getInstance().setmClientes(lista); }
						
						i.putExtras(b);
						// RESULT_OK with the bundle, followed by finish, returns control and the
						// new customer to the activity that started this one.
						setResult(RESULT_OK, i);
						finish();
						
					}});
					}
				}			
			}
			
			 
			public void onFailure(IOException e, int statusCode) {
				runOnUiThread(() -> {
					hideProgress();
					// The retry resends the same Cliente object built earlier; the form is not
					// read again.
					DialogHelper.reintentar(ClienteAltaActivity.this, view -> { sendNewClient(c); });
				});
				
			}
		});
	}

	 
	/**
	 * Only the confirm button is handled here. Every click is then passed to the superclass so the
	 * base activity can handle its own views.
	 */
	public void onClick(View v) {
		if(v.getId() == R.id.btnConfirm){
			if(validate()){buildClient();}
		}
		
		super.onClick(v);
	}
}
