/*
 * Runs the screen where a student writes an assignment answer, attaches up to nine images from the
 * camera or gallery, and submits it. allImages backs the image grid in display order and mixes
 * remote addresses with local file paths, while myImages holds only the local paths that still
 * need uploading. In change mode the intent supplies an earlier submission whose text and
 * comma-separated image addresses prefill the screen. On submit, a worker thread uploads each
 * local image and swaps its path for the stored address before submitTask posts the text and the
 * comma-joined allImages. When there are no local images, submitTask is called directly.
 */
package art.quanse.yincai.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.adapter.MyImagesAdapter;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.api.bean.SignResult;
import art.quanse.yincai.api.bean.StudentSeekJobDetailBean;
import art.quanse.yincai.api.from.StudentJonSaveForm;
import art.quanse.yincai.util.ButtomAdaptationUtil;
import art.quanse.yincai.util.Check;
import art.quanse.yincai.util.Utils;
import art.quanse.yincai.util.WaitDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.donkingliang.imageselector.utils.ImageSelector;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

//学生作业
public class SubmitTaskActivity extends AppCompatActivity implements TextWatcher {

    @BindView(R.id.iv_back)
    RelativeLayout ivBack;
    @BindView(R.id.et_content)
    EditText etContent;
    @BindView(R.id.ll_upload_img)
    LinearLayout llUploadImg;
    @BindView(R.id.tv_submit)
    TextView tvSubmit;
    @BindView(R.id.rv_images)
    RecyclerView rvImages;
    @BindView(R.id.tv_number)
    TextView tvNumber;
    /**
     * Set by gotoCamera just before the camera starts, then read in onActivityResult for request
     * 100 to find the file path of the captured photo.
     */
    private Uri mImageCaptureUri;
    /**
     * Local file paths still to be uploaded. Each one also appears in allImages, and it leaves
     * this list when deleted from the grid or once its upload succeeds.
     */
    private ArrayList<String> myImages = new ArrayList<>();
    /**
     * Remote addresses from an earlier submission, filled only in change mode. They are never put
     * in myImages, so they are not uploaded again.
     */
    private ArrayList<String> networkImages = new ArrayList<>();
    /**
     * Grid contents in display order and the source of the submitted url field. Its size enforces
     * the nine-image limit for both the camera and the gallery.
     */
    private ArrayList<String> allImages = new ArrayList<>();
    private MyImagesAdapter myImagesAdapter;
    /**
     * Both ids come from the intent and default to -1 when the extra is absent. They are sent as
     * publishJobId and classId.
     */
    private long jobId;
    private long classId;
    private StudentSeekJobDetailBean.StudentUploadJobBean studentUploadJob;
    /**
     * Created anew for each submit. Every path that ends a submit attempt dismisses it, because it
     * cannot be cancelled by the user.
     */
    private WaitDialog waitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ButtomAdaptationUtil.hasNavigationBar(this)) {
            ButtomAdaptationUtil.initActivity(findViewById(android.R.id.content));
        }
        setContentView(R.layout.activity_submit_task);
        ButterKnife.bind(this);
        Utils.mTransparent(getWindow());
        etContent.addTextChangedListener(this);

        rvImages.setItemAnimator(null);

        // Six columns, scrolling vertically.
        rvImages.setLayoutManager(new GridLayoutManager(this, 6, OrientationHelper.VERTICAL, false));
        // allImages is handed to the adapter. Each later change to that list is followed by
        // notifyDataSetChanged so the grid redraws.
        myImagesAdapter = new MyImagesAdapter(allImages);
        rvImages.setAdapter(myImagesAdapter);

        myImagesAdapter.setOnItemDeleteClickListener(new MyImagesAdapter.OnItemDeleteClickListener() {

            @Override
            public void onItemDeleteClick(View view, int position) {
                // remove(position) drops the tile, and remove(Object) then drops the first equal
                // string from myImages. A remote address is not in myImages, so that second call
                // changes nothing for it.
                String removed = allImages.remove(position);
                // 本地图片删除后不再上传
                myImages.remove(removed);
                if (allImages.size() == 0) {
                    rvImages.setVisibility(View.GONE);
                }
                myImagesAdapter.notifyDataSetChanged();
            }
        });
        myImagesAdapter.setOnItemClickListener(new MyImagesAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(SubmitTaskActivity.this, FullImageActivity.class);
                intent.putExtra("path", allImages.get(position));
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
        // Returning false lets the EditText go on handling the touch itself after focus in touch
        // mode is enabled.
        etContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                etContent.setFocusableInTouchMode(true);
                return false;
            }
        });
        jobId = getIntent().getLongExtra("jobId", -1);
        classId = getIntent().getLongExtra("classId", -1);
        String change = getIntent().getStringExtra("change");
        // Change mode needs a studentUploadJob extra as well, since its content and url are read
        // at once. A url of "a,b" splits into two entries that go into networkImages and allImages
        // but not into myImages.
        if (change != null && change.equals("change")) {
            studentUploadJob = (StudentSeekJobDetailBean.StudentUploadJobBean) getIntent().getSerializableExtra("studentUploadJob");
            etContent.setText(studentUploadJob.getContent());
            String url = studentUploadJob.getUrl();
            if (url != null) {
                ArrayList<String> strings = new ArrayList<>(Arrays.asList(url.split(",")));
                networkImages.addAll(strings);
                allImages.addAll(networkImages);
                rvImages.setVisibility(View.VISIBLE);
                myImagesAdapter.notifyDataSetChanged();
            }

        }
    }


    @OnClick({R.id.iv_back, R.id.ll_upload_img, R.id.tv_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // The back action runs only when Check.isFastClick returns true; otherwise the tap
                // is ignored.
                if (!Check.isFastClick())
                    return;
                finish();
                break;
            case R.id.ll_upload_img:
                // Opens the camera/gallery chooser; unlike the other two actions, this one has no
                // click throttle.
                initDialog();
                break;
            case R.id.tv_submit:
                if (!Check.isFastClick())
                    return;
                // Only the emptiness check trims the text, so a body with spaces around it is sent
                // untrimmed by submitTask.
                if (etContent.getText().toString().trim().equals("")) {
                    Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
                } else {
                    waitDialog = new WaitDialog(this);
                    waitDialog.setContent("正在提交...");
                    waitDialog.setCanceledOnTouchOutside(false);
                    waitDialog.setCancelable(false);
                    waitDialog.show();
                    // The upload work runs on a new thread because the signing call uses a
                    // blocking execute() and the loop waits on a latch for each image. Neither may
                    // run on the main thread.
                    if (myImages.size() > 0) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Each local image is signed, compressed and PUT in turn, and the
                                // worker waits for its PUT before the next one. Once stored, the
                                // local path is swapped in allImages for its remote address
                                // (https + path) and leaves myImages, on the main thread where the
                                // grid reads both lists, so a second submit uploads only what is
                                // still local.
                                for (final String localPath : new ArrayList<>(myImages)) {
                                    // A dashless UUID has 32 hex characters, so each upload name
                                    // is 32 characters plus ".png", whatever the source format.
                                    String picName = UUID.randomUUID().toString().replace("-", "") + ".png";
                                    // Any exception while signing or compressing, including a
                                    // missing response body, is swallowed. The image then stays in
                                    // myImages and so blocks the final submit.
                                    try {
                                        // The synchronous signing call returns the upload host,
                                        // the object path and the sign for this name.
                                        Response<SignResult> execute = HttpUtils.create(SubmitTaskActivity.this).create(UserApi.class).cosPPT(picName).execute();
                                        String url = execute.body().getHttps();
                                        String path = execute.body().getPath();
                                        String sign = execute.body().getSign();
                                        File file = new File(localPath);
                                        // The latch is released once by whichever callback ends
                                        // this image: a PUT response, a PUT failure or a
                                        // compression error. Luban writes the compressed copy to
                                        // Utils.getPath, and with ignoreBy(100) it leaves files
                                        // under 100 KB uncompressed.
                                        final CountDownLatch stored = new CountDownLatch(1);
                                        //异步压缩、上传

                                        Luban.with(SubmitTaskActivity.this).load(file).ignoreBy(100).setTargetDir(Utils.getPath(SubmitTaskActivity.this)).setCompressListener(new OnCompressListener() {
                                            @Override
                                            public void onStart() {
                                            }

                                            @Override
                                            public void onSuccess(File file) {
                                                // The body is the compressed file, not the original
                                                // at localPath.
                                                RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
                                                // The PUT goes to the signed host with the sign
                                                // header, at the path that goes into allImages.
                                                HttpUtils.createCos(SubmitTaskActivity.this, url, sign).create(UserApi.class).putPicture(path, requestBody).enqueue(new Callback<Void>() {
                                                    @Override
                                                    public void onResponse(Call<Void> call, Response<Void> response) {
                                                        if (response.isSuccessful()) {
                                                            // indexOf finds the first matching entry, so the
                                                            // remote address replaces it in place and the grid
                                                            // order is kept. A rejected response falls through
                                                            // to countDown and leaves the image local.
                                                            allImages.set(allImages.indexOf(localPath), url + path);
                                                            myImages.remove(localPath);
                                                            myImagesAdapter.notifyDataSetChanged();
                                                        }
                                                        stored.countDown();
                                                    }

                                                    @Override
                                                    public void onFailure(Call<Void> call, Throwable t) {
                                                        stored.countDown();
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                stored.countDown();
                                            }
                                        }).launch();//启动压缩
                                        // Blocks the worker until one of the callbacks counts
                                        // down, which keeps the uploads one at a time. Those
                                        // callbacks are delivered on the main thread, so the
                                        // waiting worker does not hold them up.
                                        stored.await();
                                    } catch (Exception e) {
                                    }
                                }
                                // An image still in myImages was not stored, so nothing is
                                // submitted and the user can tap submit again.
                                if (myImages.size() > 0) {
                                    // Images already stored stay as remote addresses in allImages.
                                    // A retry therefore uploads only the failed ones.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (waitDialog != null)
                                                waitDialog.dismiss();
                                            Toast.makeText(SubmitTaskActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    return;
                                }
                                // With myImages empty, every local path has been replaced or
                                // deleted, so allImages holds only remote addresses when the form
                                // is built.
                                submitTask();
                            }
                        }).start();

                    } else {
                        // No local images means allImages holds only earlier remote addresses, or
                        // nothing, so the form can be posted straight away.
                        submitTask();
                    }
                }
                break;
        }
    }

    /**
     * Builds the save form from the intent ids and the typed text and posts it asynchronously.
     * Errcode 0 shows a success toast and closes the screen. Any other code is shown directly
     * followed by errmsg, so errcode 3 with errmsg "bad" shows "3bad".
     */
    private void submitTask() {
        StudentJonSaveForm studentJonSaveForm = new StudentJonSaveForm();
        studentJonSaveForm.setClassId(classId);
        studentJonSaveForm.setPublishJobId(jobId);
        studentJonSaveForm.setContent(etContent.getText().toString());
        // With no images the url field is not set at all, instead of being sent as an empty join;
        // ["u1","u2"] is sent as "u1,u2".
        if (allImages.size() > 0) {
            studentJonSaveForm.setUrl(StringUtils.join(allImages, ","));
        }
        HttpUtils.create(SubmitTaskActivity.this).create(UserApi.class).studentSave(studentJonSaveForm).enqueue(new Callback<Hs>() {
            @Override
            public void onResponse(Call<Hs> call, Response<Hs> response) {
                try {
                    if (response.body().getErrcode() == 0) {
                        Toast.makeText(SubmitTaskActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(SubmitTaskActivity.this, "" + response.body().getErrcode() + response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // An exception here, for example a missing body, only dismisses the dialog.
                    // The dismiss after the try block runs on every path anyway.
                    if (waitDialog != null)
                        waitDialog.dismiss();
                }
                if (waitDialog != null)
                    waitDialog.dismiss();
            }

            @Override
            public void onFailure(Call<Hs> call, Throwable t) {
                // A network failure closes the dialog without a message, so the user stays on the
                // screen and can submit again.
                if (waitDialog != null)
                    waitDialog.dismiss();
            }
        });
    }

    /**
     * Builds a fresh bottom popup on each tap, offering camera, gallery or cancel. It dims the
     * activity window while the popup is shown.
     */
    private void initDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.upload_picture, null);
        TextView btn_camera = view.findViewById(R.id.btn_camera);
        TextView btn_photo = view.findViewById(R.id.btn_photo);
        TextView btn_cancel = view.findViewById(R.id.btn_cancel);

        //创建PopupWindow对象，指定宽度和高度
        PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置背景颜色
        window.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        //点击外部可关闭
        window.setOutsideTouchable(true);
        //设置可以聚焦
        window.setFocusable(true);

        //显示在底部
        View aa = LayoutInflater.from(this).inflate(R.layout.activity_assignment, null);
        // Gravity.BOTTOM with zero offsets places the popup against the bottom edge of the screen.
        window.showAtLocation(aa, Gravity.BOTTOM, 0, 0);

        //设置非PopupWindow区域的透明度，消失时恢复
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Half alpha dims the activity behind the popup; the dismiss listener below sets it back
        // to 1.
        params.alpha = 0.5f;
        getWindow().setAttributes(params);

        window.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });

        btn_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera needs write access to external storage. Without it, only the request
                // (code 104) is made and the camera does not open on this tap.
                if (ContextCompat.checkSelfPermission(SubmitTaskActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(SubmitTaskActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},

                            104);
                } else {
                    // Fewer than nine images in the grid allows one more photo; at nine, a toast
                    // is shown instead.
                    if (allImages.size() < 9) {
                        gotoCamera();
                    } else {
                        Toast.makeText(SubmitTaskActivity.this, "最多添加9张图片", Toast.LENGTH_SHORT).show();
                    }
                }
                // The popup closes after any of the branches above, including after a permission
                // request.
                window.dismiss();
            }
        });
        btn_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(SubmitTaskActivity.this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(SubmitTaskActivity.this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},

                            103);
                } else {
                    // The gallery limit is whatever room is left, so with four images already
                    // shown the selector allows up to five.
                    choiceImage(9 - allImages.size());
                }
                window.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
    }

    /**
     * Picks a timestamped .jpg in an image folder on external storage as the camera's output and
     * starts the capture with request code 100. The photo is read back from mImageCaptureUri in
     * onActivityResult.
     */
    private void gotoCamera() {
        Log.d("evan", "*****************打开相机********************");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA
                    , new File(SubmitTaskActivity.checkDirPath(Environment.getExternalStorageDirectory()
                    .getPath() + "/image/"), System.currentTimeMillis() + ".jpg")
                    .getAbsolutePath());
            mImageCaptureUri = getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            , contentValues);
        } else {
            mImageCaptureUri = Uri.fromFile(new File(SubmitTaskActivity.checkDirPath(Environment.getExternalStorageDirectory()
                    .getPath() + "/image/"), System.currentTimeMillis() + ".jpg"));
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);//指定了照片的存储路径
        startActivityForResult(intent, 100);
    }

    /**
     * Creates the folder if it is absent and returns the path unchanged. An empty or null input
     * returns "" without touching the file system. The result of mkdirs is not checked.
     */
    private static String checkDirPath(String dirPath) {
        if (TextUtils.isEmpty(dirPath)) {
            return "";
        }
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dirPath;
    }

    /**
     * Starts the multi-select gallery with request code 101. The chosen paths come back in
     * onActivityResult under "select_result".
     */
    private void choiceImage(int num) {
        ImageSelector.builder()
                .useCamera(true) // 设置是否使用拍照
                .setSingle(false)  //设置是否单选
                .canPreview(true) //是否可以预览图片
                .setMaxSelectCount(num) // 图片的最大选择数量
                .start(this, 101); // 打开相册
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                if (resultCode == RESULT_OK) {
                    try {
                        if (mImageCaptureUri == null)
                            return;
                        // The content or file URI is turned into a file path because uploads open
                        // the image as a File. Any exception here is swallowed and no image is
                        // added.
                        String picturePath = Utils.getRealFilePathFromUri(getApplicationContext(), mImageCaptureUri);
                        myImages.add(picturePath);
                        if (myImages.size() > 0)
                            rvImages.setVisibility(View.VISIBLE);
                        else
                            rvImages.setVisibility(View.GONE);
                        // The path goes into both lists, so it is both shown in the grid and
                        // queued for upload.
                        allImages.add(picturePath);
                        myImagesAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                    }
                }
                break;
            case 101:
                if (resultCode == RESULT_OK && null != data) {
                    // Selected paths are appended to both lists in the order the selector returns
                    // them.
                    ArrayList<String> images = data.getStringArrayListExtra("select_result");
                    myImages.addAll(images);
                    if (myImages.size() > 0)
                        rvImages.setVisibility(View.VISIBLE);
                    else
                        rvImages.setVisibility(View.GONE);
                    allImages.addAll(images);
                    myImagesAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Shows the current length against 1000, so 12 typed characters give "12/1000". The
        // counter only displays the count and does not limit input.
        tvNumber.setText(etContent.getText().toString().length() + "/1000");
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
