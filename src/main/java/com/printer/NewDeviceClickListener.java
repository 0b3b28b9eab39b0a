/*
 * Connects to a device picked from the discovered list. It stops discovery, looks up the row's
 * address, marks the printer suspended and saves the address and connects. It then stops the
 * printer infrastructure and cancels the dialog, which also runs the scanner's stop.
 */
package com.printer;

import android.view.View;
import android.widget.AdapterView;

final class NewDeviceClickListener implements AdapterView.OnItemClickListener
{
    final DeviceScanner scanner;

    NewDeviceClickListener(DeviceScanner deviceScanner)
    {
        scanner = deviceScanner;
    }

    @Override
    public final void onItemClick(AdapterView<?> av, View v, int position, long id)
    {
        DebugLog.log("New Device OnItemClick");

        /*  Cancel discovery  */
        scanner.adapter.cancelDiscovery();

        /*  Get the device MAC address  */
        try
        {
            String info  = (String) scanner.discoveredAddresses.get(position);
            DebugLog.log("New Device Address : " + info);
            BluetoothPrinter.INSTANCE.suspended = true;
            BluetoothPrinter.INSTANCE.saveDeviceAndConnect(info);
        }
        catch (IndexOutOfBoundsException e)
        {
            // The placeholder row has no address at its position, so the error is logged and the
            // dialog still closes.
            DebugLog.log(e);
        }

        /*  Stop the infrastructure  */
        BluetoothPrinter.stop();

        /*  Close the dialog  */
        scanner.dialog.cancel();
    }
}
