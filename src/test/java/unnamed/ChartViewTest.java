/*
 * Checks how the gyro chart view of the CMR3100 demo handles the manual Y range and the
 * points-per-chart setting. Before each test, the main window and the panel are built on the event
 * thread, and the demo is pointed at a temporary copy of demo.properties; after each test, both
 * are disposed of and deleted. Each test drives the panel's combo boxes and buttons. It then
 * checks the panel's fields and what load rereads from the copy on disk. Steps that may open a
 * modal dialog are posted with invokeLater instead of run through onEdt, which would block. The
 * test thread then finds that dialog with waitForDialog and answers it with closeMessage.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.DemoFixture.findButton;
import static unnamed.DemoFixture.flushEdt;
import static unnamed.DemoFixture.onEdt;

import fi.murata.ds.demos.MFIDemo;

import info.monitorenter.gui.chart.ITrace2D;
import info.monitorenter.gui.chart.rangepolicies.RangePolicyUnbounded;
import info.monitorenter.util.Range;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The rules of the chart views: the manual range dialog and the points-per-chart setting, on the
 * gyro chart of the CMR3100 demo. Needs a display (xvfb-run).
 */
public class ChartViewTest
{
    /**
     * Assigned inside the Runnable in openView and read by the tests on the test thread.
     */
    private MFIDemo frame;
    private GyroChartPanel panel;
    private File dir;

    /**
     * Opens the main window, chooses the demo in it and builds the gyro chart view on its demo
     * system. The demo settings are loaded as setConfig loads them (which also needs a connected
     * board), from a copy of the shipped demo.properties in a temporary directory.
     */
    @Before
    public void openView() throws Exception
    {
        // Settings are written to a copy in a fresh temporary directory, so the shipped etc/data
        // file is never changed. REPLACE_EXISTING only matters if the target already exists.
        dir = Files.createTempDirectory("chartview").toFile();
        Files.copy(new File("etc/data/cmr3100/demo.properties").toPath(), new File(dir, "demo.properties").toPath(),
            StandardCopyOption.REPLACE_EXISTING);
        onEdt(new Runnable() {
            public void run()
            {
                frame = new MFIDemo();
                MFIDemo.getDemoSelectorOf(frame).setSelectedItem("CMR3100");
                DemoBaseSystem demo = (DemoBaseSystem) frame.getDevice();
                // The demo is pointed at the temporary directory before its properties are loaded,
                // so every setting the panel stores goes to the copy that load reads back.
                demo.demoPath = dir.getPath();
                demo.demoProperties = load();
                panel = new GyroChartPanel(frame, Color.WHITE, 3, "CMR3100 angular rate");
            }
        });
    }

    @After
    public void closeView() throws Exception
    {
        onEdt(new Runnable() {
            public void run()
            {
                // Disposing of the frame closes the windows it owns, so one test's dialogs do not
                // stay showing into the next test.
                frame.dispose();
            }
        });
        // The file is deleted first because File.delete does not remove a directory that still has
        // entries.
        new File(dir, "demo.properties").delete();
        dir.delete();
    }

    @Test(timeout = 60000)
    public void manualRangeIsRefusedUnlessMinBelowMaxAndNumeric() throws Exception
    {
        onEdt(new Runnable() {
            public void run()
            {
                // Choosing the manual entry makes the panel show a RangeInputDialog, which the
                // test thread then polls for.
                panel.rangeBox.setSelectedIndex(panel.manualRangeIndex);
            }
        });
        final RangeInputDialog dialog = (RangeInputDialog) waitForDialog(RangeInputDialog.class);

        // Equal bounds are refused, because min must be strictly below max.
        enter(dialog, "5", "5", false);
        assertEquals(text("Error_chart_max_smaller_than_min"), closeMessage());
        // The Enter key path is used here. A value that is not numeric is reported with the
        // offending text in quotes, placed before the bundle message.
        enter(dialog, "-5", "x1", true);
        assertEquals("\"x1\"" + text("Error_chart_range_invalid_value"), closeMessage());
        // After both refusals the dialog is still open, and the stored minimum still has the
        // shipped value -300.
        assertTrue(dialog.isShowing());
        assertEquals("-300", load().getProperty("demo.gyro.chart.manual.range.min"));

        enter(dialog, "-50", "50.5", false);
        // Waits until the posted OK click has run to its end, so the dialog has closed and the
        // settings are written.
        flushEdt();
        assertFalse(dialog.isShowing());
        Properties stored = load();
        assertEquals("-50", stored.getProperty("demo.gyro.chart.manual.range.min"));
        assertEquals("50.5", stored.getProperty("demo.gyro.chart.manual.range.max"));
        // Accepting the dialog also stores the range selection as "3", next to the new bounds.
        assertEquals("3", stored.getProperty("demo.gyro.chart.range"));
        Range range = panel.chart.getAxisY().getRangePolicy().getRange();
        assertEquals(-50.0, range.getMin(), 0.0);
        assertEquals(50.5, range.getMax(), 0.0);
        // Accepting the range leaves the chart running.
        assertFalse(panel.paused);
    }

    @Test(timeout = 60000)
    public void cancelledManualRangeKeepsTheAppliedRange() throws Exception
    {
        onEdt(new Runnable() {
            public void run()
            {
                panel.rangeBox.setSelectedIndex(panel.manualRangeIndex);
            }
        });
        final RangeInputDialog dialog = (RangeInputDialog) waitForDialog(RangeInputDialog.class);
        onEdt(new Runnable() {
            public void run()
            {
                findButton(dialog, text("Cancel_button_text")).doClick();
            }
        });
        // Cancel takes effect inside the posted click. Flushing the event thread makes sure the
        // selection has been rolled back before it is checked.
        flushEdt();
        // After a cancel, the selection goes back to index 0 and the stored range is "0", not the
        // manual entry.
        assertEquals(0, panel.rangeBox.getSelectedIndex());
        assertEquals("0", load().getProperty("demo.gyro.chart.range"));

        // Freezing and updating the chart reapplies the selected range: still automatic.
        onEdt(new Runnable() {
            public void run()
            {
                findButton(panel.getView(), text("Freeze_chart_button_text")).doClick();
                findButton(panel.getView(), text("Update_chart_button_text")).doClick();
            }
        });
        // An unbounded range policy means the axis is still scaled automatically, so the cancelled
        // manual range was never applied.
        assertTrue(panel.chart.getAxisY().getRangePolicy() instanceof RangePolicyUnbounded);
    }

    @Test(timeout = 60000)
    public void pointsPerChartAreStoredAndApplied() throws Exception
    {
        onEdt(new Runnable() {
            public void run()
            {
                // 1000 is a preset, so no message opens and the change can run synchronously
                // through onEdt.
                panel.pointCountBox.setSelectedItem("1000");
            }
        });
        assertEquals("1000", load().getProperty("demo.gyro.chart.points"));
        for (ITrace2D trace : panel.traces)
            assertEquals(1000, trace.getMaxSize());

        // A frozen chart stays frozen (it takes no readings) when its count changes, and Update
        // makes it live again.
        onEdt(new Runnable() {
            public void run()
            {
                findButton(panel.getView(), text("Freeze_chart_button_text")).doClick();
                panel.pointCountBox.setSelectedItem("2000");
            }
        });
        // zoomDisabled stays false while the chart is frozen. Only Update sets it to true.
        assertFalse(panel.zoomDisabled);
        assertEquals("2000", load().getProperty("demo.gyro.chart.points"));
        onEdt(new Runnable() {
            public void run()
            {
                findButton(panel.getView(), text("Update_chart_button_text")).doClick();
            }
        });
        assertTrue(panel.zoomDisabled);

        // A count outside the presets is refused and the stored count stays.
        SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                panel.pointCountBox.setSelectedItem("50");
            }
        });
        // The refusal message ends with the allowed range, 100..3000; 50 is below the lower bound.
        assertEquals(text("Error_points_value_out_of_range") + "100..3000", closeMessage());
        flushEdt();
        assertEquals("2000", load().getProperty("demo.gyro.chart.points"));
        assertEquals("2000", panel.pointCountBox.getSelectedItem());
        for (ITrace2D trace : panel.traces)
            assertEquals(2000, trace.getMaxSize());
    }

    private String text(String key)
    {
        // Texts come from the frame's resource bundle, so expected messages follow the same locale
        // as the program.
        return frame.getBundle().getString(key);
    }

    /**
     * Rereads the file each time it is called, so assertions see what was actually written to
     * disk. Failures are wrapped in an unchecked exception, so load can also be called inside
     * Runnable.run, as openView does.
     */
    private Properties load()
    {
        Properties properties = new Properties();
        try
        {
            FileInputStream stream = new FileInputStream(new File(dir, "demo.properties"));
            properties.load(stream);
            stream.close();
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
        return properties;
    }

    /**
     * Types min and max into the range dialog and confirms with OK or with the Enter key. The
     * confirmation is posted, since a refusal opens a modal message.
     */
    private static void enter(final RangeInputDialog dialog, final String min, final String max, final boolean enterKey)
        throws Exception
    {
        onEdt(new Runnable() {
            public void run()
            {
                // The fields are filled synchronously, so the values are in place before the
                // confirmation is posted.
                dialog.minField.setText(min);
                dialog.maxField.setText(max);
            }
        });
        SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                // Enter is simulated by calling the root pane's Enter binding directly, with a
                // null event.
                if (enterKey)
                    dialog.getRootPane().getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0))
                        .actionPerformed(null);
                else
                    findButton(dialog, dialog.bundle.getString("Ok_button_text")).doClick();
            }
        });
    }

    /** Waits for the modal message the program shows, returns its text and closes it. */
    private static String closeMessage() throws Exception
    {
        // JOptionPane dialogs are plain JDialogs, with the pane as the first component of their
        // content pane.
        JDialog dialog = waitForDialog(JOptionPane.class);
        final JOptionPane pane = (JOptionPane) dialog.getContentPane().getComponent(0);
        onEdt(new Runnable() {
            public void run()
            {
                // Setting the value closes the option dialog and unblocks the event thread that
                // opened it. The message can still be read from the pane afterwards.
                pane.setValue(JOptionPane.OK_OPTION);
            }
        });
        return String.valueOf(pane.getMessage());
    }

    /** Waits up to 10 s for a showing dialog of the given class, or holding a JOptionPane. */
    private static JDialog waitForDialog(Class<?> type) throws Exception
    {
        // Polls 200 times with a 50 ms sleep, which gives at most 10 s.
        for (int i = 0; i < 200; i++)
        {
            for (Window w : Window.getWindows())
            {
                if (w.isShowing() && w instanceof JDialog)
                {
                    JDialog d = (JDialog) w;
                    // A dialog matches if it is an instance of the type, or if its first content
                    // component is. This second case catches JOptionPane messages.
                    if (type.isInstance(d) || (d.getContentPane().getComponentCount() > 0
                        && type.isInstance(d.getContentPane().getComponent(0))))
                        return d;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }
}
