/*
 * Displays one public comment photo with its author, and below it a pull-to-refresh list of answer
 * comments. The viewer can post text or voice comments, like, collect, report, download and share
 * the photo; the photo's owner can also accept or thank comments or delete the photo. The photo
 * record arrives as the "PhotoData" extra in initData. Each onResume, pull-down, broadcast and
 * successful accept or send calls queryAnswerList, whose success stores the answers in
 * mDetailBean, redraws the header through showUI and feeds AnswerItemAdapter. mDetailBean is the
 * state these handlers share, and mHandler, built at the end of initViews, carries work from
 * network, audio and share callbacks back to the main thread.
 */
package com.elrovo.activitys;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.gauss.speex.encode.SpeexDecoder;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKDownloadHelper;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.BaseBean;
import com.elrovo.artist.bean.PublicDetailBean;
import com.elrovo.artist.bean.PublicDetailBean.Data;
import com.elrovo.artist.customview.CommentView;
import com.elrovo.artist.customview.ExceptionView;
import com.elrovo.artist.customview.OvalImageView;
import com.elrovo.base.BaseActivity;
import com.elrovo.base.YKApplication;
import com.elrovo.constance.YKConstance;
import com.elrovo.constance.YKConstance.QiNiu;
import com.elrovo.constance.YKRequestCode;
import com.elrovo.dialog.YKDialogActivity;
import com.elrovo.event.ShowLoadingEvent;
import com.elrovo.event.ShowToastEvent;
import com.elrovo.utils.AudioUtil;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.CommonUtils.FileUtil;
import com.elrovo.utils.CommonUtils.OnDownloadFinishListener;
import com.elrovo.utils.CommonUtils.OnUpdateFinishListener;
import com.elrovo.utils.CommonUtils.PhoneUtil;
import com.elrovo.utils.CommonUtils.StringUtil;
import com.elrovo.utils.CommonUtils.UIHelp;
import com.elrovo.utils.LogUtil;
import com.elrovo.utils.SpeexRecordHelper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.apache.http.Header;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 
 * @Description:<p>大众评的评详情</p>
 */
public class PulbicCommentDetailActivity extends BaseActivity
{
	/** 采纳 */
	private static final String ACCEPT = "2";
	/**
	 * ACCEPTED and THANKED equal the adopt values 2 and 1 that the adapter tests as literals (2
	 * shows the accepted icon, 1 the thanked label); the string constants ACCEPT and THANKS carry
	 * the same numbers as the act value sent to the server.
	 */
	public static final int ACCEPTED = 2;
	/**
	 * Broadcast action this screen listens for; a sender may add a string "ACT" extra, which
	 * DataChangedBroadReceiver parses into photoData.act before reloading the answers.
	 */
	public static final String DATA_CHANGED_ACTION = "com.elrovo.PublicCommentDataChangedAction";
	public static final int EMPTY = 0;
	/** 上滑超过该距离取消录音 */
	public static final int MAX_MOVE_Y = 150;
	/** 最长录音时长 */
	public static final int MAX_RECORD_DURATION = 120000;
	/** 最短录音时长 */
	public static final int MIN_RECORD_DURATION = 2000;
	public static final String NEED_UPDATE = "NeedUpdata";
	public static final String POSITION = "Position";
	/** 文字点评 */
	public static final int TEXT = 0;
	public static final int THANKED = 1;
	/** 感谢 */
	private static final String THANKS = "1";
	/** 语音点评 */
	public static final int VOICE = 1;
	/** 数据变化广播接收 */
	private DataChangedBroadReceiver dataChangedBroadReceiver;
	/** 上一个页面传过来的位置 */
	private int cardPosition = -1;
	/** 图片布局高度 */
	private int mPhotoLayoutHeight;
	/** 列表刷新控件 */
	private PullToRefreshListView mRefreshView;
	/** 点评详情列表 */
	private ListView mAnswerListView;
	/** 头部详情布局 */
	private View mPhotoLayoutView;
	/** 图片加载异常view */
	private ExceptionView mExceptionView;
	/** 用户头像 */
	private OvalImageView mUserHeadOIV;
	/** 用户昵称 */
	private TextView mUserNameTV;
	/** 用户角色 */
	private TextView mUserRoleTV;
	/** 用户地址 */
	private TextView mUserAddressTV;
	/** 时间 */
	private TextView mTimeTV;
	/** 文字输入父布局 */
	private View mTextInputView;
	/** 图片描述 */
	private TextView mPhotoDesciptTV;
	/** 图片 */
	private ImageView mUserphotoIV;
	/** 全屏显示图片 */
	private PhotoView mFullScreanPhotoView;
	/** 文字输入 */
	private EditText mTextCommentET;
	/** 图片点评标签显示区 */
	private CommentView mCommentTagView;
	// -------- 输入模式切换----------
	/** 按键切换输入模式 */
	private ImageView switchInutModeView;
	/** 发送文字 */
	private View mSendTextView;
	// -------- 上面同下面不能同时显示--------
	/** 语音输入 */
	private TextView mWordInputTV;
	/** 录制时间 */
	private TextView mRecordDutationTV;
	/** 语音输入触摸区域 */
	private View mWordInputTouchView;
	/** 语音输入提示区域 */
	private View mWordInputTipView;
	/** 取消,发送录音提示语 */
	private TextView mRecordingStatuTV;
	/** 录音中区域 */
	private View mRecordingView;
	// ---------底部用户操作-----------
	/** 赞 */
	private TextView mZanTV;
	/** 收藏 */
	private TextView mCollectTV;
	// -------其他变量-------
	/** 根据屏幕宽度适配宽高后的图片高 */
	private int PIC_HEIGHT;
	/** 根据屏幕宽度适配宽高后的图片宽 */
	private int PIC_WIDTH;
	/** 详情页加载界面 */
	private View mImageLoadingView;
	/** 图片加载进度条 */
	private ProgressBar mImageLoadingPB;
	/** 进度条刻度 */
	private TextView mImageLoadingTV;
	/** 分享窗口 */
	private Dialog shareDialog;
	/** Dialog选项窗 */
	private Dialog mOptionDialog;
	/** 图片D举报窗口 */
	private Dialog mReportPhotoDialog;
	/** 点评举报 */
	private Dialog mReportDialog;
	/** 总数据 */
	private PublicDetailBean mDetailBean;
	/** 用于分享的分享处理类 */
	private OnekeyShare mOnekeyShare;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_comment_detail_layout);
		// The receiver registered here is unregistered in onDestroy, so the two stay paired over
		// the activity's life.
		dataChangedBroadReceiver = new DataChangedBroadReceiver();
		registerReceiver(dataChangedBroadReceiver, new IntentFilter(DATA_CHANGED_ACTION));
		// initViews needs the content view set above; initData then builds mDetailBean from the
		// intent. No request is made here: the first answer query comes from onResume, which runs
		// after onCreate.
		initViews();
		initData();
	}
	
	/**
	 * Reacts to DATA_CHANGED_ACTION by optionally taking a new act value from the intent and then
	 * re-querying the answers, so changes made on another screen show up here.
	 */
	class DataChangedBroadReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// act stays empty for a null intent, and getStringExtra gives null when the extra is
			// missing; TextUtils.isEmpty treats both as empty, so act is left untouched and only
			// the list reloads.
			String act = "";
			if (intent != null)
			{
				act = intent.getStringExtra("ACT");
			}
			if (!TextUtils.isEmpty(act))
			{
				// act 3 moves the adapter's accept column into its after-acceptance branch; the
				// extra must be a decimal integer string, or Integer.parseInt throws
				// NumberFormatException.
				mDetailBean.photoData.act = Integer.parseInt(act);
			}
			queryAnswerList();
		}
		
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Balances the registerReceiver call made in onCreate.
		unregisterReceiver(dataChangedBroadReceiver);
	}
	
	private void initData()
	{
		Intent intent = getIntent();
		// A fresh bean is built on every create. photoData comes from the serialized "PhotoData"
		// extra and holds the id queryAnswerList needs, since that method returns early while
		// photoData is null; data and now are filled later by the query.
		mDetailBean = new PublicDetailBean();
		if (intent != null)
		{
			mDetailBean.photoData = (PublicDetailBean.PhotoData) intent.getSerializableExtra("PhotoData");
			// cardPosition stays -1 when the caller passed no "Position" extra.
			cardPosition = intent.getIntExtra("Position", -1);
		}
	}
	
	private void showUI()
	{
		
		// Redraws the header from mDetailBean. Its only caller is the success path of
		// queryAnswerList, so the header shows the photoData held in memory, including like,
		// collect and act values changed locally.
		String headKey = mDetailBean.photoData.user.avatar;
		// The avatar field is either a storage key, turned into a thumbnail URL by prefixing
		// QiNiu.HOST and adding "-AvatarThumb", or an address already starting with "http", which
		// is used unchanged.
		String headPath = QiNiu.HOST + headKey + "-AvatarThumb";
		if (!TextUtils.isEmpty(headKey) && headKey.startsWith("http"))
		{
			headPath = mDetailBean.photoData.user.avatar;
		}
		ImageLoader.getInstance().displayImage(headPath, mUserHeadOIV);
		mUserHeadOIV.setOnClickListener(new ShowUserCenterListener(mDetailBean.photoData.user));
		
		String userName = mDetailBean.photoData.user.name;
		String userRole = mDetailBean.photoData.user.role;
		String userAddress = mDetailBean.photoData.user.address;
		String userStudio = mDetailBean.photoData.user.studio;
		// A missing role or address falls back to a string resource and a null studio becomes
		// empty, so the format calls below never print "null".
		if (TextUtils.isEmpty(userRole))
		{
			userRole = getString(R.string.default_role);
		}
		if (TextUtils.isEmpty(userAddress))
		{
			userAddress = getString(R.string.default_address);
		}
		if (userStudio == null)
		{
			userStudio = "";
		}
		mUserNameTV.setText(userName);
		mUserRoleTV.setText(String.format("(%s)", userRole));
		// The studio name is appended only for a logged-in viewer whose user info has itr 0; every
		// other viewer, logged in or not, sees the address alone.
		if (YKApplication.getInstance().isLogin())
		{
			if (YKApplication.getInstance().getUserInfo().data.itr == 0)
			{
				mUserAddressTV.setText(String.format("%s %s", userAddress, userStudio));
			}
			else
			{
				mUserAddressTV.setText(userAddress);
			}
		}
		else
		{
			mUserAddressTV.setText(userAddress);
		}
		mTimeTV.setText(mDetailBean.photoData.publishTime);
		
		// The photo URL is the host, the picture key and a width-dependent suffix from
		// QiNiu.getUrlByPicWidth; it is final so the loading callbacks below can use it.
		final String photoPath = QiNiu.HOST + mDetailBean.photoData.pic + QiNiu.getUrlByPicWidth();
		
		DisplayImageOptions options = YKApplication.getInstance().getImageLoadOption();
		// Loads the header photo with the app's display options; onLoadingStarted shows the
		// progress overlay and onLoadingComplete hides it again.
		ImageLoader.getInstance().displayImage(photoPath, mUserphotoIV, options, new SimpleImageLoadingListener()
		{
			@Override
			public void onLoadingStarted(String imageUri, View view)
			{
				super.onLoadingStarted(imageUri, view);
				mImageLoadingView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
			{
				super.onLoadingComplete(imageUri, view, loadedImage);
				// The fade-in animation plays only when the ImageView holds no drawable at this
				// point, so a view already showing an image is not animated again.
				if (mUserphotoIV.getDrawable() == null)
				{
					view.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.image_show_anim));
				}
				
				// The full-screen PhotoView is filled from the same URL only once the header copy
				// has finished loading.
				ImageLoader.getInstance().displayImage(photoPath, mFullScreanPhotoView);
				
				// scaleBitmap sets the bitmap itself and resizes the ImageView to fit inside the
				// header box.
				scaleBitmap(mUserphotoIV, loadedImage, mDetailBean.data);
				
				hideImageLoadingView();
			}
		}, new ImageLoadingProgressListener()
		{
			@Override
			public void onProgressUpdate(String imageUri, View view, final int current, final int total)
			{
				// Progress is posted to mHandler before the progress views are touched, so the
				// update runs on the main thread whichever thread reports it.
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						showImageLoadingView(current, total);
					}
				});
			}
		});
		
		// An empty description hides its text view entirely instead of leaving a blank line.
		if (TextUtils.isEmpty(mDetailBean.photoData.text))
		{
			mPhotoDesciptTV.setVisibility(View.GONE);
		}
		else
		{
			mPhotoDesciptTV.setText(mDetailBean.photoData.text);
		}
		
		// like_s and fav_s are string flags where "1" means the viewer has already liked or
		// collected the photo; any other value shows the unset state.
		if ("1".equals(mDetailBean.photoData.like_s))
		{
			mZanTV.setSelected(true);
		}
		else
		{
			mZanTV.setSelected(false);
		}
		if (mDetailBean.photoData.fav_s.equals("1"))
		{
			mCollectTV.setText("已收藏");
			mCollectTV.setSelected(true);
		}
		else
		{
			mCollectTV.setText("收藏");
			mCollectTV.setSelected(false);
		}
	}
	
	@Override
	public void clearMemory()
	{
		super.clearMemory();
	}
	
	/** 根据宽高缩放 */
	private void scaleBitmap(ImageView mUserPhotoIV, Bitmap loadedImage, ArrayList<Data> answerList)
	{
		// PIC_HEIGHT and PIC_WIDTH are computed from PhoneUtil.getPICSize on first use and kept in
		// these fields; zero means not yet set.
		if (PIC_HEIGHT == 0)
		{
			PIC_HEIGHT = PhoneUtil.getPICSize(getWindowManager()).y;
		}
		if (PIC_WIDTH == 0)
		{
			PIC_WIDTH = PhoneUtil.getPICSize(getWindowManager()).x;
		}
		final int bmWidth = loadedImage.getWidth();
		final int bmHeight = loadedImage.getHeight();
		LogUtil.i(TAG, "原图宽=" + bmWidth + ";原图高=" + bmHeight);
		LogUtil.i(TAG, "控件高=" + mPhotoLayoutHeight);
		// Aspect ratios are compared at three decimals, rounded half up. With PIC_WIDTH 1080 and
		// mPhotoLayoutHeight 1152 the box ratio is 0.9375, stored as 0.938. A 2000x1000 bitmap has
		// ratio 2.000, wider than the box, so it is scaled by 1080/2000 = 0.540 to 1080x540. An
		// 800x1600 bitmap has ratio 0.500, so it is scaled by 1152/1600 = 0.720 to 576x1152.
		float bmWHscales = new BigDecimal(bmWidth).divide(new BigDecimal(bmHeight), 3, BigDecimal.ROUND_HALF_UP).floatValue();
		float screanWHscales = new BigDecimal(PIC_WIDTH).divide(new BigDecimal(mPhotoLayoutHeight), 3, BigDecimal.ROUND_HALF_UP).floatValue();
		float imgSc = 1;
		int lastWidth = 0;
		int lastHeight = 0;
		if (bmWHscales > screanWHscales)
		{
			imgSc = new BigDecimal(PIC_WIDTH).divide(new BigDecimal(bmWidth), 3, BigDecimal.ROUND_HALF_UP).floatValue();
			lastWidth = PIC_WIDTH;
			lastHeight = (int) (bmHeight * imgSc);
		}
		else
		{
			imgSc = new BigDecimal(mPhotoLayoutHeight).divide(new BigDecimal(bmHeight), 3, BigDecimal.ROUND_HALF_UP).floatValue();
			lastHeight = mPhotoLayoutHeight;
			lastWidth = (int) (bmWidth * imgSc);
		}
		// A scale that rounds to 0.000 at three decimals would give a zero size; these checks fall
		// back to the bitmap's own width or height instead.
		if (lastWidth <= 0)
		{
			lastWidth = bmWidth;
		}
		if (lastHeight <= 0)
		{
			lastHeight = bmHeight;
		}
		// The bitmap is set directly, replacing whatever the image loader placed, and the view's
		// layout params take the fitted size computed above.
		mUserPhotoIV.setImageBitmap(loadedImage);
		mUserPhotoIV.getLayoutParams().width = lastWidth;
		mUserPhotoIV.getLayoutParams().height = lastHeight;
		
	}
	
	/**
	 * Builds a new report dialog bound to the given photo id on each call, then shows it.
	 */
	private void showReportPhotoDiallog(String id)
	{
		mReportPhotoDialog = createReportPhotoDialog(id);
		if (mReportPhotoDialog.isShowing())
		{
			mReportPhotoDialog.dismiss();
		}
		mReportPhotoDialog.show();
	}
	
	/** 创建选项窗 */
	private Dialog createReportPhotoDialog(final String id)
	{
		// Width is 80% of the PhoneUtil picture width, e.g. 1080 px gives 864; height wraps the
		// content, and the transparent background lets the layout's own shape show.
		final Dialog dialog = new Dialog(this);
		int width = (int) (PhoneUtil.getPICSize(getWindowManager()).x * 0.8);
		View root = LayoutInflater.from(this).inflate(R.layout.report_photo_dialog_layout, null);
		dialog.setContentView(root);
		Window win = dialog.getWindow();
		win.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
		win.setLayout(width, LayoutParams.WRAP_CONTENT);
		// Each reason button sends the same photo id with a different reason string resource;
		// reportPhoto then dismisses both this dialog and the options dialog.
		root.findViewById(R.id.dislike).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				reportPhoto(id, getString(R.string.dislike));
			}
		});
		root.findViewById(R.id.eroticism).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				reportPhoto(id, getString(R.string.eroticism));
			}
		});
		root.findViewById(R.id.ad).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				reportPhoto(id, getString(R.string.ad));
			}
		});
		root.findViewById(R.id.other).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				reportPhoto(id, getString(R.string.other));
			}
		});
		root.findViewById(R.id.close_iv).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		return dialog;
	}
	
	private void showReportCommentDialog(String id)
	{
		mReportDialog = createReportCommentDialog(id);
		if (mReportDialog.isShowing())
		{
			mReportDialog.dismiss();
		}
		mReportDialog.show();
	}
	
	/** 创建选项窗 */
	private Dialog createReportCommentDialog(final String id)
	{
		final Dialog dialog = new Dialog(this);
		// Sized like the photo report dialog; the reasons here target a single answer comment, and
		// the chosen one goes to reportPhotoComment with that comment's id.
		int width = (int) (PhoneUtil.getPICSize(getWindowManager()).x * 0.8);
		View root = LayoutInflater.from(this).inflate(R.layout.report_comment_dialog_layout, null);
		dialog.setContentView(root);
		Window win = dialog.getWindow();
		win.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
		win.setLayout(width, LayoutParams.WRAP_CONTENT);
		root.findViewById(R.id.cheat_accept).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				reportPhotoComment(id, getString(R.string.cheat_accept));
			}
		});
		root.findViewById(R.id.personal_attack).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				reportPhotoComment(id, getString(R.string.personal_attack));
			}
		});
		root.findViewById(R.id.answer_not_to_ask).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				reportPhotoComment(id, getString(R.string.answer_not_to_ask));
			}
		});
		root.findViewById(R.id.ad).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				reportPhotoComment(id, getString(R.string.ad));
			}
		});
		root.findViewById(R.id.other).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				reportPhotoComment(id, getString(R.string.other));
			}
		});
		root.findViewById(R.id.close_iv).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		return dialog;
	}
	
	/**
	 * The success toast and the dismissal come before the request is sent, so the user gets
	 * feedback without waiting; the server reply is only logged.
	 */
	private void reportPhotoComment(String id, String r)
	{
		UIHelp.showShortToast(R.string.photo_report_success);
		mReportDialog.dismiss();
		RequestCallback callback = new RequestCallback(this)
		{
			@Override
			public void onFailure(Throwable error, String content)
			{
				super.onFailure(error, content);
				LogUtil.e(TAG, content);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content)
			{
				super.onSuccess(statusCode, headers, content);
				LogUtil.i(TAG, content);
			}
		};
		YKRequesetApi.reportPhotoComment(id, r, callback);
	}
	
	private void reportPhoto(String id, String reason)
	{
		// mOptionDialog is set here because the photo report dialog is opened only from the
		// options dialog's report button.
		mOptionDialog.dismiss();
		mReportPhotoDialog.dismiss();
		RequestCallback callback = new RequestCallback(this)
		{
			@Override
			public void onFailure(Throwable error, String content)
			{
				super.onFailure(error, content);
				LogUtil.e(TAG, content);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content)
			{
				super.onSuccess(statusCode, headers, content);
				LogUtil.i(TAG, content);
				// A code of "0" counts as success; any other code shows the server's msg instead.
				BaseBean bean = new Gson().fromJson(content, BaseBean.class);
				if ("0".equals(bean.code))
				{
					UIHelp.showShortToast(R.string.photo_report_success);
				}
				else
				{
					UIHelp.showShortToast(bean.msg);
				}
			}
		};
		YKRequesetApi.reportPhoto(id, reason, callback);
	}
	
	private void deletePhoto()
	{
		YKRequesetApi.deleteCommentPhoto(mDetailBean.photoData.id, new RequestCallback(this)
		{
			@Override
			public void onFailure(Throwable error, String content)
			{
				super.onFailure(error, content);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content)
			{
				super.onSuccess(statusCode, headers, content);
				// On code "0" the activity closes itself through _DestorySelf(-1), a BaseActivity
				// method; a null parse result is only logged.
				BaseBean bean = new Gson().fromJson(content, BaseBean.class);
				if (bean != null)
				{
					if ("0".equals(bean.code))
					{
						UIHelp.showShortToast("作品删除成功");
						_DestorySelf(-1);
					}
					else
					{
						UIHelp.showShortToast(bean.msg);
					}
				}
				else
				{
					LogUtil.e(TAG, content);
					
				}
			}
		});
	}
	
	private void queryAnswerList()
	{
		// Nothing can be queried without the photo id, so the call is skipped until initData has
		// filled photoData.
		if (mDetailBean == null || mDetailBean.photoData == null)
		{
			return;
		}
		// The loading view covers the page only while no answers are held, so a pull-down refresh
		// over an existing list keeps the list visible.
		if (mDetailBean.data == null || mDetailBean.data.size() == 0)
		{
			showLoading();
		}
		RequestCallback rc = new RequestCallback(this)
		{
			
			@Override
			public void onFailure(Throwable error, String content)
			{
				super.onFailure(error, content);
				LogUtil.e(TAG, content);
				hideExceptionView();
				mRefreshView.onRefreshComplete();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content)
			{
				super.onSuccess(statusCode, headers, content);
				LogUtil.i(TAG, content);
				// isJsonResult checks the response headers; a body that is not JSON is logged and
				// the current list is left as it is.
				if (YKRequesetApi.isJsonResult(headers))
				{
					try
					{
						PublicDetailBean bean = new Gson().fromJson(content, PublicDetailBean.class);
						if ("0".equals(bean.code))
						{
							if (mDetailBean == null)
							{
								mDetailBean = new PublicDetailBean();
							}
							// Only data and now are taken from the response; photoData keeps the
							// intent's copy with any local changes to like_s, fav_s or act. now is
							// the server time the adapter passes to getTimeFormatText for each
							// row's relative time.
							mDetailBean.data = bean.data;
							mDetailBean.now = bean.now;
							
							showUI();
							
							// The adapter is created on the first success and reused afterwards,
							// with changeData swapping in the new list; the photo header was added
							// in initViews, before this first setAdapter.
							if (adapter == null)
							{
								adapter = new AnswerItemAdapter(mDetailBean.data);
								mAnswerListView.setAdapter(adapter);
							}
							else
							{
								adapter.changeData(mDetailBean.data);
							}
						}
						else
						{
							EventBus.getDefault().post(new ShowToastEvent(bean.msg));
						}
					}
					catch (JsonSyntaxException e)
					{
						// Parse failures are caught and printed, so a malformed body keeps the
						// previous list and still reaches the cleanup below.
						e.printStackTrace();
					}
					catch (IllegalStateException e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					LogUtil.e(TAG, content);
				}
				// Success and failure both hide the loading view and end the pull-to-refresh
				// animation, so the spinner does not stay after either outcome.
				hideExceptionView();
				mRefreshView.onRefreshComplete();
			}
			
		};
		YKRequesetApi.queryPubicAnswerDetail(mDetailBean.photoData.id, rc);
		
	}
	
	/** 有用 */
	private void toAvail(String id)
	{
		// A logged-out user gets the login dialog instead of a request. The adapter marks the row
		// useful locally before calling this, and the reply is only logged.
		if (!YKApplication.getInstance().isLogin())
		{
			showLoginDialog();
		}
		else
		{
			RequestCallback callback = new RequestCallback(this)
			{
				@Override
				public void onFailure(Throwable error, String content)
				{
					super.onFailure(error, content);
					LogUtil.e(TAG, content);
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, String content)
				{
					super.onSuccess(statusCode, headers, content);
					LogUtil.i(TAG, content);
					
				}
			};
			YKRequesetApi.availAnswer(id, callback);
		}
	}
	
	/** 点评采纳或感谢 */
	private void toAcceptOrThk(String id, String act)
	{
		RequestCallback callback = new RequestCallback(this)
		{
			@Override
			public void onFailure(Throwable error, String content)
			{
				super.onFailure(error, content);
				LogUtil.e(TAG, content);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content)
			{
				super.onSuccess(statusCode, headers, content);
				LogUtil.i(TAG, content);
				if (YKRequesetApi.isJsonResult(headers))
				{
					BaseBean bean = new Gson().fromJson(content, BaseBean.class);
					if ("0".equals(bean.code))
					{
						{
							// Any successful accept or thank sets act to 3 locally, which moves
							// the owner's rows into the after-acceptance branch; the list is then
							// re-queried so adopt values come from the server.
							mDetailBean.photoData.act = 3;
						}
						queryAnswerList();
					}
					else
					{
						UIHelp.showShortToast(bean.msg);
					}
				}
				
			}
		};
		// act is ACCEPT ("2") from the confirm dialog result in onActivityResult, or THANKS ("1")
		// from a row's thank button.
		YKRequesetApi.acceptAnswer(id, act, callback);
	}
	
	private void toLike(String id)
	{
		RequestCallback callback = new RequestCallback(this)
		{
			@Override
			public void onFailure(Throwable error, String content)
			{
				super.onFailure(error, content);
				LogUtil.e(TAG, content);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content)
			{
				super.onSuccess(statusCode, headers, content);
				LogUtil.i(TAG, content);
				if (YKRequesetApi.isJsonResult(headers))
				{
					BaseBean bean = new Gson().fromJson(content, BaseBean.class);
					if ("0".equals(bean.code))
					{
						// The like click handler has already set like_s to "1" and selected the
						// view before this request; success sets it again, and an error code only
						// shows the server message.
						mDetailBean.photoData.like_s = "1";
					}
					else
					{
						UIHelp.showShortToast(bean.msg);
					}
				}
				else
				{
					LogUtil.e(TAG, content);
				}
				
			}
		};
		YKRequesetApi.likeCommentPhoto(id, callback);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// PublicDetailBean is stored as a Serializable, so both the photo data and the loaded
		// answers go into the saved state.
		outState.putSerializable("PublicDetailBean", mDetailBean);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// A bean already present is kept; only a null bean is replaced from the saved state.
		if (mDetailBean == null)
		{
			mDetailBean = (PublicDetailBean) savedInstanceState.getSerializable("PublicDetailBean");
		}
	}
	
	@Override
	protected void onResume()
	{
		// title is an inherited field, assigned before the base onResume runs.
		title = "大众评详情";
		super.onResume();
		
		// user_action_layout is hidden for logged-out viewers and for the photo's own author, and
		// shown to every other logged-in viewer.
		if (YKApplication.getInstance().isLogin())
		{
			String uid = YKApplication.getInstance().getUserInfo().data.id;
			String photoUserId = "";
			if (mDetailBean != null && mDetailBean.photoData != null && mDetailBean.photoData.user != null)
			{
				photoUserId = mDetailBean.photoData.user.id;
			}
			// photoUserId stays empty when any link of the bean chain is missing, so a logged-in
			// viewer then sees the layout.
			if (uid.equals(photoUserId))
			{
				findViewById(R.id.user_action_layout).setVisibility(View.GONE);
			}
			else
			{
				findViewById(R.id.user_action_layout).setVisibility(View.VISIBLE);
			}
		}
		else
		{
			findViewById(R.id.user_action_layout).setVisibility(View.GONE);
		}
		
		// Re-querying on every resume performs the first load after onCreate and also refreshes
		// the list after returning from the login, comment detail or dialog screens.
		queryAnswerList();
	}
	
	// 添加异常处理Views
	private void showLoading()
	{
		mExceptionView.setVisibility(View.VISIBLE);
		mExceptionView.showLoadingView();
	}
	
	private void hideExceptionView()
	{
		mExceptionView.setVisibility(View.GONE);
	}
	
	// 图片加载进度条处理
	private void showImageLoadingView(long curr, long total)
	{
		// The overlay is made visible on a progress tick; the bar's max is the total byte count,
		// and the label shows both sizes as formatted by FileUtil.formatFileSize.
		if (mImageLoadingPB.getVisibility() != View.VISIBLE)
		{
			mImageLoadingView.setVisibility(View.VISIBLE);
		}
		mImageLoadingPB.setProgress((int) curr);
		mImageLoadingPB.setMax((int) total);
		
		String currSize = FileUtil.formatFileSize(curr);
		String totalSize = FileUtil.formatFileSize(total);
		mImageLoadingTV.setText(String.format("%s/%s", currSize, totalSize));
	}
	
	private void hideImageLoadingView()
	{
		mImageLoadingView.setVisibility(View.GONE);
	}
	
	private void initViews()
	{
		// 后退
		findViewById(R.id.back_btn).setOnClickListener(new OnBackListener());
		// The photo header is inflated without a parent because it becomes a list header view
		// later in this method; its children are looked up in this view, not in the activity.
		mPhotoLayoutView = LayoutInflater.from(this).inflate(R.layout.public_comment_photo_layout, null);
		// 进度条
		mImageLoadingView = mPhotoLayoutView.findViewById(R.id.progress_view);
		mImageLoadingPB = (ProgressBar) mPhotoLayoutView.findViewById(R.id.progress_bar);
		mImageLoadingTV = (TextView) mImageLoadingView.findViewById(R.id.progress_Text);
		// 标签
		mCommentTagView = (CommentView) mPhotoLayoutView.findViewById(R.id.photo_comment_tag_view);
		mCommentTagView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mFullScreanPhotoView.setVisibility(View.VISIBLE);
			}
		});
		// 异常处理view
		mExceptionView = (ExceptionView) findViewById(R.id.exception_view);
		// The author row widgets come from the activity layout, while the time text and photo
		// controls come from the header view.
		mUserHeadOIV = (OvalImageView) findViewById(R.id.user_head_oiv);// 用户头像
		mUserNameTV = (TextView) findViewById(R.id.user_name_tv);// 用户名
		mUserRoleTV = (TextView) findViewById(R.id.user_role_tv);// 用户角色
		mUserAddressTV = (TextView) findViewById(R.id.user_from_tv);// 用户地址
		mTimeTV = (TextView) mPhotoLayoutView.findViewById(R.id.time_tv);
		
		// 文字输入
		mTextInputView = findViewById(R.id.text_input_view);
		mPhotoDesciptTV = (TextView) mPhotoLayoutView.findViewById(R.id.user_photo_descript_tv);
		mTextCommentET = (EditText) findViewById(R.id.text_input_et);
		mTextCommentET.setOnKeyListener(new OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Only the press of Enter is handled. The isSended flag, set at the start of
				// sendText, stops another call from posting again while the first request runs.
				// Returning false lets the EditText handle the key as usual.
				if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
				{
					if (YKApplication.getInstance().isLogin())
					{
						sendText();
					}
					else
					{
						showLoginDialog();
					}
				}
				return false;
			}
		});
		
		findViewById(R.id.more_iv).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showOptionDialog();
			}
		});
		mSendTextView = findViewById(R.id.send_text_tv);
		mSendTextView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (YKApplication.getInstance().isLogin())
				{
					sendText();
				}
				else
				{
					showLoginDialog();
				}
			}
		});
		
		mWordInputTV = (TextView) findViewById(R.id.wrod_inpuf_tv);
		mRecordingStatuTV = (TextView) findViewById(R.id.input_statu_tip_tv);
		mRecordingView = findViewById(R.id.record_view);
		// Returning true consumes every touch on the recording overlay, so taps do not reach the
		// views beneath it while recording.
		mRecordingView.setOnTouchListener(new OnTouchListener()
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});
		// 录制控件
		mWordInputTouchView = findViewById(R.id.wrod_input_view);
		// 底部: 赞收藏
		mZanTV = (TextView) mPhotoLayoutView.findViewById(R.id.zan_tv);
		// A like is one-way. A logged-in user who has not liked sees the view selected and like_s
		// set to "1" at once, before toLike sends the request; a second tap only shows a toast.
		mZanTV.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if (YKApplication.getInstance().isLogin())
				{
					if ("0".equals(mDetailBean.photoData.like_s))
					{
						mDetailBean.photoData.like_s = "1";
						v.setSelected(true);
						toLike(mDetailBean.photoData.id);
					}
					else
					{
						UIHelp.showShortToast("已经赞过了");
					}
				}
				else
				{
					showLoginDialog();
				}
			}
		});
		mCollectTV = (TextView) mPhotoLayoutView.findViewById(R.id.collect_tv);
		mCollectTV.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				doCollectPhoto();
			}
		});
		// Drawables for the pressed and released voice button and for the two input-mode icons are
		// loaded once and captured by the listeners below.
		final Drawable upDraw = getResources().getDrawable(R.drawable.word_touch_in_bg);
		final Drawable downDraw = getResources().getDrawable(R.drawable.touch_down);
		
		final Drawable textInputDraw = getResources().getDrawable(R.drawable.text_input);
		final Drawable wordInputDraw = getResources().getDrawable(R.drawable.talk_icon_while);
		
		// Asks the voice button's parent not to intercept touch events, so a press-and-drag on the
		// button is not taken over by a scrolling ancestor.
		mWordInputTV.getParent().requestDisallowInterceptTouchEvent(true);
		// The button's top is read once, here in onCreate, and the move handler measures upward
		// drag from this value.
		final int inputViewHeight = mWordInputTouchView.getTop();
		mRecordDutationTV = (TextView) findViewById(R.id.record_duration_tv);
		// 语音录入控件事件监听
		mWordInputTouchView.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				int action = event.getAction();
				switch (action)
				{
					case MotionEvent.ACTION_DOWN:
						
						// Recording needs a logged-in user with a non-empty id; otherwise the
						// login dialog opens and the listener returns false for the press instead
						// of taking the gesture.
						if (YKApplication.getInstance().isLogin() && !TextUtils.isEmpty(YKApplication.getInstance().getUserInfo().data.id))
						{
							isInTouch = true;
							isCancelRecord = false;
							mWordInputTouchView.setBackgroundDrawable(downDraw);
							showWordRecordingView();
							setRecordingStatuText("手指上滑,取消发送");
							mWordInputTV.setText("松开 结束");
							// The start is delayed 500 ms and startRecordVoice checks isInTouch,
							// so a press released within that time never starts a recording.
							if (!SpeexRecordHelper.getInstance().isRecording())
							{
								mRecordDutationTV.setText("准备中...");
								// 防止快速的按下松开
								mHandler.postDelayed(new Runnable()
								{
									@Override
									public void run()
									{
										startRecordVoice();
									}
								}, 500);
							}
						}
						else
						{
							showLoginDialog();
							return false;
						}
						break;
					
					// Release clears isInTouch and stops the recording; whether the clip is sent
					// or dropped is decided later in sendVoice from duration and isCancelRecord.
					case MotionEvent.ACTION_UP:
						isInTouch = false;
						mWordInputTouchView.setBackgroundDrawable(upDraw);
						mWordInputTV.setText("按住 说话");
						
						// 语音录制
						stopRecord();
						break;
					
					case MotionEvent.ACTION_MOVE:
						// getY is relative to this view, so dragging above it gives negative y.
						// With inputViewHeight 0 and y -200, deffY is 200, over MAX_MOVE_Y 150, so
						// isCancelRecord turns true and a release discards the clip; moving back
						// to y -100 gives 100 and clears the flag again.
						float y = event.getY();
						int deffY = (int) (inputViewHeight - y);
						isCancelRecord = deffY > MAX_MOVE_Y ? true : false;
						if (isCancelRecord)
						{
							setRecordingStatuText("松开手指,取消发送");
						}
						else
						{
							setRecordingStatuText("手指上滑,取消发送");
						}
						break;
					
					default:
						break;
				}
				// Returning true keeps this view receiving the MOVE and UP events of the gesture.
				return true;
			}
			
		});
		mWordInputTipView = findViewById(R.id.word_input_tip_view);
		// The tip area also consumes its touches so they do not pass through to the views below.
		mWordInputTipView.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				
				return true;
			}
		});
		switchInutModeView = (ImageView) findViewById(R.id.text_input_ib);
		switchInutModeView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Switching to voice mode clears any typed text and hides the text row, then shows
				// the voice button; switching back reverses both, so this toggle shows one input
				// row at a time.
				if (mTextInputView.getVisibility() == View.VISIBLE)
				{
					switchInutModeView.setImageDrawable(textInputDraw);
					mTextCommentET.setText("");
					mTextInputView.setVisibility(View.GONE);
					mWordInputTouchView.setVisibility(View.VISIBLE);
					mWordInputTouchView.requestFocus();
				}
				else
				{
					switchInutModeView.setImageDrawable(wordInputDraw);
					mTextInputView.setVisibility(View.VISIBLE);
					mWordInputTouchView.setVisibility(View.GONE);
				}
			}
		});
		
		// 初始化刷新列表
		mRefreshView = (PullToRefreshListView) findViewById(R.id.photo_answer_refresh_view);
		// Only pull-down refresh is used; scroll loading and pull-up loading are disabled, so
		// onPullUpToLoad has nothing to do.
		mRefreshView.setScrollLoadEnabled(false);
		mRefreshView.setPullLoadEnabled(false);
		mRefreshView.setLastUpdatedLabel(StringUtil.getCurrentTime("yyy-MM-dd HH:mm:ss"));
		mRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				queryAnswerList();
			}
			
			@Override
			public void onPullUpToLoad(PullToRefreshBase<ListView> refreshView)
			{
				
			}
		});
		
		mAnswerListView = mRefreshView.getRefreshableView();
		UIHelp.initListView(this, mAnswerListView, PhoneUtil.dpToPx(getResources(), 8));
		
		// 查看图片
		mFullScreanPhotoView = (PhotoView) findViewById(R.id.full_screan_photo_pv);
		// A tap on the full-screen viewer hides it again; it is opened by tapping the header photo
		// or the tag view.
		mFullScreanPhotoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener()
		{
			@Override
			public void onPhotoTap(View view, float x, float y)
			{
				mFullScreanPhotoView.setVisibility(View.GONE);
			}
		});
		mUserphotoIV = (ImageView) mPhotoLayoutView.findViewById(R.id.user_photo_iv);
		// The header photo box is 60% of the picture height from PhoneUtil, e.g. 1920 gives 1152;
		// scaleBitmap fits the image inside this height.
		mPhotoLayoutHeight = (int) (PhoneUtil.getPICSize(getWindowManager()).y * 0.6);
		mPhotoLayoutView.findViewById(R.id.photo_parent_layout).setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, mPhotoLayoutHeight));
		mUserphotoIV.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mFullScreanPhotoView.setVisibility(View.VISIBLE);
			}
		});
		
		// 将图片添加到ListView的头部, 跟随或一起滚动
		mAnswerListView.addHeaderView(mPhotoLayoutView);// 图片
		// 错误处理实例
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				// Only what == TEXT (0) is handled, showing msg.obj as a toast. Upload, download
				// and duration checks send messages here so the toast is raised on the main
				// thread, where this Handler is created; it is built last in initViews, and its
				// uses sit in callbacks that run after onCreate.
				if (msg.what == TEXT)
				{
					String message = (String) msg.obj;
					showToastMessage(message);
					
				}
			}
		};
	}
	
	/** 收藏 */
	private void doCollectPhoto()
	{
		if (!YKApplication.getInstance().isLogin())
		{
			showLoginDialog();
		}
		else
		{
			YKRequesetApi.collectPhoto(mDetailBean.photoData.id, new RequestCallback(this)
			{
				@Override
				public void onFailure(Throwable error, String content)
				{
					super.onFailure(error, content);
					LogUtil.e(TAG, content);
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, String content)
				{
					super.onSuccess(statusCode, headers, content);
					LogUtil.i(TAG, content);
					if (YKRequesetApi.isJsonResult(headers))
					{
						BaseBean bean = new Gson().fromJson(content, BaseBean.class);
						if ("0".equals(bean.code))
						{
							// The current selected state decides the new label: a selected view
							// gets the not-collected text and an unselected one the collected
							// text, then the state is inverted to match.
							if (mCollectTV.isSelected())
							{
								mCollectTV.setText("收藏");
							}
							else
							{
								mCollectTV.setText("已收藏");
							}
							mCollectTV.setSelected(!mCollectTV.isSelected());
						}
						else
						{
							UIHelp.showShortToast(bean.msg);
						}
					}
					else
					{
						LogUtil.e(TAG, content);
					}
				}
			});
		}
	}
	
	/** 录音超时运行体 */
	private Runnable seekRunnable;
	/** 时间格式 */
	private SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
	/** 是否正在发送 */
	private boolean isSended;
	/** 用户手指是否按住输入 */
	private boolean isInTouch;
	
	/** 开始录音 */
	private void startRecordVoice()
	{
		// Runs 500 ms after the press; if the finger has already lifted, isInTouch is false and
		// nothing is recorded. isSended is reset so the clip from this recording may be sent.
		if (isInTouch)
		{
			isSended = false;
			SpeexRecordHelper.getInstance().startRecord(new SpeexRecordHelper.RecordRunnable()
			{
				@Override
				public void onSart()
				{
					LogUtil.i(TAG, "开始录音");
					// duration restarts at zero for each recording and is advanced one second per
					// tick by seekRecordTime, which is started on the main thread through
					// mHandler.
					duration = 0;
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							// 显示开始时间
							seekRecordTime();
						}
					});
				}
				
				@Override
				public void onRecording(int readSize, int encodeSize)
				{
					LogUtil.i(TAG, "readSize= " + readSize + ";encodeSize= " + encodeSize);
				}
				
				@Override
				public void onFinish(String filePath)
				{
					LogUtil.i(TAG, "录音完成: " + filePath);
					// The finished file is handed to sendVoice on the main thread, where the
					// length and cancel checks decide whether it is uploaded.
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							sendVoice();
						}
					});
				}
				
				@Override
				public void onFail(String msg)
				{
					// A recording failure is only logged; no message is shown to the user.
					LogUtil.e(TAG, msg);
				}
			});
		}
		
	}
	
	/** 停止录音关闭录音文件 */
	private void stopRecord()
	{
		// The recording overlay is hidden first; an IllegalArgumentException from the helper's
		// stop is caught and printed, so paths such as onPause keep running.
		hideWordRecordingView();
		try
		{
			SpeexRecordHelper.getInstance().stopRecord();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
	}
	
	/** 录音时间: 用户录制的语音时长 */
	private long duration;
	
	private void seekRecordTime()
	{
		// The runnable is created once per recording and reused for each one-second tick;
		// stopSeekTime clears it so the next recording builds a new one. A tick re-enters this
		// method only while the helper still reports recording.
		if (seekRunnable == null)
		{
			seekRunnable = new Runnable()
			{
				@Override
				public void run()
				{
					if (SpeexRecordHelper.getInstance().isRecording())
					{
						seekRecordTime();
					}
				}
			};
		}
		// Formatting the millisecond count as a date in GMT turns it into elapsed minutes and
		// seconds whatever the device zone, e.g. 65000 gives 01:05.
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		String dura = sdf.format(new Date(duration));
		mRecordDutationTV.setText(dura + "(120秒以内)");
		// duration is advanced after it is shown, so once the label reads 00:02 it holds 3000. On
		// the tick that makes it 120000, right after 01:59 is shown, the recording is stopped and
		// the timer cancelled instead of rescheduled.
		duration += 1000;
		if (duration >= MAX_RECORD_DURATION)
		{
			UIHelp.showShortToast("单条语音时长达到上限(120秒),已自动发送");
			stopRecord();
			stopSeekTime();
		}
		else
		{
			mHandler.postDelayed(seekRunnable, 1000);
		}
	}
	
	private void stopSeekTime()
	{
		if (seekRunnable != null)
		{
			mHandler.removeCallbacks(seekRunnable);
		}
		seekRunnable = null;
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// isCancelRecord is set before stopping, so a clip cut off by leaving the screen is
		// deleted in sendVoice instead of uploaded; any playing comment audio is stopped too.
		isCancelRecord = true;
		stopRecord();
		if (AudioUtil.getInstance().isPlaying())
		{
			AudioUtil.getInstance().stop();
		}
	}
	
	/** 显示控制消息 */
	private void showToastMessage(String message)
	{
		UIHelp.showShortToast(message);
	}
	
	/** 点评列表适配器 */
	private AnswerItemAdapter adapter;
	
	/** 上传并发送语音 */
	private void sendVoice()
	{
		// Guarded by isSended, which startRecordVoice clears and sendVoice(key, len) sets, so one
		// finished clip is processed per recording.
		if (!isSended)
		{
			// The clip is read from SpeexRecordHelper.filePath. checkRecordDuration rejects 2000
			// ms or less; with the counting traced in seekRecordTime, a release while the label
			// still shows 00:01 is too short. Rejected or cancelled clips are deleted.
			final File file = new File(SpeexRecordHelper.filePath);
			// 时长过短
			if (!checkRecordDuration())
			{
				if (file != null && file.exists())
				{
					file.delete();
				}
			}
			else
			{
				if (isCancelRecord)
				{
					if (file != null && file.exists())
					{
						file.delete();
					}
				}
				else
				{
					// The loading dialog is raised through EventBus; the publish callbacks close
					// it with UIHelp.closeLoadingDialog.
					EventBus.getDefault().post(new ShowLoadingEvent(this, "发送中..."));
					AudioUtil.getInstance().updateVoice(file, new OnUpdateFinishListener()
					{
						@Override
						public void onFinish(String key)
						{
							// The uploaded key is published with the length in whole seconds, e.g.
							// 3000 ms gives "3". The local file is then renamed to key.ogg in the
							// voice cache, the same path initVoiceView looks up, so replaying
							// one's own comment needs no download; a key resolving outside the
							// cache folder skips the rename.
							sendVoice(key, duration / 1000 + "");
							String cachePath = YKConstance.WORD_CACHE_PATH + key + ".ogg";
							if (isPathInFolder(YKConstance.WORD_CACHE_PATH, cachePath))
							{
								file.renameTo(new File(cachePath));
							}
						}
						
						@Override
						public void onFail(String msg)
						{
							LogUtil.e(TAG, msg);
							// Upload failures arrive on the listener, so the retry toast goes
							// through mHandler as a TEXT message.
							Message m = mHandler.obtainMessage();
							m.what = TEXT;
							m.obj = "发送失败,请重试";
							mHandler.sendMessage(m);
						}
					}, mHandler);
				}
			}
		}
	}
	
	/** 判断文件路径是否位于指定目录内 */
	private static boolean isPathInFolder(String folderPath, String filePath)
	{
		try
		{
			// Both paths are made canonical, resolving "." and ".." segments, and the folder gets
			// a trailing separator so /data/voice2 does not count as inside /data/voice. Example:
			// folder /a/b and file /a/b/../c.ogg resolve to /a/b/ and /a/c.ogg, so the result is
			// false. An IOException during resolution also gives false.
			String base = new File(folderPath).getCanonicalPath();
			String target = new File(filePath).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		}
		catch (IOException e)
		{
			return false;
		}
	}
	
	/** 隐藏输入法面板 */
	private void hideInputKeyBoard()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard from the window of the currently focused view, only while the
		// input method is active.
		if (imm.isActive())
		{
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/** 发送文字 */
	private void sendText()
	{
		final String text = mTextCommentET.getText().toString();
		if (StringUtil.isEmpty(text))
		{
			UIHelp.showShortToast(R.string.text_content_null);
		}
		else
		{
			// isSended blocks a second send while one is in flight; it is cleared in the failure
			// callback and at the end of the success callback.
			if (!isSended)
			{
				isSended = true;
				EventBus.getDefault().post(new ShowLoadingEvent(this, "发送中..."));
				// TEXT (0) is the comment mode, the typed text is the content, and "0" fills the
				// length field that voice comments use for seconds.
				YKRequesetApi.publishAnswer(mDetailBean.photoData.id, String.valueOf(TEXT), text, "0", new RequestCallback(this)
				{
					@Override
					public void onFailure(Throwable error, String content)
					{
						super.onFailure(error, content);
						LogUtil.e(TAG, content);
						isSended = false;
						UIHelp.closeLoadingDialog();
					}
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, String content)
					{
						super.onSuccess(statusCode, headers, content);
						LogUtil.i(TAG, content);
						if (YKRequesetApi.isJsonResult(headers))
						{
							SendResultBean bean = new Gson().fromJson(content, SendResultBean.class);
							if (bean != null)
							{
								if ("0".equals(bean.code))
								{
									mTextCommentET.setText("");
									// Position 0 is the photo header, so the list scrolls back to
									// the top while the reloaded answers arrive.
									mAnswerListView.setSelection(0);
									queryAnswerList();
									isSended = false;
									// When the reply's ask_b is above 0, the new comment's detail
									// screen is opened with the returned id.
									if (bean.data.ask_b > 0)
									{
										showAnswerDetailActivity(bean.data.id);
									}
								}
								else
								{
									UIHelp.showShortToast(bean.msg);
								}
							}
							else
							{
								LogUtil.e(TAG, content);
							}
						}
						isSended = false;
						UIHelp.closeLoadingDialog();
					}
				});
			}
		}
	}
	
	/**
	 * Reply shape for publishing a comment: the BaseBean fields plus data, holding the new comment
	 * id and the ask_b count tested after sending.
	 */
	class SendResultBean extends BaseBean
	{
		public class Data
		{
			public String id;
			public int ask_b;
		}
		
		public Data data;
		
	}
	
	/** 发送voice语音 */
	private void sendVoice(String key, String len)
	{
		// isSended is set before publishing; the failure callback and a code "0" reply clear it
		// again.
		if (!isSended)
		{
			isSended = true;
			LogUtil.i(TAG, "发送语音点评到服务器");
			YKRequesetApi.publishAnswer(mDetailBean.photoData.id, String.valueOf(VOICE), key, len, new RequestCallback()
			{
				@Override
				public void onFailure(Throwable error, String content)
				{
					super.onFailure(error, content);
					LogUtil.e(TAG, content);
					isSended = false;
					UIHelp.closeLoadingDialog();
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, String content)
				{
					super.onSuccess(statusCode, headers, content);
					LogUtil.i(TAG, content);
					SendResultBean bean = new Gson().fromJson(content, SendResultBean.class);
					if (bean != null)
					{
						if ("0".equals(bean.code))
						{
							// Success plays the send_message tip sound, reloads the list and, as
							// in sendText, opens the comment detail when ask_b is above 0.
							AudioUtil.getInstance().playTipAudio(getBaseContext(), R.raw.send_message);
							queryAnswerList();
							isSended = false;
							if (bean.data.ask_b > 0)
							{
								showAnswerDetailActivity(bean.data.id);
							}
						}
						else
						{
							UIHelp.showShortToast(bean.msg);
						}
					}
					else
					{
						LogUtil.e(TAG, content);
					}
					UIHelp.closeLoadingDialog();
				}
			});
		}
	}
	
	/** 限制录音文件时长 */
	private boolean checkRecordDuration()
	{
		boolean isOk = false;
		// The bound is inclusive: exactly MIN_RECORD_DURATION (2000 ms) is still too short. The
		// toast is sent through mHandler as a TEXT message.
		if (duration <= MIN_RECORD_DURATION)
		{
			Message m = mHandler.obtainMessage();
			m.what = TEXT;
			m.obj = "语音时长过短,请重试";
			mHandler.sendMessage(m);
		}
		else
		{
			isOk = true;
		}
		
		return isOk;
	}
	
	/** 显示语音输入工作状态 */
	private void showWordRecordingView()
	{
		// The overlay is shown through mHandler rather than at once, queued after other work
		// already posted to the main thread.
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				mRecordingView.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/** 隐藏语音输入工作状态 */
	private void hideWordRecordingView()
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// The duration label is cleared as well, so the next recording starts from an
				// empty text.
				mRecordingView.setVisibility(View.GONE);
				mRecordDutationTV.setText("");
			}
		});
	}
	
	// 是否取消录音
	private boolean isCancelRecord = false;
	
	/** 设置状态显示 */
	private void setRecordingStatuText(String text)
	{
		mRecordingStatuTV.setText(text);
		// The highlighted background marks the cancel state, so isCancelRecord must already hold
		// the new value, as the touch handler ensures before calling.
		if (isCancelRecord)
		{
			mRecordingStatuTV.setBackgroundDrawable(getResources().getDrawable(R.drawable.fource_concer_bg));
		}
		else
		{
			mRecordingStatuTV.setBackgroundDrawable(null);
		}
	}
	
	// ------------------------------------------------
	// 大众评选项
	// ------------------------------------------------
	/** 显示确认窗 */
	private void showConfrimDialog()
	{
		// Asks through YKDialogActivity whether to replace an existing download; an OK result
		// under DOWNLOAD_CONFRIM deletes the old file and calls downloadFile again.
		startActivityForResult(
				new Intent(getBaseContext(), YKDialogActivity.class)
						.putExtra("TaskCode", YKDialogActivity.CONFRIM_OR_CANCEL_TASK)
						.putExtra("TaskMessage", "该文件已存在, 是否重新下载?"), YKRequestCode.DOWNLOAD_CONFRIM);
	}
	
	public void downloadFile()
	{
		// The file is named after the picture key plus .jpg in APP_DOWNLOAD_PATH; a key that
		// resolves outside that folder is logged and nothing is downloaded.
		String imageKey = mDetailBean.photoData.pic;
		String fileName = imageKey + ".jpg";
		String savePath = YKConstance.APP_DOWNLOAD_PATH + fileName;
		if (!isPathInFolder(YKConstance.APP_DOWNLOAD_PATH, savePath))
		{
			LogUtil.e(TAG, "invalid image key: " + imageKey);
			return;
		}
		// The download URL adds QiNiu.WATER_MARK_IMAGE to the host and key, unlike the display URL
		// built in showUI.
		String downPath = QiNiu.HOST + imageKey + QiNiu.WATER_MARK_IMAGE;
		int resCode = YKDownloadHelper.getInstance(getBaseContext()).downloadImage(downPath, fileName, savePath);
		// Result codes from downloadImage: 0 started, -1 file already present (asks to replace
		// it), -2 no network, -4 download manager unavailable; any other code shows nothing.
		if (resCode == 0)
		{
			UIHelp.showShortToast("开始下载");
		}
		else if (resCode == -1)
		{
			showConfrimDialog();
		}
		else if (resCode == -2)
		{
			UIHelp.showShortToast(R.string.network_disable);
		}
		else if (resCode == -4)
		{
			UIHelp.showShortToast(R.string.error_unopen_downloadmanager);
		}
	}
	
	/** 显示选项菜单 */
	private void showOptionDialog()
	{
		// The options dialog is built once and reused, so its delete button reflects the login
		// state at the time it was first created.
		if (mOptionDialog == null)
		{
			mOptionDialog = createOptionDialog();
		}
		if (mOptionDialog.isShowing())
		{
			mOptionDialog.dismiss();
		}
		mOptionDialog.show();
	}
	
	/** 创建选项窗 */
	private Dialog createOptionDialog()
	{
		final Dialog dialog = new Dialog(this);
		View contentView = LayoutInflater.from(this).inflate(R.layout.public_comment_option_layout, null);
		dialog.setContentView(contentView);
		contentView.findViewById(R.id.report_photo).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showReportPhotoDiallog(mDetailBean.photoData.id);
			}
		});
		contentView.findViewById(R.id.download_image).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				downloadFile();
				dialog.dismiss();
			}
		});
		View deleteView = contentView.findViewById(R.id.delete_photo);
		// Delete is offered only to a logged-in user whose id equals the photo author's id; its
		// click dismisses the dialog before calling deletePhoto.
		if (YKApplication.getInstance().isLogin() && YKApplication.getInstance().getUserInfo().data.id.equals(mDetailBean.photoData.user.id))
		{
			deleteView.setVisibility(View.VISIBLE);
			deleteView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
					deletePhoto();
				}
			});
		}
		else
		{
			deleteView.setVisibility(View.GONE);
		}
		contentView.findViewById(R.id.share_photo).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showShareLayout();
			}
		});
		contentView.findViewById(R.id.close_iv).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		// The window is set up as a full-width sheet at the bottom of the screen with the
		// dialog_in_out_animation style.
		Window win = dialog.getWindow();
		win.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
		win.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		win.setGravity(Gravity.BOTTOM);
		win.setWindowAnimations(R.style.dialog_in_out_animation);
		return dialog;
	}
	
	private void showShareLayout()
	{
		// The share dialog is created once and kept; the share callbacks dismiss this same
		// instance.
		if (shareDialog == null)
		{
			shareDialog = createShareDialog();
		}
		shareDialog.show();
	}
	
	/** 创建分享选项窗口 */
	private Dialog createShareDialog()
	{
		Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View contentView = dialog.getLayoutInflater().inflate(R.layout.share_option_layout, null);
		dialog.setContentView(contentView);
		// One listener serves all six platform buttons and tells them apart by view id; the bottom
		// close view is hidden.
		ShareOnClickListener shareListener = new ShareOnClickListener();
		contentView.findViewById(R.id.weixin_view).setOnClickListener(shareListener);
		contentView.findViewById(R.id.friend_view).setOnClickListener(shareListener);
		contentView.findViewById(R.id.qq_view).setOnClickListener(shareListener);
		contentView.findViewById(R.id.QZone_view).setOnClickListener(shareListener);
		contentView.findViewById(R.id.sina_view).setOnClickListener(shareListener);
		contentView.findViewById(R.id.tengx_weibo_view).setOnClickListener(shareListener);
		contentView.findViewById(R.id.bottom_view).setVisibility(View.GONE); // 关闭
		Window win = dialog.getWindow();
		win.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
		win.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		win.setGravity(Gravity.BOTTOM);
		win.setWindowAnimations(R.style.dialog_in_out_animation);
		
		return dialog;
	}
	
	/** 分享事件监听 */
	public class ShareOnClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Each case resolves the ShareSDK platform by its NAME and calls shareToPlat with that
			// platform's text through runOnUiThread; the two weibo cases use a text ending in a
			// mention.
			switch (v.getId())
			{
				case R.id.weixin_view:
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							shareToPlat(ShareSDK.getPlatform(Wechat.NAME), "「百万艺考生汇集艺考帮，你也快来加入吧！」");
						}
					});
					break;
				case R.id.friend_view:
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							shareToPlat(ShareSDK.getPlatform(WechatMoments.NAME), "「百万艺考生汇集艺考帮，你也快来加入吧！」");
						}
					});
					break;
				case R.id.qq_view:
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							shareToPlat(ShareSDK.getPlatform(QQ.NAME), "「百万艺考生汇集艺考帮，你也快来加入吧！」");
						}
					});
					break;
				case R.id.QZone_view:
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							shareToPlat(ShareSDK.getPlatform(QZone.NAME), "「百万艺考生汇集艺考帮，你也快来加入吧！」");
						}
					});
					break;
				case R.id.sina_view:
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							shareToPlat(ShareSDK.getPlatform(SinaWeibo.NAME), "「百万艺考生汇集艺考帮，你也快来加入吧！」@画室助手");
						}
					});
					break;
				case R.id.tengx_weibo_view:
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							shareToPlat(ShareSDK.getPlatform(TencentWeibo.NAME), "「百万艺考生汇集艺考帮，你也快来加入吧！」@example_user01");
						}
					});
					break;
				
				default:
					break;
			}
			
		}
	}
	
	/** 初始化分享配置属性 */
	private void initOnekeyShare()
	{
		// Configures the shared OnekeyShare on the first share: notification, title, site, last
		// known location and silent mode, plus the per-platform customization and the result
		// listener below.
		mOnekeyShare = new OnekeyShare();
		mOnekeyShare.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
		mOnekeyShare.setTitle("艺考帮,你身边的美术老师");
		mOnekeyShare.setSite(getString(R.string.app_name));
		
		// getLastLocation supplies latitude at index 0 and longitude at index 1 as strings; both
		// must parse as floats, or Float.parseFloat throws NumberFormatException.
		String lat = YKApplication.getInstance().getLastLocation()[0];
		String lon = YKApplication.getInstance().getLastLocation()[1];
		mOnekeyShare.setLatitude(Float.parseFloat(lat));
		mOnekeyShare.setLongitude(Float.parseFloat(lon));
		mOnekeyShare.setSilent(true);
		mOnekeyShare.setShareContentCustomizeCallback(new ShareContentCustomizeCallback()
		{
			
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare)
			{
				LogUtil.i(TAG, platform.getName() + ":onShare()");
				String platName = platform.getName();
				// The WeChat chat and Moments targets get a title and the webpage share type,
				// while Tencent Weibo and Sina Weibo get a full text carrying the share link built
				// from the photo id; other platforms keep the text set in shareToPlat.
				if (Wechat.NAME.equals(platName) || WechatMoments.NAME.equals(platName))
				{
					String title = "「百万艺考生汇集艺考帮，你也快来加入吧！」";
					paramsToShare.setTitle(title);
					paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
				}
				else if (TencentWeibo.NAME.equals(platName))
				{
					paramsToShare.setText("「百万艺考生汇集艺考帮，你也快来加入吧！下载地址:http://app.example」" + String.format("http://app.example/share/review?id=%s", mDetailBean.photoData.id) + " @example_user01");
				}
				else if (SinaWeibo.NAME.equals(platName))
				{
					paramsToShare.setText("「百万艺考生汇集艺考帮，你也快来加入吧！下载地址:http://app.example」" + String.format("http://app.example/share/review?id=%s", mDetailBean.photoData.id) + " @画室助手");
				}
				// Cleanup runs at this customization step, not on the share result: it closes the
				// loading dialog, dismisses the share dialog and reports the share to the server
				// through mHandler.
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						UIHelp.closeLoadingDialog();
						shareDialog.dismiss();
						notifShareAction();
					}
				});
			}
		});
		mOnekeyShare.setCallback(new CusPlatSharaListener());
	}
	
	/** 分享成功统计 */
	private void notifShareAction()
	{
		// Reports a share of this photo id to the server; the reply is only logged.
		RequestCallback callback = new RequestCallback(this)
		{
			@Override
			public void onFailure(Throwable error, String content)
			{
				super.onFailure(error, content);
				LogUtil.e(TAG, content);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content)
			{
				super.onSuccess(statusCode, headers, content);
				LogUtil.i(TAG, content);
			}
		};
		YKRequesetApi.notifSharePhoto(mDetailBean.photoData.id, callback);
	}
	
	/** 定制版本 */
	private void shareToPlat(Platform platform, String shareText)
	{
		// A null platform is only logged. Otherwise the loading dialog is raised, OnekeyShare is
		// set up on first use, and text, image, links and target platform are set on the shared
		// instance before show; the link comes from the photo id and the image is the picture key
		// on QiNiu.HOST without a size suffix.
		if (platform == null)
		{
			LogUtil.e(TAG, "平台信息为空");
		}
		else
		{
			EventBus.getDefault().post(new ShowLoadingEvent(this, "分享中..."));
			LogUtil.i(TAG, "分享到:" + platform.getName() + ";text=" + shareText);
			// 未配置OneKeyShare时先初始化
			if (mOnekeyShare == null)
			{
				initOnekeyShare();
			}
			mOnekeyShare.setText(shareText);
			// 分享地址
			String url = String.format("http://app.example/share/review?id=%s", mDetailBean.photoData.id);
			String imageUrl = QiNiu.HOST + mDetailBean.photoData.pic;
			mOnekeyShare.setImageUrl(imageUrl);
			mOnekeyShare.setUrl(url);
			mOnekeyShare.setTitleUrl(url);
			mOnekeyShare.setSiteUrl(url);
			mOnekeyShare.setPlatform(platform.getName());
			mOnekeyShare.show(getBaseContext());
		}
	}
	
	/**
	 * Share result listener: error, completion and cancel each close the loading dialog and
	 * dismiss the share dialog on the main thread through mHandler; only completion shows a toast.
	 */
	class CusPlatSharaListener implements PlatformActionListener
	{
		@Override
		public void onError(Platform platform, int action, Throwable throwable)
		{
			LogUtil.e(TAG, platform.getName() + "分享失败");
			throwable.printStackTrace();
			mHandler.post(new Runnable()
			{
				
				@Override
				public void run()
				{
					UIHelp.closeLoadingDialog();
					shareDialog.dismiss();
				}
			});
		}
		
		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> result)
		{
			LogUtil.i(TAG, platform.getName() + "分享成功");
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					UIHelp.closeLoadingDialog();
					UIHelp.showShortToast("分享成功");
					shareDialog.dismiss();
				}
			});
		}
		
		@Override
		public void onCancel(Platform platform, int action)
		{
			LogUtil.i(TAG, platform.getName() + "分享取消");
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					UIHelp.closeLoadingDialog();
					shareDialog.dismiss();
				}
			});
		}
	}
	
	/**
	 * Lists the answer comments below the photo header. An empty or null list still reports one
	 * row, which getView turns into a centred placeholder message. Voice rows register their
	 * animation icon in wordAnimaViewList under their position, so playback can animate the right
	 * icon and reset all of them when it stops.
	 */
	class AnswerItemAdapter extends BaseAdapter
	{
		private ArrayList<Data> mData;
		/**
		 * Widths are fixed when the adapter is built: HALF_WIDTH is half the picture width, and
		 * the voice bar stays between 40 dp and HALF_WIDTH plus 40 dp.
		 */
		final int PIC_WIDTH = PhoneUtil.getPICSize(getWindowManager()).x;
		final int HALF_WIDTH = PIC_WIDTH / 2;
		final int MIN_WIDTH = PhoneUtil.dpToPx(getResources(), 40);
		final int MAX_WIDTH = HALF_WIDTH + PhoneUtil.dpToPx(getResources(), 40);
		private ArrayList<ImageView> wordAnimaViewList;
		
		public AnswerItemAdapter(ArrayList<Data> mData)
		{
			this.mData = mData;
			wordAnimaViewList = new ArrayList<ImageView>();
		}
		
		/**
		 * Replaces the list and starts a new icon list, so icons from the old rows are dropped
		 * before the list redraws.
		 */
		public void changeData(ArrayList<Data> mData)
		{
			this.mData = mData;
			wordAnimaViewList = new ArrayList<ImageView>();
			this.notifyDataSetChanged();
		}
		
		/**
		 * Finds the icon whose tag is the row position as a string; returns null when none is
		 * registered.
		 */
		private ImageView findWordAnimaViewByTag(String tag)
		{
			if (wordAnimaViewList != null)
			{
				for (ImageView view : wordAnimaViewList)
				{
					String viewTag = (String) view.getTag();
					if (viewTag.equals(tag))
					{
						return view;
					}
				}
			}
			return null;
		}
		
		@Override
		public int getCount()
		{
			// An empty or null list still reports one row, so the placeholder row has a slot.
			return mData == null || mData.size() == 0 ? 1 : mData.size();
		}
		
		@Override
		public Object getItem(int position)
		{
			// With no data the position itself is returned, matching the single placeholder row.
			return mData == null || mData.size() <= 0 ? position : mData.get(position);
		}
		
		@Override
		public long getItemId(int position)
		{
			return mData == null || mData.size() <= 0 ? position : mData.get(position).hashCode();
		}
		
		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			View itemView = null;
			// Every call builds a new row view; convertView is not used.
			if (mData == null || mData.size() == 0)
			{
				LogUtil.i(TAG, "ADD noDateView");
				RelativeLayout layout = new RelativeLayout(getBaseContext());
				itemView = layout;
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				int padd10 = PhoneUtil.dpToPx(getResources(), 10);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				TextView mNoDataTV = new TextView(getBaseContext());
				mNoDataTV.setLayoutParams(params);
				mNoDataTV.setGravity(Gravity.CENTER);
				mNoDataTV.setPadding(padd10, 0, padd10, 0);
				mNoDataTV.setBackgroundDrawable(getResources().getDrawable(R.drawable.no_comment_bg));
				mNoDataTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				mNoDataTV.setTextColor(getResColor(R.color.gray_text_color2));
				// The placeholder text differs for the photo's author, who is told to wait, and
				// for other viewers, who are invited to comment.
				if (YKApplication.getInstance().isLogin() && mDetailBean.photoData.user.id.equals(YKApplication.getInstance().getUserInfo().data.id))
				{
					mNoDataTV.setText("还没有人点评,再耐心等待吧.");
				}
				else
				{
					mNoDataTV.setText("这张作品还没有人点评, \n快来帮他点评一下吧");
				}
				layout.addView(mNoDataTV);
			}
			else
			{
				final Data data = mData.get(position);
				itemView = LayoutInflater.from(getBaseContext()).inflate(R.layout.photo_answer_item, null);
				View mWordView = itemView.findViewById(R.id.word_content_tv);
				View mAcceptedView = itemView.findViewById(R.id.accepted_icon_iv);
				View mVipView = itemView.findViewById(R.id.vip_iv);
				TextView mTextCommentTV = (TextView) itemView.findViewById(R.id.photo_text_comment_tv);
				TextView mIsUsedTV = (TextView) itemView.findViewById(R.id.is_used_tv);
				OvalImageView mHeadOIV = (OvalImageView) itemView.findViewById(R.id.user_head_oiv);
				TextView mNameTV = (TextView) itemView.findViewById(R.id.user_name_tv);
				TextView mRoleTV = (TextView) itemView.findViewById(R.id.user_role_tv);
				TextView mAddressTV = (TextView) itemView.findViewById(R.id.user_from_tv);
				TextView mDurationTV = (TextView) itemView.findViewById(R.id.word_duration_tv);
				TextView mTimeTV = (TextView) itemView.findViewById(R.id.time_tv);
				
				TextView mAskCountTV = (TextView) itemView.findViewById(R.id.photo_discuss_tv);
				TextView mAcceptTV = (TextView) itemView.findViewById(R.id.accept_tv);
				// The VIP badge shows only when the commenter's vip equals 1.
				mVipView.setVisibility(data.user.vip == 1 ? View.VISIBLE : View.GONE);
				// 加载用户头像
				String headKey = data.user.avatar;
				String headPath = QiNiu.HOST + headKey + "-AvatarThumb";
				// Same avatar rule as in showUI: a full "http" address is used as is, otherwise
				// the key becomes a thumbnail URL.
				if (!TextUtils.isEmpty(headKey) && headKey.startsWith("http"))
				{
					headPath = headKey;
				}
				ImageLoader.getInstance().displayImage(headPath, mHeadOIV);
				mHeadOIV.setOnClickListener(new ShowUserCenterListener(data.user));
				
				// 加载用户数据
				mNameTV.setText(data.user.name);
				mRoleTV.setText(String.format("(%s)", TextUtils.isEmpty(data.user.role) ? getString(R.string.default_role) : data.user.role));
				mAddressTV.setText(data.user.address);
				
				// 加载语音或文字
				if (data.m == 1)
				{
					// 语音点评
					initVoiceView(mWordView, mTextCommentTV, mDurationTV, data, position);
				}
				else if (data.m == 0)
				{
					// 文字点评
					initTextView(mWordView, mTextCommentTV, mDurationTV, data);
				}
				
				// The time label is relative, computed from the answer's time against the server's
				// now from the last query.
				mTimeTV.setText(StringUtil.getTimeFormatText(data.time, mDetailBean.now));
				mAskCountTV.setText(data.ask_n);
				// avail_s 1 means the viewer already marked this answer useful, so the label is
				// highlighted and loses its click. Otherwise a tap by a logged-in user calls
				// toAvail, sets avail_s to 1 in the list and shows the count plus one, e.g.
				// avail_n 4 shows 5.
				if (1 == data.avail_s)
				{
					mIsUsedTV.setTextColor(getResources().getColor(R.color.fource_color));
					mIsUsedTV.setOnClickListener(null);
				}
				else
				{
					mIsUsedTV.setTextColor(getResources().getColor(R.color.gray_text_color3));
					mIsUsedTV.setOnClickListener(new OnClickListener()
					{
						
						@Override
						public void onClick(View v)
						{
							if (YKApplication.getInstance().isLogin())
							{
								
								if (data.avail_s != 1)
								{
									toAvail(data.id);
									mData.get(position).avail_s = 1;
									int n = mData.get(position).avail_n;
									n++;
									((TextView) v).setTextColor(getResources().getColor(R.color.fource_color));
									((TextView) v).setText(String.format("有用 %d", n));
								}
							}
							else
							{
								showLoginDialog();
							}
						}
					});
				}
				// The label shows the stored avail_n at bind time.
				mIsUsedTV.setText(String.format("有用 %d", data.avail_n));
				// 采纳与已采纳感谢
				final String loginId = YKApplication.getInstance().getUserInfo().data.id;
				// An answer with adopt 2 under a photo with act 3 shows the accepted icon to every
				// viewer. Otherwise only the photo's author, when logged in, gets the accept or
				// thank controls from initAcceptStatu; other viewers see neither.
				if (3 == mDetailBean.photoData.act && data.adopt == 2)
				{// 已采纳
					mAcceptTV.setOnClickListener(null);
					mAcceptTV.setVisibility(View.GONE);
					mData.get(position).answerStatu = "";
					mAcceptedView.setVisibility(View.VISIBLE);
				}
				else
				{
					if (YKApplication.getInstance().isLogin() && loginId.equals(mDetailBean.photoData.user.id))
					{// 显示选项采纳或感谢
						initAcceptStatu(mAcceptTV, mAcceptedView, data, position);
					}
					else
					{
						mAcceptedView.setVisibility(View.GONE);
						mAcceptTV.setVisibility(View.GONE);
					}
				}
				// A tap on the row opens that comment's detail screen.
				itemView.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						showAnswerDetailActivity(data.id);
					}
				});
				// A long press opens the report dialog for this answer's id.
				itemView.setOnLongClickListener(new OnLongClickListener()
				{
					@Override
					public boolean onLongClick(View v)
					{
						showReportCommentDialog(data.id);
						// Returning true consumes the long press, so the row's click handler does not
						// also fire on release.
						return true;
					}
				});
			}
			return itemView;
		}
		
		/**
		 * With act 3 a comment has been accepted, so the button follows adopt: 0 offers a thank
		 * button, 1 shows a thanked label, 2 shows the accepted icon. With any other act the row
		 * offers accept, which goes through the confirm dialog first.
		 */
		private void initAcceptStatu(TextView mAcceptTV, View mAcceptedView, final Data data, final int position)
		{
			// 作品状态
			int act = mDetailBean.photoData.act;
			Drawable thanksIcon = getResources().getDrawable(R.drawable.thanks_icon);
			thanksIcon.setBounds(thanksIcon.getIntrinsicWidth(), thanksIcon.getIntrinsicHeight(), 0, 0);
			if (act == 3)
			{// 作品已有采纳
				switch (data.adopt)
				{
				
					case 0:
						mAcceptTV.setText("感谢");
						mAcceptTV.setCompoundDrawablesWithIntrinsicBounds(thanksIcon, null, null, null);
						
						mAcceptTV.setVisibility(View.VISIBLE);
						mAcceptedView.setVisibility(View.GONE);
						// answerStatu records which action the row currently offers: THANKS,
						// ACCEPT, or empty for none.
						mData.get(position).answerStatu = THANKS;
						mAcceptTV.setOnClickListener(new OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								// Thanking updates the row at once: adopt becomes 1 and the list
								// redraws to the thanked label, while the success of toAcceptOrThk
								// re-queries the list from the server.
								toAcceptOrThk(data.id, THANKS);
								mData.get(position).adopt = 1;
								mData.get(position).answerStatu = "";
								notifyDataSetChanged();
							}
						});
						break;
					case 1:
						mAcceptTV.setVisibility(View.VISIBLE);
						mAcceptedView.setVisibility(View.GONE);
						mAcceptTV.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
						mAcceptTV.setText("已感谢");
						mAcceptTV.setOnClickListener(null);
						mData.get(position).answerStatu = "";
						break;
					case 2:
						mAcceptTV.setText("");
						mAcceptTV.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
						mAcceptTV.setVisibility(View.GONE);
						mAcceptedView.setVisibility(View.VISIBLE);
						mData.get(position).answerStatu = "";
						break;
					
				}
				
			}
			else
			{
				mAcceptTV.setVisibility(View.VISIBLE);
				mAcceptedView.setVisibility(View.GONE);
				mAcceptTV.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				mAcceptTV.setText("采纳");
				mData.get(position).answerStatu = ACCEPT;
				mAcceptTV.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Accepting only opens the confirm dialog; the request itself is sent from
						// onActivityResult once the user confirms.
						showAccpetDialog(data.id);
					}
				});
			}
		}
		
		// 显示文本
		private void initTextView(View mWordView, TextView mTextCommentTV, TextView mDurationTV, Data data)
		{
			// Text rows show the comment text and hide the voice bar and its length label.
			mTextCommentTV.setVisibility(View.VISIBLE);
			mWordView.setVisibility(View.GONE);// 隐藏语音控制图标
			mTextCommentTV.setText(data.text);// 设置文本内容
			mDurationTV.setVisibility(View.GONE);
		}
		
		// 显示语音点评
		private void initVoiceView(View mWordView, View mTextCommentTV, TextView mDurationTV, final Data data, final int position)
		{
			mWordView.setVisibility(View.VISIBLE);
			mTextCommentTV.setVisibility(View.INVISIBLE);
			mDurationTV.setVisibility(View.VISIBLE);
			// The length label is the seconds count followed by two single quotes.
			mDurationTV.setText(data.voc.len + "''");// 设置语音时长
			// 设定语音显示的长度, 控制宽度暂不控制高度
			int width = HALF_WIDTH * data.voc.len / 60;
			// The bar width grows linearly with seconds and is clamped. With integer math and a
			// 1080 px picture width, HALF_WIDTH is 540: a 30 s clip gives 540*30/60 = 270, a 1 s
			// clip gives 9 and is raised to MIN_WIDTH, and a 120 s clip gives 1080 and is cut to
			// MAX_WIDTH.
			if (width < MIN_WIDTH)
			{
				width = MIN_WIDTH;
			}
			if (width > MAX_WIDTH)
			{
				width = MAX_WIDTH;
			}
			mWordView.getLayoutParams().width = width;
			
			final ImageView mWordAnimaView = (ImageView) mWordView.findViewById(R.id.word_anma_icon_iv);
			// Any icon already registered for this position is removed before the new one is
			// tagged and added, so the list keeps at most one icon per position.
			wordAnimaViewList.remove(findWordAnimaViewByTag(position + ""));
			// 曳动画时候控件同对应的加载动画绑定
			mWordAnimaView.setTag(position + "");
			// 方便以后统一释放动画资源及动画控制
			if (!wordAnimaViewList.contains(mWordAnimaView))
			{
				wordAnimaViewList.add(mWordAnimaView);
			}
			mWordView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(final View v)
				{
					// A tap while audio plays stops it and resets every icon, even when the tap is
					// on another row; otherwise this row's clip is played.
					if (AudioUtil.getInstance().isPlaying())
					{
						AudioUtil.getInstance().stop();
						clearWordAnimation();
					}
					else
					{
						final View mLoadView = v.findViewById(R.id.voice_progressBar);
						final ImageView mWordAnimaView = (ImageView) v.findViewById(R.id.word_anma_icon_iv);
						// 设定语音下载路径
						String url = QiNiu.VOICE_HOST + data.voc.key;
						// The cache folder is created when missing; when a plain file sits at that
						// path it is deleted and the folder created in its place.
						File cacheFolder = new File(YKConstance.WORD_CACHE_PATH);
						if (!cacheFolder.exists())
						{
							cacheFolder.mkdirs();
						}
						else
						{
							if (!cacheFolder.isDirectory())
							{
								cacheFolder.delete();
								cacheFolder.mkdirs();
							}
						}
						final String cachePath = YKConstance.WORD_CACHE_PATH + data.voc.key + ".ogg";
						// A voice key that would resolve outside the cache folder is refused with
						// a toast and nothing is played or downloaded.
						if (!isPathInFolder(YKConstance.WORD_CACHE_PATH, cachePath))
						{
							LogUtil.e(TAG, "invalid voice key: " + data.voc.key);
							Message m = mHandler.obtainMessage();
							m.what = TEXT;
							m.obj = "语音拉取失败!";
							mHandler.sendMessage(m);
							return;
						}
						File cacheFile = new File(cachePath);
						// A cached key.ogg is played directly; otherwise the clip is downloaded to
						// that cache path, with the spinner shown in place of the icon until
						// playback starts.
						if (cacheFile != null && cacheFile.exists())
						{
							LogUtil.i(TAG, "播放本地语音");
							LogUtil.writeDebugLogToFile("播放本地语音");
							if (playVoice(cachePath))
							{
								playVoiceAnimation(position);
								LogUtil.writeDebugLogToFile("播放本地语音正常");
							}
							else
							{
								LogUtil.writeDebugLogToFile("播放本地语音失败");
							}
						}
						else
						{
							LogUtil.i(TAG, "播放网络语音并缓存到本地");
							LogUtil.writeDebugLogToFile("播放网络语音并缓存到本地:语音文件地址= " + url);
							// 下载语音文件
							mLoadView.setVisibility(View.VISIBLE);
							mWordAnimaView.setVisibility(View.GONE);
							CommonUtils.NetworkUtil.downloadHttpFile(url, cachePath, new OnDownloadFinishListener()
							{
								@Override
								public void onFinish(final String path)
								{
									// The download listener posts back to mHandler before touching
									// views or starting playback.
									mHandler.post(new Runnable()
									{
										@Override
										public void run()
										{
											LogUtil.writeDebugLogToFile("语音下载完成,开始播放");
											if (playVoice(path))
											{
												LogUtil.writeDebugLogToFile("语音播放正常");
												mLoadView.setVisibility(View.INVISIBLE);
												mWordAnimaView.setVisibility(View.VISIBLE);
												playVoiceAnimation(position);
											}
											else
											{
												LogUtil.writeDebugLogToFile("语音播放失败,未知原因");
												mLoadView.setVisibility(View.GONE);
												mWordAnimaView.setVisibility(View.VISIBLE);
												UIHelp.showShortToast("语音播放失败!");
											}
										}
									});
								}
								
								@Override
								public void onFail(String msg)
								{
									LogUtil.e(TAG, msg);
									LogUtil.writeDebugLogToFile("语音下载失败:Message= " + msg);
									// A failed download shows its toast through mHandler as a TEXT
									// message.
									Message m = mHandler.obtainMessage();
									m.what = TEXT;
									m.obj = "语音拉取失败!";
									mHandler.sendMessage(m);
								}
							});
						}
					}
				}
				
			});
		}
		
		// 实例化ViewHoder
		private ViewHolder initViewHolder(final Data data, View convertView)
		{
			// Collects a row's child views into a ViewHolder by their ids.
			ViewHolder holder = new ViewHolder();
			holder.mWordView = convertView.findViewById(R.id.word_content_tv);
			holder.mTextCommentTV = (TextView) convertView.findViewById(R.id.photo_text_comment_tv);
			holder.mWordAnimaView = (ImageView) convertView.findViewById(R.id.word_anma_icon_iv);
			holder.mIsUsedTV = (TextView) convertView.findViewById(R.id.is_used_tv);
			holder.mHeadOIV = (OvalImageView) convertView.findViewById(R.id.user_head_oiv);
			holder.mNameTV = (TextView) convertView.findViewById(R.id.user_name_tv);
			holder.mRoleTV = (TextView) convertView.findViewById(R.id.user_role_tv);
			holder.mAddressTV = (TextView) convertView.findViewById(R.id.user_from_tv);
			holder.mDurationTV = (TextView) convertView.findViewById(R.id.word_duration_tv);
			holder.mTimeTV = (TextView) convertView.findViewById(R.id.time_tv);
			holder.mAskCountTV = (TextView) convertView.findViewById(R.id.photo_discuss_tv);
			holder.mAcceptTV = (TextView) convertView.findViewById(R.id.accept_tv);
			holder.mAcceptedView = convertView.findViewById(R.id.accepted_icon_iv);
			holder.mVipView = convertView.findViewById(R.id.vip_iv);
			return holder;
		}
		
		private boolean playVoice(String path)
		{
			// Returns true when the file exists and playAudio started without an IOException,
			// false for a missing file or an IO failure; the finish listener resets the icons when
			// the clip ends.
			try
			{
				File wordFile = new File(path);
				if (wordFile != null && wordFile.exists())
				{
					String wordPath = wordFile.getAbsolutePath();
					AudioUtil.getInstance().playAudio(wordPath, new SpeexDecoder.OnAudioFinishListener()
					{
						
						@Override
						public void onFinish(String audioPath)
						{
							clearWordAnimation();
						}
					});
					return true;
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
				LogUtil.writeDebugLogToFile("播放语音IO异常");
			}
			return false;
		}
		
		/** 清除动画 */
		public void clearWordAnimation()
		{
			// Posted to mHandler, so the icons are reset on the main thread whichever thread
			// reports the end of playback; each registered icon goes back to the static word_icon3
			// image.
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					for (ImageView view : wordAnimaViewList)
					{
						view.clearAnimation();
						view.setImageResource(R.drawable.word_icon3);
					}
				}
			});
			
		}
		
		/**
		 * Every icon is reset first, so only one row animates at a time.
		 */
		private void playVoiceAnimation(int position)
		{
			// 清除已经在执行的动画
			for (ImageView view : wordAnimaViewList)
			{
				view.clearAnimation();
				view.setImageResource(R.drawable.word_icon3);
			}
			// 因为是异步线程下载语音播放,所以使用tag控制图标动画不会乱.
			ImageView animaView = findWordAnimaViewByTag(position + "");
			// The icon is looked up by its position tag when playback starts, which may be after a
			// download; a null result, as after changeData replaced the icon list, skips the
			// animation.
			if (animaView != null)
			{
				// 播放中的语音图标帧动画
				AnimationDrawable ad = new AnimationDrawable();
				// Three 200 ms frames loop, a 600 ms cycle, until clearWordAnimation replaces the
				// drawable.
				ad.setOneShot(false);
				ad.addFrame(getResources().getDrawable(R.drawable.word_icon1), 200);
				ad.addFrame(getResources().getDrawable(R.drawable.word_icon2), 200);
				ad.addFrame(getResources().getDrawable(R.drawable.word_icon3), 200);
				animaView.setImageDrawable(ad);
				ad.start();
			}
		}
		
		class ViewHolder
		{
			public TextView mAcceptTV;
			public OvalImageView mHeadOIV;
			public TextView mNameTV;
			public TextView mRoleTV;
			public TextView mAddressTV;
			public TextView mTextCommentTV;
			public ImageView mWordAnimaView;
			public TextView mDurationTV;
			public View mWordView;
			public TextView mIsUsedTV;
			public TextView mAskCountTV;
			public View mAcceptedView;
			private View mVipView;
			public TextView mTimeTV;
		}
		
	}
	
	/** 显示采纳确认对话框 */
	private void showAccpetDialog(String id)
	{
		// Opens YKDialogActivity with the ACCEPT_CONFRIM task and the answer id as "Id";
		// onActivityResult reads "Id" back from the result intent under the same request code.
		startActivityForResult(
				new Intent(PulbicCommentDetailActivity.this, YKDialogActivity.class)
						.putExtra("TaskCode", YKDialogActivity.ACCEPT_CONFRIM)
						.putExtra("Id", id)
						.putExtra("TaskMessage", "一幅作品只能有一个点评被采纳, 确定采纳这条点评吗")
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
				YKRequestCode.ACCEPT_CONFRIM);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// ANSWER_DETAIL results reload the list only when the "NeedUpadate" extra is true.
		if (requestCode == YKRequestCode.ANSWER_DETAIL && resultCode == Activity.RESULT_OK)
		{
			boolean needUpdata = data.getBooleanExtra("NeedUpadate", false);
			if (needUpdata)
			{
				queryAnswerList();
			}
		}
		else if (requestCode == 35 && resultCode == Activity.RESULT_OK)
		{
			// An OK result for request code 35 opens the login screen.
			showLoginActivity();
		}
		else if (requestCode == YKRequestCode.DOWNLOAD_CONFRIM && resultCode == Activity.RESULT_OK)
		{
			// The existing download is deleted, after the same folder check as downloadFile, and
			// the download is then started again.
			String fileName = mDetailBean.photoData.pic + ".jpg";
			String tempPath = YKConstance.APP_DOWNLOAD_PATH + fileName;
			File tempFile = new File(tempPath);
			if (isPathInFolder(YKConstance.APP_DOWNLOAD_PATH, tempPath) && tempFile.exists())
			{
				tempFile.delete();
			}
			downloadFile();
		}
		else if (requestCode == YKRequestCode.ACCEPT_CONFRIM && resultCode == Activity.RESULT_OK)
		{
			// The confirmed answer id is accepted with ACCEPT ("2"); success sets act to 3 and
			// reloads the list.
			String id = data.getStringExtra("Id");
			toAcceptOrThk(id, ACCEPT);
		}
	}
	
	/** 显示点评详情 */
	private void showAnswerDetailActivity(String id)
	{
		// Opens the comment's detail screen with FLAG_ACTIVITY_CLEAR_TOP and the id as "AnswerId";
		// it is started without a request code.
		startActivity(
				new Intent(getBaseContext(), TeacherAnswerDetailActivity.class)
						.putExtra("AnswerId", id)
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}
}
