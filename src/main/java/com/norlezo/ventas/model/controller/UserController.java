/*
 * Keeps the signed-in user's session for the app and routes its server calls. One shared instance
 * is built lazily and, when constructed, reads back the user, permissions and cached lookup data
 * that were stored as Gson JSON through StorageHelper. Each on* method builds a request through
 * SMRestServices, wraps the caller's SMResponse callback and submits it with newCall. The login,
 * permission, config, banks, caja permisos, caja usuarios and home handlers first keep the
 * response in a field, and all but home also write it to storage. The cached getters then return
 * that data until clearCacheData or clearUserData drops it.
 */
package com.norlezo.ventas.model.controller;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.norlezo.ventas.api.response.BancosResponse;
import com.norlezo.ventas.api.response.CajaPermisosResponse;
import com.norlezo.ventas.api.response.CajaUsuariosResponse;
import com.norlezo.ventas.api.response.CatalogoResponse;
import com.norlezo.ventas.api.response.ClienteByCuitResponse;
import com.norlezo.ventas.api.response.ClienteLoginResponse;
import com.norlezo.ventas.api.response.ClienteMovimientosResponse;
import com.norlezo.ventas.api.response.ClienteNotasResponse;
import com.norlezo.ventas.api.response.ClientePagosCajaResponse;
import com.norlezo.ventas.api.response.ClientePagosChequeResponse;
import com.norlezo.ventas.api.response.ClientePrecioAltaResponse;
import com.norlezo.ventas.api.response.ClientePrecioEliminarResponse;
import com.norlezo.ventas.api.response.ClientePrecioModificarResponse;
import com.norlezo.ventas.api.response.ComisionesResponse;
import com.norlezo.ventas.api.response.ConfigResponse;
import com.norlezo.ventas.api.response.ContactoAgregarResponse;
import com.norlezo.ventas.api.response.ContactoEditarResponse;
import com.norlezo.ventas.api.response.ContactosEmailResponse;
import com.norlezo.ventas.api.response.ContactosResponse;
import com.norlezo.ventas.api.response.DetalleVentasResponse;
import com.norlezo.ventas.api.response.EnviarMensajeResponse;
import com.norlezo.ventas.api.response.GastosResponse;
import com.norlezo.ventas.api.response.HomeResponse;
import com.norlezo.ventas.api.response.ImportacionesResponse;
import com.norlezo.ventas.api.response.LoginResponse;
import com.norlezo.ventas.api.response.MensajeLeidoResponse;
import com.norlezo.ventas.api.response.MensajesResponse;
import com.norlezo.ventas.api.response.ModificarClienteResponse;
import com.norlezo.ventas.api.response.NotificacionLeidaResponse;
import com.norlezo.ventas.api.response.NotificacionesEliminarViejasResponse;
import com.norlezo.ventas.api.response.NotificacionesResponse;
import com.norlezo.ventas.api.response.NotificacionesTodoLeidoResponse;
import com.norlezo.ventas.api.response.NuevoClienteResponse;
import com.norlezo.ventas.api.response.PedidoSendEmailResponse;
import com.norlezo.ventas.api.response.PricesListResponse;
import com.norlezo.ventas.api.response.ProductosResponse;
import com.norlezo.ventas.api.response.RiesgoCrediticioResponse;
import com.norlezo.ventas.api.response.TransporteEliminarResponse;
import com.norlezo.ventas.api.response.TransporteModificarResponse;
import com.norlezo.ventas.api.response.TransporteNuevoResponse;
import com.norlezo.ventas.api.response.UsuarioResponse;
import com.norlezo.ventas.api.response.VentasCobrosResponse;
import com.norlezo.ventas.application.AppController;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.TokenType;
import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.ClientePrecio;
import com.norlezo.ventas.model.entity.Contacto;
import com.norlezo.ventas.model.entity.Filter;
import com.norlezo.ventas.model.entity.FilterCompra;
import com.norlezo.ventas.model.entity.FilterVentaProductoDetalle;
import com.norlezo.ventas.model.entity.Transportista;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.entity.UserPermission;
import com.norlezo.ventas.model.entity.UserToken;
import com.norlezo.ventas.model.rest.SMRestServices;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

/**
 * Most members are thin wrappers that forward success and failure unchanged; the ones that save
 * data or turn a response into a failure carry their own comments below.
 */
public class UserController {
    /**
     * Intent action sent by sendEmptyBroadcast whenever getUser or getUserPermission finds no
     * stored value, so listeners can react to a missing session.
     */
    public static final String BROADCAST_EMPTY_ACTION = "EMPTY_ACTION";

    /**
     * Created on the first getInstance call and reused afterwards; getInstance never replaces it.
     */
    private static UserController instance;
    /**
     * Restored from the USER_KEY entry at construction and replaced by saveUser; null until one of
     * those supplies a user, which getUser guards against.
     */
    private User user;
    /**
     * Restored from USER_PERMISSION_KEY at construction and replaced by onUser through
     * saveUserPermission.
     */
    private UserPermission userPermission;
    /**
     * Replaced only by a non-null onConfig response; saveConfig also fills userList from it.
     */
    private ConfigResponse config;
    private BancosResponse banks;
    private CajaPermisosResponse cajaPermisos;
    private CajaUsuariosResponse cajaUsuarios;
    /**
     * Filled from the config response's user list by saveUsers, or from the KEY_USERS entry at
     * construction.
     */
    private List<User> userList;
    /**
     * Held in memory only: no save method writes it to storage, so it is null after a restart
     * until onHome runs again.
     */
    private HomeResponse home;
    /**
     * Read from the REMEMBER_LOGIN flag during construction.
     */
    private boolean rememberPassword;

    /**
     * Storage key of the push token that sendTokenIfNeeded compares against; clearUserData removes
     * it.
     */
    private final String TOKEN = "token";
    private final String USER_KEY = "user";
    private final String USER_PERMISSION_KEY = "userPermission";
    private final String IS_USER_LOGGED_KEY = "is_logged";

    /**
     * Public storage key for the remember flag; saveUser writes it and clearUserData removes it.
     */
    public final String REMEMBER_LOGIN = "remember";


    /**
     * Synchronized so that two threads calling at the same time cannot each see a null instance
     * and build two controllers.
     */
    public synchronized static UserController getInstance() {
        if (instance == null) {
            instance = new UserController();
        }

        return instance;
    }

    /**
     * Every construction reloads all cached fields from storage, so cached getters are filled
     * before any network call has run.
     */
    public UserController() {
        loadFromSharedPreference();
    }

    /**
     * Only the in-memory copies are dropped; the stored JSON stays, and the user, permissions and
     * user list are kept. The getters for these five fields return null until their fetch methods
     * run again.
     */
    public void clearCacheData() {
        config = null;
        home = null;
        cajaUsuarios = null;
        banks = null;
        cajaPermisos = null;
    }

    /**
     * Success needs both a user object and a non-empty password hash in the response; only then is
     * the user saved and the session marked as logged in.
     */
    public void onLogin(final User u, final boolean rememberPassword, final SMResponse<LoginResponse> onCompletion) {
        SMRestServices.newCall(SMRestServices.<LoginResponse>createLoginRequest(u, new SMResponse<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse response, int code) {
                if (response != null) {
                    if (response.getUser() != null && !StringHelper.isEmpty(response.getPassword_hash())) {
                        // Puts the password the caller typed on the returned user, so the saved
                        // and in-memory user carries that value and saveUser can decide whether to
                        // keep it.
                        response.getUser().password = u.password;
                        // The user is saved before doLogin sets the logged flag, so isUserLogged
                        // becomes true only once a user has been stored.
                        saveUser(response.getUser(), rememberPassword);
                        doLogin(response);
                    } else if (!StringHelper.isEmpty(response.getError()) && response.getError().compareTo("APP Error") != 0) {
                        onFailure(new IOException(), 500);
                    }
                }

                // The caller still gets the raw response and code after any saving, so it can read
                // the error text itself.
                onCompletion.onSuccess(response, code);
            }

            @Override
            public void onFailure(IOException error, int code) {
                onCompletion.onFailure(error, code);
            }
        }), 2);
    }

    /**
     * Loads the permission set for the user; a response without usuario_premisos is reported as a
     * failure with code 500 and the stored permissions are left as they were.
     */
    public void onUser(User u, final SMResponse<UsuarioResponse> onCompletion) {
        SMRestServices.newCall(SMRestServices.<UsuarioResponse>createUsuarioRequest(u, new SMResponse<UsuarioResponse>() {
            @Override
            public void onSuccess(UsuarioResponse response, int code) {

                if (response != null) {

                    if (response != null && response.getUsuario_premisos() != null) {
                        // Goes through saveUserPermission, so the permissions are both held in
                        // memory and written under USER_PERMISSION_KEY.
                        saveUserPermission(response.getUsuario_premisos());
                    } else {
                        onFailure(new IOException(), 500);
                    }
                }

                onCompletion.onSuccess(response, code);
            }

            @Override
            public void onFailure(IOException error, int code) {
                onCompletion.onFailure(error, code);
            }
        }), 2);
    }

    /**
     * Fetches caja usuarios and caches them before forwarding; this request is submitted with 3 as
     * newCall's second argument, where most others pass 2.
     */
    public void onGetCajaUsuarios(User u, final SMResponse<CajaUsuariosResponse> onCompletion) {
        SMRestServices.newCall(SMRestServices.<CajaUsuariosResponse>createCajaUsuariosRequest(u, new SMResponse<CajaUsuariosResponse>() {
            @Override
            public void onSuccess(CajaUsuariosResponse response, int code) {
                // Unlike the config, banks and caja permisos handlers there is no null check here,
                // so whatever arrives replaces the cached value.
                saveCajaUsuarios(response);

                onCompletion.onSuccess(response, code);
            }

            @Override
            public void onFailure(IOException error, int code) {
                onCompletion.onFailure(error, code);
            }
        }), 3);
    }

    /**
     * Keeps the home data only through setHome, in memory, before forwarding it to the caller.
     */
    public void onHome(User u, final SMResponse<HomeResponse> onCompletion) {
        SMRestServices.newCall(SMRestServices.<HomeResponse>createHomeRequest(u, new SMResponse<HomeResponse>() {
            @Override
            public void onSuccess(HomeResponse response, int code) {
                setHome(response);

                onCompletion.onSuccess(response, code);
            }

            @Override
            public void onFailure(IOException error, int code) {
                onCompletion.onFailure(error, code);
            }
        }), 2);
    }

    /**
     * A null response leaves the previously cached caja permisos in place; a non-null one is
     * cached in memory and in storage.
     */
    public void onCajaPermisos(User u, final SMResponse<CajaPermisosResponse> onCompletion) {
        SMRestServices.newCall(SMRestServices.<CajaPermisosResponse>createCajaPermisosRequest(u, new SMResponse<CajaPermisosResponse>() {
            @Override
            public void onSuccess(CajaPermisosResponse response, int code) {
                if (response != null) {
                    saveCajaPermisos(response);
                }

                onCompletion.onSuccess(response, code);
            }

            @Override
            public void onFailure(IOException error, int code) {
                onCompletion.onFailure(error, code);
            }
        }), 2);
    }

    /**
     * Fetches the configuration; saveConfig runs only for a non-null response because it reads the
     * user list from it.
     */
    public void onConfig(User u, final SMResponse<ConfigResponse> onCompletion) {
        SMRestServices.newCall(SMRestServices.<ConfigResponse>createConfigRequest(u, new SMResponse<ConfigResponse>() {
            @Override
            public void onSuccess(ConfigResponse response, int code) {

                if (response != null) {

                    saveConfig(response);
                }

                onCompletion.onSuccess(response, code);
            }

            @Override
            public void onFailure(IOException error, int code) {
                onCompletion.onFailure(error, code);
            }
        }), 2);
    }

    /**
     * A null response keeps the last cached bank list; a non-null one is stored under KEY_BANKS.
     */
    public void onGetBancos(User u, final SMResponse<BancosResponse> onCompletion) {
        SMRestServices.newCall(SMRestServices.<BancosResponse>createBancosRequest(u, new SMResponse<BancosResponse>() {
            @Override
            public void onSuccess(BancosResponse response, int code) {
                if (response != null) {

                    saveBanks(response);
                }

                onCompletion.onSuccess(response, code);
            }

            @Override
            public void onFailure(IOException error, int code) {
                onCompletion.onFailure(error, code);
            }
        }), 2);
    }

    /**
     * page, pageSize and nuevos are passed on as strings unchanged; the result is forwarded
     * without being cached.
     */
    public void onGetNotificaciones(User u, String page, String pageSize, String nuevos, final SMResponse<NotificacionesResponse> onCompletion) {
        SMRestServices.newCall(SMRestServices.<NotificacionesResponse>createNotificacionesRequest(u, page, pageSize, nuevos, new SMResponse<NotificacionesResponse>() {
            @Override
            public void onSuccess(NotificacionesResponse response, int code) {
                onCompletion.onSuccess(response, code);
            }

            @Override
            public void onFailure(IOException error, int code) {
                onCompletion.onFailure(error, code);
            }
        }), 2);
    }

    /**
     * Sends the id of one notification to be marked as read and forwards the reply unchanged.
     */
    public void onReadNotification(User user, String id, final SMResponse<NotificacionLeidaResponse> onCompletion) {
        SMRestServices.newCall(SMRestServices.<NotificacionLeidaResponse>createNotificacionLeidaRequest(user, id,
                new SMResponse<NotificacionLeidaResponse>() {
                    @Override
                    public void onSuccess(NotificacionLeidaResponse response, int code) {
                        onCompletion.onSuccess(response, code);
                    }

                    @Override
                    public void onFailure(IOException error, int code) {
                        onCompletion.onFailure(error, code);
                    }
                }), 2);
    }

    /**
     * lastCode is handed to the request as given; received messages are forwarded without caching.
     */
    public void onGetMensajesRecibidos(User u, String lastCode, final SMResponse<MensajesResponse> onCompletion) {
        SMRestServices.newCall(SMRestServices.<MensajesResponse>createMensajesRecibidosRequest(u, lastCode, new SMResponse<MensajesResponse>() {
            @Override
            public void onSuccess(MensajesResponse response, int code) {
                onCompletion.onSuccess(response, code);
            }

            @Override
            public void onFailure(IOException error, int code) {
                onCompletion.onFailure(error, code);
            }
        }), 2);
    }

    /**
     * Takes no User argument: the request uses getUser(), so with no stored user it broadcasts
     * EMPTY_ACTION and goes out with a blank User.
     */
    public void onGetClienteNotas(String codigoCliente, final SMResponse<ClienteNotasResponse> onCompletion) {
        SMRestServices.newCall(SMRestServices.<ClienteNotasResponse>createClienteNotasRequest(getUser(), codigoCliente, new SMResponse<ClienteNotasResponse>() {
            @Override
            public void onSuccess(ClienteNotasResponse response, int code) {
                onCompletion.onSuccess(response, code);
            }

            @Override
            public void onFailure(IOException error, int code) {
                onCompletion.onFailure(error, code);
            }
        }), 2);
    }

    public void onReadMessage(User user, String id, final SMResponse<MensajeLeidoResponse> onCompletion) {
        SMRestServices.newCall(SMRestServices.<MensajeLeidoResponse>createMensajeLeidoRequest(user, id,
                new SMResponse<MensajeLeidoResponse>() {
                    @Override
                    public void onSuccess(MensajeLeidoResponse response, int code) {
                        onCompletion.onSuccess(response, code);
                    }

                    @Override
                    public void onFailure(IOException error, int code) {
                        onCompletion.onFailure(error, code);
                    }
                }), 2);
    }

    /**
     * Same flow as the received-messages call, but builds the sent-messages request.
     */
    public void onGetMensajesEnviados(User u, String lastCode, final SMResponse<MensajesResponse> onCompletion) {
        SMRestServices.newCall(SMRestServices.<MensajesResponse>createMensajesEnviadosRequest(u, lastCode, new SMResponse<MensajesResponse>() {
            @Override
            public void onSuccess(MensajesResponse response, int code) {
                onCompletion.onSuccess(response, code);
            }

            @Override
            public void onFailure(IOException error, int code) {
                onCompletion.onFailure(error, code);
            }
        }), 2);
    }

    /**
     * Also builds its request from getUser() rather than a parameter, so it depends on a user
     * having been saved or restored.
     */
    public void onGetClienteByCuit(String cuit, final SMResponse<ClienteByCuitResponse> onCompletion) {
        SMRestServices.newCall(SMRestServices.<ClienteByCuitResponse>createClienteByCuitRequest(getUser(), cuit, new SMResponse<ClienteByCuitResponse>() {
            @Override
            public void onSuccess(ClienteByCuitResponse response, int code) {
                onCompletion.onSuccess(response, code);
            }

            @Override
            public void onFailure(IOException error, int code) {
                onCompletion.onFailure(error, code);
            }
        }), 2);
    }

    /**
     * The u parameter is not passed on; the request is built from the stored user returned by
     * getUser().
     */
    public void onRiesgoCrediticio(User u, Filter filter, final SMResponse<RiesgoCrediticioResponse> onCompletion) {
        SMRestServices.newCall(SMRestServices.<RiesgoCrediticioResponse>createRiesgoCrediticioRequest(getUser(), filter, new SMResponse<RiesgoCrediticioResponse>() {
            @Override
            public void onSuccess(RiesgoCrediticioResponse response, int code) {
                onCompletion.onSuccess(response, code);
            }

            @Override
            public void onFailure(IOException error, int code) {
                onCompletion.onFailure(error, code);
            }
        }), 2);
    }

    public void onGetMensajesTodos(User u, final SMResponse<MensajesResponse> onCompletion) {
        SMRestServices.newCall(SMRestServices.<MensajesResponse>createMensajesTodosRequest(u, new SMResponse<MensajesResponse>() {
            @Override
            public void onSuccess(MensajesResponse response, int code) {
                onCompletion.onSuccess(response, code);
            }

            @Override
            public void onFailure(IOException error, int code) {
                onCompletion.onFailure(error, code);
            }
        }), 2);
    }

    /**
     * Recipient, subject and body strings go into the request unchanged; the reply is forwarded as
     * is.
     */
    public void onSendMessage(User u, String destinatario, String asunto, String mensaje, final SMResponse<EnviarMensajeResponse> onCompletion) {
        SMRestServices.newCall(SMRestServices.<EnviarMensajeResponse>createEnviarMensajeRequest(u, destinatario, asunto, mensaje, new SMResponse<EnviarMensajeResponse>() {
            @Override
            public void onSuccess(EnviarMensajeResponse response, int code) {
                onCompletion.onSuccess(response, code);
            }

            @Override
            public void onFailure(IOException error, int code) {
                onCompletion.onFailure(error, code);
            }
        }), 2);
    }

    /**
     * The FilterCompra object is handed to the request builder as given; expense results are not
     * cached.
     */
    public void onGetGastos(User user, FilterCompra filterCompra, final SMResponse<GastosResponse> onCompletion) {
        SMRestServices.newCall(SMRestServices.<GastosResponse>createGastosRequest(user, filterCompra, new SMResponse<GastosResponse>() {
            @Override
            public void onSuccess(GastosResponse response, int code) {
                onCompletion.onSuccess(response, code);
            }

            @Override
            public void onFailure(IOException error, int code) {
                onCompletion.onFailure(error, code);
            }
        }), 2);
    }

    /**
     * openFilter is passed through as a string; contrast onGetContactosEmail, which uses an
     * overload of the same builder.
     */
    public void onGetContactos(User u, String openFilter, final SMResponse<ContactosResponse> onCompletion) {
        SMRestServices.newCall(SMRestServices.<ContactosResponse>createContactosRequest(u, openFilter, new SMResponse<ContactosResponse>() {
            @Override
            public void onSuccess(ContactosResponse response, int code) {
                onCompletion.onSuccess(response, code);
            }

            @Override
            public void onFailure(IOException error, int code) {
                onCompletion.onFailure(error, code);
            }
        }), 2);
    }

    /**
     * Fetches the contacts of one client, identified by the cliente string.
     */
    public void onGetContactosByCliente(User u, String cliente, final SMResponse<ContactosResponse> onCompletion) {
        SMRestServices.newCall(SMRestServices.<ContactosResponse>createContactosByClienteRequest(u, cliente, new SMResponse<ContactosResponse>() {
            @Override
            public void onSuccess(ContactosResponse response, int code) {
                onCompletion.onSuccess(response, code);
            }

            @Override
            public void onFailure(IOException error, int code) {
                onCompletion.onFailure(error, code);
            }
        }), 2);
    }

    public void onContactoAgregar(User u, Contacto contacto, final SMResponse<ContactoAgregarResponse> onCompletion) {
        SMRestServices.newCall(SMRestServices.<ContactoAgregarResponse>createContactoAgregarRequest(u, contacto, new SMResponse<ContactoAgregarResponse>() {
            @Override
            public void onSuccess(ContactoAgregarResponse response, int code) {
                onCompletion.onSuccess(response, code);
            }

            @Override
            public void onFailure(IOException error, int code) {
                onCompletion.onFailure(error, code);
            }
        }), 2);
    }

    /**
     * Creates a client from the Cliente entity; the server's reply is forwarded without local
     * changes.
     */
    public void onNuevoCliente(User u, Cliente cliente, final SMResponse<NuevoClienteResponse> onCompletion) {
        SMRestServices.newCall(SMRestServices.<NuevoClienteResponse>createNuevoClienteRequest(u, cliente, new SMResponse<NuevoClienteResponse>() {
            @Override
            public void onSuccess(NuevoClienteResponse response, int code) {
                onCompletion.onSuccess(response, code);
            }

            @Override
            public void onFailure(IOException error, int code) {
                onCompletion.onFailure(error, code);
            }
        }), 2);
    }

    public void onEdicionCliente(User u, Cliente cliente, final SMResponse<ModificarClienteResponse> onCompletion) {
        SMRestServices.newCall(SMRestServices.<ModificarClienteResponse>createModificarClienteRequest(u, cliente, new SMResponse<ModificarClienteResponse>() {
            @Override
            public void onSuccess(ModificarClienteResponse response, int code) {
                onCompletion.onSuccess(response, code);
            }

            @Override
            public void onFailure(IOException error, int code) {
                onCompletion.onFailure(error, code);
            }
        }), 2);
    }

    public void onContactoEditar(User u, Contacto contacto, final SMResponse<ContactoEditarResponse> onCompletion) {
        SMRestServices.newCall(SMRestServices.<ContactoEditarResponse>createContactoEditarRequest(u, contacto, new SMResponse<ContactoEditarResponse>() {
            @Override
            public void onSuccess(ContactoEditarResponse response, int code) {
                onCompletion.onSuccess(response, code);
            }

            @Override
            public void onFailure(IOException error, int code) {
                onCompletion.onFailure(error, code);
            }
        }), 2);
    }

    public void onGetComisiones(User u, final SMResponse<ComisionesResponse> onCompletion) {
        SMRestServices.newCall(SMRestServices.<ComisionesResponse>createComisionesRequest(u, new SMResponse<ComisionesResponse>() {
            @Override
            public void onSuccess(ComisionesResponse response, int code) {
                onCompletion.onSuccess(response, code);
            }

            @Override
            public void onFailure(IOException error, int code) {
                onCompletion.onFailure(error, code);
            }
        }), 2);
    }

    /**
     * The price entry is sent with the stored user from getUser(), like the other cliente precio
     * calls.
     */
    public void onClientePrecioAlta(ClientePrecio clientePrecio, final SMResponse<ClientePrecioAltaResponse> onCompletion) {
        SMRestServices.newCall(SMRestServices.<ClientePrecioAltaResponse>createClientePrecioAltaRequest(getUser(), clientePrecio, new SMResponse<ClientePrecioAltaResponse>() {
            @Override
            public void onSuccess(ClientePrecioAltaResponse response, int code) {
                onCompletion.onSuccess(response, code);
            }

            @Override
            public void onFailure(IOException error, int code) {
                onCompletion.onFailure(error, code);
            }
        }), 2);
    }

    /**
     * Takes both the client id and the price id; the user again comes from getUser().
     */
    public void onClientePrecioEliminar(String idCliente, String idPrecio, final SMResponse<ClientePrecioEliminarResponse> onCompletion) {
        SMRestServices.newCall(SMRestServices.<ClientePrecioEliminarResponse>createClientePrecioEliminarRequest(getUser(), idCliente, idPrecio, new SMResponse<ClientePrecioEliminarResponse>() {
            @Override
            public void onSuccess(ClientePrecioEliminarResponse response, int code) {
                onCompletion.onSuccess(response, code);
            }

            @Override
            public void onFailure(IOException error, int code) {
                onCompletion.onFailure(error, code);
            }
        }), 2);
    }

    public void onClientePrecioModificar(ClientePrecio clientePrecio, final SMResponse<ClientePrecioModificarResponse> onCompletion) {
        SMRestServices.newCall(SMRestServices.<ClientePrecioModificarResponse>createClientePrecioModificarRequest(getUser(), clientePrecio, new SMResponse<ClientePrecioModificarResponse>() {
            @Override
            public void onSuccess(ClientePrecioModificarResponse response, int code) {
                onCompletion.onSuccess(response, code);
            }

            @Override
            public void onFailure(IOException error, int code) {
                onCompletion.onFailure(error, code);
            }
        }), 2);
    }

    /**
     * Cash payments for one client, requested with the stored user via getUser().
     */
    public void onClientePagoCaja(String clienteId, final SMResponse<ClientePagosCajaResponse> onCompletion) {
        SMRestServices.newCall(SMRestServices.<ClientePagosCajaResponse>createClientePagoCajaRequest(getUser(), clienteId, new SMResponse<ClientePagosCajaResponse>() {
            @Override
            public void onSuccess(ClientePagosCajaResponse response, int code) {
                onCompletion.onSuccess(response, code);
            }

            @Override
            public void onFailure(IOException error, int code) {
                onCompletion.onFailure(error, code);
            }
        }), 2);
    }

    public void onClientePagoCheque(String clienteId, final SMResponse<ClientePagosChequeResponse> onCompletion) {
        SMRestServices.newCall(SMRestServices.<ClientePagosChequeResponse>createClientePagoChequeRequest(getUser(), clienteId, new SMResponse<ClientePagosChequeResponse>() {
            @Override
            public void onSuccess(ClientePagosChequeResponse response, int code) {
                onCompletion.onSuccess(response, code);
            }

            @Override
            public void onFailure(IOException error, int code) {
                onCompletion.onFailure(error, code);
            }
        }), 2);
    }

    /**
     * Products are fetched one page at a time; page is passed through as a string.
     */
    public void onGetProductos(User user, String page, final SMResponse<ProductosResponse> onCompletion) {
        SMRestServices.newCall(SMRestServices.<ProductosResponse>createProductosRequest(user, page, new SMResponse<ProductosResponse>() {
            @Override
            public void onSuccess(ProductosResponse response, int code) {
                onCompletion.onSuccess(response, code);
            }

            @Override
            public void onFailure(IOException error, int code) {
                onCompletion.onFailure(error, code);
            }
        }), 2);
    }

    /**
     * The Activity is handed to the request builder along with the filter and page.
     */
    public void onGetPricesList(Activity activity, User user, Filter filter, String page, final SMResponse<PricesListResponse> onCompletion) {
        SMRestServices.newCall(SMRestServices.<PricesListResponse>createPricesListRequest(activity, user, filter, page, new SMResponse<PricesListResponse>() {
            @Override
            public void onSuccess(PricesListResponse response, int code) {
                onCompletion.onSuccess(response, code);
            }

            @Override
            public void onFailure(IOException error, int code) {
                onCompletion.onFailure(error, code);
            }
        }), 2);
    }

    /**
     * The caller's callback is passed straight to the request with no wrapper, so it receives the
     * raw bytes with no local handling; this call also uses 3 as newCall's second argument.
     */
    public void onGetPricesListPdf(Activity activity, User user, Filter filter, String productType, final SMResponse<byte[]> onCompletion) {
        SMRestServices.newCall(SMRestServices.createPricesListPdfRequest(activity, user, filter, productType, onCompletion), 3);
    }

    /**
     * Uses the createContactosRequest overload that takes the isContacto flag and yields a
     * ContactosEmailResponse instead of ContactosResponse.
     */
    public void onGetContactosEmail(User user, String openFilter, boolean isContacto, final SMResponse<ContactosEmailResponse> onCompletion) {
        SMRestServices.newCall(SMRestServices.<ContactosEmailResponse>createContactosRequest(user, openFilter, isContacto, new SMResponse<ContactosEmailResponse>() {
            @Override
            public void onSuccess(ContactosEmailResponse response, int code) {
                onCompletion.onSuccess(response, code);
            }

            @Override
            public void onFailure(IOException error, int code) {
                onCompletion.onFailure(error, code);
            }
        }), 2);
    }

    /**
     * Sends a pedido to the given email address; openFilter goes into the request as given.
     */
    public void onSendEmailPedido(User user, String email, String openFilter, final SMResponse<PedidoSendEmailResponse> onCompletion) {
        SMRestServices.newCall(SMRestServices.<PedidoSendEmailResponse>createSendEmailRequest(user, email, openFilter, new SMResponse<PedidoSendEmailResponse>() {
            @Override
            public void onSuccess(PedidoSendEmailResponse response, int code) {
                onCompletion.onSuccess(response, code);
            }

            @Override
            public void onFailure(IOException error, int code) {
                onCompletion.onFailure(error, code);
            }
        }), 2);
    }

    /**
     * Like onSendEmailPedido but for a recibo, with an extra parameters string passed through to
     * createReciboSendEmailRequest.
     */
    public void onSendEmailRecibo(User user, String email, String openFilter, String parameters, final SMResponse<PedidoSendEmailResponse> onCompletion) {
        SMRestServices.newCall(SMRestServices.<PedidoSendEmailResponse>createReciboSendEmailRequest(user, email, openFilter, parameters, new SMResponse<PedidoSendEmailResponse>() {
            @Override
            public void onSuccess(PedidoSendEmailResponse response, int code) {
                onCompletion.onSuccess(response, code);
            }

            @Override
            public void onFailure(IOException error, int code) {
                onCompletion.onFailure(error, code);
            }
        }), 2);
    }

    /**
     * Requests a login for the given client id on behalf of user; the reply is not stored here.
     */
    public void onClienteLogin(User user, String clienteId, final SMResponse<ClienteLoginResponse> onCompletion) {
        SMRestServices.newCall(SMRestServices.<ClienteLoginResponse>createClienteLoginRequest(user, clienteId, new SMResponse<ClienteLoginResponse>() {
            @Override
            public void onSuccess(ClienteLoginResponse response, int code) {
                onCompletion.onSuccess(response, code);
            }

            @Override
            public void onFailure(IOException error, int code) {
                onCompletion.onFailure(error, code);
            }
        }), 2);
    }

    public void onImportaciones(User user, final SMResponse<ImportacionesResponse> onCompletion) {
        SMRestServices.newCall(SMRestServices.<ImportacionesResponse>createImportacionesRequest(user, new SMResponse<ImportacionesResponse>() {
            @Override
            public void onSuccess(ImportacionesResponse response, int code) {
                onCompletion.onSuccess(response, code);
            }

            @Override
            public void onFailure(IOException error, int code) {
                onCompletion.onFailure(error, code);
            }
        }), 2);
    }

    /**
     * Rubro and marca narrow the catalog request; a null response is turned into a failure.
     */
    public void onCatalago(User user, String rubro, String marca, final SMResponse<CatalogoResponse> onCompletion) {
        SMRestServices.newCall(SMRestServices.<CatalogoResponse>createCatalogoRequest(user, rubro, marca, new SMResponse<CatalogoResponse>() {

            @Override
            public void onSuccess(CatalogoResponse response, int code) {
                // Only a non-null catalog reaches the caller's onSuccess, so callers need no null
                // check.
                if (response != null) {
                    onCompletion.onSuccess(response, code);
                } else {
                    // Routed through this wrapper's own onFailure, so the caller gets an
                    // IOException with code 500 through its onFailure.
                    onFailure(new IOException(), 500);
                }
            }

            @Override
            public void onFailure(IOException error, int code) {
                onCompletion.onFailure(error, code);
            }
        }), 2);
    }

    /**
     * Rubro, marca and a filter string go into the request unchanged; results are forwarded
     * without caching.
     */
    public void onVentasCobros(User user, String rubro, String marca, String filter, final SMResponse<VentasCobrosResponse> onCompletion) {
        SMRestServices.newCall(SMRestServices.<VentasCobrosResponse>createVentasCobrosRequest(user, rubro, marca, filter, new SMResponse<VentasCobrosResponse>() {
            @Override
            public void onSuccess(VentasCobrosResponse response, int code) {
                onCompletion.onSuccess(response, code);
            }

            @Override
            public void onFailure(IOException error, int code) {
                onCompletion.onFailure(error, code);
            }
        }), 2);
    }

    /**
     * The three transport calls send the same Transportista object to create, modify or delete and
     * forward each reply unchanged.
     */
    public void onTransporteNuevo(User user, Transportista transport, final SMResponse<TransporteNuevoResponse> onCompletion) {
        SMRestServices.newCall(SMRestServices.<TransporteNuevoResponse>createTransporteNuevoRequest(user, transport, new SMResponse<TransporteNuevoResponse>() {
            @Override
            public void onSuccess(TransporteNuevoResponse response, int code) {
                onCompletion.onSuccess(response, code);
            }

            @Override
            public void onFailure(IOException error, int code) {
                onCompletion.onFailure(error, code);
            }
        }), 2);
    }

    public void onTransporteModificar(User user, Transportista transport, final SMResponse<TransporteModificarResponse> onCompletion) {
        SMRestServices.newCall(SMRestServices.<TransporteModificarResponse>createTransporteModificarRequest(user, transport, new SMResponse<TransporteModificarResponse>() {
            @Override
            public void onSuccess(TransporteModificarResponse response, int code) {
                onCompletion.onSuccess(response, code);
            }

            @Override
            public void onFailure(IOException error, int code) {
                onCompletion.onFailure(error, code);
            }
        }), 2);
    }

    public void onTransporteEliminar(User user, Transportista transport, final SMResponse<TransporteEliminarResponse> onCompletion) {
        SMRestServices.newCall(SMRestServices.<TransporteEliminarResponse>createTransporteEliminarRequest(user, transport, new SMResponse<TransporteEliminarResponse>() {
            @Override
            public void onSuccess(TransporteEliminarResponse response, int code) {
                onCompletion.onSuccess(response, code);
            }

            @Override
            public void onFailure(IOException error, int code) {
                onCompletion.onFailure(error, code);
            }
        }), 2);
    }

    /**
     * Marks all notifications as read on the server; nothing local changes.
     */
    public void onGetNotificacionesTodoLeido(User u, final SMResponse<NotificacionesTodoLeidoResponse> onCompletion) {
        SMRestServices.newCall(SMRestServices.<NotificacionesTodoLeidoResponse>createNotificacionesTodoLeidoRequest(u, new SMResponse<NotificacionesTodoLeidoResponse>() {
            @Override
            public void onSuccess(NotificacionesTodoLeidoResponse response, int code) {
                onCompletion.onSuccess(response, code);
            }

            @Override
            public void onFailure(IOException error, int code) {
                onCompletion.onFailure(error, code);
            }
        }), 2);
    }

    /**
     * Asks the server to delete old notifications; the reply is forwarded unchanged.
     */
    public void onGetNotificacionesEliminarViejas(User u, final SMResponse<NotificacionesEliminarViejasResponse> onCompletion) {
        SMRestServices.newCall(SMRestServices.<NotificacionesEliminarViejasResponse>createNotificacionesEliminarViejas(u, new SMResponse<NotificacionesEliminarViejasResponse>() {
            @Override
            public void onSuccess(NotificacionesEliminarViejasResponse response, int code) {
                onCompletion.onSuccess(response, code);
            }

            @Override
            public void onFailure(IOException error, int code) {
                onCompletion.onFailure(error, code);
            }
        }), 2);
    }

    /**
     * Movements for one client, narrowed by openFilter, forwarded without caching.
     */
    public void onClienteMovimientos(User u, String clienteId, String openFilter, final SMResponse<ClienteMovimientosResponse> onCompletion) {
        SMRestServices.newCall(SMRestServices.<ClienteMovimientosResponse>createClienteMovimientosRequest(u, clienteId, openFilter, new SMResponse<ClienteMovimientosResponse>() {
            @Override
            public void onSuccess(ClienteMovimientosResponse response, int code) {
                onCompletion.onSuccess(response, code);
            }

            @Override
            public void onFailure(IOException error, int code) {
                onCompletion.onFailure(error, code);
            }
        }), 2);
    }


    /**
     * The desde and hasta strings go into the request as given together with the detail filter.
     */
    public void onDetalleVentas(User u, String desde, String hasta, FilterVentaProductoDetalle filterVentaProducto, final SMResponse<DetalleVentasResponse> onCompletion) {
        SMRestServices.newCall(SMRestServices.<DetalleVentasResponse>createDetalleVentasRequest(u, desde, hasta, filterVentaProducto, new SMResponse<DetalleVentasResponse>() {
            @Override
            public void onSuccess(DetalleVentasResponse response, int code) {
                onCompletion.onSuccess(response, code);
            }

            @Override
            public void onFailure(IOException error, int code) {
                onCompletion.onFailure(error, code);
            }
        }), 2);
    }

    /**
     * Does nothing unless a user with a non-empty id is held in memory, which means after a login
     * or a restore from storage.
     */
    public void sendTokenIfNeeded(String token) {
        // Reads the field directly rather than through getUser(), so a missing user does not
        // trigger the empty broadcast.
        if (this.user != null && !StringHelper.isEmpty(user.id)) {
            UserToken userToken = new UserToken(this.user.id, TokenType.FirebaseType.getValue(), token);
            String savedToken = StorageHelper.getInstance().getPreferences(TOKEN);

            // Sends when the stored token is absent or differs from the new one; a null token id
            // is never sent. Example: stored "abc" and new "abc" compare to 0, so nothing is sent.
            if (userToken.getTokenId() != null && (savedToken == null || userToken.getTokenId().compareTo(savedToken) != 0)) {
                sendTokenToServer(userToken);
            }
        }
    }

    /**
     * Precondition: c is not null, because its user list is read; onConfig checks this before
     * calling.
     */
    private void saveConfig(ConfigResponse c) {
        this.config = c;
        Gson gson = new Gson();
        String json = gson.toJson(c);

        // A null or empty user list leaves the earlier userList and its KEY_USERS entry untouched.
        if (c.getUsuarios() != null && c.getUsuarios().size() > 0) {
            saveUsers(c.getUsuarios());
        }

        // The whole config, including its user list, is also stored under its own key, which
        // loadFromSharedPreference reads back.
        StorageHelper.getInstance().putPreferences("KEY_CONFIG_PARAMETERS", json);
    }

    /**
     * Overwrites both the in-memory list and the KEY_USERS entry that the constructor reads back
     * with a TypeToken.
     */
    private void saveUsers(List<User> userList) {
        this.userList = userList;
        Gson gson = new Gson();
        String json = gson.toJson(userList);
        StorageHelper.getInstance().putPreferences("KEY_USERS", json);
    }

    /**
     * Keeps the banks in memory and as JSON under KEY_BANKS; onGetBancos calls it only with a
     * non-null response.
     */
    private void saveBanks(BancosResponse banks) {
        this.banks = banks;
        Gson gson = new Gson();
        String json = gson.toJson(banks);
        StorageHelper.getInstance().putPreferences("KEY_BANKS", json);
    }

    /**
     * Stored under KEY_BOXES_PERMISSIONS, the same key the constructor reads for cajaPermisos.
     */
    private void saveCajaPermisos(CajaPermisosResponse c) {
        this.cajaPermisos = c;
        Gson gson = new Gson();
        String json = gson.toJson(c);
        StorageHelper.getInstance().putPreferences("KEY_BOXES_PERMISSIONS", json);
    }

    /**
     * Public, and onLogin calls it only after saveUser; calling it alone marks the session logged
     * without storing a user.
     */
    public void doLogin(LoginResponse loginResponse) {
        StorageHelper.getInstance().putPreferences("KEY_HASH", loginResponse.getPassword_hash());

        // This flag alone drives isUserLogged.
        StorageHelper.getInstance().putBoolPreferences(IS_USER_LOGGED_KEY, true);
    }

    /**
     * Clears only the logged flag; the user, permissions and cached data stay in memory and in
     * storage, so getUser still returns the last user.
     */
    public void logout() {
        StorageHelper.getInstance().putBoolPreferences(IS_USER_LOGGED_KEY, false);

    }

    /**
     * logout runs first so the flag is false before the user and permission fields are cleared.
     * The config, user list, banks and caja entries are not removed, so a later construction still
     * restores them.
     */
    public void clearUserData() {
        logout();
        user = null;
        userPermission = null;
        StorageHelper.getInstance().remove(REMEMBER_LOGIN);
        StorageHelper.getInstance().remove(TOKEN);
        StorageHelper.getInstance().remove(USER_KEY);
        StorageHelper.getInstance().remove(USER_PERMISSION_KEY);
        StorageHelper.getInstance().remove("KEY_HASH");

    }

    //region Key Value

    public void saveUser(User user, boolean rememberPassword) {
        // The field is set even when user is null, but storage and the remember flag change only
        // for a non-null user.
        this.user = user;

        if (user != null) {
            Gson gson = new Gson();
            // The password is stored only when the user asked to be remembered; otherwise it stays
            // in memory for this session.
            JsonObject json = gson.toJsonTree(user).getAsJsonObject();
            // Removing the key from the JSON tree leaves the in-memory user untouched, so the
            // password stays usable in this process.
            if (!rememberPassword) json.remove("password");
            StorageHelper.getInstance().putPreferences(USER_KEY, json.toString());
            // Stored next to the user so the constructor can read the choice back on the next
            // start.
            StorageHelper.getInstance().putBoolPreferences(REMEMBER_LOGIN, rememberPassword);
        }
    }

    /**
     * Stores exactly what onGetCajaUsuarios received, in memory and under
     * KEY_CAJA_USUARIOS_PARAMETERS.
     */
    private void saveCajaUsuarios(CajaUsuariosResponse c) {
        this.cajaUsuarios = c;
        Gson gson = new Gson();
        String json = gson.toJson(c);
        StorageHelper.getInstance().putPreferences("KEY_CAJA_USUARIOS_PARAMETERS", json);
    }

    /**
     * Public, so a caller can replace the permissions in both memory and storage;
     * setUserPermission changes memory only.
     */
    public void saveUserPermission(UserPermission userPermission) {
        this.userPermission = userPermission;
        Gson gson = new Gson();
        String json = gson.toJson(userPermission);
        StorageHelper.getInstance().putPreferences(USER_PERMISSION_KEY, json);
    }

    /**
     * Never returns null: with no user it broadcasts EMPTY_ACTION and returns a new User.
     */
    public User getUser() {
        if (user == null) {
            sendEmptyBroadcast();
            // A new blank User is built on every such call, so changes made to it are not kept in
            // this controller.
            return new User();
        }

        return this.user;
    }

    /**
     * Sent through the application-wide AppController instance, so it does not need an Activity.
     */
    private void sendEmptyBroadcast() {
        AppController.getInstance().sendBroadcast(new Intent(BROADCAST_EMPTY_ACTION));
    }

    /**
     * Same rule as getUser: a missing permission set broadcasts EMPTY_ACTION and yields a new
     * blank UserPermission.
     */
    public UserPermission getUserPermission() {
        if (userPermission == null) {

            sendEmptyBroadcast();

            return new UserPermission();
        }

        return this.userPermission;
    }

    /**
     * Memory only; the stored USER_PERMISSION_KEY entry keeps its old value.
     */
    public void setUserPermission(UserPermission userPermission) {
        this.userPermission = userPermission;
    }

    /**
     * May return null when no config has been fetched or stored, or after clearCacheData.
     */
    public ConfigResponse getConfig() {
        return config;
    }

    public BancosResponse getBanks() {
        return banks;
    }

    /**
     * The setters in this region change only the in-memory field; storage keeps its last saved
     * JSON.
     */
    public void setBanks(BancosResponse banks) {
        this.banks = banks;
    }

    public CajaPermisosResponse getCajaPermisos() {
        return cajaPermisos;
    }

    public void setCajaPermisos(CajaPermisosResponse cajaPermisos) {
        this.cajaPermisos = cajaPermisos;
    }

    public CajaUsuariosResponse getCajaUsuarios() {
        return cajaUsuarios;
    }

    public void setCajaUsuarios(CajaUsuariosResponse cajaUsuarios) {
        this.cajaUsuarios = cajaUsuarios;
    }

    /**
     * May be null before any config with users has been fetched or stored.
     */
    public List<User> getUserList() {
        return userList;
    }

    public void setUserList(List<User> userList) {
        this.userList = userList;
    }

    //endregion

    //region Shared Preferences
    private void loadFromSharedPreference() {
        // Each field is read from its own key; when the stored text is null, Gson's fromJson
        // returns null and the field stays null.
        String jsonUser = StorageHelper.getInstance().getPreferences(this.USER_KEY);
        Gson gsonUser = new Gson();
        // A user stored without the remember flag has no password entry, so the restored user's
        // password field is left unset.
        user = gsonUser.fromJson(jsonUser, User.class);

        String jsonConfig = StorageHelper.getInstance().getPreferences("KEY_CONFIG_PARAMETERS");
        Gson gsonConfig = new Gson();
        config = gsonConfig.fromJson(jsonConfig, ConfigResponse.class);

        String jsonUsers = StorageHelper.getInstance().getPreferences("KEY_USERS");
        Gson gsonUsers = new Gson();
        // The TypeToken keeps the List<User> element type, which erasure would lose; without it
        // Gson would build generic maps instead of User objects.
        Type typeTest = new TypeToken<List<User>>() {
        }.getType();
        userList = gsonUsers.fromJson(jsonUsers, typeTest);

        String jsonBancos = StorageHelper.getInstance().getPreferences("KEY_BANKS");
        Gson gsonBanks = new Gson();
        banks = gsonBanks.fromJson(jsonBancos, BancosResponse.class);

        String jsonUserPermission = StorageHelper.getInstance().getPreferences(this.USER_PERMISSION_KEY);
        Gson gsonUserPermission = new Gson();
        userPermission = gsonUserPermission.fromJson(jsonUserPermission, UserPermission.class);

        String jsonCajaPermisos = StorageHelper.getInstance().getPreferences("KEY_BOXES_PERMISSIONS");
        Gson gsonCajaPermisos = new Gson();
        cajaPermisos = gsonCajaPermisos.fromJson(jsonCajaPermisos, CajaPermisosResponse.class);

        String jsonCajaUsuarios = StorageHelper.getInstance().getPreferences("KEY_CAJA_USUARIOS_PARAMETERS");
        Gson gsonCajaUsuarios = new Gson();
        cajaUsuarios = gsonCajaUsuarios.fromJson(jsonCajaUsuarios, CajaUsuariosResponse.class);

        // Read last, after all JSON entries have been restored.
        rememberPassword = StorageHelper.getInstance().getBoolPreferences(REMEMBER_LOGIN);
    }

    /**
     * Reads only the stored flag; it does not check whether a user object is present.
     */
    public boolean isUserLogged() {
        return StorageHelper.getInstance().getBoolPreferences(IS_USER_LOGGED_KEY);
    }

    //endregion


    public void sendTokenToServer(UserToken userToken) {
    }

    /**
     * Null after a restart or clearCacheData until onHome has run.
     */
    public HomeResponse getHome() {
        return home;
    }

    /**
     * Called by onHome on every successful reply; it does not write to storage.
     */
    public void setHome(HomeResponse home) {
        this.home = home;
    }
}
