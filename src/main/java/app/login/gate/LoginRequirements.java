/*
 * Decides whether launching an activity, running a network call or opening a screen identified by
 * a tag string needs the user to be signed in first. Each of the three checks first looks in a
 * fixed, hard-coded set (activity class names, call classes or screen tags) and answers true on a
 * hit. Otherwise it looks in an alias set, built lazily by buildAliasSet, that keeps a key only
 * when a matching boolean resource is true. The alias sets are cached in static fields once
 * ResourceProvider.instance has non-null samiResources; until then each check answers from the
 * fixed sets alone. Intents aimed at the auxiliary host activity with a FragmentToLaunch extra are
 * handed to the screen-tag check.
 */
package app.login.gate;

import android.content.ComponentName;
import android.content.Intent;
import android.util.Pair;

import com.dortevik.app.a2a.activity.AccountToAccountCreateExternalAccount;
import com.dortevik.app.a2a.activity.AccountToAccountCreateTransfer;
import com.dortevik.app.accountdetails.activity.AccountDetails;
import com.dortevik.app.torvavik.activity.TorvaVikCreatePayeeActivity;
import com.dortevik.app.torvavik.activity.TorvaVikCreatePaymentActivity;
import com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity;
import com.dortevik.app.billpay.activity.BillPayCreateActivity;
import com.dortevik.app.billpayipay.activity.BillPayIpayCreatePayment;
import com.dortevik.app.c2c.activity.CustomerToCustomerCreatePayee;
import com.dortevik.app.c2c.activity.CustomerToCustomerCreatePayment;
import com.dortevik.app.check.CheckImageActivity;
import com.dortevik.app.check.CheckReorderActivity;
import com.dortevik.app.deposits.activity.CreateDepositActivity;
import com.dortevik.app.fullbillpay.activity.FullBillPayCreatePayment;
import com.dortevik.app.fullp2p.activity.FullPersonToPersonCreatePaymentActivity;
import com.dortevik.app.norvozo.activity.NorvoZoCreatePayee;
import com.dortevik.app.norvozo.activity.NorvoZoCreatePayment;
import com.dortevik.app.loans.activity.LoansCreateActivity;
import com.dortevik.app.misc.RewardsActivity;
import com.dortevik.app.p2p.m2m.activity.MemberToMemberCreatePayment;
import com.dortevik.app.p2p.standard.activity.PersonToPersonCreatePayee;
import com.dortevik.app.p2p.standard.activity.PersonToPersonCreatePayment;
import com.dortevik.app.mibera.activity.MibeRaCreatePayeeActivity;
import com.dortevik.app.mibera.activity.MibeRaCreatePaymentActivity;
import com.dortevik.app.mibera.activity.MibeRaCreateRuleActivity;
import com.dortevik.app.fenberia.batch.activity.FenbeRiaCreateBatchPayment;
import com.dortevik.app.fenberia.standard.activity.FenbeRiaCreatePayee;
import com.dortevik.app.fenberia.standard.activity.FenbeRiaCreatePayment;
import com.dortevik.app.sso.SsoWebViewActivity;
import com.dortevik.app.transfer.smart.activity.SmartTransferCreateActivity;
import com.dortevik.app.transfer.smart.activity.SmartTransferEditActivity;
import com.dortevik.app.transfer.standard.activity.TransferCreateActivity;
import com.dortevik.app.web.ExternalUrlActivity;
import com.dortevik.pioneer.R;

import app.accounts.AccountsFragment;
import app.alerts.ui.AlertsFragment;
import app.torvavik.ui.TorvaVikFragment;
import app.billpay.ui.BillPayFragment;
import app.renmetor.RenmeTorFragment;
import app.statements.StatementsFragment;
import app.fico.FicoFragment;
import app.persontoperson.history.NorvoZoFragment;
import app.mibera.history.MibeRaHistoryFragment;
import app.telvilia.TelviLiaSignUpFragment;
import app.telvilia.TelviLiaInfoFragment;
import app.telvilia.list.TelviLiaActivityFragment;
import app.telvilia.offers.TelviLiaOffersFragment;
import app.telvilia.rewards.RewardsFragment;
import app.telvilia.rewards.AllRewardsFragment;
import app.cards.legacy.CardsFragment;
import app.c2c.home.CustomerToCustomerFragment;
import app.deposits.DepositsFragment;
import e.g.p2p.FullP2PFragment;
import app.ralrovel.ui.RalroVelPaymentsFragment;
import app.payee.bridge.FenbeRiaPaymentsFragment;
import app.personalize.PersonalizeFragment;
import app.transfer.TransferFragment;
import app.loans.fragment.LoansFragment;
import app.fenberia.history.PaymentHistoryFragment;
import app.model.AccountKey;
import app.alias.ResourceProvider;
import app.sami.task.SamiCall;
import api.response.BaseResponse;
import app.api.request.OneTimeP2pPayment;
import app.api.request.CancelP2PPayment;
import app.api.request.DeleteFullP2pPayeeRequest;
import app.api.request.PayeeCalendarInfoRequest;
import app.api.request.CreateOneTimePaymentTask;
import app.api.request.SchedulePaymentRequest;
import app.api.request.AddPayeeTask;
import app.api.request.UpdateOneTimeBillPaymentTask;
import app.api.request.UpdateBillPaymentScheduleRequest;
import app.api.request.UpdateTorvaVikPayeeRequest;
import app.api.request.DeleteBillPaymentRequest;
import app.api.request.CancelBillPaymentRequest;
import app.api.request.DeletePayeeRequest;
import app.api.request.ActivateA2aAccountRequest;
import app.api.request.CancelTransferRequest;
import app.api.request.DeleteAccountTask;
import app.api.request.A2aCalendarInfoRequest;
import app.api.request.ModifyA2ATransfer;
import app.api.request.AddTransferRequest;
import app.api.request.RemoteDepositRequest;
import app.api.request.SetDefaultPaymentAccountTask;
import app.api.request.OneTimeBillPaymentRequest;
import app.api.request.DeleteBillPaymentRequest2;
import app.api.request.AddPayee;
import app.api.request.DeleteFullBillPayPayeeRequest;
import app.api.request.UpdateFullBillPayPayeeRequest;
import app.api.request.UpdateBillPaymentTask;
import app.api.request.CreateBillPaymentTask;
import app.api.request.SaveAlertEmailsTask;
import app.api.request.ConfirmAlertPhoneNumberRequest;
import app.api.request.AlertDeliveryMethodRequest;
import app.api.request.AlertsUpdateRequest;
import app.api.request.DeleteAlertPhone;
import app.api.request.LoadPaymentCalendarTask;
import app.api.request.AddPayeeRequest;
import app.api.request.UpdatePayeeRequest;
import app.api.request.DeletePayeeTask;
import app.api.request.CreateIpayBillPaymentTask;
import app.api.request.UpdateBillPaymentRequest;
import app.api.request.DeleteIpayBillPaymentRequest;
import app.api.request.UpdateProductInstancePreferenceRequest;
import app.api.request.UpdatePinRequest;
import app.api.request.DeletePinRequest;
import app.api.request.UpdateCustomerPreferenceTask;
import app.api.request.LoadStartScreenTask;
import app.api.request.UpdateDorvoNorSettingsRequest;
import app.api.request.AccountNicknameUpdateRequest;
import app.api.request.SaveCredentialTask;
import app.api.request.CreateTransferTask;
import app.api.request.DeleteFutureTransferRequest;
import app.api.request.UpdateTransferRequest;
import app.api.request.CreateBillPayment;
import app.api.request.BillpayPaymentUpdateRequest;
import app.api.request.BillPayPaymentDeleteRequest;
import app.api.request.BillPayPayeeAdd;
import app.api.request.UpdatePayeeTask;
import app.api.request.BillPayPayeeDeleteRequest;
import app.api.request.BillPayRuleAdd;
import app.api.request.BillpayRuleUpdateRequest;
import app.api.request.BillPayRuleDeleteRequest;
import app.api.request.AccountTransactionsTask;
import app.api.request.OneTimeP2pPaymentRequest;
import app.api.request.DeleteP2pPayeeTask;
import app.api.request.CalendarInfoTask;
import app.api.request.AddSweepTransferRequest;
import app.api.request.UpdateSweepTransferRequest;
import app.api.request.DeleteSweepTransferRequest;
import app.api.request.OrderChecksRequest;
import app.api.request.GetChecksTask;
import app.api.request.AddC2cPayeeRequest;
import app.api.request.DeleteC2cPayeeTask;
import app.api.request.CreateC2cPaymentTask;
import app.api.request.ApprovePaymentRequest;
import app.api.request.DenyPaymentRequest;
import app.api.request.DeletePaymentRequest;
import app.api.request.PaymentCreate;
import app.api.request.UpdatePayment;
import app.api.request.RetailCalendarInfoRequest;
import app.api.request.DeleteRetailPayeeRequest;
import app.api.request.UpdateMobileUserRequest;
import app.api.request.DeleteRetailBatchRequest;
import app.api.request.MobileUsersRequest;
import app.api.request.CreateLoanTransfer;
import app.api.request.LoanTransferUpdate;
import app.api.request.DeleteLoanTransferTask;
import app.api.request.CardUpdateRequest;
import app.api.request.CardEnableRequest;
import app.api.request.ToggleDebitCardRequest;
import app.api.request.SetDebitCardCategoryLimitRequest;
import app.api.request.ToggleDebitCardTask;
import app.api.request.ToggleCardCategoryFilterRequest;
import app.api.request.ToggleDebitCardCategoriesRequest;
import app.api.request.RedeemRewardTask;
import app.api.request.LoyaltySaveOfferRequest;
import app.api.request.LoyaltyRemoveOfferRequest;
import app.api.request.UpdateApprovable;
import app.api.request.UpdateTransactionsRequest;
import app.api.request.SetTransactionImageRequest;
import app.api.request.RemoveTransactionImageRequest;
import app.api.request.NewAccountsRequest;
import app.api.request.StatementTask;
import app.api.request.EformRequest;
import app.api.request.EFormRequest;
import app.api.request.CheckImageRequest;
import app.api.request.GetTransactionImageRequest;
import app.api.request.A2aTransfersRequest;
import app.api.request.AlertsContactInfoRequest;
import app.api.request.BillPaymentsRequest;
import app.api.request.CreateP2pPaymentTask;
import app.api.request.CancelP2pPaymentRequest;
import app.api.request.EditP2pPaymentRequest;
import app.api.request.CreateP2pPayeeRequest;
import app.api.request.EditPayeeRequest;
import app.api.request.DeleteInternalP2pPayeeTask;
import app.api.request.BillPaymentsRequest2;
import app.api.request.BillPayOptionsRequest;
import app.api.request.BillPayInfoRequest;
import app.api.request.LoyaltyActivitiesTask;
import app.api.request.LoyaltyOffersRequest;
import app.api.request.LoyaltyDataRequest;
import app.api.request.BankCardsRequest;
import app.api.request.CardListRequest;
import app.api.request.LoadAccountsRequest;
import app.api.request.LoadPaymentsRequest;
import app.api.request.LoadPayeesRequest;
import app.api.request.CheckStatusRequest;
import app.api.request.WithdrawalCheckRequest;
import app.api.request.RdcsListRequest;
import app.api.request.P2pPaymentsRequest;
import app.api.request.PaymentHistoryRequest;
import app.api.request.RetailPaymentsRequest;
import app.api.request.StatementRequest;
import app.api.request.TransfersRequest;
import app.api.request.LoanTransfersRequest;
import app.api.request.NewAccountSsoRequest;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Has no instance state: all lookup tables are static, so every instance shares the same caches
 * and gives the same answers. Each method uses the same order. The fixed set comes first, so its
 * entries need login no matter what the resources say. The resource-controlled aliases come next
 * and can only add to what requires login. Nothing here ever removes a fixed entry.
 */
public final class LoginRequirements implements Gate {

    /**
     * Cache for requiresLoginForFeature, holding keys with a screen tag in the first field and
     * null in the other two. Null means not built yet. It stays null for as long as samiResources
     * is null, so the build is retried on later calls instead of caching an empty result. Because
     * the field is public and not final, setting it back to null forces a rebuild that rereads the
     * flags.
     */
    public static Set<AccountKey> stringAliases;
    /**
     * Cache for requiresLoginForView. Each key holds a call class's canonical name in the first
     * field, null in the second, and in the third either a name value or null. The lookup compares
     * that third value with the call's name field. Null until built, with the same retry and reset
     * rules as stringAliases.
     */
    public static Set<AccountKey> classAliases;
    /**
     * Cache for requiresLoginForIntent. accountId holds an activity's binary class name,
     * accountType the key of an intent extra, and accountSuffix the string value that extra must
     * have. This cache is scanned field by field rather than probed with contains, because a key
     * must also match an intent that lacks the extra entirely.
     */
    public static Set<AccountKey> intentAliases;

    /**
     * Answers for an intent before it starts an activity, in four steps. An intent with no
     * component gets false. The auxiliary host with a fragment extra gets the feature check's
     * answer. A listed activity name gets true. Anything else goes to the alias scan. The
     * auxiliary branch returns its result directly, so those intents never reach the activity
     * tables below.
     */
    @Override
    public boolean requiresLoginForIntent(Intent intent) {

        /*Check for a basic activity login check first so we don't have to build the entire map of aliases */
        final ComponentName componentName = intent.getComponent();
        //No component name, do not require login.
        if(componentName == null) {
            // For example, an intent built with only an action and no explicit class has no
            // component. It returns false here, before any set is built or any resource is read.
            return false;
        }
        // getClassName gives the binary name, where nested classes use '$'. That is why the
        // activity tables below are filled with Class.getName() rather than getCanonicalName();
        // otherwise a nested activity class would never compare equal.
        final String activityName = componentName.getClassName();

        // Both conditions are needed. The host activity without the extra is not treated specially
        // and falls through to the ordinary activity checks below, where it is judged like any
        // other activity.
        if (activityName.equals(AuxiliaryBaseActivity.class.getName()) &&
                intent.hasExtra("FragmentToLaunch")) {
            // The extra is read with getStringExtra, so its string value is taken as the screen
            // tag. The feature check's answer is returned as is, including false, so a screen not
            // listed there opens without login even though it is launched through an activity.
            return requiresLoginForFeature(intent.getStringExtra("FragmentToLaunch"));
        }

        // Assigned on every path that reaches the loop below. It points either to the shared
        // intentAliases cache or to an empty set used for this call only.
        final Set<AccountKey> aliases;
        // Activities in loginActivityNames need login whatever the resource flags say, and this
        // test runs before any resources are touched.
        if (loginActivityNames.contains(activityName)) {
            // Returns early, so the alias cache is never built merely to answer for a fixed
            // activity.
            return true;
        } else if (intentAliases == null) {
            // ResourceProvider.instance is read again on each call, so a provider whose
            // samiResources becomes available later is picked up by the next call.
            final ResourceProvider resources = ResourceProvider.instance;
            // The flags can't be read without loaded resources. An empty set is used for this call
            // only and intentAliases stays null, so each later call tries the build again until
            // samiResources is set.
            if (resources.samiResources == null) {
                // With no aliases, the loop below finds nothing and the method returns false.
                // Before resources load, only loginActivityNames and the auxiliary route can
                // require login for an intent.
                aliases = Collections.emptySet();
            } else {
                // Twelve pairs, each tying a key to a boolean resource. Six ExternalUrlActivity
                // keys tell the TYPE_CODE values "1" to "6" apart. AccountDetails and
                // CheckImageActivity keys carry no extra. Four SsoWebViewActivity keys each select
                // one TYPE_CODE feature string. buildAliasSet keeps a key only if its resource
                // flag is true, so a disabled entry is simply absent from the cache.
                intentAliases = buildAliasSet(resources, Arrays.asList(
                        Pair.create(new AccountKey(ExternalUrlActivity.class.getName()
                                , "com.dortevik.extra.TYPE_CODE"
                                , "1")
                                , R.string.alias_external_url_1_login_required) ,
                        Pair.create(new AccountKey(ExternalUrlActivity.class.getName()
                                , "com.dortevik.extra.TYPE_CODE" , "2")
                                , R.string.alias_external_url_2_login_required) ,
                        Pair.create(new AccountKey(ExternalUrlActivity.class.getName()
                                , "com.dortevik.extra.TYPE_CODE"
                                , "3")
                                , R.string.alias_external_url_3_login_required) ,
                        Pair.create(new AccountKey(ExternalUrlActivity.class.getName()
                                , "com.dortevik.extra.TYPE_CODE"
                                , "4")
                                , R.string.alias_external_url_4_login_required) ,
                        Pair.create(new AccountKey(ExternalUrlActivity.class.getName()
                                , "com.dortevik.extra.TYPE_CODE"
                                , "5")
                                , R.string.alias_external_url_5_login_required) ,
                        Pair.create(new AccountKey(ExternalUrlActivity.class.getName()
                                , "com.dortevik.extra.TYPE_CODE"
                                , "6")
                                , R.string.alias_external_url_6_login_required)  ,
                        Pair.create(new AccountKey(AccountDetails.class.getName()
                                , null  , null)
                                , R.string.alias_account_details_login_required) ,
                        Pair.create(new AccountKey(CheckImageActivity.class.getName()
                                , null  , null)
                                , R.string.alias_check_images_login_required) ,
                        Pair.create(new AccountKey(SsoWebViewActivity.class.getName()
                                , "com.dortevik.extra.TYPE_CODE" , "FEATURE_NEW_ACCOUNT_SSO")
                                , R.string.alias_sso_new_account_login_required) ,
                        Pair.create(new AccountKey(SsoWebViewActivity.class.getName()
                                , "com.dortevik.extra.TYPE_CODE" , "FEATURE_A2A_SSO")
                                , R.string.alias_sso_account_to_account_login_required) ,
                        Pair.create(new AccountKey(SsoWebViewActivity.class.getName()
                                , "com.dortevik.extra.TYPE_CODE" , "FEATURE_BILLPAY_SSO")
                                , R.string.alias_sso_bill_pay_login_required) ,
                        Pair.create(new AccountKey(SsoWebViewActivity.class.getName()
                                , "com.dortevik.extra.TYPE_CODE" , "FEATURE_MONOTTO_SSO")
                                , R.string.alias_sso_monotto_login_required))) ;
                // The new set is stored in the static cache and also used for this call, so the
                // first call after resources load already sees the aliases.
                aliases = intentAliases ;
            }
        } else {
            // Built on an earlier call. Later changes to the boolean resources are not seen unless
            // the field is set back to null.
            aliases = intentAliases ;
        }

        // A linear scan over the enabled keys; there are at most twelve, so the cost stays small.
        for (final AccountKey alias : aliases) {
            // Only keys for the launched activity are considered. An activity with several keys,
            // such as ExternalUrlActivity with codes "1" to "6", has each of them tried in turn.
            if (activityName.equals(alias.accountId)) {
                // A key matches when the intent has no extra under the key's extra name, or when
                // that extra's string equals the key's value. For example, an ExternalUrlActivity
                // intent with TYPE_CODE "3" passes over the "1" and "2" keys, because "3" differs.
                // It returns true at the "3" key only if that key's flag kept it in the set.
                // Without TYPE_CODE, it matches the first enabled ExternalUrlActivity key. equals
                // is called on the extra's value, so a present extra is expected to be a string.
                if (!intent.hasExtra(alias.accountType) ||
                        intent.getStringExtra(alias.accountType).equals(alias.accountSuffix)) {
                    // Any single match is enough, so the answer doesn't depend on the HashSet's
                    // iteration order.
                    return true ;
                }
            }

        }

        // Reached when the activity is not in the fixed list and no enabled alias matched. This
        // also covers every alias-only activity while resources are not yet loaded.
        return false;

    }

    /**
     * Answers for a network call object. If its exact class is in loginViewClasses, the answer is
     * true. Otherwise the classAliases set decides, using the call's canonical class name together
     * with its name field, so one class such as EFormRequest can need login for some names and not
     * for others.
     */
    @Override
    public boolean requiresLoginForView(final SamiCall<? extends BaseResponse> samiCall) {
        // getClass() is compared with the listed Class objects by identity. A subclass of a listed
        // call does not match here and falls through to the alias check.
        if (loginViewClasses.contains(samiCall.getClass())) {
            // Fixed call classes need login whatever the resource flags say, and this returns
            // before the alias cache is touched.
            return true ;
        } else {
            // Assigned on every path to the return below: either the shared cache or an empty set
            // used for this call only.
            Set<AccountKey> aliases;
            // The provider is read on each call, both for the samiResources check and for the
            // string resources used while building.
            final ResourceProvider resources = ResourceProvider.instance;
            // Only the first call after resources load builds the set; every later call reuses it
            // until the field is reset.
            if (classAliases == null) {
                // The boolean flags and the string feature codes below both come from these
                // resources, so nothing is built while they are missing.
                if (resources.samiResources == null) {
                    // With an empty set, the contains check below returns false, so before
                    // resources load only loginViewClasses can require login for a call.
                    aliases = Collections.emptySet();
                } else {
                    // Seven EFormRequest keys take their third value from string resources, read
                    // once at build time and fixed for as long as the cache lives. Other
                    // EFormRequest keys use the literals "tickets" and "personnelinfo", or null.
                    // Every key for any other class has null in both the second and third fields.
                    // Each pair's second value names the boolean resource that decides whether
                    // buildAliasSet keeps that key.
                    classAliases = buildAliasSet(resources, Arrays.asList(
                            Pair.create(new AccountKey(EFormRequest.class.getCanonicalName(),
                                            null,
                                            resources.getText(R.string.alias_eforms1_feature_code))
                                    , R.string.alias_eforms_1_login_required)
                            ,
                            Pair.create(new AccountKey(EFormRequest.class.getCanonicalName(),
                                            null,
                                            resources.getText(R.string.alias_eforms2_feature_code))
                                    , R.string.alias_eforms_2_login_required)
                            ,
                            Pair.create(new AccountKey(EFormRequest.class.getCanonicalName(),
                                            null,
                                            resources.getText(R.string.alias_eforms3_feature_code))
                                    , R.string.alias_eforms_3_login_required)
                            ,
                            Pair.create(new AccountKey(EFormRequest.class.getCanonicalName(),
                                            null,
                                            resources.getText(R.string.alias_eforms4_feature_code))
                                    , R.string.alias_eforms_4_login_required)
                            ,
                            Pair.create(new AccountKey(EFormRequest.class.getCanonicalName(),
                                            null,
                                            resources.getText(R.string.alias_eforms5_feature_code))
                                    , R.string.alias_eforms_5_login_required)
                            ,
                            Pair.create(new AccountKey(EFormRequest.class.getCanonicalName(),
                                            null,
                                            resources.getText(R.string.alias_eforms6_feature_code))
                                    , R.string.alias_eforms_6_login_required)
                            ,
                            Pair.create(new AccountKey(EFormRequest.class.getCanonicalName(),
                                            null,
                                            "tickets")
                                    , R.string.alias_support_login_required)
                            ,
                            Pair.create(new AccountKey(EFormRequest.class.getCanonicalName(),
                                            null,
                                            "personnelinfo")
                                    , R.string.alias_profile_login_required)
                            ,
                            Pair.create(new AccountKey(EFormRequest.class.getCanonicalName(),
                                            null,
                                            null)
                                    , R.string.alias_account_details_login_required)
                            ,
                            Pair.create(new AccountKey(EFormRequest.class.getCanonicalName(),
                                            null,
                                            resources.getText(R.string.alias_originate_payments_feature_code))
                                    , R.string.alias_originate_payments_login_required)
                            ,
                            Pair.create(new AccountKey(CheckImageRequest.class.getCanonicalName()
                                            , null, null)
                                    , R.string.alias_check_images_login_required)
                            ,
                            Pair.create(new AccountKey(GetTransactionImageRequest.class.getCanonicalName()
                                            , null, null)
                                    , R.string.alias_transaction_attached_images_login_required)
                            ,
                            Pair.create(new AccountKey(A2aTransfersRequest.class.getCanonicalName()
                                            , null, null)
                                    , R.string.alias_a2a_login_required)                                                        ,
                            Pair.create(new AccountKey(AlertsContactInfoRequest.class.getCanonicalName()
                                            , null, null)
                                    , R.string.alias_alerts_login_required)
                            ,
                            Pair.create(new AccountKey(BillPaymentsRequest.class.getCanonicalName()
                                            , null, null)
                                    , R.string.alias_billpay_login_required)
                            ,
                            Pair.create(new AccountKey(CreateP2pPaymentTask.class.getCanonicalName()
                                            , null, null)
                                    , R.string.alias_is_internal_person_to_person_enabled)
                            ,
                            Pair.create(new AccountKey(CancelP2pPaymentRequest.class.getCanonicalName()
                                            , null, null)
                                    , R.string.alias_is_internal_person_to_person_enabled)
                            ,
                            Pair.create(new AccountKey(EditP2pPaymentRequest.class.getCanonicalName()
                                            , null, null)
                                    , R.string.alias_is_internal_person_to_person_enabled)
                            ,
                            Pair.create(new AccountKey(CreateP2pPayeeRequest.class.getCanonicalName()
                                            , null, null)
                                    , R.string.alias_is_internal_person_to_person_enabled)
                            ,
                            Pair.create(new AccountKey(EditPayeeRequest.class.getCanonicalName()
                                            , null, null)
                                    , R.string.alias_is_internal_person_to_person_enabled)
                            ,
                            Pair.create(new AccountKey(DeleteInternalP2pPayeeTask.class.getCanonicalName()
                                            , null, null)
                                    , R.string.alias_is_internal_person_to_person_enabled)
                            ,
                            Pair.create(new AccountKey(BillPaymentsRequest2.class.getCanonicalName()
                                            , null, null)
                                    , R.string.alias_billpay_login_required)
                            ,
                            Pair.create(new AccountKey(BillPayOptionsRequest.class.getCanonicalName()
                                            , null, null)
                                    , R.string.alias_billpay_login_required)
                            ,
                            Pair.create(new AccountKey(BillPaymentsRequest2.class.getCanonicalName()
                                            , null, null)
                                    , R.string.alias_billpay_login_required)
                            ,
                            Pair.create(new AccountKey(BillPayInfoRequest.class.getCanonicalName()
                                            , null, null)
                                    , R.string.alias_billpay_login_required)
                            ,
                            Pair.create(new AccountKey(LoyaltyActivitiesTask.class.getCanonicalName()
                                            , null, null)
                                    , R.string.alias_telvilia_login_required)
                            ,
                            Pair.create(new AccountKey(LoyaltyOffersRequest.class.getCanonicalName()
                                            , null, null)
                                    , R.string.alias_telvilia_login_required)
                            ,
                            Pair.create(new AccountKey(LoyaltyDataRequest.class.getCanonicalName()
                                            , null, null)
                                    , R.string.alias_telvilia_login_required)
                            ,
                            Pair.create(new AccountKey(BankCardsRequest.class.getCanonicalName()
                                            , null, null)
                                    , R.string.alias_cards_login_required)
                            ,
                            Pair.create(new AccountKey(CardListRequest.class.getCanonicalName()
                                            , null, null)
                                    , R.string.alias_cards_login_required)
                            ,
                            Pair.create(new AccountKey(LoadAccountsRequest.class.getCanonicalName()
                                            , null, null)
                                    , R.string.alias_c2c_login_required)
                            ,
                            Pair.create(new AccountKey(LoadPaymentsRequest.class.getCanonicalName()
                                            , null, null)
                                    , R.string.alias_c2c_login_required)
                            ,
                            Pair.create(new AccountKey(LoadPayeesRequest.class.getCanonicalName()
                                            , null, null)
                                    , R.string.alias_c2c_login_required)
                            ,

                            Pair.create(new AccountKey(CheckStatusRequest.class.getCanonicalName()
                                            , null, null)
                                    , R.string.alias_checks_status_login_required)
                            ,
                            Pair.create(new AccountKey(WithdrawalCheckRequest.class.getCanonicalName()
                                            , null, null)
                                    , R.string.alias_checks_withdrawal_login_required)
                            ,
                            Pair.create(new AccountKey(RdcsListRequest.class.getCanonicalName()
                                            , null, null)
                                    , R.string.alias_deposits_login_required)
                            ,
                            Pair.create(new AccountKey(P2pPaymentsRequest.class.getCanonicalName()
                                            , null, null)
                                    , R.string.alias_full_p2p_login_required)
                            ,
                            Pair.create(new AccountKey(PaymentHistoryRequest.class.getCanonicalName()
                                            , null, null)
                                    , R.string.alias_ralrovel_login_required)
                            ,
                            Pair.create(new AccountKey(RetailPaymentsRequest.class.getCanonicalName()
                                            , null, null)
                                    , R.string.alias_retail_plus_login_required)
                            ,
                            Pair.create(new AccountKey(StatementRequest.class.getCanonicalName()
                                            , null, null)
                                    , R.string.alias_statements_login_required)
                            ,
                            Pair.create(new AccountKey(TransfersRequest.class.getCanonicalName()
                                    , null, null)
                                    , R.string.alias_transfers_login_required)
                            ,
                            Pair.create(new AccountKey(LoanTransfersRequest.class.getCanonicalName()
                                            , null, null)
                                    , R.string.alias_loan_transfers_login_required)
                            ,
                            Pair.create(new AccountKey(NewAccountSsoRequest.class.getCanonicalName()
                                            , null, null)
                                    , R.string.alias_sso_new_account_login_required)
                    )) ;
                    // Stored in the static cache and also used for this call.
                    aliases = classAliases ;
                }
            } else {
                // Reused from an earlier build without rereading any flag or feature-code
                // resource.
                aliases = classAliases ;
            }

            // Builds a probe key shaped like the entries: canonical class name, null, then the
            // call's name. HashSet.contains compares keys with AccountKey's equals and hashCode.
            // For example, an EFormRequest whose name is "tickets" needs login only if the support
            // flag kept that entry. A call whose name doesn't equal any entry's third value for
            // its class gets false.
            return aliases.contains(new AccountKey(samiCall.getClass().getCanonicalName()
                    , null, samiCall.name));
        }
    }

    /**
     * Answers for a screen identified by its tag string. This is also the route for intents that
     * open a fragment through the auxiliary host activity. The fixed loginKeys set comes first,
     * then the resource-controlled stringAliases probed with the tag alone.
     */
    @Override
    public boolean requiresLoginForFeature(final String feature) {
        // Because this runs first, a tag in loginKeys needs login whatever its alias flag says.
        // StatementsFragment.TAG appears both here and in the alias list below.
        if (loginKeys.contains(feature)) {
            // Returns before the alias cache is touched, so fixed tags are answered even while
            // resources are not loaded.
            return true ;
        } else {
            // Assigned on every path to the return below: either the shared cache or an empty set
            // used for this call only.
            Set<AccountKey> aliases;
            // The provider is read again on each call, so the build starts on the first call after
            // samiResources is set.
            final ResourceProvider resources = ResourceProvider.instance;
            // Built only once; later calls go straight to the lookup unless the field is reset.
            if (stringAliases == null) {
                // Without loaded resources the flags can't be read, and stringAliases stays null
                // so a later call retries the build.
                if (resources.samiResources == null) {
                    // With an empty set the lookup returns false, so until resources load only
                    // loginKeys can require login for a screen.
                    aliases = Collections.emptySet();
                } else {
                    // Each key holds only a tag in the first field, which matches the probe built
                    // below. Tags come from each fragment's TAG, CLASS_NAME or CLASS_TAG constant.
                    // Classes that share a simple name, such as the BillPayFragment and
                    // CardsFragment classes in different packages, each contribute their own
                    // constant as their own key.
                    stringAliases = buildAliasSet(resources, Arrays.asList(
                            Pair.create(new AccountKey(AccountsFragment.CLASS_NAME, null, null)
                                    , R.string.alias_a2a_login_required)
                            ,
                            Pair.create(new AccountKey(AlertsFragment.TAG, null, null)
                                    , R.string.alias_alerts_login_required)
                            ,
                            Pair.create(new AccountKey(TorvaVikFragment.CLASS_NAME, null, null)
                                    , R.string.alias_billpay_login_required)
                            ,
                            Pair.create(new AccountKey(app.billpay.BillPayFragment.TAG, null, null)
                                    , R.string.alias_billpay_login_required)
                            ,
                            Pair.create(new AccountKey(NorvoZoFragment.TAG, null, null)
                                    , R.string.alias_is_internal_person_to_person_enabled)
                            ,
                            Pair.create(new AccountKey(BillPayFragment.CLASS_NAME, null, null)
                                    , R.string.alias_billpay_login_required)
                            ,
                            Pair.create(new AccountKey(app.billpay2.BillPayFragment.CLASS_TAG, null, null)
                                    , R.string.alias_billpay_login_required)
                            ,
                            Pair.create(new AccountKey(MibeRaHistoryFragment.TAG, null, null)
                                    , R.string.alias_billpay_login_required)
                            ,
                            Pair.create(new AccountKey(TelviLiaActivityFragment.TAG, null, null)
                                    , R.string.alias_telvilia_login_required)
                            ,
                            Pair.create(new AccountKey(TelviLiaInfoFragment.CLASS_NAME, null, null)
                                    , R.string.alias_telvilia_login_required)
                            ,
                            Pair.create(new AccountKey(TelviLiaOffersFragment.TAG, null, null)
                                    , R.string.alias_telvilia_login_required)
                            ,
                            Pair.create(new AccountKey(RewardsFragment.TAG, null, null)
                                    , R.string.alias_telvilia_login_required)
                            ,
                            Pair.create(new AccountKey(AllRewardsFragment.TAG, null, null)
                                    , R.string.alias_telvilia_login_required)
                            ,
                            Pair.create(new AccountKey(TelviLiaSignUpFragment.CLASS_NAME, null, null)
                                    , R.string.alias_telvilia_login_required)
                            ,
                            Pair.create(new AccountKey(CardsFragment.TAG, null, null)
                                    , R.string.alias_cards_login_required)
                            ,
                            Pair.create(new AccountKey(app.cards.CardsFragment.TAG, null, null)
                                    , R.string.alias_cards_login_required)
                            ,
                            Pair.create(new AccountKey(CustomerToCustomerFragment.CLASS_NAME, null, null)
                                    , R.string.alias_c2c_login_required)
                            ,
                            Pair.create(new AccountKey(DepositsFragment.TAG, null, null)
                                    , R.string.alias_deposits_login_required)
                            ,
                            Pair.create(new AccountKey(FullP2PFragment.TAG, null, null)
                                    , R.string.alias_full_p2p_login_required)
                            ,
                            Pair.create(new AccountKey(RalroVelPaymentsFragment.CLASS_NAME, null, null)
                                    , R.string.alias_ralrovel_login_required)
                            ,
                            Pair.create(new AccountKey(FenbeRiaPaymentsFragment.TAG, null, null)
                                    , R.string.alias_retail_plus_login_required)
                            ,
                            Pair.create(new AccountKey(PersonalizeFragment.TAG, null, null)
                                    , R.string.alias_settings_login_required)
                            ,
                            Pair.create(new AccountKey(StatementsFragment.TAG, null, null)
                                    , R.string.alias_statements_login_required)
                            ,
                            Pair.create(new AccountKey(TransferFragment.TAG, null, null)
                                    , R.string.alias_transfers_login_required)
                            ,
                            Pair.create(new AccountKey(LoansFragment.TAG, null, null)
                                    , R.string.alias_loan_transfers_login_required)
                            ,
                            Pair.create(new AccountKey(PaymentHistoryFragment.TAG, null, null)
                                    , R.string.alias_retail_plus_approvals_login_required)

                    )) ;
                    // Stored in the static cache and also used for this call.
                    aliases = stringAliases ;
                }
            } else {
                // Reused from an earlier build; later changes to the flags are not seen.
                aliases = stringAliases ;
            }

            // The probe carries only the tag. For example, a feature string equal to
            // TransferFragment.TAG returns true only if the transfers flag kept that key, and a
            // tag not listed anywhere returns false.
            return aliases.contains(new AccountKey(feature, null, null));
        }
    }

    /**
     * Turns a list of (key, boolean resource id) pairs into a HashSet holding the keys whose flag
     * is set. The RxJava chain sets no scheduler, so collect runs on the caller's thread.
     * toBlocking().first() then returns the one collected set. An empty list yields an empty set.
     * All three checks build their caches through this method.
     */
    public static Set<AccountKey> buildAliasSet(
            final ResourceProvider resources
            , final Iterable<Pair<AccountKey, Integer>> aliasEntries) {
        // Keeps only the aliases whose login-required flag is enabled in the resources
        return rx.Observable.from(aliasEntries).collect(HashSet<AccountKey>::new, (set, next) -> {
            // The resource id and false are passed to the provider's getBoolean, and the key is
            // kept only when that call returns true. For example, if
            // alias_transfers_login_required yields true, the TransfersRequest key is added;
            // otherwise it is left out. That call then needs no login unless its class is also in
            // loginViewClasses.
            if (resources.getBoolean(next.second, false)) {
                // A HashSet ignores a key equal to one already added. Several pairs with the same
                // key therefore leave one element, and any one of them with a true flag is enough
                // to keep it.
                set.add(next.first);
            }
        }).toBlocking().first();
    }

    /**
     * Screen tags that need login whatever the resources say, checked before stringAliases. The
     * set is a public, static, mutable HashSet, so any change made to it takes effect on the next
     * call.
     */
    public static final Set<String> loginKeys = new HashSet<>(Arrays.asList(RenmeTorFragment.TAG,
            app.accountdetails.transactions.AccountDetailsFragment.TAG, approvals.ApprovalsFragment.TAG,
            app.p2p.PersonToPersonFragment.TAG, app.p2p.MemberToMemberFragment.TAG,
            StatementsFragment.TAG, FicoFragment.CLASS_TAG));

    /**
     * Activities that need login whatever the resources say. They are recorded with
     * Class.getName() so they compare equal to ComponentName.getClassName(), which also returns
     * binary names.
     */
    public static final Set<String> loginActivityNames = new HashSet<>(Arrays.asList(
            AccountToAccountCreateExternalAccount.class.getName(),
            AccountToAccountCreateTransfer.class.getName(),
            TorvaVikCreatePayeeActivity.class.getName(),
            TorvaVikCreatePaymentActivity.class.getName(),
            BillPayCreateActivity.class.getName(),
            BillPayIpayCreatePayment.class.getName(),
            CustomerToCustomerCreatePayee.class.getName(),
            CustomerToCustomerCreatePayment.class.getName(),
            CreateDepositActivity.class.getName(),
            FullBillPayCreatePayment.class.getName(),
            FullPersonToPersonCreatePaymentActivity.class.getName(),
            MemberToMemberCreatePayment.class.getName(),
            RewardsActivity.class.getName(),
            PersonToPersonCreatePayee.class.getName(),
            PersonToPersonCreatePayment.class.getName(),
            NorvoZoCreatePayee.class.getName(),
            NorvoZoCreatePayment.class.getName(),
            MibeRaCreatePayeeActivity.class.getName(),
            MibeRaCreatePaymentActivity.class.getName(),
            MibeRaCreateRuleActivity.class.getName(),
            FenbeRiaCreateBatchPayment.class.getName(),
            FenbeRiaCreatePayee.class.getName(),
            FenbeRiaCreatePayment.class.getName(),
            SmartTransferCreateActivity.class.getName(),
            SmartTransferEditActivity.class.getName(),
            TransferCreateActivity.class.getName(),
            LoansCreateActivity.class.getName(),
            CheckReorderActivity.class.getName()));

    /**
     * Call classes that need login whatever the resources say. They are matched by exact Class
     * identity against samiCall.getClass(), so a subclass of a listed class is not covered and
     * goes on to the alias check. A class listed more than once is stored once by the HashSet.
     */
    public static final Set<Class<? extends SamiCall>> loginViewClasses =
            new HashSet<>(Arrays.asList(
                    OneTimeP2pPayment.class
                    , CancelP2PPayment.class
                    , DeleteFullP2pPayeeRequest.class
                    , PayeeCalendarInfoRequest.class
                    , CreateOneTimePaymentTask.class
                    , SchedulePaymentRequest.class
                    , AddPayeeTask.class
                    , UpdateOneTimeBillPaymentTask.class
                    , UpdateBillPaymentScheduleRequest.class
                    , UpdateTorvaVikPayeeRequest.class
                    , DeleteBillPaymentRequest.class
                    , CancelBillPaymentRequest.class
                    , DeletePayeeRequest.class
                    , ActivateA2aAccountRequest.class
                    , CancelTransferRequest.class
                    , DeleteAccountTask.class
                    , A2aCalendarInfoRequest.class
                    , ModifyA2ATransfer.class
                    , AddTransferRequest.class
                    , RemoteDepositRequest.class
                    , SetDefaultPaymentAccountTask.class
                    , OneTimeBillPaymentRequest.class
                    , DeleteBillPaymentRequest2.class
                    , AddPayee.class
                    , DeleteFullBillPayPayeeRequest.class
                    , UpdateFullBillPayPayeeRequest.class
                    , UpdateBillPaymentTask.class
                    , CreateBillPaymentTask.class
                    , SaveAlertEmailsTask.class
                    , ConfirmAlertPhoneNumberRequest.class
                    , AlertDeliveryMethodRequest.class
                    , AlertsUpdateRequest.class
                    , DeleteAlertPhone.class
                    , LoadPaymentCalendarTask.class
                    , AddPayeeRequest.class
                    , UpdatePayeeRequest.class
                    , DeletePayeeTask.class
                    , CreateIpayBillPaymentTask.class
                    , UpdateBillPaymentRequest.class
                    , DeleteIpayBillPaymentRequest.class
                    , UpdateProductInstancePreferenceRequest.class
                    , UpdatePinRequest.class
                    , DeletePinRequest.class
                    , UpdateCustomerPreferenceTask.class
                    , LoadStartScreenTask.class
                    , UpdateDorvoNorSettingsRequest.class
                    , AccountNicknameUpdateRequest.class
                    , SaveCredentialTask.class
                    , DeleteIpayBillPaymentRequest.class
                    , CreateTransferTask.class
                    , DeleteFutureTransferRequest.class
                    , UpdateTransferRequest.class
                    , CreateBillPayment.class
                    , BillpayPaymentUpdateRequest.class
                    , BillPayPaymentDeleteRequest.class
                    , BillPayPayeeAdd.class
                    , UpdatePayeeTask.class
                    , BillPayPayeeDeleteRequest.class
                    , BillPayRuleAdd.class
                    , BillpayRuleUpdateRequest.class
                    , BillPayRuleDeleteRequest.class
                    , AccountTransactionsTask.class
                    , DeleteFutureTransferRequest.class
                    , OneTimeP2pPaymentRequest.class
                    , DeleteP2pPayeeTask.class
                    , CalendarInfoTask.class
                    , DeleteP2pPayeeTask.class
                    , AddSweepTransferRequest.class
                    , UpdateSweepTransferRequest.class
                    , DeleteSweepTransferRequest.class
                    , OrderChecksRequest.class
                    , GetChecksTask.class
                    , AddC2cPayeeRequest.class
                    , DeleteC2cPayeeTask.class
                    , CreateC2cPaymentTask.class
                    , ApprovePaymentRequest.class
                    , DenyPaymentRequest.class
                    , DeletePaymentRequest.class
                    , PaymentCreate.class
                    , UpdatePayment.class
                    , RetailCalendarInfoRequest.class
                    , DeleteRetailPayeeRequest.class
                    , UpdateMobileUserRequest.class
                    , DeleteRetailBatchRequest.class
                    , MobileUsersRequest.class
                    , CreateLoanTransfer.class
                    , LoanTransferUpdate.class
                    , DeleteLoanTransferTask.class
                    , CardUpdateRequest.class
                    , CardEnableRequest.class
                    , ToggleDebitCardRequest.class
                    , SetDebitCardCategoryLimitRequest.class
                    , ToggleDebitCardTask.class
                    , ToggleCardCategoryFilterRequest.class
                    , ToggleDebitCardCategoriesRequest.class
                    , RedeemRewardTask.class
                    , LoyaltySaveOfferRequest.class
                    , LoyaltyRemoveOfferRequest.class
                    , UpdateApprovable.class
                    , UpdateTransactionsRequest.class
                    , SetTransactionImageRequest.class
                    , RemoveTransactionImageRequest.class
                    , NewAccountsRequest.class
                    , StatementTask.class
                    , EformRequest.class));
}
