/*
 * Turns taps on four share icons into outside intents: the Facebook page, an e-mail draft, an SMS
 * draft and the Twitter page. initializeViews wires each icon to this fragment's onClick, which
 * switches on the view id. Only the Facebook case checks connectivity, and it prefers the
 * installed Facebook app over the browser. Every case but e-mail applies the same open and close
 * animation to the host activity after starting its intent.
 */
package com.renrerex.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import apra.master.driver.R;

import com.renrerex.utility.MyAlertDialogs;
import com.renrerex.utility.SessionManager;
import com.renrerex.utility.Utility;

/**
 * This fragment lets the user share the app through Facebook, Twitter, e-mail
 * and SMS.
 */
public class ShareFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated against the container without attaching, as a fragment's root view must be.
		View view = inflater.inflate(R.layout.frag_share, container, false);
		initializeViews(view);
		return view;
	}

	private void initializeViews(View view) {
		ImageView facebook = (ImageView) view.findViewById(R.id.ivFacebook);
		ImageView message = (ImageView) view.findViewById(R.id.ivMessage);
		ImageView twitter = (ImageView) view.findViewById(R.id.ivTwitter);
		ImageView gmail = (ImageView) view.findViewById(R.id.ivEmail);
		facebook.setOnClickListener(this);
		message.setOnClickListener(this);
		twitter.setOnClickListener(this);
		gmail.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivFacebook:
			// Without a network a no-network alert is shown and nothing opens.
			if (Utility.isNetworkAvailable(getActivity())) {

				String facebookUrl = "https://www.facebook.com/examplerides";

				try {
					// getPackageInfo throws when the Facebook app is not installed, which sends
					// control to the browser fallback in the catch.
					int versionCode = getActivity().getPackageManager()
							.getPackageInfo("com.facebook.katana", 0).versionCode;
					if (versionCode >= 3002850) {
						Uri uri = Uri
								.parse("fb://facewebmodal/f?href=" + facebookUrl);
						startActivity(new Intent(Intent.ACTION_VIEW, uri));
						getActivity().overridePendingTransition(
								R.anim.activity_open_translate,
								R.anim.activity_close_scale);

					} else {
						Intent fbIntent = new Intent(Intent.ACTION_VIEW);
						fbIntent.setData(Uri.parse(facebookUrl));
						startActivity(fbIntent);
						getActivity().overridePendingTransition(
								R.anim.activity_open_translate,
								R.anim.activity_close_scale);
					}
				} catch (Exception e) {
					// Facebook app not installed, open the page in the browser
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(facebookUrl));
					startActivity(i);
					getActivity().overridePendingTransition(
							R.anim.activity_open_translate,
							R.anim.activity_close_scale);
				}
			} else {
				MyAlertDialogs myAlertDialogs = new MyAlertDialogs();
				myAlertDialogs.adNotificationAlert(getActivity(),
						getActivity().getString(R.string.oops), getActivity()
								.getString(R.string.noNetwork), false);
			}

			break;
		case R.id.ivEmail:

			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			// The recipient is the driver's own stored e-mail address, read through a new
			// SessionManager because this fragment keeps none.
			SessionManager sessionMgr = new SessionManager(getActivity());
			String emailId = sessionMgr.getDriverEmailId();

			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { emailId });
			// The message/rfc822 type limits the chooser to e-mail apps; subject and body come
			// from string resources with the site address appended.
			emailIntent.setType("message/rfc822");
			emailIntent.putExtra(Intent.EXTRA_SUBJECT,
					getResources().getString(R.string.emailSubject));
			emailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(
					R.string.emailMsg)
					+ " www.rides.example");
			startActivity(emailIntent);

			break;
		case R.id.ivMessage:
			Intent sendIntent = new Intent(Intent.ACTION_VIEW);
			// The draft text reuses the e-mail message string; the sms_body extra with the mms-sms
			// type targets the messaging app.
			sendIntent.putExtra("sms_body",
					getResources().getString(R.string.emailMsg)
							+ " www.rides.example");
			sendIntent.setType("vnd.android-dir/mms-sms");
			// not every device has an app for this type
			if (sendIntent.resolveActivity(getActivity().getPackageManager()) != null) {
				startActivity(sendIntent);
				getActivity().overridePendingTransition(
						R.anim.activity_open_translate,
						R.anim.activity_close_scale);
			}
			break;

		case R.id.ivTwitter:
			Intent intentTwitter;
			try {
				// If building the profile intent throws, the twitter.com home page opens instead.
				intentTwitter = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/examplerides"));

			} catch (Exception e) {
				intentTwitter = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com"));
			}
			startActivity(intentTwitter);
			getActivity().overridePendingTransition(
					R.anim.activity_open_translate,
					R.anim.activity_close_scale);
			break;
		}
	}

	@Override
	public void onDestroyView() {
		Utility.freeMemory();

		super.onDestroyView();
	}
}
