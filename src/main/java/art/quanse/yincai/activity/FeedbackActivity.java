/*
 * Shows a list of feedback entries fetched from the server and opens a detail screen for the
 * tapped entry. onCreate binds the views, starts the asynchronous fetch through initData, then
 * wires the adapter to recordList. The request callback later appends into that same list and
 * notifies the adapter, so the adapter must exist before the response arrives. A tap reads the
 * title and content at the clicked position and passes them to MessageActivity as extras.
 */
package art.quanse.yincai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import art.quanse.yincai.R;
import art.quanse.yincai.adapter.FeedbackAdapter;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.ProblemBean;
import art.quanse.yincai.util.MyLinearLayoutManager;
import art.quanse.yincai.util.Utils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 问题反馈
 */
public class FeedbackActivity extends AppCompatActivity {


    @BindView(R.id.tvTitle)
    TextView tvTitle;//title
    @BindView(R.id.back)
    RelativeLayout back;
    @BindView(R.id.feedback_rl)
    RecyclerView feedbackRl;//反馈列表

    private FeedbackAdapter feedbackAdapter;
    /**
     * The adapter is given this exact instance, so every change must go through this list followed
     * by a notify call, never by replacing the reference.
     */
    private ArrayList<ProblemBean.ListBean> recordList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ButterKnife.bind(this);
        Utils.mTransparent(getWindow());

        tvTitle.setText("客服与反馈");

        // initData only enqueues the request and its callback runs later, by which time
        // feedbackAdapter has been assigned below.
        initData();

        //反馈列表Rl
        feedbackRl.setLayoutManager(new MyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        feedbackAdapter = new FeedbackAdapter(recordList);
        feedbackRl.setAdapter(feedbackAdapter);
        feedbackAdapter.setOnItemClickListener(new FeedbackAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent mIntent = new Intent(FeedbackActivity.this,MessageActivity.class);
                mIntent.putExtra("title",recordList.get(position).getTitle());
                mIntent.putExtra("content",recordList.get(position).getContent());
                // SINGLE_TOP keeps repeated taps from stacking a second MessageActivity when one
                // is already on top; that one receives onNewIntent instead.
                mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(mIntent);
            }
        });

    }

    private void initData() {
        // Clearing first makes a repeated call replace the list rather than append to it.
        if (recordList!=null) {
            recordList.clear();
        }
        HttpUtils.create(this).create(UserApi.class).all().enqueue(new Callback<ProblemBean>() {
            @Override
            public void onResponse(Call<ProblemBean> call, Response<ProblemBean> response) {
                // A response with no body leaves the list as it is and skips the notify.
                if (response.body() == null) {
                    return;
                }
                recordList.addAll(response.body().getList());
                feedbackAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<ProblemBean> call, Throwable t) {

            }
        });
    }


    @OnClick(R.id.back)
    public void onViewClicked() {
        finish();
    }
}
