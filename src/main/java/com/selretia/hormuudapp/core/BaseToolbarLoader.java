package com.selretia.hormuudapp.core;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;

import com.jallania.corelib.toolbar.ToolbarLoaderFragment;
import com.selretia.hormuudapp.core.model.BaseResultModel;

/**
 * Loader screen for the BaseResultModel loaders: a successful result goes to onLoadSuccess with
 * its payload, anything else to onLoadError with the whole result. Also asks for runtime
 * permissions.
 */
public abstract class BaseToolbarLoader extends ToolbarLoaderFragment {

  private static final int REQUEST_PERMISSION = 1001;

  @Override
  protected void onLoadDataFinished(Loader loader, Object data) {
    if (data instanceof BaseResultModel && ((BaseResultModel<?>) data).getErrorCode() == 0) {
      onLoadSuccess(loader, ((BaseResultModel<?>) data).getData());
    } else {
      onLoadError(loader, data);
    }
  }

  protected void onLoadSuccess(Loader loader, Object data) {
  }

  protected void onLoadError(Loader loader, Object data) {
  }

  /**
   * The loader data (payload or result model) as the type the caller expects.
   */
  @SuppressWarnings("unchecked")
  protected <D> D getData(Object data) {
    return (D) data;
  }

  /**
   * Text for an empty list; null keeps the layout's own text.
   */
  protected String getEmptyTextMessage() {
    return null;
  }

  protected boolean hasPermission(String permission) {
    return ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Asks for the permissions; the answer arrives in onRequestPermissionsResult.
   */
  protected void requestPermission(String... permissions) {
    requestPermissions(permissions, REQUEST_PERMISSION);
  }
}
