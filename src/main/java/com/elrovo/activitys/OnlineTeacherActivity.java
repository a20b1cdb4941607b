/*
 * Lists teachers in a ListView. It takes the list from a serialized OnlineTeacherBean in the
 * launching Intent when present, and otherwise requests it from the server. initViews has to run
 * before initData, because initData attaches the adapter to the list view it finds. The adapter
 * holds its own reference to the teacher list, which changeData swaps before redrawing.
 */
package com.elrovo.activitys;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.BaseBean;
import com.elrovo.base.BaseActivity;
import com.elrovo.constance.YKConstance;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 在线老师
 */
public class OnlineTeacherActivity extends BaseActivity {

    private OnlineTeacherBean mBean;
	private TeacherDataAdapter adapter;
	private ListView mTeacherListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_teacher_layout);
        initViews();
        initData();
	}

	private void initData() {
		if (getIntent() != null) {
			// The extra is looked up under OnlineTeacherBean.TAG, so the sender must use the same
			// key.
			mBean = (OnlineTeacherBean) getIntent().getSerializableExtra(OnlineTeacherBean.TAG);
		}
		if (mBean != null) {
			if (adapter == null) {
                adapter = new TeacherDataAdapter(mBean.data);
                mTeacherListView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
		} else {
			// The server is asked only when the Intent carried no bean.
			YKRequesetApi.requestAskTeacher(String.valueOf(50), new RequestCallback(
	                this) {
	
	            @Override
	            public void onFailure(Throwable error, String content) {
	                super.onFailure(error, content);
	                LogUtil.e(BaseActivity.TAG, content);
	            }
	
	            @Override
	            public void onSuccess(int statusCode, Header[] headers, String content) {
	                super.onSuccess(statusCode, headers, content);
	                LogUtil.i(BaseActivity.TAG, content);
	
	                OnlineTeacherBean otb = new Gson().fromJson(content, OnlineTeacherBean.class);
	
	                // Only code "0" fills the list; anything else is logged and the list stays
	                // empty.
	                if (otb != null && "0".equals(otb.code)) {
	                    if (adapter == null) {
	                        adapter = new TeacherDataAdapter(otb.data);
	                        mTeacherListView.setAdapter(adapter);
	                    } else {
	                        // Replaces the adapter's list reference and redraws.
	                        adapter.changeData(otb.data);
	                    }
	                } else {
	                    LogUtil.e(BaseActivity.TAG, content);
	                }
	
	            }
	
	        });
		}
	}
	
	@Override
	protected void onResume() {
		// The title is also written straight into the title view, besides being set on the field
		// read by the base class.
		title = "点评老师";
		((TextView) findViewById(R.id.title_tv)).setText(title);
		super.onResume();
	}

	private void initViews() {
		findViewById(R.id.back_iv).setOnClickListener(new BaseActivity.OnBackListener());
		mTeacherListView = (ListView) findViewById(R.id.teacher_list_view);
		CommonUtils.UIHelp.initListView(this, mTeacherListView, 0);
	}
	
	static class OnlineTeacherBean extends BaseBean{
		public static final String TAG = "OnlineTeacherBean";
		/**
		 * A fixed serialVersionUID keeps instances passed through Intent extras deserializable
		 * across builds that change the class.
		 */
		private static final long serialVersionUID = 2795758239633657307L;
        public ArrayList<Data> data;

        class Data implements Serializable{
			private static final long serialVersionUID = 1272510341861924878L;
			public String id;
			public String desc;
			public String role;
			public String name;
			public String avatar;
			public String pos;
        }
    }
	
	
	class TeacherDataAdapter extends BaseAdapter {
        private ArrayList<OnlineTeacherBean.Data> teacherList;

        public TeacherDataAdapter(ArrayList<OnlineTeacherBean.Data> teacherList) {
            this.teacherList = teacherList;
        }

        public void changeData(ArrayList<OnlineTeacherBean.Data> teacherList) {
            this.teacherList = teacherList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list gives zero rows instead of failing.
            return teacherList == null ? 0 : teacherList.size();
        }

        @Override
        public Object getItem(int position) {
            return teacherList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return teacherList.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	final OnlineTeacherBean.Data data = teacherList.get(position);
            // Recycled rows are reused, and their child views are looked up again on every call.
            if (convertView == null) {
            	convertView = LayoutInflater.from(getBaseContext()).inflate(	R.layout.teacher_item_layout, null);
            }
            TextView name = (TextView) convertView.findViewById(R.id.teacher_name_tv);
            TextView role = (TextView) convertView.findViewById(R.id.teacher_role_tv);
            TextView pos = (TextView) convertView.findViewById(R.id.teacher_from_tv);
            TextView desc = (TextView) convertView.findViewById(R.id.teacher_info_tv);
            ImageView head = (ImageView) convertView.findViewById(R.id.teachser_photo_iv);
           
            // Clears the previous avatar so a recycled row doesn't show the old picture while the
            // new one loads.
            head.setImageDrawable(null);
            // Avatar URL is the host, then the avatar key, then the "-AvatarThumb" suffix.
            String path = YKConstance.QiNiu.HOST + data.avatar + "-AvatarThumb";
            ImageLoader.getInstance().displayImage(path, head);
            
            name.setText(data.name);
            role.setText(data.role);
            pos.setText(data.pos);
            desc.setText(data.desc);
            
            return convertView;
         }
    }
}
