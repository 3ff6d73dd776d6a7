/*
 * Queues remote API requests by priority and runs each one as an AsyncTask, on a fixed pool of
 * five threads from Honeycomb on. makeRequest queues a task and dispatches; dispatching drains the
 * queue until it is empty or paused, and taking an exclusive request pauses it until resume().
 * Each task builds a requester from the factory, runs it, and lets the request process a
 * successful response. It then hands the response to the callback unless the request was
 * cancelled.
 */
package com.dalvelio.android.common.net;

import android.os.AsyncTask;
import android.os.Build;

import com.dalvelio.android.common.util.Logger;

import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Gateway to the remote API. Requests are queued by priority and dispatched
 * to a thread pool; an exclusive request pauses dispatching until
 * {@link #resume()} is called.
 */
public class ApiGateway {

	public static interface Cancellable {
		void cancel();
	}

	public static interface HttpRequesterFactory {
		HttpRequester newHttpRequester(HttpUrlRequest httpUrlRequest);
	}

	public static class HttpRequesterFactoryImpl implements HttpRequesterFactory {
		@Override
		public HttpRequester newHttpRequester(HttpUrlRequest httpUrlRequest) {
			return new HttpRequesterImpl(httpUrlRequest);
		}
	}


	private final static String logTag = ApiGateway.class.getName();
	public final static Executor THREAD_POOL_EXECUTOR;
	private final static ThreadFactory threadFactory;
	private final static BlockingQueue<Runnable> workQueue;
	private final static AtomicLong nextRequestId = new AtomicLong(0L);

	static {
		threadFactory = new ThreadFactory() {
            private final AtomicInteger threadCounter = new AtomicInteger(1);

            public Thread newThread(Runnable r) {
                return new Thread(r, "ApiGateway.AsyncTask #" + threadCounter.getAndIncrement());
            }
        };

		workQueue = new LinkedBlockingQueue<Runnable>(128);
		// With core and maximum size both 5, extra tasks wait in the 128-slot queue; when that
		// queue is full, the default policy throws RejectedExecutionException.
		THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(5, 5, 1, TimeUnit.SECONDS, workQueue, threadFactory);
	}
	
	private final Queue<RemoteCallTask> pendingTasks = new PriorityBlockingQueue<RemoteCallTask>();
	private final HttpRequesterFactory httpRequesterFactory;

	/**
	 * Set when an exclusive request is dequeued or pause() is called; only resume() clears it.
	 */
	private boolean paused;

	public ApiGateway(HttpRequesterFactory httpRequesterFactory) {
		this.httpRequesterFactory = httpRequesterFactory;
	}

	public class RemoteCallTask extends AsyncTask<Void, Void, HttpUrlResponse> implements Comparable<RemoteCallTask> {
		private final Request<?> request;
		private final ResponseCallback responseHandler;
		private final long id;

		// Time the task was created, used to compute how long it waited in the queue
		private long creationTime;

		public RemoteCallTask(Request<?> request, ResponseCallback responseHandler) {
			this.request = request;
			this.responseHandler = responseHandler;

			// Taken from a static counter shared by all gateways, so ids give creation order for
			// ties in compareTo and identity for equals and hashCode.
			id = nextRequestId.getAndIncrement();
			creationTime = System.currentTimeMillis();
		}

		@Override
		protected HttpUrlResponse doInBackground(Void... arg0) {
			HttpUrlResponse httpUrlResponse = null;
			// Covers the time from construction until background work starts, including waits in
			// pendingTasks and in the executor queue.
			long queueTime = System.currentTimeMillis() - creationTime;

			HttpUrlRequest httpUrlRequest = request.getUrlRequest();
			if (request.isCancelled()) {
				Logger.debug(logTag, "Request to " + httpUrlRequest + " was cancelled");
			} else {
				Logger.debug(logTag, "Making request to " + httpUrlRequest);
				HttpRequester httpRequester = httpRequesterFactory.newHttpRequester(httpUrlRequest);
				// Gives the request a hook that cancels this task with interruption while the HTTP
				// call runs.
				request.setCancellable(new Cancellable() {
					@Override
					public void cancel() {
						RemoteCallTask.this.cancel(true);
					}
				});
				httpUrlResponse = httpRequester.execute();
				httpUrlResponse.setQueueTime(queueTime);

				// Checked again because cancellation can happen during the call; the response is
				// then discarded and onPostExecute skips the callback.
				if (request.isCancelled()) {
					Logger.debug(logTag, "Request to " + httpUrlRequest + " was cancelled");
					httpUrlResponse = null;
				} else {
					Logger.debug(logTag, "response received from " + httpUrlRequest + " :" + httpUrlResponse);
					// Only 2xx responses go to processData; others reach the callback with no
					// processed data.
					if (httpUrlResponse.isSuccess()) {
						Object processData = request.processData(httpUrlResponse);
						httpUrlResponse.setProcessedData(processData);
					}
				}
			}
			return httpUrlResponse;
		}
		
		protected void onPostExecute(HttpUrlResponse result) {
			// Runs on the main thread. A null result means the task saw cancellation, and a
			// RuntimeException from the callback is logged instead of propagating.
			if (result != null && !request.isCancelled()) {
				Logger.debug(logTag, "postExecute will delegate response handling");
				RuntimeException t = null;
				try {
					responseHandler.handleResponse(result);
				} catch (RuntimeException e) {
					t = e;
				}
				
				if (t != null) {
					// log exception without rethrowing it
					Logger.error(logTag, "handleResponse failed", t);
				}
			}
		}

		public int compareTo(RemoteCallTask other) {
			// Higher priority sorts first: with this at 5 and other at 2, the result is 2 - 5 =
			// -3. Equal priorities fall back to ids, so distinct tasks never compare as 0.
			int priority = other.request.getPriority() - this.request.getPriority();
			if (priority == 0) {
				priority = (this.id < other.id) ? -1 : 1;
			}
			return priority;
		}

		@Override
		public boolean equals(Object obj) {
			return obj == this || obj instanceof RemoteCallTask && id == ((RemoteCallTask) obj).id;
		}

		@Override
		public int hashCode() {
			return Long.valueOf(id).hashCode();
		}
	}

	public void makeRequest(Request<?> request, ResponseCallback responseHandler) {
		if (request == null)
			throw new IllegalArgumentException("request must not be null");
		if (responseHandler == null)
			throw new IllegalArgumentException("responseHandler must not be null");

		pendingTasks.add(new RemoteCallTask(request, responseHandler));
		dispatchPendingTasks();
	}

	private void dispatchPendingTasks() {
		// An exclusive task is still started, but the loop stops right after it, leaving later
		// tasks queued until resume().
		while (!pendingTasks.isEmpty() && !paused) {
			RemoteCallTask pendingTask = pendingTasks.remove();
			if (pendingTask.request.isExclusive()) {
				Logger.debug(logTag, "Pausing request processing while executing " + pendingTask.request);
				paused = true;
			}

			// Before Honeycomb, execute() already runs tasks in parallel; from Honeycomb on it
			// runs them one at a time, which is why the explicit pool is used.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				pendingTask.execute();
			} else {
				pendingTask.executeOnExecutor(THREAD_POOL_EXECUTOR);
			}
		}
	}

	public void resume() {
		Logger.debug(logTag, "Resuming request processing");
		// Dispatches immediately so that tasks queued during the pause start now.
		paused = false;
		dispatchPendingTasks();
	}

	protected void pause() {
		paused = true;
	}
}
