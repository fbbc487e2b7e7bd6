package app.locator;

import java.io.Serializable;
import java.util.List;

/** Contact Group */
public final class ContactGroup implements Serializable {

  // Properties

  /** Group Title */
  public CharSequence label;

  /** Contact Options */
  public List<ContactOption> options;
}
