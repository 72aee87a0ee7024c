/*
 * Shows the current user's own posts in a paged list and lets the user reload, page further, edit,
 * open or close, and delete each one. onResume and pull-to-refresh call the student or teacher
 * first-page loader, chosen by the "identity" preference. That loader clears myList, resets page
 * and isLoadMore, and bumps loadGeneration. Scrolling then calls the matching load-more method,
 * which appends pages to the same myList through the same LoadMoreWrapper, and loadMoreFailed
 * rolls the page counter back when one fails. Tapping an item's delete control opens a bottom
 * popup whose actions start an edit screen, toggle the item's open flag through the API, or open a
 * confirmation dialog that deletes the item.
 */
package art.quanse.yincai.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.adapter.MyReleaseAdapter;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.api.bean.SeekAllStudentBean;
import art.quanse.yincai.util.DensityUtil;
import art.quanse.yincai.util.MyLinearLayoutManager;
import art.quanse.yincai.util.SPUtils;
import art.quanse.yincai.util.Utils;
import art.quanse.yincai.wrapper.EndlessRecyclerOnScrollListener;
import art.quanse.yincai.wrapper.LoadMoreWrapper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyReleaseActivity extends AppCompatActivity {


    /**
     * Views injected by ButterKnife.bind in onCreate; they are not usable before that call.
     */
    @BindView(R.id.iv_back)
    RelativeLayout ivBack;
    @BindView(R.id.down_refresh)
    SwipeRefreshLayout downRefresh;
    @BindView(R.id.rlv_seek)
    RecyclerView rlvSeek;

    /**
     * Backing list shared by the adapter and every network callback; reloads clear it in place and
     * pages are appended to it, so the adapter never needs a new list.
     */
    private ArrayList<SeekAllStudentBean.ContentBean> myList = new ArrayList<>();
    private MyReleaseAdapter myReleaseAdapter;
    /**
     * Page size sent with every history request and used to detect the last page; it is 0 until
     * onResume sets it to 8.
     */
    private int size;
    /**
     * Zero-based index of the last page requested; load-more raises it before sending, and a
     * reload resets it to 0.
     */
    private int page = 0;
    private LoadMoreWrapper loadMoreWrapper;
    /**
     * Whether another page may exist; a reload sets it true, and a page shorter than size sets it
     * false, after which scrolling to the end only shows the end state.
     */
    private boolean isLoadMore;
    /**
     * Reloads add 1 to this. Load-more responses from requests sent before the latest reload are
     * ignored.
     */
    private int loadGeneration;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_release);
        ButterKnife.bind(this);
        Utils.mTransparent(getWindow());
        // With no item animator, the frequent notifyDataSetChanged and notifyItemChanged calls
        // redraw rows without change animations.
        rlvSeek.setItemAnimator(null);
        rlvSeek.setLayoutManager(new MyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        myReleaseAdapter = new MyReleaseAdapter(myList);
        // The RecyclerView is given the wrapper rather than the adapter, so every notification in
        // this class goes through loadMoreWrapper, which also holds the load state.
        loadMoreWrapper = new LoadMoreWrapper(myReleaseAdapter);
        rlvSeek.setAdapter(loadMoreWrapper);

        downRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only the exact value "Student" selects the student endpoints; any other
                // identity, including an empty one, loads the teacher history.
                if (SPUtils.share().getString("identity").equals("Student")) {
                    initStudentData();
                } else {
                    initTeacherData();
                }
            }
        });

        // The adapter reports the row position, and the popup and delete dialog use that position
        // later to index myList.
        myReleaseAdapter.setOnItemDeleteListener(new MyReleaseAdapter.OnItemDeleteListener() {
            @Override
            public void onItemDeleteClick(View view, int position) {
                initDialog(position);
            }
        });

        rlvSeek.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {

                // Once isLoadMore is false, no request is sent, so a short page stops paging until
                // the next reload.
                if (isLoadMore) {
                    loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING);
                    // The page number is advanced before the request is sent. For example, after
                    // page 0 has loaded, the next scroll requests page 1; if that fails,
                    // loadMoreFailed sets page back to 0 so the same page is asked for again.
                    page = page + 1;
                    if (SPUtils.share().getString("identity").equals("Student")) {
                        initStudentLoadMore(page);
                    } else {
                        initTeacherLoadMore(page);
                    }
                } else {
                    loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_END);

                }

            }
        });


    }

    /**
     * Fetches one further page of the student's posts and appends it to myList. The parameter
     * shadows the page field, so requestedPage records the page actually sent.
     */
    private void initStudentLoadMore(int page) {
        // The generation is captured at send time so the reply can tell whether a reload happened
        // while it was in flight.
        final int generation = loadGeneration;
        final int requestedPage = page;

        HttpUtils.create(MyReleaseActivity.this).create(UserApi.class)
                .stuMyHistory(page, size)
                .enqueue(new Callback<Hs<SeekAllStudentBean>>() {
                    @Override
                    public void onResponse(Call<Hs<SeekAllStudentBean>> call, Response<Hs<SeekAllStudentBean>> response) {
                        // For example, if generation 3 was captured and a pull-to-refresh then
                        // raised loadGeneration to 4, this reply is discarded, so old rows are not
                        // appended to the fresh list.
                        if (generation != loadGeneration) {
                            return;
                        }
                        // A null body or bean throws inside this block, and the catch treats that
                        // like a network failure.
                        try {
                            if (response.body().getErrcode() == 0) {

                                myList.addAll(response.body().getBean().getContent());
                                loadMoreWrapper.notifyDataSetChanged();
                                loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                                // A page shorter than size marks the end. For example, with size
                                // 8, a reply of 5 rows sets isLoadMore false, while a full 8 keeps
                                // paging on.
                                if (response.body().getBean().getContent().size() < size) {

                                    isLoadMore = false;
                                }
                            } else {
                                Toast.makeText(MyReleaseActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // This rolls the page counter back and clears the loading state so the
                            // next scroll can retry the same page.
                            loadMoreFailed(generation, requestedPage);
                            if (downRefresh != null && downRefresh.isRefreshing()) {
                                downRefresh.setRefreshing(false);
                            }
                        }

                        // This stops the refresh spinner whichever branch ran above.
                        if (downRefresh != null && downRefresh.isRefreshing()) {
                            downRefresh.setRefreshing(false);
                        }

                    }

                    @Override
                    public void onFailure(Call<Hs<SeekAllStudentBean>> call, Throwable t) {
                        // Transport failures get the same rollback; loadMoreFailed ignores the
                        // call if a reload happened meanwhile.
                        loadMoreFailed(generation, requestedPage);
                        if (downRefresh != null && downRefresh.isRefreshing()) {
                            downRefresh.setRefreshing(false);
                        }

                    }
                });

    }

    /**
     * Same flow as initStudentLoadMore, but it calls the teacher history endpoint with the same
     * page and size.
     */
    private void initTeacherLoadMore(int page) {
        final int generation = loadGeneration;
        final int requestedPage = page;

        HttpUtils.create(MyReleaseActivity.this).create(UserApi.class)
                .teaMyHistory(page, size)
                .enqueue(new Callback<Hs<SeekAllStudentBean>>() {
                    @Override
                    public void onResponse(Call<Hs<SeekAllStudentBean>> call, Response<Hs<SeekAllStudentBean>> response) {
                        // This drops replies sent before the latest reload, so they cannot mix
                        // into the new list.
                        if (generation != loadGeneration) {
                            return;
                        }
                        try {
                            if (response.body().getErrcode() == 0) {

                                myList.addAll(response.body().getBean().getContent());
                                loadMoreWrapper.notifyDataSetChanged();
                                loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                                // A page shorter than size is the last one, so paging stops.
                                if (response.body().getBean().getContent().size() < size) {

                                    isLoadMore = false;
                                }
                            } else {
                                Toast.makeText(MyReleaseActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // This restores the page counter and load state for a retry on the
                            // next scroll.
                            loadMoreFailed(generation, requestedPage);
                            if (downRefresh != null && downRefresh.isRefreshing()) {
                                downRefresh.setRefreshing(false);
                            }
                        }

                        if (downRefresh != null && downRefresh.isRefreshing()) {
                            downRefresh.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onFailure(Call<Hs<SeekAllStudentBean>> call, Throwable t) {
                        loadMoreFailed(generation, requestedPage);
                        if (downRefresh != null && downRefresh.isRefreshing()) {
                            downRefresh.setRefreshing(false);
                        }

                    }
                });

    }


    /**
     * Builds the per-item action popup for the row at position; each action reads
     * myList.get(position) when tapped, not when the popup is built.
     */
    private void initDialog(final int position) {
        View view = LayoutInflater.from(this).inflate(R.layout.my_release_dialog, null);
        TextView rl_release = view.findViewById(R.id.rl_release);
        TextView tv_look_release = view.findViewById(R.id.tv_look_release);
        TextView seek_student = view.findViewById(R.id.seek_student);
        TextView btn_cancel = view.findViewById(R.id.btn_cancel);
        // The middle action's label reflects the item's current open flag, so the same button
        // offers the opposite state.
        if (myList.get(position).isIsopen()) {
            tv_look_release.setText("关闭发布");
        } else {
            tv_look_release.setText("开启发布");
        }
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With a background set, outside touches and back presses dismiss the popup because it is
        // outside-touchable and focusable.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // A fresh inflation of the activity layout is passed as the anchor view for bottom
        // placement.
        View parent = LayoutInflater.from(this).inflate(R.layout.activity_my_release, null);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        // This dims the whole activity window to half opacity while the popup is up.
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restoring opacity in the dismiss listener covers every way the popup closes,
                // whether by an action, cancel, or an outside tap.
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
        rl_release.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the exact value "Teacher" opens the student-seeking editor with the extra
                // teaching fields; every other identity opens the teacher-seeking editor.
                if (SPUtils.share().getString("identity").equals("Teacher")) {
                    Intent intent = new Intent(MyReleaseActivity.this, ReleaseSeekStudentActivity.class);
                    intent.putExtra("id", myList.get(position).getId());
                    intent.putExtra("title", myList.get(position).getTitle());
                    intent.putExtra("teaSubject", myList.get(position).getTeaSubject());
                    intent.putExtra("grade", myList.get(position).getGrade());
                    intent.putExtra("teaYear", myList.get(position).getTeaYear());
                    // Appending an empty string sends the charge standard as a String extra.
                    intent.putExtra("chargeStandard", myList.get(position).getChargeStandard() + "");
                    intent.putExtra("detail", myList.get(position).getDetail());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MyReleaseActivity.this, ReleaseSeekTeacherActivity.class);
                    intent.putExtra("id", myList.get(position).getId());
                    intent.putExtra("title", myList.get(position).getTitle());
                    intent.putExtra("teaSubject", myList.get(position).getTeaSubject());
                    intent.putExtra("grade", myList.get(position).getGrade());
                    intent.putExtra("detail", myList.get(position).getDetail());
                    startActivity(intent);
                }
                // The popup closes as soon as the editor starts; the list is reloaded when this
                // activity resumes.
                popupWindow.dismiss();
            }
        });
        // Toggles the post's open state on the server, then flips the local flag only after a
        // success code.
        tv_look_release.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SPUtils.share().getString("identity").equals("Teacher")) {
                    HttpUtils.create(MyReleaseActivity.this).create(UserApi.class)
                            .teaUpdateOpen(myList.get(position).getId())
                            .enqueue(new Callback<Hs>() {
                                @Override
                                public void onResponse(Call<Hs> call, Response<Hs> response) {
                                    try {
                                        if (response.body().getErrcode() == 0) {
                                            // The local flag is inverted and that single row is
                                            // rebound instead of refetching the list.
                                            if (myList.get(position).isIsopen()) {
                                                myList.get(position).setIsopen(false);
                                                loadMoreWrapper.notifyItemChanged(position);
                                            } else {
                                                myList.get(position).setIsopen(true);
                                                loadMoreWrapper.notifyItemChanged(position);
                                            }
                                        } else {
                                            Toast.makeText(MyReleaseActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {

                                    }
                                }

                                // A failed request leaves the item's flag unchanged and shows
                                // nothing.
                                @Override
                                public void onFailure(Call<Hs> call, Throwable t) {

                                }
                            });
                } else {
                    HttpUtils.create(MyReleaseActivity.this).create(UserApi.class)
                            .stuUpdateOpen(myList.get(position).getId())
                            .enqueue(new Callback<Hs>() {
                                @Override
                                public void onResponse(Call<Hs> call, Response<Hs> response) {
                                    try {
                                        if (response.body().getErrcode() == 0) {
                                            if (myList.get(position).isIsopen()) {
                                                myList.get(position).setIsopen(false);
                                                loadMoreWrapper.notifyItemChanged(position);
                                            } else {
                                                myList.get(position).setIsopen(true);
                                                loadMoreWrapper.notifyItemChanged(position);
                                            }
                                        } else {
                                            Toast.makeText(MyReleaseActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {

                                    }
                                }

                                @Override
                                public void onFailure(Call<Hs> call, Throwable t) {

                                }
                            });
                }
                // The popup is dismissed right after the request is queued, without waiting for
                // the reply.
                popupWindow.dismiss();
            }
        });
        seek_student.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation dialog is shown first, then the popup is closed, which also
                // restores window opacity.
                showDeleteDialog(position);
                popupWindow.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });


    }

    /**
     * Runs after onCreate and again on every return to this screen, so coming back from an editor
     * always reloads page 0.
     */
    @Override
    public void onResume() {
        super.onResume();
        // size must be set before the loader runs, because both the request and the end-of-list
        // check read it.
        size = 8;
        if (SPUtils.share().getString("identity").equals("Student")) {
            initStudentData();
        } else {
            initTeacherData();
        }
    }

    /**
     * The layout manager and wrapper are rebuilt over the same myList, so the loaded rows and
     * paging state are kept. The current adapter is kept so its delete listener stays attached.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The scroll listener and every callback read the loadMoreWrapper field when they run, so
        // after this swap they update the new wrapper. Android calls this only for configuration
        // changes the manifest declares as handled; otherwise the activity is recreated instead.
        super.onConfigurationChanged(newConfig);
        rlvSeek.setItemAnimator(null);
        rlvSeek.setLayoutManager(new MyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        if (myReleaseAdapter == null) {
            myReleaseAdapter = new MyReleaseAdapter(myList);
        }
        loadMoreWrapper = new LoadMoreWrapper(myReleaseAdapter);
        rlvSeek.setAdapter(loadMoreWrapper);
    }

    /**
     * Reloads the student's first page and makes it the new start for paging.
     */
    private void initStudentData() {
        isLoadMore = true;
        page = 0;
        // Bumping the generation before the new request marks every load-more still in flight as
        // stale.
        loadGeneration++;
        if (myList != null) {
            // The list is emptied and the view notified before the request, so old rows disappear
            // at once rather than when the reply arrives.
            myList.clear();
            loadMoreWrapper.notifyDataSetChanged();
        }
        HttpUtils.create(MyReleaseActivity.this).create(UserApi.class)
                .stuMyHistory(page, size)
                .enqueue(new Callback<Hs<SeekAllStudentBean>>() {
                    @Override
                    public void onResponse(Call<Hs<SeekAllStudentBean>> call, Response<Hs<SeekAllStudentBean>> response) {
                        try {
                            if (response.body().getErrcode() == 0) {
                                myList.addAll(response.body().getBean().getContent());
                                loadMoreWrapper.notifyDataSetChanged();
                                loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                                // myList was cleared before the request, so its size is this
                                // page's row count. For example, with size 8, a reply of 3 rows
                                // disables paging right away.
                                if (myList.size() < size) {
                                    isLoadMore = false;
                                }
                            } else {
                                Toast.makeText(MyReleaseActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // A malformed reply leaves the list empty and only stops the spinner.
                            if (downRefresh != null && downRefresh.isRefreshing()) {
                                downRefresh.setRefreshing(false);
                            }
                        }
                        if (downRefresh != null && downRefresh.isRefreshing()) {
                            downRefresh.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onFailure(Call<Hs<SeekAllStudentBean>> call, Throwable t) {
                        // On a transport failure the list stays empty, with no message shown.
                        if (downRefresh != null && downRefresh.isRefreshing()) {
                            downRefresh.setRefreshing(false);
                        }
                    }
                });

    }

    /**
     * Same reset and first-page load as initStudentData, using the teacher history endpoint.
     */
    private void initTeacherData() {
        isLoadMore = true;
        page = 0;
        loadGeneration++;
        if (myList != null) {
            myList.clear();
            loadMoreWrapper.notifyDataSetChanged();
        }
        HttpUtils.create(MyReleaseActivity.this).create(UserApi.class)
                .teaMyHistory(page, size)
                .enqueue(new Callback<Hs<SeekAllStudentBean>>() {
                    @Override
                    public void onResponse(Call<Hs<SeekAllStudentBean>> call, Response<Hs<SeekAllStudentBean>> response) {
                        try {
                            if (response.body().getErrcode() == 0) {
                                myList.addAll(response.body().getBean().getContent());
                                loadMoreWrapper.notifyDataSetChanged();
                                loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                                // This is the same end-of-list rule: fewer than size rows on page
                                // 0 means there are no more pages.
                                if (myList.size() < size) {
                                    isLoadMore = false;
                                }
                            } else {
                                Toast.makeText(MyReleaseActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            if (downRefresh != null && downRefresh.isRefreshing()) {
                                downRefresh.setRefreshing(false);
                            }
                        }
                        if (downRefresh != null && downRefresh.isRefreshing()) {
                            downRefresh.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onFailure(Call<Hs<SeekAllStudentBean>> call, Throwable t) {
                        if (downRefresh != null && downRefresh.isRefreshing()) {
                            downRefresh.setRefreshing(false);
                        }

                    }
                });

    }


    /**
     * Undoes the page advance made in onLoadMore, but only for the current generation, because a
     * reload has already set page to 0. For example, if page was 2 and the request for page 3
     * fails, page goes back to 2, and the next scroll asks for 3 again.
     */
    private void loadMoreFailed(int generation, int failedPage) {
        if (generation == loadGeneration) {
            page = failedPage - 1;
            // Leaving the LOADING state lets the next onLoadMore trigger a retry.
            loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
        }
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        finish();
    }

    // 删除发布
    private void showDeleteDialog(final int position) {
        // Shows a confirmation dialog that deletes the post at position on the server and then
        // removes it from the list.
        final AlertDialog mAlertDialog = new AlertDialog.Builder(this).create();//创建dialog
        View view = LayoutInflater
                .from(Utils.getContext()).inflate(
                        R.layout.seek_student_dialog, null, false);
        mAlertDialog.setView(view);
        // The background and size are changed after show(), so they replace the dialog window's
        // defaults: no frame, 240dp wide, centered.
        mAlertDialog.show();
        mAlertDialog.getWindow().setBackgroundDrawable(null);
        Window window = mAlertDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        int w = DensityUtil.dip2px(this, 240);
        lp.width = w;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

        // The buttons are looked up on the dialog window, which holds the custom view once the
        // dialog is shown.
        Button tv_confirm = (Button) window.findViewById(R.id.tv_confirm);
        Button tv_cancel = (Button) window.findViewById(R.id.tv_cancel);
        TextView tv_content = (TextView) window.findViewById(R.id.tv_content);
        tv_content.setText("确定发布删除");
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete endpoint follows the same "Teacher" check as the popup actions.
                if (SPUtils.share().getString("identity").equals("Teacher")) {
                    HttpUtils.create(MyReleaseActivity.this).create(UserApi.class)
                            .teaDelete(myList.get(position).getId())
                            .enqueue(new Callback<Hs>() {
                                @Override
                                public void onResponse(Call<Hs> call, Response<Hs> response) {
                                    try {
                                        if (response.body().getErrcode() == 0) {
                                            // After a success code, the row is removed from myList
                                            // and then from the view.
                                            myList.remove(position);
                                            loadMoreWrapper.notifyItemRemoved(position);
                                            // Rebinding from position onward refreshes the
                                            // following rows, whose positions moved down by one
                                            // and are passed to the delete listener. For example,
                                            // deleting row 2 of 5 rebinds from 2 with a count of
                                            // 4.
                                            loadMoreWrapper.notifyItemRangeChanged(position, myList.size());
                                        } else {
                                            Toast.makeText(MyReleaseActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                        // A missing body lands here and shows the failure toast
                                        // instead of crashing.
                                        Toast.makeText(MyReleaseActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFailure(Call<Hs> call, Throwable t) {
                                    Toast.makeText(MyReleaseActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                } else {
                    HttpUtils.create(MyReleaseActivity.this).create(UserApi.class)
                            .stuDelete(myList.get(position).getId())
                            .enqueue(new Callback<Hs>() {
                                @Override
                                public void onResponse(Call<Hs> call, Response<Hs> response) {
                                    try {
                                        if (response.body().getErrcode() == 0) {
                                            myList.remove(position);
                                            loadMoreWrapper.notifyItemRemoved(position);
                                            loadMoreWrapper.notifyItemRangeChanged(position, myList.size());
                                        } else {
                                            Toast.makeText(MyReleaseActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                        Toast.makeText(MyReleaseActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFailure(Call<Hs> call, Throwable t) {
                                    Toast.makeText(MyReleaseActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                                }
                            });

                }
                // The dialog closes once the request is queued; the reply alone decides whether
                // the row is removed.
                mAlertDialog.dismiss();
            }
        });
        // 设置手机物理按键监听事件
        mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            // 重写onKey方法
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning false leaves every key to the dialog's default handling, so the back
                // key still cancels it.
                return false;
            }
        });
        // 设置点击屏幕Dialog不消失
        mAlertDialog.setCanceledOnTouchOutside(false);
    }
}
