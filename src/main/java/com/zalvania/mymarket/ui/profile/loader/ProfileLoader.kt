/*
 * Fetches the user's profile and, on success, patches it from the locally stored profile proxy
 * before passing the response to the base loader's success handling. The name is only filled in
 * when the server left it empty, while the phone number is always taken from the proxy.
 */
package com.zalvania.mymarket.ui.profile.loader

import android.content.Context
import android.os.Bundle
import android.text.TextUtils

import com.zalvania.mymarket.api.MyMarketRepository
import com.zalvania.mymarket.authdata.ProfileProxy
import com.zalvania.mymarket.core.BaseNetLoader
import com.zalvania.mymarket.ui.profile.loader.model.Profile
import com.selretia.hormuudapp.core.firebase.AbsTokenDispatcher
import com.selretia.hormuudapp.core.model.BaseResultModel

import retrofit2.Call
import retrofit2.Response

class ProfileLoader(context: Context,
                    arguments: Bundle?,
                    api: MyMarketRepository,
                    private val proxy: ProfileProxy,
                    tokenDispatcher: AbsTokenDispatcher)
    : BaseNetLoader<Profile>(context, arguments, api, tokenDispatcher) {


    override fun getRequest(args: Bundle?): Call<BaseResultModel<Profile>> =
            mMarketApi.getProfile()

    override fun onSuccess(data: BaseResultModel<Profile>?,
                           response: Response<BaseResultModel<Profile>>?): BaseResultModel<Profile> {
    val profile = data?.data ?: Profile()
    if (TextUtils.isEmpty(profile.name)) {
        profile.name = proxy.getName()
    }
    // The phone number is overwritten unconditionally, so any number sent by the server is
    // replaced with the proxy's value.
    profile.phoneNumber = proxy.getNumber()


    return super.onSuccess(data, response)
}
}
