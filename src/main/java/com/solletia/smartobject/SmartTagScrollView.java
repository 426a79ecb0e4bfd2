/*
 * Shows one embedded image as a scrollable annotation. The constructor reads the tag map for the
 * image name and scroll direction, then decodes the image file. It inflates a horizontal or
 * vertical scroll layout and fills it in one of two ways. If the image reaches the maximum texture
 * size along the checked axis, it is cut into strips, one ImageView each. Otherwise the whole
 * bitmap becomes the background of imgLayout. onLayout scales the strips to the view's height
 * (horizontal) or width (vertical), and the touch listener works out the drag direction and hands
 * horizontal drags to the parent.
 */
package com.solletia.smartobject;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solletia.common.PdfViewerActivity;
import com.solletia.common.TapzinHelper;
import com.solletia.constants.Log;
import com.solletia.tapzinp.R;
import com.solletia.utils.FileUtil;

/**
 * @brief SmartTag Scroll view.
 * 
 */
public class SmartTagScrollView extends AnnotView 
{	
	/** 로그 TAG */
	private final String TAG = "SmartTagScrollView";
	
	/** 레이아웃 */
	LinearLayout layout = null;
	/** 틀 */
	View scrollView = null;
	/** 레이아웃 */
	LinearLayout imgLayout = null;
	
	/** 최대 사이즈 */
	int maxSize = 0;

	/** x좌표 */
	private float PosX;
	/** y좌표 */
	private float PosY;
	/** 첫 터치 여부 */
	private boolean isFirstTouch = true;
	/** 가로 이동 여부 */
	private boolean isTouchOrientation = false;
	/** 이름 */
	private String sName;
	/** 자동실행 */
	private String sAuto;
	/** 스크롤 방향 */
	private String sScrollDir;
	/** activity */
	public PdfViewerActivity base;
	/** 비트맵 */
	Bitmap bmp;
	/** 로그 작성 유무 */
	boolean bLog = false;
	
	/**
	 * @brief 생성자
	 * @param context
	 * @param _annot AnnotInfo
	 */
	public SmartTagScrollView(Context context, AnnotInfo _annot) 
	{
		super(context, _annot);
		
		/** activity */
		base = (PdfViewerActivity)context;
		
		Log.e(TAG, "+++ SmartTagScrollView...");

		/** SmartTagInfo */
		SmartTagInfo stTagInfo = (SmartTagInfo) annot.value;
		
		/** 이름 */
		sName = TapzinHelper.checkEmpty(stTagInfo.mapTag.get("name"));
		/** 자동실행 */
		sAuto = TapzinHelper.checkEmpty(stTagInfo.mapTag.get("autostart"));
		/** 스크롤 방향 */
		sScrollDir = TapzinHelper.checkEmpty(stTagInfo.mapTag.get("scrolldirection"));
		
		// bLog is false as declared, so these debug lines run only if that field is changed.
		if(bLog){
			Log.d(TAG, "sName : " + sName);
			Log.d(TAG, "sAuto : " + sAuto);
			Log.d(TAG, "sScrollDir : " + sScrollDir);
			Log.d(TAG, "TapzinHelper.get().getMaxTextureSize() : " + TapzinHelper.get().getMaxTextureSize());
		}

		/** 최대 사이즈 */
		maxSize = TapzinHelper.get().getMaxTextureSize();
		// A reported texture limit of 0 falls back to 2048, which keeps the strip maths below from
		// dividing by zero.
		if (maxSize == 0) 
		{
			maxSize = 2048;
		}
		
		/** 배율 */
		float fRatio = 0;
		/** 비트맵 */
		bmp = BitmapFactory.decodeFile(FileUtil.getEmbededPath() + sName);
		
		if(bLog){
			Log.d(TAG, "FileUtil.getEmbededPath() + sName : " + FileUtil.getEmbededPath() + sName);
			Log.d(TAG, "bmp.getWidth() * fRatio : " + bmp.getWidth() * fRatio);
			Log.d(TAG, "bmp.getHeight() * fRatio : " + bmp.getHeight() * fRatio);
		}
	
		/** 이름 - layout inflater */
		String inflater = Context.LAYOUT_INFLATER_SERVICE;
		/** layout inflater */
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(inflater);
		
		// Only the exact value "h" picks the horizontal layout; every other value gets the
		// vertical one.
		if(sScrollDir.equals("h"))
		{
			layout = (LinearLayout) li.inflate(R.layout.scroll_view_layout_h, null);

			scrollView = layout.findViewById(R.id.scrollViewH);
			imgLayout = (LinearLayout) layout.findViewById(R.id.scroll_view_layout_img_h);
		}
		else
		{
			layout = (LinearLayout) li.inflate(R.layout.scroll_view_layout, null);

			scrollView = layout.findViewById(R.id.scrollView1);
			imgLayout = (LinearLayout) layout.findViewById(R.id.scroll_view_layout_img);
		}
		
		// The strip count comes from ceil(width / maxSize); for example, a width of 5000 with
		// maxSize 2048 gives 3 strips.
		if (bmp != null && sScrollDir.equals("h") && bmp.getWidth() >= maxSize) 
		{
			/** 조각 개수 */
			int cnt = (int)Math.ceil((double)bmp.getWidth()/maxSize);
			/** 임시 너비 */
			int tmpW = bmp.getWidth();
			
			// Each strip starts at x = i * maxSize and spans maxSize - 1 columns, while tmpW
			// tracks the columns still left. Tracing width 5000: tmpW goes 5000 → 2952 → 904, and
			// the last strip, at x = 4096, is cut down to 904 so that it ends exactly at 5000.
			for(int i = 0; i < cnt; i++)
			{
				/** x좌표 */
				int x = i+((maxSize-1)*i);
				/** y좌표 */
				int y = 0;
				/** 너비 */
				int width = maxSize-1;
				/** 높이 */
				int height = bmp.getHeight();
				
				// 마지막에 처리해야하는 이미지
				if(width > tmpW){
					width = tmpW;
				}
				else
				{
					try{
						tmpW -= maxSize;
					}catch(OutOfMemoryError e){
					} catch(Exception e){
					}
				}
				
				if(bLog){
					Log.d(TAG, "x : " + x);
					Log.d(TAG, "y : " + y);
					Log.d(TAG, "width : " + width);
					Log.d(TAG, "height : " + height);
				}

				// Bitmap.createBitmap rejects a width or height of zero or less, so both are
				// clamped to at least 1.
				if(width <= 0){
					width = 1;
				}
				if(height <= 0){
					height = 1;
				} 
				
				// A strip that fails to build, including on OutOfMemoryError, is skipped without a
				// log, and the loop moves on to the next one.
				try{
					/** 비트맵 */
					Bitmap bitmap = Bitmap.createBitmap(bmp, x, y, width, height);
					
					/** Drawable */
					Drawable dr= new BitmapDrawable(bitmap);
					
					ImageView iv = new ImageView(getContext());
					
					/** LayoutParams */
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width , height);
					
					iv.setLayoutParams(layoutParams);
					iv.setBackgroundDrawable(dr);
					// The tag holds the strip's pixel length along the scroll axis. onLayout reads
					// it back as an Integer to size the strip.
					iv.setTag(width);
	
					imgLayout.addView(iv);
				}catch(OutOfMemoryError e){
				} catch(Exception e){
				}
			}
        } 
		else if(bmp != null && bmp.getHeight() >= maxSize) 
		{
			/** 조각 개수 */
			int cnt = (int)Math.ceil((double)bmp.getHeight()/maxSize);
			/** 임시 높이 */
			int tmpH = bmp.getHeight();
			
			// Mirrors the horizontal loop on the y axis: strip i starts at y = i * maxSize and
			// spans maxSize - 1 rows, and the last one is trimmed to the remaining tmpH.
			for(int i = 0; i < cnt; i++)
			{
				/** x좌표 */
				int x = 0;
				/** y좌표 */
				int y = i+((maxSize-1)*i);
				/** 너비 */
				int width = bmp.getWidth();
				/** 높이 */
				int height = maxSize-1;
				
				// 마지막에 처리해야하는 이미지
				if(height > tmpH){
					height = tmpH;
				}
				else
				{
					try{
						tmpH -= maxSize;
					}catch(OutOfMemoryError e){
					} catch(Exception e){
					}
				}
				
				try{
					/** 비트맵 */
					Bitmap bitmap = Bitmap.createBitmap(bmp, x, y, width, height);
					/** Drawable */
					Drawable dr= new BitmapDrawable(bitmap);
					ImageView iv = new ImageView(getContext());
					/** LayoutParams */
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width , height);
					
					iv.setLayoutParams(layoutParams);
					iv.setBackgroundDrawable(dr);
					iv.setTag(height);
	
					imgLayout.addView(iv);
				}catch(OutOfMemoryError e){
				} catch(Exception e){
				}
			}
        }
        else
        {
        	// Reached when neither slicing branch matched; the whole bitmap is drawn as
        	// imgLayout's background, which onLayout then stretches.
        	if( bmp != null )
			{
				/** Drawable */
				Drawable dr= new BitmapDrawable(bmp);
				imgLayout.setBackgroundDrawable(dr);
			}
        }
	
		/**
		 *  터치이벤트\n
		 *  @param View View
		 *  @param MotionEvent MotionEvent
		 */
		scrollView.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While the page itself is being scrolled, the flag is cleared and the event is
				// consumed without starting any gesture here.
				if(base.ScrollXFloat>0){ //페이지 스크롤 되는중
					base.ScrollXFloat=0;
					return true;
				}
				
				// A press records the start point and stops the parent from intercepting, so this
				// view keeps receiving moves until a direction is decided.
				if (event.getAction() == MotionEvent.ACTION_DOWN) 
				{
					System.out.println("Action_Down");
					isFirstTouch=true;
					PosX = event.getX();
					PosY = event.getY();
				    isTouchOrientation=false;
				    getParent().requestDisallowInterceptTouchEvent(true);
				}
				else if (event.getAction() == MotionEvent.ACTION_MOVE) 
				{
					if(isFirstTouch) //한번만 실행
					{
						// Horizontal wins when |dx| exceeds |dy| by more than 10 px; for example,
						// dx 30 and dy 15 qualifies. The parent may then intercept again, and
						// returning true keeps scrollView's own handling from seeing the event.
						if(Math.abs(PosX-event.getX())> Math.abs(PosY-event.getY())&& Math.abs(Math.abs(PosX-event.getX())-Math.abs(PosY-event.getY()))>10)
						{
							System.out.println("Action_Move X");
							getParent().requestDisallowInterceptTouchEvent(false);
						    isFirstTouch=false;
						    isTouchOrientation=true;

						}
						// Vertical wins under the same 10 px margin; interception stays blocked
						// and the listener returns false, so scrollView scrolls.
						if(Math.abs(PosY-event.getY())> Math.abs(PosX-event.getX())&&Math.abs(Math.abs(PosX-event.getX())-Math.abs(PosY-event.getY()))>10)
						{
							System.out.println("Action_Move Y");

						    isFirstTouch=false;
						    isTouchOrientation=false;
							
						}
					}
				}
				else if (event.getAction() == MotionEvent.ACTION_UP) 
				{
					// If the finger lifted before either direction was decided, the gesture counts
					// as a tap and toggles the action bar.
					if(isFirstTouch){

						base.setVisibleActionBar(!base.bVisibleActionBar);


					}
					isFirstTouch=true;
				}
				return isTouchOrientation;
			}

		});
		
		
		// Until this line the inflated layout is not attached; onLayout then places it over this
		// view's full bounds.
		addView(layout);
		
	}
	
	@Override
	public void destroy() 
	{
		// Recycles the decoded source bitmap, detaches all children and clears annot.
		if( bmp != null )
		{
			bmp.recycle();
			bmp = null;
		}
		removeAllViews();
		annot = null;
	}

	/**
	 *  차지한 메모리 해제\n
	 */
	private void recycleBitmap() {
		// Recycles the bitmap behind imgLayout's background first, then each child's background
		// bitmap. The loop stops at the first null child or at a background that is not a
		// BitmapDrawable.
		if( imgLayout != null )
		{
			try
			{
				/** Drawable */
				BitmapDrawable bitmapDrawable = ((BitmapDrawable) imgLayout.getBackground());
				if( bitmapDrawable != null )
				{
					/** 비트맵 */
					Bitmap bmpBg = bitmapDrawable.getBitmap();
					bitmapDrawable.setCallback(null);
					if( bmpBg != null )
					{
						bmpBg.recycle();
					}
				}
				
			}
			catch( ClassCastException e )
			{
				Log.e(TAG, " classCastException e:"+ e.getLocalizedMessage());
			}
			catch( Exception e )
			{
				Log.e(TAG, " Exception e:"+ e.getLocalizedMessage());
			}
			
			/** 이미지 뷰 */
			ImageView _ivTmp=null;
			/** count */
			int iCnt = imgLayout.getChildCount();
			for( int i=0; i<iCnt; i++ )
			{
				try
				{
					_ivTmp = (ImageView) imgLayout.getChildAt(i);
					
					if( _ivTmp == null )
					{
						break;
					}
					
					/** Drawable */
					BitmapDrawable bitmapDrawable = ((BitmapDrawable) _ivTmp.getBackground());
					if( bitmapDrawable != null )
					{
						/** 비트맵 */
						Bitmap bmpBg = bitmapDrawable.getBitmap();
						if( bmpBg != null && !bmpBg.isRecycled() )
						{
							bmpBg.recycle();
						}
					}
				}
				catch( ClassCastException e )
				{
					Log.e(TAG, " classCastException e:"+ e.getLocalizedMessage());
					break;
				}
				catch( Exception e )
				{
					Log.e(TAG, " Exception e:"+ e.getLocalizedMessage());
					break;
				}
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see android.view.ViewGroup#onLayout(boolean, int, int, int, int)
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) 
	{
		// Scroll content is laid out by hand. imgLayout and its strips are sized from the bitmap
		// and this view's current size, not from measured sizes.
		super.onLayout(changed, l, t, r, b);
		
		if( layout != null )
			layout.layout(0, 0, getWidth(), getHeight());
		
		if( scrollView != null )
			scrollView.layout(0, 0, getWidth(), getHeight());
		
		if( bmp != null )
		{
			// The scale is viewHeight / bitmapHeight. Example: a 600 px high view and a 5000x1200
			// image give 0.5, so imgLayout becomes 2500 px wide.
			if(sScrollDir.equals("h"))
			{
				/** 높이 기준 배율 */
				float fPcnt_width = (float) getHeight() / bmp.getHeight();
				
				if( imgLayout != null )
				{
					imgLayout.layout(0, 0, (int) (bmp.getWidth()*fPcnt_width), getHeight());
				}

				if (bmp != null && bmp.getWidth() >= maxSize) 
				{
					if(bLog){
						Log.d(TAG, "가로길이 오버");
					}
					/** 자식 개수 */
					int nChildCnt = imgLayout.getChildCount();
					for (int i = 0; i < nChildCnt; i++) {
						// Every child must be an ImageView whose tag is an Integer, as the
						// constructor's slicing loops set them. With scale 0.5, the strip at i = 1
						// spans 1024 to 2047 and the last spans 2048 to 2500.
						ImageView iv = (ImageView) imgLayout.getChildAt(i);
						
						/** x좌표 */
						int x = (int) ((i+((maxSize-1)*i))*fPcnt_width);
						/** y좌표 */
						int y = 0;
						/** 오른쪽 좌표 */
						int w = x + (int) ((Integer) iv.getTag()*fPcnt_width);
						/** 아래쪽 좌표 */
						int h = getHeight();
						if(bLog){
							Log.d(TAG, "w : " + w);
						}
						if(bLog){
							Log.d(TAG, "h : " + h);
						}
						
						iv.layout(x, y, w, h);
					}
				} 
			} 
			else
			{
				/** 너비 기준 배율 */
				float fPcnt_height = (float) getWidth() / bmp.getWidth();
				
				// The vertical case scales by viewWidth / bitmapWidth and stretches imgLayout's
				// height to match.
				if( imgLayout != null )
				{
					imgLayout.layout(0, 0, getWidth(), (int) (bmp.getHeight()*fPcnt_height));
				}

				if (bmp != null && bmp.getHeight() >= maxSize) 
				{
					/** 자식 개수 */					
					int nChildCnt = imgLayout.getChildCount();
					for (int i = 0; i < nChildCnt; i++) 
					{
						// The strip top is i * maxSize * scale and its bottom adds the tagged
						// height times scale.
						ImageView iv = (ImageView) imgLayout.getChildAt(i);
						
						/** x좌표 */
						int x = 0;
						/** y좌표 */
						int y = (int) ((i+((maxSize-1)*i))*fPcnt_height);
						/** 오른쪽 좌표 */
						int w = getWidth();
						/** 아래쪽 좌표 */
						int h = y + (int) ((Integer) iv.getTag()*fPcnt_height);
						
						iv.layout(x, y, w, h);
					}
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.solletia.smartobject.AnnotView#commitZoom()
	 */
	@Override
	public void commitZoom() {
		// Adds no behaviour beyond AnnotView's commitZoom.
		super.commitZoom();
	}
}
