package com.norlezo.ventas.helper;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.norlezo.ventas.R;
import com.norlezo.ventas.activities.FullImageActivity;
import com.norlezo.ventas.activities.FullImageFromMemoryActivity;
import com.norlezo.ventas.activities.FullVerticalImageActivity;
import com.norlezo.ventas.activities.FullWebViewActivity;
import com.norlezo.ventas.model.entity.Pedido;
import com.norlezo.ventas.utils.Constantes;
import com.norlezo.ventas.utils.GlideImageLoader;

import org.apache.commons.text.StringEscapeUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers for images, files, sharing, the keyboard, phone/mail/chat Intents and small view
 * formatting.
 */
public class ResourcesHelper {

    /**
     * JPEG quality used both when shrinking a bitmap to a size limit and when encoding it again,
     * so the encoded size is the one that was measured.
     */
    private static final int JPEG_QUALITY = 90;

    /**
     * Side, in pixels, of the image sent when uriToBase64 is asked for a thumbnail.
     */
    private static final int THUMBNAIL_SIZE = 200;

    private static final String NOTIFICATION_CHANNEL = "ventas_alerts";

    // ---------------------------------------------------------------------------------------
    // Views
    // ---------------------------------------------------------------------------------------

    /**
     * Sets the given drawable as the view's background, tinted with color. color is a "#RGB" or
     * "#RRGGBB" string such as the semaforo the server sends; an empty one keeps the drawable's
     * own color.
     */
    public static void changeDrawableColor(TextView view, int drawableId, String color) {
        Drawable drawable = ContextCompat.getDrawable(view.getContext(), drawableId);
        if (drawable == null) {
            return;
        }
        drawable = DrawableCompat.wrap(drawable.mutate());
        if (!StringHelper.isEmpty(color)) {
            DrawableCompat.setTint(drawable, parseColor(color));
        }
        view.setBackground(drawable);
    }

    /**
     * Expands the short "#RGB" form, which Color.parseColor does not take ("#2C0" is "#22CC00").
     */
    private static int parseColor(String color) {
        String value = color.trim();
        if (value.length() == 4 && value.charAt(0) == '#') {
            value = "#" + value.charAt(1) + value.charAt(1) + value.charAt(2) + value.charAt(2)
                    + value.charAt(3) + value.charAt(3);
        }
        return Color.parseColor(value);
    }

    public static void changeImage(ImageView imageView, int imageId, Drawable background, Context context) {
        imageView.setImageDrawable(ContextCompat.getDrawable(context, imageId));
        imageView.setBackground(background);
    }

    public static void applyBackgroundTint(View view, int colorId) {
        ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(ContextCompat.getColor(view.getContext(), colorId)));
    }

    /**
     * Shows the text as a link: underlined, in the link color.
     */
    public static void setLinkFormat(Context context, TextView textView) {
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textView.setTextColor(ContextCompat.getColor(context, R.color.link_color));
    }

    /**
     * The pull gesture keeps working, but its spinner is not drawn: the screens show their own
     * wait frame while they reload.
     */
    public static void hideSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(Color.TRANSPARENT);
        swipeRefreshLayout.setColorSchemeColors(Color.TRANSPARENT);
    }

    /**
     * One indicator icon for each state the order has reached: confirmed, armed, printed,
     * delivered, invoiced and paid, in that order.
     */
    public static List<Drawable> getImgTypeByOrder(Context context, Pedido pedido) {
        List<Drawable> icons = new ArrayList<>();
        if (pedido.getConfirmado() == 1) {
            icons.add(ContextCompat.getDrawable(context, R.drawable.ic_check_indicator_big));
        }
        if (pedido.getArmado() == 1) {
            icons.add(ContextCompat.getDrawable(context, R.drawable.ic_barcode_indicator_big));
        }
        if (pedido.getImpreso() == 1) {
            icons.add(ContextCompat.getDrawable(context, R.drawable.ic_print_indicator_big));
        }
        if (pedido.getEntregado() == 1) {
            icons.add(ContextCompat.getDrawable(context, R.drawable.ic_truck_indicator_big));
        }
        if (pedido.getFacturado() == 1) {
            icons.add(ContextCompat.getDrawable(context, R.drawable.ic_document_indicator_big));
        }
        if (pedido.getPagado() == 1) {
            icons.add(ContextCompat.getDrawable(context, R.drawable.ic_card_indicator_big));
        }
        return icons;
    }

    /**
     * Short form of a unit of measure as the screens show it: "metro(s)" is "mts.", "unidad(es)"
     * is "un.", "m2" stays "m2". Anything else, numbers included, comes back trimmed; null comes
     * back as "".
     */
    public static String standardizedMeasure(String measure) {
        if (StringHelper.isEmpty(measure)) {
            return Constantes.EMPTY;
        }
        String value = measure.trim();
        switch (value.toLowerCase(Locale.getDefault())) {
            case "metro":
            case "metros":
            case "mts":
            case "mts.":
                return "mts.";
            case "unidad":
            case "unidades":
            case "un":
            case "un.":
                return "un.";
            case "m2":
                return "m2";
            default:
                return value;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Screen and keyboard
    // ---------------------------------------------------------------------------------------

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int pxToDp(int px) {
        return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Opens the keyboard on the view that has the focus.
     */
    public static void showKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * In landscape the keyboard would cover the screen with its own text box; these fields keep
     * the form visible instead.
     */
    public static void disableFullscreenKeyboard(EditText... editTexts) {
        for (EditText editText : editTexts) {
            if (editText != null) {
                editText.setImeOptions(editText.getImeOptions()
                        | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN);
            }
        }
    }

    /**
     * When the field takes the focus the scroll view is moved, once the keyboard has opened, so
     * the field sits in its upper half.
     */
    public static void keepInputVisibleWithKeyboard(final EditText editText, final NestedScrollView scrollView) {
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                scrollView.postDelayed(() -> {
                    Rect rect = new Rect();
                    editText.getDrawingRect(rect);
                    scrollView.offsetDescendantRectToMyCoords(editText, rect);
                    scrollView.smoothScrollTo(0, Math.max(0, rect.top - scrollView.getHeight() / 3));
                }, 300);
            }
        });
    }

    // ---------------------------------------------------------------------------------------
    // Phone, mail and chat
    // ---------------------------------------------------------------------------------------

    /**
     * Places the call; the caller has checked the CALL_PHONE permission.
     */
    public static void callPhone(String number, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number.trim(), null));
        activity.startActivity(intent);
    }

    public static void callPhone2(String number, Activity activity) {
        callPhone(number, activity);
    }

    public static void sendSms(String number, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", number.trim(), null));
        activity.startActivity(intent);
    }

    public static void sendEMail(String email, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email.trim(), null));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.app_name)));
    }

    /**
     * Writes to the address with the Gmail app, or with any mail app when Gmail is not installed.
     */
    public static void sendGmail(String email, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email.trim(), null));
        intent.setPackage("com.google.android.gm");
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            sendEMail(email, activity);
        }
    }

    /**
     * Opens a WhatsApp chat with the number; only its digits are sent.
     */
    public static void launchWhatsapp(String number, Activity activity) {
        String digits = number.replaceAll("[^0-9]", "");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=" + digits));
        activity.startActivity(intent);
    }

    /**
     * System notification that opens the app when tapped. Each text has its own notification, so
     * "new notifications" and "new messages" do not replace each other.
     */
    public static void showNotification(Context context, String message) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        PendingIntent pendingIntent = null;
        if (launchIntent != null) {
            pendingIntent = PendingIntent.getActivity(context, 0, launchIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        notificationManager.notify(message.hashCode(), builder.build());
    }

    // ---------------------------------------------------------------------------------------
    // Image loading
    // ---------------------------------------------------------------------------------------

    /**
     * Loads the image as it is, with the placeholder when it fails.
     */
    public static void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions().error(R.drawable.ic_placeholder))
                .into(imageView);
    }

    /**
     * Loads the image scaled to width x height pixels, fitted inside them.
     */
    public static void loadImage(Context context, String url, ImageView imageView, int width, int height) {
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions().override(width, height).fitCenter().error(R.drawable.ic_placeholder))
                .into(imageView);
    }

    /**
     * Like loadImage with a size, but a failed image leaves the view empty.
     */
    public static void loadSimpleImage(Context context, String url, ImageView imageView, int width, int height) {
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions().override(width, height))
                .into(imageView);
    }

    public static void loadCircleImage(Context context, String url, ImageView imageView, int width, int height) {
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions().override(width, height).circleCrop())
                .into(imageView);
    }

    /**
     * Full screen photo fetched fresh each time, turned to landscape when it is taller than wide.
     */
    public static void loadPhoto(Context context, String url, ImageView imageView) {
        GlideImageLoader loader = new GlideImageLoader(imageView, null);
        loader.load(url, new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .error(R.drawable.ic_placeholder));
    }

    /**
     * Full screen photo kept in Glide's disk cache; the progress bar shows the download and hides
     * when it ends. Turned to landscape when it is taller than wide.
     */
    public static void loadImageWithCache(Context context, String url, ImageView imageView, ProgressBar progressBar) {
        GlideImageLoader loader = new GlideImageLoader(imageView, progressBar);
        loader.load(url, new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.ic_placeholder));
    }

    /**
     * Loads the image and turns it upright: one wider than tall is rotated 90 degrees. The
     * progress bar, when given, is hidden once the image is shown or has failed.
     */
    public static void loadAndRotateImage(Activity activity, String url, final ImageView imageView, @Nullable final ProgressBar progressBar) {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        Glide.with(activity)
                .asBitmap()
                .load(url)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        imageView.setImageBitmap(resource.getWidth() > resource.getHeight() ? rotate(resource, 90) : resource);
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        imageView.setImageResource(R.drawable.ic_placeholder);
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    /**
     * A bitmap taller than wide is shown rotated -90 degrees. Posted, so it replaces what Glide
     * sets on the view right after its listener returns.
     */
    public static void checkCorrectOrientation(Bitmap bitmap, final ImageView imageView) {
        if (bitmap.getHeight() > bitmap.getWidth()) {
            final Bitmap rotated = rotate(bitmap, -90);
            imageView.post(() -> imageView.setImageBitmap(rotated));
        }
    }

    // ---------------------------------------------------------------------------------------
    // Bitmaps
    // ---------------------------------------------------------------------------------------

    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Scales the bitmap so its longer side is maxImageSize, keeping the proportions. A bitmap
     * already smaller is returned as it is.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter) {
        float ratio = Math.min(maxImageSize / realImage.getWidth(), maxImageSize / realImage.getHeight());
        if (ratio >= 1) {
            return realImage;
        }
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());
        return Bitmap.createScaledBitmap(realImage, width, height, filter);
    }

    /**
     * Shrinks the bitmap until its JPEG, as bitmap2InputStream writes it, takes at most maxKb
     * kilobytes.
     */
    public static Bitmap compressBitmapInKb(Bitmap bitmap, long maxKb) {
        Bitmap result = bitmap;
        long maxBytes = maxKb * 1024;
        long size = jpegBytes(result).length;
        while (size > maxBytes && result.getWidth() > 1 && result.getHeight() > 1) {
            // The JPEG size follows the area, so the sides shrink by the square root of the excess.
            double factor = Math.max(0.5, Math.min(0.9, Math.sqrt((double) maxBytes / size)));
            result = Bitmap.createScaledBitmap(result,
                    Math.max(1, (int) (result.getWidth() * factor)),
                    Math.max(1, (int) (result.getHeight() * factor)), true);
            size = jpegBytes(result).length;
        }
        return result;
    }

    public static InputStream bitmap2InputStream(Bitmap bitmap) {
        return new ByteArrayInputStream(jpegBytes(bitmap));
    }

    private static byte[] jpegBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        return out.toByteArray();
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The picked or taken image, or null when the Uri cannot be read or is not an image (a PDF,
     * for one).
     */
    public static Bitmap getBitmapFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    /**
     * Writes the bitmap as NAME.jpg in the app's share folder and returns the file, or null when
     * it cannot be written. compress lowers the JPEG quality, for photos that are uploaded;
     * without it the image is kept at full quality.
     */
    public static File persistImage(Bitmap bitmap, String name, boolean compress, Context context) {
        File file = new File(shareDir(context), name + Constantes.IMAGE_EXTENSION);
        try (OutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, compress ? JPEG_QUALITY : 100, os);
            os.flush();
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * A file:// Uri of a new copy of the bitmap, for sharing or a full screen view.
     */
    public static Uri getUriFromBitmap(Bitmap bitmap, Context context) {
        File file = persistImage(bitmap, "IMAGE" + System.currentTimeMillis(), false, context);
        return file == null ? null : Uri.fromFile(file);
    }

    public static Uri getImageUri(Context context, Bitmap bitmap) {
        return getUriFromBitmap(bitmap, context);
    }

    /**
     * Deletes the files behind the Uris and empties the list.
     */
    public static void deleteTempImages(Context context, ArrayList<Uri> uris) {
        if (uris == null) {
            return;
        }
        for (Uri uri : uris) {
            if (uri != null && ContentResolver.SCHEME_FILE.equals(uri.getScheme()) && uri.getPath() != null) {
                new File(uri.getPath()).delete();
            }
        }
        uris.clear();
    }

    /**
     * Where shared and uploaded files are written: the app's external cache when there is one,
     * which other apps can read from a file:// Uri, or its internal cache.
     */
    private static File shareDir(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    // ---------------------------------------------------------------------------------------
    // Files
    // ---------------------------------------------------------------------------------------

    /**
     * Copies the stream into a new file named prefix...suffix (for example factura123.pdf) and
     * closes the stream. Each call makes its own file, so documents kept by key stay apart.
     */
    public static File copyFile(Context context, InputStream inputStream, String prefix, String suffix) throws IOException {
        File file = File.createTempFile(prefix, suffix, shareDir(context));
        try (InputStream in = inputStream; OutputStream out = new FileOutputStream(file)) {
            copy(in, out);
        }
        return file;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.flush();
    }

    /**
     * One page PDF of the bitmap's size with the bitmap drawn on it, or null when it cannot be
     * written.
     */
    public static File createPdfFromImage(Context context, Bitmap bitmap) {
        PdfDocument document = new PdfDocument();
        try {
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(bitmap.getWidth(), bitmap.getHeight(), 1).create();
            PdfDocument.Page page = document.startPage(pageInfo);
            Canvas canvas = page.getCanvas();
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(bitmap, 0, 0, null);
            document.finishPage(page);

            File file = File.createTempFile("factura", ".pdf", shareDir(context));
            try (OutputStream out = new FileOutputStream(file)) {
                document.writeTo(out);
            }
            return file;
        } catch (IOException e) {
            Log.e("ResourcesHelper", "createPdfFromImage", e);
            return null;
        } finally {
            document.close();
        }
    }

    /**
     * Writes the bytes to path, replacing what was there.
     */
    public static void saveFile(byte[] data, String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
            out.flush();
        }
    }

    /**
     * Base64 (without line breaks) of the bytes behind the Uri, as the upload forms send them
     * with "base64"="1". With thumbnail the image is sent as a small JPEG instead. A Uri that
     * cannot be read gives "", which the server turns down as an empty file.
     */
    public static String uriToBase64(Uri uri, ContentResolver resolver, boolean thumbnail) {
        try {
            byte[] bytes;
            if (thumbnail) {
                Bitmap bitmap;
                try (InputStream in = resolver.openInputStream(uri)) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
                if (bitmap == null) {
                    throw new IOException("Not an image: " + uri);
                }
                bytes = jpegBytes(scaleDown(bitmap, THUMBNAIL_SIZE, true));
            } else {
                try (InputStream in = resolver.openInputStream(uri)) {
                    if (in == null) {
                        throw new IOException("Cannot open " + uri);
                    }
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    copy(in, out);
                    bytes = out.toByteArray();
                }
            }
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (IOException e) {
            Log.e("ResourcesHelper", "uriToBase64 " + uri, e);
            return Constantes.EMPTY;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Sharing and full screen views
    // ---------------------------------------------------------------------------------------

    /**
     * Offers the file to the apps that take its type.
     */
    public static void shareFile(Activity activity, File file, String type) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.app_name)));
    }

    /**
     * Shares what the ImageView shows, written to a new JPEG file.
     */
    public static void shareImage(Activity activity, ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return;
        }
        Uri uri = getUriFromBitmap(drawableToBitmap(drawable.getCurrent()), activity);
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.app_name)));
    }

    /**
     * Opens the image full screen; landscape forces that orientation, as cheques need.
     */
    public static void showFullScreenImage(Activity activity, Uri uri, boolean landscape) {
        Intent intent = new Intent(activity, FullImageActivity.class);
        intent.putExtra("BitmapURI", uri);
        if (landscape) {
            intent.putExtra("KEY_SCREEN_ORIENTATION", Constantes.SCREEN_ORIENTATION_LANDSCAPE);
        }
        activity.startActivity(intent);
    }

    public static void showFullScreenImage(Activity activity, Bitmap bitmap, boolean landscape) {
        Uri uri = getUriFromBitmap(bitmap, activity);
        if (uri != null) {
            showFullScreenImage(activity, uri, landscape);
        }
    }

    /**
     * Opens the bitmap in the upright viewer: as a local Uri when isUri, otherwise as a URL that
     * the viewer loads and turns upright.
     */
    public static void showFullScreenImageOnlyPortrait(Activity activity, Bitmap bitmap, boolean isUri) {
        Uri uri = getUriFromBitmap(bitmap, activity);
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(activity, FullVerticalImageActivity.class);
        if (isUri) {
            intent.putExtra("BitmapURI", uri);
        } else {
            intent.putExtra("KEY_IMAGE_URL", uri.toString());
        }
        activity.startActivity(intent);
    }

    /**
     * Opens a photo full screen: the local Uri when there is one, otherwise the server file
     * imagePath, downloaded with its progress and kept in the cache.
     */
    public static void showPhotoFullScreen(Activity activity, Uri uri, String imagePath) {
        Intent intent = new Intent(activity, FullImageActivity.class);
        if (uri != null) {
            intent.putExtra("BitmapURI", uri);
        } else if (!StringHelper.isEmpty(imagePath)) {
            intent.putExtra("KEY_IMAGE_URL", Constantes.PDF_URL + imagePath);
            intent.putExtra("KEY_IMAGE_CACHE", true);
        } else {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * Opens full screen the bitmap kept in AppController under key.
     */
    public static void showFullScreenFromMemoryImage(Activity activity, String key, boolean withCache) {
        Intent intent = new Intent(activity, FullImageFromMemoryActivity.class);
        intent.putExtra("PREFIX_BITMAP_KEY", key);
        intent.putExtra("KEY_IMAGE_CACHE", withCache);
        activity.startActivity(intent);
    }

    /**
     * Opens the HTML full screen. It travels escaped, and the viewer unescapes it.
     */
    public static void showFullHtml(Activity activity, String html) {
        Intent intent = new Intent(activity, FullWebViewActivity.class);
        intent.putExtra("KEY_HTML", StringEscapeUtils.escapeHtml4(html));
        activity.startActivity(intent);
    }
}
