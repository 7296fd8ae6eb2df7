/*
 * Hosts the catalogue screens inside the navigation drawer and picks the starting content from the
 * stored user's role: steward and self dine-in users may jump to an order summary, a POS user with
 * a kept store opens the catalogue, and everyone else is sent to the store list. onActivityResult
 * handles a return from the no-internet screen, a store or order-type choice, a login and a
 * steward logout. The back-stack listener rebuilds the root fragment whenever the stack empties,
 * and on other changes updates the bottom cart bar, the drawer lock and the keyboard.
 * clearBackStack depends on that listener: popping everything triggers it, and it recreates the
 * root.
 */
package com.briravan.foodcart;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.briravan.foodcart.app.CatalogueSingleton;
import com.briravan.foodcart.constants.OrderType;
import com.briravan.foodcart.constants.RequestCodes;
import com.briravan.foodcart.constants.UserRoles;
import com.briravan.foodcart.dto.Store;
import com.briravan.foodcart.dto.User;
import com.briravan.foodcart.fragments.catelog.CartFragment;
import com.briravan.foodcart.fragments.catelog.MainFragment;
import com.briravan.foodcart.fragments.catelog.OrderSummary;
import com.briravan.foodcart.fragments.catelog.SearchFragment;
import com.briravan.foodcart.fragments.dinein.DineInSlots;
import com.briravan.foodcart.fragments.util.HomeFragment;
import com.briravan.foodcart.storage.UserStorage;
import com.briravan.foodcart.util.KeyBoardHide;
import com.briravan.foodcart.util.logging.LoggingWithTime;

public class MainActivity extends NavigationDrawer {
    private static final String TAG ="MAIN_ACTIVITY" ;
    /**
     * Same double-press exit window as the login screen: set on the first root back press and
     * cleared 2000 ms later.
     */
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * Holds an offer choice for fragments to read and write; this class only stores it.
     */
    private String selectedOffer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        long startTime = LoggingWithTime.startTime();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        User user = getStoredUser();
        if (user != null && (user.getUserRole().equals(UserRoles.STEWARD.name()) || user.getUserRole().equals(UserRoles.SELFDINEIN.name()))) {
            // Both hasExtra and a true value are needed, so a missing extra skips the summary.
            if(getIntent().hasExtra("PLACE_ORDER") && getIntent().getBooleanExtra("PLACE_ORDER", false)) {
                String orderID = getIntent().getStringExtra("STEWARD_ORDER_ID");
                if (orderID != null && !orderID.isEmpty()) {
                    proceedToSummary(orderID);
                }
            }
            // The default of true is never reached, because hasExtra is checked first; both inner
            // branches clear the back stack, whatever the order id.
            if(getIntent().hasExtra("OPEN_CATALOG") && getIntent().getBooleanExtra("OPEN_CATALOG", true)) {
                String orderID = getIntent().getStringExtra("STEWARD_ORDER_ID");
                if (orderID != null && !orderID.isEmpty()) {
                    clearBackStack();
                } else {
                    clearBackStack();
                }
            }
        } else if (user != null && user.getUserRole().equals(UserRoles.POS.name()) && getSelectedStore() != null) {
            // The counter orders at the device's kept store; without one it picks a store below.
            setSelectedOrderType(OrderType.POS, -1);
            clearBackStack();
        } else {
            // Reached with no stored user, with a POS user who has no kept store, and with any
            // other role.
            RequirementsActivity.startStoreListFragment(this, true);
        }
        LoggingWithTime.getRunDurnation(TAG, "onCreate", startTime);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        long startTime = LoggingWithTime.startTime();
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == NoInternetConnection.NO_INTERNET_CODE) {
            // Same rebuild as in LoginActivity, split into two commits. This requires a non-empty
            // back stack whose top entry name is also the fragment's tag.
            FragmentManager.BackStackEntry topEntry = getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1);
            Fragment fragment = getFragmentManager().findFragmentByTag(topEntry.getName());
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.detach(fragment);
            // Run on its own: batched with the attach, the detach would be dropped and nothing
            // rebuilt.
            transaction.commit();
            getFragmentManager().executePendingTransactions();
            transaction = getFragmentManager().beginTransaction();
            transaction.attach(fragment);
            transaction.commit();
        } else if(requestCode == RequestCodes.REQUIREMENTS_REQUEST_CODE) {
            // Both flags default to true when the extra is absent, so a bare result reloads and
            // filters.
            if(resultCode == RESULT_FIRST_USER) {
                boolean newMainFragment = data.getBooleanExtra("IS_RELOAD_REQUIRED", true);
                boolean filterProductsInMainFragment = data.getBooleanExtra("IS_FILTER_REQUIRED", true);
                // ORDER_TYPE must be present and name an OrderType constant, or valueOf throws; a
                // missing LOCATION_ID becomes -1.
                setSelectedOrderType(OrderType.valueOf(data.getStringExtra("ORDER_TYPE")), data.getLongExtra("LOCATION_ID", -1));
                setSelectedStore(data.<Store>getParcelableExtra("STEWARD_STORE"));
                // The cart count is refreshed before any fragment is rebuilt.
                updateCartCount();
                // When a reload is required one of the two tests always holds, since the order
                // type cannot be both STEWARD and SELFDINEIN, so the back stack is cleared; the
                // else branch runs only when no reload is required.
                if ((newMainFragment && !catalogue.getSelectedOrderType().equals(OrderType.STEWARD))){
                    clearBackStack();
                } else if((newMainFragment && !catalogue.getSelectedOrderType().equals(OrderType.SELFDINEIN))) {
                    clearBackStack();
                } else {
                    Log.v(TAG, "Same store selected or opening the app for the first time");
                    // An empty stack, as on first open, gets its root built here directly: the
                    // slot picker for reservations, the catalogue otherwise.
                    if (getFragmentManager().getBackStackEntryCount() == 0) {
                        if (getSelectedOrderType() == OrderType.RESERVATION) {
                            DineInSlots.getDineInSlotFragment(getFragmentManager());
                        } else {
                            MainFragment.createFragment(getFragmentManager());
                        }
                    } else if (filterProductsInMainFragment) {
                        // Products are refreshed only if MainFragment is the fragment currently in
                        // the frame; other screens are left alone.
                        Fragment fragment = getFragmentManager().findFragmentById(R.id.frame);
                        if (fragment instanceof MainFragment) {
                            MainFragment mainFragment = (MainFragment) fragment;
                            mainFragment.reloadProductsDisplay();
                        }
                    }
                }
            }
        } else if(resultCode == LoginActivity.RESULT_LOGIN) {
            User usr_user = UserStorage.getUser(this);
            // A user who turns out to be a steward or self dine-in user gets that order type with
            // no location (-1), no store, an empty cart and a fresh order id, then the app
            // restarts through SplashActivity, which routes by role.
            if (usr_user != null && usr_user.getUserRole().equals(UserRoles.STEWARD.name())) {
                this.getCatalogue().setSelectedOrderType(OrderType.STEWARD, -1);
                this.getCatalogue().setSelectedStore(null);
                this.getCart().clearCart();
                this.getCart().resetOrderId();
                startActivity(new Intent(this, SplashActivity.class));
                finishMainActivity();
            } else if(usr_user != null && usr_user.getUserRole().equals(UserRoles.SELFDINEIN.name())) {
                this.getCatalogue().setSelectedOrderType(OrderType.SELFDINEIN, -1);
                this.getCatalogue().setSelectedStore(null);
                this.getCart().clearCart();
                this.getCart().resetOrderId();
                startActivity(new Intent(this, SplashActivity.class));
                finishMainActivity();
            } else if(usr_user != null && usr_user.getUserRole().equals(UserRoles.POS.name())) {
                // The counter starts again at the device's kept store, not the customer's choice.
                this.getCatalogue().setSelectedStore(null);
                startActivity(new Intent(this, SplashActivity.class));
                finishMainActivity();
            } else {
                // A customer login keeps this screen and rebuilds its root.
                clearBackStack();
            }
        } else if(resultCode == LoginActivity.RESULT_LOGOUT_STEWARD) {
            // Closes this screen without setting a result.
            finish();
        }
        LoggingWithTime.getRunDurnation(TAG, "onActivityResult", startTime);
    }

    /**
     * A reservation's reschedule action (ReservationsAdapter) brings this screen back with the
     * reservation's id, number of people and store; the slot picker opens for it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents without DINEIN_ID change nothing; a missing NO_OF_SEATS is passed as 0.
        if (intent.hasExtra("DINEIN_ID")) {
            DineInSlots.getDineInSlotRescheduleFragment(getFragmentManager(), true, intent.getIntExtra("NO_OF_SEATS", 0), intent.getStringExtra("DINEIN_ID"), intent.getStringExtra("STORE_ID"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        // An open drawer is closed first and consumes the press.
        if (dl_drawerLayout.isDrawerOpen(Gravity.START)) {
            dl_drawerLayout.closeDrawers();
        } else {
            if (getFragmentManager().getBackStackEntryCount() > 1) {
                getFragmentManager().popBackStack();
            } else {
                // In steward and self dine-in modes the root back press hands control back to the
                // launching screen with RESULT_CANCELED, with no double-press check.
                if(getSelectedOrderType() == OrderType.STEWARD || getSelectedOrderType() == OrderType.SELFDINEIN) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    if (doubleBackToExitPressedOnce) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            finishAffinity();
                        } else {
                            System.exit(0);
                        }
                    } else {
                        this.doubleBackToExitPressedOnce = true;
                        Toast.makeText(this, "To exit, Click on the " + "\"Back Button\"" + " again", Toast.LENGTH_SHORT).show();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                doubleBackToExitPressedOnce = false;
                            }
                        }, 2000);
                    }
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void clearBackStack() {
        // Popping inclusively empties the stack, and the back-stack listener then builds the root.
        // An already empty stack fires no listener, so the root is built here.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            if (getSelectedOrderType() == OrderType.RESERVATION)
                DineInSlots.getDineInSlotFragment(getFragmentManager());
            else
                MainFragment.createFragment(getFragmentManager());
        }
    }

    @Override
    protected void setOnBackStackChange() {
        final FragmentManager manager = getFragmentManager();
        manager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                onResume();
                // The stack becomes empty after clearBackStack or a pop of the last entry; the
                // root chosen matches the one in clearBackStack.
                if (manager.getBackStackEntryCount() == 0) {
                    if (getSelectedOrderType() == OrderType.RESERVATION)
                        DineInSlots.getDineInSlotFragment(getFragmentManager());
                    else
                        MainFragment.createFragment(manager);
                } else {
                    Fragment fragment = manager.findFragmentById(R.id.frame);
                    // The cart bar shows only on screens that isCartBarScreen accepts and only
                    // while the cart quantity is above 0; a quantity of 0 hides it, and a negative
                    // quantity leaves it as it was.
                    if (isCartBarScreen(fragment)) {
                        if (getCart().getCartQty() == 0)
                            hideBottomCartLayout();
                        else if (getCart().getCartQty() > 0)
                            showBottomCartLayout();
                    } else {
                        hideBottomCartLayout();
                    }
                    // The drawer can be opened only while HomeFragment is on screen.
                    if (fragment instanceof HomeFragment) {
                        unlockNavigation();
                    } else {
                        lockNavigation();
                    }
                    // Leaving any screen other than search closes the soft keyboard.
                    if (!(fragment instanceof SearchFragment)) {
                        KeyBoardHide.hideKeyBoard(MainActivity.this);
                    }
                }
            }
        });
    }

    public CatalogueSingleton getCatalogue() {
        return catalogue;
    }


    public String getSelectedOffer() {
        return selectedOffer;
    }

    public void setSelectedOffer(String selectedOffer) {
        this.selectedOffer = selectedOffer;
    }

    /**
     * Applies the code to the cart fragment tagged "CART_FRAGMENT" with the stored user; a null
     * code, or no such fragment, is ignored.
     */
    public void onOfferSelected(String promoCode) {
        CartFragment cartFragment = (CartFragment) getFragmentManager().findFragmentByTag("CART_FRAGMENT");
        if (cartFragment != null && promoCode != null) {
            cartFragment.applyOffer(promoCode, getStoredUser());
        }
    }

    public void finishMainActivity() {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.bottom_exit);
    }

    /**
     * Opens the summary with the order type matching the user's role; other roles, and no user,
     * open nothing.
     */
    private void proceedToSummary(String orderId) {
        User usr = getStoredUser();
        if (usr != null && usr.getUserRole().equals(UserRoles.STEWARD.name())) {
            OrderSummary.createFragment(getFragmentManager(), orderId, OrderType.STEWARD.name(), null);
        } else if(usr != null && usr.getUserRole().equals(UserRoles.SELFDINEIN.name())) {
            OrderSummary.createFragment(getFragmentManager(), orderId, OrderType.SELFDINEIN.name(), null);
        }
    }
}
