/*
 * Keeps a local SQLite store of area, business-area and subway data and answers lookups on it. The
 * constructor makes sure the database file exists on external storage, copying the bundled app.db
 * asset only when the file is missing, and every method then gets its database from the
 * AreaDataBase built on that path. Each of the three JSON save methods clears its own tables,
 * rebuilds them and writes a version row last, which getVersion reads. Lookups filter by parent
 * columns (pid, cid, aid, lid), and a second group stores, lists and joins the db_openCity and
 * db_hotCity lists.
 */
package com.quavozo.app.util.area;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.quavozo.app.extdata.OpenCityData;
import com.quavozo.app.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import support.vx.util.EmptyUtil;
import support.vx.util.IoUtil;

/**
 * 区域地区的处理类
 */
public class AreaDataDao {
    private static final String TAG = "AreaDataDao";

    /**
     * Set once in the constructor; every method, including the pure reads, calls
     * getWritableDatabase on it.
     */
    private AreaDataBase mDBHelper;

    /**
     * The asset copy runs only when the file does not exist yet, so an app.db already on storage
     * keeps whatever earlier saves wrote. The parent directory is created first so the copy has a
     * place to write.
     */
    public AreaDataDao(Context context) {
        String dbPath = Environment.getExternalStorageDirectory().getPath() + "/kyj/cache/app.db";
        File file = new File(dbPath);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        if (!file.exists()) {
            FileUtils.copyAssetsFile(context, "app.db", dbPath);
        }
        mDBHelper = new AreaDataBase(context, dbPath);
    }

    /**
     * 保存区域数据到DB
     *
     * @param json json字符串
     */
    public void saveAreaData(String json) {
        // Expected JSON: key p holds an array of {i, n} objects, and key v is skipped. Any other
        // key holds an object whose keys are numeric parent ids, each mapped to an array of {i,
        // n}. Under a, the parent id becomes cid in area_a; under c, it becomes pid in area_c;
        // other keys insert nothing.
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        if (null == db) {
            return;
        }
        try {
            // Runs before parsing, so invalid JSON leaves the three area tables and the area.json
            // version row empty.
            deleteAreaData(db);//先删除之前的所有数据
            JSONObject object = new JSONObject(json);
            Iterator<String> iterator = object.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if ("p".equals(key)) {
                    JSONArray array = object.getJSONArray(key);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        // Example: {"p":[{"i":1,"n":"X"}],"c":{"1":[{"i":10,"n":"Y"}]}} stores
                        // area_p row (1, X) and area_c row (10, Y, pid 1), after which getCList(1)
                        // returns Y.
                        db.insert("area_p", null, changeAreaData(jsonObject.getInt("i"), jsonObject.getString("n"), -1, -1, -1, -1));
                    }
                } else if ("v".equals(key))   //版本号
                {
                    continue;
                } else {
                    // Every key other than p and v must map to a JSON object of arrays. Anything
                    // else throws, the catch ends the import, and the version row is not written.
                    JSONObject cobejct = object.getJSONObject(key);
                    Iterator<String> ititem = cobejct.keys();
                    while (ititem.hasNext()) {
                        String keyitem = ititem.next();
                        // A non-numeric inner key throws NumberFormatException, which also ends
                        // the import early.
                        int itemId = Integer.parseInt(keyitem);
                        JSONArray array = cobejct.getJSONArray(keyitem);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            if ("a".equals(key)) //insert行政区
                            {
                                db.insert("area_a", null, changeAreaData(jsonObject.getInt("i"), jsonObject.getString("n"), -1, itemId, -1, -1));
                            } else if ("c".equals(key)) {
                                db.insert("area_c", null, changeAreaData(jsonObject.getInt("i"), jsonObject.getString("n"), itemId, -1, -1, -1));
                            }
                        }
                    }
                }
            }
            // Reached only when every entry was inserted, so getVersion("area.json") gives 1 after
            // a full import and 0 after one that threw.
            ContentValues values = new ContentValues();
            values.put("i", 1);
            values.put("n", "area.json");
            db.insert("area_version", null, values);
        } catch (Exception e) {
            // Errors are printed and swallowed; the version row is the only sign to callers that
            // the import finished.
            e.printStackTrace();
        }
    }

    /**
     * -1 marks a link column to leave out of the row, so each caller passes -1 for every link
     * except the one its table uses. An actual id of -1 therefore cannot be stored through this
     * helper.
     */
    private ContentValues changeAreaData(int i, String n, int pid, int cid, int aid, int lid) {
        ContentValues values = new ContentValues();
        values.put("i", i);
        values.put("n", n);
        if (pid != -1) {
            values.put("pid", pid);
        }
        if (cid != -1) {
            values.put("cid", cid);
        }
        if (aid != -1) {
            values.put("aid", aid);
        }
        if (lid != -1) {
            values.put("lid", lid);
        }
        return values;
    }


    /**
     * 删除区域地区数据
     */
    private void deleteAreaData(SQLiteDatabase db) {
        // Only the area.json version row is removed, so the version rows of searchArea.json and
        // subway.json survive an area import.
        db.delete("area_p", null, null);
        db.delete("area_c", null, null);
        db.delete("area_a", null, null);
        db.delete("area_version", " n=? ", new String[]{"area.json"});
    }


    /**
     * 得到所有省份
     */
    public List<AreaEntry> getPList() {
        // Returns every area_p row with only i and n filled. An exception yields the rows read
        // before it, usually an empty list.
        List<AreaEntry> list = new ArrayList<AreaEntry>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            cursor = db.query("area_p", null, null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                AreaEntry data = new AreaEntry();
                data.i = cursor.getInt(cursor.getColumnIndex("i"));
                data.n = cursor.getString(cursor.getColumnIndex("n"));
                list.add(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtil.close(cursor);
        }
        return list;
    }

    /**
     * 查询省份下所有城市
     */
    public List<AreaEntry> getCList(int id) {
        // Matches area_c.pid against id, the parent id saveAreaData took from the keys of the c
        // object; an unknown id gives an empty list.
        List<AreaEntry> list = new ArrayList<AreaEntry>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            cursor = db.query("area_c", null, "pid=?", new String[]{String.valueOf(id)}, null, null, null, null);
            while (cursor.moveToNext()) {
                AreaEntry data = new AreaEntry();
                data.i = cursor.getInt(cursor.getColumnIndex("i"));
                data.n = cursor.getString(cursor.getColumnIndex("n"));
                list.add(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtil.close(cursor);
        }
        return list;
    }

    public List<AreaEntry> getCListByPName(String pName) {
        List<AreaEntry> list = new ArrayList<AreaEntry>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            // The subquery resolves the area_p id from its name. SQLite uses the first match if
            // several rows share the name, and with no match the comparison is NULL and the list
            // is empty.
            cursor = db.rawQuery("select * from area_c a where a.pid==(select i from area_p where n=?)", new String[]{pName});
            while (cursor.moveToNext()) {
                AreaEntry data = new AreaEntry();
                data.i = cursor.getInt(cursor.getColumnIndex("i"));
                data.n = cursor.getString(cursor.getColumnIndex("n"));
                list.add(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtil.close(cursor);
        }
        return list;
    }


    /**
     * Same pattern one level down: area_a rows whose cid equals id, where cid comes from the keys
     * of the a object.
     */
    public List<AreaEntry> getAList(int id) {
        List<AreaEntry> list = new ArrayList<AreaEntry>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            cursor = db.query("area_a", null, "cid=?",
                    new String[]{String.valueOf(id)}, null, null, null,
                    null);
            while (cursor.moveToNext()) {
                AreaEntry data = new AreaEntry();
                data.i = cursor.getInt(cursor.getColumnIndex("i"));
                data.n = cursor.getString(cursor.getColumnIndex("n"));
                list.add(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtil.close(cursor);
        }
        return list;
    }

    public List<AreaEntry> getAListByCName(String cName) {
        List<AreaEntry> list = new ArrayList<AreaEntry>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            // Looks up the area_c id by name, then lists the area_a rows under it; as in
            // getCListByPName, no match gives an empty list.
            cursor = db.rawQuery("select * from area_a a where a.cid==(select i from area_c where n=?)", new String[]{cName});
            while (cursor.moveToNext()) {
                AreaEntry data = new AreaEntry();
                data.i = cursor.getInt(cursor.getColumnIndex("i"));
                data.n = cursor.getString(cursor.getColumnIndex("n"));
                list.add(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtil.close(cursor);
        }
        return list;
    }

    /**
     * Takes the area_c id as text and returns that row's pid. The result is 0 when no row matches
     * or the query fails, so 0 doubles as "not found".
     */
    public int getProviceIdByCityId(String cId) {
        Cursor cursor = null;
        int pId = 0;
        try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            cursor = db.query("area_c", null, "i=?",
                    new String[]{cId}, null, null, null,
                    "1");
            if (cursor.moveToNext()) {
                pId = cursor.getInt(cursor.getColumnIndex("pid"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtil.close(cursor);
        }
        return pId;
    }

    /**
     * tableName goes into the query as given, so it must name a table with i and n columns, such
     * as area_p, area_c or area_a. The result stays an empty string when nothing matches.
     */
    public String getNameById(String id, String tableName) {
        String name = "";
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            cursor = db.query(tableName, null, "i=?",
                    new String[]{id}, null, null, null, "1");
            if (cursor.moveToNext()) {
                name = cursor.getString(cursor.getColumnIndex("n"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtil.close(cursor);
        }
        return name;
    }

    /**
     * Reverse of getNameById: returns the i of the first row whose n equals name, or 0 for no
     * match or an error.
     */
    public int getIdByName(String name, String tableName) {
        int id = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            cursor = db.query(tableName, null, "n=?",
                    new String[]{name}, null, null, null, "1");
            if (cursor.moveToNext()) {
                id = cursor.getInt(cursor.getColumnIndex("i"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtil.close(cursor);
        }
        return id;
    }

    /**
     * Lists area_bussiness rows whose aid equals id; aid is the parent id from the keys under b in
     * saveBussinessData.
     */
    public List<AreaEntry> getBussinessList(int id) {
        List<AreaEntry> list = new ArrayList<AreaEntry>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            cursor = db.query("area_bussiness", null, "aid=?",
                    new String[]{String.valueOf(id)}, null, null, null,
                    null);
            while (cursor.moveToNext()) {
                AreaEntry data = new AreaEntry();
                data.i = cursor.getInt(cursor.getColumnIndex("i"));
                data.n = cursor.getString(cursor.getColumnIndex("n"));
                list.add(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtil.close(cursor);
        }
        return list;
    }

    /**
     * Lists sub_line rows whose cid equals cid, the parent id taken from the keys under l in
     * saveSubWayData; only i and n are filled.
     */
    public List<SubWayEntry> getSubLineList(int cid) {
        List<SubWayEntry> list = new ArrayList<SubWayEntry>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            cursor = db.query("sub_line", null, "cid=?",
                    new String[]{String.valueOf(cid)}, null, null, null);
            while (cursor.moveToNext()) {
                SubWayEntry data = new SubWayEntry();
                data.i = cursor.getInt(cursor.getColumnIndex("i"));
                data.n = cursor.getString(cursor.getColumnIndex("n"));
                list.add(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtil.close(cursor);
        }
        return list;
    }

    /**
     * Stations are linked to their line through lid. The p column is read here; saveSubWayData
     * writes it from each station's p in the imported data.
     */
    public List<SubWayEntry> getSubWayList(int lineid) {
        List<SubWayEntry> list = new ArrayList<SubWayEntry>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            cursor = db.query("sub_way", null, "lid=?",
                    new String[]{String.valueOf(lineid)}, null, null, null,
                    null);
            while (cursor.moveToNext()) {
                SubWayEntry data = new SubWayEntry();
                data.i = cursor.getInt(cursor.getColumnIndex("i"));
                data.n = cursor.getString(cursor.getColumnIndex("n"));
                data.p = cursor.getString(cursor.getColumnIndex("p"));
                list.add(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtil.close(cursor);
        }
        return list;
    }

    /**
     * Uses the same keyed layout as saveAreaData, without a top-level array. Key v is skipped and
     * every other key holds an object of numeric parent ids mapped to arrays. Only entries under b
     * are inserted, into area_bussiness with the parent id as aid.
     */
    public void saveBussinessData(String json) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        if (null == db) {
            return;
        }
        try {
            // Both deletes run before parsing, so bad JSON leaves area_bussiness empty and
            // getVersion("searchArea.json") at 0.
            db.delete("area_bussiness", null, null);
            db.delete("area_version", " n=? ", new String[]{"searchArea.json"});
            JSONObject object = new JSONObject(json);
            Iterator<String> iterator = object.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if ("v".equals(key)) {
                    continue;
                } else {
                    JSONObject cobejct = object.getJSONObject(key);
                    Iterator<String> ititem = cobejct.keys();
                    while (ititem.hasNext()) {
                        String keyitem = ititem.next();
                        int itemId = Integer.parseInt(keyitem);
                        JSONArray array = cobejct.getJSONArray(keyitem);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            if ("b".equals(key)) //插入商圈信息
                            {
                                // Here i is read as a string and then parsed, so both "5" and 5
                                // are accepted. A non-numeric i throws and ends the import before
                                // the version row is written.
                                db.insert("area_bussiness", null, changeAreaData(Integer.parseInt(jsonObject.getString("i")), jsonObject.getString("n"), -1, -1, itemId, -1));
                            }
                        }
                    }
                }
            }
            ContentValues values = new ContentValues();
            values.put("i", 1);
            values.put("n", "searchArea.json");
            db.insert("area_version", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears sub_line and sub_way, then reads the same keyed layout. Entries under l go to
     * sub_line with the parent id as cid, entries under s go to sub_way with the parent id as lid,
     * and other keys insert nothing.
     */
    public void saveSubWayData(String json) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        if (null == db) {
            return;
        }
        try {
            //先删除之前的数据
            db.delete("sub_line", null, null);
            db.delete("sub_way", null, null);
            db.delete("area_version", " n=? ", new String[]{"subway.json"});
            JSONObject object = new JSONObject(json);
            Iterator<String> iterator = object.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if ("v".equals(key))   //版本号
                {
                    continue;
                } else {
                    JSONObject cobejct = object.getJSONObject(key);
                    Iterator<String> ititem = cobejct.keys();
                    while (ititem.hasNext()) {
                        String keyitem = ititem.next();
                        int itemId = Integer.parseInt(keyitem);
                        JSONArray array = cobejct.getJSONArray(keyitem);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            if ("l".equals(key)) //插入地铁线路
                            {
                                db.insert("sub_line", null, changeAreaData(jsonObject.getInt("i"), jsonObject.getString("n"), -1, itemId, -1, -1));
                            } else if ("s".equals(key)) {
                                ContentValues wayValues = changeAreaData(jsonObject.getInt("i"), jsonObject.getString("n"), -1, -1, -1, itemId);
                                // optString with a null fallback lets a station without a p field
                                // be saved with no p value instead of failing the import.
                                wayValues.put("p", jsonObject.optString("p", null));
                                db.insert("sub_way", null, wayValues);
                            }
                        }
                    }
                }
            }
            // As in the other imports, the subway.json version row is written only after every
            // entry was inserted.
            ContentValues values = new ContentValues();
            values.put("i", 1);
            values.put("n", "subway.json");
            db.insert("area_version", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns i of the area_version row named fileName. The save methods here write 1, and a
     * missing row or a failed query gives 0.
     */
    public int getVersion(String fileName) {
        int version = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            cursor = db.query("area_version", null, "n=?",
                    new String[]{fileName}, null, null, null, "1");
            if (cursor.moveToNext()) {
                version = cursor.getInt(cursor.getColumnIndex("i"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtil.close(cursor);
        }
        return version;
    }


    /**
     * Inserts each city separately and deletes nothing, so replacing the list takes
     * delAllShortRentOpenCities first. Returns at once when EmptyUtil reports the list empty.
     */
    public void saveShortRentOpenCities(List<OpenCityData.City> cities) {
        if (EmptyUtil.isEmpty(cities)) {
            return;
        }
        for (OpenCityData.City city : cities) {
            saveShortRentOpenCity(city);
        }
    }

    /**
     * The catch wraps each city, so one failing insert does not stop the loop in
     * saveShortRentOpenCities.
     */
    public void saveShortRentOpenCity(OpenCityData.City city) {
        try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            ContentValues values = toContentValuesOpenCity(city);
            db.insert("db_openCity", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hot-city counterpart of saveShortRentOpenCities: same per-city inserts, written to
     * db_hotCity, with nothing deleted first.
     */
    public void saveShortRentHotCities(List<OpenCityData.City> cities) {
        if (EmptyUtil.isEmpty(cities)) {
            return;
        }
        for (OpenCityData.City city : cities) {
            saveShortRentHotCity(city);
        }
    }

    public void saveShortRentHotCity(OpenCityData.City city) {
        try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            ContentValues values = toContentValuesHotCity(city);
            db.insert("db_hotCity", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * city.p is stored under the column position, and the read methods map it back to p;
     * toContentValuesHotCity uses the identical mapping.
     */
    private ContentValues toContentValuesOpenCity(OpenCityData.City city) {
        ContentValues values = new ContentValues();
        values.put("id", city.id);
        values.put("name", city.name);
        values.put("py", city.py);
        values.put("t", city.t);
        values.put("sz", city.sz);
        values.put("position", city.p);
        values.put("lev", city.lev);

        return values;
    }

    private ContentValues toContentValuesHotCity(OpenCityData.City city) {
        ContentValues values = new ContentValues();
        values.put("id", city.id);
        values.put("name", city.name);
        values.put("py", city.py);
        values.put("t", city.t);
        values.put("sz", city.sz);
        values.put("position", city.p);
        values.put("lev", city.lev);
        return values;
    }


    /**
     * Reads every db_openCity row back into a City, field for field as toContentValuesOpenCity
     * wrote it; a failure returns the cities read so far.
     */
    public List<OpenCityData.City> getShortRentOpenCities() {
        Cursor cursor = null;
        List<OpenCityData.City> cities = new ArrayList<OpenCityData.City>();
        try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            cursor = db.query("db_openCity", null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                OpenCityData.City city = new OpenCityData.City();
                city.id = cursor.getString(cursor.getColumnIndex("id"));
                city.name = cursor.getString(cursor
                        .getColumnIndex("name"));
                city.py = cursor
                        .getString(cursor.getColumnIndex("py"));
                city.sz = cursor
                        .getString(cursor.getColumnIndex("sz"));
                city.p = cursor.getString(cursor.getColumnIndex("position"));
                city.lev = cursor.getInt(cursor.getColumnIndex("lev"));
                city.t = cursor.getString(cursor.getColumnIndex("t"));
                cities.add(city);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cities;
    }

    /**
     * Same as getShortRentOpenCities, but reads db_hotCity.
     */
    public List<OpenCityData.City> getShortRentHotCities() {
        Cursor cursor = null;
        List<OpenCityData.City> cities = new ArrayList<OpenCityData.City>();
        try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            cursor = db.query("db_hotCity", null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                OpenCityData.City city = new OpenCityData.City();
                city.id = cursor.getString(cursor.getColumnIndex("id"));
                city.name = cursor.getString(cursor
                        .getColumnIndex("name"));
                city.py = cursor
                        .getString(cursor.getColumnIndex("py"));
                city.sz = cursor
                        .getString(cursor.getColumnIndex("sz"));
                city.p = cursor.getString(cursor.getColumnIndex("position"));
                city.lev = cursor.getInt(cursor.getColumnIndex("lev"));
                city.t = cursor.getString(cursor.getColumnIndex("t"));
                cities.add(city);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cities;
    }

    /**
     * Empties db_openCity; call it before saveShortRentOpenCities to replace the list rather than
     * add to it.
     */
    public void delAllShortRentOpenCities() {
        try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            db.delete("db_openCity", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties db_hotCity, the counterpart for the hot-city list.
     */
    public void delAllShortRentHotCities() {
        try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            db.delete("db_hotCity", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开城省份
     */
    public List<AreaEntry> getOpenCityProvice() {
        List<AreaEntry> list = new ArrayList<AreaEntry>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            // Keeps area_p rows that have an area_c child whose i appears as an id in db_openCity.
            // Example: db_openCity id 10 plus area_c row (10, pid 1) puts area_p row 1 in the
            // result.
            cursor = db.rawQuery("select * from  area_p  where i in (select pid from area_c where i in (select id from db_openCity))", null);
            while (cursor.moveToNext()) {
                AreaEntry data = new AreaEntry();
                data.i = cursor.getInt(cursor.getColumnIndex("i"));
                data.n = cursor.getString(cursor.getColumnIndex("n"));
                list.add(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtil.close(cursor);
        }
        return list;
    }

    public List<AreaEntry> getOpenListByPName(String pName) {
        List<AreaEntry> list = new ArrayList<AreaEntry>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            // Walks from area_p by name to its area_c ids, then to the db_openCity rows with those
            // ids, so i and n are filled from id and name. Using pid in (...) covers several
            // area_p rows sharing the name.
            cursor = db.rawQuery("select * from db_openCity where id in  (select i from area_c where pid in(select i from area_p where n=?))", new String[]{pName});

            while (cursor.moveToNext()) {
                AreaEntry data = new AreaEntry();
                data.i = cursor.getInt(cursor.getColumnIndex("id"));
                data.n = cursor.getString(cursor.getColumnIndex("name"));
                list.add(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtil.close(cursor);
        }
        return list;
    }

    public List<AreaEntry> getOpenListByPId(int pid) {
        List<AreaEntry> list = new ArrayList<AreaEntry>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            // Same as getOpenListByPName, but takes the area_p id directly, written into the SQL
            // text instead of passed as a bound argument.
            cursor = db.rawQuery("select * from db_openCity where id in  (select i from area_c where pid==" + pid + ")", null);

            while (cursor.moveToNext()) {
                AreaEntry data = new AreaEntry();
                data.i = cursor.getInt(cursor.getColumnIndex("id"));
                data.n = cursor.getString(cursor.getColumnIndex("name"));
                list.add(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtil.close(cursor);
        }
        return list;
    }

}
