/*
 * Shows a photo-capture question made of a label, a read-only checkbox that marks whether a
 * picture was taken, and an action image that opens a camera screen. The action image gets a click
 * handler only when the device reports a camera, and that handler starts the capture activity with
 * request code 1. onActivityResult takes the picture bytes from the result and passes them to
 * setValue. The captured ImageValue lives in the fragment's arguments under "eform_value", and
 * getValue and getAnswer read it back from there, so the fragment must be created with an
 * arguments bundle. ImageValue holds the raw bytes and renders them as Base64 text.
 */
package app.eform.question;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.res.Analytics;
import app.ui.image.DrawableCallback;
import app.ui.image.DrawableLoader;
import app.value.ObjectKey;

import form.screen.FormQuestion;

import java.io.Serializable;
import java.util.Arrays;

public class ImageQuestionFragment extends EFormQuestionFragment<ImageQuestionFragment.ImageValue, View> {
    public final DrawableLoader imageLoader = new DrawableLoader();
    /**
     * Assigned in onCreateView. setValue checks this box, so a value can only be set after the
     * view exists.
     */
    public CheckBox checkBox;
    public ImageView actionImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.eform_question_image_v2, parent, false);
        final FormQuestion question = getQuestion();

        if (question == null) {
            return null;
        }

        final TextView questionView = view.findViewById(R.id.question);
        questionView.setTextColor(ResourceProvider.instance.getColor(R.string.alias_global_v2eformlabeltextcolor_txt));
        questionView.setText(question.getText());

        //sets image for the checkbox
        checkBox = view.findViewById(R.id.indicator);
        // State saving is off because setValue drives the checked state, not the view's own
        // restored state.
        checkBox.setSaveEnabled(false);

        imageLoader.loadStateDrawable(checkBox, new DrawableCallback() {
                    @Override
                    public void onDrawableReady(Drawable drawable, View view) {
                        CheckBox checkBox = (CheckBox) view;
                        checkBox.setButtonDrawable(drawable);

                        // With no indicator drawable, its container is hidden and the label gets a
                        // medium left margin in its place.
                        if (drawable == null) {
                            ((ViewGroup) checkBox.getParent()).setVisibility(View.GONE);
                            final ViewGroup.MarginLayoutParams params =
                                    (ViewGroup.MarginLayoutParams) questionView.getLayoutParams();
                            params.leftMargin = getResources().getDimensionPixelSize(R.dimen.margin_medium);
                            questionView.setLayoutParams(params);
                        }
                    }
                }, new int[][]{
                        new int[]{android.R.attr.state_checked},
                        StateSet.WILD_CARD
                }, Arrays.asList(question.getOnImageKey(), question.getOffImageKey()));

        // Read-only: only setValue checks it.
        checkBox.setEnabled(false);

        actionImage = (ImageView) view.findViewById(R.id.actionimage);
        // Without an action image key, the image keeps whatever the layout gives it, but it still
        // gets the click listener below when a camera exists.
        if (question.getActionImageKey() != null) {
            imageLoader.loadImage(actionImage, question.getActionImageKey());
        }

        // On devices without a camera no listener is set, so tapping the action image does
        // nothing.
        if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            actionImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // question type ordinal 6 captures a driver license
                    String cameraMode =
                            (question.getType().ordinal() != 6) ?
                                    "CAMERA_ONLY" : "DRIVER_LICENSE";
                    final Intent intent = Analytics.createMiSnapIntent(getActivity(), cameraMode);
                    // Request code 1 is the code onActivityResult checks for.
                    startActivityForResult(intent, 1);
                }
            });
        }

        setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_global_eformbackgroundcolor_txt));

        return view;
    }

    @Override
    public void setValue(ImageValue value) {
        // The value is kept in the arguments bundle, which stays with the fragment across
        // recreation, and it replaces any earlier value.
        final Bundle args = getArguments();
        args.putSerializable("eform_value", value);
        // Any stored value, even null, marks the indicator checked.
        checkBox.setChecked(true);
    }

    @Override
    public ImageValue getValue() {
        return getAnswer();
    }

    @Override
    public ImageValue getAnswer() {
        final Bundle args = getArguments();
        // Returns null until a picture has been captured.
        return (ImageValue) args.getSerializable("eform_value");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Other request codes go to the superclass. A cancelled or failed capture with code 1
        // changes nothing.
        if (requestCode == 1) {
            // If the image capture activity was called and was successful
            if (resultCode == Activity.RESULT_OK) {
                //Get picture as byte[]
                final ImageValue value = getAnswer();
                // An existing value is refilled in place from the byte array extra. Otherwise a
                // new one wraps the byte array extra under the same key.
                if (value != null) {
                    value.put(intent.getByteArrayExtra("com.miteksystems.misnap.PICTURE"));
                    setValue(value);
                } else {
                    final byte data[] = intent.getByteArrayExtra("com.miteksystems.misnap.PICTURE");
                    setValue(new ImageValue(data));
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Wraps the picture bytes in ObjectKey; the no-argument form holds null.
     */
    public static class ImageValue extends ObjectKey<byte[]> implements Serializable {
        public ImageValue() {
            super(null);
        }

        public ImageValue(int capacity) {
            super(capacity);
        }

        public ImageValue(byte[] value) {
            super(value);
        }

        @Override
        public String toString() {
            // NO_WRAP yields one unbroken Base64 line; bytes {1, 2, 3} give "AQID".
            return Base64.encodeToString(super.get(), Base64.NO_WRAP);
        }

        public static final Parcelable.Creator<ImageValue> CREATOR = new Parcelable.Creator<ImageValue>() {
            @Override
            public ImageValue createFromParcel(Parcel source) {
                // Reads one int from the parcel and passes it to the capacity constructor; no
                // picture bytes are read here.
                return new ImageValue(source.readInt());
            }

            @Override
            public ImageValue[] newArray(int size) {
                return new ImageValue[size];
            }
        };
    }
}
