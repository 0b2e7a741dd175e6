/*
 * Shows a list of payment receipts handed in by the starting intent, and lets the user narrow it
 * by typing a number, by picking a client from autocomplete suggestions, or by returning from a
 * filter screen. Typed digits go through a TextWatcher that posts a delayed Runnable on a Handler.
 * When that Runnable fires, checkIfSearchingIfNeeded builds a Filter, and searchReceipts asks
 * PaymentController for matches; the callback switches back to the UI thread to rebuild the list
 * with showRecycler. The intent's list stays in mRecibos and comes back when the search is
 * cleared, while mFilter and isFiltered record whether a filtered view is showing. Results from
 * the create, detail and filter screens update the list in onActivityResult.
 */
package com.norlezo.ventas.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.norlezo.ventas.R;
import com.norlezo.ventas.adapter.ReceiptsAdapter;
import com.norlezo.ventas.api.response.ReciboDetalleResponse;
import com.norlezo.ventas.api.response.RecibosResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.OrderController;
import com.norlezo.ventas.model.controller.PaymentController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.Filter;
import com.norlezo.ventas.model.entity.Recibo;
import com.norlezo.ventas.model.rest.core.SMResponse;
import com.norlezo.ventas.utils.Constantes;
import com.norlezo.ventas.view.CustomEditText;
import com.norlezo.ventas.view.FilterWithSpaceAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecibosActivity extends BaseActivity implements View.OnClickListener {

	private RecyclerView mRecyclerRecibos;
	private RelativeLayout mRelativeNoReceipts,
	mRelativeSearchAlert;
	private TextView mTxtTotalInfo;
	private SwipeRefreshLayout mRefresh;
	private CustomEditText mEdtSearch;
	/**
	 * Holds the size of the list last passed to showRecycler, as text.
	 */
	private String mItemsCount;
	private ReceiptsAdapter mAdapter;
	private ImageView mImgClose;
	/**
	 * The unfiltered list from the intent. New receipts are inserted at its front and edited ones
	 * replaced in place. It stays null when the intent carried none, until a new receipt arrives.
	 */
	private List<Recibo> mRecibos;
	/**
	 * Decides in showRecycler whether the search alert banner is visible. A numeric search or a
	 * filter result sets it, and either clear control resets it to false.
	 */
	private boolean isFiltered;
	private FloatingActionButton mFabNewReceipt;
	/**
	 * The filter last returned by the filter screen. While it is non-null, update() leaves the
	 * adapter alone.
	 */
	private Filter mFilter;
	/**
	 * Maps each client's search name to its CUIT. Suggestion picks are looked up here, because the
	 * dropdown shows only names.
	 */
	private Map<String, String> mClientesMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recibos);

        mRecyclerRecibos = findViewById(R.id.recyclerRecibos);
        mRelativeNoReceipts = findViewById(R.id.relativeNoReceipts);
        mViewForSnackbar = findViewById(R.id.relativeReceipts);
        mTxtTotalInfo = findViewById(R.id.txtTotalInfo);
        mRefresh = findViewById(R.id.swipe_refresh_layout);
        mEdtSearch = findViewById(R.id.edtSearch);
        mFabNewReceipt = findViewById(R.id.fabNewReceipt);
        mRelativeSearchAlert = findViewById(R.id.relative_search_alert);
        mFrameWait = findViewById(R.id.frame_wait);

        mImgClose = findViewById(R.id.imgClose);

        mImgClose.setOnClickListener(this);
        mFabNewReceipt.setOnClickListener(this);

        // Views and click listeners are wired before this check. When it returns true, reading the
        // intent list and setting up search are skipped.
        if (shouldLogin()) {
            return;
        }

		// The extra may be absent, leaving mRecibos null. In that case nothing is drawn here and
		// the empty view is not shown either.
		mRecibos = getIntent().getParcelableArrayListExtra("KEY_RECEIPTS");
		removeFilterRecibos();

        if (mRecibos != null) {
            showRecycler(mRecibos);
        }

		initialize();
		setupNavigationDrawer();

	}

	private void initialize() {

		// Pull-to-refresh only stops the spinner and reloads nothing.
		mRefresh.setOnRefreshListener(() -> {
            mRefresh.setRefreshing(false); // cancels the wheel
        });

		mEdtSearch.addTextChangedListener(getWatcher());
		// LEFT is the close icon that showHideSearch adds while text is present, and it resets to
		// the unfiltered list the same way imgClose does in onClick. RIGHT opens the filter
		// screen, whose result is handled under REQUEST_FILTER_RECIBO.
		mEdtSearch.setDrawableClickListener(target -> {
            switch (target) {

                case LEFT:
                    isFiltered = false;
                    mEdtSearch.setText(Constantes.EMPTY);
                    mFilter = null;
                    if (mRecibos != null)
                        showRecycler(mRecibos);
                    else
                        showEmpty();
                    mRelativeSearchAlert.setVisibility(View.GONE);
                    removeFilterRecibos();
                    break;

                case RIGHT:
                    IntentHelper.goToFilterRecibosWithParams(this, null, Constantes.REQUEST_FILTER_RECIBO);
                    break;

                default:
                    break;
            }
        });


		mEdtSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

				Object selectedItem = adapterView.getItemAtPosition(i);
				if (selectedItem instanceof String) {

					// The suggestion is a search name, so the CUIT comes from mClientesMap. A name
					// with no entry gives null, so nothing is stored and checkIfSearchingIfNeeded
					// does nothing.
					String cuit = mClientesMap.get((String) selectedItem);

					if (!StringHelper.isEmpty(cuit)) {
						StorageHelper.getInstance().putPreferences("KEY_CLIENT_NAME_FILTERED", (String) selectedItem);
						StorageHelper.getInstance().putPreferences("KEY_CLIENT_CUIT_FILTERED", cuit);
					}
					// An 11-digit CUIT is searched as a CUIT, not as a receipt number.
					checkIfSearchingIfNeeded(cuit);
				}
			}
		});

		builtAutoCompleteField();
		removeFilterRecibos();
	}

	/**
	 * Kept in a field so onActivityResult can detach and reattach the same instance.
	 */
	TextWatcher watcher;
	private TextWatcher getWatcher() {

		watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Only numeric text of three or more characters schedules a search. Letters typed
                // by hand only drive the autocomplete suggestions. The icon toggle below runs on
                // every change.
                if (StringHelper.isLong(s.toString())) {
                    if (s.length() >= 3) {
                        // schedule a search once typing pauses
                        mLastTextEdit = System.currentTimeMillis();
                        // An earlier posted check is removed, so only the latest one runs.
                        mHandler.removeCallbacks(input_finish_checker);
                        mHandler.postDelayed(input_finish_checker, mDelay);
                    }
                }
                showHideSearch(mEdtSearch);
            }
        };
		return watcher;
	}

	/**
	 * Created with the activity on the main thread, so the checker it posts runs on the UI thread
	 * and can read the field directly.
	 */
	private Handler mHandler = new Handler();
	/**
	 * How long after an edit the scheduled check runs.
	 */
	private long mDelay = 1000; //milliseconds
	/**
	 * Time of the latest qualifying edit, which the checker compares against the current time.
	 */
	private long mLastTextEdit = 0;

	private Runnable input_finish_checker = new Runnable() {
		public void run() {
			// A scheduled check searches only if at least 500 ms have passed since the latest
			// edit. Example: an edit at 0 ms schedules a check for 1000 ms, and an edit at 600 ms
			// replaces it with a check at 1600 ms, which searches.
			if (System.currentTimeMillis() > (mLastTextEdit + mDelay - 500) ) {
				checkIfSearchingIfNeeded(mEdtSearch.getText().toString().trim());
			}
		}
	};

	private void builtAutoCompleteField() {
		mClientesMap = new HashMap<>();

		// Clients without a name or a CUIT are skipped. If two clients share a search name, the
		// later CUIT replaces the earlier in the map.
		List<Cliente> clientes = OrderController.getInstance().getmClientes();
		if (clientes != null && clientes.size() > 0) {
			List<String> values = new ArrayList<>();

			for (Cliente entry : clientes) {

				if (entry != null && !StringHelper.isEmpty(entry.getNombre()) && !StringHelper.isEmpty(entry.getCuit())) {
					mClientesMap.put(entry.getNombre_busquedas(), entry.getCuit());
					values.add(entry.getNombre_busquedas());
				}
			}

			// If no client qualifies, no adapter is set and the field offers no suggestions.
			if (values.size() > 0) {
				FilterWithSpaceAdapter<String> adapter = new FilterWithSpaceAdapter<>(getBaseContext(), R.layout.simple_spinner_item, values);
				mEdtSearch.setThreshold(1); // start suggesting after the first character
				mEdtSearch.setAdapter(adapter);
			}
		}
	}

	/**
	 * The close icon sits on the left only while there is text, and the filter icon always sits on
	 * the right. These positions are what the LEFT and RIGHT click targets in initialize() refer
	 * to.
	 */
	public void showHideSearch(CustomEditText editText) {
		if (editText != null && editText.getText().toString().length() > 0)
			editText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_black, 0, R.drawable.ic_filter, 0);
		else
			editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
	}

	/**
	 * Null or empty input does nothing. For example, "20123456789" has 11 digits and becomes a
	 * CUIT filter, while "123" becomes receipt number "00000123", which is also saved to
	 * preferences.
	 */
	private void checkIfSearchingIfNeeded(String searchQuery) {
		if (searchQuery != null && !StringHelper.isEmpty(searchQuery)) {
			// Non-numeric text, such as a client name typed without picking a suggestion, shows
			// the not_client warning instead of searching.
			if (StringHelper.isLong(searchQuery.trim() )) {
				isFiltered = true;

				Filter filter = new Filter();
				if (searchQuery.trim().length() == 11)
					filter.setCuit(searchQuery);
				else {
					// The receipt number is zero-padded to eight digits, so "123" becomes
					// "00000123".
					String receiptNumber = String.format("%08d", Long.valueOf(searchQuery.trim()));
					filter.setNumero(receiptNumber);
					StorageHelper.getInstance().putPreferences("KEY_RECEIPT_NUMBER_FILTERED", receiptNumber);
                }
				// The result replaces the displayed list but leaves mRecibos unchanged.
				searchReceipts(filter);
			} else {
				DialogHelper.showTopToast(RecibosActivity.this, getString(R.string.not_client), AlertType.WarningType.getValue());
			}
		}
	}

	/**
	 * A new adapter is built on every call, so the screen shows exactly the list passed in,
	 * whether that is the full list, a search result or a filter result. The row callback set here
	 * fetches that receipt's detail by number.
	 */
	private void showRecycler(List<Recibo> list) {
		if (isFiltered)
			mRelativeSearchAlert.setVisibility(View.VISIBLE);
		else
			mRelativeSearchAlert.setVisibility(View.GONE);

		mRelativeNoReceipts.setVisibility(View.GONE);
		mRecyclerRecibos.setVisibility(View.VISIBLE);
		mItemsCount = String.valueOf(list.size());
		mRecyclerRecibos.setHasFixedSize(true);
		showTotalItemsInfo(list.size());
		// One column, vertical: a plain scrolling list.
		StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
		mRecyclerRecibos.setLayoutManager(gridLayoutManager);

		mAdapter = new ReceiptsAdapter(list, RecibosActivity.this);
		mRecyclerRecibos.setAdapter(mAdapter);

		mAdapter.mCallBack = new ReceiptsAdapter.IReceiptCallBack() {
			@Override
			public void callbackCall(Recibo recibo, View view) {
				getReciboDetalle(recibo.getNumero());
			}
		};
		// The keyboard and the progress view are both hidden here, so any path that shows results
		// also clears the wait screen.
		ResourcesHelper.hideKeyboard(this);
		hideProgress();
	}

	/**
	 * Sends the number with mUser. On success, the error check comes first; if it asks for a
	 * login, reLogin runs and the progress view is not hidden here. Otherwise the receipt opens in
	 * the detail screen under "KEY_RECEIPT". On failure, the retry dialog calls this method again
	 * with the same number.
	 */
	public void getReciboDetalle(String numero) {
		showProgress();
		PaymentController.getInstance().onReciboDetalle(mUser, numero, new SMResponse<ReciboDetalleResponse>() {
			@Override
			public void onSuccess(final ReciboDetalleResponse response, int code) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (response != null) {
							if (checkErrors(response.getError())) {
								reLogin();
								return;
							}
							hideProgress();
							if (response != null && response.getRecibo() != null) {
								Bundle bundle = new Bundle();
								bundle.putParcelable("KEY_RECEIPT", response.getRecibo());
								IntentHelper.goToReceiptDetailsWithParams(RecibosActivity.this, bundle);
							}
						}
					}
				});
			}

			@Override
			public void onFailure(IOException e, int code) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideProgress();
						DialogHelper.reintentar(RecibosActivity.this, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								getReciboDetalle(numero);
							}
						});
					}
				});
			}
		});
	}

	/**
	 * A null receipt list in the response keeps the current view. An empty list still goes to
	 * showRecycler and shows a count of zero, unlike filterReceipts, which switches to the empty
	 * view.
	 */
	private void searchReceipts(Filter filter) {
		showProgress();
		PaymentController.getInstance().onReceipt(UserController.getInstance().getUser(), filter, new SMResponse<RecibosResponse>() {
			@Override
			public void onSuccess(final RecibosResponse response, int code) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideProgress();

						if (response != null) {
							if (checkErrors(response.getError())) {
								reLogin();
								return;
							}
							if (response.getRecibos() != null)
								showRecycler(response.getRecibos());
						}
					}
				});
			}

			@Override
			public void onFailure(IOException e, int code) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideProgress();
						DialogHelper.reintentar(RecibosActivity.this, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								searchReceipts(filter);
							}
						});
					}
				});
			}
		});
	}

/**
 * Shows the no-receipts view and a zero count. It is used when there is no base list to go back
 * to, or when a filter returns nothing.
 */
private void showEmpty() {
		mRecyclerRecibos.setVisibility(View.GONE);
		mRelativeNoReceipts.setVisibility(View.VISIBLE);
		showTotalItemsInfo(0);
	}

	/**
	 * Same request as searchReceipts, but an empty or missing list shows the empty view. On
	 * failure, the retry dialog reruns it with the same filter.
	 */
	private void filterReceipts(Filter filter) {
		showProgress();
		PaymentController.getInstance().onReceipt(UserController.getInstance().getUser(), filter, new SMResponse<RecibosResponse>() {
			@Override
			public void onSuccess(RecibosResponse response, int code) {
				runOnUiThread(() -> {
                    hideProgress();
                    if (response != null) {
                        if (checkErrors(response.getError())) {
                            reLogin();
                            return;
                        }
                        if (response.getRecibos() != null && response.getRecibos().size() != 0)
                            showRecycler(response.getRecibos());
                        else showEmpty();
                    }
                });
			}

			@Override
			public void onFailure(IOException e, int code) {
				runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(RecibosActivity.this, view -> filterReceipts(filter));
                });
			}
		});
	}

	/**
	 * Pushes mRecibos back into the current adapter, and only while no filter-screen result is
	 * applied.
	 */
	public void update() {
		if (mRecibos != null && mAdapter != null && mFilter == null) {
			mAdapter.update(mRecibos);
		}
	}

	/**
	 * For example, a count of 5 shows "Mostrando 5 recibos".
	 */
	public void showTotalItemsInfo(int count) {
		mTxtTotalInfo.setText("Mostrando " + count + " recibos");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A newly created receipt goes to index 0 so the newest is listed first. The count is
		// refreshed, and the receipt's detail screen opens at once.
		if (requestCode == Constantes.REQUEST_ALTA_RECIBO && resultCode == RESULT_OK) {

			Recibo receipt = data.getParcelableExtra("NEW_RECEIPT");

			if (receipt != null) {
				if (mRecibos == null)
					mRecibos = new ArrayList<>();
				mRecibos.add(0, receipt);
				if (mAdapter != null)
					mAdapter.notifyDataSetChanged();
				showTotalItemsInfo(mRecibos.size());
				Bundle bundle = new Bundle();
				bundle.putParcelable("KEY_RECEIPT", receipt);
				IntentHelper.goToReceiptDetailsWithParams(this, bundle);
			}
		}

		// The edited receipt replaces the entry with the same id, and the adapter is notified of
		// each match.
		if (requestCode == Constantes.REQUEST_RECIBO_DETALLE && resultCode == RESULT_OK) {
			Recibo receipt = data.getParcelableExtra("EDITED_RECEIPT");
			if (receipt != null) {
				for (Recibo item : mRecibos) {
					if (item.getId() == receipt.getId()) {
						mRecibos.set(mRecibos.indexOf(item), receipt);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		}

        if (requestCode == Constantes.REQUEST_FILTER_RECIBO && resultCode == RESULT_OK) {
			Filter filter = data.getParcelableExtra("KEY_FILTER_RESULT");
			mFilter = filter;
            if (mFilter != null) {
                // Whether the banner shows depends on which fields the returned filter has set,
                // not only on the fact that a filter came back.
                isFiltered = checkIfFilterWasApplied(mFilter);
                // detach the search watcher so filling in the field does not start a search
                mEdtSearch.removeTextChangedListener(watcher);
                // When both a client name and a number are set, the number wins because it is
                // written last.
                if (!StringHelper.isEmpty(mFilter.getClienteNombre()))
                    mEdtSearch.setText(mFilter.getClienteNombre());
                if (!StringHelper.isEmpty(mFilter.getNumero()))
                    mEdtSearch.setText(mFilter.getNumero());

                if (StringHelper.isEmpty(mFilter.getClienteNombre()) && StringHelper.isEmpty(mFilter.getNumero()))
                    mEdtSearch.setText(Constantes.EMPTY);

				if (!StringHelper.isEmpty(mFilter.getVendedor()) && !mFilter.getVendedor().equalsIgnoreCase("TODOS") && mFilter.getVendedor().compareTo(getDefaultSeller()) != 0)
					isFiltered = true;
                // Reattached before the request, so later typing schedules searches again.
                mEdtSearch.addTextChangedListener(watcher);
                filterReceipts(mFilter);
            }
        }
	}

	/**
	 * True when any of these is set: number, client name, CUIT or start date. Amounts count only
	 * when they are not "0.00", and currency only when it is not "ARS". These are string
	 * comparisons, so an amount written as "0" still counts as applied.
	 */
	private boolean checkIfFilterWasApplied(Filter filter) {
		return !StringHelper.isEmpty(filter.getNumero()) || !StringHelper.isEmpty(filter.getClienteNombre()) || (!StringHelper.isEmpty(filter.getMonto_hasta() ) && filter.getMonto_hasta().compareTo("0.00") != 0) ||
			(!StringHelper.isEmpty(filter.getMonto_desde()) && filter.getMonto_desde().compareTo("0.00") != 0) || !StringHelper.isEmpty(filter.getFecha_desde()) || !StringHelper.isEmpty(filter.getCuit()) ||
			(!StringHelper.isEmpty(filter.getMoneda()) && filter.getMoneda().compareTo("ARS") != 0);
	}

	@Override
    public void onClick(View v) {
		// The fab opens the create-receipt screen. imgClose repeats the LEFT drawable reset: it
		// clears the text and the filter, shows mRecibos or the empty view, hides the banner and
		// calls removeFilterRecibos.
		switch (v.getId()) {
            case R.id.fabNewReceipt:
                IntentHelper.goToAltaRecibo(this, null);
                break;
			case R.id.imgClose:
				isFiltered = false;
				mEdtSearch.setText(Constantes.EMPTY);
				mFilter = null;
				if (mRecibos != null)
					showRecycler(mRecibos);
				else
					showEmpty();
				mRelativeSearchAlert.setVisibility(View.GONE);
				removeFilterRecibos();
				break;
        }
    }
}
