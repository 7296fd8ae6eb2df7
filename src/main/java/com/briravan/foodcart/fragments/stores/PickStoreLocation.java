/*
 * Shows one store's details and lets the user pick an order type and, for delivery types, a
 * delivery location, then passes that choice to the host RequirementsActivity. onCreate reads the
 * store and the last or per-store default selection from CatalogueSingleton. onActivityCreated
 * fills the views, builds the order type list from the store's services string, config flags and
 * user role, and wires the done button. validateAndFinishActivity checks the choice, may require
 * location for drive-through, saves defaults, and may ask to clear the cart or revoke offers
 * before finishing. The fields orderType, selectedLocationId and defaultOrderType are shared
 * state, changed by the adapter callback and the location dialog.
 */
package com.briravan.foodcart.fragments.stores;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.briravan.foodcart.R;
import com.briravan.foodcart.RequirementsActivity;
import com.briravan.foodcart.adapters.OrderTypeAdapter;
import com.briravan.foodcart.adapters.StringListAdapter;
import com.briravan.foodcart.app.CartSingleton;
import com.briravan.foodcart.app.CatalogueSingleton;
import com.briravan.foodcart.app.ConfigSingleton;
import com.briravan.foodcart.constants.OrderType;
import com.briravan.foodcart.constants.RequestCodes;
import com.briravan.foodcart.constants.UserRoles;
import com.briravan.foodcart.dto.DeliveryLocation;
import com.briravan.foodcart.dto.Location;
import com.briravan.foodcart.dto.Store;
import com.briravan.foodcart.dto.User;
import com.briravan.foodcart.storage.UserStorage;
import com.briravan.foodcart.util.ConfigUtil;
import com.briravan.foodcart.util.ImageUtil;
import com.briravan.foodcart.util.LocationUtil;
import com.briravan.foodcart.util.dialogs.Dialogs;
import com.briravan.foodcart.util.logging.LoggingWithTime;
import com.briravan.foodcart.util.time.TimeDateDistanceUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Expects its host to be a RequirementsActivity, since onCreate casts getActivity(); shown through
 * createPickStoreLocation into the requirements frame.
 */
public class PickStoreLocation extends Fragment {
	/**
	 * Serves as the fragment lookup tag, the back stack name and the log tag.
	 */
	public static final String TAG = "PICK_LOCATION_FRAGMENT";

	RequirementsActivity activity;
	Store store;
	User user;
	View pick_store_loc_view;
	private TextView tv_store_distance;
	private CheckBox cb_make_default;
	private Button btn_done;
	/**
	 * Created empty in onCreate and handed to the map fragment when the map image is tapped.
	 */
	private Location user_location;
	private CatalogueSingleton catalogue;
	/**
	 * Current selection; null means nothing is chosen, and validateAndFinishActivity refuses to
	 * finish.
	 */
	private OrderType orderType;
	/**
	 * The value -1 means no delivery location is chosen; non-delivery order types reset it to -1.
	 */
	private long selectedLocationId;
	/**
	 * Set only when this store differs from the catalogue's selected store; it drives pre-ticking
	 * of the make-default checkbox.
	 */
	private OrderType defaultOrderType;
	private ConfigUtil config = ConfigSingleton.getConfigSingleton().getConfigUtil();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// Only inflates; view lookups wait until onActivityCreated, which reads this stored root.
		pick_store_loc_view = inflater.inflate(R.layout.new_pick_store_location, container, false);
		return pick_store_loc_view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		long startTime = LoggingWithTime.startTime();
		super.onCreate(savedInstanceState);
		activity = (RequirementsActivity) getActivity();
		user_location = new Location();
		catalogue = CatalogueSingleton.getCatalogueSingleton();
		// Sets store, so it must run before onActivityCreated, which reads store directly; a
		// selected store on the activity is a precondition.
		validateOrderTypeAndLocation();
		LoggingWithTime.getRunDurnation(TAG, "onCreate", startTime);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		long startTime = LoggingWithTime.startTime();
		super.onActivityCreated(savedInstanceState);
		initToolbar();
		// Read before initOrderTypeViews because getAllOrderTypesSupported filters the offered
		// order types by this user's role.
		user = UserStorage.getUser(activity);
		TextView tv_store_name = (TextView) pick_store_loc_view.findViewById(R.id.tv_title);
		ImageView iv_store_map_image = (ImageView) pick_store_loc_view.findViewById(R.id.iv_store_map_image);
		TextView tv_store_address = (TextView) pick_store_loc_view.findViewById(R.id.tv_store_address);
		tv_store_distance = (TextView) pick_store_loc_view.findViewById(R.id.tv_store_distance);
		TextView tv_store_timings = (TextView) pick_store_loc_view.findViewById(R.id.tv_store_timings);
		TextView tv_store_status = (TextView) pick_store_loc_view.findViewById(R.id.tv_store_status);
		cb_make_default = (CheckBox) pick_store_loc_view.findViewById(R.id.cb_make_default);
		cb_make_default.setText(String.format(getString(R.string.make_this_default),config.getStoreText()));
		ImageUtil.changeImageColorToPrimary(activity, (ImageView) pick_store_loc_view.findViewById(R.id.iv_edit_icon));
		// The status text is shown only for status code 0; any other code hides the view.
		if (store.getStoreStatusCode() == 0) {
			tv_store_status.setText(store.getStoreStatus());
		} else {
			tv_store_status.setVisibility(View.GONE);
		}
		btn_done = (Button) pick_store_loc_view.findViewById(R.id.btn_delivery_loc_done);
		tv_store_address.setText(Html.fromHtml("<b>" + getString(R.string.address_string) + "</b> " + store.getStoreAddress()));
		tv_store_name.setText(store.getName());
		// Timings are formatted against the current date, so the text reflects the day the screen
		// opens.
		tv_store_timings.setText(Html.fromHtml("<b>" + getString(R.string.timings) + "</b> " + TimeDateDistanceUtil.getStoreTimings(store.getStoreTimings(), new Date())));
		// The map image loads only when the path is non-blank; it is appended to the configured
		// image base path.
		if (store.getStoreMapImagePath() != null && !store.getStoreMapImagePath().trim().isEmpty()) {
			Glide.with(activity).load(config.getImagePath() + store.getStoreMapImagePath()).centerCrop().into(iv_store_map_image);
		}

		// The distance text stays empty until onLocationChanged fills it.
		activity.checkLocationPermissionAndProceed(true);
		iv_store_map_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewMapFragment.getMapFragment(activity, store, user_location);
			}
		});

		// Must come after cb_make_default is looked up, because it hides or ticks the checkbox.
		initOrderTypeViews();
		btn_done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				validateAndFinishActivity();
			}
		});
		LoggingWithTime.getRunDurnation(TAG, "onActivityCreated", startTime);
	}

	/**
	 * Reuses a generic header's image slot as a call button, hides the subtitle, and hides the
	 * back button when the activity reports the stores screen was skipped.
	 */
	private void initToolbar() {
		long startTime = LoggingWithTime.startTime();
		View ll_call_store = pick_store_loc_view.findViewById(R.id.ll_img);
		ImageView iv_call = (ImageView) pick_store_loc_view.findViewById(R.id.iv_img);
		iv_call.setImageResource(R.drawable.call_white);
		((TextView) pick_store_loc_view.findViewById(R.id.tv_img)).setText(R.string.btn_call);
		ImageUtil.changeImageColorToWhite(activity, iv_call);
		ImageUtil.changeImageColorToWhite(activity, (ImageView) pick_store_loc_view.findViewById(R.id.iv_back));
		pick_store_loc_view.findViewById(R.id.tv_title_desc).setVisibility(View.GONE);
		ll_call_store.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				makeCall();
			}
		});
		LinearLayout ll_go_back = (LinearLayout) pick_store_loc_view.findViewById(R.id.ll_back);
		if (activity.isStoresScreenSkipped()) {
			ll_go_back.setVisibility(View.GONE);
		}
		ll_go_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});
		LoggingWithTime.getRunDurnation(TAG, "initToolbar", startTime);
	}


	/**
	 * On API 23 and above without CALL_PHONE granted, asks for it and lets
	 * onRequestPermissionsResult show the number dialog; below API 23 the permission needs no
	 * runtime grant, so the dialog opens at once.
	 */
	private void makeCall() {
		long startTime = LoggingWithTime.startTime();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& activity.checkSelfPermission(android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
			// The fragment's own requestPermissions is used so the result reaches this fragment's
			// onRequestPermissionsResult.
			requestPermissions(new String[]{android.Manifest.permission.CALL_PHONE}, RequestCodes.PERMISSIONS_REQUEST_PHONE_CALL);
		} else {
			Dialogs.getPhoneNumberDialogue(activity, store);
		}
		LoggingWithTime.getRunDurnation(TAG, "makeCall", startTime);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
	                                       int[] grantResults) {
		long startTime = LoggingWithTime.startTime();
		// 3000: call phone permission, 5000: location permission
		if (requestCode == RequestCodes.PERMISSIONS_REQUEST_PHONE_CALL) {
			// An empty grantResults array, as from a cancelled request, is treated the same as a
			// denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Dialogs.getPhoneNumberDialogue(activity, store);
			} else {
				Toast.makeText(activity, "Sorry!!! Permission Denied", Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == RequestCodes.PERMISSIONS_REQUEST_LOCATION_FEEDBACK) {
			// A location grant re-runs validateAndFinishActivity, so the done flow resumes where
			// it stopped; a denial only shows a message that depends on the order type.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				validateAndFinishActivity();
			}
			else if(orderType==OrderType.DRIVETHRU){
				Toast.makeText(activity, "Enable location for drivethru", Toast.LENGTH_SHORT).show();
			}
			else {
				Toast.makeText(activity, "Enable location for distance from store", Toast.LENGTH_SHORT).show();
			}
		}
		LoggingWithTime.getRunDurnation(TAG, "onRequestPermissionsResult", startTime);
	}

	/**
	 * When the activity's store has the same id as the catalogue's selected store, the last
	 * selection is restored; otherwise the per-store defaults are loaded. With a null store the
	 * fields keep their initial values.
	 */
	private void validateOrderTypeAndLocation() {
		long startTime = LoggingWithTime.startTime();
		store = activity.getSelectedStore();
		Store previously_selected = CatalogueSingleton.getCatalogueSingleton().getSelectedStore();
		if (store != null && previously_selected != null && store.getStoreId().equals(previously_selected.getStoreId())) {
			orderType = CatalogueSingleton.getCatalogueSingleton().getSelectedOrderType();
			selectedLocationId=CatalogueSingleton.getCatalogueSingleton().getSelectedLocationId();
		} else if (store != null) {
			orderType = catalogue.getDefaultOrderType(store.getStoreId());
			// This is the only place defaultOrderType is set, so the checkbox is pre-ticked only
			// when arriving at a different store than the last one.
			defaultOrderType = orderType;
			selectedLocationId=catalogue.getDefaultLocationSelected(store.getStoreId());
		}
		LoggingWithTime.getRunDurnation(TAG, "validateOrderTypeAndLocation", startTime);
	}

	/**
	 * Runs on done, after a location permission result, and on return from location settings, so
	 * each check below can be re-entered.
	 */
	private void validateAndFinishActivity() {
		long startTime = LoggingWithTime.startTime();
		// Steward users get their own message when no type is chosen; both null cases stop here
		// without finishing.
		if (user != null && user.getUserRole().equals(UserRoles.STEWARD.name()) && orderType == null) {
			Toast.makeText(activity, "Please select order steward type or store does not support steward!!", Toast.LENGTH_LONG).show();
		} else if (orderType == null) {
			Toast.makeText(activity, "Please select order type", Toast.LENGTH_LONG).show();
		} else {
			// Drive-through needs location services on and location permission: when services are
			// off, the settings dialog is shown, and when checkLocationPermission returns false
			// the method stops, to be resumed by onRequestPermissionsResult or onActivityResult.
			if (orderType == OrderType.DRIVETHRU) {
				if (!LocationUtil.isLocationEnabled(activity)) {
					createInfoDialog();
					return;
				} else {
					if(!LocationUtil.checkLocationPermission(this, true))
						return;
				}
			}
			// Only HOMEDELIVERY requires a chosen location at this step; other types pass with
			// selectedLocationId as it stands.
			if (orderType == OrderType.HOMEDELIVERY && selectedLocationId == -1) {
				Toast.makeText(activity, "Please select delivery location", Toast.LENGTH_LONG).show();
			} else {

				// Defaults are saved before the cart checks, so they are stored even when a
				// confirmation dialog below returns early.
				if (cb_make_default.isChecked()) {
					catalogue.setDefaultStore(store);
					catalogue.setDefaultOrderType(store.getStoreId(), orderType, selectedLocationId);
				}
				// The activity receives the selection before any dialog, even if the user then
				// never confirms.
				activity.setLocationId(selectedLocationId);
				activity.setSelectedOrderType(orderType);
				Store previous_store = catalogue.getSelectedStore();
				OrderType previous_order_type = catalogue.getSelectedOrderType();
				// A store change with items in the cart needs confirmation; on continue the order
				// id is reset, the cart cleared, offers dropped and the activity finished. The
				// return keeps the screen open until then.
				if (previous_store != null && !previous_store.getStoreId().equals(store.getStoreId())) {
					if (CartSingleton.getCartSingleton(activity).getCartQty() > 0) {
						Dialogs.createViewCartDialog(activity, String.format(getString(R.string.dialog_cart_clear_message),config.getStoreText()), R.string.btn_continue, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								CartSingleton.getCartSingleton(activity).resetOrderId();
								clearCart();
								activity.finishRequirementActivity();
								catalogue.setOffers(null);
							}
						});
						return;
					} else if (CartSingleton.getCartSingleton(activity).getCartQty() == 0) {
						CartSingleton.getCartSingleton(activity).resetOrderId();
						catalogue.setOffers(null);
					}
				} else if (previous_order_type != orderType) {
					final CartSingleton cart = CartSingleton.getCartSingleton(activity);
					if (cart.getCartQty() > 0) {
						// The cart is kept if its items relate to the new order type; otherwise
						// clearing it must be confirmed.
						boolean related_products_exist = cart.isRelatedProductsExist(orderType);
						if (!related_products_exist) {
							Dialogs.createViewCartDialog(activity, String.format(getString(R.string.dialog_cart_clear_message_type), orderType.name()), R.string.btn_continue, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									clearCart();
									activity.finishRequirementActivity();
								}
							});
							return;
						}
					}
					// Applied offers must be revoked on any order type change, even when the cart
					// check above passed.
					if(cart.isOfferAppliedOnCart()){
						Dialogs.createViewCartDialog(activity, String.format(getString(R.string.dialog_revoke_offer_message_2), config.getOrderTypeText()), R.string.btn_continue, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								for(String offer: cart.getAppliedOffers())
									cart.removeOffer(offer);
								activity.finishRequirementActivity();
							}
						});
						return;
					}
				}
				// Reached only when no confirmation dialog was needed.
				activity.finishRequirementActivity();
				LoggingWithTime.getRunDurnation(TAG, "validateAndFinishActivity", startTime);
			}
		}
	}

	/**
	 * Builds the order type list, restores the delivery location row, and connects selection
	 * changes back to orderType.
	 */
	private void initOrderTypeViews() {
		long startTime = LoggingWithTime.startTime();
		final ScrollView scrollView = (ScrollView) pick_store_loc_view.findViewById(R.id.sv_scroll_view);
		final TextView tv_selected_location = (TextView) pick_store_loc_view.findViewById(R.id.tv_delivery_location);
		RecyclerView rv_order_types = (RecyclerView) pick_store_loc_view.findViewById(R.id.rv_order_types);
		rv_order_types.setLayoutManager(new LinearLayoutManager(activity));
		List<OrderType> orderTypes = getAllOrderTypesSupported(store);
		// With exactly one type it is auto-selected and the checkbox hidden; an empty list leaves
		// orderType as restored in onCreate.
		if (orderTypes != null && orderTypes.size() == 1) {
			orderType = orderTypes.get(0);
			cb_make_default.setVisibility(View.GONE);
		} else if (orderType == defaultOrderType && defaultOrderType != null) {
			cb_make_default.setVisibility(View.VISIBLE);
			cb_make_default.setChecked(true);
		}
		// The adapter gets the current orderType so the matching row starts selected.
		OrderTypeAdapter orderTypeAdapter = new OrderTypeAdapter(activity, R.layout.layout_order_type_list_item, orderTypes, orderType);
		orderTypeAdapter.setOrderTypeChangedListener(new OrderTypeAdapter.OrderTypeChangedListener() {
			@Override
			public void onOrderTypeChanged(OrderType orderType) {
				// Assigned through the outer reference because the parameter shadows the field.
				PickStoreLocation.this.orderType = orderType;
				// Ticks the checkbox when the default is picked again but never unticks it.
				if (orderType == defaultOrderType && defaultOrderType != null) {
					cb_make_default.setChecked(true);
				}
				// Passes false so a stored default location is applied silently instead of opening
				// the picker.
				initDeliveryLocationsList(false);
				// Posted so the scroll happens after the delivery views have been shown or hidden
				// and laid out.
				scrollView.post(new Runnable() {
					@Override
					public void run() {
						scrollView.fullScroll(View.FOCUS_DOWN);
					}
				});
			}
		});
		rv_order_types.setAdapter(orderTypeAdapter);
		pick_store_loc_view.findViewById(R.id.rl_delivery_location).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the location row always opens the picker, even when a default exists.
				initDeliveryLocationsList(true);
			}
		});
		// For delivery types the row shows the name of the service location matching
		// selectedLocationId; with no match the text is left unchanged.
		if (orderType != null && (orderType == OrderType.HOMEDELIVERY || orderType == OrderType.BULKDELIVERY)) {
			showDeliveryLocationViews();
			if (selectedLocationId != -1) {
				for (DeliveryLocation location : store.getServiceLocations()) {
					if (location.getId() == selectedLocationId) {
						tv_selected_location.setText(location.getName());
					}
				}
			}
		} else {
			hideDeliveryLocationViews();
		}
		LoggingWithTime.getRunDurnation(TAG, "initOrderTypeViews", startTime);
	}

	/**
	 * Hides the label and row together so they stay in step.
	 */
	public void hideDeliveryLocationViews() {
		pick_store_loc_view.findViewById(R.id.tv_delivery_loc_label).setVisibility(View.GONE);
		pick_store_loc_view.findViewById(R.id.rl_delivery_location).setVisibility(View.GONE);
	}

	public void showDeliveryLocationViews() {
		pick_store_loc_view.findViewById(R.id.tv_delivery_loc_label).setVisibility(View.VISIBLE);
		pick_store_loc_view.findViewById(R.id.rl_delivery_location).setVisibility(View.VISIBLE);
	}

	/**
	 * With changeDefult false and a stored default id that is still in the store's service
	 * locations, that location is applied; if the id is absent nothing changes. A default of -1 or
	 * changeDefult true opens the picker.
	 */
	private void initDeliveryLocationsList(boolean changeDefult) {
		long startTime = LoggingWithTime.startTime();
		if (orderType != null && (orderType == OrderType.HOMEDELIVERY || orderType == OrderType.BULKDELIVERY)) {
			showDeliveryLocationViews();
			final TextView tv_selected_location = (TextView) pick_store_loc_view.findViewById(R.id.tv_delivery_location);
			long defaultLocationId=CatalogueSingleton.getCatalogueSingleton().getDefaultLocationSelected(store.getStoreId());
			if(defaultLocationId==-1||changeDefult) {
				createDeliveryLocationDialog(store.getServiceLocations(), tv_selected_location);
			}
			else{
				for(DeliveryLocation location:store.getServiceLocations()){
					if (location.getId() == defaultLocationId) {
						changeLocationViews(defaultLocationId, location.getName(), tv_selected_location);
						break;
					}
				}
			}
		} else {
			// Non-delivery types clear the location to -1 so a stale one is not passed to the
			// activity.
			selectedLocationId=-1;
			hideDeliveryLocationViews();
		}
		LoggingWithTime.getRunDurnation(TAG, "initDeliveryLocationsList", startTime);
	}

	/**
	 * For example, services "1101" with all config flags on and a non-role user yields
	 * [RESERVATION, PICKUP, DRIVETHRU].
	 */
	private List<OrderType> getAllOrderTypesSupported(Store store) {
		long startTime = LoggingWithTime.startTime();

		boolean bl_home_delivery = false,
				bl_pickup = false,
				bl_drive_thru = false,
				bl_table_reservation = false,
				bl_steward = false,
				bl_bulk_delivery = false,
				bl_dine_in = false;

		// each position of the services string flags one service as supported with '1'
		if (store.getServices() != null && store.getServices().length() >= 3) {
			// A null string or one shorter than three characters leaves every flag false, so a
			// non-role user gets an empty list.
			String services = store.getServices();
			if (services.charAt(0) == '1')
				bl_drive_thru = true;
			if (services.charAt(1) == '1')
				bl_pickup = true;
			if (services.charAt(2) == '1')
				bl_home_delivery = true;

			// Positions four to seven are read only when the string is long enough, so shorter
			// strings simply leave those services off.
			if (services.length() >= 4)
				if (services.charAt(3) == '1')
					bl_table_reservation = true;
			if (services.length() >= 5)
				if (services.charAt(4) == '1')
					bl_steward = true;
			if (services.length() >= 6)
				if (services.charAt(5) == '1')
					bl_bulk_delivery = true;
			if (services.length() >= 7)
				if (services.charAt(6) == '1')
					bl_dine_in = true;

		}

		// Config flags can only turn a service off, never on; the steward flag has no config
		// check.
		ConfigUtil configUtil = ConfigSingleton.getConfigSingleton().getConfigUtil();
		bl_drive_thru = (configUtil.isDriveThruEnabled() ? bl_drive_thru : false);
		bl_pickup = (configUtil.isPickupEnabled() ? bl_pickup : false);
		bl_home_delivery = (configUtil.isHomeDeliveryEnabled() ? bl_home_delivery : false);
		bl_table_reservation = (configUtil.isReservationEnabled() ? bl_table_reservation : false);
		bl_bulk_delivery = (configUtil.isBulkDeliveryEnabled() ? bl_bulk_delivery : false);
		bl_dine_in = (configUtil.isDineInEnabled() ? bl_dine_in : false);

		// Every add goes to index 0, so the final order is the reverse of the order checked.
		List<OrderType> orderTypes = new ArrayList<>();
		// A steward user is offered only STEWARD, and only if the store flags it. Otherwise the
		// list is empty. The counter (POS) is offered only POS, the kiosk only SELFDINEIN.
		if (user != null && user.getUserRole().equals(UserRoles.STEWARD.name())) {
			// A steward user is offered STEWARD only when the store flags it; otherwise the list
			// stays empty.
			if (bl_steward) {
				orderTypes.add(0, OrderType.STEWARD);
			}
		} else if (user != null && user.getUserRole().equals(UserRoles.POS.name())) {
			orderTypes.add(0, OrderType.POS);
		} else if (user != null && user.getUserRole().equals(UserRoles.SELFDINEIN.name())) {
			orderTypes.add(0, OrderType.SELFDINEIN);
		} else {
			// Checked drive-through first and dine-in last, so with all on the list reads DINEIN,
			// BULKDELIVERY, RESERVATION, PICKUP, HOMEDELIVERY, DRIVETHRU.
			if (bl_drive_thru)
				orderTypes.add(0, OrderType.DRIVETHRU);
			if (bl_home_delivery)
				orderTypes.add(0, OrderType.HOMEDELIVERY);
			if (bl_pickup)
				orderTypes.add(0, OrderType.PICKUP);
			if (bl_table_reservation)
				orderTypes.add(0, OrderType.RESERVATION);
			if (bl_bulk_delivery)
				orderTypes.add(0, OrderType.BULKDELIVERY);
			if (bl_dine_in)
				orderTypes.add(0, OrderType.DINEIN);
		}
		LoggingWithTime.getRunDurnation(TAG, "getAllOrderTypesSupported", startTime);
		return orderTypes;
	}

	private void clearCart() {
		CartSingleton.getCartSingleton(activity).clearCart();
	}

	/**
	 * The resultCode is ignored; re-validation checks isLocationEnabled again, so if location is
	 * still off the info dialog reappears.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// returning from the location settings screen
		if (requestCode == RequestCodes.LOCATION_REQUEST_CODE)
			validateAndFinishActivity();
	}

	/**
	 * Reuses the fragment already registered under TAG, and does nothing when it is visible.
	 */
	public static void createPickStoreLocation(Activity activity, boolean animate) {
		long startTime = LoggingWithTime.startTime();
		FragmentManager manager = activity.getFragmentManager();
		Fragment fragment = manager.findFragmentByTag(PickStoreLocation.TAG);
		if (fragment == null)
			fragment = new PickStoreLocation();
		if (!fragment.isVisible()) {
			FragmentTransaction transaction = manager.beginTransaction();
			if (animate) {
				transaction.setCustomAnimations(R.animator.fragment_left_enter, R.animator.fragment_fade_out,
						R.animator.fragment_fade_in, R.animator.fragment_right_exit);
			}
			// Replaces whatever is in the requirements frame and adds to the back stack, so back
			// returns to the previous screen.
			transaction.replace(R.id.fl_requirements_frame, fragment, TAG);
			transaction.addToBackStack(PickStoreLocation.TAG);
			transaction.commit();
			// Runs the commit at once, so the fragment is attached when this method returns.
			manager.executePendingTransactions();
		}
		LoggingWithTime.getRunDurnation(TAG, "createPickStoreLocation", startTime);
	}

	/**
	 * Opens a list dialog of the given locations with the current one pre-selected; picking one
	 * updates selectedLocationId and the label.
	 */
	private void createDeliveryLocationDialog(final List<DeliveryLocation> deliveryLocations, final TextView tv_location) {
		long startTime = LoggingWithTime.startTime();
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_with_list);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.CENTER;
		dialog.getWindow().setAttributes(lp);
		TextView tv = (TextView) dialog.findViewById(R.id.dialog_title);
		tv.setText("Select delivery location");
		RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.rv_list);
		recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		final List<String> list_delivery_ocations = new ArrayList<String>();
		final List<Long> list_delivery_ocations_ids = new ArrayList<>();
		// The two lists are filled in step, so a clicked position maps to the id at the same
		// index.
		for (int i = 0; i < deliveryLocations.size(); i++) {
			list_delivery_ocations.add(i, deliveryLocations.get(i).getName());
			list_delivery_ocations_ids.add(i, deliveryLocations.get(i).getId());
		}
		int selectedPosition = -1;
		if (selectedLocationId != -1) {
			// The long is boxed to Long for indexOf; an id not in the list gives -1, so no row is
			// pre-selected.
			selectedPosition = list_delivery_ocations_ids.indexOf(selectedLocationId);
		}
		StringListAdapter locationAdapter = new StringListAdapter(list_delivery_ocations, selectedPosition);
		locationAdapter.setItemChangedListener(new StringListAdapter.ItemChangedListener() {
			@Override
			public void onItemChanged(int position) {
				// Picking a row stores its id and name and closes the dialog at once.
				changeLocationViews(list_delivery_ocations_ids.get(position), list_delivery_ocations.get(position), tv_location);
				dialog.dismiss();
			}
		});
		recyclerView.setAdapter(locationAdapter);
		dialog.show();
		LoggingWithTime.getRunDurnation(TAG, "createDeliveryLocationDialog", startTime);
	}

	/**
	 * Single place where a chosen delivery location updates both the field and its label.
	 */
	private void changeLocationViews(final long locationId, final String location, TextView tv_location) {
		selectedLocationId = locationId;
		tv_location.setText(location);
		tv_location.setFocusableInTouchMode(true);
	}

	/**
	 * Builds a Location from the store's coordinates and writes the distance to the activity's
	 * current user location into the distance text.
	 */
	public void onLocationChanged() {
		Location storeLocation = new Location();
		storeLocation.setLongitude(store.getLongitude());
		storeLocation.setLatitude(store.getLatitude());
		LocationUtil.calculateDistance(storeLocation, activity.getUserLocation(), tv_store_distance);
	}


	/**
	 * Non-cancelable dialog that asks the user to turn on location; OK opens the system location
	 * settings, and the other button only closes it.
	 */
	private void createInfoDialog() {
		long startTime = LoggingWithTime.startTime();
		final Dialog dialog = new Dialog(activity);
		//setting custom layout to dialog
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_with_two_buttons);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.CENTER;
		dialog.getWindow().setAttributes(lp);
		TextView tv = (TextView) dialog.findViewById(R.id.dialog_title);
		tv.setText("Location");

		// The continue button of the two-button layout serves as cancel here.
		Button btn_cancel = (Button) dialog.findViewById(R.id.dialog_continue);
		Button btn_ok = (Button) dialog.findViewById(R.id.dialog_ok);
		TextView tv_info = (TextView) dialog.findViewById(R.id.dialog_info);
		dialog.setCancelable(false);
		//adding text dynamically
		btn_ok.setText(getResources().getString(R.string.btn_ok));
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				// Started for a result so onActivityResult can re-run validation with
				// LOCATION_REQUEST_CODE on return.
				startActivityForResult(intent, RequestCodes.LOCATION_REQUEST_CODE);
			}
		});
		tv_info.setText(getResources().getString(R.string.enable_location_message));
		btn_cancel.setText(getResources().getString(R.string.btn_cancel));
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		LoggingWithTime.getRunDurnation(TAG, "createInfoDialog", startTime);
	}


}
