package com.fenvira.util.navigator;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.fenvira.android.WebPageActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class defines map of activities which indicates how one activity could
 * navigate to another activity. This class is a helper class which is
 * provided to make switching easier.
 * 
 * For example, to perform a navigation from an activity to the web page
 * activity, you could simply call the following method:
 * 
 * <code>
 * NavigatorMap
 * 		.getInstance()
 * 		.navigate(
 * 				NavigatorMap.makeAction(NavigatorMap.WEB_BROWSER_ACTION, 0, 0),
 * 				this);
 * </code>
 * 
 * Please note, to indicate which activity will be switched to, 'X_ACTION'
 * constants should be provided to specify the id of explicit NavigatorAction
 * which are listed below.
 * 
 * An activity which navigates to its own class should implement
 * NavigatorListener to be able to handle the incoming action.
 */
@SuppressLint("UseSparseArrays")
public class NavigatorMap {

	/**
	 * The NavigatorMap object is declared to be singleton.
	 */
	private final static NavigatorMap singleInstance = new NavigatorMap();

	/**
	 * This is the field tag for bundle to get source activity class name.
	 */
	public final static String FROM_TAG = "from_tag";

	/**
	 * This is the field tag for bundle to get navigating action.
	 */
	public final static String JUMP_ACTION = "action_string";

	/**
	 * This is an id of action which is not bound to any site.
	 */
	private final static int UNSPECIFIED_ACTION = 0;

	/**
	 * This is an id of action for the lottery hall.
	 */
	public final static int LOTTERY_HALL_ACTION = UNSPECIFIED_ACTION + 10001;

	/**
	 * This is an id of action for group buy.
	 */
	public final static int GROUP_BUY_ACTION = UNSPECIFIED_ACTION + 10002;

	/**
	 * This is an id of action for guess one.
	 */
	public final static int GUESS_ONE_ACTION = UNSPECIFIED_ACTION + 10003;
	/**
	 * This is an id of action for lottery drawing.
	 */
	public final static int LOTTERY_DRAWING_ACTION = UNSPECIFIED_ACTION + 10004;

	/**
	 * This is an id of action for the user center.
	 */
	public final static int USER_CENTER_ACTION = UNSPECIFIED_ACTION + 10005;

	/**
	 * This is an id of action to go to a WebPageActivity.
	 */
	public final static int WEB_BROWSER_ACTION = UNSPECIFIED_ACTION + 10006;

	/**
	 * This is an id of action for live score.
	 */
	public final static int LIVE_SCORE_ACTION = UNSPECIFIED_ACTION + 10007;

	/**
	 * This is an id of action for game dice.
	 */
	public final static int GAME_DICE_ACTION = UNSPECIFIED_ACTION + 10009;

	/**
	 * This map stores the target activity's class which is indicated by
	 * NavigatorAction id (the root node).
	 * <p/>
	 * This map is filled when the NavigatorMap instance is created. A
	 * navigation action is resolved by walking this map with the id, category
	 * and business of the action.
	 */
	private Map<Integer, Site> mSites;

	/**
	 * The NavigatorMap object is declared to be singleton.
	 */
	public NavigatorMap() {
		mSites = new HashMap<Integer, Site>();
		buildSites();
	}

	/**
	 * Get the instance of this class.
	 * 
	 * @return The unique instance of this object.
	 */
	public static NavigatorMap getInstance() {
		return singleInstance;
	}

	private synchronized void buildSites() {
		buildWebBrowserSites();
	}

	/**
	 * Test if the action is valid. Valid action indicates that, the action's
	 * base id is within the range of the defined action ids.
	 * 
	 * @param action
	 *            The action to be tested.
	 * @return true if the action is valid.
	 */
	public static boolean isActionValid(NavigatorAction action) {
		if (action == null) {
			return false;
		}

		int id = action.getId();
		return id >= LOTTERY_HALL_ACTION && id <= GAME_DICE_ACTION;
	}

	/**
	 * Jump to an activity class with specified information in NavigatorAction
	 * object.
	 * 
	 * @param action
	 *            The NavigatorAction object which contains information of
	 *            activity to be jumped to.
	 * @param context
	 *            The context object which indicates current activity.
	 */
	public void navigate(NavigatorAction action, Context context) {
		navigate(action, context, null, null);
	}

	public void navigate(NavigatorAction action, Activity context, int requestCode) {
		navigate(action, context, null, null, requestCode);
	}

	/**
	 * Jump to an activity class with specified information in NavigatorAction
	 * object.
	 * 
	 * @param action
	 *            The NavigatorAction object which contains information of
	 *            activity to be jumped to.
	 * @param context
	 *            The context object which indicates current activity.
	 * @param intentFlags
	 *            Additional flags of the intent. Refer
	 *            {@link android.content.Intent} for documentation on which
	 *            values are allowed.
	 */
	public void navigate(NavigatorAction action, Context context, List<Integer> intentFlags) {
		navigate(action, context, intentFlags, null);
	}

	public void navigate(NavigatorAction action, Activity context, List<Integer> intentFlags, int requestCode) {
		navigate(action, context, intentFlags, null, requestCode);
	}

	/**
	 * Jump to an activity class with specified information in NavigatorAction
	 * object.
	 * 
	 * @param action
	 *            The NavigatorAction object which contains information of
	 *            activity to be jumped to.
	 * @param context
	 *            The context object which indicates current activity.
	 * @param intentFlags
	 *            Additional flags of the intent. Refer
	 *            {@link android.content.Intent} for documentation on which
	 *            values are allowed.
	 * @param bundle
	 *            The extra bundle to be added to the intent.
	 */
	public void navigate(NavigatorAction action, Context context, List<Integer> intentFlags, Bundle bundle) {
		Site site = getJumpSite(action);
		if (site == null) {
			return;
		}

		if (context.getClass() == site.getSiteClass()) {
			// Reuse current activity.
			if (context instanceof NavigatorListener) {
				((NavigatorListener) context).handleNavigation(action);
			}
			return;
		}
		Intent jumpIntent = site.makeIntent(action, context);
		if (jumpIntent == null) {
			return;
		}

		if (intentFlags != null) {
			for (int intentFlag : intentFlags) {
				jumpIntent.addFlags(intentFlag);
			}
		}

		if (bundle != null) {
			jumpIntent.putExtras(bundle);
		}

		context.startActivity(jumpIntent);
	}

	public void navigate(NavigatorAction action, Activity context, List<Integer> intentFlags, Bundle bundle,
			int requestCode) {
		Site site = getJumpSite(action);
		if (site == null) {
			return;
		}

		if (context.getClass() == site.getSiteClass()) {
			// Reuse current activity.
			if (context instanceof NavigatorListener) {
				((NavigatorListener) context).handleNavigation(action);
			}
			return;
		}
		Intent jumpIntent = site.makeIntent(action, context);
		if (jumpIntent == null) {
			return;
		}

		if (intentFlags != null) {
			for (int intentFlag : intentFlags) {
				jumpIntent.addFlags(intentFlag);
			}
		}

		if (bundle != null) {
			jumpIntent.putExtras(bundle);
		}

		context.startActivityForResult(jumpIntent, requestCode);
	}

	/**
	 * Obtain the NavigatorAction from specified intent. The NavigatorAction
	 * is tagged within Intent, with the key String value JUMP_ACTION.
	 * 
	 * @param intent
	 *            The incoming intent which may contain a navigating action.
	 * @return NavigatorAction object if there is navigating action contained
	 *         within the intent, null if not contained.
	 */

	public static NavigatorAction getAction(Intent intent) {
		String actionJson = intent.getStringExtra(NavigatorMap.JUMP_ACTION);
		if (actionJson == null) {
			return null;
		}
		return parseJsonToAction(actionJson);
	}

	/**
	 * Make an intent for specified NavigatorAction. This intent could be used
	 * for startActivityForResult method call.
	 * 
	 * @param action
	 *            The NavigatorAction object which contains information of
	 *            activity to be jumped to.
	 * @param context
	 *            The context object which indicates current activity.
	 * @return The intent object which contains jumping information for the
	 *         specified action.
	 */
	public Intent makeIntent(NavigatorAction action, Context context) {
		if (action == null || context == null) {
			return null;
		}

		Site site = getJumpSite(action);
		if (site != null) {
			return site.makeIntent(action, context);
		}
		return null;
	}

	/**
	 * Get the site according to the id of the action. The id of
	 * NavigatorAction is used to get the top level object from the mSites map.
	 *
	 * @param action The NavigatorAction which contains the id to be used.
	 * @return The Site object with additional information of target activity
	 *         which is indexed by the id.
	 */
	private Site getIdSite(NavigatorAction action) {
		if (action.getId() == UNSPECIFIED_ACTION) {
			return null;
		}

		return mSites.get(action.getId());
	}

	/**
	 * Get the site according to the category of the action. The category is
	 * used to index the second level object of Site map.
	 *
	 * @param topNavigator The top level map object.
	 * @param action       The NavigatorAction which contains the category to be used.
	 * @return The Site object with additional information of target activity
	 *         which is indexed by the category.
	 */
	private Site getCategorySite(Site topNavigator, NavigatorAction action) {
		if (action.getCategory() == UNSPECIFIED_ACTION) {
			return null;
		}

		return topNavigator.getChild(action.getCategory());
	}

	/**
	 * Get the site according to the business of the action. The business is
	 * used to index the third level object of Site map.
	 *
	 * @param secondLevelMap The second level map object of Site map, which is indexed by category
	 *                       from action.
	 * @param action         The NavigatorAction which contains the business to be used.
	 * @return The Site object with additional information of target activity
	 *         which is indexed by the business.
	 */
	private Site getBusinessSite(Site secondLevelMap, NavigatorAction action) {
		if (action.getBusiness() == UNSPECIFIED_ACTION) {
			return null;
		}

		return secondLevelMap.getChild(action.getBusiness());
	}

	/**
	 * Get site information according to the action which contains information
	 * of next activity.
	 *
	 * @param action Action which stores jump detail. This parameter should not
	 *               be null.
	 * @return The Site object with additional information of target activity
	 *         which is indexed by the current NavigatorAction.
	 */
	private Site getJumpSite(NavigatorAction action) {
		Site currentMap = getIdSite(action);

		if (currentMap == null) {
			return null;
		}

		Site tempMap = getCategorySite(currentMap, action);
		if (tempMap == null) {
			return currentMap;
		}
		currentMap = tempMap;

		tempMap = getBusinessSite(currentMap, action);
		if (tempMap == null) {
			return currentMap;
		}
		currentMap = tempMap;

		return currentMap;
	}

	private void buildWebBrowserSites() {
		Site sites;
		sites = new Site(WEB_BROWSER_ACTION, WebPageActivity.class);
		mSites.put(WEB_BROWSER_ACTION, sites);
	}

	/**
	 * Parse the json string to NavigatorAction object.
	 * 
	 * @param jsonString
	 *            The json string which contains all information of
	 *            NavigatorAction object.
	 * @return NavigatorAction object which corresponds to the json
	 *         string, or null if it cannot be parsed.
	 */
	public static NavigatorAction parseJsonToAction(String jsonString) {
		if (jsonString == null) {
			return null;
		}

		NavigatorAction action = null;
		try {
			Gson gson = new Gson();
			action = gson.fromJson(jsonString, NavigatorAction.class);
		} catch (Exception e) {
		}
		return action;
	}

	/**
	 * Build the json string of a navigation action.
	 *
	 * @param id          Id of navigation action.
	 * @param category    Category after id of navigation.
	 * @param business    The business which is a subroutine of category.
	 * @param param       Additional parameter of navigation action.
	 * @param description Description information of navigation action.
	 * @return The json string, or null if it could not be built.
	 */
	public static String makeActionJsonString(int id, int category, int business, String param, String description) {
		try {
			JSONObject actionJson = new JSONObject();
			actionJson.put("id", id);
			actionJson.put("category", category);
			actionJson.put("business", business);

			if (param != null) {
				actionJson.put("param", param);
			}
			if (description != null) {
				actionJson.put("description", description);
			}

			return actionJson.toString();
		} catch (JSONException e) {
		}
		return null;
	}

	/**
	 * Build the json string of a navigation action.
	 *
	 * @param id          Id of navigation action.
	 * @param category    Category after id of navigation.
	 * @param business    The business which is a subroutine of category.
	 * @param param       Additional parameter of navigation action.
	 * @param description Description information of navigation action.
	 * @param extra       Extra information of navigation action.
	 * @return The json string, or null if it could not be built.
	 */
	public static String makeActionJsonString(int id, int category, int business, String param, String description,
			String extra) {
		try {
			JSONObject actionJson = new JSONObject();
			actionJson.put("id", id);
			actionJson.put("category", category);
			actionJson.put("business", business);

			if (param != null) {
				actionJson.put("param", param);
			}
			if (description != null) {
				actionJson.put("description", description);
			}
			if (extra != null) {
				actionJson.put("extra", extra);
			}

			return actionJson.toString();
		} catch (JSONException e) {
		}
		return null;
	}

	/**
	 * Create a navigation action.
	 *
	 * @param id       Id of navigation action.
	 * @param category Category after id of navigation.
	 * @param business The business which is a subroutine of category.
	 * @return The created navigation action object.
	 */
	public static NavigatorAction makeAction(int id, int category, int business) {
		return makeAction(id, category, business, "");
	}

	/**
	 * Create a navigation action.
	 *
	 * @param id       Id of navigation action.
	 * @param category Category after id of navigation.
	 * @param business The business which is a subroutine of category.
	 * @param param    Additional parameter of navigation action.
	 * @return The created navigation action object.
	 */
	public static NavigatorAction makeAction(int id, int category, int business, String param) {
		return makeAction(id, category, business, param, "");
	}

	/**
	 * Create a navigation action.
	 *
	 * @param id          Id of navigation action.
	 * @param category    Category after id of navigation.
	 * @param business    The business which is a subroutine of category.
	 * @param param       Additional parameter of navigation action.
	 * @param description Description information of navigation action.
	 * @return The created navigation action object.
	 */
	public static NavigatorAction makeAction(int id, int category, int business, String param,
			String description) {
		return makeAction(id, category, business, param, description, "");
	}

	/**
	 * Create a navigation action.
	 *
	 * @param id          Id of navigation action.
	 * @param category    Category after id of navigation.
	 * @param business    The business which is a subroutine of category.
	 * @param param       Additional parameter of navigation action.
	 * @param description Description information of navigation action.
	 * @param extra       Extra information of navigation action.
	 * @return The created navigation action object.
	 */
	public static NavigatorAction makeAction(int id, int category, int business, String param,
			String description, String extra) {
		NavigatorAction action = new NavigatorAction();
		action.setId(id);
		action.setCategory(category);
		action.setBusiness(business);
		if (param != null) {
			action.setParam(param);
		}
		if (description != null) {
			action.setDescription(description);
		}
		if (extra != null) {
			action.setExtra(extra);
		}

		return action;
	}


	/**
	 * This class is use to define relationship between activities. It will build
	 * hierarchy structure using the id of the NavigatorAction. The id, category,
	 * business information are set according to the sequence of NavigatorAction
	 * individual field hierarchically, which means for a class A with id X and
	 * extra ID Y, it will be in the hierarchical sequence like X -> Y.
	 *
	 */
	private class Site {
		private int mId;
		private Class<?> mSiteClass;
		private Map<Integer, Site> mChildren;

		public Site(int id, Class<?> siteClass) {
			mChildren = new HashMap<Integer, Site>();
			mId = id;
			mSiteClass = siteClass;
		}

		public Class<?> getSiteClass() {
			return mSiteClass;
		}

		public Site addChild(int id, Class<?> siteClass) {
			Site site = new Site(id, siteClass);
			mChildren.put(id, site);
			return site;
		}

		public Site getChild(int id) {
			return mChildren.get(id);
		}

		public Intent makeIntent(NavigatorAction action, Context context) {
			if (context.getClass() == mSiteClass) {
				// Ignore the start activity invoking as current activity has
				// same class as it.
				return null;
			}
			Intent intent = new Intent(context, mSiteClass);
			Gson gson = new Gson();
			intent.putExtra(NavigatorMap.JUMP_ACTION, gson.toJson(action));
			intent.putExtra(NavigatorMap.FROM_TAG, context.getClass().getSimpleName());
			return intent;
		}
	}
}
