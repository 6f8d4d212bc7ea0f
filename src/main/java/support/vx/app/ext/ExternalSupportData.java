package support.vx.app.ext;

import android.content.SharedPreferences;

import support.vx.app.SupportActivity;
import support.vx.app.SupportData;

/**
 * A module that SupportData creates and drives (see SupportData.attachExternalSupportData): it
 * restores and saves its settings in the shared "settings" file, is created once the settings are
 * restored, and hears each SupportActivity pause. All of these run on SupportData's background
 * thread except the pause, which runs on the UI thread.
 */
public abstract class ExternalSupportData {

    /**
     * Evaluated per instance, so each subclass logs under its own name.
     */
    protected String mClassName = getClass().getSimpleName();

    /**
     * Set by notifySettingsChanged(), cleared by SupportData just before it saves this module.
     */
    private volatile boolean mExternalSettingsChanged;

    /**
     * Called once, after onRestoreSettings().
     */
    public abstract void onCreate();

    public void onRestoreSettings(SharedPreferences settings) {
    }

    public void onSaveSettings(SharedPreferences.Editor settingsEditor) {
    }

    public void onSupportActivityPaused(SupportActivity supportActivity) {
    }

    /**
     * Marks this module's settings dirty; they are written on the next SupportActivity pause.
     */
    public void notifySettingsChanged() {
        // The flag is set before SupportData is told, so a save triggered by that call already
        // sees it. It is volatile because any thread may set it.
        mExternalSettingsChanged = true;
        SupportData.getInstance().notifyExternalSettingsChanged();
    }

    public boolean isExternalSettingsChanged() {
        return mExternalSettingsChanged;
    }

    public void notifySettingsChangedCommit() {
        // Cleared before the write, so a change made during the write sets the flag again and is
        // saved next time.
        mExternalSettingsChanged = false;
    }
}
