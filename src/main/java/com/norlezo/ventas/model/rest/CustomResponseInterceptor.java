/*
 * Inspects each response after its request has gone through the OkHttp chain. The body is peeked
 * and parsed as a GenericResponse, and any api block goes to isValidVersion, which stores server
 * version and host data in public statics. Login replies come back untouched. A body naming an
 * authentication error calls closeSession. Otherwise, a failed version check swaps in a synthetic
 * status-600 response, which SMRequest's callback ignores.
 */
package com.norlezo.ventas.model.rest;

import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.norlezo.ventas.activities.LoginActivity;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.GenericResponse;
import com.norlezo.ventas.application.AppController;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Api;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;

public class CustomResponseInterceptor implements Interceptor
{
    private int timeToShow = 60 * 60 * 1000;
    public static final String BROADCAST_ACTION_RELOGIN ="RELOGIN_BROADCAST";
    /**
     * These statics are written only by isValidVersion, and they stay 0 or null until a
     * live-database api block arrives.
     */
    public static int lastVersion;
    public static int minVersion;
    public static String server_addr;
    public static String remote_addr;
    public static String server_name;
    public static String hostname;
    boolean isLoginRequest;

    @Override
    public Response intercept(Chain chain) throws IOException
    {
        GenericResponse genericResponse = null;
        Request request = chain.request();

        okhttp3.Request.Builder newRequest = chain.request().newBuilder();
        newRequest.method(request.method(), request.body());
        Boolean validateVersion = false;
        boolean validApiVersion = true;
        final Request t = newRequest.build();
        Log.e("ERROR", "Servicio " + t.url().toString());

        // The call runs first, so every check below works on a completed response.
        okhttp3.Response response = chain.proceed(t);

        // Notification and received-message polls are not version-checked
        validateVersion = t != null && t.url() != null && t.url().toString().compareTo(Service.getWSApi() + Service.WS_NOTIFICACIONES) != 0
                        && t.url().toString().compareTo(Service.getWSApi() + Service.WS_MENSAJES_RECIBIDOS) != 0;

        // Exact match on the full URL string.
        boolean isLoginRequest = t.url().toString().compareTo(Service.getWSApi() + Service.WS_LOGIN) == 0;

        // peekBody copies up to 999999 bytes without consuming the stream, so the caller can still
        // read the body.
        String body = response.peekBody(999999).string();

        try
        {
            // An empty body makes Gson return null and getApi throw. That case and any parse error
            // land in the catch, which leaves validApiVersion true.
            genericResponse = (new Gson()).fromJson(body, GenericResponse.class);
            if(genericResponse.getApi() != null)
                validApiVersion = isValidVersion(genericResponse.getApi());
        }
        catch(Exception e)
        {
            Log.e("ERROR", "ERROR: " + e.getMessage());
        }


        if(isLoginRequest)
        {
            return response;
        }
        else if(!StringHelper.isEmpty(body) && (body.contains("Authentication Error")||body.contains("Authentication Timeout")))
        {
            Log.e("ERROR CustomInterceptor CloseSession", "Error closeSession");
            closeSession();
        }
        else if(genericResponse != null && genericResponse.getApi() != null)
        {
            // The 600 reply has no body, and SMRequest's callback calls neither success nor failed
            // for it.
            if(validateVersion && !validApiVersion )
                return new Response.Builder()
                        .code(600) // status code
                        .protocol(Protocol.HTTP_2)
                        .body(new ResponseBody() {
                            @Override
                            public MediaType contentType() {
                                return null;
                            }

                            @Override
                            public long contentLength() {
                                return 0;
                            }

                            @Override
                            public BufferedSource source() {
                                return null;
                            }
                        })
                        .message("Dummy response")
                        .request(chain.request())
                        .build();
        }


        return response;
    }

    /**
     * Stores the values only when both version strings are non-empty and the database equals
     * Service.DATABASE_LIVE ignoring case. A non-numeric version or a null database throws into
     * intercept's catch. Returns true on every path.
     */
    private synchronized boolean isValidVersion(Api api)
    {

        if( !StringHelper.isEmpty(api.getApp_latest())
        && !StringHelper.isEmpty(api.getApp_min())
        && (api.getDatabase().compareToIgnoreCase(Service.DATABASE_LIVE) == 0))
        {
            lastVersion  = Integer.parseInt(api.getApp_latest());
            minVersion  = Integer.parseInt(api.getApp_min());
            hostname  = api.getHostname();
            server_addr  = api.getServer_addr();
            remote_addr  = api.getRemote_addr();
            server_name  = api.getServer_name();
        }

        return true;
    }

    /**
     * With remember-login set, this does nothing. Otherwise it clears user data and opens
     * LoginActivity from the application context, which needs FLAG_ACTIVITY_NEW_TASK because that
     * context is not an Activity.
     */
    private void closeSession()
    {
        Log.e("ERROR REMEMBER_LOGIN","REMEMBER_LOGIN : "+StorageHelper.getInstance().getBoolPreferences(UserController.getInstance().REMEMBER_LOGIN));
        if(!StorageHelper.getInstance().getBoolPreferences(UserController.getInstance().REMEMBER_LOGIN))
        {
            UserController.getInstance().clearUserData();
            Intent i = new Intent(AppController.getInstance(), LoginActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppController.getInstance().startActivity(i);
        }
    }


}
