/*
 * Wraps an AlertDialog that shows a fixed list of models in a RecyclerView and reports the one
 * tapped. A subclass supplies the adapter and title, and may supply an icon or layout. The caller
 * passes items to initData and then calls show, which builds the dialog and hands those items to
 * the adapter. onClick implements the adapter's click callback: a tap dismisses the dialog and
 * gives the listener this wrapper's id together with the chosen model.
 */
package com.selretia.hormuudapp.core.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selretia.hormuudapp.core.R;
import com.jallania.corelib.toolbar.BaseRecyclerAdapter;

import java.util.List;

public abstract class AbsListDialogWrapper<Model, VH extends BaseRecyclerAdapter.BaseViewHolder, Adapter extends BaseRecyclerAdapter<Model, VH> & SingleSelect> implements BaseRecyclerAdapter.OnItemClick {

  private final Context mContext;
  private AlertDialog mDialog;
  private final int mId;
  public interface OnItemSelected<Model> {
    void onSelected(int id, Model model);
  }
  private OnItemSelected<Model> mListener;
  private List<Model> mItems;
  private Adapter mListAdapter;
  private boolean mAllowCancel = true;
  private View mRoot;
  private RecyclerView mList;

  protected AbsListDialogWrapper(Context ctx, int id, OnItemSelected<Model> listener) {
    mContext = ctx;
    mListener = listener;
    mId = id;

    // createAdapter runs inside the constructor, before subclass field initializers, so the
    // subclass adapter cannot rely on the subclass's own fields yet.
    mListAdapter = createAdapter();
    mListener = listener;
  }

  protected abstract Adapter createAdapter();

  /**
   * The list itself is kept, not copied; it must be set before show, because show passes it to the
   * adapter and onClick indexes into it.
   */
  public void initData(List<Model> initial) {
    mItems = initial;
  }

  /**
   * Read only when show builds a dialog, so changing it affects the next build, not a dialog
   * already on screen.
   */
  public void isAllowCancel(boolean status) {
    mAllowCancel = status;
  }

  public Adapter getListAdapter() {
    return mListAdapter;
  }

  protected final Context getContext() {
    return mContext;
  }

  /**
   * Does nothing while a dialog exists; dismiss clears it, so the next show rebuilds the views and
   * rereads mItems.
   */
  public final void show() {
    if (mDialog == null) {
      // Any layout returned by getLayout must contain a RecyclerView with id list, or the next
      // line finds nothing.
      mRoot = LayoutInflater.from(mContext).inflate(getLayout(), null);
      mList = mRoot.findViewById(R.id.list);
      mList.setLayoutManager(new LinearLayoutManager(mContext));
      mList.setAdapter(mListAdapter);

      AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
          .setView(mRoot)
          .setCancelable(false)
          .setTitle(Html.fromHtml("<b>" + getContext().getString(getTitle()) + "<b>"));
      // Zero means no icon, which is the default from getIcon.
      if (getIcon() != 0)
        builder.setIcon(getIcon());
      if (mAllowCancel)
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            dismiss();
          }
        });

      mDialog = builder.create();

      // Together with setCancelable(false), neither the back key nor an outside touch closes the
      // dialog; only Cancel, when allowed, or a tap on an item does.
      mDialog.setCanceledOnTouchOutside(false);

      mListAdapter.setCollection(mItems);

      mDialog.show();
    }
  }

  @DrawableRes
  protected int getIcon() {
    return 0;
  }

  protected abstract int getTitle();

  protected int getLayout() {
    return R.layout.dialog_base_paged;
  }

  public final void dismiss() {
    if (mDialog != null) {
      if (mDialog.isShowing())
        mDialog.dismiss();
      mDialog = null;
    }
  }

  @Override
  public void onClick(RecyclerView.ViewHolder holder) {
    if (mListener != null) {
      // The model comes from mItems, so it must hold the same items in the same order as the
      // adapter's collection.
      Model model = mItems.get(holder.getAdapterPosition());
      // Dismissing before notifying clears mDialog, so a listener that calls show again gets a
      // fresh dialog.
      dismiss();
      mListener.onSelected(mId, model);
    }
  }

  @Override
  public boolean onLongClick(RecyclerView.ViewHolder holder) {
    return false;
  }
}
