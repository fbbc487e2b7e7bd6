package eform.callback;

import app.eform.dialog.EformDialogFragment;

public interface EformDialogListener {

    /**
     * Callback from a spawned eform dialog.
     */
    void onEformDialog(EformDialogFragment eform);
}
