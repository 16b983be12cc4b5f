/*
 * A Runnable that displays a modal error dialog for a failed MD_V1_TH write, using the title and
 * message texts from the writer panel's bundle.
 */
package unnamed;

import javax.swing.JOptionPane;

final class MdV1ThErrorDialog implements Runnable
{
  private MdRegisterWriteListener writer;
  
  MdV1ThErrorDialog(MdRegisterWriteListener paramWriter)
  {
    this.writer = paramWriter;
  }
  
  public final void run()
  {
    String str1 = this.writer.panel.bundle.getString("Error_text");
    String str2 = this.writer.panel.bundle.getString("system.err.register.write.failedMD_V1_TH");
    // Message type 0 is JOptionPane.ERROR_MESSAGE.
    JOptionPane.showMessageDialog(this.writer.panel.context, str2, str1, 0);
  }
}
