/*
 * Holds the state behind a loan transfer form and turns the user's choices into per-step display
 * configs. Chosen from accounts, to accounts, send dates and amount types arrive on subjects; each
 * change writes fromState and republishes the shared steps map through stepsSubject via
 * updateSteps. The from account also drives the to-account list published on accounts. When both
 * accounts and a date are set and the choice changes in a way that matters, a transfer-options
 * request runs, and its allowed payees or its failure go out on errors. findRules and
 * getFrequencyOptions derive schedule choices from the stored transaction for the chosen account.
 */
package app.loans.state;

import android.os.Bundle;

import com.dortevik.App;

import account.data.Account;
import account.data.Options;
import account.data.PaymentPayee;
import account.data.PaymentSchedule;
import account.data.ScheduledPayment;
import api.response.BaseResponse;
import api.response.ListResponse;
import app.api.request.LoanTransferOptionsRequest;
import app.account.model.Transaction;
import app.sami.task.SamiCall;
import app.ui.base.CallManagerFragment;
import bank.payments.schedule.FrequencyOption;
import bank.payments.schedule.TerminateCondition;
import text.format.DateFormats;

import rx.Observable;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public class LoanCreateStateFragment
    extends CallManagerFragment
{

    /**
     * Step configs keyed by step type; the TreeMap iterates in ascending step order. updateSteps
     * changes these same objects in place and returns this map, so every emission of stepsSubject
     * carries the same instance.
     */
    public final Map<Integer, FieldConfig> steps = new TreeMap<>();

    /**
     * Read by the to-account mapping and by updateSteps; a non-empty changes list replaces the
     * default per-step options.
     */
    public PaymentSchedule ruleSet = new PaymentSchedule();

    /**
     * fromState gathers the values from the subjects for updateSteps; lastState holds the last
     * combination of accounts and date, used to decide whether options must be reloaded.
     */
    public final LoanFormState fromState  = new LoanFormState();
    public final LoanFormState lastState  = new LoanFormState();
    /**
     * The transfer being edited; when set, updateSteps ties each step's enabled flag to its
     * options and findRules narrows rules to the transfer's one-time kind.
     */
    public ScheduledPayment transfer;
    /**
     * Receives the allowed payees of each options request, or the failure through onError.
     */
    public BehaviorSubject<List<PaymentPayee>> errors = BehaviorSubject.create();

    public BehaviorSubject<List<Account>>          accounts           = BehaviorSubject.create();
    public BehaviorSubject<Map<Integer, FieldConfig>> stepsSubject       = BehaviorSubject.create();
    public PublishSubject<Account>     fromAccounts      = PublishSubject.create();
    public PublishSubject<Account>     toAccounts        = PublishSubject.create();
    public PublishSubject<Date>        sendDates         = PublishSubject.create();
    public PublishSubject<PaymentPayee>    amountTypes       = PublishSubject.create();

    /**
     * Steps 0, 1 and 2 need nothing; step 6 needs the first three; steps 3, 4, 5 and 7 need those
     * plus step 6. Step 4 is the only one built with readOnly false, which leaves its visibility
     * to its options.
     */
    public LoanCreateStateFragment() {
        steps.put( 0, new FieldConfig.Builder( 0 ).build() );
        steps.put( 1, new FieldConfig.Builder( 1 ).build() );
        steps.put( 2, new FieldConfig.Builder( 2 ).build() );
        steps.put( 6, new FieldConfig.Builder( 6 ).requireSteps( 0, 1, 2 ).build() );
        steps.put( 5, new FieldConfig.Builder( 5 ).requireSteps( 0, 1, 2, 6 ).build() );
        steps.put( 7, new FieldConfig.Builder( 7 ).requireSteps( 0, 1, 2, 6 ).build() );
        steps.put( 3, new FieldConfig.Builder( 3 ).requireSteps( 0, 1, 2, 6 ).build() );
        FieldConfig.Builder amountStep = new FieldConfig.Builder( 4 );
        amountStep.readOnly = false;
        steps.put( 4, amountStep.requireSteps( 0, 1, 2, 6 ).build() );

        fromAccounts.map( toAccount -> {
            // The to accounts follow the chosen from account: a null one or a series returns
            // ineligibleAccounts unchanged; otherwise accounts of the other kind (eligible flag).
            final List<Account> eligibles = this.ruleSet.ineligibleAccounts;
            if( toAccount == null ) {
                return eligibles;
            }
            else if( this.ruleSet.isSeries ) {
                //  When editing a series, the full list is returned
                return eligibles;
            }
            else {
                // The blocking single turns the filtered stream back into a List synchronously
                // within the map call.
                return Observable.from( eligibles )
                                         .filter( account -> toAccount.eligible != account.eligible )
                                         .toList()
                                         .toSingle().toBlocking().value();
            }
        } ).subscribe( (rx.Observer) this.accounts );

        // A chosen amount type only updates fromState's transferType and re-runs updateSteps; it
        // starts no options request.
        this.amountTypes.subscribe( amountType -> {
            this.fromState.transferType = amountType;
            this.stepsSubject.onNext( this.updateSteps( this.fromState ) );
        } );

        // Initial emission with an empty state: with no date, every step requiring step 2 (3, 4,
        // 5, 6 and 7) is hidden, while steps 0 to 2 stay shown.
        this.stepsSubject.onNext( this.updateSteps( new LoanFormState() ) );

        rx.functions.Func3<Account, Account, Date, LoanFormState> combiner = ( from, to, date ) -> {
            LoanFormState state = new LoanFormState();
            state.fromAccount = from;
            state.toAccount = to;
            state.date = date;
            return state;
        };
        // combineLatest emits only once each of the three subjects has emitted at least once, then
        // on every later change; debounce passes on only the last value after 200 ms without a new
        // one, delivered on the main thread.
        Observable.<Object, LoanFormState>combineLatest( Arrays.<Observable<?>>asList( this.fromAccounts, this.toAccounts, this.sendDates ), rx.functions.Functions.fromFunc( combiner ) )
                  .debounce( 200L, TimeUnit.MILLISECONDS )
                  .observeOn( rx.android.schedulers.AndroidSchedulers.mainThread() )
                  .subscribe( state -> {

                      // Only accounts and date are copied, so a transferType set earlier through
                      // amountTypes stays in fromState.
                      this.fromState.fromAccount = state.fromAccount;
                      this.fromState.toAccount = state.toAccount;
                      this.fromState.date = state.date;
                      this.stepsSubject.onNext( this.updateSteps( this.fromState ) );

                      boolean clear = true;

                      LoanFormState last = this.lastState;
                      // Any missing value means no request is made.
                      if( state.fromAccount == null || state.toAccount == null || state.date == null ) {
                          clear = false;
                      }
                      else if( last != null && state.fromAccount.equals( last.fromAccount ) && state.toAccount.equals( last.toAccount ) ) {
                          // With unchanged accounts, only reload when the date moves to or away from today
                          Date today = new Date();
                          // Example: last date tomorrow, new date today gives clear true, since
                          // the last date was not today; last date yesterday and new date
                          // tomorrow, neither today, gives clear false.
                          if( DateFormats.isSameDay( today, state.date ) ) {
                              clear = last.date == null || !DateFormats.isSameDay( today, last.date );
                          }
                          else {
                              clear = last.date == null || DateFormats.isSameDay( today, last.date );
                          }
                      }
                      // Saved before the request so the next emission compares against this one;
                      // the combined state holds only accounts and date, so the other fields of
                      // lastState become null.
                      this.copyState( state, this.lastState );
                      if( clear ) {
                          if( state.date != null && state.fromAccount != null && state.toAccount != null ) {
                              // Each item key of the list response is looked up by its string form
                              // in the settings' payees map; a missing key or a null map yields a
                              // null entry rather than dropping it.
                              getCallManager().startRequest( (SamiCall<BaseResponse>) new LoanTransferOptionsRequest( state ), false, null )
                                              .map( response -> ((ListResponse<?>) response).items )
                                              .flatMap( keys -> Observable.from( keys ).map( key -> {
                                                  HashMap<String, PaymentPayee> transferTypes = App.instance.getListener().settings.value.payees;
                                                  return transferTypes == null ? null : transferTypes.get( key.toString() );
                                              } )
                                                                  .toList()
                                                                  .doOnNext( (rx.functions.Action1<List>) options -> {
                                                                      // An empty list becomes NoOptionsException, which
                                                                      // doOnError passes to errors.onError; onErrorReturn
                                                                      // then turns the failure into an empty list so the
                                                                      // request chain itself completes.
                                                                      if( options.isEmpty() ) {
                                                                          throw new NoOptionsException();
                                                                      }
                                                                  } ) )
                                              .doOnError( (rx.functions.Action1<Throwable>) error -> this.errors.onError( error ) )
                                              .onErrorReturn( error -> new ArrayList<>() )
                                              .subscribe( allowedPayees -> this.errors.onNext( allowedPayees ) );
                          }
                          else {
                              this.errors.onNext( Collections.emptyList() );
                          }
                      }
                  } );
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // Retaining the instance keeps the subjects, subscriptions and form state across
        // configuration changes of the host activity.
        this.setRetainInstance( true );
        this.hasError = true;
    }

    /**
     * For each step builds an Options value from ruleSet, then sets enabled, hidden, maxLength and
     * visible on the shared config; after the loop the transfer type may override the hidden flags
     * of steps 3, 4, 5 and 7.
     */
    public final Map<Integer, FieldConfig> updateSteps( LoanFormState state ) {

        Date sendDate = state.date;
        Account fromAccount = state.fromAccount;
        Account toAccount = state.toAccount;
        PaymentPayee transferTypePayee = state.transferType;

        // Update the configuration of each step
        for( FieldConfig cfg : new ArrayList<>( this.steps.values() ) ) {

            Options price;
            // With no changes in the rule set the defaults are offset -1, includeClosed false only
            // for steps 0, 1 and 2, and includeHidden false only for step 4.
            if( this.ruleSet.changes.isEmpty() ) {
                Options.Builder builder = new Options.Builder();
                builder.maxItems = cfg.stepType;
                builder.offset = -1;
                builder.includeClosed = cfg.stepType != 0 && cfg.stepType != 1 && cfg.stepType != 2;
                builder.includeHidden = cfg.stepType != 4;
                price = builder.build();
            }
            else {
                List<Options> prices = new ArrayList<>();
                for( Options _price : this.ruleSet.changes ) {
                    // A change applies to a step when its maxItems equals the step type.
                    if( _price.maxItems == cfg.stepType ) {
                        prices.add( _price );
                    }
                }
                Options.Builder builder;
                // When no change matches this step, both flags default to false.
                if( prices.isEmpty() ) {
                    builder = new Options.Builder();
                    builder.maxItems = cfg.stepType;
                    builder.offset = -1;
                    builder.includeClosed = false;
                    builder.includeHidden = false;
                }
                else {
                    boolean includeHidden = false;
                    boolean includeClosed = true;
                    int offset = -1;
                    // Merging keeps the largest offset, includeHidden if any match has it,
                    // includeClosed only if all have it. Example: offsets 10 and 25, includeHidden
                    // false and true, includeClosed true and false give offset 25, includeHidden
                    // true, includeClosed false.
                    for( Options p : prices ) {
                        offset = offset > p.offset ? offset : p.offset;
                        includeHidden |= p.includeHidden;
                        includeClosed &= p.includeClosed;
                    }
                    builder = new Options.Builder();
                    builder.maxItems = cfg.stepType;
                    builder.offset = offset;
                    builder.includeHidden = includeHidden;
                    builder.includeClosed = includeClosed;
                }
                price = builder.build();
            }

            // Without a selected transfer enabled is left as it is, true from the builder unless
            // set elsewhere.
            if( hasSelectedTransfer() ) {
                cfg.enabled = price.includeClosed;
            }

            // && binds tighter than ||, so each clause pairs a missing value with the step that
            // supplies it: date with 2, from account with 0, to account with 1, transfer type with
            // 6.
            if( sendDate == null && cfg.requiredSteps.contains( 2 ) ||
                ( fromAccount == null && cfg.requiredSteps.contains( 0 ) ) ||
                ( toAccount == null && cfg.requiredSteps.contains( 1 ) ) ||
                ( transferTypePayee == null && cfg.requiredSteps.contains( 6 ) ) ) {
                cfg.hidden = true;
            }
            else {
                cfg.hidden = false;
            }
            // maxLength only grows across calls: it becomes the larger of its current value and
            // the offset, starting from -1.
            cfg.maxLength = cfg.maxLength > price.offset ? cfg.maxLength : price.offset;
            // Read-only steps are always visible; step 4 is visible only when its options include
            // hidden items.
            cfg.visible = cfg.readOnly || price.includeHidden;
        }


        // These overrides run after the loop, so they win over the required-steps check; for
        // example step 4 can be shown while the date is still missing.
        if( transferTypePayee != null ) {
            // Step 3 is hidden when the from account has no matching rules.
            if( fromAccount != null && this.findRules( fromAccount, transferTypePayee ).isEmpty() ) {
                this.steps.get( 3 ).hidden = true;
            }
            // By ordinal: 0 to 2, 10 and 11 show steps 4 and 5 and hide 7; 3 shows 4 and 7 and
            // hides 5; 4 and 6 to 9 show only 4; 5 hides all three; any other ordinal keeps the
            // loop's result.
            switch( transferTypePayee.type.ordinal() ) {

                case 0:
                case 1:
                case 2:
                case 10:
                case 11:
                    this.steps.get( 4 ).hidden = false;
                    this.steps.get( 7 ).hidden = true;
                    this.steps.get( 5 ).hidden = false;
                    break;
                case 3:
                    this.steps.get( 4 ).hidden = false;
                    this.steps.get( 7 ).hidden = false;
                    this.steps.get( 5 ).hidden = true;
                    break;
                case 4:
                case 6:
                case 7:
                case 8:
                case 9:
                    this.steps.get( 4 ).hidden = false;
                    this.steps.get( 7 ).hidden = true;
                    this.steps.get( 5 ).hidden = true;
                    break;
                case 5:
                    this.steps.get( 7 ).hidden = true;
                    this.steps.get( 5 ).hidden = true;
                    this.steps.get( 4 ).hidden = true;
                    break;
                default:
                    break;
            }
        }
        return this.steps;
    }

    /**
     * Get the transfer term selectable options for the given form params
     */
    public List<FrequencyOption> getSelectableRules( LoanFormState state ) {
        List<FrequencyOption> rules;
        final Account account = state.fromAccount;
        final PaymentPayee transferTypePayee = state.transferType;

        // Either value missing gives a fresh empty list.
        if( account == null || transferTypePayee == null ) {
            rules = new ArrayList<>();
        }
        else {
            rules = this.findRules( account, transferTypePayee );
        }

        return rules;
    }

    /**
     * Get the calculation options for the given form state
     */
    public List<TerminateCondition.TerminateOption> getFrequencyOptions( LoanFormState state ) {

        List<TerminateCondition.TerminateOption> options;

        final Account account = state.fromAccount;
        final PaymentPayee transferTypePayee = state.transferType;
        if( account == null || transferTypePayee == null ) {
            options = new ArrayList<>();
        }
        else {
            // The stored transaction is looked up by the from account's number; without one there
            // are no options.
            final Transaction storedAccount = App.instance.getListener().findItem( account.accountNumber );
            if( storedAccount == null ) {
                options = new ArrayList<>();
            }
            else {
                // Every listed ordinal returns the stored transaction's extras; ordinal 5 and any
                // other ordinal give an empty list.
                switch( transferTypePayee.type.ordinal() ) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                        options = storedAccount.extras;
                        break;
                    default:
                        options = new ArrayList<>();
                        break;
                }
            }
        }

        return options;
    }

    /**
     * Copies all eight fields, including amount, note and percentAmount; a null params clears
     * every one of them on target.
     */
    public final void copyState( LoanFormState params, LoanFormState target ) {
        target.fromAccount = (params == null) ? null : params.fromAccount;
        target.toAccount = (params == null) ? null : params.toAccount;
        target.date = (params == null) ? null : params.date;
        target.transferType = (params == null) ? null : params.transferType;
        target.recurrence = (params == null) ? null : params.recurrence;
        target.amount = (params == null) ? null : params.amount;
        target.percentAmount = (params == null) ? null : params.percentAmount;
        target.note = (params == null) ? null : params.note;
    }

    /**
     * No session transaction gives an empty list, a null type gives all attachments, and a
     * disabled type gives none. Ordinal 5 gives at most one element built from the oneTime test.
     */
    public List<FrequencyOption> findRules( Account account, PaymentPayee transferTypePayee ) {
        List<FrequencyOption> rules;
        final Transaction storedAccount = App.instance.getListener().findItem( account.accountNumber );
        if( storedAccount == null ) {
            rules = new ArrayList<>();
        }
        else if( transferTypePayee == null ) {
            rules = storedAccount.attachments;
        }
        else if( !transferTypePayee.type.enabled ) {
            rules = new ArrayList<>();
        }
        else {

            switch( transferTypePayee.type.ordinal() ) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                    rules = storedAccount.attachments;
                    break;
                case 5:
                    rules = Observable.from( storedAccount.attachments )
                                              .filter( attachment -> attachment.oneTime )
                                              .take( 1 )
                                              .toList()
                                              .toSingle().toBlocking().value();
                    break;
                default:
                    // Unlisted ordinals return at once, skipping the transfer filter below.
                    return new ArrayList<>();
            }
            // When editing a transfer, only rules whose oneTime flag matches the reference
            // frequency remain: the transfer's scheduled frequency, or the first rule when it has
            // no schedule. Example: a one-time transfer keeps only one-time rules.
            if( this.transfer != null && !rules.isEmpty() ) {
                FrequencyOption futureFrequency;
                if( this.transfer.schedule == null ) {
                    futureFrequency = rules.get( 0 );
                }
                else {
                    futureFrequency = this.transfer.schedule.frequency;
                }
                rules = Observable.from( rules )
                                          .filter( rule -> rule.oneTime == futureFrequency.oneTime )
                                          .toList()
                                          .toSingle().toBlocking().value();
            }
        }
        return rules;
    }

    // Public API
    // ---------------------------------------------------------------------------------------------

    public boolean hasSelectedTransfer() {
        return this.transfer != null;
    }

    public void resetErrors() {
        // A fresh subject is needed after an options failure, since onError terminates the old
        // one; anything subscribed to the old instance keeps that reference and must subscribe
        // again.
        this.errors = BehaviorSubject.create();
    }

    // Custom types
    // ---------------------------------------------------------------------------------------------


    @SuppressWarnings( "serial" )
    public static class NoOptionsException
        extends RuntimeException
    {

    }
}
