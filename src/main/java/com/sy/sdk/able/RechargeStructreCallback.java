package com.sy.sdk.able;

import com.sy.sdk.model.RechargeModel;

import java.util.List;

/**
 * Receives the recharge records built from a reply's list.
 */
public interface RechargeStructreCallback
{
    void onStructure(List<RechargeModel> models);
}
