/*
 * Creates the toggle confirmation dialog on the given fragment manager under the tag
 * confirmToggleStatusDialog with a confirm-and-cancel config. It exposes toggleAction, which fills
 * in and shows that dialog for a card.
 */
package app.cards;

import androidx.fragment.app.FragmentManager;

import app.dialog.ResultDialog;
import app.res.Analytics;

import rx.functions.Action1;

public final class ToggleConfirmDialogHolder {
    public final ResultDialog dialog;
    public final Action1<BankCard> toggleAction;

    public ToggleConfirmDialogHolder(FragmentManager fragmentManager) {
        dialog = ResultDialog.create(
                fragmentManager,
                "confirmToggleStatusDialog",
                Analytics.confirmCancelDialogConfig()
        );
        // The action shares this holder's dialog, so its message and payload changes apply to the
        // dialog created above.
        toggleAction = new ToggleConfirmAction(
                this,
                dialog,
                fragmentManager
        );
    }

}
