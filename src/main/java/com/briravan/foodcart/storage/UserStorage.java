/*
 * Persists the signed-in user, two device ids, an authentication token and two permission lists,
 * each in its own SharedPreferences file. All of these except the general user config list are
 * also held in static fields, so a getter only reads from disk while its field is null. The two
 * device-id getters generate and store an id first when none is saved. Setters write with apply(),
 * which commits asynchronously, and update the static copy alongside; clear methods wipe a whole
 * preferences file and reset the matching field. The static fields are shared by all callers and
 * have no synchronization.
 */
package com.briravan.foodcart.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ParseException;
import android.util.Log;

import com.briravan.foodcart.dto.User;
import com.briravan.foodcart.dto.UserConfig;
import com.briravan.foodcart.util.jsonutils.JavaToJsonString;
import com.briravan.foodcart.util.jsonutils.JsonStringToJava;
import com.briravan.foodcart.util.logging.LoggingWithTime;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.TypeFactory;

public class UserStorage {

	private static final String TAG = "USER_STORAGE",
			VENDOR_AUTHENTICATION_PREFS = "VENDOR_AUTHENTICATION_PREFS";
	private static final String VENDOR_AUTHENTICATION = "VENDOR_AUTHENTICATION",IMAGE_URL = "IMAGE_URL";
	public static final String USER_PREFS = "USER_PREFS",USER = "USER";
	/**
	 * The constant named UUID obscures the class name java.util.UUID in expression context, so the
	 * id generators must call java.util.UUID.randomUUID() fully qualified.
	 */
	private static final String DEVICE_PREFS = "DEVICE_PREFS", UUID = "UUID",  VENDOR_UUID = "VENDOR_UUID", VENDOR_DEVICE_PREFS = "VENDOR_DEVICE_PREFS",
			VENDOR_USER_CONFIG_PREFS = "VENDOR_USER_CONFIG_PREFS", VENDOR_USER_CONFIG = "VENDOR_USER_CONFIG", VENDOR_USER_ORDER_PRODUCT_CONFIG_PREFS = "VENDOR_USER_ORDER_PRODUCT_CONFIG_PREFS", 
			VENDOR_USER_ORDER_PRODUCT_CONFIG = "VENDOR_USER_ORDER_PRODUCT_CONFIG";
	/**
	 * In-memory copy of the stored user; null means not yet loaded, cleared, or the stored JSON
	 * could not be parsed.
	 */
	private static User user;
	private static String authenticationToken;
	private static String uuid,vendor_uuid;
	private static List<UserConfig> userProductPermissions;

	/**
	 * Returns the cached user, loading it from USER_PREFS only while the field is null; with no
	 * stored JSON or a parse failure the result is null and the next call tries the disk again.
	 */
	public static User getUser(Context context) {
		long time = LoggingWithTime.startTime();
		if (user == null) {
			SharedPreferences prefs_user = context.getSharedPreferences(
					USER_PREFS, Context.MODE_PRIVATE);
			if (prefs_user != null) {
				String user_string = prefs_user.getString(USER, null);
				if (user_string != null) {
					try {
						user = new JsonStringToJava().convert_user_json(user_string);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		LoggingWithTime.getRunDurnation(TAG, "getUser", time);
		return user;
	}

	/**
	 * Wipes USER_PREFS and resets both the user and uuid fields; DEVICE_PREFS is left intact, so
	 * the next getUUID reloads the same stored id rather than making a new one.
	 */
	public static boolean clearUserDetails(Context context) {
		long time = LoggingWithTime.startTime();
		try {
			SharedPreferences prefs_user = context.getSharedPreferences(
					USER_PREFS, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor_user_prefs = prefs_user.edit();
			editor_user_prefs.clear();
			editor_user_prefs.apply();
			user = null;
			uuid = null;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		LoggingWithTime.getRunDurnation(TAG, "clearUserDetails", time);
		return true;
	}

	/**
	 * The cached user is replaced only after serialization and the write succeed; if anything
	 * throws, the previous cached user stays and false is returned.
	 */
	public static boolean putUser(Context context, User newUser) {
		long time = LoggingWithTime.startTime();
		try {
			SharedPreferences prefs_user = context.getSharedPreferences(
					USER_PREFS, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs_user.edit();
			String user_string = new JavaToJsonString().convert_userpojo(newUser);
			editor.putString(USER, user_string);
			editor.apply();
			user = newUser;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		LoggingWithTime.getRunDurnation(TAG, "putUser", time);
		return true;
	}
	
	/**
	 * Always creates a fresh id and overwrites any id already stored under UUID in DEVICE_PREFS.
	 */
	public static boolean generateAndStoreUUID(Context context)
	{
		long time = LoggingWithTime.startTime();
		try
		{
			SharedPreferences prefs_user = context.getSharedPreferences(
					DEVICE_PREFS, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs_user.edit();
			UUID deviceId = java.util.UUID.randomUUID();
			// The package name minus the "com.briravan" prefix is appended, so a package of
			// "com.briravan.foodcart" gives an id like a random UUID followed by ".foodcart".
			String package_name = context.getPackageName().replace("com.briravan", "");
			String deviceStringId = deviceId.toString()+package_name;
			// The field is set before apply() finishes, so callers see the new id at once.
			uuid = deviceStringId;
			editor.putString(UUID, deviceStringId);
			editor.apply();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		LoggingWithTime.getRunDurnation(TAG, "generateAndStoreUUID", time);
		return true;
	}

	/**
	 * Lazily returns the device id, generating one on first use when DEVICE_PREFS has none; any
	 * exception is swallowed and leaves the result null.
	 */
	public static String getUUID(Context context)
	{
		long time = LoggingWithTime.startTime();
		if(uuid == null){
			try {
				SharedPreferences prefs_user = context.getSharedPreferences(
						DEVICE_PREFS, Context.MODE_PRIVATE);
				String device_id = prefs_user.getString(UUID, null);
				if(device_id == null){
					generateAndStoreUUID(context);
				}
				// Re-reading the same prefs object works right after generation because apply()
				// updates the in-memory map immediately, before the disk write completes.
				uuid = prefs_user.getString(UUID, null);
			} catch (Exception e) {
				
			}
		}
		LoggingWithTime.getRunDurnation(TAG, "getUUID", time);
		return uuid;
	}

	/**
	 * The argument is cast to String; a non-String value throws ClassCastException, which is not
	 * the caught ParseException, so it reaches the caller.
	 */
	public static boolean storeAuthenticationToken(Context context,
			Object authentication) {
		try {
			String token = (String) authentication;
			// A token equal to the cached one skips the write entirely and still returns true.
			if (authenticationToken == null
					|| !authenticationToken.equals(token)) {
				try {
					SharedPreferences prefs_user = context
							.getSharedPreferences(VENDOR_AUTHENTICATION_PREFS,
									Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs_user.edit();
					editor.putString(VENDOR_AUTHENTICATION, token);
					editor.apply();
					authenticationToken = token;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Loads the token once; if none is stored the field stays null and every call reads the
	 * preferences again.
	 */
	public static String getAuthenticationToken(Context context) {
		if (authenticationToken == null) {
			SharedPreferences prefs_token = context.getSharedPreferences(
					VENDOR_AUTHENTICATION_PREFS, Context.MODE_PRIVATE);
			if (prefs_token != null) {
				authenticationToken = prefs_token.getString(VENDOR_AUTHENTICATION, null);
			}
		}
		return authenticationToken;
	}

	/**
	 * Returns false only when getting or editing the preferences throws; the cached token is reset
	 * to null only on success.
	 */
	public static boolean clearAuthenticationToken(Context context) {
		boolean isTokenCleared = false;
		SharedPreferences authenticationPreferences = null;
		SharedPreferences.Editor authenticationEditor = null;
		try {
			authenticationPreferences = context.getSharedPreferences(
					VENDOR_AUTHENTICATION_PREFS, Context.MODE_PRIVATE);
			authenticationEditor = authenticationPreferences.edit();
			authenticationEditor.clear();
			authenticationEditor.apply();
			authenticationToken = null;
			isTokenCleared = true;
		} catch (Exception e) {
			Log.e("USER_STORAGE",
					"Error while clearing authentication token preferences ");
		}
		return isTokenCleared;
	}
	
	/**
	 * Same id format as generateAndStoreUUID (random UUID plus package suffix) but kept in
	 * VENDOR_DEVICE_PREFS, so the two ids are independent.
	 */
	public static boolean generateAndStoreVendorUUID(Context context) {
		try {
			SharedPreferences prefs_user = context.getSharedPreferences(
					VENDOR_DEVICE_PREFS, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs_user.edit();
			UUID deviceId = java.util.UUID.randomUUID();
			String package_name = context.getPackageName().replace(
					"com.briravan", "");
			String deviceStringId = deviceId.toString() + package_name;
			vendor_uuid = deviceStringId;
			editor.putString(VENDOR_UUID, deviceStringId);
			editor.apply();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Mirrors getUUID: reads VENDOR_DEVICE_PREFS once, generates an id when absent, and returns
	 * null if an exception occurs.
	 */
	public static String getVendorUUID(Context context) {
		if (vendor_uuid == null) {
			try {
				SharedPreferences prefs_user = context
						.getSharedPreferences(VENDOR_DEVICE_PREFS,
								Context.MODE_PRIVATE);
				String device_id = prefs_user.getString(VENDOR_UUID, null);
				if (device_id == null) {
					generateAndStoreVendorUUID(context);
				}
				vendor_uuid = prefs_user.getString(VENDOR_UUID, null);
			} catch (Exception e) {
			}
		}
		return vendor_uuid;
	}

	/******************* VENDOR USER CONFIG(USER ACTION PERMISION SETTINGS) ********************/
	public static boolean setStoreUserConfig(Context context, List<UserConfig> user_Permissions){
		// A null list, or a null result from the converter, is stored as "[]", so a later read
		// yields an empty list rather than null.
		String str_config = null;
		if(user_Permissions != null){
			str_config = new JavaToJsonString().convert_userCONFIGpojo(user_Permissions);
		}
		if(str_config == null){
			str_config = "[]";
		}
		try {
			SharedPreferences prefs_user = context.getSharedPreferences(
					VENDOR_USER_CONFIG_PREFS, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs_user.edit();
			editor.putString(VENDOR_USER_CONFIG, str_config);
			editor.apply();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**for user config permission**/
	public static List<UserConfig> getStoreUserConfig(Context context) {
		// Unlike the order-product list, this list is not cached: each call parses the stored JSON
		// again, and the result is null when nothing is stored or parsing fails.
		SharedPreferences prefs_user = context.getSharedPreferences(
				VENDOR_USER_CONFIG_PREFS, Context.MODE_PRIVATE);
		if (prefs_user != null) {
			String str_native_user = prefs_user.getString(VENDOR_USER_CONFIG,
					null);
			if (str_native_user != null) {
				try {
					ObjectMapper mapper = new ObjectMapper();
					List<UserConfig> user_permissions = mapper
							.readValue(str_native_user, TypeFactory
									.defaultInstance()
									.constructCollectionType(List.class,
											UserConfig.class));
					return user_permissions;
				} catch (IOException e) {
					Log.e(TAG,
							"Error while converting json string to user object",
							e);
				}
			}
		}
		return null;
	}
	
	/**
	 * The memory copy is replaced before the write, so it changes even if the method later returns
	 * false.
	 */
	public static boolean setOrderProductUserConfig(Context context, List<UserConfig> user_permissions){
		String str_orderProduct_config = null;
		// Passing null clears the memory copy and stores "[]", which later reads load.
		userProductPermissions = user_permissions;
		if(user_permissions != null){
			str_orderProduct_config = new JavaToJsonString().convert_userCONFIGpojo(user_permissions);
		}
		if(str_orderProduct_config == null){
			str_orderProduct_config = "[]";
		}
		try {
			SharedPreferences prefs_user = context.getSharedPreferences(
					VENDOR_USER_ORDER_PRODUCT_CONFIG_PREFS, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs_user.edit();
			editor.putString(VENDOR_USER_ORDER_PRODUCT_CONFIG, str_orderProduct_config);
			editor.apply();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**for user config permission**/
	public static List<UserConfig> getOrderProductUserConfig(Context context) {
		// A cached list is returned as the same object on every call, so a caller that changes it
		// changes what later callers see.
		List<UserConfig> user_permissions = null;
		if(userProductPermissions != null){
			return userProductPermissions;
		}else{
			SharedPreferences prefs_user = context.getSharedPreferences(
					VENDOR_USER_ORDER_PRODUCT_CONFIG_PREFS, Context.MODE_PRIVATE);
			if (prefs_user != null) {
				String str_native_product_user = prefs_user.getString(VENDOR_USER_ORDER_PRODUCT_CONFIG,
						null);
				if (str_native_product_user != null) {
					try {
						ObjectMapper mapper = new ObjectMapper();
						user_permissions = mapper
								.readValue(str_native_product_user, TypeFactory
										.defaultInstance()
										.constructCollectionType(List.class,
												UserConfig.class));
						// Caching the parsed list means later calls skip parsing; after a null set
						// the stored "[]" is parsed here into an empty list and cached.
						userProductPermissions = user_permissions;
						return user_permissions;
					} catch (IOException e) {
						Log.e(TAG,
								"Error while converting json string to user object",
								e);
					}
				}
			}
		}
		// Reached only when nothing is stored or parsing failed, so the value is null in both
		// cases.
		return user_permissions;
	}

}
