package app.bank.client.model.options;

import app.payments.model.payee.Payee;

/**
 * An option of a lookup list (for example a terminate option of bill pay): the server id and the
 * label that is shown. It is the app's id-and-name Payee, which the iPay submit screen reads the
 * chosen recurrence back as.
 */
public class NamedOption extends Payee {

    public NamedOption() {}
}
