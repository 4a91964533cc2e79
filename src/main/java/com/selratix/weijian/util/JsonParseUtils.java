/*
 * Turns server JSON into the app's bean and table objects. The four list methods share one
 * envelope of an integer status, a desc text and a data array. Each walks the array and hands
 * every element to a matching single-item parser. Single-item parsers read each key in its own try
 * block, so a missing or mistyped key leaves just that field unset instead of failing the object.
 * json2Login and the friend-position, fence, binder and time parsers take one bare object rather
 * than the envelope.
 */
package com.selratix.weijian.util;

import com.selratix.weijian.bean.FriendBean;
import com.selratix.weijian.bean.LoginBean;
import com.selratix.weijian.bean.LookFriendsBean;
import com.selratix.weijian.bean.LookOneDayPosBean;
import com.selratix.weijian.sqlite.table.Fence;
import com.selratix.weijian.sqlite.table.FriendFenceBinder;
import com.selratix.weijian.sqlite.table.FriendFenceTime;
import com.selratix.weijian.sqlite.table.FriendMessageTable;
import com.selratix.weijian.sqlite.table.FriendNewPosition;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParseUtils {

    /**
     * Log tag: the fully qualified class name.
     */
    private static final String LTAG = JsonParseUtils.class.getName();

    // =========================信息=========================//

    public static ArrayList<FriendMessageTable> json2Msgs(JSONObject json) {
        // Stays null when json is null, when status is -2, or when reading status, desc or data
        // throws; callers must treat null as failure.
        ArrayList<FriendMessageTable> msgs = null;
        if (json != null) {
            try {
                int status = json.getInt("status");
                String desc = json.getString("desc");
                // data is read as text and reparsed, so it works whether the server sends an
                // embedded array or a string holding one.
                String dt = json.getString("data");
                // Only -2 counts as an error; any other status, including other negatives, is
                // parsed as data.
                if (status != -2) {
                    JSONArray array = new JSONArray(dt);
                    int len = array.length();
                    // The element count is logged before parsing, so the log shows how many items
                    // were expected even if parsing stops early.
                    LogUtil.i(LTAG, "json2Msg -->data :" + len);
                    msgs = new ArrayList<FriendMessageTable>();
                    for (int i = 0; i < len; i++) {
                        // If an element is not an object, getJSONObject throws and the list built
                        // so far is returned partly filled, e.g. 1 item when the second of 3 is
                        // bad.
                        FriendMessageTable msg = json2Msg(array.getJSONObject(i));
                        msgs.add(msg);
                    }
                } else {
                    // The server's desc text is logged as the error.
                    LogUtil.e(LTAG, desc);
                }
                LogUtil.i(LTAG, "json2Msg -->msg,list:" + msgs.toString());
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(LTAG, "json2Msg ex--> " + e.toString());
            }
        }
        return msgs;
    }

    /**
     * Never returns null and never throws JSONException, but a null json argument throws a
     * NullPointerException at the first read.
     */
    public static FriendMessageTable json2Msg(JSONObject json) {
        FriendMessageTable msg = new FriendMessageTable();
        try {
            // _id is the message's own key and ID the friend's; they go to different fields.
            msg.setMsgId(json.getString("_id"));
        } catch (JSONException e) {
        }
        try {
            msg.setFriendId(json.getString("ID"));
        } catch (JSONException e) {
        }
        try {
            msg.setContent(json.getString("Content"));
        } catch (JSONException e) {
        }
        try {
            // Action is the only numeric field here; a non-numeric value leaves it unset.
            msg.setAction(json.getInt("Action"));
        } catch (JSONException e) {
        }
        try {
            msg.setName(json.getString("Name"));
        } catch (JSONException e) {
        }
        try {
            msg.setTime(json.getString("Time"));
        } catch (JSONException e) {
        }
        try {
            msg.setImgID(json.getString("ImgID"));
        } catch (JSONException e) {
        }

        return msg;
    }

    // ========================LookFriends=====================//

    public static ArrayList<LookFriendsBean> json2Looks(JSONObject json) {
        // Same envelope rules as json2Msgs: null on null input, on status -2 or on a failed header
        // read, and a partial list if an element fails.
        ArrayList<LookFriendsBean> msgs = null;
        if (json != null) {
            try {
                int status = json.getInt("status");
                String desc = json.getString("desc");
                String dt = json.getString("data");
                if (status != -2) {
                    JSONArray array = new JSONArray(dt);
                    int len = array.length();
                    LogUtil.i(LTAG, "json2Look -->data :" + len);
                    msgs = new ArrayList<LookFriendsBean>();
                    for (int i = 0; i < len; i++) {
                        LookFriendsBean msg = json2Look(array.getJSONObject(i));
                        msgs.add(msg);
                    }
                    LogUtil.i(LTAG, "json2Look -->msg,list:" + msgs.toString());
                } else {
                    LogUtil.e(LTAG, desc);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(LTAG, "json2Look ex--> " + e.toString());
            }
        }
        return msgs;
    }

    public static LookFriendsBean json2Look(JSONObject json) {
        LookFriendsBean msg = new LookFriendsBean();
        // These four keys share one try block: if UT is missing, ID, ImgID and Name are skipped as
        // well, and the broad catch swallows any exception type.
        try {
            msg.setuTime(json.getString("UT"));
            msg.setId(json.getString("ID"));
            msg.setImgId(json.getString("ImgID"));
            msg.setName(json.getString("Name"));
        } catch (Exception e) {
        }
        // Location and creation time are read separately, so they survive a failure in the block
        // above.
        try {
            msg.setLon(json.getString("Lon"));
        } catch (JSONException e) {
        }
        try {
            msg.setLat(json.getString("Lat"));
        } catch (JSONException e) {
        }
        try {
            msg.setRadius(json.getString("Radius"));
        } catch (JSONException e) {
        }
        try {
            msg.setAddress(json.getString("Addr"));
        } catch (JSONException e) {
        }
        try {
            msg.setcTime(json.getString("CT"));
        } catch (JSONException e) {
        }
        return msg;
    }

    // ========================LookOneDayPos=====================//

    public static ArrayList<LookOneDayPosBean> json2LooksOneDayPos(JSONObject json) {
        // Same envelope handling as json2Looks, and it reuses the json2Look log messages, so the
        // logs do not tell the two apart.
        ArrayList<LookOneDayPosBean> msgs = null;
        if (json != null) {
            try {
                int status = json.getInt("status");
                String desc = json.getString("desc");
                String dt = json.getString("data");
                if (status != -2) {
                    JSONArray array = new JSONArray(dt);
                    int len = array.length();
                    LogUtil.i(LTAG, "json2Look -->data :" + len);
                    msgs = new ArrayList<LookOneDayPosBean>();
                    for (int i = 0; i < len; i++) {
                        LookOneDayPosBean msg = json2LookOneDayPos(array.getJSONObject(i));
                        msgs.add(msg);
                    }
                    LogUtil.i(LTAG, "json2Look -->msg,list:" + msgs.toString());
                } else {
                    LogUtil.e(LTAG, desc);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(LTAG, "json2Look ex--> " + e.toString());
            }
        }
        return msgs;
    }

    public static LookOneDayPosBean json2LookOneDayPos(JSONObject json) {
        // Carries only position, address and the two times; no ID or Name keys are read.
        LookOneDayPosBean msg = new LookOneDayPosBean();
        try {
            msg.setLon(json.getString("Lon"));
        } catch (JSONException e) {
        }
        try {
            msg.setLat(json.getString("Lat"));
        } catch (JSONException e) {
        }
        try {
            msg.setRadius(json.getString("Radius"));
        } catch (JSONException e) {
        }
        try {
            msg.setAddress(json.getString("Addr"));
        } catch (JSONException e) {
        }
        try {
            msg.setcTime(json.getString("CT"));
        } catch (JSONException e) {
        }
        try {
            msg.setuTime(json.getString("UT"));
        } catch (JSONException e) {
        }
        return msg;
    }

    // ========================getFriends=====================//

    public static ArrayList<FriendBean> json2Gets(JSONObject json) {
        // Same status -2 and failure handling as the other list parsers.
        ArrayList<FriendBean> msgs = null;
        if (json != null) {
            try {
                int status = json.getInt("status");
                String desc = json.getString("desc");
                String dt = json.getString("data");
                if (status != -2) {
                    JSONArray array = new JSONArray(dt);
                    int len = array.length();
                    LogUtil.i(LTAG, "json2get -->data :" + len);
                    msgs = new ArrayList<FriendBean>();
                    for (int i = 0; i < len; i++) {
                        FriendBean msg = json2Get(array.getJSONObject(i));
                        msgs.add(msg);
                    }
                    LogUtil.i(LTAG, "json2Get -->friend,list:" + msgs.toString());
                } else {
                    LogUtil.e(LTAG, desc);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(LTAG, "json2Get ex--> " + e.toString());
            }
        }
        return msgs;
    }

    public static FriendBean json2Get(JSONObject json) {
        FriendBean msg = new FriendBean();
        try {
            // Friends are keyed by FID here rather than ID.
            msg.setFid(json.getString("FID"));
        } catch (JSONException e) {
        }
        // Name alone uses a catch of Exception; the other keys catch only JSONException.
        try {
            msg.setName(json.getString("Name"));
        } catch (Exception e) {
        }
        try {
            msg.setPri(json.getString("Pri"));
        } catch (JSONException e) {
        }
        try {
            msg.setRel(json.getString("Rel"));
        } catch (JSONException e) {
        }
        try {
            msg.setImgId(json.getString("ImgID"));
        } catch (JSONException e) {
        }

        return msg;
    }

    public static LoginBean json2Login(JSONObject json) {
        // Reads a bare object, not the status/desc/data envelope; every field is optional in the
        // same per-key way.
        LoginBean msg = new LoginBean();
        try {
            msg.setId(json.getString("ID"));
        } catch (JSONException e) {
        }
        try {
            msg.setName(json.getString("Name"));
        } catch (JSONException e) {
        }
        try {
            msg.setImgID(json.getString("ImgID"));
        } catch (JSONException e) {
        }
        try {
            msg.setLon(json.getString("Lon"));
        } catch (JSONException e) {
        }
        try {
            msg.setLat(json.getString("Lat"));
        } catch (JSONException e) {
        }
        try {
            msg.setRadius(json.getString("Radius"));
        } catch (JSONException e) {
        }
        try {
            // Addr goes to setAddr here, while the look parsers send the same key to setAddress.
            msg.setAddr(json.getString("Addr"));
        } catch (JSONException e) {
        }
        try {
            msg.setTime(json.getString("Time"));
        } catch (JSONException e) {
        }
        return msg;
    }

    /**
     * 一个好友的数据
     *
     * @param json
     * @return
     */
    public static FriendNewPosition json2FriendNewPosition(JSONObject json) {
        // Same per-key reading for nine fields; ID goes to friendId, and CT and UT are kept as the
        // strings received.
        FriendNewPosition bean = new FriendNewPosition();
        try {
            bean.setFriendId(json.getString("ID"));
        } catch (JSONException e) {
        }
        try {
            bean.setLon(json.getString("Lon"));
        } catch (JSONException e) {
        }
        try {
            bean.setLat(json.getString("Lat"));
        } catch (JSONException e) {
        }
        try {
            bean.setRadius(json.getString("Radius"));
        } catch (JSONException e) {
        }
        try {
            bean.setAddr(json.getString("Addr"));
        } catch (JSONException e) {
        }
        try {
            bean.setCt(json.getString("CT"));
        } catch (JSONException e) {
        }
        try {
            bean.setUt(json.getString("UT"));
        } catch (JSONException e) {
        }
        try {
            bean.setName(json.getString("Name"));
        } catch (JSONException e) {
        }
        try {
            bean.setImgId(json.getString("ImgID"));
        } catch (JSONException e) {
        }
        return bean;
    }

    public static FriendFenceBinder json2FriendFenceBinder(JSONObject json) {
        // BindID, FriendID and FenceID are read independently, so a missing BindID still yields
        // the friend and fence IDs.
        FriendFenceBinder binder = new FriendFenceBinder();
        try {
            binder.setBinderId(json.getString("BindID"));
        } catch (JSONException e) {
        }
        try {
            binder.setFriendId(json.getString("FriendID"));
        } catch (JSONException e) {
        }
        try {
            binder.setFenceId(json.getString("FenceID"));
        } catch (JSONException e) {
        }
        return binder;
    }

    public static FriendFenceTime json2FriendFenceTime(JSONObject json) {
        // Shares the BindID key with json2FriendFenceBinder; Day, Start and End are kept as text,
        // with no parsing or range checks.
        FriendFenceTime ffTime = new FriendFenceTime();
        try {
            ffTime.setTimeId(json.getString("TimeID"));
        } catch (JSONException e) {
        }
        try {
            ffTime.setBindId(json.getString("BindID"));
        } catch (JSONException e) {
        }
        try {
            ffTime.setDay(json.getString("Day"));
        } catch (JSONException e) {
        }
        try {
            ffTime.setStartTime(json.getString("Start"));
        } catch (JSONException e) {
        }
        try {
            ffTime.setEndTime(json.getString("End"));
        } catch (JSONException e) {
        }
        return ffTime;
    }

    public static Fence json2Fence(JSONObject json) {
        // Lon, Lat and Radius are kept as text, not converted to numbers here.
        Fence fence = new Fence();
        try {
            fence.setFenceId(json.getString("FenceID"));
        } catch (JSONException e) {
        }
        try {
            fence.setLon(json.getString("Lon"));
        } catch (JSONException e) {
        }
        try {
            fence.setLat(json.getString("Lat"));
        } catch (JSONException e) {
        }
        try {
            fence.setRadius(json.getString("Radius"));
        } catch (JSONException e) {
        }
        try {
            fence.setAddress(json.getString("Addr"));
        } catch (JSONException e) {
        }
        return fence;
    }

}
