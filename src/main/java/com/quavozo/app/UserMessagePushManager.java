/*
 * Polls the server in the background for new user messages and turns the first one into a
 * status-bar notification. start() posts a PushEngin loop to the network queue; each pass builds a
 * PushTask that checks the 10-minute throttle, the user's message settings, quiet hours and login
 * before requesting messages in a date window. The result arrives in onShowEnd, which reports to
 * the shared static listener once, records the push time, stores the unread count and hands the
 * messages to onPush. forcePushOnce runs ForcePushTask, which makes the same request without the
 * throttle, accept or quiet-hour checks.
 */
package com.quavozo.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.UserMessagePushApi;
import com.quavozo.app.api.impl.entity.NewUserMessage;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.api.impl.entity.UserMessage;
import com.quavozo.app.extdata.UserMessageSettingData;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.ui.RedPackageDetailActivity;
import com.quavozo.app.ui.UserMessageDetailActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.WeakHandler;
import support.vx.util.ContextUtil;
import support.vx.util.EmptyUtil;
import support.vx.util.ThreadUtil;

public class UserMessagePushManager {


    /**
     * Told whether the latest message request succeeded; each task clears the registered listener
     * after calling it, so one registration gets at most one answer.
     */
    public interface OnUpdateUnreadMsgNumListener{

        void isUpdataSuccess(boolean isSuccess);

    }

    /**
     * Static, so a listener set through any instance is seen by both task types, and a new
     * registration replaces the previous one.
     */
    private static OnUpdateUnreadMsgNumListener mListener;




    public UserMessagePushManager(){
        Logx.d("UserMessagePushManager init @" + hashCode());
    }

    /**
     * Stores into the static field; the object built here does not start polling, only the
     * singleton from getInstance does that.
     */
    public UserMessagePushManager(OnUpdateUnreadMsgNumListener listener){
        this.mListener = listener;
    }

    /**
     * Built before mData is assigned; this works because the no-arg constructor and the instance
     * field initializers never read mData.
     */
    private static final UserMessagePushManager INSTANCE = new UserMessagePushManager();

    private static MainData mData = (MainData) MainData.getInstance();

    /**
     * One fixed id, so each new notification replaces the one already shown.
     */
    private static final int NOTIFICATION_ID = 100;

    /**
     * onPush sends showNotification through this handler instead of calling it directly.
     */
    private Handler mHandlerUi = WeakHandler.create(true,this,null);
    private boolean mStart;
    private boolean mQuit;
    /**
     * Kept in memory only and 0 at startup, so the first throttle check passes; the persisted copy
     * lives in the settings data.
     */
    private long mLastPushTime;
    private PushEngin mPushEngin;

    public static final UserMessagePushManager getInstance() {
        return INSTANCE;
    }

    /**
     * A second call throws IllegalAccessError, so at most one engine loop runs per process.
     */
    public void start() {
        if (mStart) {
            throw new IllegalAccessError("UserMessagePushManager already start");
        }
        mStart = true;

        mPushEngin = new PushEngin();
        mData.postNetworkRunnable(mPushEngin);
    }

    private void quit() {
        mQuit = true;
    }

    /**
     * Latest result from either task type; both write it before calling onPush.
     */
    private static NewUserMessage pushMessages ;
    private static String unreadMsgNum;
    private class PushEngin implements Runnable {

        @Override
        public void run() {
            // Each pass waits 9 s, runs one poll and waits 21 s, so polls come about every 30 s;
            // quit is seen only here, after the current sleeps finish.
            for (;;) {
                if (mQuit) {
                    break;
                }

                ThreadUtil.sleep(9000);
                // A failed poll is logged so that the loop keeps going; run only sends the
                // request, and its result arrives later in onShowEnd.
                try {
                    PushTask task = new PushTask();
                    task.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ThreadUtil.sleep(21000);
            }
        }
    }

    /**
     * One scheduled poll; it is its own API callback, and its Available check goes false once a
     * newer PushTask exists.
     */
    private static class PushTask extends ApiRequestSocketUiCallback.UiCallback<NewUserMessage> implements Runnable, Available {

        /**
         * Each constructor overwrites this with its own lock, so only the most recently created
         * PushTask compares equal in isAvailable.
         */
        private static Object mGlobalLock;

        private final Object mLock;

        public PushTask() {
            mLock = new Object();
            mGlobalLock = mLock;

            setFlagShow(4);
        }

        @Override
        public void run() {
            Logx.d("UserMessagePushManager push task run");
            UserMessagePushManager instance = UserMessagePushManager.getInstance();
            // Skips the poll unless more than PUSH_TIME_INTERVAL has passed since the last
            // successful response.
            if (!instance.isPushAvailableNow()) {
                return;
            }

            UserMessageSettingData settingData = mData.getUserMessageSettingData();
            if (!settingData.isAccept()) {
                return;
            }
            int mode = settingData.getMode();
            // In mode 0 polls are skipped from 21:00 through 08:59 local time: 20:59 gives hour 20
            // and goes ahead, 21:00 and 08:59 return, 09:00 goes ahead.
            if (mode == 0) {
                Calendar calendar = Calendar.getInstance();
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                if (hour >= 21 || hour < 9) {
                    return;
                }
            }

            User user = mData.getUserData().getLoginUser(false);
            if (user == null) {
                return;
            }
            if (!instance.isPushAvailableNow()) {
                return;
            }
            Logx.d("UserMessagePushManager try load push user message");

            // Window starts at the stored push time, or 86400000 ms (24 h) ago if none is stored,
            // and ends PUSH_TIME_INTERVAL ahead; at 14:00 with nothing stored it runs from 14:00
            // the day before to 14:10, at minute precision.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            long lastPushTime = settingData.getLastPushTime();
            String startDate;
            if (lastPushTime > 0) {
                startDate = format.format(new Date(lastPushTime));
            }
            else {
                startDate = format.format(new Date(System.currentTimeMillis() - 86400000));
            }
            String endDate = format.format(new Date(System.currentTimeMillis() + PUSH_TIME_INTERVAL));
            UserMessagePushApi api = new UserMessagePushApi(this);
            api.setUserId(user.userId);
            api.setStartDate(startDate);
            api.setEndDate(endDate);
            // One message is enough because onPush only looks at the first list entry.
            api.setMaxNum(1);
            api.execute(this);
        }

        @Override
        public boolean isAvailable() {
            return mGlobalLock == mLock;
        }

        /**
         * Any response that is not ok, null response included, reports false; an ok response
         * restarts the throttle even if its entity is null, but reports true and may notify only
         * when the entity is present.
         */
        @Override
        protected void onShowEnd(ApiResponse<NewUserMessage> response, Exception e,
                                 SocketApiResponse.SARespFrom from) {
            if(e != null){
                e.printStackTrace();
            }
            // This exception stops the engine loop through quit; the response is still handled
            // below.
            if(e instanceof AppUpgradeReceivedException){
                UserMessagePushManager.getInstance().quit();
            }

            if(response == null){
                if(mListener != null) {
                    mListener.isUpdataSuccess(false);
                    mListener = null;
                }

            }else{
                if(!response.isOk()){
                    if(mListener != null) {
                        mListener.isUpdataSuccess(false);
                        mListener = null;
                    }

                }else{
                    // Restarts the 10-minute throttle and makes now the start of the next request
                    // window.
                    UserMessagePushManager.getInstance().updatePushTime();
                    if(response.getEntity() != null){
                        pushMessages = response.getEntity().result;
                        mData.setUnreadMsgNum(pushMessages.pushCount);
                        if(mListener != null) {
                            mListener.isUpdataSuccess(true);
                            mListener = null;
                        }

                        // onPush runs only when the result is not empty.
                        if(!EmptyUtil.isEmpty(pushMessages)){
                            UserMessagePushManager.getInstance().onPush(pushMessages);
                        }

                    }
                }
            }
        }
    }

    /**
     * Single on-demand poll with the same request and result handling as PushTask, but it needs
     * only a logged-in user; it is always available, so no newer task drops it, and its success
     * also delays the next scheduled poll by 10 minutes.
     */
    private static class ForcePushTask extends ApiRequestSocketUiCallback.UiCallback<NewUserMessage> implements Runnable, Available {

        public ForcePushTask() {
            setFlagShow(4);
        }

        @Override
        public boolean isAvailable() {
            return true;
        }

        @Override
        public void run() {
            Logx.d("UserMessagePushManager ForcePushTask run");
            UserMessagePushManager.getInstance();

            User user = mData.getUserData().getLoginUser(false);
            if (user == null) {
                return;
            }

            UserMessageSettingData settingData = mData.getUserMessageSettingData();
            Logx.d("UserMessagePushManager try load ForcePushTask user message");

            // Same window as PushTask: stored push time or 24 h ago, up to PUSH_TIME_INTERVAL
            // ahead.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            long lastPushTime = settingData.getLastPushTime();
            String startDate;
            if (lastPushTime > 0) {
                startDate = format.format(new Date(lastPushTime));
            }
            else {
                startDate = format.format(new Date(System.currentTimeMillis() - 86400000));
            }
            String endDate = format.format(new Date(System.currentTimeMillis() + PUSH_TIME_INTERVAL));
            UserMessagePushApi api = new UserMessagePushApi(this);
            api.setUserId(user.userId);
            api.setStartDate(startDate);
            api.setEndDate(endDate);
            api.setMaxNum(1);
            api.execute(this);
        }

        @Override
        protected void onShowEnd(ApiResponse<NewUserMessage> response, Exception e,
                                 SocketApiResponse.SARespFrom from) {
            if(e != null){
                e.printStackTrace();
            }
            if(e instanceof AppUpgradeReceivedException){
                UserMessagePushManager.getInstance().quit();
            }

            if(response == null){
                if(mListener != null) {
                    mListener.isUpdataSuccess(false);
                    mListener = null;
                }

            }else{
                if(!response.isOk()){
                    if(mListener != null) {
                        mListener.isUpdataSuccess(false);
                        mListener = null;
                    }

                }else{
                    // Same bookkeeping as the scheduled task: throttle reset, next window start,
                    // unread count, then listener and notification.
                    UserMessagePushManager.getInstance().updatePushTime();
                    if(response.getEntity() != null){
                        pushMessages = response.getEntity().result;
                        mData.setUnreadMsgNum(pushMessages.pushCount);
                        if(mListener != null) {
                            mListener.isUpdataSuccess(true);
                            mListener = null;
                        }

                        if(!EmptyUtil.isEmpty(pushMessages)){
                            UserMessagePushManager.getInstance().onPush(pushMessages);
                        }

                    }
                }
            }
        }
    }

    /**
     * Uses only the first message; it marks a new push even when no notification follows, then
     * shows one only when the id is positive and a title can be built.
     */
    private void onPush(NewUserMessage pushMessages) {
        if (EmptyUtil.isEmpty(pushMessages.list)) {
            return;
        }
        final UserMessage msg = pushMessages.list.get(0);
        if (msg == null) {
            return;
        }

        mData.setNewPushMessage(true);

        final int id = msg.id;
        String title = null;
        // The title comes from msg.title if set, otherwise from the content cut to 50 characters:
        // 80 characters of content give characters 0 to 49, and 30 give all 30.
        if (!EmptyUtil.isEmpty(msg.title)) {
            title = msg.title;
        }
        else if (!EmptyUtil.isEmpty(msg.content)) {
            String content = msg.content;
            int maxLen = 50;
            int len = content.length();
            if (len > maxLen) {
                len = 50;
            }
            title = content.substring(0, len);
        }

        // A message with id 0 or less, or with neither title nor content, sets the new-push flag
        // but shows nothing.
        if (id > 0 && !EmptyUtil.isEmpty(title)) {
            Logx.d("try show showNotification id:" + id);
            final String t = title;
            mHandlerUi.post(new Runnable() {
                @Override
                public void run() {
                    showNotification(id, t);
                }
            });
        }
    }

    /**
     * Builds and posts the notification, but only while the settings still accept messages; any
     * exception is logged and the notification is dropped.
     */
    private void showNotification(int msgId, String title) {
        try {
            // 获取应用全局的context
            Context context = ContextUtil.getApplicationContext();
            // 创建新消息通知生成器
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_launcher).setContentTitle("安居宝消息通知")
                    .setContentText(title).setAutoCancel(true);

            // 使用消息设置处理响铃和震动
            UserMessageSettingData settingData = mData.getUserMessageSettingData();
            if (settingData.isAccept()) {
                // Sound and vibration bits are ORed; with both off setDefaults is not called and
                // the builder keeps its own defaults.
                int defaults = 0;
                if (settingData.isNotifyWithVoice()) {
                    defaults |= Notification.DEFAULT_SOUND;
                }
                if (settingData.isNotifyWithVibration()) {
                    defaults |= Notification.DEFAULT_VIBRATE;
                }
                if (defaults != 0) {
                    builder.setDefaults(defaults);
                }

                Intent resultIntent = null;
                // A title equal to this fixed string opens the red package detail screen without a
                // message id; any other title opens the message detail screen for msgId.
                String controlStringTitle = "红包活动";
                if (!controlStringTitle.equals(title)) {
                    resultIntent = new Intent(context, UserMessageDetailActivity.class);
                    resultIntent.putExtra("user_message_id", msgId);
                } else {
                    resultIntent = new Intent(context, RedPackageDetailActivity.class);
                }
                // Needed because the intent is started from the application context, not from an
                // activity.
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its extras
                // are replaced by the latest message id.
                PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0,
                        resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(resultPendingIntent);
                NotificationManager mNotifyManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                mNotifyManager.notify(NOTIFICATION_ID, builder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates both copies: the in-memory time drives the throttle, and the persisted time becomes
     * the start date of the next request.
     */
    private void updatePushTime() {
        mLastPushTime = System.currentTimeMillis();
        mData.getUserMessageSettingData().setLastPushTime(mLastPushTime);
    }

    /**
     * 10 × 60 × 1000 = 600000 ms; it is both the minimum gap between pushes and how far the
     * request window reaches ahead.
     */
    private static final long PUSH_TIME_INTERVAL = 10 * 60 * 1000;

    private boolean isPushAvailableNow() {
        // Strictly greater: exactly 600000 ms after the last push still returns false.
        return (System.currentTimeMillis() - mLastPushTime) > PUSH_TIME_INTERVAL;
    }

    /**
     * Needs no prior start(); the task goes on the same network queue the engine loop uses.
     */
    public void forcePushOnce() {
        mData.postNetworkRunnable(new UserMessagePushManager.ForcePushTask());
    }
}
