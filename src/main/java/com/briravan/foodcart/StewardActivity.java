/*
 * Hosts the steward's screens. On create it shows either the store and order-type selection flow
 * or the dashboard fragment, and it forwards order-notification broadcasts to a
 * NotificationFragment in the frame. It keeps an in-memory snapshot of tables and dine-in orders,
 * which setTableOrders replaces as a whole. MainActivity is opened with the current orderId, and a
 * returned ORDER_ID removes that order from the maps, the cart and StewardStorage.
 * updateCacheAndSync copies a stored order's products into the cart, sends the cart through
 * CreateModifyOrder, and asks the dashboard to reload when that succeeds.
 */
package com.briravan.foodcart;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.briravan.foodcart.app.CartSingleton;
import com.briravan.foodcart.app.CatalogueSingleton;
import com.briravan.foodcart.app.ConfigSingleton;
import com.briravan.foodcart.asynctasks.CreateModifyOrder;
import com.briravan.foodcart.constants.DineInStatus;
import com.briravan.foodcart.constants.OrderType;
import com.briravan.foodcart.constants.RequestCodes;
import com.briravan.foodcart.constants.UserRoles;
import com.briravan.foodcart.dto.OrderDineIn;
import com.briravan.foodcart.dto.OrderProduct;
import com.briravan.foodcart.dto.OrderstatusButtons;
import com.briravan.foodcart.dto.Store;
import com.briravan.foodcart.dto.TableDineIn;
import com.briravan.foodcart.dto.User;
import com.briravan.foodcart.dto.UserConfig;
import com.briravan.foodcart.fragments.NotificationFragment;
import com.briravan.foodcart.fragments.steward.StewardDashboardFragment;
import com.briravan.foodcart.storage.StewardStorage;
import com.briravan.foodcart.storage.UserStorage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StewardActivity extends NavigationDrawer {

    private static final String TAG ="STEWARD_ACTIVITY";
    /**
     * Action the receiver registered in onCreate listens for. ORDER_ID and ORDER_STATUS are the
     * extras it reads, and ORDER_ID is also the result extra read back from MainActivity.
     */
    public static final String ORDER_NOTIFICATION_ACTION = "ORDER_NOTIFICATION_ACTION";
    public static final String ORDER_ID = "ORDER_ID";
    public static final String ORDER_STATUS = "ORDER_STATUS";

    //fields used for managing the various sales orders
    private HashMap<String, OrderDineIn> ordersMap = null;
    public TableDineIn tableDineIn;
    /**
     * These collections stay null until setTableOrders first runs. While they are null, the
     * getters below hand out a new empty collection, so anything written into that result is not
     * kept.
     */
    private HashMap<String, TableDineIn> tablesMap = null;
    /**
     * Keyed by table id with the order id as value; removePlacedOrder searches it by value, not by
     * key.
     */
    private HashMap<String,String> tableIdOrderIdMap = null;
    private List<TableDineIn> tables = null;
    private NotificationReceiver notificationReceiver;
    private CatalogueSingleton catalogueSingleton = CatalogueSingleton.getCatalogueSingleton();
    public CatalogueSingleton getCatalogueSingleton() {
        return catalogueSingleton;
    }


    // these fields are to set actions/params for opening MainActivity
    public static final String STEWARD_MAIN_ACTION_OPEN_CATALOG = "OPEN_CATALOG";
    public static final String STEWARD_MAIN_ACTION_PLACE_ORDER = "PLACE_ORDER";
    public static final String STEWARD_ORDER_ID = "STEWARD_ORDER_ID";
    private static final String STEWARD_TABLE_ID = "STEWARD_TABLE_ID";
    /**
     * Current order id, sent to MainActivity as STEWARD_ORDER_ID. When it is null or empty,
     * updateCacheAndSync clears the cart's order id instead of loading an order.
     */
    public String orderId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        catalogueSingleton.getSelectedStore();

        // The base onReceive does nothing. This override forwards a broadcast only when both
        // extras are present and the frame holds a NotificationFragment; any other broadcast is
        // dropped.
        notificationReceiver = new NotificationReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                String order_id = intent.getStringExtra(ORDER_ID);
                String order_status = intent.getStringExtra(ORDER_STATUS);
                if (order_id != null && order_status != null) {
                    Fragment fragment = getFragmentManager().findFragmentById(R.id.frame);
                    if (fragment != null && fragment instanceof NotificationFragment) {
                        ((NotificationFragment)fragment).addNewOrUpdateOrder(order_id, order_status);
                    }
                }
            }
        };

        // If either the order type or the store is missing, the store list is opened instead. Its
        // answer returns through REQUIREMENTS_REQUEST_CODE in onActivityResult.
        if (catalogueSingleton.getSelectedOrderType()==null || catalogueSingleton.getSelectedStore()==null) {
            RequirementsActivity.startStoreListFragment(this, true);
        } else {
            StewardDashboardFragment.createStewardDashboardFragment(getFragmentManager());
        }

        IntentFilter notificationFilter = new IntentFilter();
        notificationFilter.addAction(ORDER_NOTIFICATION_ACTION);
        // Registered here and unregistered in onDestroy; the two calls must stay paired in these
        // callbacks.
        registerReceiver(notificationReceiver, notificationFilter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(notificationReceiver);
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {

        // layoutResID is ignored, so whatever layout a caller passes, activity_steward is the one
        // inflated.
        super.setContentView(R.layout.activity_steward);
        super.hideBottomCartLayout();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Detaching and reattaching the top back-stack fragment rebuilds its view, so the screen
        // reloads after the no-internet screen returns. This needs at least one back-stack entry
        // whose name is its fragment's tag.
        if (requestCode == NoInternetConnection.NO_INTERNET_CODE) {
            android.app.FragmentManager.BackStackEntry topEntry = getFragmentManager().
                    getBackStackEntryAt(getFragmentManager().getBackStackEntryCount()-1);

            android.app.Fragment fragment = getFragmentManager().findFragmentByTag(topEntry.getName());
            android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.detach(fragment);
            // Run on its own: batched with the attach, the detach would be dropped and nothing
            // rebuilt.
            ft.commit();
            getFragmentManager().executePendingTransactions();
            ft = getFragmentManager().beginTransaction();
            ft.attach(fragment);
            ft.commit();
        } else if (requestCode == LoginActivity.LOGIN_REQUEST_CODE && resultCode == LoginActivity.RESULT_LOGOUT_STEWARD) {
            // A steward logout ends this activity.
            finish();
        } else if (requestCode == LoginActivity.LOGIN_REQUEST_CODE && resultCode == LoginActivity.RESULT_LOGIN) {
            // After a fresh login, any user whose role is neither steward nor self dine-in is sent
            // back to SplashActivity.
            User userObj = UserStorage.getUser(StewardActivity.this);
            if (userObj == null || (!userObj.getUserRole().equals(UserRoles.STEWARD.name()) &&  !userObj.getUserRole().equals(UserRoles.SELFDINEIN.name()))) {
                startActivity(new Intent(StewardActivity.this, SplashActivity.class));
                finish();
            }
        } else if (requestCode == RequestCodes.REQUIREMENTS_REQUEST_CODE) {
            // RESULT_FIRST_USER means a selection was made. ORDER_TYPE must be the name of an
            // OrderType, or valueOf throws.
            if (resultCode == RESULT_FIRST_USER) {
                setSelectedOrderType(OrderType.valueOf(data.getStringExtra("ORDER_TYPE")),-1L);
                setSelectedStore(data.getParcelableExtra("STEWARD_STORE"));
                StewardDashboardFragment.createStewardDashboardFragment(getFragmentManager());
            } else {
                // Any other result empties the back stack, and the back-stack listener then
                // recreates the dashboard once the count reaches zero.
                clearBackStack();
            }
        } else if (requestCode == RequestCodes.MAIN_ACTIVITY_REQUEST_CODE
                && data!=null
                && resultCode == 1000
                && data.getStringExtra(ORDER_ID)!=null
                && !data.getStringExtra(ORDER_ID).isEmpty()) {

            // got to steward activity from MainActivity after placing order for table dine-in
            removePlacedOrder(data.getStringExtra(ORDER_ID));
            // Emptying the stack lets the back-stack listener put the dashboard back.
            clearBackStack();
        }

    }

    public Map<String, TableDineIn> getTablesMap() {
        return (tablesMap==null)?new HashMap<String, TableDineIn>():tablesMap;
    }

    public Map<String,String> getTableIdOrderIdMap() {
        return  (tableIdOrderIdMap == null)? new HashMap<String, String>(): tableIdOrderIdMap;
    }

    public Map<String, OrderDineIn> getOrdersMap() {
        return (ordersMap==null)?new HashMap<String, OrderDineIn>():ordersMap;
    }

    public List<TableDineIn> getTables() {
        return (tables==null)?new ArrayList<TableDineIn>():tables;
    }

    /**
     * Clears and refills the existing collections rather than replacing them, so collections
     * handed out earlier by the getters see the new contents. All four arguments must be non-null,
     * or addAll or putAll throws. The list takes the set's iteration order.
     */
    public void setTableOrders(Map<String, TableDineIn> tables_id_map, Map<String, OrderDineIn> orders_id_map, Set<TableDineIn> tables, Map<String, String> table_orderId_map) {

        if (this.tables==null) {
            this.tables = new ArrayList<>();
        } else {
            this.tables.clear();
        }
        if (this.ordersMap==null){
            this.ordersMap = new HashMap<>();
        } else {
            this.ordersMap.clear();
        }
        if (this.tablesMap==null) {
            this.tablesMap = new HashMap<>();
        } else {
            this.tablesMap.clear();
        }
        if (this.tableIdOrderIdMap==null) {
            this.tableIdOrderIdMap = new HashMap<>();
        } else {
            this.tableIdOrderIdMap.clear();
        }

        this.tables.addAll(tables);
        this.tablesMap.putAll(tables_id_map);
        this.ordersMap.putAll(orders_id_map);
        this.tableIdOrderIdMap.putAll(table_orderId_map);
    }

    /**
     * Started from the given fragment so that the result is routed to that fragment; this overload
     * takes support-library fragments and the next one takes framework fragments.
     */
    public void startMainActivityForTable(android.support.v4.app.Fragment fragment) {
        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        Bundle b = new Bundle();
        b.putBoolean(STEWARD_MAIN_ACTION_OPEN_CATALOG, true);
        b.putString(STEWARD_ORDER_ID, getOrderId());
        i.putExtras(b);
        fragment.startActivityForResult(i, RequestCodes.MAIN_ACTIVITY_REQUEST_CODE);
        overridePendingTransition(R.anim.bottom_enter, R.anim.fade_out);
    }

    public void startMainActivityForTable(Fragment fragment) {
        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        Bundle b = new Bundle();
        b.putBoolean(STEWARD_MAIN_ACTION_OPEN_CATALOG, true);
        b.putString(STEWARD_ORDER_ID, getOrderId());
        i.putExtras(b);
        fragment.startActivityForResult(i, RequestCodes.MAIN_ACTIVITY_REQUEST_CODE);

        overridePendingTransition(R.anim.bottom_enter, R.anim.fade_out);

    }

    /**
     * activityContext is used only to build the intent. startActivityForResult is called on this
     * activity, so the result reaches the MAIN_ACTIVITY_REQUEST_CODE branch of onActivityResult.
     */
    public void startMainActivityForOrderSummary(Activity activityContext) {

        Intent i = new Intent(activityContext, MainActivity.class);
        Bundle b = new Bundle();
        b.putBoolean(STEWARD_MAIN_ACTION_PLACE_ORDER, true);
        b.putString(STEWARD_ORDER_ID, getOrderId());
        i.putExtras(b);
        startActivityForResult(i, RequestCodes.MAIN_ACTIVITY_REQUEST_CODE);
        overridePendingTransition(R.anim.right_to_left_enter, R.anim.fade_out);
    }

    public TableDineIn getTableDineIn() {
        return tableDineIn;
    }
    public void setTableDineIn(TableDineIn tableDineIn) {
        this.tableDineIn = tableDineIn;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderID(String orderId) {
        this.orderId = orderId;
    }
    public void updateOrderProductLists() {

    }

    public void updateOrderProductLists(OrderDineIn order) {

    }

    /**
     * Returns null when the maps were never set or the id is absent.
     */
    public OrderDineIn getOrderDineInByOrderId(String orderId) {

        return (ordersMap==null)?null:ordersMap.get(orderId);
    }

    /**
     * The maps change only when the order is in ordersMap and is also some table's value. Only the
     * first matching table is removed. The break also ends the keySet loop right after the
     * removal, since continuing it would throw ConcurrentModificationException. For example, with
     * {T1→O7, T2→O9}, removing O7 drops T1 and stops. The cart is cleared only if it holds this
     * order id, while the StewardStorage removal runs in every case.
     */
    public void removePlacedOrder(String orderId) {

        OrderDineIn orderDineIn = getOrderDineInByOrderId(orderId);
        if (orderDineIn != null && tableIdOrderIdMap.containsValue(orderId)) {
            if (orderId!=null && ordersMap.containsKey(orderId)) {
                ordersMap.remove(orderId);
            }
            for(String tableId: tableIdOrderIdMap.keySet()) {
                String order_id = tableIdOrderIdMap.get(tableId);
                if (order_id!= null && order_id.equals(orderId)) {
                    tableIdOrderIdMap.remove(tableId);
                    break;
                }
            }
        }

        if (getCart().getOrderId()!=null && orderId!=null && getCart().getOrderId().equals(orderId)) {
            getCart().clearCart();
            getCart().resetOrderId();
        }

        StewardStorage.removeOrderDineIn(StewardActivity.this, orderId);
    }

    /**
     * Builds an INPROGRESS dine-in order from the current order id, store, order type, cart table
     * number and stored user. The order is persisted to StewardStorage only and is not put into
     * ordersMap.
     */
    public void createOrderFromCart() {

        if (ordersMap == null) {
            ordersMap = new HashMap<>();
        }
        OrderDineIn orderDineIn = new OrderDineIn();
        orderDineIn.setOrderId(getOrderId());
        orderDineIn.setStore(catalogue.getSelectedStore());
        orderDineIn.setOrderType(getSelectedOrderType().name());
        orderDineIn.setTableId(getCart().getTableNo());
        orderDineIn.setUserprofile(getStoredUser().getUserprofile());
        orderDineIn.setOrderStatus(DineInStatus.INPROGRESS.name());

        StewardStorage.putOrderDineIn(this, orderDineIn);
    }

    /**
     * Each product is added once per unit of quantity. Its comma-separated addon ids become the
     * topping set, so "12,15" with quantity 3 makes three addProductToCart calls with {"12","15"}.
     * The remote sync runs even when no order was loaded.
     */
    public void updateCacheAndSync() {

        if (getOrderId() == null || getOrderId().isEmpty()) {
            if (getCart().getOrderId() != null) {
                getCart().setOrderId(null);
            }
        } else {
            OrderDineIn orderDineIn = getOrderDineInByOrderId(getOrderId());

            if (orderDineIn != null) {
                for (OrderProduct orderProduct: orderDineIn.getProducts()) {
                    Set<String> toppings = new HashSet<>();
                    if (orderProduct.getAddonIds()!=null && !orderProduct.getAddonIds().isEmpty()) {
                        toppings.addAll(Arrays.asList(orderProduct.getAddonIds().split(",")));
                    }
                    for (int i=0; i<orderProduct.getQuantity(); i++) {
                        getCart().addProductToCart(orderProduct.getStoreProduct().getProductView().getProductId(),
                                toppings, orderProduct.getCustomizeMessage(), orderProduct.getProductStatus());
                    }
                }
            }
        }

        syncWithRemoteCart();

    }

    /**
     * Needs a stored user, a selected store and an order type; if any of them is missing, only a
     * log line and a toast result.
     */
    private void syncWithRemoteCart() {

        CatalogueSingleton catalogue = getCatalogueSingleton();
        CartSingleton cart = getCart();
        User user = getStoredUser();
        Store store = catalogue.getSelectedStore();
        OrderType orderType = catalogue.getSelectedOrderType();

        if (user != null && store != null && orderType != null) {
            String userAccId = user.getUserAccountId();
            String storeId = store.getStoreId();
            long localityId = getSelectedLocalityId();
            Set<String> offersSet = cart.getAppliedOffers();
            long deliveryTime = store.getWaitingTime();
            long now = new Date().getTime();
            // Current time in milliseconds plus the store's waiting time, added without
            // conversion; deliveryTime is the waiting time alone.
            long pickupTime = store.getWaitingTime() + now;

            // Runs on the thread-pool executor, so it does not wait behind other AsyncTasks on the
            // default serial executor.
            new CreateModifyOrder(StewardActivity.this, cart, userAccId, storeId, orderType, localityId,
                    null, offersSet, deliveryTime, pickupTime) {

                @Override
                protected void onPostExecute(Map<String, String> result) {

                    // A non-null result must carry STORESTATUSCODE as a numeric string within
                    // short range, or parseShort throws. On success the updated store goes back
                    // into the catalogue, the local cart is emptied, and a visible dashboard
                    // reloads its orders.
                    super.onPostExecute(result);
                    if (result!=null) {
                        cart.setApiResponse(result);
                        store.setStoreStatus(result.get("STORESTATUS"));
                        store.setStoreStatusCode(Short.parseShort(result.get("STORESTATUSCODE")));
                        catalogue.setSelectedStore(store);
                        getCart().clearCart();
                        Fragment fragment = getFragmentManager().findFragmentById(R.id.frame);
                        if (fragment instanceof StewardDashboardFragment) {
                            ((StewardDashboardFragment) fragment).getOrderDineIns(StewardActivity.this);
                        }
                    } else {
                        Toast.makeText(StewardActivity.this
                                ,"Oops!! Something went wrong. Try checkout again!!!"
                                ,Toast.LENGTH_LONG)
                                .show();
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Log.e(TAG,"Some required arguments for API are null.");
            Toast.makeText(StewardActivity.this
                    ,"Oops!! Something went wrong. Try checkout again!!!"
                    ,Toast.LENGTH_LONG)
                    .show();
        }

    }

    @Override
    public void clearBackStack() {

        if (getFragmentManager().getBackStackEntryCount() > 0) {
            // Pops every entry, the first one included; with an empty stack nothing happens.
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    protected void setOnBackStackChange() {

        final FragmentManager manager = getFragmentManager();

        // Runs on every back-stack change and calls onResume directly. An empty stack recreates
        // the dashboard, so clearing the stack always lands there. The drawer is unlocked only
        // while the dashboard is in the frame.
        manager.addOnBackStackChangedListener(new android.app.FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                onResume();
                if (manager.getBackStackEntryCount() == 0) {
                    StewardDashboardFragment.createStewardDashboardFragment(getFragmentManager());
                    return;
                }
                android.app.Fragment fragment = manager.findFragmentById(R.id.frame);
                if (fragment instanceof StewardDashboardFragment) {
                    unlockNavigation();
                } else {
                    lockNavigation();
                }
            }
        });
    }

    /**
     * Set by the first back press at the bottom of the stack and reset 2000 ms later by a posted
     * Runnable.
     */
    private boolean doubleBackToExitPressedOnce = false;

    /**
     * Order of checks: an open drawer closes first, then the stack is popped while it holds more
     * than one entry, so the bottom entry stays. Only a second press within 2000 ms finishes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if(dl_drawerLayout.isDrawerOpen(Gravity.START))
        {
            dl_drawerLayout.closeDrawers();
        } else if(getFragmentManager().getBackStackEntryCount() > 1) {
            getFragmentManager().popBackStack();
        } else if (doubleBackToExitPressedOnce) {
            finish();
        } else{
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "To exit, Click on the \"Back Button\" again", Toast.LENGTH_SHORT).show();

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce=false;
                }
            }, 2000);
        }
    }

    public void finishStewardActivity()
    {
        finish();
        overridePendingTransition(R.anim.right_to_left_enter, R.anim.fade_out);
    }

    /**
     * True when any store user config has an equal status and modify rights. A null list gives
     * false; status must be non-null because equals is called on it.
     */
    public boolean storeUserHasPermission(String status) {
        List<UserConfig> userConfigList = UserStorage.getStoreUserConfig(StewardActivity.this);
        if(userConfigList != null) {
            for (int i = 0; i < userConfigList.size(); i++) {
                if (status.equals(userConfigList.get(i).getStatus()) && userConfigList.get(i).isModify())
                    return true;
            }
        }
        return false;
    }

    /**
     * Same match as storeUserHasPermission, but against the order-product configs; an empty list
     * gives false.
     */
    public boolean storeUserHasModifyProductStatus(String status) {
        List<UserConfig> userConfigslist = UserStorage.getOrderProductUserConfig(StewardActivity.this);
        if (userConfigslist != null && !userConfigslist.isEmpty()){
            for (int i = 0; i < userConfigslist.size(); i++) {
                if (status.equals(userConfigslist.get(i).getStatus()) && userConfigslist.get(i).isModify()) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Like the modify check, but read rights are enough.
     */
    public boolean storeUserHasViewProductStatus(String status) {
        List<UserConfig> userConfigslist = UserStorage.getOrderProductUserConfig(StewardActivity.this);
        if (userConfigslist != null && !userConfigslist.isEmpty()){
            for (int i = 0; i < userConfigslist.size(); i++) {
                if (status.equals(userConfigslist.get(i).getStatus()) && (userConfigslist.get(i).isRead()||userConfigslist.get(i).isModify())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the status that follows the product's current one in the role's list. The loop stops
     * before the last item, so for [A, B, C] the results are A→B, B→C and C→null. An unmatched
     * status also yields null, and the first match wins if a status repeats.
     */
    public String getNextProductStatus(OrderProduct orderproduct, String userrole) {
        List<OrderstatusButtons> ordersStatuses = ConfigSingleton.getConfigSingleton().getConfigUtil().checkProductStatus(userrole);
        for (int i=0;i<ordersStatuses.size()-1;i++) {
            if (ordersStatuses.get(i).getStatus().equals(orderproduct.getProductStatus()))
                return ordersStatuses.get(i+1).getStatus();
        }
        return null;
    }

    /**
     * Does nothing by itself; onCreate overrides onReceive in an anonymous subclass.
     */
    public static class NotificationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }
}
