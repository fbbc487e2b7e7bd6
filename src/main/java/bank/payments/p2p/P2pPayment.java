/*
 * Serializable peer-to-peer payment built either from user input or from a server JSON object. The
 * JSON constructor fills the id, formatted source account, payee name, amount, status, description
 * and date. It leaves type, payee and source unset. The input constructor sets only amount,
 * description and type. payee and source are attached afterwards through their setters.
 */
package bank.payments.p2p;

import app.account.model.Account;
import app.res.Analytics;
import text.format.DateFormats;
import text.format.MoneyFormats;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class P2pPayment implements Serializable {
    public P2pPayee payee;
    public Account source;
    public BigDecimal amount;
    public String description;
    public String type;
    public String fromAccount;
    public String payeeName;
    public String status;
    public Date date;
    public String id;

    /**
     * Used for a payment the user is creating: every field other than these three starts null.
     */
    public P2pPayment(final BigDecimal amount, final String description, final String type) {
        this.amount = amount;
        this.description = description;
        this.type = type;
    }

    /**
     * SneakyThrows lets JSONException escape without a throws clause, so callers get it unchecked
     * when a required key is missing.
     */
    @SneakyThrows
    public P2pPayment(final JSONObject jsonObject) {
        id = Analytics.optStringOrNull(jsonObject, "p2ppayment_id");
        fromAccount = jsonObject.getString("accountIDFormatted_from");
        payeeName = jsonObject.getString("payeeFormatted");
        // The amount is read from a display string and parsed through MoneyFormats rather than
        // taken as a JSON number.
        amount = MoneyFormats.parseDecimal(jsonObject.getString("p2ppaymentamount4display"));
        status = jsonObject.getString("p2ppaymentstatus");
        description = jsonObject.getString("p2ppaymentdescription");
        boolean isPending = jsonObject.getString("is_pending").equals("1");

        // The date key is optional: a missing value leaves date null instead of throwing.
        String theDate = Analytics.optStringOrNull(jsonObject, "p2ppaymentdate");
        date = theDate == null ? null : DateFormats.parseDate(theDate);
    }

    public String getId() {
        return id;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public void setSource(final Account source) {
        this.source = source;
    }

    public void setPayee(final P2pPayee payee) {
        this.payee = payee;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getDescription() {
        return description;
    }

    public Account getSource() {
        return source;
    }

    public String getPayeeName() {
        return payeeName;
    }

    public P2pPayee getPayee() {
        return payee;
    }

    public Date getDate() {
        return date;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }
}
