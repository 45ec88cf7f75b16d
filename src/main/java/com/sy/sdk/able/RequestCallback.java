/*
 * Receives network request results; both methods carry the request's int tag, so one listener can
 * tell calls apart.
 */
package com.sy.sdk.able;

import com.sy.sdk.model.ResultItem;

public interface RequestCallback
{
    // 网络请求成功
    void onSuccess(int tag, ResultItem resultItem);

    //网络请求异常
    void onError(int tag, String msg);
}
