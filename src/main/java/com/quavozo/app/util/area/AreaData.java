/*
 * Wraps AreaDataDao to read the province, city and district hierarchy, turning string ids into
 * ints and adding helpers that search an already loaded list by each entry's n field. update
 * refreshes the tables by comparing the stored version of area.json with
 * AreaConstants.AREA_VERSION and, when they differ, reading config/area.json from assets and
 * handing the text to the DAO to save.
 */
package com.quavozo.app.util.area;

import com.quavozo.app.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.util.AssetsUtil;
import support.vx.util.EmptyUtil;

public class AreaData {
    private SupportActivity mContext;
    private AreaDataDao data;

    public AreaData(SupportActivity context) {
        this.mContext = context;
        data = new AreaDataDao(context);
    }

    public List<AreaEntry> getProvices() {
        return data.getPList();
    }

    public List<AreaEntry> getCitysByPid(int pid) {
        return data.getCList(pid);
    }

    public List<AreaEntry> getCitysByPid(String pid) {
        // A null or empty pid becomes 0, while a non-numeric string throws NumberFormatException
        // from Integer.valueOf.
        return data.getCList(EmptyUtil.isEmpty(pid) ? 0 : Integer.valueOf(pid));
    }

    public List<AreaEntry> getCitysByPname(String pName) {
        return data.getCListByPName(pName);
    }

    public int getIdByName(String name, String tableName) {
        return data.getIdByName(name, tableName);
    }

    public String getNameById(String id, String tableName) {
        return data.getNameById(id, tableName);
    }

    public List<AreaEntry> getAreasByCid(int cid) {
        return data.getAList(cid);
    }

    public List<AreaEntry> getAreasByCid(String cid) {
        return data.getAList(EmptyUtil.isEmpty(cid) ? 0 : Integer.parseInt(cid));
    }

    public List<AreaEntry> getAreasByCname(String cName) {
        return data.getAListByCName(cName);
    }

    public String getProvicesId(String cid) {
        int pid = data.getProviceIdByCityId(cid);
        // A province id of 0 is treated as not found and returned as an empty string.
        return pid == 0 ? "" : String.valueOf(pid);
    }

    /**
     * Returns the position of the first entry whose n equals name, or -1 when nothing matches or
     * the list is empty; name must not be null.
     */
    public int getIndex(String name, List<AreaEntry> list) {
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            String string = list.get(i).n;
            if (name.equals(string)) {
                index = i;
                break;
            }
        }
        return index;
    }

    public List<String> getNameList(List<AreaEntry> entrys) {
        List<String> result = new ArrayList<String>();
        for (AreaEntry entry : entrys) {
            result.add(entry.n);
        }
        return result;
    }

    /**
     *获取列表里和name相同的类
     */
    public AreaEntry getAreaEntryByName(List<AreaEntry> mAreaList, String value) {
        for (AreaEntry entry : mAreaList) {
            // The first match wins, an entry with a null n would throw here, and null is returned
            // when nothing matches.
            if (entry.n.equals(value)) {
                return entry;
            }
        }
        return null;
    }

    public void update() {
        int localVersion = data.getVersion(AreaConstants.AREA_FILE_NAME);
        //如果相等不更新
        if (AreaConstants.AREA_VERSION == localVersion) return;
        try {
            String json = AssetsUtil.readAllAsString(
                    "config/" + AreaConstants.AREA_FILE_NAME, mContext, null);
            data.saveAreaData(json);
            LogUtil.d("更新区域数据成功!");
        } catch (Exception e) {
            // Read or save failures are only logged, and update returns normally either way.
            e.printStackTrace();
            LogUtil.e("区域数据格式错误!");
        }

    }

    public List<AreaEntry> getOpenCityProvice() {
        return data.getOpenCityProvice();
    }

    public List<AreaEntry> getOpenListByPName(String pName) {
        return data.getOpenListByPName(pName);
    }

    public List<AreaEntry> getOpenListByPId(int pId) {
        return data.getOpenListByPId(pId);
    }
}
