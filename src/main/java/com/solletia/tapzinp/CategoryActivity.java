/*
 * Shows the magazine categories for the service code read from resources as a list of names, and a
 * tap opens CategoryMgzListActivity with that service code and the tapped category's code. The
 * categories come from the TOSData cache when it already holds entries for that code; otherwise a
 * 0301 request fetches them and stores them there before loadData fills the list.
 */
package com.solletia.tapzinp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solletia.common.BaseActivity;
import com.solletia.common.UiHelper;
import com.solletia.constants.C;
import com.solletia.data.CategoryEntry;
import com.solletia.data.CategoryTab;
import com.solletia.data.JSONBean;
import com.solletia.data.TOSData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 매거진 카테고리 목록 화면 (CategoryFragment 와 같은 목록)
 */
public class CategoryActivity extends BaseActivity {
	/**
	 * Rebuilt by loadData in the same order as the adapter rows, because the click listener picks
	 * an entry by list position.
	 */
	private ArrayList<CategoryEntry> arrCategory = new ArrayList<CategoryEntry>();
	private ArrayAdapter<String> adapter;
	private String sServiceCd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category);
		sServiceCd = getResources().getString(R.string.SERVICE_CODE_MAGAZINE);

		// Each row shows a name in the txtCategory view of category_list_item; the list stays
		// empty until loadData adds names.
		adapter = new ArrayAdapter<String>(this, R.layout.category_list_item, R.id.txtCategory);
		ListView listCategory = (ListView) findViewById(R.id.listCategory);
		listCategory.setAdapter(adapter);
		listCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(CategoryActivity.this, CategoryMgzListActivity.class);
				intent.putExtra("KEY.SERVICE_CD", sServiceCd);
				intent.putExtra("KEY.CATEGORY_CD", arrCategory.get(position).getCode());
				intent.putExtra("KEY.FROM", "(매거진)");
				startActivity(intent);
			}
		});

		// A cached tab with at least one entry skips the request; a null or empty tab sends it.
		CategoryTab tab = TOSData.get(sServiceCd);
		if (tab != null && tab.size() > 0) {
			loadData();
		} else {
			JSONBean bean = new JSONBean(UiHelper.getXHeader(this), "2.0", "0301", "CategoryActivity");
			bean.addParam("CTGRY_TYPE", "A");
			bean.addParam("UP_CTGRY_ID", sServiceCd);
			UiHelper.getJSONWebService().request(bean, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					JSONBean itemBean = (JSONBean) msg.obj;
					// Only a successful reply (RET_CMD with arg1 0) to this 0301 request is used;
					// any other message leaves the list empty.
					if (msg.what == C.RET_CMD && msg.arg1 == 0 && itemBean != null && itemBean.xTos.equals("0301")) {
						JSONObject obj = UiHelper.getJSONObject(itemBean.jsonResult);
						JSONArray array = UiHelper.getJSONArray(obj, "LT");
						for (int i = 0; array != null && i < array.length(); i++) {
							// Entries are filed under the reply's UP_CTGRY_ID; loadData reads them
							// back under sServiceCd, the value sent as UP_CTGRY_ID.
							TOSData.addCategory(UiHelper.getJSONString(obj, "UP_CTGRY_ID"), UiHelper.getJSONObject(array, i));
						}
						loadData();
					}
				}
			});
		}
	}

	private void loadData() {
		CategoryTab category = TOSData.get(sServiceCd);
		if (category == null) {
			return;
		}
		// Sorting before the copy gives arrCategory and the adapter rows one shared order.
		category.sort();
		arrCategory = new ArrayList<CategoryEntry>(category.getCategories());
		// Clearing first keeps a second call from adding every name twice.
		adapter.clear();
		for (CategoryEntry entry : arrCategory) {
			adapter.add(entry.getName());
		}
	}
}
