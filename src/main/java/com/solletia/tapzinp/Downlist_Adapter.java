/*
 * Backs the download list in DownlistFragment, binding one MyDownloadInfo per row with a title, an
 * issue name, a cover and a download button. The cover is looked up in hashBg by a local path
 * built from the item's MGZID, BOOKID and the file name taken from SPATH. On a miss,
 * fragment.loadingImage is called only when that file exists on disk. addNotFound stores entries
 * with no drawable. A download click goes through the same network-state and prior-approval checks
 * as the deposit list before calling fragment.requestPdfKey.
 */
package com.solletia.tapzinp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solletia.common.BaseActivity;
import com.solletia.constants.C;
import com.solletia.constants.Log;
import com.solletia.data.BookCaseInfo;
import com.solletia.data.DrawableInfo;
import com.solletia.data.MyDownloadInfo;
import com.solletia.utils.FileUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class Downlist_Adapter extends BaseAdapter {
	private static final String TAG = "Downlist_Adapter";

	public DownlistFragment fragment;
	public BaseActivity activity;
	public int layout;
	public ArrayList<MyDownloadInfo> arrMagazine;
	public LayoutInflater inflater;
	/**
	 * Cover cache keyed by the composed local cover path; an entry may hold no drawable when it
	 * was marked not found.
	 */
	public HashMap<String, DrawableInfo> hashBg ;

	public Downlist_Adapter( DownlistFragment fragment, BaseActivity activity, int layout, ArrayList<MyDownloadInfo> array ) {
		this.activity = activity;
		this.fragment = fragment;
		this.layout = layout;
		arrMagazine = array;
		
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		hashBg = new HashMap<String, DrawableInfo>();
	}

	/**
	 * arrMagazine has no null guard here, so the list passed to the constructor must not be null.
	 */
	public int getCount() {
		return arrMagazine.size();
	}

	public Object getItem(int position) {
		return arrMagazine.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	/**
	 * The row's tag holds its cover ImageView, as in the deposit list; listeners are attached
	 * again on every call for the current position.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ImageView imgSCover;
		if (convertView == null){
			convertView = inflater.inflate(layout, null);
			imgSCover = (ImageView) convertView.findViewById(R.id.imgCover);
			convertView.setTag(imgSCover);
		} else {
			imgSCover = (ImageView) convertView.getTag();
		}
		
		if(activity.bDestroy) return convertView;
		final MyDownloadInfo info = arrMagazine.get(position);
		
		// Tapping the cover opens the PDF only when it has been fully fetched; otherwise the tap
		// does nothing.
		imgSCover.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if(info.bExistPdf) {
					fragment.showPdf(position);
				}
			}
		});
		final Button btnDownload = (Button)convertView.findViewById(R.id.btnDownload);
		if( info.bExistPdf == true ) {
			btnDownload.setVisibility(View.GONE);
		}else {
			btnDownload.setVisibility(View.VISIBLE);
		}

		btnDownload.setOnClickListener( new OnClickListener() {
			public void onClick(View view) {
				// A click does nothing once the PDF exists or while the fragment reports a
				// download in progress.
				if(!info.bExistPdf) {
					if(!fragment.bDownloadProcess) {
						// network states 1 and 3 need the user's consent before a large download
						if (activity.getNetworkState() != C.NETWORKSTATE_3G && activity.getNetworkState() != C.NETWORKSTATE_LTE) {
							// Any state other than C.NETWORKSTATE_3G and C.NETWORKSTATE_LTE starts
							// the request without asking.
							fragment.requestPdfKey(info);
						}else {
							// A stored prior approval skips the dialog; if reading it throws, the
							// flag stays false and the dialog is shown.
							boolean isPriorApproval = false;

							try {
								isPriorApproval = ((TapzinApps) activity.getApplication()).getDownloadInfo();

							} catch(NullPointerException e) {
								Log.e(TAG, " isPriorApproval NullPoint error: " + e.getLocalizedMessage());
							} catch (Exception e) {
								Log.e(TAG, " isPriorApproval Exception error: " + e.getLocalizedMessage());
							}

							Log.d(TAG, "getLTE " + "MESSAGE isPriorApproval : " + isPriorApproval);
							if(isPriorApproval) {	
								fragment.requestPdfKey(info);
							} else {
								AlertDialog.Builder alert = new AlertDialog.Builder(activity,AlertDialog.THEME_HOLO_LIGHT);
								alert.setTitle(activity.getResources().getString(R.string.LABEL_BIGDATA_DOWNLOAD));
								alert.setMessage(activity.getResources().getString(R.string.NetWorkState3GDownMsg));
								alert.setPositiveButton(activity.getResources().getString(R.string.LABEL_DOWNLOAD_PRS), new DialogInterface.OnClickListener() {											
									@Override
									public void onClick(DialogInterface dialog, int which) {
										fragment.requestPdfKey(info);
									}
								});
								alert.setNegativeButton(activity.getResources().getString(R.string.LABEL_DLG_CANCEL), new DialogInterface.OnClickListener() {											
									@Override
									public void onClick(DialogInterface dialog, int which) {
										
									}
								});
								alert.show();
							}	
						}	
						
					}
				}
			}
		} );

		
		TextView txtMgzName = (TextView)convertView.findViewById(R.id.txtMgzName);
		TextView txtHoName = (TextView)convertView.findViewById(R.id.txtHoName);
		
		txtMgzName.setText(info.MGZNM);
		txtHoName.setText(info.MGZHONM);
		

		// 해당 id 경로 읽어오기
		String sPath = FileUtil.getBookPath(info.MGZID, info.BOOKID);
		// 해당 경로의 표지 파일명 추출
		String sFile = FileUtil.getFileNameFromURL(info.SPATH);
		
		// 베이스 경로 + 표지 파일명
		String sCoverPath = sPath + sFile;
		
		// The key is the plain concatenation of sPath and sFile, so it matches only entries stored
		// under exactly that string, including those from addNotFound.
		DrawableInfo dInfo = hashBg.get( sCoverPath );
		if( dInfo != null && dInfo.drawable != null ) {
			imgSCover.setBackgroundColor(Color.TRANSPARENT);
			imgSCover.setImageDrawable(dInfo.drawable);
		}else {
			// On a miss the empty thumbnail is set last, after the transparent color, so the
			// placeholder is what shows.
			imgSCover.setImageDrawable(null);
			imgSCover.setBackgroundColor(Color.TRANSPARENT);
			imgSCover.setBackgroundResource(R.drawable.empty_thumbnail);
			// Loading is requested only for a cover file present locally; a missing file leaves
			// the placeholder in place.
			boolean bExist = FileUtil.exist(sCoverPath);
			if(bExist) {
				fragment.loadingImage(sCoverPath, false);
			}else {
				if(dInfo != null && dInfo.bNotFound) {
				}
			}
		}
		
		return convertView;
	}
	
	
	/**
	 * Looks up data.IMGPATH, not the composed path getView uses, and counts only entries that hold
	 * a drawable, so not-found entries give false.
	 */
	public boolean isLoadingImage(BookCaseInfo data) {
		if (data == null || hashBg == null) {
			return false;
		}
		
		DrawableInfo dInfo = hashBg.get(data.IMGPATH);
		if (dInfo != null && dInfo.drawable != null) {
			return true;
		}
		
		return false;
	}

	/**
	 * Caches an entry without a drawable, so getView keeps showing the placeholder for this path;
	 * a later put for the same path replaces it.
	 */
	public void addNotFound(String sLocalFile) {
		DrawableInfo info = new DrawableInfo(null, true);
		hashBg.put(sLocalFile, info);
	}

}
