/*
 * Popup activity that shares the selected magazine pages by email or through the Facebook, Twitter
 * and Kakao connector activities. onCreate runs viewLoad, which sizes the window and reads the
 * intent extras, and then imageLoad, which takes each page's bitmap from the page cache. If any
 * bitmap is not ready, a progress layout is shown and the missing page indexes are registered with
 * TapzinHelper, whose sendReceiver calls imageLoad again as pages arrive. Once every bitmap is
 * present, each page is captioned and saved to a file, and the email path later attaches these
 * files by the same one-based page number.
 */
package com.solletia.common;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solletia.constants.C;
import com.solletia.constants.Log;
import com.solletia.facebookcon.FacebookConnActivity;
import com.solletia.kakaocon.KakaoConnActivity;
import com.solletia.tapzinp.R;
import com.solletia.twittercon.TwitterConActivity;
import com.solletia.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;

public class PdfViewerMenuShare extends BaseActivity implements View.OnClickListener {

	private static final String		TAG			= "PdfViewerMenuShare";
	
	private Button btnShareEmail, btnShareFacebook, btnShareTwitter,btnShareKakao, btnPdfMenuShareClose;
	/**
	 * Message parts and magazine name, issue, id and PDF path read from the intent; sScrap is
	 * rebuilt for each page caption.
	 */
	private String					sText, sSubject, sTapzinEditText, sScrap, sMGZNM, sMGZHO, sMgzId, sMgzURL;
	private ImageView				imgShareLeft, imgShareRight;
	private LinearLayout			layoutSharePg, layoutShareView;

	/**
	 * Zero-based page numbers from the "SharePageNo" extra; the +1 used for captions and file
	 * names turns them into one-based numbers.
	 */
	private ArrayList<Integer>		arrpageNo;
	/**
	 * Indexes of pages whose cached bitmap was null; handed to TapzinHelper.setReceiver, which
	 * copies this same list and then clears it.
	 */
	private ArrayList<Integer>		arrEmptyPageNo;
	/**
	 * Attachment URIs for the email intent; cleared in onResume so that returning to this screen
	 * does not add duplicates.
	 */
	private ArrayList<Uri>			uris		= new ArrayList<Uri>();
	/**
	 * Bitmaps kept parallel to arrpageNo by position; allocated once, so later imageLoad calls
	 * fill the remaining slots instead of reallocating.
	 */
	private Bitmap[]				arrBmp		= null;

	/**
	 * Set by imageLoad when at least one page bitmap is still missing.
	 */
	private boolean					bWait		= false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pdf_menu_share_new);
		sTapzinEditText = UiHelper.checkEmpty(getResources().getString(R.string.MSG_SHARE));
		// viewLoad must run first, because imageLoad needs arrpageNo and the views that viewLoad
		// looks up.
		viewLoad();
		imageLoad();
		// Registers for page-load notifications only when imageLoad found gaps; later imageLoad
		// calls made through sendReceiver do not register again.
		if (bWait)
		{
			TapzinHelper.setReceiver(this, arrEmptyPageNo);
		}
	}

	/**
	 * 각종 리소스 로드
	 */
	public void viewLoad() {

		btnPdfMenuShareClose = (Button) findViewById(R.id.btnPdfMenuShareClose);

		btnShareEmail = (Button) findViewById(R.id.btnPdfMenuShare_Email);
		btnShareFacebook = (Button) findViewById(R.id.btnPdfMenuShare_FaceBook);
		btnShareTwitter = (Button) findViewById(R.id.btnPdfMenuShare_Twitter);
		btnShareKakao = (Button) findViewById(R.id.btnPdfMenuShare_Kakao);
		
		// 서비스 코드 439 일때는 SNS 공유 버튼 안보이게
		if(getResources().getString(R.string.SERVICE_CODE_HOME).equals("439")){
			btnShareFacebook.setVisibility(View.GONE);
			btnShareTwitter.setVisibility(View.GONE);
			btnShareKakao.setVisibility(View.GONE);
		}
		
				
		imgShareLeft = (ImageView) findViewById(R.id.imgShareLeft);
		imgShareRight = (ImageView) findViewById(R.id.imgShareRight);
		layoutSharePg = (LinearLayout) findViewById(R.id.layoutSharePg);
		layoutShareView = (LinearLayout) findViewById(R.id.layoutShareView);

		// Missing extras leave these fields null; a null or empty page list makes imageLoad return
		// before it touches any view.
		Intent intent_share = getIntent();
		sSubject = intent_share.getStringExtra("ShareSubject");
		sText = intent_share.getStringExtra("ShareText");
		arrpageNo = intent_share.getIntegerArrayListExtra("SharePageNo");
		sMGZNM = intent_share.getStringExtra("ShareMGZNM");
		sMGZHO = intent_share.getStringExtra("ShareMGZHO");
		sMgzId = intent_share.getStringExtra("ShareMGZID");
		sMgzURL = intent_share.getStringExtra("PDFURLPATH");

		btnPdfMenuShareClose.setOnClickListener(this);
		btnShareEmail.setOnClickListener(this);
		btnShareFacebook.setOnClickListener(this);
		btnShareTwitter.setOnClickListener(this);
		btnShareKakao.setOnClickListener(this);
		

		// The popup keeps a fixed height; in portrait its width is the screen width less two
		// m_gap10 gaps, e.g. 720 minus 2x15 gives 690, while landscape uses the fixed
		// w_tapzin_share width.
		int screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
		int iScreenH = getResources().getDimensionPixelSize(R.dimen.h_tapzin_share);
		int iScreenW = getResources().getDimensionPixelSize(R.dimen.w_tapzin_share);
		int iMargin = getResources().getDimensionPixelSize(R.dimen.m_gap10)*2;

		if (screenHeight > screenWidth) {
			Window win = getWindow();
			win.setLayout(screenWidth - iMargin, iScreenH);
		} else {
			Window win = getWindow();
			win.setLayout(iScreenW, iScreenH);
		}
	}

	/**
	 * 이미지 로드 및 페이지 번호 삽입
	 */
	public void imageLoad() {
		if (arrpageNo == null || arrpageNo.size() == 0)
			return;

		if (arrBmp == null)
		{
			arrBmp = new Bitmap[arrpageNo.size()];
		}

		Integer pageNo;
		// Reset before each pass so that it reflects only this pass's results.
		bWait = false;
		for (int i = 0; i < arrpageNo.size(); i++) {
			pageNo = arrpageNo.get(i);
			Page page = PageManager.getPage(pageNo);
			// Pages unknown to PageManager are skipped without setting a wait, and their slot
			// stays null.
			if (page != null)
			{
				Bitmap bmp = page.nodes.cache.holder.getBitmap();
				if (bmp != null)
				{
					arrBmp[i] = bmp;
				}
				else
				{
					bWait = true;
					if (arrEmptyPageNo == null)
					{
						arrEmptyPageNo = new ArrayList<Integer>();
					}
					// Records page.index; sendReceiver later compares this value against the page
					// number it is given.
					arrEmptyPageNo.add(page.index);
				}
			}
		}

		Paint p = new Paint();
		p.setFlags(Paint.ANTI_ALIAS_FLAG);

		int iResH, iResW;
		iResW = getResources().getDimensionPixelSize(R.dimen.w_coverL);
		iResH = getResources().getDimensionPixelSize(R.dimen.h_coverL);
		if (arrBmp.length > 0)
		{
			// The first page becomes the left thumbnail and the second the right; with a single
			// page the right view is hidden.
			BitmapDrawable drawableL = FileUtil.getThumbmailDrawable(arrBmp[0], iResW, iResH, C.ALIGN_LEFT, 0, p);
			imgShareLeft.setBackgroundDrawable(drawableL);
		}

		if (arrBmp.length > 1)
		{
			BitmapDrawable drawableR = FileUtil.getThumbmailDrawable(arrBmp[1], iResW, iResH, C.ALIGN_RIGHT, 0, p);
			imgShareRight.setBackgroundDrawable(drawableR);
		}
		else
		{
			imgShareRight.setVisibility(View.GONE);
		}
		
		// While any page is missing, the progress layout is shown instead of the share view and
		// nothing is saved.
		if (bWait)
		{
			layoutSharePg.setVisibility(View.VISIBLE);
			layoutShareView.setVisibility(View.GONE);
		}
		else
		{
			layoutSharePg.setVisibility(View.GONE);
			layoutShareView.setVisibility(View.VISIBLE);

			int iAttch = 0;
			for (int i = 0; i < arrBmp.length; i++) {
				if (arrBmp[i] != null) {
					// Draws on a mutable copy so the cached page bitmap is left unchanged; the
					// copy is recycled after it is saved.
					Bitmap bmpAttach = arrBmp[i].copy(Bitmap.Config.ARGB_8888, true);
					Canvas canvasAttach = new Canvas(bmpAttach);

					p.setARGB(255, 127, 127, 127);
					int width=((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();

					p.setTextSize(11);
					if (UiHelper.sLang.equalsIgnoreCase("KR") || UiHelper.sLang.equalsIgnoreCase("JP")) {
						// The caption joins magazine name, issue and one-based page, e.g. page
						// index 4 gives ", 5" before the MSG_SCRAPT suffix; only the prefix
						// changes by language.
						sScrap = sMGZNM + " - " + sMGZHO + ", " + (arrpageNo.get(i) + 1) + getResources().getString(R.string.MSG_SCRAPT);
					} else if (UiHelper.sLang.equalsIgnoreCase("CN")){
						sScrap = "在" + sMGZNM + " - " + sMGZHO + ", " + (arrpageNo.get(i) + 1) + getResources().getString(R.string.MSG_SCRAPT);
					} else {
						sScrap = "Scrap" + sMGZNM + " - " + sMGZHO + ", " + (arrpageNo.get(i) + 1) + getResources().getString(R.string.MSG_SCRAPT);
					}

					int iTextWidth = getTextWidth(p, sScrap);
					int iTextHeight = 25;

					// Both width branches draw the same gray band, and only when exactly one page
					// is shared; the band runs from x 0 to the padded caption width across the
					// bottom 25 pixels.
					if (width <= 480){
						if (arrBmp.length == 1) {
							canvasAttach.drawRect(new Rect(iAttch, bmpAttach.getHeight() - iTextHeight, iTextWidth, bmpAttach.getHeight()), p);
						}
					} else {
						if (arrBmp.length == 1) {
							canvasAttach.drawRect(new Rect(iAttch, bmpAttach.getHeight() - iTextHeight, iTextWidth, bmpAttach.getHeight()), p);
						}
					}
					
					p.setColor(Color.WHITE);
					// The text baseline sits 10 pixels above the bottom edge, inside the band.
					canvasAttach.drawText(sScrap, 5, bmpAttach.getHeight() - 10, p);
					
					// Saved under the one-based page number, the same number that
					// FileUtil.getFileadd receives when the email path builds its attachments.
					FileUtil.saveShare(bmpAttach, (arrpageNo.get(i) + 1));
					
					if (bmpAttach != null)
					{
						bmpAttach.recycle();
					}

				}
			}
		}
	}

	/**
	 * Returns the measured text width truncated to int plus a 20-pixel margin, e.g. 93.7 becomes
	 * 113.
	 */
	public int getTextWidth(Paint pt, String sText) {
		float fText = pt.measureText(sText);
		float fRet = fText;
		int margin = 20;
		return Float.valueOf(fRet).intValue() + margin;
	}

	@Override
	public void onBackPressed()
	{
		// Unregisters before finishing so that sendReceiver stops calling imageLoad on this
		// activity.
		TapzinHelper.setReceiver(null, null);
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (arrBmp != null)
		{
			// Only drops the array; its bitmaps came from page cache holders and are not recycled
			// here.
			arrBmp = null;
		}
		Log.e(TAG, "onDestroy............");
	}

	@Override
	public void onClick(View v) {

		Intent intent = null;

		switch (v.getId()) {
		case R.id.btnPdfMenuShareClose:
			TapzinHelper.setReceiver(null, null);
			finish();
			break;
		case R.id.btnPdfMenuShare_Email:
			// Sends an HTML body with a download link and one attachment for each shared page,
			// taken from the files that imageLoad saved.
			intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			intent.setType("text/html");
			intent.putExtra(Intent.EXTRA_SUBJECT, sSubject);
			String sTemp = sText + "\n\n" + sTapzinEditText;

			sTemp = sTemp + "<BR><BR><a href='http://magazine-app.example/app/'>";
			sTemp = sTemp + getResources().getString(R.string.MSG_TAPZINAPP_DOWNLOAD);
			intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(sTemp + "</a>"));

			for (int i = 0; i < arrpageNo.size(); i++) {
				Uri u = Uri.fromFile(new File(FileUtil.getFileadd((arrpageNo.get(i) + 1))));
				uris.add(u);
			}

			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

			startActivity(intent);
			TapzinHelper.setReceiver(null, null);
			finish();
			break;
		case R.id.btnPdfMenuShare_FaceBook:
			int sendFlag = getNetworkState();
			// With no network, the alert is shown and the popup stays open.
			if (sendFlag == C.NETWORKSTATE_NO) {
				alertNetworkError(false);
				break;
			}
			String sTemp2 = sText + "\n\n" + sTapzinEditText;
			sTemp2 = sTemp2 + "\n\n";
			sTemp2 = sTemp2 + getResources().getString(R.string.MSG_TAPZINAPP_DOWNLOAD);
			sTemp2 = sTemp2 + "\n http://magazine-app.example/app/";
			
			// The connector receives the plain message, the zero-based page list and a share
			// marker; unlike Facebook and Kakao, Twitter is not given the magazine id.
			intent = new Intent(PdfViewerMenuShare.this, FacebookConnActivity.class);
			intent.putExtra("name", sText + "\n\n" + sTapzinEditText);
			intent.putExtra("image", arrpageNo);
			intent.putExtra("share","share");
			intent.putExtra("sMgzId", sMgzId);
			startActivity(intent);
			finish();
			break;
			
		case R.id.btnPdfMenuShare_Twitter:
			int sendFlag2 = getNetworkState();
			if (sendFlag2 == C.NETWORKSTATE_NO) {
				alertNetworkError(false);
				break;
			}
			
			String sTemp3 = sText + "\n\n" + sTapzinEditText;
			sTemp3 = sTemp3 + "\n\n";
			sTemp3 = sTemp3 + getResources().getString(R.string.MSG_TAPZINAPP_DOWNLOAD);
			sTemp3 = sTemp3 + "\n http://magazine-app.example/app/";
			
			intent = new Intent(PdfViewerMenuShare.this, TwitterConActivity.class);
			intent.putExtra("name", sText + "\n\n" + sTapzinEditText);
			intent.putExtra("image", arrpageNo);
			intent.putExtra("share","share");
			startActivity(intent);
			finish();
			break;

		case R.id.btnPdfMenuShare_Kakao:
			int sendFlag3 = getNetworkState();
			if (sendFlag3 == C.NETWORKSTATE_NO) {
				alertNetworkError(false);
				break;
			}
			
			
			String sTemp4 = sText + "\n\n" + sTapzinEditText;
			sTemp4 = sTemp4 + "\n\n";
			sTemp4 = sTemp4 + getResources().getString(R.string.MSG_TAPZINAPP_DOWNLOAD);
			sTemp4 = sTemp4 + "\n http://magazine-app.example/app/";
			
			intent = new Intent(PdfViewerMenuShare.this, KakaoConnActivity.class);
			intent.putExtra("name", sText + "\n\n" + sTapzinEditText);
			intent.putExtra("image", arrpageNo);
			intent.putExtra("share","share");
			intent.putExtra("sMgzId", sMgzId);
			startActivity(intent);
			finish();
			break;
			
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		uris.clear();
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Repeats the window sizing from viewLoad so that the popup width follows the new
		// orientation.
		int screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
		int iScreenH = getResources().getDimensionPixelSize(R.dimen.h_tapzin_share);
		int iScreenW = getResources().getDimensionPixelSize(R.dimen.w_tapzin_share);
		int iMargin = getResources().getDimensionPixelSize(R.dimen.m_gap10)*2;
		
		if (screenHeight > screenWidth) {
			Window win = getWindow();
			win.setLayout(screenWidth - iMargin, iScreenH);
		} else {
			Window win = getWindow();
			win.setLayout(iScreenW, iScreenH);
		}
	}


	/**
	 * Scales the longer side down to maxResolution and keeps the aspect ratio, e.g. 2000x1000 with
	 * 1000 gives 1000x500; squares take the height branch, and images already within the limit
	 * come back at their own size.
	 */
	public Bitmap resizeBitmapImage(Bitmap _bmpSource, int maxResolution){

		int iWidth = _bmpSource.getWidth();
		int iHeight = _bmpSource.getHeight();
		int inewWidth = iWidth ;
		int inewHeight = iHeight ;
		float rate = 0.0f;

		if(iWidth > iHeight ) {
			if(maxResolution < iWidth ){
				rate = maxResolution / (float) iWidth ;
				inewHeight = (int) (iHeight * rate);
				inewWidth = maxResolution;
			}
		} else {
			if(maxResolution < iHeight ){
				rate = maxResolution / (float) iHeight ;
				inewWidth = (int) (iWidth * rate);
				inewHeight = maxResolution;
			}
		}

		return Bitmap.createScaledBitmap( 
				_bmpSource, inewWidth, inewHeight, true);
	}


}
