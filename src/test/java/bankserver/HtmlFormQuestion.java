package bankserver;

import com.google.gson.JsonObject;

/** Test helper: the stand-in's e-forms lead with an HTML question showing the given page; close() puts its own answer back. */
public final class HtmlFormQuestion implements AutoCloseable
{
    private final Bank bank;
    private final Bank.Handler own;

    public HtmlFormQuestion(BankServer server, String html)
    {
        bank = server.bank;
        own = bank.api.get("eform");
        bank.api.put("eform", c -> {
            JsonObject answer = own.handle(c);
            if (c.p.get("answer") == null)
                answer.getAsJsonObject("message").getAsJsonArray("questions").add(Bank.o("question_id", "terms", "question_type", "html",
                    "question_txt", "Terms", "editable", "N", "passwordformat", "N", "choicesarray", Bank.a(html), "optional", "Y", "noanswer", "Y"));
            return answer;
        });
    }

    @Override
    public void close()
    {
        bank.api.put("eform", own);
    }
}
