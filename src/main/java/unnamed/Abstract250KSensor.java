/*
 * Defines a pressure-only probe family with a fixed "250K" SPI frequency; every capability flag
 * but pressure is false and final, so subclasses cannot change them. loadConfig reads the model's
 * properties file from the classpath or a directory and falls back to default.properties in that
 * directory.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public abstract class Abstract250KSensor extends ProbeBase {

	public Abstract250KSensor(String model) {
		super(model);
	}
	
	// =============================================================================================
	/* ProbeBase overrides */
		
	@Override
	public final boolean loadConfig(String path) {
		// A null model is replaced before the file name is built, so it reads default.properties.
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
			// getResourceAsStream returns null instead of throwing, so a missing classpath
			// resource is routed into the same fallback as a missing file.
			if (is == null)
				throw new FileNotFoundException(model + ".properties");
			properties.load(is);
		}
		catch (FileNotFoundException e) {
			log.severe(e.getMessage());
			try {
				// Fall back to default.properties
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
		catch (IOException e) {
			log.severe(e.getMessage());
			closeStream(is);
			return true;
		}
		
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				log.severe(e.getMessage());
			}
		}
		
		// Returns false on success and true after any logged load failure; an error while closing
		// is only logged.
		return false;
	}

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
		return false;
	}
	
	@Override
	public final boolean hasPressure() {
		return true;
	}
	
	@Override
	public final String getSpiFrequency() {
		return "250K";
	}

}
