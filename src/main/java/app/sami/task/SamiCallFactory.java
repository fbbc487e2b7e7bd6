/*
 * Turns a call name into a new SamiCall instance for that request type. Each name maps to one
 * concrete request class, and each call returns a fresh object.
 */
package app.sami.task;

import com.dortevik.annotations.exception.FactoryNotSupportedException;

import app.api.request.A2aTransfersRequest;
import app.api.request.AccountsRequest;
import app.api.request.ApprovablesRequest;
import app.api.request.BankCardsRequest;
import app.api.request.BillPayOptionsRequest;
import app.api.request.BillPaymentsRequest;
import app.api.request.BillPaymentsRequest2;
import app.api.request.FicoScoreRequest;
import app.api.request.LoadAccountsRequest;
import app.api.request.LoanTransfersRequest;
import app.api.request.P2pPaymentsRequest;
import app.api.request.RdcsListRequest;
import app.api.request.TransfersRequest;
import app.api.request.WidgetConfigRequest;

/**
 * Factory for creating SamiCalls
 */
public final class SamiCallFactory
{
  /**
   * Both dotted class-style names and the listed call names are accepted; a null name throws
   * NullPointerException from the string switch.
   */
  public SamiCall create(final String name)
  {
    switch (name)
    {
      // Two names lead to AccountsRequest, so either spelling yields the same request type.
      case "app.api.request.AccountsRequest":
      case "com.dortevik.sami.calls.AccountDetailsCalls.ListAccounts":
        return new AccountsRequest();
      case "com.dortevik.sami.calls.BillPayCalls.ListPayments":
        return new BillPayOptionsRequest();
      case "com.dortevik.sami.calls.BillPayIpayCalls.LoadPayments":
        return new BillPaymentsRequest2();
      case "com.dortevik.sami.calls.TorvaVikCalls.LoadBundle":
        return new BillPaymentsRequest();
      case "com.dortevik.sami.calls.CustomerToCustomerCalls.LoadBundle":
        return new LoadAccountsRequest();
      case "com.dortevik.sami.calls.FullPersonToPersonCalls.LoadBundle":
        return new P2pPaymentsRequest();
      case "com.dortevik.sami.calls.ApprovalsCalls.ListApprovals":
        return new ApprovablesRequest();
      case "com.dortevik.sami.calls.FicoCalls.LoadScore":
        return new FicoScoreRequest();
      case "com.dortevik.sami.calls.AccountToAccountCalls.LoadAll":
        return new A2aTransfersRequest();
      case "com.dortevik.sami.calls.TransfersCalls.LoadHistory":
        return new TransfersRequest();
      case "com.dortevik.sami.calls.DepositsCalls.ListDeposits":
        return new RdcsListRequest();
      case "com.dortevik.sami.calls.LegacyCardsCalls.LoadCards":
        return new BankCardsRequest();
      case "com.dortevik.sami.calls.LoansCalls.LoadHistory":
        return new LoanTransfersRequest();
      // smart dashboard
      case "com.dortevik.sami.calls.SmartDashboardCalls.LoadConfiguration":
        return new WidgetConfigRequest();
      // Any name not listed fails loudly with FactoryNotSupportedException instead of returning
      // null, so adding a request type needs a new case here.
      default:
        throw new FactoryNotSupportedException("SamiCallFactory", name);
    }
  }
}
