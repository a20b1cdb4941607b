/*
 * Starts image and APK downloads through the system DownloadManager and keeps a static list of
 * DownloadTask records, so callers can find a download by its DownloadManager id or URL, update
 * its downloading flag, or cancel it. getInstance must be called first. It creates the singleton,
 * the DownloadManager and the task list on the first call, and it replaces the shared context on
 * every call. Each download method checks the target file and the network, enqueues a request,
 * replaces any earlier record for the same URL and marks the new one as the current task.
 */
package com.elrovo.api;

import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.elrovo.utils.CommonUtils.NetworkUtil;
import com.elrovo.utils.LogUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class YKDownloadHelper {

	private static final String TAG = "YKDownloadHelper";

	/**
	 * Return codes of the download methods. DOWNLOAD_START equals the 0 they return after a
	 * successful enqueue, and each negative value names the check that stopped the download.
	 */
	public static final int DOWNLOAD_START = 0;
	public static final int DOWNLOAD_ERROR_EXISTS = -1;
	public static final int DOWNLOAD_ERROR_NET_DISABLE = -2;
	public static final int DOWNLOAD_ERROR_IS_MOBILE_NET = -3;
	public static final int DOWNLOAD_SETTING_ERROR = -4;

	public static final String TOTAL_SIZE = "TotalSize";
	public static final String CURRENT_SIZE = "CurrentSize";

	private static Context mContext;
	private static YKDownloadHelper instance = null;
	private static DownloadManager downloadManager = null;
	private static ArrayList<DownloadTask> mDownloadTasks = null;

	private DownloadTask mCurrentTask = null;

	/**
	 * The DownloadManager and the list come from the first context passed in. Later contexts only
	 * replace mContext, which the network check uses.
	 */
	public static YKDownloadHelper getInstance(Context context) {
		if (null == instance) {
			instance = new YKDownloadHelper();
			downloadManager = (DownloadManager) context
					.getSystemService(Context.DOWNLOAD_SERVICE);
			mDownloadTasks = new ArrayList<DownloadTask>();
		}
		mContext = context;
		return instance;
	}

	public int downloadImage(String downloadPath, String fileName,
			String savePath) {
		int status = 0;
		File file = new File(savePath);
		if (file.exists()) {
			return DOWNLOAD_ERROR_EXISTS;
		} else {
			if (!NetworkUtil.isNetWorkEnable(mContext)) {
				return DOWNLOAD_ERROR_NET_DISABLE;
			}

			// The try also covers building the Request, so a URL that Request rejects with
			// IllegalArgumentException (for example a non-HTTP scheme) returns
			// DOWNLOAD_SETTING_ERROR here.
			try {
			Request mCurrentRequest = new Request(Uri.parse(downloadPath));
			mCurrentRequest.setVisibleInDownloadsUi(true);
			mCurrentRequest.setDestinationUri(Uri.fromFile(file));
			mCurrentRequest.setMimeType("image/*");
			// Both calls exist from API 11 on. NoSuchMethodError is caught so that a missing
			// method only skips media scanning and the notification setting.
			if (Build.VERSION.SDK_INT >= 11) {
				try {
					mCurrentRequest.allowScanningByMediaScanner();
					mCurrentRequest.setNotificationVisibility(Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
				} catch (NoSuchMethodError e) {
					e.printStackTrace();
				}
			}
			DownloadTask mDownloadTask = new DownloadTask();
			mDownloadTask.isDownloading = true;
			mDownloadTask.fileName = fileName;
			mDownloadTask.downloadPath = downloadPath;
			mDownloadTask.savePath = savePath;
			
				mDownloadTask.id = downloadManager.enqueue(mCurrentRequest);
				LogUtil.i(TAG, "开始下载任务:" + downloadPath + ";文件名:"
						+ fileName);
				// The previous record for the same URL is removed before adding, which keeps at
				// most one task per URL in the list. The earlier job itself is not removed from
				// the DownloadManager here.
				DownloadTask mOldTask = queryDownloadTask(downloadPath);
				if (mOldTask != null) {
					mDownloadTasks.remove(mOldTask);
				}
				mDownloadTasks.add(mDownloadTask);
				mCurrentTask = mDownloadTask;
			} catch (IllegalArgumentException e) {
				return DOWNLOAD_SETTING_ERROR;
			}
		}
		return status;
	}

	/**
	 * 下载apk
	 */
	public int downloadApk(String downloadPath, String fileName,
			String savePath, boolean isShowNotif) {
		int status = 0;
		File file = new File(savePath);
		// An existing file stops the download only when isShowNotif is true. With it false, the
		// request is enqueued even if the file is already there.
		if (file.exists() && isShowNotif) {
			return DOWNLOAD_ERROR_EXISTS;
		} else {
			if (!NetworkUtil.isNetWorkEnable(mContext)) {
				return DOWNLOAD_ERROR_NET_DISABLE;
			}
			Request mCurrentRequest = new Request(Uri.parse(downloadPath));
			mCurrentRequest.setVisibleInDownloadsUi(isShowNotif);
			mCurrentRequest.setDestinationUri(Uri.fromFile(file));
			mCurrentRequest
					.setMimeType("application/vnd.android.package-archive");
			if (Build.VERSION.SDK_INT >= 11) {
				try {
					mCurrentRequest.allowScanningByMediaScanner();
					mCurrentRequest.setNotificationVisibility(Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
				} catch (NoSuchMethodError e) {
					e.printStackTrace();
				}
			}
			DownloadTask mDownloadTask = new DownloadTask();
			mDownloadTask.isDownloading = true;
			mDownloadTask.fileName = fileName;
			mDownloadTask.downloadPath = downloadPath;
			mDownloadTask.savePath = savePath;
			try {
				mDownloadTask.id = downloadManager.enqueue(mCurrentRequest);
				LogUtil.i(TAG, "开始下载任务:" + downloadPath + ";/n文件名:"
						+ fileName);
				DownloadTask mOldTask = queryDownloadTask(downloadPath);
				if (mOldTask != null) {
					mDownloadTasks.remove(mOldTask);
				}
				mDownloadTasks.add(mDownloadTask);
				mCurrentTask = mDownloadTask;
			} catch (IllegalArgumentException e) {
				return DOWNLOAD_SETTING_ERROR;
			}
		}
		return status;
	}

	public DownloadTask queryDownloadTask(long id) {
		DownloadTask mDownloadTask = null;
		for (DownloadTask dt : mDownloadTasks) {
			if (dt.id == id) {
				mDownloadTask = dt;
				break;
			}
		}
		return mDownloadTask;
	}

	public DownloadTask queryDownloadTask(String url) {
		DownloadTask mDownloadTask = null;
		for (DownloadTask dt : mDownloadTasks) {
			if (dt.downloadPath.equals(url)) {
				mDownloadTask = dt;
				break;
			}
		}
		return mDownloadTask;
	}

	private DownloadTask findTaskById(long id) {
		if (null != mDownloadTasks) {
			for (int i = 0; i < mDownloadTasks.size(); i++) {
				DownloadTask mTask = mDownloadTasks.get(i);
				if (mTask.id == id) {
					return mTask;
				}
			}
		}
		return null;
	}

	public DownloadTask getCurrentTask() {
		return mCurrentTask;
	}

	/**
	 * Sets the flag on every task with this id, not only the first one.
	 */
	public void updataStatu(long id, boolean isDownloading) {
		for (int i = 0; i < mDownloadTasks.size(); i++) {
			if (mDownloadTasks.get(i).id == id) {
				mDownloadTasks.get(i).isDownloading = isDownloading;
			}
		}
	}

	/**
	 * Takes the id of the first task whose URL matches and removes that download from the system
	 * DownloadManager.
	 */
	public void cancelDownloadTask(String downloadPath) {
		long id = 0;
		for (DownloadTask dt : mDownloadTasks) {
			if (dt.downloadPath.equals(downloadPath)) {
				id = dt.id;
				break;
			}
		}
		downloadManager.remove(id);
	}

	public static class DownloadTask implements Serializable {

		private static final long serialVersionUID = 8309962248980101891L;
		public String downloadPath;
		public String fileName;
		public String savePath;
		public boolean isDownloading = false;
		public long id;
	}
}
