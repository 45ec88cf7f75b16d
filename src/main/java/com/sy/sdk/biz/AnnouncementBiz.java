/*
 * Maps each notice item to an AnnouncementModel with its "id" and "title". It hands the whole list
 * to the callback in one call, on the caller's thread.
 */
package com.sy.sdk.biz;

import com.sy.sdk.able.AnnouncementModelStructureCallback;
import com.sy.sdk.model.AnnouncementModel;
import com.sy.sdk.model.ResultItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the items of a notice-list reply (notice_list data.list) into AnnouncementModels.
 */
public class AnnouncementBiz {

    /**
     * A null list causes no callback at all. An empty list still calls back, with an empty list.
     */
    public void structure(List<ResultItem> list, AnnouncementModelStructureCallback callback) {
        if (list != null) {
            List<AnnouncementModel> models = new ArrayList<>();
            for (ResultItem item : list) {
                AnnouncementModel model = new AnnouncementModel();
                model.setId(item.getIntValue("id"));
                model.setTitle(item.getString("title"));
                models.add(model);
            }
            callback.onStructure(models);
        }
    }
}
