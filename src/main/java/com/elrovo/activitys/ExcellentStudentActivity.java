/*
 * Shows a paged, pull-to-refresh list of students, each row with avatar, name, role, address, a
 * horizontal strip of works and a follow toggle. queryExcellentStudent asks for LIMIT rows
 * starting at skip. Pull-down resets skip to 0 with load mode 0, so the list is replaced; pull-up
 * sets skip to the row count with mode 1, so rows are appended. The inherited mLoadMode is shared
 * between these listeners and the reply callback, which fills excellentUsers and feeds it to one
 * StudentListAdapter. Each row builds an ItemListAdapter for its works and toggles follow state
 * locally while sending the change to the server.
 */
package com.elrovo.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.BaseBean;
import com.elrovo.artist.bean.SimpleUser;
import com.elrovo.artist.customview.OvalImageView;
import com.elrovo.base.BaseActivity;
import com.elrovo.base.YKApplication;
import com.elrovo.constance.YKConstance;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;

import java.util.ArrayList;

import org.apache.http.Header;

public class ExcellentStudentActivity extends BaseActivity {

	private PullToRefreshListView refreshListView;
	/**
	 * On refresh this is replaced by the page's list, and on load-more it is appended to. The
	 * adapter holds the same list reference.
	 */
	private ArrayList<ExcellentStudentListBean.Data> excellentUsers;
	private View mLoadMoreView;
	private ListView mStudentListView;
	private View returnTopView;
	private StudentListAdapter adapter;
	/**
	 * skip is the row offset of the next request and LIMIT the page size; a full page means more
	 * rows may follow.
	 */
	private int skip = 0;
	private int LIMIT = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.excellent_student_layout);
		initViews();
		queryExcellentStudent();
	}

	private void initViews() {
		findViewById(R.id.back_iv).setOnClickListener(new OnBackListener());
		((TextView) findViewById(R.id.title_tv)).setText("画霸");
		returnTopView = findViewById(R.id.return_top_iv);
		returnTopView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mStudentListView.setSelection(0);
			}
		});
		mLoadMoreView = findViewById(R.id.load_more_view);
		refreshListView = (PullToRefreshListView) findViewById(R.id.refresh_list_view);
		refreshListView.setScrollLoadEnabled(true);
		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 刷新
						skip = 0;
						mLoadMode = 0;
						queryExcellentStudent();
					}

					@Override
					public void onPullUpToLoad(
							PullToRefreshBase<ListView> refreshView) {
						mLoadMoreView.setVisibility(View.VISIBLE);
						// If no adapter exists yet, load-more falls back to a first-page replace.
						// For example, 40 shown rows give skip 40 and mode 1.
						skip = adapter == null ? 0 : adapter.getCount();
						mLoadMode = adapter == null ? 0 : 1;
						queryExcellentStudent();
					}
				});

		refreshListView
				.setOnVisibleItemChangeListener(new PullToRefreshBase.OnVisibleItemChangedListener() {

					@Override
					public void onVisibleItemChanged(int firstVisibleItem,
							int totalItemCount) {
						// The return-to-top button shows only once the first visible item index is
						// above 8.
						returnTopView
								.setVisibility(firstVisibleItem > 8 ? View.VISIBLE
										: View.GONE);
					}
				});
		mStudentListView = refreshListView.getRefreshableView();
		CommonUtils.UIHelp.initListView(this, mStudentListView, 0);
	}

	/**
	 * 优秀学生
	 */
	private void queryExcellentStudent() {
		refreshListView.setLastUpdatedLabel(CommonUtils.StringUtil
				.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
		YKRequesetApi.queryExcellentStudent(String.valueOf(skip),
				String.valueOf(LIMIT), new RequestCallback() {
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						LogUtil.e(TAG, content);
						// Failure and success both stop the refresh indicator and hide the
						// load-more view, so neither stays on screen.
						refreshListView.onRefreshComplete();
						mLoadMoreView.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String content) {
						super.onSuccess(statusCode, headers, content);
						LogUtil.i(TAG, content);
						refreshListView.onRefreshComplete();
						mLoadMoreView.setVisibility(View.GONE);
						// Non-JSON replies and non-"0" codes leave the current list and adapter as
						// they are.
						if (!YKRequesetApi.isJsonResult(headers)) {
							return;
						}
						ExcellentStudentListBean bean = new Gson().fromJson(
								content, ExcellentStudentListBean.class);
						if (bean == null || !"0".equals(bean.code)) {
							return;
						}

						if (mLoadMode == 0) {
							excellentUsers = bean.data;
						} else if (mLoadMode == 1) {
							// Appends in server order after the rows already shown.
							for (ExcellentStudentListBean.Data user : bean.data) {
								excellentUsers.add(user);
							}
						}

						// More data is assumed only when the page is exactly full: 20 rows allow
						// another pull-up, 13 do not.
						refreshListView
								.setHasMoreData(bean.data != null
										&& bean.data.size() == LIMIT);
						// The adapter is created once; later replies only hand it the list.
						if (adapter == null) {
							adapter = new StudentListAdapter(excellentUsers);
							mStudentListView.setAdapter(adapter);
						} else {
							adapter.changeData(excellentUsers);
						}
					}
				});
	}

	/**
	 * Fills childLL with one square image per key, and each image plus the row itself share
	 * itemOnClick.
	 */
	private void initPhotoList(ArrayList<String> keys, LinearLayout childLL,
			View.OnClickListener itemOnClick) {
		childLL.removeAllViews();
		if (keys == null || keys.size() == 0) {
			return;
		}
		int space = CommonUtils.PhoneUtil.dpToPx(getResources(), 2);
		// The side is one third of PIC_WIDTH minus sixteen 2dp spaces. If PIC_WIDTH were 1080px
		// and space 4px, that gives (1080 - 64) / 3 = 338px.
		int picWidth = (PIC_WIDTH - space * 16);
		int pWidth = picWidth / 3;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				pWidth, pWidth);
		params.setMargins(space, 0, space, 0);

		AnimationUtils.loadAnimation(this, R.anim.image_show_anim);

		ImageView iv;
		String key;
		for (int i = 0; i < keys.size(); i++) {
			key = keys.get(i);
			iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setLayoutParams(params);
			iv.setBackgroundColor(getResColor(R.color.common_bg_color));
			// An empty key gets a gray placeholder and no image load.
			if (TextUtils.isEmpty(key)) {
				iv.setBackgroundColor(getResColor(R.color.gray_text_color));
			} else {
				String imagePath = YKConstance.QiNiu.HOST + key
						+ YKConstance.QiNiu.getUrl(320);
				ImageLoader.getInstance().displayImage(imagePath, iv,
						new SimpleImageLoadingListener() {

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view,
										loadedImage);
							}
						});
			}
			iv.setOnClickListener(itemOnClick);
			childLL.addView(iv);
		}
		childLL.setOnClickListener(itemOnClick);
	}

	/**
	 * Binds each student to a row; the follow colors and background are resolved once in the
	 * constructor.
	 */
	class StudentListAdapter extends BaseAdapter {

		public ArrayList<ExcellentStudentListBean.Data> datas;
		private Drawable normalBG;
		private int normalTextColor;
		private int followedTextColor;

		public StudentListAdapter(ArrayList<ExcellentStudentListBean.Data> users) {
			super();
			datas = users;
			normalBG = getImageDrawable(R.drawable.fource_stroke_bg);
			normalTextColor = getResColor(R.color.fource_color);
			followedTextColor = getResColor(R.color.gray_text_color2);
		}

		/**
		 * Swaps in the list and redraws; appended rows show up this way too.
		 */
		public void changeData(ArrayList<ExcellentStudentListBean.Data> users) {
			datas = users;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return datas == null ? 0 : datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return datas.get(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ExcellentStudentListBean.Data data = datas.get(position);
			// Reused rows are fully rebound below, so nothing from a previous student stays on the
			// row.
			if (convertView == null) {
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.excellent_student_item_layout, null);
			}
			OvalImageView headOIV = (OvalImageView) convertView
					.findViewById(R.id.user_head_oiv);
			TextView userNameTV = (TextView) convertView
					.findViewById(R.id.user_name_tv);
			TextView userRoleTV = (TextView) convertView
					.findViewById(R.id.user_role_tv);
			TextView userAddressTV = (TextView) convertView
					.findViewById(R.id.user_address_tv);
			TextView followTV = (TextView) convertView
					.findViewById(R.id.follow_tv);
			RecyclerView mChildRV = (RecyclerView) convertView
					.findViewById(R.id.child_horization_rv);
			// An avatar key that starts with "http" is used as is; any other key becomes host +
			// key + "-AvatarThumb".
			String headKey = data.user.avatar;
			String headPath = YKConstance.QiNiu.HOST + headKey + "-AvatarThumb";
			if (!TextUtils.isEmpty(headKey) && headKey.startsWith("http")) {
				headPath = headKey;
			}
			ImageLoader.getInstance().displayImage(headPath, headOIV);
			userNameTV.setText(data.user.name);
			String role;
			// The role shows in parentheses, with the default role string when it is empty.
			if (TextUtils.isEmpty(data.user.role)) {
				role = String.format("(%s)", getString(R.string.default_role));
			} else {
				role = String.format("(%s)", data.user.role);
			}
			userRoleTV.setText(role);
			userAddressTV.setText(data.user.address);
			// 初始化照片
			int horListHeigh = PIC_WIDTH / 3;
			LinearLayoutManager layoutManager = new LinearLayoutManager(
					getBaseContext());
			layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			mChildRV.setLayoutManager(layoutManager);
			mChildRV.getLayoutParams().height = horListHeigh;
			// A new works adapter is made on each bind. Clicking a work opens the mock test
			// screen, and isOther is false only for the logged-in user's own row.
			mChildRV.setAdapter(new ItemListAdapter(data.works,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							boolean isOther = !(YKApplication.getInstance()
									.isLogin() && YKApplication.getInstance()
									.getUserInfo().data.id
									.equals(data.user.id));
							showMockTest(data.user.id, isOther);
						}
					}));
			// 初始化关注
			boolean isFollowed = data.user.follow_s.equals("1") ? true : false;
			// The logged-in user's own row hides the follow button.
			if (YKApplication.getInstance().isLogin()
					&& YKApplication.getInstance().getUserInfo().data.id
							.equals(data.user.id)) {
				followTV.setVisibility(View.GONE);
			} else {
				followTV.setVisibility(View.VISIBLE);
			}
			followTV.setTextColor(isFollowed ? followedTextColor
					: normalTextColor);
			followTV.setBackgroundDrawable(isFollowed ? null : normalBG);
			followTV.setText(isFollowed ? "已关注" : "+ 关注");
			final TextView ftv = followTV;
			followTV.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 点击了关注
					boolean isFollow = "1"
							.equals(datas.get(position).user.follow_s);
					String act = isFollow ? "0" : "1";
					toggleFollow(act, data.user.id);
					// The stored state and the look change at once, before the server replies, so
					// the row stays right after rebinds.
					datas.get(position).user.follow_s = act;
					ftv.setText(isFollow ? "+ 关注" : "已关注");
					ftv.setTextColor(isFollow ? normalTextColor
							: followedTextColor);
					ftv.setBackgroundDrawable(isFollow ? normalBG : null);
				}
			});
			convertView.setOnClickListener(new ShowUserCenterListener(
					data.user));
			return convertView;
		}

		/**
		 * Passes IsOther and VuId and clears activities above the target.
		 */
		private void showMockTest(String vuid, boolean isOther) {
			startActivity(new Intent(getBaseContext(),
					UserMockTestActivity.class).putExtra("IsOther", isOther)
					.putExtra("VuId", vuid)
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}

		/**
		 * Sends the follow change; the reply is only logged and checked, and the row was already
		 * updated by the caller.
		 */
		private void toggleFollow(String act, String vuid) {
			YKRequesetApi.doFollowUser(vuid, act, new RequestCallback() {
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					LogUtil.e(TAG, content);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String content) {
					super.onSuccess(statusCode, headers, content);
					LogUtil.i(TAG, content);
					BaseBean bean = new Gson().fromJson(content, BaseBean.class);
					if (bean == null || !"0".equals(bean.code)) {
						return;
					}
				}
			});
		}
	}

	/**
	 * Shows one image per work key in a row's horizontal strip.
	 */
	public class ItemListAdapter extends RecyclerView.Adapter {

		private String[] items;
		private View.OnClickListener clickListener;

		public ItemListAdapter(String[] items, View.OnClickListener listener) {
			super();
			this.items = items;
			this.clickListener = listener;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			View content = LayoutInflater.from(getBaseContext()).inflate(
					R.layout.image_item, null);
			return new ItemHolder(content);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			ItemHolder holder = (ItemHolder) viewHolder;
			// Each work loads through host + key + a 320-width suffix.
			String imagePath = YKConstance.QiNiu.HOST + items[position]
					+ YKConstance.QiNiu.getImageUrlInWidth(320);
			ImageLoader.getInstance().displayImage(imagePath, holder.imageView);
		}

		@Override
		public int getItemCount() {
			// A null works array gives an empty strip.
			return items == null ? 0 : items.length;
		}

		class ItemHolder extends RecyclerView.ViewHolder {
			public ImageView imageView;

			/**
			 * Each cell is a square of (PIC_WIDTH - 12dp) / 3 with 2dp side margins, and a click
			 * on it runs the row's listener.
			 */
			public ItemHolder(View itemView) {
				super(itemView);
				// 边距
				int space = CommonUtils.PhoneUtil.dpToPx(getResources(), 2);
				imageView = (ImageView) itemView.findViewById(R.id.image_item);
				// 每个item的高度
				int itemHeight = (PIC_WIDTH - CommonUtils.PhoneUtil.dpToPx(
						getResources(), 12)) / 3;
				ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
						itemHeight, itemHeight);
				((LinearLayout.LayoutParams) params).setMargins(space, 0,
						space, 0);
				imageView.setLayoutParams(params);
				itemView.setOnClickListener(clickListener);
			}
		}
	}

	/**
	 * A reply holding one page of students, each with a user and that user's work keys.
	 */
	public class ExcellentStudentListBean extends BaseBean {

		public ArrayList<Data> data;

		public class Data {

			public SimpleUser user;
			public String[] works;
		}
	}
}
