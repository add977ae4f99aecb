/*
 * Loads the stalls of one garage from the server and shows them either as a tappable list (garage
 * class "CX") or as rows of buttons, one row per layer, then starts on the chosen stall the action
 * picked by the "flag" extra. A deposit or pickup passes a confirm dialog and a distance check
 * against opratorDistance, then submitStall, which starts polling: queryGarageStatus every five
 * seconds until the garage stops, then, for deposits, queryBerthStatus every two seconds until the
 * stall is in position. "CS" deposits in the layered view poll the lifting platform through
 * queryLifitingStatus instead. The polls share the counters, the loading dialog adl and the
 * selected-stall fields opratorStall and berthId, and a poll is only scheduled while
 * ActivityTaskManager.isForeground matches activityName. Signing and charging call no server here
 * and open RentActivity or ConfirmChargeActivity.
 */
package com.galridor.tcds;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.galridor.adapter.ChooseStallListAdapter;
import com.galridor.application.YTCApplication;
import com.galridor.listener.RequestFinishListener;
import com.galridor.model.ChooseAreaListModel;
import com.galridor.model.ChooseStallListModel;
import com.galridor.model.NearbyModel;
import com.galridor.ui.AlertDialog;
import com.galridor.ui.AlertDialogLoading;
import com.galridor.ui.AlertDialogMsg;
import com.galridor.utils.ActivityTaskManager;
import com.galridor.utils.Constance;
import com.galridor.utils.HttpUtils;
import com.galridor.utils.JsonUtils;
import com.galridor.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择车位
 */
public class ChooseStallListActivity extends AppCompatActivity implements
		OnClickListener {
	/**
	 * 用户选择操作的类型 2代表存车操作；3代表签约；4代表取车操作；5代表充电操作
	 */
	private int flag;
	/**
	 * Only shown for "CX" garages; the layered ScrollView is shown for every other class.
	 */
	private ListView lv_stall;// 车库车位列表
	private ImageView iv_simulation;// 车位模拟图部分
	private LinearLayout ll_stallbg;
	/**
	 * Read from the "parkinfo" and "garageinfo" intent extras in onCreate; initView dereferences
	 * both at once, so the launching screen must supply both.
	 */
	private NearbyModel.DataBean mParkData;
	private ChooseAreaListModel.DataBean mGarageData;
	/**
	 * Null until getStallList succeeds, which is why BtnOnclickListener tests it before searching.
	 */
	private ChooseStallListModel mStallData;
	/**
	 * Filled once from mStallData.getData(), so a list position indexes both this list and
	 * mStallData.getData() for the same stall.
	 */
	private List<ChooseStallListModel.DataBean> mStallList = new ArrayList<ChooseStallListModel.DataBean>();
	private ChooseStallListAdapter mAdapter;

	private TextView tv_parkname;// 车库名
	private TextView tv_totalspace;// 车库总数量
	private TextView tv_freespace;// 剩余车位数量
	private TextView tv_iscar;// 有车数量
	private TextView tv_isappoint;// 已预约数量
	/**
	 * Filled in onCreate; its density scales the button padding and the simulation icons.
	 */
	private DisplayMetrics dm;
	private ScrollView sv_stall_cs;// 分层车位部分
	private LinearLayout ll_stall_cs;
	private RelativeLayout rl_stall_charge;
	private RelativeLayout rl_stall_default;//模拟车位图
	
	private String activityName;// 当前页面的名称
	/**
	 * Reset to 0 by each successful submitStall; queryBerthStatus stops requesting once it reaches
	 * 10.
	 */
	private int queryBerthCount = 0;// 车位状态查询次数
	/**
	 * Reset to 0 by each successful submitStall, capped at 60 by queryGarageStatus, and also
	 * raised by the berth polling thread.
	 */
	private int queryGarageCount = 0;// 车库状态查询次数
	/**
	 * Nothing in this class resets it, so the cap of 10 in queryLifitingStatus counts all lifting
	 * polls made while the activity lives.
	 */
	int queryStatusCount;// 升降平台状态查询次数
	/**
	 * Stays 0 until queryOperationDistance succeeds; every confirm dialog requires Tools.gps2m for
	 * the garage to be below it.
	 */
	private int opratorDistance;// 操作距离
	private double garageLat, garageLng;// 车库的纬度与经度
	/**
	 * Set by BtnOnclickListener and read later by the "CS" confirm button and by
	 * queryLifitingStatus when they open StopConfirmActivity.
	 */
	String berthId;// 车位ID
	/**
	 * Holds the chosen stall number; it is sent as the "berthspace" extra and as the "space"
	 * parameter of the lifting query, so a later tap overwrites what a running poll will report.
	 */
	int opratorStall;// 操作时的车位
	/**
	 * Created right before each submitStall; the failure paths and polls call setDismiss or
	 * setOkButtonEnable on it, so it must exist before any request is sent.
	 */
	private AlertDialogLoading adl;
	
	/**
	 * Keys are stall numbers as text, such as "302".
	 */
	private Map<String,BtnOnclickListener> btnListenermap=new HashMap<String,BtnOnclickListener>();// 存放内部层次Button监听器
	/**
	 * Keys are layer numbers as text, "1" up to ceng.
	 */
	private Map<String,RadioGroup> radiogroupmap=new HashMap<String,RadioGroup>();// 存放外部层次RadioGroup
	private Map<String,RadioButton> radiobuttonmap=new HashMap<String,RadioButton>();// 存放内部层次RadioButton
	/**
	 * 车库最大车位号
	 */
	private int countStall;
	/**
	 * Hundreds part of the highest stall number; with 312 it is 3.
	 */
	private int ceng;
	/**
	 * Last two digits of the highest stall number; with 312 it is 12, so each layer row gets up to
	 * 12 buttons.
	 */
	private int lie;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_stall_list);
		// Registering lets ActivityTaskManager.closeAllActivity close this screen together with
		// the others when a pickup finishes.
		ActivityTaskManager.getInstance().putActivity(this);
		findViewById(R.id.go_back_img).setOnClickListener(this);
		dm = new DisplayMetrics();
		// Fills dm with the current display size and density.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mParkData = (NearbyModel.DataBean) getIntent().getSerializableExtra(
				"parkinfo");
		mGarageData = (ChooseAreaListModel.DataBean) getIntent()
				.getSerializableExtra("garageinfo");
		// 用户操作类型
		flag = getIntent().getIntExtra("flag", 2);

		// 获取页面名称
		String page = this.toString();
		// Object.toString gives "class name@hash", so cutting at the last "@" leaves the class
		// name. For example "com.galridor.tcds.ChooseStallListActivity@1a2b3c" becomes
		// "com.galridor.tcds.ChooseStallListActivity". The polling threads pass this to isForeground.
		activityName = page.substring(0, page.lastIndexOf("@"));

		// initView reads mParkData and mGarageData, so it must run after both extras are read.
		initView();
	}

	private void initView() {
		findViewById(R.id.ll_otherpark).setOnClickListener(this);
		iv_simulation = (ImageView) findViewById(R.id.iv_simulation);
		iv_simulation.setOnClickListener(this);
		tv_parkname = (TextView) findViewById(R.id.tv_parkname);
		tv_totalspace = (TextView) findViewById(R.id.tv_totalspace);
		tv_freespace = (TextView) findViewById(R.id.tv_freespace);
		ll_stall_cs = (LinearLayout) findViewById(R.id.ll_stall_cs);
		rl_stall_charge = (RelativeLayout) findViewById(R.id.rl_stall_charge);
		tv_iscar = (TextView) findViewById(R.id.tv_iscar);
		tv_isappoint = (TextView) findViewById(R.id.tv_isappoint);

		// Shows the park and garage names joined by a dash.
		tv_parkname.setText(mParkData.getParkName() + "-"
				+ mGarageData.getGarageName());
		tv_totalspace.setText("" + mGarageData.getTotal());
		tv_freespace.setText("" + mGarageData.getEmpty());
		// Cars parked are total minus empty minus booked; with 20 stalls, 8 empty and 3 booked it
		// shows 9.
		tv_iscar.setText("" + (mGarageData.getTotal() - mGarageData.getEmpty()-mGarageData.getBookCount()));
		tv_isappoint.setText("" + mGarageData.getBookCount());

		lv_stall = (ListView) findViewById(R.id.lv_stall);
		ll_stallbg = (LinearLayout) findViewById(R.id.ll_stallbg);
		sv_stall_cs=(ScrollView) findViewById(R.id.sv_stall_cs);
		rl_stall_default=(RelativeLayout) findViewById(R.id.rl_stall_default);
		//车位图
		getStallList();
		// 车库距离
		queryOperationDistance(mGarageData.getGarageNum());
		//可视化模拟
		if(mGarageData.getResourceVer()==0)
		{
			// A garage with resource version 0 gets no simulation image; tapping the image
			// otherwise closes the screen.
			iv_simulation.setVisibility(View.GONE);
		}
	}
	/**
	 * 获取车库车位图
	 */
	private void getStallList() {
		RequestParams params = new RequestParams();
		// userNum and token are sent only when a user number is stored; the garage number is
		// always sent.
		if (!TextUtils.isEmpty(Tools.getString(this,
				"userNum"))) {
			params.put("userNum",
					Tools.getString(this, "userNum"));
			params.put("token", Tools.getString(this, "token"));
		}
		params.put("garageNum", mGarageData.getGarageNum());
		// Both callbacks run when the request ends; the stall view is only built from the success
		// path.
		HttpUtils.AsyncHttpGet(new RequestFinishListener() {

			@Override
			public void onsuccess(String json) {
				// maxSpace ends as the highest stall number in the response, or 0 for an empty list.
				// With 0 the layered view builds no layers.
				int maxSpace=0;
				Log.i("msg", "onsuccess: " + json);
				// The whole reply is parsed into ChooseStallListModel; its data list drives both
				// display modes.
				mStallData = JsonUtils.shareJsonUtils().parseJson2Obj(json,
						ChooseStallListModel.class);
				// Appends rather than replaces, so the adapter list matches the reply only while
				// this request runs once.
				mStallList.addAll(mStallData.getData());
				mAdapter = new ChooseStallListAdapter(
						ChooseStallListActivity.this, mStallList);
				// Scans every record to find the highest stall number, which decides the layered
				// grid's size.
				for(int i=0;i<mStallData.getData().size();i++)
				{
					if(mStallData.getData().get(i).getSpace()>maxSpace)
					{
						maxSpace=mStallData.getData().get(i).getSpace();
					}
				}
				// "CX" garages get the list; every other class gets the layered buttons, and the
				// default simulation area is hidden.
				if(mGarageData.getGarageClass().equals("CX"))
				{
					sv_stall_cs.setVisibility(View.GONE);
					lv_stall.setVisibility(View.VISIBLE);
					// For the list mode the highest stall number is kept as countStall.
					countStall=maxSpace;
					//列表展示车位
					showStallList();
				}else {
					//分层展示车位，车位号百位以上为层，后两位为列
					ceng=maxSpace/100;
					// With a highest stall of 312, ceng becomes 3 and lie 12; initData then builds
					// layers 3, 2 and 1 from these.
					lie=maxSpace%100;
					// 初始化布局设置
					initData();
					// The layered ScrollView replaces both the list and the simulation area.
					sv_stall_cs.setVisibility(View.VISIBLE);
					lv_stall.setVisibility(View.GONE);
					rl_stall_default.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFail(String json) {
				// A null body counts as a network error; the screen stays open in that case.
				if (json != null) {
					JSONObject obj;
					try {
						obj = new JSONObject(json);
						// The default label sits before case 500 in the source, but Java matches
						// by value, so ret 500 still gets its own message.
						switch (obj.getInt("ret")) {
						case 1:
							Tools.shortToast(ChooseStallListActivity.this,
									"查找失败，立体车库编号不可为空");
							break;
						case 2:
							Tools.shortToast(ChooseStallListActivity.this, "查找失败，立体车库不存在");
							break;
						default:
							Tools.shortToast(
									ChooseStallListActivity.this,
									"失败:" + obj.getString("msg")
											+ obj.getInt("ret"));
							break;
						case 500:
							Tools.shortToast(ChooseStallListActivity.this,
									"查找失败，系统错误");
							break;
						}
						// After any parsed failure code the screen closes; a body that is not JSON
						// only prints the stack trace and stays.
						finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Tools.shortToast(ChooseStallListActivity.this, "网络异常");
				}
			}
		}, Constance.QUERYBERTHBYGARAGE, params);
	}

	/**
	 * 初始化界面
	 */
	private void initData() {
		// Counting down adds the top layer first, so it appears at the top of the vertical layout.
		for(int i=ceng;i>0;i--)
		{
			// Each layer gets a RadioGroup whose view id is the layer number, so at most one stall
			// per layer can be checked.
			radiogroupmap.put(""+i, new RadioGroup(this));
			radiogroupmap.get(""+i).setId(i);
			// Full width, wrapped height, weight 0 inside ll_stall_cs.
			radiogroupmap.get(""+i).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,0));  
			radiogroupmap.get(""+i).setOrientation(RadioGroup.HORIZONTAL);
			radiogroupmap.get(""+i).setGravity(Gravity.CENTER_VERTICAL);
			ll_stall_cs.addView(radiogroupmap.get(""+i));
			// Columns run 1 to lie; for "SH" garages the last column is built only on the top
			// layer, so with 312 the layers read 301–312, 201–211 and 101–111.
			for(int j=1;j<=lie;j++)
			{
				//SH车库除最顶层外不显示最后一列
				if(!mGarageData.getGarageClass().equals("SH")||i==ceng||j!=lie)
				{
					// The key is the stall number, layer * 100 + column, e.g. layer 3, column 2
					// gives "302" and column 12 gives "312". It must match getSpace() as text for
					// the status lookup below to find the stall.
					String stall = "" + (i * 100 + j);
					// A fresh button per stall number; the map lets later code find it by the same
					// text key.
					radiobuttonmap.put(stall, new RadioButton(this));
					// The view id is the stall number itself, 302 for "302".
					radiobuttonmap.get(stall).setId(Integer.parseInt(stall));
					radiobuttonmap.get(stall).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,1));  
					//取消单选按钮
					radiobuttonmap.get(stall).setButtonDrawable(getResources().getDrawable(android.R.color.transparent));
					// The radio circle is replaced by a transparent drawable, leaving only text
					// over the state background.
					radiobuttonmap.get(stall).setGravity(Gravity.CENTER);
					radiobuttonmap.get(stall).setText(stall);
					// Every record is compared with this button's number; a number with no record
					// keeps the default background and enabled state, and its listener later finds
					// nothing to act on.
					for(int k=0;k<mStallData.getData().size();k++)
					{
						if((""+mStallData.getData().get(k).getSpace()).equals(stall))
						{
							
							//判断车位是否预约
							if(mStallData.getData().get(k).getIsBook()==1)
							{
								//判断车位是否是充电车位
								if(mStallData.getData().get(k).getCharger()==0)
								{
									// A booked stall is checked first and is disabled for every
									// flag, whatever its other fields say.
									radiobuttonmap.get(stall).setBackgroundResource(R.drawable.img_yuyuechewei);
								}else {
									radiobuttonmap.get(stall).setBackgroundResource(R.drawable.img_yuyuechewei_elec);
								}
								radiobuttonmap.get(stall).setEnabled(false);
							}else {//车位无预约
								//车位为专用车位
								if(mStallData.getData().get(k).getReserved()==1)
								{
									//判断车位是否是充电车位
									if(mStallData.getData().get(k).getCharger()==0)
									{
										// Reserved stalls are checked only when not booked.
										radiobuttonmap.get(stall).setBackgroundResource(R.drawable.img_zhuanyongchewei);
									}else {
										radiobuttonmap.get(stall).setBackgroundResource(R.drawable.img_zhuanyongchewei_elec);
									}
									//判断车位是否可以进行签约
									if(flag==3)
									{
										// Reserved stalls can be picked only for signing, flag 3.
										radiobuttonmap.get(stall).setEnabled(true);
									}else {
										radiobuttonmap.get(stall).setEnabled(false);
									}
								}
								else {
									//车位有车
									if(mStallData.getData().get(k).getOccupancyStatus()==1)
									{
										//判断车位是否是充电车位
										if(mStallData.getData().get(k).getCharger()==0)
										{
											// Occupancy is checked only for stalls neither booked
											// nor reserved.
											radiobuttonmap.get(stall).setBackgroundResource(R.drawable.img_youche);
										}else
										{
											radiobuttonmap.get(stall).setBackgroundResource(R.drawable.img_youche_elec);
										}
										//操作类型为存车不可操作
										if(flag==2)
										{
											// An occupied stall accepts every flag except deposit,
											// 2.
											radiobuttonmap.get(stall).setEnabled(false);
										}else {
											radiobuttonmap.get(stall).setEnabled(true);
										}
									}
									else {
										//车位无车
										//判断车位是否是充电车位
										if(mStallData.getData().get(k).getCharger()==0)
										{
											// Empty, unbooked, unreserved stalls; the "_elec"
											// image marks a charger.
											radiobuttonmap.get(stall).setBackgroundResource(R.drawable.img_wuche);
										}else
										{
											radiobuttonmap.get(stall).setBackgroundResource(R.drawable.img_wuche_elec);
										}
										//操作类型为存车、签约、充电时可操作
										if(flag==2||flag==3||flag==5)
										{
											// An empty stall is disabled only for flags other than
											// 2, 3 and 5, so a pickup (4) cannot pick it.
											radiobuttonmap.get(stall).setEnabled(true);
										}else {
											radiobuttonmap.get(stall).setEnabled(false);
										}
									}
								}
								
							}
						}
					}
					// The cast applies to density before multiplying; a density of 2.75 gives 2 *
					// 25 = 50 px of bottom padding.
					radiobuttonmap.get(stall).setPadding(0, 0, 0, (int)dm.density *25);
					radiobuttonmap.get(stall).setTextColor(getResources().getColor(R.color.white));
					// The listener holds the stall text and looks up the record again on each tap.
					radiobuttonmap.get(stall).setOnClickListener(new BtnOnclickListener(stall));
					btnListenermap.put(stall, new BtnOnclickListener(stall));
					// Added after all state is set, in column order from left to right.
					radiogroupmap.get(""+i).addView(radiobuttonmap.get(stall));
				}
				
			}
		}
	}
	/**
	 * CX类型车库采用列表展示车位
	 */
	private void showStallList() {
		// The adapter was built in getStallList over mStallList, so positions here match
		// mStallData.getData().
		lv_stall.setAdapter(mAdapter);
		lv_stall.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// flag selects the branch; flag 5 has no list branch here.
				if (flag == 2) {// 存车操作
					// For a deposit an occupied or booked stall only shows a toast.
					if (mStallList.get(position).getOccupancyStatus() == 1) {
						Tools.shortToast(ChooseStallListActivity.this, "车位上有车不能操作");
					} else if (mStallList.get(position).getIsBook() == 1) {
						Tools.shortToast(ChooseStallListActivity.this, "预约车位不能操作");
					} else {
						// 判断车库类型--CS车库增加提示语音
						if (mGarageData.getGarageClass().equals(
								"CS")) {
							// 播放语音内容
							YTCApplication.startTts("请确认您已停好车辆，到达车库的安全黄线之外，并确认无任何安全隐患");
							// For "CS" garages confirming opens StopConfirmActivity with flag 1
							// without calling the putdown request.
							new AlertDialog(ChooseStallListActivity.this)
									.builder()
									.setTitle("是否已停好车辆")
									.setMsg("请确认您已停好车辆，到达车库的安全黄线之外，并确认无任何安全隐患")
									.setPositiveButton("是", new OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent intent = new Intent(
													ChooseStallListActivity.this,
													StopConfirmActivity.class);
											intent.putExtra("parkname",
													mParkData.getParkName());
											intent.putExtra("garagename",
													mGarageData.getGarageName());
											// The same position indexes mStallData.getData()
											// because mStallList was copied from it.
											intent.putExtra("berthspace",
													mStallData.getData().get(position)
															.getSpace());
											intent.putExtra("berthid",
													mStallData.getData().get(position)
															.getBerthId());
											intent.putExtra("garageNum",
													mGarageData.getGarageNum());
											intent.putExtra("garageClass",
													mGarageData.getGarageClass());
											intent.putExtra("flag",
													1);
											startActivity(intent);
										}
									})
									.setNegativeButton("否", new OnClickListener() {
										@Override
										public void onClick(View v) {
										}
									}).show();
						} else {
							// 播放语音内容
							YTCApplication.startTts("请确保车库在您的可视范围内，并确认无任何安全隐患");
							new AlertDialog(ChooseStallListActivity.this)
									.builder()
									.setTitle(
											"是否下放"
													+ mStallData.getData()
															.get(position)
															.getSpace() + "车位")
									.setMsg("请确保车库在您的可视范围内，并确认无任何安全隐患")
									.setPositiveButton("", new OnClickListener() {
										@Override
										public void onClick(View v) {
											// The request is sent only when Tools.gps2m for the
											// garage coordinates is below opratorDistance;
											// otherwise a toast says the user is too far.
											if (Tools
													.gps2m(mGarageData.getLatitude(),
															mGarageData.getLongitude()) < opratorDistance) {
												// 存车操作调用服务器接口
												adl = new AlertDialogLoading(
														ChooseStallListActivity.this);
												// The loading dialog must exist before submitStall,
												// whose failure path dismisses it.
												adl.builder()
														.setCancelButton(
																"",
																new OnClickListener() {
																	@Override
																	public void onClick(
																			View v) {
																	}
																});
												// 设置确认按钮是否可用
												adl.setOkButtonEnable(false);
												// The OK button stays disabled until
												// queryGarageStatus sees the garage stop.
												adl.setStopButton("放弃存车", new OnClickListener() {
													@Override
													public void onClick(View v) {
													}
												}).show();
												// Operate type 1 is a deposit.
												submitStall(
														mStallData.getData()
																.get(position)
																.getBerthId(),
														mStallData.getData()
																.get(position)
																.getSpace(),
														1);
												// Kept for queryBerthStatus, which passes it on as
												// "berthspace".
												opratorStall = mStallData.getData()
														.get(position).getSpace();
											} else {
												Tools.shortToast(
														ChooseStallListActivity.this,
														"距离停车场太远，请到停车场附近操作");
											}
										}
									})
									.setNegativeButton("", new OnClickListener() {
										@Override
										public void onClick(View v) {
										}
									}).show();
						}
					}
				} else if (flag == 3) {// 签约操作
					// Signing sends no request here; confirming opens RentActivity with the stall
					// and berth ids.
					new AlertDialog(ChooseStallListActivity.this)
							.builder()
							.setTitle("")
							.setMsg(
									"您已选中"
											+ mStallData.getData().get(position)
													.getSpace() + "车位，确定签约吗？")
							.setPositiveButton("", new OnClickListener() {
								@Override
								public void onClick(View v) {
									// 跳转到签约界面
									Intent intent = new Intent(
											ChooseStallListActivity.this,
											RentActivity.class);
									intent.putExtra("parkaddress",
											mParkData.getAddress());
									intent.putExtra("parkname",
											mParkData.getParkName());
									intent.putExtra("parknum",
											mParkData.getParkNum());
									intent.putExtra("garagename",
											mGarageData.getGarageName());
									intent.putExtra("stall", mStallData.getData()
											.get(position).getSpace());
									intent.putExtra("berthid", mStallData.getData()
											.get(position).getBerthId());
									intent.putExtra("flag", 1);
									startActivity(intent);
								}
							}).setNegativeButton("", new OnClickListener() {
								@Override
								public void onClick(View v) {
								}
							}).show();
				} else if (flag == 4) {// 取车操作
					// 播放语音内容
					YTCApplication.startTts("请确保车库在您的可视范围内，并确认无任何安全隐患");
					// A pickup needs an occupied, unbooked stall.
					if (mStallList.get(position).getOccupancyStatus() == 0) {
						Tools.shortToast(ChooseStallListActivity.this, "车位上无车不能操作");
					} else if (mStallList.get(position).getIsBook() == 1) {
						Tools.shortToast(ChooseStallListActivity.this, "预约车位不能操作");
					} else {
						new AlertDialog(ChooseStallListActivity.this)
								.builder()
								.setTitle(
										"是否下放"
												+ mStallData.getData().get(position)
														.getSpace() + "车位")
								.setMsg("请确保车库在您的可视范围内，并确认无任何安全隐患")
								.setPositiveButton("", new OnClickListener() {
									@Override
									public void onClick(View v) {
										if (Tools.gps2m(mGarageData.getLatitude(),
												mGarageData.getLongitude()) < opratorDistance) {
											// 取车操作调用服务器接口
											adl = new AlertDialogLoading(
													ChooseStallListActivity.this);
											// The pickup loading dialog only sets a background;
											// queryGarageStatus later fills in its text and
											// buttons.
											adl.builder()
													.setBg(R.drawable.putdown).show();
											// Operate type 2 is a pickup.
											submitStall(
													mStallData.getData().get(position)
															.getBerthId(),
													mStallData.getData().get(position)
															.getSpace(),
													2);
											opratorStall = mStallData.getData()
													.get(position).getSpace();
										} else {
											Tools.shortToast(
													ChooseStallListActivity.this,
													"距离停车场太远，请到停车场附近操作");
										}
									}
								}).setNegativeButton("", new OnClickListener() {
									@Override
									public void onClick(View v) {
									}
								}).show();
					}
				}
			}
		});
	}

	/**
	 * 模拟车位图
	 */
	private void showStallSimulation() {
		//模拟车位图
		for(int i=0;i<mStallList.size();i++)
		{
			// One TextView per stall record, each drawn with the empty-stall icon.
			TextView tv =new TextView(this);
			tv.setGravity(Gravity.CENTER);
			Log.d("msg","tq: "+rl_stall_default.getWidth()+"*"+rl_stall_default.getHeight());
			// Width and height are 0 until the container has been laid out; record i sits 30 px
			// below record i − 1, so with a 400 px tall container record 2 is at y = 260.
			tv.setX(rl_stall_default.getWidth());
			tv.setY(rl_stall_default.getHeight()/2+i*30);
			tv.setTextColor(getResources().getColor(R.color.white));
			tv.setTextSize(14);
			Drawable drawable= getResources().getDrawable(R.drawable.img_wuche);
			//设置车位图大小
			drawable.setBounds(0, 0,(int)dm.density * 25,(int)dm.density *25);
			tv.setCompoundDrawables(null,null,null,drawable);
			tv.setText(""+mStallData.getData().get(i).getSpace());
			rl_stall_default.addView(tv);
		}
		
	}

	@Override
	public void onClick(View v) {
		// Dispatches the clicks of the three views registered in onCreate and initView.
		switch (v.getId()) {
		case R.id.ll_otherpark:// 跳转到附近的停车场
			Intent intent = new Intent(this, NearbyActivity.class);
			// The current flag is passed on so the nearby screen keeps the same action.
			intent.putExtra("flag", flag);
			intent.putExtra("title", "附近");
			startActivity(intent);
			break;
		case R.id.go_back_img:// 返回到上一个界面
			finish();
			break;
		case R.id.iv_simulation:// 返回到上一个界面
			finish();
			break;
		}
	}

	/**
	 * 回调函数 更新车库下放状态
	 * 
	 * @param berthId
	 *            车位ID
	 * @param space
	 *            车位号
	 * @param type
	 *            操作类型 1：存车 2：取车
	 */
	private void submitStall(final String berthId, final int space, int type) {
		// Unlike the other requests, userNum and token are always sent here.
		RequestParams params = new RequestParams();
		params.put("userNum", Tools.getString(this, "userNum"));
		params.put("token", Tools.getString(this, "token"));
		params.put("berthId", berthId);
		// operate carries the type argument: 1 deposit, 2 pickup.
		params.put("operate", type);
		HttpUtils.AsyncHttpGet(new RequestFinishListener() {

			@Override
			public void onsuccess(String json) {
				// 播放语音部分
				YTCApplication.startTts("正在下放" + mGarageData.getGarageName()
						+ space + "号车位");
				// Both counters restart so each operation gets the full polling budget.
				queryBerthCount = 0;
				queryGarageCount = 0;
				// 查询车库状态
				queryGarageStatus(berthId);

			}

			@Override
			public void onFail(String json) {
				// adl is dismissed before any message, so callers must have created it.
				adl.setDismiss();
				if (json != null) {
					try {
						JSONObject obj = new JSONObject(json);
						// Each known code is both spoken and shown; codes 500 and 100–102 only
						// toast or show the login dialog.
						switch (obj.getInt("ret")) {
						case 1:
							// 语音提示
							YTCApplication.startTts("操作失败，非法的操作类型");
							new AlertDialogMsg(ChooseStallListActivity.this)
									.builder().setMsg("操作失败，非法的操作类型")
									.show();

							break;
						case 2:
							YTCApplication
									.startTts("操作失败，要操作的车位不存在");
							new AlertDialogMsg(ChooseStallListActivity.this)
									.builder().setMsg("操作失败，要操作的车位不存在")
									.show();
							break;
						case 3:
							YTCApplication
									.startTts("操作失败，车已经下放到位");
							new AlertDialogMsg(ChooseStallListActivity.this)
									.builder()
									.setMsg("操作失败，车已经下放到位")
									.show();
							break;
						case 4:
							YTCApplication
									.startTts("操作失败，车库故障中");
							new AlertDialogMsg(ChooseStallListActivity.this)
									.builder()
									.setMsg("操作失败，车库故障中")
									.show();
							break;
						case 5:
							YTCApplication
									.startTts("车库运行中，请稍后");
							new AlertDialogMsg(ChooseStallListActivity.this)
									.builder()
									.setMsg("车库运行中，请稍后")
									.show();
							break;
						case 6:// 专用车位不能操作
							YTCApplication
									.startTts("操作失败，专用车位");
							new AlertDialogMsg(ChooseStallListActivity.this)
									.builder()
									.setMsg("操作失败，专用车位")
									.show();
							break;
						case 7:
							YTCApplication
									.startTts("操作失败，车位被预约");
							new AlertDialogMsg(ChooseStallListActivity.this)
									.builder().setMsg("操作失败，车位被预约")
									.show();
							break;
						case 8:
							YTCApplication
									.startTts("操作失败，无法连接到车库");
							new AlertDialogMsg(ChooseStallListActivity.this)
									.builder().setMsg("操作失败，无法连接到车库")
									.show();
							break;
						case 11:// 操作失败，车位上有车不能存车
							YTCApplication.startTts("操作失败，车位上有车，不能存车");
							new AlertDialogMsg(ChooseStallListActivity.this)
									.builder().setMsg("操作失败，车位上有车，不能存车")
									.show();
							break;
						case 12:
							YTCApplication.startTts("操作失败，盒子返回结果超时");
							new AlertDialogMsg(ChooseStallListActivity.this)
									.builder().setMsg("操作失败，盒子返回结果超时")
									.show();
							break;
						case 500:
							Tools.shortToast(ChooseStallListActivity.this, "系统错误");
							break;
						case 100:
						// Codes 100, 101 and 102 share the login-expired dialog.
						case 101:
						case 102:
							Tools.showDialog(ChooseStallListActivity.this, "登录信息已过期，请重新登录");
							break;
						default:
							Tools.shortToast(
									ChooseStallListActivity.this,
									"失败:" + obj.getString("msg")
											+ obj.getInt("ret"));
							break;
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Tools.shortToast(ChooseStallListActivity.this, "网络异常");
				}
			}
		}, Constance.PUTDOWNGARAGE, params);
	}

	/**
	 * 查询车库状态
	 */
	private void queryGarageStatus(final String berthId) {
		// The Handler attaches to the looper of the thread that calls this method, so the request
		// and the dialog updates run there.
		final Handler m_handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 播放语音部分
				if (queryGarageCount == 6 || queryGarageCount == 12
						|| queryGarageCount == 18 || queryGarageCount == 24
						|| queryGarageCount == 30) {
					YTCApplication.startTts("车位正在下放，请稍等");
				}
				// arg1 is always 0 as set by the polling thread.
				if (msg.arg1 == 0) {
					// At most 60 polls; at five seconds each that is about five minutes before
					// giving up.
					if (queryGarageCount < 60) {
						RequestParams params = new RequestParams();
						params.put("userNum", Tools.getString(
								ChooseStallListActivity.this,
								"userNum"));
						params.put("token", Tools.getString(
								ChooseStallListActivity.this,
								"token"));
						params.put("garageNum", mGarageData.getGarageNum());
						HttpUtils.AsyncHttpGet(new RequestFinishListener() {

							@Override
							public void onsuccess(String json) {
								if (json != null) {
									try {
										JSONObject data = new JSONObject(json)
												.getJSONObject("data");
										// Status 1 means running: another poll is scheduled
										// through a new thread and Handler.
										if (data.getInt("status") == 1) {// 车库运行
											// 继续查询车库状态
											queryGarageStatus(berthId);
										} else if (data.getInt("status") == 2) {// 车库停止
											// 操作完成
											adl.setOkButtonEnable(true);
											// 如果是取车回到主页
											if (flag == 4) {
												// 播放语音部分
												YTCApplication
														.startTts("车位下放完成，请您于50秒内离开车库,超过50秒后车库可能会随时运行");
												// For a pickup, status 2 ends here with the finish
												// message and two buttons on the loading dialog.
												adl.setMsg("车位下放完成，请您于50秒内离开车库,超过50秒后车库可能会随时运行")
														.setBg(R.drawable.getcar)
														.setOkButton(
																"确定取车",
																new OnClickListener() {
																	@Override
																	public void onClick(
																			View v) {
																		// Confirming the pickup closes every registered
																		// activity and opens MainActivity.
																		ActivityTaskManager
																				.getInstance()
																				.closeAllActivity();
																		startActivity(new Intent(
																				ChooseStallListActivity.this,
																				MainActivity.class));
																	}
																})
														.setCancelButton(
																"放弃取车",
																new OnClickListener() {
																	@Override
																	public void onClick(
																			View v) {
																		// 取消按钮不做操作
																	}
																}).show();
											} else {
												// 存车操作后调用后台 查询车位状态
												queryBerthStatus(berthId);
											}

										} else if (data.getInt("status") == 3) {// 车库故障
											// Status 3 is a fault: polling stops and the loading
											// dialog closes.
											adl.setDismiss();
											YTCApplication
													.startTts("车库故障，请联系管理员");
											new AlertDialogMsg(
													ChooseStallListActivity.this)
													.builder()
													.setMsg("车库故障，请联系管理员").show();
										} else {
											// Any other status stops polling and shows the value;
											// adl is left open.
											new AlertDialogMsg(
													ChooseStallListActivity.this)
													.builder()
													.setMsg("车库未知返回类型："
															+ data.getInt("status")).show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}

							@Override
							public void onFail(String json) {
								// A failed status request stops polling and closes the loading
								// dialog.
								adl.setDismiss();
								YTCApplication
										.startTts("车库状态查询失败");
								new AlertDialogMsg(
										ChooseStallListActivity.this)
										.builder()
										.setMsg("车库状态查询失败").show();
							}
						}, Constance.QUERYGARAGESTATUS, params);
					} else {
						// Reached once 60 polls have run without the garage stopping.
						adl.setDismiss();
						// 车库状态查询次数达到上限即停止操作
						YTCApplication.startTts("车库状态查询失败");
						new AlertDialogMsg(ChooseStallListActivity.this)
								.builder().setMsg("车库状态查询失败").show();
					}
				}
			}
		};
		try {
			// Each poll uses a new thread that sleeps and then posts one message; if the activity
			// is not in front no message is posted and polling ends without a message.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = m_handler.obtainMessage();
					msg.arg1 = 0;
					// 判断当前页面是否在栈顶
					if (ActivityTaskManager.getInstance().isForeground(
							ChooseStallListActivity.this, activityName)) {
						try {
							Thread.sleep(5000);
							m_handler.sendMessage(msg);
							// The count rises after the message is posted.
							queryGarageCount += 1;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询存车车位状态
	 * 
	 * @param berthId
	 *            车位ID
	 */
	private void queryBerthStatus(final String berthId) {
		// Same pattern as queryGarageStatus, but asks for the stall's position with only the berth
		// id.
		final Handler m_handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.arg1 == 0) {
					// At most 10 polls at two seconds each, about 20 seconds.
					if (queryBerthCount < 10) {
						RequestParams params = new RequestParams();
						params.put("berthId", berthId);
						HttpUtils.AsyncHttpGet(new RequestFinishListener() {

							@Override
							public void onsuccess(String json) {
								try {
									JSONObject data = new JSONObject(json)
											.getJSONObject("data");
									// 车位下放到位
									if (data.getInt("positionStatus") == 2) {
										// Pickups finish in queryGarageStatus, so deposits
										// normally reach the else branch.
										if (flag == 4) {
											// 取车下放到位
											YTCApplication
													.startTts("车位下放完成，请您于50秒内离开车库,超过50秒后车库可能会随时运行");
											// Clears every registered activity before opening
											// MainActivity.
											ActivityTaskManager.getInstance()
													.closeAllActivity();
											startActivity(new Intent(
													ChooseStallListActivity.this,
													MainActivity.class));
											finish();
										} else {
											
											// 存车下放到位
											Intent intent = new Intent(
													ChooseStallListActivity.this,
													StopConfirmActivity.class);
											intent.putExtra("parkname",
													mParkData.getParkName());
											intent.putExtra("garagename",
													mGarageData.getGarageName());
											intent.putExtra("berthspace",
													opratorStall);
											intent.putExtra("garageClass",
													mGarageData.getGarageClass());
											intent.putExtra("garageNum",
													mGarageData.getGarageNum());
											intent.putExtra("berthid", berthId);
											// For a deposit the stall number comes from
											// opratorStall, set when the stall was confirmed.
											startActivity(intent);
											adl.setDismiss();
										}
									} else {
										// Any position other than 2 schedules another poll.
										queryBerthStatus(berthId);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							// A failed position query stops polling, closes the loading dialog and
							// says so, as running out of polls does.
							@Override
							public void onFail(String json) {
								adl.setDismiss();
								YTCApplication
										.startTts("车位状态查询失败");
								new AlertDialogMsg(ChooseStallListActivity.this)
										.builder().setMsg("车位状态查询失败")
										.show();
							}
						}, Constance.QUERYBERTHSTATUS, params);
					} else {
						// Reached after 10 polls without position 2.
						adl.setDismiss();
						// 车位状态查询失败
						YTCApplication
								.startTts("车位状态查询失败");
						new AlertDialogMsg(ChooseStallListActivity.this)
								.builder().setMsg("车位状态查询失败")
								.show();
					}
				}
			}
		};
		try {
			// Two-second delay per berth poll.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = m_handler.obtainMessage();
					msg.arg1 = 0;
					// 判断当前页面是否在栈顶
					if (ActivityTaskManager.getInstance().isForeground(
							ChooseStallListActivity.this, activityName)) {
						try {
							Thread.sleep(2000);
							m_handler.sendMessage(msg);
							queryBerthCount += 1;
							// Raising queryGarageCount too keeps it growing across both phases
							// until the next submitStall resets it.
							queryGarageCount += 1;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 是否移动到车辆所在车位操作
	 */
	private void queryLifitingStatus() {

		// Used for "CS" deposits in the layered view, polling the lifting platform for the
		// selected stall.
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Requests stop once queryStatusCount reaches 10; a later message then does
				// nothing.
				if (msg.arg1 == 0 && queryStatusCount < 10) {
					// 查询剪刀升降平台状态接口
					RequestParams params = new RequestParams();
					if (!TextUtils.isEmpty(Tools.getString(
							ChooseStallListActivity.this,
							"userNum"))) {
						params.put("userNum", Tools.getString(
								ChooseStallListActivity.this,
								"userNum"));
						params.put("token", Tools.getString(
								ChooseStallListActivity.this,
								"token"));
					}
					params.put("garageNum", mGarageData.getGarageNum());
					// The space parameter is opratorStall, so it must be set before polling
					// starts.
					params.put("space", opratorStall);
					HttpUtils.AsyncHttpGet(new RequestFinishListener() {

						@Override
						public void onsuccess(String json) {
							if (json != null) {
								try {
									JSONObject data = new JSONObject(json)
											.getJSONObject("data");
									// workStatus 1 means usable; any other value shows a fault
									// message and stops polling.
									if (data.getInt("workStatus") == 1) {
										// 可正常工作
										if (data.getInt("occuryStatus") == 1) {// 已升到存车位置
											// 跳转到引导存车
											Intent intent = new Intent(
													ChooseStallListActivity.this,
													StopConfirmActivity.class);
											intent.putExtra("parkname",
													mParkData.getParkName());
											intent.putExtra("garagename",
													mGarageData.getGarageName());
											intent.putExtra("berthspace",
													opratorStall);
											intent.putExtra("garageClass",
													mGarageData.getGarageClass());
											intent.putExtra("garageNum",
													mGarageData.getGarageNum());
											// berthId here is the field set by BtnOnclickListener.
											intent.putExtra("berthid", berthId);
											startActivity(intent);
											adl.setDismiss();
										} else {
											// Platform not yet in place, so another poll is
											// scheduled three seconds later.
											queryLifitingStatus();
										}
									} else {
										// 剪刀升降平台故障
										new AlertDialogMsg(
												ChooseStallListActivity.this)
												.builder().setMsg("车库故障")
												.show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onFail(String json) {
							if (json != null) {
								try {
									JSONObject obj = new JSONObject(json);
									// Only codes 1, 2 and 500 produce a message; other codes are
									// silent.
									switch (obj.getInt("ret")) {
									case 1:
										new AlertDialogMsg(
												ChooseStallListActivity.this)
												.builder().setMsg("失败，查询不到升降平台信息")
												.show();
										break;
									case 2:
										new AlertDialogMsg(
												ChooseStallListActivity.this)
												.builder().setMsg("失败，立体车库不存在")
												.show();
										break;
									case 500:
										new AlertDialogMsg(
												ChooseStallListActivity.this)
												.builder().setMsg("失败，系统错误")
												.show();
										break;
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								Tools.shortToast(ChooseStallListActivity.this,
										"网络异常");
							}
						}
					}, Constance.QUERYLIFITINGSTATUS, params);
				}
			}
		};
		// Polls wait three seconds each.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = mHandler.obtainMessage();
				msg.arg1 = 0;
				// 判断当前页面是否在栈顶
				if (ActivityTaskManager.getInstance().isForeground(
						ChooseStallListActivity.this, activityName)) {
					try {
						Thread.sleep(3000);
						mHandler.sendMessage(msg);
						// Counted only when a message was posted.
						queryStatusCount += 1;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	/**
	 * 车库距离部分
	 */
	private void queryOperationDistance(final String garageNum) {
		// Asks the server for the distance within which stall operations are allowed.
		RequestParams params = new RequestParams();
		if (!TextUtils.isEmpty(Tools.getString(this,
				"userNum"))) {
			params.put("userNum",
					Tools.getString(this, "userNum"));
			params.put("token", Tools.getString(this, "token"));
		}
		// The key here is "garage", not "garageNum" as in the other requests.
		params.put("garage", garageNum);
		HttpUtils.AsyncHttpGet(new RequestFinishListener() {

			@Override
			public void onsuccess(String json) {
				try {
					// The reply's "data" object carries the distance and the garage coordinates.
					JSONObject data = new JSONObject(json)
							.getJSONObject("data");
					if (json != null) {
						// This value is what Tools.gps2m results are compared with before any
						// deposit or pickup request.
						opratorDistance = data.getInt("operatordistance");
						garageLat = data.getDouble("latitude");
						garageLng = data.getDouble("longitude");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			// Without the operating distance every stall is refused as too far, so the failure
			// is told as the garage picture screen tells it.
			@Override
			public void onFail(String json) {
				if (json != null) {
					try {
						JSONObject obj = new JSONObject(json);
						// Only codes 1 and 500 have their own text; others show the server message
						// and code.
						switch (obj.getInt("ret")) {
						case 1:
							Tools.shortToast(ChooseStallListActivity.this, "失败，车库不存在，或车库参数有误");
							break;
						case 500:
							Tools.shortToast(ChooseStallListActivity.this, "失败，系统错误");
							break;
						default:
							Tools.shortToast(ChooseStallListActivity.this,
									"失败:" + obj.getString("msg") + obj.getInt("ret"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Tools.shortToast(ChooseStallListActivity.this, "网络异常");
				}
			}
		}, Constance.QUERYOPERATORDISTANCE, params);
	}
	
	/**
	 * 点击监听事件
	 */
	public class BtnOnclickListener implements OnClickListener {
		
		/**
		 * The stall number as text, matched against each record's getSpace.
		 */
		public final String btnID;// 当前点击按钮对应的车位号

		/**
		 * 功能描述
		 * 
		 * @param id 当前点击按钮对应的车位号
		 */
		public BtnOnclickListener(String id) {
			this.btnID = id;
		}

		@Override
		public void onClick(View v) {
			// Before the stall list has loaded a tap does nothing.
			if(mStallData!=null)
			{
				// Linear search for the record whose number, as text, equals btnID.
				for (int i = 0; i < mStallData.getData().size(); i++) {
					if (btnID.equals(""+mStallData.getData()
							.get(i).getSpace())) {
						// Stores the pick in the shared fields that the dialogs and polls read
						// later.
						opratorStall = mStallData.getData().get(i).getSpace();
						berthId = mStallData.getData()
								.get(i).getBerthId();
						// The button's enabled state from initData already limits which flags
						// reach each stall.
						if (flag == 2) {// 存车操作
							// 播放语音内容
							YTCApplication.startTts("请确保车库在您的可视范围内，并确认无任何安全隐患");
								new AlertDialog(ChooseStallListActivity.this).builder()
										.setTitle("是否下放"+mStallData.getData().get(i).getSpace()+"车位")
										.setMsg("请确保车库在您的可视范围内，并确认无任何安全隐患")
										.setPositiveButton("", new OnClickListener() {

											@Override
											public void onClick(View v) {

												if (Tools
														.gps2m(mGarageData.getLatitude(),
																mGarageData.getLongitude()) < opratorDistance) {
													// 存车操作调用服务器接口
													adl = new AlertDialogLoading(
															ChooseStallListActivity.this);
													// "CS" garages skip the putdown request: the user
													// parks, confirms, and the lifting platform is
													// polled.
													if(mGarageData.getGarageClass().equals("CS"))
													{
														// 播放语音部分
														YTCApplication
																.startTts("请停好车辆并离开车库后点击确定停车");

														// The loading dialog gets a cancel button and the
														// putdown background before OK is added.
														adl.builder()
																.setMsg("请停好车辆并离开车库后点击确定停车")
																.setBg(R.drawable.putdown)
																.setCancelButton(
																		"取消停车", new OnClickListener() {
																			@Override
																			public void onClick(
																					View v) {
																				// 取消按钮则不做操作
																			}
																		})
																.show();
														// Confirming opens StopConfirmActivity directly,
														// while queryLifitingStatus can also open it once
														// the platform is in place.
														adl.setOkButton("确定停车", new OnClickListener() {

															@Override
															public void onClick(View v) {

																// 进入停车确认界面
																Intent intent = new Intent(
																		ChooseStallListActivity.this,
																		StopConfirmActivity.class);
																intent.putExtra(
																		"parkname",
																		mParkData.getParkName());
																intent.putExtra(
																		"garagename",
																		mGarageData.getGarageName());
																intent.putExtra(
																		"berthspace",
																		opratorStall);
																intent.putExtra(
																		"berthid",
																		berthId);
																intent.putExtra(
																		"garageClass",
																		mGarageData.getGarageClass());
																intent.putExtra(
																		"garageNum",
																		mGarageData.getGarageNum());
																startActivity(intent);
															}
														}).show();
														// 停车时查询剪刀升降平台状态
														queryLifitingStatus();
													}else{
														// Other classes send the putdown request and wait on
														// the garage polls.
														adl.builder()
														.setCancelButton("", new OnClickListener() {
															@Override
															public void onClick(View v) {
																//取消按钮无操作
															}
														});
														// OK stays disabled until queryGarageStatus sees
														// status 2.
														adl.setOkButtonEnable(false);
														adl.setOkButton("", new OnClickListener() {
															
															@Override
															public void onClick(View v) {
																
															}
														}).show();
														// 调用存车接口
														submitStall(
																berthId,
																opratorStall,
																1);
													}

												} else {
													// 超出存车距离
													Tools.shortToast(
															ChooseStallListActivity.this,
															"距离停车场太远，请到停车场附近操作");
												}

											}
										}).setNegativeButton("", new OnClickListener() {
											@Override
											public void onClick(View v) {
												// 取消按钮无操作
											}
										}).show();
						} else if (flag == 3) {// 签约操作
							// Signing only opens RentActivity with the stall picked above.
							new AlertDialog(ChooseStallListActivity.this).builder()
									.setTitle("")
									.setMsg("您已选中" + mStallData.getData().get(i).getSpace() + "车位，确定签约吗？")
									.setPositiveButton("", new OnClickListener() {
										@Override
										public void onClick(View v) {
											// 跳转到签约界面
											Intent intent = new Intent(ChooseStallListActivity.this, RentActivity.class);
											intent.putExtra("parkaddress", mParkData.getAddress());
											intent.putExtra("parkname", mParkData.getParkName());
											intent.putExtra("parknum", mParkData.getParkNum());
											intent.putExtra("garagename", mGarageData.getGarageName());
											intent.putExtra("stall", opratorStall);
											intent.putExtra("berthid", berthId);
											intent.putExtra("flag", 1);
											startActivity(intent);
										}
									}).setNegativeButton("", new OnClickListener() {
										@Override
										public void onClick(View v) {
											// 取消按钮无操作
										}
									}).show();
						} else if (flag == 4) {// 取车操作
							// 播放语音内容
							YTCApplication.startTts("请确保车库在您的可视范围内，并确认无任何安全隐患");
								// Pickup uses the same distance check and then operate type 2.
								new AlertDialog(ChooseStallListActivity.this).builder()
										.setTitle("是否下放"+mStallData.getData().get(i).getSpace()+"车位")
										.setMsg("请确保车库在您的可视范围内，并确认无任何安全隐患")
										.setPositiveButton("", new OnClickListener() {
											@Override
											public void onClick(View v) {
												if (Tools.gps2m(
														mGarageData.getLatitude(),
														mGarageData.getLongitude()) < opratorDistance) {
													// 取车操作调用服务器接口
													adl = new AlertDialogLoading(ChooseStallListActivity.this);
													// Only the pickup background is set;
													// queryGarageStatus fills in the finish message and
													// buttons.
													adl.builder()
															.setBg(R.drawable.putdown_car).show();
													// 调用取车接口
													submitStall(berthId,
															opratorStall,
															2);

												} else {
													// 超出取车距离
													Tools.shortToast(ChooseStallListActivity.this,
															"距离停车场太远，请到停车场附近操作");
												}
											}
										}).setNegativeButton("", new OnClickListener() {
											@Override
											public void onClick(View v) {
												// 取消按钮不做操作
												
											}
										}).show();
						} else if (flag == 5) {// 充电操作
							// Charging opens ConfirmChargeActivity with the stall and berth id; no
							// request is sent here.
							new AlertDialog(ChooseStallListActivity.this).builder()
									.setTitle("")
									.setMsg("您已选中" + mStallData.getData().get(i).getSpace() + "车位，确定充电吗？")
									.setPositiveButton("", new OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent intent = new Intent(ChooseStallListActivity.this, ConfirmChargeActivity.class);
											intent.putExtra("parkaddress", mParkData.getAddress());
											intent.putExtra("parkname", mParkData.getParkName());
											intent.putExtra("parknum", mParkData.getParkNum());
											intent.putExtra("garagename", mGarageData.getGarageName());
											intent.putExtra("stall", opratorStall);
											intent.putExtra("berthid", berthId);
											startActivity(intent);
										}
									}).setNegativeButton("", new OnClickListener() {
										@Override
										public void onClick(View v) {
											// 取消按钮无操作
											
										}
									}).show();
						}
					}
				}
			}
		}
	};
}
