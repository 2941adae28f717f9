/*
 * Shows a paged, lazily loaded list of models in an AlertDialog and reports the one tapped.
 * initData asks the subclass for a data source, seeded with initial items and page arguments, and
 * wraps it in a PagedList. show builds the dialog once and submits that list to the subclass's
 * adapter, which requests pages as the user scrolls. onClick implements the adapter's click
 * callback: it reads the tapped model from a snapshot of the loaded items, dismisses the dialog,
 * then gives the listener this wrapper's id and the model.
 */
package com.selretia.hormuudapp.core.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.appcompat.app.AlertDialog;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selretia.hormuudapp.core.PageArgs;
import com.selretia.hormuudapp.core.R;
import com.selretia.hormuudapp.core.adapter.BasePagedListAdapter;
import com.selretia.hormuudapp.core.pagination.MainThreadExecutor;
import com.selretia.hormuudapp.core.pagination.datasource.AbsPaginationDataSource;
import com.jallania.corelib.toolbar.BaseRecyclerAdapter;

import java.util.List;
import java.util.concurrent.Executors;

public abstract class AbsPagedListDialogWrapper<Model, PageArgModel extends PageArgs,  VH extends BaseRecyclerAdapter.BaseViewHolder, Adapter extends BasePagedListAdapter<Model, VH> & SingleSelect, DataSource extends AbsPaginationDataSource<Model, PageArgModel>> implements BaseRecyclerAdapter.OnItemClick {

  private final Context mContext;
  private DataSource mSource;
  private AlertDialog mDialog;
  private final int mId;
  public interface OnItemSelected<Model> {
    void onSelected(int id, Model model);
  }
  private OnItemSelected<Model> mListener;
  private PagedList<Model> mPagedList;
  private Adapter mListAdapter;
  private boolean mAllowCancel = true;
  private View mRoot;
  private RecyclerView mList;

  protected AbsPagedListDialogWrapper(Context ctx, int id, OnItemSelected<Model> listener) {
    mContext = ctx;
    mListener = listener;
    mId = id;

    // createAdapter runs inside the constructor, before subclass field initializers, so the
    // subclass adapter cannot rely on the subclass's own fields yet.
    mListAdapter = createAdapter();
    mListener = listener;
  }

  protected abstract Adapter createAdapter();

  protected abstract DataSource createDataSource(List<Model> initial, PageArgs pageArg);

  /**
   * Must run before show; each call builds a new data source and a new PagedList, which the next
   * show submits.
   */
  public void initData(List<Model> initial, PageArgs pageArg) {
    mSource = createDataSource(initial, pageArg);
    // Without placeholders, adapter positions line up with loaded items only, which onClick relies
    // on when it indexes the snapshot.
    PagedList.Config config = new PagedList.Config.Builder()
        .setEnablePlaceholders(false)
        .setPageSize(50)
        .build();
    // Pages are fetched on a background thread and change notifications are posted to the main
    // thread; every initData call creates a new single-thread executor.
    mPagedList = new PagedList.Builder<>(mSource, config)
        .setNotifyExecutor(new MainThreadExecutor())
        .setFetchExecutor(Executors.newSingleThreadExecutor())
        .build();
  }

  public void isAllowCancel(boolean status) {
    mAllowCancel = status;
  }

  public Adapter getListAdapter() {
    return mListAdapter;
  }

  protected final Context getContext() {
    return mContext;
  }

  public final void show() {
    // Does nothing while a dialog exists; dismiss clears it, so the next show rebuilds the views
    // and submits the current mPagedList.
    if (mDialog == null) {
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

      mListAdapter.submitList(mPagedList);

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
      // snapshot gives a list of the pages loaded so far, so a position taken from a visible row
      // falls inside it.
      Model model = mPagedList.snapshot().get(holder.getAdapterPosition());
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
