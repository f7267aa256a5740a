/*
 * Stand-in for Google Play services' Result (Play services are not on these machines): the outcome
 * of a call, with its status.
 */
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
