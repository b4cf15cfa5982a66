package com.belnemex.mobile.widget;

import java.util.HashMap;

/**
 * 页面之间传递的数据：键值对
 */
public class ZtTransferInfo {

	/**
	 * getElement returns null for a missing key. Callers cast the value to the type they expect.
	 */
	private HashMap<String, Object> mElements = new HashMap<String, Object>();

	public ZtTransferInfo(int id) {
	}

	public void addElement(String key, Object value) {
		mElements.put(key, value);
	}

	public Object getElement(String key) {
		return mElements.get(key);
	}
}
