/*
 * A RecyclerView adapter that shows store products as rows with a name, an HTML description
 * collapsed to two lines with a "more" toggle, an image, prices, labels, and a quantity that plus
 * and minus taps change in the cart. Each tap goes through changeCart, which records the tapped
 * position and registers one listener on the cart. When the cart reports a change, that listener
 * updates the activity's cart count and rebinds the recorded row, so the quantity shown is read
 * again. The product list is replaced and sorted by priority in addAllProducts, and expandedItems
 * keeps the positions of expanded descriptions across rebinds. The static helpers truncate a
 * TextView to a line count with a trailing bold "more" and switch it between collapsed and full
 * text on each tap.
 */
package com.briravan.foodcart.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.briravan.foodcart.FullImageDisplayActivity;
import com.briravan.foodcart.MainActivity;
import com.briravan.foodcart.R;
import com.briravan.foodcart.app.CartSingleton;
import com.briravan.foodcart.app.ConfigSingleton;
import com.briravan.foodcart.asynctasks.UrlValidation;
import com.briravan.foodcart.constants.ItemStatus;
import com.briravan.foodcart.dto.StoreProduct;
import com.briravan.foodcart.fragments.catelog.CartFragment;
import com.briravan.foodcart.util.ConfigUtil;
import com.briravan.foodcart.util.PriceAndCurrency;
import com.briravan.foodcart.util.dialogs.Dialogs;
import com.briravan.foodcart.util.logging.LoggingWithTime;
import com.briravan.foodcart.util.time.TimeDateDistanceUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.ProductHolder>{
    private static final String TAG = "PRODUCT_LIST_ADAPTER";
    private MainActivity activity;
    private List<StoreProduct> products;
    private CartSingleton cart;
    /**
     * Read once in the constructor from the activity's configurations; the plus and minus handlers
     * compare the changed count against it.
     */
    private int maxQty;
    /**
     * Adapter position of the row last tapped; notifyItemQtyChanged rebinds only this row,
     * whichever cart change triggers it.
     */
    private int selectedItemPosition;
    /**
     * Created on the first changeCart call and reused afterwards, so the cart is handed the same
     * listener object on every tap.
     */
    private CartSingleton.CartChangeListener cartChangeListener;
    /**
     * Holds adapter positions, not product ids, so an entry applies to whichever product sits at
     * that position after a re-sort.
     */
    private List<Integer> expandedItems;
    private ConfigUtil config;

    private static final int MAX_LINES = 2;
    /**
     * An upper limit used for expanded rows until the real line count is known after layout.
     */
    private static final int MAXIMUM_LINES_TO_BE_DISPLAYED = 100;
    private static final String MORE_SPANNED_STRING = "<b>more</b>";
    private static final String MORE_STRING = "more";
    private static final String LESS_STRING = "";

    /**
     * The given list is kept by reference, so addAllProducts and removeAllProducts clear and sort
     * the caller's list; a null list becomes an empty one, so getItemCount and binding never see
     * null.
     */
    public ProductListAdapter(MainActivity activity,List<StoreProduct> products,CartSingleton cart) {
        this.activity=activity;
        this.products=products;
        if(this.products==null)
            this.products=new ArrayList<>();
        maxQty = activity.getConfigurations().getMaxProductQuantity();
        this.cart = cart;
        // Ids come from getItemId, which hashes the product id, so every product must have a
        // non-null id.
        setHasStableIds(true);
        expandedItems = new ArrayList<>();
        config = ConfigSingleton.getConfigSingleton().getConfigUtil();
    }

    @Override
    public ProductHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the layout attributes of the row's root are not resolved
        // against the RecyclerView.
        View view = LayoutInflater.from(activity).inflate(R.layout.new_home_list_items, null);
        return new ProductHolder(view);
    }

    @Override
    public void onBindViewHolder(final ProductHolder holder, int position) {
        long startTime = LoggingWithTime.startTime();
        // The holder's current adapter position is used, and that same position keys the expanded
        // state in setProductDescription.
        final StoreProduct product = products.get(holder.getAdapterPosition());
        holder.tv_productName.setText(product.getProductView().getProductName());
        setProductDescription(holder.tv_productDescription,holder.tv_productDescription_more,product,holder.getAdapterPosition());

        if(product.getProductView().getImagePath() != null){

            if(product.getProductView().getImagePath().isEmpty()){
                holder.iv_product_image.setVisibility(View.GONE);
            }else{
                holder.iv_product_image.setVisibility(View.VISIBLE);
                // The name must contain a dot: lastIndexOf returns -1 otherwise and substring
                // throws; for "img/abc.jpg" the split gives "img/abc" and ".jpg", so the request
                // goes to "img/abc-thumbnail.jpg".
                String img_url = config.getImagePath() + product.getProductView().getImagePath();
                // Add thumbnail text at end of the image name, Example: abc -> abc-thumbnail
                int pos=img_url.lastIndexOf(".");
                String img_name = img_url.substring(0, pos);
                String extension = img_url.substring(pos);
                final String final_img_url = img_name + "-thumbnail"+ extension;
                Log.d(TAG,"Final thumbnail image is"+final_img_url);
                // onPostExecute gets the Boolean result of checking the thumbnail URL; true loads
                // the thumbnail, anything else falls back to the full-size image path.
                UrlValidation thumbnailValidation = new UrlValidation(){
                    @Override
                    protected void onPostExecute(Boolean aBoolean) {
                        super.onPostExecute(aBoolean);

                        // This callback captures the holder. By the time it runs, a recycled
                        // holder may show another product, which keeps its own image.
                        if(holder.getAdapterPosition() < 0 || products.indexOf(product) != holder.getAdapterPosition()){
                            return;
                        }
                        if(aBoolean){
                            // The application context ties the Glide load to the application, not
                            // to the activity; centerCrop fills the image view.
                            Glide
                                    .with(activity.getApplicationContext())
                                    .load(final_img_url)
                                    .centerCrop()
                                    .into(holder.iv_product_image);
                        }else {

                            Glide
                                    .with(activity.getApplicationContext())
                                    .load(config.getImagePath() + product.getProductView().getImagePath())
                                    .centerCrop()
                                    .into(holder.iv_product_image);
                        }
                    }
                };
                thumbnailValidation.execute(final_img_url);

                // A tap always opens the full-size image, never the thumbnail.
                holder.iv_product_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FullImageDisplayActivity.showFullScreenImage(activity, config.getImagePath() + product.getProductView().getImagePath());
                    }
                });
            }
        }else{
            holder.iv_product_image.setVisibility(View.GONE);
        }

        // Both price views are passed, so the helper decides which of the two prices shows and
        // how.
        PriceAndCurrency.setProductPrice(activity,product,holder.tv_productActualPrice,holder.tv_productOfferPrice);

        if(product.isCustomizable()){
            holder.tv_customizable.setVisibility(View.VISIBLE);
        }else{
            holder.tv_customizable.setVisibility(View.GONE);
        }

        // Only the first timing entry is read to build the message.
        if( product.getProductTimings() != null && !product.getProductTimings().isEmpty()){
            holder.tv_availability.setVisibility(View.VISIBLE);
            holder.tv_availability.setText(getAvailabilityMessage(product));
        }else{
            holder.tv_availability.setVisibility(View.GONE);
        }
        // The count shown comes from activity.getCart(), while changeCart writes through the cart
        // given to the constructor.
        assignCartCount(product,holder.tv_productQty);

        // The count is parsed from the text on screen, so that text must always be an integer or
        // parseInt throws NumberFormatException; the listener is shared by the count text and the
        // plus icon, so tapping the number also adds.
        View.OnClickListener positiveClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str_qty = String.valueOf(holder.tv_productQty.getText());
                int qty = Integer.parseInt(str_qty);
                qty++;
                // The cart changes while the incremented count stays within maxQty. The toast
                // appears when it goes above maxQty. For example, with maxQty 10 and 9 shown,
                // qty becomes 10 and the item is added; with 10 shown, the toast appears.
                if(qty >= 0 && qty <= maxQty)
                    changeCart(holder.getAdapterPosition(),product,true,holder.tv_productQty);
                else if(qty >= 0 && qty > maxQty){
                    Toast.makeText(activity, activity.getResources().getString(R.string.cannot_add_to_cart), Toast.LENGTH_LONG).show();
                }
            }
        };

        holder.tv_productQty.setOnClickListener(positiveClick);
        holder.iv_plus.setOnClickListener(positiveClick);
        // The minus handler reads and parses the displayed count in the same way as the plus
        // handler.
        holder.iv_minus.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str_qty = String.valueOf(holder.tv_productQty.getText());
                int qty = Integer.parseInt(str_qty);
                qty--;
                // The minus tap acts only while the decremented count is 0 or more. With 0 shown,
                // qty becomes -1 and nothing happens. One above maxQty, set in the cart, steps
                // back to it.
                if(qty >= 0 &&  qty <= maxQty)
                    changeCart(holder.getAdapterPosition(),product,false,holder.tv_productQty);
                else if(qty >= 0 && qty > maxQty){
                    Toast.makeText(activity, activity.getResources().getString(R.string.cannot_add_to_cart), Toast.LENGTH_LONG).show();
                }

            }
        });
        LoggingWithTime.getRunDurnation(TAG,"onBindViewHolder",startTime);
    }

    /**
     * The three values compared are day-of-month numbers, not full dates. Start on the 5th and end
     * on the 5th returns string 1 with the start date; end on the 6th returns string 3 with both
     * dates; any other end returns string 4. Start on 31 January gives nextDay 1, so an end on 1
     * February also picks string 3. A start on 5 January and an end on 5 February share day 5 and
     * pick string 1.
     */
    private String getAvailabilityMessage(StoreProduct product){
        long startTime = LoggingWithTime.startTime();
        Calendar startDate = Calendar.getInstance();
        startDate.setTimeInMillis(product.getProductTimings().get(0).getStartDay());
        Calendar nextDate = Calendar.getInstance();
        nextDate.setTimeInMillis(product.getProductTimings().get(0).getStartDay());
        nextDate.add(Calendar.DATE,1);
        Calendar endDate = Calendar.getInstance();
        endDate.setTimeInMillis(product.getProductTimings().get(0).getEndDay());

        int startDay = startDate.get(Calendar.DATE);
        int nextDay = nextDate.get(Calendar.DATE);
        int endDay = endDate.get(Calendar.DATE);

        if( startDay == endDay){
            LoggingWithTime.getRunDurnation(TAG,"getAvailabilityMessage",startTime);
            return String.format(activity.getResources().getString(R.string.availability_string_1), TimeDateDistanceUtil.getDateAndMonthOfTime(product.getProductTimings().get(0).getStartDay()));

        }else if(nextDay == endDay){
            String time1 = TimeDateDistanceUtil.getDateAndMonthOfTime(product.getProductTimings().get(0).getStartDay());
            String time2 = TimeDateDistanceUtil.getDateAndMonthOfTime(product.getProductTimings().get(0).getEndDay());
            LoggingWithTime.getRunDurnation(TAG,"getAvailabilityMessage",startTime);
            return String.format(activity.getResources().getString(R.string.availability_string_3), time1, time2);

        }else{
            String time1 = TimeDateDistanceUtil.getDateAndMonthOfTime(product.getProductTimings().get(0).getStartDay());
            String time2 = TimeDateDistanceUtil.getDateAndMonthOfTime(product.getProductTimings().get(0).getEndDay());
            LoggingWithTime.getRunDurnation(TAG,"getAvailabilityMessage",startTime);
            return String.format(activity.getResources().getString(R.string.availability_string_4), time1, time2);
        }
    }

    /**
     * The line limit is set before the text so the first draw already uses it; the real line count
     * is read in the posted runnable, after the new text has been measured.
     */
    private void setProductDescription(final TextView tv_productDescription,final TextView tv_productDescription_more, final StoreProduct product, final int position){
        long startTime = LoggingWithTime.startTime();

        if(product.getProductView().getProductDesc() != null && !product.getProductView().getProductDesc().trim().isEmpty()){
            tv_productDescription.setVisibility(View.VISIBLE);

            if(expandedItems.contains(position)){

                tv_productDescription.setMaxLines(MAXIMUM_LINES_TO_BE_DISPLAYED);
                tv_productDescription_more.setVisibility(View.GONE);

            }else{

                tv_productDescription.setMaxLines(MAX_LINES);

            }

            tv_productDescription.setText(Html.fromHtml(product.getProductView().getProductDesc()));

            // post defers this block so getLineCount reflects the text just set rather than an
            // unmeasured view.
            tv_productDescription.post(new Runnable() {
                @Override
                public void run() {

                    // "more" is shown for text over two lines, then hidden again below if the row
                    // is expanded.
                    if (tv_productDescription.getLineCount() > MAX_LINES) {
                        tv_productDescription_more.setVisibility(View.VISIBLE);
                    } else {
                        tv_productDescription_more.setVisibility(View.GONE);
                    }


                    if (expandedItems.contains(position)) {
                        // An expanded row gets exactly as many lines as its text needs, replacing
                        // the provisional limit of 100.
                        tv_productDescription.setMaxLines(tv_productDescription.getLineCount());
                        tv_productDescription_more.setVisibility(View.GONE);
                    } else {
                        tv_productDescription.setMaxLines(MAX_LINES);
                        tv_productDescription_more.setText(activity.getString(R.string.more_string));
                    }

                    // The listener keeps the position from bind time, so it updates the entry for
                    // the row as it was bound.
                    tv_productDescription_more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (expandedItems.contains(position)) {
                                tv_productDescription.setMaxLines(MAX_LINES);
                                tv_productDescription_more.setText(activity.getString(R.string.more_string));
                                // Integer.valueOf makes remove drop the matching value;
                                // remove(int) would drop the element at that index instead.
                                expandedItems.remove(Integer.valueOf(position));
                            } else {
                                tv_productDescription.setMaxLines(tv_productDescription.getLineCount());
                                tv_productDescription_more.setVisibility(View.GONE);
                                // The contains check above means a position is never added twice.
                                expandedItems.add(position);
                            }
                        }
                    });
                }
            });
        }else{
            tv_productDescription.setVisibility(View.GONE);
            tv_productDescription_more.setVisibility(View.GONE);
        }
        LoggingWithTime.getRunDurnation(TAG,"setProductDescription",startTime);
    }

    /**
     * A true order sorts by ascending price and false by descending. For prices 5 and 3,
     * Double.compare gives a positive result, so true returns 1 and 3 comes first, while false
     * returns -1 and 5 comes first. Collections.sort is stable, so products with equal prices keep
     * their relative order.
     */
    private void sortProductsByPrice(final boolean order){

        long startTime = LoggingWithTime.startTime();
        if(products != null){
            Collections.sort(products, new Comparator<StoreProduct>() {
                @Override
                public int compare(StoreProduct lhs, StoreProduct rhs) {

                    int result = Double.compare(PriceAndCurrency.getProductPrice(lhs),PriceAndCurrency.getProductPrice(rhs));

                    if(result > 0)
                        return (order) ? 1:-1;
                    else if (result == 0){
                        return 0;
                    }else {
                        return (order)?-1:1;
                    }
                }
            });
            Log.d(TAG,"products are sorted based on price");
        }
        LoggingWithTime.getRunDurnation(TAG,"sortProductsByPrice",startTime);
    }

    private void sortProductsByPriority(){
        if(products != null){
            Collections.sort(products, new Comparator<StoreProduct>() {
                @Override
                public int compare(StoreProduct lhs, StoreProduct rhs) {

                    // Ascending priority; the subtraction gives a correct sign only while the
                    // difference fits in an int.
                    return lhs.getPriority()-rhs.getPriority();

                }
            });
            Log.d(TAG,"products are sorted based on priority");
        }
    }

    /**
     * With an offer on the cart, nothing changes until the revoke dialog's click clears every
     * offer and then adds or removes. Without an offer, the change happens immediately.
     */
    private void changeCart(final int position, final StoreProduct product,final boolean change,final TextView tv_cart_count){
        long startTime = LoggingWithTime.startTime();
        selectedItemPosition=position;
        if(cartChangeListener==null){
            cartChangeListener = new CartSingleton.CartChangeListener() {
                @Override
                public void onCartChange(int cartQty, double subTotal,String selectedAddressId, java.util.Set<String> productsKeys) {
                    activity.updateCartCount();
                    notifyItemQtyChanged();
                }
            };
        }
        // Set again on every tap, so the cart always reports to this adapter's listener.
        cart.setCartChangeListener(cartChangeListener);

        if(cart.isOfferAppliedOnCart()){

            Dialogs.createRevokeOffersDialog(activity, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cart.clearAllOffers();
                    if(change)
                        proceedToAddToCart(product,tv_cart_count);
                    else
                        proceedToRemoveFromCart(product,tv_cart_count);
                }
            });

        }else{

            if(change)
                proceedToAddToCart(product,tv_cart_count);
            else
                proceedToRemoveFromCart(product,tv_cart_count);
            LoggingWithTime.getRunDurnation(TAG,"changeCart",startTime);
        }
    }

    /**
     * Rebinding the row runs assignCartCount again, so the count shown follows the cart.
     */
    public void notifyItemQtyChanged(){
        notifyItemChanged(selectedItemPosition);
    }

    /**
     * A customizable product can sit in the cart under several keys. Unless there is exactly one
     * key, including when there are none, the user is sent to the cart view to choose. With
     * exactly one key, that entry is decreased. getProductKeysForId must not return null.
     */
    private void proceedToRemoveFromCart(StoreProduct product,TextView tv_cart_count){
        long startTime = LoggingWithTime.startTime();
        if(product.isCustomizable()){
            Set<String> product_keys =  cart.getProductKeysForId(product.getProductView().getProductId());
            if(product_keys.size() != 1) {
                Dialogs.createViewCartDialog(
                        activity,
                        activity.getString(R.string.dialog_view_cart_message),
                        R.string.btn_view_cart,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CartFragment.createCartFragment(activity.getFragmentManager());
                            }
                        }
                );
            }else if(product_keys.size()==1){
                cart.decreaseProductQty(product_keys.iterator().next());
            }else{
                Log.e(TAG,"Cart inconsistency detected");
            }
        }else{
            // Plain products are decreased by product id with an empty option set and the
            // PROCESSING status name.
            cart.decreaseProductQtyById(product.getProductView().getProductId(),new HashSet<String>(),null, ItemStatus.PROCESSING.name());
        }
        LoggingWithTime.getRunDurnation(TAG,"proceedToRemoveFromCart",startTime);
    }

    /**
     * Customizable products open a dialog to choose options instead of being added directly; plain
     * products are added by id with no options.
     */
    private void proceedToAddToCart(StoreProduct product,TextView tv_cart_count){
        long startTime = LoggingWithTime.startTime();
        if(product.isCustomizable()){
            Dialogs.createCustomizableDialog(activity,product);
        }else{
            cart.addProductToCart(product.getProductView().getProductId(), new HashSet<String>(),null, ItemStatus.PROCESSING.name());
        }
        LoggingWithTime.getRunDurnation(TAG,"proceedToAddToCart",startTime);
    }

    private void assignCartCount(StoreProduct product, TextView tv_cart_count){
        String str_qty = String.valueOf(activity.getCart().getProductQtyById(product.getProductView().getProductId()));
        tv_cart_count.setText(str_qty);
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @Override
    public long getItemId(int position) {
        // Equal id hashes give equal stable ids.
        return products.get(position).getProductView().getProductId().hashCode();
    }

    /**
     * The live list is returned, so changes by the caller reach the adapter without any
     * notification.
     */
    public List<StoreProduct> getProducts(){
        return products;
    }

    public void removeAllProducts(){
        if(products != null){
            // Clearing the shared list is followed by a full refresh because every row is gone.
            products.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * The list is replaced, sorted by priority, and only then reported as changed. Rows are
     * therefore bound in their sorted order.
     */
    public void addAllProducts(List<StoreProduct> products){
        long startTime = LoggingWithTime.startTime();
        if(this.products == null)
            this.products = new ArrayList<>();
        this.products.clear();
        this.products.addAll(products);
        sortProductsByPriority();
        notifyDataSetChanged();
        LoggingWithTime.getRunDurnation(TAG,"addAllProducts",startTime);
    }

    /**
     * Looks up each child view once per inflated row, so binding only sets values.
     */
    public static class ProductHolder extends RecyclerView.ViewHolder {

        TextView tv_productName;
        TextView tv_productDescription;
        TextView tv_productDescription_more;
        TextView tv_productOfferPrice;
        TextView tv_productActualPrice;
        TextView tv_customizable;
        TextView tv_availability;
        TextView tv_productQty;
        ImageView iv_plus;
        ImageView iv_minus;
        ImageView iv_product_image;

        public ProductHolder(View itemView) {
            super(itemView);
            tv_productName = (TextView)itemView.findViewById(R.id.tv_product_item_name);
            tv_productDescription = (TextView)itemView.findViewById(R.id.tv_product_description);
            tv_productDescription_more = (TextView)itemView.findViewById(R.id.tv_product_description_more);
            tv_productOfferPrice = (TextView)itemView.findViewById(R.id.tv_product_offer_price);
            tv_productActualPrice = (TextView)itemView.findViewById(R.id.tv_product_actual_price);
            tv_customizable = (TextView)itemView.findViewById(R.id.tv_customization);
            tv_availability = (TextView)itemView.findViewById(R.id.tv_availability);
            tv_productQty = (TextView)itemView.findViewById(R.id.tv_quantity);
            iv_plus = (ImageView)itemView.findViewById(R.id.iv_product_plus);
            iv_minus = (ImageView)itemView.findViewById(R.id.iv_product_minus);
            iv_product_image = (ImageView)itemView.findViewById(R.id.iv_product_image);
        }
    }

    /**
     * The first call stores the full text in the tag, and later calls restore from it. Each call
     * adds a layout listener that removes itself on its first callback, so its work runs once
     * after layout. A positive maxLine collapses text that has more lines than that, and -1 shows
     * the full text.
     */
    public static void makeTextViewResizable(final TextView tv, final int maxLine, final boolean viewMore) {
        long startTime = LoggingWithTime.startTime();
        if (tv.getTag() == null) {
            tv.setTag(tv.getText());
        }
        ViewTreeObserver vto = tv.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {

                ViewTreeObserver obs = tv.getViewTreeObserver();
                // removeGlobalOnLayoutListener is the deprecated name, which is why the warning is
                // suppressed above.
                obs.removeGlobalOnLayoutListener(this);
                if (maxLine > 0 && tv.getLineCount() > maxLine ) {
                    // For maxLine 2 and a second line ending at index 80, the kept text ends at 80
                    // minus 7 (four letters of "more" plus three dots), so index 73, before the
                    // bold "more" is appended.
                    int lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                    String text = tv.getText().subSequence(0,
                            lineEndIndex - (MORE_STRING.length() + 3))
                            + "..." + MORE_SPANNED_STRING;

                    tv.setText(Html.fromHtml(text));
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    // After Html.fromHtml the text ends with "more", which the endsWith check in
                    // the helper needs to attach the click.
                    setExpandableTextViewClickListener(tv.getText().toString(), tv,
                            maxLine, MORE_STRING, viewMore);

                } else if (maxLine == -1) {
                    // The text is cut at the end of its last laid-out line and a space is added,
                    // so the whole text shows.
                    int lineEndIndex = tv.getLayout().getLineEnd(
                            tv.getLayout().getLineCount() - 1);
                    String text = tv.getText().subSequence(0,
                            lineEndIndex)
                            + " ";
                    tv.setText(Html.fromHtml(text));
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    setExpandableTextViewClickListener(tv.getText().toString(), tv,
                            MAX_LINES, LESS_STRING, viewMore);
                }
            }
        });
        LoggingWithTime.getRunDurnation(TAG,"makeTextViewResizable",startTime);
    }

    /**
     * The click is attached only when the text ends with spanableText. Each tap restores the full
     * text from the tag and calls makeTextViewResizable again with the opposite mode. Tracing it:
     * a collapse with 2 lines and viewMore true expands on tap with -1 and false; that expansion
     * passes MAX_LINES with false, so the next tap collapses to MAX_LINES with true again.
     */
    private static void setExpandableTextViewClickListener(
            final String text, final TextView tv, final int maxLine,
            String spanableText, final boolean viewMore) {
        long startTime = LoggingWithTime.startTime();
        if (text.endsWith(spanableText)) {
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View widget) {
                    if (viewMore) {
                        // Setting the view's own layout params again asks it to be laid out anew,
                        // so the next layout pass runs the listener that makeTextViewResizable
                        // adds.
                        tv.setLayoutParams(tv.getLayoutParams());
                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                        tv.invalidate();

                        makeTextViewResizable(tv, -1, false);

                    } else {
                        tv.setLayoutParams(tv.getLayoutParams());
                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                        tv.invalidate();
                        makeTextViewResizable(tv, maxLine, true);

                    }
                }


            });

        }
        LoggingWithTime.getRunDurnation(TAG,"setExpandableTextViewClickListener",startTime);
    }
}
