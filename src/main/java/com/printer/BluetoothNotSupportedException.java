/*
 * Thrown by BluetoothPrinter.initialize when the device has no default Bluetooth adapter.
 */
package com.printer;

public class BluetoothNotSupportedException extends Exception {
    @Override
    public String toString() {
        return "Bluetooth Not Supported on this device";
    }
}
