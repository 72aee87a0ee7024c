/*
 * Shows the students of one class in an eight-column grid and lets a teacher move on to edit the
 * class. Each onResume reads the class id, name and grade from the launching intent and calls
 * initData, which pull-to-refresh also calls. initData empties both lists, shows a blocking wait
 * dialog and fetches the roster. It refills the grid list and a parallel list of student ids kept
 * as strings. The edit button hands those extras and the id list on to FoundClassActivity.
 */
package art.quanse.yincai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.adapter.ClassDetailsStudentsAdapter;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.ClassDetailsStudentsBean;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.util.ButtomAdaptationUtil;
import art.quanse.yincai.util.Check;
import art.quanse.yincai.util.SPUtils;
import art.quanse.yincai.util.Utils;
import art.quanse.yincai.util.WaitDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClassDetailsActivity extends AppCompatActivity {
    @BindView(R.id.rv_students)
    RecyclerView rvStudents;
    @BindView(R.id.iv_back)
    RelativeLayout ivBack;
    @BindView(R.id.tv_change)
    TextView tvChange;
    @BindView(R.id.down_refresh)
    SwipeRefreshLayout downRefresh;
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance() returns the most recently created
     * screen while it is alive, or null otherwise.
     */
    private static ClassDetailsActivity sInstance;
    private long classId;
    private String className;
    private String classGrade;
    /**
     * Backing list shared with the adapter built in onCreate; it is cleared and refilled in place
     * rather than replaced, so the adapter keeps reading the same object.
     */
    private ArrayList<ClassDetailsStudentsBean.ClassStudentsBean> studentsList = new ArrayList<>();
    /**
     * Holds each student id as a string, in the same order as studentsList, because it is passed
     * on as a string array-list extra; for example ids 7 and 12 become "7" and "12".
     */
    private ArrayList<String> studentIdList = new ArrayList<>();
    private ClassDetailsStudentsAdapter classDetailsStudentsAdapter;
    private WaitDialog waitDialog;

    public static ClassDetailsActivity getInstance() {
        return sInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ButtomAdaptationUtil.hasNavigationBar(this)) {
            ButtomAdaptationUtil.initActivity(findViewById(android.R.id.content));
        }
        setContentView(R.layout.activity_class_details);
        ButterKnife.bind(this);
        Utils.mTransparent(getWindow());
        sInstance = this;
        // With no item animator, the full notifyDataSetChanged after each load redraws the grid
        // without change animations.
        rvStudents.setItemAnimator(null);
        rvStudents.setLayoutManager(new GridLayoutManager(this, 8, GridLayoutManager.VERTICAL, false));
        classDetailsStudentsAdapter = new ClassDetailsStudentsAdapter(studentsList);
        rvStudents.setAdapter(classDetailsStudentsAdapter);
        downRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
               initData();
            }
        });
        classDetailsStudentsAdapter.setOnItemClickListener(new ClassDetailsStudentsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The edit button shows only when the stored identity is exactly "Teacher"; any other
        // value hides it, and the check repeats on every resume.
        if (SPUtils.share().getString("identity").equals("Teacher")) {
            tvChange.setVisibility(View.VISIBLE);
        } else {
            tvChange.setVisibility(View.GONE);
        }
        // Extras are reread on every resume, so coming back from another screen reloads the
        // roster; a missing classId falls back to -1, which is still sent in the request.
        classId = getIntent().getLongExtra("classId", -1);
        className = getIntent().getStringExtra("className");
        classGrade = getIntent().getStringExtra("classGrade");
        initData();

    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only if it still points at this instance, so an older screen
        // destroyed after a newer one was created does not wipe the newer reference.
        if (sInstance == this) {
            sInstance = null;
        }
        super.onDestroy();
    }

    private void initData() {
        // Both lists are emptied before the request so a reload replaces rather than appends; the
        // adapter is only notified once new data arrives.
        studentsList.clear();
        studentIdList.clear();
        waitDialog = new WaitDialog(ClassDetailsActivity.this);
        waitDialog.setCanceledOnTouchOutside(false);
        // The user cannot dismiss this dialog, so each path in both callbacks dismisses it.
        waitDialog.setCancelable(false);
        waitDialog.show();
        HttpUtils.create(this).create(UserApi.class).classStudents(classId).enqueue(new Callback<Hs<ClassDetailsStudentsBean>>() {
            @Override
            public void onResponse(Call<Hs<ClassDetailsStudentsBean>> call, Response<Hs<ClassDetailsStudentsBean>> response) {
                try {
                    // A missing body throws here; the catch then only stops the refresh spinner
                    // and the dialog, with no message shown.
                    if (response.body().getErrcode() == 0) {
                        studentsList.addAll(response.body().getBean().getClassStudents());
                        for (ClassDetailsStudentsBean.ClassStudentsBean studentsBean : studentsList) {
                            studentIdList.add(studentsBean.getStudentId() + "");
                        }
                        classDetailsStudentsAdapter.notifyDataSetChanged();
                        if (waitDialog != null) {
                            waitDialog.dismiss();
                        }
                    } else {
                        if (waitDialog != null) {
                            waitDialog.dismiss();
                        }
                        Toast.makeText(ClassDetailsActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e){
                    if (downRefresh != null && downRefresh.isRefreshing() ) {
                        downRefresh.setRefreshing(false);
                    }
                    if (waitDialog != null) {
                        waitDialog.dismiss();
                    }
                }
                // Runs whether or not the try threw, so the pull-to-refresh spinner stops after
                // success and after a server error code alike.
                if (downRefresh != null && downRefresh.isRefreshing() ) {
                    downRefresh.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Call<Hs<ClassDetailsStudentsBean>> call, Throwable t) {
                if (waitDialog != null) {
                    waitDialog.dismiss();
                }
                if (downRefresh != null && downRefresh.isRefreshing() ) {
                    downRefresh.setRefreshing(false);
                }
            }
        });
    }

    @OnClick({R.id.iv_back, R.id.tv_change})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // Back finishes only when Check.isFastClick() returns true; otherwise the tap is
                // ignored.
                if (!Check.isFastClick()) {
                    return;
                }
                finish();
                break;
            case R.id.tv_change:
                Intent intent = new Intent(ClassDetailsActivity.this, FoundClassActivity.class);
                // FLAG_ACTIVITY_SINGLE_TOP reuses FoundClassActivity if it is already on top
                // instead of starting a second copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("classId", classId);
                intent.putExtra("className", className);
                intent.putExtra("classGrade", classGrade);
                intent.putStringArrayListExtra("studentsId", studentIdList);
                startActivity(intent);
                break;
        }
    }
}
