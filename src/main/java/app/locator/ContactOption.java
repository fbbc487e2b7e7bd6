package app.locator;

import app.payments.model.OptionItem;

import java.io.Serializable;

/** Contact Option */
public final class ContactOption implements OptionItem, Serializable {

  /** Contact Kind */
  public enum ContactKind {
    EMAIL, PHONE, GENERIC
  }

  // Properties

  /** Kind of Contact */
  public ContactKind kind;

  /** OptionItem Delegate */
  public OptionItem delegate;


  // OptionItem Conformance

  /** @see OptionItem#getLabel */
  @Override
  public CharSequence getLabel() {
    // Label and value both come from delegate, so a null delegate makes either call throw
    // NullPointerException.
    return this.delegate.getLabel();
  }

  /** @see OptionItem#getValue */
  @Override
  public CharSequence getValue() {
    return this.delegate.getValue();
  }
}
