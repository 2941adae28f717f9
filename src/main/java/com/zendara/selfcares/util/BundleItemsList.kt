/*
 * Supplies fixed catalogues of data bundles as lists of BundleItems, grouped into daily, weekly,
 * basic and cap sets, with every field given as a string literal. Each getter builds a fresh
 * ArrayList on every call and fills it in a fixed order, so callers get the entries in that order.
 * Because each call makes a new list, a caller can change its copy without touching the list
 * another caller receives. Nothing is fetched or cached, so changing a plan means editing the
 * literals here.
 */
package com.zendara.selfcares.util

import com.zendara.selfcares.responseModel.BundleItems

/**
 * Holds no state, so the four getters can be called in any order and from any thread.
 */
object BundleItemsList {

    /**
     * Returns five 24-hour plans, inserted from the highest price to the lowest, so a caller that
     * wants the cheapest first must reverse or sort the list itself.
     */
    fun getDailyBundle(): ArrayList<BundleItems> {
        // A new list on each call is what keeps one caller's edits out of another caller's list.
        val list = ArrayList<BundleItems>()
        list.add(
            BundleItems(
                planCode = "Daily_Bundle_$3",
                planPrice = "$3",
                planTotalData = "3GB",
                planCapData = "No Caps",
                planDesc = "24 Hrs",
                shortCode = "40561",
                noOfPlan = "30",
            )
        )
        list.add(
            BundleItems(
                planCode = "Daily_Bundle_$2",
                planPrice = "$2",
                planTotalData = "2GB",
                planCapData = "No Caps",
                planDesc = "24 Hrs",
                shortCode = "40560",
                noOfPlan = "30",
            )
        )
        list.add(
            BundleItems(
                planCode = "Daily_Bundle_$1",
                planPrice = "$1",
                planTotalData = "1GB",
                planCapData = "No Caps",
                planDesc = "24 Hrs",
                shortCode = "40559",
                noOfPlan = "30",
            )
        )
        // In Kotlin a dollar sign followed by a digit stays literal, because a string template
        // needs an identifier or a brace after it; a dollar sign written directly before a letter
        // would be read as a variable reference instead.
        list.add(
            BundleItems(
                planCode = "Daily_Bundle_$50Cent",
                planPrice = "$50Cent",
                planTotalData = "500MB",
                planCapData = "No Caps",
                planDesc = "24 Hrs",
                shortCode = "40558",
                noOfPlan = "30",
            )
        )
        // This planCode follows a different pattern from the daily entries above, so code matching
        // plans by planCode must use the exact string rather than build it from the price.
        list.add(
            BundleItems(
                planCode = "Package USD($0.25)",
                planPrice = "$0.25",
                planTotalData = "200MB",
                planCapData = "No Caps",
                planDesc = "24 Hrs",
                shortCode = "40557",
                noOfPlan ="30",
            )
        )
        // Five entries, all with planCapData "No Caps", planDesc "24 Hrs" and noOfPlan "30".
        return list
    }

    /**
     * Returns six 7-day plans; the first three rise in price from $1 to $3 and the rest follow in
     * falling cent amounts, which is the order a caller receives.
     */
    fun getWeeklyBundle(): ArrayList<BundleItems> {
        val list = ArrayList<BundleItems>()
        list.add(
            BundleItems(
                planCode = "Weekly_Bundle_$1",
                planPrice = "$1",
                planTotalData = "2GB",
                planCapData = "No Caps",
                planDesc = "7 days",
                shortCode = "40551",
                noOfPlan = "30",
            )
        )
        list.add(
            BundleItems(
                planCode = "Weekly_Bundle_$2",
                planPrice = "$2",
                planTotalData = "4GB",
                planCapData = "No Caps",
                planDesc = "7 days",
                shortCode = "40552",
                noOfPlan = "30",
            )
        )
        list.add(
            BundleItems(
                planCode = "Weekly_Bundle_$3",
                planPrice = "$3",
                planTotalData = "5GB",
                planCapData = "No Caps",
                planDesc = "7 days",
                shortCode = "40553",
                noOfPlan = "30",
            )
        )
        list.add(
            BundleItems(
                planCode = "Weekly_Bundle_$50Cent",
                planPrice = "$50Cent",
                planTotalData = "1GB",
                planCapData = "No Caps",
                planDesc = "7 days",
                shortCode = "40555",
                noOfPlan = "30",
            )
        )
        list.add(
            BundleItems(
                planCode = "Weekly_Bundle_$25Cent",
                planPrice = "$25Cent",
                planTotalData = "400MB",
                planCapData = "No Caps",
                planDesc = "7 days",
                shortCode = "40556",
                noOfPlan = "30",
            )
        )
        // This planCode uses spaces where the other weekly codes use underscores, so any lookup by
        // planCode has to use this exact text.
        list.add(
            BundleItems(
                planCode = "Weekly Bundle 12 Cent",
                planPrice = "$12Cent",
                planTotalData = "50MB",
                planCapData = "No Caps",
                planDesc = "7 days",
                shortCode = "40554",
                noOfPlan = "30",
            )
        )
        return list
    }

    /**
     * Returns eight 1-month plans: six with planCapData "No Cap", singular unlike the daily and
     * weekly lists, followed by two Daily Internet plans that carry a size in planCapData.
     */
    fun getBasicBundles(): ArrayList<BundleItems> {
        val list = ArrayList<BundleItems>()
        list.add(
            BundleItems(
                planCode = "Monthly_Bundle_$3",
                planPrice = "$3",
                planTotalData = "1200MB",
                planCapData = "No Cap",
                planDesc = "1 Month",
                shortCode = "40564",
                noOfPlan = "30",
            )
        )
        list.add(
            BundleItems(
                planCode = "Monthly_Bundle_$2",
                planPrice = "$2",
                planTotalData = "800MB",
                planCapData = "No Cap",
                planDesc = "1 Month",
                shortCode = "40574",
                noOfPlan = "30",
            )
        )
        list.add(
            BundleItems(
                planCode = "Monthly_Bundle_$1",
                planPrice = "$1",
                planTotalData = "400MB",
                planCapData = "No Cap",
                planDesc = "1 Month",
                shortCode = "40565",
                noOfPlan = "30",
            )
        )
        list.add(
            BundleItems(
                planCode = "Monthly_Bundle_$50Cent",
                planPrice = "$50Cent",
                planTotalData = "200MB",
                planCapData = "No Cap",
                planDesc = "1 Month",
                shortCode = "40569",
                noOfPlan = "30",
            )
        )
        list.add(
            BundleItems(
                planCode = "Monthly_Bundle_$25Cent",
                planPrice = "$25Cent",
                planTotalData = "50MB",
                planCapData = "No Cap",
                planDesc = "1 Month",
                shortCode = "40568",
                noOfPlan = "30",
            )
        )
        list.add(
            BundleItems(
                planCode = "Monthly_Bundle_$12Cent",
                planPrice = "$12Cent",
                planTotalData = "25MB",
                planCapData = "No Cap",
                planDesc = "1 Month",
                shortCode = "40567",
                noOfPlan = "30",
            )
        )
        // From this entry on, planCapData holds a data amount rather than a no-cap label, so code
        // reading that field cannot treat it only as a flag.
        list.add(
            BundleItems(
                planCode = "Daily Internet_$5",
                planPrice = "$5",
                planTotalData = "16GB",
                planCapData = "300MB",
                planDesc = "1 Month",
                shortCode = "40545",
                noOfPlan = "30",
            )
        )
        list.add(
            BundleItems(
                planCode = "Daily Internet_$10",
                planPrice = "$10",
                planTotalData = "30GB",
                planCapData = "667MB",
                planDesc = "1 Month",
                shortCode = "40573",
                noOfPlan = "30",
            )
        )
        return list
    }

    /**
     * Returns five 1-month plans whose planCode is a plain name without a price, in rising price
     * from $15 to $50; each has both a total and a capped amount.
     */
    fun getCapBundles(): ArrayList<BundleItems> {
        val list = ArrayList<BundleItems>()
        list.add(
            BundleItems(
                planCode = "STUDENT",
                planPrice = "$15",
                planTotalData = "80GB",
                planCapData = "2.7GB",
                planDesc = "1 Month",
                shortCode = "40571",
                noOfPlan = "30",
            )
        )
        list.add(
            BundleItems(
                planCode = "VIP",
                planPrice = "$20",
                planTotalData = "100GB",
                planCapData = "3.3GB",
                planDesc = "1 Month",
                shortCode = "40542",
                noOfPlan = "30",
            )
        )
        list.add(
            BundleItems(
                planCode = "FAMILY 1",
                planPrice = "$25",
                planTotalData = "133GB",
                planCapData = "4.4GB",
                planDesc = "1 Month",
                shortCode = "40543",
                noOfPlan = "30",
            )
        )
        list.add(
            BundleItems(
                planCode = "FAMILY 2",
                planPrice = "$30",
                planTotalData = "150GB",
                planCapData = "5GB",
                planDesc = "1 Month",
                shortCode = "40570",
                noOfPlan = "30",
            )
        )
        list.add(
            BundleItems(
                planCode = "BUSINESS",
                planPrice = "$50",
                planTotalData = "210GB",
                planCapData = "7GB",
                planDesc = "1 Month",
                shortCode = "40572",
                noOfPlan = "30",
            )
        )
        // Every list built here sets noOfPlan to "30"; since all fields are strings, a caller
        // comparing prices or sizes has to parse them first, because a text sort would put "$10"
        // before "$2".
        return list
    }

}
