/*
 * Builds POST requests to baseUrl followed by method, either as a URL-encoded form built from a
 * map or with a raw string body.
 */
package com.norlezo.ventas.model.rest.core;

import java.util.Iterator;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class OkHttpRequestBuilder
{
    private static final MediaType JSON = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    /**
     * A null map gives an empty form. Entries whose value is null are dropped, so {a=1, b=null}
     * sends only a=1.
     */
    public Request buildRequest(final String baseUrl, String method, final Map<String, String> params) throws Exception
    {
        FormBody.Builder builder = new FormBody.Builder();

        if (params != null)
        {
            Iterator it = params.keySet().iterator();

            while (it.hasNext())
            {
                String key = (String) it.next();
                String value = params.get(key);


                if (value != null)
                {
                    builder.add(key, value);
                }
            }
        }

        FormBody requestBody = builder.build();

        Request request = new Request.Builder()
                .url(baseUrl + method)
                .post(requestBody)
                .build();

        return request;
    }


    /**
     * The string goes out unchanged, with the JSON constant's form-urlencoded media type and utf-8
     * charset.
     */
    public Request buildJsonRequest(final String baseUrl, String method, String json) throws Exception
    {
        RequestBody requestBody = RequestBody.create(JSON, json);

        Request request = new Request.Builder()
                .url(baseUrl + method)
                .post(requestBody)
                .build();

        return request;
    }


}
