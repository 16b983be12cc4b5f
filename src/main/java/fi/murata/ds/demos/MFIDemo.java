package fi.murata.ds.demos;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.TrayIcon.MessageType;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import unnamed.AboutPanel;
import unnamed.AbstractImuSensor;
import unnamed.AccelerationChartPanel;
import unnamed.AccelerometerChartPanel;
import unnamed.AccelerometerPanel;
import unnamed.AccelRangeSettings;
import unnamed.AlertDialogTask;
import unnamed.AsicDemoSensor;
import unnamed.BaseDemoFrame;
import unnamed.BaseView;
import unnamed.BluetoothToggleListener;
import unnamed.BoardAddressPrompt;
import unnamed.BoardType;
import unnamed.BubbleDemoPanel;
import unnamed.ChecksumUtil;
import unnamed.DeferredRefreshListener;
import unnamed.DemoActionListener;
import unnamed.DemoStopListener;
import unnamed.BoardInfoRefreshListener;
import unnamed.DemoAsicSystem;
import unnamed.DemoBaseSystem;
import unnamed.DemoCallbacks;
import unnamed.DemoDescriptor;
import unnamed.DemoInvokeListener;
import unnamed.DemoLauncher;
import unnamed.DemoSelectionListener;
import unnamed.DemoSensor;
import unnamed.SCR3XXDemoSystem;
import unnamed.DemoSensorController;
import unnamed.DemoSetupPanel;
import unnamed.DemoStartListener;
import unnamed.DemoSystem;
import unnamed.DesktopCapabilities;
import unnamed.DialogTask;
import unnamed.DisconnectErrorDialogTask;
import unnamed.DisconnectListener;
import unnamed.ErrorDialogTask;
import unnamed.FftPanel;
import unnamed.FilterSettings;
import unnamed.FilteredDemoSystem;
import unnamed.FpgaSensorDemo;
import unnamed.FusionDemoSensor;
import unnamed.GyroChartPanel;
import unnamed.GyroDisplayPanel;
import unnamed.GyroRangeSettings;
import unnamed.ManualOpenListener;
import unnamed.MessageDialogTask;
import unnamed.MfiDemoListener;
import unnamed.MotionDetectSensor;
import unnamed.OneAxisDemoSystem;
import unnamed.PressureAltitudeChartPanel;
import unnamed.PressureSensorLogger;
import unnamed.ProbeBase;
import unnamed.RangeSensorDemo;
import unnamed.RegisterEditor;
import unnamed.RegisterPanel;
import unnamed.RegisterSetupPanel;
import unnamed.RemoteControlServer;
import unnamed.SCC3XXDemoSystem;
import unnamed.SCH16XXDemoSystem;
import unnamed.Sca3000Demo;
import unnamed.Sca3300Demo;
import unnamed.SelectionToggleListener;
import unnamed.SensorChartPanel;
import unnamed.AccelerationGyroChartPanel;
import unnamed.GyroInclinometerChartPanel;
import unnamed.InclinometerChartPanel;
import unnamed.SensorDemo;
import unnamed.SensorImageListener;
import unnamed.SensorRemote;
import unnamed.SensorStatusViewController;
import unnamed.SpiTestPanel;
import unnamed.SupportSiteListener;
import unnamed.TiltDemoSystem;
import unnamed.TrayNotifier;
import unnamed.TwoAxisDemoSystem;
import unnamed.ViewController;
import unnamed.ViewIds;
import unnamed.WarningDialogTask;

/**
 * The main application window. Its first tab is the setup window, where a demo, a connection, a
 * board and a sensor are chosen; a started demo adds one tab per view of the demo and the About
 * tab.
 */
public class MFIDemo extends BaseDemoFrame implements DemoCallbacks {

	private static final long serialVersionUID = 1L;

	/**
	 * Logging facility.
	 */
	private static final Logger logger = Logger.getLogger(MFIDemo.class.getName());

	/**
	 * The version reported in the About tab and to remote-control clients.
	 */
	private static final String VERSION = "1.0";

	/**
	 * The list of demos shipped with the program, relative to the working directory.
	 */
	private static final String DEMOS_FILE = "etc" + File.separator + "data" + File.separator + "demos.xml";

	/**
	 * Background of the view tabs.
	 */
	private static final Color BACKGROUND = Color.WHITE;

	/**
	 * Whether the remote-control worker starts with the window: set when the settings give its
	 * port.
	 */
	private static boolean autoStart = false;

	/**
	 * The demo systems and the remote-control server print no extra console output.
	 */
	private static final boolean verbose = false;

	/**
	 * The packed size of the setup window.
	 */
	private static Rectangle windowBounds;

	/**
	 * The directory of the user manual, with a trailing separator.
	 */
	private static String docsDir = "docs" + File.separator;

	/**
	 * etc/data/common.properties, read for the language, the Bluetooth flag and the remote port.
	 */
	private Properties settings = new Properties();

	private Locale locale = Locale.US;

	private Image appIcon;

	private TrayNotifier tray;

	private DesktopCapabilities capabilities;

	private RemoteControlServer remoteServer;

	/**
	 * The demos read from DEMOS_FILE; entry n is item n + 1 of the demo selector.
	 */
	private List demoList;

	/**
	 * The views of the running demo, the About tab last; null while no demo runs.
	 */
	private ViewController[] views;

	private JComboBox demoSelector = new JComboBox();
	private JLabel sensorImage = new JLabel();
	private JTextArea infoText = new JTextArea(4, 30);
	private JComboBox connectionSelector = new JComboBox(new String[] { "USB", "Serial port", "Ethernet", "TCP" });
	private JComboBox boardTypeSelector = new JComboBox();
	private JLabel boardImage = new JLabel();
	private DefaultListModel boardListModel = new DefaultListModel();
	private JList boardList = new JList(boardListModel);
	private JButton rescanButton = new JButton();
	private JButton connectButton = new JButton();
	private JButton disconnectButton = new JButton();
	private JList sensorList = new JList();
	private JCheckBox autoDetectBox = new JCheckBox();
	private JCheckBox bluetoothBox = new JCheckBox();
	private JButton startButton = new JButton();
	private JButton stopButton = new JButton();
	private JLabel boardInfo = new JLabel("-");
	private JLabel sensorInfo = new JLabel("-");
	private JButton manualButton = new JButton();
	private JButton supportButton = new JButton();

	/**
	 * Builds the setup window: reads the settings, the text bundle and the demo list, then lays out
	 * the controls and wires their listeners.
	 */
	public MFIDemo() {
		try {
			FileInputStream stream = new FileInputStream("etc" + File.separator + "data" + File.separator + "common.properties");
			settings.load(stream);
			stream.close();

			// Fields 1 and 2 of demo.language are the language and the country.
			String[] parts = settings.getProperty("demo.language").split(",");
			locale = new Locale(parts[1], parts[2]);
			autoStart = settings.getProperty("demo.remote.port") != null;
		} catch (IOException e) {
			logger.severe("Failed to read the common settings: " + e.getLocalizedMessage());
		}

		try {
			bundle = ChecksumUtil.loadBundle("MFIDemo", "etc" + File.separator + "language" + File.separator, locale);
		} catch (IOException e) {
			logger.severe("Failed to load the text resources: " + e.getLocalizedMessage());
		}

		setTitle(bundle.getString("Application_title_text"));
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		try {
			appIcon = ImageIO.read(new File("etc" + File.separator + "images" + File.separator + "icon.png"));
			setIconImage(appIcon);
			ViewController.setIcon(appIcon);
		} catch (IOException e) {
			logger.severe(e.getMessage() + " etc/images/icon.png");
		}

		tray = new TrayNotifier();
		if (tray.supported) {
			tray.trayIcon = new TrayIcon(appIcon != null ? appIcon : new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), getTitle());
			tray.trayIcon.setImageAutoSize(true);
			try {
				SystemTray.getSystemTray().add(tray.trayIcon);
			} catch (AWTException e) {
				logger.warning("Tray icon not added: " + e.getLocalizedMessage());
			}
		}
		capabilities = new DesktopCapabilities();

		demoList = DemoDescriptor.parseDemos(DEMOS_FILE);

		// The demo list is parsed first: it decides which optional board types are offered.
		BoardType[] boards = DemoBaseSystem.getAvailableBoards();
		for (int i = 0; i < boards.length; i++) {
			boardTypeSelector.addItem(DemoBaseSystem.getBoardLabel(boards[i]));
		}

		demoSelector.addItem("-");
		for (Object demo : demoList) {
			demoSelector.addItem(((DemoDescriptor) demo).demoName);
		}

		// The pictures get a fixed area, so the packed window keeps its size when they change.
		sensorImage.setPreferredSize(new Dimension(200, 150));
		boardImage.setPreferredSize(new Dimension(200, 150));
		infoText.setEditable(false);
		infoText.setLineWrap(true);
		infoText.setWrapStyleWord(true);
		boardList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		boardList.setVisibleRowCount(4);
		sensorList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		sensorList.setVisibleRowCount(6);
		bluetoothBox.setSelected(Boolean.valueOf(settings.getProperty("demo.use.bt")).booleanValue());

		rescanButton.setText(bundle.getString("DemoSetupDialog_rescan_btn"));
		connectButton.setText(bundle.getString("DemoSetupDialog_connect_btn"));
		disconnectButton.setText(bundle.getString("DemoSetupDialog_disconnect_btn"));
		autoDetectBox.setText(bundle.getString("DemoSetupDialog_autodetect_text"));
		bluetoothBox.setText(bundle.getString("DemoSetupDialog_bluetooth_text"));
		startButton.setText(bundle.getString("DemoSetupDialog_start_btn"));
		stopButton.setText(bundle.getString("DemoSetupDialog_stop_btn"));
		manualButton.setText(bundle.getString("DemoSetupDialog_manual_btn"));
		supportButton.setText(bundle.getString("DemoSetupDialog_support_btn"));

		demoSelector.addActionListener(new SensorImageListener(this));
		connectionSelector.addActionListener(new DemoInvokeListener(this));
		boardTypeSelector.addActionListener(new MfiDemoListener(this));
		boardList.addListSelectionListener(new DemoSelectionListener(this));
		rescanButton.addActionListener(new DeferredRefreshListener(this));
		connectButton.addActionListener(new DemoActionListener(this));
		disconnectButton.addActionListener(new DisconnectListener(this));
		sensorList.addListSelectionListener(new DemoSelectionListener(this));
		autoDetectBox.addItemListener(new SelectionToggleListener(this));
		bluetoothBox.addItemListener(new BluetoothToggleListener(this));
		// Shows the board and sensor information once the start has finished. The button notifies
		// the listener added last first, so the refresh is queued after the start, and a dialog
		// the start shows (its own event loop) does not run it before the views are open.
		startButton.addActionListener(new BoardInfoRefreshListener(this));
		startButton.addActionListener(new DemoStartListener(this));
		stopButton.addActionListener(new DemoStopListener(this));
		manualButton.addActionListener(new ManualOpenListener(this, capabilities));
		supportButton.addActionListener(new SupportSiteListener(this, capabilities));
		// Ctrl+S saves the data of a running demo as the setup view's "Decimal" entry does.
		getRootPane().registerKeyboardAction(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (int i = 0; views != null && i < views.length; i++) {
					if (views[i] instanceof DemoSetupPanel) {
						((DemoSetupPanel) views[i]).startStreaming(false);
					}
				}
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);

		JPanel setupPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(4, 4, 4, 4);
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;

		// Left column: demo and sensor. Right column: connection and board.
		addRow(setupPanel, c, 0, 0, new JLabel(bundle.getString("DemoSetupDialog_demo_text")), demoSelector);
		addRow(setupPanel, c, 0, 1, sensorImage, new JScrollPane(infoText));
		addRow(setupPanel, c, 0, 2, new JLabel(bundle.getString("DemoSetupDialog_sensor_text")), new JScrollPane(sensorList));
		addRow(setupPanel, c, 0, 3, autoDetectBox, bluetoothBox);
		addRow(setupPanel, c, 0, 4, startButton, stopButton);
		addRow(setupPanel, c, 2, 0, new JLabel(bundle.getString("DemoSetupDialog_connection_text")), connectionSelector);
		addRow(setupPanel, c, 2, 1, new JLabel(bundle.getString("DemoSetupDialog_board_type_text")), boardTypeSelector);
		addRow(setupPanel, c, 2, 2, boardImage, new JScrollPane(boardList));
		addRow(setupPanel, c, 2, 3, rescanButton, connectButton);
		addRow(setupPanel, c, 2, 4, disconnectButton, null);
		addRow(setupPanel, c, 0, 5, new JLabel(bundle.getString("DemoSetupDialog_board_info_text")), boardInfo);
		addRow(setupPanel, c, 0, 6, new JLabel(bundle.getString("DemoSetupDialog_sensor_info_text")), sensorInfo);
		addRow(setupPanel, c, 0, 7, manualButton, supportButton);

		tabbedPane = new JTabbedPane();
		tabbedPane.addTab(bundle.getString("DemoSetupDialog_title_text"), setupPanel);
		getContentPane().add(tabbedPane, BorderLayout.CENTER);

		updateBoardImage(this);
		canStartDemo(this);
	}

	/**
	 * Places a label (or control) and a control side by side at the given column and row.
	 */
	private static void addRow(JPanel panel, GridBagConstraints c, int column, int row, Component first, Component second) {
		c.gridx = column;
		c.gridy = row;
		panel.add(first, c);
		if (second != null) {
			c.gridx = column + 1;
			panel.add(second, c);
		}
	}

	/**
	 * Starts the program: the window is built and shown on the event dispatch thread.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new DemoLauncher());
	}

	public static boolean isAutoStart() {
		return autoStart;
	}

	public static void setWindowBounds(Rectangle bounds) {
		windowBounds = bounds;
	}

	public static Rectangle getWindowBounds() {
		return windowBounds;
	}

	public static Logger getLogger() {
		return logger;
	}

	public static String getDocsDir() {
		return docsDir;
	}

	public static Component getFrameOf(MFIDemo demo) {
		return demo;
	}

	public static ResourceBundle getBundleOf(MFIDemo demo) {
		return demo.bundle;
	}

	public static JComboBox getConnectionSelectorOf(MFIDemo demo) {
		return demo.connectionSelector;
	}

	public static JComboBox getBoardTypeOf(MFIDemo demo) {
		return demo.boardTypeSelector;
	}

	public static JList getBoardListOf(MFIDemo demo) {
		return demo.boardList;
	}

	public static DefaultListModel getBoardListModelOf(MFIDemo demo) {
		return demo.boardListModel;
	}

	public static JButton getConnectButtonOf(MFIDemo demo) {
		return demo.connectButton;
	}

	public static JButton getDisconnectButtonOf(MFIDemo demo) {
		return demo.disconnectButton;
	}

	public static JButton getRescanButtonOf(MFIDemo demo) {
		return demo.rescanButton;
	}

	public static JButton getStartButtonOf(MFIDemo demo) {
		return demo.startButton;
	}

	public static JList getSensorListOf(MFIDemo demo) {
		return demo.sensorList;
	}

	public static JComboBox getDemoSelectorOf(MFIDemo demo) {
		return demo.demoSelector;
	}

	public static List getDemoListOf(MFIDemo demo) {
		return demo.demoList;
	}

	public static DemoDescriptor getSelectedDemoOf(MFIDemo demo) {
		return demo.view;
	}

	public static JLabel getSensorImageOf(MFIDemo demo) {
		return demo.sensorImage;
	}

	public static JTextArea getInfoTextOf(MFIDemo demo) {
		return demo.infoText;
	}

	public static JTabbedPane getTabbedPaneOf(MFIDemo demo) {
		return demo.tabbedPane;
	}

	/**
	 * @return the demo system of the selected demo; null until a demo is selected
	 */
	public static SensorRemote getDemoSystemOf(MFIDemo demo) {
		return demo.device;
	}

	/**
	 * @return true while the views of a started demo are open
	 */
	public static boolean openViewsOf(MFIDemo demo) {
		return demo.views != null;
	}

	/**
	 * Enables the controls that fit the state: the connection controls once a demo system exists
	 * and no board is connected, Disconnect while a board is connected and no demo runs, Start when
	 * a board is connected, a demo is selected and a sensor is selected or auto-detected. The demo
	 * choice is locked while a board is connected, since the board belongs to the demo system.
	 */
	public static void canStartDemo(MFIDemo demo) {
		boolean running = demo.views != null;
		boolean connected = demo.device != null && demo.device.getBoard() != null
				&& demo.device.getBoard().isOpen();
		boolean ready = demo.device != null && !connected;

		demo.demoSelector.setEnabled(!connected && !running);
		demo.connectionSelector.setEnabled(ready);
		demo.boardTypeSelector.setEnabled(ready);
		demo.boardList.setEnabled(ready);
		demo.rescanButton.setEnabled(ready);
		demo.connectButton.setEnabled(ready && demo.boardList.getSelectedIndex() >= 0);
		demo.disconnectButton.setEnabled(connected && !running);
		demo.bluetoothBox.setEnabled(demo.device != null);
		demo.supportButton.setEnabled(demo.view != null);
		demo.startButton.setEnabled(!running && connected && demo.view != null
				&& (demo.autoDetectBox.isSelected() || demo.sensorList.getSelectedIndex() >= 0));
		demo.stopButton.setEnabled(running);
	}

	/**
	 * Creates the board of the selected type on the selected connection and probes the selected
	 * board through the demo system.
	 */
	public static void connectBoard(MFIDemo demo) {
		String port = (String) demo.boardList.getSelectedValue();
		if (demo.device == null || port == null) {
			return;
		}

		BoardType boardType = DemoBaseSystem.findBoardId((String) demo.boardTypeSelector.getSelectedItem());
		// A running demo that lost its board opens that board again: the demo reads from it.
		if (demo.views == null) {
			demo.device.createBoard(boardType, demo.connectionSelector.getSelectedIndex());
		}

		String boardName = demo.device.connectBoard(port);
		if (boardName == null) {
			demo.showError(demo.bundle.getString("Error_text"),
					demo.bundle.getString("DemoSetupDialog_failed_to_connect_error") + " " + port);
			return;
		}
		logger.info("Connected to " + boardName + " at " + port);
		// The board reads its version when a demo starts (EvaluationBoard.initialize), so only its
		// name is known here; the demo shows name and version once it runs.
		demo.setBoardInfo(boardName);
		demo.setSensorInfo("-");
	}

	/**
	 * Starts the selected demo on the connected board and opens its views.
	 *
	 * @return true when the demo started
	 */
	public static boolean validateSelection(MFIDemo demo) {
		DemoDescriptor descriptor = demo.view;
		if (descriptor == null || demo.device == null || demo.views != null) {
			return false;
		}
		descriptor.config = demo.device.getBoard();
		descriptor.sensorType = (String) demo.sensorList.getSelectedValue();
		descriptor.active = demo.autoDetectBox.isSelected();

		try {
			demo.device.setConfig(descriptor);
		} catch (Exception e) {
			logger.severe("Failed to set up the demo: " + e.getLocalizedMessage());
			demo.showError(demo.bundle.getString("Error_text"), e.getLocalizedMessage());
			return false;
		}

		// The views read device and bundle in their constructors, both are set by now.
		List<ViewController> opened = new ArrayList<ViewController>();
		for (int id : descriptor.views) {
			ViewController controller = demo.createView(id);
			if (controller == null) {
				logger.warning("No view for view id " + id);
				continue;
			}
			opened.add(controller);
			demo.tabbedPane.addTab(demo.bundle.getString(BaseView.getTitleKey(id)), null, controller.getView(),
					demo.bundle.getString(BaseView.getTooltipKey(id)));
		}
		AboutPanel about = new AboutPanel(demo, BACKGROUND, demo.getTitle(), VERSION, demo.appIcon);
		about.sensorInfo.setText(demo.sensorInfo.getText());
		opened.add(about);
		demo.tabbedPane.addTab(demo.bundle.getString("About_view_title_text"), about.getView());
		demo.views = opened.toArray(new ViewController[opened.size()]);

		for (ViewController controller : demo.views) {
			controller.apply(demo.device);
		}

		try {
			// A remote client may have connected before the demo: the server gets the readings too.
			if (demo.remoteServer != null) {
				demo.device.addReadingListener(demo.remoteServer);
			}
			// The mode the setup view has taken (the sensor's label) is set on the sensor first.
			demo.device.setOperationMode(demo.device.getSensorDevice().getLabel());
			demo.device.startMeasurement();
			demo.device.startReader();
		} catch (Exception e) {
			logger.severe("Failed to start the demo: " + e.getLocalizedMessage());
			demo.showError(demo.bundle.getString("Error_text"), e.getLocalizedMessage());
			demo.stopDemo();
			return false;
		}

		if (demo.remoteServer != null) {
			demo.remoteServer.setListener(demo.device);
		}
		demo.tabbedPane.setSelectedIndex(1);
		canStartDemo(demo);
		return true;
	}

	/**
	 * Creates the view for a view id, or null for the ids that have no view.
	 */
	private ViewController createView(int id) {
		ProbeBase sensor = device.getSensorDevice();
		String model = sensor.getModel();

		switch (id) {
		case ViewIds.SETUP_VIEW:
			return new DemoSetupPanel(this, BACKGROUND);
		case ViewIds.ACC_VIEW:
			return new AccelerationChartPanel(this, BACKGROUND, ((AbstractImuSensor) sensor).getAccAxisCount(),
					model + " acceleration");
		case ViewIds.GYRO_VIEW:
			return new GyroChartPanel(this, BACKGROUND, ((AbstractImuSensor) sensor).gyroAxisCount,
					model + " angular rate");
		case ViewIds.ACC_GYRO_VIEW:
			return new AccelerationGyroChartPanel(this, BACKGROUND, model + " acceleration", model + " angular rate");
		case ViewIds.FFT_VIEW:
			return new FftPanel(this, BACKGROUND);
		case ViewIds.ACC_GYRO_GAUGE_VIEW:
			return new GyroDisplayPanel(this, BACKGROUND);
		case ViewIds.REGISTER_SETUP_VIEW:
			return new RegisterPanel(this, BACKGROUND);
		case ViewIds.SENSOR_STATUS_VIEW:
			return new SensorStatusViewController(this, BACKGROUND);
		case ViewIds.PRESSURE_VIEW:
			return new PressureAltitudeChartPanel(this, BACKGROUND);
		case ViewIds.INCLINOMETER_VIEW:
			return new InclinometerChartPanel(this, BACKGROUND, sensor.getAxisCount(), model + " acceleration",
					model + " angle");
		case ViewIds.ACC_ANGLE_VIEW:
			return new SensorChartPanel(this, BACKGROUND, ((AbstractImuSensor) sensor).getAccAxisCount(),
					model + " acceleration", model + " angle");
		case ViewIds.ANGLE_METER_VIEW:
			return new BubbleDemoPanel(this, BACKGROUND);
		case ViewIds.ACC_ANGLE_GAUGE_VIEW:
			return new AccelerometerChartPanel(this, BACKGROUND, model + " acceleration", model + " angle");
		case ViewIds.ACC_GAUGE_VIEW:
			return new AccelerometerPanel(this, BACKGROUND, model);
		case ViewIds.GYRO_INC_VIEW:
			return new GyroInclinometerChartPanel(this, BACKGROUND, model + " angle");
		case ViewIds.SPI_FRAME_TEST_VIEW:
			return new RegisterEditor(this, BACKGROUND);
		case ViewIds.CUSTOM_REGISTER_SETUP_VIEW:
			return new RegisterSetupPanel(this, BACKGROUND);
		case ViewIds.SPI_TEST_VIEW:
			return new SpiTestPanel(this, BACKGROUND);
		default:
			return null;
		}
	}

	/**
	 * Releases the views, stops the demo (which stops and closes the board) and closes the view
	 * tabs.
	 */
	private void stopDemo() {
		if (views == null) {
			return;
		}
		for (ViewController controller : views) {
			controller.release(device);
		}
		if (remoteServer != null) {
			remoteServer.setListener(null);
		}
		device.stopDemo(true);
		views = null;

		while (tabbedPane.getTabCount() > 1) {
			tabbedPane.removeTabAt(1);
		}
		canStartDemo(this);
	}

	/**
	 * Fills the board list for the selected connection type: the USB devices or the serial ports;
	 * for Ethernet and TCP the address is asked for.
	 */
	public static void updateBoardList(MFIDemo demo) {
		demo.boardListModel.clear();
		int connectionType = demo.connectionSelector.getSelectedIndex();

		if (connectionType == 2 || connectionType == 3) {
			// The prompt enables Connect for the address it adds; the controls then follow the
			// board, which may be connected already.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					new BoardAddressPrompt(demo).run();
					canStartDemo(demo);
				}
			});
		} else {
			String[] boards = DemoBaseSystem.listBoards(connectionType);
			if (boards != null) {
				for (String board : boards) {
					demo.boardListModel.addElement(board);
				}
			}
			if (!demo.boardListModel.isEmpty()) {
				demo.boardList.setSelectedIndex(0);
			}
		}
		canStartDemo(demo);
	}

	/**
	 * Shows the picture of the selected board type, etc/images/&lt;board type&gt;.png.
	 */
	public static void updateBoardImage(MFIDemo demo) {
		BoardType boardType = DemoBaseSystem.findBoardId((String) demo.boardTypeSelector.getSelectedItem());
		String imagePath = "etc" + File.separator + "images" + File.separator + boardType.name() + ".png";
		try {
			demo.boardImage.setIcon(new ImageIcon(ImageIO.read(new File(imagePath))));
		} catch (IOException e) {
			demo.boardImage.setIcon(null);
			logger.severe(e.getMessage() + " " + imagePath);
		}
	}

	/**
	 * Takes the selected demo: its description, its auto-detect option and, unless a board is
	 * connected, a new demo system of its class.
	 */
	public static void updateAutoDetect(MFIDemo demo) {
		int index = demo.demoSelector.getSelectedIndex();
		demo.view = index > 0 ? (DemoDescriptor) demo.demoList.get(index - 1) : null;

		demo.autoDetectBox.setEnabled(demo.view != null && demo.view.hasAds);
		if (!demo.autoDetectBox.isEnabled()) {
			demo.autoDetectBox.setSelected(false);
		}
		if (demo.view != null) {
			demo.infoText.setText(demo.view.description);
		}
		demo.createDemoSystem();
	}

	/**
	 * Lists the sensors of the selected demo, the keys of etc/data/&lt;path&gt;/product_codes.properties.
	 */
	public static void updateSensorList(MFIDemo demo) {
		String[] sensors = null;
		if (demo.view != null) {
			sensors = ProbeBase.listProductCodes("etc" + File.separator + "data" + File.separator + demo.view.path);
		}
		demo.sensorList.setListData(sensors != null ? sensors : new String[0]);
		demo.sensorList.setEnabled(!demo.autoDetectBox.isSelected());
	}

	/**
	 * Creates the demo system of the selected demo, none when no demo is selected. Each demo name
	 * has its own demo-system class. The demo system of a connected board is kept.
	 */
	private void createDemoSystem() {
		if (device != null && device.getBoard() != null && device.getBoard().isOpen()) {
			return;
		}
		device = null;
		if (view == null) {
			return;
		}
		String demoName = view.demoName;
		try {
			if (demoName.equals("SCA100T")) {
				device = new TiltDemoSystem(this, verbose);
			} else if (demoName.equals("SCA103T")) {
				device = new OneAxisDemoSystem(this, verbose);
			} else if (demoName.equals("SCA1000")) {
				device = new TwoAxisDemoSystem(this, verbose);
			} else if (demoName.equals("SCA8X0") || demoName.equals("SCA21X0") || demoName.equals("SCA3100")) {
				device = new Sca3000Demo(this, verbose);
			} else if (demoName.equals("CMR3100")) {
				device = new Sca3300Demo(this, verbose);
			} else if (demoName.equals("SCA3060")) {
				device = new MotionDetectSensor(this, verbose);
			} else if (demoName.equals("SCA3200")) {
				device = new FpgaSensorDemo(this, verbose);
			} else if (demoName.equals("SCC1XXX")) {
				device = new DemoSensor(this, verbose);
			} else if (demoName.equals("SCC2XXX")) {
				device = new DemoSystem(this, verbose);
			} else if (demoName.equals("SCC2XXX inclinometer")) {
				device = new FilteredDemoSystem(this, verbose);
			} else if (demoName.equals("SCC3XXX")) {
				device = new SCC3XXDemoSystem(this, verbose);
			} else if (demoName.equals("SCR3XXX")) {
				device = new SCR3XXDemoSystem(this, verbose);
			} else if (demoName.equals("SCR2XXX")) {
				device = new DemoAsicSystem(this, verbose);
			} else if (demoName.equals("SCC2XXX6DOF")) {
				device = new DemoSensorController(this, verbose);
			} else if (demoName.equals("PintraMintra") || demoName.equals("SCC400T")) {
				device = new AsicDemoSensor(this, verbose);
			} else if (demoName.equals("SCA3300")) {
				device = new RangeSensorDemo(this, verbose);
			} else if (demoName.equals("SCL3300")) {
				device = new AccelRangeSettings(this, verbose);
			} else if (demoName.equals("SCL3400")) {
				device = new GyroRangeSettings(this, verbose);
			} else if (demoName.equals("SCP1000")) {
				device = new PressureSensorLogger(this, verbose);
			} else if (demoName.equals("Murata6DOF")) {
				device = new FusionDemoSensor(this, verbose);
			} else if (demoName.equals("SMI130")) {
				device = new SensorDemo(this, verbose);
			} else if (demoName.equals("SCHA63X")) {
				device = new FilterSettings(this, verbose);
			} else if (demoName.equals("SCH16XX")) {
				device = new SCH16XXDemoSystem(this, verbose);
			} else {
				logger.severe("Unknown demo: " + demoName);
			}
		} catch (IOException e) {
			logger.severe("Failed to create the demo system: " + e.getLocalizedMessage());
		}
	}

	/**
	 * Starts the remote-control server on the port of demo.remote.port.
	 */
	public void startWorker() {
		remoteServer = new RemoteControlServer(Integer.parseInt(settings.getProperty("demo.remote.port")), VERSION, verbose);
		Thread thread = new Thread(remoteServer, "RemoteControlServer");
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * The "No" answer of a yes/no/cancel dialog: the demo goes on as it is.
	 */
	public void handleDeclined() {
		logger.info("Retry declined, the demo continues");
	}

	/**
	 * Runs a dialog task on the event dispatch thread, waiting for it when asked to.
	 */
	private static void post(Runnable task, boolean wait) {
		if (SwingUtilities.isEventDispatchThread()) {
			task.run();
		} else if (wait) {
			try {
				SwingUtilities.invokeAndWait(task);
			} catch (Exception e) {
				logger.severe(e.getLocalizedMessage());
			}
		} else {
			SwingUtilities.invokeLater(task);
		}
	}

	/**
	 * Shows an error dialog.
	 */
	public void showError(String title, String message) {
		post(new MessageDialogTask(this, message, title), false);
	}

	/**
	 * Shows an information dialog.
	 */
	@Override
	public void showInformation(String message, String title) {
		post(new ErrorDialogTask(this, message, title), false);
	}

	/**
	 * Shows a warning dialog.
	 */
	public void showWarning(String title, String message) {
		post(new WarningDialogTask(this, message, title), false);
	}

	/**
	 * Shows the text of a key as a tray notification.
	 */
	@Override
	public void showMessage(String key, MessageType type) {
		tray.showMessage(getTitle(), bundle.getString(key), type);
	}

	@Override
	public String getApplicationTitle() {
		return getTitle();
	}

	@Override
	public String getVersion() {
		return VERSION;
	}

	/**
	 * Starts (true) or stops (false) the selected demo.
	 */
	@Override
	public void setDemoRunning(final boolean running) {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					setDemoRunning(running);
				}
			});
		} else if (running) {
			validateSelection(this);
		} else {
			stopDemo();
		}
	}

	/**
	 * Shows the text of a key in a confirmation dialog: yes/no/cancel when warning is set,
	 * otherwise ok/cancel. The dialog task acts on the answer. The caller waits for it, so the
	 * board poll (every second) shows one dialog at a time and goes on after the answer.
	 *
	 * @return the text shown
	 */
	@Override
	public String showConfirmation(String key, boolean warning, boolean global) {
		String message = bundle.getString(key);
		final DialogTask dialog = new DialogTask(this, warning, message, bundle.getString(warning ? "Warning_text" : "Error_text"));
		// The controls first follow the board (a lost board gives back Rescan and Connect), so the
		// dialog's retry can reach it.
		post(new Runnable() {
			public void run() {
				canStartDemo(MFIDemo.this);
				dialog.run();
			}
		}, true);
		return message;
	}

	/**
	 * Shows an error dialog.
	 */
	@Override
	public void setValue(String title, String message) {
		showError(title, message);
	}

	/**
	 * Shows the text of a key, followed by the argument, in an error dialog.
	 */
	@Override
	public void showErrorKey(String key, String argument) {
		post(new MessageDialogTask(this, bundle.getString(key) + argument, bundle.getString("Error_text")), true);
	}

	/**
	 * Shows the text of a key in an error dialog, then disconnects the board.
	 */
	@Override
	public void showErrorAndDisconnect(String key) {
		post(new DisconnectErrorDialogTask(this, bundle.getString(key), bundle.getString("Error_text")), true);
	}

	/**
	 * Shows the board information.
	 */
	@Override
	public void setBoardInfo(String text) {
		boardInfo.setText(text);
	}

	/**
	 * Lets the user choose one of the options; the texts come from the keys.
	 *
	 * @return the chosen option, null when cancelled
	 */
	@Override
	public String choose(String bodyKey, String titleKey, String[] options, String initial) {
		return (String) JOptionPane.showInputDialog(this, bundle.getString(bodyKey), bundle.getString(titleKey),
				JOptionPane.QUESTION_MESSAGE, null, options, initial);
	}

	/**
	 * Stores a common setting.
	 */
	@Override
	public void setCommonSetting(String key, String value) {
		device.setSetting(key, value);
	}

	/**
	 * Shows the sensor information, in the setup window and in the About tab of a running demo.
	 */
	@Override
	public void setSensorInfo(String text) {
		sensorInfo.setText(text);
		if (views != null) {
			((AboutPanel) views[views.length - 1]).sensorInfo.setText(text);
		}
	}

	/**
	 * Stores a setting of the demo.
	 */
	@Override
	public void setDemoSetting(String key, String value) {
		device.setDemoProperty(key, value);
	}

	/**
	 * Shows the text of a key, followed by the argument, in a warning dialog.
	 */
	@Override
	public void showWarningKey(String key, String argument) {
		post(new AlertDialogTask(this, bundle.getString(key) + argument, bundle.getString("Warning_text")), false);
	}

	/**
	 * Stores a numeric common setting.
	 */
	@Override
	public void setCommonSetting(String key, int value) {
		device.setSetting(key, String.valueOf(value));
	}
}
