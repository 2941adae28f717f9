/*
 * Background work that refreshes per-key item counts from the market server and stores each one as
 * a string attribute in the local database. onCreate pulls the module's component from the shared
 * injector registry and injects the database and repository, which must happen before onHandleWork
 * reads them. onHandleWork makes one synchronous request and writes every returned key and count
 * pair through Attribute.
 */
package com.zalvania.mymarket.counter;

import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.zalvania.mymarket.MyMarketContract;
import com.zalvania.mymarket.api.MyMarketRepository;
import com.zalvania.mymarket.db.MyMarketDb;
import com.zalvania.mymarket.di.MyMarketComponent;
import com.zalvania.mymarket.utils.Attribute;
import com.selretia.hormuudapp.core.di.InjectorRepo;
import com.selretia.hormuudapp.core.model.BaseResultModel;

import io.reactivex.subjects.PublishSubject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import retrofit2.Response;

/**
 * Runs its work on the JobIntentService worker thread, so the blocking network call below does not
 * touch the main thread.
 */
public class CountingMessageJobService extends JobIntentService {

    public static final String COMMAND_MARKET = "COMMAND_MARKET";
    public static final String BUNDLE_UPDATE_BATCH = "BUNDLE_UPDATE_BATCH";
    private PublishSubject<String> mEventGenerator;

    @Inject
    MyMarketDb mMyMarketDb;
    @Inject
    MyMarketRepository mSelretiaServer;

    @Override
    public void onCreate() {
        super.onCreate();
        mEventGenerator = PublishSubject.create();
        // The component registered under the base injector id is cast to the module's component
        // type; injection fails if none is registered.
        MyMarketComponent component = InjectorRepo.Companion
                .getInstance()
                .findInjector(MyMarketContract.BASE_INJECTOR_ID);
        component.inject(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String command = intent.getStringExtra(BUNDLE_UPDATE_BATCH);
            if (command != null) {
                mEventGenerator.onNext(command);
            }
        }
        // Delegating keeps the base class's own handling of the start request.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        try {
            // execute() blocks until the response arrives, which suits the worker thread.
            Response<BaseResultModel<HashMap<String, Integer>>> response = mSelretiaServer.getItemsCount()
                    .execute();
            BaseResultModel<HashMap<String, Integer>> data;
            // A failed status or an empty body leaves the stored counts as they were.
            if (response.isSuccessful() &&
                    (data = response.body()) != null) {
                HashMap<String, Integer> items = data.getData();
                if (items != null) {
                    for (Map.Entry<String, Integer> entry : items.entrySet()) {
                        // Counts are stored as text, for example a count of 5 under a key is saved
                        // as "5".
                        Attribute.INSTANCE.setValue(entry.getKey(), String.valueOf(entry.getValue()), mMyMarketDb);
                    }
                }
            }
        } catch (IOException e) {
            // A network or I/O failure is only logged, so the work ends without retrying.
            e.printStackTrace();
        }
    }

}
