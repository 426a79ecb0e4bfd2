/*
 * Shows the preview images of one item as pages in a ViewFlipper, moved by buttons or a horizontal
 * fling. onCreate reads the image URLs and ids from the intent and builds the animations, buttons
 * and gesture detector. After about 300 ms it fills the flipper with one ImageView per URL, and
 * after about 600 ms it jumps to the starting page. Images already on disk load at once; the
 * others are requested through downloadFile, and the handler fills their views when each download
 * reports back. iCurPos is the page index that show, the buttons, the fling and setPageNo all read
 * and update.
 */
package com.solletia.tapzinp;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.analytics.tracking.android.EasyTracker;
import com.solletia.common.BaseActivity;
import com.solletia.common.UiHelper;
import com.solletia.constants.C;
import com.solletia.data.ImageCoverInfo;
import com.solletia.utils.FileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class PreviewActivity extends BaseActivity implements View.OnClickListener {

	private final String TAG = PreviewActivity.class.getSimpleName();

	private LinearLayout layoutgallery;
	private ViewFlipper viewFlipper;
	/**
	 * Zero-based index of the displayed child; setPageNo shows it plus one.
	 */
	private int iCurPos = 0;
	/**
	 * Last step difference used in show; the in and out animations are reassigned only when this
	 * changes.
	 */
	private int iDirectionX = 0;
	private GestureDetector mGestureDetector;
	private boolean bInitCom = false;
	private ScrollView scrollContent;
	private Animation aniLeftIn, aniLeftOut, aniRightIn, aniRightOut;
	private Button btnClose, btnLeft, btnRight;
	private TextView txtTitle;
	/**
	 * Keyed by the local full path of each image still being downloaded, so the handler can find
	 * the view when a download reports that path.
	 */
	private HashMap<String, ImageView> hashImageView = new HashMap<String, ImageView>();
	private Handler handler;
	public String sMGZID = "", sMGZNM = "", sMGZHO = "", sBOOKID = "";
	private String sLocalPath = "";
	private ArrayList<String> arrPreviewPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView( R.layout.preview );

		Intent intent = getIntent();
		// Each entry is an image URL, and each becomes one page in list order.
		if (intent.hasExtra("KEY.PREVIEW.PATH")) {
			arrPreviewPath = intent.getStringArrayListExtra("KEY.PREVIEW.PATH");
		}

		sMGZID = UiHelper.checkEmpty(intent.getStringExtra("MGZID"));
		sMGZNM = UiHelper.checkEmpty(intent.getStringExtra("MGZNM"));
		sMGZHO = UiHelper.checkEmpty(intent.getStringExtra("MGZHONM"));

		sBOOKID = UiHelper.checkEmpty(intent.getStringExtra("BOOKID"));
		// Zero-based starting page, defaulting to the first page.
		iCurPos = intent.getIntExtra("INIT_PAGENO", 0);
		// File names are appended to this prefix directly, with no separator added.
		sLocalPath = FileUtil.getPreviewPath(sMGZID);

		arrPreviewPath.size();
		
		initComponents();
		initHandler();

		// Runs after createImageView's 300 ms post has added the children; show ignores any
		// position not below getChildCount, so an earlier call would do nothing.
		viewFlipper.postDelayed(new Runnable() {
			@Override
			public void run() {
				show(iCurPos);
			}
		}, 600);

		setPageNo();

		trackThis();
	}

	private void initComponents() {
		if (!bInitCom) {
			bInitCom = true;

			// Each animation is loaded only once and then reused by show.
			if (aniLeftIn == null) {
				aniLeftIn = AnimationUtils.loadAnimation(this, R.anim.left_in);
			}

			if (aniLeftOut == null) {
				aniLeftOut = AnimationUtils.loadAnimation(this, R.anim.left_out);
			}

			if (aniRightIn == null) {
				aniRightIn = AnimationUtils.loadAnimation(this, R.anim.right_in);
			}

			if (aniRightOut == null) {
				aniRightOut = AnimationUtils.loadAnimation(this, R.anim.right_out);
			}

			txtTitle = (TextView) findViewById(R.id.txtTitle);
			btnClose = (Button) findViewById(R.id.btnClose);
			btnClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					exitActivity();
				}
			});

			btnLeft = (Button) findViewById(R.id.btnLeft);
			btnLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					show(iCurPos - 1);
				}
			});
			btnLeft.setAlpha(0.5F);

			btnRight = (Button) findViewById(R.id.btnRight);
			btnRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					show(iCurPos + 1);
				}
			});
			btnRight.setAlpha(0.5F);

			GestureDetector.SimpleOnGestureListener simpleGestureListener = new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onDoubleTap(MotionEvent e) {
					return false;
				}

				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
					// A fast fling to the left (velocityX <= -500) shows the next page and one to
					// the right (>= 500) the previous page; for example velocityX -800 calls
					// show(iCurPos + 1), while -300 changes nothing but the event is still
					// consumed.
					float SNAP_VELOCITY = 500;

					int left = 0;
					int right = 0;
					boolean showNextPage = false;
					boolean showPreviousPage = false;

					if (velocityX >= SNAP_VELOCITY) {
						right = -1;
					}
					else if (velocityX <= -SNAP_VELOCITY) {
						left = 1;
					}
					
					if (left > 0) {
						showNextPage = true;
					}
					else if (right < 0) {
						showPreviousPage = true;
					}
					if (showNextPage) {
						show(iCurPos + 1);
					}
					else if (showPreviousPage) {
						show(iCurPos - 1);
					}
					return true;
				}
			};

			mGestureDetector = new GestureDetector(this, simpleGestureListener);

			viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);

			// Delayed so that initHandler, called after this method returns, has assigned the
			// handler that createImageView passes to downloadFile.
			viewFlipper.postDelayed(new Runnable() {
				@Override
				public void run() {
					createImageView();
				}
			}, 300);
		}
	}

	@Override
	public void onBackPressed() {
		exitActivity();
	}

	public void exitActivity() {
		// Set before cleanup so that download messages arriving after this point are dropped by
		// the handler.
		super.bDestroy = true;
		clearMagazineDrawable();
		finish();
	}

	/**
	 * Recycles the bitmaps held by every flipper child and by every pending-download view, then
	 * drops the views; when the map is null or empty the method returns before the final
	 * checkMemory call.
	 */
	public void clearMagazineDrawable() {
		checkMemory();

		if (viewFlipper != null) {
			int iCnt = viewFlipper.getChildCount();
			for (int i = 0; i < iCnt; i++) {
				ImageView view = (ImageView) viewFlipper.getChildAt(i);
				if (view != null) {
					BitmapDrawable drawable = (BitmapDrawable) view.getDrawable();
					if (drawable != null) {
						Bitmap bmp = drawable.getBitmap();
						if (bmp != null) {
							bmp.recycle();
						}
					}
				}
			}
			// Removing the children stops the flipper from drawing bitmaps that were just
			// recycled.
			viewFlipper.removeAllViews();
		}

		if (hashImageView != null && hashImageView.size() != 0) {
			Iterator<String> iterator = hashImageView.keySet().iterator();

			// Iterate through the HashMap keys using the hasNext()
			while (iterator.hasNext()) {
				String sCoverPath = iterator.next();
				if (sCoverPath != null) {
					ImageView view = hashImageView.get(sCoverPath);
					if (view != null) {
						BitmapDrawable drawable = (BitmapDrawable) view.getDrawable();
						if (drawable != null) {
							Bitmap bmpBg = drawable.getBitmap();
							if (bmpBg != null) {
								bmpBg.recycle();
							}
						}
					}
				}
			}
			hashImageView.clear();
			hashImageView = null;
		}
		else {
			return;
		}

		checkMemory();
	}

	private void setPageNo() {
		// For example, iCurPos 2 with five paths shows "3/5".
		String sTotal = String.valueOf(arrPreviewPath != null ? arrPreviewPath.size() : 0);
		String sCurPage = String.valueOf(iCurPos + 1);
		txtTitle.setText(sCurPage + "/" + sTotal);
	}

	/**
	 * Children are added in list order, so each child's index equals its URL's index in
	 * arrPreviewPath, which show relies on.
	 */
	private void createImageView() {
		int iCnt = arrPreviewPath.size();
		for (int i = 0; i < iCnt; i++) {
			String sUrl = arrPreviewPath.get(i);
			String sName = FileUtil.getFileNameFromURL(sUrl);
			String sLocalFullPath = sLocalPath + sName;

			boolean bExist = FileUtil.exist(sLocalFullPath);

			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));

			if (!bExist) {
				// The key must match the path the download later reports, because the handler
				// looks the view up by that path.
				hashImageView.put(sLocalFullPath, imageView);
				downloadFile(handler, sUrl, sLocalPath, 0);
			}
			else {
				imageView.setImageURI(Uri.parse(sLocalFullPath));
			}
			viewFlipper.addView(imageView);
		}
	}

	/**
	 * Positions outside [0, child count) are ignored, which stops the buttons and flings at the
	 * first and last pages.
	 */
	private void show(int position) {
		int iCnt = viewFlipper.getChildCount();

		if (position < iCnt && position >= 0) {
			// A positive value means moving forward and uses the left animations; for example,
			// going from page 1 to 2 gives 1, and from 2 back to 1 gives -1.
			int direction = position - iCurPos;

			if (direction != iDirectionX) {
				iDirectionX = direction;
				if (iDirectionX > 0) {
					viewFlipper.setInAnimation(aniLeftIn);
					viewFlipper.setOutAnimation(aniLeftOut);
				}
				else {
					viewFlipper.setInAnimation(aniRightIn);
					viewFlipper.setOutAnimation(aniRightOut);
				}
			}

			iCurPos = position;
			viewFlipper.setDisplayedChild(position);

			// Without the buttons the method returns before the title is updated.
			if (btnRight == null || btnLeft == null) {
				return;
			}

			// With 4 children, position 3 hides the right button, and position 0 hides the left
			// one.
			if (position < iCnt - 1) {
				btnRight.setVisibility(View.VISIBLE);
			}
			else {
				btnRight.setVisibility(View.INVISIBLE);
			}

			if (position > 0) {
				btnLeft.setVisibility(View.VISIBLE);
			}
			else {
				btnLeft.setVisibility(View.INVISIBLE);
			}

			setPageNo();
		}
	}

	/**
	 * Applies the image from a local path with the same scale type and fill-parent layout that
	 * createImageView uses.
	 */
	private void loadImage(ImageView imageview, String sPath) {
		imageview.setImageURI(Uri.parse(sPath));
		imageview.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageview.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
	}

	@Override
	public void onClick(View v) {
		// These cases call finish directly, without the bitmap recycling done by exitActivity.
		switch (v.getId()) {
		case R.id.gallery_layout:
			finish();
			break;
		case R.id.imgbtnGalleryCLose:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every touch reaching the activity, but its result is ignored and the
		// superclass result is returned.
		mGestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	/**
	 * Turns each two-character sequence backslash-n into a real newline, then replaces each
	 * backslash-quote with a plain quote; for example, a\nb (with a literal backslash) becomes
	 * "a", a newline, and "b".
	 */
	public String getConvertText(String sText) {
		int pos = sText.indexOf("\\n");
		if (pos >= 0) {
			String str = "";
			String sTemp = sText;
			int iStart = 0;

			while (pos >= 0) {
				// A newline is added only once text has been collected, so empty leading segments
				// produce no blank lines.
				if (str.length() > 0) {
					str = str + "\n";
				}
				str = str + sTemp.substring(iStart, pos);
				sTemp = sTemp.substring(pos + 2);
				pos = sTemp.indexOf("\\n");
			}
			if (sTemp.length() > 0) {
				str = str + "\n" + sTemp;
			}
			return str.replaceAll("\\\\\"", "\"");
		}
		else {
			return sText.replaceAll("\\\\\"", "\"");
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Messages are dropped once exitActivity has set bDestroy.
				if (bDestroy)
					return;

				ImageView imgView = null;

				if (msg.what == C.RET_DOWNLOAD) {
					// On success, msg.obj is the local full path, which is also the hashImageView
					// key.
					if (msg.arg1 == C.DOWNLOAD_SUCCESS) { // DOWN LOAD SUCCEED
						String sRet = (String) msg.obj;
						if (sRet != null) {
							hideSpinner();

							FileUtil.getFileNameFromURL(sRet);
							String sLocalFullPath = sRet;

							imgView = hashImageView.get(sLocalFullPath);
							imgView.setImageURI(Uri.parse(sLocalFullPath));
						}
					}
					else {
						// On failure, msg.obj is the source URL; the spinner is hidden and a
						// failure alert is shown.
						String sUrl = (String) msg.obj;
						String extention = sUrl.substring(sUrl.lastIndexOf(".") + 1, sUrl.length());
						extention.toLowerCase();

						hideSpinner();

						alert(PreviewActivity.this.getResources().getString(R.string.MSG_IMG_DOWNLOAD_FAIL));
					}
				}
				else if (msg.what == C.RET_IMAGE_TASK) {
					ImageCoverInfo retObj = (ImageCoverInfo) msg.obj;
				}
			}

		};

	}

	/**
	 * A view is sent only when a tracker exists and BOOKID is not empty, named as the resource
	 * prefix plus "name(id)/issue(bookid)". Any Exception thrown while building or sending it is
	 * caught and ignored.
	 */
	private void trackThis() {
		try {
			if (UiHelper.tracker != null) {
				if (!UiHelper.isEmpty(sBOOKID)) {
					String sName = getResources().getString(R.string.GOOGLE_ANALYTICS_TAPZIN_PREVIEW);
					sName += sMGZNM + "(" + sMGZID + ")" + "/";
					sName += sMGZHO + "(" + sBOOKID + ")";

					EasyTracker.getInstance().activityStart(this);
					UiHelper.tracker.sendView(sName);
				}
			}
		} catch (NullPointerException e) {
		} catch (Exception e) {
		}
	}
}
