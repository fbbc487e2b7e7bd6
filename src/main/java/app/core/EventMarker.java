/*
 * Empty interface with no methods; AppGlobals.hook is typed by it.
 */
package app.core;

public interface EventMarker
{
}
