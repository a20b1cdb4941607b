/*
 * Shows the signed-in user's organization center: its profile, photo strip, courses, teachers,
 * certification badge, counters and a paged book list. onCreateView inflates the layout and
 * registers a broadcast receiver for book changes. initViews then binds the view fields, and
 * initData starts the network queries. These steps must run in that order, because findViewById
 * reads rootView and the YKRequesetApi callbacks write into the bound fields. The center response
 * is kept in centerBean and drives showUI and several click handlers. Book paging shares books,
 * skip, LIMIT and mLoadMode between the load-more click, the refresh button and queryBookList.
 * Book and course rows are tagged with their server id, so the update and delete paths can find
 * them again inside their LinearLayout.
 */
package com.elrovo.artist.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.elrovo.activitys.AddOrEditBookActivity;
import com.elrovo.activitys.CourseDetailActivity;
import com.elrovo.activitys.EditUserInfoActivity;
import com.elrovo.activitys.LagerImageActivity;
import com.elrovo.activitys.OrginazationTeacherActivity;
import com.elrovo.activitys.SelfHuatiPhotoActivity;
import com.elrovo.activitys.SettingsActivity;
import com.elrovo.activitys.StudioContactActivity;
import com.elrovo.activitys.StudioDescriptActivity;
import com.elrovo.activitys.StudioEnvActivity;
import com.elrovo.activitys.StudioResultActivity;
import com.elrovo.activitys.TeacherCertificateActivity;
import com.elrovo.activitys.TeacherCommentedActivity;
import com.elrovo.activitys.TeacherPhotoActivity;
import com.elrovo.activitys.UserCollectActivity;
import com.elrovo.activitys.UserFansActivity;
import com.elrovo.activitys.UserFollowedActivity;
import com.elrovo.activitys.WebSetContentActivty;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.MainActivity;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.BaseBean;
import com.elrovo.artist.bean.BookBean;
import com.elrovo.artist.bean.BookBean.Book;
import com.elrovo.artist.bean.Cert;
import com.elrovo.artist.bean.Course;
import com.elrovo.artist.bean.CourseResultBean;
import com.elrovo.artist.bean.Cover;
import com.elrovo.artist.bean.OrgnizationCenterBean;
import com.elrovo.artist.bean.OrgnizationCenterBean.Data;
import com.elrovo.artist.bean.SimpleUser;
import com.elrovo.artist.bean.UserInfo;
import com.elrovo.artist.customview.OvalImageView;
import com.elrovo.base.BaseFragment;
import com.elrovo.base.YKApplication;
import com.elrovo.constance.YKConstance;
import com.elrovo.constance.YKConstance.QiNiu;
import com.elrovo.event.ShowLoadingEvent;
import com.elrovo.event.ShowToastEvent;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.CommonUtils.ImageUtil;
import com.elrovo.utils.CommonUtils.PhoneUtil;
import com.elrovo.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * Extends BaseFragment and expects a MainActivity host, because onResume and the settings button
 * cast getActivity() to that class.
 */
public class OrginazationFragment extends BaseFragment {
    /**
     * Used as the log tag, and also compared with MainActivity.mCurrentTag in onResume to decide
     * whether this fragment is the current tab.
     */
    public static final String TAG = "OrginazationFragment";

    /** 刷新模式 */
    private static final int REFRESH = 0;
    /** 更多模式 */
    private static final int MORE = 1;
    /**
     * The logged-in user's data, read once in initData; its id becomes vuid.
     */
    private UserInfo.Data user;
    /**
     * Id of the user whose center is shown. It is sent with the center query and the book-page
     * query, and passed to the fans, followed, collect, answered, topic and photo screens.
     */
    private String vuid;
    /**
     * The last parsed center response. It is null until the first JSON reply arrives, which is why
     * the click handlers check it and its data before use.
     */
    private OrgnizationCenterBean centerBean;
    private String coverKey;
    /**
     * Registered in onCreateView and unregistered in onDestroy on the same activity; the two calls
     * must stay paired.
     */
    private NewBookBoradcastReceiver newBookBoradcastReceiver;
    /**
     * Reassigned with a newly built dialog on every showAddCourseDialog call.
     */
    private Dialog mEditCourseDialog;
    /**
     * Books loaded so far. A REFRESH reply replaces it and a MORE reply appends to it; the
     * load-more click reads its size as the next offset.
     */
    private ArrayList<Book> books;
    /**
     * Offset sent to queryBookList. It is 0 on refresh and books.size() on load more, so after two
     * full pages it is 20.
     */
    private int skip = 0;
    /**
     * Page size. A page with exactly 10 items shows the load-more view; a shorter page hides it.
     */
    private int LIMIT = 10;
    /**
     * Read when a book reply arrives: REFRESH rebuilds the list and MORE appends to it.
     */
    private int mLoadMode = REFRESH;
    private View rootView;
    private View loadMoreView;
    private OvalImageView mHeadOIV;
    private TextView mYidouTV;
    private TextView mUserLvTV;
    private TextView mVisitCountTV;
    private ImageView mCoverIV;
    private LinearLayout mOrgTeacherLL;
    private View mEmptyTeacherView;
    private TextView mCertCountTV;
    private TextView mAnsweredTV;
    private TextView mHuatiTV;
    private TextView mFollowCountTV;
    private TextView mFansTV;
    private LinearLayout mPhotoListLL;
    private LinearLayout mCourseLL;
    private LinearLayout mBookLL;
    /**
     * Built once by showEditDialog and reused; updateCoverImage also dismisses it.
     */
    private Dialog mEditDialog;
    /**
     * Shared by book and course deletion. It is replaced every time a delete dialog opens, and the
     * delete callbacks dismiss whichever dialog it points to after a successful reply.
     */
    private Dialog mDeleteItemDialog;
    private View mLoadingProgress;
    private TextView mLoadMoreTV;
    /**
     * Screen width in pixels, taken from PhoneUtil.getPICSize in onCreateView. It sizes the photo
     * cells and the confirmation dialog width.
     */
    private int PIC_WIDTH;

    /**
     * Inflates with a null parent, so the layout's root layout parameters are not applied against
     * a container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.organization_center_layout, null);

        newBookBoradcastReceiver = new NewBookBoradcastReceiver();
        // The receiver listens for the app's own "AddBookAction" broadcast, which
        // AddOrEditBookActivity-style screens send with a Book and a change type.
        getActivity().registerReceiver(newBookBoradcastReceiver, new IntentFilter("com.elrovo.artist.AddBookAction"));

        // Must be set before initData, because showUI and the confirmation dialog compute sizes
        // from it.
        PIC_WIDTH = PhoneUtil.getPICSize(getActivity().getWindowManager()).x;
        
        // Binds views before initData so the network callbacks find non-null fields.
        initViews();

        initData();
        
        return rootView;
    }
    
	/**
	 * Scopes lookups to this fragment's root view and returns null before onCreateView has
	 * assigned it.
	 */
	public View findViewById(int resId) {
    	return rootView == null ? null : rootView.findViewById(resId);
	};

    /**
     * Re-queries the center data whenever the fragment resumes as the current tab with a logged-in
     * user. The book list is not reloaded here.
     */
    @Override
    public void onResume() {
        super.onResume();

        MainActivity act = (MainActivity) getActivity();
        // The tag check skips the request when MainActivity reports another tab as current.
        if (YKApplication.getInstance().isLogin() && TAG.equals(act.mCurrentTag)) {
            queryCenterData(vuid);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Balances the registerReceiver call in onCreateView.
        getActivity().unregisterReceiver(newBookBoradcastReceiver);
    }

    /**
     * Posts a loading event, then fires the center query and the first book page in parallel. Only
     * the center callback closes the loading dialog, on success or failure.
     */
    private void initData() {
        user = YKApplication.getInstance().getUserInfo().data;
        // vuid is fixed to the signed-in user, so this fragment always shows the user's own
        // center.
        vuid = user.id;

        // 查询信息
        EventBus.getDefault().post(
                new ShowLoadingEvent(getActivity(), "加载数据中..."));

        queryCenterData(vuid);

        queryBookList();
    }

    /**
     * The parameter shadows the vuid field. On a JSON reply with code "0" it renders through
     * showUI; any other code posts a toast carrying the server's msg. A non-JSON reply shows
     * nothing.
     */
    private void queryCenterData(String vuid) {
        YKRequesetApi.queryOrgnizationCenter(vuid, new RequestCallback() {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                LogUtil.e(TAG, content);

                // Failure only logs and closes the loading dialog; the previously shown data stays
                // on screen.
                CommonUtils.UIHelp.closeLoadingDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    String content) {
                super.onSuccess(statusCode, headers, content);
                LogUtil.i(TAG, content);

                if (YKRequesetApi.isJsonResult(headers)) {
                    // centerBean is overwritten before the code check, so even an error reply
                    // replaces earlier data that the click handlers read.
                    centerBean = new Gson().fromJson(
                            content, OrgnizationCenterBean.class);
                    if (centerBean != null) {
                        if ("0".equals(centerBean.code)) {
                            showUI(centerBean.data);
                        } else {
                            EventBus.getDefault().post(
                                    new ShowToastEvent(centerBean.msg));
                        }
                    }
                }

                // Runs after showUI, so the loading dialog stays up while the views are rebuilt.
                CommonUtils.UIHelp.closeLoadingDialog();
            }
        });

    }

    /**
     * Binds the header, list containers and counter views, wires the load-more and settings
     * buttons, and then delegates the remaining clicks to setOnClick.
     */
    private void initViews() {
        mCoverIV = (ImageView) findViewById(R.id.cover_iv);
        mOrgTeacherLL = (LinearLayout) findViewById(R.id.teacher_member_list_ll);

        mCourseLL = (LinearLayout) findViewById(R.id.courser_list_ll);
        mBookLL = (LinearLayout) findViewById(R.id.book_list_ll);
        mPhotoListLL = (LinearLayout) findViewById(R.id.photo_list_ll);

        mCertCountTV = (TextView) findViewById(R.id.cert_count_tv);

        mLoadingProgress = findViewById(R.id.progressBar1);
        mEmptyTeacherView = findViewById(R.id.empty_content_tip_tv);
        mLoadMoreTV = (TextView) findViewById(R.id.loading_tv);

        findViewById(R.id.back_ib).setVisibility(View.GONE);

        loadMoreView = findViewById(R.id.load_more_view);
        // Load more switches to MORE and asks for the next page starting after the books already
        // held. For example, with 10 books held it requests offset 10, limit 10.
        loadMoreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoadMode = MORE;
                skip = books.size();
                showLoadingMore();
                queryBookList();
            }
        });

        // 设置按钮
        View settings = findViewById(R.id.settings_ib);
        settings.setVisibility(View.VISIBLE);
        // Opens the bottom edit sheet for a logged-in user; otherwise it asks MainActivity to show
        // its login dialog.
        settings.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (YKApplication.getInstance().isLogin()) {
                    showEditDialog();
                } else {
                    ((MainActivity) getActivity()).showLoginDialog();
                }
            }
        });

        mAnsweredTV = (TextView) findViewById(R.id.answered_count_tv);

        mHuatiTV = (TextView) findViewById(R.id.huati_count_tv);

        mFollowCountTV = (TextView) findViewById(R.id.follow_count_tv);

        mFansTV = (TextView) findViewById(R.id.fans_count_tv);

        findViewById(R.id.ask_layout).setVisibility(View.GONE);

        mHeadOIV = (OvalImageView) findViewById(R.id.teacher_head_oiv);

        mVisitCountTV = (TextView) findViewById(R.id.visit_count_tv);

        mUserLvTV = (TextView) findViewById(R.id.user_lv_tv);

        mYidouTV = (TextView) findViewById(R.id.yidou_tv);

        findViewById(R.id.follow_teacher_tv).setVisibility(View.GONE);

        setOnClick();
    }

    /**
     * One ModeOnClickLIstener instance serves every clickable section and picks the action by view
     * id.
     */
    private void setOnClick() {
        ModeOnClickLIstener l = new ModeOnClickLIstener();
        findViewById(R.id.studio_desc_view).setOnClickListener(l);
        findViewById(R.id.studio_env_view).setOnClickListener(l);
        findViewById(R.id.studio_result_view).setOnClickListener(l);
        findViewById(R.id.studio_contance_view).setOnClickListener(l);
        // This shared listener stays on the cert label only until showUI finds a cert object;
        // showUI then replaces it.
        findViewById(R.id.cert_count_tv).setOnClickListener(l);
        findViewById(R.id.edit_book_ib).setOnClickListener(l);
        findViewById(R.id.photo_touch_view).setOnClickListener(l);
        findViewById(R.id.edit_course_ib).setOnClickListener(l);
        findViewById(R.id.refresh_book_iv).setOnClickListener(l);
        findViewById(R.id.fans_view).setOnClickListener(l);
        findViewById(R.id.followed_view).setOnClickListener(l);
        findViewById(R.id.answered_view).setOnClickListener(l);
        findViewById(R.id.huati_view).setOnClickListener(l);
        findViewById(R.id.collect_view).setOnClickListener(l);
        findViewById(R.id.chat_tv).setOnClickListener(l);

        // A single tap anywhere on the teachers' horizontal strip opens the full teacher list.
        final GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				showOrginaztionTeacherActivity();
				return true;
			}
        	
		});
        
        findViewById(R.id.teacher_member_hsv).setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The detector's result is returned. Events it does not claim as handled still
				// reach the scroll view, which keeps horizontal scrolling working.
				return gestureDetector.onTouchEvent(event);
			}
		});
    }

	/**
	 * Rebuilds every center section from one Data object. It runs on each successful center reply,
	 * including the refreshes from onResume.
	 */
	private void showUI(final Data data) {

    	final String headKey = data.avatar;

    	int margin = PhoneUtil.dpToPx(getResources(), 2);
    	// Four square cells fit the screen width after 16 margins are subtracted. For example,
    	// 720px wide with a 4px margin gives (720 - 64) / 4 = 164px per cell.
    	int height = (PIC_WIDTH - margin * 16) / 4;
        // 画册
        initPhotoList(data.myworks, height, margin);

        // 课程
        initCourseList(data.course);

        // 师资
        initOrgTeacherList(data.teacher);

        // 名字
        ((TextView) findViewById(R.id.teacher_name_tv)).setText(data.name);
        ((TextView) findViewById(R.id.teacher_role_tv)).setText(String.format("(%s)", data.role));
        // 地址
        ((TextView) findViewById(R.id.teacher_address_tv)).setText(data.address);

        // 显示头像
        String headPath = YKConstance.QiNiu.HOST + headKey + "-AvatarThumb";
		// An avatar key that already starts with "http" is used as given. Any other key, including
		// an empty one, is prefixed with the QiNiu host and suffixed with the thumbnail style.
		if(!TextUtils.isEmpty(headKey) && headKey.startsWith("http")) {
			headPath = headKey;
		}
        // The listener only calls through to the superclass.
        ImageLoader.getInstance().displayImage(headPath, mHeadOIV, new SimpleImageLoadingListener() {
	    	@Override
	    	public void onLoadingComplete(String imageUri, View view,
	    			Bitmap loadedImage) {
	    		super.onLoadingComplete(imageUri, view, loadedImage);
	    		
	    	}
	    });
        
        // 艺豆
        mYidouTV.setVisibility(View.VISIBLE);
        mYidouTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showYidouWebView();
            }
        });
        // Concatenating with "" hands setText a String, so the text overload is used rather than
        // one taking an int resource id.
        mYidouTV.setText(data.ybean + "");
        
        // Formatting with %d needs data.lv to be an integer type, or String.format throws at
        // runtime.
        mUserLvTV.setText(String.format("Lv.%d", data.lv));
        // 大V
        findViewById(R.id.big_v_iv).setVisibility(data.vip == 1 ? View.VISIBLE : View.GONE);

        // 查看大图
        mHeadOIV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the raw avatar key, not the resolved URL, and flags it as a head image.
                showSingleLagerImage(headKey, true);
            }
        });

        final int grayColor = getResColor(R.color.common_bg_color);
        // 认证信息
        if (data.cert == null) {
            mCertCountTV.setText("未认证");
            mCertCountTV.setBackgroundColor(grayColor);
        } else {
            // An identity or seniority item counts only when present with status s equal to 2.
            boolean isIndentityCerted = data.cert.identity != null && data.cert.identity.s == 2;
            boolean isSeniorityCerted = data.cert.seniority != null && data.cert.seniority.s == 2;

            int certCount = 0;
            if (isIndentityCerted) {
                certCount++;
            }

            if (isSeniorityCerted) {
                certCount++;
            }

            // With zero certified items the label is gray and disabled, so it takes no clicks.
            if (certCount == 0) {
                mCertCountTV.setText("未认证");
                mCertCountTV.setBackgroundColor(grayColor);
                mCertCountTV.setEnabled(false);
            } else {
            	// Both items give the "fully certified" text; exactly one gives "1项认证". For
            	// example, identity s=2 and seniority s=1 yields certCount 1 and the one-item text
            	// on a blue background.
            	mCertCountTV.setText(isIndentityCerted && isSeniorityCerted ? "已认证" : String.format("%d项认证", certCount));
            	mCertCountTV.setBackgroundColor(getResColor(R.color.holo_blue));
            	mCertCountTV.setEnabled(true);
            }

            // Replaces the shared listener so the certificate screen receives this user's actual
            // cert.
            mCertCountTV.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCertifyActivity(data.cert);
                }
            });
        }

       //访问量
        mVisitCountTV.setText(String.format("访问量:%s", data.visit_n));

        //回答
        mAnsweredTV.setText(data.stat.reply + "");

        //话题
        mHuatiTV.setText(data.stat.artwork + "");

        //关注
        mFollowCountTV.setText(data.stat.follow + "");

        //粉丝
        mFansTV.setText(data.stat.fans + "");
    }

    /**
     * Shown when adding a course is refused for lack of certification. Confirm opens the
     * certificate screen with the given cert and closes the dialog, and cancel only closes it. The
     * window is 80% of PIC_WIDTH wide and centered.
     */
    private void showCertConfrimDialog(final Cert cert) {
        final Dialog confrimDialog = new Dialog(getActivity());
        View content = LayoutInflater.from(getActivity()).inflate(R.layout.common_dialog_layout, null);
        confrimDialog.setContentView(content);

        TextView mTitleTV = (TextView) content.findViewById(R.id.dialog_title_tv);
        TextView mMessageTV = (TextView) content.findViewById(R.id.dialog_message_tv);
        Button mCancelBtn = (Button) content.findViewById(R.id.cancel_btn);
        Button mConfrimBtn = (Button) content.findViewById(R.id.confrim_btn);

        mTitleTV.setText("温馨提示");
        mMessageTV.setText(getString(R.string.need_cert_tip));

        mConfrimBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showCertifyActivity(cert);
                confrimDialog.dismiss();
            }
        });

        mCancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                confrimDialog.dismiss();
            }
        });

        Window win = confrimDialog.getWindow();
        win.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
        win.setLayout((int)(PIC_WIDTH * 0.8), LayoutParams.WRAP_CONTENT);
        win.setGravity(Gravity.CENTER);

        confrimDialog.show();
    }

    /**
     * Always lays out a four-slot row. It shows up to the first four photos and pads with
     * invisible cells so each cell keeps its size and position. With 2 photos, count is 2 and deff
     * is 2; with 6 photos, count is 4 and the rest are ignored.
     */
    private void initPhotoList(String[] photos, int height, int margin) {
    	// Clearing first stops repeated showUI calls from appending duplicate cells.
    	mPhotoListLL.removeAllViews();
		if (photos != null && photos.length != 0) {
	        // Undoes the 90dp minimum height that the empty branch may have set on an earlier
	        // call.
	        mPhotoListLL.setMinimumHeight(0);
			
	        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
	                height, height);
	        params.setMargins(margin, 0, margin, 0);

	        int count = 0;
	        int deff = 0;
	        if (photos.length < 4) {
	            count = photos.length;
	            deff = 4 - photos.length;
	        } else {
	            count = 4;
	        }
	        
	        for (int i = 0; i < count; i++) {
	            final String path = photos[i];
	            ImageView iv = new ImageView(getActivity());
	            iv.setScaleType(ScaleType.CENTER_CROP);
	            iv.setLayoutParams(params);
	            iv.setBackgroundColor(getResColor(R.color.common_bg_color));
	            // An empty key leaves a gray cell with no image request.
	            if(!TextUtils.isEmpty(path)) {
	            	// The URL is the host, then the key, then a size suffix that QiNiu.getUrl
	            	// derives from the cell height.
	            	String imagePath = YKConstance.QiNiu.HOST + path + QiNiu.getUrl(height);
            		ImageLoader.getInstance().displayImage(imagePath, iv, new SimpleImageLoadingListener() {
            			@Override
            			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            				super.onLoadingComplete(imageUri, view, loadedImage);
            				// Plays the show animation only once the bitmap has finished loading.
            				view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.image_show_anim));
            			}
            		});
            	}
	            
	            mPhotoListLL.addView(iv);
	        }
	
	        // 多余的占位宫格
	        if (deff > 0) {
	            for (int i = 0; i < deff; i++) {
	                ImageView iv = new ImageView(getActivity());
	                iv.setLayoutParams(params);
	                // INVISIBLE rather than GONE, so the placeholder still takes up space in the
	                // row.
	                iv.setVisibility(View.INVISIBLE);
	                mPhotoListLL.addView(iv);
	            }
	        }
		} else {
			// The empty state reserves 90dp so the section does not collapse.
			mPhotoListLL.setMinimumHeight(PhoneUtil.dpToPx(getResources(), 90));

			TextView noDataTV = new TextView(getActivity());
			noDataTV.setText(R.string.no_data_teacher);
			noDataTV.setTextColor(getResColor(R.color.gray_text_color));
			noDataTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			noDataTV.setGravity(Gravity.CENTER);

			mPhotoListLL.addView(noDataTV);
		}
    }

    /**
     * Opens the web-content screen on the fixed page that explains beans and points, with its
     * title.
     */
    private void showYidouWebView() {
        startActivity(new Intent(getActivity(), WebSetContentActivty.class)
                .putExtra("WebSet",
                        "http://www.artapp.example/mobile/ybean")
                .putExtra("Title", "艺考帮艺豆和积分体系说明"));
    }

    /**
     * Builds a new dialog on every call, so the form always opens with empty fields.
     */
    private void showAddCourseDialog() {
        mEditCourseDialog = createAddCourseDialog();
        if (mEditCourseDialog.isShowing()) {
            mEditCourseDialog.dismiss();
        }

        mEditCourseDialog.show();
    }

    /**
     * Builds the course form dialog. Close only dismisses it; confirm validates the six fields and
     * submits a Course.
     */
    private Dialog createAddCourseDialog() {
        final Dialog dialog = new Dialog(getActivity());
        View contentView = LayoutInflater.from(getActivity()).inflate(
                R.layout.add_course_layout, null);
        dialog.setContentView(contentView);
        // The content view consumes every touch that its children leave unhandled.
        contentView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        final EditText mTimeET = (EditText) contentView
                .findViewById(R.id.course_time_et);
        final EditText mNameET = (EditText) contentView
                .findViewById(R.id.course_name_et);
        final EditText mCountET = (EditText) contentView
                .findViewById(R.id.course_people_count_et);
        final EditText mPriceET = (EditText) contentView
                .findViewById(R.id.course_price_et);
        final EditText mDescET = (EditText) contentView
                .findViewById(R.id.course_desc_et);
        final EditText mObjET = (EditText) contentView
                .findViewById(R.id.course_obj_et);

        ((TextView) contentView.findViewById(R.id.title_tv)).setText("添加新课程");
        contentView.findViewById(R.id.close_iv).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        // If validation fails the dialog stays open, with the first missing field reported by a
        // toast.
        contentView.findViewById(R.id.confrim_btn).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String time = mTimeET.getText().toString();
                        String name = mNameET.getText().toString();
                        String count = mCountET.getText().toString();
                        String price = mPriceET.getText().toString();
                        String desc = mDescET.getText().toString();
                        String obj = mObjET.getText().toString();

                        // The arguments follow checkCourseInfo's parameter order: name, fee, size,
                        // time, obj, desc.
                        if (checkCourseInfo(name, price, count, time, obj, desc)) {
                            Course c = new Course();
                            c.name = name;
                            // The class-size field goes into num, and the price goes into fee.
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
        win.setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        win.setGravity(Gravity.CENTER);

        return dialog;
    }

    /**
     * Checks the fields in a fixed order and toasts only the first empty one. TextUtils.isEmpty
     * checks length only, so a field of spaces passes.
     */
    private boolean checkCourseInfo(String name, String fee, String size, String time, String obj, String desc) {
    	boolean isOk = false;
    	if(TextUtils.isEmpty(name)) {
    		CommonUtils.UIHelp.showShortToast("请填写课程名称");
    	} else if(TextUtils.isEmpty(fee)) {
    		CommonUtils.UIHelp.showShortToast("请填写课程费用");
    	} else if(TextUtils.isEmpty(size)) {
    		CommonUtils.UIHelp.showShortToast("请填写班级人数");
    	} else if(TextUtils.isEmpty(time)) {
    		CommonUtils.UIHelp.showShortToast("请填写学习时间");
    	}  else if(TextUtils.isEmpty(obj)) {
    		CommonUtils.UIHelp.showShortToast("请填写招生对象");
    	} else if(TextUtils.isEmpty(desc)) {
    		CommonUtils.UIHelp.showShortToast("简单介绍下该课程吧");
    	} else {
    		isOk = true;
    	}
    	
		return isOk;
	}

	/**
	 * Shows a loading dialog and closes it on either outcome. On code "0" it toasts success and
	 * puts the returned course at the top of the list. A non-"0" code produces no message.
	 */
	private void commitCourse(final Course c) {
        EventBus.getDefault().post(
                new ShowLoadingEvent(getActivity(), "添加中..."));

        YKRequesetApi.addCourse(c.name, c.fee, c.num, c.time, c.obj, c.desc, new RequestCallback() {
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

                CommonUtils.UIHelp.closeLoadingDialog();
                if (YKRequesetApi.isJsonResult(headers)) {
                	CourseResultBean bean = new Gson().fromJson(content, CourseResultBean.class);
                    if (bean != null) {
						if("0".equals(bean.code)) {
							EventBus.getDefault().post(new ShowToastEvent("添加成功"));
							// Forcing order_n to "0" makes addCourse hide the enrolment count on
							// the new row.
							bean.data.order_n = "0";
							addCourse(bean.data);
						}
					}
                }

            }
        });
    }

    /**
     * Shows the load-more progress text while a page is in flight.
     */
    private void showLoadingMore() {
        mLoadingProgress.setVisibility(View.VISIBLE);
        mLoadMoreTV.setText("加载中...");
    }

    /**
     * Restores the idle "tap to load more" text; queryBookList calls this on every outcome.
     */
    private void hideLoadingMore() {
        mLoadingProgress.setVisibility(View.INVISIBLE);
        mLoadMoreTV.setText("点击加载更多");
    }

    /**
     * Clears the strip, then shows the empty tip for a null or empty list, or one row per teacher
     * otherwise.
     */
    private void initOrgTeacherList(ArrayList<SimpleUser> teachers) {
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

    /**
     * 添加单个老师
     *
     * @param user
     */
    private void addOrgTeacher(final SimpleUser user) {
    	// Null entries in the teacher list are skipped.
    	if(user == null) {
    		return;
    	} 
    	
        View teacherView = LayoutInflater.from(getActivity()).inflate(
                R.layout.org_teacher_item_layout, null);
        OvalImageView headOIV = (OvalImageView) teacherView
                .findViewById(R.id.head_oiv);
        TextView teacherNameTV = (TextView) teacherView
                .findViewById(R.id.teacher_name_tv);

        final String headKey = user.avatar;
        // Uses the same avatar URL rule as the header in showUI.
        String headPath = YKConstance.QiNiu.HOST + headKey + "-AvatarThumb";
		if(!TextUtils.isEmpty(headKey) && headKey.startsWith("http")) {
			headPath = headKey;
		}
        ImageLoader.getInstance().displayImage(headPath, headOIV);
        // Tapping any teacher opens the whole teacher list rather than that one teacher.
        teacherView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showOrginaztionTeacherActivity();
            }
        });
        teacherNameTV.setText(user.name);
        mOrgTeacherLL.addView(teacherView);
    }

    /**
     * Reads a Book under "BookBean" and a change type under "ChangeType". The default type 1
     * appends a row, 0 refreshes the matching row, and any other value is ignored.
     */
    class NewBookBoradcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra yields null, and both addBook and updateBook return at once on null.
            Book book = (Book) intent.getSerializableExtra("BookBean");
            int type = intent.getIntExtra("ChangeType", 1);
            if (type == 1) {
                addBook(book);
            } else if (type == 0) {
                updateBook(book);
            }
        }

    }

    /**
     * Appends a row for one book at the bottom of mBookLL. Only the views change; the books list
     * is not touched here. The tag holds the book id, which updateBook and removeBookView match
     * on.
     */
    public void addBook(final Book data) {
        if (data != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins are in pixels, so this leaves a 1px divider gap above each row.
            params.setMargins(0, 1, 0, 0);

            View bookView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.book_item_layout, null);
            bookView.setTag(data.id);
            bookView.setLayoutParams(params);
            final Button mBuyBtn = (Button) bookView
                    .findViewById(R.id.do_buy_btn);
            ImageView mBookCoverIV = (ImageView) bookView
                    .findViewById(R.id.book_icon_iv);
            TextView mBookNameTV = (TextView) bookView
                    .findViewById(R.id.book_name_tv);
            TextView mBookPriceTV = (TextView) bookView
                    .findViewById(R.id.book_price_tv);
            TextView mBookLevelTV = (TextView) bookView
                    .findViewById(R.id.book_level_tv);
            TextView mBookDescTV = (TextView) bookView
                    .findViewById(R.id.book_desc_tv);

            // The cover is requested at a width of 200 through the QiNiu suffix.
            String bookCoverPath = YKConstance.QiNiu.HOST + data.pic
                    + QiNiu.getImageUrlInWidth(200);
            ImageLoader.getInstance().displayImage(bookCoverPath, mBookCoverIV);
            String level = data.level == null ? "" : data.level.name;

            mBookNameTV.setText(data.name);
            mBookPriceTV.setText(String.format("￥%s元", data.fee));
            mBookLevelTV.setText(level);
            mBookDescTV.setText(data.desc);

            // A book is buyable only if its url is non-empty and begins with the literal prefix
            // "http:".
            boolean canBuy = !TextUtils.isEmpty(data.url) && data.url.startsWith("http:");
            if (canBuy) {
                // A non-buyable book gets a gray, disabled button; a disabled button receives no
                // clicks, so the listener below fires only when buyable.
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
                    showAddOrEditBookActivity(data);
                }
            });

            // A long press opens the delete dialog titled with the book name. Returning true
            // consumes the press so the normal click does not also fire.
            bookView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showDeleteItemDialog(data.name, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteBook(data.id);
                        }
                    });
                    return true;
                }
            });

            mBookLL.addView(bookView);
            mBookLL.invalidate();
        }
    }

    /**
     * Finds the row whose tag equals the book's id and rewrites its texts, cover and listeners;
     * with no match nothing changes. Unlike addBook, it shows or hides the buy button instead of
     * recoloring it.
     */
    private void updateBook(final Book book) {
        if (book != null) {
            String bookId = book.id;

            View bookView = null;

            for (int i = 0; i < mBookLL.getChildCount(); i++) {
                View child = mBookLL.getChildAt(i);
                // The cast relies on every child of mBookLL carrying a String id tag set by
                // addBook.
                String id = (String) child.getTag();
                if (id.equals(bookId)) {
                    bookView = child;
                    break;
                }
            }

            if (bookView != null) {
                Button mBuyBtn = (Button) bookView
                        .findViewById(R.id.do_buy_btn);
                ImageView mBookCoverIV = (ImageView) bookView
                        .findViewById(R.id.book_icon_iv);
                TextView mBookNameTV = (TextView) bookView
                        .findViewById(R.id.book_name_tv);
                TextView mBookPriceTV = (TextView) bookView
                        .findViewById(R.id.book_price_tv);
                TextView mBookLevelTV = (TextView) bookView
                        .findViewById(R.id.book_level_tv);
                TextView mBookDescTV = (TextView) bookView
                        .findViewById(R.id.book_desc_tv);

                String bookCoverPath = YKConstance.QiNiu.HOST + book.pic
                        + QiNiu.getImageUrlInWidth(200);
                ImageLoader.getInstance().displayImage(bookCoverPath,
                        mBookCoverIV);
                String level = book.level == null ? "" : book.level.name;

                mBookNameTV.setText(book.name);
                mBookPriceTV.setText(String.format("￥%s元", book.fee));
                mBookLevelTV.setText(level);
                mBookDescTV.setText(book.desc);
                bookView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAddOrEditBookActivity(book);
                    }
                });

                boolean canBuy = !TextUtils.isEmpty(book.url) && book.url.startsWith("http:");
                mBuyBtn.setVisibility(canBuy ? View.VISIBLE : View.GONE);
                mBuyBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showBookUrl(book.url);
                    }
                });
            }
        }
    }

    /**
     * A full page keeps load more visible and a short page hides it. For example, a page of 7
     * books hides it.
     */
    private void addMoreBook(ArrayList<Book> books) {
        loadMoreView.setVisibility((books != null && books.size() == LIMIT) ? View.VISIBLE : View.GONE);
        if (books != null && books.size() != 0) {
            for (Book book : books) {
                addBook(book);
            }
        }
    }

    /**
     * Opens the book's purchase url in the web-content screen.
     */
    private void showBookUrl(String url) {
        startActivity(new Intent(getActivity(), WebSetContentActivty.class)
                .putExtra("Title", "书籍详情")
                .putExtra("WebSet", url)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /**
     * On code "0" it toasts, removes the row and dismisses the current delete dialog. Any other
     * code toasts the server msg, and a failure is only logged, so in both cases the dialog stays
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
            public void onSuccess(int statusCode, Header[] headers,
                    String content) {
                super.onSuccess(statusCode, headers, content);
                LogUtil.i(TAG, content);

                if (YKRequesetApi.isJsonResult(headers)) {
                    BaseBean result = new Gson().fromJson(content,
                            BaseBean.class);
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
     * Removes the first child whose tag equals the id. Breaking right after the removal avoids
     * walking indices that have shifted.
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

    /**
     * Requests one page of vuid's books at the skip offset with LIMIT, both sent as strings.
     * mLoadMode is read when the reply arrives, not when the request is sent.
     */
    private void queryBookList() {
        YKRequesetApi.queryBookList(vuid, String.valueOf(skip), String.valueOf(LIMIT),
                new RequestCallback() {
                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        LogUtil.e(TAG, content);

                        hideLoadingMore();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            String content) {
                        super.onSuccess(statusCode, headers, content);
                        LogUtil.i(TAG, content);

                        if (YKRequesetApi.isJsonResult(headers)) {
                            BookBean bean = new Gson().fromJson(
                                    content, BookBean.class);
                            if (bean != null) {
                                if ("0".equals(bean.code)) {
                                    if (mLoadMode == REFRESH) {
                                        // On refresh the reply list becomes the held list and the
                                        // rows are rebuilt.
                                        books = bean.data;
                                        initBookList(books);
                                    } else if (mLoadMode == MORE) {
                                        // On load more the reply is appended to the held list and
                                        // its rows are added below the existing ones.
                                        for (Book book : bean.data) {
                                            books.add(book);
                                        }

                                        addMoreBook(bean.data);
                                    }
                                }
                            }
                        }

                        // Runs on every success path, so the indicator is reset even when the
                        // reply is not usable.
                        hideLoadingMore();
                    }
                });
    }

    /**
     * A null or empty list leaves the existing rows untouched. Because addCourse inserts at index
     * 0, server order [A, B, C] is displayed as C, B, A.
     */
    private void initCourseList(ArrayList<Course> courseList) {
        if (courseList != null && courseList.size() != 0) {
            mCourseLL.removeAllViews();

            for (Course c : courseList) {
                addCourse(c);
            }
        }
    }
    
    /**
     * 一个课程
     * 
     * @param course
     */
	private void addCourse(final Course course) {
	    // Builds one course row, tagged with the course id, and inserts it at the top of
	    // mCourseLL.
	    if(course != null) {
	        View courseView = LayoutInflater.from(getActivity()).inflate(R.layout.course_item_layout, null);
	        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	        // A 4dp bottom margin separates consecutive course rows.
	        params.setMargins(0, 0, 0, PhoneUtil.dpToPx(getResources(), 4));
	        courseView.setLayoutParams(params);
	        // The id tag is what removeCourseView and updateCourseItem match on.
	        courseView.setTag(course.id);
	
	        TextView mNameTV = (TextView) courseView
	                .findViewById(R.id.course_name_tv);
	        TextView mPriceTV = (TextView) courseView
	                .findViewById(R.id.course_price_tv);
	        TextView mCountTV = (TextView) courseView
	                .findViewById(R.id.course_count_tv);
	        TextView mNumTV = (TextView) courseView
	                .findViewById(R.id.course_num_tv);
	        TextView mTimeTV = (TextView) courseView
	                .findViewById(R.id.course_time_tv);
	        TextView mObjTV = (TextView) courseView
	                .findViewById(R.id.course_obj_tv);
	
	        mCountTV.setText(String.format("%s人报名", course.order_n));
	        // The enrolment count shows only when order_n is not exactly "0".
	        mCountTV.setVisibility("0".equals(course.order_n) ? View.GONE : View.VISIBLE);

	        Button mReportBtn = (Button) courseView.findViewById(R.id.do_report_btn); 
	        mReportBtn.setVisibility(View.GONE);
	        if (YKApplication.getInstance().isLogin() && YKApplication.getInstance().getUserInfo().data.itr != 0) {
	        	mReportBtn.setVisibility(View.GONE);
			}

	        courseView.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                showCourseDetailActivit(course);
	            }
	        });
	        // A long press opens the shared delete dialog for this course.
	        courseView.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showDeleteItemDialog(course.name, new OnClickListener() {
						@Override
						public void onClick(View v) {
							deleteCourse(course.id);
						}
					});
					return true;
				}
			});
	
	        mNameTV.setText(course.name);
	        mNumTV.setText(course.num);
	        mTimeTV.setText(course.time);
	        mObjTV.setText(course.obj);
	        // An empty fee leaves the layout's default price text.
	        if (!TextUtils.isEmpty(course.fee)) {
	            // Adds the currency sign only when it is missing, so "300" becomes "￥300" and
	            // "￥300" stays as it is.
	            mPriceTV.setText(course.fee.startsWith("￥") ? course.fee : String.format("￥%s", course.fee));
	        }
	
	        // Index 0 puts the newest row first, which is where a course from commitCourse
	        // appears.
	        mCourseLL.addView(courseView, 0);
	    }
	}

    /**
     * Opens the topic-photo list in "other user" mode with load type 10 for vuid.
     */
    private void showHuatiActivity() {
        startActivity(new Intent(getActivity(), SelfHuatiPhotoActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("IsOther", true)
                .putExtra("LoadType", 10)
                .putExtra("VuId", vuid));
    }

    /**
     * Unlike the other screens opened here, this one uses FLAG_ACTIVITY_NEW_TASK.
     */
    private void showCommentedActitivy(String vuid) {
        startActivity(new Intent(getActivity(), TeacherCommentedActivity.class)
                .putExtra("Vuid", vuid).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private void showMyCollect(String vuid) {
        startActivity(new Intent(getActivity(), UserCollectActivity.class)
                .putExtra("Vuid", vuid)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    private void showFollowedActivity() {
        startActivity(new Intent(getActivity(), UserFollowedActivity.class)
                .putExtra("Vuid", vuid)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    private void showFansActivity() {
        startActivity(new Intent(getActivity(), UserFansActivity.class)
                .putExtra("Vuid", vuid).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /**
     * A null book opens the screen empty for adding; a non-null book opens it for editing that
     * book.
     */
    private void showAddOrEditBookActivity(Book book) {
        startActivity(new Intent(getActivity(), AddOrEditBookActivity.class)
                .putExtra("IsSelf", true)
                .putExtra("BookBean", book)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /**
     * Stores the newly built dialog in mDeleteItemDialog, so the delete callbacks dismiss the one
     * the user is looking at.
     */
    private void showDeleteItemDialog(String title, OnClickListener onDeleteClick) {
        mDeleteItemDialog = createDeleteItemDialog(title, onDeleteClick);
        if (mDeleteItemDialog.isShowing()) {
            mDeleteItemDialog.dismiss();
        }

        mDeleteItemDialog.show();
    }

    /**
     * Sized to 70% of the screen width, which is recomputed here instead of reading PIC_WIDTH.
     */
    private Dialog createDeleteItemDialog(String title, OnClickListener onDeleteClick) {
        final Dialog dialog = new Dialog(getActivity());
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.delete_item_dialog_layout, null);
        dialog.setContentView(root);

        Window win = dialog.getWindow();
        win.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
        win.setLayout((int) (PhoneUtil.getPICSize(getActivity().getWindowManager()).x * 0.7), LayoutParams.WRAP_CONTENT);
        win.setGravity(Gravity.CENTER);

        root.findViewById(R.id.close_iv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView titleTV = (TextView) root.findViewById(R.id.title_tv);
        titleTV.setText(title);
        // The delete button does not dismiss the dialog itself; the dialog closes only after the
        // server confirms.
        root.findViewById(R.id.delete_tv).setOnClickListener(onDeleteClick);

        return dialog;
    }

    /**
     * Mirrors deleteBook for a course row.
     */
    private void deleteCourse(final String courseId) {
        YKRequesetApi.deleteCourse(courseId, new RequestCallback() {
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

                if (YKRequesetApi.isJsonResult(headers)) {
                    BaseBean result = new Gson().fromJson(content,
                            BaseBean.class);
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
     * Finds the course row with a matching id and writes the given strings as they are, without
     * the currency or count formatting that addCourse applies.
     */
    private void updateCourseItem(String id, String name, String fee,
            String count, String num, String time, String obj) {
        for (int i = 0; i < mCourseLL.getChildCount(); i++) {
            View child = mCourseLL.getChildAt(i);
            String cId = (String) child.getTag();
            if (cId.equals(id)) {
                TextView mNameTV = (TextView) child.findViewById(R.id.course_name_tv);
                TextView mPriceTV = (TextView) child.findViewById(R.id.course_price_tv);
                TextView mCountTV = (TextView) child.findViewById(R.id.course_count_tv);
                TextView mNumTV = (TextView) child.findViewById(R.id.course_num_tv);
                TextView mTimeTV = (TextView) child.findViewById(R.id.course_time_tv);
                TextView mObjTV = (TextView) child.findViewById(R.id.course_obj_tv);

                mNameTV.setText(name);
                mPriceTV.setText(fee);
                mCountTV.setText(count);
                mNumTV.setText(num);
                mTimeTV.setText(time);
                mObjTV.setText(obj);
                break;
            }
        }
    }

    /**
     * A null or empty list leaves the rows and the load-more visibility unchanged. Otherwise it
     * clears the rows, shows load more only when exactly LIMIT books arrived, and adds each book.
     */
    private void initBookList(ArrayList<Book> books) {
        if (books != null && books.size() != 0) {
        	mBookLL.removeAllViews();
        	
        	loadMoreView.setVisibility(books.size() == LIMIT ? View.VISIBLE : View.GONE);
        	
            for (Book book : books) {
                addBook(book);
            }
        }
    }

    private void showCourseDetailActivit(Course c) {
        startActivity(new Intent(getActivity(), CourseDetailActivity.class)
                .putExtra("IsSelf", true)
                .putExtra("Course", c)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /**
     * Opens the large-image screen for an image key with downloading turned off.
     */
    private void showSingleLagerImage(String key, boolean isShowHead) {
        startActivity(new Intent(getActivity(), LagerImageActivity.class)
                .putExtra("ImageKey", key)
                .putExtra("ShowHead", isShowHead)
                .putExtra("CanDownload", false)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        getActivity().overridePendingTransition(-1, -1);
    }

    private void showStudioDescActivity(Cover cover, String desc) {
        startActivity(new Intent(getActivity(), StudioDescriptActivity.class)
                .putExtra("IsSelf", true)
                .putExtra("Cover", cover)
                .putExtra("Descript", desc)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    private void showStudioEnvActivity(ArrayList<String> env) {
        startActivity(new Intent(getActivity(), StudioEnvActivity.class)
                .putExtra("Env", env)
                .putExtra("IsSelf", true)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    private void showStudioResultActivity() {
        startActivity(new Intent(getActivity(), StudioResultActivity.class)
                .putExtra("IsSelf", true)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    private void showStudioContactActivity() {
        // Passes a null contact when no center reply has been parsed yet.
        startActivity(new Intent(getActivity(), StudioContactActivity.class)
                .putExtra("IsSelf", true)
                .putExtra(StudioContactActivity.CONTACT, centerBean == null ? null : centerBean.data.contact)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    private void showCertifyActivity(Cert cert) {
        startActivity(new Intent(getActivity(), TeacherCertificateActivity.class)
                .putExtra("Cert", cert)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    private void showPhotosActivity() {
        startActivity(new Intent(getActivity(), TeacherPhotoActivity.class)
                .putExtra("TeacherId", vuid)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    private void showOrginaztionTeacherActivity() {
        // Does nothing until the center data, whose id is passed as Vuid, is available.
        if (centerBean == null || centerBean.data == null) return;
        startActivity(new Intent(getActivity(), OrginazationTeacherActivity.class)
        .putExtra("IsSelf", true)
        .putExtra("Vuid", centerBean.data.id).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    private void showEditInfoActivity() {
        startActivity(new Intent(getActivity(), EditUserInfoActivity.class)
                .putExtra("ShowMain", false)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    private void showSettingActivity() {
        startActivity(new Intent(getActivity(), SettingsActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /**
     * The edit sheet is built lazily once and then reused.
     */
    private void showEditDialog() {
        if (mEditDialog == null) {
            mEditDialog = createEditDialog();
        }
        if (mEditDialog.isShowing()) {
            mEditDialog.dismiss();
        }

        mEditDialog.show();
    }

    /**
     * Public entry point that loads the bitmap at the given file path, closes the edit sheet if it
     * is showing, and sets the bitmap as the cover image.
     */
    public void updateCoverImage(String path) {
        Bitmap bm = ImageUtil.loadImageBitmap(path, 1000);
        if (mEditDialog != null && mEditDialog.isShowing()) {
            mEditDialog.dismiss();
        }
        mCoverIV.setImageBitmap(bm);
    }

    /**
     * Builds a full-width bottom sheet with no title that closes on an outside touch. The cover,
     * cert and favorites items are hidden; base info, settings and photos each open their screen
     * and then dismiss the sheet.
     */
    private Dialog createEditDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = dialog.getLayoutInflater().inflate(
                R.layout.teacher_edit_layout, null);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(true);
        contentView.findViewById(R.id.close_dialog_iv).setOnClickListener(
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        contentView.findViewById(R.id.cover_item).setVisibility(View.GONE);
        contentView.findViewById(R.id.base_info_item).setOnClickListener(
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showEditInfoActivity();
                        dialog.dismiss();
                    }
                });
        contentView.findViewById(R.id.cert_item).setVisibility(View.GONE);
        contentView.findViewById(R.id.setting_item).setOnClickListener(
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSettingActivity();
                        dialog.dismiss();
                    }
                });
        contentView.findViewById(R.id.photos_item).setOnClickListener(
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPhotosActivity();
                        dialog.dismiss();
                    }
                });
        contentView.findViewById(R.id.fav_item).setVisibility(View.GONE);

        Window win = dialog.getWindow();
        win.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
        win.setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        win.setGravity(Gravity.BOTTOM);
        win.setWindowAnimations(R.style.dialog_in_out_animation);
        return dialog;
    }

    /**
     * Dispatches section clicks by view id. The cases that need centerBean stop silently while it
     * or its data is null.
     */
    class ModeOnClickLIstener implements OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cert_count_tv:
                    showCertifyActivity(null);
                    break;

                case R.id.refresh_book_iv:
                    // Resetting the offset and mode before querying makes the reply replace the
                    // list instead of appending to it.
                    skip = 0;
                    mLoadMode = REFRESH;
                    queryBookList();
                    break;

                case R.id.edit_book_ib:
                    showAddOrEditBookActivity(null);
                    break;

                case R.id.huati_view:
                    showHuatiActivity();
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

                case R.id.studio_desc_view:
                    if (centerBean == null || centerBean.data == null) break;
                    showStudioDescActivity(centerBean.data.cover, centerBean.data.intro);
                    break;

                case R.id.studio_env_view:
                    if (centerBean == null || centerBean.data == null) break;
                    showStudioEnvActivity(centerBean.data.env);
                    break;

                case R.id.studio_result_view:
                    showStudioResultActivity();
                    break;

                case R.id.studio_contance_view:
                    showStudioContactActivity();
                    break;

                case R.id.photo_touch_view:
                    showPhotosActivity();
                    break;

                case R.id.edit_course_ib:
                    if (centerBean == null || centerBean.data == null) break;
                    // A cross-certified organization gets the add-course form; otherwise the
                    // confirmation dialog points it to certification.
                    if (CommonUtils.isCrossCerted(centerBean.data.cert)) {
                        showAddCourseDialog();
                    } else {
                        showCertConfrimDialog(centerBean.data.cert);
                    }

                    break;

                default:
                    break;
            }
        }

    }

}
