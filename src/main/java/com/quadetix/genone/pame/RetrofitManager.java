package com.quadetix.genone.pame;

import android.content.Context;
import android.util.Log;

import com.quadetix.genone.pame.update.File_update;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the Retrofit client for ApiInterface.JSONURL with the scalars converter. When
 * File_update.UPDATE is "1", only the certificate in R.raw.my_cert is trusted; "0" uses plain
 * http with the default client.
 */
public class RetrofitManager {

    private final Context context;
    private SSLSocketFactory sslSocketFactory;
    private X509TrustManager x509TrustManager;

    public RetrofitManager(Context context) {
        this.context = context;
    }

    public Retrofit getRetrofit() {
        return build(new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS));
    }

    /** The client of the IN process: a long connect timeout, as in HomeActivity's home load. */
    public Retrofit getRetrofit_in_process() {
        return build(new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.MINUTES)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS));
    }

    private Retrofit build(OkHttpClient.Builder builder) {
        if (File_update.UPDATE.equals("1")) {
            setCertSSL();
            builder.sslSocketFactory(sslSocketFactory, x509TrustManager);
        }
        return new Retrofit.Builder()
                .baseUrl(ApiInterface.JSONURL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(builder.build())
                .build();
    }

    /** Trusts R.raw.my_cert alone. */
    public void setCertSSL() {
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            InputStream inputStream = context.getResources().openRawResource(R.raw.my_cert);
            Certificate certificate = certificateFactory.generateCertificate(inputStream);
            inputStream.close();

            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", certificate);

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            x509TrustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{x509TrustManager}, null);
            sslSocketFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
            Log.e("RetrofitManager", "setCertSSL " + e);
        }
    }

    public SSLSocketFactory getSslSocketFactory() {
        return sslSocketFactory;
    }

    public X509TrustManager getX509TrustManager() {
        return x509TrustManager;
    }
}
