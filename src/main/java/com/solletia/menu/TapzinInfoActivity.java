/*
 * Shows the app name and the installed version name read from the PackageManager, then sets up the
 * action bar. The options menu is empty, and any selected item acts as back.
 */
package com.solletia.menu;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.solletia.common.BaseActivity;
import com.solletia.tapzinp.R;

/**
 * 탭진 정보 : 앱 이름과 버전.
 */
public class TapzinInfoActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tapzin_info);

		// If the package lookup throws, the version stays empty and the label appears with no
		// number.
		String sAppVer = "";
		try {
			sAppVer = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
		}
		((TextView) findViewById(R.id.txtAppName)).setText(getResources().getString(R.string.app_name));
		((TextView) findViewById(R.id.txtVersion)).setText(getResources().getString(R.string.LABEL_CURRENT_VER) + "  " + sAppVer);

		actionBarHelper = createActionBarHelper();
		actionBarHelper.init();
		setTitle(getResources().getString(R.string.TITLE_TAPZIN_INFO));
		setActionBar(getResources().getString(R.string.TITLE_TAPZIN_INFO));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every selected item goes back, whatever its id.
		onBackPressed();
		return false;
	}
}
