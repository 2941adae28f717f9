package com.zalvania.mymarket.ui.create;

import com.selretia.hormuudapp.core.firebase.AbsTokenDispatcher;
import com.zalvania.mymarket.api.MyMarketRepository;
import com.zalvania.mymarket.authdata.ProfileProxy;

/**
 * Sets this class's own @Inject fields, one static method a field, as the component calls them.
 */
public final class CreateAdvertStageDialogFragment_MembersInjector {
  public static void injectProfileProxy(CreateAdvertStageDialogFragment instance, ProfileProxy profileProxy) {
    instance.profileProxy = profileProxy;
  }

  public static void injectRepository(CreateAdvertStageDialogFragment instance, MyMarketRepository repository) {
    instance.repository = repository;
  }

  public static void injectTokenDispatcher(CreateAdvertStageDialogFragment instance, AbsTokenDispatcher tokenDispatcher) {
    instance.tokenDispatcher = tokenDispatcher;
  }
}
