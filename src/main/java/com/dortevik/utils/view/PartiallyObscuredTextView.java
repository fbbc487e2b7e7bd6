package com.dortevik.utils.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.SparseArray;

import com.google.android.material.textfield.TextInputEditText;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.ReplaySubject;

/**
 * A customization of {@link TextInputEditText} that shows only the first characters of a value
 * followed by a mask, while the full value stays available through {@link #getObscuredText()}.
 * The first edit made after the value was set clears the field and drops the kept value.
 */
public class PartiallyObscuredTextView extends TextInputEditText {

   /**
    * Keys carry the class name so this view's entries keep names of their own inside the saved
    * Bundle.
    */
   public static final String obscuredTextKey = PartiallyObscuredTextView.class.getCanonicalName() + ".KEY_OBSCURED_TEXT";
   public static final String superStateKey = PartiallyObscuredTextView.class.getCanonicalName() + ".KEY_SUPER_STATE";

   public final ObscuringWatcher watcher = new ObscuringWatcher();
   public final ReplaySubject<Boolean> obscuredFlag = ReplaySubject.createWithSize(1);

   public CharSequence obscuredText = null;

   /**
    * Mimic construction as provided by {@link TextInputEditText}.  In addition, attach the
    * {@link TextWatcher} that clears the masked text on the first edit.
    */
   public PartiallyObscuredTextView(Context context) {

      super(context);
      attachWatcher();
   }

   /**
    * Mimic construction as provided by {@link TextInputEditText}.  In addition, attach the
    * {@link TextWatcher} that clears the masked text on the first edit.
    */
   public PartiallyObscuredTextView(Context context, AttributeSet attrs) {

      super(context, attrs);
      attachWatcher();
   }

   /**
    * Mimic construction as provided by {@link TextInputEditText}.  In addition, attach the
    * {@link TextWatcher} that clears the masked text on the first edit.
    */
   public PartiallyObscuredTextView(Context context, AttributeSet attrs, int defStyleAttr) {

      super(context, attrs, defStyleAttr);
      attachWatcher();
   }

   /**
    * Get a stream that provides notifications when the control switches between showing an
    * obscured value and plain text.
    *
    * @return The stream of obscured states.
    * Note: provided value will be true when an obscured value is set
    */
   public Observable<Boolean> getObscuredFlag() {

      return obscuredFlag;
   }

   /**
    * Get the text value that has been set as the obscured value.  If no obscured value is kept,
    * this returns the current text instead.
    *
    * @return The {@link CharSequence} containing the original value that was set as the obscured
    * value, or the current text.
    */
   public CharSequence getObscuredText() {

      // While a mask is shown this returns the full kept value; otherwise it returns the current
      // text as a String.
      return obscuredText == null ? getText().toString() :
             obscuredText;
   }

   /**
    * Reset the obscured state and attach the listener that clears the masked text upon the first
    * change made after an obscured value was set.
    */
   public final void attachWatcher() {

      obscuredFlag.onNext(false);
      addTextChangedListener(watcher);
   }

   @Override
   public void onRestoreInstanceState(Parcelable state) {

      if (state instanceof Bundle) {
         Bundle bundle = (Bundle) state;
         obscuredText = bundle.getCharSequence(obscuredTextKey);
         // A kept value needs an armed watcher, so the first edit clears it as after
         // setObscuredText.
         if (obscuredText != null && !watcher.clearPending) {
            armClear();
            obscuredFlag.onNext(true);
         }
         // The text that super restores below would otherwise reach the armed watcher and clear
         // the field, so that one change is skipped.
         if (watcher.clearPending && !watcher.suppressNext) {
            watcher.suppressNext = true;
         }

         // The super state was nested under its own key when saved; a state that is not a Bundle
         // goes to super unchanged.
         state = bundle.getParcelable(superStateKey);
      }

      super.onRestoreInstanceState(state);
   }

   @Override
   public void dispatchSaveInstanceState(SparseArray<Parcelable> container) {

      super.dispatchSaveInstanceState(container);
   }

   @Override
   public Parcelable onSaveInstanceState() {

      Bundle state = new Bundle();
      // Super state and kept value are saved side by side so onRestoreInstanceState can split them
      // again.
      state.putParcelable(superStateKey, super.onSaveInstanceState());
      state.putCharSequence(obscuredTextKey, obscuredText);

      return state;
   }

   /**
    * Set a value that is shown only partially.  This only works while no obscured value is kept;
    * the first edit afterwards clears the field and the kept value, after which this can be called
    * again.
    *
    * @param obscured The text to accept as {@link #getObscuredText()} value.
    */
   public void setObscuredText(CharSequence obscured) {

      // While a value is kept, every call is ignored, null included, until an edit clears it.
      if (obscuredText == null) {
         if (obscured == null) {
            // Null with nothing kept only sets the text; nothing is kept and the flag is not
            // touched.
            setText(obscured);
         }
         else {
            /*
            Keep at most the first four characters and always append the mask.
             */
            CharSequence substring = obscured.length() > 4 ?
                                     obscured.subSequence(0, 4) :
                                     obscured;
            // Example: "1234567890" is kept in full and shown as "1234*****"; "12" is shown as
            // "12*****".
            obscuredText = obscured;
            obscured = substring + "*****";
            obscuredFlag.onNext(true);
            // Set before setText so the change made by setText here is skipped rather than
            // clearing the new mask.
            watcher.suppressNext = true;
            setText(obscured);
            // Armed only after setText, so the first change after this call is the one that
            // clears.
            armClear();
         }
      }
   }

   /**
    * Arms the watcher, so that the first edit clears the kept value.
    */
   private void armClear() {
      watcher.clearPending = true;
      // A new stream is made on each call, since the watcher finishes the previous one after
      // its single clear.
      watcher.changes = PublishSubject.create();
      watcher.changes.last()
         .subscribe(ignored -> {
                       // Runs once the first edit has cleared the field; dropping the kept
                       // value lets setObscuredText work again.
                       obscuredText = null;
                       obscuredFlag.onNext(false);
                    });
   }

   /**
    * A {@link TextWatcher} that, once armed, clears the {@link Editable} on the next change and
    * then notifies and completes its change stream.  A change can be skipped once by setting
    * {@code suppressNext}.
    */
   public static class ObscuringWatcher implements TextWatcher {

      public PublishSubject<Object> changes = PublishSubject.create();
      public boolean clearPending = false;
      public boolean suppressNext = false;

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {

         // Skips exactly one change, after which the watcher behaves normally again.
         if (suppressNext) {
            suppressNext = false;
         }
         else if (clearPending) {
            // Disarmed before clearing, because s.clear() fires afterTextChanged again and that
            // nested call must do nothing.
            clearPending = false;
            try {
               s.clear();
            }
            finally {
               // In finally so the kept value is dropped and the flag reset even if clearing
               // throws.
               changes.onNext(new Object());
               changes.onCompleted();
            }
         }
      }
   }
}
