/*
 * Parses JSON response text into the app's generic Entity wrapper for several result types using
 * Gson. Each method builds an anonymous TypeToken subclass so Gson sees the full parameterized
 * type despite erasure. The list and page methods return the whole Entity. The single-object
 * methods unwrap entry.result and return null when Gson yields no Entity.
 */
package com.quavozo.app.util.sapi;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiResponse.Entity;
import com.quavozo.app.api.impl.entity.BrokerEntry;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.RichUserAccount;
import com.quavozo.app.api.impl.entity.ShanCoupon;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.TenantMainEntry;
import com.quavozo.app.api.impl.entity.User;

import java.lang.reflect.Type;
import java.util.List;

public class DataLoaderGoBackUtil {

    public static Entity<SimpleOrderNoResult> getOrderResult(String result) {
        Gson mGson = new Gson();
        // The trailing braces create an anonymous subclass; without it getType could not recover
        // Entity<SimpleOrderNoResult>, and Gson would fill result with a generic map instead of a
        // SimpleOrderNoResult.
        Type mType = new TypeToken<Entity<SimpleOrderNoResult>>() {
        }.getType();
        Entity<SimpleOrderNoResult> entry = mGson.fromJson(result, mType);
        return entry;
    }


    public static SimpleResult getSimpleResult(String result) {
        Gson mGson = new Gson();
        Type mType = new TypeToken<Entity<SimpleResult>>() {
        }.getType();
        Entity<SimpleResult> entry = mGson.fromJson(result, mType);
        // Gson returns null for null or empty input, so such text yields null here; malformed JSON
        // makes fromJson throw instead.
        return entry != null ? entry.result : null;
    }

    public static Entity<List<BrokerEntry>> getBrokerList(String result) {
        Gson mGson = new Gson();
        Type mType = new TypeToken<Entity<List<BrokerEntry>>>() {
        }.getType();
        // Returns the wrapper itself, which is null for null or empty input.
        Entity<List<BrokerEntry>> entry = mGson.fromJson(result, mType);
        return entry;
    }

    public static Entity<Page<ShanCoupon>> getShanCouponList(String result) {
        Gson mGson = new Gson();
        Type mType = new TypeToken<Entity<Page<ShanCoupon>>>() {
        }.getType();
        Entity<Page<ShanCoupon>> entry = mGson.fromJson(result, mType);
        return entry;
    }

    public static User getUserResult(String result) {
        Gson mGson = new Gson();
        Type mType = new TypeToken<Entity<User>>() {
        }.getType();
        Entity<User> entry = mGson.fromJson(result, mType);
        return entry != null ? entry.result : null;
    }

    public static RichUserAccount getUserAccount(String result) {
        Gson mGson = new Gson();
        Type mType = new TypeToken<Entity<RichUserAccount>>() {
        }.getType();
        Entity<RichUserAccount> entry = mGson.fromJson(result, mType);
        return entry != null ? entry.result : null;
    }

    public static TenantMainEntry getTenantMainCount(String result) {
        Gson mGson = new Gson();
        Type mType = new TypeToken<Entity<TenantMainEntry>>() {
        }.getType();
        Entity<TenantMainEntry> entry = mGson.fromJson(result, mType);
        return entry != null ? entry.result : null;
    }


}
