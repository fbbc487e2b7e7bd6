// Stand-in for the MiSnap capture SDK (com.miteksystems.misnap), which no registry here serves.
// Written from this project's calls (Analytics.createMiSnapIntent and the result readers in
// ImageQuestionFragment, Pdf417QuestionFragment, CaptureIntentFactory): a plain stand-in for the
// capture device.
package com.miteksystems.misnap.misnapworkflow_UX2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;

/**
 * Captures the document named by "MiSnapDocumentType" in the job settings. A PDF417 barcode is
 * read as the text that the user types; any other document is delivered as a JPEG drawn here, a
 * white card with the document type on it.
 */
public class MiSnapWorkflowActivity_UX2 extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String documentType = "";
        String settings = getIntent().getStringExtra("misnap.miteksystems.com.JobSettings");
        if (settings != null) {
            try {
                documentType = new JSONObject(settings).optString("MiSnapDocumentType");
            } catch (JSONException e) {
                // unreadable settings capture a picture with no document type
            }
        }
        if ("PDF417".equals(documentType)) {
            final EditText barcodeField = new EditText(this);
            barcodeField.setHint("PDF417 barcode text");
            Button doneButton = new Button(this);
            doneButton.setText(android.R.string.ok);
            doneButton.setOnClickListener(v -> {
                setResult(RESULT_OK, new Intent().putExtra("com.miteksystems.misnap.PDF417", barcodeField.getText().toString()));
                finish();
            });
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(barcodeField);
            layout.addView(doneButton);
            setContentView(layout);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("com.miteksystems.misnap.PICTURE", drawPicture(documentType)));
            finish();
        }
    }

    private static byte[] drawPicture(String documentType) {
        Bitmap bitmap = Bitmap.createBitmap(640, 280, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
        canvas.drawRect(8f, 8f, 632f, 272f, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(32f);
        canvas.drawText(documentType, 32f, 72f, paint);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        bitmap.recycle();
        return jpeg.toByteArray();
    }
}
