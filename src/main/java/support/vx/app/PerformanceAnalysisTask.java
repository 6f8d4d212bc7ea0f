package support.vx.app;

import support.vx.lang.Logx;
import support.vx.util.SizeUtil;

/**
 * Debug builds only (SupportData starts it when isDebugVersion()): a daemon thread that logs the
 * heap use every minute and lets SupportData add its own figures (testAnalysis()).
 */
class PerformanceAnalysisTask extends Thread {

    private static final long INTERVAL = 60 * 1000;

    public PerformanceAnalysisTask() {
        super("PerformanceAnalysisTask");
        // As a daemon it never keeps the process's VM from exiting.
        setDaemon(true);
    }

    @Override
    public void run() {
        while (true) {
            try {
                Thread.sleep(INTERVAL);
            } catch (InterruptedException e) {
                // An interrupt is the only way out of the loop.
                return;
            }
            Runtime runtime = Runtime.getRuntime();
            // Heap in use now: the heap allocated so far minus its free part. maxMemory is the
            // most it may grow to.
            long used = runtime.totalMemory() - runtime.freeMemory();
            Logx.d("memory used %s of max %s", SizeUtil.getHumanSizeFromByte(used),
                    SizeUtil.getHumanSizeFromByte(runtime.maxMemory()));
            SupportData.getInstance().testAnalysis();
        }
    }
}
