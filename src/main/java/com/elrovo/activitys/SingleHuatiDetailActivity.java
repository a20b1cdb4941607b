/*
 * Shows the details of one work passed in through the intent: the author's avatar, name, address
 * and role badge, the posting time, the picture with its text, and the comment and like counts.
 * onCreate binds the views in initViews first, then initData reads the HuatiDetailBean extra,
 * loads the four role backgrounds and calls showUI, which fills the views and wires the taps.
 * Tapping the avatar hands the author to a ShowUserCenterListener, the picture opens
 * LagerImageActivity with its key, and the discussion area opens ProductDiscuessActivity for the
 * work's id.
 */
package com.elrovo.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.BaseBean;
import com.elrovo.artist.bean.SimpleUser;
import com.elrovo.artist.customview.AutoMarqueeTextView;
import com.elrovo.artist.customview.OvalImageView;
import com.elrovo.base.BaseActivity;
import com.elrovo.constance.YKConstance;
import com.elrovo.utils.CommonUtils;

import java.io.Serializable;

public class SingleHuatiDetailActivity extends BaseActivity {
	public static final String PRODUCTION_ID = "ProductionId";
	private TextView mUserNameTV;
	private TextView mUserFromTV;
	private TextView mUserRoleTV;
	private View mDiscuessLayout;
	private TextView mTextTV;
	private TextView mTimeTV;
	private TextView mCommentTV;
	private OvalImageView mUserHeadOIV;
	private ImageView mUserProductIV;
	private TextView mLikeTV;
	private HuatiDetailBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huati_detail_layout);
		initViews();
		initData();
	}

	private void initData() {
		if (getIntent() != null) {
			// The bean is read from the extra keyed by HuatiDetailBean.TAG; if the extra is absent
			// the field stays null and showUI leaves every view as the layout defined it.
			bean = (HuatiDetailBean) getIntent().getSerializableExtra(HuatiDetailBean.TAG);
		}
		// The role backgrounds must be loaded before showUI, because its role branch assigns one
		// of these four drawables to the badge.
		mStudentBG = getResources().getDrawable(R.drawable.student_concer_bg);
		mTeacherBG = getResources().getDrawable(R.drawable.teacher_concer_bg);
		mUnivBG = getResources().getDrawable(R.drawable.univ_concer_bg);
		mOtherBG = getResources().getDrawable(R.drawable.other_role_concer_bg);

		showUI(bean);
	}

	@Override
	protected void onResume() {
		// The title field is assigned before the base onResume runs, so that call already sees
		// this value.
		this.title = "画题作品详情";
		super.onResume();
	}

	private Drawable mOtherBG;
	private Drawable mUnivBG;
	private Drawable mTeacherBG;
	private Drawable mStudentBG;

	private void showUI(final HuatiDetailBean bean) {
		if (bean != null) {
			String key = bean.data.user.avatar;
			// A plain storage key becomes host + key + "-AvatarThumb"; a key that already starts
			// with "http" is used unchanged as the avatar URL.
			String headPath = YKConstance.QiNiu.HOST + key + "-AvatarThumb";
			if (!TextUtils.isEmpty(key) && key.startsWith("http")) {
				headPath = key;
			}
			ImageLoader.getInstance().displayImage(headPath, mUserHeadOIV);
			mUserHeadOIV.setOnClickListener(new ShowUserCenterListener(bean.data.user));

			mUserNameTV.setText(bean.data.user.name);
			mUserFromTV.setText(bean.data.user.address);
			// The post time is formatted against the bean's own now value rather than the device
			// clock.
			mTimeTV.setText(CommonUtils.StringUtil.getTimeFormatText(bean.data.time, bean.now));
			// The requested image width is half the picture-size width, capped at 640: a width of
			// 1080 asks for 540, and 1440 gives 720, which is cut to 640.
			int width = CommonUtils.PhoneUtil.getPICSize(getWindowManager()).x / 2;
			if (width > 640) {
				width = 640;
			}
			final String imagePath = YKConstance.QiNiu.HOST + bean.data.pic + YKConstance.QiNiu.getUrl(width);
			// A missing color, or one with fewer than three entries, falls back to black; any
			// entries after the third are ignored.
			int[] color = bean.data.color;
			if (null == color || color.length < 3) {
				color = new int[] { 0, 0, 0 };
			}
			mUserProductIV.setBackgroundColor(Color.rgb(color[0], color[1], color[2]));
			mTextTV.setText(bean.data.text);
			ImageLoader.getInstance().displayImage(imagePath, mUserProductIV);
			mUserProductIV.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The viewer gets the raw picture key, not the sized URL built above.
					showLagerImageActivity(bean.data.pic);
				}
			});
			// Concatenating with "" passes a string, since TextView.setText(int) would treat the
			// number as a resource id.
			mCommentTV.setText(bean.data.comment_count + "");
			mLikeTV.setText(bean.data.like_count + "");
			mDiscuessLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showDiscuess(bean.data.id);
				}
			});
			// The role badge has three cases. A null or empty role shows the default role string
			// on the student background. A whitespace-only role gives a white, blank badge. Any
			// other role is matched in order against the fixed names, and the first matching group
			// picks the background. The teacher group also takes any role containing "老师" or "机构",
			// so an unlisted "美术老师" still gets the teacher background.
			String role = bean.data.user.role;
			if (!TextUtils.isEmpty(role)) {
				if (TextUtils.isEmpty(role.trim())) {
					mUserRoleTV.setBackgroundColor(android.graphics.Color.WHITE);
					mUserRoleTV.setText("");
				} else {
					if ("高一".equals(role) || "高二".equals(role) || "高三".equals(role) || "高中生".equals(role) || "初中生".equals(role)) {
						mUserRoleTV.setBackgroundDrawable(mStudentBG);
					} else if ("大学生".equals(role) || "研究生".equals(role)) {
						mUserRoleTV.setBackgroundDrawable(mUnivBG);
					} else if ("画室老师".equals(role) || "高中老师".equals(role) || "大学老师".equals(role) || "职业画家".equals(role) || role.contains("老师") || role.contains("机构")) {
						mUserRoleTV.setBackgroundDrawable(mTeacherBG);
					} else {
						mUserRoleTV.setBackgroundDrawable(mOtherBG);
					}
					mUserRoleTV.setText(role);
				}
			} else {
				mUserRoleTV.setText(R.string.default_role);
				mUserRoleTV.setBackgroundDrawable(mStudentBG);
			}
		}
	}
	
	private void showDiscuess(String id)
	{
		// The comment screen receives the work's id under the "PhotoId" extra;
		// FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance in the task instead of stacking a
		// new one.
		startActivity(new Intent(getBaseContext(), ProductDiscuessActivity.class).putExtra("PhotoId", id).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}
	
	private void showLagerImageActivity(String key) {
		startActivity(new Intent(this, LagerImageActivity.class).putExtra("ImageKey", key).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		overridePendingTransition(-1, -1);

	}

	private void initViews() {
		// The title bar text is set here, and onResume separately assigns the title field.
		findViewById(R.id.back_iv).setOnClickListener(new OnBackListener());
		((TextView) findViewById(R.id.title_tv)).setText("画题详情");
		mUserNameTV = (TextView) findViewById(R.id.user_name_tv);
		mUserFromTV = (AutoMarqueeTextView) findViewById(R.id.user_from_tv);
		mUserRoleTV = (TextView) findViewById(R.id.user_role_tv);
		mDiscuessLayout = findViewById(R.id.discuess_view);
		mTextTV = (TextView) findViewById(R.id.product_descript_tv);
		mCommentTV = (TextView) findViewById(R.id.comment_tv);
		mTimeTV = (TextView) findViewById(R.id.time_tv);
		mUserHeadOIV = (OvalImageView) findViewById(R.id.user_head_oiv);
		mUserProductIV = (ImageView) findViewById(R.id.user_product_iv);
		mLikeTV = (TextView) findViewById(R.id.zang_tv);
	}

	/**
	 * Intent payload for this screen: showUI reads data and the inherited now field, and the bean
	 * must be Serializable to travel through getSerializableExtra.
	 */
	public static class HuatiDetailBean extends BaseBean {
		public static final String TAG = "HuatiDetailBean";
		public Data data;

		public class Data implements Serializable {
			public String id;
			public String pic;
			public int[] color;
			public String text;
			/**
			 * Used together with the bean's now value to format the relative time text.
			 */
			public long time;
			public int like_status;
			public int favorite_status;
			public int access_count;
			public SimpleUser user;
			public int like_count;
			public int comment_count;
			public float ratio;
		}
	}
}
