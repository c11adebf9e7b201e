package com.vellador.kakang.base;

import com.vellador.kakang.bean.ResponseBean;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reads the server's reply: on the success code onSuccess gets the body data as a JSONObject, as
 * the plain String or as the whole ResponseBean, after the class given; anything else reaches
 * onError with the server's message or the failure's.
 */
public abstract class LCallBack<T> implements Callback<ResponseBean> {
    private final Class<T> clazz;

    public LCallBack(Class<T> clazz) {
        this.clazz = clazz;
    }

    protected abstract void onSuccess(T data);

    protected abstract void onError(String msg);

    @Override
    public void onResponse(Call<ResponseBean> call, Response<ResponseBean> response) {
        ResponseBean bean = response.body();
        if (bean == null) {
            onError(response.message());
        } else if (bean.getOut_code() != ResponseBean.SUCCESS) {
            onError(bean.getOut_msg());
        } else if (clazz == ResponseBean.class) {
            onSuccess(clazz.cast(bean));
        } else if (clazz == String.class) {
            onSuccess(clazz.cast(bean.getOut_bodydata()));
        } else {
            try {
                onSuccess(clazz.cast(new JSONObject(bean.getOut_bodydata())));
            } catch (JSONException e) {
                onError(e.getMessage());
            }
        }
    }

    @Override
    public void onFailure(Call<ResponseBean> call, Throwable t) {
        onError(t.getMessage());
    }
}
