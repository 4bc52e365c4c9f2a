/*
 * Empty abstract generic class over ResultType, extending unnamed.a_2 without members.
 */
package com.ixnotec.speechkit;

abstract class g<ResultType> extends unnamed.a_2 {
}
