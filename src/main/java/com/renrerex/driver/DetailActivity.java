/*
 * Shows one shipment passed in the launching intent under "SHIPMENT_DETAIL", plus the booking note
 * from "ADD_NOTE", in fixed text views, and loads its photo; the back button only finishes the
 * activity.
 */
package com.renrerex.driver;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import apra.master.driver.R;

import com.renrerex.pojo.ShipmentPojo;
import com.squareup.picasso.Picasso;

/**
 * Read-only view of one shipment: receiver, address, phone, weight, quantity, photo and the
 * booking's note.
 */
public class DetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        if (getActionBar() != null)
            getActionBar().hide();
        // The extra arrives as a deserialized copy, which works because ShipmentPojo is
        // Serializable.
        ShipmentPojo shipmentPojo = (ShipmentPojo) getIntent().getSerializableExtra("SHIPMENT_DETAIL");
        String note = getIntent().getStringExtra("ADD_NOTE");

        findViewById(R.id.llBackBtnJobDtl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tvName)).setText(shipmentPojo.getName());
        String address = "";
        // The flat number and a space go in front of the address only when the number is
        // non-empty: flat "12B" with address "Main St" shows "12B Main St", and a null flat shows
        // "Main St".
        if (shipmentPojo.getFlat_number() != null && !"".equals(shipmentPojo.getFlat_number()))
            address = shipmentPojo.getFlat_number() + " ";
        ((TextView) findViewById(R.id.tvAddress)).setText(address + shipmentPojo.getAddress());
        ((TextView) findViewById(R.id.tvPhone)).setText(shipmentPojo.getMobile());
        ((TextView) findViewById(R.id.tvWeight)).setText(getString(R.string.weight) + " : " + shipmentPojo.getWeight());
        ((TextView) findViewById(R.id.tvQuantity)).setText(getString(R.string.quantity) + " : " + shipmentPojo.getQuantity());
        // A note that is null or only whitespace, such as "  ", is replaced by the no_note string.
        if (note == null || "".equals(note.trim()))
            note = getString(R.string.no_note);
        ((TextView) findViewById(R.id.tvNote)).setText(note);
        String photo = shipmentPojo.getPhoto();
        // The URL is trimmed and its spaces encoded, so " a b.jpg" loads as "a%20b.jpg". The image
        // is resized to 500 x 500 px before it is shown.
        if (photo != null && !"".equals(photo))
            Picasso.with(this).load(photo.trim().replace(" ", "%20")).resize(500, 500).into((ImageView) findViewById(R.id.ivPhoto));
    }
}
