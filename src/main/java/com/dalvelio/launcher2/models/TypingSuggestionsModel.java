/*
 * Keeps the "what" and "where" typing suggestions: entries saved by the user are merged with
 * bundled entries from raw resources and held in memory. Each list is built lazily on first read,
 * with saved entries first, followed by bundled entries not already present (compared
 * case-insensitively). Saving moves the candidate to the front of the in-memory list, then a
 * background task rewrites that type's file with at most 25 entries. fileLock serialises the
 * background file reads and writes. Legacy files are migrated once: they are read, deleted, and
 * their entries written into the new file.
 */
package com.dalvelio.launcher2.models;

import android.content.Context;
import android.os.AsyncTask;

import com.dalvelio.android.common.util.CollectionUtils;
import com.dalvelio.android.common.util.FileUtils;
import com.dalvelio.android.common.util.Logger;
import com.dalvelio.android.common.util.StringUtils;
import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.YellApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TypingSuggestionsModel {

    private static final String TAG = TypingSuggestionsModel.class.getName();

    /**
     * Shared by writeSuggestionsFile and the file read in SaveSuggestionTask, so a read of a
     * type's file cannot overlap a write to it.
     */
    private final Object fileLock = new Object();

    /**
     * Each type names three private files: the custom and consolidated ones are read only for
     * migration and then deleted, and the newCustom file holds the saved entries, one per line.
     */
    public enum Type {
        WHAT("customWhat.dat", "consolidatedWhat.dat", "newCustomWhat.dat"), WHERE(
                "customWhere.dat", "consolidatedWhere.dat", "newCustomWhere.dat");

        private String customFileName;
        private String consolidatedFileName;
        private String newCustomFileName;

        private Type(String customFileName, String consolidatedFileName,
                String newCustomFileName) {
            this.customFileName = customFileName;
            this.consolidatedFileName = consolidatedFileName;
            this.newCustomFileName = newCustomFileName;
        }

    }

    /**
     * Used for the raw resources, the legacy files and the read in loadSuggestions; the background
     * writes use the application context instead.
     */
    private final Context context;

    public TypingSuggestionsModel(Context context) {
        this.context = context;
    }

    // Loads the custom suggestions, migrating legacy files into the new file if present
    private List<String> loadSuggestions(Type type) {

        // If any legacy entry exists, the new file is not read at all, and the migrated list is
        // written over it in the background.
        List<String> result = readLegacySuggestions(type);
        if (!result.isEmpty()) {
            new SaveSuggestionListTask().execute(type, result);
        } else {
            try {
                FileInputStream inputStream = context
                        .openFileInput(type.newCustomFileName);
                result = FileUtils.readInputStreamAsStringList(inputStream);
                // Same 25-entry cap that SaveSuggestionTask applies when writing.
                result = CollectionUtils.truncate(result, 25);
            } catch (FileNotFoundException e) {
                // A missing file means nothing has been saved yet. The empty list is only copied
                // by the reload methods, never changed in place.
                result = Collections.emptyList();
            }
        }

        return result;
    }

    /**
     * @param type
     *            Type of suggestions to load
     * @return suggestions of the specified type based on the bundled
     *         (fixed) suggestions
     */
    private List<String> loadBundledSuggestions(Type type) {
        // Any type other than WHAT falls through to the where resource.
        int resId = (type == Type.WHAT) ? R.raw.what : R.raw.where;
        return loadRawResource(resId);
    }

    private void reloadWhereSuggestions() {
        // Saved where suggestions come first, followed by bundled entries not already used. The
        // copy-on-write list allows the add and remove done in saveCustomTypingSuggestion and lets
        // readers iterate a snapshot.
        List<String> usedWheres = loadSuggestions(Type.WHERE);
        List<String> tmpGlobalWheres = new CopyOnWriteArrayList<String>(usedWheres);
        for (String bundledWhere : loadBundledSuggestions(Type.WHERE)) {
            // Only the bundled entry is trimmed before the case-insensitive match. For example, a
            // saved "London" hides a bundled " london ", while a bundled entry that is kept is
            // added untrimmed.
            if (!CollectionUtils.containsIgnoreCase(usedWheres, bundledWhere.trim())) {
                tmpGlobalWheres.add(bundledWhere);
            }
        }
        whereSuggestions = tmpGlobalWheres;
    }

    private void reloadWhatSuggestions() {
        // Resulting list 'whatSuggestions' is sorted from newest to oldest (based
        // on when the what was
        // used to search)
        List<String> usedWhats = loadSuggestions(Type.WHAT);

        List<String> originalList = loadBundledSuggestions(Type.WHAT);

        // Removes usedWhats from originalList
        ArrayList<String> whatsToRemove = new ArrayList<String>();

        // Works on array copies so the nested loops do not iterate the lists being compared.
        String[] what = originalList.toArray(new String[originalList.size()]);
        String[] allUsedWhats = usedWhats.toArray(
                new String[usedWhats.size()]);
        for (int i = what.length - 1; i >= 0; i--) {
            String currentWhat = what[i].trim();
            for (int j = allUsedWhats.length - 1; j >= 0; j--) {
                // A bundled entry matching several saved entries is collected more than once;
                // removeAll still drops every equal copy.
                if (allUsedWhats[j].equalsIgnoreCase(currentWhat)) {
                    whatsToRemove.add(what[i]);
                }
            }
        }
        originalList.removeAll(whatsToRemove);

        // usedWhats is at the front so users more recent what items will show
        // at the top of
        // the typing suggestion list
        List<String> tmpGlobalWhats = new CopyOnWriteArrayList<String>(
                usedWhats);
        tmpGlobalWhats.addAll(originalList);

        whatSuggestions = tmpGlobalWhats;

    }

    private void reloadSuggestions(Type type) {
        // WHERE and WHAT are the only enum values, so one branch always runs.
        if (type.equals(Type.WHERE)) {
            reloadWhereSuggestions();
        } else if (type.equals(Type.WHAT)) {
            reloadWhatSuggestions();
        }
    }

    /**
     * Saves a custom typing suggestion for future usage.
     * 
     * @param suggestionCandidate
     *            typing suggestion to be saved.
     * 
     * @param type
     *            type of suggestion: what or where
     */
    public synchronized void saveCustomTypingSuggestion(Type type,
            String suggestionCandidate) {

        // Null or blank input returns before any state changes or file writes.
        if (suggestionCandidate == null
                || StringUtils.isBlank(suggestionCandidate)) {
            return;
        }

        // Trims and collapses runs of spaces, e.g. "  pizza   hut " becomes "pizza hut".
        suggestionCandidate = suggestionCandidate.trim().replaceAll(" +", " ");

        if (type == Type.WHAT) {
            recentWhatSearch = suggestionCandidate;
        }

        List<String> newCustomTypingSuggestions = null;
        switch (type) {
        case WHAT:
            // The getters return the live list, which is changed in place below. Unmodifiable
            // views handed out earlier wrap the same object and therefore show the change.
            newCustomTypingSuggestions = getWhatSuggestions();
            break;
        case WHERE:
            newCustomTypingSuggestions = getWhereSuggestions();
            break;
        default:
            throw new RuntimeException("Unsupported type " + type + " in saveCustomTypingSuggestion");
        }

        // Finds the first entry whose trimmed text equals the candidate ignoring case; when
        // nothing matches, index ends equal to size.
        int index = 0;
        for (String suggestionFromFile : newCustomTypingSuggestions) {
            if (suggestionFromFile.trim().compareToIgnoreCase(
                    suggestionCandidate) == 0) {
                break;
            }
            index++;
        }

        // Removing before inserting moves an existing entry, whether saved or bundled, to the
        // front instead of duplicating it: [a, b, c] with "B" gives [B, a, c].
        if (index < newCustomTypingSuggestions.size()) {
            newCustomTypingSuggestions.remove(index);
        }

        // The in-memory list is not capped here; only the file is limited to 25 entries.
        newCustomTypingSuggestions.add(0, suggestionCandidate);

        switch (type) {
        case WHAT:
            whatSuggestions = newCustomTypingSuggestions;
            break;
        case WHERE:
            whereSuggestions = newCustomTypingSuggestions;
            break;
        default:
            throw new IllegalArgumentException("Unsupported type '" + type + "'");
        }

        // The task rereads the file rather than writing the in-memory list, so bundled entries
        // never enter the file.
        new SaveSuggestionTask().execute(type, suggestionCandidate);

    }

    private List<String> loadRawResource(int id) {
        InputStream inputStream = context.getResources().openRawResource(id);
        return FileUtils.readInputStreamAsStringList(inputStream);
    }

    private List<String> readLegacySuggestions(Type type) {
        List<String> result = new ArrayList<String>();
        // Both paths are in the app's private files directory; only their existence is tested
        // before reading.
        File consolidated = context.getFileStreamPath(type.consolidatedFileName);
        File custom = context.getFileStreamPath(type.customFileName);

        // Consolidated lines are added before custom lines. Each legacy file is deleted after
        // reading, so migration happens only once.
        if (consolidated.exists()) {
            try {
                result.addAll(FileUtils
                        .readInputStreamAsStringList(new FileInputStream(
                                consolidated)));
            } catch (FileNotFoundException e) {
                /* ignore */
            }

            context.deleteFile(type.consolidatedFileName);
        }

        if (custom.exists()) {
            try {
                result.addAll(FileUtils
                        .readInputStreamAsStringList(new FileInputStream(
                                custom)));
            } catch (FileNotFoundException e) {
                /* ignore */
            }

            context.deleteFile(type.customFileName);
        }

        return CollectionUtils.truncate(result, 25);
    }

    /**
     * Null means not built yet. The getter builds it on demand and cleanSuggestionsCache resets it
     * to null.
     */
    private List<String> whatSuggestions; // file content sorted from newest to
                                          // oldest

    private List<String> getWhatSuggestions() {
        // Every caller reaches this through a synchronized public method, so the lazy build holds
        // the instance monitor.
        if (whatSuggestions == null) {
            reloadSuggestions(Type.WHAT);
        }
        return whatSuggestions;
    }

    private List<String> whereSuggestions;

    private List<String> getWhereSuggestions() {
        if (whereSuggestions == null) {
            reloadSuggestions(Type.WHERE);
        }
        return whereSuggestions;
    }

    /**
     * The view wraps the live list: later saves show through it, but callers cannot modify it.
     */
    public synchronized List<String> getUnmodifiableKeywordSuggestions() {
        return Collections.unmodifiableList(this.getWhatSuggestions());
    }

    public synchronized List<String> getUnmodifiableLocationSuggestions() {
        return Collections.unmodifiableList(this.getWhereSuggestions());
    }

    /**
     * from and to must satisfy 0 <= from <= to <= size, or subList throws
     * IndexOutOfBoundsException.
     */
    public synchronized List<String> getUnmodifiableSublistLocationSuggestions(
            int from, int to) {
        return Collections.unmodifiableList(this.getWhereSuggestions()
                .subList(from, to));
    }

    /**
     * MODE_PRIVATE replaces the whole file, one UTF-8 line per entry. Errors are logged and
     * swallowed, and the stream is closed in finally even after a failure.
     */
    private void writeSuggestionsFile(Type type, List<String> suggestions) {
        FileOutputStream outputStream = null;
        synchronized (fileLock) {
            try {
                outputStream = YellApplication.getAppContext()
                        .openFileOutput(type.newCustomFileName,
                                Context.MODE_PRIVATE);
                for (String suggestion : suggestions) {
                    outputStream.write((suggestion + "\n").getBytes("UTF-8"));
                }
            } catch (FileNotFoundException e) {
                Logger.error(TAG, "File not found", e);
            } catch (Exception e) {
                Logger.error(TAG, "Error while writing in the file", e);
            } finally {
                FileUtils.close(outputStream);
            }
        }
    }

    /**
     * The next getter call rebuilds both lists from the files and resources.
     */
    public synchronized void cleanSuggestionsCache() {
        whatSuggestions = null;
        whereSuggestions = null;
    }

    /**
     * Deletes the saved file and rebuilds right away, so this type's list then holds only bundled
     * entries.
     */
    public synchronized void clearCustomTypingSuggestion(Type type) {
        context.deleteFile(type.newCustomFileName);
        reloadSuggestions(type);
    }

    /**
     * Not guarded by the instance monitor, unlike the suggestion lists.
     */
    private String recentWhatSearch = "";

    /**
     * Sets what keyword user has chosen most recently. Also updated
     * whenever
     * {@link TypingSuggestionsModel#saveCustomTypingSuggestion(Type, String)}
     * is called with a what suggestion.
     * 
     * @param recentWhatSearch
     *            what
     */
    public void setRecentWhatSearch(String recentWhatSearch) {
        this.recentWhatSearch = recentWhatSearch;
    }

    public String getRecentWhatSearch() {
        return recentWhatSearch;
    }

    /**
     * Takes (Type, List<String>) and writes the list exactly as given, replacing the type's file.
     */
    class SaveSuggestionListTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            return saveSuggestionList(objects);
        }

        protected Boolean saveSuggestionList(Object... params) {
            if (params.length < 2 || !(params[0] instanceof Type)
                    || (params[1] != null && !(params[1] instanceof List))) {
                throw new IllegalArgumentException(
                        "wrong params for SaveSuggestionsToDisk "
                                + Arrays.toString(params));
            }
            Type type = (Type) params[0];
            @SuppressWarnings("unchecked")
            List<String> newSuggestions = (List<String>) params[1];
            writeSuggestionsFile(type, newSuggestions);

            return true;
        }
    }

    /**
     * Takes (Type, String): rereads the type's file, puts the suggestion at the front, caps the
     * list and rewrites the file.
     */
    class SaveSuggestionTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            return saveSuggestion(objects);
        }

        protected Boolean saveSuggestion(Object... params) {
            if (params.length < 2 || !(params[0] instanceof Type)
                    || (params[1] != null && !(params[1] instanceof String))) {
                throw new IllegalArgumentException(
                        "wrong params for SaveSuggestionsToDisk "
                                + Arrays.toString(params));
            }

            Type type = (Type) params[0];
            List<String> suggestions = null;

            // The lock is released after reading; writeSuggestionsFile takes it again for the
            // write.
            synchronized (fileLock) {
                InputStream inputStream;
                try {
                    inputStream = YellApplication.getAppContext()
                            .openFileInput(type.newCustomFileName);
                    suggestions = FileUtils.readInputStreamAsStringList(inputStream);
                } catch (FileNotFoundException e) {
                    /* ignore */
                }
            }

            // A missing file is treated as an empty list.
            if (suggestions == null) {
                suggestions = new ArrayList<String>();
            }

            // With a null suggestion, the existing contents are only capped and rewritten.
            if (params[1] != null) {
                String newSuggestion = ((String) params[1]).trim();
                // The list goes through the helper before the trimmed suggestion is inserted at
                // index 0, so the newest entry leads the file.
                suggestions = CollectionUtils.removeLastDuplicateItemIfPresent(
                        suggestions,
                        newSuggestion);
                suggestions.add(0, newSuggestion);
            }
            
            // For example, 25 stored entries plus a new one makes 26, which is cut back to 25
            // before writing.
            suggestions = CollectionUtils.truncate(suggestions, 25);
            writeSuggestionsFile(type, suggestions);

            return true;
        }
    }
}
