/*
 * Builds the one Retrofit client for ApiService on first use and returns that same client
 * afterwards. Gson turns the JSON answers into the bean classes, and the RxJava 2 adapter lets the
 * methods return Observables.
 */
package com.example.yinleme.zhuanzhuandashi.retrofitService;

import com.example.yinleme.zhuanzhuandashi.App;
import com.example.yinleme.zhuanzhuandashi.R;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiManage {
    private static ApiService api;

    /** The app's server API; its address is the api_base_url setting. */
    public static synchronized ApiService getApi() {
        // synchronized keeps two first callers from each building a client.
        if (api == null) {
            api = new Retrofit.Builder()
                    .baseUrl(App.getApp().getString(R.string.api_base_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(ApiService.class);
        }
        return api;
    }
}
