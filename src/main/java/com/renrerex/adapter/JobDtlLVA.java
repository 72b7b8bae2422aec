/*
 * Fills rows of the deliveries_list layout from a list of shipments, caching each row's views in a
 * holder stored as the row's tag. Each row shows name, sub id and address. Weight and quantity are
 * each prefixed with a string resource label. The shipment photo is loaded through Picasso and
 * resized to 250 by 250, with a default drawable used when there is no photo URL.
 */
package com.renrerex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import apra.master.driver.R;

import com.renrerex.pojo.ShipmentPojo;
import com.renrerex.utility.SessionManager;
import com.renrerex.utility.Utility;
import com.squareup.picasso.Picasso;

import java.net.URL;
import java.util.ArrayList;

public class JobDtlLVA extends ArrayAdapter<ShipmentPojo> {
    SessionManager sessionManager;
    private ArrayList<ShipmentPojo> shipmentPojos;
    private Context mContext;

    public JobDtlLVA(Context context, ArrayList<ShipmentPojo> shipmentPojoList) {
        // The list is not passed to super; it is kept in shipmentPojos, which is why getCount and
        // getItem are overridden to read from it.
        super(context, R.layout.deliveries_list);
        this.shipmentPojos = shipmentPojoList;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return this.shipmentPojos.size();
    }

    @Override
    public ShipmentPojo getItem(int position) {
        return this.shipmentPojos.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated when there is nothing to recycle or the recycled view carries no
        // tag. Otherwise the cached holder is reused.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = ((LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.deliveries_list, parent, false);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_sub_id = (TextView) convertView.findViewById(R.id.tv_sub_id);
            holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            holder.tv_weight = (TextView) convertView.findViewById(R.id.tv_weight);
            holder.tv_quantity = (TextView) convertView.findViewById(R.id.tv_quantity);
            holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        this.sessionManager = new SessionManager(this.mContext);
        holder.tv_name.setText(getItem(position).getName());
        holder.tv_sub_id.setText(getItem(position).getSubid());
        holder.tv_address.setText(getItem(position).getAddress());
        // The text is the weight label resource, then " : ", then the shipment's weight value; the
        // quantity line below follows the same pattern.
        holder.tv_weight.setText(this.mContext.getResources().getString(R.string.weight) + " : " + getItem(position).getWeight());
        holder.tv_quantity.setText(this.mContext.getResources().getString(R.string.quantity) + " : " + getItem(position).getQuantity());
        String imageUrl = getItem(position).getPhoto();
        // Null or empty photo skips loading and puts back the layout's default image, so a recycled
        // row does not keep the previous one.
        if (!(imageUrl == null || "".equals(imageUrl))) {
            try {
                // The URL is trimmed first. A string that is not a valid URL throws here and is
                // caught below, so no load starts for this row.
                URL myUrl = new URL(imageUrl.trim());
                Utility.printLog("MainAct URL " + myUrl.toExternalForm().replace(" ", "%20"));
                // Spaces left inside the URL are encoded as %20 before it is handed to Picasso.
                Picasso.with(this.mContext).load(myUrl.toExternalForm().replace(" ", "%20")).resize(250, 250).into(holder.iv_image);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Cancelling stops any load still pending for this image view from its previous row,
            // so that load cannot replace the default image afterwards.
            Picasso.with(this.mContext).cancelRequest(holder.iv_image);
            holder.iv_image.setImageResource(R.drawable.profile_default_image);
        }
        return convertView;
    }

    /**
     * Caches the row's child views so a recycled row skips the lookups.
     */
    private class ViewHolder {
        ImageView iv_image;
        TextView tv_address;
        TextView tv_name;
        TextView tv_quantity;
        TextView tv_sub_id;
        TextView tv_weight;
    }
}
