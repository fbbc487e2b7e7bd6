package app.rating;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import androidx.fragment.app.FragmentManager;

import app.alias.ResourceProvider;
import app.dialog.DialogConfig;
import app.dialog.ResultDialog;
import app.lifecycle.ActivityTracker;
import app.rating.model.RatingEvent;

import com.dortevik.App;
import com.dortevik.pioneer.R;

import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import rx.subjects.PublishSubject;

/**
 * Presents a prompt to the user related to rating.
 */
public class RatingPromptPresenter implements RatingPrompter {

    //region Variables
    public        ResultDialog      dialog;
    /**
     * Emits RATING_EVENT_USER_PROMPTED, which the coordinator forwards to the handler.
     */
    public final  PublishSubject<RatingEvent>  eventSubject = PublishSubject.create();
    //endregion

    //region Methods
    public void prompt() {
        // Runs 2000 ms later on the Looper of the calling thread. The activity is looked up when
        // the runnable runs, not when prompt is called. If that activity is not an RxAppCompatActivity, nothing is
        // shown and no event is reported, so the next qualifying action triggers again.
        new Handler().postDelayed( new Runnable() {
            @Override
            public void run() {

                //get the current activity to get FragmentManager
                final Activity getCurrentActivity = ActivityTracker.getInstance()
                                                                   .currentActivity
                                                                   .get();

                //if we have a hostActivity cast it
                if ( getCurrentActivity instanceof RxAppCompatActivity ) {
                    // The cast is reached only after the instanceof check above.
                    final RxAppCompatActivity hostActivity = (RxAppCompatActivity) getCurrentActivity;
                    FragmentManager fragmentManager = hostActivity.getSupportFragmentManager();

                    // The dialog can be cancelled, and any button click dismisses it.
                    DialogConfig dialogConfig = new DialogConfig();
                    dialogConfig.cancelable = true;
                    dialogConfig.dismissOnClick = true;
                    // The localized title text is used as a format string, with the app name as
                    // its argument.
                    dialogConfig.title = String.format(
                                                    ResourceProvider.instance.getText(
                                                            R.string.alias_ratemyapp_alert_title_txt ),
                                                    hostActivity.getResources()
                                                                .getString( R.string.app_name ) );
                    dialogConfig.setMessage( R.string.alias_ratemyapp_alert_message_txt ).setPositiveText( R.string.alias_ratemyapp_alert_button_positive_txt )
                                .setNegativeText( R.string.alias_ratemyapp_alert_button_negative_txt );


                    //create the dialog
                    dialog = ResultDialog.create( fragmentManager,
                                                  "com.dortevik.app.rateapp.DIALOG",
                                                  dialogConfig );

                    //attach the listener to the dialog
                    dialog.observeButtons( hostActivity ).subscribe( buttonType -> {

                        //open the store page for the first button type
                        if ( buttonType.ordinal() == 0 ) {
                            // Only the button type with ordinal 0 opens the store page for this
                            // package. Other buttons just dismiss the dialog.
                            hostActivity.startActivity( new Intent
                                                                ( Intent.ACTION_VIEW, Uri.parse(
                                    "market://details?id=" +
                                    App.instance.getPackageName() ) ) );
                        }
                    } );

                    //catch states to notify the live data
                    dialog.observeStates( hostActivity ).subscribe( state -> {

                        //report the prompt for the first state
                        if ( state.ordinal() == 0 ) {
                            // Only the state with ordinal 0 is reported. This is what resets the
                            // event count and raises the prompt counts in the handler.
                            eventSubject.onNext( RatingEvent.RATING_EVENT_USER_PROMPTED );
                        }
                    } );

                    //show the dialog
                    dialog.showIfNotAdded( fragmentManager );

                } //end if hostActivity instance check

            } //end anonymous method
        }, 2000 );

    } //end prompt method
    //endregion
} //end RatingPromptPresenter class
