/*
 * Builds a form with two image-capture rows, check and bill, under a header that shows the payee
 * read from the intent. Tapping a row opens a capture screen, or a preview screen carrying the
 * capture intent when the row already has an image. onActivityResult then writes the returned file
 * name into the row's payload and image path. When the done button is pressed and
 * scrollToFirstInvalid returns true, the two payloads are copied into the incomplete
 * PaymentBuilder from the intent, and the built Payment goes to RalroVelSubmitPayment. The builder
 * with the current payloads is also stored in the shared tip.value.endDate on destroy, and
 * onRowsReady reads it back to refill the rows.
 */
package com.dortevik.app.ralrovel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.dortevik.App;
import com.dortevik.app.check.CameraPreview;
import com.dortevik.app.check.ViewImageActivity;
import com.dortevik.app.ralrovel.RalroVelMerchantFragment;
import com.dortevik.pioneer.R;

import app.ui.image.DrawableLoader;
import app.alias.ResourceProvider;
import app.payments.model.payment.Bill;
import app.payments.model.payment.Payment;
import app.payments.model.payment.PaymentMethod;
import app.payments.model.payment.PaymentSettings;
import calronex.row.CalroNexActivity;
import calronex.row.RowType;
import app.ui.imageinput.ImageInputFragment;
import io.form.validation.BaseValidator;
import app.res.Analytics;

/**
 * Form step that collects the check image and the bill image for an RDC payment, then hands the
 * finished payment to RalroVelSubmitPayment.
 */
public class RalroVelCreateRdc extends CalroNexActivity {

  /**
   * Both rows are created in buildRows; each payload holds the image file name that submitPayment
   * and onDestroy copy into the payment builder.
   */
  public ImageInputFragment<String> checkImageField;
  public ImageInputFragment<String> billImageField;

  /**
   * These paths serve only the saved-instance bundle: onRowsReady sets them from the stored
   * builder, onSaveInstanceState writes them when non-null, and onRestoreInstanceState reads them
   * back.
   */
  public String checkImagePath;
  public String billImagePath;

  @Override
  public void bindDoneButton(MaterialButton button) {
    // submitPayment runs only when scrollToFirstInvalid returns true.
    button.setOnClickListener(view -> {
      if (scrollToFirstInvalid()) {
        submitPayment();
      }
    });
  }

  @Override
  public MaterialButton getDoneButton() {
    return (MaterialButton) findViewById(R.id.btn_next);
  }

  @Override
  public ScrollView getScrollView() {
    return (ScrollView) findViewById(R.id.scroll_view);
  }

  /**
   * Request codes: 100 is check capture through CameraPreview, 101 is bill capture, 102 is the
   * submit screen, 103 is the check capture through MiSnap, which hands back the picture's bytes.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    switch (requestCode) {
      case 100: {
        // A CameraPreview result is accepted only with code 1 and non-null data; the same file
        // name goes to the payload, which validation and the builder read, and to the image path,
        // which the row displays.
        if (resultCode == 1 && data != null) {
          checkImageField.setPayload(data.getStringExtra("IMAGE_FILE_NAME"));
          checkImageField.setImagePath(data.getStringExtra("IMAGE_FILE_NAME"));
        }
        break;
      }
      case 101: {
        if (resultCode == 1 && data != null) {
          billImageField.setPayload(data.getStringExtra("IMAGE_FILE_NAME"));
          billImageField.setImagePath(data.getStringExtra("IMAGE_FILE_NAME"));
        }
        break;
      }
      case 102: {
        // The submit screen's result and data are passed up unchanged; only RESULT_OK closes this
        // screen, so another code such as 600 from RalroVelSubmitPayment keeps the images here for
        // another try.
        setResult(resultCode, data);
        if (resultCode == RESULT_OK) {
          this.finish();
        }
        break;
      }
      case 103: {
        // The bytes are saved to a file, as a deposit's MiSnap picture is; its name is the payload.
        if (resultCode == RESULT_OK && data != null) {
          String imageFile = Analytics.saveImage(data.getByteArrayExtra("com.miteksystems.misnap.PICTURE"));
          checkImageField.setPayload(imageFile);
          checkImageField.setImagePath(imageFile);
        }
        break;
      }
      default: {
        super.onActivityResult(requestCode, resultCode, data);
      }
    }
  }

  @Override
  public void onDestroy() {
    // This runs on every destroy, so the shared payment settings always hold the intent's builder
    // with the latest image payloads.
    PaymentSettings paymentSettings = App.getInstance().getListener().tip.value;

    Payment.PaymentBuilder builder = (Payment.PaymentBuilder) getIntent().getSerializableExtra(RalroVelCreatePayment
        .EXTRA_INCOMPLETE_PAYMENT);

    builder.checkImageFront = checkImageField.getPayload();
    builder.invoiceImage = billImageField.getPayload();

    // The builder is stored in endDate, the same field onRowsReady reads to refill the rows.
    paymentSettings.endDate = builder;
    super.onDestroy();
  }

  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);

    // A key is absent when its path was null at save time, and then the field is left null.
    checkImagePath = savedInstanceState.getString("com.dortevik.extra.CHECK_FILE");
    billImagePath = savedInstanceState.getString("com.dortevik.extra.BILL_FILE");
  }

  @Override
  public void onRowsReady(boolean rowsGenerated) {
    if (rowsGenerated) {

      // override the check image file if set
      Payment.PaymentBuilder builder = App.getInstance().getListener().tip.value.endDate;
      // Only a stored builder of type RDC fills the rows, and each image only when it is non-null;
      // for example, a builder with a check image but no invoice image sets the check row and
      // leaves the bill row empty.
      if (builder != null && builder.type == PaymentMethod.RDC) {

        //Set the check image
        if (builder.getCheckImageFront() != null) {
          checkImagePath = builder.getCheckImageFront();
          checkImageField.setImagePath(checkImagePath);
          checkImageField.setValue(checkImagePath);
        }

        //Set the bill image
        if (builder.getInvoiceImage() != null) {
          billImagePath = builder.getInvoiceImage();
          billImageField.setImagePath(billImagePath);
          billImageField.setValue(billImagePath);
        }
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    if (checkImagePath != null) {
      outState.putSerializable("com.dortevik.extra.CHECK_FILE", checkImagePath);
    }
    if (billImagePath != null) {
      outState.putSerializable("com.dortevik.extra.BILL_FILE", billImagePath);
    }
  }

  @Override
  public void buildRows() {

    // The layout must be set before the row container and header views below are looked up.
    setContentView(R.layout.ralrovel_v2_default_form);

    setRowContainer((ViewGroup) findViewById(R.id.entry_rows));

    Analytics.loadDefaultBackground(findViewById(android.R.id.content));

    Analytics.setupActionBar(this, ResourceProvider.instance.getText(R.string.alias_ralrovel_create_payment_header_txt), false);

    // The payee comes from the intent under merchantExtraKey; its id, name, nickname and enabled
    // flag fill the header name, description, picture and favorite icon.
    Bill payee = (Bill) getIntent().getSerializableExtra(RalroVelMerchantFragment.merchantExtraKey);

    // Setup the top navigation
    ViewGroup topNav = (ViewGroup) findViewById(R.id.header);
    topNav.setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_io_form_row_background_color_txt));

    TextView merchantName = (TextView) findViewById(R.id.merchant_name);
    merchantName.setText(payee.id);

    TextView merchantDescription = (TextView) findViewById(R.id.merchant_description);
    merchantDescription.setText(payee.name);

    ImageView merchantImage = (ImageView) findViewById(R.id.merchant_image);
    Analytics.loadProfileImage(merchantImage, payee.nickname);

    ImageView favoriteIcon = (ImageView) findViewById(R.id.favorite_icon);
    DrawableLoader imageLoader = new DrawableLoader();
    imageLoader.loadImageById(favoriteIcon, R.string.alias_ralrovel_favorite_icon_img);
    favoriteIcon.setVisibility(payee.enabled ? View.VISIBLE : View.GONE);

    // Both are image-capture rows, keyed check_image and bill_image.
    checkImageField = addImageRow(ResourceProvider.instance.getText(R.string.alias_ralrovel_createpayment_check_image_label_txt), "check_image", RowType.IMAGE_CAPTURE);
    billImageField = addImageRow(ResourceProvider.instance.getText(R.string.alias_ralrovel_createpayment_bill_image_label_txt), "bill_image", RowType.IMAGE_CAPTURE);

    // capture image
    checkImageField.setOnClickListener(v -> {

      Analytics.getReporter().logLevel(2132);

      Intent checkIntent;

      // MiSnap capture is used when it is enabled for the current resources; otherwise
      // CameraPreview opens with the check instructions.
      if (Analytics.isMiSnapEnabled(ResourceProvider.instance)) {
        checkIntent = Analytics.createCheckCaptureIntent(this, true);
      } else {
        checkIntent = new Intent(RalroVelCreateRdc.this, CameraPreview.class);
        checkIntent.putExtra("com.dortevik.app.EXTRA_INSTRUCTIONS_NAME", getString(R.string.alias_camera_check_instructions_txt));
      }

      // 103 is the default, which is the MiSnap result branch.
      int requestCode = 103;
      Intent nextIntent = checkIntent;

      // if we have an image path, show it first with the option to retake
      if (checkImageField.getPayload() != null) {
        Intent dialogIntent = new Intent(RalroVelCreateRdc.this, ViewImageActivity.class);

        dialogIntent.putExtra("IMAGE_FILE_NAME", checkImageField.getPayload());
        dialogIntent.putExtra("com.dortevik.extra.RETAKE_INTENT", checkIntent);

        nextIntent = dialogIntent;
      }

      // The code is chosen from the capture intent, not nextIntent, so the result reaches the
      // branch for the capture method even when the preview screen wraps it; for example, with
      // MiSnap disabled the component is CameraPreview and the code becomes 100.
      if (checkIntent.getComponent().getClassName().equals(CameraPreview.class.getCanonicalName())) {
        requestCode = 100;
      }

      startActivityForResult(nextIntent, requestCode);
    });

    // the check image is required
    checkImageField.validators.add(new BaseValidator() {
      @Override
      public void showError(View rowView) {
        ImageButton imageButton = (ImageButton) rowView;
        checkImageField.showError("");
      }

      @Override
      public boolean isInvalid(Object v) {
        // Only null counts as missing; any non-null string, even an empty one, passes.
        return (String) v == null;
      }
    });

    // The bill row has no validator, so submission can go ahead without a bill image, and
    // invoiceImage is then null.
    billImageField.setOnClickListener(v -> {

      Analytics.getReporter().logLevel(2133);

      // Bill capture always uses CameraPreview with the bill instructions and request code 101,
      // whether or not the preview screen wraps it.
      int requestCode = 101;
      Intent nextIntent = new Intent(RalroVelCreateRdc.this, CameraPreview.class);
      nextIntent.putExtra("com.dortevik.app.EXTRA_INSTRUCTIONS_NAME", getString(R.string.alias_camera_bill_instructions_txt));

      // if we have an image path, show it first with the option to retake
      if (billImageField.getPayload() != null) {
        Intent dialogIntent = new Intent(RalroVelCreateRdc.this, ViewImageActivity.class);

        dialogIntent.putExtra("IMAGE_FILE_NAME", billImageField.getPayload());
        dialogIntent.putExtra("com.dortevik.extra.RETAKE_INTENT", nextIntent);

        nextIntent = dialogIntent;
      }


      startActivityForResult(nextIntent, requestCode);
    });
  }

  /**
   * Reads the incomplete builder from the intent again, not the one stored in onDestroy, sets both
   * image payloads and builds the Payment; the submit screen's result returns under request 102.
   */
  public void submitPayment() {
    Analytics.getReporter().logLevel(2125);

    Payment.PaymentBuilder builder = (Payment.PaymentBuilder) getIntent().getSerializableExtra(RalroVelCreatePayment.EXTRA_INCOMPLETE_PAYMENT);

    builder.checkImageFront = checkImageField.getPayload();
    builder.invoiceImage = billImageField.getPayload();

    Payment payment = builder.build();

    Intent intent = new Intent(RalroVelCreateRdc.this, RalroVelSubmitPayment.class);
    // EXTRA_IS_UPDATE is not set, so RalroVelSubmitPayment reads false and sends a
    // RalrovelPaymentTask for a new payment.
    intent.putExtra("com.dortevik.intent.extra.EXTRA_PAYMENT", payment);

    startActivityForResult(intent, 102);
  }
}
