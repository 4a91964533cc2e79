package com.selratix.weijian.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

public class FixedSizeIndexListTest {

	@Test
	public void dropsTheOldestAndItsKeyOnceFull() {
		IndexList.IndexInfo<String[]> byId = new IndexList.IndexInfo<String[]>("id") {
			@Override
			public String getFieldKey(String[] item) {
				return item[0];
			}
		};
		// Holds at most two items.
		FixedSizeIndexList<String[]> list = new FixedSizeIndexList<String[]>(new IndexList.IndexInfo[] { byId }, 2);
		list.add(new String[] { "1", "a" });
		// The third item pushes out "1", and its key leaves the index with it.
		list.addAll(Arrays.asList(new String[] { "2", "b" }, new String[] { "3", "c" }));

		assertEquals(2, list.size());
		assertEquals("2", list.get(0)[0]);
		assertNull(list.getItemByKey("id", "1"));

		// Inserting at the head, the end that gets dropped, removes "4" at once, leaving "2" and
		// "3".
		list.add(0, new String[] { "4", "d" });
		assertEquals(2, list.size());
		assertNull(list.getItemByKey("id", "4"));
		assertEquals("c", list.getItemByKey("id", "3")[1]);
	}
}
