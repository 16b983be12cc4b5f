package unnamed;

import fi.murata.ds.demos.MFIDemo;

/**
 * Refreshes the board status.
 */
final class DemoRefreshTask implements Runnable {
    
    private BoardInfoRefreshListener listener;
    
    DemoRefreshTask(BoardInfoRefreshListener listener) {
        this.listener = listener;
    }
    
    /**
     * The refresh is skipped when no demo views are open or while data is streamed to a file.
     */
    public final void run() {
        if (!MFIDemo.openViewsOf(listener.demo))
            return;
        
        if (MFIDemo.getDemoSystemOf(listener.demo).isFileStreaming())
            return;
        
        MFIDemo.getDemoSystemOf(listener.demo).updateDeviceInfo();
    }
}
