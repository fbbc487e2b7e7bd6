/*
 * Serializable holder of a single allowed flag.
 */
package bank.payments.model;

import java.io.Serializable;

public class Permissions implements Serializable {
    public boolean allowed;
}
