/*
 * Serializable class that declares no fields or methods.
 */
package app.payments.model.alerts;

import java.io.Serializable;

public class AlertSettings implements Serializable {

}
