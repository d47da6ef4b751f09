/*
 * Thread that carries an id from a shared counter and the task it is running, which the executor
 * sets before each run.
 */
package com.zalroto.concurrent;

import java.util.concurrent.atomic.AtomicLong;

public class PoolableThread extends Thread
{		
	public PoolableThread()
	{
		super();
		mThreadId = sThreadIdCounter.incrementAndGet();
	}

	public PoolableThread(Runnable runnable)
	{
		super(runnable);
		mThreadId = sThreadIdCounter.incrementAndGet();
	}
	
	public void setThreadTask(PoolableThreadTask task){
		mThreadTask = task;
	}

	public long getThreadId(){ return mThreadId; }
	
	public PoolableThreadTask getThreadTask(){
		return mThreadTask;
	}
	
	protected long mThreadId;
	/**
	 * Starts at 100 and is incremented before use, so the first id is 101.
	 */
	private static AtomicLong sThreadIdCounter = new AtomicLong(100);
	private PoolableThreadTask mThreadTask = null;
}
