/*
 * Dropdown entry for a delivery method. The constructor derives the Named id from the method's
 * code and the display label from the shared ResourceProvider instance, so that instance must be
 * set before any entry is built.
 */
package app.model.alias;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import e.g.f.l.ids.Identifier;
import bank.payments.schedule.Named;
import app.payments.model.transfer.DeliveryMethod;

public class AliasDropdownItem implements Named {
  public DeliveryMethod type;
  public Identifier id;
  public String name;

  public AliasDropdownItem(DeliveryMethod type) {
    this.type = type;

    // type.code is read before the switch, so a null type throws NullPointerException here.
    id = new Identifier(type.code);

    switch (type) {
    case EXPRESS:
      name =
          ResourceProvider.instance
              .getText(R.string.alias_a2a_dropdown_option_express_txt);
      break;

    case STANDARD:
    // Every value other than EXPRESS falls through to the standard label.
    default:
      name =
          ResourceProvider.instance
              .getText(R.string.alias_a2a_dropdown_option_standard_txt);
      break;

    }
  }

  public DeliveryMethod getType() {
    return type;
  }

  @Override
  public Identifier getId() {
    return id;
  }

  @Override
  public String getName() {
    return name;
  }

}
