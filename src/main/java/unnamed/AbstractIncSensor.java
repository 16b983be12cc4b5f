/*
 * Base for inclination-only probes; every capability flag except inclination is false and final.
 * loadConfig reads one properties file, trying the model's file, then the same name under the
 * "other" subdirectory, then default.properties. From that file it sets the SPI frequency, the
 * inherited scaleFactor, divisor and valid fields, and the x, y, z enable flags with their count.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public abstract class AbstractIncSensor extends ProbeBase {
	private int axisCount;
	private String axisSpec;
	private boolean[] axisEnabled = new boolean[3];
	private String freqMax;
		
	public AbstractIncSensor(String model) {
		super(model);		
	}

	@Override
	public final int getAxisCount() {
		return axisCount;
	}
	
	@Override
	public final String getSpiFrequency() {
		// The inc.spi.freq.max string as read, or null before loadConfig or when the key is
		// absent.
		return freqMax;
	}
	
	public final boolean isAxisEnabled(int index) {
		return axisEnabled[index];
	}
	
	// =============================================================================================
	/* ProbeBase overrides */
	
	@Override
	public final boolean hasAccel() {
		return false;
	}
	
	@Override
	public final boolean hasAccAndGyro() {
		return false;
	}
		
	@Override
	public final boolean hasGyro() {
		return false;
	}
	
	@Override
	public final boolean hasInclination() {
		return true;
	}
	
	@Override
	public final boolean hasPressure() {
		return false;
	}
	
	@Override
	public final boolean loadConfig(String path) {
		if (model == null)
			model = "default";

		Properties properties = new Properties();
		InputStream is = null;
		
		try {
			if (path == null) {
				is = getClass().getResourceAsStream(model + ".properties");				
			}
			else {
				is = new FileInputStream(path + File.separator + model + ".properties");
			}
			if (is == null)
				throw new FileNotFoundException(model + ".properties");
			properties.load(is);
		}
		catch (FileNotFoundException e) {
			log.severe(e.getMessage());			
			File subdir = new File(path + File.separator + "other");
			if (subdir.exists() && subdir.isDirectory()) {
				try {
					is = new FileInputStream(path + File.separator + "other" +  File.separator + model + ".properties");					
					properties.load(is);							
				}
				catch (FileNotFoundException e2) {
					log.severe(e2.getMessage());
				}
				catch (IOException e2) {
					log.severe(e2.getMessage());
					closeStream(is);
					return true;
				}
			}			
			
			// is stays null only when the "other" retry was not possible or found no file; a
			// stream opened there skips the default fallback.
			if (is == null) {
				// Fall back to default.properties
				try {
					is = new FileInputStream(path + File.separator + "default.properties");
					properties.load(is);							
				}
				catch (FileNotFoundException e2) {
					log.severe(e2.getMessage());
					return true;
				}
				catch (IOException e2) {
					log.severe(e2.getMessage());
					closeStream(is);
					return true;
				}
			}
		}
		catch (IOException e) {
			log.severe(e.getMessage());
			closeStream(is);
			return true;
		}
		
		try {
			freqMax = properties.getProperty("inc.spi.freq.max");
			// Integer.parseInt throws NumberFormatException for a missing key as well as for bad
			// text. The catch below then leaves this field and every later one at their previous
			// values, although freqMax is already updated.
			scaleFactor = Integer.parseInt(properties.getProperty("inc.analog.sensitivity"));
			divisor = Integer.parseInt(properties.getProperty("inc.digital.sensitivity"));
			valid = Boolean.parseBoolean(properties.getProperty("external.compensation", "false"));

			axisCount = 0;
			axisEnabled = new boolean[3];
			// A missing inc.axis defaults to "-", which leaves zero axes. Every other token is
			// counted, even unknown ones, so "x,y,q" sets two flags with a count of 3.
			axisSpec = properties.getProperty("inc.axis", "-");
			for (String s : axisSpec.split(",")) {
				if (!s.equals("-")) {
					if (s.equals("x"))
						axisEnabled[0] = true;						
					else if (s.equals("y"))
						axisEnabled[1] = true;
					else if (s.equals("z"))
						axisEnabled[2] = true;
					axisCount++;	
				}
			}			
		}
		catch (NumberFormatException e) {
			log.severe(e.getMessage());			
		}
	
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				log.severe(e.getMessage());
			}
		}
		
			// Parse errors are only logged, and false is returned once a file has been read.
			return false;	
	}	
}
