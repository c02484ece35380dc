package com.renrerel.common.ui.views;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
  private static final int VISIBLE_THRESHOLD = 5;

  private int previousTotal = 0;
  private boolean loading = true;
  private int currentPage = 1;
  private GridLayoutManager mGridLayoutManager;

  public EndlessRecyclerOnScrollListener(GridLayoutManager gridLayoutManager) {
    this.mGridLayoutManager = gridLayoutManager;
  }

  @Override
  public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    super.onScrolled(recyclerView, dx, dy);

    int visibleItemCount = recyclerView.getChildCount();
    int totalItemCount = mGridLayoutManager.getItemCount();
    int firstVisibleItem = mGridLayoutManager.findFirstVisibleItemPosition();

    if (loading && totalItemCount > previousTotal) {
      loading = false;
      previousTotal = totalItemCount;
    }
    if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + VISIBLE_THRESHOLD)) {
      currentPage++;
      onLoadMore(currentPage);
      loading = true;
    }
  }

  public abstract void onLoadMore(int current_page);
}
