/*
 * A stand-in for the bank's servers, for tests and local runs: the demo customer's starting data
 * (accounts with a few weeks of history, payees, cards, locations) and the features the CMS
 * switches on.
 */
package bankserver;

import static bankserver.Bank.o;

import java.math.BigDecimal;
import java.time.LocalDate;

final class Seed
{
    /** The feature flags of the CMS feature config: the menu entries of the jobs served here. */
    static final String[] FEATURES = {
        "is_accounts_enabled", "is_transfers_enabled", "is_billpayment_enabled", "is_cardmanagement_enabled",
        "is_stores_enabled", "is_contactus_enabled", "is_remotedepositcapture_enabled", "is_settings_enabled",
        "is_m2m_enabled", "is_c2c_enabled", "is_internal_person_to_person_enabled", "is_loans_enabled",
        "is_approvals_enabled", "is_checkreorder_enabled", "is_fico_enabled", "is_alerts_enabled",
        "is_scrollbar_accounts_enabled", "is_scrollbar_transfers_enabled", "is_scrollbar_billpayment_enabled",
        "is_scrollbar_cardmanagement_enabled", "is_scrollbar_stores_enabled", "is_scrollbar_contactus_enabled",
        "is_scrollbar_remotedepositcapture_enabled", "is_scrollbar_settings_enabled"};

    static void fill(Bank bank)
    {
        bank.accounts.add(new Bank.Acct("1000123456", "Everyday Checking", "Checking", "Deposit", new BigDecimal("2450.00")));
        bank.accounts.add(new Bank.Acct("1000123457", "Savings", "Savings", "Deposit", new BigDecimal("10200.00")));
        bank.accounts.add(new Bank.Acct("5000987654", "Auto Loan", "Installment", "Loan", new BigDecimal("-8400.00")));
        // a few weeks of history on checking, posted through the same ledger as live transactions
        Bank.Acct checking = bank.accounts.get(0);
        BigDecimal start = checking.balance;
        checking.balance = BigDecimal.ZERO;
        LocalDate day = LocalDate.now().minusDays(28);
        bank.post(checking, start.add(new BigDecimal("512.34")), "Opening deposit", "Branch deposit", day);
        bank.post(checking, new BigDecimal("-64.20"), "Grocery Market", "Debit card purchase", day.plusDays(3));
        bank.post(checking, new BigDecimal("1800.00"), "Payroll", "Direct deposit", day.plusDays(14));
        bank.post(checking, new BigDecimal("-1800.00"), "Rent", "Check 1001", day.plusDays(15));
        bank.post(checking, new BigDecimal("-448.14"), "Utility Company", "Bill payment", day.plusDays(21));
        bank.post(bank.accounts.get(1), new BigDecimal("8.50"), "Interest", "Monthly interest", day.plusDays(27));

        bank.table("payees").add(o("id", bank.newId(), "name", "City Power & Light", "nickname", "Electric", "accountNumber", "778812",
            "accountIDFormatted", "x8812", "address1", "1 Main St", "city", "Springfield", "state", "IL", "zip_code", "62701", "phone", "5555550100"));
        bank.table("payees").add(o("id", bank.newId(), "name", "Metro Water", "nickname", "Water", "accountNumber", "44120",
            "accountIDFormatted", "x4120", "address1", "9 River Rd", "city", "Springfield", "state", "IL", "zip_code", "62702", "phone", "5555550101"));
        bank.table("p2ppayees").add(o("id", bank.newId(), "firstname", "Alex", "lastname", "Smith", "nickname", "Alex",
            "email", "alex@example.com", "phone", "5555550111", "accountnumber", "2000111222", "accounttype", "Checking"));
        bank.table("cards").add(o("id", bank.newId(), "number", "4111111111111111", "name", "Debit Card", "account", "1000123456",
            "enabled", true, "atm", true, "foreign", false, "limit", "500.00"));
        bank.table("cards").add(o("id", bank.newId(), "number", "5500000000000004", "name", "Credit Card", "account", "1000123457",
            "enabled", true, "atm", false, "foreign", true, "limit", "2500.00"));
        bank.table("locations").add(o("id", bank.newId(), "name", "Main Street Branch", "type", "branch", "address1", "100 Main St",
            "city", "Springfield", "state", "IL", "zip_code", "62701", "latitude", 39.7990, "longitude", -89.6440, "phone", "5555550200"));
        bank.table("locations").add(o("id", bank.newId(), "name", "Airport ATM", "type", "atm", "address1", "1200 Capital Airport Dr",
            "city", "Springfield", "state", "IL", "zip_code", "62707", "latitude", 39.8441, "longitude", -89.6779, "phone", ""));
        bank.table("locations").add(o("id", bank.newId(), "name", "West Side Branch", "type", "both", "address1", "3000 Wabash Ave",
            "city", "Springfield", "state", "IL", "zip_code", "62704", "latitude", 39.7745, "longitude", -89.7021, "phone", "5555550201"));
    }

    private Seed()
    {
    }
}
