/*
 * Drives the sequence of form pages in an authentication flow inside one container. Every
 * transition goes through replacePage, which swaps the page tagged "current_form_page". When
 * asked, replacePage also pushes the page being left, with its current form value, onto pageStack
 * so restoreState can later bind that value back. showTokenPage and showMethodSelection choose and
 * show pages from an AuthChallenge, while selectDeliveryPage only builds the code entry page for a
 * chosen method and keeps it in deliveryPage. fragmentManager must be assigned before any of these
 * calls, and the retained instance keeps pageStack across configuration changes.
 */
package app.hrt.flow;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dortevik.pioneer.R;

import account.model.PageState;

import app.weldazo.model.AuthChallenge;
import app.weldazo.model.AuthMethodEntry;

import app.weldazo.ui.CodeEntryPage;
import app.weldazo.ui.EmailEntryPage;
import app.weldazo.ui.FormPage;
import app.weldazo.ui.WeldaZoEntryPage;
import app.weldazo.ui.WeldaZoRegisterFragment;
import app.weldazo.ui.WeldaZoSyncFragment;
import app.weldazo.ui.MethodSelectionPage;
import app.weldazo.ui.TextEntryPage;
import app.weldazo.ui.VoiceEntryPage;

import androidx.core.util.Pair;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.trello.rxlifecycle.android.FragmentEvent;

import java.util.Stack;

public class WeldaZoFlowFragment extends Fragment {
    public final Stack<Pair<FormPage, ?>> pageStack = new Stack();
    public FragmentManager fragmentManager;
    public CodeEntryPage deliveryPage;

    /**
     * Returns true only for RESUME and false for every other event.
     */
    public static Boolean isResumeState(FragmentEvent fragmentEvent) {
        if (fragmentEvent == FragmentEvent.RESUME) {
            return true;
        }
        return false;
    }

    public static void restoreState(FormPage formPage, Pair pair) {
        formPage.bindValue(pair.second);
    }

    public void showLandingPage(boolean addToStack) {
        this.replacePage(new WeldaZoSyncFragment(), addToStack);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setRetainInstance(true);
    }

    public void selectDeliveryPage(AuthMethodEntry entry) {
        String methodId = entry.method.authMethodId.value;
        int methodIndex = -1;
        // Each case confirms the id with equals, and an id matching none leaves methodIndex at -1.
        switch (methodId.hashCode()) {
            case 3556653: {
                if (!methodId.equals("text")) break;
                methodIndex = 2;
                break;
            }
            case 112386354: {
                if (!methodId.equals("voice")) break;
                methodIndex = 3;
                break;
            }
            case 96619420: {
                if (!methodId.equals("email")) break;
                methodIndex = 0;
                break;
            }
        }
        CodeEntryPage codeEntryPage;
        // Only email (0) and voice (3) get their own pages; text (2) and any unmatched id (-1)
        // both get a TextEntryPage, so an id of "push" would yield a text page. Each branch puts
        // entry.label under the argument key that its page later reads in
        // getAdditionalInstructions.
        if (methodIndex != 0) {
            if (methodIndex != 3) {
                String target = entry.label;
                codeEntryPage = new TextEntryPage();
                Bundle bundle = new Bundle();
                bundle.putString("text_target", target);
                codeEntryPage.setArguments(bundle);
            } else {
                String target = entry.label;
                codeEntryPage = new VoiceEntryPage();
                Bundle bundle = new Bundle();
                bundle.putString("voice_target", target);
                codeEntryPage.setArguments(bundle);
            }
        } else {
            String target = entry.label;
            codeEntryPage = new EmailEntryPage();
            Bundle bundle = new Bundle();
            bundle.putString("email_target", target);
            codeEntryPage.setArguments(bundle);
        }
        this.deliveryPage = codeEntryPage;
    }

    public void showTokenPage(AuthChallenge challenge, boolean forceEntry) {
        PageState pageState = challenge.config;
        // The page choice below needs config, so a null config throws instead of picking a page.
        if (pageState == null) {
            throw new IllegalStateException("No hard token data provided by server");
        }
        // Traced: pageIndex 0, complete and no force gives the register page; pageIndex 1 with
        // pageCount 2 under 3 max attempts gives the entry page; pageCount 3 of 3 gives the sync
        // page; forceEntry always gives the entry page.
        if (pageState.pageIndex >= 1 || !pageState.complete || forceEntry) {
            if (pageState.pageCount < challenge.getMaxAttempts().intValue() || forceEntry) {
                this.replacePage(new WeldaZoEntryPage(), true);
                return;
            }
            this.replacePage(new WeldaZoSyncFragment(), true);
            return;
        }
        this.replacePage(new WeldaZoRegisterFragment(), true);
    }

    public void showMethodSelection(AuthChallenge challenge) {
        MethodSelectionPage methodSelectionPage = new MethodSelectionPage();
        Bundle bundle = new Bundle();
        // The whole challenge travels as a Serializable argument, read back in
        // MethodSelectionPage.onCreate.
        bundle.putSerializable("data_bundle", challenge);
        methodSelectionPage.setArguments(bundle);
        this.replacePage(methodSelectionPage, true);
    }

    public final void replacePage(FormPage formPage, boolean addToStack) {
        FormPage currentPage = (FormPage)this.fragmentManager.findFragmentByTag("current_form_page");
        FragmentTransaction fragmentTransaction = this.fragmentManager.beginTransaction();
        // Only this branch can push onto pageStack, so the first page shown is never recorded even
        // when addToStack is true.
        if (currentPage != null) {
            fragmentTransaction.setCustomAnimations(R.anim.activity_slide_left_in, R.anim.activity_slide_left_out);
            fragmentTransaction.replace(R.id.fragment_container, formPage, "current_form_page");
            if (addToStack) {
                // remember the page being left together with its entered value
                this.pageStack.add(new Pair(currentPage, currentPage.getFormValue()));
            }
        } else {
            // no page shown yet: add the first one
            fragmentTransaction.add(R.id.fragment_container, formPage, "current_form_page");
        }
        fragmentTransaction.commit();
    }
}
