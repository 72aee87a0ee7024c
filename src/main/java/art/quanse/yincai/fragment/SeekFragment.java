/*
 * Shows a paged list of teachers when the saved identity is "Student" and of students for any
 * other identity, filtered by grade, subject and keyword, with pull-to-refresh and load-more on
 * scroll. The filter state lives in the text of tvClass and tvSubject, the text of etKeyword and
 * the isSearch flag, and every reload reads it again, turning the placeholder labels into empty
 * strings. initTeacherData and initStudentData reset page to 0, clear seekList and fetch the first
 * page. initTeacherLoadMore and initStudentLoadMore advance page and append, and loadMoreFailed
 * rolls page back when a request fails. isLoadMore gates paging and is switched off when a
 * response holds fewer than size items. The grade and subject options come from the myList call in
 * initData and feed the drop-down that initSelectPopup builds.
 */
package art.quanse.yincai.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.activity.FoundStudentActivity;
import art.quanse.yincai.activity.MyReleaseActivity;
import art.quanse.yincai.activity.ReleaseSeekStudentActivity;
import art.quanse.yincai.activity.ReleaseSeekTeacherActivity;
import art.quanse.yincai.activity.SAuthenticationActivity;
import art.quanse.yincai.activity.TAuthenticationActivity;
import art.quanse.yincai.activity.TSDetailedActivity;
import art.quanse.yincai.adapter.MyPopupWindowAdapter;
import art.quanse.yincai.adapter.SeekAdapter;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.api.bean.MyListBean;
import art.quanse.yincai.api.bean.SeekAllStudentBean;
import art.quanse.yincai.util.Check;
import art.quanse.yincai.util.DensityUtil;
import art.quanse.yincai.util.MyLinearLayoutManager;
import art.quanse.yincai.util.SPUtils;
import art.quanse.yincai.util.Utils;
import art.quanse.yincai.wrapper.EndlessRecyclerOnScrollListener;
import art.quanse.yincai.wrapper.LoadMoreWrapper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every request callback runs after the request returns and may arrive after onDestroyView, which
 * is why downRefresh and tvClass are null-checked in places.
 */
public class SeekFragment extends Fragment {

    /**
     * Bound by ButterKnife.bind in onCreateView; these views are usable only between that call and
     * unbinder.unbind() in onDestroyView.
     */
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.btn_authentication)
    Button btnAuthentication;
    @BindView(R.id.ll_no_authentication)
    LinearLayout llNoAuthentication;
    /**
     * The text of tvClass and tvSubject is the filter itself: the placeholder "年级" or "学科" means
     * no filter, and any other text is sent to the server as it is.
     */
    @BindView(R.id.tv_class)
    TextView tvClass;
    @BindView(R.id.iv_class)
    ImageView ivClass;
    @BindView(R.id.ll_class)
    LinearLayout llClass;
    @BindView(R.id.tv_subject)
    TextView tvSubject;
    @BindView(R.id.iv_subject)
    ImageView ivSubject;
    @BindView(R.id.ll_subject)
    LinearLayout llSubject;
    /**
     * The keyword is read again from this field on each request and is included only while
     * isSearch is true.
     */
    @BindView(R.id.et_keyword)
    EditText etKeyword;
    @BindView(R.id.rl_more)
    RelativeLayout rlMore;
    @BindView(R.id.rlv_seek)
    RecyclerView rlvSeek;
    @BindView(R.id.down_refresh)
    SwipeRefreshLayout downRefresh;
    /**
     * One popup serves both the grade and subject choices; initSelectPopup replaces it with a new
     * instance on every click.
     */
    private ListPopupWindow typeSelectPopup;
    /**
     * Holds whichever option list the current popup shows.
     */
    private MyPopupWindowAdapter adapter;
    /**
     * Created in onCreateView and filled by initData from the myList response; popup positions
     * index straight into these lists.
     */
    private List<String> classData;//年级数据
    private List<String> subjectData;//学科数据
    /**
     * Released in onDestroyView.
     */
    Unbinder unbinder;
    /**
     * The same list object is handed to SeekAdapter, so clear and addAll here change what the
     * adapter shows once loadMoreWrapper is notified; openDetail reads ids from it by position.
     */
    private ArrayList<SeekAllStudentBean.ContentBean> seekList = new ArrayList<>();
    private SeekAdapter seekAdapter;
    /**
     * The adapter actually set on rlvSeek, wrapping seekAdapter, so change notifications and the
     * LOADING, LOADING_COMPLETE and LOADING_END states go through it.
     */
    private LoadMoreWrapper loadMoreWrapper;
    /**
     * Zero-based page index: set to 0 by a fresh load, raised by onLoadMore before each load-more
     * request, and lowered again by loadMoreFailed. For example, after the first page page is 0, a
     * scroll asks for 1, and a failure puts it back to 0 so the next scroll asks for 1 again.
     */
    private int page = 0;
    /**
     * size starts at 8, the same page size onResume assigns, so early requests use it too.
     */
    private int size = 8;
    /**
     * Set true by each fresh load and false once a response is shorter than size; while false,
     * onLoadMore sends no request.
     */
    private boolean isLoadMore;
    /**
     * Set true by the search key, false by pull-to-refresh and setUserVisibleHint. Because the
     * keyword is read fresh each time, text typed after a search is used by later loads even
     * before search is pressed again.
     */
    private boolean isSearch;
    /**
     * Shared by the first SeekAdapter and the one built in onConfigurationChanged; the position
     * indexes seekList directly and the item's id goes out as the "id" extra with
     * FLAG_ACTIVITY_SINGLE_TOP.
     */
    private final SeekAdapter.OnItemClickListener openDetail = new SeekAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int i) {
            Intent intent = new Intent(getActivity(), TSDetailedActivity.class);
            intent.putExtra("id", seekList.get(i).getId());
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    };


    /**
     * Builds the list, wires the refresh, scroll and keyword listeners, sets the identity texts
     * and starts the option fetch. It loads no list page itself; the first page comes from
     * setUserVisibleHint, refresh, search or a filter pick.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.seek_fragment, container, false);
        // Must run before any bound view below is touched, or those fields are still null.
        unbinder = ButterKnife.bind(this, view);

        rlvSeek.setItemAnimator(null);
        rlvSeek.setLayoutManager(new MyLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        // seekAdapter reads seekList itself rather than a copy made here, so the callbacks below
        // only need to notify after changing it.
        seekAdapter = new SeekAdapter(seekList);
        loadMoreWrapper = new LoadMoreWrapper(seekAdapter);
        rlvSeek.setAdapter(loadMoreWrapper);
        // Refresh drops every filter: it reloads the unfiltered first page, resets both labels and
        // the keyword, and clears isSearch. The spinner is turned off in the load callbacks, on
        // success and on failure.
        downRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The identity "Student" searches teachers; any other stored value searches
                // students.
                if (SPUtils.share().getString("identity").equals("Student")) {
                    initTeacherData("", "", "");
                } else {
                    initStudentData("", "", "");
                }
                tvClass.setText("年级");
                tvSubject.setText("学科");
                etKeyword.setText("");
                isSearch = false;
                // Options are fetched again only if a list is empty, for example after myList
                // failed; initData clears both lists first, so the pair is always refilled
                // together.
                if (classData.isEmpty() || subjectData.isEmpty()) {
                    initData();
                }
            }
        });

        seekAdapter.setOnItemClickListener(openDetail);


        // The title and the not-authenticated prompt follow the same identity split as the
        // searches.
        if (SPUtils.share().getString("identity").equals("Student")) {
            tvTitle.setText("找老师");
            tvContent.setText("您目前没有认证。可以点击个人模块-认证 进行认证，认证后可立即寻找平台优质老师");
        } else {
            tvTitle.setText("找学生");
            tvContent.setText("您目前没有认证。可以点击个人模块-认证 进行认证，认证后可立即寻找平台优质学生");
        }


        // Load-more takes the current labels and, during a search, the current keyword, so further
        // pages keep the filter of the first page.
        rlvSeek.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                if (isLoadMore) {
                    loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING);
                    // Raised before the request, so after page 0 the request asks for page 1;
                    // loadMoreFailed undoes this step if the request does not succeed.
                    page++;
                    if (SPUtils.share().getString("identity").equals("Student")) {
                        String mClass = tvClass.getText().toString();
                        String mSubject = tvSubject.getText().toString();
                        // A placeholder label becomes an empty string, which the request sends as
                        // no grade filter.
                        if (mClass.equals("年级")) {
                            mClass = "";
                        }
                        if (mSubject.equals("学科")) {
                            mSubject = "";
                        }
                        if (isSearch) {
                            initTeacherLoadMore(mClass, mSubject, page, etKeyword.getText().toString().trim());
                        } else {
                            initTeacherLoadMore(mClass, mSubject, page, "");
                        }

                    } else {
                        String mClass = tvClass.getText().toString();
                        String mSubject = tvSubject.getText().toString();
                        if (mClass.equals("年级")) {
                            mClass = "";
                        }
                        if (mSubject.equals("学科")) {
                            mSubject = "";
                        }

                        if (isSearch) {
                            initStudentLoadMore(mClass, mSubject, page, etKeyword.getText().toString().trim());
                        } else {
                            initStudentLoadMore(mClass, mSubject, page, "");
                        }
                    }
                } else {
                    // With paging off, the wrapper only shows its end state; page is left
                    // unchanged and nothing is sent.
                    loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_END);
                }
            }
        });
        // Both lists must exist before initData runs, because its callback appends to them and the
        // refresh listener calls isEmpty on them.
        classData = new ArrayList<>();
        subjectData = new ArrayList<>();
        initData();
        // Runs a search with the current grade, subject and keyword, starting again from page 0.
        etKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Hardware Enter arrives with action id 0, the same value as
                // IME_ACTION_UNSPECIFIED, together with a key event; the soft keyboard's search
                // action arrives with a null event.
                if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //隐藏软键盘
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN,
                                InputMethodManager.HIDE_NOT_ALWAYS);
                        // Keeps the keyword in effect for later filter picks and load-more pages
                        // until a refresh or visibility reset clears it.
                        isSearch = true;
                        String mClass = tvClass.getText().toString();
                        String mSubject = tvSubject.getText().toString();
                        if (mClass.equals("年级")) {
                            mClass = "";
                        }
                        if (mSubject.equals("学科")) {
                            mSubject = "";
                        }
                        if (SPUtils.share().getString("identity").equals("Student")) {
                            initTeacherData(mClass, mSubject, etKeyword.getText().toString().trim());
                        } else {
                            initStudentData(mClass, mSubject, etKeyword.getText().toString().trim());
                        }

                    }
                }
                // Returning false leaves the action unconsumed, so default editor handling still
                // runs.
                return false;
            }
        });
        return view;
    }


    /**
     * Clears both option lists at once and refills them when myList answers; until then an opened
     * popup shows nothing.
     */
    private void initData() {
        if (classData != null) {
            classData.clear();
        }
        if (subjectData != null) {
            subjectData.clear();
        }
        // The request runs asynchronously, and Retrofit delivers the callback on the Android main
        // thread.
        HttpUtils.create(Utils.getContext()).create(UserApi.class).myList()
                .enqueue(new Callback<Hs<MyListBean>>() {
                    @Override
                    public void onResponse(Call<Hs<MyListBean>> call, Response<Hs<MyListBean>> response) {
                        try {
                            // A null body or bean throws inside the try. The catch absorbs it and
                            // shows a message.
                            if (response.body().getErrcode() == 0) {
                                // Options keep the server's order, and popup positions map onto
                                // them one to one.
                                classData.addAll(response.body().getBean().getGrade());
                                subjectData.addAll(response.body().getBean().getSubject());

                            } else {
                                Toast.makeText(getActivity(), response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // On any failure both lists stay empty, so the next pull-to-refresh
                            // fetches them again.
                            Toast.makeText(Utils.getContext(), "加载失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<Hs<MyListBean>> call, Throwable t) {
                        Toast.makeText(Utils.getContext(), "加载失败", Toast.LENGTH_SHORT).show();
                    }
                });

    }


    /**
     * The page argument is the field value that onLoadMore has just raised. Here the returned
     * page's own length is compared with size, because seekList already holds earlier pages; with
     * size 8, a page of 3 items turns paging off.
     */
    private void initTeacherLoadMore(String myClass, String mySubject, int page, String str) {
        HttpUtils.create(Utils.getContext()).create(UserApi.class).seekAllTeacher(str, myClass, mySubject, page, size).enqueue(new Callback<Hs<SeekAllStudentBean>>() {
            @Override
            public void onResponse(Call<Hs<SeekAllStudentBean>> call, Response<Hs<SeekAllStudentBean>> response) {
                try {
                    // A non-zero errcode counts as a failure: page is rolled back and the server
                    // message is shown.
                    if (response.body().getErrcode() == 0) {
                        seekList.addAll(response.body().getBean().getContent());
                        loadMoreWrapper.notifyDataSetChanged();
                        loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                        if (response.body().getBean().getContent().size() < size) {
                            isLoadMore = false;
                        }
                    } else {
                        loadMoreFailed();
                        Toast.makeText(getActivity(), response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A missing body or bean ends up here and is handled like a failed load.
                    loadMoreFailed();
                    if (downRefresh != null && downRefresh.isRefreshing()) {
                        downRefresh.setRefreshing(false);
                    }
                }

                // Clears the spinner on every response path; the isRefreshing guard makes the
                // repeated call after the catch harmless.
                if (downRefresh != null && downRefresh.isRefreshing()) {
                    downRefresh.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Call<Hs<SeekAllStudentBean>> call, Throwable t) {
                // A network failure rolls back page so the next scroll asks for the same page
                // again.
                loadMoreFailed();
                if (downRefresh != null && downRefresh.isRefreshing()) {
                    downRefresh.setRefreshing(false);
                }

            }
        });
    }

    /**
     * Undoes onLoadMore's page++ and puts the wrapper back to LOADING_COMPLETE so another scroll
     * can trigger; isLoadMore is untouched, so paging stays on. For example, a failed request for
     * page 2 leaves page at 1, and the next scroll asks for 2 again.
     */
    private void loadMoreFailed() {
        page--;
        loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
    }


    /**
     * Works like initTeacherLoadMore with seekAllStudent: it appends one page, rolls back on
     * failure and compares the page's own length with size.
     */
    private void initStudentLoadMore(String myClass, String mySubject, int page, String str) {
        HttpUtils.create(Utils.getContext()).create(UserApi.class).seekAllStudent(str, myClass, mySubject, page, size).enqueue(new Callback<Hs<SeekAllStudentBean>>() {
            @Override
            public void onResponse(Call<Hs<SeekAllStudentBean>> call, Response<Hs<SeekAllStudentBean>> response) {
                try {
                    if (response.body().getErrcode() == 0) {
                        seekList.addAll(response.body().getBean().getContent());
                        loadMoreWrapper.notifyDataSetChanged();
                        loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                        if (response.body().getBean().getContent().size() < size) {
                            isLoadMore = false;
                        }
                    } else {
                        loadMoreFailed();
                        Toast.makeText(getActivity(), response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    loadMoreFailed();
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
                loadMoreFailed();
                if (downRefresh != null && downRefresh.isRefreshing()) {
                    downRefresh.setRefreshing(false);
                }

            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Puts the page size back to 8 on each resume; no other line here changes size.
        size = 8;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        rlvSeek.setItemAnimator(null);
        rlvSeek.setLayoutManager(new MyLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        seekAdapter = new SeekAdapter(seekList);
        // The new adapter gets the same item handler, so tapping still opens the detail screen.
        seekAdapter.setOnItemClickListener(openDetail);
        loadMoreWrapper = new LoadMoreWrapper(seekAdapter);
        rlvSeek.setAdapter(loadMoreWrapper);
    }

    /**
     * Paging resets and the list is cleared before the request is sent. The wrapper is told at
     * once that the list is empty, and again in onResponse.
     */
    private void initTeacherData(String mClass, String mSubject, String str) {
        // A new filter starts with paging enabled again, whatever the previous query ended with.
        isLoadMore = true;
        page = 0;
        if (seekList != null) {
            seekList.clear();
            if (loadMoreWrapper != null) {
                loadMoreWrapper.notifyDataSetChanged();
            }
        }
        // Sends page 0 with the current size, passing the keyword first, then grade, then subject.
        HttpUtils.create(Utils.getContext()).create(UserApi.class).seekAllTeacher(str, mClass, mSubject, page, size).enqueue(new Callback<Hs<SeekAllStudentBean>>() {
            @Override
            public void onResponse(Call<Hs<SeekAllStudentBean>> call, Response<Hs<SeekAllStudentBean>> response) {
                try {
                    if (response.body().getErrcode() == 0) {
                        seekList.addAll(response.body().getBean().getContent());
                        loadMoreWrapper.notifyDataSetChanged();
                        loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                        // Right after a reset the list holds only this first page, so its size is
                        // compared with size. With size 8, a first page of 5 items turns paging
                        // off and the next scroll only shows LOADING_END.
                        if (seekList.size() < size) {
                            isLoadMore = false;
                        }
                    } else {
                        // On an error code the list stays empty while page stays 0 and isLoadMore
                        // stays true, so a later load-more asks for page 1.
                        Toast.makeText(getActivity(), response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A missing body or bean lands here: nothing is appended, and only the spinner
                    // is cleared.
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
                // On network failure the list stays cleared and paging stays enabled.
                if (downRefresh != null && downRefresh.isRefreshing()) {
                    downRefresh.setRefreshing(false);
                }

            }
        });
    }


    /**
     * Works like initTeacherData with seekAllStudent: paging and the list are reset before
     * sending, and the first page's length decides isLoadMore.
     */
    private void initStudentData(String mClass, String mSubject, String str) {
        isLoadMore = true;
        page = 0;
        if (seekList != null) {
            seekList.clear();
            if (loadMoreWrapper != null) {
                loadMoreWrapper.notifyDataSetChanged();
            }
        }
        HttpUtils.create(Utils.getContext()).create(UserApi.class).seekAllStudent(str, mClass, mSubject, page, size).enqueue(new Callback<Hs<SeekAllStudentBean>>() {
            @Override
            public void onResponse(Call<Hs<SeekAllStudentBean>> call, Response<Hs<SeekAllStudentBean>> response) {
                try {
                    if (response.body().getErrcode() == 0) {
                        seekList.addAll(response.body().getBean().getContent());
                        loadMoreWrapper.notifyDataSetChanged();
                        loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                        // seekList holds only this first page here: 8 items with size 8 keep
                        // paging on, while 0 to 7 items turn it off.
                        if (seekList.size() < size) {
                            isLoadMore = false;
                        }
                    } else {
                        // An error code leaves the cleared list empty while paging stays enabled.
                        Toast.makeText(getActivity(), response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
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
                // A network failure only stops the spinner; the list stays cleared.
                if (downRefresh != null && downRefresh.isRefreshing()) {
                    downRefresh.setRefreshing(false);
                }


            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // ButterKnife's unbind sets the bound fields to null, which is why later callbacks check
        // downRefresh and setUserVisibleHint checks tvClass.
        unbinder.unbind();
    }

    /**
     * One handler for all four clickable views, chosen by view id.
     */
    @OnClick({R.id.btn_authentication, R.id.ll_class, R.id.ll_subject, R.id.rl_more})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_authentication:
                // A click is dropped whenever Check.isFastClick() returns false.
                if (!Check.isFastClick()) {
                    return;
                }
                // The authentication screen follows the same identity split as the search.
                if (SPUtils.share().getString("identity").equals("Student")) {
                    startActivity(new Intent(getActivity(), SAuthenticationActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), TAuthenticationActivity.class));
                }

                break;
            case R.id.rl_more:
                initDialog();
                break;
            case R.id.ll_class:
                // The arrow icon changes while the popup is open; the popup's dismiss listener
                // sets it back.
                ivClass.setBackgroundResource(R.mipmap.due_triangle);
                // The popup is rebuilt from the current classData, so options that arrived after
                // an earlier opening show up.
                initSelectPopup("class");
                if (typeSelectPopup != null && !typeSelectPopup.isShowing()) {
                    // setDropDownGravity exists only from API 19 (KITKAT), so older devices keep
                    // the default gravity.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        typeSelectPopup.setDropDownGravity(Gravity.RIGHT);
                    }
                    typeSelectPopup.setAnchorView(llClass);
                    // Right gravity plus a 75dp shift to the left, converted to pixels, places the
                    // drop-down under the anchor.
                    typeSelectPopup.setHorizontalOffset(-DensityUtil.dip2px(Utils.getContext(), 75));
                    typeSelectPopup.show();
                }
                break;
            case R.id.ll_subject:
                ivSubject.setBackgroundResource(R.mipmap.due_triangle);
                // Same as the grade branch, with subjectData and the subject arrow.
                initSelectPopup("subject");
                if (typeSelectPopup != null && !typeSelectPopup.isShowing()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        typeSelectPopup.setDropDownGravity(Gravity.RIGHT);
                    }
                    typeSelectPopup.setAnchorView(llSubject);
                    typeSelectPopup.setHorizontalOffset(-DensityUtil.dip2px(Utils.getContext(), 75));
                    typeSelectPopup.show();
                }
                break;
        }
    }


    /**
     * Shows a full-width panel at the bottom with publish, my-posts, found-people and cancel
     * actions, dimming the activity window to alpha 0.5 while it is open.
     */
    private void initDialog() {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.seek_more, null);
        RelativeLayout rlRelease = view.findViewById(R.id.rl_release);
        TextView tv_content = view.findViewById(R.id.tv_content);
        TextView tv_describe = view.findViewById(R.id.tv_describe);
        TextView tvLookRelease = view.findViewById(R.id.tv_look_release);
        TextView seekStudent = view.findViewById(R.id.seek_student);
        TextView btnCancel = view.findViewById(R.id.btn_cancel);
        // Only the texts change with identity here; the publish action chooses its screen again
        // when clicked.
        if (SPUtils.share().getString("identity").equals("Student")) {
            tv_content.setText("发布找老师信息");
            tv_describe.setText("(匹配后，平台教师会联系您)");
            seekStudent.setText("查看已找到的老师");
        } else {
            tv_content.setText("发布找学生信息");
            tv_describe.setText("(匹配后，平台学员会联系您)");
            seekStudent.setText("查看已找到的学生");
        }
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        popupWindow.setOutsideTouchable(true);
        // Focusable and outside-touchable with a transparent background, so a touch outside or
        // Back closes it and runs the dismiss listener.
        popupWindow.setFocusable(true);
        //为PopupWindow弹窗设置外部区域透明度
        View parent = LayoutInflater.from(getActivity()).inflate(R.layout.seek_fragment, null);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        // The same attributes object is kept so that the dismiss listener can set alpha back to 1
        // on it.
        final WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        params.alpha = 0.5f;
        getActivity().getWindow().setAttributes(params);
        //设置弹窗销毁时的监听，用于让Activity透明度还原
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params.alpha = 1f;
                getActivity().getWindow().setAttributes(params);
            }
        });
        //发布按钮
        rlRelease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SPUtils.share().getString("identity").equals("Student")) {
                    startActivity(new Intent(getActivity(), ReleaseSeekTeacherActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), ReleaseSeekStudentActivity.class));
                }

                // Each action dismisses after starting its screen, and that dismissal restores the
                // window alpha.
                popupWindow.dismiss();
            }
        });

        tvLookRelease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), MyReleaseActivity.class));
                popupWindow.dismiss();
            }
        });

        // Both identities open FoundStudentActivity; only the label set above differs.
        seekStudent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), FoundStudentActivity.class));
                popupWindow.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * The data goes back to an unfiltered first page here. The grade and subject labels, the
     * keyword and isSearch are reset to match, so later load-more calls stay unfiltered.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs only when the page becomes visible; turning invisible changes nothing.
        if (isVisibleToUser) {
            if (SPUtils.share().getString("identity").equals("Student")) {
                initTeacherData("", "", "");
            } else {
                initStudentData("", "", "");
            }
            // This method can run while the views are not bound, before onCreateView or after
            // onDestroyView; the labels are skipped then, and init*Data checks loadMoreWrapper for
            // null for the same reason.
            if (tvClass != null) {
                tvClass.setText("年级");
                tvSubject.setText("学科");
                etKeyword.setText("");
            }
            isSearch = false;
        }
    }


    /**
     * "class" selects the grade list; any other string selects the subject list. The popup is
     * 100dp wide, 191dp high and modal.
     */
    private void initSelectPopup(final String select) {
        if (select.equals("class")) {
            adapter = new MyPopupWindowAdapter(getActivity(), classData);
        } else {
            adapter = new MyPopupWindowAdapter(getActivity(), subjectData);
        }
        typeSelectPopup = new ListPopupWindow(getActivity());
        typeSelectPopup.setAdapter(adapter);
        Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.bg_corner);
        typeSelectPopup.setBackgroundDrawable(drawable);
        typeSelectPopup.setWidth(DensityUtil.dip2px(getActivity(), 100));
        typeSelectPopup.setHeight(DensityUtil.dip2px(getActivity(), 191));
        typeSelectPopup.setModal(true);
        // Both arrows are reset because this listener does not know which filter opened the popup.
        typeSelectPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivClass.setBackgroundResource(R.mipmap.triangle);
                ivSubject.setBackgroundResource(R.mipmap.triangle);
            }
        });
        typeSelectPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes the same list the adapter shows; the "全部" entry puts the
                // placeholder label back, which means no filter.
                if (select.equals("class")) {
                    final String value = classData.get(i);
                    if (value.equals("全部")) {
                        tvClass.setText("年级");
                    } else {
                        tvClass.setText(value);
                    }
                    ivClass.setBackgroundResource(R.mipmap.triangle);
                } else {
                    final String value = subjectData.get(i);
                    if (value.equals("全部")) {
                        tvSubject.setText("学科");
                    } else {
                        tvSubject.setText(value);
                    }
                    ivSubject.setBackgroundResource(R.mipmap.triangle);
                }

                // Both labels are read after the update, so a pick keeps the other filter;
                // choosing a subject while a grade is set sends both.
                String mClass = tvClass.getText().toString();
                String mSubject = tvSubject.getText().toString();
                if (mClass.equals("年级")) {
                    mClass = "";
                }
                if (mSubject.equals("学科")) {
                    mSubject = "";
                }

                // A pick always restarts at page 0 with the combined filter, and the keyword is
                // added only during a search.
                if (SPUtils.share().getString("identity").equals("Student")) {
                    if (isSearch) {
                        initTeacherData(mClass, mSubject, etKeyword.getText().toString().trim());
                    } else {
                        initTeacherData(mClass, mSubject, "");
                    }

                } else {
                    if (isSearch) {
                        initStudentData(mClass, mSubject, etKeyword.getText().toString().trim());

                    } else {
                        initStudentData(mClass, mSubject, "");

                    }

                }

                // Dismissing runs the listener above, which puts the arrow icons back.
                typeSelectPopup.dismiss();

            }
        });


    }
}
