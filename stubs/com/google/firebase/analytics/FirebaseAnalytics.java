/* Stand-in for Firebase Analytics (an analytics service, not served): the app only keeps a field of this type. */
package com.google.firebase.analytics;

public final class FirebaseAnalytics {
}
