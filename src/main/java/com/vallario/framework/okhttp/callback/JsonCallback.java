/*
 * Adapts OkHttpUtils' StringCallback into two simpler hooks. The response body or the exception is
 * logged together with the request id, then passed to onSuccess or onFail, which subclasses
 * implement.
 */
package com.vallario.framework.okhttp.callback;

import com.vallario.framework.utils.LogUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * StringCallback--返回数据类型为json
 */
public abstract class JsonCallback extends StringCallback {

    /**
     * 请求成功，并且有返回数据
     *
     * @param response
     * @param id --id为调用OkHttpUtils传入的
     */
    @Override
    public void onResponse(String response, int id) {
        LogUtils.d("onResponse ---> " + response + ", id --->" + id);
        // The request id is logged here and then dropped; onSuccess receives only the body text.
        onSuccess(response);
    }

    /**
     * 请求失败
     *
     * @param call
     * @param e
     * @param id --id为调用OkHttpUtils传入的
     */
    @Override
    public void onError(Call call, Exception e, int id) {
        LogUtils.d("onError ---> " + e.getMessage() + ", id --->" + id);
        // Only the exception reaches onFail; the Call and the request id are not forwarded.
        onFail(e);
    }

    public abstract void onSuccess(String response);

    public abstract void onFail(Exception e);
}
