/*
 * Drives the demo's main window through Swing as a user would, and checks that each view does its
 * job against a board served on a loopback port. startDemo starts the board, publishes its address
 * in a system property, makes the demo, board and connection choices, and records the shipped
 * bytes of the two settings files once. open adds a view as a tab, applies it to the device and
 * remembers it, so that stopDemo can release every opened view before it stops and disposes the
 * frame and writes the settings files back. The helpers find components by a recursive search,
 * simulate clicks, typing, drags and key presses, and poll with bounded waits for dialogs, option
 * panes and new chart points. Actions that bring up a modal window are posted with invokeLater,
 * which leaves the test thread free to answer that window.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.DemoFixture.flushEdt;
import static unnamed.DemoFixture.onEdt;
import static unnamed.DemoFixture.waitFor;

import fi.murata.ds.demos.MFIDemo;

import info.monitorenter.gui.chart.Chart2D;
import info.monitorenter.gui.chart.ITrace2D;
import info.monitorenter.gui.chart.ZoomableChart;
import info.monitorenter.gui.chart.rangepolicies.RangePolicyFixedViewport;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import unnamed.DemoFixture.Condition;

/**
 * Each view of a running demo doing its job, as a user tries it: the view is opened on a demo that
 * offers it, started in the main window against the stand-in board (stubs/standin) on a free
 * loopback port. Needs a display (xvfb-run).
 */
public class ViewJobsTest
{
    /**
     * Main window of the current start, assigned on the event thread in startDemo; stays null
     * until a start builds it, and stopDemo then skips the window steps.
     */
    private MFIDemo frame;
    /**
     * Set by each startDemo and closed by stopDemo; a test that restarts closes the first board
     * itself before startDemo replaces the reference.
     */
    private standin.StandInBoard board;

    /** The settings files a running demo rewrites, and their shipped contents. */
    private File[] settings;
    /**
     * shipped[i] holds the bytes of settings[i] as read before the demo could change them;
     * stopDemo writes them back in the same order.
     */
    private byte[][] shipped;

    /** The views the test opened, released before the demo stops. */
    private List<ViewController> opened = new ArrayList<ViewController>();

    /**
     * Starts the stand-in board, then, as a user does, chooses the demo, the board type and the
     * connection (TCP with the board's address, or USB), connects, chooses the sensor and starts.
     */
    private void startDemo(final String name, String boardType, String sensor, final BoardType type,
        final int connection) throws Exception
    {
        // The port is not chosen here; it is read back with getPort for the system property and
        // for the address answer below.
        board = standin.StandInBoard.start(boardType, 0, sensor);
        // Set before the frame is built; stopDemo clears it again so a later start does not see a
        // stale port.
        System.setProperty("javad2xx.devices", "127.0.0.1:" + board.getPort());
        // frame is read right after this block, so the code relies on onEdt having run the block
        // by the time it returns.
        onEdt(new Runnable() {
            public void run()
            {
                frame = new MFIDemo();
                frame.pack();
                frame.setVisible(true);
                // The selected demo decides the folder read next, whose demo.properties becomes
                // settings[1].
                MFIDemo.getDemoSelectorOf(frame).setSelectedItem(name);
            }
        });
        String folder = "etc/data/" + MFIDemo.getSelectedDemoOf(frame).path;
        // A start after a restart keeps the shipped contents taken by the first.
        if (settings == null)
        {
            // settings[1] is the demo's own file, the one the tests load to check stored settings.
            settings = new File[] { new File("etc/data/common.properties"), new File(folder, "demo.properties") };
            shipped = new byte[][] { Files.readAllBytes(settings[0].toPath()), Files.readAllBytes(settings[1].toPath()) };
        }
        // Posted rather than run with onEdt: with connection index 3 the choice brings up an
        // option pane, and the test thread must be free to answer it through closeMessage.
        SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                MFIDemo.getBoardTypeOf(frame).setSelectedItem(DemoBaseSystem.getBoardLabel(type));
                MFIDemo.getConnectionSelectorOf(frame).setSelectedIndex(connection);
            }
        });
        // The board list is filled by an event the connection choice posts.
        flushEdt();
        // The selection runs in the first flush, and the event it posts can only run in a later
        // one.
        flushEdt();
        if (connection == 3)
            closeMessage("127.0.0.1:" + board.getPort());
        onEdt(new Runnable() {
            public void run()
            {
                // Connect, then pick the first sensor only when the list has entries, and start;
                // these three steps run together on the event thread in this order.
                MFIDemo.getConnectButtonOf(frame).doClick();
                if (MFIDemo.getSensorListOf(frame).getModel().getSize() > 0)
                    MFIDemo.getSensorListOf(frame).setSelectedIndex(0);
                MFIDemo.getStartButtonOf(frame).doClick();
            }
        });
        // The demo must report its views opened, otherwise the start counts as failed.
        assertTrue(MFIDemo.openViewsOf(frame));
    }

    /**
     * Runs after every test, including one whose startDemo failed part way, so each step checks
     * what was actually set up.
     */
    @After
    public void stopDemo() throws Exception
    {
        System.clearProperty("javad2xx.devices");
        if (frame != null)
            onEdt(new Runnable() {
                public void run()
                {
                    // Views are released before the demo is marked stopped, while the device they
                    // were applied to is still running.
                    for (ViewController view : opened)
                        view.release(frame.getDevice());
                    frame.setDemoRunning(false);
                    frame.dispose();
                }
            });
        if (board != null)
            board.close();
        // Events the closing window still delivers (an editable combo losing the focus stores its
        // setting) run before the files are restored.
        Thread.sleep(300);
        // The sleep and flush let late events run first, so they cannot write a setting over the
        // restored file.
        flushEdt();
        // The null check covers a start that failed before the shipped contents were read.
        for (int i = 0; settings != null && i < settings.length; i++)
            Files.write(settings[i].toPath(), shipped[i]);
    }

    /** Opens the view in a tab of the main window and lets it take the demo's readings. */
    private <T extends ViewController> T open(final T view) throws Exception
    {
        // The tab is also selected so the view is showing, which showing-based checks such as
        // isShowing depend on.
        onEdt(new Runnable() {
            public void run()
            {
                MFIDemo.getTabbedPaneOf(frame).addTab("View", view.getView());
                MFIDemo.getTabbedPaneOf(frame).setSelectedComponent(view.getView());
                view.apply(frame.getDevice());
            }
        });
        // Recorded only after the view was applied, so stopDemo releases just the views that
        // reached the device.
        opened.add(view);
        return view;
    }

    @Test(timeout = 60000)
    public void setupViewSettingsReachDemoAndBoardAndAreReadBack() throws Exception
    {
        // SCA3300 on the MEMS evaluation board, connected through the address prompt of index 3.
        startDemo("SCA3300", "mems", "SCA3300", BoardType.MEMS_EVALUATION_BOARD, 3);
        final DemoSetupPanel setup = open(new DemoSetupPanel(frame, Color.WHITE));
        final SensorReading[] last = new SensorReading[1];
        // The array lets the anonymous listener store each reading where the test thread can read
        // it.
        frame.getDevice().addReadingListener(new ChartController() {
            public void addSample(SensorReading reading)
            {
                last[0] = reading;
            }
        });
        onEdt(new Runnable() {
            public void run()
            {
                stdevBox(setup).doClick();
                modeBox(setup).setSelectedItem("2: 6g 70Hz");
            }
        });
        // The selection is written straight to demo.properties: the mode box's entry at index 1 is
        // stored as "1", and the stdev box as "true".
        Properties stored = load(settings[1]);
        assertEquals("true", stored.getProperty("demo.calculate.stdev"));
        assertEquals("1", stored.getProperty("demo.user.mode"));
        // Waits until a reading carries an X acceleration offset, i.e. readings flow with the new
        // settings.
        waitFor(new Condition() {
            public boolean met()
            {
                return last[0] != null && last[0].accelXOffset != null;
            }
        }, 15);

        // The mode went to the board's MODE register, as the register view reads it.
        final RegisterPanel registers = open(new RegisterPanel(frame, Color.WHITE));
        onEdt(new Runnable() {
            public void run()
            {
                // Selecting MODE makes the register view read it from the board; its decimal value
                // must equal the stored mode index 1.
                registers.addressCombo.setSelectedItem("MODE");
            }
        });
        assertEquals("1", registers.decOutLabel.getText());

        // A setup view built as the next start builds it shows the stored settings.
        final DemoSetupPanel next = open(new DemoSetupPanel(frame, Color.WHITE));
        assertTrue(stdevBox(next).isSelected());
        assertEquals("2: 6g 70Hz", modeBox(next).getSelectedItem());
    }

    @Test(timeout = 60000)
    public void accelerationChart() throws Exception
    {
        startDemo("SCA8X0", "mems", "SCA8X0", BoardType.MEMS_EVALUATION_BOARD, 3);
        // Three axes; checkChart does the chart checks shared by the chart tests.
        checkChart(new AccelerationChartPanel(frame, Color.WHITE, 3, "SCA8X0 acceleration"));
    }

    @Test(timeout = 60000)
    public void gyroChart() throws Exception
    {
        startDemo("SCR3XXX", "mems", "SCR3XXX", BoardType.MEMS_EVALUATION_BOARD, 3);
        checkChart(new GyroChartPanel(frame, Color.WHITE, 1, "SCR3XXX angular rate"));
    }

    @Test(timeout = 60000)
    public void threeAxisGyroChartShowsMinAverageMaxAndStdevPerAxis() throws Exception
    {
        startDemo("CMR3100", "mems", "CMR3100", BoardType.MEMS_EVALUATION_BOARD, 3);
        // sigma on, over the last 100 samples
        final DemoSetupPanel setup = open(new DemoSetupPanel(frame, Color.WHITE));
        // Turns sigma on; the sample count box is told apart from other combos only by its tooltip
        // text.
        click(stdevBox(setup));
        for (final JComboBox box : find(setup.getView(), JComboBox.class))
            if (setup.bundle.getString("STDEV_sample_count_tooltip_text").equals(box.getToolTipText()))
                onEdt(new Runnable() {
                    public void run()
                    {
                        box.setSelectedItem("100");
                    }
                });
        // The axis count comes from the sensor device, so the chart gets as many axes as the
        // sensor reports.
        int axes = ((AbstractImuSensor) frame.getDevice().getSensorDevice()).gyroAxisCount;
        final GyroChartPanel chart = open(new GyroChartPanel(frame, Color.WHITE, axes, "CMR3100 angular rate"));
        // One row per axis X, Y, Z, each holding min, average, max and standard deviation labels
        // in that order.
        final JLabel[][] rows = { { chart.minX, chart.averageX, chart.maxX, chart.stdevX },
            { chart.minY, chart.averageY, chart.maxY, chart.stdevY }, { chart.minZ, chart.averageZ, chart.maxZ, chart.stdevZ } };
        // Met once every label parses as a number and every axis's deviation (row[3]) is above
        // zero.
        waitFor(new Condition() {
            public boolean met()
            {
                for (JLabel[] row : rows)
                {
                    for (JLabel label : row)
                        if (!isNumber(label.getText()))
                            return false;
                    if (Double.parseDouble(row[3].getText()) <= 0)
                        return false;
                }
                return true;
            }
        }, 15);
        // min must be strictly below max and the average not below min; the min label must also be
        // on screen.
        for (JLabel[] row : rows)
        {
            assertTrue(row[0].isShowing());
            double min = Double.parseDouble(row[0].getText());
            assertTrue(min < Double.parseDouble(row[2].getText()));
            assertTrue(Double.parseDouble(row[1].getText()) >= min);
        }
    }

    @Test(timeout = 60000)
    public void accelerationAndGyroCharts() throws Exception
    {
        startDemo("SCC2XXX", "mems", "SCC2XXX", BoardType.MEMS_EVALUATION_BOARD, 3);
        checkChart(new AccelerationGyroChartPanel(frame, Color.WHITE, "SCC2XXX acceleration", "SCC2XXX angular rate"));
    }

    @Test(timeout = 60000)
    public void inclinometerCharts() throws Exception
    {
        startDemo("SCA103T", "mems", "SCA103T", BoardType.MEMS_EVALUATION_BOARD, 3);
        // The axis count is taken from the running sensor device rather than fixed.
        checkChart(new InclinometerChartPanel(frame, Color.WHITE, frame.getDevice().getSensorDevice().getAxisCount(),
            "SCA103T acceleration", "SCA103T angle"));
    }

    @Test(timeout = 60000)
    public void accelerationAndAngleCharts() throws Exception
    {
        startDemo("PintraMintra", "mems", "PintraMintra", BoardType.MEMS_EVALUATION_BOARD, 3);
        checkChart(new SensorChartPanel(frame, Color.WHITE, 3, "PintraMintra acceleration", "PintraMintra angle"));
    }

    @Test(timeout = 60000)
    public void gyroCompensatedInclinometerChart() throws Exception
    {
        startDemo("SCC2XXX inclinometer", "mems", "SCC2XXX", BoardType.MEMS_EVALUATION_BOARD, 3);
        checkChart(new GyroInclinometerChartPanel(frame, Color.WHITE, "SCC2XXX angle"));
    }

    @Test(timeout = 60000)
    public void pressureChartOverUsb() throws Exception
    {
        startDemo("SCP1000", "scp1000", null, BoardType.SCP1000_USB_INTERFACE_CARD, 0);
        // Connection index 0 needs no address answer, so startDemo skips closeMessage.
        checkChart(new PressureAltitudeChartPanel(frame, Color.WHITE));
    }

    /** SCL3300 offers the acceleration and angle charts, the gauges and the angle meter. */
    @Test(timeout = 60000)
    public void angleChartsGaugesAndAngleMeterFollowTheReadings() throws Exception
    {
        startDemo("SCL3300", "mems", "SCL3300", BoardType.MEMS_EVALUATION_BOARD, 3);
        // Turned on before checkChart so the chart's stdev label holds a number to check
        // afterwards.
        frame.getDevice().setStdevEnabled(true, true);
        AccelerometerChartPanel charts = checkChart(new AccelerometerChartPanel(frame, Color.WHITE,
            "SCL3300 acceleration", "SCL3300 angle"));
        assertTrue(isNumber(charts.accStdevX.getText()));

        final SensorReading[] last = new SensorReading[1];
        frame.getDevice().addReadingListener(new ChartController() {
            public void addSample(SensorReading reading)
            {
                last[0] = reading;
            }
        });
        final GyroDisplayPanel gauges = open(new GyroDisplayPanel(frame, Color.WHITE));
        waitFor(new Condition() {
            public boolean met()
            {
                // Each gauge must be within 1 of the reading: X against angleX, Y against angleY,
                // Z against angleXMax; the nonzero X angle shows the gauge has been updated at
                // all.
                return last[0] != null && gauges.xAxis.angle != 0 && Math.abs(gauges.xAxis.angle - last[0].angleX) < 1
                    && Math.abs(gauges.yAxis.angle - last[0].angleY) < 1 && Math.abs(gauges.zAxis.angle - last[0].angleXMax) < 1;
            }
        }, 15);
        final BubbleDemoPanel meter = open(new BubbleDemoPanel(frame, Color.WHITE));
        waitFor(new Condition() {
            public boolean met()
            {
                // The bubble position must match the arcsine of the acceleration in degrees, e.g.
                // accelX 0.5 gives asin 0.5 = 30 degrees; a nonzero posX shows it has moved.
                return meter.chart.posX != 0 && Math.abs(meter.chart.posX - Math.toDegrees(Math.asin(last[0].accelX))) < 1
                    && Math.abs(meter.chart.posY - Math.toDegrees(Math.asin(last[0].accelY))) < 1;
            }
        }, 15);
    }

    /**
     * SCL3400 gives no angles: every chart of the tabs its start opens fills, and it offers the
     * acceleration chart.
     */
    @Test(timeout = 60000)
    public void chartsOfTheTwoAxisInclinometerFill() throws Exception
    {
        startDemo("SCL3400", "mems", "SCL3400", BoardType.MEMS_EVALUATION_BOARD, 3);
        final JTabbedPane tabs = MFIDemo.getTabbedPaneOf(frame);
        // Each tab is selected before its charts are waited on, and every Chart2D inside it must
        // gain points.
        for (int i = 0; i < tabs.getTabCount(); i++)
        {
            final int tab = i;
            onEdt(new Runnable() {
                public void run()
                {
                    tabs.setSelectedIndex(tab);
                }
            });
            for (Chart2D chart : find((Container) tabs.getComponentAt(i), Chart2D.class))
                waitForPoints(chart);
        }
        // Enabled before the acceleration panel opens so its stdev label holds a number.
        frame.getDevice().setStdevEnabled(true, true);
        AccelerometerPanel acceleration = checkChart(new AccelerometerPanel(frame, Color.WHITE, "SCL3400"));
        assertTrue(isNumber(acceleration.stdevXLabel.getText()));
    }

    /** Manual chart ranges chosen on SCL3300 are the ranges its next start shows. */
    @Test(timeout = 90000)
    public void manualChartRangesAreShownByTheNextStart() throws Exception
    {
        startDemo("SCL3300", "mems", "SCL3300", BoardType.MEMS_EVALUATION_BOARD, 3);
        // Choosing the last, Manual entry brings up a dialog with text fields, which is accepted
        // with its OK button; waitForComponent finds that dialog through its first text field.
        for (final JComboBox range : manualRanges())
        {
            onEdt(new Runnable() {
                public void run()
                {
                    range.setSelectedIndex(range.getItemCount() - 1);
                }
            });
            JTextField min = (JTextField) waitForComponent(JTextField.class);
            press((Container) SwingUtilities.getWindowAncestor(min), frame.getBundle().getString("Ok_button_text"));
        }
        // The first start is stopped by hand; settings stays set, so the second start keeps the
        // shipped bytes from before the ranges changed.
        onEdt(new Runnable() {
            public void run()
            {
                frame.setDemoRunning(false);
                frame.dispose();
            }
        });
        board.close();

        startDemo("SCL3300", "mems", "SCL3300", BoardType.MEMS_EVALUATION_BOARD, 3);
        List<JComboBox> ranges = manualRanges();
        // Exactly three manual range combos, each still on its last entry after the restart.
        assertEquals(3, ranges.size());
        for (JComboBox range : ranges)
            assertEquals(range.getItemCount() - 1, range.getSelectedIndex());
    }

    @Test(timeout = 60000)
    public void fftShowsSpectrumAndNoiseBetweenTheBandLimits() throws Exception
    {
        startDemo("SCA3300", "mems", "SCA3300", BoardType.MEMS_EVALUATION_BOARD, 3);
        final FftPanel fft = open(new FftPanel(frame, Color.WHITE));
        onEdt(new Runnable() {
            public void run()
            {
                // The source and result type choices start the spectrum and noise computation
                // checked next.
                fft.dataSourceBox.setSelectedIndex(3);
                fft.resultTypeBox.setSelectedIndex(1);
            }
        });
        // The noise density over the band is shown once the demo computes the chosen result type.
        waitFor(new Condition() {
            public boolean met()
            {
                // Met once the first trace has points and the noise label shows a positive number.
                return fft.traces[0].getSize() > 0 && isNumber(fft.noiseValueLabel.getText())
                    && Double.parseDouble(fft.noiseValueLabel.getText()) > 0;
            }
        }, 15);

        // A minimum that is not below the maximum is refused and the stored band stays.
        SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                fft.minBox.setSelectedItem("500");
            }
        });
        // The pane's message must be the bundle's error text for this case.
        assertEquals(frame.getBundle().getString("Error_fft_min_noise_too_small"), closeMessage(null));
        flushEdt();
        // The box is back on 25 and the file still stores 25, so the refused value reached
        // neither.
        assertEquals("25", fft.minBox.getSelectedItem());
        assertEquals("25", load(settings[1]).getProperty("demo.fft.noise.min"));
    }

    @Test(timeout = 60000)
    public void registerPanelReadsTheBoardAndRefusesAValueThatIsNotHex() throws Exception
    {
        startDemo("SCA3300", "mems", "SCA3300", BoardType.MEMS_EVALUATION_BOARD, 3);
        final RegisterPanel p = open(new RegisterPanel(frame, Color.WHITE));
        // The SCA3300 register map gives six entries.
        assertEquals(6, p.addressCombo.getItemCount());
        onEdt(new Runnable() {
            public void run()
            {
                p.addressCombo.setSelectedItem("WHOAMI");
            }
        });
        // Selecting WHOAMI makes the view read the register from the board and show it in decimal.
        assertEquals("81", p.decOutLabel.getText());

        onEdt(new Runnable() {
            public void run()
            {
                p.addressCombo.setSelectedItem("MODE");
            }
        });
        // Typing 0x0A fills the decimal field with 10; the text 0xZZ leaves the previous 10 in
        // place.
        type(p.hexInField, "0x0A");
        assertEquals("10", p.decInField.getText());
        type(p.hexInField, "0xZZ");
        assertEquals("10", p.decInField.getText());
        // After writing, the view reads MODE back, so the shown 10 came from the board.
        press(p.getView(), p.bundle.getString("Register_setup_write_btn"));
        assertEquals("10", p.decOutLabel.getText());
    }

    @Test(timeout = 60000)
    public void registerSetupPanelReadsTheBoardAndRefusesAValueThatIsNotHex() throws Exception
    {
        startDemo("SCC3XXX", "mems", "SCC3XXX", BoardType.MEMS_EVALUATION_BOARD, 3);
        final RegisterSetupPanel p = open(new RegisterSetupPanel(frame, Color.WHITE));
        // select matches on the register's title, not on the combo's text.
        select(p.addressCombo, "COMPONENT_ID");
        assertEquals("0x0024", p.outputHexLabel.getText());

        select(p.addressCombo, "MODE");
        onEdt(new Runnable() {
            public void run()
            {
                // Verify is turned on before the write, and the read-back value is checked below.
                p.verifyCheckBox.setSelected(true);
            }
        });
        type(p.inputHexField, "0x0A");
        assertEquals("10", p.inputDecField.getText());
        type(p.inputHexField, "0xZZ");
        assertEquals("10", p.inputDecField.getText());
        press(p.getView(), p.bundle.getString("Register_setup_write_btn"));
        assertEquals("10", p.outputDecLabel.getText());
    }

    @Test(timeout = 60000)
    public void sensorStatusShowsTheStatusRegistersAndLogsAFailingReading() throws Exception
    {
        startDemo("SCA3300", "mems", "SCA3300", BoardType.MEMS_EVALUATION_BOARD, 3);
        final SensorStatusViewController status = open(new SensorStatusViewController(frame, Color.WHITE));
        // STATUS, ERR_FLAG1 and ERR_FLAG2 of the register map, read from the board.
        assertEquals(3, status.registerViews.size());
        // hexValue is read by reflection from the first register view, the STATUS register.
        press(status.getView(), status.bundle.getString("Status_view_read_regs_btn"));
        assertEquals("0x0000", ((JLabel) field(status.registerViews.get(0), "hexValue")).getText());

        // A reading whose frame failed its CRC, as the sensor's decoder flags it.
        SensorReading failed = new SensorReading("0x00000000");
        // Fed straight into the view with addSample, without going through the device.
        failed.status = Integer.valueOf(3);
        failed.decoder.crcError = true;
        status.addSample(failed);
        waitFor(new Condition() {
            public boolean met()
            {
                return status.logArea.getText().contains("CRC error");
            }
        }, 15);
        // With the status registers read with the data, as the setup view's box sets it, the STATUS
        // view follows the register words of failing readings: a bit that is set in one and clear
        // in the next is shown clear again. Only a change of status is shown, so each reading has
        // another.
        frame.getDevice().setReadStatusRegisters(true);
        // First LED of the STATUS view, bit 0, read by reflection from the view's bitCells array.
        final LedIndicator bit0 = ((LedIndicator[]) field(status.registerViews.get(0), "bitCells"))[0];
        for (final String word : new String[] { "0x0001", "0x0000" })
        {
            SensorReading reading = new SensorReading("0x00000000");
            // Status 1 with word 0x0001 must turn bit 0 on; status 2 with 0x0000 must turn it off,
            // so each reading's status differs from the one before.
            reading.status = Integer.valueOf(word.endsWith("1") ? 1 : 2);
            reading.decoder.crcError = true;
            reading.deviceName = word;
            status.addSample(reading);
            waitFor(new Condition() {
                public boolean met()
                {
                    return bit0.on == word.endsWith("1");
                }
            }, 15);
        }
        // Clearing the log leaves an empty text area.
        press(status.getView(), status.bundle.getString("Status_view_clr_log_btn"));
        assertEquals("", status.logArea.getText());
    }

    @Test(timeout = 60000)
    public void spiFrameTestShowsTheRequestsAndTheAnswer() throws Exception
    {
        startDemo("SCA3300", "mems", "SCA3300", BoardType.MEMS_EVALUATION_BOARD, 3);
        final RegisterEditor editor = open(new RegisterEditor(frame, Color.WHITE));
        // Selecting WHOAMI makes the editor send its request frames and show them in four bit
        // displays.
        select(editor.memoryCombo, "WHOAMI");
        BitTracePanel[] frames = editor.bitValueDisplays;
        assertEquals(4, frames.length);
        // Both request frames read register 0x10; the answer to the first comes in the second.
        long request = (Long) field(frames[0], "bits");
        // Bits 26 to 30 of the first request, a 5-bit field, must hold 0x10.
        assertEquals(0x10, (request >> 26) & 0x1F);
        assertEquals(request, field(frames[1], "bits"));
        long answer = (Long) field(frames[3], "bits");
        // Bits 8 to 23 of the answer frame hold the 16-bit value read.
        assertEquals(0x0051, (answer >> 8) & 0xFFFF);
        // The read label shows the whole answer frame in uppercase hex; Long.toHexString drops
        // leading zeros.
        assertEquals("0x" + Long.toHexString(answer).toUpperCase(), editor.readHexLabel.getText());

        // A frame typed in hex is sent as it is.
        type(editor.writeHexField, "0xB4000338");
        press(editor.getView(), editor.bundle.getString("Register_setup_write_btn"));
        // The first bit display shows the typed frame unchanged.
        assertEquals(0xB4000338L, field(frames[0], "bits"));
    }

    @Test(timeout = 60000)
    public void spiTestSweepWritesItsNoiseLog() throws Exception
    {
        startDemo("SCA3300", "mems", "SCA3300", BoardType.MEMS_EVALUATION_BOARD, 3);
        final SpiTestPanel test = open(new SpiTestPanel(frame, Color.WHITE));
        // The temp file is deleted at once, so its name is free and the sweep creates the file
        // itself.
        final File log = File.createTempFile("noise", ".txt");
        log.delete();
        try
        {
            // A divider outside 2..255 is refused.
            onEdt(new Runnable() {
                public void run()
                {
                    test.spiFirstField.setText("1");
                }
            });
            // Posted, since start answers with a modal pane that the test thread must close.
            pressLater(test.startButton);
            assertEquals("SPI bus clock divider must be between 2 .. 255", closeMessage(null));

            onEdt(new Runnable() {
                public void run()
                {
                    // Dividers 16 to 17 and ODR 50 to 100 in steps of 50 give 2 by 2 = 4 steps, so
                    // the log holds a header and four rows.
                    test.spiFirstField.setText("16");
                    test.spiLastField.setText("17");
                    test.odrFirstField.setText("50");
                    test.odrLastField.setText("100");
                    test.odrStepField.setText("50");
                }
            });
            pressLater(test.startButton);
            // The chooser proposes Noise.txt before the test replaces it with the temp file.
            final JFileChooser chooser = (JFileChooser) waitForComponent(JFileChooser.class);
            assertEquals("Noise.txt", chooser.getSelectedFile().getName());
            onEdt(new Runnable() {
                public void run()
                {
                    chooser.setSelectedFile(log);
                    chooser.approveSelection();
                }
            });
            // The start button is enabled again once the sweep has finished and the log is
            // written.
            waitFor(new Condition() {
                public boolean met()
                {
                    return test.startButton.isEnabled();
                }
            }, 15);
            List<String> lines = Files.readAllLines(log.toPath());
            assertEquals(5, lines.size());
            assertTrue(lines.get(0).startsWith("SPI_CLK\tODR\tZ2_AVG\tZ2_STDEV\tACCZ_AVG\tACCZ_STDEV\t"));
            for (int i = 1; i < 5; i++)
            {
                String[] row = lines.get(i).split("\t");
                // dividers 16 and 17 of the 64 MHz clock, each with ODR 50 and 100
                assertEquals(String.valueOf(64000000 / (16 + (i - 1) / 2)), row[0]);
                // Odd rows have ODR 50 and even rows 100: i = 1 gives 50 * 1, i = 2 gives 50 * 2.
                assertEquals(String.valueOf(50 * (2 - i % 2)), row[1]);
                // Column 4, ACCZ_AVG, must be within 0.1 of 1.0.
                assertEquals(1.0, Double.parseDouble(row[4]), 0.1);
                // every deviation is computed from the step's samples, not NaN or -0.0000
                for (int c = 3; c < row.length; c += 2)
                    assertTrue(lines.get(i), Double.parseDouble(row[c]) >= 0 && !row[c].startsWith("-"));
            }
        }
        finally
        {
            log.delete();
        }
    }

    @Test(timeout = 60000)
    public void ctrlSSavesTheReadingsToTheChosenFileUntilTheUserEndsIt() throws Exception
    {
        startDemo("SCA3300", "mems", "SCA3300", BoardType.MEMS_EVALUATION_BOARD, 3);
        final File file = File.createTempFile("data", ".txt");
        file.delete();
        try
        {
            final Component tabs = MFIDemo.getTabbedPaneOf(frame);
            onEdt(new Runnable() {
                public void run()
                {
                    // Ctrl+S is sent to the tabbed pane as a key press with the control mask.
                    tabs.dispatchEvent(new KeyEvent(tabs, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                        InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_S, KeyEvent.CHAR_UNDEFINED));
                }
            });
            final JFileChooser chooser = (JFileChooser) waitForComponent(JFileChooser.class);
            onEdt(new Runnable() {
                public void run()
                {
                    chooser.setSelectedFile(file);
                    chooser.approveSelection();
                }
            });
            // Lets samples stream into the file before the end dialog is answered.
            Thread.sleep(1000);
            // The end button of the streaming dialog shows the count of the samples streamed.
            final JOptionPane end = (JOptionPane) waitForComponent(JOptionPane.class);
            assertEquals(frame.getBundle().getString("End_data_streaming_text"), end.getMessage());
            // Posted, since ending the stream brings up the modal pane with the sample count.
            SwingUtilities.invokeLater(new Runnable() {
                public void run()
                {
                    end.setValue(JOptionPane.OK_OPTION);
                }
            });
            // Waits until the end dialog is gone, so closeMessage finds the next pane rather than
            // this one.
            waitFor(new Condition() {
                public boolean met()
                {
                    return !end.isShowing();
                }
            }, 10);
            String info = closeMessage(null);
            // The message starts with the sample count, e.g. "123 samples ..." gives 123.
            int samples = Integer.parseInt(info.split(" ")[0]);
            assertTrue(info, samples > 10);
            List<String> lines = Files.readAllLines(file.toPath());
            // The file's last line repeats the message after "% ".
            assertEquals("% " + info, lines.get(lines.size() - 1));
            int records = 0;
            for (String line : lines)
                if (line.matches("\\d+\\.\\d+\t.*"))
                    records++;
            assertEquals(samples, records);
        }
        finally
        {
            file.delete();
        }
    }

    /**
     * A chart view's job: live traces, freeze (the traces stop), zoom by dragging and zoom reset
     * while frozen, update (live again), and the statistics shown as numbers.
     */
    private <T extends ChartDemo> T checkChart(T view) throws Exception
    {
        open(view);
        // The i-th freeze and reset buttons are paired with the i-th chart in search order.
        List<Chart2D> charts = find(view.getView(), Chart2D.class);
        List<AbstractButton> freeze = buttons(view.getView(), view.bundle.getString("Freeze_chart_button_text"));
        List<AbstractButton> reset = buttons(view.getView(), view.bundle.getString("Reset_zoom_button_text"));
        assertFalse(charts.isEmpty());
        for (Chart2D chart : charts)
            waitForPoints(chart);
        for (int i = 0; i < freeze.size(); i++)
        {
            final ZoomableChart chart = (ZoomableChart) charts.get(i);
            click(freeze.get(i));
            // Waits three update periods before and after taking the newest X, which must not
            // change while frozen.
            Thread.sleep(3 * view.updateLatency);
            double frozen = lastX(chart);
            Thread.sleep(3 * view.updateLatency);
            assertEquals(frozen, lastX(chart), 0.0);

            // The drag switches the X axis to a fixed viewport, and reset must switch it back.
            drag(chart);
            assertTrue(chart.getAxisX().getRangePolicy() instanceof RangePolicyFixedViewport);
            click(reset.get(i));
            assertFalse(chart.getAxisX().getRangePolicy() instanceof RangePolicyFixedViewport);

            // The second click unfreezes; the button text is the freeze text again and new points
            // must arrive.
            click(freeze.get(i));
            assertEquals(view.bundle.getString("Freeze_chart_button_text"), freeze.get(i).getText());
            waitForPoints(chart);
        }
        // At least one label of the view must show a number, the statistics.
        int numbers = 0;
        for (JLabel label : find(view.getView(), JLabel.class))
            if (isNumber(label.getText()))
                numbers++;
        assertTrue(numbers > 0);
        return view;
    }

    private void waitForPoints(final Chart2D chart) throws Exception
    {
        // New points must lift the newest X by more than 2; on an empty chart before is -1, so the
        // newest X must exceed 1.
        final double before = lastX(chart);
        waitFor(new Condition() {
            public boolean met()
            {
                return lastX(chart) > before + 2;
            }
        }, 15);
    }

    /** The newest sample number in the chart's first trace, or -1 while it is empty. */
    private static double lastX(Chart2D chart)
    {
        // Only the first trace is checked; an empty trace list or a trace without points gives -1.
        if (chart.getTraces().isEmpty() || ((ITrace2D) chart.getTraces().first()).getSize() == 0)
            return -1;
        return ((ITrace2D) chart.getTraces().first()).getMaxX();
    }

    /** Presses at a third of the chart and drags to two thirds, as a user marks an area to zoom. */
    private static void drag(final Component c) throws Exception
    {
        onEdt(new Runnable() {
            public void run()
            {
                long now = System.currentTimeMillis();
                // E.g. a 600 by 300 chart is pressed at (200, 100) and dragged to (400, 200), all
                // three events with the same time stamp.
                int x0 = c.getWidth() / 3;
                int y0 = c.getHeight() / 3;
                int x1 = 2 * x0;
                int y1 = 2 * y0;
                c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, now, InputEvent.BUTTON1_DOWN_MASK, x0, y0,
                    1, false, MouseEvent.BUTTON1));
                c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, now, InputEvent.BUTTON1_DOWN_MASK, x1, y1,
                    0, false, MouseEvent.BUTTON1));
                c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, now, 0, x1, y1, 1, false,
                    MouseEvent.BUTTON1));
            }
        });
    }

    /** The chart range combos of the started demo's tabs: those whose last entry is Manual. */
    private List<JComboBox> manualRanges()
    {
        List<JComboBox> ranges = new ArrayList<JComboBox>();
        // String.valueOf turns a null last entry, such as that of an empty combo, into "null",
        // which does not match.
        for (JComboBox box : find(MFIDemo.getTabbedPaneOf(frame), JComboBox.class))
            if (String.valueOf(box.getItemAt(box.getItemCount() - 1)).startsWith("Manual"))
                ranges.add(box);
        return ranges;
    }

    private static JCheckBox stdevBox(DemoSetupPanel setup)
    {
        // Found by its tooltip text; returns null when no box carries it.
        for (JCheckBox box : find(setup.getView(), JCheckBox.class))
            if (setup.bundle.getString("Calculate_STDEV_tooltip_text").equals(box.getToolTipText()))
                return box;
        return null;
    }

    private static JComboBox modeBox(DemoSetupPanel setup)
    {
        // Found by its second entry; returns null when no box has it.
        for (JComboBox box : find(setup.getView(), JComboBox.class))
            if (box.getItemCount() > 1 && "2: 6g 70Hz".equals(box.getItemAt(1)))
                return box;
        return null;
    }

    /** Selects the register of the given name in a combo of register map entries. */
    private static void select(final JComboBox combo, final String title) throws Exception
    {
        onEdt(new Runnable() {
            public void run()
            {
                // Each item is cast to Setting; the last item with that title is selected, and
                // with no match the selection stays.
                for (int i = 0; i < combo.getItemCount(); i++)
                    if (((Setting) combo.getItemAt(i)).title.equals(title))
                        combo.setSelectedIndex(i);
            }
        });
    }

    /** Sets the text and releases a key, as typing into the field does. */
    private static void type(final JTextField field, final String text) throws Exception
    {
        onEdt(new Runnable() {
            public void run()
            {
                field.setText(text);
                // Each key listener's keyReleased is called directly, without the event queue,
                // with the text already set.
                KeyEvent key = new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_A, 'a');
                for (KeyListener listener : field.getKeyListeners())
                    listener.keyReleased(key);
            }
        });
    }

    private static void press(Container view, String text) throws Exception
    {
        // Clicks the first button whose text matches exactly; an index error follows when none
        // does.
        click(buttons(view, text).get(0));
    }

    private static void click(final AbstractButton button) throws Exception
    {
        onEdt(new Runnable() {
            public void run()
            {
                button.doClick();
            }
        });
    }

    /** Clicks a button whose action opens a modal window. */
    private static void pressLater(final AbstractButton button)
    {
        // Returns at once, so the caller can wait for the modal window the click brings up.
        SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                button.doClick();
            }
        });
    }

    private static List<AbstractButton> buttons(Container view, String text)
    {
        List<AbstractButton> found = new ArrayList<AbstractButton>();
        // Matching is by exact text, so the bundle strings must equal the button labels.
        for (AbstractButton button : find(view, AbstractButton.class))
            if (text.equals(button.getText()))
                found.add(button);
        return found;
    }

    private static <T> List<T> find(Container container, Class<T> type)
    {
        List<T> found = new ArrayList<T>();
        // Depth first: a component is added before the matches inside it, and nested containers
        // are searched to any depth.
        for (Component c : container.getComponents())
        {
            if (type.isInstance(c))
                found.add(type.cast(c));
            if (c instanceof Container)
                found.addAll(find((Container) c, type));
        }
        return found;
    }

    private static boolean isNumber(String text)
    {
        try
        {
            // Null text raises NullPointerException, caught here as false; "NaN" and "Infinity"
            // parse and count as numbers.
            Double.parseDouble(text);
            return true;
        }
        catch (RuntimeException e)
        {
            return false;
        }
    }

    private static Object field(Object owner, String name) throws Exception
    {
        // Looks only at fields declared by the runtime class itself, not at those inherited from
        // superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static Properties load(File file) throws Exception
    {
        Properties properties = new Properties();
        FileInputStream stream = new FileInputStream(file);
        properties.load(stream);
        stream.close();
        return properties;
    }

    /** Waits up to 10 s for a showing dialog holding a component of the given type. */
    private static Component waitForComponent(Class<?> type) throws Exception
    {
        // 200 rounds of 50 ms give the 10 s; only showing JDialogs are searched, from their root
        // panes, and the first match is returned.
        for (int i = 0; i < 200; i++)
        {
            for (Window w : Window.getWindows())
                if (w.isShowing() && w instanceof JDialog)
                {
                    List<?> found = find(((JDialog) w).getRootPane(), type);
                    if (!found.isEmpty())
                        return (Component) found.get(0);
                }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /**
     * Waits for the option pane the program shows, answers it (with the input, if one is given)
     * and returns its message.
     */
    private static String closeMessage(final String input) throws Exception
    {
        final JOptionPane pane = (JOptionPane) waitForComponent(JOptionPane.class);
        onEdt(new Runnable() {
            public void run()
            {
                // The input is set before the value, since setting the value closes the pane.
                if (input != null)
                    pane.setInputValue(input);
                pane.setValue(JOptionPane.OK_OPTION);
            }
        });
        // String.valueOf turns a non-string message into its text, and a null message into "null".
        return String.valueOf(pane.getMessage());
    }
}
