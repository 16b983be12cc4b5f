/*
 * Changes the FPGA decimation rate on an open board. It stops measurement, rewrites the rate
 * register between two filter control writes, and reads back each step. It then checks a status
 * register, stores the choice and restarts measurement. Each failed step posts an error text to
 * the panel's context, but the sequence carries on.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

final class DecimationRateListener implements ActionListener
{
  private DemoSetupPanel panel;
  private JComboBox combo;
  
  DecimationRateListener(DemoSetupPanel paramPanel, JComboBox paramJComboBox)
  {
    this.panel = paramPanel;
    this.combo = paramJComboBox;
  }
  
  public final void actionPerformed(ActionEvent paramActionEvent)
  {
    SensorRemote localSensorRemote = this.panel.device;
    // A closed board ends the handler before measurement is stopped, so nothing is changed.
    if (!localSensorRemote.getBoard().isOpen()) {
      return;
    }
    this.panel.device.stopMeasurement();
    String str1 = this.panel.bundle.getString("Error_failed_to_change_decimation_rate");
    
    // The CIC filter is disabled while the decimation register is rewritten
    String str2 = Integer.toHexString(2);
    String str3;
    // A non-null result is taken as an error text and appended to the localized failure message;
    // register addresses are bare hex digits such as "2".
    if ((str3 = this.panel.device.writeRegister("FPGA", str2, "01")) != null) {
      this.panel.context.setValue(this.panel.bundle.getString("Error_text"), str1 + str3 + " disable CIC filter");
    }
    String str4 = Integer.toHexString(3);
    String str5 = null;
    // Indexes 0 to 4 map to the values "0x00" to "0x04".
    if (this.combo.getSelectedIndex() == 0) {
      str5 = "0x00";
    } else if (this.combo.getSelectedIndex() == 1) {
      str5 = "0x01";
    } else if (this.combo.getSelectedIndex() == 2) {
      str5 = "0x02";
    } else if (this.combo.getSelectedIndex() == 3) {
      str5 = "0x03";
    } else if (this.combo.getSelectedIndex() == 4) {
      str5 = "0x04";
    }
    if ((str3 = this.panel.device.writeRegister("FPGA", str4, str5)) != null) {
      this.panel.context.setValue(this.panel.bundle.getString("Error_text"), str1 + str3 + " write new value");
    }
    // The read-back is expected as the written value followed by a comma and is compared in lower
    // case; index 3, for example, expects "0x03,".
    String str6 = str5 + ",";
    if (!(str3 = this.panel.device.readRegister("FPGA", str4)).toLowerCase().equals(str6)) {
      this.panel.context.setValue(this.panel.bundle.getString("Error_text"), str1 + str3 + " after reading contents");
    }
    str2 = Integer.toHexString(2);
    if ((str3 = this.panel.device.writeRegister("FPGA", str2, "0F")) != null) {
      this.panel.context.setValue(this.panel.bundle.getString("Error_text"), str1 + str3 + " enable CIC filter");
    }
    if (!(str3 = this.panel.device.readRegister("FPGA", str2)).toLowerCase().equals("0x0f,")) {
      this.panel.context.setValue(this.panel.bundle.getString("Error_text"), str1 + str3 + " enable CIC filter check");
    }
    // Integer.toHexString(15) is "f"; if that register does not read "0x01,", the error is shown
    // and "01" is written to it.
    String str7 = Integer.toHexString(15);
    if (!(str3 = this.panel.device.readRegister("FPGA", str7)).toLowerCase().equals("0x01,"))
    {
      this.panel.context.setValue(this.panel.bundle.getString("Error_text"), "FPGA status register check failed: " + str3);
      this.panel.device.writeRegister("FPGA", str7, "01");
    }
    // Recorded as the selected index even when a register step reported an error.
    this.panel.device.setDemoProperty("demo.fpga.dec.rate", String.valueOf(this.combo.getSelectedIndex()));
    this.panel.device.restartMeasurement();
  }
}
