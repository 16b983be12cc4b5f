package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.DemoFixture.connectAndStart;
import static unnamed.DemoFixture.findButton;
import static unnamed.DemoFixture.onEdt;
import static unnamed.DemoFixture.openWindow;
import static unnamed.DemoFixture.waitForMessage;

import fi.murata.ds.demos.MFIDemo;

import java.awt.Color;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.Test;

/**
 * The bit toggling of the register views, each on a demo that offers it (SCA3300, SCC3XXX),
 * started in the main window against the stand-in board (stubs/standin) on a free loopback port.
 * Needs a display (xvfb-run).
 */
public class RegisterViewTest
{
    private MFIDemo frame;
    private standin.StandInBoard board;

    /** The settings files a running demo rewrites, and their shipped contents. */
    private File[] settings;
    private byte[][] shipped;

    /**
     * Starts the stand-in MEMS board with the demo's sensor, then, as a user does, chooses the demo,
     * the board type, the TCP connection with the board's address, connects, chooses the sensor and
     * starts the demo.
     */
    private void startDemo(final String name) throws Exception
    {
        settings = new File[] { new File("etc/data/common.properties"),
            new File("etc/data/" + name.toLowerCase() + "/demo.properties") };
        shipped = new byte[][] { Files.readAllBytes(settings[0].toPath()), Files.readAllBytes(settings[1].toPath()) };
        board = standin.StandInBoard.start("mems", 0, name);

        frame = openWindow(name, BoardType.MEMS_EVALUATION_BOARD);
        onEdt(new Runnable() {
            public void run()
            {
                MFIDemo.getConnectionSelectorOf(frame).setSelectedIndex(3);
            }
        });
        final JOptionPane prompt = waitForMessage();
        onEdt(new Runnable() {
            public void run()
            {
                prompt.setInputValue("127.0.0.1:" + board.getPort());
                prompt.setValue(JOptionPane.OK_OPTION);
            }
        });
        connectAndStart(frame);
        assertTrue(MFIDemo.openViewsOf(frame));
    }

    @After
    public void stopDemo() throws Exception
    {
        onEdt(new Runnable() {
            public void run()
            {
                frame.setDemoRunning(false);
                frame.dispose();
            }
        });
        board.close();
        for (int i = 0; i < settings.length; i++)
            Files.write(settings[i].toPath(), shipped[i]);
    }

    @Test(timeout = 60000)
    public void bitsToggledInRegisterPanelAreShownAndWritten() throws Exception
    {
        startDemo("SCA3300");
        final RegisterPanel[] panel = new RegisterPanel[1];
        onEdt(new Runnable() {
            public void run()
            {
                panel[0] = new RegisterPanel(frame, Color.WHITE);
                panel[0].addressCombo.setSelectedItem("MODE");
            }
        });
        RegisterPanel p = panel[0];
        // Selecting the register reads it: the DATA IN bits start from the value read.
        int value = Integer.parseInt(p.decInField.getText());
        click(p.inputBits[0]);
        click(p.inputBits[6]);
        value ^= 0x41;
        assertEquals(hex(value), p.hexInField.getText());
        assertEquals(String.valueOf(value), p.decInField.getText());
        click(p.inputBits[6]);
        value ^= 0x40;
        assertEquals(String.valueOf(value), p.decInField.getText());

        // Written to the board, read back into DATA OUT.
        press(p.getView(), p.bundle.getString("Register_setup_write_btn"));
        assertEquals(String.valueOf(value), p.decOutLabel.getText());
        assertEquals((value & 1) != 0, p.outputBits[0].on);
    }

    @Test(timeout = 60000)
    public void bitsToggledInRegisterSetupPanelAreShownAndWritten() throws Exception
    {
        startDemo("SCC3XXX");
        final RegisterSetupPanel[] panel = new RegisterSetupPanel[1];
        onEdt(new Runnable() {
            public void run()
            {
                panel[0] = new RegisterSetupPanel(frame, Color.WHITE);
                for (int i = 0; i < panel[0].addressCombo.getItemCount(); i++)
                    if (((Setting) panel[0].addressCombo.getItemAt(i)).title.equals("MODE"))
                        panel[0].addressCombo.setSelectedIndex(i);
                panel[0].verifyCheckBox.setSelected(true);
            }
        });
        RegisterSetupPanel p = panel[0];
        // Selecting the register reads it: the DATA IN bits start from the value read.
        int value = Integer.parseInt(p.inputDecField.getText());
        click(p.inputBits[1]);
        click(p.inputBits[12]);
        value ^= 0x1002;
        assertEquals(hex(value), p.inputHexField.getText());
        assertEquals(String.valueOf(value), p.inputDecField.getText());
        click(p.inputBits[12]);
        value ^= 0x1000;
        assertEquals(String.valueOf(value), p.inputDecField.getText());

        // Written to the board and, with verify on, read back into DATA OUT.
        press(p.getView(), p.bundle.getString("Register_setup_write_btn"));
        assertEquals(String.valueOf(value), p.outputDecLabel.getText());
        assertEquals((value & 2) != 0, p.outputBits[1].on);
    }

    /** The value as the register views show it: "0x", upper case, at least two digits. */
    private static String hex(int value)
    {
        return String.format("0x%02X", value);
    }

    /** Clicks the button with the given text in the view. */
    private static void press(final Container view, final String text) throws Exception
    {
        onEdt(new Runnable() {
            public void run()
            {
                findButton(view, text).doClick();
            }
        });
    }

    /** Presses and releases the mouse on an LED, as a user click does. */
    private static void click(final LedIndicator led) throws Exception
    {
        onEdt(new Runnable() {
            public void run()
            {
                long now = System.currentTimeMillis();
                led.dispatchEvent(new MouseEvent(led, MouseEvent.MOUSE_PRESSED, now, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
                led.dispatchEvent(new MouseEvent(led, MouseEvent.MOUSE_RELEASED, now, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
            }
        });
    }
}
