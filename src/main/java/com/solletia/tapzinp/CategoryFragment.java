/*
 * Shows the magazine categories as a list and opens a magazine list screen for the tapped
 * category. When the screen becomes active, or the network state or a refresh calls requestData,
 * it uses the category tab already cached in TOSData or sends request 0301 through the JSON web
 * service. The reply comes back to the handler, which stores the categories in TOSData and calls
 * loadData. loadData copies the sorted entries into arrCategory, and the adapter reads that same
 * list. The bStepTOS0301 flag stops further requests once data is loaded, and bDestroy makes the
 * handler drop replies that arrive after the fragment is destroyed.
 */
package com.solletia.tapzinp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.solletia.common.BaseActivity;
import com.solletia.common.BaseFragment;
import com.solletia.common.UiHelper;
import com.solletia.constants.C;
import com.solletia.constants.Log;
import com.solletia.data.CategoryEntry;
import com.solletia.data.CategoryTab;
import com.solletia.data.JSONBean;
import com.solletia.data.TOSData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryFragment extends BaseFragment {
	private final String TAG = "CategoryFragment";
	private MainActivity activity;
	private ArrayList<CategoryEntry> arrCategory = new ArrayList<CategoryEntry>();
	private Category_Adapter adapter;
	private ListView listCategory;
	private boolean bStepTOS0301 = false;
	private boolean bRefresh = false;

	private boolean bDestroy = false;

    private Handler handler;
	
	static CategoryFragment newInstance(int num) {
		CategoryFragment f = new CategoryFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The handler is created here, on the main thread, so it uses the main looper and replies
		// are handled on the UI thread.
		activity = (MainActivity)getActivity();
		
		initHandler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.category, container, false);

		listCategory = (ListView)rootView.findViewById(R.id.listCategory);
		// The adapter gets the same list object, so loadData's changes to arrCategory show up
		// after notifyDataSetChanged.
		adapter = new Category_Adapter(this, R.layout.category_list_item, arrCategory);
		listCategory.setAdapter(adapter);
		listCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				boolean bNetConnect = true;
				if(activity.getNetworkState() == C.NETWORKSTATE_NO) {
					bNetConnect = false;
				}

				CategoryEntry category = arrCategory.get(position);
				String sServiceCd = getResources().getString(R.string.SERVICE_CODE_MAGAZINE);
				CategoryEntry ctgEntry = TOSData.getCategoryEntry(sServiceCd, category.getCode());
				// The tap is blocked only when the device is offline and a cached entry exists
				// with zero size; a null entry goes ahead even when offline.
				if(ctgEntry != null && ctgEntry.size() == 0 && bNetConnect == false) {
					String sMsg = getResources().getString(R.string.NetWorkStateNoMsg);
					((TapzinApps)activity.getApplication()).displayToast(activity, sMsg, true);
					return;
				}
				
                String sName = category.getName();
                sName = sName.toUpperCase();
				// The name is uppercased first, so it matches only if the CATEGORY_ALL resource is
				// in uppercase; the text may appear anywhere in the name.
				if(sName.indexOf(getResources().getString(R.string.CATEGORY_ALL)) >= 0)
				{
					activity.openCategoryMgzAllList(sServiceCd, category.getCode(), "(매거진)");
				}
				else {
					activity.openCategoryMgzList(sServiceCd, category.getCode(), "(매거진)");
				}
			}
		});

		listCategory.setDivider(null);
		adapter.notifyDataSetChanged();

		listCategory.invalidate();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// bRefresh is set in onPause and cleared here and in onActive; nothing else in this class
		// reads it.
		if(bRefresh == true) {
			bRefresh = false;
		}
	}
	
	/**
	 * If cached data is found, the flag is set and the list loads at once. Otherwise the flag
	 * stays false until receiveTOS0301 runs, so another call before the reply arrives sends
	 * another request.
	 */
	private void requestData() {
		if(bStepTOS0301 == false) {
			boolean bExistData = requestTOS0301();
			if(bExistData) {
				bStepTOS0301 = true;
				loadData();
			}
		}
	}

	@Override
	public void onRefresh() {
		// Clearing the flag does not clear TOSData, so a refresh only reloads from the cache
		// unless the cached tab is empty.
		bStepTOS0301 = false;
		adapter.notifyDataSetChanged();
		requestData();
	}	
	
	@Override
	public void onActive() {
		UiHelper.addDebug("    ", "", "CategoryFragment[ onActive  {");
		bActive = true;
		
		if(bRefresh == true) 
		{
			bRefresh = false;
		}
		
		// Errors from closeSearchView are logged and ignored, so requestData and tracking still
		// run.
		try {
			activity.closeSearchView();
		} catch (NullPointerException e) {
			Log.e(TAG, "NullPointerException: " + e.getLocalizedMessage());
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getLocalizedMessage());
		}
		
		requestData();
	
		trackThis();
	}
	
	@Override
	public void onInactive() {
		bActive = false;
	}	

	@Override
	public void onChangeStatusNetwork(boolean bConnected) {
		requestData();
	}
	

	@Override
	public void onPause() {
		super.onPause();
		bRefresh = true;
		if(bActive == true) {
			onInactive();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		bDestroy = true;

		listCategory.setAdapter(null);
		adapter.arrCategory = null;
		arrCategory.clear();
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Messages are dropped once this fragment or its activity is destroyed, because
				// the code below uses resources and views.
				if (bDestroy || (activity != null && activity.bDestroy))
					return;

				if (msg.what == C.RET_CMD) {
					JSONBean bean = (JSONBean) msg.obj;
					if (bean != null) {
						// arg1 == 1 marks a failed request. Status 500, 900 or 901 shows the
						// server-disconnect message, and TIMEOUT shows the timeout message. Any
						// other failure status leaves the message as it was. Any other arg1 counts
						// as success: it clears the error flag and the message, then dispatches on
						// xTos.
						if (msg.arg1 == 1) {
							if (bean.xStatus.equals("500") || bean.xStatus.equals("900") || bean.xStatus.equals("901")) {
								if (activity != null)
									activity.bServerError = true;
								String sMsg = getResources().getString(R.string.MSG_NETWORK_SERVER_DISCONN);
								if (activity != null)
									activity.setNetworkMsg(true, sMsg);
							} else if (bean.xStatus.equals("TIMEOUT")) {
								if (activity != null)
									activity.bServerError = true;
								String sMsg = getResources().getString(R.string.MSG_NETWORK_TIMEOUT);
								if (activity != null)
									activity.setNetworkMsg(true, sMsg);
							}
						} else {		
							if (activity != null)
								activity.bServerError = false;
							 activity.setNetworkMsg(false, "");					
							if (bean.xTos.equals("0301"))
								receiveTOS0301(bean);
						}
					}
				}
			}
		};		
	}
	
	private boolean requestTOS0301() {
		// Returns true when TOSData already holds a non-empty tab for the magazine service code.
		// Otherwise it sends the request and returns false.
		boolean bExistData = true;
		String sServiceCd = getResources().getString(R.string.SERVICE_CODE_MAGAZINE);
		// 매거진 카테고리 tab
		CategoryTab tab = TOSData.get(sServiceCd);
		// 이미 데이터가 있으면..
		if(tab != null && tab.size() > 0) {
			UiHelper.addDebug("    ", "", "CategoryFragment [requestTOS0301] TOS0301데이터 이미 있음");
			bStepTOS0301 = true;
		}
		// 데이터가 없으면..
		else {
			String sXHead = UiHelper.getXHeader(activity);
			JSONBean bean = new JSONBean(sXHead, "2.0", "0301", "CategoryFragment");
			bean.addParam("CTGRY_TYPE", "A");
			bean.addParam("UP_CTGRY_ID", getResources().getString(R.string.SERVICE_CODE_MAGAZINE));
			UiHelper.getJSONWebService().request(bean, handler);
			
			UiHelper.addDebug("REQ", "C.TOS0301", "->CategoryFragment/cd=" + getResources().getString(R.string.SERVICE_CODE_MAGAZINE));
			bExistData = false;
		}
		return bExistData;
	}
	
	private void receiveTOS0301(JSONBean bean) {
		JSONObject obj = UiHelper.getJSONObject(bean.jsonResult);
		// Categories are stored under the UP_CTGRY_ID from the reply, but loadData reads under the
		// local service code, so they show up only when the two match.
		String sServiceCd = UiHelper.getJSONString(obj, "UP_CTGRY_ID");
						
		int iCnt = 0;
		JSONArray array = UiHelper.getJSONArray(obj, "LT");
		// A missing LT array counts as zero categories, and loadData still runs.
		if(array == null) iCnt = 0;
		else iCnt = array.length();
		for(int i = 0; i < iCnt; i++) {
			JSONObject objCategory = UiHelper.getJSONObject(array, i);
			TOSData.addCategory(sServiceCd, objCategory);
		}
		
		UiHelper.addDebug("--->", "C.TOS0301", "->CategoryFragment/cd=" + getResources().getString(R.string.SERVICE_CODE_MAGAZINE) + "/ ctgCnt=" + iCnt);
		
		loadData();
		bStepTOS0301 = true;
	}
	
	private void loadData() {
		// Sorts the cached tab in place and adds a new CategoryEntry copy of each entry. If the
		// tab has 3 entries, the list is replaced by 3 copies; if it has 0, the old list is kept.
		CategoryTab category = TOSData.get(getResources().getString(R.string.SERVICE_CODE_MAGAZINE));
		if (category != null) {
			category.sort();
			ArrayList<CategoryEntry> array = category.getCategories();
			int iCnt = array.size();
			if (iCnt > 0)
				arrCategory.clear();
			for (int i = 0; i < iCnt; i++) {
				CategoryEntry categoryObj = array.get(i);
				arrCategory.add(new CategoryEntry(categoryObj));
			}
			// Points the adapter back at the shared list, which onDestroy sets to null.
			adapter.arrCategory = this.arrCategory;
			adapter.notifyDataSetChanged();
		}
	}
	
	public class Category_Adapter extends BaseAdapter {
		private ArrayList<CategoryEntry> arrCategory;
		public BaseActivity activity;
		public int layout;

		public Category_Adapter(CategoryFragment fragment, int layout, ArrayList<CategoryEntry> arrData) {
			this.activity = (BaseActivity) fragment.getActivity();
			this.layout = layout;
			this.arrCategory = arrData;
		}

		public int getCount() {
			return (arrCategory == null) ? 0 : arrCategory.size();
		}

		public Object getItem(int position) {
			return (arrCategory == null) ? null : arrCategory.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(activity, layout, null);
			}
			if (this.arrCategory == null) {
				convertView = null;
			} else {
				ImageView divider = (ImageView) convertView.findViewById(R.id.divider);
				TextView txtCategory = (TextView) convertView.findViewById(R.id.txtCategory);
				CategoryEntry info = arrCategory.get(position);
				if (txtCategory != null && info != null)
					txtCategory.setText(info.getName());
				else
					txtCategory.setText("");
				// Hides the divider under the last row; with 5 rows, only position 4 hides it.
				if (position == (this.getCount() - 1))
					divider.setVisibility(View.GONE);
				else
					divider.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}
	
	/**
	 * tracking 를 실행한다.
	 * */
	private void trackThis() {
		// Runs only when UiHelper.tracker is set, and any exception is ignored so tracking cannot
		// interrupt onActive.
		try {
			if(UiHelper.tracker != null) {
				String sName = getResources().getString(R.string.GOOGLE_ANALYTICS_TAPZIN_MAGAZIN_CATEGORY);
				EasyTracker.getInstance().activityStart(activity);	
	
				UiHelper.tracker.sendView(sName);		
			}
		} catch (NullPointerException e) {
		}
		catch (Exception e) {}
	}
}
