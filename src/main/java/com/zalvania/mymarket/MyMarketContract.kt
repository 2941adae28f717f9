/*
 * Holds the id under which the market injector component is looked up.
 */
package com.zalvania.mymarket

class MyMarketContract {
    companion object {
        const val BASE_INJECTOR_ID: String = "com.zalvania.mymarket.injector"
    }
}
