/*
 * Carries the data behind a menu action: a URL, an app scheme and package, game and category ids,
 * and a more-info URL. Gson fills it from JSON, or it is rebuilt from an Android Parcel. Outside
 * code can only read its fields.
 */
package com.bralevo.unified.commons.menu;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ActionData implements Parcelable {
    /**
     * Gson reads the key "string:url" and also accepts "url" as an alternate name.
     */
    @SerializedName(alternate = "url", value = "string:url" )
    private String url;
    @SerializedName("app_scheme")
    private String appScheme;
    @SerializedName("app_package_name")
    private String appPackageName;
    @SerializedName("game_id")
    private String gameId;
    @SerializedName("category_id")
    private String categoryId;
    @SerializedName("more_info_url")
    private String moreInfoUrl;

    public static final Creator<ActionData> CREATOR = new Creator<ActionData>() {
        @Override
        public ActionData createFromParcel(Parcel in) {
            return new ActionData(in);
        }

        @Override
        public ActionData[] newArray(int size) {
            return new ActionData[size];
        }
    };

    public String getUrl() {
        return url;
    }

    public String getAppScheme() {
        return appScheme;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public String getGameId() {
        return gameId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    /**
     * Must read the six strings in exactly the order writeToParcel writes them. A new field has to
     * go at the same position in both methods, or every later field is shifted.
     */
    protected ActionData(Parcel in) {
        url = in.readString();
        appScheme = in.readString();
        appPackageName = in.readString();
        gameId = in.readString();
        categoryId = in.readString();
        moreInfoUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(appScheme);
        dest.writeString(appPackageName);
        dest.writeString(gameId);
        dest.writeString(categoryId);
        dest.writeString(moreInfoUrl);
    }

    public String getMoreInfoUrl() {
        return moreInfoUrl;
    }


    /**
     * Plain concatenation with no separator, and a null part prints as "null". For example, a null
     * url and gameId "g1" give "nullg1".
     */
    @Override
    public String toString() {
        return url + gameId;
    }
}
