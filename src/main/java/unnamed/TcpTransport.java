/*
 * Connects to a "host:port" target over TCP, wraps the socket streams in buffered streams, and
 * starts a TcpReader thread that fills the reply state inherited from SerialDevice. open sets
 * opened only after the reader has started, and the reader sleeps in 1 ms steps until that flag is
 * true. close stops and interrupts the reader, then closes output, input and socket in that order
 * before clearing opened. The reader calls close(false) itself when a read fails or the peer
 * closes the connection. The baud-rate overload of open always returns false.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.logging.Logger;

public final class TcpTransport extends SerialDevice
{
	private Logger logger;
	
    private Socket socket;
    private InputStream input;
    private OutputStream output;
    private TcpReader reader;
    
    public TcpTransport(Logger logger)
    {
        this.logger = logger;
        socket = null;
        reader = null;
    }
    
    @Override
    public final boolean open(String name, boolean DEBUG)
    {
        String host = "";
        int port = 0;
        boolean open = false;
        try
        {
            if (DEBUG) System.err.println("Connecting to TCP target: " + name);
            
            String[] parts;
            // The target must split into exactly two parts on ":". "host:1234" gives ["host",
            // "1234"], while a missing port or an extra colon leads to the catch-all handler,
            // which logs the error and returns false.
            if ((parts = name.split(":")).length != 2) throw new Exception("Invalid target definition");
            
            host = parts[0];
            try
            {
                port = Integer.parseInt(parts[1]);
            }
            catch (NumberFormatException exception)
            {
                // A non-numeric port is only logged. port stays 0, and the connect below still
                // runs with it.
                logger.severe(exception.getLocalizedMessage());
            }
            
            InetAddress addr = InetAddress.getByName(host);
            InetSocketAddress sockaddr = new InetSocketAddress(addr, port);
            socket = new Socket();
            
            int timeoutMs = 2000;   // 2 seconds
            // connect waits at most timeoutMs. A timeout or refusal surfaces as an IOException
            // that is handled below.
            socket.connect(sockaddr, timeoutMs);
            
            socket.setKeepAlive(true);
            
            input = new BufferedInputStream(socket.getInputStream());
            output = new BufferedOutputStream(socket.getOutputStream());
            
            // The reader starts before opened is set, so until the next lines run it only sleeps.
            reader = new TcpReader(this, input);
            reader.start();
            if (DEBUG) System.err.println("TCP host connected");
            open = true;
            // Both the reader loop and isOpen-style checks rely on this flag.
            opened = true;
        }
        catch (SecurityException e)
        {
        	if (DEBUG)
        	{
        		System.err.println("Error: " + e.getLocalizedMessage());
        		e.printStackTrace();
        	}
        	logger.severe(e.getLocalizedMessage());
        }
        catch (SocketException e)
        {
        	if (DEBUG)
	        {
	        	System.err.println("Error: " + e.getLocalizedMessage());
	        	e.printStackTrace();
	        }
        	logger.severe(e.getLocalizedMessage());
        }
        catch (IOException e)
        {
        	if (DEBUG)
	        {
	        	System.err.println("Error: " + e.getLocalizedMessage());
	        	e.printStackTrace();
	        }
        	logger.severe(e.getLocalizedMessage());
        }
        catch (Exception e)
        {
        	// Every handler logs the same way and leaves open false.
        	if (DEBUG)
	        {
	        	System.err.println("Error: " + e.getLocalizedMessage());
	        	e.printStackTrace();
	        }
        	logger.severe(e.getLocalizedMessage());
        }
        return open;
    }
    
    @Override
    public final boolean open(String device, int baudrate, boolean DEBUG)
    {
        return false;
    }
    
    @Override
    public final boolean close(boolean DEBUG)
    {
        try
        {
            if (reader != null)
            {
            	// stopped ends the reader loop. interrupt wakes the reader from its 1 ms sleep.
            	reader.stopped = true;
                reader.interrupt();
            }
            
            if (output != null)
            {
                output.close();
                output = null;
            }
            
            if (input != null)
            {
                input.close();
                input = null;
            }
            
            if (socket != null)
            {
                socket.close();
                socket = null;
            }
            // opened is cleared only when every close succeeds. An IOException returns false with
            // opened still true.
            opened = false;
            return true;
        }
        catch (IOException exception)
        {
        	if (DEBUG)
        	{
        		exception.printStackTrace();
        	}
            logger.severe(exception.getLocalizedMessage());
        }
        return false;
    }
    
	@Override
	public final int getPortCount()
	{
		return 2;
	}
    
    @Override
    protected final void write(String command) throws IOException
    {
        // Commands are encoded with the charset that replies are decoded with.
        output.write(command.getBytes(charset));
        // The flush is needed because BufferedOutputStream keeps bytes until its buffer fills.
        output.flush();
    }
}
