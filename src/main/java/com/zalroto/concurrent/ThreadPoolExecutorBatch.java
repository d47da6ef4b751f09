/*
 * ThreadPoolExecutor that lets a caller wait for a batch. Call setLatch(count), then submit count
 * tasks. Each finished task counts the latch down in afterExecute, and waitForThreadsToComplete
 * blocks until the count reaches zero.
 */
package com.zalroto.concurrent;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolExecutorBatch extends ThreadPoolExecutor
{
	public ThreadPoolExecutorBatch(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable>workQueue)
	{
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
	}
	
	public void setLatch(int count)
	{
		m_latch = new CountDownLatch(count);
	}
	
	public void waitForThreadsToComplete()
	{
		try
		{
			if (m_latch != null)
			{
				m_latch.await();
				// Reached only after a full wait, so an interrupted wait leaves the latch in
				// place.
				m_latch = null;
			}
		}
		catch (InterruptedException e) { Thread.currentThread().interrupt(); }
	}
	
	protected void afterExecute(Runnable r, Throwable t)
    {
    	super.afterExecute(r, t);
    	// Read once so the null check and countDown use the same latch even if the field is
    	// cleared in between.
    	CountDownLatch latch = m_latch;
    	if (latch != null)
    		latch.countDown();
    }
	
	private CountDownLatch m_latch = null;
}
