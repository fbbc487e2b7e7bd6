/*
 * Peer-to-peer payee exposed through the Account interface. It can be built from its four values
 * directly or from a JSON object. getAccountNumber returns the payee id and getName returns the
 * payee name. Nickname and currency are null, and both balance getters throw
 * UnsupportedOperationException.
 */
package bank.payments.p2p;

import app.account.model.Account;
import app.res.Analytics;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class P2pPayee implements Account {

    public final String email;
    public final String payeeId;
    public final String payeeName;
    public final String payeeType;


    public P2pPayee(final String payeeId, final String payeeName, final String type, final String email) {
        this.payeeId = payeeId;
        this.payeeName = payeeName;
        this.payeeType = type;
        this.email = email;
    }

    /**
     * The id, name and type keys are required and getString throws JSONException when one is
     * absent; only email is optional.
     */
    public P2pPayee(final JSONObject jsonObject) throws JSONException {
        this(jsonObject.getString("p2ppayee_id"),
                jsonObject.getString("p2ppayeename"),
                jsonObject.getString("p2ptype"),
                Analytics.optStringOrNull(jsonObject, "email"));
    }

    public String getEmail() {
        return email;
    }

    public String getPayeeId() {
        return payeeId;
    }

    public String getPayeeType() {
        return payeeType;
    }

    /**
     * Returns the payee id so the payee can be shown where an account number is expected.
     */
    @Override
    public String getAccountNumber() {
        return payeeId;
    }

    @Override
    public String getName() {
        return payeeName;
    }

    @Override
    public String getNickname() {
        return null;
    }

    @Override
    public BigDecimal getAvailableBalance() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getCurrency() {
        return null;
    }

    @Override
    public BigDecimal getCurrentBalance() {
        throw new UnsupportedOperationException();
    }
}
