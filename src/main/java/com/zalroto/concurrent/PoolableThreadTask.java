/*
 * A Runnable that can be told which PoolableThread runs it.
 */
package com.zalroto.concurrent;

public interface PoolableThreadTask extends Runnable 
{
	public void updateTaskInfo(PoolableThread thread);
}
