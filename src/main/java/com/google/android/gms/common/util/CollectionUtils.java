package com.google.android.gms.common.util;

import java.util.Arrays;
import java.util.Collection;

public final class CollectionUtils {
    /** The array's items as a collection, in order. */
    public static <T> Collection<T> listOf(T[] array) {
        // A fixed-size view backed by the array. Adding or removing throws, and writes to the
        // array show through.
        return Arrays.asList(array);
    }
}
