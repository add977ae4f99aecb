/*
 * Builds every server URL once, at class initialization, by appending a fixed path to HOST, which
 * is read from the system property galridor.server with a built-in default. Because the constants
 * are static finals, setting the property after this class has loaded changes nothing. Paths are
 * appended with no separator, so the property must end in a slash: a base ending in /srv/ makes
 * LOGIN end in /srv/user/login, while one ending in /srv would give /srvuser/login.
 */
package com.galridor.utils;

/**
 * 服务器地址. The base URL comes from the system property "galridor.server" (default: this
 * machine), so one setting points the app at its server.
 */
public class Constance {

    public static final String HOST = System.getProperty("galridor.server", "http://127.0.0.1:8080/");

    /**
     * Prefix for image files on the server; the tests build the same prefix from the property plus
     * images/ to check stored picture URLs.
     */
    public static final String IMAGE_HOST = HOST + "images/";
    /**
     * Lives under member/, unlike UPLOADUSERPIC in the user/ group below, which is a different
     * endpoint.
     */
    public static final String HEAD_IMG = HOST + "member/uploadHeadImg";

    // 用户
    public static final String SMSCODE = HOST + "user/smsCode";
    /**
     * The user/ paths are the ones the account tests look for in recorded request lines, e.g.
     * user/register and user/login.
     */
    public static final String REGISTER = HOST + "user/register";
    public static final String LOGIN = HOST + "user/login";
    public static final String LOGOUT = HOST + "user/logout";
    public static final String FORGETPASSWORD = HOST + "user/forgetPassword";
    public static final String MODIFYPASSWORD = HOST + "user/modifyPassword";
    public static final String QUERYUSERINFO = HOST + "user/queryUserInfo";
    public static final String MODIFYUSERINFO = HOST + "user/modifyUserInfo";
    public static final String UPLOADUSERPIC = HOST + "user/uploadUserPic";
    public static final String QUERYUSERWALLET = HOST + "user/queryUserWallet";
    /**
     * Both of these use the app/ prefix, not user/, despite sitting in this group.
     */
    public static final String UPDATACHECK = HOST + "app/updateCheck";
    public static final String FEEDBACK = HOST + "app/feedback";

    // 车辆
    public static final String QUERYVEHICLES = HOST + "vehicle/queryVehicles";
    public static final String APPLYVEHICLEVERIFY = HOST + "vehicle/applyVehicleVerify";

    // 停车场、车库、车位
    public static final String QUERYNEARPARKS = HOST + "park/queryNearParks";
    /**
     * This group spans four path prefixes, park/, garage/, berth/ and stop/, so a constant's group
     * heading does not decide its path.
     */
    public static final String GETPARKRESOURCE = HOST + "park/getParkResource";
    public static final String QUERYGARAGEBYPARK = HOST + "garage/queryGarageByPark";
    public static final String QUERYGARAGEBYID = HOST + "garage/queryGarageById";
    public static final String GETGARAGERESOURCE = HOST + "garage/getGarageResource";
    public static final String QUERYBERTHBYGARAGE = HOST + "berth/queryBerthByGarage";
    public static final String QUERYOPERATORDISTANCE = HOST + "garage/queryOperatorDistance";
    public static final String PUTDOWNGARAGE = HOST + "garage/putDownGarage";
    public static final String QUERYGARAGESTATUS = HOST + "garage/queryGarageStatus";
    public static final String QUERYBERTHSTATUS = HOST + "berth/queryBerthStatus";
    /**
     * Name and path are spelled differently; the path is queryLiftingStatus.
     */
    public static final String QUERYLIFITINGSTATUS = HOST + "garage/queryLiftingStatus";
    public static final String STOPCONFIRM = HOST + "stop/stopConfirm";
    /**
     * Current and history stop queries are separate URLs under stop/, as the order queries are
     * under order/.
     */
    public static final String QUERYCURRENTSTOPINFO = HOST + "stop/queryCurrentStopInfo";
    public static final String QUERYHISTORYSTOPINFO = HOST + "stop/queryHistoryStopInfo";

    // 预约
    public static final String QUERYORDERFEERATE = HOST + "order/queryOrderFeeRate";
    public static final String BOOKBERTH = HOST + "order/bookBerth";
    public static final String PAYORDERFEE = HOST + "order/payOrderFee";
    public static final String CANCELBERTHORDER = HOST + "order/cancelBerthOrder";
    public static final String QUERYCURRENTORDERS = HOST + "order/queryCurrentOrders";
    public static final String QUERYHISTORYORDERS = HOST + "order/queryHistoryOrders";

    // 充电
    public static final String STARTCHARGER = HOST + "charger/startCharger";
    public static final String STOPCHARGER = HOST + "charger/stopCharger";
    public static final String QUERYCHARGESTATUS = HOST + "charger/queryChargeStatus";

    // 钱包、优惠券
    public static final String RECHARGPAY = HOST + "wallet/rechargePay";
    /**
     * Wallet and coupon entries use separate wallet/ and coupon/ prefixes; RECHARGPAY points at
     * rechargePay.
     */
    public static final String QUERYCOUPONS = HOST + "coupon/queryCoupons";
    /**
     * GETCOUPON and GET_COUPON below differ only by an underscore, yet hit coupon/getCoupon and
     * member/getCoupon respectively.
     */
    public static final String GETCOUPON = HOST + "coupon/getCoupon";
    public static final String QUERYUSERCOUPONS = HOST + "coupon/queryUserCoupons";

    // 专用车位
    public static final String QUERYRESEREDFEERATE = HOST + "resered/queryReseredFeeRate";
    /**
     * The resered/ spelling is part of these paths as well as the names, so editing it would
     * change the URLs.
     */
    public static final String APPLYRESEREDBERTH = HOST + "resered/applyReseredBerth";
    public static final String PAYRESEREDFEE = HOST + "resered/payReseredFee";
    public static final String QUERYMYRESEREDBERTH = HOST + "resered/queryMyReseredBerth";
    public static final String RENTRESEREDBERTH = HOST + "resered/rentReseredBerth";

    // 旧版接口
    public static final String EDIT_DATA = HOST + "member/editData";
    /**
     * Every constant from EDIT_DATA to WITHDRAW shares the member/ prefix, as does HEAD_IMG at the
     * top.
     */
    public static final String GET_MYMONEY = HOST + "member/getMyMoney";
    public static final String GET_COUPONCOUNT = HOST + "member/getCouponCount";
    public static final String GET_COUPON = HOST + "member/getCoupon";
    public static final String GET_NUMBER_COUPON = HOST + "member/getNumberCoupon";
    public static final String GET_PARKLIST = HOST + "member/getParkList";
    public static final String GET_PARK_SPACE = HOST + "member/getParkSpace";
    public static final String GET_PARK_STALL = HOST + "member/getParkStall";
    public static final String GET_PAY_MONEY = HOST + "member/getPayMoney";
    public static final String GET_STOPCAR_MESSAGE = HOST + "member/getStopCarMessage";
    public static final String GET_SUBLEASE_INCOME = HOST + "member/getSubleaseIncome";
    public static final String GET_TRANSFER_TYPE = HOST + "member/getTransferType";
    public static final String ISZZ = HOST + "member/isZz";
    public static final String IS_CHECKED = HOST + "member/isChecked";
    public static final String IS_ZZ_INPARK = HOST + "member/isZzInPark";
    public static final String MY_CAR = HOST + "member/myCar";
    public static final String PARKING_RESERVATION = HOST + "member/parkingReservation";
    public static final String PAY_SEND = HOST + "member/paySend";
    public static final String PAY_ZZ = HOST + "member/payZz";
    public static final String ZZ_PRICE = HOST + "member/zzPrice";
    public static final String PUSH_DETAIL = HOST + "member/pushDetail";
    public static final String PUSH_NUMBER = HOST + "member/pushNumber";
    public static final String RECHERGE_MONEY = HOST + "member/rechergeMoney";
    public static final String RECHERGE_RECORED = HOST + "member/rechergeRecored";
    public static final String BALANCE_CONSUMPTION = HOST + "member/balanceConsumption";
    public static final String BOOKING_ORDER_LIST = HOST + "member/bookingOrderList";
    public static final String WHOLE_ORDER_LIST = HOST + "member/wholeOrderList";
    public static final String WITHDRAW = HOST + "member/withdraw";
}
