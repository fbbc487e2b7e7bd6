package app.ui.host;

import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

/**
 * Base of the app's activities: an AppCompat activity whose lifecycle drives its Rx
 * subscriptions.
 */
public abstract class HostActivity extends RxAppCompatActivity {
}
