package com.velronex.GfxEngine.command;

import android.os.Handler;
import android.os.Message;
import android.os.Process;

import com.velronex.GfxEngine.Control.MutexLock;
import com.velronex.GfxEngine.logging.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A Runnable server that reads commands and data from a socket and passes
 * them to a handler to process
 *
 */
public final class GfxServer implements Runnable {

    /**
     * Server socket to accept client's connection
     */
    private ServerSocket serverSocket = null;

    /**
     * Data input from client
     */
    private DataInputStream input = null;

    /**
     * Data output to client
     */
    private DataOutputStream output = null;

    /**
     * Thread to read data from client and pass commands to the handler to
     * process
     */
    private Thread thread = null;

    /**
     * Flag used to check if server is running
     */
    private static boolean running = false;

    /**
     * Command factory object
     */
    private CommandFactory commandFactory = new CommandFactory();

    /**
     * Controller to sync threads
     */
    private MutexLock controller = null;

    /**
     * Receives Message objects: what 0 carries a command line as a String, what 1 carries an
     * update's raw pixel bytes as a byte array.
     */
    private Handler handler = null;

    /**
     * Constructor
     *
     * @param controller
     *            Controller to sync threads
     * @param handler
     *            Handler receiving commands and data
     */
    public GfxServer(MutexLock controller, Handler handler) {
        this.controller = controller;
        this.handler = handler;
    }

    /**
     * Handle received command string
     *
     * @param cmd
     *            Command string
     */
    private void dispatchCommand(String cmd) {
        // The command text travels as msg.obj with what 0, so the handler processes it on its own
        // looper thread; a failure to post is only printed to standard output, not rethrown.
        try {
            Message msg = new Message();
            msg.what = 0;
            msg.obj = cmd;
            handler.sendMessage(msg);
        } catch (Exception e) {
            System.out.println("Exception in handleCommand() in GfxServer.java: " + e.getMessage());
        }
    }

    /**
     * Read exactly len bytes from the stream, growing the buffer as data arrives
     */
    private static byte[] readPayload(DataInputStream in, int len) throws IOException {
        // Initial capacity is capped at 65536 bytes so a large declared length is not allocated up
        // front; the buffer grows as chunks arrive.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(len, 65536));
        byte[] chunk = new byte[8192];
        int remaining = len;
        // Each read asks for at most 8192 bytes and no more than is still owed; for len 20000 that
        // is typically 8192, 8192 and 3616, and a shorter read just repeats the loop. A negative
        // count means the stream ended before len bytes arrived.
        while (remaining > 0) {
            int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
            if (n < 0) {
                throw new EOFException();
            }
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * Start up server
     *
     * @return True if successful or else false
     */
    private boolean startServer() {
        // The flag is set before binding so a later ensureStarted call does not start a second
        // server; if binding fails, the code calls Process.killProcess on its own process.
        running = true;

        try {
            serverSocket = new ServerSocket();
            // Binding to the loopback address accepts connections only from the same device, on
            // the fixed port 15550.
            InetSocketAddress gfxEngineEndPoint = new InetSocketAddress("127.0.0.1", 15550);
            Logger.logInfo("GfxServer", "InetSocketAddress in GfxServer = 127.0.0.1 : 15550");
            serverSocket.bind(gfxEngineEndPoint);
            serverSocket.setReuseAddress(true); 
        } catch (IOException e) {
            Logger.logInfo("GfxServer", e.getMessage());
            Logger.logInfo("GfxServer", "Error in accepting GfxServer connection!");
            Process.killProcess(Process.myPid());
            return false;
        }

        // The thread runs this object's run method, which owns the accept and read loop.
        thread = new Thread(this, "IO Server");
        thread.start();

        return true;
    }

    /**
     * Send data to client, if a client is connected.
     *
     * @param data
     *            Data to send
     */
    public final void send(String data) throws IOException {
        // A newline is appended so the client can split replies by line, the same framing used for
        // incoming commands; with no client connected the data is dropped, and getBytes uses the
        // platform default charset.
        String realData = data + "\n";

        if (output != null) {
            output.write(realData.getBytes());
        }
    }

    /**
     * If server does not run, start it
     */
    public final boolean ensureStarted() {
        // running is static, so it is shared by every GfxServer instance in the process.
        if (!running) {
            return startServer();
        }

        return true;
    }

    /**
     * Clearing running first makes run return instead of accepting again. Closing the input stream
     * closes the client socket, which unblocks a pending readByte, and closing the server socket
     * unblocks accept. join then waits for the run thread to exit.
     */
    public synchronized final void stopServer() {
        try {
            running = false;

            if (input != null) {
                input.close();
                input = null;
            }

            if (output != null) {
                output.close();
                output = null;
            }

            if (serverSocket != null) {
                serverSocket.close();
                serverSocket = null;
            }

            if (thread != null) {
                thread.join();
                thread = null;
            }
        } catch (Exception e) {
            Logger.logError("GfxServer", "Exception caught in stopServer in GfxServer.java: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Read data from input and parse appropriate command and data.
     *
     */
    public final void run() {
        while (true) {
            try {
                if (running) {

                    // One client is served at a time; the loop below ends only by returning from
                    // run or by an exception, and only an InterruptedIOException leads back here
                    // to accept another client.
                    Socket clientSocket = serverSocket.accept();
                    // A timeout of 0 makes later accept calls wait indefinitely.
                    serverSocket.setSoTimeout(0);

                    try {
                        input = new DataInputStream(clientSocket.getInputStream());
                        output = new DataOutputStream(clientSocket.getOutputStream());
                        String command = "";
                        int currentChar = 0;

                        while (true) {
                              if (input != null) {
                                // Bytes are read one at a time and appended as chars; carriage
                                // returns are dropped, so both LF and CRLF line endings end a
                                // command the same way.
                                currentChar = input.readByte();
                                if (13 == currentChar) {
                                    // carriage returns are ignored
                                } else if (10 == currentChar) {
                                    // The lock is acquired for every complete line before parsing;
                                    // the update and unrecognised branches release it after
                                    // dispatching.
                                    controller.acquire();

                                    commandFactory.parseCommand(command);
                                    if (commandFactory.getType() == 0) {
                                        UpdateCommand cmd = (UpdateCommand) commandFactory
                                                .getCommand();
                                        // The payload length comes from the parsed header: update
                                        // panel 10 20 color gives 10 * 20 * 4 = 800 bytes.
                                        // UpdateCommand.parse refuses products above
                                        // Integer.MAX_VALUE, so this multiplication fits an int.
                                        int len = cmd.getWidth() * cmd.getHeight() * cmd.getBytesPerPixel();
                                        // get data from stream
                                        byte[] buffer;
                                        try {
                                            buffer = readPayload(input, len);
                                        } catch (IOException e) {
                                            // The lock is released before rethrowing so a failed
                                            // payload read does not leave it held.
                                            controller.release();
                                            throw e;
                                        }
                                        Logger.logInfo("GfxServer", "Received update bytes=" + len);

                                        // Send the received bytes to the handler
                                        try {
                                            // Pixel bytes are posted as what 1 before the command
                                            // text as what 0, so the handler receives the data
                                            // message first.
                                            Message msg = new Message();
                                            msg.what = 1;
                                            msg.obj = buffer;
                                            handler.sendMessage(msg);
                                        } catch (Exception e) {
                                            System.out.println("Exception in handleCommand() in GfxServer.java: "
                                                    + e.getMessage());
                                        }

                                        dispatchCommand(command);

                                        controller.release();
                                    } else if (commandFactory.getType() == 1) {
                                        dispatchCommand(command);

                                        // Only the exact line screen, with no arguments, ends run
                                        // after dispatch; screen followed by arguments keeps the
                                        // connection open.
                                        if (command.equals("screen")) {
                                            Logger.logInfo("GfxServer","Received screen capture, going to quit the server");
                                            return;
                                        }
                                    } else {
                                        // Unrecognised lines and update lines whose arguments fail
                                        // to parse are still forwarded as what 0 messages.
                                        dispatchCommand(command);

                                        controller.release();
                                    }

                                    // The line buffer resets after each command, so bytes after
                                    // the line feed start the next command; for an update, that
                                    // means after the payload bytes.
                                    command = "";
                                } else {
                                    command += "" + (char) (currentChar);
                                }
                              } else {
                                  Logger.logInfo("GfxServer", "handleConnection: input stream is null, return...");
                                  return;
                              }
                        }
                    } catch (IOException e) {
                        // Clearing the streams makes send a no-op, and the client socket is closed
                        // before the exception moves to the outer handler.
                        e.printStackTrace();
                        output = null;
                        input = null;
                        clientSocket.close();
                        throw e;
                    } catch (Exception e) {
                        throw e;
                    }
                
                } else {
                    return;
                }
            } catch (InterruptedIOException e) {
                // An InterruptedIOException is only printed; the outer loop then accepts a new
                // client while running is still true.
                e.printStackTrace();
            } catch (IOException e) {
                // Any other IO error, including the one accept throws when stopServer closes the
                // server socket, ends the thread.
                Logger.logInfo("GfxServer", "IO exception caught in GfxServer.java.run()");
                e.printStackTrace();
                return;
            } catch (Exception e) {
                Logger.logInfo("GfxServer", "Exception caught in GfxServer.java.run(): " + e.getMessage());
                e.printStackTrace();
                return;
            }
        }
    }
}
