/*
 * Serializable category holding only a name, which AccountDataStore uses as its per-category index
 * key.
 */
package app.model.store;

import java.io.Serializable;

public class Category implements Serializable {

  public final String name;

  public Category(String name, String label) {
    this.name = name;
  }
}
