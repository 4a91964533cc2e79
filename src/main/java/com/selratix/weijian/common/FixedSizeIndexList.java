/*
 * IndexList that, after every add, evicts from the front until size is at most maxSize, removing
 * evicted items from the indexes too.
 */
package com.selratix.weijian.common;

import java.util.Collection;

public class FixedSizeIndexList<T> extends IndexList<T> {
	
	int maxSize;

	public FixedSizeIndexList(IndexInfo[] infos, int maxSize) {
		super(infos);
		this.maxSize = maxSize;
	}
	
	@Override
	public void add(int index, T object) {
		super.add(index, object);
		checkSize();
	}

	@Override
	public void add(T object) {
		super.add(object);
		checkSize();
	}

	@Override
	public void addAll(Collection<T> collection) {
		super.addAll(collection);
		checkSize();
	}
	
	private void checkSize() {
		// Because eviction is from index 0, add(0, x) on a full list evicts x itself.
		while (this.size() > maxSize) {
			this.remove(0);
		}
	}

}
