/*
 * Builds a Retrofit client for ApiInterface that reads response bodies as plain scalars such as
 * String. Its OkHttp client uses 10-second connect, read and write timeouts and never retries a
 * failed connection. When File_update.UPDATE is "1", the client also uses the SSL socket factory
 * and trust manager that RetrofitManager prepares. Any failure during setup is only logged, so
 * each getter returns null for whatever was not built.
 */
package com.quadetix.genone.pame;

import android.content.Context;
import android.util.Log;

import com.quadetix.genone.pame.update.File_update;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class Ping {

    private ApiInterface api = null;
    private Retrofit retrofit;
    private OkHttpClient okHttpClient;
    Context c;

    /**
     * All setup happens here; afterwards the getters only return the built objects.
     */
    public Ping(Context context) {

        Log.d("TAG_Ping","Ping");
        try {
            c = context;

            RetrofitManager retrofitManager = new RetrofitManager(context);

            // "1" selects the client with custom SSL, and "0" the plain one; any other value
            // builds no OkHttp client here.
            if(File_update.UPDATE.equals("1")) {

                // Runs before the socket factory and trust manager are read in the builder below.
                retrofitManager.setCertSSL();

                Log.d("TAG_Ping","setCertSSL()");

                okHttpClient = new OkHttpClient.Builder()
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(10, TimeUnit.SECONDS)
                        .writeTimeout(10, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(false)
                        .sslSocketFactory(retrofitManager.getSslSocketFactory(), retrofitManager.getX509TrustManager())
                        .build();

                Log.d("TAG_Ping","okHttpClient");



            }else if(File_update.UPDATE.equals("0")){

                okHttpClient = new OkHttpClient.Builder()
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(10, TimeUnit.SECONDS)
                        .writeTimeout(10, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(false)
                        .build();
            }


            retrofit = new Retrofit.Builder()
                    .baseUrl(ApiInterface.JSONURL)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .client(okHttpClient)
                    .build();

            api = retrofit.create(ApiInterface.class);

        }catch(Exception e){
            Log.d("TAG_Ping",""+e);
        }

    }

    public OkHttpClient getOkHttpClient() {

        return okHttpClient;

    }

    public Retrofit getRetrofit() {

        return retrofit;

    }

    public ApiInterface getApi() {

        return api;

    }


}
