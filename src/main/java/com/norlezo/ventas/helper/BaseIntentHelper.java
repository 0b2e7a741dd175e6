package com.norlezo.ventas.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.norlezo.ventas.utils.Constantes;

/**
 * Starts the app's screens for IntentHelper. Extras, when given, are copied into the Intent as
 * they are.
 */
public class BaseIntentHelper {

    protected static void launchIntent(Activity activity, Class<?> cls) {
        launchIntent(activity, cls, false, null);
    }

    /**
     * With finish true the calling screen is closed once the new one is started.
     */
    protected static void launchIntent(Activity activity, Class<?> cls, boolean finish, Bundle extras) {
        activity.startActivity(buildIntent(activity, cls, extras));
        if (finish) {
            activity.finish();
        }
    }

    protected static void launchIntentAndFinish(Activity activity, Class<?> cls) {
        launchIntent(activity, cls, true, null);
    }

    /**
     * The opened screen hands its result back to the caller's onActivityResult under requestCode.
     */
    protected static void launchIntentForResult(Activity activity, Class<?> cls, Bundle extras, int requestCode) {
        activity.startActivityForResult(buildIntent(activity, cls, extras), requestCode);
    }

    /**
     * Opens the store page of the clients' app, in the store app when it is installed and in the
     * browser otherwise.
     */
    public static void goToPlayStoreAC(Activity activity) {
        Uri storeUri = Uri.parse(Constantes.PLAY_STORE_URL_AC);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + storeUri.getQueryParameter("id")));
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, storeUri));
        }
    }

    private static Intent buildIntent(Activity activity, Class<?> cls, Bundle extras) {
        Intent intent = new Intent(activity, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }
}
