/*
 * Builds navigation drawer rows from dwarer_menu_row, pairing each title in values with the
 * drawable at the same index in images. getView ignores convertView and inflates a new row on
 * every call. It then sets that row's icon and title.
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

public class MainActDrawerAdapter extends ArrayAdapter<String> {
    Context context;
    int[] images;
    String[] value;

    /**
     * The row count comes from values through super, and getView indexes images by the same
     * position. So images must be at least as long as values.
     */
    public MainActDrawerAdapter(Context context, String[] values, int[] images) {
        super(context, R.layout.dwarer_menu_row, R.id.tvDrawerCellTitle, values);
        this.context = context;
        this.images = images;
        this.value = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.dwarer_menu_row, parent, false);
        ImageView rowImage = (ImageView) row.findViewById(R.id.ivDrawerCellImage);
        TextView tvDrawerCellTitle = (TextView) row.findViewById(R.id.tvDrawerCellTitle);
        rowImage.setImageResource(this.images[position]);
        tvDrawerCellTitle.setText(this.value[position]);
        return row;
    }
}
