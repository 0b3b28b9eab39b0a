// Stands in for the barcode device SDK's ScanListener: what a BarcodeScanner reports to the
// screen that created it.
package barcode.scanner.device.api;

public interface ScanListener {

    void onBarcodeScanned(String barcode);

    void onScannerOpened();

    void onScannerClosed();
}
