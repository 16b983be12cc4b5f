/*
 * A Runnable that shows a modal dialog for a failed MD_CTRL register write, taking its title and
 * message from the writer's panel resources.
 */
package unnamed;

import javax.swing.JOptionPane;

final class MdCtrlErrorDialog implements Runnable
{
  private MdRegisterWriteListener writer;
  
  MdCtrlErrorDialog(MdRegisterWriteListener paramWriter)
  {
    this.writer = paramWriter;
  }
  
  public final void run()
  {
    String str1 = this.writer.panel.bundle.getString("Error_text");
    String str2 = this.writer.panel.bundle.getString("system.err.register.write.failedMD_CTRL");
    // 0 is JOptionPane.ERROR_MESSAGE.
    JOptionPane.showMessageDialog(this.writer.panel.context, str2, str1, 0);
  }
}
