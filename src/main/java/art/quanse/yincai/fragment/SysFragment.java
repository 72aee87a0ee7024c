/*
 * Lists system messages from the Sys endpoint in a pull-to-refresh list and opens a tapped
 * message's url in Html5Activity. onCreateView binds the views, attaches the adapter to
 * sysMessageList and starts the first load. Each later refresh runs initData again, which replaces
 * the list's contents on success. A tap marks the row with status 2 locally before opening the
 * page.
 */
package art.quanse.yincai.fragment;

import android.content.Intent;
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
import art.quanse.yincai.activity.Html5Activity;
import art.quanse.yincai.adapter.SysAdapter;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.api.bean.SysMessageBean;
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

public class SysFragment extends Fragment {
    @BindView(R.id.messageRecyclerView)
    RecyclerView messageRecyclerView;
    @BindView(R.id.down_refresh)
    SwipeRefreshLayout downRefresh;
    Unbinder unbinder;
    private SysAdapter sysAdapter;
    /**
     * Shared with the adapter and changed in place, so adapter positions index it directly.
     */
    private ArrayList<SysMessageBean> sysMessageList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.remind_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);
        messageRecyclerView.setLayoutManager(new MyLinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL, false));
        sysAdapter = new SysAdapter(sysMessageList);
        messageRecyclerView.setAdapter(sysAdapter);
        downRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });
        // The first load starts as soon as the views exist, unlike the task list, which waits for
        // visibility.
        initData();
        sysAdapter.setOnItemClickListener(new SysAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Status 2 is set and redrawn only on this device. No request is sent from here,
                // but the message id is passed on to Html5Activity.
                sysMessageList.get(position).setStatus(2);
                sysAdapter.notifyItemChanged(position);
                Intent intent = new Intent(getActivity(), Html5Activity.class);
                intent.putExtra("url", sysMessageList.get(position).getUrl());
                intent.putExtra("messageId", sysMessageList.get(position).getId());
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
        return view;
    }

    /**
     * On errcode 0 the list contents are replaced with the returned messages. On another code a
     * toast shows the message and the rows stay. An exception, such as one from a null body, is
     * ignored. The spinner is stopped after every response and failure.
     */
    private void initData() {
        HttpUtils.create(Utils.getContext()).create(UserApi.class).Sys().enqueue(new Callback<Hs<List<SysMessageBean>>>() {
            @Override
            public void onResponse(Call<Hs<List<SysMessageBean>>> call, Response<Hs<List<SysMessageBean>>> response) {
                try {
                    if (response.body().getErrcode() == 0) {
                        // Clears only when rows are present, so the first load just fills the
                        // empty list.
                        if (sysMessageList.size() > 0) {
                            sysMessageList.clear();
                        }
                        sysMessageList.addAll(response.body().getBean());
                        sysAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getActivity(), response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                }

                if (downRefresh != null && downRefresh.isRefreshing()) {
                    downRefresh.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Call<Hs<List<SysMessageBean>>> call, Throwable t) {
                if (downRefresh != null && downRefresh.isRefreshing()) {
                    downRefresh.setRefreshing(false);
                }
            }
        });
    }

    /**
     * After unbinding, downRefresh is null, and late callbacks skip the spinner update through
     * their null checks.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
