/*
 * Shows a dialog listing a record's courseware links and, for "Teacher" or "Org" users, lets them
 * pick a PDF, Word or PowerPoint file and upload it. onCreate reads the "org" and "isUpload"
 * extras to choose which showDialog overload and bean to use. An upload is a chain of three
 * asynchronous calls: onActivityResult resolves the picked file and asks cosPPT for a host, path
 * and signature; putFile sends the bytes there; then setCoursewearUrl records the joined address
 * under the record id, and the dialog is rebuilt from the returned bean. The static id and the
 * fields filePicPath and waitDialog carry state between these steps.
 */
package art.quanse.yincai.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.adapter.CoursewareUrlsAdapter;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.api.bean.IndexBean;
import art.quanse.yincai.api.bean.SignResult;
import art.quanse.yincai.api.bean.TimeTableDetailsBean;
import art.quanse.yincai.api.from.CoursewearUrlForm;
import art.quanse.yincai.util.DensityUtil;
import art.quanse.yincai.util.FileUtil;
import art.quanse.yincai.util.MyLinearLayoutManager;
import art.quanse.yincai.util.SPUtils;
import art.quanse.yincai.util.Utils;
import art.quanse.yincai.util.WaitDialog;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CoursewareUrlsActivity extends Activity {

    private CoursewareUrlsAdapter coursewareUrlsAdapter;
    /**
     * Set in onCreate and returned by getInstance, so it refers to the most recently created
     * instance.
     */
    private static CoursewareUrlsActivity sInstance;
    private TimeTableDetailsBean bean;
    private WaitDialog waitDialog;
    /**
     * Full address of the uploaded file. It is built in the sign callback and read only after the
     * upload succeeds.
     */
    private String filePicPath;
    private IndexBean.TableBean.ContentBean data;
    /**
     * When true, the upload and delete controls are hidden whatever the user's identity.
     */
    private boolean isUpload;
    /**
     * Static, so every instance shares it. It is written when the upload control is pressed and
     * read in putFile to say which record gets the new address.
     */
    private static long id;

    public static CoursewareUrlsActivity getInstance() {
        return sInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_courseware_urls);
        Utils.mTransparent(getWindow());
        sInstance = this;
        String org = getIntent().getStringExtra("org");
        isUpload = getIntent().getBooleanExtra("isUpload", false);
        // Only the exact extra value "org" picks the TimeTableDetailsBean path. Any other value,
        // including a missing extra, falls to ContentBean. Calling equals on the literal keeps a
        // null extra from throwing.
        if ("org".equals(org)) {
            bean = (TimeTableDetailsBean) getIntent().getSerializableExtra("data");
            showDialog(bean);
        } else {
            data = (IndexBean.TableBean.ContentBean) getIntent().getSerializableExtra("data");
            showDialog(data);
        }
    }

    private void showDialog(TimeTableDetailsBean bean) {
        final AlertDialog mAlertDialog = new AlertDialog.Builder(this).create();
        // The dialog is shown before its window is set up, so the custom layout set below replaces
        // the default alert content. Clearing the background removes the default frame.
        mAlertDialog.show();
        mAlertDialog.getWindow().setBackgroundDrawable(null);
        Window window = mAlertDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // A width of 350 dp is turned into pixels so the dialog keeps one physical width across
        // screens. The height follows the content.
        int width = DensityUtil.dip2px(this, 350);
        lp.width = width;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setContentView(R.layout.courseware_urls_dialog);
        TextView tv_put = (TextView) window.findViewById(R.id.tv_put);
        RecyclerView rv_courseware = (RecyclerView) window.findViewById(R.id.rv_courseware);
        Button tv_cancel = (Button) window.findViewById(R.id.tv_cancel);
        Button tv_save = (Button) window.findViewById(R.id.tv_save);
        Button tv_delete = (Button) window.findViewById(R.id.tv_delete);
        // Teachers and organisations see the upload and delete controls; every other identity has
        // them removed from the layout.
        if (SPUtils.share().getString("identity").equals("Teacher")) {
            tv_delete.setVisibility(View.VISIBLE);
            tv_put.setVisibility(View.VISIBLE);
        } else if (SPUtils.share().getString("identity").equals("Org")) {
            tv_delete.setVisibility(View.VISIBLE);
            tv_put.setVisibility(View.VISIBLE);
        } else {
            tv_delete.setVisibility(View.GONE);
            tv_put.setVisibility(View.GONE);
        }
        // Checked after the identity test, so it overrides a Teacher or Org result.
        if (isUpload) {
            tv_delete.setVisibility(View.GONE);
            tv_put.setVisibility(View.GONE);
        }
        rv_courseware.setLayoutManager(new MyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // This overload passes the "org" tag to the adapter, while the ContentBean overload uses
        // the one-argument constructor.
        coursewareUrlsAdapter = new CoursewareUrlsAdapter(bean.getCoursewareUrls(), "org");
        rv_courseware.setAdapter(coursewareUrlsAdapter);
        tv_put.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 创建一个Intent用于启动文件管理所有无关乎图片
                String[] mimeTypes =
                        {"application/pdf", "application/vnd.ms-powerpoint", "application/vnd.openxmlformats-officedocument" +
                                ".presentationml.presentation", "application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"};
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                // Request code 1 is the only code onActivityResult handles.
                startActivityForResult(intent, 1);
                // The id is stored before the result arrives, because the later callbacks read
                // only the static field.
                id = bean.getId();
                Log.e("TAG", "id==" + id);
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAlertDialog.dismiss();
                finish();
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving is done by the adapter, which gets this activity as its context.
                coursewareUrlsAdapter.saveData(CoursewareUrlsActivity.this);
            }
        });
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion is also left to the adapter.
                coursewareUrlsAdapter.deletingData(CoursewareUrlsActivity.this);

            }
        });
        // Returning false leaves every key event, including back, to the dialog's default
        // handling.
        mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });
        // Taps outside the dialog do not close it, so the cancel button is what finishes the
        // activity.
        mAlertDialog.setCanceledOnTouchOutside(false);
    }

    private void showDialog(IndexBean.TableBean.ContentBean data) {
        final AlertDialog mAlertDialog = new AlertDialog.Builder(this).create();
        mAlertDialog.show();
        mAlertDialog.getWindow().setBackgroundDrawable(null);
        Window window = mAlertDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        int width = DensityUtil.dip2px(this, 350);
        lp.width = width;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setContentView(R.layout.courseware_urls_dialog);
        TextView tv_put = (TextView) window.findViewById(R.id.tv_put);
        RecyclerView rv_courseware = (RecyclerView) window.findViewById(R.id.rv_courseware);
        Button tv_cancel = (Button) window.findViewById(R.id.tv_cancel);
        Button tv_save = (Button) window.findViewById(R.id.tv_save);
        Button tv_delete = (Button) window.findViewById(R.id.tv_delete);
        if (SPUtils.share().getString("identity").equals("Teacher")) {
            tv_delete.setVisibility(View.VISIBLE);
            tv_put.setVisibility(View.VISIBLE);
        } else if (SPUtils.share().getString("identity").equals("Org")) {
            tv_delete.setVisibility(View.VISIBLE);
            tv_put.setVisibility(View.VISIBLE);
        } else {
            tv_delete.setVisibility(View.GONE);
            tv_put.setVisibility(View.GONE);
        }
        if (isUpload) {
            tv_delete.setVisibility(View.GONE);
            tv_put.setVisibility(View.GONE);
        }
        rv_courseware.setLayoutManager(new MyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // This overload also runs after a successful upload, with the bean the server returns,
        // even when the activity was opened on the "org" path.
        coursewareUrlsAdapter = new CoursewareUrlsAdapter(data.getCoursewareUrls());
        rv_courseware.setAdapter(coursewareUrlsAdapter);
        tv_put.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 创建一个Intent用于启动文件管理所有无关乎图片
                String[] mimeTypes =
                        {"application/pdf", "application/vnd.ms-powerpoint", "application/vnd.openxmlformats-officedocument" +
                                ".presentationml.presentation", "application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"};
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                startActivityForResult(intent, 1);
                // Records the ContentBean id for the upload chain, just as the other overload
                // does.
                id = data.getId();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAlertDialog.dismiss();
                finish();
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                coursewareUrlsAdapter.saveData(CoursewareUrlsActivity.this);
            }
        });
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                coursewareUrlsAdapter.deletingData(CoursewareUrlsActivity.this);

            }
        });
        mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });
        mAlertDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, a null Uri, an unresolved path or a missing file each end here
        // silently, with no toast.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                if (uri != null) {
                    String s = getPath(uri);
                    if (s != null) {
                        File file = new File(s);
                        if (file.exists()) {
                            String upLoadFilePath = file.toString();
                            String fileName = file.getName();
                            Log.e("TAG", fileName);
                            // The extension is the text after the last dot, e.g.
                            // "/sdcard/a/lesson.pptx" gives "pptx". The match ignores case, so
                            // "PDF" is taken. A name with no dot yields the whole path, which
                            // matches none of the five.
                            int index = upLoadFilePath.lastIndexOf(".");
                            String substring = upLoadFilePath.substring(index + 1, upLoadFilePath.length());
                            if (substring.equalsIgnoreCase("docx") || substring.equalsIgnoreCase("doc") || substring.equalsIgnoreCase("ppt") || substring.equalsIgnoreCase("pdf") || substring.equalsIgnoreCase("pptx")) {
                                // A new wait dialog is made for each upload. It cannot be
                                // cancelled, so it stays until one of the callbacks below
                                // dismisses it.
                                waitDialog = new WaitDialog(this);
                                waitDialog.setContent("正在上传...");
                                waitDialog.setCanceledOnTouchOutside(false);//设置窗口外点击无效
                                waitDialog.setCancelable(false);
                                waitDialog.show();
                                // Only the file name is sent. The reply supplies the host, the
                                // storage path and the signature used by putFile.
                                HttpUtils.create(Utils.getContext()).create(UserApi.class).cosPPT(fileName).enqueue(new Callback<SignResult>() {
                                    @Override
                                    public void onResponse(Call<SignResult> call, Response<SignResult> response) {
                                        // A non-2xx status or an empty body ends the chain before
                                        // any bytes are sent.
                                        if (!response.isSuccessful() || response.body() == null) {
                                            if (waitDialog != null)
                                                waitDialog.dismiss();
                                            Toast.makeText(CoursewareUrlsActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        String url = response.body().getHttps();
                                        String path = response.body().getPath();
                                        // The host and path are joined with no separator, so host
                                        // "H/" and path "p.pdf" give "H/p.pdf". It is kept in a
                                        // field for use after the upload.
                                        filePicPath = url + path;
                                        String sign = response.body().getSign();
                                        putFile(upLoadFilePath, url, Utils.getContext(), path, sign);
                                    }

                                    @Override
                                    public void onFailure(Call<SignResult> call, Throwable t) {
                                        if (waitDialog != null)
                                            waitDialog.dismiss();
                                        Toast.makeText(CoursewareUrlsActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                // On an unsupported extension no wait dialog was made in this
                                // call, so this dismisses one left from an earlier upload, or does
                                // nothing while the field is null.
                                if (waitDialog != null)
                                    waitDialog.dismiss();
                                Toast.makeText(Utils.getContext(), "暂不支持该文件", Toast.LENGTH_SHORT).show();

                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * 将文件上传到指定的Bucket存储桶
     *
     * @param upLoadFilePath 文件路径。
     */
    private void putFile(String upLoadFilePath, String url, Context
            context, String cosPathLi, String sign) {
        File file = new File(upLoadFilePath);
        RequestBody fileBody = RequestBody.create(MediaType.parse("file/*"), file);
        // The client is built for the signed host and signature, then the body is sent to the path
        // from the sign reply.
        HttpUtils.createCos(context, url, sign).create(UserApi.class).putPicture(cosPathLi, fileBody).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (!response.isSuccessful()) {
                    if (waitDialog != null)
                        waitDialog.dismiss();
                    Toast.makeText(CoursewareUrlsActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                Log.e("TAG", filePicPath);
                // Pairs the joined address with the static id captured when the upload control was
                // pressed.
                CoursewearUrlForm coursewearUrlForm = new CoursewearUrlForm();
                coursewearUrlForm.setCoursewareUrl(filePicPath);
                coursewearUrlForm.setId(id);
                Log.e("TAG", ("coursewearUrlForm==" + id));

                HttpUtils.create(Utils.getContext()).create(UserApi.class).setCoursewearUrl(coursewearUrlForm).enqueue(new Callback<Hs<IndexBean.TableBean.ContentBean>>() {
                    @Override
                    public void onResponse(Call<Hs<IndexBean.TableBean.ContentBean>> call, Response<Hs<IndexBean.TableBean.ContentBean>> response) {
                        try {
                            // A null body throws here and lands in the catch, which shows the
                            // failure toast.
                            if (response.body().getErrcode() == 0) {
                                if (waitDialog != null)
                                    waitDialog.dismiss();
                                Toast.makeText(CoursewareUrlsActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                                // Replaces the field and opens a new dialog showing the updated
                                // courseware list.
                                data = response.body().getBean();
                               showDialog(data);
                            } else {
                                if (waitDialog != null)
                                    waitDialog.dismiss();
                                //获取错误信息
                                Toast.makeText(CoursewareUrlsActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            if (waitDialog != null)
                                waitDialog.dismiss();
                            Toast.makeText(CoursewareUrlsActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<Hs<IndexBean.TableBean.ContentBean>> call, Throwable t) {
                        // A network failure on this last step dismisses the wait dialog and shows
                        // no toast.
                        if (waitDialog != null)
                            waitDialog.dismiss();
                    }
                });

            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if (waitDialog != null)
                    waitDialog.dismiss();
                Toast.makeText(CoursewareUrlsActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 根据不同版本，进行不同的获取方法；
     */
    public String getPath(Uri uri) {
        // A "file" Uri already carries a usable path. Other schemes are resolved through FileUtil,
        // using a different method above API 19. A null result makes onActivityResult skip the
        // upload.
        String filePath;
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            filePath = uri.getPath();
            return filePath;
        }
        if (Build.VERSION.SDK_INT > 19) {
            filePath = FileUtil.getPath(Utils.getContext(), uri);
        } else {
            //4.4及以下
            filePath = FileUtil.getRealPathFromURI(Utils.getContext(), uri);
        }
        return filePath;

    }

    /**
     * Created without a looper, so it is bound to the thread that builds the activity. Message
     * codes 19, 20 and 21 each show their own long toast and then clear the adapter's selection.
     * Other codes are ignored.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 19:

                    Toast.makeText(CoursewareUrlsActivity.this, "下载完成", Toast.LENGTH_LONG).show();
                    coursewareUrlsAdapter.unSelectAll();


                    break;
                case 20:
                    Toast.makeText(CoursewareUrlsActivity.this, "该课件已存在", Toast.LENGTH_LONG).show();
                    coursewareUrlsAdapter.unSelectAll();
                    break;

                case 21:
                    Toast.makeText(CoursewareUrlsActivity.this, "下载失败", Toast.LENGTH_LONG).show();
                    coursewareUrlsAdapter.unSelectAll();
                    break;

            }
        }
    };
}
