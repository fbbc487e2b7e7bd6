/*
 * Shows one customer's details from a Beneficiary passed in the CUSTOMER extra. The title is the
 * id and first name over the last name, followed by the email, a phone row, and an address row
 * when an address exists.
 */
package com.dortevik.app.ralrovel.activity;

import android.os.Build;
import android.telephony.PhoneNumberUtils;

import com.dortevik.pioneer.R;

import app.payments.model.payment.Beneficiary;
import app.alias.ResourceProvider;
import app.template.TemplateActivity;

public class RalroVelViewCustomerDetails extends TemplateActivity {
    @Override
    public String getToolbarTitle() {
        return ResourceProvider.instance.getText(R.string.alias_ralrovel_customerdetails_header_txt);
    }

    @Override
    public void loadContent() {
        Beneficiary customer = getCustomerDetails();
        addTitle(customer.id + " " + customer.firstName, customer.lastName);
        addTextValue(ResourceProvider.instance.getText(R.string.alias_ralrovel_customerdetails_email_label_txt), customer.email);
        // PhoneNumberUtils.formatNumber with a region argument exists from API 21, so older
        // devices show no phone row. Numbers are always formatted as US numbers.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            addTextValue(ResourceProvider.instance.getText(R.string.alias_ralrovel_customerdetails_phone_label_txt), PhoneNumberUtils.formatNumber(customer.phone, "US"));
        }
        if (customer.address != null) {
            addAddress(ResourceProvider.instance.getText(R.string.alias_ralrovel_customerdetails_address_label_txt), customer.address);
        }
    }

    public Beneficiary getCustomerDetails(){
        // Returns null when the extra is missing, and loadContent then fails on customer.id, so
        // the launcher must supply it.
        return (Beneficiary) getIntent().getSerializableExtra("com.dortevik.intent.extra.CUSTOMER");
    }
}
