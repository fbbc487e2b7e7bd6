/*
 * Mutable, Parcelable description of a dialog: texts, icon and layout resource ids, style, cancel
 * and dismiss flags, and an optional DialogContent. The setters return this for chaining and
 * resolve string resource ids through ResourceProvider. writeToParcel and the Parcel constructor
 * must keep the same field order, since values are read back positionally.
 */
package app.dialog;

import android.os.Parcel;
import android.os.Parcelable;

import app.alias.ResourceProvider;
import app.parcel.TypedParcelableCreator;

public final class DialogConfig implements Parcelable {

    /* Fields */


    public CharSequence title;

    public CharSequence message;

    public CharSequence positiveText;

    public CharSequence negativeText;

    public CharSequence neutralText;

    public int iconRes;

    public boolean dismissOnClick;

    public boolean cancelable;

    public int layoutRes;

    public int style;

    public DialogContent content;


    /* Public methods */


    /**
     * Sets the icon resource shown with the title.
     */
    public DialogConfig setIconRes(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    /**
     * Sets the message.
     */
    public DialogConfig setMessage(int resId) {
        ResourceProvider resourceProvider = ResourceProvider.instance;
        // Two steps: the id is turned into text with the context, and that text is passed to
        // ResourceProvider.getString, whose result becomes the message; the other text setters
        // below work the same way.
        this.message = resourceProvider.getString(resourceProvider.context.getString(resId));
        return this;
    }

    public DialogConfig setNegativeText(int resId) {
        ResourceProvider resourceProvider = ResourceProvider.instance;
        this.negativeText = resourceProvider.getString(resourceProvider.context.getString(resId));
        return this;
    }

    public DialogConfig setNeutralText(int resId) {
        ResourceProvider resourceProvider = ResourceProvider.instance;
        this.neutralText = resourceProvider.getString(resourceProvider.context.getString(resId));
        return this;
    }

    public DialogConfig setPositiveText(int resId) {
        ResourceProvider resourceProvider = ResourceProvider.instance;
        this.positiveText = resourceProvider.getString(resourceProvider.context.getString(resId));
        return this;
    }

    public DialogConfig setTitle(int resId) {
        ResourceProvider resourceProvider = ResourceProvider.instance;
        this.title = resourceProvider.getString(resourceProvider.context.getString(resId));
        return this;
    }

    /**
     * Zero values mean no icon, no layout and the normal dialog style. Dialogs are cancelable
     * and stay open after a content click unless changed.
     */
    public DialogConfig() {
        this.iconRes = 0;
        this.layoutRes = 0;
        this.style = 0;
        this.cancelable = true;
        this.dismissOnClick = false;
    }


    /* Parcelable interface */


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue stores a type marker with each value, so null texts survive the round trip.
        dest.writeValue(this.title);
        dest.writeValue(this.message);
        dest.writeValue(this.positiveText);
        dest.writeValue(this.negativeText);
        dest.writeValue(this.neutralText);

        dest.writeInt(this.iconRes);
        dest.writeInt(this.layoutRes);
        dest.writeInt(this.style);

        // Booleans travel as one byte each, 1 for true and 0 for false.
        dest.writeByte((byte) (this.cancelable ? 1 : 0));
        dest.writeByte((byte) (this.dismissOnClick ? 1 : 0));

        // Written with Java serialization, so a DialogContent implementation and everything it
        // references must be serializable; a null content is written and read back as null.
        dest.writeSerializable(this.content);
    }

    public DialogConfig(Parcel in, ClassLoader classLoader) {
        this.iconRes = 0;
        this.layoutRes = 0;
        this.style = 0;
        this.cancelable = true;
        this.dismissOnClick = false;

        // Reads follow the exact order of writeToParcel; the classLoader is used to resolve the
        // value types.
        this.title = (CharSequence) in.readValue(classLoader);
        this.message = (CharSequence) in.readValue(classLoader);
        this.positiveText = (CharSequence) in.readValue(classLoader);
        this.negativeText = (CharSequence) in.readValue(classLoader);
        this.neutralText = (CharSequence) in.readValue(classLoader);
        this.iconRes = in.readInt();
        this.layoutRes = in.readInt();
        this.style = in.readInt();
        // Any byte other than 1 reads as false.
        this.cancelable = in.readByte() == 1;
        this.dismissOnClick = in.readByte() == 1;
        this.content = (DialogContent) in.readSerializable();
    }

    /**
     * Android uses this static CREATOR to rebuild the object from a Parcel; it hands the loader on
     * to the two-argument constructor.
     */
    public static final Parcelable.Creator<DialogConfig> CREATOR = new TypedParcelableCreator<DialogConfig>(
            DialogConfig.class) {

        @Override
        public DialogConfig createFromParcel(Parcel in, ClassLoader loader) {
            return new DialogConfig(in, loader);
        }
    };
}
