/*
 * Fills rows of the frag_my_bookings_cell layout from a list of shipments. Each row combines the
 * shipment's own name and drop address with its parent booking's name, pickup address, booking id
 * and time. Rows are reused through a holder stored as the row's tag. The OpenSans font is loaded
 * once in the constructor and applied when a row is first inflated. The status text comes from the
 * parent booking's numeric status code, and for codes 8 and 9 also from the shipment's own status.
 */
package com.renrerex.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import apra.master.driver.R;

import com.renrerex.pojo.ShipmentPojo;
import com.renrerex.utility.AppConstants;
import com.renrerex.utility.Utility;

import java.util.ArrayList;

public class MyBookingsLVA extends ArrayAdapter<ShipmentPojo> {
    private Context mContext;
    private Typeface openSansRegular;
    private ArrayList<ShipmentPojo> shipmentPojosList;

    /**
     * The resource argument is not used; the layout passed to super is always
     * frag_my_bookings_cell.
     */
    public MyBookingsLVA(Context context, int resource, ArrayList<ShipmentPojo> shipmentPojosList) {
        super(context, R.layout.frag_my_bookings_cell, shipmentPojosList);
        this.mContext = context;
        this.shipmentPojosList = shipmentPojosList;
        // The font is loaded once per adapter and shared by every row it inflates.
        this.openSansRegular = Typeface.createFromAsset(this.mContext.getAssets(), "fonts/OpenSans-Regular.ttf");
    }

    @Override
    public int getCount() {
        return this.shipmentPojosList.size();
    }

    @Override
    public ShipmentPojo getItem(int position) {
        return this.shipmentPojosList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        ShipmentPojo shipmentPojoItem = this.shipmentPojosList.get(position);
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = ((LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.frag_my_bookings_cell, parent, false);
            holder.llMainContainer = (LinearLayout) convertView.findViewById(R.id.llMainContainer);
            holder.tv_name1 = (TextView) convertView.findViewById(R.id.tv_name1);
            holder.tv_name2 = (TextView) convertView.findViewById(R.id.tv_name2);
            holder.tvPickUpAddress = (TextView) convertView.findViewById(R.id.tvPickUpAddress);
            // Typefaces are set only when a row is inflated; recycled rows already carry them.
            holder.tvPickUpAddress.setTypeface(this.openSansRegular);
            holder.tvDropUpAddress = (TextView) convertView.findViewById(R.id.tvDropUpAddress);
            holder.tvDropUpAddress.setTypeface(this.openSansRegular);
            holder.tvBookingId = (TextView) convertView.findViewById(R.id.tvBookingId);
            holder.tvBookingId.setTypeface(this.openSansRegular);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            holder.tvTime.setTypeface(this.openSansRegular);
            holder.tv_booking_status = (TextView) convertView.findViewById(R.id.tv_booking_status);
            holder.tv_booking_status.setTypeface(this.openSansRegular);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both branches set a colour, so a recycled row never keeps the previous row's tint.
        if (Utility.determineIsLaterBooking(shipmentPojoItem.getParentBookingData().getApptDtParentData())) {
            holder.llMainContainer.setBackgroundColor(this.mContext.getResources().getColor(R.color.pink));
        } else {
            holder.llMainContainer.setBackgroundColor(this.mContext.getResources().getColor(R.color.lightest_gray));
        }
        holder.tv_name1.setText(shipmentPojoItem.getParentBookingData().getFnameParentData());
        holder.tv_name2.setText(shipmentPojoItem.getName());
        holder.tvPickUpAddress.setText(shipmentPojoItem.getParentBookingData().getAddrLineParetnData());
        holder.tvDropUpAddress.setText(shipmentPojoItem.getAddress());
        holder.tvBookingId.setText(shipmentPojoItem.getParentBookingData().getbIdParentData());
        holder.tvTime.setText(shipmentPojoItem.getParentBookingData().getAptTimeparentData());
        // The parent status code must be numeric text, or parseInt throws. A code other than 2, 6,
        // 7, 8 or 9 sets no text, so the view keeps whatever it showed before.
        switch (Integer.parseInt(shipmentPojoItem.getParentBookingData().getStatCodeParent())) {
            case 2:
                holder.tv_booking_status.setText(this.mContext.getString(R.string.acptd));
                break;
            case 6:
                holder.tv_booking_status.setText(this.mContext.getString(R.string.onTheWay));
                break;
            case 7:
                holder.tv_booking_status.setText(this.mContext.getString(R.string.arrived));
                break;
            // Codes 8 and 9 share one branch. A shipment status equal to the Dropped constant
            // shows "dropped", one equal to Completed shows "job completed", and anything else
            // shows "delivery started". The constant is compared against the status, so a null
            // status falls through to "delivery started".
            case 8:
            case 9:
                if (!AppConstants.getAptStatus_Dropped.value.equals(shipmentPojoItem.getStatus())) {
                    if (!AppConstants.getAptStatus_Completed.value.equals(shipmentPojoItem.getStatus())) {
                        holder.tv_booking_status.setText(this.mContext.getString(R.string.deliveryStarted));
                        break;
                    } else {
                        holder.tv_booking_status.setText(this.mContext.getString(R.string.job_Completed));
                        break;
                    }
                } else {
                    holder.tv_booking_status.setText(this.mContext.getString(R.string.dropped));
                    break;
                }
        }
        return convertView;
    }

    /**
     * Multiplies the parsed value by 1000 and treats the truncated result as seconds. For example,
     * "1.5" becomes 1500, which gives 0 hours, 25 minutes and 0 seconds, "0 h 25 m 0 s ". Hours
     * wrap modulo 24. A result of zero or less returns the input string unchanged. Text that is
     * not a number makes parseDouble throw.
     */
    public String getTimeFormat(String time) {
        double time_double = 1000.0d * Double.parseDouble(time);
        long time_sec = (long) time_double;
        if (time_sec > 0) {
            long seconds = time_sec % 60;
            long Minute = (time_sec / 60) % 60;
            long Hours = (time_sec / 3600) % 24;
            time = Hours + " h " + Minute + " m " + seconds + " s ";
        }
        return time;
    }

    /**
     * Caches the row's child views so a recycled row skips the lookups.
     */
    private class ViewHolder {
        LinearLayout llMainContainer;
        TextView tvBookingId;
        TextView tvDropUpAddress;
        TextView tvPickUpAddress;
        TextView tvTime;
        TextView tv_booking_status;
        TextView tv_name1;
        TextView tv_name2;
    }
}
