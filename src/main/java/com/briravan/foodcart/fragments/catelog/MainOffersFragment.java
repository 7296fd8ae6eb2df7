/*
 * Shows the offers for the selected store in a full-screen fragment with a plain back toolbar. The
 * activity's catalogue caches the offer list in three states: null means not yet fetched, empty
 * means fetched with no offers, and non-empty means ready to show. Only the null state starts an
 * OfferAsync fetch, and its result is written back to the catalogue so later visits skip the
 * network. A static factory puts the fragment into the main frame on the back stack, and detaching
 * it passes the activity's selected offer back to the activity.
 */
package com.briravan.foodcart.fragments.catelog;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briravan.foodcart.MainActivity;
import com.briravan.foodcart.R;
import com.briravan.foodcart.adapters.OffersAdapter;
import com.briravan.foodcart.app.CatalogueSingleton;
import com.briravan.foodcart.asynctasks.OfferAsync;
import com.briravan.foodcart.dto.Offer;
import com.briravan.foodcart.util.ImageUtil;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import java.util.ArrayList;
import java.util.List;

public class MainOffersFragment extends Fragment {

    private static final String TAG = "MAIN_OFFERS_FRAGMENT";

	/**
	 * Host activity, set in onCreate; used for the catalogue, the selected store and offer, back
	 * navigation and as the adapter's context.
	 */
	MainActivity activity;
	
	/**
	 * Root of the inflated layout, set in onCreateView; initToolbar and onActivityCreated look up
	 * their child views in it.
	 */
	View offersView;
	
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		long start_time = LoggingWithTime.startTime();
		super.onCreate(savedInstanceState);
		// The cast needs a MainActivity host; any other activity throws ClassCastException here.
		activity = (MainActivity) getActivity();
		LoggingWithTime.getRunDurnation(TAG, "onCreate", start_time);
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		long start_time = LoggingWithTime.startTime();
		offersView = inflater.inflate(R.layout.activity_offers, container, false);
		// Must run after the inflate above, because initToolbar looks up views inside offersView.
		initToolbar();
		LoggingWithTime.getRunDurnation(TAG, "onCreateView", start_time);
		return offersView;
	}
	
	/**
	 * Turns the shared toolbar layout into a simple title bar: hides the description and image
	 * area, tints the back arrow white and makes the back area behave like the system back button.
	 */
	private void initToolbar(){
		long start_time = LoggingWithTime.startTime();
        LinearLayout ll_back = (LinearLayout) offersView.findViewById(R.id.ll_back);
        RelativeLayout ll_image = (RelativeLayout)offersView.findViewById(R.id.ll_img);
        ImageView iv_back = (ImageView)offersView.findViewById(R.id.iv_back);
        TextView tv_title = (TextView)offersView.findViewById(R.id.tv_title);
        TextView tv_descritpion = (TextView)offersView.findViewById(R.id.tv_title_desc);
        tv_descritpion.setVisibility(View.GONE);
        ll_image.setVisibility(View.GONE);
        ImageUtil.changeImageColorToWhite(activity, iv_back);
        tv_title.setText(getString(R.string.apply_offer_title));
        ll_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
		LoggingWithTime.getRunDurnation(TAG, "initToolbar", start_time);
    }
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		long start_time = LoggingWithTime.startTime();
		// These lookups can come before super.onActivityCreated because offersView was already
		// inflated in onCreateView.
		final RecyclerView offer_recycler_view = (RecyclerView) offersView.findViewById(R.id.offer_recycle);
		final TextView tv_no_offers = (TextView) offersView.findViewById(R.id.no_offer);
		final ProgressBar progressBar = (ProgressBar) offersView.findViewById(R.id.offer_progress_bar);
		super.onActivityCreated(savedInstanceState);
		offer_recycler_view.setLayoutManager(new LinearLayoutManager(activity));
		final CatalogueSingleton catalog = activity.getCatalogue();

        // An empty but non-null list means a fetch already ran and found nothing, so the no-offers
        // text is shown without fetching again.
        if(catalog.getOffers() != null && catalog.getOffers().isEmpty()){
			progressBar.setVisibility(View.INVISIBLE);
			tv_no_offers.setVisibility(View.VISIBLE);
        }
        else if (catalog.getOffers() != null){
        	offer_recycler_view.setAdapter(new OffersAdapter(catalog.getOffers(), activity));
			progressBar.setVisibility(View.INVISIBLE);
    	}
        else{
        	// Offers were never loaded, so fetch them for the selected store; onPostExecute runs
        	// on the UI thread, which makes the view updates below valid.
        	new OfferAsync(activity, activity.getSelectedStore()){
        		protected void onPostExecute(List<Offer> offers){
        			super.onPostExecute(offers);
					progressBar.setVisibility(View.INVISIBLE);
        			if(offers != null && !offers.isEmpty()){
						tv_no_offers.setVisibility(View.INVISIBLE);

						// Caching the result sends the next creation of this fragment into one of
						// the first two branches.
						catalog.setOffers(offers);
            	        offer_recycler_view.setAdapter(new OffersAdapter(offers, activity));
        			}else{
						tv_no_offers.setVisibility(View.VISIBLE);

						// A null or empty result is cached as an empty list, so later visits show
						// the no-offers text without refetching.
						catalog.setOffers(new ArrayList<Offer>());
        			}        		        		
        		}
          	}.execute();
        }
		LoggingWithTime.getRunDurnation(TAG, "onActivityCreated", start_time);
	}

	/**
	 * Reuses a fragment already registered under TAG or creates one, and swaps it into the frame
	 * on the back stack only when it isn't visible. executePendingTransactions runs the commit at
	 * once, so the returned fragment is already attached. A null manager returns null.
	 */
	public static Fragment createMainOffersFragment(FragmentManager fragmentManager) {
		long start_time = LoggingWithTime.startTime();
		Fragment mainOffersFragment = null;
		if(fragmentManager != null) {
			mainOffersFragment = fragmentManager.findFragmentByTag(TAG);
			if (mainOffersFragment == null) {
				mainOffersFragment = new MainOffersFragment();
			}
			if (!mainOffersFragment.isVisible()) {
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				transaction.setCustomAnimations(R.animator.fragment_left_enter,
						R.animator.fragment_fade_out, R.animator.fragment_fade_in,
						R.animator.fragment_right_exit);
				transaction.replace(R.id.frame, mainOffersFragment, TAG);
				transaction.addToBackStack(TAG);
				transaction.commit();
				fragmentManager.executePendingTransactions();
			}
		}
		LoggingWithTime.getRunDurnation(TAG, "createMainOffersFragment", start_time);
		return mainOffersFragment;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// On leaving the screen, hands the activity's current selected offer back to its
		// onOfferSelected handler.
		activity.onOfferSelected(activity.getSelectedOffer());
	}
}
