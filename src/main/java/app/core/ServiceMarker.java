/*
 * Empty interface holding an empty nested ServiceKey interface, neither with methods.
 */
package app.core;

public interface ServiceMarker
{
    interface ServiceKey {
    }
}
