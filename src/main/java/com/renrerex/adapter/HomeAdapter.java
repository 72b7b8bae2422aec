/*
 * Fills rows of the appointment_list layout from a list of appointments, caching each row's views
 * in a holder stored as the row's tag. For each row it picks the background tint from
 * Utility.determineIsLaterBooking on the appointment date. It then fills name, address, time,
 * delivery count, status and booking id. Finally it rewrites the date's leading year-month-day
 * part as a three-letter month, then day, then year.
 */
package com.renrerex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apra.master.driver.R;

import com.renrerex.pojo.AppointmentsPojo;
import com.renrerex.utility.Utility;

import java.util.ArrayList;

public class HomeAdapter extends ArrayAdapter<AppointmentsPojo> {
    private ArrayList<AppointmentsPojo> appointments;
    private Context mContext;
    /**
     * Indexed by the month number minus one, so month 1 maps to index 0.
     */
    private String[] month = {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};

    public HomeAdapter(Context context, ArrayList<AppointmentsPojo> appointments) {
        super(context, R.layout.appointment_list, appointments);
        this.mContext = context;
        this.appointments = appointments;
    }

    @Override
    public AppointmentsPojo getItem(int position) {
        return this.appointments.get(position);
    }

    @Override
    public int getCount() {
        return this.appointments.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated when there is nothing to recycle or the recycled view carries no
        // tag. Otherwise the holder cached in the tag is reused, so findViewById runs only once
        // per row view.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = ((LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.appointment_list, parent, false);
            holder.rlAptListCell = (RelativeLayout) convertView.findViewById(R.id.rlAptListCell);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_delivery = (TextView) convertView.findViewById(R.id.tv_delivery);
            holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            holder.tv_booking_id = (TextView) convertView.findViewById(R.id.tv_booking_id);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both branches set a colour, so a recycled row never keeps the tint of the row it showed
        // before.
        if (Utility.determineIsLaterBooking(getItem(position).getApptDt())) {
            holder.rlAptListCell.setBackgroundColor(this.mContext.getResources().getColor(R.color.pink));
        } else {
            holder.rlAptListCell.setBackgroundColor(this.mContext.getResources().getColor(R.color.lightest_gray));
        }
        holder.tv_name.setText(getItem(position).getFname());
        holder.tv_address.setText(getItem(position).getAddrLine1());
        holder.tv_time.setText(getItem(position).getApntTime());
        // The count is the size of the shipment list; three shipments give "3 Deliveries".
        holder.tv_delivery.setText(getItem(position).getShipment().size() + " Deliveries");
        holder.tv_status.setText(getItem(position).getStatus());
        holder.tv_booking_id.setText(getItem(position).getBid());
        try {
            // "yyyy-MM-dd ..." is shown as "MON dd yyyy"
            String date = getItem(position).getApptDt();
            // Only the text before the first space is used. It is split on hyphens into year,
            // month and day, so a month part of "03" parses to 3 and selects month[2], "MAR".
            String[] dates = date.split(" ");
            String dates1 = dates[0];
            String[] dateParts = dates1.split("-");
            int monthNumber = Integer.parseInt(dateParts[1]);
            String mon = this.month[monthNumber - 1];
            String finalDate = mon + " " + dateParts[2] + " " + dateParts[0];
            holder.tv_date.setText(finalDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Caches the row's child views so a recycled row skips the lookups.
     */
    private class ViewHolder {
        RelativeLayout rlAptListCell;
        TextView tv_address;
        TextView tv_booking_id;
        TextView tv_date;
        TextView tv_delivery;
        TextView tv_name;
        TextView tv_status;
        TextView tv_time;
    }
}
