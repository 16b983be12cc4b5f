package unnamed;

import fi.murata.ds.demos.MFIDemo;

/**
 * Refreshes the board status.
 */
final class DemoRefreshTask implements Runnable {
    
    private DemoActionListener3 listener;
    
    DemoRefreshTask(DemoActionListener3 listener) {
        this.listener = listener;
    }
    
    /**
     * The refresh is skipped when there are no window bounds or while logging is active.
     */
    public final void run() {
        if (MFIDemo.getWindowBounds(listener.demo) == null)
            return;
        
        if (MFIDemo.getLogger(listener.demo).isLogging())
            return;
        
        listener.demo.refreshBoardStatus();
    }
}
