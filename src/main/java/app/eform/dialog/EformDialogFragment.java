/*
 * Shows a form screen, read from the arguments bundle, as a dialog whose body is built from one
 * child question fragment per question. onCreate reads the form and session id, then onCreateView
 * caches the inflater and container and builds either the V1 layout (one fixed submit button) or
 * the V2 layout (title, icon, subtitle and one button per form button). Every question fragment is
 * registered by tag in questionTags, and that set is how collectAnswers, areRequiredAnswersFilled,
 * releaseQuestionFragments and reloadEform find the fragments again. A click validates the
 * required text answers and passes the chosen button to the listener, and reloadEform tears down
 * the current questions and builds the new form's questions into the same groups.
 */
package app.eform.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.button.MaterialButton;
import com.dortevik.pioneer.R;

import app.util.StringUtils;
import eform.callback.EformDialogListener;
import eform.callback.EformTag;
import eform.presenter.EformPresenter;
import form.screen.FormButton;
import form.screen.FormQuestion;
import form.screen.FormScreen;
import app.res.Analytics;
import app.alias.ResourceProvider;
import app.ui.image.DrawableLoader;
import app.eform.question.CheckboxQuestionFragment;
import app.eform.question.DateQuestionFragment;
import app.eform.question.EFormQuestionFragment;
import app.eform.question.EditTextQuestionFragment;
import app.eform.question.ImageEFormQuestionFragment;
import app.eform.question.ImageQuestionFragment;
import app.eform.question.Pdf417QuestionFragment;
import app.eform.question.SpinnerQuestionFragment;
import app.eform.question.WebViewQuestionFragment;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * This class represents an eForm that is shown in a dialog to the user. It dynamically adds the
 * questions defined in the <code>FormScreen</code> object that is passed in the arguments bundle.
 */
public class EformDialogFragment extends DialogFragment implements View.OnClickListener {

    // -------- Object Attributes ----------------- //

    public static final String EXTRA_PREFIX =
        new StringBuilder().append( "com.dortevik.intent.extra." )
            .append( EformDialogFragment.class.getSimpleName() ).append( "." ).toString();

    /**
     * Argument key for the FormScreen; onCreate reads it and reloadEform writes the replacement
     * form back under it.
     */
    public static final String ARG_EFORM = new StringBuilder().append( EXTRA_PREFIX )
        .append( "EFORM_KEY" ).toString();

    /**
     * Argument key for the session id string that onCreate copies into sessionId.
     */
    public static final String ARG_SESSION = new StringBuilder().append( EXTRA_PREFIX )
        .append( "SESSION_KEY" ).toString();

    /**
     * Written only by reloadEform, so getRequestCode returns its Integer.MIN_VALUE fallback until
     * a reload has happened.
     */
    public static final String ARG_ORIGINAL_REQUEST_CODE = new StringBuilder().append( EXTRA_PREFIX )
            .append( "ORIGINAL_REQUEST_CODE_KEY" ).toString();

    /**
     * Cached from onCreateView so that reloadEform can build again without the framework supplying
     * an inflater; null until the first onCreateView.
     */
    public LayoutInflater inflater;

    /**
     * Parent passed to the layout inflation on every rebuild; it may be null, since inflation here
     * never attaches to it.
     */
    public ViewGroup container;

    /** Contains all the created Question Fragments. */
    public ViewGroup questionsGroup;

    /**
     * Holds the V2 form buttons; it stays null in V1, where the only button is the fixed submit
     * button.
     */
    public LinearLayout buttonsGroup;

    /**
     * Replaced by reloadEform; the view builders, onClick and getEform all read whichever form is
     * current.
     */
    public FormScreen eform;

    /**
     * Copied once from the arguments in onCreate; reloadEform does not change it.
     */
    public String sessionId;

    /**
     * Tags of every question fragment added by addQuestionFragment. Being a HashSet, its iteration
     * order is not question order, and two questions with the same tag share one entry and one
     * fragment.
     */
    public Set<String> questionTags = new HashSet<String>();

    /**
     * Set from outside through setListener; onClick casts it to EformPresenter, and onDismiss
     * resumes it when it is a Fragment.
     */
    public EformTag listener;


    // -------- Life Cycle ---------------- //

    /**
     * Sets the <code>setSoftInputMode</code> and the window features of the dialog and builds the
     * view of the eform version in use.
     */
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

        // Kept so that reloadEform reuses this inflater and container for the rebuilt form.
        this.inflater = inflater;
        this.container = container;

        // getDialog is null when the fragment is not shown as a dialog, so the window setup is
        // skipped in that case.
        final Dialog iDialog = getDialog();
        if ( iDialog != null &&
             iDialog.getWindow() != null ) {
            iDialog.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                                                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN );
            // Requested before the view is returned and attached, since a window feature must be
            // requested before content is set.
            iDialog.getWindow().requestFeature( Window.FEATURE_NO_TITLE );
        }

        // show the eform V2 unless V1 is requested.
        if ( eform.timeoutSeconds != 1 ) {
            // Any timeoutSeconds value other than exactly 1, such as 0 or 30, leads here to the V2
            // layout.
            return createV2View( this.inflater, this.container );
        }

        // show the eform V1.
        return createV1View( this.inflater, this.container );

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        // onCreate runs before onCreateView, so eform and sessionId are ready when the views are
        // built.
        super.onCreate( savedInstanceState );

        // The arguments must hold a FormScreen under ARG_EFORM, because the next lines dereference
        // eform without a null check.
        eform = ( FormScreen ) getArguments().getSerializable( ARG_EFORM );

        sessionId = getArguments().getString( ARG_SESSION );

        // Back press and an outside touch can cancel the dialog only when isFinal is true;
        // otherwise the user can leave only through a button.
        setCancelable( eform.isFinal );

        if ( eform.pageNumber > 0 ) {
            // Any positive pageNumber switches to the frameless style with the application theme;
            // a pageNumber of 0 or less keeps the default dialog style.
            setStyle( DialogFragment.STYLE_NO_FRAME, getActivity().getApplicationInfo().theme );
        }
    }


    /**
     * Reloads the currently open dialog with a new eform.
     * <p>
     * First it removes all the previous eForm question views and fragments. The new eForm is placed
     * in the arguments bundle together with the original request code, and then the view is built
     * again according to the new eForm.
     */
    public void reloadEform( final int originalRequestCode, final Bundle newData ) {

        // set the new eForm object.
        eform = ( FormScreen ) newData.getSerializable( ARG_EFORM );

        // Storing the new form in the arguments means a fragment recreated later reads the
        // reloaded form in onCreate, not the first one.
        final Bundle arguments = getArguments();
        if ( arguments != null ) {
            arguments.putSerializable( ARG_EFORM, eform );
            arguments.putInt( ARG_ORIGINAL_REQUEST_CODE, originalRequestCode );
        }

        // Both groups are null if no view has been built yet, so these removals are guarded.
        if ( questionsGroup != null ) {
            questionsGroup.removeAllViews();
        }

        if ( buttonsGroup != null ) {
            buttonsGroup.removeAllViews();
        }

        // Runs before the removal below because it looks the fragments up through questionTags,
        // which is cleared afterwards.
        releaseQuestionFragments();

        // First clear any question fragments from the stack.
        final FragmentManager fragmentManager = getChildFragmentManager();
        final FragmentTransaction ft = fragmentManager.beginTransaction();

        // Only fragments that are still registered under a known tag are removed; a tag with no
        // fragment is skipped.
        for ( final String questionTag : questionTags ) {
            Fragment fragment = fragmentManager.findFragmentByTag( questionTag );
            if ( fragment != null ) {
                ft.remove( fragment );
            }
        }
        ft.commit();
        // Completes the removal now, so that addQuestionFragment, which creates nothing when
        // findFragmentByTag still finds a fragment, builds fresh fragments for tags that the new
        // form reuses.
        fragmentManager.executePendingTransactions();

        // Cleared only after the removal, because the loop above iterates over these tags.
        questionTags.clear();

        // rebuild the view for the eform version in use.
        if ( eform != null ) {

            // The returned view is not used here. The rebuild shows on screen because
            // questionsGroup and buttonsGroup are already set, so the new question fragments and
            // buttons go into the groups of the view that is already displayed.
            if ( eform.timeoutSeconds != 1 ) {
                createV2View( this.inflater, this.container );
            } else {
                createV1View( this.inflater, this.container );
            }
        }
    }


    /**
     * This method makes sure to release bitmaps before destroying while we still hold a reference
     * to them. Bitmaps are released only if the activity is gone or finishing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Image answers are released only when no activity is attached or the activity is
        // finishing; otherwise they are left untouched.
        if ( getActivity() == null || getActivity().isFinishing() ) {
            releaseQuestionFragments();
        }
    }

    // -------- Helper Methods ----------------- //

    /**
     * Set the listener for the Eform Result.
     *
     * @param listener the listener that receives the result
     */
    public void setListener( EformTag listener ) {
        this.listener = listener;
    }

    /**
     * Adds a new Question Fragment to the group.
     *
     * @param iQuestion - The question to be added with all its information inside
     */
    public final void addQuestionFragment( final FormQuestion iQuestion, ViewGroup container, int eformVersion ) {
        // the question types are matched by their position in the enum.
        switch ( iQuestion.getType().ordinal() ) {
            // Any question type ordinal without its own case, for example 0, gets a text field
            // fragment. Every case follows the same steps: look the fragment up by tag, record the
            // tag, and create and add a fragment only when none exists.
            default:
                // Looking the fragment up first means one that the child manager restored after
                // recreation is reused rather than added twice; the cast assumes that a fragment
                // under this tag is of the same class.
                EditTextQuestionFragment nqf =
                    ( EditTextQuestionFragment ) getChildFragmentManager().findFragmentByTag( iQuestion.getTag() );
                // The tag is recorded even when an existing fragment is reused, so later lookups
                // also cover restored fragments.
                questionTags.add( iQuestion.getTag() );
                if ( nqf == null ) {
                    nqf = new EditTextQuestionFragment();
                    nqf.getArguments().putSerializable( "eform_question", iQuestion );
                    // Only the text, spinner and date fragments receive eform_version; the other
                    // question fragments get the question alone.
                    nqf.getArguments().putInt( "eform_version", eformVersion );
                    FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                    ft.add( container.getId(), nqf, iQuestion.getTag() );
                    ft.commit();
                    // Running the transaction at once makes the fragment findable by tag straight
                    // away, which the answer, validation and release loops depend on.
                    getChildFragmentManager().executePendingTransactions();
                }
                break;

            // Ordinal 13 gets a spinner fragment, which receives the form version like the default
            // case.
            case 13:
                SpinnerQuestionFragment sqf =
                    ( SpinnerQuestionFragment ) getChildFragmentManager().findFragmentByTag( iQuestion.getTag() );
                questionTags.add( iQuestion.getTag() );
                if ( sqf == null ) {
                    sqf = new SpinnerQuestionFragment();
                    sqf.getArguments().putSerializable( "eform_question", iQuestion );
                    sqf.getArguments().putInt( "eform_version", eformVersion );

                    FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                    ft.add( container.getId(), sqf, iQuestion.getTag() );
                    ft.commit();
                    getChildFragmentManager().executePendingTransactions();
                }
                break;

            // Ordinal 4 gets a checkbox fragment, created without a version argument.
            case 4:
                CheckboxQuestionFragment cbqf =
                    ( CheckboxQuestionFragment ) getChildFragmentManager().findFragmentByTag( iQuestion.getTag() );
                questionTags.add( iQuestion.getTag() );
                if ( cbqf == null ) {
                    cbqf = new CheckboxQuestionFragment();
                    cbqf.getArguments().putSerializable( "eform_question", iQuestion );

                    FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                    ft.add( container.getId(), cbqf, iQuestion.getTag() );
                    ft.commit();
                    getChildFragmentManager().executePendingTransactions();
                }
                break;

            // Ordinals 5 and 6 share the image fragment class, whose answers
            // releaseQuestionFragments and onDestroy release.
            case 5:
            case 6:
                ImageQuestionFragment iqf =
                    ( ImageQuestionFragment ) getChildFragmentManager().findFragmentByTag( iQuestion.getTag() );
                questionTags.add( iQuestion.getTag() );
                if ( iqf == null ) {
                    iqf = new ImageQuestionFragment();
                    iqf.getArguments().putSerializable( "eform_question", iQuestion );
                    FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                    ft.add( container.getId(), iqf, iQuestion.getTag() );
                    ft.commit();
                    getChildFragmentManager().executePendingTransactions();
                }
                break;

            // Ordinal 12 gets its own image form fragment; the braces keep its local variable
            // scoped to this case.
            case 12: {
                ImageEFormQuestionFragment ieform =
                    ( ImageEFormQuestionFragment ) getChildFragmentManager().findFragmentByTag( iQuestion.getTag() );
                questionTags.add( iQuestion.getTag() );
                if ( ieform == null ) {
                    ieform = new ImageEFormQuestionFragment();
                    ieform.getArguments().putSerializable( "eform_question", iQuestion );
                    FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                    ft.add( container.getId(), ieform, iQuestion.getTag() );
                    ft.commit();
                    getChildFragmentManager().executePendingTransactions();
                }
                break;
            }

            // Ordinal 7 gets the PDF417 fragment.
            case 7:
                Pdf417QuestionFragment pdf417QuestionFragment =
                    ( Pdf417QuestionFragment ) getChildFragmentManager().findFragmentByTag( iQuestion.getTag() );
                questionTags.add( iQuestion.getTag() );
                if ( pdf417QuestionFragment == null ) {
                    pdf417QuestionFragment = new Pdf417QuestionFragment();
                    pdf417QuestionFragment.getArguments().putSerializable( "eform_question", iQuestion );
                    FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                    ft.add( container.getId(), pdf417QuestionFragment, iQuestion.getTag() );
                    ft.commit();
                    getChildFragmentManager().executePendingTransactions();
                }
                break;

            // Ordinal 1 gets the date fragment, which also receives the form version.
            case 1:
                DateQuestionFragment dateQuestionFragment =
                        ( DateQuestionFragment ) getChildFragmentManager().findFragmentByTag( iQuestion.getTag() );
                questionTags.add( iQuestion.getTag() );
                if ( dateQuestionFragment == null ) {
                    dateQuestionFragment = new DateQuestionFragment();
                    dateQuestionFragment.getArguments().putSerializable( "eform_question", iQuestion );
                    dateQuestionFragment.getArguments().putInt( "eform_version", eformVersion );
                    FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                    ft.add( container.getId(), dateQuestionFragment, iQuestion.getTag() );
                    ft.commit();
                    getChildFragmentManager().executePendingTransactions();
                }
                break;

            // Ordinals 8 and 9 share the web view fragment.
            case 8:
            case 9:
                WebViewQuestionFragment webviewQuestionFragment =
                        ( WebViewQuestionFragment ) getChildFragmentManager().findFragmentByTag( iQuestion.getTag() );
                questionTags.add( iQuestion.getTag() );
                if ( webviewQuestionFragment == null ) {
                    webviewQuestionFragment = new WebViewQuestionFragment();
                    webviewQuestionFragment.getArguments().putSerializable( "eform_question", iQuestion );
                    FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                    ft.add( container.getId(), webviewQuestionFragment, iQuestion.getTag() );
                    ft.commit();
                    getChildFragmentManager().executePendingTransactions();
                }
                break;
        }
    }

    /**
     * Creates the UI for the eForm V1 and returns it.
     */
    public View createV1View( LayoutInflater inflater, ViewGroup container ) {
        // Inflated without attaching to the container; the caller decides where the returned view
        // goes.
        View view = inflater.inflate( R.layout.eform_dialog_v1, container, false );

        view.setBackgroundColor(
            ResourceProvider.instance.getColor( R.string.alias_global_eformbackgroundcolor_txt ) );

        MaterialButton submitButton = ( MaterialButton ) view.findViewById( R.id.b_submit );
        submitButton.setOnClickListener( this );
        // The submit button carries no tag, so onClick reads a null FormButton for it and always
        // runs the required-answer check.
        submitButton.setText(
            ResourceProvider.instance.getText( R.string.alias_global_usermsgbuttonacknowledge_txt ) );
        submitButton.setBackgroundColor( ResourceProvider.instance.getColor(
            R.string.alias_global_v2eformbuttonbackground1color_txt ) );
        submitButton.setTextColor( ResourceProvider.instance.getColor(
            R.string.alias_global_v2eformbuttontext1color_txt ) );

        // Only the first build picks up this group; later builds, including those from
        // reloadEform, keep adding to the group found first.
        if ( questionsGroup == null ) {
            questionsGroup = view.findViewById( R.id.grp_questions );
        }
        // V1 questions are created with eform version 1.
        for ( final FormQuestion question : eform.questions ) {
            addQuestionFragment( question, questionsGroup, 1 );
        }

        TextView title = view.findViewById( R.id.txt_title );
        View separator = view.findViewById( R.id.gen_divider );
        // A null or empty title hides both the title and its separator, so no empty bar is shown.
        if ( eform.title != null && eform.title.length() > 0 ) {
            title.setBackgroundColor(
                ResourceProvider.instance.getColor( R.string.alias_global_eformtitlebackgroundcolor_txt ) );
            StringUtils.applyTextColor( ResourceProvider.instance, R.string.alias_global_eformtitletextcolor_txt, title );
            title.setText( eform.title );

            StringUtils.applyBackgroundColor( ResourceProvider.instance, R.string.alias_global_eformseparatorcolor_txt, separator );
        } else {
            title.setVisibility( View.GONE );
            separator.setVisibility( View.GONE );
        }

        return view;
    }

    /**
     * Creates the UI for the eForm V2 and returns it.
     */
    public View createV2View( LayoutInflater inflater, ViewGroup container ) {
        // V2 layout; unlike V1, its buttons come from the form rather than being fixed.
        View view = inflater.inflate( R.layout.eform_dialog_v2, container, false );

        view.setBackgroundColor( ResourceProvider.instance
            .getColor( R.string.alias_global_v2eformbackgroundcolor_txt ) );

        ViewGroup titleGroup = view.findViewById( R.id.grp_title );
        // Because && binds tighter than ||, the group is visible when either the title or the icon
        // URL is non-empty, and hidden only when both are null or empty.
        titleGroup.setVisibility( eform.title != null && eform.title.length() > 0 ||
                                  eform.iconUrl != null && eform.iconUrl.length() > 0 ? View.VISIBLE : View.GONE );

        View separator = view.findViewById( R.id.gen_divider );
        // The separator mirrors the title group, so it disappears together with it.
        separator.setVisibility( titleGroup.getVisibility() );

        titleGroup.setBackgroundColor( ResourceProvider.instance
            .getColor( R.string.alias_global_v2eformtitlebackgroundcolor_txt ) );

        separator.setBackgroundColor( ResourceProvider.instance
            .getColor( R.string.alias_global_v2eformseparatorcolor_txt ) );

        TextView title = titleGroup.findViewById( R.id.txt_title );
        final ImageView iconImageView = titleGroup.findViewById( R.id.img_title );

        // A non-empty icon URL takes precedence: the title text is hidden and the title is used
        // only as the icon's content description.
        if ( eform.iconUrl != null && eform.iconUrl.length() > 0 ) {
            title.setVisibility( View.GONE );
            // set icon to title.
            new DrawableLoader().loadDrawable( iconImageView, ( final Drawable iDrawable, final ImageView iTarget ) -> {

                // ensure that the icon will be presented in the correct ratio.
                if ( iDrawable != null ) {
                    // In portrait only, the icon height is scaled to the screen width while
                    // keeping the drawable's aspect ratio. For example, a 600 by 200 drawable on a
                    // 1080 pixel wide screen gets a height of 1080 * 200 / 600 = 360. Multiplying
                    // before dividing keeps the integer result exact.
                    if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ) {
                        ViewGroup.LayoutParams params = iTarget.getLayoutParams();
                        params.height = ( getResources().getDisplayMetrics().widthPixels *
                                          iDrawable.getIntrinsicHeight() / iDrawable.getIntrinsicWidth() );
                        iconImageView.setLayoutParams( params );
                    }
                }

                // Set even when the drawable is null; only the resizing above is skipped in that
                // case.
                iconImageView.setImageDrawable( iDrawable );

            }, eform.iconUrl );

            iconImageView.setContentDescription( eform.title );

        } else {
            // With no icon the title text is shown; if the title is empty as well, the whole group
            // is already hidden above.
            StringUtils.applyTextColor( ResourceProvider.instance,
                R.string.alias_global_v2eformtitletextcolor_txt, title );
            title.setText( eform.title );

            iconImageView.setVisibility( View.GONE );
        }

        TextView subTitle = view.findViewById( R.id.txt_subtitle );
        // A null or empty subtitle is hidden instead of being shown blank.
        if ( eform.subtitle != null && eform.subtitle.length() > 0 ) {
            StringUtils.applyTextColor( ResourceProvider.instance, R.string.alias_global_v2eformsubtitletextcolor_txt, subTitle );
            subTitle.setText( eform.subtitle );
        } else {
            subTitle.setVisibility( View.GONE );
        }

        // As in V1, the group is looked up only once and reused across rebuilds.
        if ( questionsGroup == null ) {
            questionsGroup = view.findViewById( R.id.grp_questions );
        }

        for ( final FormQuestion question : eform.questions ) {
            // V2 questions are created with eform version 2.
            addQuestionFragment( question, questionsGroup, 2 );
        }

        /////////////
        // Buttons //
        /////////////
        if ( buttonsGroup == null ) {
            // Looked up only once, so reloadEform adds its new buttons to this same group after
            // emptying it.
            buttonsGroup = view.findViewById( R.id.grp_buttons );
        }
        int backgroundColor;
        int textColor;
        for ( final FormButton formButtonObject : eform.buttons ) {

            MaterialButton buttonView =
                ( MaterialButton ) inflater.inflate( R.layout.io_form_footer_button, buttonsGroup, false );

            // Zero width with weight 1 gives each button an equal share of the row; for example,
            // three buttons each take a third.
            buttonView.setLayoutParams( new LinearLayout.LayoutParams( 0, ViewGroup.LayoutParams.MATCH_PARENT, 1f ) );

            // Template ids 1, 2, 4, 6, 7, 8 and 9 get the third button background, 3 and 5 get the
            // second, and any other id falls back to the dashboard header colours.
            switch ( formButtonObject.getTemplateId() ) {
                case 1:
                case 2:
                case 4:
                case 6:
                case 7:
                case 8:
                case 9:
                    backgroundColor = ResourceProvider.instance
                        .getColor( R.string.alias_global_v2eformbuttonbackground3color_txt );
                    textColor = ResourceProvider.instance.getColor( R.string.alias_global_v2eformbuttontext1color_txt );
                    break;
                case 3:
                case 5:
                    backgroundColor = ResourceProvider.instance
                        .getColor( R.string.alias_global_v2eformbuttonbackground2color_txt );
                    textColor = ResourceProvider.instance.getColor( R.string.alias_global_v2eformbuttontext1color_txt );
                    break;
                default:
                    backgroundColor = ResourceProvider.instance
                        .getColor( R.string.alias_dashboard_headerbackgroundcolor_txt );
                    textColor = ResourceProvider.instance.getColor( R.string.alias_dashboard_headerfontcolor_txt );
                    break;
            }

            // set the color of buttons
            Analytics.styleButton( buttonView, formButtonObject.getText(), backgroundColor, textColor );

            buttonView.setOnClickListener( this );
            // The FormButton is stored as the view tag so that onClick can hand the clicked button
            // to the presenter.
            buttonView.setTag( formButtonObject );
            buttonsGroup.addView( buttonView );
        }

        return view;
    }

    /**
     * This method collects the answers of the questions in the eform and return them in a map
     * respectively.
     *
     * @return A map of eform questions and answers.
     */
    public HashMap<String, Object> collectAnswers() {
        // collect data.
        HashMap<String, Object> map = new HashMap<String, Object>();
        // Each tag must still resolve to a question fragment, because the fragment is dereferenced
        // without a null check.
        for ( final String tag : questionTags ) {
            EFormQuestionFragment fragment = ( EFormQuestionFragment ) getChildFragmentManager().findFragmentByTag( tag );
            if ( fragment.getQuestion() != null && !fragment.getQuestion().isNoAnswer() &&
                 fragment.getAnswer() != null ) {
                // Answers are keyed by question id, so two questions with the same id keep only
                // the answer collected last, in the set's iteration order.
                map.put(
                    fragment.getQuestion() == null ? null : fragment.getQuestion().getId(),
                    fragment.getAnswer() );
            }
        }

        // Questions marked as having no answer, and questions whose answer is null, are left out,
        // so the map can be empty.
        return map;
    }

    /**
     * Handle button clicks.
     */
    @Override
    public void onClick( View view ) {
        // track the click.
        Analytics.getReporter()
            .logLevel( 1752 );
        // if not answering.
        final FormButton formButtonObject = ( FormButton ) view.getTag();
        // This reads as (button is not null and skips validation) or all required answers are
        // filled. A skipping button never triggers the check, while the V1 submit button, whose
        // tag is null, always does.
        if ( formButtonObject != null && formButtonObject.isSkipValidation() || areRequiredAnswersFilled() ) {

            // Without a listener, a valid click does nothing; with one, the listener must be an
            // EformPresenter for the cast to succeed.
            if ( getListener() != null ) {
                ( ( EformPresenter ) getListener() ).sendResult( EformDialogFragment.this, formButtonObject );
            }

        } else {
            // if answering -> send errors and do not allow to send results yet.
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder( getActivity() );
            // Shown while at least one required text answer is blank; the dialog stays open so the
            // user can correct it.
            builder.setMessage(ResourceProvider.instance.getText( R.string.alias_eform_questionanswererror_txt ));
            builder
                .setPositiveButton( ResourceProvider.instance.getText( R.string.alias_global_usermsgbuttonacknowledge_txt ),
                    null );
            builder.show();
        }
    }

    public EformTag getListener() {
        return listener;
    }

    public FormScreen getEform() {
        return eform;
    }

    /**
     * @return request code of this eform origin.
     */
    public int getRequestCode() {
        // Integer.MIN_VALUE signals that no request code was stored, which holds until reloadEform
        // has run.
        return getArguments().getInt( ARG_ORIGINAL_REQUEST_CODE, Integer.MIN_VALUE );
    }
    /**
     * @return Home loading session ID.
     */
    public String getSessionId() {
        // Set once in onCreate from the arguments.
        return sessionId;
    }

    /**
     * Iterate over the eForm and release all generated bitmaps.
     */
    public final void releaseQuestionFragments() {

        // Only image question fragments that have an answer are touched; all other question types
        // are skipped.
        for ( final String tag : questionTags ) {
            EFormQuestionFragment fragment = ( EFormQuestionFragment ) getChildFragmentManager().findFragmentByTag( tag );
            if ( fragment instanceof ImageQuestionFragment ) {
                if ( fragment.getAnswer() != null ) {
                    ImageQuestionFragment imageQuestionFragment = ( ImageQuestionFragment ) fragment;
                    // Calls remove on the image answer itself; the fragment stays registered, and
                    // collectAnswers still sees the same answer object afterwards.
                    imageQuestionFragment.getAnswer().remove();
                }
            }
        }
    }


    @Override
    public void onCancel( DialogInterface dialog ) {
        // The superclass is called first, and the activity is only told afterwards.
        super.onCancel( dialog );

        // Only an activity that implements EformDialogListener is told about the cancel.
        if ( getActivity() instanceof EformDialogListener ) {
            ( ( EformDialogListener ) getActivity() ).onEformDialog( this );
        }
    }

    @Override
    public void onDismiss( DialogInterface dialog ) {
        super.onDismiss( dialog );

        // Released only while attached, since the lookups go through the child fragment manager of
        // an attached fragment.
        if ( getActivity() != null ) {
            releaseQuestionFragments();
        }

        // A listener that is a Fragment has onResume called on it directly once the dialog goes
        // away.
        if ( listener instanceof Fragment ) {
            ( ( Fragment ) listener ).onResume();
        }
    }

    /**
     * Returns false as soon as one required text-like answer is empty, and true when every
     * registered question passes, including when there are no questions at all.
     */
    public final boolean areRequiredAnswersFilled() {

        for ( final String tag : questionTags ) {
            final EFormQuestionFragment fragment =
                ( EFormQuestionFragment ) getChildFragmentManager().findFragmentByTag( tag );

            // Each tag must resolve to a question fragment; a question that is null is simply not
            // checked.
            final FormQuestion question = fragment.getQuestion();

            // we want to check only visible, required answers that represent text content. eg. this is
            // not required for images or custom views.
            if ( question != null &&
                 !( question.isNoAnswer() || !question.isEditable() ) &&
                 !question.isOptional() &&
                 question.getChoices().size() <= 1 &&
                 question.getDefaultValue() == null &&
                 ( question.getType().equals( FormQuestion.QuestionType.STRING ) ||
                   question.getType().equals( FormQuestion.QuestionType.INTEGER ) ||
                   question.getType().equals( FormQuestion.QuestionType.DECIMAL ) ||
                   question.getType().equals( FormQuestion.QuestionType.STRINGAREA ) ) ) {
                // Reached only for a question that is answerable, editable, not optional, has at
                // most one choice, has no default value and is of type STRING, INTEGER, DECIMAL or
                // STRINGAREA. For example, an optional STRING is never checked.
                final Serializable answer = fragment.getAnswer();
                // Trimming means an answer of only spaces counts as empty: a required INTEGER
                // answered with three spaces makes the check fail.
                if ( answer == null || answer.toString().trim().length() <= 0 ) {
                    return false; // we found at least one answer that is empty.
                }
            }
        }

        return true; // all answers are filled.
    }
}
