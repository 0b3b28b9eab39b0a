package com.dalbenia.heritageadmin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbenia.heritageadmin.ServiceTestCase;
import com.printer.BluetoothPrinter;
import com.printer.DebugLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

/** The printer screens on Robolectric's Bluetooth: a bonded printer named as DeviceScanner expects. */
public class BluetoothPrinterMainTest extends ServiceTestCase {

	private static final BluetoothPrinter PRINTER = BluetoothPrinter.INSTANCE;
	private BluetoothDevice device;

	@Before
	public void pairPrinter() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		device = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(device).setName("BTP-R300");
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(device).setCreatedBond(true);
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
	}

	@After
	public void releasePrinter() {
		PRINTER.release();
	}

	private static void await(int state) throws InterruptedException {
		for (int i = 0; i < 1000 && PRINTER.getState() != state; i++) Thread.sleep(5);
		ShadowLooper.idleMainLooper();
		assertEquals(state, PRINTER.getState());
	}

	/** Menu "connect", then a tap on the paired printer in the device list; gives the printer's socket. */
	private static BluetoothSocket connect(Activity screen) throws Exception {
		shadowOf(screen).clickMenuItem(R.id.action_connect_device);
		ViewGroup list = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		ListView paired = (ListView) list.getChildAt(1);
		assertEquals("BTP-R300\n00:11:22:33:44:55", paired.getAdapter().getItem(0));
		paired.performItemClick(null, 0, 0);
		await(3);
		BluetoothSocket socket = ReflectionHelpers.getField(ReflectionHelpers.getField(PRINTER, "connectedThread"), "socket");
		assertTrue(socket.isConnected());
		return socket;
	}

	/** The bytes that reach the printer while the screen does its job. */
	private static byte[] printed(BluetoothSocket socket, Runnable job) throws Exception {
		InputStream sink = shadowOf(socket).getOutputStreamSink();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Thread printer = new Thread(() -> { try { sink.transferTo(bytes); } catch (Exception ignored) { } });
		printer.start();
		job.run();
		socket.getOutputStream().close();
		printer.join(1000);
		return bytes.toByteArray();
	}

	/** Opens a screen from the Home screen's menu, as the picker does. */
	private <T extends Activity> T fromHome(Class<T> type, int menuItem) {
		signedIn("picker", 101, "Ravi Kumar", 2);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		shadowOf(home).clickMenuItem(menuItem);
		T screen = Robolectric.buildActivity(type, shadowOf(home).getNextStartedActivity()).setup().get();
		ShadowLooper.idleMainLooper();
		return screen;
	}

	private static void answer(Activity screen, int menuItem) {
		shadowOf(screen).clickMenuItem(menuItem);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void statusFollowsThePrinterThroughConnectClearAndUnpair() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		BluetoothPrinterMain screen = fromHome(BluetoothPrinterMain.class, R.id.printer);
		TextView status = (TextView) screen.findViewById(R.id.tvStatus);
		assertEquals("Bluetooth Printer is initialized OK", status.getText().toString());
		// Bluetooth is off: the system asks to turn it on, then the device list opens with a scan button
		Intent enable = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(screen).receiveResult(enable, Activity.RESULT_OK, null);
		ViewGroup list = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals("BTP-R300\n00:11:22:33:44:55", ((ListView) list.getChildAt(1)).getAdapter().getItem(0));
		list.getChildAt(5).performClick();
		assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		ShadowLooper.idleMainLooper();
		assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());

		connect(screen);
		assertEquals("connected: BTP-R300", status.getText().toString());
		assertEquals("00:11:22:33:44:55", PreferenceManager.getDefaultSharedPreferences(screen).getString("mBtpDevice", null));

		answer(screen, R.id.action_clear_device);
		assertEquals("Preferred Bluetooth printer cleared", ShadowToast.getTextOfLatestToast());
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(screen).getString("mBtpDevice", null));

		answer(screen, R.id.action_unpair_device);
		assertEquals("All NGX Bluetooth printer(s) unpaired", ShadowToast.getTextOfLatestToast());
		assertEquals(BluetoothDevice.BOND_NONE, device.getBondState());
		assertEquals("not connected", status.getText().toString());
	}

	private static Bitmap bitmap(Activity screen, int view) {
		return ((BitmapDrawable) ((ImageView) screen.findViewById(view)).getDrawable()).getBitmap();
	}

	/** A 64x32 image in the gallery, left half black. */
	private static Uri galleryImage() throws Exception {
		Bitmap logo = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 64; x++) for (int y = 0; y < 32; y++) logo.setPixel(x, y, x < 32 ? Color.BLACK : Color.WHITE);
		ContentValues image = new ContentValues();
		image.put(MediaStore.Images.Media.DISPLAY_NAME, "logo.png");
		image.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		Uri picked = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
		Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(picked, new String[] {"_data"}, null, null, null);
		row.moveToFirst();
		File file = new File(row.getString(0));
		row.close();
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) { logo.compress(Bitmap.CompressFormat.PNG, 100, out); }
		return picked;
	}

	@Test
	public void setLogoSendsThePickedImageAsTheLogo() throws Exception {
		Uri picked = galleryImage();
		SetLogo screen = fromHome(SetLogo.class, R.id.printer_logo);
		BluetoothSocket socket = connect(screen);
		screen.findViewById(R.id.btnFromGallery).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals("64x32", ((TextView) screen.findViewById(R.id.tvAsIsSize)).getText().toString());
		assertEquals("64x32", ((TextView) screen.findViewById(R.id.tvPrintSize)).getText().toString());
		assertEquals(Color.WHITE, bitmap(screen, R.id.imgPreviewAsIs).getPixel(40, 3));
		Bitmap twoTone = bitmap(screen, R.id.imgPreviewBiTonal);
		assertEquals(Color.BLACK, twoTone.getPixel(3, 3));
		assertEquals(Color.WHITE, twoTone.getPixel(20, 3));

		byte[] sent = printed(socket, () -> screen.findViewById(R.id.btnSetlogo).performClick());
		// 1B 2A, width 64, height 32 / 2, checksum of 64 + 16 + 64 white bytes = 0x4010, low byte first
		assertEquals("1B 2A 40 10 10 40 ", DebugLog.toHex(Arrays.copyOf(sent, 6)));
		assertEquals(6 + 128 + 3, sent.length);
		assertEquals("00 00 00 00 FF FF FF FF ", DebugLog.toHex(Arrays.copyOfRange(sent, 6, 14)));
		assertEquals("Set Logo OK", ShadowToast.getTextOfLatestToast());
	}

	/** A photo app whose images have no file path. */
	public static class CloudPhotos extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(columns);
			cursor.addRow(new Object[] {null});
			return cursor;
		}
		@Override public String getType(Uri uri) { return "image/png"; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void setLogoRefusesAnImageWithoutAFileAndPreviewsAPickReturnedToANewScreen() throws Exception {
		Uri picked = galleryImage();
		Robolectric.setupContentProvider(CloudPhotos.class, "cloud.photos");
		signedIn("picker", 101, "Ravi Kumar", 2);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		shadowOf(home).clickMenuItem(R.id.printer_logo);
		Intent open = shadowOf(home).getNextStartedActivity();
		ActivityController<SetLogo> controller = Robolectric.buildActivity(SetLogo.class, open).setup();
		ShadowLooper.idleMainLooper();

		controller.get().findViewById(R.id.btnFromGallery).performClick();
		Intent pick = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
		shadowOf(controller.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://cloud.photos/7")));
		assertEquals("media handler not available, choose another image", ShadowToast.getTextOfLatestToast());
		controller.get().findViewById(R.id.btnSetlogo).performClick();
		assertEquals("No Logo Selected", ShadowToast.getTextOfLatestToast());

		controller.get().findViewById(R.id.btnFromGallery).performClick();
		pick = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
		// The screen is re-created while the gallery is open, and the pick returns to the new one
		// before it resumes and is first drawn, as Android delivers it (recreate() would draw first).
		Bundle saved = new Bundle();
		controller.pause().stop().saveInstanceState(saved).destroy();
		controller = Robolectric.buildActivity(SetLogo.class, open).create(saved).start().postCreate(saved);
		SetLogo screen = controller.get();
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		controller.resume().visible();
		ShadowLooper.idleMainLooper();
		assertEquals("64x32", ((TextView) screen.findViewById(R.id.tvPrintSize)).getText().toString());
		assertEquals(Color.BLACK, bitmap(screen, R.id.imgPreviewBiTonal).getPixel(3, 3));
	}

	@Test
	public void orderReceiptPrintsTheOrderItemsTotalsAndPaymentMode() throws Exception {
		signedIn("picker", 101, "Ravi Kumar", 2);
		MainActivity main = openMain(4);
		row((ListView) main.findViewById(R.id.lvShipment), "GL1010").findViewById(R.id.llListItem).performClick();
		idle();
		ItemListActivity screen = Robolectric.buildActivity(ItemListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		idle();
		assertEquals("GL1010", screen.getSupportActionBar().getTitle());
		assertEquals("116.0", ((TextView) screen.findViewById(R.id.txvPickedValue)).getText().toString());
		assertEquals(2, ((ExpandableListView) screen.findViewById(R.id.lvExp)).getExpandableListAdapter().getGroupCount());

		BluetoothSocket socket = connect(screen);
		String receipt = new String(printed(socket, () -> screen.findViewById(R.id.txvPrint).performClick()), StandardCharsets.ISO_8859_1);
		// logo, line feed, centred, then the lines, each ending in a line feed
		assertTrue(receipt.startsWith("\u001B/\u0000\n\u001B\u0010\u0001DUPLICATE\n"));
		assertTrue(receipt.contains("ORDER #: 1010\t\t  DATE : "));
		assertTrue(receipt.contains("BILL # : GL1010\n"));
		// the column heads in bold, each item in regular normal size
		assertTrue(receipt.contains("\u001Bt\u0001Item                 Quantity        Price\n"));
		assertTrue(receipt.contains("\u001Bt\u0000\u001B!\u0000Iodis              3              20.0\n\n"));
		assertTrue(receipt.contains("\u001Bt\u0000\u001B!\u0000Toned              2              28.0\n\n"));
		assertTrue(receipt.contains("Total Items/Qty:2/5.00\t\t\tINR: 116.00\n"));
		assertTrue(receipt.contains("Order Type : Cash On Delivery\t\tPaid  : "));
		assertTrue(receipt.contains("Delivery Slot : "));
	}

	/** A Bluetooth stack on which another app already listens on the printer's service. */
	@Implements(BluetoothAdapter.class)
	public static class ServiceInUse extends ShadowBluetoothAdapter {
		@Implementation
		protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
			throw new IOException("service in use");
		}
	}

	@Test
	@Config(shadows = ServiceInUse.class)
	public void aFailedConnectionListensAgainAndTheNextOneConnects() throws Exception {
		BluetoothPrinterMain screen = fromHome(BluetoothPrinterMain.class, R.id.printer);
		shadowOf(screen).clickMenuItem(R.id.action_connect_device);
		ListView paired = (ListView) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(1);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false); // switched off before the tap: no socket
		paired.performItemClick(null, 0, 0);
		await(1);

		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		connect(screen);
		assertEquals("connected: BTP-R300", ((TextView) screen.findViewById(R.id.tvStatus)).getText().toString());
	}

	@Test
	public void printerRepliesForPaperOutAndSwitchedOffEndTheConnection() throws Exception {
		assertEquals("1B 00 AA ", DebugLog.toHex(new byte[] {0x1B, 0x00, (byte) 0xAA}));
		BluetoothPrinterMain screen = fromHome(BluetoothPrinterMain.class, R.id.printer);
		TextView status = (TextView) screen.findViewById(R.id.tvStatus);

		BluetoothSocket socket = connect(screen);
		// a lone acknowledgement with no write waiting for it does not stall the reader
		shadowOf(socket).getInputStreamFeeder().write(new byte[] {(byte) 0xAA});
		for (int i = 0; i < 200 && socket.getInputStream().available() > 0; i++) Thread.sleep(5);
		Thread.sleep(50);
		shadowOf(socket).getInputStreamFeeder().write(new byte[] {0x1B, 0x00, 0x66, 0x00});
		await(0);
		assertEquals("PAPER OUT", PRINTER.getStatusText());
		assertEquals("not connected", status.getText().toString());

		shadowOf(connect(screen)).getInputStreamFeeder().write(new byte[] {0x1B, 0x00, 0x55, 0x00});
		await(0);
		assertEquals("Bluetooth Printer is Switched Off", PRINTER.getStatusText());
		assertEquals("not connected", status.getText().toString());
	}
}
