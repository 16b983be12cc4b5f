/*
 * Builds the sensor status screen: one bit panel per register that has a default value, a
 * scrolling event log, a colour legend and buttons to read registers and to clear the log. The
 * constructor fills registerList and registerViews in the same order, so index i in one always
 * matches index i in the other, and every read path and the timer depend on that pairing. Readings
 * passed to addSample wait in the items queue until the poll timer drains them, writes changed
 * status to the log and updates the bit panels. apply registers the listener and starts the timer,
 * and release undoes both. Both register-read paths reset lastStatus and lastGyroStatus to 0 when
 * they finish.
 */
package unnamed;

import fi.murata.ds.demos.MFIDemo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.BadLocationException;

/**
 * Sensor status view.
 */
public final class SensorStatusViewController extends ViewController
        implements ChartController {

    // log area, shows status data counters...
    JTextArea logArea;

    //** Background color of the panels.
    Color backgroundColor;

    /** Determines auto update in millisecs. */
    private Timer pollTimer;

    /** Interesting registers list to read. */
    private ArrayList registerList;

    //** List of register views for data display. */
    protected ArrayList registerViews;
    
    //** For last status bits. */
    int lastStatus;

    //** For last gyro status bits. */
    int lastGyroStatus;

    // view part
    // Top status information panel.
    private RegisterView panel;

    /**
     * Status view.
     *
     * @param context demo application.
     * @param backgroundColor background color of the panels.
     */
    public SensorStatusViewController(MFIDemo context, Color backgroundColor) {
        // The items, device, bundle and logger fields used below are not declared in this class.
        // The interval parsed next comes from a setting, and Integer.parseInt throws
        // NumberFormatException if that setting is missing or not a number, which ends
        // construction.
        super(context);
        // create status data queue list
        items = new Vector();

        // get update interval property value
        int interval = Integer.parseInt(device.
                getSetting("demo.num.update.latency"));

        this.backgroundColor = backgroundColor;

        // Last seen status values.
        lastStatus = 0;
        // Starting both at 0 means that only readings whose status or batteryLevel is non-zero
        // count as a change on the first timer tick.
        lastGyroStatus = 0;

        // This panel is the root that getView returns, and all the content built below is added to
        // it at the end of the constructor.
        panel = new RegisterView(this, (byte) 0);
        panel.setBackground(backgroundColor);
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        //  "Register contents" group
        JPanel statusPanel = new JPanel();
        // A vertical box layout stacks the register bit panels one under another, with a 10 pixel
        // rigid gap after each.
        statusPanel.setLayout(new BoxLayout(statusPanel, BoxLayout.Y_AXIS));
        statusPanel.setBackground(backgroundColor);

        // Build register list
        registerList = new ArrayList();
        registerViews = new ArrayList();
        // Walks every memory and every item in it, and keeps only the settings whose default value
        // is non-null. The order of memories, then of items, fixes the order of registerList and
        // so the order of the panels on screen.
        Iterator iter = device.getMemories().iterator();
        while (iter.hasNext()) {
            Option option = (Option) iter.next();
            Setting entry;
            Setting info;
            Iterator it = option.items.iterator();
            while (it.hasNext()) {
                entry = (Setting) it.next();
                info = entry;
                if (info.getDefaultValue() != null) {
                    registerList.add(info);
                }
            }
        }

        // The register panel is placed in a scroll pane so that a long register list can scroll
        // inside the fixed 400 by 502 size set in the layout below.
        JScrollPane statusPane = new JScrollPane(statusPanel);
        statusPane.setBackground(backgroundColor);
        statusPane.setBorder(BorderFactory.createTitledBorder(
                bundle.getString("Status_view_registers_title")));

        // Every bits panel gets the sensor's model string and a flag that is true only when the
        // device is a SensorDemo.
        String partNo = context.getDevice().getSensorDevice().getModel();
        iter = registerList.iterator();
        while (iter.hasNext()) {
            Setting entry = (Setting) iter.next();
            RegisterBitsPanel bitsPanel = new RegisterBitsPanel(this, entry,
                    device instanceof SensorDemo, partNo);
            statusPanel.add(bitsPanel);
            statusPanel.add(Box.createRigidArea(new Dimension(0, 10)));
            // The panel is added at the same index as its Setting in registerList.
            // readStatusRegistersSlow, readStatusRegistersFast and the timer all look a panel up
            // by that index.
            registerViews.add(bitsPanel);
        }

        // set event log properties
        logArea = new JTextArea();
        logArea.setFont(new Font("SansSerif", Font.PLAIN, 14));
        logArea.setBackground(backgroundColor);
        logArea.setToolTipText(bundle.getString("Status_view_log_tooltip"));
        // The log is read-only for the user and changes only through the timer and the clear
        // button.
        logArea.setEditable(false);

        JScrollPane logPane = new JScrollPane(logArea);
        logPane.setBackground(backgroundColor);
        logPane.setBorder(BorderFactory.createTitledBorder(bundle.
                getString("Status_view_log_title")));

        // create read button
        final JButton readBtn = new JButton(bundle.getString(
                "Status_view_read_regs_btn"));
        readBtn.setToolTipText(bundle.getString(
                "Status_view_read_regs_btn_tooltip"));
        // A press that comes less than 500 ms after the previous one does not fire another action,
        // so a quick double click starts only one read.
        readBtn.setMultiClickThreshhold(500);
        readBtn.addActionListener(new java.awt.event.ActionListener() {

            // @override ActionListener
            public final void actionPerformed(ActionEvent e) {
                // If a measurement is streaming, it is stopped before the register read and
                // restarted afterwards. A measurement that was not running is left stopped.
                boolean streaming = device.isStreaming();
                if (streaming) {
                    device.stopMeasurement();
                }
                // Sensor devices that implement RegisterOutputProtocol use the batch path. All
                // others use the per-register path with the duration logged.
                if (device.getSensorDevice() instanceof RegisterOutputProtocol) {
                    readStatusRegistersFast();
                } else {
                    readStatusRegistersSlow(true);
                }
                if (streaming) {
                    device.restartMeasurement();
                }
            }
        });

        // create log clear button
        final JButton clearBtn = new JButton(bundle.getString(
                "Status_view_clr_log_btn"));
        clearBtn.setToolTipText(bundle.getString(
                "Status_view_clr_log_btn_tooltip"));
        clearBtn.addActionListener(new java.awt.event.ActionListener() {

            // @override ActionListener
            public final void actionPerformed(ActionEvent e) {
                // Passing null empties the whole text area. The bit panels and the last-seen
                // status values are not touched.
                logArea.setText(null);
            }
        });

        // LEDs and their explanation in GUI.
        JPanel legendPanel = new JPanel();
        legendPanel.setBorder(BorderFactory.createTitledBorder(bundle.
                getString("Status_panel_legend_text")));
        legendPanel.setBackground(backgroundColor);
        // The legend has three rows, each an LED next to its label. The LED constructor arguments
        // are not interpreted here.
        LedIndicator redLed = new LedIndicator(0, 0, 15, 15, true, false,
                null, 1, 0);
        JLabel redLabel = new JLabel(bundle.getString(
                "Status_panel_legend_bit1_text"));
        LedIndicator greenLed = new LedIndicator(0, 0, 15, 15, false, false,
                null, 1, 0);
        JLabel greenLabel = new JLabel(bundle.getString(
                "Status_panel_legend_bit0_text"));
        LedIndicator redLed2 = new LedIndicator(0, 0, 15, 15, false, false,
                null, 1, 0);
        // redLed2 is built with the same arguments as greenLed. Setting its off colour to red is
        // the only difference between them.
        redLed2.offColor = Color.RED;
        JLabel redLabel2 = new JLabel(bundle.getString(
                "Status_panel_legend_bit_fail_text"));
        // Horizontally the three LEDs form one column and the three labels a second one.
        // Vertically each LED shares a row with its label.
        GroupLayout legendLayout = new GroupLayout(legendPanel);
        legendPanel.setLayout(legendLayout);
        legendLayout.setAutoCreateGaps(true);
        legendLayout.setAutoCreateContainerGaps(true);
        legendLayout.setHorizontalGroup(legendLayout.createSequentialGroup()
                .addGroup(legendLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(
                redLed, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(
                greenLed, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(
                redLed2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addGroup(
                legendLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(
                redLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(
                greenLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(
                redLabel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));
        legendLayout.setVerticalGroup(legendLayout.createSequentialGroup()
                .addGroup(legendLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(
                redLed, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(
                redLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addGroup(
                legendLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(
                greenLed, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(
                greenLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addGroup(
                legendLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(
                redLed2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(
                redLabel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));

        // This container contains now all the GUI components edited above.
        JPanel contentPanel = new JPanel();
        contentPanel.setBackground(backgroundColor);
        GroupLayout centerLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(centerLayout);
        centerLayout.setAutoCreateGaps(false);
        centerLayout.setAutoCreateContainerGaps(true);
        // Horizontal layout: the left column holds the status pane, 400 wide, above the read
        // button. After a 40 pixel gap comes the right column with the legend and the log, both
        // 450 wide, above the clear button.
        centerLayout.setHorizontalGroup(centerLayout.createSequentialGroup()
                .addGroup(centerLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(
                statusPane, GroupLayout.PREFERRED_SIZE, 400, GroupLayout.PREFERRED_SIZE).addComponent(
                readBtn, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addGap(40).addGroup(
                centerLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(
                legendPanel, GroupLayout.PREFERRED_SIZE, 450, GroupLayout.PREFERRED_SIZE).addComponent(
                logPane, GroupLayout.PREFERRED_SIZE, 450, GroupLayout.PREFERRED_SIZE).addComponent(
                clearBtn, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));
        // Vertical layout: the 502-tall status pane sits beside the legend, a 5 pixel gap and the
        // 380-tall log. Then, after a 10 pixel gap, both buttons share one row.
        centerLayout.setVerticalGroup(centerLayout.createSequentialGroup()
                .addGroup(centerLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(
                statusPane, GroupLayout.PREFERRED_SIZE, 502, GroupLayout.PREFERRED_SIZE).addGroup(centerLayout.createSequentialGroup().addGroup(
                centerLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(
                legendPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addGap(5).addGroup(
                centerLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(
                logPane, GroupLayout.PREFERRED_SIZE, 380, GroupLayout.PREFERRED_SIZE)))).addGap(10).addGroup(
                centerLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(
                readBtn, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(
                clearBtn, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));
        // Linking the horizontal size makes the read and clear buttons the same width, whichever
        // label is longer.
        centerLayout.linkSize(SwingConstants.HORIZONTAL, new Component[]{
                    readBtn,
                    clearBtn
                });

        panel.add(contentPanel);

        // Read all the status registers, done twice.
        readStatusRegisters();

        // Both calls use the slow path with no duration logging. After the second call the panels
        // show its values and both last-seen values are 0.
        readStatusRegisters();

        // print status data to the log area according to given update interval
        pollTimer = new javax.swing.Timer(interval,
                new java.awt.event.ActionListener() {

                    // @override ActionListener
                    public final void actionPerformed(ActionEvent e) {
                        // The queue size is read once. Readings added while this tick runs stay in
                        // the queue for the next tick.
                        int num = items.size();

                        if (num > 0) {
                            SensorReading[] data = new SensorReading[num];
                            try {
                                // read current data
                                for (int i = 0; i < num; i++) {
                                    // Removing at index 0 takes readings oldest first. If the
                                    // queue holds fewer than num elements, remove throws, the
                                    // handler logs the message and this tick ends, and readings
                                    // already removed in this tick are not shown.
                                    data[i] = (SensorReading) items.remove(0);
                                }
                            } catch (ArrayIndexOutOfBoundsException ex) {
                                logger.severe(ex.getMessage());
                                return;
                            }

                            for (int i = 0; i < num; i++) {
                                final SensorReading d = data[i];
                                // A reading counts only when a non-null status differs from
                                // lastStatus, or a non-null batteryLevel differs from
                                // lastGyroStatus. For example, with lastStatus 0 a reading with
                                // status 4 is logged, and a following reading with status 4 and
                                // unchanged batteryLevel is skipped.
                                if ((d.status != null && d.status.intValue() != lastStatus)
                                        || (d.batteryLevel != null && d.batteryLevel.intValue() != lastGyroStatus)) {
                                    final String title = "Time stamp: " + d.timeStamp;
                                    StringBuilder tmp = new StringBuilder(title);
                                    StringBuilder sb = tmp;
                                    if (d.status != null) {
                                        lastStatus = d.status;
                                    }
                                    // A null batteryLevel is replaced by 0 on the reading itself,
                                    // so the intValue call in the failure check below cannot hit a
                                    // null.
                                    if (d.batteryLevel != null) {
                                        lastGyroStatus = d.batteryLevel;
                                    } else {
                                        d.batteryLevel = 0;
                                    }
                                    // The logger text starts as the time stamp plus ": Status OK".
                                    // A reading with no failure writes nothing to the log area and
                                    // is only logged.
                                    sb.append(": Status OK");
                                    // A failure is a non-null, non-zero status or a non-zero
                                    // batteryLevel. In that case the builder is replaced with a
                                    // "Status failure" header, and that header is also written to
                                    // the log area.
                                    if ((d.status != null && d.status.intValue() != 0) || d.batteryLevel.intValue() != 0) {
                                        tmp = new StringBuilder(title + "\nStatus failure: ");
                                        logArea.append(tmp.toString());
                                        tmp = new StringBuilder(tmp);
                                        sb = tmp;

                                        // Each decoder flag that is non-null adds its own message
                                        // plus statusDetails, both to the log area and to the
                                        // logger text. Several flags can be reported for one
                                        // reading, always in this fixed order.
                                        if (d.decoder != null) {
                                            if (d.decoder.channelError != null) {
                                                tmp = new StringBuilder(
                                                        "Return status failed: error of selected channel or common failure\n");
                                                tmp.append(statusDetails(d));
                                                logArea.append(tmp.toString());
                                                sb.append(tmp);
                                            }
                                            if (d.decoder.initError != null) {
                                                tmp = new StringBuilder(
                                                        "Return status failed: Executing initialization\n");
                                                tmp.append(statusDetails(d));
                                                logArea.append(tmp.toString());
                                                sb.append(tmp);
                                            }
                                            if (d.decoder.selfcheckError != null) {
                                                tmp = new StringBuilder(
                                                        "Return status failed: Executing selfcheck\n");
                                                tmp.append(statusDetails(d));
                                                logArea.append(tmp.toString());
                                                sb.append(tmp);
                                            }
                                            if (d.decoder.crcError != null) {
                                                tmp = new StringBuilder(
                                                        "CRC error\n");
                                                tmp.append(statusDetails(d));
                                                logArea.append(tmp.toString());
                                                sb.append(tmp);
                                            }
                                            if (d.decoder.porstError != null) {
                                                tmp = new StringBuilder(
                                                        "Power on reset set (PORST)\n");
                                                tmp.append(statusDetails(d));
                                                logArea.append(tmp.toString());
                                                sb.append(tmp);
                                            }
                                            if (d.decoder.saturatedError != null) {
                                                tmp = new StringBuilder(
                                                        "Signal saturated: SAT\n");
                                                tmp.append(statusDetails(d));
                                                logArea.append(tmp.toString());
                                                sb.append(tmp);
                                            }
                                            if (d.decoder.selfTestError != null) {
                                                tmp = new StringBuilder(
                                                        "Self test failure (ST)\n");
                                                tmp.append(statusDetails(d));
                                                logArea.append(tmp.toString());
                                                sb.append(tmp);
                                            }
                                            if (d.decoder.framingError != null) {
                                                tmp = new StringBuilder(
                                                        "Framing error (FRME)\n");
                                                tmp.append(statusDetails(d));
                                                logArea.append(tmp.toString());
                                                sb.append(tmp);
                                            }
                                            if (d.decoder.accelParityError != null) {
                                                tmp = new StringBuilder(
                                                        "Accelerometer data parity error (dPar)\n");
                                                tmp.append(statusDetails(d));
                                                logArea.append(tmp.toString());
                                                sb.append(tmp);
                                            }
                                            if (d.decoder.gyroParityError != null) {
                                                tmp = new StringBuilder(
                                                        "Gyroscope data parity error (dPar)\n");
                                                tmp.append(statusDetails(d));
                                                logArea.append(tmp.toString());
                                                sb.append(tmp);
                                            }
                                            if (d.decoder.fixedBitError != null) {
                                                tmp = new StringBuilder(
                                                        "Fixed bit error\n");
                                                tmp.append(statusDetails(d));
                                                logArea.append(tmp.toString());
                                                sb.append(tmp);
                                            }
                                            if (d.decoder.commandError != null) {
                                                tmp = new StringBuilder(
                                                        "Command error\n");
                                                tmp.append(statusDetails(d));
                                                logArea.append(tmp.toString());
                                                sb.append(tmp);
                                            }
                                        }
                                        // A blank line ends each failure entry in the log area.
                                        logArea.append("\n");

                                        // do not let this grow too big...
                                        if (logArea.getDocument().getLength()
                                                > 100000) {
                                            // When the log passes 100000 characters, the whole
                                            // text is removed rather than trimmed. This check runs
                                            // only after a failure entry.
                                            try {
                                                logArea.getDocument().remove(0,
                                                        logArea.getDocument().getLength());
                                            } catch (BadLocationException ble) {
                                                // ignore...
                                            }
                                        }

                                        // if raw data exists
                                        if (device.isReadStatusRegisters()
                                                && d.deviceName != null) {
                                            // String.split treats the separator as a regular
                                            // expression. Piece i updates the panel at index i
                                            // with false as the second argument, where the read
                                            // methods pass true. There must not be more pieces
                                            // than panels, or get throws.
                                            final String separator = device.getSensorDevice().getSeparator();
                                            String[] values = d.deviceName.split(
                                                    separator);
                                            for (int index = 0; index
                                                    < values.length; index++) {
                                                // This local variable hides the panel field, which
                                                // holds the root view.
                                                RegisterBitsPanel panel = (RegisterBitsPanel) registerViews.get(index);
                                                panel.setValue(values[index], false);
                                            }
                                        }
                                    }
                                    // Every reading that passed the change test reaches the
                                    // logger, whether it was OK or a failure.
                                    logger.info(sb.toString());
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Get "current user interface" view.
     *
     * @override ViewController
     */
    public final BaseView getView() {
        // Returns the root panel built in the constructor, which holds the whole screen.
        return panel;
    }

    /**
     * Add status data to measurement data list
     *
     * @param data input data
     */
    public final void addSample(SensorReading data) {
        // Only queues the reading. It is shown at the next timer tick. items is a Vector, whose
        // add and remove are synchronized.
        items.add(data);
    }

    // --------------------------------------------------------------------------

    private void readStatusRegisters() {
        // The constructor uses this form, so its two reads do not log their duration.
        readStatusRegistersSlow(false);
    }

    /**
     * Read status registers.
     *
     * @param log <code>true</code> to log the duration of the read.
     */
    private void readStatusRegistersSlow(boolean log) {
        logger.info("SensorStatusViewController.readStatusRegistersSlow");
        // The start time is turned into a duration only when log is true.
        long timeSum = System.currentTimeMillis();
        for (int index = 0; index < registerList.size(); index++) {
            Setting entry = (Setting) registerList.get(index);
            final Setting entry2 = entry;
            final Setting entry3 = entry;
            final Option op = entry.option;
            String value;
            // AbstractMultiAsicDemoSystem is tested first, so an observer that is both uses readRegister4.
            // Addresses are lower-case hex with no prefix or padding, e.g. index 26 is sent as
            // "1a".
            if (device instanceof AbstractMultiAsicDemoSystem) {
                // The demo system types read with the Option object itself. Any other device reads
                // with the option's label. Every branch sends the same hex address.
                AbstractMultiAsicDemoSystem demoSystem = (AbstractMultiAsicDemoSystem) device;
                value = demoSystem.readRegister(entry2.option, Integer.toHexString(entry2.index));
            } else if (device instanceof AbstractDemoSystem) {
                AbstractDemoSystem demoSystem = (AbstractDemoSystem) device;
                value = demoSystem.readRegister(entry2.option, Integer.toHexString(entry2.index));
            } else {
                value = device.readRegister(op.label, Integer.toHexString(entry2.index));
            }

            // The address is logged in hex followed by "h". The value is logged as returned, also
            // followed by "h".
            logger.info("memory: " + op + ": name: " + entry2.title + ", addr: " + Integer.toHexString(entry2.index) + "h, value: " + value + "h");

            // The panel is found by the same index as the setting, which relies on the pairing
            // made in the constructor.
            RegisterBitsPanel bitsPanel = (RegisterBitsPanel) registerViews.get(index);
            bitsPanel.setValue(value, true);
        }
        if (log) {
            timeSum = System.currentTimeMillis() - timeSum;
            logger.info("SensorStatusViewController.readStatusRegistersSlow: duration_ms: " + timeSum);
        }
        // After the reset, the next reading with a non-zero status or batteryLevel counts as
        // changed and is logged again, even if the value was seen before the read.
        lastStatus = 0;
        lastGyroStatus = 0;
    }

    /**
     * Read status registers.
     *
     * @callgraph
     */
    public final void readStatusRegistersFast() {
        logger.info("SensorStatusViewController.readStatusRegistersFast");
        long timeSum = System.currentTimeMillis();
        // Builds one ChecksumUtil per register, in registerList order. Its field, register and
        // hexAddress values fill the parallel arrays below.
        Vector checks = new Vector();
        for (int k = 0; k < registerList.size(); ++k) {
            final int index = k;
            final Setting entry = (Setting) registerList.get(index);
            final Setting info = entry;
            final Setting nfo = entry;
            final Option option = entry.option;
            checks.add(new ChecksumUtil(this, info, option));
        }

        // Prepare API calls.
        Option[] fields = new Option[checks.size()];
        String[] commands = new String[checks.size()];
        Setting[] registers = new Setting[checks.size()];
        String[] addresses = new String[checks.size()];
        for (int i = 0; i < checks.size(); ++i) {
            ChecksumUtil check  = (ChecksumUtil) checks.get(i);
            fields[i] = check.field;
            commands[i] = check.field.label;
            registers[i] = check.register;
            addresses[i] = check.hexAddress;
        }

        String[] values;
        // Only an AbstractMultiAsicDemoSystem reads every register in one batch call. Other
        // devices fall back to one read per register, the same as the slow path.
        if (device instanceof AbstractMultiAsicDemoSystem) {
            values = ((AbstractMultiAsicDemoSystem) device).readRegisters(fields, addresses);
        } else {
            values = new String[registerList.size()];
            for (int i = 0; i < registerList.size(); ++i) {
                Setting entry = (Setting) registerList.get(i);
                if (device instanceof AbstractDemoSystem) {
                    values[i] = ((AbstractDemoSystem) device).readRegister(entry.option, Integer.toHexString(entry.index));
                } else {
                    values[i] = device.readRegister(entry.option.label, Integer.toHexString(entry.index));
                }
            }
        }

        // Log the read values.
        for (int i = 0; i < checks.size(); ++i) {
            ChecksumUtil check = (ChecksumUtil) checks.get(i);
            fields[i] = check.field;
            registers[i] = check.register;
            addresses[i] = check.hexAddress;
            // Logs each register with the value at the same index as its check, so the batch
            // result must follow the order of the addresses it was given.
            logger.info("memory: " + fields[i] + ": name: " + check.register.title + ", addr: " + Integer.toHexString(check.register.index) + "h, value: " + values[i] + "h");
        }

        // Loops over the returned values, so a batch result longer than registerViews would make
        // get throw.
        for (int i = 0; i < values.length; ++i) {
            String value = values[i];
            RegisterBitsPanel bitsPanel = (RegisterBitsPanel) registerViews.get(i);
            bitsPanel.setValue(value, true);
        }
        // The same reset as in the slow path, so the next non-zero status is logged even if it is
        // unchanged.
        lastStatus = 0;
        lastGyroStatus = 0;
    }

    /**
     * Enable status data update and event logging.
     *
     * @override ViewController
     */
    public final void apply(SensorRemote data) {
        // A RemoteException while adding the listener is only printed, and the timer still starts.
        // In that case the timer polls a queue that may get no readings.
        try {
            data.addReadingListener(this);
        } catch (RemoteException re) {
            re.printStackTrace();
        }

        // start auto update
        pollTimer.start();
    }

    /**
     * Stops data update and event logging.
     *
     * @override ViewController
     */
    public final void release(SensorRemote data) {
        // The timer stops first, so no tick runs while the listener is removed. Readings still
        // queued stay in items until a later apply restarts the timer.
        pollTimer.stop();
        try {
            data.removeReadingListener(this);
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
    }

    // shows a message dialog on the event dispatch thread
    void showMessage(String message, String title) {
        // The dialog runs later on the event dispatch thread. Once the user closes it,
        // StatusMessageDialog calls device.rearmMotionDetection.
        SwingUtilities.invokeLater(new StatusMessageDialog(this, message, title));
    }

    // return some details for the status bytes
    private String statusDetails(SensorReading reading) {
        // Returns an empty string unless the setting is "true" in any letter case. Boolean.valueOf
        // treats a missing setting as false.
        String st = "";
        if (Boolean.valueOf(device.getSetting(
                "demo.show.detailed.status.info")).booleanValue()) {
            // Only one rate axis is reported, checked in the order z, then y, then x. All
            // acceleration axes that are present are listed.
            if (reading.gyroZ != null) {
                st += "Rate z = " + reading.gyroZ + " (unfiltered "
                        + reading.gyroZUnfiltered + ")\r\n";
            } else {
                if (reading.gyroY != null) {
                    st += "Rate y = " + reading.gyroY + " (unfiltered "
                            + reading.gyroYUnfiltered + ")\r\n";
                } else {
                    if (reading.gyroX != null) {
                        st += "Rate x = " + reading.gyroX + " (unfiltered "
                                + reading.gyroXUnfiltered + ")\r\n";
                    }
                }
            }
            if (reading.accelZ != null) {
                st += "Acc z = " + reading.accelZ + " (unfiltered "
                        + reading.accelZUnfiltered + ")\r\n";
            }
            if (reading.accelY != null) {
                st += "Acc y = " + reading.accelY + " (unfiltered "
                        + reading.accelYUnfiltered + ")\r\n";
            }
            if (reading.accelX != null) {
                st += "Acc x = " + reading.accelX + " (unfiltered "
                        + reading.accelXUnfiltered + ")\r\n";
            }
            // The OUT line shows accelZMin, with accelZMax in the place of the unfiltered value.
            if (reading.accelZMin != null) {
                st += "OUT = " + reading.accelZMin + " (unfiltered "
                        + reading.accelZMax + ")\r\n";
            }
            if (reading.supplyVoltage != null) {
                st += "VDD = " + reading.supplyVoltage + "\r\n";
            }
            if (reading.gyroTemperature != null) {
                st += "Gyro temperature = " + reading.gyroTemperature + "\r\n";
            }
            if (reading.accelTemperature != null) {
                st += "Acc temperature = " + reading.accelTemperature + "\r\n";
            }
            // Lists the pin values separated by commas. For example, values 1, 0 and 1 give "Pins:
            // 1, 0, 1".
            if (reading.rawDataLines != null) {
                st += "Pins: ";
                for (int i = 0; i < reading.rawDataLines.length; i++) {
                    st += reading.rawDataLines[i];
                    if (i + 1 < reading.rawDataLines.length) {
                        st += ", ";
                    }
                }
                st += "\r\n";
            }
            if (reading.status != null) {
                st += "Status = " + reading.status + "\r\n";
            }
            if (reading.batteryLevel != null) {
                st += "Gyro status = " + reading.batteryLevel + "\r\n";
            }
            if (reading.deviceName != null) {
                st += "Raw status data: " + reading.deviceName + "\r\n";
            }
        }
        // Each line in the result ends with "\r\n", and the caller appends the result directly
        // after the error message.
        return st;
    }

}
