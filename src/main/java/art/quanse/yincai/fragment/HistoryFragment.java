/*
 * Shows a two-column, paged list of class entries fetched from the server, with pull-to-refresh,
 * scroll-triggered paging, deletion through a confirm dialog, and a courseware upload flow.
 * initData resets paging and loads page 0. The scroll listener raises page and calls initLoadMore
 * to append, and loadMoreFailed rolls the page back when an append fails. These steps share the
 * data list that the adapter renders, along with the page, size and isLoadMore fields. For a
 * Teacher whose entry has no courseware, a tapped item opens a document picker; onActivityResult
 * then gets a signed upload target, putFile sends the file and saves its URL on the entry, and the
 * list is reloaded.
 */
package art.quanse.yincai.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.activity.CoursewareUrlsActivity;
import art.quanse.yincai.adapter.WholeAdapter;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.api.bean.IndexBean;
import art.quanse.yincai.api.bean.SignResult;
import art.quanse.yincai.api.from.CoursewearUrlForm;
import art.quanse.yincai.util.Check;
import art.quanse.yincai.util.DensityUtil;
import art.quanse.yincai.util.FileUtil;
import art.quanse.yincai.util.SPUtils;
import art.quanse.yincai.util.TICManager;
import art.quanse.yincai.util.TICSDKDemoApp;
import art.quanse.yincai.util.Utils;
import art.quanse.yincai.util.WaitDialog;
import art.quanse.yincai.wrapper.EndlessRecyclerOnScrollListener;
import art.quanse.yincai.wrapper.LoadMoreWrapper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HistoryFragment extends Fragment implements TICManager.TICIMStatusListener {

    @BindView(R.id.historyRecyclerView)
    RecyclerView historyRecyclerView;
    Unbinder unbinder;
    @BindView(R.id.down_refresh)
    SwipeRefreshLayout downRefresh;
    /**
     * The one list the adapter shows; it is cleared and refilled in place, never reassigned, so
     * adapters rebuilt on a configuration change keep rendering the same items.
     */
    private ArrayList<IndexBean.TableBean.ContentBean> data = new ArrayList<>();
    private WholeAdapter wholeAdapter;
    //是否加载更多
    private boolean isLoadMore;
    /**
     * Wraps wholeAdapter and carries the load state (LOADING, LOADING_COMPLETE, LOADING_END); it
     * is the adapter set on the RecyclerView, so every change notification goes through it.
     */
    private LoadMoreWrapper loadMoreWrapper;
    /**
     * Zero-based index of the last page requested; initData resets it to 0 and onLoadMore raises
     * it by one before each append request.
     */
    private int page = 0;
    /**
     * Page size sent with every request. It stays 0 until onResume sets it to 8, and a page
     * shorter than it ends paging.
     */
    private int size;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.history_fragment, container, false);
        // ButterKnife fills the @BindView fields from this view; the unbind in onDestroyView
        // releases them again.
        unbinder = ButterKnife.bind(this, view);
        // This registration is paired with removeIMStatusListener in onDestroyView.
        mTicManager = ((TICSDKDemoApp) getActivity().getApplication()).getTICManager();
        mTicManager.addIMStatusListener(this);
        // Two columns laid out vertically; onConfigurationChanged rebuilds the same setup.
        historyRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2, LinearLayoutManager.VERTICAL, false));
        wholeAdapter = new WholeAdapter(data);
        loadMoreWrapper = new LoadMoreWrapper(wholeAdapter);
        historyRecyclerView.setAdapter(loadMoreWrapper);
        downRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts from page 0; initData's callbacks turn the spinner off
                // once any answer or failure arrives.
                initData();
            }
        });
        historyRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                // The wrapper gets LOADING before a fetch and LOADING_END when paging has
                // stopped; a successful fetch sets LOADING_COMPLETE. The page number is raised
                // before the request is sent.
                if (isLoadMore) {
                    loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING);
                    page++;
                    initLoadMore(page);
                } else {
                    loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_END);
                }
            }
        });
        return view;
    }

    /**
     * Confirms and deletes the entry at position. The position is captured when the dialog opens
     * and used again when the delete answer arrives.
     */
    private void showDeleteDialog(int position) {
        AlertDialog mAlertDialog = new AlertDialog.Builder(getActivity()).create();
        View view = LayoutInflater.from(Utils.getContext()).inflate(R.layout.delete_class_dialog, null, false);
        mAlertDialog.setView(view);
        mAlertDialog.show();
        mAlertDialog.getWindow().setBackgroundDrawable(null);

        Window window = mAlertDialog.getWindow();
        //得到当前窗口的LayoutParams
        WindowManager.LayoutParams lp = window.getAttributes();
        // The dialog is 240 dp wide, converted to pixels by DensityUtil, with its height wrapping
        // the content and centred both ways.
        int width = DensityUtil.dip2px(getActivity(), 240);
        lp.width = width;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        window.setAttributes(lp);
        // The buttons come from the inflated delete_class_dialog layout, looked up through the
        // dialog window.
        Button tv_confirm = (Button) window.findViewById(R.id.tv_confirm);
        Button tv_cancel = (Button) window.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAlertDialog.dismiss();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed right after this request is queued, so the answer is
                // handled with no dialog shown.
                HttpUtils.create(getActivity()).create(UserApi.class).deleteBigTimetable(data.get(position).getId()).enqueue(new Callback<Hs>() {
                    @Override
                    public void onResponse(Call<Hs> call, Response<Hs> response) {
                        try {
                            // A null body, which Retrofit gives for an unsuccessful HTTP status,
                            // throws here and lands in the catch with the failure toast.
                            if (response.body().getErrcode() == 0) {
                                data.remove(position);
                                // The range change rebinds the rows from position onward so they
                                // pick up their new indexes. Example: deleting row 2 of 6 leaves 5
                                // rows, and the rows that were 3 to 5 are rebound as 2 to 4.
                                loadMoreWrapper.notifyItemRemoved(position);
                                loadMoreWrapper.notifyItemRangeChanged(position, data.size());
                            } else {
                                Toast.makeText(getActivity(), response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(Utils.getContext(), "删除失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<Hs> call, Throwable t) {
                        Toast.makeText(Utils.getContext(), "删除失败", Toast.LENGTH_SHORT).show();
                    }
                });
                mAlertDialog.dismiss();
            }
        });
        mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning false leaves key events such as Back to the dialog's default handling,
                // while taps outside are blocked below.
                return false;
            }
        });
        mAlertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Fetches one more page and appends it. The page parameter is final for the callbacks, so a
     * failure reports the page that was requested, not the field's current value.
     */
    private void initLoadMore(final int page) {
        HttpUtils.create(getActivity()).create(UserApi.class).index(3, page, size).enqueue(new Callback<Hs<IndexBean>>() {
            @Override
            public void onResponse(Call<Hs<IndexBean>> call, Response<Hs<IndexBean>> response) {
                try {
                    if (response.body().getErrcode() == 0) {
                        // Appended after the existing rows; with size 8, page 2 adds rows 16 to
                        // 23.
                        data.addAll(response.body().getBean().getTable().getContent());
                        loadMoreWrapper.notifyDataSetChanged();
                        loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                        // A short page is the last one. For example, 5 items with size 8 sets
                        // isLoadMore to false, and the next scroll shows LOADING_END instead of
                        // sending a request.
                        if (response.body().getBean().getTable().getContent().size() < size) {
                            isLoadMore = false;
                        }
                    } else {
                        // A server error rolls the page back, so the next scroll asks for the same
                        // page again.
                        loadMoreFailed(page);
                        Toast.makeText(getActivity(), response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    loadMoreFailed(page);
                    if (downRefresh != null && downRefresh.isRefreshing()) {
                        downRefresh.setRefreshing(false);
                    }
                }
                // The refresh spinner is stopped after every answer, whether or not it parsed.
                if (downRefresh != null && downRefresh.isRefreshing()) {
                    downRefresh.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Call<Hs<IndexBean>> call, Throwable t) {
                loadMoreFailed(page);
                if (downRefresh != null && downRefresh.isRefreshing()) {
                    downRefresh.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Undoes the page++ from onLoadMore, but only if page has not moved since. If page 3 fails
     * while page is still 3, page becomes 2. If initData has reset page to 0 in the meantime, page
     * stays 0. The state goes back to LOADING_COMPLETE so scrolling can retry.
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
        // The grid, the adapter and the wrapper are rebuilt over the same data list. The new
        // WholeAdapter gets its click listeners right away.
        historyRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2, LinearLayoutManager.VERTICAL, false));
        wholeAdapter = new WholeAdapter(data);
        loadMoreWrapper = new LoadMoreWrapper(wholeAdapter);
        historyRecyclerView.setAdapter(loadMoreWrapper);
        setAdapterListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Size is fixed before the first request. Every resume reloads page 0 and reattaches the
        // adapter listeners, including the return from the picker or from CoursewareUrlsActivity.
        size = 8;
        initData();
        setAdapterListeners();
    }

    /**
     * Attaches the item click handlers to the current wholeAdapter; a new adapter has none until
     * this runs again.
     */
    private void setAdapterListeners() {
        wholeAdapter.setOnCoursewareListener(new WholeAdapter.OnCoursewareListener() {
            @Override
            public void onCoursewareClick(View view, int position) {
                // The click goes on only when Check.isFastClick() returns true; otherwise it is
                // ignored.
                if (!Check.isFastClick()) {
                    return;
                }
                // A Teacher whose entry has no courseware URLs (null or empty) is sent to pick a
                // file to upload. Every other case opens CoursewareUrlsActivity for the entry.
                if (SPUtils.share().getString("identity").equals("Teacher")) {
                    if (data.get(position).getCoursewareUrls() == null || data.get(position).getCoursewareUrls().size() == 0) {
                        String[] mimeTypes = {"application/pdf", "application/vnd.ms-powerpoint", "application/vnd.openxmlformats-officedocument.presentationml.presentation", "application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"};
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("*/*");
                        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                        // Request code 1 is the code onActivityResult checks for.
                        startActivityForResult(intent, 1);
                        // The entry id is kept in a field so the URL can be saved on this entry
                        // after the upload finishes.
                        id = data.get(position).getId();
                    } else {
                        Intent intent = new Intent(getActivity(), CoursewareUrlsActivity.class);
                        Bundle bundle = new Bundle();
                        // The whole entry is passed under the key "data".
                        bundle.putSerializable("data", (Serializable) data.get(position));
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(getActivity(), CoursewareUrlsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", (Serializable) data.get(position));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        wholeAdapter.setOnDeleteClassListener(new WholeAdapter.OnDeleteClassListener() {
            @Override
            public void onDeleteClassClick(View view, int position) {
                showDeleteDialog(position);
            }
        });
    }

    /**
     * Reloads the list from page 0. It re-enables paging, resets page, and replaces the contents
     * with the first page.
     */
    private void initData() {
        isLoadMore = true;
        page = 0;
        if (data != null) {
            // The list is emptied before the request, so a failed request leaves it empty. It is
            // emptied again when the answer arrives, so two reloads in flight do not both append.
            data.clear();
            loadMoreWrapper.notifyDataSetChanged();
        }
        // Uses the page field, which was just set to 0.
        HttpUtils.create(getActivity()).create(UserApi.class).index(3, page, size).enqueue(new Callback<Hs<IndexBean>>() {
            @Override
            public void onResponse(Call<Hs<IndexBean>> call, Response<Hs<IndexBean>> response) {
                try {
                    if (response.body().getErrcode() == 0) {
                        data.clear();
                        data.addAll(response.body().getBean().getTable().getContent());
                        loadMoreWrapper.notifyDataSetChanged();
                        loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                        // Compares the whole list, which now holds only the first page; for
                        // example, 3 items with size 8 disables paging at once.
                        if (data.size() < size) {
                            isLoadMore = false;
                        }
                    } else {
                        // Shows the server's message; the refresh spinner is still stopped below.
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
            public void onFailure(Call<Hs<IndexBean>> call, Throwable t) {
                if (downRefresh != null && downRefresh.isRefreshing()) {
                    downRefresh.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound views and the status listener registered in onCreateView. The
        // callbacks check downRefresh for null because unbinding clears the bound fields.
        unbinder.unbind();
        mTicManager.removeIMStatusListener(this);
    }

    @Override
    public void onTICForceOffline() {

    }

    @Override
    public void onTICUserSigExpired() {
        // Shown as a toast and appended to the log on the UI thread.
        postToast("用户签名已过期！", true);
    }

    /**
     * Logs msg without showing a toast.
     */
    protected void postToast(String msg) {
        postToast(msg, false);
    }

    protected void postToast(final String msg, final boolean toast) {
        // Status callbacks may arrive off the main thread, so the toast is posted to the UI
        // thread. A fragment that is no longer attached drops it.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With toast false, the message goes only to the log.
                if (toast) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
                addLog(msg);
            }
        });
    }

    protected void addLog(String logs) {
        // Each message is appended after a CRLF; nothing here ever clears logMsg.
        logMsg += "\r\n" + logs;
    }

    protected static final String USER_ID = "USER_ID";
    protected static final String USER_SIG = "USER_SIG";
    protected static final String USER_ROOM = "USER_ROOM";

    protected TICManager mTicManager;
    String logMsg = "";
    /**
     * The upload progress dialog, shared by onActivityResult and putFile so that whichever step
     * ends the upload can dismiss it.
     */
    private WaitDialog waitDialog;
    /**
     * Id of the entry chosen for upload, set when the picker is opened.
     */
    private long id;
    /**
     * Full URL of the uploaded file, https plus path from the signing answer; the last step saves
     * it on the entry.
     */
    private String filePicPath;

    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the courseware picker with RESULT_OK are handled; cancelling the
        // picker does nothing.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            if (uri != null) {
                String path = getPath(uri);
                // A Uri that cannot be turned into a file path, or a path whose file does not
                // exist, ends the flow with no message.
                if (path == null) {
                    return;
                }
                File file = new File(path);
                if (file.exists()) {
                    final String upLoadFilePath = file.toString();
                    final String fileName = file.getName();
                    Log.e("TAG", fileName);
                    // The extension is taken after the last dot and compared ignoring case. A
                    // path with no dot gives index -1, so the whole path is compared and rejected.
                    int index = upLoadFilePath.lastIndexOf(".");
                    String fileType = upLoadFilePath.substring(index + 1, upLoadFilePath.length());
                    // Example: "lesson.PPTX" gives "PPTX" and is accepted, while "notes.txt" gives
                    // "txt" and is rejected with a toast.
                    if (fileType.equalsIgnoreCase("docx") || fileType.equalsIgnoreCase("doc") || fileType.equalsIgnoreCase("ppt") || fileType.equalsIgnoreCase("pdf") || fileType.equalsIgnoreCase("pptx")) {
                        // The dialog cannot be cancelled, so it stays until an upload step
                        // dismisses it.
                        waitDialog = new WaitDialog(getActivity());
                        waitDialog.setContent("正在上传...");
                        waitDialog.setCanceledOnTouchOutside(false);
                        waitDialog.setCancelable(false);
                        waitDialog.show();
                        // First step: ask the server, by file name, for the upload host, path and
                        // signature.
                        HttpUtils.create(Utils.getContext()).create(UserApi.class).cosPPT(fileName).enqueue(new Callback<SignResult>() {
                            @Override
                            public void onResponse(Call<SignResult> call, Response<SignResult> response) {
                                // A null body, as from an HTTP error status, stops the flow here
                                // before any field below is read.
                                if (response.body() == null) {
                                    waitDialog.dismiss();
                                    Toast.makeText(Utils.getContext(), "上传失败", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                String https = response.body().getHttps();
                                String path = response.body().getPath();
                                // Stored for the last step, which saves this URL on the entry.
                                filePicPath = https + path;
                                String sign = response.body().getSign();
                                putFile(upLoadFilePath, https, Utils.getContext(), path, sign);
                            }

                            @Override
                            public void onFailure(Call<SignResult> call, Throwable t) {
                                waitDialog.dismiss();
                                Toast.makeText(Utils.getContext(), "上传失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        if (waitDialog != null) {
                            waitDialog.dismiss();
                        }
                        Toast.makeText(Utils.getContext(), "暂不支持该文件", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Second and third steps: send the file to the signed host and path, then save filePicPath on
     * the entry with the stored id. waitDialog stays up until one of these paths ends, and success
     * reloads the list through initData.
     */
    private void putFile(String upLoadFilePath, String https, Context context, String path, String sign) {
        File file = new File(upLoadFilePath);
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("file/*"), file);
        // createCos builds a client for the signed host and signature; the file is sent to path on
        // that host.
        HttpUtils.createCos(context, https, sign).create(UserApi.class).putPicture(path, requestFile).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Retrofit calls onResponse for any HTTP status, so the status is checked before
                // the URL is saved.
                if (!response.isSuccessful()) {
                    if (waitDialog != null) {
                        waitDialog.dismiss();
                    }
                    Toast.makeText(Utils.getContext(), "上传失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                CoursewearUrlForm coursewearUrlForm = new CoursewearUrlForm();
                coursewearUrlForm.setCoursewareUrl(filePicPath);
                coursewearUrlForm.setId(id);
                HttpUtils.create(Utils.getContext()).create(UserApi.class).setCoursewearUrl(coursewearUrlForm).enqueue(new Callback<Hs<IndexBean.TableBean.ContentBean>>() {
                    @Override
                    public void onResponse(Call<Hs<IndexBean.TableBean.ContentBean>> call, Response<Hs<IndexBean.TableBean.ContentBean>> response) {
                        try {
                            if (response.body().getErrcode() == 0) {
                                if (waitDialog != null) {
                                    waitDialog.dismiss();
                                }
                                // Refetches page 0 so the list is loaded again after the URL is
                                // saved.
                                initData();
                            } else {
                                if (waitDialog != null) {
                                    waitDialog.dismiss();
                                }
                                Toast.makeText(getActivity(), response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // A null body or a missing field only closes the dialog, with no
                            // toast.
                            if (waitDialog != null) {
                                waitDialog.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Hs<IndexBean.TableBean.ContentBean>> call, Throwable t) {
                        if (waitDialog != null) {
                            waitDialog.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if (waitDialog != null) {
                    waitDialog.dismiss();
                }
                Toast.makeText(getActivity(), "上传失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public String getPath(Uri uri) {
        String filePath;
        // A file: URI carries the path directly; other schemes are resolved through FileUtil.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            filePath = uri.getPath();
            return filePath;
        }

        // API levels above 19 use FileUtil.getPath and lower levels use getRealPathFromURI.
        // onActivityResult treats a null result as no file.
        if (Build.VERSION.SDK_INT > 19) {
            filePath = FileUtil.getPath(Utils.getContext(), uri);
        } else {
            filePath = FileUtil.getRealPathFromURI(Utils.getContext(), uri);
        }
        return filePath;
    }
}
