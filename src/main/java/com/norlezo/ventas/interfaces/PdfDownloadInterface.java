/*
 * Callback for a PDF download: success gets the file path, error gets nothing.
 */
package com.norlezo.ventas.interfaces;

public interface PdfDownloadInterface {

    void onSuccess(String pathPdf);
    void onError();
}
