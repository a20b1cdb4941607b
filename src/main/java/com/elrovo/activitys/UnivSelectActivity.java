/*
 * Lets the user pick a university from a list bundled as univ.json in the app assets and returns
 * the choice to the calling activity. onCreate wires the views, then initData parses the JSON on a
 * worker thread and, through mHandler, enables the input and shows the full list. Each non-empty
 * edit filters that list through searchUnivFromLocation, which runs at most once per second.
 * Tapping a row records its id and name in univBean, and the finish button returns univBean under
 * UNIV_BEAN with RESULT_OK.
 */
package com.elrovo.activitys;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.LocationBean;
import com.elrovo.artist.bean.UnivBean;
import com.elrovo.base.BaseActivity;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class UnivSelectActivity extends BaseActivity {

	private EditText mInputET;
	private ListView mUnivListView;

	/**
	 * Full list parsed from univ.json; it is null until the loader thread assigns it, which is why
	 * searching checks it first.
	 */
	private ArrayList<UnivBean.Data> mUnivList;
	private UnivListAdapter adapter;

	/**
	 * Extra key under which the chosen LocationBean.Data is returned to the caller.
	 */
	public static final String UNIV_BEAN = "UnivBean";
	
	/**
	 * Holds the selection; it is created empty in initData and filled only by a row click, so
	 * finishing without a click returns a fresh LocationBean.Data.
	 */
	private LocationBean.Data univBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.univ_select_layout);
		initViews();
		initData();
	}

	@Override
	protected void onResume() {
		title = "选择我的大学";
		super.onResume();
	}

	private void initViews() {

		findViewById(R.id.back_iv).setOnClickListener(new OnBackListener());
		// Returns univBean as the activity result whether or not a row was clicked.
		findViewById(R.id.finish_tv).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra(UNIV_BEAN, univBean);
				_DestorySelf(RESULT_OK, intent);
			}
		});
		title = "选择我的大学";
		((TextView) findViewById(R.id.title_tv)).setText(title);

		mInputET = (EditText) findViewById(R.id.univ_et);
		mInputET.setHighlightColor(getResources()
				.getColor(R.color.gray_text_color));
		// Each keystroke comes through here, and so does each setText from a row click.
		mInputET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String key = s.toString();
				key = key == null ? "" : key.trim();
				// Text that is empty after trimming starts no search, so the list keeps showing
				// the last filtered results.
				if (!TextUtils.isEmpty(key)) {
					searchUnivFromLocation(key);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mUnivListView = (ListView) findViewById(R.id.univ_list_view);
		CommonUtils.UIHelp.initListView(this, mUnivListView, 2);
	}

	private void initData() {
		univBean = new LocationBean.Data();
		mInputET.setHint("正在获取大学数据,请稍后...");
		// The input stays disabled until parsing is done, so no search can start before mUnivList
		// is set.
		mInputET.setEnabled(false);
		new Thread() {
			@Override
			public void run() {
				// Reading and parsing run off the UI thread; only the view updates are posted back
				// through mHandler.
				String json = getFromAssets("univ.json");
				Gson gson = new Gson();
				UnivBean bean = gson.fromJson(json, UnivBean.class);
				mUnivList = bean.data;

				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mInputET.setHint("请输入大学名称/拼音/拼音首字母");
						mInputET.setEnabled(true);
						adapter = new UnivListAdapter(mUnivList);
						mUnivListView.setAdapter(adapter);
					}
				});
			}
		}.start();
	}

	/**
	 * Reads an asset file line by line into one string. readLine strips line terminators, so lines
	 * are joined with no separator, which the JSON parser does not need. Bytes are decoded with
	 * the platform default charset because none is given.
	 */
	public String getFromAssets(String fileName) {
		InputStreamReader inputReader = null;
		InputStream in = null;
		StringBuffer buffer = null;
		try {
			manager = getAssets();
			in = manager.open(fileName);
			inputReader = new InputStreamReader(in);
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			buffer = new StringBuffer();
			while ((line = bufReader.readLine()) != null) {
				buffer.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The reader is closed before the stream it wraps.
			try {
				if (inputReader != null) {
					inputReader.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return buffer.toString();
	}

	/**
	 * Throttle flag: true from the start of a search until the delayed runnable clears it one
	 * second later.
	 */
	private boolean isSearching = false;

	AssetManager manager = null;

	private void searchUnivFromLocation(final String key) {
		// A search runs only when data is loaded and no search ran in the last second. Text
		// changed during that second is searched once the second ends.
		if ((mUnivList != null && mUnivList.size() != 0) && !isSearching) {
			isSearching = true;
			LogUtil.i(TAG, "开始搜索:" + key);
			// Matching is a case-sensitive substring test on py, pinyin and uni_name. The contains
			// check keeps an entry that equals one already collected from being added twice.
			ArrayList<UnivBean.Data> mUnivs = new ArrayList<UnivBean.Data>();
			for (UnivBean.Data data : mUnivList) {
				if (data.py.contains(key) || data.pinyin.contains(key)
						|| data.uni_name.contains(key)) {
					if (!mUnivs.contains(data)) {
						mUnivs.add(data);
					}
				}
			}
			if (adapter == null) {
				adapter = new UnivListAdapter(mUnivs);
				mUnivListView.setAdapter(adapter);
			} else {
				adapter.changeData(mUnivs);
			}

			// Example: typing "b" and then "bj" within a second searches "b" at once and drops the
			// "bj" call. When this runnable fires, current is "bj", which differs from "b", so
			// "bj" is searched then.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					LogUtil.i(TAG, "搜索完成");
					isSearching = false;
					String current = mInputET.getText().toString().trim();
					if (!TextUtils.isEmpty(current) && !current.equals(key)) {
						searchUnivFromLocation(current);
					}
				}
			}, 1000);
		}
	}

	/**
	 * Lists UnivBean.Data names; each search replaces its list through changeData.
	 */
	class UnivListAdapter extends BaseAdapter {

		private ArrayList<UnivBean.Data> mUnivs;

		public UnivListAdapter(ArrayList<UnivBean.Data> mUnivs) {
			this.mUnivs = mUnivs;
		}

		public void changeData(ArrayList<UnivBean.Data> mUnivs) {
			this.mUnivs = mUnivs;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mUnivs == null ? 0 : mUnivs.size();
		}

		@Override
		public Object getItem(int position) {
			return mUnivs.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Item ids come from hashCode, so they follow however Data defines hashing.
			return mUnivs.get(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final UnivBean.Data data = mUnivs.get(position);
			// Rows are recycled, so the text and the click listener are rebound on every call.
			if (convertView == null) {
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.spinner_item, null);
			}
			TextView text = (TextView) convertView.findViewById(R.id.item);
			text.setBackgroundColor(Color.WHITE);
			text.setText(data.uni_name);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Setting the text fires the TextWatcher, so the list is filtered down to
					// entries matching the chosen name.
					mInputET.setText(data.uni_name);
					
					univBean.id = data.uni_id;
					univBean.name = data.uni_name;
					
					// Puts the cursor at the end of the filled-in name so further typing appends
					// to it.
					Spannable sp = mInputET.getText();  
			        Selection.setSelection(sp, sp.length());  
				}
			});
			return convertView;
		}
	}
}
