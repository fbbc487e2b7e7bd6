/*
 * Serializable class that declares no fields or methods.
 */
package app.payments.model.transfer;

import java.io.Serializable;

public class TransferStub implements Serializable {
}
