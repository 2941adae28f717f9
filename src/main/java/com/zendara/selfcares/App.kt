/*
 * Starts the app process by initializing SendBird chat and desk, building the Dagger graph, and
 * registering two child components with InjectorRepo. It then injects the image loader that the
 * banner slider needs and stores the Firebase instance ID token once the token arrives. The
 * companion object holds process-wide state: the App instance, the component, and three Retrofit
 * clients, each created on first request.
 */
package com.zendara.selfcares

import android.app.Application
import android.content.Intent
import android.widget.Toast
import com.zalvania.mymarket.di.MyMarketComponent
import com.zalvania.mymarket.di.MyMarketModule
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId
import com.selretia.hormuudapp.core.di.InjectorRepo
import com.jallania.corelib.CoreLibContract
import com.jallania.corelib.di.CoreLibModule
import com.jalritec.retrocalls.retrofit
import com.jalritec.retrocalls.retrofitCampaign
import com.jalritec.retrocalls.retrofitSkillMatch
import com.sendbird.android.SendBird
import com.sendbird.desk.android.SendBirdDesk
import com.zendara.selfcares.mMarket.mMarketDI.DaggerMMarketAppComponent
import com.zendara.selfcares.mMarket.mMarketDI.MMarketAppComponent
import com.zendara.selfcares.util.ProfileDataStore
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import ss.com.bannerslider.ImageLoadingService
import ss.com.bannerslider.Slider

class App : Application() {

    companion object {
        /**
         * Set at the start of onCreate and never cleared in this code, so it is null until then,
         * and doForceLogout does nothing in that case.
         */
        var app: App? = null
        /**
         * Only the getter is synchronized on the companion object; the one write happens in
         * onCreate.
         */
        @get:Synchronized
        var injector: MMarketAppComponent?= null

        fun showToast(msg: String) {
            Toast.makeText(app?.applicationContext, msg, Toast.LENGTH_SHORT).show()
        }

        /**
         * Runs in GlobalScope on the main dispatcher, so it is not tied to any screen; with the
         * default, the call fires 200 ms later.
         */
        fun delayedJob(callFunction: () -> Unit, delayedBy: Long = 200){
            GlobalScope.launch (Dispatchers.Main) {
                delay(delayedBy)
                callFunction()
            }
        }

        private var retrofit: Retrofit? = null
        private var retrofitCampaign: Retrofit? = null
        private var retrofitSkillMatch: Retrofit? = null
        /**
         * Each getter builds its client on the first call and returns the cached one afterwards;
         * the !! holds because the field was just assigned.
         */
        fun retrofitInit(): Retrofit {
            if (retrofit == null) {
                retrofit = retrofit()
            }
            return retrofit!!
        }

        fun retrofitInitCampaign(): Retrofit {
            if (retrofitCampaign == null) {
                retrofitCampaign = retrofitCampaign()
            }
            return retrofitCampaign!!
        }

        fun retrofitInitSkillMatch(): Retrofit {
            if (retrofitSkillMatch == null) {
                retrofitSkillMatch = retrofitSkillMatch("mobile_api", "YOUR_API_PASSWORD")
            }
            return retrofitSkillMatch!!
        }

        /**
         * Relaunches the app's launch activity with its task cleared, putting extra "401" with
         * value 401.
         */
        fun doForceLogout() {
            app?.let {  ctx ->
                val intent = ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)
                intent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent?.putExtra("401", 401)
                ctx.startActivity(intent)
            }
        }
    }

    @Inject
    lateinit var mLoadingService: ImageLoadingService

    override fun onCreate() {
        super.onCreate()
        // Assigned first so companion helpers have a context during the rest of startup.
        app = this

        SendBird.init("YOUR_SENDBIRD_APP_ID", this)

        SendBirdDesk.init()

        val component = DaggerMMarketAppComponent.create()
        injector = component
        val marketComponent: MyMarketComponent = component.plus(MyMarketModule())
        // Both child components come from the same root component just stored in injector.
        val coreComponent = injector!!.plus(CoreLibModule())

        InjectorRepo.instance.putInjector("com.zalvania.mymarket.injector", marketComponent)
        InjectorRepo.instance.putInjector(
            CoreLibContract.CORE_LIB_SUB_COMPONENT,
            coreComponent
        )

        // Must run before Slider.init, which reads the lateinit loader; reading it earlier would
        // throw.
        injector!!.inject(this)

        Slider.init(mLoadingService)

        FirebaseInstanceId.getInstance().instanceId
            .addOnCompleteListener(OnCompleteListener { task ->
                if (!task.isSuccessful) {
                    return@OnCompleteListener
                }

                // Get new Instance ID token
                val token = task.result?.token

                // store token
                token?.let {
                    ProfileDataStore.storeFirebaseToken(this, it)
                }
            })
    }
}
