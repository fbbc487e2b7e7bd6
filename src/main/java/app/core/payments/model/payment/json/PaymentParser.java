/*
 * Turns a JSON array of payment records into Payment objects, one per element in array order. Each
 * record's payee, frequency and end condition are resolved against lists held in PaymentSettings.
 * For each record it finds or builds a Bill, picks a FrequencyOption and, for a recurring record,
 * a TerminateCondition, then builds a Payer. It then fills a PaymentBuilder whose method is chosen
 * by which source keys the record carries. Status and the scheduled flag are set on the built
 * Payment, because the builder has no fields for them.
 */
package app.core.payments.model.payment.json;

import bank.payments.address.PostalAddress;
import e.g.f.l.ids.Identifier;
import app.payments.model.payment.Bill;
import app.payments.model.payment.Payer;
import app.payments.model.payment.Payment;
import app.payments.model.payment.PaymentMethod;
import app.payments.model.payment.PaymentSettings;
import app.payments.model.payment.Transaction;
import bank.payments.schedule.FrequencyOption;
import bank.payments.schedule.FrequencySchedule;
import bank.payments.schedule.NamedItem;
import bank.payments.schedule.TerminateCondition;
import text.format.DateFormats;
import text.format.MoneyFormats;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentParser {

    /**
     * Required keys are read with getString, which in org.json throws JSONException when a key is
     * missing. One incomplete record therefore aborts the whole call and no partial list is
     * returned. An empty array yields an empty list. The settings lists are only read here, never
     * changed.
     */
    public static List<Payment> parsePayments(JSONArray paymentArray, PaymentSettings settings) throws JSONException {
        List<Payment> payments = new ArrayList<>();

        for (int i = 0; i < paymentArray.length(); i++) {
            JSONObject paymentObject = paymentArray.getJSONObject(i);

            String accountNumber = paymentObject.getString("to_accountnumber");
            String billId = paymentObject.getString("payee");

            Bill bill = null;

            // match by account number first, then fall back to the payee id
            for (Bill current : settings.selections) {
                // Compared with the record's account number using exact, case-sensitive equals;
                // the first match wins.
                if (current.memo.equals(accountNumber)) {
                    bill = current;
                    break;
                }
            }

            if (bill == null) {
                for (Bill current : settings.selections) {
                    if (current.id.equals(billId)) {
                        bill = current;
                        break;
                    }
                }
            }

            // Neither scan matched, so a Bill is built from the record itself: the payee id as id,
            // the account number as memo, an empty routing number and currency, and an empty
            // method list.
            if (bill == null) {
                Bill.BillStart billStart = Bill.builder();
                Bill.BillBuilder billBuilder = (Bill.BillBuilder) billStart;
                billBuilder.withId(paymentObject.getString("payee"));
                billBuilder.withMemo(paymentObject.getString("to_accountnumber"));
                billBuilder.withRoutingNumber("");
                billBuilder.withCurrency("");
                billBuilder.withPaymentMethods(new ArrayList<>());
                bill = billBuilder.build();
            }

            FrequencyOption option;
            TerminateCondition terminate;

            // A record is recurring only when the key exists and its value is neither exactly
            // "OneTime" nor "null" in any letter case, so "onetime" takes this branch and is
            // looked up as a delivery option id.
            if (paymentObject.has("recurring_frequency") &&
                    !"OneTime".equals(paymentObject.getString("recurring_frequency")) &&
                    !"null".equalsIgnoreCase(paymentObject.getString("recurring_frequency"))) {

                String freqId = paymentObject.getString("recurring_frequency");

                option = null;
                for (FrequencyOption freq : settings.deliveryOptions) {
                    if (freq.itemId.value.equals(freqId)) {
                        option = freq;
                        break;
                    }
                }

                // A frequency not among the delivery options keeps its id as its name.
                if (option == null) {
                    NamedItem.NamedItemBuilder nameBuilder = new NamedItem.NamedItemBuilder();
                    nameBuilder.itemId = new Identifier(freqId);
                    nameBuilder.itemName = freqId;
                    option = new FrequencyOption(new FrequencyOption.FrequencyOptionBuilder(nameBuilder));
                }

            } else {
                // An absent key, "OneTime" and "null" all give the same option: id OneTime, empty
                // name and oneTime set.
                NamedItem.NamedItemBuilder nameBuilder = new NamedItem.NamedItemBuilder();
                nameBuilder.itemId = new Identifier("OneTime");
                nameBuilder.itemName = "";
                FrequencyOption.FrequencyOptionBuilder optionBuilder = new FrequencyOption.FrequencyOptionBuilder(nameBuilder);
                optionBuilder.oneTime = true;
                option = new FrequencyOption(optionBuilder);
            }

            // Tests the option's own flag, not which branch built it, so a matched delivery option
            // whose oneTime is set also skips this block and leaves terminate null.
            if (!option.oneTime) {
                // Required for recurring records. Two aliases are renamed before the lookup,
                // ignoring case; for example, "UntilEndDate" becomes "UntilButNotAfterDate". Any
                // other value is compared unchanged and case-sensitively.
                String endName = paymentObject.getString("recurring_terminate_condition");
                Object endValue = null;

                if (endName.equalsIgnoreCase("untilenddate")) {
                    endName = "UntilButNotAfterDate";
                } else if (endName.equalsIgnoreCase("untiltotalpayments")) {
                    endName = "UntilTotalTransfersMade";
                }

                TerminateCondition.TerminateOption endOption = null;

                for (TerminateCondition.TerminateOption candidate : settings.optionTypes) {
                    if (candidate.typeId.value.equals(endName)) {
                        endOption = candidate;
                        break;
                    }
                }

                // An unrecognised condition is not an error; it falls back to NONE with no value.
                if (endOption == null) {
                    endOption = TerminateCondition.TerminateOption.NONE;
                    terminate = new TerminateCondition(endOption, null);
                } else {
                    // Only END_DATE and NUMBER carry a value, and any other matched option gets
                    // null. For NUMBER, a recurring_count of "12" becomes Integer 12, while a
                    // non-numeric string throws NumberFormatException rather than JSONException.
                    if (endOption == TerminateCondition.TerminateOption.END_DATE) {
                        endValue = DateFormats.parseDate(paymentObject.getString("recurring_end_date"));
                    } else if (endOption == TerminateCondition.TerminateOption.NUMBER) {
                        endValue = Integer.valueOf(paymentObject.getString("recurring_count"));
                    }

                    terminate = new TerminateCondition(endOption, endValue);
                }
            } else {
                terminate = null;
            }

            // Starts true. The ACH, card and unknown branches below clear it, and the remote
            // deposit branch clears it only when both image keys are JSON null.
            boolean scheduled = true;

            PostalAddress address = new PostalAddress();

            address.city = paymentObject.getString("payer_city");
            address.state = paymentObject.getString("payer_state");
            address.postalCode = paymentObject.getString("payer_zip_code");
            address.name = paymentObject.getString("payer_address");
            
            // Splits on single spaces. "Ann Lee" gives first Ann and last Lee, and "Ann Marie Lee"
            // gives last Marie and drops Lee. "Cher" gives an empty last name, and a double space
            // as in "Ann  Lee" leaves an empty last name.
            String[] names = paymentObject.getString("payer").split(" ");

            Payment.BuilderStart start = Payment.builder();
            Payer.PayerStart payerStart = Payer.builder();
            // Payer.builder returns a PayerBuilder typed as PayerStart; the cast exposes its
            // public fields.
            Payer.PayerBuilder payerBuilder = (Payer.PayerBuilder) payerStart;
            payerBuilder.firstName = names[0];
            payerBuilder.lastName = names.length > 1 ? names[1] : "";
            payerBuilder.address = address;
            payerBuilder.phone = paymentObject.getString("phone");
            payerBuilder.email = paymentObject.getString("email");
            Payer payer = payerBuilder.build();

            Payment.PaymentBuilder payment = (Payment.PaymentBuilder) start;
            payment.setPayer(payer);
            payment.setPayee(bill);
            // The text "null" in any case becomes an empty name; memo below follows the same rule.
            payment.setPayeeName(paymentObject.getString("invoice_number").equalsIgnoreCase("null") ? "" : paymentObject.getString("invoice_number"));
            payment.amount = MoneyFormats.parseDecimal(paymentObject.getString("amount4display"));
            payment.memo = paymentObject.getString("memo") == null || paymentObject.getString("memo").equalsIgnoreCase("null") ? "" : paymentObject.getString("memo");
            payment.submittedDate = DateFormats.parseDate(paymentObject.getString("submitted_date"));
            payment.paymentDate = DateFormats.parseDate(paymentObject.getString("paymentdate"));
            payment.recurrence = new FrequencySchedule(option, terminate);

            // The source is chosen by key presence in a fixed order: routing number, then card
            // type, then check image, else unknown. A record with both from_routingnumber and
            // card_type becomes ACH. ACH and card choose their recurring variant from
            // option.oneTime.
            if (paymentObject.has("from_routingnumber")) {
                if (option.oneTime) {
                    payment.useAch();
                } else {
                    payment.useRecurringAch();
                }

                payment.fromAlias = "";
                payment.fromAccountId = paymentObject.getString("from_accountIDFormatted");
                payment.fromRoutingNumber = paymentObject.getString("from_routingnumber");
                payment.fromCheckAlias = "";
                scheduled = false;
            } else if (paymentObject.has("card_type")) {
                if (option.oneTime) {
                    payment.useCreditCard();
                } else {
                    payment.useRecurringCreditCard();
                }

                // The formatted card id becomes the Transaction name and the card type its
                // reference.
                Transaction.AmountStep cardStart = Transaction.builder();
                Transaction.Builder cardBuilder = (Transaction.Builder) cardStart;
                cardBuilder.name = paymentObject.getString("from_cardIDFormatted");
                cardBuilder.withReference(paymentObject.getString("card_type"));
                payment.card = cardBuilder.build();
                scheduled = false;
            } else if (paymentObject.has("check_image_front_filename")) {
                payment.useRemoteDeposit();
                payment.checkImageFront = paymentObject.getString("check_image_front_filename");
                // Read before the scheduled check below, which tests the same two keys for JSON
                // null.
                payment.invoiceImage = paymentObject.isNull("invoice_image") ? null : paymentObject.getString("invoice_image");

                if (paymentObject.isNull("check_image_front_filename") && paymentObject.isNull("invoice_image")) {
                    scheduled = false;
                }
            } else {
                // With type UNKNOWN the Payment constructor keeps this methodName; for every other
                // non-null type it is replaced by the type's own name.
                payment.type = PaymentMethod.UNKNOWN;
                payment.methodName = paymentObject.getString("paymentmethod");
                scheduled = false;
            }

            payment.paymentId = paymentObject.getString("id");
            final Payment result = payment.build();

            // status and scheduled are mutable Payment fields with no builder counterpart, so they
            // can be set only after build.
            result.status = paymentObject.getString("status");

            result.setScheduled(scheduled);

            payments.add(result);
        }

        return payments;
    }
}
