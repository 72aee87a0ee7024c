/*
 * Shows a vertical list of balance messages from the server, with pull-to-refresh and a tap action
 * on each item. onCreateView binds the views, passes the shared balanceList to a RemindAdapter and
 * starts the first load. initData refills that same list in place and notifies the adapter, and
 * each pull-to-refresh reloads it. A tapped item gets status 2 on the device and its id is sent to
 * the server, whose reply is ignored.
 */
package art.quanse.yincai.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.adapter.RemindAdapter;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.BalanceMessageBean;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.util.MyLinearLayoutManager;
import art.quanse.yincai.util.Utils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RemindFragment extends Fragment {

    @BindView(R.id.messageRecyclerView)
    RecyclerView messageRecyclerView;
    @BindView(R.id.down_refresh)
    SwipeRefreshLayout downRefresh;
    Unbinder unbinder;

    /**
     * This list is shared by reference with the adapter, so it is cleared and refilled, never
     * replaced.
     */
    private ArrayList<BalanceMessageBean> balanceList = new ArrayList<>();
    private RemindAdapter remindAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.remind_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);

        messageRecyclerView.setLayoutManager(new MyLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        remindAdapter = new RemindAdapter(balanceList);
        messageRecyclerView.setAdapter(remindAdapter);
        remindAdapter.setOnItemClickListener(new RemindAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The status changes and the row is redrawn before the request goes out. Both
                // callbacks below are empty, so the item stays at status 2 even if the call fails.
                balanceList.get(position).setStatus(2);
                remindAdapter.notifyItemChanged(position);
                HttpUtils.create(Utils.getContext()).create(UserApi.class).messageClick(balanceList.get(position).getId()).enqueue(new Callback<Hs>() {
                    @Override
                    public void onResponse(Call<Hs> call, Response<Hs> response) {
                    }

                    @Override
                    public void onFailure(Call<Hs> call, Throwable t) {
                    }
                });
            }
        });
        downRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });
        // Loads on every view creation; the refresh listener above calls the same method later.
        initData();
        return view;
    }

    /**
     * When errcode is 0, the list is replaced with the server's list. Any other code shows errmsg
     * as a toast. An exception while reading the body shows an error toast.
     */
    private void initData() {
        HttpUtils.create(Utils.getContext()).create(UserApi.class).SysBalance().enqueue(new Callback<Hs<List<BalanceMessageBean>>>() {
            @Override
            public void onResponse(Call<Hs<List<BalanceMessageBean>>> call, Response<Hs<List<BalanceMessageBean>>> response) {
                try {
                    // A null body throws a NullPointerException here, which the catch below turns
                    // into the failure toast.
                    if (response.body().getErrcode() == 0) {
                        List<BalanceMessageBean> beans = response.body().getBean();
                        // With errcode 0 and a null bean list, the old items are still removed, so
                        // the list ends up empty.
                        if (balanceList.size() > 0) {
                            balanceList.clear();
                        }
                        if (beans != null) {
                            balanceList.addAll(beans);
                        }
                        remindAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getActivity(), response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // The adapter is notified here too, so the screen matches whatever state the
                    // list was left in when the exception happened.
                    remindAdapter.notifyDataSetChanged();
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
                    }
                }
                // After onDestroyView, downRefresh is null, so the spinner is only stopped while
                // the view exists. The failure path below does the same.
                if (downRefresh != null) {
                    if (downRefresh.isRefreshing()) {
                        downRefresh.setRefreshing(false);
                    }
                }
            }

            @Override
            public void onFailure(Call<Hs<List<BalanceMessageBean>>> call, Throwable t) {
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
        // Nulls the bound fields, which is why the callbacks check downRefresh before using it.
        unbinder.unbind();
    }
}
