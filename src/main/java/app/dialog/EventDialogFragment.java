package app.dialog;

import android.util.Pair;

import app.util.StringUtils;
import app.res.Analytics;

import java.io.Serializable;
import java.util.BitSet;

/**
 * Abstract base fragment that allows the transmission of events from within
 * the dialog to its host.
 * @param <DialogEnum> Enum with the dialog definitions; its ordinal identifies the dialog.
 * @param <Host> The visual view-model, presenter or interactor that should receive events.
 * @param <Events> The event type that is expected to be received by the {@link Host}.
 */
public abstract class EventDialogFragment<DialogEnum extends Enum<DialogEnum> & EventDialogFragment
        .ConfigProvider, Host, Events> extends com.trello.rxlifecycle.components.support.RxFragment {

    /* public constants */

    public static final String className = EventDialogFragment.class.getName();
    /**
     * Dialog tags are this prefix plus the enum ordinal, so ordinal 2 gives the class name
     * followed by ".2".
     */
    public static final String keyPrefix = StringUtils.concat(EventDialogFragment.className, ".");

    /* public fields */

    public final BitSet shownDialogs = new BitSet();

    /* public abstract */

    /**
     * Return the host of this fragment that receives the dialog events.
     *
     * @return the host target that should receive events
     */
    public abstract Host getEventHost();

    /**
     * Show a dialog whose events are delivered to the observer together with the given payload.
     *
     * @param id      Dialog id used to identify the dialog.
     * @param payload The Payload/Parameter that will be delivered with the event back to the host.
     * @param <T>     Parameter passed to the dialog and returned by the event producer.
     * @return the shown dialog
     */
    public <T> androidx.fragment.app.DialogFragment showDialogWithPayload(DialogEnum id, rx.functions.Action3<Events, ? super
            Host, T> observer, final T payload) {
        // The payload is captured in the closure and passed with every event. A serializable
        // payload is also stored in the dialog arguments for observeDialogResult.
        androidx.fragment.app.DialogFragment dialog = showDialog(id, (events, host) -> observer.call(events, host, payload));
        if (dialog != null && payload instanceof Serializable) {
            dialog.getArguments().putSerializable("com.dortevik.intent.extra.EXTRA_PAYLOAD", (Serializable) payload);
        }
        return dialog;
    }

    /**
     * <p>Show a dialog the Host is interested in receiving events from. For each dialog an arbitrary
     * events mapper should be provided as argument. The mapper receives the events together with
     * the host. The subscription ends when the dialog is destroyed.</p>
     *
     * @param id      Dialog id used to identify the dialog.
     * @param mapper  A mapper that receives the events and the host.
     * @return the shown dialog, or null if dialog with that id is already shown
     */
    public androidx.fragment.app.DialogFragment showDialog(DialogEnum id, rx.functions.Action2<Events, ? super Host>
                        mapper) {
        // The ordinal serves as both request code and tag suffix, so reordering enum constants
        // changes the tags of dialogs that were already shown.
        int showID = id.ordinal();
        // A set bit for this ordinal makes the call return null without showing anything.
        if (shownDialogs.get(showID)) return null;
        androidx.fragment.app.FragmentManager fm = getFragmentManager();
        if (fm != null) {
            Pair<? extends androidx.fragment.app.DialogFragment, rx.Observable<com.trello.rxlifecycle.android.FragmentEvent>> dialogPair = this.createDialog(id
                    .getConfig());
            androidx.fragment.app.DialogFragment dialog = dialogPair.first;
            // Targeting this fragment lets the dialog reach it through getTargetFragment.
            dialog.setTargetFragment(this, showID);
            dialog.show(fm, keyPrefix + showID);

            rx.Scheduler uiThread = rx.android.schedulers.AndroidSchedulers.mainThread();
            // Each event is paired with the host as of emission time. The subscription ends when
            // the dialog's lifecycle reaches DESTROY.
            getEventTransformer().map(e -> Pair.create(e, getEventHost()))
                    .compose(Analytics.bindUntilEvent(dialogPair.second, com.trello.rxlifecycle.android.FragmentEvent.DESTROY)).subscribeOn(uiThread)
                    .observeOn(uiThread).subscribe(pair ->
                            mapper.call(pair.first, pair.second));
            return dialog;
        } else {
            // Thrown when the fragment is not attached to a fragment manager.
            throw new IllegalStateException("unable to show dialog without a valid fragment manager");
        }
    }

    /**
     * Subscribes the observer again to the events of an already shown dialog with the given id.
     * The observer also receives the payload the dialog was shown with.
     *
     * @param id       Dialog id used to identify the dialog.
     * @param observer Receives the events, the host and the dialog payload.
     */
    public <T extends Serializable> void observeDialogResult(DialogEnum id, rx.functions.Action3<Events,
            ? super Host, T>
                    observer) {
        rx.Scheduler uiThread = rx.android.schedulers.AndroidSchedulers.mainThread();
        int showID = id.ordinal();
        androidx.fragment.app.FragmentManager fm = getFragmentManager();
        if (fm != null) {
            // Looked up by the same tag showDialog used. When no such dialog exists, nothing is
            // subscribed and no error is raised.
            com.trello.rxlifecycle.components.support.RxDialogFragment dialogFragment = (com.trello.rxlifecycle.components.support.RxDialogFragment) fm.findFragmentByTag(dialogTag(showID));
            if (dialogFragment != null) {
                getEventTransformer().map(e -> Pair.create(e, getEventHost()))
                        .compose(Analytics.bindUntilEvent(dialogFragment.lifecycle(), com.trello.rxlifecycle.android.FragmentEvent.DESTROY)).subscribeOn(uiThread)
                        .observeOn(uiThread).subscribe(pair ->
                                ((rx.functions.Action3) observer).call(pair
                                        .first, pair.second, dialogFragment.getArguments()
                                        .getSerializable("com.dortevik.intent.extra.EXTRA_PAYLOAD")));
            }
        } else {
            throw new IllegalStateException("unable to show dialog without a valid fragment manager");
        }
    }

    /* Java Constructors */

    public EventDialogFragment() {
        // Keep this fragment across activity recreation
        this.setRetainInstance(true);
    }

    /**
     * Creates the dialog for the given configuration.
     *
     * @param config Arguments to construct the dialog
     * @return the dialog and the observable of its lifecycle events
     */
    public abstract Pair<? extends androidx.fragment.app.DialogFragment, rx.Observable<com.trello.rxlifecycle.android.FragmentEvent>> createDialog
            (DialogConfig config);

    /**
     * Both showDialog and observeDialogResult subscribe to events through this transformer.
     */
    public abstract rx.subjects.Subject<Events, Events> getEventTransformer();

    /* public interfaces */

    public interface ConfigProvider{
        DialogConfig getConfig();
    }

    /* public methods */

    public final String dialogTag(int showID) {
        // Must build the same tag as showDialog, or observeDialogResult cannot find the dialog.
        return keyPrefix + showID;
    }

}
