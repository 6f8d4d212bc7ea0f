/*
 * Creates the SQLite schema for the area data in the file named by dbpath: province, city,
 * district, business area, subway line, station and version tables, plus open-city and hot-city
 * tables. onCreate and onUpgrade both call excuteSQL, and every statement it runs uses create
 * table if not exists.
 */
package com.quavozo.app.util.area;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AreaDataBase extends SQLiteOpenHelper {
    private static final String TAG = AreaDataBase.class.getSimpleName();

    private String SQL_AREA_A_TABLE;

    private String SQL_AREA_C_TABLE;

    private String SQL_AREA_P_TABLE;

    private String SQL_AREA_SHOP_TABLE;

    private String SQL_SUBLINE_TABLE;

    private String SQL_SUBWAY_TABLE;

    private String SQL_VERSION_TABLE;

    private String SQL_CREATE_TABLE_OPENCITY;

    private String SQL_CREATE_TABLE_HOTCITY;

    public AreaDataBase(Context context, String dbpath) {
        // Schema version 3; when an existing file has a lower version Android calls onUpgrade,
        // which only adds tables that are missing.
        super(context, dbpath, null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        excuteSQL(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        System.out.println("on update ");
        // Tables that already exist are left untouched, so a changed column list here does not
        // reach databases created earlier.
        excuteSQL(db);
    }

    /**
     *创建表
     */
    private void excuteSQL(SQLiteDatabase db) {
        // The three area tables share _id, i, l and n; the city table adds pid and the district
        // table adds cid.
        SQL_AREA_P_TABLE = "create table if not exists " + AreaConstants.PROVINCE
                + " (_id integer primary key," + "i integer,l integer, n varchar(50)) ";

        SQL_AREA_C_TABLE = "create table if not exists " + AreaConstants.CITY
                + " (_id integer primary key,i integer,l integer, n varchar(50), pid integer) ";

        SQL_AREA_A_TABLE = "create table if not exists " + AreaConstants.AREA
                + " (_id integer primary key,i integer,l integer, n varchar(50), cid integer)";

        // The subway line, station and business tables have no l column; lines add cid, stations
        // add p and lid, and business areas add aid.
        SQL_SUBLINE_TABLE = "create table if not exists " + AreaConstants.SUBLINE
                + " (_id integer primary key,i integer, n varchar(50),cid integer) ";

        SQL_SUBWAY_TABLE = "create table if not exists " + AreaConstants.SUBWAY
                + " (_id integer primary key,i integer, n varchar(50), p varchar(50),lid integer) ";

        SQL_AREA_SHOP_TABLE = "create table if not exists " + AreaConstants.BUSSINESS
                + " (_id integer primary key,i integer, n varchar(50),aid integer) ";

        SQL_VERSION_TABLE = "create table if not exists " + AreaConstants.VERSION
                + " (_id integer primary key,i integer, n varchar(50)) ";

        // Unlike the tables above, these two use text ids with no primary key, so duplicate rows
        // are not rejected.
        SQL_CREATE_TABLE_OPENCITY = "create table if not exists db_openCity (id varchar(10) not null,name varchar(20) not null,py varchar(10),t varchar(10),sz varchar(10),position varchar(50),lev int(10))";

        SQL_CREATE_TABLE_HOTCITY = "create table if not exists db_hotCity (id varchar(10) not null,name varchar(20) not null,py varchar(10),t varchar(10),sz varchar(10),position varchar(50),lev int(10))";
        db.execSQL(SQL_AREA_P_TABLE);
        db.execSQL(SQL_AREA_C_TABLE);
        db.execSQL(SQL_AREA_A_TABLE);
        db.execSQL(SQL_AREA_SHOP_TABLE);
        db.execSQL(SQL_SUBLINE_TABLE);
        db.execSQL(SQL_SUBWAY_TABLE);
        db.execSQL(SQL_VERSION_TABLE);
        db.execSQL(SQL_CREATE_TABLE_OPENCITY);
        db.execSQL(SQL_CREATE_TABLE_HOTCITY);
    }
}
