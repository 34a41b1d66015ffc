/*
 * Declares the server calls for Retrofit. Each one returns an RxJava Observable that sends the
 * request when it is subscribed to and emits the parsed answer.
 */
package com.example.yinleme.zhuanzhuandashi.retrofitService;

import com.example.yinleme.zhuanzhuandashi.bean.IconListBean;
import com.example.yinleme.zhuanzhuandashi.bean.MyBean;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {
    /**
     * A form-encoded POST: mobile and code go in the request body, not in the URL.
     */
    @FormUrlEncoded
    @POST("api/user/login")
    Observable<MyBean> login(@Field("mobile") String mobile, @Field("code") String code);

    @GET("api/user/getMy")
    Observable<MyBean> getMy(@Query("token") String token);

    @GET("api/config/getOpenList")
    Observable<IconListBean> getOpenList(@Query("app_flag") String appFlag, @Query("group") String group,
                                         @Query("channel") String channel, @Query("version") String version);
}
