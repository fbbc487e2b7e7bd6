/*
 * Starts a new thread for each request and picks one of two native calls by a numeric id.
 */
package com.talratia.device;

/**
 * Runs native calls on worker threads.
 */
public final class NativeWorker extends SensorBase {
	
	public static final String SAMPLE_ID = "123456789012345";
	
	public static final class WorkerThread extends Thread {
		
		public int 	threadId;
		public long 	argument;
		
		public WorkerThread(int threadId, long argument) {
			super();
			this.threadId = threadId;
			this.argument = argument;
		}
	
		@Override
		public final void run() {
			// Id 1 calls b(), id 2 calls b(argument), and argument is ignored for id 1. Any other
			// id only logs a warning, and the return values are discarded.
			switch(threadId) {
				case 1: 
					getLabel();
					break;
				case 2:
					queryStatusHandle(argument);
					break;
				default: 
					Log2.logWarning("unknown java thread id " + threadId);
					break;
			}
		}
	}

	/**
	 * The thread is neither kept nor joined, so callers get no result and no completion signal.
	 */
	public static void startWorker(int threadId, long argument) {
		new WorkerThread(threadId, argument).start();
	}
	
	public static native int b();
	
	public static native int b(long handle);
	
	public static int getLabel() {
		return b();
	}
	
	public static int queryStatusHandle(long handle) {
		return b(handle);
	}
	
}
