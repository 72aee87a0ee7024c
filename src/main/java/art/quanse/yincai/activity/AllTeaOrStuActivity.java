/*
 * Shows an eight-column grid of people, each with a name and a profile URL. The "see" intent extra
 * picks the title and, for the "Org" identity, which list to load. For other accounts the stored
 * "identity" value picks the loader. initData runs on every resume and on pull-to-refresh; it
 * empties the list and dispatches to a loader. initTeaStudentsData fetches UserApi.studentAll and
 * appends one entry per returned student.
 */
package art.quanse.yincai.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import art.quanse.yincai.R;
import art.quanse.yincai.adapter.AllTeaOrStuAdapter;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.AllStudentBean;
import art.quanse.yincai.api.bean.AllTeaOrStuBean;
import art.quanse.yincai.util.ButtomAdaptationUtil;
import art.quanse.yincai.util.SPUtils;
import art.quanse.yincai.util.Utils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AllTeaOrStuActivity extends AppCompatActivity {


    @BindView(R.id.iv_back)
    RelativeLayout ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rv_students)
    RecyclerView rvStudents;
    @BindView(R.id.down_refresh)
    SwipeRefreshLayout downRefresh;
    private AllTeaOrStuAdapter allTeaOrStuAdapter;
    /**
     * Value of the "see" extra. onResume and initData compare it with "student" and "teacher".
     */
    private String seeIdentity;
    /**
     * Shared with AllTeaOrStuAdapter and refilled in place by the loaders.
     */
    private ArrayList<AllTeaOrStuBean> studentList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ButtomAdaptationUtil.hasNavigationBar(this)) {
            ButtomAdaptationUtil.initActivity(findViewById(android.R.id.content));
        }
        setContentView(R.layout.activity_all_tea_or_stu);
        ButterKnife.bind(this);
        Utils.mTransparent(getWindow());
        seeIdentity = getIntent().getStringExtra("see");
        rvStudents.setItemAnimator(null);
        rvStudents.setLayoutManager(new GridLayoutManager(this, 8, GridLayoutManager.VERTICAL, false));
        allTeaOrStuAdapter = new AllTeaOrStuAdapter(studentList);
        rvStudents.setAdapter(allTeaOrStuAdapter);
        downRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title is set only when the extra is exactly "student" or "teacher"; otherwise the
        // layout's title stays.
        if (seeIdentity.equals("student")) {
            tvTitle.setText("TA的全部学生");
        }
        if (seeIdentity.equals("teacher")) {
            tvTitle.setText("TA的全部老师");
        }
        // Reloads on every resume, so the list is rebuilt each time the screen comes back.
        initData();

    }

    private void initData() {
        // The list is emptied before any request, and the adapter is notified at once.
        if (studentList != null) {
            studentList.clear();
            allTeaOrStuAdapter.notifyDataSetChanged();
        }
        // The stored "identity" string picks the loader: "Teacher" and "Student" each have one,
        // while "Org" also branches on seeIdentity. Any other value loads nothing, so the list
        // stays empty.
        if (SPUtils.share().getString("identity").equals("Teacher")) {
            initTeaStudentsData();

        }
        if (SPUtils.share().getString("identity").equals("Student")) {
            initStuTeachersData();

        }

        if (SPUtils.share().getString("identity").equals("Org")) {
            if (seeIdentity.equals("student")) {
                initOrgStudentsData();
            }
            if (seeIdentity.equals("teacher")) {
                initOrgTeachersData();
            }
        }
    }

    private void initOrgTeachersData() {

    }

    private void initOrgStudentsData() {

    }

    private void initStuTeachersData() {

    }

    private void initTeaStudentsData() {

        // Each response appends to studentList, which initData has just cleared.
        HttpUtils.create(this).create(UserApi.class).studentAll().enqueue(new Callback<AllStudentBean>() {
            @Override
            public void onResponse(Call<AllStudentBean> call, Response<AllStudentBean> response) {
                try {
                    // A null body throws here. The catch still notifies the adapter and stops the
                    // spinner.
                    List<AllStudentBean.ListBean> list = response.body().getList();
                    AllTeaOrStuBean bean;
                    if (list != null) {
                        // Each ListBean becomes one AllTeaOrStuBean holding the student's user
                        // name and profile URL. A null list adds nothing.
                        for (int i = 0; i < list.size(); i++) {
                            bean = new AllTeaOrStuBean();
                            bean.setName(list.get(i).getStudent().getUserName());
                            bean.setUrl(list.get(i).getStudent().getProfileUrl());
                            studentList.add(bean);
                        }
                    }

                    // The adapter is notified after the loop, so the grid updates once for the
                    // whole batch.
                    allTeaOrStuAdapter.notifyDataSetChanged();
                    if (downRefresh != null && downRefresh.isRefreshing()) {
                        //这里最终保证页面刷新控件的结束
                        downRefresh.setRefreshing(false);
                    }
                } catch (Exception e) {
                    allTeaOrStuAdapter.notifyDataSetChanged();
                    if (downRefresh != null && downRefresh.isRefreshing()) {
                        downRefresh.setRefreshing(false);
                    }
                }
            }

            @Override
            public void onFailure(Call<AllStudentBean> call, Throwable t) {
                // A failed request leaves the list empty, as initData left it.
                if (downRefresh != null && downRefresh.isRefreshing()) {
                    //这里最终保证页面刷新控件的结束
                    downRefresh.setRefreshing(false);
                }
            }
        });


    }
}
