package com.dratavik.apppush;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps up to capacity values, least recently used first out. A value pushed out moves to a weak
 * side of the same capacity, from which get can still take it back while it is alive; a value
 * the weak side drops goes to the OnWeakRemoveListener.
 */
public class LruCache<K, V> {

	public interface OnWeakRemoveListener {
		void onWeakRemove(Object object);
	}

	private final int mCapacity;
	private OnWeakRemoveListener mWeakRemoveListener;
	private final LinkedHashMap<K, V> mMap;
	private final LinkedHashMap<K, WeakReference<V>> mWeakMap;

	public LruCache(final int capacity) {
		mCapacity = capacity;
		mWeakMap = new LinkedHashMap<K, WeakReference<V>>(16, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<K, WeakReference<V>> eldest) {
				if (size() > mCapacity) {
					V value = eldest.getValue().get();
					if (value != null && mWeakRemoveListener != null) {
						mWeakRemoveListener.onWeakRemove(value);
					}
					return true;
				}
				return false;
			}
		};
		mMap = new LinkedHashMap<K, V>(16, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
				if (size() > mCapacity) {
					mWeakMap.put(eldest.getKey(), new WeakReference<V>(eldest.getValue()));
					return true;
				}
				return false;
			}
		};
	}

	public void setWeakRemoveListener(OnWeakRemoveListener listener) {
		mWeakRemoveListener = listener;
	}

	public synchronized V put(K key, V value) {
		mWeakMap.remove(key);
		return mMap.put(key, value);
	}

	public synchronized V get(K key) {
		V value = mMap.get(key);
		if (value == null) {
			WeakReference<V> ref = mWeakMap.remove(key);
			value = ref == null ? null : ref.get();
			if (value != null) {
				mMap.put(key, value);
			}
		}
		return value;
	}
}
