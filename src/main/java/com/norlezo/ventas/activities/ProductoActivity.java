/*
 * Shows a product price list passed in through the launching intent and lets the user narrow it by
 * category, by stock state, or by a server-side text search. onCreate removes duplicate product
 * codes into mPricesGeneral, and initialize wires the search box, clear icon and category spinner.
 * Category and checkbox changes go through filterByCategory and then filterByStock. Server
 * searches store their results in mPricesFiltered, which the "TODAS" category later reuses. Every
 * path ends in showRecyclerGeneral, which rebuilds the adapter and switches between the list and
 * the empty view.
 */
package com.norlezo.ventas.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.norlezo.ventas.R;
import com.norlezo.ventas.adapter.PriceGeneralAdapter;
import com.norlezo.ventas.adapter.StockAdapter;
import com.norlezo.ventas.api.response.ProductosResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Producto;
import com.norlezo.ventas.model.entity.ProductosCategoria;
import com.norlezo.ventas.model.rest.core.SMResponse;
import com.norlezo.ventas.utils.Constantes;
import com.norlezo.ventas.view.CustomEditText;
import com.norlezo.ventas.view.FilterWithSpaceAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductoActivity extends BaseActivity implements View.OnClickListener {

	private CustomEditText mEdtSearchDescripcion;
	private RelativeLayout mRelativeNoPrice;
	private RelativeLayout mRelativeTitles;
	private RecyclerView mRecyclerPrice;
	private Spinner mSpnCategories;
	/**
	 * Maps each spinner label, including the three-space indent of subcategories, to its category
	 * id. "TODAS" maps to "-1".
	 */
	private Map<String, String> mPriceMap;
	private boolean mCategoriesChanged;
	private PriceGeneralAdapter mAdapterGeneral;
	private StockAdapter mAdapter;
	/**
	 * Product code to the first product seen with that code. It is used to drop duplicates from
	 * the intent list.
	 */
	private Map<String, Producto> mProductoMap;
	private TextView mTxtTotalInfo;
	private RelativeLayout mRelativeInfo;
	private ImageView mImgClose;
	/**
	 * Results of the last server search, or null if no search has run yet. filterByCategory uses
	 * it for the "TODAS" entry.
	 */
	private List<Producto> mPricesFiltered;
	private List<Producto> mPricesGeneral;
	/**
	 * Set by onUserInteraction and cleared after each spinner selection. Selections made in code,
	 * such as setting the adapter or setSelection, then do not start a filter.
	 */
	private boolean userIsInteracting;
	private CheckBox mchkOnlyStock;
	private CheckBox mchkNoStock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setOrientation();
		setContentView(R.layout.activity_producto);
		setupNavigationDrawer();

		mRecyclerPrice = findViewById(R.id.recyclerPrice);
		mRelativeNoPrice = findViewById(R.id.relativeNoPrice);
		mRelativeTitles = findViewById(R.id.relative_titles);
		mRelativeInfo = findViewById(R.id.relative_info);
		mImgClose = findViewById(R.id.imgClose);
		mSpnCategories = findViewById(R.id.spnCategories);
		mEdtSearchDescripcion = findViewById(R.id.edtSearchDescip);
		mViewForSnackbar = findViewById(R.id.relativePrice);
		mTxtTotalInfo = findViewById(R.id.txtTotalInfo);
		mchkOnlyStock = findViewById(R.id.chkOnlyStock);
		mchkNoStock = findViewById(R.id.chkNoStock);
		mFrameWait = findViewById(R.id.frame_wait);

		// When a login is needed, the list and listeners below are never set up. This includes
		// the click listeners of the two stock checkboxes.
		if (shouldLogin()) return;

		if (mchkOnlyStock != null) mchkOnlyStock.setOnClickListener(this);
		if (mchkNoStock != null) mchkNoStock.setOnClickListener(this);

		// The list comes from the parcelable extra "KEY_PRICES_GENERAL". Later entries with a code
		// already seen are skipped: two products with code "A" leave only the first in the list.
		List<Producto> pricesGeneral = getIntent().getParcelableArrayListExtra("KEY_PRICES_GENERAL");
		mProductoMap = new HashMap<>();
		mPricesGeneral = new ArrayList<>();
		// Keep only the first product for each unique code
		for (Producto producto : pricesGeneral) {
			if (mProductoMap.get(producto.getCodigo_unico()) == null) {
				mProductoMap.put(producto.getCodigo_unico(), producto);
				mPricesGeneral.add(producto);
			}
		}

		if (mPricesGeneral != null) showRecyclerGeneral(mPricesGeneral);

		initialize();
	}

	private void initialize() {
		ResourcesHelper.disableFullscreenKeyboard(mEdtSearchDescripcion);

		buildCategoriesSpinner();

		mImgClose.setOnClickListener(this);

		mEdtSearchDescripcion.addTextChangedListener(new TextWatcher() {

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

		// Touching the right-hand clear icon empties the box and reloads from the server with a
		// null query.
		mEdtSearchDescripcion.setDrawableClickListener(target -> {
			switch (target) {
				case RIGHT:
					mCategoriesChanged = true;
					mEdtSearchDescripcion.setText(Constantes.EMPTY);
					searchByAPI(null);
					break;

				default:
					break;
			}
		});

		mSpnCategories.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Runs only for selections that follow a real touch. The label is turned into an
				// id through mPriceMap, and the text search is cleared before filtering.
				if (userIsInteracting == true) {
					String category = (String)parent.getItemAtPosition(position);
					String categoryId = mPriceMap.get(category);
					mCategoriesChanged = true;
					mEdtSearchDescripcion.setText(Constantes.EMPTY);
					filterByCategory(categoryId);
				}
				userIsInteracting = false;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// On the keyboard's Done action, the flag is cleared before the spinner is reset to
		// "TODAS", so the reset does not re-filter. The typed text is then sent to the server.
		mEdtSearchDescripcion.setOnEditorActionListener((v, actionId, event) -> {
			boolean handled = false;

			if (actionId == EditorInfo.IME_ACTION_DONE) {
				userIsInteracting = false;
				mSpnCategories.setSelection(0);
				searchByAPI(mEdtSearchDescripcion.getText().toString());
				ResourcesHelper.hideKeyboard(ProductoActivity.this);
				handled = true;
			}
			return handled;
		});
	}

	private void searchByDescription() {
		// Matches the upper-cased, trimmed text against each product's unique code as a substring.
		// Products with an empty code are never matched.
		String description = mEdtSearchDescripcion.getText().toString().trim().toUpperCase();

		List<Producto> filteredList = new ArrayList<>();

		for (Producto price: mPricesGeneral) {
			if (!StringHelper.isEmpty(price.getCodigo_unico()) && price.getCodigo_unico().toUpperCase().contains(description)) {
				filteredList.add(price);
			}
		}

		showRecyclerGeneral(filteredList);

	}

	/**
	 * Shows the close icon on the right only while the box holds text. The listener above relies
	 * on that icon as its RIGHT target.
	 */
	public void setClearSearchByName() {
		boolean hasTextSearch = mEdtSearchDescripcion != null && mEdtSearchDescripcion.getText().toString().length() > 0;
		if (hasTextSearch) {
			mEdtSearchDescripcion.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_close_black, 0);
		} else {
			mEdtSearchDescripcion.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}

	public void enableClearSearch(EditText editText) {
		boolean hasTextSearch = editText.getText().toString().length() > 0;

		if (hasTextSearch) {
			editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_close_black, 0);

		} else {
			editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

		}
	}

	/**
	 * An empty or null id falls back to the whole list. The id "-1" ("TODAS") uses the last server
	 * results if any exist, otherwise the whole list. Any other id keeps products whose category
	 * id is equal to it. The stock filter is applied in every case.
	 */
	private void filterByCategory(String category) {
		List<Producto> filteredList = null;

		if (category != null && !StringHelper.isEmpty(category)) {

			filteredList = new ArrayList<>();

			if (category.compareTo("-1") != 0) {

				for (Producto price : mPricesGeneral) {
					if (price.getCategoria_id().compareTo(category) == 0) {
						filteredList.add(price);
					}
				}

				filterByStock(filteredList);

			} else { // TODAS
				if (mPricesFiltered != null) {
					filterByStock(mPricesFiltered);
				} else {
					filterByStock(mPricesGeneral);
				}

			}

		} else {
			filterByStock(mPricesGeneral);
		}

	}

	/**
	 * With only "stock" checked, products with stock_disponible > 0 are kept, so 3 stays and 0
	 * goes. With only "sin stock" checked, just 0 is kept. Any other checkbox combination shows
	 * the list unchanged. Negative stock values pass neither of the two filters.
	 */
	private void filterByStock(List<Producto> filteredList) {
		boolean is_only_stock_checked = mchkOnlyStock.isChecked();
		boolean is_no_stock_checked = mchkNoStock.isChecked();
		String param = Constantes.EMPTY;

		if (is_only_stock_checked && !is_no_stock_checked) {
			param = getString(R.string.param_solo_stock);
		} else if (is_no_stock_checked && !is_only_stock_checked) {
			param = getString(R.string.param_solo_sin_stock);
		} else {
			param = "TODOS";
		}

		List<Producto> newProductList = new ArrayList<>();
		// A null list means "everything", so the full deduplicated list is used.
		if (filteredList == null) {
			filteredList = mPricesGeneral;
		}

		if (!StringHelper.isEmpty(param)) {
			if (param.compareToIgnoreCase(getString(R.string.param_solo_stock)) == 0) {
				for (Producto producto : filteredList) {
					if (producto.getStock_disponible() > 0) {
						newProductList.add(producto);
					}
				}
				showRecyclerGeneral(newProductList);
			} else if (param.compareToIgnoreCase(getString(R.string.param_solo_sin_stock)) == 0) {

				for (Producto producto : filteredList) {
					if (producto.getStock_disponible() == 0) {
						newProductList.add(producto);
					}
				}
				showRecyclerGeneral(newProductList);
			} else {
				showRecyclerGeneral(filteredList);
			}
		}

	}

	/**
	 * The progress overlay stays up until a callback runs. Both callbacks switch to the UI thread
	 * before touching views.
	 */
	private void searchByAPI(final String query) {
		showProgress();
		UserController.getInstance().onGetProductos(UserController.getInstance().getUser(), query, new SMResponse<ProductosResponse>() {
			@Override
			public void onSuccess(ProductosResponse response, int statusCode) {
				runOnUiThread(() -> {
					hideProgress();
					if (response != null) {
						// checkErrors returning true sends the user to log in again. Otherwise the
						// products replace mPricesFiltered and are shown.
						if (checkErrors(response.getError())) {
							reLogin();
						} else {
							mPricesFiltered = new ArrayList<>(response.getProductos());
							showRecyclerGeneral(mPricesFiltered);
						}
					}
				});
			}

			@Override
			public void onFailure(IOException error, int statusCode) {
				runOnUiThread(() -> {
					hideProgress();
					// The retry dialog repeats the same query, including null.
					DialogHelper.reintentar(ProductoActivity.this, view -> searchByAPI(query));
				});
			}
		});
	}

	/**
	 * Users whose solo_herrajes permission equals "1" see the herrajes category list instead of
	 * the general one. If the chosen list is null or empty, no adapter is set on the spinner.
	 */
	private void buildCategoriesSpinner() {

		mPriceMap = new HashMap<>();

		List<ProductosCategoria> categorias = UserController.getInstance().getConfig().getProductos_categorias();

		if (UserController.getInstance().getUserPermission().getSolo_herrajes().compareTo("1") == 0) {
			List<ProductosCategoria> herrajes = UserController.getInstance().getConfig().getProductos_categorias_herrajes();
			categorias = herrajes != null ? new ArrayList<>(herrajes) : null;
		}

		if (categorias != null && categorias.size() > 0) {

			List<String> categoryNames = new ArrayList<>();

			mPriceMap.put("TODAS", "-1");
			categoryNames.add("TODAS");

			for (ProductosCategoria pCategoria : categorias) {
				if (pCategoria != null && !StringHelper.isEmpty(pCategoria.getNombre()) && !StringHelper.isEmpty(pCategoria.getId())) {
					String name = pCategoria.getNombre();
					// Indent subcategories
					if (!pCategoria.equals(categorias.get(0)) && !StringHelper.isEmpty(pCategoria.getParent()) && Integer.valueOf(pCategoria.getParent()) > 0) {
						name = "   " + name;
					}
					// A repeated label overwrites the earlier id in the map, but it still appears
					// twice in the spinner.
					mPriceMap.put(name, pCategoria.getId());
					categoryNames.add(name);
				}
			}

			if (categoryNames.size() > 0) {
				FilterWithSpaceAdapter<String> dataAdapter = new FilterWithSpaceAdapter<>(getBaseContext(), R.layout.item_spinner_media, categoryNames);
				dataAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
				mSpnCategories.setAdapter(dataAdapter);
			}

		}

	}

	public void showEmpty() {
		mRelativeTitles.setVisibility(View.GONE);
		mRelativeNoPrice.setVisibility(View.VISIBLE);
		mRecyclerPrice.setVisibility(View.GONE);
	}

	private void showData() {
		mRelativeTitles.setVisibility(View.VISIBLE);
		mRelativeNoPrice.setVisibility(View.GONE);
		mRecyclerPrice.setVisibility(View.VISIBLE);
	}

	/**
	 * Each call builds a new single-column layout manager and a new adapter, so the list always
	 * restarts from the given data.
	 */
	private void showRecyclerGeneral(List<Producto> productos) {

		if (productos != null && productos.size() != 0) {
			showData();
		} else {
			showEmpty();
		}

		mAdapter = null;
		mRecyclerPrice.setHasFixedSize(true);

		mTxtTotalInfo.setVisibility(View.GONE);

		// The count is written while the label is hidden. For 12 products the text reads
		// "Mostrando 12 de 12 precios".
		showTotalItemsInfo(productos.size());

		StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
		mRecyclerPrice.setLayoutManager(mLayoutManager);

		mAdapterGeneral = new PriceGeneralAdapter(productos, this);
		mRecyclerPrice.setAdapter(mAdapterGeneral);

		// Tapping a row opens the price detail screen with the product under "KEY_PRICE".
		mAdapterGeneral.mCallBack = (model, transitionName) -> {

			if (model != null) {
				Bundle bundle = new Bundle();
				bundle.putParcelable("KEY_PRICE", model);
				IntentHelper.goToPrecioDetalle(ProductoActivity.this, bundle);
			}
		};

		// Hides any progress shown by searchByAPI, since every display path ends here.
		hideProgress();
	}

	public void showTotalItemsInfo(int total) {
		mTxtTotalInfo.setText("Mostrando " + total + " de " + total + " precios");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	/**
	 * When mAdapter is null, the whole list is rebuilt from mPricesGeneral instead of only
	 * refreshing the adapter.
	 */
	public void update() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		} else {
			showRecyclerGeneral(mPricesGeneral);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			// Closing the info panel also resets the list to all products, dropping any category,
			// stock or search filter.
			case R.id.imgClose:
				mRelativeInfo.setVisibility(View.GONE);
				showRecyclerGeneral(mPricesGeneral);
				break;

			// Only one stock box can stay checked: ticking one clears the other. The list is then
			// re-filtered under the spinner's current category, looked up by its label.
			case R.id.chkOnlyStock:
				mchkNoStock.setChecked(false);
				filterByCategory(mPriceMap.get(mSpnCategories.getSelectedItem().toString()));
				break;

			case R.id.chkNoStock:
				mchkOnlyStock.setChecked(false);
				filterByCategory(mPriceMap.get(mSpnCategories.getSelectedItem().toString()));
				break;

			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// While mAdapter is set, Back clears the search and restores the full list instead of
		// leaving the screen.
		if (mAdapter != null) {
			mEdtSearchDescripcion.setText(Constantes.EMPTY);
			showRecyclerGeneral(mPricesGeneral);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		// Fires on every touch or key press in the activity. This lets the spinner listener tell
		// user selections apart from ones made in code.
		userIsInteracting = true;
	}
}
