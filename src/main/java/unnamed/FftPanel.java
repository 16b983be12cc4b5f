/*
 * Builds an FFT spectrum view of streamed sensor readings. It has a chart with a log10 frequency
 * axis, a readout of minimum, maximum and noise values, and a block of controls wired to listener
 * classes. apply registers the panel as a reading listener and starts the refresh timer. addSample
 * queues readings. processPendingData drains the queue, rebuilds the trace when the FFT size
 * changes, and plots the computed spectrum. configureChart sets the y axis from the stored range
 * choice; the chart mouse listener also calls it after a zoom reset. updateResultType reloads the
 * result type and data source into the labels and the trace colour, and release unhooks the panel
 * and destroys the chart.
 */
package unnamed;

import fi.murata.ds.demos.MFIDemo;

import info.monitorenter.gui.chart.IAxis;
import info.monitorenter.gui.chart.IRangePolicy;
import info.monitorenter.gui.chart.ITrace2D;
import info.monitorenter.gui.chart.TracePoint2D;
import info.monitorenter.gui.chart.ZoomableChart;
import info.monitorenter.gui.chart.axis.AxisLog10;
import info.monitorenter.gui.chart.axis.scalepolicy.AxisScalePolicyAutomaticBestFit;
import info.monitorenter.gui.chart.axis.scalepolicy.AxisScalePolicyManualTicks;
import info.monitorenter.gui.chart.labelformatters.LabelFormatterNumber;
import info.monitorenter.gui.chart.pointpainters.PointPainterDisc;
import info.monitorenter.gui.chart.rangepolicies.RangePolicyFixedViewport;
import info.monitorenter.gui.chart.rangepolicies.RangePolicyUnbounded;
import info.monitorenter.gui.chart.traces.Trace2DLtdReplacing;
import info.monitorenter.gui.chart.views.ChartPanel;
import info.monitorenter.util.Range;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.rmi.RemoteException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

public final class FftPanel extends ChartDemo implements ChartController {

	public static int ZERO = 0;
	public static int MAX_SAMPLES = 1000;
	
	/**
	 * This is the outer panel returned by getView, and addSample queues a reading only while it is
	 * showing.
	 */
	protected DemoSettingsPanel contentPanel = new DemoSettingsPanel(this);
	protected ZoomableChart chart;
	private JButton resetZoomButton;
	private JButton freezeButton;
	/**
	 * Holds a single trace. processPendingData replaces element 0 when the FFT is reset, so code
	 * must re-read the trace from this array rather than keep an old reference.
	 */
	protected ITrace2D[] traces;
	/**
	 * True when the stored result type is 0, the amplitude spectrum; in that mode the noise
	 * readout shows "-" instead of a density.
	 */
	boolean amplitudeMode;
	JComboBox rangeBox;
	JLabel noiseValueLabel;
	/**
	 * Formats values with exactly three decimals, for example 0.12345 as "0.123" and 12.5 as
	 * "12.500", for the minimum, maximum and noise readouts.
	 */
	DecimalFormat valueFormat3;
	JLabel psdAxisLabel;
	JLabel minValueLabel;
	JLabel maxValueLabel;
	private JLabel noiseTextLabel;
	JLabel chartAxisLabel;
	/**
	 * Mirrors rangeIndex after configureChart has normalised it, so a stored -1 appears here as 0.
	 */
	int selectedRangeIndex;
	/**
	 * Written only by updateResultType from the data source property. processPendingData passes it
	 * to computeSpectrum and uses it to recolour a rebuilt trace.
	 */
	int dataSourceIndex;
	JComboBox dataSourceBox;
	JComboBox resultTypeBox;
	/**
	 * These are the bounds of the noise measurement range, read from properties at construction;
	 * the min and max boxes start on these values.
	 */
	int noiseMin;
	int noiseMax;
	JComboBox minBox;
	JComboBox maxBox;
	/**
	 * Each fixed entry has the form "min:max:minorTickSpacing" and configureChart splits it; the
	 * Automatic and Manual entries are matched by index and never parsed.
	 */
	private String[] rangeOptions;
	/**
	 * Index into rangeOptions for the y axis, loaded from demo.fft.chart.range; configureChart
	 * treats -1 as 0, Automatic.
	 */
	protected int rangeIndex;
	/**
	 * Position of "Manual" in rangeOptions; configureChart compares rangeIndex with this field.
	 */
	protected int manualRangeIndex;

	public FftPanel(MFIDemo demo, Color color) {
		super(demo);

		// Content panel
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
		contentPanel.setBackground(color);
		
		// Controls panel
		{

			// Integer.valueOf throws if the property is missing or not numeric. 0 means amplitude
			// spectrum, matching item 0 of resultTypeBox, and any other value means power spectral
			// density.
			int resultType = Integer.valueOf(device.getDemoProperty("demo.fft.chart.data.type"));
			amplitudeMode = false;
			
			if(resultType == 0) {
				amplitudeMode = true;
			}

			// Create labels
			JLabel dataSourceLabel;
			JLabel resultTypeLabel;
			JLabel sampleCountLabel;
			JLabel noiseBandwidthLabel;
			JLabel minDataLabel;
			JLabel maxDataLabel;
			int value;
			JPanel controlsPanel;
			{
				// The FFT is reset before getFftBinCount is read below for the x axis range and
				// the trace capacity.
				device.resetFft();

				// Range
				JLabel rangeLabel = new JLabel(bundle.getString("Fft_chart_range_text"));

				// Data source
				dataSourceLabel = new JLabel(bundle.getString("Fft_data_source_text"));
				dataSourceLabel.setToolTipText(bundle.getString("Fft_data_source_tooltip_text"));

				// Index into the data source items: 0 is the none entry and 1 to 4 are x, y, z and
				// differential. It is reused below to pick the trace colour.
				value = Integer.valueOf(device.getDemoProperty("demo.fft.chart.data.source"));
				dataSourceBox = new JComboBox(new String[] {
					bundle.getString("None_button_text"), 
					"x-axis", 
					"y-axis", 
					"z-axis", 
					"Differential"
				});
				// The selection is set before the listener is added, so loading the stored value
				// does not fire DataSourceListener and write the property back; an index outside
				// -1..4 makes setSelectedIndex throw IllegalArgumentException.
				dataSourceBox.setSelectedIndex(value);
				dataSourceBox.addActionListener(new DataSourceListener(this));
				dataSourceBox.setToolTipText(bundle.getString("Fft_data_source_tooltip_text"));

				// Result type
				resultTypeLabel = new JLabel(bundle.getString("Fft_result_type_text"));
				resultTypeLabel.setToolTipText(bundle.getString("Fft_result_type_tooltip_text"));

				resultTypeBox = new JComboBox(new String[] {"Amplitude spectrum", "Power spectral density"});
				// The stored type is an item index, 0 for amplitude and 1 for power spectral
				// density. As with the data source, it is selected before the listener is
				// attached.
				resultTypeBox.setSelectedIndex(Integer.valueOf(device.getDemoProperty("demo.fft.chart.data.type")));
				resultTypeBox.addActionListener(new ResultTypeListener(this));
				resultTypeBox.setToolTipText(bundle.getString("Fft_result_type_tooltip_text"));

				// Sample count for averaging
				sampleCountLabel = new JLabel(bundle.getString("Fft_sample_count_text"));
				sampleCountLabel.setToolTipText(bundle.getString("Fft_sample_count_tooltip_text"));

				JComboBox sampleCountBox = new JComboBox();
				sampleCountBox.setToolTipText(bundle.getString("Fft_sample_count_tooltip_text"));
				sampleCountBox.addItem("1");
				sampleCountBox.addItem("2");
				sampleCountBox.addItem("3");
				sampleCountBox.addItem("4");
				sampleCountBox.addItem("5");
				// The stored count is matched as text. Because this box is not editable, any value
				// other than "1" to "5" leaves the first item selected.
				sampleCountBox.setSelectedItem(device.getDemoProperty("demo.fft.avg.sample.count"));
				sampleCountBox.addActionListener(new SampleCountListener(this, sampleCountBox));
				
				// Noise bandwidth measurement
				noiseBandwidthLabel = new JLabel(bundle.getString("Noise_bandwidth_text"));
				
				// Noise bandwidth measurement range
				minDataLabel = new JLabel(bundle.getString("Minimum_data_text"));
				maxDataLabel = new JLabel(bundle.getString("Maximum_data_text"));
				
				// Both properties must hold integer text, or Integer.valueOf throws before the
				// boxes are built.
				noiseMin = Integer.valueOf(device.getDemoProperty("demo.fft.noise.min"));
				noiseMax = Integer.valueOf(device.getDemoProperty("demo.fft.noise.max"));

				// Min data box
				minBox = new JComboBox();
				// The min and max boxes are editable, so a bound that is not a multiple of 25 can
				// be typed, and a stored value such as 110 is still shown by setSelectedItem.
				minBox.setEditable(true);
				
				// Max data box
				maxBox = new JComboBox();
				maxBox.setEditable(true);

				// Fills both boxes with 0, 25, ... 1000, which is 41 entries; the next step, 1025,
				// is past 1024.
				for(int i=0; i<=1024; i+=25) {
					minBox.addItem(String.valueOf(i));
					maxBox.addItem(String.valueOf(i));
				}

				// The current values are set before the listeners are added, so construction does
				// not trigger NoiseMinListener or NoiseMaxListener.
				minBox.setSelectedItem(String.valueOf(noiseMin));
				minBox.addActionListener(new NoiseMinListener(this));
				
				maxBox.setSelectedItem(String.valueOf(noiseMax));
				maxBox.addActionListener(new NoiseMaxListener(this));
				
				// Chart range
				manualRangeIndex = 2;
				String automatic = "Automatic";
				String manual = "Manual";
				rangeOptions = new String[] {
					automatic,
					"-200:10:20",
					manual
				};

				rangeIndex = Integer.valueOf(device.getDemoProperty("demo.fft.chart.range"));
				selectedRangeIndex = rangeIndex;
				
				// This local index is found by scanning rangeOptions, and it only decides whether
				// the Manual label gets the stored bounds appended.
				int manualRangeIndex = 0;
				for(int i=0; i<rangeOptions.length; ++i)
					if(rangeOptions[i].equals(manual))
						manualRangeIndex = i;
				
				// With a stored min of -120 and max of -20, the label becomes "Manual(-120 dB ..
				// -20 dB)". The bounds are copied as text, unchecked.
				if(rangeIndex == manualRangeIndex) {
					String minText = device.getDemoProperty("demo.fft.chart.manual.range.min");
					String maxText = device.getDemoProperty("demo.fft.chart.manual.range.max");
					manual += "(" + minText + " dB .. " + maxText + " dB)";
				}

				// The shown labels differ from rangeOptions but share its indices: 0 is Automatic,
				// 1 the fixed range and 2 Manual. configureChart reads rangeOptions by index,
				// never these labels.
				rangeBox = new JComboBox(new String[] {automatic, "-200 dB .. 0 dB", manual});
				// setSelectedIndex accepts -1 as no selection, and configureChart later maps a
				// stored -1 to Automatic; the listener is attached afterwards, so this does not
				// fire it.
				rangeBox.setSelectedIndex(selectedRangeIndex);
				rangeBox.addActionListener(new ChartRangeListener(this));
				rangeBox.setToolTipText(bundle.getString("Fft_chart_range_tooltip_text"));
				
				// Create refresh timer
				timer = new Timer(updateLatency, new FftRefreshListener(this));

				// Reset zoom button
				resetZoomButton = new JButton(bundle.getString("Reset_zoom_button_text"));
				resetZoomButton.setToolTipText(bundle.getString("Reset_zoom_button_tooltip_text"));
				resetZoomButton.setBackground(color);
				resetZoomButton.addActionListener(new FftZoomResetListener(this));

				// Freeze / resume graph
				freezeButton = new JButton(bundle.getString("Freeze_chart_button_text"));
				freezeButton.setToolTipText(bundle.getString("Freeze_chart_button_tooltip_text"));
				freezeButton.setBackground(color);
				freezeButton.addActionListener(new FftFreezeListener(this));
				
				// Controls panels
				controlsPanel = new JPanel();
				controlsPanel.setBackground(color);
				
				GroupLayout controlsLayout = new GroupLayout(controlsPanel);
				controlsPanel.setLayout(controlsLayout);
				controlsLayout.setAutoCreateGaps(true);
				controlsLayout.setAutoCreateContainerGaps(true);
				
				// Three columns: the labels; then the choosers, with the min and max pair beneath
				// them; then, after a 5 pixel gap, the freeze and reset zoom buttons.
				controlsLayout.setHorizontalGroup(
					controlsLayout.createSequentialGroup()

					.addGroup(controlsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(rangeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(dataSourceLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(resultTypeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(sampleCountLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(noiseBandwidthLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					)

					.addGroup(controlsLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
						.addComponent(rangeBox, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
						.addComponent(dataSourceBox, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
						.addComponent(resultTypeBox, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
						.addComponent(sampleCountBox, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
						.addGroup(controlsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
							.addGroup(controlsLayout.createSequentialGroup()
								.addGroup(controlsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
									.addComponent(minDataLabel, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
									.addComponent(minBox, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
								)
								.addGroup(controlsLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
									.addComponent(maxDataLabel, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
									.addComponent(maxBox, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
								)
							)
						)
					)
					
					.addGap(5)

					.addGroup(controlsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(freezeButton, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE)
						.addComponent(resetZoomButton, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE)
					)
				);

				// Rows put the freeze button beside the range chooser and reset zoom beside the
				// data source. The min and max labels sit one row above the noise bandwidth label
				// and its two boxes.
				controlsLayout.setVerticalGroup(
					controlsLayout.createSequentialGroup()

					.addGroup(controlsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(rangeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(rangeBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(freezeButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					)

					.addGap(5)

					.addGroup(controlsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(dataSourceLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(dataSourceBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(resetZoomButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					)

					.addGroup(controlsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(resultTypeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(resultTypeBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					)

					.addGroup(controlsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(sampleCountLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(sampleCountBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					)

					.addGroup(controlsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(minDataLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(maxDataLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					)

					.addGroup(controlsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(noiseBandwidthLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(minBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(maxBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					)
				);
			}

			// Create noise measurement panel
			JPanel noisePanel;
			String axisTitle;
			{
				// One title serves both the noise panel label and the label above the chart, and
				// updateResultType later changes both together.
				axisTitle = bundle.getString("Fft_psd_axis_text");
			
				if(amplitudeMode)
					axisTitle = bundle.getString("Fft_amplitude_axis_text");
			
				// Create chart
				chart = new ZoomableChart();
				chart.setBackground(color);
				chart.setBorder(BorderFactory.createLineBorder(Color.BLACK));
				chart.setGridColor(Color.LIGHT_GRAY);
				chart.setUseAntialiasing(antialiasing);
				chart.setToolTipText(bundle.getString("Chart_tool_tip_text"));
				// The two mouse listeners share this panel's dragging, pressPoint and releasePoint
				// fields: the motion listener sets dragging, and the button listener reads and
				// clears it.
				chart.addMouseListener(new FftChartMouseListener(this));
				chart.addMouseMotionListener(new FftChartMouseMotionListener(this));
				chart.setMinPaintLatency(paintLatency);

				// The bin count is both the upper end of the x viewport and the number of points
				// the trace can hold.
				int maximumFreq = device.getFftBinCount();

				AxisLog10 xAxis = new AxisLog10();
				chart.setAxisXBottom(xAxis, 0);

				// On this log10 axis the viewport starts at 2.0, and the span passed for tick
				// spacing, binCount - 2, is the width of that viewport.
				double rangeMin = 2.0;
				IRangePolicy rangePolicy = new RangePolicyFixedViewport(new Range(rangeMin, maximumFreq));
				xAxis.setRangePolicy(rangePolicy);
				xAxis.setMinorTickSpacing(niceTickSpacing(device.getFftBinCount() - 2, 10.0f));

				chart.getAxisX().getAxisTitle().setTitle(bundle.getString("Fft_frequency_axis_text"));
				chart.getAxisX().setPaintGrid(true);

				// The y title is left blank inside the chart because chartAxisLabel, above the
				// chart, carries it instead.
				chart.getAxisY().getAxisTitle().setTitle("");
				chart.getAxisY().setPaintGrid(true);

				// Set decimal separator to have dot as separator regardless of locale
				DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.US);
				dfs.setDecimalSeparator('.');

				// Set attributes
				chart.getAxisX().setFormatter(new LabelFormatterNumber(new DecimalFormat("##0.0", dfs)));
				chart.getAxisY().setFormatter(new LabelFormatterNumber(new DecimalFormat("##0.0", dfs)));

				// Create trace(s)
				traces = new Trace2DLtdReplacing[1];
				for(int i=0; i<traces.length; ++i) {
					traces[i] = new Trace2DLtdReplacing(maximumFreq);
					traces[i].setName("");
					traces[i].setColor(COLORS[i]);
					chart.addTrace(traces[i]);
				}

				traces[0].setPointHighlighter(new PointPainterDisc(tickCount));
				
				chart.enablePointHighlighting(false);

				// Sources 1 to 3 (x, y, z) map to colours 0, 1 and 2, while source 4
				// (differential) wraps to (4 - 1) % 3 = 0, the same colour as x. Source 0 keeps
				// COLORS[0].
				if(value != 0) {
					traces[0].setColor(ChartPanelBase.getColor((value - 1) % 3));
				}

				// Legend
				noisePanel = new JPanel();
				noisePanel.setBackground(color);

				JLabel minLabel = new JLabel(bundle.getString("Minimum_data_text"));
				JLabel maxLabel = new JLabel(bundle.getString("Maximum_data_text"));

				DecimalFormatSymbols emptyDfs = new DecimalFormatSymbols(Locale.US);
				emptyDfs.setDecimalSeparator('.');
				
				// Builds "0." followed by three zeros, giving "0.000"; the min and max labels show
				// this text until the first spectrum replaces it.
				valuePattern = "0.";
				for(int i=0; i<3; ++i)
					valuePattern += "0";

				valueFormat3 = new DecimalFormat(valuePattern, emptyDfs);
				
				psdAxisLabel = new JLabel(axisTitle);
				minValueLabel = new JLabel(valuePattern);
				maxValueLabel = new JLabel(valuePattern);
				noiseTextLabel = new JLabel(bundle.getString("Fft_noise_text") + " [ug / \u221aHz]");
				// processPendingData compares against this "-" so that in amplitude mode it
				// rewrites the label only when needed.
				noiseValueLabel = new JLabel("-");

				GroupLayout noiseLayout = new GroupLayout(noisePanel);
				noisePanel.setLayout(noiseLayout);
				noiseLayout.setAutoCreateGaps(false);
				noiseLayout.setAutoCreateContainerGaps(true);

				// Three columns: the titles, then the minimum column (which also holds the noise
				// value), then the maximum column.
				noiseLayout.setHorizontalGroup(

					noiseLayout.createSequentialGroup()

					.addGroup(noiseLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(psdAxisLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(noiseTextLabel, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
					)
					
					.addGap(5)
					
					.addGroup(noiseLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(minLabel, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
						.addComponent(minValueLabel, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
						.addComponent(noiseValueLabel, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
					)
					
					.addGap(5)
					
					.addGroup(noiseLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(maxLabel, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
						.addComponent(maxValueLabel, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
					)

				);

				noiseLayout.setVerticalGroup(

					noiseLayout.createSequentialGroup()

					.addGroup(noiseLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(minLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(maxLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					)

					.addGap(5)

					.addGroup(noiseLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(psdAxisLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(minValueLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(maxValueLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					)

					.addGap(5)

					.addGroup(noiseLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(noiseTextLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(noiseValueLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					)
				);
			}

			// Panel to paint chart
			ChartPanel chartPanel = new ChartPanel(chart);
			// Min and max are both pinned to the preferred size in the layout below, so the chart
			// stays at 900 by 450 pixels.
			chartPanel.setPreferredSize(new Dimension(900, 450));

			// Shows the y axis title above the chart, since the chart's own y title is blank.
			chartAxisLabel = new JLabel(axisTitle);
			JPanel axisLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
			axisLabelPanel.setBackground(color);
			axisLabelPanel.add(chartAxisLabel);

			JPanel mainPanel = new JPanel();
			mainPanel.setBackground(color);
			GroupLayout mainLayout = new GroupLayout(mainPanel);
			mainPanel.setLayout(mainLayout);
			mainLayout.setAutoCreateGaps(false);
			mainLayout.setAutoCreateContainerGaps(true);

			// Stacks the axis label and the chart, then places the noise panel and the controls
			// side by side beneath them.
			mainLayout.setHorizontalGroup(

				mainLayout.createSequentialGroup()

				.addGroup(mainLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(axisLabelPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(chartPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					
					.addGroup(mainLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					
					
						.addGroup(mainLayout.createSequentialGroup()
							.addGroup(mainLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(noisePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							)
							.addGroup(mainLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
								.addComponent(controlsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							)
						)
					)
				)
			);

			mainLayout.setVerticalGroup(

				mainLayout.createSequentialGroup()

				.addComponent(axisLabelPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addComponent(chartPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				
				.addGroup(mainLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(noisePanel)
					.addComponent(controlsPanel)
				)
			);

			contentPanel.add(mainPanel);
		}

		// Runs after the chart exists and rangeOptions is filled, applying the stored y range.
		configureChart(chart);
	}
	
	@Override
	public final BaseView getView() {
		return contentPanel;
	}
	
	@Override
	public final void addSample(SensorReading sensorReading) {
		// A reading is queued only while zoomDisabled is set, no trace rebuild is running, the
		// device is streaming and the panel is on screen. Any other reading is dropped, not
		// buffered.
		if(zoomDisabled && !clearing && device.isStreaming() && contentPanel.isShowing()) {
			items.add(sensorReading);
		}
	}
	
	@Override
	public final void apply(SensorRemote sensorRemote) {
		try {
			// If registration fails, the stack trace is printed and the timer is still started.
			sensorRemote.addReadingListener(this);
		} catch(RemoteException ex) {
			ex.printStackTrace();
		}

		timer.start();
	}

	/**
	 * zoomDisabled is cleared first so addSample stops queuing, then the timer stops. The
	 * chart is destroyed at the end and is not rebuilt here.
	 */
	@Override
	public final void release(SensorRemote sensorRemote) {
		zoomDisabled = false;
		timer.stop();
		
		// A failure here is printed and cleanup continues, so the traces are still removed and the
		// chart destroyed.
		try {
			sensorRemote.removeReadingListener(this);
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}

		chart.removeAllTraces();
		chart.destroy();
	}

	@Override
	protected final void configureChart(ZoomableChart chart) {
		// Get chart range
		if (rangeIndex == -1) {
			rangeIndex = 0;
		}
			
		selectedRangeIndex = rangeIndex;
		IAxis yAxis = chart.getAxisY();

		// Check if manual range
		if (rangeIndex == manualRangeIndex) {
			// Manual bounds come from properties as doubles, for example -120 and -20. The y
			// viewport is fixed to them, and the tick spacing is derived from their span, 100.
			double rangeMin = Double.parseDouble(device.getDemoProperty("demo.fft.chart.manual.range.min"));
			double rangeMax = Double.parseDouble(device.getDemoProperty("demo.fft.chart.manual.range.max"));
			yAxis.setRangePolicy(new RangePolicyFixedViewport(new Range(rangeMin, rangeMax)));
			yAxis.setAxisScalePolicy(new AxisScalePolicyManualTicks());
			yAxis.setMinorTickSpacing(niceTickSpacing((float) (rangeMax - rangeMin), 10.0f));
		} else {
			if (rangeIndex == 0) {
				// Automatic mode uses an unbounded range with best-fit ticks, the same scale
				// policy the mouse listener sets after a large drag.
				yAxis.setRangePolicy(new RangePolicyUnbounded());
				yAxis.setAxisScalePolicy(new AxisScalePolicyAutomaticBestFit());
				yAxis.setMinorTickSpacing(1.0);
			} else {
				// Any other index is parsed from rangeOptions, so "-200:10:20" gives a viewport
				// from -200 to 10 with minor ticks every 20.
				String[] components = rangeOptions[rangeIndex].split(":");
				double rangeMin = Double.parseDouble(components[0]);
				double rangeMax = Double.parseDouble(components[1]);

				yAxis.setRangePolicy(new RangePolicyFixedViewport(new Range(rangeMin, rangeMax)));
				yAxis.setAxisScalePolicy(new AxisScalePolicyManualTicks());
				yAxis.setMinorTickSpacing(Double.parseDouble(components[2]));
			}
		}
	}

	// Applies the stored result type and data source to the labels and the trace
	void updateResultType() {
		// Re-reads the stored type with the constructor's rule: 0 is amplitude, and any other
		// value is power spectral density.
		int resultType = Integer.valueOf(device.getDemoProperty("demo.fft.chart.data.type"));
		amplitudeMode = false;
		if(resultType == 0) {
			amplitudeMode = true;
		}

		String axisTitle = bundle.getString("Fft_psd_axis_text");
		if(amplitudeMode)
			axisTitle = bundle.getString("Fft_amplitude_axis_text");

		chartAxisLabel.setText(axisTitle);
		psdAxisLabel.setText(axisTitle);

		// Reloads the data source into the field that processPendingData uses, then recolours the
		// trace with the constructor's rule; source 0 leaves the current colour.
		dataSourceIndex = Integer.valueOf(device.getDemoProperty("demo.fft.chart.data.source"));
		if(dataSourceIndex != 0) {
			traces[0].setColor(ChartPanelBase.getColor((dataSourceIndex - 1) % 3));
		}
	}

	// Computes the spectrum of the queued readings and shows it in the chart
	void processPendingData() {
		// The count is taken once and index 0 is removed each time, so readings come out oldest
		// first, and any added meanwhile wait for the next call.
		int size = items.size();
		if(size > 0) {
			SensorReading[] readings = new SensorReading[size];
			try {
				for(int i=0; i<size; ++i) {
					readings[i] = (SensorReading) items.remove(0);
				}
			} catch(ArrayIndexOutOfBoundsException ex) {
				ex.printStackTrace();
			}

			// Rebuild the trace when the FFT setup has changed
			if(device.getFftSize() != device.getFftLength()) {
				// While clearing is set, addSample drops readings. The queue is emptied, the
				// FFT is reset and a new trace sized to the new bin count replaces the old one.
				// Readings already drained above are still processed afterwards.
				clearing = true;
				items.clear();
				device.resetFft();
				chart.removeAllTraces();

				traces[0] = new Trace2DLtdReplacing(device.getFftBinCount());
				traces[0].setName("");
				traces[0].setColor(COLORS[0]);
				chart.addTrace(traces[0]);
				traces[0].setPointHighlighter(new PointPainterDisc(tickCount));

				if(dataSourceIndex != 0) {
					traces[0].setColor(ChartPanelBase.getColor((dataSourceIndex - 1) % 3));
				}

				IAxis xAxis = chart.getAxisX();
				// The x viewport is refitted to the new bin count, starting at 2.0; the tick span
				// divisor here is 5.0, where the constructor used 10.0.
				xAxis.setRangePolicy(new RangePolicyFixedViewport(new Range(2.0, device.getFftBinCount())));
				xAxis.setMinorTickSpacing(niceTickSpacing(device.getFftBinCount() - 2, 5.0f));
				// addSample queues again only after the new trace and the x axis are in place.
				clearing = false;
			}

			// The base class's clearTraces runs only while zoomDisabled is set, the same condition
			// under which addSample queues readings.
			if(zoomDisabled) {
				super.clearTraces(traces);
			}

			// All drained readings go into one computeSpectrum call, and the returned array must
			// hold at least getFftBinCount values, because the loop indexes it up to that count.
			double[] spectrum = device.computeSpectrum(readings, dataSourceIndex);
			// Bins are spaced evenly from 0 toward half the data rate. With a data rate of 400 and
			// 512 bins, the step is 400 / 2 / 512 = 0.390625, so bins 0 to 2 fall below 1.0 and
			// bin 3, at 1.171875, is the first one plotted.
			double frequencyStep = device.getDataRate() / 2.0 / device.getFftBinCount();
			for(int i=0; i<device.getFftBinCount(); ++i) {
				// This keeps bin 0, at frequency 0, off the log10 axis, where log10(0) has no
				// value.
				if(i * frequencyStep >= 1.0) {
					traces[0].addPoint(new TracePoint2D(i * frequencyStep, spectrum[i]));
				}
			}

			ITrace2D trace = traces[0];
			// Min and max are taken over every point the trace holds, not only this batch.
			minValueLabel.setText(valueFormat3.format(trace.getMinY()));
			maxValueLabel.setText(valueFormat3.format(trace.getMaxY()));

			// In power spectral density mode, the device's noise density fills the readout and the
			// method returns. In amplitude mode, the readout falls back to "-", written only when
			// it differs.
			if(!amplitudeMode) {
				noiseValueLabel.setText(valueFormat3.format(device.getNoiseDensity()));
				return;
			}

			if(!noiseValueLabel.getText().equals("-")) {
				noiseValueLabel.setText("-");
			}
		}
	}
	
}
