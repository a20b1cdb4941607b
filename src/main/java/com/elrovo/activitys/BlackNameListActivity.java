/*
 * Shows the user's blacklist from the server as a list of names and lets a long press remove one.
 * queryBlackList fetches a page of LIMIT users and, depending on mLoadMode, either replaces
 * blackListData or appends to it; showUI then hands the list to ListAdapter. Removal first deletes
 * the user from the EMContactManager blacklist on a background thread. An event then triggers
 * removeFromBlackList on the server, and that call's success event runs initData to reload from
 * the start. Tapping a row opens a teacher or user profile depending on the user's itr value.
 */
package com.elrovo.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.Gson;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.BaseBean;
import com.elrovo.artist.bean.SimpleUser;
import com.elrovo.base.BaseActivity;
import com.elrovo.constance.YKRequestCode;
import com.elrovo.dialog.YKDialogActivity;
import com.elrovo.event.ShowLoadingEvent;
import com.elrovo.event.ShowToastEvent;
import com.elrovo.event.ShowUIEvent;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.apache.http.Header;

public class BlackNameListActivity extends BaseActivity {
	private View mLoadMoreView;

	private Dialog mOptionDialog;

	private ListView mNameListView;

	/**
	 * Holds the list currently shown: a mode 0 load replaces it with the new response, and a mode
	 * 1 load adds the new users to its data list.
	 */
	private BlackListBean blackListData;

	private ListAdapter adapter;

	private int skip = 0;

	/**
	 * Page size sent with each query and also the test for hasMore, since only a full page
	 * suggests more users remain.
	 */
	private int LIMIT = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.black_list_layout);
		initViews();
		initData();
	}

	private void initData() {
		EventBus.getDefault().post(new ShowLoadingEvent(this, "加载数据中..."));
		// Mode 0 makes queryBlackList replace the list instead of appending, so each reload shows
		// the server's current state from offset 0.
		mLoadMode = 0;
		queryBlackList(0);
	}

	@Override
	protected void onResume() {
		title = "黑名单列表";
		super.onResume();
	}

	private void loadMoreList() {

	}

	private void showOptionDialog(final String id) {
		// A new dialog is built on every long press and kept in mOptionDialog so that
		// onActivityResult can dismiss it later.
		mOptionDialog = createOptionDialog(id);
		if (mOptionDialog.isShowing()) {
			mOptionDialog.dismiss();
		}
		mOptionDialog.show();
	}

	private Dialog createOptionDialog(final String id) {
		final Dialog dialog = new Dialog(this);
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.chat_option_layout, null);
		dialog.setContentView(contentView);
		contentView.findViewById(R.id.clear_chat).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showClearConfrimDialog();
					}
				});
		// Reuses the chat option layout: the clear-chat item is hidden and the blacklist item is
		// relabelled to remove the pressed user.
		contentView.findViewById(R.id.clear_chat).setVisibility(View.GONE);
		TextView blackListTV = (TextView) contentView
				.findViewById(R.id.add_to_black_list);
		blackListTV.setText("从黑名单移除");
		blackListTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				delelteFromBlackList(id);
				dialog.dismiss();
			}
		});
		contentView.findViewById(R.id.close_iv).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		Window win = dialog.getWindow();
		win.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.transparent));
		// The dialog is 60% as wide as the x value from getPICSize; for example, 720 gives 432
		// pixels.
		win.setLayout(
				(int) (CommonUtils.PhoneUtil.getPICSize(getWindowManager()).x * 0.6),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		win.setGravity(Gravity.CENTER);
		return dialog;
	}

	private void showClearConfrimDialog() {
		// The user's answer comes back in onActivityResult under YKRequestCode.CONFRIM_OR_CANCEL.
		startActivityForResult(
				new Intent(this, YKDialogActivity.class)
						.putExtra("TaskCode", YKDialogActivity.CONFRIM_OR_CANCEL_TASK)
						.putExtra("TaskMessage",
								"确认清空记录么?删除记录后将无法找回!")
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), YKRequestCode.CONFRIM_OR_CANCEL);
		overridePendingTransition(-1, -1);
	}

	private void addToBlackList(final String userName) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					EMContactManager.getInstance().addUserToBlackList(userName,
							false);
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void removeFromBlackList(String vuid) {
		// Both callbacks close the loading dialog. On success, an event runs initData, which shows
		// a new loading dialog and reloads the first page.
		YKRequesetApi.removeFromBlackList(vuid, new RequestCallback() {

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LogUtil.e(TAG, content);
				CommonUtils.UIHelp.closeLoadingDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String content) {
				super.onSuccess(statusCode, headers, content);
				LogUtil.i(TAG, content);
				EventBus.getDefault().post(new ShowUIEvent() {
					@Override
					public void show() {
						initData();
					}
				});
				CommonUtils.UIHelp.closeLoadingDialog();
			}
		});
	}

	private void delelteFromBlackList(final String userName) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					// The server removal is requested only after this call returns without an
					// exception. If it throws, only the stack trace is printed, and neither the
					// server call nor the success toast happens.
					EMContactManager.getInstance().deleteUserFromBlackList(
							userName);
					// removeFromBlackList is started through a ShowUIEvent posted from this
					// background thread rather than being called directly.
					EventBus.getDefault().post(new ShowUIEvent() {
						@Override
						public void show() {
							removeFromBlackList(userName);
						}
					});
					EventBus.getDefault().post(new ShowToastEvent("移除成功"));
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void clearBlackList() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == YKRequestCode.CONFRIM_OR_CANCEL) {
			if (resultCode == RESULT_OK) {
				clearBlackList();
				// Passing null empties the list, because getCount treats null data as zero rows.
				adapter.changeData(null);
			}
			// mOptionDialog is set only by showOptionDialog, so this branch expects a long press
			// to have happened before the prompt returned.
			if (mOptionDialog.isShowing()) {
				mOptionDialog.dismiss();
			}
		}
	}

	private void queryBlackList(int skip) {
		// The skip argument, not the field of the same name, sets the offset sent to the server.
		YKRequesetApi.queryBlackList(String.valueOf(skip),
				String.valueOf(LIMIT), new RequestCallback() {

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						LogUtil.e(TAG, content);
						mLoadMoreView.setVisibility(View.GONE);
						CommonUtils.UIHelp.closeLoadingDialog();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String content) {
						super.onSuccess(statusCode, headers, content);
						LogUtil.i(TAG, content);
						// The body is parsed only when the headers mark it as JSON. Otherwise
						// nothing changes except hiding the footer and the loading dialog below.
						if (YKRequesetApi.isJsonResult(headers)) {
							BlackListBean ListBean = new Gson().fromJson(
									content, BlackListBean.class);
							if (ListBean != null) {
								if ("0".equals(ListBean.code)) {
									if (mLoadMode == 0) {
										blackListData = ListBean;
									} else if (mLoadMode == 1) {
										for (SimpleUser user : ListBean.data) {
											blackListData.data.add(user);
										}
									}
									// Only a page of exactly LIMIT users sets hasMore. For
									// example, 20 users gives true, while 13 users, zero users or
									// a missing list gives false.
									hasMore = (ListBean.data == null || ListBean.data
											.size() != LIMIT) ? false : true;
									showUI();
								} else {
									EventBus.getDefault().post(
											new ShowToastEvent(ListBean.msg));
								}
							}
						}
						// Runs on every success path, including non-JSON and failed-code
						// responses, so the footer and loading dialog are hidden either way.
						mLoadMoreView.setVisibility(View.GONE);
						CommonUtils.UIHelp.closeLoadingDialog();
					}
				});
	}

	private void showUI() {
		// Before any user is listed, an empty result leaves the list empty. The first non-empty
		// result creates the adapter, and later ones (an empty one too) hand it the new list.
		if (blackListData == null || ((blackListData.data == null || blackListData.data.size() == 0) && adapter == null)) {
			return;
		}
		if (adapter == null) {
			// The adapter stores the same list object as blackListData.data. Later loads call
			// changeData, which also refreshes the view.
			adapter = new ListAdapter(blackListData.data);
			mNameListView.setAdapter(adapter);
		} else {
			adapter.changeData(blackListData.data);
		}
	}

	private void initViews() {
		((TextView) findViewById(R.id.title_tv)).setText("黑名单列表");
		findViewById(R.id.back_iv).setOnClickListener(new OnBackListener());
		mLoadMoreView = findViewById(R.id.load_more_view);
		mNameListView = (ListView) findViewById(R.id.name_list_view);
		CommonUtils.UIHelp.initListView(this, mNameListView, 1);
		mNameListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (hasMore) {
					if ((visibleItemCount == totalItemCount)) {

					}
				}
			}
		});
	}

	class ListAdapter extends BaseAdapter {

		private ArrayList<SimpleUser> data;

		public ListAdapter(ArrayList<SimpleUser> data) {
			this.data = data;
		}

		/**
		 * Replaces the backing list and notifies the view. Null is accepted and shows no rows.
		 */
		public void changeData(ArrayList<SimpleUser> data) {
			this.data = data;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return (data == null) ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids come from SimpleUser.hashCode rather than from the position.
			return data.get(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final SimpleUser user = data.get(position);
			// Rows are inflated only when no recycled view is supplied. The listeners below are
			// set again on every bind, so a recycled row acts on its current user.
			if (convertView == null) {
				convertView = LayoutInflater
						.from(BlackNameListActivity.this.getBaseContext())
						.inflate(R.layout.spinner_item, null);
			}
			TextView itemTV = (TextView) convertView.findViewById(R.id.item);
			itemTV.setText(user.name);
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showOptionDialog(user.id);
					return true;
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An itr of 1 opens the teacher page with the user under "TeacherBean"; any
					// other value opens the user page under "VUserInfo".
					if (user.itr == 1) {
						startActivity(new Intent(getBaseContext(),
								TeacherCenterActivity.class).putExtra(
								"TeacherBean", user)
								.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					} else {
						startActivity(new Intent(getBaseContext(),
								UserCenterActivity.class).putExtra(
								"VUserInfo", user)
								.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					}

				}
			});
			return convertView;
		}

	}

	/**
	 * Shape of the blacklist response: code and msg from BaseBean plus a data list of users.
	 */
	public class BlackListBean extends BaseBean {
		public ArrayList<SimpleUser> data;
	}
}
