/*
 * Shows a client's notes in two stacked RecyclerViews, one for administration and deposit notes
 * and one for follow-up notes, and serves as one screen of the client detail navigation. onCreate
 * reads the client and a notes bundle from the launching Intent, fills both lists, splits the
 * height between them with setWeights, and routes every navigation button and both add buttons to
 * onClick. Adding or editing a note opens a popup whose callback calls getClienteNotas, which
 * refetches the client's notes and rebuilds both lists and their weights on the UI thread. The
 * other buttons either start another screen at once with a Bundle, or first fetch data and pass it
 * on.
 */
package com.norlezo.ventas.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.norlezo.ventas.R;
import com.norlezo.ventas.adapter.ClienteNotasAdapter;
import com.norlezo.ventas.adapter.NotesAdapter;
import com.norlezo.ventas.api.response.ClienteByCuitResponse;
import com.norlezo.ventas.api.response.ClienteNotasResponse;
import com.norlezo.ventas.api.response.ClientePreciosResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.PaymentController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.ClienteNota;
import com.norlezo.ventas.model.entity.ClienteNotaDeposito;
import com.norlezo.ventas.model.entity.Nota;
import com.norlezo.ventas.model.rest.core.SMResponse;
import com.norlezo.ventas.view.PopupClientNoteSeguiminetoEdit;
import com.norlezo.ventas.view.PopupOrderNote;
import com.norlezo.ventas.view.PopupOrderNoteEdit;
import com.norlezo.ventas.view.PopupSeguimientoNota;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Relies on fields inherited from BaseDetailActivity (mUser, mFrameInit, mFrameWait, mPopupWindow,
 * mPedidoDetalleResponse) and on its helpers such as showProgress, hideProgress, checkErrors and
 * reLogin.
 */
public class ClienteNotasActivity extends BaseDetailActivity implements View.OnClickListener {

	private RecyclerView mRecyclerNotesGenerales;
	private RecyclerView mRecyclerNotesSeguimiento;

	private LinearLayout mLinearButtonNuevoPedido;
	private LinearLayout mLinearButtonInfo;
	private LinearLayout mLinearButtonNuevoPresupuesto;
	private LinearLayout mLinearButtonOrder;
	private LinearLayout mLinearButtonPrices;
	private LinearLayout mLinearButtonMovements;
	private LinearLayout mLinearButtonContacts;
	private LinearLayout mLinearButtonTransport;
	private LinearLayout mLinearButtonPendingPayments;
	private LinearLayout mLinearButtonNotes;

	private LinearLayout mLinearNotasGeneral;
	private LinearLayout mLinearNotasSeg;

	private TextView mTxtClienteNombre;

	private Cliente mCliente;
	/**
	 * The notes object parceled in by the caller; its two lists seed the first render only, and
	 * later refreshes use the server response instead.
	 */
	private ClienteNotaDeposito mNotes;

	private FloatingActionsMenu mFabAdd;
	private FloatingActionButton mFabAddClientNote;
	private FloatingActionButton mFabAddSegNote;

	private RelativeLayout mSuperRelative;
	private RelativeLayout mRelativeNoNotesGeneral;
	private RelativeLayout mRelativeNoNotesSeguimiento;
	private RelativeLayout mRelativeDetails;

	/**
	 * Both adapters are rebuilt on every refresh rather than updated, so each list's edit callback
	 * is also set again each time.
	 */
	private NotesAdapter mAdapterGeneral;
	private ClienteNotasAdapter mAdapterSeguimiento;
	/**
	 * Lists taken from the launch Intent; they are not replaced after a refresh.
	 */
	private List<Nota> mNotesDepositoGeneral;
	private List<ClienteNota> mNotesDepositoSeguimiento;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cliente_notas);
		setOrientation();
		setupNavigationDrawer();

		mRecyclerNotesGenerales = findViewById(R.id.recyclerNotesGenerales);
		mRecyclerNotesSeguimiento = findViewById(R.id.recyclerNotesSeguimiento);

		mSuperRelative= findViewById(R.id.superRelative);
		mRelativeNoNotesGeneral = findViewById(R.id.relativeNoNotesGenerales);
		mRelativeNoNotesSeguimiento = findViewById(R.id.relativeNoNotesSeguimiento);
		mRelativeDetails = findViewById(R.id.relativeDetails);
		mFabAdd = findViewById(R.id.fabAdd);
		mFabAddClientNote = findViewById(R.id.fabAddClientNote);
		mFabAddSegNote = findViewById(R.id.fabAddSegNote);
		mFrameInit = findViewById(R.id.frame_init);

		mTxtClienteNombre = findViewById(R.id.txtClienteNombre);
		mLinearButtonOrder = findViewById(R.id.linear_button_order);
		mLinearButtonPrices = findViewById(R.id.linear_button_prices);
		mLinearButtonContacts = findViewById(R.id.linear_button_contacts);
		mLinearButtonTransport = findViewById(R.id.linear_button_transports);
		mLinearButtonPendingPayments = findViewById(R.id.linear_button_pending_payments);
		mLinearButtonNotes = findViewById(R.id.linear_button_notes);

		Intent intent = getIntent();
		// The caller must supply both KEY_CLIENT_NOTES and KEY_CLIENTE; goToClienteNotas builds
		// exactly this Bundle when it opens the screen.
		mNotes = (ClienteNotaDeposito) intent.getParcelableExtra("KEY_CLIENT_NOTES");
		mNotesDepositoGeneral = mNotes.getNota_para_administracion_y_deposito();
		mNotesDepositoSeguimiento = mNotes.getNotas_seguimiento_clientes();
		mCliente = (Cliente) intent.getParcelableExtra("KEY_CLIENTE");
		mTxtClienteNombre.setText(mCliente.getNombre());


		mLinearButtonOrder = findViewById(R.id.linear_button_order);
		mLinearButtonPrices = findViewById(R.id.linear_button_prices);
		mLinearButtonMovements = findViewById(R.id.linear_button_movements);
		mLinearButtonContacts = findViewById(R.id.linear_button_contacts);
		mLinearButtonTransport = findViewById(R.id.linear_button_transports);
		mLinearButtonNuevoPedido = findViewById(R.id.linear_button_nuevo_pedido);
		mLinearButtonNuevoPresupuesto = findViewById(R.id.linear_button_nuevo_presupuesto);
		mLinearButtonPendingPayments = findViewById(R.id.linear_button_pending_payments);
		mLinearButtonNotes = findViewById(R.id.linear_button_notes);
		mLinearButtonInfo = findViewById(R.id.linear_button_info);

		mLinearNotasGeneral = findViewById(R.id.linearNotasGeneral);
		mLinearNotasSeg = findViewById(R.id.linearNotasSeg);

		mLinearButtonMovements.setOnClickListener(this);
		mLinearButtonOrder.setOnClickListener(this);
		mLinearButtonPrices.setOnClickListener(this);
		mLinearButtonContacts.setOnClickListener(this);
		mLinearButtonTransport.setOnClickListener(this);
		mLinearButtonNuevoPedido.setOnClickListener(this);
		mLinearButtonNuevoPresupuesto.setOnClickListener(this);
		mLinearButtonPendingPayments.setOnClickListener(this);
		mLinearButtonNotes.setOnClickListener(this);
		mFabAddClientNote.setOnClickListener(this);
		mFabAddSegNote.setOnClickListener(this);
		mLinearButtonInfo.setOnClickListener(this);

		mFrameWait = findViewById(R.id.frame_wait);

		// The add menu is visible only to administration users or to the seller assigned to this
		// client, compared by exact string equality with the logged-in user name; the edit
		// callbacks below repeat the same check.
		mFabAdd.setVisibility((isAdministration() || mCliente.getVendedor().compareTo(mUser.getUsuario()) == 0) ? View.VISIBLE : View.GONE);

		// Both show methods accept a null or empty list and show the matching "no notes"
		// placeholder instead.
		showRecyclerGeneral(mNotesDepositoGeneral);
		showRecyclerSeguimiento(mNotesDepositoSeguimiento);

		// Expects both lists to be non-null, since setWeights calls size() on them directly.
		setWeights(mNotesDepositoGeneral, mNotesDepositoSeguimiento);

		hideProgress();
	}

	/**
	 * On a non-empty list, swaps the placeholder for the RecyclerView, attaches a one-column grid
	 * adapter and makes the shared container visible. An empty or null list only toggles
	 * visibility and leaves any earlier adapter in place.
	 */
	private void showRecyclerGeneral(List<Nota> lisNotesGeneral) {
		if(lisNotesGeneral != null && lisNotesGeneral.size() != 0) {
			mRelativeNoNotesGeneral.setVisibility(View.GONE);
			mRecyclerNotesGenerales.setVisibility(View.VISIBLE);
			mRecyclerNotesGenerales.setHasFixedSize(true);
			mRecyclerNotesGenerales.setLayoutManager(new GridLayoutManager(this, 1));
			mAdapterGeneral = new NotesAdapter(lisNotesGeneral, this);
			mRecyclerNotesGenerales.setAdapter(mAdapterGeneral);
			// A tap opens the edit popup only for permitted users; other users can read notes but
			// tapping does nothing.
			mAdapterGeneral.mCallBack = (note, view) -> {
				if(isAdministration() || mCliente.getVendedor().compareTo(mUser.getUsuario()) == 0) {
					showPopupNoteEdit(mCliente, note);
				}
			};
			mSuperRelative.setVisibility(View.VISIBLE);
		} else
			showEmptyRecyclerGeneral();

		// Always hides the progress overlay, which is how a refresh from getClienteNotas ends its
		// spinner.
		hideProgress();
	}

	// Gives more height to whichever list is further from 60% of the total notes
	private void setWeights(List<Nota> lisNotesGeneral, List<ClienteNota> lisNotesSeguimiento) {
		// With at most one note in each list, no layout params are set, so the weights from the
		// layout file or from an earlier refresh remain.
		if(lisNotesGeneral.size() > 1 || lisNotesSeguimiento.size() > 1) {
			float wGeneral;
			float wSeguimiento;
			// The target is 60% of all notes, and the list whose count is nearer to it gets weight
			// 1.5 while the other gets 0.5. Example: 1 general and 4 follow-up notes give a target
			// of 3.0 and distances 2.0 and 1.0, so follow-up gets 1.5. With 2 and 2, both
			// distances are 0.4, so each list gets 1.0.
			double hvg = (lisNotesGeneral.size() + lisNotesSeguimiento.size()) * 0.6;
			double distanciaG = Math.abs(hvg - lisNotesGeneral.size());
			double distanciaS = Math.abs(hvg - lisNotesSeguimiento.size());

			if(distanciaS < distanciaG) {
				wGeneral = 0.5f;
				wSeguimiento = 1.5f;
			} else if(distanciaS > distanciaG) {
				wGeneral = 1.5f;
				wSeguimiento = 0.5f;
			} else {
				wGeneral = 1.0f;
				wSeguimiento = 1.0f;
			}
			// A height of zero lets the weight alone decide each section's share of the parent's
			// height.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,0,
					wGeneral);
			mLinearNotasGeneral.setLayoutParams(params);
			params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,0,
					wSeguimiento);
			mLinearNotasSeg.setLayoutParams(params);
		}
	}

	private void showEmptyRecyclerGeneral() {
		mRecyclerNotesGenerales.setVisibility(View.GONE);
		mRelativeNoNotesGeneral.setVisibility(View.VISIBLE);
	}

	/**
	 * Same flow as showRecyclerGeneral, but for the follow-up list and its own adapter and
	 * placeholder.
	 */
	private void showRecyclerSeguimiento(List<ClienteNota> lisNotesSeg) {
		if(lisNotesSeg != null && lisNotesSeg.size() != 0) {
			mRelativeNoNotesSeguimiento.setVisibility(View.GONE);
			mRecyclerNotesSeguimiento.setVisibility(View.VISIBLE);
			mRecyclerNotesSeguimiento.setHasFixedSize(true);
			mRecyclerNotesSeguimiento.setLayoutManager(new GridLayoutManager(this, 1));
			mAdapterSeguimiento = new ClienteNotasAdapter(lisNotesSeg, this);
			mRecyclerNotesSeguimiento.setAdapter(mAdapterSeguimiento);
			mAdapterSeguimiento.mCallBack = (note, view) -> {
				if(isAdministration() || mCliente.getVendedor().compareTo(mUser.getUsuario()) == 0) {
					showPopupSeguimientoNoteEdit(mCliente, note);
				}
			};
			mSuperRelative.setVisibility(View.VISIBLE);
		} else
			showEmptyRecyclerSeguimiento();

		hideProgress();
	}

	private void showEmptyRecyclerSeguimiento() {
		mRecyclerNotesSeguimiento.setVisibility(View.GONE);
		mRelativeNoNotesSeguimiento.setVisibility(View.VISIBLE);
	}

	/**
	 * isNoteGeneral picks the popup type: an order note for the general list or a follow-up note
	 * otherwise. Either callback dismisses the popup and then reloads both lists from the server.
	 */
	private void showPopupNote(Cliente cliente, boolean isEdit, boolean isNoteGeneral) {
		if(isNoteGeneral) {
			PopupOrderNote mPopup = new PopupOrderNote(this, cliente, isEdit);
			mPopup.callback = nota -> {
				mPopup.dismiss();
				getClienteNotas();
			};
			mPopup.show();
			// The dialog window is sized after show() to full width and content height; the other
			// popups do the same.
			mPopup.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		} else {
			PopupSeguimientoNota mPopup = new PopupSeguimientoNota(this, cliente);
			mPopup.callback = () -> {
				mPopup.dismiss();
				getClienteNotas();
			};
			mPopup.show();
			mPopup.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
	}

	private void showPopupNoteEdit(Cliente cliente, Nota nota) {
		// Builds a new Nota from the same field values, so the popup edits this object rather than
		// the one held by the list's adapter. The list changes only when the reload replaces it.
		Nota notaDeepCopy = new Nota(nota.getId(), nota.getTabla_id(), nota.getNota(), nota.getAdministracion(), nota.getDeposito(), nota.getCliente(), nota.getAlerta());
		PopupOrderNoteEdit mPopup = new PopupOrderNoteEdit(this, cliente, notaDeepCopy);
		mPopup.callback = new PopupOrderNoteEdit.PopupCallBack() {
			@Override
			public void callbackCall(Nota nota, boolean isEdit) {
				// Reloads only when the popup returns a note with non-empty text; in every case
				// the popup is dismissed.
				if(nota != null && !StringHelper.isEmpty(nota.getNota())) {
					getClienteNotas();
				}
				mPopup.dismiss();
			}
		};
		mPopup.show();
		mPopup.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	private void showPopupSeguimientoNoteEdit(Cliente cliente, ClienteNota nota) {
		// Unlike the general edit, the follow-up note is passed as is, and the callback always
		// reloads.
		PopupClientNoteSeguiminetoEdit mPopup = new PopupClientNoteSeguiminetoEdit(this, cliente, nota);
		mPopup.callback = new PopupClientNoteSeguiminetoEdit.PopupCallBack() {
			@Override
			public void callbackCall() {
				getClienteNotas();
				mPopup.dismiss();
			}
		};
		mPopup.show();
		mPopup.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Fetches the notes for the client's CUIT and redraws both lists in place. Network callbacks
	 * switch to the UI thread because they touch views.
	 */
	private void getClienteNotas() {
		showProgress();
		UserController.getInstance().onGetClienteNotas(mCliente.getCuit(), new SMResponse<ClienteNotasResponse>() {
			@Override
			public void onSuccess(ClienteNotasResponse response, int id) {
				runOnUiThread(() -> {
					if(response != null) {


						// An error reported in the response sends the user to log in again and
						// skips the redraw.
						if(checkErrors(response.getError())) {
							reLogin();
							return;
						}

						showRecyclerGeneral(response.getNotas().getNota_para_administracion_y_deposito());
						showRecyclerSeguimiento(response.getNotas().getNotas_seguimiento_clientes());

						// Weights are computed from the fresh lists, so the split follows the new
						// note counts.
						setWeights(response.getNotas().getNota_para_administracion_y_deposito(), response.getNotas().getNotas_seguimiento_clientes());
					}
				});
			}

			@Override
			public void onFailure(IOException e, int id) {
				runOnUiThread(() -> {
					hideProgress();
					// On a network failure, shows a retry dialog that repeats the same request.
					DialogHelper.reintentar(ClienteNotasActivity.this, view -> getClienteNotas());
				});
			}
		});
	}

	/**
	 * Same request as getClienteNotas, but it opens a new notes screen with the fetched notes
	 * instead of redrawing this one.
	 */
	private void goToClienteNotas() {
		showProgress();
		UserController.getInstance().onGetClienteNotas(mCliente.getCuit(), new SMResponse<ClienteNotasResponse>() {
			@Override
			public void onSuccess(ClienteNotasResponse response, int id) {
				runOnUiThread(() -> {
					if(response != null) {


						if(checkErrors(response.getError())) {
							reLogin();
							return;
						}

						hideProgress();

						Bundle bundle = new Bundle();
						// Uses the same two keys that onCreate reads, so the started screen is
						// another instance of this activity.
						bundle.putParcelable("KEY_CLIENTE", mCliente);
						bundle.putParcelable("KEY_CLIENT_NOTES", response.getNotas());

						IntentHelper.goToClienteNotas(ClienteNotasActivity.this, bundle);


					} else {
						hideProgress();
					}
				});
			}

			@Override
			public void onFailure(IOException e, int id) {
				runOnUiThread(() -> {
					hideProgress();
					DialogHelper.reintentar(ClienteNotasActivity.this, view -> goToClienteNotas());
				});
			}
		});
	}

	/**
	 * Opens the orders list filtered by the given CUIT, with no network call from here.
	 */
	private void goToPedidosCliente(String cuit) {
		Bundle bundle = new Bundle();
		bundle.putString("KEY_CUIT", cuit);
		IntentHelper.goToPedidosWithParams(this, bundle);
	}

	private void getClientPrices(String cuit) {
		showProgress();
		// The error check runs on the callback thread before switching to the UI thread; only the
		// navigation and hideProgress run on the UI thread.
		PaymentController.getInstance().onClientePrecios(UserController.getInstance().getUser(), cuit, null, new SMResponse<ClientePreciosResponse>() {
			@Override
			public void onSuccess(ClientePreciosResponse response, int id) {
				if(response != null)
					if(checkErrors(response.getError())){
						reLogin();
						return;
					}
				runOnUiThread(() -> {
					// Navigates only when the response contains a price list; otherwise just the
					// progress overlay is hidden.
					if(response != null && response.getCliente_precios() != null) {
						Bundle bundle = new Bundle();
						bundle.putParcelableArrayList("KEY_CLIENT_PRICES", new ArrayList<>(response.getCliente_precios()));
						bundle.putParcelable("KEY_CLIENTE", mCliente);
						// CUIT and seller are taken from the client in the response, not from
						// mCliente.
						bundle.putString("KEY_CUIT", response.getCliente().getCuit());
						bundle.putString("KEY_VENDEDOR", response.getCliente().getVendedor());

						IntentHelper.goToClientePrecios(ClienteNotasActivity.this, bundle);
					}

					hideProgress();
				});
			}

			@Override
			public void onFailure(IOException e, int id) {
				runOnUiThread(() -> {
					hideProgress();
					DialogHelper.reintentar(ClienteNotasActivity.this, view -> getClientPrices(cuit));
				});
			}
		});
	}

	private void goToTransports() {
		// Without a client or with an empty CUIT, the method does nothing: no request and no
		// message.
		if(mCliente != null && !StringHelper.isEmpty(mCliente.getCuit())) {
			showProgress();
			UserController.getInstance().onGetClienteByCuit(mCliente.getCuit(), new SMResponse<ClienteByCuitResponse>() {
				@Override
				public void onSuccess(ClienteByCuitResponse response, int id) {
					runOnUiThread(() -> {
						if(response != null) {
							if(checkErrors(response.getError())){
								reLogin();
								return;
							}

							hideProgress();

							Bundle bundle = new Bundle();
							bundle.putParcelable("KEY_CLIENTE", mCliente);
							// The transports list is added only when the response has one, so the
							// target screen must cope with a missing KEY_TRANSPORTS.
							if(response.getTransportes() != null)
								bundle.putParcelableArrayList("KEY_TRANSPORTS", new ArrayList<>(response.getTransportes()));

							IntentHelper.goToClienteTransporte(ClienteNotasActivity.this, bundle);
						}
					});
				}

				@Override
				public void onFailure(IOException e, int id) {
					runOnUiThread(() -> {
						hideProgress();
						DialogHelper.reintentar(ClienteNotasActivity.this, view -> goToTransports());
					});
				}
			});
		}
	}

	@Override
	public void onClick(View view) {
		// One Bundle is shared by the branches that put the client under KEY_CLIENTE; the
		// pending-payments branch makes its own and uses KEY_CLIENTE_OBJ.
		Bundle bundle = new Bundle();
		switch(view.getId()) {
			// btnNewOrder and btnNewBudget share branches with the matching linear buttons,
			// although onCreate registers listeners only on the linear buttons and the two add
			// buttons.
			case R.id.btnNewOrder:
			case R.id.linear_button_nuevo_pedido:
				bundle.putParcelable("KEY_CLIENTE", mCliente);
				IntentHelper.goToPedidoAltaWithParams(ClienteNotasActivity.this, false, bundle);
				break;
			case R.id.linear_button_pending_payments:
				// A client with an empty CUIT gets a warning toast instead of the pending payments
				// screen.
				if(mCliente != null && !StringHelper.isEmpty(mCliente.getCuit())) {
					bundle = new Bundle();
					bundle.putParcelable("KEY_CLIENTE_OBJ", mCliente);
					IntentHelper.goToPendingPaymentsWithParams(ClienteNotasActivity.this, bundle);
				} else
					DialogHelper.showTopToast(ClienteNotasActivity.this, getString(R.string.client_or_empty_cuit), AlertType.WarningType.getValue());
				break;
			case R.id.linear_button_prices:
				getClientPrices(mCliente.getCuit());
				break;
			// Both add buttons open a popup for a new note (isEdit false); the last argument picks
			// general or follow-up.
			case R.id.fabAddClientNote:
				showPopupNote(mCliente, false, true);
				break;
			case R.id.fabAddSegNote:
				showPopupNote(mCliente, false, false);
				break;
			case R.id.btnNewBudget:
			case R.id.linear_button_nuevo_presupuesto:
				bundle.putParcelable("KEY_CLIENTE", mCliente);
				IntentHelper.goToAltaPresupuestoWithParams(ClienteNotasActivity.this, bundle);
				break;
			case R.id.linear_button_transports:
				goToTransports();
				break;
			case R.id.linear_button_order:
				goToPedidosCliente(mCliente.getCuit());
				break;
			case R.id.linear_button_contacts:
				bundle.putParcelable("KEY_CLIENTE", mCliente);
				IntentHelper.goToContactosWithParams(ClienteNotasActivity.this, bundle);
				break;
			case R.id.linear_button_movements:
				bundle.putParcelable("KEY_CLIENTE", mCliente);
				IntentHelper.goToClienteMovimientosWithParams(ClienteNotasActivity.this, bundle);
				break;
			case R.id.linear_button_info:
				bundle.putParcelable("KEY_CLIENTE", mCliente);
				IntentHelper.goToClienteDetalle(ClienteNotasActivity.this, bundle);
				break;
			// linear_button_notes is registered in onCreate but reaches this branch, so tapping it
			// while on this screen does nothing.
			default:
				break;

		}
	}



	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// An open popup window is closed first, and the screen stays open.
		if(mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		} else {
			Intent returnIntent = new Intent();
			// Returns RESULT_OK with the inherited order detail under KEY_ORDER_DETAIL, then
			// closes the screen.
			returnIntent.putExtra("KEY_ORDER_DETAIL", mPedidoDetalleResponse);
			setResult(RESULT_OK, returnIntent);
			finish();
		}
	}


}
