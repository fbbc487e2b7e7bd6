package app.dialog;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;

import java.io.Serializable;
import java.util.List;

/**
 * Must be Serializable because DialogConfig writes it with writeSerializable. Every field of an
 * implementation has to serialise too, or parceling the config fails.
 */
public interface DialogContent<S extends Serializable> extends Serializable {

    /**
     * Creates the content view of the dialog for the given payload.
     */
    View createView(LayoutInflater layoutInflater, S payload);


    /**
     * Gets called on onClick and can be used to communicate the view state
     * to Dialog.OnClickListener
     */
    Serializable createTag(Dialog dialog);


    /**
     * Return a list of views that react to click events.
     * The view returned by {@link #createView(LayoutInflater, Serializable)}
     * is passed.
     *
     * @param contentView
     * @return <code>null</code> or views to register click events
     */
    List<View> findClickableViews(View contentView);

}
