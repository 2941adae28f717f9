/*
 * Bundles an optional profile and an optional advert into one value.
 */
package com.zalvania.mymarket.ui.create.model

import com.zalvania.mymarket.ui.adverts.loader.model.AdvertModel
import com.zalvania.mymarket.ui.profile.loader.model.Profile

data class MetaDataModel(
        var profile: Profile? = null,
        var advert: AdvertModel? = null)
