package com.velronex.GfxEngine.Control;

import java.util.concurrent.Semaphore;

/**
 * One-permit semaphore lock. An interrupted acquire still waits for the permit, and keeps the
 * interrupt for the caller.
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
			semaphore.acquireUninterruptibly();
			Thread.currentThread().interrupt();
		}
	}

	public final void release()
	{
		semaphore.release();
	}
}
