/*
 * Binds a list of daily TrafficRecord rows to a RecyclerView. Each row shows its date, and today's
 * row uses a fixed label. It also shows mobile, Wi-Fi and total traffic in megabytes. Wi-Fi
 * traffic is not stored on its own: it is total traffic minus mobile traffic. The adapter keeps
 * the list instance it was given. replaceItems refills that same list and redraws every row.
 */
package com.bd.top.apps.internet.speed.meter.TrafficService;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bd.top.apps.internet.speed.meter.R;
import com.bd.top.apps.internet.speed.meter.db.TrafficRecord;
import com.bd.top.apps.internet.speed.meter.util.AppUtils;

import java.util.ArrayList;

public class TrafficAdapter extends RecyclerView.Adapter {
    private ArrayList<TrafficRecord> items;
    private Context context;

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView dateView;
        TextView mobileView;
        TextView wifiView;
        TextView totalView;

        public ItemViewHolder(View view) {
            super(view);
            this.dateView = (TextView) view.findViewById(R.id.tvDate);
            this.mobileView = (TextView) view.findViewById(R.id.tvMobile);
            this.wifiView = (TextView) view.findViewById(R.id.tvWifi);
            this.totalView = (TextView) view.findViewById(R.id.tvTotal);
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public TrafficAdapter(Context context, ArrayList<TrafficRecord> items) {
        this.items = items;
        this.context = context;
    }

    /**
     * Inflates R.layout.traffic_item without attaching it, because the RecyclerView attaches it.
     * The holder caches the four TextViews so binding does not look them up again.
     */
    public ItemViewHolder inflateItemView(ViewGroup viewGroup, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(this.context).inflate(R.layout.traffic_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((ItemViewHolder) viewHolder, position);
    }

    public void bindItem(final ItemViewHolder itemViewHolder, int position) {
        TrafficRecord trafficRecord = this.items.get(position);
        // A record dated today shows the "today" string. Any other date is formatted with the
        // pattern held in R.string.time_format.
        if (AppUtils.isSameDay(trafficRecord.date)) {
            itemViewHolder.dateView.setText(this.context.getString(R.string.today));
        } else {
            itemViewHolder.dateView.setText(AppUtils.formatDate(trafficRecord.date, this.context.getString(R.string.time_format)));
        }
        // Received and transmitted bytes are added as doubles and then divided by 1024 twice to
        // get MiB. For example, 1572864 bytes gives 1.5.
        double mobileMb = (double) trafficRecord.mobileBytesReceived + (double) trafficRecord.mobileBytesTransmitted;
        mobileMb = (mobileMb / 1024.0d) / 1024.0d;
        double mobileRounded = AppUtils.roundDouble(mobileMb, 1);
        double wifiMb = (double) trafficRecord.totalBytesReceived + (double) trafficRecord.totalBytesTransmitted;
        // The Wi-Fi figure is all traffic minus mobile traffic. For example, 3145728 total bytes
        // and 1048576 mobile bytes give (3145728 − 1048576) / 1048576 = 2.0.
        wifiMb = ((wifiMb - (double) trafficRecord.mobileBytesReceived - (double) trafficRecord.mobileBytesTransmitted) / 1024.0d) / 1024.0d;
        double wifiRounded = AppUtils.roundDouble(wifiMb, 1);

        double totalMb = (double) trafficRecord.totalBytesReceived + (double) trafficRecord.totalBytesTransmitted;
        totalMb = (totalMb / 1024.0d) / 1024.0d;
        double totalRounded = AppUtils.roundDouble(totalMb, 1);

        itemViewHolder.mobileView.setText(this.context.getString(R.string.s_mb, String.valueOf(mobileRounded)));
        itemViewHolder.wifiView.setText(this.context.getString(R.string.s_mb, String.valueOf(wifiRounded)));
        itemViewHolder.totalView.setText(this.context.getString(R.string.s_mb, String.valueOf(totalRounded)));
    }

    /**
     * The list passed to the constructor is cleared and refilled in place, so a caller holding
     * that list sees the change. notifyDataSetChanged rebinds every visible row.
     */
    public void replaceItems(ArrayList<TrafficRecord> newItems) {
        this.items.clear();
        this.items.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateItemView(viewGroup, viewType);
    }
}
