/*
 * Serializable id and name pair whose text form is the name alone.
 */
package bank.payments.model;

import java.io.Serializable;

public class Beneficiary implements Serializable {
    public String id;
    public String name;

    @Override
    public String toString() {
        return name;
    }
}
