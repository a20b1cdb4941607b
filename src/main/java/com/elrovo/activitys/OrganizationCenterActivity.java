/*
 * Shows the profile page of an organization user whose SimpleUser arrives in the launching intent,
 * with owner controls when the viewer is that user and visitor actions otherwise. onCreate binds
 * views in initViews, then iniData works out whether the viewer owns the page, starts the center
 * query and requests the first book page. The center response fills orgBean and user, and showUI
 * renders it by building the course, teacher and photo rows and the follow, certificate and stat
 * views. Books are paged through skip, LIMIT and mLoadMode, while courses are kept in courseList
 * and redrawn from it. Follow, booking, add-course and delete actions call YKRequesetApi and
 * update the rows on screen only when the server returns code "0".
 */
package com.elrovo.activitys;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.BaseBean;
import com.elrovo.artist.bean.BookBean;
import com.elrovo.artist.bean.Cert;
import com.elrovo.artist.bean.Course;
import com.elrovo.artist.bean.CourseResultBean;
import com.elrovo.artist.bean.OrgnizationCenterBean;
import com.elrovo.artist.bean.SimpleUser;
import com.elrovo.artist.bean.UserInfo;
import com.elrovo.artist.customview.OvalImageView;
import com.elrovo.base.BaseActivity;
import com.elrovo.base.YKApplication;
import com.elrovo.constance.YKConstance;
import com.elrovo.event.ShowLoadingEvent;
import com.elrovo.event.ShowToastEvent;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.apache.http.Header;

public class OrganizationCenterActivity extends BaseActivity {
    private TextView mVisitCountTV;
    private View mEmptyTeacherView;
    private TextView mFollowTV;
    private OvalImageView mHeadOIV;
    private TextView mYidouTV;
    private TextView mUserLvTV;
    private LinearLayout mOrgTeacherLL;
    private TextView mCertCountTV;
    private ImageView mCoverIV;
    private LinearLayout mCourseLL;
    private LinearLayout mPhotoListLL;
    /**
     * Last center payload. It stays null until queryCenterData succeeds or a saved instance
     * restores it, so readers either check for null or can only be reached from rows that showUI
     * builds.
     */
    private OrgnizationCenterBean.Data orgBean;
    /**
     * Id of the shown user, taken from the intent's SimpleUser. The center, book and follow
     * requests use it, and so do several of the screens launched from here.
     */
    private String vuid;
    /**
     * Starts as the intent's SimpleUser and is replaced by a new object built from the center
     * response. Chat, the nickname dialog and the organization teacher screen read it.
     */
    private SimpleUser user;
    private TextView mAnsweredTV;
    private TextView mHuatiTV;
    private TextView mFollowCountTV;
    private TextView mFansTV;
    private Dialog mOrderDialog;
    private Dialog mEditCourseDialog;
    private String coverKey;
    private LinearLayout mBookLL;
    private TextView mAskTeacherTV;
    /**
     * True only when someone is logged in and their id equals vuid. It chooses the owner controls
     * (edit buttons, long-press delete, signup counts) over the visitor ones.
     */
    private boolean isSelf;
    /**
     * Follow state shown on mFollowTV. showUI sets it from data.follow_s, a click flips it before
     * the request returns, and toggleFollowStatu restores it if the request fails.
     */
    private boolean mFollowed;
    private View mAskLayout;
    private Dialog mEditNickDialog;
    private View mEditBooksView;
    private View mEditCoursesView;
    private View loadMoreView;
    private TextView mLoadMoreTV;
    private View mLoadingProgress;
    /**
     * Book page size. It is sent with each book query and compared with the length of the returned
     * page to decide whether the load-more row stays visible.
     */
    private int LIMIT = 10;
    /**
     * Offset of the next book page. It is 0 for the first load and for a refresh, and books.size()
     * for load more.
     */
    private int skip;
    /**
     * The course list most recently passed to initCourseList with at least one item.
     * findCourseById and updateCourseList search it by id.
     */
    private ArrayList<Course> courseList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.organization_center_layout);
        // initViews has to run before iniData, because iniData may hide mAskLayout and restyle
        // mAskTeacherTV, and the requests it starts can reach showUI, which writes to the bound
        // views.
        initViews();
        iniData();

    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the center payload so a recreated activity can reuse it. The key must match the
        // one read in onRestoreInstanceState.
        outState.putSerializable("OrgnizationCenterBean", orgBean);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The saved copy is used only when no payload is present yet, so a center response that
        // has already arrived is not overwritten by older data.
        if (savedInstanceState != null && orgBean == null) {
            orgBean = (OrgnizationCenterBean.Data)savedInstanceState.getSerializable("OrgnizationCenterBean");
        }
    }
    @Override
    protected void onResume() {
        // The title is assigned before super.onResume() runs, so anything that reads it during
        // that call already sees this value.
        title = "机构个人中心";
        super.onResume();
    }

    private void iniData() {
        user = (SimpleUser)getIntent().getSerializableExtra("SimpleUser");
        // Without the SimpleUser extra there is no id to query, so the activity closes and none of
        // the requests below are sent.
        if (user == null) {
            finish();
            return;
        }
        vuid = user.id;
        UserInfo loginUser = YKApplication.getInstance().getUserInfo();
        // isSelf needs a login as well as a matching id. The ask layout below is hidden on the id
        // match alone, so the login test only affects isSelf.
        isSelf = YKApplication.getInstance().isLogin() && loginUser.data.id.equals(vuid);
        if (loginUser.data.id.equals(vuid)) {
            mAskLayout.setVisibility(View.GONE);
        } else {
            if (YKApplication.getInstance().isLogin()) {
                // Any nonzero itr disables the invite button here, while the button's click
                // handler only refuses itr == 1.
                if (loginUser.data.itr != 0) {
                    // 如果是老师则不可请求点评
                    mAskTeacherTV.setEnabled(false);
                    mAskTeacherTV.setBackgroundColor(getResColor(R.color.common_bg_color));
                    mAskTeacherTV.setTextColor(getResColor(R.color.low_gray_text_color));
                }
            }
        }
        // The loading dialog is closed by queryCenterData's callbacks on both failure and success.
        // The book query never closes it.
        EventBus.getDefault().post(new ShowLoadingEvent(this, "加载数据中..."));
        queryCenterData(vuid);
        // Both requests run at the same time and may finish in either order. skip is still 0, and
        // mLoadMode decides whether the returned page replaces the book list or extends it.
        queryBookList();
    }
    private void queryCenterData(String vuid) {
        YKRequesetApi.queryOrgnizationCenter(vuid, new RequestCallback() {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                LogUtil.e(TAG, content);
                CommonUtils.UIHelp.closeLoadingDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                LogUtil.i(TAG, content);
                // Only a JSON response whose code is "0" updates state. Any other code shows the
                // server's msg as a toast, and a non-JSON body or a null parse changes nothing.
                if (YKRequesetApi.isJsonResult(headers)) {
                    OrgnizationCenterBean bean = new Gson().fromJson(content, OrgnizationCenterBean.class);
                    if (bean != null) {
                        if ("0".equals(bean.code)) {
                            orgBean = bean.data;
                            // user is rebuilt from the response, so chat and the teacher list use
                            // the server's id, avatar, vip flag and name instead of the intent
                            // copy.
                            user = new SimpleUser();
                            user.id = bean.data.id;
                            user.avatar = bean.data.avatar;
                            user.vip = bean.data.vip;
                            user.name = bean.data.name;
                            showUI(orgBean);
                        } else {
                            EventBus.getDefault().post(new ShowToastEvent(bean.msg));
                        }
                    }
                }
                // Reached on every success path, whether or not the body parsed, so together with
                // onFailure this closes the loading dialog that iniData opened.
                CommonUtils.UIHelp.closeLoadingDialog();
            }
        });
    }

    private void initViews() {
        findViewById(R.id.back_ib).setOnClickListener(new OnBackListener());
        mCoverIV = (ImageView)findViewById(R.id.cover_iv);
        mOrgTeacherLL = (LinearLayout)findViewById(R.id.teacher_member_list_ll);
        mCourseLL = (LinearLayout)findViewById(R.id.courser_list_ll);
        mPhotoListLL = (LinearLayout)findViewById(R.id.photo_list_ll);
        mBookLL = (LinearLayout)findViewById(R.id.book_list_ll);
        mCertCountTV = (TextView)findViewById(R.id.cert_count_tv);
        mLoadingProgress = findViewById(R.id.progressBar1);
        mLoadMoreTV = (TextView)findViewById(R.id.loading_tv);
        loadMoreView = findViewById(R.id.load_more_view);
        loadMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Load more appends to the list: mLoadMode becomes 1 and skip becomes the number
                // of books already held. With 10 books loaded, the next request starts at offset
                // 10.
                mLoadMode = 1;
                skip = books.size();
                showLoadingMore();
                queryBookList();
            }
        });
        mEmptyTeacherView = findViewById(R.id.empty_content_tip_tv);
        mEditBooksView = findViewById(R.id.edit_book_ib);
        mEditCoursesView = findViewById(R.id.edit_course_ib);
        mAnsweredTV = (TextView)findViewById(R.id.answered_count_tv);
        mHuatiTV = (TextView)findViewById(R.id.huati_count_tv);
        mFollowCountTV = (TextView)findViewById(R.id.follow_count_tv);
        mFansTV = (TextView)findViewById(R.id.fans_count_tv);
        mAskLayout = findViewById(R.id.ask_layout);
        mAskTeacherTV = (TextView)findViewById(R.id.invite_teacher_tv);
        mHeadOIV = (OvalImageView)findViewById(R.id.teacher_head_oiv);
        mVisitCountTV = (TextView)findViewById(R.id.visit_count_tv);
        mUserLvTV = (TextView)findViewById(R.id.user_lv_tv);
        mYidouTV = (TextView)findViewById(R.id.yidou_tv);
        mFollowTV = (TextView)findViewById(R.id.follow_teacher_tv);
        mFollowTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (YKApplication.getInstance().isLogin()) {
                    // 已登录
                    toggleFollowStatu(mFollowed ? "0" : "1");
                    mFollowed = !mFollowed;
                    if (mFollowed) {
                        mFollowTV.setBackgroundDrawable(getImageDrawable(R.drawable.low_gray_concer_bg));
                    } else {
                        mFollowTV.setBackgroundDrawable(getImageDrawable(R.drawable.pubilc_item_comment_bg));
                    }
                    mFollowTV.setText(mFollowed ? R.string.cancel_follow : R.string.follow);
                } else {
                    showLoginDialog();
                }
            }
        });

        mAskTeacherTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (YKApplication.getInstance().isLogin()) {
                    // Only itr == 1 is refused here. Other logged-in users open the publish screen
                    // with the shown user as TeacherBean and TaskType 1.
                    if (!(YKApplication.getInstance().getUserInfo().data.itr == 1)) {
                        startActivity(new Intent(getBaseContext(), PublishPhotoActicity.class)
                                .putExtra("TeacherBean", user)
                                .putExtra("TaskType", 1).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    } else {
                        EventBus.getDefault().post(new ShowToastEvent("只有学生才能邀请点评哦"));
                    }
                } else {
                    // 需要登录
                    showLoginDialog();
                }
            }
        });
        setOnClick();
    }

    private void setOnClick() {
        // One listener instance serves all of these ids and branches on the view id inside
        // ModeOnClickLIstener.
        ModeOnClickLIstener listener = new ModeOnClickLIstener();
        findViewById(R.id.studio_desc_view).setOnClickListener(listener);
        findViewById(R.id.studio_env_view).setOnClickListener(listener);
        findViewById(R.id.studio_result_view).setOnClickListener(listener);
        findViewById(R.id.studio_contance_view).setOnClickListener(listener);
        // cert_count_tv gets the shared listener first. showUI replaces it when data.cert exists,
        // and otherwise disables the view so the shared handler does not fire.
        findViewById(R.id.cert_count_tv).setOnClickListener(listener);
        findViewById(R.id.edit_book_ib).setOnClickListener(listener);
        findViewById(R.id.teacher_member_hsv).setOnClickListener(listener);
        findViewById(R.id.edit_course_ib).setOnClickListener(listener);
        findViewById(R.id.refresh_book_iv).setOnClickListener(listener);
        findViewById(R.id.fans_view).setOnClickListener(listener);
        findViewById(R.id.followed_view).setOnClickListener(listener);
        findViewById(R.id.answered_view).setOnClickListener(listener);
        findViewById(R.id.huati_view).setOnClickListener(listener);
        findViewById(R.id.collect_view).setOnClickListener(listener);
        findViewById(R.id.chat_tv).setOnClickListener(listener);
        // A single tap on the horizontal scroller opens the teacher list. For other gestures the
        // detector returns false, so the scroller keeps handling its own scrolling.
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                showOrginaztionTeacherActivity();
                return true;
            }
        });
        findViewById(R.id.teacher_member_hsv).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    private void showUI(final OrgnizationCenterBean.Data data) {
        final String headKey = data.avatar;
        // The course and teacher rows are rebuilt before the header fields are filled.
        // initOrgTeacherList always clears its container first, while initCourseList clears only
        // when it gets a non-empty list.
        initCourseList(data.course);
        initOrgTeacherList(data.teacher);
        ((TextView)findViewById(R.id.teacher_name_tv)).setText(data.name);
        ((TextView)findViewById(R.id.teacher_role_tv)).setText(
                String.format("(%s)",data.role));
        ((TextView)findViewById(R.id.teacher_address_tv)).setText(data.address);
        // A key such as abc becomes HOST + abc + "-AvatarThumb", and a key that begins with http
        // is loaded unchanged. An empty key still gets the host and suffix.
        String headPath = YKConstance.QiNiu.HOST +  headKey + "-AvatarThumb";
        if (!TextUtils.isEmpty(headKey) && headKey.startsWith("http")) {
            headPath = headKey;
        }
        ImageLoader.getInstance().displayImage(headPath, mHeadOIV, new SimpleImageLoadingListener(){
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
            }
        });

        // 计算图片高宽
        int margin = CommonUtils.PhoneUtil.dpToPx(getResources(), 2);
        // Tile side is (screen width − 16 × margin) / 4. For example, with a width of 1080 and
        // dpToPx giving 6, the result is (1080 − 96) / 4 = 246 pixels, and initPhotoList adds
        // margin on both sides of each tile.
        int height = (CommonUtils.PhoneUtil.getPICSize(getWindowManager()).x
                - (4 * 4) * margin) / 4; // 全屏4个图片的间距 x 2， 布局每一个间距2 x 2
        initPhotoList(data.myworks, height, margin);
        // The add-book and add-course buttons appear only on the owner's own page.
        mEditBooksView.setVisibility(isSelf ? View.VISIBLE : View.GONE);
        mEditCoursesView.setVisibility(isSelf ? View.VISIBLE : View.GONE);
        mYidouTV.setVisibility(View.GONE);
        // A follow_s of 1 means the viewer already follows this user. The text and background here
        // use the same mapping as the click handler and toggleFollowStatu.
        mFollowed = (data.follow_s == 1);
        mFollowTV.setVisibility(isSelf ? View.GONE : View.VISIBLE);
        mFollowTV.setText(mFollowed ? R.string.cancel_follow : R.string.follow);
        mFollowTV.setBackgroundDrawable(mFollowed ? getImageDrawable(R.drawable.low_gray_concer_bg) :
                getImageDrawable(R.drawable.pubilc_item_comment_bg));
        mUserLvTV.setText(String.format("Lv.%d", data.lv));
        findViewById(R.id.big_v_iv).setVisibility(
                data.vip == 1 ? View.VISIBLE : View.GONE);
        // Passes the raw avatar key rather than the thumbnail path, with ShowHead set to true.
        mHeadOIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSingleLagerImage(headKey, true);
            }
        });
        final int grayColor = getResColor(R.color.common_bg_color);
        // A missing cert gives the gray uncertified label and a disabled view. No certificate
        // listener is installed in this case.
        if (data.cert == null) {
            mCertCountTV.setText("未认证");
            mCertCountTV.setBackgroundColor(grayColor);
            mCertCountTV.setEnabled(false);
        } else {
            // A certificate part counts only when it is present with s == 2. Two counted parts
            // give the fully certified label, one part gives the count label (formatted with 1),
            // and none gives the same disabled gray label as a missing cert.
            boolean isIndentityCerted = data.cert.identity != null && data.cert.identity.s == 2;
            boolean isSeniorityCerted = data.cert.seniority != null && data.cert.seniority.s == 2;
            int certCount = 0;
            if (isIndentityCerted) {
                certCount++;
            }
            if (isSeniorityCerted) {
                certCount++;
            }
            if (certCount == 0) {
                mCertCountTV.setText("未认证");
                mCertCountTV.setBackgroundColor(grayColor);
                mCertCountTV.setEnabled(false);
            } else {
                mCertCountTV.setText(isIndentityCerted && isSeniorityCerted ? "已认证" : String.format("%d项认证", certCount));
                mCertCountTV.setBackgroundColor(getResColor(R.color.holo_blue));
            }
            // Installed for any non-null cert, even with zero counted parts, but in that case the
            // disabled view ignores clicks. The owner opens the certify screen with the cert, and
            // visitors open the same activity with Itr 2.
            mCertCountTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isSelf) {
                        showCertifyActivity(data.cert);
                    } else {
                        showCertifyInfoActivity(data.cert, 2);
                    }
                }
            });
        }
        // visit_n is formatted with %s, and each stat is turned into text by string concatenation.
        // data.stat is dereferenced here, so it has to be non-null.
        mVisitCountTV.setText(String.format("访问量:%s", data.visit_n));
        mAnsweredTV.setText(data.stat.reply + "");
        mHuatiTV.setText(data.stat.artwork + "");
        mFollowCountTV.setText(data.stat.follow + "");
        mFansTV.setText(data.stat.fans + "");
    }

    private void showLoadingMore() {
        // Shown while a book page is loading. hideLoadingMore runs after every book response,
        // success or failure, and restores the click prompt.
        mLoadingProgress.setVisibility(View.VISIBLE);
        mLoadMoreTV.setText("加载中...");
    }

    private void hideLoadingMore() {
        mLoadingProgress.setVisibility(View.INVISIBLE);
        mLoadMoreTV.setText("点击加载更多");
    }

    private void initOrgTeacherList(ArrayList<SimpleUser> teachers) {
        // Clears the container before rebuilding it. A null or empty list shows the empty tip
        // instead of rows.
        mOrgTeacherLL.removeAllViews();
        if (teachers == null || teachers.size() == 0) {
            mEmptyTeacherView.setVisibility(View.VISIBLE);
        } else {
            mEmptyTeacherView.setVisibility(View.GONE);
            for (SimpleUser user : teachers) {
                addOrgTeacher(user);
            }
        }
    }

    private void addOrgTeacher(final SimpleUser user) {
        if (user != null) {
            // Null entries are skipped. Every row opens the same organization teacher list, not a
            // page for the teacher who was tapped.
            View teacherView = LayoutInflater.from(this).inflate(R.layout.org_teacher_item_layout, null);
            OvalImageView headOIV = (OvalImageView)teacherView.findViewById(R.id.head_oiv);
            TextView teacherNameTV = (TextView)teacherView.findViewById(R.id.teacher_name_tv);
            String headKey = user.avatar;
            String headPath = YKConstance.QiNiu.HOST +  headKey + "-AvatarThumb";
            // Any "http" prefix counts as a full URL, as for the header avatar in showUI. Every
            // other value gets the host prefix and the thumbnail suffix.
            if (!TextUtils.isEmpty(headKey) && headKey.startsWith("http")) {
                headPath = headKey;
            }
            ImageLoader.getInstance().displayImage(headPath, headOIV);
            teacherView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOrginaztionTeacherActivity();
                }
            });
            teacherNameTV.setText(user.name);
            mOrgTeacherLL.addView(teacherView);
        }
    }

    public void addBook(final BookBean.Book data) {
        // Builds one book row and appends it to mBookLL. The row's tag holds the book id, which
        // removeBookView matches later, and the 1px top margin separates rows.
        if (data != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 1, 0, 0);
            View bookView = LayoutInflater.from(this).inflate(R.layout.book_item_layout, null);
            bookView.setTag(data.id);
            bookView.setLayoutParams(params);
            Button mBuyBtn = (Button)bookView.findViewById(R.id.do_buy_btn);
            ImageView mBookCoverIV = (ImageView)bookView.findViewById(R.id.book_icon_iv);
            TextView mBookNameTV = (TextView)bookView.findViewById(R.id.book_name_tv);
            TextView mBookPriceTV = (TextView)bookView.findViewById(R.id.book_price_tv);
            TextView mBookLevelTV = (TextView)bookView.findViewById(R.id.book_level_tv);
            TextView mBookDescTV = (TextView)bookView.findViewById(R.id.book_desc_tv);
            // The cover URL is the host, then the pic key, then the width suffix for 200.
            String bookCoverPath = YKConstance.QiNiu.HOST + data.pic + YKConstance.QiNiu.getImageUrlInWidth(200);
            ImageLoader.getInstance().displayImage(bookCoverPath, mBookCoverIV);
            String level = data.level == null? "" : data.level.name;
            mBookNameTV.setText(data.name);
            mBookPriceTV.setText(String.format("￥%s元", data.fee));
            mBookLevelTV.setText(level);
            mBookDescTV.setText(data.desc);
            // canBuy needs a non-empty url that starts with "http:". Otherwise the button is
            // grayed and disabled, which keeps its click listener from firing.
            boolean canBuy = !TextUtils.isEmpty(data.url) && data.url.startsWith("http:");
            if (canBuy) {
                mBuyBtn.setBackgroundColor(getResColor(R.color.orange_text_color));
                mBuyBtn.setEnabled(true);
            } else {
                mBuyBtn.setBackgroundColor(getResColor(R.color.common_bg_color));
                mBuyBtn.setEnabled(false);
            }
            mBuyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBookUrl(data.url);
                }
            });
            // Visitors open the book screen in detail mode, while the owner opens it in edit mode
            // for this book.
            bookView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAddBookActivity(!isSelf, data);
                }
            });
            if (isSelf) {
                // Only the owner can long-press to delete. Confirming in the shared delete dialog
                // calls deleteBook with this book's id.
                bookView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showDeleteItemDialog(data.name, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteBook(data.id);
                            }
                        });
                        return true;
                    }
                });
            }
            mBookLL.addView(bookView);
            mBookLL.invalidate();
        }
    }

    private void addMoreBook(ArrayList<BookBean.Book> books) {
        // Visibility is decided before the null check. A page of exactly LIMIT items keeps load
        // more visible, and a short, empty or null page hides it: a page of 10 keeps it, a page of
        // 3 ends paging.
        loadMoreView.setVisibility(books != null && books.size() == LIMIT ? View.VISIBLE : View.GONE);
        if (books == null || books.size() == 0) {
            return;
        } else {
            for (BookBean.Book book : books) {
                addBook(book);
            }
        }
    }

    private void showBookUrl(String url) {
        startActivity(new Intent(this, WebSetContentActivty.class)
                .putExtra("Title", "书籍详情").putExtra("WebSet", url)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    private void deleteBook(final String bookId) {
        YKRequesetApi.deleteBook(bookId, new RequestCallback() {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                LogUtil.e(TAG, content);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                LogUtil.i(TAG, content);
                // On code "0" the row is removed by its tag and the shared delete dialog is
                // dismissed. Other codes show msg and leave the dialog open, and a failure only
                // logs.
                if (YKRequesetApi.isJsonResult(headers)) {
                    BaseBean result = new Gson().fromJson(content, BaseBean.class);
                    if (result != null) {
                        if ("0".equals(result.code)) {
                            CommonUtils.UIHelp.showShortToast("删除成功");
                            removeBookView(bookId);
                            mDeleteItemDialog.dismiss();
                        } else {
                            CommonUtils.UIHelp.showShortToast(result.msg);
                        }
                    }
                }
            }
        });
    }

    private void removeBookView(String id) {
        // Scans the rows by tag and removes only the first row whose tag equals id. Every child
        // has to carry a String tag, which addBook sets.
        for (int i = 0; i < mBookLL.getChildCount(); i++) {
            View child = mBookLL.getChildAt(i);
            String childId = (String)child.getTag();
            if (childId.equals(id)) {
                mBookLL.removeView(child);
                break;
            }
        }
    }
    /**
     * Books held across the loaded pages, in server order. Its size is the offset for the next
     * load-more request.
     */
    private ArrayList<BookBean.Book> books;
    /**
     * Requests one page of LIMIT items starting at skip. A non-JSON body, a null parse or a code
     * other than "0" leaves the list unchanged, and hideLoadingMore runs at the end of every
     * response.
     */
    private void queryBookList() {
        YKRequesetApi.queryBookList(vuid, String.valueOf(skip),
                String.valueOf(LIMIT), new RequestCallback() {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                LogUtil.e(TAG, content);
                hideLoadingMore();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                LogUtil.i(TAG, content);
                if (YKRequesetApi.isJsonResult(headers)) {
                    BookBean bean = new Gson().fromJson(content, BookBean.class);
                    if (bean != null) {
                        if ("0".equals(bean.code)) {
                            // Mode 0 replaces books and redraws the rows through initBookList.
                            // Mode 1 appends the page to books and adds only the new rows through
                            // addMoreBook.
                            if (mLoadMode == 0){
                                books = bean.data;
                                initBookList(books);
                            } else if (mLoadMode == 1) {
                                for (BookBean.Book book : bean.data) {
                                    books.add(book);
                                }
                                addMoreBook(bean.data);
                            }
                        }
                    }
                }
                hideLoadingMore();
            }
        });
    }

    /**
     * Searches courseList by id and returns null when no course matches. courseList has to be set
     * by initCourseList before this is called.
     */
    private Course findCourseById(String courseId) {
        Course course = null;
        for (Course c : courseList) {
            if (c.id.equals(courseId)) {
                course = c;
                break;
            }
        }
        return course;
    }

    /**
     * Copies the editable fields of course onto the list entry with the same id and redraws every
     * course row. A null course or an unknown id does nothing.
     */
    private void updateCourseList(Course course) {
        if (course != null) {
            for (int i = 0; i < courseList.size(); i++) {
                Course c = courseList.get(i);
                if (c.id.equals(course.id)) {
                    // When called from orderCourse, course is the entry that findCourseById
                    // returned, so these copies write each field onto itself and the redraw is
                    // what shows the new booking state.
                    courseList.get(i).desc = course.desc;
                    courseList.get(i).order_s = course.order_s;
                    courseList.get(i).order = course.order;
                    courseList.get(i).order_n = course.order_n;
                    courseList.get(i).fee = course.fee;
                    courseList.get(i).name = course.name;
                    courseList.get(i).obj = course.obj;
                    courseList.get(i).num = course.num;
                    courseList.get(i).time = course.time;
                    initCourseList(courseList);
                    break;
                }
            }
        }
    }

    private void initCourseList(ArrayList<Course> courseList) {
        // A null or empty list only hides the course area. It neither clears mCourseLL nor
        // replaces courseList.
        if (courseList == null || courseList.size() == 0) {
            findViewById(R.id.course_touch_view).setVisibility(View.GONE);
        } else {
            this.courseList = courseList;
            mCourseLL.removeAllViews();
            // addCourse inserts each row at index 0, so the rows end up reversed: a list A, B, C
            // shows C on top, then B, then A.
            for (Course c : courseList) {
                addCourse(c);
            }
        }
    }

    private void addCourse(final Course course) {
        if (course != null) {
            View courseView = LayoutInflater.from(this).inflate(R.layout.course_item_layout, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // A 4dp bottom margin separates course rows. The tag set below lets
            // findViewInCourseLayout and removeCourseView find a row by course id.
            params.setMargins(0, 0, 0, CommonUtils.PhoneUtil.dpToPx(getResources(), 4));
            courseView.setLayoutParams(params);
            courseView.setTag(course.id);
            TextView mNameTV = (TextView)courseView.findViewById(R.id.course_name_tv);
            TextView mPriceTV = (TextView)courseView.findViewById(R.id.course_price_tv);
            TextView mCountTV = (TextView)courseView.findViewById(R.id.course_count_tv);
            TextView mNumTV = (TextView)courseView.findViewById(R.id.course_num_tv);
            TextView mTimeTV = (TextView)courseView.findViewById(R.id.course_time_tv);
            TextView mObjTV = (TextView)courseView.findViewById(R.id.course_obj_tv);
            // Signup counts are shown only to the owner, and only when order_n is not the string
            // "0".
            mCountTV.setVisibility(isSelf && !"0".equals(course.order_n) ? View.VISIBLE : View.GONE);
            mCountTV.setText(String.format("%s人报名", course.order_n));
            Button mReportBtn = (Button) courseView.findViewById(R.id.do_report_btn);
            // The booking button is hidden for the owner and for any logged-in viewer whose itr is
            // not 0. A course already booked (order_s of 1) shows a disabled gray button instead.
            mReportBtn.setVisibility(isSelf ? View.GONE : View.VISIBLE);
            if (YKApplication.getInstance().isLogin() && YKApplication.getInstance().getUserInfo().data.itr != 0) {
                mReportBtn.setVisibility(View.GONE);
            }
            if (course.order_s == 1) {
                mReportBtn.setText("已报名");
                mReportBtn.setTextColor(Color.WHITE);
                mReportBtn.setBackgroundColor(getResColor(R.color.common_bg_color));
                mReportBtn.setEnabled(false);
            }
            mReportBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logged-in visitors get the order dialog for this course id, and everyone
                    // else is sent to log in.
                    if (YKApplication.getInstance().isLogin()) {
                        showOrderDialog(course.id);
                    } else {
                        // 未登录
                        showLoginDialog();
                    }
                }
            });
            courseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The owner opens the editable course detail, and visitors open the read-only
                    // display screen.
                    if (isSelf) {
                        showCourseDetailActivit(course);
                    } else {
                        showCourseDisplayActivity(course);
                    }
                }
            });
            if (isSelf) {
                courseView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showDeleteItemDialog(course.name, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteCourse(course.id);
                            }
                        });
                        return true;
                    }
                });
            }
            mNameTV.setText(course.name);
            mNumTV.setText(course.num);
            mTimeTV.setText(course.time);
            mObjTV.setText(course.obj);
            // An empty fee leaves the price text as inflated. A fee of 200 shows as ￥200, and a
            // fee that already starts with the sign is kept as it is.
            if (!TextUtils.isEmpty(course.fee)) {
                mPriceTV.setText(course.fee.startsWith("￥") ? course.fee : String.format("￥%s", course.fee));
            }
            mCourseLL.addView(courseView, 0);
        }
    }

    private View findViewInCourseLayout(String courseId) {
        // Returns the course row whose tag equals courseId, or null when no row matches.
        View childView = null;
        for (int i = 0; i < mCourseLL.getChildCount(); i++) {
            View child = mCourseLL.getChildAt(i);
            String viewId = (String)child.getTag();
            if (viewId.equals(courseId)) {
                childView = child;
                break;
            }
        }
        return childView;
    }

    private void showHuatiActivity() {
        startActivity(new Intent(this, SelfHuatiPhotoActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("IsOther", true).putExtra("LoadType", 10).putExtra("VuId", vuid));
    }

    private void showCommentedActitivy(String vuid) {
        // Uses FLAG_ACTIVITY_NEW_TASK, unlike the CLEAR_TOP flag that the other launchers in this
        // class set.
        startActivity(new Intent(this, TeacherCommentedActivity.class)
                .putExtra("Vuid", vuid).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private void showMyCollect(String vuid) {
        startActivity(new Intent(this, UserCollectActivity.class)
                .putExtra("Vuid", vuid).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    private void showFollowedActivity() {
        // IsOther is the inverse of isSelf, so the list screen knows whose follow list it is
        // showing.
        startActivity(new Intent(this, UserFollowedActivity.class)
                .putExtra("IsOther", !isSelf)
                .putExtra("Vuid", vuid).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    private void showFansActivity() {
        startActivity(new Intent(this, UserFansActivity.class)
                .putExtra("IsOther", !isSelf)
                .putExtra("Vuid", vuid).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    private void deleteCourse(final String courseId) {
        // Works like deleteBook but for course rows: on code "0" the row is removed by tag and the
        // shared delete dialog closes, and other codes show msg.
        YKRequesetApi.deleteCourse(courseId, new RequestCallback() {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                LogUtil.e(TAG, content);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                LogUtil.i(TAG, content);
                if (YKRequesetApi.isJsonResult(headers)) {
                    BaseBean result = new Gson().fromJson(content, BaseBean.class);
                    if (result != null) {
                        if ("0".equals(result.code)) {
                            CommonUtils.UIHelp.showShortToast("删除成功");
                            removeCourseView(courseId);
                            mDeleteItemDialog.dismiss();
                        } else {
                            CommonUtils.UIHelp.showShortToast(result.msg);
                        }
                    }
                }
            }
        });
    }

    private void removeCourseView(String id) {
        // Removes the first row whose String tag equals id and stops there.
        for (int i = 0; i < mCourseLL.getChildCount(); i++) {
            View child = mCourseLL.getChildAt(i);
            String childId = (String)child.getTag();
            if (childId.equals(id)) {
                mCourseLL.removeView(child);
                break;
            }
        }
    }

    private void showOrderDialog(final String courseId) {
        // A new dialog is built on every call and stored in mOrderDialog, so orderCourse can
        // dismiss the one currently showing.
        mOrderDialog = createOrderDialog(courseId);
        mOrderDialog.show();
    }

    private Dialog createOrderDialog(final String courseId) {
        // The dialog is centered and fills the screen width over a transparent background. Its
        // close icon dismisses it without sending anything.
        final Dialog dialog = new Dialog(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.order_course_layout, null);
        dialog.setContentView(dialogView);
        final Window win = dialog.getWindow();
        win.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        win.setGravity(Gravity.CENTER);

        final EditText realNameET = (EditText)dialogView.findViewById(R.id.user_real_name_et);
        final EditText phoneET = (EditText)dialogView.findViewById(R.id.user_Phone_et);
        final EditText addressET = (EditText)dialogView.findViewById(R.id.user_address_et);
        final EditText descET = (EditText)dialogView.findViewById(R.id.user_desc_et);
        dialogView.findViewById(R.id.close_dialog_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialogView.findViewById(R.id.commit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String realName = realNameET.getText().toString();
                String phone = phoneET.getText().toString();
                String address = addressET.getText().toString();
                String desc = descET.getText().toString();
                // Validation stops at the first problem, checking the name, the phone being
                // present, the phone format via isPhoneNumber, and the address in that order; desc
                // may be empty. Valid input books the course with orgBean.id as the organization
                // id.
                if (TextUtils.isEmpty(realName)) {
                    EventBus.getDefault().post(new ShowToastEvent("请填写您的真实姓名"));
                } else if (TextUtils.isEmpty(phone)) {
                    EventBus.getDefault().post(new ShowToastEvent("请填写您的联系方式"));
                } else if (!CommonUtils.StringUtil.isPhoneNumber(phone)) {
                    EventBus.getDefault().post(new ShowToastEvent("手机号码格式错误"));
                } else if (TextUtils.isEmpty(address)) {
                    EventBus.getDefault().post(new ShowToastEvent("请填写您的详细地址"));
                } else {
                    orderCourse(courseId, orgBean.id, realName, phone, address, desc);
                }
            }
        });
        return dialog;
    }

    private void orderCourse(final String courseId, final String fuid, String userName, String tel, String adress, String contance) {
        // The loading dialog opened here is closed on failure and at the end of every success
        // path.
        EventBus.getDefault().post(new ShowLoadingEvent(this, "预约中..."));
        YKRequesetApi.orderCourse(courseId, fuid, userName, tel, adress, contance, new RequestCallback() {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                LogUtil.e(TAG, content);
                CommonUtils.UIHelp.closeLoadingDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                LogUtil.i(TAG, content);
                if (YKRequesetApi.isJsonResult(headers)) {
                    BaseBean bean = new Gson().fromJson(content, BaseBean.class);
                    if (bean != null) {
                        if ("0".equals(bean.code)) {
                            EventBus.getDefault().post(new ShowToastEvent("预约成功"));
                            // On success the local course is marked as booked and its count grows
                            // by one (order_n "3" becomes "4"), then updateCourseList redraws the
                            // rows so the button shows as booked.
                            Course course = findCourseById(courseId);
                            if (course != null) {
                                course.order_s = 1;
                                int orderCount = Integer.parseInt(course.order_n) + 1;
                                course.order_n = String.valueOf(orderCount);
                                updateCourseList(course);
                            }
                            // The order dialog stays open when the server rejects the booking, so
                            // the user can correct the details and resend.
                            if (mOrderDialog.isShowing()) {
                                mOrderDialog.dismiss();
                            }
                        } else {
                            EventBus.getDefault().post(new ShowToastEvent(bean.msg));
                        }
                    }
                }
                CommonUtils.UIHelp.closeLoadingDialog();
            }
        });
    }

    private void initPhotoList(final String[] photos, int height, int margin) {
        // Shows up to four square tiles of the given side, or a centered no-data text in a row
        // held to at least 90dp high.
        mPhotoListLL.removeAllViews();
        if (photos == null || photos.length == 0) {
            // 此时应填充一个提示框
            mPhotoListLL.setMinimumHeight(CommonUtils.PhoneUtil.dpToPx(getResources(), 90));
            TextView noDataTV = new TextView(this);
            noDataTV.setText(R.string.no_data_teacher);
            noDataTV.setTextColor(getResColor(R.color.gray_text_color));
            noDataTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            noDataTV.setGravity(Gravity.CENTER);
            mPhotoListLL.addView(noDataTV);
        } else {
            mPhotoListLL.setMinimumHeight(0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(height, height);
            params.setMargins(margin, 0, margin, 0);
            int count = 0;
            int deff = 0;
            // With fewer than four photos, deff invisible tiles of the same size fill the row so
            // each visible tile keeps its width. Two photos give 2 images plus 2 placeholders, and
            // six photos show only the first 4.
            if (photos.length < 4) {
                count = photos.length;
                deff = 4 - photos.length;
            } else {
                count = 4;
            }
            for (int i = 0; i < count; i++) {
                final String path = photos[i];
                ImageView iv = new ImageView(this);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setLayoutParams(params);
                iv.setBackgroundColor(getResColor(R.color.common_bg_color));
                // An empty path leaves the gray tile in place without loading anything. Otherwise
                // the URL is the host, then the path, then getUrl(height), and the tile fades in
                // once loaded.
                if (!TextUtils.isEmpty(path)) {
                    String imagePath = YKConstance.QiNiu.HOST + path + YKConstance.QiNiu.getUrl(height);
                    ImageLoader.getInstance().displayImage(imagePath, iv, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            view.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.image_show_anim));
                        }
                    });
                }
                // Any tile opens the full photo list for orgBean.id. Tiles exist only after
                // showUI, so orgBean is already set by then.
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPhotosActivity();
                    }
                });
                mPhotoListLL.addView(iv);
            }
            if (deff > 0) {
                for (int i = 0; i < deff; i++) {
                    ImageView iv = new ImageView(this);
                    iv.setLayoutParams(params);
                    iv.setVisibility(View.INVISIBLE);
                    mPhotoListLL.addView(iv);
                }
            }
        }
    }

    private void initBookList(ArrayList<BookBean.Book> books) {
        // Replaces the rows for a first page or a refresh. A null or empty page hides the book
        // area without clearing earlier rows; otherwise load more is shown only for a full page of
        // LIMIT.
        if (books == null || books.size() == 0) {
            // 隐藏book 查看更多按钮
            findViewById(R.id.book_touch_view).setVisibility(View.GONE);
        } else {
            mBookLL.removeAllViews();
            loadMoreView.setVisibility(books.size() == LIMIT ? View.VISIBLE : View.GONE);
            for (BookBean.Book book : books) {
                addBook(book);
            }
        }
    }

    /**
     * Sends the follow or unfollow request. A failed request puts the button back to the state
     * before the caller flipped it.
     */
    private void toggleFollowStatu(final String act) {
        YKRequesetApi.doFollowUser(vuid, act, new RequestCallback(this){
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                LogUtil.e(TAG, content);
                // A failed "0" (unfollow) means the user is still followed, so mFollowed becomes
                // true, and a failed "1" sets it to false.
                mFollowed = "0".equals(act);
                mFollowTV.setBackgroundDrawable(mFollowed ? getImageDrawable(R.drawable.low_gray_concer_bg) : getImageDrawable(R.drawable.pubilc_item_comment_bg));
                mFollowTV.setText(mFollowed ? R.string.cancel_follow : R.string.follow);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                // Success only logs, and the flip made by the click handler stays.
                super.onSuccess(statusCode, headers, content);
                LogUtil.i(TAG, content);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 35 with RESULT_OK leads to the login screen. Any other result is
        // ignored.
        if (requestCode == 35 && resultCode == Activity.RESULT_OK) {
            showLoginActivity();
        }
    }
    private void showAddBookActivity(boolean isShowDetail, BookBean.Book book) {
        // A null book with isShowDetail false, as sent by the edit button, opens a blank add form.
        // IsSelf is passed along as well.
        startActivity(new Intent(this, AddOrEditBookActivity.class)
                .putExtra("BookBean", book).putExtra("IsShowDetail", isShowDetail).putExtra("IsSelf", isSelf)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    private void showCourseDetailActivit(Course c) {
        // Passes orgBean.id as Vuid, while the display screen below receives vuid.
        startActivity(new Intent(this, CourseDetailActivity.class)
                .putExtra("IsSelf", isSelf)
                .putExtra("Vuid", orgBean.id)
                .putExtra("Course", c)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    private void showCourseDisplayActivity(Course c) {
        startActivity(new Intent(this, DisplayCourseDetailActivity.class)
                .putExtra("VUID", vuid).putExtra("Course", c)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    private void showSingleLagerImage(String key, boolean isShowHead) {
        // CanDownload is always false from this screen, and ShowHead tells the viewer the key is
        // an avatar.
        startActivity(new Intent(this, LagerImageActivity.class)
                .putExtra("ImageKey", key).putExtra("ShowHead", isShowHead)
                .putExtra("CanDownload", false)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        // Called right after startActivity so that it applies to that transition.
        overridePendingTransition(-1, -1);
    }

    private void showStudioDescActivity() {
        // Tolerates a null orgBean by sending an empty intro and a null cover.
        startActivity(new Intent(this, StudioDescriptActivity.class)
                .putExtra("IsSelf", isSelf)
                .putExtra("Descript", orgBean == null ? "" : orgBean.intro)
                .putExtra("Cover", orgBean == null ? null :orgBean.cover)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    private void showStudioEnvActivity(ArrayList<String> env) {
        startActivity(new Intent(this, StudioEnvActivity.class)
                .putExtra("IsSelf", isSelf).putExtra("Env", env)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    private void showStudioResultActivity() {
        // Reads orgBean.id without a check, so it has to be reached through the guarded branch in
        // ModeOnClickLIstener.
        startActivity(new Intent(this, StudioResultActivity.class)
                .putExtra("IsSelf", isSelf).putExtra("Vuid", orgBean.id)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    private void showStudioContactActivity() {
        // Sends a null contact when the center data has not loaded yet.
        startActivity(new Intent(this, StudioContactActivity.class)
                .putExtra("IsSelf", isSelf)
                .putExtra(StudioContactActivity.CONTACT, orgBean == null ? null : orgBean.contact)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    private void showCertifyActivity(Cert cert) {
        // Sends no Itr extra. The shared listener calls this with a null cert, and showUI's owner
        // path calls it with the loaded cert.
        startActivity(new Intent(this, CertificateInfoActivity.class)
                .putExtra("Cert", cert)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    private void showCertifyInfoActivity(Cert cert, int itr) {
        startActivity(new Intent(this, CertificateInfoActivity.class)
                .putExtra("Cert", cert).putExtra("Itr", itr)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /**
     * When the displayed user's name is empty, the nickname dialog appears instead of the chat
     * screen, and the chat opens once a nickname is confirmed there.
     */
    private void showChatActivity() {
        // After the center response this is the server's name, not the one from the intent.
        String nickName = user.name;
        if (TextUtils.isEmpty(nickName)) {
            showEditNickDialog();
        } else {
            startActivity(new Intent(this, PrivateChatActivity.class)
                    .putExtra("SimpleUser", user).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
    }

    private void showEditNickDialog() {
        // Built once and cached, so a later tap shows the same dialog with any text typed earlier
        // still in the field.
        if (mEditNickDialog == null) {
            mEditNickDialog = createEditNickDialog();
        }
        if (mEditNickDialog.isShowing()) {
            mEditNickDialog.dismiss();
        }
        mEditNickDialog.show();
    }

    private Dialog createEditNickDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = dialog.getLayoutInflater().inflate(R.layout.edit_nick_name_layout, null);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(true);
        contentView.findViewById(R.id.close_dialog_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        final EditText nickET = (EditText)contentView.findViewById(R.id.nick_name_et);
        contentView.findViewById(R.id.confrim_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This click already runs on the main thread, so runOnUiThread runs the Runnable
                // immediately.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String nickName = nickET.getText().toString();
                        if (TextUtils.isEmpty(nickName)) {
                            CommonUtils.UIHelp.showShortToast("昵称不能为空");
                        } else {
                            // Sets the chat SDK nickname for the current user and then opens the
                            // chat. user.name stays empty, so the next chat tap shows this dialog
                            // again.
                            EMChatManager.getInstance().updateCurrentUserNick(nickName);
                            dialog.dismiss();
                            startActivity(new Intent(OrganizationCenterActivity.this, PrivateChatActivity.class)
                                    .putExtra("SimpleUser", user).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        }
                    }
                });
            }
        });
        Window win = dialog.getWindow();
        win.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        win.setWindowAnimations(-1);
        return dialog;
    }

    private void showAddCourseDialog() {
        // Built once and cached. It is reached only from the edit-course button after the
        // certification check.
        if (mEditCourseDialog == null) {
            mEditCourseDialog = createAddCourseDialog();
        }
        if (mEditCourseDialog.isShowing()) {
            mEditCourseDialog.dismiss();
        }
        mEditCourseDialog.show();
    }

    private Dialog createAddCourseDialog() {
        final Dialog dialog = new Dialog(this);
        View contentView = LayoutInflater.from(this).inflate(R.layout.add_course_layout, null);
        dialog.setContentView(contentView);
        // Consumes touches that land on the dialog background and not on one of the fields or
        // buttons.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        final EditText mTimeET = (EditText)contentView.findViewById(R.id.course_time_et);
        final EditText mNameET = (EditText)contentView.findViewById(R.id.course_name_et);
        final EditText mCountET = (EditText)contentView.findViewById(R.id.course_people_count_et);
        final EditText mPriceET = (EditText)contentView.findViewById(R.id.course_price_et);
        final EditText mDescET = (EditText)contentView.findViewById(R.id.course_desc_et);
        final EditText mObjET = (EditText)contentView.findViewById(R.id.course_obj_et);
        contentView.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.confrim_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String time = mTimeET.getText().toString();
                String name = mNameET.getText().toString();
                String count = mCountET.getText().toString();
                String price = mPriceET.getText().toString();
                String desc = mDescET.getText().toString();
                String obj =  mObjET.getText().toString();
                // All six fields have to pass checkCourseInfo. The dialog closes as soon as the
                // request is sent, not when the server accepts it.
                if (checkCourseInfo(name, price, count, time, obj, desc)) {
                    Course c = new Course();
                    c.name = name;
                    c.num = count;
                    c.fee = price;
                    c.time = time;
                    c.desc = desc;
                    c.obj = obj;
                    commitCourse(c);
                    dialog.dismiss();
                }
            }
        });
        Window win = dialog.getWindow();
        win.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        win.setGravity(Gravity.CENTER);
        return dialog;
    }

    private boolean checkCourseInfo(String name, String fee, String size, String time, String obj, String desc) {
        // Shows one toast for the first empty field, checking name, fee, size, time, obj and desc
        // in that order, and returns true only when all six are non-empty.
        boolean isAllow = false;
        if (TextUtils.isEmpty(name)){
            EventBus.getDefault().post(new ShowToastEvent("请填写课程名称"));
        } else if (TextUtils.isEmpty(fee)) {
            EventBus.getDefault().post(new ShowToastEvent("请填写课程费用"));
        }  else if (TextUtils.isEmpty(size)) {
            EventBus.getDefault().post(new ShowToastEvent("请填写班级人数"));
        } else if (TextUtils.isEmpty(time)){
            EventBus.getDefault().post(new ShowToastEvent("请填写学习时间"));
        } else if (TextUtils.isEmpty(obj)){
            EventBus.getDefault().post(new ShowToastEvent("请填写招生对象"));
        } else if (TextUtils.isEmpty(desc)) {
            EventBus.getDefault().post(new ShowToastEvent("简单介绍下该课程吧"));
        } else {
            isAllow = true;
        }
        return isAllow;
    }
    private void commitCourse(final Course c) {
        EventBus.getDefault().post(new ShowLoadingEvent(this, "添加中..."));
        YKRequesetApi.addCourse(c.name, c.fee, c.num, c.time, c.obj, c.desc, new RequestCallback() {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                LogUtil.e(TAG, content);
                CommonUtils.UIHelp.closeLoadingDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                LogUtil.i(TAG, content);
                // The loading dialog closes before the body is parsed. A code other than "0" adds
                // nothing and shows no message.
                CommonUtils.UIHelp.closeLoadingDialog();
                if (YKRequesetApi.isJsonResult(headers)) {
                    CourseResultBean bean = new Gson().fromJson(content, CourseResultBean.class);
                    if (bean != null) {
                        if ("0".equals(bean.code)) {
                            EventBus.getDefault().post(new ShowToastEvent("添加成功"));
                            // order_n is set to "0" so the new row hides its signup count and a
                            // later booking can parse the value. addCourse places the row at the
                            // top.
                            bean.data.order_n = "0";
                            addCourse(bean.data);
                        }
                    }
                }

            }
        });
    }

    private void updateCourse(String id, String name, String fee, String num, String time, String obj, String desc) {
        // Sends the edited fields for course id. The result only produces a toast and changes
        // neither courseList nor the rows.
        EventBus.getDefault().post(new ShowLoadingEvent(this, "提交数据中..."));
        YKRequesetApi.updateCourse(id, name, fee, num, time, obj, desc, new RequestCallback() {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                LogUtil.e(TAG, content);
                CommonUtils.UIHelp.closeLoadingDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                LogUtil.i(TAG, content);
                if (YKRequesetApi.isJsonResult(headers)) {
                    BaseBean bean = new Gson().fromJson(content, BaseBean.class);
                    if (bean != null) {
                        if ("0".equals(bean.code)) {
                            EventBus.getDefault().post(new ShowToastEvent("修改成功"));
                        } else {
                            EventBus.getDefault().post(new ShowToastEvent(bean.msg));
                        }
                    }
                }
                CommonUtils.UIHelp.closeLoadingDialog();
            }
        });
    }

    /**
     * Handles the shared clicks by view id. The env, result and add-course paths read orgBean
     * fields, so they do nothing until the center data has loaded.
     */
    class ModeOnClickLIstener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.studio_desc_view:
                    showStudioDescActivity();
                    break;
                case R.id.studio_env_view:
                    if (orgBean != null) {
                        showStudioEnvActivity(orgBean.env);
                    }
                    break;
                case R.id.studio_result_view:
                    if (orgBean != null) {
                        showStudioResultActivity();
                    }
                    break;
                case R.id.studio_contance_view:
                    showStudioContactActivity();
                    break;
                case R.id.cert_count_tv:
                    // Always passes a null cert. showUI replaces this listener whenever data.cert
                    // exists.
                    showCertifyActivity(null);
                    break;
                case R.id.teacher_member_hsv:
                    showOrginaztionTeacherActivity();
                    break;
                case R.id.edit_course_ib:
                    // Adding a course needs the loaded payload and CommonUtils.isCrossCerted to
                    // accept its cert. Otherwise the tap does nothing.
                    if (orgBean != null && CommonUtils.isCrossCerted(orgBean.cert)) {
                        showAddCourseDialog();
                    }
                    break;
                case R.id.refresh_book_iv:
                    // Refresh starts again from offset 0 in replace mode, so initBookList redraws
                    // the rows from the first page.
                    skip = 0;
                    mLoadMode = 0;
                    queryBookList();
                    break;
                case R.id.edit_book_ib:
                    showAddBookActivity(false, null);
                    break;
                case R.id.huati_view:
                    showHuatiActivity();
                    break;
                case R.id.chat_tv:
                    // Chat requires a login. showChatActivity then falls back to the nickname
                    // dialog when the shown user has no name.
                    if (YKApplication.getInstance().isLogin()) {
                        showChatActivity();
                    } else {
                        showLoginDialog();
                    }
                    break;
                case R.id.answered_view:
                    showCommentedActitivy(vuid);
                    break;
                case R.id.collect_view:
                    showMyCollect(vuid);
                    break;
                case R.id.followed_view:
                    showFollowedActivity();
                    break;
                case R.id.fans_view:
                    showFansActivity();
                    break;
                default:
                    break;
            }
        }
    }

    private void showPhotosActivity() {
        // Shows the photos of orgBean.id. It is reached only from tiles built in initPhotoList.
        startActivity(new Intent(this, TeacherPhotoActivity.class)
                .putExtra("TeacherId", orgBean.id).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    private void showOrginaztionTeacherActivity() {
        // user.id equals the center response's id once that response has arrived, and the intent's
        // id before then.
        startActivity(new Intent(this, OrginazationTeacherActivity.class)
                .putExtra("IsSelf", isSelf).putExtra("Vuid", user.id).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

}
