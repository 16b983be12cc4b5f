/*
 * Keeps three labels showing weighted sums of three check box groups: on any item change it
 * recomputes all three totals from the boxes' current states. Each selected box adds the weight at
 * its own index, so one listener can serve every box.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

final class CheckBoxSumListener
  implements ItemListener
{
  private JCheckBox[] group1Boxes;
  private int[] group1Weights;
  private JLabel group1Label;
  private JCheckBox[] group2Boxes;
  private int[] group2Weights;
  private JLabel group2Label;
  private JCheckBox[] group3Boxes;
  private JLabel group3Label;
  
  CheckBoxSumListener(DemoSetupPanel paramPanel, JCheckBox[] paramArrayOfJCheckBox, int[] paramArrayOfInt, JLabel paramJLabel1, JCheckBox[] paramArrayOfJCheckBox1, int[] paramArrayOfInt1, JLabel paramJLabel2, JCheckBox[] paramArrayOfJCheckBox2, JLabel paramJLabel3)
  {
    this.group1Boxes = paramArrayOfJCheckBox;
    this.group1Weights = paramArrayOfInt;
    this.group1Label = paramJLabel1;
    this.group2Boxes = paramArrayOfJCheckBox1;
    this.group2Weights = paramArrayOfInt1;
    this.group2Label = paramJLabel2;
    this.group3Boxes = paramArrayOfJCheckBox2;
    this.group3Label = paramJLabel3;
  }
  
  public final void itemStateChanged(ItemEvent paramItemEvent)
  {
    // For example, weights {1, 2, 4} with the first and third boxes selected give 1 + 4 = 5, shown
    // as "5".
    int i = 0;
    // group1Weights needs an entry for every box in group1Boxes.
    for (int j = 0; j < this.group1Boxes.length; j++) {
      if (this.group1Boxes[j].isSelected()) {
        i += this.group1Weights[j];
      }
    }
    this.group1Label.setText(String.valueOf(i));
    
    i = 0;
    for (int j = 0; j < this.group2Boxes.length; j++) {
      if (this.group2Boxes[j].isSelected()) {
        i += this.group2Weights[j];
      }
    }
    this.group2Label.setText(String.valueOf(i));
    
    // The third group shares the second group's weights
    i = 0;
    // group3Boxes must therefore have no more entries than group2Weights, or the lookup throws
    // ArrayIndexOutOfBoundsException.
    for (int j = 0; j < this.group3Boxes.length; j++) {
      if (this.group3Boxes[j].isSelected()) {
        i += this.group2Weights[j];
      }
    }
    this.group3Label.setText(String.valueOf(i));
  }
}
