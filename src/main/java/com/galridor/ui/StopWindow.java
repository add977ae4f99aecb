/*
 * Builds a popup from R.layout.view_stop that shows an address, a distance and three counts, and
 * offers four tap targets. Each target reports its own fixed label to the caller. The constructor
 * saves its arguments, and initView then inflates the layout and fills the views. initView also
 * attaches the handlers, then sets the content view and applies setPopupAttribute with the screen
 * height. Every handled tap calls OnPublicCommentClickListener with its label and then dismisses
 * the popup, leaving the action to the caller.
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
public class StopWindow extends BasePopupWindow implements View.OnClickListener {

	private Context mContext;
	private View v_publicComment;
	private OnPublicCommentClickListener mListener;
	private LayoutInflater layoutInflater;
	private TextView tv_distance;
	private TextView tv_putongchewei,tv_litichewei,tv_chongdianzhuang;
	private TextView addr_txt_info_view;
	private Button stop,chewei,gps;
	private ImageView parkinfo;
	private String addr_txt_info;
	private double distance;
	private int putongchewei,litichewei,chongdianzhuang;

	/**
	 * The fields must be set before initView reads them. The listener must be non-null, because
	 * every handled tap calls it directly.
	 */
	public StopWindow(Context context, View parentView, String addr_txt_info, int putongchewei,int litichewei,int chongdianzhuang,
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
		v_publicComment = layoutInflater.inflate(R.layout.view_stop, null);
		tv_distance = (TextView) v_publicComment.findViewById(R.id.distance);
		stop = (Button) v_publicComment.findViewById(R.id.stop);
		chewei = (Button)v_publicComment.findViewById(R.id.chewei);
		gps = (Button)v_publicComment.findViewById(R.id.gps);
		tv_putongchewei = (TextView)v_publicComment.findViewById(R.id.tv_putongchewei);
		tv_litichewei = (TextView)v_publicComment.findViewById(R.id.tv_litichewei);
		tv_chongdianzhuang = (TextView)v_publicComment.findViewById(R.id.tv_chongdianzhuang);
		parkinfo = (ImageView)v_publicComment.findViewById(R.id.parkinfo);

		// The stop, parkinfo, chewei and gps views all share this class's onClick, which tells
		// them apart by view id.
		stop.setOnClickListener(this);
		parkinfo.setOnClickListener(this);
		chewei.setOnClickListener(this);
		gps.setOnClickListener(this);
		tv_putongchewei.setText(putongchewei + "");
		tv_litichewei.setText(litichewei + "");
		tv_chongdianzhuang.setText(chongdianzhuang + "");
		// The distance is always divided by 1000 and shown in km, with no metre branch, so 850
		// shows as "0.85km" and 1500 as "1.5km".
		tv_distance.setText((distance / 1000) + "km");
		addr_txt_info_view = (TextView) v_publicComment.findViewById(R.id.addr_txt_info);
		// If the address is null, the layout's default text stays.
		if (addr_txt_info != null) {
			addr_txt_info_view.setText(addr_txt_info);
		}
		// Pixel height of the screen, taken from the top activity, used only to size the popup.
		int heihgt = ActivityTaskManager.getInstance().getTopActivity().getResources().getDisplayMetrics().heightPixels;
		RelativeLayout grayView = (RelativeLayout) v_publicComment
				.findViewById(R.id.all_bg);
		// Tapping the all_bg background sends "关闭" and closes the popup.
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
		// Each case maps one view id to one label: parkinfo to "停车场信息", gps to "导航", stop to
		// "我要停车" and chewei to "车位整租". Each case notifies the listener before dismissing.
		switch (v.getId()) {
			case R.id.parkinfo:
				mListener.onClick("停车场信息");
				dismiss();
				break;
			case R.id.gps:
				mListener.onClick("导航");
				dismiss();
				break;
		case R.id.stop:
			mListener.onClick("我要停车");
			dismiss();
			break;
		case R.id.chewei:
			mListener.onClick("车位整租");
			dismiss();
			break;
		// Any other id leaves the popup open.
		default:
			break;
		}
	}
}
