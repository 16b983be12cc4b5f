package unnamed;

import javad2xx.JavaD2xx;
import javad2xx.JavaD2xx.JavaD2xxException;

/**
 * Transport over a USB serial adapter through JavaD2xx. The device name is the zero-based port
 * index as a decimal string, for example "0".
 */
public final class UsbTransport extends SerialDevice
{
	// Device IO
	private UsbReader reader = null;
	JavaD2xx device = null;

	// I/O parameters
	private int readTimeout2;

	private int latencyTimer;

	/**
	 * timeout and latency are applied only by open(name, DEBUG). The overload with a rate argument
	 * sets its own latency and no timeouts.
	 */
	public UsbTransport(int timeout, int latency)
	{
		readTimeout2 = timeout;
		latencyTimer = latency;
	}
	
	@Override
	public final boolean open(String deviceName, boolean DEBUG)
	{
		boolean status = false;

		log.info("Opening USB device " + deviceName);

		try
		{
			// An open while opened is already set is refused with false and leaves the current
			// device as it is.
			if (!opened)
			{
				// Try to open the USB port:
				// Ports are identified by an integer starting from zero.
				int port = 0;
				try
				{
					port = Integer.parseInt(deviceName);
				}
				catch (NumberFormatException e)
				{
					log.severe(e.getMessage());
					return false;
				}

				// Open the device
				device = new JavaD2xx(port);

				if (DEBUG)
				{
					// Enable debug messages
					device.enableDebugMessages();
				}

				// Set the baud rate
				device.setBaudRate(230400);
				// Set the data characteristics
				device.setDataCharacteristics(8, 0, 0);
				// Set flow control
				device.setFlowControl(0, '1', '0');
				// Set the read and write timeouts
				// Read timeout is given by a parameter specified by the user.
				// Write timeout = 1000 ms = 1 s.
				device.setTimeouts(readTimeout2, 1000);
				// Set the latency timer
				device.setLatencyTimer(latencyTimer);

				// Create the thread which will read from the USB port
				reader = new UsbReader(this);

				// Start the thread
				reader.start();

				opened = true;
			}
			else
			{
				String error = "<Error> " + deviceName + " is already open";
				log.severe(error);
				return false;
			}
		}
		catch(JavaD2xxException e)
		{
			log.severe("Failed to open USB connection to " + deviceName + " " + e.getMessage());
			releaseDevice();
		}

		if (opened)
		{
			log.info("USB device opened successfully");
			// Version lookups only add log output, and their failure does not change the result.
			try
			{
				log.info(device.getLibraryVersion());
				log.info("FTDI driver: " + device.getFtdiDriverVersion());
			}
			catch (JavaD2xxException e)
			{
				log.severe(e.getMessage());
			}
			status = true;
		}
		return status;
	}

	@Override
	public final boolean open(String deviceName, int unit, boolean DEBUG)
	{
		boolean status = false;

		log.info("Opening USB device " + deviceName);

		try
		{
			if (!opened)
			{
				// Try to open the USB port:
				// USB port is identified by an integer starting from zero.
				int port = 0;
				try
				{
					port = Integer.parseInt(deviceName);
				}
				catch (NumberFormatException e)
				{
					log.severe(e.getMessage());
					return false;
				}

				// Open the device
				device = new JavaD2xx(port);

				if (DEBUG)
				{
					// Enable debug messages
					device.enableDebugMessages();
				}

				// Reset the device
				device.resetDevice();
				// Set the baud rate
				device.setBaudRate(unit);
				// Set the data characteristics
				device.setDataCharacteristics(8, 0, 0);
				// Set flow control
				device.setFlowControl(0, '1', '0');
				// Set the latency timer to a low value
				device.setLatencyTimer(2);
				// Set USB directives
				device.setUsbParameters(256, 256);

				// Create the thread which will read from the USB port
				reader = new UsbReader(this);

				// Start the thread
				reader.start();

				opened = true;
			}
			else
			{
				String error = "<Error> " + deviceName + " is already open";
				log.severe(error);
				return false;
			}
		}
		catch(JavaD2xxException e)
		{
			log.severe("Failed to open USB connection to " + deviceName + " " + e.getMessage());
			releaseDevice();
		}

		if (opened)
		{
			log.info("USB device opened successfully");
			try
			{
				log.info(device.getLibraryVersion());
				log.info("FTDI driver: " + device.getFtdiDriverVersion());
			}
			catch (JavaD2xxException e)
			{
				log.severe(e.getMessage());
			}
			status = true;
		}
		return status;
	}

	@Override
	public final boolean close(boolean DEBUG)
	{
		log.info("Closing USB device");

		if (opened)
		{
			// The reader is only flagged, not joined. It ends when its current read returns.
			opened = false;
			if (reader != null)
			{
				reader.stopped = true;
				reader = null;
			}
		}
		else
		{
			log.severe("<Error> Device is closed.");
            return false;
		}

		try
		{
			// A failure here is only logged. The method still returns true and drops the device.
			device.close();
		}
		catch (JavaD2xxException e)
		{
			log.severe(e.getMessage());
		}
		log.info("USB device closed OK");
		device = null;
        return true;
	}

	@Override
	public final int getPortCount()
	{
		// -1 is returned when the library call fails.
		int count = -1;

		// Without an open device, count the entries of the static device info list.
		if (device == null)
		{
			try
			{
				JavaD2xx.DeviceInfoListNode[] devices = JavaD2xx.getDeviceInfoList();

				count = devices.length;
			}
			catch (JavaD2xxException e)
			{
				log.severe(e.getMessage());
			}
		}
		else
		{
			try
			{
				count = device.createDeviceInfoList();
			}
			catch (JavaD2xxException e)
			{
				log.severe(e.getMessage());
			}
		}
		return count;
	}

	public final String getDriverVersion()
	{
		// "-" is returned when no device is open or the query fails.
		String version = "-";

		try
		{
			if (isOpen())
			{
				version = device.getFtdiDriverVersion();
			}
		}
		catch (JavaD2xxException e)
		{
			log.severe(e.getMessage());
		}

		return version;
	}

	/**
	 * Returns the node at the zero-based index device, or null when the index is negative or past
	 * the end of the list.
	 */
	public static JavaD2xx.DeviceInfoListNode getDeviceInfo(int device)
	{
		int count = 0;
		JavaD2xx.DeviceInfoListNode target = null;
		JavaD2xx.DeviceInfoListNode[] devices = JavaD2xx.getDeviceInfoList();

		for (JavaD2xx.DeviceInfoListNode dev: devices)
		{
			if (count == device)
			{
				target = dev;
				break;
			}
			count ++;
		}
		return target;
	}

	private void releaseDevice()
	{
		if (device != null)
		{
			try
			{
				device.close();
			}
			catch (JavaD2xxException e)
			{
				log.severe(e.getMessage());
			}
			device = null;
		}
	}

	@Override
	protected final void write(String command)
	{
		device.write(command + "");
	}
}
