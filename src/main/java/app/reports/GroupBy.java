/*
 * Dimensions a Report's transfers can be grouped by: payee, date or accounts.
 */
package app.reports;

public enum GroupBy
{
    BY_PAYEE,
    BY_DATE,
    BY_ACCOUNTS
}
