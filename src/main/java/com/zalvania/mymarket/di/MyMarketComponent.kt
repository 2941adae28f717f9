package com.zalvania.mymarket.di

import com.zalvania.mymarket.core.BaseMarketFragment
import com.zalvania.mymarket.counter.CountingMessageJobService
import com.zalvania.mymarket.counter.CountingMessageService
import com.zalvania.mymarket.provider.LongOperationContentProvider
import com.zalvania.mymarket.provider.MessageContentProvider
import com.zalvania.mymarket.ui.adverts.AdvertListFragment
import com.zalvania.mymarket.ui.chat.ChatFragment
import com.zalvania.mymarket.ui.chat.MessagePublisherService
import com.zalvania.mymarket.ui.create.AdvertPublisherService
import com.zalvania.mymarket.ui.create.CreateAdvertFragment
import com.zalvania.mymarket.ui.create.CreateAdvertStageDialogFragment
import com.zalvania.mymarket.ui.create.stage.CreateAdvertStage1Fragment
import com.zalvania.mymarket.ui.create.stage.CreateAdvertStage2Fragment
import com.zalvania.mymarket.ui.home.MyMarketHomeFragment
import com.zalvania.mymarket.ui.home.bar.HomeBottomSheetDialog
import com.zalvania.mymarket.ui.mymessage.MyMessageFragment
import com.zalvania.mymarket.ui.profile.ProfileFragment
import com.zalvania.mymarket.ui.viewadvert.ViewAdvertFragment

import dagger.Subcomponent

import java.util.Locale

@MyMarketScope
@Subcomponent(modules = arrayOf(MyMarketModule::class))
interface MyMarketComponent {

    /**
     * Locale is not provided by MyMarketModule, so it must come from a parent component's
     * bindings.
     */
    fun getLocale(): Locale

    fun inject(clazz: BaseMarketFragment)
    fun inject(clazz: CountingMessageJobService)
    fun inject(clazz: CountingMessageService)
    fun inject(clazz: LongOperationContentProvider)
    fun inject(clazz: MessageContentProvider)

    //mymarket-ui
    fun inject(clazz: AdvertListFragment)
    fun inject(clazz: ChatFragment)
    fun inject(clazz: MessagePublisherService)
    fun inject(clazz: AdvertPublisherService)
    fun inject(clazz: CreateAdvertFragment)
    fun inject(clazz: CreateAdvertStageDialogFragment)
    fun inject(clazz: CreateAdvertStage1Fragment)
    fun inject(clazz: CreateAdvertStage2Fragment)
    fun inject(clazz: MyMarketHomeFragment)
    fun inject(clazz: HomeBottomSheetDialog)
    fun inject(clazz: MyMessageFragment)
    fun inject(clazz: ProfileFragment)
    fun inject(clazz: ViewAdvertFragment)

}
