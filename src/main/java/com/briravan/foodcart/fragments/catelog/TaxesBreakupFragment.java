/*
 * Shows a dialog that breaks an order's taxes down by product and totals them. showFragment passes
 * the order in as a parcelable argument. Each order product's taxes string holds amounts joined by
 * the configured delimiter, and every one of those amounts is summed into the total. The outer
 * adapter pairs each amount by position with the rate at the same position in the store product's
 * taxes string to build labelled lines, which a nested adapter displays. Tax slot index i maps to
 * config slot i + 1 for its label and percent-or-fixed type.
 */
package com.briravan.foodcart.fragments.catelog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.briravan.foodcart.R;
import com.briravan.foodcart.app.ConfigSingleton;
import com.briravan.foodcart.dto.Order;
import com.briravan.foodcart.dto.OrderProduct;
import com.briravan.foodcart.dto.StoreProduct;
import com.briravan.foodcart.util.ConfigUtil;
import com.briravan.foodcart.util.PriceAndCurrency;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import java.util.ArrayList;
import java.util.List;

public class TaxesBreakupFragment extends DialogFragment {

    private static final String TAG = "TAXES_FRAGMENT";
    /**
     * Bundle key that showFragment writes the order under and onCreateView reads it from.
     */
    private static final String ORDER = "ORDER";

    private Activity activity;
    /**
     * Supplies the tax delimiter and the per-slot tax labels and types; set in onCreate and used
     * by both the total and the row adapter.
     */
    private ConfigUtil configUtil;

    /**
     * Makes the dialog window full width once it exists; the height follows the content.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        configUtil = ConfigSingleton.getConfigSingleton().getConfigUtil();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View dialog_fragment_view =  inflater.inflate(R.layout.fragment_taxes_breakup, container, false);

        final Order order = (Order) getArguments().get(ORDER);

        // With no order, the inflated layout is returned as is, and the list, total and close
        // button are left unbound.
        if(order != null){
            RecyclerView rv_tax_list = (RecyclerView)dialog_fragment_view.findViewById(R.id.rv_taxes_list);
            rv_tax_list.setLayoutManager(new LinearLayoutManager(activity));
            rv_tax_list.setAdapter(new TaxesAdapter(order.getProducts()));

            // Example: with delimiter "," and product taxes "2.5,1.0" and "3.0", the total is 6.5.
            // Products with null or empty taxes add nothing. String.split treats the delimiter as
            // a regular expression, and a piece that isn't a number throws NumberFormatException.
            double total_tax = 0;

            for(OrderProduct orderProduct : order.getProducts()){
                if(orderProduct.getTaxes() != null && !orderProduct.getTaxes().isEmpty()) {
                    String[] other_taxes = orderProduct.getTaxes().split(configUtil.getTaxDelimeter());
                    for(String tax : other_taxes)
                        total_tax += Double.parseDouble(tax);
                }
            }

            TextView tv_total_tax = (TextView)dialog_fragment_view.findViewById(R.id.tv_total_amount);
            // A zero total leaves the layout's default text in place instead of showing a
            // formatted zero.
            if(Double.compare(total_tax, 0.0) != 0){
                tv_total_tax.setText(PriceAndCurrency.getPriceWithFormat(total_tax));
            }

            Button btn_close = (Button)dialog_fragment_view.findViewById(R.id.dialog_ok);
            btn_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDialog().dismiss();
                }
            });
        }

        return dialog_fragment_view;
    }

    /**
     * Builds a new dialog on every call, with no lookup by tag. It stores the order as a
     * parcelable argument and shows the dialog with fade animations. A null manager does nothing.
     */
    public static void showFragment(FragmentManager fragmentManager, Order order){
        long startTime = LoggingWithTime.startTime();
        if(fragmentManager != null) {
            TaxesBreakupFragment fragment = new TaxesBreakupFragment();

            Bundle bundle = new Bundle();
            bundle.putParcelable(ORDER, order);
            fragment.setArguments(bundle);

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.animator.fragment_fade_in, R.animator.fragment_fade_out,
                    R.animator.fragment_fade_in, R.animator.fragment_fade_out);

            fragment.show(transaction, TAG);
        }
        LoggingWithTime.getRunDurnation(TAG, "createFragment", startTime);
    }

    /**
     * Outer list with one row per order product; each row holds its own nested list of tax lines.
     */
    private class TaxesAdapter extends RecyclerView.Adapter<TaxesAdapter.TaxesViewHolder>{

        private List<OrderProduct> products;

        TaxesAdapter(List<OrderProduct> products){
            this.products = products;
        }

        @Override
        public TaxesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TaxesViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_taxes_item, parent, false));
        }

        @Override
        public void onBindViewHolder(TaxesViewHolder holder, int position) {
            // Reads the holder's current adapter position rather than the position parameter.
            final int index = holder.getAdapterPosition();
            final OrderProduct product = products.get(index);
            final StoreProduct storeProduct = product.getStoreProduct();
            // Row title in the form "Name (formatted price, Qty: n)".
            String item_name = product.getStoreProduct().getProductView().getProductName() +
                    " (" + PriceAndCurrency.getPriceWithFormat(product.getPrice()) + ", Qty: " +
                    product.getQuantity() + ")";
            holder.tv_item_name.setText(item_name);
            List<TaxListItem> taxListItems = new ArrayList<>();

            String other_taxes = product.getTaxes();
            String product_other_taxes = storeProduct.getTaxes();

            // Amounts come from the order product and rates from the store product, matched by
            // position. Example: amounts "5.0,0" and rates "10,0" give one line for slot 1,
            // labelled with its config label plus "(10.0%)" if that slot is a percent tax, with
            // amount 5.0. Slot 2 is skipped because its rate is zero.
            if(other_taxes != null && !other_taxes.isEmpty()){
                int i;
                String[] other_taxes_array = other_taxes.split(configUtil.getTaxDelimeter());
                String[] product_other_taxes_array = product_other_taxes.split(configUtil.getTaxDelimeter());

                // Both arrays are sized by the number of amounts, and the rates are read at the
                // same indices.
                Double[] other_taxes_double = new Double[other_taxes_array.length];
                Double[] product_other_taxes_double = new Double[other_taxes_array.length];

                for(i = 0; i < other_taxes_array.length; i++) {
                    other_taxes_double[i] = Double.parseDouble(other_taxes_array[i]);
                    product_other_taxes_double[i] = Double.parseDouble(product_other_taxes_array[i]);
                }

                for(i = 0; i < other_taxes_array.length; i++) {
                    // A slot with a zero rate gets no line, even if its amount is non-zero.
                    if(Double.compare(product_other_taxes_double[i], 0.0) != 0) {
                        // Config slots are counted from 1, hence i + 1; only the type "percent"
                        // adds a % sign after the rate.
                        String percent_or_fixed = configUtil.getTaxType(i + 1);
                        String label = configUtil.getTaxLabel(i+1) + " (" + product_other_taxes_double[i] +
                                (percent_or_fixed.equals("percent") ? "%" : "") + ")";
                        TaxListItem taxListItem = new TaxListItem();
                        taxListItem.setName(label);
                        taxListItem.setAmount(other_taxes_double[i]);
                        taxListItems.add(taxListItem);
                    }
                }
            }

            // When there are no lines, because the taxes were empty or every rate was zero, the
            // row shows the no-tax text instead of the nested list.
            if(taxListItems.size() == 0){
                holder.rv_taxlist.setVisibility(View.GONE);
                holder.tv_item_no_tax.setVisibility(View.VISIBLE);
            }else{
                holder.rv_taxlist.setVisibility(View.VISIBLE);
                holder.tv_item_no_tax.setVisibility(View.GONE);

                // A fresh nested adapter on each bind, since a recycled row may have shown another
                // product's taxes.
                holder.rv_taxlist.setAdapter(new TaxListItemAdapter(taxListItems));
            }
        }

        @Override
        public int getItemCount() {
            return products.size();
        }

        class TaxesViewHolder extends RecyclerView.ViewHolder{

            TextView tv_item_name;
            TextView tv_item_no_tax;
            RecyclerView rv_taxlist;

            TaxesViewHolder(View itemView) {
                super(itemView);

                tv_item_name = (TextView)itemView.findViewById(R.id.tv_item_name);
                tv_item_no_tax = (TextView)itemView.findViewById(R.id.tv_no_taxes);
                rv_taxlist = (RecyclerView)itemView.findViewById(R.id.rv_product_taxes_list);
                // Each row's nested list gets its layout manager once, when the holder is created,
                // and keeps it through rebinds.
                rv_taxlist.setLayoutManager(new LinearLayoutManager(activity));
            }
        }
    }

    /**
     * Inner list with one label and amount line for each taxed slot of a product.
     */
    private class TaxListItemAdapter extends RecyclerView.Adapter<TaxListItemAdapter.TaxListItemHolder>{

        private List<TaxListItem> taxListItems;

        TaxListItemAdapter(List<TaxListItem> taxListItems){
            this.taxListItems = taxListItems;
        }

        @Override
        public TaxListItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TaxListItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.single_tax_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(TaxListItemHolder holder, int position) {
            int pos = holder.getAdapterPosition();
            TaxListItem taxListItem = taxListItems.get(pos);

            holder.tv_tax_name.setText(taxListItem.getName());
            holder.tv_tax_amount.setText(PriceAndCurrency.getPriceWithFormat(taxListItem.getAmount()));
        }

        @Override
        public int getItemCount() {
            return taxListItems.size();
        }

        class TaxListItemHolder extends RecyclerView.ViewHolder{

            TextView tv_tax_name;
            TextView tv_tax_amount;

            TaxListItemHolder(View view){
                super(view);

                tv_tax_name = (TextView)itemView.findViewById(R.id.tv_tax_label);
                tv_tax_amount = (TextView)itemView.findViewById(R.id.tv_tax_value);
            }
        }
    }

    /**
     * Holds one line's display label and tax amount.
     */
    private class TaxListItem {

        private String name;
        private double amount;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public double getAmount() {
            return amount;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }
    }
}
