/*
 * Holds a fixed catalogue of offers, each pairing an id and a display name with a drawable and two
 * string resources, one for details and one for price. getVasItems builds a new list on every
 * call, and getDetailsFromId finds an offer by id by walking that list. No state is kept between
 * calls, so a caller may change a returned list without affecting later calls.
 */
package com.zendara.selfcares.util

import com.zendara.selfcares.R
import com.zendara.selfcares.responseModel.VasItems

object VasItemList {
    fun getVasItems():ArrayList<VasItems> {
        // Nothing is cached, so every call, including each getDetailsFromId lookup, rebuilds all
        // the entries from scratch.
        var vasItemsList = ArrayList<VasItems>()
        vasItemsList.apply {
            insert(
                VasItems(
                    "EDUCATION",
                    "M-Education",
                    R.drawable.vas_meducation,
                    R.string.offer_meducation_details,
                    R.string.offer_meducation_price
                )
            )
            insert(
                VasItems(
                    "CRBT",
                    "CRBT (Ila Maqal)",
                    R.drawable.vas_crbt,
                    R.string.offer_crbt_details,
                    R.string.offer_crbt_price
                )
            )
            insert(
                VasItems(
                    "TW",
                    "Twitter", R.drawable.vas_twitter,
                    R.string.offer_tw_details,
                    R.string.offer_tw_price
                )
            )
            insert(
                VasItems(
                    "Mobile_Market",
                    "Mobile Market",
                    R.drawable.vas_mobilemarket,
                    R.string.offer_mobile_market_details,
                    R.string.offer_mobile_market_price
                )
            )
            insert(
                VasItems(
                    "GRP",
                    "SMS groupy (Fariin wadaag)",
                    R.drawable.vas_group,
                    R.string.offer_grp_details, R.string.offer_grp_price
                )
            )
            insert(
                VasItems(
                    "Antitheft",
                    "Antitheft",
                    R.drawable.vas_antitheft,
                    R.string.offer_antitheft_details,
                    R.string.offer_antitheft_price
                )
            )
            insert(
                VasItems(
                    "Mama-Khadija",
                    "Maama Khadiija",
                    R.drawable.vas_mwoman,
                    R.string.offer_mwomen_details,
                    R.string.offer_mwomen_price
                )
            )
        }
        return vasItemsList
    }

    fun getDetailsFromId(vasId : String): VasItems? {
        var vasDetail : VasItems? = null
        // The loop does not stop at a match, so if two entries shared an id the later one would
        // win. An unknown id such as "SMS" leaves the result null. Matching is case-sensitive, so
        // "crbt" does not find "CRBT".
        for (item in getVasItems()) {
            if (vasId == item.vasId){
                vasDetail = item
            }
        }
        return vasDetail
    }
}
