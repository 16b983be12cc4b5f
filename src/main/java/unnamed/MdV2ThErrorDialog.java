/*
 * Shows a modal error dialog when the MD_V2_TH register write fails, with its title and text
 * looked up in the writer panel's resource bundle.
 */
package unnamed;

import javax.swing.JOptionPane;

final class MdV2ThErrorDialog implements Runnable
{
  private MdRegisterWriteListener writer;
  
  MdV2ThErrorDialog(MdRegisterWriteListener paramWriter)
  {
    this.writer = paramWriter;
  }
  
  public final void run()
  {
    String str1 = this.writer.panel.bundle.getString("Error_text");
    String str2 = this.writer.panel.bundle.getString("system.err.register.write.failedMD_V2_TH");
    // 0 selects JOptionPane.ERROR_MESSAGE.
    JOptionPane.showMessageDialog(this.writer.panel.context, str2, str1, 0);
  }
}
