package com.jallania.corelib.toolbar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.selretia.hormuudapp.core.R;

/**
 * Fragment with its own toolbar: getLayout is inflated (a Toolbar R.id.toolbar and a container
 * R.id.toolbar_content) and the view of onCreateFragmentView is put into the container. With
 * mUseParentToolbar set, titles go to the enclosing ToolbarFragment instead.
 */
public abstract class ToolbarFragment extends Fragment implements Toolbar.OnMenuItemClickListener {

  public static final String BUNDLE_SEARCH_VIEW_STATE_TEXT = "BUNDLE_SEARCH_VIEW_STATE_TEXT";
  public static final String BUNDLE_SEARCH_VIEW_STATE_ICONIFIED = "BUNDLE_SEARCH_VIEW_STATE_ICONIFIED";

  protected Toolbar mToolbar;
  protected boolean mShowBackArrow = true;
  protected boolean mUseParentToolbar = false;

  /**
   * Search state kept across recreation; mSearchView is set by subclasses that show one.
   */
  protected SearchView mSearchView;
  protected String mSearchText;
  protected boolean mIsIconified = true;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (savedInstanceState != null) {
      mSearchText = savedInstanceState.getString(BUNDLE_SEARCH_VIEW_STATE_TEXT);
      mIsIconified = savedInstanceState.getBoolean(BUNDLE_SEARCH_VIEW_STATE_ICONIFIED, true);
    }
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(getLayout(), container, false);
    mToolbar = root.findViewById(R.id.toolbar);
    ViewGroup content = root.findViewById(R.id.toolbar_content);
    View view = onCreateFragmentView(inflater, content, savedInstanceState);
    if (view != null) {
      content.addView(view);
    }
    if (mToolbar != null) {
      mToolbar.setOnMenuItemClickListener(this);
      mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          requireActivity().onBackPressed();
        }
      });
      showBackBtn(mShowBackArrow);
    }
    return root;
  }

  /**
   * The screen's own view, placed under the toolbar; null when getLayout already holds it.
   */
  protected abstract View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

  protected int getLayout() {
    return R.layout.frg_base_toolbar;
  }

  @DrawableRes
  protected int getBackDrawable() {
    return R.drawable.ic_arrow_back;
  }

  public void showBackBtn(boolean show) {
    mShowBackArrow = show;
    if (mToolbar != null) {
      if (show) {
        mToolbar.setNavigationIcon(getBackDrawable());
      } else {
        mToolbar.setNavigationIcon(null);
      }
    }
  }

  /**
   * The enclosing fragment when it is a ToolbarFragment, otherwise null.
   */
  public ToolbarFragment getParentToolbarFragment() {
    Fragment parent = getParentFragment();
    return parent instanceof ToolbarFragment ? (ToolbarFragment) parent : null;
  }

  public void setTitle(@StringRes int title) {
    ToolbarFragment parent = getParentToolbarFragment();
    if (mUseParentToolbar && parent != null) {
      parent.setTitle(title);
    } else if (mToolbar != null) {
      mToolbar.setTitle(title);
    }
  }

  public void setTitle(CharSequence title) {
    ToolbarFragment parent = getParentToolbarFragment();
    if (mUseParentToolbar && parent != null) {
      parent.setTitle(title);
    } else if (mToolbar != null) {
      mToolbar.setTitle(title);
    }
  }

  /**
   * Called by the host activity on Back: true lets the activity go back, false means the fragment
   * handled it.
   */
  public boolean onBackPress() {
    return true;
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    if (mSearchView != null) {
      mIsIconified = mSearchView.isIconified();
      mSearchText = mSearchView.getQuery().toString();
    }
    outState.putString(BUNDLE_SEARCH_VIEW_STATE_TEXT, mSearchText);
    outState.putBoolean(BUNDLE_SEARCH_VIEW_STATE_ICONIFIED, mIsIconified);
  }
}
