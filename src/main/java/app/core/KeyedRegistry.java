/*
 * Maps Identifier keys to values of T; lookup returns null for any absent key.
 */
package app.core;

import e.g.f.l.ids.Identifier;

import java.util.HashMap;
import java.util.Map;

public final class KeyedRegistry<T>
{

  public final Map<Identifier, T> entries = new HashMap<>();

  public T lookup(final Identifier id)
  {
    return entries.get(id);
  }

}
