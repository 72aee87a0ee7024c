/*
 * Shows app entries from the server in a two-column staggered grid. The grid reloads each time the
 * fragment becomes visible to the user and on each pull-down. shopList is shared with a
 * ShopAdapter: initData replaces its contents when the reply is good, and stops the refresh
 * spinner once the request ends if the view still exists. A configuration change builds a new
 * layout manager and adapter over the same list, and onResume sets the AutoSize density with a
 * base size of 640.
 */
package art.quanse.yincai.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import art.quanse.yincai.R;
import art.quanse.yincai.adapter.ShopAdapter;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.AppBean;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.util.Utils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.AutoSize;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShopFragment extends Fragment {

  @BindView(R.id.shop_rl)
  RecyclerView shopRl;

  Unbinder unbinder;
  @BindView(R.id.down_refresh)
  SwipeRefreshLayout downRefresh;
  private ShopAdapter shopAdapter;
  /**
   * Shared by reference with each ShopAdapter built here, so its contents survive when the adapter
   * is rebuilt.
   */
  private ArrayList<AppBean> shopList = new ArrayList<>();

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.shop_fragment, container, false);
    unbinder = ButterKnife.bind(this, view);
    // With no item animator, notifyDataSetChanged redraws the grid without change animations.
    shopRl.setItemAnimator(null);
    shopRl.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
    shopAdapter = new ShopAdapter(shopList);
    shopRl.setAdapter(shopAdapter);
    downRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        initData();
      }
    });
    // No load is started here; the first request waits for setUserVisibleHint(true).
    return view;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    shopRl.setItemAnimator(null);
    shopRl.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
    // The new adapter wraps the same shopList, so the data survives and the old adapter is
    // dropped.
    shopAdapter = new ShopAdapter(shopList);
    shopRl.setAdapter(shopAdapter);
    shopAdapter.notifyDataSetChanged();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Sets the density again on every resume with 640 as the design size; true makes AutoSize
    // measure that size along the width.
    AutoSize.autoConvertDensity(getActivity(), 640.0f, true);

  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // A new request starts every time the page becomes visible, so switching back and forth sends
    // repeated loads.
    if (isVisibleToUser)
      initData();
  }

  private void initData() {
    HttpUtils.create(Utils.getContext()).create(UserApi.class).appAll().enqueue(new Callback<Hs<List<AppBean>>>() {
      @Override
      public void onResponse(Call<Hs<List<AppBean>>> call, Response<Hs<List<AppBean>>> response) {
        try {
          // An HTTP error or empty body is only logged, and the old items stay on screen.
          if (!response.isSuccessful() || response.body() == null) {
            Log.e("ShopFragment", "appAll failed: HTTP " + response.code());
          } else if (response.body().getErrcode() == 0) {
            List<AppBean> beans = response.body().getBean();
            // A null list with errcode 0 keeps the old items, and a nonzero errcode skips this
            // branch without a log.
            if (beans != null) {
              shopList.clear();
              shopList.addAll(beans);
              shopAdapter.notifyDataSetChanged();
            } else {
              Log.e("ShopFragment", "appAll returned no list");
            }
          }
        } catch (Exception e) {
          Log.e("ShopFragment", "appAll reply could not be handled", e);
          if (downRefresh != null) {
            if (downRefresh.isRefreshing()) {
              downRefresh.setRefreshing(false);
            }
          }
        }
        // Runs after both the success path and the catch, so the spinner stops whichever way the
        // reply was handled.
        if (downRefresh != null) {
          if (downRefresh != null) {
            if (downRefresh.isRefreshing()) {
              downRefresh.setRefreshing(false);
            }
          }
        }
      }

      @Override
      public void onFailure(Call<Hs<List<AppBean>>> call, Throwable t) {
        if (downRefresh != null) {
          if (downRefresh.isRefreshing()) {
            downRefresh.setRefreshing(false);
          }
        }
      }
    });
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // After this, downRefresh is null, which is why every callback checks it first.
    unbinder.unbind();
  }

}
