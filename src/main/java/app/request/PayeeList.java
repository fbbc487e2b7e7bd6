/*
 * List of payees seeded at construction with the one payee also kept in its payee field.
 */
package app.request;

import app.payments.Payee;

import java.util.ArrayList;

public class PayeeList extends ArrayList<Payee> {

  public final Payee payee;

  public PayeeList(PayeeRequest payeeRequest, Payee payee) {
    this.payee = payee;
    add(this.payee);
  }
}
