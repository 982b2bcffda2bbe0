/*
 * Parcelable carrier for a jump request: an int action plus string parameters, with the action
 * readable from a URI's action query value.
 */
package com.dortevex.base.open;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashMap;

public class Jump implements Parcelable {

    /**
     * Stays ACTION_UNKNOWN (-1) until parseParams or a parcel sets it.
     */
    public int action = JumpConstants.ACTION_UNKNOWN;
	protected HashMap<String, String> params;

    public Jump() {
    	params = new HashMap<String, String>();
    }
    
    public Jump(Parcel in) {
		readFromParcel(in);
	}

	public void putParam(String key, String value) {
    	params.put(key, value);
    }

	public String getParam(String key) {
		return params.get(key);
	}

	public void parseParams(Uri uri) {
	    String actionStr =  uri.getQueryParameter(JumpConstants.PARAM_ACTION);
	    if(!TextUtils.isEmpty(actionStr)) {
	    	// A non-numeric value throws NumberFormatException from Integer.parseInt, and an empty
	    	// or missing one leaves action unchanged; other query values are not copied into
	    	// params.
	    	action = Integer.parseInt(actionStr);
	    }
	}

    public void handleExternalAction(Context context) {
        // default impl does nothing
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as int then map; readFromParcel reads in the same order, and both must change
        // together.
        dest.writeInt(action);
        dest.writeMap(params);
    }

    public void readFromParcel(Parcel in) {
        action = in.readInt();
        params = in.readHashMap(getClass().getClassLoader());
    }

    public static final Creator<Jump> CREATOR = new Creator<Jump>() {
        @Override
        public Jump createFromParcel(Parcel in) {
            return new Jump(in);
        }

        @Override
        public Jump[] newArray(int size) {
            return new Jump[size];
        }
    };
}
