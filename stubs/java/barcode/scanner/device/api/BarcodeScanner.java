// Stands in for the barcode device SDK's BarcodeScanner. There is no scan engine here: a code is
// put in front of the device with BarcodeScanner.deliver(code), and the scanner reads it while a
// scan is running (startScan until stopScan, the timeout, or, when not continuous, one read),
// reporting it to the ScanListener that created the scanner (the context, if it is one).
package barcode.scanner.device.api;

import android.content.Context;
import android.os.Handler;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BarcodeScanner {

    public enum ScanMode {
        mix
    }

    // codes in front of the device, read in turn
    private static final Queue<String> codes = new ConcurrentLinkedQueue<>();
    // the scanner whose scan is running, if any
    private static BarcodeScanner scanning;

    private final ScanListener listener;
    private final Handler handler;
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };
    private boolean open = false;
    private boolean continuous = false;
    // seconds a scan runs without a read; 0 runs until stopped
    private int timeout = 0;

    public BarcodeScanner(Context context) {
        listener = context instanceof ScanListener ? (ScanListener) context : null;
        handler = new Handler(context.getMainLooper());
    }

    // puts a code in front of the device; a running scan reads it at once
    public static void deliver(String code) {
        codes.add(code);
        if (scanning != null) scanning.read();
    }

    public boolean open() {
        open = true;
        if (listener != null) listener.onScannerOpened();
        return true;
    }

    public boolean isOpen() {
        return open;
    }

    public void setContinuous(boolean continuous) {
        this.continuous = continuous;
    }

    // every mode reads the codes handed to deliver
    public void setScanMode(ScanMode scanMode) {
    }

    public void setTimeout(int seconds) {
        timeout = seconds;
    }

    public void startScan() {
        if (!open) return;
        scanning = this;
        if (timeout > 0) handler.postDelayed(timeoutTask, timeout * 1000L);
        read();
    }

    public void stopScan() {
        handler.removeCallbacks(timeoutTask);
        if (scanning == this) scanning = null;
    }

    public void destroy() {
        stopScan();
        if (open) {
            open = false;
            if (listener != null) listener.onScannerClosed();
        }
    }

    // reads the next code in front of the device, if any, and reports it
    private void read() {
        String code = codes.poll();
        if (code == null) return;
        if (!continuous) stopScan();
        if (listener != null) listener.onBarcodeScanned(code);
    }
}
