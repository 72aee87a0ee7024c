/*
 * Lets a student submit identity verification: name, ID number and a photo of each side of an ID
 * card. When the screen is created it asks the server for the current certification status, which
 * decides whether the in-review or failed banner shows, and fetches configuration text for the
 * rule label. Tapping a photo area stores the side in `click` and opens a camera/gallery popup.
 * The returned image goes through putPic, which gets a signed upload target, and then putBitmap,
 * which compresses and uploads it. positivePath and versoPath hold the uploaded URLs, and
 * btn_again requires both before it posts the form.
 */
package art.quanse.yincai.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.ConfigBean;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.api.bean.SignResult;
import art.quanse.yincai.api.from.AuthenticationForm;
import art.quanse.yincai.util.Check;
import art.quanse.yincai.util.Utils;
import art.quanse.yincai.util.WaitDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class SAuthenticationActivity extends AppCompatActivity {

    @BindView(R.id.iv_back)
    RelativeLayout ivBack;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.et_number)
    EditText etNumber;
    @BindView(R.id.iv_positive)
    ImageView ivPositive;
    @BindView(R.id.rl_positive)
    RelativeLayout rlPositive;
    @BindView(R.id.iv_verso)
    ImageView ivVerso;
    @BindView(R.id.rl_verso)
    RelativeLayout rlVerso;
    @BindView(R.id.btn_student)
    Button btnStudent;
    @BindView(R.id.btn_again)
    Button btnAgain;
    @BindView(R.id.ll_authentication_fail)
    LinearLayout llAuthenticationFail;
    @BindView(R.id.tv_rule)
    TextView tvRule;
    @BindView(R.id.ll_authentication_in)
    LinearLayout llAuthenticationIn;
    /**
     * Where the camera writes its picture. gotoCamera sets it, and onActivityResult reads it back
     * for request 100.
     */
    private Uri mImageCaptureUri;
    /**
     * One dialog is shared by every upload. Each new pick replaces it, and every failure branch of
     * putPic and putBitmap dismisses it.
     */
    private WaitDialog waitDialog;
    /**
     * Full URL (host + path) of the uploaded front photo. Empty means "not uploaded", which
     * btn_again checks. putPic sets it as soon as the signature arrives, and clearPath empties it
     * again if the upload fails.
     */
    private String positivePath = "";
    /**
     * Same as positivePath, but for the back of the card.
     */
    private String versoPath = "";
    /**
     * Which side the current pick belongs to. The value "positive" means the front, and any other
     * value is treated as the back by putPic, putBitmap and clearPath.
     */
    private String click;
    private AuthenticationForm authenticationForm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sauthentication);
        ButterKnife.bind(this);
        //透明化状态栏
        Utils.mTransparent(getWindow());
        initData();
        initRule();
    }

    /** The rule text above the form: the student's. */
    protected String rule(ConfigBean config) {
        return config.getStuAuthentication();
    }

    private void initRule() {
        // On errcode 0 the rule label shows the configured text; any other code toasts errmsg. An
        // exception while reading the body (for example a null body) is swallowed, and so is a
        // network failure, so the label keeps its layout text.
        HttpUtils.create(SAuthenticationActivity.this).create(UserApi.class).configOne().enqueue(new Callback<Hs<ConfigBean>>() {
            @Override
            public void onResponse(Call<Hs<ConfigBean>> call, Response<Hs<ConfigBean>> response) {
                try {
                    if (response.body().getErrcode() == 0) {
                        tvRule.setText(rule(response.body().getBean()));
                    } else {
                        Toast.makeText(SAuthenticationActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(Call<Hs<ConfigBean>> call, Throwable t) {

            }
        });


    }


    private void initData() {
        // Maps the certification status to banners: -1 hides both, 1 shows the in-review banner,
        // and 3 shows the failed banner. Any other code, a swallowed exception or a network
        // failure leaves the layout unchanged.
        HttpUtils.create(SAuthenticationActivity.this).create(UserApi.class).iscertifie().enqueue(new Callback<Hs>() {
            @Override
            public void onResponse(Call<Hs> call, Response<Hs> response) {
                try {
                    if (response.body().getErrcode() == -1) {
                        llAuthenticationIn.setVisibility(View.GONE);
                        llAuthenticationFail.setVisibility(View.GONE);
                    } else if (response.body().getErrcode() == 1) {
                        llAuthenticationIn.setVisibility(View.VISIBLE);
                    } else if (response.body().getErrcode() == 3) {
                        llAuthenticationFail.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(Call<Hs> call, Throwable t) {

            }
        });
    }

    /**
     * The front and back image areas share one branch per side, so tapping either the ImageView or
     * its container starts the same pick flow.
     */
    @OnClick({R.id.btn_student, R.id.iv_back, R.id.btn_again, R.id.iv_positive, R.id.rl_positive, R.id.iv_verso, R.id.rl_verso})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            //隐藏认证失败提示
            case R.id.btn_student:
                llAuthenticationFail.setVisibility(View.GONE);
                break;
            //返回
            case R.id.iv_back:
                // The click continues only when Check.isFastClick() returns true; otherwise it is
                // dropped.
                if (!Check.isFastClick()) {
                    return;
                }
                finish();
                break;
            //重新认证
            case R.id.btn_again:
                if (!Check.isFastClick()) {
                    return;
                }
                // Checks run in this order: name, ID number, front photo, back photo. The first
                // one that fails shows a toast and returns, so no request is sent.
                if (etName.getText().toString().trim().equals("")) {
                    Toast.makeText(SAuthenticationActivity.this, "请输入姓名", Toast.LENGTH_SHORT).show();
                    return;
                }
                String iDNumber = etNumber.getText().toString().trim();
                if (!Utils.isIDNumber(iDNumber)) {
                    Toast.makeText(SAuthenticationActivity.this, "请检查身份证号是否正确", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (positivePath.equals("")) {
                    Toast.makeText(SAuthenticationActivity.this, "请上传身份证正面照", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (versoPath.equals("")) {
                    Toast.makeText(SAuthenticationActivity.this, "请上传身份证反面照", Toast.LENGTH_SHORT).show();
                    return;
                }
                authenticationForm = new AuthenticationForm();
                authenticationForm.setUserName(etName.getText().toString().trim());
                authenticationForm.setIdNumber(iDNumber);
                // Both URLs are sent in one field, front first and separated by a comma, for
                // example "A,B".
                authenticationForm.setProveUrl(positivePath + "," + versoPath);
                // On errcode 0 the in-review banner is shown; any other code toasts the server
                // message. Exceptions and network failures are ignored.
                HttpUtils.create(SAuthenticationActivity.this).create(UserApi.class).authentication(authenticationForm).enqueue(new Callback<Hs>() {
                    @Override
                    public void onResponse(Call<Hs> call, Response<Hs> response) {
                        try {
                            if (response.body().getErrcode() == 0) {
                                llAuthenticationIn.setVisibility(View.VISIBLE);
                            } else {
                                Toast.makeText(SAuthenticationActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {

                        }

                    }

                    @Override
                    public void onFailure(Call<Hs> call, Throwable t) {

                    }
                });
                break;
            case R.id.iv_positive:
            case R.id.rl_positive:
                // The side must be recorded before the popup opens, because the image result
                // arrives later in onActivityResult and the upload callbacks.
                click = "positive";
                initDialog();
                break;
            case R.id.iv_verso:
            case R.id.rl_verso:
                click = "verso";
                initDialog();
                break;

        }
    }

    private void initDialog() {
        // A bottom popup offers camera, gallery or cancel.
        View view = LayoutInflater.from(this).inflate(R.layout.upload_picture, null);
        TextView btn_camera = (TextView) view.findViewById(R.id.btn_camera);
        TextView btn_photo = (TextView) view.findViewById(R.id.btn_photo);
        TextView btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);
        final PopupWindow popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // A freshly inflated layout is used only as the anchor that showAtLocation needs.
        View parent = LayoutInflater.from(this).inflate(R.layout.activity_org_certification, null);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        // The window is dimmed while the popup shows. The dismiss listener restores alpha 1, so
        // every way of closing (a button or a touch outside) undoes the dim.
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
        btn_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera path writes a file to external storage, so it needs write permission.
                // If the permission is missing, request 104 is sent and the popup closes without
                // opening the camera, so the user has to tap again after granting.
                if (ContextCompat.checkSelfPermission(SAuthenticationActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(SAuthenticationActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 104);
                } else {
                    gotoCamera();
                }
                popupWindow.dismiss();

            }
        });
        btn_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery needs read permission; it is requested with code 103 in the same
                // way.
                if (ContextCompat.checkSelfPermission(SAuthenticationActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(SAuthenticationActivity.this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 103);
                } else {
                    gotoPhoto();
                }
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

    private void gotoCamera() {
        Log.d("evan", "*****************打开相机********************");

        // 用于保存调用相机拍照后所生成的文件
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Android 7.0 及以上通过 MediaStore 生成 Uri
        if (Build.VERSION.SDK_INT >= 24) {
            ContentValues contentValues = new ContentValues(1);
            File imageFile = new File(checkDirPath(Environment.getExternalStorageDirectory()
                    .getPath() + "/image/"), System.currentTimeMillis()
                    + ".jpg");
            contentValues.put(MediaStore.Images.Media.DATA, imageFile.getAbsolutePath());
            mImageCaptureUri = getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        } else {
            mImageCaptureUri = Uri.fromFile(new File(
                    checkDirPath(Environment.getExternalStorageDirectory()
                            .getPath() + "/image/"), System.currentTimeMillis()
                    + ".jpg"));
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);

        // Request code 100 is handled as the camera branch in onActivityResult.
        startActivityForResult(intent, 100);

    }

    private void gotoPhoto() {
        Log.d("evan", "*****************打开图库********************");
        // 使用intent调用系统提供的相册功能，使用startActivityForResult是为了获取用户选择的图片
        Intent getAlbum = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 101 is handled as the gallery branch in onActivityResult.
        startActivityForResult(Intent.createChooser(getAlbum, "请选择图片"), 101);

    }

    /**
     * Creates the directory if it is missing and returns the path unchanged. For empty input it
     * returns "" and creates nothing. The result of mkdirs is not checked.
     */
    private static String checkDirPath(String dir_path) {
        if (TextUtils.isEmpty(dir_path)) {
            return "";
        }
        File dir = new File(dir_path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir_path;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches act only on RESULT_OK. Each shows a non-cancellable wait dialog, resolves
        // the Uri to a file path, decodes a Bitmap and hands it to putPic. Any exception on the
        // way dismisses the dialog.
        switch (requestCode) {
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // A missing camera Uri returns before any dialog is shown.
                        if (mImageCaptureUri == null) {
                            return;
                        } else {
                            waitDialog = new WaitDialog(SAuthenticationActivity.this);
                            waitDialog.setContent("正在上传...");
                            waitDialog.setCanceledOnTouchOutside(false);
                            waitDialog.setCancelable(false);
                            waitDialog.show();
                            final String cropImagePath = Utils.getRealFilePathFromUri(getApplicationContext(), mImageCaptureUri);
                            Bitmap bitMap = BitmapFactory.decodeFile(cropImagePath);
                            putPic(SAuthenticationActivity.this, bitMap);
                        }
                    } catch (Exception e) {
                        if (waitDialog != null) {
                            waitDialog.dismiss();
                        }
                    }
                }
                break;
            case 101:
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    // A gallery result without a Uri returns before any dialog is shown.
                    if (uri == null) return;
                    try {
                        waitDialog = new WaitDialog(SAuthenticationActivity.this);
                        waitDialog.setContent("正在上传...");
                        waitDialog.setCanceledOnTouchOutside(false);
                        waitDialog.setCancelable(false);
                        waitDialog.show();
                        final String cropImagePath = Utils.getRealFilePathFromUri(getApplicationContext(), uri);
                        Bitmap bitMap = BitmapFactory.decodeFile(cropImagePath);
                        putPic(SAuthenticationActivity.this, bitMap);
                    } catch (Exception e) {
                        if (waitDialog != null) {
                            waitDialog.dismiss();
                        }
                    }
                }
                break;
        }
    }

    private void putPic(final Context context, final Bitmap bitmap) {
        // The object name is a UUID with its hyphens removed (32 hex characters) plus ".png". The
        // server signs an upload for exactly this name.
        final String picName = UUID.randomUUID().toString().replace("-", "") + ".png";
        HttpUtils.create(context).create(UserApi.class).cosPPT(picName).enqueue(new Callback<SignResult>() {
            @Override
            public void onResponse(Call<SignResult> call, Response<SignResult> response) {
                // A null body dismisses the dialog and leaves both paths as they were.
                if (response.body() == null) {
                    if (waitDialog != null) {
                        waitDialog.dismiss();
                    }
                    return;
                }
                final String url = response.body().getHttps();
                final String path = response.body().getPath();
                // The URL is stored before the upload finishes, so putBitmap's success branch can
                // load it; clearPath removes it again if the upload fails.
                if (click.equals("positive")) {
                    positivePath = url + path;
                } else {
                    versoPath = url + path;
                }
                String sign = response.body().getSign();
                putBitmap(bitmap, sign, url, context, path);
            }

            @Override
            public void onFailure(Call<SignResult> call, Throwable t) {
                if (waitDialog != null) {
                    waitDialog.dismiss();
                }
            }
        });

    }


    private void putBitmap(Bitmap bitmap, final String sign, final String url, final Context context, final String path) {
        // The Bitmap is first written to a file, and Luban then compresses it into Utils.getPath.
        // With ignoreBy(100), files under about 100 KB are kept as they are.
        String picturePath = Utils.saveBitmap(context, bitmap);
        File file = new File(picturePath);
        Luban.with(this).load(file).ignoreBy(100).setTargetDir(Utils.getPath(this)).setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(File file) {
                // The compressed file is PUT to the signed path through a client built from the
                // host URL and signature.
                RequestBody requestBody2 = RequestBody.create(MediaType.parse("image/*"), file);
                HttpUtils.createCos(context, url, sign).create(UserApi.class).putPicture(path, requestBody2).enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (waitDialog != null) {
                            waitDialog.dismiss();
                        }
                        // A non-2xx response empties this side's path, so btn_again reports the
                        // photo as missing.
                        if (!response.isSuccessful()) {
                            clearPath();
                            return;
                        }
                        // On success the uploaded image is loaded from its URL into the matching
                        // ImageView.
                        if (click.equals("positive")) {
                            Glide.with(Utils.getContext()).load(positivePath).into(ivPositive);
                        } else {
                            Glide.with(Utils.getContext()).load(versoPath).into(ivVerso);
                        }

                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        if (waitDialog != null) {
                            waitDialog.dismiss();
                        }
                        clearPath();
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                if (waitDialog != null) {
                    waitDialog.dismiss();
                }
                clearPath();
            }
        }).launch();

    }

    private void clearPath() {
        // Only the side named by `click` is reset; the other side's URL stays.
        if (click.equals("positive")) {
            positivePath = "";
        } else {
            versoPath = "";
        }
    }
}
