/*
 * Holds shared integer request codes, broadcast action strings and, in the nested UserRole class,
 * fixed role label lists with lookup helpers. The int codes are plain values that callers compare
 * against, and the action strings name broadcasts sent and received elsewhere. UserRole fills
 * three private lists once in a static initializer. Its methods only read those lists, so they
 * stay as built for the life of the process.
 */
package com.elrovo.constance;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * The request codes in this class are distinct values between 33 and 68, with gaps. Two of them,
 * 40 and 64, sit further down next to the broadcast actions, so check the whole class before
 * picking a new number.
 */
public class YKRequestCode {
	public static final int REQUEST_CAPTURE = 33;
	public static final int REQUEST_ALBUM = 34;// 弹出选择相册和相机选择框

	public static final int REQUEST_DIALOG = 35;// 弹出确信提示框

	public static final int REQUEST_LOGOUT = 36;// 登出

	public static final int REQUEST_LABLE_SELECT = 37;// 标签选择
	public static final int DOWNLOAD_CONFRIM = 38;// 保存图片或视频
	public static final int EDIT_IMAGE = 39;// 图片编辑
	public static final int SELECT_LOCATION = 41;// 地点选择
	public static final int CROP_IMAGE = 49; // 图片裁剪
	public static final int SELECT_UNIV = 48;// 学校选择
	public static final int SELECT_ROLE = 50;// 角色选择

	public static final int SHOW_LAGER_IMAGE_GELLRY = 51;// 空间显示大图片

	public static final int DELETE_PHOTO = 52;// 删除图片

	public static final int VERSION_UPDATA = 53;// 版本更新

	public static final int SCORE_DETAIL = 54;// 积分明细

	public static final int ANSWER_DETAIL = 55;// 问答详情

	public static final int ANSWER_LIST = 56;// 问答列表

	public static final int UPDATE_TEACHER_PHOTO = 57;// 更新头像

	public static final int ACCEPT_CONFRIM = 65;// 接受:拒绝确认提示框

	public static final int CONFRIM_OR_CANCEL = 66;// 确定:取消提示框

	public static final int EM_CONFICT_LOGIN = 67;// 登陆环信与服务器冲突

	public static final int ADD_BOOK = 68;// 添加联系人

	// Notification ACTION
	public static final String NET_WORK_CHANGED_ACTION = "com.elrovo.artist.NetworkChangedAction";

	public static final String DELETE_PHOTO_ACTION = "com.elrovo.artist.DeletePhotoAction";

	public static final String PUBLISH_STATU_CHANGED = "com.elrovo.artist.PublishStatuChanged";

	public static final String LIKE_COMMENT_PHOTO_ACTION = "com.elrovo.artist.LikeCommentPhotoAction";

	/**
	 * This numeric code sits among the action strings. Its value 40 fills the gap between
	 * EDIT_IMAGE (39) and SELECT_LOCATION (41).
	 */
	public static final int PUBLISH_FAIL = 40;
	
	public static final String NEW_CHAT_MESSAGE_ACTION = "com.elrovo.artist.EMNewChatMessageAction";
	
	public static final String HAS_NEW_MESSAGE_ACTION = "com.elrovo.artist.NewMessageAction";
	
	public static final String TASK_BOX_ACTION = "com.elrovo.artist.TaskBoxAction";
	
	public static final String ADD_BOOK_ACTION = "com.elrovo.artist.AddBookAction";
	
	public static final String SHOW_LAGER_IMAGE_ACTION = "com.elrovo.artist.LagerImageAction";
	
	public static final String SHOW_PUBLIC_COMMENT_ACTION = "com.elrovo.artist.ShowPublicCommentAction";
	
	public static final String SHOW_MOCK_TEST_ACTION = "com.elrovo.artist.ShowMockTestAction";
	
	public static final String START_DOWNLOAD_IMAGE = "com.elrovo.artist.StartDownloadImage";
	
	/**
	 * This value, 64, lies between UPDATE_TEACHER_PHOTO (57) and ACCEPT_CONFRIM (65).
	 */
	public static final int UPDATE_TEACHER_FAV = 64;
	
	public static final String TEACHER_PHOTO_CHANGED = "com.elrovo.artist.TeacherPhotoChengedAction";
	
	/**
	 * Groups the role label strings into three lists: students, teachers and organisations.
	 * Matching is exact string equality against these labels, so callers must pass the same text
	 * as the constants.
	 */
	public static class UserRole {
		public static final String TAG = "UserRole";

		public static final String GY_TAG = "高一";
		public static final String GE_TAG = "高二";
		public static final String GS_TAG = "高三";
		public static final String CZ_TAG = "初中生";
		public static final String GZS_TAG = "高中生";
		public static final String DX_TAG = "大学生";
		public static final String YJ_TAG = "研究生";

		public static final String HS_T_TAG = "画室老师";
		public static final String GZ_T_TAG = "高中老师";
		public static final String DX_T_TAG = "大学老师";
		public static final String DXJS_T_TAG = "大学教授";
		public static final String MSLS_T_TAG = "美术老师";
		public static final String ZYHJ_TAG = "职业画家";
		public static final String QYSJS_TAG = "企业设计师";
		public static final String ZYGZZ_TAG = "自由艺术工作者";

		public static final String AHZ_TAG = "美术爱好者";
		public static final String XSJZ_TAG = "艺考生家长";

		public static final String OR_MSHL_TAG = "美术画廊";
		public static final String OR_MSPX_TAG = "美术培训机构";
		public static final String OR_WHPX_TAG = "文化课培训机构";
		public static final String OR_MSCBS_TAG = "美术出版社";

		/**
		 * Role category codes 16 to 18; all of them lie below the outer request codes, which start
		 * at 33.
		 */
		public static final int STUDENT = 16;
		public static final int TEACHER = 17;
		public static final int OTHER = 18;
		/**
		 * These lists are filled only by the static block below. AHZ_TAG and XSJZ_TAG are in none
		 * of the three lists, so every helper returns false for them.
		 */
		private static ArrayList<String> studentArr = new ArrayList<String>();
		private static ArrayList<String> teacherArr = new ArrayList<String>();
		private static ArrayList<String> oranArr = new ArrayList<String>();
		static {
			studentArr.add(GY_TAG);
			studentArr.add(GE_TAG);
			studentArr.add(GS_TAG);
			studentArr.add(GZS_TAG);
			studentArr.add(CZ_TAG);
			studentArr.add(DX_TAG);
			studentArr.add(YJ_TAG);
			teacherArr.add(HS_T_TAG);
			teacherArr.add(GZ_T_TAG);
			teacherArr.add(DX_T_TAG);
			teacherArr.add(DXJS_T_TAG);
			teacherArr.add(MSLS_T_TAG);
			teacherArr.add(ZYHJ_TAG);
			teacherArr.add(QYSJS_TAG);
			teacherArr.add(ZYGZZ_TAG);
			oranArr.add(OR_MSHL_TAG);
			oranArr.add(OR_MSPX_TAG);
			oranArr.add(OR_WHPX_TAG);
			oranArr.add(OR_MSCBS_TAG);
		}

		/**
		 * Returns true when role equals any entry in the student list. That list covers the three
		 * grade tags plus CZ_TAG, GZS_TAG, DX_TAG and YJ_TAG, not only the high school ones. The
		 * role is not trimmed here, so "高一 " with a trailing space gives false. Null or empty
		 * gives false without touching the list.
		 */
		public static boolean isHeightSchool(String role) {
			boolean isHeight = false;
			if (!TextUtils.isEmpty(role)) {
				for (String tag : studentArr) {
					if (tag.equals(role)) {
						isHeight = true;
						break;
					}
				}
			}
			return isHeight;
		}

		public static boolean isMiddleSchool(String role) {
			// Exact match on CZ_TAG; the empty check keeps equals from being called on null.
			return TextUtils.isEmpty(role) ? false : role.equals(CZ_TAG);
		}

		/**
		 * Exact match on the university student tag only. Null or empty gives false.
		 */
		public static boolean isUniversity(String role) {
			return TextUtils.isEmpty(role) ? false : role.equals(DX_TAG);
		}

		/**
		 * True when the trimmed role equals any teacher tag or any organisation tag. Both loops
		 * run even after a teacher match, but the second can only set the flag to true, so the
		 * result is unchanged. Unlike isHeightSchool, surrounding whitespace is ignored: " 画室老师 "
		 * matches HS_T_TAG.
		 */
		public static boolean isTeacherOrOragni(String role) {
			boolean isTeacher = false;
			if (!TextUtils.isEmpty(role)) {
				for (String tag : teacherArr) {
					if (tag.equals(role.trim())) {
						isTeacher = true;
						break;
					}
				}
				for (String tag : oranArr) {
					if (tag.equals(role.trim())) {
						isTeacher = true;
						break;
					}
				}
			}
			return isTeacher;
		}
	}
}
