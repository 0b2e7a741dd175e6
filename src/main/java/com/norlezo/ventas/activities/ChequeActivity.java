/*
 * Shows a paged list of cheques from a remote query and lets the user narrow it by client name, by
 * serie number, or by the result of a separate filter screen. Each search or filter change stores
 * its criteria in fields (mSerie, mCuitCliente, mFechaCobroDesde, mFilter) and calls getCheques
 * for page 1. Page 1 rebuilds the list through showRecycler, and later pages append to the same
 * list. The total in mItemsCount both fills the "showing N of M" text and stops the endless scroll
 * once every record is loaded. Results from the detail, payment, filter and scan screens come back
 * through onActivityResult and refresh or extend the list.
 */
package com.norlezo.ventas.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.norlezo.ventas.R;
import com.norlezo.ventas.adapter.ChequeAdapter;
import com.norlezo.ventas.api.response.ChequesResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.OrderController;
import com.norlezo.ventas.model.controller.PaymentController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Cheque;
import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.FilterCheque;
import com.norlezo.ventas.model.entity.OCRInfo;
import com.norlezo.ventas.model.rest.core.SMResponse;
import com.norlezo.ventas.utils.Constantes;
import com.norlezo.ventas.view.CustomEditText;
import com.norlezo.ventas.view.DrawableClickListener;
import com.norlezo.ventas.view.EndlessScrollListener;
import com.norlezo.ventas.view.FilterWithSpaceAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity para Cheques
 */
public class ChequeActivity extends BaseActivity implements View.OnClickListener {

	// Views
	private ChequeAdapter mAdapter;
	/**
	 * Loaded cheques. After showRecycler this is the list handed to the adapter, and later pages
	 * are appended to it.
	 */
	private List<Cheque> mCheques;
	private RecyclerView mRecyclerCheque;
	private RelativeLayout mRelativeNoCheck, mRelativeSearchAlert;
	private TextView mTxtTotalInfo;
	private CustomEditText mEdtSearch, mEdtSearchSerie;
	private FloatingActionButton mFabAddPayment, mFabAddFastPayment;
	private ImageView mImgClose;
	private SwipeRefreshLayout mRefresh;

	// Variables
	private boolean mIsFiltered;
	/**
	 * Page size. It is sent as the request limit and used to compute the offset.
	 */
	private int mCount;
	private String mCuitCliente;
	private String mChequeId;
	private String mScreenTitle;
	/**
	 * Total record count as text. It comes from an intent extra, the API response, or the size of
	 * the first list when neither supplied one.
	 */
	private String mItemsCount;
	private FilterCheque mFilter;
	private String mFechaCobroDesde;
	/**
	 * Serie or CUIT digits sent as the serie criterion. It is set by the serie box or by the
	 * filter screen.
	 */
	private String mSerie;
	private String mLibrador;
	/**
	 * Maps a client's search name to its CUIT, so a picked or typed name can be turned into a CUIT
	 * query.
	 */
	private Map<String, String> mClientesMap;


	// ---------- INICIO: CICLO DE VIDA DE LA ACTIVITY ----------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cheque);
		mRecyclerCheque = findViewById(R.id.recyclerCheque);
		mRelativeNoCheck = findViewById(R.id.relativeNoCheck);
		mTxtTotalInfo = findViewById(R.id.txtTotalInfo);
		mEdtSearch = findViewById(R.id.edtSearch);
		mRelativeSearchAlert = findViewById(R.id.relative_search_alert);
		mEdtSearchSerie = findViewById(R.id.edtSearchSerie);
		mFabAddPayment = findViewById(R.id.fabAddPayment);
		mViewForSnackbar = findViewById(R.id.relativeCheque);
		mFabAddFastPayment = findViewById(R.id.fabAddFastPayment);
		mFrameWait = findViewById(R.id.frame_wait);
		mImgClose = findViewById(R.id.imgClose);
		mImgClose.setOnClickListener(this);
		mFabAddFastPayment.setOnClickListener(this);
		mFabAddPayment.setOnClickListener(this);
		mRefresh = findViewById(R.id.swipe_refresh_layout);
		// With 50 per page, page 3 gives offset (3 - 1) * 50 = 100.
		mCount = 50;
		// If a login is required, the views are found but no listeners are attached and no data is
		// loaded.
		if (shouldLogin()) {
			return;
		}
		initialize();
		removeFilterCheque();
		mFilter = new FilterCheque();
		mCuitCliente = getIntent().getStringExtra("KEY_CUIT");
		mScreenTitle = getIntent().getStringExtra("KEY_SCREEN_TITLE");
		mFechaCobroDesde = getIntent().getStringExtra("KEY_DATE_FROM");
		// Cheques passed by the caller are shown directly, skipping the first request, with
		// KEY_RECORD_COUNT as their total.
		mCheques = getIntent().getParcelableArrayListExtra("KEY_CHEQUES");
		mItemsCount = getIntent().getStringExtra("KEY_RECORD_COUNT");
		// Any of these preset criteria makes the filter bar visible when the list or the empty
		// view is shown.
		if (!StringHelper.isEmpty(mCuitCliente) || !StringHelper.isEmpty(mChequeId) || !StringHelper.isEmpty(mFechaCobroDesde)) {
			mIsFiltered = true;
		}
		if (!StringHelper.isEmpty(mScreenTitle)) {
			// Putting the title in the search box fires its TextWatcher, which swaps in the close
			// icon.
			setTitle(getTitle() + " " + mScreenTitle);
			mEdtSearch.setText(mScreenTitle);
		}
		setupNavigationDrawer();
		builtAutoCompleteField();
		checkIfShouldShowNewCheckButton();
		// If no list was passed, or it is empty, the first page is requested with the loading
		// view.
		if (mCheques != null && mCheques.size() > 0) {
			showRecycler(mCheques);
		} else {
			getCheques(true, 1);
		}
	}

	// ---------- FIN: CICLO DE VIDA DE LA ACTIVITY ----------

	// ---------- INICIO: INICIALIZAR VISTAS Y VARIABLES ----------

	private void checkIfShouldShowNewCheckButton() {
		// Si el usuario no tiene asignado el permiso para alta de cheques, se oculta botón Nuevo Cheque
		if (UserController.getInstance().getUserPermission().getCheque_alta().compareTo("1") != 0) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mFabAddFastPayment.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mFabAddFastPayment.setLayoutParams(params);
			mFabAddFastPayment.setVisibility(View.GONE);
			mFabAddPayment.setVisibility(View.GONE);
		}
	}

	private void initialize() {
		// Ocultar barra de carga
		ResourcesHelper.hideSwipeRefreshLayout(mRefresh);
		// Cuando escriba cambiar icono para quitar
		mEdtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				setClearSearchByName();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		//Buscar por Nombre (filtrar) - Asignar icono
		mEdtSearch.setDrawableClickListener(target -> {
			// LEFT is the close icon that appears once the box has text. It clears the client
			// filter but keeps mIsFiltered true while the serie box still has text, then reloads
			// page 1.
			switch (target) {
				case LEFT:
					if (StringHelper.isEmpty(mEdtSearchSerie.getText().toString().trim())) {
						mIsFiltered = false;
					}
					mCuitCliente = null;
					mEdtSearch.setText(Constantes.EMPTY);
					mEdtSearch.clearFocus();
					// Volver a mostrar todos los cheques cargados inicialmente
					getCheques(true, 1);
					break;
				// RIGHT is the filter icon. The current serie, CUIT and name are stored in
				// preferences before the filter screen opens, and its result returns under
				// REQUEST_FILTER_CHEQUES.
				case RIGHT:
					StorageHelper.getInstance().putPreferences("KEY_SERIE_FILTERED", mEdtSearchSerie.getText().toString().trim());
					StorageHelper.getInstance().putPreferences("KEY_CLIENT_CUIT_FILTERED", mCuitCliente);
					StorageHelper.getInstance().putPreferences("KEY_CLIENT_NAME_FILTERED", mEdtSearch.getText().toString());
					IntentHelper.goToFilterChequesWithParams(this, new Bundle(), Constantes.REQUEST_FILTER_CHEQUES);
					break;
				default:
					break;
			}
		});
		//Buscar por Nombre
		mEdtSearch.setOnKeyListener((v, keyCode, event) -> {
			// Only the key-down of Enter runs the search and is consumed. Every other key event
			// returns false so normal typing goes on.
			if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
				if (mEdtSearch != null && mEdtSearch.getText() != null) {
					searchByName(mEdtSearch.getText().toString());
				}
				return true;
			}
			return false;
		});
		// Picking a suggestion searches by that name at once. Only String items are accepted.
		mEdtSearch.setOnItemClickListener((parent, view, position, id) -> {
			Object itemAtPosition = parent.getItemAtPosition(position);
			if (itemAtPosition instanceof String) {
				String name = (String) itemAtPosition;
				searchByName(name);
			}
		});
		// Cuando escriba cambiar icono para quitar
		mEdtSearchSerie.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				setClearSearchBySerie();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		//Buscar por Serie(CUIT) - Asignar icono
		mEdtSearchSerie.setDrawableClickListener((DrawableClickListener.DrawablePosition target) -> {
			// The serie close icon also drops the stored KEY_SERIE_FILTERED value, so the filter
			// screen does not get it back.
			switch (target) {
				case LEFT:
					if (StringHelper.isEmpty(mEdtSearch.getText().toString().trim())) {
						mIsFiltered = false;
					}
					StorageHelper.getInstance().remove("KEY_SERIE_FILTERED");
					mEdtSearchSerie.setText(Constantes.EMPTY);
					mSerie = null;
					mEdtSearchSerie.clearFocus();
					getCheques(true, 1);
					break;
				default:
					break;
			}
		});
		//Buscar por Serie(CUIT)
		mEdtSearchSerie.setOnEditorActionListener((v, actionId, event) -> {
			// Only the IME Done action starts a serie search and is consumed.
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				if (mEdtSearchSerie != null && mEdtSearchSerie.getText() != null) {
					searchBySerie(mEdtSearchSerie.getText().toString());
				}
				return true;
			}
			return false;
		});
		// Actualizar
		mRefresh.setOnRefreshListener(() -> {
			// User interactions stay blocked during a pull-to-refresh until the success or failure
			// callback resets the flag.
			mStopUserInteractions = true;
			getCheques(true, 1);
		});
	}

	public void setClearSearchByName() {
		// The close icon on the left appears only while there is text. The filter icon on the
		// right is always shown.
		boolean isTextLengthGreaterThanCero = mEdtSearch != null && mEdtSearch.getText().toString().length() > 0;
		if (isTextLengthGreaterThanCero) {
			mEdtSearch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_black, 0, R.drawable.ic_filter, 0);
			enlargeInputAndHide(mEdtSearch, mEdtSearchSerie);
		} else {
			mEdtSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
		}
	}

	public void setClearSearchBySerie() {
		boolean isTextLengthGreaterThanCero = mEdtSearchSerie != null && mEdtSearchSerie.getText().toString().length() > 0;
		if (isTextLengthGreaterThanCero) {
			mEdtSearchSerie.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_black, 0, 0, 0);
		} else {
			mEdtSearchSerie.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}

	private void searchBySerie(String serie) {
		// The serie must parse as a long and be at least 4 characters after trimming. "12345"
		// searches, while "123" or "12A4" are silently ignored.
		if (serie != null && !StringHelper.isEmpty(serie) && StringHelper.isLong(serie.trim()) && serie.trim().length() >= 4) {
			mSerie = serie.trim();
			mIsFiltered = true;
			getCheques(true, 1);
		}
	}

	private void searchByName(String name) {
		// Numeric input is ignored. A name is searched only if the map gives it an 11-character
		// CUIT. Otherwise, for example when typed text matches no suggestion, a warning toast is
		// shown.
		if (name != null && !StringHelper.isEmpty(name) && !StringHelper.isLong(name)) {
			String cuit = mClientesMap.get(name);
			if (!StringHelper.isEmpty(cuit) && cuit.length() == 11) {
				searchByCuit(cuit);
			} else {
				DialogHelper.showTopToast(this, getString(R.string.not_client), AlertType.WarningType.getValue());
			}
		}
	}

	private void searchByCuit(String cuit) {
		mIsFiltered = true;
		mCuitCliente = cuit;
		getCheques(true, 1);
	}

	private void builtAutoCompleteField() {
		// Clients missing a search name or a CUIT are skipped. If two clients share a search name,
		// the map keeps the last CUIT while the suggestion list holds the name twice.
		mClientesMap = new HashMap<>();
		List<String> clientNames = null;
		List<Cliente> clientes = OrderController.getInstance().getmClientes();
		if (clientes != null && clientes.size() > 0) {
			clientNames = new ArrayList<>();
			for (Cliente cliente : clientes) {
				if (cliente != null && !StringHelper.isEmpty(cliente.getNombre_busquedas()) && !StringHelper.isEmpty(cliente.getCuit())) {
					mClientesMap.put(cliente.getNombre_busquedas(), cliente.getCuit());
					clientNames.add(cliente.getNombre_busquedas());
				}
			}
			if (clientNames.size() > 0) {
				FilterWithSpaceAdapter<String> adapter = new FilterWithSpaceAdapter<>(getBaseContext(), R.layout.simple_spinner_item, clientNames);
				// Threshold 1 shows suggestions from the first typed character.
				mEdtSearch.setThreshold(1);
				mEdtSearch.setAdapter(adapter);
			}
		}
	}

	public void showNoCheck() {
		// en caso que no tenga cheques mostra mensaje
		checkIfShouldShowFilterBar();
		// Shows the empty message in place of the list. A count of 0 hides the totals text.
		mRelativeNoCheck.setVisibility(View.VISIBLE);
		mRecyclerCheque.setVisibility(View.GONE);
		showTotalItemsInfo(0);
		hideProgress();
	}

	private void getCheques(boolean showLoading, int page) {
		if (showLoading) {
			showProgress();
		}
		// Offset is computed from the page number and mCount before any request is made.
		Integer offset = (page - 1) * mCount;
		if (mFilter == null)
			mFilter = new FilterCheque();
		// Hyphens are stripped from the drawer's number, so "20-12345678-9" is sent as
		// "20123456789". An empty value is sent as Constantes.EMPTY.
		if(!StringHelper.isEmpty(mFilter.getLibrador()))
			mLibrador = mFilter.getLibrador().replaceAll("\\-", "");
		else
			mLibrador = Constantes.EMPTY;
		// Serie, librador, client CUIT and start date come from fields. Every other criterion
		// comes from mFilter. Offset and limit are sent as strings.
		PaymentController.getInstance().onGetCheques(UserController.getInstance().getUser(), mSerie, mLibrador,
				mCuitCliente, mFechaCobroDesde, mFilter.getBanco(), mFilter.getFecha_hasta(), mFilter.getMonto_desde(),
				mFilter.getMonto_hasta(), mFilter.getCodigoOperacion(), mFilter.getEstado(), mFilter.getTenedor(),
				String.valueOf(offset), String.valueOf(mCount), new SMResponse<ChequesResponse>() {
					@Override
					public void onSuccess(ChequesResponse model, int statusCode) {
						// The callback touches views only through runOnUiThread. Progress and
						// refresh state are cleared before the error check, so a relogin never
						// leaves the spinner showing.
						runOnUiThread(() -> {
							hideProgress();
							mStopUserInteractions = false;
							mRefresh.setRefreshing(false);
						});
						// If checkErrors reports a session problem, reLogin is started and the
						// response is not shown.
						if (model != null && checkErrors(model.getError())) {
							reLogin();
							return;
						}
						runOnUiThread(() -> {
							ResourcesHelper.hideKeyboard(ChequeActivity.this);
							// A new record_total replaces mItemsCount. Page 1 replaces the whole
							// list. Later pages are appended and the adapter is notified. An empty
							// later page changes nothing, and an empty page 1 shows the no-cheque
							// view.
							if(model != null && model.getCheques() != null && model.getCheques().size() > 0) {
								if (model.getApi() != null) {
									mItemsCount = model.getApi().getRecord_total();
								}
								if (page == 1) {
									showRecycler(model.getCheques());
								} else {
									mCheques.addAll(model.getCheques());
									showTotalItemsInfo(mCheques.size());
									mAdapter.notifyDataSetChanged();
								}
							} else if (page == 1) {
								showNoCheck();
							}
						});
					}

					@Override
					public void onFailure(IOException e, int statusCode) {
						runOnUiThread(() -> {
							hideProgress();
							mStopUserInteractions = false;
							mRefresh.setRefreshing(false);
							// The retry dialog asks again for the same page that failed, with the
							// loading view.
							DialogHelper.reintentar(ChequeActivity.this, v -> getCheques(true, page));
						});
					}
				});
	}

	public void showCheque() {
		mRelativeNoCheck.setVisibility(View.GONE);
		mRecyclerCheque.setVisibility(View.VISIBLE);
	}

	private void goToCheckDetails(Cheque cheque) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("KEY_CHEQUE", cheque);
		IntentHelper.goToChequeDetalleWithParams(this, bundle);
	}

	private void checkIfShouldShowFilterBar() {
		if (mIsFiltered) {
			mRelativeSearchAlert.setVisibility(View.VISIBLE);
		} else {
			mRelativeSearchAlert.setVisibility(View.GONE);
		}
	}

	/**
	 * Each call builds a new layout manager, adapter and endless-scroll listener for the given
	 * list.
	 */
	private void showRecycler(List<Cheque> cheques) {
		showCheque();
		checkIfShouldShowFilterBar();
		// Si no llego el total, usar la cantidad de cheques recibidos
		if (StringHelper.isEmpty(mItemsCount)) {
			mItemsCount = String.valueOf(cheques.size());
		}
		mCheques = cheques;
		mTxtTotalInfo.setVisibility(View.VISIBLE);
		mRelativeNoCheck.setVisibility(View.GONE);
		mRecyclerCheque.setVisibility(View.VISIBLE);
		mRecyclerCheque.setHasFixedSize(true);
		showTotalItemsInfo(mCheques.size());
		StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(1, 1);
		mRecyclerCheque.setLayoutManager(mLayoutManager);
		mAdapter = new ChequeAdapter(mCheques, this);
		mRecyclerCheque.setAdapter(mAdapter);
		// Tapping a card fetches that cheque by its id as a string.
		mAdapter.mCallBack = (cheque, vista) -> {
			if (cheque != null) {
				getCheque(String.valueOf(cheque.getId()));
			}
		};
		mRecyclerCheque.setOnScrollListener(new EndlessScrollListener(mLayoutManager) {
			@Override
			public void onLoadMore(int current_page) {
				// More pages are requested only while fewer cheques are loaded than the total.
				// With total "120" and 100 loaded, page 3 loads. With 120 loaded, nothing happens.
				if (mCheques != null && mCheques.size() < Integer.parseInt(mItemsCount)){
					// The wait frame's background is made transparent while a further page is
					// loading.
					mFrameWait.setBackgroundColor(getResources().getColor(R.color.transparent));
					getCheques(true, current_page);
				}
			}
		});
		hideProgress();
	}

	public void showTotalItemsInfo(int quantityItemsShows) {
		// Zero hides the text. Otherwise it reads "showing N of total" with the loaded count and
		// mItemsCount.
		if (quantityItemsShows == 0) {
			mTxtTotalInfo.setVisibility(View.GONE);
		} else {
			mTxtTotalInfo.setText(getString(R.string.showing) + quantityItemsShows +
					getString(R.string.of) + mItemsCount + " " + getString(R.string.payment_checks));
			mTxtTotalInfo.setVisibility(View.VISIBLE);
		}
	}

	// ---------- FIN: INICIALIZAR VISTAS Y VARIABLES ----------

	// ---------- INICIO: MENU DE LA BARRA DE ACCION ----------
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_filter) {
			// Does the same as the search box's filter icon: stores the current criteria, then
			// opens the filter screen.
			StorageHelper.getInstance().putPreferences("KEY_SERIE_FILTERED", mEdtSearchSerie.getText().toString().trim());
			StorageHelper.getInstance().putPreferences("KEY_CLIENT_CUIT_FILTERED", mCuitCliente);
			StorageHelper.getInstance().putPreferences("KEY_CLIENT_NAME_FILTERED", mEdtSearch.getText().toString());
			IntentHelper.goToFilterChequesWithParams(this, new Bundle(), Constantes.REQUEST_FILTER_CHEQUES);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	// ---------- FIN: MENU DE LA BARRA DE ACCION ----------

	// ---------- INICIO: MARK - ACTIVITY RESULTS ----------

	private boolean checkIfFilterWasApplied(FilterCheque filter) {
		boolean wasSet = false;
		if ((!StringHelper.isEmpty(filter.getBanco()) && filter.getBanco().compareTo("TODOS") != 0)
				|| !StringHelper.isEmpty(filter.getSerie())
				|| !StringHelper.isEmpty(filter.getClienteNombre())
				|| (!StringHelper.isEmpty(filter.getEstado()) && filter.getEstado().compareTo("TODOS") != 0)
				|| !StringHelper.isEmpty(filter.getTenedor())
				|| (!StringHelper.isEmpty(filter.getMonto_hasta()) && filter.getMonto_hasta().compareTo("0.00") != 0)
				|| (!StringHelper.isEmpty(filter.getMonto_desde()) && filter.getMonto_desde().compareTo("0.00") != 0)
				|| !StringHelper.isEmpty(filter.getFecha_desde())
				|| !StringHelper.isEmpty(filter.getCuit())
				|| !StringHelper.isEmpty(filter.getLibrador())
				|| !StringHelper.isEmpty(filter.getCodigoOperacion())) {
			wasSet = true;
		}
		return wasSet;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every branch below runs only when the launched screen returned RESULT_OK.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case Constantes.REQUEST_CHEQUE_DETALLE:
					if (resultCode == RESULT_OK) {
						// After the detail screen, page 1 is reloaded without the loading view.
						getCheques(false, 1);
					}
					break;
				case Constantes.REQUEST_FILTER_CHEQUES:
					FilterCheque returnFilter = data.getParcelableExtra("KEY_FILTER_RESULT");
					if (returnFilter != null) {

						if (returnFilter.getMonto_desde().trim().compareTo("0.00") == 0) {
							returnFilter.setMonto_desde(null);
						}
						if (returnFilter.getMonto_hasta().trim().compareTo("0.00") == 0) {
							returnFilter.setMonto_hasta(null);
						}
						if (returnFilter.getBanco().trim().compareTo("TODOS") == 0) {
							returnFilter.setBanco(null);
						}
						if (returnFilter.getEstado().trim().compareTo("TODOS") == 0) {
							returnFilter.setEstado(null);
						}

						mFilter = returnFilter;
						mIsFiltered = checkIfFilterWasApplied(returnFilter);
						// mSerie starts empty. It takes the CUIT without hyphens, and a serie
						// overrides it when both are set. CUIT "30-1234" with serie "5678" gives
						// "5678".
						mSerie = Constantes.EMPTY;
						if (!StringHelper.isEmpty(mFilter.getCuit())) {
							mSerie = mFilter.getCuit().trim().replaceAll("\\-","");
						}
						if (!StringHelper.isEmpty(mFilter.getSerie())) {
							mSerie = mFilter.getSerie().trim();
						}
						// The search boxes show the returned serie and client name. Setting their
						// text fires the TextWatchers that update the icons.
						mEdtSearchSerie.setText(mFilter.getSerie().trim());
						mEdtSearchSerie.clearFocus();
						mFechaCobroDesde = returnFilter.getFecha_desde();
						mEdtSearch.setText(mFilter.getClienteNombre().trim());
						mEdtSearch.clearFocus();
						// The client from the filter result becomes the CUIT criterion.
						mCuitCliente = returnFilter.getCliente();
						getCheques(true, 1);
					} else {
						// If the filter screen returned no filter, page 1 is still reloaded
						// without the loading view.
						getCheques(false, 1);
					}
					break;
				case Constantes.REQUEST_PAYMENT:
					getCheques(false, 1);
					break;
				case Constantes.REQUEST_SCAN_IMAGE:
					// The scan result gives an image URI plus bank, serie and CUIT read from it. A
					// payment is sent only when the URI is present and a bitmap can be read from
					// it.
					Uri uri = data.getParcelableExtra("IMAGE");
					String bank = data.getStringExtra("BANK");
					String number = data.getStringExtra("SERIE");
					String cuit = data.getStringExtra("CUIT");
					OCRInfo ocr = new OCRInfo(bank, number, cuit);
					if (uri != null) {
						Bitmap bitmap = ResourcesHelper.getBitmapFromUri(this, uri);
						if (bitmap != null) {
							sendPayment(bitmap, true, ocr);
						}
					}
					break;
				default:
					break;
			}
		}
	}

	// ---------- FIN: MARK - ACTIVITY RESULTS ----------

	// ---------- INICIO: MARK - ACTIVITY LIFE CYCLE ----------

	@Override
	public void onResume() {
		super.onResume();
		// Navigation item 4 is marked selected on each resume.
		setItemDefaultSelected(4);
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open popup. Only when none is showing does the activity handle it
		// normally.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		} else {
			super.onBackPressed();
		}
	}
	// ---------- FIN: MARK - ACTIVITY LIFE CYCLE ----------

	// ---------- INICIO: EVENTOS ON CLICK ----------

	@Override
	public void onClick(View view) {
		// Closing the filter bar clears every criterion, the stored filter and both boxes, then
		// reloads page 1. getCheques recreates an empty FilterCheque because mFilter is null.
		switch (view.getId()) {
			case R.id.imgClose:
				removeFilterCheque();
				mRelativeSearchAlert.setVisibility(View.GONE);
				mEdtSearch.setText(Constantes.EMPTY);
				mEdtSearchSerie.setText(Constantes.EMPTY);
				mCuitCliente = null;
				mChequeId = null;
				mFilter = null;
				mFechaCobroDesde = null;
				mIsFiltered = false;
				mSerie = null;
				getCheques(true, 1);
				break;
			case R.id.fabAddPayment:
				Bundle bundle = new Bundle();
				// The payment screen opens as a cheque payment using the camera method.
				bundle.putString("KEY_PAYMENT_TYPE", "PagoCheque");
				bundle.putString("KEY_PAYMENT_CHECK_METHOD", "KEY_PAYMENT_CHECK_CAMERA");
				IntentHelper.goToPaymentCheck(this, bundle);
				break;
			case R.id.fabAddFastPayment:
				// Starts the scanner flow for a quick payment.
				openScanner(true);
				break;
		}
		// The base class also handles every click, including the ones above.
		super.onClick(view);
	}

	// ---------- FIN: EVENTOS ON CLICK ----------

	// ---------- INICIO: MOVIMIENTO DE BARRA DE BUSQUEDA ----------

	private void enlargeInputAndHide(CustomEditText textA, CustomEditText textB) {
	}

	private void normalizeInputLarge(CustomEditText textA, CustomEditText textB) {
	}

	// ---------- FIN: MOVIMIENTO DE BARRA DE BUSQUEDA ----------

}
