package app.cards;

import d.k.a.i;

import app.dialog.ResultDialog;
import app.res.Analytics;

import h.o.b_2;

public final class ToggleConfirmDialogHolder {
    public final ResultDialog dialog;
    public final b_2<BankCard> toggleAction;

    /**
     * The action receives this same dialog instance, so every toggle request from this holder
     * reuses one dialog.
     */
    public ToggleConfirmDialogHolder(i fragmentManager) {
        dialog = ResultDialog.create(
                fragmentManager,
                "confirmToggleStatusDialog",
                Analytics.dialogDefaults()
        );
        toggleAction = new ToggleConfirmAction(
                this,
                dialog,
                fragmentManager
        );
    }

}
