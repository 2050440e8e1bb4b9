/*
 * Meant to be an executor's ThreadFactory. The atomic counter keeps thread names distinct even
 * when several threads are made at once.
 */
package com.dratavik.apppush;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes threads named name-1, name-2, ... that run at the given android.os.Process priority.
 */
public class PriorityThreadFactory implements ThreadFactory {
	private final String mName;
	private final int mPriority;
	private final AtomicInteger mNumber = new AtomicInteger();

	public PriorityThreadFactory(String name, int priority) {
		mName = name;
		mPriority = priority;
	}

	@Override
	public Thread newThread(final Runnable r) {
		return new Thread(mName + "-" + mNumber.incrementAndGet()) {
			@Override
			public void run() {
				// The priority is set here, inside run, because setThreadPriority changes the
				// thread that calls it, not the one being built.
				Process.setThreadPriority(mPriority);
				r.run();
			}
		};
	}
}
