package mobile.banking.service.model.payment.token;

/**
 * The card details sent to the card token service.
 */
public class CardData {
    public String cardNumber;
    public Integer expMonth;
    public Integer expYear;
    public String cvv;
}
