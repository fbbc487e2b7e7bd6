/*
 * Routes a dashboard or springboard button press, identified by its view id, to the matching
 * screen and records at most one analytics event for the press. handleButtonClick handles every id
 * in one switch. Some cases show or route to a fragment in the host activity, some send a server
 * request through the activity's call manager, and others build an Intent that is started only
 * after the switch ends. Whether the host is the springboard decides the event code and, for many
 * buttons, whether a login-wrapped intent is built instead of an in-app screen change.
 * canOpenTelviLia gates the TelviLia buttons on account state and, when the user can't go on,
 * shows a sign-up screen or a dialog instead.
 */
package app.ui.base;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.accountdetails.transactions.AccountDetailsFragment;
import app.accounts.AccountsFragment;
import app.alias.ResourceProvider;
import app.account.Account;
import app.api.request.CheckStatusRequest;
import app.api.request.EFormRequest;
import app.api.request.NewAccountsRequest;
import app.api.request.OnboardRequest;
import app.api.request.WithdrawalCheckRequest;
import app.branding.StartScreenManager;
import app.branding.StartScreenManager.StartScreen;
import app.telvilia.TelviLiaInfoFragment;
import app.telvilia.TelviLiaSignUpFragment;
import app.telvilia.list.TelviLiaActivityFragment;
import app.telvilia.rewards.RewardsFragment;
import app.c2c.home.CustomerToCustomerFragment;
import app.cards.legacy.CardsFragment;
import app.contactus.ContactUsFragment;
import app.torvavik.ui.TorvaVikFragment;
import app.deposits.DepositsFragment;
import app.fico.FicoFragment;
import e.g.p2p.FullP2PFragment;
import app.billpay.ui.BillPayFragment;
import app.loans.fragment.LoansFragment;
import app.ralrovel.ui.RalroVelPaymentsFragment;
import app.mibera.history.MibeRaHistoryFragment;
import app.persontoperson.history.NorvoZoFragment;
import app.personalize.PersonalizeFragment;
import app.p2p.PersonToPersonFragment;
import app.payee.bridge.FenbeRiaPaymentsFragment;
import app.fenberia.admin.FenbeRiaAdminFragment;
import app.fenberia.history.PaymentHistoryFragment;
import app.renmetor.RenmeTorFragment;
import app.statements.StatementsFragment;
import app.transfer.TransferFragment;
import app.res.Analytics;
import app.value.ParcelableKey;
import app.value.ObjectKey;
import approvals.ApprovalsFragment;

import com.dortevik.App;
import com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity;
import com.dortevik.app.check.CheckReorderActivity;
import com.dortevik.app.dashboard.DashboardActivity;
import com.dortevik.app.directory.DirectoryActivity;
import com.dortevik.app.errortesting.CrashAppActivity;
import com.dortevik.app.location.activity.LocationsActivity;
import com.dortevik.app.login.springboard.SpringboardActivity;
import com.dortevik.app.misc.RewardsActivity;
import com.dortevik.app.ralrovel.activity.RalroVelSelectMerchant;
import com.dortevik.app.register.RegisterActivity;
import com.dortevik.app.sso.SsoWebViewActivity;
import com.dortevik.app.web.ExternalInterfaceActivity;
import com.dortevik.app.web.ExternalUrlActivity;
import com.dortevik.app.web.WebViewActivity;
import com.dortevik.pioneer.R;
import app.util.StringUtils;

/**
 * Handles dashboard and springboard button clicks, routing each button to its
 * screen and tracking the feature use.
 */
public class SpringboardClickHandler implements View.OnClickListener {

    /**
     * Request code passed with startActivityForResult for the registration and user maintenance
     * intents, so the host activity's result handling receives 700 for those flows.
     */
    private static final int REQUEST_CODE_REGISTER = 700;

    /**
     * Becomes true the first time handleButtonClick runs with a SpringboardActivity host and is
     * never reset here, so it stays true for the life of this handler. It is public, so a caller
     * can also set it. Every case reads it to choose its event code and often whether to build a
     * login intent.
     */
    public boolean springboard;
    /**
     * The host that receives every navigation call, request and startActivity. Some cases cast it
     * to DashboardActivity or SpringboardActivity, so those cases need a host of that type.
     */
    public final BaseActivity activity;

    /**
     * Leaves springboard false. It only changes when a click is handled with a SpringboardActivity
     * host.
     */
    public SpringboardClickHandler( BaseActivity activity ) {
        this.activity = activity;
    }

    /**
     * Forwards only the clicked view's id, so any view whose id matches a case acts like that
     * button. Ids with no case fall to default, which opens nothing and logs nothing.
     */
    @Override
    public void onClick( View v ) {

        handleButtonClick( v.getId() );

    }

    /**
     * Runs in three phases. First it closes the drawer and marks springboard. Then the switch
     * fills fuid, intent or resultIntent, or acts at once. Last it starts intent, then
     * resultIntent, then logs fuid unless it is -1. Because it takes a plain int, callers can send
     * an id without a View.
     */
    public void handleButtonClick( int actionId ) {

        // This runs for every id, including unknown ones, before any case acts.
        if( activity instanceof DashboardActivity ) {
            ((DashboardActivity)activity).closeDrawer();
        }

        // The SpringboardActivity casts in the cases below run only when springboard is true. This
        // check sets it only for such a host, unless a caller has set the public field directly.
        if( activity instanceof SpringboardActivity ) {
            springboard = true;
        }

        // Any case that never assigns fuid logs 1505. For example, btn_billpay_ipay on the
        // springboard sets no code and keeps 1505. A value of -1 means no event is logged.
        int fuid = 1505;
        // Started with plain startActivity after the switch. A null value means the case either
        // opened its screen directly or opened nothing.
        Intent intent = null;
        // Intents launched for a result (registration and user maintenance)
        Intent resultIntent = null;
        // Each case sets fuid and then either acts right away (fragment, request, dialog) or
        // leaves an intent to launch after the switch. A case may do neither, for example when a
        // configured URL fails validation.
        switch( actionId ) {

            // On the springboard the contact screen is routed to with the third argument true. On
            // the dashboard the named fragment is shown directly. The event code is 1067 or 1010.
            case R.id.btn_contact: {

                if( springboard ) {
                    fuid = 1067;
                } else {
                    fuid = 1010;
                }

                if( springboard ) {
                    activity.routeToNamedScreen( ContactUsFragment.TAG, null, true );
                } else {
                    activity.showNamedFragment( ContactUsFragment.TAG, null );
                }

                break;

            }
            case R.id.btn_locations: {

                if( springboard ) {
                    fuid = 1065;
                } else {
                    fuid = 1011;
                }

                // checkAccess gets the location permission type and this button's id. When it
                // returns false, no intent is built, yet 1065 or 1011 is still logged after the
                // switch.
                if( activity.checkAccess( PermissionType.LOCATION, R.id.btn_locations ) ) {
                    // Built from the application context. Only the component matters here, and the
                    // host activity starts it after the switch.
                    intent = new Intent( App.getInstance().getApplicationContext(), LocationsActivity.class );
                }

                break;

            }
            // On the springboard a login intent naming the RalroVel payments fragment is built. On
            // the dashboard the fragment is shown by name. The codes are 2121 and 2123.
            case R.id.btn_ralrovel: {
                if(springboard) {
                    fuid = 2121;
                }else {
                    fuid = 2123;
                }

                if(springboard) {
                    intent = ( (SpringboardActivity) activity ).buildLoginIntent( RalroVelPaymentsFragment.CLASS_NAME );
                }else {
                    activity.showNamedFragment(RalroVelPaymentsFragment.CLASS_NAME, null);
                }
                break;
            }
            // Acts only on the springboard. It starts the merchant selection for result with
            // request code 1, directly rather than through resultIntent, so code 700 is not used.
            // Off the springboard nothing opens, but 2122 is still logged.
            case R.id.btn_ralrovel_new_payment: {
                fuid = 2122;

                if(springboard) {
                    activity.startActivityForResult( new Intent( activity, RalroVelSelectMerchant.class ), 1 );
                }

                break;
            }
            // On the springboard the login intent targets the deposits fragment tag. Elsewhere the
            // RDC start screen is routed to. The codes are 1090 and 1477.
            case R.id.btn_deposits: {

                if( springboard ) {
                    fuid = 1090;
                } else {
                    fuid = 1477;
                }

                if( springboard ) {
                    intent = ( (SpringboardActivity) activity ).buildLoginIntent( DepositsFragment.TAG );
                } else {
                    activity.routeToScreen( StartScreen.RDC, null );
                }
                break;
            }
            case R.id.btn_secure_email: {

                fuid = 1843;

                // Stores 0 in the listener's dispatcher under this button's own id before the
                // fragment is shown.
                App.getInstance().getListener().getDispatcher().put( R.id.btn_secure_email, 0 );

                activity.showNamedFragment( RenmeTorFragment.TAG, null );

                break;

            }
            case R.id.btn_about: {

                fuid = 1012;

                // The rich text resource supplies the URL. createUrlIntent's result is
                // dereferenced on the next check, so it must not be null.
                intent = WebViewActivity.createUrlIntent( ResourceProvider.getInstance()
                    .getRichText( R.string.alias_aboutus_aboutus_html ) );

                // Analytics.isValidUrl checks the intent's data string. When it fails, the intent
                // is dropped and nothing opens, but 1012 is still logged.
                if( !Analytics.isValidUrl( intent.getDataString() ) )
                    intent = null;

                break;
            }
            // The springboard builds a login intent for the payments fragment tag. The dashboard
            // path below reuses an existing fragment. The codes are 1858 and 1859.
            case R.id.btn_retail_plus: {
                if( springboard ) {
                    fuid = 1858;
                } else {
                    fuid = 1859;
                }

                if( springboard ) {
                    intent = ( (SpringboardActivity) activity ).buildLoginIntent( FenbeRiaPaymentsFragment.TAG );
                } else {
                    // If the fragment is already shown, it is reused and reset to its first tab
                    // instead of routing to the screen again. The cast assumes the fragment under
                    // this tag is a FenbeRiaPaymentsFragment.
                    if( activity.getSupportFragmentManager().findFragmentByTag( FenbeRiaPaymentsFragment.TAG ) == null ) {
                        activity.routeToScreen( StartScreen.RETAIL_PLUS, null );
                    } else {
                        ( (FenbeRiaPaymentsFragment) activity.getSupportFragmentManager()
                            .findFragmentByTag( FenbeRiaPaymentsFragment.TAG ) ).selectTab( 0 );
                    }
                }
                break;

            }
            case R.id.btn_buzz_points_rewards: {
                fuid = 1831;
                // The TelviLia start screen is recorded before the access check. It stays set
                // even when canOpenTelviLia returns false.
                StartScreenManager.getInstance().setStartScreen( "telvilia" );
                // Returns true only when the token is "200" and the account is both registered and
                // verified. Otherwise canOpenTelviLia itself may show a sign-up screen or dialog,
                // and this fragment is not shown.
                if( canOpenTelviLia( activity ) ) {
                    activity.showNamedFragment( RewardsFragment.TAG, null );
                }
                break;
            }
            // Same pattern as the rewards button: set the start screen, check access, then show
            // the info fragment by class name.
            case R.id.btn_buzz_points_info: {
                fuid = 1834;
                StartScreenManager.getInstance().setStartScreen( "telvilia" );
                if( canOpenTelviLia( activity ) ) {
                    activity.showNamedFragment( TelviLiaInfoFragment.CLASS_NAME, null );
                }
                break;
            }
            case R.id.btn_buzz_points_offers: {
                fuid = 1832;
                // Offers requires location access before the TelviLia check, and unlike the
                // other TelviLia buttons it does not set the start screen.
                if( activity.checkAccess( PermissionType.LOCATION, R.id.btn_buzz_points_offers ) ) {
                    if( canOpenTelviLia( activity ) ) {
                        activity.routeToScreen( StartScreen.TELVILIA, null );
                    }
                }

                break;
            }
            // Same pattern again, showing the TelviLia activity list fragment when access is
            // granted.
            case R.id.btn_buzz_points_activity: {
                fuid = 1833;
                StartScreenManager.getInstance().setStartScreen( "telvilia" );
                if( canOpenTelviLia( activity ) ) {
                    activity.showNamedFragment( TelviLiaActivityFragment.TAG, null );
                }
                break;
            }
            // Opens the payment history fragment on both hosts with one event code, 2201.
            case R.id.btn_retail_plus_approvals: {
                fuid = 2201;
                activity.showNamedFragment( PaymentHistoryFragment.TAG, null );
                break;
            }
            // Records "fenberia" as the start screen first. The admin fragment is shown only when
            // none is already attached under its class name, so a repeat press adds nothing but
            // still logs 1876.
            case R.id.btn_retail_plus_admin: {
                fuid = 1876;
                StartScreenManager.getInstance().setStartScreen( "fenberia" );
                if( ( activity.getSupportFragmentManager().findFragmentByTag( FenbeRiaAdminFragment.CLASS_NAME ) == null ) ) {
                    activity.showNamedFragment( FenbeRiaAdminFragment.CLASS_NAME, null );
                }
                break;
            }
            // ExternalUrlActivity gets a string type code, "1" through "6" across the six external
            // URL buttons, plus that button's title resource.
            case R.id.btn_externalurl1: {
                fuid = 1770;

                intent = new Intent( activity, ExternalUrlActivity.class );
                intent.putExtra( "com.dortevik.extra.TYPE_CODE", "1" );
                intent.putExtra( "com.dortevik.extra.SCREEN_TITLE", ResourceProvider.getInstance()
                    .getText( R.string.alias_dashboard_screentitleexternalurl1_txt ) );
                break;
            }
            case R.id.btn_externalurl2: {
                fuid = 1771;

                // Same as the first external URL button with type code "2" and its own title
                // string.
                intent = new Intent( activity, ExternalUrlActivity.class );
                intent.putExtra( "com.dortevik.extra.TYPE_CODE", "2" );
                intent.putExtra( "com.dortevik.extra.SCREEN_TITLE", ResourceProvider.getInstance()
                    .getText( R.string.alias_dashboard_screentitleexternalurl2_txt ) );
                break;
            }
            case R.id.btn_externalurl3: {
                fuid = 1772;

                // Same again with type code "3".
                intent = new Intent( activity, ExternalUrlActivity.class );
                intent.putExtra( "com.dortevik.extra.TYPE_CODE", "3" );
                intent.putExtra( "com.dortevik.extra.SCREEN_TITLE", ResourceProvider.getInstance()
                    .getText( R.string.alias_dashboard_screentitleexternalurl3_txt ) );
                break;
            }
            // The SSO web view intent is built from a title resource id and a feature string. The
            // SSO buttons all follow this pattern with different features.
            case R.id.btn_monotto_sso: {
                fuid = 2475;

                intent = SsoWebViewActivity.createIntent( R.string.alias_dashboard_screentitlemonottosso_txt, "FEATURE_MONOTTO_SSO" );
                break;
            }
            // No intent is set. The press only sends an eform request whose feature code comes
            // from a string resource, with null as the second argument. Buttons 2 to 6 differ only
            // in the resource and the event code.
            case R.id.btn_eforms1: {
                fuid = 1773;
                activity.getCallManager().executeRequest( new EFormRequest( ResourceProvider.getInstance()
                    .getText( R.string.alias_eforms1_feature_code ), null ) );
                break;
            }
            case R.id.btn_eforms2: {
                fuid = 1774;
                activity.getCallManager().executeRequest( new EFormRequest( ResourceProvider.getInstance()
                    .getText( R.string.alias_eforms2_feature_code ), null ) );
                break;
            }
            case R.id.btn_eforms3: {
                fuid = 1775;
                activity.getCallManager().executeRequest( new EFormRequest( ResourceProvider.getInstance()
                    .getText( R.string.alias_eforms3_feature_code ), null ) );
                break;
            }
            case R.id.btn_account_details: {
                fuid = 1820;
                // The stored eform response is passed on when one exists; otherwise a new empty
                // ObjectKey is stored as the activity's eform response and sent.
                activity
                    .getCallManager()
                    .executeRequest(
                        new EFormRequest( "accountdetails", ( ( activity.getEformResponse() != null ) ? (ParcelableKey<byte[]>) activity
                            .getEformResponse() : (ParcelableKey<byte[]>) ( activity.eformResponse = new ObjectKey<byte[]>() ) ) ) );
                break;
            }
            // The shared new-account state is reset before the request is sent, so the request
            // starts from cleared state instead of a previous attempt.
            case R.id.btn_new_account: {
                fuid = 1823;
                App.getInstance().getListener().getNewAccountState().reset();
                activity.getCallManager().executeRequest( new NewAccountsRequest() );

                break;
            }
            // The springboard builds a login intent. The dashboard either routes to the C2C start
            // screen or, when the fragment already exists, selects its first tab. The codes are
            // 1848 and 1849.
            case R.id.btn_customer_to_customer: {
                if( springboard ) {
                    fuid = 1848;
                } else {
                    fuid = 1849;
                }

                if( springboard ) {
                    intent = ( (SpringboardActivity) activity )
                        .buildLoginIntent( CustomerToCustomerFragment.CLASS_NAME );
                } else {
                    if( activity.getSupportFragmentManager().findFragmentByTag( CustomerToCustomerFragment.CLASS_NAME ) == null ) {
                        activity.routeToScreen( StartScreen.C2C, null );
                    } else {
                        ( (CustomerToCustomerFragment) activity.getSupportFragmentManager().findFragmentByTag(
                            CustomerToCustomerFragment.CLASS_NAME ) ).selectTab( 0 );
                    }

                }

                break;
            }
            // On the springboard the login intent targets the person-to-person fragment tag.
            // Elsewhere the P2P start screen is routed to without checking for an existing
            // fragment.
            case R.id.btn_person_to_person: {

                if( springboard ) {
                    fuid = 1512;
                } else {
                    fuid = 1513;
                }

                if( springboard ) {
                    intent = ( (SpringboardActivity) activity ).buildLoginIntent( PersonToPersonFragment.TAG );
                } else {
                    activity.routeToScreen( StartScreen.P2P, null );
                }

                break;
            }
            // This case and the next two have no braces, so each one depends on its own break to
            // stop before the next label.
            case R.id.btn_full_person_to_person:
                if( springboard ) {
                    fuid = 1819;
                } else {
                    fuid = 3005;
                }
                if(springboard) {
                    intent = ((SpringboardActivity) activity).buildLoginIntent(FullP2PFragment.TAG);
                }else {
                    // An attached FullP2PFragment is reused and reset to tab 0. Only when none
                    // exists is FULL_P2P routed to.
                    if(activity.getSupportFragmentManager().findFragmentByTag(FullP2PFragment.TAG) != null) {
                        FullP2PFragment fullP2P = (FullP2PFragment) activity.getSupportFragmentManager().findFragmentByTag(FullP2PFragment.TAG);
                        fullP2P.selectTab(0);
                    }else {
                        activity.routeToScreen(StartScreen.FULL_P2P, null);
                    }
                }
                break;
            // Uses the single code 2367 on both hosts. Otherwise it follows the full P2P pattern
            // with the internal fragment.
            case R.id.btn_internal_person_to_person:
                fuid = 2367;
                if(springboard) {
                    intent = ((SpringboardActivity) activity).buildLoginIntent(NorvoZoFragment.TAG);
                }else {
                    if(activity.getSupportFragmentManager().findFragmentByTag(NorvoZoFragment.TAG) != null) {
                        NorvoZoFragment internalP2P = (NorvoZoFragment) activity.getSupportFragmentManager().findFragmentByTag(NorvoZoFragment.TAG);
                        internalP2P.selectTab(0);
                    }else {
                        activity.routeToScreen(StartScreen.INTERNALP2P, null);
                    }
                }
                break;
            // Same reuse-or-route pattern, with the accounts fragment and the A2A start screen.
            // The codes are 2000 and 2003.
            case R.id.btn_account_to_account:
                if( springboard ) {
                    fuid = 2000;
                } else {
                    fuid = 2003;
                }

                if( springboard ) {
                    intent = ( (SpringboardActivity) activity ).buildLoginIntent( AccountsFragment.CLASS_NAME );
                } else {
                    if( activity.getSupportFragmentManager().findFragmentByTag( AccountsFragment.CLASS_NAME ) == null ) {
                        activity.routeToScreen( StartScreen.A2A, null );
                    } else {
                        ( (AccountsFragment) activity.getSupportFragmentManager().findFragmentByTag( AccountsFragment.CLASS_NAME ) )
                            .selectTab( 0 );
                    }

                }

                break;
            // On the springboard it wraps a plain DashboardActivity intent with login instead of
            // naming a fragment tag. Elsewhere it routes to the ACCOUNTS start screen.
            case R.id.btn_accounts:
                if( springboard ) {
                    fuid = 1094;
                } else {
                    fuid = 1706;
                }

                if( springboard ) {
                    intent = ( (SpringboardActivity) activity )
                        .wrapWithLogin( new Intent( activity, DashboardActivity.class ) );
                } else {
                    activity.routeToScreen( StartScreen.ACCOUNTS, null );
                }

                break;
            // SSO intent for the account-to-account feature, code 2267 on both hosts.
            case R.id.btn_sso_account_to_account:
                fuid = 2267;
                intent = SsoWebViewActivity.createIntent( R.string.alias_dashboard_screentitlessoaccounttoaccount_txt,
                    "FEATURE_A2A_SSO" );
                break;
            // SSO intent for the new account feature, code 1913.
            case R.id.btn_sso_new_account:
                fuid = 1913;
                intent = SsoWebViewActivity.createIntent( R.string.alias_dashboard_screentitlessonewaccount_txt,
                    "FEATURE_NEW_ACCOUNT_SSO" );
                break;
            // Unlike most tabbed screens, the dashboard shows the loans fragment by name with
            // showNamedFragment rather than routeToScreen when it is absent.
            case R.id.btn_loans: {

                if( springboard ) {
                    fuid = 2244;
                } else {
                    fuid = 2243;
                }

                if( springboard ) {
                    intent = ( (SpringboardActivity) activity ).buildLoginIntent( LoansFragment.TAG );
                } else {
                    if( activity.getSupportFragmentManager().findFragmentByTag( LoansFragment.TAG ) == null ) {
                        activity.showNamedFragment( LoansFragment.TAG, null );
                    } else {
                        ( (LoansFragment) activity.getSupportFragmentManager().findFragmentByTag( LoansFragment.TAG ) ).selectTab( 0 );
                    }
                }

                break;
            }
            // The springboard builds a login intent. The dashboard reuses an attached
            // TransferFragment at tab 0, or routes to TRANSFERS. The codes are 1092 and 1476.
            case R.id.btn_transfers: {

                if( springboard ) {
                    fuid = 1092;
                } else {
                    fuid = 1476;
                }

                if( springboard ) {
                    intent = ( (SpringboardActivity) activity ).buildLoginIntent( TransferFragment.TAG );
                } else {
                    if( activity.getSupportFragmentManager().findFragmentByTag( TransferFragment.TAG ) == null ) {
                        activity.routeToScreen( StartScreen.TRANSFERS, null );
                    } else {
                        ( (TransferFragment) activity.getSupportFragmentManager().findFragmentByTag( TransferFragment.TAG ) )
                            .selectTab( 0 );

                    }

                }
                break;
            }
            // Sends an eform request with the literal feature "personnelinfo". Nothing is launched
            // here.
            case R.id.btn_profile: {
                fuid = 1789;
                activity
                    .getCallManager()
                    .executeRequest( new EFormRequest( "personnelinfo", null ) );
                break;
            }
            // Shows the statements fragment by tag on any host, code 1781.
            case R.id.btn_statements: {
                fuid = 1781;
                activity.showNamedFragment( StatementsFragment.TAG, null );
                break;
            }
            // Eform request with the literal feature "tickets", code 1788.
            case R.id.btn_support: {
                fuid = 1788;
                activity
                    .getCallManager()
                    .executeRequest( new EFormRequest( "tickets", null ) );
                break;
            }
            // Sends an onboarding request only, code 1790.
            case R.id.btn_onboard: {
                fuid = 1790;
                activity.getCallManager().executeRequest( new OnboardRequest() );

                break;
            }
            // Eform request whose feature code comes from a resource, code 1893.
            case R.id.btn_originate_payments: {
                fuid = 1893;
                activity.getCallManager().executeRequest(
                    new EFormRequest( ResourceProvider.getInstance()
                        .getText( R.string.alias_originate_payments_feature_code ), null ) );
                break;
            }
            // Off the springboard all four bill pay variants log 1015. On the springboard none
            // assigns fuid, so 1505 is logged. Those springboard paths start the login intent at
            // once instead of leaving it in intent.
            case R.id.btn_billpay_ipay: {
                if( !springboard ) {
                    fuid = 1015;
                }
                if( springboard ) {
                    activity.startActivity( ( (SpringboardActivity) activity ).buildLoginIntent( BillPayFragment.CLASS_NAME ) );
                } else {
                    if( activity.getSupportFragmentManager().findFragmentByTag( BillPayFragment.CLASS_NAME ) == null ) {
                        activity.routeToScreen( StartScreen.BILLPAY_IPAY, null );
                    } else {
                        ( (BillPayFragment) activity.getSupportFragmentManager().findFragmentByTag( BillPayFragment.CLASS_NAME ) )
                            .selectTab( 0 );
                    }

                }
                break;
            }
            // The same bill pay pattern with the MibeRa history fragment, routing to BILLPAY_PAYEE
            // when it is absent.
            case R.id.btn_mibera: {
                if( !springboard ) {
                    fuid = 1015;
                }
                if( springboard ) {
                    activity.startActivity( ( (SpringboardActivity) activity )
                        .buildLoginIntent( MibeRaHistoryFragment.TAG ) );
                } else {
                    if( activity.getSupportFragmentManager().findFragmentByTag( MibeRaHistoryFragment.TAG ) == null ) {
                        activity.routeToScreen( StartScreen.BILLPAY_PAYEE, null );
                    } else {
                        ( (MibeRaHistoryFragment) activity.getSupportFragmentManager().findFragmentByTag(
                            MibeRaHistoryFragment.TAG ) ).selectTab( 0 );
                    }

                }
                break;
            }
            // Unlike the other bill pay variants, this one sets a code on both hosts (2167, 1376)
            // and leaves the login intent to be started after the switch.
            case R.id.btn_allied_billpay: {

                if( springboard ) {
                    fuid = 2167;
                } else {
                    fuid = 1376;
                }

                if( springboard ) {
                    intent = ( (SpringboardActivity) activity ).buildLoginIntent( TorvaVikFragment.CLASS_NAME );
                } else {
                    if( activity.getSupportFragmentManager().findFragmentByTag( TorvaVikFragment.CLASS_NAME ) == null ) {
                        activity.routeToScreen( StartScreen.ALLIED_BILLPAY, null );
                    } else {
                        ( (TorvaVikFragment) activity.getSupportFragmentManager().findFragmentByTag(
                            TorvaVikFragment.CLASS_NAME ) ).selectTab( 0 );
                    }

                }

                break;
            }
            // The fully qualified name is needed because the simple name BillPayFragment already
            // refers to the imported app.billpay.ui class.
            case R.id.btn_billpay: {

                if( !springboard ) {
                    fuid = 1015;
                }
                if( springboard ) {
                    activity.startActivity( ( (SpringboardActivity) activity ).buildLoginIntent(
                        app.billpay.BillPayFragment.TAG ) );
                } else {
                    if( activity.getSupportFragmentManager().findFragmentByTag( app.billpay.BillPayFragment.TAG ) == null ) {
                        activity.routeToScreen( StartScreen.BILLPAY_BASIC, null );
                    } else {
                        ( (app.billpay.BillPayFragment) activity.getSupportFragmentManager().findFragmentByTag(
                            app.billpay.BillPayFragment.TAG ) ).selectTab( 0 );
                    }

                }
                break;
            }
            // A third BillPayFragment, from app.billpay2, keyed by CLASS_TAG and routed to
            // BILLPAY_FULL when absent.
            case R.id.btn_full_billpay: {

                if( !springboard ) {
                    fuid = 1015;
                }
                if( springboard ) {
                    activity.startActivity( ( (SpringboardActivity) activity ).buildLoginIntent(
                        app.billpay2.BillPayFragment.CLASS_TAG ) );
                } else {
                    if( activity.getSupportFragmentManager().findFragmentByTag( app.billpay2.BillPayFragment.CLASS_TAG ) == null ) {
                        activity.routeToScreen( StartScreen.BILLPAY_FULL, null );
                    } else {
                        ( (app.billpay2.BillPayFragment) activity.getSupportFragmentManager().findFragmentByTag(
                            app.billpay2.BillPayFragment.CLASS_TAG ) ).selectTab( 0 );
                    }

                }
                break;
            }
            // SSO intent for bill pay, code 2240 on both hosts.
            case R.id.btn_billpay_sso: {

                fuid = 2240;
                intent = SsoWebViewActivity.createIntent( R.string.alias_dashboard_screentitlebillpaysso_txt,
                    "FEATURE_BILLPAY_SSO" );
                break;
            }
            // On the springboard a login intent for the legacy cards fragment. Elsewhere it routes
            // to CARDS_LEGACY without any reuse check.
            case R.id.btn_cards: {

                if( springboard ) {
                    fuid = 1285;
                } else {
                    fuid = 1274;
                }

                if( springboard ) {
                    intent = ( (SpringboardActivity) activity ).buildLoginIntent( CardsFragment.TAG );
                } else {
                    activity.routeToScreen( StartScreen.CARDS_LEGACY, null );
                }
                break;
            }
            // The springboard builds a login intent for the approvals tag. Elsewhere it routes to
            // APPROVALS. The codes are 1740 and 1739.
            case R.id.btn_approvals: {

                if( springboard ) {
                    fuid = 1740;
                } else {
                    fuid = 1739;
                }

                if( springboard ) {
                    intent = ( (SpringboardActivity) activity ).buildLoginIntent( ApprovalsFragment.TAG );
                } else {
                    activity.routeToScreen( StartScreen.APPROVALS, null );
                }

                break;
            }
            case R.id.btn_auxmenu: {
                fuid = 2202;
                // Looks up the account details fragment only to clear focus from its search view.
                // Both null checks are needed because the fragment may be absent and its
                // searchView field may be unset.
                AccountDetailsFragment fragment = (AccountDetailsFragment) activity.getSupportFragmentManager().findFragmentByTag(
                    AccountDetailsFragment.TAG );
                if( fragment != null ) {
                    if( fragment.searchView != null ) {
                        fragment.searchView.clearFocus();
                    }
                }
                // The auxiliary menu activity opens whether or not the account details fragment
                // was found.
                intent = new Intent( activity, AuxiliaryBaseActivity.class );
                break;
            }
            // Type codes "4" to "6" use title strings from the auxiliary menu resources rather
            // than the dashboard ones.
            case R.id.btn_externalurl4: {
                fuid = 2237;

                intent = new Intent( activity, ExternalUrlActivity.class );
                intent.putExtra( "com.dortevik.extra.TYPE_CODE", "4" );
                intent.putExtra( "com.dortevik.extra.SCREEN_TITLE", ResourceProvider.getInstance()
                    .getText( R.string.alias_auxiliarymenu_externalurl4button_txt ) );

                break;
            }
            case R.id.btn_externalurl5: {
                fuid = 2238;

                intent = new Intent( activity, ExternalUrlActivity.class );
                intent.putExtra( "com.dortevik.extra.TYPE_CODE", "5" );
                intent.putExtra( "com.dortevik.extra.SCREEN_TITLE", ResourceProvider.getInstance()
                    .getText( R.string.alias_auxiliarymenu_externalurl5button_txt ) );

                break;
            }
            case R.id.btn_externalurl6: {
                fuid = 2239;

                intent = new Intent( activity, ExternalUrlActivity.class );
                intent.putExtra( "com.dortevik.extra.TYPE_CODE", "6" );
                intent.putExtra( "com.dortevik.extra.SCREEN_TITLE", ResourceProvider.getInstance()
                    .getText( R.string.alias_auxiliarymenu_externalurl6button_txt ) );

                break;
            }
            // Same eform pattern as buttons 1 to 3, with feature codes 4 to 6 and event codes 1840
            // to 1842.
            case R.id.btn_eforms4: {
                fuid = 1840;
                activity.getCallManager().executeRequest( new EFormRequest( ResourceProvider.getInstance()
                    .getText( R.string.alias_eforms4_feature_code ), null ) );
                break;
            }
            case R.id.btn_eforms5: {
                fuid = 1841;
                activity.getCallManager().executeRequest( new EFormRequest( ResourceProvider.getInstance()
                    .getText( R.string.alias_eforms5_feature_code ), null ) );
                break;
            }
            case R.id.btn_eforms6: {
                fuid = 1842;
                activity.getCallManager().executeRequest( new EFormRequest( ResourceProvider.getInstance()
                    .getText( R.string.alias_eforms6_feature_code ), null ) );
                break;
            }
            // The same DirectoryActivity opens on both hosts. Only the event code differs, 1550 or
            // 1708.
            case R.id.btn_directory: {

                if( springboard ) {
                    fuid = 1550;
                } else {
                    fuid = 1708;
                }
                intent = new Intent( activity, DirectoryActivity.class );
                break;
            }
            // Acts only on the springboard. It builds a login intent for the account details tag
            // and adds a boolean shortcut extra, so buildLoginIntent must return non-null.
            // Elsewhere nothing opens, but 2135 is still logged.
            case R.id.btn_business_login: {
                fuid = 2135;
                if( springboard ) {
                    intent = ( (SpringboardActivity) activity ).buildLoginIntent( AccountDetailsFragment.TAG );
                    intent.putExtra( "com.dortevik.intent.extra.SHORTCUT_TO_BUSINESS_LOGIN_VIEW", true );
                }
                break;
            }
            case R.id.btn_mx_sso: {
                fuid = 2145;

                // ExternalInterfaceActivity picks its target from the interface id string and
                // shows the given title.
                intent = new Intent( activity, ExternalInterfaceActivity.class );
                intent.putExtra( "com.dortevik.extra.INTERFACE_ID", "MX" );
                intent.putExtra( "com.dortevik.extra.SCREEN_TITLE", ResourceProvider.getInstance()
                    .getText( R.string.alias_dashboard_screentitle_mxsso_txt ) );
                break;
            }
            case R.id.btn_geezeo: {
                fuid = 2144;

                // Same activity with a different interface id and title resource.
                intent = new Intent( activity, ExternalInterfaceActivity.class );
                intent.putExtra( "com.dortevik.extra.INTERFACE_ID", "Geezeo" );
                intent.putExtra( "com.dortevik.extra.SCREEN_TITLE", ResourceProvider.getInstance()
                    .getText( R.string.alias_dashboard_screentitle_geezeo_txt ) );
                break;
            }
            case R.id.btn_bazing: {
                fuid = 1909;

                // The package name comes from a string resource. getLaunchIntentForPackage returns
                // null when no such package has a launcher entry.
                intent = activity.getPackageManager().getLaunchIntentForPackage(
                    ResourceProvider.getInstance().getText( R.string.alias_bazing_intent_uri_txt ) );

                // Fallback for the null case: a VIEW intent for a second configured URI, so the
                // press still opens something.
                if( intent == null ) {
                    intent = new Intent( Intent.ACTION_VIEW );
                    intent.setData( Uri.parse( ResourceProvider.getInstance().getText( R.string.alias_bazing_uri_txt ) ) );
                }
                // NEW_TASK is added to whichever intent was chosen, so the target runs in its own
                // task.
                intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                break;
            }


            //--------------------
            // Social Buttons
            //--------------------

            case R.id.btn_social1: {
                if( springboard ) {
                    fuid = 2208;
                } else {
                    fuid = 2203;
                }

                // The configured URL is validated before any intent exists. The rich text is read
                // a second time for parsing. If it is invalid, nothing opens but the event is
                // still logged.
                if( Analytics.isValidUrl( ResourceProvider.getInstance().getRichText( R.string.alias_social1url ) ) ) {
                    intent = new Intent( Intent.ACTION_VIEW );
                    intent.setData( Uri.parse( ResourceProvider.getInstance().getRichText(
                        R.string.alias_social1url ) ) );
                }

                break;
            }

            case R.id.btn_social2: {
                if( springboard ) {
                    fuid = 2209;
                } else {
                    fuid = 2204;
                }

                // Same as the first social button with its own URL resource and codes 2209 and
                // 2204.
                if( Analytics.isValidUrl( ResourceProvider.getInstance().getRichText( R.string.alias_social2url ) ) ) {
                    intent = new Intent( Intent.ACTION_VIEW );
                    intent.setData( Uri.parse( ResourceProvider.getInstance().getRichText(
                        R.string.alias_social2url ) ) );
                }

                break;
            }

            case R.id.btn_social3: {
                if( springboard ) {
                    fuid = 2210;
                } else {
                    fuid = 2205;
                }

                // Same pattern, codes 2210 and 2205.
                if( Analytics.isValidUrl( ResourceProvider.getInstance().getRichText( R.string.alias_social3url ) ) ) {
                    intent = new Intent( Intent.ACTION_VIEW );
                    intent.setData( Uri.parse( ResourceProvider.getInstance().getRichText(
                        R.string.alias_social3url ) ) );
                }

                break;
            }

            case R.id.btn_social4: {
                if( springboard ) {
                    fuid = 2211;
                } else {
                    fuid = 2206;
                }

                // Same pattern, codes 2211 and 2206.
                if( Analytics.isValidUrl( ResourceProvider.getInstance().getRichText( R.string.alias_social4url ) ) ) {
                    intent = new Intent( Intent.ACTION_VIEW );
                    intent.setData( Uri.parse( ResourceProvider.getInstance().getRichText(
                        R.string.alias_social4url ) ) );
                }

                break;
            }

            case R.id.btn_social5: {
                if( springboard ) {
                    fuid = 2212;
                } else {
                    fuid = 2207;
                }

                // Same pattern, codes 2212 and 2207.
                if( Analytics.isValidUrl( ResourceProvider.getInstance().getRichText( R.string.alias_social5url ) ) ) {
                    intent = new Intent( Intent.ACTION_VIEW );
                    intent.setData( Uri.parse( ResourceProvider.getInstance().getRichText(
                        R.string.alias_social5url ) ) );
                }

                break;
            }

            case R.id.b_regstr_pin_horz: //fall through is intended
            case R.id.b_regstr_pin_vert: //fall through is intended
            case R.id.register_button: {
                // All three registration ids share this path and code 1073.
                fuid = 1073;

                // Placed in resultIntent rather than intent, so it launches with
                // REQUEST_CODE_REGISTER and the host can react when registration returns. An
                // invalid URL drops it.
                resultIntent = RegisterActivity.createIntent( R.string.alias_registrationurl, null );

                if( !Analytics.isValidUrl( resultIntent.getDataString() ) )
                    resultIntent = null;
                break;
            }
            case R.id.btn_blog: {
                if( springboard ) {
                    fuid = 1273;
                } else {
                    fuid = 1707;
                }

                // The blog URL comes from rich text. The codes are 1273 and 1707.
                intent = WebViewActivity.createUrlIntent( ResourceProvider.getInstance().getRichText(
                    R.string.alias_blogurl ) );

                if( !Analytics.isValidUrl( intent.getDataString() ) )
                    intent = null;
                break;
            }
            case R.id.btn_share: {

                if( springboard ) {
                    fuid = 1076;
                } else {
                    fuid = 1109;
                }

                // A plain-text send whose body is two resource strings joined by a newline.
                Intent sendIntent = new Intent();
                sendIntent.setAction( Intent.ACTION_SEND );
                sendIntent.setType( "text/plain" );
                sendIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    ResourceProvider.getInstance().getText( R.string.alias_defaultshare_msg1_txt )
                        + "\n"
                        + ResourceProvider.getInstance().getText( R.string.alias_defaultshare_msg2_txt ) );
                // Wrapping the send in a chooser shows the app picker on every press, with a title
                // taken from resources.
                intent = Intent.createChooser( sendIntent,
                    ResourceProvider.getInstance().getText( R.string.alias_app_chooser_intent_txt ) );
                break;
            }
            case R.id.btn_rates: {
                if( springboard ) {
                    fuid = 1095;
                } else {
                    fuid = 1112;
                }

                // Reads the URL with getText, while the about and blog buttons use getRichText and
                // the terms button uses getPlainText.
                intent = WebViewActivity.createUrlIntent( ResourceProvider.getInstance().getText(
                    R.string.alias_ratesbuttonurl ) );

                if( !Analytics.isValidUrl( intent.getDataString() ) )
                    intent = null;
                break;
            }
            case R.id.btn_termsofuse: {
                if( springboard ) {
                    fuid = 1093;
                } else {
                    fuid = 2235;
                }

                // Terms of use reads its URL with getPlainText. The codes are 1093 and 2235.
                intent = WebViewActivity.createUrlIntent( ResourceProvider.getInstance().getPlainText(
                    R.string.alias_termsofuseurl ) );

                if( !Analytics.isValidUrl( intent.getDataString() ) )
                    intent = null;
                break;
            }
            case R.id.btn_privacypolicy: {
                fuid = 2236;

                // Privacy policy uses a single code, 2236, on both hosts.
                intent = WebViewActivity.createUrlIntent( ResourceProvider.getInstance().getText(
                    R.string.alias_privacyurl ) );

                if( !Analytics.isValidUrl( intent.getDataString() ) )
                    intent = null;

                break;
            }
            case R.id.reset_password_button: {
                fuid = 1075;

                // Opens the user maintenance URL for result under request code 700. The help
                // button opens the same URL.
                resultIntent = RegisterActivity.createIntent( R.string.alias_usermaintenanceurl, null );
                if( !Analytics.isValidUrl( resultIntent.getDataString() ) )
                    resultIntent = null;
                break;
            }
            // On the springboard help shares code 1075 with the reset password button, so both
            // presses log the same event there.
            case R.id.btn_help: {
                if( springboard ) {
                    fuid = 1075;
                } else {
                    fuid = 1356;
                }

                resultIntent = RegisterActivity.createIntent( R.string.alias_usermaintenanceurl, null );
                if( !Analytics.isValidUrl( resultIntent.getDataString() ) )
                    resultIntent = null;
                break;
            }
            case R.id.btn_crash_app: {
                intent = new Intent( App.getInstance().getApplicationContext(), CrashAppActivity.class );
                // A code of -1 means this press is never logged.
                fuid = -1;
                break;
            }
            case R.id.btn_checkreorder: {
                if( springboard ) {
                    fuid = 1508;
                } else {
                    fuid = 1511;
                }

                // CheckReorderActivity opens on both hosts. The codes are 1508 and 1511.
                intent = new Intent( activity, CheckReorderActivity.class );
                break;
            }
            case R.id.btn_checkstatus: {
                fuid = 1908;
                // Sends a check status request only, code 1908.
                activity.getCallManager().executeRequest( new CheckStatusRequest() );

                break;
            }
            case R.id.btn_checkwithdrawal: {
                fuid = 1907;
                // Sends a withdrawal check request only, code 1907.
                activity.getCallManager().executeRequest( new WithdrawalCheckRequest() );

                break;
            }
            case R.id.btn_positive_pay: {
                // Shows a fragment by a literal name and logs nothing, because fuid is -1.
                activity.showNamedFragment( "positive_pay_account_reconciliation", null );
                fuid = -1;
                break;
            }
            case R.id.btn_personalize: {
                fuid = 1091;
                // Acts only on the springboard. Elsewhere 1091 is still logged and nothing opens.
                if( springboard ) {
                    intent = ( (SpringboardActivity) activity ).buildLoginIntent( PersonalizeFragment.TAG );
                }
                break;
            }
            case R.id.btn_rewards: {
                fuid = 1491;
                // Opens rewards only when the listener has a default channel and the rewards flag
                // resource is true, with false passed as the fallback. Otherwise a "no data"
                // message is shown. Either way 1491 is logged.
                if( App.getInstance().getListener().findDefaultChannel() != null
                    && ResourceProvider.getInstance().getBoolean( R.string.alias_is_rewards_enabled, false ) ) {
                    intent = new Intent( activity, RewardsActivity.class );
                } else {
                    activity.showMessage( ResourceProvider.getInstance()
                        .getText( R.string.alias_global_screen_message_no_data_available_txt ) );
                }
                break;
            }
            case R.id.btn_web1: {
                fuid = 2188;
                // Same validate-then-view pattern as the social buttons, with one code on both
                // hosts.
                if( Analytics.isValidUrl( ResourceProvider.getInstance().getRichText( R.string.alias_webbutton1_url_txt ) ) ) {
                    intent = new Intent( Intent.ACTION_VIEW );
                    intent.setData( Uri.parse( ResourceProvider.getInstance().getRichText(
                        R.string.alias_webbutton1_url_txt ) ) );
                }

                break;
            }
            case R.id.btn_web2: {
                fuid = 2189;
                // Same pattern for the second web button, code 2189.
                if( Analytics.isValidUrl( ResourceProvider.getInstance().getRichText( R.string.alias_webbutton2_url_txt ) ) ) {
                    intent = new Intent( Intent.ACTION_VIEW );
                    intent.setData( Uri.parse( ResourceProvider.getInstance().getRichText(
                        R.string.alias_webbutton2_url_txt ) ) );
                }

                break;
            }
            case R.id.btn_web3: {
                fuid = 2190;
                // Same pattern for the third web button, code 2190.
                if( Analytics.isValidUrl( ResourceProvider.getInstance().getRichText( R.string.alias_webbutton3_url_txt ) ) ) {
                    intent = new Intent( Intent.ACTION_VIEW );
                    intent.setData( Uri.parse( ResourceProvider.getInstance().getRichText(
                        R.string.alias_webbutton3_url_txt ) ) );
                }

                break;
            }
            case R.id.btn_fico: {
                if( springboard ) {
                    fuid = 2241;
                } else {
                    fuid = 2234;
                }

                // On the springboard a login intent for the FICO fragment. Elsewhere the fragment
                // is shown by name. The codes are 2241 and 2234.
                if( springboard ) {
                    intent = ( (SpringboardActivity) activity ).buildLoginIntent( FicoFragment.CLASS_TAG );
                } else {
                    activity.showNamedFragment( FicoFragment.CLASS_TAG, null );
                }

                break;
            }
            default: {
                StringUtils.concat( "Base on click handler did not have an action to take for button with id - ",
                    actionId );
                // Unknown ids open nothing and log nothing.
                fuid = -1;
                break;
            }

        }

        // No case sets both intent and resultIntent, so a press launches at most one of these two.
        if( intent != null ) {
            activity.startActivity( intent );
        }

        if( resultIntent != null ) {
            // The result for this launch comes back to the host activity with request code 700.
            activity.startActivityForResult( resultIntent, REQUEST_CODE_REGISTER );
        }

        // Tracking runs even when no screen was opened. This includes empty configured URLs,
        // failed TelviLia checks, and springboard-only actions pressed elsewhere, so the count
        // reflects button presses rather than screens shown.
        if( fuid != -1 ) {
            // Logged after any launch has started. TelviLia presses can also log 1835 from inside
            // canOpenTelviLia, which gives two events for one press.
            Analytics.getReporter().logLevel( fuid );
        }

    }

    /**
     * Takes its own activity parameter, which shadows the field of the same name. It reads the
     * account fields once. It returns true only for token "200" with registered and verified both
     * true. Every other outcome returns false, sometimes after showing UI. For example, token
     * "200" with registered true and verified false shows a dialog whose body is the success text
     * followed by the email. A token other than "200" or "201" shows nothing.
     */
    public final boolean canOpenTelviLia( BaseActivity activity ) {

        String token = Account.getInstance().token;
        boolean registered = Account.getInstance().registered;
        boolean verified = Account.getInstance().verified;
        String email = Account.getInstance().email;
        // The stamp field supplies the body of the offline dialog for token "201".
        String offlineMessage = Account.getInstance().stamp;

        // Check against TelviLia Tokens
        if( token.equals( "200" ) && registered && verified ) {
            return true; // USER HAS ACTIVE TELVILIA
        } else // Check against Registered Flag
        if( token.equals( "200" ) && !registered ) {
            // This code is logged here in addition to the button's own code, which
            // handleButtonClick logs later.
            Analytics.getReporter().logLevel( 1835 );
            // When called from handleButtonClick the drawer is already closed, so this matters
            // only for other callers.
            if( activity instanceof DashboardActivity ) {
                ( (DashboardActivity) activity ).closeDrawer();
            }
            activity.showNamedFragment( TelviLiaSignUpFragment.CLASS_NAME, null );
        } else // Check against Verified Flag
        if( token.equals( "200" ) && registered && !verified ) {
            // Uses the static instance field directly rather than getInstance().
            String softAlertMessageTitle = ResourceProvider.instance
                .getText( R.string.alias_buzz_points_sign_up_success_message_title_txt );
            // The email is appended right after the message text with no separator.
            String softAlertMessageBody = ResourceProvider.instance
                .getText( R.string.alias_buzz_points_sign_up_success_message_txt ) + email;
            activity.showMessageDialog( softAlertMessageTitle, softAlertMessageBody );

        } else // Check against OFFLINE TelviLia Token
        if( token.equals( "201" ) ) {
            // The dialog has a null title and shows the stamp text alone.
            activity.showMessageDialog( null, offlineMessage );
            if( activity instanceof DashboardActivity ) {
                ( (DashboardActivity) activity ).closeDrawer();
            }
        }

        // Reached by every branch except the first, including tokens that match none of the
        // checks.
        return false;
    }

}
