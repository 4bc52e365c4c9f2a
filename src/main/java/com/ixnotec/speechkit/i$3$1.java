/*
 * Empty final class implementing unnamed.h and adding no members of its own.
 */
package com.ixnotec.speechkit;

 final class i$3$1 implements unnamed.h {
}
