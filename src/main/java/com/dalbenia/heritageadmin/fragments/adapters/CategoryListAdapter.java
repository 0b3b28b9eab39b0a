/*
 * Lists categories, one row each, made of a title and a nested ListView. Each time a row is drawn,
 * its ItemListAdapter is rebuilt from an OrderDatabaseHelper query for that row's order id and
 * category name. The from mode and listType choose the query: Items with listType 0 asks
 * getPickedItems for 2, Items with any other listType asks for pending items, Found asks
 * getPickedItems for 1 and Review for 0. The nested adapter gets the same mode word so its rows
 * colour and click to match.
 */
package com.dalbenia.heritageadmin.fragments.adapters;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbenia.heritageadmin.activities.R;
import com.dalbenia.heritageadmin.database.OrderDatabaseHelper;
import com.dalbenia.heritageadmin.model.Item;

import java.util.List;

/**
 * inflater, categories, orderStore and from must be non-null before the list draws, since getCount
 * and getView dereference them without checks.
 */
public class CategoryListAdapter extends BaseAdapter {
	public LayoutInflater inflater;
	FragmentActivity activity;
	List<Item> categories;
	Item selectedCategory;
	ItemListAdapter itemsAdapter;
	OrderDatabaseHelper orderStore;
	int listType;
	String from;
	String baseUrl;

	public int getCount() {
		return categories.size();
	}

	public Object getItem(int position) {
		return categories.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// selectedCategory is overwritten on every call, so it holds only the row drawn most
		// recently, not a user's choice.
		selectedCategory = (Item) getItem(position);
		CategoryViewHolder holder;
		if (convertView == null) {
			holder = new CategoryViewHolder();
			convertView = inflater.inflate(R.layout.items_category_list, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.txvBusinessCategoryName);
			holder.listView = (ListView) convertView.findViewById(R.id.list);
			convertView.setTag(holder);
		} else {
			holder = (CategoryViewHolder) convertView.getTag();
		}
		String category = selectedCategory.getBusinessTypeCategoryName();
		int orderId = selectedCategory.getOrderId();
		holder.titleView.setText(category);
		// The match ignores case. A from value other than Items, Found or Review leaves the nested
		// list with whatever adapter the recycled view already had, or with none on a new view.
		if (from.equalsIgnoreCase("Items")) {
			if (listType == 0) {
				itemsAdapter = new ItemListAdapter(activity, orderStore.getPickedItems(2, orderId,category, baseUrl),
						"Items");
				holder.listView.setAdapter(itemsAdapter);
			} else {
				itemsAdapter = new ItemListAdapter(activity, orderStore.getItemsByOrderAndCategory(orderId, category, "Pending", baseUrl),
						"Items");
				holder.listView.setAdapter(itemsAdapter);
			}
		} else if (from.equalsIgnoreCase("Found")) {
			itemsAdapter = new ItemListAdapter(activity, orderStore.getPickedItems(1, orderId, category, baseUrl),
					"Found");
			holder.listView.setAdapter(itemsAdapter);
		} else if (from.equalsIgnoreCase("Review")) {
			itemsAdapter = new ItemListAdapter(activity, orderStore.getPickedItems(0, orderId, category, baseUrl),
					"Review");
			holder.listView.setAdapter(itemsAdapter);
		}
		return convertView;
	}

	private static class CategoryViewHolder {
		TextView titleView;
		ListView listView;
	}
}
