/*
 * Refreshes sensor detection and the sensor list, then shows a picture of the chosen demo's sensor
 * and finally lets MFIDemo decide whether the demo can start. Selector entry 0 stands for no demo
 * and clears both the picture and the info text.
 */
package unnamed;

import fi.murata.ds.demos.MFIDemo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * Sensor image listener.
 * 
 */
public final class SensorImageListener implements ActionListener
{
  private MFIDemo demo;

  /**
   * Create new action listener for MFIDemo.
   * 
   * @param demo MFIDemo reference
   */
  public SensorImageListener(MFIDemo demo)
  {
    this.demo = demo;
  }

  @Override
  public final void actionPerformed(ActionEvent ae)
  {
    MFIDemo.updateAutoDetect(this.demo);
    MFIDemo.updateSensorList(this.demo);

    if (MFIDemo.getDemoSelectorOf(this.demo).getSelectedIndex() == 0)
    {
      MFIDemo.getSensorImageOf(this.demo).setIcon(null);
      MFIDemo.getInfoTextOf(this.demo).setText(null);
    }
    else
    {
      // Selector entries are offset by one from the demo list, so selector index 2 reads demo list
      // entry 1.
      DemoDescriptor di = (DemoDescriptor)MFIDemo.getDemoListOf(
          this.demo).get(MFIDemo.getDemoSelectorOf(this.demo).getSelectedIndex() - 1);
      // The path is relative, so etc/data/<path>/sensor.png is resolved against the working
      // directory.
      String imagePath = "etc" + File.separator + "data" + File.separator + di.path +
        File.separator + "sensor.png";
      try
      {
        BufferedImage i = ImageIO.read(new File(imagePath));
        ImageIcon imageIcon = new ImageIcon(i);
        int imageWidth = imageIcon.getIconWidth();
        int imageHeight = imageIcon.getIconHeight();
        // Images wider than 200 pixels are shown at half size in both dimensions; 400 by 300
        // becomes 200 by 150.
        if (imageWidth > 200)
          MFIDemo.getSensorImageOf(this.demo).setIcon(new ImageIcon(ChecksumUtil.scaleImage(imageIcon.getImage(),
              imageWidth / 2, imageHeight / 2)));
        else
          MFIDemo.getSensorImageOf(this.demo).setIcon(imageIcon);
      }
      catch (IOException e)
      {
        // If the file cannot be read, the picture and info text are cleared and the failing path
        // is logged.
        MFIDemo.getSensorImageOf(this.demo).setIcon(null);
        MFIDemo.getInfoTextOf(this.demo).setText(null);
        MFIDemo.getLogger().severe(e.getMessage() + " " + imagePath);
      }
    }
    // canStartDemo runs on every path, whether or not an image was loaded.
    MFIDemo.canStartDemo(this.demo);
  }
}
