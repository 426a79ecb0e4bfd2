/*
 * Shows a place's title, name, address and phone from the intent extras. The view button hands the
 * place to a map app as a geo: URI, and any other click closes the screen.
 */
package com.solletia.smartobject;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.solletia.common.TapzinHelper;
import com.solletia.tapzinp.R;

/**
 * 지도 태그 : 장소(제목, 이름, 주소, 전화)를 보여주고 위치를 지도 앱에 geo: 로 넘긴다.
 */
public class SmartTagMapV2 extends Activity implements View.OnClickListener {
	private String sName, sAddress, sLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.smart_map);

		Intent intent = getIntent();
		sName = TapzinHelper.checkEmpty(intent.getStringExtra("name"));
		sAddress = TapzinHelper.checkEmpty(intent.getStringExtra("address"));
		// Spaces are removed so "37.5, 127.0" becomes "37.5,127.0", which fits directly into the
		// geo: URI.
		sLocation = TapzinHelper.checkEmpty(intent.getStringExtra("location")).replace(" ", "");

		((TextView) findViewById(R.id.txtMapTitle)).setText(TapzinHelper.checkEmpty(intent.getStringExtra("title")));
		((TextView) findViewById(R.id.txtMapName)).setText(sName);
		((TextView) findViewById(R.id.txtMapAddress)).setText(sAddress);
		((TextView) findViewById(R.id.txtMapTel)).setText(TapzinHelper.checkEmpty(intent.getStringExtra("tel")));
		findViewById(R.id.btnMapView).setOnClickListener(this);
		findViewById(R.id.btnMapClose).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnMapView) {
			// 좌표(위도,경도)가 있으면 좌표로, 없으면 주소로 찾는다
			String sGeo;
			if (sLocation.length() > 0) {
				// For location "37.5,127.0" and name "Cafe", this gives
				// geo:37.5,127.0?q=37.5%2C127.0(Cafe), where the query labels the pin with the
				// name.
				sGeo = "geo:" + sLocation + "?q=" + Uri.encode(sLocation + "(" + sName + ")");
			} else {
				// Without coordinates, the 0,0 form asks the map app to search for the encoded
				// address.
				sGeo = "geo:0,0?q=" + Uri.encode(sAddress);
			}
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sGeo)));
		} else {
			// Any view other than the view button, here the close button, finishes the screen.
			finish();
		}
	}
}
