/*
 * Drives a Bluetooth serial printer through one shared enum instance that owns the adapter, the
 * saved device address and the accept, connect and connected worker threads. initialize or
 * initializeWithHandler must run first: it loads the saved address from preferences and, when
 * Bluetooth is off, asks the activity to enable it. onActivityResult then connects the saved
 * device or opens the device scanner. connect starts a ConnectThread, connected swaps it for a
 * ConnectedThread and moves the state to 3, and write sends nothing unless the state is 3. State
 * changes, the device name and status texts reach an optional Handler as messages 1, 4 and 5.
 */
package com.printer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextPaint;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Bluetooth Printer Service.
 * Use is single enum instance by calling BluetoothPrinter.INSTANCE
 * <p/>
 * initialize will enable the bluetooth if not enabled. onActivityResult callback should be called from the parent activity
 * to set the status of the bluetooth initialization
 */
public enum BluetoothPrinter {
    INSTANCE;

    // for bluetooth mobile phone device to show as a serial port to a embedded systems device
    static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    // for showing helper dialogs or indeterminate progress
    static boolean helperActive = false;
    // printer commands
    private static byte[] LINE_FEED_CMD = new byte[]{0x0A};
    private static byte[] PRINT_LOGO_CMD = new byte[]{0x1B, 0x2F, 0x00};
    private static byte[] LOGO_FEED_CMD = new byte[]{0x0A, 0x1B, 0x2F};
    private static byte[] FONT_SIZE_NORMAL_CMD = new byte[]{0x1B, 0x21, 0x00};
    private static byte[] FONT_SIZE_DOUBLE_HEIGHT_CMD = new byte[]{0x1B, 0x21, 0x0F};
    private static byte[] FONT_SIZE_DOUBLE_WIDTH_CMD = new byte[]{0x1B, 0x21, (byte) 0xF0};
    private static byte[] FONT_SIZE_DOUBLE_W_H_CMD = new byte[]{0x1B, 0x21, (byte) 0xFF};
    private static byte[] FONT_STYLE_REGULAR_CMD = new byte[]{0x1B, 0x74, 0x00};
    private static byte[] FONT_STYLE_BOLD_CMD = new byte[]{0x1B, 0x74, 0x01};
    private static byte[] FONT_KANNADA_CMD = new byte[]{0x1B, 0x74, 0x0A};
    private static byte[] LINE_SPACING_CMD = new byte[]{0x1B, 0x41};
    private static byte[] LEFT_ALIGN_CMD = new byte[]{0x1B, 0x10, 0x00};
    private static byte[] CENTER_ALIGN_CMD = new byte[]{0x1B, 0x10, 0x01};
    // buzzer beep on printer
    private static byte[] BUZZER_CMD = new byte[]{0x1B, 0x42};
    // page length
    private static byte[] PAGE_LENGTH_CMD = new byte[]{0x1B, 0x43};
    /**
     * Only its four bytes are given values, and resetFields sets them.
     */
    byte[] shortInitBytes = new byte[4];
    byte[] scratchBytes = new byte[4];
    int readByteCount = 0;
    /**
     * resetFields sets only the first four of the 52 bytes; the rest stay zero.
     */
    byte[] longInitBytes = new byte[52];
    /**
     * When true, onPause and onResume leave the connection alone; resetFields clears it.
     */
    boolean suspended = false;
    ConnectThread connectThread;
    // connection state: 0 none, 1 listening, 2 connecting, 3 connected, 4 failed
    int state;
    BluetoothAdapter bluetoothAdapter = null;
    // created outside but needs to be accessed from inside.
    Handler handler = null;
    String savedDeviceAddress = "";
    SharedPreferences preferences;
    ArrayBlockingQueue commandQueue = new ArrayBlockingQueue(1);
    private Context context;
    private AcceptThread acceptThread;
    private ConnectedThread connectedThread;
    // all private below
    private int printerStatus = 0;
    private String statusText;
    private DeviceScanner helper = DeviceScanner.INSTANCE;
    /**
     * Set while the enable request started by initialize is pending, so the pause and resume it
     * causes neither disconnect nor start listening.
     */
    private boolean enableRequested = false;
    private TextPaint textPaint;

    // Bluetooth Printer Service enum constructor
    BluetoothPrinter() {
        resetFields();
    }

    private synchronized void setState(int state) {
        DebugLog.log("conn state" + this.state + " -> " + state);
        this.state = state;

        // Listeners get message 1 with the new state in arg1; without a handler the change is
        // silent.
        if (handler != null) {
            handler.obtainMessage(1, state, -1).sendToTarget();
        }

    }

    private synchronized void connect(BluetoothDevice device) {

        // A pending attempt is dropped only while the state is connecting; the accept thread keeps
        // running until connected() cancels it.
        if (state == 2) {
            if (connectThread != null) {
                connectThread.cancel();
                connectThread = null;
            }
        }

        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }

        connectThread = new ConnectThread(this, device);
        connectThread.start();
        setState(2);
    }

    synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {

        DebugLog.log("bluetooth connection established to : " + device.getAddress());

        // All three worker slots are cleared before the new ConnectedThread starts, so one
        // connection is driven at a time.
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }

        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }

        if (acceptThread != null) {
            acceptThread.cancel();
            acceptThread = null;
        }

        connectedThread = new ConnectedThread(this, socket);
        connectedThread.start();

        if (handler != null) {

            Message msg = handler.obtainMessage(4);
            Bundle bundle = new Bundle();
            bundle.putString("device_name", device.getName());
            msg.setData(bundle);
            handler.sendMessage(msg);

        }

        // State 3 is set after the device-name message, so listeners receive message 4 before the
        // state change to 3.
        setState(3);
    }

    // the connect attempt succeeded: its thread is dropped so connected() does not close the new socket
    synchronized void onConnectSucceeded() {
        connectThread = null;
    }

    // ends the helper (device scanner), so release does not stop it again
    static void stop() {
        helperActive = false;
    }

    // sends a message with the given status text to the handler
    void sendStatusMessage(int what, String text) {
        if (handler != null) {
            Message message = handler.obtainMessage(what);
            Bundle bundle = new Bundle();
            bundle.putString("status_text", text);
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    private void write(byte[] out) {

        ConnectedThread rConnectedThread;

        DebugLog.log("Write bytes : " + DebugLog.toHex(out));

        // Only the thread reference is read under the lock, and the write runs outside it so a
        // slow socket does not block the synchronized state methods; bytes are dropped without
        // notice when not connected.
        synchronized (this) {
            if (state != 3) return;
            rConnectedThread = connectedThread;
        }

        rConnectedThread.write(out);

    }

    // stores the selected device address and connects to it
    void saveDeviceAndConnect(String address) {
        DebugLog.trace();
        savedDeviceAddress = address;
        // Stored under the key that initialize reads back, so the same printer is found on the
        // next start; commit writes synchronously.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("mBtpDevice", savedDeviceAddress);
        editor.commit();
        connectSavedDevice();
    }

    void connectionFailed() {
        DebugLog.log("Bluetooth connection failed");
        // Listeners see state 4 and then, from disconnectAll, state 0.
        setState(4);
        disconnectAll();
    }

    void setStatusText(String text) {

        // Kept for getStatusText and also sent as message 5 when a handler is set.
        statusText = text;

        if (handler != null) {
            Message message = handler.obtainMessage(5);
            Bundle bundle = new Bundle();
            bundle.putString("status_text", text);
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    // checks if device name starts with BTP or NDP.
    static boolean isPrinterDevice(String deviceName) {
        // Matching ignores case through the default locale, so btp-1 matches; a null name always
        // returns false.
        return deviceName != null &&
                (deviceName.toUpperCase(Locale.getDefault()).startsWith("BTP") ||
                        deviceName.toUpperCase(Locale.getDefault()).startsWith("NDP")
                );
    }

    // resets all fields
    private void resetFields() {
        // Runs from the constructor and from release; because printerStatus and handler are
        // cleared here, initialize must run again before the printer is used.
        DebugLog.log("initClassMembers");

        bluetoothAdapter = null;
        handler = null;
        acceptThread = null;
        connectThread = null;
        connectedThread = null;
        state = 0;
        context = null;
        preferences = null;
        savedDeviceAddress = "";
        printerStatus = 0;
        statusText = "";
        helperActive = false;
        suspended = false;

        // shorter init cmd bytes
        shortInitBytes[0] = 0x1B;
        shortInitBytes[1] = 0x31;
        shortInitBytes[2] = 0x00;
        shortInitBytes[3] = 0x00;

        // longer init cmd bytes
        longInitBytes[0] = 0x1B;
        longInitBytes[1] = 0x31;
        longInitBytes[2] = 0x30;
        longInitBytes[3] = 0x00;
    }

    final synchronized void startListening() {
        DebugLog.trace();
        // Cancel any thread attempting to make a connection
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }

        // Cancel any thread currently running a connection
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }

        // An accept thread that is already running is kept; only the outgoing and connected
        // threads are replaced.
        if (acceptThread == null) {
            acceptThread = new AcceptThread(this);
            acceptThread.start();
        }
        setState(1);
    }

    final synchronized void disconnectAll() {
        DebugLog.trace();
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }

        // Cancel any thread currently running a connection
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }

        // Cancel the accept thread because we only want to connect to one device
        if (acceptThread != null) {
            acceptThread.cancel();
            acceptThread = null;
        }
        setState(0);
    }

    // returns the connection state
    public final synchronized int getState() {
        DebugLog.trace();
        return state;
    }

    // Must be called from onActivityResult
    public final void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {

        DebugLog.trace();
        switch (requestCode) {
            // 2 is the request code that initialize passes to startActivityForResult; other codes
            // are ignored.
            case 2:

                if (resultCode == Activity.RESULT_OK) {
                    printerStatus = 1;
                    // With no saved address the device scanner is shown so the user can pick a
                    // printer; otherwise the saved printer is connected.
                    if (!(savedDeviceAddress.length() > 0)) {
                        enableBluetooth(activity);
                    } else {
                        connectSavedDevice();
                    }
                } else setStatusText("Bluetooth not enabled");
                break;
        }

    }

    public final void enableBluetooth(Activity activity) {
        DebugLog.trace();
        if (savedDeviceAddress.length() > 0) { // force new device selection
            clearSavedDevice();
        }
        // Marks the scanner as shown so release knows to stop it.
        helperActive = true;
        helper.show(activity);
    }

    /* ---------- Printer Helper Method(s) goes here -------- */

    public final void setDebug(boolean debugFlag) {
        DebugLog.setEnabled(debugFlag);
        if (debugFlag) DebugLog.log("Bluetooth Printer Service Debug - ON");
        else DebugLog.log("Bluetooth Printer Service Debug - OFF");
    }

    public final boolean setLogo(int width, int height, byte[] bytes) {

        boolean permitted = false;

        DebugLog.trace();
        // Width must be 8 to 255 and a multiple of 8, and height 8 to 255 and a multiple of 8; a
        // bad size returns false without setting a status text.
        if (width > 255 || width < 8 || width % 8 != 0) {
        } else if (height > 255 || height <= 0 || height % 8 != 0) {
        } else if (getState() != 3) {
            setStatusText("Not connected to any bluetooth printer");
        } else {

            byte width_low = (byte) (width & 0xFF);
            // The height is sent halved, matching bitmapToBytes, which keeps only every other row.
            byte height_low = (byte) ((height / 2) & 0xFF);

            // The first two bytes stay zero, so the checksum covers only the width, the halved
            // height and the image bytes.
            byte[] logo_check_bytes = new byte[4];
            // 1B 2A w h [2 - w] [3 - h] ---- bytes
            logo_check_bytes[2] = width_low;
            logo_check_bytes[3] = height_low;

            int endIndex = logo_check_bytes.length;
            byte[] outbuf = new byte[bytes.length + endIndex];
            System.arraycopy(logo_check_bytes, 0, outbuf, 0, endIndex);
            System.arraycopy(bytes, 0, outbuf, endIndex, bytes.length);

            int sum = 0;
            for (byte b : outbuf) {
                sum += 0xFF & b;
            }

            // The sum is cut to 16 bits and sent low byte first: width 16, height 8 and eight 0xFF
            // bytes give 16 + 4 + 2040 = 2060 = 0x080C, sent as 0x0C 0x08.
            sum = 0xFFFF & sum;

            byte[] image_checksum = new byte[2];
            image_checksum[0] = (byte) (sum & 0xFF);
            image_checksum[1] = (byte) ((sum >> 8) & 0xFF);
            DebugLog.log("Image Checksum : " + DebugLog.toHex(image_checksum));

            byte[] cmd = {0x1B, 0x2A, width_low, height_low, image_checksum[0], image_checksum[1]};

            DebugLog.toHex(image_checksum);
            write(cmd);

            // allow some sleep time between logo cmd and image printing
            try {
                // If the sleep is interrupted, the trace is printed and the image is still sent.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            write(bytes);
            write(LOGO_FEED_CMD);

            setStatusText("Set Logo - OK");
            permitted = true;
        }

        return permitted;
    }

    public final boolean initialize(Context context) throws BluetoothNotSupportedException {

        DebugLog.trace();

        // A second call after initialization only reports the current status and still returns
        // true.
        if (printerStatus != 0) {

            setStatusText("Bluetooth Printer is already initialized - " + printerStatus);

        } else {

            if (context == null) {
                throw new IllegalArgumentException("Context cannot be Null");
            }

            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (bluetoothAdapter == null) {
                throw new BluetoothNotSupportedException();
            }

            this.context = context;
            printerStatus = 0;
            preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
            savedDeviceAddress = preferences.getString("mBtpDevice", "");

            state = 0;
            helper.setContext(this.context);
            setStatusText("Bluetooth Printer is initialized OK");

            // With Bluetooth already on, nothing is connected here; onResume starts listening, or
            // connectSavedDevice can be called.
            if (bluetoothAdapter.isEnabled()) {
                printerStatus = 1;
            } else {

                // With Bluetooth off, context must be an Activity for the enable request, and
                // printerStatus stays 0 until onActivityResult reports the result.
                enableRequested = true;
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                ((Activity) context).startActivityForResult(intent, 2);
            }

            textPaint = new TextPaint();
            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize(16);
        }

        return true;
    }

    // activity mainly
    // is the parent activity that want to implement the handler stuff useful for status
    public final boolean initializeWithHandler(Context context, Handler handler) throws BluetoothNotSupportedException {

        DebugLog.trace();

        if (handler == null) {
            throw new IllegalArgumentException("Handler cannot be Null");
        }
        // The handler is set before initialize runs, so the initialization status message reaches
        // it; it stays set even if initialize throws.
        this.handler = handler;

        return initialize(context);

    }

    // fontsize enum e.g PrintFormat.FONT_SIZE_NORMAL
    public final boolean setFontSize(PrintFormat fontSize) {

        boolean permitted = false;

        DebugLog.trace();
        if (getState() != 3) {
            setStatusText("Not connected to any bluetooth printer");
        } else {

            // Values outside the four size constants, such as alignment constants, fall to the
            // default branch and return false.
            switch (fontSize) {

                case FONT_SIZE_NORMAL:
                    write(FONT_SIZE_NORMAL_CMD);
                    setStatusText("Set Font Size - OK");
                    permitted = true;
                    break;
                case FONT_SIZE_DOUBLE_HEIGHT:
                    write(FONT_SIZE_DOUBLE_HEIGHT_CMD);
                    setStatusText("Set Font Size - OK");
                    permitted = true;
                    break;
                case FONT_SIZE_DOUBLE_WIDTH:
                    write(FONT_SIZE_DOUBLE_WIDTH_CMD);
                    setStatusText("Set Font Size - OK");
                    permitted = true;
                    break;
                case FONT_SIZE_DOUBLE_W_H:
                    write(FONT_SIZE_DOUBLE_W_H_CMD);
                    setStatusText("Set Font Size - OK");
                    permitted = true;
                    break;
                default:
                    setStatusText("Unknown font size command");
            }
        }

        return permitted;
    }

    // text you want to print
    public final boolean printText(String text) {

        boolean permitted = false;

        DebugLog.trace();
        if (this.getState() != 3) {
            setStatusText("Not connected to any bluetooth printer");
        } else {

            if (text == null || text.length() == 0) {
                setStatusText("No text to print");
            } else {

                // Text is written in 100-character chunks: 250 characters go out as 0 to 99, 100
                // to 199 and a 50-character rest, while exactly 200 leaves no rest; characters are
                // encoded with the platform default charset.
                int step_up = 100;
                int j;

                for (j = 0; j < text.length() / step_up; j++) {
                    String sub_text = text.substring(j * step_up, (j + 1) * step_up);
                    write(sub_text.getBytes());
                }

                if (text.length() % step_up != 0) {
                    String sub_text = text.substring(j * step_up);
                    write(sub_text.getBytes());
                }

                write(LINE_FEED_CMD);

                setStatusText("Print Text - OK");
                permitted = true;
            }
        }

        return permitted;
    }

    // image path
    // a threshold <= 0 is computed from the image histogram
    public final boolean printImage(String path, boolean use_transparency, boolean auto_threshold, int min_thresh) {
        boolean permitted = false;
        // The image is processed before any connection check, which happens only in setLogo; an
        // image under 8 pixels returns false.
        Bitmap source_bitmap = BitmapUtils.loadLogoBitmap(path);

        if (source_bitmap != null) {
            source_bitmap = BitmapUtils.applyThreshold(source_bitmap, use_transparency, auto_threshold, min_thresh);
            byte[] image_bytes = BitmapUtils.bitmapToBytes(source_bitmap);
            permitted = setLogo(source_bitmap.getWidth(), source_bitmap.getHeight(), image_bytes);
        }
        return permitted;
    }

    public final String getStatusText() {
        DebugLog.trace();
        return statusText;
    }

    public final boolean setFontStyle(PrintFormat fontStyle) {
        boolean permitted = false;

        DebugLog.trace();
        if (getState() != 3) {
            setStatusText("Not connected to any bluetooth printer");
        } else {
            // Only the two styles and FONT_KANNADA are handled; any other constant sets an error
            // status and returns false.
            switch (fontStyle) {
                case FONT_STYLE_REGULAR:
                    write(FONT_STYLE_REGULAR_CMD);
                    setStatusText("Set Font Style - OK");
                    permitted = true;
                    break;
                case FONT_STYLE_BOLD:
                    write(FONT_STYLE_BOLD_CMD);
                    setStatusText("Set Font Style - OK");
                    permitted = true;
                    break;
                case FONT_KANNADA:
                    write(FONT_KANNADA_CMD);
                    setStatusText("Set Font Style - OK");
                    permitted = true;
                    break;
                default:
                    setStatusText("Unknown font style command");
            }
        }
        return permitted;
    }

    public final void release() {
        DebugLog.trace();
        // Worker threads are cancelled only if initialization reached printerStatus 1; the handler
        // is dropped by resetFields afterwards.
        if (printerStatus > 0) {
            disconnectAll();
        }
        if (helperActive) {
            helper.stop();
        }
        resetFields();
    }

    public final boolean setAlignment(PrintFormat alignment) {
        boolean permitted = false;

        DebugLog.trace();
        if (getState() != 3) {
            setStatusText("Not connected to any bluetooth printer");
        } else {
            // Only LEFT_ALIGN and CENTER_ALIGN are handled; any other constant sets an error
            // status and returns false.
            switch (alignment) {
                case LEFT_ALIGN:
                    write(LEFT_ALIGN_CMD);
                    setStatusText("Set Alignment - OK");
                    permitted = true;
                    break;
                case CENTER_ALIGN:
                    write(CENTER_ALIGN_CMD);
                    setStatusText("Set Alignment - OK");
                    permitted = true;
                    break;
                default:
                    setStatusText("Unknown alignment command");
            }
        }
        return permitted;
    }

    public final boolean printLogo() {

        boolean permitted = false;

        DebugLog.trace();
        if (getState() != 3) {
            setStatusText("Not connected to any bluetooth printer");
        } else {
            write(PRINT_LOGO_CMD);
            setStatusText("Print Logo - OK");
            permitted = true;
        }
        return permitted;
    }

    public final boolean printLineFeed() {

        boolean permitted = false;

        DebugLog.trace();
        if (getState() != 3) {
            setStatusText("Not connected to any bluetooth printer");
        } else {
            write(LINE_FEED_CMD);
            setStatusText("Print Line feed - OK");
            permitted = true;
        }

        return permitted;
    }

    // clears the saved device
    public final void clearSavedDevice() {
        DebugLog.trace();
        savedDeviceAddress = "";
        // Requires preferences from initialize; the empty address makes connectSavedDevice do
        // nothing and makes onActivityResult open the scanner.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("mBtpDevice", savedDeviceAddress);
        editor.commit();
    }

    public final boolean removePairing() {
        boolean permitted = true;

        DebugLog.trace();

        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        BluetoothDevice device;
        String name;
        boolean found = false;

        try {
            // removeBond is not part of the public BluetoothDevice API, so it is looked up and
            // called by reflection; any exception here makes the method return false.
            Class btDeviceClass = Class.forName(BluetoothDevice.class.getCanonicalName());
            Method removeBondMeth = btDeviceClass.getMethod("removeBond");

            for (Iterator iterator = pairedDevices.iterator(); iterator.hasNext(); ) {
                device = (BluetoothDevice) iterator.next();
                name = device.getName();
                DebugLog.log("Device Name : " + name);
                // Every bonded device whose name passes isPrinterDevice is unpaired, not only the
                // saved one.
                if (isPrinterDevice(name)) {
                    found = true;
                    removeBondMeth.invoke(device);
                    DebugLog.log("Cleared Pairing");
                }
            }

            // Returns false when no printer was bonded; otherwise the connection is dropped and
            // the saved address cleared.
            if (found) {
                disconnect();
                clearSavedDevice();
                permitted = true;
            } else permitted = false;

        } catch (Exception e) {
            DebugLog.log("Error pairing", e);
            permitted = false;
        }

        return permitted;
    }

    public final void onPause() {

        DebugLog.trace();
        // Disconnects on pause unless suspended or unless the pause comes from the pending enable
        // request.
        if (!suspended) {
            if (!enableRequested) {
                DebugLog.trace();
                disconnectAll();
            }
        }
    }

    // onResume method, used in the dependent activity
    public final void onResume() {
        DebugLog.trace();
        DebugLog.log("mPrinterStatus : " + printerStatus + "; state : " + this.getState());
        if (!suspended) {
            if (!enableRequested) {
                if (printerStatus > 0) {
                    if (getState() == 0) {
                        startListening();
                    }
                }
            }
        }

        // Cleared after the check, so only the pause and resume caused by the enable request are
        // skipped.
        if (enableRequested) {
            enableRequested = false;
        }
    }

    // release method
    public final void destroy() {
        DebugLog.trace();
        release();
    }


    public final void disconnect() {
        DebugLog.trace();
        disconnectAll();
    }

    public final void connectSavedDevice() {
        // Does nothing until printerStatus is 1 or when no address is saved; connect then replaces
        // any attempt already running.
        if (printerStatus == 1) {
            if (savedDeviceAddress.length() > 0) {
                DebugLog.log("Saved Bluetooth Device : " + savedDeviceAddress);
                connect(bluetoothAdapter.getRemoteDevice(savedDeviceAddress));
            } else {
                DebugLog.log("No Saved Bluetooth Device");
            }
        }
    }
}
