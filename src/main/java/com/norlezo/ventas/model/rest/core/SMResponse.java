/*
 * Receives a request's parsed result, or its error, with the status code.
 */
package com.norlezo.ventas.model.rest.core;

import java.io.IOException;

public interface SMResponse<T>
{
    public void onSuccess(T response, int code);

    public void onFailure(IOException t, int code);
}
