/*
 * Receives login results: the account and password on success, or a message on failure.
 */
package com.sy.sdk.able;

public interface LoginCallback
{
    void onSuccess(String account,String password);
    void onFail(String msg);
}
