/*
 * Lets the user choose a sido and sigungu, keeps a history of chosen pairs in a RecyclerView, and
 * stores the choice in AppPreferences. onCreateView restores the saved sido, sigungu, keyword and
 * history. When a sido is set, getSigunguList fetches its sigungu list on a worker thread and
 * passes it through mHandler to handleMessage, which fills mSgguList and sets the sigungu label.
 * The dialogs and the adapter callback change the sido and sigungu fields. goSearch then saves
 * them, adds any new pair to the stored history, and either returns a result to the calling
 * activity or calls MainActivity.goFilter.
 */
package com.renrilia.android.tvfood.filter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.renrilia.android.tvfood.BaseFragment;
import com.renrilia.android.tvfood.MainActivity;
import com.renrilia.android.tvfood.R;
import com.renrilia.android.tvfood.common.AppPreferences;
import com.renrilia.android.tvfood.common.Constants;
import com.renrilia.android.tvfood.common.DeclareView;
import com.renrilia.android.tvfood.common.LinearLayoutManagerWithSmoothScroller;
import com.renrilia.android.tvfood.common.ViewMapper;
import com.renrilia.android.tvfood.util.AutoCastMap;
import com.renrilia.android.tvfood.util.HttpConnection;
import com.renrilia.android.tvfood.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The view fields below are read only after onCreateView passes this fragment and the inflated
 * layout to ViewMapper.mapLayout.
 */
public class FilterLocationFragment extends BaseFragment {
	@DeclareView(id = R.id.sidoView)
	TextView sidoView;
	@DeclareView(id = R.id.sigunguView)
	TextView sigunguView;
	@DeclareView(id = R.id.searchBox)
	EditText searchBox;
	@DeclareView(id = R.id.saveBt)
	TextView saveBt;
	@DeclareView(id = R.id.currentSearchList)
	RecyclerView currentSearchList;
	@DeclareView(id = R.id.sidoLayout)
	ConstraintLayout sidoLayout;
	@DeclareView(id = R.id.sigunguLayout)
	ConstraintLayout sigunguLayout;
	@DeclareView(id = R.id.searchBoxLayout)
	ConstraintLayout searchBoxLayout;
	@DeclareView(id = R.id.lastLine)
	View lastLine;

	private FilterLocationAdapter adapter;

	/**
	 * Action path that getSigunguList posts to, with the chosen sido code sent as "sidoCd".
	 */
	private String action_page1 = "etc/TV6060.action";
	/**
	 * What codes for handleMessage; EXCEPTION covers both a thrown exception and a server result
	 * code other than OK.
	 */
	private final int HTTP_SUCCESS_getSigunguList = 1;
	private final int EXCEPTION = -1;

	/**
	 * Stays empty unless the arguments carry "from_activity"; the value "FilterLocationActivity"
	 * shows the save button, hides the search box and makes goSearch finish with a result.
	 */
	private String from_activity = "";

	/**
	 * Each mSgguList entry holds name, code and sidoCode, and its first entry is the "all" item
	 * with an empty code; only the UI thread changes this list.
	 */
	private ArrayList<AutoCastMap> mSidoList, mSgguList;
	// Numbers the sigungu requests; only the answer to the latest one fills mSgguList.
	private int sgguRequest = 0;
	/**
	 * History entries with name, code, sigunguName, sigunguCode and selected. The adapter holds
	 * this same list, so changes to it need notifyDataSetChanged.
	 */
	private ArrayList<AutoCastMap> mCurrentSidoList;
	/**
	 * sido and sigungu hold codes, and an empty string means none or all; both must be non-null
	 * because equals is called on them.
	 */
	private String sido;
	private String sigungu;

	private AdapterClickCallBack mAdapterClickCallBack = new AdapterClickCallBack();


	/**
	 * The bundle may carry "from_activity", which onCreateView reads.
	 */
	public static FilterLocationFragment newInstance(Bundle bundle) {
		FilterLocationFragment fragment = new FilterLocationFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	public static FilterLocationFragment newInstance() {
		return new FilterLocationFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_find_location, container, false);
		ViewMapper.mapLayout(FilterLocationFragment.this, view);

		mSidoList = AppPreferences.getSidoData();
		mSgguList = new ArrayList<AutoCastMap>();
		mCurrentSidoList = new ArrayList<AutoCastMap>();

		searchBox.setText(AppPreferences.getSearchKeyword());

		if (getArguments()!=null) {
			Bundle bundle = getArguments();
			// A missing key becomes "" so that the equals checks below never see null.
			from_activity = bundle.getString("from_activity")==null?"":bundle.getString("from_activity");
		}
		if ("FilterLocationActivity".equals(from_activity)) {
			lastLine.setVisibility(View.VISIBLE);
			saveBt.setVisibility(View.VISIBLE);
		} else {
			lastLine.setVisibility(View.GONE);
			saveBt.setVisibility(View.GONE);
		}

		try {
			String sCurrentSido = AppPreferences.getCurrentSido();
			if (Utils.ISLOG) Log.e(LOGTAG, "sCurrentSido = " + sCurrentSido);
			if (!"".equals(sCurrentSido)) {
				// Expects {"currentSido":[{name,code,sigunguName,sigunguCode},...]}; "selected"
				// always starts false. A parse error is only logged, and entries read before it
				// stay in the list.
				JSONArray jsonArray = new JSONObject(sCurrentSido).getJSONArray("currentSido");
				for (int i=0; i<jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					AutoCastMap map = new AutoCastMap();
					map.put("name", obj.getString("name"));
					map.put("code", obj.getString("code"));
					map.put("sigunguName", obj.getString("sigunguName"));
					map.put("sigunguCode", obj.getString("sigunguCode"));
					map.put("selected", false);
					mCurrentSidoList.add(map);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		sido = AppPreferences.getSido();
		sigungu = AppPreferences.getSigungu();

		// The sigungu label is not set here; handleMessage sets it once the fetched list arrives.
		if (!"".equals(sido))
			getSigunguList(sido);

		// If no sido code matches, sidoView keeps its layout text.
		for (AutoCastMap map : mSidoList) {
			if (sido.equals(map.getString("code"))) {
				sidoView.setText(map.getString("name"));
				break;
			}
		}

		LinearLayoutManagerWithSmoothScroller layoutManager =
			new LinearLayoutManagerWithSmoothScroller(mActivity,
					LinearLayoutManager.VERTICAL, false);
		currentSearchList.setHasFixedSize(true);
		currentSearchList.setLayoutManager(layoutManager);
		// The adapter gets mCurrentSidoList itself, so goSearch and setSelected change what it
		// shows.
		adapter = new FilterLocationAdapter(mActivity, mCurrentSidoList, mAdapterClickCallBack);
		currentSearchList.setAdapter(adapter);

		sidoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSidoListDialog();
			}
		});

		sigunguView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list is empty when no sido is chosen, when the "all" sido was picked, or
				// before the first answer arrives.
				if (mSgguList.size()>0)
					showSidoGunguListDialog();
				else
					AlertMessageBox(R.string.sido_noSelect,"");
			}
		});

		saveBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goSearch();
			}
		});

		searchBox.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the IME search action is handled; returning false for other actions leaves
				// them to the default behaviour.
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					goSearch();
					handled = true;
				}
				return handled;
			}
		});

		if ("FilterLocationActivity".equals(from_activity)) {
			searchBoxLayout.setVisibility(View.GONE);
		} else {
			searchBoxLayout.setVisibility(View.VISIBLE);
		}

		return view;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			stopProgressDialog();
			switch (msg.what) {
				case HTTP_SUCCESS_getSigunguList:
					// Drops stale answers. If the user picks sido A (request 1) and then B
					// (request 2), and A's answer arrives last, its arg1 of 1 does not equal 2 and
					// it is ignored.
					if (msg.arg1 != sgguRequest)
						break;
					// A null list (no addrList) keeps the previous entries.
					if (msg.obj != null) {
						mSgguList.clear();
						mSgguList.addAll((ArrayList<AutoCastMap>) msg.obj);
					}
					// With an empty sigungu this matches the "all" entry, whose code is "".
					for(AutoCastMap map : mSgguList) {
						if (sigungu.equals(map.getString("code"))) {
							sigunguView.setText(map.getString("name"));
							break;
						}
					}
					break;
				case EXCEPTION:
					// globalMsg is set by the worker before it sends EXCEPTION; an empty message
					// shows no alert.
					if (!"".equals(globalMsg)) {
						AlertMessageBox(-99, globalMsg);
					}
					break;
			}
			// Cleared after every message so that an old error text is never shown again.
			globalMsg = "";
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getSigunguList(final String code) {
		// The request runs off the UI thread; results reach handleMessage through mHandler as
		// HTTP_SUCCESS_getSigunguList or EXCEPTION. The worker fills a list of its own, which the
		// handler copies into mSgguList.
		final int request = ++sgguRequest;
		new Thread() {
			public void run() {
				try {
					Map<String, String> param = new HashMap<String, String>();
					param.put("sidoCd", code);

					// Blocking network call, which is why this runs on its own thread.
					String response = HttpConnection.getPostStream(param, action_page1);

					JSONObject json = new JSONObject(response);
					if (json.getString(Constants.JSON_RESULT_CODE).equalsIgnoreCase(
							Constants.JSON_RESULT_OK)) {
						// "etc/TV6060.action"
						JSONObject result = json.getJSONObject(Constants.JSON_RESULT);
						// isNull is true for both a missing and a JSON null addrList, and either
						// case sends null.
						ArrayList<AutoCastMap> sgguList = null;
						if (!result.isNull("addrList")) {
							sgguList = new ArrayList<AutoCastMap>();

							JSONArray addrList = result.getJSONArray("addrList");
							// Placed at index 0 with an empty code, so choosing it in the sigungu
							// dialog sets sigungu to "".
							AutoCastMap allMap = new AutoCastMap();
							allMap.put("name", getString(R.string.sido_all));
							allMap.put("code", "");
							allMap.put("sidoCode", "");
							sgguList.add(allMap);
							for (int i = 0; i < addrList.length(); i++) {
								JSONObject addr = addrList.getJSONObject(i);

								AutoCastMap map = new AutoCastMap();
								map.put("name", addr.getString("name"));
								map.put("code", addr.getString("sgguCd"));
								map.put("sidoCode", addr.getString("sidoCd"));

								sgguList.add(map);
							}
						}
						// arg1 carries the request number that handleMessage checks against
						// sgguRequest.
						mHandler.sendMessage(mHandler.obtainMessage(HTTP_SUCCESS_getSigunguList, request, 0, sgguList));
					} else {
						globalMsg = json.getString(Constants.JSON_RESULT_MESSAGE);
						mHandler.sendEmptyMessage(EXCEPTION);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A message may be null, so a fixed text keeps the alert in handleMessage
					// non-empty.
					globalMsg = e.getMessage() == null ? "NULL Exception" : e.getMessage();
					mHandler.sendEmptyMessage(EXCEPTION);
				}
			}
		}.start();
	}

	private void showSidoListDialog() {
		MaterialDialog.Builder adb = new MaterialDialog.Builder(mActivity);
		// names follows the order of mSidoList, so the dialog's which index maps straight back to
		// its entry.
		String[] names = new String[mSidoList.size()];
		adb.title(R.string.sido_selectTitle);
		int i = 0;
		for(AutoCastMap map : mSidoList) {
			names[i] = map.getString("name");
			i++;
		}
		adb.items(names);
		adb.itemsCallback(new MaterialDialog.ListCallback() {
			@Override
			public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
				AutoCastMap map = mSidoList.get(which);
				sido = map.getString("code");
				sidoView.setText(map.getString("name"));
				// A new sido resets the sigungu to all until the user picks again from the
				// refreshed list.
				sigungu = "";
				sigunguView.setText(R.string.sido_all);
				if (!"".equals(sido)) {
					getSigunguList(sido);
				} else {
					// No sido, no sigungu list; an answer still on its way is dropped.
					sgguRequest++;
					mSgguList.clear();
				}
				dialog.dismiss();
			}
		});
		adb.show();
	}

	private void showSidoGunguListDialog() {
		MaterialDialog.Builder adb = new MaterialDialog.Builder(mActivity);
		// Same index mapping as the sido dialog, over whatever mSgguList holds when the dialog
		// opens.
		String[] names = new String[mSgguList.size()];
		adb.title(R.string.sigungu_selectTitle);
		int i = 0;
		for(AutoCastMap map : mSgguList) {
			names[i] = map.getString("name");
			i++;
		}
		adb.items(names);
		adb.itemsCallback(new MaterialDialog.ListCallback() {
			@Override
			public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
				AutoCastMap map = mSgguList.get(which);
				sigungu = map.getString("code");
				sigunguView.setText(map.getString("name"));
				dialog.dismiss();
			}
		});
		adb.show();
	}

	public void goSearch() {
		try {
			InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(
					Activity.INPUT_METHOD_SERVICE);
			// A failure to hide the keyboard is logged and does not stop the save.
			imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		AppPreferences.setSido(sido);
		AppPreferences.setSigungu(sigungu);

		// A pair counts as known when both the sido code and the sigungu code match; a known pair
		// is neither added again nor moved.
		boolean isNewChoice = true;
		for (AutoCastMap map : mCurrentSidoList) {
			if (sido.equals(map.getString("code")) && sigungu.equals(map.getString("sigunguCode"))) {
				isNewChoice = false;
				break;
			}
		}
		if (isNewChoice) {
			AutoCastMap map = new AutoCastMap();
			// The names come from the labels on screen, so an "all" sigungu is stored with that
			// label text.
			map.put("name", sidoView.getText().toString());
			map.put("code", sido);
			map.put("sigunguName", sigunguView.getText().toString());
			map.put("sigunguCode", sigungu);
			mCurrentSidoList.add(map);
			try {
				JSONObject currentSidoJson = new JSONObject();
				// The whole list is written again, and each map becomes a JSON object; a stored
				// "selected" key is ignored when onCreateView reads the list back.
				JSONArray currentSidoArray = new JSONArray(mCurrentSidoList);
				currentSidoJson.put("currentSido", currentSidoArray);
				AppPreferences.setCurrentSido(currentSidoJson.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The keyword is saved in both modes, even while the search box is hidden.
		AppPreferences.setSearchKeyword(searchBox.getText().toString());

		if ("FilterLocationActivity".equals(from_activity)) {
			Intent intent = new Intent();
			// The extras carry the displayed names, not the codes, which are saved in
			// AppPreferences instead.
			intent.putExtra("sido", sidoView.getText().toString());
			intent.putExtra("sigungu", sigunguView.getText().toString());
			mActivity.setResult(Activity.RESULT_OK, intent);
			mActivity.finish();
		} else {
			((MainActivity)mActivity).goFilter();
		}
	}

	public class AdapterClickCallBack {
		/**
		 * Called with an entry from mCurrentSidoList. It copies that entry's codes and names into
		 * the current choice, marks only that entry as selected, then refreshes the list and
		 * fetches its sigungu list.
		 */
		public void setSelected(AutoCastMap map, int pos) {
			sido = map.getString("code");
			sigungu = map.getString("sigunguCode");
			sidoView.setText(map.getString("name"));
			sigunguView.setText(map.getString("sigunguName"));
			for (AutoCastMap tempMap : mCurrentSidoList) {
				if (tempMap.equals(map)) {
					tempMap.put("selected", true);
				} else {
					tempMap.put("selected", false);
				}
			}
			final Runnable mUpdateResults = new Runnable() {
				public void run() {
					adapter.notifyDataSetChanged();
				}
			};
			// Posted to mHandler so that the adapter refresh runs on the handler's thread.
			mHandler.post(mUpdateResults);
			getSigunguList(sido);
		}
	}

}
