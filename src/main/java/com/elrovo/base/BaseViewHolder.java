/*
 * Adapter view holder that keeps one item view and a SparseArray for caching its child views. get
 * inflates the layout only when no view exists yet, stores this holder as that view's tag, and
 * returns the tag.
 */
package com.elrovo.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 用于优化adapter中的代码，减小代码量。不用重复写Holder实体类。
 */
public class BaseViewHolder {
	private Context context;
	private SparseArray<View> mViews; // 存储ListView 的 item中的View
	private View converView;
	private int position;

	public BaseViewHolder() {
	}

	// 完成相关初始化
	public BaseViewHolder(Context context, View converView, int position) {
		this.context = context;
		this.converView = converView;
		this.position = position;
		this.mViews = new SparseArray<View>();
	}

	// 拿到一个ViewHolder对象
	public BaseViewHolder get(Context context, int layout, int position) {
		this.context = context;
		this.position = position;
		// Inflation happens at most once per holder; later calls reuse the view and only update
		// context and position.
		if (converView == null) { // 当View为空，利用context和layout填充一个新的View
			converView = LayoutInflater.from(context).inflate(layout, null);
			converView.setTag(this);// 使用setTag方法把ViewHolder存储在View中
		}
		return (BaseViewHolder) converView.getTag();// 拿到一个已经存在的ViewHolder
	}

}
