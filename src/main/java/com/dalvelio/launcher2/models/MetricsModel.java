/*
 * Collects elapsed-time samples in a bounded, thread-safe history and turns them into per-search
 * summaries. startTimer and stopTimer pair up by key: stopTimer removes the Timer, measures with
 * the injected Clock and records a TimerMetric tagged with whatever context is set at that moment,
 * so setContext must be called before the stop for a sample to land in the right group. The
 * history keeps only the newest entries, and getSearchTimerMetrics reads a copy of it, folding
 * consecutive samples of one context into one SearchTimerMetric.
 */
package com.dalvelio.launcher2.models;

import com.dalvelio.android.common.util.Logger;
import com.dalvelio.android.common.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds timer metrics, grouped by the context in which they were recorded.
 */
public class MetricsModel {

	private static final String logTag = MetricsModel.class.getName();

	/**
	 * Labels recognised by getSearchTimerMetrics; samples with any other label stay in the history
	 * but are ignored there.
	 */
	public static final String SEARCH_MODEL_TIME = "SEARCH_MODEL_TIME";
	public static final String SEARCH_NETWORK_TIME = "SEARCH_NETWORK_TIME";
	public static final String SEARCH_QUEUE_TIME = "SEARCH_QUEUE_TIME";
	public static final String SEARCH_RENDER_TIME = "SEARCH_RENDER_TIME";
	public static final String SEARCH_SERVE_TIME = "SEARCH_SERVE_TIME";

	/**
	 * Running timers by key; a key is present only between startTimer and stopTimer.
	 */
	private final Map<String, Timer> timers;
	/**
	 * Oldest first, shared between threads through the synchronized wrapper, and capped at the
	 * size given to the constructor.
	 */
	private final List<TimerMetric> timerMetrics;
	private final Clock clock;

	private String context = "";

	public MetricsModel(Clock clock, int maxTimerMetricEntries) {
		this.clock = clock;
		// Eviction happens inside LimitedQueue.add, so the cap holds for every registration.
		this.timerMetrics = Collections.synchronizedList(new LimitedQueue<TimerMetric>(maxTimerMetricEntries));
		this.timers = new ConcurrentHashMap<String, Timer>();
	}

	public MetricsModel() {
		// Wall-clock timing with room for 100 samples.
		this(new SystemClock(), 100);
	}

	public void registerTimerMetric(String slot, long time) {
		// The context is read now, at registration, not when the timer was started.
		TimerMetric timerMetric = new TimerMetric(this.context, slot, time);
		this.timerMetrics.add(timerMetric);
	}

	public List<TimerMetric> getTimerMetrics() {
		// A copy, so callers and getSearchTimerMetrics can iterate while other threads keep
		// adding.
		return new LinkedList<TimerMetric>(this.timerMetrics);
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public void clearTimerMetrics() {
		this.timerMetrics.clear();
	}

	/**
	 * Begins recording the ellapsed time for the given key.
	 *
	 * @param key A key to identify the timer
	 * @param label A label used for recording the ellapsed time
	 */
	public void startTimer(String key, String label) {
		// A second start with the same key discards the first start time; the warning is only
		// logged.
		if (this.timers.containsKey(key))
			Logger.warn(logTag, "Timer already registerd for key '" + key + "'. Will replace.");
		Timer timer = new Timer(label);
		this.timers.put(key, timer);
	}

	/**
	 * Stops and records the ellapsed time for the timer associated with the given key.
	 */
	public void stopTimer(String key) {
		// Removing first means a second stopTimer for the same key finds nothing and only logs, so
		// each start yields at most one sample.
		Timer timer = this.timers.remove(key);
		if (timer != null) {
			long time = timer.stop();
			registerTimerMetric(timer.getLabel(), time);
		} else {
			Logger.warn(logTag, "No timer found with key '" + key + "'");
		}
	}

	/**
	 * Returns a list of search timer metrics. The metrics are grouped by the context in which
	 * they were recorded.
	 *
	 * @see TimerMetric#getContext()
	 */
	public List<SearchTimerMetric> getSearchTimerMetrics() {
		List<SearchTimerMetric> searchTimerMetrics = new ArrayList<SearchTimerMetric>();
		// Groups are runs of equal context in history order: for (a,QUEUE,5), (a,RENDER,7),
		// (b,QUEUE,3) the result is [queue 5, render 7, others -1] then [queue 3, others -1]; a
		// context seen again after another one starts a new entry, and a later sample with the
		// same label in one run overwrites the earlier.
		String currentGroup = "";
		// -1 marks a time for which the group has no metric with that label.
		long queueTime = -1;
		long serveTime = -1;
		long networkTime = -1;
		long searchModelTime = -1;
		long renderTime = -1;
		for (TimerMetric timerMetric : getTimerMetrics()) {
			// A blank current group never flushes, so samples under a blank context merge into the
			// run that follows them, or are dropped if none does, and an all-blank history yields
			// an empty list.
			if (StringUtils.isNotBlank(currentGroup) && !currentGroup.equals(timerMetric.getContext())) {
				// Argument order is queue, serve, network, model, render, which differs from the
				// order of the if-chain below.
				SearchTimerMetric searchTimerMetric = new SearchTimerMetric(queueTime, serveTime, networkTime, searchModelTime, renderTime);
				searchTimerMetrics.add(searchTimerMetric);
				queueTime = serveTime = networkTime = searchModelTime = renderTime = -1;
			}
			currentGroup = timerMetric.getContext();
			if (SEARCH_QUEUE_TIME.equals(timerMetric.getLabel()))
				queueTime = timerMetric.getEllapsedTime();
			else if (SEARCH_NETWORK_TIME.equals(timerMetric.getLabel()))
				networkTime = timerMetric.getEllapsedTime();
			else if (SEARCH_SERVE_TIME.equals(timerMetric.getLabel()))
				serveTime = timerMetric.getEllapsedTime();
			else if (SEARCH_MODEL_TIME.equals(timerMetric.getLabel()))
				searchModelTime = timerMetric.getEllapsedTime();
			else if (SEARCH_RENDER_TIME.equals(timerMetric.getLabel()))
				renderTime = timerMetric.getEllapsedTime();
		}
		// Flushes the last run, which no context change closed.
		if (StringUtils.isNotBlank(currentGroup)) {
			SearchTimerMetric searchTimerMetric = new SearchTimerMetric(queueTime, serveTime, networkTime, searchModelTime, renderTime);
			searchTimerMetrics.add(searchTimerMetric);
		}
		return searchTimerMetrics;
	}

	public static class LimitedQueue<E> extends LinkedList<E> {

		private static final long serialVersionUID = 1L;

		private int limit;

		public LimitedQueue(int limit) {
			this.limit = limit;
		}

		@Override
		public boolean add(E o) {
			boolean added = super.add(o);
			// Evicts from the head, the oldest element, until the size is back within limit; with
			// limit 0 the element just added is removed at once while add still returns true.
			while (added && size() > limit) {
				super.remove();
			}
			return added;
		}
	}

	/**
	 * Immutable sample holding the context at registration, the label and the milliseconds
	 * measured.
	 */
	public static class TimerMetric {
		private final String context;
		private final String label;
		private final long ellapsedTime;

		public TimerMetric(String context, String label, long ellapsedTime) {
			this.context = context;
			this.label = label;
			this.ellapsedTime = ellapsedTime;
		}

		public String getContext() {
			return context;
		}

		public String getLabel() {
			return label;
		}

		public long getEllapsedTime() {
			return ellapsedTime;
		}
	}

	/**
	 * One search's times in milliseconds, each -1 when its run had no sample with that label.
	 */
	public static class SearchTimerMetric {

		private final long queueTime;
		private final long serveTime;
		private final long networkTime;
		private final long searchModelTime;
		private final long renderTime;

		public SearchTimerMetric(long queueTime, long serveTime, long networkTime, long searchModelTime, long renderTime) {
			this.queueTime = queueTime;
			this.serveTime = serveTime;
			this.networkTime = networkTime;
			this.searchModelTime = searchModelTime;
			this.renderTime = renderTime;
		}

		public long getQueueTime() {
			return queueTime;
		}

		public long getServeTime() {
			return serveTime;
		}

		public long getNetworkTime() {
			return networkTime;
		}

		public long getSearchModelTime() {
			return searchModelTime;
		}

		public long getRenderTime() {
			return renderTime;
		}
	}

	public static class SystemClock implements Clock {

		@Override
		public long currentTimeMillis() {
			return System.currentTimeMillis();
		}
	}

	/**
	 * Injected through the constructor so timing can use a source other than
	 * System.currentTimeMillis.
	 */
	public static interface Clock {
		public long currentTimeMillis();
	}

	/**
	 * Non-static so it reads the enclosing model's clock; it can only be created through a model
	 * instance.
	 */
	public class Timer {

		private final long startTime;
		private String label;

		public Timer(String label) {
			this.label = label;
			this.startTime = clock.currentTimeMillis();
		}

		/**
		 * @return Millis that have elapsed since the timer was started.
		 */
		public long stop() {
			// Nothing is stopped: each call returns the time since construction, so repeated calls
			// give growing values.
			return clock.currentTimeMillis() - startTime;
		}

		public String getLabel() {
			return label;
		}

	}
}
