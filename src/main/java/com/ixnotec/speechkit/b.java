/*
 * Empty interface whose only member is an empty nested interface a_2.
 */
package com.ixnotec.speechkit;

public interface b {

	interface a_2 {
	}

}
