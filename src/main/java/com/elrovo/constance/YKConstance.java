/*
 * Collects the app's fixed values: storage folders under external storage, server endpoint URLs
 * built by appending a path to SERVICE_HOST, and small limits, keys and a status code. All are
 * static fields computed once when the class is first loaded, so the strings reflect the host and
 * storage directory at that moment. The nested QiNiu class fills its hosts in a static block and
 * builds query strings asking Qiniu's image service for re-oriented, resized images, caching the
 * screen-derived width on first use.
 */
package com.elrovo.constance;

import android.content.Context;
import android.os.Environment;
import android.view.WindowManager;

import com.elrovo.base.YKApplication;
import com.elrovo.utils.CommonUtils;

public class YKConstance {

	/**
	 * Decides in QiNiu's static block whether its host fields are filled; being private and final,
	 * it can only be changed here.
	 */
	private static final boolean isPublicSite = true;
	public static final boolean isOfficeSite = true;
	/**
	 * Not final, yet every endpoint below is concatenated once during class initialization, so
	 * reassigning it later leaves those URLs unchanged. It must stay declared above them: static
	 * fields initialize in textual order, and a host declared later would still be null when read,
	 * giving "nulluser/login".
	 */
	public static String SERVICE_HOST = "http://v4.artapp.example/";

	/**
	 * These bounds equal the literals that QiNiu.getUrlByPicWidth clamps to, but that method does
	 * not read them, so changing them here does not move its clamp.
	 */
	public static final int MIN_IMAGE_WIDTH = 320;
	public static final int MAX_IMAGE_WIDTH = 640;
	public static final int MAX_NICK_LENGTH = 10;
	/**
	 * Carries its leading dot so it can be appended straight to a base name, for example "abc" +
	 * AUDIO_FORMAT gives "abc.ogg".
	 */
	public static final String AUDIO_FORMAT = ".ogg";
	public static final String BEST_APP_SITE = "http://artapp.example/mobile/bestapps.html";
	public static final String USER_RIGHT = "http://artapp.example/mobile/term.html";
	public static final String SELF_RIGHT = "http://artapp.example/mobile/disclaimer.html";
	public static final String SHARE_PHOTO_URL = "http://artapp.example/share/review?id=%s";
	public static final String SHARE_SCORE_CHART_URL = "http://artapp.example/share/score?id=%s";
	public static final String UPDATA_VERSION = "http://www.artapp.example/update/android";
	
	/**
	 * getExternalStorageDirectory returns a File whose toString is its path, read once at class
	 * load. Each folder constant ends with "/" so a file name can be appended directly: with
	 * storage at /storage/emulated/0, WORD_CACHE_PATH becomes
	 * "/storage/emulated/0/YiKaoBang/Cache/Voice/". Nothing in this class creates these folders.
	 */
	public static final String APP_PATH = Environment
			.getExternalStorageDirectory() + "/YiKaoBang/";
	public static final String APP_CACHE_PATH = APP_PATH + "Cache"
			+ "/";
	public static final String APP_TEMP_PATH = APP_PATH + "Temp"
			+ "/";
	public static final String APP_DOWNLOAD_PATH = APP_PATH + "艺考帮"
			+ "/";
	public static final String APK_PATH = APP_PATH + "Apk" + "/";
	public static final String WORD_CACHE_PATH = APP_CACHE_PATH + "Voice"
			+ "/";

	public static final String APP_START = SERVICE_HOST + "app/startup";

	public static final String USER_LOGIN = SERVICE_HOST + "user/login";

	public static final String USER_REGEDIT = SERVICE_HOST + "user/signup";

	public static final String UPDATA_USER_INFO = SERVICE_HOST + "user/update";

	public static final String REQUEST_PLAZA_INFO = SERVICE_HOST + "artwork/category";

	public static final String QUERY_PLACE_LIST = SERVICE_HOST + "artwork/list";

	public static final String REQUEST_QN_TOKEN = SERVICE_HOST + "qn/uptoken";

	public static final String LIKE_PHOTO = SERVICE_HOST + "artwork/like";

	public static final String LIKE_COMMENT_PHOTO = SERVICE_HOST + "review/like";
	
	public static final String COLLECT_PHOTO = SERVICE_HOST + "artwork/favorite";

	public static final String CREATE_PHOTO = SERVICE_HOST + "artwork/create";

	public static final String PLAZA_DISCUESS_LIST = SERVICE_HOST + "comment/list";

	public static final String SEND_DISCUESS = SERVICE_HOST + "comment/create";

	/**
	 * Same URL as UPDATA_USER_INFO, so either name reaches the same "user/update" endpoint.
	 */
	public static final String COMPLE_USER_INFO = SERVICE_HOST + "user/update";

	public static final String REQUEST_PLALA_LABLE = SERVICE_HOST + "artwork/tags";

	public static final String REQUEST_COMMENT_TAGS = SERVICE_HOST + "review/tags";

	public static final String RECEIVER_PHOTO = SERVICE_HOST + "artwork/access";

	public static final String DELETE_HUATI_PHOTO = SERVICE_HOST + "artwork/remove";

	public static final String DELETE_MESSAGE = SERVICE_HOST + "message/remove";
	
	public static final String DELETE_COMMENT_PHOTO = SERVICE_HOST + "review/remove";
	
	public static final String RECOMMEND_TEACHER = SERVICE_HOST + "discover/teacher/famous";
	
	public static final String ONLINE_TEACHER = SERVICE_HOST + "review/teachers";
	
	public static final String COMMENT_PHOTO_LIST = SERVICE_HOST + "review/list";
	
	public static final String CREATE_REQUEST_COMMENT_PHOTO = SERVICE_HOST + "review/create";
	
	public static final String MY_COMMENT_PHOTO = SERVICE_HOST + "review/mine";
	
	public static final String COMMENT_PHOTO_DETAIL = SERVICE_HOST + "review/points";
	
	public static final String QUERY_QUESTION_LIST = SERVICE_HOST + "review/append/list";
	
	public static final String SEND_QUESTION = SERVICE_HOST + "review/append/do";
	
	public static final String QUERY_MESSAGE_LIST = SERVICE_HOST + "message/list";
	
	public static final String DELETE_READED_MESSAGE = SERVICE_HOST + "message/rm/read";

	public static final String READ_MESSAGE = SERVICE_HOST + "message/read";
	
	public static final String SELF_INDEX_COUNT = SERVICE_HOST + "myzone/stats";
		
	public static final String SCORE_DETAIL = SERVICE_HOST + "review/score/items";
	
	public static final String SELF_MY_TAG = SERVICE_HOST + "myzone/review/1/tags";
	
	public static final String SELF_MY_TAG_PHOTO_LIST = SERVICE_HOST + "myzone/review/list";
	
	public static final String SELF_HUATI_LIST = SERVICE_HOST + "myzone/artwork/list";

	public static final String SELF_COLLECT_LIST = SERVICE_HOST + "myzone/favorite";

	public static final String SELF_FEEDBACK_LIST = SERVICE_HOST + "myzone/reply";

	public static final String QUERY_PROVINCE_LIST = SERVICE_HOST + "provinces";

	public static final String QUERY_CITYE_LIST = SERVICE_HOST + "cites";

	public static final String QUERY_AREA_LIST = SERVICE_HOST + "areas";

	public static final String QUERY_SCHOOL_LIST = SERVICE_HOST + "schools";

	public static final String QUERY_NEW_MESSAGE = SERVICE_HOST + "nothing";

	public static final String PUBLISH_LIMIT_COUNT = SERVICE_HOST + "review/limit";

	public static final String WEEK_LIST = SERVICE_HOST + "discover/week";

	public static final String SAME_PROVINCE = SERVICE_HOST + "discover/city";

	public static final String BIND_PUSH_ID = SERVICE_HOST + "push/id";
	
	public static final String SEARCH_PHOTO = SERVICE_HOST + "discover/search";

	public static final String DISCOVER_AD_BANNER = SERVICE_HOST + "discover/banner";

	public static final String PUBLIC_COMMENT_DETAIL = SERVICE_HOST + "review/reply/list";

	public static final String ACCEPT_ANSWER = SERVICE_HOST + "review/reply/adopt";
	
	public static final String AVAIL_ANSWER = SERVICE_HOST + "review/reply/avail";
	
	public static final String PUBLISH_ANSWER = SERVICE_HOST + "review/reply/do";
	
	public static final String ANSWER_ASK_LIST = SERVICE_HOST + "review/ask/list";
	
	public static final String ASK_ANSWER = SERVICE_HOST +"review/ask/do";
	
	public static final String PUBLIC_COLLECT_PHOTO = SERVICE_HOST + "review/fav";
	
	public static final String WORK_INVITE_LIST = SERVICE_HOST + "workplace/invite";
	
	public static final String WORK_ASK_LIST = SERVICE_HOST + "workplace/ask";
	
	public static final String WORK_ACCEPT_LIST = SERVICE_HOST + "workplace/adopt";
	
	public static final String DO_FOLLOW_USER = SERVICE_HOST + "follow/do";
	
	public static final String MY_FOLLOWED_LIST = SERVICE_HOST + "follow/active";
	
	public static final String FOLLOW_ME_LIST = SERVICE_HOST + "follow/passive";
	
	public static final String TEACHER_CENTER = SERVICE_HOST + "tzone/home";
	
	public static final String UPDATE_COVER = SERVICE_HOST + "tzone/cover/do";
	
	public static final String IDENTITY_CERTIFICTYATE = SERVICE_HOST + "tzone/cert/identity";
	
	public static final String EDUCATION_CERTIFITYCATE = SERVICE_HOST + "tzone/cert/edu";
	
	public static final String SENIORITY_CERTIFITYCATE = SERVICE_HOST + "tzone/cert/seniority";
	
	public static final String TEACHER_FAV_LIST = SERVICE_HOST + "tzone/spec/list";
	
	public static final String UPDATA_FAV_LIST = SERVICE_HOST + "tzone/spec/do";
	
	/**
	 * Same URL as FOLLOW_ME_LIST, "follow/passive".
	 */
	public static final String MY_FANS_LIST = SERVICE_HOST + "follow/passive";
	
	public static final String UPDATE_TEACHER_PHOTO = SERVICE_HOST +"tzone/works/do";
	
	public static final String TEACHER_PHOTO_LIST = SERVICE_HOST +"tzone/works/list";
	
	public static final String LIKE_TEACHER_PHOTO = SERVICE_HOST + "tzone/works/like";
	
	public static final String TEACHER_COMMENTED_PHOTO = SERVICE_HOST + "tzone/reply/list";
	
	/**
	 * The numeric segment is part of the fixed path; this list and SELF_MY_TAG differ in it, 2
	 * here versus 1 there.
	 */
	public static final String USER_PUBLIC_COMMENT_PHOTO = SERVICE_HOST +"myzone/review/2/list";

	public static final String USER_MOCK_TEST_PHOTO= SERVICE_HOST +"myzone/review/1/list";

	public static final String USER_COLLECT_MOCK_PHOTO = SERVICE_HOST +"myzone/review/favorite";

	public static final String USER_COLLECT_HUATI_PHOTO = SERVICE_HOST +"myzone/artwork/favorite";

	public static final String TASK_BOX_LIST = SERVICE_HOST + "mission/list";
	
	public static final String SGIN_IN = SERVICE_HOST + "mission/checkin/do";
	
	public static final String ADD_INVITE_CODE = SERVICE_HOST + "invite/code/add";
	
	public static final String ARTIST_NEWS_LIST = SERVICE_HOST + "discover/news/list";
	
	public static final String DAY_STUDY_LIST = SERVICE_HOST + "discover/learn/list";
	
	public static final String APPLYING_GUIDE_LIST = SERVICE_HOST + "discover/guide/list";
	
	public static final String ARTIST_TEACHER_LIST = SERVICE_HOST + "discover/teacher/activity";
	
	public static final String RECOMMEND_TEACHER_BY_FANS = SERVICE_HOST + "discover/teacher/fans";
	
	public static final String RECOMMEND_TEACHER_BY_COMMENT = SERVICE_HOST + "discover/teacher/reply";
	
	public static final String SCORE_CHECK_LIST = SERVICE_HOST + "discover/score/list";
	
	public static final String EXCELLENT_STUDIO_LIST = SERVICE_HOST + "discover/studio/famous";
	
	public static final String EXCELLENT_STUDENT_LIST = SERVICE_HOST +"discover/painter/super";
	
	public static final String ALL_STUDIO_LIST = SERVICE_HOST +"discover/studio/list";
	
	public static final String REPORT_COMMENT_PHOTO = SERVICE_HOST + "review/reply/report";
	
	public static final String REPORT_HUATI_PHOTO = SERVICE_HOST + "artwork/report";
	
	public static final String REPORT_PUBLIC_COMMENT_PHOTO = SERVICE_HOST + "review/report";
	
	public static final String SHARE_SCORE_CHART = SERVICE_HOST + "review/share/score";
	
	public static final String SHARE_PHOTO = SERVICE_HOST + "review/share";
	
	public static final String SCORE_CHART_DETAIL = SERVICE_HOST + "review/mystat";
	
	public static final String PHOTO_ZAN_USER_LIST = SERVICE_HOST + "review/likers";

	public static final String INVITE_FRIEND = SERVICE_HOST + "invite/code/gen";
	
	public static final String PUBLIC_COMMENT_PHOTO_DETAIL = SERVICE_HOST + "review/detail";
	
	public static final String HUATI_DETAIL = SERVICE_HOST + "artwork/detail";

	public static final String VISIT_MOCK_PRODUCTION = SERVICE_HOST + "review/visit";
	
	public static final String REPORT_TEACHER_PRODUCTION = SERVICE_HOST + "tzone/works/report";
	
	public static final String QUERY_BASE_USER_INFO = SERVICE_HOST + "user/info";
	
	public static final String ADD_TO_BLACK_LIST = SERVICE_HOST + "user/blacklist/add";
	
	public static final String REMOVE_FROM_BLACK_LIST = SERVICE_HOST + "user/blacklist/remove";
	
	public static final String QUERY_BLACK_LIST = SERVICE_HOST + "user/blacklist/list";
	
	public static final String TOGGLE_PUSH_STATU = SERVICE_HOST + "user/push/notify"; 
	
	public static final String ADD_COURSE = SERVICE_HOST + "course/add"; 
	
	public static final String REMOVE_COURSE = SERVICE_HOST + "course/remove"; 
	
	public static final String UPDATE_COURSE = SERVICE_HOST + "course/update"; 
	
	public static final String ORDER_COURSE = SERVICE_HOST + "course/order/do";
	
	public static final String COURSE_ORDER_USER = SERVICE_HOST + "course/order/list";
	
	public static final String BOOK_FLAG_LIST = SERVICE_HOST + "book/items";
	
	public static final String ADD_BOOK = SERVICE_HOST + "book/add";
	
	public static final String REMOVE_BOOK = SERVICE_HOST + "book/remove";
	
	public static final String UPDATE_BOOK = SERVICE_HOST + "book/update";
	
	public static final String BOOK_LIST = SERVICE_HOST + "book/list";
	
	public static final String ADD_IN_ORGINAZATION = SERVICE_HOST + "tzone/org/add";
	
	public static final String EXIT_FROM_ORGINAZATION = SERVICE_HOST + "tzone/org/remove";
	
	public static final String AUDIT_ORINAZATION_INVITE = SERVICE_HOST + "tzone/org/audit";
	
	public static final String ORG_AUDIT_TEACHER_INVITE = SERVICE_HOST + "gzone/teacher/audit";
	
	public static final String ORG_CENTER = SERVICE_HOST + "gzone/home";
	
	public static final String ORG_ADD_TEACHER = SERVICE_HOST + "gzone/teacher/add";
	
	public static final String ORG_TEACHER_LIST = SERVICE_HOST + "gzone/teacher/list";
	
	public static final String DELETE_ORG_TEACHER = SERVICE_HOST + "gzone/teacher/remove";
	
	public static final String SEARCH_USER = SERVICE_HOST + "user/search";
	
	public static final String ADD_TEACH_ENV = SERVICE_HOST + "gzone/env/add";
	
	public static final String DELETE_TEACH_ENV = SERVICE_HOST + "gzone/env/remove";
	
	public static final String ADD_TEACHER_HISTORY = SERVICE_HOST + "tzone/career/add";
	
	public static final String DELETE_TEACHER_HISTORY = SERVICE_HOST + "tzone/career/remove";
	
	public static final String TEACH_RESULT_LIST = SERVICE_HOST + "gzone/gain/list"; 
	
	public static final String ADD_TEACH_RESULT = SERVICE_HOST + "gzone/gain/add"; 
	
	public static final String UPDATE_TEACH_RESULT = SERVICE_HOST + "gzone/gain/update"; 
	
	public static final String DELETE_TEACH_RESULT = SERVICE_HOST + "gzone/gain/remove"; 
	
	public static final String ORDER_STUDENT_LIST = SERVICE_HOST + "workplace/order";
	
	public static final String ALL_PLACE_LIST = SERVICE_HOST + "circle/all";
	
	public static final String HOT_PLACE_LIST = SERVICE_HOST + "circle/hot";
	
	public static final String ADD_PLACE = SERVICE_HOST + "circle/sub/add";

	public static final String REMOVE_PLACE = SERVICE_HOST + "circle/sub/remove";
	
	public static final String SELF_PLACE = SERVICE_HOST + "circle/sub/list";
	
	public static final String SEARCH_COURSE = SERVICE_HOST +"course/search";
	
	public static final String IMAGE_TYPES = SERVICE_HOST + "pics/category";

	public static final String IMAGE_LIST_BY_TYPE = SERVICE_HOST + "pics/list";
	
	public static final String DISCOVER_HOME = SERVICE_HOST + "discover/home";
	
	public static final String LAST_ARTIST_NEWS = SERVICE_HOST + "discover/info/lastest";
	
	public static final String PLACE_JOIN_USER_LIST = SERVICE_HOST + "circle/active";
	

	/**
	 * Key names kept as constants so every reader and writer uses the same spelling; own values
	 * use SELF_ names, the other side's use TO_ names.
	 */
	public static class ChatConstance {
		public static final String SELF_HEAD_KEY = "avatar";
		public static final String SELF_NICK = "nick";
		public static final String TO_HEAD_KEY = "to_avatar";
		public static final String TO_NICK = "to_nick";
	}

	/**
	 * A String, not an int, so it must be compared with equals against a string code, as in
	 * SUCCESS.equals(code).
	 */
	public static final String SUCCESS = "0";

	/**
	 * Qiniu storage hosts plus builders of the "?imageMogr2/..." query strings that are appended
	 * to an image URL to request an auto-oriented thumbnail of a given size and quality.
	 */
	public static class QiNiu {
		/**
		 * These start as "" and are replaced by the static block below; field initializers and
		 * static blocks run in textual order, so moving the block above these fields would let the
		 * "" values overwrite the hosts.
		 */
		public static String HOST = "";
		public static String VOICE_HOST = "";

		public static String voiceBucket = "";

		public static final String HEAD_THUMB = "-AvatarThumb";

		static {
			// Only when isPublicSite is true are the hosts and bucket set; otherwise they keep
			// their initial values.
			if (isPublicSite) {
				voiceBucket = "artapp-voice";
				VOICE_HOST = "http://voice.artapp.example/";
				HOST = "http://pic.artapp.example/";
			}
		}

		/**
		 * "<width>x" fixes the width and lets height follow the aspect ratio, at quality 80;
		 * getUrl(200) returns "?imageMogr2/auto-orient/thumbnail/200x/q/80". The width is not
		 * bounded, and the leading "?" assumes the image URL has no query of its own.
		 */
		public static String getUrl(int width) {
			String mode = "?imageMogr2/auto-orient/thumbnail/" + width
					+ "x/q/80";
			return mode;
		}

		/**
		 * Cache for the screen-based width; 0 means it has not been computed yet.
		 */
		private static int PIC_WIDTH = 0;
		
		public static String WATER_MARK_IMAGE = "-watermark";

		/**
		 * "<height>y" fixes the height instead, so getUrlByHeight(300) returns
		 * "?imageMogr2/auto-orient/thumbnail/300y/q/80".
		 */
		public static String getUrlByHeight(int hgieht) {
			String mode = "?imageMogr2/auto-orient/thumbnail/" + hgieht
					+ "y/q/80";
			return mode;
		}

		public static String getUrlByPicWidth() {
			// The first call reads the x of the point CommonUtils.PhoneUtil.getPICSize returns for
			// the window manager, which needs YKApplication.getInstance() to be set. If that x is
			// 0, the cache stays 0 and the lookup repeats on the next call.
			if (PIC_WIDTH == 0) {
				PIC_WIDTH = CommonUtils.PhoneUtil.getPICSize((WindowManager) YKApplication.getInstance()
						.getSystemService(Context.WINDOW_SERVICE)).x;
			}
			int width = PIC_WIDTH;
			// Clamps to 320..640 on a local copy so the cache keeps the raw value: 1080 becomes
			// 640, 240 becomes 320, 480 stays 480. Quality here is 100, not the 80 used by getUrl.
			if(width>640){
				width=640;
			}
			if (width < 320) {
				width = 320;
			}
			String mode = "?imageMogr2/auto-orient/thumbnail/" + width
					+ "x/q/100";
			return mode;
		}
		
		/**
		 * Unlike getUrlByPicWidth this applies no clamp and no cache; 1000 gives
		 * "?imageMogr2/auto-orient/thumbnail/1000x/q/100".
		 */
		public static String getImageUrlInWidth(int width) {
			String mode = "?imageMogr2/auto-orient/thumbnail/" + width
						+ "x/q/100";
				return mode;
			
		}
		
		/**
		 * Delegates to the no-argument form, which computes, caches and clamps the width as
		 * described there.
		 */
		public static String getUrlByPicWidth(int width) {
			return getUrlByPicWidth();
		}
	}
}
