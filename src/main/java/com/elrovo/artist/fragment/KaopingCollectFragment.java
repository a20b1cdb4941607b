/*
 * Shows a paged, pull-to-refresh list of the photos in the host user's collection, with a detail
 * page, a large-image viewer and a like action for each item. onCreateView inflates the layout,
 * wires the views in initViews and starts the first request. quseryCommentedPhoto sends the
 * current skip and LIMIT, and its callback either replaces or extends photoList depending on
 * loadMode, then updates hasMore. Pull-down and pull-up only set skip and loadMode before calling
 * the same request method. PhotoListAdapter reads photoList and now directly and binds each row.
 * It builds each row's strip of liker avatars on a worker thread and posts the view changes to
 * mHandler.
 */
package com.elrovo.artist.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.elrovo.activitys.LagerImageActivity;
import com.elrovo.activitys.PulbicCommentDetailActivity;
import com.elrovo.activitys.TeacherCommentedActivity;
import com.elrovo.activitys.UserCollectActivity;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.BaseBean;
import com.elrovo.artist.bean.CommentPhotoBean;
import com.elrovo.artist.bean.PublicDetailBean;
import com.elrovo.artist.bean.SimpleUser;
import com.elrovo.artist.bean.UserInfo;
import com.elrovo.artist.customview.ExceptionView;
import com.elrovo.artist.customview.OvalImageView;
import com.elrovo.base.BaseFragment;
import com.elrovo.base.YKApplication;
import com.elrovo.constance.YKConstance;
import com.elrovo.dialog.YKDialogActivity;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * Must be attached to a UserCollectActivity, because each request casts getActivity() to that type
 * to read its vuid.
 */
public class KaopingCollectFragment extends BaseFragment {

    public static final String TAG = "KaopingCollectFragment";

    /**
     * Tells the shared success callback what to do with a page: REFRESH replaces photoList, MORE
     * appends to it.
     */
    private static final int REFRESH = 0;
    private static final int MORE = 1;

    private View rootView;
    /**
     * Created in onCreateView, so it posts to the main thread; the liker-strip worker threads use
     * it to touch views.
     */
    private Handler mHandler;

    private PullToRefreshListView mRefreshView;
    private ExceptionView mExceptionView;
    private ListView mPhotoListView;
    private View mLoadMoreView;
    private View mReturnTopView;
    private PhotoListAdapter adapter;

    /**
     * Offset sent with each request: 0 for a refresh, or the adapter's current count for
     * load-more. For example, after two full pages of 10 the next load-more sends 20.
     */
    private int skip = 0;
    /**
     * Page size sent to the server. A response page of any other size ends paging.
     */
    private int LIMIT = 10;
    /**
     * Starts false and is set only by a successful response with code "0". Until then a pull-up
     * just shows the no-more toast.
     */
    private boolean hasMore;
    private int loadMode = REFRESH;
    /**
     * Null until the first successful response. The adapter's getCount treats null as an empty
     * list.
     */
    private ArrayList<CommentPhotoBean.Data.List> photoList;
    /**
     * Server time from the latest successful response, used as the reference point for every
     * relative time label.
     */
    private long now;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mHandler = new Handler();
        rootView = inflater.inflate(R.layout.fragment_user_kaoping_collect, container, false);
        initViews();
        // The first load runs with the defaults skip 0 and REFRESH.
        quseryCommentedPhoto();
        return rootView;
    }

    /**
     * Looks up views inside rootView, so it only works after the inflate in onCreateView.
     */
    private View findViewById(int resId) {
        return rootView.findViewById(resId);
    }

    private void showLoadMoreView() {
        mLoadMoreView.setVisibility(View.VISIBLE);
        mLoadMoreView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.image_show_anim));
    }

    private void showLoading() {
        mExceptionView.setVisibility(View.VISIBLE);
        mExceptionView.showLoadingView();
    }

    private void showEmptyView() {
        mExceptionView.setVisibility(View.VISIBLE);
        // The error view doubles as the empty-collection message.
        mExceptionView.showErrorView("还没有收藏考评作品");
    }

    private void hideExceptionView() {
        mExceptionView.setVisibility(View.GONE);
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
        mReturnTopView = findViewById(R.id.return_top_tv);
        mReturnTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps straight to the first row, with no smooth scroll.
                mPhotoListView.setSelection(0);
            }
        });

        mExceptionView = (ExceptionView) findViewById(R.id.exception_view);
        mLoadMoreView = findViewById(R.id.load_more_view);

        mRefreshView = (PullToRefreshListView) findViewById(R.id.photo_refresh_view);
        mRefreshView.setScrollLoadEnabled(true);
        // Starts as true so scroll-loading is armed. The real value comes from the first
        // successful response.
        mRefreshView.setHasMoreData(true);

        mRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting skip asks the server for the first page again, and REFRESH makes the
                // callback replace the whole list.
                skip = 0;
                loadMode = REFRESH;
                quseryCommentedPhoto();
            }

            @Override
            public void onPullUpToLoad(PullToRefreshBase<ListView> refreshView) {
                // hasMore only becomes true in the same success branch that creates the adapter,
                // so adapter is non-null on the line below.
                if (hasMore) {
                    showLoadMoreView();
                    skip = adapter.getCount();
                    loadMode = MORE;
                    quseryCommentedPhoto();
                } else {
                    CommonUtils.UIHelp.showShortToast(R.string.no_more_data);
                }
            }
        });

        mRefreshView.setOnVisibleItemChangeListener(new PullToRefreshBase.OnVisibleItemChangedListener() {
            @Override
            public void onVisibleItemChanged(int visibleItem, int totalItem) {
                // Shows the return-to-top button once the reported visible item is 3 or more, and
                // hides it otherwise.
                if (visibleItem > 2) {
                    showReturnTop();
                } else {
                    hideReturnTop();
                }
            }
        });
        // The inner ListView is the view the click, scroll-to-top and adapter code act on.
        mPhotoListView = mRefreshView.getRefreshableView();

        CommonUtils.UIHelp.initListView(getActivity(), mPhotoListView, CommonUtils.PhoneUtil.dpToPx(getResources(), 10));

        mPhotoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Converts the tapped item into the detail payload, with its time label computed
                // against the server's now.
                CommentPhotoBean.Data.List mData = (CommentPhotoBean.Data.List) parent.getItemAtPosition(position);
                String time = CommonUtils.StringUtil.getTimeFormatText(mData.ctime, now);
                PublicDetailBean.PhotoData photoData = buildPhotoData(mData, time);
                showCardDetailActivtiy(photoData);
            }
        });
    }

    private void quseryCommentedPhoto() {
        // The full-screen loader appears only when nothing is on screen yet. A refresh with
        // existing rows keeps them visible.
        if (photoList == null || photoList.size() == 0) {
            showLoading();
        }

        // The label is stamped when the request is sent, not when the response arrives.
        mRefreshView.setLastUpdatedLabel(CommonUtils.StringUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
        YKRequesetApi.queryCollectedKaopingPhoto(((UserCollectActivity) getActivity()).vuid,
                String.valueOf(skip), String.valueOf(LIMIT), new RequestCallback(getActivity()) {
                    @Override
                    public void onFailure(Throwable error, String content) {
                        // On failure the indicators are cleared and the pull state is ended so the
                        // list is not left stuck refreshing. photoList, hasMore and the current
                        // skip and loadMode stay as they were.
                        super.onFailure(error, content);
                        LogUtil.e(TAG, content);

                        hideLoadMoreView();
                        hideExceptionView();
                        mRefreshView.onRefreshComplete();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String content) {
                        super.onSuccess(statusCode, headers, content);
                        LogUtil.i(TAG, content);

                        hideLoadMoreView();
                        hideExceptionView();
                        mRefreshView.onRefreshComplete();
                        // The body is parsed as TeacherCommentedActivity.DataBean, whose data
                        // field is a list of CommentPhotoBean.Data.List items.
                        TeacherCommentedActivity.DataBean bean = new Gson().fromJson(content, TeacherCommentedActivity.DataBean.class);
                        if (bean != null) {
                            if ("0".equals(bean.code)) {
                                if (loadMode == REFRESH) {
                                    // The list reference itself is swapped, and the adapter reads
                                    // it on its next notify.
                                    photoList = bean.data;
                                } else if (loadMode == MORE) {
                                    // Load-more adds the new page after the rows already shown,
                                    // keeping the server order.
                                    for (CommentPhotoBean.Data.List d : bean.data) {
                                        photoList.add(d);
                                    }
                                }
                                // Updated on every successful page, so rows bound after this use
                                // the newest server time.
                                now = bean.now;
                                // Runs after hideExceptionView, so the empty message appears only
                                // when the resulting list has no items.
                                if (photoList == null || photoList.size() == 0) {
                                    showEmptyView();
                                }
                                // The adapter is created on the first successful page. Later pages
                                // only notify it.
                                if (adapter == null) {
                                    adapter = new PhotoListAdapter();
                                    mPhotoListView.setAdapter(adapter);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                                // More pages are assumed only when exactly LIMIT items came back.
                                // For example, 7 of 10 sets false, while 10 of 10 sets true even
                                // if the collection ends there; the next load-more then returns 0
                                // and sets false.
                                hasMore = bean.data == null || bean.data.size() != LIMIT ? false : true;
                                mRefreshView.setHasMoreData(hasMore);
                            } else {
                                // A non-"0" code only shows the server message. The list, now and
                                // hasMore stay unchanged.
                                CommonUtils.UIHelp.showShortToast(bean.msg);
                            }
                        }
                    }
                });
    }

    /**
     * Opens the detail screen with request code 56, passing the payload built by buildPhotoData.
     */
    private void showCardDetailActivtiy(PublicDetailBean.PhotoData photoData) {
        startActivityForResult(new Intent(getActivity(), PulbicCommentDetailActivity.class)
                .putExtra("PhotoData", photoData)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 56);
    }

    /**
     * Shows a confirm-or-cancel dialog with the login tip, using request code 35.
     */
    private void showLoginDialog() {
        startActivityForResult(new Intent(getActivity(), YKDialogActivity.class)
                .putExtra("TaskCode", YKDialogActivity.CONFRIM_OR_CANCEL_TASK).putExtra("TaskMessage", getString(R.string.login_tip))
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 35);
    }

    /**
     * Returns null for a null item. Otherwise it copies the fields the detail screen needs, with
     * time already formatted by the caller.
     */
    private PublicDetailBean.PhotoData buildPhotoData(CommentPhotoBean.Data.List list, String time) {
        PublicDetailBean.PhotoData photoData = null;
        if (list != null) {
            photoData = new PublicDetailBean.PhotoData();
            photoData.id = list.id;
            photoData.like_s = list.like_s;
            photoData.pic = list.pic;
            photoData.score = list.score;
            photoData.text = list.text;
            photoData.act = list.act;
            photoData.publishTime = time;
            photoData.fav_s = list.fav_s;

            // Writes into photoData.user without creating it, so the PhotoData constructor must
            // supply that object. list.user must also be non-null.
            photoData.user.address = list.user.address;
            photoData.user.avatar = list.user.avatar;
            photoData.user.id = list.user.id;
            photoData.user.name = list.user.name;
            photoData.user.role = list.user.role;
        }
        return photoData;
    }

    private void showSingleLagerImage(String key, boolean isShowHead) {
        // Passes the image key and a flag for whether to show the header area.
        startActivity(new Intent(getActivity(), LagerImageActivity.class)
                .putExtra("ImageKey", key).putExtra("ShowHead", isShowHead)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        getActivity().overridePendingTransition(-1, -1);
    }

    /**
     * Reads the fragment's photoList and now directly rather than holding its own copy, so any
     * change to them shows after notifyDataSetChanged.
     */
    class PhotoListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return photoList == null ? 0 : photoList.size();
        }

        @Override
        public Object getItem(int position) {
            return photoList.get(position);
        }

        /**
         * The id comes from the item object's hashCode, not from its server id.
         */
        @Override
        public long getItemId(int position) {
            CommentPhotoBean.Data.List photoBean = photoList.get(position);
            return photoBean.hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            final CommentPhotoBean.Data.List data = photoList.get(position);
            // Standard holder pattern: a new row is inflated and its child views are looked up
            // once and stored in the tag. A recycled row reuses them.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.public_comment_item, null);
                initViewHolder(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Clears the recycled row's old photo and background first, so the previous item's
            // image does not flash before the new one loads.
            holder.mPhotoIV.setBackgroundDrawable(null);
            holder.mPhotoIV.setImageDrawable(null);

            String key = data.user.avatar;
            // A relative avatar key becomes host plus key plus a thumbnail suffix. A key that
            // already starts with "http" is used unchanged.
            String headPath = YKConstance.QiNiu.HOST + key + "-AvatarThumb";
            if (!TextUtils.isEmpty(key) && key.startsWith("http")) {
                headPath = key;
            }
            ImageLoader.getInstance().displayImage(headPath, holder.mUserHeadOIV);
            holder.mUserHeadOIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showUserCenter(data.user.itr, data.user);
                }
            });

            holder.mUserNameTV.setText(data.user.name);
            // A null role still shows the empty brackets "()".
            holder.mUserRoleTV.setText(String.format("(%s)", data.user.role == null ? "" : data.user.role));
            // The count is shown only when it is non-empty and parses to a non-zero integer, so
            // "0" hides it.
            if (!TextUtils.isEmpty(data.ybean) && Integer.parseInt(data.ybean) != 0) {
                holder.mYidouTV.setVisibility(View.VISIBLE);
                holder.mYidouTV.setText(data.ybean);
            } else {
                holder.mYidouTV.setVisibility(View.GONE);
            }
            String time = CommonUtils.StringUtil.getTimeFormatText(data.ctime, now);
            holder.mPublishTimeTV.setText(time);
            if (TextUtils.isEmpty(data.text)) {
                holder.mPhotoDescTV.setVisibility(View.GONE);
            } else {
                holder.mPhotoDescTV.setVisibility(View.VISIBLE);
                holder.mPhotoDescTV.setText(data.text);
            }

            // The photo is a quarter of the height and half the width of the point from
            // getPICSize, minus 20dp. For example, with 1080x1920 and density 3 this gives 480
            // high and 540 - 60 = 480 wide.
            int photoHeight = CommonUtils.PhoneUtil.getPICSize(getActivity().getWindowManager()).y / 4;
            int photoWidth = CommonUtils.PhoneUtil.getPICSize(getActivity().getWindowManager()).x / 2 -
                    CommonUtils.PhoneUtil.dpToPx(getResources(), 20);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(photoWidth, photoHeight);
            params.addRule(RelativeLayout.BELOW, R.id.comment_info_layout);
            // Left margin is 10dp, but the top margin of 5 is in raw pixels.
            params.setMargins(CommonUtils.PhoneUtil.dpToPx(getResources(), 10), 5, 0, 0);
            holder.mPhotoIV.setLayoutParams(params);

            // The item's colour fills the photo area as a placeholder until the image arrives.
            int[] color = data.color;
            if (color == null || color.length < 3) {
                // 如果颜色值是空，则默认全部为黑色
                color = new int[]{0, 0, 0};
            }
            holder.mPhotoIV.setBackgroundColor(Color.rgb(color[0], color[1], color[2]));
            // The requested image width matches photoWidth, so the server returns a picture sized
            // for this cell.
            String photoPath = YKConstance.QiNiu.HOST + data.pic + YKConstance.QiNiu.getImageUrlInWidth(photoWidth);
            ImageLoader.getInstance().displayImage(photoPath, holder.mPhotoIV, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    // Fades the photo in only once it has loaded.
                    view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.image_show_anim));
                }
            });
            holder.mPhotoIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSingleLagerImage(data.pic, false);
                }
            });
            holder.mVisitTV.setText("" + data.visit);
            holder.mCommentTV.setText(data.reply_n);

            UserInfo userInfo = YKApplication.getInstance().getUserInfo();
            // The comment button is shown only for logged-in users, on items whose act is "1" and
            // whose author is someone else.
            if (YKApplication.getInstance().isLogin() && userInfo != null) {
                String loginId = userInfo.data.id;
                if ("1".equals(data.act) && !data.user.id.equals(loginId)) {
                    holder.mDoCommentView.setVisibility(View.VISIBLE);
                } else {
                    holder.mDoCommentView.setVisibility(View.INVISIBLE);
                }
            }

            // Selected state marks the items the user has already liked.
            if ("1".equals(data.like_s)) {
                holder.mZangTV.setSelected(true);
            } else {
                holder.mZangTV.setSelected(false);
            }
            holder.mZangTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserInfo userInfo = YKApplication.getInstance().getUserInfo();
                    // Liking requires a logged-in user with a non-empty id. Anyone else gets the
                    // login dialog.
                    if (YKApplication.getInstance().isLogin() && userInfo != null && !TextUtils.isEmpty(userInfo.data.id)) {
                        // An item already marked as liked shows a toast and sends no request.
                        if ("1".equals(data.like_s)) {
                            CommonUtils.UIHelp.showShortToast("已经赞过了");
                        } else {
                            toLike(data, userInfo, v);
                        }
                    } else {
                        showLoginDialog();
                    }
                }
            });
            // The liker strip is rebuilt on every bind, since recycled rows carry the previous
            // item's avatars.
            initLastZanView(holder.mLastZanListView, data.like_u, data.like_n);
            // Built once per bind and captured by the click listener below, with the same time
            // label as the row.
            final PublicDetailBean.PhotoData photoData = buildPhotoData(data, time);
            holder.mDoCommentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only login is checked here; visibility above already limits which items show
                    // the button.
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
         * On success code "0" the item is changed in place: like_s becomes "1", the current user
         * is appended to like_u and the list is re-bound, so the new liker appears in the strip.
         * Failures are only logged and leave the like state unchanged.
         */
        private void toLike(final CommentPhotoBean.Data.List data, final UserInfo userInfo, final View zanView) {
            YKRequesetApi.likeCommentPhoto(data.id, new RequestCallback(getActivity()) {
                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    LogUtil.e(TAG, content);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String content) {
                    super.onSuccess(statusCode, headers, content);
                    LogUtil.i(TAG, content);

                    BaseBean bean = new Gson().fromJson(content, BaseBean.class);
                    if (!"0".equals(bean.code)) {
                        CommonUtils.UIHelp.showShortToast(bean.msg);
                    } else {
                        data.like_s = "1";
                        zanView.setSelected(true);
                        SimpleUser like_u = new SimpleUser();
                        like_u.avatar = userInfo.data.avatar;
                        like_u.id = userInfo.data.id;
                        // Requires like_u to be non-null for this item.
                        data.like_u.add(like_u);
                        notifyDataSetChanged();
                    }
                }
            });
        }

        private void initViewHolder(ViewHolder holder, View convertView) {
            holder.mLastZanListView = (LinearLayout) convertView.findViewById(R.id.last_zan_user_list);
            // Returning true consumes touches that reach the strip itself, so taps on its gaps do
            // not pass on as row clicks. Avatar children still receive their own clicks first.
            holder.mLastZanListView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            holder.mDoCommentView = convertView.findViewById(R.id.comment_now_tv);
            holder.mUserHeadOIV = (OvalImageView) convertView.findViewById(R.id.user_head_oiv);
            holder.mUserNameTV = (TextView) convertView.findViewById(R.id.user_name_tv);
            holder.mUserRoleTV = (TextView) convertView.findViewById(R.id.user_role_tv);
            holder.mYidouTV = (TextView) convertView.findViewById(R.id.yidou_numb_tv);
            holder.mPublishTimeTV = (TextView) convertView.findViewById(R.id.publish_time_tv);
            holder.mPhotoDescTV = (TextView) convertView.findViewById(R.id.photo_desc_tv);
            holder.mPhotoIV = (ImageView) convertView.findViewById(R.id.photo_iv);
            holder.mZangTV = (TextView) convertView.findViewById(R.id.zang_tv);
            holder.mVisitTV = (TextView) convertView.findViewById(R.id.visit_tv);
            holder.mCommentTV = (TextView) convertView.findViewById(R.id.comment_tv);
        }

        /**
         * Hides the strip before rebuilding it. If it had children it becomes INVISIBLE, which
         * keeps its space; if it was empty it becomes GONE.
         */
        private void initLastZanView(final LinearLayout zanListView, final ArrayList<SimpleUser> listUsers, final String like_n) {
            if (zanListView.getChildCount() > 0) {
                zanListView.setVisibility(View.INVISIBLE);
            } else {
                zanListView.setVisibility(View.GONE);
            }
            // Each bind tags the strip with a new token. The posted tasks compare the tag by
            // identity, so a row re-bound to another item drops avatars that were built for the
            // old one.
            final Object bindToken = new Object();
            zanListView.setTag(bindToken);
            zanListView.removeAllViews();
            // With no likers the strip stays hidden and empty.
            if (listUsers == null || listUsers.size() == 0) {
                return;
            }
            // 一页只显示8个赞
            new Thread() {
                @Override
                public void run() {
                    boolean isShowMore = false;
                    super.run();
                    // Each cell is (screen width - 64dp) / 9, leaving room for up to eight avatars
                    // plus the count cell. For example, 1080 px at density 3 gives (1080 - 192) /
                    // 9 = 98 px.
                    final int PIC_WIDTH = CommonUtils.PhoneUtil.getPICSize(getActivity().getWindowManager()).x;
                    int margin = CommonUtils.PhoneUtil.dpToPx(getResources(), 64);
                    int headMargin = CommonUtils.PhoneUtil.dpToPx(getResources(), 2);
                    int width = (PIC_WIDTH - margin) / 9;
                    final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
                    params.setMargins(headMargin, 0, headMargin, 0);

                    final int count;
                    // Fewer than 8 likers shows them all with no count cell. Eight or more,
                    // including exactly 8, shows the first 8 plus the count cell.
                    if (listUsers.size() < 8) {
                        count = listUsers.size();
                        isShowMore = false;
                    } else {
                        count = 8;
                        isShowMore = true;
                    }
                    // Walks from index count-1 down to 0, and the handler runs posts in order, so
                    // the strip is reversed. For example, [a, b, c] shows c, b, a, and a like
                    // added by toLike appears first while there are fewer than 8 likers.
                    for (int i = count - 1; i >= 0; i--) {
                        final SimpleUser u = listUsers.get(i);
                        String key = u.avatar;
                        String headPath = YKConstance.QiNiu.HOST + key + "-AvatarThumb";
                        if (!TextUtils.isEmpty(key) && key.startsWith("http")) {
                            headPath = key;
                        }
                        final String path = headPath;
                        // The avatar view is built on the worker thread but only attached to the
                        // strip inside the posted task on the main thread.
                        final ImageView oiv = new ImageView(getActivity());
                        oiv.setLayoutParams(params);
                        oiv.setImageResource(R.drawable.default_head);
                        oiv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showUserCenter(u.itr, u);
                            }
                        });
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (zanListView.getTag() != bindToken) {
                                    return;
                                }
                                ImageLoader.getInstance().displayImage(path, oiv);
                                zanListView.addView(oiv);
                            }
                        });
                    }
                    final boolean finalIsShowMore = isShowMore;
                    // Posted after every avatar task, so the count cell lands last and the strip
                    // becomes visible only once all avatars have been added.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (zanListView.getTag() != bindToken) {
                                return;
                            }
                            if (finalIsShowMore) {
                                // 达到8个时，显示一个文字列，显示总共多少个赞
                                TextView lastNumbTV = new TextView(getActivity());
                                lastNumbTV.setLayoutParams(params);
                                lastNumbTV.setTextColor(getResources().getColor(R.color.gray_text_color2));
                                lastNumbTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                                lastNumbTV.setMaxEms(4);
                                lastNumbTV.setEllipsize(TextUtils.TruncateAt.END);
                                // Shows the total like count string; setMaxEms(4) with an end
                                // ellipsis cuts long values to fit the small cell.
                                lastNumbTV.setText(like_n);
                                lastNumbTV.setGravity(Gravity.CENTER);
                                lastNumbTV.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_oval_bg));

                                zanListView.addView(lastNumbTV);
                            }
                            zanListView.setVisibility(View.VISIBLE);
                            zanListView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.image_show_anim));
                        }
                    });
                }
            }.start();

        }

        /**
         * Holds the child views found once per inflated row and is stored in that row's tag.
         */
        class ViewHolder {
            public View mDoCommentView;
            public OvalImageView mUserHeadOIV;
            public TextView mUserNameTV;
            public TextView mUserRoleTV;
            public TextView mYidouTV;
            public TextView mPublishTimeTV;
            public TextView mPhotoDescTV;
            public ImageView mPhotoIV;
            public TextView mZangTV;
            public TextView mVisitTV;
            public TextView mCommentTV;
            public LinearLayout mLastZanListView;
        }
    }
}
