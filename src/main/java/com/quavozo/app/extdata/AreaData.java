/*
 * Reads config/area.json once in onCreate into an Area: a province list, city lists keyed by
 * province id, and district lists keyed by city id. The lookups only read that shared Area,
 * matching by exact name or id. They fall back to an empty list or empty string when nothing was
 * loaded or nothing matches. onCreate must run first, since mArea is null until then. Returned
 * lists are the stored lists themselves, so changes by a caller show up in later lookups.
 */
package com.quavozo.app.extdata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import support.vx.app.ext.ExternalSupportData;
import support.vx.lang.Available;
import support.vx.util.AssetsUtil;

/**
 * 用于获取所有的区域数据，全国所有的省，城市，地区
 */
public class AreaData extends ExternalSupportData implements Available {

    private static final String ASSETS_PATH = "config/area.json";

    private static final String TAG = "AreaData";

    private Area mArea;

    public void onCreate() {
        try {
            String json = AssetsUtil.readAllAsString(ASSETS_PATH, this, null);
            // Created before the JSON is parsed, so a malformed file still leaves an empty Area
            // rather than null; if reading the asset throws, mArea stays null.
            mArea = new Area();

            List<Entry> provinces = new ArrayList<Entry>();
            Map<String, List<Entry>> citys = new HashMap<String, List<Entry>>();
            Map<String, List<Entry>> areas = new HashMap<String, List<Entry>>();
            // The collections are attached first and filled in place, so entries parsed before an
            // exception stay visible to the lookups.
            mArea.provinces = provinces;
            mArea.citys = citys;
            mArea.areas = areas;

            JSONObject obj = new JSONObject(json);
            Iterator<String> it = obj.keys();
            while (it.hasNext()) {
                String key = it.next();
                // Key "p" holds an array of {i, n} provinces; every other key holds an object
                // mapping a parent id to an array of {i, n} children, e.g. "c": {"11": [{"i":
                // "1101", "n": "X"}]} makes citys.get("11") a one-entry list.
                if ("p".equals(key)) {
                    JSONArray array = obj.getJSONArray(key);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonobject = array.getJSONObject(i);
                        Entry entry = new Entry();
                        // getString throws when "i" or "n" is missing, which stops the whole load
                        // at the catch below.
                        entry.id = jsonobject.getString("i");
                        entry.name = jsonobject.getString("n");
                        mArea.provinces.add(entry);
                    }
                } else {
                    JSONObject cobj = obj.getJSONObject(key);
                    Iterator<String> ititem = cobj.keys();
                    while (ititem.hasNext()) {
                        String keyitem = ititem.next();
                        JSONArray array = cobj.getJSONArray(keyitem);
                        List<Entry> childs = new ArrayList<Entry>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonobject = array.getJSONObject(i);
                            Entry entry = new Entry();
                            entry.id = jsonobject.getString("i");
                            entry.name = jsonobject.getString("n");
                            childs.add(entry);
                        }
                        // Only "a" and "c" are stored; children under any other key are parsed and
                        // dropped.
                        if ("a".equals(key)) {
                            mArea.areas.put(keyitem, childs);
                        } else if ("c".equals(key)) {
                            mArea.citys.put(keyitem, childs);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Failures are only printed; mArea keeps whatever was parsed so far.
            e.printStackTrace();
        }

    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    /**
     * 根据省份的id 获取城市列表
     */
    public List<Entry> getCitiesById(String pid) {
        List<Entry> list = new ArrayList<Entry>();
        if (mArea != null && mArea.citys != null && mArea.citys.containsKey(pid)) {
            List<Entry> cities = mArea.citys.get(pid);
            list = (cities == null ? list : cities);
        }
        return list;
    }

    /**
     * 根据省份名称，获取这个省份里面所有城市
     */
    public List<Entry> getCitiesByName(String pName) {
        List<Entry> list = new ArrayList<Entry>();
        if (mArea != null && mArea.citys != null && mArea.provinces != null) {
            for (Entry en : mArea.provinces) {
                // A null pName throws here; the first province with this exact name and a city
                // list wins.
                if (pName.equals(en.name)) {
                    List<Entry> cities = mArea.citys.get(en.id);
                    if (cities != null) {
                        list = cities;
                        break;
                    }
                }
            }
        }
        return list;
    }

    /**
     * 根据城市名称获取该城市所有区域
     */
    public List<Entry> getAreasByName(String cName) {
        List<Entry> list = new ArrayList<Entry>();

        if (mArea != null && mArea.citys != null && mArea.areas != null) {

            // Scans every province's cities because areas is keyed by city id, not name; the
            // labelled break ends both loops at the first city with this name that has districts,
            // and HashMap order decides which one that is when names repeat.
            flag:
            for (String key : mArea.citys.keySet()) {
                List<Entry> sublist = mArea.citys.get(key);
                for (Entry en : sublist) {
                    if (cName.equals(en.name)) {
                        if (mArea.areas.containsKey(en.id)) {
                            List<Entry> subidlist = mArea.areas.get(en.id);
                            list = subidlist;
                            break flag;
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * 根据城市ID 获取该城市下面所有区域信息
     */
    public List<Entry> getAreasByID(String cID) {
        List<Entry> list = new ArrayList<Entry>();

        if (mArea != null && mArea.citys != null && mArea.areas != null) {
            // Districts come back only when cID also appears as a city in citys; the id is then
            // used directly as the areas key.
            flag:
            for (String key : mArea.citys.keySet()) {
                List<Entry> sublist = mArea.citys.get(key);
                for (Entry en : sublist) {
                    if (cID.equals(en.id)) {
                        if (mArea.areas.containsKey(en.id)) {
                            List<Entry> subidlist = mArea.areas.get(en.id);
                            list = subidlist;
                            break flag;
                        }
                    }
                }
            }
        }
        return list;
    }


    /**
     * 根据城市ID 获取所属省ID
     */
    public String getProviceByID(String cID) {
        String pid = "";

        if (mArea != null && mArea.citys != null) {
            // The key of the city list containing cID is its province id; "" comes back when no
            // province lists that city.
            flag:
            for (String key : mArea.citys.keySet()) {
                List<Entry> sublist = mArea.citys.get(key);

                for (Entry en : sublist) {
                    if (cID.equals(en.id)) {
                        pid = key;
                        break flag;
                    }
                }
            }
        }
        return pid;
    }

    /**
     * 获取省份信息列表
     */
    public List<Entry> getProvinces() {
        List<Entry> list = new ArrayList<Entry>();

        if (mArea != null && mArea.provinces != null) {
            list = mArea.provinces;
        }

        return list;
    }

    /**
     * 根据某个对象，在某个集合中寻求该对象相应的索引值
     */
    public int getIndexByName(String name, List<Entry> list) {
        // 0 doubles as the no-match result: for names [A, B, C], "C" gives 2 while both "A" and
        // "D" give 0.
        int index = 0;
        for (int i = 0; i < list.size(); i++) {
            Entry en = list.get(i);
            if (name.equals(en.name)) {
                index = i;
                break;
            }

        }
        return index;
    }

    /**
     * 根据某个对象，在某个集合中寻求该对象相应的索引值
     */
    public int getIndexByID(String id, List<Entry> list) {
        // Same scheme as getIndexByName, matching on id; a null id throws at equals.
        int index = 0;
        for (int i = 0; i < list.size(); i++) {
            Entry en = list.get(i);
            if (id.equals(en.id)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Tables built by onCreate: citys maps province id to cities, areas maps city id to districts.
     */
    public static class Area {

        public List<Entry> provinces;

        public Map<String, List<Entry>> citys;

        public Map<String, List<Entry>> areas;

    }

    public static class Entry {
        public String name;

        public String id;

        @Override
        public String toString() {
            // Labelled City for every entry, provinces and districts included.
            return "City [id=" + id + ", name=" + name + "]";
        }
    }


}
