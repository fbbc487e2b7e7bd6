/*
 * Serializable record of one bill payment: payee, category, schedule dates, amount, status flags
 * and display text. Both string lists start empty rather than null, and getDisplayName joins title
 * and subtitle for display.
 */
package app.bank.core.model.billpay;

import android.text.TextUtils;

import app.bank.client.model.options.NamedOption;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Payment implements Serializable {

    public Category category;
    public NamedOption payee;
    /**
     * Initialised so callers can add to it without a null check; recurringParams below follows the
     * same rule.
     */
    public List<String> tags = new ArrayList<>();
    public String frequency;
    public String status;
    public String paymentId;
    public String title;
    public String subtitle;
    public boolean isRecurring;

    public Date startDate;
    public Date endDate;

    public BigDecimal amount;
    public String currency;

    public String reference;
    public String memo;
    public Date createdDate;
    public Date lastDate;
    public Date nextDate;
    public String note;
    public boolean isDeleted;
    public boolean isEditable;
    public boolean isSameDay;

    public String scheduleName;
    public String originId;
    public String originName;

    public String accountNumber;
    public String accountDescription;
    public String payeeId;
    public String payeeDetail;
    public String paymentType;
    public Date sendDate;
    public Date deliverDate;
    public boolean pending;
    public boolean nextEditable;
    public NamedOption recurrence;
    public String numberOfPayments;
    public List<String> recurringParams = new ArrayList<>();

    public String getDisplayName() {
        // TextUtils.isEmpty covers both null and "". For example, title "Rent" with subtitle "May"
        // gives "Rent - May", and with no subtitle just "Rent".
        if (TextUtils.isEmpty(subtitle)) {
            return title;
        }

        return title + " - " + subtitle;
    }
}
