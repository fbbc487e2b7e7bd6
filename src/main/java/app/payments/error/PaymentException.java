/*
 * Checked exception that carries a message plus the BaseResponse behind the failure, kept in a
 * public field.
 */
package app.payments.error;

import api.response.BaseResponse;

public class PaymentException extends Exception {

    public BaseResponse cause;

    public PaymentException(String message, BaseResponse cause) {
        super(message);
        this.cause = cause;
    }
}
