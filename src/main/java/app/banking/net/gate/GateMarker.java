/*
 * Declares an empty marker interface: with no methods, implementing it only tags a type.
 */
package app.banking.net.gate;

public interface GateMarker {
}
