/*
 * Collects an organization's certification data: a company name, two uploaded images (the license
 * slot and the slot held in nvqPath), and a real name with an ID number, then submits them after
 * an identity check run by Tencent's auth SDK. A tap on either image area records the slot in
 * `click` and opens a camera-or-gallery popup. onActivityResult decodes the chosen image and hands
 * it to putPic, which fetches a signed upload target; putBitmap then uploads the file and shows
 * the preview. The verify button validates the fields, gets a bizToken from detect and launches
 * the SDK, whose result reaches mListener, which posts an AuthDataForm. Separately, the ID field's
 * watcher asks the server about the number and sets isClick and msg, which can block the verify
 * button.
 */
package art.quanse.yincai.activity;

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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.FaceBean;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.api.bean.SignResult;
import art.quanse.yincai.api.from.AuthDataForm;
import art.quanse.yincai.util.Check;
import art.quanse.yincai.util.Utils;
import art.quanse.yincai.util.WaitDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.tencent.authsdk.AuthConfig;
import com.tencent.authsdk.AuthSDKApi;
import com.tencent.authsdk.IDCardInfo;
import com.tencent.authsdk.callback.IdentityCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 机构用户认证页面
 */
public class OrgCertificationActivity extends AppCompatActivity implements TextWatcher {

    /**
     * The views below are injected by ButterKnife.bind in onCreate, so they stay null until that
     * call has run.
     */
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.et_company_name)
    EditText etCompanyName;
    @BindView(R.id.iv_license)
    ImageView ivLicense;
    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.ll_license)
    RelativeLayout llLicense;
    @BindView(R.id.iv_nvq)
    ImageView ivNvq;
    @BindView(R.id.ll_nvq)
    RelativeLayout llNvq;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.et_idCard)
    EditText etIdCard;
    @BindView(R.id.tv_verification)
    TextView tvVerification;
    @BindView(R.id.content)
    TextView content;
    /**
     * Full URL of the uploaded license image (getHttps() + getPath()); "" means no image yet,
     * which the verify button checks for.
     */
    private String licensePath;//营业执照
    /**
     * Same as licensePath, for the second image slot; any `click` value other than "license"
     * routes an upload here.
     */
    private String nvqPath;
    /**
     * Target Uri the camera writes into; kept from gotoCamera until onActivityResult handles
     * request 100.
     */
    private Uri mImageCaptureUri;
    /**
     * "license" or "nvq", set by the tap that opened the popup; putPic and putBitmap read it later
     * to pick which path and preview to update.
     */
    private String click;
    private WaitDialog waitDialog;
    /**
     * Server message from the ID check in afterTextChanged, shown again when the verify button is
     * tapped while isClick is true.
     */
    private String msg;
    private boolean isClick;
    /**
     * Reused for each submission; cleared first so it holds exactly two entries, the license URL
     * then the second image URL.
     */
    private ArrayList<String> filePaths = new ArrayList<>();
    /**
     * Passed to AuthSDKApi.startMainPage; receives the SDK's result Intent once the identity check
     * ends.
     */
    private IdentityCallback mListener = new IdentityCallback() {
        @Override
        public void onIdentityResult(Intent data) {
            // A missing "extra_identity_status" extra counts as failure because of the false
            // default.
            boolean bAuthOk = data.getBooleanExtra("extra_identity_status", false);
            if (bAuthOk) {
                //这样解析身份信息
                IDCardInfo mIdCardInfo = data.getExtras().getParcelable("extra_idcard_info");

                // The parsed card info is only checked for null; the name and ID sent come from
                // the edit texts, not from mIdCardInfo.
                if (mIdCardInfo != null) {
                    if (filePaths != null) filePaths.clear();
                    filePaths.add(licensePath);
                    filePaths.add(nvqPath);
                    AuthDataForm form = new AuthDataForm();
                    form.setRealName(etName.getText().toString().trim());
                    form.setIdentityNumber(etIdCard.getText().toString().trim());
                    form.setCompanyName(etCompanyName.getText().toString().trim());
                    form.setFilePaths(filePaths);
                    // Posts the form; errcode 0 shows the pending-review toast and closes the
                    // page, any other code shows the server's errmsg and keeps it open.
                    HttpUtils.create(OrgCertificationActivity.this).create(UserApi.class).addAuthData(form)
                            .enqueue(new Callback<Hs>() {
                                @Override
                                public void onResponse(Call<Hs> call, Response<Hs> response) {
                                    try {
                                        // Any exception here, such as a null body on an HTTP
                                        // error, is caught and ignored, so no toast appears.
                                        if (response.body().getErrcode() == 0) {
                                            Toast.makeText(OrgCertificationActivity.this, "认证信息已提交，等待审核", Toast.LENGTH_SHORT).show();
                                            finish();
                                        } else {
                                            Toast.makeText(OrgCertificationActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                    }
                                }

                                @Override
                                public void onFailure(Call<Hs> call, Throwable t) {

                                }
                            });
                } else {
                    Toast.makeText(OrgCertificationActivity.this, "认证失败", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(OrgCertificationActivity.this, "认证失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, or the @BindView lookups find no views.
        setContentView(R.layout.activity_org_certification);
        ButterKnife.bind(this);
        Utils.mTransparent(getWindow());
        // From API 26 the whole window, descendants included, is excluded from autofill, so the
        // name and ID fields get no autofill suggestions.
        if (Build.VERSION.SDK_INT >= 26) {
            getWindow().getDecorView().
                    setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }
        // Starting both paths at "" lets the equals("") checks in onViewClicked run without a null
        // check.
        licensePath = "";
        nvqPath = "";
        // The watcher is attached only to the ID field, so afterTextChanged sees only ID text.
        etIdCard.addTextChangedListener(this);
    }

    @OnClick({R.id.iv_back, R.id.ll_license, R.id.ll_nvq, R.id.tv_verification})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // Each branch first asks Check.isFastClick(); when it returns false the tap is
                // ignored.
                if (!Check.isFastClick()) return;
                finish();
                break;
            case R.id.ll_license:
                if (!Check.isFastClick()) return;
                // The slot is recorded before the popup opens because the upload callbacks read it
                // only after the image comes back.
                click = "license";
                initDialog();
                break;
            case R.id.ll_nvq:
                if (!Check.isFastClick()) return;
                click = "nvq";
                initDialog();
                break;
            case R.id.tv_verification:
                if (!Check.isFastClick()) return;
                // When the server rejected the ID number, its message is repeated here and nothing
                // else runs.
                if (isClick) {
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Checks run in the order company, license, second image, name, ID; the first
                // failing one shows its toast and stops.
                if (etCompanyName.getText().toString().trim().equals("")) {
                    Toast.makeText(this, "请输入公司名称", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (licensePath.equals("")) {
                    Toast.makeText(this, "请上传营业执照", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (nvqPath.equals("")) {
                    Toast.makeText(this, "请上传教师资格证", Toast.LENGTH_SHORT).show();
                    return;
                }
                String name = etName.getText().toString().trim();
                String idCard = etIdCard.getText().toString().trim();
                if (name.equals("")) {
                    Toast.makeText(this, "请输入真实姓名", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The ID is validated locally by Utils.isIDNumber before any network call.
                if (!Utils.isIDNumber(idCard)) {
                    Toast.makeText(this, "请检查身份证号是否正确", Toast.LENGTH_SHORT).show();
                    return;
                }
                // detect returns a bizToken for the name and ID; it seeds AuthConfig together with
                // the package of the generated R class, and the SDK result comes back through
                // mListener.
                HttpUtils.create(this).create(UserApi.class).detect(name, idCard)
                        .enqueue(new Callback<Hs<FaceBean>>() {
                            @Override
                            public void onResponse(Call<Hs<FaceBean>> call, Response<Hs<FaceBean>> response) {
                                try {
                                    if (response.body().getErrcode() == 0) {
                                        AuthConfig.Builder builder = new AuthConfig.Builder(response.body().getBean().getBizToken(),
                                                R.class.getPackage().getName());
                                        AuthSDKApi.startMainPage(OrgCertificationActivity.this, builder.build(), mListener);
                                    } else {
                                        Toast.makeText(OrgCertificationActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onFailure(Call<Hs<FaceBean>> call, Throwable t) {

                            }
                        });
                break;
        }
    }

    /**
     * 显示弹窗
     */
    private void initDialog() {
        // A new view and PopupWindow are built on every tap; they are not reused.
        View view = LayoutInflater.from(this).inflate(R.layout.upload_picture, null);
        TextView btnCamera = view.findViewById(R.id.btn_camera);
        TextView btnPhoto = view.findViewById(R.id.btn_photo);
        TextView btnCancel = view.findViewById(R.id.btn_cancel);
        // Full screen width and content height, shown anchored at the bottom.
        final PopupWindow popupWindow = new PopupWindow(view, RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        View rootView = LayoutInflater.from(this).inflate(R.layout.activity_org_certification, null);
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        // Dims the activity to alpha 0.5 while the popup is up; the same params object is set back
        // to 1 in onDismiss, so every way of closing the popup restores it.
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without write-storage permission this tap only requests it (code 104) and the
                // camera is not opened; a later tap opens it once granted.
                if (ContextCompat.checkSelfPermission(OrgCertificationActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") !=
                        PackageManager.PERMISSION_GRANTED) {//权限没有申请，动态申请
                    ActivityCompat.requestPermissions(OrgCertificationActivity.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 104);
                } else {
                    gotoCamera();
                }
                // The popup closes in both branches, which also restores the window alpha.
                popupWindow.dismiss();
            }
        });
        btnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern as the camera button, with read-storage permission and code 103
                // before opening the gallery.
                if (ContextCompat.checkSelfPermission(OrgCertificationActivity.this, "android.permission.READ_EXTERNAL_STORAGE") !=
                        PackageManager.PERMISSION_GRANTED) {//权限没有申请，动态申请
                    ActivityCompat.requestPermissions(OrgCertificationActivity.this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 103);
                } else {
                    gotoPhoto();
                }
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
     * 启动相机
     */
    private void gotoCamera() {
        Log.d("kiran", "*****************打开相机********************");
        // With EXTRA_OUTPUT set, the camera app writes the full image to mImageCaptureUri instead
        // of returning a thumbnail in the result.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断版本
        if (Build.VERSION.SDK_INT >= 24) {  //Android7.0以上通过MediaStore获取Uri
            ContentValues contentValues = new ContentValues(1);
            // The image file is named by the current time in milliseconds plus ".jpg", inside an
            // "image/" folder under the external storage root.
            contentValues.put(MediaStore.Images.Media.DATA,
                    new File(checkDirPath(Environment.getExternalStorageDirectory().getPath() + "/" + "image/"),
                            System.currentTimeMillis() + ".jpg").getAbsolutePath());
            mImageCaptureUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

        } else {    //否则使用Uri.fromFile(file)方法获取Uri
            mImageCaptureUri = Uri.fromFile(new File(checkDirPath(Environment.getExternalStorageDirectory().getPath() + "/" + "image/"),
                    System.currentTimeMillis() + ".jpg"));
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        // Request code 100 matches the camera branch in onActivityResult.
        startActivityForResult(intent, 100);
    }

    /**
     * 打开相册
     */
    private void gotoPhoto() {
        Log.d("kiran", "*****************打开图库********************");
        // ACTION_PICK over external images, wrapped in a chooser; 101 matches the gallery branch
        // in onActivityResult.
        Intent getAlbum = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent wrapperIntent = Intent.createChooser(getAlbum, "请选择图片");
        startActivityForResult(wrapperIntent, 101);
    }

    /**
     * Returns "" for a null or empty path; otherwise creates the folder if it is absent and
     * returns the input unchanged. The mkdirs result is not checked.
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
     * 拍照或选图返回后上传图片
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes 100 and 101 are handled; the permission codes 103 and 104 are not
        // routed here.
        switch (requestCode) {
            case 100: //拍照返回
                if (resultCode == RESULT_OK) {
                    try {
                        // The null check comes before the wait dialog, so an early return never
                        // leaves the dialog showing.
                        if (mImageCaptureUri == null) return;
                        // The dialog cannot be cancelled; it closes only in putPic's failure
                        // callback or in either of putBitmap's callbacks.
                        waitDialog = new WaitDialog(this);
                        waitDialog.setContent("正在上传...");
                        waitDialog.setCanceledOnTouchOutside(false);
                        waitDialog.setCancelable(false);
                        waitDialog.show();
                        // Utils.getRealFilePathFromUri turns the Uri into a file path, which is
                        // decoded into a full bitmap and later written out again by putBitmap.
                        String cropImagePath = Utils.getRealFilePathFromUri(getApplicationContext(), mImageCaptureUri);
                        Bitmap bitMap = BitmapFactory.decodeFile(cropImagePath);
                        putPic(this, bitMap);
                    } catch (Exception e) {
                    }
                }
                break;
            case 101: //从相册选图返回
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    // A result without a data Uri returns before the wait dialog is created.
                    if (uri == null) return;
                    try {
                        waitDialog = new WaitDialog(this);
                        waitDialog.setContent("正在上传...");
                        waitDialog.setCanceledOnTouchOutside(false);
                        waitDialog.setCancelable(false);
                        waitDialog.show();
                        String cropImagePath = Utils.getRealFilePathFromUri(getApplicationContext(), uri);
                        Bitmap bitMap = BitmapFactory.decodeFile(cropImagePath);
                        putPic(this, bitMap);
                    } catch (Exception e) {
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取cos上传凭证
     *
     * @param context
     * @param bitmap
     */
    private void putPic(final Context context, final Bitmap bitmap) {
        // Builds a random object name: UUID 123e4567-e89b-12d3-a456-426614174000 gives
        // "123e4567e89b12d3a456426614174000.png".
        String uuid = UUID.randomUUID().toString().replace("-", "");
        final String name = uuid + ".png";
        // cosPPT returns the base address (getHttps), the object path and a signature for
        // uploading under that name.
        HttpUtils.create(context).create(UserApi.class).cosPPT(name).enqueue(new Callback<SignResult>() {
            @Override
            public void onResponse(Call<SignResult> call, Response<SignResult> response) {
                String https = response.body().getHttps();
                String path = response.body().getPath();
                // The slot URL is stored here, before putBitmap runs, so the verify checks count
                // the slot as filled as soon as the signature response arrives.
                if (click.equals("license")) {
                    // The URL is the two strings joined directly, with no separator added between
                    // base and path.
                    licensePath = https + path;
                } else {
                    nvqPath = https + path;
                }
                String sign = response.body().getSign();
                putBitmap(bitmap, sign, https, context, path);
            }

            @Override
            public void onFailure(Call<SignResult> call, Throwable t) {
                // Without a signature there is no upload, so the wait dialog is closed here.
                if (waitDialog != null) waitDialog.dismiss();
            }
        });
    }

    /**
     * 上传图片到cos服务器
     *
     * @param bitmap
     * @param sign
     * @param https
     * @param context
     * @param path
     */
    private void putBitmap(Bitmap bitmap, String sign, String https, Context context, String path) {
        // Utils.saveBitmap writes the bitmap to a file, and that file becomes the request body.
        final String cropImagePath = Utils.saveBitmap(context, bitmap);
        final File file = new File(cropImagePath);
        MediaType MEDIA_TYPE_PNG = MediaType.parse("image/*");
        RequestBody photo = RequestBody.create(MEDIA_TYPE_PNG, file);
        // createCos builds a client from the returned base address and signature; putPicture sends
        // the file to the signed path.
        HttpUtils.createCos(context, https, sign).create(UserApi.class).putPicture(path, photo)
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        // On any response the dialog closes and the slot's stored URL is loaded
                        // into its ImageView, with its placeholder text hidden.
                        if (waitDialog != null) waitDialog.dismiss();
                        if (click.equals("license")) {
                            Glide.with(Utils.getContext()).load(licensePath).into(ivLicense);
                            tvContent.setVisibility(View.GONE);
                        } else {
                            Glide.with(Utils.getContext()).load(nvqPath).into(ivNvq);
                            content.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        // On a failed upload only the dialog closes; the slot URL already stored
                        // by putPic is kept.
                        if (waitDialog != null) waitDialog.dismiss();
                    }
                });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The server check runs only when the text is exactly 18 or 16 characters; other lengths
        // leave isClick as it was.
        if (editable.toString().length() == 18 || editable.toString().length() == 16) {
            HttpUtils.create(this).create(UserApi.class).register(editable.toString())
                    .enqueue(new Callback<Hs>() {
                        @Override
                        public void onResponse(Call<Hs> call, Response<Hs> response) {
                            try {
                                // A non-zero errcode blocks the verify button with the server's
                                // message; zero clears the block.
                                if (response.body().getErrcode() != 0) {
                                    isClick = true;
                                    msg = response.body().getErrmsg();
                                    Toast.makeText(OrgCertificationActivity.this, msg, Toast.LENGTH_SHORT).show();
                                } else {
                                    isClick = false;
                                }
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onFailure(Call<Hs> call, Throwable t) {

                        }
                    });
        }

    }
}
