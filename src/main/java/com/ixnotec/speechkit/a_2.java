/*
 * Empty interface whose only member is the empty nested interface a_3.
 */
package com.ixnotec.speechkit;

public interface a_2 {

	interface a_3 {
	}

}
