package com.quavozo.app.util.voice;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;

import support.vx.lang.Logx;

/**
 * Records the microphone with the platform's MediaRecorder into
 * {external storage}/myvoice/{name}.amr (AMR narrow band), the file PublishHouseWithVoiceActivity
 * uploads after a recording.
 */
public class MyRecorder {

    private final String mName;
    private MediaRecorder mRecorder;

    public MyRecorder(String name) {
        this.mName = name;
    }

    public File getFile() {
        return new File(new File(Environment.getExternalStorageDirectory(), "myvoice"), mName + ".amr");
    }

    /**
     * Creates the folder if needed, then records into getFile(). On any failure the recorder is
     * released and left null, so stop() does nothing and getAmplitude() returns 0.
     */
    public void start() {
        File file = getFile();
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try {
            mRecorder = new MediaRecorder();
            // MediaRecorder needs this order: source, then format, then encoder and output file,
            // then prepare() before start().
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(file.getAbsolutePath());
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            Logx.e("MyRecorder start failed: %s", e);
            release();
        }
    }

    /**
     * Stops and releases the recorder; safe to call more than once.
     */
    public void stop() {
        if (mRecorder != null) {
            try {
                // MediaRecorder.stop() throws a RuntimeException when nothing valid was recorded,
                // for instance when stopped right after start; the recorder is released either
                // way.
                mRecorder.stop();
            } catch (Exception e) {
                Logx.e("MyRecorder stop failed: %s", e);
            }
            release();
        }
    }

    /**
     * The highest amplitude since the last call, 0 when not recording.
     */
    public double getAmplitude() {
        if (mRecorder != null) {
            try {
                return mRecorder.getMaxAmplitude();
            } catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Clearing the field is what lets stop() and getAmplitude() be called again after a stop or a
     * failed start.
     */
    private void release() {
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
    }
}
