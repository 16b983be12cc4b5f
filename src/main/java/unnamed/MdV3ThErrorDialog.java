/*
 * A queued Runnable that shows a modal error for a failed MD_V3_TH register write, parented to the
 * panel's context and worded from its bundle.
 */
package unnamed;

import javax.swing.JOptionPane;

final class MdV3ThErrorDialog implements Runnable
{
  private MdRegisterWriteListener writer;
  
  MdV3ThErrorDialog(MdRegisterWriteListener paramWriter)
  {
    this.writer = paramWriter;
  }
  
  public final void run()
  {
    String str1 = this.writer.panel.bundle.getString("Error_text");
    String str2 = this.writer.panel.bundle.getString("system.err.register.write.failedMD_V3_TH");
    // The final 0 is JOptionPane.ERROR_MESSAGE.
    JOptionPane.showMessageDialog(this.writer.panel.context, str2, str1, 0);
  }
}
