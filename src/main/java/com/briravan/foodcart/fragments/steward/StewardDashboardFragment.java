/*
 * Shows a steward's table dashboard, or a self-dine-in user's single-table screen, and keeps both
 * in step with the table orders held on the hosting StewardActivity. The user's role picks the
 * layout when the view is created. Once the activity exists, a background task loads the tables
 * with their open orders into the activity. The store's product catalogue is loaded next, unless
 * it is already loaded, and only then is the table grid bound or the self-dine-in screen filled
 * in. Results coming back from the ordering screen, and order notifications, re-read the
 * activity's shared maps and refresh the grid.
 */
package com.briravan.foodcart.fragments.steward;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.briravan.foodcart.R;
import com.briravan.foodcart.StewardActivity;
import com.briravan.foodcart.app.CatalogueSingleton;
import com.briravan.foodcart.asynctasks.GetOrderByOrderIdTask;
import com.briravan.foodcart.asynctasks.GetProductsByStore;
import com.briravan.foodcart.asynctasks.StewardProgressOrdersListTask;
import com.briravan.foodcart.constants.UserRoles;
import com.briravan.foodcart.dto.Order;
import com.briravan.foodcart.dto.OrderDineIn;
import com.briravan.foodcart.dto.StoreProduct;
import com.briravan.foodcart.dto.TableDineIn;
import com.briravan.foodcart.fragments.NotificationFragment;
import com.briravan.foodcart.util.ImageUtil;
import com.briravan.foodcart.util.uielements.AutoFitGridView;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Extends NotificationFragment, so order notifications reach addNewOrUpdateOrder, which refreshes
 * an order the dashboard already holds.
 */
public class StewardDashboardFragment extends NotificationFragment {
    /**
     * Used as the log tag, as the fragment lookup tag and as the back stack entry name in
     * createStewardDashboardFragment.
     */
    private static final String TAG = "StewardDBFragment";

    /**
     * Set in onCreate and used by nearly every method as the holder of the cart, the tables and
     * the order maps.
     */
    private StewardActivity activity;
    /**
     * Only bound for stewards; in the self-dine-in layout this and tv_no_orders stay null, hence
     * the null checks in the load callbacks.
     */
    private AutoFitGridView recyclerView;
    private ProgressBar progressBar;
    private TextView tv_no_orders;
    TextView tv_store_name;
    private View tablesView;
    /**
     * Created once, when the first load finishes for a steward. Later reloads reuse it and only
     * call notifyDataChanged.
     */
    private StewardDineInsAdapter adapter;

    private String strnewTableNo;
    /**
     * Toggled by showMenu and hideMenu; the actions button reads it to decide which of the two to
     * call.
     */
    private boolean isMenuShowing = false;

    /**
     * The role check reads activity, which onCreate has already set because the framework calls
     * onCreate before onCreateView. Both layouts carry the progress bar under the same id.
     */
    @Override public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (activity.getStoredUser().getUserRole().equals(UserRoles.STEWARD.name()))
        {
            tablesView = inflater.inflate(R.layout.fragment_steward_dashboard_list, container, false);
            tv_no_orders = (TextView) tablesView.findViewById(R.id.tv_steward_pending_tables_no_orders);
            recyclerView = (AutoFitGridView) tablesView.findViewById(R.id.recycel_steward_pending_tables);
        }
        else
        {
            tablesView = inflater.inflate(R.layout.fragment_self_dine_in, container, false);
        }
        progressBar = (ProgressBar) tablesView.findViewById(R.id.dinein_progress_bar);
        return tablesView;
    }

    @Override public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        activity = (StewardActivity) getActivity();
    }

    /**
     * Runs after onCreateView, so tablesView exists. The toolbar is set up and the dine-in load
     * started for both roles; the floating buttons exist only in the steward layout.
     */
    @Override public void onActivityCreated (Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        initializeToolbar();
        activity.hideNavigationItemsDineIN();
        getOrderDineIns(activity);
        if (activity.getStoredUser().getUserRole().equals(UserRoles.STEWARD.name()))
        {
            FloatingActionButton fabAddTable = (FloatingActionButton) tablesView.findViewById(R.id.fab_add_table);
            fabAddTable.setBackgroundColor(getResources().getColor(R.color.cart_bottom_bg));
            // The add-table button is hidden, but its listener is still attached, so making it
            // visible again brings back the dialog flow below.
            fabAddTable.setVisibility(View.GONE); //hide add table
            fabAddTable.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick (View v)
                {
                    // Table-number dialog: opening it collapses the actions menu, and the select
                    // icon confirms the entered number.
                    final Dialog dialog = new Dialog(activity);
                    dialog.setContentView(R.layout.steward_table_no_selection_dialouge_layout);
                    final EditText ed_table_no = (EditText) dialog.findViewById(R.id.ed_steward_table_no);
                    ImageView btn_select = (ImageView) dialog.findViewById(R.id.img_steward_dialouge_select);
                    ed_table_no.requestFocus();

                    hideMenu();

                    btn_select.setOnClickListener(new View.OnClickListener()
                    {

                        @Override public void onClick (View v)
                        {                            
                            // The text is trimmed, so an entry of only spaces counts as empty and
                            // only shows the toast.
                            strnewTableNo = ed_table_no.getText().toString().trim();
                            if (strnewTableNo.equals("") ){
                                Toast.makeText(activity, "Please enter table no", Toast.LENGTH_SHORT).show();
                            }else {
                                // Points the cart at the entered table and clears any table or
                                // order id left from an earlier selection, in both activity and
                                // cart, before the ordering screen opens.
                                activity.getCart().setTableNo(strnewTableNo);
                                activity.setTableDineIn(new TableDineIn ());
                                activity.setOrderID(null);
                                activity.getCart().setOrderId(null);
                                Toast.makeText(activity, strnewTableNo, Toast.LENGTH_SHORT).show();
                                activity.startMainActivityForTable(StewardDashboardFragment.this);

                                // Scrolls to the last table when the grid has an adapter: with 5
                                // tables that is position 4; with no adapter it scrolls to 0.
                                if (adapter != null)
                                    recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                                else
                                    recyclerView.scrollToPosition(0);
                            }
                            // Dismissed in both branches, so an empty entry closes the dialog
                            // right after its toast.
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }
            });

            FloatingActionButton fab_menu = (FloatingActionButton) tablesView.findViewById(R.id.fab_table_actions);
            fab_menu.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick (View v)
                {
                    if (isMenuShowing)
                    {
                        hideMenu();
                    }
                    else
                    {
                        showMenu();
                    }
                }
            });

            // Collapses the menu before opening the table list used for merging tables.
            tablesView.findViewById(R.id.fab_merge_tables).setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick (View v)
                {
                    hideMenu();
                    StewardTableListFragment.createFragment(activity.getFragmentManager());
                }
            });

            // Starts the steward layout collapsed; this also resets isMenuShowing, the icon and
            // the label.
            hideMenu();
        }

    }

    // This method is used as a drawer animation
    private synchronized void showMenu() {
        // Opens the actions menu: shows the fl_tables layer, swaps the button to a white cancel
        // icon labelled close, and slides both action rows up by the eighty_pdding dimension,
        // since a negative translationY moves upward. The add-table row is kept GONE even here.
        tablesView.findViewById(R.id.fl_tables).setVisibility(View.VISIBLE);
        FloatingActionButton fab_menu = (FloatingActionButton) tablesView.findViewById(R.id.fab_table_actions);
        fab_menu.setImageResource(R.drawable.cancel_icon);
        ((TextView) tablesView.findViewById(R.id.tv_table_actions)).setText(R.string.btn_close);
        ImageUtil.changeImageColorToWhite(activity, fab_menu);

        LinearLayout ll_add_table = (LinearLayout) tablesView.findViewById(R.id.ll_add_table);
        ll_add_table.setVisibility(View.GONE);
        LinearLayout ll_merge_table = (LinearLayout) tablesView.findViewById(R.id.ll_merge_tables);
        ll_add_table.animate().translationY(-getResources().getDimension(R.dimen.eighty_pdding));
        ll_merge_table.animate().translationY(-getResources().getDimension(R.dimen.eighty_pdding));
        isMenuShowing = true;
    }

    // This method is used as a drawer animation
    private synchronized void hideMenu() {
        // Reverses showMenu: hides the layer, restores the add icon and label, and moves both rows
        // back to the zero_padding offset.
        tablesView.findViewById(R.id.fl_tables).setVisibility(View.GONE);
        FloatingActionButton fab_menu = (FloatingActionButton) tablesView.findViewById(R.id.fab_table_actions);
        fab_menu.setImageResource(R.drawable.add_white);
        ((TextView) tablesView.findViewById(R.id.tv_table_actions)).setText(R.string.table_actions);

        LinearLayout ll_add_table = (LinearLayout) tablesView.findViewById(R.id.ll_add_table);
        ll_add_table.setVisibility(View.GONE);
        LinearLayout ll_merge_table = (LinearLayout) tablesView.findViewById(R.id.ll_merge_tables);
        ll_add_table.animate().translationY(getResources().getDimension(R.dimen.zero_padding));
        ll_merge_table.animate().translationY(getResources().getDimension(R.dimen.zero_padding));
        isMenuShowing = false;
    }

    /**
     * Two-stage load: the open tables and orders of this user and selected store first, then the
     * store catalogue if it is not loaded yet. The view is only shown once the stage that runs
     * last is done.
     */
    public void getOrderDineIns (final StewardActivity activity)
    {

        new StewardProgressOrdersListTask(activity, activity.getStoredUser().getUserAccountId(), activity.getCatalogueSingleton().getSelectedStore().getStoreId())
        {
            @Override protected void onPreExecute ()
            {
                super.onPreExecute();
				// Either view may be missing: recyclerView is never bound in the self-dine-in
				// layout.
				if (progressBar != null)
				progressBar.setVisibility(View.VISIBLE);
				if (recyclerView != null)
				recyclerView.setVisibility(View.GONE);
            }

            @Override protected void onPostExecute (HashMap<TableDineIn, OrderDineIn> orderDineIns)
            {
                super.onPostExecute(orderDineIns);
                // A null result is only logged. The catalogue step still runs, so the screen shows
                // whatever tables the activity already holds.
                if (orderDineIns != null)
                {

                    // Builds three lookups from the result. Table T1 with order O9 gives tablesMap
                    // {T1: table}, ordersMap {O9: order} and tableIdOrderIdMap {T1: O9}. Two
                    // tables sharing one order id keep a single ordersMap entry.
                    Set<TableDineIn> tableSet = orderDineIns.keySet();
                    Map<String, TableDineIn> tablesMap = new HashMap<String, TableDineIn>();
                    Map<String, String> tableIdOrderIdMap = new HashMap<String, String>();
                    Map<String, OrderDineIn> ordersMap = new HashMap<String, OrderDineIn>();

                    for (TableDineIn table : tableSet)
                    {
                        OrderDineIn orderDineIn = orderDineIns.get(table);
                        tablesMap.put(table.getTableId(), table);
                        ordersMap.put(orderDineIn.getOrderId(), orderDineIn);
                        tableIdOrderIdMap.put(table.getTableId(), orderDineIn.getOrderId());
                    }
                    // The activity keeps these maps; the adapter, getSelfDineInView and
                    // addNewOrUpdateOrder all read them back from it.
                    activity.setTableOrders(tablesMap, ordersMap, tableSet, tableIdOrderIdMap);

                }
                else
                {
                    Log.e(TAG, "Error while getting tables and orders from server");
                }

				// The catalogue is a singleton with a loaded flag. Once a fetch succeeds, later
				// dashboard loads skip the product request and take the else branch.
				final CatalogueSingleton catalogue = CatalogueSingleton.getCatalogueSingleton();
				if (!catalogue.isLoaded())
				{
					// The progress bar is hidden only when products return. If they come back
					// null, the list is made visible but no adapter is set or refreshed, and the
					// loaded flag stays false, so the next load tries again.
					new GetProductsByStore(activity, activity.getSelectedStore().getStoreId()) {
						@Override protected void onPostExecute(Set<StoreProduct> products) {
							super.onPostExecute(products);
							if (progressBar != null)
				                progressBar.setVisibility(View.GONE);
				            if (recyclerView != null)
                                recyclerView.setVisibility(View.VISIBLE);
							if (products != null) {
								catalogue.setStoreProducts(products);
								catalogue.setLoaded(true);

								if (activity.getStoredUser().getUserRole().equals(UserRoles.SELFDINEIN.name()))
					            {
					                getSelfDineInView();
					            }
					            else
					            {
					                // Same steward binding as in the already-loaded branch below:
					                // create the adapter once over the activity's tables, attach
					                // it, then refresh.
					                if (adapter == null)
					                {
					                    adapter = new StewardDineInsAdapter(activity, StewardDashboardFragment.this, activity.getTables());
					                    adapter.setNoOrdersTextView(tv_no_orders);
					                }
					                recyclerView.setAdapter(adapter);
					                adapter.notifyDataChanged();
					            }
							}
						}
					}.execute();
				}
				else
				{
					// The catalogue is already loaded, so the view is shown and bound straight
					// away.
					if(progressBar != null)
					progressBar.setVisibility(View.GONE);
					if(recyclerView != null)
					recyclerView.setVisibility(View.VISIBLE);
					if (activity.getStoredUser().getUserRole().equals(UserRoles.SELFDINEIN.name()))
		            {
		                getSelfDineInView();
		            }
		            else
		            {
		                if (adapter == null)
		                {
		                    adapter = new StewardDineInsAdapter(activity, StewardDashboardFragment.this, activity.getTables());
		                    adapter.setNoOrdersTextView(tv_no_orders);
		                }
		                recyclerView.setAdapter(adapter);
		                adapter.notifyDataChanged();
		            }
				}
            }
        }.execute();
    }

    /**
     * To initialize Toolbar
     */
    private void initializeToolbar()
    {
        // Hides share and search and shows the location, navigation and down-arrow icons tinted
        // white. The store name is set only when a store is selected, then the toolbar goes to the
        // activity to act as the action bar.
        Toolbar toolbar = (Toolbar) tablesView.findViewById (R.id.layout_toolbar);

        tv_store_name = (TextView) toolbar.findViewById(R.id.tv_store_location);
        LinearLayout layout = (LinearLayout) toolbar.findViewById(R.id.ll_toolbar_title);
        ImageView img_share = (ImageView) toolbar.findViewById(R.id.iv_share);
        ImageView img_search = (ImageView) toolbar.findViewById(R.id.iv_search_icon);
        ImageView img_location = (ImageView) toolbar.findViewById(R.id.iv_location_icon);
        ImageView img_nav_icon = (ImageView) toolbar.findViewById(R.id.iv_nav_icon);
        ImageView img_down_arrow = (ImageView) toolbar.findViewById(R.id.iv_arrow_down);

        img_share.setVisibility(View.GONE);
        img_search.setVisibility(View.GONE);
        ImageUtil.changeImageColorToWhite(activity, img_location);
        ImageUtil.changeImageColorToWhite(activity, img_nav_icon);
        ImageUtil.changeImageColorToWhite(activity, img_down_arrow);
        img_down_arrow.setVisibility(View.VISIBLE);
        img_location.setVisibility(View.VISIBLE);

        if (activity.getSelectedStore() != null) {
            tv_store_name.setText(activity.getSelectedStore().getName());
        }
        activity.initializeActionBar (toolbar);
    }

    /**
     * A result code of 2000 with the open-catalog extra set to true makes the activity update its
     * cache and sync. Any result without data or with another code is only logged. A steward's
     * grid is refreshed either way.
     */
    @Override public void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null && resultCode == 2000)
        {
          if(data.hasExtra(StewardActivity.STEWARD_MAIN_ACTION_OPEN_CATALOG) && data.getBooleanExtra(StewardActivity.STEWARD_MAIN_ACTION_OPEN_CATALOG,false))
          {
              activity.updateCacheAndSync();
          }
        }
        else
        {
            Log.d (TAG, "MainActivity didn't return successfully");
        }
        // The steward adapter is only created once the dine-in task finishes, so a result that
        // comes back before then leaves the tables to that task.
        if (adapter != null && activity.getStoredUser().getUserRole().equals(UserRoles.STEWARD.name()))
            adapter.notifyDataChanged();
    }

    /**
     * Reuses a fragment found under TAG or creates a new one. It replaces the frame content only
     * when that fragment is not visible, so calling this while the dashboard is showing does
     * nothing. A null manager is ignored.
     */
    public static void createStewardDashboardFragment (FragmentManager manager)
    {
        if (manager != null)
        {
            Fragment fragment = manager.findFragmentByTag (TAG);
            if (fragment == null)
            {
                fragment = new StewardDashboardFragment ();
            }
            if (!fragment.isVisible ())
            {
                FragmentTransaction transaction = manager.beginTransaction ();
                transaction.replace (R.id.frame, fragment);
                transaction.addToBackStack (TAG);
                transaction.commit ();
            }
        }
    }


    /**
     * A view for a self DineIn
     */
    private void getSelfDineInView()
    {
        // Needs the activity's table list to be loaded and non-empty; otherwise only the toast
        // below is shown.
        if (activity.getTables() != null && !activity.getTables().isEmpty())
        {
            // as only single table may be get assigned to a self dineIn user.
            TableDineIn tableDineIn = activity.getTables().get(0);
            // Two-step lookup: table id to order id, then order id to order, e.g. T1 → O9 → the
            // order. When no order is found, the screen shows the start-order state.
            final Order order = activity.getOrdersMap().get(activity.getTableIdOrderIdMap().get(tableDineIn.getTableId()));

            TextView tv_self_tableNo = (TextView) tablesView.findViewById(R.id.tv_self_table_no);
            TextView tv_self_viewMenu = (TextView) tablesView.findViewById(R.id.tv_self_viewitems);
            Button btn_self_order = (Button) tablesView.findViewById(R.id.btn_self_order);
            TextView tv_self_welcome = (TextView) tablesView.findViewById(R.id.tv_self_welcome);

            tv_self_tableNo.setText(tableDineIn.getTableName());
            activity.setTableDineIn(tableDineIn);
            // The cart gets the table id here, while the steward dialog stores the number that was
            // typed in.
            activity.getCart().setTableNo(tableDineIn.getTableId());
            tv_self_welcome.setText(String.format(activity.getString(R.string.welcome_self), activity.getConfigurations().getAppName()));
            btn_self_order.setVisibility(View.VISIBLE);

            // if order associated with a table
            if (order != null && order.getOrderId() != null)
            {
                tv_self_viewMenu.setVisibility(View.VISIBLE);
                btn_self_order.setText(getResources().getString(R.string.btn_add));
                // underline the text
                tv_self_viewMenu.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                // Records the table's existing order on the activity and the cart, and the button
                // reads add instead of start order.
                activity.setOrderID(order.getOrderId());
                activity.getCart().setOrderId(order.getOrderId());
                tv_self_viewMenu.setOnClickListener(new View.OnClickListener()
                {
                    @Override public void onClick (View view)
                    {
                        StewardDeliveredItemFragment.createStewardDeliveredFragment (activity.getFragmentManager (), order.getOrderId ());
                    }
                });

            }
            // if there is no order associated
            else
            {
                tv_self_viewMenu.setVisibility(View.GONE);
                btn_self_order.setText(getResources().getString(R.string.start_order));
            }

            // The same button opens the ordering screen in both states; only its label differs.
            btn_self_order.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick (View view)
                {
                    activity.startMainActivityForTable(StewardDashboardFragment.this);
                }
            });
        }
        else
        {
            // Shown when the load returned no tables for this login.
            Toast.makeText(activity, "No tables may assigned to this login!!", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Notification hook: a null order id is ignored. Otherwise the full order is fetched and
     * copied into an OrderDineIn, its table is found by reverse lookup, and it replaces the held
     * copy only if that order id is already in the activity's orders map.
     */
    @Override public void addNewOrUpdateOrder (String orderId, String orderStatus)
    {
        if (orderId != null)
    	{
    		new GetOrderByOrderIdTask(activity, orderId, false)
    		{
    			@Override protected void onPostExecute(Order order)
    			{
    				super.onPostExecute(order);
    				if (order != null)
    				{
    					// Copies each Order field shown here into a new OrderDineIn, so the orders
    					// map keeps holding OrderDineIn values.
    					OrderDineIn orderDineIn = new OrderDineIn ();
                        orderDineIn.setOrderDate(order.getOrderDate());
                        orderDineIn.setToken(order.getToken());
                        orderDineIn.setValueAddedTax(order.getValueAddedTax());
                        orderDineIn.setShippingCharges(order.getShippingCharges());
                        orderDineIn.setServiceTax(order.getServiceTax());
                        orderDineIn.setOtherTaxes(order.getOtherTaxes());
                        orderDineIn.setServiceCharges(order.getServiceCharges());
                        orderDineIn.setExtraCharges(order.getExtraCharges());
                        orderDineIn.setStatusLine(order.getStatusLine());
                        orderDineIn.setStatusFlag(order.getStatusFlag());
                        orderDineIn.setPlacedDate(order.getPlacedDate());
                        orderDineIn.setRounding(order.getRounding());
                        orderDineIn.setOrderStatus(order.getOrderStatus());
                        orderDineIn.setOrderType(order.getOrderType());
                        orderDineIn.setDeliveryTime(order.getDeliveryTime());
                        orderDineIn.setProcessingTime(order.getProcessingTime());
                        orderDineIn.setTotalAmount(order.getTotalAmount());
                        orderDineIn.setSubTotal(order.getSubTotal());
                        orderDineIn.setRating(order.getRating());
                        orderDineIn.setShipping(order.getShipping());
                        orderDineIn.setPayment(order.getPayment());
                        orderDineIn.setUserprofile(order.getUserprofile());
                        orderDineIn.setStore(order.getStore());
                        orderDineIn.setDeliveryOrder(order.getDeliveryOrder());
                        orderDineIn.setProducts(order.getProducts());
                        orderDineIn.setOffers(order.getOffers());
                        orderDineIn.setComment(order.getComment());
                        orderDineIn.setOrderId(order.getOrderId());
    					// Reverse lookup over the table-to-order map: the first table whose order
    					// id matches is kept. With no match, the table id stays unset.
    					for (String tableId : activity.getTableIdOrderIdMap().keySet())
    					{
    						String orderIdTemp = activity.getTableIdOrderIdMap().get(tableId);
    						if (orderIdTemp != null && orderIdTemp.equals(orderDineIn.getOrderId()))
    						{
    							orderDineIn.setTableId(tableId);
    							break;
    						}
    					}

    					// Only orders already on the dashboard are replaced; an order id not in
    					// the map is dropped, not added. The grid is refreshed only if the adapter
    					// exists.
    					if (activity.getOrdersMap().containsKey(orderDineIn.getOrderId()))
    					{
    						activity.getOrdersMap().put(orderDineIn.getOrderId(), orderDineIn);
    						if (adapter != null)
    							adapter.notifyDataChanged();
    					}
    				}
    			}
    		}.execute();
    	}
    }
}
