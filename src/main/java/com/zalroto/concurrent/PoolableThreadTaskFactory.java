/*
 * Makes one task per free executor slot; returning null submits nothing.
 */
package com.zalroto.concurrent;

public interface PoolableThreadTaskFactory 
{
	public PoolableThreadTask createTask();
}
