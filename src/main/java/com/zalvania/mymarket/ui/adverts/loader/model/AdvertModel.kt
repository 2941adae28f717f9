/*
 * Holds one marketplace advert or buy request, carries it between Android components as a
 * Parcelable, and builds its image URLs. The Parcel constructor and writeToParcel stream the same
 * fields in one fixed order, so the two must change together. mMode picks the image endpoint:
 * MODE_ADVERT uses the advert path, MODE_PREVIEW returns the prefilled strings unchanged, and any
 * other value uses the buy-request path. The status getter reports a non-null status as INACTIVE
 * once expired is set, and isActive and writeToParcel both see that reported value.
 */
package com.zalvania.mymarket.ui.adverts.loader.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose

/**
 * Model to represent one single offer item
 */
open class AdvertModel() : Parcelable {

    var id = 0
    var imageId = 0
    var text: String = ""
    var price = 0.0
    var msisdn: String = ""
    var contactMsisdn: String = ""
    var contactName: String = ""
    /**
     * Comma-separated image ids read by prepareImageLinks; although nullable, a null written to a
     * Parcel comes back as "" because the constructor applies orEmpty.
     */
    var imageIdList: String? = ""
    var title: String = ""
    var name: String = ""
    var subcategory: String = ""
    var category: String = ""
    var location: String = ""
    var date: String = ""
    var locationId: Long = 0
    var categoryId: Long = 0
    var subcategoryId: Long = 0

    /**
     * If it's null then advert is currently active. If it's not null then check it in STATUS_* variables.
     * An expired advert with a status is reported as STATUS_INACTIVE.
     */
    var status: String? = null
        get() = if (field != null && expired) STATUS_INACTIVE else field

    var unreadMessagesCount = 0
    var conversationId: Long = 0

    var categoryIconId = 0
    var subcategoryIconId: Long = 0

    var advertisedTo: String = ""

    var negotiablePrice = false

    var paid = false
    var expired = false
    var favourite = false
    /**
     * Strings returned as-is by prepareImageLinks in MODE_PREVIEW; equals and hashCode compare
     * them by content, not by array identity.
     */
    var mPrefilledImages = arrayOf<String>()

    companion object {
        const val ADVERT_TYPE_ADVERTISEMENT = "ADVERTISEMENT"
        const val ADVERT_TYPE_BUY_REQUEST = "BUY_REQUEST"
        const val STATUS_PENDING = "PENDING"
        const val STATUS_APPROVED = "APPROVED"
        const val STATUS_ACTIVE = "ACTIVE"
        const val STATUS_INACTIVE = "INACTIVE"
        const val STATUS_REJECTED = "REJECTED"
        const val MODE_PREVIEW = -1
        const val MODE_ADVERT = 1
        const val MODE_BUY_REQUEST = 2

        // @JvmField exposes CREATOR as a static field, which the Android Parcelable lookup
        // requires; createFromParcel just delegates to the Parcel constructor.
        @JvmField
        val CREATOR: Parcelable.Creator<AdvertModel> = object : Parcelable.Creator<AdvertModel> {
            override fun createFromParcel(source: Parcel): AdvertModel
            {
                return AdvertModel(source)
            }

            override fun newArray(size: Int): Array<AdvertModel?>
            {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Setting mMode also overwrites mRealMode, so code that needs a different mRealMode must
     * assign it after mMode.
     */
    @Expose
    var mMode = 0
        set(value) {
            mRealMode = value
            field = value
        }

    @Expose
    var mRealMode = 0
    var isOwner = false

    /**
     * Reads fields in exactly the order writeToParcel writes them; one mismatch shifts every later
     * read. Booleans return from 1/0 ints, negotiablePrice from a byte, and null strings become ""
     * except status.
     */
    constructor(source: Parcel) : this()
    {
        id = source.readInt()
        imageId = source.readInt()
        // Stores what writeToParcel wrote through the status getter, so an expired advert with
        // status PENDING arrives here already as INACTIVE.
        status = source.readString()
        text = source.readString().orEmpty()
        price = source.readDouble()
        msisdn = source.readString().orEmpty()
        contactMsisdn = source.readString().orEmpty()
        contactName = source.readString().orEmpty()
        imageIdList = source.readString().orEmpty()
        title = source.readString().orEmpty()
        name = source.readString().orEmpty()
        subcategory = source.readString().orEmpty()
        unreadMessagesCount = source.readInt()
        conversationId = source.readLong()
        categoryIconId = source.readInt()
        category = source.readString().orEmpty()
        location = source.readString().orEmpty()
        paid = source.readInt() == 1
        date = source.readString().orEmpty()
        // The mMode setter copies this value into mRealMode; the separately written mRealMode read
        // further down replaces that copy, so it must stay after this read.
        mMode = source.readInt()
        locationId = source.readLong()
        categoryId = source.readLong()
        subcategoryId = source.readLong()
        // createStringArray can yield null; falling back to an empty array keeps the field
        // non-null for equals and prepareImageLinks.
        mPrefilledImages = source.createStringArray() ?: arrayOf()
        favourite = source.readInt() == 1
        isOwner = source.readInt() == 1
        expired = source.readInt() == 1
        mRealMode = source.readInt()
        advertisedTo = source.readString().orEmpty()
        subcategoryIconId = source.readLong()
        negotiablePrice = source.readByte() == 1.toByte()

    }

    /**
     * Only MODE_ADVERT uses the advert endpoint; every other mode, including MODE_PREVIEW and the
     * default 0, gets the buy-request URL built from imageId.
     */
    fun getPreviewImage(): String
    {
        return if (mMode == MODE_ADVERT)
        {
            baseLink + "web/api/market/advert/image/load/" + imageId
        } else
        {
            previewImageBuyRequest
        }
    }

    fun getPreviewImage(id: String): String
    {
        return baseLink + "web/api/market/advert/image/load/" + id
    }

    val previewImageBuyRequest: String
        get() = baseLink + "web/api/market/buy/request/image/load/" + imageId

    fun getPreviewImageBuyRequest(id: String): String
    {
        return baseLink + "web/api/market/buy/request/image/load/" + id
    }

    protected val baseLink: String
        protected get() = "https://market.example/api/v1/"

    /**
     * With MODE_ADVERT, imageId 5 and imageIdList "5,7,,9", the result is advert URLs for 5, 7 and
     * 9: the main image first, then the list minus empty entries and the repeat of 5.
     */
    fun prepareImageLinks(): List<String>
    {
        return if (mMode != MODE_PREVIEW)
        {
            // Splitting keeps empty pieces, e.g. "7,,9" gives "7", "", "9"; the loop drops the
            // empty ones, and a null list skips the loop entirely.
            val idList = imageIdList?.split(Regex(","))
            val result = java.util.ArrayList<String>()
            // imageId 0 means no main image; otherwise its URL goes first and any later occurrence
            // of the same id in the list is skipped.
            if (imageId != 0)
            {
                result.add(getPreviewByMode(imageId.toString()))
            }
            if (idList != null)
            {
                for (id in idList)
                {
                    if (!id.isNullOrEmpty() && id != imageId.toString())
                    {
                        result.add(getPreviewByMode(id))
                    }
                }
            }
            result
        } else
        {
            // Returns a new list holding the prefilled strings without building any URL.
            val result = java.util.ArrayList<String>()
            result.addAll(mPrefilledImages)
            result
        }
    }

    /**
     * Same mode split as the no-argument getPreviewImage: MODE_ADVERT takes the advert path,
     * anything else the buy-request path.
     */
    private fun getPreviewByMode(id: String): String
    {
        return if (mMode == MODE_ADVERT)
        {
            getPreviewImage(id)
        } else
        {
            getPreviewImageBuyRequest(id)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int)
    {
        dest.writeInt(id)
        dest.writeInt(imageId)
        // Written through the getter, so the expired flag is already folded into the stored
        // status.
        dest.writeString(status)
        dest.writeString(text)
        dest.writeDouble(price)
        dest.writeString(msisdn)
        dest.writeString(contactMsisdn)
        dest.writeString(contactName)
        // May write null; the reading side turns it into "".
        dest.writeString(imageIdList)
        dest.writeString(title)
        dest.writeString(name)
        dest.writeString(subcategory)
        dest.writeInt(unreadMessagesCount)
        dest.writeLong(conversationId)
        dest.writeInt(categoryIconId)
        dest.writeString(category)
        dest.writeString(location)
        dest.writeInt(if (paid) 1 else 0)
        dest.writeString(date)
        dest.writeInt(mMode)
        dest.writeLong(locationId)
        dest.writeLong(categoryId)
        dest.writeLong(subcategoryId)
        // Paired with createStringArray on the reading side; the array length travels with the
        // data.
        dest.writeStringArray(mPrefilledImages)
        dest.writeInt(if (favourite) 1 else 0)
        dest.writeInt(if (isOwner) 1 else 0)
        dest.writeInt(if (expired) 1 else 0)
        dest.writeInt(mRealMode)
        dest.writeString(advertisedTo)
        dest.writeLong(subcategoryIconId)
        // The only boolean written as a byte rather than an int; the Parcel constructor must read
        // it with readByte.
        dest.writeByte((if (negotiablePrice) 1 else 0).toByte())
    }

    /**
     * 0 declares that the flattened data carries no file descriptors.
     */
    override fun describeContents(): Int
    {
        return 0
    }

    /**
     * A null status counts as active even when expired is set, since the getter only rewrites
     * non-null values; an expired advert with any status reads as INACTIVE and so is not active.
     */
    val isActive: Boolean
        get() = status == null || status == STATUS_APPROVED

    /**
     * Compares the data fields one by one, the image array by content; status, isOwner,
     * unreadMessagesCount and conversationId take no part, so adverts differing only there are
     * equal.
     */
    override fun equals(other: Any?): Boolean
    {
        return if (this === other)
        {
            true
        } else if (other !is AdvertModel)
        {
            false
        } else
        {
            val that = other
            if (id != that.id)
            {
                false
            } else if (imageId != that.imageId)
            {
                false
            } else if (text != that.text)
            {
                false
            } else if (price != that.price)
            {
                false
            } else if (msisdn != that.msisdn)
            {
                false
            } else if (contactMsisdn != that.contactMsisdn)
            {
                false
            } else if (contactName != that.contactName)
            {
                false
            } else if (imageIdList != that.imageIdList)
            {
                false
            } else if (title != that.title)
            {
                false
            } else if (name != that.name)
            {
                false
            } else if (subcategory != that.subcategory)
            {
                false
            } else if (category != that.category)
            {
                false
            } else if (location != that.location)
            {
                false
            } else if (locationId != that.locationId)
            {
                false
            } else if (categoryId != that.categoryId)
            {
                false
            } else if (categoryIconId != that.categoryIconId)
            {
                false
            } else if (subcategoryId != that.subcategoryId)
            {
                false
            } else if (paid != that.paid)
            {
                false
            } else if (expired != that.expired)
            {
                false
            } else if (favourite != that.favourite)
            {
                false
            } else if (date != that.date)
            {
                false
            } else if (mMode != that.mMode)
            {
                false
            } else if (advertisedTo != that.advertisedTo)
            {
                false
            } else if (mRealMode != that.mRealMode)
            {
                false
            } else if (subcategoryIconId != that.subcategoryIconId)
            {
                false
            } else if (negotiablePrice != that.negotiablePrice)
            {
                false
            } else mPrefilledImages.contentEquals(that.mPrefilledImages)
        }
    }

    /**
     * Mixes the fields compared in equals with multiplier 31, letting Int overflow wrap;
     * negotiablePrice is left out, which still gives equal objects equal hashes because omitting a
     * field can never separate them.
     */
    override fun hashCode(): Int
    {
        var result = id
        result = 31 * result + imageId
        result = 31 * result + text.hashCode()
        result = 31 * result + price.hashCode()
        result = 31 * result + msisdn.hashCode()
        result = 31 * result + contactMsisdn.hashCode()
        result = 31 * result + contactName.hashCode()
        result = 31 * result + (imageIdList?.hashCode() ?: 0)
        result = 31 * result + title.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + subcategory.hashCode()
        result = 31 * result + category.hashCode()
        result = 31 * result + location.hashCode()
        result = 31 * result + locationId.hashCode()
        result = 31 * result + categoryId.hashCode()
        result = 31 * result + categoryIconId
        result = 31 * result + subcategoryId.hashCode()
        result = 31 * result + paid.hashCode()
        result = 31 * result + expired.hashCode()
        result = 31 * result + favourite.hashCode()
        result = 31 * result + date.hashCode()
        result = 31 * result + mMode
        result = 31 * result + mPrefilledImages.contentHashCode()
        result = 31 * result + advertisedTo.hashCode()
        result = 31 * result + mRealMode
        result = 31 * result + subcategoryIconId.hashCode()
        return result
    }
}
