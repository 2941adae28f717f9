package com.zalvania.mymarket.ui.mymessage;

import com.jallania.corelib.db.AbsDb;
import com.zalvania.mymarket.authdata.ProfileProxy;

/**
 * Sets this class's own @Inject fields, one static method a field, as the component calls them.
 */
public final class MyMessageFragment_MembersInjector {
  public static void injectMDB(MyMessageFragment instance, AbsDb mDB) {
    instance.mDB = mDB;
  }

  public static void injectMProfileProxy(MyMessageFragment instance, ProfileProxy mProfileProxy) {
    instance.mProfileProxy = mProfileProxy;
  }
}
