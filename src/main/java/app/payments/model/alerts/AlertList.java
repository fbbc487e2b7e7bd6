/*
 * Serializable group holding one list of alerts, read per group by AlertRepository.
 */
package app.payments.model.alerts;

import java.io.Serializable;
import java.util.List;

public class AlertList implements Serializable {

    public List<Alert> alerts;

}
