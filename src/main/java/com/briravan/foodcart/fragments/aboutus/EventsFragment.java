/*
 * Shows a list of events in a RecyclerView. It uses the events cached in CatalogueSingleton when
 * present and fetches them with EventsAsync otherwise. onCreateView inflates the layout and keeps
 * it in eventsView, which onActivityCreated then searches for the progress bar, list and
 * empty-state text, so that order of calls is required. The inner adapter binds each Event's id
 * text and an optional image that Glide loads from the configured image path.
 */
package com.briravan.foodcart.fragments.aboutus;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briravan.foodcart.R;
import com.briravan.foodcart.app.CatalogueSingleton;
import com.briravan.foodcart.app.ConfigSingleton;
import com.briravan.foodcart.asynctasks.EventsAsync;
import com.briravan.foodcart.dto.Event;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import java.util.List;

public class EventsFragment extends Fragment {

	private static final String TAG = "EVENTS_FRAGMENT";
	/**
	 * Set in onCreateView and read in onActivityCreated; it is null before the view is created.
	 */
	View eventsView;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		long startTime = LoggingWithTime.startTime();
		eventsView = inflater
				.inflate(R.layout.fragment_events, container, false);
		LoggingWithTime.getRunDurnation(TAG, "onCreateView", startTime);
		return eventsView;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final CatalogueSingleton catalogue = CatalogueSingleton.getCatalogueSingleton();
		final ProgressBar progressBar = (ProgressBar) eventsView.findViewById(R.id.pb_loading_indicator);

		final RecyclerView eventsRecyclerView = (RecyclerView) eventsView.findViewById(R.id.events_recycle);
		eventsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		final TextView tv_no_events = (TextView) eventsView.findViewById(R.id.no_events);

		// A null list means never fetched, or the last fetch failed, while an empty list means
		// fetched with no events; the two branches below depend on that difference.
		List<Event> event_list = catalogue.getEvents();

		if(event_list == null){
			// Fetches only when nothing is cached; the callback uses the final views captured
			// above, so they belong to the view inflated for this fragment instance.
			new EventsAsync(getActivity()) {
				@Override
				protected void onPostExecute(final List<Event> events) {
					super.onPostExecute(events);
					progressBar.setVisibility(View.INVISIBLE);
					// An empty fetch is cached, so later visits show the "no events" text without
					// fetching again; a failed one (null) stays unfetched.
					catalogue.setEvents(events);
					if(events==null||events.size()==0){
						tv_no_events.setVisibility(View.VISIBLE);
					}else {
						tv_no_events.setVisibility(View.INVISIBLE);
						eventsRecyclerView.setAdapter(new EventsAdapter(events));
					}
				}
			}.execute();
		}else{
            // Cached path: an empty list shows the no-events text without fetching again, and the
            // progress bar is hidden at once in both cases.
            if(event_list.size()==0){
                tv_no_events.setVisibility(View.VISIBLE);//Information text view
                progressBar.setVisibility(View.INVISIBLE);
            }else{
                tv_no_events.setVisibility(View.INVISIBLE);
                eventsRecyclerView.setAdapter(new EventsAdapter(event_list));
                progressBar.setVisibility(View.INVISIBLE);
            }
        }

	}
	
	/**
	 * Adapter over the list given at construction; the list must be non-null, because size and get
	 * are called on it directly.
	 */
	class EventsAdapter extends RecyclerView.Adapter<EventsAdapter.EventsDataHolder>
	{
		private List<Event> events;
		/**
		 * Taken from the parent in onCreateViewHolder and used by Glide in onBindViewHolder;
		 * RecyclerView creates a holder before binding it, so this is set before the first bind.
		 */
		private Context context;
		private static final String TAG = "EVENTS_ADAPTER";
		EventsAdapter(List<Event> events){
			this.events=events;
		}
		@Override
		public EventsDataHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			long startTime = LoggingWithTime.startTime();
			context=parent.getContext();
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_events_recycler,parent,false);
			LoggingWithTime.getRunDurnation(TAG,"onCreateViewHolder",startTime);
			return new EventsDataHolder(view);

		}
		@Override
		public void onBindViewHolder(EventsDataHolder holder, int position) {
			long startTime = LoggingWithTime.startTime();
			// The text shown in this view is the event's id.
			holder.tv_event_time.setText(events.get(position).getEventId());
			// When an event has no image URL, the image view is removed so it takes up no space.
			// Otherwise it is shown and the configured image path is prefixed to the URL.
			if(events.get(position).getImageUrl()==null){
				holder.img_evnt.setVisibility(View.GONE);
			}else{
				holder.img_evnt.setVisibility(View.VISIBLE);
				Glide.with(context)
						.load(ConfigSingleton.getConfigSingleton().getConfigUtil().getImagePath() + events.get(position).getImageUrl())
						.crossFade()
						.fitCenter()
						.into(holder.img_evnt);
			}
			LoggingWithTime.getRunDurnation(TAG,"onBindViewHolder",startTime);
		}
		
		@Override
		public int getItemCount() {
			// Yields the list size; for an empty list both checks give 0.
			return events.size()==0||events.isEmpty()?0:events.size();
		}
		
		/**
		 * Holds the image and text views, looked up once per inflated row so that binding does not
		 * search the layout again.
		 */
		class EventsDataHolder extends RecyclerView.ViewHolder
		{
			ImageView img_evnt;
			TextView tv_event_time;
			EventsDataHolder(View itemView) {
				super(itemView);
				img_evnt = (ImageView) itemView.findViewById(R.id.img_evnt);
				tv_event_time = (TextView) itemView.findViewById(R.id.tv_event_time);
			}
		}
		
	}
	
	
	
}
