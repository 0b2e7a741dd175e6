/*
 * Acquires a cheque image through a scanner or picker activity, takes the bank, serie and CUIT
 * values that activity returns, saves the bitmap to a file and uploads it as a base64 multipart
 * form. takePhoto and chooseImageFromGallery ask for missing permissions one at a time, then hand
 * off to openScanner. onActivityResult reads the returned image and values, shows a rotated
 * preview and calls sendPayment. sendPayment stores the file in mFiles and then either runs
 * postImage for the current mCheque or, in fast-payment mode, asks the user to pick a client
 * before sendFastPayment. OkHttp callbacks run off the UI thread, so dialogs and toasts are posted
 * with runOnUiThread.
 */
package com.norlezo.ventas.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.norlezo.ventas.R;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.CuitDetonadoResponse;
import com.norlezo.ventas.api.response.ExisteChequeResponse;
import com.norlezo.ventas.api.response.UploadImageResponse;
import com.norlezo.ventas.application.AppController;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.helper.PermissionsHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.OrderController;
import com.norlezo.ventas.model.controller.PaymentController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Banco;
import com.norlezo.ventas.model.entity.Cheque;
import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.Pago;
import com.norlezo.ventas.model.entity.Photo;
import com.norlezo.ventas.model.rest.SMRestServices;
import com.norlezo.ventas.model.rest.core.SMResponse;
import com.norlezo.ventas.utils.Constantes;
import com.norlezo.ventas.utils.ProgressRequestBody;
import com.norlezo.ventas.view.PopupSpinner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Subclasses are expected to set the public fields (mCheque, mImgPhoto, mPhotoType, mBanks,
 * isFastPayment) before an image comes back, because the upload paths read them at send time.
 */
public class BaseCameraActivity extends BaseActivity implements View.OnClickListener {

    /**
     * pickImage refuses another capture once this list holds exactly one photo; onCreate creates
     * it empty.
     */
    private ArrayList<Photo> mPhotos;
    public PermissionsHelper mPermission;
    /**
     * The three OCR result fields are overwritten by the extras of each scanner result. Each
     * upload method sends them as the optional "cuit", "banco" and "serie" form fields only when
     * they are non-empty.
     */
    public String mOcrCuitFounded;
    public String mOcrBankFounded;
    public String mOcrSerieFounded;
    /**
     * Supplies "cheque_id" to the no-argument postImage and receives the stored image name on
     * success. sendPayment does nothing unless this is set or isFastPayment is true.
     */
    public Cheque mCheque;
    /**
     * Optional preview view; every use is null-checked, so a subclass without a preview still
     * works.
     */
    public ImageView mImgPhoto;
    /**
     * Sent as the form field "tipo"; empty defaults to "cheque_imagen". Any other value makes
     * postImage broadcast after the response, and "cheque_rechazado_banco" flips the flag passed
     * to persistImage.
     */
    public String mPhotoType;
    /**
     * Searched by setBank for an entry whose code is "00" followed by the current mOcrBankFounded.
     */
    public List<Banco> mBanks;
    public Bitmap mCurrentBitmap;
    public boolean isFastPayment;
    /**
     * Raw recognised text scanned by the checkIf parsers; it must be non-null before any of them
     * runs because they split it straight away.
     */
    public String mCapturedOCRText;
    /**
     * When true, a successful no-argument upload skips reloading the preview from the server.
     */
    public boolean isRejectedCheck = false;
    public static final String BROADCAST_ACTION_SENDED = "BROADCAST_ACTION_SENDED";
    /**
     * Replaced by sendPayment with a one-element list; the no-argument postImage and its retries
     * send whatever this holds.
     */
    private List<File> mFiles;

    /**
     * A single field shared by all uploads; each call of buildProgressDialog replaces it, and the
     * postImage callbacks read the field when they run rather than when they were created.
     */
    private ProgressDialog mProgressDialog;

    /**
     * When true, a cancelled scanner or picker result closes this activity too.
     */
    public boolean mCloseSuper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The lists are created here, so the upload and capture methods assume onCreate has
        // already run.
        mFiles = new ArrayList<>();
        mPhotos = new ArrayList<>();

        mPermission = new PermissionsHelper(this);
        // Subclasses switch to fast-payment mode by setting this after calling super.onCreate.
        this.isFastPayment = false;

        this.mCloseSuper = true;
    }

    /**
     * Checks one permission per call. Below API 29, storage is checked before the camera. A
     * missing permission is requested and the method returns; onRequestPermissionsResult calls
     * takePhoto again on a grant, so the chain moves forward one permission per round.
     */
    public void takePhoto() {
        if(Build.VERSION.SDK_INT < 29) {
            if (!PermissionsHelper.checkPermissionForExternalStorage()) {
                mPermission.requestPermissionForExternalStorage(BaseCameraActivity.this);

                return;
            }
        }

        if (!PermissionsHelper.checkPermissionForCamera()) {
            mPermission.requestPermissionForCamera(BaseCameraActivity.this);

            return;
        }

        openCamera();
    }

    /**
     * Runs the same permission chain as takePhoto and ends in the same pickImage, because
     * openCamera only delegates to pickImage.
     */
    public void chooseImageFromGallery() {
        if(Build.VERSION.SDK_INT < 29) {
            if (!PermissionsHelper.checkPermissionForExternalStorage()) {
                mPermission.requestPermissionForExternalStorage(BaseCameraActivity.this);

                return;
            }
        }

        if (!PermissionsHelper.checkPermissionForCamera()) {
            mPermission.requestPermissionForCamera(BaseCameraActivity.this);

            return;
        }

        pickImage();
    }

    @Override
    public void loadImage() {
        // Uses the ACTION_OPEN_PDF request code, which this class's onActivityResult does not
        // handle, so the result goes to the superclass.
        if(havePermission()){
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(intent, Constantes.ACTION_OPEN_PDF);
        }
    }

    /**
     * Its REQUEST_CODE result is handled by onActivityResult below, which reads the image from the
     * "IMAGE" extra.
     */
    public void loadCheckImage() {
        if(havePermission()) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");

            startActivityForResult(intent, Constantes.REQUEST_CODE);
        }
    }

    private void openCamera() {
        pickImage();
    }

    /**
     * Shows a message instead of opening the scanner when mPhotos already holds exactly one entry;
     * a null list is treated as empty.
     */
    private void pickImage() {
        if(this.mPhotos != null) {
            if (this.mPhotos.size() == 1) {
                DialogHelper.showSimpleMessage(BaseCameraActivity.this, getString(R.string.you_cant_check_more_images));
                return;
            }
        }

        openScanner(true);
    }

    /**
     * The horizontal style lets ProgressRequestBody move the bar. The dialog is not cancelable, so
     * it stays on screen until an upload callback dismisses it.
     */
    private void buildProgressDialog() {
        mProgressDialog = new ProgressDialog(BaseCameraActivity.this);
        mProgressDialog.setMessage(getString(R.string.uploading_photo));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * Builds the upload entirely from fields (mCheque, mPhotoType, mFiles and the OCR values).
     * That is why setPostFailure can retry by calling it again with no arguments.
     */
    private void postImage() {

        buildProgressDialog();

        // A null or empty type falls back to "cheque_imagen"; the broadcast check after the
        // response relies on this being non-null.
        if(StringHelper.isEmpty(this.mPhotoType))
            this.mPhotoType = "cheque_imagen";

        // Each request authenticates with the logged-in user name, the stored "KEY_HASH" and
        // "database" preferences, and the fixed system name "ventas".
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("usuario", UserController.getInstance().getUser().usuario)
                .addFormDataPart("sistema", "ventas")
                .addFormDataPart("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"))
                .addFormDataPart("database", StorageHelper.getInstance().getPreferences("database"))
                .addFormDataPart("cheque_id", String.valueOf(mCheque.getId()))
                .addFormDataPart("tipo", mPhotoType);

        if(!StringHelper.isEmpty(this.mOcrBankFounded))
            builder.addFormDataPart("banco", mOcrBankFounded);

        if(!StringHelper.isEmpty(this.mOcrCuitFounded))
            builder.addFormDataPart("cuit", mOcrCuitFounded);

        if(!StringHelper.isEmpty(this.mOcrSerieFounded))
            builder.addFormDataPart("serie", mOcrSerieFounded);

        // Each file adds a "base64"="1" part followed by its encoded "imagen" part. After
        // sendPayment there is exactly one file, so exactly one such pair is sent.
        for (File imageFile : mFiles) {
            builder.addFormDataPart("base64", "1");
            builder.addFormDataPart("imagen", ResourcesHelper.uriToBase64(Uri.fromFile(imageFile), getContentResolver(),  false));
        }
        MultipartBody requestBody = builder.build();

        ProgressRequestBody progressRequestBody = new ProgressRequestBody(requestBody, progress -> mProgressDialog.setProgress(progress));

        Request request = new Request.Builder().url(Service.getWSApi() + Service.WS_UPLOAD_IMAGE)
                .post(progressRequestBody)
                .build();

        // The catch covers exceptions thrown while building the client or enqueuing the call; they
        // take the same retry path as a network failure.
        try {
            OkHttpClient client = new OkHttpClient();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    setPostFailure(mProgressDialog);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // A null response is given code 200 only to avoid dereferencing it; the next
                    // condition still rejects it.
                    int responseCode = response != null ? response.code() : 200;

                    // Only HTTP 200 bodies are parsed. Any other code skips straight to dismissing
                    // the dialog and the broadcast below.
                    if (response != null && responseCode == 200) {
                        try {

                            if (response.body() != null) {
                                // peekBody copies up to 1,000,000 bytes without consuming the
                                // body, so a larger reply is read truncated.
                                String responseBodyStr = response.peekBody(1000000).string();
                                if (!StringHelper.isEmpty(responseBodyStr)) {

                                    UploadImageResponse uploadImageResponse = new Gson().fromJson(responseBodyStr, UploadImageResponse.class);

                                    // The upload counts as stored only when the reply carries a
                                    // cheque with a non-empty image name; otherwise the first
                                    // error string, if any, is shown.
                                    if (uploadImageResponse != null && uploadImageResponse.getCheque() != null && !StringHelper.isEmpty(uploadImageResponse.getCheque().getImagen())) {
                                        // Si la imagen fue guardada correctamente, la mostramos; de lo contrario, mostramos la
                                        // respuesta en un toast

                                        if(mCheque != null)
                                            mCheque.setImagen(uploadImageResponse.getCheque().getImagen());

                                        if(!isRejectedCheck) {
                                            // Appending the current milliseconds as a query makes
                                            // each load use a new URL, even when the server keeps
                                            // the same image name.
                                            runOnUiThread(() -> ResourcesHelper.loadImage(BaseCameraActivity.this, Constantes.PDF_URL + uploadImageResponse.getCheque().getImagen() + "?" + System.currentTimeMillis(), mImgPhoto));

                                            isRejectedCheck = false;
                                        }
                                    } else if (uploadImageResponse != null && uploadImageResponse.getError() != null && !StringHelper.isEmpty(uploadImageResponse.getError()[0]))
                                        runOnUiThread(() -> DialogHelper.showToast(BaseCameraActivity.this, uploadImageResponse.getError()[0], getResources().getColor(R.color.red)));
                                }
                            }
                        } catch (IOException e) {
                            // A failed body read dismisses the dialog here; the dismissal below
                            // then runs as well.
                            mProgressDialog.dismiss();
                        }
                    }

                    mProgressDialog.dismiss();
                    // Only non-default photo types broadcast. Fast payment uses
                    // "PHOTO_CHOOSER_BROADCAST" and every other mode uses BROADCAST_ACTION_SENDED,
                    // whether or not the upload succeeded.
                    if(mPhotoType.compareTo("cheque_imagen") != 0){
                        if(isFastPayment) {
                            Intent i = new Intent("PHOTO_CHOOSER_BROADCAST");
                            sendBroadcast(i);
                        }
                        else
                            sendBroadcast(new Intent(BROADCAST_ACTION_SENDED));
                    }
                }
            });
        } catch (Exception e) {
            setPostFailure(mProgressDialog);
        }
    }

    /**
     * Works only from its arguments apart from the OCR fields, so its retries resend the same
     * cheque, files and payment. It sends no "tipo" field. On success it returns the payment to
     * the caller with completion flag "1".
     */
    public void postImage(Cheque cheque, List<File> images, Pago pago) {

        buildProgressDialog();

        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("usuario", UserController.getInstance().getUser().usuario)
                .addFormDataPart("sistema", "ventas")
                .addFormDataPart("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"))
                .addFormDataPart("database", StorageHelper.getInstance().getPreferences("database"))
                .addFormDataPart("cheque_id", String.valueOf(cheque.getId()));

        if(!StringHelper.isEmpty(this.mOcrBankFounded))
            builder.addFormDataPart("banco", mOcrBankFounded);

        if(!StringHelper.isEmpty(this.mOcrCuitFounded))
            builder.addFormDataPart("cuit", mOcrCuitFounded);

        if(!StringHelper.isEmpty(this.mOcrSerieFounded))
            builder.addFormDataPart("serie", mOcrSerieFounded);

        for (File imageFile : images) {
            builder.addFormDataPart("base64", "1");
            builder.addFormDataPart("imagen", ResourcesHelper.uriToBase64(Uri.fromFile(imageFile), getContentResolver(),  false));
        }
        MultipartBody requestBody = builder.build();

        ProgressRequestBody progressRequestBody = new ProgressRequestBody(requestBody, progress -> mProgressDialog.setProgress(progress));

        Request request = new Request.Builder().url(Service.getWSApi() + Service.WS_UPLOAD_IMAGE)
                .post(progressRequestBody)
                .build();

        try {
            OkHttpClient client = new OkHttpClient();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(() -> {
                        mProgressDialog.dismiss();
                        // Network failure: the retry dialog re-invokes this method with the same
                        // three arguments.
                        DialogHelper.reintentar(BaseCameraActivity.this, view -> postImage(cheque, images, pago));
                    });
                }

                @Override
                public void onResponse(Call call, Response response) {

                    int responseCode = response.code();

                    // Any code other than 200 offers the same retry as a network failure.
                    if (response == null || responseCode != 200) {
                        runOnUiThread(() -> {
                            mProgressDialog.dismiss();
                            DialogHelper.reintentar(BaseCameraActivity.this, view -> {
                                postImage(cheque, images, pago);
                            });
                        });
                    }
                    else{

                        // The success toast is shown as soon as a 200 arrives, before the body is
                        // parsed.
                        runOnUiThread(() -> DialogHelper.showTopToast(BaseCameraActivity.this, getString(R.string.payment_check_ok), AlertType.SuccessType.getValue()));

                        try {
                            if (response.body() != null) {
                                String responseBodyStr = response.peekBody(1000000).string();

                                ExisteChequeResponse existe_cheque_response = new Gson().fromJson(responseBodyStr, ExisteChequeResponse.class);

                                if (existe_cheque_response != null && existe_cheque_response.getCheque() != null) {

                                    // Copies the stored image name onto the caller's cheque
                                    // object, not onto mCheque.
                                    if (existe_cheque_response.getCheque() != null && !StringHelper.isEmpty(existe_cheque_response.getCheque().getImagen()))
                                        cheque.setImagen(existe_cheque_response.getCheque().getImagen());

                                    // returnToDetails sets the result and finishes the activity.
                                    // The return skips the fallback below, which would otherwise
                                    // send the result a second time.
                                    returnToDetails("1", pago);

                                    mProgressDialog.dismiss();

                                    BaseCameraActivity.this.finish();

                                    return;
                                }
                            }
                        } catch (Exception e) {
                        }

                        // Reached when the body is missing, cannot be parsed or has no cheque; the
                        // caller still gets completion "1".
                        runOnUiThread(() -> {
                            mProgressDialog.dismiss();
                            returnToDetails("1", pago);
                        });
                    }
                }
            });
        } catch (Exception e) {
            runOnUiThread(() -> {
                mProgressDialog.dismiss();
                DialogHelper.reintentar(BaseCameraActivity.this, view -> postImage(cheque, images, pago));
            });
        }
    }

    /**
     * Sends the images without a cheque id, tagged with the chosen client's CUIT as "cliente", to
     * the fast-upload endpoint. On success it opens the new-cheques screen and finishes; on
     * failure it retries with the same images and CUIT.
     */
    public void sendFastPayment(List<File> images, String cuit_cliente) {

        buildProgressDialog();

        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("usuario", UserController.getInstance().getUser().usuario)
                .addFormDataPart("sistema", "ventas")
                .addFormDataPart("cliente", cuit_cliente)
                .addFormDataPart("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"))
                .addFormDataPart("database", StorageHelper.getInstance().getPreferences("database"));

        if(!StringHelper.isEmpty(this.mOcrBankFounded))
            builder.addFormDataPart("banco", mOcrBankFounded);

        if(!StringHelper.isEmpty(this.mOcrCuitFounded))
            builder.addFormDataPart("cuit", mOcrCuitFounded);

        if(!StringHelper.isEmpty(this.mOcrSerieFounded))
            builder.addFormDataPart("serie", mOcrSerieFounded);

        for (File imageFile : images) {

            builder.addFormDataPart("base64", "1");
            builder.addFormDataPart("imagen", ResourcesHelper.uriToBase64(Uri.fromFile(imageFile), getContentResolver(),  false));
        }
        MultipartBody requestBody = builder.build();

        ProgressRequestBody progressRequestBody = new ProgressRequestBody(requestBody, progress -> mProgressDialog.setProgress(progress));

        Request request = new Request.Builder().url(Service.getWSApi() + Service.WS_FAST_UPLOAD_IMAGE)
                .post(progressRequestBody)
                .build();

        try {
            OkHttpClient client = new OkHttpClient();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(() -> {
                        mProgressDialog.dismiss();
                        DialogHelper.reintentar(BaseCameraActivity.this, view -> sendFastPayment(images, cuit_cliente));
                    });
                }

                @Override
                public void onResponse(Call call, Response response) {

                    int responseCode = response.code();

                    if (response == null || responseCode != 200) {
                        runOnUiThread(() -> {
                            mProgressDialog.dismiss();
                            DialogHelper.reintentar(BaseCameraActivity.this, view -> {
                                sendFastPayment(images, cuit_cliente);
                            });
                        });
                    }
                    else{

                        // On a 200 reply the body is not read; the toast, the navigation and
                        // finishing the activity all follow directly.
                        runOnUiThread(() -> DialogHelper.showTopToast(BaseCameraActivity.this, getString(R.string.payment_check_ok), AlertType.SuccessType.getValue()));

                        mProgressDialog.dismiss();

                        IntentHelper.goToChequesNuevos(BaseCameraActivity.this);

                        BaseCameraActivity.this.finish();
                    }
                }
            });
        } catch (Exception e) {
            // Here the retry dialog is shown without the dismissal used in the other failure
            // paths.
            runOnUiThread(() -> DialogHelper.reintentar(BaseCameraActivity.this, view -> {
                sendFastPayment(images, cuit_cliente);
            }));
        }
    }

    /**
     * Failures of postImage land here, and the retry always re-runs the no-argument postImage,
     * which reads mCheque, mFiles and mPhotoType from fields rather than the arguments of the call
     * that failed. The dialog passed in is dismissed on the UI thread because OkHttp callbacks
     * arrive on a background thread.
     */
    private void setPostFailure(ProgressDialog mProgressDialog) {
        runOnUiThread(() -> {
            mProgressDialog.dismiss();
            DialogHelper.reintentar(BaseCameraActivity.this, view ->postImage());
        });
    }

    /**
     * The source literal "\\\n" is a backslash followed by a newline character, so the regex
     * splits on newlines. The inner split uses the same pattern and therefore yields the single
     * line again. Every candidate goes to checkIfValidSerieNumber, and the last valid one wins.
     */
    private void checkIfSerieNumberIsFound() {
        for (String oneLineText : mCapturedOCRText.split("\\\n")) {
            // Now split is by LINE

            for (String oneParagraphText : oneLineText.split("\\\n")) {

                if(oneParagraphText.contains("-")){
                    Log.e("ERROR", "Entró a Split");

                    // Keeps only the text between the first and second dash. For example,
                    // "0123-45678901" becomes "45678901".
                    String[] parts = oneParagraphText.split("-");

                    if(parts != null){
                        if(parts.length > 1){
                            oneParagraphText = parts[1];
                        }
                    }
                }

                // Lines that contain "ERIE" or "N", or are 8 characters long, are checked word by
                // word. A 12-character word loses its first four characters: for "SERIE
                // 000012345678", the word "000012345678" becomes "12345678".
                if(oneParagraphText.toUpperCase().contains("ERIE") || oneParagraphText.trim().contains("N") || oneParagraphText.trim().length() == 8) {
                    String[] split = oneParagraphText.split("\\s+");

                    if(split != null){
                        if(split.length > 0){
                            for(String txt : split){
                                if(txt.length() == 12){
                                    txt = txt.substring(4);
                                }

                                checkIfValidSerieNumber(txt);
                            }
                        }
                        else
                            checkIfValidSerieNumber(oneParagraphText);
                    }
                }
                else
                    checkIfValidSerieNumber(oneParagraphText);
            }
        }
    }

    /**
     * Accepts a trimmed value of exactly 8 characters that StringHelper.isLong accepts. Each
     * accepted value overwrites mOcrSerieFounded.
     */
    private void checkIfValidSerieNumber(String oneParagraphText){
        if(!StringHelper.isEmpty(oneParagraphText)) {
            if(oneParagraphText.trim().length() == 8) {
                if (StringHelper.isLong(oneParagraphText.trim()))
                    this.mOcrSerieFounded = oneParagraphText.trim();
            }
        }
    }

    /**
     * Splits each line of the recognised text on whitespace and passes every word to
     * checkIfValidBank.
     */
    private void checkIfBankIsFound() {
        for (String oneLineText : mCapturedOCRText.split("\\\n")) {
            // Now split is by LINE

            for (String oneParagraphText : oneLineText.split("\\\n")) {

                String[] split = oneParagraphText.split("\\s+");

                if(split != null){
                    if(split.length > 0){
                        for(String txt : split){
                            checkIfValidBank(txt);
                        }
                    }
                    else
                        checkIfValidBank(oneParagraphText);
                }
                else
                    checkIfValidBank(oneParagraphText);
            }
        }
    }

    /**
     * The word must contain a dash and begin with three digits. The prefix is compared numerically
     * with each configured BCRA code, so "007-..." matches code "7". A match sets the bank name
     * and then lets setBank refine it; later matches overwrite earlier ones.
     */
    private void checkIfValidBank(String txt) {
        if(txt.contains("-")){

            if(isBankInfo(txt)){

                String banco = txt.substring(0, 3);

                List<Banco> bancos = UserController.getInstance().getConfig().getBancos_bcra();
                if(bancos != null){
                    if(bancos.size() > 0){
                        for(Banco bco : bancos){
                            Integer compare = Integer.valueOf(bco.getCodigo());
                            if(compare.compareTo(Integer.valueOf(banco)) == 0){
                                this.mOcrBankFounded = bco.getNombre();
                                setBank();
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * mOcrBankFounded already holds a name here. The lookup compares "00" plus that name against
     * each entry's code, and on a match replaces it with that entry's non-empty name.
     */
    private void setBank(){
        if(this.mBanks != null){
            if(this.mBanks.size() > 0){
                for(Banco bco : this.mBanks){
                    if(!StringHelper.isEmpty(bco.getCodigo())) {
                        if (bco.getCodigo().compareTo("00" + this.mOcrBankFounded) == 0) {
                            if (!StringHelper.isEmpty(bco.getNombre())) {
                                this.mOcrBankFounded = bco.getNombre();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * True for three digits followed by a dash and anything else, such as "285-CENTRAL", or for
     * exactly three digits, such as "285". Both patterns are compiled on every call.
     */
    private boolean isBankInfo(String text) {
        Pattern pattern1 = Pattern.compile("^[0-9]{3}-.*$");
        Pattern pattern2 = Pattern.compile("^[0-9]{3}$");

        Matcher matcher1 = pattern1.matcher(text);
        Matcher matcher2 = pattern2.matcher(text);

        return matcher1.matches() || matcher2.matches();
    }

    /**
     * Returns the payment as the parcelable "KEY_PAYMENT" and the completion flag as
     * "KEY_PAYMENT_COMPLETED" with RESULT_OK, then finishes, so the result reaches the caller's
     * onActivityResult.
     */
    public void returnToDetails(String how, Pago pago) {

        Intent i = new Intent();

        Bundle b = new Bundle();
        b.putParcelable("KEY_PAYMENT", pago);
        b.putString("KEY_PAYMENT_COMPLETED", how);

        i.putExtras(b);

        setResult(Activity.RESULT_OK, i);

        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first grant result is checked. A grant of either permission re-enters
        // takePhoto, even when the request started in chooseImageFromGallery; both paths end in
        // pickImage.
        if (grantResults != null && grantResults.length > 0) {
            if (requestCode == PermissionsHelper.EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE || requestCode == PermissionsHelper.CAMERA_PERMISSION_REQUEST_CODE) {

                if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    takePhoto();
            }
        }
    }

    /**
     * Asks the server whether the CUIT is blocked. An error that checkErrors flags forces a
     * re-login. A blocked match closes the activity, and any other reply continues with
     * sendPayment. A failure offers a retry that repeats the check with the same CUIT and bitmap.
     */
    private void checkIfIsDetonated(String cuit, Bitmap bitmap) {

        PaymentController.getInstance().onCuitDetonado(UserController.getInstance().getUser(), cuit, new SMResponse<CuitDetonadoResponse>() {

            @Override
            public void onSuccess(CuitDetonadoResponse cuitDetonadoResponse, int statusCode) {

                if (cuitDetonadoResponse != null && cuitDetonadoResponse.getError() != null && checkErrors(cuitDetonadoResponse.getError())) {
                    reLogin();
                    return;
                }
                else{

                    runOnUiThread(() -> {
                        hideProgress();
                        if(cuitDetonadoResponse != null) {
                            if(cuitDetonadoResponse.getCuit_detonado() != null) {
                                // These unbraced nested ifs require both the returned CUIT and
                                // no_aceptar to be non-empty. The activity closes only when
                                // no_aceptar is "1" and the returned CUIT equals the one checked.
                                if(!StringHelper.isEmpty(cuitDetonadoResponse.getCuit_detonado().getCuit()))
                                if(!StringHelper.isEmpty(cuitDetonadoResponse.getCuit_detonado().getNo_aceptar()))
                                    if (cuitDetonadoResponse.getCuit_detonado().getNo_aceptar().trim().compareTo("1") == 0 && cuitDetonadoResponse.getCuit_detonado().getCuit().trim().compareTo(cuit) == 0) {
                                        // No permitirle continuar
                                        DialogHelper.showToast(BaseCameraActivity.this, getString(R.string.detonated_cuit), getResources().getColor(R.color.red));

                                        AppController.getInstance().mTakePhotoRetries = 1;

                                        BaseCameraActivity.this.finish();

                                        return;
                                    }

                            }
                        }

                        // Reached when no block applies, including a null reply or a reply without
                        // cuit_detonado.
                        sendPayment(bitmap);
                    });
                }

            }

            @Override
            public void onFailure(IOException e, int statusCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        DialogHelper.reintentar(BaseCameraActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                checkIfIsDetonated(cuit, bitmap);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Matches a dashed CUIT such as "20-12345678-9": one of the prefixes 20, 23, 27, 30 or 33,
     * then eight digits, then one check digit, 13 characters in total.
     */
    private boolean isCuit(String input) {
        String numericRegex = "^(20|23|27|30|33)-[0-9]{8}-[0-9]$";

        Pattern pattern = Pattern.compile(numericRegex);
        Matcher matcher = pattern.matcher(input);

        return matcher.matches();
    }

    /**
     * First tries each whole line as a dashed CUIT. Failing that, it looks in lines starting with
     * "CUIT" or "CUIL" for a 13-character dashed token or an 11-character token that parses as a
     * number, such as "20123456789". It stores the first hit and returns true, or returns false
     * when nothing matches.
     */
    private boolean checkIfCuitIsFound() {

        for (String oneLineText : mCapturedOCRText.split("\\\n")) {
            // Intentamos primero obteniendo el CUIT por Línea

            if (isCuit(oneLineText)) {
                // Si todo el string es un CUIT
                this.mOcrCuitFounded = oneLineText;
                return true;
            } else {
                // Ni bien encontramos las palabras "CUIL" o "CUIT", buscamos el CUIT

                if(oneLineText.startsWith("CUIT") || oneLineText.startsWith("CUIL")) {

                    for (String oneParagraphText : oneLineText.split(" ")) {

                        if (oneParagraphText.trim().length() == 13) {
                            // Ni bien encontramos el CUIT, lo retornamos

                            if (isCuit(oneParagraphText)) {
                                this.mOcrCuitFounded = oneParagraphText;
                                return true;
                            }
                        } else if (oneParagraphText.trim().length() == 11) { // for only number
                            if (StringHelper.isLong(oneParagraphText)) {
                                this.mOcrCuitFounded = oneParagraphText;
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Clients whose CUIT equals the recognised one go first, then the full list is appended. A
     * matching client therefore appears at the top and again in its usual place; with an empty
     * CUIT the list is just all clients. Picking one sends the fast payment with that client's
     * CUIT.
     */
    private void selectClientToSendPayment(List<File> images, String cuit_cliente) {

        List<Cliente> clientes_cuits = new ArrayList<>();

        if (!StringHelper.isEmpty(cuit_cliente)) {
            for(Cliente cliente : OrderController.getInstance().getmClientes()){

                if(!StringHelper.isEmpty(cliente.getCuit())){
                    if(cliente.getCuit().compareTo(cuit_cliente) == 0)
                        clientes_cuits.add(cliente);
                }
            }
        }

        clientes_cuits.addAll(OrderController.getInstance().getmClientes());

        PopupSpinner popupSpinner = new PopupSpinner(BaseCameraActivity.this, clientes_cuits);
        popupSpinner.show();

        popupSpinner.callback = selectedClient -> sendFastPayment(images, selectedClient.getCuit());

    }

    /**
     * Does nothing when there is neither a cheque nor fast-payment mode.
     */
    public void sendPayment(Bitmap bitmap) {

        if(this.mCheque != null || this.isFastPayment) {

            // The file is named after the cheque id, for example "cheque_id_42", or after the
            // current milliseconds when there is no cheque.
            String mFileName = "cheque_id_" + (this.mCheque != null ? String.valueOf(this.mCheque.getId()) : String.valueOf(System.currentTimeMillis()));

            // The flag is true for any type other than "cheque_rechazado_banco" and also when the
            // type is null; for "cheque_rechazado_banco" it is false.
            File f = ResourcesHelper.persistImage(bitmap, mFileName, (this.mPhotoType != null ? this.mPhotoType.compareTo("cheque_rechazado_banco") != 0 : this.mPhotoType == null), BaseCameraActivity.this);

            // If the image could not be saved, nothing is uploaded.
            if (f != null) {

                // The saved file replaces earlier ones in mFiles, and postImage sends every file held there.
                mFiles = new ArrayList<>();
                mFiles.add(f);

                if(!this.isFastPayment)
                    postImage();
                else {

                    // In fast-payment mode the recognised CUIT only pre-orders the client list;
                    // the user's choice decides what is sent.
                    String cuitCliente = Constantes.EMPTY;

                    if (!StringHelper.isEmpty(this.mOcrCuitFounded))
                        cuitCliente = this.mOcrCuitFounded;

                    selectClientToSendPayment(mFiles, cuitCliente);
                }
            }
        }
    }

    @Override
    public void setListenerIfExists(View v, View.OnClickListener onClickListener) {
        // Lets callers pass views that may be absent from a layout without checking for null
        // themselves.
        if (v != null)
            v.setOnClickListener(onClickListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {

        // Only the check-picker and scanner request codes are handled here; every other result
        // goes to the superclass.
        if(requestCode == Constantes.REQUEST_CODE || requestCode == Constantes.REQUEST_SCAN_IMAGE){

            switch (resultCode) {
                case Activity.RESULT_OK: {
                    if (returnedIntent != null) {
                        if (returnedIntent.getExtras() != null) {

                            // The image arrives as a Uri in the "IMAGE" extra. The BANK, SERIE and
                            // CUIT extras replace the previous OCR values, and become null when
                            // they are absent.
                            Uri capturedUri = returnedIntent.getParcelableExtra("IMAGE");

                            this.mOcrBankFounded = returnedIntent.getStringExtra("BANK");
                            this.mOcrSerieFounded = returnedIntent.getStringExtra("SERIE");
                            this.mOcrCuitFounded = returnedIntent.getStringExtra("CUIT");

                            try {
                                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), capturedUri);

                                this.mCurrentBitmap = bitmap;

                                if(this.mCurrentBitmap != null) {

                                    // Compressed toward a 500 KB target before it is both
                                    // previewed and uploaded.
                                    this.mCurrentBitmap = ResourcesHelper.compressBitmapInKb(this.mCurrentBitmap, 500L);

                                    // The preview uses a mutable copy rotated by -90 degrees, so
                                    // the bitmap passed to sendPayment keeps its original
                                    // orientation.
                                    Bitmap toCrop = this.mCurrentBitmap.copy(Bitmap.Config.ARGB_8888, true);

                                    toCrop = ResourcesHelper.rotate(toCrop, -90);
                                    if (this.mImgPhoto != null) {
                                        this.mImgPhoto.setImageBitmap(toCrop);

                                        this.mImgPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
                                        this.mImgPhoto.setTag("1");
                                    }

                                    // The upload is only enqueued at this point, so the broadcast
                                    // that follows is sent before any server reply arrives.
                                    sendPayment(this.mCurrentBitmap);

                                    sendBroadcast(new Intent(BROADCAST_ACTION_SENDED));
                                }
                            } catch (Exception e) {
                                // Any failure to load or process the image is only logged; no
                                // upload starts.
                                Log.e("ERROR", "ERR BASECAMERA: " + e.getMessage());
                            }
                        }
                    }
                    break;
                }
                case Activity.RESULT_CANCELED:{
                    // super.finish runs the superclass implementation directly, bypassing any
                    // override of finish.
                    if (mCloseSuper)
                        super.finish();

                    break;
                }
                default:{
                    // Other result codes for these requests go to the superclass unchanged.
                    super.onActivityResult(requestCode, resultCode, returnedIntent);

                    break;
                }
            }
        }
        else{
            super.onActivityResult(requestCode, resultCode, returnedIntent);
        }
    }
}
