package com.printer;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;

/**
 * Opens an outgoing RFCOMM connection to the chosen device. On failure it reports this and
 * restarts listening.
 */
final class ConnectThread extends Thread
{
    final BluetoothPrinter service;

    private final BluetoothSocket socket;

    private final BluetoothDevice device;

    public ConnectThread(BluetoothPrinter printer, BluetoothDevice device)
    {
        BluetoothSocket tmp = null;

        service = printer;
        this.device = device;

        /*  Get a BluetoothSocket for a connection with the given BluetoothDevice  */
        try
        {
            // An insecure socket does not require an authenticated link key. If creation fails,
            // socket stays null and run() reports the connection as failed.
            tmp = device.createInsecureRfcommSocketToServiceRecord(BluetoothPrinter.SPP_UUID);
        } catch (IOException e)
        {
            DebugLog.log("create() failed", e);
        }
        socket = tmp;
    }

    @Override
    public final void run()
    {
        setName("ConnectThread");

        /*  Cancel device discovery  */
        service.bluetoothAdapter.cancelDiscovery();

        /*  Attempt to connect socket to the device  */
        try
        {
            // connect() blocks until it succeeds or fails. Discovery is cancelled before it
            // because an active scan slows connection setup.
            if (socket == null) throw new IOException("socket not created");
            socket.connect();
        } catch (IOException e)
        {
            DebugLog.log("*** Connect IOE - 1 ***");

            // Failure is reported first, then the socket is closed and listening restarts.
            service.connectionFailed();

            /*  Close the socket  */
            try
            {
                if (socket != null)
                    socket.close();
            } catch (IOException e2)
            {
                DebugLog.log("*** Connect IOE - 2 ***");
            }

            /*  Starts listening thread again  */
            BluetoothPrinter.INSTANCE.startListening();
            return;
        }

        /*  Report success while holding the printer lock  */
        synchronized (BluetoothPrinter.INSTANCE)
        {
            // Success is reported under the lock AcceptThread holds while checking state.
            // connected() is called after the lock is released.
            service.onConnectSucceeded();
        }

        /*  Hand over the connected socket  */
        service.connected(socket, device);
    }

    public final void cancel()
    {
        DebugLog.logEntry();

        try
        {
            if (socket != null)
                socket.close();
        } catch (IOException e)
        {
            DebugLog.log("close() of connect socket failed", e);
        }
    }
}
