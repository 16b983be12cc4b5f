/*
 * Writes the motion detection control register and three threshold registers from four check box
 * rows. Each row is packed into an integer, saved on the MotionDetectSensor, then written through
 * writeRegisterIndirect while measurement is stopped. A failed write is logged and reported in a
 * dialog queued on the Swing event thread, and the remaining writes still run.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

final class MdRegisterWriteListener implements ActionListener
{
  private JCheckBox[] bitBoxes;
  private MotionDetectSensor mdControl;
  private JCheckBox[] v1ThBoxes;
  private JCheckBox[] v2ThBoxes;
  private JCheckBox[] v3ThBoxes;
  /**
   * Package-visible so the error dialog runnables can reach the panel's bundle and context.
   */
  final DemoSetupPanel panel;
  
  MdRegisterWriteListener(DemoSetupPanel paramPanel, JCheckBox[] paramArrayOfJCheckBox, MotionDetectSensor paramMotionDetectSensor, JCheckBox[] paramArrayOfJCheckBox1, JCheckBox[] paramArrayOfJCheckBox2, JCheckBox[] paramArrayOfJCheckBox3)
  {
    this.panel = paramPanel;
    this.bitBoxes = paramArrayOfJCheckBox;
    this.mdControl = paramMotionDetectSensor;
    this.v1ThBoxes = paramArrayOfJCheckBox1;
    this.v2ThBoxes = paramArrayOfJCheckBox2;
    this.v3ThBoxes = paramArrayOfJCheckBox3;
  }
  
  public final void actionPerformed(ActionEvent paramActionEvent)
  {
    this.panel.device.stopMeasurement();
    // Each check box stands for one bit, lowest bit first
    int i = 0;
    int j = 1;
    for (int k = 0; k < this.bitBoxes.length; k++)
    {
      if (this.bitBoxes[k].isSelected()) {
        i |= j;
      }
      // After 32 shifts the mask becomes 0, so any boxes beyond 32 add nothing.
      j <<= 1;
    }
    // Stored and saved as a property before the write, so the sensor keeps the new value even if
    // the register write fails.
    this.mdControl.controlValue = i;
    this.mdControl.setDemoProperty("demo.md.ctrl.value", String.valueOf(this.mdControl.controlValue));
    
    String str1;
    // The value is sent as hex digits without a prefix, while the address keeps its "0x" prefix;
    // for example, the first and third boxes give 5, sent as "5", and 26 is sent as "1a".
    if ((str1 = ((MotionDetectSensor)this.panel.device).writeRegisterIndirect("0x02", Integer.toHexString(i))) != null)
    {
      ViewController.logger.severe("Failed to write MD_CTRL register");
      // invokeLater returns at once, so this handler goes on with the remaining writes while the
      // dialog waits its turn.
      SwingUtilities.invokeLater(new MdCtrlErrorDialog(this));
    }
    int m = 0;
    j = 1;
    for (int n = 0; n < this.v1ThBoxes.length; n++)
    {
      if (this.v1ThBoxes[n].isSelected()) {
        m |= j;
      }
      j <<= 1;
    }
    // The thresholds go to slots 0, 1 and 2 for V1, V2 and V3, each set before its register write
    // at 0x03, 0x04 and 0x05.
    this.mdControl.setThreshold(0, m);
    
    if ((str1 = ((MotionDetectSensor)this.panel.device).writeRegisterIndirect("0x03", Integer.toHexString(m))) != null)
    {
      ViewController.logger.severe("Failed to write MD_V1_TH register");
      SwingUtilities.invokeLater(new MdV1ThErrorDialog(this));
    }
    int i1 = 0;
    j = 1;
    for (int i3 = 0; i3 < this.v2ThBoxes.length; i3++)
    {
      if (this.v2ThBoxes[i3].isSelected()) {
        i1 |= j;
      }
      j <<= 1;
    }
    this.mdControl.setThreshold(1, i1);
    
    if ((str1 = ((MotionDetectSensor)this.panel.device).writeRegisterIndirect("0x04", Integer.toHexString(i1))) != null)
    {
      ViewController.logger.severe("Failed to write MD_V2_TH register");
      SwingUtilities.invokeLater(new MdV2ThErrorDialog(this));
    }
    int i4 = 0;
    j = 1;
    for (int i5 = 0; i5 < this.v3ThBoxes.length; i5++)
    {
      if (this.v3ThBoxes[i5].isSelected()) {
        i4 |= j;
      }
      j <<= 1;
    }
    this.mdControl.setThreshold(2, i4);
    
    if ((str1 = ((MotionDetectSensor)this.panel.device).writeRegisterIndirect("0x05", Integer.toHexString(i4))) != null)
    {
      ViewController.logger.severe("Failed to write MD_V3_TH register");
      SwingUtilities.invokeLater(new MdV3ThErrorDialog(this));
    }
    // The restart runs after all four writes, whether or not any of them failed.
    this.panel.device.restartMeasurement();
  }
}
