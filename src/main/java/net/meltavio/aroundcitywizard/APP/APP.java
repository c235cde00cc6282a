/*
 * Application subclass that, on creation, initializes DBFlow and makes Glide load URLs through an
 * OkHttp client. It also keeps a static main-activity reference and builds OkHttp clients,
 * optionally configured from certificate streams.
 */
package net.meltavio.aroundcitywizard.APP;

import android.support.multidex.MultiDexApplication;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.raizlabs.android.dbflow.config.FlowManager;

import java.io.InputStream;

import javax.net.ssl.SSLSocketFactory;

import net.meltavio.aroundcitywizard.MainActivity;
import net.meltavio.aroundcitywizard.core.SslHelper;

import okhttp3.OkHttpClient;

public class APP extends MultiDexApplication {
    /**
     * Static, so it lives as long as the process; it is set only through setMainActivity.
     */
    private static MainActivity mainActivity;

    public APP() {
    }

    /**
     * With no streams or a null array, the result is a default OkHttpClient. Otherwise the socket
     * factory and hostname verifier come from SslHelper. onCreate calls this with no arguments, so
     * Glide gets the default client.
     */
    public static OkHttpClient createHttpClient(InputStream... certificates) {
        if (certificates == null || certificates.length == 0) {
            return new OkHttpClient();
        }
        SSLSocketFactory sslFactory = SslHelper.getSslSocketFactory(certificates, null, null);
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder().sslSocketFactory(sslFactory);
        builder.hostnameVerifier(SslHelper.getHostnameVerifier());
        return builder.build();
    }

    public static void setMainActivity(MainActivity main) {
        mainActivity = main;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // FlowManager.init must run before any DBFlow table access, so it comes first in onCreate.
        FlowManager.init(this);
        // Load Glide images through the app's own OkHttp client
        Glide.get(this).getRegistry().replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(createHttpClient()));
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
