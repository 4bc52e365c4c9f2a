/*
 * Declares an empty public interface, so implementing it requires no methods.
 */
package unnamed;

public interface h {
}
