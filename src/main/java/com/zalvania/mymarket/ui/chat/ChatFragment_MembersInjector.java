package com.zalvania.mymarket.ui.chat;

import com.jallania.corelib.db.AbsDb;
import com.squareup.picasso.Picasso;

/**
 * Sets this class's own @Inject fields, one static method a field, as the component calls them.
 */
public final class ChatFragment_MembersInjector {
  public static void injectMPicasso(ChatFragment instance, Picasso mPicasso) {
    instance.mPicasso = mPicasso;
  }

  public static void injectMDb(ChatFragment instance, AbsDb mDb) {
    instance.mDb = mDb;
  }
}
