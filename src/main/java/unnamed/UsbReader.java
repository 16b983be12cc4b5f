/*
 * Polls the owner's USB device in a loop and hands each received chunk to the owner's shared reply
 * state. While opened is false it only sleeps. Once the device is open, it reads up to bufferSize
 * bytes, adds the count to byteCount, and either passes the raw bytes to the codec (framed) or
 * decodes them as text with the owner's charset. Response text is fed only while owner.busy is
 * set. The loop ends when stopped is set.
 */
package unnamed;

import javad2xx.JavaD2xx.JavaD2xxException;

public final class UsbReader extends Thread
{
    private UsbTransport owner;
    private byte[] buffer;
    volatile boolean stopped;
    
    public UsbReader(UsbTransport owner)
    {
        super();
        this.owner = owner;
        if (owner.bufferSize == 0)
        {
            // The 1024 default is written back to the owner so the read length passed below
            // matches the buffer size.
            owner.bufferSize = 1024;
        }
        buffer = new byte[owner.bufferSize];
        stopped = false;
    }
    
    @Override
    public final void run()
    {
        int bytes = 0;
        while (!stopped)
        {
            try
            {
                if (!owner.opened)
                {
                	try
					{
						Thread.sleep(1);	// Wait doing nothing until device is opened.
					}
					catch (InterruptedException e)
					{
						// An interrupt does not end the loop. Only stopped does.
						continue;
					}
                }
                else
                {
                	bytes = owner.device.read(buffer, owner.bufferSize);
					// close can set stopped while a read is in progress. In that case the bytes
					// just read are dropped and the loop exits.
					if (!stopped)
					{
						if (bytes > 0)
						{
							owner.byteCount += bytes;
							// Check the framed variable and handle the received data.
							// Incoming characters are ready to be processed.
							if (owner.framed)
							{
								if (owner.busy)
								{
									owner.codec.decode(buffer, bytes, owner.responseText, owner.responseSignal, owner.responses, owner.lineSignal);
								}
								else
								{
									// Not busy: no response text is collected.
									owner.codec.decode(buffer, bytes, null, null, owner.responses, owner.lineSignal);
								}
							}
							else
							{
								try
								{
									String data = new String(buffer, 0, bytes, owner.charset);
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
									SerialDevice.log.severe(e.getMessage());
								}
							}
						}
						try
						{
							// This pause runs after every read, including an empty one.
							Thread.sleep(1);
						}
						catch (InterruptedException e)
						{
							continue;
						}
					}
					else
					{
						break;
					}
				}
            }
            catch (JavaD2xxException e)
            {
				// close(true) clears opened and sets stopped, so the loop exits at its next check.
				SerialDevice.log.severe(e.getMessage());
                // Should close things up
                owner.close(true);
            }
        }
    }
}
