/*
 * Serves subway lines and the stations of a line from an AreaDataDao, and loads the bundled
 * config/subway.json into it while the stored version for that file is not 1. Two in-memory
 * helpers work on the lists it returns: one turns stations into their display names, the other
 * finds a station by name.
 */
package com.quavozo.app.util.area;

import com.quavozo.app.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.util.AssetsUtil;
import support.vx.util.EmptyUtil;

/**
 * 地铁数据
 */
public class SubWayData {


    private AreaDataDao data;
    private SupportActivity mContext;

    public SubWayData(SupportActivity context) {
        mContext = context;
        data = new AreaDataDao(context);
    }


    /***
     * 获取地铁线路
     */
    public List<SubWayEntry> getLines(String cid) {
        // A null cid is queried as -1, but an empty string still throws NumberFormatException,
        // unlike getSubWays, which maps empty input to 0.
        return data.getSubLineList(null == cid ? -1 : Integer.parseInt(cid));
    }

    /**
     * 获取地铁名称列表
     */
    public List<String> getSubNameList(List<SubWayEntry> list) {
        List<String> result = new ArrayList<>();
        for (SubWayEntry subway : list) {
            // Names keep the order and duplicates of the input list.
            result.add(subway.n);
        }
        return result;
    }

    /**
     * 通过地铁name获取Subway
     */
    public SubWayEntry getSubwayByName(List<SubWayEntry> mSubList, String value) {
        SubWayEntry entry = null;
        for (SubWayEntry sub : mSubList) {
            // Returns the first entry with an equal name, or null if none matches. An entry whose
            // name is null throws NullPointerException here.
            if (sub.n.equals(value)) {
                entry = sub;
                break;
            }
        }
        return entry;
    }

    public List<SubWayEntry> getSubWays(int lid) {
        return data.getSubWayList(lid);
    }

    public List<SubWayEntry> getSubWays(String lid) {
        // A null or empty lid is queried as 0, and any other non-numeric text throws
        // NumberFormatException.
        return data.getSubWayList(EmptyUtil.isEmpty(lid) ? 0 : Integer.parseInt(lid));
    }


    public void update() {
        // Read or parse failures are caught and logged, so the import is tried again on the next
        // call.
        if (1 != data.getVersion("subway.json")) {
            try {
                String json = AssetsUtil.readAllAsString("config/subway.json", mContext, null);
                data.saveSubWayData(json);
                LogUtil.d("更新地铁数据成功!");
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e("地铁数据格式错误!");
            }
        }
    }
}
