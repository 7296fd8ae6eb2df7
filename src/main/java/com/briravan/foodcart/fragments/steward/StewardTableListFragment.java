/*
 * Lets a steward pick two or more tables that each hold a placed dine-in order and fold them into
 * one cart. onCreate fills selectedTableOrders from the activity's tables and order maps.
 * onActivityCreated hands that map to TableListAdapter, which re-keys the orders by table id and
 * records each check in checkedTableIds. The merge button reads the checked orders back from the
 * adapter and loads the first one's table and order id into the cart. It then copies the products
 * of every other checked order into the cart, removes and cancels those orders in the background,
 * syncs, and goes back. onCreate must run before onActivityCreated, because the adapter is built
 * from the map onCreate fills.
 */
package com.briravan.foodcart.fragments.steward;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briravan.foodcart.R;
import com.briravan.foodcart.StewardActivity;
import com.briravan.foodcart.app.CartSingleton;
import com.briravan.foodcart.connections.OrderConnections;
import com.briravan.foodcart.dto.OrderDineIn;
import com.briravan.foodcart.dto.OrderProduct;
import com.briravan.foodcart.dto.TableDineIn;
import com.briravan.foodcart.util.ImageUtil;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class StewardTableListFragment extends Fragment{

    /**
     * Set in onCreate; the lifecycle callbacks, the adapter, the toolbar and the background cancel
     * tasks all read it, so none of them may run before onCreate.
     */
    private StewardActivity activity;
    /**
     * Shared with the adapter by reference: it counts its rows in this map and keys its copy of
     * the orders by table id.
     */
    HashMap<TableDineIn,OrderDineIn> selectedTableOrders = new HashMap<>();

    private static final String TAG = "STEWARD_TABLE_LIST_FRAGMENT";

    private View fragmentView;
    TextView tv_no_tables;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (StewardActivity) getActivity();
        // The tables holding an order, as the dashboard last loaded them, are the ones to merge.
        for (TableDineIn table : activity.getTables()) {
            // Two lookups: table id to order id through getTableIdOrderIdMap, then order id to
            // order through getOrdersMap; when either finds nothing the order is null.
            OrderDineIn order = activity.getOrdersMap().get(activity.getTableIdOrderIdMap().get(table.getTableId()));
            // A table is left out when it has no order or its order has no id, since the merge
            // needs that id for the cart, the local removal and the cancel call.
            if (order != null && order.getOrderId() != null) {
                selectedTableOrders.put(table, order);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_steward_table_list, container, false);
        return fragmentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initToolbar(getString(R.string.merge_tables));
        RecyclerView rv_steward_table_list = (RecyclerView) fragmentView.findViewById(R.id.rv_steward_table_list);
        rv_steward_table_list.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter copies the map's orders into its own TreeMap once, here, so only its item
        // count follows later changes to selectedTableOrders.
        final TableListAdapter tableListAdapter = new TableListAdapter(selectedTableOrders);
        rv_steward_table_list.setAdapter(tableListAdapter);

        // Must be assigned before notifyDataChanged below, which shows or hides this message
        // depending on whether the map is empty.
        tv_no_tables = (TextView)fragmentView.findViewById(R.id.tv_not_steward_merg);
        tableListAdapter.notifyDataChanged();

        fragmentView.findViewById(R.id.btn_merge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local shadows the field; its order is the order in which rows were checked,
                // because checkedTableIds is a LinkedHashSet. Checking T3 and then T1 keeps T3's
                // order and merges T1's into it.
                List<OrderDineIn> selectedTableOrders = tableListAdapter.getSelectedTableOrders();
                if (selectedTableOrders != null && selectedTableOrders.size() > 1) {
                            OrderDineIn selectedOrder = selectedTableOrders.get(0);
                            CartSingleton cart = activity.getCart();
                    // The cart is emptied and pointed at the first order's table and id; only
                    // products of the other orders are added below, so the cart carries just what
                    // those orders add.
                    cart.clearCart();
                            cart.setTableNo(selectedOrder.getTableId());
                            cart.setOrderId(selectedOrder.getOrderId());
                            // The activity gets a new empty TableDineIn and the kept order's id.
                            activity.setTableDineIn(new TableDineIn());
                            activity.setOrderID(selectedOrder.getOrderId());
                            for (int i = 1; i < selectedTableOrders.size(); i++) {
                                OrderDineIn mergedOrder = selectedTableOrders.get(i);
                                for (OrderProduct product : mergedOrder.getProducts()) {
                                    // Add-on ids arrive as one comma-separated string; splitting
                                    // into a set drops repeats, so "a,b,a" becomes {a, b}, and a
                                    // null or empty string leaves the set empty.
                                    Set<String> addOns = new HashSet<>();
                                    if (product.getAddonIds() != null && !product.getAddonIds().isEmpty()) {
                                        String[] addOnArray = product.getAddonIds().split(",");
                                        if (addOnArray.length >= 0) {
                                            addOns.addAll(Arrays.asList(addOnArray));
                                        }
                                    }

                                    // Each product is re-added by its product id, with its
                                    // add-ons, customize message and status carried over.
                                    cart.addProductToCart(product.getStoreProduct().getProductView().getProductId(),
                                            addOns,
                                            product.getCustomizeMessage(),
                                            product.getProductStatus());
                                }
                                // The order is removed locally before the server cancel starts.
                                // The cancel is not awaited and its result is ignored, so the loop
                                // and the sync below go on whatever it returns.
                                activity.removePlacedOrder(mergedOrder.getOrderId());
                                // params[0] is the merged order's id and params[1] is the stored
                                // user's account id, both passed to the cancel call.
                                new AsyncTask<String, Void, Boolean>() {

                                    String orderId = null;

                                    @Override
                                    protected Boolean doInBackground(String... params) {
                                        orderId = params[0];
                                        return OrderConnections.cancelOrder(activity, params[0], params[1]);
                                    }

                                    @Override
                                    protected void onPostExecute(Boolean aBoolean) {
                                        super.onPostExecute(aBoolean);
                                    }
                                }.execute(mergedOrder.getOrderId(), activity.getStoredUser().getUserAccountId());

                            }

                            // Runs once, after every merged order has been copied and removed, and
                            // then leaves this screen.
                            activity.updateCacheAndSync();
                            activity.onBackPressed();
                        }
                    else {
                            // Reached when fewer than two rows are checked.
                            Toast.makeText(activity, "Please select at least two tables to merge", Toast.LENGTH_LONG).show();
                        }
            }
        });
    }

    /**
     * Hides the header image and description, tints the back arrow white, sets the title when it
     * is non-null, and wires the back row to the activity's back handling. The run time is logged
     * under TAG.
     */
    private void initToolbar(String title) {
        long startTime = LoggingWithTime.startTime();
        fragmentView.findViewById(R.id.ll_img).setVisibility(View.GONE);
        LinearLayout ll_back = (LinearLayout) fragmentView.findViewById(R.id.ll_back);
        ImageView iv_back = (ImageView) fragmentView.findViewById(R.id.iv_back);
        TextView tv_title = (TextView) fragmentView.findViewById(R.id.tv_title);
        fragmentView.findViewById(R.id.tv_title_desc).setVisibility(View.GONE);
        ImageUtil.changeImageColorToWhite(activity,iv_back);
        if (title != null) {
            tv_title.setText(title);
        }
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        LoggingWithTime.getRunDurnation(TAG,"initToolbar", startTime);
    }

    /**
     * The selection is keyed by table id.
     */
    private class TableListAdapter extends RecyclerView.Adapter<TableListAdapter.TableListItemHolder>{

        /**
         * The same map object as the fragment's field; only its size is used, by getItemCount and
         * notifyDataChanged.
         */
        private HashMap<TableDineIn, OrderDineIn> tableList;
        /**
         * Insertion-ordered, so the first table checked decides which order the others are merged
         * into.
         */
        private Set<String> checkedTableIds;
        /**
         * Sorted by table id as text, which fixes the row order, for example "10" before "9". Two
         * orders with the same table id collapse to one entry.
         */
        private Map<String, OrderDineIn> tableIdOrderMap;

        TableListAdapter(HashMap<TableDineIn, OrderDineIn> table_list) {
            this.tableList = table_list;
            checkedTableIds = new LinkedHashSet<>();
            tableIdOrderMap = new TreeMap<>();
            for (OrderDineIn order : table_list.values()) {
                tableIdOrderMap.put(order.getTableId(), order);
            }
        }

        @Override
        public TableListItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View item_view = inflater.inflate(R.layout.new_addon_check_list_item, parent, false);
            return new TableListItemHolder(item_view);
        }

        @Override
        public void onBindViewHolder(final TableListItemHolder holder, int position) {
            // Rebuilds a list from the TreeMap on each bind and indexes it by adapter position, so
            // row n shows the n-th table id in sorted order.
            final OrderDineIn table_order = new ArrayList<>(tableIdOrderMap.values()).get(holder.getAdapterPosition());
            holder.tv_table_name.setText(table_order.getTableId());
            // One product uses the singular string and any other count uses the plural.
            if(table_order.getProducts().size()==1){
                holder.tv_item_count.setText(1+" "+activity.getResources().getString(R.string.cart_count_item));
            }else{
                holder.tv_item_count.setText(table_order.getProducts().size()+" "+activity.getResources().getString(R.string.cart_count_items));
            }

            // Holders are recycled, so the check state is restored from checkedTableIds on every
            // bind instead of being kept by the view.
            if(checkedTableIds.contains(table_order.getTableId())){
                holder.cb_table.setChecked(true);
            }else{
                holder.cb_table.setChecked(false);
            }

            // The whole row toggles the checkbox and keeps checkedTableIds in step with what
            // is shown.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(holder.cb_table.isChecked()){
                        holder.cb_table.setChecked(false);
                        if(checkedTableIds.contains(table_order.getTableId())){
                            checkedTableIds.remove(table_order.getTableId());
                        }
                    }else{
                        holder.cb_table.setChecked(true);
                        checkedTableIds.add(table_order.getTableId());
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            // Counted from the shared map rather than from tableIdOrderMap.
            return tableList!= null ? tableList.size() : 0;
        }

        /**
         * Only toggles the empty-list message; it does not tell the RecyclerView to redraw.
         */
        public void notifyDataChanged(){
            if(tableList == null || tableList.size()==0){
                tv_no_tables.setVisibility(View.VISIBLE);
            }else{
                tv_no_tables.setVisibility(View.GONE);
            }
        }

        /**
         * Looks each checked id up in tableIdOrderMap; an id with no entry adds null to the list.
         */
        public List<OrderDineIn> getSelectedTableOrders(){
            List<OrderDineIn> selectedTableOrders = new ArrayList<>();
            for(String tableId : checkedTableIds) {
                selectedTableOrders.add(tableIdOrderMap.get(tableId));
            }
            return selectedTableOrders;
        }

        class TableListItemHolder extends RecyclerView.ViewHolder {

            CheckBox cb_table;
            TextView tv_table_name;
            TextView tv_item_count;

            /**
             * Reuses an add-on checklist row: its name view shows the table id and its price view
             * the item count.
             */
            TableListItemHolder(View itemView) {
                super(itemView);
                cb_table = (CheckBox) itemView.findViewById(R.id.check_box);
                tv_table_name = (TextView) itemView.findViewById(R.id.tv_addon_name);
                tv_item_count = (TextView) itemView.findViewById(R.id.tv_addon_price);
            }
        }
    }

    /**
     * Replaces the content of R.id.frame with a new instance and adds it to the back stack under
     * TAG. Pending transactions run at once, so the fragment is attached when this returns. A null
     * manager does nothing.
     */
    public static void createFragment(FragmentManager manager){
        if(manager != null) {
            Fragment fragment = new StewardTableListFragment();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.setCustomAnimations(R.animator.fragment_left_enter, R.animator.fragment_fade_out,
                    R.animator.fragment_fade_in, R.animator.fragment_right_exit);
            transaction.replace(R.id.frame, fragment, TAG);
            transaction.addToBackStack(TAG);
            transaction.commit();
            manager.executePendingTransactions();
        }
    }
}
