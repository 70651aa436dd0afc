// Stand-in for Google Play services' DataBuffer: a list of loaded entries that can no longer be
// read once it is closed.
package com.google.android.gms.common.data;

import java.util.ArrayList;
import java.util.List;

public class DataBuffer<T> {

	private final ArrayList<T> mEntries;
	private boolean mClosed;

	public DataBuffer(List<T> entries) {
		mEntries = new ArrayList<T>(entries);
	}

	public int getCount() {
		return mClosed ? 0 : mEntries.size();
	}

	public T get(int position) {
		if (mClosed) {
			throw new IllegalStateException("DataBuffer is closed");
		}
		return mEntries.get(position);
	}

	public void close() {
		mClosed = true;
	}
}
