// Stand-in for the FTDI D2XX Java library: the devices are stand-in evaluation boards on this machine, reached over TCP.
package javad2xx;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

/**
 * One opened D2XX device. The device list is read from the system property "javad2xx.devices",
 * a comma-separated list of host:port addresses; the device index is the position in that list.
 * Without the property the list is empty.
 */
public class JavaD2xx
{
	/**
	 * An entry of the device info list.
	 */
	public static class DeviceInfoListNode
	{
		/**
		 * 1 while the device is open in this program, 0 otherwise.
		 */
		public int devFlags;
	}

	/**
	 * Thrown when a device cannot be opened or a call on it fails.
	 */
	public static class JavaD2xxException extends RuntimeException
	{
		public JavaD2xxException(String message)
		{
			super(message);
		}
	}

	private static final Logger log = Logger.getLogger(JavaD2xx.class.getName());

	/**
	 * Addresses of the devices opened in this program.
	 */
	private static final Set<String> openAddresses = new HashSet<String>();

	private final String address;
	private final Socket socket;
	private final InputStream input;
	private final OutputStream output;
	private volatile boolean closed;
	private boolean debug;
	private int readTimeout;

	/**
	 * Opens the device at index port of the device list.
	 */
	public JavaD2xx(int port)
	{
		String[] addresses = listAddresses();
		if (port < 0 || port >= addresses.length)
		{
			throw new JavaD2xxException("No device at index " + port);
		}
		address = addresses[port];
		int colon = address.lastIndexOf(':');
		try
		{
			socket = new Socket();
			socket.connect(new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1))), 2000);
			input = socket.getInputStream();
			output = socket.getOutputStream();
		}
		catch (IOException | RuntimeException e)
		{
			throw new JavaD2xxException("Failed to open device " + port + " (" + address + "): " + e.getMessage());
		}
		synchronized (openAddresses)
		{
			openAddresses.add(address);
		}
	}

	private static String[] listAddresses()
	{
		String devices = System.getProperty("javad2xx.devices", "").trim();
		if (devices.length() == 0)
		{
			return new String[0];
		}
		String[] addresses = devices.split(",");
		for (int i = 0; i < addresses.length; i++)
		{
			addresses[i] = addresses[i].trim();
		}
		return addresses;
	}

	/**
	 * Returns one node per listed device.
	 */
	public static DeviceInfoListNode[] getDeviceInfoList()
	{
		String[] addresses = listAddresses();
		DeviceInfoListNode[] nodes = new DeviceInfoListNode[addresses.length];
		synchronized (openAddresses)
		{
			for (int i = 0; i < addresses.length; i++)
			{
				nodes[i] = new DeviceInfoListNode();
				nodes[i].devFlags = openAddresses.contains(addresses[i]) ? 1 : 0;
			}
		}
		return nodes;
	}

	/**
	 * Returns the number of listed devices.
	 */
	public int createDeviceInfoList()
	{
		return listAddresses().length;
	}

	public void enableDebugMessages()
	{
		debug = true;
	}

	/* The line and USB settings below have no meaning over TCP; they are taken and ignored. */

	public void setBaudRate(int baudRate)
	{
	}

	public void setDataCharacteristics(int dataBits, int stopBits, int parity)
	{
	}

	public void setFlowControl(int flowControl, char xon, char xoff)
	{
	}

	/**
	 * A read returns 0 when no byte arrives within readTimeout ms; 0 waits without limit. The
	 * write timeout is not used: a write blocks until TCP takes the bytes.
	 */
	public void setTimeouts(int readTimeout, int writeTimeout)
	{
		this.readTimeout = readTimeout;
	}

	public void setLatencyTimer(int latencyTimer)
	{
	}

	public void setUsbParameters(int inTransferSize, int outTransferSize)
	{
	}

	/**
	 * Drops the bytes received but not yet read.
	 */
	public void resetDevice()
	{
		try
		{
			input.skip(input.available());
		}
		catch (IOException e)
		{
			throw new JavaD2xxException("Reset failed: " + e.getMessage());
		}
	}

	public String getLibraryVersion()
	{
		return "JavaD2xx stand-in 1.0";
	}

	public String getFtdiDriverVersion()
	{
		return "TCP stand-in 1.0";
	}

	/**
	 * Reads the bytes that are available, at most len, waiting up to the read timeout for the
	 * first one. Returns the number of bytes read, 0 on timeout.
	 */
	public int read(byte[] buf, int len)
	{
		if (closed)
		{
			return 0;
		}
		int count;
		try
		{
			socket.setSoTimeout(readTimeout);
			count = input.read(buf, 0, len);
		}
		catch (SocketTimeoutException e)
		{
			return 0;
		}
		catch (IOException e)
		{
			if (closed)
			{
				return 0;
			}
			throw new JavaD2xxException("Read failed: " + e.getMessage());
		}
		if (count < 0)
		{
			throw new JavaD2xxException("Device " + address + " disconnected");
		}
		if (debug)
		{
			log.info("D2XX read " + count + " bytes from " + address);
		}
		return count;
	}

	/**
	 * Writes the characters of text as bytes (one byte per character). Returns the number of
	 * bytes written.
	 */
	public int write(String text)
	{
		byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
		try
		{
			output.write(bytes);
			output.flush();
		}
		catch (IOException e)
		{
			throw new JavaD2xxException("Write failed: " + e.getMessage());
		}
		if (debug)
		{
			log.info("D2XX wrote " + bytes.length + " bytes to " + address);
		}
		return bytes.length;
	}

	public void close()
	{
		closed = true;
		synchronized (openAddresses)
		{
			openAddresses.remove(address);
		}
		try
		{
			socket.close();
		}
		catch (IOException e)
		{
			throw new JavaD2xxException("Close failed: " + e.getMessage());
		}
	}
}
