/*
 * Binds a list of parking-appointment records to list rows, shows a per-row countdown to each
 * expected arrival time, and runs the action behind each row's button. The constructor's flag sets
 * the mode for every row: 1 cancels the booking after a confirm dialog, 2 runs the chain that
 * lowers the berth, and 3 only labels the button. The lowering chain goes queryOperationDistance,
 * then queryGarageObject, then submitStall, then repeated queryGarageStatus calls that hand off to
 * repeated queryBerthStatus calls, which finally open StopConfirmActivity. The steps pass state
 * through the fields adl, opratorDistance, garageClass and the two poll counters rather than
 * through arguments. Polling halts whenever the screen named by activityName is no longer in the
 * foreground.
 */
package com.galridor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.galridor.application.YTCApplication;
import com.galridor.listener.RequestFinishListener;
import com.galridor.model.CurrentAppointModel;
import com.galridor.tcds.R;
import com.galridor.tcds.StopConfirmActivity;
import com.galridor.ui.AlertDialog;
import com.galridor.ui.AlertDialogLoading;
import com.galridor.ui.AlertDialogMsg;
import com.galridor.utils.ActivityTaskManager;
import com.galridor.utils.Constance;
import com.galridor.utils.HttpUtils;
import com.galridor.utils.Tools;

import java.text.ParseException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrentAppointAdapter extends BaseAdapter {
    private Context mContext;
    private List<CurrentAppointModel.DataBean> mParkDatas;
    /**
     * Fixed at construction and shared by all rows: 1, 2 or 3 choose the button text and click
     * behaviour. Any other value keeps the layout's own button text, and a click then does
     * nothing.
     */
    private int flag;
    /**
     * Only ever 1 in this class; TimeCount writes to its TextView only while it is 1.
     */
    private int type = 1;
    private TimeCount time;
    /**
     * Allowed operating distance, stored from the server reply in queryOperationDistance and
     * compared with the Tools.gps2m result in queryGarageObject; it stays 0 until a reply
     * succeeds.
     */
    private int opratorDistance;
    private int opratorStall;
    /**
     * Poll counters, both reset to 0 in submitStall's success callback before polling starts. The
     * worker threads raise them after each message is sent; the handlers stop at 60 garage rounds
     * and 20 berth rounds.
     */
    private int queryBerthCount = 0;
    private int queryGarageCount = 0;
    /**
     * Filled from the garage lookup in queryGarageObject; "CS" takes the manual-confirm path, and
     * the value is forwarded to StopConfirmActivity as the garageClass extra.
     */
    String garageClass;

    /**
     * One loading dialog shared by the whole lowering chain: created on the confirm click,
     * replaced in the non-CS branch, and dismissed by whichever step ends the chain.
     */
    private AlertDialogLoading adl;

    private boolean isload;
    /**
     * Context class name without the hash part, which the poll threads pass to ActivityTaskManager
     * to ask whether that screen is still in the foreground.
     */
    private String activityName;

    /**
     * The list is held by reference, so later changes to the caller's list appear on the next
     * getCount and getView.
     */
    public CurrentAppointAdapter(Context mContext, List<CurrentAppointModel.DataBean> mParkDatas, int flag) {
        this.mContext = mContext;
        this.mParkDatas = mParkDatas;
        this.flag = flag;
        // Object.toString() gives "ClassName@hash", for example
        // "com.galridor.tcds.MainActivity@4a3b2c". Cutting at the last "@" leaves
        // "com.galridor.tcds.MainActivity". If the string had no "@", lastIndexOf would return -1 and
        // substring(0, -1) would throw.
        String className = mContext.toString();
        int i = className.lastIndexOf("@");
        activityName = className.substring(0, i);
    }

    @Override
    public int getCount() {
        return mParkDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mParkDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes if the list is reordered.
        return position;
    }

    /**
     * Builds a fresh row on each call, fills it from the item at position, starts a countdown to
     * that item's arrival time, and wires the button according to flag.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // Each row is always inflated anew
        if (true) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_current_appoint, null);

            holder.tv_parkname = (TextView) convertView.findViewById(R.id.tv_parkname);
            holder.tv_parkaddress = (TextView) convertView.findViewById(R.id.tv_parkaddress);
            // The holder names and layout ids differ: tv_carplate is found by tv_carplate1 and
            // tv_appointtime by tv_parktime.
            holder.tv_carplate = (TextView) convertView.findViewById(R.id.tv_carplate1);
            holder.tv_appointtime = (TextView) convertView.findViewById(R.id.tv_parktime);
            holder.tv_parkarea = (TextView) convertView.findViewById(R.id.tv_parkarea);
            holder.tv_parkno = (TextView) convertView.findViewById(R.id.tv_parkno);
            holder.tv_parkelec = (TextView) convertView.findViewById(R.id.tv_parkelec);
            holder.tv_countdown = (TextView) convertView.findViewById(R.id.tv_countdown);
            holder.btn_save = (Button) convertView.findViewById(R.id.btn_save);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Seconds left until arrival; it stays 0 when the arrival string can't be parsed.
        long remaining = 0;
        try {
            // The stamp is divided by 1000, so it is treated as milliseconds. Example: an arrival
            // ten minutes ahead gives end_time minus now = 600, and the timer below runs for
            // 600000 ms; a past arrival gives a negative value.
            long dateToStamp = Tools.dateToStamp(mParkDatas.get(position).getWillArriveTime());
            long end_time = dateToStamp / 1000;
            remaining = end_time - (int) (System.currentTimeMillis() / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A new timer is started on every getView call. The field keeps only the timer started
        // last; each timer stops itself once its row has left the window (see onTick).
        time = new TimeCount(mContext, remaining * 1000, 1000, holder.tv_countdown);
        time.start();
        // Appending "" turns each value into a String for setText, so a null value shows as the
        // text null; the address alone is passed as it is.
        holder.tv_parkname.setText(mParkDatas.get(position).getParkName() + "");
        holder.tv_carplate.setText(mParkDatas.get(position).getLicense() + "");
        holder.tv_appointtime.setText(mParkDatas.get(position).getCreateTime() + "");
        holder.tv_parkaddress.setText(mParkDatas.get(position).getParkAddress());
        holder.tv_parkarea.setText(mParkDatas.get(position).getGarageName() + "");
        holder.tv_parkno.setText(mParkDatas.get(position).getSpace() + "");

        // Labels read cancel booking, one-tap park and one-tap retrieve; only flags 1 and 2 get
        // behaviour in the click handler below.
        if (flag == 1) {
            holder.btn_save.setText("取消预约");
        } else if (flag == 2) {
            holder.btn_save.setText("一键存车");
        } else if (flag == 3) {
            holder.btn_save.setText("一键取车");
        }

        // position is captured when the row is bound, and the item is read from mParkDatas again
        // only when a dialog button is pressed.
        holder.btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag == 1) {
                    new AlertDialog(mContext).builder().setTitle("取消订单")
                            .setMsg("确定要取消当前预约订单吗")
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Sends the row's order number; the outcome is only reported,
                                    // and the list itself is not changed here.
                                    cancelBerthOrder(mParkDatas.get(position).getOrderSn());
                                }
                            })
                            .setNegativeButton("", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();
                } else if (flag == 2) {
                    // The safety warning is spoken before the dialog appears, and the same text is
                    // the dialog's message.
                    YTCApplication.startTts("请确保车库在您的可视范围内，并确认无任何安全隐患");
                    new AlertDialog(mContext).builder()
                            .setTitle("是否下放" + mParkDatas.get(position).getSpace() + "车位")
                            .setMsg("请确保车库在您的可视范围内，并确认无任何安全隐患")
                            .setPositiveButton("", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The later steps dismiss or rebuild adl, so it has to exist
                                    // before the first reply callback of this chain runs.
                                    queryOperationDistance(position);
                                    adl = new AlertDialogLoading(mContext);
                                    // Only the background is set here; the dialog is shown later
                                    // by queryGarageObject, and only in the CS branch.
                                    adl.builder().setBg(R.drawable.putdown);
                                }
                            })
                            .setNegativeButton("", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).show();
                }
            }
        });
        return convertView;
    }

    /**
     * Asks the server to lower the row's berth (operate 1). On success it announces the berth
     * number, resets both poll counters and starts garage polling; on failure it closes the
     * loading dialog and turns the ret code into a message.
     */
    private void submitStall(final int position) {
        RequestParams params = new RequestParams();
        params.put("userNum", Tools.getString(mContext, "userNum"));
        params.put("token", Tools.getString(mContext, "token"));
        params.put("berthId", mParkDatas.get(position).getBerthId());
        params.put("operate", 1);

        HttpUtils.AsyncHttpGet(new RequestFinishListener() {
            @Override
            public void onsuccess(String response) {
                YTCApplication.startTts("正在下放" + mParkDatas.get(position).getSpace() + "号车位");
                queryBerthCount = 0;
                queryGarageCount = 0;
                queryGarageStatus(position);
            }

            @Override
            public void onFail(String response) {
                // Dismissed before parsing, so a reply with no readable ret leaves neither a
                // dialog nor any message.
                adl.setDismiss();
                if (response != null) {
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(response);
                        // Codes 1 to 13 are both spoken and shown in a message dialog; 500 and
                        // unknown codes only toast, and 100 to 102 mean the login has expired.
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
                            case 500:
                                Tools.shortToast(mContext, "失败，系统错误");
                                break;
                            case 100:
                            case 101:
                            case 102:
                                // The cast needs mContext to be an Activity; any other Context
                                // throws ClassCastException here.
                                Tools.showDialog((Activity) mContext, "登录信息已过期，请重新登录");
                                break;
                            default:
                                // Message text and code are joined with no separator: ret 42 with
                                // msg x shows 失败，x42.
                                Tools.shortToast(mContext, "失败，" + obj.getString("msg") + obj.getInt("ret"));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A null response is taken as a network failure.
                    Tools.shortToast(mContext, "网络异常");
                }
            }
        }, Constance.PUTDOWNGARAGE, params);
    }

    //查询车库状态
    private void queryGarageStatus(final int position) {
        // new Handler() binds to the Looper of the thread that calls this method, so handleMessage
        // and the next request run on that thread, not on the worker below; that thread must have
        // a Looper.
        final Handler m_handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // The worker below always sets arg1 to 0; any other value would be ignored.
                if (msg.arg1 == 0) {
                    // 60 rounds at least 5 s apart give roughly five minutes of waiting before the
                    // failure message.
                    if (queryGarageCount < 60) {
                        RequestParams params = new RequestParams();
                        params.put("userNum", Tools.getString(mContext, "userNum"));
                        params.put("token", Tools.getString(mContext, "token"));
                        params.put("garageNum", mParkDatas.get(position).getGarageNum());

                        HttpUtils.AsyncHttpGet(new RequestFinishListener() {
                            @Override
                            public void onsuccess(String response) {
                                if (response != null) {
                                    try {
                                        JSONObject object = new JSONObject(response);
                                        JSONObject data = object.getJSONObject("data");
                                        // A status of 1 means keep polling the garage, 2 moves on
                                        // to berth polling, and 3 closes the loading dialog and
                                        // reports a fault. Any other status ends the chain with
                                        // the loading dialog still shown.
                                        if (data.getInt("status") == 1) {
                                            // Each round builds a new Handler and a new thread;
                                            // the shared counter, not the call depth, bounds the
                                            // loop.
                                            queryGarageStatus(position);
                                        } else if (data.getInt("status") == 2) {
                                            queryBerthStatus(position);
                                        } else if (data.getInt("status") == 3) {
                                            adl.setDismiss();
                                            YTCApplication.startTts("车库故障，请联系管理员");
                                            new AlertDialogMsg(mContext).builder()
                                                    .setMsg("车库故障，请联系管理员").show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onFail(String response) {
                                // A failed request ends the chain at once, with no retry.
                                adl.setDismiss();
                                YTCApplication.startTts("车库状态查询失败");
                                new AlertDialogMsg(mContext).builder()
                                        .setMsg("车库状态查询失败").show();
                            }
                        }, Constance.QUERYGARAGESTATUS, params);
                    } else {
                        adl.setDismiss();
                        YTCApplication.startTts("车库状态查询失败");
                        new AlertDialogMsg(mContext).builder()
                                .setMsg("车库状态查询失败").show();
                    }
                }

            }

        };

        try {
            // Sleeps off the calling thread, then posts the message. If the screen is not in the
            // foreground, no message is sent and polling stops silently, leaving adl as it was.
            new Thread(new Runnable() {
                public void run() {

                    Message msg = m_handler.obtainMessage();
                    msg.arg1 = 0;
                    if (ActivityTaskManager.getInstance().isForeground(mContext, activityName)) {
                        try {
                            Thread.sleep(5000);
                            m_handler.sendMessage(msg);
                            // Counts each round that was sent; the handler compares this with 60.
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
     * Polls the berth until positionStatus is 2, then opens StopConfirmActivity with the row's
     * park, garage and berth details and closes the loading dialog. It is built like
     * queryGarageStatus, with its own Handler and worker thread each round, but sends only
     * berthId, waits 1.5 s per round and gives up after 20 rounds, about 30 s.
     */
    private void queryBerthStatus(final int position) {
        final Handler m_handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (msg.arg1 == 0) {
                    if (queryBerthCount < 20) {
                        RequestParams params = new RequestParams();
                        params.put("berthId", mParkDatas.get(position).getBerthId());

                        HttpUtils.AsyncHttpGet(new RequestFinishListener() {
                            @Override
                            public void onsuccess(String response) {
                                try {
                                    JSONObject object = new JSONObject(response);
                                    JSONObject data = object.getJSONObject("data");
                                    // Any other value polls again; a reply without data or
                                    // positionStatus throws JSONException and ends polling with
                                    // the dialog still shown.
                                    if (data.getInt("positionStatus") == 2) {
                                        Intent intent = new Intent(mContext, StopConfirmActivity.class);
                                        intent.putExtra("parkname", mParkDatas.get(position).getParkName());
                                        intent.putExtra("garagename", mParkDatas.get(position).getGarageName());
                                        intent.putExtra("berthspace", opratorStall);
                                        intent.putExtra("garageNum", mParkDatas.get(position).getGarageNum());
                                        intent.putExtra("berthid", mParkDatas.get(position).getBerthId());
                                        intent.putExtra("berthspace", mParkDatas.get(position).getSpace());
                                        // garageClass comes from the queryGarageObject reply
                                        // earlier in this chain.
                                        intent.putExtra("garageClass", garageClass);
                                        mContext.startActivity(intent);
                                        adl.setDismiss();
                                    } else {
                                        queryBerthStatus(position);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFail(String response) {
                                adl.setDismiss();
                                if (response != null) {
                                    JSONObject obj = null;
                                    try {
                                        obj = new JSONObject(response);
                                        // Unlike submitStall, these codes are only toasted, not
                                        // spoken.
                                        switch (obj.getInt("ret")) {
                                            case 1:
                                                Tools.shortToast(mContext, "失败，车位 ID 不可为空");
                                                break;
                                            case 2:
                                                Tools.shortToast(mContext, "失败，车位不存在");
                                                break;
                                            case 500:
                                                Tools.shortToast(mContext, "失败，系统错误");
                                                break;
                                            default:
                                                Tools.shortToast(mContext, "失败，" + obj.getString("msg") + obj.getInt("ret"));
                                                break;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    Tools.shortToast(mContext, "网络异常");
                                }
                            }
                        }, Constance.QUERYBERTHSTATUS, params);
                    } else {
                        // Reached once 20 rounds have been sent without seeing positionStatus 2.
                        adl.setDismiss();

                        YTCApplication.startTts("车位状态查询失败");
                        new AlertDialogMsg(mContext).builder()
                                .setMsg("车位状态查询失败").show();
                    }
                }

            }


        };

        try {
            new Thread(new Runnable() {
                public void run() {

                    Message msg = m_handler.obtainMessage();
                    msg.arg1 = 0;
                    Log.d("msg", "run: " + mContext.toString());
                    if (ActivityTaskManager.getInstance().isForeground(mContext, activityName)) {
                        try {
                            // 1.5 s between berth polls, against 5 s between garage polls.
                            Thread.sleep(1500);
                            m_handler.sendMessage(msg);
                            queryBerthCount++;
                            // queryGarageCount also advances here, so it keeps counting across
                            // both polling phases.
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
     * Fetches the garage's class and coordinates, then checks the phone's distance from
     * Tools.gps2m against opratorDistance. Within range, a CS garage gets a dialog whose OK opens
     * StopConfirmActivity directly; any other class gets a new dialog and lowers the berth through
     * submitStall. Out of range it only toasts.
     */
    private void queryGarageObject(final int position) {
        RequestParams params = new RequestParams();
        // Credentials are added only when a user number is stored; the lookup is sent either way.
        if (!TextUtils.isEmpty(Tools.getString(mContext, "userNum"))) {
            params.put("userNum", Tools.getString(mContext, "userNum"));
            params.put("token", Tools.getString(mContext, "token"));
        }
        params.put("garageNum", mParkDatas.get(position).getGarageNum());
        params.put("phoneClass", "Android");
        HttpUtils.AsyncHttpGet(new RequestFinishListener() {
            @Override
            public void onsuccess(String response) {
                JSONObject obj = null;
                try {
                    obj = new JSONObject(response);
                    JSONObject data = obj.getJSONObject("data");
                    garageClass = data.getString("garageClass");
                    double lat = data.getDouble("latitude");
                    double lon = data.getDouble("longitude");
                    double dismin = Tools.gps2m(lat, lon);
                    // Strict comparison: with opratorDistance 120, a distance of 119.9 passes and
                    // 120 does not; while opratorDistance is still 0, only a negative result could
                    // pass.
                    if (dismin < opratorDistance) {
                        // The CS branch reuses the adl made on the confirm click and skips
                        // submitStall and all polling.
                        if (garageClass.equals("CS")) {
                            YTCApplication.startTts("请停好车辆并离开车库后点击确定停车");
                            adl.builder()
                                    .setMsg("请停好车辆并离开车库后点击确定停车").setBg(R.drawable.putdown)
                                    .setCancelButton("取消停车", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    });
                            adl.setOkButton("确定停车", new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(mContext, StopConfirmActivity.class);
                                    intent.putExtra("parkname", mParkDatas.get(position).getParkName());
                                    intent.putExtra("garagename", mParkDatas.get(position).getGarageName());
                                    intent.putExtra("berthspace", mParkDatas.get(position).getSpace());
                                    intent.putExtra("berthid", mParkDatas.get(position).getBerthId());
                                    intent.putExtra("garageNum", mParkDatas.get(position).getGarageNum());
                                    intent.putExtra("garageClass", garageClass);
                                    mContext.startActivity(intent);
                                }
                            }
                            ).show();
                        } else {
                            // A new dialog replaces adl, so every later dismiss in submitStall and
                            // the polls acts on this one.
                            adl = new AlertDialogLoading(mContext);
                            adl.builder().setCancelButton("取消停车", new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                }
                            });
                            // OK is disabled and both listeners are empty, so progress is driven
                            // only by the polling chain.
                            adl.setOkButtonEnable(false);
                            adl.setOkButton("确定停车", new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                }
                            }
                            ).show();
                            // Called after show, so the dialog is up before the lower request goes
                            // out.
                            submitStall(position);
                        }
                    } else {
                        Tools.shortToast(mContext, "距离停车场太远，请到停车场附近操作");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String response) {
                if (response != null) {
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(response);
                        switch (obj.getInt("ret")) {
                            case 1:
                                Tools.shortToast(mContext, "查找失败，车库不存在");
                                break;
                            case 500:
                                Tools.shortToast(mContext, "失败，系统错误");
                                break;
                            default:
                                Tools.shortToast(mContext, "失败:" + obj.getString("msg") + obj.getInt("ret"));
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
     * Reads the allowed operating distance for the row's garage into opratorDistance and then
     * continues to queryGarageObject; a reply without data throws JSONException and ends the chain
     * there.
     */
    private void queryOperationDistance(final int position) {
        RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(Tools.getString(mContext, "userNum"))) {
            params.put("userNum", Tools.getString(mContext, "userNum"));
            params.put("token", Tools.getString(mContext, "token"));
        }
        params.put("garage", mParkDatas.get(position).getGarageNum());

        HttpUtils.AsyncHttpGet(new RequestFinishListener() {
            @Override
            public void onsuccess(String response) {
                JSONObject obj = null;
                try {
                    obj = new JSONObject(response);
                    JSONObject data = obj.getJSONObject("data");
                    if (response != null) {
                        opratorDistance = data.getInt("operatordistance");
                        queryGarageObject(position);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String response) {
                if (response != null) {
                    // A failure that carries a body still proceeds, with opratorDistance keeping
                    // its earlier value, or 0 if never set; only a null reply stops here with a
                    // network message.
                    queryGarageObject(position);
                } else {
                    Tools.shortToast(mContext, "网络异常");
                }
            }
        }, Constance.QUERYOPERATORDISTANCE, params);
    }

    /**
     * Cancels the booking by order number. Success only toasts; failures map ret 1 (no such
     * order), 2 (past the cancel deadline), 500, and 100 to 102 (login expired).
     */
    private void cancelBerthOrder(String orderSN) {
        RequestParams params = new RequestParams();
        params.put("userNum", Tools.getString(mContext, "userNum"));
        params.put("token", Tools.getString(mContext, "token"));
        params.put("orderSn", orderSN);

        HttpUtils.AsyncHttpGet(new RequestFinishListener() {
            @Override
            public void onsuccess(String response) {
                Tools.shortToast(mContext, "成功");
            }

            @Override
            public void onFail(String response) {
                if (response != null) {
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(response);
                        switch (obj.getInt("ret")) {
                            case 1:
                                Tools.shortToast(mContext, "失败，订单不存在");
                                break;
                            case 2:
                                Tools.shortToast(mContext, "失败，超出了预约的取消限制时间，无法取消");
                                break;
                            case 500:
                                Tools.shortToast(mContext, "失败，系统错误");
                                break;
                            case 100:
                            case 101:
                            case 102:
                                Tools.showDialog((Activity) mContext, "登录信息已过期，请重新登录");
                                break;
                            default:
                                Tools.shortToast(mContext, "失败:" + obj.getString("msg") + obj.getInt("ret"));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Tools.shortToast(mContext, "网络异常");
                }
            }
        }, Constance.CANCELBERTHORDER, params);
    }

    /**
     * Countdown tied to one row's TextView, refreshed once a second through Tools.secToTime.
     */
    class TimeCount extends CountDownTimer {
        private Context context;
        private TextView code_btn;

        public TimeCount(Context context, long millisInFuture,
                         long countDownInterval, TextView code) {
            super(millisInFuture, countDownInterval);
            this.context = context;
            if (code != null) {
                code_btn = code;

            }
        }

        @Override
        public void onFinish() {
            // When time runs out, the row shows 0.
            if (type == 1) {
                code_btn.setText("0");
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // A row drawn anew, or one whose screen is destroyed, is detached: its timer ends here.
            if (code_btn.getWindowToken() == null) {
                cancel();
            } else if (type == 1) {
                // The cast applies before the division: 599400 ms becomes 599400 / 1000 = 599
                // seconds for Tools.secToTime.
                code_btn.setText(Tools.secToTime((int) millisUntilFinished / 1000) + "");
            }
        }
    }

    /**
     * Holds the row's views, filled once for each inflated row.
     */
    class Holder {
        TextView tv_parkname;
        TextView tv_parkaddress;
        TextView tv_carplate;
        TextView tv_appointtime;
        TextView tv_parkarea;
        TextView tv_parkno;
        TextView tv_parkelec;
        TextView tv_countdown;
        Button btn_save;
    }

}
