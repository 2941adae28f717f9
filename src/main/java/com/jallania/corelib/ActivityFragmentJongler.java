/*
 * Gives any Fragment subclass a full-screen host without declaring its own activity. openFragment
 * packs the fragment's class name and arguments into the launch Intent, and onCreate reads them
 * back on first creation. It then builds the fragment through the fragment factory and adds it to
 * R.id.act_base_content. attachBaseContext wraps the base context before anything else runs, using
 * the plain context when no corelib component is registered. On Back, the hosted fragment is asked
 * first when it is a ToolbarFragment.
 */
package com.jallania.corelib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.jallania.corelib.di.CoreLibSubComponent;
import com.jallania.corelib.toolbar.LocaleContextWrapper;
import com.jallania.corelib.toolbar.ToolbarFragment;
import com.selretia.hormuudapp.core.R;
import com.selretia.hormuudapp.core.di.InjectorRepo;

/**
 * Hosts the fragment named by BUNDLE_FRAGMENT_CLASS, with BUNDLE_FRAGMENT_ARGUMENTS as its
 * arguments, in the locale of the registered corelib component.
 */
public class ActivityFragmentJongler extends AppCompatActivity {

  public static final String BUNDLE_FRAGMENT_CLASS = "BUNDLE_FRAGMENT_CLASS";
  public static final String BUNDLE_FRAGMENT_ARGUMENTS = "BUNDLE_FRAGMENT_ARGUMENTS";

  public static Intent openFragment(Context context, Class<? extends Fragment> fragmentClass, Bundle args) {
    Intent intent = new Intent(context, ActivityFragmentJongler.class);
    // The class travels as its name because Intent extras hold strings; onCreate turns that name
    // back into a fragment.
    intent.putExtra(BUNDLE_FRAGMENT_CLASS, fragmentClass.getName());
    intent.putExtra(BUNDLE_FRAGMENT_ARGUMENTS, args);
    return intent;
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    CoreLibSubComponent component = InjectorRepo.Companion.getInstance()
        .findInjectorSafe(CoreLibContract.CORE_LIB_SUB_COMPONENT);
    // The base context can only be set here, before resources are first read, so the locale has to
    // be chosen at this point.
    super.attachBaseContext(component == null ? newBase : LocaleContextWrapper.wrap(newBase, component.getLocale()));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.act_base_content);
    // After recreation the fragment manager has restored the fragment already.
    if (savedInstanceState == null) {
      String name = getIntent().getStringExtra(BUNDLE_FRAGMENT_CLASS);
      Bundle args = getIntent().getBundleExtra(BUNDLE_FRAGMENT_ARGUMENTS);
      Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), name);
      // Missing arguments become an empty Bundle, so the fragment's getArguments is not null on
      // first launch.
      fragment.setArguments(args == null ? new Bundle() : args);
      getSupportFragmentManager().beginTransaction().add(R.id.act_base_content, fragment).commit();
    }
  }

  @Override
  public void onBackPressed() {
    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.act_base_content);
    // When there is no fragment or it is not a ToolbarFragment, the default Back runs. A
    // ToolbarFragment whose onBackPress returns false keeps the activity where it is.
    if (!(fragment instanceof ToolbarFragment) || ((ToolbarFragment) fragment).onBackPress()) {
      super.onBackPressed();
    }
  }
}
