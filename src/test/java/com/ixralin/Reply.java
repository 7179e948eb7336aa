package com.ixralin;

import com.ixralin.BasicSDK.ResponseMethod;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Waits for the answer that an SDK call gives to its ResponseMethod on a TaskManager thread. */
public class Reply<T> implements ResponseMethod<T> {
	private final CountDownLatch done = new CountDownLatch(1);
	public volatile int code = Integer.MIN_VALUE;
	public volatile T data;

	@Override
	public void success(int retCode, T datObject) {
		code = retCode;
		data = datObject;
		done.countDown();
	}

	@Override
	public void failure(int retErrCode) {
		code = retErrCode;
		done.countDown();
	}

	/** The code of the answer: 0 on success, else the error code. */
	public int await() {
		try {
			if (!done.await(10, TimeUnit.SECONDS))
				throw new AssertionError("no answer");
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		return code;
	}

	public T get() {
		if (await() != 0)
			throw new AssertionError("failed with " + code);
		return data;
	}
}
