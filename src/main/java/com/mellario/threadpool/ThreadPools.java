/*
 * Holds four lazily built fixed-size pools, for background, network, compute and IO work, each
 * reached only through its synchronized method. createPool sets the core and maximum thread counts
 * equal, uses a TaskQueue, and gives threads the priority it is passed. createDownloadPool instead
 * returns a new pool on every call, which the class does not keep.
 */
package com.mellario.threadpool;

import com.mellario.net2.HttpUtil;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public final class ThreadPools {
	private static BoundedExecutor networkPool;//网络线程
	private static BoundedExecutor computePool;//计算重的线程
	private static BoundedExecutor backgroundPool;//后台线程池
	private static BoundedExecutor ioPool;//io池

	public static BoundedExecutor createDownloadPool() {
		int OPTIMIZE_CORE_THREAD_COUNT = 2;
		int OPTIMIZE_MAX_THREAD_COUNT = 3;
		int OPTIMIZE_THREAD_KEEP_ALIVE_SECONDS = 60;
		ThreadFactory handlerThreadFactory = new PriorityThreadFactory(2);
		return new BoundedExecutor(OPTIMIZE_CORE_THREAD_COUNT, OPTIMIZE_MAX_THREAD_COUNT, OPTIMIZE_THREAD_KEEP_ALIVE_SECONDS, TimeUnit.MILLISECONDS, 
				new LinkedBlockingQueue<Runnable>(),handlerThreadFactory);
	}
	
	private static BoundedExecutor createPool(int threadCount, int threadPriority) {
		return new BoundedExecutor(threadCount, threadCount, 0L, TimeUnit.MILLISECONDS, new TaskQueue<>(),
				new PriorityThreadFactory(threadPriority));
	}
	
	/**
	 * Pools are created lazily; the methods are synchronized, so two first callers on different
	 * threads build one pool.
	 */
	public static synchronized void submitBackground(Runnable r){
		if(backgroundPool == null){
			backgroundPool = createPool(3, 5);
		}
		// Whatever submit returns is dropped here and in submitNetwork; the compute and IO pools
		// use execute.
		backgroundPool.submit(r);
	}
	
	public static synchronized void submitNetwork(Runnable r){
		if(networkPool == null){
			networkPool = createPool(2, 5);
		}
		networkPool.submit(r);
	}
	
	public static synchronized void executeCompute(Runnable r){
		if(computePool == null){
			if(HttpUtil.isMobileNetwork()){
				computePool = createPool(4, 4);
			} else {
				computePool = createPool(4, 4);
			}
		}
		computePool.execute(r);
	}
	
	public static synchronized void executeIo(Runnable r){
		if(ioPool == null){
			ioPool = createPool(2, 4);
		}
		ioPool.execute(r);
	}
	
}
