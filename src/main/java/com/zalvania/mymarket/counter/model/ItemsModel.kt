package com.zalvania.mymarket.counter.model

/**
 * Counters per category; each stays 0 until assigned.
 */
class ItemsModel {

    var messages: Int = 0
    var notifications: Int = 0
    var adverts: Int = 0
    var buyRequests: Int = 0
    var favourites: Int = 0

}
