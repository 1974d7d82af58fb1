/*
 * Stand-in for Firebase Realtime Database's Query (see FirebaseDatabase): a path, optionally
 * ordered by a child and limited to a range of that child's string values, as GeoFire asks.
 */
package com.google.firebase.database;

import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class Query {

    final FirebaseDatabase db;
    final String path;
    private final String orderBy;
    private final String start;
    private final String end;

    Query(FirebaseDatabase db, String path, String orderBy, String start, String end) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
        this.start = start;
        this.end = end;
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(db, path);
    }

    public Query orderByChild(String child) {
        return new Query(db, path, child, null, null);
    }

    public Query startAt(String value) {
        return new Query(db, path, orderBy, value, end);
    }

    public Query endAt(String value) {
        return new Query(db, path, orderBy, start, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        register(listener, null);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        register(null, listener);
        return listener;
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(getRef(), value());
        db.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    public void removeEventListener(ValueEventListener listener) {
        unregister(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        unregister(listener);
    }

    private void register(ValueEventListener value, ChildEventListener child) {
        synchronized (db) {
            Registration registration = new Registration(value, child);
            db.registrations.add(registration);
            registration.deliver(null, value());
        }
    }

    private void unregister(Object listener) {
        synchronized (db) {
            for (Registration registration : db.registrations.toArray(new Registration[0])) {
                if (registration.value == listener || registration.child == listener) {
                    registration.active = false;
                    db.registrations.remove(registration);
                }
            }
        }
    }

    /** The data this query covers now: the node, or the children whose ordered value is in range. */
    @SuppressWarnings("unchecked")
    Object value() {
        Object node = db.read(path);
        if (orderBy == null || !(node instanceof Map)) {
            return node;
        }
        TreeMap<String, Object> inRange = new TreeMap<>();
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) node).entrySet()) {
            Object ordered = entry.getValue() instanceof Map ? ((Map<?, ?>) entry.getValue()).get(orderBy) : null;
            // Children whose ordered value is missing or not a string are always dropped here,
            // while Firebase keeps them in its type order when the range allows.
            if (ordered instanceof String
                    && (start == null || ((String) ordered).compareTo(start) >= 0)
                    && (end == null || ((String) ordered).compareTo(end) <= 0)) {
                inRange.put(entry.getKey(), entry.getValue());
            }
        }
        return inRange.isEmpty() ? null : inRange;
    }

    final class Registration {
        final ValueEventListener value;
        final ChildEventListener child;
        volatile boolean active = true;
        private Object last;

        Registration(ValueEventListener value, ChildEventListener child) {
            this.value = value;
            this.child = child;
        }

        void update() {
            Object now = value();
            if (!Objects.equals(now, last)) {
                deliver(last, now);
            }
        }

        /** Posts the events that lead a listener from the data it saw to the data now. */
        void deliver(final Object before, final Object now) {
            last = now;
            db.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!active) {
                        return;
                    }
                    if (value != null) {
                        value.onDataChange(new DataSnapshot(getRef(), now));
                    } else {
                        childEvents(asMap(before), asMap(now));
                    }
                }
            });
        }

        private void childEvents(Map<String, Object> before, Map<String, Object> now) {
            DatabaseReference ref = getRef();
            for (Map.Entry<String, Object> entry : before.entrySet()) {
                if (!now.containsKey(entry.getKey())) {
                    child.onChildRemoved(new DataSnapshot(ref.child(entry.getKey()), entry.getValue()));
                }
            }
            // previousChildName follows key order, not the order of the ordered child that
            // Firebase uses for an orderByChild query.
            String previous = null;
            for (Map.Entry<String, Object> entry : now.entrySet()) {
                DataSnapshot snapshot = new DataSnapshot(ref.child(entry.getKey()), entry.getValue());
                if (!before.containsKey(entry.getKey())) {
                    child.onChildAdded(snapshot, previous);
                } else if (!entry.getValue().equals(before.get(entry.getKey()))) {
                    child.onChildChanged(snapshot, previous);
                }
                previous = entry.getKey();
            }
        }

        @SuppressWarnings("unchecked")
        private Map<String, Object> asMap(Object node) {
            return node instanceof Map ? (Map<String, Object>) node : new TreeMap<String, Object>();
        }
    }
}
