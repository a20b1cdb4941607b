/*
 * Shows one place post passed in whole through the "SinglePlaceDetailBean" extra: the author's
 * avatar, name, address, role badge and relative time, then either a coloured text block or a
 * picture, plus comment and like counts. onCreate runs initViews to find the views, then
 * loadArguments reads the bean, loads four badge drawables and calls bindData. bindData needs both
 * the views and the drawables to be ready. Tapping the picture opens the large image, the comment
 * button opens the discussion screen, and the bottom button gets a LikeClickListener. loadDetail
 * requests a place's detail by id through a DetailCallback.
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
import com.elrovo.api.ApiClient;
import com.elrovo.artist.bean.SinglePlaceBean;
import com.elrovo.artist.bean.SinglePlaceDetailBean;
import com.elrovo.artist.customview.AutoMarqueeTextView;
import com.elrovo.artist.customview.OvalImageView;
import com.elrovo.config.ImageUrls;
import com.elrovo.base.BaseActivity;
import com.elrovo.util.DateUtils;

import java.util.Random;

/**
 * 圈子细节
 */
public class SinglePlaceDetailActivity extends BaseActivity {

	private TextView nameText;
	private TextView addressText;
	private TextView roleText;

	private TextView timeText;

	// 按钮/状态
	private View commentButton;
	private View followButton;
	private TextView commentCountText;
	private TextView likeCountText;

	private TextView contentText;

	// 消息 图片/文字
	private ImageView picView;
	private TextView textBlock;
	private OvalImageView avatarView;

	// 变量
	SinglePlaceDetailBean detail;

	/**
	 * 初始化变量
	 */
	private void loadArguments() {

		// Without an intent, detail stays null and bindData binds nothing.
		if (getIntent() != null)
			detail = (SinglePlaceDetailBean) getIntent().getSerializableExtra(
					"SinglePlaceDetailBean");
		// These must load before bindData, which assigns one of them as the role badge background.
		bgHighSchool = getResources().getDrawable(R.drawable.icon_bg_tag_hs);
		bgTeacher = getResources()
				.getDrawable(R.drawable.icon_bg_tag_teacher);
		bgUniversity = getResources().getDrawable(R.drawable.icon_bg_tag_univ);
		bgDefault = getResources().getDrawable(R.drawable.default_avatar_bg);

		bindData();
	}

	private void loadDetail(SinglePlaceBean singlePlaceBean) {
		ApiClient.getPlaceDetail(singlePlaceBean.id, new DetailCallback(
				SinglePlaceDetailActivity.this, singlePlaceBean));
	}

	/**
	 * 打开ProductDiscuessActivity
	 */
	private void openDiscussion(String id) {
		startActivity(new Intent(getBaseContext(),
				ProductDiscuessActivity.class).putExtra("PhotoId", id)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	// 不同颜色
	private static final int[] bgColors = new int[] { R.color.bg_01,
			R.color.bg_02, R.color.bg_03, R.color.bg_04, R.color.bg_05,
			R.color.bg_06, R.color.bg_07 };
	private Drawable bgHighSchool;
	private Drawable bgTeacher;
	private Drawable bgUniversity;
	private Drawable bgDefault;

	/**
	 * 圈子数据
	 * 
	 */
	private void bindData() {

		if (detail != null) {
			// An empty avatar, or one not starting with "http", is treated as a key. For example
			// "u1" becomes IMAGE_HOST + "u1-AvatarThumb", while a full "http" URL is used as it
			// is.
			String url = detail.data.user.avatar;
			String baseUrl = ImageUrls.IMAGE_HOST + url + "-AvatarThumb";
			if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
				url = baseUrl;
			}
			ImageLoader.getInstance().displayImage(url,avatarView);
			avatarView.setOnClickListener(new ShowUserCenterListener(this,
					detail.data.user));
			nameText.setText(detail.data.user.name);
			addressText.setText(detail.data.user.address);
			// time must be numeric text, otherwise Long.parseLong throws NumberFormatException.
			timeText.setText(DateUtils.getTimeAgo(
					Long.parseLong(detail.data.time), detail.now));
			Random random = new Random();
			// A ratio of 0 marks a text-only post shown on one of seven background colours picked
			// at random. Any other ratio shows the picture instead.
			if (Float.parseFloat(detail.data.ratio) == 0) {
				picView.setVisibility(View.GONE);
				textBlock.setVisibility(View.VISIBLE);
				textBlock.setText(detail.data.text);
				int index = random.nextInt(bgColors.length);
				int color = bgColors[index];
				textBlock.setBackgroundColor(getResColor(color));
			} else {
				picView.setVisibility(View.VISIBLE);
				textBlock.setVisibility(View.GONE);
				// Half of PIC_WIDTH, capped at 640. For example 1080 gives 540, and 1440 gives
				// 720, which is cut to 640.
				int maxWidth = PIC_WIDTH / 2;
				if (maxWidth > 640) {
					maxWidth = 640;
				}
				String picUrl = ImageUrls.IMAGE_HOST + detail.data.pic
						+ ImageUrls.sizeSuffix(maxWidth);
				int[] colors = detail.data.color;
				// With fewer than three colour components the placeholder background is black (0,
				// 0, 0).
				if (colors == null || colors.length < 3) {
					colors = new int[] { 0, 0, 0 };
				}
				picView.setBackgroundColor(Color.rgb(colors[0], colors[1],
						colors[2]));
				contentText.setText(detail.data.text);
				ImageLoader.getInstance().displayImage(picUrl, picView);
				picView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 看大图
						openImage(detail.data.pic);
					}
				});
			}

			commentCountText.setText(detail.data.comment_count + "");
			likeCountText.setText(detail.data.like_count + "");

			// 圈子详细-》评论
			commentButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openDiscussion(detail.data.id);
				}
			});

			// A null or empty role gets the common-student text and the high-school badge, while
			// whitespace alone gives blank text on white. Otherwise the exact-match lists are
			// checked first, so the two contains tests only catch roles that no list names.
			String type = detail.data.user.role;
			if (!TextUtils.isEmpty(type)) {
				if (TextUtils.isEmpty(type.trim())) {
					roleText.setBackgroundColor(Color.WHITE);
					roleText.setText("");
				} else {
					if ("高一".equals(type) || "高二".equals(type)
							|| "高三".equals(type) || "高中生".equals(type)
							|| "初中生".equals(type)) {
						roleText.setBackgroundDrawable(bgHighSchool);
					} else if ("大学生".equals(type) || "研究生".equals(type)) {
						roleText.setBackgroundDrawable(bgUniversity);
					} else if ("画室老师".equals(type) || "高中老师".equals(type)
							|| "大学老师".equals(type) || "职业画家".equals(type)
							|| type.contains("老师") || type.contains("机构")) {
						roleText.setBackgroundDrawable(bgTeacher);
					} else {
						roleText.setBackgroundDrawable(bgDefault);
					}

					roleText.setText(type);
				}
			} else {
				roleText.setText(R.string.common_student);
				roleText.setBackgroundDrawable(bgHighSchool);
			}
			// Only a like_status of exactly "1" marks the indicator as selected; any other value,
			// or null, clears it.
			likeStatusView.setSelected("1".equals(detail.data.like_status));
			followButton.setOnClickListener(new LikeClickListener(this));
		}
	}

	final void openImage(String photoId) {
		// photoId here is the picture key, sent as the "ImageKey" extra.
		startActivity(new Intent(SinglePlaceDetailActivity.this,
				LagerImageActivity.class).putExtra("ImageKey", photoId)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		overridePendingTransition(-1, -1);
	}

	TextView countText;
	View likeStatusView;

	/**
	 * 查找控件，设置监听
	 */
	private void initViews() {
		findViewById(R.id.back_layout).setOnClickListener(
				new OnBackListener(this));
		((TextView) findViewById(R.id.page_title)).setText("圈子详情");
		// bottom_btn_0 gets the like listener in bindData, and bottom_btn_1 below gets the comment
		// listener.
		followButton = findViewById(R.id.bottom_btn_0);
		countText = (TextView) findViewById(R.id.text_like_count);
		likeStatusView = findViewById(R.id.img_like_status);

		textBlock = (TextView) findViewById(R.id.txt_content);

		nameText = (TextView) findViewById(R.id.txt_user_name);
		addressText = (AutoMarqueeTextView) findViewById(R.id.place_list_item_address);
		roleText = (TextView) findViewById(R.id.txt_user_role);

		commentButton = findViewById(R.id.bottom_btn_1);

		contentText = (TextView) findViewById(R.id.place_list_item_content);
		commentCountText = (TextView) findViewById(R.id.comment_count_txt);

		timeText = (TextView) findViewById(R.id.release_time_text);

		avatarView = (OvalImageView) findViewById(R.id.img_user_avatar);
		picView = (ImageView) findViewById(R.id.place_list_pic_img);
		likeCountText = (TextView) findViewById(R.id.text_like_count);

	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.single_place_activity);
		initViews();
		loadArguments();
	}

	@Override
	protected void onResume() {
		// Set before super.onResume so the base class has the title when it runs.
		this.title = "圈子详情";
		super.onResume();
	}
}
