/*
 * Sets up the app process and holds its shared settings, caches and sign-in state. onCreate
 * installs this object as the default crash handler, starts the SMS and share SDKs, creates the
 * app folders, stores a last known location, reads the version and configures the image loader;
 * the chat SDK starts only in the main process. Most other methods are thin readers and writers
 * over the SharedPreferences files "AppInfo", "Temp", "UserInfo" and "LocationInfo", with many
 * keys built from an account or user id. Failed photo publish tasks are kept per account as one
 * JSON array string, which the save, load, get and updata methods share. The remaining methods
 * cache beans by version code, track open activities so exitApp can finish them, and write a crash
 * report before killing the process.
 */
package com.elrovo.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.smssdk.SMSSDK;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.elrovo.activitys.UserMockTestActivity;
import com.elrovo.artist.bean.CommentPhotoBean;
import com.elrovo.artist.bean.LableBean;
import com.elrovo.artist.bean.LocationBean;
import com.elrovo.artist.bean.UserInfo;
import com.elrovo.constance.YKConstance;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LocalDataCacheUtil;
import com.elrovo.utils.LogUtil;
import com.elrovo.utils.PublishPhotoHelper;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the thread's uncaught-exception handler, so the crash report can read
 * VERSION_NAME and reach the application Context without a separate object.
 */
public class YKApplication extends Application implements Thread.UncaughtExceptionHandler {
    /**
     * Names the same preferences file that loadUserInfo and saveUserInfo open by literal name, so
     * invite codes sit beside the profile fields.
     */
    private static final String USER_INFO = "UserInfo";

    /**
     * Assigned in onCreate; callers such as NetworkStatuListener and the cache getters rely on it
     * being the running application, so they must run after onCreate.
     */
    private static YKApplication instance;

    /**
     * Filled by loadVersion during onCreate; until then it holds these defaults, and VERSION_CODE
     * is also the default LastVersion read by isShowVersionUpdataTip.
     */
    public String VERSION_NAME = "";
    public int VERSION_CODE = 1;

    public static final boolean isLogCatEnable = false;
    public static final boolean isDebugToFile = false;
    public static final boolean isWriteLogToFile = true;

    /**
     * Filled by addActivity and emptied by removeActivity; exitApp walks it to finish each live
     * activity. It is null until onCreate runs.
     */
    private ArrayList<Activity> mActivities;

    /**
     * Starts true and is changed only by NetworkStatuListener, so isNetworkAlive reports true
     * until the first connectivity broadcast is handled.
     */
    private boolean isNetworkEnable = true;

    /**
     * In-memory copies of the cached beans; null means "not loaded yet", which makes the matching
     * getter read LocalDataCacheUtil again on its next call.
     */
    private CommentPhotoBean mCommentPhotoBean;
    private LableBean mLableBean;
    private UserMockTestActivity.MockPhotoBean mTrophyPhoto, mSelfCommentPhoto;

    /**
     * Built once in initImageLoader and returned by getImageLoadOption; it is also passed to the
     * loader as the default for every display call.
     */
    DisplayImageOptions options;

    public static YKApplication getInstance() {
        if (null == instance) {
            instance = new YKApplication();
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before the init helpers below, because initAppFolder, initImageLoader and
        // loadVersion pass the static instance as their Context.
        instance = this;
        mActivities = new ArrayList<Activity>();
        // Installed before the SDKs and folders are set up, so an exception thrown later in this
        // method also reaches uncaughtException and is written to the crash log.
        Thread.setDefaultUncaughtExceptionHandler(this);

        // 初始化 mobsms SDK
        SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
        // Prepares the share SDK; exitApp calls ShareSDK.stopSDK as its counterpart.
        ShareSDK.initSDK(this);
        // 创建应用相关目录
        initAppFolder();
        // 初始化定位器
        initLocation();
        // 初始化版本信息
        loadVersion();
        // 初始化图片加载工具
        initImageLoader();

        // onCreate runs once per process. The chat SDK is initialised only in the process named
        // exactly "com.elrovo.artist" (case-insensitive), so it is never initialised twice.
        int pid = android.os.Process.myPid();
        // Null when no running process matches this pid or when the lookup inside getAppName
        // throws, and in both cases the chat SDK below is left uninitialised.
        String processAppName = getAppName(pid);
        // 如果APP启用了远程的service，此application:onCreate会被调用2次
        // 为了防止环信SDK被初始化2次，加此判断会保证SDK被初始化1次
        // 初始化环信SDK,一定要先调用init()
        if (processAppName != null && processAppName.equalsIgnoreCase("com.elrovo.artist")) {
            EMChat.getInstance().init(this);
            // Runs only after init, inside the same process check, so debug logging is set on the
            // one initialised chat instance.
            EMChat.getInstance().setDebugMode(false);//关闭debug模式
        }
    }

    // 创建应用相关的目录
    private void initAppFolder() {
        // All four paths come from YKConstance; the cache folder is also the disk cache that
        // initImageLoader points at, so it is created here first.
        File file = new File(YKConstance.APP_PATH);
        File cacheFolder = new File(YKConstance.APP_CACHE_PATH);
        File downloadFloder = new File(YKConstance.APP_DOWNLOAD_PATH);
        File voiceFolder = new File(YKConstance.WORD_CACHE_PATH);

        // 创建应用主目录
        if (!file.exists()) {
            System.out.println("创建应用目录");
            // mkdirs creates any missing parent folders as well, so each sub-folder can be created
            // even if the main folder step above did not run.
            file.mkdirs();
        }
        // 创建应用图片缓存目录
        if (!cacheFolder.exists()) {
            System.out.println("创建应用缓存目录");
            cacheFolder.mkdirs();
        }
        // 创建下载目录
        if (!downloadFloder.exists()) {
            System.out.println("创建下载目录");
            downloadFloder.mkdirs();
        }
        // 语音缓存目录
        if (!voiceFolder.exists()) {
            System.out.println("创建语音缓存目录");
            voiceFolder.mkdirs();
        }
        // 更新图片库,以便检索到刚刚保存的文件
        CommonUtils.FileUtil.updataMeidaInfo(instance, YKConstance.APP_PATH);
    }

    // 初始化图片加载配置
    private void initImageLoader() {
        // Images are cached in memory and on disk, EXIF orientation is applied, each image fades
        // in over 300 ms, and bitmaps use ARGB_8888, which costs 4 bytes per pixel.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();

        // Keeps only one decoded size per image in memory, weakly referenced, with a memory cap of
        // 10 * 1024 * 1024 = 10,485,760 bytes; files go to an unbounded disk cache under
        // APP_CACHE_PATH, and at most five loads run at once.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                instance).denyCacheImageMultipleSizesInMemory()
                .memoryCacheSize(10 * 1024 * 1024).memoryCache(new WeakMemoryCache())
                .diskCache(new UnlimitedDiscCache(new File(YKConstance.APP_CACHE_PATH)))
                .threadPriority(-1).threadPoolSize(5)
                .defaultDisplayImageOptions(options).build();
        // The loader is a process-wide singleton; this init must happen before any screen asks it
        // to display an image.
        ImageLoader.getInstance().init(config);
    }

    public DisplayImageOptions getImageLoadOption() {
        return options;
    }

    /**
     * 保存未上传成功的任务
     *
     * @param mPublishTask
     */
    public void savePublishFailTask(PublishPhotoHelper.PublishTask mPublishTask, String account) {
        // A null task is ignored; nothing is read or written.
        if (mPublishTask != null) {
            // Null here means nothing is stored yet for this account, so a fresh list is started
            // and the duplicate check is skipped.
            ArrayList<String> mPublishTasks = loadPublishFailTaskList(account);
            if (mPublishTasks == null) {
                mPublishTasks = new ArrayList<String>();
            } else {
                // The duplicate check parses the stored entries into tasks and compares int ids;
                // when the id is already stored the method returns unchanged, so saving the same
                // task twice keeps one entry.
                ArrayList<PublishPhotoHelper.PublishTask> mPublishTaskl = getPublishFailTaskList(account);
                if (mPublishTaskl != null) {
                    for (PublishPhotoHelper.PublishTask pt : mPublishTaskl) {
                        if (pt.id == mPublishTask.id) {
                            return;
                        }
                    }
                }
            }
            // Hand-built JSON object. Only text and the task's critique fields (tag, bounty,
            // invited teacher) are escaped through JSONObject.quote; qiNiuToken, picKey and
            // photoPath are placed between quotes as they are. getPublishFailTaskList reads these
            // exact field names, including "pulbishType" and "mStatu".
            StringBuffer mBuffer = new StringBuffer();
            mBuffer.append("{");
            mBuffer.append("\"id\":");
            // id, pulbishType and mStatu are ints and go in unquoted, matching the getInt reads in
            // getPublishFailTaskList.
            mBuffer.append(mPublishTask.id);
            mBuffer.append(",\"pulbishType\":");
            mBuffer.append(mPublishTask.pulbishType);
            mBuffer.append(",\"mStatu\":");
            mBuffer.append(mPublishTask.mStatu);
            mBuffer.append(",\"qiNiuToken\":");
            mBuffer.append("\"" + mPublishTask.qiNiuToken + "\"");
            mBuffer.append(",\"picKey\":");
            mBuffer.append("\"" + mPublishTask.picKey + "\"");
            mBuffer.append(",\"text\":");
            mBuffer.append(JSONObject.quote(mPublishTask.text));
            mBuffer.append(",\"photoPath\":");
            mBuffer.append("\"" + mPublishTask.photoPath + "\"");
            // Android's JSONObject.quote writes a null string as a quoted empty string, so a null
            // tagId, yBean or invite is read back as empty text rather than null. mark and ratiof
            // are numbers and go in unquoted.
            mBuffer.append(",\"tagId\":" + JSONObject.quote(mPublishTask.tagId) + ",\"yBean\":" + JSONObject.quote(mPublishTask.yBean)
                    + ",\"invite\":" + JSONObject.quote(mPublishTask.invite) + ",\"mark\":" + mPublishTask.mark + ",\"ratiof\":" + mPublishTask.ratiof);
            mBuffer.append("}");

            // ArrayList.toString joins the elements as "[a, b]"; because each element is already a
            // JSON object text, the result parses as a JSON array. With two tasks it is "[{...},
            // {...}]".
            mPublishTasks.add(mBuffer.toString());
            SharedPreferences mInfo = getSharedPreferences("AppInfo", Context.MODE_PRIVATE);
            // One key per account: account "42" gives "42_publish_fail_task" in the "AppInfo"
            // file, and all four publish-task methods build the same key.
            String key = account + "_publish_fail_task";
            // commit writes the whole list back synchronously, replacing the previous value under
            // this key.
            mInfo.edit().putString(key, mPublishTasks.toString()).commit();
        }
    }

    /**
     * Raw view of the stored list. It parses the stored JSON array and returns each entry as its
     * JSON text. Returns null when the key is missing or its value is empty.
     */
    public ArrayList<String> loadPublishFailTaskList(String account) {
        ArrayList<String> mArrayList = null;
        SharedPreferences mInfo = getSharedPreferences("AppInfo", Context.MODE_PRIVATE);

        String key = account + "_publish_fail_task";
        if (mInfo.contains(key)) {
            String content = mInfo.getString(key, "");
            if (content.length() != 0) {
                mArrayList = new ArrayList<String>();
                try {
                    JSONArray array = new JSONArray(content);
                    for (int i = 0; i < array.length(); i++) {
                        // Each element is a JSONObject, and toString writes it out again, so the
                        // text returned is equivalent JSON rather than the exact characters
                        // stored.
                        mArrayList.add(array.get(i).toString());
                    }
                } catch (JSONException e) {
                    // On a parse error the list built so far is still returned, holding the
                    // entries read before the failure.
                    e.printStackTrace();
                }
            }
        }

        return mArrayList;
    }

    // 从未上传成功的任务列表中移除指定任务
    public void updataPublishFailTask(String account, int id) {
        // Works on parsed tasks; if no stored task has this id, or nothing is stored, the method
        // returns without writing.
        ArrayList<PublishPhotoHelper.PublishTask> mArrayList = getPublishFailTaskList(account);
        if (mArrayList != null) {
            for (int i = 0; i < mArrayList.size(); i++) {
                PublishPhotoHelper.PublishTask pt = mArrayList.get(i);
                if (id == pt.id) {
                    // Safe to remove inside the index loop because the method returns right after
                    // rebuilding the list.
                    mArrayList.remove(i);

                    SharedPreferences mInfo = getSharedPreferences("AppInfo",
                            Context.MODE_PRIVATE);
                    String key = account + "_publish_fail_task";
                    // The key is removed first so the first savePublishFailTask call below starts
                    // an empty list; each later call then appends after checking for a duplicate
                    // id. If the removed task was the only one, the key stays absent and later
                    // loads return null.
                    mInfo.edit().remove(key).commit();
                    for (PublishPhotoHelper.PublishTask rest : mArrayList) {
                        // Each remaining task is written out again through the same JSON builder,
                        // so the stored text is regenerated rather than copied.
                        savePublishFailTask(rest, account);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Returns null when the key is missing, its value is empty, or any entry fails to parse; one
     * bad entry drops the whole list. An empty stored array gives an empty list, not null.
     */
    public ArrayList<PublishPhotoHelper.PublishTask> getPublishFailTaskList(String account) {
        SharedPreferences mInfo = getSharedPreferences("AppInfo", Context.MODE_PRIVATE);
        String key = account + "_publish_fail_task";
        ArrayList<PublishPhotoHelper.PublishTask> mArrayList = null;
        try {
            if (mInfo.contains(key)) {
                String content = mInfo.getString(key, "");
                if (TextUtils.isEmpty(content)) {
                    return null;
                } else {
                    mArrayList = new ArrayList<PublishPhotoHelper.PublishTask>();
                    try {
                        JSONArray array = new JSONArray(content);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            if (obj != null) {
                                PublishPhotoHelper.PublishTask pt = new PublishPhotoHelper.PublishTask();
                                // These seven fields are read with getInt or getString, which
                                // throw JSONException when a field is absent, so every entry must
                                // carry them.
                                pt.id = obj.getInt("id");
                                pt.pulbishType = obj.getInt("pulbishType");
                                pt.mStatu = obj.getInt("mStatu");
                                pt.photoPath = obj.getString("photoPath");
                                pt.picKey = obj.getString("picKey");
                                pt.qiNiuToken = obj.getString("qiNiuToken");
                                pt.text = obj.getString("text");
                                // The opt reads default when a field is absent: tagId, yBean and
                                // invite to null, mark to 0 and ratiof to 0, so entries without
                                // the critique fields still load.
                                pt.tagId = obj.optString("tagId", null);
                                pt.yBean = obj.optString("yBean", null);
                                pt.invite = obj.optString("invite", null);
                                pt.mark = obj.optInt("mark");
                                pt.ratiof = (float) obj.optDouble("ratiof", 0);
                                mArrayList.add(pt);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mArrayList = null;
                    }
                }
            }
            return mArrayList;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 判断网络是否接入
     *
     * @return true:开启
     */
    public boolean isNetworkAlive() {
        // Reflects only the last NetworkStatuListener result; it is true before any broadcast has
        // been handled.
        return isNetworkEnable;
    }

    /**
     * 获取登录用户的信息
     *
     * @return 用户数据，也可能为NULL
     */
    public UserInfo getUserInfo() {
        // loadUserInfo builds the object from stored preferences with defaults, so even with no
        // saved user the result is non-null, with an empty id and auth_type "0".
        return loadUserInfo();
    }

    /**
     * 检查APP 是否是启动之后，第一次知道此版本APP
     *
     * @return true:是第一次运行APP;false:非第一次安装
     */
    public boolean isFirstLaunchVersion(int version_code) {
        // Returns true when no version has been recorded or the recorded one differs; for example,
        // stored 5 and called with 6 gives true, called with 5 gives false. setLaunchedVersion
        // records the value that ends this state.
        SharedPreferences mInfo = getSharedPreferences("AppInfo", Context.MODE_PRIVATE);
        if (!mInfo.contains("LaunchVersion")) {
            return true;
        } else {
            int version = mInfo.getInt("LaunchVersion", 0);
            if (version != version_code) {
                return true;
            }
        }
        return false;
    }

    /**
     * 保持本次安装的版本号
     *
     * @param version_code
     */
    public void setLaunchedVersion(int version_code) {
        SharedPreferences mInfo = getSharedPreferences("AppInfo", Context.MODE_PRIVATE);
        mInfo.edit().putInt("LaunchVersion", version_code).commit();
    }

    public void setIsFirstPublish(boolean isFirst) {
        SharedPreferences mInfo = getSharedPreferences("AppInfo", Context.MODE_PRIVATE);
        // The key is not scoped by account, so one flag covers every user of this install;
        // isFirstPublish reads it with a default of true.
        String key = "_first";
        mInfo.edit().putBoolean(key, isFirst).commit();
    }

    public boolean isFirstPublish() {
        SharedPreferences mInfo = getSharedPreferences("AppInfo", Context.MODE_PRIVATE);
        String key = "_first";
        return mInfo.getBoolean(key, true);
    }

    /**
     * 保存是否显示过得分点详情提示
     *
     * @param isShowed
     */
    public void setIsShowScoreDetailTip(boolean isShowed) {
        // Read back by isShowScoreDetailTip, which returns false until this has stored true.
        SharedPreferences mInfo = getSharedPreferences("AppInfo", Context.MODE_PRIVATE);
        String key = "IsShowedScoreDetailTip";
        mInfo.edit().putBoolean(key, isShowed).commit();
    }

    /**
     * 保存用户选择的城市
     *
     * @param cityName
     */
    public void setUserSelectCity(String cityId, String cityName) {
        SharedPreferences mInfo = getSharedPreferences("AppInfo", Context.MODE_PRIVATE);
        mInfo.edit().putString("CityId", cityId).putString("CityName", cityName).commit();
    }

    /**
     * Returns "id:name" only when both parts were stored, e.g. id "110" and name "X" give "110:X";
     * otherwise null.
     */
    public String getUserSelectCity() {
        SharedPreferences mInfo = getSharedPreferences("AppInfo", Context.MODE_PRIVATE);
        String cityId, cityName;
        cityId = mInfo.getString("CityId", null);
        cityName = mInfo.getString("CityName", null);

        if (cityId == null || cityName == null)
            return null;

        return cityId + ":" + cityName;
    }

    /**
     * 保持用户选择的私教的城市
     *
     * @param provinceId
     * @param provinceName
     */
    public void setCourseCity(String provinceId, String provinceName) {
        // Kept under its own keys, so the course city and the selected city from setUserSelectCity
        // do not overwrite each other.
        SharedPreferences mInfo = getSharedPreferences("AppInfo", Context.MODE_PRIVATE);
        mInfo.edit().putString("CourseCityId", provinceId).putString("CourseCityName", provinceName).commit();
    }

    /**
     * Same "id:name" form as getUserSelectCity; null unless both course keys are stored.
     */
    public String getCourseCity() {
        SharedPreferences mInfo = getSharedPreferences("AppInfo", Context.MODE_PRIVATE);
        String provinceId, provinceName;
        provinceId = mInfo.getString("CourseCityId", null);
        provinceName = mInfo.getString("CourseCityName", null);

        if (provinceId == null || provinceName == null)
            return null;

        return provinceId + ":" + provinceName;
    }

    /**
     * 保存用户选择的工作室城市
     *
     * @param cityName
     */
    public void setUserStudioCity(String cityId, String cityName) {
        SharedPreferences mInfo = getSharedPreferences("AppInfo", Context.MODE_PRIVATE);
        // A third pair of keys, separate from both the selected city and the course city.
        mInfo.edit().putString("StudioCityId", cityId).putString("StudioCityName", cityName).commit();
    }

    /**
     * Same "id:name" form; null unless both studio keys are stored.
     */
    public String getUserStudioCity() {
        SharedPreferences mInfo = getSharedPreferences("AppInfo", Context.MODE_PRIVATE);
        String cityId, cityName;
        cityId = mInfo.getString("StudioCityId", null);
        cityName = mInfo.getString("StudioCityName", null);

        if (cityId == null || cityName == null)
            return null;

        return cityId + ":" + cityName;
    }

    /**
     * 获取是否显示过得分点详情
     *
     * @return
     */
    public boolean isShowScoreDetailTip() {
        // Same result as getBoolean with a default of false; absent means the tip has not been
        // shown.
        SharedPreferences mInfo = getSharedPreferences("AppInfo", Context.MODE_PRIVATE);
        if (mInfo.contains("IsShowedScoreDetailTip")) {
            return mInfo.getBoolean("IsShowedScoreDetailTip", false);
        }
        return false;
    }

    /**
     * 保存用户评论中@功能被点击后是否显示过一次功用提示
     *
     * @param isShowed
     */
    public void setIsShowAtUserTip(boolean isShowed) {
        // Paired with isShowedAtTip, which treats a missing key as "not shown".
        SharedPreferences mInfo = getSharedPreferences("AppInfo", Context.MODE_PRIVATE);
        String key = "IsShowedAtTip";
        mInfo.edit().putBoolean(key, isShowed).commit();
    }

    public boolean isShowedAtTip() {
        SharedPreferences mInfo = getSharedPreferences("AppInfo", Context.MODE_PRIVATE);
        if (mInfo.contains("IsShowedAtTip")) {
            return mInfo.getBoolean("IsShowedAtTip", false);
        }
        return false;
    }

    /**
     * 保存用户评论是否显示过一次功用提示
     *
     * @param isShowed
     */
    public void setIsShowCommentPointTip(boolean isShowed) {
        // Paired with isShowedCommentPointTip, which treats a missing key as "not shown".
        SharedPreferences mInfo = getSharedPreferences("AppInfo", Context.MODE_PRIVATE);
        String key = "IsShowedPointTip";
        mInfo.edit().putBoolean(key, isShowed).commit();
    }

    public boolean isShowedCommentPointTip() {
        SharedPreferences mInfo = getSharedPreferences("AppInfo", Context.MODE_PRIVATE);
        if (mInfo.contains("IsShowedPointTip")) {
            return mInfo.getBoolean("IsShowedPointTip", false);
        }
        return false;
    }

    /**
     * Marks the update prompt as dismissed (-1) and records the version it was dismissed on, which
     * isShowVersionUpdataTip compares against.
     */
    public void hideVersionTip(int currVer) {
        SharedPreferences mInfo = getSharedPreferences("AppInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = mInfo.edit();
        edit.putInt("ShowVersionUpdata", -1);
        edit.putInt("LastVersion", currVer);
        edit.commit();
    }

    /**
     * 判断是否需要显示版本更新提示弹框
     */
    public boolean isShowVersionUpdataTip(int versionCode) {
        // Returns false only when the prompt was dismissed (-1) and the stored LastVersion is at
        // least versionCode. Example: after hideVersionTip(7), a call with 7 gives false and a
        // call with 8 gives true because 7 < 8. Before any dismissal isShow defaults to 1, so the
        // result is true.
        SharedPreferences mInfo = getSharedPreferences("AppInfo", Context.MODE_PRIVATE);
        int isShow = mInfo.getInt("ShowVersionUpdata", 1);
        // 获取上次显示弹框时app的版本信息
        int lastVer = mInfo.getInt("LastVersion", VERSION_CODE);

        if (lastVer >= versionCode)
            if (isShow == -1)
                return false;

        return true;
    }

    /**
     * 保存用户是否阅读过APP的免责声明
     *
     * @param isShow
     */
    public void setIsShowDisclaimer(String userId, boolean isShow) {
        SharedPreferences mInfo = getSharedPreferences("AppInfo", Context.MODE_PRIVATE);
        // Scoped per user: userId "42" gives "42_disclaimer". isShowDisclaimer returns false for a
        // user never written.
        String key = userId + "_disclaimer";
        mInfo.edit().putBoolean(key, isShow).commit();
    }

    public boolean isShowDisclaimer(String userId) {
        SharedPreferences mInfo = getSharedPreferences("AppInfo", Context.MODE_PRIVATE);
        String key = userId + "_disclaimer";
        if (mInfo.contains(key))
            return mInfo.getBoolean(key, false);
        return false;
    }

    /**
     * 保存是否在任意网络下都需要加载大图
     */
    public void setIsLoadLagerImageNoWIFI(boolean isLoad) {
        SharedPreferences mInfo = getSharedPreferences("AppInfo", Context.MODE_PRIVATE);
        // Writes the same "IsLoadImageInWIFI" key that isLoadLagerImageJustInWIFI reads, which
        // defaults to false.
        mInfo.edit().putBoolean("IsLoadImageInWIFI", isLoad).commit();
    }

    public void setHuaTiShowMode(int mode) {
        SharedPreferences mInfo = getSharedPreferences("AppInfo", Context.MODE_PRIVATE);
        mInfo.edit().putInt("HuaTiShowMode", mode).commit();
    }

    /**
     * Returns 1 when no mode has been stored, otherwise the stored mode.
     */
    public int getHuaTiShowMode() {
        SharedPreferences mInfo = getSharedPreferences("AppInfo", Context.MODE_PRIVATE);
        if (mInfo.contains("HuaTiShowMode"))
            return mInfo.getInt("HuaTiShowMode", 0);
        return 1;
    }

    /**
     * 判断是否在任意网络下都需要加载大图
     */
    public boolean isLoadLagerImageJustInWIFI() {
        return getSharedPreferences("AppInfo", Context.MODE_PRIVATE).getBoolean("IsLoadImageInWIFI", false);
    }

    /**
     * 获取App的启动次数
     *
     * @return
     */
    public int getLaunchTimes() {
        // Defaults to 1 when no count is stored; the caller increments it and passes it to
        // updataLaunchTimes.
        SharedPreferences mInfo = getSharedPreferences("AppInfo", Context.MODE_PRIVATE);
        if (mInfo != null)
            return mInfo.getInt("AppLaunchTimes", 1);
        return 1;
    }

    /**
     * 更新App的启动次数与上一次启动的时间
     *
     * @param times
     */
    public void updataLaunchTimes(int times) {
        // Stores the count as given and stamps LastAppLaunchTime with the current wall-clock time
        // in milliseconds, both in one commit.
        SharedPreferences mPreferences = getSharedPreferences("AppInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt("AppLaunchTimes", times);
        editor.putLong("LastAppLaunchTime", System.currentTimeMillis());
        editor.commit();
    }

    /**
     * Loads lazily: the field is returned if set; otherwise the JSON stored under "TrophyCache_"
     * plus the version code, e.g. "TrophyCache_12", is parsed. A key from another version is never
     * read. Missing data or a parse error leaves the field null, so the next call tries again.
     */
    public UserMockTestActivity.MockPhotoBean getTrophyPhotoList() {
        String key = "TrophyCache_" + VERSION_CODE;
        if (mTrophyPhoto == null) {
            String json = LocalDataCacheUtil.getIns(instance).loadStringLocalData(key);
            try {
                mTrophyPhoto = new Gson().fromJson(json, UserMockTestActivity.MockPhotoBean.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        return mTrophyPhoto;
    }

    public void setTrophyListData(UserMockTestActivity.MockPhotoBean mTrophyPhoto) {
        // The field is updated before persisting, so getTrophyPhotoList returns this object
        // without reading the cache again. A null bean is written as the JSON text null and parsed
        // back as null.
        this.mTrophyPhoto = mTrophyPhoto;
        String key = "TrophyCache_" + VERSION_CODE;
        String json = new Gson().toJson(mTrophyPhoto);
        LocalDataCacheUtil.getIns(instance).cacheStringLocalData(key, json);
    }

    /**
     * Same lazy load as getTrophyPhotoList under "CommentCache_" plus the version code, with an
     * early null return when LocalDataCacheUtil cannot be obtained.
     */
    public CommentPhotoBean getCommentPhotoList() {

        String key = "CommentCache_" + VERSION_CODE;
        if (mCommentPhotoBean == null) {
            try {
                LocalDataCacheUtil ldc = LocalDataCacheUtil.getIns(instance);
                if (ldc == null) {
                    return null;
                }
                String json = ldc.loadStringLocalData(key);
                mCommentPhotoBean = new Gson().fromJson(json,
                        CommentPhotoBean.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        return mCommentPhotoBean;
    }

    public void setCommentPhotoListData(CommentPhotoBean mCommentPhotoBean) {
        // Keeps the in-memory copy and the version-scoped disk copy in step, as setTrophyListData
        // does.
        this.mCommentPhotoBean = mCommentPhotoBean;
        String key = "CommentCache_" + VERSION_CODE;
        String json = new Gson().toJson(mCommentPhotoBean);
        LocalDataCacheUtil.getIns(instance).cacheStringLocalData(key, json);
    }

    /**
     * Same lazy load under "SelfMockCache_" plus the version code; failures leave the field null
     * for a retry on the next call.
     */
    public UserMockTestActivity.MockPhotoBean getSelfPhotoList() {
        String key = "SelfMockCache_" + VERSION_CODE;
        if (mSelfCommentPhoto == null) {
            String json = LocalDataCacheUtil.getIns(instance)
                    .loadStringLocalData(key);
            try {
                mSelfCommentPhoto = new Gson().fromJson(json,
                        UserMockTestActivity.MockPhotoBean.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        return mSelfCommentPhoto;
    }

    public void setSelfPhoto(UserMockTestActivity.MockPhotoBean mSelfCommentPhoto) {
        // Keeps the in-memory copy and the version-scoped disk copy in step, as setTrophyListData
        // does.
        this.mSelfCommentPhoto = mSelfCommentPhoto;
        String key = "SelfMockCache_" + VERSION_CODE;
        String json = new Gson().toJson(mSelfCommentPhoto);
        LocalDataCacheUtil.getIns(instance).cacheStringLocalData(key, json);
    }

    public void saveProvinceList(String provinceJson) {
        // Null or empty input is ignored, so previously saved province data is kept rather than
        // cleared.
        if (!TextUtils.isEmpty(provinceJson)) {
            SharedPreferences mPreferences = getSharedPreferences(
                    "LocationInfo", Context.MODE_PRIVATE);
            mPreferences.edit()
                    .putString("ProvinceData", provinceJson)
                    .commit();
        }
    }

    /**
     * Returns null when nothing is stored, the text is empty, Gson fails to parse it, or the
     * parsed bean is null; otherwise the bean's data list.
     */
    public ArrayList<LocationBean.Data> getProvinces() {
        String json = "";
        SharedPreferences mPreferences = getSharedPreferences(
                "LocationInfo", Context.MODE_PRIVATE);
        if (mPreferences != null
                && mPreferences.contains("ProvinceData")) {
            json = mPreferences
                    .getString("ProvinceData", "");
        }
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        LocationBean mLocationBean = null;
        try {
            mLocationBean = new Gson().fromJson(json, LocationBean.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        return mLocationBean != null ? mLocationBean.data : null;
    }

    public void saveInviteCode(String mCode, String userId) {
        SharedPreferences mPreferences = getSharedPreferences(
                USER_INFO, Context.MODE_PRIVATE);
        // Scoped per user in the "UserInfo" file: userId "42" gives "42_InviteCode".
        String key = String.format("%s_InviteCode", userId);
        mPreferences
                .edit()
                .putString(key, mCode)
                .commit();
    }

    public String getUserInviteCode(String userId) {
        SharedPreferences mPreferences = getSharedPreferences(
                USER_INFO, Context.MODE_PRIVATE);
        String key = String.format("%s_InviteCode", userId);
        // Null means no code was ever saved for this user, which callers can tell apart from a
        // saved empty code.
        if (mPreferences.contains(key)) {
            return mPreferences.getString(key, "");
        }
        return null;
    }

    /**
     * 加载APP的版本信息
     */
    private void loadVersion() {
        // Reads the installed package's own info; instance must already be set by onCreate. On
        // failure VERSION_CODE keeps its default of 1 and VERSION_NAME becomes "v1.0".
        try {
            PackageInfo info = instance.getPackageManager().getPackageInfo(
                    YKApplication.this.getPackageName(), 0);
            VERSION_NAME = info.versionName;
            VERSION_CODE = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            VERSION_NAME = "v1.0";
            e.printStackTrace();
        }
    }

    /**
     * 记录打开的Activity,退出应用时统一关闭
     *
     * @param act
     */
    public void addActivity(Activity act) {
        // Null or finishing activities are not tracked. The same activity can be added twice, and
        // ArrayList.remove drops one occurrence per removeActivity call.
        if (act != null && !act.isFinishing())
            mActivities.add(act);
    }

    public void removeActivity(Activity act) {
        if (mActivities.contains(act)) {
            mActivities.remove(act);
        }
    }

    public boolean isLogin() {
        // Login flags live in the "Temp" file; setLogin writes this flag and exitLogin and exitApp
        // clear it.
        return getSharedPreferences("Temp", MODE_PRIVATE).getBoolean(
                "IsLogin", false);
    }

    public void setEMLogin(boolean isLogin) {
        // Tracks the chat login apart from the app login, so each can be checked on its own.
        SharedPreferences mPreferences = getSharedPreferences("Temp", MODE_PRIVATE);
        mPreferences.edit().putBoolean("IsEMLogin", isLogin).commit();
    }

    public boolean isEMLogin() {
        SharedPreferences mPreferences = getSharedPreferences("Temp", MODE_PRIVATE);
        if (mPreferences.contains("IsEMLogin")) {
            return mPreferences.getBoolean("IsEMLogin", false);
        }
        return false;
    }

    public void setLogin(boolean isLogin) {
        SharedPreferences mPreferences = getSharedPreferences("Temp", MODE_PRIVATE);
        mPreferences.edit().putBoolean("IsLogin", isLogin).commit();
    }

    public void setChatNotifcationOpen(String userId, boolean isOpen) {
        SharedPreferences mPreferences = getSharedPreferences("Temp", MODE_PRIVATE);
        // Per-user key such as "42_IsChatNotifcationOpend"; the getter below defaults to true, so
        // notifications count as on until turned off.
        mPreferences.edit().putBoolean(String.format("%s_IsChatNotifcationOpend", userId), isOpen).commit();
    }

    public boolean isChatNotifcationOpend(String userId) {
        SharedPreferences mPreferences = getSharedPreferences("Temp", MODE_PRIVATE);
        return mPreferences.getBoolean(String.format("%s_IsChatNotifcationOpend", userId), true);
    }

    public void setChatRingNotifOpen(String userId, boolean isOpen) {
        SharedPreferences mPreferences = getSharedPreferences("Temp", MODE_PRIVATE);
        mPreferences.edit().putBoolean(String.format("%s_IsChatRingNotifOpend", userId), isOpen).commit();
    }

    /**
     * Defaults to true for a user with no stored choice, like the other chat notification getters.
     */
    public boolean isChatRingNotifOpend(String userId) {
        SharedPreferences mPreferences = getSharedPreferences("Temp", MODE_PRIVATE);
        return mPreferences.getBoolean(String.format("%s_IsChatRingNotifOpend", userId), true);
    }

    public void setChatVibrateNotifOpen(String userId, boolean isOpen) {
        SharedPreferences mPreferences = getSharedPreferences("Temp", MODE_PRIVATE);
        mPreferences.edit().putBoolean(String.format("%s_IsChatVibrateNotifOpend", userId), isOpen).commit();
    }

    /**
     * Defaults to true for a user with no stored choice.
     */
    public boolean isChatVibrateNotifOpend(String userId) {
        SharedPreferences mPreferences = getSharedPreferences("Temp", MODE_PRIVATE);
        return mPreferences.getBoolean(String.format("%s_IsChatVibrateNotifOpend", userId), true);
    }

    /**
     * Coordinates are stored as text, as produced by String.valueOf in initLocation.
     */
    public void setLastLocation(String lat, String lon) {
        SharedPreferences mPreferences = getSharedPreferences("Temp", MODE_PRIVATE);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("LAT", lat);
        editor.putString("LON", lon);
        editor.commit();
    }

    public String[] getLastLocation() {
        SharedPreferences mPreferences = getSharedPreferences("Temp", MODE_PRIVATE);
        // Returns {lat, lon}; both are "0.0" when no location was ever stored.
        String lat = mPreferences.getString("LAT", "0.0");
        String lon = mPreferences.getString("LON", "0.0");
        LogUtil.i(getPackageName(), "缓存的地理位置LAT=" + lat + ";LON=" + lon);
        return new String[]{lat, lon};
    }

    private void initLocation() {
        LocationManager mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // When GPS is enabled only its last known fix is used and no updates are requested; the
        // network branch below runs only when GPS is disabled.
        if (mLocationManager != null && mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Location location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                setLastLocation(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
            }
        } else if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // Asks for network-provider updates at most every 1000 ms with no minimum distance,
            // then also stores the provider's last known fix right away if there is one.
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000L, 0.0F, new SimpleLocationListener());
            Location location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                setLastLocation(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
            }
        }
    }

    public UserInfo loadUserInfo() {
        UserInfo mInfo = null;
        // Every key has a default, so a partly filled file still yields a complete object; numbers
        // default to 0 and isAutoLogin to false.
        SharedPreferences mPreferences = getSharedPreferences("UserInfo",
                MODE_PRIVATE);
        if (mPreferences == null) {
            return mInfo;
        }

        mInfo = new UserInfo();
        mInfo.data = new UserInfo.Data();
        mInfo.data.id = mPreferences.getString("id", "");
        mInfo.data.name = mPreferences.getString("name", "");
        mInfo.data.role = mPreferences.getString("role", "");
        mInfo.data.user = mPreferences.getString("user", "");
        mInfo.data.pwd = mPreferences.getString("pwd", "");
        mInfo.data.access_token = mPreferences.getString("access_token", "");
        mInfo.data.auth_type = mPreferences.getString("auth_type", "0");
        mInfo.data.avatar = mPreferences.getString("avatar", "");
        mInfo.data.address = mPreferences.getString("address", "");
        mInfo.data.gender = mPreferences.getString("gender", "");
        mInfo.data.school = mPreferences.getString("school", "");
        mInfo.data.studio = mPreferences.getString("studio", "");
        mInfo.data.intro = mPreferences.getString("intro", "");
        mInfo.data.itr = mPreferences.getInt("itr", 0);
        mInfo.data.ybean = mPreferences.getInt("ybean", 0);
        mInfo.data.mobile = mPreferences.getString("mobile", "");
        mInfo.data.wish = mPreferences.getString("wish", "");
        mInfo.data.org_s = mPreferences.getInt("org_s", 0);
        mInfo.isAutoLogin = mPreferences.getBoolean("isAutoLogin", false);

        return mInfo;
    }

    public void saveUserInfo(UserInfo info) {
        SharedPreferences mPreferences = getSharedPreferences("UserInfo",
                MODE_PRIVATE);

        // Writes the keys loadUserInfo reads, so the two key lists must stay in step. info and
        // info.data must be non-null.
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("id", info.data.id);
        editor.putString("name", info.data.name);
        editor.putString("role", info.data.role);
        editor.putString("user", info.data.user);
        editor.putString("access_token", info.data.access_token);
        editor.putString("auth_type", info.data.auth_type);
        editor.putString("pwd", info.data.pwd);
        editor.putString("avatar", info.data.avatar);
        editor.putString("address", info.data.address);
        editor.putString("gender", info.data.gender);
        editor.putString("school", info.data.school);
        editor.putString("studio", info.data.studio);
        editor.putString("intro", info.data.intro);
        editor.putString("wish", info.data.wish);
        editor.putString("mobile", info.data.mobile);
        editor.putInt("itr", info.data.itr);
        editor.putInt("ybean", info.data.ybean);
        editor.putBoolean("isAutoLogin", info.isAutoLogin);
        editor.putInt("org_s", info.data.org_s);
        editor.commit();
    }

    // 异常抓取部分
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // The header line holds device model, build display name, app version, Android release and
        // report time, separated by semicolons, followed by the stack trace.
        StringBuffer buffer = new StringBuffer();
        buffer.append("手机型号: ");
        buffer.append(CommonUtils.PhoneUtil.getMobileModle());
        buffer.append(";");
        buffer.append("手机系统名称: ");
        buffer.append(Build.DISPLAY);
        buffer.append(";");
        buffer.append("APP版本: ");
        buffer.append(VERSION_NAME);
        buffer.append(";");
        buffer.append("android版本: ");
        buffer.append(Build.VERSION.RELEASE);
        buffer.append(";");
        buffer.append("上报时间: ");
        buffer.append(CommonUtils.StringUtil
                .getCurrentTime("yyyy年MM月dd HH时mm分ss秒"));
        buffer.append("\n");

        StringWriter writer = new StringWriter();
        PrintWriter mWriter = new PrintWriter(writer);

        if (throwable != null) {
            throwable.printStackTrace(mWriter);
            buffer.append(writer.toString());
        }

        // The Toast is shown from a new thread with its own Looper, since the crashing thread may
        // be the main thread and cannot show UI now; Looper.loop keeps this thread alive until the
        // process is killed.
        new Thread() {
            @Override
            public void run() {
                super.run();
                Looper.prepare();
                Toast.makeText(getApplicationContext(), "很抱歉,程序出现没有预料到的异常,即将退出!我们会尽快处理", Toast.LENGTH_LONG).show();
                Looper.loop();
            }
        }.start();

        throwable.printStackTrace();
        // 错误信息写入文件
        CommonUtils.FileUtil.writeStringToFile(buffer.toString(), YKConstance.APP_PATH + "crash_log.txt");
        // Waits three seconds so the Toast can appear and the file write can finish before the
        // process ends.
        SystemClock.sleep(3000);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

    public void exitLogin() {
        // Logs out of chat and clears both login flags; the stored profile in the "UserInfo" file
        // is left in place.
        EMChatManager.getInstance().logout();
        setLogin(false);
        setEMLogin(false);
    }

    public void exitApp() {
        // Does the same sign-out as exitLogin, also stops the share SDK, finishes every tracked
        // live activity, and then ends the process with status 0.
        ShareSDK.stopSDK();
        EMChatManager.getInstance().logout();
        setLogin(false);
        setEMLogin(false);

        if (mActivities != null && mActivities.size() > 0) {
            for (Activity act : mActivities) {
                if (act != null && !act.isFinishing())
                    act.finish();
            }
        }
        LogUtil.e("com.elrovo.artist", "应用退出");
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Finds the running process whose pid matches and returns its name, or null if none matches.
     */
    private String getAppName(int pID) {
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List l = am.getRunningAppProcesses();
        Iterator i = l.iterator();
        PackageManager pm = this.getPackageManager();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
            try {
                if (info.pid == pID) {
                    // getApplicationInfo throws when the process name is not a package name, such
                    // as a name with a ":" suffix; the exception is logged, the loop goes on, and
                    // the method returns null, so the chat SDK starts only in the main process.
                    pm.getApplicationLabel(pm.getApplicationInfo(info.processName, PackageManager.GET_META_DATA));
                    return info.processName;
                }
            } catch (Exception e) {
                LogUtil.d("Process", "Error>> :" + e.toString());
            }
        }
        return null;
    }

    /**
     * Kept only in memory; the value is lost when the process ends and is not written to
     * preferences.
     */
    public void setLabBean(LableBean bean) {
        mLableBean = bean;
    }

    public LableBean getLabBean() {
        return mLableBean;
    }

    /**
     * On each connectivity change, records whether any active network exists, then sends the
     * app-wide "com.elrovo.artist.NetworkChangedAction" broadcast. isNetworkAlive reports true
     * until this has run once.
     */
    class NetworkStatuListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(
                    android.net.ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Being an inner class, this writes the enclosing application's isNetworkEnable
                // field and calls its sendBroadcast.
                ConnectivityManager cm = (ConnectivityManager) YKApplication
                        .getInstance().getSystemService(
                                Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getActiveNetworkInfo();
                // A non-null NetworkInfo counts as available even while it is still connecting,
                // because isConnected is not checked.
                isNetworkEnable = (info != null);
                sendBroadcast(new Intent("com.elrovo.artist.NetworkChangedAction"));
            }
        }
    }
}
