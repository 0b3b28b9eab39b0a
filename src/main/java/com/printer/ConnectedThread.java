/*
 * Owns one connected Bluetooth socket. write sends a command and puts a marker in the printer's
 * command queue. run polls the input stream, takes one marker off whenever no input is waiting,
 * and collects printer replies in the printer's scratchBytes at offset readByteCount. When 4 or 8
 * bytes have been collected, the reply is matched as hex text and turned into status text and a
 * status message; paper-out and power-off replies, and any IO error, call disconnect on the
 * printer. cancel sets a flag that run checks before each pass, and then closes the socket.
 */
package com.printer;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

final class ConnectedThread extends Thread
{
    final BluetoothPrinter service;

    private boolean cancelled = false;

    private final BluetoothSocket socket;

    private final InputStream inputStream;
    private final OutputStream outputStream;

    /**
     * If either stream cannot be obtained, the failure is only logged and that stream field stays
     * null.
     */
    public ConnectedThread(BluetoothPrinter printer, BluetoothSocket socket)
    {
        InputStream tmpIn = null;
        OutputStream tmpOut = null;

        service = printer;

        this.socket = socket;

        /*  Get the BluetoothSocket input and output streams  */
        try
        {
            tmpIn = socket.getInputStream();
            tmpOut = socket.getOutputStream();
        } catch (IOException e)
        {
            DebugLog.log("temp sockets not created", e);
        }

        inputStream  = tmpIn;
        outputStream = tmpOut;
    }

    public final void cancel()
    {
        cancelled = true;

        try
        {
            if (socket != null)
                socket.close();
        } catch (Exception ignored) {}
    }

    /**
     * The one-element marker is queued before the write, so the reader sees a command outstanding,
     * and the 90 ms sleep spaces out consecutive commands. An IOException while writing
     * disconnects the printer; an interrupt is only printed.
     */
    public final void write(byte[] buffer)
    {
        try
        {
            service.commandQueue.put(new Byte[1]);
            outputStream.write(buffer);
            Thread.sleep(90);
        } catch (IOException e)
        {
            service.disconnect();
        } catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public final void run()
    {
        int             bufferLength;
        String          hexString;
        // At most 32 bytes per read. Replies accumulate in scratchBytes, and readByteCount is the
        // fill offset.
        final byte[]    buffer = new byte[32];

        while (!cancelled)
            try
            {
                // available() does not block, so on each pass the loop either reads what is
                // waiting or, when nothing is, retires one outstanding marker.
                bufferLength = inputStream.available();

            /*  if there is nothing in the buffer, remove it from the queue  */
                if (bufferLength == 0 && service.commandQueue.peek() != null) service.commandQueue.take();

            /*  if there is something in the buffer...  */
                if (bufferLength != 0)
                {
                    int readLength = inputStream.read(buffer);

                if (readLength > 0 )
                {
                    // A lone 0xAA byte is consumed as an acknowledgement and never enters
                    // scratchBytes. It removes its write's marker if the idle pass has not
                    // already done so.
                    if (readLength == 1 && buffer[0] == (byte) 0xaa)
                    {
                        service.commandQueue.poll();
                        continue;
                    }
                    try
                    {
                        // Appends this chunk after the bytes already collected. If it would run
                        // past the end of scratchBytes, the copy throws, and the catch clears the
                        // whole buffer and the count and drops the chunk.
                        System.arraycopy(buffer, 0, service.scratchBytes, service.readByteCount, readLength);
                    } catch (ArrayIndexOutOfBoundsException e)
                    {
                        service.readByteCount = 0;
                        Arrays.fill(service.scratchBytes, (byte) 0x0);
                        readLength = 0;
                    }

                    // Counts that step over 4 and 8 keep growing. Chunks of 3 then 2 give 5, which
                    // is not handled, and a further chunk of 3 reaches 8, which is.
                    service.readByteCount += readLength;

                    DebugLog.log("Read Length : " + String.valueOf(readLength));

                    DebugLog.log("readBytes : " + String.valueOf(service.readByteCount));

                    DebugLog.log("buffer from Printer : " + DebugLog.toHex(buffer));

                    DebugLog.log("Reading from Printer :" + DebugLog.toHex(service.scratchBytes));
                }
                /*  Process the reply once 4 or 8 bytes are collected  */
                if (service.readByteCount == 4 || service.readByteCount == 8)
                {

                    hexString = DebugLog.toHex(service.scratchBytes);

                    DebugLog.log("Reading buf Printer :" + hexString);

                    // Only the count is reset. The old bytes stay in scratchBytes until the next
                    // reply overwrites them from offset 0.
                    service.readByteCount = 0;

                    switch (hexString)
                    {
                        case "1B 00 67 00 ":
                             /*  Paper loaded status message  */
                            service.setStatusText("PAPER IN");
                            service.sendStatusMessage(8, "PAPER IN");
                            break;
                        case "1B 00 66 00 ":
                             /*  Paper error status message  */
                            service.setStatusText("PAPER OUT");
                            service.sendStatusMessage(7, "PAPER OUT");
                            // Paper out and power off both end the connection after reporting,
                            // unlike paper in and battery level.
                            service.disconnect();
                            break;
                        case "1B 00 55 00 ":
                             /*  Power switch OFF status message  */
                            service.setStatusText("Bluetooth Printer is Switched Off");
                            service.sendStatusMessage(9, "Bluetooth Printer is Switched Off");
                            service.disconnect();
                            break;
                        default:
                            if (hexString.startsWith("1B 42 "))
                            {
                                 /*  Battery level status message  */
                                String[] response = hexString.split(" ");
                                // The third token is the battery byte in hex. For a reply whose
                                // text starts "1B 42 4B", response[2] is "4B", decode gives 75,
                                // and the status reads "Battery level: 75%".
                                int val = Integer.decode("0x" + response[2]);
                                service.setStatusText("Battery level: " + String.valueOf(val) + "%");
                                service.sendStatusMessage(6, String.valueOf(val));
                            }
                            break;
                    }
                }

            }
            } catch (IOException e)
                {
                /*  Start the service over to restart listening mode  */
                    DebugLog.log("disconnected", e);
                    // An IO failure on the stream disconnects the printer and ends this thread's
                    // loop, while an interrupt below is only printed and polling continues.
                    service.disconnect();
                    break;
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
    }
}
