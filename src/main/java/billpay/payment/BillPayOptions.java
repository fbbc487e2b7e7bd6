/*
 * Bill-pay display flags and the names of modifiable payment fields, filled in by the page parser.
 */
package billpay.payment;

import java.io.Serializable;
import java.util.List;

public class BillPayOptions implements Serializable
{
    public boolean displayStandardDeliveryOption;
    public boolean useDeliverByDateModel;
    public List<String> paymentModificationFields;
}
