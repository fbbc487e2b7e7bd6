/*
 * A stand-in for the bank's servers (routing, CMS, JSON API), for tests and local runs. It listens
 * on 127.0.0.1 only and holds one demo customer in memory: user "demo", password "demo123",
 * PIN "1234" (see Bank). Start: java -cp <classes>:gson.jar bankserver.BankServer [port]
 * (port 0 = any free port); the app is pointed at it with the system property
 * dortevik.route.url=http://127.0.0.1:<port>/route/client-80/android.json, whose answer points
 * every service URI of the app at this server. The card-token service is <base>/token, for the
 * settings dortevik.cardtoken.url and dortevik.cardtoken.cert.url; the card-image service is
 * <base>/cardimage, for the setting dortevik.cardimage.url.
 *
 * Transport, as app.net.api.ApiClient sends it: a service call is a POST of a flat JSON object of
 * string parameters to <sami_prefix>/securedappservices/<command>.json; the answer is a JSON
 * object with "code" ("200" ok, "201" error with "message" text, 202/203/209/211 as BaseResponse
 * knows them) and "message" (the payload: an object, an array or text) plus a few top-level
 * fields. Routing, CMS and the feature config are plain GETs.
 */
package bankserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class BankServer
{
    /** The add-external-account page under webview_prefix, named in the CMS as a2a_create_external_account_url_txt. */
    static final String ADD_ACCOUNT_PAGE = "a2a-add-account";
    /** The P2P add-payee page under webview_prefix, named in the p2ppayments answer as p2paddpayeeurl. */
    static final String P2P_ADD_PAYEE_PAGE = "p2p/addpayee";

    private final HttpServer http;
    public final Bank bank;

    private BankServer(int port) throws IOException
    {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        bank = new Bank(this::base);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server on 127.0.0.1 at the port (0 = any free port). */
    public static BankServer start(int port) throws IOException
    {
        return new BankServer(port);
    }

    public int port()
    {
        return http.getAddress().getPort();
    }

    public String base()
    {
        return "http://127.0.0.1:" + port();
    }

    /** The value for the app's dortevik.route.url setting. */
    public String routeUrl()
    {
        return base() + "/route/client-80/android.json";
    }

    public void stop()
    {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException
    {
        BankServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("bank stand-in on " + server.base() + "; route URL: " + server.routeUrl());
    }

    private void serve(HttpExchange x) throws IOException
    {
        try
        {
            String path = x.getRequestURI().getPath();
            Map<String, String> query = form(x.getRequestURI().getRawQuery());
            if (path.startsWith("/sami/securedappservices/") && path.endsWith(".json"))
            {
                String command = path.substring("/sami/securedappservices/".length(), path.length() - ".json".length());
                String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Map<String, String> params = new HashMap<>(query);
                if (!body.isBlank())
                {
                    JsonElement json = JsonParser.parseString(body);
                    if (json.isJsonObject())
                        for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet())
                            params.put(e.getKey(), e.getValue().isJsonNull() ? null
                                : e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                    else
                        params.putAll(form(body));
                }
                send(x, 200, "application/json", bank.call(command, params, x.getRequestHeaders().getFirst("Signature"), body).toString());
            }
            else if (path.startsWith("/route/") && path.endsWith(".json"))
                send(x, 200, "application/json", route().toString());
            else if (path.equals("/cms/features.json"))
                send(x, 200, "application/json", bank.features().toString());
            else if (path.startsWith("/cms/") && path.endsWith("/content.json"))
                send(x, 200, "application/json", bank.content().toString());
            else if (path.equals("/web/" + ADD_ACCOUNT_PAGE))
                send(x, 200, "text/html; charset=utf-8", addAccountPage(posted(x).get("session")));
            else if (path.equals("/web/" + P2P_ADD_PAYEE_PAGE))
                send(x, 200, "text/html; charset=utf-8", addP2pPayeePage(posted(x)));
            else if (path.equals("/web/widget/balances"))
                send(x, 200, "text/html; charset=utf-8", balancesCard(query.get("session")));
            else if (path.startsWith("/page/retail_plus_"))
                send(x, 200, "text/html; charset=utf-8", retailPage(path.endsWith("batch"), posted(x)));
            else if ((path.startsWith("/web/sso/") || path.equals("/web/secure-email")) && !issued(x, path, query))
                send(x, 403, "text/html; charset=utf-8", "<html><body><h1>Not signed on</h1><p>Open this page from the app.</p></body></html>");
            else if (path.startsWith("/web/") || path.startsWith("/page/"))
            {
                if (path.equals("/web/secure-email")) // the mailbox shows the messages, so none is unread after
                    bank.unread = 0;
                send(x, 200, "text/html; charset=utf-8", "<html><body><h1>" + path.substring(path.lastIndexOf('/') + 1)
                    + "</h1><p>Page of the bank stand-in.</p></body></html>");
            }
            else if (path.startsWith("/img/"))
                send(x, 200, "image/png", Seed.image(path.substring(5)), true);
            else if (path.equals("/cardimage")) // the card's picture (card_image_url) with the card's number, holder and expiry on it
            {
                Map<String, String> card = posted(x);
                send(x, 200, "image/png", Seed.cardImage(card.getOrDefault("card_image_url", ""), card.get("card_number") + "   "
                    + card.getOrDefault("card_holder", "") + "   " + card.get("card_expiration")), true);
            }
            else if (path.startsWith("/token"))
            {
                JsonObject token = bank.cardToken(query, x.getRequestHeaders().getFirst("Authorization"),
                    new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                send(x, token.has("error") ? 400 : 200, "application/json", token.toString());
            }
            else
                send(x, 404, "text/plain", "not found: " + path);
        }
        catch (RuntimeException e)
        {
            send(x, 500, "text/plain", String.valueOf(e));
        }
    }

    /** The form fields of the request's body. */
    private static Map<String, String> posted(HttpExchange x) throws IOException
    {
        return form(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    /**
     * Whether a provider's page was posted what the bank issued for it, as the provider's site checks: an SSO page the
     * token of its SSO answer (in the address the answer gave, or posted), the secure mailbox a live session.
     */
    private boolean issued(HttpExchange x, String path, Map<String, String> query) throws IOException
    {
        Map<String, String> posted = posted(x);
        synchronized (bank)
        {
            return "POST".equals(x.getRequestMethod()) && (path.equals("/web/secure-email") ? bank.sessions.containsKey(posted.getOrDefault("session", ""))
                : path.substring("/web/sso/".length()).equals(bank.ssoTokens.get(posted.getOrDefault("token", query.get("token")))));
        }
    }

    /**
     * The bank's add-account page, opened by the app with its session posted: a form whose submit sends the account to the
     * a2aaddexternalaccount service in that session and hands the answer ({code, message}) to the app's Android.addAccountResponse.
     */
    static String addAccountPage(String session)
    {
        return "<html><head><meta name=\"viewport\" content=\"width=device-width\"></head><body><h1>Add an external account</h1>"
            + "<form id=\"add\"><input type=\"hidden\" name=\"session\" value=\"" + String.valueOf(session).replaceAll("[^\\w-]", "") + "\">"
            + "<p><label>Bank name <input name=\"bankname\" required></label></p>"
            + "<p><label>Routing number <input name=\"routingnumber\" required pattern=\"\\d{9}\"></label></p>"
            + "<p><label>Account number <input name=\"accountnumber\" required pattern=\"\\d{4,17}\"></label></p>"
            + "<p><label>Type <select name=\"accounttype\"><option>Checking</option><option>Savings</option></select></label></p>"
            + "<p><button>Add account</button></p></form><script>document.getElementById('add').onsubmit = function (e) { e.preventDefault();"
            + " fetch('/sami/securedappservices/a2aaddexternalaccount.json', {method: 'POST', body: JSON.stringify(Object.fromEntries(new FormData(this)))})"
            + ".then(function (r) { return r.text(); }).then(function (answer) { Android.addAccountResponse(answer); }); };</script></body></html>";
    }

    /**
     * The bank's P2P add-payee page, opened by the app with its session posted: a form that posts the payee back here; the
     * p2paddpayee service adds it in that session, and the answer page loads https://CustomEvent/?payeeId=...&payeeName=...&email=...,
     * the address whose loading the app's page handler (PersonToPersonCreatePayee) takes as the new payee.
     */
    String addP2pPayeePage(Map<String, String> params)
    {
        String session = String.valueOf(params.get("session")).replaceAll("[^\\w-]", ""), error = "";
        if (params.containsKey("firstname"))
        {
            JsonObject answer = bank.call("p2paddpayee", params, null, null);
            if ("200".equals(answer.get("code").getAsString()))
            {
                JsonObject payee = answer.getAsJsonObject("message");
                String event = "https://CustomEvent/?payeeId=" + encode(payee.get("p2ppayee_id")) + "&payeeName=" + encode(payee.get("p2ppayeename"))
                    + "&email=" + encode(payee.get("email"));
                return "<html><body><p>The payee was added.</p><script>new Image().src = \"" + event + "\";</script></body></html>";
            }
            error = "<p>" + answer.get("message").getAsString().replace("<", "&lt;") + "</p>";
        }
        return "<html><head><meta name=\"viewport\" content=\"width=device-width\"></head><body><h1>Add a payee</h1>" + error
            + "<form method=\"post\"><input type=\"hidden\" name=\"session\" value=\"" + session + "\">"
            + "<p><label>First name <input name=\"firstname\" required></label></p><p><label>Last name <input name=\"lastname\"></label></p>"
            + "<p><label>E-mail <input name=\"email\" type=\"email\"></label></p><p><label>Mobile number <input name=\"phone\" type=\"tel\"></label></p>"
            + "<p><button>Add payee</button></p></form></body></html>";
    }

    /**
     * The bank's add/edit pages for business payees and batches (retail_plus_create_payee, _edit_payee, _create_batch), opened
     * by the app with the edited payee's fields or batch_id posted: a form, filled in when editing, that posts back here; the
     * payee or batch is saved, and the answer page hands {code, message} to the app's Android.addPayeeResponse (addBatchResponse).
     */
    String retailPage(boolean batch, Map<String, String> posted)
    {
        String idKey = batch ? "batch_id" : "payee_id", id = posted.getOrDefault(idKey, "");
        String[][] fields = batch ? new String[][] {{"name", "Batch name"}, {"description", "Description"}}
            : new String[][] {{"payee_name", "Name"}, {"payee_reference_id", "Reference"}, {"payee_accountnumber", "Account number"}, {"payee_bank_ABA_RT", "Routing number"}, {"payee_email", "E-mail"}};
        String table = batch ? "batches" : "retailpayees";
        JsonObject saved = null; // the edited payee or batch; an edited batch comes by its id alone
        synchronized (bank)
        {
            for (JsonObject known : bank.table(table))
                if (known.get(idKey).getAsString().equals(id))
                    saved = known;
            if (posted.containsKey("save"))
            {
                if (saved == null)
                    bank.table(table).add(saved = batch
                        ? Bank.o("batch_id", bank.newId(), "batch_type", "PPD", "payment_method", "ACH_BATCH", "payees", new com.google.gson.JsonArray())
                        : Bank.o("payee_id", bank.newId(), "payee_accounttype", "Checking", "payee_type", "Business", "is_ach", true, "is_wire", false));
                for (String[] field : fields)
                    saved.addProperty(field[0], posted.get(field[0]));
                if (batch) // the ticked ACH payees, each with its amount
                {
                    com.google.gson.JsonArray payees = new com.google.gson.JsonArray();
                    for (JsonObject payee : bank.table("retailpayees"))
                        if (posted.containsKey("payee_" + payee.get("payee_id").getAsString()))
                            payees.add(Bank.o("id", payee.get("payee_id"), "name", payee.get("payee_name"), "is_credit", true,
                                "amount4Calculation", Bank.plain(Bank.money(posted.getOrDefault("amount_" + payee.get("payee_id").getAsString(), "0")))));
                    saved.add("payees", payees);
                }
            }
        }
        if (posted.containsKey("save"))
        {
            String message = (batch ? "The batch was " : "The payee was ") + (id.isEmpty() ? "added." : "updated.");
            String answer = Bank.o("code", "200", "message", message).toString();
            return "<html><body><p>" + message + "</p><script>Android." + (batch ? "addBatchResponse" : "addPayeeResponse") + "("
                + new com.google.gson.JsonPrimitive(answer) + ");</script></body></html>";
        }
        StringBuilder form = new StringBuilder("<html><head><meta name=\"viewport\" content=\"width=device-width\"></head><body><h1>")
            .append(batch ? "Batch" : "Payee").append("</h1><form method=\"post\"><input type=\"hidden\" name=\"save\" value=\"1\">")
            .append("<input type=\"hidden\" name=\"").append(idKey).append("\" value=\"").append(escape(id)).append("\">");
        for (String[] field : fields)
            form.append("<p><label>").append(field[1]).append(" <input name=\"").append(field[0]).append("\" value=\"")
                .append(escape(posted.getOrDefault(field[0], saved != null && saved.has(field[0]) ? saved.get(field[0]).getAsString() : ""))).append("\" required></label></p>");
        if (batch) // the batch's recipients: the business's ACH payees, ticked when in the batch
            synchronized (bank)
            {
                for (JsonObject payee : bank.table("retailpayees"))
                {
                    if (!payee.get("is_ach").getAsBoolean())
                        continue;
                    String payeeId = payee.get("payee_id").getAsString(), amount = "";
                    if (saved != null)
                        for (com.google.gson.JsonElement member : saved.getAsJsonArray("payees"))
                            if (member.getAsJsonObject().get("id").getAsString().equals(payeeId))
                                amount = member.getAsJsonObject().get("amount4Calculation").getAsString();
                    form.append("<p><label><input type=\"checkbox\" name=\"payee_").append(escape(payeeId)).append("\"").append(amount.isEmpty() ? "" : " checked")
                        .append("> ").append(escape(payee.get("payee_name").getAsString())).append("</label> <label>Amount <input name=\"amount_").append(escape(payeeId))
                        .append("\" value=\"").append(escape(amount)).append("\" pattern=\"[0-9,]*(\\.[0-9]{1,2})?\"></label></p>");
                }
            }
        return form.append("<p><button>Save</button></p></form></body></html>").toString();
    }

    /** The dashboard's balances card (widget_config): the shown accounts and their balances, for a live session. */
    String balancesCard(String session)
    {
        StringBuilder rows = new StringBuilder();
        synchronized (bank)
        {
            if (!bank.sessions.containsKey(String.valueOf(session)))
                return "<html><body><p>Sign on to see your balances.</p></body></html>";
            for (Bank.Acct account : bank.accounts)
                if (!account.hidden)
                    rows.append("<tr><td>").append(escape(account.nickname)).append(' ').append(account.formatted())
                        .append("</td><td>").append(Bank.display(account.balance)).append("</td></tr>");
        }
        return "<html><head><meta name=\"viewport\" content=\"width=device-width\"></head><body><h1>Balances</h1><table>" + rows + "</table></body></html>";
    }

    static String escape(String text)
    {
        return String.valueOf(text).replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    private static String encode(JsonElement value)
    {
        return value == null || value.isJsonNull() ? "" : java.net.URLEncoder.encode(value.getAsString(), StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** The routing answer that FetchRouteInfoTask reads, pointing every service URI here. */
    private JsonObject route()
    {
        JsonObject route = new JsonObject();
        route.addProperty("org", Bank.ORG);
        route.addProperty("sami_version", "1");
        route.addProperty("content_prefix", base() + "/cms");
        route.addProperty("feature_prefix", base() + "/cms/features.json");
        route.addProperty("image_prefix", base() + "/img/");
        route.addProperty("sami_prefix", base() + "/sami");
        route.addProperty("webview_prefix", base() + "/web/");
        return route;
    }

    static Map<String, String> form(String raw)
    {
        Map<String, String> map = new HashMap<>();
        if (raw != null && !raw.isEmpty())
            for (String pair : raw.split("&"))
            {
                int eq = pair.indexOf('=');
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        return map;
    }

    private static void send(HttpExchange x, int status, String type, String body) throws IOException
    {
        send(x, status, type, body, false);
    }

    /** Sends the body; a Base64 body is sent as its bytes. */
    private static void send(HttpExchange x, int status, String type, String body, boolean base64) throws IOException
    {
        byte[] bytes = base64 ? java.util.Base64.getDecoder().decode(body) : body.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = x.getResponseBody())
        {
            out.write(bytes);
        }
    }

}
