/*
 * Connects to a device picked from the paired list using the row's address, then stops the printer
 * infrastructure and cancels the dialog. Unlike a discovered device, no suspended flag is set.
 */
package com.printer;

import android.view.View;
import android.widget.AdapterView;

final class PairedDeviceClickListener implements AdapterView.OnItemClickListener
{
    final DeviceScanner scanner;

    PairedDeviceClickListener(DeviceScanner deviceScanner)
    {
        scanner = deviceScanner;
    }

    @Override
    public final void onItemClick(AdapterView<?> av, View v, int position, long id)
    {
        DebugLog.log("Paired Device OnItemClick");

        /*  Cancel discovery  */
        scanner.adapter.cancelDiscovery();

        /*  Get the device MAC address  */
        try
        {
            // The placeholder row has no address, so clicking it throws, and that error is
            // silently ignored.
            String info = (String) scanner.pairedAddresses.get(position);
            DebugLog.log("Paired Device Address : " + info);
            BluetoothPrinter.INSTANCE.saveDeviceAndConnect(info);
        } catch (IndexOutOfBoundsException ignored) {}

        /*  Stop the infrastructure  */
        BluetoothPrinter.stop();

        /*  Close the dialog  */
        scanner.dialog.cancel();
    }
}
