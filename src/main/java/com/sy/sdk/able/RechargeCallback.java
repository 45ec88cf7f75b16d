/*
 * Signals whether a recharge succeeded or failed, with no data passed in either case.
 */
package com.sy.sdk.able;

public interface RechargeCallback
{
    void onRechargeSuccess();
    void onRechargeFail();
}
