/*
 * Builds a read-only information view laid out as a two-column GroupLayout grid, with captions on
 * the left and values on the right. Board, OS, JVM, driver version and processor count are read
 * once in the constructor. The memory, uptime and connection-error labels start as placeholders
 * and are filled by a one-second Swing timer whose MemoryUpdateListener reads this object's
 * package-private labels and contentPane. apply starts that timer and loads traceability text for
 * two device types, and release stops it, so the constructor must run before either. The
 * traceability row exists only when the inherited device is one of those two types.
 */
package unnamed;

import fi.murata.ds.demos.MFIDemo;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;

import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.GroupLayout.ParallelGroup;
import javax.swing.GroupLayout.SequentialGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.Timer;

/**
 * View to display information about the demo, including name, board, sensor, operating system, JVM, FTDI driver,
 * memory and uptime.
 */
public final class AboutPanel extends ViewController {

	/**
	 * The actual container holding the demo view.
	 */
	protected AboutPanelHolder contentPane;

	/**
	 * The timer job in charge of updating memory in the about view.
	 */
	private Timer refreshTimer;

	/**
	 * Display of the application name.
	 */
	private JLabel appNameLabel;

	/**
	 * Display of the board info.
	 */
	public JTextPane boardInfo;

	/**
	 * Display of the sensor info.
	 */
	public JTextPane sensorInfo;

	/**
	 * Display of the traceability data.
	 */
	private JTextPane traceInfo;

	/**
	 * Display of the maximum memory of the heap.
	 */
	JLabel maxMemLabel;

	/**
	 * Display of the free memory in the heap.
	 */
	JLabel freeMemLabel;

	/**
	 * Display of the total memory in the heap.
	 */
	JLabel usedMemLabel;

	/**
	 * Display of the current uptime as "hh:mm:ss".
	 */
	JLabel uptimeLabel;

	/**
	 * Display of errors that occurred during communication.
	 */
	JLabel connErrsLabel;

	/**
	 * Builds up the panel.
	 */
	public AboutPanel(MFIDemo demo, Color bg, String appName, String appInfo, Image icon) {
		// The superclass constructor must come first in Java, and the inherited device and bundle
		// fields read throughout this constructor are only used after it.
		super(demo);

		// The FlowLayout given here is replaced by the GroupLayout set further down, so only the
		// background colour set on this panel lasts.
		JPanel gridPanel = new JPanel(new FlowLayout());
		gridPanel.setBackground(bg);

		// small data block
		int smallLabelFontsize = 14;
		// The application name uses the 22-point size, while the version and info lines use 14
		// points.
		int mediumLabelFontsize = 22;

		// icon panel
		JPanel iconPanel = new JPanel();
		// A vertical box stacks the icon label; its width in the grid is fixed by the 310-pixel
		// preferred size given to the icon column below.
		iconPanel.setLayout(new BoxLayout(iconPanel, BoxLayout.Y_AXIS));
		iconPanel.setBackground(bg);

		// icon
		int downsize = 3;
		// Zero is the value of SwingConstants.CENTER, so the scaled icon is centred horizontally
		// within its label.
		int centered = 0;
		// Integer division by three shrinks both sides, so a 930 by 600 image becomes 310 by 200,
		// which matches the 310-pixel width given to the icon column in the grid.
		int newWidth = icon.getWidth(demo) / downsize;
		int newHeight = icon.getHeight(demo) / downsize;
		// The scaled image is wrapped in an ImageIcon because a JLabel displays icons, not raw
		// images.
		ImageIcon scaledIcon = new ImageIcon(ChecksumUtil.scaleImage(icon, newWidth, newHeight));
		JLabel iconLabel = new JLabel(scaledIcon, centered);
		iconPanel.add(iconLabel);

		// app info panel
		JPanel appInfoPanel = new JPanel();
		appInfoPanel.setBackground(bg);
		appInfoPanel.setLayout(new BoxLayout(appInfoPanel, BoxLayout.Y_AXIS));

		// application name
		appNameLabel = new JLabel(appName);
		// The name is the only 22-point text, so it stands out above the version and info lines.
		appNameLabel.setFont(new Font(Font.SANS_SERIF, Font.BOLD, mediumLabelFontsize));

		// version
		JLabel appVersionLabel = new JLabel(appInfo);
		appVersionLabel.setFont(new Font(Font.SANS_SERIF, Font.BOLD, smallLabelFontsize));

		// info
		JLabel appInfoLabel = new JLabel(bundle.getString("About_view_app_info"));
		appInfoLabel.setFont(new Font(Font.SANS_SERIF, Font.BOLD, smallLabelFontsize));

		// collect app-info
		appInfoPanel.add(appNameLabel);
		// The Y_AXIS box stacks name, version and info from top to bottom in the order they are
		// added.
		appInfoPanel.add(appVersionLabel);
		appInfoPanel.add(appInfoLabel);

		// board label
		JLabel bLab = new JLabel(bundle.getString("About_view_demo_board"));

		// board field
		boardInfo = new JTextPane();
		// Board name and version are joined with one space and read only here, so a later change
		// on the board is not shown by this class.
		boardInfo.setText(device.getBoardName() + " " + device.getBoardVersion());
		// A non-editable JTextPane with no background and no border looks like a label but still
		// lets the user select and copy the text.
		boardInfo.setBackground(null);
		boardInfo.setEditable(false);
		boardInfo.setBorder(null);

		// sensor label
		JLabel sLab = new JLabel(bundle.getString("About_view_sensor"));

		// sensor field
		sensorInfo = new JTextPane();
		// The sensor pane starts as "-" and is public; nothing in this class writes to it after
		// this.
		sensorInfo.setText("-");
		sensorInfo.setBackground(null);
		sensorInfo.setEditable(false);
		sensorInfo.setBorder(null);

		// trace label
		JLabel tLab = new JLabel("Traceability data:");

		// trace field
		traceInfo = new JTextPane();
		// This pane keeps "-" until apply supplies traceability text for one of the two supported
		// device types.
		traceInfo.setText("-");
		traceInfo.setBackground(null);
		traceInfo.setEditable(false);
		traceInfo.setBorder(null);

		// os label
		JLabel osLab = new JLabel(bundle.getString("About_view_os"));

		// os name
		String osString = System.getProperty("os.name") + " (" + System.getProperty("os.arch") + ")";
		JLabel osInfo = new JLabel(osString);

		// java label
		JLabel jvmiLab = new JLabel(bundle.getString("About_view_java"));

		// java version
		String jvmString = System.getProperty("java.vendor") + " " + System.getProperty("sun.arch.data.model")
				+ " bit JVM " + System.getProperty("java.version");
		// The text joins vendor, the data model from sun.arch.data.model, the words " bit JVM "
		// and the Java version; any property a JVM does not set shows as "null".
		JLabel jvmInfo = new JLabel(jvmString);

		// FTDI label
		JLabel ftdiLab = new JLabel(bundle.getString("About_view_ftdi"));

		// FTDI version
		String ftdiString = "-";
		SerialDevice serialIf = device.getBoard().getConnection();
		// Only a UsbTransport reports a driver version. Any other serial device, or null
		// (instanceof is false for null), leaves "-". device.getBoard() must be non-null
		// here.
		if (serialIf instanceof UsbTransport == true) {
			ftdiString = ((UsbTransport) serialIf).getDriverVersion();
		}
		// The label shows either the USB driver version or the "-" placeholder chosen above.
		JLabel ftdiInfo = new JLabel(ftdiString);

		// cpu label
		JLabel cpuLab = new JLabel(bundle.getString("About_view_cpu"));
		// The processor count is taken once at construction and is not refreshed by the timer.
		JLabel cpuInfo = new JLabel(String.valueOf(Runtime.getRuntime().availableProcessors()));

		// max memory label
		JLabel maxmLab = new JLabel(bundle.getString("About_view_max_mem"));

		// max memory
		maxMemLabel = new JLabel("-");

		// free memory label
		JLabel freemLab = new JLabel(bundle.getString("About_view_free_mem"));

		// free memory
		freeMemLabel = new JLabel("-");

		// used memory label
		JLabel usedmLab = new JLabel(bundle.getString("About_view_used_mem"));

		// used memory
		usedMemLabel = new JLabel("-");

		// uptime label
		JLabel uptimLab = new JLabel(bundle.getString("About_view_uptime"));

		// uptime
		uptimeLabel = new JLabel("");

		// conn errs label
		JLabel consLab = new JLabel(bundle.getString("About_view_conn_errs"));

		// conn errs
		connErrsLabel = new JLabel("");

		// group layout
		GroupLayout layout = new GroupLayout(gridPanel);
		// GroupLayout needs every component placed in both the horizontal and the vertical group;
		// one missing from either axis causes an IllegalStateException when the panel is laid out.
		gridPanel.setLayout(layout);

		// setup layout
		layout.setAutoCreateGaps(true);
		// Automatic gaps add default spacing between neighbouring components and around the panel
		// edge, on top of the explicit gaps of 20, 30 and 10 pixels added below.
		layout.setAutoCreateContainerGaps(true);

		// horizontal component alignment
		SequentialGroup hGroup = layout.createSequentialGroup();

		// left row
		ParallelGroup leftCol = layout.createParallelGroup(Alignment.LEADING);
		// With minimum and maximum both set to PREFERRED_SIZE, each component is pinned to its
		// preferred size; the icon panel asks for 310 pixels, so the left column is at least that
		// wide.
		leftCol.addComponent(iconPanel, GroupLayout.PREFERRED_SIZE, 310, GroupLayout.PREFERRED_SIZE);
		leftCol.addComponent(bLab, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		leftCol.addComponent(sLab, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		// This type test must match the ones for the right column and for the fourth row; if only
		// one of them changes, traceInfo or its caption ends up in one axis only and GroupLayout
		// fails.
		if (device instanceof SCC3XXDemoSystem || device instanceof FilterSettings) {
			leftCol.addComponent(tLab, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		}
		leftCol.addComponent(osLab, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		leftCol.addComponent(jvmiLab, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		leftCol.addComponent(ftdiLab, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		leftCol.addComponent(cpuLab, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		leftCol.addComponent(maxmLab, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		leftCol.addComponent(freemLab, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		leftCol.addComponent(usedmLab, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		leftCol.addComponent(uptimLab, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		leftCol.addComponent(consLab, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);

		// The horizontal order is left column, a fixed 20-pixel gap, then the right column.
		hGroup.addGroup(leftCol);

		// horizontal gap
		hGroup.addGap(20);

		// right row
		ParallelGroup rightCol = layout.createParallelGroup(Alignment.LEADING);
		// The application info block asks for 400 pixels, which sets the minimum width of the
		// value column.
		rightCol.addComponent(appInfoPanel, GroupLayout.PREFERRED_SIZE, 400, GroupLayout.PREFERRED_SIZE);
		rightCol.addComponent(boardInfo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		rightCol.addComponent(sensorInfo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
				GroupLayout.PREFERRED_SIZE);
		if (device instanceof SCC3XXDemoSystem || device instanceof FilterSettings) {
			rightCol
					.addComponent(traceInfo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		}
		rightCol.addComponent(osInfo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		rightCol.addComponent(jvmInfo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		rightCol.addComponent(ftdiInfo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		rightCol.addComponent(cpuInfo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		rightCol
				.addComponent(maxMemLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		rightCol
				.addComponent(freeMemLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		rightCol
				.addComponent(usedMemLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		rightCol.addComponent(uptimeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		rightCol
				.addComponent(connErrsLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);

		hGroup.addGroup(rightCol);

		// Horizontally the grid is two columns; vertically, set next, it is a sequence of rows
		// that each pair a caption with its value.
		layout.setHorizontalGroup(hGroup);

		// vertical component alignment
		SequentialGroup vGroup = layout.createSequentialGroup();

		// 1st row
		ParallelGroup firstRow = layout.createParallelGroup(Alignment.LEADING);
		// The first row's height is that of the taller of the icon panel and the app info block,
		// since both share one parallel group.
		firstRow.addComponent(iconPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		firstRow.addComponent(appInfoPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
				GroupLayout.PREFERRED_SIZE);

		// A 30-pixel gap separates the header row from the device rows, and another 30-pixel gap
		// separates those from the system rows.
		vGroup.addGroup(firstRow);

		// vertical gap
		vGroup.addGap(30);

		// 2nd row
		ParallelGroup secondRow = layout.createParallelGroup(Alignment.LEADING);
		secondRow.addComponent(bLab, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		secondRow.addComponent(boardInfo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
				GroupLayout.PREFERRED_SIZE);

		vGroup.addGroup(secondRow);

		// 3rd row
		ParallelGroup thirdRow = layout.createParallelGroup(Alignment.LEADING);
		thirdRow.addComponent(sLab, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		thirdRow.addComponent(sensorInfo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);

		vGroup.addGroup(thirdRow);

		// 4th row
		if (device instanceof SCC3XXDemoSystem || device instanceof FilterSettings) {
			// This row is built only under the same type test as the two columns, keeping
			// traceInfo present in both axes or in neither.
			ParallelGroup fourthRow = layout.createParallelGroup(Alignment.LEADING);
			fourthRow.addComponent(tLab, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
			fourthRow.addComponent(traceInfo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);

			vGroup.addGroup(fourthRow);
		}

		// vertical gap
		vGroup.addGap(30);

		// 5th row
		ParallelGroup fifthRow = layout.createParallelGroup(Alignment.LEADING);
		fifthRow.addComponent(osLab, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		// The system rows for OS, JVM and driver version follow directly, with only the automatic
		// gaps between them.
		fifthRow.addComponent(osInfo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);

		vGroup.addGroup(fifthRow);

		// 6th row
		ParallelGroup sixthRow = layout.createParallelGroup(Alignment.LEADING);
		sixthRow.addComponent(jvmiLab, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		sixthRow.addComponent(jvmInfo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);

		vGroup.addGroup(sixthRow);

		// 7th row
		ParallelGroup seventhRow = layout.createParallelGroup(Alignment.LEADING);
		seventhRow.addComponent(ftdiLab, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		seventhRow.addComponent(ftdiInfo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);

		vGroup.addGroup(seventhRow);

		// vertical gap
		vGroup.addGap(10);

		// 8th row
		ParallelGroup eighthRow = layout.createParallelGroup(Alignment.LEADING);
		// Processor and memory rows form a group that follows a 10-pixel gap after the driver row.
		eighthRow.addComponent(cpuLab, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		eighthRow.addComponent(cpuInfo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);

		vGroup.addGroup(eighthRow);

		// 9th row
		ParallelGroup ninthRow = layout.createParallelGroup(Alignment.LEADING);
		ninthRow.addComponent(maxmLab, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		// The memory value labels hold "-" until the first timer tick after apply; the listener
		// writes kilobytes, computed as bytes divided by 1024.
		ninthRow.addComponent(maxMemLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);

		vGroup.addGroup(ninthRow);

		// 10th row
		ParallelGroup tenthRow = layout.createParallelGroup(Alignment.LEADING);
		tenthRow.addComponent(freemLab, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		tenthRow.addComponent(freeMemLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);

		vGroup.addGroup(tenthRow);

		// 11th row
		ParallelGroup elevenRow = layout.createParallelGroup(Alignment.LEADING);
		elevenRow.addComponent(usedmLab, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		elevenRow
				.addComponent(usedMemLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);

		vGroup.addGroup(elevenRow);

		// vertical gap
		vGroup.addGap(10);

		// 12th row
		ParallelGroup twelfthRow = layout.createParallelGroup(Alignment.LEADING);
		twelfthRow.addComponent(uptimLab, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		// The uptime and connection-error labels start empty and are only filled while the timer
		// runs and the view is visible.
		twelfthRow.addComponent(uptimeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);

		vGroup.addGroup(twelfthRow);

		// 13th row
		ParallelGroup thirteenthRow = layout.createParallelGroup(Alignment.LEADING);
		thirteenthRow.addComponent(consLab, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		thirteenthRow.addComponent(connErrsLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
				GroupLayout.PREFERRED_SIZE);

		vGroup.addGroup(thirteenthRow);

		layout.setVerticalGroup(vGroup);

		// add grid layout container
		contentPane = new AboutPanelHolder(this);
		// This holder is what getView returns, and the timer listener checks its visibility before
		// it refreshes anything.
		contentPane.setBackground(bg);
		contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
		// The timer created next fires every 1000 ms but is not started here; apply starts it and
		// release stops it.
		contentPane.add(gridPanel);

		// create a job to do the update every second
		refreshTimer = new Timer(1000, new MemoryUpdateListener(this));

	}

	/**
	 * @return the view
	 */
	@Override
	public final BaseView getView() {
		// The same holder instance built in the constructor is returned on every call.
		return contentPane;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void apply(SensorRemote remote) {

		// launch background job to update memory label
		refreshTimer.start();

		// read and display Traceability data if existing
		if (remote instanceof SCC3XXDemoSystem) {
			// The device type that decides whether the traceability row exists is checked on the
			// inherited device in the constructor, while this text comes from the passed remote;
			// it is only visible if the constructor added that row.
			String info = ((SCC3XXDemoSystem) remote).getTraceabilityText();
			traceInfo.setText(info);
		} else if (remote instanceof FilterSettings) {
			String info = ((FilterSettings) remote).getTraceabilityText();
			// A remote of any other type leaves the pane's previous text, initially "-",
			// unchanged.
			traceInfo.setText(info);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void release(SensorRemote remote) {
		// stop refresh job
		refreshTimer.stop();
	}

}
