package com.jallania.corelib.toolbar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.selretia.hormuudapp.core.R;

/**
 * ToolbarFragment that runs androidx loaders by id: createLoader makes them, the on* hooks report
 * creation, start, result and reset. showLoader/showContent switch between the progress view
 * (R.id.toolbar_loader) and the content (R.id.toolbar_content).
 */
public abstract class ToolbarLoaderFragment extends ToolbarFragment {

  /**
   * When cleared, showLoader() leaves the content on screen.
   */
  protected boolean showLoader = true;

  private View mLoaderView;
  private View mContentView;

  private final LoaderManager.LoaderCallbacks<Object> mCallbacks = new LoaderManager.LoaderCallbacks<Object>() {
    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public Loader<Object> onCreateLoader(int id, Bundle args) {
      Loader<Object> loader = (Loader<Object>) createLoader(id, args);
      onFirstCreated(id);
      return loader;
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Object> loader, Object data) {
      onLoadDataFinished(loader, data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Object> loader) {
      onLoaderReseted(loader);
    }
  };

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = super.onCreateView(inflater, container, savedInstanceState);
    mLoaderView = root.findViewById(R.id.toolbar_loader);
    mContentView = root.findViewById(R.id.toolbar_content);
    return root;
  }

  protected abstract Loader<?> createLoader(int id, Bundle args);

  /**
   * A loader with this id was just created.
   */
  protected void onFirstCreated(int id) {
  }

  /**
   * A loader with this id starts loading.
   */
  protected void onLoaderDataLoading(int id, Loader loader) {
  }

  protected void onLoadDataFinished(Loader loader, Object data) {
  }

  protected void onLoaderReseted(Loader loader) {
  }

  /**
   * Starts the loader, or reconnects to the existing one with this id (which then delivers its
   * last result again instead of loading).
   */
  public void startLoader(int id, Bundle args) {
    LoaderManager manager = LoaderManager.getInstance(this);
    boolean exists = manager.getLoader(id) != null;
    Loader<Object> loader = manager.initLoader(id, args, mCallbacks);
    if (!exists) {
      onLoaderDataLoading(id, loader);
    }
  }

  /**
   * Drops any loader with this id and loads again with the new arguments.
   */
  public void restartLoader(int id, Bundle args) {
    Loader<Object> loader = LoaderManager.getInstance(this).restartLoader(id, args, mCallbacks);
    onLoaderDataLoading(id, loader);
  }

  /**
   * Destroys the loader, so the next startLoader loads afresh.
   */
  public void resetLoader(int id) {
    LoaderManager.getInstance(this).destroyLoader(id);
  }

  public void showLoader() {
    if (!showLoader) {
      return;
    }
    if (mLoaderView != null) {
      mLoaderView.setVisibility(View.VISIBLE);
    }
    if (mContentView != null) {
      mContentView.setVisibility(View.GONE);
    }
  }

  public void showContent() {
    if (mLoaderView != null) {
      mLoaderView.setVisibility(View.GONE);
    }
    if (mContentView != null) {
      mContentView.setVisibility(View.VISIBLE);
    }
  }
}
