/*
 * Shows and edits the signed-in user's profile, with the cache in SPUtils and the server kept in
 * step. Each onResume shows the cached name and gender at once, then replaces them and the avatar
 * with the getUserInfo reply and writes that reply back to the cache. An avatar change runs as one
 * chain: initDialog, a permission check or request, gotoCamera or gotoPhoto, onActivityResult,
 * putPic, putBitmap and updateProfile. Each step starts the next only after its own call succeeds,
 * because profilePath is set in putPic and read in updateProfile. The waitDialog field is opened
 * at the start of the chain and is closed when it ends or when any step fails. A gender change
 * goes through a choice dialog to updateGender, which picks the endpoint by the cached identity.
 */
package art.quanse.yincai.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.api.bean.MyUserInfoBean;
import art.quanse.yincai.api.bean.SignResult;
import art.quanse.yincai.api.from.ProFileForm;
import art.quanse.yincai.api.from.UpdateForm;
import art.quanse.yincai.util.ButtomAdaptationUtil;
import art.quanse.yincai.util.Check;
import art.quanse.yincai.util.CircleImageTransformer;
import art.quanse.yincai.util.SPUtils;
import art.quanse.yincai.util.Utils;
import art.quanse.yincai.util.WaitDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 个人资料: avatar (camera or album, uploaded to signed storage, saved with updateUserInfo), name
 * (ChangeNameActivity), intro (SynopsisActivity), the personal homepage (MyHomepageActivity, whose
 * "data" button comes back here) and, for students and teachers, gender (update / teacherUpdate).
 */
public class UserInformationActivity extends AppCompatActivity {

    /**
     * Bound by ButterKnife.bind in onCreate, so these are null until that call has run.
     */
    @BindView(R.id.iv_back)
    RelativeLayout ivBack;
    @BindView(R.id.iv_pic)
    ImageView ivPic;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.rl_gender)
    RelativeLayout rlGender;
    @BindView(R.id.tv_gender)
    TextView tvGender;

    /**
     * Content or file URI that the camera writes its photo to. gotoCamera sets it, and
     * onActivityResult reads it back for request 100 instead of taking a URI from the result
     * intent.
     */
    private Uri mImageCaptureUri;
    /**
     * A new dialog is made for each upload in onActivityResult. It is dismissed by updateProfile
     * when the chain finishes, or by whichever step fails first.
     */
    private WaitDialog waitDialog;
    /**
     * Full URL of the uploaded avatar: the https base plus the path from cosPPT. putPic sets it
     * before the upload, and updateProfile sends it and caches it.
     */
    private String profilePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so it works on the bare content frame and not on the
        // inflated layout.
        if (ButtomAdaptationUtil.hasNavigationBar(this)) {
            ButtomAdaptationUtil.initActivity(findViewById(android.R.id.content));
        }
        setContentView(R.layout.activity_user_information);
        // Must follow setContentView, or the bound views would not exist yet.
        ButterKnife.bind(this);
        Utils.mTransparent(getWindow());
        // Organisations have no gender; update / teacherUpdate are for students and teachers.
        if (SPUtils.share().getString("identity").equals("Org")) {
            rlGender.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cached values fill the screen before the network reply arrives. onResume runs again on
        // return from the name, intro and homepage screens, so the refresh below happens each time
        // as well.
        tvName.setText(SPUtils.share().getString("usetname"));
        tvGender.setText(SPUtils.share().getString("gender"));
        HttpUtils.create(this).create(UserApi.class).getUserInfo().enqueue(new Callback<Hs<MyUserInfoBean>>() {
            @Override
            public void onResponse(Call<Hs<MyUserInfoBean>> call, Response<Hs<MyUserInfoBean>> response) {
                // An exception here, such as a null body, is caught, and the screen keeps the
                // cached values shown above.
                try {
                    if (response.body().getErrcode() == 0) {
                        MyUserInfoBean bean = response.body().getBean();
                        // Caches the avatar URL under "head", the same key that updateProfile
                        // writes after an upload.
                        SPUtils.share().put("head", bean.getProfileUrl());
                        Picasso.with(Utils.getContext())
                                .load(bean.getProfileUrl())
                                .placeholder(R.mipmap.touxiang)
                                .transform(new CircleImageTransformer())
                                .error(R.mipmap.touxiang)
                                .into(ivPic);
                        // A null name becomes "", so neither the cache nor the text view is given
                        // null.
                        String userName = bean.getUserName() == null ? "" : bean.getUserName();
                        SPUtils.share().put("usetname", userName);
                        tvName.setText(userName);
                        tvGender.setText(bean.getGender());
                    } else {
                        Toast.makeText(UserInformationActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {

                }
            }

            // On a network failure the cached name and gender shown above stay in place.
            @Override
            public void onFailure(Call<Hs<MyUserInfoBean>> call, Throwable t) {

            }
        });
    }

    @OnClick({R.id.iv_back, R.id.rl_pic, R.id.rl_name, R.id.rl_synopsis, R.id.rl_gender, R.id.rl_homepage})
    public void onViewClicked(View view) {
        if (!Check.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_pic:
                initDialog();
                break;
            case R.id.rl_name:
                Intent nameIntent = new Intent(this, ChangeNameActivity.class);
                // The current label text goes to ChangeNameActivity under the "name" extra.
                nameIntent.putExtra("name", tvName.getText().toString());
                startActivity(nameIntent);
                break;
            case R.id.rl_synopsis:
                startActivity(new Intent(this, SynopsisActivity.class));
                break;
            case R.id.rl_homepage:
                startActivity(new Intent(this, MyHomepageActivity.class));
                break;
            case R.id.rl_gender:
                // The tapped index selects the entry to send; for example, which = 1 sends "女".
                final String[] genders = {"男", "女"};
                new AlertDialog.Builder(this).setItems(genders, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateGender(genders[which]);
                    }
                }).show();
                break;
        }
    }

    /**
     * Sends only the gender in an UpdateForm. On errcode 0 the value is written to the "gender"
     * cache key and the label. Otherwise a toast shows the server message or "修改失败", and nothing
     * local changes.
     */
    private void updateGender(final String gender) {
        UpdateForm updateForm = new UpdateForm();
        updateForm.setGender(gender);
        UserApi api = HttpUtils.create(this).create(UserApi.class);
        // "Teacher" goes to teacherUpdate and any other identity goes to update. Org accounts
        // never reach here, because onCreate hides the gender row for them.
        Call<Hs> call = SPUtils.share().getString("identity").equals("Teacher") ? api.teacherUpdate(updateForm) : api.update(updateForm);
        call.enqueue(new Callback<Hs>() {
            @Override
            public void onResponse(Call<Hs> call, Response<Hs> response) {
                try {
                    if (response.body().getErrcode() == 0) {
                        SPUtils.share().put("gender", gender);
                        tvGender.setText(gender);
                        Toast.makeText(UserInformationActivity.this, "修改完成", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(UserInformationActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(UserInformationActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Hs> call, Throwable t) {
                Toast.makeText(UserInformationActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Bottom popup with camera, album and cancel. It dims the activity window to half alpha while
     * it is open.
     */
    private void initDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.upload_picture, null);
        TextView btnCamera = view.findViewById(R.id.btn_camera);
        TextView btnPhoto = view.findViewById(R.id.btn_photo);
        TextView btnCancel = view.findViewById(R.id.btn_cancel);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
        // The dismiss listener restores alpha on this same params object. Every way of closing the
        // popup runs through onDismiss, so the window returns to full opacity.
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
            public void onClick(View v) {
                // The camera path needs write access because gotoCamera creates a file under
                // external storage. Request code 104 sends a grant back to gotoCamera.
                if (ContextCompat.checkSelfPermission(UserInformationActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(UserInformationActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 104);
                } else {
                    gotoCamera();
                }
                // The popup closes in both branches, so it is gone before the permission prompt or
                // the camera appears.
                popupWindow.dismiss();
            }
        });
        btnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The album path only reads images, so it asks for read access under code 103.
                if (ContextCompat.checkSelfPermission(UserInformationActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(UserInformationActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 103);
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

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 104) {
                gotoCamera();
            } else if (requestCode == 103) {
                gotoPhoto();
            }
        }
    }

    /**
     * Picks from the external image store. The selected image comes back as data.getData() under
     * request 101.
     */
    private void gotoPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(intent, "请选择图片"), 101);
    }

    /**
     * The photo is saved as "<current millis>.jpg" in an "image" folder under external storage.
     * From API 24 a MediaStore row holding that path gives a content URI, because a file URI
     * passed to another app is rejected there. Older versions use the file URI directly.
     */
    private void gotoCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File imageFile = new File(checkDirPath(Environment.getExternalStorageDirectory().getPath() + "/image/"),
                System.currentTimeMillis() + ".jpg");
        if (Build.VERSION.SDK_INT >= 24) {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, imageFile.getAbsolutePath());
            mImageCaptureUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        } else {
            mImageCaptureUri = Uri.fromFile(imageFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        startActivityForResult(intent, 100);
    }

    /**
     * Creates the folder and its parents if missing and returns the path unchanged. Empty or null
     * input returns "".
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or picker ends here, before any dialog is shown.
        if (resultCode != RESULT_OK) {
            return;
        }
        Uri uri = null;
        if (requestCode == 100) {
            uri = mImageCaptureUri;
        } else if (requestCode == 101 && data != null) {
            uri = data.getData();
        }
        // A missing URI, for example when the picker returned no data, stops the chain before the
        // dialog opens.
        if (uri == null) {
            return;
        }
        try {
            // The dialog cannot be closed by touch or back, so the user stays on the screen until
            // the upload chain ends.
            waitDialog = new WaitDialog(this);
            waitDialog.setContent("正在上传...");
            waitDialog.setCanceledOnTouchOutside(false);
            waitDialog.setCancelable(false);
            waitDialog.show();
            // Resolves the URI to a file path and decodes the whole image. An exception in either
            // step is caught below and closes the dialog.
            String imagePath = Utils.getRealFilePathFromUri(getApplicationContext(), uri);
            putPic(BitmapFactory.decodeFile(imagePath));
        } catch (Exception e) {
            if (waitDialog != null) {
                waitDialog.dismiss();
            }
        }
    }

    private void putPic(final Bitmap bitmap) {
        // A random UUID has its four dashes removed, leaving 32 hex characters. Adding ".png"
        // gives a 36-character name.
        String picName = UUID.randomUUID().toString().replace("-", "") + ".png";
        // cosPPT returns a signature, an https base and a storage path for this name, which the
        // upload needs in that order.
        HttpUtils.create(this).create(UserApi.class).cosPPT(picName).enqueue(new Callback<SignResult>() {
            @Override
            public void onResponse(Call<SignResult> call, Response<SignResult> response) {
                try {
                    String url = response.body().getHttps();
                    String path = response.body().getPath();
                    profilePath = url + path;
                    putBitmap(bitmap, response.body().getSign(), url, path);
                } catch (Exception e) {
                    if (waitDialog != null) {
                        waitDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(Call<SignResult> call, Throwable t) {
                if (waitDialog != null) {
                    waitDialog.dismiss();
                }
            }
        });
    }

    private void putBitmap(Bitmap bitmap, String sign, String url, String path) {
        File file = new File(Utils.saveBitmap(this, bitmap));
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
        HttpUtils.createCos(this, url, sign).create(UserApi.class).putPicture(path, requestBody).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // A non-2xx reply ends the chain with a toast. A success hands over to
                // updateProfile, which keeps the dialog open until it finishes.
                if (!response.isSuccessful()) {
                    if (waitDialog != null) {
                        waitDialog.dismiss();
                    }
                    Toast.makeText(UserInformationActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                updateProfile();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if (waitDialog != null) {
                    waitDialog.dismiss();
                }
            }
        });
    }

    /**
     * Saves the new avatar URL on the user record. The cached name is set alongside it, so the
     * form carries both fields.
     */
    private void updateProfile() {
        ProFileForm proFileForm = new ProFileForm();
        proFileForm.setProfileUrl(profilePath);
        proFileForm.setUserName(SPUtils.share().getString("usetname"));
        HttpUtils.create(this).create(UserApi.class).updateUserInfo(proFileForm).enqueue(new Callback<Hs>() {
            @Override
            public void onResponse(Call<Hs> call, Response<Hs> response) {
                // Dismissed before the body is read, so the dialog closes on every reply,
                // including error codes.
                if (waitDialog != null) {
                    waitDialog.dismiss();
                }
                try {
                    if (response.body().getErrcode() == 0) {
                        // The URL is cached and shown only after the server accepts it, so a
                        // failed save leaves the old avatar in both places.
                        SPUtils.share().put("head", profilePath);
                        Picasso.with(Utils.getContext())
                                .load(profilePath)
                                .placeholder(R.mipmap.touxiang)
                                .transform(new CircleImageTransformer())
                                .error(R.mipmap.touxiang)
                                .into(ivPic);
                    } else {
                        Toast.makeText(UserInformationActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(UserInformationActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Hs> call, Throwable t) {
                if (waitDialog != null) {
                    waitDialog.dismiss();
                }
            }
        });
    }
}
