/*
 * Stops device scanning, through the scanner's stop method, whenever the device list dialog is
 * cancelled.
 */
package com.printer;

import android.content.DialogInterface;

 final class CancelListener implements DialogInterface.OnCancelListener
{
    final DeviceScanner scanner;

    CancelListener(DeviceScanner deviceScanner)
    {
        scanner = deviceScanner;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        scanner.stop();
    }
}
