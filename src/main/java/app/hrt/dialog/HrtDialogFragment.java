/*
 * Runs a multi-page verification dialog over the challenge held by App.instance's listener.
 * onCreateView attaches a WeldaZoFlowFragment by tag and picks the first page. onSubmit turns each
 * page result into a dismissal, a page change or a request sent through the call manager. onResult
 * then reads the request code and result code to dismiss, advance, go back to the landing page or
 * show an error. The back key pops pageStack before it dismisses, and animateIn makes only the
 * first start after a fresh creation slide in.
 */
package app.hrt.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dortevik.App;
import com.dortevik.pioneer.R;

import androidx.fragment.app.FragmentTransaction;

import app.alias.ResourceProvider;
import app.api.request.WeldaZoAddCredentialRequest;
import app.api.request.WeldaZoGenerateCodeRequest;
import app.api.request.WeldaZoSubmitRequest;
import app.api.request.WeldaZoSyncTask;
import app.weldazo.model.AnswerValue;
import app.weldazo.model.AuthChallenge;
import app.weldazo.model.AuthMethodEntry;
import app.weldazo.model.AuthRequest;
import app.weldazo.ui.FormPage;
import app.hrt.flow.WeldaZoFlowFragment;
import app.ui.base.CallManagerDialogFragment;
import account.model.HardTokenCredential;
import calronex.row.RowEntry;

/**
 * Hosts the hard-token verification flow. Pages are driven through WeldaZoFlowFragment, and
 * request results decide whether to advance, show an error or dismiss.
 */
public class HrtDialogFragment extends CallManagerDialogFragment implements HrtDialogHost {
    /*package*/ static final String HRT_NAVIGATION = "hrt_dialog_navigation";

    /**
     * Challenge loaded in onCreate. Its items choose the first page, its type goes with every
     * request, and onResult reads its config to limit retries.
     */
    public AuthChallenge state;
    public TextView titleView;
    /**
     * Page controller kept in the parent fragment manager under HRT_NAVIGATION. It holds the
     * pageStack and deliveryPage that onSubmit, onResult and the back key act on.
     */
    public WeldaZoFlowFragment navigationFragment;
    /**
     * Emits the challenge when a 1371 request returns 200, just before the dialog is dismissed.
     */
    public final rx.subjects.PublishSubject<AuthChallenge> subject = rx.subjects.PublishSubject.create();

    public rx.subscriptions.CompositeSubscription subscriptions;
  
    @Override
    public void onCreate( final Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // The listener must already hold the challenge, because onCreateView reads its items on
        // first creation.
        this.state = App.instance.getListener().authChallenge;

        // Picks the dark theme when the boolean resource reads true, which is also the default
        // value passed in.
        this.setStyle( STYLE_NORMAL, ResourceProvider.instance.getBoolean( R.string.alias_is_application_dark, true ) ? R.style.DortevikThemeDark : R.style.DortevikThemeLight );
    }

    @Override
    public View onCreateView( final LayoutInflater inflater, final ViewGroup container, final Bundle bundle ) {
        final View view = inflater.inflate( R.layout.hrt_dialog, container, false );

        final Toolbar toolbar = view.findViewById( R.id.toolbar );
        toolbar.setBackgroundColor( ResourceProvider.instance.getColor( R.string.alias_navbar_background_col ) );
        this.titleView = view.findViewById( R.id.toolbar_text );
        this.titleView.setTextColor( ResourceProvider.instance.getColor( R.string.alias_dashboard_screentitlecolor_txt ) );

        // Looks for an existing flow fragment by tag first, so a recreated dialog reuses it and
        // its pageStack instead of adding a second one.
        this.navigationFragment = (WeldaZoFlowFragment) this.getFragmentManager().findFragmentByTag( HRT_NAVIGATION );
        if( this.navigationFragment == null ) {
            this.navigationFragment = new WeldaZoFlowFragment();

            final FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
            // Added without a container view, so it carries navigation state only; pages are
            // placed through the child manager assigned below.
            transaction.add( this.navigationFragment, HRT_NAVIGATION );
            transaction.commit();
        }

        // Reassigned on every view creation because the child fragment manager belongs to this
        // dialog instance, and the back handler replaces pages through it.
        this.navigationFragment.fragmentManager = this.getChildFragmentManager();
        // A null bundle means a fresh start rather than a restore. Only then is the slide-in
        // requested, the stack cleared and a first page chosen.
        if( bundle == null ) {
            this.animateIn = true;
            this.navigationFragment.pageStack.clear();
            // Only a challenge with exactly one item, whose method is hard_token, goes straight to
            // token entry. For example, [hard_token] opens the token page, while [hard_token,
            // text] or [text] opens the method list.
            if( this.state.items.size() == 1 && this.state.items.get( 0 ).authMethodId.value.equals( "hard_token" ) ) {
                this.navigationFragment.showTokenPage( this.state, false );
            } else {
                this.navigationFragment.showMethodSelection( this.state );
            }
        }

        return view;
    }

    /**
     * Handles a submitted form result. A cancelled result dismisses the dialog,
     * a submitted one is dispatched by its action.
     */
    public void onSubmit( final RowEntry result ) {
        // Any position other than 2 or 1 falls through and does nothing.
        if( result.position == 2 ) {
            this.dismiss();
        } else if( result.position == 1 ) {
            // Each label fixes the payload type cast below, and a label that is not listed is
            // ignored by the default branch.
            switch( result.label ) {
                // submitting an hrt code manually
                case "com.dortevik.HARD_TOKEN_ENTRY": {
                    final AnswerValue entryContent = (AnswerValue) result.payload;
                    // The four code-entry labels differ only in the type string they send:
                    // hard_token, text, voice or email.
                    this.submitCodeRequest( entryContent, "hard_token" );
                }break;
                case "com.dortevik.TEXT_CODE_ENTRY": {
                    final AnswerValue entryContent = (AnswerValue) result.payload;
                    this.submitCodeRequest( entryContent, "text" );
                }break;
                case "com.dortevik.VOICE_CODE_ENTRY": {
                    final AnswerValue entryContent = (AnswerValue) result.payload;
                    this.submitCodeRequest( entryContent, "voice" );
                }break;
                case "com.dortevik.EMAIL_CODE_ENTRY": {
                    final AnswerValue entryContent = (AnswerValue) result.payload;
                    this.submitCodeRequest( entryContent, "email" );
                }break;
                case "com.dortevik.HRT_OPTIONS": {
                    final AuthMethodEntry option = (AuthMethodEntry) result.payload;

                    // Choosing hard_token needs no generated code and opens token entry directly.
                    // Any other method needs a delivery label before a code is requested.
                    if( option.method.authMethodId.value.equals( "hard_token" ) ) {
                        this.navigationFragment.showTokenPage( this.state, false );
                    } else {
                        if( option.label != null ) {
                            // The delivery page is selected before the code request goes out. On a
                            // 1374 success, onResult swaps to navigationFragment.deliveryPage and
                            // throws if it is null.
                            this.navigationFragment.selectDeliveryPage( option );
                            this.getCallManager().loadRequest( false,
                                    new WeldaZoGenerateCodeRequest( option.method.authMethodId.value, option.label, this.state.type ), false );
                        } else {
                            // An option that is not hard_token and has a null label is rejected
                            // with an exception, instead of a request being sent with no label.
                            throw new IllegalArgumentException( "Attempted to submit " + option.method.displayName + " without selecting delivery option" );
                        }
                    }
                }break;
                case "com.malauazi.HARD_TOKEN_REGISTRATION": {
                    final AuthRequest authRequest = (AuthRequest) result.payload;
                    // Registration needs the server's config, whose token becomes the credential
                    // hardTokenUser. Sync sets no hardTokenUser and does not read config.
                    if( this.state.config != null ) {
                        final HardTokenCredential.Builder builder = new HardTokenCredential.Builder();
                        builder.credentialId = authRequest.credentialId;
                        builder.otp1 = authRequest.otp1;
                        builder.otp2 = authRequest.otp2;
                        builder.hardTokenUser = this.state.config.token;
                        this.getCallManager().loadRequest( false,
                                new WeldaZoAddCredentialRequest( new HardTokenCredential( builder ), this.state.type ), false );
                    } else {
                        throw new IllegalStateException( "Hard token info not provided by server" );
                    }
                }break;
                case "com.malauazi.HARD_TOKEN_SYNC": {
                    final AuthRequest authRequest = (AuthRequest) result.payload;
                    final HardTokenCredential.Builder builder = new HardTokenCredential.Builder();
                    builder.credentialId = authRequest.credentialId;
                    builder.otp1 = authRequest.otp1;
                    builder.otp2 = authRequest.otp2;
                    this.getCallManager().loadRequest( false, new WeldaZoSyncTask( new HardTokenCredential( builder ), this.state.type ), false );
                }break;

                default:
                break;
            }
        }
    }

    /**
     * Submits the entered verification code for the given delivery type.
     */
    public final void submitCodeRequest( final AnswerValue entryContent, final String type ) {
        // Sends the entered value together with the given type and the challenge's type. Every
        // code-entry label in onSubmit reaches the server through this method.
        this.getCallManager().loadRequest( false, new WeldaZoSubmitRequest( type, entryContent.value, this.state.type ), false );
    }

    @Override
    public void onResult( int requestCode, int resultCode, Bundle result ) {
        super.onResult( requestCode, resultCode, result );
        // Each branch either returns, which ends handling, or breaks to the error dialog at the
        // end. Only a break shows an error.
        switch( requestCode ) {
            case 1371:
                // Success emits the challenge through subject and then closes the dialog.
                if( resultCode == 200 ) {
                    this.subject.onNext( this.state );
                    this.dismiss();
                    return;
                }
                // On 201 with config present, config.pageCount is compared with getMaxAttempts().
                // For example, pageCount 3 against a limit of 3 returns to the landing page with
                // no error, while pageCount 2 breaks to the error dialog.
                if( resultCode == 201 ) {
                    if( this.state.config != null ) {
                        if( this.state.config.pageCount >= this.state.getMaxAttempts() ) {
                            this.navigationFragment.showLandingPage( false );
                            return;
                        }
                        break;
                    } else {
                        throw new IllegalStateException( "No hard token data provided by server" );
                    }
                }
                // Any other result code on 1371 is ignored.
                return;
            // Both codes share one handling: 200 reopens token entry with true, and any other
            // result code shows the error dialog.
            case 1372:
            case 1373:
                if( resultCode == 200 ) {
                    this.navigationFragment.showTokenPage( this.state, true );
                    return;
                }
                break;
            case 1374:
                if( resultCode == 200 ) {
                    // A 200 here needs deliveryPage already set by the earlier option selection;
                    // if it is null, the code throws.
                    if( this.navigationFragment.deliveryPage != null ) {
                        this.navigationFragment.replacePage( this.navigationFragment.deliveryPage, true );
                    } else {
                        throw new IllegalStateException( "Attempting to switch to code entry page without calling prepareCodeEntryPage(HRTFormSubmission)" );
                    }
                    return;
                }

                // Only 201 shows an error here; any other non-200 code returns silently.
                if( resultCode == 201 ) {
                    break;
                }

                return;
            default:
                // Unknown request codes end here, so they never show the error dialog.
                return;
        }
        // Reached only through a break. The message is read from the EXTRA_TEXT entry of the
        // result bundle.
        this.showErrorDialog( result.getString( Intent.EXTRA_TEXT ), false );
    }

    @Override
    public Dialog onCreateDialog( final Bundle savedInstanceState ) {
        final Dialog dialog = super.onCreateDialog( savedInstanceState );
        // Back is handled on key-up only. Returning true consumes it, so the dialog does not
        // cancel by itself, while the key-down event and other keys return false and pass on.
        dialog.setOnKeyListener( ( dialog1, keyCode, event ) -> {
            if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP ) {
                boolean popped = false;
                final WeldaZoFlowFragment navigation = this.navigationFragment;
                // With pages on the stack, the back key steps back one page; only an empty stack
                // dismisses the dialog.
                if( navigation.pageStack.size() > 0 ) {
                    // Go back to the previous page and restore its state once it is shown.
                    final androidx.core.util.Pair entry = navigation.pageStack.pop();
                    final FormPage page = (FormPage) entry.first;
                    // Subscribed before the replace is committed, so the page's first resume state
                    // applies the saved entry to it.
                    page.lifecycle().takeFirst( WeldaZoFlowFragment::isResumeState ).toCompletable().subscribe( () -> WeldaZoFlowFragment.restoreState( page, entry ) );
                    final FragmentTransaction transaction = navigation.fragmentManager.beginTransaction();
                    transaction.setCustomAnimations( R.anim.activity_slide_right_in, R.anim.activity_slide_right_out_decel );
                    transaction.replace( R.id.fragment_container, page, "current_form_page" );
                    transaction.commit();
                    popped = true;
                }
                if( !popped ) {
                    this.dismiss();
                }
                return true;
            }
            return false;
        } );
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        if( this.getDialog() != null && this.getDialog().getWindow() != null ) {
            // animateIn is true only after a fresh creation, so only the first start slides in. It
            // is cleared here, so later starts, such as after a restore, use the exit-only style.
            this.getDialog().getWindow().setWindowAnimations( this.animateIn ? R.style.AnimatedSlidingDialog : R.style.AnimatedExitOnlyDialog );
            this.animateIn = false;
        }
    }

    /**
     * Set in onCreateView on a fresh creation, and used up by the first onStart that has a dialog
     * window.
     */
    public boolean animateIn = false;

}
