/*
 * Screen for publishing a photo or asking for comments on a work, picked by the TaskType intent
 * extra. onCreate reads the intent, wires the views in initViews, then queries the server for free
 * attempts and bean balance. Those callbacks fill the shared fields publishTimes, my_ybean and
 * mockValue, which the mock-test checkbox, the bean-offer dialog and the offer listener all check
 * against each other. Photos come from the album or the camera, pass through an edit screen, and
 * are decoded downsampled for the preview. On publish, the screen state is packed into a
 * PublishTask that is broadcast just before the screen finishes.
 */
package com.elrovo.activitys;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.BaseBean;
import com.elrovo.artist.bean.LableBean;
import com.elrovo.artist.bean.SimpleUser;
import com.elrovo.base.BaseActivity;
import com.elrovo.constance.YKConstance;
import com.elrovo.constance.YKRequestCode;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;
import com.elrovo.utils.PublishPhotoHelper.PublishTask;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;

import org.apache.http.Header;

public class PublishPhotoActicity extends BaseActivity {

	/**
	 * Intent extra keys read in onCreate: PHOTO holds the image path, TASK_TYPE selects
	 * PUBLISH_PHOTO or REQUEST_COMMENT, TAG_ID and TAG_NAME are read only for PUBLISH_PHOTO, and
	 * IS_DELETE fills the task's isDeletePhoto flag.
	 */
	public final static String PHOTO = "Photo";

	public final static String TASK_TYPE = "TaskType";

	public final static String TAG_ID = "TagId";

	public final static String TAG_NAME = "TagName";

	public final static String IS_DELETE = "IsDelete";

	public final static int PUBLISH_PHOTO = 0x00;

	public final static int REQUEST_COMMENT = 0x01;

	/**
	 * Longest-side limit in pixels; calculateInSampleSize compares the decoded bounds with it to
	 * choose a downsampling factor.
	 */
	public final static int IMAGE_MAX_SIZE = 1200;

	private String labId;

	private String tagName;

	/**
	 * Decoded preview bitmap; createPublishTask measures it, falling back to bmWidth and bmHeight
	 * when it is null.
	 */
	private Bitmap photo;

	private String photoPath;

	private int type = PUBLISH_PHOTO;

	private boolean isDelete;

	private View mPublishPhotoView;

	private EditText mDescriptET;

	private View mSelectLableView;

	private TextView mLableTV;

	private ImageView mPhotoIV;

	private TextView mSelectTeacherTV;

	/**
	 * Free attempts left as reported by the count-limit query; at zero the mock test costs
	 * mockValue beans.
	 */
	private int publishTimes = 0;

	private CheckBox mMockTestCB;

	private TextView mYbeanTV;

	private TextView mTitleTV;

	private int bmWidth;

	private int bmHeight;

	public SimpleUser mByAskedTeacher;

	private ImageButton mCancelTeacherIB;

	private TextView mCommentTimesTipTV;

	private View mGaokaoCommentLayout;

	/**
	 * Description length limit, set in initViews from type: 140 for PUBLISH_PHOTO and 500 for
	 * REQUEST_COMMENT; it stays 0 for any other type.
	 */
	private int MAX_INPUT_TEXT_SIZE = 0;

	private TextView mTextSizeTv;

	private AlertDialog mHowYbeanDialog;

	private LableBean mBean;

	private TextView mHowYbeanTV;

	private TextView mSelectYidouTV;

	private View mSelectYidouView;

	private Dialog mSelectYidouDialog;

	/**
	 * Balance, mock-test cost and last tapped offer; the checkbox listener and YidouSelectListener
	 * add the offer and, when no free attempts remain, the mock cost, then compare the sum with
	 * this balance.
	 */
	private int my_ybean;

	private int mockValue;

	/**
	 * Id of the invited teacher, set from the intent or the teacher picker and reset to an empty
	 * string by the cancel button; copied into the task's invite field.
	 */
	private String askTeacherId;

	private String yidouNumber;

	private int offerValue;

	private int blackColor;

	private int bluColor;

	/**
	 * Offer items of the current bean dialog, replaced on each createYidouDialog call.
	 */
	private ArrayList<TextView> mYidouItemlist;

	private View mMockTestInfoLayout;

	/**
	 * Camera output path, set lazily to the Capture.jpg name in the app cache and derived the same
	 * way again when the capture result arrives.
	 */
	String temp;

	
	/**
	 * Gson target for the count-limit reply: code and msg come from BaseBean, and data carries
	 * free attempts (count), the user's balance (my_ybean) and the mock-test cost (take_ybean).
	 */
	class LimitBean extends BaseBean {
		public class Data {
			public int count;
			public int my_ybean;
			public int take_ybean;
		}

		public Data data;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_photo_layout);
		Intent intent = getIntent();
		if (null != intent) {
			photoPath = intent.getStringExtra(PHOTO);
			type = intent.getIntExtra(TASK_TYPE, PUBLISH_PHOTO);
			isDelete = intent.getBooleanExtra(IS_DELETE, false);
			mByAskedTeacher = (SimpleUser) intent
					.getSerializableExtra("TeacherBean");
			if (type == PUBLISH_PHOTO) {
				labId = intent.getStringExtra(TAG_ID);
				tagName = intent.getStringExtra(TAG_NAME);
			}
		}
		// type must already be read here, because initViews picks the text limit from it;
		// initViews also runs before the limit query, whose callback writes into the checkbox and
		// text views it looks up.
		initViews();
		checkPublishTimes();
		initData();
	}

	/**
	 * Shows the intent photo and fills the invited-teacher line, then adapts the screen to the
	 * task type: PUBLISH_PHOTO hides the label, teacher, bean and mock-test parts and titles the
	 * screen with the tag name, while REQUEST_COMMENT uses a fixed title, queries the limits again
	 * and loads the tag list for the label picker.
	 */
	private void initData() {
		LogUtil.i(TAG, "图片路径：" + photoPath);
		showPublishPhoto(photoPath);
		if (mByAskedTeacher != null) {
			mCancelTeacherIB.setVisibility(View.VISIBLE);
			String teacherName = mByAskedTeacher.name;
			askTeacherId = mByAskedTeacher.id;
			String tipStr = "@%s老师";
			mSelectTeacherTV.setText(String.format(tipStr, teacherName));
		}
		if (type == PUBLISH_PHOTO) {
			mMockTestInfoLayout.setVisibility(View.GONE);
			mSelectLableView.setVisibility(View.GONE);
			mGaokaoCommentLayout.setVisibility(View.GONE);
			mSelectTeacherTV.setVisibility(View.GONE);
			mSelectYidouView.setVisibility(View.GONE);
			findViewById(R.id.my_yidou_layout).setVisibility(View.GONE);
			mDescriptET.setHint(String.format(
					getString(R.string.publish_text_hint), ""
							+ MAX_INPUT_TEXT_SIZE));
			mTitleTV.setText(tagName);
		} else if (type == REQUEST_COMMENT) {
			mTitleTV.setText("作品求评");
			mDescriptET.setHint(String.format(
					getString(R.string.publish_text_hint), ""
							+ MAX_INPUT_TEXT_SIZE));
			checkPublishTimes();
			requestTagsForComment();
		}
	}

	@Override
	protected void onResume() {
		// The heading text is copied into the inherited title field before the base onResume runs.
		title = mTitleTV.getText().toString();
		super.onResume();
		// Refreshes the limits each time a REQUEST_COMMENT screen comes back to the front,
		// updating balance and tip text but, unlike checkPublishTimes, leaving the mock-test
		// checkbox as the user set it.
		if (type == REQUEST_COMMENT) {
			YKRequesetApi.queryPublishCountLimit(new RequestCallback(this) {

						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							CommonUtils.UIHelp.showShortToast(content);
						}

						@Override
						public void onSuccess(int statusCode,
								Header[] headers, String content) {
							super.onSuccess(statusCode, headers, content);
							LogUtil.i(TAG, content);
							LimitBean bean = null;
							try {
								bean = new Gson().fromJson(content,
										LimitBean.class);
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							}
							if (bean != null) {
								// A code of "0" marks success; any other code, or an unparsable
								// body, is only logged.
								if ("0".equals(bean.code)) {
									publishTimes = bean.data.count;
									my_ybean = bean.data.my_ybean;
									mockValue = bean.data.take_ybean;
									mYbeanTV.setText("" + my_ybean);
									if (publishTimes == 0) {
										mCommentTimesTipTV
												.setText(String.format("免费次数已用完,参加模拟考需要%d艺豆哦!", mockValue));
									} else {
										mCommentTimesTipTV.setText(String
												.format("今日还可以免费求评%d次哦!",
														publishTimes));
									}
								} else {
									LogUtil.e(TAG, content);
								}
							} else {
								LogUtil.e(TAG, content);
							}
						}
					});
		}
	}

	/**
	 * Loads the label list for the picker; only the first successful reply is parsed into mBean,
	 * and later replies leave it unchanged.
	 */
	private void requestTagsForComment() {
		YKRequesetApi.requestCommentTags(new RequestCallback(this) {

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LogUtil.e(TAG, content);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String content) {
				super.onSuccess(statusCode, headers, content);
				if (mBean == null) {
					mBean = new Gson().fromJson(content, LableBean.class);
				}
			}
		});
	}

	/**
	 * Request code 20 is matched in onActivityResult to read the chosen teacher.
	 */
	private void showTeacherList() {
		startActivityForResult(new Intent(this, InviteTeacherActivity.class)
				.putExtra("IsPUblish", true).setFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP), 20);
	}

	private void showSelectYidouDialog() {
		// Rebuilt each time so the item states follow the current balance and mock test choice
		mSelectYidouDialog = createYidouDialog();
		if (mSelectYidouDialog.isShowing()) {
			mSelectYidouDialog.dismiss();
		}
		mSelectYidouDialog.show();
	}

	private void clearYidouSelect() {
		if (mYidouItemlist != null) {
			for (View view : mYidouItemlist) {
				view.setSelected(false);
			}
		}
	}

	/**
	 * Linear search by view id over the current dialog items; returns null when no dialog was
	 * built yet or the id is not an item.
	 */
	private TextView findYidouItemById(int id) {
		if (mYidouItemlist != null) {
			for (TextView tv : mYidouItemlist) {
				if (tv.getId() == id) {
					return tv;
				}
			}
		}
		return null;
	}

	/**
	 * Built on the first call and reused; later calls only show it again.
	 */
	private void showHowYbeanDialog() {
		if (mHowYbeanDialog == null) {
			mHowYbeanDialog = new AlertDialog.Builder(this)
					.setTitle("如何赚艺豆")
					.setMessage("请到个人中心页面的'赚艺豆'查看")
					.setPositiveButton("我知道了",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();
		}
		if (mHowYbeanDialog.isShowing()) {
			mHowYbeanDialog.dismiss();
		}
		mHowYbeanDialog.show();
	}

	/**
	 * Builds a bottom-anchored, full-width dialog of fixed offer items. Each item's value comes
	 * from parsing its own label text, so those layout texts must be plain integers. When no free
	 * attempts remain and the mock test is checked, the mock cost is added before comparing with
	 * the balance: with item 20, mockValue 10 and balance 25, the total 30 exceeds 25, so that
	 * item is grayed and disabled.
	 */
	private Dialog createYidouDialog() {
		final Dialog dialog = new Dialog(this);
		mYidouItemlist = new ArrayList<TextView>();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		final View contentView = LayoutInflater.from(this).inflate(
				R.layout.select_yidou_layout, null);
		dialog.setContentView(contentView);
		contentView.findViewById(R.id.close_ib).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		final TextView view = (TextView) contentView
				.findViewById(R.id.my_yidou_tv);
		// Shows the balance from the most recent limit query.
		view.setText(String.format(getString(R.string.my_yidou_numb), my_ybean));
		YidouSelectListener listener = new YidouSelectListener();
		final int[] itemIds = new int[] { R.id.dou_0, R.id.dou_5, R.id.dou_10,
				R.id.dou_20, R.id.dou_30, R.id.dou_40, R.id.dou_50 };
		for (int resId : itemIds) {
			final TextView mDouTV = (TextView) contentView
					.findViewById(resId);
			String ydou = mDouTV.getText().toString();
			int itemValue = Integer.parseInt(ydou);
			if (publishTimes == 0 && mMockTestCB.isChecked()) {
				itemValue += mockValue;
			}
			mDouTV.setTextColor(itemValue > my_ybean ? (getResColor(R.color.low_gray_text_color))
					: (getResColor(R.color.orange_text_color)));
			mDouTV.setEnabled(itemValue <= my_ybean);
			mDouTV.setOnClickListener(listener);
			mYidouItemlist.add(mDouTV);
		}
		final Window win = dialog.getWindow();
		win.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.transparent));
		win.setLayout(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		win.setGravity(Gravity.BOTTOM);
		win.setWindowAnimations(R.style.dialog_in_out_animation);
		return dialog;
	}

	/**
	 * Loads free attempts, balance and mock cost. Besides the tip text, it presets the mock-test
	 * checkbox: checked while free attempts remain, unchecked at zero so the paid test needs an
	 * explicit choice.
	 */
	private void checkPublishTimes() {
		YKRequesetApi.queryPublishCountLimit(new RequestCallback(this) {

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
				// Only replies whose headers mark JSON are parsed; Gson syntax and state errors
				// are caught and printed, leaving the fields as they were.
				if (YKRequesetApi.isJsonResult(headers)) {
					try {
						LimitBean bean = new Gson().fromJson(content,
								LimitBean.class);
						if (bean == null) {
							return;
						}
						if ("0".equals(bean.code)) {
							publishTimes = bean.data.count;
							my_ybean = bean.data.my_ybean;
							mockValue = bean.data.take_ybean;
							mMockTestCB.setChecked(publishTimes <= 0 ? false
									: true);
							mYbeanTV.setText("" + my_ybean);
							if (publishTimes == 0) {
								mCommentTimesTipTV
										.setText(String.format("免费次数已用完,参加模拟考需要%d艺豆哦!", mockValue));
							} else {
								mCommentTimesTipTV.setText(String.format(
										"今日还有%d次免费模拟考机会哦！", publishTimes));
							}
						} else {
							if (bean != null) {
								CommonUtils.UIHelp.showShortToast(bean.msg);
							}
						}
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
				} else {
					LogUtil.e(TAG, content);
				}
			}
		});
	}

	/**
	 * Both the back arrow and the hardware back key go through this confirm dialog; only
	 * confirming finishes the screen.
	 */
	private void showExitConfrim() {
		showConfrimDialog("确认要退出发布么?", new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		// Returning true consumes the back key, so the default finish does not run.
		case KeyEvent.KEYCODE_BACK:
			showExitConfrim();
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	/**
	 * Passes the cached label list, which is still null if requestTagsForComment has not answered
	 * yet, along with the task type; the choice comes back under REQUEST_LABLE_SELECT.
	 */
	private void showLableSelect() {
		startActivityForResult(
				new Intent(this, SelectLableActivity.class).setFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("LableBean",
						mBean).putExtra("PublishType", type),

				YKRequestCode.REQUEST_LABLE_SELECT);
		overridePendingTransition(-1, -1);
	}

	File tempFile = null;

	/**
	 * Starts the camera only when external storage is available and asks it to write the shot to
	 * the temp file; otherwise nothing happens.
	 */
	private void showLagerImageByCapture() {
		LogUtil.i(TAG, "打开相机");
		if (CommonUtils.PhoneUtil.isSDCardEnable()) {
			if (TextUtils.isEmpty(temp)) {
				temp = YKConstance.APP_CACHE_PATH + "Capture.jpg";
			}
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			tempFile = new File(temp);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
			intent.putExtra("orientation", 0);
			startActivityForResult(intent, YKRequestCode.REQUEST_CAPTURE);
		}
	}

	/**
	 * Opens a content picker limited to image types; onActivityResult turns the returned Uri into
	 * a file path.
	 */
	private void showLagerImageByAlbum() {
		LogUtil.i(TAG, "打开图库");
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT,
				Media.EXTERNAL_CONTENT_URI);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(intent, YKRequestCode.REQUEST_ALBUM);
	}

	private void showImageSelectType() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.choice_image_resource)
				.setSingleChoiceItems(new String[] { "相册", "拍照" }, -1,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Indexes follow the order of the items array: the first entry
								// opens the album picker, the second the camera.
								if (which == 0) {
									showLagerImageByAlbum();
								} else if (which == 1) {
									showLagerImageByCapture();
								}
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create().show();
	}

	private void initViews() {
		findViewById(R.id.back_iv).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showExitConfrim();
			}
		});
		// Teacher line colors: black for the placeholder, blue once a teacher is chosen.
		blackColor = getResColor(R.color.black_text_color);
		bluColor = getResColor(R.color.blue_text_color);
		mYbeanTV = (TextView) findViewById(R.id.ybean);
		mHowYbeanTV = (TextView) findViewById(R.id.how_erean_ybean);
		mHowYbeanTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showHowYbeanDialog();
			}
		});
		mCommentTimesTipTV = (TextView) findViewById(R.id.message_view);
		mGaokaoCommentLayout = findViewById(R.id.gaokao_photo_tip_view);
		mTextSizeTv = (TextView) findViewById(R.id.input_text_size_tv);
		mTitleTV = (TextView) findViewById(R.id.title_tv);
		mPhotoIV = (ImageView) findViewById(R.id.publish_photo_iv);
		mSelectYidouTV = (TextView) findViewById(R.id.yidou_tv);
		mSelectTeacherTV = (TextView) findViewById(R.id.select_teacher_tv);
		mCancelTeacherIB = (ImageButton) findViewById(R.id.cancel_teacher_ib);
		mSelectTeacherTV.setText("@老师点评");
		mCancelTeacherIB.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resetting clears askTeacherId, so the next task carries no invite.
				mCancelTeacherIB.setVisibility(View.INVISIBLE);
				mSelectTeacherTV.setText("@老师点评");
				mSelectTeacherTV.setTextColor(blackColor);
				askTeacherId = "";
			}
		});

		mMockTestInfoLayout = findViewById(R.id.mock_test_info_layout);

		mSelectTeacherTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showTeacherList();
			}
		});

		mSelectYidouView = findViewById(R.id.yidou_layout);
		mSelectYidouView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showSelectYidouDialog();
			}
		});
		// The preview is a square one third of the width that getPICSize returns.
		int width = CommonUtils.PhoneUtil.getPICSize(getWindowManager()).x / 3;
		mPhotoIV.getLayoutParams().width = width;
		mPhotoIV.getLayoutParams().height = width;
		mPhotoIV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showImageSelectType();
			}
		});
		mSelectLableView = findViewById(R.id.select_lab_view);
		mSelectLableView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showLableSelect();
			}
		});
		mLableTV = (TextView) findViewById(R.id.text_tv);
		mPublishPhotoView = findViewById(R.id.publish_tv);
		mDescriptET = (EditText) findViewById(R.id.publish_text_et);
		if (type == PublishPhotoActicity.PUBLISH_PHOTO) {
			MAX_INPUT_TEXT_SIZE = 140;
		} else if (type == PublishPhotoActicity.REQUEST_COMMENT) {
			MAX_INPUT_TEXT_SIZE = 500;
		}
		// The filter caps typed text at the limit, and the watcher below shows the count as
		// length/limit, for example 37/140.
		mDescriptET
				.setFilters(new InputFilter[] { new LengthFilter(
						MAX_INPUT_TEXT_SIZE) });
		mDescriptET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				int length = (s == null ? 0 : s.length());
				mTextSizeTv.setText(length + "/" + MAX_INPUT_TEXT_SIZE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mPublishPhotoView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// checkPublicInifo blocks incomplete REQUEST_COMMENT posts; for PUBLISH_PHOTO it
				// always returns true.
				if (checkPublicInifo()) {
					PublishTask pt = createPublishTask();
					doPubish(pt);
				}
			}
		});
		mMockTestCB = (CheckBox) findViewById(R.id.need_score_cb);
		mMockTestCB.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without free attempts left, the mock test costs beans on top of the offer
				if (publishTimes <= 0 && mMockTestCB.isChecked()) {
					// Example: mockValue 10 plus offerValue 20 needs 30 beans; with a balance of
					// 25 the box is unchecked, and since an offer is set the toast suggests
					// lowering it.
					int result = mockValue + offerValue;
					if (my_ybean < result) {
						if (offerValue > 0) {
							CommonUtils.UIHelp.showLongToast("艺豆不足,可以降低悬赏试试");
						} else {
							CommonUtils.UIHelp.showLongToast("艺豆不足,无法参加模拟考");
						}
						mMockTestCB.setChecked(false);
					}
				}
			}
		});
	}

	String picKey = "";

	/**
	 * Snapshots the screen state into a PublishTask. The aspect ratio is height over width rounded
	 * half up to three places, so 1080 wide by 1920 high gives 1.778; it stays 0.0 when either
	 * side is 0, as when no image was decoded.
	 */
	private PublishTask createPublishTask() {
		PublishTask mPublishTask = new PublishTask();
		int width = photo == null ? bmWidth : photo.getWidth();
		int height = photo == null ? bmHeight : photo.getHeight();
		BigDecimal widthBD = new BigDecimal(width);
		BigDecimal heightBD = new BigDecimal(height);
		float ratiof = 0.0f;
		if (width > 0 && height > 0) {
			ratiof = heightBD.divide(widthBD,3,BigDecimal.ROUND_HALF_UP).floatValue();
		}
		LogUtil.i(TAG, "上传图片宽=" + widthBD + ";高=" + heightBD + ";ratiof="
				+ ratiof);
		// The cast keeps only the low 32 bits of the millisecond clock, so the id can be negative.
		mPublishTask.id = (int) System.currentTimeMillis();
		mPublishTask.picKey = picKey;
		mPublishTask.pulbishType = type;
		mPublishTask.photoPath = photoPath;
		mPublishTask.ratiof = ratiof;
		mPublishTask.tagId = labId;
		mPublishTask.isDeletePhoto = isDelete;
		mPublishTask.text = mDescriptET.getText().toString();
		// The offer is read from the label text that YidouSelectListener writes, not from
		// offerValue.
		mPublishTask.yBean = mSelectYidouTV.getText().toString();
		mPublishTask.invite = askTeacherId;
		// Mark is 1 when the mock-test box is checked and 0 otherwise.
		mPublishTask.mark = mMockTestCB.isChecked() ? 1 : 0;
		return mPublishTask;
	}

	/**
	 * Only REQUEST_COMMENT is validated: a label is required; label id 10 or the tag name checked
	 * below needs description text instead of a photo, and any other label needs photoPath to name
	 * an existing file.
	 */
	private boolean checkPublicInifo() {
		if (type == PublishPhotoActicity.REQUEST_COMMENT) {
			if (TextUtils.isEmpty(labId)) {
				CommonUtils.UIHelp.showCenterTost("请选择作品标签");
				return false;
			} else {
				if (labId.equals("10") || "设计".equals(tagName)) {
					String content = mDescriptET.getText().toString();
					if (TextUtils.isEmpty(content)) {
						CommonUtils.UIHelp.showLongToast("设计类别请填写设计主题及设计说明,以便老师评阅");
						return false;
					}
				} else {
					File file = TextUtils.isEmpty(photoPath) ? null : new File(photoPath);
					if (file == null || 
							!file.exists()) {
						CommonUtils.UIHelp.showShortToast("请选择需要发布的图片");
						return false;
					}
				} 
			}
		}
		return true;
	}

	/**
	 * The publishing flag lets only the first call send the broadcast, so a second tap before
	 * finish takes effect sends nothing; the task travels as an extra of the DoPublishAction
	 * broadcast, and the screen closes right after.
	 */
	private void doPubish(PublishTask pt) {
		if (!publishing) {
			publishing = true;
			sendBroadcast(new Intent("com.elrovo.artist.DoPublishAction")
					.putExtra("PublishTask", pt));
			hideIME();
			finish();
		}
	}

	boolean publishing = false;

	private void hideIME() {
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (manager.isActive()) {
			manager.hideSoftInputFromWindow(mDescriptET.getWindowToken(), 0);
		}
	}

	/**
	 * The edit screen's result comes back under EDIT_IMAGE carrying the edited path.
	 */
	private void showImageEdit(String imagePath) {
		startActivityForResult(new Intent(this, ImageEditActivity.class)
				.putExtra("ImagePath", imagePath), YKRequestCode.EDIT_IMAGE);
	}

	/**
	 * An empty path leaves the current photo and path untouched; a non-empty one replaces
	 * photoPath even when decoding then fails.
	 */
	private void showPublishPhoto(String path) {
		if (!TextUtils.isEmpty(path)) {
			photoPath = path;
			photo = loadImageBitmap(path);
			if (null != photo) {
				LogUtil.i(TAG, "显示作品图片");
				mPhotoIV.setImageBitmap(photo);
			} else {
				LogUtil.e(TAG, "图片为空");
				CommonUtils.UIHelp.showShortToast("获取图片失败,请重试!");
			}
		}
	}

	/**
	 * The factor is the shorter side divided by the limit, rounded, and applies only when either
	 * side exceeds the limit. For 4000x3000, 3000/1200 = 2.5 rounds to 3; for 2400x1800, 1.5
	 * rounds to 2; for 1000x1500, 0.83 rounds to 1. A shorter side under 600 yields 0, which
	 * BitmapFactory treats the same as 1.
	 */
	public int calculateInSampleSize(Options options) {
		int outheight = options.outHeight;
		int outwidth = options.outWidth;
		LogUtil.i(TAG_ID, "outwidth=" + outwidth
				+ ";outheight=" + outheight);
		int inSampleSize = 1;
		if (outheight > IMAGE_MAX_SIZE || outwidth > IMAGE_MAX_SIZE) {
			if (outwidth > outheight) {
				inSampleSize = Math.round((float) outheight / IMAGE_MAX_SIZE);
			} else {
				inSampleSize = Math.round((float) outwidth / IMAGE_MAX_SIZE);
			}
		}
		LogUtil.i(TAG, "压缩比:" + inSampleSize);
		return inSampleSize;
	}

	/**
	 * Two-pass decode: the first pass with inJustDecodeBounds fills only outWidth and outHeight,
	 * which set the sample factor; the second decodes the downsampled pixels and records their
	 * size in bmWidth and bmHeight. Returns null for an empty path, a missing or undecodable file,
	 * or an OutOfMemoryError.
	 */
	private Bitmap loadImageBitmap(String path) {
		Bitmap bitmap = null;
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		File file = new File(path);
		if (file == null || !file.exists()) {
			return null;
		}
		try {
			final Options op = new Options();
			op.inJustDecodeBounds = true;
			op.inPreferredConfig = Bitmap.Config.ARGB_8888;
			BitmapFactory.decodeFile(path, op);
			LogUtil.i(TAG, "加载的图片大小="
					+ CommonUtils.FileUtil.formatFileSize(file.length()));
			op.inSampleSize = calculateInSampleSize(op);
			op.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(path, op);
			if (bitmap != null) {
				bmWidth = bitmap.getWidth();
				bmHeight = bitmap.getHeight();
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the bitmap reference once the screen is destroyed.
		photo = null;
	}

	/**
	 * Reads the offer from the tapped item's text and adds the mock cost when the box is checked
	 * and no free attempts remain. The offer is accepted only within the balance: the item becomes
	 * the only selected one, the dialog closes and the offer label shows the number; otherwise a
	 * toast reports the total needed.
	 */
	class YidouSelectListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			final TextView item = findYidouItemById(v.getId());
			yidouNumber = item.getText().toString();
			offerValue = Integer.parseInt(yidouNumber);
			int result = offerValue;
			if (mMockTestCB.isChecked() && publishTimes == 0) {
				result += mockValue;
			}
			if (result <= my_ybean) {
				clearYidouSelect();
				item.setSelected(true);
				mSelectYidouDialog.dismiss();
				mSelectYidouTV.setText(yidouNumber);
			} else {
				CommonUtils.UIHelp.showShortToast(String.format("你的艺豆不足%d ", result));
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the path is saved; onRestoreInstanceState decodes the bitmap again.
		outState.putString("PhotoPath", photoPath);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// A saved path from before recreation takes precedence over the intent path; the bitmap is
		// decoded again if the path changed or it was lost, and shown.
		String savedPath = null == savedInstanceState ? null : savedInstanceState.getString("PhotoPath");
		if (!TextUtils.isEmpty(savedPath) && !savedPath.equals(photoPath)) {
			photoPath = savedPath;
			photo = null;
		}
		if (null == photo) {
			photo = loadImageBitmap(photoPath);
			if (null != photo) {
				mPhotoIV.setImageBitmap(photo);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored for every request code.
		if (resultCode == RESULT_OK) {
			if (requestCode == YKRequestCode.REQUEST_LABLE_SELECT && data != null) {
				labId = data.getStringExtra("LableId");
				tagName = data.getStringExtra("LableName");
				// Design labels get the alternate hint resource, matching the text requirement in
				// checkPublicInifo.
				if ("10".equals(labId) || "设计".equals(tagName)) {
					mDescriptET.setHint(String.format(
							getString(R.string.publish_sheji_hint), "" + MAX_INPUT_TEXT_SIZE));
				} else {
					mDescriptET.setHint(String.format(
							getString(R.string.publish_text_hint), "" + MAX_INPUT_TEXT_SIZE));
				}
				mLableTV.setText(tagName);
				// The picker's IsGaoKaoType flag shows or hides the extra tip layout.
				boolean isGaokao = data.getBooleanExtra("IsGaoKaoType", false);
				if (isGaokao) {
					mGaokaoCommentLayout.setVisibility(View.VISIBLE);
				} else {
					mGaokaoCommentLayout.setVisibility(View.GONE);
				}
			} else if (requestCode == YKRequestCode.REQUEST_CAPTURE) {
				// The shot is expected at the path handed to the camera; it opens in the editor
				// only if that file exists.
				if (TextUtils.isEmpty(temp)) {
					temp = YKConstance.APP_CACHE_PATH + "Capture.jpg";
				}
				File file = new File(temp);
				if (file.exists()) {
					showImageEdit(temp);
				} else {
					LogUtil.e(TAG, "拍照返回图片为空");
				}
			} else if (requestCode == YKRequestCode.REQUEST_ALBUM) {
				if (data != null) {
					final Uri uri = data.getData();
					if (uri == null) {
						LogUtil.e(TAG, "图库返回图片为空");
					} else {
						String picturePath = CommonUtils.FileUtil
								.getImagePathFromAlbum(this, uri);
						if (TextUtils.isEmpty(picturePath)) {
							CommonUtils.UIHelp.showShortToast("图片获取失败");
						} else {
							LogUtil.i(TAG, "本地图路径=" + picturePath);
							File tempFile = new File(picturePath);
							if (tempFile == null || !tempFile.exists()) {
								CommonUtils.UIHelp.showShortToast("本地图片不存在");
							} else {
								// An album pick sets isDelete to false, so the task carries false
								// for isDeletePhoto; a camera shot keeps the value from the
								// intent.
								isDelete = false;
								showImageEdit(picturePath);
							}
						}
					}
				} else {
					LogUtil.e(TAG, "图库返回图片为空");
				}
			} else if (requestCode == YKRequestCode.EDIT_IMAGE) {
				// The edited path replaces the current photo through showPublishPhoto.
				String path = data.getStringExtra("ImagePath");
				showPublishPhoto(path);
			} else if (requestCode == 20 && resultCode == RESULT_OK) {
				mCancelTeacherIB.setVisibility(View.VISIBLE);
				SimpleUser bean = (SimpleUser) data
						.getSerializableExtra("TeacherBean");
				String teacherName = bean.name;
				askTeacherId = bean.id;
				String tipStr = "@%s老师";
				mSelectTeacherTV.setText(String.format(tipStr, teacherName));
				mSelectTeacherTV.setTextColor(bluColor);
			}
		}
	}
}
