/*
 * Drives an expandable list of sublease earnings. Each group is one entry of the parent list, and
 * its children are the rent records the map holds under that entry's rent day. Every child lookup
 * goes parent entry, then getRentDay(), then map, then index, so the map needs a list for each
 * rent day that appears in the parent list. Group rows show month and day, sublease count, income
 * and an arrow that follows the expanded state. Child rows show plate, start and end time and
 * income, and both row types recycle views through holders stored as view tags.
 */
package com.galridor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galridor.model.SubleaseModel;
import com.galridor.tcds.R;
import com.galridor.utils.Tools;

import java.util.List;
import java.util.Map;

public class ExpanableAdapter extends BaseExpandableListAdapter {

	/**
	 * Group order comes from this list; group positions index into it directly.
	 */
	List<SubleaseModel.TotalListItem> mParent = null;
	/**
	 * Keyed by rent day string, so two groups with the same rent day share one child list.
	 */
	Map<String, List<SubleaseModel.RentList>> map = null;
	private Context mContext;

	public ExpanableAdapter(Context mContext, List<SubleaseModel.TotalListItem> mParent,
			Map<String, List<SubleaseModel.RentList>> map) {
		this.mParent = mParent;
		this.mContext = mContext;
		this.map = map;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Resolves the group's rent day first, because children are stored by day rather than by
		// group position.
		String key = mParent.get(groupPosition).getRentDay();
		return map.get(key).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are child positions, unique only within one group.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		String key = mParent.get(groupPosition).getRentDay();

		SubleaseModel.RentList child = map.get(key).get(childPosition);

		HolderChild holder;
		if (convertView == null) {

			holder = new HolderChild();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.sublease_child_item, null);

			holder.tv_carPlate = (TextView) convertView
					.findViewById(R.id.tv_carPlate);
			holder.tv_start_time = (TextView) convertView
					.findViewById(R.id.tv_start_time);
			holder.tv_stop_time = (TextView) convertView
					.findViewById(R.id.tv_stop_time);
			holder.tv_child_money = (TextView) convertView
					.findViewById(R.id.tv_child_money);

			convertView.setTag(holder);
		} else {
			holder = (HolderChild) convertView.getTag();

		}
		// The plate string goes through Tools.strTocarPlate before the label is prepended.
		holder.tv_carPlate.setText("车牌号：" + Tools.strTocarPlate((child.getCarPlate())));
		// Start and end times use the same minute-precision pattern.
		holder.tv_start_time.setText("开始时间："+ Tools.Date2String(child.getInTime(),"yyyy-MM-dd HH:mm"));
		holder.tv_stop_time.setText("结束时间："+ Tools.Date2String(child.getOutTime(),"yyyy-MM-dd HH:mm"));
		holder.tv_child_money.setText("收益：" + child.getParkFee()+"元");

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		String key = mParent.get(groupPosition).getRentDay();
		// The child count is the size of that day's list; an empty list gives a group with nothing
		// to expand.
		int size = map.get(key).size();
		return size;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mParent.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mParent.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;

	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		HolderParent holder;
		if (convertView == null) {

			holder = new HolderParent();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.sublease_parant_item, null);

			holder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
			holder.tv_count = (TextView) convertView
					.findViewById(R.id.tv_count);
			holder.tv_money= (TextView) convertView.findViewById(R.id.tv_money);
			holder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);

			convertView.setTag(holder);
		} else {
			holder = (HolderParent) convertView.getTag();
		}
		// The header date is month + "月" + day + "日", so month 3 and day 15 give "3月15日".
		holder.tv_day.setText(mParent.get(groupPosition).getRentMonth() + "月"
				+ mParent.get(groupPosition).getRentDay() + "日");
		holder.tv_count.setText("转租次数：" + mParent.get(groupPosition).getRentCount());
		holder.tv_money.setText("转租收益" + mParent.get(groupPosition).getMoney() + "元");
		// The arrow is set on every bind because a recycled group view may still show the image
		// for the other state.
		if (isExpanded) {
			holder.iv_type.setImageDrawable(mContext.getResources().getDrawable(R.drawable.cell_up_arrow));
		} else {
			holder.iv_type.setImageDrawable(mContext.getResources().getDrawable(R.drawable.cell_down_arrow));
		}

		return convertView;

	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child row is selectable, so child clicks are delivered for all rows.
		return true;
	}

	class HolderParent {
		TextView tv_day, tv_count,tv_money;
		ImageView iv_type;
	}

	class HolderChild {
		TextView tv_carPlate,// 车牌号
				tv_start_time, // 开始时间
				tv_stop_time, // 结束时间
				tv_child_money; // 收益
	}

}
