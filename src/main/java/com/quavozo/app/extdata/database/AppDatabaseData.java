/*
 * Gathers the app's table helpers into one database. onAppendDatabaseInstance builds each helper
 * on the SQLiteOpenHelper taken from the base class and adds it to the list the base class
 * supplies. The getters hand out those same instances, for example to FavHouseDatabase through
 * MainData, and they return null until onAppendDatabaseInstance has run.
 */
package com.quavozo.app.extdata.database;

import java.util.List;

import support.vx.app.ext.database.DatabaseData;

public class AppDatabaseData extends DatabaseData {

    private FavHouseDatabase mFavHouseDatabase;
    private HouseDatabase mHouseDatabase;
    private SearchKeyHistory mSearchKeyHistory;
    private OpenCityDatabase mOpenCityDatabase;
    private SearchKeyFigthRent mSearchKeyFigthRent;
    private TenantHomeDatabase mTenantHomeDatabase;
    private SubwayLineDatabase mSubwayLineDatabase;
    private SubwayStationDatabase mSubwayStationDatabase;

    public AppDatabaseData(String dbName, int dbVersion) {
        super(dbName, dbVersion);
    }

    @Override
    protected void onAppendDatabaseInstance(List<Database> databases) {
        // Every helper shares the one open helper, so all tables live in the same SQLite file.
        // Adding a table means creating its helper here and also adding it to databases below.
        mFavHouseDatabase = new FavHouseDatabase(getSQLiteOpenHelper());
        mHouseDatabase = new HouseDatabase(getSQLiteOpenHelper());
        mSearchKeyHistory = new SearchKeyHistory(getSQLiteOpenHelper());
        mSearchKeyFigthRent = new SearchKeyFigthRent(getSQLiteOpenHelper());
        mOpenCityDatabase = new OpenCityDatabase(getSQLiteOpenHelper());
        mTenantHomeDatabase = new TenantHomeDatabase(getSQLiteOpenHelper());
        mSubwayLineDatabase = new SubwayLineDatabase(getSQLiteOpenHelper());
        mSubwayStationDatabase = new SubwayStationDatabase(getSQLiteOpenHelper());
        databases.add(mFavHouseDatabase);
        databases.add(mHouseDatabase);
        databases.add(mSearchKeyHistory);
        databases.add(mSearchKeyFigthRent);
        databases.add(mOpenCityDatabase);
        databases.add(mTenantHomeDatabase);
        databases.add(mSubwayLineDatabase);
        databases.add(mSubwayStationDatabase);
    }

    public FavHouseDatabase getFavHouseDatabase() {
        return mFavHouseDatabase;
    }

    public HouseDatabase getHouseDatabase() {
        return mHouseDatabase;
    }

    public SearchKeyHistory getSearchKeyHistory() {
        return mSearchKeyHistory;
    }

    public OpenCityDatabase getOpenCityDatabse() {
        return mOpenCityDatabase;
    }

    public SearchKeyFigthRent getSearchKeyFigthRent() {
        return mSearchKeyFigthRent;
    }

    public TenantHomeDatabase getTenantHomeDatabase() {
        return mTenantHomeDatabase;
    }

    public SubwayLineDatabase getSubwayLineDatabase() {
        return mSubwayLineDatabase;
    }

    public SubwayStationDatabase getSubwayStationDatabase() {
        return mSubwayStationDatabase;
    }

    /**
     * Replaces only the field behind getSearchKeyFigthRent; the instance already added to the list
     * in onAppendDatabaseInstance stays registered.
     */
    public void setSearchKeyFigthRent(SearchKeyFigthRent mSearchKeyFigthRent) {
        this.mSearchKeyFigthRent = mSearchKeyFigthRent;
    }
}
