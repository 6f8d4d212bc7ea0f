/*
 * Looks up business-area entries for an area id through an AreaDataDao built from the given
 * activity. It can also load the bundled config/searchArea.json asset into that DAO whenever the
 * stored version for that file is not 1.
 */
package com.quavozo.app.util.area;

import com.quavozo.app.util.LogUtil;

import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.util.AssetsUtil;
import support.vx.util.EmptyUtil;

public class BussinessData {


    private AreaDataDao data;
    private SupportActivity mContext;

    public BussinessData(SupportActivity context) {
        mContext = context;
        data = new AreaDataDao(context);
    }

    public List<AreaEntry> getBusByAid(int aid) {
        return data.getBussinessList(aid);
    }

    public List<AreaEntry> getBusByAid(String aid) {
        // A null or empty aid is queried as 0, while any other non-numeric text makes
        // Integer.parseInt throw NumberFormatException to the caller.
        return data.getBussinessList(EmptyUtil.isEmpty(aid) ? 0 : Integer.parseInt(aid));
    }

    public void update() {
        // The import runs on every call until the DAO reports version 1, and a read or save
        // failure is only logged, so the old data stays in place.
        if (1 != data.getVersion("searchArea.json")) {
            try {
                String json = AssetsUtil.readAllAsString("config/searchArea.json", mContext, null);
                data.saveBussinessData(json);
                LogUtil.d("更新商圈数据成功!");
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e("商圈数据格式错误!");
            }
        }
    }


}
