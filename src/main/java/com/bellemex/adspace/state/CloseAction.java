/*
 * Two ways to close an ad: collapse it or destroy it.
 */
package com.bellemex.adspace.state;

public enum CloseAction {
    COLLAPSE, DESTROY
}
