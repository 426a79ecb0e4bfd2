/*
 * Shows a grid of magazine issues drawn from one of two shared lists, TOSData.arrBookCase (type 0)
 * or TOSData.arrBookMark (type 1), chosen by the DEPOSIT_TYPE argument and wrapped in a
 * Deposit_Adapter. Click listeners drive several features: sorting, an edit mode with multi-select
 * deletion, and opening a downloaded PDF in PdfViewerActivity after a login check. Deletion
 * removes the database row and the list entry; for type 0 it also removes bookmarks, files and a
 * saved page preference. One Handler, built in onCreate, receives web-service replies, download
 * results and decoded cover bitmaps. requestPdfKey sends a "0501" request, and its reply either
 * records a finished download or starts DownloadActivity, whose result returns through
 * onActivityResult.
 */
package com.solletia.tapzinp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.analytics.tracking.android.EasyTracker;
import com.solletia.common.BaseFragment;
import com.solletia.common.ExpandableHeightGridView;
import com.solletia.common.PdfViewerActivity;
import com.solletia.common.TapzinHelper;
import com.solletia.common.UiHelper;
import com.solletia.constants.C;
import com.solletia.constants.Log;
import com.solletia.data.BookCaseInfo;
import com.solletia.data.DownloadBnrInfo;
import com.solletia.data.ImageCoverInfo;
import com.solletia.data.ImageTaskInfo;
import com.solletia.data.JSONBean;
import com.solletia.data.TOSData;
import com.solletia.data.TapzinDB;
import com.solletia.menu.LoginIntroActivity;
import com.solletia.utils.CryptoUtil;
import com.solletia.utils.FileUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Relies on static state shared with other screens, mainly TOSData lists and sort type,
 * TapzinHelper.bShowPdf and several UiHelper session fields, so changes here can affect other code
 * that reads them.
 */
public class DepositFragment extends BaseFragment {
	private final String TAG = "DepositFragment";
	
	private MainActivity activity;
    private Animation aniClose;
    
	private LinearLayout layoutDeposit;
	private ExpandableHeightGridView listMagazine;
	public TextView txtCheckAll;
	public ToggleButton btnCheckAll;

	/**
	 * Holds a request to resend after a re-login; requestTOS0201 fills it, a handled reply with
	 * arg1 other than 1 clears it, and retryTOS consumes it.
	 */
	public String retryTOS = ""; 			//TOS 재호출
	public JSONBean retryBean = null; 		//TOS 재호출
	/**
	 * Rebuilt for every delete prompt, so it carries the title, message and buttons of the latest
	 * prompt only.
	 */
	private AlertDialog dlgDelete = null;	//삭제관련 다이얼로그
	private boolean bRefresh = false;		//화면 갱신 여부

	/**
	 * Stays -1 until onCreate reads DEPOSIT_TYPE; 0 selects the book case list, 1 the bookmark
	 * list, and any other value leaves adapter null in onCreateView.
	 */
	private int iDepositType = -1; 		// 화면 구분(도서관, 북마크)
	private Handler handler;          	// 스레드 통신 모듈
	/**
	 * Built in onCreateView from TOSData.arrBookCase or TOSData.arrBookMark; holds the per-item
	 * check flags (arrCheck) and the cover cache (hashBg) used below.
	 */
	private Deposit_Adapter adapter;	//어댑터
	
	private LinearLayout layoutSetting;
	public Button btnDelete;
	private Button btnEdit;
	private Button btnSort;
	/**
	 * While true, showPdf refuses to open items, and the delete and check-all controls are visible
	 * instead of the sort button.
	 */
	public boolean bEditMode = false;				//책장 편집 모드
	
	private SlidingDrawer drawerSorts;
	private Button btnSortDown;
	private Button btnSortPublish;
	private Button btnSortTitle;
	/**
	 * Text shown on btnSort; it is filled with the SORT_DOW string on the first onCreateView and
	 * kept across later view rebuilds of the same instance.
	 */
	private String sSortInfo = "";
	private boolean bVisibleSortList = false;
	
	/**
	 * Replaced by getColumnCnt on view creation and on every configuration change.
	 */
	private int iColNum = 3;	// The number of views in one row 한테이블에 표시되는 그리드 뷰수
	
	/**
	 * Cleared after a "0501" reply finishes in either of its branches.
	 */
	public boolean bDownloadProcess = false;
	/**
	 * The item whose "0501" key request is in flight; receiveTOS0501 reads and fills this object,
	 * so it must be set before the request goes out.
	 */
	private BookCaseInfo	downBookInfo = null;
	
	/**
	 * Puts the type into the arguments bundle so the platform can restore it when it recreates the
	 * fragment.
	 */
	static DepositFragment newInstance(int iDepositType) {
		DepositFragment f = new DepositFragment();
		
		Bundle args = new Bundle();
		args.putInt("DEPOSIT_TYPE", iDepositType);
		f.setArguments(args);		
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment created without arguments falls back to type 0, the book case list.
		iDepositType = getArguments() != null ? getArguments().getInt("DEPOSIT_TYPE") : 0;
		
		// The host must be a MainActivity or the cast throws; the handler is built here so it
		// exists before any request or image task passes it along.
		activity = (MainActivity) getActivity();
		initHandler();
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Only the first view creation sets the default label, so a sort chosen earlier survives
		// later view rebuilds.
		if (UiHelper.isEmpty(sSortInfo) == true) {
			sSortInfo = getResources().getString(R.string.SORT_DOW);
		}
		
		// The fade used by setVisibleSortList when it closes the sort drawer.
		aniClose = AnimationUtils.loadAnimation(activity, R.anim.alpha2);
    	layoutDeposit = (LinearLayout) inflater.inflate(R.layout.deposit, container, false);
    	View v = layoutDeposit;

		layoutSetting = (LinearLayout)v.findViewById(R.id.layoutSetting);
		// Kept invisible until onActive finds at least one item to show.
		layoutSetting.setVisibility(View.INVISIBLE);
		btnSort = (Button)v.findViewById(R.id.btnSort);
		btnSort.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setVisibleSortList(!bVisibleSortList);
			}
		});

		drawerSorts = (SlidingDrawer)v.findViewById(R.id.drawerSorts);
		btnSortDown =  (Button)v.findViewById(R.id.btnSortDown);
		// Each of the three sort buttons closes the drawer, stores its label for btnSort, writes
		// its code ("DOW", "PUB" or "TIT") into the shared TOSData.sortType, and re-sorts through
		// sortList.
		btnSortDown.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setVisibleSortList(false);
				sSortInfo = getResources().getString(R.string.SORT_DOW);
				TOSData.sortType = "DOW";
				sortList();
			}
		});
		btnSortPublish =  (Button)v.findViewById(R.id.btnSortPublish);
		btnSortPublish.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setVisibleSortList(false);
				sSortInfo = getResources().getString(R.string.SORT_PUB);
				TOSData.sortType = "PUB";
				sortList();
			}
		});
		btnSortTitle =  (Button)v.findViewById(R.id.btnSortTitle);
		btnSortTitle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setVisibleSortList(false);
				sSortInfo = getResources().getString(R.string.SORT_TIT);
				TOSData.sortType = "TIT";
				sortList();
			}
		});
		
		listMagazine = (ExpandableHeightGridView)v.findViewById(R.id.listMagazine);
		listMagazine.setExpanded(true);	// 그리드 높이를 벗어나면 스크롤이 발생하지 않도록 처리
		// The clicked position indexes the same TOSData list the adapter shows, which showPdf
		// relies on.
		listMagazine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showPdf(position);
			}
        });
				
		//화면 회전에 따른 그리드 설정
        iColNum = getColumnCnt(activity.orientation);
		listMagazine.setNumColumns(iColNum);
		

    	//데이터 재설정
    	if (iDepositType == 0) {
    		// Type 0 binds the book case list with the bookmark flag off, and type 1 binds the
    		// bookmark list with it on.
    		adapter = new Deposit_Adapter(this, activity, R.layout.deposit_mgz_n_item, TOSData.arrBookCase);
    		adapter.setBookMark(false);
        	listMagazine.setAdapter(adapter);
    	}
    	else if (iDepositType == 1) {
    		adapter = new Deposit_Adapter(this, activity, R.layout.deposit_mgz_n_item,  TOSData.arrBookMark);
    		adapter.setBookMark(true);
    		listMagazine.setAdapter(adapter);
    	}
		
		//삭제
		btnDelete = (Button)v.findViewById(R.id.btnDelete);
		btnDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Does nothing with no check flags; when flags exist but none is set, isEmptyCheck
				// makes it show a toast instead of the prompt.
				if (adapter != null && adapter.arrCheck != null && adapter.arrCheck.size() != 0) {
					
					if (adapter.isEmptyCheck() == true) {
						String sMsg = getResources().getString(R.string.MSG_DELETE_EMPTY);
						TapzinApps app = (TapzinApps)activity.getApplication();
						app.displayToastNormalPosition(activity, sMsg, true);
					} else {
						// A fresh dialog is built on every press, so the check below always
						// passes.
						dlgDelete = null;
						if (dlgDelete == null){
					    	AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
						    builder.setPositiveButton(getResources().getString(R.string.LABEL_DELETE), new DialogInterface.OnClickListener() {
						        public void onClick(DialogInterface dialog, int whichButton) {
						        	boolean bBookMark = false;
						        	if (iDepositType == 1)
						        		bBookMark = true;

									// Walks from the last index down so each removal leaves the
									// indices still to visit unchanged: with items 1 and 3
									// checked, removing 3 first keeps item 1 at index 1, while
									// going upward would shift the old 3 to 2. deleteItem reads
									// its position from iDeleteIdx, so the index is set before
									// each call.
									int iCnt = adapter.arrCheck.size();
									for (int i=iCnt-1; i >= 0; i--) {
										Boolean b = adapter.arrCheck.get(i);
										iDeleteIdx = i;
										// Compares by reference with Boolean.TRUE, so an entry
										// counts as checked when it holds that canonical instance,
										// as autoboxed true does.
										if (b == Boolean.TRUE) {
											deleteItem(bBookMark);
										}
									}
									
									// Leaves edit mode after the batch and raises the shared
									// UiHelper.bDepositeDelete flag; cancel lowers it.
									setEditMode(false);
									UiHelper.bDepositeDelete = true;
						        }
						    });
						    builder.setNegativeButton(getResources().getString(R.string.LABEL_DLG_CANCEL), new DialogInterface.OnClickListener() {
						        public void onClick(DialogInterface dialog, int whichButton) {
						        	// Resetting the index makes any later deleteItem(boolean) call
						        	// return at its bounds check until a new index is stored.
						        	iDeleteIdx = -1;
						     		UiHelper.bDepositeDelete = false;
						        }
						    });
						    
						    dlgDelete = builder.create();
					    }
					    
					    dlgDelete.setTitle(getResources().getString(R.string.LABEL_DELETE));
					    dlgDelete.setMessage(getResources().getString(R.string.MSG_DELETE_MAGAZINES));
					    dlgDelete.show();	
					}
				}
			}
		});
		// Hidden until setEditMode(true) shows it.
		btnDelete.setVisibility(View.GONE);
		
		//전체 선택
		btnCheckAll =  (ToggleButton)v.findViewById(R.id.btnCheckAll);
		btnCheckAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (adapter != null) {
					// Applies the toggle's new state to every item's check flag, then redraws so
					// the boxes match.
					adapter.checkAll(btnCheckAll.isChecked());
					adapter.notifyDataSetChanged();
				}
			}
		});
		txtCheckAll = (TextView)v.findViewById(R.id.txtCheckAll);
		txtCheckAll.setVisibility(View.GONE);
		
		//편집 모드 변경
		btnEdit = (Button)v.findViewById(R.id.btnEdit);
		btnEdit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Edit mode is refused with a toast when there is no adapter or it has no items.
				if (adapter == null || adapter.arrMagazine == null || adapter.arrMagazine.size() == 0) {
					String sMsg = getResources().getString(R.string.MSG_EDIT_EMPTY);
					TapzinApps app = (TapzinApps)activity.getApplication();
					app.displayToastNormalPosition(activity, sMsg, true);
					return;
				}
				
				// Toggles edit mode and always unchecks the check-all toggle, so a new edit
				// session starts with nothing selected.
				setEditMode(!bEditMode);
				setSelectAll(false);
			}
		});

		return layoutDeposit;
	}
    
    /**
     * 화면 전환 이벤트 발생 시 오버라이드한 메소드
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		//화면 회전에 따른 그리드 설정
        iColNum = getColumnCnt(newConfig.orientation);
		listMagazine.setNumColumns(iColNum);
    }
    
    /**
     * Tablets get 4 columns in portrait and 6 otherwise; phones get 3 and 5. Any orientation other
     * than portrait, including undefined, takes the landscape counts.
     */
    public int getColumnCnt(int orientation) {
        // Every branch overwrites this default.
        int iRetNum = 3;
        boolean bTablet = UiHelper.isTablet(activity);
    	
    	if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Portrait
			if (bTablet == true) {
				iRetNum = 4;
			} else {
				iRetNum = 3;
			}
		} else {
			//landscape
			if (bTablet == true) {
				iRetNum = 6;
			} else {
				iRetNum = 5;
			}
		}
    	return iRetNum;
    }
    
	/**
	 * Pushes the mode into the adapter and swaps the controls. Entering edit mode shows delete and
	 * check-all, hides sort and closes the sort drawer; leaving it does the reverse and restores
	 * the button label.
	 */
	public void setEditMode(Boolean bEdit) {
		bEditMode = bEdit;
		adapter.setEditMode(bEditMode);
		adapter.notifyDataSetChanged();
		
		if (bEditMode == true) {
			btnDelete.setVisibility(View.VISIBLE);
			btnCheckAll.setVisibility(View.VISIBLE);
			txtCheckAll.setVisibility(View.VISIBLE);
			btnSort.setVisibility(View.GONE);
			btnEdit.setText(getResources().getString(R.string.LABEL_EDIT_CANCEL));
			setVisibleSortList(false);
		} else {
			btnDelete.setVisibility(View.GONE);
			btnCheckAll.setVisibility(View.GONE);
			txtCheckAll.setVisibility(View.GONE);
			btnEdit.setText(getResources().getString(R.string.LABEL_EDIT));
			btnSort.setVisibility(View.VISIBLE);
		}
	}	
    
	@Override
	public void onResume() {
		super.onResume();
		//PDF 보기 종료
		TapzinHelper.bShowPdf = false;
	}	

	/**
	 * 목록 갱신
	 */
	@Override
	public void onRefresh() {
		// Redraws only; the underlying list is not reloaded here.
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onActive() {
		bActive = true;
		
		// Only clears the flag that onPause sets; no reload happens here.
		if (bRefresh ==  true) {
			bRefresh = false;
		}
		
		// Sends a screen view each time the fragment becomes the visible page.
		trackThis();
		
		if (iDepositType == 0 || iDepositType == 1) {
			// Shows the wait dialog around the redraw for both list types.
			activity.showWaitPgd();	
			if (adapter != null) 
				adapter.notifyDataSetChanged();
			activity.hideWaitPgd();
		}
		
		// The sort and edit bar appears only when the adapter holds at least one item.
		if (adapter != null && adapter.arrMagazine != null && adapter.arrMagazine.size() != 0) {
			layoutSetting.setVisibility(View.VISIBLE);
		} else {
			layoutSetting.setVisibility(View.INVISIBLE);
		}
		
		// Every activation starts outside edit mode.
		setEditMode(false);
	}
	
	/**
	 * 보고 있지 않은 상태로 전환
	 */
	@Override
	public void onInactive() {
		bActive = false;
		
		// Closes the sort drawer so it is not left open on a hidden page.
		setVisibleSortList(false);
	}

	@Override
	public void onChangeStatusNetwork(boolean bConnected) {

	}

	@Override
	public void onPause() {
		super.onPause();
		
		setVisibleSortList(false);
		
		// 차후 리스트를 가져온다.
		bRefresh = true;			    
		
		// Calls onInactive only while still active, so a page already made inactive is not handled
		// twice.
		if (bActive == true)
			onInactive();
	}
	
	/**
	 * 종료처리
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases views and cover bitmaps when the fragment is destroyed.
		exitActivity();
    }
	
	/**
	 * 화면 종료 처리
	 */
	public void exitActivity(){
		// Removes the inflated children, then recycles every cached cover and drops the cache map.
		if(layoutDeposit != null) layoutDeposit.removeAllViews();
		clearMagazineDrawable(true);				
		TapzinHelper.bShowPdf = false;
	}
	
	/**
	 * 전체 선택 해제
	 * 
	 * @param mFlag
	 */
	public void setSelectAll(boolean mFlag){
		// Only false has an effect and unchecks the toggle; true leaves it as it is.
		if(!mFlag) btnCheckAll.setChecked(false);
	}
	
	/**
	 * 화면의 배경 이미지들을 삭제해 충분한 여유 메모리를 확보한다.
	 * - bDestory가 True일 경우 DepositAdapter 객체가 가지고 있는 MAP 객체 삭제 
	 * 
	 * @param bDestory
	 */
	public void clearMagazineDrawable(boolean bDestory){
		// Recycles each cached bitmap not yet recycled, detaches each drawable's callback, then
		// empties the map. With bDestory true it also nulls adapter.hashBg, after which the
		// handler recycles newly decoded covers instead of caching them.
		if (adapter == null) return;
		HashMap<String, BitmapDrawable> hashBg = adapter.hashBg;
		if (hashBg == null) return;
		
		Iterator<String> iterator = hashBg.keySet().iterator();

		while (iterator.hasNext()) {
			String sCoverPath = iterator.next();
			if (sCoverPath == null)
				continue;
			
			BitmapDrawable drawable = hashBg.get(sCoverPath);
			if (drawable != null) {
				Bitmap bmpBg = drawable.getBitmap();
				if (bmpBg != null && bmpBg.isRecycled() == false) {
					bmpBg.recycle();
				}
				// Detaching the callback stops the drawable from holding a reference to the view
				// that drew it.
				drawable.setCallback(null);
			}
		}
		
		hashBg.clear();
		if (bDestory == true) {
			adapter.hashBg = null;
		}
	}
	
	/**
	 * 화면 출력 리스트 순서변경 화면 표시
	 * 
	 * @param bShow
	 */
	public void setVisibleSortList(boolean bShow) {
		// Opening animates the drawer. Closing plays the fade, then closes the drawer 500 ms later
		// with SlidingDrawer.close, which closes it immediately.
		bVisibleSortList = bShow;

    	if (bShow == true) {
    		drawerSorts.animateOpen();
    	} else {
    		drawerSorts.startAnimation(aniClose);
			drawerSorts.postDelayed(new Runnable() {
				public void run() {
					drawerSorts.close();
				}
			}, 500);    	
    	}
    }
	
	private void sortList() {
		// Shows the chosen label, then asks TOSData to sort this type's list by the shared
		// sortType code and redraws the grid.
		btnSort.setText(sSortInfo);
		if (iDepositType == 0) {
			TOSData.sortBookCase(TOSData.sortType);
			adapter.notifyDataSetChanged();
			listMagazine.invalidate();
			
		} else if (iDepositType == 1){
			TOSData.sortBookMark(TOSData.sortType);
			adapter.notifyDataSetChanged();
			listMagazine.invalidate();
		}
	}
	
	/**
	 * PDF 문서 보기
	 * 
	 * @param position
	 */
	public void showPdf(int position) {
		// While in edit mode a tap only shows an alert. A set bShowPdf means a viewer launch is
		// already under way, so the tap just clears the flag and returns.
		if (bEditMode) { activity.alert(getResources().getString(R.string.MSG_EDITMODE)); return; }
		if (TapzinHelper.bShowPdf) { TapzinHelper.bShowPdf = false; return; }

		BookCaseInfo info = null;
		
		// Type 0 reads the book case list and any other type reads the bookmark list; an
		// out-of-range position leaves info null, so nothing opens.
		if (iDepositType == 0) {
			if (TOSData.sizeBookCase() > position) {
				info = TOSData.arrBookCase.get(position);
			}
		} else {
			if (TOSData.sizeBookMark() > position) {
				info = TOSData.arrBookMark.get(position);
			}
		} 
		
		if (info != null) {
			//파일이 있는지 확인
			String sFileName = FileUtil.getFileNameFromURL(info.PDFPATH);
			String sBookPath = FileUtil.getBookPath(info.MGZID, info.BOOKID);
			// The PDF must already exist at the book's local folder plus the file name taken from
			// PDFPATH; otherwise an alert is shown.
			boolean bExist = FileUtil.exist(sBookPath+sFileName);
			if (bExist == false) {
				activity.alert(getResources().getString(R.string.MSG_NOT_OPEN));
				return;
			}
			
			// A final copy is needed because the dialog listeners below capture it.
			final BookCaseInfo infoOpen = info;
			
			//로그인 체크
			TapzinApps tapzinApps = (TapzinApps)activity.getApplication();
			// A true result from getEmailPreferences is treated as logged in. Otherwise a dialog
			// offers two buttons: the positive one opens the PDF anyway, and the negative one
			// starts LoginIntroActivity without opening it.
			boolean bLogin = tapzinApps.getEmailPreferences();
			if (bLogin == true) {
				showPdf(infoOpen);
			} else {
				AlertDialog.Builder alertDlg = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
		        alertDlg.setTitle(getResources().getString(R.string.MSG_LOGIN_WAIT));
		        alertDlg.setMessage(R.string.MSG_LOGIN_RECOMMAND);
		        alertDlg.setPositiveButton(getResources().getString(R.string.LABEL_LOGIN_NEXT), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showPdf(infoOpen);
					}
				});
		        alertDlg.setNegativeButton(getResources().getString(R.string.LABEL_LOGIN_OK), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//로그인 처리
					 	Intent intent = new Intent(activity, LoginIntroActivity.class);
						startActivity(intent);
					}
				});
		        alertDlg.show();
			} 
		}
	}
	
	private void showPdf(BookCaseInfo info) {
		// Set before launching so a second tap is swallowed by showPdf(int) until onResume clears
		// it.
		TapzinHelper.bShowPdf = true;
		
		activity.showSpinner(info.MGZNM);
		String sFileName = FileUtil.getFileNameFromURL(info.PDFPATH);

		Intent intent = new Intent(activity, PdfViewerActivity.class);
		
		// With CLEAR_TOP, a viewer already in the task is brought forward and activities above it
		// are finished, instead of a second viewer being stacked.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("V_TYPE", info.V_TYPE);
		intent.putExtra("MGZID", info.MGZID);
		intent.putExtra("MGZNM", info.MGZNM);
		intent.putExtra("MGZHONM", info.MGZHO);
		intent.putExtra("BOOKID", info.BOOKID);
		intent.putExtra("PDFNAME", sFileName);
		// The viewer starts at the page stored on the item, and PDFKEY passes the item's RESKEY.
		intent.putExtra("INIT_PAGENO", info.nPageNo);
		intent.putExtra("PDFKEY", info.RESKEY);
		
		startActivity(intent);
	}
	
	/**
	 * 책장, 북마크 화면 삭제 함수
	 * 
	 * @param bBookMark
	 * @param position
	 */
	public void deleteItem(boolean bBookMark, int position) {
		// Builds a one-item prompt whose wording depends on iDepositType, not on bBookMark. For KR
		// and JP the quoted "name-issue" comes before the phrase; otherwise the phrase, or a fixed
		// leading word for book case items, comes first. The position must be a valid index or get
		// throws.
		String sTitle = "", sMessage = "";
		
		if(iDepositType == 1){
			//북마크 페이지 삭제 
			BookCaseInfo info = TOSData.arrBookMark.get(position);
			
			String sBookMark = getResources().getString(R.string.MSG_DELETE);
			sTitle = getResources().getString(R.string.LABEL_BOOKMARK_DEL); 
			if(UiHelper.sLang.equalsIgnoreCase("KR") || UiHelper.sLang.equalsIgnoreCase("JP")) {
				sMessage = "\"" + info.MGZNM + "-" + info.MGZHO +  "\"" + sBookMark ;
			}else {
				sMessage = sBookMark + "\"" + info.MGZNM + "-" + info.MGZHO +  "\"";
			}	
		} else {
			BookCaseInfo info = TOSData.arrBookCase.get(position);
			String sDelNotiMsg = getResources().getString(R.string.MSG_DEL_NOTI);
			
			sTitle = getResources().getString(R.string.LABEL_MGZ_DEL);
			if(UiHelper.sLang.equalsIgnoreCase("KR") || UiHelper.sLang.equalsIgnoreCase("JP")) {
				sMessage = "\"" + info.MGZNM + "-" + info.MGZHO +  "\"" + sDelNotiMsg ;
			} else if(UiHelper.sLang.equalsIgnoreCase("CN")) {
				sMessage = "删除\"" + info.MGZNM + "-" + info.MGZHO +  "\"" + sDelNotiMsg ;
			} else {
				sMessage = "Delete \"" + info.MGZNM + "-" + info.MGZHO +  "\"" + sDelNotiMsg ;
			}
		}
		
		// Stored before the dialog shows because the positive button calls deleteItem(bBookMark),
		// which reads only this index.
		iDeleteIdx = position;
		dlgDelete = null;
		if (dlgDelete == null){
	    	AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
		    builder.setPositiveButton(getResources().getString(R.string.LABEL_DELETE), new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		        	deleteItem(bBookMark);
		        }
		    });
		    builder.setNegativeButton(getResources().getString(R.string.LABEL_DLG_CANCEL), new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		        	// Cancel clears the index so no later deleteItem(boolean) call removes
		        	// anything.
		        	iDeleteIdx = -1;
		        }
		    });
		    
		    dlgDelete = builder.create();
	    }
	    
	    dlgDelete.setTitle(sTitle);
	    dlgDelete.setMessage(sMessage);
	    dlgDelete.show();
	    
	}
	
	private int iDeleteIdx = -1;
	/**
	 * Removes the item at iDeleteIdx from the list chosen by iDepositType; bBookMark is not read.
	 * An index outside the list returns without changes.
	 */
	public void deleteItem(boolean bBookMark) {
		if (iDepositType == 1) {
			if (iDeleteIdx < 0 || iDeleteIdx >= TOSData.arrBookMark.size()) return;
			
			/*
	        1.DB 삭제
	        2.ArrayList 삭제 
	        3.adapter 설정
	        4.listview 설정
			 * */

			TapzinDB db = null;
	        try {
	        	db = UiHelper.getDB();
	        	db.open();

	        	BookCaseInfo info = TOSData.arrBookMark.get(iDeleteIdx);
	        	
	        	// Deletes the bookmark row by its nID, then removes the in-memory entry only if
	        	// the delete did not throw.
	        	int ret = db.delete("BOOKMARK", info.nID);
	        	Log.e(TAG, "delete bookmark] info.nID = " + info.nID + "/page=" + info.nPageNo + "/ Ret=" + ret);
	        	
	        	TOSData.arrBookMark.remove(iDeleteIdx);
	        	
	        } catch (Exception e) {
	        	Log.e(TAG, "DB deleteItem(북마크) error: " + e.getLocalizedMessage());

	        } finally {			
	        	db.close();
	        }
			
			// Setting the adapter again rebinds the grid after the list shrank.
			listMagazine.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} else {
			if (iDeleteIdx < 0 || iDeleteIdx >= TOSData.arrBookCase.size()) return;
			
			/*
	        1.DB 삭제
	        2.ArrayList 삭제 
	        3.adapter 설정
	        4.listview 설정
	        5.해당 폴더와 해당 폴더 내의 모든 파일삭제
			 * */

			TapzinDB db = null;
			BookCaseInfo info = null;
	        try {
	        	db = UiHelper.getDB();
	        	db.open();

	        	info = TOSData.arrBookCase.get(iDeleteIdx);
	        	
	        	// Removes the book case row and the book's embedded-file records before dropping
	        	// the in-memory entry.
	        	db.delete("BOOKCASE", info.nID);
				db.deleteEmbededFile(info.BOOKID);
	        	
	        	TOSData.arrBookCase.remove(iDeleteIdx);
	        	
	        } catch (Exception e) {
	        	Log.e(TAG, "DB deleteItem(내서재) error: " + e.getLocalizedMessage());
	        } finally {			
	        	db.close();
	        }
			// Follow-up cleanup runs only when the entry was read from the list.
			if (info != null) {
				// 북마크 삭제
				TOSData.deleteBookMark(info.BOOKID);
				
				listMagazine.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				
				// 파일 삭제
				FileUtil.deleteMagazine(info.MGZID, info.BOOKID);

				// Preferences 삭제
				String sKey = info.BOOKID + "_PAGENO";
				if (sKey.length() != 0){
					SharedPreferences pref = activity.getSharedPreferences("TAPZIN_PREF", Activity.MODE_PRIVATE);
					SharedPreferences.Editor edit = pref.edit();
	    			edit.remove(sKey);
					edit.commit();
				}
			}
		}
	}
	
	private void initHandler() {
        // Created on the thread running onCreate, so its messages are handled there. Message
        // types: RET_DOWNLOAD queues a cover crop for a downloaded path, RET_CMD handles
        // web-service replies, and RET_IMAGE_TASK receives decoded covers.
        handler = new Handler() {
            public void handleMessage(Message msg) {
        		// Messages arriving after the host is flagged destroyed are ignored.
        		if (activity != null && activity.bDestroy == true) 
        			return;

        		if( msg.what == C.RET_DOWNLOAD ) {
        			if (msg.arg1 == C.DOWNLOAD_SUCCESS) {
        				if (msg.obj != null) {
        					String sLocalPath = (String)msg.obj;
        					String sName = "Deposit";
        					ImageTaskInfo task = new ImageTaskInfo(sLocalPath, handler, sName, ImageTaskInfo.TYPE_CROP_COVER, 0);
        					UiHelper.addLoadingImage(activity, handler, sName, task);
        				}
    				} else {
    				}
    			}
        		else if( msg.what == C.RET_CMD ) {
        			JSONBean result = (JSONBean)msg.obj;
        			
        			// A reply without a bean is dropped.
        			if (result == null) return;
        			
	        		// With arg1 equal to 1 the reply's message is checked and the spinner hidden.
	        		// For status "204" while UiHelper.iLoginType equals C.USER_INVALID_SESSION,
	        		// requestTOS0201 logs in again and keeps the failed request for retry.
	        		if (msg.arg1 == 1) {
	        			UiHelper.checkEmpty(result.xMsg);
	        			activity.hideSpinner();

	                    if (result.xStatus.equals("204") && UiHelper.iLoginType == C.USER_INVALID_SESSION) {
		        			//로그인 실패(204) 시 재로그인 요청
	                    	requestTOS0201(handler, UiHelper.sEmail, UiHelper.sPasswd, result.xTos, result);
	                    }
	        		} else {
	        			//[오류 재조정 처리]===========================================================
	        			//재로그인 처리를 했을 경우 모든 리소스를 재호출하여야 한다 
        				setRetryTOS("", null);        					

	                    // [downImgKey에 따른 결과 처리]=============================================================================
	        			if (result.xTos.equals("0501")) {
	        				// Any other arg1 first clears the retry slot, then routes "0501" to
	        				// receiveTOS0501 and marks the session logged in on "0201"; "0502"
	        				// needs no action.
	        				receiveTOS0501(result);
	                    } else if (result.xTos.equals("0502")) {
	                    }
	
	                    if (result.xTos.equals("0201")) {
	                    	UiHelper.isLogin = true;
	                    }
	        		}

    			/* 로드된 표지 이미지를 어댑터에 설정한다. */
    			} else if (msg.what == C.RET_IMAGE_TASK) {
                    ImageCoverInfo retObj = (ImageCoverInfo)msg.obj;
                    BitmapDrawable drawable = retObj.drawable;
                    
                    // When the cover cannot be stored, because there is no adapter or hashBg was
                    // nulled by clearMagazineDrawable(true), its bitmap is recycled at once so its
                    // memory is freed.
                    boolean bDataSet = false;
                    if (drawable != null) {
                      	if (adapter != null) {
	                		if (adapter.hashBg != null) {
	                			adapter.hashBg.put(retObj.sCoverPath, drawable);
	                			adapter.notifyDataSetChanged();
	                			bDataSet = true;	
	                		} 
	                	}
	                	
	                	if (bDataSet == false) {
	                		Bitmap bmp = drawable.getBitmap();
	          				if (bmp != null && bmp.isRecycled() == false) {
		        				bmp.recycle();
	          				}
	        			}
                	}
                }
            }
        };
    }
	
	public void loadingImage(String sCoverPath, boolean bBookMark) {
		// A blank path or a path with no file is skipped.
		if (UiHelper.isEmpty(sCoverPath) || FileUtil.exist(sCoverPath) == false)
			return;
		
		String sJobName = "Deposit";
		// Bookmark items queue a TYPE_BOOKMARK task with last argument 1, others a TYPE_CROP_COVER
		// task with 0; both pass this fragment's handler to the loader.
		if (bBookMark == true) { // 북마크
			ImageTaskInfo task = new ImageTaskInfo(sCoverPath, handler, sJobName, ImageTaskInfo.TYPE_BOOKMARK, 1);
			UiHelper.addLoadingImage(activity, handler, sJobName, task);
		} else {
			ImageTaskInfo task = new ImageTaskInfo(sCoverPath, handler, sJobName, ImageTaskInfo.TYPE_CROP_COVER, 0);
			UiHelper.addLoadingImage(activity, handler, sJobName, task);
		}
	}
	
	/**
	 * 재로그인 요청, 실패한 TOS는 재요청을 위해 보관한다.
	 * @param handler
	 * @param email
	 * @param passwd
	 * @param sTosFail
	 * @param beanFail
	 */
	public void requestTOS0201(Handler handler, String email, String passwd, String sTosFail, JSONBean beanFail) {
    	//[오류 재조정 처리]===========================================================
    	//재로그인 처리를 했을 경우 모든 리소스를 재호출하여야 한다 
		setRetryTOS(sTosFail, beanFail);

        // Keeps the failed request, clears the session id and sends a "0201" login with EMAIL and
        // PWD. PWD is the passwd argument for bHomeBoyMember users; for others it is
        // UiHelper.sPasswd decrypted with UiHelper.sSecKey.
        UiHelper.sSessionId = "";
        UiHelper.isLogin = true;
		
        String sDecryptPasswd = CryptoUtil.DeCrypt(UiHelper.sPasswd, UiHelper.sSecKey);
        String sXHead = UiHelper.getXHeader(activity);
		
        JSONBean bean = new JSONBean(sXHead, "2.0", "0201", TAG);
		bean.addParam("EMAIL", email);
		
		if (UiHelper.bHomeBoyMember == true) {
			bean.addParam("PWD", passwd);
		} else {
			bean.addParam("PWD", sDecryptPasswd);
		}
		
		UiHelper.getJSONWebService().request(bean, handler);	
	}
	
	public void setRetryTOS(String sTOS, JSONBean bean) {
		// Passing "" and null empties the slot, which makes retryTOS send nothing.
		retryTOS = sTOS;
		retryBean = bean;
	}	
		
	public void retryTOS(Handler handler) {
        // Resends only when both parts are set, stamping the current session id first; both are
        // cleared either way, so one saved request is sent at most once.
        if (!UiHelper.isEmpty(retryTOS) && retryBean != null) {
	        retryBean.sessionKey = UiHelper.sSessionId;
	        UiHelper.getJSONWebService().request(retryBean, handler);
        }
        
		retryTOS = "";
		retryBean = null;
	}
	
	/**
	 * 다운로드 키 요청
	 * @param info
	 */
	public void requestPdfKey(BookCaseInfo info) {
		// Stored first because receiveTOS0501 fills and reads this object when the reply arrives.
		downBookInfo = info;
		requestTOS0501(info.MGZID, info.BOOKID);
	}
	
	
	private void requestTOS0501(String sMgzId, String sBookId) {
		String sXHead = UiHelper.getXHeader(activity);
		// The reply returns to the handler as RET_CMD and is routed to receiveTOS0501 by its
		// "0501" code.
		JSONBean bean = new JSONBean(sXHead, "2.0", "0501", TAG);
		bean.addParam("M_ID", sMgzId);
		bean.addParam("B_ID", sBookId);

		UiHelper.getJSONWebService().request(bean, handler);
	}
	
	private void receiveTOS0501(JSONBean bean) {
		// The ids come from the request's own parameters, hashIn. DKEY, RES_K, RES and RES_ZIP
		// fill the pending item's PDF info, and the DWN_BNR fields build its download banner.
		JSONObject obj = UiHelper.getJSONObject(bean.jsonResult);
		String sMgzId = bean.hashIn.get("M_ID");
		String sBookId = bean.hashIn.get("B_ID");

		String sDKey = UiHelper.getJSONString(obj, "DKEY");			//다운로드 결과값
		String sPdfKey = UiHelper.getJSONString(obj, "RES_K");
		String sPDFPath = UiHelper.getJSONString(obj, "RES");
		String sZipPath = UiHelper.getJSONString(obj, "RES_ZIP");
		
		downBookInfo.setPdfInfo(sPDFPath, sPdfKey, sDKey, sZipPath);
		
		//----------------------------------
		String DWD_BNR_ID =  UiHelper.getJSONString(obj, "DWN_BNR_ID");
	    String DWN_BNR_TYP =  UiHelper.getJSONString(obj, "DWN_BNR_TYP");
	    String DWN_BNR_NAME =  UiHelper.getJSONString(obj, "DWN_BNR_NAME");
	    String DWN_BNR_URL =  UiHelper.getJSONString(obj, "DWN_BNR_URL");
	    
	    String DWN_BNR_URL_H =  UiHelper.getJSONString(obj, "DWN_BNR_URL_H");
	    String DWN_BNR_VID_URL =  UiHelper.getJSONString(obj, "DWN_BNR_VID_URL");
	    String DWN_BNR_W_URL =  UiHelper.getJSONString(obj, "DWN_BNR_W_URL");
	    String DWN_BNR_W_TY =  UiHelper.getJSONString(obj, "DWN_BNR_W_TY");
	    //----------------------------------
	    
	    DownloadBnrInfo bnrInfo = new DownloadBnrInfo(DWN_BNR_TYP, DWD_BNR_ID, DWN_BNR_NAME, DWN_BNR_URL, 
	    												DWN_BNR_URL_H, DWN_BNR_VID_URL, 
	    												DWN_BNR_W_URL, DWN_BNR_W_TY);
	    downBookInfo.setDownBnrInfo(bnrInfo);
	    // -----------------------------
		
		//정보 UPdate
		updateBookInfo(downBookInfo);
		
		activity.hideSpinner();
		
		// With no network the method alerts and returns, leaving bDownloadProcess untouched.
		if (activity.getNetworkState() == C.NETWORKSTATE_NO) {
			activity.alertNetworkError(false);
			return;
		}

		// A PDF already present is recorded as complete at once; otherwise the download screen
		// opens.
		if (downBookInfo.bExistPdf ==  true) {
			//다운로드된 상태
			String sLocalPath = FileUtil.getBookPath(sMgzId, sBookId);
			String sFileName = FileUtil.getFileNameFromURL(sPDFPath);
			completeDownload(sLocalPath + sFileName, downBookInfo);
			bDownloadProcess = false;
		} else {
			//다운화면으로 전환
			showDownloadAcitivity(downBookInfo);
			bDownloadProcess = false;
		}
	}
	
	private void showDownloadAcitivity(BookCaseInfo info) {
		TapzinApps app = (TapzinApps)activity.getApplication();
		// Returns when the download screen is already on top, so a second one is not stacked.
		if (app.isTopDownload() == true) return;
		
		// The title joins name and issue with a space, e.g. MGZNM "A" and MGZHO "3" give "A 3".
		String sTitle = info.MGZNM + " " + info.MGZHO;
		Intent intent = new Intent(activity, DownloadActivity.class);

		intent.putExtra("MGZID", info.MGZID);
 		intent.putExtra("MGZNM", info.MGZNM);
 		intent.putExtra("MGZHONM", info.MGZHO);
		intent.putExtra("BOOKID", info.BOOKID);
		intent.putExtra("KEY.PDFPATH", info.PDFURL);
		intent.putExtra("KEY.TITLE", sTitle);
		
		//배너정보
		intent.putExtra("DWN_BNR_TYP", info.downBnrInfo.sType);
		intent.putExtra("DWN_BNR_ID", info.downBnrInfo.sId);
		intent.putExtra("DWN_BNR_NAME", info.downBnrInfo.sName);
		intent.putExtra("DWN_BNR_URL", info.downBnrInfo.sUrl);
		intent.putExtra("DWN_BNR_URL_H", info.downBnrInfo.sUrlH);
		intent.putExtra("DWN_BNR_VID_URL", info.downBnrInfo.sUrlVideo);
		intent.putExtra("DWN_BNR_W_URL", info.downBnrInfo.sLinkUrl);
		intent.putExtra("DWN_BNR_W_TY", info.downBnrInfo.sBrowserType);
		//---------
		startActivityForResult(intent, C.ACTION_DOWNLOAD);
	}
	
	public void completeDownload(String sLocalFullPath, BookCaseInfo info) {
		// info must not be null, because it is marked first: the PDF exists, the temporary state
		// is cleared, and the matching adapter entry is replaced and redrawn.
		info.bExistPdf = true;
		info.bExistTmp = false;
		updateBookInfo(info);
		
		adapter.notifyDataSetChanged();
		
		//db에 저장
		String MGZID = info.MGZID;
		String BOOKID = info.BOOKID;
		// SPATH and BPATH both take IMGPATH; only SPATH feeds the stored cover path, and BPATH
		// appears only in the log.
		String SPATH = info.IMGPATH;
		String BPATH = info.IMGPATH;
		String MGZNM = info.MGZNM;
		String MGZHONM = info.MGZHO;
		String PUBYM = info.PUBYM;
		String V_TYPE = info.V_TYPE;
		String PDFKEY = info.RESKEY;
		String DKEY = info.DKEY;

		if (!UiHelper.isEmpty(MGZID)) {
			String sBookPath = FileUtil.getBookPath(MGZID, BOOKID);
			String sSImgFile = FileUtil.getFileNameFromURL(SPATH);
			Log.e("DB", "insert sLocalPath="+sLocalFullPath+"/ SImagePath="+SPATH+"/ BImagePath="+BPATH);
			
			// The row is inserted only when the book is neither in TOSData nor found in the table
			// for this BOOKID and UiHelper.sEmail, which prevents a duplicate row for the same
			// book and user.
			boolean bExist = TOSData.existBookCase(MGZID, BOOKID);
			if (bExist == false)	{	
				TapzinDB db = null;
				Cursor cur = null;
				try {
					db = UiHelper.getDB();
					db.open();

					cur = db.select("BOOKCASE", BOOKID, UiHelper.sEmail);
					if (cur == null || cur.getCount() == 0) {
						// The stored cover path is the book folder plus the file name from
						// IMGPATH.
						db.insert(MGZID, MGZNM, MGZHONM, BOOKID, PUBYM, TOSData.getToday(),sLocalFullPath, 
								sBookPath + sSImgFile, UiHelper.sEmail, PDFKEY, V_TYPE);
					}
				} catch (Exception e) {
					Log.e(TAG,  "DB completeDownload error: " + e.getLocalizedMessage());
				} finally {
		        	if (cur != null)
		        		cur.close();
		        	if (db != null)
		        		db.close();
		        }
			}
			
			// Reloads the shared book case list so the new row appears, then reports the download
			// with "0502".
			TOSData.loadBookCase();
			requestTOS0502(MGZID, BOOKID, DKEY, MGZNM, MGZHONM);
		} 
	}
	
	public void suspendDownload(String sUrl, BookCaseInfo info) {
		// Acts only when the returned URL equals the item's PDFPATH, marking the item as holding a
		// partial file.
		if (info != null && info.PDFPATH != null && info.PDFPATH.equals(sUrl) == true) {
			info.bExistPdf = false;
			info.bExistTmp = true;
			updateBookInfo(info);
		}
	}
	
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK replies to C.ACTION_DOWNLOAD are handled; a missing KEY.DOWN.RESULT
		// counts as C.DOWNLOAD_SUSPEND.
		if (requestCode == C.ACTION_DOWNLOAD && resultCode == Activity.RESULT_OK) {
			int iDownResult = data.getIntExtra("KEY.DOWN.RESULT", C.DOWNLOAD_SUSPEND);
			String bookid = data.getStringExtra("KEY.BOOKID");
			// Looked up in TOSData by the returned BOOKID.
			BookCaseInfo info = getBookInfo(bookid); 
			
			// DOWNLOAD_SUCCESS records the file; DOWNLOAD_SUCCESS_VIEW records it and opens the
			// viewer; every other code is treated as a suspended download.
			if (iDownResult == C.DOWNLOAD_SUCCESS) {
				String sPdfLocalPath = data.getStringExtra("PDFPATH");
				completeDownload(sPdfLocalPath, info);
			} else if (iDownResult == C.DOWNLOAD_SUCCESS_VIEW){
				//여기서 pdf 파일을 오픈하라
				String sPdfLocalPath = data.getStringExtra("PDFPATH");
				completeDownload(sPdfLocalPath, info);
				showPdf(info);
			} else if (iDownResult == C.DOWNLOAD_SUSPEND) {
				String sPdfUrl = data.getStringExtra("PDFPATH");
				suspendDownload(sPdfUrl, info);
			} else {
				String sPdfUrl = data.getStringExtra("PDFPATH");
				suspendDownload(sPdfUrl, info);
			}
		}
	}
		
	
	//////////////////////////////////////////////////////////////////////////////////////////
	//정보의 update
	//////////////////////////////////////////////////////////////////////////////////////////
	private BookCaseInfo getBookInfo(String sBOOKID) {
		BookCaseInfo info = TOSData.getBookCase(sBOOKID);
		return info;
	}
	
	private void updateBookInfo(BookCaseInfo newInfo) {
		// Replaces only the first entry whose BOOKID matches; with no match the list is unchanged.
		if (adapter != null && adapter.arrMagazine != null) {
			int iCnt = adapter.arrMagazine.size();
			for (int i=0; i < iCnt; i++) {
				BookCaseInfo info = adapter.arrMagazine.get(i);
				if (info.BOOKID.equals(newInfo.BOOKID) == true) {
					adapter.arrMagazine.set(i, newInfo);
					break;
				}
			}
		}
	}	
	//////////////////////////////////////////////////////////////////////////////////////////
	
	private void requestTOS0502(String sMgzId, String sBookId, String sDKey, String sMgzName, String sHoName) {
		String sXHead = UiHelper.getXHeader(activity);
		// Sends M_ID, B_ID and DKEY, then logs a "download" analytics event labelled name_id and
		// issue_id with value 1, e.g. "A_M1" and "3_B1".
		JSONBean bean = new JSONBean(sXHead, "2.0", "0502", TAG);
		bean.addParam("M_ID", sMgzId);
		bean.addParam("B_ID", sBookId);
		bean.addParam("DKEY", sDKey);
		
		UiHelper.getJSONWebService().request(bean, handler);
		
		//Google Analytics 이벤트 트랙 전송(다운로드 성공시)
		UiHelper.trackEvent(activity, "download", sMgzName+"_"+sMgzId, sHoName+"_"+sBookId, 1);
	}
	
	/**
    	Google Analytics
    */
    private void trackThis() {
    	// The screen name is the library string plus the book or bookmark string, chosen by
    	// iDepositType. It is sent only when UiHelper.tracker exists, and exceptions are swallowed
    	// so analytics cannot interrupt onActive.
    	try {
   			if (UiHelper.tracker != null) {
   				String sName = getResources().getString(R.string.GOOGLE_ANALYTICS_TAPZIN_LIBRARY);
   				
   				if (iDepositType == 0) {
   					sName += getResources().getString(R.string.GOOGLE_ANALYTICS_BOOK_LIBRARY);
   				} else {
   					sName += getResources().getString(R.string.GOOGLE_ANALYTICS_BOOKMARK_LIBRARY);
   				}
   				
   				//Google-Analytics 
   				EasyTracker.getInstance().activityStart(activity);
   				UiHelper.tracker.sendView(sName);
   			}
    	} catch (NullPointerException e) {
       	} catch (Exception e) {
       	}
    }
}
