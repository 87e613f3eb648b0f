// Stand-in for xUtils 2 (com.lidroid.xutils) written for this project: HTTP request callback.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {
    public void onStart() {}

    /**
     * There is no onLoading progress hook, unlike xUtils's RequestCallBack.
     */
    public void onCancelled() {}

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
