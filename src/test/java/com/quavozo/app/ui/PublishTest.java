/*
 * Runs the landlord's publishing flows under Robolectric: the house form, the deposit guarantee
 * step and its payment, picture and voice publishing, the deal reward, and editing or taking down
 * listed houses. Tests queue answers on the static server by command or upload path. They walk
 * from screen to screen by taking the intent each one started from its shadow and starting the
 * next with it. Results are returned by hand with giveBack, child first and then parent. The
 * static helpers read the server field that logInLandlord sets, so they work only after it has
 * run.
 */
package com.quavozo.app.ui;

import static com.quavozo.app.ui.ScreenRig.data;
import static com.quavozo.app.ui.ScreenRig.idleUntil;
import static com.quavozo.app.ui.ScreenRig.start;
import static com.quavozo.app.ui.ScreenRig.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavozo.app.R;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.extdata.OpenCityData;
import com.quavozo.app.server.ServerStandIn;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;
import com.quavozo.app.widget.wheel.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

/** Publishing a house (form, pictures, voice), the screens after it, my published houses. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    /**
     * Static so the static helpers can reach it. logInLandlord sets it again before each test.
     */
    static ServerStandIn server;
    /** A house of the landlord's, online and dealt, as the server lists it. */
    static final String HOUSE = ("{'houseId':'h5','title':'阳光小区 2室','quotedPrice':'5000','authStatus':'1','state':'1',"
            + "'propertyType':'1','cityName':'北京','createTime':'2024-05-01','villageId':'v7','villageName':'阳光小区','businessId':'b3',"
            + "'room':'2','buildingArea':'80','description':'南北通透','userName':'小王','mobile':'13800138000','bidHouseStatus':'5'}").replace('\'', '"');

    @Before
    public void setUp() {
        logInLandlord();
    }

    /** The landlord logged in, in the city the splash chose. */
    static void logInLandlord() {
        server = ScreenRig.server();
        // vipType 0 is added by replacing the closing brace of USER_JSON.
        ScreenRig.logIn(ScreenRig.USER_JSON.replace("}", ",\"vipType\":\"0\"}"));
        // Registers 北京 with id 110100 as the only open city and selects it. Gson's fromJson parses
        // leniently, which is why the single-quoted JSON is accepted here.
        data().getOpenCityData().setOpenCities(new Gson().fromJson("{'openCity':[{'id':'110100','name':'北京'}]}", OpenCityData.OpenCities.class));
        data().setCitySelected("北京");
    }

    /**
     * Turns every single quote into a double quote, so answers can be written with single quotes.
     * A value that itself holds an apostrophe would be broken by it.
     */
    static void ok(int command, String json) { server.answer(command, 0, ServerStandIn.entity(json.replace('\'', '"'))); }

    /**
     * Throws a NullPointerException if the command was never sent or the key is missing from its
     * JSON body.
     */
    static String sent(int command, String key) { return server.lastRequest(command).json().get(key).getAsString(); }

    static String toast() { return ShadowToast.getTextOfLatestToast(); }

    static View dialog(int id) { return ShadowDialog.getLatestDialog().findViewById(id); }

    static String text(Object view) { return ((TextView) view).getText().toString(); }

    static String text(Activity activity, int id) { return text(activity.findViewById(id)); }

    static void click(Activity activity, int id) { tap(activity.findViewById(id)); }

    static void type(Activity activity, int id, String text) { ((EditText) activity.findViewById(id)).setText(text); }

    /**
     * Uses peek, so the started intent stays in place for a later getNextStartedActivity or next.
     */
    static void untilStarted(Activity from) { idleUntil("next screen", () -> shadowOf(from).peekNextStartedActivity() != null); }

    /**
     * Consumes the next started intent. Calling it twice in a row skips a screen.
     */
    static String started(Activity from) { return shadowOf(from).getNextStartedActivity().getComponent().getClassName(); }

    static void assertStarted(Class<?> type, Activity from) { assertEquals(type.getName(), started(from)); }

    /**
     * Waits until the view exists in the hierarchy, not until it is visible.
     */
    static void shows(Activity activity, int id) { idleUntil("view shown", () -> activity.findViewById(id) != null); }

    static void untilSent(int command) { idleUntil("request " + command, () -> server.lastRequest(command) != null); }

    /** Starts the screen the given one just opened, checking it is the expected one. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent, so next works once per started screen. With
        // nothing started, getComponent fails on null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    static void giveBack(Activity parent, Intent request, Activity child) {
        // Gives the parent the child's result code and intent as onActivityResult would receive
        // them. request must be the intent the parent started, which is why the tests peek it
        // before next consumes it.
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** On a phone with room on its storage, the user asks to add a picture: the source dialog shows. */
    static void askPicture(View add, int sourceWheel) {
        for (File dir : ContextCompat.getExternalFilesDirs(RuntimeEnvironment.getApplication(), null)) {
            // Marks every external files directory as having free space, so the add-picture flow
            // goes ahead to the source dialog.
            ShadowStatFs.registerStats(dir, 10000, 10000, 10000);
        }
        tap(add);
        // The dialog must be showing and must hold the given wheel before the caller turns it.
        idleUntil("picture source", () -> ShadowDialog.getLatestDialog() != null && dialog(sourceWheel) != null);
    }

    /** The user turns the source wheel to the album, picks a picture, confirms its crop and its upload. */
    static void pickPicture(Activity host, int sourceWheel) {
        ((WheelView) dialog(sourceWheel)).setCurrentItem(1);
        // OK on the source dialog starts the album pick. The first result answers it with a
        // content URI. The second carries a 20 by 20 bitmap under data, as the step after the pick
        // returns it. The last OK then confirms.
        tap(dialog(R.id.okBtn));
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
        tap(dialog(R.id.okBtn));
    }

    /** The deposit guarantee screen, opened as the filled form opens it. */
    private static PublishHouseNextActivity guarantee(PublishHouseActivity publish) {
        House house = new Gson().fromJson(HOUSE, House.class);
        // Cleared so the guarantee screen has no house id yet. It must get one from command 3013
        // before command 3194 is asked, and a refused 3013 stops it there.
        house.houseId = null;
        PublishHouseNextActivity.open(publish, house);
        return next(publish, PublishHouseNextActivity.class);
    }

    @Test
    public void homeIsPublishedFromTheLandlordHome() {
        // Command 3012 gives the village search its single result. 3013 answers the new house id
        // h9, and 3194 the guarantee order BZ1 with price 30.
        ok(3012, "{'list':[{'villageId':'v7','villageName':'阳光小区','cityName':'北京','businessId':'b3','location':'39.9,116.4'}]}");
        ok(3013, "{'houseId':'h9'}");
        ok(3194, "{'orderNo':'BZ1','price':'30'}");
        LandlordMainActivity main = start(LandlordMainActivity.class);
        click(main, R.id.grid04);
        PublishHouseActivity publish = next(main, PublishHouseActivity.class);
        tap(((ViewGroup) publish.findViewById(R.id.allRentPropertyType)).getChildAt(0)); // 住宅
        click(publish, R.id.allRentVillage);
        // The village picker's intent is kept so its result can be handed back with giveBack.
        Intent request = shadowOf(publish).getNextStartedActivity();
        KeywordsSelectorActivity village = start(KeywordsSelectorActivity.class, request);
        type(village, R.id.keywordsEdit, "阳光");
        AdapterView<?> found = village.findViewById(R.id.list);
        idleUntil("villages", () -> found.getAdapter().getCount() == 1);
        // A null view at position 0 picks the only village found.
        found.performItemClick(null, 0, 0);
        giveBack(publish, request, village);
        click(publish, R.id.allRentHouseType);
        // Accepts the house type dialog without turning its wheel.
        tap(dialog(R.id.okBtn));
        type(publish, R.id.allRentArea, "80");
        type(publish, R.id.allRentPrice, "5000");
        type(publish, R.id.allRentDesc, "南北通透");
        click(publish, R.id.publishBtn);
        PublishHouseNextActivity baoZhen = next(publish, PublishHouseNextActivity.class);
        // The agreement box must be ticked, or publishHouse refuses with the agreement toast, as
        // the refusal test shows.
        click(baoZhen, R.id.checkBox);
        click(baoZhen, R.id.publishHouse);
        untilStarted(baoZhen);
        // The form's values reach command 3013, and the id it answers is passed on to command
        // 3194. The started payment screen carries the order number from 3194.
        assertEquals("v7", sent(3013, "villageId"));
        assertEquals("2", sent(3013, "room"));
        assertEquals("5000", sent(3013, "quotedPrice"));
        assertEquals("h9", sent(3194, "houseId"));
        Intent pay = shadowOf(baoZhen).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("BZ1", pay.getStringExtra("extra_orderNo"));
    }

    @Test
    public void houseIsPublishedByPicturesOnly() {
        // The upload answer is plain text: the picture URL, a comma, then a number.
        server.answerHttp("/upload/house_picture", 200, "http://127.0.0.1/img/p1.jpg,51");
        ok(3077, "{'result':'true'}");
        LandlordMainActivity main = start(LandlordMainActivity.class);
        click(main, R.id.grid01);
        PublishRentPictrueHouseActivity pictures = next(main, PublishRentPictrueHouseActivity.class);
        // Submitting with no picture only shows a toast.
        click(pictures, R.id.sumbit);
        assertEquals("请上传房源照片", toast());
        askPicture(pictures.findViewById(R.id.uploadImage), R.id.wheelView2);
        pickPicture(pictures, R.id.wheelView2);
        AdapterView<?> grid = pictures.findViewById(R.id.grid);
        idleUntil("picture uploaded", () -> grid.getAdapter().getCount() == 1);
        // The para form field names the picture's room as ^LIVINGROOM^.
        assertTrue(server.lastRequest("/upload/house_picture").fields.get("para").contains("^LIVINGROOM^"));
        click(pictures, R.id.sumbit);
        idleUntil("published", pictures::isFinishing);
        assertEquals("u42", sent(3077, "userId"));
        assertStarted(PublishRentPictrueHouseSuccessfulActivity.class, pictures);
    }

    @Test
    public void refusedPicturePublishIsNotReportedAsSuccess() {
        server.answerHttp("/upload/house_picture", 200, "http://127.0.0.1/img/p1.jpg,51");
        // result false must end in the 操作失败！ toast, with the screen still open and nothing
        // started.
        ok(3077, "{'result':'false'}");
        LandlordMainActivity main = start(LandlordMainActivity.class);
        click(main, R.id.grid01);
        PublishRentPictrueHouseActivity pictures = next(main, PublishRentPictrueHouseActivity.class);
        askPicture(pictures.findViewById(R.id.uploadImage), R.id.wheelView2);
        pickPicture(pictures, R.id.wheelView2);
        AdapterView<?> grid = pictures.findViewById(R.id.grid);
        idleUntil("picture uploaded", () -> grid.getAdapter().getCount() == 1);
        click(pictures, R.id.sumbit);
        idleUntil("refused", () -> "操作失败！".equals(toast()));
        assertFalse(pictures.isFinishing());
        assertNull(shadowOf(pictures).getNextStartedActivity());
    }

    private static void press(View button, int action) {
        // The arguments are downTime 0, eventTime 0, the action, x 1, y 1 and metaState 0. Idling
        // the main looper then runs whatever the touch posted.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void houseIsPublishedByVoice() throws Exception {
        server.answerHttp("/upload/voice", 200, "{\"result\":\"true\",\"url\":\"http://127.0.0.1/v1.amr\"}");
        ok(3077, "{'result':'true'}");
        PublishHouseWithVoiceActivity voice = start(PublishHouseWithVoiceActivity.class); // nothing opens it
        View button = voice.findViewById(R.id.voiceBtn);
        press(button, MotionEvent.ACTION_DOWN);
        TextView seconds = (TextView) dialog(R.id.talk_tv);
        // endsWith is checked first, so parseInt only sees counter text. The wait ends once the
        // counter, digits followed by S, reads 54 or less.
        idleUntil("five seconds said", () -> text(seconds).endsWith("S") && Integer.parseInt(text(seconds).replace("S", "")) <= 54);
        // what the microphone gave the recorder
        Files.write(new File(Environment.getExternalStorageDirectory(), "myvoice/voice.amr").toPath(), new byte[] {'#', '!', 'A', 'M', 'R'});
        // Releasing the button ends recording and asks whether to publish now.
        press(button, MotionEvent.ACTION_UP);
        assertEquals("语音文件已经准备好, 是否立即发房？", text(dialog(R.id.dialogContent)));
        tap(dialog(R.id.btnOk));
        idleUntil("published", () -> voice.findViewById(R.id.publishSuccessView).isShown());
        // Filedata has exactly the 5 bytes written above, so the file at myvoice/voice.amr on
        // external storage is what gets uploaded.
        assertEquals(5, server.lastRequest("/upload/voice").files.get("Filedata").length);
        // yuYUrl carries the url from the voice upload answer.
        assertEquals("http://127.0.0.1/v1.amr", sent(3077, "yuYUrl"));
    }

    @Test
    public void paidGuaranteeShowsTheSuccessScreen() {
        ok(3013, "{'houseId':'h9'}");
        ok(3194, "{'orderNo':'BZ1','price':'30'}");
        // The account answer and the paid answer to 1003, the same pair PaymentTest.payFromBalance
        // uses.
        ok(1505, "{'currentMoney':'8000.00','kBMoney':'0'}");
        ok(1003, "{'result':'true'}");
        PublishHouseActivity publish = start(PublishHouseActivity.class);
        PublishHouseNextActivity baoZhen = guarantee(publish);
        // Captured now, because the final giveBack needs the intent the form used to start the
        // guarantee screen for a result.
        Intent nextIntent = shadowOf(publish).getNextStartedActivityForResult().intent;
        click(baoZhen, R.id.checkBox);
        click(baoZhen, R.id.publishHouse);
        untilStarted(baoZhen);
        // Peeked before next consumes it, for the giveBack from the payment screen.
        Intent payIntent = shadowOf(baoZhen).peekNextStartedActivity();
        PaymentActivity pay = next(baoZhen, PaymentActivity.class);
        idleUntil("balance", () -> pay.findViewById(R.id.radioBalance).isEnabled());
        click(pay, R.id.radioBalance);
        click(pay, R.id.submit);
        tap(dialog(R.id.okBtn));
        idleUntil("paid", pay::isFinishing);
        // Results go back child first. Payment reaches the guarantee screen, whose result then
        // reaches the form, and only then does the form start the success screen.
        giveBack(baoZhen, payIntent, pay);
        giveBack(publish, nextIntent, baoZhen);
        PublishHouseSuccessfulActivity success = next(publish, PublishHouseSuccessfulActivity.class);
        // The success screen sends command 6014 with the paid order number.
        untilSent(6014);
        assertEquals("BZ1", sent(6014, "orderNo"));
        click(success, R.id.selectBtn);
        Intent preview = shadowOf(success).getNextStartedActivity();
        assertEquals(HouseDetailPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview is opened with the id h9 that command 3013 answered.
        assertEquals("h9", preview.getStringExtra("house_id"));
    }

    @Test
    public void dealRewardIsAppliedWithTheContractPhoto() {
        // The dealt list is filled from command 3020, answered with HOUSE, house h5.
        ok(3020, "{'list':[" + HOUSE + "]}");
        server.answerHttp("/upload/picture", 200, "http://127.0.0.1/img/c1.jpg,61");
        ok(3083, "{'result':'true'}");
        PublishHouseDealRewardActivity reward = start(PublishHouseDealRewardActivity.class); // nothing opens it
        click(reward, R.id.submit);
        // Peeked to keep the selector's intent for the giveBack at the end.
        Intent selectorIntent = shadowOf(reward).peekNextStartedActivity();
        PublishHouseDealRewardSelectorActivity selector = next(reward, PublishHouseDealRewardSelectorActivity.class);
        AdapterView<?> houses = selector.findViewById(R.id.listView);
        // getChildCount counts rows actually laid out, so the wait ends only when one can be
        // clicked.
        idleUntil("dealt houses", () -> houses.getChildCount() > 0);
        click(selector, R.id.submit);
        // Submitting with no house chosen only shows a toast.
        assertEquals("请选择一套房源", toast());
        houses.performItemClick(houses.getChildAt(0), 0, 0);
        click(selector, R.id.submit);
        Intent uploadIntent = shadowOf(selector).peekNextStartedActivity();
        PublishHouseDealRewardUploadActivity upload = next(selector, PublishHouseDealRewardUploadActivity.class);
        assertEquals("阳光小区 2室", text(upload, R.id.tip1));
        askPicture(upload.findViewById(R.id.uploadImage), R.id.wheelView);
        Uri photo = Uri.parse("content://media/8");
        // Puts three bytes behind the content URI so the screen can read the picked photo.
        shadowOf(upload.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[] {1, 2, 3}));
        ((WheelView) dialog(R.id.wheelView)).setCurrentItem(1); // 相册选择
        tap(dialog(R.id.okBtn));
        // Only one result is given here, the album URI. This differs from pickPicture, which also
        // returns a bitmap.
        shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(photo));
        tap(dialog(R.id.okBtn));
        // Waits for the upload request and for the latest dialog to be closed before submitting.
        idleUntil("photo uploaded", () -> server.lastRequest("/upload/picture") != null && !ShadowDialog.getLatestDialog().isShowing());
        click(upload, R.id.submit);
        idleUntil("applied", upload::isFinishing);
        assertEquals("h5", sent(3083, "houseId"));
        // Results go back in order, upload to selector and then selector to reward. Reward then
        // opens the published house list.
        giveBack(selector, uploadIntent, upload);
        giveBack(reward, selectorIntent, selector);
        assertStarted(UserPublishHouseListActivity.class, reward);
    }

    @Test
    public void myHouseIsTakenDownAndEdited() {
        // The replace includes the closing brace, so only the trailing bidHouseStatus changes,
        // from 5 to 0. With 0, my houses shows the take-down and edit buttons.
        ok(3020, "{'list':[" + HOUSE.replace("\"5\"}", "\"0\"}") + "]}");
        ok(3017, "{'result':'true'}");
        ok(3018, HOUSE);
        ok(3016, "{'result':'true'}");
        LandlordMainActivity main = start(LandlordMainActivity.class);
        click(main, R.id.mainTabMyService);
        shows(main, R.id.m_house_status);
        assertEquals("已上架", text(main, R.id.m_house_status));
        click(main, R.id.btnUserHouseUpAndDown);
        tap(dialog(R.id.okBtn));
        idleUntil("taken down", () -> "操作成功！".equals(toast()));
        // Taking down sends state 0 with command 3017.
        assertEquals("0", sent(3017, "state"));
        shows(main, R.id.btnUserHouseEdit);
        click(main, R.id.btnUserHouseEdit);
        PublishHouseActivity edit = next(main, PublishHouseActivity.class);
        // The form is filled from the command 3018 answer, HOUSE with price 5000.
        idleUntil("house loaded", () -> "5000".equals(text(edit, R.id.allRentPrice)));
        type(edit, R.id.allRentPrice, "4800");
        click(edit, R.id.publishBtn);
        idleUntil("saved", edit::isFinishing);
        assertEquals("修改成功", toast());
        // Only the edited price differs from the loaded house in what command 3016 sends.
        assertEquals("4800", sent(3016, "quotedPrice"));
    }

    @Test
    public void editedHousesKeepTheirSvipFlagAndCity() {
        // an SVIP house of another city than the one chosen in the app
        String loaded = HOUSE.replace("\"cityName\":\"北京\"", "\"cityId\":\"310100\",\"cityName\":\"上海\",\"isSVip\":1,\"districtId\":\"d2\","
                + "\"houseType\":\"1\",\"officeType\":\"1\",\"activityType\":\"1\",\"useArea\":\"80\",\"address\":\"南京路1号\",\"isIncludeMgrFree\":1");
        // The house loads as an SVIP house of 上海, city 310100, while the app has 北京 selected.
        ok(3018, loaded);
        ok(3016, "{'result':'true'}");
        PublishHouseActivity host = start(PublishHouseActivity.class);
        // Each of the four rent types opens the same house. Each must send back isSVip 1 and the
        // house's own city rather than the selected one.
        for (int type : new int[] {PublishHouseActivity.RENTTYPE.TYPE_OFFICE, PublishHouseActivity.RENTTYPE.TYPE_SHOP,
                PublishHouseActivity.RENTTYPE.TYPE_VILLA, PublishHouseActivity.RENTTYPE.TYPE_ALL_RENT}) {
            PublishHouseActivity.open(host, "h5", type); // as my houses' edit button opens it
            PublishHouseActivity edit = next(host, PublishHouseActivity.class);
            // Waits for the loaded title, so publishing does not run on an empty form.
            idleUntil("house loaded", () -> "阳光小区 2室".equals(text(edit, R.id.allRentTitle)));
            click(edit, R.id.publishBtn);
            idleUntil("saved " + type, edit::isFinishing);
            assertEquals("type " + type, "1/310100/上海", sent(3016, "isSVip") + "/" + sent(3016, "cityId") + "/" + sent(3016, "cityName"));
        }
    }

    @Test
    public void aTickedFacilityIsKeptWhenTheGridIsRedrawn() {
        ok(3020, "{'list':[" + HOUSE.replace("\"5\"}", "\"0\"}") + "]}");
        ok(3018, HOUSE);
        ok(3016, "{'result':'true'}");
        LandlordMainActivity main = start(LandlordMainActivity.class);
        click(main, R.id.mainTabMyService);
        shows(main, R.id.btnUserHouseEdit);
        click(main, R.id.btnUserHouseEdit);
        PublishHouseActivity edit = next(main, PublishHouseActivity.class);
        idleUntil("house loaded", () -> "5000".equals(text(edit, R.id.allRentPrice)));
        AdapterView<?> grid = edit.findViewById(R.id.supportingGridView);
        // The first cell of the facility grid, 家电齐全.
        TextView tag = grid.getChildAt(0).findViewById(R.id.tag_value_tv);
        assertEquals("家电齐全", text(tag));
        tap(tag);
        ((android.widget.BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
        // Lets the redraw run before publishing. The tick made before it must still be sent.
        ScreenRig.idleFor(200);
        click(edit, R.id.publishBtn);
        idleUntil("saved", edit::isFinishing);
        // The ticked first facility is sent as 2 after the redraw.
        assertEquals("2", sent(3016, "supportingFacilities"));
    }

    @Test
    public void emptyWrongRefusedOrUnpaidNeverPublish() {
        PublishHouseActivity publish = start(PublishHouseActivity.class);
        click(publish, R.id.publishBtn);
        // The first check is the property type, before any tab's own fields.
        assertEquals("请选择房屋类型", toast());
        tap(((ViewGroup) publish.findViewById(R.id.allRentPropertyType)).getChildAt(0));
        int[] tabs = {R.id.tab_all_rent, R.id.tab_villa, R.id.tab_shop, R.id.tab_office};
        String[] firstRefusals = {"请选择小区", "请选择小区", "请填写商铺名", "请填写写字楼名"};
        for (int i = 0; i < tabs.length; i++) {
            // With the type now chosen, each tab refuses at its first missing field. The
            // whole-rent and villa tabs ask for a village, and the shop and office tabs for their
            // names.
            click(publish, tabs[i]);
            click(publish, R.id.publishBtn);
            assertEquals(firstRefusals[i], toast());
        }
        PublishHouseNextActivity baoZhen = guarantee(publish);
        String[] recommenders = {"12345", "13800138000", ""};
        String[] refusals = {"手机号格式不正确", "推荐人不能为自己", "请先阅读并同意《保真房源服务协议》"};
        for (int i = 0; i < refusals.length; i++) {
            // The recommender checks run in order. Five digits fail the phone format, the
            // logged-in user's own number is refused, and an empty field passes on to the unticked
            // agreement.
            type(baoZhen, R.id.recMobile, recommenders[i]);
            click(baoZhen, R.id.publishHouse);
            assertEquals(refusals[i], toast());
        }
        // None of the refusals above sent the create request.
        assertNull(server.lastRequest(3013));
        // Code -1 with an empty body refuses the create request, so 发布失败 shows and the guarantee
        // order is never asked for.
        server.answer(3013, -1, "");
        click(baoZhen, R.id.checkBox);
        click(baoZhen, R.id.publishHouse);
        idleUntil("refused", () -> "发布失败".equals(toast()));
        assertNull(server.lastRequest(3194));

        // Alipay's stand-in answers cancelled: the order stays unpaid and no success screen opens
        ok(3013, "{'houseId':'h9'}");
        // Answered again, the same ticked guarantee screen now creates house h9 and order BZ2.
        ok(3194, "{'orderNo':'BZ2','price':'30'}");
        server.answerHttp("/pay/alipay", 200, "{\"inputInfo\":\"out_trade_no=BZ2\"}");
        click(baoZhen, R.id.publishHouse);
        untilStarted(baoZhen);
        PaymentActivity pay = next(baoZhen, PaymentActivity.class);
        click(pay, R.id.radioAlipay);
        click(pay, R.id.submit);
        // The message dialog may not exist yet, so it is null-checked before its text is read.
        idleUntil("alipay answer", () -> dialog(R.id.message) != null && "用户中途取消支付操作".equals(text(dialog(R.id.message))));
        assertFalse(pay.isFinishing());
        assertFalse(baoZhen.isFinishing());
        // The form started nothing, so no success screen opened.
        assertNull(shadowOf(publish).getNextStartedActivity());
    }

    @Test
    public void guaranteedHouseTakesAPriceWithADecimalPoint() {
        // newRealTag 3 is added next to bidHouseStatus 0. The edit button then asks for a price in
        // a dialog instead of opening the form.
        ok(3020, "{'list':[" + HOUSE.replace("\"5\"}", "\"0\",\"newRealTag\":\"3\"}") + "]}");
        ok(5025, "{'result':'true'}");
        LandlordMainActivity main = start(LandlordMainActivity.class);
        click(main, R.id.mainTabMyService);
        shows(main, R.id.btnUserHouseEdit);
        click(main, R.id.btnUserHouseEdit);
        ((EditText) dialog(R.id.message)).setText("4.5");
        tap(dialog(R.id.okBtn));
        untilSent(5025);
        // The price is sent as typed, with its decimal point kept.
        assertEquals("4.5", sent(5025, "price"));
    }

    /** The screen started with the intent, then turned (recreated as after a rotation). */
    private static <T extends Activity> T turned(Class<T> type, Intent intent) {
        // recreate() destroys the activity and builds it again from its saved state and intent, as
        // after a rotation.
        return Robolectric.buildActivity(type, ScreenRig.withSplashDone(intent)).setup().recreate().get();
    }

    @Test
    public void publishScreensKeepTheirHouseWhenTheScreenTurns() {
        House house = new Gson().fromJson(HOUSE, House.class);
        Intent intent = new Intent(); // as the house menu opens the deal reward
        // The house is stored in TmpMemoryData against the intent rather than as an extra. After
        // the turn, submit must still find it and open the upload screen.
        data().getTmpMemoryData().putIntentObject(intent, "house", house);
        PublishHouseDealRewardActivity reward = turned(PublishHouseDealRewardActivity.class, intent);
        click(reward, R.id.submit);
        assertStarted(PublishHouseDealRewardUploadActivity.class, reward);

        PublishHouseActivity publish = start(PublishHouseActivity.class);
        // The house passed here is what the turned success screen must still have to show
        // addBrokerView.
        PublishHouseSuccessfulActivity.open(publish, "h9", "1", "v7", "b3", house);
        PublishHouseSuccessfulActivity success = turned(PublishHouseSuccessfulActivity.class, shadowOf(publish).getNextStartedActivity());
        assertEquals(View.VISIBLE, success.findViewById(R.id.addBrokerView).getVisibility());

        click(publish, R.id.tab_villa);
        click(publish, R.id.houseDetail);
        // The villa detail screen is turned and must still return RESULT_OK from its next button.
        PublishVillaDetailActivity villa = turned(PublishVillaDetailActivity.class, shadowOf(publish).getNextStartedActivity());
        click(villa, R.id.nextBtn);
        assertEquals(Activity.RESULT_OK, shadowOf(villa).getResultCode());

        click(publish, R.id.tab_shop);
        click(publish, R.id.house_detail);
        PublishShopAndOfficeDetailActivity shop = turned(PublishShopAndOfficeDetailActivity.class, shadowOf(publish).getNextStartedActivity());
        // The floor number is filled before next, and the turned shop screen must then return
        // RESULT_OK.
        type(shop, R.id.store_floor_num, "3");
        click(shop, R.id.nextBtn);
        assertEquals(Activity.RESULT_OK, shadowOf(shop).getResultCode());
    }

    @Test
    public void sharedRentFragmentShowsTheSharedRentForm() {
        PublishHouseActivity publish = start(PublishHouseActivity.class);
        // nothing opens it
        publish.getSupportFragmentManager().beginTransaction().replace(R.id.content_fl, new PublishHouseTogetherFragment()).commitNow();
        // The first choice of the shared-rent type row is 单间.
        assertEquals("单间", text(((ViewGroup) publish.findViewById(R.id.allRentType)).getChildAt(0)));
    }

    @Test
    public void failedPreviewOffersARetry() {
        server.answer(3018, 0, "断开"); // a reply that cannot be read
        PublishHouseActivity publish = start(PublishHouseActivity.class);
        PublishHouseSuccessfulActivity.open(publish, "h9", "1", "v7", "b3", new Gson().fromJson(HOUSE, House.class));
        PublishHouseSuccessfulActivity success = next(publish, PublishHouseSuccessfulActivity.class);
        click(success, R.id.selectBtn);
        HouseDetailPreviewActivity preview = next(success, HouseDetailPreviewActivity.class);
        LoadingLayout loading = preview.findViewById(R.id.loading_layout);
        // A reply that cannot be read switches the loading layout to its failed status and shows a
        // toast.
        idleUntil("retry view", () -> loading.getCurrentStatus() == LoadingLayout.Status.loading_failed);
        assertEquals("房源详情加载失败", toast());
        // HOUSE has one closing brace, so updateTime is added once. Tapping the failed tip asks
        // command 3018 again and the house is shown.
        ok(3018, HOUSE.replace("}", ",'updateTime':'2024-05-02 10:00:00'}"));
        click(preview, R.id.tips_loading_failed);
        idleUntil("house shown", () -> preview.findViewById(R.id.linearHouseType).isShown());
    }
}
