/*
 * Shows one teacher's profile page from a SimpleUser passed in the launching Intent. Visitors can
 * follow, chat, invite a comment or book a course; the teacher viewing their own page can change
 * the cover, delete books and courses, and open settings. onCreate binds views, then initData
 * fills the header, sets vuid and isSelf, and starts the profile query, while queryBookList loads
 * the first page of books in parallel. The profile reply reaches showUI, which stores it in data
 * for later handlers. Book paging uses skip, LIMIT and mLoadMode, and needRefreshData makes
 * returns from other screens reload the profile.
 */
package com.elrovo.activitys;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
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
import com.elrovo.artist.bean.SimpleUser;
import com.elrovo.artist.bean.TeacherCenterBean;
import com.elrovo.artist.bean.UserInfo;
import com.elrovo.artist.customview.OvalImageView;
import com.elrovo.base.BaseActivity;
import com.elrovo.base.YKApplication;
import com.elrovo.constance.YKConstance;
import com.elrovo.constance.YKRequestCode;
import com.elrovo.event.ShowLoadingEvent;
import com.elrovo.event.ShowToastEvent;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.CommonUtils.ImageUtil;
import com.elrovo.utils.CommonUtils.OnUpdateFinishListener;
import com.elrovo.utils.CommonUtils.PhoneUtil;
import com.elrovo.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 老师个人中心
 */
public class TeacherCenterActivity extends BaseActivity {
    /**
     * Cover width-to-height ratio is 64:35; initViews multiplies the screen width by
     * COVER_IMAGE_HEIGHT and divides by COVER_IMAGE_WIDTH to size the banner.
     */
    public static final int COVER_IMAGE_WIDTH = 64;
    public static final int COVER_IMAGE_HEIGHT = 35;
    /**
     * Passed to ImageUtil.loadImageBitmap as the size bound for the local cover preview shown
     * before the upload.
     */
    public static final int IMAGE_MAX_SIZE = 1000;

    /**
     * Book query modes read in queryBookList: REFRESH replaces the list, MORE appends the returned
     * page.
     */
    private static final int REFRESH = 0x00;
    private static final int MORE = 0x01;

    private LinearLayout mBookLL;
    private LinearLayout mPhotoListLL;
    private LinearLayout mCourseLL;
    private ImageView mCoverIV;
    private TextView mUserLvTV;
    private TextView mCertCountTV;
    private TextView mYidouTV;
    private TextView mFollowTV;
    private TextView mHuatiTV;
    private TextView mAnsweredTV;
    private TextView mFollowCountTV;
    private TextView mFansTV;
    private TextView mStudioTV;
    private TextView mAskTeacherTV;
    private View mEmptyStudioView;
    private TextView mStudioNameTV;
    private TextView mStudioAddressTV;
    private OvalImageView mStudioIconIV;
    private OvalImageView mHeadOIV;
    private View mStudioView;
    private EditText mTeachYearET;
    private EditText mTeachObjET;
    private EditText mAddressET;
    private EditText mSchoolET;
    private ImageButton mEditIB;
    private TextView mChatTV;
    private TextView mVisitCountTV;
    private TextView mLoadMoreTV;
    private View mLoadingProgress;
    private View loadMoreView;
    private View mStudioArrowView;
    private View mAskLayout;

    private Dialog mEditDialog;
    /**
     * Camera output file. temp holds its path and defaults to APP_CACHE_PATH plus
     * CapturePhoto.jpg, so each capture reuses and overwrites the same file.
     */
    private File tempFile = null;
    private String temp;

    /**
     * Profile payload from the last successful query. It stays null until showUI runs, and
     * addCourse (org_s), the order dialog (id) and the base-info link all read it.
     */
    private TeacherCenterBean.Data data;
    /**
     * Teacher passed in the launching Intent under "TeacherBean"; supplies the header, vuid, the
     * follow target and the chat partner.
     */
    private SimpleUser teacherBean;
    /**
     * Id of the teacher being viewed, copied from teacherBean.id; every profile, book and list
     * query is keyed on it.
     */
    private String vuid;
    /**
     * Storage key returned by the cover upload and sent to the server by updateCoverImage.
     */
    private String coverKey;
    /**
     * Banner height in pixels from initViews; showUI also uses it, capped at 640, as the requested
     * cover image height.
     */
    private int coverHeight;

    /**
     * True only when a logged-in user's id equals vuid. It hides chat, follow and order buttons,
     * shows the edit button, and enables long-press delete on rows.
     */
    private boolean isSelf;
    /**
     * Paging offset and page size for queryBookList. skip is reset to 0 on refresh and set to the
     * number of loaded books before a load-more.
     */
    private int skip = 0;
    private int LIMIT = 10;
    /**
     * Stays at MORE after a load-more until the refresh icon sets it back to REFRESH.
     */
    private int mLoadMode = REFRESH;
    /**
     * Local follow state, seeded from follow_s in showUI, flipped at once on tap, and restored by
     * toggleFollowStatu when the request fails.
     */
    private boolean mFollowed = false;
    /**
     * Set when returning to this page may bring changed profile data. queryTeacherCenterData
     * clears it, so each request for a refresh causes at most one reload.
     */
    private boolean needRefreshData;

    /**
     * Holds the latest order dialog so that orderCourse's callback can dismiss it after the server
     * answers.
     */
    private Dialog mOrderDialog;
    private Dialog mEditNickDialog;
    /**
     * Courses from the last profile load; findCourseById and updateCourseList search it by id.
     */
    private ArrayList<Course> courseList;
    /**
     * Loaded books across all pages; its size becomes skip for the next load-more.
     */
    private ArrayList<BookBean.Book> books;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before initData because initData writes into views such as mHeadOIV,
        // mChatTV and mFollowTV. initData must run before queryBookList because it sets vuid,
        // which the book query sends.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_center_layout);
        initViews();
        initData();
        queryBookList();
    }

    @Override
    protected void onResume() {
        title = "老师个人中心";
        super.onResume();
        // Reloads only when a flow that may change the profile set the flag, e.g. after
        // EditUserInfoActivity was opened from the edit sheet.
        if (needRefreshData) {
            queryTeacherCenterData();
        }
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra leaves teacherBean null, which skips the whole header block and
            // leaves vuid null.
            teacherBean = (SimpleUser) intent.getSerializableExtra("TeacherBean");
        }
        if (teacherBean != null) {
            ((TextView) findViewById(R.id.teacher_name_tv)).setText(teacherBean.name);
            ((TextView) findViewById(R.id.teacher_role_tv)).setText(String.format("(%s)", teacherBean.role));
            ((TextView) findViewById(R.id.teacher_address_tv)).setText(teacherBean.address);
            String headKey = teacherBean.avatar;
            // Avatar URL is the storage host, the key and the "-AvatarThumb" suffix. A key that
            // already starts with "http" is used unchanged as a full URL.
            String PICURL = YKConstance.QiNiu.HOST + headKey + "-AvatarThumb";
            if (!TextUtils.isEmpty(headKey) && headKey.startsWith("http")) {
                PICURL = headKey;
            }
            ImageLoader.getInstance().displayImage(PICURL, mHeadOIV);
            vuid = teacherBean.id;
            // isSelf can only become true for a logged-in viewer; for a guest it stays false and
            // the chat button keeps its layout visibility.
            if (YKApplication.getInstance().isLogin()) {
                String myId = YKApplication.getInstance().getUserInfo().data.id;
                isSelf = myId.equals(vuid);
                mChatTV.setVisibility(isSelf ? View.GONE : View.VISIBLE);
                if (isSelf) {
                    // The owner cannot follow themselves, so the follow button is removed and the
                    // edit button is shown in its place.
                    mFollowTV.setVisibility(View.GONE);
                    mEditIB.setVisibility(View.VISIBLE);
                }
            }
        }
        //判断用户类型
        if (YKApplication.getInstance().getUserInfo().data.id.equals(vuid)) {
            // The ask-for-comment bar is hidden on the viewer's own page.
            mAskLayout.setVisibility(View.GONE);
        } else {
            // A logged-in viewer whose itr is non-zero gets a grey, disabled invite button. This
            // matches the click handler in initViews, which lets only itr 0 invite.
            if (YKApplication.getInstance().isLogin() && YKApplication.getInstance().getUserInfo().data.itr != 0) {
                mAskTeacherTV.setEnabled(false);
                mAskTeacherTV.setBackgroundColor(getResColor(R.color.common_bg_color));
                mAskTeacherTV.setTextColor(getResColor(R.color.low_gray_text_color));
            }
        }
        // The loading dialog posted here is closed by queryTeacherCenterData's callback on both
        // success and failure.
        EventBus.getDefault().post(new ShowLoadingEvent(this, "加载数据中..."));
        queryTeacherCenterData();
    }

    private void queryTeacherCenterData() {
        // Cleared before the request, so a later onResume does not issue a second query unless
        // something sets the flag again.
        needRefreshData = false;
        YKRequesetApi.queryTeacherCenter(vuid, new RequestCallback(this) {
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
                Gson gson = new Gson();
                // The body is parsed without a header check. A code of "0" means success; any
                // other code shows the server's msg as a toast.
                TeacherCenterBean bean = gson.fromJson(content, TeacherCenterBean.class);
                if (bean != null && "0".equals(bean.code)) {
                    showUI(bean.data);
                } else {
                    if (bean != null) {
                        CommonUtils.UIHelp.showShortToast(bean.msg);
                    }
                    LogUtil.e(TAG, content);
                }
                CommonUtils.UIHelp.closeLoadingDialog();
            }
        });

    }

    /**
     * Sends an order for courseId to the teacher given by fuid, with the contact fields from the
     * order dialog. On success the local course is marked as ordered and its count raised, so the
     * row redraws without reloading the profile.
     */
    private void orderCourse(final String courseId, String fuid, String userName, String tel, String address, String desc) {
        EventBus.getDefault().post(new ShowLoadingEvent(this, "预约中..."));
        YKRequesetApi.orderCourse(courseId, fuid, userName, tel, address, desc, new RequestCallback() {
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
                // Bodies whose headers isJsonResult rejects are not parsed, but the dialog and the
                // loading indicator are still closed below.
                if (YKRequesetApi.isJsonResult(headers)) {
                    Gson gson = new Gson();
                    BaseBean bean = gson.fromJson(content, BaseBean.class);
                    if (bean != null) {
                        if ("0".equals(bean.code)) {
                            EventBus.getDefault().post(new ShowToastEvent("预约成功"));
                            Course c = findCourseById(courseId);
                            if (c != null) {
                                // order_s 1 is the value addCourse tests to show the row's button
                                // as already registered and to disable it.
                                c.order_s = 1;
                                // order_n is stored as text, so it goes through parseInt and back:
                                // "5" becomes "6". It must hold a decimal integer for parseInt to
                                // succeed.
                                int count = Integer.parseInt(c.order_n);
                                count++;
                                c.order_n = String.valueOf(count);
                                updateCourseList(c);
                            }
                        } else {
                            EventBus.getDefault().post(new ShowToastEvent(bean.msg));
                        }
                    }
                }
                // Runs after every server answer, success or not, so the order form closes once a
                // reply arrives.
                if (mOrderDialog.isShowing()) {
                    mOrderDialog.dismiss();
                }
                CommonUtils.UIHelp.closeLoadingDialog();
            }
        });
    }

    /**
     * Linear search of courseList by id; returns the first match, or null when no course has that
     * id.
     */
    private Course findCourseById(String courseId) {
        Course c = null;
        for (Course course : courseList) {
            if (course.id.equals(courseId)) {
                c = course;
                break;
            }
        }
        return c;
    }

    /**
     * Copies the editable fields of course onto the entry with the same id, then rebuilds every
     * course row through initCourseList. It stops at the first match and does nothing for null or
     * unknown ids.
     */
    private void updateCourseList(Course course) {
        if (course != null) {
            for (int i = 0; i < courseList.size(); i++) {
                Course c = courseList.get(i);
                if (c.id.equals(course.id)) {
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

    /**
     * Builds a fresh dialog for each order, so the form starts empty and its submit handler is
     * bound to this courseId.
     */
    private void showOrderDialog(String courseId) {
        mOrderDialog = createOrderDialog(courseId);
        mOrderDialog.show();
    }

    private Dialog createOrderDialog(final String courseId) {
        final Dialog dialog = new Dialog(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.order_course_layout, null);
        dialog.setContentView(dialogView);
        Window win = dialog.getWindow();
        win.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
        // Full-width, content-height window centred on screen, with a transparent background so
        // the layout's own shape shows.
        win.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        win.setGravity(Gravity.CENTER);
        final EditText realNameET = (EditText) dialogView.findViewById(R.id.user_real_name_et);
        final EditText phoneET = (EditText) dialogView.findViewById(R.id.user_Phone_et);
        final EditText addressET = (EditText) dialogView.findViewById(R.id.user_address_et);
        final EditText descET = (EditText) dialogView.findViewById(R.id.user_desc_et);
        dialogView.findViewById(R.id.close_dialog_iv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.commit_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String realName = realNameET.getText().toString();
                String phone = phoneET.getText().toString();
                String address = addressET.getText().toString();
                String desc = descET.getText().toString();
                // Fields are checked in this order: name, phone present, phone format, address.
                // Only the first problem is toasted, and desc may be empty. For example, a filled
                // name with an empty phone toasts the contact message and never checks the
                // address.
                if (TextUtils.isEmpty(realName)) {
                    EventBus.getDefault().post(new ShowToastEvent("请填写您的真实姓名"));
                } else if (TextUtils.isEmpty(phone)) {
                    EventBus.getDefault().post(new ShowToastEvent("请填写您的联系方式"));
                } else if (!CommonUtils.StringUtil.isPhoneNumber(phone)) {
                    EventBus.getDefault().post(new ShowToastEvent("手机号码格式错误"));
                } else if (TextUtils.isEmpty(address)) {
                    EventBus.getDefault().post(new ShowToastEvent("请填写您的详细地址"));
                } else {
                    // data.id here is the teacher id from the profile response, so this handler
                    // relies on showUI having stored data.
                    orderCourse(courseId, data.id, realName, phone, address, desc);
                }
            }
        });
        return dialog;
    }

    /**
     * An empty or null list hides the whole course section and returns. Otherwise the list is
     * stored and all rows are rebuilt from scratch.
     */
    private void initCourseList(ArrayList<Course> courseList) {
        if (courseList == null || courseList.size() == 0) {
            findViewById(R.id.course_touch_view).setVisibility(View.GONE);
            return;
        }
        this.courseList = courseList;
        mCourseLL.removeAllViews();
        for (Course course : courseList) {
            addCourse(course);
        }

    }

    /**
     * Inflates one course row and tags it with the course id so removeCourseView can find it. It
     * also wires tap, order and the owner-only long-press delete.
     */
    private void addCourse(final Course course) {
        if (course != null) {
            View courseView = LayoutInflater.from(this).inflate(R.layout.course_item_layout, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // A 4 dp bottom margin separates stacked course rows.
            params.setMargins(0, 0, 0, PhoneUtil.dpToPx(getResources(), 4));
            courseView.setLayoutParams(params);
            courseView.setTag(course.id);
            TextView mNameTV = (TextView) courseView.findViewById(R.id.course_name_tv);
            TextView mPriceTV = (TextView) courseView.findViewById(R.id.course_price_tv);
            TextView mCountTV = (TextView) courseView.findViewById(R.id.course_count_tv);
            TextView mNumTV = (TextView) courseView.findViewById(R.id.course_num_tv);
            TextView mTimeTV = (TextView) courseView.findViewById(R.id.course_time_tv);
            TextView mObjTV = (TextView) courseView.findViewById(R.id.course_obj_tv);
            if (isSelf && "0".equals(course.order_n)) {
            }
            mCountTV.setVisibility(View.GONE);
            if (data.org_s == 3) {
                mCountTV.setVisibility(View.GONE);
            }
            // Registration text built from order_n, e.g. "12" gives "12人报名".
            mCountTV.setText(String.format("%s人报名", course.order_n));
            Button mReportBtn = (Button) courseView.findViewById(R.id.do_report_btn);
            // The order button is hidden for the owner and for any logged-in viewer whose itr is
            // non-zero.
            mReportBtn.setVisibility(isSelf ? View.GONE : View.VISIBLE);
            if (YKApplication.getInstance().isLogin() && YKApplication.getInstance().getUserInfo().data.itr != 0) {
                mReportBtn.setVisibility(View.GONE);
            }
            // An already-ordered course shows a plain, disabled button, so it cannot be ordered
            // again from this page.
            if (course.order_s == 1) {
                mReportBtn.setText("已报名");
                mReportBtn.setBackgroundDrawable(null);
                mReportBtn.setTextColor(getResColor(R.color.orange_text_color));
                mReportBtn.setEnabled(false);
            }
            mReportBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guests are sent to the login dialog instead of the order form.
                    if (YKApplication.getInstance().isLogin()) {
                        showOrderDialog(course.id);
                    } else {
                        showLoginDialog();
                    }
                }
            });
            courseView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Viewers with itr 0, or anyone viewing another teacher's page, get the
                    // read-only display screen. Only the page owner with a non-zero itr gets the
                    // detail screen.
                    UserInfo loginUser = YKApplication.getInstance().getUserInfo();
                    if (loginUser.data.itr == 0) {
                        showCourseDisplayActivity(course);
                    } else {
                        if (!loginUser.data.id.equals(vuid)) {
                            showCourseDisplayActivity(course);
                        } else {
                            showCourseDetailActivit(course);
                        }
                    }
                }
            });
            if (isSelf) {
                courseView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // Confirming the delete dialog sends the delete request; the row is
                        // removed only after the server reports success.
                        showDeleteItemDialog(course.name, new OnClickListener() {
                            @Override
                            public void onClick(View view) {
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
            if (!TextUtils.isEmpty(course.fee)) {
                // A fee without the yuan sign gets one added in front, so "80" and "￥80" both show
                // as "￥80". An empty fee leaves the layout's default text.
                mPriceTV.setText(course.fee.startsWith("￥") ? course.fee : (String.format("￥%s", course.fee)));
            }
            // Inserting at index 0 reverses the list order on screen: courses A, B, C appear as C,
            // B, A.
            mCourseLL.addView(courseView, 0);
        }
    }

    /**
     * An empty or null page hides the book section and returns. Otherwise the rows are rebuilt,
     * and the load-more bar shows only when a full page came back.
     */
    private void initBookList(ArrayList<BookBean.Book> books) {
        if (books == null || books.size() == 0) {
            findViewById(R.id.book_touch_view).setVisibility(View.GONE);
            return;
        }
        mBookLL.removeAllViews();
        // A page of exactly LIMIT (10) books means more may exist; a page of 7 books hides the
        // bar.
        loadMoreView.setVisibility(books.size() == LIMIT ? View.VISIBLE : View.GONE);
        for (BookBean.Book book : books) {
            addBook(book);
        }
    }

    /**
     * Appends one more page of rows. The bar stays only while pages keep coming back full, so
     * pages of 10, 10 and 3 hide it after the third.
     */
    private void addMoreBook(ArrayList<BookBean.Book> books) {
        loadMoreView.setVisibility(books == null || books.size() != LIMIT ? View.GONE : View.VISIBLE);
        if (books == null || books.size() == 0) {
            return;
        }
        for (final BookBean.Book book : books) {
            addBook(book);
        }
    }

    /**
     * Requests LIMIT books for vuid starting at skip. The callback either replaces books and
     * rebuilds the rows (REFRESH) or appends to books and adds rows (MORE). Failures only log, and
     * the load-more label is reset in every case.
     */
    private void queryBookList() {
        YKRequesetApi.queryBookList(vuid, String.valueOf(skip), String.valueOf(LIMIT), new RequestCallback() {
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
                    Gson gson = new Gson();
                    BookBean bean = gson.fromJson(content, BookBean.class);
                    if (bean != null && "0".equals(bean.code)) {
                        // On refresh, bean.data becomes the books list object, so later load-more
                        // pages are added to it.
                        if (mLoadMode == REFRESH) {
                            books = bean.data;
                            initBookList(books);
                        } else if (mLoadMode == MORE) {
                            for (final BookBean.Book book : bean.data) {
                                books.add(book);
                            }
                            addMoreBook(bean.data);
                        }
                    }
                }
                hideLoadingMore();
            }
        });
    }

    /**
     * Inflates one book row tagged with the book id, fills cover, name, price, level and
     * description, and appends it below the existing rows.
     */
    public void addBook(final BookBean.Book data) {
        if (data != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 1, 0, 0);
            View bookView = LayoutInflater.from(this).inflate(R.layout.book_item_layout, null);
            bookView.setTag(data.id);
            bookView.setLayoutParams(params);
            Button mBuyBtn = (Button) bookView.findViewById(R.id.do_buy_btn);
            ImageView mBookCoverIV = (ImageView) bookView.findViewById(R.id.book_icon_iv);
            TextView mBookNameTV = (TextView) bookView.findViewById(R.id.book_name_tv);
            TextView mBookPriceTV = (TextView) bookView.findViewById(R.id.book_price_tv);
            TextView mBookLevelTV = (TextView) bookView.findViewById(R.id.book_level_tv);
            TextView mBookDescTV = (TextView) bookView.findViewById(R.id.book_desc_tv);
            // Cover URL is the storage host, the pic key and a width-200 suffix from
            // YKConstance.QiNiu.getImageUrlInWidth.
            String PICURL = YKConstance.QiNiu.HOST + data.pic + YKConstance.QiNiu.getImageUrlInWidth(200);
            ImageLoader.getInstance().displayImage(PICURL, mBookCoverIV);
            // A book with no level shows an empty label.
            String level = data.level == null ? "" : data.level.name;
            mBookNameTV.setText(data.name);
            mBookPriceTV.setText(String.format("￥%s元", data.fee));
            mBookLevelTV.setText(level);
            mBookDescTV.setText(data.desc);
            // 支持外链
            boolean canBuy = !TextUtils.isEmpty(data.url) && data.url.startsWith("http:") ? true : false;
            // Buying is enabled only when url starts with the exact prefix "http:". Empty urls and
            // any other prefix leave the button grey and disabled.
            if (canBuy) {
                mBuyBtn.setBackgroundColor(getResColor(R.color.orange_text_color));
                mBuyBtn.setEnabled(true);
            } else {
                mBuyBtn.setBackgroundColor(getResColor(R.color.common_bg_color));
                mBuyBtn.setEnabled(false);
            }
            mBuyBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBookUrl(data.url);
                }
            });
            bookView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Other viewers open the book in detail mode; the owner opens it for editing.
                    showAddOrEditBookActivity(!isSelf, data);
                }
            });
            if (isSelf) {
                bookView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showDeleteItemDialog(data.name, new OnClickListener() {
                            @Override
                            public void onClick(View view) {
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

    private void showBookUrl(String url) {

        // The book's url opens in the in-app web screen under the title "书籍详情".
        startActivity(new Intent(this, WebSetContentActivty.class).putExtra("Title", "书籍详情").putExtra("WebSet", url).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /**
     * Deletes a book on the server. On a "0" code it toasts, removes the book's row by tag and
     * closes the delete confirmation. Other codes toast the server message and leave the dialog
     * open.
     */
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
                if (YKRequesetApi.isJsonResult(headers)) {
                    Gson gson = new Gson();
                    BaseBean result = gson.fromJson(content, BaseBean.class);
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

    /**
     * Same flow as deleteBook, but for a course row.
     */
    private void deleteCourse(final String courseId) {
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
                    Gson gson = new Gson();
                    BaseBean result = gson.fromJson(content, BaseBean.class);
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

    /**
     * Walks the course rows and removes the first whose tag equals id; addCourse set that tag to
     * the course id.
     */
    private void removeCourseView(String id) {
        for (int i = 0; i < mCourseLL.getChildCount(); i++) {
            View child = mCourseLL.getChildAt(i);
            String childId = (String) child.getTag();
            if (childId.equals(id)) {
                mCourseLL.removeView(child);
                break;
            }
        }
    }


    /**
     * Book counterpart of removeCourseView, matching the tag set in addBook.
     */
    private void removeBookView(String id) {
        for (int i = 0; i < mBookLL.getChildCount(); i++) {
            View child = mBookLL.getChildAt(i);
            String childId = (String) child.getTag();
            if (childId.equals(id)) {
                mBookLL.removeView(child);
                break;
            }
        }
    }


    private void showLoadingMore() {
        mLoadingProgress.setVisibility(View.VISIBLE);
        mLoadMoreTV.setText("加载中...");
    }

    /**
     * Restores the idle label. The spinner becomes INVISIBLE rather than GONE, so it keeps its
     * space in the bar.
     */
    private void hideLoadingMore() {
        mLoadingProgress.setVisibility(View.INVISIBLE);
        mLoadMoreTV.setText("点击加载更多");
    }

    private void showCourseDetailActivit(Course c) {
        // When the teacher's org_s is 3, the isSelf field is set to false here, and that value
        // stays for the rest of the activity.
        if (teacherBean.org_s == 3) {
            isSelf = false;
        }
        startActivity(new Intent(this, CourseDetailActivity.class).putExtra("IsSelf", isSelf).putExtra("Vuid", data.id).putExtra("Course", c).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    private void showCourseDisplayActivity(Course c) {
        // The read-only course screen gets the viewed teacher's id and the course.
        startActivity(new Intent(this, DisplayCourseDetailActivity.class).putExtra("VUID", vuid).putExtra("Course", c).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    private void showAddOrEditBookActivity(boolean isShowDetail, BookBean.Book book) {
        // IsSelf and IsShowDetail together tell AddOrEditBookActivity whether the owner is looking
        // and whether to show read-only detail.
        startActivity(new Intent(this, AddOrEditBookActivity.class).putExtra("IsSelf", isSelf).putExtra("IsShowDetail", isShowDetail).
                putExtra("BookBean", book).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    private void showUI(final TeacherCenterBean.Data data) {
        // Stored first because course rows built below and the order dialog read data.
        this.data = data;
        int PIC_WIDTH = PhoneUtil.getPICSize(getWindowManager()).x;
        int margin = PhoneUtil.dpToPx(getResources(), 4);
        // Photo cell side is (screen width − 5 × margin) / 4. With a 1080 px width and a 12 px
        // margin that is (1080 − 60) / 4 = 255 px.
        int height = (PIC_WIDTH - margin * 5) / 4;
        final String headKey = data.avatar;
        // A cover is only shown when it has a non-empty key k.
        if (data.cover != null && !TextUtils.isEmpty(data.cover.k)) {
            if (data.cover.m == 0) {//图片
                // The requested height is coverHeight capped at 640, so a 590 px banner asks for
                // 590 and a 700 px banner asks for 640.
                String coverPath = YKConstance.QiNiu.HOST + data.cover.k + YKConstance.QiNiu.getUrl(coverHeight > 640 ? 640 : coverHeight);
                ImageLoader.getInstance().displayImage(coverPath, mCoverIV, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        view.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.image_show_anim));
                        // The tap handler that opens the full-size cover is attached only after
                        // the image loads, so taps before that do nothing.
                        findViewById(R.id.cover_touch_view).setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showSingleLagerImage(data.cover.k, false);
                            }
                        });
                    }
                });
            } else {
                String coverPath = YKConstance.QiNiu.VOICE_HOST + data.cover.k;
            }
        }
        // The works area opens the photo list only when at least one work exists.
        if (data.myworks != null && data.myworks.length > 0) {
            findViewById(R.id.photo_touch_view).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPhotosActivity();
                }
            });
        }
        initPhotoList(data.myworks, height, margin);
        // org_s 3 switches the course header to the organisation wording, and the block below
        // fills the organisation card.
        if (data.org_s == 3) {

            ((TextView) findViewById(R.id.course_tip)).setText("所在机构开设课程:");
        }
        initCourseList(data.course);
        if (data.org_s == 3) {
            mEmptyStudioView.setVisibility(View.GONE);
            mStudioIconIV.setVisibility(View.VISIBLE);
            String iconPath = YKConstance.QiNiu.HOST + data.org.avatar + "-AvatarThumb";
            ImageLoader.getInstance().displayImage(iconPath, mStudioIconIV);
            mStudioNameTV.setText(data.org.name);
            mStudioArrowView.setVisibility(View.VISIBLE);
            // e.g. course_n 5 and teacher_n 3 give "(5门课程,3名老师)".
            mStudioAddressTV.setText(String.format("(%d门课程,%d名老师)", data.org.course_n, data.org.teacher_n));
            mStudioView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    showOrginazationCenter(data.org);
                }
            });
        } else {
            // Any other org_s hides the organisation card.
            mStudioView.setVisibility(View.GONE);
        }
        mStudioTV.setText(data.school);
        mYidouTV.setVisibility(View.GONE);
        // follow_s 1 means the viewer already follows; the button then reads cancel-follow on the
        // grey background.
        mFollowed = data.follow_s == 1;
        mFollowTV.setText(mFollowed ? R.string.cancel_follow : R.string.follow);
        mFollowTV.setBackgroundDrawable(mFollowed ? getImageDrawable(R.drawable.low_gray_concer_bg) : getImageDrawable(R.drawable.pubilc_item_comment_bg));
        // e.g. lv 3 shows "Lv.3".
        mUserLvTV.setText(String.format("Lv.%d", data.lv));
        // The badge image is visible only when vip is 1.
        findViewById(R.id.big_v_iv).setVisibility(data.vip == 1 ? View.VISIBLE : View.GONE);
        mHeadOIV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSingleLagerImage(headKey, true);
            }
        });
        int grayColor = getResColor(R.color.common_bg_color);
        // Without a cert object the badge reads "未认证", turns grey, is disabled and gets no click
        // handler.
        if (data.cert == null) {
            mCertCountTV.setText("未认证");
            mCertCountTV.setBackgroundColor(grayColor);
            mCertCountTV.setEnabled(false);
        } else {
            // Each of the three certifications counts only when it is present with status s equal
            // to 2.
            boolean isEduCerted = data.cert.edu == null || data.cert.edu.s != 2 ? false : true;
            boolean isIndentityCerted = data.cert.identity == null || data.cert.identity.s != 2 ? false : true;
            boolean isSeniorityCerted = data.cert.seniority == null || data.cert.seniority.s != 2 ? false : true;
            int certCount = 0;
            if (isIndentityCerted)
                certCount++;
            if (isEduCerted)
                certCount++;
            if (isSeniorityCerted)
                certCount++;
            // Example: edu and identity at status 2 with seniority null give certCount 2 and the
            // text "2项认证". All three at status 2 give "已认证".
            if (certCount == 0) {
                mCertCountTV.setText("未认证");
                mCertCountTV.setBackgroundColor(grayColor);
                mCertCountTV.setEnabled(false);
            } else {
                mCertCountTV.setText(isEduCerted && isIndentityCerted && isSeniorityCerted ? "已认证" : String.format("%d项认证", certCount));
                mCertCountTV.setBackgroundColor(getResColor(R.color.holo_blue));
            }
            mCertCountTV.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The owner goes to the certification screen; other viewers get the read-only
                    // certification info with Itr 1.
                    if (isSelf) {
                        showCertifyActivity(data.cert);
                    } else {
                        showCertifyInfoActivity(data.cert, 1);
                    }
                }
            });
        }
        mVisitCountTV.setText(String.format("访问量:%s", data.visit_n));
        // Counters are concatenated with "" to pass Strings, because setText with an int would
        // treat it as a resource id.
        mAnsweredTV.setText(data.stat.reply + "");
        mHuatiTV.setText(data.stat.artwork + "");
        mFollowCountTV.setText(data.stat.follow + "");
        mFansTV.setText(data.stat.fans + "");
        mSchoolET.setText(data.school);
        mAddressET.setText(data.t_address);
        // A teaching age of 0 shows an empty field instead of "0".
        mTeachYearET.setText(data.t_age == 0 ? "" : data.t_age + "");
        mTeachObjET.setText(data.t_object);
    }

    private void showBaseInfo(TeacherCenterBean.Data teacherInfo) {
        // Opens the base-info screen, with IsEdit following isSelf.
        startActivity(new Intent(this, TeacherBaseInfoActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("IsEdit", isSelf).putExtra("TeacherCenterBean", teacherInfo));
    }

    private void showSingleLagerImage(String key, boolean isShowHead) {
        // CanDownload is always false from this page. ShowHead is true for the avatar and false
        // for the cover.
        startActivity(new Intent(this, LagerImageActivity.class).putExtra("ImageKey", key).putExtra("ShowHead", isShowHead).putExtra("CanDownload", false).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        overridePendingTransition(-1, -1);
    }

    private void showEditNickDialog() {
        // The nickname dialog is created once and reused; if it is already showing, it is
        // dismissed before show().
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
        // No title bar; the layout brings its own close button.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = dialog.getLayoutInflater().inflate(R.layout.edit_nick_name_layout, null);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(true);
        contentView.findViewById(R.id.close_dialog_iv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        final EditText nickET = (EditText) contentView.findViewById(R.id.nick_name_et);
        contentView.findViewById(R.id.confrim_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                TeacherCenterActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        String nickName = nickET.getText().toString();
                        // An empty nickname only toasts and keeps the dialog open.
                        if (TextUtils.isEmpty(nickName)) {
                            CommonUtils.UIHelp.showShortToast("昵称不能为空");
                        } else {
                            // The chat nickname is updated, the dialog closes and the chat opens.
                            EMChatManager.getInstance().updateCurrentUserNick(nickName);
                            dialog.dismiss();
                            startActivity(new Intent(TeacherCenterActivity.this, PrivateChatActivity.class).putExtra("SimpleUser", teacherBean).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        }
                    }
                });

            }
        });
        Window win = dialog.getWindow();
        win.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
        win.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        win.setWindowAnimations(-1);
        return dialog;
    }

    private void showEditDialog() {
        // Same create-once, dismiss-then-show pattern as showEditNickDialog, used for the owner's
        // edit sheet.
        if (mEditDialog == null) {
            mEditDialog = createEditDialog();
        }
        if (mEditDialog.isShowing()) {
            mEditDialog.dismiss();
        }
        mEditDialog.show();
    }


    private void showEditInfoActivity() {
        // The flag makes onResume reload the profile after the user returns from the edit screen.
        needRefreshData = true;
        startActivity(new Intent(this, EditUserInfoActivity.class).putExtra("ShowMain", false).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    private void showHuatiActivity() {
        // Opens the works list for vuid with LoadType 10.
        startActivity(new Intent(this, SelfHuatiPhotoActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("IsOther", true).putExtra("LoadType", 10).putExtra("VuId", vuid));
    }

    private void showCommentedActitivy(String vuid) {
        // Unlike the other launches on this page, this one uses FLAG_ACTIVITY_NEW_TASK.
        startActivity(new Intent(this, TeacherCommentedActivity.class).putExtra("Vuid", vuid).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private void showSettingActivity() {
        startActivity(new Intent(this, SettingsActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    private void showCertifyActivity(Cert cert) {
        startActivity(new Intent(this, TeacherCertificateActivity.class).putExtra("Cert", cert).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    private void showCertifyInfoActivity(Cert cert, int itr) {
        startActivity(new Intent(this, CertificateInfoActivity.class).putExtra("Cert", cert).putExtra("Itr", itr).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /**
     * Bottom sheet for the owner with entries for cover, base info and settings. Only settings
     * closes the sheet right away; the cover flow closes it in updateCoverImage after the server
     * accepts the new cover.
     */
    private Dialog createEditDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = dialog.getLayoutInflater().inflate(R.layout.teacher_edit_layout, null);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(true);
        contentView.findViewById(R.id.close_dialog_iv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.cover_item).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showImageSelectType();
            }
        });
        contentView.findViewById(R.id.base_info_item).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showEditInfoActivity();
            }
        });
        contentView.findViewById(R.id.setting_item).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showSettingActivity();
                dialog.dismiss();
            }
        });
        Window win = dialog.getWindow();
        win.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
        win.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        win.setGravity(Gravity.BOTTOM);
        win.setWindowAnimations(R.style.dialog_in_out_animation);
        return dialog;
    }

    private void showImageSelectType() {
        new AlertDialog.Builder(this).setTitle(R.string.choice_image_resource).
                setSingleChoiceItems(new String[]{"相册", "拍照"}, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 opens the album and index 1 the camera; either choice closes the
                        // chooser.
                        if (which == 0) {
                            showLagerImageByAlbum();
                        } else if (which == 1) {
                            showLagerImageByCapture();
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    private void showLagerImageByCapture() {
        // When isSDCardEnable returns false, no camera is launched and nothing is shown.
        if (PhoneUtil.isSDCardEnable()) {
            LogUtil.i(TAG, "打开相机");
            if (TextUtils.isEmpty(temp))
                temp = YKConstance.APP_CACHE_PATH + "CapturePhoto.jpg";
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            tempFile = new File(temp);
            // EXTRA_OUTPUT makes the camera write the full image into tempFile, so
            // onActivityResult reads the photo from the file at temp.
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(tempFile));
            intent.putExtra("orientation", 0);
            startActivityForResult(intent, YKRequestCode.REQUEST_CAPTURE);
        }
    }

    private void showLagerImageByAlbum() {
        LogUtil.i(TAG, "打开图库");
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(intent, YKRequestCode.REQUEST_ALBUM);
    }

    private void showImageEdit(String imagePath) {
        LogUtil.i(TAG, "打开图片编辑");
        // The editor's result arrives under EDIT_IMAGE, with the edited path in the "ImagePath"
        // extra.
        startActivityForResult(new Intent(this, ImageEditActivity.class).putExtra("ImagePath", imagePath), YKRequestCode.EDIT_IMAGE);
    }

    private void initViews() {
        findViewById(R.id.back_ib).setOnClickListener(new OnBackListener());
        mCoverIV = (ImageView) findViewById(R.id.cover_iv);
        // Banner height = screen width × 35 / 64 with integer division, e.g. 1080 × 35 / 64 = 590.
        coverHeight = PhoneUtil.getPICSize(getWindowManager()).x * COVER_IMAGE_HEIGHT / COVER_IMAGE_WIDTH;
        findViewById(R.id.banner_layout).setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, coverHeight));
        mPhotoListLL = (LinearLayout) findViewById(R.id.photo_list_ll);
        mBookLL = (LinearLayout) findViewById(R.id.book_list_ll);
        mCourseLL = (LinearLayout) findViewById(R.id.courser_list_ll);
        mAskLayout = findViewById(R.id.ask_layout);
        mUserLvTV = (TextView) findViewById(R.id.user_lv_tv);
        mYidouTV = (TextView) findViewById(R.id.yidou_tv);
        mFollowTV = (TextView) findViewById(R.id.follow_teacher_tv);
        mFollowTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (YKApplication.getInstance().isLogin()) {
                    // Optimistic toggle: "0" is sent to unfollow when already following and "1" to
                    // follow. The button flips before the reply, and toggleFollowStatu restores it
                    // if the request fails.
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
        mStudioArrowView = findViewById(R.id.right_arrow_view);
        mEmptyStudioView = findViewById(R.id.empty_tip);
        mStudioNameTV = (TextView) findViewById(R.id.studio_name_tv);
        mStudioAddressTV = (TextView) findViewById(R.id.studio_address_tv);
        mStudioIconIV = (OvalImageView) findViewById(R.id.studio_icon_oiv);
        mCertCountTV = (TextView) findViewById(R.id.cert_count_tv);
        mStudioView = findViewById(R.id.studio_view);
        mLoadingProgress = findViewById(R.id.progressBar1);
        mLoadMoreTV = (TextView) findViewById(R.id.loading_tv);
        loadMoreView = findViewById(R.id.load_more_view);
        loadMoreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mLoadMode = MORE;
                // The next page starts after the books already held, e.g. skip 10 after the first
                // page and 20 after the second.
                skip = books.size();
                showLoadingMore();
                queryBookList();
            }
        });
        mVisitCountTV = (TextView) findViewById(R.id.visit_count_tv);
        findViewById(R.id.refresh_book_iv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refresh restarts from offset 0, and the callback replaces the list.
                skip = 0;
                mLoadMode = REFRESH;
                queryBookList();
            }
        });
        mHeadOIV = (OvalImageView) findViewById(R.id.teacher_head_oiv);
        mEditIB = (ImageButton) findViewById(R.id.edit_ib);
        mEditIB.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit button is only made visible for the owner; this check keeps the sheet
                // owner-only as well.
                if (isSelf) {
                    showEditDialog();
                }
            }
        });
        mChatTV = (TextView) findViewById(R.id.chat_tv);
        mChatTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (YKApplication.getInstance().isLogin()) {
                    showChatActivity();
                } else {
                    showLoginDialog();
                }
            }
        });
        mStudioTV = (TextView) findViewById(R.id.studio_tv);
        mAskTeacherTV = (TextView) findViewById(R.id.invite_teacher_tv);
        findViewById(R.id.more_base_info_tv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes whatever profile is currently stored; before the first successful load
                // that is null.
                showBaseInfo(TeacherCenterActivity.this.data);
            }
        });
        mAskTeacherTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (YKApplication.getInstance().isLogin()) {
                    // Only itr 0 may invite; others get a toast.
                    if (YKApplication.getInstance().getUserInfo().data.itr == 0) {
                        showInviteTeacher();
                    } else {
                        CommonUtils.UIHelp.showShortToast("只有学生才能邀请点评哦");
                    }
                } else {
                    showLoginDialog();
                }
            }
        });
        findViewById(R.id.fans_view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showFansActivity();
            }
        });

        findViewById(R.id.followed_view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showFollowedActivity();
            }
        });

        findViewById(R.id.answered_view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommentedActitivy(vuid);
            }
        });
        findViewById(R.id.huati_view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showHuatiActivity();
            }
        });
        findViewById(R.id.collect_view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMyCollect(vuid);
            }
        });
        mAnsweredTV = (TextView) findViewById(R.id.answered_count_tv);
        mHuatiTV = (TextView) findViewById(R.id.huati_count_tv);
        mFollowCountTV = (TextView) findViewById(R.id.follow_count_tv);
        mFansTV = (TextView) findViewById(R.id.fans_count_tv);
        mAddressET = (EditText) findViewById(R.id.address_et);
        mSchoolET = (EditText) findViewById(R.id.school_et);
        mTeachYearET = (EditText) findViewById(R.id.teach_year_et);
        mTeachObjET = (EditText) findViewById(R.id.teach_obj_et);
        // The inline base-info edit button is always hidden on this page.
        findViewById(R.id.edit_base_btn).setVisibility(View.GONE);
    }

    private void showInviteTeacher() {
        // Starts the publish screen with TaskType 1 and this teacher, for the invite flow behind
        // mAskTeacherTV.
        startActivity(new Intent(getBaseContext(), PublishPhotoActicity.class).putExtra("TeacherBean", teacherBean).putExtra("TaskType", 1).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    private void showChatActivity() {
        String nickName = teacherBean.name;
        // When the teacher's name is empty the nickname dialog opens first. Otherwise the private
        // chat starts right away with teacherBean.
        if (TextUtils.isEmpty(nickName)) {
            showEditNickDialog();
        } else {
            startActivity(new Intent(this, PrivateChatActivity.class).putExtra("SimpleUser", teacherBean).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
    }

    private void showPhotosActivity() {
        // Request code 57 is matched in onActivityResult, where a true "NeedUpdate" extra reloads
        // the profile.
        startActivityForResult(new Intent(this, TeacherPhotoActivity.class).putExtra("TeacherId", vuid).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 57);
    }

    private void showMyCollect(String vuid) {
        startActivity(new Intent(this, UserCollectActivity.class).putExtra("Vuid", vuid).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    private void showFollowedActivity() {
        startActivity(new Intent(this, UserFollowedActivity.class).putExtra("IsOther", !isSelf).putExtra("Vuid", vuid).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    private void showFansActivity() {
        startActivity(new Intent(this, UserFansActivity.class).putExtra("Vuid", vuid).putExtra("IsOther", !isSelf).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 35 with RESULT_OK opens the login screen.
        if (requestCode == 35 && resultCode == RESULT_OK) {
            this.showLoginActivity();
        } else if (requestCode == YKRequestCode.REQUEST_CAPTURE && resultCode == RESULT_OK) {
            // temp is rebuilt with the same default as showLagerImageByCapture when the field is
            // empty at the time the result arrives.
            if (TextUtils.isEmpty(temp))
                temp = YKConstance.APP_CACHE_PATH + "CapturePhoto.jpg";
            File tempFile = new File(temp);
            // After RESULT_OK, the camera result is judged by whether the file exists.
            if (tempFile == null || !tempFile.exists()) {
                LogUtil.e(TAG, "拍照返回图片为空");
            } else {
                showImageEdit(temp);
            }
        } else if (requestCode == YKRequestCode.REQUEST_ALBUM) {
            // This branch does not test resultCode; null data, or a null Uri, only logs.
            if (data != null) {
                Uri uri = data.getData();
                if (uri == null) {
                    LogUtil.e(TAG, "图库返回图片为空");
                } else {
                    // The content Uri is turned into a file path. An empty path or a missing file
                    // toasts and stops before the editor opens.
                    String picturePath = CommonUtils.FileUtil.getImagePathFromAlbum(this, uri);
                    if (TextUtils.isEmpty(picturePath)) {
                        CommonUtils.UIHelp.showShortToast("图片获取失败");
                    } else {
                        LogUtil.i(TAG, "本地图路径=" + picturePath);
                        File tempFile = new File(picturePath);
                        if (tempFile == null || !tempFile.exists()) {
                            CommonUtils.UIHelp.showShortToast("本地图片不存在");
                        } else {
                            showImageEdit(picturePath);
                        }
                    }
                }
            } else {
                LogUtil.e(TAG, "图库返回图片为空");
            }
        } else if (requestCode == YKRequestCode.EDIT_IMAGE && resultCode == RESULT_OK) {
            // The edited image path feeds showCoverImage, which previews and uploads it.
            String path = data.getStringExtra("ImagePath");
            showCoverImage(path);
        } else if (requestCode == 57) {
            // NeedUpdate is read whatever the resultCode, and only true triggers a reload.
            if (data != null) {
                needRefreshData = data.getBooleanExtra("NeedUpdate", false);
                if (needRefreshData) {
                    queryTeacherCenterData();
                }
            }
        } else if (requestCode == 64 && resultCode == RESULT_OK) {
            // Request code 64 needs RESULT_OK, and then the same NeedUpdate rule applies.
            needRefreshData = data.getBooleanExtra("NeedUpdate", false);
            if (needRefreshData) {
                queryTeacherCenterData();
            }
        }
    }

    /**
     * Shows the chosen image at once, uploads it, and saves the returned key as the cover through
     * updateCoverImage. The loading dialog opened here is closed on upload failure or by
     * updateCoverImage.
     */
    private void showCoverImage(String path) {
        Bitmap bm = ImageUtil.loadImageBitmap(path, IMAGE_MAX_SIZE);
        mCoverIV.setImageBitmap(bm);
        CommonUtils.UIHelp.showLoadingDialog(this, "上传图片中...", true);
        ImageUtil.updataImageToQiNiu(path, new OnUpdateFinishListener() {
            @Override
            public void onFinish(final String key) {
                // Upload callbacks are posted through mHandler before they touch views or start
                // the next request.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.i(TAG, "图片上传成功:key= " + key);
                        coverKey = key;
                        updateCoverImage();
                    }
                });
            }

            @Override
            public void onFail(String msg) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtils.UIHelp.closeLoadingDialog();
                    }
                });
            }
        });
    }

    private void updateCoverImage() {
        // Sends the uploaded key with the first argument "0". On success it closes the edit sheet,
        // and the loading dialog closes in either case.
        YKRequesetApi.updateTeacherCover("0", coverKey, new RequestCallback(this) {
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
                mEditDialog.dismiss();
                CommonUtils.UIHelp.closeLoadingDialog();
            }
        });
    }

    /**
     * Sends the follow change for teacherBean.id. Success only logs, because the button already
     * shows the new state.
     */
    private void toggleFollowStatu(final String act) {
        YKRequesetApi.doFollowUser(teacherBean.id, act, new RequestCallback(this) {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                LogUtil.e(TAG, content);
                // Rolls back the optimistic flip. A failed "0" (unfollow) means the viewer still
                // follows; a failed "1" means the viewer still does not.
                mFollowed = "0".equals(act);
                mFollowTV.setBackgroundDrawable(mFollowed ? getImageDrawable(R.drawable.low_gray_concer_bg) : getImageDrawable(R.drawable.pubilc_item_comment_bg));
                mFollowTV.setText(mFollowed ? R.string.cancel_follow : R.string.follow);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                LogUtil.i(TAG, content);
            }
        });
    }

    /**
     * Fills the works strip with at most four square thumbnails of side height. With no photos it
     * shows a centred no-data text in a strip at least 90 dp tall.
     */
    private void initPhotoList(String[] photos, final int height, int margin) {
        mPhotoListLL.removeAllViews();
        if (photos == null || photos.length == 0) {
            mPhotoListLL.setMinimumHeight(PhoneUtil.dpToPx(getResources(), 90));
            TextView noDataTV = new TextView(this);
            noDataTV.setText(R.string.no_data_teacher);
            noDataTV.setTextColor(getResColor(R.color.gray_text_color));
            noDataTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            noDataTV.setGravity(Gravity.CENTER);
            mPhotoListLL.addView(noDataTV);
            return;
        }
        // Clears the minimum height that an earlier empty state may have set.
        mPhotoListLL.setMinimumHeight(0);
        LayoutParams params = new LayoutParams(height, height);
        params.setMargins(margin, 0, margin, 0);
        int count = 0;
        int deff = 0;
        // Fewer than four photos are padded with invisible cells so the visible ones keep their
        // size. For example, 2 photos give count 2 and deff 2.
        if (photos.length < 4) {
            count = photos.length;
            deff = 4 - photos.length;
        } else {
            count = 4;
        }
        for (int i = 0; i < count; i++) {
            String path = photos[i];
            ImageView iv = new ImageView(this);
            iv.setScaleType(ScaleType.CENTER_CROP);
            iv.setLayoutParams(params);
            // Each thumbnail URL is the host, the key and a size suffix that getUrl builds from
            // the cell height.
            String imagePath = YKConstance.QiNiu.HOST + path + YKConstance.QiNiu.getUrl(height);
            ImageLoader.getInstance().displayImage(imagePath, iv, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    // Each loaded thumbnail fades in with the same animation as the cover.
                    view.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.image_show_anim));
                }
            });
            mPhotoListLL.addView(iv);
        }
        if (deff > 0) {
            for (int i = 0; i < deff; i++) {
                ImageView iv = new ImageView(this);
                iv.setLayoutParams(params);
                // INVISIBLE rather than GONE keeps each placeholder's space in the row.
                iv.setVisibility(View.INVISIBLE);
                mPhotoListLL.addView(iv);
            }
        }
    }
}
