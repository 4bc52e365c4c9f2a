/*
 * Load state: either ready or still in progress.
 */
package com.bellemex.adspace.state;

public enum LoadStatus {
    READY, IN_PROGRESS
}
