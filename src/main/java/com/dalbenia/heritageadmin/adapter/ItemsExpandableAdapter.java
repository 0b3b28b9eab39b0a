/*
 * Shows items grouped under headings in an expandable list. groups fixes the order of the
 * headings, and itemsByGroup maps each heading to its items, so child lookups go from position to
 * name to list. Child rows are coloured and labelled by picked state, and each header expands its
 * own group as soon as it is drawn.
 */
package com.dalbenia.heritageadmin.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbenia.heritageadmin.activities.R;
import com.dalbenia.heritageadmin.model.Item;

import java.util.HashMap;
import java.util.List;

public class ItemsExpandableAdapter extends BaseExpandableListAdapter {

	private Activity activity;
	private List<String> groups;

	/**
	 * Set on each child bind to the item just drawn.
	 */
	Item selectedItem= null;
	public LayoutInflater inflater;
	String groupName;
	public ItemsExpandableAdapter(Activity activity, List<String> groups,
			HashMap<String,List<Item>> itemsByGroup) {

		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
		this.groups = groups;
		this.itemsByGroup = itemsByGroup;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Every name in groups needs an entry in itemsByGroup; a missing key makes get return null
		// and this call throw NullPointerException.
		return itemsByGroup.get(groups.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		Log.e("pos", "pos***********" + childPosition);
		selectedItem = (Item) getChild(groupPosition,childPosition);
		if (convertView == null) {
			// Only inflated when no row is offered for reuse; the views are still looked up on
			// every call.
			convertView = inflater.inflate(R.layout.items_list_shipment_delivered, null);
		}

		LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.ll);
		TextView txvQuantity = (TextView) convertView.findViewById(R.id.txvQuantity);
		TextView txvItemName = (TextView) convertView.findViewById(R.id.txvItemName);
		TextView txvPrice = (TextView) convertView.findViewById(R.id.txvPrice);
		TextView txvPick=(TextView) convertView.findViewById(R.id.txvPick);
	    // Picked 1 and 0 each get their own text colour; any other value leaves the colours the
	    // recycled row already had.
	    if(selectedItem.getPicked()==1){
	    	
			txvQuantity.setTextColor(Color.parseColor("#0B610B"));
			txvItemName.setTextColor(Color.parseColor("#0B610B"));
			txvPrice.setTextColor(Color.parseColor("#0B610B"));
		}
	    else if(selectedItem.getPicked()==0){
	    	txvQuantity.setTextColor(Color.parseColor("#B40404"));
			txvItemName.setTextColor(Color.parseColor("#B40404"));
			txvPrice.setTextColor(Color.parseColor("#B40404"));
	    }
	    // The label treats every value except 1 as not picked.
	    if(selectedItem.getPicked()==1){
	    	txvPick.setText("P");
	    	txvPick.setTextColor(Color.parseColor("#0B610B"));
	    	
	    }
	    else{
	    	txvPick.setText("NP");
	    	txvPick.setTextColor(Color.parseColor("#B40404"));
	    }
		txvItemName.setText(selectedItem.getItemName());
		txvQuantity.setText(selectedItem.getQuantity()+ "");
		// The item total is shown in parentheses beside the quantity.
		txvPrice.setText("(" + selectedItem.getTotal() + ")");
		

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return itemsByGroup.get(groups.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		 // Each header draw also calls expandGroup on the parent list, so groups open as soon as
		 // they are shown and a collapsed group reopens on its next redraw.
		 groupName = (String) getGroup(groupPosition);

		if (convertView == null) {	
			convertView = inflater.inflate(R.layout.items_category_list,null);
		}
		((ExpandableListView) parent).expandGroup(groupPosition);

		TextView txv = (TextView) convertView.findViewById(R.id.txvBusinessCategoryName);
		// A null name leaves whatever text the reused header view already had.
		if (groupName != null) {
			txv.setText(groupName);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, so they change when the data changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows take no selection or clicks.
		return false;
	}

	/**
	 * Keyed by the same names as groups; set only in the constructor.
	 */
	private HashMap<String, List<Item>> itemsByGroup;
}
