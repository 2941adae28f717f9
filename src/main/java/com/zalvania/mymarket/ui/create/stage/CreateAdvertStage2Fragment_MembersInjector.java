package com.zalvania.mymarket.ui.create.stage;

import com.squareup.picasso.Picasso;

/**
 * Sets this class's own @Inject fields, one static method a field, as the component calls them.
 */
public final class CreateAdvertStage2Fragment_MembersInjector {
  public static void injectMPicasso(CreateAdvertStage2Fragment instance, Picasso mPicasso) {
    instance.mPicasso = mPicasso;
  }
}
