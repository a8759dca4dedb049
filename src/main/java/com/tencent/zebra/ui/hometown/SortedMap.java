/*
 * Pairs an insertion-ordered key list with a hash map of values. The two are filled separately, so
 * a listed key need not have a value and the same key can be listed twice.
 */
package com.tencent.zebra.ui.hometown;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SortedMap<T1, T2>
{
	private List<T1> mKeys;
	private Map<T1, T2> mKeyValues;

	public SortedMap()
	{
		mKeys = new ArrayList<T1>();
		mKeyValues = new HashMap<T1, T2>();
	}

	public int getKeyNum()
	{
		return mKeys.size();
	}

	public T1 getKey()
	{
		// Returns the most recently added key and throws IndexOutOfBoundsException when no key has
		// been added.
		return mKeys.get(mKeys.size() - 1);
	}

	public List<T1> getKeys()
	{
		return mKeys;
	}

	public void addKey(T1 key)
	{
		mKeys.add(key);
	}

	public int getKeyValueNum()
	{
		return mKeyValues.size();
	}

	public T2 get(T1 key)
	{
		return mKeyValues.get(key);
	}

	public void put(T1 key, T2 value)
	{
		mKeyValues.put(key, value);
	}
}
