package com.selratix.weijian.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class IndexListTest {

	private static IndexList.IndexInfo<String[]> byId() {
		return new IndexList.IndexInfo<String[]>("id") {
			@Override
			public String getFieldKey(String[] item) {
				return item[0];
			}
		};
	}

	@Test
	public void looksUpByKeyAndForgetsRemovedItems() {
		IndexList<String[]> list = new IndexList<String[]>(new IndexList.IndexInfo[] { byId() });
		String[] a = { "7", "Ann" };
		String[] b = { "9", "Bo" };
		list.add(a);
		list.add(b);

		assertEquals("Bo", list.getItemByKey("id", "9")[1]);
		// An unknown key gives null rather than throwing.
		assertNull(list.getItemByKey("id", "8"));

		// Removing by the item also drops its key.
		list.remove(a);
		assertNull(list.getItemByKey("id", "7"));
		assertEquals(1, list.size());

		list.clear();
		// After clear, the index for "id" is gone entirely, not just empty.
		assertNull(list.getByFieldName("id"));
	}
}
