/*
 * Activity that only shows the activity_feed_web layout, with no logic of its own.
 */
package com.solletia.tapzinp;

import android.app.Activity;
import android.os.Bundle;

public class FeedWebActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_web);
	
		
	}
}
