/*
 * Tests ControlledTaskThreadPoolExecutor, whose execute takes a factory instead of a task and
 * blocks the caller until a thread slot is free before asking the factory. The first test fills
 * the single slot, starts two callers that must wait, then frees the slot and expects both
 * factories to be asked, with one returning null and the pool completing two tasks. The second
 * test checks that a waiting caller is rejected with its interrupt flag still set when
 * interrupted, and rejected without the flag when the pool shuts down.
 */
package com.zalroto.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class ControlledTaskThreadPoolExecutorTest
{
	/**
	 * Blocks in run until release is counted down, so the test decides when the slot frees. The
	 * seen list records each thread passed to updateTaskInfo.
	 */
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
		final AtomicInteger asked = new AtomicInteger();

		// a null task takes no slot, or the next call would wait for ever
		pool.execute(() -> null);
		pool.execute(() -> first);
		// whichever waiting caller is asked first gets null, and the other must still be woken
		Runnable waitForSlot = () -> pool.execute(() -> asked.incrementAndGet() == 1 ? null : second);
		Thread caller = new Thread(waitForSlot);
		Thread other = new Thread(waitForSlot);
		caller.start();
		other.start();
		Thread.sleep(300);
		// Both callers are still blocked while first holds the slot, so neither factory has been
		// asked yet.
		assertEquals(0, asked.get());

		first.release.countDown();
		caller.join();
		other.join();
		assertEquals(2, asked.get());
		assertTrue(first.done);
		second.release.countDown();
		pool.shutdown();
		assertTrue(pool.awaitTermination(5, TimeUnit.SECONDS));
		// The two completed tasks are first and second. The null returned from a factory never
		// became a task.
		assertEquals(2, pool.getCompletedTaskCount());

		assertTrue(first.ranOn instanceof PoolableThread);
		// The worker that ran first is expected to be passed to updateTaskInfo twice, and it must
		// be the same thread both times.
		assertEquals(Arrays.asList(first.ranOn, first.ranOn), first.seen);
	}

	@Test(timeout = 10000)
	public void waitingCallersStopOnShutdownOrInterrupt() throws Exception
	{
		final ControlledTaskThreadPoolExecutor pool = new ControlledTaskThreadPoolExecutor(1);
		final Task running = new Task();
		final List<Object> outcomes = new CopyOnWriteArrayList<Object>();
		pool.execute(() -> running);
		Runnable waitForSlot = () -> {
			try { pool.execute(() -> new Task()); outcomes.add("submitted"); }
			catch (RejectedExecutionException e) { outcomes.add(Thread.currentThread().isInterrupted()); }
		};
		Thread interrupted = new Thread(waitForSlot);
		Thread shutDown = new Thread(waitForSlot);
		interrupted.start();
		shutDown.start();
		Thread.sleep(300);

		interrupted.interrupt();
		interrupted.join(2000);
		// Only the interrupted caller has finished, and after the rejection its interrupt flag is
		// still set.
		assertEquals(Arrays.asList(true), outcomes);
		pool.shutdown();
		shutDown.join(2000);
		// Shutting down rejects the remaining waiter, and that waiter's interrupt flag is clear.
		assertEquals(Arrays.asList(true, false), outcomes);
		// The running task still holds the slot, so it must be released before the pool can
		// terminate.
		running.release.countDown();
		assertTrue(pool.awaitTermination(5, TimeUnit.SECONDS));
	}
}
