package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

/**
 * Handles the angle range combo. Picking the manual entry opens the range dialog through
 * AngleRangeTask.
 */
final class AngleRangeSelectListener implements ActionListener {
    final AccelerometerChartPanel panel;

    AngleRangeSelectListener(AccelerometerChartPanel panel) {
        this.panel = panel;
    }

    /**
     * handle selection of a range on the rangeselector combo box.
     *
     * {@inheritDoc}
     */
	@Override
	public final void actionPerformed(final ActionEvent event) {
        // ignore selection events while the manual range dialog is open
        if (this.panel.paused) return;
        // Stored before the dialog runs; AngleRangeTask marks it as applied once a range is
        // entered.
        this.panel.angleRangeIndex = this.panel.angleRangeCombo.getSelectedIndex();
        if (this.panel.angleRangeIndex == this.panel.angleManualIndex) {
            // Set before queuing, so combo events fired in the meantime are ignored, including the
            // task's own setSelectedIndex.
            this.panel.paused = true;
            SwingUtilities.invokeLater(new AngleRangeTask(this));
        } else {
            // reset the manual entry label to remove Min and Max
            this.panel.angleRangeCombo.removeItemAt(this.panel.angleManualIndex);
            // Re-adding the entry puts it at the end, so angleManualIndex must be the combo's last
            // index.
            this.panel.angleRangeCombo.addItem("Manual");
            this.panel.angleRangeCombo.validate();
            this.panel.configureChart(this.panel.angleChart);
            this.panel.device.setDemoProperty("demo.angle.chart.range", String.valueOf(this.panel.angleRangeCombo.getSelectedIndex()));
        }
    }
}
