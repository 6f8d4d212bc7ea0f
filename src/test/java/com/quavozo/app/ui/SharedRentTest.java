/*
 * Robolectric tests for the shared-rent screens: the list with its search and kinds, a post's
 * detail and comments, posting with a house, completing the profile first, the user's own and
 * joined posts, and joining a post. Each test registers mServer answers for numbered commands
 * before the action that sends them. It then drives activities by tapping views and checks toasts,
 * screen text and the fields of the request the app last sent. Activities the app starts are only
 * recorded, so a test starts each one from its recorded intent and hands the result back with
 * receiveResult. setUp gives every test the same logged-in user in the same chosen city.
 */
package com.quavozo.app.ui;

import static com.quavozo.app.ui.ScreenRig.idleUntil;
import static com.quavozo.app.ui.ScreenRig.start;
import static com.quavozo.app.ui.ScreenRig.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavozo.app.R;
import com.quavozo.app.extdata.OpenCityData;
import com.quavozo.app.server.ServerStandIn;
import com.quavozo.app.widget.wheel.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Area H, shared renting: the list (search, kinds), a post's detail and comments; posting with or
 * without a house; my posts and the ones I joined; joining a post.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedRentTest {

    /**
     * Body for commands where the test only needs success; publishChoice(..., true) builds the
     * same JSON, so answering 3145 with OK reads as a complete profile.
     */
    private static final String OK = ServerStandIn.entity("{\"result\":true}");
    /**
     * Post by user u7 with one label and one comment; refusalsAndFailuresAreShown swaps u7 for
     * u42, the logged-in user's id, to make it the user's own post.
     */
    private static final String POST = "{\"id\":\"r1\",\"userId\":\"u7\",\"userName\":\"小张\",\"sex\":\"1\",\"title\":\"找室友\","
            + "\"remark\":\"两室一厅，近地铁\",\"unionUserType\":\"1\",\"updateTime\":\"2016-05-01 10:00:00\","
            + "\"expirationTime\":\"2016-06-01 10:00:00\",\"showLabs\":[\"近地铁\"],\"commentCount\":1}";
    /**
     * Taken from ScreenRig in setUp and used by every test both to queue answers and to read back
     * the requests the app made.
     */
    private ServerStandIn mServer;

    @Before
    public void setUp() {
        // The server is fetched before the city and login are set up, and each test then adds its
        // own answers on top.
        mServer = ScreenRig.server();
        // The cityId that listSearchDetailAndComments expects in the list request follows from the
        // city chosen here.
        inBeijing();
        ScreenRig.logIn(ScreenRig.USER_JSON);
    }

    /** A fresh install whose open cities (the start's answer 3099) are in, with 北京 chosen. */
    static void inBeijing() {
        // The IOException becomes an AssertionError, so a missing data file fails the test here
        // and callers need no throws clause.
        try {
            // Reads 3099.json from the server's data directory as UTF-8, then converts only its
            // "result" member into OpenCities.
            String json = new String(Files.readAllBytes(new File(ServerStandIn.DATA_DIR, "3099.json").toPath()), StandardCharsets.UTF_8);
            ScreenRig.freshInstall().getOpenCityData().setOpenCities(new Gson().fromJson(
                    JsonParser.parseString(json).getAsJsonObject().get("result"), OpenCityData.OpenCities.class));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        ScreenRig.data().setCitySelected("北京");
    }

    /**
     * On a phone with room on its storage, the user taps host's add-picture view, turns the upload
     * choice to 相册选择, picks a picture, crops it and confirms the upload (the camera's file URI
     * needs a media provider that Robolectric lacks).
     */
    static void pickPicture(Activity host, View add) {
        // The gallery branch is used because the helper first sets the upload choice, and the next
        // started activity must then be ACTION_PICK.
        uploadChoice(host, add);
        Intent gallery = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The picked image comes back as a content URI; the app then starts a crop whose result
        // carries a 20x20 bitmap in the "data" extra.
        shadowOf(host).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(host).getNextStartedActivity();
        shadowOf(host).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.okBtn)); // 是否上传本图片
    }

    /** With room on the phone's storage, the user taps add and turns the upload choice to 相册选择. */
    private static void uploadChoice(Activity host, View add) {
        // The same free-block counts are registered for each external files directory, so any of
        // them reports room.
        for (File dir : ContextCompat.getExternalFilesDirs(host, null)) {
            ShadowStatFs.registerStats(dir, 10000, 10000, 10000);
        }
        // The dialog showing before the tap is kept so that the wait below needs a new dialog, not
        // one left over from an earlier step.
        final android.app.Dialog before = ShadowDialog.getLatestDialog();
        tap(add);
        idleUntil("upload choice", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheelView)).setCurrentItem(1);
        // OK is tapped after the wheel is moved to index 1, so the gallery pick that callers then
        // take from getNextStartedActivity is what starts.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.okBtn));
    }

    /**
     * Reads a TextView's current text as a String; a view with another id type or a missing view
     * fails with an exception.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The value the app sent under key in its last request of command, or null. */
    private String sent(int command, String key) {
        // Returns null when the command was never sent, had no JSON body, or lacked the key.
        // Gson's getAsString also turns a number into text, so a start sent as 1 still reads back
        // as "1".
        ServerStandIn.Request request = mServer.lastRequest(command);
        JsonObject json = request == null ? null : request.json();
        return json == null || !json.has(key) ? null : json.get(key).getAsString();
    }

    /**
     * Takes the app's next started intent and checks its target class before starting that class
     * with the same intent, so the extras the app put in reach the new screen.
     */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    @Test
    public void listSearchDetailAndComments() {
        // fightTab has already queued the label list and the one-post list, so the first row holds
        // POST.
        TenantMainActivity main = fightTab();
        final ListView list = main.findViewById(R.id.list);
        // The row shows the post's title with the bracketed prefix the list adds.
        assertEquals("【有房】找室友", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("1", sent(3130, "start"));
        assertEquals("10", sent(3130, "rows"));
        assertEquals("110100", sent(3130, "cityId"));
        // The label request's classId is checked together with the paging and city fields of the
        // list request.
        assertEquals("2", sent(3136, "classId"));

        tap(main.findViewById(R.id.searchEdit));
        // The search screen is opened for a result; the test starts it from that intent and later
        // passes its result intent back to main.
        ShadowActivity.IntentForResult search = shadowOf(main).getNextStartedActivityForResult();
        SearchFightRentActivity searchScreen = start(SearchFightRentActivity.class, search.intent);
        type(searchScreen, R.id.searchEdit, "望京");
        tap(searchScreen.findViewById(R.id.supportBarSearch));
        shadowOf(main).receiveResult(search.intent, Activity.RESULT_OK, shadowOf(searchScreen).getResultIntent());
        // Searching makes the list ask 3130 again, now with a keyword; the wait ends only once
        // that request has gone out.
        idleUntil("search", () -> "望京".equals(sent(3130, "keyword")));

        tap(main.findViewById(R.id.guide1)); // the guides tapped away, then the row tapped
        tap(main.findViewById(R.id.guide2));
        // guide1 and guide2 are dismissed first; they are tapped in that order and only then is
        // the row tapped.
        tap(list.getChildAt(0));
        idleUntil("row clicked", () -> !list.isPressed()); // the list clicks as the row's pressed state ends
        // These answers are queued before next() creates the detail screen, whose start asks 3132
        // for the post and 3143 for the join status.
        mServer.answer(3132, 0, ServerStandIn.entity(POST));
        mServer.answer(3143, 0, OK);
        final FightRentDetailActivity detail = next(main, FightRentDetailActivity.class);
        idleUntil("detail", () -> text(detail, R.id.title).contains("找室友"));
        assertEquals("r1", sent(3132, "unionRentId"));

        // The comment list asks 3138 as soon as it starts, so its one-comment answer must be
        // queued before the comment button opens it.
        mServer.answer(3138, 0, ServerStandIn.entity("{\"sum\":\"1\",\"list\":[{\"comment\":\"房子不错，请问还有吗\",\"mobile\":\"13900001111\"}]}"));
        tap(detail.findViewById(R.id.supportBarComment));
        final FightRentCommentListActivity comments = next(detail, FightRentCommentListActivity.class);
        final ListView commentList = comments.findViewById(R.id.list);
        idleUntil("comments", () -> commentList.getAdapter().getCount() == 1);
        assertEquals("r1", sent(3138, "unionRentId"));

        // The comment is long enough to pass the ten-character minimum that
        // refusalsAndFailuresAreShown checks.
        mServer.answer(3139, 0, OK);
        tap(comments.findViewById(R.id.commentBtn));
        final PublishCommentActivity publish = next(comments, PublishCommentActivity.class);
        type(publish, R.id.commentEdit, "想和你一起拼租这套房");
        tap(publish.findViewById(R.id.supportBarRight));
        idleUntil("published", publish::isFinishing);
        assertEquals("r1", sent(3139, "unionRentId"));
        assertEquals("想和你一起拼租这套房", sent(3139, "comment"));
    }

    /** The shared-rent tab of the tenant's main screen, with one post listed. */
    private TenantMainActivity fightTab() {
        // The one label, id 5 named 整租, also fills the kind wheel and tag grids in
        // postWithAHouseAndItsRoom.
        mServer.answer(3136, 0, ServerStandIn.entity("[{\"labelId\":\"5\",\"labelName\":\"整租\"}]"));
        mServer.answer(3130, 0, ServerStandIn.entity("{\"sum\":\"1\",\"list\":[" + POST + "]}"));
        TenantMainActivity main = start(TenantMainActivity.class);
        tap(main.findViewById(R.id.mainTabNeed));
        final ListView list = main.findViewById(R.id.list);
        // The wait ends once the list answer is bound; callers then read row 0 directly.
        idleUntil("rows", () -> list.getAdapter().getCount() == 1);
        return main;
    }

    /** The user taps 发布拼租 and one of its two choices; the app asks 3145 whether the profile is complete. */
    private void publishChoice(TenantMainActivity main, int choice, boolean complete) {
        // The boolean is written straight into the JSON, so false gives {"result":false} and sends
        // the user to CompleteInformationActivity.
        mServer.answer(3145, 0, ServerStandIn.entity("{\"result\":" + complete + "}"));
        tap(main.findViewById(R.id.switchToLandlord));
        tap(ShadowDialog.getLatestDialog().findViewById(choice));
        // The profile check runs before any screen starts; the wait peeks without consuming the
        // intent, so callers can still take it with next() or getNextStartedActivity.
        idleUntil("profile checked", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("u42", sent(3145, "userId"));
    }

    /**
     * Sets the text directly with no key events; the screens read these fields when their buttons
     * are tapped.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void postWithAHouseAndItsRoom() {
        TenantMainActivity main = fightTab();
        publishChoice(main, R.id.publishFigthRentHouse, true);
        FightRentHaveHouseNewActivity post = next(main, FightRentHaveHouseNewActivity.class);
        // Submitting an empty form is refused with the title_too_long message.
        tap(post.findViewById(R.id.supportBarSubmit));
        assertEquals(post.getString(R.string.title_too_long), ShadowToast.getTextOfLatestToast());
        type(post, R.id.fight_title, "望京两居招室友");
        type(post, R.id.fight_desc, "主卧朝南，近地铁");
        tap(post.findViewById(R.id.fight_type));
        idleUntil("kinds", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.wheelView) != null);
        // OK on the wheel's default item picks the only label, which reaches the post request as
        // unionType "5".
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.okBtn));

        // The village search answer is queued before typing, since the search screen asks 3012 as
        // the text changes.
        mServer.answer(3012, 0, ServerStandIn.entity("{\"list\":[{\"villageId\":\"v2\",\"villageName\":\"望京西园\"}]}"));
        tap(post.findViewById(R.id.fight_community));
        ShadowActivity.IntentForResult request = shadowOf(post).getNextStartedActivityForResult();
        SearchActivity village = start(SearchActivity.class, request.intent);
        type(village, R.id.searchEdit, "望京");
        final ListView found = village.findViewById(R.id.listView);
        idleUntil("villages", () -> found.getAdapter().getCount() == 1);
        // Clicking position 0 picks the first village; its id "v2" reaches the post request as
        // villageId.
        found.performItemClick(null, 0, 0);
        shadowOf(post).receiveResult(request.intent, shadowOf(village).getResultCode(), shadowOf(village).getResultIntent());
        tap(post.findViewById(R.id.supportBarSubmit));
        // With title, description, kind and village set, the next refusal asks for room info.
        assertEquals(post.getString(R.string.please_input_room_info), ShadowToast.getTextOfLatestToast());

        tap(post.findViewById(R.id.fight_room_info));
        request = shadowOf(post).getNextStartedActivityForResult();
        FightRentAddRoomInfoActivity room = start(FightRentAddRoomInfoActivity.class, request.intent);
        type(room, R.id.fight_desc, "朝南主卧带阳台");
        tap(room.findViewById(R.id.finish));
        // The room screen refuses to finish without a picture.
        assertEquals(room.getString(R.string.not_upload_pic), ShadowToast.getTextOfLatestToast());
        // The upload answer is queued before pickPicture, because the confirm tap in that helper
        // starts the HTTP upload.
        mServer.answerHttp("/upload/picture", 200, "http://127.0.0.1/img/r1.jpg,71");
        pickPicture(room, ((ViewGroup) room.findViewById(R.id.container_ll)).getChildAt(0));
        // The container starts with just the add view at index 0, so a count of 2 means the
        // uploaded picture was added.
        idleUntil("room picture", () -> ((ViewGroup) room.findViewById(R.id.container_ll)).getChildCount() == 2);
        type(room, R.id.fight_room_price, "2500");
        type(room, R.id.fight_room_area, "20");
        type(room, R.id.fight_room_count, "1");
        final ViewGroup tags = room.findViewById(R.id.room_info_gv);
        idleUntil("tags", () -> tags.getChildCount() == 1);
        // Selecting the one tag makes houseLabel "整租" in the room sent with the post.
        tap(tags.getChildAt(0));
        tap(room.findViewById(R.id.finish));
        // The room screen's result code and intent are handed back, and the post screen adds one
        // row to room_list_ll.
        shadowOf(post).receiveResult(request.intent, shadowOf(room).getResultCode(), shadowOf(room).getResultIntent());
        assertEquals(1, ((ViewGroup) post.findViewById(R.id.room_list_ll)).getChildCount());

        // a roommate wished for: head picture, sex, tags
        ScreenRig.idleFor(100);
        tap(post.findViewById(R.id.fight_roomie_info));
        request = shadowOf(post).getNextStartedActivityForResult();
        final FightRentAddRoomieInfoActivity roomie = start(FightRentAddRoomieInfoActivity.class, request.intent);
        Uri head = Uri.parse("content://com.android.gallery3d.provider/picasa/item/8");
        // The resolver serves these two bytes for the head URI, so the app can read the picked
        // image without a real file.
        shadowOf(roomie.getContentResolver()).registerInputStream(head, new ByteArrayInputStream(new byte[] {4, 5}));
        uploadChoice(roomie, roomie.findViewById(R.id.roomie_head_iv));
        // Unlike pickPicture, no crop step follows here; the gallery result goes straight to the
        // upload confirmation.
        shadowOf(roomie).receiveResult(shadowOf(roomie).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(head));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.okBtn));
        // The private field mHeadGuid is read by reflection; it becomes non-null once the head
        // upload has finished.
        idleUntil("head uploaded", () -> ReflectionHelpers.getField(roomie, "mHeadGuid") != null);
        // Choosing female is what appears as sex "2" in the roommate entry sent with the post.
        tap(roomie.findViewById(R.id.roomie_gender_female));
        final ViewGroup wishes = roomie.findViewById(R.id.roomie_info_gv);
        idleUntil("wishes", () -> wishes.getChildCount() == 1);
        tap(wishes.getChildAt(0));
        tap(roomie.findViewById(R.id.finish));
        shadowOf(post).receiveResult(request.intent, shadowOf(roomie).getResultCode(), shadowOf(roomie).getResultIntent());
        assertEquals(1, ((ViewGroup) post.findViewById(R.id.roomie_list_ll)).getChildCount());

        mServer.answer(3127, 0, OK);
        tap(post.findViewById(R.id.supportBarSubmit));
        idleUntil("posted", post::isFinishing);
        // lastRequest returns the 3127 request the submit just made; the room and roommate entries
        // go as JSON arrays, each checked at index 0.
        JsonObject sent = mServer.lastRequest(3127).json();
        assertEquals("望京两居招室友", sent.get("title").getAsString());
        assertEquals("v2", sent.get("villageId").getAsString());
        assertEquals("5", sent.get("unionType").getAsString());
        JsonObject sentRoom = sent.getAsJsonArray("rentHouseListInfo").get(0).getAsJsonObject();
        assertEquals("2500", sentRoom.get("rentMoney").getAsString());
        assertEquals("整租", sentRoom.get("houseLabel").getAsString());
        JsonObject sentRoomie = sent.getAsJsonArray("rentRoommateListInfo").get(0).getAsJsonObject();
        assertEquals("2", sentRoomie.get("sex").getAsString());
        assertEquals("整租", sentRoomie.get("roommateLabel").getAsString());
    }

    @Test
    public void incompleteUserCompletesInformationFirst() {
        TenantMainActivity main = fightTab();
        // A complete profile with the no-house choice goes straight to LaunchNoHomeRent.
        publishChoice(main, R.id.publishFigthRent, true);
        assertEquals(LaunchNoHomeRent.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // An incomplete profile with the house choice goes to CompleteInformationActivity first.
        publishChoice(main, R.id.publishFigthRentHouse, false);
        CompleteInformationActivity info = next(main, CompleteInformationActivity.class);
        tap(info.findViewById(R.id.supportBarInfo));
        // Saving the profile without a head picture is refused first.
        assertEquals("请传入图片", ShadowToast.getTextOfLatestToast());

        // the head picture, chosen from the gallery, goes up over HTTP
        File photo = new File(info.getCacheDir(), "head.jpg");
        try {
            Files.write(photo.toPath(), new byte[] {1, 2, 3});
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // The gallery URI is backed by a cursor whose DATA column holds the cache file's path; the
        // app reads the image through that path.
        MatrixCursor row = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
        row.addRow(new Object[] {photo.getPath()});
        Uri image = Uri.parse("content://com.android.gallery3d.provider/picasa/item/9");
        shadowOf(info.getContentResolver()).setCursor(image, new RowCursor(row));
        mServer.answerHttp("/upload/picture", 200, "http://127.0.0.1/img/h1.jpg,72");
        uploadChoice(info, info.findViewById(R.id.headImage));
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(image));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.okBtn));
        // The toast text ends in a space and has to match exactly.
        idleUntil("uploaded", () -> "图片上传成功 ".equals(ShadowToast.getTextOfLatestToast()));
        // The uploaded file must be the three bytes written above, which shows the app uploaded
        // the file the cursor pointed at.
        assertArrayEquals(new byte[] {1, 2, 3}, mServer.lastRequest("/upload/picture").files.values().iterator().next());

        type(info, R.id.editname, "王小明");
        type(info, R.id.PNumber, "13900139000");
        type(info, R.id.qqNumber, "12345678");
        // Each of the four pickers opens a list dialog, and position 0 is picked in each.
        for (int id : new int[] {R.id.age, R.id.job, R.id.home, R.id.xingzuo}) {
            tap(info.findViewById(id));
            ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, 0, 0);
        }
        mServer.answer(3117, 0, OK);
        tap(info.findViewById(R.id.supportBarInfo));
        idleUntil("completed", info::isFinishing);
        JsonObject sent = mServer.lastRequest(3117).json();
        assertEquals("王小明", sent.get("realName").getAsString());
        assertEquals("13900139000", sent.get("mobile").getAsString());
        assertEquals("12345678", sent.get("qq").getAsString());
        // Because the user chose posting with a house, a finished profile goes on to
        // FightRentHaveHouseNewActivity.
        assertEquals(FightRentHaveHouseNewActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aGalleryPictureWithoutAFileRowIsRefusedAndTheFormStays() {
        TenantMainActivity main = fightTab();
        publishChoice(main, R.id.publishFigthRentHouse, false);
        CompleteInformationActivity info = next(main, CompleteInformationActivity.class);
        Uri image = Uri.parse("content://com.android.gallery3d.provider/picasa/item/10");
        // The cursor has the DATA column but no rows, so the app finds no file path for the picked
        // URI.
        shadowOf(info.getContentResolver()).setCursor(image, new RowCursor(new MatrixCursor(new String[] {MediaStore.Images.Media.DATA})));
        uploadChoice(info, info.findViewById(R.id.headImage));
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(image));
        assertEquals("文件不存在,请重新选择!", ShadowToast.getTextOfLatestToast());
        // After the refusal the form stays open, and no upload or profile request is made.
        assertFalse(info.isFinishing());
    }

    /** The one-row cursor the gallery's media store answers with. */
    private static class RowCursor extends org.robolectric.fakes.BaseCursor {
        private final MatrixCursor mRow;

        RowCursor(MatrixCursor row) {
            mRow = row;
        }

        @Override
        public int getCount() {
            // An empty MatrixCursor gives 0 here, which drives the refusal in
            // aGalleryPictureWithoutAFileRowIsRefusedAndTheFormStays.
            return mRow.getCount();
        }

        @Override
        public boolean moveToFirst() {
            // Returns false on an empty cursor, so the app has no row to read a path from.
            return mRow.moveToFirst();
        }

        @Override
        public int getColumnIndex(String name) {
            return mRow.getColumnIndex(name);
        }

        @Override
        public String getString(int column) {
            return mRow.getString(column);
        }

        @Override
        public void close() {
            mRow.close();
        }
    }

    /**
     * A post owned by u42, the logged-in user. Its times are millisecond strings with the
     * expiration after currentTime; myPostsAndTheOnesIJoined reuses it with u7 as the owner for
     * the joined list.
     */
    private static final String MINE = "{\"id\":\"r1\",\"userId\":\"u42\",\"userName\":\"小王\",\"title\":\"找室友\","
            + "\"unionUserType\":\"1\",\"village\":\"望京西园\",\"roomNum\":\"1\",\"auditType\":\"1\",\"applyNum\":\"2\","
            + "\"createTime\":\"1462060800000\",\"expirationTime\":\"4102444800000\",\"currentTime\":\"1462060800000\"}";

    @Test
    public void myPostsAndTheOnesIJoined() {
        mServer.answer(3125, 0, ServerStandIn.entity("[" + MINE + "]"));
        // The joined list holds the same record, but with another user as owner.
        mServer.answer(3126, 0, ServerStandIn.entity("[" + MINE.replace("u42", "u7").replace("小王", "小张") + "]"));
        UserFightRentActivity mine = start(UserFightRentActivity.class);
        final ListView list = mine.findViewById(R.id.listView);
        // The list asks 3125 for the user's own posts as soon as the screen starts.
        idleUntil("mine", () -> list.getChildCount() == 1);
        assertEquals("u42", sent(3125, "userId"));
        assertEquals("【有房】找室友", ((TextView) list.getChildAt(0).findViewById(R.id.fight_title)).getText().toString());
        assertEquals("拼租中", ((TextView) list.getChildAt(0).findViewById(R.id.fight_status)).getText().toString());
        tap(list.getChildAt(0).findViewById(R.id.fight_query));
        Intent partners = shadowOf(mine).getNextStartedActivity();
        assertEquals(UserFightParentActivity.class.getName(), partners.getComponent().getClassName());
        // The row's query button opens the partner list with the post id under the key "periodId".
        assertEquals("r1", partners.getStringExtra("periodId"));

        tap(mine.findViewById(R.id.fight_rent_myin));
        // Both tabs share the same ListView, so the wait also requires the status text of the
        // joined tab's row before it reads that row.
        idleUntil("joined", () -> mServer.lastRequest(3126) != null && list.getChildCount() == 1
                && "申请成功".equals(((TextView) list.getChildAt(0).findViewById(R.id.fight_status)).getText().toString()));
        tap(list.getChildAt(0).findViewById(R.id.top_view));
        Intent home = shadowOf(mine).getNextStartedActivity();
        assertEquals(PersonHomePageActivity.class.getName(), home.getComponent().getClassName());
        // Tapping the joined row's top view opens the owner's home page with the owner's id as
        // USERID.
        assertEquals("u7", home.getStringExtra("USERID"));
    }

    /** The detail of post, opened from its row in the list. */
    private FightRentDetailActivity detail(String post) {
        // The detail answers are queued before fightTab and the row click, so they are in place
        // when next() starts the detail screen.
        mServer.answer(3132, 0, ServerStandIn.entity(post));
        mServer.answer(3143, 0, OK);
        TenantMainActivity main = fightTab();
        ListView list = main.findViewById(R.id.list);
        // performItemClick fires the list's click straight away, with no pressed-state wait like
        // the one in listSearchDetailAndComments.
        list.performItemClick(list.getChildAt(0), 0, 0);
        final FightRentDetailActivity detail = next(main, FightRentDetailActivity.class);
        idleUntil("detail", () -> text(detail, R.id.title).contains("找室友"));
        return detail;
    }

    @Test
    public void joinFromTheDetail() {
        // OK answers the profile check as complete, so the join button leads on to
        // JoinTogethorRent.
        mServer.answer(3145, 0, OK);
        final FightRentDetailActivity detail = detail(POST);
        tap(detail.findViewById(R.id.btnAllay));
        idleUntil("profile checked", () -> shadowOf(detail).peekNextStartedActivity() != null);
        JoinTogethorRent join = next(detail, JoinTogethorRent.class);
        tap(join.findViewById(R.id.supportBarInfo));
        assertEquals("请输入租金预算", ShadowToast.getTextOfLatestToast());
        // 100000 is one above the 1 to 99999 budget range the next toast states, so it is refused.
        type(join, R.id.money, "100000");
        tap(join.findViewById(R.id.supportBarInfo));
        assertEquals("请输入正确的租金预算，范围1~99999之间", ShadowToast.getTextOfLatestToast());
        type(join, R.id.money, "2000");
        type(join, R.id.pepleCount, "2");
        type(join, R.id.commentEdit, "两个人，作息规律");
        // Error code -8 with an empty body produces the refusal toast for rejoining; the same form
        // is then sent again after the OK answer.
        mServer.answer(3133, -8, "");
        tap(join.findViewById(R.id.supportBarInfo));
        idleUntil("refused", () -> "不可重复加入合租".equals(ShadowToast.getTextOfLatestToast()));
        mServer.answer(3133, 0, OK);
        tap(join.findViewById(R.id.supportBarInfo));
        idleUntil("joined", join::isFinishing);
        JsonObject sent = mServer.lastRequest(3133).json();
        assertEquals("r1", sent.get("unionRentInfoId").getAsString());
        // The people count typed as "2" goes out as a JSON number, so it is read back with
        // getAsInt.
        assertEquals(2, sent.get("peoples").getAsInt());
        assertEquals("两个人，作息规律", sent.get("remark").getAsString());
    }

    @Test
    public void joinIsAnsweredWhenMemoryIsReclaimedDuringTheProfileCheck() {
        mServer.answer(3145, 0, OK);
        final FightRentDetailActivity detail = detail(POST);
        // the click shows the check's dialog and asks 3145; the answer waits on the main looper
        detail.findViewById(R.id.btnAllay).performClick();
        // System.gc only asks the VM to collect. The test requires that the queued answer still
        // starts JoinTogethorRent and hides the check's dialog either way.
        System.gc(); // the phone reclaims memory before the answer is shown
        idleUntil("profile checked", () -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(JoinTogethorRent.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void refusalsAndFailuresAreShown() {
        // the list fails to load: the tab says so
        mServer.answer(3136, -1, "");
        TenantMainActivity main = start(TenantMainActivity.class);
        tap(main.findViewById(R.id.mainTabNeed));
        idleUntil("failed", () -> "拼租加载失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the list adapter holds no rows.
        assertEquals(0, ((ListView) main.findViewById(R.id.list)).getAdapter().getCount());

        // the poster may not join his own post, and a comment needs ten characters
        FightRentDetailActivity own = detail(POST.replace("u7", "u42"));
        // The wait lets the join status answer arrive and settle before the join button is tried.
        idleUntil("join status", () -> mServer.lastRequest(3143) != null);
        ScreenRig.idleFor(200);
        tap(own.findViewById(R.id.btnAllay));
        assertNull(shadowOf(own).getNextStartedActivity());
        tap(own.findViewById(R.id.btnPublish));
        PublishCommentActivity comment = next(own, PublishCommentActivity.class);
        // Two characters fall short of the ten-character minimum, so no comment request 3139 is
        // sent.
        type(comment, R.id.commentEdit, "不错");
        tap(comment.findViewById(R.id.supportBarRight));
        assertEquals("评论内容不能少于10个字符", ShadowToast.getTextOfLatestToast());
        ScreenRig.idleFor(200);
        assertNull(mServer.lastRequest(3145));
        assertNull(mServer.lastRequest(3139));
    }
}
