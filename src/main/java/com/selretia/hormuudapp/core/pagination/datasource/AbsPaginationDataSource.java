package com.selretia.hormuudapp.core.pagination.datasource;

import androidx.annotation.NonNull;
import androidx.paging.PageKeyedDataSource;

import com.selretia.hormuudapp.core.PageArgs;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Page-keyed source that starts from an already loaded first page (page mPageArguments.pageNumber)
 * and loads the pages after and before it through loadPage. An empty page ends that direction.
 */
public abstract class AbsPaginationDataSource<Model, PageModel extends PageArgs> extends PageKeyedDataSource<Integer, Model> {

  private final List<Model> mInitialList;
  protected final PageModel mPageArguments;
  private int mLastPageNumber;

  protected AbsPaginationDataSource(List<Model> initialList, PageModel args) {
    mInitialList = initialList == null ? Collections.<Model>emptyList() : initialList;
    mPageArguments = args;
    mLastPageNumber = args.getPageNumber();
  }

  /**
   * Loads one page on the fetch thread; an empty list means there is no such page.
   */
  protected abstract List<Model> loadPage(Integer key) throws IOException;

  /**
   * The page that gave items last.
   */
  public int getLastPageNumber() {
    return mLastPageNumber;
  }

  @Override
  public void loadInitial(@NonNull LoadInitialParams<Integer> params, @NonNull LoadInitialCallback<Integer, Model> callback) {
    int page = mLastPageNumber;
    callback.onResult(mInitialList, page - 1, page + 1);
  }

  @Override
  public void loadBefore(@NonNull LoadParams<Integer> params, @NonNull LoadCallback<Integer, Model> callback) {
    List<Model> list = load(params.key);
    callback.onResult(list, list.isEmpty() ? null : params.key - 1);
  }

  @Override
  public void loadAfter(@NonNull LoadParams<Integer> params, @NonNull LoadCallback<Integer, Model> callback) {
    List<Model> list = load(params.key);
    callback.onResult(list, list.isEmpty() ? null : params.key + 1);
  }

  /**
   * A failed request counts as an empty page.
   */
  private List<Model> load(Integer key) {
    try {
      List<Model> list = loadPage(key);
      if (list == null || list.isEmpty()) {
        return Collections.emptyList();
      }
      mLastPageNumber = key;
      return list;
    } catch (IOException e) {
      return Collections.emptyList();
    }
  }
}
