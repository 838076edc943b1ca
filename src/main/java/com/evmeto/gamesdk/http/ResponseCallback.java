/*
 * A typed callback. Success delivers a JsonBean, which callers cast to the class they requested.
 */
package com.evmeto.gamesdk.http;

import com.evmeto.gamesdk.bean.JsonBean;

/**
 * 接口数据回调, 在主线程调用
 */
public interface ResponseCallback {

    void onSuccess(JsonBean bean);

    void onError(String code, String msg);
}
