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

/**
 * Shows one row per daily TrafficRecord with mobile, Wi-Fi and total usage in MB.
 */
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

    public TrafficAdapter(Context context, ArrayList<TrafficRecord> arrayList) {
        // The list is kept rather than copied, so replaceItems clears the caller's list too.
        this.items = arrayList;
        this.context = context;
    }

    public ItemViewHolder inflateItemView(ViewGroup viewGroup, int i) {
        return new ItemViewHolder(LayoutInflater.from(this.context).inflate(R.layout.traffic_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((ItemViewHolder) viewHolder, i);
    }

    public void bindItem( final  ItemViewHolder itemViewHolder, int i) {
        TrafficRecord trafficRecord = this.items.get(i);
        if (AppUtils.isSameDay(trafficRecord.date)) {
            itemViewHolder.dateView.setText(this.context.getString(R.string.today));
        } else {
            itemViewHolder.dateView.setText(AppUtils.formatDate(trafficRecord.date, this.context.getString(R.string.time_format)));
        }
        // Adding as doubles avoids long overflow before the conversion from bytes to MB.
        double d = (double) trafficRecord.mobileBytesReceived + (double) trafficRecord.mobileBytesTransmitted;
        d = (d / 1024.0d) / 1024.0d;
        double roundDouble ;
        roundDouble =AppUtils.roundDouble(d, 1);
        double d2 = (double) trafficRecord.totalBytesReceived + (double) trafficRecord.totalBytesTransmitted;
        // Wi-Fi usage is total minus mobile, matching how the service splits traffic; e.g. 3 MB
        // total and 1 MB mobile show 2.0 MB.
        d2 = ((d2 - (double) trafficRecord.mobileBytesReceived - (double) trafficRecord.mobileBytesTransmitted) / 1024.0d) / 1024.0d;
        double roundDouble2;
        roundDouble2 = AppUtils.roundDouble(d2, 1);

        double d3d = (double) trafficRecord.totalBytesReceived + (double) trafficRecord.totalBytesTransmitted;
        d3d = (d3d / 1024.0d) / 1024.0d;
        double totalRoundDouble;
        totalRoundDouble = AppUtils.roundDouble(d3d, 1);

        itemViewHolder.mobileView.setText(this.context.getString(R.string.s_mb, new Object[]{String.valueOf(roundDouble)}));
        itemViewHolder.wifiView.setText(this.context.getString(R.string.s_mb, new Object[]{String.valueOf(roundDouble2)}));
        itemViewHolder.totalView.setText(this.context.getString(R.string.s_mb, new Object[]{String.valueOf(totalRoundDouble)}));
    }

    /**
     * The list is cleared before addAll, so passing the adapter's own list would leave it empty.
     */
    public void replaceItems(ArrayList<TrafficRecord> arrayList) {
        this.items.clear();
        this.items.addAll(arrayList);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateItemView(viewGroup, i);
    }
}
