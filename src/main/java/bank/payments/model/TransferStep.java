/*
 * Serializable step with a title, a type and selectable options; Transfer.requiresAddress checks
 * two of the StepType values.
 */
package bank.payments.model;

import java.io.Serializable;
import java.util.List;

public class TransferStep implements Serializable {
    public String title;
    public StepType type;
    public List<SelectableOption> options;

    public enum StepType {
        MERCHANT, ACCOUNT_CONFIRMATION, ACCOUNT_ADDRESS_PHONE, ADD_DELIVERY_METHOD, UPDATE_DELIVERY_METHOD, DONE;
    }
}
