package com.norlezo.ventas;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.norlezo.ventas.utils.Constantes;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.List;
import java.util.function.Supplier;

/**
 * Stand-in for the name lookup of the code's fixed file hosts (the PDF hosts in Constantes and files.example), which
 * resolve nowhere here: their https URLs open the same path on stubs/server, whose address the supplier gives at each
 * request. Downloads go through a URL stream handler for https (set once per JVM, as the JDK allows); Glide's images
 * through a loader put before the app's own, which hands the rewritten URL on to it. Other hosts are left as they are.
 */
final class FileHosts extends URLStreamHandler {

    private static final List<String> HOSTS = List.of(Constantes.PDF_URL_DEFAULT, Constantes.PDF_URL_AMAZON,
            Constantes.PDF_URL_GOOGLE, "https://files.example/");
    private static Supplier<String> sServer;
    private static Glide sRouted;

    /** Made before the factory is set, so URLs built on it keep the JDK's own https handler. */
    private final URL mJdkHttps;

    private FileHosts() throws IOException {
        mJdkHttps = new URL("https://localhost/");
    }

    /** Sets the https handler; once per JVM. */
    static void route(Supplier<String> server) throws IOException {
        sServer = server;
        FileHosts hosts = new FileHosts();
        URL.setURLStreamHandlerFactory(protocol -> protocol.equals("https") ? hosts : null);
    }

    /** Puts the loader in the registry of the app's Glide, once for each Glide. */
    static void routeGlide(Context context) {
        Glide glide = Glide.get(context);
        if (glide != sRouted) {
            sRouted = glide;
            glide.getRegistry().prepend(GlideUrl.class, InputStream.class, new Images());
        }
    }

    /** The URL on the server for a file host's URL; null for another host. */
    static String routed(String url) {
        for (String host : HOSTS) {
            if (url.startsWith(host)) {
                return sServer.get() + url.substring(host.length());
            }
        }
        return null;
    }

    @Override
    protected URLConnection openConnection(URL u) throws IOException {
        String to = routed(u.toString());
        return (to != null ? new URL(to) : new URL(mJdkHttps, u.toString())).openConnection();
    }

    private static final class Images implements ModelLoaderFactory<GlideUrl, InputStream> {
        @NonNull
        @Override
        public ModelLoader<GlideUrl, InputStream> build(@NonNull MultiModelLoaderFactory factory) {
            ModelLoader<GlideUrl, InputStream> app = factory.build(GlideUrl.class, InputStream.class);
            return new ModelLoader<GlideUrl, InputStream>() {
                @Override
                public LoadData<InputStream> buildLoadData(@NonNull GlideUrl model, int width, int height, @NonNull Options options) {
                    return app.buildLoadData(new GlideUrl(routed(model.toStringUrl())), width, height, options);
                }

                @Override
                public boolean handles(@NonNull GlideUrl model) {
                    return routed(model.toStringUrl()) != null;
                }
            };
        }

        @Override
        public void teardown() {
        }
    }
}
