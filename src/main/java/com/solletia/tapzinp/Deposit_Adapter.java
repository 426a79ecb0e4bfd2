/*
 * Backs a list of bookcase items (BookCaseInfo) for DepositFragment, building one row per item
 * with a cover, title and issue text, a download button and an edit-mode check toggle. Covers are
 * read from hashBg by the item's IMGPATH. On a miss, getView asks the fragment to load the image,
 * so the fragment is expected to fill hashBg and refresh the list. In edit mode, arrCheck holds
 * one Boolean per position, parallel to arrMagazine, and setEditMode rebuilds it. Clicks hand off
 * to the fragment: showPdf opens an item, and requestPdfKey starts or resumes a download,
 * sometimes after a confirmation dialog.
 */
package com.solletia.tapzinp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.solletia.common.BaseActivity;
import com.solletia.common.UiHelper;
import com.solletia.constants.C;
import com.solletia.constants.Log;
import com.solletia.data.BookCaseInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class Deposit_Adapter extends BaseAdapter {

	private static final String TAG = "Deposit_Adapter";
	
	/**
	 * When true, the second text line shows the issue with a 1-based page number, and loadingImage
	 * is called with this flag.
	 */
	private boolean bBookMark = false;
	public boolean bEditMode;
	/**
	 * Selection flags indexed like arrMagazine; filled only while edit mode is on and left empty
	 * after leaving it.
	 */
	public ArrayList<Boolean> arrCheck;

	public BaseActivity activity;
	public DepositFragment fragment;
	public int layout;
	public ArrayList<BookCaseInfo> arrMagazine;
	public LayoutInflater inflater;
	/**
	 * Cover cache keyed by IMGPATH; this class only reads it, so entries must be added from
	 * outside.
	 */
	public HashMap<String, BitmapDrawable>	hashBg;

	public Deposit_Adapter( DepositFragment fragment, BaseActivity activity, int layout, ArrayList<BookCaseInfo> array ) {
		this.fragment = fragment;
		this.activity = activity;
		this.layout = layout;
		this.arrMagazine = array;
		
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		hashBg = new HashMap<String, BitmapDrawable>();
	}

	/**
	 * On a null or empty list this returns early, so bEditMode keeps its old value. Otherwise the
	 * flags are cleared, and on entering edit mode one false flag is added per item; 4 items give
	 * [false, false, false, false].
	 */
	public void setEditMode(boolean bEdit) {
		if(arrMagazine == null || (arrMagazine.size() == 0)) return;
		this.bEditMode = bEdit;
		if(arrCheck == null) {
			arrCheck = new ArrayList<Boolean>();
		}else arrCheck.clear();
		
		if(bEditMode) {
			int iCnt = arrMagazine.size();
			for(int i = 0 ; i < iCnt ; i++) {
				arrCheck.add(new Boolean(false));
			}
		}
	}
	
	/**
	 * Overwrites each existing flag with bSetCheck without changing the list size; does nothing
	 * until setEditMode has filled the list.
	 */
	public void checkAll(Boolean bSetCheck) {
		if( (arrCheck == null) || (arrCheck.size() == 0)) return;
		
		int iCnt = arrCheck.size();
		Boolean b;
		for(int i = 0 ; i <iCnt ; i++) {
			b = arrCheck.get(i);
			Boolean bCheck = bSetCheck;
			arrCheck.set(i, bCheck);
		}
	}

	public int getCount() {
		return (arrMagazine == null) ? 0 : arrMagazine.size();
	}

	public Object getItem(int position) {
		return (arrMagazine == null) ? null : arrMagazine.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * The row's tag holds its cover ImageView, so a recycled view skips that lookup. Listeners are
	 * attached again on every call so that a recycled view acts on the current position and item.
	 */
	public View getView( final int position, View convertView, ViewGroup parent ) {
		ImageView imgSCover;
		if (convertView == null){
			convertView = inflater.inflate(layout, null);
			imgSCover = (ImageView) convertView.findViewById(R.id.imgCover);
			convertView.setTag(imgSCover);
		} else {
			imgSCover = (ImageView) convertView.getTag();
		}

		// Once the activity is flagged destroyed, the view is returned without binding data or
		// listeners.
		if(activity.bDestroy) return convertView;
		final BookCaseInfo info = arrMagazine.get(position);
		
		imgSCover.setOnClickListener( new OnClickListener() {
			public void onClick(View v) {
				fragment.showPdf(position);
			}
		} );
		
		final Button btnDownload = (Button)convertView.findViewById(R.id.btnDownload);
		// 다운로드전일때 VISIBLE, 다 받았을때 GONE
		if( info.bExistPdf ) {
			btnDownload.setVisibility(View.GONE);
		}else {
			btnDownload.setVisibility(View.VISIBLE);
		}
		
		btnDownload.setOnClickListener( new OnClickListener() {
			public void onClick(View view) {
				// 이미 압축을 풀었다면 바로 보기
				if(info.bExistPdf) {
					fragment.showPdf(position);
				}else { // 압축을 풀지 않았다면 . .
					// 다운로드 진행중이면 + 다운로드전일때만 클릭가능
					if(!fragment.bDownloadProcess) {
						// A partial download first asks whether to continue; Yes calls
						// requestPdfKey and No only closes the dialog.
						if(info.bExistTmp) {
							// 임시 파일이 있다면 . . 
							
							String sMsg;
							// For KR and JP the quoted title and issue come before the continue
							// message; for other languages the message comes first and a question
							// mark is appended.
							if(UiHelper.sLang.equals("KR") || UiHelper.sLang.equals("JP")) {
								sMsg = "\"" + info.MGZNM +" "+ info.MGZHO + "\"" + activity.getResources().getString(R.string.MSG_CONTINUE);
							}else {
								sMsg = activity.getResources().getString(R.string.MSG_CONTINUE) +
										"\"" + info.MGZNM +" "+ info.MGZHO + "\"" + "?";
							}							
							AlertDialog.Builder alertDlg = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
							alertDlg.setTitle(activity.getResources().getString(R.string.LABEL_FILEDOWNLOAD));
							alertDlg.setMessage(sMsg);
							alertDlg.setPositiveButton(activity.getResources().getString(R.string.LABEL_YES), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface which, int whichButton) {
									fragment.requestPdfKey(info);
								}
							});
							alertDlg.setNegativeButton(activity.getResources().getString(R.string.LABEL_NO), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface which, int whichButton) {
								}
							});
							alertDlg.show();
							
						}else {
							// network states 1 and 3 need the user's consent before a large download
							if (activity.getNetworkState() != C.NETWORKSTATE_3G && activity.getNetworkState() != C.NETWORKSTATE_LTE) {
								// Any state other than C.NETWORKSTATE_3G and C.NETWORKSTATE_LTE
								// starts the request without asking.
								fragment.requestPdfKey(info);
							}else {
								// A stored prior approval from the application skips the dialog;
								// if reading it throws, the flag stays false and the dialog is
								// shown.
								boolean isPriorApproval = false;

								try {
									isPriorApproval = ((TapzinApps) activity.getApplication()).getDownloadInfo();

								} catch(NullPointerException e) {
									Log.e("Deposit_Adapter", " isPriorApproval NullPoint error: " + e.getLocalizedMessage());
								} catch (Exception e) {
									Log.e("Deposit_Adapter", " isPriorApproval Exception error: " + e.getLocalizedMessage());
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
			}
		} );

		TextView txtMgzName = (TextView)convertView.findViewById(R.id.txtMgzName);
		TextView txtHoName = (TextView)convertView.findViewById(R.id.txtHoName);
		
		txtMgzName.setText(info.MGZNM);
		// nPageNo is shown plus one, so a stored page 0 reads "- 1 Page".
		if(bBookMark) {
			txtHoName.setText(String.valueOf(info.MGZHO) + " - " + String.valueOf(info.nPageNo+1) + " Page");
		}else {
			txtHoName.setText(info.MGZHO);
		}
		
		// 배경의 테두리 선과 그림자를 그려줌
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.JELLY_BEAN) {
			imgSCover.setBackgroundResource(R.drawable.layout_border);
		}
		
		// A cached cover is shown at once. On a miss the image is cleared, so a recycled row does
		// not keep another item's cover, and the fragment is asked to load it.
		BitmapDrawable drawable = hashBg.get(info.IMGPATH);
		if (drawable != null) {
			imgSCover.setBackgroundColor(Color.TRANSPARENT);
			imgSCover.setImageDrawable(drawable);
		} else {
			imgSCover.setImageDrawable(null);
			imgSCover.setBackgroundColor(Color.TRANSPARENT);
			fragment.loadingImage(info.IMGPATH, bBookMark);
		}
		
		final ToggleButton btnCheck = (ToggleButton)convertView.findViewById(R.id.btnCheck);
		// Unchecking a row also clears the fragment's select-all state; checking only records the
		// flag at this position.
		btnCheck.setOnClickListener( new OnClickListener() {
			public void onClick( View view ) {
				Boolean b = arrCheck.get(position);
				Boolean bCheck = false;
				if( ((ToggleButton)view).isChecked() ) {
					bCheck = true;
					
				}else {
					bCheck = false;
					fragment.setSelectAll(false);
				}
				arrCheck.set(position, bCheck);
			}
		} );
		
		// The toggle state is restored from arrCheck because a recycled view keeps the previous
		// row's state.
		if(bEditMode) {
			btnCheck.setVisibility(View.VISIBLE);
			Boolean bCheck = arrCheck.get(position);
			btnCheck.setChecked(bCheck.booleanValue());
		}else {
			btnCheck.setVisibility(View.GONE);
		}

		return convertView;

	}

	public void setBookMark(boolean bookMark) {
		bBookMark = bookMark;
	}

	/**
	 * True only when a cover for the item's IMGPATH is already cached; a null item gives false.
	 */
	public boolean isLoadingImage(BookCaseInfo data) {
		if (data == null || hashBg == null) {
			return false;
		}

		BitmapDrawable drawable = hashBg.get(data.IMGPATH);
		if (drawable != null) {
			return true;
		}

		return false;
	}

	/**
	 * Returns false as soon as one flag is set and true when all flags are unset, e.g. [false,
	 * true] gives false and [false, false] gives true; an empty list gives false because the loop
	 * never runs.
	 */
	public boolean isEmptyCheck() {
		boolean isEmpty = false;
		for (int i = 0 ; i < arrCheck.size() ; i++) {
			boolean selCheck = arrCheck.get(i);
			if (selCheck) {
				isEmpty = false;
				break;
			}
			isEmpty = true;
		}
		return isEmpty;
	}
}
