/*
 * Shows items as rows of name and quantity, coloured and made clickable by the from mode given
 * when the adapter is built. In Items mode the colour follows each item's picked value, and only
 * picked value 2 opens ItemDetailsActivity, while 0 and 1 show a toast. In Found mode every row is
 * green, in Review mode red, and in both every row opens the details screen. The details intent
 * carries the mode, the item's order id, item id, name, quantity, price and an image URL built
 * from its stored path.
 */
package com.dalbenia.heritageadmin.fragments.adapters;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbenia.heritageadmin.activities.ItemDetailsActivity;
import com.dalbenia.heritageadmin.activities.R;
import com.dalbenia.heritageadmin.database.OrderDatabaseHelper;
import com.dalbenia.heritageadmin.model.Item;
import com.dalbenia.heritageadmin.utils.AppUtils;

import java.util.List;

public class ItemListAdapter extends BaseAdapter {
	public LayoutInflater inflater;
	FragmentActivity activity;
	Item selectedItem = null;
	List<Item> items;
	OrderDatabaseHelper orderStore = null;
	String from;
	/**
	 * Holds the URL built for the last tapped item; it is read only right after being set.
	 */
	String imagePath;

	public ItemListAdapter(FragmentActivity activity, List<Item> items,
			String fromComingActivtiy) {
		this.activity = activity;
		this.items = items;
		inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
		orderStore = new OrderDatabaseHelper(activity);
		from = fromComingActivtiy;
	}

	/**
	 * Removes every "~", prefixes the fixed host, then turns backslashes into slashes and spaces
	 * into %20. Example: "~\img\a b.jpg" becomes the host followed by "/img/a%20b.jpg". Only
	 * spaces are escaped, and a null path throws NullPointerException.
	 */
	private String buildImageUrl(String ImagePath) {
		String baseUrl = "http://www.shop.example";
		String imagePath = ImagePath.replace("~", "");
		String imageUrl = baseUrl + imagePath;
		imageUrl = imageUrl.replace("\\", "/");
		imageUrl = imageUrl.replace(" ", "%20");
		return imageUrl;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Click listeners are attached once per inflated view and read the row index from the
	 * container tag, which is set on every bind. The mode is fixed per adapter, so a recycled
	 * view's listener always matches the mode.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.e("pos", "pos***********" + position);
		// Reset on each call and used only to bind this row.
		selectedItem = (Item) getItem(position);
		ItemListViewHolder holder;
		if (convertView == null) {
			holder = new ItemListViewHolder();
			convertView = inflater.inflate(R.layout.item_list, null);
			holder.container = (LinearLayout) convertView.findViewById(R.id.ll);
			holder.quantityView = (TextView) convertView.findViewById(R.id.txvQuantity);
			holder.nameView = (TextView) convertView.findViewById(R.id.txvItemName);
			// With any from value other than Items, Found or Review, rows get no click listener.
			if (from.equalsIgnoreCase("Items")) {
				holder.container.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int id = (Integer) v.getTag();

						Item item = items.get(id);
						if (item.getPicked() == 2) {
							imagePath = buildImageUrl(item.getImagePath());
							Intent intent = new Intent(activity,
									ItemDetailsActivity.class);
							intent.putExtra("From", from);
							intent.putExtra("OrderDetailID",
									item.getOrderId());
							intent.putExtra("ImagePath", imagePath);
							intent.putExtra("ItemId", item.getItemId());
							intent.putExtra("ItemName", item.getItemName());
							intent.putExtra("Quantity", item.getQuantity());
							intent.putExtra("Price", item.getPrice());
							activity.startActivity(intent);
						} else if (item.getPicked() == 0 || item.getPicked() == 1) {
							// A picked value outside 0, 1 and 2 does nothing on click.
							AppUtils.showToast(activity, "No Click");
						}
					}
				});
			} else if (from.equalsIgnoreCase("Found")
					|| from.equalsIgnoreCase("Review")) {
				holder.container.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int id = (Integer) v.getTag();
						Item item = items.get(id);
						imagePath = buildImageUrl(item.getImagePath());
						Intent intent = new Intent(activity,
								ItemDetailsActivity.class);
						intent.putExtra("From", from);
						intent.putExtra("OrderDetailID", item.getOrderId());
						intent.putExtra("ImagePath", imagePath);
						intent.putExtra("ItemId", item.getItemId());
						intent.putExtra("ItemName", item.getItemName());
						intent.putExtra("Quantity", item.getQuantity());
						intent.putExtra("Price", item.getPrice());
						activity.startActivity(intent);
					}
				});
			}
			convertView.setTag(holder);
		} else {
			holder = (ItemListViewHolder) convertView.getTag();
		}
		if (from.equalsIgnoreCase("Items")) {
			// Picked 1 is green, 0 is red and 2 is black; other values keep the colour the
			// recycled view already had.
			if (selectedItem.getPicked() == 1) {
				holder.quantityView.setTextColor(Color.parseColor("#0B610B"));
				holder.nameView.setTextColor(Color.parseColor("#0B610B"));
			} else if (selectedItem.getPicked() == 0) {
				holder.quantityView.setTextColor(Color.parseColor("#B40404"));
				holder.nameView.setTextColor(Color.parseColor("#B40404"));
			} else if (selectedItem.getPicked() == 2) {
				holder.quantityView.setTextColor(Color.parseColor("#000000"));
				holder.nameView.setTextColor(Color.parseColor("#000000"));
			}
		}
		// Found and Review colour every row the same, whatever its picked value.
		if (from.equalsIgnoreCase("Found")) {
			holder.quantityView.setTextColor(Color.parseColor("#0B610B"));
			holder.nameView.setTextColor(Color.parseColor("#0B610B"));
		}
		if (from.equalsIgnoreCase("Review")) {
			holder.quantityView.setTextColor(Color.parseColor("#B40404"));
			holder.nameView.setTextColor(Color.parseColor("#B40404"));
		}
		holder.container.setTag(position);
		holder.nameView.setText(selectedItem.getItemName());
		// Appending "" turns the int into text; setText with a bare int would be read as a string
		// resource id.
		holder.quantityView.setText(selectedItem.getQuantity() + "");
		return convertView;
	}

	private static class ItemListViewHolder {
		TextView quantityView, nameView;
		LinearLayout container;
	}
}
