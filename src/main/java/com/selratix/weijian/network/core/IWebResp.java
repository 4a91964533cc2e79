/*
 * Collects the status and type codes and string keys, grouped by name prefix, for reading web
 * replies; the file has no behaviour of its own. Every field is implicitly public static final and
 * a compile-time constant, so callers get the value inlined and must be rebuilt when one changes.
 * Many groups reuse the same key string, such as Name, Lat or Radius, so a key's value alone never
 * shows which group it belongs to.
 */
package com.selratix.weijian.network.core;

public interface IWebResp {
    /**
     * Every non-OK negative code is below zero, so status < STATUS_OK matches -100, -2 and -1 but
     * not 0, 1 or 2.
     */
    public static final int STATUS_NET_ERROR = -100;
    public static final int STATUS_ERROR = -2;
    public static final int STATUS_WARN = -1;
    public static final int STATUS_OK = 0;
    /**
     * The two UPDATE_RET codes are positive, so status == STATUS_OK rejects them while status >=
     * STATUS_OK accepts them; a caller has to choose the comparison it means.
     */
    public static final int STATUS_UPDATE_RET_1 = 1;
    public static final int STATUS_UPDATE_RET_2 = 2;

    /**
     * Key strings compare case-sensitively with String.equals, and these two are lower-case,
     * unlike the capitalised keys below.
     */
    public static final String RESP_DATA = "data";
    public static final String STATUS_HEADER_ERR = "err";

    public static final String ACCOUNT_REGISTER_EXIST = "Exist";

    /**
     * The LOGIN group has 23 keys; QUICKLOGIN below repeats 18 of the same strings and lacks only
     * HandPwd, Push, BSIM, BWX and BQQ.
     */
    public static final String ACCOUNT_LOGIN_NAME = "Name";
    public static final String ACCOUNT_LOGIN_SIM = "SIM";
    public static final String ACCOUNT_LOGIN_UID = "UID";
    public static final String ACCOUNT_LOGIN_IMGID = "ImgID";
    public static final String ACCOUNT_LOGIN_BKIMGID = "BackImgID";
    public static final String ACCOUNT_LOGIN_HANDPWD = "HandPwd";
    public static final String ACCOUNT_LOGIN_TIME = "Time";
    public static final String ACCOUNT_LOGIN_WID = "WID";
    public static final String ACCOUNT_LOGIN_LON = "Lon";
    public static final String ACCOUNT_LOGIN_LAT = "Lat";
    public static final String ACCOUNT_LOGIN_CC = "CC";
    public static final String ACCOUNT_LOGIN_DC = "DC";
    public static final String ACCOUNT_LOGIN_PRO = "Pro";
    public static final String ACCOUNT_LOGIN_STR = "Str";
    public static final String ACCOUNT_LOGIN_CITY = "City";
    public static final String ACCOUNT_LOGIN_RADIUS = "Radius";
    public static final String ACCOUNT_LOGIN_TAG = "Tag";
    public static final String ACCOUNT_LOGIN_DIST = "Dist";
    public static final String ACCOUNT_LOGIN_PUSH = "Push";
    public static final String ACCOUNT_LOGIN_EASE = "Ease";
    public static final String ACCOUNT_LOGIN_BSIM = "BSIM";
    public static final String ACCOUNT_LOGIN_BWX = "BWX";
    public static final String ACCOUNT_LOGIN_BQQ = "BQQ";

    public static final String ACCOUNT_QUICKLOGIN_NAME = "Name";
    public static final String ACCOUNT_QUICKLOGIN_SIM = "SIM";
    public static final String ACCOUNT_QUICKLOGIN_UID = "UID";
    public static final String ACCOUNT_QUICKLOGIN_IMGID = "ImgID";
    public static final String ACCOUNT_QUICKLOGIN_BKIMGID = "BackImgID";
    public static final String ACCOUNT_QUICKLOGIN_TIME = "Time";
    public static final String ACCOUNT_QUICKLOGIN_WID = "WID";
    public static final String ACCOUNT_QUICKLOGIN_LON = "Lon";
    public static final String ACCOUNT_QUICKLOGIN_LAT = "Lat";
    public static final String ACCOUNT_QUICKLOGIN_CC = "CC";
    public static final String ACCOUNT_QUICKLOGIN_DC = "DC";
    public static final String ACCOUNT_QUICKLOGIN_PRO = "Pro";
    public static final String ACCOUNT_QUICKLOGIN_STR = "Str";
    public static final String ACCOUNT_QUICKLOGIN_CITY = "City";
    public static final String ACCOUNT_QUICKLOGIN_RADIUS = "Radius";
    public static final String ACCOUNT_QUICKLOGIN_TAG = "Tag";
    public static final String ACCOUNT_QUICKLOGIN_DIST = "Dist";
    public static final String ACCOUNT_QUICKLOGIN_EASE = "Ease";

    /**
     * These hold the same ImgID and BackImgID strings as the two login groups.
     */
    public static final String USER_IMGID_IMGID = "ImgID";
    public static final String USER_IMGID_BKIMGID = "BackImgID";

    /**
     * POS_LOOK has 13 keys; POS_LOOKONEFRIEND below holds the same strings except CT and UID,
     * which only POS_LOOK defines.
     */
    public static final String POS_LOOK_LON = "Lon";
    public static final String POS_LOOK_LAT = "Lat";
    public static final String POS_LOOK_CC = "CC";
    public static final String POS_LOOK_DC = "DC";
    public static final String POS_LOOK_CT = "CT";
    public static final String POS_LOOK_UT = "UT";
    public static final String POS_LOOK_RADIUS = "Radius";
    public static final String POS_LOOK_ADDRESS = "Addr";
    /**
     * The constant name is spelled PRONVICE, but its value is Pro, the same string as the other
     * groups' province keys.
     */
    public static final String POS_LOOK_PRONVICE = "Pro";
    public static final String POS_LOOK_CITY = "City";
    public static final String POS_LOOK_DISTRICT = "Dist";
    public static final String POS_LOOK_STREET = "Str";
    public static final String POS_LOOK_UID = "UID";

    public static final String POS_LOOKONEFRIEND_LON = "Lon";
    public static final String POS_LOOKONEFRIEND_LAT = "Lat";
    public static final String POS_LOOKONEFRIEND_CC = "CC";
    public static final String POS_LOOKONEFRIEND_DC = "DC";
    public static final String POS_LOOKONEFRIEND_UT = "UT";
    public static final String POS_LOOKONEFRIEND_RADIUS = "Radius";
    public static final String POS_LOOKONEFRIEND_ADDRESS = "Addr";
    public static final String POS_LOOKONEFRIEND_PRONVICE = "Pro";
    public static final String POS_LOOKONEFRIEND_CITY = "City";
    public static final String POS_LOOKONEFRIEND_DISTRICT = "Dist";
    public static final String POS_LOOKONEFRIEND_STREET = "Str";

    /**
     * Both BindID constants hold the same string as MSG_READ_POS_BINDID.
     */
    public static final String FENCE_ADDBIND_BINDID = "BindID";
    public static final String FENCE_GETBIND_BINDID = "BindID";
    public static final String FENCE_GETBIND_NAME = "Name";
    public static final String FENCE_GETBIND_TYPE = "Type";
    public static final String FENCE_GETBIND_LON = "Lon";
    public static final String FENCE_GETBIND_LAT = "Lat";
    public static final String FENCE_GETBIND_RADIUS = "Radius";
    public static final String FENCE_GETBIND_CC = "CC";
    public static final String FENCE_GETBIND_DC = "DC";
    public static final String FENCE_GETBIND_ENTER = "Enter";
    public static final String FENCE_GETBIND_LEAVE = "Leave";
    public static final String FENCE_GETBIND_STAY = "Stay";
    public static final String FENCE_GETBIND_ADDRESS = "Addr";
    public static final String FENCE_GETBIND_PRO = "Pro";
    public static final String FENCE_GETBIND_CITY = "City";
    public static final String FENCE_GETBIND_DIST = "Dist";
    public static final String FENCE_GETBIND_STR = "Str";

    /**
     * Fence types are strings, not ints, so a Type value must be compared with equals, for example
     * "2".equals(type) for FENCE_TYPE_SCHOOL; == on strings compares references.
     */
    public static final String FENCE_TYPE_HOME = "1";
    public static final String FENCE_TYPE_SCHOOL = "2";
    public static final String FENCE_TYPE_OTHER = "3";

    public static final String RISK_AREA_AREA = "Area";
    public static final String RISK_AREA_S = "S";

    /**
     * EXPLORATION reuses the Pro and City strings and adds Num and Pinyin.
     */
    public static final String EXPLORATION_PRO = "Pro";
    public static final String EXPLORATION_CITY = "City";
    public static final String EXPLORATION_NUM = "Num";
    public static final String EXPLORATION_PINYIN = "Pinyin";

    public static final String COLLECT_POSID = "PosID";

    public static final String DISCOVERY_IMGURL = "ImgUrl";
    public static final String DISCOVERY_TITLE = "Title";
    public static final String DISCOVERY_DESC = "Desc";
    /**
     * DISCOVERY_Url keeps a mixed-case name, but its value Url is the same string as
     * SYSTEM_CHECKVER_URL.
     */
    public static final String DISCOVERY_Url = "Url";
    public static final String DISCOVERY_STAY = "Stay";
    public static final String DISCOVERY_LASTTIME = "LastTime";
    public static final String DISCOVERY_TIME = "Time";

    /**
     * The _id key, with its leading underscore, and the Oper key are shared by MSG_ACTION and
     * MSG_READ_POS.
     */
    public static final String MSG_ACTION_ID = "_id";
    public static final String MSG_ACTION_OPER = "Oper";

    public static final String MSG_READ_POS_MSGID ="_id";//消息ID
    public static final String MSG_READ_POS_UFID ="UFID";//好友的UFID
    public static final String MSG_READ_POS_OPER ="Oper";//操作类型
    public static final String MSG_READ_POS_ACTION ="Action";
    public static final String MSG_READ_POS_TIME ="Time";//时间
    public static final String MSG_READ_POS_IMGID ="ImgID";//好友的图片ID
    public static final String MSG_READ_POS_NAME ="Name";
    public static final String MSG_READ_POS_ADDRESS ="Addr";
    public static final String MSG_READ_POS_AREANAME ="AreaName";
    public static final String MSG_READ_POS_LON ="Lon";//好友的经度
    public static final String MSG_READ_POS_LAT ="Lat"; //好友的纬度
    public static final String MSG_READ_POS_BINDID ="BindID";//地址的ID
    /**
     * The B-prefixed keys are distinct strings from Name, Lon and Lat in this same group, so both
     * sets can appear side by side in one reply object.
     */
    public static final String MSG_READ_POS_BNAME ="BName";
    public static final String MSG_READ_POS_BLON ="BLon";//地址的经度
    public static final String MSG_READ_POS_BLAT ="BLat"; //地址的纬度
    public static final String MSG_READ_POS_BRADIUS ="BRadius"; //电子围栏的半径

    /**
     * MSG_READ_FRIEND shares _id, UFID, Time, ImgID, Name and Action with MSG_READ_POS and adds
     * only Content.
     */
    public static final String MSG_READ_FRIEND_MSGID ="_id";//消息ID
    public static final String MSG_READ_FRIEND_UFID ="UFID";//好友的UFID
    public static final String MSG_READ_FRIEND_TIME ="Time";
    public static final String MSG_READ_FRIEND_IMGID ="ImgID";
    public static final String MSG_READ_FRIEND_NAME ="Name";
    public static final String MSG_READ_FRIEND_CON ="Content";
    public static final String MSG_READ_FRIEND_ACTION ="Action";

    /**
     * The position codes are 1 and 3, with no 2 defined here, so a switch over these constants has
     * no case for 2.
     */
    public static final int MSG_POS_SOS =1;
    public static final int MSG_POS_RISK =3;

    /**
     * The action codes 4, 5 and 6 do not overlap the position codes 1 and 3, so one int field can
     * carry either kind without ambiguity.
     */
    public static final int MSG_ACTION_FRIEND_STAY =4;
    public static final int MSG_ACTION_FENCE_OUT =5;
    public static final int MSG_ACTION_FENCE_IN =6;

    public static final String SYSTEM_CHECKVER_CLIENTVER = "ClientVer";
    public static final String SYSTEM_CHECKVER_SERVERVER = "ServerVer";
    public static final String SYSTEM_CHECKVER_URL = "Url";
    public static final String SYSTEM_CHECKVER_VERDESC = "VerDesc";

    /**
     * FRIEND_DATA's four keys are also defined by both FRIEND_GETFRIENDS and FRIEND_ALLINFO.
     */
    public static final String FRIEND_DATA_UFID = "UFID";
    public static final String FRIEND_DATA_IMGID = "ImgID";
    public static final String FRIEND_DATA_NAME = "Name";
    public static final String FRIEND_DATA_TAG = "Tag";

    public static final String FRIEND_GETFRIENDS_WID = "WID";
    public static final String FRIEND_GETFRIENDS_UFID = "UFID";
    public static final String FRIEND_GETFRIENDS_IMGID = "ImgID";
    public static final String FRIEND_GETFRIENDS_NAME = "Name";
    public static final String FRIEND_GETFRIENDS_TAG = "Tag";
    public static final String FRIEND_GETFRIENDS_SIM = "SIM";
    public static final String FRIEND_GETFRIENDS_REL = "Rel";
    public static final String FRIEND_GETFRIENDS_PRI = "Pri";
    /**
     * The battery key is the single letter B, the same string as FRIEND_ALLINFO_BATTERY.
     */
    public static final String FRIEND_GETFRIENDS_BATTERY = "B";
    public static final String FRIEND_GETFRIENDS_LT = "LT";
    public static final String FRIEND_GETFRIENDS_FT = "FT";
    public static final String FRIEND_GETFRIENDS_DTYPE = "DType";
    public static final String FRIEND_GETFRIENDS_REMARK = "Remark";
    public static final String FRIEND_GETFRIENDS_STEP = "Step";

    /**
     * At 29 keys FRIEND_ALLINFO is the largest group, and it is the only one defining MID, Auth,
     * FAuth and UnLoc.
     */
    public static final String FRIEND_ALLINFO_UFID = "UFID";
    public static final String FRIEND_ALLINFO_MID = "MID";
    public static final String FRIEND_ALLINFO_BATTERY = "B";
    public static final String FRIEND_ALLINFO_LT = "LT";
    public static final String FRIEND_ALLINFO_FT = "FT";
    public static final String FRIEND_ALLINFO_REMARK = "Remark";
    public static final String FRIEND_ALLINFO_SIM = "SIM";
    public static final String FRIEND_ALLINFO_IMGID = "ImgID";
    public static final String FRIEND_ALLINFO_NAME = "Name";
    public static final String FRIEND_ALLINFO_TAG = "Tag";
    public static final String FRIEND_ALLINFO_WID = "WID";
    public static final String FRIEND_ALLINFO_UT = "UT";
    public static final String FRIEND_ALLINFO_LON = "Lon";
    public static final String FRIEND_ALLINFO_LAT = "Lat";
    public static final String FRIEND_ALLINFO_CC = "CC";
    public static final String FRIEND_ALLINFO_DC = "DC";
    public static final String FRIEND_ALLINFO_STREET = "Str";
    public static final String FRIEND_ALLINFO_CITY = "City";
    public static final String FRIEND_ALLINFO_RADIUS = "Radius";
    public static final String FRIEND_ALLINFO_STEP = "Step";
    public static final String FRIEND_ALLINFO_AUTH = "Auth";
    public static final String FRIEND_ALLINFO_FAUTH = "FAuth";
    public static final String FRIEND_ALLINFO_DISTRICT = "Dist";
    public static final String FRIEND_ALLINFO_PROVINCE = "Pro";
    public static final String FRIEND_ALLINFO_ADDRESS = "Addr";
    public static final String FRIEND_ALLINFO_UNLOCATION = "UnLoc";
    public static final String FRIEND_ALLINFO_DTYPE = "DType";
    public static final String FRIEND_ALLINFO_REL = "Rel";
    public static final String FRIEND_ALLINFO_PRI = "Pri";
}
