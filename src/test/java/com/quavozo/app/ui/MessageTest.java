/*
 * Tests the logged-in user's message screens and the push notice through ScreenRig's server. The
 * list loads through command 2010, the detail through 2011, deletion through 2012, and the push
 * manager asks 2013. Setup answers 2013 with an empty list, so a push poll during the other tests
 * finds nothing; the push test replaces that answer. The tests read what the screens sent from the
 * server's recorded request JSON, and they pass activity results back by hand.
 */
package com.quavozo.app.ui;

import static com.quavozo.app.ui.ScreenRig.data;
import static com.quavozo.app.ui.ScreenRig.idleUntil;
import static com.quavozo.app.ui.ScreenRig.start;
import static com.quavozo.app.ui.ScreenRig.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quavozo.app.R;
import com.quavozo.app.UserMessagePushManager;
import com.quavozo.app.extdata.UserMessageSettingData;
import com.quavozo.app.server.ServerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import support.vx.util.ContextUtil;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 6: the user's messages: list, detail, delete, settings, and the push manager's notice of a
 * new message.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    /**
     * Two messages. The first is unread and has HTML in its content; the list row shows it without
     * the tags.
     */
    private static final String MESSAGES = "[{\"id\":7,\"title\":\"房租\",\"content\":\"<b>房租提醒</b>\",\"createTime\":\"2026-12-01 10:00\",\"isRead\":\"0\"},"
            + "{\"id\":8,\"title\":\"活动\",\"content\":\"新房源上线\",\"createTime\":\"2026-12-02 10:00\",\"isRead\":\"1\"}]";

    private ServerStandIn mServer;

    @Before
    public void setUp() {
        mServer = ScreenRig.server();
        ScreenRig.logIn(ScreenRig.USER_JSON);
        // Answered before any test starts a screen, so a push poll finds an empty list.
        mServer.answer(2013, 0, ServerStandIn.entity("{\"pushCount\":\"0\",\"list\":[]}"));
    }

    @Test
    public void listOpensDetailWhichDeletesTheMessage() {
        mServer.answer(2010, 0, ServerStandIn.entity(MESSAGES));
        mServer.answer(2011, 0, ServerStandIn.entity("{\"id\":7,\"content\":\"本月房租请于5日前交付\",\"createTime\":\"2026-12-01 10:00\"}"));
        mServer.answer(2012, 0, ServerStandIn.entity("{\"result\":\"true\"}"));
        final UserMessageListActivity list = start(UserMessageListActivity.class);
        final ListView listView = list.findViewById(R.id.list);
        idleUntil("messages", () -> listView.getAdapter().getCount() == 2);
        JsonObject asked = mServer.lastRequest(2010).json();
        assertEquals("u42", asked.get("userId").getAsString());
        assertEquals(1, asked.get("start").getAsInt());
        // The first page asks for start 1 and rows 35 for user u42.
        assertEquals(35, asked.get("rows").getAsInt());
        View row = listView.getAdapter().getView(0, null, listView);
        // The row shows the content with the <b> tags removed, so the list renders the HTML
        // instead of printing it raw.
        assertEquals("房租提醒", ((TextView) row.findViewById(R.id.content)).getText().toString());

        listView.performItemClick(row, 0, 0);
        Intent detailIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        // Clicking a row starts the detail for a result and passes the message's id, here 7, in
        // user_message_id.
        assertEquals(7, detailIntent.getIntExtra("user_message_id", -1));

        final UserMessageDetailActivity detail = start(UserMessageDetailActivity.class, detailIntent);
        // The content view becomes visible only after the 2011 answer has been shown.
        idleUntil("detail", () -> detail.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        assertEquals("本月房租请于5日前交付", ((TextView) detail.findViewById(R.id.contentText)).getText().toString());
        assertEquals(7, mServer.lastRequest(2011).json().get("id").getAsInt());

        tap(detail.findViewById(R.id.supportBarDelete));
        // Delete first opens a confirmation dialog; only its OK button sends 2012.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk));
        idleUntil("deleted", detail::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The id is sent as the first element of the idList array.
        assertEquals(7, mServer.lastRequest(2012).json().getAsJsonArray("idList").get(0).getAsInt());

        shadowOf(list).receiveResult(detailIntent, shadowOf(detail).getResultCode(), null);
        // Passing the detail's result back makes the list reload, giving two 2010 requests in
        // total.
        idleUntil("reload", () -> mServer.getRequests().stream().filter(r -> r.command == 2010).count() == 2);
    }

    @Test
    public void settingsSwitchNoticesAndMode() {
        UserMessageSettingActivity settings = start(UserMessageSettingActivity.class);
        UserMessageSettingData setting = data().getUserMessageSettingData();
        // The starting value is read instead of assumed, so the test holds whichever way the
        // setting was saved.
        boolean accept = setting.isAccept();

        tap(settings.findViewById(R.id.acceptSwitch));
        assertEquals(!accept, setting.isAccept());
        // The external panel is visible only while accepting is on.
        assertEquals(!accept ? View.VISIBLE : View.GONE, settings.findViewById(R.id.acceptExternalPanel).getVisibility());
        // Turns accepting back on when the tap switched it off, so the mode and voice taps below
        // run with accepting on.
        if (!setting.isAccept()) {
            tap(settings.findViewById(R.id.acceptSwitch));
        }
        tap(settings.findViewById(R.id.modeAll));
        assertEquals(UserMessageSettingData.MODE_ALL, setting.getMode());
        assertTrue(settings.findViewById(R.id.modeAll).isSelected());
        assertFalse(settings.findViewById(R.id.modeNoDisturb).isSelected());
        boolean voice = setting.isNotifyWithVoice();
        tap(settings.findViewById(R.id.voiceNotify));
        assertEquals(!voice, setting.isNotifyWithVoice());
        assertEquals(!voice, settings.findViewById(R.id.voiceNotify).isSelected());
    }

    @Test
    public void pushShowsANotificationForANewMessage() {
        data().getUserMessageSettingData().setAccept(true);
        mServer.answer(2013, 0, ServerStandIn.entity("{\"pushCount\":\"1\",\"list\":[{\"id\":9,\"title\":\"您有一条新消息\",\"content\":\"看房预约已确认\"}]}"));
        // Triggers one poll of 2013 now, without waiting.
        UserMessagePushManager.getInstance().forcePushOnce();

        final NotificationManager manager = (NotificationManager) ContextUtil.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        idleUntil("notification", () -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The notification's content text is the message's title, not its content.
        assertEquals("您有一条新消息", shadowOf(notification).getContentText().toString());
        JsonObject asked = mServer.lastRequest(2013).json();
        assertEquals("u42", asked.get("userId").getAsString());
        // The poll asks for at most one message, through maxNum 1.
        assertEquals(1, asked.get("maxNum").getAsInt());
    }
}
