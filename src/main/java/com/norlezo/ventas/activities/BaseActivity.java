/*
 * Shared base for the app's screens: it wires the navigation drawer and its permission-driven
 * menu, shows and hides wait overlays, clears saved filter keys, and offers server-backed
 * navigation helpers. Those helpers usually show the wait frame, call a singleton controller with
 * an SMResponse callback, return to the UI thread, pass the reply's error text to checkErrors, and
 * then either call reLogin or fill a Bundle for IntentHelper. Startup loaders share
 * finishedRequest, mLoading and the ready flags, and hideLoadingBasicData closes the dialog only
 * when all ten flags are true. Session recovery runs reLogin, then onLoginSuccess, then
 * getUserPermission.
 */
package com.norlezo.ventas.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.material.navigation.NavigationView;
import com.norlezo.ventas.R;
import com.norlezo.ventas.adapter.DeliveryAdapter;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.application.AppController;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.PermissionsHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.MessageType;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.entity.UserPermission;
import com.norlezo.ventas.view.PopupMessages;
import java.io.File;
import java.util.List;
import android.os.Build;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.entity.Pago;
import com.norlezo.ventas.model.entity.Pedido;
import com.norlezo.ventas.model.entity.Vendedor;
import com.norlezo.ventas.utils.Constantes;
import com.norlezo.ventas.view.PopUpServerSelect;
import java.util.Map;
import java.util.Objects;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.norlezo.ventas.api.response.ChequesNuevosResponse;
import com.norlezo.ventas.api.response.ChequesRechazadosResponse;
import com.norlezo.ventas.api.response.ChequesResponse;
import com.norlezo.ventas.api.response.ContactosResponse;
import com.norlezo.ventas.api.response.LoginResponse;
import com.norlezo.ventas.api.response.PagosPendientesResponse;
import com.norlezo.ventas.api.response.PedidosPagosPendientesResponse;
import com.norlezo.ventas.api.response.RiesgoCrediticioResponse;
import com.norlezo.ventas.api.response.StockCuadroResponse;
import com.norlezo.ventas.model.controller.OrderController;
import com.norlezo.ventas.model.controller.PaymentController;
import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.Filter;
import com.norlezo.ventas.model.entity.Importacion;
import com.norlezo.ventas.model.rest.core.SMResponse;
import com.norlezo.ventas.view.PopupSpinner;
import java.io.IOException;
import java.util.ArrayList;
import com.google.gson.Gson;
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
import com.norlezo.ventas.model.entity.MovimientoFiltro;
import com.norlezo.ventas.model.entity.Stock;
import android.view.KeyEvent;
import com.norlezo.ventas.api.response.EnviarMensajeResponse;
import com.norlezo.ventas.api.response.NotificacionesResponse;
import com.norlezo.ventas.api.response.UsuarioResponse;
import com.norlezo.ventas.model.entity.Api;
import com.norlezo.ventas.model.entity.Caja;
import com.norlezo.ventas.model.entity.Notificacion;
import com.norlezo.ventas.view.PopupMessageDetail;
import me.leolin.shortcutbadger.ShortcutBadger;
import android.app.Activity;
import androidx.recyclerview.widget.RecyclerView;
import com.norlezo.ventas.api.response.ClienteByCuitResponse;
import com.norlezo.ventas.api.response.EntregasPendientesResponse;
import com.norlezo.ventas.api.response.ExisteChequeResponse;
import com.norlezo.ventas.api.response.MensajeLeidoResponse;
import com.norlezo.ventas.api.response.MensajesResponse;
import com.norlezo.ventas.api.response.NotificacionLeidaResponse;
import com.norlezo.ventas.api.response.PedidoDetalleResponse;
import com.norlezo.ventas.model.MessageBoxType;
import com.norlezo.ventas.model.controller.DeliveriesController;
import com.norlezo.ventas.model.entity.Cheque;
import com.norlezo.ventas.model.entity.DeliveryCount;
import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcelable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import com.norlezo.sostenscan.scanner.scan.ScanActivity;
import com.norlezo.ventas.api.response.CotizacionDolarResponse;
import com.norlezo.ventas.api.response.ProductosResponse;
import com.norlezo.ventas.model.entity.OCRInfo;
import com.norlezo.ventas.model.rest.CustomResponseInterceptor;
import com.norlezo.ventas.model.rest.SMRestServices;
import com.norlezo.ventas.utils.ProgressRequestBody;
import com.norlezo.ventas.services.CheckNotificationService;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.TableRow;
import com.norlezo.ventas.view.PopupNotes;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import okhttp3.FormBody;
import okhttp3.RequestBody;
import okio.Buffer;
import org.json.JSONObject;

/**
 * Implements the drawer's item listener, answered by onNavigationItemSelected, and
 * View.OnClickListener, which setupNavigationDrawer attaches to the header avatar and onClick
 * handles.
 */
public class BaseActivity extends AppCompatActivity implements
		NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

	/**
	 * Request code that checkAndRequestPermissions passes to ActivityCompat.requestPermissions. It
	 * holds the same value, 1, as REQUEST_PERMISSION_CODE used by havePermission, so a results
	 * handler sees one code for both batches.
	 */
	public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
	/**
	 * Header views found in setupNavigationDrawer; mImgLogoChino and mTxtTipoUsuario get the
	 * solo_telas or solo_herrajes branding there.
	 */
	private ImageView mImgAvatar, mImgLogoChino;
	private TextView mTxtTipoUsuario;
	private TextView mTxtUserName, mTxtVersion;
	/**
	 * Static, so the two badge views are shared by all instances. Each call to
	 * setupNavigationDrawer points them at the header of the activity that called it last, and the
	 * badge setters skip their view work while they are null.
	 */
	public static TextView mTxtBadgeNotifications, mTxtBadgeMessages;
	/**
	 * Snapshot of UserController's user taken in onCreate. shouldLogin, goToCreditRisks, goToPagos
	 * and goToDetalleVentasPeriodoPedidos read this copy rather than asking UserController again.
	 */
	public User mUser;
	/**
	 * mNotiCount and mMessageCount hold the unread counts last drawn by the badge setters, and
	 * readNotification and readMessage decrement them. mTotalNotificationCount is the server's
	 * record total, handed to PopupMessages for notification paging.
	 */
	private int mNotiCount, mMessageCount, mTotalNotificationCount;
	/**
	 * Banner found in onResume and made visible only when the saved database preference equals
	 * Service.DATABASE_DEV.
	 */
	private TextView mTxtDevelopmentAlert;
	private DrawerArrowDrawable searchToggle;
	/**
	 * The list popup opened by showPopupMessage. It is kept so a later fetch can dismiss it before
	 * opening a new one, and so the read calls can mark entries in it.
	 */
	private PopupMessages mPopupMessage;
	/**
	 * Toast built lazily by exitConfirm; while its view is still on screen, a second back-press
	 * exits the app.
	 */
	private Toast mCloseMessage;
	/**
	 * Wait overlays that subclasses assign. The show and hide helpers only touch them when
	 * non-null, and onResume and the relogin receiver fill mFrameWait from R.id.frame_wait.
	 */
	public FrameLayout mFrameWait, mFrameInit;
	//stock resume.
	public static int mTotalStock;
	/**
	 * Action for the photo-source choice sent by showPopupCheckMethod(boolean, RelativeLayout).
	 * That method spells the same string literally, so both must change together.
	 */
	public static final String BROADCAST_ACTION = "PHOTO_CHOOSER_BROADCAST";
	/**
	 * Sent by getAllClientes after the full client list arrives. getAllClientes uses the literal
	 * string, so keep it equal to this constant.
	 */
	public static final String BROADCAST_ACTION_ALL_CLIENTES = "ALL_CLIENTES_BROADCAST";
	/**
	 * Sent by getConfig once the configuration reply is handled; the literal there must match this
	 * constant.
	 */
	public static final String BROADCAST_ACTION_RECONFIG = "RECONFIG_BROADCAST";
	/**
	 * Last progress text built by refreshProgressStatusMessage and pushed into mLoading.
	 */
	public String messagPdBasicData;
	/**
	 * While true, dispatchTouchEvent swallows every touch, so no view on this screen reacts.
	 */
	public boolean mStopUserInteractions = false;
	/**
	 * Only index 0 is read. The nav_stock_resume entry sends "disponible" as the request parameter
	 * and stores the result under KEY_STOCK_DISPONIBLE, taken from the parallel key array.
	 */
	private String mStockResume[] = {"disponible"};
	private String mStockResumeKeys[] = {"KEY_STOCK_DISPONIBLE", "KEY_STOCK_RESERVADO", "KEY_STOCK_REAL"};
	/**
	 * CUIT picked in the client popup of selectClientToSendPayment. postImage sends it as the
	 * cliente form field, and a retry through setPostFailure reuses it.
	 */
	private String cuitCliente;
	/**
	 * Filled by refreshQuotation, together with lastQuotationUpdate, which holds the
	 * System.currentTimeMillis() of that success so callers can tell how old the rate is.
	 */
	public String mCotizacionDolar;
	public long lastQuotationUpdate;
	/**
	 * Gate for the notification poll that onResume schedules; setting it false skips that request.
	 */
	public boolean shoulSearchNotifications = true;
	//OCR
	private String mOcrCuitFounded, mOcrBankFounded, mOcrSerieFounded;

	/**
	 * Files that postImage encodes as base64 parts. sendPayment replaces the list on each call, so
	 * a retry re-sends the same files.
	 */
	private List<File> mFiles;
	//Adapter
	private DeliveryAdapter mAdapter;
	/**
	 * Shared handle for the last PopupWindow opened by the check-method, import-detail and
	 * additional-info popups. Button handlers dismiss through it, so opening another popup in
	 * between redirects that dismiss.
	 */
	public PopupWindow mPopupWindow;
	/**
	 * Created once by showPopupWait and reused, and hideProgress dismisses it. mPopupWindowInit
	 * plays the same role for the init overlay.
	 */
	public PopupWindow mPopupWindowWait;
	public PopupWindow mPopupWindowInit;
	/**
	 * Total shown as the denominator in the basic-data progress text: 10 when the user is a seller
	 * (vendedor 1), 9 otherwise. It is computed in a field initializer, so UserController must
	 * already hold a user when the activity object is built.
	 */
	public int mRequestCount = UserController.getInstance().getUser().vendedor == 1? 10 : 9; //one more request if is vendedor (1)
	/**
	 * One flag per basic-data request. Each loader sets its own flag on success or failure, and
	 * hideLoadingBasicData closes mLoading only when all ten are true. isRelogin marks a session
	 * being restored, so getUserPermission shows a recovery toast instead of making the normal
	 * move to the main screen.
	 */
	public Boolean mIsStockGeneralReady = false,
			mIsCajasPermisosReady = false,
			mIsAllProductosReady = false,
			mIsConfigReady = false,
			mIsCajaUsuariosReady = false,
			mIsBancosReady = false,
			mIsCajasReady = false,
			mIsPendingPaymentsReady = false,
			mAllClientesReady = false,
			mIsHomeReady = false,
			isRelogin = false;

	//New alert counts (notifications or messages)
	public BroadcastReceiver alertBroadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// KEY_NEW_ALERT names which counter changed. Any non-empty value other than the
			// notification key is treated as a message count, and a missing count extra reads as
			// 0.
			String alertType = intent.getStringExtra("KEY_NEW_ALERT");
			int alertCount = intent.getIntExtra("KEY_NEW_ALERT_COUNT", 0);
			if (!StringHelper.isEmpty(alertType)) {
				if (alertType.compareTo("KEY_NEW_NOTIFICATION_ALERT") == 0) {
					setNotificationBadger(alertCount);
				} else {
					setMessageBadger(alertCount);
				}
				// After the badge update, both snackbar checks run on the UI thread. Each one
				// shows only if its count is above zero and mViewForSnackbar has been set.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						checkIfHaveNewMessages();
						checkIfHaveNewNotifications();
					}
				});
			}
		}
	};

	public BroadcastReceiver alertBroadcastRelogin = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The wait frame is looked up again so that showProgress, called during the relogin,
			// has a view to show on this screen.
			mFrameWait = findViewById(R.id.frame_wait);
			reLogin();
		}
	};

	public BroadcastReceiver mEmptyDataBroadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Registered in onStart for the EMPTY_ACTION broadcast. It starts a session recovery
			// through reLogin, subject to the same 10-second throttle.
			reLogin();
		}
	};

	/**
	 * Count of basic-data requests reported so far. refreshProgressStatusMessage post-increments
	 * it, and showLoadingBasicData and hideLoadingBasicData reset it to 0.
	 */
	public int finishedRequest;

	/**
	 * Non-cancelable dialog opened by showLoadingBasicData during startup loading. goToClients and
	 * getUserPermission change its message only when it exists.
	 */
	public ProgressDialog mLoading;
	/**
	 * Anchor view for the new-message and new-notification snackbars; while it is null the
	 * snackbar checks do nothing.
	 */
	public View mViewForSnackbar;
	private ProgressDialog mProgress;
	/**
	 * Horizontal progress bar for the check image upload. buildProgressDialog creates it, and the
	 * ProgressRequestBody callback updates it.
	 */
	private ProgressDialog mProgressDialog;

	//permission helper
	public PermissionsHelper mPermission;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The user is cached once here; a later login does not refresh mUser unless a subclass
		// reassigns it.
		mUser = UserController.getInstance().getUser();
		mPermission = new PermissionsHelper(this);

		// Replaces the process-wide default handler each time a BaseActivity is created. On a
		// crash it logs, shows a toast, restarts MainActivity in a fresh task, waits one second
		// and kills the process.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
			Log.e("AppCrash", "Error no manejado", e);

			// Mostrar mensaje breve
			new Thread(() -> {
				// The crashing thread may not own a Looper, so the toast runs on a new thread that
				// prepares one and then loops so the toast can be shown.
				Looper.prepare();
				Toast.makeText(getApplicationContext(), "Error detectado. Reiniciando...", Toast.LENGTH_LONG).show();
				Looper.loop();
			}).start();

			// Reiniciar app
			Intent intent = new Intent(getApplicationContext(), MainActivity.class);
			// CLEAR_TASK needs NEW_TASK to take effect. Together they drop the back stack, so the
			// restart opens MainActivity alone.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);

			try {
				// The one-second pause gives the toast thread and the activity start a chance to
				// run before the process is killed.
				Thread.sleep(1000);
			} catch (InterruptedException interruptedException) {
				interruptedException.printStackTrace();
			}
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		});

		//Check for messages at start of app
		new Handler().postDelayed(() -> {
			// While the app-version dialog stored in AppController is showing, the startup fetch
			// is skipped entirely.
			if (AppController.getInstance().mAlertVersionDialog != null && AppController.getInstance().mAlertVersionDialog.isShowing()) {
				//if Alert version is shown not run.
				return;
			}

			// Both requests need a logged-in user. getNotificaciones is asked for page 1, which
			// maps to offset 0.
			if(UserController.getInstance().isUserLogged()) {
				//Notification.
				getNotificaciones(false, true, false, MessageType.NotificationType.getValue(), 1);
				//Message.
				getMensajesRecibidos(false, true, false, MessageType.MessageType.getValue());
			}
		}, 5000);
	}

	/**
	 * Shows the non-clickable wait popup centered over mFrameWait. The popup is inflated once and
	 * reused. Any exception from showAtLocation, such as one caused by a missing anchor, is
	 * swallowed, and no popup appears.
	 */
	public void showPopupWait() {
		if (mPopupWindowWait == null) {
			//Creamos el popup con la vista
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View popupView = inflater.inflate(R.layout.popup_wait, null);
			mPopupWindowWait = DialogHelper.createPopupNotClickeable(popupView);
			// Not outside-touchable and not focusable, so the popup does not take input focus away
			// from the activity.
			mPopupWindowWait.setOutsideTouchable(false);
			mPopupWindowWait.setFocusable(false);
		}

		try {
			//Mostramos el popup en el layout principal
			mPopupWindowWait.showAtLocation(mFrameWait, Gravity.CENTER, 0, 0);
		} catch (Exception e) {
		}
	}

	/**
	 * Same as showPopupWait, but for mPopupWindowInit over mFrameInit. Here creation as well as
	 * display sit inside the try, so a failure anywhere leaves nothing shown.
	 */
	public void showPopupInit() {
		try {
			if (mPopupWindowInit == null) {
				//Creamos el popup con la vista
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View popupView = inflater.inflate(R.layout.popup_wait, null);
				mPopupWindowInit = DialogHelper.createPopupNotClickeable(popupView);
				mPopupWindowInit.setOutsideTouchable(false);
				mPopupWindowInit.setFocusable(false);
			}

			//Mostramos el popup en el layout principal
			mPopupWindowInit.showAtLocation(mFrameInit, Gravity.CENTER, 0, 0);
		} catch (Exception e) {
		}
	}

	/**
	 * Reads KEY_SELECTED_ORIENTATION (a long preference cast to int) and applies it only on
	 * tablets. Phones, and tablets whose value matches neither constant, are locked to portrait.
	 */
	public void setOrientation () {
		long orientation = StorageHelper.getInstance().getLongPreferences("KEY_SELECTED_ORIENTATION");

		if (ResourcesHelper.isTablet(getApplicationContext())) {

			switch ((int) orientation) {
				case Constantes.SCREEN_ORIENTATION_LANDSCAPE:
					// Horizontal
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					break;
				case Constantes.SCREEN_ORIENTATION_PORTRAIT:
					// Vertical
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					break;
				default:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					break;
			}
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * Called from onResume when the layout has a drawer. It tints the toolbar red on the dev
	 * database and attaches a new ActionBarDrawerToggle. It then replaces the toolbar's navigation
	 * click, so the icon itself opens or closes the drawer.
	 */
	private void setHamburgerListener() {
		Toolbar toolbar = findViewById(R.id.toolbar);

		// The emptiness check comes first, so compareTo is reached only with a stored database
		// name.
		if(!StringHelper.isEmpty(StorageHelper.getInstance().getPreferences("database"))){
			if(StorageHelper.getInstance().getPreferences("database").compareTo(Service.DATABASE_DEV) == 0 ){
				toolbar.setBackgroundColor(getResources().getColor(R.color.red));
			}
		}

		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.addDrawerListener(toggle);
		toggle.syncState();

		// This click handler takes over from the toggle's own. Opening also hides the soft
		// keyboard; closing does not.
		toolbar.setNavigationOnClickListener(view -> {
			if (drawer.isDrawerOpen(GravityCompat.START)) {
				drawer.closeDrawer(GravityCompat.START);
			} else {
				drawer.openDrawer(GravityCompat.START);
				ResourcesHelper.hideKeyboard(this);
			}
		});
	}

	/**
	 * Attaches the listener only when the view exists, so layouts that lack an optional view can
	 * share one setup path.
	 */
	public void setListenerIfExists(View view, View.OnClickListener listener) {
		if (view != null) {
			view.setOnClickListener(listener);
		}
	}

	/**
	 * Requires a support action bar to be set first, for example by setupNavigationDrawer, because
	 * getSupportActionBar() is dereferenced without a check.
	 */
	public void setupActionBarWithBackButton() {
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Builds the drawer when the layout has a toolbar. It sets the toolbar as action bar, syncs a
	 * drawer toggle, shows or hides menu entries by permission, fills the header and runs the menu
	 * checks. Menu entries are addressed by position, so reordering the menu resource changes
	 * which entries are affected.
	 */
	public void setupNavigationDrawer() {
		Toolbar toolbar = findViewById(R.id.toolbar);
		if (toolbar != null) {
			if (!StringHelper.isEmpty(StorageHelper.getInstance().getPreferences("database"))) {
				if (StorageHelper.getInstance().getPreferences("database").compareTo(Service.DATABASE_DEV) == 0) {
					toolbar.setBackgroundColor(getResources().getColor(R.color.red));
				}
			}
			setSupportActionBar(toolbar);
			DrawerLayout drawer = findViewById(R.id.drawer_layout);
			ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
					this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
			drawer.setDrawerListener(toggle);
			toggle.syncState();

			NavigationView navigationView = findViewById(R.id.nav_view);
			UserPermission userPermission = UserController.getInstance().getUserPermission();

			if (userPermission != null) {
				// comisiones 1 shows entries 4 and 5 of group 3's submenu; any other value leaves
				// their declared visibility.
				if (userPermission.getComisiones() == 1) {
					navigationView.getMenu().getItem(3).getSubMenu().getItem(4).setVisible(true);
					navigationView.getMenu().getItem(3).getSubMenu().getItem(5).setVisible(true);
				}
			}

			// Without any caja permissions (a null holder, a null list or an empty list), the
			// first entry of group 4 is hidden.
			if (UserController.getInstance().getCajaPermisos() == null || UserController.getInstance().getCajaPermisos().getCajas_permisos() == null || UserController.getInstance().getCajaPermisos().getCajas_permisos().size() == 0) {
				navigationView.getMenu().getItem(4).getSubMenu().getItem(0).setVisible(false);
			}

			navigationView.setNavigationItemSelectedListener(this);

			// Header views are read from header 0 of the NavigationView, and the two badge views
			// found here become the static badges.
			View headerView = navigationView.getHeaderView(0);
			mTxtUserName = headerView.findViewById(R.id.txtUserName);
			mTxtVersion = headerView.findViewById(R.id.txtVersionInfo);
			mTxtBadgeNotifications = headerView.findViewById(R.id.notif_count);
			mTxtBadgeMessages = headerView.findViewById(R.id.message_count);
			mImgLogoChino = headerView.findViewById(R.id.imgLogoChino);
			mTxtTipoUsuario = headerView.findViewById(R.id.txtTipoUsuario);
			mTxtVersion.setText(getString(R.string.version_title) + "1.12.5.l.530.070425");
			mImgAvatar = headerView.findViewById(R.id.imgNavigationAvatar);
			// The avatar is shown and made clickable only when the user has an image. onClick then
			// routes taps to messages, notifications or the profile.
			if(mUser != null && !StringHelper.isEmpty(mUser.imagen)) {
				mImgAvatar.setVisibility(View.VISIBLE);
				mImgAvatar.setOnClickListener(this);
				// Cargar imagen circular
				String imageUrl = mUser.imagen.replace("http:", "https:");
				ResourcesHelper.loadCircleImage(this, imageUrl, mImgAvatar, 90, 90);
			}
			// solo_telas "1" swaps the header logo and title. The solo_herrajes check below runs
			// after it, so if both are "1" the herrajes branding is what remains.
			if (userPermission != null) {
				if (userPermission.getSolo_telas().compareTo("1") == 0) {
					mImgLogoChino.setImageDrawable(getResources().getDrawable(R.drawable.sunshine_fabrics_logo_white));
					mTxtTipoUsuario.setText(getResources().getText(R.string.sunshine_fabrics_ventas));
				}
			}

			if (userPermission != null) {
				if (userPermission.getSolo_herrajes().compareTo("1") == 0) {
					mImgLogoChino.setImageDrawable(getResources().getDrawable(R.drawable.herrajes_version));
					mTxtTipoUsuario.setText(getResources().getText(R.string.herrajes_express_ventas));
				}
			}

			// The greeting gets the user's nombre appended only when it is non-empty.
			String welcomeText = getString(R.string.bienvenido);
			if (mUser != null && !StringHelper.isEmpty(mUser.nombre)) {
				welcomeText += " " + mUser.nombre;
			}
			mTxtUserName.setText(welcomeText);

			// Check and manage menu items
			checkIfShouldShowPurchaseInvoice();
			checkIfShouldImports();
			checkIfShouldNewChecks();
			checkIfShouldSpecialPrices();
			checkIfShouldPricesList();
		}
	}

	/**
	 * finishAffinity closes this activity and those below it in the task that share its affinity;
	 * System.exit(0) then ends the process.
	 */
	public void exitApp() {
		finishAffinity();
		finish();
		System.exit(0);
	}

	/**
	 * Shows the view for sellers (vendedor 1), superusers or pedidos admins, and hides it for
	 * everyone else. With no user or no permission object, visibility is left unchanged and
	 * reLogin is started instead.
	 */
	public void checkIfCanViewAction(View view) {
		User user = UserController.getInstance().getUser();
		if (user != null) {
			UserPermission userPermission = UserController.getInstance().getUserPermission();

			if (userPermission != null) {
				if (user.vendedor == 1 || userPermission.getSuperuser().compareTo("1") == 0
						|| userPermission.getPedidos_admin().compareTo("1") == 0) {
					view.setVisibility(View.VISIBLE);
				} else {
					view.setVisibility(View.GONE);
				}
			} else {
				reLogin();
			}
		} else {
			reLogin();
		}
	}

	/**
	 * Each remove method deletes saved filter keys, so the next screen starts unfiltered. Several
	 * screens share keys such as KEY_PERIOD_FILTERED and KEY_CLIENT_NAME_FILTERED, so clearing one
	 * screen's filters also clears them for the others.
	 */
	public void removeFilters() {
		StorageHelper.getInstance().remove("KEY_PERIOD_FILTERED");
		StorageHelper.getInstance().remove("KEY_STATE_FILTERED");
		StorageHelper.getInstance().remove("KEY_SELLER_FILTERED");
		StorageHelper.getInstance().remove("KEY_SINCE_AMOUNT_FILTERED");
		StorageHelper.getInstance().remove("KEY_UNTIL_AMOUNT_FILTERED");
		StorageHelper.getInstance().remove("KEY_CLIENT_NAME_FILTERED");
		StorageHelper.getInstance().remove("KEY_CLIENT_CUIT_FILTERED");
		StorageHelper.getInstance().remove("KEY_PEDIDO_ID");
		StorageHelper.getInstance().remove("KEY_FECHA_ENTREGA_DESDE");
		StorageHelper.getInstance().remove("KEY_FECHA_ENTREGA_HASTA");
		StorageHelper.getInstance().remove("KEY_FECHA_CONFIRMADO_DESDE");
		StorageHelper.getInstance().remove("KEY_TYPE_ORDER");
	}

	/**
	 * Clears the stock list filters: product code, category, sort order and in-stock-only.
	 */
	public void removeFilterStock() {
		StorageHelper.getInstance().remove("KEY_CODIGO_UNICO");
		StorageHelper.getInstance().remove("KEY_CATEGORIE_FILTERED");
		StorageHelper.getInstance().remove("KEY_ORDER_BY_FILTERED");
		StorageHelper.getInstance().remove("KEY_SOLO_STOCK");
	}

	/**
	 * Pending payments keep only their sort order, under the bare key ORDER.
	 */
	public void removePagosPendientesFilters() {
		StorageHelper.getInstance().remove("ORDER");
	}

	/**
	 * Clears the period, category and product code used by the sales-detail filters.
	 */
	public void removeFilterDetalleVentas() {
		StorageHelper.getInstance().remove("KEY_PERIOD_FILTERED");
		StorageHelper.getInstance().remove("KEY_CATEGORIE_FILTERED");
		StorageHelper.getInstance().remove("KEY_CODIGO_UNICO");
	}

	/**
	 * Clears the sale-detail filters, including color, size, the discontinued flag and the
	 * KEY_TMF_TYPE choice.
	 */
	public void removeFilterVentaDetalle() {
		StorageHelper.getInstance().remove("KEY_SELLER_FILTERED");
		StorageHelper.getInstance().remove("KEY_PERIOD_FILTERED");
		StorageHelper.getInstance().remove("KEY_COLOR_FILTERED");
		StorageHelper.getInstance().remove("KEY_MEDIDA_FILTERED");
		StorageHelper.getInstance().remove("KEY_DISCONTINUO_FILTERED");
		StorageHelper.getInstance().remove("KEY_TMF_TYPE");
	}

	/**
	 * Clears the cash movement filters. KEY_PEDIDO_ID and the amount keys are the same ones
	 * removeFilters clears.
	 */
	public void removeFilterCaja() {
		StorageHelper.getInstance().remove("KEY_PERIOD_FILTERED");
		StorageHelper.getInstance().remove("KEY_CLIENT_NAME_FILTERED");
		StorageHelper.getInstance().remove("KEY_CLIENT_CUIT_FILTERED");
		StorageHelper.getInstance().remove("KEY_MOVEMENT_TYPE_FILTERED");
		StorageHelper.getInstance().remove("KEY_SINCE_DATE_FILTERED");
		StorageHelper.getInstance().remove("KEY_UNTIL_DATE_FILTERED");
		StorageHelper.getInstance().remove("KEY_SINCE_AMOUNT_FILTERED");
		StorageHelper.getInstance().remove("KEY_UNTIL_AMOUNT_FILTERED");
		StorageHelper.getInstance().remove("KEY_CURRENCY_FILTERED");
		StorageHelper.getInstance().remove("KEY_USER_FILTERED");
		StorageHelper.getInstance().remove("KEY_NOTE_FILTERED");
		StorageHelper.getInstance().remove("KEY_PEDIDO_ID");
	}

	/**
	 * KEY_CODIGO_PRODUCTO belongs to the price list alone; the other three keys are shared with
	 * the stock filters.
	 */
	public void removeFilterPricesListHerrajes() {
		StorageHelper.getInstance().remove("KEY_CATEGORIE_FILTERED");
		StorageHelper.getInstance().remove("KEY_CODIGO_PRODUCTO");
		StorageHelper.getInstance().remove("KEY_DISCONTINUO_FILTERED");
		StorageHelper.getInstance().remove("KEY_SOLO_STOCK");
	}

	/**
	 * Same keys as removeFilters without the delivery and confirmation dates, plus the payment
	 * type.
	 */
	public void removeFilterPagos() {
		StorageHelper.getInstance().remove("KEY_PERIOD_FILTERED");
		StorageHelper.getInstance().remove("KEY_STATE_FILTERED");
		StorageHelper.getInstance().remove("KEY_SELLER_FILTERED");
		StorageHelper.getInstance().remove("KEY_SINCE_AMOUNT_FILTERED");
		StorageHelper.getInstance().remove("KEY_UNTIL_AMOUNT_FILTERED");
		StorageHelper.getInstance().remove("KEY_CLIENT_NAME_FILTERED");
		StorageHelper.getInstance().remove("KEY_CLIENT_CUIT_FILTERED");
		StorageHelper.getInstance().remove("KEY_PEDIDO_ID");
		StorageHelper.getInstance().remove("KEY_PAYMENT_TYPE_FILTERED");
	}

	/**
	 * Clears the check filters, from bank and serie through to the librador and operation keys.
	 */
	public void removeFilterCheque() {
		StorageHelper.getInstance().remove("KEY_BANK_FILTERED");
		StorageHelper.getInstance().remove("KEY_SERIE_FILTERED");
		StorageHelper.getInstance().remove("KEY_CLIENT_NAME_FILTERED");
		StorageHelper.getInstance().remove("KEY_CLIENT_CUIT_FILTERED");
		StorageHelper.getInstance().remove("KEY_STATE_FILTERED");
		StorageHelper.getInstance().remove("KEY_TENEDOR_FILTERED");
		StorageHelper.getInstance().remove("KEY_SINCE_DATE_FILTERED");
		StorageHelper.getInstance().remove("KEY_UNTIL_DATE_FILTERED");
		StorageHelper.getInstance().remove("KEY_SINCE_AMOUNT_FILTERED");
		StorageHelper.getInstance().remove("KEY_UNTIL_AMOUNT_FILTERED");
		StorageHelper.getInstance().remove("KEY_LIBRADOR_FILTERED");
		StorageHelper.getInstance().remove("KEY_OPERACION_FILTERED");
	}



    /**
     * Keys are removed exactly as spelled here, including KEY_NRO_COMRPOBANTE_FILTERED, so a
     * writer must use the same spelling for the key to be cleared.
     */
    public void removeFilterCompras(){
        StorageHelper.getInstance().remove("KEY_SINCE_DATE_FILTERED");
        StorageHelper.getInstance().remove("KEY_UNTIL_DATE_FILTERED");
        StorageHelper.getInstance().remove("KEY_SINCE_AMOUNT_FILTERED");
        StorageHelper.getInstance().remove("KEY_UNTIL_AMOUNT_FILTERED");
        StorageHelper.getInstance().remove("KEY_COMPANY_FILTERED");
        StorageHelper.getInstance().remove("KEY_CUIT_RAZON_SOCIAL_FILTERED");
        StorageHelper.getInstance().remove("KEY_TIPO_COMPROBANTE_FILTERED");
        StorageHelper.getInstance().remove("KEY_NRO_COMRPOBANTE_FILTERED");
        StorageHelper.getInstance().remove("KEY_TIPO_GASTO_FILTERED");
        StorageHelper.getInstance().remove("KEY_GASTO_CODIGO_FILTERED");

        StorageHelper.getInstance().remove("KEY_PUNTO_VENTA_FILTERED");

    }

    /**
     * Budgets use their own _PRESU_ keys, so clearing them does not touch other screens' filters.
     */
    public void removePresupuestoFilters(){
        StorageHelper.getInstance().remove("KEY_SELLER_PRESU_FILTERED");
        StorageHelper.getInstance().remove("KEY_SINCE_AMOUNT_PRESU_FILTERED");
        StorageHelper.getInstance().remove("KEY_UNTIL_AMOUNT_PRESU_FILTERED");
        StorageHelper.getInstance().remove("KEY_SINCE_DATE_PRESU_FILTERED");
        StorageHelper.getInstance().remove("KEY_UNTIL_DATE_PRESU_FILTERED");
        StorageHelper.getInstance().remove("KEY_PERIOD_PRESU_FILTERED");
        StorageHelper.getInstance().remove("KEY_CLIENT_NAME_PRESU_FILTERED");
        StorageHelper.getInstance().remove("KEY_ORDER_PRESU_FILTERED");
    }

    /**
     * Receipt filters. Only the since-date is cleared; there is no until-date key here.
     */
    public void removeFilterRecibos(){
        StorageHelper.getInstance().remove("KEY_CLIENT_NAME_FILTERED");
        StorageHelper.getInstance().remove("KEY_CLIENT_CUIT_FILTERED");
        StorageHelper.getInstance().remove("KEY_SINCE_DATE_FILTERED");
        StorageHelper.getInstance().remove("KEY_SINCE_AMOUNT_FILTERED");
        StorageHelper.getInstance().remove("KEY_UNTIL_AMOUNT_FILTERED");
        StorageHelper.getInstance().remove("KEY_CURRENCY_FILTERED");
        StorageHelper.getInstance().remove("KEY_RECEIPT_NUMBER_FILTERED");
        StorageHelper.getInstance().remove("KEY_SELLER_FILTERED");
    }


    /**
     * Client list filters, adding type and status to the name, CUIT and seller keys.
     */
    public void removeFilterCliente(){
        StorageHelper.getInstance().remove("KEY_CLIENT_NAME_FILTERED");
        StorageHelper.getInstance().remove("KEY_CLIENT_CUIT_FILTERED");
        StorageHelper.getInstance().remove("KEY_SELLER_FILTERED");
        StorageHelper.getInstance().remove("KEY_CLIENT_TYPE_FILTERED");
        StorageHelper.getInstance().remove("KEY_CLIENT_STATUS_FILTERED");
    }

    /**
     * Client price filters share the name, CUIT and seller keys with removeFilterCliente.
     */
    public void removeFilterClientePrecios(){
        StorageHelper.getInstance().remove("KEY_CLIENT_NAME_FILTERED");
        StorageHelper.getInstance().remove("KEY_CLIENT_CUIT_FILTERED");
        StorageHelper.getInstance().remove("KEY_SELLER_FILTERED");
    }

    /**
     * True when the order's vendedor equals the user's usuario exactly (case and spaces count), or
     * when pedidos_admin is "1". Example: vendedor "abc" with usuario "ABC" and no admin flag
     * gives false here, while isAdminOrSellerOrder would accept it.
     */
    public boolean isOrderAdmin(Pedido pedido){
        User user = UserController.getInstance().getUser();
        UserPermission permission = UserController.getInstance().getUserPermission();
        return (pedido != null && !StringHelper.isEmpty(pedido.getVendedor()) && user != null && pedido.getVendedor().compareTo(user.usuario) == 0) || (permission != null && !StringHelper.isEmpty(permission.getPedidos_admin()) && permission.getPedidos_admin().compareTo("1") == 0);
    }

    /**
     * True only when the permission object exists and pedidos_admin is exactly "1".
     */
    public boolean isUserAdmin(){
        UserPermission permission = UserController.getInstance().getUserPermission();
        return (permission != null && !StringHelper.isEmpty(permission.getPedidos_admin()) && permission.getPedidos_admin().compareTo("1") == 0);
    }

    /**
     * Same test, applied to the administracion permission.
     */
    public boolean isAdministration(){
        UserPermission permission = UserController.getInstance().getUserPermission();
        return (permission != null && !StringHelper.isEmpty(permission.getAdministracion()) && permission.getAdministracion().compareTo("1") == 0);
    }

    /**
     * Unlike the checks above, the permission object is not null-checked here, so it must already
     * be loaded.
     */
    public boolean isPedidosConfirmar(){
        return !StringHelper.isEmpty(UserController.getInstance().getUserPermission().getPedidos_confirmar()) && UserController.getInstance().getUserPermission().getPedidos_confirmar().compareTo("1") == 0;
    }

    /**
     * Fills the spinner from a string-array resource, using one layout for both the closed and
     * drop-down views. getPosition returns -1 when the default is not in the array, and a null
     * default leaves the selection alone.
     */
    public void setSelectionSprinner(Spinner spinner, int arrayID, String defaultValue){
        ArrayAdapter<CharSequence> adapter02 = ArrayAdapter.createFromResource(this, arrayID, R.layout.item_spinner_media);
        adapter02.setDropDownViewResource(R.layout.item_spinner_media);
        spinner.setAdapter(adapter02);
        if(defaultValue != null)
            spinner.setSelection(adapter02.getPosition(defaultValue));
    }

    /**
     * Same as above, with caller-chosen item and drop-down layouts.
     */
    public void setSelectionSprinner(Spinner spinner, int arrayID, String defaultValue, int layout, int dropView){
        ArrayAdapter<CharSequence> adapter02 = ArrayAdapter.createFromResource(this, arrayID, layout);
        adapter02.setDropDownViewResource(dropView);
        spinner.setAdapter(adapter02);
        if(defaultValue != null)
            spinner.setSelection(adapter02.getPosition(defaultValue));
    }

    /**
     * Returning true marks the event as consumed before dispatch, so no child view receives
     * touches while mStopUserInteractions is set.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mStopUserInteractions) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * List-backed version. Only the closed-spinner layout is set, so the drop-down uses the
     * adapter's default view.
     */
    public void setSelectionSprinner(Spinner spinner, List<String> myList, String defaultValue){
        ArrayAdapter adapter02 = new ArrayAdapter(this, R.layout.simple_spinner_item, myList);
        spinner.setAdapter(adapter02);
        if(defaultValue != null)
            spinner.setSelection(adapter02.getPosition(defaultValue));
    }

    /**
     * List-backed version with caller-chosen layouts.
     */
    public void setSelectionSprinner(Spinner spinner, List<String> myList, String defaultValue, int layout, int dropView){
        ArrayAdapter adapter02 = new ArrayAdapter(this, layout, myList);
        adapter02.setDropDownViewResource(dropView);
        spinner.setAdapter(adapter02);
        if(defaultValue != null)
            spinner.setSelection(adapter02.getPosition(defaultValue));
    }

    /**
     * Filter spinners use item_spinner_media for both the closed item and the drop-down rows.
     */
    public void setSelectionSprinnerFilter(Spinner spinner, List<String> myList, String defaultValue){
        ArrayAdapter adapter02 = new ArrayAdapter(this, R.layout.item_spinner_media, myList);
        adapter02.setDropDownViewResource(R.layout.item_spinner_media);
        spinner.setAdapter(adapter02);
        if(defaultValue != null)
            spinner.setSelection(adapter02.getPosition(defaultValue));
    }

    public void setSelectionSprinnerFilter(Spinner spinner, int arrayID, String defaultValue){
        ArrayAdapter<CharSequence> adapter02 = ArrayAdapter.createFromResource(this, arrayID, R.layout.item_spinner_media);
        adapter02.setDropDownViewResource(R.layout.item_spinner_media);
        spinner.setAdapter(adapter02);
        if(defaultValue != null)
            spinner.setSelection(adapter02.getPosition(defaultValue));
    }

    /**
     * Selects defaultValue in an adapter that is already attached. myList is not read, and a null
     * adapter or an empty default changes nothing.
     */
    public void setSelection(ArrayAdapter<String> adapter02, Spinner spinner, List<String> myList, String defaultValue){
        if(adapter02 != null && !StringHelper.isEmpty(defaultValue))
            spinner.setSelection(adapter02.getPosition((defaultValue)));
    }

    /**
     * Reverse lookup that returns the first key whose value equals the given one, in the map's
     * iteration order. With duplicate values the result depends on that order; no match gives
     * null.
     */
    public String getKeyByValue(Map<String, String> map, String value) {
        for (java.util.Map.Entry<String, String> entry : map.entrySet()) {
            if (Objects.equals(value, entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Compares the value against each Integer's text form. Example: value "5" matches an entry
     * holding 5. A null map value becomes "null", so it matches only the string "null".
     */
    public String getKeyByValueInt(Map<String, Integer> map, String value) {
        for (java.util.Map.Entry<String, Integer> entry : map.entrySet()) {
            if (Objects.equals(value, String.valueOf(entry.getValue()))) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Looks the id up in UserController's user list and returns the first matching nombre. An
     * empty id, a missing list or no match returns Constantes.EMPTY.
     */
    public String getUsuarioNombreCompleto(String idUsuario){
        List<User> usuarios = UserController.getInstance().getUserList();
        String nombreCompleto = Constantes.EMPTY;
        if(!StringHelper.isEmpty(idUsuario) && usuarios != null) {
            for (User usuario : usuarios) {
                if(usuario != null && usuario.usuario.compareTo(idUsuario) == 0){
                    return usuario.nombre;
                }
            }
        }
        return nombreCompleto;
    }

    /**
     * Matches the login against the config's vendedores after trimming both sides. With no match,
     * the login is returned with its first letter upper-cased, so "abc" becomes "Abc". The config
     * and its vendedores list must be loaded.
     */
    public String getVendedorNombre(String usuario){
        if(StringHelper.isEmpty(usuario)){
            return Constantes.EMPTY;
        }
        for (Vendedor vendedor : UserController.getInstance().getConfig().getVendedores()) {
            if(vendedor != null && vendedor.getUsuario().trim().compareTo(usuario.trim()) == 0){
                return vendedor.getNombre();
            }
        }
        // usuario is known to be non-empty here, so substring(0,1) has a character to read.
        return usuario.substring(0,1).toUpperCase() + usuario.substring(1);
    }

    /**
     * Without the call permission, only the request is made. The number is not dialled in that
     * same call, so the user must tap again after granting.
     */
    public void checkCallPhonePermission(String telno) {
        PermissionsHelper permissionsHelper = new PermissionsHelper(this);
        if (!PermissionsHelper.checkPermissionForCallPhone()) {
            permissionsHelper.requestPermissionForCallPhone(this);
        } else {
            ResourcesHelper.callPhone2(telno, this);
        }
    }

    /**
     * Opens order details with the order, the action flag and the first optional payment. The
     * screen is flagged read-only when the user is not a pedidos admin and the order is delivered,
     * printed, paid or invoiced, or was neither created nor sold by this user.
     */
    public void showDetails(Pedido entity, String flag, Pago... payment) {
        Bundle params = new Bundle();
        params.putParcelable("KEY_PEDIDO_ID", entity);
        params.putString("KEY_PEDIDO_ACTION", flag);
        if (payment != null && payment.length > 0) {
            params.putParcelable("KEY_PAYMENT", payment[0]);
        }
        // Example: a non-admin viewing an undelivered, unpaid order whose usuario_alta is another
        // user but whose vendedor is them gets an editable screen; if both fields name another
        // user, it becomes read-only.
        if (UserController.getInstance().getUserPermission().getPedidos_admin().compareTo("0") == 0 && (entity.getEntregado() == 1 || entity.getImpreso() == 1 || entity.getPagado() == 1 || entity.getFacturado() == 1
                || (entity.getUsuario_alta().compareTo(UserController.getInstance().getUser().usuario) != 0 && entity.getVendedor().compareTo(UserController.getInstance().getUser().usuario) != 0))) {
            params.putBoolean("KEY_READ_ONLY", true);
        }

        // Started with REQUEST_PEDIDO_DETALLE, so the caller can react in onActivityResult.
        IntentHelper.goToPedidoDetalleWithParams(this, params, Constantes.REQUEST_PEDIDO_DETALLE);
    }


    /**
     * Checks a top-level drawer item by its position.
     */
    public void setItemDefaultSelected(int position) {
        NavigationView navigationView = this.findViewById(R.id.nav_view);
        navigationView.getMenu().getItem(position).setChecked(true);
    }


    /**
     * A null transformation means the text is visible, so it is masked and the icon switches to
     * ic_show_text. Otherwise the mask is removed and ic_hide_text is shown. Devices before
     * JELLY_BEAN use setBackgroundDrawable.
     */
    public void showHidePassword(ImageView imgPassword, EditText etPassword) {
        if (etPassword.getTransformationMethod() == null) {
            etPassword.setTransformationMethod(new PasswordTransformationMethod());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                imgPassword.setBackground(getResources().getDrawable(R.drawable.ic_show_text));
            } else {
                imgPassword.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_show_text));
            }
        } else {
            etPassword.setTransformationMethod(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                imgPassword.setBackground(getResources().getDrawable(R.drawable.ic_hide_text));
            } else {
                imgPassword.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_hide_text));
            }
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, so an empty value keeps the view's space in the layout.
     */
    public void showOrHide(TextView text, String value){
        if(text != null) {
            if (StringHelper.isEmpty(value)) {
                text.setVisibility(View.INVISIBLE);
            } else {
                text.setVisibility(View.VISIBLE);
                text.setText(StringHelper.getValue(value));
            }
        }
    }

    /**
     * Goes straight to the check payment screen in camera mode, skipping the method popup.
     */
    public void openScannerForCheck(){
        Bundle params = new Bundle();
        params.putString("KEY_PAYMENT_TYPE", "PagoCheque");
        params.putString("KEY_PAYMENT_CHECK_METHOD", "KEY_PAYMENT_CHECK_CAMERA");
        IntentHelper.goToPaymentCheck(this, params);
    }

    /**
     * Popup offering camera (new check) or gallery (existing check). Both dismiss it and open the
     * check payment screen. isPagoCheque adds KEY_SHOW_QUOTATION, but only on the camera path.
     */
    public void showPopupCheckMethod(RelativeLayout rlParent, boolean isPagoCheque) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.popup_checks, null);
        mPopupWindow = DialogHelper.createPopup(layout);
        mPopupWindow.showAtLocation(rlParent, Gravity.CENTER, 0, 0);
        Button btnNewCheck = layout.findViewById(R.id.btnNewCheck);
        Button btnExistingCheck = layout.findViewById(R.id.btnExistingCheck);

        btnNewCheck.setOnClickListener(v -> {
            mPopupWindow.dismiss();
            Bundle params = new Bundle();
            params.putString("KEY_PAYMENT_TYPE", "PagoCheque");
            params.putString("KEY_PAYMENT_CHECK_METHOD", "KEY_PAYMENT_CHECK_CAMERA");
            if (isPagoCheque)
                params.putString("KEY_SHOW_QUOTATION", "KEY_SHOW_QUOTATION");
            IntentHelper.goToPaymentCheck(this, params);
        });

        btnExistingCheck.setOnClickListener(v -> {
            mPopupWindow.dismiss();
            Bundle params = new Bundle();
            params.putString("KEY_PAYMENT_TYPE", "PagoCheque");
            params.putString("KEY_PAYMENT_CHECK_METHOD", "KEY_PAYMENT_CHECK_GALERY");
            IntentHelper.goToPaymentCheck(this, params);
        });
    }

    /**
     * Overload with the arguments reversed. Instead of opening a screen, it broadcasts the chosen
     * method and isBankVoucher as PHOTO_CHOOSER_BROADCAST, leaving the action to whichever
     * receiver is listening.
     */
    public void showPopupCheckMethod(boolean isBankVoucher, RelativeLayout rlParent) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.popup_checks, null);
        mPopupWindow = DialogHelper.createPopup(layout);
        mPopupWindow.showAtLocation(rlParent, Gravity.CENTER, 0, 0);
        Button btnNewCheck = layout.findViewById(R.id.btnNewCheck);
        Button btnExistingCheck = layout.findViewById(R.id.btnExistingCheck);

        btnNewCheck.setOnClickListener(v -> {
            Intent intent = new Intent("PHOTO_CHOOSER_BROADCAST");
            intent.putExtra("KEY_PAYMENT_CHECK_METHOD", "KEY_PAYMENT_CHECK_CAMERA");
            intent.putExtra("isBankVoucher", isBankVoucher);
            sendBroadcast(intent);
            mPopupWindow.dismiss();
        });

        btnExistingCheck.setOnClickListener(v -> {
            Intent intent = new Intent("PHOTO_CHOOSER_BROADCAST");
            intent.putExtra("KEY_PAYMENT_CHECK_METHOD", "KEY_PAYMENT_CHECK_GALERY");
            intent.putExtra("isBankVoucher", isBankVoucher);
            sendBroadcast(intent);
            mPopupWindow.dismiss();
        });
    }

    /**
     * Hides the keyboard (except on the login screen) and shows mFrameWait. The visibility change
     * is posted to the UI thread, so this can be called from a network callback. The wait popup is
     * not shown here.
     */
    public void showProgress() {
        if(!(this instanceof LoginActivity)) {
            ResourcesHelper.hideKeyboard(this);
        }
        if (mFrameWait != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mFrameWait.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Opens the server picker. In landscape it is 700 px wide, and on tablets it is pinned to the
     * start edge, 150 px in. Choosing a server stores its URL, updates the optional label and
     * closes the dialog.
     */
    public void showPopUpServer(final TextView text) {
        final PopUpServerSelect dialog = new PopUpServerSelect(this);
        dialog.show();
        Window window = dialog.getWindow();
        boolean isLandscape = ResourcesHelper.isLandscape(this);
        int width = isLandscape ? 700 : LinearLayout.LayoutParams.MATCH_PARENT;
        window.setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (ResourcesHelper.isTablet(this)) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.START;
            wlp.x = 150;   //x position
            wlp.y = 0;   //y position
            window.setAttributes(wlp);
        }
        dialog.callback = s -> {
            setServerURL(s);
            if (text != null)
                text.setText(s);
            dialog.dismiss();
        };
    }

    /**
     * Maps the picker's label to a Service URL stored under API_SERVER. A label outside the three
     * cases leaves the stored server unchanged.
     */
    public void setServerURL(String server) {
        switch (server) {
            case "DEFAULT":
                StorageHelper.getInstance().putPreferences("API_SERVER", Service.WS_API_SOSTEN);
                break;
            case "Amazon":
                StorageHelper.getInstance().putPreferences("API_SERVER", Service.WS_API_AMAZON);
                break;
            case "Google":
                StorageHelper.getInstance().putPreferences("API_SERVER", Service.WS_API_GOOGLE);
                break;
        }
    }

    /**
     * Hides mFrameWait and dismisses the wait popup. It changes views directly, so it must run on
     * the main thread; the network callbacks here wrap it in runOnUiThread.
     */
    public void hideProgress() {
        if(!(this instanceof LoginActivity)) {
            ResourcesHelper.hideKeyboard(this);
        }
        if (mFrameWait != null) {
            mFrameWait.setVisibility(View.GONE);
        }
        if(mPopupWindowWait != null) {
            mPopupWindowWait.dismiss();
        }

    }

    /**
     * Counterpart of hideProgress for the init frame and its popup, used by getNotificaciones when
     * showDialog is set.
     */
    public void hideProgressInit() {
        if(!(this instanceof LoginActivity)) {
            ResourcesHelper.hideKeyboard(this);
        }

        if (mFrameInit != null) {
            mFrameInit.setVisibility(View.GONE);
        }
        if(mPopupWindowInit != null) {
            mPopupWindowInit.dismiss();
        }
    }

    /**
     * Shows mFrameInit and the init popup; with no init frame, nothing is shown.
     */
    public void showProgressInit() {
        if(!(this instanceof LoginActivity)) {
            ResourcesHelper.hideKeyboard(this);
        }
        if (mFrameInit != null) {
            mFrameInit.setVisibility(View.VISIBLE);
            showPopupInit();
        }
    }


    /**
     * Sends the user to login and returns true when no session is recorded or mUser was null at
     * creation; callers should stop their setup when it returns true.
     */
    public boolean shouldLogin() {
        if (!UserController.getInstance().isUserLogged() || mUser == null) {
            IntentHelper.goToLoginAndFinish(this);
            return true;
        }
        return false;
    }

    /**
     * On the first press mCloseMessage is null; the resulting exception is caught, and a 2000 ms
     * top toast is built and shown. A later press while that toast's view is still shown calls
     * exitApp.
     */
    public void exitConfirm() {
        try {
            if (mCloseMessage.getView().isShown()) {
                exitApp();
            }
        } catch (Exception e) {
            mCloseMessage = DialogHelper.showCustomTopToast(this, getString(R.string.close_app), AlertType.InfoType.getValue(), 2000L);
        }
        mCloseMessage.show();
    }

    /**
     * Thin aliases of showTextError and hideTextError.
     */
    public void showError(TextView error, String message) {
        showTextError(error, message);
    }

    public void hideError(TextView error) {
        hideTextError(error);
    }

    /**
     * Shows the message in red and makes the view visible.
     */
    public void showTextError(TextView textView, String message) {
        textView.setText(message);
        textView.setTextColor(getResources().getColor(R.color.red));
        textView.setVisibility(View.VISIBLE);
    }

    /**
     * Empties the text and removes the view from the layout with GONE.
     */
    public void hideTextError(TextView textView) {
        textView.setText(Constantes.EMPTY);
        textView.setVisibility(View.GONE);
    }




    /**
     * Shows an import's title, dates and HTML detail in a popup over the coordinator layout. The
     * detail view scrolls on its own, so long texts fit.
     */
    public void showPopupImportDetail(Importacion p) {
        CoordinatorLayout cl = (CoordinatorLayout) findViewById(R.id.coordinator);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_import_detail, null);
        TextView txtTitulo = popupView.findViewById(R.id.txtTitulo);
        TextView txtFechaAlta = popupView.findViewById(R.id.txtFechaAlta);
        TextView txtFechaEmbarque = popupView.findViewById(R.id.txtFechaEmbarque);
        TextView txtFechaArribo = popupView.findViewById(R.id.txtFechaArribo);
        TextView txtDetalle = popupView.findViewById(R.id.txtDetalle);

        txtTitulo.setText(p.getTitulo());
        txtFechaAlta.setText(p.getFecha_alta());
        txtFechaEmbarque.setText(p.getFecha_embarque());
        txtFechaArribo.setText(p.getFecha_arribo());
        txtDetalle.setText(Html.fromHtml(p.getDetalle()));
        txtDetalle.setMovementMethod(new ScrollingMovementMethod());

        mPopupWindow = DialogHelper.createPopup(popupView);
        mPopupWindow.showAtLocation(cl, Gravity.CENTER, 0, 0);
    }

    /**
     * Sets the order-type flags from the spinner label: one of verticales, herrajes, telas or
     * muestras becomes "1" and the others "0". "Devolución" zeroes all four and sets devolucion to
     * "1". The four named types leave devolucion as it was, and any other label blanks all five.
     */
    public void setTipoOrderBySpinner(String pString, Filter pFiltro) {
        if (pFiltro == null)
            pFiltro = new Filter();
        switch (pString) {
            case "Verticales":
                pFiltro.setVerticales("1");
                pFiltro.setHerrajes("0");
                pFiltro.setTelas("0");
                pFiltro.setMuestras("0");
                break;
            case "Herrajes":
                pFiltro.setVerticales("0");
                pFiltro.setHerrajes("1");
                pFiltro.setTelas("0");
                pFiltro.setMuestras("0");
                break;
            case "Muestras":
                pFiltro.setVerticales("0");
                pFiltro.setHerrajes("0");
                pFiltro.setTelas("0");
                pFiltro.setMuestras("1");
                break;
            case "Telas":
                pFiltro.setVerticales("0");
                pFiltro.setHerrajes("0");
                pFiltro.setTelas("1");
                pFiltro.setMuestras("0");
                break;
            case "Devolución":
                pFiltro.setVerticales("0");
                pFiltro.setHerrajes("0");
                pFiltro.setTelas("0");
                pFiltro.setMuestras("0");
                pFiltro.setDevolucion("1");
                break;
            default:
                pFiltro.setVerticales(Constantes.EMPTY);
                pFiltro.setHerrajes(Constantes.EMPTY);
                pFiltro.setTelas(Constantes.EMPTY);
                pFiltro.setMuestras(Constantes.EMPTY);
                pFiltro.setDevolucion(Constantes.EMPTY);
                break;
        }
    }

    /**
     * Returns to MainActivity, clearing the screens above an existing instance and reusing it
     * through SINGLE_TOP, then finishes this screen. On MainActivity itself nothing happens.
     */
    public void goToMainAndClean() {
        if (!(this instanceof MainActivity)) {
            Intent i = new Intent(BaseActivity.this, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
            finish();
        }
    }

    /**
     * Routes drawer taps. Most items start a loader or a screen helper, the messages and
     * notifications items fetch with progress and a popup, and unknown ids show an in-development
     * toast. The drawer closes after each tap, and returning true marks the item as handled.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        final Bundle bundle = new Bundle();
        switch (item.getItemId()) {
            case R.id.nav_home:
                goToMainAndClean();
                break;
            case R.id.nav_messages:
                // Messages: progress on, the full inbox rather than unread only, popup on.
                getMensajesRecibidos(true, false, true, MessageType.MessageType.getValue());
                break;
            case R.id.nav_notifications:
                // Notifications: progress through the init frame, all entries, popup on, first
                // page.
                getNotificaciones(true, false, true, MessageType.NotificationType.getValue(), 1);
                break;
            case R.id.nav_profile:
                IntentHelper.goToProfile(this, null);
                break;
            case R.id.nav_client_movements:
                goToClientMovements();
                break;
            case R.id.nav_prices:
                goToClientPrices(null);
                break;
            case R.id.nav_order:
                goToPedidos();
                break;
            case R.id.nav_stock:
                goToStock();
                break;
            case R.id.nav_budget:
                goToBudgets();
                break;
            case R.id.nav_sales:
                goToSales();
                break;
            case R.id.nav_check:
                goToChecks();
                break;
            case R.id.nav_payments:
                goToPagos();
                break;
            case R.id.nav_products:
                goToProducts();
                break;
            case R.id.nav_clients:
                goToClients();
                break;
            case R.id.nav_receipt:
                goToReceipt();
                break;
            case R.id.nav_imports:
                goToImports();
                break;
            case R.id.nav_remits_all:
                goToRemitosAll();
                break;
            case R.id.nav_pending_payments_orders:
                goToPendingPaymentsOrders();
                break;
            case R.id.nav_comission:
                goToComissions();
                break;
            case R.id.nav_purchase_invoice:
                IntentHelper.goToPurchaseInvoice(this, new Bundle());
                break;
            case R.id.nav_purchase_no_invoice:
                IntentHelper.goToPurchaseNoInvoice(this, new Bundle());
                break;
            case R.id.nav_pending_payments_clients:
                goToPendingPaymentsClients();
                break;
            case R.id.nav_prices_list_telas:
                goToPricesList(false);
                break;
            case R.id.nav_prices_list_herrajes:
                goToPricesList(true);
                break;
            case R.id.nav_stock_resume:
                // Uses index 0 of the parallel arrays: parameter disponible, bundle key
                // KEY_STOCK_DISPONIBLE.
                goToResumeStock(mStockResume[0], mStockResumeKeys[0], bundle);
                break;
            case R.id.nav_contacts:
                goToContacts();
                break;
            case R.id.nav_cash:
                goToCash();
                break;
            case R.id.nav_close_session:
                closeSession();
                break;
            case R.id.nav_rejected_check:
                goToRejectedChecks();
                break;
            case R.id.nav_new_check:
                goToNewChecks();
                break;
            case R.id.nav_credit_risks:
                goToCreditRisks();
                break;
            default:
                DialogHelper.showTopToast(this, "APP EN DESARROLLO", AlertType.InfoType.getValue());
                break;
        }
        // Runs after every branch, including helpers that only start an async load, so the drawer
        // closes at once.
        closeDrawer();
        return true;
    }

    /**
     * Closes the start-side drawer; the layout must contain R.id.drawer_layout.
     */
    private void closeDrawer() {
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The action bar's home/up arrow finishes this screen; other ids go to the superclass.
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true when the trimmed server error text contains Authentication Error or
     * Authentication Timeout; empty text gives false. Callers answer true with reLogin.
     */
    public boolean checkErrors(String errorMesaje) {
        boolean needToReLogin = false;
        if (!StringHelper.isEmpty(errorMesaje) && (errorMesaje.trim().contains("Authentication Error") || errorMesaje.trim().contains("Authentication Timeout"))) {
            needToReLogin = true;
        }
        return needToReLogin;
    }

    /**
     * Restores an expired session. It is synchronized, and it does nothing if the last run stored
     * in KEY_LAST_RELOGIN was within 10 seconds. Example: last run at 100000 ms and now 105000
     * gives 5000, which is not above 10000, so nothing happens; at 111000 the login proceeds.
     */
    public synchronized void reLogin() {
        // Set before the throttle check, so it stays true even when this call is skipped.
        isRelogin = true;
        Log.e("ERROR", "Ejecutando reLogin");
        long lastReLoginTime = StorageHelper.getInstance().getLongPreferences("KEY_LAST_RELOGIN");
        // Skip if another relogin happened within the last 10 seconds
        if (lastReLoginTime == 0 || System.currentTimeMillis() - lastReLoginTime > 10000L) {
            // The timestamp is saved before the request, so other callers inside the window are
            // turned away.
            StorageHelper.getInstance().putLongPreferences("KEY_LAST_RELOGIN", System.currentTimeMillis());
            // With remember set, the stored user logs in again; otherwise onFailed clears the
            // session and opens the login screen.
            if (StorageHelper.getInstance().getBoolPreferences("remember")) {
                User user = UserController.getInstance().getUser();
                UserController.getInstance().onLogin(user, true, new SMResponse<LoginResponse>() {
                    @Override
                    public void onSuccess(LoginResponse loginResponse, int statusCode) {
                        // A successful login continues with onLoginSuccess. An unsuccessful reply
                        // without the error flag leaves the session as it is.
                        if (loginResponse != null && loginResponse.isSuccessfullyLogged()) {
                            onLoginSuccess(loginResponse.getApi());
                        } else {
                            if (loginResponse != null && loginResponse.isHasError())
                                onFailed();
                        }
                    }

                    @Override
                    public void onFailure(IOException exception, int statusCode) {
                        onFailed();
                    }
                });
            } else {
                onFailed();
            }
        }
    }

    /**
     * Clears user data and starts LoginActivity from the application context, which requires
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private void closeSession() {
        UserController.getInstance().clearUserData();

        Intent intent = new Intent(AppController.getInstance(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        AppController.getInstance().startActivity(intent);
        finish();
    }

    /**
     * Fetches the stock summary for pParam and opens the summary screen, with the list under pKey
     * when one came back. The caller's bundle is reused, so a retry or a second call adds to the
     * same bundle.
     */
    private void goToResumeStock(String pParam, final String pKey, final Bundle bundle) {
        showProgress();
        Log.e("ERROR", "REALIZANDO LLAMADA API CUADRO STOCK: " + System.currentTimeMillis());
        // Each callback posts its UI work with runOnUiThread. On failure, the retry dialog calls
        // this method again with the same arguments.
        OrderController.getInstance().onStockCuadro(UserController.getInstance().getUser(), pParam, new SMResponse<StockCuadroResponse>() {
            @Override
            public void onSuccess(final StockCuadroResponse stocks, int statusCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        if (!checkErrors(stocks.getError())) {
                            Log.e("ERROR", "OBTENIENDO RESPUESTA API CUADRO STOCK: " + System.currentTimeMillis());
                            if (stocks.getStock() != null)
                                bundle.putParcelableArrayList(pKey, new ArrayList<>(stocks.getStock()));
                            IntentHelper.goToStockResumen(BaseActivity.this, bundle);
                        } else {
                            reLogin();
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException exception, int statusCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        DialogHelper.reintentar(BaseActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                goToResumeStock(pParam, pKey, bundle);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Loads rejected checks with no filters. A null reply is treated like an empty list, so the
     * screen opens with an empty bundle; an authentication error starts reLogin instead.
     */
    private void goToRejectedChecks() {
        showProgress();
        PaymentController.getInstance().onGetChequesRechazados(UserController.getInstance().getUser(), null, null, new SMResponse<ChequesRechazadosResponse>() {
            @Override
            public void onSuccess(ChequesRechazadosResponse chequesRechazadosResponse, int statusCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        if (chequesRechazadosResponse == null || !checkErrors(chequesRechazadosResponse.getError())) {
                            Bundle bundle = new Bundle();
                            if (chequesRechazadosResponse != null && chequesRechazadosResponse.getCheques_rechazados() != null && chequesRechazadosResponse.getCheques_rechazados().size() > 0)
                                bundle.putParcelableArrayList("KEY_CHEQUES_RECHAZADOS", new ArrayList<>(chequesRechazadosResponse.getCheques_rechazados()));
                            IntentHelper.goToChequesRechazados(BaseActivity.this, bundle);
                        } else {
                            reLogin();
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException exception, int statusCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        DialogHelper.reintentar(BaseActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                goToRejectedChecks();
                            }
                        });
                    }
                });
            }
        });

    }

    /**
     * Same flow for new checks, stored under KEY_CHEQUES_NUEVOS only when the list is non-empty.
     */
    private void goToNewChecks() {
        showProgress();
        PaymentController.getInstance().onGetChequesNuevos(UserController.getInstance().getUser(), new SMResponse<ChequesNuevosResponse>() {
            @Override
            public void onSuccess(ChequesNuevosResponse chequesNuevosResponse, int statusCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        if (chequesNuevosResponse == null || !checkErrors(chequesNuevosResponse.getError())) {
                            Bundle bundle = new Bundle();
                            if (chequesNuevosResponse != null && chequesNuevosResponse.getCheques_nuevos() != null && chequesNuevosResponse.getCheques_nuevos().size() > 0)
                                bundle.putParcelableArrayList("KEY_CHEQUES_NUEVOS", new ArrayList<>(chequesNuevosResponse.getCheques_nuevos()));
                            IntentHelper.goToChequesNuevos(BaseActivity.this, bundle);
                        } else {
                            reLogin();
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException exception, int statusCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        DialogHelper.reintentar(BaseActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                goToNewChecks();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Loads the first page of checks, at offset 0 with 50 rows and every filter null. The record
     * total is stored only when the list is non-empty and the reply has its api block.
     */
    private void goToChecks() {
        showProgress();
        PaymentController.getInstance().onGetCheques(UserController.getInstance().getUser(), null, null, null, null, null, null, null,
                null, null, null, null, "0", "50", new SMResponse<ChequesResponse>() {
                    @Override
                    public void onSuccess(ChequesResponse response, int statusCode) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                                if (response == null || !checkErrors(response.getError())) {
                                    Bundle bundle = new Bundle();
                                    if (response != null && response.getCheques() != null && response.getCheques().size() > 0) {
                                        if (response.getApi() != null)
                                            bundle.putString("KEY_RECORD_COUNT", response.getApi().getRecord_total());
                                        bundle.putParcelableArrayList("KEY_CHEQUES", new ArrayList<>(response.getCheques()));
                                    }
                                    IntentHelper.goToCheques(BaseActivity.this, bundle);
                                } else {
                                    reLogin();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(IOException exception, int statusCode) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                                DialogHelper.reintentar(BaseActivity.this, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        goToChecks();
                                    }
                                });
                            }
                        });
                    }
                });
    }

    /**
     * Orders with pending payments; the list goes under KEY_PENDING_PAYMENTS only when it is
     * non-empty.
     */
    private void goToPendingPaymentsOrders() {
        showProgress();
        OrderController.getInstance().onPedidosPagosPendientes(UserController.getInstance().getUser(), null, null, new SMResponse<PedidosPagosPendientesResponse>() {
            @Override
            public void onSuccess(PedidosPagosPendientesResponse pedidosPagosPendientesResponse, int statusCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        if (!checkErrors(pedidosPagosPendientesResponse.getError())) {
                            Bundle bundle = new Bundle();
                            if (pedidosPagosPendientesResponse.getPedidos_pagos_pendientes() != null && pedidosPagosPendientesResponse.getPedidos_pagos_pendientes().size() > 0)
                                bundle.putParcelableArrayList("KEY_PENDING_PAYMENTS", new ArrayList<>(pedidosPagosPendientesResponse.getPedidos_pagos_pendientes()));
                            IntentHelper.goToPagosPendientesOrders(BaseActivity.this, bundle);
                        } else {
                            reLogin();
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException exception, int statusCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        DialogHelper.reintentar(BaseActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                goToPendingPaymentsOrders();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Clients with pending payments. It uses the same KEY_PENDING_PAYMENTS key as the orders
     * variant but opens the clients screen.
     */
    public void goToPendingPaymentsClients() {
        showProgress();
        OrderController.getInstance().onPagosPendientes(UserController.getInstance().getUser(), new SMResponse<PagosPendientesResponse>() {
            @Override
            public void onSuccess(PagosPendientesResponse pagosPendientesResponse, int statusCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        if (!checkErrors(pagosPendientesResponse.getError())) {
                            Bundle bundle = new Bundle();
                            if (pagosPendientesResponse.getPagos_pendientes() != null && pagosPendientesResponse.getPagos_pendientes().size() > 0)
                                bundle.putParcelableArrayList("KEY_PENDING_PAYMENTS", new ArrayList<>(pagosPendientesResponse.getPagos_pendientes()));
                            IntentHelper.goToPagosPendientesClients(BaseActivity.this, bundle);
                        } else {
                            reLogin();
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException exception, int statusCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        DialogHelper.reintentar(BaseActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                goToPendingPaymentsClients();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Loads all contacts (null filter), hides the keyboard and opens the contacts screen with
     * whatever list came back.
     */
    private void goToContacts() {
        showProgress();
        UserController.getInstance().onGetContactos(UserController.getInstance().getUser(), null, new SMResponse<ContactosResponse>() {
            @Override
            public void onSuccess(ContactosResponse contactosResponse, int statusCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        ResourcesHelper.hideKeyboard(BaseActivity.this);
                        if (!checkErrors(contactosResponse.getError())) {
                            Bundle bundle = new Bundle();
                            if (contactosResponse.getContactos() != null && contactosResponse.getContactos().size() > 0)
                                bundle.putParcelableArrayList("KEY_CONTACTOS", new ArrayList<>(contactosResponse.getContactos()));
                            IntentHelper.goToContactos(BaseActivity.this, bundle);
                        } else {
                            reLogin();
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException exception, int statusCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        DialogHelper.reintentar(BaseActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                goToContacts();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Loads the credit risk list for mUser. The screen opens only with a non-empty list; an empty
     * one just hides the progress.
     */
    private void goToCreditRisks() {
        showProgress();
        UserController.getInstance().onRiesgoCrediticio(mUser, null, new SMResponse<RiesgoCrediticioResponse>() {
            @Override
            public void onSuccess(RiesgoCrediticioResponse riesgoCrediticioResponse, int statusCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!checkErrors(riesgoCrediticioResponse.getError())) {
                            hideProgress();
                            if (riesgoCrediticioResponse != null && riesgoCrediticioResponse.getClientes() != null && riesgoCrediticioResponse.getClientes().size() > 0) {
                                Bundle bundle = new Bundle();
                                bundle.putParcelableArrayList("KEY_RISK_CLIENTS", new ArrayList<>(riesgoCrediticioResponse.getClientes()));
                                IntentHelper.goToCreditRisk(BaseActivity.this, bundle);
                            }
                        } else {
                            reLogin();
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException exception, int statusCode) {
                runOnUiThread(() -> {
                hideProgress();
                DialogHelper.reintentar(BaseActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goToCreditRisks();
                    }
                });
                });
            }
        });
    }

    /**
     * Offers the cached client list in a picker; choosing a client opens their movements and
     * closes the picker. The list is copied into a new ArrayList, so changes to the picker's list
     * do not reach the controller's list.
     */
    private void goToClientMovements() {
        List<Cliente> optionsToChoose = new ArrayList<>();
        optionsToChoose.addAll(OrderController.getInstance().getmClientes());

        PopupSpinner spinner = new PopupSpinner(this, optionsToChoose);
        spinner.show();
        spinner.callback = cliente -> {
            Bundle bundle = new Bundle();
            bundle.putParcelable("KEY_CLIENTE", cliente);
            IntentHelper.goToClienteMovimientosWithParams(BaseActivity.this, bundle);
            spinner.dismiss();
        };
    }




  /**
   * Loads clients, as a seller-only list when the user is vendedor 1, and opens the clients
   * screen. Lists whose JSON form is above 400 KiB, by integer division, are not placed in the
   * bundle; the screen gets KEY_CLIENTS_FLAG_BIG_SIZE instead.
   */
  private void goToClients()
  {
    //INICIAMOS LOADING
    showProgress();
    if (mLoading != null)
    {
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
          if (checkErrors(clientesResponse.getError()))
          {
            reLogin();
            return;
          }
          hideProgress();
          Bundle bundle = new Bundle();
          if (clientesResponse != null && clientesResponse.getClientes() != null)
          {
            //REVISAMOS EL ROWSIZE
            Gson gson = new Gson();
            // Size check example: 500000 bytes of JSON give kb = 488 by integer division, which is
            // above 400, so the list is dropped. The rounding step changes nothing, because kb is
            // already a whole number.
            String listAsString = gson.toJson(clientesResponse.getClientes());
            byte[] bytes = listAsString.getBytes();
            int kb = bytes.length / 1024;
            float rowSizeFloat = Math.round(kb * 10.0f) / 10.0f;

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
            // A reply without a client list also sends the big-size flag, rather than an empty
            // list.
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
        DialogHelper.reintentar(BaseActivity.this, v -> {
          goToClients();
        });
        });
      }
    });
  }

  /**
   * Loads imports and opens their screen. On a null reply the progress is hidden and nothing
   * opens.
   */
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

  /**
   * Loads the first page of payments, at offset "0" and unfiltered. The record total goes along
   * when the reply has its api block.
   */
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
        runOnUiThread(() -> {
        //CERRAMOS LOADING
        hideProgress();
        DialogHelper.reintentar(BaseActivity.this, v -> {
          goToPagos();
        });
        });
      }
    });
  }

  /**
   * Loads client prices with no filter. The cuit argument is not sent in the request; it is only
   * forwarded to the opened screen as KEY_CUIT when non-empty.
   */
  public void goToClientPrices(final String cuit)
  {
    showProgress();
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

  /**
   * Loads page 0 of orders, 50 rows, and opens the orders screen with the list and the record
   * total. On an authentication error the callback returns before hideProgress.
   */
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


  /**
   * Loads the full stock and opens the stock screen. Exceptions thrown while starting the request
   * are caught and ignored, so in that case nothing is shown.
   */
  public void goToStock()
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

  /**
   * Reloads the full stock and opens the movements screen for the item whose codigo_unico equals
   * productCode. Each match opens a screen, so duplicate codes open several and no match opens
   * none.
   */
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

            for(Stock stock : stockResponse.getStock())
            {
              if(!StringHelper.isEmpty(stock.getCodigo_unico()) && stock.getCodigo_unico().compareTo(productCode)==0)
              {
                Bundle bundle = new Bundle();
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

  /**
   * Opens the movements of one cash box. The box id comes from the user's caja_default, otherwise
   * the first cached box, otherwise "1"; for example, no default and cached boxes [7, 9] give "7".
   * The new filter gets that id when its own starts empty.
   */
  private void goToCash()
  {
    showProgress();

    //ELEGIMOS LA CAJA A CONSULTAR
    MovimientoFiltro filter = new MovimientoFiltro();
    CajasResponse response = PaymentController.getInstance().getCajas();
    String cajaLabel = UserController.getInstance().getUser().caja_default;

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

    // Requests page 0 of movements. The authentication check runs before the UI hop, on whatever
    // thread delivers the callback, so reLogin starts from there.
    PaymentController.getInstance().onGetCajaMovimientos(UserController.getInstance().getUser(), filter, 0, new SMResponse<CajaMovimientosResponse>(){

      @Override
      public void onSuccess(final CajaMovimientosResponse response, int code)
      {
        if (response != null)
        {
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
              // The screen title and id come from the first movement in the list; a box with no
              // movements opens under the id that was sent, with no name.
              boolean empty = response.getMovimientos().isEmpty();
              bundle.putString("KEY_CASH_NAME", empty ? null : response.getMovimientos().get(0).getCaja_nombre());
              bundle.putInt("KEY_CASH_ID", empty ? Integer.parseInt(filter.getCajaId()) : (int) response.getMovimientos().get(0).getCaja_id());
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

  /**
   * Loads all budgets, hides the keyboard and opens the budget screen.
   */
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

    // getDefaultSeller dereferences both the user and the permission object, so both must be
    // loaded.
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

  /**
   * Loads all remitos and opens their screen when the list is non-null.
   */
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

  /**
   * Loads commissions and passes the whole response as a Parcelable, not just a list.
   */
  public void goToComissions()
  {
    showProgress();

    UserController.getInstance().onGetComisiones(UserController.getInstance().getUser(), new SMResponse<ComisionesResponse>()
    {
      @Override
      public void onSuccess(final ComisionesResponse comisionesResponse, int code)
      {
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

  /**
   * One of the basic-data loaders. Success and failure both mark config as ready, bump the
   * progress counter and try to close mLoading, so a failed request does not keep the dialog open.
   * Success also broadcasts RECONFIG_BROADCAST for listening screens, and an authentication error
   * starts reLogin without marking it ready.
   */
  public void getConfig()
  {
    UserController.getInstance().onConfig(UserController.getInstance().getUser(),
        new SMResponse<ConfigResponse>() {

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
        mIsConfigReady = true;
        //REFRESCAMOS EL MENSAJE DEL PROGRESS
        refreshProgressStatusMessage();
        //ESCONDEMOS EL LOADING DE DATOS BASICOS
        hideLoadingBasicData();
      }
    });
  }

  /**
   * Loads sales and collections in con_comision mode and passes the whole response to the screen.
   */
  public void goToSales()
  {
    showProgress();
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




    /**
     * Opens sales detail for the last 30 days up to today. A seller (getVendedor 1) gets
     * themselves preset as the seller filter.
     */
    public void goToDetalleVentasPeriodoPedidos() {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_FECHA_DESDE", StringHelper.stringDateBeforeXDays(30));
        bundle.putString("KEY_FECHA_HASTA", StringHelper.today());
        if (mUser.getVendedor() == 1) {
            bundle.putParcelable("KEY_SELLER_FILTERED", mUser);
        }
        IntentHelper.goToDetalleVenta(this, bundle);
    }

    /**
     * Continues a relogin. If the login reports a database or API that differs from the stored
     * ones, it shows a toast and stops. Otherwise cached data is wiped when the last database, API
     * or user differ from this login, the new values are saved as LAST_*, and getUserPermission
     * runs.
     */
    public void onLoginSuccess(Api pmResponseApi) {

        String dbActual = StorageHelper.getInstance().getPreferences("database");
        String apiActual = StorageHelper.getInstance().getPreferences("API_SERVER");

        String lastDb = StorageHelper.getInstance().getPreferences("LAST_DATABASE");
        String lastApi = StorageHelper.getInstance().getPreferences("LAST_API_SERVER");
        String lastUser = StorageHelper.getInstance().getPreferences("LAST_USER_LOGIN");

        User userCurrent = UserController.getInstance().getUser();

        if (pmResponseApi != null) {
            if (!StringHelper.isEmpty(pmResponseApi.getDatabase())) {
                final String loginDB = pmResponseApi.getDatabase();
                String loginAPI = pmResponseApi.getApi_url();

                // && binds tighter than ||, so this is two tests: the database names differ (both
                // non-empty), or the stored API URL does not contain the login's API. Example:
                // stored database X and login database Y give the toast.
                if (!StringHelper.isEmpty(loginDB) && !StringHelper.isEmpty(dbActual) && loginDB.compareTo(dbActual) != 0
                        || !StringHelper.isEmpty(loginAPI) && !StringHelper.isEmpty(apiActual) && !apiActual.contains(loginAPI)) {
                    runOnUiThread(() -> {
                        DialogHelper.showTopToast(BaseActivity.this, getString(R.string.distincts_databases), AlertType.InfoType.getValue());
                    });
                    return;
                }

                //Limpiar todas las eprsistencias si cambio la DB o cambio el userCurrent
                if ((!StringHelper.isEmpty(lastDb) && !StringHelper.isEmpty(loginDB) && lastDb.compareToIgnoreCase(loginDB) != 0)
                        || !apiActual.contains(lastApi) || userCurrent.getUsuario().compareTo(lastUser) != 0) {
                    // The last database is compared ignoring case, unlike the exact comparison
                    // above. Removing these preferences and clearing the three controllers' caches
                    // makes the next load fetch config, clients, products and stock again.
                    StorageHelper.getInstance().remove("KEY_CONFIG_PARAMETERS");
                    StorageHelper.getInstance().remove("KEY_CLIENTS");
                    StorageHelper.getInstance().remove("CLIENTES_VENDEDOR_KEY");
                    StorageHelper.getInstance().remove("PRODUCTOS_KEY");
                    StorageHelper.getInstance().remove("KEY_STOCK_GENERAL");
                    UserController.getInstance().clearCacheData();
                    OrderController.getInstance().clearCacheData();
                    PaymentController.getInstance().clearCacheData();
                }

                //Guardar los datos de la última bbdd y api para compararla al inicio
                StorageHelper.getInstance().putPreferences("LAST_DATABASE", loginDB);
                StorageHelper.getInstance().putPreferences("LAST_API_SERVER", loginAPI);
                StorageHelper.getInstance().putPreferences("LAST_USER_LOGIN", userCurrent.getUsuario());

                // The LAST_* values saved just above are what the next login compares against.
                // Permissions are fetched only on this path, never after a mismatch.
                getUserPermission();
            }
        }
    }

    /**
     * Resets the counter and shows a fresh, non-cancelable, indeterminate dialog on the UI thread.
     * Each call builds a new dialog and replaces mLoading.
     */
    public void showLoadingBasicData() {
        runOnUiThread(() -> {
            finishedRequest = 0;
            mLoading = new ProgressDialog(BaseActivity.this);
            // swallow search, home and back keys while the basic data loads
            mLoading.setOnKeyListener((dialog, keyCode, event) ->
                    (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_HOME
                            || keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0);
            mLoading.setTitle(getString(R.string.get_basic_info));
            mLoading.setIndeterminate(true);
            mLoading.setCancelable(false);
            if (mLoading != null) {
                mLoading.show();
            }
            // The message is set after show(); refreshProgressStatusMessage later overwrites it.
            mLoading.setMessage(getString(R.string.aguarde_only));
        });
    }

    /**
     * Builds "Procesando (n/total)" using the counter's value before the increment. Example:
     * finishedRequest 0 and mRequestCount 10 show (0/10) and leave the counter at 1, so the number
     * shown is one less than the calls made so far.
     */
    public void refreshProgressStatusMessage() {
        messagPdBasicData = getString(R.string.aguarde, "Procesando (" + finishedRequest++ + "/" + mRequestCount + ")");
        if (mLoading != null) {
            // Only the setMessage call is posted; the string and the counter are updated on the
            // calling thread.
            runOnUiThread(() -> mLoading.setMessage(messagPdBasicData));
        }
    }

    /**
     * Closes the basic-data dialog only when it exists and all ten ready flags are true. The
     * loaders here call it after setting their flag, so whichever finishes last closes it. Closing
     * also resets the counter, hides progress and starts CheckNotificationService.
     */
    public void hideLoadingBasicData() {
        runOnUiThread(() -> {
            if (mLoading != null && mIsConfigReady && mIsHomeReady && mIsStockGeneralReady && mAllClientesReady
                    && mIsAllProductosReady && mIsCajasPermisosReady && mIsCajasReady && mIsCajaUsuariosReady
                    && mIsBancosReady && mIsPendingPaymentsReady) {
                mLoading.dismiss();
                finishedRequest = 0;
                hideProgress();
                startService(new Intent(this, CheckNotificationService.class));
            }
        });
    }

    /**
     * Group 5 is shown when compras_view or superuser is "1", and its first two entries when
     * compras_abm or superuser is "1". Solo-herrajes users lose group 1 entry 3. Users with
     * vendedor 0, pedidos_admin "0" and pagos_verificar "0" lose group 3 entries 2 and 3.
     */
    public void checkIfShouldShowPurchaseInvoice() {
        User user = UserController.getInstance().getUser();

        UserPermission permiso = UserController.getInstance().getUserPermission();

        NavigationView navView =
                findViewById(R.id.nav_view);
        if (permiso != null && permiso.getCompras_view() != null && permiso.getCompras_view().compareTo("1") == 0 ||
                permiso != null && permiso.getSuperuser() != null && permiso.getSuperuser().compareTo("1") == 0
        ) {
            navView.getMenu().getItem(5)
                    .setVisible(true);
            if (UserController.getInstance().getUserPermission().getCompras_abm().compareTo("1") == 0 ||
                    UserController.getInstance().getUserPermission().getSuperuser().compareTo("1") == 0) {
                navView.getMenu().getItem(5).getSubMenu().getItem(0).setVisible(true);
                navView.getMenu().getItem(5).getSubMenu().getItem(1).setVisible(true);
            }
        }

        if (permiso.getSolo_herrajes() != null && !StringHelper.isEmpty(permiso.getSolo_herrajes()) && permiso.getSolo_herrajes().compareTo("1") == 0) {
            navView.getMenu().getItem(1).getSubMenu().getItem(3)
                    .setVisible(false);
        }


        if (user != null && permiso != null) {
            if (permiso.getPedidos_admin() != null && permiso.getPagos_verificar() != null && user.vendedor == 0 && permiso.getPedidos_admin().compareTo("0") == 0 && permiso.getPagos_verificar().compareTo("0") == 0) {
                navView.getMenu().getItem(3).getSubMenu().getItem(2)
                        .setVisible(false);
                navView.getMenu().getItem(3).getSubMenu().getItem(3)
                .setVisible(false);
            }
        }
    }

    /**
     * Requests page 1 of the chosen box's movements, picking the box as goToCash does. It hides
     * group 4 entry 0 when the reply is null or has no movements.
     */
    public void checkIfShouldShowCash() {
        MovimientoFiltro movimientoFiltro = new MovimientoFiltro();

        CajasResponse cajasResponse = PaymentController.getInstance().getCajas();
        String cajasId = UserController.getInstance().getUser().caja_default;

        if (StringHelper.isEmpty(cajasId) && cajasResponse != null && cajasResponse.getCajas() != null && cajasResponse.getCajas().size() > 0) {//Default
            Caja cj = cajasResponse.getCajas().get(0);
            cajasId = String.valueOf(cj.getId());
        }

        if (StringHelper.isEmpty(cajasId)) {
            cajasId = "1";
        }

        if (StringHelper.isEmpty(movimientoFiltro.getCajaId())) {
            movimientoFiltro.setCajaId(cajasId);
        }

        PaymentController.getInstance().onGetCajaMovimientos(UserController.getInstance().getUser(), movimientoFiltro,
                1, new SMResponse<CajaMovimientosResponse>() {
                    @Override
                    public void onSuccess(CajaMovimientosResponse response, int statusCode) {
                        if (response != null && checkErrors(response.getError())) {
                            reLogin();
                            return;
                        }

                        runOnUiThread(() -> {
                            if (response == null || response.getMovimientos() == null || response.getMovimientos().size() == 0) {
                                NavigationView navView =
                                        findViewById(R.id.nav_view);
                                navView.getMenu().getItem(4).getSubMenu().getItem(0)
                                        .setVisible(false);
                            }

                        });
                    }

                    @Override
                    public void onFailure(IOException e, int statusCode) {
                        runOnUiThread(() -> {
                            hideProgress();
                            DialogHelper.reintentar(BaseActivity.this, view -> checkIfShouldShowCash());
                        });
                    }
                });
    }

    /**
     * Hides group 1 entry 6 only when importaciones_view is exactly "0"; a null or any other value
     * leaves the entry alone.
     */
    public void checkIfShouldImports() {
        UserPermission permiso = UserController.getInstance().getUserPermission();

        NavigationView navView =
                findViewById(R.id.nav_view);

        if (permiso != null && permiso.getImportaciones_view() != null && permiso.getImportaciones_view().compareTo("0") == 0) {
            navView.getMenu().getItem(1).getSubMenu().getItem(6)
                    .setVisible(false);
        }
    }

    /**
     * Hides group 4 entry 2 when cheque_alta is "0".
     */
    public void checkIfShouldNewChecks() {
        UserPermission permiso = UserController.getInstance().getUserPermission();

        NavigationView navView =
                findViewById(R.id.nav_view);

        if (permiso != null && permiso.getCheque_alta() != null && permiso.getCheque_alta().compareTo("0") == 0) {
            navView.getMenu().getItem(4).getSubMenu().getItem(2)
                    .setVisible(false);
        }
    }

    /**
     * Hides group 1 entry 3 while the config marks special prices as suspended. The same position
     * is hidden for solo-herrajes users.
     */
    public void checkIfShouldSpecialPrices() {
        NavigationView navView =
                findViewById(R.id.nav_view);
        if (isSpecialPriceSuspended()) {
            navView.getMenu().getItem(1).getSubMenu().getItem(3)
                    .setVisible(false);
        }
    }

    /**
     * Uses contains rather than equality, so any value containing "1" hides the entry: solo_telas
     * hides group 1 entry 2, and solo_herrajes hides entry 1.
     */
    public void checkIfShouldPricesList() {
        UserPermission permiso = UserController.getInstance().getUserPermission();

        NavigationView navView =
                findViewById(R.id.nav_view);

        if (permiso.getSolo_telas().contains("1")) {
            navView.getMenu().getItem(1).getSubMenu().getItem(2)
                    .setVisible(false);
        }
        if (permiso.getSolo_herrajes().contains("1")) {
            navView.getMenu().getItem(1).getSubMenu().getItem(1)
                    .setVisible(false);
        }
    }

    /**
     * Final step of a login: requests the user record, then goes to the main screen. On a relogin
     * it instead clears isRelogin, shows a recovered-session toast, dismisses mLoading and
     * restarts the main screen. The reply itself is not read here.
     */
    public void getUserPermission() {

        if (mLoading != null)
            runOnUiThread(() -> mLoading.setMessage(getString(R.string.aguarde, getString(R.string.get_user_info))));

        UserController.getInstance().onUser(UserController.getInstance().getUser(), new SMResponse<UsuarioResponse>() {
            @Override
            public void onSuccess(UsuarioResponse pmResponse, int statusCode) {

                if (!isRelogin) {
                    runOnUiThread(() -> goToMainAndClean());
                } else {
                    isRelogin = false;
                    BaseActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            DialogHelper.showTopToast(BaseActivity.this, "Sesion Recuperada", AlertType.InfoType.getValue());
                            if (mLoading != null) {
                                mLoading.dismiss();
                            }
                            IntentHelper.goToMainAndFinish(BaseActivity.this);
                        }
                    });
                }
            }

            @Override
            public void onFailure(IOException error, int statusCode) {
                // A failure offers a retry of this same step.
                runOnUiThread(() -> DialogHelper.reintentar(BaseActivity.this, view -> getUserPermission()));
            }
        });
    }

    /**
     * Clears user data and sends the user to the login screen, finishing this one.
     */
    public void onFailed() {
        Log.e("ERROR", "Ejecutando onFailed");
        UserController.getInstance().clearUserData();
        IntentHelper.goToLoginAndFinish(this);
    }


    /**
     * Basic-data loader for cash boxes. Success is not wrapped in runOnUiThread, but the helpers
     * it calls post their own UI work. Failure marks the flag too, so the dialog can still close,
     * and offers a retry.
     */
    public void getCajas() {

        PaymentController.getInstance().onGetCajas(UserController.getInstance().getUser(), new SMResponse<CajasResponse>() {
            @Override
            public void onSuccess(CajasResponse response, int statusCode) {

                if (checkErrors(response.getError())) {
                    reLogin();
                    return;
                }

                mIsCajasReady = true;
                BaseActivity.this.refreshProgressStatusMessage();
                BaseActivity.this.hideLoadingBasicData();
            }

            @Override
            public void onFailure(IOException e, int statusCode) {
                runOnUiThread(() -> {
                    mIsCajasReady = true;
                    hideLoadingBasicData();
                    hideProgress();
                    DialogHelper.reintentar(BaseActivity.this, view -> getCajas());
                });
            }
        });
    }


    /**
     * Stores the count. When the badge view exists, it shows the count on a red background above
     * zero or a gray one at zero, and the launcher icon badge gets the same count through
     * ShortcutBadger.
     */
    public void setNotificationBadger(int notificationCount) {

        mNotiCount = notificationCount;
        if (mTxtBadgeNotifications != null) {

            if (mNotiCount > 0) {

                mTxtBadgeNotifications.setBackground(getResources().getDrawable(R.drawable.shape_red_notification));

                mTxtBadgeNotifications.setVisibility(View.VISIBLE);
                mTxtBadgeNotifications.setText(String.valueOf(mNotiCount));

                ShortcutBadger.applyCount(BaseActivity.this, mNotiCount);

            } else {

                mTxtBadgeNotifications.setBackground(getResources().getDrawable(R.drawable.shape_gray_notification));

                mTxtBadgeNotifications.setText(String.valueOf(mNotiCount));
                mTxtBadgeNotifications.setVisibility(View.VISIBLE);

                ShortcutBadger.applyCount(BaseActivity.this, mNotiCount);
            }
        }
    }

    /**
     * Stores the count. The badge shows the number above zero, and at zero it is hidden and its
     * text cleared.
     */
    private void setMessageBadger(int messageCount) {

        mMessageCount = messageCount;
        if (mTxtBadgeMessages != null) {

            if (mMessageCount > 0) {

                mTxtBadgeMessages.setVisibility(View.VISIBLE);
                mTxtBadgeMessages.setText(String.valueOf(mMessageCount));

            } else {

                mTxtBadgeMessages.setVisibility(View.GONE);
                mTxtBadgeMessages.setText(null);
            }
        }
    }

    /**
     * Builds a full-screen PopupMessages for the list. For messages the total passed is the list
     * size; for other types it is mTotalNotificationCount. Showing is delayed 300 ms and skipped
     * when the activity is finishing or the popup is already up.
     */
    private void showPopupMessage(List<Notificacion> listRehidos, int typeFlag, int typeId) {

        mPopupMessage = new PopupMessages(this, listRehidos, typeFlag, typeId, typeFlag == MessageType.MessageType.getValue() ? listRehidos.size() : mTotalNotificationCount);

        Window window = mPopupMessage.getWindow();
        window.getDecorView().setPadding(40, 30, 40, 35);

        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(wlp);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!BaseActivity.this.isFinishing()) {
                    if (!mPopupMessage.isShowing()) {
                        mPopupMessage.show();
                    }
                }
            }
        }, 300);
    }


    /**
     * Fetches one page of 50 notifications, optionally only unread ones (read="no"), updates the
     * badge with the unread count and, if asked, shows a popup. Page maps to offset (page-1)*50,
     * so page 1 gives 0 and page 3 gives 100.
     */
    public void getNotificaciones(boolean showDialog, boolean onlyNotRead, boolean showPopup, int typeFlag, int page) {
        String read = null;
        if (showDialog) {
            showProgressInit();
        }

        Integer offset = (page - 1) * 50;

        if (onlyNotRead) {
            read = "no";
        }

        UserController.getInstance().onGetNotificaciones(UserController.getInstance().getUser(), read,
                String.valueOf(offset), "50", new SMResponse<NotificacionesResponse>() {
                    @Override
                    public void onSuccess(NotificacionesResponse response, int statusCode) {

                        runOnUiThread(() -> {
                            if (showDialog) {
                                hideProgressInit();
                            }
                            if (response != null) {
                                if (checkErrors(response.getError())) {
                                    reLogin();
                                    return;
                                }

                                if (response.getNotificaciones() != null) {

                                    // The server's total record count drives paging in the popup.
                                    mTotalNotificationCount = Integer.parseInt(response.getApi().getRecord_total());

                                    int countLeido = 0;
                                    Notificacion obj = null;

                                    if (response.getNotificaciones().size() > 0) {
                                        for (Notificacion noti : response.getNotificaciones()) {
                                            // leido "0" marks an unread entry; obj ends up as the
                                            // last unread one.
                                            if (!StringHelper.isEmpty(noti.getLeido()) && noti.getLeido().compareTo("0") == 0) {
                                                countLeido++;
                                                obj = noti;
                                            }
                                        }
                                    }

                                    // show number of unread notifications
                                    setNotificationBadger(countLeido);

                                    // show popup messages
                                    if (showPopup) {

                                        if (mPopupMessage != null && mPopupMessage.isShowing()) {
                                            mPopupMessage.dismiss();
                                        }

                                        if (response.getNotificaciones().size() > 0) {

                                            // Exactly one unread entry opens its detail directly
                                            // and marks it read, first locally and then on the
                                            // server without a progress frame. Otherwise the list
                                            // popup opens.
                                            if (countLeido == 1) {
                                                // if only one not read
                                                PopupMessageDetail js = new PopupMessageDetail(BaseActivity.this, obj);
                                                js.show();

                                                obj.setLeido("1");
                                                readNotification(false, obj);

                                            } else {
                                                showPopupMessage(response.getNotificaciones(), typeFlag, -1);
                                            }
                                        } else {
                                            // An empty page still opens the popup, with type -1.
                                            showPopupMessage(response.getNotificaciones(), -1, -1);
                                        }
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(IOException e, int statusCode) {
                        runOnUiThread(() -> {
                            DialogHelper.reintentar(BaseActivity.this, view -> getNotificaciones(showDialog,
                                    onlyNotRead, showPopup, typeFlag, page));
                        });
                    }
                });
    }


    /**
     * Sends a message. A reply with a message id shows a success toast and reopens the inbox
     * popup; a reply with only detalle shows that text as info.
     */
    public void sendMessage(String to, String asunto, String message) {

        showProgress();
        UserController.getInstance().onSendMessage(UserController.getInstance().getUser(), to, asunto, message, new SMResponse<EnviarMensajeResponse>() {
            @Override
            public void onSuccess(EnviarMensajeResponse response, int statusCode) {
                BaseActivity.this.runOnUiThread(() -> {

                    if (checkErrors(response.getError())) {
                        reLogin();
                        return;
                    }

                    hideProgress();

                    if (response != null && response.getMensaje() != null && !StringHelper.isEmpty(response.getMensaje().getId())) {
                        DialogHelper.showTopToast(BaseActivity.this, getString(R.string.send_message_ok), AlertType.SuccessType.getValue());
                        getMensajesRecibidos(false, false, true, MessageType.MessageType.getValue());
                    } else if (response != null && response.getDetalle() != null && !StringHelper.isEmpty(response.getDetalle())) {
                        DialogHelper.showTopToast(BaseActivity.this, response.getDetalle().trim(), AlertType.InfoType.getValue());
                    }
                });
            }

            @Override
            public void onFailure(IOException error, int statusCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(BaseActivity.this, view -> sendMessage(to, asunto, message));
                });
            }
        });
    }



    /**
     * Marks one notification read on the server. On confirmation the unread count drops by one,
     * but not below zero, the badge is redrawn, and the open popup marks the entry.
     */
    public void readNotification(final boolean showProgressDialog, final Notificacion notificacion) {
        if (notificacion != null && !StringHelper.isEmpty(notificacion.getId())) {
            if (showProgressDialog) {
                showProgress();
            }

            UserController.getInstance().onReadNotification(UserController.getInstance().getUser(), notificacion.getId(), new SMResponse<NotificacionLeidaResponse>() {
                @Override
                public void onSuccess(final NotificacionLeidaResponse response, int code) {
                    runOnUiThread(() -> {
                        if (checkErrors(response.getError())) {
                            reLogin();
                        } else {
                            hideProgress();
                            if (response != null && !StringHelper.isEmpty(response.getNotificacion_leida())) {
                                if (response.getNotificacion_leida().compareTo("1") == 0) { // notificacion leida
                                    if (mNotiCount > 0) {
                                        mNotiCount--;
                                    }
                                    setNotificationBadger(mNotiCount);
                                    if (mPopupMessage != null) {
                                        mPopupMessage.setReadMessage(notificacion);
                                    }
                                }
                            }
                        }
                    });
                }

                @Override
                public void onFailure(IOException e, int statusCode) {
                    runOnUiThread(() -> {
                        hideProgress();
                        DialogHelper.reintentar(BaseActivity.this, view -> readNotification(showProgressDialog, notificacion));
                    });
                }
            });
        }
    }

    /**
     * Fetches received messages, optionally only unread ones. With onlyNews the message badge is
     * set to the number of messages returned. With showPopup the list opens, and if exactly one
     * message is unread its detail also opens and it is marked read.
     */
    public void getMensajesRecibidos(final boolean showProgressDialog, final boolean onlyNews, final boolean showPopup, final int messageType) {
        String onlyNewsMessage =  null;
        if (onlyNews) {
            onlyNewsMessage = "no";
        }
        UserController.getInstance().onGetMensajesRecibidos(UserController.getInstance().getUser(), onlyNewsMessage, new SMResponse<MensajesResponse>() {
            @Override
            public void onSuccess(MensajesResponse response, int code) {
                runOnUiThread(() -> {
                    if (response != null) {
                        if (checkErrors(response.getError())) {
                            reLogin();
                        } else {
                            if (response.getMensajes() != null) {
                                if (onlyNews) {
                                    setMessageBadger(response.getMensajes().size());
                                }
                                if (showPopup) {
                                    int count = 0;
                                    Notificacion result = null;
                                    showPopupMessage(response.getMensajes(), messageType, MessageBoxType.MessageInboxType.getValue());
                                    if (response.getMensajes().size() > 0) {
                                        for (Notificacion msg: response.getMensajes()) {
                                            if (!StringHelper.isEmpty(msg.getLeido())) {
                                                if (msg.getLeido().compareTo("0") == 0) { // mensaje no leido
                                                    count++;
                                                    result = msg;
                                                    // The scan stops at the second unread message, since
                                                    // only the exactly-one case opens a detail.
                                                    if (count > 1) {
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        if (count == 1 && result != null) { // mensaje popup
                                            PopupMessageDetail popup = new PopupMessageDetail(BaseActivity.this, result);
                                            popup.show();
                                            result.setLeido("1");
                                            readMessage(false, result);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int statusCode) {
                runOnUiThread(() -> DialogHelper.reintentar(BaseActivity.this, view -> getMensajesRecibidos(showProgressDialog, onlyNews, showPopup, messageType)));
            }
        });
    }

    /**
     * Snackbar offering to read messages, shown only when there are unread messages and an anchor
     * view. Its action opens the full inbox popup.
     */
    public void checkIfHaveNewMessages() {
        if (mMessageCount > 0 && mViewForSnackbar != null) {
            DialogHelper.buildSnackbar(mViewForSnackbar, getString(R.string.snackbar_new_messages), getString(R.string.leer), 0, view -> {
                getMensajesRecibidos(true, false, true, MessageType.MessageType.getValue());
            }).show();
        }
    }

    /**
     * Notification counterpart, opening page 1 of all notifications with a popup.
     */
    public void checkIfHaveNewNotifications() {
        if (mNotiCount > 0 && mViewForSnackbar != null) {
            DialogHelper.buildSnackbar(mViewForSnackbar, getString(R.string.snackbar_new_notifications), getString(R.string.leer), 0, view -> {
                getNotificaciones(true, false, true, MessageType.NotificationType.getValue(), 1);
            }).show();
        }
    }


    /**
     * Fetches sent messages. It can set the message badge from the count and open the outbox
     * popup.
     */
    public void getMensajesEnviados(final boolean showProgressDialog, final boolean onlyNews, final boolean showPopup, final int messageType) {
        if (showProgressDialog) {
            showProgress();
        }
        String onlyNewsMessage =  null;
        if (onlyNews) {
            onlyNewsMessage = "no";
        }
        UserController.getInstance().onGetMensajesEnviados(UserController.getInstance().getUser(), onlyNewsMessage, new SMResponse<MensajesResponse>() {
            @Override
            public void onSuccess(MensajesResponse response, int code) {
                runOnUiThread(() -> {
                    if (response != null) {
                        if (checkErrors(response.getError())) {
                            reLogin();
                        } else {
                            if (response.getMensajes() != null) {
                                if (onlyNews) {
                                    setMessageBadger(response.getMensajes().size());
                                }
                                if (showPopup) {
                                    showPopupMessage(response.getMensajes(), messageType, MessageBoxType.MessageOutboxType.getValue());
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int statusCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(BaseActivity.this, view -> getMensajesEnviados(showProgressDialog, onlyNews, showPopup, messageType));
                });
            }
        });
    }

    /**
     * Fetches all messages and opens them in a popup. As with received messages, the detail opens
     * when exactly one is unread.
     */
    public void getMensajesTodos(final boolean showProgressDialog, final boolean showPopup, final int messageType) {
        if (showProgressDialog) {
            showProgress();
        }

        UserController.getInstance().onGetMensajesTodos(UserController.getInstance().getUser(), new SMResponse<MensajesResponse>() {
            @Override
            public void onSuccess(MensajesResponse response, int code) {
                runOnUiThread(() -> {
                    hideProgress();
                    if (response != null) {
                        if (checkErrors(response.getError())) {
                            reLogin();
                        } else {
                            if (response.getMensajes() != null) {
                                if (showPopup) {
                                    int count = 0;
                                    Notificacion result = null;
                                    showPopupMessage(response.getMensajes(), messageType, MessageBoxType.MessageAllType.getValue());
                                    if (response.getMensajes().size() > 0)
                                    for (Notificacion msg: response.getMensajes()) {
                                        if (!StringHelper.isEmpty(msg.getLeido())) {
                                            if (msg.getLeido().compareTo("0") == 0) { // mensaje no leido
                                                count++;
                                                result = msg;
                                                if (count > 1) {
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    if (count == 1 && result != null) { // mensaje popup
                                        PopupMessageDetail popup = new PopupMessageDetail(BaseActivity.this, result);
                                        popup.show();
                                        result.setLeido("1");
                                        readMessage(false, result);
                                    }
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int statusCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(BaseActivity.this, view -> getMensajesTodos(showProgressDialog, showPopup, messageType));
                });
            }
        });
    }

    /**
     * Marks a message read on the server. On confirmation the open popup marks it, the count drops
     * by one but not below zero, and the badge shows or hides by that count. mPopupMessage and
     * mTxtBadgeMessages must exist at that point.
     */
    public void readMessage(final boolean showProgressDialog, final Notificacion notificacion) {
        if (notificacion != null && !StringHelper.isEmpty(notificacion.getId())) {
            if (showProgressDialog) {
                showProgress();
            }

            UserController.getInstance().onReadMessage(UserController.getInstance().getUser(), notificacion.getId(), new SMResponse<MensajeLeidoResponse>() {
                @Override
                public void onSuccess(final MensajeLeidoResponse response, int code) {
                    runOnUiThread(() -> {
                        hideProgress();
                        if (response != null) {
                            if (checkErrors(response.getError())) {
                                reLogin();
                            } else {
                                if (!StringHelper.isEmpty(response.getMensaje_leido())) {
                                    if (response.getMensaje_leido().compareTo("1") == 0) { // mensaje leido
                                        mPopupMessage.setReadMessage(notificacion);
                                        if (mMessageCount > 0) {
                                            mMessageCount--;
                                        }
                                        if (mMessageCount > 0) {
                                            mTxtBadgeMessages.setVisibility(View.VISIBLE);
                                        } else {
                                            mTxtBadgeMessages.setVisibility(View.GONE);
                                        }
                                        mTxtBadgeMessages.setText(String.valueOf(mMessageCount));
                                    }
                                }
                            }
                        }
                    });
                }

                @Override
                public void onFailure(IOException e, int statusCode) {
                    runOnUiThread(() -> {
                        hideProgress();
                        DialogHelper.reintentar(BaseActivity.this, view -> readMessage(showProgressDialog, notificacion));
                    });
                }
            });
        }
    }


    /**
     * Opens the check detail screen for the given check.
     */
    private void goToCheckDetails(Cheque cheque) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_CHEQUE", cheque);
        IntentHelper.goToChequeDetalleWithParams(BaseActivity.this, bundle);
    }

    /**
     * Looks a check up by id alone, with bank, serie and CUIT left empty. The error field is an
     * array, so only its first element is checked. The detail opens only for a returned check with
     * an id above 0.
     */
    public void getCheque(final String id) {
        showProgress();

        PaymentController.getInstance().onCheckExist(UserController.getInstance().getUser(),
                Constantes.EMPTY, Constantes.EMPTY, Constantes.EMPTY, id, new SMResponse<ExisteChequeResponse>() {
                    @Override
                    public void onSuccess(ExisteChequeResponse response, int code) {
                        runOnUiThread(() -> {
                            hideProgress();
                            if (response != null) {
                                if (response.getError() != null) { // check errores
                                    if (checkErrors(response.getError()[0])) {
                                        reLogin();
                                        return;
                                    }
                                }
                                if (response.getCheque() != null) {
                                    if (response.getCheque().getId() > 0) { // ok.
                                        goToCheckDetails(response.getCheque());
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(IOException e, int statusCode) {
                        runOnUiThread(() -> {
                            hideProgress();
                            DialogHelper.reintentar(BaseActivity.this, view -> getCheque(id));
                        });
                    }
                });
    }

    /**
     * Loads delivery counts and draws them as four cards in fixed order: PENDIENTES, TRANSPORTE,
     * REPARTO and RETIRO. UI work runs on the given activity, which also receives the retry
     * dialog.
     */
    public void getEntregasResumen(boolean showProgressDialog, final RecyclerView recyclerView, final Activity context) {

        if (showProgressDialog) {
            showProgress();
        }
        DeliveriesController.getInstance().onEntregasPendientes(UserController.getInstance().getUser(), new SMResponse<EntregasPendientesResponse>() {
            @Override
            public void onSuccess(final EntregasPendientesResponse response, int code) {
                context.runOnUiThread(() -> {
                    hideProgress();
                    if (response != null) {
                        if (checkErrors(response.getError())) {
                            reLogin();
                        } else {
                            ArrayList<DeliveryCount> entregasResumen = new ArrayList<>();
                            entregasResumen.add(new DeliveryCount("PENDIENTES", response.getEntregas_pendientes()));
                            entregasResumen.add(new DeliveryCount("TRANSPORTE", response.getEntregas_transporte()));
                            entregasResumen.add(new DeliveryCount("REPARTO", response.getEntregas_reparto()));
                            // The RETIRO card takes the entregas_deposito count.
                            entregasResumen.add(new DeliveryCount("RETIRO", response.getEntregas_deposito()));

                            showRecycler(entregasResumen, recyclerView, context);
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int statusCode) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        DialogHelper.reintentar(context, view -> getEntregasResumen(true, recyclerView, context));
                    }
                });
            }
        });
    }

    /**
     * Loads an order by id and opens its details with no action flag; a missing order shows a
     * warning. Progress is hidden after either outcome.
     */
    public void getPedidoDetalle(final String pedidoId) {
        showProgress();
        OrderController.getInstance().onGetPedidoDetalle(UserController.getInstance().getUser(), pedidoId, new SMResponse<PedidoDetalleResponse>() {
            @Override
            public void onSuccess(PedidoDetalleResponse response, int code) {
                runOnUiThread(() -> {
                    if (response != null) {
                        if (checkErrors(response.getError())) {
                            reLogin();
                        } else {
                            if (response.getPedido() != null) {
                                showDetails(response.getPedido(), null);
                            } else {
                                DialogHelper.showTopToast(BaseActivity.this, getString(R.string.not_exist_order), AlertType.WarningType.getValue());
                            }
                            hideProgress();
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int statusCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(BaseActivity.this, view -> getPedidoDetalle(pedidoId));
                });
            }
        });
    }

    /**
     * Loads an order, then either opens its delivery images (action KEY_ACTION_IMAGES) with the
     * photos, the order and the full response, or opens the details with the action and the
     * payment. action must be non-null.
     */
    public void getPedidoDetalle(final String pedidoId, final String action, final Pago payData) {
        showProgress();
        OrderController.getInstance().onGetPedidoDetalle(UserController.getInstance().getUser(), pedidoId, new SMResponse<PedidoDetalleResponse>() {
            @Override
            public void onSuccess(final PedidoDetalleResponse response, int code) {
                runOnUiThread(() -> {
                    hideProgress();
                    if (response.getError() != null) {
                        if (checkErrors(response.getError())) {
                            reLogin();
                            return;
                        }
                    } //condicion de respuesta ok
                    if (response.getPedido() != null) {
                        if (action.compareTo("KEY_ACTION_IMAGES") == 0) {
                            Bundle bundle = new Bundle();
                            bundle.putParcelableArrayList("KEY_ORDER_IMAGES", new ArrayList<>(response.getFotos_entrega()));
                            bundle.putParcelable("KEY_PEDIDO_ID", response.getPedido());
                            bundle.putParcelable("KEY_ORDER_DETAIL", response);

                            IntentHelper.goToPedidoImagen(BaseActivity.this, bundle);
                        } else {
                            showDetails(response.getPedido(), action, payData);
                        }

                    } else {
                        DialogHelper.showTopToast(BaseActivity.this, getString(R.string.not_exist_order), AlertType.WarningType.getValue());
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int statusCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(BaseActivity.this, view -> getPedidoDetalle(pedidoId, action, payData));
                });
            }
        });
    }

    // obtiene detalle del cliente por CUIT y abre el detalle del cliente
    public void showClientDetailByCuit(final String clienteCuit) {
        // A client counts as found only when it has a non-empty nombre; its contacts and
        // transports go along in the bundle.
        showProgress();
        UserController.getInstance().onGetClienteByCuit(clienteCuit, new SMResponse<ClienteByCuitResponse>() {
            @Override
            public void onSuccess(final ClienteByCuitResponse response, int code) {
                runOnUiThread(() -> {
                    hideProgress();
                    if (response != null) {
                        if (checkErrors(response.getError())) {
                            reLogin();
                        } else {
                            if (response.getCliente() != null && !StringHelper.isEmpty(response.getCliente().getNombre())) {
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("KEY_CLIENTE", response.getCliente());
                                bundle.putParcelableArrayList("KEY_CONTACTOS", response.getContactos());
                                bundle.putParcelableArrayList("KEY_TRANSPORTS", response.getTransportes());
                                IntentHelper.goToClienteDetalle(BaseActivity.this, bundle);
                            } else {
                                DialogHelper.showTopToast(BaseActivity.this, getString(R.string.client_not_found), AlertType.WarningType.getValue());
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int statusCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(BaseActivity.this, view -> showClientDetailByCuit(clienteCuit));
                });
            }
        });
    }

    /**
     * Searches the cached client list for a CUIT, trimming both sides, and returns the first
     * match. An empty CUIT, an empty cache or no match gives null.
     */
    public Cliente getClienteByCuit(String cuit) {

        if (!StringHelper.isEmpty(cuit)) {
            List<Cliente> clienteList = OrderController.getInstance().getmClientes();
            if (clienteList != null && clienteList.size() > 0) {
                for (Cliente cliente : clienteList) {
                    if (cliente != null && !StringHelper.isEmpty(cliente.getCuit())) {
                        if (cliente.getCuit().trim().compareTo(cuit.trim()) == 0) {
                            return cliente;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Colors the view by its current text: C1, C2 and C3 under KEY_ACCOUNT_TYPE, SI and NO under
     * KEY_ACCOUNT_TYPE_CC. Other texts or keys keep the existing color.
     */
    public void setTextColor(TextView textView, String accountType) {
        switch (accountType) {
            case "KEY_ACCOUNT_TYPE":
                if (textView.getText().toString().compareTo("C1") == 0) {
                    textView.setTextColor(getResources().getColor(R.color.account_type_c1));
                }
                if (textView.getText().toString().compareTo("C2") == 0) {
                    textView.setTextColor(getResources().getColor(R.color.account_type_c2));
                }
                if (textView.getText().toString().compareTo("C3") == 0) {
                    textView.setTextColor(getResources().getColor(R.color.account_type_c3));
                }
                break;
            case "KEY_ACCOUNT_TYPE_CC":
                if (textView.getText().toString().compareTo("SI") == 0) {
                    textView.setTextColor(getResources().getColor(R.color.account_type_cc_si));
                }
                if (textView.getText().toString().compareTo("NO") == 0) {
                    textView.setTextColor(getResources().getColor(R.color.account_type_cc_no));
                }
                break;
        }

    }



    /**
     * Request code used by havePermission; it has the same value as
     * REQUEST_ID_MULTIPLE_PERMISSIONS.
     */
    private static final int REQUEST_PERMISSION_CODE = 1;

    /**
     * Five seconds after each resume, unless the version dialog is up, it checks the app version
     * (except on SplashActivity) and polls notifications to refresh the badge. It also shows the
     * dev banner, finds the wait frame if it is missing and rebuilds the drawer listener.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if ((AppController.getInstance().mAlertVersionDialog == null || !AppController.getInstance().mAlertVersionDialog.isShowing()))
                {
                    if (!(BaseActivity.this instanceof SplashActivity)) {
                        checkVersionAppByLogin();
                    }
                    if (shoulSearchNotifications && UserController.getInstance().isUserLogged()) {
                        getNotificaciones(false, false, false,
                                MessageType.NotificationType.getValue(), 1);
                    }
                }
            }
        }, 5000);

        if (!StringHelper.isEmpty(StorageHelper.getInstance().getPreferences("database")) &&
                StorageHelper.getInstance().getPreferences("database").compareTo(Service.DATABASE_DEV) == 0)
        {
            mTxtDevelopmentAlert = (TextView) findViewById(R.id.developmentRedAlert);
            if (mTxtDevelopmentAlert != null) {
                mTxtDevelopmentAlert.setVisibility(View.VISIBLE);
            }
        }

        if (mFrameWait == null) {
            mFrameWait = (FrameLayout) findViewById(R.id.frame_wait);
        }

        DrawerLayout drawer = (DrawerLayout)findViewById(R.id.drawer_layout);
        if (drawer != null) {
            setHamburgerListener();
        }
    }

    /**
     * Fetches the dollar rate. A non-empty rate is stored with its time and put into the edit
     * text; an empty reply leaves both unchanged; a failure offers a retry.
     */
    public void refreshQuotation(final EditText editText)
    {
        PaymentController.getInstance().onCotizacionDolar(UserController.getInstance().getUser(), new SMResponse<CotizacionDolarResponse>() {

            @Override
            public void onSuccess(final CotizacionDolarResponse response, int code) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        if (response != null && !StringHelper.isEmpty(response.getCotizacion_dolar())) {
                            mCotizacionDolar = response.getCotizacion_dolar();
                            lastQuotationUpdate = System.currentTimeMillis();
                            editText.setText(response.getCotizacion_dolar());
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException exception, int code) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        DialogHelper.reintentar(BaseActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                refreshQuotation(editText);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Shows the delivery cards as one horizontal row inside EntregasActivity and as a two-column
     * vertical grid elsewhere. A tapped card filters the list in place or opens the deliveries
     * screen.
     */
    private void showRecycler(List<DeliveryCount> deliveryCount, RecyclerView recyclerView, Activity activity)
    {
        recyclerView.setHasFixedSize(true);
        boolean isEntregasActivity = activity instanceof EntregasActivity;

        RecyclerView.LayoutManager layoutManager  = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        if (!isEntregasActivity) {
            layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        }
        recyclerView.setLayoutManager(layoutManager);

        mAdapter = new DeliveryAdapter(deliveryCount, false, activity);
        recyclerView.setAdapter(mAdapter);
        Log.e("ERROR","Delivery Count :" + deliveryCount.size());
        mAdapter.mCallBack = (deliveryCount1, view) -> {
            if (deliveryCount1 != null) {
                // Inside the deliveries screen the list is filtered in place, elsewhere it opens that screen
                if (isEntregasActivity){
                    callFilter(deliveryCount1);
                } else {
                    launchEntregasAndFilter(deliveryCount1);
                }
            }
        };
    }

    /**
     * Loads all products (null code) and opens the general price screen.
     */
    public void goToProducts()
    {
        showProgress();
        UserController.getInstance().onGetProductos(UserController.getInstance().getUser(), null, new SMResponse<ProductosResponse>() {

            @Override
            public void onSuccess(final ProductosResponse response, int code) {

                runOnUiThread(() -> {
                    hideProgress();
                    if (response != null)
                    {
                        if (checkErrors(response.getError()))
                        {
                            reLogin();
                            return;
                        }

                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("KEY_PRICES_GENERAL", new ArrayList<>(response.getProductos()) );
                        IntentHelper.goToProducts(BaseActivity.this, bundle);
                    }
                });
            }

            @Override
            public void onFailure(IOException exception, int code) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(BaseActivity.this, view -> goToProducts());
                });
            }
        });
    }

    /**
     * true opens the general price list, which the herrajes menu entry uses; false opens the telas
     * list.
     */
    public void goToPricesList(boolean forPrices)
    {
        if (forPrices) {
            IntentHelper.goToPricesList(this, null);
        }
        else {
            IntentHelper.goToPricesListTelas(this, null);
        }
    }

    /**
     * Looks up products by code and opens the price detail of the first result; an empty result
     * opens nothing. Exceptions while starting the request are ignored.
     */
    public void goToPriceByCode(final String code)
    {
        try
        {
            showProgress();
            UserController.getInstance().onGetProductos(UserController.getInstance().getUser(), code, new SMResponse<ProductosResponse>() {

                @Override
                public void onSuccess(final ProductosResponse response, int responseCode) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (response != null) {
                                if (checkErrors(response.getError())) {
                                    reLogin();
                                } else {
                                    if (response.getProductos().size() > 0) {
                                        Bundle bundle = new Bundle();
                                        bundle.putParcelable("KEY_PRICE", (Parcelable) response.getProductos().get(0));
                                        IntentHelper.goToPrecioDetalle(BaseActivity.this, bundle);
                                    }
                                    hideProgress();
                                }
                            }
                        }
                    });
                }

                @Override
                public void onFailure(IOException exception, int responseCode) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            DialogHelper.reintentar(BaseActivity.this, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    goToPriceByCode(code);
                                }
                            });
                        }
                    });
                }
            });
        } catch (Exception ex)
        {

        }
    }

    /**
     * Saves the bitmap as a timestamped file, keeps any OCR bank, CUIT and serie, and opens the
     * client picker; postImage runs after a client is chosen. A null file stops the flow without
     * any message.
     */
    public void sendPayment(Bitmap bitmap, boolean reemplazo, OCRInfo ocrInfo)
    {
        mFiles = new ArrayList<>();
        final File file = ResourcesHelper.persistImage(bitmap, "cheque_id_" + System.currentTimeMillis(), true, this);
        if (file != null)
        {
            mFiles.add(file);

            //SCANNER
            if (ocrInfo != null )
            {
                mOcrBankFounded = ocrInfo.getBankName();
                mOcrCuitFounded = ocrInfo.getCustomerCuit();
                mOcrSerieFounded = ocrInfo.getSerieNumber();
            }

            // An empty CUIT means the picker shows the plain client list.
            selectClientToSendPayment(Constantes.EMPTY);
        }
    }

    /**
     * Builds the picker list with clients whose CUIT equals the given one first, then the whole
     * cached list, so matches appear twice. Example: with CUIT X matching one client, that client
     * comes first and again at its usual place.
     */
    private void selectClientToSendPayment(String cuit)
    {
        final List<Cliente> mClientesAux = new ArrayList<>();

        // Clients matching the given CUIT are listed first, followed by the full list
        if (!StringHelper.isEmpty(cuit)) {
            for (Cliente cliente : OrderController.getInstance().getmClientes()) {
                if (!StringHelper.isEmpty(cliente.getCuit()) && cliente.getCuit().compareTo(cuit) == 0) {
                    mClientesAux.add(cliente);
                }
            }
        }
        mClientesAux.addAll(OrderController.getInstance().getmClientes());

        PopupSpinner popup = new PopupSpinner(this, mClientesAux);
        popup.show();
        // The chosen client's CUIT is stored and the upload starts.
        popup.callback = cliente -> {

            cuitCliente = cliente.getCuit();
            postImage();
        };
    }


    /**
     * Non-cancelable horizontal dialog shown during the upload; postImage replaces it on each
     * attempt.
     */
    private void buildProgressDialog() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.uploading_photo));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * Uploads the stored files as a multipart form with the user, the system, the client, the
     * stored hash and the database, plus OCR fields when present. On HTTP 200 with a body it shows
     * success, opens new checks and finishes this screen. Any other outcome shows a retry that
     * calls this method again.
     */
    private void postImage()
    {
        buildProgressDialog();
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("usuario", UserController.getInstance().getUser().usuario)
                .addFormDataPart("sistema", "ventas")
                .addFormDataPart("cliente", cuitCliente)
                .addFormDataPart("hash", StorageHelper.getInstance().getPreferences("KEY_HASH") )
                .addFormDataPart("database", StorageHelper.getInstance().getPreferences("database") );

        if (!StringHelper.isEmpty(mOcrBankFounded)) {
            builder.addFormDataPart("banco", mOcrBankFounded);
        }
        if (!StringHelper.isEmpty(mOcrCuitFounded)) {
            builder.addFormDataPart("cuit", mOcrCuitFounded);
        }
        if (!StringHelper.isEmpty(mOcrSerieFounded)) {
            builder.addFormDataPart("serie", mOcrSerieFounded);
        }

        for (File file : mFiles)
        {
            // base64=1 is added once per file, so several files repeat the pair.
            builder.addFormDataPart("base64", "1");
            builder.addFormDataPart( "imagen", ResourcesHelper.uriToBase64(Uri.fromFile(file), getContentResolver(), false));
        }

        MultipartBody requestBody = builder.build();
        // The wrapper reports upload progress to the horizontal dialog.
        ProgressRequestBody requestBodyProgress = new ProgressRequestBody(requestBody, progress -> mProgressDialog.setProgress(progress));

        Request request = new Request.Builder()
                .url(Service.getWSApi() + Service.WS_FAST_UPLOAD_IMAGE)
                .post(requestBodyProgress)
                .build();

        try {

            // enqueue runs the request on OkHttp's own threads, so the callbacks below are not on
            // the UI thread.
            SMRestServices.getUnsafeOkHttpClient().newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    setPostFailure(mProgressDialog);
                }

                @Override
                public void onResponse(Call call, Response response) {

                    if (response != null && response.code() == 200)
                    {
                        try {
                            if (response.body() != null)
                            {
                                response.peekBody(1000000L).string();
                                runOnUiThread(() -> {

                                    DialogHelper.showTopToast(BaseActivity.this,
                                            BaseActivity.this.getString(R.string.payment_check_ok),
                                            AlertType.SuccessType.getValue());
                                });
                                mProgressDialog.dismiss();
                                IntentHelper.goToChequesNuevos(BaseActivity.this);
                                BaseActivity.this.finish();
                            }
                        } catch (IOException ex) {
                            setPostFailure(mProgressDialog);
                        }
                    } else {
                        setPostFailure(mProgressDialog);
                    }
                    mProgressDialog.dismiss();
                }
            });
        } catch(Exception ex)
        {
            setPostFailure(mProgressDialog);
        }
    }


    /**
     * Dismisses the given dialog and offers a retry of postImage, both on the UI thread.
     */
    private void setPostFailure(final ProgressDialog progressDialog)
    {
        runOnUiThread(() -> {
            progressDialog.dismiss();
            DialogHelper.reintentar(BaseActivity.this, view -> postImage());
        });
    }

    /**
     * Closes the drawer before opening the profile.
     */
    private void goToProfile()
    {
        closeDrawer();
        IntentHelper.goToProfile(this);
    }

    private void launchEntregasAndFilter(DeliveryCount deliveryCount) {
        Bundle bundle = new Bundle();
        String prop_filter = deliveryCount.getDescripcion();
        bundle.putString("FILTER_DELIVERY_TYPE",
                deliveryCount.getDescripcion().compareTo("PENDIENTES") == 0 ? "TODOS" : prop_filter);
        IntentHelper.goToEntregasWithParams(BaseActivity.this, bundle);
    }

    /**
     * True only for "metro" and "m2", compared case-sensitively; switching on a null string throws
     * NullPointerException.
     */
    public boolean isDecimalMeasure(String measure)
    {
        boolean ret = false;
        switch (measure)
        {
            case "metro":
            case "m2":
                ret = true;
                break;
        }
        return ret;
    }

    /**
     * Checks media permissions for the running Android version: images and video on 13 and later,
     * read storage on 10 to 12, write storage below that. Missing ones are requested and false is
     * returned. The callers here then do nothing more, so the user repeats the action after
     * granting.
     */
    public boolean havePermission()
    {
        List<String> permissionsToRequest = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED ) {
                permissionsToRequest.add(Manifest.permission.READ_MEDIA_IMAGES);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED ) {
                permissionsToRequest.add(Manifest.permission.READ_MEDIA_VIDEO);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
        if (!permissionsToRequest.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionsToRequest.toArray(new String[0]), REQUEST_PERMISSION_CODE);
            return false;
        }
        return true;
    }

    /**
     * Opens the system picker for one PDF; the result arrives in onActivityResult with
     * ACTION_OPEN_PDF.
     */
    public void loadPDF()
    {
        if (havePermission())
        {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("application/pdf");
            startActivityForResult(intent, Constantes.ACTION_OPEN_PDF);
        }
    }

    /**
     * Starts the scanner with the ISCHECK flag; results come back with REQUEST_SCAN_IMAGE.
     */
    public void openScanner(boolean isCheck)
    {
        if (havePermission())
        {
            Intent intent = new Intent(this, ScanActivity.class);
            intent.putExtra("ISCHECK", isCheck);
            startActivityForResult(intent, Constantes.REQUEST_SCAN_IMAGE);
        }
    }

    /**
     * Same scanner with the separate result code REQUEST_SCAN_REJECTED_IMAGE, so rejected-check
     * scans are handled on their own.
     */
    public void openScannerForRejectedChecks(boolean isCheck)
    {
        if (havePermission())
        {
            Intent intent = new Intent(this, ScanActivity.class);
            intent.putExtra("ISCHECK", isCheck);
            startActivityForResult(intent, Constantes.REQUEST_SCAN_REJECTED_IMAGE);
        }
    }

    /**
     * Posts the launch with zero delay, so it runs after the current main-thread work finishes.
     */
    public void openCamScanner()
    {
        Handler handler = new Handler();
        // Delay
        handler.postDelayed(new Runnable() {
            public void run() {

                launchCamScanner();
            }
        }, 0);
    }

    /**
     * Launches an external scanner app by package name in a new task; when it is not installed, a
     * toast says so.
     */
    public void launchCamScanner()
    {
        Intent intent = this.getPackageManager().getLaunchIntentForPackage("com.intsig.camscanner");
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        else {
            Toast.makeText(getApplicationContext(), getString(R.string.cam_scanner_not_installed), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same launch, but the given activity is finished whether or not the app was found.
     */
    public void launchCamScanner(Activity activity)
    {
        Intent intent = this.getPackageManager().getLaunchIntentForPackage("com.intsig.camscanner");
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        else {
            Toast.makeText(getApplicationContext(), getString(R.string.cam_scanner_not_installed), Toast.LENGTH_LONG).show();
        }
        activity.finish();
    }

    /**
     * Launches the updater app with the app name, the current version 530 as text and the latest
     * version recorded by CustomResponseInterceptor; a missing updater gives a toast.
     */
    public void goToAppUpdate(Activity activity)
    {
        String appName = "AV";
        long currentVersion = 530;

        Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.norlezo.updater");
        StorageHelper.getInstance().getLongPreferences("KEY_SELECTED_ORIENTATION");

        if (intent != null) {
            intent.putExtra("APP_NAME", appName);
            intent.putExtra("APP_CURRENT_VERSION", String.valueOf(currentVersion));
            intent.putExtra("APP_NEW_VERSION", String.valueOf(CustomResponseInterceptor.lastVersion));

            activity.startActivity(intent);
        }
        else {
            Toast.makeText(getApplicationContext(), getString(R.string.updater_not_installed), Toast.LENGTH_LONG).show();
        }
    }

    public void loadFiles()
    {
        if (havePermission())
        {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");

            String[] mimeTypes = new String[] {"image/*", "application/pdf"};
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);

            startActivityForResult(intent, Constantes.ACTION_OPEN_FILES);
        }
    }

    public void loadImage()
    {
        if (havePermission())
        {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(intent, Constantes.ACTION_OPEN_PDF);
        }
    }

    /**
     * Sends a login request with an empty User and false; the reply is handled by
     * VersionCheckCallback, built with this activity and 3600*1000*2, which is 7200000.
     */
    public void checkVersionAppByLogin()
    {
        UserController.getInstance().onLogin(new User(), false, new VersionCheckCallback(this, (3600*1000*2)));
    }

    /**
     * Compares the installed build 530 with the server's latest and minimum versions. Example:
     * latest 540 and min 535 give the mandatory dialog, whose second listener finishes this
     * screen; latest 540 and min 520 give the optional one; latest 530 or less shows nothing.
     * Non-numeric values throw from parseInt.
     */
    public void checkIfShouldUpgradeVersion(Api api)
    {
        if (!StringHelper.isEmpty(api.getApp_latest()) && !StringHelper.isEmpty(api.getApp_min()))
        {
            int latestVersion = Integer.parseInt(api.getApp_latest());
            int minVersion = Integer.parseInt(api.getApp_min());

            // Only the live database updates the static version numbers that goToAppUpdate reads.
            if (api.getDatabase().compareToIgnoreCase( Service.DATABASE_LIVE ) == 0)
            {
                CustomResponseInterceptor.lastVersion = latestVersion;
                CustomResponseInterceptor.minVersion = minVersion;
            }

            // chequeamos si hay una versión nueva
            if (530 < latestVersion)
            {
                // hay que actualizar
                if (530 < minVersion ) //actualizar obligatoria
                {
                    View.OnClickListener enviarReporte = view -> finish();

                    runOnUiThread(() ->
                    {
                        // Stored in AppController, so the delayed startup and resume tasks skip
                        // their work while it shows.
                        AppController.getInstance().mAlertVersionDialog =
                                DialogHelper.createUpdateAppConfirmationDialog(BaseActivity.this,
                                        getString(R.string.new_version),
                                        getString(R.string.update_confirm),
                                        getString(R.string.actualizar),
                                        new UpdateAppClickListener(BaseActivity.this),
                                        view -> enviarReporte.onClick(null));

                        if (AppController.getInstance().mAlertVersionDialog != null &&
                                !AppController.getInstance().mAlertVersionDialog.isShowing()) {
                            AppController.getInstance().mAlertVersionDialog.show();
                        }
                    });
                }
                else if (530 >= minVersion && 530 < latestVersion) {

                    View.OnClickListener enviarReporte = view -> {
                    };
                    runOnUiThread(() ->
                    {
                        AppController.getInstance().mAlertVersionDialog =
                                DialogHelper.createUpdateAppConfirmationDialog(BaseActivity.this,
                                        getString(R.string.new_version_regular),
                                        getString(R.string.update_confirm_regular_version),
                                        getString(R.string.actualizar),
                                        new UpdateAppClickListenerAlt(BaseActivity.this),
                                        enviarReporte);

                        if (AppController.getInstance().mAlertVersionDialog != null && !AppController.getInstance().mAlertVersionDialog.isShowing()) {
                            AppController.getInstance().mAlertVersionDialog.show();
                        }
                    });
                }
            }
        }
    }

    private void callFilter(DeliveryCount deliveryCount) {
        String prop_filter = deliveryCount.getDescripcion();
        EntregasActivity.filter("TODOS",
                deliveryCount.getDescripcion().compareTo("PENDIENTES") == 0 ? "TODOS" : prop_filter);
    }




    /**
     * Avatar tap: a numeric message badge above zero opens the inbox, and non-numeric badge text
     * opens the profile. Otherwise notifications open, or the profile when there is no
     * notification badge. After setMessageBadger(0) the badge text is empty, so taps go to
     * notifications.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imgNavigationAvatar) {
            // Con mensajes sin leer se muestran los mensajes; si no, las notificaciones
            if (mTxtBadgeMessages != null && mTxtBadgeMessages.getText() != null
                    && !StringHelper.isEmpty(mTxtBadgeMessages.getText().toString())) {
                try {
                    if (Integer.valueOf(mTxtBadgeMessages.getText().toString()) > 0) {
                        getMensajesRecibidos(true, false, true, MessageType.MessageType.getValue());
                        return;
                    }
                } catch (Exception e) {
                    goToProfile();
                    return;
                }
            }
            if (mTxtBadgeNotifications != null && mTxtBadgeNotifications.getText() != null) {
                try {
                    getNotificaciones(true, false, true, MessageType.NotificationType.getValue(), 1);
                } catch (Exception e) {
                    goToProfile();
                }
            } else {
                goToProfile();
            }
        }
    }

    /**
     * Returns the file cached under this name in AppController's document map, or null when the
     * map or the entry is missing.
     */
    public File getPdfFileFromMemory(String fileName){
        File file;

        Map<String, File> fileList = AppController.getInstance().getmRepoDocList();
        if(fileList!=null){
            file = fileList.get(fileName);
            return file;
        }
        return null;
    }

    /**
     * Removes the cached file entry; a missing map is ignored.
     */
    public void removePdfFileFromMemory(String fileName){
        final Map<String, File> fileList = AppController.getInstance().getmRepoDocList();
        if(fileList!=null){
            fileList.remove(fileName);
        }
    }

    /**
     * Bitmap counterpart of removePdfFileFromMemory.
     */
    public void removeImgBitmapFileFromMemory(String fileName){
        final Map<String, Bitmap> fileList =  AppController.getInstance().getmRepoDocImgList();
        if(fileList!=null){
            fileList.remove(fileName);
        }
    }

    /**
     * Bitmap counterpart of getPdfFileFromMemory, reading from a separate map.
     */
    public Bitmap getImgBitmapFileFromMemory(String fileName){
        Bitmap file;

        Map<String, Bitmap> fileList =  AppController.getInstance().getmRepoDocImgList();
        if(fileList!=null){
            file = fileList.get(fileName);
            return file;
        }
        return null;
    }

    /**
     * Uri counterpart, reading from a third map.
     */
    public Uri getImgBitmapUriFromMemory(String fileName){
        Uri file;

        Map<String, Uri> fileList =  AppController.getInstance().getmRepoDocUriList();
        if(fileList!=null){
            file = fileList.get(fileName);
            return file;
        }
        return null;
    }


    /**
     * Agrega al proncipio de la lista la opcion TODOS en base a una lista de Bancos
     */
    public List<String> normalizeBankArray(List<String>bancos){
        List<String> mArrayBancos = new ArrayList<>();
        mArrayBancos.add("TODOS");
        for (String bancoName : bancos) {
            if(bancoName !=null && !StringHelper.isEmpty(bancoName)) {
                mArrayBancos.add(bancoName);
            }
        }
        return mArrayBancos;

    }

    /**
     * Shows a one-button popup over the coordinator. The popup is held in a local that shadows the
     * mPopupWindow field, so the field is not changed.
     */
    public void showPopupNoConfirmable() {
        CoordinatorLayout cl = findViewById(R.id.coordinator);
        LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_no_confirmable, null);
        Button btnOK = popupView.findViewById(R.id.btnOk);
        PopupWindow mPopupWindow =DialogHelper.createPopup(popupView);
        btnOK.setOnClickListener((v)->{
            mPopupWindow.dismiss();
        });

        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.showAtLocation(cl, Gravity.CENTER, 0,0);
    }


    /**
     * Launches the updater with the given new version. Here APP_CURRENT_VERSION is an int extra,
     * while goToAppUpdate sends it as text. If the updater is missing, nothing happens.
     */
    public void launchUpdaterApp(String newVersion) {


        Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.norlezo.updater");

        if (launchIntent != null) {
            launchIntent.putExtra("APP_NAME", "AV");
            launchIntent.putExtra("APP_CURRENT_VERSION", 530);
            launchIntent.putExtra("APP_NEW_VERSION", newVersion);

            startActivity(launchIntent);
        }
    }


    /**
     * Returns the default user to be set as seller in the filter
     * Only returns the user if the user is only a seller and not a administrator
     */
    public String getDefaultSeller(){
        UserPermission userPermission = UserController.getInstance().getUserPermission();
        User user = UserController.getInstance().getUser();
        String defaultSeller = "TODOS";

        if(user.vendedor == 1 && userPermission.getPedidos_admin().compareTo("1") != 0){
            defaultSeller = user.usuario;
        }else{

            if(userPermission.getAdministracion().compareTo("1") != 0){
                defaultSeller = user.usuario;
            }
        }
        return defaultSeller;
    }
    /**
     * Dismisses mProgress when it is set, so it is not left over the paused screen.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (mProgress != null) {
            mProgress.dismiss();
        }
    }

    public void setTextIfExist(TextView textView, String message) {
        if (textView != null)
            textView.setText(message);
    }

    public void setVisibilityIfExist(View view, int visibility) {
        if (view != null)
            view.setVisibility(visibility);
    }

    /**
     * True when any of the client, order or general incobrable flags is 1; a null order gives
     * false.
     */
    public boolean isIncobrable(Pedido mPedido) {

        if (mPedido != null) {
            return mPedido.getCliente_incobrable() == 1 || mPedido.getPedido_incobrable() == 1 || mPedido.getIncobrable() == 1;
        }
        return false;
    }

    /**
     * The client must be non-null.
     */
    public boolean isClientIncobrable(Cliente cliente) {
        return cliente.getIncobrable() == 1;
    }

    /**
     * Both arguments must be non-null; any of the four flags at 1 gives true.
     */
    public boolean isClientOrOrderIncobrable(Cliente cliente, Pedido mPedido) {
        return mPedido.getCliente_incobrable() == 1 || mPedido.getPedido_incobrable() == 1 || mPedido.getIncobrable() == 1 || cliente.getIncobrable() == 1;
    }

    /**
     * Parses a yyyy-MM-dd date into the calendar. A parse failure is logged, and the calendar
     * keeps its previous time.
     */
    public void setCalendarTime(Calendar cal, String mDateString) {
        SimpleDateFormat formatter;
        try {
            formatter = new SimpleDateFormat("yyyy-MM-dd");

            Date mDate = formatter.parse(mDateString);

            cal.setTime(mDate);
        } catch (Exception e) {
            Log.e("ERROR", e.getMessage());
        }

    }


    /**
     * True when the order's vendedor or usuario_alta equals the user's login, ignoring case and
     * surrounding spaces, or when the user is a superuser or pedidos admin. Example: vendedor "
     * ABC" and login "abc" match.
     */
    public boolean isAdminOrSellerOrder(Pedido pedido) {
        UserPermission userPermission = UserController.getInstance().getUserPermission();
        User user = UserController.getInstance().getUser();
        return (pedido != null && !StringHelper.isEmpty(pedido.getVendedor()) && !StringHelper.isEmpty(user.usuario) && pedido.getVendedor().trim().toUpperCase().compareTo(user.usuario.trim().toUpperCase()) == 0)
                || (pedido != null && !StringHelper.isEmpty(pedido.getUsuario_alta()) && !StringHelper.isEmpty(user.usuario) && pedido.getUsuario_alta().trim().toUpperCase().compareTo(user.usuario.trim().toUpperCase()) == 0)
                || userPermission.getSuperuser().compareTo("1") == 0 || userPermission.getPedidos_admin().compareTo("1") == 0;
    }

    /**
     * Shows order details in a popup anchored on the given view. Several fields use
     * last-assignment-wins, so the order of the checks sets the priority. Tapping the client opens
     * its detail by CUIT, and the edit icon swaps to the notes popup.
     */
    public void showAdditionalInfo(final Pedido pedido, View view) {
        LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_additional_information, null);

        final TextView textPedidoNro = popupView.findViewById(R.id.txtPedidoNro);
        final TextView textCliente = popupView.findViewById(R.id.txtCliente);
        TextView textMonto = popupView.findViewById(R.id.txtMonto);
        TextView textFechaPedido = popupView.findViewById(R.id.txtFechaPedido);
        TextView textSeller = popupView.findViewById(R.id.txtSeller);
        TextView textFormaPago = popupView.findViewById(R.id.txtFormaPago);
        TextView textTipoCuenta = popupView.findViewById(R.id.txtTipoCuenta);
        TextView textCotizacion = popupView.findViewById(R.id.txtCotizacion);
        TextView textFormaEntrega = popupView.findViewById(R.id.txtFormaEntrega);
        TextView textNotas = popupView.findViewById(R.id.txtNotas);
        TextView textTipoPedido = popupView.findViewById(R.id.txtTipoPedido);
        LinearLayout linearLayoutFechaConfirmacion = popupView.findViewById(R.id.linear_FechaConfirmacion);
        LinearLayout layoutFechaEntregado = popupView.findViewById(R.id.linear_fecha_Entregado);
        TextView textFechaEntregado = popupView.findViewById(R.id.txtFechaEntregado);
        TextView textEstadoEntrega = popupView.findViewById(R.id.txtEstadoEntrega);
        TextView textFechaConfirmacion = popupView.findViewById(R.id.txtFechaConfirmacion);
        LinearLayout layoutFechaEntrega = popupView.findViewById(R.id.linear_fecha_Entrega);
        TextView textFechaEntrega = popupView.findViewById(R.id.txtFechaEntrega);
        TextView textOrderNotes = popupView.findViewById(R.id.txtOrderNotes);
        TableRow mNotasPedidoRow = popupView.findViewById(R.id.notasPedidoRow);
        TableRow mLinearNotas = popupView.findViewById(R.id.linear_notas);
        ImageView mMuestrasImg = popupView.findViewById(R.id.imgMuestras);
        ImageView mTelasImg = popupView.findViewById(R.id.imgTelas);
        ImageView mHerrajesImg = popupView.findViewById(R.id.imgHerrajes);
        ImageView mVerticalesImg = popupView.findViewById(R.id.imgVerticales);
        ImageView mDevolucionImg = popupView.findViewById(R.id.imgDevolucion);
        ImageView mEditNotes = popupView.findViewById(R.id.imgEditNotes);


        String tipoPedido = "";

        textPedidoNro.setText("#" + StringHelper.getValue(String.valueOf(pedido.getId())));
        textCliente.setText(StringHelper.getValue(pedido.getCliente()));


        // total_usd is preferred, and precio_total_usd is the fallback when it is null.
        if(pedido.getTotal_usd() == null)
            textMonto.setText("USD " + StringHelper.formatAmount(pedido.getPrecio_total_usd()));
        else
            textMonto.setText("USD " + StringHelper.formatAmount(pedido.getTotal_usd()));

        // A minus sign anywhere in the formatted amount turns it red and bold.
        if (textMonto.getText().toString().contains("-")) {
            textMonto.setTextColor(this.getResources().getColor(R.color.red));
            textMonto.setTypeface(textMonto.getTypeface(), Typeface.BOLD);
        }
        textFechaPedido.setText(pedido.getFecha());
        textSeller.setText(pedido.getVendedor_nombre());
        textFormaPago.setText(pedido.getForma_pago());
        textTipoCuenta.setText(pedido.getTipo_precio());
        setTextColor(textTipoCuenta, "KEY_ACCOUNT_TYPE");
        textCotizacion.setText("$ " + pedido.getCotizacion_dolar());
        textFormaEntrega.setText(pedido.getForma_entrega());
        textNotas.setText(pedido.getComentarios());
        mLinearNotas.setVisibility(View.VISIBLE);
        mEditNotes.setVisibility(View.VISIBLE);
        // The listener dismisses the mPopupWindow field, which is set a few lines below, before
        // any tap can happen.
        mEditNotes.setOnClickListener(v -> {
            mPopupWindow.dismiss();
            showPopupNotes(pedido, view);
        });
        mPopupWindow =DialogHelper.createPopup(popupView);
        mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        textCliente.setOnClickListener(v -> showClientDetailByCuit(pedido.getCuit()));

        //MAQUINA ESTADO//
        if (pedido.getPedido_confirmado().compareTo("1") == 0) {
            linearLayoutFechaConfirmacion.setVisibility(View.VISIBLE);
            textFechaConfirmacion.setText(pedido.getFecha_dolar());
        } else {
            linearLayoutFechaConfirmacion.setVisibility(View.VISIBLE);
            textFechaConfirmacion.setText("No Confirmado");
        }

        if (pedido.getEntregado() == 1) {
            textFechaEntrega.setText(pedido.getFecha_entregado());
        } else {
            textFechaEntrega.setText("No Entregado");
        }

        // Delivery status is decided by the order of the checks: first not confirmed, then armado
        // 0 or 1 while undelivered. pedido_entregado "1" overrides those, and borrado "1"
        // overrides everything with Cancelado.
        if (pedido.getConfirmado() == 0) {
            textEstadoEntrega.setText("Pedido no Confirmado");
        } else if (pedido.getConfirmado() == 1 && pedido.getPedido_entregado().compareTo("0") == 0) {
            if (pedido.getPedido_armado().compareTo("0") == 0) {
                textEstadoEntrega.setText("En Reparacion");
            }
            if (pedido.getPedido_armado().compareTo("1") == 0) {
                textEstadoEntrega.setText("En Reparto");
            }
        }
        if (pedido.getPedido_entregado().compareTo("1") == 0) {
            textEstadoEntrega.setText("Entregado");
            setVisibilityIfExist(layoutFechaEntregado, View.VISIBLE);
            textFechaEntregado.setText(pedido.getFecha_entregado());
        }
        if (pedido.getBorrado().compareTo("1") == 0) {
            textEstadoEntrega.setText("Cancelado");
        }

        // Order type: each flag shows its icon, and the label ends up as the last matching flag in
        // the order telas, herrajes, verticales, muestras, devolucion. devolucion also turns the
        // label red.
        if (pedido.getTelas().compareTo("1") == 0) {
            mTelasImg.setVisibility(View.VISIBLE);
            tipoPedido = this.getResources().getString(R.string.telas);
        }
        if (pedido.getHerrajes().compareTo("1") == 0) {
            mHerrajesImg.setVisibility(View.VISIBLE);
            tipoPedido = this.getResources().getString(R.string.herrajes);
        }
        if (pedido.getVerticales().compareTo("1") == 0) {
            mVerticalesImg.setVisibility(View.VISIBLE);
            tipoPedido = this.getResources().getString(R.string.verticales);
        }
        if (pedido.getMuestras().compareTo("1") == 0) {
            mMuestrasImg.setVisibility(View.VISIBLE);
            tipoPedido = this.getResources().getString(R.string.muestras);
        }
        // equals on the literal tolerates a null devolucion, unlike the compareTo checks above.
        if ("1".equals(pedido.getDevolucion())) {
            mDevolucionImg.setVisibility(View.VISIBLE);
            textTipoPedido.setTextColor(this.getResources().getColor(R.color.red));
            tipoPedido = this.getResources().getString(R.string.devolucion);



        }
        textTipoPedido.setText(tipoPedido);
    }

    /**
     * Non-empty notes update the order's comentarios locally and rebuild the info popup; empty
     * input just closes the notes popup.
     */
    private void showPopupNotes(Pedido pedido, View view) {
        PopupNotes popupNotes = new PopupNotes(BaseActivity.this,pedido);
        popupNotes.callback = (notes)-> {
            if(pedido!=null && !StringHelper.isEmpty(notes)) {
                pedido.setComentarios(notes);
                showAdditionalInfo(pedido, view);
            }
            popupNotes.dismiss();
        };
        popupNotes.show();
        popupNotes.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * True only when the config and its inner config are both present and
     * precios_especiales_suspendidos is 1.
     */
    public boolean isSpecialPriceSuspended(){
        return (UserController.getInstance().getConfig()!=null && UserController.getInstance().getConfig().getConfig()!=null && UserController.getInstance().getConfig().getConfig().getPrecios_especiales_suspendidos() == 1);
    }



    /**
     * Requests any missing runtime permissions in one batch and returns false if a request was
     * made. Storage permissions are requested only on SDK 28 and lower.
     */
    public boolean checkAndRequestPermissions() {
        List<String> listPermissionsNeeded = new ArrayList<>();

        int    phonePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        int    NetworkPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET);
        int    coarsePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        int    finePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int    storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int    storagePermissionRead = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int    callPhonePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
        int    cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);


        if (phonePermission != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);

        if (cameraPermission != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(Manifest.permission.CAMERA);

        if (NetworkPermission != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(Manifest.permission.INTERNET);

        if (coarsePermission != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        if (finePermission != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        if(Build.VERSION.SDK_INT <= 28) {
            if (storagePermission != PackageManager.PERMISSION_GRANTED)
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // The inner if is the body of the outer one, so READ_EXTERNAL_STORAGE is added only when
        // it is missing and the SDK is 28 or lower.
        if (storagePermissionRead != PackageManager.PERMISSION_GRANTED)
            if(Build.VERSION.SDK_INT <= 28) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (callPhonePermission != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(Manifest.permission.CALL_PHONE);

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }

        return true;
    }


    //Indica si el pedido no permite agregar ni quitar productos
    public boolean cantAddOrDeleteProduct(Pedido mPedido) {

        // Cases: a confirmed and verified order gives true for anyone; a confirmed, unverified
        // order gives true for non-admins; an admin otherwise gets false; an unconfirmed or null
        // order gives false.
        boolean result = false;

        // En la fase confirmado, el vendedor no puede agregar productos a los pedidos.
        if (mPedido != null && mPedido.getConfirmado() == 1 && mPedido.getVerificado() == 1) {
             result =  true;

        } else if ((mPedido != null && mPedido.getConfirmado() == 1 && !this.isUserAdmin() && mPedido.getVerificado() == 0)) {
            result =  true;
        } else if (mPedido != null && this.isUserAdmin()) {
            result =  false;
        }

        return result;
    }



    /**
     * Basic-data loader for the full client list; firstTime goes in the slot that goToClients
     * fills with its seller flag. Success marks it ready, updates progress and broadcasts
     * ALL_CLIENTES_BROADCAST. Failure also marks it ready, so the dialog can close.
     */
    public void getAllClientes(Boolean firstTime) {
        OrderController.getInstance().onGetClientes(UserController.getInstance().getUser(), firstTime,null,null, new SMResponse<ClientesResponse>() {
            @Override
            public void onSuccess(ClientesResponse response, int requestID) {
                if(BaseActivity.this.checkErrors(response.getError())) {
                    reLogin();
                    return;
                }
                BaseActivity.this.runOnUiThread(() -> {
                    mAllClientesReady =true;
                    refreshProgressStatusMessage();
                    hideLoadingBasicData();
                    sendBroadcast(new Intent("ALL_CLIENTES_BROADCAST"));

                });
            }

            @Override
            public void onFailure(IOException errorException, int requestID) {
                mAllClientesReady = true;
                refreshProgressStatusMessage();
                hideLoadingBasicData();
            }


        });
    }

    /**
     * Swallows exceptions, such as the one from unregistering a receiver that is not registered,
     * so onStop can unregister all three unconditionally.
     */
    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        try {
            super.unregisterReceiver(receiver);
        } catch (Exception ignored) {

        }


    }

    @Override
    public void onStart() {
        super.onStart();
        // The three receivers registered here are removed in onStop, so relogin, empty-data and
        // alert broadcasts reach this screen only between onStart and onStop.
        this.registerReceiver(this.alertBroadcastRelogin, new IntentFilter("RELOGIN_BROADCAST"));
        this.registerReceiver(this.mEmptyDataBroadcast, new IntentFilter("EMPTY_ACTION"));
        this.registerReceiver(this.alertBroadcast, new IntentFilter(CheckNotificationService.BROADCAST_ACTION));
    }

    @Override
    public void onStop() {
        super.onStop();
        this.unregisterReceiver(this.alertBroadcastRelogin);
        this.unregisterReceiver(this.mEmptyDataBroadcast);
        this.unregisterReceiver(this.alertBroadcast);
    }

    // Override attachBaseContext to adjust font scale globally
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(adjustFontScale(newBase));
    }

    private Context adjustFontScale(Context context) {
        // fontScale is forced to 1.0 so text ignores the system font-size setting;
        // createConfigurationContext returns a context that uses that configuration.
        Configuration configuration = context.getResources().getConfiguration();
        configuration.fontScale = 1.0f;
        return context.createConfigurationContext(configuration);
    }

    /**
     * Debug-logs a request's URL, method and body as JSON. Form bodies add each field. Multipart
     * bodies add each part's content under the value of its name="..." header, and a repeated name
     * keeps only its last part because JSONObject.put overwrites.
     */
    public void logJsonRequest(Request request) {
        try {
            StringBuilder logMessage = new StringBuilder();
            logMessage.append("URL: ").append(request.url()).append("\n");
            logMessage.append("Método: ").append(request.method()).append("\n");

            JSONObject jsonBody = new JSONObject();
            RequestBody body = request.body();

            if (body instanceof FormBody) {
                FormBody formBody = (FormBody) body;
                for (int i = 0; i < formBody.size(); i++) {
                    jsonBody.put(formBody.name(i), formBody.value(i));
                }
            } else if (body instanceof MultipartBody) {
                MultipartBody multipartBody = (MultipartBody) body;
                for (MultipartBody.Part part : multipartBody.parts()) {
                    RequestBody partBody = part.body();
                    if (partBody instanceof RequestBody) {
                        try {
                            String content = getBodyContent(partBody);
                            if (content != null) {
                                jsonBody.put(getHeaderValue(part.headers().toString()), content);
                            }
                        } catch (Exception e) {
                            logMessage.append(" - Error obteniendo parte del multipart\n");
                        }
                    }
                }
            }

            logMessage.append("Body: ").append(jsonBody.toString()).append("\n");
            Log.d("API_REQUEST", logMessage.toString());
        } catch (Exception e) {
            Log.e("API_REQUEST", "Error al loguear el request", e);
        }
    }


    /**
     * Writes the whole body into an in-memory okio Buffer and reads it back as UTF-8. An
     * IOException gives null, and the part is skipped.
     */
    private String getBodyContent(RequestBody requestBody) {
        try {
            Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);
            return buffer.readUtf8();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Extracts the first quoted name= value with a lazy match. For example, form-data;
     * name="usuario" gives usuario, and a header with no name gives unknown.
     */
    private String getHeaderValue(String headerString) {
        // Expresión regular para extraer el nombre dentro de name="..."
        Pattern pattern = Pattern.compile("name=\"(.*?)\"");
        Matcher matcher = pattern.matcher(headerString);

        if (matcher.find()) {
            return matcher.group(1);
        }
        return "unknown"; // Valor por defecto si no se encuentra
    }
}
