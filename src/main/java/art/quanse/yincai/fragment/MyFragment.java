/*
 * Shows the signed-in user's profile page: a greeting, the avatar, menu rows whose visibility
 * depends on the cached identity ("Student", "Teacher" or "Org"), and the avatar upload flow.
 * onResume first fills the view from SPUtils keys such as "identity", "usetname" and "orgId", then
 * refreshes name and avatar from getUserInfo. onViewClicked routes each row to an activity, to an
 * organization-status lookup or to a logout dialog. A new avatar comes from gotoCamera or
 * gotoPhoto and arrives in onActivityResult, which decodes it and hands it to putPic; putPic
 * fetches an upload signature, and putBitmap uploads the file and saves the new URL with
 * updateUserInfo. Fields such as mImageCaptureUri, waitDialog and profilePath carry state between
 * these steps.
 */
package art.quanse.yincai.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import art.quanse.yincai.MainActivity;
import art.quanse.yincai.R;
import art.quanse.yincai.activity.AuthenticationActivity;
import art.quanse.yincai.activity.CampusAmbassadorActivity;
import art.quanse.yincai.activity.OrgInformationActivity;
import art.quanse.yincai.activity.SAuthenticationActivity;
import art.quanse.yincai.activity.SetUpActivity;
import art.quanse.yincai.activity.SignalActivity;
import art.quanse.yincai.activity.SystemMessageActivity;
import art.quanse.yincai.activity.TAuthenticationActivity;
import art.quanse.yincai.activity.UnderReviewActivity;
import art.quanse.yincai.activity.UserInformationActivity;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.api.bean.MyUserInfoBean;
import art.quanse.yincai.api.bean.SignResult;
import art.quanse.yincai.api.from.ProFileForm;
import art.quanse.yincai.util.Check;
import art.quanse.yincai.util.CircleImageTransformer;
import art.quanse.yincai.util.MyDialog;
import art.quanse.yincai.util.SPUtils;
import art.quanse.yincai.util.TICManager;
import art.quanse.yincai.util.TICSDKDemoApp;
import art.quanse.yincai.util.Utils;
import art.quanse.yincai.util.WaitDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyFragment extends Fragment {
    @BindView(R.id.iv_pic)
    ImageView ivPic;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_identity)
    TextView tvIdentity;
    @BindView(R.id.iv_logout)
    ImageView ivLogout;
    @BindView(R.id.v_red)
    View vRed;
    @BindView(R.id.llSeekStudent)
    LinearLayout llSeekStudent;
    @BindView(R.id.llOrg)
    LinearLayout llOrg;
    @BindView(R.id.llOrgInformation)
    LinearLayout llOrgInformation;
    @BindView(R.id.llPersonalData)
    LinearLayout llPersonalData;
    /**
     * Returned by ButterKnife.bind in onCreateView and kept so that onDestroyView can release the
     * same binding.
     */
    Unbinder unbinder;
    /**
     * Set by gotoCamera before the camera is launched and read back in onActivityResult for
     * request code 100, because the camera writes to this Uri through EXTRA_OUTPUT rather than
     * returning it in the result Intent.
     */
    private Uri mImageCaptureUri;
    @BindView(R.id.llCampus)
    LinearLayout llCampus;
    @BindView(R.id.llDeviceProbing)
    LinearLayout llDeviceProbing;
    @BindView(R.id.llOfflineCourse)
    LinearLayout llOfflineCourse;
    @BindView(R.id.iv_authentic)
    ImageView ivAuthentic;
    /**
     * Taken from the application object in onCreateView; the logout dialog uses it to sign out
     * before returning to MainActivity.
     */
    protected TICManager mTicManager;
    /**
     * Created and shown in onActivityResult before an upload starts; only the callbacks in putPic
     * and putBitmap dismiss it, and they check for null because they may run when no dialog was
     * created.
     */
    private WaitDialog waitDialog;
    private MyDialog myDialog;
    /**
     * Holds the final image URL, built in putPic as the signed "https" base plus the path, so that
     * putBitmap's success callback can show it and send it to the server.
     */
    private String profilePath;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.my_fragment, container, false);
        unbinder = ButterKnife.bind(this, parent);
        // The cast requires the hosting application to be a TICSDKDemoApp; any other Application
        // subclass throws ClassCastException here.
        mTicManager = ((TICSDKDemoApp) getActivity().getApplication()).getTICManager();
        return parent;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A value of 0 is treated as "no organization": a Teacher sees the
        // organization-information row only when this is nonzero.
        long orgId = SPUtils.share().getLong("orgId");

        // The three identity checks are independent ifs; an identity matching none of them leaves
        // every row as the layout inflated it. The greeting uses the cached name so the header has
        // text before the network reply below arrives.
        if (SPUtils.share().getString("identity").equals("Student")) {
            tvName.setText(SPUtils.share().getString("usetname") + "同学，你好！");
            llOrg.setVisibility(View.GONE);
            llOrgInformation.setVisibility(View.GONE);
        }
        if (SPUtils.share().getString("identity").equals("Teacher")) {
            tvName.setText(SPUtils.share().getString("usetname") + "老师，你好！");
            llOrg.setVisibility(View.GONE);
            if (orgId != 0) {
                llOrgInformation.setVisibility(View.VISIBLE);
            } else {
                llOrgInformation.setVisibility(View.GONE);
            }
        }
        if (SPUtils.share().getString("identity").equals("Org")) {
            tvName.setText(SPUtils.share().getString("usetname") + "机构，你好！");
            llOrg.setVisibility(View.VISIBLE);
            llOrgInformation.setVisibility(View.GONE);
            // An Org account also loses the seek-student row and the authentication icon, which
            // setUserVisibleHint would otherwise toggle for the other identities.
            llSeekStudent.setVisibility(View.GONE);
            ivAuthentic.setVisibility(View.GONE);

        }

        // Refreshes the header from the server on every resume; on success it overwrites the
        // cached "head" and "usetname" values that the next onResume reads.
        HttpUtils.create(Utils.getContext())
                .create(UserApi.class)
                .getUserInfo()
                .enqueue(new Callback<Hs<MyUserInfoBean>>() {
                    @Override
                    public void onResponse(Call<Hs<MyUserInfoBean>> call, Response<Hs<MyUserInfoBean>> response) {
                        try {
                            // An errcode of 0 means success; any other code shows errmsg as a
                            // toast. Any exception in here, such as a null body, is caught and
                            // ignored, leaving the cached greeting in place.
                            if (response.body().getErrcode() == 0) {
                                SPUtils.share().put("head", response.body().getBean().getProfileUrl());
                                // Both the placeholder and the error image are the default avatar,
                                // so a missing or broken profile URL still shows a circular
                                // default picture.
                                Picasso.with(Utils.getContext())
                                        .load(response.body().getBean().getProfileUrl())
                                        .placeholder(R.mipmap.touxiang)
                                        .transform(new CircleImageTransformer())
                                        .error(R.mipmap.touxiang)
                                        .into(ivPic);
                                String userName = response.body().getBean().getUserName();
                                // A null name yields a bare greeting and caches an empty name. For
                                // example, with identity "Teacher" and a null name the header
                                // reads "老师，你好！" and "usetname" becomes "", so the next onResume
                                // shows the same bare greeting before the request returns.
                                if (userName != null) {
                                    if (SPUtils.share().getString("identity").equals("Student")) {
                                        tvName.setText(response.body().getBean().getUserName() + "同学，你好！");
                                    } else if (SPUtils.share().getString("identity").equals("Teacher")) {
                                        tvName.setText(response.body().getBean().getUserName() + "老师，你好！");
                                    } else if (SPUtils.share().getString("identity").equals("Org")) {
                                        tvName.setText(response.body().getBean().getUserName() + "机构，你好！");
                                    }
                                    SPUtils.share().put("usetname", userName);
                                } else {
                                    if (SPUtils.share().getString("identity").equals("Student")) {
                                        tvName.setText("同学，你好！");
                                    } else if (SPUtils.share().getString("identity").equals("Teacher")) {
                                        tvName.setText("老师，你好！");
                                    } else if (SPUtils.share().getString("identity").equals("Org")) {
                                        tvName.setText("机构，你好！");
                                    }
                                    SPUtils.share().put("usetname", "");

                                }
                            } else {
                                Toast.makeText(getActivity(), response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {

                        }

                    }

                    // A network failure is ignored, so the header keeps what onResume set from the
                    // cache.
                    @Override
                    public void onFailure(Call<Hs<MyUserInfoBean>> call, Throwable t) {

                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the views bound in onCreateView; callbacks that touch those fields after this
        // point will find them released.
        unbinder.unbind();
    }


    @SuppressLint("ResourceType")
    @OnClick({R.id.iv_pic, R.id.ll_set_up, R.id.iv_logout, R.id.llPersonalData, R.id.llSeekStudent, R.id.llOrg, R.id.llCampus, R.id.llOfflineCourse, R.id.llOrgInformation, R.id.llDeviceProbing, R.id.llMessage})
    public void onViewClicked(View view) {
        // Every case apart from default first calls Check.isFastClick() and returns at once when
        // it gives false, so a click acts only when that check passes.
        switch (view.getId()) {
            //头像
            case R.id.iv_pic:
                if (!Check.isFastClick()) {
                    return;
                }
                // The avatar and the personal-data row open the same screen; the personal-data row
                // adds FLAG_ACTIVITY_CLEAR_TOP, so if that activity is already in the task, the
                // activities above it are cleared.
                startActivity(new Intent(getActivity(), UserInformationActivity.class));
                break;
            //个人资料
            case R.id.llPersonalData:
                if (!Check.isFastClick()) {
                    return;
                }
                Intent dataIntent = new Intent(getActivity(), UserInformationActivity.class);
                dataIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(dataIntent);

                break;
            //我是人才
            case R.id.llSeekStudent:
                if (!Check.isFastClick()) {
                    return;
                }
                // Any identity other than "Student" gets the teacher form; an Org rarely reaches
                // this branch because onResume hides this row for Org.
                if (SPUtils.share().getString("identity").equals("Student")) {
                    startActivity(new Intent(getActivity(), SAuthenticationActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), TAuthenticationActivity.class));
                }
                break;
            //机构认证
            case R.id.llOrg:
                if (!Check.isFastClick()) {
                    return;
                }
                // Asks the server for the organization's status. The bean is cast to String and
                // matched against five values: "NON" opens AuthenticationActivity, while "AUTH",
                // "PERSONAL", "AUTHING" and "REJECT" open UnderReviewActivity with that value as
                // the "state" extra. Any other string does nothing, and a failed cast or a null
                // body is swallowed by the catch.
                HttpUtils.create(Utils.getContext())
                        .create(UserApi.class)
                        .orgType()
                        .enqueue(new Callback<Hs>() {
                            @Override
                            public void onResponse(Call<Hs> call, Response<Hs> response) {
                                try {
                                    if (response.body().getErrcode() == 0) {
                                        String state = (String) response.body().getBean();
                                        if (state.equals("AUTH")) {
                                            Intent intent = new Intent(getActivity(), UnderReviewActivity.class);
                                            intent.putExtra("state", "AUTH");
                                            startActivity(intent);
                                        } else if (state.equals("PERSONAL")) {
                                            Intent intent = new Intent(getActivity(), UnderReviewActivity.class);
                                            intent.putExtra("state", "PERSONAL");
                                            startActivity(intent);
                                        } else if (state.equals("NON")) {
                                            startActivity(new Intent(getActivity(), AuthenticationActivity.class));
                                        } else if (state.equals("AUTHING")) {
                                            Intent intent = new Intent(getActivity(), UnderReviewActivity.class);
                                            intent.putExtra("state", "AUTHING");
                                            startActivity(intent);
                                        } else if (state.equals("REJECT")) {
                                            Intent intent = new Intent(getActivity(), UnderReviewActivity.class);
                                            intent.putExtra("state", "REJECT");
                                            startActivity(intent);
                                        }

                                    } else {
                                        // A nonzero errcode shows the server's message instead of
                                        // opening any screen.
                                        Toast.makeText(getActivity(), response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {

                                }
                            }

                            @Override
                            public void onFailure(Call<Hs> call, Throwable t) {

                            }
                        });
                break;
            //机构信息
            case R.id.llOrgInformation:
                if (!Check.isFastClick()) {
                    return;
                }
                startActivity(new Intent(getActivity(), OrgInformationActivity.class));
                break;
            //系统消息
            case R.id.llMessage:
                if (!Check.isFastClick()) {
                    return;
                }
                startActivity(new Intent(getActivity(), SystemMessageActivity.class));
                break;
            //校园旅行
            case R.id.llCampus:
                if (!Check.isFastClick()) {
                    return;
                }
                startActivity(new Intent(getActivity(), CampusAmbassadorActivity.class));
                break;
            //线下课程
            case R.id.llOfflineCourse:
                if (!Check.isFastClick()) {
                    return;
                }
                // This row passes the click guard and then does nothing else.
                break;
            //设置
            case R.id.ll_set_up:
                if (!Check.isFastClick()) {
                    return;
                }
                startActivity(new Intent(getActivity(), SetUpActivity.class));
                break;
            //退出登录
            case R.id.iv_logout:
                if (!Check.isFastClick()) {
                    return;
                }
                // The dialog is kept in a field because the logout callbacks, created inside the
                // listener, dismiss it later.
                myDialog = new MyDialog(getActivity(), R.style.MyDialog);
                myDialog.setMessage("确定要退出登录？");
                myDialog.setYesOnclickListener("确定", new MyDialog.onYesOnclickListener() {
                    @Override
                    public void onYesOnclick() {
                        // Both onSuccess and onError dismiss the dialog, open MainActivity and
                        // finish the host activity, so the user leaves this screen whether or not
                        // the logout call succeeds.
                        mTicManager.logout(new TICManager.TICCallback() {
                            @Override
                            public void onSuccess(Object data) {
                                myDialog.dismiss();
                                startActivity(new Intent(getActivity(), MainActivity.class));
                                getActivity().finish();
                            }

                            @Override
                            public void onError(String module, int errCode, String errMsg) {
                                myDialog.dismiss();
                                startActivity(new Intent(getActivity(), MainActivity.class));
                                getActivity().finish();
                            }
                        });

                    }
                });
                myDialog.setNoOnclickListener("取消", new MyDialog.onNoOnclickListener() {
                    @Override
                    public void onNoClick() {
                        // Cancel only closes the dialog; no logout call is made.
                        myDialog.dismiss();
                    }
                });
                myDialog.show();

                break;
            //设备探测
            case R.id.llDeviceProbing:
                if (!Check.isFastClick()) {
                    return;
                }
                startActivity(new Intent(getActivity(), SignalActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Builds a bottom popup with camera, gallery and cancel buttons. While it is shown, the host
     * window's alpha is lowered to 0.5 to dim the screen. The dismiss listener sets the same
     * LayoutParams object back to 1, so every way of closing the popup, including a tap outside,
     * restores the window.
     */
    private void initDialog() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.upload_picture, null);
        final TextView btnCamera = (TextView) view.findViewById(R.id.btn_camera);
        final TextView btnPhoto = (TextView) view.findViewById(R.id.btn_photo);
        TextView btnCancel = (TextView) view.findViewById(R.id.btn_cancel);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent)); // 设置整个PopuWindow的背景
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        View coord = LayoutInflater.from(getActivity()).inflate(R.layout.my_fragment, null);
        // Gravity.BOTTOM with zero offsets pins the full-width popup to the bottom edge of the
        // screen.
        popupWindow.showAtLocation(coord, Gravity.BOTTOM, 0, 0); // 设置Pop窗口在我们activity的布局文件中展现
        final WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        params.alpha = 0.5f;
        getActivity().getWindow().setAttributes(params);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params.alpha = 1f;
                getActivity().getWindow().setAttributes(params);
            }
        });

        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //判断读写SD卡权限
                if (ContextCompat.checkSelfPermission(Utils.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 104);
                } else {
                    gotoCamera();
                }
                popupWindow.dismiss();
            }
        });
        btnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 判断读取SD卡权限
                if (ContextCompat.checkSelfPermission(Utils.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 103);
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
     * Opens a chooser for picking an image from external media with request code 101;
     * onActivityResult reads the chosen Uri from the result's getData().
     */
    private void gotoPhoto() {
        Log.d("evan", "*****************打开图库********************");
        // 跳转到图库
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(intent, "请选择图片"), 101);
    }

    /**
     * Names the photo after the current time in milliseconds, for example "<millis>.jpg", inside
     * an "image" folder at the external-storage root.
     */
    private void gotoCamera() {
        Log.d("evan", "*****************打开相机********************");
        //用于保存调用相机拍照后所生成的文件
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= 24) {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, new File(checkDirPath(Environment.getExternalStorageDirectory().getPath() + "/image/"),
                    System.currentTimeMillis() + ".jpg").getAbsolutePath());

            // insert may return null; onActivityResult checks mImageCaptureUri for null before
            // using it.
            mImageCaptureUri = this.getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        } else {
            mImageCaptureUri = Uri.fromFile(new File(checkDirPath(Environment.getExternalStorageDirectory().getPath() + "/image/"),
                    System.currentTimeMillis() + ".jpg"));
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        startActivityForResult(intent, 100);
    }

    /**
     * Returns "" for a null or empty path; otherwise it creates the missing directories and
     * returns the input unchanged. The result of mkdirs is not checked, so a directory that cannot
     * be created still yields the same path.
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the camera started by gotoCamera and 101 is the gallery chooser from
        // gotoPhoto; any other code is ignored.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // The capture Uri comes from the field, not from data, because with
                    // EXTRA_OUTPUT the camera may return no Intent data.
                    if (mImageCaptureUri == null) {
                        return;
                    }
                    // The dialog cannot be cancelled by touch or Back, so it stays on screen until
                    // a callback in putPic or putBitmap dismisses it.
                    waitDialog = new WaitDialog(getActivity());
                    waitDialog.setContent("正在上传...");
                    waitDialog.setCanceledOnTouchOutside(false);
                    waitDialog.setCancelable(false);
                    waitDialog.show();
                    // The Uri is turned into a file path and decoded at full size; the resulting
                    // Bitmap is what putPic later saves and uploads.
                    String cropImagePath = Utils.getRealFilePathFromUri(getActivity().getApplicationContext(), mImageCaptureUri);
                    Bitmap bitMap = BitmapFactory.decodeFile(cropImagePath);
                    putPic(getActivity(), bitMap);

                } catch (Exception e) {
                }
            }

        } else if (requestCode == 101) {

            if (resultCode == Activity.RESULT_OK) {
                // A null Uri returns before the wait dialog is created, so nothing is left on
                // screen.
                Uri uri = data.getData();
                if (uri == null) {
                    return;
                }
                try {
                    waitDialog = new WaitDialog(getActivity());
                    waitDialog.setContent("正在上传...");
                    waitDialog.setCanceledOnTouchOutside(false);
                    waitDialog.setCancelable(false);
                    waitDialog.show();
                    String cropImagePath = Utils.getRealFilePathFromUri(getActivity().getApplicationContext(), uri);
                    Bitmap bitMap = BitmapFactory.decodeFile(cropImagePath);

                    putPic(getActivity(), bitMap);

                } catch (Exception e) {

                }
            }
        }
    }


    /**
     * The object name is a random UUID with its dashes removed plus ".png", which gives 32 hex
     * characters and then the extension. cosPPT returns a SignResult whose https base, path and
     * sign drive the upload; a failure here only closes the wait dialog.
     */
    private void putPic(final Context context, final Bitmap bitmap) {
        String picName = UUID.randomUUID().toString().replace("-", "") + ".png";
        HttpUtils.create(context)
                .create(UserApi.class)
                .cosPPT(picName)
                .enqueue(new Callback<SignResult>() {
                    @Override
                    public void onResponse(Call<SignResult> call, Response<SignResult> response) {
                        String url = response.body().getHttps();
                        String path = response.body().getPath();
                        profilePath = url + path;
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


    private void putBitmap(Bitmap bitmap, String sign, String url, Context context, String path) {
        String picturePath = Utils.saveBitmap(context, bitmap);
        final File file = new File(picturePath);

        RequestBody requestBody2 =
                RequestBody.create(MediaType.parse("image/*"), file);
        HttpUtils.createCos(context, url, sign)
                .create(UserApi.class)
                .putPicture(path, requestBody2)
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        // Retrofit calls onResponse for any HTTP status, so this branch runs even
                        // when the storage service returns an error status.
                        if (waitDialog != null) {
                            waitDialog.dismiss();
                        }
                        Picasso.with(Utils.getContext())
                                .load(profilePath)
                                .transform(new CircleImageTransformer())
                                .into(ivPic);
                        // Sends the new URL together with the cached "usetname", so the profile
                        // update changes the picture and keeps the stored name.
                        ProFileForm proFileForm = new ProFileForm();
                        proFileForm.setProfileUrl(profilePath);
                        proFileForm.setUserName(SPUtils.share().getString("usetname"));
                        HttpUtils.create(Utils.getContext())
                                .create(UserApi.class)
                                .updateUserInfo(proFileForm)
                                .enqueue(new Callback<Hs>() {
                                    @Override
                                    public void onResponse(Call<Hs> call, Response<Hs> response) {
                                        try {
                                            // Only a nonzero errcode is shown to the user; a
                                            // successful update is silent because the avatar was
                                            // already redrawn.
                                            if (response.body().getErrcode() != 0) {
                                                Toast.makeText(getActivity(), response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (Exception e) {

                                        }

                                    }

                                    @Override
                                    public void onFailure(Call<Hs> call, Throwable t) {

                                    }
                                });
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        // A failed upload only closes the wait dialog; ivPic and profilePath on
                        // the server stay as they were.
                        if (waitDialog != null) {
                            waitDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Runs the certification check only when the fragment becomes visible, and updates the
     * authentication icon and the seek-student row from the result.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            HttpUtils.create(Utils.getContext())
                    .create(UserApi.class)
                    .iscertifie()
                    .enqueue(new Callback<Hs>() {
                        @Override
                        public void onResponse(Call<Hs> call, Response<Hs> response) {
                            try {
                                // Org always hides the seek-student row, whatever the response.
                                // For other identities, errcode 2 shows the red icon and hides the
                                // row, and any other code shows the grey icon and the row. An
                                // exception, such as a null body or a view that is not bound yet,
                                // is caught and ignored.
                                if (SPUtils.share().getString("identity").equals("Org")) {
                                    llSeekStudent.setVisibility(View.GONE);
                                } else if (response.body().getErrcode() == 2) {

                                    ivAuthentic.setBackgroundResource(R.mipmap.red_authentic);
                                    llSeekStudent.setVisibility(View.GONE);
                                } else {
                                    ivAuthentic.setBackgroundResource(R.mipmap.grey_authentic);
                                    llSeekStudent.setVisibility(View.VISIBLE);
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
