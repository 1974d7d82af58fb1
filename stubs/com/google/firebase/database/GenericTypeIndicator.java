/*
 * Stand-in for Firebase Realtime Database's GenericTypeIndicator (see FirebaseDatabase): an
 * anonymous subclass names the type to read, as GeoFire's Map<String, Object>.
 */
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}
