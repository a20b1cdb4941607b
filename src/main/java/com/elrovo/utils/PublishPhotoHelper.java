/*
 * Publishes a photo in stages. A local image is decoded with downsampling and recompressed to
 * JPEG. An upload token is fetched from the app's API, and the image is sent to Qiniu storage
 * through UploadManager. The returned key is then posted to one of two create endpoints, chosen by
 * the task type. Each stage hands off from an asynchronous callback and ends in onPublishSuccess
 * or onPublishError; both clear the busy flag and call publishNextPhoto, and the singleton shares
 * that flag, two id-keyed task maps and one lazily built UploadManager.
 */
package com.elrovo.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.SparseArray;

import com.google.gson.Gson;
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
import com.elrovo.base.YKApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs photo publish tasks one at a time. The isPublishing flag gates each start. Tasks are
 * tracked by id in two maps: one for tasks that are running or waiting, one for tasks that failed.
 * Every state change is broadcast with the action "com.elrovo.artist.PublishStatuChanged".
 */
public class PublishPhotoHelper {

	public static final String TAG = "PublishPhotoHelper";

	
	/**
	 * Created on the first getInstance call. The context given then is the one used for string
	 * lookups from then on, and later context arguments are ignored.
	 */
	private static PublishPhotoHelper instance;
	
	/**
	 * Keyed by PublishTask.id, so a second task with the same id replaces the first. Holds the
	 * running task and the waiting ones; publishNextPhoto scans it in key order, and both end
	 * handlers remove the finished task from it.
	 */
	private SparseArray<PublishTask> mPublishArray;//正在上传的任务
	/**
	 * A failed task stays here after onPublishError until the same id succeeds, which removes it.
	 * queryErrorTaskById reads from it.
	 */
	private SparseArray<PublishTask> mErrorArray;//上传失败的任务
	
	private android.content.Context context;

	/**
	 * Set before a token request or a direct post starts. Cleared in onPublishError, in
	 * onPublishSuccess and in the missing-file exit of rePublishPhoto. While it is true, new tasks
	 * are queued as WAITE_PUBLISH instead of being started.
	 */
	private boolean isPublishing = false;

	/**
	 * Holds the last bitmap given to publishPhoto while it is compressed.
	 */
	private Bitmap currBm;

	/**
	 * Built on the first upload and reused by both doUpload variants.
	 */
	UploadManager uploadManager;

	private PublishPhotoHelper(android.content.Context context) {
		this.context = context;
		mPublishArray = new SparseArray<PublishTask>();
		mErrorArray = new SparseArray<PublishTask>();
	}

	public static PublishPhotoHelper getInstance(android.content.Context context) {
		if (instance == null)
			instance = new PublishPhotoHelper(context);
		return instance;
	}

	/**
	 * The busy flag must be cleared before publishNextPhoto runs, or publishPhoto would queue the
	 * next task again instead of starting it. errorStatu is REQUEST_TOKEN_ERROR (1),
	 * UPLOAD_IMAGE_ERROR (2) or PUBLISH_ERROR (0), depending on the stage that failed.
	 */
	private void onPublishError(int errorStatu, String errorMsg, PublishTask pt) {

		isPublishing = false;
		
		Intent intentBroadcast = new Intent("com.elrovo.artist.PublishStatuChanged")
		.putExtra(PublishTask.PUBLISH_STATU, PublishTask.PUBLISH_ERROR)
		.putExtra(PublishTask.PUBLISH_TYPE, pt.pulbishType)
		.putExtra(PublishTask._ID, pt.id);
		
		intentBroadcast.putExtra(PublishTask.ERROR_STATU, errorStatu);
		intentBroadcast.putExtra(PublishTask.ERROR_MSG, errorMsg);
		
		YKApplication.getInstance().sendBroadcast(intentBroadcast);
		
		// The task is moved to the error map and dropped from the queue before the next scan. The
		// scan also accepts status 0, so removing the task first keeps one with that status from
		// being picked straight back up.
		mErrorArray.put(pt.id, pt);
		
		if(mPublishArray.get(pt.id) != null){
			mPublishArray.remove(pt.id);
		}

		publishNextPhoto();
	}

	/**
	 * Follows the same order as onPublishError. Removing the task from both maps means a retry
	 * that succeeds no longer shows as failed.
	 */
	private void onPublishSuccess(PublishTask mPublishTask) {

		isPublishing = false;
		mPublishTask.mStatu = PublishTask.PUBLISH_SUCCESS;
		
		Intent intentBroadcast = new Intent("com.elrovo.artist.PublishStatuChanged")
		.putExtra(PublishTask.PUBLISH_STATU, PublishTask.PUBLISH_SUCCESS)
		.putExtra(PublishTask.PUBLISH_TYPE, mPublishTask.pulbishType)
		.putExtra(PublishTask._ID, mPublishTask.id);
		YKApplication.getInstance().sendBroadcast(intentBroadcast);
		
		//清除发布成功存放在队列中的任务
		int id = mPublishTask.id;
		mErrorArray.remove(id);
		if(mPublishArray.get(id) != null){
			mPublishArray.remove(id);
		}
		
		// Only paths containing "Cache" are deleted after success; any other source image is left
		// on disk.
		if(mPublishTask.photoPath.contains("Cache")){
			new File(mPublishTask.photoPath).delete();
		}
		
		publishNextPhoto();
	}
	
	public PublishTask queryPublishTaskById(int id){
		
		return mPublishArray.get(id);
		
	}
	
	public PublishTask queryErrorTaskById(int id){
		
		return mErrorArray.get(id);
		
	}

	/**按压缩比加载本地图片
	 * @param photoPath
	 */
	private Bitmap loadImageBitmap(String photoPath) {
		
		// The first pass decodes bounds only, so decodeFile returns null and just fills outWidth
		// and outHeight. The second pass decodes the pixels with the computed inSampleSize.
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inJustDecodeBounds = true;
		
		op.inPreferredConfig = Bitmap.Config.ARGB_8888; 
		
		Bitmap bitmap = BitmapFactory.decodeFile(photoPath, op);
		
		int inSampleSize = calculateInSampleSize(op);
		op.inSampleSize = inSampleSize;

		op.inJustDecodeBounds = false;
		
		// Computed from the full-size bounds at 4 bytes per pixel, before sampling. For example, a
		// 3000 x 2000 image logs about 24,000,000 bytes, even though the decoded bitmap is
		// smaller.
		long bigger = op.outWidth * op.outHeight * 4;
		LogUtil.i(TAG, "加载的图片大小=" + CommonUtils.FileUtil.formatFileSize(bigger));
		// Returns null when the file cannot be decoded. rePublishPhoto treats that as
		// UPLOAD_IMAGE_ERROR, while publishNextPhoto passes it on to publishPhoto.
		bitmap = BitmapFactory.decodeFile(photoPath, op);
		
		
		return bitmap;
	}
	/**
	 * 计算图片压缩比
	 * 
	 * @param options
	 * @return
	 */
	public int calculateInSampleSize(BitmapFactory.Options options) {
		int reqHeight = 1200;
		int reqWidth = 1200;
		
		// Raw height and width of image
		int height = options.outHeight;
		
		int width = options.outWidth;
		
		// Both sides are multiplied by 4 before being compared with 1200, so any side over 300 px
		// triggers sampling. The ratio divides the shorter scaled side by 1200: a 3000 x 2000
		// image gives width 12000 and height 8000, so round(8000 / 1200) = 7. A 400 x 100 image
		// gives round(400 / 1200) = 0, which BitmapFactory treats like 1.
		int inSampleSize = 1;
		height*=4;
		width*=4;

		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqWidth);
			} else {
				inSampleSize = Math.round((float) width / (float) reqHeight);
			}
		}
		LogUtil.i(TAG, "压缩比:" + inSampleSize);
		return inSampleSize;
	}

	/**重新发布照片
	 * @param mPublishTask
	 */
	public void rePublishPhoto(PublishTask mPublishTask) {
		
		// While another task runs, this one is only queued; publishNextPhoto later picks it up by
		// its WAITE_PUBLISH status.
		if (isPublishing) {
			mPublishTask.mStatu = PublishTask.WAITE_PUBLISH;
			mPublishArray.put(mPublishTask.id, mPublishTask);
			return;
		}
		isPublishing = true;
		
		// Status 0 retries the post step alone, using the task's existing picKey and fields, with
		// no new token or upload. On this path the task is not added to mPublishArray.
		if (mPublishTask.mStatu == PublishTask.PUBLISH_ERROR) {

			doPublish(mPublishTask);

		} else {

			try {
				File imageFile = new File(mPublishTask.photoPath);
				if(imageFile == null || !imageFile.exists()){
					CommonUtils.UIHelp.showShortToast("本地图片不存在:"+mPublishTask.photoPath);
					isPublishing = false;
					return;
				}else{
					// On API level 11 and below the file is uploaded as it is. Newer levels decode
					// it downsampled and recompress it as JPEG at quality 70. Both type branches
					// call the same method, and a type other than PUBLISH_COMMENT or PUBLISH_PHOTO
					// sends nothing.
					if (Build.VERSION.SDK_INT <= 11) {
						
						if (mPublishTask.pulbishType == PublishTask.PUBLISH_COMMENT) {
							requestQiNiuToken(imageFile, mPublishTask);
						} else if (mPublishTask.pulbishType == PublishTask.PUBLISH_PHOTO) {
							requestQiNiuToken(imageFile, mPublishTask);
						}
					} else {
						
						Bitmap bm = loadImageBitmap(mPublishTask.photoPath);
						if (bm == null) {
							// onPublishError clears the busy flag and starts the next queued task,
							// so the early return needs no cleanup of its own.
							onPublishError(PublishTask.UPLOAD_IMAGE_ERROR, context.getString(R.string.file_not_exits), mPublishTask);
							return;
						}

						ByteArrayOutputStream out = new ByteArrayOutputStream();
						bm.compress(Bitmap.CompressFormat.JPEG, 70, out);
						byte[] bytes = out.toByteArray();
						if (mPublishTask.pulbishType == PublishTask.PUBLISH_COMMENT) {
							requestQiNiuToken(bytes, mPublishTask);
						} else if (mPublishTask.pulbishType == PublishTask.PUBLISH_PHOTO) {
							requestQiNiuToken(bytes, mPublishTask);
						}
						// The token request already holds the array copied out by toByteArray, so
						// closing the stream here does not affect it.
						out.close();
					}
				}
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// The missing-file and null-bitmap exits return before this point, so those tasks are
			// not added here.
			if(mPublishArray.get(mPublishTask.id) == null){
				mPublishArray.put(mPublishTask.id, mPublishTask);
			}

		}

	}
	
	/**
	 * Starts the first matching task in SparseArray key order, which is the lowest id. The image
	 * is decoded again from photoPath with downsampling, because queued tasks keep no bytes.
	 */
	public void publishNextPhoto(){
		
		int size = mPublishArray.size();
		
		for(int i = 0;i<size; ++i){
			
			PublishTask mPublishTask = mPublishArray.get(mPublishArray.keyAt(i));
			
			// Accepts status 3 (WAITE_PUBLISH) and status 0. PUBLISH_PHOTO and PUBLISH_ERROR share
			// the value 0, so either matches. A running task (-2) or a finished task (-3) is
			// skipped, and only the first match is started.
			if(mPublishTask.mStatu == PublishTask.WAITE_PUBLISH || mPublishTask.mStatu == PublishTask.PUBLISH_PHOTO){
				
				Bitmap bitmap = loadImageBitmap(mPublishTask.photoPath);
				publishPhoto(bitmap, mPublishTask);
				
				break;
			}
			
		}
		
	}

	// 发布照片
	public void publishPhoto(final Bitmap bm,final PublishTask pt) {
		
		// A comment task needs both a decoded bitmap and a non-empty file at photoPath. If either
		// is missing, the method returns with only a log line and leaves isPublishing and the maps
		// untouched.
		if(pt.pulbishType == PublishTask.PUBLISH_COMMENT){
			if (bm == null) {
				LogUtil.e(TAG, "作品图片为空!");
				return;
			}
			
			File imageFile = new File(pt.photoPath);
			long lenght = imageFile.length();
			String size = CommonUtils.FileUtil.formatFileSize(lenght);
			if(lenght == 0){
				LogUtil.i(TAG, "图片大小为0");
				return;
			}
			LogUtil.i(TAG, "发布图片:" + size);
		}
		
		currBm = bm;

		ByteArrayOutputStream out = new ByteArrayOutputStream();

		try {
			if (currBm != null) {
				// The JPEG is built at quality 80 even when the task ends up only queued. Those
				// bytes are then dropped and never uploaded.
				boolean compress = currBm.compress(Bitmap.CompressFormat.JPEG, 80, out);
				if(!compress)
					LogUtil.e(TAG, "图片压缩失败");
			}

			// With no bitmap, the array is empty.
			byte[] bytes = out.toByteArray();

			// 添加新任务
			if (isPublishing) {

				pt.mStatu = PublishTask.WAITE_PUBLISH;
				// 放入队列,等待当前任务结束后发布
				mPublishArray.put(pt.id, pt);

			} else {
				// 准备发布
				isPublishing = true;
				// PUBLISH_START (-2) keeps the running task out of publishNextPhoto's scan.
				pt.mStatu = PublishTask.PUBLISH_START;
				
				if (currBm == null && pt.pulbishType == PublishTask.PUBLISH_PHOTO) {
					// 没有选图片，直接发帖
					doPublish(pt);
				} else {
					requestQiNiuToken(bytes, pt);
					
				}
				out.close();
				
				// Added after the request has been issued, replacing any entry with the same id.
				mPublishArray.put(pt.id, pt);
			}

			
		} catch (IOException e) {
			e.printStackTrace();
		}catch (OutOfMemoryError e){
			CommonUtils.UIHelp.showLongToast("手机内存紧张,图片上传失败了!");
		}

	}
	/**
	 * 请求七牛的上传token
	 * @param bytes
	 */
	private void requestQiNiuToken(final byte[] bytes,final PublishTask pt) {
		LogUtil.i(TAG, "开始请求七牛token");
		LogUtil.writeDebugLogToFile("开始请求七牛token");
		YKRequesetApi.requestQiNiuToken("",
				new RequestCallback(null) {
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						CommonUtils.UIHelp.showLongToast(R.string.comment_fail);
						LogUtil.e(TAG, "获取七牛token失败：" + content);
						LogUtil.writeDebugLogToFile("获取七牛token失败：" + content);
						onPublishError(PublishTask.REQUEST_TOKEN_ERROR, PublishPhotoHelper.this.context.getString(R.string.network_disable), pt);
					}

					@SuppressWarnings("deprecation")
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String content) {
						super.onSuccess(statusCode, headers, content);
						LogUtil.i(TAG, content);
						try {
							JSONObject obj = new JSONObject(content);
							// The token is read from data when code is the string "0". If code is
							// missing, or msg is missing on a non-zero code, getString throws
							// JSONException. That lands in the catch branch with the
							// network_disable message.
							if ("0".equals(obj.getString("code"))) {
								pt.qiNiuToken = obj.getString("data");
								
								String imageSize = CommonUtils.FileUtil.formatFileSize((long)bytes.length);
								LogUtil.i(TAG, "请求七牛token成功->开始上传图片:"+imageSize);
								LogUtil.writeDebugLogToFile("请求七牛token成功->开始上传图片:"+imageSize);
								
								String currTime = CommonUtils.StringUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss:SSS");
								LogUtil.i(TAG, "上传时间:"+currTime);
								
								doUpload(bytes, pt);
							}else{
								// onPublishError runs before the toast and the log lines, so the
								// next queued task's token request may already be issued by the
								// time they run.
								onPublishError(PublishTask.REQUEST_TOKEN_ERROR, obj.getString("msg"), pt);
								CommonUtils.UIHelp.showLongToast(R.string.comment_fail);
								LogUtil.writeDebugLogToFile("请求七牛token失败"+obj.getString("msg"));
								LogUtil.e(TAG, obj.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							onPublishError(PublishTask.REQUEST_TOKEN_ERROR, PublishPhotoHelper.this.context.getString(R.string.network_disable), pt);
							CommonUtils.UIHelp.showLongToast(R.string.comment_fail);
						}
					}

				});
	}

	/**
	 * Mirrors the byte version, but it reports the file's length and hands the File to doUpload.
	 * Its failure path writes no debug-log line.
	 */
	private void requestQiNiuToken(final File file,final PublishTask pt) {
		LogUtil.i(TAG, "开始请求七牛token");
		
		YKRequesetApi.requestQiNiuToken("",
				new RequestCallback(null) {
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						CommonUtils.UIHelp.showLongToast(R.string.comment_fail);
						LogUtil.e(TAG, "获取七牛token失败：" + content);
						onPublishError(PublishTask.REQUEST_TOKEN_ERROR, PublishPhotoHelper.this.context.getString(R.string.network_disable), pt);
					}

					@SuppressWarnings("deprecation")
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String content) {
						super.onSuccess(statusCode, headers, content);
						LogUtil.i(TAG, content);
						try {
							JSONObject obj = new JSONObject(content);
							if ("0".equals(obj.getString("code"))) {
								pt.qiNiuToken = obj.getString("data");
								
								String imageSize = CommonUtils.FileUtil.formatFileSize(file.length());
								LogUtil.i(TAG, "请求七牛token成功->开始上传图片:"+imageSize);
								LogUtil.writeDebugLogToFile("请求七牛token成功->开始上传图片:"+imageSize);
								
								String currTime = CommonUtils.StringUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss:SSS");
								LogUtil.i(TAG, "上传时间:"+currTime);
								
								doUpload(file, pt);
							}else{
								onPublishError(PublishTask.REQUEST_TOKEN_ERROR, obj.getString("msg"), pt);
								LogUtil.writeDebugLogToFile("请求七牛token失败"+obj.getString("msg"));
								CommonUtils.UIHelp.showLongToast(R.string.comment_fail);
								LogUtil.e(TAG, obj.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							onPublishError(PublishTask.REQUEST_TOKEN_ERROR, PublishPhotoHelper.this.context.getString(R.string.network_disable), pt);
							CommonUtils.UIHelp.showLongToast(R.string.comment_fail);
						}
					}

				});
	}


	/**
	 * 上传图片
	 */
	private void doUpload(final byte[] bytes, final PublishTask pt) {
		
		// This start broadcast carries no _ID extra, and neither do the progress broadcasts, so
		// receivers can separate tasks only by PUBLISH_TYPE.
		YKApplication.getInstance().sendBroadcast(new Intent("com.elrovo.artist.PublishStatuChanged")
		.putExtra(PublishTask.PUBLISH_STATU, PublishTask.PUBLISH_START)
		.putExtra(PublishTask.PUBLISH_TYPE, pt.pulbishType));
		LogUtil.writeDebugLogToFile("开始上传图片到七牛");
		if(uploadManager == null){
			uploadManager = new UploadManager();
		}
		// No key is passed. The stored name is read back from the response's key field into picKey
		// for the post step.
		uploadManager.put(bytes, null, pt.qiNiuToken, new UpCompletionHandler() {

			@Override
			public void complete(String key, ResponseInfo responseInfo,
					JSONObject jsonObject) {
				
				try {
					
					String currTime = CommonUtils.StringUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss:SSS");
					// A null JSON body is the only failure test here; responseInfo is not checked.
					// A body without "key" throws JSONException and also ends in
					// UPLOAD_IMAGE_ERROR.
					if (jsonObject == null) {
						LogUtil.writeDebugLogToFile("图片上传失败:Key=null");
						LogUtil.e(TAG, "图片上传失败");
						onPublishError(PublishTask.UPLOAD_IMAGE_ERROR, "图片上传失败,请重试", pt);
					} else {
						
						String picKey = jsonObject.getString("key");
						
						LogUtil.writeDebugLogToFile("图片上传成功:Key=" + picKey);
						LogUtil.i(TAG, "图片上传成功:Key=[" + picKey +"];完成时间:"+currTime);
						String jsonString = jsonObject == null ? "null" : jsonObject.toString();
						String info = responseInfo == null ? "" : responseInfo.toString();
						LogUtil.i(TAG, "Json:" + jsonString);
						LogUtil.i(TAG, "responseInfo:" + info);
						
						pt.picKey = picKey;
						
						doPublish(pt);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					onPublishError(PublishTask.UPLOAD_IMAGE_ERROR, "图片上传失败,请重试", pt);
				}
			}

		}, new UploadOptions(null, null, false, new UpProgressHandler() {

			public void progress(String key, double percent) {
				LogUtil.i(TAG, "图片上传: key=[" + key + "];progress = " + percent);
					
				// percent runs from 0 to 1 and is cut to a whole number out of 100; for example,
				// 0.456 becomes 45.
				sendProgress(pt, (long) (percent * 100), 100);
			}

		}, new UpCancellationSignal() {

			// Always false, so an upload started here cannot be cancelled through this signal.
			public boolean isCancelled() {
				return false;
			}

		}));
		
	}
	private void doUpload(final File file, final PublishTask pt) {
		
		// A missing or empty file stops here with a toast only. No error broadcast is sent, the
		// task is not moved to mErrorArray and publishNextPhoto is not called.
		if(file == null || !file.exists() || file.length() == 0){
			//终止上传图片
			CommonUtils.UIHelp.showShortToast(R.string.file_not_exits);
			return;
		}
		
		YKApplication.getInstance().sendBroadcast(new Intent("com.elrovo.artist.PublishStatuChanged")
		.putExtra(PublishTask.PUBLISH_STATU, PublishTask.PUBLISH_START)
		.putExtra(PublishTask.PUBLISH_TYPE, pt.pulbishType));
		LogUtil.writeDebugLogToFile("开始上传图片到七牛");
		if(uploadManager == null){
			uploadManager = new UploadManager();
		}
		uploadManager.put(file, null, pt.qiNiuToken, new UpCompletionHandler() {

			@Override
			public void complete(String key, ResponseInfo responseInfo,
					JSONObject jsonObject) {
				
				try {
					
					String currTime = CommonUtils.StringUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss:SSS");
					if (jsonObject == null) {
						LogUtil.writeDebugLogToFile("图片上传失败:Key=null");
						LogUtil.e(TAG, "图片上传失败");
						onPublishError(PublishTask.UPLOAD_IMAGE_ERROR, "图片上传失败,请重试", pt);
					} else {
						
						String picKey = jsonObject.getString("key");
						
						LogUtil.writeDebugLogToFile("图片上传成功:VoiceKey=" + picKey);
						LogUtil.i(TAG, "图片上传成功:VoiceKey=" + picKey +";完成时间:"+currTime);
						
						pt.picKey = picKey;
						
						doPublish(pt);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					onPublishError(PublishTask.UPLOAD_IMAGE_ERROR, "图片上传失败,请重试", pt);
				}
			}

		}, new UploadOptions(null, null, false, new UpProgressHandler() {

			public void progress(String key, double percent) {
				LogUtil.i(TAG, "图片上传: key="+key+";progress = " + percent);

				sendProgress(pt, (long) (percent * 100), 100);
			}

		}, new UpCancellationSignal() {

			public boolean isCancelled() {
				return false;
			}

		}));
		
	}

	/**
	 * Both callers pass 100 as maxTotal, so PROGRESS is a percentage. Like the start broadcast,
	 * this one carries no task id.
	 */
	private void sendProgress(PublishTask pt,
			long currTotal,
			long maxTotal) {
		
		Intent intentBroadcast = new Intent("com.elrovo.artist.PublishStatuChanged")
		.putExtra(PublishTask.PROGRESS, currTotal)
		.putExtra(PublishTask.PUBLISH_TYPE, pt.pulbishType)
		.putExtra(PublishTask.TOTAL_PROGRESS, maxTotal)
		.putExtra(PublishTask.PUBLISH_STATU, PublishTask.PUBLISH_PROGRESS);
		YKApplication.getInstance().sendBroadcast(intentBroadcast);
	}

	/**
	 * PUBLISH_PHOTO tasks go to publishHuatiPhoto; every other type, PUBLISH_COMMENT included,
	 * goes to publishRequestCommentPhoto.
	 */
	private void doPublish(final PublishTask pt) {
		LogUtil.i(TAG, "开发发布作品");

		if (pt.pulbishType == PublishTask.PUBLISH_PHOTO) {
			publishHuatiPhoto(pt);
		} else {
			publishRequestCommentPhoto(pt);
		}

	}
	
	/**
	 * 点评作品
	 * 
	 * @param pt
	 */
	private void publishRequestCommentPhoto(final PublishTask pt) {
		
		LogUtil.writeDebugLogToFile("创建点评作品");
		
		// ratiof is sent in its String.valueOf form, so 1.5f becomes "1.5". yBean, invite and mark
		// are sent only on this endpoint.
		YKRequesetApi.createRequestCommentPhoto(pt.tagId, pt.picKey, pt.text,
				String.valueOf(pt.ratiof), pt.yBean, pt.invite,pt.mark,new RequestCallback(null) {

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						LogUtil.e(TAG, content);
						LogUtil.writeDebugLogToFile("创建点评作品失败");
						onPublishError(PublishTask.PUBLISH_ERROR, PublishPhotoHelper.this.context.getString(R.string.network_disable), pt);
					}

					@Override
					public void onSuccess(int i, Header[] headers,
							String content) {
						super.onSuccess(i, headers, content);
						LogUtil.i(TAG, content);

						Gson gs = new Gson();
						BaseBean bean = gs.fromJson(content, BaseBean.class);
						// Success depends on the body's code being the string "0", not on the HTTP
						// status. Any other code passes bean.msg to onPublishError with status
						// PUBLISH_ERROR (0).
						if ("0".equals(bean.code)) {
							LogUtil.i("PublishPhotoHelper", "发布求评成功");
							LogUtil.writeDebugLogToFile("创建点评作品成功");
							onPublishSuccess(pt);
						} else {
							LogUtil.writeDebugLogToFile("创建点评作品失败:"+bean.msg);
							onPublishError(PublishTask.PUBLISH_ERROR, bean.msg, pt);
						}
					}
				});

	}

	/**
	 * 画题作品
	 * 
	 * @param pt
	 */
	private void publishHuatiPhoto(final PublishTask pt) {
		
		LogUtil.writeDebugLogToFile("创建画题作品");
		
		YKRequesetApi.createPhoto(pt.tagId, pt.text, pt.picKey, String
				.valueOf(pt.ratiof), new RequestCallback(null) {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LogUtil.e(TAG, content);
				LogUtil.writeDebugLogToFile("创建画题作品失败:"+content);
				onPublishError(PublishTask.PUBLISH_ERROR, PublishPhotoHelper.this.context.getString(R.string.network_disable), pt);
			}

			@Override
			public void onSuccess(int i, Header[] headers,
					String content) {
				super.onSuccess(i, headers, content);
				LogUtil.i(TAG, content);

				Gson gs = new Gson();
				BaseBean bean = gs.fromJson(content, BaseBean.class);
				if ("0".equals(bean.code)) {
					LogUtil.i("PublishPhotoHelper", "发布画题成功");
					LogUtil.writeDebugLogToFile("创建画题作品成功");
					// onPublishSuccess sets this same status again.
					pt.mStatu = PublishTask.PUBLISH_SUCCESS;
					onPublishSuccess(pt);
				} else {
					onPublishError(PublishTask.PUBLISH_ERROR, bean.msg, pt);
					LogUtil.writeDebugLogToFile("创建画题作品失败:"+bean.msg);
					CommonUtils.UIHelp.showLongToast(R.string.comment_fail );
				}
			}
		});

	}

	/**
	 * Serializable, so a task can be put in an Intent or Bundle extra.
	 */
	public static class PublishTask implements Serializable{
		
		private static final long serialVersionUID = 1L;
		/**
		 * Status values for mStatu and type values for pulbishType share one int space.
		 * PUBLISH_ERROR and PUBLISH_PHOTO are both 0, so a status test for 0 cannot tell them
		 * apart. REQUEST_TOKEN_ERROR and UPLOAD_IMAGE_ERROR go in the ERROR_STATU extra, not in
		 * mStatu.
		 */
		public static final int WAITE_PUBLISH = 3;
		public static final int PUBLISH_START = -2;
		public static final int PUBLISH_ERROR = 0;
		public static final int PUBLISH_PROGRESS = -1;
		public static final int PUBLISH_PHOTO = 0;
		public static final int PUBLISH_COMMENT = 1;
		public static final int PUBLISH_SUCCESS = -3;
		
		/**
		 * Extra keys for the PublishStatuChanged broadcast.
		 */
		public static final String PUBLISH_STATU = "PublishStatu";
		public static final String PUBLISH_TYPE = "PublishType";
		
		public static final String TOTAL_PROGRESS = "TotalProgress";
		public static final String PROGRESS = "Progress";
		
		public static final String _ID = "Id";
		public static final String ERROR_STATU = "ErrorStatu";
		
		public static final String ERROR_MSG = "ErrroMsg";
		
		public static final int REQUEST_TOKEN_ERROR = 1;
		public static final int UPLOAD_IMAGE_ERROR = 2;
		
		
		public static final String TAG = "PublishTask";
		/**
		 * Starts at PUBLISH_SUCCESS (-3), a value publishNextPhoto skips, so the queue scan cannot
		 * start a fresh task until publishPhoto or rePublishPhoto sets its status.
		 */
		public int mStatu = PublishTask.PUBLISH_SUCCESS;
		public int pulbishType;
		public float ratiof;
		public int mark;
		public String yBean;
		public String invite;
		public String picKey;
		public String text;
		public String tagId;
		/**
		 * Filled by the token callback and read by doUpload.
		 */
		public String qiNiuToken;
		public String photoPath;
		
		public boolean isDeletePhoto;
		
		/**
		 * Key in both maps; tasks that share an id overwrite each other.
		 */
		public int id;
		
	}
}
