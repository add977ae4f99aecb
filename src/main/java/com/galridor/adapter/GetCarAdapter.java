/*
 * Fills each list row with one parked car's record and, when the row's button is tapped, runs a
 * chain of requests that lowers that car's berth. After a spoken prompt and a confirmation dialog,
 * the chain goes queryOperationDistance, queryGarageObject (which checks the distance and opens
 * the loading dialog adl), submitStall, then polling through queryGarageStatus and, for garages
 * whose garageClass is not "CS", queryBerthStatus. Each step starts the next from its HTTP success
 * callback, so they run in that order and share opratorDistance, garageClass, adl, opratorStall
 * and the two poll counters. Polling threads sleep, then post back through a Handler, and stop at
 * a count cap or when this adapter's activity leaves the foreground.
 */
package com.galridor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.galridor.application.YTCApplication;
import com.galridor.listener.RequestFinishListener;
import com.galridor.model.GetCarModel;
import com.galridor.tcds.MainActivity;
import com.galridor.tcds.R;
import com.galridor.ui.AlertDialog;
import com.galridor.ui.AlertDialogLoading;
import com.galridor.ui.AlertDialogMsg;
import com.galridor.utils.ActivityTaskManager;
import com.galridor.utils.Constance;
import com.galridor.utils.HttpUtils;
import com.galridor.utils.Tools;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCarAdapter extends BaseAdapter {

    /**
     * Used for inflating rows, reading stored login values, building dialogs and starting
     * activities. The expired-login branch casts it to Activity, so it must be one.
     */
    private Context mContext;
    /**
     * Backing list read by position in getCount, getItem and getView. The click listeners read it
     * again when tapped, so the row data at that position must still be there then.
     */
    private List<GetCarModel.DataBean> mDatas;
    private int queryBerthCount = 0; // 查询车位状态次数
    private int queryGarageCount = 0;// 查询车库状态次数
    private TimerTask task;
    private final Timer timer = new Timer();
    /**
     * Set from the "operatordistance" field in queryOperationDistance and compared with the
     * computed distance in queryGarageObject. Until a successful response sets it, it is 0.
     */
    private int opratorDistance; // 可操作距离
    /**
     * Created in queryGarageObject and reused by submitStall, queryGarageStatus and
     * queryBerthStatus. Those methods dereference it, so they rely on queryGarageObject having run
     * first.
     */
    private AlertDialogLoading adl;
    /**
     * Berth number set in queryGarageObject and spoken in submitStall's success callback.
     */
    private String opratorStall;// 正在操作几号车位
    /**
     * Class name of the owning context without its hash suffix, passed to isForeground by both
     * polling threads.
     */
    private String activityName;
    /**
     * Filled from the garage lookup in queryGarageObject. queryGarageStatus reads it to choose
     * whether garage status alone ends the operation ("CS") or berth polling follows.
     */
    String garageClass;

    public GetCarAdapter(Context mContext, List<GetCarModel.DataBean> datas) {
        this.mContext = mContext;
        this.mDatas = datas;
        String contextName = mContext.toString();
        // Strips the identity hash from the default Object.toString() form, e.g.
        // "com.galridor.tcds.XActivity@4f2a1c" becomes "com.galridor.tcds.XActivity". The polling threads
        // compare this name with the foreground activity. A context whose toString() has no "@"
        // makes lastIndexOf return -1, and substring then throws StringIndexOutOfBoundsException.
        activityName = contextName.substring(0, contextName.lastIndexOf("@"));
    }

    @Override
    public int getCount() {
        // Row count follows the backing list, so an empty list shows no rows and no buttons.
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are only stable while the list order is
        // unchanged.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // 每次都重新加载布局
        if (holder == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_getcar, null);
            holder.tv_parkname = (TextView) convertView
                    .findViewById(R.id.item_getcar_tv_parkname);
            holder.tv_parkaddress = (TextView) convertView
                    .findViewById(R.id.item_getcar_tv_parkaddress);
            holder.tv_parkarea = (TextView) convertView
                    .findViewById(R.id.item_getcar_tv_parkarea);
            holder.tv_parkstall = (TextView) convertView
                    .findViewById(R.id.item_getcar_tv_parkstall);
            holder.tv_carno = (TextView) convertView
                    .findViewById(R.id.item_getcar_tv_carno);
            holder.tv_countdown = (TextView) convertView
                    .findViewById(R.id.tv_countdown);
            holder.tv_stoptime = (TextView) convertView
                    .findViewById(R.id.item_getcar_tv_stoptime);
            holder.tv_iselec = (TextView) convertView
                    .findViewById(R.id.item_getcar_tv_iselec);
            holder.tv_checkelec = (TextView) convertView
                    .findViewById(R.id.item_getcar_tv_checkelec);
            holder.btn_getcar = (Button) convertView
                    .findViewById(R.id.item_getcar_btn_getcar);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // All display fields are reset on every call, so the row always shows the record at this
        // position.
        holder.tv_parkname.setText(mDatas.get(position).getPark());
        holder.tv_parkaddress.setText(mDatas.get(position).getAddress());
        holder.tv_parkarea.setText(mDatas.get(position).getGarage());
        holder.tv_parkstall.setText(mDatas.get(position).getBerthNo());
        holder.tv_carno.setText(mDatas.get(position).getLicense());
        holder.tv_stoptime.setText(mDatas.get(position).getArriveTime());
        // A charge flag of 0 shows "否" and every other value, for example 1, shows "是".
        holder.tv_iselec.setText(mDatas.get(position).getEnableCharge() == 0 ? "否"
                : "是");

        // 倒计时
        holder.tv_countdown.setText(Tools.secToTime((int) mDatas.get(position)
                .getCount()));
        // position is final and captured, so each button acts on the record of the row it was
        // built for.
        holder.btn_getcar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the safety warning when the confirmation opens, so the user hears it
                // before the dialog's own text is read.
                YTCApplication.startTts("请确保车库在您的可视范围内，并确认无任何安全隐患");
                new AlertDialog(mContext).builder()
                        .setTitle("是否下放"+mDatas.get(position).getBerthNo()+"车位")
                        .setMsg("请确保车库在您的可视范围内，并确认无任何安全隐患")
                        .setPositiveButton("", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Confirming starts the chain with this row's garage number, berth
                                // number and berth id. queryOperationDistance then passes all
                                // three along to later steps.
                                queryOperationDistance(mDatas.get(position)
                                                .getGarageNum(),
                                        mDatas.get(position).getBerthNo(),
                                        mDatas.get(position).getBerthId());

                            }
                        }).setNegativeButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
            }
        });
        return convertView;
    }

    /**
     * Holds the row's view references so getView can fill them without repeated lookups once a
     * holder is attached with setTag.
     */
    class Holder {
        TextView tv_parkname;
        TextView tv_parkaddress;
        TextView tv_parkarea;
        TextView tv_parkstall;
        TextView tv_carno;
        TextView tv_countdown;
        TextView tv_stoptime;
        TextView tv_iselec;
        TextView tv_checkelec;
        Button btn_getcar;
    }

    /**
     * 车位操作
     *
     * @param operate 操作类型
     * @param garageNum 车库编号
     */
    private void submitStall(final int operate, final String garageNum, final String berthId) {
        // Sends the berth id and operate code with the stored userNum and token; this class only
        // ever calls it with operate 2. Success starts garage polling, and failure maps the
        // server's "ret" code to a message.
        RequestParams params = new RequestParams();
        params.put("userNum", Tools.getString(mContext, "userNum"));
        params.put("token", Tools.getString(mContext, "token"));
        params.put("berthId", berthId);
        params.put("operate", operate);
        HttpUtils.AsyncHttpGet(new RequestFinishListener() {
            @Override
            public void onsuccess(String json) {
                // Uses opratorStall, which queryGarageObject assigns right after issuing this
                // request, so it already holds the berth number by the time the response arrives.
                YTCApplication.startTts("正在下放" + opratorStall + "号车位");
                // Both counters go back to 0 here, so each new operation gets the full polling
                // allowance no matter how an earlier one ended.
                queryBerthCount = 0;
                queryGarageCount = 0;
                queryGarageStatus(garageNum, berthId);
            }

            @Override
            public void onFail(String json) {
                // Dismisses the loading dialog before any error is shown, including the
                // network-error and JSON-parse paths.
                adl.setDismiss();
                if (json != null) {
                    try {
                        JSONObject obj = new JSONObject(json);
                        // Codes 1 to 13 each speak and show their own message; 100 to 102 use the
                        // expired-login dialog, 500 a system-error toast, and anything else a
                        // toast built from "msg" and "ret".
                        switch (obj.getInt("ret")) {
                            case 1:
                                YTCApplication.startTts("操作失败，非法的操作类型");
                                new AlertDialogMsg(mContext).builder()
                                        .setMsg("操作失败，非法的操作类型").show();
                                break;
                            case 2:
                                YTCApplication.startTts("操作失败，要操作的车位不存在");
                                new AlertDialogMsg(mContext).builder()
                                        .setMsg("操作失败，要操作的车位不存在").show();
                                break;
                            case 3:
                                YTCApplication.startTts("操作失败，车已经下放到位");
                                new AlertDialogMsg(mContext).builder()
                                        .setMsg("操作失败，车已经下放到位").show();
                                break;
                            case 4:
                                YTCApplication.startTts("操作失败，车库故障中");
                                new AlertDialogMsg(mContext).builder()
                                        .setMsg("操作失败，车库故障中").show();
                                break;
                            case 5:
                                YTCApplication.startTts("操作失败，车库运行中");
                                new AlertDialogMsg(mContext).builder()
                                        .setMsg("操作失败，车库运行中").show();
                                break;
                            case 6:
                                YTCApplication.startTts("操作失败，专用车位");
                                new AlertDialogMsg(mContext).builder()
                                        .setMsg("操作失败，专用车位").show();
                                break;
                            case 7:
                                YTCApplication.startTts("操作失败，车位被预约");
                                new AlertDialogMsg(mContext).builder()
                                        .setMsg("操作失败，车位被预约").show();
                                break;
                            case 8:
                                YTCApplication.startTts("操作失败，无法连接到车库");
                                new AlertDialogMsg(mContext).builder()
                                        .setMsg("操作失败，无法连接到车库").show();
                                break;
                            case 9:
                                YTCApplication.startTts("操作失败，车库正在存车或取车中，请稍候重试");
                                new AlertDialogMsg(mContext).builder()
                                        .setMsg("操作失败，车库正在存车或取车中，请稍候重试").show();
                                break;
                            case 10:
                                YTCApplication.startTts("操作失败，车位无车，不能取车");
                                new AlertDialogMsg(mContext).builder()
                                        .setMsg("操作失败，车位无车，不能取车").show();
                                break;
                            case 11:
                                YTCApplication.startTts("操作失败，车位上有车，不能存车");
                                new AlertDialogMsg(mContext).builder()
                                        .setMsg("操作失败，车位上有车，不能存车").show();
                                break;
                            case 12:
                                YTCApplication.startTts("操作失败，升降平台有车不能取车");
                                new AlertDialogMsg(mContext).builder()
                                        .setMsg("操作失败，升降平台有车不能取车").show();
                                break;
                            case 13:
                                YTCApplication.startTts("操作失败，升降平台无车不能存车");
                                new AlertDialogMsg(mContext).builder()
                                        .setMsg("操作失败，升降平台无车不能存车").show();
                                break;
                            case 100:
                            case 101:
                            case 102:
                                // Casts mContext to Activity, so this branch needs the adapter to
                                // have been built with an Activity.
                                Tools.showDialog((Activity) mContext, "登录信息已过期，请重新登录");
                                break;
                            case 500:
                                Tools.shortToast(mContext, "失败，系统错误");
                                break;
                            default:
                                // The message and code are joined with no separator; "msg" "busy"
                                // with "ret" 42 shows "失败:busy42".
                                Tools.shortToast(mContext,
                                        "失败:" + obj.getString("msg") + obj.getInt("ret"));
                                break;
                        }
                    } catch (JSONException e) {
                        // A body that cannot be parsed or lacks "ret" is only logged; the loading
                        // dialog is already dismissed and no message is shown.
                        e.printStackTrace();
                    }
                } else {
                    Tools.shortToast(mContext, "网络异常");
                }

            }
        }, Constance.PUTDOWNGARAGE, params);
    }

    /**
     * Builds a fresh Handler and worker thread on every call. The worker waits, then posts arg1 0,
     * and the handler makes one garage-status request. A status 1 reply calls this method again,
     * which chains polls without resetting queryGarageCount.
     */
    private void queryGarageStatus(final String garageNum, final String berthId) {
        // The no-argument Handler binds to the Looper of the thread that calls this method.
        // handleMessage, and with it the request and dialog updates, runs there rather than on the
        // sleeping worker.
        final Handler m_handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.arg1 == 0) {
                    // The cap counts polls since submitStall reset the counter. At 5000 ms per
                    // poll, 60 polls is roughly 300 seconds before the failure message.
                    if (queryGarageCount < 60) {
                        RequestParams params = new RequestParams();
                        params.put("userNum", Tools.getString(mContext, "userNum"));
                        params.put("token", Tools.getString(mContext, "token"));
                        params.put("garageNum", garageNum);
                        HttpUtils.AsyncHttpGet(new RequestFinishListener() {
                            @Override
                            public void onsuccess(String json) {
                                if (json != null) {
                                    try {
                                        JSONObject object = new JSONObject(json)
                                                .getJSONObject("data");
                                        // Status 1 schedules another poll, status 2 ends garage
                                        // polling, and status 3 reports a fault. Any other value
                                        // ends the chain with no message and leaves the loading
                                        // dialog open.
                                        if (object.getInt("status") == 1) {
                                            queryGarageStatus(garageNum, berthId);
                                        } else if (object.getInt("status") == 2) {
                                            // For "CS" garages the garage reaching status 2
                                            // completes the operation. For every other class the
                                            // berth itself is polled through queryBerthStatus.
                                            if(garageClass.equals("CS")){
                                                YTCApplication.startTts("车位下放完成，请您于50秒内离开车库,超过50秒后车库可能会随时运行");
                                                adl.setBg(R.drawable.getcar)
                                                        .setMsg("车位下放完成，请您于50秒内离开车库,超过50秒后车库可能会随时运行").show();
                                                // Enables the OK button, which queryGarageObject
                                                // created disabled. setOkButton then replaces its
                                                // empty placeholder listener.
                                                adl.setOkButtonEnable(true);
                                                adl.setOkButton("完成取车",
                                                        new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                // Closes every tracked activity and then starts
                                                                // MainActivity, so the user returns to a fresh main
                                                                // screen.
                                                                ActivityTaskManager.getInstance().closeAllActivity();
                                                                mContext.startActivity(new Intent(mContext, MainActivity.class));
                                                                adl.setDismiss();
                                                            }
                                                        });
                                            }else{
                                                queryBerthStatus(berthId);
                                            }

                                        } else if (object.getInt("status") == 3) {
                                            YTCApplication.startTts("车库故障，请联系管理员");
                                            adl.setDismiss();
                                            new AlertDialogMsg(mContext).builder()
                                                    .setMsg("车库故障，请联系管理员").show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onFail(String json) {
                                adl.setDismiss();
                                if (json != null) {
                                    try {
                                        JSONObject object = new JSONObject(json)
                                                .getJSONObject("data");
                                        // On failure the "msg" inside "data" is both spoken and
                                        // shown.
                                        YTCApplication.startTts(object.getString("msg"));
                                        new AlertDialogMsg(mContext).builder()
                                                .setMsg(object.getString("msg"))
                                                .show();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    YTCApplication.startTts("车库状态查询失败");
                                    new AlertDialogMsg(mContext).builder()
                                            .setMsg("车库状态查询失败").show();
                                }
                            }
                        }, Constance.QUERYGARAGESTATUS, params);
                    } else {
                        // Reached once queryGarageCount hits 60. The dialog is dismissed and the
                        // failure is both spoken and shown.
                        adl.setDismiss();
                        YTCApplication.startTts("车库状态查询失败");
                        new AlertDialogMsg(mContext).builder().setMsg("车库状态查询失败").show();
                    }

                }

            }

            ;
        };

        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // arg1 0 is the only value either handler acts on.
                    Message msg = m_handler.obtainMessage();
                    msg.arg1 = 0;
                    // The foreground check runs before the sleep. If this adapter's activity is
                    // not in front, no message is sent and the polling chain ends.
                    if (ActivityTaskManager.getInstance().isForeground(mContext, activityName)) {
                        try {
                            Thread.sleep(5000);
                            m_handler.sendMessage(msg);
                            // The counter rises only after the message is posted, so a poll that
                            // was never sent does not use up the allowance.
                            queryGarageCount++;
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
     * Polls the berth at 1500 ms intervals until "positionStatus" is 2, then turns the loading
     * dialog into a completion dialog. Other values poll again through a new call.
     */
    private void queryBerthStatus(final String berthId) {
        final Handler m_handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.arg1 == 0) {
                    // With <= the cap allows counts 0 to 10, at most 11 berth requests, or about
                    // 16.5 seconds of polling.
                    if (queryBerthCount <= 10) {
                        RequestParams params = new RequestParams();
                        params.put("berthId", berthId);
                        HttpUtils.AsyncHttpGet(new RequestFinishListener() {
                            @Override
                            public void onsuccess(String json) {
                                try {
                                    // Unlike the garage poll this sends no userNum or token and
                                    // does not check json for null before parsing it.
                                    JSONObject object = new JSONObject(json).getJSONObject("data");
                                    if (object.getInt("positionStatus") == 2) {
                                        // The message is set without show(); adl.show() further
                                        // down displays the dialog once the buttons are set up.
                                        adl.setBg(R.drawable.getcar)
                                                .setMsg("车位下放完成，请您于50秒内离开车库");
                                        adl.setOkButtonEnable(true);
                                        adl.setOkButton("完成取车",
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        ActivityTaskManager.getInstance().closeAllActivity();
                                                        mContext.startActivity(new Intent(mContext, MainActivity.class));
                                                    }
                                                });
                                        // The stop button cancels every pending request through
                                        // HttpUtils.cancelAllRequests(true); it does not dismiss
                                        // the dialog itself.
                                        adl.setStopButton("放弃取车", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                HttpUtils.cancelAllRequests(true);
                                            }
                                        });
                                        adl.show();
                                    } else {
                                        queryBerthStatus(berthId);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFail(String json) {
                                adl.setDismiss();
                                if (json != null) {
                                    try {
                                        JSONObject object = new JSONObject(json)
                                                .getJSONObject("data");
                                        YTCApplication.startTts(object.getString("msg"));
                                        new AlertDialogMsg(mContext).builder()
                                                .setMsg(object.getString("msg"))
                                                .show();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    YTCApplication.startTts("车位状态查询失败");
                                    new AlertDialogMsg(mContext).builder()
                                            .setMsg("车位状态查询失败").show();
                                }
                            }
                        }, Constance.QUERYBERTHSTATUS, params);
                    } else {
                        // The cap failure is shown only when this adapter's context is the top
                        // activity, compared by reference.
                        if (ActivityTaskManager.getInstance().getTopActivity() == mContext) {
                            adl.setDismiss();
                            YTCApplication.startTts("车位状态查询失败");
                            new AlertDialogMsg(mContext).builder().setMsg("车位状态查询失败").show();
                        }
                    }

                }

            }

            ;
        };

        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Message msg = m_handler.obtainMessage();
                    msg.arg1 = 0;
                    if (ActivityTaskManager.getInstance().isForeground(mContext, activityName)) {
                        try {
                            Thread.sleep(1500);
                            m_handler.sendMessage(msg);
                            queryBerthCount++;
                            // Berth polls also advance queryGarageCount, so both counters keep
                            // growing while the berth is being polled.
                            queryGarageCount++;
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
     * Looks up the garage's class and coordinates. The operation proceeds only when the computed
     * distance is below opratorDistance.
     */
    private void queryGarageObject(final String garageNum, final String berthNum, final String berthId) {
        RequestParams params = new RequestParams();
        // userNum and token are added only when a userNum is stored, so the lookup also runs
        // without a login.
        if(!TextUtils.isEmpty(Tools.getString(mContext, "userNum"))){
            params.put("userNum", Tools.getString(mContext, "userNum"));
            params.put("token", Tools.getString(mContext, "token"));
        }
        params.put("garageNum", garageNum);
        params.put("phoneClass", "Android");
        HttpUtils.AsyncHttpGet(new RequestFinishListener() {
            @Override
            public void onsuccess(String json) {
                try {
                    JSONObject object = new JSONObject(json).getJSONObject("data");
                    // garageClass must be set here before queryGarageStatus reads it on a status 2
                    // reply.
                    garageClass = object.getString("garageClass");
                    // 计算距离是否符合操作
                    double distance = Tools.gps2m(object.getDouble("latitude"),
                            object.getDouble("longitude"));
                    // The comparison is strict. With opratorDistance still 0, a computed distance
                    // of 0 or more fails it and the too-far toast is shown.
                    if (distance < opratorDistance) {
                        // A new dialog replaces any earlier adl, so later steps update the dialog
                        // for the current operation.
                        adl = new AlertDialogLoading(mContext);
                        // The cancel button cancels all pending requests started through
                        // HttpUtils.
                        adl.builder().setCancelButton("取消取车", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                HttpUtils.cancelAllRequests(true);
                            }
                        });
                        // OK stays disabled while the berth is being lowered. The completion
                        // branches enable it and replace its empty listener.
                        adl.setOkButtonEnable(false);
                        adl.setBg(R.drawable.putdown_car);
                        adl.setOkButton("确定取车",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                }).show();
                        // Starts the operation with operate code 2. opratorStall is set right
                        // after, but before the asynchronous reply reads it.
                        submitStall(2, garageNum, berthId);
                        opratorStall = berthNum;
                    } else {
                        Tools.shortToast(mContext, "距离停车场太远，请到停车场附近操作");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String json) {
                if (json != null) {
                    try {
                        JSONObject obj = new JSONObject(json);
                        // Only "ret" 1 and 500 have fixed messages; any other code shows the
                        // server's "msg" and the code together.
                        switch (obj.getInt("ret")) {
                            case 1:
                                Tools.shortToast(mContext, "查找失败，车库不存在");
                                break;
                            case 500:
                                Tools.shortToast(mContext, "失败，系统错误");
                                break;
                            default:
                                Tools.shortToast(mContext,
                                        "失败:" + obj.getString("msg") + obj.getInt("ret"));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Tools.shortToast(mContext, "网络异常");
                }

            }
        }, Constance.QUERYGARAGEBYID, params);
    }

    /**
     * First step of the chain: fetches the allowed operating distance for the garage. Both the
     * success path and a failure that carries a body continue to queryGarageObject.
     */
    private void queryOperationDistance(final String garageNum, final String berthNum, final String berthId) {
        RequestParams params = new RequestParams();
        if(!TextUtils.isEmpty(Tools.getString(mContext, "userNum"))){
            params.put("userNum", Tools.getString(mContext, "userNum"));
            params.put("token", Tools.getString(mContext, "token"));
        }
        // This request sends the garage number under "garage", while the other requests use
        // "garageNum".
        params.put("garage", garageNum);
        HttpUtils.AsyncHttpGet(new RequestFinishListener() {
            @Override
            public void onsuccess(String json) {
                try {
                    JSONObject object = new JSONObject(json).getJSONObject("data");
                    if (json != null) {
                        // Must be stored before queryGarageObject runs, because its success
                        // callback compares against this field.
                        opratorDistance = object.getInt("operatordistance");
                        queryGarageObject(garageNum, berthNum, berthId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String json) {
                if (json != null) {
                    // A failure body still continues to the garage lookup, and opratorDistance
                    // keeps whatever value it already had.
                    queryGarageObject(garageNum, berthNum, berthId);
                } else {
                    Tools.shortToast(mContext, "网络异常");
                }
            }
        }, Constance.QUERYOPERATORDISTANCE, params);
    }

}
