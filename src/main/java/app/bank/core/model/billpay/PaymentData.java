/*
 * Bundles funding and bank accounts, categories, payment types, feature flags and payments in one
 * serializable object. Most lists start empty; groups and permissions stay null until assigned.
 */
package app.bank.core.model.billpay;

import app.bank.client.model.options.NamedOption;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentData implements Serializable {

    public List<FundingAccount> accounts = new ArrayList<>();

    public List<BankAccount> bankAccounts = new ArrayList<>();

    public Map<String, List<Subcategory>> categoriesByKey = new HashMap<>();

    public List<Category> categories = new ArrayList<>();

    public List<Category> groups;

    public List<NamedOption> paymentTypes = new ArrayList<>();

    public FeatureFlags permissions;

    public List<Payment> items = new ArrayList<>();

    public BankAccount findBankAccount(String id) {
        // Linear scan that returns the first account whose accountId equals id, or null when none
        // does. Every stored account needs a non-null accountId, and a null id never matches.
        for (int i = 0; i < bankAccounts.size(); i++) {
            if (bankAccounts.get(i).accountId.equals(id)) {
                return bankAccounts.get(i);
            }
        }
        return null;
    }
}
