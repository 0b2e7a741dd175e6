/*
 * Shows a list of rejected checks, taken from the intent when one is passed and otherwise fetched
 * through PaymentController. The list can be narrowed by a seller spinner, by a client picked in
 * an autocomplete field (resolved to a CUIT), or by a numeric serial. Every search goes through
 * getChequesRechazados, which always sends the spinner's mapped seller and the shared
 * mSearchedValue. Its callback then routes to showRecycler or showNoRejectedCheck. The client and
 * seller maps are built in onCreate before any search can read them, and the two search fields
 * resize each other as text is typed or cleared.
 */
package com.norlezo.ventas.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norlezo.ventas.R;
import com.norlezo.ventas.adapter.ChequeRechazadoAdapter;
import com.norlezo.ventas.api.response.ChequesRechazadosResponse;
import com.norlezo.ventas.api.response.ConfigResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.OrderController;
import com.norlezo.ventas.model.controller.PaymentController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Cheque;
import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.entity.Vendedor;
import com.norlezo.ventas.model.rest.core.SMResponse;
import com.norlezo.ventas.utils.Constantes;
import com.norlezo.ventas.view.CustomEditText;
import com.norlezo.ventas.view.DrawableClickListener;
import com.norlezo.ventas.view.FilterWithSpaceAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Relies on inherited progress, snackbar, login and drawer helpers, as well as the
 * mStopUserInteractions flag, which is raised during a pull-to-refresh and lowered when any
 * response arrives.
 */
public class ChequeRechazadoActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView mRecyclerChequeRechazado;
    private SwipeRefreshLayout mRefresh;
    private TextView mTxtTotalInfo, mTxtEmpty;
    private RelativeLayout mRelativeNoRejectedCheck;
    private ChequeRechazadoAdapter mAdapter;

    private CustomEditText mEdtSearch;
    private CustomEditText mEdtSearchSerie;

    private int mItemsCount;
    /**
     * Holds either a serial of at least four digits or an 11-character CUIT, whichever search ran
     * last; null means no text filter, and either close icon sets it back to null.
     */
    private String mSearchedValue;
    /**
     * Passed as the optional trailing argument of getChequesRechazados, only to pick which
     * empty-result message is shown.
     */
    private final int SEARCH_BY_CLIENT = 1;
    private final int SEARCH_BY_SELLER = 2;
    /**
     * Maps spinner text to the value sent to the service; it stays null when the config has no
     * sellers, which the request guards against through the spinner having no selection.
     */
    private HashMap<String, String> mVendedoresMap;
    /**
     * Maps a client's search name to its CUIT; with duplicate names, the client added last wins.
     */
    private Map<String, String> mClientesMap;
    private Spinner mSpnVendedores;
    private String mCuitCliente;
    private String mScreenTitle;

    /**
     * Starts as the list passed in the intent and is replaced by every non-empty response shown in
     * showRecycler.
     */
    private List<Cheque> mChequesRechazados;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cheque_rechazado);

        // Views are bound before the login check, so they are available even if shouldLogin ends
        // the setup early.
        mRefresh = findViewById(R.id.swipe_refresh_layout);
        mRecyclerChequeRechazado = findViewById(R.id.recyclerChequeRechazado);
        mRelativeNoRejectedCheck = findViewById(R.id.relativeNoRejectedCheck);
        mTxtTotalInfo = findViewById(R.id.txtTotalInfo);
        mEdtSearch = findViewById(R.id.edtSearch);
        mTxtEmpty = findViewById(R.id.txtEmpty);
        mEdtSearchSerie = findViewById(R.id.edtSearchSerie);
        mViewForSnackbar = findViewById(R.id.relativeChequeRechazado);
        mSpnVendedores = findViewById(R.id.spnVendedores);

        // When a login is required, nothing below runs: no listeners, no maps and no request.
        if (shouldLogin()) return;

        initialize();
        // Sets the initial side-by-side weights of the name and serial fields before any text is
        // typed.
        normalizeInputLarge(mEdtSearch, mEdtSearchSerie);

        mCuitCliente = getIntent().getStringExtra("KEY_CUIT");
        mScreenTitle = getIntent().getStringExtra("KEY_SCREEN_TITLE");
        // A non-empty list received here is shown directly, and no request is made (see below).
        mChequesRechazados = getIntent().getParcelableArrayListExtra("KEY_CHEQUES_RECHAZADOS");

        if (!StringHelper.isEmpty(mScreenTitle)) {
            setTitle(getTitle() + " " + mScreenTitle);
        }

        setupNavigationDrawer();
        // Builds the name-to-CUIT map that searchByName later reads.
        builtAutoCompleteField();

        //Seteo el spinner de vendedores
        buildVendedoresSpinner();

        // An empty or missing list falls back to a request, with progress shown.
        if (mChequesRechazados != null && mChequesRechazados.size() > 0) {
            showRecycler(mChequesRechazados);
        } else {
            getChequesRechazados(true);
        }
    }

    private void initialize() {
        ResourcesHelper.hideSwipeRefreshLayout(mRefresh);

        mEdtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // While the name field has text, it takes the whole row and the serial field is
                // hidden; clearing it restores both fields.
                if (charSequence != null && charSequence.toString().length() > 0) {
                    enlargeInputAndHide(mEdtSearch, mEdtSearchSerie);
                } else {
                    normalizeInputLarge(mEdtSearch, mEdtSearchSerie);
                }
                // Runs on every keystroke so the close icon appears or disappears together with
                // the text.
                setClearSearchByName();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Only String items trigger a search; the string is the search name that searchByName
        // looks up in mClientesMap.
        mEdtSearch.setOnItemClickListener((adapterView, view, i, l) -> {
            //Obtengo el objeto que se hizo click
            Object selectedObject = adapterView.getItemAtPosition(i);
            if (selectedObject instanceof String) {
                //Realizo la acción de búsqueda
                searchByName((String) selectedObject);
            }
        });

        mEdtSearchSerie.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                setClearSearchBySerie();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The close icon sits at the left, so a LEFT tap clears the serial filter and reloads with
        // only the current seller applied.
        mEdtSearchSerie.setDrawableClickListener(target -> {
            switch (target) {
                case LEFT:
                    mEdtSearchSerie.setText(Constantes.EMPTY);
                    mSearchedValue = null;
                    getChequesRechazados(true);
                    break;
                default:
                    break;
            }
        });

        // Returning true for DONE consumes the action; other actions fall through to the default
        // handling.
        mEdtSearchSerie.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (mEdtSearchSerie != null && mEdtSearchSerie.getText() != null) {
                    searchBySerie(mEdtSearchSerie.getText().toString());
                }
                return true;
            }
            return false;
        });

        // Interactions stay blocked until either callback of getChequesRechazados sets the flag
        // back to false.
        mRefresh.setOnRefreshListener(() -> {
            mStopUserInteractions = true;
            getChequesRechazados(true);
        });
    }

    /**
     * With the serial field gone, the name field's weight of 2 fills the row.
     */
    private void enlargeInputAndHide(CustomEditText edit, CustomEditText editSerie) {
        editSerie.setVisibility(View.GONE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2f);
        layoutParams.setMargins(8, 0, 8, 20);
        edit.setLayoutParams(layoutParams);
    }

    /**
     * Genera un input con un tamaño de búsqueda "normal"
     */
    private void normalizeInputLarge(CustomEditText edit, CustomEditText editSerie) {
        // The name field (edit) receives the 1.3 weight and the serial field the 0.7 weight, so
        // the name field takes 1.3/(1.3+0.7) = 65% of the row.
        LinearLayout.LayoutParams layoutParamsName = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.7f);
        LinearLayout.LayoutParams layoutParamsSerie = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.3f);
        layoutParamsName.setMargins(8, 0, 12, 20);
        layoutParamsSerie.setMargins(12, 0, 8, 20);
        editSerie.setLayoutParams(layoutParamsName);
        edit.setLayoutParams(layoutParamsSerie);
        // Makes both fields visible again, undoing the GONE set by enlargeInputAndHide.
        edit.setVisibility(View.VISIBLE);
        editSerie.setVisibility(View.VISIBLE);
        edit.requestLayout();
        editSerie.requestLayout();
    }

    /**
     * Setea el listener al edit text.
     *
     * @return Retorna el listener creado.
     */
    private DrawableClickListener setDrawableClickListener() {
        // Creates a new listener on each call; a LEFT tap restores the two-field layout, clears
        // the name and the text filter, and reloads the list.
        return new DrawableClickListener() {
            public void onClick(DrawablePosition target) {
                switch (target) {
                    case LEFT:
                        //Regreso el tamaño original
                        normalizeInputLarge(mEdtSearch, mEdtSearchSerie);
                        mEdtSearch.setText(Constantes.EMPTY);
                        mSearchedValue = null;
                        getChequesRechazados(true);
                        break;
                    default:
                        break;
                }
            }
        };

    }

    /**
     * Configurar el listener al spinner.
     */
    private void setSpinnerChangeListener(Spinner spnVendedores) {
        spnVendedores.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                showProgress();
                getChequesRechazados(false, SEARCH_BY_SELLER);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //Nothing selected
            }
        });
    }

    /**
     * Setea el ícono para limpiar la búsqueda.
     */
    public void setClearSearchByName() {
        // The click listener is attached only while there is text to clear, and detached again
        // when the field is empty.
        boolean inputText = mEdtSearch != null && mEdtSearch.getText().toString().length() > 0;

        if (inputText) {
            //Nombre o cuit del cliente
            mEdtSearch.setDrawableClickListener(setDrawableClickListener());
            mEdtSearch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_black, 0, 0, 0);
        } else {
            mEdtSearch.setDrawableClickListener(null);
            mEdtSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

    }

    /**
     * Setea el ícono para limpiar la búsqueda.
     */
    public void setClearSearchBySerie() {
        // Only the icon is toggled here, because the serial field's click listener is set once in
        // initialize.
        boolean inputText = mEdtSearchSerie != null && mEdtSearchSerie.getText().toString().length() > 0;
        if (inputText) {
            mEdtSearchSerie.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_black, 0, 0, 0);
        } else {
            mEdtSearchSerie.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * Realiza la búsqueda en el servicio por serie.
     *
     * @param search Valor ingresado para buscar.
     */
    private void searchBySerie(String search) {
        // The trimmed text must parse as a long and have at least four characters: "  12345 "
        // searches for "12345", while "123" or "12a45" return silently without a request.
        if (search == null || StringHelper.isEmpty(search) || !StringHelper.isLong(search.trim()) || search.trim().length() < 4) {
            return;
        }
        mSearchedValue = search.trim();
        getChequesRechazados(true);
    }

    /**
     * Realiza la búsqueda por nombre.
     *
     * @param name Nombre del cliente para realizar la búsqueda.
     */
    private void searchByName(String name) {
        // Purely numeric input is ignored here, so a CUIT typed as digits is not searched through
        // this path.
        if (name == null || StringHelper.isEmpty(name) || StringHelper.isLong(name)) {
            return;
        }
        //Obtengo el cuit del cliente
        String cuit = mClientesMap.get(name);
        // Only an 11-character CUIT is searched; a missing name or a CUIT of any other length, for
        // example "20-12345678-9" with 13 characters, shows a warning toast instead.
        if (!StringHelper.isEmpty(cuit) && cuit.length() == 11) {
            searchByCuit(cuit);
        } else {
            DialogHelper.showTopToast(this, getString(R.string.not_client), AlertType.WarningType.getValue());
        }

    }

    /**
     * Realiza la búsqueda por cuit.
     *
     * @param cuit Cuit del cliente
     */
    private void searchByCuit(String cuit) {
        // Replaces any serial previously stored, so the client filter and the serial filter are
        // never sent together.
        mSearchedValue = cuit;
        getChequesRechazados(true, SEARCH_BY_CLIENT);
    }

    /**
     * Inicializa el autocomplete view con el listado de nombres de clientes
     */
    private void builtAutoCompleteField() {
        // Recreated on each call, so the map is empty rather than null when there are no clients
        // and searchByName finds nothing.
        mClientesMap = new HashMap<>();

        List<Cliente> clientes = OrderController.getInstance().getmClientes();
        if (clientes == null || clientes.size() <= 0) return;
        List<String> clientesList = new ArrayList<>();

        for (Cliente cliente : clientes) {
            // Clients without a name or a CUIT are skipped; the key stored is the search name, not
            // the name that was checked.
            if (cliente == null || StringHelper.isEmpty(cliente.getNombre()) || StringHelper.isEmpty(cliente.getCuit()))
                continue;
            mClientesMap.put(cliente.getNombre_busquedas(), cliente.getCuit());
            clientesList.add(cliente.getNombre_busquedas());
        }

        if (clientesList.size() <= 0) return;
        //Creo un adapter con los nombres  cargados
        FilterWithSpaceAdapter adapter = new FilterWithSpaceAdapter<String>(getBaseContext(), R.layout.simple_spinner_item, clientesList);
        // A threshold of 1 shows suggestions from the first typed character.
        mEdtSearch.setThreshold(1);
        mEdtSearch.setAdapter(adapter);
    }

    /**
     * Muestra un mensaje para indicar la ausencia de cheques rechazados.
     *
     * @param message Mensaje a mostrar.
     */
    public void showNoRejectedCheck(String message) {
        mTxtEmpty.setText(message);
        mRelativeNoRejectedCheck.setVisibility(View.VISIBLE);
        mRecyclerChequeRechazado.setVisibility(View.GONE);
        // Resets the total line to zero, so it never shows the count of a list that is now hidden.
        showTotalItemsInfo(0);
        hideProgress();
    }

    /**
     * Obtiene el listado de cheques rechazados.
     *
     * @param showProgress Indica si se mostrará el loading de progreso.
     */
    private void getChequesRechazados(boolean showProgress, int... isSellerSelected) {
        if (showProgress) {
            showProgress();
        }

        // The request reads the seller from mVendedoresMap using the spinner's selected text. When
        // the config has no sellers, buildVendedoresSpinner leaves the spinner without a selection
        // and no seller is sent. The four fixed entries map to themselves, so they are sent
        // unchanged, while a seller's name is sent as that seller's user. mSearchedValue carries
        // the serial or the CUIT, whichever search ran last.
        PaymentController.getInstance().onGetChequesRechazados(UserController.getInstance().getUser(), mSpnVendedores.getSelectedItem() == null ? null : mVendedoresMap.get(mSpnVendedores.getSelectedItem().toString().trim()), mSearchedValue, new SMResponse<ChequesRechazadosResponse>() {
            @Override
            public void onSuccess(ChequesRechazadosResponse response, int responseCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    mStopUserInteractions = false;
                    mRefresh.setRefreshing(false);
                    // An error the base class recognises ends the screen flow with reLogin, before
                    // any list or message is shown.
                    if (response != null && checkErrors(response.getError())) {
                        reLogin();
                        return;
                    }
                    ResourcesHelper.hideKeyboard(ChequeRechazadoActivity.this);

                    // A null response, a null list and an empty list all lead to the same empty
                    // state.
                    if (response == null || response.getCheques_rechazados() == null || response.getCheques_rechazados().size() <= 0) {
                        String message = getString(R.string.no_rejected_checks);
                        // The optional argument changes only the message: the seller case appends
                        // the spinner text and the client case appends the text of the name field.
                        if (isSellerSelected != null && isSellerSelected.length > 0) {
                            if (isSellerSelected[0] == SEARCH_BY_SELLER)
                                message = getString(R.string.no_rejected_checks_by_seller) + mSpnVendedores.getSelectedItem().toString();

                            if (isSellerSelected[0] == SEARCH_BY_CLIENT)
                                message = getString(R.string.no_rejected_checks_by_client) + mEdtSearch.getText().toString();
                        }
                        showNoRejectedCheck(message);
                    } else {
                        showRecycler(response.getCheques_rechazados());
                    }

                });
            }

            @Override
            public void onFailure(IOException error, int responseCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    mStopUserInteractions = false;
                    mRefresh.setRefreshing(false);
                    // The retry repeats the request with progress but without the optional
                    // argument, so an empty result then shows the generic message.
                    DialogHelper.reintentar(ChequeRechazadoActivity.this, v -> getChequesRechazados(true));
                });
            }
        });
    }

    private void buildVendedoresSpinner() {
        //Obtengo los vendedores
        ConfigResponse config = UserController.getInstance().getConfig();
        // The spinner is filled only when the config has at least one seller; otherwise it stays
        // without adapter or listener.
        if (config != null && config.getVendedores() != null && config.getVendedores().size() > 0) {
            mVendedoresMap = new HashMap<>();

            List<String> vendedores = new ArrayList<>();

            // Four fixed entries come first; index 3 is the separator line that the adapter below
            // disables and grays out.
            vendedores.add("TODOS");
            vendedores.add("Deposito");
            vendedores.add("Oficina");
            vendedores.add("_______________________________________________________");

            mVendedoresMap.put("TODOS", "TODOS");
            mVendedoresMap.put("Deposito", "Deposito");
            mVendedoresMap.put("Oficina", "Oficina");
            mVendedoresMap.put("_______________________________________________________",
                    "_______________________________________________________");

            for (Vendedor vendedor : config.getVendedores()) {
                if (vendedor == null || StringHelper.isEmpty(vendedor.getNombre()))
                    continue;
                //Guardo el usuario de cada vendedor asociado a su nombre
                mVendedoresMap.put(vendedor.getNombre().trim(), vendedor.getUsuario().trim());
                vendedores.add(vendedor.getNombre().trim());
            }

            User mUser = UserController.getInstance().getUser();
            //Creo un adapter con los vendedores
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getBaseContext(), R.layout.item_spinner_media, vendedores) {
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View view = super.getDropDownView(position, convertView, parent);
                    TextView tv = (TextView) view;
                    // Positions 2 and 3 get reduced padding around the separator, and all other
                    // rows get the same padding.
                    if (position == 3) {
                        tv.setPadding(0, 0, 0, 3);
                    } else if (position == 2) {
                        tv.setPadding(30, 3, 0, 0);
                    } else {
                        tv.setPadding(30, 3, 0, 3);
                    }
                    if (position == 3) {
                        // Set the disable item text color
                        tv.setTextColor(ChequeRechazadoActivity.this.getResources().getColor(R.color.home_gray));
                    } else {
                        tv.setTextColor(Color.BLACK);
                    }
                    return view;
                }

                @Override
                public boolean isEnabled(int position) {
                    // Makes the separator at position 3 non-selectable in the dropdown.
                    return position != 3;
                }
            };

            adapter.setDropDownViewResource(R.layout.simple_spinner_item);

            mSpnVendedores.setAdapter(adapter);

            //Setteo el listener al spinner
            setSpinnerChangeListener(mSpnVendedores);

            if (mUser.vendedor == 1) {
                //Si el usuario es vendedor, selecciono su nombre por defecto
                setSelection(adapter, mSpnVendedores, vendedores, mUser.nombre.trim());
            } else {
                mSpnVendedores.setSelection(0);
            }
        }
    }


    /**
     * Muestra el recycler con los detalles de los cheques
     */
    public void showCheque() {
        mRelativeNoRejectedCheck.setVisibility(View.GONE);
        mRecyclerChequeRechazado.setVisibility(View.VISIBLE);
    }

    /**
     * Llama al detalle del cheque.
     *
     * @param cheque Instancia del cheque.
     */
    private void goToCheckDetails(Cheque cheque) {
        Bundle params = new Bundle();
        params.putParcelable("KEY_CHEQUE", cheque);
        IntentHelper.goToChequeRechazadoDetalleWithParams(this, params);
    }

    /**
     * Muestra el listado de cheques en el recycler.
     *
     * @param chequesRechazados Lista con los cheques rechazados.
     */
    private void showRecycler(List<Cheque> chequesRechazados) {
        // Each call stores the list, updates the total and builds a new single-column adapter,
        // replacing the previous one.
        showCheque();
        mChequesRechazados = chequesRechazados;
        mTxtTotalInfo.setVisibility(View.VISIBLE);
        mRelativeNoRejectedCheck.setVisibility(View.GONE);
        mRecyclerChequeRechazado.setVisibility(View.VISIBLE);
        mRecyclerChequeRechazado.setHasFixedSize(true);

        showTotalItemsInfo(mChequesRechazados.size());

        StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerChequeRechazado.setLayoutManager(mLayoutManager);

        mAdapter = new ChequeRechazadoAdapter(mChequesRechazados, this);
        mRecyclerChequeRechazado.setAdapter(mAdapter);

        // The tapped check is passed on as a Parcelable under KEY_CHEQUE to the detail screen.
        mAdapter.mCallBack = (cheque, view) -> {
            if (cheque != null) {
                goToCheckDetails(cheque);
            }
        };

        hideProgress();

    }

    /**
     * Muestra el total de items en el recycler.
     *
     * @param totalItems Cantidad total de cheques en el recycler.
     */
    public void showTotalItemsInfo(int totalItems) {
        // Both numbers are the same count, since the whole list is always shown: for 5 checks, the
        // count 5 appears twice.
        mTxtTotalInfo.setText(getString(R.string.showing) + totalItems + getString(R.string.of) + totalItems + " " + getString(R.string.payment_checks));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs every time the screen comes back to the front, not only when it is created.
        setItemDefaultSelected(4);
    }
}
