package com.printer;

import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;

/**
 * Listens for incoming RFCOMM connections on the SPP UUID. Each accepted socket is handed to the
 * printer or closed, depending on the printer state.
 */
final class AcceptThread extends Thread
{
    final BluetoothPrinter service;

    private final BluetoothServerSocket serverSocket;

    public AcceptThread(BluetoothPrinter bluetoothPrinter)
    {
        BluetoothServerSocket tmp = null;

        service = bluetoothPrinter;

        DebugLog.logEntry();

        // Create a new listening server socket
        try
        {
            // If this fails, serverSocket stays null and run() returns without listening.
            tmp = bluetoothPrinter.bluetoothAdapter.listenUsingRfcommWithServiceRecord("Example-Printer", BluetoothPrinter.SPP_UUID);
        } catch (Exception e)
        {
            DebugLog.log("listen() failed", e);
        }
        serverSocket = tmp;
    }

    @Override
    public final void run()
    {
        BluetoothSocket socket;
        setName("AcceptThread");

        // Listen on the server socket until the printer state becomes 3
        while (service.state != 3 && serverSocket != null)
            try
            {
                // accept() blocks until a client connects. Closing the server socket through
                // cancel() makes it throw, which leaves the loop through the catch below.
                socket = serverSocket.accept();

            /*  If a connection was accepted  */
                if (socket != null)
                    /*  Hold the printer lock while the state is checked  */
                synchronized (BluetoothPrinter.INSTANCE)
                {
                    // The state is checked while holding the printer lock, the same lock
                    // ConnectThread holds while reporting success.
                    switch (service.state)
                    {
                        case 1:
                        case 2:
                             /*  Hand the accepted socket over to the printer  */
                            service.connected(socket, socket.getRemoteDevice());
                            break;
                        case 0:
                        case 3:
                            // The socket is not wanted in this state. Close it.
                            try
                            {
                                socket.close();
                            } catch (Exception e)
                            {
                                DebugLog.log("Could not close unwanted socket", e);
                            }
                            break;
                       // Any state value other than 0 to 3 leaves the accepted socket as it is.
                       default:
                           break;
                    }
                }
            } catch (Exception e)
            {
                DebugLog.log("Accept Exception");
                break;
            }

    }

    /**
     * Closing the server socket unblocks a pending accept() in run(). There is none to close if
     * listening failed in the constructor.
     */
    public final void cancel()
    {
        try
        {
            if (serverSocket != null)
                serverSocket.close();
        } catch (IOException e)
        {
            DebugLog.log("close() of server failed", e);
        }
    }
}
