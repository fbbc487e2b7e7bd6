package app.payments.model.transfer2;

import java.io.Serializable;

/**
 * The check reorder data of one account: how the reorder page is shown (format "url" or "html",
 * with method and params for a POST), and the check, account and address details.
 */
public class Transfer implements Serializable {

	public String format;
	public String method;
	public String url;
	public String html;
	public String params;

	public boolean enableOrderNow;
	public String cost;
	public String accountNumber;
	public String accountIdFormatted;
	public String checkImageUrl;
	public String orderStatus;
	public String dateOfLastOrder;

	public String address1;
	public String address2;
	public String address3;
	public String address4;
	public String city;
	public String state;
	public String zip;
}
