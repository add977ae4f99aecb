package com.galridor.ui;

import android.support.v4.view.ViewPager;

/**
 * 一些对ViewPager扩展的接口
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

	/**
	 * 绑定ViewPager
	 * @param view ViewPager
	 */
	void setViewPager(ViewPager view);

	/**
	 * 绑定ViewPager，并设置现在的位置
	 * @param view ViewPager
	 * @param initialPosition 初始位置
	 */
	void setViewPager(ViewPager view, int initialPosition);

	/**
	 * 设置ViewPager的当前子列
	 * @param item 子列
	 */
	void setCurrentItem(int item);

	/**
	 * 设置Listener在ViewPager的Page改变时响应
	 * @param listener ViewPager分页改变事件监听器
	 */
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	/**
	 * Has no parameters, so implementations must read the changed page data again from the
	 * ViewPager bound through setViewPager.
	 */
	void notifyDataSetChanged();
}
