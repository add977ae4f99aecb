/*
 * Builds a popup from R.layout.view_no that shows an address, a distance and the putongchewei,
 * litichewei and chongdianzhuang counts, and reports taps to the caller as fixed strings. The
 * constructor stores every input and then calls initView. initView inflates the layout, fills the
 * text views and wires the click handlers. It then sets the content view and sizes the popup
 * through setPopupAttribute using the screen height. Each handled tap passes a label to
 * OnPublicCommentClickListener and then dismisses, so the caller decides what each label means.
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
public class NoWindow extends BasePopupWindow implements View.OnClickListener {

	private Context mContext;
	private View v_publicComment;
	private OnPublicCommentClickListener mListener;
	private LayoutInflater layoutInflater;
	private TextView tv_distance;
	private TextView tv_putongchewei,tv_litichewei,tv_chongdianzhuang;
	private TextView addr_txt_info_view;
	private Button btn_cunche;
	private ImageView parkinfo;
	private String addr_txt_info;
	private double distance;
	private int putongchewei,litichewei,chongdianzhuang;

	/**
	 * All fields must be assigned before initView runs, because it reads them to fill the views.
	 * The listener must be non-null, since every handled tap calls it without a check.
	 */
	public NoWindow(Context context,View parentView,String addr_txt_info,int putongchewei,int litichewei,int chongdianzhuang,
				  double distance,OnPublicCommentClickListener listener) {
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
		v_publicComment = layoutInflater.inflate(R.layout.view_no, null);
		tv_distance = (TextView) v_publicComment.findViewById(R.id.distance);
		// The ll_cunche container and btn_cunche both route to onClick, so tapping either one
		// reports the same "存车" label.
		v_publicComment.findViewById(R.id.ll_cunche).setOnClickListener(this);
		btn_cunche = (Button) v_publicComment.findViewById(R.id.btn_cunche);
		tv_putongchewei = (TextView)v_publicComment.findViewById(R.id.tv_putongchewei);
		tv_litichewei = (TextView)v_publicComment.findViewById(R.id.tv_litichewei);
		tv_chongdianzhuang = (TextView)v_publicComment.findViewById(R.id.tv_chongdianzhuang);
		parkinfo = (ImageView)v_publicComment.findViewById(R.id.parkinfo);
		parkinfo.setOnClickListener(this);
		btn_cunche.setOnClickListener(this);
		tv_putongchewei.setText(putongchewei + "");
		tv_litichewei.setText(litichewei + "");
		tv_chongdianzhuang.setText(chongdianzhuang + "");
		// Values below 1000 are shown as they are with an m suffix; others are divided by 1000 and
		// shown with km. Concatenating a double keeps the decimal, so 850 gives "850.0m" and 1500
		// gives "1.5km".
		if (distance < 1000) {
			tv_distance.setText(distance + "m");
		} else {
			tv_distance.setText((distance / 1000) + "km");
		}
		addr_txt_info_view = (TextView) v_publicComment.findViewById(R.id.addr_txt_info);
		// When the address is null, the label keeps whatever text the layout defines.
		if (addr_txt_info != null) {
			addr_txt_info_view.setText(addr_txt_info);
		}
		// The pixel height comes from the top activity's display metrics and is passed to
		// setPopupAttribute for sizing.
		int heihgt = ActivityTaskManager.getInstance().getTopActivity().getResources().getDisplayMetrics().heightPixels;
		RelativeLayout grayView = (RelativeLayout) v_publicComment
				.findViewById(R.id.all_bg);
		grayView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap on the all_bg background reports "关闭" before closing.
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
		// The listener is always called before dismiss on these branches.
		case R.id.ll_cunche:
		case R.id.btn_cunche:
			mListener.onClick("存车");
			// 存车
			dismiss();
			break;

		// Taps on any other id are ignored and the popup stays open.
		default:
			break;
		}
	}
}
