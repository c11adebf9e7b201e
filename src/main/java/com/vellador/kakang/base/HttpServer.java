/*
 * Declares the shop server's endpoints for Retrofit. Each method returns a Call that has not
 * started yet; callers enqueue it with an LCallBack, which turns the ResponseBean reply into data
 * or an error message.
 */
package com.vellador.kakang.base;

import com.vellador.kakang.bean.RequestBean;
import com.vellador.kakang.bean.ResponseBean;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The shop server's API under MyAppConst.BASE_URL. Each call posts its RequestBean as JSON.
 */
public interface HttpServer {
    /**
     * The relative paths have no leading slash, so they resolve under the base URL's own path.
     */
    @POST("api/checkAndroidVersion")
    Call<ResponseBean> checkAndroidVersion(@Body RequestBean bean);

    @POST("api/homeIndex")
    Call<ResponseBean> homeIndex(@Body RequestBean bean);

    @POST("api/getProductOfGood")
    Call<ResponseBean> getProductOfGood(@Body RequestBean bean);

    @POST("api/getCategory")
    Call<ResponseBean> getCategory(@Body RequestBean bean);

    @POST("api/userIndex")
    Call<ResponseBean> userIndex(@Body RequestBean bean);

    @POST("api/uploadImg")
    Call<ResponseBean> uploadImg(@Body RequestBean bean);

    @POST("api/updateAvatar")
    Call<ResponseBean> updateAvatar(@Body RequestBean bean);

    /**
     * The login and bind screens send "txtMobile" here.
     */
    @POST("api/sendSms")
    Call<ResponseBean> sendSms(@Body RequestBean bean);

    @POST("api/register")
    Call<ResponseBean> register(@Body RequestBean bean);

    @POST("api/login")
    Call<ResponseBean> login(@Body RequestBean bean);

    @POST("api/checkWechatLogin")
    Call<ResponseBean> checkWechatLogin(@Body RequestBean bean);

    /**
     * The bind screen reads "modelUser" from this reply's body data.
     */
    @POST("api/bindPhone")
    Call<ResponseBean> bindPhone(@Body RequestBean bean);
}
