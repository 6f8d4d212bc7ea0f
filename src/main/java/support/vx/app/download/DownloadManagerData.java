package support.vx.app.download;

import support.vx.app.ext.ExternalSupportData;

/**
 * Download module slot of SupportData. Nothing in the app downloads through it (single files go
 * through SimpleFileDownloadData), so it keeps no state and creating it does nothing.
 */
public class DownloadManagerData extends ExternalSupportData {

    /**
     * There is nothing to set up; the module still needs an onCreate to satisfy the abstract
     * contract.
     */
    @Override
    public void onCreate() {
    }
}
