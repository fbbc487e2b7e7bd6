/*
 * Reacts to a SamiData result by starting up to two requests, each on its own new RequestFragment.
 * An accounts request runs when enabled is true. A transactions request for the key runs when
 * visible is true and a key is present.
 */
package app.ui.base;

import app.shortcuts.SamiData;
import app.api.request.AccountsRequest;
import app.api.request.TransactionsTask;
import app.sami.task.RequestFragment;

public class DataDialogHandler
implements ResultCallback {
   @Override
   public void onResult(SamiData result) {
      if (result.enabled) {
         new app.sami.task.RequestFragment().loadRequest(false, new AccountsRequest(), true);
      }
      if (result.visible && result.key != null) {
         String key = result.key;
         new app.sami.task.RequestFragment().loadRequest(false, new TransactionsTask(key, 20, 0, null, null, null, null, null, false), true);
      }
   }
}
