// Stand-in for Cloud Firestore, a server that can't be had here: a small in-memory document store
// for this process, seeded from seed.properties beside this file. Reads and writes complete at once
// as play-services Tasks, whose listeners run on the main looper as with the real service.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    /** Each document's fields, by its path; sorted, so a collection lists its documents by id. */
    final Map<String, Map<String, Object>> documents = new TreeMap<>();
    private final List<Runnable> watchers = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
            instance.seed();
        }
        return instance;
    }

    /** Each key of the seed file is a document path and a field name: "AppData/Date/date". */
    private void seed() {
        Properties seed = new Properties();
        try (InputStream in = FirebaseFirestore.class.getResourceAsStream("seed.properties")) {
            seed.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("Firestore seed data is missing", e);
        }
        for (String key : seed.stringPropertyNames()) {
            String value = seed.getProperty(key);
            int cut = key.lastIndexOf('/');
            Map<String, Object> fields = documents.get(key.substring(0, cut));
            if (fields == null) {
                fields = new TreeMap<>();
                documents.put(key.substring(0, cut), fields);
            }
            fields.put(key.substring(cut + 1), value.matches("-?\\d+") ? (Object) Long.valueOf(value) : value);
        }
    }

    public DocumentReference document(String path) {
        return new DocumentReference(this, trim(path));
    }

    public Query collection(String path) {
        return new Query(this, trim(path), new TreeMap<String, Object>(), null);
    }

    private static String trim(String path) {
        return path.replaceAll("^/+|/+$", "");
    }

    /** Every write tells each snapshot listener, on the main looper. */
    void changed() {
        for (Runnable watcher : new ArrayList<>(watchers)) {
            post(watcher);
        }
    }

    void watch(Runnable watcher) {
        watchers.add(watcher);
        post(watcher);
    }

    void unwatch(Runnable watcher) {
        watchers.remove(watcher);
    }

    private void post(final Runnable watcher) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (watchers.contains(watcher)) {
                    watcher.run();
                }
            }
        });
    }
}
