/*
 * Handles the scanner's Bluetooth broadcasts. Found devices that are not yet bonded and pass the
 * printer's name check are added to the discovered list along with their address. The end of
 * discovery adds a placeholder row when nothing was found, and a bond reaching the bonded state
 * clears the printer's suspended flag.
 */
package com.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * The BroadcastReceiver that listens for discovered devices,
 * the end of discovery and bond state changes
 */
final class DiscoveryReceiver extends BroadcastReceiver
{
    final DeviceScanner scanner;

    DiscoveryReceiver(DeviceScanner deviceScanner)
    {
        super();

        scanner = deviceScanner;
    }
    @Override
    public final void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        /*  When discovery finds a device  */
        if (BluetoothDevice.ACTION_FOUND.equals(action))
        {
            /*  Get the BluetoothDevice object from the Intent  */
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            // Bonded devices are skipped here, since show already puts the qualifying ones in the
            // paired list.
            if (device.getBondState() != BluetoothDevice.BOND_BONDED && BluetoothPrinter.INSTANCE.isPrinterDevice(device.getName()))
            {
                if (DebugLog.isEnabled())
                    scanner.discoveredAdapter.add(device.getName() + "\n" + device.getAddress());
                else
                    scanner.discoveredAdapter.add(device.getName());
                scanner.discoveredAddresses.add(device.getAddress());
            }
        }
        else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
        {
            /*  When discovery is finished without results, say so and hide the progress bar  */
            if (scanner.discoveredAdapter.getCount() == 0)
            {
                // This placeholder row has no entry in discoveredAddresses, and the progress bar
                // is hidden only on this empty path.
                scanner.discoveredAdapter.add("No devices found");
                scanner.progressBar.setVisibility(View.GONE);
            }
        }
        else if (BluetoothDevice.ACTION_UUID.equals(action))
            DebugLog.log("ACTION_UUID");
        else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action))
        {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device.getBondState() == BluetoothDevice.BOND_BONDED)
            {
                // Clears the flag that NewDeviceClickListener sets before connecting to an
                // unpaired device.
                BluetoothPrinter.INSTANCE.suspended = false;
            }
        }
    }
}
