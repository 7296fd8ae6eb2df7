/*
 * Shows the cart's line items with their quantity, price and add-ons, and turns plus, minus and
 * customize taps into cart changes. Rows are keyed by cart product keys, which are resolved
 * through the cart to a product id and then through the catalogue to a StoreProduct. A tap runs
 * changeCart, which records the row position and changes the cart, first through a revoke-offers
 * dialog when an offer is applied. notifyCurrentItemChanged must be called afterwards to load the
 * keys on first use and to redraw or remove the recorded row. getOrderProducts turns the same key
 * list into OrderProduct objects in display order.
 */
package com.briravan.foodcart.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briravan.foodcart.MainActivity;
import com.briravan.foodcart.NavigationDrawer;
import com.briravan.foodcart.R;
import com.briravan.foodcart.app.CartSingleton;
import com.briravan.foodcart.app.CatalogueSingleton;
import com.briravan.foodcart.dto.OrderProduct;
import com.briravan.foodcart.dto.ProductView;
import com.briravan.foodcart.dto.StoreProduct;
import com.briravan.foodcart.fragments.catelog.CustomizationFragment;
import com.briravan.foodcart.util.PriceAndCurrency;
import com.briravan.foodcart.util.dialogs.Dialogs;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CartProductListAdapter extends RecyclerView.Adapter<CartProductListAdapter.CartItemViewHolder> {

    private final CatalogueSingleton catalogue;
    CartSingleton cart;
    private final MainActivity activity;
    /**
     * Position of the row last passed to changeCart. It starts at 0 as the int default and is set
     * to -1 once that row has been removed.
     */
    private int currentPosition;
    /**
     * Cart keys in display order. The list starts empty and is filled only by
     * notifyCurrentItemChanged, so getItemCount returns 0 until that method runs.
     */
    private List<String> cartProductKeys; //product_keys
    private static final String TAG = "CartProductListAdapter";

    public CartProductListAdapter(NavigationDrawer activity) {
        long startTime = LoggingWithTime.startTime();
        // The constructor needs the NavigationDrawer to actually be a MainActivity; any other
        // subclass fails this cast.
        this.activity = (MainActivity) activity;
        this.cart = activity.getCart();
        this.catalogue = this.activity.getCatalogue();
        this.cartProductKeys = new ArrayList<>();
        LoggingWithTime.getRunDurnation(TAG, "CartProductListAdapter", startTime);
    }

    @Override
    public CartItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        long startTime = LoggingWithTime.startTime();

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        LoggingWithTime.getRunDurnation(TAG, "onCreateViewHolder", startTime);

        return new CartItemViewHolder(layoutInflater
                .inflate(R.layout.new_cart_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final CartItemViewHolder holder, int position) {
        long startTime = LoggingWithTime.startTime();

        // Both lookups go through the current cart and catalogue contents, so the product shown
        // always reflects the cart's present mapping for this key.
        final String product_key = cartProductKeys.get(holder.getAdapterPosition());
        final StoreProduct storeProduct = catalogue.getStoreProduct(cart.getProductIdForKey(product_key));

        holder.tv_item_qty.setText(String.valueOf(cart.getProductQtyByKey(product_key)));
        holder.tv_item_name.setText(storeProduct.getProductView().getProductName());
        PriceAndCurrency.setPriceWithPrecision(holder.tv_item_price, cart.getProductPriceForKey(product_key));

        // Customizable products show the customize label and the add-on text. Other products hide
        // both with GONE, which has to be set on every bind because holders are recycled.
        if (storeProduct.isCustomizable()) {
            holder.tv_item_customize.setVisibility(View.VISIBLE);
            holder.tv_add_ons.setVisibility(View.VISIBLE);
            holder.tv_item_customize.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing edit=true opens the customization screen for this key instead of
                    // changing the quantity, so the increase flag has no effect here.
                    changeCart(holder.getAdapterPosition(), product_key, true, true);
                }
            });

            List<String> chosenAddOnsList = new ArrayList<>();
            chosenAddOnsList.addAll(cart.getProductAddOns(product_key));

            List<String> addOnNames = new ArrayList<>();
            // Property add-ons are inserted at the front and the others are appended; e.g. chosen
            // add-ons A (not a property), B (property) and C (property) display as "C, B, A".
            for (int i = 0; i < chosenAddOnsList.size(); i++) {
                ProductView addOnProductview = catalogue.getProduct(chosenAddOnsList.get(i));
                if (addOnProductview.isProperty()) {
                    addOnNames.add(0, addOnProductview.getProductName());
                } else {
                    addOnNames.add(addOnProductview.getProductName());
                }
            }
            holder.tv_add_ons.setText(TextUtils.join(", ", addOnNames));
        } else {
            holder.tv_item_customize.setVisibility(View.GONE);
            holder.tv_add_ons.setVisibility(View.GONE);
        }

        // The plus and minus listeners read holder.getAdapterPosition() when tapped, not the
        // bind-time position, so the recorded position follows rows that have shifted since
        // binding.
        holder.iv_item_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCart(holder.getAdapterPosition(), product_key, false, false);
            }
        });
        holder.iv_item_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCart(holder.getAdapterPosition(), product_key, true, false);
            }
        });
        LoggingWithTime.getRunDurnation(TAG, "onBindViewHolder", startTime);
    }

    /**
     * Run after a cart change. It loads the keys on the first call; then, if the row at
     * currentPosition now has quantity 0, it removes that row and resets the position to -1, so
     * later calls do nothing until changeCart records a new position; otherwise it only redraws
     * that row.
     */
    public void notifyCurrentItemChanged(){
        long startTime = LoggingWithTime.startTime();

        // Keys are read from the cart only while the list is empty, so keys added to the cart
        // after the first load are not picked up here.
        if (cartProductKeys.size() == 0) {
            cartProductKeys.addAll(cart.getCartProducts().keySet());
        }
        if (currentPosition != -1) {
            if (cartProductKeys.size() > 0 &&
                    cart.getProductQtyByKey(cartProductKeys.get(currentPosition)) == 0) {
                cartProductKeys.remove(currentPosition);
                notifyItemRemoved(currentPosition);
                currentPosition = -1;
            } else {
                notifyItemChanged(currentPosition);
            }
        }
        LoggingWithTime.getRunDurnation(TAG, "notifyCurrentItemChanged", startTime);
    }

    /**
     * Records the position for notifyCurrentItemChanged and changes the cart, but does not refresh
     * any row itself.
     */
    private void changeCart(int position, final String product_key, final boolean increaseOrDecrease, final boolean edit) {
        long startTime = LoggingWithTime.startTime();

        currentPosition = position;
        // When an offer is applied, the change is deferred behind the revoke dialog; only its
        // confirming click clears all offers and then applies the edit or the quantity change, and
        // if that listener never runs the cart stays unchanged.
        if(cart.isOfferAppliedOnCart()){
            Dialogs.createRevokeOffersDialog(activity, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cart.clearAllOffers();
                    if(edit){
                        CustomizationFragment.createEditCustomizationFragment(activity,product_key);
                    } else {
                        if(increaseOrDecrease) {
                            cart.increaseProductQty(product_key);
                        } else {
                            cart.decreaseProductQty(product_key);
                        }
                    }
                }
            });
        } else {
            if (edit) {
                CustomizationFragment.createEditCustomizationFragment(activity, product_key);
            } else {
                if (increaseOrDecrease) {
                    cart.increaseProductQty(product_key);
                } else {
                    cart.decreaseProductQty(product_key);
                }
            }
        }
        LoggingWithTime.getRunDurnation(TAG, "changeCart", startTime);
    }

    @Override
    public int getItemCount() {
        return cartProductKeys.size();
    }

    /**
     * Builds a snapshot of the displayed rows with quantity, store product, price and add-on
     * names, in the same order as cartProductKeys.
     */
    public List<OrderProduct> getOrderProducts() {
        long startTime = LoggingWithTime.startTime();

        List<OrderProduct> products = new ArrayList<>();
        OrderProduct orderProduct;
        for (int i = 0; cartProductKeys.size() > i; i++) { // i represents position
            final String product_key = cartProductKeys.get(i);
            orderProduct = new OrderProduct();
            orderProduct.setQuantity(cart.getProductQtyByKey(product_key));
            orderProduct.setStoreProduct(catalogue.getStoreProduct(cart.getProductIdForKey(product_key)));
            orderProduct.setPrice(cart.getProductPriceForKey(product_key));
            // Joins the topping names with ", " and uses j to leave the separator off the last
            // name; e.g. toppings X and Y give "X, Y", and an empty set gives "".
            Set<String> addOns = cart.getToppings(product_key);
            String addOnNames = "";
            int j = 0;
            for (String addOnId : addOns) {
                if (j != addOns.size() - 1) {
                    addOnNames = addOnNames + catalogue.getProduct(addOnId).getProductName() + ", ";
                } else {
                    addOnNames = addOnNames + catalogue.getProduct(addOnId).getProductName();
                }
                j++;
            }
            orderProduct.setAddonNames(addOnNames);
            products.add(orderProduct);
        }
        LoggingWithTime.getRunDurnation(TAG, "getOrderProducts", startTime);
        return products;
    }

    public static class CartItemViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_item_name;
        public TextView tv_item_price;
        public ImageView iv_item_plus;
        public ImageView iv_item_minus;
        public TextView tv_item_qty;
        public TextView tv_item_customize;
        public TextView tv_add_ons;

        public CartItemViewHolder(View itemView) {
            super(itemView);
            long startTime = LoggingWithTime.startTime();
            tv_item_name = (TextView) itemView.findViewById(R.id.tv_cart_item_name);
            tv_item_price = (TextView) itemView.findViewById(R.id.tv_cart_item_price);
            iv_item_plus = (ImageView) itemView.findViewById(R.id.iv_product_plus);
            iv_item_minus = (ImageView) itemView.findViewById(R.id.iv_product_minus);
            tv_item_qty = (TextView) itemView.findViewById(R.id.tv_quantity);
            tv_item_customize = (TextView) itemView.findViewById(R.id.tv_cart_item_customize);
            tv_add_ons = (TextView) itemView.findViewById(R.id.tv_addons);
            LoggingWithTime.getRunDurnation(TAG, "CartItemViewHolder", startTime);
        }
    }
}
