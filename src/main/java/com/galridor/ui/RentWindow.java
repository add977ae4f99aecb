/*
 * Builds a popup from R.layout.view_rent that shows an address, a distance and three counts, and
 * turns taps into string labels for the caller. The constructor copies its arguments into fields
 * and then calls initView. initView inflates the layout, writes the values into the views and
 * registers the click handlers. Only after that does it set the content view and size the popup
 * with setPopupAttribute and the screen height. Each handled tap notifies
 * OnPublicCommentClickListener first and then dismisses.
 */
package com.galridor.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galridor.tcds.R;
import com.galridor.utils.ActivityTaskManager;

@SuppressLint("ViewConstructor")
public class RentWindow extends BasePopupWindow implements View.OnClickListener {

	private Context mContext;
	private View v_publicComment;
	private OnPublicCommentClickListener mListener;
	private LayoutInflater layoutInflater;
	private TextView tv_distance;
	private TextView tv_putongchewei,tv_litichewei,tv_chongdianzhuang;
	private TextView addr_txt_info_view;
	private Button btn_qianyue;
	private ImageView parkinfo;
	private String addr_txt_info;
	private double distance;
	private int putongchewei,litichewei,chongdianzhuang;

	/**
	 * initView depends on these assignments having been made already. The listener is invoked
	 * unchecked on every handled tap, so it must not be null.
	 */
	public RentWindow(Context context, View parentView, String addr_txt_info, int putongchewei,int litichewei,int chongdianzhuang,
                      double distance, OnPublicCommentClickListener listener) {
		super(parentView);
		this.mContext = context;
		this.addr_txt_info = addr_txt_info;
		this.distance = distance;
		this.putongchewei = putongchewei;
		this.mListener = listener;
		this.litichewei = litichewei;
		this.chongdianzhuang = chongdianzhuang;
		initView();

	}

	public interface OnPublicCommentClickListener {
		void onClick(String string);
	}

	private void initView() {
		layoutInflater = LayoutInflater.from(mContext);
		v_publicComment = layoutInflater.inflate(R.layout.view_rent, null);
		tv_distance = (TextView) v_publicComment.findViewById(R.id.distance);
		// The ll_qianyue container and btn_qianyue share a branch in onClick and both report "签约".
		v_publicComment.findViewById(R.id.ll_qianyue).setOnClickListener(this);
		btn_qianyue = (Button) v_publicComment.findViewById(R.id.btn_qianyue);
		tv_putongchewei = (TextView)v_publicComment.findViewById(R.id.tv_putongchewei);
		tv_litichewei = (TextView)v_publicComment.findViewById(R.id.tv_litichewei);
		tv_chongdianzhuang = (TextView)v_publicComment.findViewById(R.id.tv_chongdianzhuang);
		parkinfo = (ImageView)v_publicComment.findViewById(R.id.parkinfo);
		parkinfo.setOnClickListener(this);
		btn_qianyue.setOnClickListener(this);
		tv_putongchewei.setText(putongchewei + "");
		tv_litichewei.setText(litichewei + "");
		tv_chongdianzhuang.setText(chongdianzhuang + "");
		// Values under 1000 get an m suffix; larger ones are divided by 1000 and get km. For
		// example, 999 becomes "999.0m" and 2500 becomes "2.5km".
		if (distance < 1000) {
			tv_distance.setText(distance + "m");
		} else {
			tv_distance.setText((distance / 1000) + "km");
		}
		addr_txt_info_view = (TextView) v_publicComment.findViewById(R.id.addr_txt_info);
		// A null address leaves the layout's default text in place.
		if (addr_txt_info != null) {
			addr_txt_info_view.setText(addr_txt_info);
		}
		// The screen height in pixels is read via the top activity and used only for
		// setPopupAttribute.
		int heihgt = ActivityTaskManager.getInstance().getTopActivity().getResources().getDisplayMetrics().heightPixels;
		RelativeLayout grayView = (RelativeLayout) v_publicComment
				.findViewById(R.id.all_bg);
		// Tapping the gray all_bg area counts as closing: it sends "关闭" and then dismisses.
		grayView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mListener.onClick("关闭");
				dismiss();
			}
		});
		/* 设置弹出窗体的布局 */
		this.setContentView(v_publicComment);
		/* 设置弹出窗体的宽高 */
		setPopupAttribute(mContext,heihgt);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.parkinfo:
				mListener.onClick("停车场信息");
				dismiss();
				break;
		// Both ids reach the same code, so the caller cannot tell which of the two views was
		// tapped.
		case R.id.ll_qianyue:
		case R.id.btn_qianyue:
			mListener.onClick("签约");//签约
			dismiss();
			break;
		// Unknown ids do nothing and do not dismiss.
		default:
			break;
		}
	}
}
