/*
 * Declares the HTTP endpoints the market screens call, and each annotation fixes a verb, a
 * relative path and a request body type. Most list endpoints post a SearchablePageArgs and receive
 * a BasePaginationModel page. Detail, publish, edit, image, favourite and delete endpoints post a
 * single model and get back a model, an Int, a Boolean or an empty Void payload. Adverts and buy
 * requests have parallel endpoints that differ mainly in their paths. The one endpoint outside
 * web/api sends form fields instead of a body object.
 */
package com.zalvania.mymarket.api

import com.zalvania.mymarket.filter.loader.model.CategoryModel
import com.zalvania.mymarket.filter.loader.model.DeleteConversationModel
import com.zalvania.mymarket.filter.loader.model.FavoriteModel
import com.zalvania.mymarket.filter.loader.model.LocationModel
import com.zalvania.mymarket.filter.loader.model.SubCategoryTreeModel
import com.zalvania.mymarket.pagination.SearchablePageArgs
import com.zalvania.mymarket.pagination.model.BasePaginationModel
import com.zalvania.mymarket.ui.adverts.loader.model.AdvertModel
import com.zalvania.mymarket.ui.chat.model.ChatArgument
import com.zalvania.mymarket.ui.chat.model.ChatMessageModel
import com.zalvania.mymarket.ui.chat.model.MessageUploadModel
import com.zalvania.mymarket.ui.create.model.AdvertEditModel
import com.zalvania.mymarket.ui.create.model.AdvertIdModel
import com.zalvania.mymarket.ui.create.model.AdvertUploadModel
import com.zalvania.mymarket.ui.create.model.DropEntity
import com.zalvania.mymarket.ui.create.model.ImageUploadModel
import com.zalvania.mymarket.ui.create.model.ImageUploadedModel
import com.zalvania.mymarket.ui.create.model.RepublishModel
import com.zalvania.mymarket.ui.home.model.SubscriptionArg
import com.zalvania.mymarket.ui.mymessage.model.ConversationModel
import com.zalvania.mymarket.ui.notifications.model.NotificationId
import com.zalvania.mymarket.ui.notifications.model.NotificationModel
import com.zalvania.mymarket.ui.profile.loader.model.Profile
import com.zalvania.mymarket.ui.profile.loader.model.ProfileAvatar
import com.zalvania.mymarket.ui.profile.loader.model.ProfileSaveArg
import com.selretia.hormuudapp.core.PageArgs
import com.selretia.hormuudapp.core.model.BaseResultModel

import java.util.HashMap

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * Retrofit service for the market API. Each method only builds a Call, and nothing is sent until
 * the caller executes or enqueues it. Every result is wrapped in BaseResultModel except
 * vasUnsubscribe.
 */
interface MyMarketRepository {

    /**
     * Posts the paging and search arguments and gets one page of categories. getAllSubCategories
     * below takes the same body and returns the same type, so only the path tells them apart.
     */
    @POST("web/api/market/categories")
    fun getAllCategories(@Body params: SearchablePageArgs
    ): Call<BaseResultModel<BasePaginationModel<CategoryModel>>>

    @POST("web/api/market/subcategories")
    fun getAllSubCategories(@Body params: SearchablePageArgs
    ): Call<BaseResultModel<BasePaginationModel<CategoryModel>>>

    /**
     * Unlike the other paged catalogue calls, locations are paged with PageArgs.Pages instead of
     * SearchablePageArgs.
     */
    @POST("web/api/market/locations")
    fun getLocations(@Body params: PageArgs.Pages
    ): Call<BaseResultModel<BasePaginationModel<LocationModel>>>

    /**
     * A GET with no parameters, so this method adds neither a body nor any query values to the
     * request.
     */
    @GET("web/api/market/profile")
    fun getProfile(): Call<BaseResultModel<Profile>>

    /**
     * The Void payload means callers learn the outcome only from the BaseResultModel wrapper and
     * get no saved data back.
     */
    @POST("web/api/market/profile/save")
    fun saveProfile(@Body profileSaveArg: ProfileSaveArg): Call<BaseResultModel<Void>>

    @POST("web/api/market/profile/picture/upload")
    fun uploadAvatar(@Body avatar: ProfileAvatar): Call<BaseResultModel<Boolean>>

    /**
     * getMyAdverts below posts the same body type to a different path and returns the same page
     * type, so mixing up the two paths would still compile.
     */
    @POST("web/api/market/adverts/all")
    fun getAllAdverts(@Body params: SearchablePageArgs
    ): Call<BaseResultModel<BasePaginationModel<AdvertModel>>>

    @POST("web/api/market/adverts")
    fun getMyAdverts(@Body params: SearchablePageArgs
    ): Call<BaseResultModel<BasePaginationModel<AdvertModel>>>

    /**
     * Two overloads post to the same details path. Kotlin picks one by the static type of the
     * argument, and Retrofit serializes whichever object was passed as the body.
     */
    @POST("web/api/market/advert/details")
    fun getAdvertDetails(@Body body: AdvertIdModel
    ): Call<BaseResultModel<AdvertModel>>

    @POST("web/api/market/advert/details")
    fun getAdvertDetails(@Body params: RepublishModel
    ): Call<BaseResultModel<AdvertModel>>

    //buyrequest
    @POST("web/api/market/buy/request/details")
    fun getBuyRequestDetails(@Body body: AdvertIdModel
    ): Call<BaseResultModel<AdvertModel>>

    /**
     * Shares its path with getBuyRequestDetails above and differs only in the body type.
     */
    @POST("web/api/market/buy/request/details")
    fun getBuyRequestDetails(@Body params: RepublishModel
    ): Call<BaseResultModel<AdvertModel>>

    /**
     * The all-requests path ends in buy/request/all, while the own-requests call below uses
     * buy/requests, which is not nested the same way.
     */
    @POST("web/api/market/buy/request/all")
    fun getAllBuyRequests(@Body params: SearchablePageArgs
    ): Call<BaseResultModel<BasePaginationModel<AdvertModel>>>

    @POST("web/api/market/buy/requests")
    fun getMyBuyRequests(@Body params: SearchablePageArgs
    ): Call<BaseResultModel<BasePaginationModel<AdvertModel>>>

    @POST("web/api/market/notifications")
    fun getNotifications(
        @Body pageArgs: SearchablePageArgs
    ): Call<BaseResultModel<BasePaginationModel<NotificationModel>>>

    /**
     * Favourites come back as pages of AdvertModel, the same item type as the advert and buy
     * request lists.
     */
    @POST("web/api/market/advert/favourites/list")
    fun getFavoriteAdverts(
        @Body params: SearchablePageArgs
    ): Call<BaseResultModel<BasePaginationModel<AdvertModel>>>

    /**
     * A single conversation is paged through ChatArgument rather than SearchablePageArgs and
     * returns ChatMessageModel pages. The conversation list below uses the usual
     * SearchablePageArgs.
     */
    @POST("web/api/market/message/conversation")
    fun getConversation(@Body chatArgument: ChatArgument): Call<BaseResultModel<BasePaginationModel<ChatMessageModel>>>

    @POST("web/api/market/message/conversations")
    fun getConversations(@Body searchablePageArgs: SearchablePageArgs): Call<BaseResultModel<BasePaginationModel<ConversationModel>>>

    /**
     * Returns a bare Int count inside the wrapper, and no paging arguments are sent.
     */
    @GET("web/api/market/message/total/unread")
    fun getTotalUnreadMessages(): Call<BaseResultModel<Int>>

    /**
     * Publishing returns an Int payload, while the matching edit calls return Void. Both publish
     * calls take AdvertUploadModel, and both edit calls take AdvertEditModel.
     */
    @POST("web/api/market/advert/publish")
    fun publishAdvert(@Body advertModel: AdvertUploadModel): Call<BaseResultModel<Int>>

    @POST("web/api/market/buy/request/publish")
    fun publishBuyRequest(@Body advertModel: AdvertUploadModel): Call<BaseResultModel<Int>>

    @POST("web/api/market/advert/edit")
    fun editAdvert(@Body advertModel: AdvertEditModel): Call<BaseResultModel<Void>>

    @POST("web/api/market/buy/request/edit")
    fun editBuyRequest(@Body advertModel: AdvertEditModel): Call<BaseResultModel<Void>>

    /**
     * Image calls come in advert and buy request pairs. Uploads send an ImageUploadModel, while
     * deletes and main-image updates send an ImageUploadedModel instead.
     */
    @POST("web/api/market/advert/image/upload")
    fun uploadAdvertImage(@Body imageModel: ImageUploadModel): Call<BaseResultModel<Void>>

    @POST("web/api/market/buy/request/image/upload")
    fun uploadBuyRequestImage(@Body imageModel: ImageUploadModel): Call<BaseResultModel<Void>>

    @POST("web/api/market/advert/image/delete")
    fun deleteAdvertImage(@Body image: ImageUploadedModel): Call<BaseResultModel<Void>>

    @POST("web/api/market/buy/request/image/delete")
    fun deleteBuyRequestImage(@Body image: ImageUploadedModel): Call<BaseResultModel<Void>>

    @POST("web/api/market/advert/image/main/update")
    fun updateAdvertMainImage(@Body image: ImageUploadedModel): Call<BaseResultModel<Void>>

    @POST("web/api/market/buy/request/image/main/update")
    fun updateBuyRequestMainImage(@Body image: ImageUploadedModel): Call<BaseResultModel<Void>>

    /**
     * Adding and removing favourites both send FavoriteModel, so only the path decides which
     * action the server takes.
     */
    @POST("web/api/market/advert/favourites/add")
    fun addFavorites(@Body body: FavoriteModel): Call<BaseResultModel<Void>>

    @POST("web/api/market/advert/favourites/remove")
    fun deleteFavorites(@Body body: FavoriteModel): Call<BaseResultModel<Void>>

    /**
     * Republish bodies use RepublishModel, the same type accepted by the details overloads above.
     */
    @POST("web/api/market/advert/republish")
    fun republishAdvert(@Body body: RepublishModel): Call<BaseResultModel<Void>>

    @POST("web/api/market/buy/request/republish")
    fun republishBuyRequest(@Body body: RepublishModel): Call<BaseResultModel<Void>>

    /**
     * Deleting an advert and deleting a buy request both post a DropEntity, with only the path
     * differing.
     */
    @POST("web/api/market/advert/delete")
    fun dropAdvert(@Body dropEntity: DropEntity): Call<BaseResultModel<Void>>

    @POST("web/api/market/buy/request/delete")
    fun dropBuyRequest(@Body dropEntity: DropEntity): Call<BaseResultModel<Void>>

    @POST("web/api/market/message/conversation/delete")
    fun deleteConversation(@Body body: DeleteConversationModel): Call<BaseResultModel<Void>>

    /**
     * Posts one chat message. The Void payload returns no message data to the caller.
     */
    @POST("web/api/market/message/post")
    fun postComment(
        @Body message: MessageUploadModel
    ): Call<BaseResultModel<Void>>

    @POST("web/api/market/notification/delete")
    fun dropNotification(
        @Body notification: NotificationId
    ): Call<BaseResultModel<Void>>

    /**
     * Returns the subcategory tree paged like the flat lists, using SearchablePageArgs.
     */
    @POST("web/api/market/subcategories/tree")
    fun getSubCategoriesTree(@Body params: SearchablePageArgs
    ): Call<BaseResultModel<BasePaginationModel<SubCategoryTreeModel>>>

    /**
     * The count map is read as a java.util.HashMap of String keys to Int values, exactly as the
     * server names them.
     */
    @GET("web/api/market/items/count")
    fun getItemsCount(): Call<BaseResultModel<HashMap<String, Int>>>

    /**
     * Declares a JSON content type header even though this GET sends no body.
     */
    @GET("web/api/market/offer")
    @Headers("Content-Type: application/json")
    fun getMarketOfferName(): Call<BaseResultModel<String>>

    /**
     * JSON unsubscribe under web/api, separate from vasUnsubscribe below. It posts a
     * SubscriptionArg and gets a Boolean payload.
     */
    @POST("web/api/vas/unsubscribe")
    @Headers("Content-Type: application/json")
    fun unsubscribe(@Body subscriptionArg: SubscriptionArg
    ): Call<BaseResultModel<Boolean>>

    @FormUrlEncoded
    @POST("sdf/unsubscribe")
    fun vasUnsubscribe(@Field(value = "access_token") authorization: String,
                       @Field(value = "offer") offer: String,
    ): Call<CommonResponse>
}
