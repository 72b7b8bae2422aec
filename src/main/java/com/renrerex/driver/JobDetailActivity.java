/*
 * Shows one delivery appointment passed in the intent, with its pickup and drop points on a map
 * and a tappable row per shipment, and lets the driver advance the job through slide-to-confirm,
 * cancel it, call the customer or open navigation. onCreate fills the text views and status button
 * from the appointment; onMapReady starts the location permission flow, which ends in addMarkers;
 * onResume rebuilds the shipment rows and registers the push receiver, which onPause unregisters.
 * Each seek bar release posts the next status to the server, and updateAptStatusHandler changes
 * appointmentsPojo's status code locally so the next release picks the following step. Reaching
 * the store also reverse-geocodes the last known location and appends a pickup entry to the
 * location logs in SharedPrefMgr before the progress dialog closes.
 */
package com.renrerex.driver;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import apra.master.driver.R;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.renrerex.pojo.AppointmentsPojo;
import com.renrerex.pojo.CancelResponsePojo;
import com.renrerex.pojo.GeocodingResponse;
import com.renrerex.pojo.LocLogItemLatLngs;
import com.renrerex.pojo.LocLogs;
import com.renrerex.pojo.LocLogsItem;
import com.renrerex.pojo.ShipmentPojo;
import com.renrerex.pojo.UpdateStatusPojo;
import com.renrerex.utility.AppConstants;
import com.renrerex.utility.AppPermissionsRunTime;
import com.renrerex.utility.Driver_event_manager;
import com.renrerex.utility.MyAlertDialogs;
import com.renrerex.utility.OkHttpRequestMgr;
import com.renrerex.utility.SessionManager;
import com.renrerex.utility.SharedPrefMgr;
import com.renrerex.utility.Utility;
import com.renrerex.utility.VariableConstants;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class JobDetailActivity extends FragmentActivity implements View.OnClickListener,OnMapReadyCallback{

	/**
	 * These two request codes route both the immediate permission check and the later
	 * onRequestPermissionsResult callback, to dialing and to marker drawing respectively.
	 */
	private static final int PERMISSIONS_REQUEST_CALL_PHONE = 100;
	private static final int PERMISSION_REQUEST_LOCATION = 12345;
	/**
	 * Assigned in onMapReady and set to null in onDestroy, so code that can run outside those
	 * bounds checks it first.
	 */
	private GoogleMap googleMapJobDtlAct;
	private TextView tvName,tvAddress,tvCancelJobDtl,tv_booking_id,tvAdditionalNote;
	/**
	 * The status code stored here is both read to choose the next step and rewritten after each
	 * successful update, so it tracks the job's progress while the screen stays open.
	 */
	private AppointmentsPojo appointmentsPojo;
	private SupportMapFragment mapFragment;
	private IntentFilter filter;
	private BroadcastReceiver receiver;
	private TextView tvStatusBtn;
	private RelativeLayout rl_apt_status;
	private LinearLayout llCancelBtn;
	private SessionManager sessionMgr;
	private ProgressDialog mDialog;
	private SeekBar seekBar;
	private MyAlertDialogs myAlertDialogs;
	private ArrayList<AppPermissionsRunTime.MyPermissionConstants> myPermissionConstantsArrayList;
	/**
	 * Written by onRequestPermissionsResult and read by onPermissionResult; the denied flag starts
	 * true and is cleared only when a result array arrives.
	 */
	private boolean isDeninedRTPs = true,showRationaleRTPs = false;
	/**
	 * Holds the shipments that addView renders; onResume may mark one of them Dropped through its
	 * local flow status before the rows are rebuilt.
	 */
	private ArrayList<ShipmentPojo> shipmentPojos=new ArrayList<>();
	private LinearLayout llitemtext;
	Utility utility=new Utility();
	private SharedPrefMgr sharedPrefMgr;
	private Geocoder geocoder;
	/**
	 * An empty value means neither geocoder produced an address; addNewBid4LogLoc then leaves the
	 * log item's pickup address unset.
	 */
	private String pickupAdrs="";
	/**
	 * Built by the call dialog's positive button just before the call permission check; both the
	 * pre-M branch and onPermissionGranted start it, so it must be set before either path runs.
	 */
	private Intent dialIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_job_detail);
		overridePendingTransition(R.anim.activity_open_translate,R.anim.activity_close_scale);
		if (getActionBar() != null)
			getActionBar().hide();
		myAlertDialogs=new MyAlertDialogs();
		sessionMgr = new SessionManager(this);
		mDialog=Utility.GetProcessDialog(JobDetailActivity.this);
		// Callers must supply this extra; the next lines read the shipment list and later the text
		// fields without a null check.
		appointmentsPojo=(AppointmentsPojo) getIntent().getSerializableExtra("APPOINTMENT_DETAIL");
		shipmentPojos.clear();
		shipmentPojos.addAll(appointmentsPojo.getShipment());
		mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapJobDtlAct);
		// The map arrives later through onMapReady, so nothing here may touch googleMapJobDtlAct.
		mapFragment.getMapAsync(this);

		// Must run before the setText calls below, because it is what assigns tvName, tvAddress
		// and the other view fields.
		initializeViews();
		// receiver for push back
		filter = new IntentFilter();
		filter.addAction("com.embed.anddroidpush.push.cancel");
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					Bundle bucket = intent.getExtras();
					String action = bucket.getString( "action" );
					String payload = bucket.getString( "payload" );
					Utility.printLog("Push notification action" + action);
					// Only action "10" reacts, showing the payload as the dialog message; any
					// other action is logged and ignored, and a missing extras bundle throws into
					// the catch below.
					if ("10".equals(action)) {
						myAlertDialogs.adFinishCrntActivity(
								JobDetailActivity.this,
								getString(R.string.oops),
								payload);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		tvName.setText(appointmentsPojo.getFname());
		tvAddress.setText(appointmentsPojo.getAddrLine1());
		tv_booking_id.setText(appointmentsPojo.getBid());
		// Stores this booking id in the session through setBidPublish.
		sessionMgr.setBidPublish(appointmentsPojo.getBid());

		// A single space and an empty string both show the no_note text; any other value, null
		// included, takes the middle branch and is shown as given.
		if (" ".equals(appointmentsPojo.getAdditional_info())){

			tvAdditionalNote.setText(getResources().getString(R.string.no_note));

		} else if(!"".equals(appointmentsPojo.getAdditional_info())){

			tvAdditionalNote.setText(appointmentsPojo.getAdditional_info());

		} else{
			tvAdditionalNote.setText(getResources().getString(R.string.no_note));
		}
		// The status code picks the button label: Accepted shows on_the_way, OnTheWay shows
		// arrived, ReachedStore shows delivery_started and hides cancel, Picked hides the whole
		// status row. Any other code keeps the layout's default visibility.
		if (AppConstants.getAptStatus_Accepted.value.equals(appointmentsPojo
				.getStatCode())) {
			rl_apt_status.setVisibility(View.VISIBLE);
			tvStatusBtn.setVisibility(View.VISIBLE);
			tvStatusBtn.setText(getResources().getString(
					R.string.on_the_way));
		} else if (AppConstants.getAptStatus_OnTheWay.value.equals(appointmentsPojo
				.getStatCode())){
			// Mirrors what updateAptStatusHandler does on reaching OnTheWay, so reopening a job
			// that is already on the way keeps the session flag set.
			sessionMgr.setIsOrderStarted(true);
			rl_apt_status.setVisibility(View.VISIBLE);
			tvStatusBtn.setVisibility(View.VISIBLE);
			tvStatusBtn.setText(getResources().getString(
					R.string.arrived));
		}else if (AppConstants.getAptStatus_ReachedStore.value.equals(appointmentsPojo
				.getStatCode())){
			rl_apt_status.setVisibility(View.VISIBLE);
			tvStatusBtn.setVisibility(View.VISIBLE);
			tvStatusBtn.setText(getResources().getString(
					R.string.delivery_started));
			// INVISIBLE rather than GONE keeps the button's space in the layout so neighbouring
			// views do not shift.
			llCancelBtn.setVisibility(View.INVISIBLE);
		}else if (AppConstants.getAptStatus_Picked.value.equals(appointmentsPojo
				.getStatCode())){
			rl_apt_status.setVisibility(View.GONE);
			tvStatusBtn.setVisibility(View.GONE);
			llCancelBtn.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		googleMapJobDtlAct = googleMap;
		// All gestures stay on, while the compass and map toolbar are turned off.
		googleMapJobDtlAct.getUiSettings().setAllGesturesEnabled(true);
		googleMapJobDtlAct.getUiSettings().setScrollGesturesEnabled(true);
		googleMapJobDtlAct.getUiSettings().setCompassEnabled(false);
		googleMapJobDtlAct.getUiSettings().setMapToolbarEnabled(false);
		// Runs only once the map exists, so the granted path can clear it and draw markers on it.
		onPermissionsCheck(PERMISSION_REQUEST_LOCATION);
	}

	// ------------------method to initialize runtime permission task
	private void onPermissionsCheck(int requestPermissionCode){
		// Rebuilt on each call so it holds only the permissions of the current request;
		// onPermissionResult re-requests with this same list.
		myPermissionConstantsArrayList = new ArrayList<>();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			switch (requestPermissionCode) {
			case PERMISSIONS_REQUEST_CALL_PHONE :
				myPermissionConstantsArrayList = new ArrayList<>();
				myPermissionConstantsArrayList
				.add(AppPermissionsRunTime.MyPermissionConstants.PERMISSION_CALL);
				// Proceeds at once only when checkPermission returns true; otherwise the flow
				// continues, if at all, through onRequestPermissionsResult.
				if (AppPermissionsRunTime.checkPermission(this,myPermissionConstantsArrayList, PERMISSIONS_REQUEST_CALL_PHONE)) {
					onPermissionGranted(requestPermissionCode);
				}
				break;
			case PERMISSION_REQUEST_LOCATION :
				myPermissionConstantsArrayList
				.add(AppPermissionsRunTime.MyPermissionConstants.PERMISSION_ACCESS_FINE_LOCATION);
				myPermissionConstantsArrayList
				.add(AppPermissionsRunTime.MyPermissionConstants.PERMISSION_ACCESS_COARSE_LOCATION);


				if (AppPermissionsRunTime.checkPermission(this,
						myPermissionConstantsArrayList,
						PERMISSION_REQUEST_LOCATION)) {

					// Clearing removes markers from an earlier pass so the redraw in addMarkers
					// does not duplicate them.
					if(googleMapJobDtlAct != null)	{
						googleMapJobDtlAct.clear();
						googleMapJobDtlAct.setMyLocationEnabled(true);
					}

					onPermissionGranted(requestPermissionCode);
				}
				break;
			}
		} else {
			switch (requestPermissionCode) {
			case PERMISSIONS_REQUEST_CALL_PHONE :
				startActivity(dialIntent);
				break;
			case PERMISSION_REQUEST_LOCATION :

				if(googleMapJobDtlAct != null)	{
					googleMapJobDtlAct.clear();
					googleMapJobDtlAct.setMyLocationEnabled(true);
				}

				onPermissionGranted(requestPermissionCode);

				break;
			}
		}
	}

	/**
	 * Common endpoint for both the immediate grant and the later granted result; call requests
	 * dial, location requests draw the markers.
	 */
	private void onPermissionGranted(int requestPermissionCode){
		switch (requestPermissionCode) {
		case PERMISSIONS_REQUEST_CALL_PHONE :
			startActivity(dialIntent);
			break;
		case PERMISSION_REQUEST_LOCATION :
			addMarkers();
			break;
		}
	}

	// only the first requested permission decides the result
	@Override
	public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case PERMISSIONS_REQUEST_CALL_PHONE :
			// An empty grantResults array leaves both flags untouched and does nothing further.
			if (grantResults.length > 0) {
				isDeninedRTPs = false;
				if (permissions.length > 0) {
					String permission = permissions[0];
					if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
						isDeninedRTPs = true;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							// This returns false when the user has chosen not to be asked again,
							// which sends onPermissionResult to the denied dialog rather than to a
							// new request.
							showRationaleRTPs = shouldShowRequestPermissionRationale(permission);
						}

					}
				}
				onPermissionResult(requestCode);
			}
			break;
		case PERMISSION_REQUEST_LOCATION :
			if (grantResults.length > 0) {
				isDeninedRTPs = false;
				if (permissions.length > 0) {
					String permission = permissions[0];
					if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
						isDeninedRTPs = true;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							showRationaleRTPs = shouldShowRequestPermissionRationale(permission);
						}

					}
				}
				onPermissionResult(requestCode);
			}
			break;
		default :
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
			break;
		}
	}

	/**
	 * Denied without a rationale shows the denied dialog, denied with a rationale asks again using
	 * the last permission list, and granted goes on to onPermissionGranted.
	 */
	private void onPermissionResult(int requesetPermissionCode) {
		if (isDeninedRTPs) {
			if (!showRationaleRTPs) {
				AppPermissionsRunTime.aDialogOnPermissionDenied(this);
			} else {
				AppPermissionsRunTime.checkPermission(this,
						myPermissionConstantsArrayList, requesetPermissionCode);
			}

		} else {
			onPermissionGranted(requesetPermissionCode);
		}
	}


	// ==================== Marker method for showing marker of
	// cur....dest.========

	private void addMarkers() {
		// The camera move uses newLatLngBounds with padding, which needs the map view to have been
		// laid out, so the work waits for a global layout pass.
		final View mapView = mapFragment.getView();
		if (mapView.getViewTreeObserver().isAlive()) {
			mapView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						@SuppressLint("NewApi")
						public void onGlobalLayout() {
							LatLngBounds.Builder bld = new LatLngBounds.Builder();

							// The appointment keeps its coordinates as strings and they are parsed
							// here, while shipment locations are read as numbers.
							LatLng pickupLatlng = new LatLng(Double.parseDouble(appointmentsPojo.getApptLat()), Double.parseDouble(appointmentsPojo.getApptLong()));
							bld.include(pickupLatlng);
							addPickUpMarkers(pickupLatlng, appointmentsPojo.getFname().trim());
							// With no shipments the bounds contain only the pickup point.
							if(shipmentPojos.size()>0){
								for (int j = 0; j < shipmentPojos.size(); j++) {
									LatLng dropLatlng = new LatLng(shipmentPojos.get(j).getLocation().getLat(), shipmentPojos.get(j).getLocation().getLog());
									bld.include(dropLatlng);
									addDropMarkers(dropLatlng, shipmentPojos.get(j).getName().trim());
								}
							}

							LatLngBounds bounds = bld.build();
							// A padding of 65 pixels keeps markers on the edge of the bounds from
							// sitting against the map border.
							googleMapJobDtlAct.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,65));

							// Removed after the first pass so later layouts do not add a second
							// set of markers or move the camera again.
							mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}

					});
		}
	}

	// ==========================Method to add markers of pickups ot the
	// map==================
	private void addPickUpMarkers(LatLng pickupLatLng, String fName) {
		// Pickup marker in green, titled with the customer's trimmed first name.
		googleMapJobDtlAct.addMarker(new MarkerOptions()
		.position(pickupLatLng)
		.title(fName)
		.snippet(null)
		.alpha(1f)
		.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))
		);
	}

	private void addDropMarkers(LatLng dropLatLngs, String name) {
		// Drop markers in yellow, one per shipment, titled with the shipment name.
		googleMapJobDtlAct.addMarker(new MarkerOptions()
		.position(dropLatLngs)
		.title(name)
		.snippet(null)
		.alpha(1f)
		.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW))

				);
	}

	/**
	 * Dynamically adding items to linear layout****
	 */

	private void addView() {
		// addView runs on every onResume, so old rows are removed first or the list would grow on
		// each return.
		llitemtext.removeAllViews();

		for(int i=0;i<shipmentPojos.size(); i++) {
			// A final copy of the index lets the click listeners read the right shipment after the
			// loop has moved on.
			final int pos = i;
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View convertView = inflater.inflate(R.layout.deliveries_list, null);
			TextView tv_name=(TextView)convertView.findViewById(R.id.tv_name);
			TextView tv_sub_id=(TextView)convertView.findViewById(R.id.tv_sub_id);
			TextView tv_address=(TextView)convertView.findViewById(R.id.tv_address);
			TextView tv_weight=(TextView)convertView.findViewById(R.id.tv_weight);
			TextView tv_quantity=(TextView)convertView.findViewById(R.id.tv_quantity);
			ImageView iv_image=(ImageView)convertView.findViewById(R.id.iv_image);

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Rows react only once the appointment is Picked; before that the you_can_only
					// message is shown instead.
					if (AppConstants.getAptStatus_Picked.value.equals(appointmentsPojo.getStatCode())){
							/*
							 * CHECK IF SIGNATURE IS PENDING
							 */

						if (AppConstants.getAptStatus_Dropped.value.equals(shipmentPojos.get(pos).getStatus()) || AppConstants.getAptStatus_Dropped.value.equals(shipmentPojos.get(pos).getStausLocal4Flow())){

							Intent intent =new Intent(JobDetailActivity.this,SignatureActivity.class);
							intent.putExtra("appointmentsPojo", appointmentsPojo);
							intent.putExtra("SHIPMENT_DETAIL", shipmentPojos.get(pos));
							startActivity(intent);
							overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);

						} else {
							Intent intent =new Intent(JobDetailActivity.this,JobArrivedAtDlvLocAct.class);
							intent.putExtra("appointmentsPojo", appointmentsPojo);
							intent.putExtra("SHIPMENT_DETAIL", shipmentPojos.get(pos));
							startActivity(intent);
							overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
						}
					} else {
						myAlertDialogs.adNotificationAlert(
								JobDetailActivity.this, getString(R.string.messagetitle),
								getString(R.string.you_can_only), false);
					}
				}

			});
			iv_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utility.printLog("JobActivity position"+shipmentPojos.get(pos).getPhoto());
					// An empty photo string opens nothing; a null one is passed on and
					// viewFullImage skips loading it.
					if (!"".equals(shipmentPojos.get(pos).getPhoto())){
						viewFullImage(shipmentPojos.get(pos).getPhoto());
					}
				}
			});
			convertView.setTag(i);
			tv_name.setText(shipmentPojos.get(i).getName());
			tv_sub_id.setText(shipmentPojos.get(i).getSubid());
			String address="";
			// A non-empty flat number is put before the address with a space, so flat "12B" and
			// address "Main St" show "12B Main St".
			if(!"".equals(shipmentPojos.get(i).getFlat_number())){
				address=shipmentPojos.get(i).getFlat_number()+" ";
			}
			tv_address.setText(address+shipmentPojos.get(i).getAddress());
			// Weight "0" shows BUY and "1" shows SEND; any other value leaves the layout's default
			// text.
			if("0".equals(shipmentPojos.get(i).getWeight())){
				tv_weight.setText("BUY");
			}else if("1".equals(shipmentPojos.get(i).getWeight())){
				tv_weight.setText("SEND");
			}
			tv_quantity.setText(getResources().getString(R.string.quantity)+" : "+shipmentPojos.get(i).getQuantity());
			String imageUrl = shipmentPojos.get(i).getPhoto();
			if(imageUrl!=null && !"".equals(imageUrl)){
				try{
					URL myUrl = new URL(imageUrl.trim());
					Utility.printLog("MainAct URL "+myUrl.toExternalForm().replace(" ", "%20"));
					Picasso.with(this).load(myUrl.toExternalForm().replace(" ", "%20")).resize(250, 250).into(iv_image);
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
			llitemtext.addView(convertView);
		}
	}

	private void initializeViews(){
		llitemtext = (LinearLayout)findViewById(R.id.llitemtext);
		// The font is loaded once here and applied to every text view that follows.
		Typeface openSansRegular = Typeface.createFromAsset(getAssets(),"fonts/OpenSans-Regular.ttf");
		LinearLayout llBackBtnJobDtl = (LinearLayout) findViewById(R.id.llBackBtnJobDtl);
		llBackBtnJobDtl.setOnClickListener(this);
		llCancelBtn = (LinearLayout) findViewById(R.id.llCancelBtn);
		llCancelBtn.setOnClickListener(this);
		tvCancelJobDtl = (TextView)findViewById(R.id.tvCancelJobDtl);
		tvCancelJobDtl.setTypeface(openSansRegular);

		tvAdditionalNote=(TextView)findViewById(R.id.tvAdditionalNote);
		tvAdditionalNote.setTypeface(openSansRegular);

		tvName = (TextView)findViewById(R.id.tvName);
		tvName.setTypeface(openSansRegular);
		tvAddress = (TextView)findViewById(R.id.tvAddress);
		tvAddress.setTypeface(openSansRegular);
		tv_booking_id=(TextView)findViewById(R.id.tv_booking_id);
		tv_booking_id.setTypeface(openSansRegular);
		ImageView ivCallJobDtl = (ImageView)findViewById(R.id.ivCallJobDtl);
		ivCallJobDtl.setOnClickListener(this);
		ImageView ivMap = (ImageView)findViewById(R.id.ivMap);
		ivMap.setOnClickListener(this);
		TextView tvDeliveryTitle = (TextView)findViewById(R.id.tvDeliveryTitle);
		tvDeliveryTitle.setTypeface(openSansRegular);
		tvStatusBtn = (TextView) findViewById(R.id.tvAptStatusBtn);
		tvStatusBtn.setTypeface(openSansRegular);
		rl_apt_status = (RelativeLayout) findViewById(R.id.rl_apt_status);

		seekBar = (SeekBar) findViewById(R.id.myseek);

		// The seek bar works as slide-to-confirm: only the release position matters, and
		// intermediate progress is ignored.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int progress = seekBar.getProgress();
				// Releasing at 75 or more snaps the bar to 100 and triggers the next step;
				// anything less snaps it back to 0.
				if(progress >= 75){
					seekBar.setProgress(100);


					// When Utility.determineIsLaterBooking returns true for the appointment date,
					// no request is sent and the bar is reset after the alert.
					if(Utility.determineIsLaterBooking(appointmentsPojo.getApptDt()))	{
						myAlertDialogs.adNotificationAlert(
								JobDetailActivity.this,
								getString(R.string.uhOh),
								getString(R.string.laterBookingNotification), false);
						seekBar.setProgress(0);
					}	else if(Utility.isNetworkAvailable(JobDetailActivity.this))	{
						// The next status follows from the current one: Accepted sends OnTheWay,
						// OnTheWay sends ReachedStore, and ReachedStore sends Picked; for any
						// other status no request is sent.
						if (AppConstants.getAptStatus_Accepted.value.equals(appointmentsPojo.getStatCode())){
							updateAptStatus(AppConstants.getAptStatus_OnTheWay.value);
						} else if (AppConstants.getAptStatus_OnTheWay.value.equals(appointmentsPojo.getStatCode())){
							updateAptStatus(AppConstants.getAptStatus_ReachedStore.value);
						}else if (AppConstants.getAptStatus_ReachedStore.value.equals(appointmentsPojo.getStatCode())){
							updateAptStatus(AppConstants.getAptStatus_Picked.value);
						}
					}	else	{
						myAlertDialogs.adNotificationAlert(
								JobDetailActivity.this,
								getString(R.string.oops),
								getString(R.string.noNetwork), false);
						seekBar.setProgress(0);
					}
				}	else{
					seekBar.setProgress(0);
				}
			}

		});

	}
	/*
	 * dialog box to view image full screen
	 */
	private void viewFullImage(String imageUrl){

		// A titleless, cancellable dialog that loads the photo at 500 by 500, with the same
		// trimming and space encoding as the list thumbnails.
		final Dialog dialog = new Dialog(JobDetailActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.view_image_popup);
		dialog.setCancelable(true);
		ImageView iv_image= (ImageView) dialog.findViewById(R.id.iv_image);
		if(imageUrl!=null && !"".equals(imageUrl)){
			try{
				URL myUrl = new URL(imageUrl.trim());
				Utility.printLog("MainAct URL "+myUrl.toExternalForm().replace(" ", "%20"));
				Picasso.with(this).load(myUrl.toExternalForm().replace(" ", "%20")).resize(500, 500).into(iv_image);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		dialog.show();

	}
	@Override
	protected void onResume() {
		super.onResume();
		// After the signature flow, a shipment whose sub id matches the session is marked Dropped
		// locally, but only if the session booking id is this appointment's.
		if (VariableConstants.isFrmSignScreen) {
			if (!"".equals(sessionMgr.getBid())) {
				if (appointmentsPojo.getBid().equals(sessionMgr.getBid())) {
					for (int i = 0; i < shipmentPojos.size(); i++) {
						if (shipmentPojos.get(i).getSubid().equals(sessionMgr.getSubId())) {
							shipmentPojos.get(i).setStausLocal4Flow(AppConstants.getAptStatus_Dropped.value);
						} else {
							Log.i("JobDetailsAct ", "onresume subId not found : " + sessionMgr.getSubId());
						}
					}
				}
			}
			// The flag and the session ids are cleared even when nothing matched, so the marking
			// is applied at most once per return.
			VariableConstants.isFrmSignScreen = false;
			sessionMgr.setBid("");
			sessionMgr.setSubId("");
		}
		// Rebuilt here, after any local status change, so the rows always reflect the current
		// shipment states.
		addView();
		if (receiver != null) {
			// Registering here and unregistering in onPause keeps each registration paired with
			// exactly one removal.
			registerReceiver(receiver, filter);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		
		case R.id.llBackBtnJobDtl :
			finish();
			overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_close_translate);
			break;
		
		case R.id.llCancelBtn :
			getCancelAlertDialog();
			break;
		
		case R.id.ivCallJobDtl :
			showAlertDialogForCall(appointmentsPojo.getPhone());
			break;
		
		case R.id.ivMap :
			startGoogleMap();
			break;
		}
	}


	/**
	 * The three reason buttons send cancel types 1, 2 and 3 to getAbortJourney, and the keep-trip
	 * button only closes the dialog; touching outside does not dismiss it.
	 */
	public void getCancelAlertDialog(){

		final Dialog deleteDialog = new Dialog(this);
		deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		deleteDialog.setCanceledOnTouchOutside(false);
		deleteDialog.setContentView(R.layout.cancel_trip);
		Typeface openSansRegular = Typeface.createFromAsset(getAssets(),"fonts/OpenSans-Regular.ttf");

		TextView why_cancel = (TextView)deleteDialog.findViewById(R.id.title);
		why_cancel.setTypeface(openSansRegular);

		Button vehicle_breakdown = (Button)deleteDialog.findViewById(R.id.vehicle_breakdown);
		vehicle_breakdown.setTypeface(openSansRegular);
		vehicle_breakdown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();
				getAbortJourney(1);
			}
		});
		Button no_one_at_pickup = (Button)deleteDialog.findViewById(R.id.no_one_at_pickup);
		no_one_at_pickup.setTypeface(openSansRegular);
		no_one_at_pickup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();
				getAbortJourney(2);
			}
		});
		Button other = (Button)deleteDialog.findViewById(R.id.other);
		other.setTypeface(openSansRegular);
		other.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();
				getAbortJourney(3);
			}
		});
		Button donotcanceltrip = (Button)deleteDialog.findViewById(R.id.donotcanceltrip);
		donotcanceltrip.setTypeface(openSansRegular);
		donotcanceltrip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();
			}
		});

		deleteDialog.show();
	}

	private void getAbortJourney(int cancelType){

		// The non-cancellable progress dialog stays up until the request's success or error
		// callback closes it.
		mDialog.setMessage(getResources().getString(R.string.pleasewait));
		mDialog.setCancelable(false);
		mDialog.show();

		// The cancel type is sent as a string, so reason 2 goes out as "2".
		JSONObject jsonObject = new JSONObject();
		try {

			jsonObject.put("ent_sess_token",sessionMgr.getSessionToken());
			jsonObject.put("ent_dev_id",sessionMgr.getDeviceId());
			jsonObject.put("ent_appnt_dt",appointmentsPojo.getApptDt());
			jsonObject.put("ent_pas_email",appointmentsPojo.getEmail());
			jsonObject.put("ent_cancel_type",cancelType+""); // 1-vehicle breakdown, 2-no one is reachable, 3-others
			jsonObject.put("ent_date_time",Utility.getCurrentGmtTime());

			Utility.printLog("JobDetailActivity Cancel request =  "+jsonObject.optString("ent_appnt_dt"));

		} catch (JsonIOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}


		// On success the raw response goes to getAbortBookingHandler; on error the dialog is
		// closed and the error is only logged.
		OkHttpRequestMgr okHttpRequestMgr = OkHttpRequestMgr
				.getOkHttpRequestMgr();
		okHttpRequestMgr
				.doStringRequest(
						JobDetailActivity.this,
						VariableConstants.SERVER_URL + "/app/services.php/abortJourney",
						jsonObject,
						new OkHttpRequestMgr.OkHttpRequestCallback() {
							@Override
							public void onSuccess(String result) {
								getAbortBookingHandler(result);
							}

							@Override
							public void onError(String error) {
								if (mDialog != null) {
									mDialog.dismiss();
									mDialog.cancel();
								}
								Utility.printLog("JobDetailActivity Cancel Error"
										+ error);
							}
						});
	}


	/*
	 * Abort Booking Response
	 */

	private void getAbortBookingHandler(String response){

		// Closed before parsing so it is gone even if the response cannot be read.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog.cancel();
		}

		Utility.printLog("JobDetailActivity Cancel Response = "+response);

		try {

			Gson gson = new Gson();
			CancelResponsePojo cancelResponse=gson.fromJson(response, CancelResponsePojo.class);
			// Both codes are parsed as integers; a missing or non-numeric value throws into the
			// catch below and the screen is left as it was.
			int errFlag=Integer.parseInt(cancelResponse.getErrFlag());
			int errNum=Integer.parseInt(cancelResponse.getErrNum());
			String errMsg=cancelResponse.getErrMsg();

			// errFlag 0 closes this screen and shows the server message through
			// adMoveToMainActivity, 1 goes to Utility.apiErrorResponseHandler with the error
			// number, and any other value shows the message as a toast.
			if(errFlag==0){ //"ok"
				finish();
				myAlertDialogs.adMoveToMainActivity(JobDetailActivity.this, getString(R.string.messagetitle), cancelResponse.getErrMsg());

			} else if(errFlag==1){
				Utility.apiErrorResponseHandler(this,errNum,errMsg);
			} else {
				Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception ex) {
			ex.printStackTrace(); 
		}
	}

	/*
	 * Open Google Map for navigation
	 */
	private void startGoogleMap(){

		//http://maps.google.com/maps?saddr=20.344,34.34&daddr=20.5666,45.345
		String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?saddr=%f,%f&daddr=%f,%f",
				VariableConstants.LATITUDE_LAST_UPDATED,
				VariableConstants.LONGITUDE_LAST_UPDATED,
				Double.parseDouble(appointmentsPojo.getApptLat()),
				Double.parseDouble(appointmentsPojo.getApptLong()));
		// Locale.ENGLISH keeps a dot as the decimal separator, and %f prints six decimals, so a
		// start of 12.5, 77.25 appears as saddr=12.500000,77.250000; the intent is addressed to
		// the Google Maps activity by class name.
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(uri));
		intent.setClassName("com.google.android.apps.maps",
				"com.google.android.maps.MapsActivity");
		startActivity(intent);
		overridePendingTransition(R.anim.activity_open_translate,R.anim.activity_close_scale);
	}
	/*
	 * Method to show alert dialog for making a phone call
	 */
	private void showAlertDialogForCall(final String phoneNo){

		// The dialog title is the phone number; it cannot be dismissed by back or by an outside
		// touch, only by its two buttons.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(phoneNo);
		builder.setNegativeButton(getResources().getString(R.string.abort),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();   
			}
		});
		builder.setPositiveButton(getResources().getString(R.string.call),new DialogInterface.OnClickListener()  {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// ACTION_CALL places the call directly and needs the call permission, which is why
				// the intent is stored and handed to the permission check rather than started
				// here.
				dialIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNo));

				onPermissionsCheck(PERMISSIONS_REQUEST_CALL_PHONE);
			}
		});
		AlertDialog alert = builder.create();
		alert.setCancelable(false);
		alert.show();
	}

	/**
	 * Update appointment status
	 */
	private void updateAptStatus(final String aptStatus) {

		// The progress dialog stays up until a callback or, for ReachedStore, the address logging
		// closes it.
		mDialog.setMessage(getResources().getString(R.string.pleasewait));
		mDialog.setCancelable(false);
		mDialog.show();

		String deviceId = Utility.getDeviceId(this);
		String currentGmtTime = utility.getCurrentGmtTime();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("ent_sess_token",sessionMgr.getSessionToken());
			jsonObject.put("ent_dev_id",deviceId);
			// The requested status goes in ent_response; remarks and amount are fixed values.
			jsonObject.put("ent_response",aptStatus);
			jsonObject.put("ent_date_time",currentGmtTime);
			jsonObject.put("ent_doc_remarks","notNeeded");
			jsonObject.put("ent_amount","");
			jsonObject.put("ent_pas_email",appointmentsPojo.getEmail());
			jsonObject.put("ent_appnt_dt",appointmentsPojo.getApptDt());

			Utility.printLog("JobDetailActivity request =  "+jsonObject.optString("ent_response"));

		} catch (JsonIOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		OkHttpRequestMgr okHttpRequestMgr = OkHttpRequestMgr
				.getOkHttpRequestMgr();
		okHttpRequestMgr
				.doStringRequest(
						JobDetailActivity.this,
						VariableConstants.SERVER_URL + "/app/services.php/updateApptStatus",
						jsonObject,
						new OkHttpRequestMgr.OkHttpRequestCallback() {
							@Override
							public void onSuccess(String result) {
								Utility.printLog("JobDetailActivity Response = "
										+ result);
								try {
									updateAptStatusHandler(result,aptStatus);
								} catch (Exception e) {
									// an empty or unreadable answer is handled as a failed request
									onError(e.toString());
								}
							}

							@Override
							public void onError(String error) {
								if (mDialog != null) {
									mDialog.dismiss();
									mDialog.cancel();
								}
								// onDestroy clears seekBar when the screen is left before the answer
								if (seekBar != null)
									seekBar.setProgress(0);
								Utility.printLog("JobDetailActivity Error" + error);
							}
						});
	}

	/**
	 * parse and handle update appointment response
	 * @param jsonResponse
	 */
	private void updateAptStatusHandler(String jsonResponse,String status) {

		// Parsing failures here propagate to onSuccess, which routes them to onError, so the
		// dialog and seek bar are reset there.
		Gson gson = new Gson();
		UpdateStatusPojo updateStatusPojo = gson.fromJson(jsonResponse, UpdateStatusPojo.class);
		int errFlag = Integer.parseInt(updateStatusPojo.getErrFlag());
		int errNum = Integer.parseInt(updateStatusPojo.getErrNum());
		String errMsg = updateStatusPojo.getErrMsg();

		if (errFlag == 0) {
			// Storing the new status code in appointmentsPojo is what makes the next seek bar
			// release request the following step.
			if (AppConstants.getAptStatus_OnTheWay.value.equals(status)){
				sessionMgr.setIsOrderStarted(true);
				seekBar.setProgress(0);
				tvStatusBtn.setText(getResources().getString(R.string.arrived));
				appointmentsPojo.setStatCode(AppConstants.getAptStatus_OnTheWay.value);

				for (int i = 0; i < appointmentsPojo.getShipment().size(); i++) {
					// Each shipment of the appointment gets the same GMT timestamp for this step.
					appointmentsPojo.getShipment().get(i).setDriverOnTheWayTime(utility.getCurrentGmtTime());
				}

				if (mDialog != null)
				{
					mDialog.dismiss();
					mDialog.cancel();
				}
			} else if(AppConstants.getAptStatus_ReachedStore.value.equals(status)){
				seekBar.setProgress(0);
				tvStatusBtn.setText(getResources().getString(R.string.delivery_started));
				llCancelBtn.setVisibility(View.INVISIBLE);
				appointmentsPojo.setStatCode(AppConstants.getAptStatus_ReachedStore.value);

				for (int i = 0; i < appointmentsPojo.getShipment().size(); i++) {
					appointmentsPojo.getShipment().get(i).setDriverArrivedTime(utility.getCurrentGmtTime());
				}

				// the progress dialog is dismissed once the pickup address is logged
				String[] params={VariableConstants.LATITUDE_LAST_UPDATED+"",VariableConstants.LONGITUDE_LAST_UPDATED+""};
				new BackgroundGetAddress().execute(params);

			}else if(AppConstants.getAptStatus_Picked.value.equals(status)){
				if (mDialog != null) {
					mDialog.dismiss();
					mDialog.cancel();
				}
				rl_apt_status.setVisibility(View.GONE);
				tvStatusBtn.setVisibility(View.GONE);
				llCancelBtn.setVisibility(View.INVISIBLE);
				appointmentsPojo.setStatCode(AppConstants.getAptStatus_Picked.value);
				for (int i = 0; i < appointmentsPojo.getShipment().size(); i++) {
					appointmentsPojo.getShipment().get(i).setDriverLoadedStartedTime(utility.getCurrentGmtTime());
				}
			}

			// Published for every errFlag 0 response, after the status-specific branch has run.
			Driver_event_manager.getInstance(this).publishOrderStatus(appointmentsPojo.getBid(), "", appointmentsPojo.getPassanger_chn(), appointmentsPojo.getApptDt(),status);
		} else if (errFlag == 1) {
			if (mDialog != null) {
				mDialog.dismiss();
				mDialog.cancel();
			}
			// Only this error branch resets the seek bar before handing the error number and
			// message to Utility.apiErrorResponseHandler.
			seekBar.setProgress(0);
			Utility.apiErrorResponseHandler(this, errNum, errMsg);
		} else {
			if (mDialog != null) {
				mDialog.dismiss();
				mDialog.cancel();
			}
			Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Reverse-geocodes the last known location off the UI thread with the platform Geocoder; an
	 * empty result hands over to BackgroundGeocodingTask, and a found address goes on to the
	 * location log update.
	 */
	private class BackgroundGetAddress extends AsyncTask<String, Void, String>{
		String lat,lng;
		List<Address> address;
		@SuppressLint("DefaultLocale")
		@Override
		protected String doInBackground(String... params) {
			String tempStr="";

			try {
				Log.i("JobDetailActivity", "GeoCoder LatLong test lat "+params[0]);
				Log.i("JobDetailActivity","GeoCoder LatLong test lon " + params[1]);
				lat=params[0];
				lng=params[1];

				if(lat!=null && lng!=null){
					if(JobDetailActivity.this!=null){
						geocoder = new Geocoder(JobDetailActivity.this);
					}
					if(geocoder!=null){
						// Only one result is asked for, since only the first address is used.
						address = geocoder.getFromLocation(Double.parseDouble(params[0]), Double.parseDouble(params[1]), 1);
						if(address!=null && address.size()>0) {
							// The first address line is used, followed by the second when the
							// address has more than one; lines "5 Main St" and "Springfield" give
							// "5 Main St, Springfield".
							tempStr+=address.get(0).getAddressLine(0) + (address.get(0).getMaxAddressLineIndex() > 0 ? ", " + address.get(0).getAddressLine(1) : "");
							Log.i("JobDetailActivity", "GeoCoder pickupAdrs " + tempStr);
						}
					}
				}

			} catch (IOException e) {
				// An IOException leaves the result empty, which makes onPostExecute fall back to
				// the web request.
				e.printStackTrace();

				Log.i("JobDetailActivity", "GeoCoder address.get(0): INSIDE CATCH: "+e);

			}
			return tempStr;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i("JobDetailActivity","JobArrivedAtDlvLocAct result = "+result);
			if(result!=null && !"".equals(result)){
				pickupAdrs = result;
				checkLocationLogs2Update();
			}else{
				// fall back to the web geocoding service
				pickupAdrs ="";
				BackgroundGeocodingTask task = new BackgroundGeocodingTask();
				task.execute();
			}
		}
	}
	/**
	 * Adds a location log entry for this booking unless one with the same booking id is already
	 * stored; isToPauseLocationLogs stays true while the stored logs are read and written and is
	 * reset on each path that finishes.
	 */
	private void checkLocationLogs2Update() {
		VariableConstants.isToPauseLocationLogs = true;
		LocLogs locLogs = new LocLogs();
		sharedPrefMgr = new SharedPrefMgr(JobDetailActivity.this);
		if (sharedPrefMgr.getLocLogs() != null
				&& !"".equals(sharedPrefMgr.getLocLogs())) {
			locLogs = sharedPrefMgr.getLocLogs();
			if (locLogs.getLocLogsItem().size() > 0) {
				boolean isBidPresent = false;

				for (LocLogsItem locLogsItem : locLogs.getLocLogsItem()) {

					if (appointmentsPojo.getBid().equals(locLogsItem.getBookingId())) {

						isBidPresent = true;
						break;
					}
				}
				// An existing entry for this booking is left untouched, so reaching the store
				// twice does not create a second item.
				if (!isBidPresent) {

					addNewBid4LogLoc(locLogs);
				} else {
					sharedPrefMgr = null;
					VariableConstants.isToPauseLocationLogs = false;
					if (mDialog != null) {
						mDialog.dismiss();
						mDialog.cancel();
					}
				}
			} else {
				addNewBid4LogLoc(locLogs);
			}
		} else {
			addNewBid4LogLoc(locLogs);
		}
	}

	/**
	 * The new entry starts with distance 0 and one point, both at the last known location, plus
	 * the customer channel; the pickup address is set only when geocoding found one.
	 */
	private void addNewBid4LogLoc(LocLogs locLogs) {

		LocLogsItem tempLocLogsItem = new LocLogsItem();
		tempLocLogsItem.setBookingId(appointmentsPojo.getBid());
		tempLocLogsItem.setDistance(0.0);
		tempLocLogsItem.setPickupLat(VariableConstants.LATITUDE_LAST_UPDATED);
		tempLocLogsItem.setPickupLng(VariableConstants.LONGITUDE_LAST_UPDATED);
		LocLogItemLatLngs locLogItemLatLngs = new LocLogItemLatLngs();
		locLogItemLatLngs.setLatitude(VariableConstants.LATITUDE_LAST_UPDATED);
		locLogItemLatLngs.setLongitude(VariableConstants.LONGITUDE_LAST_UPDATED);
		tempLocLogsItem.getLatLngs().add(locLogItemLatLngs);
		tempLocLogsItem.setPassengerChannel(appointmentsPojo.getPassanger_chn());
		Utility.printLog("JobArrivedAtDlvLocAct pickupAdrs = " + pickupAdrs);
		if (!"".equals(pickupAdrs)) {
			tempLocLogsItem.setPickupAdrs(pickupAdrs);
		}
		locLogs.getLocLogsItem().add(tempLocLogsItem);
		// The whole log collection, with the new item appended, is written back in one call.
		sharedPrefMgr.setLogLocations(locLogs);
		Utility.printLog("JobArrivedAtDlvLocAct = " + sharedPrefMgr.getLocLogs());
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog.cancel();
		}
		// Cleared so the next update creates a fresh SharedPrefMgr and reads the stored logs
		// again.
		sharedPrefMgr = null;
		VariableConstants.isToPauseLocationLogs = false;
	}
	/**
	 * Requests the address from the public geocoding web service using the last known coordinates
	 * and the app's key; only a status of "OK" yields the first result's formatted address.
	 */
	private class BackgroundGeocodingTask extends AsyncTask<String,Void,String>{
		GeocodingResponse response;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();	
		}
		@SuppressLint("DefaultLocale")
		@Override
		protected String doInBackground(String... params) {

			String tempStr="";
			String	url = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + VariableConstants.LATITUDE_LAST_UPDATED + ","
					+ VariableConstants.LONGITUDE_LAST_UPDATED + "&sensor=false&key=" + VariableConstants.GOOGLE_API_KEY;
			String stringResponse = null;

			stringResponse = Utility.getStringRequest(url);
			if(stringResponse!=null){
				Gson gson = new Gson();
				response=gson.fromJson(stringResponse, GeocodingResponse.class);
			}
			// response stays null when the request returned nothing, and then the empty string is
			// returned.
			if(response!=null && response.getStatus().equals("OK")){
				tempStr += response.getResults().get(0).getFormatted_address();
				Log.i("JobDetailActivity", "GeoCoder pickupAdrs "+tempStr);
			}
			return tempStr;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			Log.i("JobDetailActivity","JobArrivedAtDlvLocAct result = "+result);
			// Without an address no log entry is written; only the progress dialog is closed.
			if(result!=null && !"".equals(result)){
				pickupAdrs = result;

				checkLocationLogs2Update();
			} else if (mDialog != null) {
				mDialog.dismiss();
				mDialog.cancel();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The callbacks check mDialog and seekBar for null, so clearing them here turns late
		// server answers into no-ops for those views.
		mDialog = null;
		seekBar = null;
		geocoder = null;
		mapFragment=null;
		googleMapJobDtlAct=null;
		sharedPrefMgr=null;
		myAlertDialogs=null;
		sessionMgr=null;
		super.onDestroy();
		Utility.freeMemory();
	}



}
