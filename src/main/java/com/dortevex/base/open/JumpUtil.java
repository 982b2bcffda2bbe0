package com.dortevex.base.open;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.dortevex.base.log.MLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JumpUtil {

    private static final String TAG = "JumpUtil";

    public static void jump(Context context, String uri) {
        MLog.d(TAG, "uri:" + uri);
        Intent intent = new Intent();
        intent.setData(Uri.parse(uri));
        // Starts the target in a new task that replaces any existing task for it, with no
        // transition animation; NEW_TASK also lets a non-activity context start it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        if (isIntentAvailable(context, intent)) {
            context.startActivity(intent);
        } else {
            MLog.d(TAG, "jump app is not exist!");
        }
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
    	final PackageManager packageManager = context.getPackageManager();
    	List<ResolveInfo> list = packageManager
    			.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    	if (list.size() > 0) {
    		return true;
    	}
    	return false;
    }

    public static String generateUri(int type, int action) {
		return generateUri(type, action, null);
	}
    
	/**
     * generate URI
     * @param type App type
	 * @param action  action, values from JumpConstants
     * @param params parameters of target method
     * @return URI string
     */
	public static String generateUri(int type, int action, HashMap<String, String> params) {
		String uri = "";
		final String params_action_part = "://?action=";
		String uriMiddle = params_action_part + action;
		switch (type) {
			case JumpConstants.FILE_EXPLORER:
				uri = JumpConstants.FILE_EXPLORER_SCHEME + uriMiddle;
				break;
			case JumpConstants.SETTINGS:
				uri = JumpConstants.SETTINGS_SCHEME + uriMiddle;
				break;
            default:
            	MLog.e(TAG, "generateUri Unknown type:" + type);
			    break;
		}
        StringBuffer uriSuffix = new StringBuffer();
		if (params != null) {
			Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator.next();
				final String key =  entry.getKey();
				final String value =  entry.getValue();
				// Every pair starts with "&" because action is already the first query parameter.
				// Pairs are appended URL-encoded, in HashMap iteration order.
				uriSuffix.append("&" + Uri.encode(key) + "=" + Uri.encode(value));
			}
		}
		// Nothing is appended when params is null or empty.
		if (!TextUtils.isEmpty(uriSuffix.toString())) {
			uri += uriSuffix.toString();
		}
		MLog.d(TAG, "generateUri uri:" + uri);
        return uri;
    }

}
