/*
 * Builds a Swing panel for an SPI test: a "Test setup" form with first, last and step fields for
 * an SPI clock divider and for an output data rate, Start and Stop buttons, and a "Test results"
 * section with two value labels. The buttons are wired to StartListener and StopListener, which
 * read and write this panel's package-visible fields directly: Start parses the fields into the
 * int range values, clears stopRequested and launches testThread, and Stop sets stopRequested and
 * waits for that thread. apply and release register and unregister the panel as a reading listener
 * on a remote sensor, and addSample, called through that registration, collects readings into the
 * inherited items list.
 */
package unnamed;

import fi.murata.ds.demos.MFIDemo;

import java.awt.Color;
import java.awt.Component;
import java.rmi.RemoteException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public final class SpiTestPanel extends ViewController implements ChartController {
  /**
   * The view handed out by getView; holds the setup and results panels side by side.
   */
  private SpiTestContainer   container;
  /**
   * The demo passed to the constructor; StartListener reports parse and validation failures
   * through its setValue under the key "Error".
   */
  protected DemoCallbacks    display;
  protected JButton          startButton;
  protected JButton          stopButton;
  protected JLabel           odrValue;
  protected JLabel           spiClockValue;
  /**
   * Volatile, so a write by the thread calling addSample is seen by reads on any other thread.
   */
  protected volatile boolean seenFirstSample;
  /**
   * Cleared by StartListener just before a test thread starts and set by StopListener when Stop is
   * pressed; volatile so the change is visible across threads.
   */
  protected volatile boolean stopRequested;
  /**
   * Divider range entry, defaulting to 8, 255 and 1; StartListener copies the parsed values into
   * spiFirst, spiLast and spiStep and accepts only 2..255 for first and last and a positive step.
   */
  protected JTextField       spiFirstField;
  protected JTextField       spiLastField;
  protected JTextField       spiStepField;
  protected int              spiFirst;
  protected int              spiLast;
  protected int              spiStep;

  /**
   * Output data rate range in Hz, defaulting to 1500, 2500 and 1; StartListener copies the parsed
   * values into the ints below and accepts only 1..6000 for first and last and a positive step.
   */
  protected JTextField       odrFirstField;
  protected JTextField       odrLastField;
  protected JTextField       odrStepField;
  protected int              odrFirst;
  protected int              odrLast;
  protected int              odrStep;

  /**
   * Null until the first successful Start; StopListener sets it back to null after joining a
   * thread that was still alive.
   */
  NoiseRecorder              testThread  = null;

  /**
   * The demo serves both as the superclass argument and as the display for error messages; no
   * sensor listener is registered here, that happens in apply.
   */
  public SpiTestPanel(final MFIDemo demo, final Color panelColor) {
    super(demo);
    // A fresh Vector for the inherited items list; Vector's methods are synchronized, so add in
    // addSample and clear in apply and release lock the same monitor.
    items = new Vector<SensorReading>();
    display = demo;
    seenFirstSample = false;

    JPanel clockBorder = new JPanel();
    clockBorder.setBorder(BorderFactory.createTitledBorder("SPI clock"));
    clockBorder.setBackground(panelColor);

    JLabel spiLabel = new JLabel("SPI clock will be divided from 64 MHz clock using these dividers:");
    JLabel spiFirstLabel = new JLabel("First");
    spiFirstField = new JTextField("8");
    JLabel spiLastLabel = new JLabel("Last");
    spiLastField = new JTextField("255");
    JLabel spiStepLabel = new JLabel("Step");
    spiStepField = new JTextField("1");

    JLabel odrLabel = new JLabel("Output Data Rate (ODR) [Hz]:");
    JLabel odrFirstLabel = new JLabel("First");
    odrFirstField = new JTextField("1500");
    JLabel odrLastLabel = new JLabel("Last");
    odrLastField = new JTextField("2500");
    JLabel odrStepLabel = new JLabel("Step");
    odrStepField = new JTextField("1");

    JPanel configBorder = new JPanel();
    configBorder.setBorder(BorderFactory.createTitledBorder("Test setup:"));
    configBorder.setBackground(panelColor);
    configBorder.setAlignmentY(Component.TOP_ALIGNMENT);
    startButton = new JButton("Start");
    startButton.setToolTipText("Start SPI test with given paraemters");
    startButton.setBackground(panelColor);
    stopButton = new JButton("Stop");
    stopButton.setToolTipText("Stop executing test");
    stopButton.setBackground(panelColor);
    // Stop starts disabled; both listeners always toggle the pair together, so only one of Start
    // and Stop is enabled at a time.
    stopButton.setEnabled(false);

    startButton.addActionListener(new StartListener(this));
    stopButton.addActionListener(new StopListener(this));

    // GroupLayout needs every component placed in both the horizontal and the vertical group; a
    // component added to only one axis makes layout fail.
    GroupLayout layout = new GroupLayout(configBorder);
    configBorder.setLayout(layout);
    layout.setAutoCreateGaps(true);
    layout.setAutoCreateContainerGaps(true);

    // Horizontally the two headings span the width, and below them a label column and a field
    // column sit 10 pixels apart; Start sits in the label column and Stop in the field column so
    // the buttons line up under them.
    layout.setHorizontalGroup(
        layout.createSequentialGroup() 
          .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
          .addComponent(spiLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
          .addComponent(odrLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
          .addGroup(layout.createSequentialGroup()
              .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                  .addComponent(spiFirstLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .addComponent(spiLastLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .addComponent(spiStepLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)

                  .addComponent(odrFirstLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .addComponent(odrLastLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .addComponent(odrStepLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)

                  .addComponent(startButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
              )
              .addGap(10,10,10)
              .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                  .addComponent(spiFirstField, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                  .addComponent(spiLastField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .addComponent(spiStepField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .addComponent(odrFirstField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .addComponent(odrLastField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .addComponent(odrStepField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .addComponent(stopButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
              )
          )
    ));

    // Vertically each label shares a row with its field, and fixed 10 pixel gaps separate the SPI
    // rows, the ODR rows and the button row.
    layout.setVerticalGroup(layout.createSequentialGroup()
          .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
              .addComponent(spiLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
              )
          .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
              .addComponent(spiFirstLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
              .addComponent(spiFirstField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
              )
          .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
              .addComponent(spiLastLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
              .addComponent(spiLastField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
              )
          .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
              .addComponent(spiStepLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
              .addComponent(spiStepField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
              )    

          .addGap(10,10,10)


          .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
              .addComponent(odrLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
              )
          .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
              .addComponent(odrFirstLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
              .addComponent(odrFirstField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
              )
          .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
              .addComponent(odrLastLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
              .addComponent(odrLastField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
              )
          .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
              .addComponent(odrStepLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
              .addComponent(odrStepField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
              )    
              
          .addGap(10,10,10)
           
          .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
              .addComponent(startButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
              .addComponent(stopButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
              )
  );
    // Linked sizes take the largest preferred width in the set, so the field column starts at the
    // same x for SPI and ODR rows, and spiFirstField's requested 100 pixels makes every field at
    // least that wide.
    layout.linkSize(SwingConstants.HORIZONTAL, spiFirstLabel, spiLastLabel, spiStepLabel, 
        odrFirstLabel, odrLastLabel, odrStepLabel);
    layout.linkSize(SwingConstants.HORIZONTAL, spiFirstField, spiLastField, spiStepField, 
        odrFirstField, odrLastField, odrStepField);

    
    // Results panel laid out with the same two-column scheme as the setup panel.
    JPanel resultBorder = new JPanel();
    resultBorder.setBorder(BorderFactory.createTitledBorder("Test results:"));
    resultBorder.setBackground(panelColor);
    resultBorder.setAlignmentY(Component.TOP_ALIGNMENT);
    JLabel spiClockLabel = new JLabel("SPI bus clock [Hz]:");
    spiClockValue = new JLabel("-");
    JLabel odrResultLabel = new JLabel("Output Data Rate [Hz]:");
    odrValue = new JLabel("-");
    
    GroupLayout resultLayout = new GroupLayout(resultBorder);
    resultBorder.setLayout(resultLayout);
    resultLayout.setAutoCreateGaps(true);
    resultLayout.setAutoCreateContainerGaps(true);

    // spiClockValue asks for 100 pixels, and the link after this block gives odrValue the same
    // width, so both value labels keep a 100 pixel column even while they only show "-".
    resultLayout.setHorizontalGroup(
        resultLayout.createSequentialGroup()
          .addGroup(resultLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(resultLayout.createSequentialGroup()
              .addGroup(resultLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(spiClockLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(odrResultLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            )
            .addGap(10,10,10)
            .addGroup(resultLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(spiClockValue, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                .addComponent(odrValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
           )
      )
    ));

    resultLayout.setVerticalGroup(
        resultLayout.createSequentialGroup()
          .addGroup(resultLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
              .addComponent(spiClockLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
              .addComponent(spiClockValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
          )
          .addGroup(resultLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
              .addComponent(odrResultLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
              .addComponent(odrValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
          )
    );
    resultLayout.linkSize(SwingConstants.HORIZONTAL, spiClockLabel, odrResultLabel);
    resultLayout.linkSize(SwingConstants.HORIZONTAL, spiClockValue, odrValue);

    
    // BoxLayout along X puts setup then results left to right and aligns children by their
    // alignmentY, which is why both panels were given TOP_ALIGNMENT: their tops stay level when
    // their heights differ.
    container = new SpiTestContainer();
    container.setBackground(panelColor);
    BoxLayout containerLayout = new BoxLayout(container, BoxLayout.X_AXIS);
    container.setLayout(containerLayout);
    container.add(configBorder);
    container.add(resultBorder);
  }

  /**
   * Returns the same container instance built in the constructor on every call.
   */
  @Override
  public final BaseView getView() {
    return container;
  }

  /**
   * Registers this panel as the remote's reading listener so addSample receives readings; a
   * RemoteException is only printed, and items is cleared either way, so the panel starts empty
   * even when registration failed.
   */
  @Override
  public final void apply(final SensorRemote remote) {
    try {
      remote.addReadingListener(this);
    } catch (final RemoteException e) {
      e.printStackTrace();
    }
    items.clear();
  }

  /**
   * Counterpart of apply: unregisters and clears items; a RemoteException is printed and does not
   * prevent the clear.
   */
  @Override
  public final void release(final SensorRemote remote) {
    try {
      remote.removeReadingListener(this);
    } catch (final RemoteException e) {
      e.printStackTrace();
    }
    items.clear();
  }

  /**
   * Discards exactly one reading while seenFirstSample is false and keeps every later one: for
   * readings r1, r2, r3 arriving after construction, items ends up holding r2 and r3.
   */
  @Override
  public final void addSample(final SensorReading reading) {
    // the first sample after (re)start is dropped
    if (!seenFirstSample) {
      seenFirstSample = true;
    } else {
      items.add(reading);
    }
  }

  /**
   * Adds nothing to BaseView; gives the panel a concrete BaseView whose layout, background and
   * children the constructor sets.
   */
  private final class SpiTestContainer extends BaseView {
  }

}
