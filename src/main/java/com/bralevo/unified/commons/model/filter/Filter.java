/*
 * Holds targeting rules read from JSON by Gson: nine ordered string lists for allowed or blocked
 * languages, countries, platforms and regulations plus required features, and one Visibility for
 * the allowed user state. The object moves between Android components as a Parcelable, so
 * writeToParcel and the Parcel constructor must handle the ten values in the same order. The
 * getters hand each list out as a fresh insertion-ordered set. copy builds a new Filter whose
 * lists sit in new OrderedJSONObject wrappers while the Visibility is shared.
 */
package com.bralevo.unified.commons.model.filter;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.bralevo.unified.commons.model.OrderedJSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Filter implements Parcelable {

    // region Serialized Fields
    @SuppressWarnings("CanBeFinal")
    @SerializedName(value = "allowed_languages", alternate = {"strings:allowed_languages"})
    private OrderedJSONObject<String> allowedLanguages;

    /**
     * Gson reads each list field from either its plain key or the same key with the "strings:"
     * prefix, and writes it under the plain key.
     */
    @SuppressWarnings("CanBeFinal")
    @SerializedName(value = "blocked_languages", alternate = {"strings:blocked_languages"})
    private OrderedJSONObject<String> blockedLanguages;

    @SuppressWarnings("CanBeFinal")
    @SerializedName(value = "allowed_countries", alternate = {"strings:allowed_countries"})
    private OrderedJSONObject<String> allowedCountries;

    @SuppressWarnings("CanBeFinal")
    @SerializedName(value = "blocked_countries", alternate = {"strings:blocked_countries"})
    private OrderedJSONObject<String> blockedCountries;

    @SuppressWarnings("CanBeFinal")
    @SerializedName(value = "allowed_platforms", alternate = {"strings:allowed_platforms"})
    private OrderedJSONObject<String> allowedPlatforms;

    @SuppressWarnings("CanBeFinal")
    @SerializedName(value = "blocked_platforms", alternate = {"strings:blocked_platforms"})
    private OrderedJSONObject<String> blockedPlatforms;

    @SuppressWarnings("CanBeFinal")
    @SerializedName(value = "allowed_regulations", alternate = {"strings:allowed_regulations"})
    private OrderedJSONObject<String> allowedRegulations;

    @SuppressWarnings("CanBeFinal")
    @SerializedName(value = "blocked_regulations", alternate = {"strings:blocked_regulations"})
    private OrderedJSONObject<String> blockedRegulations;

    @SuppressWarnings("CanBeFinal")
    @SerializedName(value = "required_features", alternate = {"strings:required_features"})
    private OrderedJSONObject<String> requiredFeatures;

    /**
     * The fallback key here uses the prefix "string:" rather than "strings:", so only that
     * spelling is accepted as the alternate.
     */
    @SerializedName(value = "allowed_user_state", alternate = {"string:allowed_user_state"})
    private Visibility allowedUserState;
    // endregion

    //region Creator
    public static final Parcelable.Creator<Filter> CREATOR = new Parcelable.Creator<Filter>() {
        // Android calls this to rebuild a Filter, and it delegates to the protected constructor,
        // which reads values in the order writeToParcel wrote them.
        public Filter createFromParcel(Parcel source) {
            return new Filter(source);
        }

        public Filter[] newArray(int size) {
            return new Filter[size];
        }
    };
    //endregion

    private final List<String> stringListForRead = new ArrayList<>();

    /**
     * Leaves every field null, and copy starts from this empty instance.
     */
    protected Filter() {
    }

    /**
     * Reads the nine lists and then the Visibility in exactly the order writeToParcel wrote them,
     * so reordering either method alone would put one field's values into another.
     */
    protected Filter(Parcel in) {
        allowedLanguages = new OrderedJSONObject<>(readStringList(in));
        blockedLanguages = new OrderedJSONObject<>(readStringList(in));
        allowedCountries = new OrderedJSONObject<>(readStringList(in));
        blockedCountries = new OrderedJSONObject<>(readStringList(in));
        allowedPlatforms = new OrderedJSONObject<>(readStringList(in));
        blockedPlatforms = new OrderedJSONObject<>(readStringList(in));
        allowedRegulations = new OrderedJSONObject<>(readStringList(in));
        blockedRegulations = new OrderedJSONObject<>(readStringList(in));
        requiredFeatures = new OrderedJSONObject<>(readStringList(in));
        allowedUserState = (Visibility) in.readSerializable();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A missing list is written as null instead of being dereferenced; these nine writes and
        // the final serializable make up the layout the Parcel constructor reads back.
        dest.writeStringList(allowedLanguages != null ? allowedLanguages.getOrderedContent() : null);
        dest.writeStringList(blockedLanguages != null ? blockedLanguages.getOrderedContent() : null);
        dest.writeStringList(allowedCountries != null ? allowedCountries.getOrderedContent() : null);
        dest.writeStringList(blockedCountries != null ? blockedCountries.getOrderedContent() : null);
        dest.writeStringList(allowedPlatforms != null ? allowedPlatforms.getOrderedContent() : null);
        dest.writeStringList(blockedPlatforms != null ? blockedPlatforms.getOrderedContent() : null);
        dest.writeStringList(allowedRegulations != null ? allowedRegulations.getOrderedContent() : null);
        dest.writeStringList(blockedRegulations != null ? blockedRegulations.getOrderedContent() : null);
        dest.writeStringList(requiredFeatures != null ? requiredFeatures.getOrderedContent() : null);
        dest.writeSerializable(allowedUserState);
    }

    /**
     * Reuses one buffer for every read: it is cleared, filled from the parcel and returned, so
     * each call returns the same list instance and the next call replaces its contents.
     */
    private List<String> readStringList(Parcel in) {
        stringListForRead.clear();
        in.readStringList(stringListForRead);
        return stringListForRead;
    }

    /**
     * Builds a new LinkedHashSet, so duplicates collapse and each value keeps its first position,
     * for example [en, de, en] becomes {en, de}. A missing list yields null rather than an empty
     * set, and editing the result leaves the filter unchanged. The other list getters work the
     * same way.
     */
    public Set<String> getAllowedLanguages() {
        return allowedLanguages != null ? new LinkedHashSet<>(allowedLanguages.getOrderedContent()) : null;
    }

    public Set<String> getBlockedLanguages() {
        return blockedLanguages != null ? new LinkedHashSet<>(blockedLanguages.getOrderedContent()) : null;
    }

    public Set<String> getAllowedCountries() {
        return allowedCountries != null ? new LinkedHashSet<>(allowedCountries.getOrderedContent()) : null;
    }

    public Set<String> getBlockedCountries() {
        return blockedCountries != null ? new LinkedHashSet<>(blockedCountries.getOrderedContent()) : null;
    }

    public Visibility getAllowedUserState() {
        return allowedUserState;
    }

    public Set<String> getAllowedPlatforms() {
        return allowedPlatforms != null ? new LinkedHashSet<>(allowedPlatforms.getOrderedContent()) : null;
    }

    public Set<String> getBlockedPlatforms() {
        return blockedPlatforms != null ? new LinkedHashSet<>(blockedPlatforms.getOrderedContent()) : null;
    }

    public Set<String> getAllowedRegulations() {
        return allowedRegulations != null ? new LinkedHashSet<>(allowedRegulations.getOrderedContent()) : null;
    }

    public Set<String> getBlockedRegulations() {
        return blockedRegulations != null ? new LinkedHashSet<>(blockedRegulations.getOrderedContent()) : null;
    }

    public Set<String> getRequiredFeatures() {
        return requiredFeatures != null ? new LinkedHashSet<>(requiredFeatures.getOrderedContent()) : null;
    }

    /**
     * Each list is passed to a new OrderedJSONObject built from the original, so the copy holds
     * its own wrapper objects, while the Visibility is assigned as is and both filters refer to
     * the same value.
     */
    public Filter copy() {
        Filter filterCopy = new Filter();
        filterCopy.allowedLanguages = new OrderedJSONObject<>(this.allowedLanguages);
        filterCopy.blockedLanguages = new OrderedJSONObject<>(this.blockedLanguages);
        filterCopy.allowedCountries = new OrderedJSONObject<>(this.allowedCountries);
        filterCopy.blockedCountries = new OrderedJSONObject<>(this.blockedCountries);
        filterCopy.allowedPlatforms = new OrderedJSONObject<>(this.allowedPlatforms);
        filterCopy.blockedPlatforms = new OrderedJSONObject<>(this.blockedPlatforms);
        filterCopy.allowedRegulations = new OrderedJSONObject<>(this.allowedRegulations);
        filterCopy.blockedRegulations = new OrderedJSONObject<>(this.blockedRegulations);
        filterCopy.requiredFeatures = new OrderedJSONObject<>(this.requiredFeatures);
        filterCopy.allowedUserState = allowedUserState;
        return filterCopy;
    }
}
