/*
 * Android dashboard screen that shows the account details fragment inside an optional navigation
 * drawer and fills that drawer's sidebar menu. onContentReady sets the layout, registers the
 * activity as the counter dispatcher's listener and, on a fresh start, adds the fragment and
 * follows any post-login launch extras. onPostCreate then looks up the drawer views into the
 * shared fields, builds the toggle and marketing carousel and may lock the drawer closed.
 * onSessionStarted themes and populates the sidebar from those fields, so it needs onPostCreate to
 * have run first. onValueChanged refreshes the menu on counter changes, and onDestroy drops the
 * listener registration.
 */
package com.dortevik.app.dashboard;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.App;
import com.dortevik.pioneer.R;
import com.dortevik.widgets.CustomDrawerLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearSnapHelper;

import app.res.Analytics;
import app.shortcuts.FormSlot;
import app.account.Account;
import app.payments.model.alerts.Alert;
import app.ui.image.DrawableLoader;
import app.alias.ResourceProvider;
import app.api.request.LoyaltyLoginTask;
import app.accountdetails.transactions.AccountDetailsFragment;
import app.ui.base.BaseActivity;
import app.ui.base.SpringboardClickHandler;
import app.cache.counter.OnValueChangeListener;
import util.memory.MemoryUtil;
import app.marketing.ui.MarketingCarouselAdapter;
import app.navigation.config.AuxiliaryMenuAdapter;
import app.navigation.config.NavigationMenuConfig;
import app.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class DashboardActivity extends BaseActivity implements OnValueChangeListener {

    /**
     * Loads themed backgrounds into the sidebar and its header image.
     */
    public final DrawableLoader themeApplier = new DrawableLoader();
    /**
     * Pending-call flags and the two number strings below are only written to and read from the
     * saved instance state here, so they survive recreation unchanged.
     */
    public boolean samiHistoryCallPending;
    public boolean samiAccountCallPending;
    public AuxiliaryMenuAdapter menuAdapter;
    public ActionBarDrawerToggle drawerToggle;
    /**
     * Stays null when the layout has no drawer_layout view; every drawer method checks for that
     * before use.
     */
    public CustomDrawerLayout drawerLayout;
    public ViewGroup leftDrawer;
    public ImageView headerImage;
    public TextView lastLoginText;
    public ViewGroup menuContainer;
    public ListView dashboardMenuList;
    public String historyAcctNumber;
    public String accountCustNumber;

    /**
     * Things to invoke when a session is started
     */
    @Override
    public void onSessionStarted() {
        // Only set up the sidebar when the drawer isn't locked closed
        if (this.drawerLayout != null && !(this.drawerLayout.getDrawerLockMode(this.leftDrawer) == 1)) {

            // Shared resource provider used for sidebar text, colours, alignment and the greeting
            // name.
            final ResourceProvider resources = ResourceProvider.instance;

            // Apply themes for the menu items - text and icons
            this.themeApplier.loadBackground(this.leftDrawer, R.string.alias_sidebar_background_img, null);
            // Removes any click listener from the header image; only its background and content
            // description are set.
            this.headerImage.setOnClickListener(null);
            this.themeApplier.loadBackground(this.headerImage, R.string.alias_sidebar_menusectionheaderbackground_img, null);

            // Builds the visible message from the last-login label text and the configured last
            // login date, e.g. label plus " " plus the date.
            final StringBuilder lastLoginBuilder = new StringBuilder();
            StringUtils.appendText(resources, R.string.alias_sidebar_lastlogin_txt, lastLoginBuilder, " ");
            final String lastMessage = lastLoginBuilder.append(resources.config.lastLoginDate).toString();

            // The content description is prefixed with the greeting, the visible text is not
            String description = lastMessage;
            // With no source name, the description is just the visible message.
            if (resources.samiResources.sourceName != null) {
                description = resources.samiResources.sourceName + ". " + lastMessage;
            }

            this.headerImage.setContentDescription(description);

            this.lastLoginText.setText(lastMessage);
            StringUtils.applyTextColor(resources, R.string.alias_sidebar_last_login_color_txt, this.lastLoginText);

            // Adjust last login alignment
            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.lastLoginText.getLayoutParams();
            final int rule;
            // Maps the configured alignment value to a RelativeLayout rule: 0 aligns left, 1
            // centres, 2 aligns right, so a value of 2 gives ALIGN_PARENT_RIGHT. Any other value
            // throws and stops the sidebar setup.
            switch (resources.getInteger(R.string.alias_sidebar_lastloginalignment_txt)) {
                case 0: {
                    rule = RelativeLayout.ALIGN_PARENT_LEFT;
                    break;
                }
                case 1: {
                    rule = RelativeLayout.CENTER_IN_PARENT;
                    break;
                }

                case 2: {
                    rule = RelativeLayout.ALIGN_PARENT_RIGHT;
                    break;
                }
                default: {
                    throw new RuntimeException("Invalid value for last login alignment!");
                }
            }
            // The rule is added to the text view's existing layout params, then written back so
            // the layout picks up the change.
            layoutParams.addRule(rule, RelativeLayout.TRUE);
            this.lastLoginText.setLayoutParams(layoutParams);

            // Sidebar items and sections from the navigation config are merged into the single
            // list the adapter shows.
            final List<FormSlot> menuItems = FormSlot.mergeMatching(NavigationMenuConfig.sidebarItems, NavigationMenuConfig.sidebarSections);
            // Setup menu adapter
            this.menuAdapter = new AuxiliaryMenuAdapter(this, menuItems, App.instance.getListener().dispatcher);
            // Created only on this path, which is why onValueChanged checks menuAdapter for null.
            this.dashboardMenuList.setAdapter(this.menuAdapter);

            // separator
            final Integer separatorColor = ResourceProvider.instance.getColor(R.string.alias_sidebar_cellseparatorcolor_txt);
            // Without a configured colour the list keeps its default divider.
            if (separatorColor != null) {
                this.dashboardMenuList.setDivider(new ColorDrawable(separatorColor));
                this.dashboardMenuList.setDividerHeight(1);
            }

            // Pass item click event off to the springboard handler
            this.dashboardMenuList.setOnItemClickListener((final AdapterView<?> parent, final View view, final int position, final long id) -> {
                // check for non kill switched item
                if (view.getId() != -1) {
                    // The springboard handler resolves the tapped view into the screen to open.
                    new SpringboardClickHandler(DashboardActivity.this).onClick(view);
                }
            });

            // If there are no items in the menus hide the container
            this.menuContainer.setVisibility(((this.menuAdapter.getCount() > 0)) ? View.VISIBLE : View.GONE);

            // Runs only when the sidebar was set up, i.e. the drawer exists and is not locked
            // closed.
            loadSmartDashboard(null);
        }
    }

    /**
     * Closes the drawer if it is open
     */
    public void closeDrawer() {
        // Null-safe, so it can be called when the layout has no drawer.
        final boolean isOpen = (this.drawerLayout != null && this.drawerLayout.isDrawerOpen(this.leftDrawer));
        if (isOpen) {
            this.drawerLayout.closeDrawer(this.leftDrawer);
        }
    }

    @Override
    public void onResult(final int requestCode, final int resultCode, final Bundle data) {
        // Only request code 8807 is handled; other request codes and other result codes leave the
        // account unchanged.
        super.onResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Result 200 stores only the token; result 201 also stores the stamp read from the
            // result bundle's EXTRA_TEXT.
            case 8807: {
                switch (resultCode) {
                    case 200:
                        Account.getInstance().token = "200";
                        break;
                    case 201: {
                        final String stamp = data.getString(Intent.EXTRA_TEXT);

                        Account.getInstance().token = "201";
                        Account.getInstance().stamp = stamp;
                        break;
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onContentReady(final Bundle savedState) {
        // layout
        setContentView((R.layout.dashboard));

        // register controller
        App.instance.getListener().dispatcher.setListener(this);

        // Display size and density are recorded only when this feature flag is on.
        if (ResourceProvider.instance.getBoolean(R.string.alias_is_vertifi_enabled, false)) {
            final Display display = ((WindowManager) App.instance.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Example: a 1080x2340 display stores passes 1080 and lastSize 2340; a 2340x1080
            // reading is swapped to the same values.
            final Point size = StringUtils.getDisplaySize(display);
            // Store the display size with the shorter side first
            MemoryUtil.passes = size.x;
            MemoryUtil.lastSize = size.y;
            if (MemoryUtil.passes > MemoryUtil.lastSize) {
                final int passes = MemoryUtil.passes;
                MemoryUtil.passes = MemoryUtil.lastSize;
                MemoryUtil.lastSize = passes;
            }
            final DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            // Density is the display's scale factor, e.g. 3.0 on a 480 dpi screen.
            MemoryUtil.ratio = metrics.density;
        }

        // Check if we're being restored from a previous state
        if (savedState != null) {
            // On restore the fragment manager recreates the existing fragment, so adding it again
            // would duplicate it; this also skips the loyalty login, the launch extras and the
            // analytics call.
            return;
        }

        // Create account view fragment
        final AccountDetailsFragment accountDetailsFragment = new AccountDetailsFragment();

        // Check for buzz points login
        if (ResourceProvider.instance.getBoolean(R.string.alias_is_buzz_points_enabled, false)) {
            // Loyalty login is requested only when the buzz points flag is on.
            getCallManager().loadRequest(false, new LoyaltyLoginTask(), true);
        }

        // Grab a fragment transaction
        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        // Add the fragment to the content frame
        fragmentTransaction
                .add(R.id.content_frame, accountDetailsFragment, AccountDetailsFragment.TAG);

        // Commit the transaction
        fragmentTransaction.commit();

        // If there's an activity from a shortcut to launch after login:
        if (getIntent().getStringExtra("com.dortevik.intent.extra.ACTIVITY_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN") != null) {
            // Starts as this class, so if the named class is not found a new dashboard is launched
            // in its place.
            Class<?> nextActivityClass = DashboardActivity.class;
            try {
                String className = getIntent().getStringExtra("com.dortevik.intent.extra.ACTIVITY_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN");
                // Find the activity to launch
                nextActivityClass = Class.forName(className);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            // Only the screen title extra is carried over to the launched activity.
            final Intent nextActivityIntent = new Intent(this, nextActivityClass);
            if (getIntent().hasExtra("com.dortevik.extra.SCREEN_TITLE"))
                nextActivityIntent.putExtra("com.dortevik.extra.SCREEN_TITLE",
                        getIntent().getStringExtra("com.dortevik.extra.SCREEN_TITLE"));
            // Calls the parent startActivity directly, bypassing any override in this class.
            super.startActivity(nextActivityIntent);

        } else { // If there's no activity to launch, check for a screen to launch:
            // The post-login fragment extra takes precedence; the shortcut fragment extra is read
            // only when it is absent.
            String fragmentToLaunchAfterLogin = getIntent().getStringExtra("com.dortevik.intent.extra.FRAGMENT_TO_LAUNCH_AFTER_LOGIN");
            if(fragmentToLaunchAfterLogin == null)
                fragmentToLaunchAfterLogin = getIntent().getStringExtra("com.dortevik.intent.extra.FRAGMENT_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN");
            if(fragmentToLaunchAfterLogin != null)
                this.showNamedFragment(fragmentToLaunchAfterLogin, null);
        }

        // Send analytics
        Analytics.setupActionBar(this, null, false);
    }

    @Override
    public void onDestroy() {
        // Call parent
        super.onDestroy();

        // Clear the registered counter listener
        final WeakReference<OnValueChangeListener> callbackRef = App.instance.getListener().dispatcher.listener;
        // Clears the reference only if it still points at this activity, so a newer dashboard that
        // registered itself afterwards keeps its registration.
        if (callbackRef != null && callbackRef.get() == this) {
            callbackRef.clear();
        }
    }

    /**
     * onPostCreate() is called after onRestoreInstanceState, so the views set up here
     * are initialized after the previous state of the activity is restored.
     */
    @Override
    public void onPostCreate(final Bundle savedState) {
        // All drawer fields are assigned here, after the parent call and after any state restore.
        super.onPostCreate(savedState);

        // Initialize drawer
        this.drawerLayout = (CustomDrawerLayout) this.findViewById((R.id.drawer_layout));

        // Only set up the drawer if the layout has one
        if (this.drawerLayout != null) {

            // Setup drawer toggle
            this.drawerToggle = new ActionBarDrawerToggle(this, this.drawerLayout,
                                                               R.string.global_drawer_open, R.string.global_drawer_close) {
                // When the drawer opens...
                @Override
                public void onDrawerOpened(final View drawerView) {

                    // Clear focus from the search view
                    final AccountDetailsFragment fragment =
                            ((AccountDetailsFragment) getSupportFragmentManager().findFragmentByTag(AccountDetailsFragment.TAG));

                    // Guard against the fragment not being found
                    if (fragment != null && fragment.searchView != null) {
                        fragment.searchView.clearFocus();
                    }

                    // Invalidate layout so we rebuild the action bar
                    invalidateOptionsMenu();
                }


                // When the drawer closes...
                @Override
                public void onDrawerClosed(final View drawerView) {
                    // Invalidate the current layout, this causes a rebuild
                    // of the ActionBar
                    invalidateOptionsMenu();
                }
            };

            // Attach the toggle and sync its indicator with the drawer state
            this.drawerLayout.addDrawerListener(this.drawerToggle);
            // syncState matches the toggle's indicator to whether the drawer is currently open.
            final ActionBarDrawerToggle toggle = this.drawerToggle;
            toggle.syncState();

            // Invisible view carrying the drawer content descriptions
            final View mobileLayerMode = new View(this);
            mobileLayerMode.setVisibility(View.INVISIBLE);

            mobileLayerMode.setContentDescription(ResourceProvider.instance.getText(R.string.alias_global_drawer_open));
            mobileLayerMode.setContentDescription(ResourceProvider.instance.getText(R.string.alias_global_drawer_close));


            // Forward touch events to the marketing carousel
            this.drawerLayout.setInterceptTouchEventChildId(R.id.marketing_message_container);

            // The remaining sidebar views are found inside the left drawer, so onSessionStarted
            // depends on these lookups having run.
            this.leftDrawer = (ViewGroup) drawerLayout.findViewById(R.id.left_drawer);

            // Set theme on menu
            this.headerImage = (ImageView) this.leftDrawer.findViewById(R.id.dashboardmenu_header_image);
            this.lastLoginText = (TextView) this.leftDrawer.findViewById(R.id.dashboardmenu_last_login);
            this.menuContainer = (ViewGroup) this.leftDrawer.findViewById(R.id.dashboardmenu_container);
            this.dashboardMenuList = (ListView) this.menuContainer.findViewById(R.id.dashboardmenu);

            // initialize the marketing carousel
            final RecyclerView recyclerView = (RecyclerView) leftDrawer.findViewById(R.id.marketing_message_container);
            // The carousel shows the campaigns' sidebar-placement alerts.
            MarketingCarouselAdapter marketingAdapter = new MarketingCarouselAdapter(ResourceProvider.instance.samiResources.campaigns.getAlerts(Alert.Placement.SIDEBAR, false));
            recyclerView.setAdapter(marketingAdapter);
            // The snap helper makes the carousel settle on one item after a fling.
            LinearSnapHelper helper = new LinearSnapHelper();
            helper.attachToRecyclerView(recyclerView);

            // Show the carousel only when it has items and the device isn't in landscape
            if (recyclerView.getAdapter().getItemCount() > 0 && getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.GONE);
            }

            // Lock the drawer closed unless this is the initial activity
            if (!getIntent().getBooleanExtra("com.dortevik.global.extra.INITIAL_ACTIVITY", false)) {
                // Unless launched as the initial activity, the drawer is locked closed, which also
                // makes onSessionStarted skip the sidebar setup.
                this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
            // Marks the drawer layout itself as not important for accessibility.
            this.drawerLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Shows the sign-up success dialog when the start-screen flag is set on the launch intent.
        if (this.getIntent().getBooleanExtra("com.dortevik.extra.STARTSCREEN_TELVILIA_WARNING", false)) {
            final String username = Account.getInstance().email;

            // Resets the flag on the intent so later resumes of this activity do not show the
            // dialog again.
            this.getIntent().putExtra("com.dortevik.extra.STARTSCREEN_TELVILIA_WARNING", false);

            // The success message has the account email appended directly after the configured
            // text.
            this.showMessageDialog(ResourceProvider.instance.getText(R.string.alias_sidebar_buzz_points_txt), ResourceProvider
                    .instance.getText(R.string.alias_buzz_points_sign_up_success_message_txt) + username);
        }

    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {

        // Call parent
        super.onSaveInstanceState(outState);

        // These four keys must match the ones read back in onRestoreInstanceState.
        outState.putString("com.dortevik.extra.ACCOUNT_CUST_NUMBER", this.accountCustNumber);
        outState.putString("com.dortevik.extra.HISTORY_ACCT_NUMBER", this.historyAcctNumber);
        outState.putBoolean("com.dortevik.extra.SAMI_ACCOUNT_CALL_PENDING", this.samiAccountCallPending);
        outState.putBoolean("com.dortevik.extra.SAMI_HISTORY_CALL_PENDING", this.samiHistoryCallPending);

    }

    @Override
    public void onValueChanged(final int previousValue, final int newValue) {
        // menuAdapter is only created in onSessionStarted when the drawer is
        // present and not locked closed.
        if (this.menuAdapter != null) {
            // Redraws the sidebar rows so they reflect the new counter value; the values
            // themselves are not used.
            this.menuAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only otherwise takes the normal back action.
        final boolean isOpen = (this.drawerLayout != null && this.drawerLayout.isDrawerOpen(this.leftDrawer));
        if (isOpen) {
            this.drawerLayout.closeDrawer(this.leftDrawer);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Ctrl+M toggles the drawer
     */
    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        switch (keyCode) {
            // The M key is always consumed here, even without Ctrl, so it never reaches the parent
            // handler; with Ctrl it opens or closes the drawer when one exists.
            case KeyEvent.KEYCODE_M: {
                if (event.isCtrlPressed()) {
                    final boolean isOpen = (this.drawerLayout != null && this.drawerLayout.isDrawerOpen(this.leftDrawer));
                    if (isOpen) {
                        this.drawerLayout.closeDrawer(this.leftDrawer);
                    } else if (this.drawerLayout != null && !this.drawerLayout.isDrawerOpen(this.leftDrawer)) {
                        this.drawerLayout.openDrawer(this.leftDrawer);
                    }
                }
                return true;
            }

        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // If the drawer toggle was used to select the item...
        if (this.drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        // Otherwise let the default action bar selection
        // handler receive the selected item
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Adds nothing to the parent's menu preparation.
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {

        // Call parent
        super.onRestoreInstanceState(savedInstanceState);

        // Reads the keys written in onSaveInstanceState; boolean keys that are missing read as
        // false and missing strings as null.
        this.accountCustNumber = savedInstanceState.getString("com.dortevik.extra.ACCOUNT_CUST_NUMBER");
        this.historyAcctNumber = savedInstanceState.getString("com.dortevik.extra.HISTORY_ACCT_NUMBER");
        this.samiAccountCallPending = savedInstanceState.getBoolean("com.dortevik.extra.SAMI_ACCOUNT_CALL_PENDING");
        this.samiHistoryCallPending = savedInstanceState.getBoolean("com.dortevik.extra.SAMI_HISTORY_CALL_PENDING");

    }

}
