package com.bralevo.unified.commons.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.bralevo.unified.commons.model.filter.Filter
import com.bralevo.unified.commons.model.filter.FilteredItem

open class GameInfo : Parcelable, FilteredItem {

    @SerializedName("game_id")
    var id: String? = null

    @SerializedName("live_game_id")
    var liveGameId: String? = null

    @SerializedName("table_id")
    var tableId: String? = null

    @SerializedName("network_id")
    var networkId: String? = null

    @SerializedName("physical_table_id")
    var physicalTableId: String? = null

    var categories: MutableList<String>? = null

    @SerializedName("engine_type")
    var engineType: Int = 0

    @SerializedName("jackpot_id")
    var jackpotId: String? = null

    /**
     * The JSON key contains a colon and must match literally.
     */
    @SerializedName("filter:filter_")
    var gameFilter: Filter? = null

    @SerializedName("fun_mode_disabled")
    var isFunModeDisabled: Boolean = false

    @SerializedName("integrationType")
    var integrationType: IntegrationType? = null

    @SerializedName("game_provider")
    var gameProvider: GameProvider? = null

    @SerializedName("game_url")
    var gameURL: String? = null

    enum class IntegrationType {
        /**
         * Gson maps the lowercase names. Any other JSON value deserializes to null.
         */
        @Expose @SerializedName("redirect") REDIRECT,
        @Expose @SerializedName("protocol") PROTOCOL
    }

    enum class GameProvider {
        @SerializedName("skywind") SKYWIND
    }

    /**
     * No-arg constructor used by Gson and subclasses. It leaves categories null, unlike create().
     */
    protected constructor()

    /**
     * Creates the list on first use, since categories may still be null after deserialization.
     */
    fun addCategory(category: String) {
        if (categories == null) {
            categories = ArrayList()
        }
        categories!!.add(category)
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable
     * instance's marshaled representation. For example, if the object will
     * include a file descriptor in the output of [.writeToParcel],
     * the return value of this method must include the
     * [.CONTENTS_FILE_DESCRIPTOR] bit.
     *
     * @return a bitmask indicating the set of special object types marshaled
     * by this Parcelable object instance.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     * May be 0 or [.PARCELABLE_WRITE_RETURN_VALUE].
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The write order here must match the Parcel constructor field for field. Parcel stores no
        // names, so a swapped pair silently misreads.
        dest.writeString(id)
        dest.writeString(liveGameId)
        dest.writeString(tableId)
        dest.writeString(networkId)
        dest.writeString(physicalTableId)
        dest.writeList(categories)
        dest.writeInt(engineType)
        dest.writeString(jackpotId)
        dest.writeParcelable(gameFilter, flags)
        // Boolean stored as a byte: 1 for true, 0 for false.
        dest.writeByte((if (isFunModeDisabled) 1 else 0).toByte())
        dest.writeSerializable(integrationType)
        // Provider stored by ordinal, with -1 for null. Reordering or inserting GameProvider
        // constants changes how existing values decode.
        dest.writeInt(gameProvider?.ordinal ?: -1)
        dest.writeString(gameURL)
    }

    override fun getFilter(): Filter? {
        return gameFilter
    }

    protected constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        liveGameId = parcel.readString()
        tableId = parcel.readString()
        networkId = parcel.readString()
        physicalTableId = parcel.readString()
        // Always non-null after unparceling; a null list written earlier comes back empty.
        categories = ArrayList()
        parcel.readList(categories!!, ArrayList::class.java.classLoader)
        engineType = parcel.readInt()
        jackpotId = parcel.readString()
        gameFilter = parcel.readParcelable(Filter::class.java.classLoader)
        isFunModeDisabled = parcel.readByte().toInt() == 1
        // The enum travels as a Serializable, so null round-trips as null.
        integrationType = parcel.readSerializable() as IntegrationType?
        gameProvider = parcel.readInt().let { when {
            // Reverses writeToParcel: -1 gives null, and 0 gives SKYWIND.
            it > -1 -> GameProvider.values()[it]
            else -> null
        }}
        gameURL = parcel.readString()
    }

    companion object {
        @JvmField
        @SuppressWarnings("unused")
        val CREATOR: Parcelable.Creator<GameInfo> = object : Parcelable.Creator<GameInfo> {
            override fun createFromParcel(source: Parcel): GameInfo {
                return GameInfo(source)
            }

            override fun newArray(size: Int): Array<GameInfo?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Starts with an empty, non-null categories list.
         */
        fun create(gameId: String, engineType: Int): GameInfo {
            val gameInfo = GameInfo()
            gameInfo.id = gameId
            gameInfo.engineType = engineType
            gameInfo.categories = ArrayList()
            return gameInfo
        }
    }
}
