// Stand-in for a hidden Android platform interface that Fresco 1.5's image pipeline links against (its memory
// caches take one); Android 9 and later, and Robolectric's SDK 35, no longer have it, so the app carries it.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
