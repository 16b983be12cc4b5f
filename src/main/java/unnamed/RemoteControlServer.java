/*
 * Runs a TCP command server that serves one client at a time. run opens the port and hands each
 * accepted connection to handleClient, which feeds received bytes to processBytes until the peer
 * closes or sends the exit command. processBytes builds frames of four marker bytes, a two-byte
 * big-endian length and a text payload, then replies through sendFrame in the same layout.
 * Readings arrive on another thread through addSample. The stopped flag is shared under the object
 * lock, and closeServer closing the listening socket is what unblocks accept so run can end.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.RemoteException;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Represents a TCP Server allowing properly formatted commands to be issued
 * from a remote location.
 */
public class RemoteControlServer implements Runnable, ChartController {
    private static final Logger logger = Logger.getLogger (RemoteControlServer.class.getName());
	private int port;
	private ServerSocket serverSocket;
	private boolean stopped;
	
	private SensorRemote listener;
	private String version;

	/**
	 * Newest reading stored by addSample. It is volatile so the socket thread sees the latest
	 * reference without locking.
	 */
	private volatile SensorReading sample;
	private boolean ready;

	/**
	 * Cleared at the end of every client session in handleClient.
	 */
	private Vector pending;
	

	/**
	 * Holds the frame being assembled: indices 0-3 are the marker, 4-5 the length and the payload
	 * starts at 6. bufferPos counts the bytes held and goes back to 0 after each completed or
	 * rejected frame.
	 */
	private byte[] frameBuffer = new byte[65535];
	private int bufferPos = 0;

	private InputStream inputStream;
	private OutputStream outputStream;
	
	/**
	 * Set by the exit command inside processBytes so handleClient's read loop ends without an
	 * exception.
	 */
	private boolean clientDone;

	/**
	 * Kept as a field so run can close the previous connection before accepting the next one, and
	 * so the exit command can close it from processBytes.
	 */
	private Socket clientSocket;

	/**
	 * A frame of data is preceded by this hard-coded information.
	 */
	private byte[] sofMarker = { (byte) 0xCA, (byte) 0xFE, (byte) 0xBA, (byte) 0xBE };

	private boolean verbose;

	/**
	 * Default constructor.
	 * 
	 * @param port The port to use for the server
	 * @param firmware The version to return for the VERSION command
	 * @param verbose Toggles printing additional information to the console
	 */
	public RemoteControlServer (int port, String firmware, boolean verbose) {
		this.port = port;
		this.serverSocket = null;
		this.stopped = false;
		this.listener = null;
		inputStream = null;
		outputStream = null;
		this.version = firmware;
		this.verbose = verbose;
		ready = false;
		// pending starts empty and is reused across client sessions.
		pending = new Vector();
		sample = null;
	}

	@Override
	public void run() {
		synchronized (this) {
			Thread.currentThread();
		}
		// create a server socket
		try {
			// Failing to bind is fatal: the RuntimeException ends this thread before any client is
			// served.
			serverSocket = new ServerSocket (port);
			serverSocket.setReuseAddress (true);
		} catch (IOException e) {
            logger.severe ("Cannot open server port " + port + ": " +
                    e.getLocalizedMessage());
			throw new RuntimeException ("Cannot open server port " + port,
			        e);
		}

		// Clients are served strictly one after another, because handleClient returns only when
		// its session is over and only then is the next connection accepted.
		while (!isStopped()) {
			// Closes the connection left over from the previous session. The exit path has already
			// set the field to null, and the error path in handleClient has already closed this
			// socket, and closing a closed socket has no effect.
			if (clientSocket != null) {
				try {
					clientSocket.close();
				} catch (IOException e) {
				}

				clientSocket = null;
			}
			
			try {
				logger.info ("Waiting for new connection...");
				clientSocket = serverSocket.accept();
				logger.info ("New connection from "
				        + clientSocket.getRemoteSocketAddress());
				handleClient (clientSocket);
			} catch (IOException e) {
				// closeServer closes the listening socket, which makes a blocked accept throw.
				// With stopped set, that exception is the normal way to shut down rather than an
				// error.
				if (isStopped()) {
                    logger.info ("Remote control server stopped.");
					return;
				}
                logger.info ("Error accepting client connection: " +
                        e.getLocalizedMessage());
				// Any other accept failure ends the thread by throwing.
				throw new RuntimeException ("Error accepting client connection",
				        e);
			}
		}
        logger.info ("Remote control server stopped.");
	}

	/**
	 * Reads stopped under the same lock that closeServer uses to write it.
	 */
	private synchronized boolean isStopped() {
		return stopped;
	}

	/**
	 * Sets stopped before closing, so the accept exception that the close causes is recognised as
	 * a shutdown. A failure to close is logged and rethrown to the caller.
	 */
	private synchronized void closeServer() {
		stopped = true;
		try {
			serverSocket.close();
		} catch (IOException e) {
              logger.severe ("Error closing server: "
                      + e.getLocalizedMessage());
            throw new RuntimeException ("Error closing server", e);
		}
	}

	/**
	 * Logs an exception with appropriate information from the stack trace.
	 * 
	 * @param logger the destination for the log output
	 * @param message a message to accompany the log output
	 * @param t the Throwable to log
	 */
    private static void logException (Logger logger, String message,
            Exception t) {
        // Logs nothing when no logger is given. Otherwise it logs the message at severe level,
        // followed by one stack frame per line.
        if (logger == null)
            return;
        StringBuilder out = new StringBuilder();
        
        for (StackTraceElement hack : t.getStackTrace()) {
            out.append (hack.toString() + "\n");
        }
        logger.severe (message + "\n" + out.toString());
    }

    private void handleClient (Socket clientSocket) {
	    byte[] tmp;
        String payload;
        // Starts each session with an empty frame buffer, so a partial frame left by the previous
        // client is not continued.
        bufferPos = 0;
        
        if (listener != null) {
	        try {
	            // Registers this server so the listener can push readings through addSample. If
	            // registration fails, the session is dropped without reading anything, and run
	            // closes the socket on its next loop.
	            listener.addReadingListener(this);
	        } catch (RemoteException e) {
	            logException (logger, "Processing client socket failed " +
	            		"(add event listener)", e);
	            return;
	        }
	    }	    
        try {
            inputStream = new BufferedInputStream (clientSocket.getInputStream());
            outputStream = new BufferedOutputStream (clientSocket.getOutputStream());
            clientDone = false;
            
            tmp = new byte[1024];
            while (!clientDone) {
                // A return of -1 means the peer closed the stream. It is turned into an exception
                // so the closing happens in the same catch block as real errors.
                int numBytes = inputStream.read (tmp);
                if (numBytes <= 0)
                    throw new Exception ("Socket error");
                // In verbose mode each received byte is printed as its index, its character and
                // its hex value; for example a byte 0x41 at position 0 prints as 0: A (41).
                if (verbose) {
                    payload = "";
                    for (int i = 0; i < numBytes; i++) {
                        payload += i + ": " + (char)tmp[i] + " (" + 
                            Integer.toHexString (0xFF & tmp[i]) + ")\n";
                    }
                    System.out.println (payload);
                }
                processBytes (tmp,  numBytes);
            }
        } catch (Exception e) {
            // Every failure, including a normal disconnect, closes the input stream, the output
            // stream and the socket here. The exit command instead leaves the loop normally, and
            // its socket is closed in processBytes.
            logException (logger,
                    "Processing client socket failed: " + e.getLocalizedMessage(), e);
            try {
                inputStream.close();
            } catch (IOException e1) {
               logException (logger,"close in failed: " + e1.getLocalizedMessage(), e1);
            }
            inputStream = null;
            try {
                outputStream.close();
            } catch (IOException e1) {
               logException (logger,"close out failed: " + e1.getLocalizedMessage(), e1);
            }
            outputStream = null;
            try {
                clientSocket.close();
            } catch (IOException e1) {
               logException (logger,"close client socket failed: " + e1.getLocalizedMessage(), e1);
            }
        }
        
        // Unregisters on both the normal and the failure path, matching the registration made at
        // the start of the session.
        if (listener != null) {
            try {
                listener.removeReadingListener(this);
            } catch (RemoteException re) {
                logException (logger,
                  "Processing client socket failed (remove event listener): " +
                  re.getLocalizedMessage(), re);
            }
        }
        pending.clear();
	}

	/**
	 * Sets the demo system that answers remote requests.
	 * 
	 * @param listener the demo system
	 */
	public final void setListener(SensorRemote listener) {
		this.listener = listener;
	}

	/**
	 * Collects received bytes into frames and executes each complete command.
	 * 
	 * @param tmp the received bytes
	 * @param numBytes the number of valid bytes in tmp
	 */
    private void processBytes (byte[] tmp, int numBytes) {
        String payload;
        for (int i = 0; i < numBytes; i++) {
            // bufferPos decides the state. Below 4, the next byte must match the marker byte at
            // that position; from 4 on, bytes are stored as the length and then the payload.
            if (bufferPos > sofMarker.length - 1) {
                // past header sequence, receive payload
                frameBuffer[bufferPos++] = tmp[i];
                // Bytes 4 and 5 form a big-endian length. For example, 0x00 0x0C gives 12, so the
                // frame is complete when bufferPos reaches 18 and the payload is
                // frameBuffer[6..17]. The check runs after every stored byte, so any later bytes
                // in tmp start the next frame.
                if (bufferPos >= 6) {
                    // read 6 bytes, so we know the payload length
                    int payloadLength = ((frameBuffer[4] & 0xFF) << 8)
                            | (frameBuffer[5] & 0xFF);
                    if (payloadLength < 0)
                        payloadLength += 256;
                    if (bufferPos >= payloadLength + 6) {
                        payload = "";
                        // obtain payload
                        try {
                            // Decodes with the platform default charset. The length is exactly
                            // payloadLength, because the frame is handled on the byte that
                            // completes it.
                            payload = new String(frameBuffer, 6, bufferPos - 6);
                        } catch (IndexOutOfBoundsException ioob) {
                            logException (logger,
                                    "Convert byte array to command failed (index): " +
                                    ioob.getLocalizedMessage(), ioob);
                            // A failed conversion drops the frame, and the next byte must again
                            // match the first marker byte.
                            bufferPos = 0;
                            continue;
                        } catch (Exception e) {
                            logException (logger,
                               "Convert byte array to command failed: " + e.getLocalizedMessage(), e);
                            bufferPos = 0;
                            continue;
                        }
                        if (verbose)
                            System.out.println ("Received command " + payload);
                        // Commands are matched by prefix after trimming, so trailing text after a
                        // command name still matches, and the first matching branch wins.
                        payload = payload.trim();
                        if (payload.startsWith ("MFIDEMO:GET:OUTPUT:DATA")) {
                            if (listener == null) {
                                String error = "Error: demo system was null";
                                sendFrame (outputStream, error);
                            } else {
                                // Sends an error frame instead of data unless the listener reports
                                // that it is streaming.
                                if (!listener.isStreaming()) {
                                    String error = "Error: demo is not collecting data";
                                    sendFrame (outputStream, error);
                                } else {
                                    // Reads the volatile field once, so all six values come from
                                    // the same reading even if addSample replaces it meanwhile.
                                    SensorReading accel = sample;
                                    payload = "";

                                    // The reply is six comma-separated fields: accelX, accelY,
                                    // accelZ, angleX, angleY and angleXMax, with 0 for any that is
                                    // absent. Before any reading arrives, it is 0,0,0,0,0,0.
                                    if (accel != null && accel.accelX != null) {
                                        payload += accel.accelX;
                                    } else {
                                        payload += "0";
                                    }
                                    payload += ",";
                                    if (accel != null && accel.accelY != null) {
                                        payload += accel.accelY;
                                    } else {
                                        payload += "0";
                                    }
                                    payload += ",";
                                    if (accel != null && accel.accelZ != null) {
                                        payload += accel.accelZ;
                                    } else {
                                        payload += "0";
                                    }
                                    payload += ",";
                                    if (accel != null && accel.angleX != null) {
                                        payload += accel.angleX;
                                    } else {
                                        payload += "0";
                                    }
                                    payload += ",";
                                    if (accel != null && accel.angleY != null) {
                                        payload += accel.angleY;
                                    } else {
                                        payload += "0";
                                    }
                                    payload += ",";
                                    if (accel != null && accel.angleXMax != null) {
                                        payload += accel.angleXMax;
                                    } else {
                                        payload += "0";
                                    }
                                    sendFrame (outputStream, payload);
                                }
                            }
                        } else if (payload.startsWith ("MFIDEMO:EXIT")) {
                            // Leave client processing loop
                            clientDone = true;
                            // Kill server
                            try {
                                // Exit stops the whole server, not just this session. clientDone
                                // ends handleClient's loop, and closeServer makes run leave its
                                // accept loop once handleClient returns.
                                clientSocket.close();
                            } catch (IOException e) {
                              logException (logger,
                                    "Closing client socket failed: " + e.getLocalizedMessage(), e);
                            }
                            clientSocket = null;
                            closeServer();
                        } else if (payload.startsWith ("MFIDEMO:VERSION")) {
                            // Replies with the firmware string passed to the constructor.
                            sendFrame (outputStream, version);
                        } else if (payload.startsWith ("MFIDEMO:START:DATA:COLLECTION") ||
                                payload.startsWith ("MFIDEMO:STOP:DATA:COLLECTION") ||
                                payload.startsWith ("MFIDEMO:CONNECTION:USB:LIST") ||
                                payload.startsWith ("MFIDEMO:CONNECTION:USB:CONNECT") ||
                                payload.startsWith ("MFIDEMO:CONNECTION:USB:DISCONNECT")) {
                            // Accepted without a reply
                        } else {
                            // Command not found
                            payload = "Unknown command: " + payload;
                            // Any other command is echoed back in an error frame. The start, stop
                            // and USB commands above get no reply at all.
                            sendFrame (outputStream, payload);
                        }
                        // Resetting after every handled command makes the next byte be tested
                        // against the first marker byte.
                        bufferPos = 0;
                    }
                }
                // Keeps writes inside the 65535-byte frameBuffer. After the reset, the partial
                // frame is lost and the next byte must match the first marker byte.
                if (bufferPos >= 65535) {
                    // If this far, we must have messed up a transaction
                    bufferPos = 0;
                }
            } else {
                // still looking for header
                if (tmp[i] == sofMarker[bufferPos]) {
                    // SOF found
                    frameBuffer[bufferPos++] = tmp[i];
                } else {
                    // SOF missing, report error
                    String error = "SOF missing";
                    // A byte that breaks the marker is discarded, an error frame is sent and
                    // matching restarts at marker position 0 with the next byte.
                    sendFrame (outputStream, error);
                    logger.severe (error);
                    bufferPos = 0;
                }
            }
        }
    }

	@Override
	public final void addSample (SensorReading sample) {
		// Called through ChartController. Only the newest reading is kept; earlier ones are
		// overwritten.
		this.sample = sample;
	}

	/**
	 * Writes the layout processBytes expects: four marker bytes, a two-byte big-endian count of
	 * the payload's bytes in the default charset, the payload, then a flush so the reply leaves
	 * the buffered stream. For example, SOF missing is 11 bytes, so its length is sent as 0x00
	 * 0x0B. Write failures are only logged, so command processing continues.
	 */
	private void sendFrame(OutputStream os, String payload) {
		try {
			// write header
			os.write (0xCA);
			os.write (0xFE);
			os.write (0xBA);
			os.write (0xBE);
			
			// write payload length
			int payloadLength = payload.getBytes().length;
			os.write ((payloadLength >> 8) & 0xFF);
			os.write (payloadLength & 0xFF);
			

			if (verbose)
				System.out.println ("Sending " + payload);
			os.write (payload.getBytes());
			os.flush();
		} catch (IOException e) {
           logException (logger, "Send frame failed (I/O): " + e.getLocalizedMessage(), e);
		} catch (Exception e) {
            logException (logger, "Send frame failed: " + e.getLocalizedMessage(), e);
		}
	}
}
