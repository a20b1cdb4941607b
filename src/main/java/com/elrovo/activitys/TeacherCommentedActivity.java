/*
 * Shows a paged, pull-to-refresh list of photo posts that a teacher has already commented on, for
 * the user id passed in the launching Intent. onCreate wires the views, then initData reads that
 * id and sends the first request. A pull-down resets skip to 0 and replaces the list; a pull-up
 * sets skip to the adapter's row count and appends. Each successful response stores the server's
 * now time, which formats every row's timestamp, creates the adapter on first use and sets hasMore
 * from whether a full page of LIMIT rows came back. The adapter binds each row, sends likes to the
 * server, and builds each row's liker avatar strip on a background thread whose results are posted
 * through mHandler and dropped if the row has since been rebound.
 */
package com.elrovo.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshBase.OnRefreshListener;
import com.lee.pullrefresh.ui.PullToRefreshBase.OnVisibleItemChangedListener;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.BaseBean;
import com.elrovo.artist.bean.CommentPhotoBean;
import com.elrovo.artist.bean.PublicDetailBean.PhotoData;
import com.elrovo.artist.bean.SimpleUser;
import com.elrovo.artist.bean.UserInfo;
import com.elrovo.artist.customview.OvalImageView;
import com.elrovo.base.BaseActivity;
import com.elrovo.base.YKApplication;
import com.elrovo.constance.YKConstance;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.CommonUtils.PhoneUtil;
import com.elrovo.utils.CommonUtils.StringUtil;
import com.elrovo.utils.CommonUtils.UIHelp;
import com.elrovo.utils.LogUtil;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 已点评老师老师作品列表
 * 
 */
public class TeacherCommentedActivity extends BaseActivity {

	/**
	 * Intent extra key under which the caller passes the user id that initData copies into vuid.
	 */
	public static final String VUID = "Vuid";
	/**
	 * Rows behind the adapter; null until the first successful response, replaced on refresh and
	 * appended to on load-more.
	 */
	private ArrayList<CommentPhotoBean.Data.List> photoList;
	private PhotoListAdapter adapter;
	private String vuid;
	/**
	 * Set by every successful response; true only when that page held at least LIMIT rows, and it
	 * gates onPullUpToLoad.
	 */
	private boolean hasMore;
	/**
	 * Offset sent with each request: 0 on refresh, the adapter's row count on load-more. After two
	 * full pages the adapter holds 20 rows, so the next request asks for skip 20, limit 10.
	 */
	private int skip = 0;
	private int LIMIT = 10;
	private PullToRefreshListView mRefreshView;
	private ListView mPhotoListView;
	private View mReturnTopView;
	/**
	 * Reference time from the last successful response, paired with each row's ctime when
	 * formatting its publish time.
	 */
	private long now;
	private View mLoadMoreView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teacher_commented_layout);
		// initViews must run before initData, because the request uses mRefreshView and its
		// callback uses mPhotoListView.
		initViews();
		initData();
	}

	@Override
	protected void onResume() {
		title = "老师已点评作品";
		super.onResume();
	}

	private void initData() {
		// Without an Intent, vuid stays null and the request is still sent.
		if (getIntent() != null) {
			vuid = getIntent().getStringExtra(VUID);
		}
		quseryCommentedPhoto();
	}

	private void showLoadMoreView() {
		mLoadMoreView.setVisibility(View.VISIBLE);
		// Fades in with the same animation used for loaded photos.
		mLoadMoreView.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.image_show_anim));
	}

	private void hideLoadMoreView() {
		mLoadMoreView.setVisibility(View.GONE);
	}

	private void showReturnTop() {
		mReturnTopView.setVisibility(View.VISIBLE);
	}

	private void hideReturnTop() {
		mReturnTopView.setVisibility(View.GONE);
	}

	private void initViews() {
		findViewById(R.id.back_iv).setOnClickListener(new OnBackListener());
		((TextView) findViewById(R.id.title_tv)).setText("已点评作品");

		mReturnTopView = findViewById(R.id.return_top_tv);
		mReturnTopView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Jumps the list straight back to its first row.
				mPhotoListView.setSelection(0);
			}
		});

		mLoadMoreView = findViewById(R.id.load_more_view);

		mRefreshView = (PullToRefreshListView) findViewById(R.id.photo_refresh_view);
		// Scroll loading is enabled and hasMoreData stays true; the real end of data is tracked by
		// the hasMore field instead.
		mRefreshView.setScrollLoadEnabled(true);
		mRefreshView.setHasMoreData(true);
		mRefreshView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						// loadMode REFRESH tells the callback to replace photoList rather than
						// append to it.
						skip = 0;
						loadMode = REFRESH;
						quseryCommentedPhoto();
					}

					@Override
					public void onPullUpToLoad(PullToRefreshBase<ListView> refreshView) {
						if (hasMore) {
							// hasMore is only true after a successful response, which also creates
							// the adapter, so its count here is the next offset.
							skip = adapter.getCount();
							loadMode = MORE;
							showLoadMoreView();
							quseryCommentedPhoto();
						} else {
							UIHelp.showShortToast(R.string.no_more_data);
						}
					}
				});

		mRefreshView.setOnVisibleItemChangeListener(new OnVisibleItemChangedListener() {
			@Override
			public void onVisibleItemChanged(int visibleItem, int totalItem) {
				// The return-to-top button shows while the reported value is above 2 and hides
				// otherwise.
				if (visibleItem > 2) {// 超过2项时显示返回顶部
					showReturnTop();
				} else {
					hideReturnTop();
				}
			}
		});
		mPhotoListView = mRefreshView.getRefreshableView();
		UIHelp.initListView(this, mPhotoListView, PhoneUtil.dpToPx(
				getResources(), 10));
		mPhotoListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reading the item through the parent lets the ListView map the position,
				// including any header offset, to the adapter's row.
				CommentPhotoBean.Data.List mData = (CommentPhotoBean.Data.List) parent.getItemAtPosition(position);
				String time = StringUtil.getTimeFormatText(mData.ctime, now);
				PhotoData photoData = buildPhotoData(mData, time);
				showCardDetailActivtiy(photoData);
			}
		});
	}

	private static final int REFRESH = 0;
	private static final int MORE = 1;
	/**
	 * Decides how the next successful response merges into photoList.
	 */
	private int loadMode = REFRESH;

	private void quseryCommentedPhoto() {
		// The label shows the local time when the request was sent, not when it finished.
		mRefreshView.setLastUpdatedLabel(CommonUtils.StringUtil
				.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
		YKRequesetApi.queryTeacherCommentedPhoto(vuid,
				String.valueOf(skip), String.valueOf(LIMIT),
				new RequestCallback(this) {
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						LogUtil.e(TAG, content);
						// Both callbacks clear the load-more footer and end the refresh gesture,
						// so the view never stays in its loading state.
						hideLoadMoreView();
						mRefreshView.onRefreshComplete();

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String content) {
						super.onSuccess(statusCode, headers, content);
						LogUtil.i(TAG, content);
						// Gson maps the JSON onto DataBean; code, msg and now come from BaseBean.
						DataBean bean = new Gson().fromJson(content,
								DataBean.class);
						if (bean != null) {
							if ("0".equals(bean.code)) {

								if (loadMode == REFRESH) {
									// Refresh swaps in the response list; if data is absent,
									// photoList becomes null and getCount returns 0.
									photoList = bean.data;
								} else if (loadMode == MORE) {
									for (CommentPhotoBean.Data.List d : bean.data) {
										photoList.add(d);
									}
								}

								// now is updated before the adapter refreshes, so rebound rows
								// format times against the new value.
								now = bean.now;
								// The first success creates and attaches the adapter; later ones
								// only notify it.
								if (adapter == null) {
									adapter = new PhotoListAdapter();
									mPhotoListView.setAdapter(adapter);
								} else {
									adapter.notifyDataSetChanged();
								}
								// 如果返回数据小于limit 说明已经没有更多的数据了
								if (bean.data != null
										&& bean.data.size() >= LIMIT) {
									hasMore = true;
								} else {
									hasMore = false;
								}
							} else {
								// A nonzero code only shows the server message; photoList, now and
								// hasMore stay as they were.
								UIHelp.showShortToast(bean.msg);
							}
						} else {
							LogUtil.e(TAG, content);
						}

						hideLoadMoreView();
						mRefreshView.onRefreshComplete();
					}
				});
	};

	/**
	 * Response shape: BaseBean's fields plus the data array of photo rows.
	 */
	public class DataBean extends BaseBean {
		public ArrayList<CommentPhotoBean.Data.List> data;
	}

	class PhotoListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// No rows until the first successful response assigns photoList.
			return photoList == null ? 0 : photoList.size();
		}

		@Override
		public Object getItem(int position) {
			return photoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id comes from the item's hashCode, not from its position or its server id.
			return photoList.get(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 0：头像+名字+月读+时间 1：图片描述 2：图片及背景色 3：访问量 评论量
			final CommentPhotoBean.Data.List data = photoList.get(position);
			// Recycled rows reuse the ViewHolder stored in their tag, so findViewById runs once
			// per inflated row.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.public_comment_item, null);
				initViewHolder(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A recycled row could still show the previous row's photo and colour until the new
			// image loads, so both are cleared first.
			holder.mPhotoIV.setBackgroundDrawable(null);// 先清空已存在的背景图片
			holder.mPhotoIV.setImageDrawable(null);// 先清空已存在的图片

			// The avatar URL is the QiNiu host plus key plus "-AvatarThumb", unless the key is
			// already a full http URL, which is used as is.
			String key = data.user.avatar;
			String headPath = YKConstance.QiNiu.HOST + key + "-AvatarThumb";
			if (!TextUtils.isEmpty(key) && key.startsWith("http")) {
				headPath = key;
			}
			ImageLoader.getInstance().displayImage(headPath,
					holder.mUserHeadOIV);
			holder.mUserHeadOIV.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// itr 1 opens the teacher center and 2 the organization center; any other
					// value does nothing.
					if (data.user.itr == 1) {
						showTeacherCenter(data.user);
					} else if (data.user.itr == 2) {
						showOrginazationCenter(data.user);
					}
				}
			});
			holder.mUserNameTV.setText(data.user.name);
			String roleStr = "(%s)";
			// A missing role falls back to the default_role string and is shown in parentheses,
			// e.g. "(role)".
			String role = TextUtils.isEmpty(data.user.role) ? getString(R.string.default_role)
					: data.user.role;
			holder.mUserRoleTV.setText(String.format(roleStr, role));

			// 设置月豆
			if (TextUtils.isEmpty(data.ybean)
					|| (Integer.parseInt(data.ybean) == 0)) {
				holder.mYidouTV.setVisibility(View.GONE);
			} else {
				holder.mYidouTV.setVisibility(View.VISIBLE);
				holder.mYidouTV.setText(data.ybean);
			}

			String time = StringUtil.getTimeFormatText(data.ctime, now);
			holder.mPublishTimeTV.setText(time);
			if (TextUtils.isEmpty(data.text)) {
				holder.mPhotoDescTV.setVisibility(View.GONE);
			} else {
				holder.mPhotoDescTV.setVisibility(View.VISIBLE);
				holder.mPhotoDescTV.setText(data.text);
			}
			// 1: 设置图片区域
			final int PIC_WIDTH = CommonUtils.PhoneUtil.getPICSize(
					getWindowManager()).x;
			final int photoHeight = CommonUtils.PhoneUtil.getPICSize(
					getWindowManager()).y / 4;
			final int width = PIC_WIDTH / 2
					- PhoneUtil.dpToPx(getResources(), 10 + 10);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,
					photoHeight);
			// The photo sits below the comment header, with a 10 dp left margin and a 5 px top
			// margin in raw pixels.
			params.addRule(RelativeLayout.BELOW, R.id.comment_info_layout);
			int leftMargin = PhoneUtil.dpToPx(getResources(), 10);
			params.setMargins(leftMargin, 5, 0, 0);
			holder.mPhotoIV.setLayoutParams(params);
			int[] color = data.color;
			// A missing or short colour array falls back to rgb(0, 0, 0) as the placeholder
			// background behind the image.
			if (color == null || color.length < 3) {
				color = new int[] { 0, 0, 0 };
			}
			holder.mPhotoIV.setBackgroundColor(Color.rgb(color[0], color[1],
					color[2]));
			// The URL suffix comes from getImageUrlInWidth for the width computed above.
			String photoPath = YKConstance.QiNiu.HOST + data.pic
					+ YKConstance.QiNiu.getImageUrlInWidth(width);
			ImageLoader.getInstance().displayImage(photoPath, holder.mPhotoIV,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view,
									loadedImage);
							// Each photo fades in once it finishes loading.
							view.startAnimation(AnimationUtils.loadAnimation(
									getBaseContext(), R.anim.image_show_anim));
						}
					});
			holder.mPhotoIV.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// false means the large-image screen is opened with ShowHead false.
					showSingleLagerImage(data.pic, false);
				}
			});

			// Concatenating with an empty string makes the value text, so setText cannot pick its
			// int resource-id overload.
			holder.mVisitTV.setText("" + data.visit);
			holder.mCommentTV.setText(data.reply_n);
			// INVISIBLE hides the comment button but keeps its space; its click listener is still
			// set below.
			holder.mDoCommentView.setVisibility(View.INVISIBLE);// 已点评不能在点评。
			// A like_s of "1" marks the post as already liked by the current user and draws the
			// like button selected.
			holder.mZangTV.setSelected("1".equals(data.like_s));
			holder.mZangTV.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					UserInfo userInfo = YKApplication.getInstance()
							.getUserInfo();
					// Liking requires a login, a non-null userInfo and a non-empty user id;
					// otherwise the login dialog opens.
					if (YKApplication.getInstance().isLogin()
							&& userInfo != null
							&& !TextUtils.isEmpty(userInfo.data.id)) {
						// A repeat tap on a liked post shows a toast and sends no request.
						if ("1".equals(data.like_s)) {
							UIHelp.showShortToast("已经赞过了");
						} else {
							toLike(data, userInfo, v);
						}
					} else {
						showLoginDialog();
					}
				}

			});
			// 添加点赞名单
			initLastZanView(holder.mLastZanListView, data.like_u,
					data.like_n, data.id);
			// The invite line shows only when invite_u exists and has a name; otherwise it is
			// removed from the layout.
			if (data.invite_u != null && !TextUtils.isEmpty(data.invite_u.name)) {
				holder.mInviteNameTV.setVisibility(View.VISIBLE);
				holder.mInviteNameTV.setText(String.format("@%s",
						data.invite_u.name));
				holder.mInviteNameTV.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showUserCenter(data.invite_u);
					}
				});
			} else {
				holder.mInviteNameTV.setVisibility(View.GONE);
			}

			// Built once per bind and captured by the comment button's click handler.
			final PhotoData photoData = buildPhotoData(data, time);
			holder.mDoCommentView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!YKApplication.getInstance().isLogin()) {
						showLoginDialog();
					} else {
						showCardDetailActivtiy(photoData);
					}
				}
			});
			return convertView;
		}

		/**
		 * At most this many liker avatars are drawn before a count bubble takes over.
		 */
		private static final int MAX_NUM = 8;

		/**
		 * On success this marks the row liked, selects the button and adds the current user's
		 * avatar and id to like_u, then notifies the adapter so the avatar strip is rebuilt.
		 */
		private void toLike(final CommentPhotoBean.Data.List data,
				final UserInfo userInfo, final View zanView) {
			YKRequesetApi.likeCommentPhoto(data.id,
					new RequestCallback(TeacherCommentedActivity.this) {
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
							BaseBean bean = new Gson().fromJson(content,
									BaseBean.class);
							if (!"0".equals(bean.code)) {
								UIHelp.showShortToast(bean.msg);
							} else {
								data.like_s = "1";
								zanView.setSelected(true);
								SimpleUser like_u = new SimpleUser();
								like_u.avatar = userInfo.data.avatar;
								like_u.id = userInfo.data.id;
								data.like_u.add(like_u);
								// Notifying rebinds the visible rows, which runs initLastZanView
								// again with the updated like_u.
								PhotoListAdapter.this.notifyDataSetChanged();
							}
						}

					});
		}

		private void initViewHolder(ViewHolder holder, View convertView) {

			holder.mLastZanListView = (LinearLayout) convertView
					.findViewById(R.id.last_zan_user_list);
			// Returning true consumes every touch that reaches the strip container itself rather
			// than passing it on.
			holder.mLastZanListView.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			holder.mDoCommentView = convertView
					.findViewById(R.id.comment_now_tv);
			holder.mUserHeadOIV = (OvalImageView) convertView
					.findViewById(R.id.user_head_oiv);

			holder.mUserNameTV = (TextView) convertView
					.findViewById(R.id.user_name_tv);
			holder.mUserRoleTV = (TextView) convertView
					.findViewById(R.id.user_role_tv);

			holder.mYidouTV = (TextView) convertView
					.findViewById(R.id.yidou_numb_tv);
			holder.mPublishTimeTV = (TextView) convertView
					.findViewById(R.id.publish_time_tv);
			holder.mPhotoDescTV = (TextView) convertView
					.findViewById(R.id.photo_desc_tv);

			holder.mPhotoIV = (ImageView) convertView
					.findViewById(R.id.photo_iv);
			holder.mZangTV = (TextView) convertView.findViewById(R.id.zang_tv);
			holder.mVisitTV = (TextView) convertView
					.findViewById(R.id.visit_tv);
			holder.mCommentTV = (TextView) convertView
					.findViewById(R.id.comment_tv);
			holder.mInviteNameTV = (TextView) convertView
					.findViewById(R.id.photo_invite_tv);
		}

		private void initLastZanView(final LinearLayout zanListView,
				final ArrayList<SimpleUser> listUsers, final String like_n,
				final String photoId) {
			// A recycled strip that still has avatars goes INVISIBLE, keeping its space while it
			// is rebuilt; an empty one goes GONE.
			if (zanListView.getChildCount() > 0) {
				zanListView.setVisibility(View.INVISIBLE);
			} else {
				zanListView.setVisibility(View.GONE);
			}
			// Each bind gets a fresh token. Every posted runnable compares the strip's tag with
			// its own token and quits on a mismatch, so avatars queued for an earlier bind never
			// land in a recycled row.
			final Object token = new Object();
			zanListView.setTag(token);
			zanListView.removeAllViews();
			// With no likers the strip stays cleared and hidden, and no thread is started.
			if (listUsers == null || listUsers.size() == 0) {
				return;
			}
			new Thread(){
				@Override
				public void run() {
					super.run();
					final int PIC_WIDTH = CommonUtils.PhoneUtil.getPICSize(
							getWindowManager()).x;
					int margin = PhoneUtil.dpToPx(getResources(), 88);
					int headMargin = PhoneUtil.dpToPx(getResources(), 2);
					// Avatars are square, a tenth of the getPICSize width less 88 dp. With 1080 px
					// and 88 dp equal to 264 px, each one is (1080 − 264) / 10 = 81 px.
					final int PIC_HEIGHT = (PIC_WIDTH - margin) / 10;
					final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							PIC_HEIGHT, PIC_HEIGHT);
					params.setMargins(headMargin, 0, headMargin, 0);

					// With 12 likers, 8 avatars are drawn plus a bubble; with exactly 8, there are
					// 8 avatars and no bubble.
					final boolean isShowMore = listUsers.size() > MAX_NUM;
					int count = isShowMore ? MAX_NUM : listUsers.size();
					for (int i = 0; i < count; i++) {
						final SimpleUser u = listUsers.get(i);
						String key = u.avatar;
						String path = YKConstance.QiNiu.HOST + key
								+ "-AvatarThumb";
						if (!TextUtils.isEmpty(key) && key.startsWith("http")) {
							path = key;
						}
						final String headPath = path;
						final ImageView oiv = new ImageView(getBaseContext());
						oiv.setLayoutParams(params);
						oiv.setImageResource(R.drawable.default_head);
						oiv.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (u.itr == 1) {
									showTeacherCenter(u);
								} else if (u.itr == 2) {
									showOrginazationCenter(u);
								} else {
									showUserCenter(u);
								}
							}
						});
						// Each avatar is loaded and added on the handler's thread; the posts run
						// in loop order, so the avatars keep their list order.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (zanListView.getTag() != token) {
									return;
								}
								ImageLoader.getInstance().displayImage(headPath,
										oiv);
								zanListView.addView(oiv);
							}
						});
					}

					if (isShowMore) {
						final TextView lastNumbTV = new TextView(
								getBaseContext());
						lastNumbTV.setLayoutParams(params);
						lastNumbTV.setTextColor(getResources().getColor(
								R.color.gray_text_color2));
						lastNumbTV.setTextSize(TypedValue.COMPLEX_UNIT_SP,
								12);
						lastNumbTV.setMaxEms(4);
						lastNumbTV.setEllipsize(TruncateAt.END);
						// The bubble shows like_n as the server sent it, capped at 4 ems and
						// ellipsized, and opens the full liker list when tapped.
						lastNumbTV.setText(like_n);
						lastNumbTV.setGravity(Gravity.CENTER);
						lastNumbTV.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.gray_oval_bg));
						lastNumbTV.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								showPhotoZanList(photoId);
							}

						});
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (zanListView.getTag() != token) {
									return;
								}
								zanListView.addView(lastNumbTV);
							}
						});
					}

					// Posted last, this runs after every add, then reveals the strip and fades it
					// in.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (zanListView.getTag() != token) {
								return;
							}
							zanListView.setVisibility(View.VISIBLE);
							zanListView.startAnimation(AnimationUtils
									.loadAnimation(getBaseContext(),
											R.anim.image_show_anim));
						}
					});
				};
			}.start();
		}

		/**
		 * Holds the child views of one inflated row, stored in its tag.
		 */
		class ViewHolder {
			public TextView mCommentTV;
			public TextView mVisitTV;
			public TextView mZangTV;
			public ImageView mPhotoIV;
			public TextView mPhotoDescTV;
			public TextView mPublishTimeTV;
			public TextView mYidouTV;
			public TextView mUserRoleTV;
			public TextView mUserNameTV;
			public OvalImageView mUserHeadOIV;
			public View mDoCommentView;
			public LinearLayout mLastZanListView;
			public TextView mInviteNameTV;
		}

	}

	/**
	 * Copies the shown fields into a PhotoData for the detail screen, with time already formatted;
	 * a null row gives null.
	 */
	private PhotoData buildPhotoData(CommentPhotoBean.Data.List list, String time) {
		if (list == null) {
			return null;
		} else {
			PhotoData photoData = new PhotoData();
			photoData.id = list.id;
			photoData.like_s = list.like_s;
			photoData.pic = list.pic;
			photoData.score = list.score;
			photoData.text = list.text;
			photoData.act = list.act;
			photoData.publishTime = time;// 已格式化好
			photoData.fav_s = list.fav_s;
			photoData.user.address = list.user.address;
			photoData.user.avatar = list.user.avatar;
			photoData.user.id = list.user.id;
			photoData.user.name = list.user.name;
			photoData.user.role = list.user.role;
			return photoData;
		}
	}

	private void showCardDetailActivtiy(PhotoData photoData) {
		// The row travels as the "PhotoData" extra, and the detail screen is started for a result
		// with request code 0x38.
		startActivityForResult(new Intent(this, PulbicCommentDetailActivity.class)
				.putExtra("PhotoData", photoData), 0x38);
	}

	private void showSingleLagerImage(String key, boolean isShowHead) {
		startActivity(new Intent(this, LagerImageActivity.class)
				.putExtra("ImageKey", key)
				.putExtra("ShowHead", isShowHead)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		overridePendingTransition(-1, -1);
	}

	/**
	 * 显示点赞列表
	 */
	private void showPhotoZanList(String vuid) {
		// The parameter holds the photo id and is sent as the "PhotoId" extra.
		startActivity(new Intent(this, PhotoZanListActivity.class).putExtra(
				"PhotoId", vuid).setFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}
}
