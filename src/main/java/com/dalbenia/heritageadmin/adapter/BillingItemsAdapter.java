/*
 * Shows billing items as an expandable list, one group per category name and one row per item
 * under it. The group names list sets the order and positions of groups, and each name is the key
 * into the map that holds that group's items. Every group is expanded as soon as its header is
 * drawn, so all items stay visible. A child row shows quantity, name and total, and its text color
 * shows whether the item is picked.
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

/**
 * Expandable list of billing items grouped by category
 */
public class BillingItemsAdapter extends BaseExpandableListAdapter
{
    /**
     * Item bound by the latest getChildView call; each drawn row replaces it.
     */
    Item currentItem = null;
    /**
     * Group name bound by the latest getGroupView call.
     */
    String currentGroup;
    private List<String> groups;
    /**
     * Each name in groups must have a list here, or the lookups in getChild and getChildrenCount
     * fail on a null list.
     */
    private HashMap<String, List<Item>> itemsByGroup;
    public LayoutInflater inflater;
    private Activity activity;

    public BillingItemsAdapter(Activity activity, List<String> groups, HashMap<String, List<Item>> itemsByGroup)
    {
        super();
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.groups = groups;
        this.itemsByGroup = itemsByGroup;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        // The group position picks a name, the name picks the list, and the child position indexes
        // that list.
        return itemsByGroup.get(groups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        // Ids repeat across groups because only the child position is used, which is allowed since
        // hasStableIds returns false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent)
    {
        Log.e("pos", "pos***********" + childPosition);
        currentItem = (Item) getChild(groupPosition, childPosition);
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.billing_items_list, null);
        }
        LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.ll);
        TextView txvQuantity = (TextView) convertView.findViewById(R.id.txvQuantity);
        TextView txvItemName = (TextView) convertView.findViewById(R.id.txvItemName);
        TextView txvPrice = (TextView) convertView.findViewById(R.id.txvPrice);
        TextView txvPick = (TextView) convertView.findViewById(R.id.txvPick);

        // A picked value of 1 and a value of 0 each set their own color. Any other value leaves
        // the color already on the view, which for a recycled row is the previous item's color.
        if (currentItem.getPicked() == 1)
        {
            txvQuantity.setTextColor(Color.parseColor("#0B610B"));
            txvItemName.setTextColor(Color.parseColor("#0B610B"));
            txvPrice.setTextColor(Color.parseColor("#0B610B"));
        }
        else if (currentItem.getPicked() == 0)
        {
            txvQuantity.setTextColor(Color.parseColor("#B40404"));
            txvItemName.setTextColor(Color.parseColor("#B40404"));
            txvPrice.setTextColor(Color.parseColor("#B40404"));
        }

        txvItemName.setText(currentItem.getItemName());
        txvQuantity.setText(currentItem.getQuantity() + "");
        // The total is shown in parentheses, for example a total of 120.5 reads "(120.5)".
        txvPrice.setText("(" + currentItem.getTotal() + ")");

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {

        return itemsByGroup.get(groups.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount()
    {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, final ViewGroup parent)
    {
        currentGroup = (String) getGroup(groupPosition);
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.billing_items_category_list, null);
        }
        // The parent must be an ExpandableListView for this cast to succeed.
        ExpandableListView mExpandableListView = (ExpandableListView) parent;
        // Expanding during each header draw keeps every group open, so the user cannot leave one
        // collapsed.
        mExpandableListView.expandGroup(groupPosition);
        TextView txvBusinessCategoryName = (TextView) convertView.findViewById(R.id.txvBusinessCategoryName);
        if (currentGroup != null)
        {
            txvBusinessCategoryName.setText(currentGroup);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1)
    {
        // Returning false stops rows from being chosen as selectable children.
        return false;
    }

}
