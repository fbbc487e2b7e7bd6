/*
 * Serializable report row: label, BigDecimal amount, memo and date text.
 */
package app.reports;

import java.io.Serializable;
import java.math.BigDecimal;

public class TransferDetail implements Serializable
{
    public String label;
    public BigDecimal amount;
    public String memo;
    public String date;

}
