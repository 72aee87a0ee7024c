/*
 * Creates a homework assignment or edits an existing one for one class: a title, content, a
 * deadline and up to nine images. onCreate picks the mode from the intent extras; it loads the
 * class list for the picker popup only when no class id arrived with the intent. Picked images go
 * into both localImages and allImages. submit validates the form, uploads each local image on a
 * background thread and swaps its path for the uploaded address. createTask then posts a
 * CreateTaskForm with the image addresses joined by commas.
 */
package art.quanse.yincai.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.adapter.MyImagesAdapter;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.ClassTableBean;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.api.bean.JobDetailsBean;
import art.quanse.yincai.api.bean.SignResult;
import art.quanse.yincai.api.from.CreateTaskForm;
import art.quanse.yincai.util.Check;
import art.quanse.yincai.util.DensityUtil;
import art.quanse.yincai.util.Utils;
import art.quanse.yincai.util.WaitDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.donkingliang.imageselector.utils.ImageSelector;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 布置作业：a title, content, deadline and up to nine pictures for one class (createTask).
 * Extras: classId and className (from a class), or taskBean (a JobDetailsBean.PublishJobDomBean,
 * to edit that job); from the task list no extra, and the class is picked here.
 */
public class AssignmentActivity extends AppCompatActivity {

    @BindView(R.id.iv_back)
    RelativeLayout ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.ll_class)
    LinearLayout llClass;
    @BindView(R.id.tv_class)
    TextView tvClass;
    @BindView(R.id.et_title)
    EditText etTitle;
    @BindView(R.id.et_content)
    EditText etContent;
    @BindView(R.id.tv_date)
    TextView tvDate;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.rv_images)
    RecyclerView rvImages;

    /**
     * -1 means no class is chosen; submit refuses to continue while it stays -1.
     */
    private long classId = -1;
    /**
     * Non-null means edit mode; its id goes into the form so createTask updates that job.
     */
    private JobDetailsBean.PublishJobDomBean taskBean;
    /**
     * Filled side by side in initClass, so a popup position indexes both lists.
     */
    private final List<ClassTableBean.ContentBean> classList = new ArrayList<>();
    private final List<String> classData = new ArrayList<>();
    /**
     * localImages: picked files still to upload; allImages: what the grid shows and what is sent.
     */
    private final ArrayList<String> localImages = new ArrayList<>();
    private final ArrayList<String> allImages = new ArrayList<>();
    private MyImagesAdapter myImagesAdapter;
    private PopupWindow typeSelectPopup;
    /**
     * Created fresh for each submit, and dismissed on upload failure and in both createTask
     * callbacks.
     */
    private WaitDialog waitDialog;
    /**
     * Lets the class tap tell an empty class list apart from one that failed to load.
     */
    private boolean classLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assign_task);
        ButterKnife.bind(this);
        Utils.mTransparent(getWindow());
        // Shows the images in a vertical grid of six columns.
        rvImages.setLayoutManager(new GridLayoutManager(this, 6, OrientationHelper.VERTICAL, false));
        myImagesAdapter = new MyImagesAdapter(allImages);
        rvImages.setAdapter(myImagesAdapter);
        myImagesAdapter.setOnItemDeleteClickListener(new MyImagesAdapter.OnItemDeleteClickListener() {
            @Override
            public void onItemDeleteClick(View view, int position) {
                // Removes the image by position from allImages and the same path from localImages,
                // keeping the subset rule; a remote address only leaves allImages.
                String removed = allImages.remove(position);
                localImages.remove(removed);
                myImagesAdapter.notifyDataSetChanged();
            }
        });
        myImagesAdapter.setOnItemClickListener(new MyImagesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(AssignmentActivity.this, FullImageActivity.class);
                // The path may be a local file or a remote address, whichever allImages holds at
                // that position.
                intent.putExtra("path", allImages.get(position));
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        taskBean = (JobDetailsBean.PublishJobDomBean) getIntent().getSerializableExtra("taskBean");
        if (taskBean != null) {
            tvTitle.setText("修改作业");
            classId = taskBean.getClassId();
            tvClass.setText(taskBean.getClassName());
            etTitle.setText(taskBean.getTitle());
            etContent.setText(taskBean.getContent());
            String deadTime = taskBean.getDeadTime();
            // Split the same way as in class scheduling: characters 0–9 give the date, and 11–15
            // give the time plus ":00".
            if (deadTime != null && deadTime.length() >= 16) {
                tvDate.setText(deadTime.substring(0, 10));
                tvTime.setText(deadTime.substring(11, 16) + ":00");
            }
            if (taskBean.getUrl() != null && !taskBean.getUrl().equals("")) {
                // Existing images arrive as one comma-separated string; they go only into
                // allImages, so they are sent again as they are and never re-uploaded.
                allImages.addAll(Arrays.asList(taskBean.getUrl().split(",")));
                myImagesAdapter.notifyDataSetChanged();
            }
        } else {
            tvTitle.setText("布置作业");
            // -1 when the extra is absent, which triggers the class picker below.
            classId = getIntent().getLongExtra("classId", -1);
            tvClass.setText(getIntent().getStringExtra("className"));
        }
        // The class is chosen here only when none came with the intent.
        if (classId == -1) {
            // When the class arrives with the intent, the class list is never loaded, so the class
            // tap does nothing and the class stays fixed.
            initClass();
        }
    }

    private void initClass() {
        // Requests page 0 with up to 1000 classes in a single call.
        HttpUtils.create(this).create(UserApi.class).classTable(0, 1000).enqueue(new Callback<Hs<ClassTableBean>>() {
            @Override
            public void onResponse(Call<Hs<ClassTableBean>> call, Response<Hs<ClassTableBean>> response) {
                try {
                    if (response.body().getErrcode() == 0) {
                        classLoaded = true;
                        classList.clear();
                        classData.clear();
                        classList.addAll(response.body().getBean().getContent());
                        for (ClassTableBean.ContentBean bean : classList) {
                            classData.add(bean.getClassName());
                        }
                    } else {
                        Toast.makeText(AssignmentActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(AssignmentActivity.this, "班级列表加载失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Hs<ClassTableBean>> call, Throwable t) {
                Toast.makeText(AssignmentActivity.this, "班级列表加载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @OnClick({R.id.iv_back, R.id.tv_class, R.id.tv_date, R.id.tv_time, R.id.ll_upload_img, R.id.tv_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                if (!Check.isFastClick()) {
                    return;
                }
                finish();
                break;
            case R.id.tv_class:
                // With no classes loaded, a toast appears only if no class is set yet; otherwise
                // the tap is ignored.
                if (classList.size() == 0) {
                    if (classId == -1) {
                        Toast.makeText(this, classLoaded ? "您目前没有班级，请先创建班级" : "班级列表加载失败", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                initSelectPopup();
                typeSelectPopup.showAsDropDown(llClass, DensityUtil.dip2px(this, 80), 0);
                break;
            case R.id.tv_date:
                if (!Check.isFastClick()) {
                    return;
                }
                showDatePickerDialog();
                break;
            case R.id.tv_time:
                if (!Check.isFastClick()) {
                    return;
                }
                showTimePickerDialog();
                break;
            case R.id.ll_upload_img:
                // Caps the total at nine, and the selector is allowed only the remaining slots;
                // for example, with 6 images present, up to 3 more can be picked. Request code 101
                // is matched in onActivityResult.
                if (allImages.size() >= 9) {
                    Toast.makeText(this, "最多添加9张图片", Toast.LENGTH_SHORT).show();
                    return;
                }
                ImageSelector.builder()
                        .useCamera(true)
                        .setSingle(false)
                        .canPreview(true)
                        .setMaxSelectCount(9 - allImages.size())
                        .start(this, 101);
                break;
            case R.id.tv_submit:
                if (!Check.isFastClick()) {
                    return;
                }
                submit();
                break;
        }
    }

    private void initSelectPopup() {
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, R.layout.popup_text_item, classData));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A single class is picked, and the popup closes right away.
                classId = classList.get(position).getId();
                tvClass.setText(classData.get(position));
                typeSelectPopup.dismiss();
            }
        });
        typeSelectPopup = new PopupWindow(listView, DensityUtil.dip2px(this, 150), WindowManager.LayoutParams.WRAP_CONTENT, true);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.bg_corner);
        typeSelectPopup.setBackgroundDrawable(drawable);
        typeSelectPopup.setOutsideTouchable(true);
    }

    private void showDatePickerDialog() {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                tvDate.setText(String.format(Locale.CHINA, "%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Deadlines before today cannot be picked.
        datePickerDialog.getDatePicker().setMinDate(new Date().getTime());
        datePickerDialog.show();
    }

    private void showTimePickerDialog() {
        // Opens at the current time with no lower bound, unlike the class scheduling picker.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                tvTime.setText(String.format(Locale.CHINA, "%02d:%02d:00", hourOfDay, minute));
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        timePickerDialog.setTitle("请设置截止时间");
        timePickerDialog.show();
    }

    private void submit() {
        // The checks run in order (class, title, content, deadline), and only the first failure is
        // reported.
        if (classId == -1) {
            Toast.makeText(this, "请选择班级", Toast.LENGTH_SHORT).show();
            return;
        }
        if (etTitle.getText().toString().trim().equals("")) {
            Toast.makeText(this, "请输入作业标题", Toast.LENGTH_SHORT).show();
            return;
        }
        if (etContent.getText().toString().trim().equals("")) {
            Toast.makeText(this, "请输入作业内容", Toast.LENGTH_SHORT).show();
            return;
        }
        if (tvDate.getText().toString().trim().equals("") || tvTime.getText().toString().trim().equals("")) {
            Toast.makeText(this, "请选择截止时间", Toast.LENGTH_SHORT).show();
            return;
        }
        // A dialog that cannot be cancelled blocks input until the upload and the request finish.
        waitDialog = new WaitDialog(this);
        waitDialog.setContent("正在提交...");
        waitDialog.setCanceledOnTouchOutside(false);
        waitDialog.setCancelable(false);
        waitDialog.show();
        // With nothing to upload, the form is posted at once.
        if (localImages.size() == 0) {
            createTask();
            return;
        }
        // Signing and uploading run with execute(), so off the main thread; each local path is
        // replaced in allImages by its stored address once its upload succeeded.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Iterates over a copy because localImages shrinks inside the loop as each upload
                // finishes.
                final ArrayList<String> pending = new ArrayList<>(localImages);
                boolean failed = false;
                for (String localPath : pending) {
                    try {
                        // A random name with the hyphens removed and ".png" appended, whatever the
                        // file's real format.
                        String picName = UUID.randomUUID().toString().replace("-", "") + ".png";
                        // Fetches the upload details for this name: getHttps gives the base
                        // address, getPath the object path, and getSign the signature for the PUT.
                        Response<SignResult> sign = HttpUtils.create(AssignmentActivity.this).create(UserApi.class).cosPPT(picName).execute();
                        String url = sign.body().getHttps();
                        String path = sign.body().getPath();
                        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), new File(localPath));
                        // The client is built for the signed host and signature, and the file body
                        // is PUT to the path.
                        Response<Void> put = HttpUtils.createCos(AssignmentActivity.this, url, sign.body().getSign()).create(UserApi.class).putPicture(path, requestBody).execute();
                        // Stops at the first failure. Images uploaded earlier are already swapped
                        // and removed from localImages, so the next submit uploads only those
                        // still left.
                        if (!put.isSuccessful()) {
                            failed = true;
                            break;
                        }
                        // Replaces the first matching local path with the full address, base plus
                        // path.
                        int index = allImages.indexOf(localPath);
                        if (index >= 0) {
                            allImages.set(index, url + path);
                        }
                        localImages.remove(localPath);
                    } catch (Exception e) {
                        failed = true;
                        break;
                    }
                }
                // The result is copied into a final variable so the UI-thread Runnable can read
                // it.
                final boolean uploadFailed = failed;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Refreshes the grid so it shows the swapped addresses, whether the upload
                        // succeeded or not.
                        myImagesAdapter.notifyDataSetChanged();
                        if (uploadFailed) {
                            if (waitDialog != null) {
                                waitDialog.dismiss();
                            }
                            Toast.makeText(AssignmentActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
                        } else {
                            // Posts the form only after every local image has been uploaded.
                            createTask();
                        }
                    }
                });
            }
        }).start();
    }

    private void createTask() {
        CreateTaskForm form = new CreateTaskForm();
        if (taskBean != null) {
            form.setId(taskBean.getId());
        }
        form.setClassId(classId);
        form.setTitle(etTitle.getText().toString().trim());
        // The content is sent untrimmed, unlike the title, so its surrounding whitespace is kept.
        form.setContent(etContent.getText().toString());
        form.setDeadTime(tvDate.getText().toString().trim() + " " + tvTime.getText().toString().trim());
        // The url is set only when images exist; two images "a" and "b" become "a,b".
        if (allImages.size() > 0) {
            form.setUrl(StringUtils.join(allImages, ","));
        }
        // Creating and editing use the same createTask call; only the id set above tells them
        // apart.
        HttpUtils.create(this).create(UserApi.class).createTask(form).enqueue(new Callback<Hs>() {
            @Override
            public void onResponse(Call<Hs> call, Response<Hs> response) {
                // Dismissed before the body is read, so even a malformed response closes the
                // dialog.
                if (waitDialog != null) {
                    waitDialog.dismiss();
                }
                try {
                    if (response.body().getErrcode() == 0) {
                        Toast.makeText(AssignmentActivity.this, taskBean != null ? "修改成功" : "布置成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(AssignmentActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(AssignmentActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Hs> call, Throwable t) {
                if (waitDialog != null) {
                    waitDialog.dismiss();
                }
                Toast.makeText(AssignmentActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 matches the request code passed to ImageSelector.start.
        if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
            // "select_result" is the key under which ImageSelector returns the chosen paths.
            ArrayList<String> images = data.getStringArrayListExtra("select_result");
            if (images != null) {
                // New picks go into both lists: localImages marks them for upload, and allImages
                // shows them and keeps their order.
                localImages.addAll(images);
                allImages.addAll(images);
                myImagesAdapter.notifyDataSetChanged();
            }
        }
    }
}
