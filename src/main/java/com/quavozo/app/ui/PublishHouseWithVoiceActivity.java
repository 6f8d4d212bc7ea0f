/*
 * Records a voice clip while a button is held, then publishes it in two network steps. A touch
 * listener starts and stops a MyRecorder, and a background thread adds 0.2 s to the elapsed time
 * every 200 ms and posts the amplitude to a main-thread Handler. The Handler drives a countdown
 * dialog and a level image, and stops recording at the time cap. A long enough recording goes to
 * UploadTask: after the user confirms, it uploads the file over HTTP, sends the returned URL with
 * the user's details over a socket API, and then shows the success view. Recording state lives in
 * static fields, so every instance of the activity shares it.
 */
package com.quavozo.app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.AppUpgradeReceivedException;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestHttpUiCallback;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.ApiResponseHttp;
import com.quavozo.app.api.impl.AudioUploadApi;
import com.quavozo.app.api.impl.PublisPicterHouseApi;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.http.HttpApiProgressInfo;
import com.quavozo.app.soup.api.http.HttpApiResponse;
import com.quavozo.app.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.SimpleDialog;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.util.voice.MyRecorder;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.AvailableException;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.AvailableUtil;
import support.vx.util.EmptyUtil;
import support.vx.util.FileUtil;
import support.vx.util.SizeUtil;

public class PublishHouseWithVoiceActivity extends SupportActivity {
    /**
     * Cap in seconds: once recodeTime reaches it, ImageThread posts message 16 and the handler
     * stops and uploads. A value of 0 disables the cap, since both checks also require MAX_TIME !=
     * 0.
     */
    private static int MAX_TIME = 60;
    /**
     * Lower bound for a kept recording. A clip that stops at or after 2 s but before 5 s gets the
     * warning toast and is not uploaded.
     */
    private static int MIX_TIME = 5;
    /**
     * Holds one of RECORD_NO, RECORD_ING or RECODE_ED. The UI thread and the timer thread both
     * read it, and the timer loop runs only while it equals RECORD_ING.
     */
    private static int RECODE_STATE = 0;
    /**
     * Elapsed seconds of the current recording. ImageThread resets and advances it, and the main
     * thread reads it to choose the stop branch and the countdown text.
     */
    private static float recodeTime = 0.0f;
    /**
     * Latest recorder amplitude, sampled on each tick and read by setDialogImage. It is reset to 0
     * whenever the recorder is stopped.
     */
    private static double voiceValue = 0.0;
    private static int RECORD_NO = 0;
    private static int RECORD_ING = 1;
    private static int RECODE_ED = 2;
    
    /**
     * Shared app singleton, used here for the logged-in user and for running file deletions off
     * the main thread.
     */
    private MainData mData = (MainData) MainData.getInstance();

    private SupportBar mSupportBar;

    private View mVoiceBtn;
    private TextView mVoiceBtnText;
    private ImageView mVoiceStatus;
    private View mPublishSuccessView;

    private MyRecorder recorder;
    private Thread timeThread;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.publish_house_with_voice_activity);

        { // SupportBar
            mSupportBar = new SupportBar(this);
            mSupportBar.getTitle().setText("语音发房");
        }

        mVoiceBtn = findViewByID(R.id.voiceBtn);
        mVoiceBtnText = findViewByID(mVoiceBtn, R.id.voiceBtnText);
        // The listener returns false, so the view's own touch handling runs. Being clickable makes
        // the view claim ACTION_DOWN, so the later MOVE and UP events still reach this listener.
        mVoiceBtn.setClickable(true);
        mVoiceBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    VoiceStart();
                    break;
                case MotionEvent.ACTION_UP:
                    // A normal release keeps the recording, subject to the length checks in
                    // VoiceStop.
                    VoiceStop(0);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // dragging far above the button cancels the recording
                    if (event.getY() < -100) {
                        // -1 marks a cancel. Later MOVE events do nothing, because VoiceStop acts
                        // only while the state is RECORD_ING.
                        VoiceStop(-1);
                    }
                    break;
                }
                return false;
            }
        });

        mVoiceStatus = findViewByID(R.id.voiceStatus);
        mPublishSuccessView = findViewByID(R.id.publishSuccessView);

        showVoice();
    }

    /**
     * Ignored while a recording is running. Otherwise it creates a fresh recorder, opens the
     * countdown dialog and starts the timer thread.
     */
    private void VoiceStart() {
        showVoice();

        if (RECODE_STATE != RECORD_ING) {
            recorder = new MyRecorder("voice");
            // The state must be RECORD_ING before myThread runs, or the timer loop would exit at
            // once.
            RECODE_STATE = RECORD_ING;
            recorder.start();

            showVoiceDialog();
            myThread();
        }

    }

    /**
     * A new thread is started for each recording. It ends by itself once the state leaves
     * RECORD_ING.
     */
    private void myThread() {
        timeThread = new Thread(ImageThread);
        timeThread.start();
    }

    /**
     * Branch by length, for example: 3.4 s shows the warning and resets to RECORD_NO; 1.0 s fails
     * the >= 2 check and shows the cancel toast; 12 s released normally with the dialog still open
     * uploads. A kept or cancelled clip leaves the state at RECODE_ED, which VoiceStart still
     * accepts.
     */
    private void VoiceStop(int resultCode) {
        if (RECODE_STATE == RECORD_ING) {
            RECODE_STATE = RECODE_ED;

            // If the dialog is already gone, for example cancelled by a touch outside, canToast
            // becomes false. The clip is then not uploaded and the cancel toast is shown.
            boolean canToast = true;
            if (dialog.isShowing()) {
                dialog.dismiss();
            } else {
                canToast = false;
            }

            recorder.stop();
            voiceValue = 0.0;
            if (recodeTime < MIX_TIME && recodeTime >= 2) {
                showWarnToast();
                mVoiceBtnText.setText("按住说话");
                RECODE_STATE = RECORD_NO;
            } else {
                mVoiceBtnText.setText("按住说话");
               
                if (resultCode != -1 && recodeTime >= 2 && canToast) {
                    MediaPlayer mPlayer = new MediaPlayer();
                    
                	File file = new File(Environment.getExternalStorageDirectory(), "myvoice/voice.amr");
                	// UploadTask reads the file length when it is built, which happens here after
                	// recorder.stop(), and then shows the confirmation dialog.
                	new UploadTask(file,this).start();
                	 try {
                         mPlayer.setDataSource(file.getAbsolutePath());
                     } catch (IllegalArgumentException e) {
                         e.printStackTrace();  
                     } catch (SecurityException e) {
                         e.printStackTrace();
                     } catch (IllegalStateException e) {
                         e.printStackTrace();
                     } catch (IOException e) {
                         e.printStackTrace();
                     }
                } else {
                    ToastUtil.showShort("取消录制");
                }
            }
        }
    }

    /**
     * Resets the clock, then ticks every 200 ms while recording. Once the cap is reached it posts
     * message 16 instead of sleeping, and it keeps doing so until the handler moves the state away
     * from RECORD_ING.
     */
    private Runnable ImageThread = new Runnable() {
        public void run() {
            recodeTime = 0.0f;
            while (RECODE_STATE == RECORD_ING) {
                if (recodeTime >= MAX_TIME && MAX_TIME != 0) {
                    handler.sendEmptyMessage(16);

                } else {
                    try {
                        Thread.sleep(200);
                        // Five ticks make about one second, so the 60 s cap is reached after about
                        // 300 ticks.
                        recodeTime += 0.2;
                        // The main thread may stop the recorder during the sleep, so the state is
                        // checked again before the amplitude is read.
                        if (RECODE_STATE == RECORD_ING) {
                            voiceValue = recorder.getAmplitude();
                            handler.sendEmptyMessage(17);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    private Toast toastError = null;

    /**
     * Built as a field of the activity, so its messages are handled on the thread that created the
     * activity. That lets the timer thread update views through it. Message 16 stops the
     * recording; message 17 refreshes the tick.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 16:
                // Only the first 16 takes effect: it moves the state off RECORD_ING, so repeated
                // messages from the timer or the dialog's cancel listener are ignored.
                if (RECODE_STATE == RECORD_ING) {
                    RECODE_STATE = RECODE_ED;
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    recorder.stop();
                    voiceValue = 0.0;
                    if (recodeTime < MIX_TIME && recodeTime > 2) {
                        showWarnToast();
                        mVoiceBtnText.setText("按住说话");
                        RECODE_STATE = RECORD_NO;
                    } else {
                        mVoiceBtnText.setText("按住说话");
                        // Only a stop at the cap uploads. A dialog cancel at 8 s, for example,
                        // ends here with no upload and no toast.
                        if (recodeTime >= MAX_TIME && MAX_TIME != 0) {
                            File file = new File(Environment.getExternalStorageDirectory(), "myvoice/voice.amr");
                            new UploadTask(file, PublishHouseWithVoiceActivity.this).start();
                        }
                    }
                }
                break;
            case 17:
                Log.e("SSSSSSSSSSSSSS====", voiceValue + "");
                if (RECODE_STATE == RECORD_ING) {
                    mVoiceBtnText.setText("正在录音");
                }

                // Countdown from 60, for example: recodeTime 12.4 gives a = 47.6, truncated to 47,
                // shown as "47S".
                float a = 60.0f - recodeTime;
                int b = (int) a;
                dialog_tv.setText(b + "S");
                setDialogImage();
                break;
            }
        }
    };

    private Dialog dialog;
    private ImageButton dialog_image;
    private TextView dialog_tv;

    /**
     * Any pending warning toast is cancelled first. The dialog's image and text views are kept in
     * fields for message 17 to update.
     */
    private void showVoiceDialog() {

        if (toastError != null) {
            toastError.cancel();
        }
        dialog = new Dialog(PublishHouseWithVoiceActivity.this, R.style.voiceDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.talk_layout);
        dialog_image = (ImageButton) dialog.findViewById(R.id.talk_log);
        dialog_tv = (TextView) dialog.findViewById(R.id.talk_tv);

        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // A cancel by touching outside goes through the same stop path as the time cap.
                handler.sendEmptyMessage(16);
            }
        });

        dialog.show();

    }

    /**
     * Both callers have already moved the state off RECORD_ING, so the 16 posted by the dialog's
     * cancel listener is ignored when it arrives.
     */
    void showWarnToast() {
        if (dialog != null) {
            dialog.cancel();
        }
        toastError = new Toast(PublishHouseWithVoiceActivity.this);
        toastError.setView(getLayoutInflater().inflate(R.layout.talk_cancel_layout, null, false));
        toastError.setGravity(Gravity.CENTER, 0, 0);
        toastError.setDuration(100);
        toastError.show();
    }

    private void showVoice() {
        mVoiceStatus.setVisibility(View.GONE);
        mPublishSuccessView.setVisibility(View.GONE);
    }

    /**
     * Cancelling a leftover dialog posts 16 through its listener. The recorder is also stopped
     * directly, and the amplitude cleared.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }

        if (recorder != null) {
            recorder.stop();
            voiceValue = 0.0;
        }

    }

    /**
     * Picks one of 13 images by amplitude band, for example 950 gives record_animate_04. A value
     * exactly on a band edge such as 200.0, or 28000 and above, matches no branch and keeps the
     * previous image.
     */
    void setDialogImage() {
        if (voiceValue < 200.0) {
            dialog_image.setImageResource(R.drawable.record_animate_01);
        } else if (voiceValue > 200.0 && voiceValue < 400) {
            dialog_image.setImageResource(R.drawable.record_animate_02);
        } else if (voiceValue > 400.0 && voiceValue < 800) {
            dialog_image.setImageResource(R.drawable.record_animate_03);
        } else if (voiceValue > 800.0 && voiceValue < 1600) {
            dialog_image.setImageResource(R.drawable.record_animate_04);
        } else if (voiceValue > 1600.0 && voiceValue < 3200) {
            dialog_image.setImageResource(R.drawable.record_animate_05);
        } else if (voiceValue > 3200.0 && voiceValue < 5000) {
            dialog_image.setImageResource(R.drawable.record_animate_06);
        } else if (voiceValue > 5000.0 && voiceValue < 7000) {
            dialog_image.setImageResource(R.drawable.record_animate_07);
        } else if (voiceValue > 7000.0 && voiceValue < 10000.0) {
            dialog_image.setImageResource(R.drawable.record_animate_08);
        } else if (voiceValue > 10000.0 && voiceValue < 14000.0) {
            dialog_image.setImageResource(R.drawable.record_animate_09);
        } else if (voiceValue > 14000.0 && voiceValue < 17000.0) {
            dialog_image.setImageResource(R.drawable.record_animate_10);
        } else if (voiceValue > 17000.0 && voiceValue < 20000.0) {
            dialog_image.setImageResource(R.drawable.record_animate_11);
        } else if (voiceValue > 20000.0 && voiceValue < 24000) {
            dialog_image.setImageResource(R.drawable.record_animate_12);
        } else if (voiceValue > 24000 && voiceValue < 28000) {
            dialog_image.setImageResource(R.drawable.record_animate_13);
        }
    }

    private void showPublishSuccess() {
        mVoiceStatus.setVisibility(View.GONE);
        mPublishSuccessView.setVisibility(View.VISIBLE);
    }

    /**
     * One upload attempt. mSimpleDialog is the single dialog for confirm, upload and publish, and
     * every callback handler checks that it is still showing. Nulling it on cancel therefore makes
     * late callbacks do nothing.
     */
    private class UploadTask {
        private final PublishHouseWithVoiceActivity mActivity;
        private final File mFilePath;
        private final long mSize;

        private SimpleDialog mSimpleDialog;

        private SimpleResult mSimpleResult;

        public UploadTask(File filePath, PublishHouseWithVoiceActivity activity) {
            mFilePath = filePath;
            // The size is read once and used only for the log line.
            mSize = mFilePath.length();
            Logx.d("voice path:" + mFilePath + ", size:" + SizeUtil.getHumanSizeFromByte(mSize));
            mActivity = activity;
        }

        /**
         * A task can be started only once; a second call throws.
         */
        public void start() {
            if (mSimpleDialog != null) {
                throw new IllegalAccessError("SimpleDialog already create");
            }

            mSimpleDialog = new SimpleDialog(mActivity) {
                @Override
                protected void onCreate() {
                    title.setText("语音发房");
                    content.setText("语音文件已经准备好, 是否立即发房？");
                    btnOkText.setText("发房");
                    btnCancelText.setText("取消");

                    btnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            beginUpload();
                        }
                    });
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelUpload();
                        }
                    });
                }
            };
            // Not cancelable, so the dialog closes only through its buttons, and the showing
            // checks stay accurate.
            mSimpleDialog.setCancelable(false);
            mSimpleDialog.setCanceledOnTouchOutside(false);
            mSimpleDialog.show();
        }

        /**
         * Hiding OK blocks a second upload while one is in flight. A failure shows it again, and
         * its listener calls this method once more.
         */
        private void beginUpload() {
            mSimpleDialog.btnOk.setVisibility(View.GONE);

            // Each new callback becomes the class-wide current tag, so callbacks from earlier
            // attempts report themselves unavailable.
            UploadTaskAudioUploadCallback callback = new UploadTaskAudioUploadCallback(this);
            AudioUploadApi api = new AudioUploadApi(callback);
            api.setFilePath(mFilePath.getAbsolutePath());
            api.execute(callback);
        }

        /**
         * Closes the dialog, then deletes the recording on a background runnable through mData.
         */
        private void cancelUpload() {
            if (mSimpleDialog != null) {
                mSimpleDialog.dismiss();
                mSimpleDialog = null;
            }

            if (mFilePath != null) {
                mData.postBackgroundRunnable(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FileUtil.deleteFile(mFilePath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        private void onAudioUploadShowLoading(ApiResponseHttp<SimpleResult> result, Exception exception, HttpApiResponse.HARespFrom from) {
            SimpleDialog dialog = mSimpleDialog;
            if (dialog != null && dialog.isShowing()) {
                dialog.content.setText("正在发房...");
            }
        }

        /**
         * Request progress maps to 0–90 and response progress to 90–100. For example, request 50%
         * shows 45, and response 40% shows 40/10 + 90 = 94.
         */
        private void onAudioUploadShowProgress(ApiResponseHttp<SimpleResult> result, ProgressInfo progressInfo,
                Exception exception, HttpApiResponse.HARespFrom from) {
            SimpleDialog dialog = mSimpleDialog;
            if (dialog != null && dialog.isShowing()) {
                HttpApiProgressInfo pi = (HttpApiProgressInfo) progressInfo;
                int progress = pi.getProgressPercentInt();
                if (pi.getFrom() == HttpApiProgressInfo.ProgressFrom.REQUEST) {
                    progress = progress * 9 / 10;
                } else if (pi.getFrom() == HttpApiProgressInfo.ProgressFrom.RESPONSE) {
                    progress = progress / 10 + 90;
                } else {
                    throw new IllegalAccessError("error progress from " + pi.getFrom());
                }

                dialog.content.setText("正在发房..." + progress + "%");
            }
        }

        /**
         * For these two exception types it returns without touching the dialog. Success needs HTTP
         * 200 and an entity whose isTrue() holds.
         */
        private void onAudioUploadShowEnd(ApiResponseHttp<SimpleResult> result, Exception exception, HttpApiResponse.HARespFrom from) {
            if (exception instanceof AppUpgradeReceivedException || exception instanceof AvailableException) {
                return;
            }

            SimpleDialog dialog = mSimpleDialog;
            if (dialog != null && dialog.isShowing()) {
                if (result != null && result.getStatusCode() == 200 && result.getEntity() != null && result.getEntity().isTrue()) {
                    onAudioUploadSuccess(result.getEntity());
                } else {
                    dialog.content.setText("发房失败，是否重试？");
                    dialog.btnOkText.setText("重试");
                    mSimpleDialog.btnOk.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Stores the result whose url beginRequest sends. The buttons are rebound, so OK now
         * retries only the publish step and Cancel calls cancelRequest, and the request starts at
         * once.
         */
        private void onAudioUploadSuccess(SimpleResult result) {
            mSimpleResult = result;
            SimpleDialog dialog = mSimpleDialog;
            if (dialog != null && dialog.isShowing()) {
                dialog.content.setText("正在请求生成语音发房");
                dialog.btnCancelText.setText("取消");
                dialog.btnOk.setVisibility(View.GONE);
                dialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelRequest();
                    }
                });
                dialog.btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        beginRequest();
                    }
                });

                beginRequest();
            }
        }

        /**
         * The success view is shown only if the dialog is still open. The button text then changes
         * for another recording.
         */
        private void onRequestSuccess(SimpleResult result) {
            SimpleDialog dialog = mSimpleDialog;
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();

                mVoiceBtnText.setText("再发一套");
                showPublishSuccess();
            }
        }

        /**
         * Builds the publish call from the logged-in user. An empty realName falls back to the
         * mobile number, so a user with mobile "X" and no name sends "X" for both.
         */
        private void beginRequest() {
            mSimpleDialog.btnOk.setVisibility(View.GONE);

            User user = mData.getUserData().getLoginUser(false);

            UploadTaskRequestCallback callback = new UploadTaskRequestCallback(this);
            PublisPicterHouseApi api = new PublisPicterHouseApi(callback);
            api.setMobile(user.mobile);
            api.setRealName(user.realName);
            if (EmptyUtil.isEmpty(user.realName)) {
                api.setRealName(user.mobile);
            }
            api.setUserId(user.userId);
            api.setYuYUrl(mSimpleResult.url);
            api.setType("1");
            api.execute(callback);
        }

        /**
         * Same cleanup as cancelUpload: closes the dialog and deletes the file in the background.
         */
        private void cancelRequest() {
            if (mSimpleDialog != null) {
                mSimpleDialog.dismiss();
                mSimpleDialog = null;
            }

            if (mFilePath != null) {
                mData.postBackgroundRunnable(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FileUtil.deleteFile(mFilePath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        private void onRequestShowLoading(ApiResponse<SimpleResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            SimpleDialog dialog = mSimpleDialog;
            if (dialog != null && dialog.isShowing()) {
                dialog.content.setText("正在请求生成语音发房...");
            }
        }

        /**
         * Same 90/10 split of the progress as the upload step.
         */
        private void onRequestShowProgress(ApiResponse<SimpleResult> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            SimpleDialog dialog = mSimpleDialog;
            if (dialog != null && dialog.isShowing()) {
                SocketApiProgressInfo pi = (SocketApiProgressInfo) progressInfo;
                int progress = pi.getProgressPercentInt();
                if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                    progress = progress * 9 / 10;
                } else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                    progress = progress / 10 + 90;
                } else {
                    throw new IllegalAccessError("error progress from " + pi.getFrom());
                }

                dialog.content.setText("正在请求生成语音发房..." + progress + "%");
            }
        }

        /**
         * Success needs an ok response with a nested result whose isTrue() holds. Anything else
         * offers a retry of the publish step.
         */
        private void onRequestShowEnd(ApiResponse<SimpleResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            if (exception instanceof AppUpgradeReceivedException || exception instanceof AvailableException) {
                return;
            }

            SimpleDialog dialog = mSimpleDialog;
            if (dialog != null && dialog.isShowing()) {
                if (result != null && result.isOk() && result.getEntity() != null && result.getEntity().result != null
                        && result.getEntity().result.isTrue()) {
                    onRequestSuccess(result.getEntity().result);
                } else {
                    dialog.content.setText("语音发房失败，是否重试？");
                    dialog.btnOkText.setText("重试");
                    mSimpleDialog.btnOk.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Holds the UploadTask only weakly, so a pending request does not keep it strongly reachable.
     * The static tag is shared by all instances of this class, which means only the newest
     * callback can be available.
     */
    private static class UploadTaskAudioUploadCallback extends ApiRequestHttpUiCallback.UiCallback<SimpleResult> implements Available {
        private static Object mGlobalTag;
        private final Object mPrivateTag;

        private final WeakReference<UploadTask> mUploadTaskRef;

        public UploadTaskAudioUploadCallback(UploadTask uploadTask) {
            mUploadTaskRef = new WeakReference<PublishHouseWithVoiceActivity.UploadTask>(uploadTask);
            mPrivateTag = new Object();
            mGlobalTag = mPrivateTag;
            setFlagShow(7);
        }

        private UploadTask getUploadTask() {
            return mUploadTaskRef.get();
        }

        @Override
        public boolean isAvailable() {
            boolean available = false;
            // An identity check: after another callback of this class is built, this one fails
            // here.
            if (mGlobalTag == mPrivateTag) {
                UploadTask uploadTask = getUploadTask();
                if (uploadTask != null) {
                    if (uploadTask.mSimpleDialog != null && uploadTask.mSimpleDialog.isShowing()) {
                        if (AvailableUtil.isAvailable(uploadTask.mActivity)) {
                            available = true;
                        }
                    }
                }
            }
            return available;
        }

        @Override
        protected void onShowLoading(ApiResponseHttp<SimpleResult> result, Exception exception, HttpApiResponse.HARespFrom from) {
            // The weak reference may already be cleared; if so, the event is dropped.
            UploadTask uploadTask = getUploadTask();
            if (uploadTask != null) {
                uploadTask.onAudioUploadShowLoading(result, exception, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponseHttp<SimpleResult> result, ProgressInfo progressInfo, Exception exception, HttpApiResponse.HARespFrom from) {
            UploadTask uploadTask = getUploadTask();
            if (uploadTask != null) {
                uploadTask.onAudioUploadShowProgress(result, progressInfo, exception, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponseHttp<SimpleResult> result, Exception exception, HttpApiResponse.HARespFrom from) {
            UploadTask uploadTask = getUploadTask();
            if (uploadTask != null) {
                uploadTask.onAudioUploadShowEnd(result, exception, from);
            }
        }
    }

    /**
     * Same pattern for the socket publish step. Its static tag is separate from the upload
     * callback's, so the two steps do not invalidate each other.
     */
    private static class UploadTaskRequestCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> implements Available {
        private static Object mGlobalTag;
        private final Object mPrivateTag;

        private final WeakReference<UploadTask> mUploadTaskRef;

        public UploadTaskRequestCallback(UploadTask uploadTask) {
            mUploadTaskRef = new WeakReference<PublishHouseWithVoiceActivity.UploadTask>(uploadTask);
            mPrivateTag = new Object();
            mGlobalTag = mPrivateTag;

            setFlagShow(7);
        }

        private UploadTask getUploadTask() {
            return mUploadTaskRef.get();
        }

        @Override
        public boolean isAvailable() {
            boolean available = false;
            if (mGlobalTag == mPrivateTag) {
                UploadTask uploadTask = getUploadTask();
                if (uploadTask != null) {
                    if (uploadTask.mSimpleDialog != null && uploadTask.mSimpleDialog.isShowing()) {
                        if (AvailableUtil.isAvailable(uploadTask.mActivity)) {
                            available = true;
                        }
                    }
                }
            }
            return available;
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            UploadTask uploadTask = getUploadTask();
            if (uploadTask != null) {
                uploadTask.onRequestShowLoading(result, exception, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            UploadTask uploadTask = getUploadTask();
            if (uploadTask != null) {
                uploadTask.onRequestShowProgress(result, progressInfo, exception, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            UploadTask uploadTask = getUploadTask();
            if (uploadTask != null) {
                uploadTask.onRequestShowEnd(result, exception, from);
            }
        }
    }

}
