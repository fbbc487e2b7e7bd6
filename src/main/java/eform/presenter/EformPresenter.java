package eform.presenter;

import android.os.Bundle;

import com.dortevik.App;

import androidx.fragment.app.FragmentManager;

import app.eform.dialog.EformDialogFragment;

import app.sami.task.FragmentHook;

import api.response.BaseResponse;

import form.screen.AnswerPayload;
import form.screen.FormButton;

import eform.callback.EformTag;

import rx.Observable;

import rx.subjects.PublishSubject;

public class EformPresenter implements EformTag, FragmentHook {

    /**
     * An observable to watch for submission events
     */
    public final PublishSubject<AnswerPayload> results = PublishSubject.create();

    /**
     * Retrieve the results of this eForm's completion. This stream should only
     * produce values when this eform is actually submitted with some result.
     *
     * @return The observable stream of this eForm's result.
     */
    @Override
    public Observable<AnswerPayload> observeSession() {
        return results;
    }

    @Override
    public void attachTo(FragmentManager fm) {

        EformDialogFragment dialog = (EformDialogFragment) fm.findFragmentByTag("eform_dialog");
        if (dialog != null) {
            dialog.setListener(this);
        }
    }

    @Override
    public boolean handleResult(FragmentManager fm, BaseResponse response, int code) {

        // Test if this is a re-entry case
        EformDialogFragment dialog = (EformDialogFragment) fm.findFragmentByTag("eform_dialog");
        if (dialog != null && dialog.getRequestCode() == code) {

            if (response.code == 203) {

                dialog.reloadEform(code, response.getBundle());
                return true;

            } else {
                // Otherwise ensure this dialog is dismissed, then default to
                // the normal flow
                dialog.dismiss();
            }

        }

        if (response.code == 203) {

            final Bundle args = response.getBundle();
            if (!args.containsKey(EformDialogFragment.ARG_EFORM) || !args.containsKey(EformDialogFragment.ARG_SESSION)) {
                throw new IllegalArgumentException("eform argument bundle incorrectly configured. cannot instantiate");
            }

            final EformDialogFragment eformDialog = new EformDialogFragment();
            eformDialog.setArguments(args);

            // Stash the original request code
            args.putInt(EformDialogFragment.ARG_ORIGINAL_REQUEST_CODE, code);

            eformDialog.setListener(this);
            eformDialog.show(fm, "eform_dialog");

            return true;
        }

        return false;
    }

    /**
     * Send the results back to the observers of this eForm
     *
     * @param eForm  The dialog filled out
     * @param button The button that triggered the submission/cancel event
     */
    public void sendResult(EformDialogFragment eForm, FormButton button) {

        // Answer ready to go
        AnswerPayload.Builder builder = new AnswerPayload.Builder()
                .answers(eForm.collectAnswers())
                .version(eForm.getRequestCode());

        // Only wizard eForms are exempt from submitting buttons
        if (eForm.getEform().timeoutSeconds != 1) {

            // If there isn't a button, then this isn't valid
            if (button == null) {
                return;
            }

            builder.type(eForm.getEform().type)
                    .buttonId(button.getId())
                    .session(eForm.getSessionId() != null ? eForm.getSessionId() :
                            App.getInstance().getCurrentStatus().text);

        } else {
            builder.type(eForm.getEform().type);
        }

        // Add answer
        results.onNext(builder.build());

        if (eForm.getEform().pageNumber <= 0) {
            eForm.dismiss();
        }
    }
}
