/*
 * Shows how far a user has got through three verifications (identity, education and seniority),
 * using the Cert passed in the intent. An item counts as done only when its status s equals 2.
 * showUI ticks the matching read-only checkbox, sets the item's text and builds a summary line
 * from the count. The Itr extra picks the variant: 1 shows all three items, 2 hides education and
 * relabels the third item as a business licence, and any other value leaves the summary as
 * unverified.
 */
package com.elrovo.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrovo.artist.R;
import com.elrovo.artist.bean.Cert;
import com.elrovo.base.BaseActivity;
import com.elrovo.utils.CommonUtils;

/**
 * 认证信息
 */
public class CertificateInfoActivity extends BaseActivity {

        /**
         * Defaults to 1 when the Itr extra is absent; education counts toward the total only when
         * this is 1.
         */
        private int itr;
    /**
     * Together with the width below, this sets the cover image's aspect ratio.
     */
    private static final int COVER_IMAGE_HEIGHT = 285;

    private static final int COVER_IMAGE_WIDTH = 640;

    /** 认证情况 */
    private TextView mCertCountTV;

    /** 身份认证 */
    private TextView mIndentityTextTV;

    /** 教育程度 */
    private TextView mEducationTextTV;

    /** 行业资历 */
    private TextView mCamfTextTV;

    private CheckBox mIndentityCB;

    private CheckBox mCamfCB;

    private CheckBox mEducationCB;

    private Cert mCert;

    private boolean isEduCerted;

    private boolean isIndentityCerted;

    private boolean isSeniorityCerted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.certificate_info_layout);

        initViews();
        initData();

    }

    private void initData() {
        // showUI dereferences mCert directly, so the caller must supply the "Cert" extra.
        mCert = (Cert) getIntent().getSerializableExtra("Cert");
        itr = getIntent().getIntExtra("Itr", 1);
        showUI();
    }

    private void showUI() {
        int certCount = 0;
        // A missing sub-record counts as not verified, the same as any status other than 2.
        isEduCerted = mCert.edu == null ? false : (mCert.edu.s == 2);
        isIndentityCerted = mCert.identity == null ? false
                : (mCert.identity.s == 2);
        isSeniorityCerted =  mCert.seniority == null ? false
                : (mCert.seniority.s == 2);

        if (isIndentityCerted) {
            certCount++;
            mIndentityCB.setChecked(true);
            mIndentityTextTV.setText(getString(R.string.certed));
        } else {
            mIndentityCB.setChecked(false);
            mIndentityTextTV.setText(getString(R.string.uncert_indentity));
        }
        // Example for itr 1: identity and education at 2 with seniority at 1 give certCount 2 and
        // the text "已完成2项认证".
        if (isEduCerted && itr == 1) {
            certCount++;
            mEducationCB.setChecked(true);
            mEducationTextTV.setText(getString(R.string.certed));
        } else {
            mEducationCB.setChecked(false);
            mEducationTextTV.setText(getString(R.string.uncert_education));
        }
        if (isSeniorityCerted) {
            certCount++;
            mCamfCB.setChecked(true);
            mCamfTextTV.setText(getString(R.string.certed));
        } else {
            mCamfCB.setChecked(false);
            mCamfTextTV.setText((itr==2)?getString(R.string.uncert_zhizhao):getString(R.string.uncert_camf));
        }
        // Disabled so that the checkboxes only display status and cannot be toggled.
        mCamfCB.setEnabled(false);
        mEducationCB.setEnabled(false);
        mIndentityCB.setEnabled(false);
        String certText = "未认证";
		if(itr==2){
		    findViewById(R.id.education_layout).setVisibility(View.GONE);
		    ((TextView)findViewById(R.id.cmaf_cert)).setText("营业执照");
		    // For itr 2, identity and seniority are enough, since education is never counted in
		    // this variant.
		    if (isIndentityCerted && isSeniorityCerted) {
		        certText = "已认证";
		    } else {
		        certText = String.format("已完成%d项认证", certCount);
		    }
		}else if(itr==1) {
		    if (isIndentityCerted && isEduCerted && isSeniorityCerted) {
		        certText = "已认证";
		    } else {
		        certText = String.format("已完成%d项认证", certCount);
		    }
		}
        mCertCountTV.setText(certText);
    }

    private void initViews() {
        findViewById(R.id.back_iv).setOnClickListener(new OnBackListener());
        ((TextView)findViewById(R.id.title_tv)).setText("认证信息");
        ImageView mCertCoverIV = (ImageView) findViewById(R.id.cert_cover_iv);
        // Height is the width scaled by 285/640 using integer division; a width of 1080 gives
        // 307800 / 640 = 480.
        int coverHeight = CommonUtils.PhoneUtil.getPICSize(getWindowManager()).x * COVER_IMAGE_HEIGHT
                / COVER_IMAGE_WIDTH;
        mCertCoverIV.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, coverHeight));
        mCertCountTV = (TextView) findViewById(R.id.cert_count_tv);
        mIndentityTextTV = (TextView) findViewById(R.id.indentity_text);
        mEducationTextTV = (TextView) findViewById(R.id.education_text);
        mCamfTextTV = (TextView) findViewById(R.id.camf_text);

        mIndentityCB = (CheckBox) findViewById(R.id.indentity_cb);
        mEducationCB = (CheckBox) findViewById(R.id.education_cb);
        mCamfCB = (CheckBox) findViewById(R.id.camf_cb);
    }
}
