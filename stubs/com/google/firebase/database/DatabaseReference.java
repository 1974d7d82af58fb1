/*
 * Stand-in for Firebase Realtime Database's DatabaseReference (see FirebaseDatabase). Values are
 * turned into plain maps, lists, strings, numbers and booleans when written, beans through their
 * getters (BeanMapper).
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class DatabaseReference extends Query {

    private static final AtomicLong pushCount = new AtomicLong();

    DatabaseReference(FirebaseDatabase db, String path) {
        super(db, path, null, null, null);
    }

    public DatabaseReference child(String pathString) {
        String joined = path.isEmpty() ? pathString : path + "/" + pathString;
        return new DatabaseReference(db, String.join("/", FirebaseDatabase.keys(joined)));
    }

    /** Push keys sort in the order they were made, as the server's do. */
    public DatabaseReference push() {
        return child(String.format("-%013d%07d", System.currentTimeMillis(), pushCount.incrementAndGet()));
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public Task<Void> setValue(Object value) {
        db.write(Collections.singletonMap(path, BeanMapper.toPlain(value)));
        return Tasks.forResult(null);
    }

    /** The priority only orders children on the real server; this tree orders them by key. */
    public Task<Void> setValue(Object value, Object priority) {
        return setValue(value);
    }

    public void setValue(Object value, CompletionListener listener) {
        setValue(value, null, listener);
    }

    public void setValue(Object value, Object priority, final CompletionListener listener) {
        setValue(value);
        db.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(null, DatabaseReference.this);
            }
        });
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            values.put(child(entry.getKey()).path, BeanMapper.toPlain(entry.getValue()));
        }
        db.write(values);
        return Tasks.forResult(null);
    }

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }
}
