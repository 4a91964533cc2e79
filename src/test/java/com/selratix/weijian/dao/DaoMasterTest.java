package com.selratix.weijian.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selratix.weijian.dbmodel.Friend;
import com.selratix.weijian.dbmodel.PosDay;
import com.selratix.weijian.dbmodel.PosDayData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.greenrobot.dao.identityscope.IdentityScopeType;

import java.util.List;

/**
 * greenDAO round trips on Robolectric's SQLite, through DaoMaster's DevOpenHelper as DaoManager
 * opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class DaoMasterTest {

	private DaoSession session;

	@Before
	public void open() {
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "test_db", null);
		// With no identity scope, every query builds fresh entities from the rows, so asserts see
		// what the database holds.
		session = new DaoMaster(helper.getWritableDatabase()).newSession(IdentityScopeType.None);
	}

	@Test
	public void friendsAreQueriedAndDeletedByUser() {
		// The second friend belongs to u2 and leaves most fields null, so the query has to filter
		// by user.
		session.insert(new Friend(null, "f1", "u1", "Ann", null, "img1", null, null, null, null, "tag", "80", "w1",
				0, 3, "13800000000", null, 0, 1, 0));
		session.insert(new Friend(null, "f2", "u2", "Bo", null, null, null, null, null, null, null, null, null,
				1, null, null, null, null, null, null));

		FriendDao dao = session.getFriendDao();
		List<Friend> mine = dao.queryBuilder().where(FriendDao.Properties.UserId.eq("u1")).list();
		assertEquals(1, mine.size());
		Friend f = mine.get(0);
		assertEquals("Ann", f.getName());
		assertEquals(Integer.valueOf(3), f.getStep());
		assertEquals(Integer.valueOf(1), f.getAuth());

		// A plain SQL delete. With no identity scope there are no held entities to detach.
		dao.queryBuilder().where(FriendDao.Properties.UserId.eq("u1")).buildDelete()
				.executeDeleteWithoutDetachingEntities();
		// queryRaw takes only the text after SELECT. Taking the column name from Properties keeps
		// this in step with the schema.
		assertTrue(dao.queryRaw(" WHERE " + FriendDao.Properties.UserId.columnName + "=?", "u1").isEmpty());
		// Only the u2 row is left.
		assertEquals(1, dao.count());
	}

	@Test
	public void dayPointsGoThroughTheSessionByDayId() {
		PosDay day = new PosDay(null, "f1", "u1", "20240102");
		// insert writes the new row id back into day, which the point then refers to.
		session.insert(day);
		PosDayData point = new PosDayData();
		point.setDayId(day.getId());
		point.setLat(31.2);
		point.setLon(121.5);
		point.setCtime("2024-01-02 08:00:00");
		session.insert(point);

		List<PosDayData> points = session.queryRaw(PosDayData.class,
				"WHERE " + PosDayDataDao.Properties.DayId.columnName + "=?", String.valueOf(day.getId()));
		assertEquals(1, points.size());
		assertEquals(121.5, points.get(0).getLon(), 0);
		assertEquals("2024-01-02 08:00:00", points.get(0).getCtime());
	}
}
