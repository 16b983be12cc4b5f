/*
 * Turns offset zeroing on or off to match zeroOffsetBox, then resets the device state, without
 * stopping measurement.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.logging.Level;

final class OffsetZeroingListener
  implements ItemListener
{
  private DemoSetupPanel panel;
  
  OffsetZeroingListener(DemoSetupPanel paramPanel)
  {
    this.panel = paramPanel;
  }
  
  public final void itemStateChanged(ItemEvent paramItemEvent)
  {
    ViewController.logger.log(Level.INFO, "Adjusting offset zeroing");
    // Uses the box's current state, so select and deselect events both end up matching the box.
    this.panel.device.setZeroOffset(this.panel.zeroOffsetBox.isSelected());
    this.panel.device.resetState();
  }
}
