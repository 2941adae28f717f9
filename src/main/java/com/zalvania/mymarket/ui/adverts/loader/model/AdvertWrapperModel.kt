package com.zalvania.mymarket.ui.adverts.loader.model

import com.zalvania.mymarket.pagination.model.BasePaginationModel
import com.zalvania.mymarket.ui.profile.loader.model.Profile

/**
 * Model to represent adverts pagination result.<br/>
 * {@link BasePaginationModel} means how much adverts found and what exactly results are.<br/>
 * {@link mProfile} means the user profile information according to result
 */
class AdvertWrapperModel: BasePaginationModel<AdvertModel>()
{
    /**
     * Stays null unless assigned. The paginated adverts themselves come from BasePaginationModel.
     */
    var mProfile: Profile? = null

}
