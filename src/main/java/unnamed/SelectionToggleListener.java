/*
 * Selecting the checkbox clears and disables the sensor list. Clearing it enables the list again
 * without restoring the old selection. Both cases then call canStartDemo so the demo can recheck
 * whether it may start.
 */
package unnamed;

import fi.murata.ds.demos.MFIDemo;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

/**
 * ItemListener for a checkbox that clears and disables the sensor list while
 * selected.
 */
public final class SelectionToggleListener implements ItemListener {

  private MFIDemo demo;

  public SelectionToggleListener(MFIDemo f) {
    this.demo = f;
  }

  public final void itemStateChanged(ItemEvent event) {
    JCheckBox source = (JCheckBox) event.getSource();
    if (source.isSelected()) {
      MFIDemo.getSensorListOf(demo).clearSelection();
      MFIDemo.getSensorListOf(demo).setEnabled(false);
    }
    else {
      MFIDemo.getSensorListOf(demo).setEnabled(true);
    }
    MFIDemo.canStartDemo(demo);
  }

}
