/*
 * Reuses the registration form to sync a hard token. Only the texts, analytics events and action
 * name change, so emitted RowEntry events carry the sync action.
 */
package app.weldazo.ui;

import com.dortevik.pioneer.R;

import app.res.Analytics;
import app.alias.ResourceProvider;
import calronex.row.RowEntry;

/**
 * Screen for syncing a hard token.
 */
public class WeldaZoSyncFragment extends WeldaZoRegisterFragment {
    @Override
    public String getSubheaderText() {
        return ResourceProvider.instance.getText(R.string.alias_hrt_hard_token_subheader_sync_txt);
    }

    @Override
    public void onCloseClicked() {
        Analytics.getReporter().logLevel(2262);
        requestSubject.onNext(new RowEntry(getActionName(), 2, null));
    }

    @Override
    public void onSubmitClicked() {
        Analytics.getReporter().logLevel(2263);
        // Same validation gate as registration: the analytics event is logged first, and then any
        // invalid row blocks the event.
        if (!formManager.getInvalidRows().isEmpty()) {
            return;
        }

        requestSubject.onNext(new RowEntry(getActionName(), 1, getFormValue()));
    }

    @Override
    public String getAdditionalInstructions() {
        // Unlike registration, which returns null, sync supplies extra instructions.
        return ResourceProvider.instance.getText(R.string.alias_hrt_hard_token_additionalinstruction_sync_txt);
    }

    @Override
    public String getScreenTitle() {
        return ResourceProvider.instance.getText(R.string.alias_hrt_hard_token_screentitle_sync_txt);
    }

    @Override
    public String getActionName() {
        return "com.malauazi.HARD_TOKEN_SYNC";
    }
}
