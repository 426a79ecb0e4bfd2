/*
 * Settings screen with three buttons: one opens the app's store listing, one shares a promotional
 * text through a chooser and the clipboard, and one starts an email to support. The click handlers
 * launch an intent and then record a "buttons"/"click" event through UiHelper.trackEvent, labelled
 * from a string resource. Every resume also reports a screen view through trackThis. The back key
 * and any options item both go through onBackPressed, which sets RESULT_CANCELED and finishes.
 */
package com.solletia.menu;

import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.google.analytics.tracking.android.EasyTracker;
import com.solletia.common.BaseActivity;
import com.solletia.common.UiHelper;
import com.solletia.tapzinp.R;
import com.solletia.tapzinp.TapzinApps;

public class LikeActivity extends BaseActivity {
	private final String TAG = LikeActivity.class.getSimpleName();
	
	private Button	btnReview, btnSns, btnEmail;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_like);
		
		initComponents();
		return;
	}

	private void initComponents() {
		btnReview = (Button) findViewById(R.id.btnReview);
		btnReview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
				// The market: scheme asks the device's store app to open the detail page for this
				// package id.
				final String tapzinPackage = "market://details?id=com.solletia.tapzinp";

				if (tapzinPackage.equalsIgnoreCase("onestore")) {
					if (UiHelper.SCurrentMNC.equalsIgnoreCase("SK") ) {
						marketLaunch.setData(Uri.parse("onestore://tstore/product/0000283170?view_type=3"));
						startActivity(marketLaunch);
					} else {
				              marketLaunch.setData(Uri.parse(tapzinPackage));
					       	  startActivity(marketLaunch);
					}
				} else {
			              // Opens the store listing and then logs the rate event with a value of
			              // 1.
			              marketLaunch.setData(Uri.parse(tapzinPackage));
				      	  startActivity(marketLaunch);
				      	  
				      	  String sName = getResources().getString(R.string.SNS_LIKE_RATE);
				      	  UiHelper.trackEvent(LikeActivity.this, "buttons", sName, "click", 1 );
				}
			}
		});
		
		btnSns = (Button) findViewById(R.id.btnSns);
		btnSns.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The full share text is the two share strings joined. It goes on the clipboard as
				// well as into the intent, and the toast at the end tells the user that it was
				// copied.
				String sMsg = getResources().getString(R.string.MSG_TAPZIN_SHARE1) + getResources().getString(R.string.MSG_TAPZIN_SHARE2);
				String sCopyMsg = getResources().getString(R.string.SNS_MSG_COPY);
				ClipboardManager clipBoard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				clipBoard.setText(sMsg);
				
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				
				// Subject and body carry the two halves separately, while the "message" extra
				// holds the joined text after HTML parsing.
				intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.MSG_TAPZIN_SHARE1) );
				intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.MSG_TAPZIN_SHARE2) );
				intent.putExtra("message", Html.fromHtml(sMsg) );
				intent.setType("text/plain");
				// A chooser titled with LABEL_SHARE is shown each time instead of going straight
				// to a default target.
				startActivity(Intent.createChooser(intent, getResources().getString(R.string.LABEL_SHARE) ));
				
				((TapzinApps) getApplication()).displayToast(LikeActivity.this, sCopyMsg, true );
				String sName = getResources().getString(R.string.SNS_LIKE_SHARE);
				UiHelper.trackEvent(LikeActivity.this, "buttons", sName, "click", 1 );
			}
		});
		
		btnEmail = (Button) findViewById(R.id.btnEmail);
		btnEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the recipient is filled in; the subject and body are left for the user to
				// write.
				Intent intent = new Intent(Intent.ACTION_SEND);
				String[] address = {"support@publisher.example"};

				intent.setType("plain/text");
				intent.putExtra(Intent.EXTRA_EMAIL, address);
				startActivity(intent);
				
				String sName = getResources().getString(R.string.SNS_LIKE_CONTACTUS);
				UiHelper.trackEvent(LikeActivity.this, "buttons", sName, "click", 1 );
			}
		});
		
		actionBarHelper = createActionBarHelper();
		actionBarHelper.init();
		setTitle(getResources().getString(R.string.MENU_LIKE));
		setActionBar(getResources().getString(R.string.MENU_LIKE));
		
		return;
	}

	@Override
	public void onStart() {
		super.onStart();		
		return;
	}

	@Override
	public void onResume() {
		super.onResume();
		// This runs on each resume, so coming back from the store, share or email app is reported
		// as a new view.
		trackThis();
		
		return;
	}

	@Override
	protected void onPause() {
		super.onPause();
		return;
	}

      @Override
        public void onStop() {
              super.onStop();
          
              return;
        }
      
	public void onBackPressed() {
		super.onBackPressed();

		setResult(RESULT_CANCELED);
		exitActivity();

		return;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		return;
	}
	
	public void exitActivity() {
		finish();
		return;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getTitle().toString();
		onBackPressed();
		return false;
	}
	

	/**
	 * Does nothing while UiHelper.tracker is null. Otherwise it starts EasyTracker activity
	 * tracking for this activity and sends a view named by the GOOGLE_ANALYTICS_TAPZIN_LIKE
	 * string.
	 */
	private void trackThis() {
		if (UiHelper.tracker != null) {
			String sName = getResources().getString(R.string.GOOGLE_ANALYTICS_TAPZIN_LIKE);
			EasyTracker.getInstance().activityStart(this);
			UiHelper.tracker.sendView(sName);
		}
	}	
}
