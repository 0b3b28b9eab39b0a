/*
 * Lets the user manage a Bluetooth printer through the shared BluetoothPrinter instance:
 * connecting, clearing the saved preferred device and unpairing printers from the menu. onCreate
 * binds the printer to this activity with a Handler, and the printer's messages update a single
 * status line. Pause, resume, destroy and activity results are forwarded to the printer.
 */
package com.dalbenia.heritageadmin.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.printer.BluetoothPrinter;
import com.printer.DebugLog;

public class BluetoothPrinterMain extends BaseActivity
{

	private TextView									statusView;

	private String										connectedDeviceName	= "";
	/**
	 * Public and static, so other classes reach the same printer instance through this field.
	 */
	public static BluetoothPrinter	printer							= BluetoothPrinter.INSTANCE;

	/**
	 * Messages from the printer: what 1 carries a connection state in arg1, what 4 carries the
	 * device name, what 5 carries status text; other values are ignored.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler							handler				= new Handler() {
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// connection state changed
				case 1:
					switch (msg.arg1)
					{
						// State 3 shows the name stored by the last what-4 message, so the name
						// appears only if that message arrived first; otherwise the previous name
						// or an empty string is shown.
						case 3:
							statusView.setText("connected: ");
							statusView.append(connectedDeviceName);
							break;

						case 2:
							statusView.setText("connecting...");
							break;

						// States 1 and 0 both show not connected; any other arg1 leaves the text
						// unchanged.
						case 1:
						case 0:
							statusView.setText("not connected");
							break;
					}
					break;

				// name of the connected device
				case 4:
					connectedDeviceName = msg.getData().getString("device_name");
					break;

				// printer status text
				case 5:
					statusView.setText(msg.getData().getString("status_text"));
					break;

			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded, whatever its request code.
		printer.onActivityResult(requestCode, resultCode, data, BluetoothPrinterMain.this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.btp_main);

		statusView = (TextView) findViewById(R.id.tvStatus);

		// Debug mode is turned on unconditionally.
		printer.setDebug(true);
		// Initialization errors are only printed, so the screen still opens with the status line
		// unchanged.
		try
		{
			printer.initializeWithHandler(BluetoothPrinterMain.this, handler);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.bluetooth_printer_main, menu);
		return true;
	}

	@Override
	public void onDestroy()
	{
		// The printer is released before the activity's own teardown.
		printer.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.action_connect_device:
			{
				printer.enableBluetooth(BluetoothPrinterMain.this);
				break;
			}
			case R.id.action_clear_device:
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(BluetoothPrinterMain.this);
				builder.setTitle("NGX Bluetooth Printer");
				builder.setMessage("Are you sure you want to delete your preferred Bluetooth printer ?");
				builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// Only the saved preferred device is cleared; pairings stay.
						printer.clearSavedDevice();
						Toast.makeText(getApplicationContext(), "Preferred Bluetooth printer cleared", Toast.LENGTH_SHORT).show();
					}
				});

				builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// Do nothing.
					}
				});

				builder.show();
				break;
			}
			case R.id.action_unpair_device:
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(BluetoothPrinterMain.this);
				builder.setTitle("Bluetooth Printer unpair");
				builder.setMessage("Are you sure you want to unpair all Bluetooth printers ?");
				builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// The toast appears only when removePairing() returns true; otherwise there is no
						// feedback.
						if (printer.removePairing())
							Toast.makeText(getApplicationContext(), "All NGX Bluetooth printer(s) unpaired", Toast.LENGTH_SHORT).show();
					}
				});

				builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// Do nothing.
					}
				});

				builder.show();

				break;
			}
			default:
				return super.onOptionsItemSelected(item);
		}

		// The three handled items consume the event; others go to the superclass.
		return true;
	}

	@Override
	public void onPause()
	{
		printer.onPause();
		super.onPause();
	}

	@Override
	public void onResume()
	{
		printer.onResume();
		DebugLog.log("onResume");
		super.onResume();
	}

}
