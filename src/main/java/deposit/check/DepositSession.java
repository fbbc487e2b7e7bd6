/*
 * Holds the state of one check-deposit capture, shared through the SessionHolder singleton. That
 * state is three ErrorTable lookups built in the constructor, front and back bounds in Rect and
 * RectF form, image bytes, a processing flag and a DepositQueue of pending images. The tables map
 * error signature strings to display text. Front and back have separate tables, so one signature
 * can carry side-specific wording. clearImages empties the pending queue under the session's lock,
 * then removes two files from the app's private storage. All fields are public and mutable, so
 * callers coordinate access themselves.
 */
package deposit.check;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;

import com.dortevik.App;

import java.util.ArrayList;

public class DepositSession {

	/**
	 * Builds the error tables for general, front and back image errors.
	 */
	public DepositSession() {
		// getMessage on these tables returns only the third argument. Signatures such as DepositID
		// or URLConnectionError therefore yield an empty string, while a signature never added
		// yields null.
		this.generalErrors = new ErrorTable();
		this.generalErrors.addEntry("URLConnectionError", "Connection Error", "", 1);
		this.generalErrors.addEntry("KeyValidation", "Validation Error", "", 1);
		this.generalErrors.addEntry("InputValidation", "Validation Error", "", 1);
		this.generalErrors.addEntry("PreProcessing", "Image Error", "A system error has occurred.", 1);
		this.generalErrors.addEntry("Database", "Validation Error", "A system error has occurred.", 1);
		this.generalErrors.addEntry("SystemError", "System Error", "A system error has occurred.", 1);
		this.generalErrors.addEntry("DepositID", "", "", 2);
		this.generalErrors.addEntry("DepositDisposition", "", "", 2);
		this.generalErrors.addEntry("IQFrontError", "Front Image Quality Error",
				"There are errors with the front image.  Please take a new photo of the front and re-submit your deposit.", 1);
		this.generalErrors.addEntry("IQFrontWarning", "Front Image Quality Warning",
				"There are warnings with the front image.  Please review the image, taking a new photo of the check if necessary. " +
						"and re-submit your deposit.", 0);
		this.generalErrors.addEntry("IQBackError", "Back Image Quality Error",
				"There are errors with the back image.  Please take a new photo of the back and re-submit your deposit.", 1);
		this.generalErrors.addEntry("IQError", "Image Quality Errors",
				"There are errors with the front and back images.  Please take new photos and re-submit your deposit.", 1);

		// In this table MICRLocate means the codeline was not located on the front. The back table
		// reuses the same key with a message asking to flip the check.
		this.frontErrors = new ErrorTable();
		this.frontErrors.addEntry("NoError", "No Errors", "", 2);
		this.frontErrors.addEntry("FrontRecognition", "General Recognition Error",
				"The front image was not recognized as a check document.", 1);
		this.frontErrors.addEntry("FoldedCorners", "Folded Corners", "The front image appears to have folded or torn corners.", 1);
		this.frontErrors.addEntry("ExcessSkew", "Excess Skew", "The front image appears to be skewed.", 1);
		this.frontErrors.addEntry("TooDark", "Image Too Dark", "The front image is too dark.", 1);
		this.frontErrors.addEntry("TooLight", "Image Too Light", "The front image is too light.", 1);
		this.frontErrors.addEntry("BelowMinSize", "Below Minimum Size", "The front image is below the minimum file size.", 1);
		this.frontErrors.addEntry("AboveMaxSize", "Above Maximum Size", "The front image is above the maximum file size.", 1);
		this.frontErrors.addEntry("UndersizedImage", "Image Too Small", "The front image is too small in width and/or height.", 1);
		this.frontErrors.addEntry("OversizedImage", "Image Too Large", "The front image is too large in width and/or height.", 1);
		this.frontErrors.addEntry("SpotNoise", "Excess Spot Noise", "The front image has excess spot noise.", 1);
		this.frontErrors.addEntry("CropError", "Cropping Error",
				"The front image is not properly cropped. Use a solid colored contrasting surface for best results.", 1);
		this.frontErrors.addEntry("OutOfFocus", "Out of Focus", "The front image is out of focus.", 1);
		this.frontErrors.addEntry("MICRLocate", "MICR Codeline Not Found",
				"The MICR numbers along the bottom of the check image could not be located.", 1);
		// SystemError is also in the general and back tables, each with its own message, so the
		// answer depends on which table getMessage is called on.
		this.frontErrors.addEntry("SystemError", "System Error", "Please check logs", 1);
		this.frontErrors.addEntry("DateUsability", "Date Missing", "The check date could not be located on the image.", 0);
		this.frontErrors.addEntry("SignatureUsability", "Signature Missing", "The signature could not be located on the image.", 0);
		this.frontErrors.addEntry("PayeeUsability", "Payee Name Missing", "The payee name could not be located on the image.", 0);
		this.frontErrors.addEntry("PayorUsability", "Payor Name Missing", "The payor name could not be located on the image.", 0);
		this.frontErrors.addEntry("MICRUsability", "MICR Codeline Unreadable",
				"The MICR numbers along the bottom of the check image could not be read.", 0);

		// Unlike the front table, this one has OutOfScale and RearEndorsement and uses Recognition
		// instead of FrontRecognition. A front-only signature looked up here returns null.
		this.backErrors = new ErrorTable();
		this.backErrors.addEntry("NoError", "No Errors", "", 2);
		this.backErrors.addEntry("Recognition", "General Recognition Error",
				"The back image was not recognized as a check document.", 1);
		this.backErrors.addEntry("FoldedCorners", "Folded Corners", "The back image appears to have folded or torn corners.", 1);
		this.backErrors.addEntry("ExcessSkew", "Excess Skew", "The back image appears to be skewed.", 1);
		this.backErrors.addEntry("TooDark", "Image Too Dark", "The back image is too dark.", 1);
		this.backErrors.addEntry("TooLight", "Image Too Light", "The back image is too light.", 1);
		this.backErrors.addEntry("BelowMinSize", "Below Minimum Size", "The back image is below the minimum file size.", 1);
		this.backErrors.addEntry("AboveMaxSize", "Above Maximum Size", "The back image is above the maximum file size.", 1);
		this.backErrors.addEntry("UndersizedImage", "Image Too Small", "The back image is too small in width and/or height.", 1);
		this.backErrors.addEntry("OversizedImage", "Image Too Large", "The back image is too large in width and/or height.", 1);
		this.backErrors.addEntry("OutOfScale", "Back Image Not in Scale",
				"The back image is a different size than the front. One or the other is improperly cropped. " +
						"Please review each and retake photos to correct.", 1);
		this.backErrors.addEntry("CropError", "Cropping Error",
				"The back image is not properly cropped. Use a solid colored contrasting surface for best results.", 1);
		this.backErrors.addEntry("OutOfFocus", "Out of Focus", "The back image is out of focus.", 1);
		this.backErrors.addEntry("MICRLocate", "Wrong Side", "This appears to be a front check image, please flip the check over.", 1);
		this.backErrors.addEntry("RearEndorsement", "Missing Endorsement",
				"The endorsement on the back of the check appears to be missing or incomplete.", 1);
		this.backErrors.addEntry("SystemError", "System Error", "Please check logs", 1);

		// A new session starts with processing false and an empty pending queue. imageData and the
		// four rectangles stay null until callers set them.
		this.processing = false;
		new ArrayList<>();
		this.pendingImages = new DepositQueue();
		new ArrayList<>();

	}

	/**
	 * The JVM creates instance when SessionHolder is first initialized, not when DepositSession
	 * loads. The field is public and not final, so callers can replace it with a fresh session.
	 */
	public static class SessionHolder {

		public static DepositSession instance = new DepositSession();

	}

	public boolean processing;

	public byte[] imageData;

	/**
	 * The integer and float forms are separate fields set independently. Nothing in this class
	 * derives one from the other.
	 */
	public Rect backRect = null;
	public Rect frontRect = null;

	public RectF frontRectF = null;
	public RectF backRectF = null;

	/**
	 * The ErrorTable object corresponding how error are to be reported on the front and back image, as well as general errors.
	 */
	public ErrorTable generalErrors;
	public ErrorTable frontErrors;
	public ErrorTable backErrors;

	public DepositQueue pendingImages;

	/**
	 * Delete images stored in the temp file structure by the capture library
	 */
	public void clearImages() {
		// Any exception, including one from a missing application context, is swallowed, so the
		// caller gets no signal whether clearing worked.
		try {
			Context context = App.instance.getApplicationContext();

			// The clear runs under this session's monitor. Code that adds to pendingImages.images
			// should lock the same DepositSession so a clear and an add do not interleave on the
			// plain ArrayList.
			synchronized (DepositSession.this) {
				new Rect();
				this.pendingImages.images.clear();
			}

			// Context.deleteFile removes a file from the app's private files directory and returns
			// false when it is absent, so a repeated call simply finds nothing to delete.
			context.deleteFile("front.png");
			context.deleteFile("front_color.jpg");
		} catch (Exception ignored) {
		}
	}

}
