package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.DemoFixture.connectAndStart;
import static unnamed.DemoFixture.flushEdt;
import static unnamed.DemoFixture.freePort;
import static unnamed.DemoFixture.onEdt;
import static unnamed.DemoFixture.openWindow;
import static unnamed.DemoFixture.waitFor;
import static unnamed.DemoFixture.waitForMessage;

import fi.murata.ds.demos.MFIDemo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.StandInBoard;

import unnamed.DemoFixture.Condition;

/**
 * The jobs of the setup window, as a user does them, against the stand-in board (stubs/standin)
 * on free loopback ports. Needs a display (xvfb-run).
 */
public class MainWindowTest
{
    private MFIDemo frame;
    private StandInBoard board;

    /** The settings files a running demo rewrites, and their shipped contents. */
    private File[] settings = { new File("etc/data/common.properties"), new File("etc/data/sca3300/demo.properties"),
        new File("etc/data/sca3200/demo.properties") };
    private byte[][] shipped = new byte[3][];

    @Before
    public void keepSettings() throws Exception
    {
        for (int i = 0; i < settings.length; i++)
            shipped[i] = Files.readAllBytes(settings[i].toPath());
    }

    @After
    public void closeWindow() throws Exception
    {
        dispose();
        if (board != null)
            board.close();
        System.clearProperty("javad2xx.devices");
        for (int i = 0; i < settings.length; i++)
            Files.write(settings[i].toPath(), shipped[i]);
    }

    @Test(timeout = 60000)
    public void mainOpensTheSetupWindowWithTheShippedDemoList() throws Exception
    {
        // The remote-control worker that the start opens goes to a free port
        String common = new String(shipped[0], StandardCharsets.ISO_8859_1);
        Files.write(settings[0].toPath(), common.replaceAll("demo.remote.port=\\d+", "demo.remote.port=" + freePort())
            .getBytes(StandardCharsets.ISO_8859_1));
        MFIDemo.main(new String[0]);
        for (int i = 0; i < 200 && frame == null; i++)
        {
            Thread.sleep(50);
            for (Window w : Window.getWindows())
                if (w instanceof MFIDemo && w.isShowing())
                    frame = (MFIDemo) w;
        }
        assertNotNull("no setup window", frame);
        assertEquals("Sensor Evaluation Demo", frame.getTitle());

        // Item 0 is "no demo", then the demos of demos.xml in their order
        List demos = DemoDescriptor.parseDemos("etc/data/demos.xml");
        assertEquals(26, demos.size());
        assertEquals(demos.size() + 1, MFIDemo.getDemoSelectorOf(frame).getItemCount());
        assertEquals("SCA100T", MFIDemo.getDemoSelectorOf(frame).getItemAt(1));
        assertEquals("SCH16XX", MFIDemo.getDemoSelectorOf(frame).getItemAt(26));
        assertEquals(4, MFIDemo.getConnectionSelectorOf(frame).getItemCount());
        // demos.xml has the SCA3200, SCP1000 and 6DOF demos, so their boards are offered too
        assertEquals(5, MFIDemo.getBoardTypeOf(frame).getItemCount());
    }

    @Test(timeout = 60000)
    public void addressPromptTakesHostAndPortAndRefusesTheRest() throws Exception
    {
        open("SCA3300");
        chooseConnection(3);
        answerPrompt("127.0.0.1:7123");
        assertEquals(Arrays.asList("127.0.0.1:7123"), boardList());
        assertTrue(MFIDemo.getConnectButtonOf(frame).isEnabled());

        String[][] refused = { { "127.0.0.1", "Invalid format for IP address and port" },
            { "127.0.0.1:port", "For input string: \"port\"" }, { "", "Invalid format for IP address and port" } };
        for (String[] address : refused)
        {
            chooseConnection(3);
            answerPrompt(address[0]);
            assertEquals(address[1], closeMessage());
            // Back on the first connection type, USB
            assertEquals(0, MFIDemo.getConnectionSelectorOf(frame).getSelectedIndex());
        }
    }

    @Test(timeout = 60000)
    public void boardListIsScannedForTheConnectionType() throws Exception
    {
        System.setProperty("javad2xx.devices", "127.0.0.1:7123,127.0.0.1:7124");
        open("SCA3300");
        chooseConnection(1);
        assertEquals(Arrays.asList(SerialPortDevice.listPorts()), boardList());
        chooseConnection(0);
        assertEquals(Arrays.asList("0", "1"), boardList());
        // Ethernet and TCP ask for the address; cancelled, the list goes back to USB
        for (int type = 2; type <= 3; type++)
        {
            chooseConnection(type);
            JOptionPane prompt = waitForMessage();
            assertTrue(prompt.getWantsInput());
            closeWith(prompt, null, JOptionPane.CANCEL_OPTION);
            waitFor(new Condition() {
                public boolean met()
                {
                    return boardList().equals(Arrays.asList("0", "1"));
                }
            }, 30);
        }
    }

    @Test(timeout = 60000)
    public void connectLocksTheConnectionControlsAndDisconnectGivesThemBack() throws Exception
    {
        board = StandInBoard.start("mems", 0, "SCA3300");
        open("SCA3300");

        // Nothing listening there: the error, and the controls stay usable
        int dead = freePort();
        chooseConnection(3);
        answerPrompt("127.0.0.1:" + dead);
        click(MFIDemo.getConnectButtonOf(frame));
        assertEquals("Failed to connect to the demo board: 127.0.0.1:" + dead, closeMessage());
        assertConnectionControls(true);

        chooseConnection(3);
        answerPrompt("127.0.0.1:" + board.getPort());
        click(MFIDemo.getConnectButtonOf(frame));
        waitFor(new Condition() {
            public boolean met()
            {
                return MFIDemo.getDisconnectButtonOf(frame).isEnabled();
            }
        }, 30);
        assertEquals("MEMS Evaluation Board", boardInfo());
        assertConnectionControls(false);

        // Disconnected, the TCP board list is scanned again: the address is asked for
        click(MFIDemo.getDisconnectButtonOf(frame));
        answerPrompt("127.0.0.1:" + board.getPort());
        assertConnectionControls(true);
        assertFalse(MFIDemo.getDisconnectButtonOf(frame).isEnabled());
        assertEquals(Arrays.asList("127.0.0.1:" + board.getPort()), boardList());
    }

    @Test(timeout = 60000)
    public void autoDetectTakesTheSensorFromItsProductCodeOrWarns() throws Exception
    {
        board = StandInBoard.start("mems", 0, "SCA3300");
        startDemo(true);
        assertEquals("SCA3300", frame.getDevice().getSensorDevice().getModel());
        // The board's version is read by the start and shown with its name
        waitFor(new Condition() {
            public boolean met()
            {
                return "MEMS Evaluation Board 2.6 (C)".equals(boardInfo());
            }
        }, 30);
        dispose();
        board.close();

        // WHOAMI 0xC1 (SCL3300) is not among the codes of the SCA3300 demo
        board = StandInBoard.start("mems", 0, "SCL3300");
        connect("SCA3300");
        click(checkBox("DemoSetupDialog_autodetect_text"));
        click(MFIDemo.getStartButtonOf(frame));
        assertEquals("The sensor type could not be detected.", closeMessage());
    }

    @Test(timeout = 60000)
    public void bluetoothOptionIsStoredAndReadByTheNextStart() throws Exception
    {
        open("SCA3300");
        final AbstractButton box = checkBox("DemoSetupDialog_bluetooth_text");
        assertFalse(box.isSelected());
        onEdt(new Runnable() {
            public void run()
            {
                box.doClick();
            }
        });
        assertTrue(new String(Files.readAllBytes(settings[0].toPath()), StandardCharsets.ISO_8859_1)
            .contains("demo.use.bt=true"));
        dispose();

        open("SCA3300");
        assertTrue(checkBox("DemoSetupDialog_bluetooth_text").isSelected());
    }

    @Test(timeout = 60000)
    public void lostBoardIsSearchedForUntilItAnswersAgain() throws Exception
    {
        board = StandInBoard.start("mems", 0, "SCA3300");
        int port = board.getPort();
        startDemo(false);
        AtomicInteger readings = countReadings();
        board.close();
        waitFor(new Condition() {
            public boolean met()
            {
                return !frame.getDevice().getBoard().isOpen();
            }
        }, 30);

        // The poll looks for the board every second, reconnects and loads the macros again
        board = StandInBoard.start("mems", port, "SCA3300");
        waitForReadings(readings);
        assertTrue(MFIDemo.openViewsOf(frame));
    }

    /**
     * The SCA3200 demo asks for the extension board while it starts; the board and the sensor are
     * shown once it runs, the sensor in the About tab too.
     */
    @Test(timeout = 60000)
    public void boardAndSensorAreShownAfterAStartThatAsksForTheExtensionBoard() throws Exception
    {
        board = StandInBoard.start("sca3200", 0, "SCA3200");
        frame = openWindow("SCA3200", BoardType.SCA3200_EVALUATION_BOARD);
        chooseConnection(3);
        answerPrompt("127.0.0.1:" + board.getPort());
        onEdt(new Runnable() {
            public void run()
            {
                MFIDemo.getConnectButtonOf(frame).doClick();
                MFIDemo.getSensorListOf(frame).setSelectedIndex(0);
            }
        });
        click(MFIDemo.getStartButtonOf(frame));
        JOptionPane choice = waitForMessage();
        closeWith(choice, choice.getSelectionValues()[0], JOptionPane.OK_OPTION);
        waitFor(new Condition() {
            public boolean met()
            {
                String sensor = info("DemoSetupDialog_sensor_info_text");
                return "SCA3200 Evaluation Board 1.3 (B)".equals(boardInfo())
                    && sensor.startsWith("SCA3200 serial number A00123456B07") && aboutTexts().contains(sensor);
            }
        }, 30);
    }

    /**
     * Over Ethernet a lost board is not searched for: the poll asks every second, one dialog at a
     * time. OK tries the board again (Rescan asks for the address, Connect opens the board) and the
     * demo streams again; Cancel stops the demo, then tries the board the same way, and the one
     * connection leaves the window ready to Start.
     */
    @Test(timeout = 90000)
    public void lostEthernetBoardIsTriedAgainByOkAndCancelStopsTheDemo() throws Exception
    {
        // Started again on the same ports when it is back
        int port = freePort();
        board = StandInBoard.start("mems", port, "SCA3300");
        String address = "127.0.0.1:" + board.getEthernetPort();
        open("SCA3300");
        chooseConnection(2);
        answerPrompt(address);
        connectAndStart(frame);
        assertTrue(MFIDemo.openViewsOf(frame));
        AtomicInteger readings = countReadings();

        JOptionPane lost = loseBoard();
        // The poll runs every second: the next question waits for the answer to this one
        Thread.sleep(2000);
        assertEquals(1, messages());
        board = StandInBoard.start("mems", port, "SCA3300");
        closeWith(lost, null, JOptionPane.OK_OPTION);
        answerPrompt(address);
        waitForReadings(readings);
        assertTrue(MFIDemo.openViewsOf(frame));
        assertConnectionControls(false);

        lost = loseBoard();
        board = StandInBoard.start("mems", port, "SCA3300");
        closeWith(lost, null, JOptionPane.CANCEL_OPTION);
        answerPrompt(address);
        assertFalse(MFIDemo.openViewsOf(frame));
        assertTrue(frame.getDevice().getBoard().isOpen());
        assertConnectionControls(false);
        assertTrue(MFIDemo.getDisconnectButtonOf(frame).isEnabled());
        assertTrue(MFIDemo.getStartButtonOf(frame).isEnabled());
    }

    /** Counts the readings the running demo gives its listeners. */
    private AtomicInteger countReadings() throws Exception
    {
        final AtomicInteger readings = new AtomicInteger();
        frame.getDevice().addReadingListener(new ChartController() {
            public void addSample(SensorReading reading)
            {
                readings.incrementAndGet();
            }
        });
        return readings;
    }

    /** Waits for ten more readings. */
    private static void waitForReadings(final AtomicInteger readings) throws Exception
    {
        final int before = readings.get();
        waitFor(new Condition() {
            public boolean met()
            {
                return readings.get() > before + 10;
            }
        }, 30);
    }

    /** Stops the stand-in board and returns the question the poll asks. */
    private JOptionPane loseBoard() throws Exception
    {
        board.close();
        waitFor(new Condition() {
            public boolean met()
            {
                return messages() > 0;
            }
        }, 30);
        JOptionPane lost = waitForMessage();
        assertEquals(frame.getBundle().getString("system.err.no.demo.board.found"), lost.getMessage());
        return lost;
    }

    /** Stops the demo and closes the window. */
    private void dispose() throws Exception
    {
        if (frame != null)
        {
            onEdt(new Runnable() {
                public void run()
                {
                    frame.setDemoRunning(false);
                    frame.dispose();
                }
            });
        }
        frame = null;
    }

    /** Opens the main window and chooses the demo and the MEMS board type in it. */
    private void open(String demo) throws Exception
    {
        frame = openWindow(demo, BoardType.MEMS_EVALUATION_BOARD);
    }

    /** Opens the window with the demo and connects to the stand-in over TCP. */
    private void connect(String demo) throws Exception
    {
        open(demo);
        chooseConnection(3);
        answerPrompt("127.0.0.1:" + board.getPort());
        onEdt(new Runnable() {
            public void run()
            {
                MFIDemo.getConnectButtonOf(frame).doClick();
            }
        });
    }

    /** Connects to the stand-in and starts the SCA3300 demo, its sensor chosen or detected. */
    private void startDemo(final boolean autoDetect) throws Exception
    {
        connect("SCA3300");
        final AbstractButton box = checkBox("DemoSetupDialog_autodetect_text");
        onEdt(new Runnable() {
            public void run()
            {
                if (autoDetect)
                    box.doClick();
                else
                    MFIDemo.getSensorListOf(frame).setSelectedIndex(0);
                MFIDemo.getStartButtonOf(frame).doClick();
            }
        });
        assertTrue(MFIDemo.openViewsOf(frame));
    }

    private void chooseConnection(final int type) throws Exception
    {
        onEdt(new Runnable() {
            public void run()
            {
                MFIDemo.getConnectionSelectorOf(frame).setSelectedIndex(type);
            }
        });
        // The list is filled by a task queued behind this event
        onEdt(new Runnable() {
            public void run()
            {
            }
        });
    }

    private List<Object> boardList()
    {
        return Collections.list(MFIDemo.getBoardListModelOf(frame).elements());
    }

    private void assertConnectionControls(boolean enabled)
    {
        assertEquals(enabled, MFIDemo.getConnectionSelectorOf(frame).isEnabled());
        assertEquals(enabled, MFIDemo.getBoardTypeOf(frame).isEnabled());
        assertEquals(enabled, MFIDemo.getBoardListOf(frame).isEnabled());
        assertEquals(enabled, MFIDemo.getRescanButtonOf(frame).isEnabled());
        assertEquals(enabled, MFIDemo.getConnectButtonOf(frame).isEnabled());
    }

    /** The text shown beside the board label of the setup window. */
    private String boardInfo()
    {
        return info("DemoSetupDialog_board_info_text");
    }

    /** The text shown beside the label of the key in the setup window. */
    private String info(String key)
    {
        List<Component> all = components(frame.getContentPane());
        for (int i = 0; i < all.size() - 1; i++)
            if (all.get(i) instanceof JLabel && frame.getBundle().getString(key).equals(((JLabel) all.get(i)).getText()))
                return ((JLabel) all.get(i + 1)).getText();
        return null;
    }

    /** The texts of the About tab, the last tab of a running demo. */
    private List<String> aboutTexts()
    {
        List<String> texts = new java.util.ArrayList<String>();
        JTabbedPane tabs = MFIDemo.getTabbedPaneOf(frame);
        for (Component c : components((Container) tabs.getComponentAt(tabs.getTabCount() - 1)))
            if (c instanceof JTextPane)
                texts.add(((JTextPane) c).getText());
        return texts;
    }

    private AbstractButton checkBox(String key)
    {
        for (Component c : components(frame.getContentPane()))
            if (c instanceof AbstractButton && frame.getBundle().getString(key).equals(((AbstractButton) c).getText()))
                return (AbstractButton) c;
        return null;
    }

    private static List<Component> components(Container container)
    {
        List<Component> all = new java.util.ArrayList<Component>();
        for (Component c : container.getComponents())
        {
            all.add(c);
            if (c instanceof Container)
                all.addAll(components((Container) c));
        }
        return all;
    }

    /** Clicks as a user does: a dialog the click opens does not hold the test up. */
    private static void click(final AbstractButton button) throws Exception
    {
        SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                button.doClick();
            }
        });
    }

    private static void answerPrompt(String text) throws Exception
    {
        closeWith(waitForMessage(), text, JOptionPane.OK_OPTION);
    }

    /** Closes the shown message and returns its text. */
    private static String closeMessage() throws Exception
    {
        JOptionPane message = waitForMessage();
        closeWith(message, null, JOptionPane.OK_OPTION);
        return String.valueOf(message.getMessage());
    }

    private static void closeWith(final JOptionPane pane, final Object input, final int option) throws Exception
    {
        onEdt(new Runnable() {
            public void run()
            {
                if (input != null)
                    pane.setInputValue(input);
                pane.setValue(option);
            }
        });
        // The task that showed it goes on after the dialog closes
        flushEdt();
    }

    /** The number of option panes showing. */
    private static int messages()
    {
        int count = 0;
        for (Window w : Window.getWindows())
            if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)
                count++;
        return count;
    }
}
