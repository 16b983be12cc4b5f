/*
 * Runs the demo session later on the Swing event thread. Each action posts a new
 * DemoSessionRunnable that is given this listener, and through it the demo field.
 */
package unnamed;

import fi.murata.ds.demos.MFIDemo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

public final class DemoInvokeListener implements ActionListener {
   final MFIDemo demo;

   public DemoInvokeListener(MFIDemo demo) {
      this.demo = demo;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      SwingUtilities.invokeLater(new DemoSessionRunnable(this));
   }
}
