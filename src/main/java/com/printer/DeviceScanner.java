/*
 * Singleton that shows a dialog for choosing a printer. show builds the view and registers
 * DiscoveryReceiver for found-device, bond-change and discovery-finished broadcasts. It then lists
 * bonded devices that either advertise the serial port profile UUID or pass the printer's name
 * check. The scan button, the receiver and the click listeners all work through this instance's
 * package-visible fields, so show must run before any of them. Each list keeps a display adapter
 * and a parallel address list, and a clicked row's position is looked up in the address list. stop
 * ends discovery, stops the printer and unregisters the receiver.
 */
package com.printer;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.ParcelUuid;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

enum DeviceScanner
{
    INSTANCE;

    /*  Listeners    */
    private AdapterView.OnItemClickListener pairedClickListener    = new PairedDeviceClickListener(this);

    private AdapterView.OnItemClickListener discoveredClickListener = new NewDeviceClickListener(this);

    private final BroadcastReceiver receiver = new DiscoveryReceiver(this);

    /*  UI components  */
    private ListView pairedList;
    private ListView discoveredList;
    private Button scanButton;

    /**
     * Set by show or setContext. stop unregisters the receiver through it and skips that step when
     * it is null.
     */
    private Context  context;
    TextView   otherHeader;
    private TextView   pairedHeader;
    AlertDialog        dialog;
    ProgressBar        progressBar;

    /*  Adapters  */
    ArrayAdapter discoveredAdapter;
    private ArrayAdapter pairedAdapter;

    /*  Bluetooth adapter and device addresses  */
    BluetoothAdapter adapter;
    /**
     * Each entry is the address for the row at the same position in the matching adapter.
     * Placeholder rows such as "No paired devices found" have no address, so clicking them indexes
     * past the end of the list.
     */
    List discoveredAddresses;
    List pairedAddresses;

    /*  Parent activity  */
    Activity activity;

    /**
     * Checks if list of UUIDs contains Serial Port Profile UUID
     *
     * @param uuids - Array of UUIDs to check
     * @return true of found, false - not found
     */
    private static boolean hasUuid(ParcelUuid[] uuids)
    {
        // A null array, which fetchUuids can return, counts as no match.
        if (uuids != null)
        {
            for (ParcelUuid puuid : uuids)
                if (puuid.getUuid().equals(BluetoothPrinter.SPP_UUID))
                    return true;
        }
        return false;
    }

    /**
     * Fetches the service UUIDs of the device
     */
    private static ParcelUuid[] fetchUuids(BluetoothDevice device)
    {
        ParcelUuid[] uuids = null;
        DebugLog.log("address : " + device.getAddress());
        // Below API 15 getUuids is not public, so it is reached by reflection, and any reflection
        // failure is logged and leaves the result null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
        {

            try
            {
                Method getUuidsMethod = BluetoothDevice.class.getDeclaredMethod("getUuids");
                getUuidsMethod.setAccessible(true);
                uuids = (ParcelUuid[]) getUuidsMethod.invoke(device);
            } catch (IllegalAccessException | IllegalArgumentException | NoSuchMethodException | InvocationTargetException e)
            {
                DebugLog.log("getUUID", e);
            }
            if (uuids != null)
                return uuids;
        } else
        {
            uuids = device.getUuids();
            if (uuids == null)
            {
                DebugLog.log("UUIDs are null : " + device.getName());
            }
            else
            {
                for (int i = 0; i < uuids.length; i++)
                {
                    DebugLog.log(i + " : " + device.getUuids()[i].getUuid().toString() + "\n");
                }
            }
        }

        return uuids;
    }

    public final void stop()
    {
        DebugLog.logEntry();

        // The printer is stopped before discovery is torn down. The single unregister below
        // removes both registrations made in show, since the same receiver was registered twice
        // with different filters.
        BluetoothPrinter.stop();

        if (adapter != null)
            adapter.cancelDiscovery();

        /*  Unregister the infrastructure  */
        if (receiver != null && context != null)
            try
            {
                // Unregistering a receiver that is not registered, as on a second stop after a
                // click listener has already triggered one, throws IllegalArgumentException, which
                // is ignored.
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException ignored) {}
    }

    /**
     * Show list of devices for user to pick from
     */
    public final void show(Activity activity)
    {
        DebugLog.logEntry();

        // Each show starts with fresh address lists to match the new, empty adapters created
        // below.
        discoveredAddresses = new ArrayList();
        pairedAddresses     = new ArrayList();

        context = this.activity = activity;

        /*  Create dialog view components depending on system level  */
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            builder = new AlertDialog.Builder(activity);
        else
            builder = new AlertDialog.Builder(activity);
        builder.setTitle("List of devices");
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(mParam);
        scanButton = new Button(context);
        scanButton.setLayoutParams(mParam);
        scanButton.setText("scan devices");
        scanButton.setOnClickListener(new ScanClickListener(this));
        pairedAdapter = new ArrayAdapter(context, android.R.layout.simple_list_item_1);
        discoveredAdapter = new ArrayAdapter(context, android.R.layout.simple_list_item_1);
        pairedList = new ListView(context);
        pairedList.setLayoutParams(mParam);
        pairedList.setAdapter(pairedAdapter);
        pairedList.setOnItemClickListener(pairedClickListener);
        pairedList.setPadding(10, 3, 10, 0);
        discoveredList = new ListView(context);
        discoveredList.setLayoutParams(mParam);
        discoveredList.setAdapter(discoveredAdapter);
        discoveredList.setOnItemClickListener(discoveredClickListener);
        discoveredList.setPadding(10, 3, 10, 0);
        int color = context.getResources().getColor(android.R.color.background_dark);
        pairedHeader = new TextView(context);
        pairedHeader.setTextColor(color);
        pairedHeader.setText("Paired Devices");
        pairedHeader.setPadding(10, 10, 10, 0);
        otherHeader = new TextView(context);
        otherHeader.setTextColor(color);
        otherHeader.setText("Other Available Devices");
        otherHeader.setVisibility(View.GONE);
        otherHeader.setPadding(10, 10, 10, 0);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.INVISIBLE);
        progressBar.setLayoutParams(mParam);
        layout.addView(pairedHeader, 0);
        layout.addView(pairedList, 1);
        layout.addView(otherHeader, 2);
        layout.addView(discoveredList, 3);
        layout.addView(progressBar, 4);
        layout.addView(scanButton, 5);
        builder.setView(layout);

        /*  Register for broadcasts when a device is discovered  */
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // Both filters go to the same receiver object, which tells broadcasts apart by their
        // action.
        this.activity.registerReceiver(receiver, filter);

        /*  Register for broadcasts when discovery has finished  */
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        this.activity.registerReceiver(receiver, filter);

        /*  Get the local Bluetooth adapter  */
        adapter = BluetoothAdapter.getDefaultAdapter();

        /*  Get a set of currently paired devices  */
        Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();

        /*  If there are paired devices, add each printer to the ArrayAdapter  */
        BluetoothDevice[] foundDevices = pairedDevices.toArray(new BluetoothDevice[pairedDevices.size()]);
        // Bonded devices that pass neither test are skipped. If some devices are bonded but none
        // pass, the paired list is left empty, because the placeholder row appears only when
        // nothing is bonded at all.
        if (foundDevices.length > 0)
            for (BluetoothDevice device : foundDevices)
                if (hasUuid(fetchUuids(device)) || BluetoothPrinter.INSTANCE.isPrinterDevice(device.getName()))
                {
                    // With debug logging on, the row also shows the address; the address list
                    // receives the address either way.
                    if (DebugLog.isEnabled())
                        pairedAdapter.add(device.getName() + "\n" + device.getAddress());
                    else
                        pairedAdapter.add(device.getName());
                    pairedAddresses.add(device.getAddress());
                }
                else
                    continue;
        else
            pairedAdapter.add("No paired devices found");

        /*  Stop scanning when the dialog is cancelled  */
        builder.setOnCancelListener(new CancelListener(this));

        // Cancelling the dialog, including the cancel call in both click listeners, runs
        // CancelListener and so stop.
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Lets stop unregister through a context supplied outside show.
     */
    public final void setContext(Context context)
    {
        this.context = context;
    }
}
