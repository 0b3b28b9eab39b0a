/*
 * Shows the items of one delivered order grouped by category, with picked and non-picked value
 * totals, and prints a duplicate receipt for it on a Bluetooth printer. onCreate locks the screen
 * orientation and hooks the shared printer to a message handler. It then reads the order id,
 * transaction id and QR code link from the intent and the store from preferences, and calls
 * bindViews, which reads order details from preferences and calls loadItems. loadItems asks
 * OrderDatabaseHelper for the order's categories with status "Shipment_Delivered", and
 * populateList fetches each category's items, sums the totals and builds the expandable list
 * adapter; onResume repeats this. The print button sends a header, the items in itemsByCategory
 * and fixed footer text to the printer.
 */
package com.dalbenia.heritageadmin.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbenia.heritageadmin.adapter.ItemsExpandableAdapter;
import com.dalbenia.heritageadmin.database.OrderDatabaseHelper;
import com.dalbenia.heritageadmin.model.Item;
import com.printer.BluetoothPrinter;
import com.printer.PrintFormat;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ItemListActivity extends BaseActivity {

	/**
	 * Static, so the last id received stays set across instances; onCreate overwrites it only when
	 * the intent has extras.
	 */
	static int orderDetailId;
	String email, deliverySlot, transactionId, orderDate, address, contactMobile, paymentMode;
	DateFormat dateFormat;
	double total;
	
	ExpandableListView itemsList;
	ImageView qrCodeImage;
	TextView printButton, pickedValueView, nonPickedValueView;
	
	Bundle extras;
	ItemsExpandableAdapter adapter;
	OrderDatabaseHelper repository;
	
	/**
	 * Category rows from the database; populateList uses only each entry's category name.
	 */
	List<Item> categories = new ArrayList<>();
	/**
	 * After populateList this refers to the list of the last category processed, which
	 * printReceipt checks before printing.
	 */
	List<Item> categoryItems = new ArrayList<Item>();
	
	List<String> categoryNames;
	/**
	 * Maps a category name to its items; as a HashMap it gives printReceipt the categories in hash
	 * order, not list order.
	 */
	HashMap<String, List<Item>> itemsByCategory;
	
	double pickedTotal = 0.0, nonPickedTotal = 0.0;
	SharedPreferences preferences = null;
	
	String store = null;
	/**
	 * Shared printer instance; onPause and onResume forward to it.
	 */
	private BluetoothPrinter printer = BluetoothPrinter.INSTANCE;
	protected String deviceName;
	/**
	 * currentDate is written by both formatOrderDate and getCurrentDate; bindViews calls
	 * getCurrentDate last, so it ends as today's date.
	 */
	String currentDate = null,
		   billDate = null,
		   billTime = null,
		   qrCodeUrl = null;
	
	// Converts an order date like "MMM dd yyyy ..." to dd-MM-yyyy
	private String formatOrderDate(String orderDate) {
		
		// Empty text gives an empty date.
		if (orderDate.length() > 0) {

			// Keeps the text up to two characters before its last space and parses that as an
			// English "MMM dd yyyy" date; substring needs the last space at index 1 or later to
			// accept this end index.
			String strDate = orderDate.substring(0, orderDate.lastIndexOf(" ") - 1);

			Date date = null;
			
			DateFormat sourceFormat = new SimpleDateFormat("MMM dd yyyy", Locale.ENGLISH);
			try {
				date = sourceFormat.parse(strDate);
			} catch (ParseException e) {
				// If parsing fails, date stays null and the order date text is kept as
				// it is.
				e.printStackTrace();
			}
			
			// The dd-MM-yyyy format is also kept in the dateFormat field.
			dateFormat = new SimpleDateFormat("dd-MM-yyyy");
			this.currentDate = date != null ? dateFormat.format(date) : orderDate;
		} else {
			this.currentDate = "";
		}
		return this.currentDate;
	}

	// Locks the screen to its current orientation
	@SuppressLint("InlinedApi")
	private static void lockOrientation(Activity activity) {

		// Pairs the display rotation with the configured orientation to pick the exact, possibly
		// reversed, orientation.
		int rotation = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		int orientation;
		switch (activity.getResources().getConfiguration().orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			// For example, a portrait configuration at ROTATION_180 gives reverse portrait, while
			// ROTATION_0 gives plain portrait.
			orientation = rotation != Surface.ROTATION_0 && rotation != Surface.ROTATION_270
					? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
					: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			// Landscape at ROTATION_270 gives reverse landscape, while ROTATION_90 gives plain
			// landscape.
			orientation = rotation != Surface.ROTATION_0 && rotation != Surface.ROTATION_90
					? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
					: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			break;
		default :
			// Any other configuration value falls back to landscape.
			orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			break;
		}
		// A fixed requested orientation means turning the device does not rotate this screen.
		activity.setRequestedOrientation(orientation);
	}
	
	/**
	 * Must run after preferences is set in onCreate, since it reads the order details from it.
	 */
	private void bindViews(){
		
		printButton = (TextView) findViewById(R.id.txvPrint);
		itemsList = (ExpandableListView) findViewById(R.id.lvExp);
		
		pickedValueView = (TextView) findViewById(R.id.txvPickedValue);
		nonPickedValueView = (TextView) findViewById(R.id.txvNonPickedValue);
		
		qrCodeImage = (ImageView) findViewById(R.id.imgQrcode);
		printButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				printReceipt();
			}
		});
		
		orderDate = preferences.getString("orderdate", "");
		address = preferences.getString("Address1", "");
		contactMobile = preferences.getString("deliverymobile", "");
		email = preferences.getString("Email", "");
		// The stored Total must be a number string; a missing key parses as 0.
		total = Double.parseDouble(preferences.getString("Total", "0"));
		deliverySlot = preferences.getString("DeliverySlot1", "");
		paymentMode = preferences.getString("PaymentMode", "");
		// Formatted here so the receipt shows the order date as dd-MM-yyyy.
		orderDate = formatOrderDate(orderDate);
		
		// Bill date and time are taken when the screen is built, not when the receipt is printed.
		billDate = getCurrentDate();
		billTime = getCurrentTime();
		
		// Without a QR code link the image view is hidden; otherwise Picasso loads the image into
		// it in the background.
		if (qrCodeUrl != null && qrCodeUrl.length() > 0)
			Picasso.with(getApplicationContext()).load(qrCodeUrl).into(qrCodeImage);
		else
			qrCodeImage.setVisibility(View.GONE);
	    
		loadItems();
	}
	
	private String getCurrentTime() {
	    // current time as HH:mm:ss
	    SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss", Locale.US);
	    billTime = df.format(new Date().getTime());
		return billTime;
	}
	
	private String getCurrentDate() {
		
	    // current date as dd-MMM-yyyy
	    SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
	    currentDate = df.format(new Date().getTime());
		return currentDate;
	}

	private void loadItems(){
		
		// A new helper is made on each call, and this is called from bindViews and from every
		// onResume.
		repository = new OrderDatabaseHelper(this);
		
		if(repository!=null)
			categories =  repository.getDistinctCategories(orderDetailId,"Shipment_Delivered",store);

		populateList();
	}

	private void populateList(){
		
		// A fresh name list and map, with totals reset, so repeated calls don't add to earlier
		// results.
		categoryNames = new ArrayList<String>();
		itemsByCategory = new HashMap<String, List<Item>>();
		
		categoryItems.clear();
		pickedTotal = 0.0;
		nonPickedTotal = 0.0;
		
		String name;
		for(Item item:categories){
			
			name = item.getBusinessTypeCategoryName();
			// A repeated category name is added twice to categoryNames but keeps one map entry, so
			// both groups show the same list.
			categoryNames.add(name);
			
			// One database query per category.
			categoryItems = repository.getItemsByOrderAndCategory(orderDetailId,name,"Shipment_Delivered",store);
			
			for(Item item_:categoryItems){
				
				// A picked flag of 1 adds the item's total to pickedTotal, and any other value
				// adds it to nonPickedTotal. For example, a picked item of 40.0 and an unpicked
				// one of 10.0 show 40.0 and 10.0.
				if(item_.getPicked()==1)// Picked Item
					pickedTotal = pickedTotal + item_.getTotal();
				else// non-Picked Item
					nonPickedTotal = nonPickedTotal + item_.getTotal();
			}
			
			itemsByCategory.put(name, categoryItems);
		}
		
		// Shown as plain double text, such as 40.0.
		pickedValueView.setText(pickedTotal+"");
		nonPickedValueView.setText(nonPickedTotal+"");
		
		adapter = new ItemsExpandableAdapter(ItemListActivity.this, categoryNames, itemsByCategory);
		itemsList.setAdapter(adapter);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.items_shipment_delivered);		
		lockOrientation(this);
		
		// The handler is a field initializer, so it already exists when passed here; an
		// initialization exception is printed and ignored.
		printer.setDebug(true);
		try {
			printer.initializeWithHandler(this, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		extras = getIntent().getExtras();
		preferences = getSharedPreferences("preferences", MODE_PRIVATE);
		store = preferences.getString("Store", "");
		
		if (extras != null) {
			
			// transactionId and qrCodeUrl are only set when extras exist; otherwise they keep
			// their earlier values.
			orderDetailId = extras.getInt("OrderDetailID");
			transactionId = extras.getString("TransactionId");
			qrCodeUrl = extras.getString("QRCode");
		}
		
		getSupportActionBar().setTitle(transactionId);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Runs last because loadItems needs store, orderDetailId and preferences, all set above.
		bindViews();
	}

	
	@Override
    public boolean onCreateOptionsMenu(Menu menu){
		
		getMenuInflater().inflate(R.menu.bluetooth_printer_main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		
			case R.id.action_connect_device:
			{
				printer.enableBluetooth(this);
				break;
			}
			case R.id.action_clear_device:
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("NGX Bluetooth Printer");
				builder.setMessage("Are you sure you want to delete your preferred Bluetooth printer ?");
				builder.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								printer.clearSavedDevice();
								Toast.makeText(getApplicationContext(), "Preferred Bluetooth printer cleared", Toast.LENGTH_SHORT).show();
							}
						});
				builder.setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) { }
						});
				builder.show();
				break;
			}
			case R.id.action_unpair_device:
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Bluetooth Printer unpair");
				builder.setMessage("Are you sure you want to unpair all Bluetooth printers ?");
				builder.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The toast appears only when removePairing reports success.
								if (printer.removePairing()) {
									Toast.makeText(getApplicationContext(), "All NGX Bluetooth printer(s) unpaired",
											Toast.LENGTH_SHORT).show();
								}
							}
						});
				builder.setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) { }
						});
				builder.show();
				break;
			}
			case android.R.id.home:
			{
				finish();
				break;
			}
			default:
			{
				return super.onOptionsItemSelected(item);
			}
		}
		return true;
	}

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			// A message whose what is 4 carries the connected device name under "device_name",
			// kept in deviceName; other codes change nothing.
			switch (msg.what) {
				
				case 4:
					deviceName = msg.getData().getString("device_name");
					break;
					
				case 1:
					switch (msg.arg1) {
						
					} break;
			}
		}
	};
	
	@Override
	public void onPause() {
		// The printer is paused before the activity pauses; onResume resumes it after the
		// activity.
		printer.onPause();
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		printer.onResume();

		// Clears categories and reloads, so each return to this screen rebuilds the list and
		// totals; this also runs right after onCreate on first start.
		categories.clear();
		loadItems();
	}
	
 	protected void printReceipt() {
		
		// Prints only when categoryItems, the last category's list, has entries.
		if(categoryItems!=null && categoryItems.size()>0){
			
			printer.printLogo();
			printer.printLineFeed();
			printer.setAlignment(PrintFormat.CENTER_ALIGN);
			printer.printText("DUPLICATE");
			printer.printText("Example Grocers Ltd");
			printer.printText("Store Unit, 1-2-345/A");
			printer.printText("Sample Nagar, Example City - 000000");
			printer.printText("Sample Nagar, EXAMPLE CITY");
			printer.printText("CUSTOMER CARE:1800-000-0000 (or) 000-00000000");
			
			printer.printText("-------------------------------------------");
			printer.printText("ORDER #: "+orderDetailId+"\t\t  DATE : "+orderDate);
			printer.printText("BILL # : "+transactionId);
			printer.printText("BILL DT: "+billDate+"\t\t  TIME : "+billTime);
			printer.printText("-------------------------------------------");
			printer.printText("Delivery Address :");
			printer.printText(address);
			printer.printText("Contact : "+contactMobile);
			printer.printText("Email : "+email);
			
			printer.printText("-------------------------------------------");
			printer.setFontStyle(PrintFormat.FONT_STYLE_BOLD);
			printer.printText("Item                 Quantity        Price");
			printer.printText("-------------------------------------------");
			// lines counts item rows, while quantity and amount add up over all categories.
			int lines = 0;
			double quantity = 0, amount = 0;
			for (String categoryName : itemsByCategory.keySet()) {
				List<Item> list = itemsByCategory.get(categoryName); 
				
				for (Item item : list) {
					
					printer.setFontStyle(PrintFormat.FONT_STYLE_REGULAR);
					printer.setFontSize(PrintFormat.FONT_SIZE_NORMAL);
					
					String name = item.getItemName();
					
					// Item names are cut to five characters, so "Basmati Rice" prints as "Basma".
					printer.printText(name.substring(0, Math.min(5, name.length()))+"              "+item.getQuantity()+"              "+item.getPrice());
					printer.printLineFeed();
					lines++;
					quantity += item.getQuantity();
					// For example, 2 units at 45.5 add 91.0 to amount.
					amount += item.getQuantity() * item.getPrice();
				}
			}
			
			printer.setFontStyle(PrintFormat.FONT_STYLE_BOLD);
			printer.printText("-------------------------------------------");
			// Quantity and amount print with two decimals; for example, 3 rows with a total
			// quantity of 4 print as 3/4.00.
			printer.printText("Total Items/Qty:"+lines+"/"+String.format("%.2f", quantity)+"\t\t\tINR: "+String.format("%.2f", amount));
			printer.printText("-------------------------------------------");
			printer.printText("Payment");
			// Paid shows the stored order total from preferences, not the amount summed above.
			printer.printText("Order Type : "+paymentMode+"\t\tPaid  : "+total);
			printer.printText("-------------------------------------------");
			printer.printText("VAT DESC\t  SALES VALUE(Incl.)\t  VATMT");
			printer.printText("@0.000%\t\t   0.00 @0%\t\t\t\t   0.00");
			printer.printText("-------------------------------------------");
			printer.printText("Delivery Slot : "+deliverySlot);
			printer.printText("-------------------------------------------");
			
			byte[] b = "For Return/Refund/Cancellation please".getBytes();
			Log.e("msg", "***********"+b.length);
			printer.printText("For Return/Refund/Cancellation please");
			printer.printText("call Customer Care :000-00000000,");
			printer.printText("1800-0000000");
			printer.printText("Best Offer : Oinion Buy 2 kgs and Above");
			printer.printText("@7.90. Coke 1.5 Ltr 1+1, Dove Cream 3 Pa");
			printer.printText("ck Save 15 Rs on MRP.");
			printer.printText("Loose Toor Dal @ 92.00");
			printer.printText("-------------------------------------------");
			printer.printText("THANK YOU! VISIT AGAIN");
			printer.printText("URL:shop.example");
			printer.printText("E-Mail: customercare@shop.example");
			printer.printText("THANK YOU CUSTOMERS, EXAMPLE GROCERS");
			printer.printText("HAS BEEN AWARDED IMAGES MOST ADMIRED");
			printer.printText("RETAILER IN FOOD & GROCERY FOR 2013-14");
			printer.printText("-------------------------------------------");
			printer.printText("* Note : For all Refunds, your Amount");
			printer.printText("wil be credited back to your account");
			printer.printText("with in 7 working days");
			printer.printText("-------------------------------------------");
		}
	}
}
