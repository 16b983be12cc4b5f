package unnamed;

import fi.murata.ds.demos.MFIDemo;

/**
 * Wraps the board-list update for the listener's demo as a Runnable.
 */
final class DemoSessionRunnable
  implements Runnable
{
  private DemoInvokeListener demo;
  
  DemoSessionRunnable(DemoInvokeListener paramListener)
  {
    this.demo = paramListener;
  }
  
  public final void run()
  {
    MFIDemo.updateBoardList(this.demo.demo);
  }
}
