/*
 * Shows one register as a titled panel with hex and decimal readouts and 16 LED cells labelled 15
 * down to 0. The setting's expected bit pattern for a context colours each cell so that a
 * mismatching bit shows red. setValue later parses a hex reading and updates the readouts and
 * cells, either for all 16 bits or only for the bits the pattern covers. Tooltips on the cells
 * come from the setting's entries.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public final class RegisterBitsPanel extends JPanel {
   private LedIndicator[] bitCells;
   private String bits;
   private JLabel hexValue;
   private JLabel decValue;
   private SensorStatusViewController owner;

   public RegisterBitsPanel(SensorStatusViewController owner, Setting setting, boolean withOptionLabel, String context) {
      this.owner = owner;
      this.buildPanel(setting, withOptionLabel, context);
   }

   private void buildPanel(Setting setting, boolean withOptionLabel, String context) {
      JPanel outer = new JPanel();
      String address;
      // Pads the address to two hex digits, e.g. index 5 gives "0x05" and index 0x1A gives "0x1A".
      if (Integer.toHexString(setting.index).length() < 2) {
         address = new StringBuilder("0x0").append(Integer.toHexString(setting.index).toUpperCase()).toString();
      } else {
         address = new StringBuilder("0x").append(Integer.toHexString(setting.index).toUpperCase()).toString();
      }

      EmptyBorder empty = new EmptyBorder(0, 0, 0, 0);
      TitledBorder title;
      // The option label is added as a prefix when the caller asks for it or when the setting's
      // option has a value.
      if (!withOptionLabel && setting.option.value == null) {
         title = new TitledBorder(empty, address + " " + setting.title);
      } else {
         title = new TitledBorder(empty, setting.option.label + ": " + address + " " + setting.title);
      }

      outer.setBorder(title);
      outer.setBackground(this.owner.backgroundColor);
      outer.setToolTipText(setting.key);
      JLabel hexLabel = new JLabel("Hex:");
      this.hexValue = new JLabel("-");
      JLabel decLabel = new JLabel("Dec:");
      this.decValue = new JLabel("-");
      this.bitCells = new LedIndicator[16];

      // All 16 cells must exist before the pattern loop, which indexes them by bit number.
      for(int i = 15; i >= 0; --i) {
         this.bitCells[i] = new LedIndicator(0, 0, 15, 15, false, true, null, 1, 0);
      }

      // the expected bit pattern, most significant bit first
      this.bits = setting.getValueFor(context);
      // The pattern is read from its last character, which is bit 0. For "10", bit 0 gets a red
      // on-colour and bit 1 a red off-colour. Characters other than '0' and '1' keep the default
      // colours, and a pattern longer than 16 characters throws ArrayIndexOutOfBoundsException
      // here.
      int charIndex = this.bits.length() - 1;
      int bitIndex = 0;

      while(charIndex >= 0) {
         if (this.bits.charAt(charIndex) == '1') {
            this.bitCells[bitIndex].offColor = Color.RED;
         } else if (this.bits.charAt(charIndex) == '0') {
            this.bitCells[bitIndex].onColor = Color.RED;
         }

         this.bits.charAt(charIndex);
         --charIndex;
         ++bitIndex;
      }

      JPanel bitsRow;
      (bitsRow = new JPanel()).setBackground(this.owner.backgroundColor);
      GroupLayout bitsLayout = new GroupLayout(bitsRow);
      bitsRow.setLayout(bitsLayout);
      bitsLayout.setAutoCreateGaps(false);
      bitsLayout.setAutoCreateContainerGaps(false);
      JLabel[] bitLabels = new JLabel[16];
      GroupLayout.SequentialGroup horizontal = bitsLayout.createSequentialGroup();

      // Columns are added from 15 down to 0, so bit 15 sits leftmost, with 5-pixel gaps between
      // columns.
      for(int i = 15; i >= 0; --i) {
         GroupLayout.ParallelGroup column = bitsLayout.createParallelGroup();
         bitLabels[i] = new JLabel(String.valueOf(i));
         column.addComponent(bitLabels[i]);
         column.addComponent(this.bitCells[i]);
         horizontal.addGroup(column);
         if (i != 0) {
            horizontal.addGap(5);
         }
      }

      bitsLayout.setHorizontalGroup(horizontal);
      GroupLayout.SequentialGroup vertical = bitsLayout.createSequentialGroup();
      // The vertical layout has two baseline rows: the bit number labels first, then the cells
      // below them.
      GroupLayout.ParallelGroup row = bitsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE);

      for(int i = 15; i >= 0; --i) {
         row.addComponent(bitLabels[i]);
      }

      vertical.addGroup(row);
      bitsLayout.setVerticalGroup(vertical);
      row = bitsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE);

      for(int i = 15; i >= 0; --i) {
         row.addComponent(this.bitCells[i]);
      }

      vertical.addGroup(row);
      bitsLayout.setVerticalGroup(vertical);
      GroupLayout layout = new GroupLayout(outer);
      outer.setLayout(layout);
      layout.setAutoCreateGaps(false);
      layout.setAutoCreateContainerGaps(false);
      // The top row holds the hex and decimal labels and values, with each value fixed at 75
      // pixels wide, and the bits row is placed under it.
      layout.setHorizontalGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addGap(5).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(hexLabel, -2, -1, -2)).addGap(10).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.hexValue, -2, 75, -2)).addGap(10).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(decLabel, -2, -1, -2)).addGap(10).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.decValue, -2, 75, -2)).addGap(5)).addComponent(bitsRow, -2, -1, -2)));
      layout.setVerticalGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(hexLabel, -2, -1, -2).addComponent(this.hexValue, -2, -1, -2).addComponent(decLabel, -2, -1, -2).addComponent(this.decValue, -2, -1, -2)).addGap(5).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(bitsRow, -2, -1, -2)));
      this.setLayout(new BoxLayout(this, 1));
      this.add(outer);
      this.setBackground(this.owner.backgroundColor);

      // Every cell starts with "N/A" so that bits with no named entry still show a tooltip.
      for(int i = 0; i < 16; ++i) {
         this.bitCells[i].setToolTipText("N/A");
      }

      for(AddressRange range : (ArrayList<AddressRange>)setting.entries) {
         String[] parts;
         if ((parts = range.address.split(":")).length > 1) {
            // "high:low" bit range
            int high = Integer.parseInt(parts[0]);

            // low stays fixed while high counts down. For example, "7:4" named MODE gives bit 7
            // "MODE[3]" down to bit 4 "MODE[0]". Entries named "-" get no tooltip.
            for(int low = Integer.parseInt(parts[1]); low <= high; --high) {
               if (!range.name.equals("-")) {
                  String tip = range.name + "[" + (high - low) + "], " + range.format;
                  this.bitCells[high].setToolTipText(tip);
               }
            }
         } else if (!range.name.equals("-")) {
            this.bitCells[Integer.parseInt(parts[0])].setToolTipText(range.name + ", " + range.format);
         }
      }
   }

   public final void setValue(String value, boolean showAll) {
      StringBuilder shown = new StringBuilder();
      // Strips one trailing comma and then a "0x" prefix, so "0x1a," becomes "1a". That shows as
      // "0x1A" and as decimal 26.
      if (value.endsWith(",")) {
         value = value.substring(0, value.length() - 1);
      }

      if (value.startsWith("0x")) {
         value = value.substring(2);
      }

      // The hex label is updated before parsing, so on a parse error it shows the bad text while
      // the decimal label keeps its old value.
      this.hexValue.setText("0x" + value.toUpperCase());
      (new StringBuilder("0x")).append(value.toUpperCase());

      try {
         int parsed = Integer.parseInt(value, 16);
         this.decValue.setText(String.valueOf(parsed));
         if (showAll) {
            for(int i = 0; i < 16; ++i) {
               this.bitCells[i].setOn(false);
            }

            // Sets bits 0 to 15 from the lowest bit upward. Bits above 15 are not shown.
            for(int i = 0; i < 16; ++i) {
               if ((parsed & 1) == 1) {
                  this.bitCells[i].setOn(true);
                  shown.append("1");
               } else {
                  this.bitCells[i].setOn(false);
                  shown.append("0");
               }

               parsed >>= 1;
            }

            return;
         }

         // each bit that the expected pattern covers is set from the value
         int charIndex = this.bits.length() - 1;
         int bitIndex = 0;

         // Cells past the pattern's length, and cells whose character is neither '0' nor '1', keep
         // their previous state.
         while(charIndex >= 0) {
            if (this.bits.charAt(charIndex) == '1') {
               if ((parsed & 1) != 1) {
                  this.bitCells[bitIndex].setOn(false);
                  shown.append("0");
               } else {
                  this.bitCells[bitIndex].setOn(true);
               }
            } else if (this.bits.charAt(charIndex) == '0' && (parsed & 1) == 1) {
               this.bitCells[bitIndex].setOn(true);
               shown.append("1");
            } else if (this.bits.charAt(charIndex) == '0') {
               this.bitCells[bitIndex].setOn(false);
            }

            parsed >>= 1;
            --charIndex;
            ++bitIndex;
         }
      } catch (NumberFormatException e) {
         this.owner.showMessage(e.getMessage(), "ERROR");
         ViewController.logger.severe(e.getMessage());
      } catch (ArrayIndexOutOfBoundsException e) {
         this.owner.showMessage(e.getMessage(), "ERROR");
         ViewController.logger.severe(e.getMessage());
      }
   }
}
