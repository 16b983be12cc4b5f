package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import fi.murata.ds.demos.MFIDemo;

import java.awt.Component;
import java.awt.Container;
import java.awt.TrayIcon.MessageType;
import java.awt.Window;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;

import standin.StandInBoard;

/**
 * What the demo tests share: the demos of etc/data/demos.xml set up as the main window does,
 * temporary copies of their folders, the main window as a demo system sees it ({@link Calls}) and
 * the waits of the window tests. As the base of a test class: per test one demo system on a
 * stand-in board, its folder a temporary copy (a running demo rewrites its settings); after the
 * test the demo and the board are stopped and the shipped common settings restored. It has no
 * tests of its own.
 */
public class DemoFixture
{
    private static final Path COMMON = Paths.get("etc", "data", "common.properties");

    private byte[] common;
    private Path copy;
    protected StandInBoard board;
    protected DemoBaseSystem demo;
    protected final Calls ui = new Calls();
    protected final BlockingQueue<SensorReading> readings = new LinkedBlockingQueue<SensorReading>();

    @Before
    public void keepCommonSettings() throws Exception
    {
        common = Files.readAllBytes(COMMON);
    }

    @After
    public void stopBoardAndRestoreFiles() throws Exception
    {
        if (demo != null && demo.getBoard().isOpen())
        {
            demo.stopDemo(true);
        }
        if (board != null)
        {
            board.close();
        }
        System.clearProperty("javad2xx.devices");
        Files.write(COMMON, common);
        if (copy != null)
        {
            delete(copy);
        }
    }

    /**
     * The demo's entry of etc/data/demos.xml, its folder a temporary copy of the shipped one, for
     * the connected demo system; the sensor type is the caller's.
     */
    protected DemoDescriptor copyOfDemo(String name) throws Exception
    {
        DemoDescriptor descriptor = descriptor(name);
        copy = Files.createTempDirectory("demo");
        descriptor.path = dataPath(copy(descriptor.path, copy));
        descriptor.config = demo.getBoard();
        return descriptor;
    }

    /**
     * Starts the set-up demo as the main window does, a view taking its readings.
     *
     * @return the first reading
     */
    protected SensorReading stream() throws Exception
    {
        demo.addReadingListener(new ChartController() {
            @Override
            public void addSample(SensorReading reading)
            {
                readings.add(reading);
            }
        });
        demo.startMeasurement();
        demo.startReader();
        SensorReading first = readings.poll(10, TimeUnit.SECONDS);
        assertNotNull("no reading from the board", first);
        return first;
    }

    /**
     * Stops the demo as the stop button does: the stream ends and the board is closed.
     */
    protected void stop() throws Exception
    {
        demo.stopDemo(true);
        assertFalse(demo.getBoard().isOpen());
        readings.clear();
        Thread.sleep(100);
        assertTrue(readings.isEmpty());
    }

    /**
     * @return the demo's entry of etc/data/demos.xml, null if it has none
     */
    static DemoDescriptor descriptor(String name)
    {
        DemoDescriptor descriptor = null;
        for (Object entry : DemoDescriptor.parseDemos("etc/data/demos.xml"))
        {
            if (((DemoDescriptor) entry).demoName.equals(name))
            {
                descriptor = (DemoDescriptor) entry;
            }
        }
        return descriptor;
    }

    /**
     * Sets a demo of etc/data/demos.xml up on a MEMS board that is not connected, the way the main
     * window does (the settings panel then picks the first measurement mode); path replaces the
     * demo folder when it is not null.
     */
    static <T extends DemoBaseSystem> T setUp(T demo, String name, String sensorType, String path) throws Exception
    {
        DemoDescriptor descriptor = descriptor(name);
        if (path != null)
        {
            descriptor.path = path;
        }
        demo.createBoard(BoardType.MEMS_EVALUATION_BOARD, 3);
        descriptor.config = demo.getBoard();
        descriptor.sensorType = sensorType;
        demo.setConfig(descriptor);
        demo.setOperationMode(demo.getMeasurementModes()[0]);
        return demo;
    }

    /**
     * Copies the shipped demo folder etc/data/&lt;folder&gt; with its subfolders into the directory.
     *
     * @return the copy
     */
    static Path copy(String folder, Path into) throws Exception
    {
        Path shipped = Paths.get("etc", "data", folder);
        Path copy = into.resolve(shipped.getFileName());
        for (Path p : Files.walk(shipped).toArray(Path[]::new))
        {
            Files.copy(p, copy.resolve(shipped.relativize(p).toString()));
        }
        return copy;
    }

    /**
     * @return the folder as a demo's path, relative to etc/data
     */
    static String dataPath(Path folder)
    {
        return Paths.get("etc", "data").toAbsolutePath().relativize(folder.toAbsolutePath()).toString();
    }

    /** Deletes the folder and all in it. */
    static void delete(Path folder) throws Exception
    {
        for (Path p : Files.walk(folder).sorted(Comparator.reverseOrder()).toArray(Path[]::new))
        {
            Files.delete(p);
        }
    }

    static int freePort() throws Exception
    {
        try (ServerSocket socket = new ServerSocket(0))
        {
            return socket.getLocalPort();
        }
    }

    interface Condition
    {
        boolean met();
    }

    /** Waits up to the given seconds for the condition. */
    static void waitFor(Condition condition, int seconds) throws Exception
    {
        for (int i = 0; i < seconds * 20 && !condition.met(); i++)
            Thread.sleep(50);
        assertTrue(condition.met());
    }

    /** Waits up to 10 s for a showing option pane. */
    static JOptionPane waitForMessage() throws Exception
    {
        for (int i = 0; i < 200; i++)
        {
            for (Window w : Window.getWindows())
            {
                if (w.isShowing() && w instanceof JDialog
                    && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)
                    return (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no message shown");
    }

    static void onEdt(Runnable task) throws Exception
    {
        SwingUtilities.invokeAndWait(task);
    }

    /** Waits until the events posted so far have run. */
    static void flushEdt() throws Exception
    {
        onEdt(new Runnable() {
            public void run()
            {
            }
        });
    }

    static JButton findButton(Container container, String text)
    {
        for (Component c : container.getComponents())
        {
            if (c instanceof JButton && text.equals(((JButton) c).getText()))
                return (JButton) c;
            if (c instanceof Container)
            {
                JButton b = findButton((Container) c, text);
                if (b != null)
                    return b;
            }
        }
        return null;
    }

    /** Opens the main window and chooses the demo and the board type in it, as a user does. */
    static MFIDemo openWindow(final String demo, final BoardType type) throws Exception
    {
        final MFIDemo[] frame = new MFIDemo[1];
        onEdt(new Runnable() {
            public void run()
            {
                frame[0] = new MFIDemo();
                MFIDemo.getDemoSelectorOf(frame[0]).setSelectedItem(demo);
                MFIDemo.getBoardTypeOf(frame[0]).setSelectedItem(DemoBaseSystem.getBoardLabel(type));
            }
        });
        return frame[0];
    }

    /**
     * Connects the main window to the board chosen in it, chooses the first sensor and starts the
     * demo, as a user does.
     */
    static void connectAndStart(final MFIDemo frame) throws Exception
    {
        onEdt(new Runnable() {
            public void run()
            {
                MFIDemo.getConnectButtonOf(frame).doClick();
                MFIDemo.getSensorListOf(frame).setSelectedIndex(0);
                MFIDemo.getStartButtonOf(frame).doClick();
            }
        });
    }

    /**
     * The main window as the demo system sees it: records what it is asked.
     */
    static final class Calls implements DemoCallbacks
    {
        final List<String> calls = new ArrayList<String>();

        public String getApplicationTitle() { return "Title"; }
        public String getVersion() { return "1.0"; }
        public void setDemoRunning(boolean recording) { calls.add("setDemoRunning " + recording); }
        public String showConfirmation(String key, boolean defaultValue, boolean global) { calls.add("showConfirmation " + key); return null; }
        public void setValue(String property, String newValue) { calls.add("setValue " + property); }
        public void showErrorKey(String property, String newValue) { calls.add("showErrorKey " + property); }
        public void showErrorAndDisconnect(String key) { calls.add("showErrorAndDisconnect " + key); }
        public void setBoardInfo(String key) { calls.add("setBoardInfo " + key); }
        public String choose(String extension, String description, String[] extensions, String title) { calls.add("choose " + extension); return null; }
        public void setCommonSetting(String key, String value) { calls.add("setCommonSetting " + key); }
        public void setSensorInfo(String key) { calls.add("setSensorInfo " + key); }
        public void setDemoSetting(String key, String value) { calls.add("setDemoSetting " + key); }
        public void showWarningKey(String key, String flag) { calls.add("showWarningKey " + key); }
        public void setCommonSetting(String key, int value) { calls.add("setCommonSetting " + key); }
        public void showMessage(String key, MessageType type) { calls.add("showMessage " + key); }
        public void showInformation(String message, String title) { calls.add("showInformation " + message); }
    }
}
