/*
 * Collects a new home-delivery address for the selected store. City, state and country are
 * prefilled from the store, and the locality comes from the store's service location whose id
 * matches the catalogue's selected location id. On continue, when the required fields are filled,
 * the form builds an AddressLog and serialises it to JSON. If the store names a delivery platform,
 * the address is joined into one string, geocoded, and on success handed with its coordinates to
 * the map fragment. Otherwise it is saved through AddUserShippingAddress, appended to the user's
 * cached address list and the activity is finished. The userShippingAddress field is written in
 * continueClick and read later by those callbacks.
 */
package com.briravan.foodcart.fragments.catelog;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briravan.foodcart.AddressActivity;
import com.briravan.foodcart.R;
import com.briravan.foodcart.app.CatalogueSingleton;
import com.briravan.foodcart.app.ConfigSingleton;
import com.briravan.foodcart.app.UserSingleton;
import com.briravan.foodcart.asynctasks.AddUserShippingAddress;
import com.briravan.foodcart.asynctasks.GetLatLongFromAddreessTask;
import com.briravan.foodcart.constants.DeliveryPlatforms;
import com.briravan.foodcart.dto.AddressLog;
import com.briravan.foodcart.dto.DeliveryLocation;
import com.briravan.foodcart.dto.Store;
import com.briravan.foodcart.dto.User;
import com.briravan.foodcart.util.ConfigUtil;
import com.briravan.foodcart.util.ImageUtil;
import com.briravan.foodcart.util.jsonutils.JavaToJsonString;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddNewHomeDeliveryAddressFragment extends Fragment {
	
	/**
	 * Serves as the log tag, the fragment tag and the back-stack name, which is how
	 * createAddNewHDAddressFragment finds an existing instance.
	 */
	public static final String TAG = "NEW_ADDRESS_FRAGMENT";
	private AddressActivity activity;
	private EditText ed_address_city, ed_address_country, ed_address_state, ed_address_line1, ed_address_line2, ed_address_landmark, ed_address_zip;
	private CatalogueSingleton catalogueSingleton;
	
	private float minimum_order_amount = 0;
	protected Store selected_store;
	private View fragmentView;
	ConfigUtil configUtil;
	
	/**
	 * Replaced with a fresh AddressLog on each valid continue tap; the async callbacks read
	 * whichever instance this field holds when they finish.
	 */
	AddressLog userShippingAddress = new AddressLog();
	
	public AddNewHomeDeliveryAddressFragment(){
		// Read here so that selected_store can be taken from it in onCreateView.
		catalogueSingleton = CatalogueSingleton.getCatalogueSingleton();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		long startTime = LoggingWithTime.startTime();
		super.onCreate(savedInstanceState);
		// The cast requires the host to be an AddressActivity, whose getStoredUser, setResultCode,
		// setSelectedAddressId and finishActivity are used later.
		activity = (AddressActivity)getActivity();
		LoggingWithTime.getRunDurnation(TAG,"onCreate",startTime);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		fragmentView = inflater.inflate(R.layout.dialog_with_editable_addresses ,null);
		// Captured once per view creation; onActivityCreated and continueClick both read this
		// snapshot rather than asking the catalogue again.
		selected_store = catalogueSingleton.getSelectedStore();
		ed_address_line1 = fragmentView.findViewById(R.id.dialog_address_line_1);
		ed_address_line2 = fragmentView.findViewById(R.id.dialog_address_line_2);
		ed_address_landmark = fragmentView.findViewById(R.id.dialog_address_landmark);
		ed_address_zip = fragmentView.findViewById(R.id.dialog_address_zipcode);
		ed_address_city = fragmentView.findViewById(R.id.dialog_address_city);
		ed_address_state = fragmentView.findViewById(R.id.dialog_address_state);
		ed_address_country = fragmentView.findViewById(R.id.dialog_address_country);
		
		ed_address_city.setText(selected_store.getStoreCity());
		ed_address_country.setText(selected_store.getStoreCountry());
		ed_address_state.setText(selected_store.getStoreState());
		
		if(selected_store.getDeliveryPlatformName() != null && !selected_store.getDeliveryPlatformName().isEmpty()) {
			// Postmates stores get no landmark field, matching the Postmates address string in
			// continueClick, which leaves landmark and locality out.
			if(selected_store.getDeliveryPlatformName().equals(DeliveryPlatforms.POSTMATES.name())) {
				ed_address_landmark.setVisibility(View.GONE);
			}
		}
		return fragmentView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		long location_id = catalogueSingleton.getSelectedLocationId();
		configUtil = ConfigSingleton.getConfigSingleton().getConfigUtil();
		initToolbar(configUtil.getAddDeliveryAddressTitle());

		DeliveryLocation deliveryLocation = null;
		// Finds the first service location with the selected id; deliveryLocation stays null if
		// the store lists none or none matches.
		if(selected_store.getServiceLocations()!=null){
			for (int i = 0; i < selected_store.getServiceLocations().size(); i++) {
				if (selected_store.getServiceLocations().get(i).getId() == location_id) {
					deliveryLocation = selected_store.getServiceLocations().get(i);
					break;
				}
			}
		}

		if (deliveryLocation != null){
			EditText ed_address_locality = fragmentView.findViewById(R.id.dialog_address_locality);
			ed_address_locality.setText(deliveryLocation.getName());
		}else{
			Log.i(TAG,"Store doesn't have listed delivery locations, user need to choose another store");
			Toast.makeText(activity,"Unknown issue with store, please choose another store", Toast.LENGTH_SHORT).show();
		}
		// A final copy is needed so the anonymous click listener can capture the location found
		// above.
		final DeliveryLocation finalDeliveryLocation = deliveryLocation;
		fragmentView.findViewById(R.id.continue_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (finalDeliveryLocation == null) {
					Toast.makeText(activity,"Unknown issue with store, please choose another store", Toast.LENGTH_SHORT).show();
				} else {
					continueClick(finalDeliveryLocation, activity.getStoredUser());
				}
			}
		});
	}

	private void continueClick(DeliveryLocation location, User user){

		// If all the fields are set, navigate to next checkout page
		if(!((String.valueOf(ed_address_line1.getText())).trim().equals("")) &&
				!(String.valueOf(ed_address_line2.getText()).trim().equals(""))&&
				!(String.valueOf(ed_address_zip.getText()).trim().equals("") )&&
				!(String.valueOf( ed_address_city.getText()).trim().equals("")) &&
				!(String.valueOf(ed_address_state.getText()).trim().equals(""))&&
				!(String.valueOf(ed_address_country.getText()).trim().equals("")) ){

			String addressLogAsString=null;
			userShippingAddress = new AddressLog();
			userShippingAddress.setAddressId(null);
			userShippingAddress.setAddressLine1(ed_address_line1.getText().toString().trim());
			userShippingAddress.setAddressLine2(ed_address_line2.getText().toString().trim());
			userShippingAddress.setLandmark(ed_address_landmark.getText().toString().trim());
			userShippingAddress.setZipcode(ed_address_zip.getText().toString().trim());
			// location is never null here: with no matching service location the continue tap
			// only repeats the toast.
			userShippingAddress.setLocationId(location.getId());
			userShippingAddress.setLocality(location.getName());
			userShippingAddress.setCity(ed_address_city.getText().toString());
			userShippingAddress.setState(ed_address_state.getText().toString());
			userShippingAddress.setCountry(ed_address_country.getText().toString());

			try {
				// If serialisation throws, addressLogAsString stays null and that null is what the
				// later steps receive.
				addressLogAsString = new JavaToJsonString().convert_addresslog(userShippingAddress);
			}catch (Exception e1) {
				Log.e(TAG,"Unable to parse user shipping address data into json!");
			}
			Log.i(TAG,"delivery_platform is : "+selected_store.getDeliveryPlatformName());
			// A non-empty platform name sends the address through geocoding and the map fragment;
			// an empty or null name saves it directly on the backend.
			if(selected_store.getDeliveryPlatformName() != null && !selected_store.getDeliveryPlatformName().isEmpty()){

				Log.i(TAG,"Addess enterd by user is : "+addressLogAsString);
				String str_address = null;
				try {
					JSONObject json = new JSONObject(addressLogAsString);
					if(selected_store.getDeliveryPlatformName().equals(DeliveryPlatforms.VDELIVER.name())){
						// Fields are joined with commas in a fixed order. Example: "12 Main St",
						// "Apt 4", "", "Downtown", "Springfield", "IL", "US", "62701" gives "12
						// Main St,Apt 4,,Downtown,Springfield,IL,US,62701"; an empty landmark
						// leaves two adjacent commas.
						str_address = json.getString("addressLine1") +","+json.getString("addressLine2") +","+ json.getString("landmark")+ ","+
								json.get("locality")+ ","+json.get("city")+ ","+json.get("state")+","+ json.getString("country")+","+ json.getString("zipcode");
					}else if(selected_store.getDeliveryPlatformName().equals(DeliveryPlatforms.POSTMATES.name())) {
						str_address = json.getString("addressLine1") +","+json.getString("addressLine2") +","+  json.get("city")+ ","+json.get("state")+","+ json.getString("country")+","+
								json.getString("zipcode");
					}else{
						str_address = json.getString("addressLine1") +","+json.getString("addressLine2") +","+ json.getString("landmark")+ ","+
								json.get("locality")+ ","+json.get("city")+ ","+json.get("state")+","+ json.getString("country")+","+ json.getString("zipcode");
					}
					// Line breaks typed into fields become separators. "Apt 4\r\nBlock B" first
					// becomes "Apt 4\r,Block B" and then "Apt 4 ,Block B".
					str_address = str_address.replace("\n",",");
					str_address = str_address.replace("\r"," ");

				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// Index 0 holds longitude and index 1 latitude, and the map fragment receives the
				// array in that order. The array is final so the callback can fill it.
				final double[] latLong=new double[2];

				final String finalAddressLogAsString = addressLogAsString;
				GetLatLongFromAddreessTask getLatLongFromAddreessTask = new GetLatLongFromAddreessTask(activity,str_address) {
					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);

						Log.i(TAG,"REsponse from google api is : "+result);
						// The result is the raw geocoding response. Only status "OK" leads on; any
						// other status and unparsable JSON both end in a toast, with the form left
						// open for correction.
						if (result!=null){
							try {
								JSONObject jsonObject = new JSONObject(result);
								if(jsonObject.get("status").equals("OK")){

									// Only the first result is used, even when the geocoder
									// returns several candidates for the address.
									latLong[0] = ((JSONArray)jsonObject.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lng");

									latLong[1] = ((JSONArray)jsonObject.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lat");

									Log.d("latitude", String.valueOf(latLong[1]));
									Log.d("longitude", String.valueOf(latLong[0]));
									if  (latLong!=null){
										Log.i(TAG,"Lat and Long are : "+ latLong);

										// On this path the address is not saved here. The user id,
										// the JSON string, the AddressLog and the coordinates are
										// passed on, with the boolean as that factory's last
										// argument.
										GetLatLongFromAddressFragment.createAddNewHDAddressMapFragment(AddNewHomeDeliveryAddressFragment.this.activity.getFragmentManager(),
												user.getUserAccountId(),finalAddressLogAsString,userShippingAddress,latLong,true);
									}else{
										Log.i(TAG,"Lat and Long are : "+ latLong);
										Toast.makeText(AddNewHomeDeliveryAddressFragment.this.activity,"Please enter the address properly, within the location range",Toast.LENGTH_SHORT).show();
									}
								} else if(jsonObject.get("status").equals("ZERO_RESULTS")) {
									Log.i(TAG,"Response from google is negative" + jsonObject.get("status"));
									Toast.makeText(AddNewHomeDeliveryAddressFragment.this.activity,"Please enter the address properly, within the location range",Toast.LENGTH_SHORT).show();
								}else {
									Log.i(TAG,"Response from google is negative" + jsonObject.get("status"));
									Toast.makeText(AddNewHomeDeliveryAddressFragment.this.activity,"Please enter the address properly, within the location range",Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								Log.i(TAG,"Error while parsing the JSON object");
								Toast.makeText(AddNewHomeDeliveryAddressFragment.this.activity,"Something went wrong please try again!!!",Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
						}else{
							Log.i(TAG,"Response from the google server is null");
							Toast.makeText(AddNewHomeDeliveryAddressFragment.this.activity,"Something went wrong please try again!!!",Toast.LENGTH_SHORT).show();
						}

					}
				};getLatLongFromAddreessTask.execute();

			}else {
				Log.i(TAG,"HD: Adding the address "+userShippingAddress.getAddressLine1());

				// The backend result is treated as the new address id; null means the save failed
				// and the user stays on the form.
				AddUserShippingAddress addUserShippingAddressTask = new AddUserShippingAddress(activity,user.getUserAccountId(),addressLogAsString)
				{
					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						Log.i(TAG,"HD: Stored the address at backend with "+result);
						if (result!=null){
							// The new address is appended to the user singleton's cached list,
							// which is created if absent, so later screens see it without
							// reloading.
							List<AddressLog> addressList = UserSingleton.getUserSingleton(AddNewHomeDeliveryAddressFragment.this.activity).getAddressList();

							userShippingAddress.setAddressId(result);
							if (addressList==null){
								addressList = new ArrayList<>();
							}
							addressList.add(userShippingAddress);
							UserSingleton.getUserSingleton(AddNewHomeDeliveryAddressFragment.this.activity).setAddressList(addressList);
							// The result code and selected address id are set before
							// finishActivity so the caller receives them when the activity closes.
							AddNewHomeDeliveryAddressFragment.this.activity.setResultCode(Activity.RESULT_OK);

							AddNewHomeDeliveryAddressFragment.this.activity.setSelectedAddressId(result);
							AddNewHomeDeliveryAddressFragment.this.activity.finishActivity();
						}else{

							Toast.makeText(AddNewHomeDeliveryAddressFragment.this.activity,"Error while saving your address! Please try again!!!",Toast.LENGTH_LONG).show();
						}
					}
				};addUserShippingAddressTask.execute();

			}

		} else {
			Toast.makeText(activity,"Please fill all mandatory(*) fields...",Toast.LENGTH_SHORT).show();
		}

	}



	/**
	 * Reads views from fragmentView, so it can only run after onCreateView; onActivityCreated
	 * calls it.
	 */
	private void initToolbar(String title) {

		long startTime = LoggingWithTime.startTime();
		LinearLayout ll_back = fragmentView.findViewById(R.id.ll_back);
		RelativeLayout layout = fragmentView.findViewById(R.id.ll_img);
		ImageView iv_back = fragmentView.findViewById(R.id.iv_back);
		TextView tv_title = fragmentView.findViewById(R.id.tv_title);
		TextView title_desc = fragmentView.findViewById(R.id.tv_title_desc);
		ImageUtil.changeImageColorToWhite(activity,iv_back);
		tv_title.setText(title);
		title_desc.setVisibility(View.GONE);
		ll_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back navigation is delegated to the activity rather than popping the fragment
				// here.
				activity.onBackPressed();
			}
		});
		LoggingWithTime.getRunDurnation(TAG,"initToolbar",startTime);
	}

	/**
	 * Reuses an instance already registered under TAG. When it is visible nothing happens, so
	 * repeated calls do not stack duplicate transactions.
	 */
	public static void createAddNewHDAddressFragment(FragmentManager fragmentManager, boolean animate) {
		long startTime = LoggingWithTime.startTime();
		if (fragmentManager != null) {
			Fragment fragment = fragmentManager.findFragmentByTag(TAG);
			if (fragment == null) {
				fragment = new AddNewHomeDeliveryAddressFragment();
			}
			if (!fragment.isVisible()) {
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				if (animate) {
					// The four animators are, in order, enter, exit, pop-enter and pop-exit for
					// this fragment's transaction.
					transaction.setCustomAnimations(R.animator.fragment_left_enter,
							R.animator.fragment_fade_out, R.animator.fragment_fade_in, R.animator.fragment_right_exit);
				}
				transaction.replace(R.id.login_signup_frame, fragment,TAG)
						.addToBackStack(TAG).commit();
				// Runs the commit at once instead of waiting, so the fragment is in place when
				// this method returns.
				fragmentManager.executePendingTransactions();
			}
		}
		LoggingWithTime.getRunDurnation(TAG,"AddNewHomeDeliveryAddressesFragment",startTime);
	}



}
