/*
 * Extends FriendDay with a list of positions. The SQL constants create and drop a link table that
 * stores one row per friend-day id and position id pair.
 */
package com.selratix.weijian.sqlite.table;

import java.util.List;

public class FriendDayPosition extends FriendDay{
	public static final String TABLE_CREATE_SQL = "CREATE TABLE friendDayPosition (_id INTEGER PRIMARY KEY, friendDayId INTEGER, positionId INTEGER)";
	
	public static final String TABLE_DROP_SQL = "DROP TABLE IF EXISTS friendDayPosition";
	
	/**
	 * Not a column of friendDayPosition. The table keeps each friendDayId and positionId pair as
	 * its own row instead.
	 */
	List<PositionTable> positions; 
	
	public FriendDayPosition(){
		super();
	}
	
	public FriendDayPosition(long _id, String userId, String friendId,
			String userName, String imgId, String dayTime, List<PositionTable> positions) {
		super(_id, userId, friendId, userName, imgId, dayTime);
		this.positions = positions;
	}
	

	public List<PositionTable> getPositions() {
		return positions;
	}

	public void setPositions(List<PositionTable> positions) {
		this.positions = positions;
	}
	
}
