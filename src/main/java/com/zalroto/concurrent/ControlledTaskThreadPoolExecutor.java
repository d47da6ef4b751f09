/*
 * Runs PoolableThreadTask jobs on a fixed-size pool with an unbounded queue, and lets producers
 * throttle themselves through execute(taskFactory). A counter guarded by mWaitForAvailable rises
 * on every execute(Runnable) and falls in afterExecute, so it counts tasks submitted but not yet
 * finished, queued ones included. Callers of execute(taskFactory) wait on that lock until the
 * counter drops below corePoolSize. afterExecute wakes one of them, and shutdown wakes them all.
 * beforeExecute and afterExecute link each task to the PoolableThread running it.
 */
package com.zalroto.concurrent;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class ControlledTaskThreadPoolExecutor extends ThreadPoolExecutor
{
	private Logger logger = Logger.getLogger(getClass());	
	
	public static final int DEFAULT_CORE_POOL_SIZE = 30;
	public static final TimeUnit DEFAULT_TIME_UNIT = TimeUnit.MILLISECONDS;
	
	public ControlledTaskThreadPoolExecutor()
	{
		this(DEFAULT_CORE_POOL_SIZE);
	}

	public ControlledTaskThreadPoolExecutor(int corePoolSize)
	{
		// Core and maximum sizes are equal and keep-alive is Long.MAX_VALUE, so idle threads are
		// not retired, and extra work waits in the unbounded queue instead of being rejected.
		super(corePoolSize, corePoolSize, Long.MAX_VALUE, DEFAULT_TIME_UNIT, new LinkedBlockingQueue<Runnable>());
		// Set after super so that workers are PoolableThread instances, which beforeExecute casts
		// to.
		this.setThreadFactory(new DefaultThreadFactory());
	}

	/**
	 * The supplied factory must also create PoolableThread workers, because of the same casts.
	 */
	public ControlledTaskThreadPoolExecutor(int corePoolSize, ThreadFactory factory)
	{
		super(corePoolSize, corePoolSize, Long.MAX_VALUE, DEFAULT_TIME_UNIT, new LinkedBlockingQueue<Runnable>(), factory);
	}

    class DefaultThreadFactory implements ThreadFactory 
    {
        protected DefaultThreadFactory() {
        }

        public Thread newThread(Runnable runnable) {
            return new PoolableThread(runnable);
        }
    }

    /**
     * Every task must be a PoolableThreadTask and every worker a PoolableThread. The thread
     * records its task before the task is told which thread runs it.
     */
    protected void beforeExecute(Thread t, Runnable r)
    {
    	super.beforeExecute(t, r);
    	((PoolableThread)t).setThreadTask((PoolableThreadTask)r);
    	((PoolableThreadTask)r).updateTaskInfo((PoolableThread)t);
    }
    
	protected void afterExecute(Runnable r, Throwable t)
    {
    	super.afterExecute(r, t);
    	PoolableThreadTask task = (PoolableThreadTask)r;
    	task.updateTaskInfo((PoolableThread)Thread.currentThread());
    	// Frees one slot, for example 30 of 30 down to 29, and wakes a single caller waiting in
    	// execute(taskFactory).
    	synchronized(mWaitForAvailable) { mActiveCount--; mWaitForAvailable.notify(); }
    }
    
    public void execute(Runnable r)
    {
		// Counted before the handover, so a slot stays taken while the task waits in the queue.
		synchronized(mWaitForAvailable) { mActiveCount++; }
    	super.execute(r);
    }
    
    public void execute(PoolableThreadTaskFactory taskFactory)
    {
    	PoolableThreadTask task = null;
    	synchronized(mWaitForAvailable)
    	{
			// Blocks until fewer than corePoolSize tasks are counted and rechecks after every
			// wakeup. Shutdown or an interrupt ends the wait, and no task is asked for.
			while (!isAvailable())
			{
				if (isShutdown())
					throw new RejectedExecutionException("executor is shut down");
				try 
				{ 
					logger.debug("[ControlledTaskThreadPoolExecutor] waiting for task thread to become available...."+
						"current pool size : " + this.getPoolSize() + ", active : " + mActiveCount); 
					// wait releases the lock, which lets afterExecute and shutdown reach their
					// notify calls.
					mWaitForAvailable.wait(); 
				} 
				catch (InterruptedException ex) { Thread.currentThread().interrupt(); throw new RejectedExecutionException(ex); }
			}
			// A null task from the factory means nothing is submitted, and the free slot passes to
			// the next waiting caller.
			task = taskFactory.createTask();
			if (task == null) mWaitForAvailable.notify();
    	}
		if (task != null) 
			execute(task);
    }
    
	public void shutdown()
	{
		super.shutdown();
		// wakes every caller waiting in execute(taskFactory), which then stops waiting
		synchronized(mWaitForAvailable) { mWaitForAvailable.notifyAll(); }
	}

	public List<Runnable> shutdownNow()
	{
		List<Runnable> tasks = super.shutdownNow();
		synchronized(mWaitForAvailable) { mWaitForAvailable.notifyAll(); }
		return tasks;
	}

	private boolean isAvailable()
	{
		boolean result = false;		
		synchronized(mWaitForAvailable)
		{ 
			// After shutdown no slot is reported free, so the wait loop can end only through its
			// shutdown check.
			if (isShutdown()) 
				result = false;
			else
				result = (this.getCorePoolSize() - mActiveCount > 0);
		}
		return result;
	}
	
	private int mActiveCount = 0;
	private Object mWaitForAvailable = new Object();
}
