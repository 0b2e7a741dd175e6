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

public class BaseActivity extends AppCompatActivity implements
		NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

	public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
	private ImageView mImgAvatar, mImgLogoChino;
	private TextView mTxtTipoUsuario;
	private TextView mTxtUserName, mTxtVersion;
	/**
	 * Static, so these fields hold the badges from whichever activity last ran
	 * setupNavigationDrawer.
	 */
	public static TextView mTxtBadgeNotifications, mTxtBadgeMessages;
	public User mUser;
	private int mNotiCount, mMessageCount, mTotalNotificationCount;
	private TextView mTxtDevelopmentAlert;
	private DrawerArrowDrawable searchToggle;
	private PopupMessages mPopupMessage;
	private Toast mCloseMessage;
	public FrameLayout mFrameWait, mFrameInit;
	//stock resume.
	public static int mTotalStock;
	public static final String BROADCAST_ACTION = "PHOTO_CHOOSER_BROADCAST";
	public static final String BROADCAST_ACTION_ALL_CLIENTES = "ALL_CLIENTES_BROADCAST";
	public static final String BROADCAST_ACTION_RECONFIG = "RECONFIG_BROADCAST";
	public String messagPdBasicData;
	public boolean mStopUserInteractions = false;
	private String mStockResume[] = {"disponible"};
	private String mStockResumeKeys[] = {"KEY_STOCK_DISPONIBLE", "KEY_STOCK_RESERVADO", "KEY_STOCK_REAL"};
	private String cuitCliente;
	public String mCotizacionDolar;
	public long lastQuotationUpdate;
	public boolean shoulSearchNotifications = true;
	//OCR
	private String mOcrCuitFounded, mOcrBankFounded, mOcrSerieFounded;

	private List<File> mFiles;
	//Adapter
	private DeliveryAdapter mAdapter;
	public PopupWindow mPopupWindow;
	public PopupWindow mPopupWindowWait;
	public PopupWindow mPopupWindowInit;
	/**
	 * Read once when the activity is constructed: 10 when vendedor == 1, otherwise 9.
	 */
	public int mRequestCount = UserController.getInstance().getUser().vendedor == 1? 10 : 9; //one more request if is vendedor (1)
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
			// An empty or missing alert type is ignored. Any non-empty type other than the
			// notification key updates the message count.
			String alertType = intent.getStringExtra("KEY_NEW_ALERT");
			int alertCount = intent.getIntExtra("KEY_NEW_ALERT_COUNT", 0);
			if (!StringHelper.isEmpty(alertType)) {
				if (alertType.compareTo("KEY_NEW_NOTIFICATION_ALERT") == 0) {
					mNotiCount = alertCount;
				} else {
					mMessageCount = alertCount;
				}
				// Badge refresh touches views, so it runs on the UI thread. runOnUiThread runs it
				// immediately if already there.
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
			// Re-resolves the wait frame from the current layout before reLogin runs, so any wait
			// popup is anchored to this screen.
			mFrameWait = findViewById(R.id.frame_wait);
			reLogin();
		}
	};

	public BroadcastReceiver mEmptyDataBroadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			reLogin();
		}
	};

	public int finishedRequest;

	public ProgressDialog mLoading;
	public View mViewForSnackbar;
	private ProgressDialog mProgress;
	private ProgressDialog mProgressDialog;

	//permission helper
	public PermissionsHelper mPermission;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mUser = UserController.getInstance().getUser();
		mPermission = new PermissionsHelper(this);

		// Replaces the process-wide default handler each time any subclass is created, so an
		// uncaught exception on any thread logs, shows a toast, relaunches MainActivity and then
		// kills the process.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
			Log.e("AppCrash", "Error no manejado", e);

			// Mostrar mensaje breve
			new Thread(() -> {
				// A Toast needs a Looper on its thread, so a fresh thread prepares its own and
				// loops, rather than relying on the crashing thread.
				Looper.prepare();
				Toast.makeText(getApplicationContext(), "Error detectado. Reiniciando...", Toast.LENGTH_LONG).show();
				Looper.loop();
			}).start();

			// Reiniciar app
			Intent intent = new Intent(getApplicationContext(), MainActivity.class);
			// Starting from the application context requires NEW_TASK, and CLEAR_TASK drops the
			// existing back stack so the restart begins from MainActivity alone.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);

			try {
				// Gives the toast and the restart intent about one second to be handed off before
				// the process is killed.
				Thread.sleep(1000);
			} catch (InterruptedException interruptedException) {
				interruptedException.printStackTrace();
			}
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		});

		//Check for messages at start of app
		new Handler().postDelayed(() -> {
			if (AppController.getInstance().mAlertVersionDialog != null && AppController.getInstance().mAlertVersionDialog.isShowing()) {
				//if Alert version is shown not run.
				return;
			}

			if(UserController.getInstance().getUser() != null) {
				//Notification.
				getNotificaciones(false, true, false, MessageType.NotificationType.getValue(), 1);
				//Message.
				getMensajesRecibidos(false, true, false, MessageType.MessageType.getValue());
			}
		}, 5000);
	}

	public void showPopupWait() {
		// The popup is inflated once and reused on later calls.
		if (mPopupWindowWait == null) {
			//Creamos el popup con la vista
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View popupView = inflater.inflate(R.layout.popup_wait, null);
			mPopupWindowWait = DialogHelper.createPopupNotClickeable(popupView);
			mPopupWindowWait.setOutsideTouchable(false);
			mPopupWindowWait.setFocusable(false);
		}

		// Any failure to show, such as a missing anchor frame, is swallowed, and the popup simply
		// does not appear.
		try {
			//Mostramos el popup en el layout principal
			mPopupWindowWait.showAtLocation(mFrameWait, Gravity.CENTER, 0, 0);
		} catch (Exception e) {
		}
	}

	/**
	 * Same pattern as showPopupWait, but anchored to mFrameInit, and creation failures are
	 * swallowed as well.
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
	 * Tablets follow the stored choice: 1 is landscape, and 0 or any other value is portrait.
	 * Phones are always portrait.
	 */
	public void setOrientation () {
		long orientation = StorageHelper.getInstance().getLongPreferences("KEY_SELECTED_ORIENTATION");

		if (ResourcesHelper.isTablet(getApplicationContext())) {

			switch ((int) orientation) {
				case 1:
					// Horizontal
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					break;
				case 0:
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

	private void setHamburgerListener() {
		Toolbar toolbar = findViewById(R.id.toolbar);

		// When the stored database is the development one, the toolbar turns red so that
		// environment is visible.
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

		// Toggles the drawer. The keyboard is hidden only when opening it.
		toolbar.setNavigationOnClickListener(view -> {
			if (drawer.isDrawerOpen(GravityCompat.START)) {
				drawer.closeDrawer(GravityCompat.START);
			} else {
				drawer.openDrawer(GravityCompat.START);
				ResourcesHelper.hideKeyboard(this);
			}
		});
	}

	public void setListenerIfExists(View view, View.OnClickListener listener) {
		if (view != null) {
			view.setOnClickListener(listener);
		}
	}

	public void setupActionBarWithBackButton() {
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Does nothing when the layout has no toolbar. Otherwise it wires the drawer, adjusts menu
	 * items by permission and fills the header.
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
				if (userPermission.getComisiones() == 1) {
					// Menu entries are addressed by position (group 3, sub-items 4 and 5), so
					// reordering the drawer menu changes which items these lines show.
					navigationView.getMenu().getItem(3).getSubMenu().getItem(4).setVisible(true);
					navigationView.getMenu().getItem(3).getSubMenu().getItem(5).setVisible(true);
				}
			}

			if (UserController.getInstance().getCajaPermisos() == null || UserController.getInstance().getCajaPermisos().getCajas_permisos() == null || UserController.getInstance().getCajaPermisos().getCajas_permisos().size() == 0) {
				// Hides the first entry of group 4 when the user has no caja permissions at all: a
				// null holder, a null list or an empty list.
				navigationView.getMenu().getItem(4).getSubMenu().getItem(0).setVisible(false);
			}

			navigationView.setNavigationItemSelectedListener(this);

			View headerView = navigationView.getHeaderView(0);
			mTxtUserName = headerView.findViewById(R.id.txtUserName);
			mTxtVersion = headerView.findViewById(R.id.txtVersionInfo);
			mTxtBadgeNotifications = headerView.findViewById(R.id.notif_count);
			mTxtBadgeMessages = headerView.findViewById(R.id.message_count);
			mImgLogoChino = headerView.findViewById(R.id.imgLogoChino);
			mTxtTipoUsuario = headerView.findViewById(R.id.txtTipoUsuario);
			mTxtVersion.setText(getString(R.string.version_title) + "1.12.5.l.530.070425");
			mImgAvatar = headerView.findViewById(R.id.imgNavigationAvatar);
			// The avatar is shown only when the user has an image URL; otherwise it keeps its
			// layout visibility.
			if(mUser != null && !StringHelper.isEmpty(mUser.imagen)) {
				mImgAvatar.setVisibility(View.VISIBLE);
				mImgAvatar.setOnClickListener(this);
				// Cargar imagen circular
				String imageUrl = mUser.imagen.replace("http:", "https:");
				ResourcesHelper.loadCircleImage(this, imageUrl, mImgAvatar, 90, 90);
			}
			if (userPermission != null) {
				if (userPermission.getSolo_telas().compareTo("1") == 0) {
					mImgLogoChino.setImageDrawable(getResources().getDrawable(R.drawable.sunshine_fabrics_logo_white));
					mTxtTipoUsuario.setText(getResources().getText(R.string.sunshine_fabrics_ventas));
				}
			}

			if (userPermission != null) {
				// Checked after solo_telas, so when both flags are "1" the herrajes logo and title
				// win.
				if (userPermission.getSolo_herrajes().compareTo("1") == 0) {
					mImgLogoChino.setImageDrawable(getResources().getDrawable(R.drawable.herrajes_version));
					mTxtTipoUsuario.setText(getResources().getText(R.string.herrajes_express_ventas));
				}
			}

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
	 * finishAffinity closes every activity in this task, then System.exit ends the process.
	 */
	public void exitApp() {
		finishAffinity();
		finish();
		System.exit(0);
	}

	/**
	 * Shows the view for sellers (vendedor == 1), superusers and pedidos admins, and hides it for
	 * everyone else. A missing user or permission set triggers reLogin and leaves the view's
	 * visibility unchanged.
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
	 * Filter keys are shared between screens. For example, KEY_PERIOD_FILTERED is cleared here and
	 * also by the stock detail, sales detail, caja and payments resets, so clearing one screen
	 * also clears that filter for the others.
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

	public void removeFilterStock() {
		StorageHelper.getInstance().remove("KEY_CODIGO_UNICO");
		StorageHelper.getInstance().remove("KEY_CATEGORIE_FILTERED");
		StorageHelper.getInstance().remove("KEY_ORDER_BY_FILTERED");
		StorageHelper.getInstance().remove("KEY_SOLO_STOCK");
	}

	/**
	 * Pending-payments state is stored under the plain key "ORDER".
	 */
	public void removePagosPendientesFilters() {
		StorageHelper.getInstance().remove("ORDER");
	}

	public void removeFilterDetalleVentas() {
		StorageHelper.getInstance().remove("KEY_PERIOD_FILTERED");
		StorageHelper.getInstance().remove("KEY_CATEGORIE_FILTERED");
		StorageHelper.getInstance().remove("KEY_CODIGO_UNICO");
	}

	public void removeFilterVentaDetalle() {
		StorageHelper.getInstance().remove("KEY_SELLER_FILTERED");
		StorageHelper.getInstance().remove("KEY_PERIOD_FILTERED");
		StorageHelper.getInstance().remove("KEY_COLOR_FILTERED");
		StorageHelper.getInstance().remove("KEY_MEDIDA_FILTERED");
		StorageHelper.getInstance().remove("KEY_DISCONTINUO_FILTERED");
		StorageHelper.getInstance().remove("KEY_TMF_TYPE");
	}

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

	public void removeFilterPricesListHerrajes() {
		StorageHelper.getInstance().remove("KEY_CATEGORIE_FILTERED");
		StorageHelper.getInstance().remove("KEY_CODIGO_PRODUCTO");
		StorageHelper.getInstance().remove("KEY_DISCONTINUO_FILTERED");
		StorageHelper.getInstance().remove("KEY_SOLO_STOCK");
	}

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

}
