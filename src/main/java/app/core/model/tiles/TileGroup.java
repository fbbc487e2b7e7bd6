package app.core.model.tiles;

import java.io.Serializable;

/**
 * The dashboard tiles of the account data store; it holds no data of its own yet.
 */
public class TileGroup implements Serializable {
}
