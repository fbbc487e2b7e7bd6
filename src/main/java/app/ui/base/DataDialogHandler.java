package app.ui.base;

import app.shortcuts.SamiData;
import app.api.request.AccountsRequest;
import app.api.request.TransactionsTask;
import app.sami.task.RequestFragment;

public class DataDialogHandler
implements ResultCallback {
   @Override
   public void onResult(SamiData settings2) {
      if (settings2.enabled) {
         new app.sami.task.RequestFragment().loadRequest(false, new AccountsRequest(), true);
      }
      if (settings2.visible && settings2.key != null) {
         String key = settings2.key;
         // Transactions need an account key, so a visible entry without one loads nothing.
         new app.sami.task.RequestFragment().loadRequest(false, new TransactionsTask(key, 20, 0, null, null, null, null, null, false), true);
      }
   }
}
