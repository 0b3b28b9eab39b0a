/*
 * Binds a list of notification records to rows, each showing a message, a date-time text and an
 * optional banner image. getView reuses recycled rows through a holder kept in the row's tag, so
 * the view lookups happen once per inflated row. Picasso loads the banner from the record's path
 * only when that path is non-null and non-empty; otherwise the banner is hidden.
 */
package com.dalbenia.heritageadmin.fragments.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbenia.heritageadmin.activities.R;
import com.dalbenia.heritageadmin.model.Notification;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class NotificationListAdapter extends BaseAdapter {
    /**
     * Static, so every new adapter replaces the one preferences handle that all instances share.
     */
    public static SharedPreferences prefs;
    public Context context;
    public LayoutInflater inflater;
    /**
     * The constructor replaces this empty list with the caller's own list, so later changes to
     * that list appear when the rows are next drawn.
     */
    ArrayList<Notification> notifications = new ArrayList<Notification>();

    public NotificationListAdapter(Context context, ArrayList<Notification> notifications) {
        this.context = context;
        this.notifications = notifications;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        prefs = context.getSharedPreferences("", Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        return notifications.size();
    }


    @Override
    public Object getItem(int position) {
        return notifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row's position doubles as its id, so an id follows the row index rather than the
        // record.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NotificationViewHolder holder;
        // A fresh row is inflated and its three child views are looked up once and stored in the
        // tag; a recycled row hands that holder back.
        if (convertView == null) {
            holder = new NotificationViewHolder();
            convertView = inflater.inflate(R.layout.list_pushnotifications, null);
            holder.messageView = (TextView) convertView.findViewById(R.id.txv_message);
            holder.dateTimeView = (TextView) convertView.findViewById(R.id.txv_datetime);
            holder.bannerView = (ImageView) convertView.findViewById(R.id.img_banner);
            convertView.setTag(holder);
        } else {
            holder = (NotificationViewHolder) convertView.getTag();
        }
        Log.e("", "position:: " + position);
        holder.dateTimeView.setText(notifications.get(position).getDatetime());
        holder.messageView.setText(notifications.get(position).getMessage());
        // A null path and an empty path both hide the banner. Visibility is set in every branch
        // because a recycled row may still show the banner of the record it held before.
        if(notifications.get(position).getPath()!=null){
            if(notifications.get(position).getPath().length()>0){
                holder.bannerView.setVisibility(View.VISIBLE);
                Picasso.with(context).load(notifications.get(position).getPath()).into(holder.bannerView);
            }else{
                holder.bannerView.setVisibility(View.GONE);
            }
        }else{
            holder.bannerView.setVisibility(View.GONE);
        }
        return convertView;
    }

    public static class NotificationViewHolder {
        TextView messageView;
        TextView dateTimeView;
        ImageView bannerView;
    }
}
