/*
 * Shows the support mail address and opens a mail chooser addressed to it, with a preset subject,
 * when the button is pressed. The options menu is left empty, and any selected item, such as the
 * action bar's up button, acts as back.
 */
package com.solletia.menu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.solletia.common.BaseActivity;
import com.solletia.tapzinp.R;

/**
 * 문의하기 : 탭진 고객센터로 메일을 보낸다.
 */
public class ContactUsActivity extends BaseActivity {
	private static final String TAPZIN_MAIL = "support@publisher.example";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_us);

		((TextView) findViewById(R.id.txtMail)).setText(TAPZIN_MAIL);
		findViewById(R.id.btnMail).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// ACTION_SENDTO with a mailto: URI limits the chooser to mail apps; only the
				// subject is filled in.
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + TAPZIN_MAIL));
				intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.MSG_CONTACT_SUBJECT));
				startActivity(Intent.createChooser(intent, getResources().getString(R.string.LABEL_CONTACT_MAIL)));
			}
		});

		// The action bar helper is set up after setContentView, once the layout exists.
		actionBarHelper = createActionBarHelper();
		actionBarHelper.init();
		setTitle(getResources().getString(R.string.TITLE_CONTACT_US));
		setActionBar(getResources().getString(R.string.TITLE_CONTACT_US));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items, so the menu stays empty.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every selected item goes back, whatever its id.
		onBackPressed();
		return false;
	}
}
