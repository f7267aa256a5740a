/*
 * Stand-in for Google Play services' ResultCallback (Play services are not on these machines):
 * receives a result on the main thread.
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
