/*
 * A named subcategory holding its payees; setPayees stores the given list itself rather than a
 * copy.
 */
package app.bank.core.model.billpay;

import java.io.Serializable;
import java.util.List;

public class Subcategory implements Serializable {

    public String subcategoryId;

    public String name;

    public List<Payee> payees;

    public void setPayees(List<Payee> payees) {
        this.payees = payees;
    }
}
