/*
 * Started service that refreshes per-key item counts when sent the market command, saving each
 * count as a string attribute in the local database. onCreate injects the database and repository
 * from the module component, then subscribes to a PublishSubject. onStartCommand feeds the command
 * extra from each start intent into that subject. The subscriber runs on RxJava's single scheduler
 * and calls refreshItems for the market command, so refreshes happen one at a time in arrival
 * order.
 */
package com.zalvania.mymarket.counter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalvania.mymarket.MyMarketContract;
import com.zalvania.mymarket.api.MyMarketRepository;
import com.zalvania.mymarket.db.MyMarketDb;
import com.zalvania.mymarket.di.MyMarketComponent;
import com.zalvania.mymarket.utils.Attribute;
import com.selretia.hormuudapp.core.di.InjectorRepo;
import com.selretia.hormuudapp.core.model.BaseResultModel;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import retrofit2.Response;

public class CountingMessageService extends Service {

    public static final String COMMAND_MARKET = "COMMAND_MARKET";
    public static final String BUNDLE_UPDATE_BATCH = "BUNDLE_UPDATE_BATCH";
    /**
     * Carries command strings from onStartCommand on the main thread to the subscriber on the
     * single scheduler.
     */
    private PublishSubject<String> mEventGenerator;
    /**
     * Holds the subscription made in onCreate.
     */
    private Disposable mDispose;

    @Inject
    MyMarketDb mMyMarketDb;
    @Inject
    MyMarketRepository mSelretiaServer;

    @Override
    public void onCreate() {
        super.onCreate();
        mEventGenerator = PublishSubject.create();
        MyMarketComponent component = InjectorRepo.Companion
                .getInstance()
                .findInjector(MyMarketContract.BASE_INJECTOR_ID);
        component.inject(this);
        // The subject exists and is subscribed in onCreate, which always runs before
        // onStartCommand, so no command is emitted without a subscriber. The subscription is made
        // here and now (not on a scheduler, where it could come after the first command); refreshes
        // run serially on the single scheduler, off the main thread.
        mDispose = mEventGenerator
                .observeOn(Schedulers.single())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String command) throws Exception {
                        // Only COMMAND_MARKET starts a refresh; any other command string is
                        // ignored.
                        switch (command) {
                            case COMMAND_MARKET: {
                                refreshItems();
                                break;
                            }
                        }
                    }
                });
    }

    /**
     * Makes one blocking request for the counts and, on a successful non-empty response, writes
     * every entry through Attribute; it runs on the single scheduler thread.
     */
    private void refreshItems() {
        try {
            Response<BaseResultModel<HashMap<String, Integer>>> response = mSelretiaServer.getItemsCount()
                    .execute();
            BaseResultModel<HashMap<String, Integer>> data;
            // A failed status or a null body leaves the stored counts unchanged.
            if (response.isSuccessful() &&
                    (data = response.body()) != null) {
                HashMap<String, Integer> items = data.getData();
                if (items != null) {
                    for (Map.Entry<String, Integer> entry : items.entrySet()) {
                        // Each count becomes text, so a count of 12 is stored as "12".
                        Attribute.INSTANCE.setValue(entry.getKey(), String.valueOf(entry.getValue()), mMyMarketDb);
                    }
                }
            }
        } catch (IOException e) {
            // I/O failures are only logged; the service keeps running and handles later commands.
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String command = intent.getStringExtra(BUNDLE_UPDATE_BATCH);
            // a subject rejects null items
            if (command != null) {
                mEventGenerator.onNext(command);
            }
        }
        // The restart behaviour is left to the base Service implementation.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }
}
