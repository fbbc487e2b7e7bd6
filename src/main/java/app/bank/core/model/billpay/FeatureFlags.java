/*
 * Serializable holder of three payment booleans and a list of currency code strings, with no
 * behaviour.
 */
package app.bank.core.model.billpay;

import java.io.Serializable;
import java.util.List;

public class FeatureFlags implements Serializable {

    public boolean achEnabled;

    public boolean wireEnabled;

    public boolean sameDayEnabled;

    public List<String> supportedCurrencies;
}
