/*
 * Shows an organization's student list in a paged, pull-to-refresh RecyclerView and lets the user
 * remove a student after confirming in a dialog. Each time the fragment is reported visible, or
 * the user pulls to refresh, initData clears the list and fetches page 0. Scrolling to the end
 * calls initLoadMore for the next page while isLoadMore stays true. Both fetches append into the
 * shared studentList, which the adapter reads directly, and then notify the LoadMoreWrapper around
 * that adapter. The page size is set in onResume, and a delete removes the row locally only after
 * the server reports success.
 */
package art.quanse.yincai.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.activity.AddStudentActivity;
import art.quanse.yincai.adapter.StudentManageAdapter;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.api.bean.OrgStudentBean;
import art.quanse.yincai.util.Check;
import art.quanse.yincai.util.DensityUtil;
import art.quanse.yincai.util.MyLinearLayoutManager;
import art.quanse.yincai.util.Utils;
import art.quanse.yincai.wrapper.EndlessRecyclerOnScrollListener;
import art.quanse.yincai.wrapper.LoadMoreWrapper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.util.ArrayList;

import me.jessyan.autosize.AutoSize;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StudentManageFragment extends Fragment {

    @BindView(R.id.et_student)
    EditText etStudent;
    @BindView(R.id.addStudent)
    TextView addStudent;
    @BindView(R.id.tv_attestation)
    TextView tvAttestation;
    @BindView(R.id.ll_non)
    LinearLayout llNon;
    @BindView(R.id.student_rl)
    RecyclerView studentRl;
    @BindView(R.id.down_refresh)
    SwipeRefreshLayout downRefresh;
    private StudentManageAdapter studentManageAdapter;
    /**
     * Backing list shared by reference with StudentManageAdapter. Every fetch and delete changes
     * it in place and then notifies loadMoreWrapper rather than the inner adapter.
     */
    private ArrayList<OrgStudentBean.ContentBean> studentList = new ArrayList<>();
    /**
     * Page size sent with each list request. It stays 0 until onResume sets it to 10.
     */
    private int size;
    /**
     * Zero-based index of the last page requested. It is advanced before a load-more request and
     * stepped back by loadMoreFailed.
     */
    private int page = 0;
    /**
     * Whether more pages may exist. initData sets it to true, and a response with a short page
     * clears it.
     */
    private boolean isLoadMore;
    /**
     * Wraps the student adapter and adds a footer that shows the load state. All change
     * notifications go through it so the footer stays in step with the rows.
     */
    private LoadMoreWrapper loadMoreWrapper;
    Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.student_manage_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);
        studentRl.setItemAnimator(null);
        studentRl.setLayoutManager(new MyLinearLayoutManager(Utils.getContext(), LinearLayoutManager.VERTICAL, false));
        studentManageAdapter = new StudentManageAdapter(studentList);
        loadMoreWrapper = new LoadMoreWrapper(studentManageAdapter);
        studentRl.setAdapter(loadMoreWrapper);
        downRefresh.setOnRefreshListener(new RefreshListener());
        // Reaching the end of the list triggers paging. With more pages it shows the loading
        // footer and requests the next page. Otherwise it shows the end footer and sends no
        // request.
        studentRl.addOnScrollListener(new EndlessRecyclerOnScrollListener() {

            @Override
            public void onLoadMore() {
                if (isLoadMore) {
                    loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING);
                    // The page advances before the request so initLoadMore receives the new index.
                    // For example, after page 0 the first scroll to the end requests page 1.
                    page++;
                    initLoadMore(page);
                } else {
                    loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_END);
                }
            }
        });

        // A delete tap on a row opens the confirmation dialog with that row's adapter position.
        studentManageAdapter.setOnItemDeleteListener(new StudentManageAdapter.OnItemDeleteListener() {
            @Override
            public void onItemDeleteClick(View view, int position) {
                showDialog(position);
            }
        });
        return view;
    }

    /**
     * Fetches one further page and appends it to studentList. The parameter shadows the field, so
     * the callbacks pass the requested page to loadMoreFailed even if the field has changed since.
     */
    private void initLoadMore(final int page) {

        HttpUtils.create(Utils.getContext()).create(UserApi.class).orgStuList(page, size).enqueue(new Callback<Hs<OrgStudentBean>>() {
            @Override
            public void onResponse(Call<Hs<OrgStudentBean>> call, Response<Hs<OrgStudentBean>> response) {
                try {
                    // Errcode 0 marks success. Any other code counts as a failed page, and so does
                    // a null body or bean that throws into the catch.
                    if (response.body().getErrcode() == 0) {
                        studentList.addAll(response.body().getBean().getContent());
                        loadMoreWrapper.notifyDataSetChanged();
                        loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                        // A page shorter than size means the server has no more rows. For example,
                        // with size 10, a page of 4 rows stops further requests.
                        if (response.body().getBean().getContent().size() < size) {
                            isLoadMore = false;
                        }
                    } else {
                        loadMoreFailed(page);
                        Toast.makeText(getActivity(), response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    loadMoreFailed(page);
                    if (downRefresh != null && downRefresh.isRefreshing()) {
                        downRefresh.setRefreshing(false);
                    }
                }
                // The refresh spinner is stopped on every outcome, so a pull that overlaps a
                // load-more does not keep spinning.
                if (downRefresh != null && downRefresh.isRefreshing()) {
                    downRefresh.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Call<Hs<OrgStudentBean>> call, Throwable t) {
                loadMoreFailed(page);
                if (downRefresh != null && downRefresh.isRefreshing()) {
                    downRefresh.setRefreshing(false);
                }
            }
        });

    }

    /**
     * Steps the page counter back so the next scroll retries the same page, and resets the footer
     * so scrolling can trigger a load again. For example, if page is 2 and the request for page 2
     * fails, page becomes 1 and the next onLoadMore asks for page 2 again. If initData has reset
     * page to 0 in the meantime, page no longer equals failedPage and is left alone.
     */
    private void loadMoreFailed(int failedPage) {
        if (page == failedPage) {
            page = failedPage - 1;
        }
        loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        studentRl.setItemAnimator(null);
        studentRl.setLayoutManager(new MyLinearLayoutManager(Utils.getContext(), LinearLayoutManager.VERTICAL, false));
        studentManageAdapter = new StudentManageAdapter(studentList);
        loadMoreWrapper = new LoadMoreWrapper(studentManageAdapter);
        studentRl.setAdapter(loadMoreWrapper);
        studentManageAdapter.setOnItemDeleteListener(new StudentManageAdapter.OnItemDeleteListener() {
            @Override
            public void onItemDeleteClick(View view, int position) {
                showDialog(position);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputes the display density from a 640 dp design width each time the fragment
        // resumes.
        AutoSize.autoConvertDensity(getActivity(), 640, true);
        size = 10;

    }



    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            initData();
        }
    }

    /**
     * Restarts paging from page 0. It clears the rows and notifies the wrapper before the request,
     * so stale rows disappear at once, and then fetches the first page.
     */
    private void initData() {
        isLoadMore = true;
        page = 0;
        if (studentList != null) {
            studentList.clear();
            if (loadMoreWrapper != null) {
                loadMoreWrapper.notifyDataSetChanged();
            }
        }

        HttpUtils.create(Utils.getContext()).create(UserApi.class).orgStuList(page, size).enqueue(new Callback<Hs<OrgStudentBean>>() {
            @Override
            public void onResponse(Call<Hs<OrgStudentBean>> call, Response<Hs<OrgStudentBean>> response) {
                try {
                    if (response.body().getErrcode() == 0) {
                        studentList.addAll(response.body().getBean().getContent());
                        loadMoreWrapper.notifyDataSetChanged();
                        loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                        // After the clear, the list holds only this first page. Fewer than 10 rows
                        // therefore means there is nothing further to page through.
                        if (studentList.size() < 10) {
                            isLoadMore = false;
                        }
                        // On success the llNon layout is hidden and addStudent is made clickable.
                        // On an error code llNon is shown and addStudent stops taking clicks.
                        llNon.setVisibility(View.GONE);
                        addStudent.setClickable(true);
                    } else {
                        llNon.setVisibility(View.VISIBLE);
                        addStudent.setClickable(false);
                        Toast.makeText(getActivity(), response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // An exception, such as a null body, only stops the spinner, and the list
                    // stays empty.
                    if (downRefresh != null && downRefresh.isRefreshing()) {
                        downRefresh.setRefreshing(false);
                    }
                }
                if (downRefresh != null && downRefresh.isRefreshing()) {
                    downRefresh.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Call<Hs<OrgStudentBean>> call, Throwable t) {
                if (downRefresh != null && downRefresh.isRefreshing()) {
                    downRefresh.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Pull-to-refresh runs the same full reload that runs when the fragment becomes visible.
     */
    private class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            initData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound view fields and removes their click listeners. Network callbacks that
        // arrive later then see downRefresh as null, which their null checks allow for.
        unbinder.unbind();
    }

    /**
     * Both bound views route here, but only addStudent has a case. Check.isFastClick gates the
     * start of AddStudentActivity.
     */
    @OnClick({R.id.addStudent, R.id.tv_attestation})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.addStudent:
                if (Check.isFastClick()) {
                    startActivity(new Intent(getActivity(), AddStudentActivity.class));
                }
                break;
        }
    }

    /**
     * Builds a custom confirmation dialog for removing the student at position. The dialog is
     * shown first and then its window is resized to 240 dp wide, wrap-content high and centered.
     */
    private void showDialog(int position) {
        final AlertDialog mAlertDialog = new AlertDialog.Builder(getActivity()).create();
        View view = LayoutInflater.from(Utils.getContext()).inflate(R.layout.delete_teacher_dialog, null, false);
        mAlertDialog.setView(view);
        mAlertDialog.show();
        // Clearing the window background leaves only the inflated layout's own background visible.
        mAlertDialog.getWindow().setBackgroundDrawable(null);
        Window window = mAlertDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Converts 240 dp to pixels for the current screen density.
        int w = DensityUtil.dip2px(getActivity(), 240);
        lp.width = w;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

        final Button tv_confirm = (Button) window.findViewById(R.id.tv_confirm);
        final Button tv_cancel = (Button) window.findViewById(R.id.tv_cancel);
        TextView tv_content = (TextView) window.findViewById(R.id.tv_content);
        tv_content.setText("确认从机构下移除此学生？");

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAlertDialog.dismiss();
            }
        });

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The student id is read from the row at position when confirm is tapped. The
                // dialog closes right after the request is sent, without waiting for the server.
                HttpUtils.create(Utils.getContext()).create(UserApi.class).orgStuDelete(studentList.get(position).getStudentId()).enqueue(new Callback<Hs>() {
                    @Override
                    public void onResponse(Call<Hs> call, Response<Hs> response) {
                        try {
                            if (response.body().getErrcode() == 0) {
                                // The row is removed only on errcode 0. notifyItemRangeChanged
                                // then rebinds the rows that followed it so they pick up their
                                // shifted positions.
                                studentList.remove(position);
                                loadMoreWrapper.notifyItemRemoved(position);
                                loadMoreWrapper.notifyItemRangeChanged(position,studentList.size());
                            } else {
                                Toast.makeText(getActivity(), response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFailure(Call<Hs> call, Throwable t) {

                    }
                });

                mAlertDialog.dismiss();
            }
        });

        // Returning false leaves every key, including back, to the dialog's default handling.
        // Together with setCanceledOnTouchOutside(false), only back or the two buttons close the
        // dialog.
        mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });
        mAlertDialog.setCanceledOnTouchOutside(false);
    }


}
