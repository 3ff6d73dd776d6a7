/*
 * Filters a preloaded keyword or location suggestion list against a typed query on a background
 * AsyncTask and hands the results to a callback. Each new request cancels the previous task, and a
 * cancelled task does not reach onPostExecute. Matching runs in two passes, prefixes first and
 * then matches anywhere in the text. Each hit is highlighted and duplicates are skipped. While
 * filtering runs, partial results are published no more than once per 100 ms. Load and filter
 * times are logged through MetricsModel timers.
 */
package com.dalvelio.launcher2.models;

import android.os.AsyncTask;

import com.dalvelio.android.common.util.Logger;
import com.dalvelio.android.common.util.StringUtils;
import com.dalvelio.launcher2.YellApplication;

import java.util.ArrayList;
import java.util.List;

public final class SuggestionsProvider {

    private static final String TAG = SuggestionsProvider.class.getName();

    /**
     * WHAT selects keyword suggestions; any other value selects location suggestions.
     */
    private final RequestType requestType;

    private FilterTask filterTask;

    public SuggestionsProvider(RequestType requestType) {
        this.requestType = requestType;
    }

    public void requestSuggestionsFor(String query, OnSuggestionsCallback callback) {
        // cancel(true) stops the old task; its loop also checks isCancelled after each hit.
        if (filterTask != null) {
            filterTask.cancel(true);
        }

        // Add suggestions in order of preference
        filterTask = new FilterTask(StringUtils.toLowerCase(query), callback);
        filterTask.execute();
    }

    class FilterTask extends AsyncTask<Void, List<String>, List<String>> {

        private final String query;
        private final OnSuggestionsCallback callback;

        public FilterTask(String query, OnSuggestionsCallback callback) {
            // The query arrives lowercased from requestSuggestionsFor and is trimmed here, so
            // matching ignores case and surrounding spaces.
            this.query = query.trim();
            this.callback = callback;
        }

        @Override
        protected List<String> doInBackground(Void... params) {
            return filter(params);
        }

        protected List<String> filter(Void... params) {
            final MetricsModel.Timer filterTimer = YellApplication.getMetricsModel().new Timer("Filtering time");
            final TypingSuggestionsModel datasource = YellApplication.getTypingSuggestionsModel();

            List<String> suggestions = null;

            // Load timer
            final MetricsModel.Timer loadTimer = YellApplication.getMetricsModel().new Timer("Load suggestion list time");
            if (requestType == RequestType.WHAT) {
                suggestions = datasource.getUnmodifiableKeywordSuggestions();
            } else {
                suggestions = datasource.getUnmodifiableLocationSuggestions();
            }
            Logger.warn(TAG, loadTimer.getLabel() + " " + loadTimer.stop() + " ms");

            // Filter timer
            if (!StringUtils.isBlank(query)) {
                final boolean normalizeSpaces = YellApplication.getConfig().isFlattenKeywordLocEnabled();

                // A Matcher2 returns the start index of the text to highlight, or -1 for no match.
                // The prefix matcher always reports 0, and both matchers lowercase the suggestion
                // to compare it with the lowercased query.
                final Matcher2 matcherForStartMatches = new Matcher2() {
                    @Override
                    public int match(String suggestion) {
                        suggestion = StringUtils.toLowerCase(suggestion);
                        return StringUtils.startsWith(suggestion, query, normalizeSpaces) ? 0 : -1;
                    }
                };

                final Matcher2 matcherForIndexMatches = new Matcher2() {
                    @Override
                    public int match(String suggestion) {
                        suggestion = StringUtils.toLowerCase(suggestion);
                        return StringUtils.indexOf(suggestion, query, normalizeSpaces);
                    }
                };

                Collector collector = new Collector();
                List<String> matches = new ArrayList<String>();
                // The prefix pass runs first so every prefix match sits ahead of inner matches.
                // For query ca, cafe is added in the first pass, highlighted from 0 to 2. In the
                // second pass indexOf also gives 0, so the same highlighted string is skipped as a
                // duplicate. pecan is added only in the second pass, highlighted from 2 to 4.
                collectMatches(suggestions, query, matches, collector, matcherForStartMatches);
                collectMatches(suggestions, query, matches, collector, matcherForIndexMatches);

                Logger.warn(TAG, filterTimer.getLabel() + " " + filterTimer.stop() + " ms");

                suggestions = matches;
            }

            // For a blank query this is the full model list, unfiltered and without highlighting,
            // and the filter time is not logged.
            return suggestions;
        }

        private void collectMatches(List<String> suggestions, String query, List<String> matches, Collector collector, Matcher2 matcher) {
            for (String suggestion : suggestions) {
                int index = matcher.match(suggestion);
                if (index == -1) {
                    continue;
                }

                // Cancellation is checked only after a hit, so a long run of non-matching
                // suggestions is scanned before the task stops.
                if (isCancelled()) {
                    break;
                }

                // Highlight the matching text
                final String matchingSuggestion = StringUtils.highlightText(suggestion, index, index + query.length());

                // Add the suggestion while checking to make sure there is no duplicate
                if (!matches.contains(matchingSuggestion)) {
                    matches.add(matchingSuggestion);
                }

                collector.publishIfDue(matches);
            }
        }

        @Override
        protected void onProgressUpdate(List<String>... progress) {
            deliverProgress(progress);
        }

        protected void deliverProgress(List<String>... params) {
            // Each delivery gets its own copy, so the callback can keep or change it without
            // touching the task's list.
            callback.onUpdateSuggestions(new ArrayList<String>(params[0]));
        }

        @Override
        protected void onPostExecute(List<String> result) {
            deliverResult(result);
        }

        protected void deliverResult(List<String> result) {
            callback.onUpdateSuggestions(new ArrayList<String>(result));
            // Cleared only on normal completion, since a cancelled task never reaches
            // onPostExecute.
            filterTask = null;
        }

        class Collector {

            /**
             * Starts at construction, so the first progress update needs a hit arriving more than
             * 100 ms into the task. Later updates need a hit more than 100 ms after the previous
             * publish.
             */
            long lastPublishTime = System.currentTimeMillis();

            private Collector() {
            }

            public void publishIfDue(List<String> matches) {
                final long timeSinceLastPublish = System.currentTimeMillis() - lastPublishTime;
                if (timeSinceLastPublish > 100) {
                    // Publishes a copy so the background loop can keep adding to matches while the
                    // main thread reads the snapshot.
                    publishProgress(new ArrayList<String>(matches));
                    lastPublishTime = System.currentTimeMillis();
                }
            }
        }
    }

    public interface OnSuggestionsCallback {
        void onUpdateSuggestions(List<String> newSuggestions);
    }

    public enum RequestType {
        WHAT, WHERE
    }

    interface Matcher2 {
        int match(String s);
    }
}
