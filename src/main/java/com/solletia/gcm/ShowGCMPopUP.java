/*
 * Shows a pushed message as a dialog-style screen over a transparent window and lets the user open
 * it in the Intro activity. onCreate copies the pushed extras into fields. It finishes at once
 * when title or msg is empty; otherwise it binds the views and picks a button layout from getbtn.
 * onStart then fills in the texts. onClick turns the stored fields into an Intent for Intro that
 * carries "lc" = "push" and only the non-empty values.
 */
package com.solletia.gcm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solletia.common.UiHelper;
import com.solletia.constants.Log;
import com.solletia.tapzinp.Intro;
import com.solletia.tapzinp.R;

/**
 * The activity is itself the click listener for all three buttons, so onClick tells them apart by
 * comparing the clicked view's reference.
 */
public class ShowGCMPopUP extends Activity implements View.OnClickListener{
 
	private final String TAG = "ShowGCMPopUP";
	private String title;
	private String msg;
	private String getbtn;
    private String url;
    private String uctg_id;
    private String ctg_id;
    private String mgz_id;
    private String book_id;
    private String page_no;
    private String push_ty;

	
	/**
	 * These two layouts are alternatives: checkButtonDisplay makes exactly one of them visible and
	 * hides the other.
	 */
	private LinearLayout mSBtnLayout, mDBtnLayout ;
	private TextView mTitleTxt ,mInfoTxt;
	private Button  mConfirmBtn, mViewBtn, mCloseBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because requesting a window feature after the content is
		// set throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.show_gcm_popup);
		// A transparent window background leaves only the layout's own content drawn over the
		// screen behind it.
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null ) {
			title = UiHelper.checkEmpty(bundle.getString("title"));
			msg = UiHelper.checkEmpty(bundle.getString("msg"));
			getbtn = UiHelper.checkEmpty(bundle.getString("getbtn"));
			
			url = UiHelper.checkEmpty(bundle.getString("url"));
			uctg_id = UiHelper.checkEmpty(bundle.getString("uctg_id"));
			ctg_id = UiHelper.checkEmpty(bundle.getString("ctg_id"));
			mgz_id = UiHelper.checkEmpty(bundle.getString("mgz_id"));
			book_id = UiHelper.checkEmpty(bundle.getString("book_id"));
			page_no = UiHelper.checkEmpty(bundle.getString("page_no"));
			push_ty = UiHelper.checkEmpty(bundle.getString("push_ty"));
			Log.d(TAG, TAG+" push_ty:" +push_ty);
			
			// Title and message are both required. Finishing here skips initComponent, and Android
			// does not run onStart for an activity finished inside onCreate, so showDetailView
			// never touches the unbound views.
			if(TextUtils.isEmpty(this.title) || TextUtils.isEmpty(this.msg)) finish();
        	else {
        		initComponent();
        		checkButtonDisplay();
        	}
		} else finish();
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Runs on every start, including a return from the background, so the texts are set again
		// from the fields that onCreate stored.
		showDetailView();
	}

	private void initComponent() {
		mSBtnLayout = (LinearLayout) findViewById(R.id.single_btnLayout);
		mDBtnLayout = (LinearLayout) findViewById(R.id.double_btnLayout);
		mTitleTxt  = (TextView) findViewById(R.id.titeText);
		mInfoTxt  = (TextView) findViewById(R.id.infoText);
		
		mConfirmBtn =(Button) findViewById(R.id.confirmButton);
		mViewBtn =(Button) findViewById(R.id.viewButton);
		mCloseBtn =(Button) findViewById(R.id.closeButton);
		
		mConfirmBtn.setOnClickListener(this);
		mViewBtn.setOnClickListener(this);
		mCloseBtn.setOnClickListener(this);
	}
	/**
	 * A getbtn of "VIEW" in any case, for example "view", shows the single-button layout; any
	 * other value, including an empty one, shows the double-button layout.
	 */
	private void checkButtonDisplay() {
		Log.d(TAG, "checkButtonDisplay getbtn: "+getbtn);
		if(getbtn.equalsIgnoreCase("VIEW")) {
			mSBtnLayout.setVisibility(View.VISIBLE);
			mDBtnLayout.setVisibility(View.GONE);
		} else {
			mSBtnLayout.setVisibility(View.GONE);
			mDBtnLayout.setVisibility(View.VISIBLE);
		}
	}
	private void showDetailView() {
		if(!TextUtils.isEmpty(title)) {
			mTitleTxt.setText(title);
			// The OR keeps any paint flags already on the TextView and adds fake bold to them.
			mTitleTxt.setPaintFlags(mTitleTxt.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
		} 
		if(!TextUtils.isEmpty(msg)){
			mInfoTxt.setText(msg);
			mInfoTxt.setPaintFlags(mInfoTxt.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
		} 
	}
	
	@Override
	public void onClick(View v) {
		Log.d(TAG, "== checkSceen onClick....: ");
		// Confirm acts only when getbtn is "VIEW"; for any other value the click does nothing.
		// With an empty url it just closes the popup.
		if(v == mConfirmBtn) {
			Log.d(TAG, "== mConfirmBtn getbtn: "+getbtn);
			if(getbtn.equalsIgnoreCase("VIEW")) {
				Log.d(TAG, "============ case 1 getbtn: "+getbtn);
				if(UiHelper.isEmpty(url)) {
					finish();
				} else {
					Log.d(TAG, "============ case 2 getbtn: "+getbtn);
					Intent intent = new Intent(this ,Intro.class);
					// With CLEAR_TOP plus SINGLE_TOP, an Intro already in the task has the
					// activities above it removed and receives this intent through onNewIntent
					// instead of being created again.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("lc"    , "push"); 
					intent.putExtra("msg"    , msg); 
					// Optional extras are added only when non-empty, so Intro finds the key absent
					// rather than holding an empty string.
					if(getbtn.length() > 0) 
						intent.putExtra("getbtn" ,  getbtn);
					if(url.length() > 0) 
						intent.putExtra("url" ,  url);
					startActivity(intent);
					finish();
				}
			} 
			
			
		} else if(v == mViewBtn) {
			Log.d(TAG, "== mViewBtn click");
			
			// Only "BOOK_LIST" or "TAP_NOTI" open Intro; other values leave the popup showing. The
			// ids are renamed to short keys, for example book_id "12" and page_no "3" become "bi"
			// = "12" and "p" = "3", and empty ids are left out.
			if(getbtn.equalsIgnoreCase("BOOK_LIST") || getbtn.equalsIgnoreCase("TAP_NOTI")) {
				Intent intent = new Intent(this ,Intro.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("lc"    , "push"); 
				intent.putExtra("msg"    , msg);
				if(url.length() > 0) 
					intent.putExtra("url" ,  url);
				if(uctg_id.length() > 0) 
					intent.putExtra("si" ,  uctg_id);
				if(ctg_id.length() > 0) 
					intent.putExtra("ci" ,  ctg_id);
				if(mgz_id.length() > 0) 
					intent.putExtra("mi" ,  mgz_id);
				if(book_id.length() > 0) 
					intent.putExtra("bi" ,  book_id);
				if(page_no.length() > 0) 
					intent.putExtra("p" ,  page_no);
				if(getbtn.length() > 0) 
					intent.putExtra("getbtn" ,  getbtn);
				startActivity(intent);
				finish();
			}
			
		} else if(v == mCloseBtn) {
			// Close simply ends the popup without starting anything.
			finish();
		} 
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

}
