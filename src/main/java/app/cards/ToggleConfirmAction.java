/*
 * Prepares and shows the confirmation dialog for toggling a card. The message asks to disable an
 * enabled card or to enable a disabled one. The card goes in as the dialog payload so the result
 * handler knows which card was confirmed.
 */
package app.cards;

import androidx.fragment.app.FragmentManager;

import app.dialog.ResultDialog;

import rx.functions.Action1;

public class ToggleConfirmAction implements Action1 {
    public final ResultDialog dialog;
    public final FragmentManager fragmentManager;

    /**
     * @param fragmentManager The fragment manager to attach the result dialog to.
     */
    public ToggleConfirmAction(
            ToggleConfirmDialogHolder holder,
            ResultDialog dialog,
            FragmentManager fragmentManager
    ) {
        this.dialog = dialog;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void call(Object object) {
        BankCard card = (BankCard) object;
        String message;

        if (card.enabled) {
            message = "Are you sure you want to disable this card?";
        } else {
            message = "Are you sure you want to enable this card?";
        }

        // Changes the dialog's config on each call, so the message matches the card most recently
        // passed in.
        dialog.getConfig().message = message;
        dialog.setPayload(card);
        dialog.showIfNotAdded(fragmentManager);
    }
}
