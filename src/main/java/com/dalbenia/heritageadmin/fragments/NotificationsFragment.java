/*
 * Shows the push notifications stored in the local order database as a list, or a no-data text
 * when there are none. After onCreateView inflates the layout, onActivityCreated creates the
 * database helper and finds the views, then loads the list once. onResume loads it again, so on
 * first display the list is loaded twice and on later resumes it is reloaded from the database.
 * The database field is null until onActivityCreated sets it, and the lifecycle calls that before
 * onResume.
 */
package com.dalbenia.heritageadmin.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbenia.heritageadmin.activities.R;
import com.dalbenia.heritageadmin.database.OrderDatabaseHelper;
import com.dalbenia.heritageadmin.fragments.adapters.NotificationListAdapter;
import com.dalbenia.heritageadmin.model.Notification;

import java.util.ArrayList;

public class NotificationsFragment extends Fragment {
	public static final String TAG = NotificationsFragment.class.getName();

	ListView notificationsList;
	TextView noDataView;
	NotificationListAdapter adapter;
	Context context;
	OrderDatabaseHelper database = null;

	/**
	 * Reused by every load and cleared at the start of each one, so a reload does not append
	 * duplicates.
	 */
	ArrayList<Notification> notifications = new ArrayList<Notification>();

	private void initViews() {
		notificationsList = (ListView) getView().findViewById(R.id.lst_notifications);
		noDataView = (TextView) getView().findViewById(R.id.txv_nodata);

		notificationsList.setVisibility(View.VISIBLE);
		noDataView.setVisibility(View.GONE);

		loadNotifications();
	}

	private void loadNotifications() {
		notifications.clear();

		// Columns are read by position, so the query must return message, type, path and datetime
		// in that order.
		Cursor cursor = database.getPushNotifications();

		// An empty cursor skips the loop and leaves the list empty, which leads to the no-data
		// branch below.
		if (cursor.getCount() != 0) {
			if (cursor.moveToFirst()) {
				do {
					String message = cursor.getString(0);
					String type = cursor.getString(1);
					String path = cursor.getString(2);
					String datetime = cursor.getString(3);

					Notification notification = new Notification();
					notification.setMessage(message);
					notification.setType(type);
					notification.setPath(path);
					notification.setDatetime(datetime);

					notifications.add(notification);
				} while (cursor.moveToNext());
			}
		}

		if (notifications.size() > 0) {
			notificationsList.setVisibility(View.VISIBLE);
			noDataView.setVisibility(View.GONE);

			// Each non-empty load builds a new adapter over the same list instead of updating the
			// old one.
			adapter = new NotificationListAdapter(context, notifications);
			notificationsList.setAdapter(adapter);
		} else {
			notificationsList.setVisibility(View.GONE);
			noDataView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The application context is used for both the adapter and the database helper.
		context = getActivity().getApplicationContext();
		database = new OrderDatabaseHelper(context);

		initViews();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_notifications,
				container, false);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		loadNotifications();
	}

	@Override
	public void onStart() {
		super.onStart();
	}
}
