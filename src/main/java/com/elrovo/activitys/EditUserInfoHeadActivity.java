/*
 * Runs the first profile-completion step: the user picks an avatar, a nickname and a gender, then
 * the profile is sent to the server and the address step opens. A chosen photo goes album or
 * camera, then the crop editor, then a downsampled Bitmap. On submit the Bitmap is compressed, an
 * upload token is requested, the bytes go to Qiniu storage, and the returned key is sent with the
 * profile. The errorStatu field picks where a retry starts. If it is 1, the avatar is already
 * stored and only the profile is sent. Otherwise the upload runs again.
 */
package com.elrovo.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.BaseBean;
import com.elrovo.artist.bean.UserInfo;
import com.elrovo.artist.customview.OvalImageView;
import com.elrovo.base.BaseActivity;
import com.elrovo.base.YKApplication;
import com.elrovo.constance.YKConstance;
import com.elrovo.constance.YKRequestCode;
import com.elrovo.event.ShowToastEvent;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class EditUserInfoHeadActivity extends BaseActivity {

	private OvalImageView mUserHeadOIV;// 头像
	private EditText mNickNameET;// 昵称
	private UserInfo mInfo;// 用户信息

	/**
	 * Optional; if filled in at submit time it is sent on its own request, which runs beside the
	 * profile submit and is not waited for.
	 */
	private EditText mInviteCodeET;// 邀请码
	/**
	 * Becomes true only after the server answers code "0" for the invite code, so later submits
	 * skip resending it.
	 */
	private boolean isCommitCode = false;
	
	/**
	 * Avatar still has to be uploaded; nextStep treats this the same as the initial -1 and starts
	 * the token-plus-upload chain.
	 */
	private static final int UPDATA_HEAD_ERROR = 0;
	/**
	 * Avatar key is already known, so nextStep calls commitUserInfo directly without uploading.
	 */
	private static final int COMMIT_INFO_ERROR = 1;
	/**
	 * -1 until either an existing avatar finishes loading or a new photo is chosen.
	 */
	private int errorStatu = -1;
	
	
	/**
	 * Only passed through to the address step, unchanged.
	 */
	private int schoolType;
	
	private View mManView;
	private View mWomanView;

	private ImageView mManIcon;
	private ImageView mWomanIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finish_user_info_step_one_layout);
		initViews();
		initData();
	}

	@Override
	protected void onResume() {
		title = "完善用户信息-基本信息(头像,昵称,性别)";
		super.onResume();
	}

	private void initViews() {
		findViewById(R.id.back_iv).setOnClickListener(new OnBackListener());
		((TextView) findViewById(R.id.title_tv)).setText("基本信息");
		findViewById(R.id.next_step_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextStep();
			}
		});
		mUserHeadOIV = (OvalImageView) findViewById(R.id.select_head_photo_oiv);
		mInviteCodeET = (EditText) findViewById(R.id.invite_code_et);
		// The avatar view is a square one third of the screen width, e.g. a 1080 px wide screen
		// gives a 360x360 view with a 25 dp top margin.
		int width = CommonUtils.PhoneUtil.getPICSize(getWindowManager()).x;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width / 3, width / 3);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		params.setMargins(0, CommonUtils.PhoneUtil.dpToPx(getResources(), 25), 0, 0);
		mUserHeadOIV.setLayoutParams(params);
		mUserHeadOIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPhoto();
			}
		});

		mManView = findViewById(R.id.man_tv);
		mWomanView = findViewById(R.id.woman_tv);
		mManIcon = (ImageView) findViewById(R.id.man_icon);
		mWomanIcon = (ImageView) findViewById(R.id.woman_icon);
		
		mManView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectMan();
			}
		});
		mWomanView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectWoman();
			}
		});

		mNickNameET = (EditText) findViewById(R.id.nick_name_et);
		
		// Man is selected by default so gender is never empty at submit unless initData changes
		// it.
		selectMan();
	}

	private void initData() {
		if (getIntent() != null) {
			mInfo = (UserInfo) getIntent().getSerializableExtra("UserInfo");
			// 13 is used when the extra is absent; the value is forwarded as is.
			schoolType = getIntent().getIntExtra("StudengType", 13);
		}
		
		if (mInfo != null) {// 用户信息不为空

			// An existing avatar value is either a full http URL, used as is, or a storage key,
			// turned into a URL by adding the host in front and "-AvatarThumb" after it.
			headkey = mInfo.data.avatar;
			
			if(!TextUtils.isEmpty(headkey)){
				if(headkey.startsWith("http")) {
					headPath = headkey;//不是七牛地址
				}else{
					headPath = YKConstance.QiNiu.HOST + headkey + "-AvatarThumb";//七牛图床地址				
				}
			}
			
			if(!TextUtils.isEmpty(headPath)){
				ImageLoader.getInstance().displayImage(headPath, mUserHeadOIV, new SimpleImageLoadingListener() {
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						// 头像已在服务器上,只需提交用户信息
						errorStatu = COMMIT_INFO_ERROR;
						headBm = loadedImage;
					}					
				});
			}
			
			// "0" selects man and "1" selects woman; any other value keeps the default man
			// selection.
			String gen = mInfo.data.gender;
			if (!TextUtils.isEmpty(gen))

				if ("0".equals(gen)) {
					selectMan();
				} else if ("1".equals(gen)) {

					selectWoman();
				}

			String nickName = mInfo.data.name;
			// The server may send the literal text "null" for an unset name, which is not shown in
			// the field.
			if (!"null".equals(nickName)) {
				mNickNameET.setText(nickName);
			}
		}
	}
	
	private void selectMan(){
		mManView.setSelected(true);
		mWomanView.setSelected(false);
		mManIcon.setImageResource(R.drawable.man_selected);
		mWomanIcon.setImageResource(R.drawable.woman);
	}
	
	private void selectWoman(){
		mManView.setSelected(false);
		mWomanView.setSelected(true);
		mManIcon.setImageResource(R.drawable.man);
		mWomanIcon.setImageResource(R.drawable.woman_selected);
	}
	
	/**
	 * Reads gender from whichever view is selected, then checks in order: a photo exists, the
	 * nickname is non-empty, and the nickname has at most 10 characters. Only the first failing
	 * check shows a toast.
	 */
	private void nextStep() {
		
		String nickName = mNickNameET.getText().toString();

		if(mManView.isSelected()){
			gender="0";
		}else if(mWomanView.isSelected()){
			gender="1";			
		}
		
		if (headBm == null) {
			EventBus.getDefault().post(new ShowToastEvent("请上传您的气质头像"));
		} else if (TextUtils.isEmpty(nickName)) {
			EventBus.getDefault().post(new ShowToastEvent("请填写您的昵称"));
		} else if (nickName.length() > 10) {
			EventBus.getDefault().post(
					new ShowToastEvent(String.format("昵称不能超过%d个字符", 10)));
		} else {
			String inviteCode = mInviteCodeET.getText().toString();
			if(!CommonUtils.StringUtil.isEmpty(inviteCode)) {
				commitInviteCode(inviteCode);
			}
			// -1 or 0 means the current Bitmap has no stored key yet. The loading dialog opens
			// here and is closed by the failure handlers or by commitUserInfo's callback.
			if (errorStatu == UPDATA_HEAD_ERROR || errorStatu == -1) {
				
				CommonUtils.UIHelp.showLoadingDialog(this);
				updataToken(headBm);
			} else if (errorStatu == COMMIT_INFO_ERROR) {
				commitUserInfo(nickName.trim());
			}
		}
	}
	/**
	 * Fire-and-forget: a failure or a non-"0" code resets the flag, so the next submit sends the
	 * code again.
	 */
	private void commitInviteCode(final String code) {
		if(!isCommitCode) {
			YKRequesetApi.addInviteCode(code, new RequestCallback(this) {
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					isCommitCode=false;
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String content) {
					super.onSuccess(statusCode, headers, content);
					LogUtil.i(BaseActivity.TAG, content);
					if (YKRequesetApi.isJsonResult(headers)) {
						try {
							Gson gson = new Gson();
							BaseBean baseBean = gson.fromJson(content, BaseBean.class);
							if("0".equals(baseBean.code)){//设置成功
								isCommitCode=true;
							}else{							
								CommonUtils.UIHelp.showShortToast(baseBean.msg);
								isCommitCode=false;
							}
						}catch(IllegalStateException e){
							e.printStackTrace();
						}
						
					}else{
						LogUtil.e(BaseActivity.TAG, code);
					}
				}
			});
		}
	}
	
	//完善用户信息
	private void commitUserInfo(final String nickName) {
		YKRequesetApi.compaleUserInfo(
				mInfo.data.id,//userID 
				nickName.trim(),//昵称 
				headkey,//头像key 
				gender,//性别
				mInfo.data.role,// 角色
				mInfo.data.address,//地址 
				mInfo.data.studio, //工作室
				mInfo.data.school,//毕业院校 
				mInfo.data.mobile,//电话
				mInfo.data.intro,// 简介 
				mInfo.data.wish, //愿望
				null, new RequestCallback(this) {
							@Override
							public void onFailure(Throwable error,
									String content) {
								super.onFailure(error, content);
								CommonUtils.UIHelp.closeLoadingDialog();
								CommonUtils.UIHelp.showLongToast("数据提交失败,请重试");
								// The avatar key is already set at this point, so a retry only
								// resends the profile.
								errorStatu = COMMIT_INFO_ERROR;
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, String content) {
								super.onSuccess(statusCode, headers, content);
								LogUtil.i(BaseActivity.TAG, content);
								CommonUtils.UIHelp.closeLoadingDialog();
								if (YKRequesetApi.isJsonResult(headers)) {
									Gson gson = new Gson();
									BaseBean responseBean = gson.fromJson(
											content, BaseBean.class);
									if ("0".equals(responseBean.code)) {
										// 设置成功
										if(!TextUtils.isEmpty(gender)){
											mInfo.data.gender = gender;
										}
										mInfo.data.name = nickName;
										mInfo.data.avatar = headkey;
										YKApplication.getInstance().saveUserInfo(mInfo);
										// 下一步完善信息
										showFinishAddress();
										
									} else {
										CommonUtils.UIHelp.showShortToast(responseBean.msg);
									}
								}
							}
						});
	}

	
	private void showFinishAddress() {
		// FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing address screen; the
		// UserInfo object is passed so later steps see the new name and avatar.
		Intent intent = new Intent(this, EditUserInfoAddressActivity.class)
		.putExtra("UserInfo", mInfo).putExtra("StudengType", schoolType).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	private void showFinishRole() {
		Intent intent = new Intent(this, EditUserInfoRoleActivity.class)
				.putExtra("UserInfo", mInfo).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * A new photo always sets UPDATA_HEAD_ERROR, so the next submit uploads it even if an older
	 * avatar was already stored.
	 */
	private void showPhotoImage(Bitmap photo) {

		if (photo == null) {
			LogUtil.e(TAG, "拍照返回图片为空");
		} else {
			mUserHeadOIV.setImageBitmap(photo);
			headBm = photo;
			
			errorStatu = UPDATA_HEAD_ERROR;
		}
	}

	/**
	 * Target side length in pixels used by calculateInSampleSize.
	 */
	private final int IMAGE_MAX_SIZE = 400;// 图片压缩参考宽高

	/**
	 * 跳转到大图编辑Activity
	 */
	private void showImageEdit(String imagePath) {
		startActivityForResult(
				new Intent(this, ImageEditActivity.class).putExtra("ImagePath",
						imagePath).putExtra("IsRecCrop", true), YKRequestCode.EDIT_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker, camera or editor leaves the current avatar untouched.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {

		case YKRequestCode.REQUEST_CAPTURE:// 拍照

			// The camera writes to the file path given when it was launched. If temp was lost, the
			// same default path is rebuilt so the editor still finds the picture.
			if (TextUtils.isEmpty(temp)) {
				temp = YKConstance.APP_CACHE_PATH + "Capture.jpg";
			}
			showImageEdit(temp);

			break;

		case YKRequestCode.REQUEST_ALBUM:// 图库

			if (data != null) {
				Uri uri = data.getData();
				if (uri != null) {
					// The content Uri is resolved to a file path; the editor is opened only if
					// that path exists on disk.
					String picturePath = CommonUtils.FileUtil.getImagePathFromAlbum(this, uri);
					if (TextUtils.isEmpty(picturePath)) {
						CommonUtils.UIHelp.showShortToast("图片获取失败");
					} else {
						LogUtil.i(TAG, "本地图路径=" + picturePath);
						if (new File(picturePath).exists()) {
							showImageEdit(picturePath);
						} else {
							CommonUtils.UIHelp.showShortToast("本地图片不存在");
						}
					}
				} else {
					LogUtil.e(TAG, "图库返回图片为空");
				}
			} else {
				LogUtil.e(TAG, "图库返回图片为空");
			}
			break;

		case YKRequestCode.EDIT_IMAGE:// 编辑

			// The editor returns the path of its cropped image, which is decoded downsampled and
			// shown as the new avatar.
			String path = data.getStringExtra("ImagePath");
			Bitmap bm = loadImageBitmap(path);
			showPhotoImage(bm);
			break;
		}
	}

	private void selectPhoto() {
		new AlertDialog.Builder(this).setTitle("选择图片来源")
				.setSingleChoiceItems(new String[] { "相册", "拍照" }, -1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 opens the album and item 1 opens the camera; the dialog closes
						// after either choice.
						if (which == 0) {
							showLagerImageByAlbum();
						} else if (which == 1) {
							showLagerImageByCapture();
						}
						dialog.dismiss();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}

	private void showLagerImageByAlbum() {
		LogUtil.i(TAG, "打开图库");
		// ACTION_GET_CONTENT with an image MIME type lets any image picker answer; the result
		// arrives with REQUEST_ALBUM.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(intent, YKRequestCode.REQUEST_ALBUM);
	}

	private void showLagerImageByCapture() {
		if (CommonUtils.PhoneUtil.isSDCardEnable()) {
			LogUtil.i(TAG, "打开相机");
			String status = Environment.getExternalStorageState();
			if (!status.equals(Environment.MEDIA_MOUNTED)) {// 判断是否有SD卡
				CommonUtils.UIHelp.showLongToast(R.string.sdcard_not_exits);
			} else {
				if (TextUtils.isEmpty(temp)) {
					temp = YKConstance.APP_CACHE_PATH + "Capture.jpg";
				}
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				tempFile = new File(temp);
				// "output" is the MediaStore extra that makes the camera write the full-size image
				// to this file instead of returning a thumbnail.
				intent.putExtra("output", Uri.fromFile(tempFile));
				intent.putExtra("orientation", 0);
				startActivityForResult(intent, YKRequestCode.REQUEST_CAPTURE);
			}

		}
	}

	/**
	 * Scales by the shorter side only when either side exceeds 400. For example, 1200x800 gives
	 * round(800/400) = 2, and 3000x2000 gives round(2000/400) = 5. An image no larger than 400x400
	 * keeps 1.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int reqSize = 1;
		if (height > IMAGE_MAX_SIZE || width > IMAGE_MAX_SIZE) {
			// Calculate ratios of height and width to requested height and
			// width
			if (width > height) {
				reqSize = Math.round((float) height / (float) IMAGE_MAX_SIZE);
			} else {
				reqSize = Math.round((float) width / (float) IMAGE_MAX_SIZE);
			}

		}
		LogUtil.i(TAG, "压缩比:" + reqSize);
		return reqSize;
	}

	private Bitmap loadImageBitmap(String path) {
		BitmapFactory.Options op = new BitmapFactory.Options();
		// The first decode only fills outWidth and outHeight without allocating pixels, so the
		// sample size can be chosen before the real decode.
		op.inJustDecodeBounds = true;
		op.inPreferredConfig = Bitmap.Config.ARGB_8888;

		BitmapFactory.decodeFile(path, op);

		long imageSize = op.outWidth * op.outHeight;
		op.inSampleSize = calculateInSampleSize(op);
		op.inJustDecodeBounds = false;

		LogUtil.i(TAG, "加载的图片大小=" + CommonUtils.FileUtil.formatFileSize(imageSize));

		// Second decode with inJustDecodeBounds off returns a Bitmap reduced by inSampleSize in
		// each dimension.
		return BitmapFactory.decodeFile(path, op);
	}

	/**
	 * Set either from the loaded server avatar or from a newly chosen photo; nextStep refuses to
	 * continue while it is null.
	 */
	private Bitmap headBm;
	private String headPath;
	/**
	 * Storage key or URL sent to the server as the avatar; replaced by the key returned from a
	 * finished upload.
	 */
	private String headkey;
	String gender = "";
	File tempFile = null;
	String temp;

	UploadManager uploadManager;

	private void updataToken(final Bitmap bm) {
		out = new ByteArrayOutputStream();
		// JPEG at quality 70; the stream is kept in a field so the token callback can close it
		// after the token arrives.
		bm.compress(Bitmap.CompressFormat.JPEG, 70, out);
		final byte[] bytes = out.toByteArray();
		int count = bytes.length;

		if (bytes == null || count < 1) {
			LogUtil.e(TAG, "图片大小为0");
			return;
		}
		LogUtil.i(TAG, "上传头像大小:" + CommonUtils.FileUtil.formatFileSize(count));
		// Step one of the upload: a token is fetched first and the bytes are uploaded only on
		// response code "0". The token is read from the "data" field.
		YKRequesetApi.requestQiNiuToken("", new RequestCallback(this) {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				CommonUtils.UIHelp.showShortToast("头像上传失败,请重新上传头像");
				LogUtil.e(BaseActivity.TAG, "获取七牛token失败：" + content);
				CommonUtils.UIHelp.closeLoadingDialog();
				errorStatu = UPDATA_HEAD_ERROR;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);
				JSONObject json;
				try {
					json = new JSONObject(content);
					if ("0".equals(json.getString("code"))) {
						token = json.getString("data");
						out.close();
						doUpload(bytes);
					} else {
						LogUtil.e(BaseActivity.TAG,
								json.getString("msg"));
						onUploadFailed();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					onUploadFailed();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

    /**
     * Shared failure path. It closes the loading dialog and resets errorStatu so the next submit
     * retries the whole upload.
     */
    private void onUploadFailed() {
		CommonUtils.UIHelp.showShortToast("头像上传失败,请重新上传头像");
		CommonUtils.UIHelp.closeLoadingDialog();
		errorStatu = UPDATA_HEAD_ERROR;
    }

    String token = "";
    
    ByteArrayOutputStream out = null;
    private void doUpload(byte[] bytes){
    	
		LogUtil.writeDebugLogToFile("开始上传图片到七牛");
	
		// Created on first upload and reused for later retries.
		if (uploadManager == null) {
			uploadManager = new UploadManager();
		}
		// A null key leaves naming to the storage service. The key it chose is read from the
		// response and becomes the avatar value sent with the profile.
		uploadManager.put(bytes, null, token,
				new UpCompletionHandler() {
					@Override
					public void complete(String key,
							ResponseInfo info, JSONObject response) {
						if (response == null) {
							onUploadFailed();
							return;
						}
						try {
							headkey = response.getString("key");
							headPath=YKConstance.QiNiu.HOST+headkey+"-AvatarThumb";
							// Continues the chain with the field's current text; commitUserInfo
							// trims it before sending.
							commitUserInfo(mNickNameET.getText().toString());
						} catch (JSONException e) {
							e.printStackTrace();
							onUploadFailed();
						}
					}
				}, new UploadOptions(null, null, false,
						new UpProgressHandler() {
							@Override
							public void progress(String key, double percent) {
								LogUtil.i(TAG,
										"图片上传: key=" + key + ";progress = " + percent);
							}
						}, new UpCancellationSignal() {
							@Override
							public boolean isCancelled() {
								// Uploads are never cancelled from this screen.
								return false;
							}
						}));
    }

}
