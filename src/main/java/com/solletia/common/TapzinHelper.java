/*
 * Process-wide singleton: static fields hold display metrics, viewer flags and a texture limit,
 * while a lazily created instance holds the CoreDB handle and the share popup that is waiting for
 * page bitmaps. PdfViewerMenuShare registers itself with setReceiver together with the pages it
 * lacks. sendReceiver, given a page that has just become available, removes that page and makes
 * the popup reload its images. Most static accessors create the instance on first use.
 */
package com.solletia.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.solletia.constants.Log;
import com.solletia.data.CoreDB;
import com.solletia.tapzinp.R;
import com.solletia.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;

public class TapzinHelper {
	private static final String		TAG						= "TapzinHelper";

	private static TapzinHelper		instance;
	/**
	 * Only one popup is registered at a time; setReceiver(null, null) clears it.
	 */
	private PdfViewerMenuShare		receiveActivity			= null;
	private ArrayList<Integer>		arrPageNo				= new ArrayList<Integer>();

	public static final DisplayMetrics DM					= new DisplayMetrics();

	public static int				iDisplayWidth			= 0;
	public static int				iDisplayHeight			= 0;
	public static int				iCacheViewWidth			= 0;
	public static int				iCacheViewHeight		= 0;
	public static int				MAX_TEXTURE_SIZE		= 0;

	public static boolean			bShowPdf				= false;
	public static boolean			bPopup					= false;
	public static float				fZoom					= 1.0f;
	public static boolean			bInit					= false;

	private CoreDB					db;

	private TapzinHelper() {

	}

	/**
	 * The context must be an Activity, since it is cast; the stored width is always the shorter
	 * side, e.g. a 1280x720 landscape display gives width 720 and height 1280.
	 */
	public static void init(Context context)
	{
		if (instance == null)
		{
			instance = new TapzinHelper();
		}
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(DM);

		iDisplayWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
		iDisplayHeight = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
		if(iDisplayWidth > iDisplayHeight){
			iDisplayHeight = iDisplayWidth;
			iDisplayWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
		}
		bInit = true;
	}

	public static TapzinHelper get() {
		if (instance == null)
		{
			instance = new TapzinHelper();
		}
		return instance;
	}

	public static void setDB(CoreDB db)
	{
		if (instance == null)
		{
			instance = new TapzinHelper();
		}
		instance.db = db;
	}

	public static CoreDB getDB() {
		if (instance == null)
		{
			instance = new TapzinHelper();
		}
		return instance.db;
	}
	
	/**
	 * Creates the database only once; any exception is swallowed, and getDB then returns null.
	 */
	public static void initDB(Context context)
	{
		try
		{
			if (getDB() == null)
			{
				setDB(new CoreDB(context));
			}
		} 
		catch (Exception ignored)
		{
		}
	}
	
	/**
	 * Maps null and the literal text "null", in any letter case, to an empty string.
	 */
	public static String checkEmpty(String sText)
	{
		return (sText == null || sText.equalsIgnoreCase("null"))? "" : sText;
	}

	/**
	 * The instance must already exist, because this line reads the field without calling get();
	 * the given list is copied and then cleared, so the caller's list is empty afterwards.
	 */
	public static void setReceiver(PdfViewerMenuShare activity, ArrayList<Integer> arrPageNo) {
		TapzinHelper.instance.receiveActivity = activity;
		get().arrPageNo.clear();

		if (arrPageNo != null) {
			for (Integer pageNo : arrPageNo) {
				get().arrPageNo.add(pageNo);
			}
			arrPageNo.clear();
		}
	}

	public static PdfViewerMenuShare getReceiver()
	{
		return get().receiveActivity;
	}

	/**
	 * Example: with pending pages [3, 7] and pageNo 7, the 7 is removed and imageLoad runs once;
	 * an unmatched number or a missing receiver does nothing.
	 */
	public static void sendReceiver(int pageNo) {
		if (get().receiveActivity == null || get().arrPageNo.size() == 0)
			return;
		int iCnt = get().arrPageNo.size();
		for (int i = 0; i < iCnt; i++) {
			Integer no = get().arrPageNo.get(i);
			// The Integer is unboxed here, so values are compared, not references.
			if (no == pageNo) {
				get().arrPageNo.remove(i);
				get().receiveActivity.imageLoad();
				return;
			}
		}
	}


	public static boolean isEmpty(String sData) {
        return (null == sData || sData.length() == 0);
	}


	/**
	 * icontype 에 따라 정해진 아이콘을 준다.
	 */
	public static int getDefaultIcon(String icontype) { 
		int resid = -1;
		if(icontype.equals("video") || icontype.equals("sound") || icontype.equals("animation")){
			resid = R.drawable.btn_play;
		}else if(icontype.equals("facebook")){
			resid = R.drawable.btn_facebook;
		} else if(icontype.equals("twitter")){
			resid = R.drawable.btn_twitter;
		}else if(icontype.equals("map")){
			resid = R.drawable.btn_map;
		}else if(icontype.equals("image")){
			resid = R.drawable.btn_image;
		}else if(icontype.equals("text")){
			resid = R.drawable.btn_text;
		}else if(icontype.equals("call")){
			resid = R.drawable.btn_call;
		}
		return resid;
	}
	
	
	/**
	 * Embeded 경로에 있는 iconimage 파일을 Bitmap 으로 읽어온다. 없으면 null.
	 */
	public static Bitmap getCustomIcon(String iconimage){
		Bitmap bmpIcon = null;
		if (isEmpty(iconimage)){
			Log.e(TAG, "+++ getCustomIcon is Empty....");
		} else{
			String sEmbPath = FileUtil.getEmbededPath();
			String sFile = sEmbPath + iconimage;
			Log.e(TAG, "+++ getCustomIcon path: " + sEmbPath + sFile);
			boolean bExist = FileUtil.exist(sFile);
			Log.e(TAG, "+++ getCustomIcon bExist: " + bExist);

			File imgFile = new File(sFile);
			
			if(imgFile.exists()){
				try{
					bmpIcon = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
					Log.e(TAG, "+++ test bitmap myBitmap:" + bmpIcon);
				} catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return bmpIcon;
	}
	
	/**
	 * Writes the static field, so every caller sees the value no matter which instance is used.
	 */
	public void setMaxTextureSize(int size){
		if (instance == null)
		{
			instance = new TapzinHelper();
		}
		MAX_TEXTURE_SIZE = size;
	}
	
	public int getMaxTextureSize(){
		if (instance == null)
		{
			instance = new TapzinHelper();
		}
		return MAX_TEXTURE_SIZE;
	}
	
	
	
	
}
