/*
 * Gathers the string constants used to build web requests, grouped as collection names, action
 * names, parameter keys and a few parameter values, plus two int method codes. It also declares
 * the contract every request object fills in: a GET URL, a POST URL, a method code, a body,
 * headers and a log tag. Because the constants live in an interface, they are implicitly public
 * static final and reachable unqualified from any implementing class. Several constants in
 * different groups hold the same string, so a value alone does not show which constant produced
 * it.
 */
package com.selratix.weijian.network.core;

import com.koushikdutta.async.http.body.AsyncHttpRequestBody;

import java.util.Map;

public interface IWebReq {
    /**
     * COLLECTION_ values are all lowercase. COLLECTION_POS and COLLECTION_FRIEND equal ACTION_POS
     * and ACTION_FRIEND, so the same string can serve as a collection or an action name.
     */
    String COLLECTION_DEVICE = "device";
    String COLLECTION_USER = "user";
    String COLLECTION_FRIEND = "friend";
    String COLLECTION_POS = "pos";
    String COLLECTION_FENCE = "fence";
    String COLLECTION_IM = "im";
    String COLLECTION_ACCOUNT = "account";
    String COLLECTION_MSG = "msg";
    String COLLECTION_CHECKIN = "checkin";
    String COLLECTION_RISKAREA = "riskarea";
    String COLLECTION_UTIL = "util";
    String COLLECTION_DISCOVERY = "discovery";
    String COLLECTION_DATAMINE = "datamine";
    String COLLECTION_SYSTEM = "system";
    String COLLECTION_VERSION_3 = "v3";

    String ACTION_POS = "pos";
    String ACTION_UPLOADERRPOS = "uploadErrPos";
    String ACTION_DEL = "del";
    String ACTION_BIND_INFO = "bindInfo";

    // pos
    String ACTION_POS_REFRESH = "refresh";
    String ACTION_POS_CACHE = "cachePos";

    String ACTION_LOCATION_STATUS = "locStatus";

    // user 用户
    String ACTION_QUICK_LOGIN = "quickLogin";
    String ACTION_LOGIN = "login";
    String ACTION_LOGOUT = "logout";
    String ACTION_MODTIME = "modTime";
    String ACTION_IDLE = "idle";
    String ACTION_UPDATEPUSHID = "updatePushID";
    String ACTION_USEREXIST = "userExist";
    String ACTION_REG = "reg";
    String ACTION_TOURIST = "tourist";
    String ACTION_IDENTIFYPWD = "identifyPwd";
    String ACTION_RESETCHECK = "resetCheck";
    String ACTION_FINDPWD = "findPwd";
    String ACTION_SEARCH = "search";
    String ACTION_ADVICE = "advice";
    String ACTION_GUIDE = "guide";
    String ACTION_INFO = "info";
    String ACTION_SETIMG = "setImg";
    String ACTION_SETHANDPWD = "setHandPwd";
    String ACTION_SET_TRACEAUTH = "setTraceAuth";

    // device 设备
    String ACTION_ALLINFO = "allInfo";
    String ACTION_SENDSAFE = "sendSafe";
    String ACTION_SENDHELP = "sendHelp";
    String ACTION_AGREE = "agree";
    String ACTION_SETPOSPUSH = "setPosPush";
    String ACTION_GETKEEPPOS = "getKeepPos";
    String ACTION_SETKEEPPOS = "setKeeppos";
    String ACTION_REMOVEKEEPPOS = "removeKeepPos";
    String ACTION_FOOT_PRINT = "footprint";
    String ACTION_BIND_SIM = "bindSIM";
    String ACTION_DELBIND = "delBind";
    String ACTION_GETBINDNUM = "getBindNum";
    String ACTION_GETONEBIND = "getOneBind";
    String ACTION_MODBINDINFO = "modBindInfo";
    String ACTION_MODBINDNAME = "modBindName";
    String ACTION_FRIEND = "friend";

    /**
     * Same string as ACTION_RISK_SETSWITCH below; the two constants are independent, so changing
     * one leaves the other at setSwitch.
     */
    String ACTION_SET_SWITCH = "setSwitch";
    String ACTION_IMGCONTENT = "imgContent";
    String ACTION_IMGID = "imgID";
    String ACTION_SETBKIMG = "setBackImg";
    String ACTION_DELBACKIMG = "delBackImg";

    // riskarea
    String ACTION_RISK_DETAIL = "detail";
    String ACTION_RISK_FILTER = "filter";
    String ACTION_RISK_SETAREA = "setArea";
    String ACTION_RISK_SETSWITCH = "setSwitch";

    // account 帐号
    String ACTION_CHECKVER = "checkVer";
    String ACTION_CHECKVERSION = "checkVersion";

    /**
     * PARAM_ constants are keys, and most start with a capital. Java string equality is
     * case-sensitive, so PWD here and Pwd in PARAM_LOGINPWD are two different keys.
     */
    String PARAM_UID = "UID";
    String PARAM_PWD = "PWD";
    String PARAM_KEY = "Key";
    String PARAM_DEVICE = "Device";
    String PARAM_CLIENTVER = "ClientVer";
    String PARAM_SERVERVER = "ServerVer";
    String PARAM_LAT = "Lat";
    String PARAM_LON = "Lon";
    String PARAM_DATE = "Date";
    String PARAM_CHANNERID = "ChannelID";
    String PARAM_BIND_ID = "BindID";
    /**
     * One-letter key shared with PARAM_RISK_NAME; both resolve to N.
     */
    String PARAM_BIND_NAME = "N";
    String PARAM_WID = "WID";
    String PARAM_INFO = "Info";
    String PARAM_TIME = "Time";
    String PARAM_TYPE = "Type";
    String PARAM_BIND_STAY = "Stay";
    String PARAM_BIND_ENTER = "Enter";
    String PARAM_BIND_LEAVE = "Leave";
    /**
     * Same key as PARAM_SIM further down.
     */
    String PARAM_DEVICE_SIM = "SIM";
    String PARAM_BATTERY_STATE = "B";
    String PARAM_QQ = "QQ";
    String PARAM_WX = "WX";
    String PARAM_REMARK = "Remark";
    String PARAM_TAG = "Tag";
    String PARAM_CHK = "CHK";
    String PARAM_PUSH = "Push";
    String PARAM_CITY_CODE = "CC";
    String PARAM_DISTRICT_CODE = "DC";
    String PARAM_NAME = "Name";
    String PARAM_REL = "Rel";
    String PARAM_UFID = "UFID";

    String PARAM_LOGINPWD = "Pwd";
    String PARAM_T = "T";

    String PARAM_PROVINCE = "Pro";

    String PARAM_CITY = "City";

    String PARAM_DISTRICT = "Dist";

    String PARAM_AREA_NANE = "AreaName";

    String PARAM_DURA = "Dura";

    String PARAM_OL = "OL";

    String PARAM_RL = "RL";

    /**
     * VALUE_LT_ constants are values, not keys. Four are digit strings and the last is a word, so
     * parsing all of them as ints would throw NumberFormatException on tourist. VALUE_LT_TOURIST
     * equals ACTION_TOURIST.
     */
    String VALUE_LT_PHONE = "1";
    String VALUE_LT_WX = "2";
    String VALUE_LT_QQ = "3";
    String VALUE_LT_WB = "4";
    String VALUE_LT_TOURIST = "tourist";

    String PARAM_GOAL = "Goal";
    String PARAM_D = "D";
    String PARAM_DEVICE_STEP_TIME = "StepTime";
    String PARAM_STREET = "Str";
    String PARAM_PT = "PT";

    String PARAM_SIM = "SIM";
    String PARAM_IMEI = "IMEI";
    String PARAM_OS = "OS";
    String PARAM_A = "A";
    String PARAM_ADMIN = "Admin";

    String PARAM_AUTH = "Auth";
    String PARAM_ADDRESS = "Addr";

    String PARAM_CON = "Con";
    String PARAM_IL = "IL";

    /**
     * PARAM_FILE_ID and PARAM_FILEID further down both hold FileID.
     */
    String PARAM_FILE_ID = "FileID";
    String PARAM_OPENID = "openID";
    String PARAM_OPENSRCID = "OpenSrcID";
    String PARAM_UNIONID = "UnionID";


    String PARAM_MID = "MID";
    String PARAM_FT = "FT";
    /**
     * Dist is also PARAM_DISTRICT's value, so any map that used both constants as keys would keep
     * only the last value put.
     */
    String PARAM_POS_DIST = "Dist";
    String PARAM_YEAR = "Year";
    String PARAM_MON = "Mon";
    String PARAM_DAY = "Day";
    /**
     * The only key that starts with an underscore; like status, desc, ret and openID, it is not
     * capitalized the way most keys are.
     */
    String PARAM_DEVICE_MSG_ID = "_id";

    /**
     * AddList differs from ACTION_ADD_LIST's addList only in the case of its first letter.
     */
    String PARAM_ADD_List = "AddList";

    String PARAM_POS_LIST = "PosList";

    String PARAM_OLDPWD = "OldPwd";
    String PARAM_NEWPWD = "NewPwd";

    String PARAM_HANDPWD = "HandPwd";
    String PARAM_SWITCH = "S";
    String PARAM_IMGID = "ImgID";

    String PARAM_CITY_NUM = "CityNum";
    String PARAM_LT = "LT";
    String PARAM_AREA_ID = "AreaID";
    String PARAM_AREA = "Area";
    String PARAM_R = "Radius";
    String PARAM_CONTACT = "Contact";
    String PARAM_RET="ret";

    String PARAM_POSID = "PosID";
    String PARAM_SEND_ID = "SendID";
    String PARAM_DEVICE_ID = "DeviceID";
    String PARAM_FILEID = "FileID";
    String PARAM_SM = "SM";
    String PARAM_POS = "Pos";
    String PARAM_POS_NUM = "PosNum";
    String PARAM_POS_UT = "UT";
    String PARAM_POS_CT = "CT";
    /**
     * Radius repeats PARAM_R. The PARAM_POS_ keys Str, City, Addr and Tag that follow likewise
     * repeat PARAM_STREET, PARAM_CITY, PARAM_ADDRESS and PARAM_TAG.
     */
    String PARAM_POS_RADIUS = "Radius";
    String PARAM_POS_STR = "Str";
    String PARAM_POS_CITY = "City";
    String PARAM_POS_ADDRESS = "Addr";
    String PARAM_POS_DETIAL = "Detail";
    String PARAM_POS_TAG = "Tag";

    String PARAM_DEVICE_STATUS = "status";

    // 警报相关
    String PARAM_DEVICE_TYPE = "T";
    String PARAM_RISK_NAME = "N";
    String PARAM_DEVICE_ADMIN = "Admin";

    String PARAM_SIGN = "Sign";

    String PARAM_FAC = "FAC";
    String PARAM_SHARE_TITLE = "Title";
    String PARAM_SHARE_CONTENT = "Content";
    String PARAM_SHARE_ACTION = "Action";
    String PARAM_SHARE_URL = "Url";
    String PARAM_SHARE_IMGURL = "ImgUrl";
    String PARAM_SHARE_MSG = "Msg";
    String PARAM_SHARE_STATUS = "Status";
    String PARAM_SHARE_ID = "ShareID";
    String PARAM_SHARE_STARTTIME = "StartTime";
    String PARAM_SHARE_ENDTIME = "EndTime";
    /**
     * PARAM_SWITCH is S while this is Switch; the trailing underscore separates the names, and the
     * values differ too.
     */
    String PARAM_SWITCH_ = "Switch";
    String PARAM_SHARE_ADDTIME = "AddTime";


    String PARAM_DEVICE_STEP_SWITCH = "StepSwitch";

    String PARAM_DEVICE_STEP_GOAL = "StepGoal";

    String PARAM_DISCOVERY_DESC2 = "desc";

    /**
     * Same Time key as PARAM_TIME.
     */
    String PARAM_DISCOVERY_TIME = "Time";

    String PARAM_DATAMIN_PROPINYIN = "ProPinyin";



    String ACTION_UPDATE = "update";//获取可更新的版本信息
    String ACTION_DATA = "data";

    String ACTION_CITYINFO = "cityinfo";
    String ACTION_HELP = "help";
    String ACTION_BIND_QQ = "bindQQ";
    String ACTION_BIND_WX = "bindWX";
    String ACTION_ROLL = "roll";

    String ACTION_ADD = "add";
    String ACTION_ADD_LIST = "addList";
    String ACTION_CHECK = "check";
    String ACTION_MODIFYPWD = "modifyPwd";

    String ACTION_RESETPWD = "resetPwd";
    String ACTION_SETTAG = "setTag";
    String ACTION_SETREMARK = "setRemark";
    String ACTION_UPLOAD = "upload";
    String ACTION_UPLOADADDLIST="uploadAddList";

    String ACTION_GETBIND = "getBind";
    String ACTION_READHISTORY = "readHistory";
    String ACTION_READNEWEST = "readNewest";
    String ACTION_SETNAME = "setName";
    String ACTION_NOTICE = "notice";
    String ACTION_UNBIND = "unbind";
    String ACTION_INOUT = "inOut";
    String ACTION_ONEDAY = "oneDay";
    String ACTION_LOOKONDAYPOS = "lookOneDayPos";
    String ACTION_LOOKONFRIEND = "lookOneFriend";
    String ACTION_MARKRRECEIVED = "markReceived";
    String ACTION_GETFRIENDS = "getFriends";
    String ACTION_ACCOUNT = "account";
    String ACTION_GET_SWITCH = "switch";

    String ACTION_PROINFO = "proinfo";
    String ACTION_FINDCITY = "findcity";
    String ACTION_SHARE = "share";
    String ACTION_SHARE_CREATE = "create";

    // amr device 设备
    String DEVICE_ACTION_LISTEN = "listen";
    String DEVICE_ACTION_DEL_FAMILY_SIM = "delFamilySIM";
    String DEVICE_ACTION_ADD_FAMILY_SIM = "addFamilySIM";
    String DEVICE_ACTION_FILE = "file";
    String DEVICE_ACTION_IDENTIFIED = "identified";
    String DEVICE_ACTION_AMRINFO = "amrInfo";

    String DEVICE_ACTION_BIND = "bind";
    String DEVICE_ACTION_CHECK_BIND = "checkBind";
    String DEVICE_ACTION_UNBIND = "unbind";
    String DEVICE_ACTION_UNBIND_NOT_ADMIN = "unbindNotAdmin";//非管理员解绑设备
    String DEVICE_ACTION_HANDOVER_ADMIN = "handoverAdmin";
    String DEVICE_ACTION_STEP = "step";

    //对讲机 上传监听文件
    String DEVICE_ACTION_UPLOADAPPAMR = "uploadAppAmr";

    String DEVICE_ACTION_MARKRECEIVED = "markReceived";
    String DEVICE_ACTION_STEPINFO = "stepInfo";

    String DEVICE_ACTION_SETTING = "setting";
    String DEVICE_ACTION_SETSIM = "setSIM";
    String DEVICE_ACTION_SIMLIST="simList";
    String DEVICE_ACTION_SHUTDOWN="shutdown";

    String DEVICE_ACTION_UPLOADINTERVAL = "uploadInterval";

    // 修改设备的名称、图标和标签
    String DEVICE_ACTION_SET_DEVICE_NAME = "setDeviceName";
    String DEVICE_ACTION_SET_DEVICE_IMG = "setDeviceImg";
    String DEVICE_ACTION_SET_DEVICE_TAG = "setDeviceTag";

    String PARAM_INTERVAl = "Interval";

    String PARAM_LENGTH = "Length";
    //定位状态
    String PARAM_LOCATION_STATUS = "LocStatus";
    /**
     * Codes for getMethod's int result; the int type itself does not restrict that result to these
     * two.
     */
    int METHOD_GET = 1;
    int METHOD_POST = 2;

    /**
     * Each implementation must supply both URL getters, since the interface gives no default, even
     * when its method code selects only one of them.
     */
    String getApiGetUrl();

    String getApiPostUrl();


    int getMethod();

    /**
     * Body type from the AndroidAsync HTTP library.
     */
    AsyncHttpRequestBody getBody();

    /**
     * Each header name maps to a single String, so one name can carry only one value.
     */
    Map<String, String> getHeaders();

    String getLogTAG();
}
