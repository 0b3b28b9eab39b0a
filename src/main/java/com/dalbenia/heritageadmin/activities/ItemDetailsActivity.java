/*
 * Shows one order line to a store picker and records whether it was picked, not found or sent
 * back, writing the outcome through OrderDatabaseHelper. onCreate copies the launching intent's
 * extras into fields. bindViews then fills the screen and splits the comma-separated MRP and
 * barcode strings into option lists. Tapping the mark-as-found label starts a chain of dialogs:
 * quantity or weight first, then price, then barcode, each shown only when it offers a real
 * choice. The chain ends in savePick. The dialogs share state through fields such as
 * pickedQuantity, customerMinPurchase, price, barCode and priceChanged, which savePick and the
 * remarks handler pass on to the database.
 */
package com.dalbenia.heritageadmin.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbenia.heritageadmin.utils.AppUtils;
import com.dalbenia.heritageadmin.database.OrderDatabaseHelper;
import com.dalbenia.heritageadmin.model.AmountLabel;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Method;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the click listener for the two action labels; clicks inside dialogs are handled by
 * anonymous listeners created with each dialog.
 */
public class ItemDetailsActivity extends BaseActivity implements android.view.View.OnClickListener {

	/**
	 * Extras of the launching intent, read once in onCreate; when absent, every item field keeps
	 * its Java default.
	 */
	Bundle intentExtras = null;
	OrderDatabaseHelper orderStore = null;
	List<String> remarks = new ArrayList<String>();
	/**
	 * Remark chosen in the remarks dialog, or empty when the item is sent back; it stays null on a
	 * normal pick and is passed unchanged to the database.
	 */
	String selectedRemark = null;
	SharedPreferences preferences = null;
	SharedPreferences.Editor preferencesEditor = null;
	/**
	 * Store identifier from the "Store" preference, empty when unset; it is sent with every
	 * database write.
	 */
	String store = null;
	String source;
	String itemName;
	String imagePath;
	int quantity;
	String planoLabel = null;
	/**
	 * Comma-separated MRP values; bindViews splits them into priceOptions.
	 */
	String itemMrps = null;
	String skuCode = null;
	String barCode = null;
	/**
	 * Price choices parsed from itemMrps; more than one entry makes the pick flow open the price
	 * dialog.
	 */
	List<String> priceOptions = new ArrayList<String>();
	/**
	 * Barcode choices parsed from barCode; more than one entry makes the pick flow open the
	 * barcode dialog before saving.
	 */
	List<String> barCodeOptions = new ArrayList<String>();
	/**
	 * Quantities offered in the quantity dialog, filled in descending order by onClick.
	 */
	List<Integer> quantityOptions = new ArrayList<Integer>();
	/**
	 * Ordered quantity minus picked quantity, set by the quantity spinner; for example, 5 ordered
	 * and 3 picked gives 2.
	 */
	int quantityDifference = 0;
	ArrayList<AmountLabel> weightOptions = null;
	String enteredWeightText = "0";
	/**
	 * Flag, 0 or 1, that becomes 1 when the picked price, quantity, weight or barcode differs from
	 * the order; it is passed to processPendingItem.
	 */
	int priceChanged = 0;
	/**
	 * Cart id of a master item; a value above zero means this line is saved only after the master
	 * is picked, and it cannot be replaced or refunded here.
	 */
	int masterCartId = 0;
	int isGroupOffer = 0;
	int offerQty = 0;
	int purchaseQty = 0;
	int offerId = 0;
	int groupNo = 0;
	/**
	 * Unit price; a chosen MRP can replace it, and for KG items it is multiplied by the weighed
	 * amount.
	 */
	double price;
	double selectedPrice;
	double enteredWeight;
	String categoryName;
	String selectedBarCode;
	int itemId;
	int orderDetailId;
	int pickedQuantity;
	Boolean offerStatus;
	int cartId;
	String uom;
	double minPurchase; // MOQ
	String minPurchaseDisplay;
	double customerMinPurchase; // Customer ordered quantity
	int originalQuantity; // Original ordered quantity
	double originalPrice; // Original price
	double orderedQuantity;

	String offerDescription;
	String masterItemName;
	String freeItemName;

	/**
	 * Shared by the price, barcode and quantity dialogs; each show method overwrites it, and every
	 * OK listener dismisses whichever dialog the field holds at that moment.
	 */
	Dialog priceDialog = null;
	Dialog weightDialog = null;
	Dialog remarksDialog;
	ArrayAdapter<String> remarksAdapter;
	
	TextView itemNameView;
	TextView markAsFoundView;
	TextView quantityView;
	TextView categoryView;
	TextView replaceOrRefundView;
	TextView orderedQuantityView;
	TextView barCodeView;
	TextView planoLabelView;
	TextView skuCodeView;
	TextView priceView;
	TextView offerTextView;
	TextView offerNameView;
	TextView freeItemNameView;

	ImageView itemImageView;
	Spinner priceSpinner, barCodeSpinner;
	Spinner quantitySpinner;

	RelativeLayout planoLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_itemdetails);
		intentExtras = getIntent().getExtras();
		preferences = getSharedPreferences("preferences",
				Context.MODE_PRIVATE);
		preferencesEditor = preferences.edit();
		store = preferences.getString("Store", "");
		if (intentExtras != null) {
			source = intentExtras.getString("From");
			itemName = intentExtras.getString("ItemName");
			imagePath = intentExtras.getString("ImagePath");
			quantity = intentExtras.getInt("Quantity");
			price = intentExtras.getDouble("Price");
			itemId = intentExtras.getInt("ItemId");
			orderDetailId = intentExtras.getInt("OrderDetailID");
			categoryName = intentExtras.getString("PickingCatName");
			barCode = intentExtras.getString("BarCode");
			planoLabel = intentExtras.getString("PlanoLabel");
			itemMrps = intentExtras.getString("ItemMRPs");
			skuCode = intentExtras.getString("SKUCode");
			offerStatus = intentExtras.getBoolean("OfferStatus");
			cartId = intentExtras.getInt("CartID");
			uom = intentExtras.getString("UOM");
			minPurchase = intentExtras.getDouble("MinPurchase");
			minPurchaseDisplay = intentExtras.getString("MinPurchaseDisp");
			customerMinPurchase = intentExtras.getDouble("MinPurchase_cust");
			masterCartId = intentExtras.getInt("MasterCartID");
			isGroupOffer = intentExtras.getInt("isgroupoffer");
			offerQty = intentExtras.getInt("OfferQty");
			purchaseQty = intentExtras.getInt("PurchaseQty");
			offerId = intentExtras.getInt("OfferID");
			groupNo = intentExtras.getInt("GroupNo");
			offerDescription = intentExtras.getString("OfferDescription");
			masterItemName = intentExtras.getString("MasterItemName");
			freeItemName = intentExtras.getString("FreeItemName");
		}
		// Snapshot of the received values so the dialogs can compare the picker's choices against
		// them and set priceChanged.
		originalQuantity = quantity;
		originalPrice = price;
		// Keeps the customer's ordered amount, because the weight and quantity dialogs overwrite
		// customerMinPurchase.
		orderedQuantity = customerMinPurchase;
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		bindViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Uses reflection to call setOptionalIconsVisible on the menu implementation so overflow
		// items show their icons; a missing method is only logged, and any other reflection
		// failure is rethrown unchecked.
		if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
			if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
				try {
					Method m = menu.getClass()
							.getDeclaredMethod(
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
		case android.R.id.home:
			// app icon in action bar clicked; close this screen
			finish();
			return true;
		// Logout first asks for confirmation in confirmLogout.
		case R.id.logout:
			confirmLogout();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Binds the views to their class variables and sets button click listeners
	 * 
	 */
	private void bindViews() {
		itemImageView = (ImageView) findViewById(R.id.img_itemicon);
		itemNameView = (TextView) findViewById(R.id.txv_itemname);
		markAsFoundView = (TextView) findViewById(R.id.txv_mark_as_found);
		quantityView = (TextView) findViewById(R.id.txv_quantity);
		priceView = (TextView) findViewById(R.id.txv_price);
		priceSpinner = (Spinner) findViewById(R.id.priceSpinner);
		quantitySpinner = (Spinner) findViewById(R.id.quantitySpinner);
		categoryView = (TextView) findViewById(R.id.txv_categoryName);
		orderedQuantityView = (TextView) findViewById(R.id.txvOrderedQuantity);
		barCodeView = (TextView) findViewById(R.id.txvBarcode);
		planoLabelView = (TextView) findViewById(R.id.txvPlanoLabel);
		skuCodeView = (TextView) findViewById(R.id.txvSKUCode);
		replaceOrRefundView = (TextView) findViewById(R.id.txv_replace_or_refund_item);
		offerTextView = (TextView) findViewById(R.id.txv_offertext);
		offerNameView = (TextView) findViewById(R.id.txv_offername);
		freeItemNameView = (TextView) findViewById(R.id.txv_freeitemname);

		planoLayout = (RelativeLayout) findViewById(R.id.rl_plano_gram);

		markAsFoundView.setOnClickListener(this);
		replaceOrRefundView.setOnClickListener(this);

		// KG items show the display label of the ordered weight; counted items show the whole
		// ordered count. This line calls a method on uom, so the intent must supply it.
		if (uom.equalsIgnoreCase("KG")) {
			orderedQuantityView.setText(minPurchaseDisplay);
		} else {
			orderedQuantityView.setText("" + quantity);
		}
		
		// The replace-or-refund action is hidden for lines tied to a master item.
		if (masterCartId > 0) {
			replaceOrRefundView.setVisibility(View.GONE);
		} else {
			replaceOrRefundView.setVisibility(View.VISIBLE);
		}
		
		// From "Found", the mark-as-found action is hidden; from "Review", the replace-or-refund
		// action is hidden. Any other source keeps the visibility set above. The intent must
		// supply source, because this line calls a method on it.
		if (source.equalsIgnoreCase("Found")) {
			markAsFoundView.setVisibility(View.GONE);
		} else if (source.equalsIgnoreCase("Review")) {
			replaceOrRefundView.setVisibility(View.GONE);
		}
		
		offerTextView.setVisibility(View.GONE);
		offerNameView.setVisibility(View.GONE);
		freeItemNameView.setVisibility(View.GONE);

		orderStore = new OrderDatabaseHelper(this);

		Picasso
				.with(this)
				.load(imagePath)
				.resize(100, 100)
				.centerCrop().into(itemImageView);

		itemNameView.setText(itemName);
		quantityView.setText("" + quantity);
		categoryView.setText(categoryName);
		priceView.setText("" + price);
		barCodeView.setText(barCode);
		planoLabelView.setText(planoLabel);
		skuCodeView.setText(skuCode);
		// The planogram label may arrive as Java null or as the literal text "null"; both hide the
		// planogram row.
		if (planoLabel != null) {
			if (!planoLabel.equalsIgnoreCase("null")) {
				planoLayout.setVisibility(View.VISIBLE);
			} else {
				planoLayout.setVisibility(View.GONE);
			}
		} else {
			planoLayout.setVisibility(View.GONE);
		}

		priceSpinner.setVisibility(View.GONE);
		priceView.setVisibility(View.VISIBLE);
		quantityView.setVisibility(View.VISIBLE);
		quantitySpinner.setVisibility(View.GONE);
		// pickedQuantity defaults to the full ordered quantity, so a pick that skips the quantity
		// dialog records everything as picked and leaves quantityDifference at 0.
		pickedQuantity = quantity;

		priceOptions.clear();
		// For example, "99.00,105.00" gives two price options, while a single value gives one
		// option and no price dialog. Both itemMrps and barCode must be non-null here.
		priceOptions = Arrays.asList(itemMrps.split(","));
		
		barCodeOptions.clear();
		barCodeOptions = Arrays.asList(barCode.split(","));

		priceSpinner.setSelection(0);
	}

	/**
	 * Saves the current item as picked
	 * 
	 */
	private void savePick() {
		// A line tied to a master is saved only after isCartItemPicked reports the master cart
		// line as picked; otherwise the picker is told to pick the master first and the screen
		// stays open.
		if (masterCartId > 0) {
			if (orderStore.isCartItemPicked(masterCartId)) {
				// From Items or Review, the item is written as picked with status 1, together with
				// the quantity, weight, price and barcode choices. From any other source, only the
				// remark and status 2 are written, and the toast reports the item as returned to
				// the items list.
				if (source.equalsIgnoreCase("Items") || source.equalsIgnoreCase("Review")) {
					orderStore.processPendingItem(selectedRemark, itemId,
							orderDetailId, 1, store, price, pickedQuantity,
							quantityDifference, cartId, customerMinPurchase,
							minPurchaseDisplay, priceChanged, source, barCode);
					AppUtils.showToast(this, "Item has been picked");
				} else {
					orderStore.updatePendingItemRemarks(selectedRemark,
							itemId, orderDetailId, 2, store, price);
					AppUtils.showToast(this, "Item has removed to items list");
				}
				// The screen closes only after a database write; the master-not-picked branch
				// leaves it open.
				finish();
			} else {
				AppUtils.showToast(this, "Please pick master item first");
			}			
		} else {
			if (source.equalsIgnoreCase("Items") || source.equalsIgnoreCase("Review")) {
				orderStore.processPendingItem(selectedRemark, itemId,
						orderDetailId, 1, store, price, pickedQuantity,
						quantityDifference, cartId, customerMinPurchase,
						minPurchaseDisplay, priceChanged, source, barCode);
				AppUtils.showToast(this, "Item has been picked");
			} else {
				orderStore.updatePendingItemRemarks(selectedRemark,
						itemId, orderDetailId, 2, store, price);
				AppUtils.showToast(this, "Item has removed to items list");
			}
			finish();
		}
	}

	private void applyCalculatedWeight() {
		// Computes the line total for the weighed amount. For example, price 40.0 × 1.2341 kg =
		// 49.364, which the CEILING DecimalFormat rounds up to 49.37. The ENGLISH symbols keep a
		// dot as the separator, so parseDouble can read the text back.
		double calculatedPrice = price * customerMinPurchase;
		DecimalFormat df = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.ENGLISH));
		df.setRoundingMode(RoundingMode.CEILING);

		double roundedAmount = Double.parseDouble(df.format(calculatedPrice));
		String amount = String.format("%.2f", roundedAmount).replace(".000",
				"");
		// Builds the display label, for example "1.234 kg - Rs. 49.37"; priceChanged is set
		// unconditionally because the weighed amount replaces the ordered one.
		minPurchaseDisplay = customerMinPurchase + " kg" + " - Rs. " + amount;
		priceChanged = 1;

		// weightDialog is always set here, since this method is called only from the weight
		// dialog's OK handler.
		weightDialog.dismiss();

		// After weighing, only the barcode choice remains; the price dialog is not offered on the
		// KG path.
		if (barCodeOptions.size() > 1) {
			showBarCodeDialog();
		} else {
			savePick();
		}
	}

	/**
	 * Shows confirmation dialog for the specified quantity and sets item as
	 * picked
	 * 
	 * @param quantity
	 *            Quantity to be confirmed
	 */
	private void confirmPickQuantity(int quantity) {
		// The quantity parameter only feeds the message; the saved pick uses the pickedQuantity
		// field, which still holds the full quantity on this path.
		new AlertDialog.Builder(this)
				.setMessage("Are you sure u picked " + quantity + " item(s)")
				.setCancelable(false)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {@
							    Override
							        public void onClick(DialogInterface dialog, int id) {
							        dialog.cancel();
							        // On yes, the flow continues in the usual order: price choice,
							        // then barcode choice, then save.
							        if (priceOptions.size() > 1) {
										showPriceDialog();
									} else if (barCodeOptions.size() > 1) {
										showBarCodeDialog();
									} else {
										savePick();
									}
							    }							
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						})
				.setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	private void confirmLogout() {
		new AlertDialog.Builder(this)
				.setMessage("Are you sure do u want to logout?")
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								// Clears the logged-in flag with a synchronous commit before
								// opening the login screen and closing this one.
								preferencesEditor.putBoolean("UserLoggedIn",
										false);
								preferencesEditor.commit();
								Intent intent = new Intent(ItemDetailsActivity.this,
										LoginPageActivity.class);
								startActivity(intent);
								finish();
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						})
				.setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	/**
	 * Informational alert with a single OK button; it does not change any state.
	 */
	private void showMessage(String message) {
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	/**
	 * Shows a dialog to select price
	 * 
	 */
	public void showPriceDialog() {
		priceDialog = new Dialog(ItemDetailsActivity.this);
		priceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		priceDialog.setContentView(R.layout.multiple_dialog);
		priceDialog.setCancelable(true);
		// selectedPrice is reset on every open, so OK with no selection recorded only closes the
		// dialog.
		selectedPrice = 0.0;
		TextView selectedValueTextView = (TextView) priceDialog
				.findViewById(R.id.txv_header);
		selectedValueTextView.setText("Select Price:");

		final TextView textView = (TextView) priceDialog
				.findViewById(R.id.txv_text);
		textView.setText("Price:");

		final TextView okTextView = (TextView) priceDialog
				.findViewById(R.id.txv_ok);
		okTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				priceDialog.dismiss();
				// When a price was chosen, priceChanged shows whether it differs from the received
				// price. For example, choosing 105.0 when 99.0 was received sets 1, and choosing
				// 99.0 sets 0.
				if (selectedPrice > 0) {
					price = selectedPrice;
					if (originalPrice != price) {
						priceChanged = 1;
					} else {
						priceChanged = 0;
					}
					if (barCodeOptions.size() > 1) {
						showBarCodeDialog();
					} else {
						savePick();
					}
				}
			}
		});

		// The priceSpinner field now points to this dialog's spinner instead of the one bound in
		// bindViews.
		priceSpinner = (Spinner) priceDialog.findViewById(R.id.spn_spinner);

		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				ItemDetailsActivity.this, android.R.layout.simple_spinner_item,
				priceOptions);
		spinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		priceSpinner.setAdapter(spinnerArrayAdapter);
		priceSpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// A Spinner reports its initial position once laid out, so the first
						// option normally becomes selectedPrice even if the picker never touches
						// the list.
						selectedPrice = Double.parseDouble(priceOptions
								.get(position));
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		// The dialog is always built but shown only when there is more than one price.
		if (priceOptions.size() > 1) {
			priceDialog.show();
		}
	}
	
	/**
	 * Shows a dialog to select barcode
	 * 
	 */
	public void showBarCodeDialog() {
		// Reuses the priceDialog field, so OK dismisses this barcode dialog.
		priceDialog = new Dialog(ItemDetailsActivity.this);
		priceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		priceDialog.setContentView(R.layout.multiple_dialog);
		priceDialog.setCancelable(true);
		selectedBarCode = "";
		TextView selectedValueTextView = (TextView) priceDialog
				.findViewById(R.id.txv_header);
		selectedValueTextView.setText("Select Barcode:");

		final TextView textView = (TextView) priceDialog
				.findViewById(R.id.txv_text);
		textView.setText("Barcode:");

		final TextView okTextView = (TextView) priceDialog
				.findViewById(R.id.txv_ok);
		okTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				priceDialog.dismiss();
				// Barcode choice is the last step. Any non-empty choice, including the first
				// entry, replaces barCode, sets priceChanged to 1 and saves.
				if (selectedBarCode.length() > 0) {
					barCode = selectedBarCode;
					priceChanged = 1;
					savePick();
				}
			}
		});

		barCodeSpinner = (Spinner) priceDialog.findViewById(R.id.spn_spinner);

		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				ItemDetailsActivity.this, android.R.layout.simple_spinner_item,
				barCodeOptions);
		spinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		barCodeSpinner.setAdapter(spinnerArrayAdapter);
		barCodeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				selectedBarCode = barCodeOptions.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		if (barCodeOptions.size() > 1) {
			priceDialog.show();
		}
	}

	/**
	 * Shows a dialog to select quantity
	 * 
	 */
	public void showQuantityDialog() {
		priceDialog = new Dialog(ItemDetailsActivity.this);
		priceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		priceDialog.setContentView(R.layout.multiple_dialog);
		priceDialog.setCancelable(true);
		TextView selectedValueTextView = (TextView) priceDialog
				.findViewById(R.id.txv_header);
		selectedValueTextView.setText("Select Quantity:");

		final TextView textView = (TextView) priceDialog
				.findViewById(R.id.txv_text);
		textView.setText("Quantity:");

		final TextView okTextView = (TextView) priceDialog
				.findViewById(R.id.txv_ok);
		okTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// OK always continues the chain, because the spinner listener has already updated
				// pickedQuantity or the weight fields.
				priceDialog.dismiss();
				if (priceOptions.size() > 1) {
					showPriceDialog();
				} else if (barCodeOptions.size() > 1) {
					showBarCodeDialog();
				} else {
					savePick();
				}
			}
		});

		quantitySpinner = (Spinner) priceDialog.findViewById(R.id.spn_spinner);

		// KG items list the AmountLabel entries from weightOptions; other items list the integer
		// counts in quantityOptions.
		if (uom.equalsIgnoreCase("KG")) {
			ArrayAdapter<AmountLabel> spinnerArrayAdapter = new ArrayAdapter<AmountLabel>(
					ItemDetailsActivity.this,
					android.R.layout.simple_spinner_item, weightOptions);
			spinnerArrayAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			quantitySpinner.setAdapter(spinnerArrayAdapter);

			// preselect the entry matching the displayed minimum purchase
			for (int i = 0; i < weightOptions.size(); i++) {
				AmountLabel amountLabel = weightOptions.get(i);
				String label = amountLabel.getLabel();
				if (minPurchaseDisplay.equalsIgnoreCase(label)) {
					int position = weightOptions.indexOf(amountLabel);
					quantitySpinner.setSelection(position);
					break;
				}
			}

			quantitySpinner
					.setOnItemSelectedListener(new OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							// A weight choice stores both the amount and its label; priceChanged
							// compares the amount with the customer's ordered amount kept in
							// orderedQuantity.
							customerMinPurchase = weightOptions.get(position)
									.getAmount();
							minPurchaseDisplay = weightOptions.get(position)
									.getLabel();
							if (orderedQuantity != customerMinPurchase) {
								priceChanged = 1;
							} else {
								priceChanged = 0;
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});

			if (weightOptions.size() > 0) {
				priceDialog.show();
			}
		} else {
			ArrayAdapter<Integer> spinnerArrayAdapter = new ArrayAdapter<Integer>(
					ItemDetailsActivity.this,
					android.R.layout.simple_spinner_item, quantityOptions);
			spinnerArrayAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			quantitySpinner.setAdapter(spinnerArrayAdapter);
			quantitySpinner
					.setOnItemSelectedListener(new OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							// For example, with 4 ordered, choosing 3 gives pickedQuantity 3,
							// quantityDifference 1 and priceChanged 1; choosing 4 resets the
							// difference and the flag to 0.
							pickedQuantity = quantityOptions.get(position);
							quantityDifference = quantity - pickedQuantity;
							if (originalQuantity != pickedQuantity) {
								priceChanged = 1;
							} else {
								priceChanged = 0;
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});

			// The dialog is shown only when options exist; onClick fills quantityOptions with
			// every count from the ordered quantity down to 1.
			if (quantityOptions.size() > 0) {
				priceDialog.show();
			}
		}
	}

	/**
	 * Shows a dialog to select weight
	 * 
	 */
	public void showWeightDialog() {
		weightDialog = new Dialog(ItemDetailsActivity.this);
		weightDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		weightDialog.setContentView(R.layout.weight_dialog);
		weightDialog.setCancelable(true);

		// The previous entry is reset on every open, so a canceled dialog leaves no stale weight
		// behind.
		enteredWeightText = "0";
		enteredWeight = 0.0;
		final EditText weightText = (EditText) weightDialog
				.findViewById(R.id.edt_weight);
		TextView orderedQuantityTextView = (TextView) weightDialog
				.findViewById(R.id.txv_ordered_quantity);
		TextView quantityLimitsTextView = (TextView) weightDialog
				.findViewById(R.id.txv_quantity_limits);

		// set min quantity as 10% less
		final double minQuantity = orderedQuantity - (orderedQuantity * 0.1);

		// set max quantity as 25% plus
		final double maxQuantity = orderedQuantity + (orderedQuantity * 0.25);

		// The limits are 10% below and 25% above the ordered amount. For example, 2.000 kg ordered
		// gives an allowed range of 1.800 kg to 2.500 kg.
		orderedQuantityTextView.setText("Ordered Quantity : "
				+ String.format("%.3f", orderedQuantity) + "kg");
		quantityLimitsTextView.setText("Enter weighed quantity between "
				+ String.format("%.3f", minQuantity) + "kg to "
				+ String.format("%.3f", maxQuantity) + "kg");

		TextView okTextView = (TextView) weightDialog
				.findViewById(R.id.txv_ok);
		okTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The entry must have exactly three digits after the decimal point. For example,
				// "1.250" is accepted, while "1.25" and "1.2500" show the "Enter Correct Weight"
				// toast and keep the dialog open.
				enteredWeightText = weightText.getText().toString().trim();
				if (enteredWeightText.length() > 0) {
					int numOfDecimalPlaces = enteredWeightText.substring(
							enteredWeightText.indexOf(".") + 1,
							enteredWeightText.length()).length();
					if (numOfDecimalPlaces == 3) {
						enteredWeight = Double.parseDouble(enteredWeightText);
						customerMinPurchase = enteredWeight;
						// The range check is skipped when there is no ordered label (null or the
						// text "null") or the ordered amount is zero. Otherwise the weight must
						// lie within the limits, inclusive; for example, 2.600 against a 2.500
						// maximum only shows the message.
						if (minPurchaseDisplay == null
								|| orderedQuantity == 0.0) {
							applyCalculatedWeight();
						} else {
							if (minPurchaseDisplay
									.equalsIgnoreCase("null")) {
								applyCalculatedWeight();
							} else {
								if (minQuantity <= customerMinPurchase
										&& customerMinPurchase <= maxQuantity) {
									applyCalculatedWeight();
								} else {
									showMessage("Picked quantity is more or less than the customer ordered quantity, Please check customer ordered quantity");
								}
							}
						}
					} else {
						AppUtils.showToast(context, "Enter Correct Weight");
					}
				} else {
					AppUtils.showToast(context, "Enter Weight");
				}
			}
		});

		weightDialog.show();
	}

	/**
	 * Shows a dialog listing the remarks for an item that was not found
	 * 
	 */
	public void showRemarksDialog() {
		// The list is cleared and refilled on every open, so reopening the dialog does not
		// duplicate entries.
		remarks.clear();

		remarks.add("Stock not found");
		remarks.add("MRP mismatch");

		remarksDialog = new Dialog(this);
		remarksDialog.setContentView(R.layout.list_view_layout);
		remarksDialog.setTitle("Select Remarks:");
		remarksDialog.setCancelable(true);
		ListView remarksListView = (ListView) remarksDialog.findViewById(R.id.lstv_items);
		remarksListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					final View view, int position, long id) {
				// Choosing a remark writes the item with status 0 and that remark, along with the
				// current quantity, weight, price and barcode fields, then closes the screen.
				selectedRemark = remarks.get(position);
				if (orderStore != null) {
					orderStore.processPendingItem(selectedRemark, itemId,
							orderDetailId, 0, store, price, pickedQuantity,
							quantityDifference, cartId, customerMinPurchase,
							minPurchaseDisplay, priceChanged, source, barCode);
					AppUtils.showToast(ItemDetailsActivity.this,
							"Marked as not found");
					finish();
				}
				remarksDialog.dismiss();
			}
		});

		remarksAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, remarks);
		remarksListView.setAdapter(remarksAdapter);
		if (remarks.size() > 0) {
			remarksDialog.show();
		} else {
			Toast.makeText(this,
					"Remarks Not Available", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Handles all the click events generated in this activity
	 * 
	 */
	@Override
	public void onClick(View v) {
		// For mark as found, KG items always go to the weight dialog. Counted items with more than
		// one unit may get the quantity dialog, and a single unit goes straight to price, barcode
		// or save.
		if (v == markAsFoundView) {
			if (!uom.equalsIgnoreCase("KG")) {
				if (quantity > 1) {
					// For example, a quantity of 3 gives [3, 2, 1], so the spinner's default is
					// the full quantity.
					quantityOptions.clear();
					for (int i = quantity; i > 0; i--) {
						quantityOptions.add(i);
					}

					// From "Found", the quantity is not asked again; only the price and barcode
					// choices remain before saving.
					if (source.equalsIgnoreCase("Found")) {
						if (priceOptions.size() > 1) {
							showPriceDialog();
						} else if (barCodeOptions.size() > 1) {
							showBarCodeDialog();
						} else {
							savePick();
						}
					} else if (source.equalsIgnoreCase("Review") || source.equalsIgnoreCase("Items")) {
						// Items linked to a master only confirm the full quantity. Offer items
						// allow a partial quantity only for non-group offers with an offer
						// quantity; every other Review or Items item gets the quantity dialog.
						if (masterCartId > 0) {
							confirmPickQuantity(quantity);
						} else if (groupNo > 0) {
							if (isGroupOffer == 0 && offerId > 0 && offerQty > 0) {
								showQuantityDialog();
							} else {
								confirmPickQuantity(quantity);
							}
						} else if (offerId > 0) {
							if (isGroupOffer == 0 && offerId > 0 && offerQty > 0) {
								showQuantityDialog();
							} else {
								confirmPickQuantity(quantity);
							}
						} else {
							showQuantityDialog();
						}
					}
				} else {
					if (priceOptions.size() > 1) {
						showPriceDialog();
					} else if (barCodeOptions.size() > 1) {
						showBarCodeDialog();
					} else {
						savePick();
					}
				}
			} else {
				showWeightDialog();
			}
		} else if (v == replaceOrRefundView) {
			// From Items or Found, the picker must choose a remark. From any other source, the
			// item is written with an empty remark and status 2 without asking, and the screen
			// closes.
			if (source.equalsIgnoreCase("Items") || source.equalsIgnoreCase("Found")) {
				showRemarksDialog();
			} else {
				if (orderStore != null) {
					selectedRemark = "";
					orderStore.updatePendingItemRemarks(selectedRemark,
							itemId, orderDetailId, 2, store, price);
					AppUtils.showToast(ItemDetailsActivity.this,
							"Item has not been picked");
					finish();
				}
			}
		}
	}
}
