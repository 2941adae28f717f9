/*
 * Holds the editable state of an advert while it is created or edited, and carries it between
 * Android components as a Parcelable. An instance comes from createEditable, which copies a loaded
 * AdvertModel and turns its image ids into ImageUploadModel entries, or from createNewEntity,
 * which starts blank with a chosen mode. makePreview goes the other way and builds an AdvertModel
 * for display, resolving each image to a URL or a local Uri string. The Parcel constructor and
 * writeToParcel must keep the same field order and types.
 */
package com.zalvania.mymarket.ui.create.model

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.zalvania.mymarket.ui.adverts.loader.model.AdvertModel
import com.zalvania.mymarket.utils.Utils
import java.util.Date

class EditableAdvert private constructor() : Parcelable {
    /**
     * Stays NEW_ONE unless createEditable copies the id of an existing advert.
     */
    var id: Long = NEW_ONE
    /**
     * The main image goes first when createEditable fills this list. Entries with mImageUri set
     * are local picks, and the others refer to uploaded image ids.
     */
    var imageIdList = ArrayList<ImageUploadModel>()
    /**
     * The Option fields start as a -1 id with an empty label. They are nullable because
     * readParcelable can return null; makePreview then falls back to an empty label.
     */
    var category: Option? = Option(-1L, "")
    var location: Option? = Option(-1L, "")
    var subcategory: Option? = Option(-1L, "")
    var imageDeleted = ArrayList<ImageUploadedModel>()
    /**
     * Copied from advert.imageId, and stays 0 when there is no main image.
     */
    var mainImage: Int = 0

    fun hasImages() : Boolean = imageIdList.size > 0

    /**
     * Picks which preview URL builder makePreview uses. createEditable sets MODE_ADVERT or the
     * loaded advert's mode, and createNewEntity sets the caller's type.
     */
    var mMode: Int = 0
    var title: String = ""
    var name: String = ""
    var status: String? = null
    var description: String = ""
    var price: Double = 0.0
    var expired = false
    var token: String = ""
    /**
     * Keeps the loaded advert's mode. makePreview instead writes mMode into the preview's
     * mRealMode, because it overwrites the preview's own mMode with MODE_PREVIEW.
     */
    var mRealMode: Int = 0
    var negotiable = false
    var msisdn: String = ""
    var contactMsisdn: String = ""
    var contactName: String = ""

    /**
     * Reads fields in exactly the order writeToParcel writes them; a field added to one method
     * must go at the same position in the other. Null strings become "", except status, which may
     * stay null.
     */
    private constructor(source: Parcel) : this() {
        id = source.readLong()
        status  = source.readString()
        description = source.readString() ?: ""
        price = source.readDouble()
        msisdn = source.readString() ?: ""
        contactMsisdn = source.readString() ?: ""
        contactName = source.readString() ?: ""
        // readTypedList fills the already created, empty list rather than replacing it.
        source.readTypedList(imageIdList, ImageUploadModel.CREATOR)
        title = source.readString() ?: ""
        name = source.readString() ?: ""
        mMode = source.readInt()
        mainImage = source.readInt()
        category = source.readParcelable<Option>(Option::class.java.classLoader)
        subcategory = source.readParcelable<Option>(Option::class.java.classLoader)
        location = source.readParcelable<Option>(Option::class.java.classLoader)
        source.readTypedList(imageDeleted, ImageUploadedModel.CREATOR)
        // expired comes back from an int and negotiable from a byte, matching how writeToParcel
        // encodes them.
        expired = source.readInt() == 1
        token = source.readString() ?: ""
        mRealMode = source.readInt()
        negotiable = source.readByte().toInt() == 1
    }

    /**
     * A null status counts as active, so a new advert from createNewEntity, which never gets a
     * status, is active.
     */
    fun isActive() : Boolean = status == null || status == AdvertModel.STATUS_APPROVED

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(status)
        dest.writeString(description)
        dest.writeDouble(price)
        dest.writeString(msisdn)
        dest.writeString(contactMsisdn)
        dest.writeString(contactName)
        dest.writeTypedList(imageIdList)
        dest.writeString(title)
        dest.writeString(name)
        dest.writeInt(mMode)
        dest.writeInt(mainImage)
        dest.writeParcelable(category, flags)
        dest.writeParcelable(subcategory, flags)
        dest.writeParcelable(location, flags)
        dest.writeTypedList(imageDeleted)
        dest.writeInt(if (expired) 1 else 0)
        dest.writeString(token)
        dest.writeInt(mRealMode)
        dest.writeByte(if (negotiable) 1.toByte() else 0.toByte())
    }

    /**
     * A null context leaves the date empty. Labels of null Options become "", and the icon id
     * becomes 0 when the subcategory or its icon is missing.
     */
    fun makePreview(context: Context?): AdvertModel {
        val advertEntity = AdvertModel()
        // -1 marks the model as a preview
        advertEntity.mMode = AdvertModel.MODE_PREVIEW
        advertEntity.mRealMode = mMode
        advertEntity.status = status
        // The date is the current time, formatted, not the advert's real date.
        advertEntity.date = context?.let { Utils.formatTime(it, Date().time) } ?: ""
        advertEntity.text = description
        advertEntity.price = price
        advertEntity.msisdn = msisdn
        advertEntity.contactMsisdn = contactMsisdn
        advertEntity.contactName = contactName
        advertEntity.title = title
        advertEntity.name = name
        advertEntity.subcategory = subcategory?.label ?: ""
        advertEntity.category = category?.label ?: ""
        advertEntity.location = location?.label ?: ""
        advertEntity.negotiablePrice = negotiable
        advertEntity.subcategoryIconId = subcategory?.icon?.toLong() ?: 0L


        val imageLinks: MutableList<String> = ArrayList()
        // An uploaded image (no Uri) becomes a URL built from its id, using the helper chosen by
        // mMode; for example, MODE_ADVERT with id "42" calls getPreviewImage("42"). A local image
        // contributes its Uri string.
        for (ent in imageIdList) {
            if (ent.mImageUri == null) {
                if(mMode == AdvertModel.MODE_ADVERT){
                    imageLinks.add(advertEntity.getPreviewImage(ent.mImageId.toString()))
                }else{
                    imageLinks.add(advertEntity.getPreviewImageBuyRequest(ent.mImageId.toString()))
                }
            } else {
                imageLinks.add(ent.mImageUri?.toString() ?: "")
            }
        }
        advertEntity.mPrefilledImages = imageLinks.toTypedArray()
        return advertEntity
    }



    companion object {
        const val NEW_ONE = Long.MIN_VALUE

        /**
         * Starts from a blank createEditable(null) and only replaces the default MODE_ADVERT with
         * the given type.
         */
        fun createNewEntity(type: Int): EditableAdvert {
            val advert = createEditable(null)
            advert.mMode = type
            return advert
        }

        /**
         * A null advert yields a blank editable in MODE_ADVERT. Otherwise fields are copied, and
         * mMode is then overwritten by the advert's mode.
         */
        fun createEditable(advert: AdvertModel?): EditableAdvert {
            val editable = EditableAdvert()
            editable.mMode = AdvertModel.MODE_ADVERT
            if (advert != null) {
                editable.id = advert.id.toLong()
                editable.mRealMode = advert.mMode
                editable.status = advert.status
                editable.title = advert.title
                editable.description = advert.text
                editable.price = advert.price
                editable.msisdn = advert.msisdn
                editable.contactMsisdn = advert.contactMsisdn
                editable.contactName = advert.contactName
                editable.mMode = advert.mMode
                editable.mainImage = advert.imageId
                editable.expired = advert.expired
                editable.negotiable = advert.negotiablePrice
                // Built even when imageId is 0; its mImageId then stays null, so the duplicate
                // check below excludes nothing.
                val uploadedModel = ImageUploadModel()
                // A non-zero imageId puts the main image first, flagged isMain.
                if (advert.imageId != 0) {
                    uploadedModel.advertId = advert.id
                    uploadedModel.isMain = true
                    uploadedModel.mImageId = advert.imageId.toString()
                    if(advert.mMode == AdvertModel.MODE_ADVERT){
                        uploadedModel.mUrl = advert.getPreviewImage(advert.imageId.toString())
                    }else{
                        uploadedModel.mUrl = advert.getPreviewImageBuyRequest(advert.imageId.toString())
                    }
                    editable.imageIdList.add(uploadedModel)
                }
                val imageIdList = editable.imageIdList
                val ids = advert.imageIdList
                if (ids != null) {
                    // The id string is split on commas. Empty pieces are skipped, and so is the id
                    // equal to the main image, to avoid adding it twice. For example, "5,7,,9"
                    // with imageId 7 gives the order 7 (main), 5, 9.
                    for (imageId in ids.split(",".toRegex())) {
                        if (!TextUtils.isEmpty(imageId) && uploadedModel.mImageId != imageId) {
                            val imageModel = ImageUploadModel()
                            imageModel.advertId = advert.id
                            imageModel.isMain = advert.imageId.toString() == imageId
                            imageModel.mImageId = imageId
                            if(advert.mMode == AdvertModel.MODE_ADVERT){
                                imageModel.mUrl = advert.getPreviewImage(imageId)
                            }else{
                                imageModel.mUrl = advert.getPreviewImageBuyRequest(imageId)
                            }
                            imageIdList.add(imageModel)
                        }
                    }
                }
                // Each Option pairs the advert's id with its display label.
                editable.location = Option(advert.locationId, advert.location)
                editable.category = Option(advert.categoryId, advert.category)
                editable.subcategory = Option(advert.subcategoryId, advert.subcategory)
            }
            return editable
        }

        @JvmField
        val CREATOR: Parcelable.Creator<EditableAdvert?> = object : Parcelable.Creator<EditableAdvert?> {
            override fun createFromParcel(source: Parcel): EditableAdvert {
                return EditableAdvert(source)
            }

            override fun newArray(size: Int): Array<EditableAdvert?> {
                return arrayOfNulls(size)
            }
        }
    }
}
