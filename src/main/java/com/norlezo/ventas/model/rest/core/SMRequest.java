/*
 * Base for each web-service call: subclasses supply a path, form params or a JSON string, plus
 * handlers for parsed success and for failure. getOkHttpRequest or getOkHttpJsonRequest builds the
 * request once against Service.getWSApi() and caches it. getOkHttpCallback then maps the HTTP
 * status of the reply onto success, failed or the timeout listener.
 */
package com.norlezo.ventas.model.rest.core;

import android.util.Log;

import com.norlezo.ventas.api.Service;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public abstract class SMRequest
{
    /**
     * Shared cache for both builders: whichever getter runs first fixes the request, and the other
     * getter returns that same object.
     */
    protected Request mOkHttpRequest;
    protected Callback mOkHttpCallback;

    protected SMTimeoutListener mTimeoutListener;

    public SMRequest()
    {
    }

    public void setTimeoutListener(SMTimeoutListener listener)
    {
        mTimeoutListener = listener;
    }

    protected abstract String getPath();

    protected abstract Map<String, String> getParams();

    protected abstract String getJson();

    protected abstract void success(String response, int code);

    protected abstract void failed(IOException exception, int code);

    public Request getOkHttpRequest()
    {
        if(mOkHttpRequest == null)
        {
            Map<String, String> params = getParams();
            // If building throws, createOkHttpRequest returns null and nothing is cached, so the
            // next call tries again.
            mOkHttpRequest = createOkHttpRequest(getPath(), params);
        }

        return mOkHttpRequest;
    }

    public Request getOkHttpJsonRequest()
    {
        if(mOkHttpRequest == null)
        {
            String jsonToSend = getJson();

            mOkHttpRequest = createOkHttpJsonRequest(getPath(), jsonToSend);
        }

        return mOkHttpRequest;
    }

    public Callback getOkHttpCallback()
    {
        if(mOkHttpCallback == null)
        {
            mOkHttpCallback = new Callback()
            {
                @Override
                public void onFailure(Call call, IOException e)
                {
                    // Network-level failures carry code -1, since no status exists.
                    failed(e, -1);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException
                {
                    try
                    {
                        int code = response.code();

                        // Only 200 reaches success. 600 is the interceptor's synthetic reply and
                        // is dropped silently. 500 goes to the timeout listener when one is set
                        // and to failed otherwise. Every other code goes to failed with the
                        // response message.
                        if(code == 200)
                        {
                            // Reads up to 1000000 bytes as a peek. The finally block closes the
                            // response on every branch.
                            String body = response.peekBody(1000000).string();

                            success(body, code);
                        }
                        else if(code == 600)
                        {
                            // Version no soportada. lo saco
                        }
                        else if(mTimeoutListener != null && code == 500)
                        {
                            mTimeoutListener.onTimeout(code);
                        }
                        else
                        {
                            failed(new IOException(response.message().toString()), code);
                        }
                    }
                    finally
                    {
                        response.close();
                    }
                }
            };
        }

        return mOkHttpCallback;
    }



    /**
     * Exceptions from the builder are logged and swallowed, so the returned request is null.
     */
    protected static Request createOkHttpRequest(String method, Map<String, String> params)
    {
        OkHttpRequestBuilder requestBuilder = new OkHttpRequestBuilder();
        Request request = null;

        try
        {
            request = requestBuilder.buildRequest(Service.getWSApi(), method, params);
        }
        catch(Exception ex)
        {
            Log.e("ERROR", ex.getMessage());
        }

        return request;
    }


    /**
     * Same handling as createOkHttpRequest: on an exception the result is null.
     */
    protected static Request createOkHttpJsonRequest(String method, String json)
    {
        OkHttpRequestBuilder requestBuilder = new OkHttpRequestBuilder();
        Request request = null;

        try
        {
            request = requestBuilder.buildJsonRequest(Service.getWSApi(), method, json);
        }
        catch(Exception ex)
        {
            Log.e("ERROR", ex.getMessage());
        }

        return request;
    }
}
