package com.zalvania.mymarket.di

import javax.inject.Scope

/**
 * One instance per MyMarketComponent: MyMarketModule's scoped bindings live as long as the
 * subcomponent made by MMarketAppComponent.plus(MyMarketModule).
 */
@Scope
@MustBeDocumented
@Retention(AnnotationRetention.RUNTIME)
annotation class MyMarketScope
