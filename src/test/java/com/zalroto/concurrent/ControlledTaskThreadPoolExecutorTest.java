package com.zalroto.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

public class ControlledTaskThreadPoolExecutorTest
{
	static class Task implements PoolableThreadTask
	{
		final CountDownLatch release = new CountDownLatch(1);
		final List<Thread> seen = new CopyOnWriteArrayList<Thread>();
		volatile Thread ranOn;
		volatile boolean done;

		public void updateTaskInfo(PoolableThread thread)
		{
			seen.add(thread);
		}

		public void run()
		{
			ranOn = Thread.currentThread();
			try { release.await(); } catch (InterruptedException e) {}
			done = true;
		}
	}

	@Test(timeout = 10000)
	public void factoryIsAskedOnlyWhenASlotIsFree() throws Exception
	{
		final ControlledTaskThreadPoolExecutor pool = new ControlledTaskThreadPoolExecutor(1);
		final Task first = new Task();
		final Task second = new Task();
		final AtomicBoolean asked = new AtomicBoolean();

		// a null task takes no slot, or the next call would wait for ever
		pool.execute(() -> null);
		pool.execute(() -> first);
		Thread caller = new Thread(() -> pool.execute(() -> { asked.set(true); return second; }));
		caller.start();
		Thread.sleep(300);
		assertFalse(asked.get());

		first.release.countDown();
		caller.join();
		assertTrue(asked.get());
		assertTrue(first.done);
		second.release.countDown();
		pool.shutdown();
		assertTrue(pool.awaitTermination(5, TimeUnit.SECONDS));
		assertEquals(2, pool.getCompletedTaskCount());

		assertTrue(first.ranOn instanceof PoolableThread);
		assertEquals(Arrays.asList(first.ranOn, first.ranOn), first.seen);
	}
}
