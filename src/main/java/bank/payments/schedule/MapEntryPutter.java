/*
 * Collector action for the map build step: for each item, it puts the item into the registry's
 * entries under the item's own id.
 */
package bank.payments.schedule;

import app.core.KeyedRegistry;

import e.g.f.l.ids.Identifier;

/** Puts an item into the registry under its id. */
public class MapEntryPutter implements rx.functions.Action2
{
    @Override public void call(Object supplier, Object value)  {
        KeyedRegistry registry = (KeyedRegistry) supplier;
        Identified item = (Identified) value;
        Identifier id = item.getId();
        registry.entries.put(id, item);
    }

    public MapEntryPutter(MapBuildStep<?> step) {}
}
