/*
 * Shows the selected store's offers in a list, reusing the offers cached on the catalogue
 * singleton and fetching them in the background only when none are cached. onCreateView inflates
 * the layout and hides its toolbar. onActivityCreated then picks one of three states: a cached
 * empty list shows the no-offers text, a cached non-empty list fills the RecyclerView, and a null
 * list starts OfferAsync. That task's callback stores the result on the catalogue and updates the
 * same views. offersView is set in onCreateView and read in onActivityCreated, so that call order
 * is required.
 */
package com.briravan.foodcart.fragments.aboutus;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briravan.foodcart.R;
import com.briravan.foodcart.adapters.OffersAdapter;
import com.briravan.foodcart.app.CatalogueSingleton;
import com.briravan.foodcart.asynctasks.OfferAsync;
import com.briravan.foodcart.dto.Offer;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import java.util.List;

public class OffersFragment extends Fragment {

    Activity activity;
    View offersView;
    private static final String TAG = "OFFERS_FRAGMENT";
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        long startTime = LoggingWithTime.startTime();
        super.onCreate(savedInstanceState);
        // Cached here so the layout manager and both adapter paths use the host activity captured
        // at creation.
        activity = getActivity();
        
        LoggingWithTime.getRunDurnation(TAG,"onCreate",startTime);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    
        long startTime = LoggingWithTime.startTime();
        offersView = inflater.inflate(R.layout.activity_offers, container, false);
        Toolbar toolBar = offersView.findViewById(R.id.tool_bar);
        toolBar.setVisibility(View.GONE);

        LoggingWithTime.getRunDurnation(TAG,"onCreateView",startTime);

        return offersView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    
        long startTime = LoggingWithTime.startTime();
    
        // These views are looked up once and declared final so the anonymous OfferAsync callback
        // below can still reach them after this method returns.
        final ProgressBar progressBar = offersView.findViewById(R.id.offer_progress_bar);
        final TextView tv_no_offers = offersView.findViewById(R.id.no_offer);
    
        super.onActivityCreated(savedInstanceState);
        final RecyclerView rv_offers_list = offersView.findViewById(R.id.offer_recycle);
        rv_offers_list.setLayoutManager(new LinearLayoutManager(activity));
    
        final CatalogueSingleton catalogue = CatalogueSingleton.getCatalogueSingleton();
        // getOffers() is read fresh on each check. An empty list means offers were fetched and
        // there are none, while null means offers were never fetched or the last fetch returned
        // null.
        if (catalogue.getOffers() != null && catalogue.getOffers().isEmpty()) {
            progressBar.setVisibility(View.INVISIBLE);
            tv_no_offers.setVisibility(View.VISIBLE);
        } else if (catalogue.getOffers() != null) {
            // In this branch the no-offers text is left untouched, so it keeps whatever visibility
            // the layout gives it.
            rv_offers_list.setAdapter(new OffersAdapter(catalogue.getOffers(), this.activity));
            progressBar.setVisibility(View.INVISIBLE);
        } else {
        
            // The store passed in is read at the moment of the fetch, so offers are requested for
            // whichever store is selected now.
            OfferAsync offerAsync = new OfferAsync(activity, catalogue.getSelectedStore()) {
            
                @Override
                protected void onPostExecute(List<Offer> offers) {
                
                    // An answer is written back to the catalogue, so later visits skip the fetch;
                    // an empty one is cached as no offers. A failed fetch (null) stays unfetched,
                    // so the next visit asks again.
                    super.onPostExecute(offers);
                    progressBar.setVisibility(View.INVISIBLE);
                    catalogue.setOffers(offers);
                    if (offers != null && !offers.isEmpty()) {
                        tv_no_offers.setVisibility(View.INVISIBLE);
                        // OffersFragment.this is needed because a bare activity inside the
                        // anonymous class would not name the fragment's field unambiguously.
                        rv_offers_list.setAdapter(new OffersAdapter(offers, OffersFragment.this.activity));
                    
                    } else {
                        tv_no_offers.setVisibility(View.VISIBLE);
                    }
                
                }
            };
        
            // Nothing guards against repeated fetches; each time the fragment's activity is
            // created while offers are still null, a new task is started.
            offerAsync.execute();
        
        }
    
        LoggingWithTime.getRunDurnation(TAG,"onActivityCreated",startTime);
    }


}
