package com.sy.sdk.biz;

import com.sy.sdk.able.GiftModeStructureCallback;
import com.sy.sdk.model.GiftModel;
import com.sy.sdk.model.ResultItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the items of a gift-list reply (package_list data.list) into GiftModels.
 */
public class GiftStructureBiz {

    public void structure(List<ResultItem> list, GiftModeStructureCallback callback) {
        // A null list produces no callback; otherwise the callback runs on the caller's thread.
        if (list != null) {
            // One model per item, in the list's order; an empty list gives an empty result.
            List<GiftModel> models = new ArrayList<>();
            for (ResultItem item : list) {
                GiftModel model = new GiftModel();
                model.setGiftId(item.getString("id"));
                model.setGiftName(item.getString("name"));
                model.setGiftNum(item.getIntValue("total"));
                model.setCurrent(item.getIntValue("current"));
                // The code already claimed by this player; empty means not yet claimed.
                model.setStatu(item.getString("card"));
                models.add(model);
            }
            // callback must be non-null whenever list is non-null.
            callback.onStructure(models);
        }
    }
}
