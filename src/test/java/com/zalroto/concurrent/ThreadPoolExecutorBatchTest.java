/*
 * Checks that waitForThreadsToComplete on ThreadPoolExecutorBatch returns only after every task
 * counted by setLatch has ended, including a task that throws.
 */
package com.zalroto.concurrent;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class ThreadPoolExecutorBatchTest
{
	@Test(timeout = 10000)
	public void waitsForWholeBatchEvenWhenOneTaskThrows()
	{
		ThreadPoolExecutorBatch batch = new ThreadPoolExecutorBatch(2, 2, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		final AtomicInteger finished = new AtomicInteger();
		// The count of 3 matches the three tasks submitted below. If the throwing task did not
		// count down, the wait would last until the timeout.
		batch.setLatch(3);
		batch.execute(() -> { throw new IllegalStateException("expected by the test"); });
		for (int i = 0; i < 2; i++)
		{
			batch.execute(() -> {
				try { Thread.sleep(200); } catch (InterruptedException e) {}
				finished.incrementAndGet();
			});
		}
		batch.waitForThreadsToComplete();
		// Both sleeping tasks had finished by the time the wait returned.
		assertEquals(2, finished.get());
		batch.shutdown();
	}
}
