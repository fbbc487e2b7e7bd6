/*
 * Shows a stored check image full screen with accept and retake buttons. onCreate requests a
 * window with no title and full screen before calling super. onContentReady reads IMAGE_FILE_NAME
 * from the launching intent, passes that stored bitmap through Analytics.compressToJpeg to Glide,
 * and styles the three buttons, hiding capture. Accept logs and closes; retake starts the
 * RETAKE_INTENT extra with FLAG_ACTIVITY_FORWARD_RESULT and then closes.
 */
package com.dortevik.app.check;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.android.material.button.MaterialButton;
import com.dortevik.pioneer.R;

import com.bumptech.glide.Glide;
import app.ui.base.BaseActivity;
import app.ui.base.SpringboardClickHandler;
import app.alias.ResourceProvider;
import app.res.Analytics;

/**
 * 
 * This activity displays an image of the captured check, and allows for it to
 * be accepted or re-taken
 * 
 */
public class ViewImageActivity extends BaseActivity implements View.OnClickListener
{
	/** file name of the image to display */
	public String imageFileName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature works only before any content is added, so both window changes come
		// before super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onContentReady(Bundle state)
	{
		setContentView(R.layout.activity_view_check);

		Intent intent = getIntent();
		imageFileName = intent.getStringExtra("IMAGE_FILE_NAME");

		((ViewGroup) findViewById(R.id.buttons)).setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_camera_overlay_background_color_txt));

		ImageView imgView = (ImageView) findViewById(R.id.check_image);

		// Glide receives whatever compressToJpeg returns for the loaded bitmap, as its model, and
		// loads it as a drawable.
		Glide.with(this).asDrawable()
			.load(Analytics.compressToJpeg(Analytics.loadStoredBitmap(imageFileName)))
	                .into(imgView);

		MaterialButton acceptButton = (MaterialButton) findViewById(R.id.btn_accept);
		acceptButton.setOnClickListener(this);
		Analytics.styleButton(acceptButton, ResourceProvider.instance.getText(R.string.alias_camera_acceptbutton_txt),
				ResourceProvider.instance.getColor(R.string.alias_camera_acceptbutton_color_txt),
				ResourceProvider.instance.getColor(R.string.alias_camera_accept_btn_text_color_txt));

		MaterialButton retakeButton = (MaterialButton) findViewById(R.id.btn_retry);
		retakeButton.setOnClickListener(this);
		Analytics.styleButton(retakeButton, ResourceProvider.instance.getText(R.string.alias_camera_retakebutton_txt),
				ResourceProvider.instance.getColor(R.string.alias_camera_retakebutton_color_txt),
				ResourceProvider.instance.getColor(R.string.alias_camera_retake_btn_text_color_txt));

		MaterialButton captureButton = (MaterialButton) findViewById(R.id.btn_capture);
		// Capture has no use on this review screen, so it is hidden but still styled.
		captureButton.setVisibility(View.GONE);
		Analytics.styleButton(captureButton, ResourceProvider.instance.getText(R.string.alias_camera_capturebutton_txt),
				ResourceProvider.instance.getColor(R.string.alias_camera_capturebutton_color_txt),
				ResourceProvider.instance.getColor(R.string.alias_camera_capture_btn_text_color_txt));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// Accept only logs the event, then leaves the switch and reaches finish().
			case R.id.btn_accept:
				Analytics.getReporter().logLevel(1709);

				break;

			case R.id.btn_retry:
				Analytics.getReporter().logLevel(1710);
				// FLAG_ACTIVITY_FORWARD_RESULT hands this activity's result target to the retake
				// screen, so that screen's result goes to this activity's caller. The flag
				// requires startActivity rather than startActivityForResult.
				Intent retakeIntent = (Intent) getIntent().getParcelableExtra("com.dortevik.extra.RETAKE_INTENT");
				retakeIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

				startActivity(retakeIntent);
				break;

			default:
				new SpringboardClickHandler(this).onClick(view);
				// Returns instead of breaking, so other clicks leave this screen open.
				return;
		}

		finish();
	}
}
