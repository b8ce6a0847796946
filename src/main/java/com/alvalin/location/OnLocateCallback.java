/*
 * Receives the outcome of a location request as a WorkLocation.
 */
package com.alvalin.location;

public interface OnLocateCallback {
    void onLocateResult(WorkLocation workLocation);
}
