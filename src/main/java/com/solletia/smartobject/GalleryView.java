/*
 * Full-screen or popup activity that shows images from the book's embeddedFiles folder in a
 * ViewFlipper, one per name. The intent's name and subtitles extras are semicolon-separated lists
 * that onCreate splits into per-image arrays before calling initComponents. initComponents runs
 * once: it picks a single-image or a gallery layout, wires the arrow and close buttons and a fling
 * detector, then posts createImageView, which adds one ImageView per name and calls show(0). show
 * is the only navigation path, and it keeps the current index, the slide animation and the caption
 * and arrows in step.
 */
package com.solletia.smartobject;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.solletia.common.TapzinHelper;
import com.solletia.common.UiHelper;
import com.solletia.tapzinp.R;
import com.solletia.utils.FileUtil;

public class GalleryView extends Activity implements View.OnClickListener
{
    private String sTitle, sSubTitle, sName, sStyle;
    
    /**
     * Per-image file names and captions, indexed by the same position as the flipper's children.
     */
    private String [] sNames;
    private String [] sSubtitles;
	
    private GestureDetector mGestureDetector;
    private TextView txtGalleryTitle;
    private TextView txtGalleryContext;
    private ImageButton btnLeft;
    private ImageButton btnRight;
    private ImageButton btnClose;
	private LinearLayout layoutgallery;
	private View topLine;

	private ViewFlipper viewFlipper;
    private Animation aniLeftIn;
    private Animation aniLeftOut;
    private Animation aniRightIn;
    private Animation aniRightOut;
    
    private ScrollView scrollContent;
    
    /**
     * True in single-image mode, which skips slide animations and closes on a tap on the
     * background.
     */
    private boolean bGalleryOne = false;
    private boolean bInitCom = false;
    private String sEmbPath = "";
    
    /**
     * Index of the child currently on screen; arrows and flings move from it by one.
     */
    private int iCurPos = 0;
    /**
     * Last step passed to show; the flipper's animations are replaced only when the step differs
     * from it.
     */
    private int iDirectionX = 0;
    
    @Override
	public void onCreate(Bundle instate)
    {
        super.onCreate(instate);
        // Title bar 제거
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        sEmbPath = FileUtil.getBookPath()+"embeddedFiles/";
        
        Intent intent = getIntent();
        sStyle = TapzinHelper.checkEmpty(intent.getStringExtra("style"));
        sTitle = TapzinHelper.checkEmpty(intent.getStringExtra("title"));
        sSubTitle = TapzinHelper.checkEmpty(intent.getStringExtra("subtitles"));
        sName = TapzinHelper.checkEmpty(intent.getStringExtra("name"));
        // String.split returns at least one entry for any string with no separator, including an
        // empty one, so sName is cleared in that case and images are read from sNames.
        sNames = sName.split(";");
        if(sNames!=null && sNames.length>0) {
        	sName = "";
        }
        // Split drops trailing empty entries, so a value of only semicolons yields an empty array
        // and the raw sSubTitle is kept as a single caption for every image.
        if(!sSubTitle.equals("")) {
        	sSubtitles = sSubTitle.split(";");
        }
        if(sSubtitles!=null && sSubtitles.length>0) {
        	sSubTitle = "";
        }
        initComponents();
    }

    private void initComponents()
    {
    	// Guards against building the views twice; the animations are loaded here once and reused
    	// by show.
    	if(bInitCom==false) {
    		bInitCom = true;
    		
    		if(aniLeftIn==null) {
    			aniLeftIn = AnimationUtils.loadAnimation(this, R.anim.left_in);
    		}
    		if(aniLeftOut==null) {
    			aniLeftOut = AnimationUtils.loadAnimation(this, R.anim.left_out);
    		}
    		if(aniRightIn==null) {
    			aniRightIn = AnimationUtils.loadAnimation(this, R.anim.right_in);
    		}
    		if(aniRightOut==null) {
    			aniRightOut = AnimationUtils.loadAnimation(this, R.anim.right_out);
    		}
	    	
	        
		    // Exactly one image with no title and no captions gets the translucent single-image
		    // layout without arrows or caption.
		    if(sNames!=null && sNames.length==1 && sTitle.length()==0 && 
		    		(sSubtitles==null || sSubtitles.length==0)) {

		    	this.setTheme(R.style.Theme_TransLucentPopup);
		    	
            	setContentView(R.layout.galleryone);
            	layoutgallery = (LinearLayout) findViewById(R.id.gallery_layout);
            	viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
            	bGalleryOne = true;
            	layoutgallery.setBackgroundColor(0x00000000);
            	layoutgallery.setOnClickListener(this);
		    }  else {
			    
		    	if (sStyle.equals("popup")) {

		    		this.setTheme(R.style.Theme_TapzinPopup);
		    		setContentView(R.layout.gallery_popup);
		    	} else {
		        	setContentView(R.layout.gallery);
		    	}
		    	viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		    	
		    	topLine = findViewById(R.id.viewGalleryTop);
		    	layoutgallery = (LinearLayout) findViewById(R.id.gallery_layout);
		    	
	        	if(sStyle.equals("popup")) {
		        	
	        		// 이미지 팝업
		        	int iScreenW = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
		        	int iScreenH = this.getWindow().getWindowManager().getDefaultDisplay().getHeight();
		        	int iScreenPopup = getResources().getDimensionPixelSize(R.dimen.s_tapzin_popup);
		        	
		        	// Portrait windows use the full width and the popup dimension as height;
		        	// landscape uses the popup dimension as width and the full height.
		        	if (iScreenH > iScreenW) {	
	        			Window win = getWindow();
	                	win.setLayout(iScreenW, iScreenPopup);
	        		} else {
	        			Window win = getWindow();
						win.setLayout(iScreenPopup, iScreenH);
	        		}
	        	}
	            txtGalleryTitle = (TextView)findViewById(R.id.txtGalleryTitle);
	            txtGalleryContext = (TextView)findViewById(R.id.txtGalleryContent);
	            scrollContent = (ScrollView)findViewById(R.id.scrollContent);
	            
	            btnLeft = (ImageButton) findViewById(R.id.imgbtnGalleryLeft);
	            btnLeft.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// show ignores positions outside the children, so pressing an arrow at
						// either end changes nothing.
						show(iCurPos - 1);
					}
				});
	            
	            btnRight = (ImageButton) findViewById(R.id.imgbtnGalleryRight);
	            btnRight.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						show(iCurPos + 1);
					}
				});
	            
	            btnClose = (ImageButton) findViewById(R.id.imgbtnGalleryCLose);
	            btnClose.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		    }
		    
		    // Gesture detection
		    GestureDetector.SimpleOnGestureListener simpleGestureListener = new GestureDetector.SimpleOnGestureListener() {
	    		
	    		@Override
	    		public boolean onDoubleTap(MotionEvent e) {
	    			return false;
	    		}

	        	@Override
	        	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
	                    float velocityY)
	        	{
	        		// velocityX 값이 500아래이면 X 축을 무시한다는 뜻입니다.
	        		float SNAP_VELOCITY = 500;
	        		// Flings slower than 500 in x are ignored; a fast swipe to the right shows the
	        		// previous image and one to the left the next. The event is always reported as
	        		// handled.
	        		int directionX = 0;
	        		if (velocityX >= SNAP_VELOCITY) {
	        			directionX = -1;
	        		} else if (velocityX <= -SNAP_VELOCITY) {
	        			directionX = 1;
	        		}
	        		if(directionX>0) {
	        			show(iCurPos + 1);
	        		} else if(directionX<0) {
	        			show(iCurPos - 1);
	        		}
	        		return true;
	        	}
	        };
	        
	        mGestureDetector = new GestureDetector(this, simpleGestureListener);
	        
	        if(!UiHelper.isEmpty(sTitle) && txtGalleryTitle!=null) {
	        	txtGalleryTitle.setText(sTitle);
	        } else {
	        	if(topLine!=null) {
		        	topLine.setVisibility(View.GONE);
	        	}
	        }

	        // Images are added only after 300 ms, so until then the flipper has no children and
	        // any call to show returns at once.
	        viewFlipper.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					createImageView();
				}
			}, 300);
    	}
    }

    /**
     * In single-image mode only the first name is loaded; otherwise one view is added per entry of
     * sNames, in order.
     */
    private void createImageView() {
		String sPath = "";
		ImageView imageView;
		int iCnt;
		if(bGalleryOne) {
			if(!UiHelper.isEmpty(sName)) {
				sPath = sEmbPath + sName;
			} else if(sNames!=null && sNames.length>0) {
				sPath = sEmbPath + sNames[0];
			}
			imageView = new ImageView(this);
 
			loadImage(imageView, sPath);
			viewFlipper.addView(imageView);
		} else {
			iCnt = sNames.length;
			for(int i=0; i<iCnt; i++) {
				sPath = sEmbPath + sNames[i];

				imageView = new ImageView(this);

				loadImage(imageView, sPath);
				viewFlipper.addView(imageView);
			}
		}
		
		show(0);
	}
    
    /**
     * Positions outside 0 to childCount − 1 are rejected before any state changes.
     */
    private void show(int position) {
		int iCnt = viewFlipper.getChildCount();
		if(position>=iCnt || position<0) {
			return;
		}
		
		// Positive steps use the left_in and left_out animations and other steps the right ones;
		// the first call, show(0), has step 0 and leaves the flipper's default animations.
		int direction = position - iCurPos;
		if(bGalleryOne==false && direction!=iDirectionX) {
			iDirectionX = direction;
			if(iDirectionX>0) {
				viewFlipper.setInAnimation(aniLeftIn);
		        viewFlipper.setOutAnimation(aniLeftOut);
			} else {
				viewFlipper.setInAnimation(aniRightIn);
		        viewFlipper.setOutAnimation(aniRightOut);
			}
		}
		iCurPos = position;
		viewFlipper.setDisplayedChild(position);
		
		// With no caption data at all, the caption scroller and the bottom divider are hidden.
		if(UiHelper.isEmpty(sSubTitle) && (sSubtitles==null || sSubtitles.length==0)) {
			if(scrollContent!=null) {
				scrollContent.setVisibility(View.GONE);
			}
			View divider = findViewById(R.id.viewGalleryBottom);
	        if(divider!=null) {
	        	divider.setVisibility(View.GONE);
	        }
		} else {
			if(scrollContent!=null) {
				scrollContent.setVisibility(View.VISIBLE);
			}
			View divider = findViewById(R.id.viewGalleryBottom);
	        if(divider!=null) {
	        	divider.setVisibility(View.VISIBLE);
	        }
		}
		
        // A single caption string is converted and stored back in sSubTitle, and the same text is
        // shown for every image; otherwise the caption at the same index is shown, or none if the
        // list is shorter.
        if(!UiHelper.isEmpty(sSubTitle) && txtGalleryContext!=null) {
        	sSubTitle = getConvertText(sSubTitle);
            txtGalleryContext.setText(sSubTitle);
        } else if(txtGalleryContext!=null) {
        	if(sSubtitles!=null && sSubtitles.length>position) {
        		String sText = sSubtitles[position];
        		sText = getConvertText(sText);
        		
        		txtGalleryContext.setText(sText);
        	} else {
        		txtGalleryContext.setText("");
        	}
        }
        
        // INVISIBLE keeps the arrow's space, so the layout does not shift at the first or last
        // image.
        if(btnRight!=null && btnLeft!=null) {
        	if(position<iCnt-1) {
        		btnRight.setVisibility(View.VISIBLE);
        	} else {
        		btnRight.setVisibility(View.INVISIBLE);
        	}
        	if(position>0) {
            	btnLeft.setVisibility(View.VISIBLE);
        	} else {
        		btnLeft.setVisibility(View.INVISIBLE);
        	}
        }
    }
    
    /**
     * The path goes to setImageURI as a plain file path with no scheme; FIT_CENTER keeps the whole
     * image visible within the flipper.
     */
    private void loadImage(ImageView imageview, String sPath)
	{				
    	imageview.setImageURI(Uri.parse(sPath));
    	imageview.setScaleType(ImageView.ScaleType.FIT_CENTER);
    	imageview.setLayoutParams(new Gallery.LayoutParams(
                Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
    }
    
    @Override
    public void onClick(View v)
    {
    	switch (v.getId())
    	{
    		// The background id is clickable only in single-image mode; the close button's own
    		// listener already finishes the activity.
    		case R.id.gallery_layout:
    		case R.id.imgbtnGalleryCLose:
   				finish();
    			break;
    		default:
    			break;
    	}
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Every touch goes to the gesture detector first, and the result of the default handling
    	// is returned.
    	mGestureDetector.onTouchEvent(event);
    	return super.onTouchEvent(event);
    }
    
    /**
     * Turns each literal backslash-n pair into a real line break, for example "a\nb" written with
     * a backslash becomes "a", a newline and "b", then turns backslash-quote into a plain quote.
     */
    public String getConvertText(String sText) {
    	int pos = sText.indexOf("\\n");
    	if(pos>=0) {
	    	String sRet = "";
	    	String sTemp = sText;
	    	int iStart = 0;
	    	while(true) {
	    		if(pos<0) {
	    			break;
	    		}
    			if(sRet.length()>0) {
    				sRet += "\n";
    			}
	    		sRet += sTemp.substring(iStart, pos); 
	    		sTemp = sTemp.substring(pos+2);
	    		pos = sTemp.indexOf("\\n");
	    	}
	    	if(sTemp.length()>0) {
	    		sRet += "\n" + sTemp;
	    	}
	    	// The regex matches a backslash followed by a double quote, and each match is replaced
	    	// with the quote alone.
	    	return sRet.replaceAll("\\\\\"", "\"");
    	}
		return sText.replaceAll("\\\\\"", "\"");
    }
    
    @Override
    public void onConfigurationChanged (Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	// Repeats the popup window sizing from initComponents so the popup fits the new
    	// orientation without recreating the activity.
    	if(sStyle.equals("popup")) {
        	
        	// 이미지 팝업
        	int iScreenW = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
        	int iScreenH = this.getWindow().getWindowManager().getDefaultDisplay().getHeight();
        	int iScreenPopup = getResources().getDimensionPixelSize(R.dimen.s_tapzin_popup);
        	
        	if (iScreenH > iScreenW) {	
    			Window win = getWindow();
    			win.setLayout(iScreenW, iScreenPopup );
        	} else {
        		Window win = getWindow();
        		win.setLayout(iScreenPopup, iScreenH);
        	}
    	}
    }
}
