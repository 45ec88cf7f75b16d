package com.sy.sdk.able;

import com.sy.sdk.model.ResultItem;

import java.util.List;

/**
 * Builds recharge records from the items of a reply and hands them to the callback.
 */
public interface RechargeAble
{
    void structure(List<ResultItem> list, RechargeStructreCallback callback, String appName);
}
