/*
 * Starts a fresh discovery when the scan button is pressed. A running scan is cancelled first, the
 * other-devices header and the progress bar are shown, and the button hides itself.
 */
package com.printer;

import android.view.View;

final class ScanClickListener implements View.OnClickListener
{
    final DeviceScanner scanner;

    ScanClickListener(DeviceScanner deviceScanner)
    {
        scanner = deviceScanner;
    }

    @Override
    public final void onClick(View v)
    {
        scanner.activity.setProgressBarIndeterminateVisibility(true);
        scanner.otherHeader.setVisibility(View.VISIBLE);
        if (scanner.adapter.isDiscovering())
            scanner.adapter.cancelDiscovery();
        scanner.adapter.startDiscovery();
        v.setVisibility(View.GONE);
        scanner.progressBar.setVisibility(View.VISIBLE);
    }
}
