package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Background thread that turns bytes from the TCP stream into text for its owning transport.
 */
public final class TcpReader extends Thread
{
    private InputStream input;
    private TcpTransport owner;
    private byte[] buffer;
    volatile boolean stopped;
    
    public TcpReader(TcpTransport owner, InputStream input)
    {
        super();
        this.owner = owner;
        this.input = input;
        
        // A bufferSize of 0 is replaced by 1024 and written back to the owner. Each read then
        // takes at most that many bytes.
        if (owner.bufferSize == 0)
        {
            owner.bufferSize = 1024;
        }
        buffer = new byte[owner.bufferSize];
        stopped = false;
    }
    
    @Override
    public final void run()
    {
        while (!stopped)
        {
            try
            {
                if (!owner.opened)
                {
                    Thread.sleep(1);    // Wait doing nothing until device is opened.
                }
                else
                {
					int bytes = input.read(buffer);
					// A return of 0 goes to the 1 ms sleep below instead; -1 means the board closed the
					// connection, which closes the transport as a read error does.
					if (bytes < 0)
					{
						throw new IOException("Connection closed by the board");
					}
					if (bytes > 0)
					{
						// Without data listeners, the data is read as text.
						if (owner.pendingListeners.size() <= 0)
						{
							try
							{
								String data = new String(buffer, 0, bytes, owner.charset);
								
								// Text goes to responseText only while the owner is busy. Every
								// chunk is also queued in responses, with one lineSignal permit
								// per chunk.
								if (owner.busy)
								{
									owner.responseText.append(data);
									owner.responseSignal.release();
								}
								owner.responses.add(data);
								owner.lineSignal.release();
							}
							catch (IndexOutOfBoundsException e)
							{
								e.printStackTrace();
							}
						}
						else
						{
							// With data listeners registered, the reader stops.
							for (Object listener : owner.pendingListeners)
							{
							}
							return;
						}
					}
					else
					{
						Thread.sleep(1); // Empty server data from, wait a bit.
					}
				}
            }
            catch (IOException exception)
            {
				exception.printStackTrace();
                // Should close things up
                stopped = true;
                // Closing the owner shuts the socket and both streams. stopped is set first so the
                // loop ends.
                owner.close(false);
            }
            catch (InterruptedException e)
			{
				e.printStackTrace();
				stopped = true;
			}
        }
    }
}
