/*
 * Forwards every action event to MFIDemo.updateBoardImage for the demo instance given at
 * construction, ignoring the event itself.
 */
package unnamed;

import fi.murata.ds.demos.MFIDemo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class MfiDemoListener implements ActionListener {
   private MFIDemo owner;

   public MfiDemoListener(MFIDemo owner) {
      this.owner = owner;
   }

   public final void actionPerformed(ActionEvent ev) {
      MFIDemo.updateBoardImage(this.owner);
   }
}
