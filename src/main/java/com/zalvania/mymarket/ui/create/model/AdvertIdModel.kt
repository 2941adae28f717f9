package com.zalvania.mymarket.ui.create.model

/**
 * Body of the advert and buy request details calls made for editing.
 */
class AdvertIdModel {
    var id: Int = 0
}
