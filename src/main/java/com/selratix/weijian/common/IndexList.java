/*
 * Keeps objects in an ordered list plus secondary indexes: each IndexInfo maps an object to a
 * string key, and indexMap holds field name to key to the objects with that key. Every add or
 * remove updates the list and all indexes together, and lookups by field name and key read the
 * index maps. Default buckets are filled in insertion order, not list order, and emptied buckets
 * stay in place.
 */
package com.selratix.weijian.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

// Object必须实现equals方法
public class IndexList<T> {

	private static final String TAG = "IndexList";

	private ArrayList<T> mList = new ArrayList<T>();
	private ArrayList<IndexInfo<T>> mInfos = new ArrayList<IndexInfo<T>>();
	/**
	 * Field name to key to bucket; IndexInfos sharing a field name share one key map.
	 */
	private HashMap<String, Map<String, Collection<T>>> indexMap = new HashMap<String, Map<String, Collection<T>>>();

	public static abstract class IndexInfo<T> {
		private String fieldName;
		public IndexInfo(String fileName) {
			this.fieldName = fileName;
		}
		abstract public String getFieldKey(T t);
		public String getFieldName() {
			return fieldName;
		}
		public Map<String, Collection<T>> createKetMap() {
			return new HashMap<String, Collection<T>>();
		}
		public Collection<T> createValueList() {
			return new ArrayList<T>();
		}
	}
	
    /**
     * A null array leaves the list with no indexes.
     */
    public IndexList(IndexInfo... infos) {
    	if (infos != null) {
    		for (IndexInfo info : infos) {
        		mInfos.add(info);
        	}
    	}
	}

	public void add(T object) {
		mList.add(object);
		buildIndexs(object);
	}

	public void add(int index, T object) {
		mList.add(index, object);
		buildIndexs(object);
	}
	
	/**
	 * Appends the whole collection first, then indexes each element in its iteration order.
	 */
	public void addAll(Collection<T> collection) {
	    mList.addAll(collection);
	    for (T object : collection) {
            buildIndexs(object);
        }
	}
	
	public void clear() {
	    mList.clear();
	    clearIndexs();
	}

	/**
	 * Index removal relies on getFieldKey returning the same key as when the object was added;
	 * otherwise the object stays in its old bucket. A null object skips the indexes.
	 */
	public boolean remove(T object) {
	    if (object != null) {
	        removeIndexs(object);
	    }
		return mList.remove(object);
	}

	public T remove(int index) {
		T result = mList.remove(index);
		if (result != null) {
		    removeIndexs(result);
		}
		return result;
	}

	public T get(int index) {
		return mList.get(index);
	}

	public int size() {
		return mList.size();
	}

	private void buildIndexs(T object) {
		for (IndexInfo<T> info : mInfos) {
			buildIndex(info, object);
		}
	}
	
	private void buildIndex(IndexInfo<T> info, T object) {
		Collection<T> vals = getOrCreateValueMap(info, object);
		vals.add(object);
	}
	
	private Map<String, Collection<T>> getOrCreateKeyMap(IndexInfo<T> info) {
		Map<String, Collection<T>> keys = indexMap.get(info.fieldName);
		if (keys == null) {
			keys = info.createKetMap();
			indexMap.put(info.fieldName, keys);
		}
		return keys;
	}
	
	private Collection<T> getOrCreateValueMap(IndexInfo<T> info, T object) {
		Map<String, Collection<T>> keys = getOrCreateKeyMap(info);
		Collection<T> vals = keys.get(info.getFieldKey(object));
		if (vals == null) {
			String fieldKey = info.getFieldKey(object);
			vals = info.createValueList();
			keys.put(fieldKey, vals);
		}
		return vals;
	}
	
	private Map<String, Collection<T>> getKeyMap(IndexInfo<T> info) {
		return indexMap.get(info.fieldName);
	}
	
	private Collection<T> getValueMap(IndexInfo<T> info, T object) {
		Map<String, Collection<T>> keys = getKeyMap(info);
		if (keys == null) {
			return null;
		} else {
			return keys.get(info.getFieldKey(object));
		}
	}
	
	private void clearIndexs() {
	    indexMap.clear();
	}
	
	private void removeIndexs(T object) {
        for (IndexInfo<T> info : mInfos) {
            removeIndex(info, object);
        }
    }
    
    /**
     * With the default ArrayList bucket this removes one equal occurrence, so an object added
     * twice stays indexed once.
     */
    private void removeIndex(IndexInfo<T> info, T object) {
        Collection<T> vals = getValueMap(info, object);
        if (vals != null) {
            vals.remove(object);
        }
    }
	
	/**
	 * Returns the live key map, or null if nothing was indexed under that name or the list was
	 * cleared.
	 */
	public Map<String, Collection<T>> getByFieldName(String fieldName) {
		return indexMap.get(fieldName);
	}
	
	public Collection<T> getByKey(String fieldName, String key) {
		Map<String, Collection<T>> keys = getByFieldName(fieldName);
		if (keys == null) {
			return null;
		} else {
			return keys.get(key);
		}
	}
	
	public T getItemByKey(String fieldName, String key) {
		Collection<T> vals = getByKey(fieldName, key);
		// Buckets can be empty after removals, so both null and empty give null.
		if (vals ==null || vals.isEmpty()) return null;
		return vals.iterator().next();
	}
}
