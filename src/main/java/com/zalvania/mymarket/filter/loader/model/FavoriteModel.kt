package com.zalvania.mymarket.filter.loader.model

/**
 * Body of the favourites add and remove calls.
 */
class FavoriteModel {
    var advertId: Int = 0
}
