/*
 * Memberless marker annotation; its default CLASS retention hides it from reflection.
 */
package com.google.android.gms.common.annotation;

public @interface KeepName {
}
