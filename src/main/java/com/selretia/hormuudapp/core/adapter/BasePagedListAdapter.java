/*
 * Gives paged RecyclerView adapters a shared base that keeps a Context and an item-click listener
 * for subclasses, while PagedListAdapter diffs each submitted paged list with the given callback
 * or config.
 */
package com.selretia.hormuudapp.core.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.AsyncDifferConfig;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.jallania.corelib.toolbar.BaseRecyclerAdapter;

public abstract class BasePagedListAdapter<Model, VH extends RecyclerView.ViewHolder> extends PagedListAdapter<Model, VH> {
  protected Context mContext;
  protected BaseRecyclerAdapter.OnItemClick mListener;

  protected BasePagedListAdapter(Context context, BaseRecyclerAdapter.OnItemClick listener, @NonNull DiffUtil.ItemCallback<Model> diffCallback) {
    super(diffCallback);
    mContext = context;
    mListener = listener;
  }

  /**
   * Leaves mContext and mListener null, so getContext and getListener return null for adapters
   * built this way.
   */
  protected BasePagedListAdapter(@NonNull AsyncDifferConfig<Model> config) {
    super(config);
  }

  protected Context getContext() {
    return mContext;
  }

  protected BaseRecyclerAdapter.OnItemClick getListener() {
    return mListener;
  }
}
