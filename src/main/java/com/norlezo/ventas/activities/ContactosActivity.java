/*
 * Lists contacts, either all of the user's contacts filtered by a typed contact name or those of
 * one client picked by cuit, and shows that client's action buttons once picked. onCreate reads
 * the client and contact-list extras and then shows the passed list, fetches all contacts, or
 * fetches by the client's cuit; builtAutoCompleteField fills the name-to-cuit map behind the
 * client autocomplete. mClient is the shared selection: getContactosByCliente sets it, and the
 * left client drawable or an emptied contact field clears it. Each showRecycler replaces
 * mContactos and mAdapter, onActivityResult patches that list in place, and network callbacks
 * return to the UI thread through runOnUiThread.
 */
package com.norlezo.ventas.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norlezo.ventas.R;
import com.norlezo.ventas.adapter.ContactsAdapter;
import com.norlezo.ventas.api.response.ClienteByCuitResponse;
import com.norlezo.ventas.api.response.ClienteNotasResponse;
import com.norlezo.ventas.api.response.ClientePreciosResponse;
import com.norlezo.ventas.api.response.ContactosResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.OrderController;
import com.norlezo.ventas.model.controller.PaymentController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.Contacto;
import com.norlezo.ventas.model.entity.UserPermission;
import com.norlezo.ventas.model.rest.core.SMResponse;
import com.norlezo.ventas.utils.Constantes;
import com.norlezo.ventas.view.CustomEditText;
import com.norlezo.ventas.view.FilterWithSpaceAdapter;
import com.norlezo.ventas.view.FullBottomSheetDialogFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for the new-contact button and the client action buttons through
 * onClick, and as the item listener of the bottom sheet opened from a contact's mobile number.
 */
public class ContactosActivity extends BaseActivity implements FullBottomSheetDialogFragment.ItemClickListener {

    private RecyclerView mRecyclerContacts;
    /**
     * Backing list for the current adapter: showRecycler replaces it, onActivityResult inserts or
     * replaces entries in place, and reloadOrders sets it to null.
     */
    private List<Contacto> mContactos;
    private RelativeLayout mRelativeNoContacts;
    /**
     * Holds the adapter from this screen's most recent showRecycler call, and the text watchers and
     * update() act on that one.
     */
    private ContactsAdapter mAdapter;
    private CustomEditText mEdtSearch;
    private CustomEditText mEdtSearchContacto;
    private SwipeRefreshLayout mRefresh;
    private TextView mTxtTotalInfo;
    private FloatingActionButton mFabNewContact;
    /**
     * Total count kept as text and used as the second number in the header, e.g. "12" gives
     * "Mostrando 12 de 12 contactos" when all twelve are shown.
     */
    private String mItemsCount;
    /**
     * Selected client, or null; many onClick branches put it in the bundle even while null.
     */
    private Cliente mClient;
    /**
     * Last cuit passed to searchByCuit, reset to null by handleLeftDrawableClick.
     */
    private String mSearchedValue;
    /**
     * Maps the upper-cased search name of a client to its cuit; lookups upper-case their key too,
     * so matching ignores letter case.
     */
    private Map<String, String> mContactosMap;
    /**
     * Maps cuit to client, used to resolve mClient after contacts were fetched by cuit.
     */
    private Map<String, Cliente> mClientesMap;
    private TextWatcher mContactoTextWatcher;
    /**
     * Current text of the contact field, sent as the name filter by getContactos; emptied by the
     * field's right drawable.
     */
    private String mContactoNombre;
    private TextWatcher mClienteContactoTextWatcher;
    /**
     * Mobile number taken from the tapped text view, read later by onItemClick when a bottom-sheet
     * option is chosen.
     */
    private String mTxtCelular;

    /**
     * Client action buttons inside mLinearButtons; the row is shown after a by-cuit fetch succeeds
     * and hidden whenever the client search is cleared.
     */
    private LinearLayout mLinearButtons, mLinearButtonMovements, mLinearButtonOrder, mLinearButtonPrices, mLinearButtonTransport,
    mLinearButtonNuevoPedido, mLinearButtonNuevoPresupuesto, mLinearButtonPendingPayments, mLinearButtonNotes, mLinearButtonInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactos);
        mRecyclerContacts = findViewById(R.id.recyclerContactos);
        mRelativeNoContacts = findViewById(R.id.relativeNoContacts);
        mEdtSearch = findViewById(R.id.edtSearch);
        mEdtSearchContacto = findViewById(R.id.edtSearchContacto);
        mViewForSnackbar = findViewById(R.id.relativeContactos);
        mTxtTotalInfo = findViewById(R.id.txtTotalInfo);
        mRefresh = findViewById(R.id.swipe_refresh_layout);
        mFabNewContact = findViewById(R.id.fabNewContact);
        mFrameInit = findViewById(R.id.frame_init);
        mFrameWait = findViewById(R.id.frame_wait);
        // Either extra may be absent, so mClient and mContactos can be null here.
        mClient = getIntent().getParcelableExtra("KEY_CLIENTE");
        mContactos = getIntent().getParcelableArrayListExtra("KEY_CONTACTOS");
        // Listeners are attached before the login check, so the buttons respond even when
        // shouldLogin returns early and nothing below runs.
        mFabNewContact.setOnClickListener(this);

        mLinearButtons = findViewById(R.id.linear_buttons);
        mLinearButtonMovements = findViewById(R.id.linear_button_movements);
        mLinearButtonOrder = findViewById(R.id.linear_button_order);
        mLinearButtonPrices = findViewById(R.id.linear_button_prices);
        mLinearButtonTransport = findViewById(R.id.linear_button_transports);
        mLinearButtonNuevoPedido = findViewById(R.id.linear_button_nuevo_pedido);
        mLinearButtonNuevoPresupuesto = findViewById(R.id.linear_button_nuevo_presupuesto);
        mLinearButtonPendingPayments = findViewById(R.id.linear_button_pending_payments);
        mLinearButtonNotes = findViewById(R.id.linear_button_notes);
        mLinearButtonInfo = findViewById(R.id.linear_button_info);

        mLinearButtonOrder.setOnClickListener(this);
        mLinearButtonPrices.setOnClickListener(this);
        mLinearButtonTransport.setOnClickListener(this);
        mLinearButtonMovements.setOnClickListener(this);
        mLinearButtonNuevoPedido.setOnClickListener(this);
        mLinearButtonNuevoPresupuesto.setOnClickListener(this);
        mLinearButtonPendingPayments.setOnClickListener(this);
        mLinearButtonNotes.setOnClickListener(this);
        mLinearButtonInfo.setOnClickListener(this);

        if(shouldLogin()){
            return;
        }
        initialize();
        setupNavigationDrawer();
        // Without a client cuit, a non-empty passed list is shown directly (flagged as from a
        // client) or all contacts are fetched; with one, its contacts are fetched by cuit.
        if(mClient == null || StringHelper.isEmpty(mClient.getCuit())) {
            if(mContactos != null && mContactos.size() > 0) {
                mItemsCount = String.valueOf(mContactos.size());
                showRecycler(mContactos, true);
            } else
                getContactos();
        } else {
            // Setting the name fires the client watcher, which widens the client field and shows
            // its close icon; the adapter is not built yet, so nothing is filtered.
            if(!StringHelper.isEmpty(mClient.getNombre()))
                mEdtSearch.setText(mClient.getNombre());
            getContactosByCliente(mClient.getCuit());

        }
        // Runs after the fetch is started; it only reads the client list held by OrderController
        // and builds both lookup maps.
        builtAutoCompleteField();
    }

    /**
     * Gives the client field weight 2 and hides the contact field, so the client field fills the
     * row while a client name is typed; margins are raw pixel values.
     */
    private void enlargeInputAndHide(CustomEditText edtSearch, CustomEditText mEdtSearchContacto) {
        mEdtSearchContacto.setVisibility(View.GONE);
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, (float) 2.0);
        mParams.setMargins(24, 30, 24, 30);
        edtSearch.setLayoutParams(mParams);
    }

    /**
     * Restores equal weight 1 to both fields with the same margins and makes both visible again,
     * undoing enlargeInputAndHide.
     */
    private void normalizeInputLarge(CustomEditText edtSearch, CustomEditText mEdtSearchContacto) {
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, (float) 1.0);
        mParams.setMargins(24, 30, 24, 30);
        edtSearch.setLayoutParams(mParams);
        mEdtSearchContacto.setLayoutParams(mParams);
        edtSearch.setVisibility(View.VISIBLE);
        mEdtSearchContacto.setVisibility(View.VISIBLE);
    }

    /**
     * Only ever shows the add button: when the client's vendedor equals the user's usuario
     * ignoring case, or the clientes_admin permission is "1". initialize calls setVisibleButton
     * right after, which sets the final visibility either way.
     */
    private void checkIfShouldShowAdd(){
        if(mClient != null) {
            UserPermission mUserPermission = UserController.getInstance().getUserPermission();
            if ((!StringHelper.isEmpty(mClient.getVendedor()) && !StringHelper.isEmpty(mUser.usuario) &&
                    mClient.getVendedor().toLowerCase().compareTo(mUser.usuario.toLowerCase()) == 0)
                    || (mUserPermission != null && !StringHelper.isEmpty(mUserPermission.getClientes_admin())
                    && mUserPermission.getClientes_admin().compareTo("1") == 0)) {
                mFabNewContact.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Wires the refresh gesture, both text watchers, the drawable, key, item and editor listeners,
     * then decides the add button's visibility.
     */
    private void initialize() {
        ResourcesHelper.hideSwipeRefreshLayout(mRefresh);
        showProgressInit();
        // The spinner is stopped at once and reloadOrders runs; no fetch is started from here.
        mRefresh.setOnRefreshListener(() -> {
            mRefresh.setRefreshing(false);
            reloadOrders();
        });
        mEdtSearch.addTextChangedListener(getClienteWatcher());

        mEdtSearchContacto.addTextChangedListener(getContactoClienteWatcher());

        // setClearSearchByName later replaces or removes this listener according to whether the
        // field holds text.
        mEdtSearch.setDrawableClickListener(target -> {
            handleLeftDrawableClick();
        });

        // Enter is consumed on key down and starts a name search; other keys return false so the
        // field handles them normally.
        mEdtSearch.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        if(mEdtSearch != null && mEdtSearch.getText() != null)
                            searchByName(mEdtSearch.getText().toString());
                        return true;
                    default:
                        break;
                }
            }
            return false;
        });

        // Suggestion text is upper-cased to match the map keys, e.g. choosing "Acme Sur" looks up
        // "ACME SUR"; an unknown name or empty cuit starts no fetch.
        mEdtSearch.setOnItemClickListener((parent, view, position, id) -> {
            Object selected = parent.getItemAtPosition(position);
            if(selected instanceof String) {
                normalizeInputLarge(mEdtSearch, mEdtSearchContacto);
                String cuit = mContactosMap.get(((String) selected).toUpperCase());
                if (!StringHelper.isEmpty(cuit)) {
                    getContactosByCliente(cuit);
                }
            }
        });

        // Per enableClearSearch, the right icon is the close mark and the left the magnifier:
        // close empties the name and refetches unfiltered, the magnifier refetches with the
        // current name.
        mEdtSearchContacto.setDrawableClickListener(target -> {
            switch (target) {
                case RIGHT:
                    mContactoNombre = Constantes.EMPTY;
                    mEdtSearchContacto.setText(Constantes.EMPTY);
                    getContactos();
                    break;
                case LEFT:
                    getContactos();
                    break;
                default:
                    break;
            }
        });
        // The IME Done action searches with mContactoNombre, which the contact watcher keeps equal
        // to the field text.
        mEdtSearchContacto.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE ) {
                getContactos();
                return true;
            }
            return false;
        });

        checkIfShouldShowAdd();
        // Its VISIBLE or GONE result overrides whatever checkIfShouldShowAdd set just before.
        setVisibleButton();
    }

    /**
     * Emptying the text fires the client watcher before the selection is dropped; the later
     * clearClienteSearch inside getContactos then finds an empty field and does nothing.
     */
    private void handleLeftDrawableClick() {
        mEdtSearch.setText(Constantes.EMPTY);
        mSearchedValue = null;
        mClient = null;
        normalizeInputLarge(mEdtSearch, mEdtSearchContacto);
        mLinearButtons.setVisibility(View.GONE);
        getContactos();
    }

    /**
     * Created once and reused, so clearClienteSearch can detach and reattach this exact instance;
     * a new instance per call would leave the old one attached.
     */
    private TextWatcher getClienteWatcher() {
        if(mClienteContactoTextWatcher == null)
            mClienteContactoTextWatcher = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Non-empty text hides the contact field; empty text restores both fields.
                    if(s != null && s.length() > 0)
                        enlargeInputAndHide(mEdtSearch, mEdtSearchContacto);
                    else
                        normalizeInputLarge(mEdtSearch, mEdtSearchContacto);

                    if (mAdapter != null) {
                        // The typed text reaches the adapter filter with a leading "2", e.g.
                        // typing "ana" filters with "2ana"; skipped while no adapter exists yet.
                        mAdapter.getFilter().filter("2" + s.toString());
                        enableClearSearch(mEdtSearchContacto);
                    }
                    setClearSearchByName();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every edit also redraws the list through update.
                    update();
                }
            };
        return mClienteContactoTextWatcher;
    }

    /**
     * Same single-instance pattern as getClienteWatcher, needed by clearContactosSearch.
     */
    private TextWatcher getContactoClienteWatcher() {
        if(mContactoTextWatcher == null) {
            mContactoTextWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    enableClearSearch(mEdtSearchContacto);
                    // Emptying this field also drops the selected client, so later client actions
                    // run without one.
                    mContactoNombre = s.toString();
                    if(StringHelper.isEmpty(s.toString()))
                        mClient = null;
                }

                @Override
                public void afterTextChanged(Editable s) {
                    update();
                }
            };
        }

        return mContactoTextWatcher;
    }

    /**
     * Detaches the watcher while clearing, so the reset does not resize fields, filter or redraw;
     * only the close icon and button row are reset. Does nothing when the field is already empty.
     */
    public void clearClienteSearch() {
        if(!StringHelper.isEmpty(mEdtSearch.getText().toString())) {
            mEdtSearch.removeTextChangedListener(getClienteWatcher());
            mEdtSearch.setText(Constantes.EMPTY);
            setClearSearchByName();
            mEdtSearch.addTextChangedListener(getClienteWatcher());
            mLinearButtons.setVisibility(View.GONE);

        }
    }

    /**
     * Clears the contact field with its watcher detached, so mContactoNombre keeps its value and
     * mClient is not set to null by the empty text.
     */
    public void clearContactosSearch() {
        if(!StringHelper.isEmpty(mEdtSearchContacto.getText().toString())) {
            mEdtSearchContacto.removeTextChangedListener(getContactoClienteWatcher());
            mEdtSearchContacto.setText(Constantes.EMPTY);
            enableClearSearch(mEdtSearchContacto);
            mEdtSearchContacto.addTextChangedListener(getContactoClienteWatcher());
        }
    }

    private void setVisibleButton() {
        // Unlike checkIfShouldShowAdd, this both shows and hides the button.
        mFabNewContact.setVisibility(checkIfShouldCreateAndEdit() ? View.VISIBLE : View.GONE);

    }


    /**
     * Starts at true and turns false only when clientes_admin is "0" and the user is not a seller
     * (vendedor 0), or a selected client's vendedor differs from usuario ignoring case. A null
     * permission or any other clientes_admin value keeps the button; e.g. "0", seller 1, client
     * "ventas1" against usuario "VENTAS1" shows it.
     */
    private boolean checkIfShouldCreateAndEdit() {
        boolean shouldShowButton = true;
        UserPermission userPermission = UserController.getInstance().getUserPermission();
        int esVendedor = UserController.getInstance().getUser().vendedor;
        if (userPermission != null) {
            String clientes_admin = userPermission.getClientes_admin();
            switch (clientes_admin != null ? clientes_admin : Constantes.EMPTY) {
                case "0":
                    if (esVendedor == 0) {
                        shouldShowButton = false;
                    } else if (mClient != null && !StringHelper.isEmpty(mClient.getVendedor())
                            && mClient.getVendedor().toUpperCase().compareTo(mUser.usuario.toUpperCase()) !=0) {
                        shouldShowButton = false;
                    }
                    break;
            }
        }
        return shouldShowButton;
    }

    /**
     * Drops the list reference and hides the header; the adapter and recycler keep their current
     * content.
     */
    private void reloadOrders() {
        mContactos = null;
        mTxtTotalInfo.setVisibility(View.GONE);
    }

    /**
     * Text present shows the magnifier left and close mark right; empty text removes all icons,
     * leaving no drawable to tap.
     */
    public void enableClearSearch(EditText editText) {
        boolean clear_enabled = editText.getText().toString().length() > 0;
        if (clear_enabled) {
            editText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_lupa, 0, R.drawable.ic_close_black, 0);
        } else {
            editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * The client field shows only a left close icon, and its click handler exists only while text
     * is present.
     */
    public void setClearSearchByName() {

        boolean clear_enabled = mEdtSearch != null && mEdtSearch.getText().toString().length() > 0;
        if (clear_enabled) {
            mEdtSearch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_black, 0, 0, 0);
            mEdtSearch.setDrawableClickListener(target -> {
                handleLeftDrawableClick();
            });
        } else {
            mEdtSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mEdtSearch.setDrawableClickListener(null);
        }
    }

    private void searchByName(String query) {
        // Null, empty and purely numeric input is ignored; the name is trimmed and upper-cased for
        // lookup, e.g. "  acme " becomes "ACME".
        if(query != null && !StringHelper.isEmpty(query) && !StringHelper.isLong(query.trim())) {
            String cuit = mContactosMap.get(query.trim().toUpperCase());
            // Only a cuit of exactly 11 characters after trimming is searched; anything else,
            // including a missing name, gives a warning toast.
            if (!StringHelper.isEmpty(cuit) && cuit.trim().length() == 11)
                searchByCuit(cuit);
            else
                DialogHelper.showTopToast(this, getString(R.string.not_client), AlertType.WarningType.getValue());
        }
    }

    /**
     * Rebuilds both maps on each call from the client list held by OrderController. Every client
     * enters mClientesMap by cuit, but only those with a name and a cuit reach the name map and
     * suggestions; repeated cuits or search names keep the last client.
     */
    private void builtAutoCompleteField() {
        mContactosMap = new HashMap<>();
        mClientesMap = new HashMap<>();
        List<Cliente> clientes = OrderController.getInstance().getmClientes();
        if (clientes != null && clientes.size() > 0) {
            List<String> nombresBusqueda = new ArrayList<>();
            for (Cliente cliente : clientes) {
                mClientesMap.put(cliente.getCuit(), cliente);
                if (cliente != null && !StringHelper.isEmpty(cliente.getNombre()) && !StringHelper.isEmpty(cliente.getCuit())) {
                    mContactosMap.put(cliente.getNombre_busquedas().toUpperCase(), cliente.getCuit());
                    nombresBusqueda.add(cliente.getNombre_busquedas());
                }
            }
            if (nombresBusqueda.size() > 0) {
                FilterWithSpaceAdapter adapter = new FilterWithSpaceAdapter<>(getBaseContext(),
                        R.layout.simple_spinner_item, nombresBusqueda);
                // A threshold of 1 offers suggestions from the first typed character; the adapter
                // is set only when at least one name was collected.
                mEdtSearch.setThreshold(1);
                mEdtSearch.setAdapter(adapter);
            }
        }
    }

    /**
     * Records the cuit before handing it to showClientDetailByCuit.
     */
    private void searchByCuit(String query) {
        mSearchedValue = query;
        showClientDetailByCuit(query);
    }

    /**
     * Sets the count to "0" so the header reads "Mostrando 0 de 0 contactos".
     */
    public void showNoContacts(){
        mRelativeNoContacts.setVisibility(View.VISIBLE);
        mRecyclerContacts.setVisibility(View.GONE);
        mItemsCount = "0";
        showTotalItemsInfo(0);
        hideProgress();
    }

    /**
     * Clears the client field first, without firing its watcher, then fetches with the current
     * user and mContactoNombre. On the UI thread an error in the response triggers reLogin, a
     * non-empty list goes to showRecycler as not from a client, and a null or empty result shows
     * the empty state; failure offers a retry that re-runs this method.
     */
    public void getContactos() {
        showProgress();
        clearClienteSearch();
        UserController.getInstance().onGetContactos(UserController.getInstance().getUser(), mContactoNombre, new SMResponse<ContactosResponse>() {
            @Override
            public void onSuccess(ContactosResponse result, int httpStatus) {
                runOnUiThread(() -> {
                    hideProgress();
                    ResourcesHelper.hideKeyboard(ContactosActivity.this);
                    if (result != null) {
                        if (checkErrors(result.getError())) {
                            reLogin();
                            return;
                        }
                        if (result.getContactos() != null && result.getContactos().size() > 0) {
                            mItemsCount = String.valueOf(result.getContactos().size());
                            showRecycler(result.getContactos(), false);
                        } else {
                            showNoContacts();
                        }
                    } else {
                        showNoContacts();
                    }
                    ResourcesHelper.hideKeyboard(ContactosActivity.this);
                    // Recomputed here because mClient may have been cleared by the contact field
                    // while the request ran.
                    setVisibleButton();
                });
            }

            @Override
            public void onFailure(IOException e, int httpStatus) {
                runOnUiThread(() -> {
                    ResourcesHelper.hideKeyboard(ContactosActivity.this);
                    hideProgress();
                    DialogHelper.reintentar(ContactosActivity.this, view -> getContactos());
                });
            }
        });

    }

    /**
     * On a non-empty result the selected client is looked up in mClientesMap by cuit (null if
     * absent) before the button rule and list are refreshed; failure offers a retry with the same
     * cuit.
     */
    public void getContactosByCliente(String cuit) {
        showProgress();
        UserController.getInstance().onGetContactosByCliente(UserController.getInstance().getUser(), cuit, new SMResponse<ContactosResponse>() {
            @Override
            public void onSuccess(ContactosResponse result, int httpStatus) {
                runOnUiThread(() -> {
                    hideProgress();
                    if (result != null && result.getContactos() != null && result.getContactos().size() > 0) {
                        mClient = mClientesMap.get(cuit);
                        mItemsCount = String.valueOf(result.getContactos().size());
                        setVisibleButton();
                        showRecycler(result.getContactos(), true);
                        // The contact watcher would null mClient on the empty text, so it must
                        // stay detached while this clears the field.
                        clearContactosSearch();
                    } else {
                        showNoContacts();
                    }
                    // The action row appears after any successful response, even one with no
                    // contacts, but not on failure.
                    mLinearButtons.setVisibility(View.VISIBLE);
                });
            }

            @Override
            public void onFailure(IOException exception, int httpStatus) {
                runOnUiThread(() -> {
                    ContactosActivity.this.hideProgress();
                    DialogHelper.reintentar(ContactosActivity.this, view -> getContactosByCliente(cuit));
                });
            }
        });
    }

    /**
     * Builds a new adapter over the given list each time, flagged with whether the contacts belong
     * to one client; a one-column vertical staggered grid lays them out as a plain list.
     */
    private void showRecycler(List<Contacto> contacts, boolean areFromClient) {
        mContactos = contacts;
        mRelativeNoContacts.setVisibility(View.GONE);
        mRecyclerContacts.setVisibility(View.VISIBLE);
        mRecyclerContacts.setHasFixedSize(true);
        showTotalItemsInfo(mContactos.size());

        StaggeredGridLayoutManager linearLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerContacts.setLayoutManager(linearLayoutManager);

        mAdapter = new ContactsAdapter(mContactos, this, areFromClient);
        mRecyclerContacts.setAdapter(mAdapter);

        // Dispatches taps by view id: phone icons pass their number to checkCallPhonePermission,
        // the mobile text stores its number and opens the option sheet, email text goes to
        // sendGmail, and any other view opens the contact detail with the current mClient.
        mAdapter.mCallBack = (selected, target) -> {
            switch (target.getId()) {
                case R.id.imgPhone:
                    checkCallPhonePermission(selected.getCelular());
                    break;
                case R.id.txtTelFijo:
                case R.id.imgTelFijo:
                    checkCallPhonePermission(selected.getFijo());
                    break;
                case R.id.imgWhatsapp:
                    ResourcesHelper.launchWhatsapp(selected.getCelular().trim(), this);
                    break;
                case R.id.txtCelular:
                    mTxtCelular = ((TextView) target).getText().toString();
                    FullBottomSheetDialogFragment
                            .newInstance()
                            .show(getSupportFragmentManager(), "add_photo_dialog_fragment");
                    break;
                case R.id.txtEmail:
                    ResourcesHelper.sendGmail(((TextView) target).getText().toString().trim(),this);
                    break;
                default:
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("KEY_CONTACTO", selected);
                    bundle.putParcelable("KEY_CLIENTE", mClient);
                    IntentHelper.goToContactoDetalle(this, bundle);
            }
        };
        // Hides the progress view here as well, since callers reach this from several paths.
        hideProgress();
    }

    public void showTotalItemsInfo(int currentItems) {
        mTxtTotalInfo.setText("Mostrando " + currentItems + " de " + mItemsCount + " contactos");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Redraws the current adapter, if one exists; both text watchers call this after every edit.
     */
    public void update() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only the cuit is passed to the orders screen, not the client object.
     */
    private void goToPedidosCliente(String cuit) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_CUIT", cuit);
        IntentHelper.goToPedidosWithParams(this, bundle);
    }

    /**
     * On a response with prices, opens the prices screen with a copy of the list, mClient, and the
     * cuit and vendedor from the response's own client; failure offers a retry with the same cuit.
     */
    private void getClientPrices(String cuit) {
        showProgress();

        PaymentController.getInstance().onClientePrecios(UserController.getInstance().getUser(), cuit, null, new SMResponse<ClientePreciosResponse>() {
            @Override
            public void onSuccess(ClientePreciosResponse result, int httpStatus) {
                if(result != null && ContactosActivity.this.checkErrors(result.getError())) {
                    reLogin();
                    return;
                }
                ContactosActivity.this.runOnUiThread(() -> {
                    if (result != null && result.getCliente_precios() != null) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("KEY_CLIENT_PRICES", new ArrayList<>(result.getCliente_precios()));
                        bundle.putParcelable("KEY_CLIENTE", mClient);
                        // Reads the cuit and vendedor from the response's client rather than from
                        // mClient.
                        bundle.putString("KEY_CUIT", result.getCliente().getCuit());
                        bundle.putString("KEY_VENDEDOR", result.getCliente().getVendedor());

                        IntentHelper.goToClientePrecios(ContactosActivity.this, bundle);
                    }
                    ContactosActivity.this.hideProgress();
                });
            }

            @Override
            public void onFailure(IOException exception, int httpStatus) {
                runOnUiThread(() -> {
                    ContactosActivity.this.hideProgress();
                    DialogHelper.reintentar(ContactosActivity.this, view -> {
                        getClientPrices(cuit);
                    });
                });
            }
        });
    }

    /**
     * Runs only when a client with a cuit is selected; it fetches that client and opens the
     * transport screen with mClient and, when present, the returned transports.
     */
    private void goToTransports() {
        if(mClient != null && !StringHelper.isEmpty(mClient.getCuit())){
            showProgress();

            UserController.getInstance().onGetClienteByCuit(mClient.getCuit(), new SMResponse<ClienteByCuitResponse>() {
                @Override
                public void onSuccess(ClienteByCuitResponse result, int httpStatus) {
                    runOnUiThread(() -> {
                        if (result != null) {
                            if(checkErrors(result.getError())) {
                                reLogin();
                                return;
                            }
                            hideProgress();
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("KEY_CLIENTE", mClient);
                            if(result.getTransportes() != null) {
                                bundle.putParcelableArrayList("KEY_TRANSPORTS", new ArrayList<>(result.getTransportes()));
                            }

                            IntentHelper.goToClienteTransporte(ContactosActivity.this, bundle);
                        } else {
                            hideProgress();
                        }
                    });
                }

                @Override
                public void onFailure(IOException exception, int httpStatus) {
                    ContactosActivity.this.runOnUiThread(() -> {
                        hideProgress();
                        DialogHelper.reintentar(ContactosActivity.this, view -> goToTransports());
                    });

                }
            });
        }
    }

    /**
     * Assumes mClient is set, which the onClick branches check before calling; it fetches the
     * client's notes and opens the notes screen with them and mClient.
     */
    private void goToClienteNotas() {
        showProgress();
        UserController.getInstance().onGetClienteNotas(mClient.getCuit(), new SMResponse<ClienteNotasResponse>() {
            @Override
            public void onSuccess(ClienteNotasResponse result, int httpStatus) {
                ContactosActivity.this.runOnUiThread(() -> {
                    if (result != null) {
                        if(checkErrors(result.getError())) {
                            reLogin();
                            return;
                        }
                        hideProgress();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("KEY_CLIENTE", mClient);
                        bundle.putParcelable("KEY_CLIENT_NOTES", result.getNotas());

                        IntentHelper.goToClienteNotas(ContactosActivity.this, bundle);
                    } else {
                        hideProgress();
                    }
                });
            }

            @Override
            public void onFailure(IOException exception, int httpStatus) {
                ContactosActivity.this.runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(ContactosActivity.this, view -> goToClienteNotas());
                });
            }
        });
    }

    /**
     * Maps the sheet choices "WSP", "TEL" and "SMS" to actions on the stored mobile number; an
     * empty number or any other key does nothing.
     */
    @Override
    public void onItemClick(String item) {
        if(!StringHelper.isEmpty(mTxtCelular)) {
            switch (item) {
                case "WSP":
                    ResourcesHelper.launchWhatsapp(mTxtCelular, this);
                    break;
                case "TEL":
                    checkCallPhonePermission(mTxtCelular);
                    break;
                case "SMS":
                    ResourcesHelper.sendSms(mTxtCelular, this);
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
            // new contact created
            case Constantes.REQUEST_CONTACTO_ALTA:
                if (resultCode == Activity.RESULT_OK) {
                    // A new contact is put first in the existing list; with no list, the contacts
                    // of its client are fetched, which also selects that client.
                    Contacto newContact = data.getParcelableExtra("KEY_NEW_CONTACT");

                    if (newContact != null) {
                        if (mContactos != null) {
                            mContactos.add(0, newContact);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            getContactosByCliente(newContact.getCliente_cuit());
                        }
                    }
                }
                break;
            // existing contact edited
            case Constantes.REQUEST_CONTACTO_DETALLE:
                if (resultCode == Activity.RESULT_OK) {
                    Contacto contacto = data.getParcelableExtra("KEY_CONTACTO");
                    if(contacto != null) {
                        // Contacts are matched by non-empty id using compareTo equality; only the
                        // first match is replaced before the loop stops.
                        for(Contacto c : mContactos){
                            if(c != null && !StringHelper.isEmpty(c.getId()) && !StringHelper.isEmpty(contacto.getId())){
                                if(c.getId().compareTo(contacto.getId()) == 0) {
                                    mContactos.set(mContactos.indexOf(c), contacto);
                                    mAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // A fresh bundle per click; most branches put mClient in it even when no client is
        // selected.
        Bundle bundle  = new Bundle();

        switch(view.getId()) {
            case R.id.fabNewContact:
                bundle.putParcelable("KEY_CLIENTE", mClient);
                IntentHelper.goToContactoAlta(this, bundle);
                break;
            case R.id.linear_button_contacts:
                bundle.putParcelable("KEY_CLIENTE", mClient);
                IntentHelper.goToContactosWithParams(this, bundle);
                break;
            case R.id.linear_button_movements:
                bundle.putParcelable("KEY_CLIENTE", mClient);
                IntentHelper.goToClienteMovimientosWithParams(this, bundle);
                break;
            case R.id.linear_button_order:
                if(mClient != null)
                    goToPedidosCliente(mClient.getCuit());
                break;
            case R.id.linear_button_prices:
                if(mClient != null)
                    getClientPrices(mClient.getCuit());
                break;

            case R.id.linear_button_transports:
                goToTransports();
                break;
            case R.id.linear_button_nuevo_pedido:
                bundle.putParcelable("KEY_CLIENTE", mClient);
                IntentHelper.goToPedidoAltaWithParams(this, false, bundle);
                break;
            case R.id.linear_button_nuevo_presupuesto:
                bundle.putParcelable("KEY_CLIENTE", mClient);
                IntentHelper.goToAltaPresupuestoWithParams(this, bundle);
                break;
            case R.id.linear_button_pending_payments:
                // Pending payments require a client with a cuit and pass it under KEY_CLIENTE_OBJ;
                // otherwise a warning toast is shown.
                if(mClient != null && !StringHelper.isEmpty(mClient.getCuit())) {
                    bundle = new Bundle();
                    bundle.putParcelable("KEY_CLIENTE_OBJ", mClient);
                    IntentHelper.goToPendingPaymentsWithParams(this, bundle);
                } else {
                    DialogHelper.showTopToast(this, getString(R.string.client_or_empty_cuit), AlertType.WarningType.getValue());
                }
                break;

            case R.id.imgIconNotes:
            case R.id.linear_button_notes:
                if(mClient != null)
                    goToClienteNotas();
                break;
            case R.id.linear_button_info:
                bundle.putParcelable("KEY_CLIENTE", mClient);
                IntentHelper.goToClienteDetalle(this, bundle);
                break;
            case R.id.btnNewOrder:
                bundle.putParcelable("KEY_CLIENTE", mClient);
                IntentHelper.goToPedidoAltaWithParams(this, false, bundle);
                break;
            case R.id.btnNewBudget:
                bundle.putParcelable("KEY_CLIENTE", mClient);
                IntentHelper.goToAltaPresupuestoWithParams(this, bundle);
                break;

        }
    }


    @Override
    public void onResume() {
        super.onResume();
        Handler handler = new Handler();
        // Each resume schedules another hide of the initial overlay 3000 ms later on the main
        // thread's handler.
        handler.postDelayed(() -> hideProgressInit(), 3000);
    }
}
