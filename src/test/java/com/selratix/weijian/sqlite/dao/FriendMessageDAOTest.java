package com.selratix.weijian.sqlite.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selratix.weijian.sqlite.XCloudDBUtil;
import com.selratix.weijian.sqlite.table.FriendMessageTable;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older message table over XCloudSQLiteOpenHelper: stored rows come back per user, newest first. */
@RunWith(RobolectricTestRunner.class)
public class FriendMessageDAOTest {

	/**
	 * Only msgId and time differ between rows; every row is for friend f1 and starts as new.
	 */
	private static FriendMessageTable msg(String msgId, String time) {
		return new FriendMessageTable(0, msgId, null, "f1", "hi " + msgId, 1, "Ann", "img", time, true);
	}

	@Test
	public void storesReadsBackAndMarksOld() {
		FriendMessageDAO dao = XCloudDBUtil.getInstance(RuntimeEnvironment.getApplication()).getFriendMessageDAO();
		// Both users' rows share one table, and reads must keep them apart.
		dao.insertAll("u1", Arrays.asList(msg("m1", "2015-01-01 08:00:00"), msg("m2", "2015-01-02 08:00:00")));
		dao.insertAll("u2", Arrays.asList(msg("m3", "2015-01-03 08:00:00")));

		List<FriendMessageTable> list = dao.getAllByTimeDesc("u1");
		assertEquals(2, list.size());
		// m2 has the later time, so it comes first.
		assertEquals("m2", list.get(0).getMsgId());
		assertEquals("hi m1", list.get(1).getContent());
		assertTrue(list.get(0).isNew());

		dao.setAllMsgOld("u1");
		// Delete by the row id that was read back, not by msgId.
		dao.deleteMsgById(list.get(1).get_id());
		list = dao.getAllByTimeDesc("u1");
		assertEquals(1, list.size());
		assertFalse(list.get(0).isNew());
		// setAllMsgOld for u1 must leave u2's rows new.
		assertTrue(dao.getAllByTimeDesc("u2").get(0).isNew());
	}
}
