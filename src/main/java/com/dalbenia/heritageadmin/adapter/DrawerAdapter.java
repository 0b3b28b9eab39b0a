/*
 * Shows a list of title strings, one text row each, drawn in a font loaded from the app's assets.
 */
package com.dalbenia.heritageadmin.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalbenia.heritageadmin.activities.R;

import java.util.ArrayList;

public class DrawerAdapter extends BaseAdapter {
	private ArrayList<String> titles;
	private Context context;

	public DrawerAdapter(Context context, ArrayList<String> titles) {
		this.context = context;
		this.titles = titles;
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public Object getItem(int position) {
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView title;
		// The font file is read from assets on every getView call, not once per adapter.
		Typeface myTypeface = Typeface.createFromAsset(context.getAssets(),"fonts/RalewayRegular.ttf");
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.drawer_list_item, null);
		}
		// The title view is looked up on every call, since rows keep no holder.
		title = (TextView) convertView.findViewById(R.id.title);
		title.setText(titles.get(position));
		title.setTypeface(myTypeface);

		return convertView;
	}
}
