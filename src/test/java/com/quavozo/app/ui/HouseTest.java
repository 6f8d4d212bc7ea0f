/*
 * Robolectric tests that drive the tenant app's house screens against a ServerStandIn, which
 * answers numbered requests with canned JSON. Each test registers its answers with mServer.answer
 * before the screen that asks for them starts, taps or clicks its way forward, and polls with
 * idleUntil until the views show the reply, since loading finishes after the tap returns. It then
 * checks the fields a request carried through sent(code, field) and the screens opened through the
 * shadow's started intents. The helpers detail, villages and subscribed build the shared starting
 * screens, and rows counts only data rows. The assertions expect the logged-in USER to send the id
 * u42.
 */
package com.quavozo.app.ui;

import static com.quavozo.app.server.ServerStandIn.entity;
import static com.quavozo.app.ui.ScreenRig.data;
import static com.quavozo.app.ui.ScreenRig.idleUntil;
import static com.quavozo.app.ui.ScreenRig.start;
import static com.quavozo.app.ui.ScreenRig.tap;
import static com.quavozo.app.ui.TenantHomeTest.DEMANDS;
import static com.quavozo.app.ui.TenantHomeTest.HOUSES;
import static com.quavozo.app.ui.TenantHomeTest.USER;
import static com.quavozo.app.ui.TenantHomeTest.click;
import static com.quavozo.app.ui.TenantHomeTest.home;
import static com.quavozo.app.ui.TenantHomeTest.next;
import static com.quavozo.app.ui.TenantHomeTest.profile;
import static com.quavozo.app.ui.TenantHomeTest.sent;
import static com.quavozo.app.ui.TenantHomeTest.started;
import static com.quavozo.app.ui.TenantHomeTest.text;
import static com.quavozo.app.ui.TenantHomeTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.google.gson.Gson;
import com.quavozo.app.R;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.server.ServerStandIn;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Finding a house: lists, search, detail, map, favourites, villages, viewings, complaints. */
@RunWith(RobolectricTestRunner.class)
public class HouseTest {

    /**
     * The house the detail and favourites tests load: its owner u7 differs from the logged-in u42,
     * and its id 101 is also the row key the favourites store uses.
     */
    static final String HOUSE = "{\"houseId\":\"101\",\"title\":\"阳光小区两居\",\"propertyType\":\"1\",\"userId\":\"u7\","
            + "\"mobile\":\"13911112222\",\"quotedPrice\":\"3000\",\"updateTime\":\"1764554400000\"}";

    /**
     * Replaced before every test, so answers and recorded requests never carry over from one test
     * to the next.
     */
    private ServerStandIn mServer;

    @Before
    public void setUp() {
        mServer = TenantHomeTest.fresh();
    }

    /** The rows a list shows, its header and footer left out. */
    private static int rows(Activity activity, int id) {
        // Counting through the ListView rather than its adapter lets header and footer counts be
        // subtracted uniformly.
        ListView list = activity.findViewById(id);
        // Returns -1 while no adapter is set, so an idleUntil waiting on a count never passes on a
        // list that has not loaded; for example, 6 items with 1 header and 1 footer give 4.
        return list.getAdapter() == null ? -1 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The house's detail (intent as HouseDetailActivity.open builds it), logged in, 3 viewings left. */
    private HouseDetailActivity detail(String house) {
        ScreenRig.logIn(USER);
        // The detail request is answered with whatever JSON the caller passes, which lets later
        // tests hand in a house owned by the user.
        mServer.answer(3007, 0, entity(house));
        mServer.answer(3155, 0, entity("{\"num\":3,\"totalNum\":5}"));
        final HouseDetailActivity detail = start(HouseDetailActivity.class, new Intent().putExtra("house_id", "101"));
        // Both texts are awaited so the returned screen has the house and the viewing count loaded
        // before any tap.
        idleUntil("detail", () -> "住宅详情".equals(text(detail, R.id.supportBarTitle)) && "查看房东电话".equals(text(detail, R.id.subscribeText)));
        return detail;
    }

    @Test
    public void houseListsLoadPagesAndFilter() {
        // One answer serves every list request in this test, including each later page and each
        // filtered reload.
        mServer.answer(3008, 0, entity(HOUSES));
        TenantMainActivity main = home();
        click(main.findViewById(R.id.btnRela01));
        final NewHouseListActivity homes = next(main, NewHouseListActivity.class);
        assertEquals("整租", text(homes, R.id.supportBarTitle));
        // 12 houses, 10 a page: the list shows its end at once and the next page follows
        idleUntil("two pages", () -> rows(homes, R.id.list) == 4);
        // A start of 2 shows the second page was requested, and the city id is the one the home
        // screen sends.
        assertEquals("2/110100", sent(3008, "start") + "/" + sent(3008, "cityId"));

        tap(homes.findViewById(R.id.optionMoney));
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, 2, 2);
        idleUntil("filtered", () -> "1500,3000".equals(sent(3008, "queryPrice")));
        assertEquals("1500-3000元/月", text(homes, R.id.optionMoneyText));
        ((ListView) homes.findViewById(R.id.list)).performItemClick(null, 0, 0);
        // The first row opens the detail with that house's id as the house_id extra.
        assertEquals("101", shadowOf(homes).getNextStartedActivity().getStringExtra("house_id"));

        // villas, offices, shops: each tile's list asks for its kind and shows its houses
        int[] tiles = {R.id.btnRela03, R.id.btnRela04, R.id.btnRela05};
        List<Class<? extends Activity>> lists = Arrays.asList(NewHouseVillaListActivity.class, NewHouseOfficeListActivity.class, NewHouseShopListActivity.class);
        for (int i = 0; i < 3; i++) {
            click(main.findViewById(tiles[i]));
            final Activity list = next(main, lists.get(i));
            // Picks one digit per tile, so i = 0, 1, 2 expects the property types "3", "5" and "4"
            // for villas, offices and shops.
            final String kind = "354".substring(i, i + 1);
            // Waiting on both the row count and the sent type checks that each list sends its own
            // kind, not the previous list's.
            idleUntil("kind " + kind, () -> rows(list, R.id.list) == 4 && kind.equals(sent(3008, "propertyType")));
        }
    }

    @Test
    public void searchOffersHotWordsAutocompleteAndHistory() {
        // Hot words come keyed by city id, and the single entry under the current city gives one
        // grid cell.
        mServer.answer(3076, 0, entity("{\"110100\":[{\"villageId\":\"v1\",\"villageName\":\"望京花园\"}]}"));
        mServer.answer(3012, 0, entity("{\"list\":[{\"villageId\":\"v2\",\"villageName\":\"望京西园\"}]}"));
        TenantMainActivity main = home();
        tap(main.findViewById(R.id.searchEdit));
        SearchActivity search = next(main, SearchActivity.class);
        final GridView hot = search.findViewById(R.id.gridView);
        // The grid adapter fills after the reply arrives, so the count is polled rather than read
        // at once.
        idleUntil("hot words", () -> hot.getAdapter().getCount() == 1);
        type(search, R.id.searchEdit, "望京");
        final ListView list = search.findViewById(R.id.listView);
        idleUntil("autocomplete", () -> list.getAdapter().getCount() == 1);
        // Typing alone sends the autocomplete request, carrying the keyword and the current city
        // name.
        assertEquals("望京/北京", sent(3012, "keyword") + "/" + sent(3012, "cityName"));
        list.performItemClick(null, 0, 0);
        // The extra key is spelled vallage_id, as the screens use it.
        assertEquals("v2", shadowOf(search).getNextStartedActivityForResult().intent.getStringExtra("vallage_id"));

        // the kept history, listed by the next search, then cleared
        final ListView history = start(SearchActivity.class).findViewById(R.id.listView);
        // Two rows are the one kept entry plus the row that clears the history, which is why
        // clicking the last position clears it.
        idleUntil("history", () -> history.getAdapter().getCount() == 2);
        // History entries are kept as "name,id" strings.
        assertEquals("望京西园,v2", history.getAdapter().getItem(0));
        history.performItemClick(null, 1, 1);
        idleUntil("cleared", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, history.getAdapter().getCount());

        // the keyword the search bar hands to the results list
        start(HouseSearchListActivity.class, new Intent().putExtra("extra_house_list_keyword", "望京"));
        // A keyword in the intent alone is enough for the results list to send it in its list
        // request.
        idleUntil("results", () -> "望京".equals(sent(3008, "keyword")));
    }

    @Test
    public void hotWordKeptInHistoryReopensItsVillage() {
        // This hot word carries a business name instead of a village name, and that name becomes
        // both the history label and the keyword extra.
        mServer.answer(3076, 0, entity("{\"110100\":[{\"villageId\":\"v1\",\"businessName\":\"望京\"}]}"));
        TenantMainActivity main = home();
        tap(main.findViewById(R.id.searchEdit));
        SearchActivity search = next(main, SearchActivity.class);
        final GridView hot = search.findViewById(R.id.gridView);
        idleUntil("hot words", () -> hot.getAdapter().getCount() == 1);
        idleUntil("hot cell", () -> hot.getChildCount() == 1);
        // A real tap on the laid-out cell is used here instead of performItemClick.
        tap(hot.getChildAt(0));
        idleUntil("cell clicked", () -> !hot.isPressed()); // the grid clicks as the cell's pressed state ends
        // Returning cancelled from the village screen brings the search screen back so it reloads
        // its history.
        shadowOf(search).receiveResult(shadowOf(search).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        final ListView history = search.findViewById(R.id.listView);
        // More than one row means the entry and the clearing row are both present.
        idleUntil("history", () -> history.getCount() > 1 && "望京,v1".equals(history.getAdapter().getItem(0)));
        tap(history.getChildAt(0));
        idleUntil("row clicked", () -> !history.isPressed()); // the list clicks as the row's pressed state ends
        Intent village = shadowOf(search).getNextStartedActivity();
        assertEquals("v1/望京", village.getStringExtra("vallage_id") + "/" + village.getStringExtra("extra_house_list_keyword"));
        // The last position is the clearing row, so this empties the stored history.
        history.performItemClick(null, history.getCount() - 1, 0); // the history cleared again for the next test
        idleUntil("cleared", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void detailShowsTheHouseAndGivesTheLandlordsPhone() {
        // Answers the request that reveals the landlord's number once the tenant asks for it.
        mServer.answer(3082, 0, entity("{\"mobile\":\"13911112222\"}"));
        final HouseDetailActivity detail = detail(HOUSE);
        assertEquals("查看房东电话", text(detail, R.id.subscribeText));
        tap(detail.findViewById(R.id.subscribe));
        idleUntil("phone given", () -> "拨打电话".equals(text(detail, R.id.subscribeText)));
        // The request carries the house id and the logged-in user's id, not the owner's u7.
        assertEquals("101/u42", sent(3082, "houseId") + "/" + sent(3082, "userId"));
        assertEquals("13911112222", text(detail, R.id.subscribeTip));
        // A second tap, once the number is shown, dials it instead of asking again.
        tap(detail.findViewById(R.id.subscribe));
        assertEquals("tel:13911112222", shadowOf(detail).getNextStartedActivity().getDataString());
    }

    @Test
    public void favouritesAreKeptListedOpenedAndRemoved() {
        // Saving a favourite needs no server answer here; success shows as a toast.
        tap(detail(HOUSE).findViewById(R.id.supportBarFav));
        idleUntil("kept", () -> ShadowToast.showedToast("收藏成功"));
        TenantMainActivity me = profile();
        tap(me.findViewById(R.id.userFavView));
        final HouseFavListActivity favs = next(me, HouseFavListActivity.class);
        // The favourites list reads the saved house back, so one row proves it was stored.
        idleUntil("favourites", () -> rows(favs, R.id.list) == 1);
        ListView list = favs.findViewById(R.id.list);
        // Builds the row view directly so its title can be read without a laid-out list.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("阳光小区两居", ((TextView) row.findViewById(R.id.title)).getText().toString());
        list.performItemClick(row, 0, 0);
        assertEquals("101", shadowOf(favs).getNextStartedActivity().getStringExtra("house_id"));
        // A long press asks for confirmation, and only the confirm button removes the entry.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk));
        assertEquals(0, rows(favs, R.id.list));
        // Once the last favourite is removed, the list shows its loading covering.
        assertTrue(favs.findViewById(R.id.loadingCovering).isShown());
    }

    @Test
    public void favouritesThatCannotBeReadOfferARetry() {
        tap(detail(HOUSE).findViewById(R.id.supportBarFav));
        idleUntil("kept", () -> ShadowToast.showedToast("收藏成功"));
        // Reflection reaches the store's private helper so the saved row can be corrupted in
        // place.
        android.database.sqlite.SQLiteDatabase db = ((android.database.sqlite.SQLiteOpenHelper) org.robolectric.util.ReflectionHelpers
                .getField(data().getAppDatabaseData().getHouseDatabase(), "mDBHelper")).getWritableDatabase();
        // An empty JSON array cannot be read back as a house, so loading the favourites fails.
        db.execSQL("update house set _json = '[]' where _id = 101"); // the kept house can no longer be read
        TenantMainActivity me = profile();
        tap(me.findViewById(R.id.userFavView));
        final HouseFavListActivity favs = next(me, HouseFavListActivity.class);
        final View failed = favs.findViewById(R.id.tips_loading_failed);
        idleUntil("failed", failed::isShown);
        // On failure the retry view replaces the loading covering, and the two are not shown
        // together.
        assertFalse(favs.findViewById(R.id.loadingCovering).isShown());
        // Restoring the saved JSON before tapping retry lets the retried load succeed and show one
        // row.
        db.execSQL("update house set _json = ? where _id = 101", new Object[]{HOUSE});
        tap(failed);
        idleUntil("favourites", () -> rows(favs, R.id.list) == 1);
        ListView list = favs.findViewById(R.id.list);
        // Removes the restored favourite through the screen so the stored house is gone at the end
        // of the test.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk));
    }

    /** The village list as the home's openVillage opens it, with one village. */
    private VillageListActivity villages() {
        // One village with sum 1, so the list waits for a single row.
        mServer.answer(3012, 0, entity("{\"sum\":\"1\",\"list\":[{\"villageId\":\"v1\",\"villageName\":\"望京花园\"}]}"));
        final VillageListActivity villages = start(VillageListActivity.class);
        idleUntil("villages", () -> rows(villages, R.id.list) == 1);
        return villages;
    }

    @Test
    public void villagesAreListedAndShowTheirHouses() {
        VillageListActivity villages = villages();
        assertEquals("北京", sent(3012, "cityName"));
        ListView list = villages.findViewById(R.id.list);
        // The first village sits after any header rows, hence the header count as the position.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        // These answers are registered before next() so they are ready when the village detail
        // sends its requests.
        mServer.answer(3103, 0, entity("{\"villageId\":\"v1\",\"address\":\"望京街1号\"}"));
        mServer.answer(3008, 0, entity(HOUSES));
        final VillageDetailActivity detail = next(villages, VillageDetailActivity.class);
        idleUntil("village", () -> rows(detail, R.id.list) == 2 && "望京街1号".equals(text(detail, R.id.villageAddress)));
        // Both the village request and its house list send the chosen village's id.
        assertEquals("v1/v1", sent(3008, "villageId") + "/" + sent(3103, "villageId"));
    }

    @Test
    public void mapShowsHousesAroundThePlaceAndAMarkersVillage() {
        VillageListActivity villages = villages();
        tap(villages.findViewById(R.id.switchToMap));
        // One area per reply, so every level shows exactly one marker after the map itself.
        mServer.answer(3102, 0, entity("{\"list\":[{\"id\":7,\"name\":\"望京花园\",\"num\":12,\"position\":\"39.990,116.470\"}]}"));
        mServer.answer(3008, 0, entity(HOUSES));
        final HouseMapMainActivity map = next(villages, HouseMapMainActivity.class);
        final ViewGroup mapView = map.findViewById(R.id.map);
        // district, business area, village: each marker tapped opens the next level
        for (int level = 1; level <= 3; level++) {
            final int shown = level;
            // Child 0 is taken to be the map and child 1 the single marker; its level extra must
            // match the loop's level before it is clicked.
            idleUntil("markers of level " + level, () -> mapView.getChildCount() == 2
                    && ((Marker) mapView.getChildAt(1).getTag()).getExtraInfo().getInt("level") == shown);
            assertEquals("北京", sent(3102, "cityName"));
            click(mapView.getChildAt(1));
        }
        // After the village-level click, the id of the tapped area is the one sent.
        assertEquals("7", sent(3102, "id"));
        idleUntil("village houses", () -> rows(map, R.id.list) >= 2);
        assertEquals("望京花园", text(map, R.id.vill_name));
        // The house list under the map asks for the tapped village's houses.
        assertEquals("7", sent(3008, "villageId"));
    }

    /** The subscribe success for the house, opened as a caller would (none does yet). */
    private HouseSubscribeSuccessActivity subscribed() {
        ScreenRig.logIn(USER);
        Intent intent = new Intent();
        // The house travels in temporary memory keyed through the intent, not as a serialised
        // extra.
        data().getTmpMemoryData().putIntentObject(intent, "house", new Gson().fromJson(HOUSE, House.class));
        return start(HouseSubscribeSuccessActivity.class, intent);
    }

    @Test
    public void viewingServiceUnpaidAndSubscriptionsFollowASubscription() {
        // The viewing order request answers with the order number the payment screen must receive.
        mServer.answer(3084, 0, entity("{\"orderNo\":\"o1\"}"));
        HouseSubscribeSuccessActivity viewed = subscribed();
        tap(viewed.findViewById(R.id.lookHouse));
        final LookHouseSelectorTimeActivity viewing = next(viewed, LookHouseSelectorTimeActivity.class);
        idleUntil("order", () -> "缴纳诚意金".equals(text(viewing, R.id.enter)));
        tap(viewing.findViewById(R.id.submit));
        Intent pay = shadowOf(viewing).getNextStartedActivity();
        assertEquals("o1", pay.getStringExtra("extra_orderNo"));
        // The payment screen is asked for a price of 200.
        assertEquals(200, pay.getIntExtra("extra_payment_price_num", 0));
        // the payment screen answers cancelled (unpaid): no success screen
        shadowOf(viewing).receiveResult(pay, Activity.RESULT_CANCELED, null);
        // A cancelled payment starts nothing further and keeps the time selector open.
        assertNull(shadowOf(viewing).getNextStartedActivity());
        assertFalse(viewing.isFinishing());

        mServer.answer(3156, 0, entity("{\"list\":[{\"houseId\":\"101\",\"title\":\"阳光小区两居\"}]}"));
        // A fresh success screen, since the first one has moved on to the viewing screen.
        HouseSubscribeSuccessActivity success = subscribed();
        tap(success.findViewById(R.id.lookService));
        final UserSubscribeActivity mine = next(success, UserSubscribeActivity.class);
        idleUntil("subscriptions", () -> rows(mine, R.id.listView) == 1);
        // The subscriptions list asks for the logged-in user's own subscriptions.
        assertEquals("u42", sent(3156, "userId"));
    }

    @Test
    public void complaintAboutADemandsHouseIsSent() {
        ScreenRig.logIn(USER);
        mServer.answer(3037, 0, entity(DEMANDS));
        mServer.answer(3074, 0, entity("{\"result\":\"true\"}"));
        TenantMainActivity me = profile();
        tap(me.findViewById(R.id.userDemandView));
        final UserDemandNewActivity mine = next(me, UserDemandNewActivity.class);
        // One own demand is expected from the canned DEMANDS answer.
        idleUntil("own demands", () -> rows(mine, R.id.listView) == 1);
        ListView list = mine.findViewById(R.id.listView);
        // Position 1 is taken from the list's own adapter, whose count includes any header rows
        // that rows() leaves out.
        click(list.getAdapter().getView(1, null, list).findViewById(R.id.demand_complaint));
        // The complaint screen is started by hand from the intent the demand list sent for a
        // result.
        final UserComplaintHouseActivity complaint = start(UserComplaintHouseActivity.class, shadowOf(mine).getNextStartedActivityForResult().intent);
        tap(complaint.findViewById(R.id.sumbit));
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        // With an empty text the complaint only warns and sends no request.
        assertNull(mServer.lastRequest(3074));
        type(complaint, R.id.detailEdit, "房源与描述不符");
        tap(complaint.findViewById(R.id.sumbit));
        idleUntil("sent", complaint::isFinishing);
        // The request carries the typed text, the house id and the demand id.
        assertEquals("房源与描述不符/101/d9", sent(3074, "desc") + "/" + sent(3074, "houseId") + "/" + sent(3074, "demandId"));
        // The screen reports its success code back to the demand list before finishing.
        assertEquals(UserComplaintHouseActivity.COMPLAINT_SUCCESS, shadowOf(complaint).getResultCode());
    }

    @Test
    public void usedUpViewingsOwnHouseAndGoneHouseAreHandled() {
        // no viewings left: the membership check (status 4, not 5) offers VIP
        mServer.answer(3082, -3025, "");
        mServer.answer(1522, 0, entity("{\"vipStatusType\":4}"));
        final HouseDetailActivity detail = detail(HOUSE);
        tap(detail.findViewById(R.id.subscribe));
        idleUntil("vip offered", () -> shadowOf(detail).peekNextStartedActivity() != null);
        // With the VIP status reply, the tap opens the VIP screen instead of revealing the phone.
        assertEquals(VipKyjActivity.class.getName(), started(detail));

        // Swapping the owner id to the user's own makes this house the user's, so the tap is
        // refused with a toast.
        tap(detail(HOUSE.replace("u7", "u42")).findViewById(R.id.subscribe));
        assertEquals("不能预约自己发布的房源", ShadowToast.getTextOfLatestToast());

        // A null house in the reply is how a removed listing is answered.
        mServer.answer(3007, 0, entity("null"));
        final HouseDetailActivity gone = start(HouseDetailActivity.class, new Intent().putExtra("house_id", "100"));
        // The empty view must both carry the taken-down text and be visible.
        idleUntil("taken down", () -> "该房源已下架".equals(text(gone, R.id.empty_info)) && gone.findViewById(R.id.empty_info).isShown());
    }
}
