/*
 * A stand-in for the bank's servers, for tests and local runs: the in-memory bank behind
 * BankServer. One demo customer, user "demo", password "demo123", PIN "1234", with a few accounts,
 * payees, cards and locations. With the same password, user "question" is first asked a security
 * question (answer "blue", code 202) and user "newuser" gets the register-first answer (code 211).
 * Every answer is computed from the request and this state, and
 * transfers, payments and add/update/delete calls change it. Each endpoint name the app's request
 * classes send is a handler in the table built by the constructor (Endpoints); an unknown name
 * gets the error answer (code 201 with a message).
 */
package bankserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class Bank
{
    public static final String ORG = "demo-bank";
    static final String NAME = "Demo Bank", ROUTING = "011000015"; // the bank's name and routing number
    public static final String USER = "demo";
    public static final String PASSWORD = "demo123";

    /** A call's parameters and the session it runs in. */
    static final class Call
    {
        final String command;
        final Map<String, String> p;
        Call(String command, Map<String, String> p) { this.command = command; this.p = p; }
        String get(String key) { String v = p.get(key); return v == null ? "" : v; }
        String get(String key, String fallback) { String v = p.get(key); return v == null || v.isEmpty() ? fallback : v; }
        BigDecimal money(String key) { return Bank.money(get(key, "0")); }
    }

    interface Handler { JsonObject handle(Call c) throws Exception; }

    /** A failed call: the answer is code 201 with the text as message. */
    static final class Refused extends RuntimeException
    {
        Refused(String text) { super(text); }
    }

    final Map<String, Handler> api = new LinkedHashMap<>();
    /** Endpoints that need no live session. */
    final java.util.Set<String> open = new java.util.HashSet<>();
    /**
     * Endpoints whose screens show the answer's message as it comes (their requests keep it raw, and the screens put it
     * in a snackbar or dialog as text): an action's message goes to them as its text alone.
     */
    static final java.util.Set<String> PLAIN = java.util.Set.of("addc2cpayee", "addpayee", "approveachuploadedfilebatches", "card_enable",
        "initiatetaxpayment", "onetimec2cpayment", "ppcancelschedulebillpayment", "toggledebitcardcategoryfilter", "updatecustomerdevicepreference",
        "approveretailbatchpayment", "approveretailpayment", "card_update", "checkstatus", "confirmalertphonenumber",
        "createbillpayment", "createretailpayment", "createscheduleretailplusbatchpayment", "createscheduleretailpluspayment", "createtransfer",
        "deleteachuploadedfilebatches", "deletealertphonenumber", "deletebillpayment", "deletec2cpayee", "deletefuturetransfer",
        "deletep2ppayee", "deletepayee", "deletepin", "deleteretailbatch", "deleteretailbatchpayment", "deleteretailpayee",
        "deleteretailpayment", "deletescheduleretailplusbatchpayment", "deletescheduleretailpluspayment", "deletetaxpayment",
        "denyretailbatchpayment", "denyretailpayment", "fullp2pcancelpayment", "fullp2pdeletepayee", "fullp2ponetimepayment",
        "initiateretailbatchpayment", "internal_p2p_payee_create", "internal_p2p_payee_delete", "internal_p2p_payee_edit",
        "internal_p2p_payment_cancel", "internal_p2p_payment_create", "loan_transfer_create", "loan_transfer_delete", "loan_transfer_update", "transfer_update",
        "newaccts", "onetimebillpayment", "onetimepicturepayment", "orderchecks", "ppaddpayee", "ppdeletebillpayment", "ppdeletepayee", "pponetimebillpayment",
        "ppschedulebillpayment", "ppupdateonetimebillpayment", "ppupdatepayee", "ppupdateschedulebillpayment", "ralrovel_cancel_payment",
        "remotedepositcapture", "resubmitretailbatchpayment", "resubmitretailpayment",
        "savealert", "savealertdeliverymethod", "savealertemailaddresses", "setdebitcardcategorylimit",
        "toggledebitcard", "toggledebitcardatmlimit", "toggledebitcardforeigntransactions", "toggledebitcardpurchasinglimit",
        "toggledebitcardcategorytypes", "updateapprovable", "updatebillpayment", "updatecustomerpreference",
        "updatemobileuser", "updatepayee", "updatepin", "updateproductinstancepreference", "updatescheduleretailplusbatchpayment",
        "updatescheduleretailpluspayment", "updatetextbankingsettings");
    final Supplier<String> base;

    // state
    String password = PASSWORD;
    String pin = "1234";
    final Map<String, String> sessions = new HashMap<>();      // session id -> user
    final Map<String, String> smartTextTokens = new HashMap<>(); // auto-login token -> user
    final Map<String, String> ssoTokens = new HashMap<>();       // SSO token -> the page it opens
    final Map<String, String> cardTokens = new HashMap<>();      // card token -> card number
    final Map<String, String> prefs = new LinkedHashMap<>();
    /** Secure messages not yet read: a welcome message, read once the customer opens the mailbox page. */
    int unread = 1;
    boolean termsAccepted;
    final KeyPair samiKeys;
    int nextId = 1000;
    final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    final List<Acct> accounts = new ArrayList<>();

    /** An account and its ledger. */
    static final class Acct
    {
        final String number, name, subtype, category;
        String nickname;
        boolean hidden;
        BigDecimal balance;
        final List<JsonObject> ledger = new ArrayList<>();
        Acct(String number, String name, String subtype, String category, BigDecimal balance)
        {
            this.number = number; this.name = name; this.nickname = name; this.subtype = subtype; this.category = category; this.balance = balance;
        }
        String formatted() { return "x" + number.substring(number.length() - 4); }
    }

    Bank(Supplier<String> base)
    {
        this.base = base;
        try
        {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            samiKeys = generator.generateKeyPair();
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
        Seed.fill(this);
        Endpoints.register(this);
    }

    // ---------------------------------------------------------------------------------------------
    // dispatch

    JsonObject call(String command, Map<String, String> params, String signature, String body)
    {
        Handler handler = api.get(command);
        try
        {
            if (handler == null)
                throw new Refused("This service (" + command + ") is not offered by the bank stand-in.");
            if (!open.contains(command) && !sessions.containsKey(params.getOrDefault("session", "")))
                throw new Refused("Your session has ended. Please sign in again.");
            // a payer who did not sign in (a merchant payment) reaches the merchant payment services only
            if (!open.contains(command) && !command.contains("ralrovel") && !command.equals("deletesession") && "anonymous".equals(sessions.get(params.get("session"))))
                throw new Refused("Please sign in first.");
            if (signature != null ? !signature.equals(sign(body)) : command.equals("createfingerprintsession")) // sent signed only
                throw new Refused("The request signature is not valid.");
            // the MibeRa steps send the payee, payment and rule fields in one JSON object, "answers"
            if (params.get("answers") != null)
                for (Map.Entry<String, JsonElement> e : com.google.gson.JsonParser.parseString(params.get("answers")).getAsJsonObject().entrySet())
                    params.putIfAbsent(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
            synchronized (this)
            {
                JsonObject answer = handler.handle(new Call(command, params));
                if (PLAIN.contains(command) && answer.has("message") && answer.get("message").isJsonObject() && answer.getAsJsonObject("message").has("text"))
                    answer.add("message", answer.getAsJsonObject("message").get("text"));
                return answer;
            }
        }
        catch (Refused e)
        {
            return error(e.getMessage());
        }
        catch (Exception e)
        {
            return error("The bank stand-in could not handle " + command + ": " + e);
        }
    }

    static JsonObject error(String text)
    {
        return o("code", "201", "message", text);
    }

    static JsonObject ok(Object message, Object... more)
    {
        JsonObject answer = o(more);
        answer.addProperty("code", "200");
        answer.add("message", json(message));
        return answer;
    }

    /** The answer of an action: its text and what the app should reload; a new item's "id" also beside the message. */
    static JsonObject done(String text, Object... more)
    {
        JsonObject message = o(more);
        message.addProperty("text", text);
        message.addProperty("message_text", text);
        message.addProperty("account_refresh", true);
        message.addProperty("transaction_refresh", true);
        JsonObject answer = ok(message);
        if (message.has("id"))
            answer.add("id", message.get("id"));
        return answer;
    }

    // ---------------------------------------------------------------------------------------------
    // sessions and keys

    String openSession(String user)
    {
        String id = UUID.randomUUID().toString();
        sessions.put(id, user);
        return id;
    }

    /** The Base64 public key the app keeps as SamiPubKey. */
    String publicKey()
    {
        return Base64.getEncoder().encodeToString(samiKeys.getPublic().getEncoded());
    }

    /** The Base64 HmacSHA256 of the body under the public key text, as ApiClient signs. */
    String sign(String body) throws Exception
    {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(publicKey().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return Base64.getEncoder().encodeToString(mac.doFinal(body.getBytes(StandardCharsets.UTF_8)));
    }

    /** Reverses SessionInfoRequest.encryptForSami (RSA/ECB/PKCS1Padding, Base64). */
    String decrypt(String text) throws Exception
    {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, samiKeys.getPrivate());
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    /** Whether a card number's last digit is its check digit (the Luhn sum of its digits ends in 0). */
    static boolean checkDigitValid(String number)
    {
        int sum = 0;
        for (int i = 0; i < number.length(); i++)
        {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 0 ? digit : digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
        }
        return sum % 10 == 0;
    }

    /**
     * The card-token service: a token for the card in the request body ({"card": {"number",
     * "exp_month", "exp_year", "cvc"}}), for a merchant's public key sent as the Basic user name;
     * a refused card is answered with "error" (sent as status 400).
     */
    JsonObject cardToken(Map<String, String> query, String authorization, String body)
    {
        String key = authorization == null || !authorization.startsWith("Basic ") ? query.getOrDefault("api_key", "")
            : new String(Base64.getUrlDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8).replaceAll(":$", "");
        boolean known = false;
        for (JsonObject merchant : table("merchants"))
            known |= merchant.get("merchant_key").getAsString().equals(key);
        if (!known)
            return o("error", o("code", "1", "message", "public key invalid"));
        JsonElement parsed = com.google.gson.JsonParser.parseString(body.isBlank() ? "{}" : body);
        JsonObject card = parsed.isJsonObject() && parsed.getAsJsonObject().has("card") ? parsed.getAsJsonObject().getAsJsonObject("card") : new JsonObject();
        String number = card.has("number") ? card.get("number").getAsString() : "";
        if (!number.matches("\\d{12,19}") || !checkDigitValid(number))
            return o("error", o("code", "2", "message", "card number invalid", "param", "card.number"));
        if (!card.has("exp_month") || !card.has("exp_year")
            || java.time.YearMonth.of(card.get("exp_year").getAsInt(), card.get("exp_month").getAsInt()).isBefore(java.time.YearMonth.now()))
            return o("error", o("code", "2", "message", "card expiration invalid", "param", "card.exp_month"));
        if (!card.has("cvc") || !card.get("cvc").getAsString().matches("\\d{3,4}"))
            return o("error", o("code", "2", "message", "card cvc invalid", "param", "card.cvc"));
        String token = "supt_" + UUID.randomUUID().toString().replace("-", "");
        cardTokens.put(token, number);
        return o("token_value", token, "token_type", "supt", "card", o("number", number.substring(number.length() - 4)));
    }

    // ---------------------------------------------------------------------------------------------
    // CMS

    /** The content.json of the CMS: the asset and setting sections AppConfig loads. */
    JsonObject content()
    {
        JsonObject assets = o("organization_name_txt", NAME);
        assets.addProperty("hrt_support_number_txt", "555-555-0100"); // the bank's help line (Contact us dials it too)
        for (String shortcut : new String[] {"accounts", "billpay", "contact", "deposit", "fullbillpay", "locate", "movemoney", "payeebillpay"})
            assets.addProperty("app_shortcuts_" + shortcut + "button_img", "shortcut_" + shortcut + ".png");
        assets.addProperty("app_shortcuts_precedence_payee_billpay", "1"); // placed as basic bill pay's (one kind is on), so it is among the four shortcuts kept
        // the check capture screen's instruction and alignment pictures
        for (String picture : new String[] {"instruction_front", "instruction_back_1", "instruction_back_2", "instruction_back_3", "align_front", "align_back"})
            assets.addProperty("vertifi_check_" + picture + "_img", "vertifi_" + picture + ".png");
        assets.addProperty(Endpoints.CARD_ART, "card.png"); // the cards' picture, which the card list names
        // the "More" menu: sections and entries placed as "section,position", one extra link; the secure mailbox page
        for (String[] entry : new String[][] {{"auxiliarymenu_section00title_txt", "Settings"}, {"auxiliarymenu_section00index_txt", "0,0"},
            {"auxiliarymenu_personalizebuttonindex_txt", "0,1"}, {"auxiliarymenu_prefalertsbuttonindex_txt", "0,2"},
            {"auxiliarymenu_section01title_txt", "More"}, {"auxiliarymenu_section01index_txt", "1,0"},
            {"auxiliarymenu_webbutton1_txt", "Rates"}, {"webbutton1_is_enabled_bol", "true"}, {"webbutton1_url_txt", "/page/rates"},
            {"auxiliarymenu_additionalwebbutton1index_txt", "1,1"}, {"secure_email_url_start_txt", "secure-email"}})
            assets.addProperty(entry[0], entry[1]);
        // the alert delivery channels each alert group offers (email and text)
        for (String group : new String[] {"account", "billpay", "cards", "security"})
        {
            assets.addProperty("alerts_" + group + "_is_email_enabled_bol", "true");
            assets.addProperty("alerts_" + group + "_is_sms_enabled_bol", "true");
            assets.addProperty("alerts_" + group + "_is_push_enabled_bol", "true");
        }
        assets.addProperty("alerts_cards_is_push_notification_alerts_enabled", "true");
        // the card pictures (on/off codes of the card answers) come from the image service
        assets.addProperty("cardimagesurl", base.get() + "/img/");
        // the page that adds an external (A2A) account (BankServer serves it)
        assets.addProperty("a2a_create_external_account_url_txt", BankServer.ADD_ACCOUNT_PAGE);
        // the dashboard's side menu (drawer): sections and entries placed as "section,position", with their titles
        for (String[] entry : new String[][] {{"sidebar_section00title_txt", "Accounts"}, {"sidebar_section00index_txt", "0,0"},
            {"sidebar_accountsbutton_txt", "My Accounts"}, {"sidebar_accountsbuttonindex_txt", "0,1"},
            {"sidebar_statementsbutton_txt", "Statements"}, {"sidebar_statementsbuttonindex_txt", "0,2"},
            {"sidebar_ficobutton_txt", "Credit Score"}, {"sidebar_ficobuttonindex_txt", "0,3"},
            {"sidebar_section01title_txt", "Move Money"}, {"sidebar_section01index_txt", "1,0"},
            {"sidebar_movemoneybutton_txt", "Transfers"}, {"sidebar_transfersbuttonindex_txt", "1,1"},
            {"sidebar_billpaybutton_txt", "Bill Pay"}, {"sidebar_billpaybuttonindex_txt", "1,2"},
            {"sidebar_depositbutton_txt", "Deposit a Check"}, {"sidebar_rdcbuttonindex_txt", "1,3"},
            {"sidebar_p2pbutton_txt", "Pay a Member"}, {"sidebar_p2pbuttonindex_txt", "1,4"},
            {"sidebar_c2cbutton_txt", "Pay a Customer"}, {"sidebar_c2cbuttonindex_txt", "1,5"},
            {"sidebar_internal_person_to_person_txt", "Send Money"}, {"sidebar_internalpersontopersonbuttonindex_txt", "1,6"},
            {"sidebar_loans_txt", "Loan Payments"}, {"sidebar_loansbuttonindex_txt", "1,7"},
            {"sidebar_section02title_txt", "Services"}, {"sidebar_section02index_txt", "2,0"},
            {"sidebar_cardsbutton_txt", "Cards"}, {"sidebar_cardsbuttonindex_txt", "2,1"},
            {"sidebar_secure_email_txt", "Secure Messages"}, {"sidebar_emailbuttonindex_txt", "2,2"},
            {"sidebar_checkreorderbutton_txt", "Reorder Checks"}, {"sidebar_checkreorderbuttonindex_txt", "2,3"},
            {"sidebar_approvalsbutton_txt", "Approvals"}, {"sidebar_approvalsbuttonindex_txt", "2,4"},
            {"sidebar_checkstatusbutton_txt", "Check Status"}, {"sidebar_checkstatus_index_txt", "2,5"},
            {"sidebar_checkwithdrawalbutton_txt", "Check Withdrawal"}, {"sidebar_checkwithdrawal_index_txt", "2,6"},
            {"sidebar_a2abutton_txt", "External Transfers"}, {"sidebar_a2abuttonindex_txt", "1,8"},
            {"sidebar_fullp2pbutton_txt", "Send and Request Money"}, {"sidebar_fullp2pbuttonindex_txt", "1,9"},
            {"sidebar_section03title_txt", "Bill Pay Services"}, {"sidebar_section03index_txt", "3,0"},
            {"sidebar_billpayipaybutton_txt", "Bill Pay (iPay)"}, {"sidebar_ipaybillpaybuttonindex_txt", "3,1"},
            {"sidebar_fullbillpaybutton_txt", "Full Bill Pay"}, {"sidebar_fullbillpaybuttonindex_txt", "3,2"},
            {"sidebar_payee_billpay_button_txt", "Payee Bill Pay"}, {"sidebar_payeebillpaybuttonindex_txt", "3,3"},
            {"sidebar_allied_billpay_button_txt", "Picture Bill Pay"}, {"sidebar_picpaybuttonindex_txt", "3,4"},
            {"sidebar_billpay_sso_txt", "Bill Pay Online"}, {"sidebar_billpay_sso_buttonindex_txt", "3,5"},
            {"sidebar_section04title_txt", "Rewards"}, {"sidebar_section04index_txt", "4,0"},
            {"sidebar_buzz_points_offers_txt", "Offers"}, {"sidebar_buzzpointsoffersbuttonindex_txt", "4,1"},
            {"sidebar_buzz_points_rewards_txt", "My Rewards"}, {"sidebar_buzzpointsrewardsbuttonindex_txt", "4,2"},
            {"sidebar_buzz_points_activity_txt", "Points Activity"}, {"sidebar_buzzpointsactivitybuttonindex_txt", "4,3"},
            {"sidebar_buzz_points_info_txt", "Program Info"}, {"sidebar_buzzpointsinfobuttonindex_txt", "4,4"},
            {"sidebar_rewards_txt", "Account Rewards"}, {"sidebar_rewardsbuttonindex_txt", "4,5"},
            {"sidebar_section05title_txt", "Business"}, {"sidebar_section05index_txt", "5,0"},
            {"sidebar_retailplusbutton_txt", "Business Payments"}, {"sidebar_businesspaymentsbuttonindex_txt", "5,1"},
            {"sidebar_fenberia_button_approvals_txt", "Payment Approvals"}, {"sidebar_businesspayments_approvalsbuttonindex_txt", "5,2"},
            {"sidebar_fenberia_button_admin_txt", "Mobile Users"}, {"sidebar_fenberia_adminbutton_index_txt", "5,3"},
            {"sidebar_moxpaybutton_txt", "Merchant Payments"}, {"sidebar_ralrovel_index_txt", "5,4"},
            {"sidebar_pos_paybuttonindex_txt", "5,5"}, {"sidebar_originate_payments_txt", "Originate Payments"},
            {"sidebar_paymentinitiationbuttonindex_txt", "5,6"},
            {"sidebar_section06title_txt", "More Services"}, {"sidebar_section06index_txt", "6,0"},
            {"sidebar_newaccountbutton_txt", "Open an Account"}, {"sidebar_newaccountbuttonindex_txt", "6,1"},
            {"sidebar_sso_new_account_txt", "Open an Account Online"}, {"sidebar_newaccount_sso_buttonindex_txt", "6,2"},
            {"sidebar_sso_account_to_account_txt", "External Accounts Online"}, {"sidebar_account_to_account_sso_buttonindex_txt", "6,3"},
            {"sidebar_sso_monotto_txt", "Automated Savings"}, {"sidebar_monotto_sso_buttonindex_txt", "6,4"},
            {"sidebar_mx_sso_txt", "Money Management"}, {"sidebar_MXbuttonindex_txt", "6,5"},
            {"sidebar_geezeo_txt", "Budgeting"}, {"sidebar_geezeobuttonindex_txt", "6,6"},
            {"dashboard_screentitlessoaccounttoaccount_txt", "External Accounts Online"}, {"dashboard_screentitlemonottosso_txt", "Automated Savings"},
            {"dashboard_screentitle_mxsso_txt", "Money Management"}, {"dashboard_screentitle_geezeo_txt", "Budgeting"}, // the pages' titles, as the menu names them
            {"dashboard_screentitle_internal_person_to_person_txt", "Send Money"}, {"dashboard_screentitlep2p_txt", "Pay a Member"},
            {"dashboard_screentitlefullp2p_txt", "Send and Request Money"}, {"dashboard_screentitlebillpaysso_txt", "Bill Pay Online"},
            {"dashboard_screentitlessonewaccount_txt", "Open an Account Online"},
            {"mainoptionsmenu_fullp2pbutton_txt", "Send and Request Money"}, {"mainoptionsmenu_scrollbar_fullp2pbutton_txt", "Send and Request Money"},
            {"mainoptionsmenu_internalp2pbutton_txt", "Send Money"}, {"mainoptionsmenu_p2pbutton_txt", "Pay a Member"},
            {"mainoptionsmenu_scrollbar_p2pbutton_txt", "Pay a Member"}, {"mainoptionsmenu_sso_account_to_account_txt", "External Accounts Online"}, // the springboard's tiles, as the side menu names them
            {"sidebar_bazing_txt", "Bazing"}, {"sidebar_externalappbuttonindex_txt", "6,7"},
            {"sidebar_externalurl1button_txt", "Link 1"}, {"sidebar_externalurl1buttonindex_txt", "6,8"},
            {"sidebar_externalurl2button_txt", "Link 2"}, {"sidebar_externalurl2buttonindex_txt", "6,9"},
            {"sidebar_externalurl3button_txt", "Link 3"}, {"sidebar_externalurl3buttonindex_txt", "6,10"},
            {"sidebar_section07title_txt", "Forms"}, {"sidebar_section07index_txt", "7,0"},
            {"sidebar_eforms1button_txt", "Form 1"}, {"sidebar_eform1buttonindex_txt", "7,1"},
            {"sidebar_eforms2button_txt", "Form 2"}, {"sidebar_eform2buttonindex_txt", "7,2"},
            {"sidebar_eforms3button_txt", "Form 3"}, {"sidebar_eform3buttonindex_txt", "7,3"},
            {"sidebar_eforms4button_txt", "Form 4"}, {"sidebar_eform4buttonindex_txt", "7,4"},
            {"sidebar_eforms5button_txt", "Form 5"}, {"sidebar_eform5buttonindex_txt", "7,5"},
            {"sidebar_eforms6button_txt", "Form 6"}, {"sidebar_eform6buttonindex_txt", "7,6"}})
            assets.addProperty(entry[0], entry[1]);
        // the pages and codes the menus and screens open: bank pages (BankServer serves /page/*), e-form feature codes
        for (String page : new String[] {"fico_education_url_txt", "fico_optout_url_txt", "ficoscore_linktoyourbank_url_txt",
            "buzz_points_help_uri_txt", "buzz_points_privacy_uri_txt", "buzz_points_terms_uri_txt", "rewardsinfourl",
            "cards_footer_link_target_url", "cards_card_not_present_url_txt", "aboutus_aboutus_html", "ratesbuttonurl", "blogurl",
            "termsofuseurl", "privacyurl", "social1url", "social2url", "social3url", "social4url", "social5url",
            "webbutton2_url_txt", "webbutton3_url_txt", "bazing_uri_txt", "retail_plus_create_payee_url_txt",
            "retail_plus_edit_payee_url_txt", "retail_plus_create_batch_url_txt"})
            assets.addProperty(page, base.get() + "/page/" + page.replaceAll("_(url|uri)?_?txt$|url$|_html$", ""));
        assets.addProperty("telvilia_signup_terms_link_txt", "I agree to the <a href=\"" + base.get() + "/page/buzz_points_terms\">terms and conditions</a>.");
        for (String[] entry : new String[][] {{"webbutton2_is_enabled_bol", "true"}, {"auxiliarymenu_webbutton2_txt", "News"},
            {"webbutton3_is_enabled_bol", "true"}, {"auxiliarymenu_webbutton3_txt", "FAQ"}, {"auxiliarymenu_ratesbutton_txt", "Interest Rates"},
            {"auxiliarymenu_additionalwebbutton2index_txt", "1,2"}, {"auxiliarymenu_additionalwebbutton3index_txt", "1,3"},
            {"auxiliarymenu_aboutbuttonindex_txt", "1,4"}, {"auxiliarymenu_ratesbuttonindex_txt", "1,5"},
            {"auxiliarymenu_blogbuttonindex_txt", "1,6"}, {"auxiliarymenu_termsofusebuttonindex_txt", "1,7"},
            {"auxiliarymenu_privacypolicybuttonindex_txt", "1,8"}, {"auxiliarymenu_sharebuttonindex_txt", "1,9"},
            {"auxiliarymenu_social1buttonindex_txt", "1,10"}, {"auxiliarymenu_helpbuttonindex_txt", "1,11"},
            {"auxiliarymenu_contactbuttonindex_txt", "1,12"}, {"auxiliarymenu_locatebuttonindex_txt", "1,13"},
            {"auxiliarymenu_supportbuttonindex_txt", "1,14"}, {"auxiliarymenu_profilebuttonindex_txt", "1,15"},
            {"auxiliarymenu_externalurl4buttonindex_txt", "1,16"}, {"auxiliarymenu_externalurl5buttonindex_txt", "1,17"},
            {"auxiliarymenu_externalurl6buttonindex_txt", "1,18"}, {"auxiliarymenu_social2buttonindex_txt", "1,19"},
            {"auxiliarymenu_social3buttonindex_txt", "1,20"}, {"auxiliarymenu_social4buttonindex_txt", "1,21"},
            {"auxiliarymenu_social5buttonindex_txt", "1,22"},
            {"originate_payments_feature_code", "originatepayments"}, {"eforms1_feature_code", "eforms1"},
            {"eforms2_feature_code", "eforms2"}, {"eforms3_feature_code", "eforms3"}, {"eforms4_feature_code", "eforms4"},
            {"eforms5_feature_code", "eforms5"}, {"eforms6_feature_code", "eforms6"}})
            assets.addProperty(entry[0], entry[1]);
        // the settings that exclude another path, from system properties (README): the springboard template (10 goes
        // straight to login, 12 and 13 show the menu), the legacy cards screens, payees managed by SSO
        for (String[] setting : new String[][] {{"bankserver.template", "mainoptionstemplateid"}, {"bankserver.template", "mainoptionstemplateidsmall"},
            {"bankserver.legacycards", "cards_should_use_legacy_ui"}, {"bankserver.payeesso", "createpayee_billpay_enabled"}})
            if (System.getProperty(setting[0]) != null)
                assets.addProperty(setting[1], setting[0].equals("bankserver.payeesso")
                    ? String.valueOf(!Boolean.getBoolean(setting[0])) : System.getProperty(setting[0]));
        return o("appAssets", assets,
            "appSettings", o("organization_preferred_name", NAME, "p2poptions", p2pOptions(),
            "registrationurl", "register", "usermaintenanceurl", "usermaintenance", "numberofloginfields", "2",
            // the score band's pictures that the fico_score answer names; the screen reads them as text (their address)
            "fico_score_very_good_img", base.get() + "/img/score-very-good", "fico_meter_very_good_img", base.get() + "/img/meter-742"));
    }

    /** The P2P options: one payee mode, "standard" (a member named by account number) unless the stand-in was started with another (README). */
    static String p2pOptions()
    {
        String mode = System.getProperty("bankserver.p2pmode", "standard");
        return o(mode, o("name", "standard".equals(mode) ? "Standard" : "Payees", "addenabled", true, "futureenabled", true)).toString();
    }

    /** The feature config read from the asset URI: features, languages, device settings. */
    JsonObject features()
    {
        JsonObject flags = new JsonObject();
        for (String feature : Seed.FEATURES)
            flags.addProperty(feature, "true");
        flags.addProperty("is_statements_enabled", "true"); // the side menu's statements and secure mail entries
        // onboarding, whose answer the springboard shows (templates 12, 13) and the login screen's menu bar would not
        flags.addProperty("is_onboard_enabled", String.valueOf(!"10".equals(System.getProperty("bankserver.template", "10"))));
        flags.addProperty("is_secure_email_enabled", "true");
        flags.addProperty("is_languages_enabled", "true"); // the settings' language choice, from appLanguages below
        flags.addProperty("p2poptions", p2pOptions());
        // the one kind of bill pay the bank offers (the app takes a single one), basic unless the stand-in was started
        // with another (README)
        String billPay = System.getProperty("bankserver.billpay", "basic");
        for (String[] kind : new String[][] {{"basic", "is_billpayment_enabled"}, {"full", "is_fullbillpayment_enabled"},
            {"ipay", "is_billpayment_ipay_enabled"}, {"payee", "is_payee_billpay_enabled"}})
        {
            flags.addProperty(kind[1], String.valueOf(kind[0].equals(billPay)));
            if (!kind[0].equals("payee")) // the springboard scrollbar's own flags (payee bill pay's tile reads the one above)
                flags.addProperty(kind[1].replace("is_", "is_scrollbar_"), String.valueOf(kind[0].equals(billPay)));
        }
        // any other setting, as the stand-in was started: -Dbankserver.cms=key=value,key=value (README)
        for (String setting : System.getProperty("bankserver.cms", "").split(","))
            if (setting.contains("="))
                flags.addProperty(setting.substring(0, setting.indexOf('=')).trim(), setting.substring(setting.indexOf('=') + 1).trim());
        // marketing messages: the banner of the springboard and login screens, and the side menu's carousel (a startup
        // interstitial, "mainoptions", or a screen's own message would stop the start and the screens until closed, so
        // they come only as the stand-in was started: -Dbankserver.messages=mainoptions,transfer,...)
        JsonArray messages = a(
            o("filename_link", base.get() + "/page/offer", "filename_url", base.get() + "/img/banner.png", "screen_reader_text", "Our new savings rate",
                "is_closable", true, "message_id", 1, "use_images_url", false, "placement", "PreLogin", "feature", "banner"),
            o("filename_link", base.get() + "/page/offer", "filename_url", base.get() + "/img/carousel.png", "screen_reader_text", "Open a savings goal",
                "is_closable", true, "message_id", 2, "use_images_url", false, "placement", "Sidebar", "feature", "sidebar"));
        for (String feature : System.getProperty("bankserver.messages", "").split(","))
            if (!feature.isEmpty())
                messages.add(o("filename_link", base.get() + "/page/offer", "filename_url", base.get() + "/img/carousel.png", "screen_reader_text",
                    "News: " + feature, "is_closable", true, "message_id", messages.size() + 1, "use_images_url", false, "placement", "Feature Specific", "feature", feature));
        String closed = table("campaign_closed").toString().replace("\\\"", "\""); // messages the customer chose not to see again
        for (java.util.Iterator<JsonElement> m = messages.iterator(); m.hasNext(); )
            if (closed.contains("\"message_id\": " + m.next().getAsJsonObject().get("message_id") + ", \"is_closed\": true"))
                m.remove();
        return o("organizationfeatures", flags,
            "appLanguages", a(o("language", o("language_code", "en", "name", "English", "is_default_language", "T")),
                o("language", o("language_code", "es", "name", "Espa\u00f1ol", "is_default_language", "F"))),
            "organization_preferred_name", NAME,
            "campaign_marketingmessages", a(o("campaign_external_id", "demo-campaign", "marketingmessages", messages)),
            "pbkey", publicKey(),
            "devicecount", 1,
            "pinsessionenabledfordevice", true,
            "pinsessionenabledforuser", pin != null,
            "smarttextsessionenabled", true,
            "fingerprintsessionenabled", true,
            "unreadmessages", unread);
    }

    /** The day of the customer's sign-in before the current one (the demo customer's last was two days ago). */
    LocalDate lastLogin = LocalDate.now().minusDays(2);

    /** The device settings sent in "content" with a new session, which then becomes the last sign-in. */
    JsonObject deviceSettings()
    {
        JsonObject settings = o("devicecount", 1, "pinsessionenabledfordevice", true, "pinsessionenabledforuser", pin != null,
            "smarttextsessionenabled", true, "fingerprintsessionenabled", prefs.containsKey("fingerprint"),
            "unreadmessages", unread, "lastlogindate4display", date(lastLogin),
            "dorvonor_phone1", prefs.get("phone_number1"), "dorvonor_phone2", prefs.get("phone_number2")); // the text banking phones, as the settings list them
        lastLogin = LocalDate.now();
        return settings;
    }

    // ---------------------------------------------------------------------------------------------
    // tables

    List<JsonObject> table(String name)
    {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    String newId()
    {
        return Integer.toString(nextId++);
    }

    JsonObject find(String table, String idKey, String id)
    {
        for (JsonObject row : table(table))
            if (row.has(idKey) && row.get(idKey).getAsString().equals(id))
                return row;
        throw new Refused("This item no longer exists.");
    }

    JsonObject remove(String table, String idKey, String id)
    {
        JsonObject row = find(table, idKey, id);
        table(table).remove(row);
        return row;
    }

    Acct account(String number)
    {
        for (Acct account : accounts)
            if (account.number.equals(number) || account.formatted().equals(number))
                return account;
        throw new Refused("Unknown account " + number + ".");
    }

    /** Posts an entry to the account's ledger and changes its balance. */
    void post(Acct account, BigDecimal amount, String description, String description2, LocalDate day)
    {
        if (amount.signum() < 0 && account.balance.add(amount).signum() < 0 && !"Loan".equals(account.category))
            throw new Refused("Insufficient funds in " + account.formatted() + ".");
        account.balance = account.balance.add(amount);
        account.ledger.add(0, o("id", newId(), "transaction_description", description, "transaction_description2", description2,
            "transaction_amount4calculation", plain(amount), "transaction_amount4display", display(amount),
            "transaction_type", amount.signum() < 0 ? "D" : "C", "is_pending", false,
            "transaction_date4calculation", iso(day), "transaction_date4display", date(day),
            "runningbalance4calculation", plain(account.balance), "attended", false, "check_image", "")); // a check's image id, else empty
    }

    /** Moves money between two own accounts, today. */
    void move(String from, String to, BigDecimal amount, String description)
    {
        if (amount.signum() <= 0)
            throw new Refused("Enter an amount greater than zero.");
        Acct source = account(from), target = account(to);
        if (source == target)
            throw new Refused("Choose two different accounts.");
        post(source, amount.negate(), description, "Transfer to " + target.formatted(), LocalDate.now());
        post(target, amount, description, "Transfer from " + source.formatted(), LocalDate.now());
    }

    /** Refuses an amount above a loan's payoff, whenever it is paid; other accounts take any amount. */
    void withinPayoff(Acct target, BigDecimal amount)
    {
        if ("Loan".equals(target.category) && amount.compareTo(target.balance.negate()) > 0)
            throw new Refused("The amount is more than the payoff of " + display(target.balance.negate()) + ".");
    }

    /** Pays money out of an account, today or (when later) leaves it to the schedule. */
    void pay(String from, BigDecimal amount, String to, LocalDate day)
    {
        if (amount.signum() <= 0)
            throw new Refused("Enter an amount greater than zero.");
        if (!day.isAfter(LocalDate.now()))
            post(account(from), amount.negate(), "Payment to " + to, to, LocalDate.now());
        else
            account(from);
    }

    // ---------------------------------------------------------------------------------------------
    // formats and JSON helpers

    static final DateTimeFormatter ISO = DateTimeFormatter.ISO_LOCAL_DATE;
    static final DateTimeFormatter US = DateTimeFormatter.ofPattern("MM/dd/yyyy");

    static String iso(LocalDate day) { return day.format(ISO); }
    static String date(LocalDate day) { return day.format(US); }

    static final DateTimeFormatter[] READ = {ISO, DateTimeFormatter.ofPattern("M-d-yyyy"), DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US),
        DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.US), DateTimeFormatter.ofPattern("yyyyMMdd")};

    /** Reads the app's dates (yyyy-MM-dd, MM-dd-yyyy, MM/dd/yyyy, medium US dates); empty gives today. */
    static LocalDate day(String text)
    {
        if (text == null || text.isBlank())
            return LocalDate.now();
        String t = text.trim().replace('/', '-');
        if (t.matches("\\d{4}-\\d{2}-\\d{2}[T ].*"))
            t = t.substring(0, 10);
        for (DateTimeFormatter format : READ)
            try
            {
                return LocalDate.parse(t, format);
            }
            catch (java.time.format.DateTimeParseException e)
            {
                // the next format
            }
        throw new Refused("Not a date: " + text);
    }

    /** A count as the app sends it, grouped in the customer's language when it is large ("1,200", "1.200"). */
    static int count(String text) { return Integer.parseInt(text.replaceAll("\\D", "")); }

    /** An amount as the app sends it: "$1,234.50", or in the customer's language "1.234,50 US$". */
    static BigDecimal money(String text)
    {
        String t = text.replaceAll("[^0-9.,()\\-]", "");
        boolean negative = t.startsWith("(") || t.startsWith("-");
        t = t.replaceAll("[()\\-]", "");
        // cents after a "," mark an amount in the customer's language, whose "." groups
        t = t.matches(".*,\\d{1,2}") ? t.replace(".", "").replace(',', '.') : t.replace(",", "");
        BigDecimal value = t.isEmpty() ? BigDecimal.ZERO : new BigDecimal(t);
        return (negative ? value.negate() : value).setScale(2, RoundingMode.HALF_UP);
    }

    static String plain(BigDecimal amount) { return amount.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

    static String display(BigDecimal amount)
    {
        DecimalFormat format = new DecimalFormat("$#,##0.00", DecimalFormatSymbols.getInstance(Locale.US));
        format.setNegativePrefix("-$");
        return format.format(amount);
    }

    static JsonElement json(Object value)
    {
        if (value == null)
            return com.google.gson.JsonNull.INSTANCE;
        if (value instanceof JsonElement)
            return (JsonElement) value;
        if (value instanceof Acct)
            return new com.google.gson.JsonPrimitive(((Acct) value).number);
        if (value instanceof Number)
            return new com.google.gson.JsonPrimitive((Number) value);
        if (value instanceof Boolean)
            return new com.google.gson.JsonPrimitive((Boolean) value);
        if (value instanceof List)
        {
            JsonArray array = new JsonArray();
            for (Object item : (List<?>) value)
                array.add(json(item));
            return array;
        }
        return new com.google.gson.JsonPrimitive(value.toString());
    }

    /** A JSON object from key, value pairs. */
    static JsonObject o(Object... kv)
    {
        JsonObject object = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2)
            object.add((String) kv[i], json(kv[i + 1]));
        return object;
    }

    static JsonArray a(Object... items)
    {
        JsonArray array = new JsonArray();
        for (Object item : items)
            array.add(json(item));
        return array;
    }

    /** Each row wrapped in an object under the key, as the app's lists read them. */
    static JsonArray wrap(String key, List<JsonObject> rows)
    {
        JsonArray array = new JsonArray();
        for (JsonObject row : rows)
            array.add(o(key, row));
        return array;
    }

    static String hash(String text)
    {
        try
        {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(digest).substring(0, 16);
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
