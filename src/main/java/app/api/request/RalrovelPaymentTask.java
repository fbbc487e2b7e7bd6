/*
 * Each path starts from PaymentRequest.buildPaymentParams and adds its own fields. Check payments
 * add base64 images; card payments first obtain a token from a separate JSON POST over
 * HttpURLConnection and send that instead of card details; ACH payments add the source bank
 * account. A missing or empty card token yields a local response flagged as a card error without
 * calling the payment endpoint. On success the account store's tip data is marked stale; an
 * ordinal outside 0 to 4 throws.
 */
package app.api.request;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.internal.Streams;
import com.dortevik.App;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import java.net.HttpURLConnection;

import lombok.SneakyThrows;
import app.model.store.AccountDataStore;
import app.net.api.ApiClient;
import app.payments.model.payment.Payment;
import app.payments.model.payment.Transaction;
import app.payment.view.AccountSummary;
import mobile.banking.service.model.payment.token.CardData;
import api.response.BaseResponse;
import app.request.PaymentRequest;
import app.service.request.config.RequestConfig;
import app.sami.task.SamiCall;
import app.res.Analytics;

/**
 * Submits a payment through the ralrovel endpoints, choosing the check, card or ACH request by
 * payment type.
 */
public class RalrovelPaymentTask extends SamiCall<BaseResponse> {
    /**
     * Which fields perform reads depends on the type: check needs checkImageFront, card needs
     * card, card.date and payee.currency, and ACH needs the from-account fields.
     */
    public final Payment paymentInfo;

    public RalrovelPaymentTask(Payment payment) {
        super(5);
        this.timeout = 102;
        this.paymentInfo = payment;
    }

    @Override
    @SneakyThrows
    public BaseResponse perform(RequestConfig reqConf) {
        PaymentRequest request = new PaymentRequest(reqConf);
        BaseResponse response;
        Payment paymentInfo = this.paymentInfo;
        switch (paymentInfo.type.ordinal()) {
            case 1:
                Payment check = paymentInfo;
                Map<String, String> params = request.buildPaymentParams(check);
                params.put("checkimagefront", Analytics.encodeImageBase64(check.checkImageFront));
                String invoiceImage = check.invoiceImage;
                // The invoice image is optional and left out when null, while the front image is
                // always encoded.
                if (invoiceImage != null) {
                    params.put("invoiceimage", Analytics.encodeImageBase64(invoiceImage));
                }
                response = new BaseResponse(ApiClient.sendJsonRequest("ralrovel_check_payment", params), true);
                break;
            case 2:
            case 3:
                Payment card = paymentInfo;
                Map<String, String> cardParams = request.buildPaymentParams(card);
                cardParams.put("card_type", card.card.reference);
                Transaction cardInfo = card.card;
                String publicKey = card.payee.currency;
                if (publicKey == null) {
                    throw new IllegalArgumentException("publicKey can not be null");
                }
                // The key needs at least three underscore-separated parts: "x_prod_y" gives three
                // parts with "prod" second, while "x_prod" gives two and is rejected.
                String[] keys = publicKey.split("_");
                if (keys.length < 3) {
                    throw new IllegalArgumentException("publicKey format invalid");
                }
                // The key's second segment selects the production or certification token endpoint
                // Both token URLs can be set with the system properties dortevik.cardtoken.url and
                // dortevik.cardtoken.cert.url.
                String url = System.getProperty("dortevik.cardtoken.url", "https://api2.heartlandportico.com/SecureSubmit.v1/api/token");
                // The comparison ignores case, so "PROD" also selects production; any other second
                // segment uses the certification URL.
                if (!keys[1].toLowerCase().equals("prod")) {
                    url = System.getProperty("dortevik.cardtoken.cert.url", "https://cert.api2.heartlandportico.com/Hps.Exchange.PosGateway.Hpf.v1/api/token");
                }
                CardData requestData = new CardData();
                requestData.cardNumber = cardInfo.number;
                Calendar calendar = Calendar.getInstance();
                // The card's date supplies both expiry fields, so for a date in March expMonth is
                // 3.
                calendar.setTime(cardInfo.date);
                // MONTH is zero-based, hence +1.
                requestData.expMonth = calendar.get(Calendar.MONTH) + 1;
                requestData.expYear = calendar.get(Calendar.YEAR);
                requestData.cvv = cardInfo.memo;
                HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                // The credentials are the key followed by a colon, that is, an empty password,
                // encoded with the platform default charset.
                byte[] credentialsData = String.format("%s:", publicKey).getBytes();
                // NO_WRAP keeps the header on one line. '+' and '/' are then
                // swapped for the URL-safe '-' and '_'.
                String authString = String.format("Basic %s", new String(Base64.encode(credentialsData, Base64.NO_WRAP)).replace('+', '-').replace('/', '_'));
                Gson gson = new Gson();
                AccountSummary body = new AccountSummary(requestData);
                StringWriter writer = new StringWriter();
                try {
                    // Gson writes through a JsonWriter over the StringWriter; an IOException there
                    // is rethrown as the unchecked JsonIOException.
                    gson.toJson(body, AccountSummary.class, gson.newJsonWriter(Streams.writerForAppendable(writer)));
                } catch (IOException e) {
                    throw new JsonIOException(e);
                }
                // Content-Length is taken from these encoded bytes, so it matches exactly what is
                // written to the stream.
                byte[] postData = writer.toString().getBytes();
                con.setDoOutput(true);
                con.setDoInput(true);
                con.setRequestMethod("POST");
                con.addRequestProperty("Authorization", authString);
                con.addRequestProperty("Content-Type", "application/json");
                con.addRequestProperty("Content-Length", String.format("%s", Integer.valueOf(postData.length)));
                DataOutputStream out = new DataOutputStream(con.getOutputStream());
                out.write(postData);
                out.flush();
                out.close();
                AccountSummary authResponse;
                try {
                try {
                    // getInputStream throws for HTTP error statuses; a 400 reply is still parsed
                    // from the error stream, and any other failure is rethrown as IOException.
                    InputStreamReader reader = new InputStreamReader(con.getInputStream());
                    authResponse = gson.fromJson(reader, AccountSummary.class);
                    reader.close();
                } catch (IOException ex) {
                    if (con.getResponseCode() != 400) {
                        throw new IOException(ex);
                    }
                    InputStreamReader errorReader = new InputStreamReader(con.getErrorStream());
                    authResponse = gson.fromJson(errorReader, AccountSummary.class);
                    errorReader.close();
                }
                } finally {
                    // disconnect sits in finally so the connection is released whether reading
                    // succeeded or threw.
                    con.disconnect();
                }
                String publicToken = authResponse.tokenValue;
                // Without a token no payment is sent; the result is a locally built response with
                // code 201 and the card-error flag set for the caller.
                if (publicToken == null || publicToken.isEmpty()) {
                    Map<String, String> bundle = new HashMap<>();
                    bundle.put("code", "201");
                    response = new BaseResponse(bundle, false);
                    response.code = 201;
                    response.getBundle().putBoolean("com.dortevik.intent.extra.RALROVEL_CARD_ERROR", true);
                } else {
                    cardParams.put("token", publicToken);
                    // card_number carries the same token value as "token".
                    cardParams.put("card_number", cardParams.get("token"));
                    cardParams.put("billing_zip_code", card.card.description);
                    Calendar periodCal = Calendar.getInstance();
                    periodCal.setTime(card.card.date);
                    int expMonth = periodCal.get(Calendar.MONTH) + 1;
                    // The month is zero-padded to two digits, so month 3 gives "03/" and month 12
                    // gives "12/", each followed by the four-digit year.
                    cardParams.put("expiration_date", (expMonth < 10 ? "0" + expMonth : String.valueOf(expMonth)) + "/" + periodCal.get(Calendar.YEAR));
                    response = new BaseResponse(ApiClient.sendJsonRequest("ralrovel_card_payment", cardParams), true);
                }
                break;
            case 0:
            // Ordinals 0 and 4 both take the ACH path.
            case 4:
                Payment ach = paymentInfo;
                Map<String, String> achParams = request.buildPaymentParams(ach);
                achParams.put("from_accountnumber", ach.fromAccountId);
                // The same account number fills both the account and the confirmation field.
                achParams.put("confirm_from_accountnumber", ach.fromAccountId);
                achParams.put("from_routingnumber", ach.fromRoutingNumber);
                achParams.put("from_accounttype", ach.fromCheckAlias);
                achParams.put("name_on_account", ach.fromAlias);
                response = new BaseResponse(ApiClient.sendJsonRequest("ralrovel_ach_payment", achParams), true);
                break;
            default:
                throw new IllegalArgumentException("Attempting to create an unknown payment type");
        }
        // Tip data is marked stale only when isSuccess reports success.
        if (response.isSuccess()) {
            AccountDataStore prefs = App.instance.getListener();
            prefs.tip.stale = true;
        }
        return response;
    }
}
