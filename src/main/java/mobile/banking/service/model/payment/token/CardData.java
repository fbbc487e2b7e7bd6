package mobile.banking.service.model.payment.token;

import com.google.gson.annotations.SerializedName;

/**
 * The card details sent to the card token service, under the names that service reads.
 */
public class CardData {
    @SerializedName("number")
    public String cardNumber;
    @SerializedName("exp_month")
    public Integer expMonth;
    @SerializedName("exp_year")
    public Integer expYear;
    @SerializedName("cvc")
    public String cvv;
}
