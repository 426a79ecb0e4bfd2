/*
 * Shows an editable share text taken from the "name" extra and thumbnails of the pages listed in
 * the "image" extra. The share button hands the text and the first page's image file to the
 * Twitter app with ACTION_SEND. onCreate reads the protected iLayout and iTitle, so a subclass can
 * set them in its own field initializers.
 */
package com.solletia.twittercon;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solletia.common.BaseActivity;
import com.solletia.common.UiHelper;
import com.solletia.tapzinp.R;
import com.solletia.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 트위터 공유 : 글과 페이지 이미지를 보여주고 트위터 앱에 ACTION_SEND 로 넘긴다.
 * 카카오톡, 페이스북 공유 화면도 이 화면에 보내는 방법(share)만 바꿔 쓴다.
 */
public class TwitterConActivity extends BaseActivity {
	protected EditText editShareText;
	protected ArrayList<Integer> arrPageNo;
	protected int iLayout = R.layout.sns_share;
	protected int iTitle = R.string.LABEL_TWITTER;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(iLayout);

		// A missing extra becomes an empty list, so no images are shown and share() sends the text
		// alone.
		arrPageNo = getIntent().getIntegerArrayListExtra("image");
		if (arrPageNo == null) {
			arrPageNo = new ArrayList<Integer>();
		}
		editShareText = (EditText) findViewById(R.id.editShareText);
		editShareText.setText(UiHelper.checkEmpty(getIntent().getStringExtra("name")));

		// 공유할 페이지 이미지 (PdfViewerMenuShare 가 저장한 파일)
		LinearLayout layoutImages = (LinearLayout) findViewById(R.id.layoutShareImages);
		for (Integer pageNo : arrPageNo) {
			ImageView img = new ImageView(this);
			// Files are looked up by the stored value plus one, so value 0 reads
			// FileUtil.getFileadd(1); share() uses the same offset.
			img.setImageBitmap(BitmapFactory.decodeFile(FileUtil.getFileadd(pageNo + 1)));
			layoutImages.addView(img, new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.w_coverL),
					getResources().getDimensionPixelSize(R.dimen.h_coverL)));
		}

		findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				share();
			}
		});

		actionBarHelper = createActionBarHelper();
		actionBarHelper.init();
		setTitle(getResources().getString(iTitle));
		setActionBar(getResources().getString(iTitle));
	}

	protected void share() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The intent is limited to the Twitter package, so when that app is absent startActivity
		// throws ActivityNotFoundException and the alert is shown instead.
		intent.setPackage("com.twitter.android");
		intent.setType("image/jpeg");
		intent.putExtra(Intent.EXTRA_TEXT, editShareText.getText().toString());
		// Only the first listed page is attached, however many are shown.
		if (arrPageNo.size() > 0) {
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(FileUtil.getFileadd(arrPageNo.get(0) + 1))));
		}
		try {
			startActivity(intent);
			// The screen closes only once the Twitter app has started; if starting fails, it stays
			// open and keeps the edited text.
			finish();
		} catch (ActivityNotFoundException e) {
			alert(getResources().getString(R.string.MSG_TWITTER_NOT_INSTALLED));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every selected item, the action bar's home button included, acts as back.
		onBackPressed();
		return false;
	}
}
