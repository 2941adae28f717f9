package com.jallania.corelib.toolbar;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over an in-memory list; row clicks go to the OnItemClick given here.
 * add and remove only change the list, callers notify the adapter themselves.
 */
public abstract class BaseRecyclerAdapter<Model, VH extends BaseRecyclerAdapter.BaseViewHolder> extends RecyclerView.Adapter<VH> {

  public interface OnItemClick {
    void onClick(RecyclerView.ViewHolder holder);

    boolean onLongClick(RecyclerView.ViewHolder holder);
  }

  /**
   * Forwards clicks and long clicks on the row to the listener, passing itself.
   */
  public static class BaseViewHolder extends RecyclerView.ViewHolder {
    protected final View mView;

    public BaseViewHolder(View itemView, final OnItemClick listener) {
      super(itemView);
      mView = itemView;
      if (listener != null) {
        itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            listener.onClick(BaseViewHolder.this);
          }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
          @Override
          public boolean onLongClick(View v) {
            return listener.onLongClick(BaseViewHolder.this);
          }
        });
      }
    }
  }

  private final Context mContext;
  private final OnItemClick mListener;
  private List<Model> mCollection = new ArrayList<>();

  protected BaseRecyclerAdapter(Context context, OnItemClick listener) {
    mContext = context;
    mListener = listener;
  }

  protected Context getContext() {
    return mContext;
  }

  protected OnItemClick getListener() {
    return mListener;
  }

  /**
   * Replaces the items with a copy of the given list (null clears it) and refreshes the rows.
   */
  public void setCollection(List<Model> collection) {
    mCollection = collection == null ? new ArrayList<Model>() : new ArrayList<>(collection);
    notifyDataSetChanged();
  }

  /**
   * Null when the position is outside the list.
   */
  public Model getItem(int position) {
    return position >= 0 && position < mCollection.size() ? mCollection.get(position) : null;
  }

  public Model getByIndex(int index) {
    return mCollection.get(index);
  }

  public void add(Model model) {
    mCollection.add(model);
  }

  public void add(int index, Model model) {
    mCollection.add(index, model);
  }

  public Model remove(int index) {
    return mCollection.remove(index);
  }

  @Override
  public int getItemCount() {
    return mCollection.size();
  }
}
