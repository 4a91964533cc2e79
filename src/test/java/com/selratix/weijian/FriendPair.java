package com.selratix.weijian;

import static com.selratix.weijian.TestSupport.waitFor;

import android.app.Application;
import android.os.Environment;

import com.selratix.weijian.controller.friend.FriendController;
import com.selratix.weijian.controller.user.UserController;
import com.selratix.weijian.dbmodel.Friend;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Two users registered through UserController.reg and made friends through the app's own
 * FriendController (B asks with friend/add, A agrees with friend/agree). A stays logged in.
 */
public final class FriendPair {

	/**
	 * Both users share this password, and loginAs relies on it.
	 */
	public static final String PWD = "abc123";
	public final String phoneA, phoneB;
	public String uidA, uidB;

	private FriendPair(String phoneA, String phoneB) {
		this.phoneA = phoneA;
		this.phoneB = phoneB;
	}

	public static FriendPair make(String phoneA, String phoneB) throws Exception {
		// a phone with an SD card: the app keeps its local records only when one is mounted with room
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The stats registered here are 100000 blocks in total, with 50000 free and 50000
		// available, so the storage check sees room.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		// The server has to be running before reg is called. The results of reg are not checked,
		// so a failed registration only shows up at login.
		TestSupport.startServer();
		FriendPair p = new FriendPair(phoneA, phoneB);
		UserController users = UserController.getInstance(RuntimeEnvironment.getApplication());
		TestSupport.<JSONObject>await(cb -> users.reg(phoneA, PWD, true, "甲", cb));
		TestSupport.<JSONObject>await(cb -> users.reg(phoneB, PWD, true, "乙", cb));
		// B logs in first because the friend request has to come from B; A is logged in afterwards
		// to agree.
		p.uidB = p.loginAs(phoneB);
		if (TestSupport.<JSONObject>await(cb -> friends().add(phoneA, "", cb)).ret != 0)
			throw new AssertionError("friend/add");
		p.uidA = p.loginAs(phoneA);
		// agree is given a Friend that carries only B's UID.
		Friend b = new Friend();
		b.setFriendId(p.uidB);
		if (TestSupport.<JSONObject>await(cb -> friends().agree(b, "", cb)).ret != 0)
			throw new AssertionError("friend/agree");
		// The pair is returned only after A's local friend list holds B, so tests start with the
		// friendship visible to A.
		waitFor(() -> friends().getByFriendId(p.uidB) != null);
		return p;
	}

	/**
	 * This is looked up on every call rather than kept in a field.
	 */
	static FriendController friends() {
		return FriendController.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Logs out whoever is in, logs the phone in and loads its friends, as the app does after login; gives the UID. */
	public String loginAs(String phone) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		UserController users = UserController.getInstance(app);
		// Logging out first keeps the previous user's session from carrying over into this login.
		TestSupport.<JSONObject>await(cb -> users.logout(cb));
		TestSupport.Reply<JSONObject> r = TestSupport.<JSONObject>await(cb -> users.login(phone, PWD, true, cb));
		if (r.ret != 0)
			throw new AssertionError("login " + phone);
		// The list is loaded for its side effect only; the reply is ignored.
		TestSupport.<List<Map<String, String>>>await(cb -> friends().allInfo(cb));
		// The UID comes from the data of the login reply.
		return r.data.getString("UID");
	}
}
