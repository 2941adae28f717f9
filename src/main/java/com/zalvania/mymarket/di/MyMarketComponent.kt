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

    fun inject(instance: BaseMarketFragment)
    fun inject(instance: CountingMessageJobService)
    fun inject(instance: CountingMessageService)
    fun inject(instance: LongOperationContentProvider)
    fun inject(instance: MessageContentProvider)

    //mymarket-ui
    fun inject(instance: AdvertListFragment)
    fun inject(instance: ChatFragment)
    fun inject(instance: MessagePublisherService)
    fun inject(instance: AdvertPublisherService)
    fun inject(instance: CreateAdvertFragment)
    fun inject(instance: CreateAdvertStageDialogFragment)
    fun inject(instance: CreateAdvertStage1Fragment)
    fun inject(instance: CreateAdvertStage2Fragment)
    fun inject(instance: MyMarketHomeFragment)
    fun inject(instance: HomeBottomSheetDialog)
    fun inject(instance: MyMessageFragment)
    fun inject(instance: ProfileFragment)
    fun inject(instance: ViewAdvertFragment)

}
