/*
 * Serializable class that declares no fields or methods.
 */
package app.payments.model.payee;

import java.io.Serializable;

public class PayeeStub implements Serializable {
}
