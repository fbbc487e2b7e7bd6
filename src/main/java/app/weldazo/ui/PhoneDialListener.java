/*
 * Click listener that opens the phone dialer with the given number filled in; ACTION_DIAL only
 * shows the number and leaves placing the call to the user.
 */
package app.weldazo.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.util.StringUtils;

public class PhoneDialListener
implements View.OnClickListener {
    public final FormPage page;
    public final String phoneNumber;

    public PhoneDialListener(FormPage formPage, String phoneNumber) {
        this.page = formPage;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_DIAL).setData(Uri.parse(StringUtils.newBuilder("tel:").append(this.phoneNumber).toString()));
        // Started through the owning page, which must still be attached.
        this.page.startActivity(intent);
    }
}
