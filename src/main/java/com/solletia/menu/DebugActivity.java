/*
 * Debug screen that shows either the request/response log kept by UiHelper or a summary of cached
 * category counts. onCreate loads the log straight away. The action items, picked by title in
 * onOptionsItemSelected, reload the log, build the summary or clear the log. sData holds the last
 * loaded log text and sCurrent the built summary.
 */
package com.solletia.menu;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.solletia.common.BaseActivity;
import com.solletia.common.UiHelper;
import com.solletia.constants.Log;
import com.solletia.data.CategoryEntry;
import com.solletia.data.CategoryTab;
import com.solletia.data.TOSData;
import com.solletia.tapzinp.R;

public class DebugActivity extends BaseActivity {

	private final String TAG = "DebugActivity";

	private Handler handler;

	private MenuItem menuNext;

	private TextView txtDebug;

	/**
	 * Last text from UiHelper.getDebug; the "Copy" branch puts this on the clipboard, not the
	 * view's text.
	 */
	private String sData = "";
	/**
	 * getCurrentData appends to this on every call, and it is not cleared anywhere here.
	 */
	private String sCurrent = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.text_debug);
		
		
		
		initComponents();
	}
	
	private void initComponents(){
		txtDebug = (TextView)findViewById(R.id.txtDebug);
		

		actionBarHelper = this.createActionBarHelper();
		actionBarHelper.init();
		setTitle("DEBUG");
		setActionBar("DEBUG");
		
		getData();
	}

	private void getData() {
		sData = UiHelper.getDebug();
		txtDebug.setText(sData);
	}
	private void getCurrentData() {

		// Tabs are looked up by the service-code strings from resources; a tab that is not found
		// (null) is skipped.
		CategoryTab homeTab = TOSData.get(getResources().getString(R.string.SERVICE_CODE_HOME));
		CategoryTab mgzTab = TOSData.get(getResources().getString(R.string.SERVICE_CODE_MAGAZINE));
		
		int iCnt = 0;
		CategoryEntry category;
		if(homeTab!=null){
			// Example: a home tab with 3 categories adds "category cnt=3", a separator, then one
			// line per category with its code and magazine count.
			sCurrent +="\n[HOME] category cnt="+(homeTab.size());
			sCurrent +="\n=================================";
			iCnt = homeTab.size();
			for (int i = 0; i < iCnt; i++) {
				category = homeTab.get(i);
				sCurrent +="\ncategory("+category.getCode()+") mgz cnt="+category.size();
			}
		}
		
		if(mgzTab!=null){
			sCurrent +="\n[MAGAZINE] category cnt="+(mgzTab.size());
			sCurrent +="\n=================================";
			iCnt = mgzTab.size();
			for (int i = 0; i < iCnt; i++) {
				category = mgzTab.get(i);
				sCurrent +="\ncategory("+category.getCode()+") mgz cnt="+category.size();
			}
		}
		
		txtDebug.setText(sCurrent);
	}

	/**
	 * Copies whatever the TextView currently shows, which may be the log or the summary.
	 */
	private void copyData() {

		String sText = txtDebug.getText().toString();
		ClipboardManager clipBoard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		clipBoard.setText(sText);
		
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		exitActivity();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void exitActivity(){
		this.finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Titles are matched case-insensitively in onOptionsItemSelected, so renaming an item here
		// needs the same change there.
		menu.add("Req/RES").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.add("Current Data").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.add("Clear").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final String sMenu = item.getTitle().toString();
		Log.e(TAG, "onOptionsItemSelected] " + sMenu);

		if(sMenu.equalsIgnoreCase("Req/RES")){
			getData();
		}else{
			if(sMenu.equalsIgnoreCase("Current Data")){
				getCurrentData();
			}else if(sMenu.equalsIgnoreCase("Copy")){
				ClipboardManager clipBoard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clipBoard.setText(sData);
			}else if(sMenu.equalsIgnoreCase("Clear")){
				// Clears both the shared log in UiHelper and the local copy, so a later "Req/RES"
				// shows only new entries.
				UiHelper.clearDebug();
				sData = "";
				txtDebug.setText("");
			}else{
				// Any title not matched above, such as the home item, goes back and returns false.
				onBackPressed();
				
				return false;
			}
		}

		return true;
	}
}
