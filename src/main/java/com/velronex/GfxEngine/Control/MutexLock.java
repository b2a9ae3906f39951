package com.velronex.GfxEngine.Control;

import java.util.concurrent.Semaphore;

/**
 * One-permit semaphore lock. An interrupted acquire returns without holding the permit.
 */
public final class MutexLock
{
	private Semaphore semaphore;

	public MutexLock()
	{
		semaphore = new Semaphore(1);
	}

	public final void acquire()
	{
		try {
			semaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public final void release()
	{
		semaphore.release();
	}
}
