/*
 * A stand-in for the bank's servers, for tests and local runs: the demo customer's starting data
 * (accounts with a few weeks of history, payees, cards, locations) and the features the CMS
 * switches on.
 */
package bankserver;

import static bankserver.Bank.o;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Base64;

import javax.imageio.ImageIO;

final class Seed
{
    /**
     * The flags of the CMS feature config, all sent as "true": the menu entries and the options of every job the
     * app offers, and the screens that ask for sign-in first (the *_login_required flags). Settings that exclude
     * another path (cards_should_use_legacy_ui, createpayee_billpay_enabled, is_m2m_enabled, the springboard template, the kind of
     * bill pay) are left to
     * the app's defaults; Bank takes them from system properties (see README).
     */
    static final String[] FEATURES = {
        "is_accounts_enabled", "is_transfers_enabled", "is_cardmanagement_enabled",
        "is_stores_enabled", "is_contactus_enabled", "is_remotedepositcapture_enabled", "is_settings_enabled",
        "is_c2c_enabled", "is_internal_person_to_person_enabled", "is_loans_enabled",
        "is_approvals_enabled", "is_checkreorder_enabled", "is_fico_enabled", "is_alerts_enabled", "is_transfer_update_enabled",
        "is_scrollbar_accounts_enabled", "is_scrollbar_transfers_enabled",
        "is_scrollbar_cardmanagement_enabled", "is_scrollbar_stores_enabled", "is_scrollbar_contactus_enabled",
        "is_scrollbar_remotedepositcapture_enabled", "is_scrollbar_settings_enabled",
        // sign-in: PIN, fingerprint, auto-login, the login screen's options
        "is_pinsession_enabled", "is_fingerprint_authentication_enabled", "is_autologin_enabled", "saveusernameenabled",
        "is_login_registerlink_enabled_bol", "login_reset_password_button_is_enabled_bol", "is_mainoptions_business_login_enabled_bol",
        // accounts and transactions
        "is_account_details_enabled", "is_account_details_better_mobile_enabled", "transactionsplusenabled", "is_filtering_enabled",
        "is_mark_attended_enabled", "accountdetails_is_transaction_images_enabled_bol", "is_checkimage_enabled", "is_show_running_balance",
        "is_statements_delivery_preference_enabled", "is_smart_dashboard_enabled", "is_rewards_enabled",
        "is_new_account_enabled", "is_sso_new_account_enabled", "is_accountnickname_enabled", "is_hideaccount_enabled",
        // transfers and payments
        "is_recurring_transfers_enabled", "is_sweep_transfers_enabled_bol", "is_a2a_enabled", "is_sso_account_to_account_enabled",
        "is_sso_monotto_enabled",
        "is_allied_billpay_enabled", "is_sso_billpay_enabled", "is_sso_ebill_enabled", "graphing_utility_is_graphing_enabled",
        "is_p2p_enabled", "p2pdisplayfee", "is_p2p_security_question_enabled", "is_full_p2p_enabled", "is_full_p2p_request_enabled",
        "is_c2c_payees_enabled",
        // cards, deposits, checks, alerts, locations
        "is_vertifi_enabled", "is_vertifi_auto_enabled", "is_misnap_enabled", "deposit_use_custom_rdc_accounts_bol",
        "is_checkstatus_enabled", "is_checkwithdrawal_enabled", "is_alert_email_change_enabled", "is_alert_sms_change_enabled",
        "is_locations_tab_enabled",
        // loyalty, business payments, approvals
        "is_buzz_points_enabled", "is_retail_plus_admin_enabled", "is_smpayment_enabled",
        "is_smpayments_approval_enabled", "is_ach_initiate_enabled", "is_wire_initiate_enabled", "is_ach_batch_enabled",
        "retail_plus_is_tax_enabled", "is_retail_plus_limit_invalid_login_attempts", "is_ralrovel_enabled",
        "is_anonymous_ralrovel_ach_enabled", "is_anonymous_ralrovel_cc_enabled", "is_anonymous_ralrovel_rdc_enabled",
        "is_positive_pay_enabled", "is_originate_payments_enabled",
        // settings, e-forms, links, widget
        "is_primaryaccountselection_enabled", "is_custom_start_screen_enabled", "is_background_sync_enabled", "is_text_banking_enabled",
        "is_widget_enabled", "is_profile_enabled", "is_support_enabled", "is_help_enabled", "is_aboutus_enabled", "is_rates_enabled",
        "is_blog_enabled", "is_terms_enabled", "is_privacypolicy_enabled", "is_share_enabled", "is_bazing_enabled", "is_mx_sso_enabled",
        "is_geezeo_enabled", "webbutton1_is_enabled_bol", "webbutton2_is_enabled_bol", "webbutton3_is_enabled_bol",
        "is_eforms1_enabled", "is_eforms2_enabled", "is_eforms3_enabled", "is_eforms4_enabled", "is_eforms5_enabled", "is_eforms6_enabled",
        "is_externalurl1_enabled", "is_externalurl2_enabled", "is_externalurl3_enabled", "is_externalurl4_enabled",
        "is_externalurl5_enabled", "is_externalurl6_enabled", "is_social1_enabled", "is_social2_enabled", "is_social3_enabled",
        "is_social4_enabled", "is_social5_enabled",
        // the springboard grid and scrollbar (templates 12 and 13)
        "is_scrollbar_a2a_enabled", "is_scrollbar_aboutus_enabled", "is_scrollbar_allied_billpay_enabled", "is_scrollbar_approvals_enabled",
        "is_scrollbar_blog_enabled", "is_scrollbar_c2c_enabled", "is_scrollbar_checkreorder_enabled",
        "is_scrollbar_contactplus_enabled", "is_scrollbar_fenberia_enabled", "is_scrollbar_full_p2p_enabled",
        "is_scrollbar_help_enabled", "is_scrollbar_p2p_enabled", "is_scrollbar_ralrovel_enabled",
        "is_scrollbar_rates_enabled", "is_scrollbar_share_enabled", "is_scrollbar_social1_enabled", "is_scrollbar_social2_enabled",
        "is_scrollbar_social3_enabled", "is_scrollbar_social4_enabled", "is_scrollbar_social5_enabled", "is_scrollbar_terms_enabled",
        // screens that ask for sign-in first when opened without a session
        "a2a_login_required", "account_details_login_required", "alerts_login_required", "billpay_login_required", "c2c_login_required",
        "cards_login_required", "check_images_login_required", "checks_status_login_required", "checks_withdrawal_login_required",
        "deposits_login_required", "eforms_1_login_required", "eforms_2_login_required", "eforms_3_login_required",
        "eforms_4_login_required", "eforms_5_login_required", "eforms_6_login_required", "external_url_1_login_required",
        "external_url_2_login_required", "external_url_3_login_required", "external_url_4_login_required",
        "external_url_5_login_required", "external_url_6_login_required", "full_p2p_login_required", "loan_transfers_login_required",
        "originate_payments_login_required", "profile_login_required", "ralrovel_login_required", "retail_plus_approvals_login_required",
        "retail_plus_login_required", "settings_login_required", "sso_account_to_account_login_required", "sso_bill_pay_login_required",
        "sso_monotto_login_required", "sso_new_account_login_required", "statements_login_required", "support_login_required",
        "telvilia_login_required", "transaction_attached_images_login_required", "transfers_login_required"};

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
        checking.ledger.get(0).addProperty("check_number", "1001"); // a cleared check: its images come from checkimage
        checking.ledger.get(0).addProperty("check_image", "1001");
        bank.post(checking, new BigDecimal("-448.14"), "Utility Company", "Bill payment", day.plusDays(21));
        bank.post(bank.accounts.get(1), new BigDecimal("8.50"), "Interest", "Monthly interest", day.plusDays(27));

        bank.table("payees").add(o("id", bank.newId(), "name", "City Power & Light", "nickname", "Electric", "accountNumber", "778812",
            "accountIDFormatted", "x8812", "address1", "1 Main St", "city", "Springfield", "state", "IL", "zip_code", "62701", "phone", "5555550100"));
        bank.table("payees").add(o("id", bank.newId(), "name", "Metro Water", "nickname", "Water", "accountNumber", "44120",
            "accountIDFormatted", "x4120", "address1", "9 River Rd", "city", "Springfield", "state", "IL", "zip_code", "62702", "phone", "5555550101"));
        bank.table("p2ppayees").add(o("id", bank.newId(), "firstname", "Alex", "lastname", "Smith", "nickname", "Alex",
            "email", "alex@example.com", "phone", "5555550111"));
        bank.table("p2ppayees").add(o("id", bank.newId(), "firstname", "Alex", "lastname", "Smith", "nickname", "Alex",
            "accountnumber", "2000111222", "accounttype", "Checking"));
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

    /** A Base64 PNG of a check image showing the text. */
    static String checkImage(String text)
    {
        return picture(text, Color.WHITE, Color.DARK_GRAY);
    }

    /** The image service's colours, one per picture name. */
    private static final Color[] COLOURS = {new Color(0x1565C0), new Color(0x2E7D32), new Color(0x6A1B9A), new Color(0xAD1457), new Color(0x00695C)};

    /** A picture of the image service (/img/): one solid colour per name, its name in white; an "off" picture grey. */
    static String image(String name)
    {
        return name.startsWith("check") ? checkImage(name) : picture(name, name.contains("_off") ? Color.GRAY
            : COLOURS[Math.floorMod(name.hashCode(), COLOURS.length)], Color.WHITE);
    }

    /** A picture of the card-image service: the card's picture (named by its address) as the image service colours it, with the card's text on it. */
    static String cardImage(String address, String text)
    {
        return picture(text, COLOURS[Math.floorMod(address.substring(address.lastIndexOf('/') + 1).hashCode(), COLOURS.length)], Color.WHITE);
    }

    /** A Base64 PNG of the text on a background, framed in the ink colour. */
    static String picture(String text, Color background, Color ink)
    {
        BufferedImage image = new BufferedImage(600, 260, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(background);
        g.fillRect(0, 0, 600, 260);
        g.setColor(ink);
        g.drawRect(8, 8, 583, 243);
        g.drawString(text, 30, 130);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try
        {
            ImageIO.write(image, "png", out);
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /** A Base64 one-page PDF showing the text. */
    static String pdf(String text)
    {
        String stream = "BT /F1 12 Tf 50 750 Td (" + text.replaceAll("[()\\\\]", "") + ") Tj ET";
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++)
        {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return Base64.getEncoder().encodeToString(pdf.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    private Seed()
    {
    }
}
