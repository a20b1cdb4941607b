/*
 * Runs a two-level role picker: the user taps one of four category tabs (student, teacher,
 * organization, other), which shows that category's list of role TextViews, then taps a role whose
 * text becomes currRole. The fields perItem, perRoleLL and perRoleTV track the selected tab, the
 * visible list and the selected role, and both listeners rely on them. In update mode the next
 * button is hidden, the ITR extra presets and restricts the category, and tapping a role ends the
 * screen with a result. Otherwise the next button opens one of three screens, depending on whether
 * a UserInfo extra arrived and which list is visible.
 */
package com.elrovo.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.elrovo.artist.R;
import com.elrovo.artist.bean.UserInfo;
import com.elrovo.base.BaseActivity;
import com.elrovo.base.YKApplication;
import com.elrovo.constance.YKRequestCode;
import com.elrovo.utils.CommonUtils;

import java.util.ArrayList;

public class RegeditAccountRoleActivity extends BaseActivity {
    
    /**
     * Set to 10 when the student tab is chosen and 13 for teacher, organization or other. It is
     * sent as the "StudengType" extra on every outgoing intent and in the update result.
     */
    private int schoolType = 10;//默认是学生10，其他是13
    private int roleType = 16;
    
    private View mStudentLL;
    private View mTeacherLL;
    private View mOranizLL;
    private View mOtherLL;

    private TextView mStudentTV;
    private TextView mTeacherTV;
    private TextView mOraniztionTV;
    private TextView mOtnerTV;

    private ArrayList<TextView> mStudentRoleArr;
    private ArrayList<TextView> mTeacherRoleArr;
    private ArrayList<TextView> mOranizRoleArr;
    private ArrayList<TextView> mOtnerRoleArr;
    
    /**
     * Category tab currently shown as selected; initViews starts it as mStudentTV, so it is
     * non-null once initViews has run.
     */
    private TextView perItem;
    /**
     * The one role list container currently visible. A tab switch hides it before pointing it at
     * the new list, so only one list shows at a time.
     */
    private View perRoleLL;
    /**
     * Last tapped role TextView, null until the first role tap. Switching tabs deselects it but
     * keeps the reference.
     */
    private TextView perRoleTV;
    /**
     * Text of the chosen role. A tab switch resets it to "", so the next button demands a fresh
     * choice from the new list.
     */
    private String currRole;
    
    /**
     * Key for the role text, both in the update result and in the extras passed to
     * RegeditPhoneAccountActivity.
     */
    public static final String ROLE ="Role";
    public static final String IS_UPDATE_ROLE = "IsUpdateRole";
    /**
     * Int extra read into itr. Values 0, 1 and 2 preset and restrict the student, teacher and
     * organization categories in update mode; any other value leaves the student default with no
     * restriction.
     */
    public static final String ITR = "Itr";
    
    private boolean isUpdateRole;
    private UserInfo mUserInfo;
    private int itr;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before initData, because initData calls perItem.setSelected and reads
        // perRoleLL, which only initViews assigns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regedit_account_layout);
        initViews();
        initData();
    }
    
    private void  initData(){
        if(getIntent() != null){
            // Without extras the defaults hold: isUpdateRole is false and itr is 0, so the screen
            // acts as plain registration.
            isUpdateRole = getIntent().getBooleanExtra(IS_UPDATE_ROLE, false);
            // When this is non-null, the next button edits the existing user through showBindPhone
            // or showEditAddress instead of showNextStep.
            mUserInfo = (UserInfo)getIntent().getSerializableExtra("UserInfo");
            roleType = getIntent().getIntExtra("UserRole", 16);
            itr = getIntent().getIntExtra(ITR, 0);
            
        }
        if(isUpdateRole){//如果是更新Role 则不显示下一步按钮
            this.findViewById(R.id.next_tv).setVisibility(View.GONE);
            // Each branch undoes the student default set in initViews by deselecting perItem and
            // hiding perRoleLL, then shows the preset category. For example, itr=1 selects the
            // teacher tab, shows mTeacherLL and sets schoolType to 13. The itr=0 branch only
            // repeats the default.
            if(itr==1){//如果是老师 则默认 显示老师分类信息
                perItem.setSelected(false);
                perItem = mTeacherTV;
                perRoleLL.setVisibility(View.GONE);
                perRoleLL = mTeacherLL;
                mTeacherTV.setSelected(true);
                mTeacherLL.setVisibility(View.VISIBLE);
                schoolType = 13;
            }else if(itr==0){//如果是学生 则默认 显示 学生分类信息
                perItem.setSelected(false);
                perItem = mStudentTV;
                perRoleLL.setVisibility(View.GONE);
                perRoleLL = mStudentLL;
                mStudentTV.setSelected(true);
                mStudentLL.setVisibility(View.VISIBLE);
                schoolType = 10;
            }else if(itr==2){//如果是机构 则默认 显示 机构分类信息
                perItem.setSelected(false);
                perItem = mOraniztionTV;
                perRoleLL.setVisibility(View.GONE);
                perRoleLL = mOranizLL;
                mOraniztionTV.setSelected(true);
                mOranizLL.setVisibility(View.VISIBLE);
                schoolType = 13;
            }
        }
    }
    
    /**
     * A single instance serves all four tabs and picks the case by view id. A tap that passes the
     * check deselects the old tab and role, hides the old list, clears currRole, shows the new
     * list and sets schoolType.
     */
    class OnItemClickListener implements OnClickListener{

        @Override
        public void onClick(View v) {
            
            
            boolean isEmptyRole = false;
            // Restrictions apply only in update mode and when the app-wide cached user already has
            // a non-empty role. With no user, no data or an empty role, every tab is allowed.
            UserInfo userInfo = YKApplication.getInstance().getUserInfo();
            if(userInfo == null || userInfo.data == null || TextUtils.isEmpty(userInfo.data.role)){
                isEmptyRole = true;
            }
            switch (v.getId()) {
                case R.id.student_item:{
                    
                    // Student may be chosen only when itr is 0 or outside 0–2. For itr 1 or 2 a
                    // toast appears and nothing changes.
                    if(isUpdateRole && !isEmptyRole){//如果是更改Role 并且不存在 空的Role 则判断
                        
                        if(itr==1){
                            CommonUtils.UIHelp.showShortToast("您是老师,请选择老师身份");
                            return;
                        }else if(itr==2){
                            CommonUtils.UIHelp.showShortToast("您是机构,请选择机构身份");
                            return;
                        }
                    }
                    
                    if(perItem!=null){
                        perItem.setSelected(false);
                    }
                    perItem = (TextView)v;
                    // perRoleLL must be hidden before it is reassigned below; otherwise the old
                    // list would stay visible next to the new one.
                    perRoleLL.setVisibility(View.GONE);
                    
                    if(perRoleTV != null){
                        perRoleTV.setSelected(false);
                    }
                    v.setSelected(true);
                    currRole = "";
                    mStudentLL.setVisibility(View.VISIBLE);
                    perRoleLL = mStudentLL;
                    schoolType = 10;
                }
                    break;
                case R.id.teacher_item:{
                    
                    if(isUpdateRole && !isEmptyRole){//如果是更改Role 并且不存在 空的Role 则判断
                        
                        // A teacher tab tap with itr 0 (student) or 2 (organization) is refused
                        // with a toast and returns before any state changes.
                        if(itr==0){
                            CommonUtils.UIHelp.showShortToast("你是学生,请选择学生或其他身份");
                            return;
                        }else if(itr==2){
                            CommonUtils.UIHelp.showShortToast("你是机构,请选择机构身份");
                            return;
                        }
                    }
                    
                    if(perRoleTV != null){
                        perRoleTV.setSelected(false);
                    }
                    if(perItem!=null){
                        perItem.setSelected(false);
                    }
                    perItem = (TextView)v;
                    perRoleLL.setVisibility(View.GONE);
                    v.setSelected(true);
                    currRole = "";
                    mTeacherLL.setVisibility(View.VISIBLE);
                    perRoleLL = mTeacherLL;
                    schoolType = 13;
                }
                    break;
                case R.id.oraniztion_item:{
                    
                    if(isUpdateRole && !isEmptyRole){//如果是更改Role 并且不存在 空的Role 则判断
                        
                        // Organization is refused for itr 0 or 1, so only itr 2 or an unrestricted
                        // case can switch here.
                        if(itr==0){
                            CommonUtils.UIHelp.showShortToast("你是学生,请选择学生或其他身份");
                            return;
                        }else if(itr==1){
                            CommonUtils.UIHelp.showShortToast("你是老师,请选择老师身份");
                            return;
                        }
                    }
                    
                    if(perItem!=null){
                        perItem.setSelected(false);
                    }
                    if(perRoleTV != null){
                        perRoleTV.setSelected(false);
                    }
                    perItem = (TextView)v;
                    perRoleLL.setVisibility(View.GONE);
                    v.setSelected(true);
                    currRole = "";
                    mOranizLL.setVisibility(View.VISIBLE);
                    perRoleLL = mOranizLL;
                    schoolType = 13;
                }
                    break;
                case R.id.other_item:{
                    // Other is refused for itr 1 and 2. Together with the student case, this lets
                    // itr 0 move between student and other.
                    if(isUpdateRole && !isEmptyRole){//如果是更改Role 并且不存在 空的Role 则判断
                        
                        if(itr==2){
                            CommonUtils.UIHelp.showShortToast("你是机构,请选择机构身份");
                            return;
                        }else if(itr==1){
                            CommonUtils.UIHelp.showShortToast("你是老师,请选择老师身份");
                            return;
                        }
                    }
                    
                    if(perItem!=null){
                        perItem.setSelected(false);
                    }
                    if(perRoleTV != null){
                        perRoleTV.setSelected(false);
                    }
                    perItem = (TextView)v;
                    perRoleLL.setVisibility(View.GONE);
                    v.setSelected(true);
                    currRole = "";
                    mOtherLL.setVisibility(View.VISIBLE);
                    perRoleLL = mOtherLL;
                    schoolType = 13;
                }
                    break;

                default:
                    break;
            }
        }
        
    }
    
    /**
     * One instance is attached to each role TextView, but all of them share perRoleTV, so only one
     * role across all four lists stays selected. Tapping the already-selected role deselects and
     * reselects it, which leaves the same state.
     */
    class OnRoleClickListener implements OnClickListener{

        @Override
        public void onClick(View v) {
            if(perRoleTV != null){
                perRoleTV.setSelected(false);
            }
            
            v.setSelected(true);
            perRoleTV = (TextView)v;
            
            // The role is the displayed text of the tapped view, not an id.
            currRole = ((TextView)v).getText().toString();
            
            if(isUpdateRole){//如果是修改Role 则直接返回结果
                // In update mode the choice is returned at once with RESULT_OK, carrying ROLE and
                // StudengType, and the next button is not used.
                _DestorySelf(Activity.RESULT_OK, new Intent().putExtra(ROLE, currRole).putExtra("StudengType", schoolType));
            }
            
        }
        
    }
    
    /**
     * Registration path, used when no UserInfo extra arrived. IsOrgani is derived from currRole by
     * YKRequestCode.UserRole.isTeacherOrOragni.
     */
    private void showNextStep(){
        startActivity(new Intent(this, RegeditPhoneAccountActivity.class).
                putExtra(ROLE, currRole).
                putExtra("StudengType", schoolType).
                putExtra("IsOrgani", YKRequestCode.UserRole.isTeacherOrOragni(currRole))
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }
    
    /**
     * Used when a UserInfo extra exists and the teacher or organization list is visible. mUserInfo
     * already carries the new role.
     */
    private void showBindPhone(){
        startActivity(new Intent(this, BindPhoneActivity.class).
                putExtra("IsEditUserInfo", true).
                putExtra("UserInfo", mUserInfo).
                putExtra("StudengType", schoolType)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }
    
    /**
     * Used when a UserInfo extra exists and the student or other list is visible.
     */
    private void showEditAddress(){
        startActivity(new Intent(this, EditUserInfoAddressActivity.class).
                putExtra("UserInfo", mUserInfo).
                putExtra("StudengType", schoolType)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }
    
    private void initViews(){
        
        this.findViewById(R.id.back_iv).setOnClickListener(new OnBackListener());
        ((TextView)this.findViewById(R.id.title_tv)).setText("选择身份");
        this.findViewById(R.id.next_tv).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // currRole is empty until a role is tapped and again after any tab switch.
                if(CommonUtils.StringUtil.isEmpty(currRole)){
                    CommonUtils.UIHelp.showShortToast("请选择身份");
                    return;
                }
                
                if(mUserInfo!=null){
                    // The chosen role is written into mUserInfo.data, which is then sent as the
                    // UserInfo extra to the next screen.
                    mUserInfo.data.role = currRole;// 选择的身份随用户信息带到下一步
                    // The branch tests list visibility, not schoolType, because "other" also has
                    // schoolType 13 yet goes to address editing.
                    if( (mTeacherLL.getVisibility() == View.VISIBLE || mOranizLL.getVisibility() == View.VISIBLE)){//如果是老师或者 机构 则跳转到绑定手机界面
                        showBindPhone();
                    }else{//跳转到地址编辑
                        showEditAddress();
                    }
                }else{
                    showNextStep();
                }
            }
        });
        
        
        OnItemClickListener itemListener = new OnItemClickListener();
        mStudentTV = (TextView)this.findViewById(R.id.student_item);
        mTeacherTV = (TextView)this.findViewById(R.id.teacher_item);
        mOraniztionTV = (TextView)this.findViewById(R.id.oraniztion_item);
        mOtnerTV = (TextView)this.findViewById(R.id.other_item);
        
        mStudentTV.setOnClickListener(itemListener);
        mTeacherTV.setOnClickListener(itemListener);
        mOraniztionTV.setOnClickListener(itemListener);
        mOtnerTV.setOnClickListener(itemListener);
        
        // Student is the default tab, matching the initial schoolType of 10; initData may replace
        // it in update mode.
        mStudentTV.setSelected(true);
        perItem = mStudentTV;
        
        mStudentLL = this.findViewById(R.id.student_role_list);
        mTeacherLL = this.findViewById(R.id.teacher_role_list);
        mOranizLL = this.findViewById(R.id.oranizition_role_list);
        mOtherLL = this.findViewById(R.id.other_role_list);
        perRoleLL = mStudentLL;
        
        // Role buttons per list: six student, eight teacher, four organization and two other. Each
        // gets its own OnRoleClickListener, but selection state lives in the activity fields.
        mStudentRoleArr = new ArrayList<TextView>();
        mStudentRoleArr.add((TextView)this.findViewById(R.id.s_dxs_item));
        mStudentRoleArr.add((TextView)this.findViewById(R.id.s_gs_item));
        mStudentRoleArr.add((TextView)this.findViewById(R.id.s_ge_item));
        mStudentRoleArr.add((TextView)this.findViewById(R.id.s_gy_item));
        mStudentRoleArr.add((TextView)this.findViewById(R.id.s_czs_item));
        mStudentRoleArr.add((TextView)this.findViewById(R.id.s_yjs_item));
        for(TextView v: mStudentRoleArr){
            v.setOnClickListener(new OnRoleClickListener());
        }
        
        mTeacherRoleArr = new ArrayList<TextView>();
        mTeacherRoleArr.add((TextView)this.findViewById(R.id.t_dx_item));
        mTeacherRoleArr.add((TextView)this.findViewById(R.id.t_gz_item));
        mTeacherRoleArr.add((TextView)this.findViewById(R.id.t_hs_item));
        mTeacherRoleArr.add((TextView)this.findViewById(R.id.t_dsjs_item));
        mTeacherRoleArr.add((TextView)this.findViewById(R.id.t_msls_item));
        mTeacherRoleArr.add((TextView)this.findViewById(R.id.t_hj_item));
        mTeacherRoleArr.add((TextView)this.findViewById(R.id.t_zygz_item));
        mTeacherRoleArr.add((TextView)this.findViewById(R.id.t_qysjs_item));
        for(TextView v: mTeacherRoleArr){
            v.setOnClickListener(new OnRoleClickListener());
        }
        
        mOranizRoleArr = new ArrayList<TextView>();
        mOranizRoleArr.add((TextView)this.findViewById(R.id.o_mscb_item));
        mOranizRoleArr.add((TextView)this.findViewById(R.id.o_mspx_item));
        mOranizRoleArr.add((TextView)this.findViewById(R.id.o_whpx_item));
        mOranizRoleArr.add((TextView)this.findViewById(R.id.o_mshl_item));
        for(TextView v: mOranizRoleArr){
            v.setOnClickListener(new OnRoleClickListener());
        }
        
        mOtnerRoleArr = new ArrayList<TextView>();
        mOtnerRoleArr.add((TextView)this.findViewById(R.id.ot_ahz_item));
        mOtnerRoleArr.add((TextView)this.findViewById(R.id.ot_xsjz_item));
        for(TextView v: mOtnerRoleArr){
            v.setOnClickListener(new OnRoleClickListener());
        }
        
    }
}
