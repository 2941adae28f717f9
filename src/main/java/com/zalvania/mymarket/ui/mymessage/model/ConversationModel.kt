/*
 * Holds one conversation for the message list. Gson fills the annotated fields from the JSON keys,
 * while mStrDate is filled in later by the loader. As a Parcelable it writes and reads nine fields
 * in one fixed order, and mSender is not among them. equals and hashCode compare all ten fields,
 * and the adapter's DiffUtil uses equals to decide whether a row must be rebound.
 */
package com.zalvania.mymarket.ui.mymessage.model

import android.os.Parcel
import android.os.Parcelable

import com.zalvania.mymarket.ui.adverts.loader.model.AdvertModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ConversationModel : Parcelable {

    @SerializedName("id")
    var mId: Int = 0

    @SerializedName("advertId")
    var advertId: Int = 0

    @SerializedName("unreadMessageCount")
    var unreadMessageCount: Int = 0

    @SerializedName("title")
    var title: String = ""

    @SerializedName("text")
    var mLastMessage: String? = null

    @SerializedName("type")
    var type: String = ""

    @SerializedName("receiver")
    var mReceiver: String = ""

    @SerializedName("sender")
    var mSender: String = ""

    @SerializedName("date")
    var date: String = ""

    /**
     * Display text for the date. It has no SerializedName, so Gson would use the field name as the
     * key.
     */
    @Expose
    var mStrDate: String = ""

    constructor()

    /**
     * Reads must follow the exact order of writeToParcel. mSender is not read and stays empty, and
     * a null mLastMessage comes back as an empty string.
     */
    constructor(source: Parcel) {
        mId = source.readInt()
        mReceiver = source.readString() ?: ""
        mLastMessage = source.readString() ?: ""
        type = source.readString() ?: ""
        title = source.readString() ?: ""
        date = source.readString() ?: ""
        mStrDate = source.readString() ?: ""
        advertId = source.readInt()
        unreadMessageCount = source.readInt()
    }

    /**
     * Builds a conversation from an advert with an empty last message, so the adapter shows
     * message text rather than the photo label. The raw date doubles as the display date, and
     * mSender stays empty.
     */
    constructor(source: AdvertModel) {
        mId = source.conversationId.toInt()
        mReceiver = source.msisdn
        mLastMessage = ""
        // MODE_ADVERT maps to the advertisement type, and any other mode maps to the buy-request
        // type.
        type = if (source.mMode == AdvertModel.MODE_ADVERT) AdvertModel.ADVERT_TYPE_ADVERTISEMENT else AdvertModel.ADVERT_TYPE_BUY_REQUEST
        title = source.title
        date = source.date
        mStrDate = source.date
        advertId = source.id
        unreadMessageCount = source.unreadMessagesCount
    }

    /**
     * The write order here defines the layout that the Parcel constructor reads back.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(mId)
        dest.writeString(mReceiver)
        dest.writeString(mLastMessage)
        dest.writeString(type)
        dest.writeString(title)
        dest.writeString(date)
        dest.writeString(mStrDate)
        dest.writeInt(advertId)
        dest.writeInt(unreadMessageCount)
    }

    /**
     * Every field is compared, including the formatted mStrDate, so reformatting a date alone
     * makes DiffUtil treat the item as changed.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ConversationModel

        if (mId != other.mId) return false
        if (mReceiver != other.mReceiver) return false
        if (mSender != other.mSender) return false
        if (mLastMessage != other.mLastMessage) return false
        if (type != other.type) return false
        if (title != other.title) return false
        if (date != other.date) return false
        if (advertId != other.advertId) return false
        if (mStrDate != other.mStrDate) return false
        if (unreadMessageCount != other.unreadMessageCount) return false

        return true
    }

    /**
     * Combines the same fields that equals compares, using the usual multiply-by-31 scheme, so
     * equal objects give equal hashes. Int overflow simply wraps.
     */
    override fun hashCode(): Int {
        var result = mId
        result = 31 * result + mReceiver.hashCode()
        result = 31 * result + mSender.hashCode()
        result = 31 * result + (mLastMessage?.hashCode() ?: 0)
        result = 31 * result + type.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + date.hashCode()
        result = 31 * result + advertId
        result = 31 * result + mStrDate.hashCode()
        result = 31 * result + unreadMessageCount
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ConversationModel> = object : Parcelable.Creator<ConversationModel> {
            override fun createFromParcel(source: Parcel): ConversationModel {
                return ConversationModel(source)
            }

            override fun newArray(size: Int): Array<ConversationModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
