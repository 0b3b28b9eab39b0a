/*
 * Steps a picker through order items shown in a ViewPager, records each scanned item as picked or
 * not found in OrderDatabaseHelper, and moves on to the next item. A scan arrives in
 * onBarcodeScanned, which copies the current item's quantity, price, weight and offer fields into
 * activity fields. Weighed items then go to a weight dialog. Other items must match the item's
 * barcode and then pass through quantity, confirm and price dialogs as needed. Those flows end in
 * pickCurrentItem, which writes the pick or asks for a remark on a short pick. removeAndContinue
 * then restarts the activity with the items left, or finishes when none remain.
 */
package com.dalbenia.heritageadmin.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import barcode.scanner.device.api.BarcodeScanner;
import barcode.scanner.device.api.ScanListener;

import com.dalbenia.heritageadmin.adapter.ItemsPagerAdapter;
import com.dalbenia.heritageadmin.database.OrderDatabaseHelper;
import com.dalbenia.heritageadmin.model.AmountLabel;
import com.dalbenia.heritageadmin.model.Item;
import com.dalbenia.heritageadmin.utils.AppUtils;

import java.lang.reflect.Method;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ItemsDetailActivity extends BaseActivity implements ScanListener {

	ViewPager viewPager;
	/**
	 * Held statically and notified in removeAndContinue after the item list has been changed.
	 */
	public static ItemsPagerAdapter pagerAdapter;
	/**
	 * Page index read from the "Position" extra, used only to select the first page shown.
	 */
	int currentPosition;
	Bundle extras = null;
	ArrayList<Item> items = new ArrayList<Item>();
	SharedPreferences preferences = null;
	SharedPreferences.Editor preferencesEditor = null;
	private BarcodeScanner barcodeScanner = null;
	/**
	 * Index of the page on screen, kept current by the page listener; every item lookup in the
	 * scan, dialog and pick code goes through it.
	 */
	int currentIndex = 0;
	Dialog quantityDialog = null, weightDialog = null;
	/**
	 * MRP strings of the current item, split on commas; more than one entry makes the flows show
	 * the price dialog before picking.
	 */
	List<String> priceOptions = new ArrayList<String>();
	/**
	 * 1 when the picked quantity, weight or price differs from the ordered value, else 0; passed
	 * to processPendingItem.
	 */
	int changed = 0;
	String priceList = null;
	/**
	 * Ordered minus picked quantity, set by the quantity spinner.
	 */
	int quantityDifference = 0;
	/**
	 * Both start from the item's minimum customer purchase value at each scan; orderedWeight stays
	 * fixed as the reference for the accepted weight range and change detection.
	 */
	double pickedWeight, orderedWeight;

	OrderDatabaseHelper orderStore = null;
	Dialog remarksDialog;
	ArrayAdapter<String> remarksAdapter;
	String selectedRemark = null;

	String storeCode = null;
	String priceText, weightText = "0";
	/**
	 * remainingQuantity is the free-item count from whole packs, computed in pickCurrentItem and
	 * applied to the linked item by removeAndContinue.
	 */
	int pickedQuantity, originalQuantity, remainingQuantity;
	int orderedQuantity;

	double unitPrice, originalPrice, selectedPrice;

	double enteredWeight;

	String scannedCode = null;

	/**
	 * Offer and grouping values copied from the current item on each scan; they choose the dialog
	 * path in handleScan and gate the pack arithmetic.
	 */
	int isGroupOffer = 0, offerQty = 0, purchaseQty = 0, offerId = 0, masterCartId, groupNo;

	List<String> remarkOptions = new ArrayList<String>();
	Spinner quantitySpinner, priceSpinner;

	/**
	 * Spinner entries for KG items in the quantity dialog; each AmountLabel supplies a weight
	 * amount and its display label.
	 */
	ArrayList<AmountLabel> weightOptions = null;

	int itemQuantity = 0;
	/**
	 * Selectable counts, rebuilt by handleScan from the ordered quantity down to 1.
	 */
	List<Integer> quantityOptions = new ArrayList<Integer>();

	/**
	 * Registered for "BROADCAST_BARCODE" in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver barcodeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ((intent != null)
					&& (intent.getStringExtra("BROADCAST_BARCODE_STRING") != null)) {
			}
		}
	};

	/**
	 * Yes continues to the price dialog when the item has several prices, else picks directly;
	 * cancel ends the flow without any database write.
	 */
	private void showConfirmDialog(final int quantity) {
		new AlertDialog.Builder(this)
				.setMessage("Are you sure u picked " + quantity + " item(s)")
				.setCancelable(false)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								if (priceOptions.size() > 1) {
									showPriceDialog();
								} else
									pickCurrentItem();
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();

							}
						}).setIcon(android.R.drawable.ic_dialog_alert).show();

	}

	/**
	 * Removes the item from the arraylist, and continues to next item or
	 * remaining item quantity
	 */
	private void removeAndContinue(int id, ArrayList<Item> items,
			String remarks, int groupId) {
		// Read before the list changes, because removing an entry shifts the indexes under
		// currentIndex.
		int cartId = items.get(currentIndex).getCartId();
		ArrayList<Item> tempItems = new ArrayList<Item>();
		// Outside "Review" only the first entry with this item id is removed; for "Review" every
		// item whose group number equals groupId is dropped.
		if (!remarks.equalsIgnoreCase("Review")) {
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).getItemId() == id) {
					items.remove(i);
					break;
				}
			}
		} else {
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).getGroupNo() != groupId) {
					tempItems.add(items.get(i));
				}
			}
			items = tempItems;
		}
		// The first item whose masterCartId equals the removed item's cartId is its linked free
		// item; it takes remainingQuantity, or is removed when that is zero or less.
		if (remarks.equalsIgnoreCase("Found")) {
			for (int i = 0; i < items.size(); i++) {
				if (cartId == items.get(i).getMasterCartId()) {
					if (remainingQuantity > 0) {
						items.get(i).setQuantity(remainingQuantity);
					} else
						items.remove(i);
					break;
				}
			}
		}

		pagerAdapter.notifyDataSetChanged();
		// The activity restarts on the remaining items at position 0 instead of updating the pager
		// in place; finish closes the current screen either way.
		if (items != null && items.size() > 0) {
			Intent intent = new Intent(context, ItemsDetailActivity.class);
			intent.putExtra("Position", 0);
			intent.putParcelableArrayListExtra("Items", items);
			startActivity(intent);
			finish();
		} else {
			AppUtils.showToast(ItemsDetailActivity.this,
					"Items Completed");
			finish();
		}
	}

	private void updateItemQuantity(int cartId) {
		// Sets every item linked to cartId to the free count earned by whole packs, only for
		// positive non-group offers; the guard also keeps purchaseQty from being zero. For
		// example, picked 5, purchaseQty 2 and offerQty 1 give (5 - 1) / 2 * 1 = 2.
		if (isGroupOffer == 0 && offerId > 0 && offerQty > 0 && purchaseQty > 0) {
			// only complete packs count, scaled by the number of items per pack
			int itemQuantity=(pickedQuantity - (pickedQuantity % purchaseQty)) / purchaseQty * offerQty ;
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).getMasterCartId() == cartId)
					items.get(i).setQuantity(itemQuantity);
			}
		}

	}

	/**
	 * With more than one ordered, items tied to a master cart confirm the full count. Group or
	 * offer items confirm the full count unless they carry a non-group offer, which gets the
	 * quantity spinner. Plain items get the spinner. A single unit skips straight to price or
	 * pick.
	 */
	private void handleScan(String barcode) {
		scannedCode = barcode;
		if (orderedQuantity > 1) {
			quantityOptions.clear();
			for (int i = orderedQuantity; i > 0; i--)
				quantityOptions.add(i);
			/*
			 * Check Master Item or Group Item
			 */
			if (masterCartId > 0) {
				showConfirmDialog(orderedQuantity);
			} else if (groupNo > 0) {
				if (isGroupOffer == 0 && offerId > 0 && offerQty > 0)
					showQuantityDialog();
				else
					showConfirmDialog(orderedQuantity);
			} else if (offerId > 0) {
				if (isGroupOffer == 0 && offerId > 0 && offerQty > 0)
					showQuantityDialog();
				else
					showConfirmDialog(orderedQuantity);
			} else
				showQuantityDialog();
		} else {
			if (priceOptions.size() > 1) {
				showPriceDialog();
			} else {
				pickCurrentItem();
			}
		}

	}

	/**
	 * Non-cancelable alert with only an OK button that closes it.
	 */
	private void showMessageDialog(final String message) {
		new AlertDialog.Builder(this).setMessage(message).setCancelable(false)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								dialog.cancel();

							}
						}).setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	/**
	 * Builds the adapter over items and shows currentPosition; the page listener keeps
	 * currentIndex in step with swipes.
	 */
	private void setupViewPager() {

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		pagerAdapter = new ItemsPagerAdapter(getApplicationContext(),
				getSupportFragmentManager(), items);
		viewPager.setAdapter(pagerAdapter);
		pagerAdapter.notifyDataSetChanged();
		viewPager.setCurrentItem(currentPosition);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				currentIndex = arg0;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});

		// Loads prices and quantity for the starting index; onBarcodeScanned reloads the prices
		// for whichever page is current at scan time.
		if (items.size() > 0) {
			priceList = items.get(currentIndex).getItemMrps();
			priceOptions.clear();

			// Arrays.asList returns a fixed-size list backed by the split array, replacing the
			// list that was just cleared rather than filling it.
			priceOptions = Arrays.asList(priceList.split(","));
			itemQuantity = items.get(currentIndex).getQuantity();
		}

	}

	/**
	 * Prices the entered weight and builds the label. For example, 120.0 per kg times 0.75 gives
	 * 90.0, formatted "90", then "Rs. 90.00", giving priceText "0.75 kg - Rs. 90.00". It marks the
	 * pick as changed and picks.
	 */
	private void confirmWeight() {
		Double pickedPrice = 0.0;
		pickedPrice = items.get(currentIndex).getPrice() * pickedWeight;
		DecimalFormat df = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.ENGLISH));
		// CEILING rounds up at the second decimal, so 12.341 becomes 12.35; Locale.ENGLISH keeps
		// '.' as separator so Double.parseDouble can read the result.
		df.setRoundingMode(RoundingMode.CEILING);

		String formated = "Rs. "
				+ String.format("%.2f",
						Double.parseDouble(df.format(pickedPrice)))
						.replace(".000", "");
		priceText = pickedWeight + " kg - " + formated;
		changed = 1;
		weightDialog.dismiss();
		pickCurrentItem();
	}

	/**
	 * An item tied to a master cart can be picked only after isCartItemPicked confirms its master.
	 * A full pick writes status 1 and moves on. A short pick updates the free-item count and opens
	 * the "Found" remarks dialog, whose choice writes the record.
	 */
	private void pickCurrentItem() {
		if (items.get(currentIndex).getMasterCartId() > 0) {
			if (orderStore.isCartItemPicked(items.get(currentIndex).getMasterCartId())) {
				updateItemQuantity(items.get(currentIndex).getCartId());
				if (pickedQuantity == items.get(currentIndex).getQuantity()) {
					orderStore.processPendingItem(selectedRemark,
							items.get(currentIndex).getItemId(), items.get(currentIndex)
									.getOrderId(), 1, storeCode, unitPrice,
							pickedQuantity, quantityDifference, items.get(
									currentIndex).getCartId(), pickedWeight, priceText,
							changed, "Items", scannedCode);
					AppUtils.showToast(context, "Item has been picked");
					removeAndContinue(items.get(currentIndex).getItemId(), items, "",
							items.get(currentIndex).getGroupNo());

				} else {
					if (isGroupOffer == 0 && offerId > 0 && offerQty > 0
							&& purchaseQty > 0) {
						// Only whole packs count toward the remainder. For example, pickedQuantity
						// 7, purchaseQty 3 and offerQty 2 give (7 - 1) / 3 * 2 = 4. The guard above
						// keeps purchaseQty from being zero in the division.
						remainingQuantity = (pickedQuantity - (pickedQuantity % purchaseQty))
								/ purchaseQty * offerQty;
						orderStore
								.updatePendingFreeItemQuantity(remainingQuantity, items.get(
										currentIndex).getCartId(), storeCode, 1);
					}
					showRemarksDialog("Found");
				}
			} else
				AppUtils.showToast(context,
						"Please pick master item first");
		} else {
			updateItemQuantity(items.get(currentIndex).getCartId());
			if (pickedQuantity == items.get(currentIndex).getQuantity()) {
				orderStore.processPendingItem(selectedRemark,
						items.get(currentIndex).getItemId(), items.get(currentIndex)
								.getOrderId(), 1, storeCode, unitPrice, pickedQuantity,
						quantityDifference, items.get(currentIndex).getCartId(),
						pickedWeight, priceText, changed, "Items", scannedCode);
				AppUtils.showToast(context, "Item has been picked");
				removeAndContinue(items.get(currentIndex).getItemId(), items, "", items
						.get(currentIndex).getGroupNo());

			} else {
				if (isGroupOffer == 0 && offerId > 0 && offerQty > 0
						&& purchaseQty > 0) {
					// Same whole-pack arithmetic as in the master-item branch above.
					remainingQuantity = (pickedQuantity - (pickedQuantity % purchaseQty))
							/ purchaseQty * offerQty;
					orderStore.updatePendingFreeItemQuantity(remainingQuantity, items.get(
							currentIndex).getCartId(), storeCode, 1);
				}
				showRemarksDialog("Found");
			}
		}

	}

	/**
	 * Reuses the multiple_dialog layout for KG items with weightOptions and for others with
	 * quantityOptions; OK goes on to the price dialog when several prices exist, else picks. The
	 * dialog shows only when its option list is non-empty.
	 */
	public void showQuantityDialog() {
		quantityDialog = new Dialog(this);
		quantityDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		quantityDialog.setContentView(R.layout.multiple_dialog);
		quantityDialog.setCancelable(true);

		TextView txvHeader = (TextView) quantityDialog
				.findViewById(R.id.txv_header);
		txvHeader.setText("Select Quantity:");

		TextView txvText = (TextView) quantityDialog
				.findViewById(R.id.txv_text);
		txvText.setText("Quantity:");

		TextView txvOK = (TextView) quantityDialog.findViewById(R.id.txv_ok);
		txvOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				quantityDialog.dismiss();
				if (priceOptions.size() > 1) {
					showPriceDialog();
				} else
					pickCurrentItem();
			}
		});

		quantitySpinner = (Spinner) quantityDialog
				.findViewById(R.id.spn_spinner);

		if (items.get(currentIndex).getUom().equalsIgnoreCase("KG")) {
			ArrayAdapter<AmountLabel> weightAdapter = null;
			weightAdapter = new ArrayAdapter<AmountLabel>(this,
					android.R.layout.simple_spinner_item, weightOptions);
			weightAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			quantitySpinner.setAdapter(weightAdapter);

			// Preselects the weight whose label matches the current priceText, ignoring case.
			for (int i = 0; i < weightOptions.size(); i++) {
				if (priceText.equalsIgnoreCase(weightOptions.get(i)
						.getLabel())) {
					quantitySpinner.setSelection(weightOptions.indexOf(weightOptions.get(i)));
					break;
				}
			}

			quantitySpinner
					.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

						public void onItemSelected(AdapterView<?> parent,
								View view, int pos, long id) {

							pickedWeight = weightOptions.get(pos).getAmount();
							priceText = weightOptions.get(pos).getLabel();

							// Marks a change when the chosen weight differs from the ordered
							// weight.
							if (orderedWeight != pickedWeight)
								changed = 1;
							else
								changed = 0;
						}

						public void onNothingSelected(AdapterView<?> parent) {

						}
					});

			if (weightOptions.size() > 0)
				quantityDialog.show();

		} else {
			ArrayAdapter<Integer> quantityAdapter = new ArrayAdapter<Integer>(
					this, android.R.layout.simple_spinner_item, quantityOptions);
			quantityAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			quantitySpinner.setAdapter(quantityAdapter);

			quantitySpinner
					.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

						public void onItemSelected(AdapterView<?> parent,
								View view, int pos, long id) {

							pickedQuantity = quantityOptions.get(pos);
							// For example, ordered 5 and picked 3 give a difference of 2 and
							// changed 1.
							quantityDifference = orderedQuantity
									- pickedQuantity;

							if (originalQuantity != pickedQuantity)
								changed = 1;
							else
								changed = 0;
						}

						public void onNothingSelected(AdapterView<?> parent) {

						}
					});

			if (quantityOptions.size() > 0)
				quantityDialog.show();
		}
	}

	/**
	 * Shares the quantityDialog field and layout; selectedPrice is reset so OK picks only once a
	 * positive price has been selected, otherwise it just closes.
	 */
	public void showPriceDialog() {
		quantityDialog = new Dialog(this);
		quantityDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		quantityDialog.setContentView(R.layout.multiple_dialog);
		quantityDialog.setCancelable(true);
		selectedPrice = 0;

		TextView txvHeader = (TextView) quantityDialog
				.findViewById(R.id.txv_header);
		txvHeader.setText("Select Price:");

		TextView txvText = (TextView) quantityDialog
				.findViewById(R.id.txv_text);
		txvText.setText("Price:");

		TextView txvOK = (TextView) quantityDialog.findViewById(R.id.txv_ok);
		txvOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				quantityDialog.dismiss();
				if (selectedPrice > 0) {
					unitPrice = selectedPrice;
					// Picking at a price other than the item's original price marks the record as
					// changed.
					if (originalPrice != unitPrice)
						changed = 1;
					else
						changed = 0;
					pickCurrentItem();
				}
			}
		});

		priceSpinner = (Spinner) quantityDialog.findViewById(R.id.spn_spinner);
		ArrayAdapter<String> priceAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, priceOptions);
		priceAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		priceSpinner.setAdapter(priceAdapter);

		priceSpinner
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {
						// Double.parseDouble throws NumberFormatException if an entry in the MRP
						// list is not numeric.
						selectedPrice = Double.parseDouble(priceOptions
								.get(pos));

					}

					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		if (priceOptions.size() > 0)
			quantityDialog.show();
	}

	/**
	 * Accepts weights from 10% under to 25% over the ordered weight; an order of 1.000 kg allows
	 * 0.900 to 1.250 kg.
	 */
	public void showWeightDialog() {

		weightDialog = new Dialog(this);
		weightDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		weightDialog.setContentView(R.layout.weight_dialog);
		weightDialog.setCancelable(true);

		weightText = "0";
		enteredWeight = 0;

		final EditText edtWeight = (EditText) weightDialog
				.findViewById(R.id.edt_weight);
		TextView txvOrderedQuantity = (TextView) weightDialog
				.findViewById(R.id.txv_ordered_quantity);
		TextView txvQuantityText = (TextView) weightDialog
				.findViewById(R.id.txv_quantity_limits);

		final double dblMinimum = orderedWeight - (orderedWeight * 0.10);
		final double dblMaximum = orderedWeight + (orderedWeight * 0.25);

		txvOrderedQuantity.setText("Ordered Quantity : "
				+ String.format("%.3f", orderedWeight) + "kg");
		txvQuantityText.setText("Enter weighed quantity between "
				+ String.format("%.3f", dblMinimum) + "kg to "
				+ String.format("%.3f", dblMaximum) + "kg");

		TextView txvOK = (TextView) weightDialog.findViewById(R.id.txv_ok);
		txvOK.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				weightText = edtWeight.getText().toString().trim();
				// Requires exactly three characters after the point, so "1.250" passes and "1.25"
				// fails. Without a point, indexOf returns -1 and the whole text is checked, so
				// "125" also passes.
				if (weightText.length() > 0) {
					String fraction = weightText.substring(
							weightText.indexOf(".") + 1, weightText.length());
					if (fraction.length() == 3) {
						enteredWeight = Double.parseDouble(weightText);
						pickedWeight = enteredWeight;
						// The range check is skipped when there is no ordered weight or the
						// display text is null or the string "null".
						if (priceText == null || orderedWeight == 0)
							confirmWeight();
						else {
							if (priceText.equalsIgnoreCase("null"))
								confirmWeight();
							else {
								if (dblMinimum <= pickedWeight
										&& pickedWeight <= dblMaximum)
									confirmWeight();
								else
									showMessageDialog("Picked quantity is more or less than the customer ordered quantity, Please check customer ordered quantity");

							}
						}
					} else
						AppUtils.showToast(
								context, "Enter Correct Weight");
				} else
					AppUtils.showToast(context,
							"Enter Weight");
			}

		});

		weightDialog.show();
	}

	/**
	 * Reads the starting position and item list from the extras, opens the database helper and the
	 * store code ("" if unset). The pager is set up last because it needs items.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_itemsdetail);

		preferences = getSharedPreferences("preferences", MODE_PRIVATE);
		preferencesEditor = preferences.edit();

		extras = getIntent().getExtras();
		if (extras != null) {
			currentPosition = extras.getInt("Position");
			items = getIntent().getParcelableArrayListExtra("Items");
		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		barcodeScanner = new BarcodeScanner(this);
		registerReceiver(barcodeReceiver, new IntentFilter("BROADCAST_BARCODE"));

		orderStore = new OrderDatabaseHelper(this);

		preferences = getSharedPreferences("preferences", MODE_PRIVATE);
		storeCode = preferences.getString("Store", "");

		setupViewPager();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.scan, menu);

		return true;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(barcodeReceiver); // unregister receiver
		if (barcodeScanner != null) {
			barcodeScanner.destroy(); // destroy scanning service
			barcodeScanner = null;
		}
		super.onDestroy(); // always call the superclass
	}

	/**
	 * Uses reflection to call setOptionalIconsVisible on MenuBuilder so overflow items show icons;
	 * a missing method is logged, and other reflection failures are rethrown as RuntimeException.
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
			if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
				try {
					Method m = menu.getClass().getDeclaredMethod(
							"setOptionalIconsVisible", Boolean.TYPE);
					m.setAccessible(true);
					m.invoke(menu, true);
				} catch (NoSuchMethodException e) {
					Log.e("", "onMenuOpened", e);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
		return super.onMenuOpened(featureId, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Stopping then starting restarts a scan, only while the scanner is open.
		case R.id.scan: {
			if (barcodeScanner != null && barcodeScanner.isOpen()) {
				barcodeScanner.stopScan();
				barcodeScanner.startScan();
			}
			break;
		}
		case android.R.id.home:
			finish();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	/**
	 * Opens the scanner on every start in single-scan mix mode; if opening fails the field is
	 * nulled, which disables the scan menu action and the destroy call.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (barcodeScanner != null) {
			if (barcodeScanner.open()) {
				barcodeScanner.setContinuous(false);
				barcodeScanner
						.setScanMode(BarcodeScanner.ScanMode.mix);
				barcodeScanner.setTimeout(10);
			} else
				barcodeScanner = null;
		}
	}

	/**
	 * Copies the current item into the shared fields and keeps originals for change detection.
	 * Non-KG items must have a barcode string containing the scanned text, as a substring match.
	 * KG items skip that check and go straight to the weight dialog.
	 */
	@Override
	public void onBarcodeScanned(String arg0) {
		orderedQuantity = items.get(currentIndex).getQuantity();
		unitPrice = items.get(currentIndex).getPrice();
		pickedWeight = items.get(currentIndex).getMinPurchaseCust();
		priceText = items.get(currentIndex).getMinPurchaseDisp();
		// Starts as the item's own barcode; handleScan replaces it with the scanned text.
		scannedCode = items.get(currentIndex).getBarCode();
		isGroupOffer = items.get(currentIndex).getIsGroupOffer();
		offerQty = items.get(currentIndex).getOfferQty();
		purchaseQty = items.get(currentIndex).getPurchaseQty();
		offerId = items.get(currentIndex).getOfferId();
		masterCartId = items.get(currentIndex).getMasterCartId();
		groupNo = items.get(currentIndex).getGroupNo();

		pickedQuantity = orderedQuantity;
		originalQuantity = orderedQuantity;
		originalPrice = unitPrice;
		orderedWeight = pickedWeight;

		priceList = items.get(currentIndex).getItemMrps();

		priceOptions = Arrays.asList(priceList.split(","));

		if (!items.get(currentIndex).getUom().equalsIgnoreCase("KG")) {
			if (items.get(currentIndex).getBarCode().contains(arg0))
				handleScan(arg0);
			else
				Toast.makeText(this, "Item not matched", Toast.LENGTH_SHORT)
						.show();
		} else
			showWeightDialog();

	}

	@Override
	public void onScannerOpened() {

	}

	@Override
	public void onScannerClosed() {

	}

	/**
	 * Offers two fixed remarks. Under "Found" the choice writes status 1 for the short pick, and
	 * under "Review" status 0 marks the item not found. Both then call removeAndContinue with the
	 * current item's group.
	 */
	public void showRemarksDialog(final String remarkGroup) {
		remarkOptions.clear();
		remarkOptions.add("Stock not found");
		remarkOptions.add("MRP mismatch");
		remarksDialog = new Dialog(this);
		remarksDialog.setContentView(R.layout.list_view_layout);
		if (remarkGroup.equalsIgnoreCase("Found")) {
			remarksDialog.setTitle("Select remarks for remaining quantity:");
		} else if (remarkGroup.equalsIgnoreCase("Review")) {
			remarksDialog.setTitle("Select Remarks:");
		}

		remarksDialog.setCancelable(true);

		ListView listView = (ListView) remarksDialog
				.findViewById(R.id.lstv_items);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position,
					long id) {

				selectedRemark = remarkOptions.get(position);

				// Without a database helper the dialog only closes and nothing is written or
				// removed.
				if (orderStore != null) {
					updateItemQuantity(items.get(currentIndex).getCartId());
					if (remarkGroup.equalsIgnoreCase("Found")) {
						orderStore
								.processPendingItem(selectedRemark,
										items.get(currentIndex).getItemId(),
										items.get(currentIndex).getOrderId(), 1,
										storeCode, unitPrice, pickedQuantity,
										quantityDifference, items.get(
												currentIndex).getCartId(), pickedWeight,
										priceText, changed, "Items",
										scannedCode);
						AppUtils.showToast(context,
								"Item has been picked");
					} else if (remarkGroup.equalsIgnoreCase("Review")) {
						orderStore
								.processPendingItem(selectedRemark,
										items.get(currentIndex).getItemId(),
										items.get(currentIndex).getOrderId(), 0,
										storeCode, unitPrice, pickedQuantity,
										quantityDifference, items.get(
												currentIndex).getCartId(), pickedWeight,
										priceText, changed, "Items",
										scannedCode);
						AppUtils.showToast(ItemsDetailActivity.this,
								"Marked as not found");
					}

					removeAndContinue(items.get(currentIndex).getItemId(), items,
							remarkGroup, items.get(currentIndex).getGroupNo());
				}
				remarksDialog.dismiss();

			}
		});

		remarksAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, remarkOptions);

		listView.setAdapter(remarksAdapter);

		if (remarkOptions.size() > 0)
			remarksDialog.show();
		else
			Toast.makeText(this, "Remarks Not Available", Toast.LENGTH_LONG)
					.show();

	}
}
