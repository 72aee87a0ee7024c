/*
 * Lets a teacher schedule a small class or edit an existing one. The form holds a name, up to four
 * students, a date, a start time and a duration, and is sent as an AddCurriculumFrom. onCreate
 * fills the form from the intent extras when editing, and onResume reloads the teacher's students
 * every time. The student popup toggles picks into the paired ids and names lists, which
 * showStudents renders. establish validates the form and posts it to updateClass when editing,
 * otherwise to addClass.
 */
package art.quanse.yincai.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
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
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.AddCurriculumBean;
import art.quanse.yincai.api.bean.AllStudentBean;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.api.bean.TimeTableDetailsBean;
import art.quanse.yincai.api.from.AddCurriculumFrom;
import art.quanse.yincai.util.Check;
import art.quanse.yincai.util.DensityUtil;
import art.quanse.yincai.util.RangeTimePickerDialog;
import art.quanse.yincai.util.Utils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 老师排课：给自己的学生安排一节小班课（addClass）。Started with the "change" extra and a
 * TimeTableDetailsBean under "data", it edits that class instead (updateClass).
 */
public class AddClassRoomActivity extends AppCompatActivity {

    @BindView(R.id.iv_back)
    RelativeLayout ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.et_class_name)
    EditText etClassName;
    @BindView(R.id.ll_student)
    LinearLayout llStudent;
    @BindView(R.id.tv_students)
    TextView tvStudents;
    @BindView(R.id.tv_date)
    TextView tvDate;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.et_time)
    EditText etTime;

    /**
     * Filled side by side in initStudent, so position i in the popup's studentData names the bean
     * at studentList position i; onItemClick depends on that alignment.
     */
    private final List<AllStudentBean.ListBean> studentList = new ArrayList<>();
    private final List<String> studentData = new ArrayList<>();
    /**
     * Chosen students, ids and names index-aligned.
     */
    private final List<Long> ids = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    /**
     * Rebuilt by initSelectPopup on each open, so it always lists the latest studentData.
     */
    private PopupWindow typeSelectPopup;
    /**
     * Edit mode needs both extras: change must equal "change" and data must be non-null; otherwise
     * the screen creates a new class.
     */
    private TimeTableDetailsBean data;
    private String change;
    /**
     * Read once when the activity is created, so the date picker opens on that day rather than on
     * the current day when it is shown.
     */
    private final Calendar calendar = Calendar.getInstance(Locale.CHINA);
    /**
     * Set only after a response body was read; a later failed reload does not reset it, so the
     * previously loaded list stays usable.
     */
    private boolean studentsLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_class_room);
        ButterKnife.bind(this);
        Utils.mTransparent(getWindow());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Keeps the system autofill service off this form and all its child views on Android 8
            // and later.
            getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }
        change = getIntent().getStringExtra("change");
        data = (TimeTableDetailsBean) getIntent().getSerializableExtra("data");
        if ("change".equals(change) && data != null) {
            tvTitle.setText("修改排课");
            etClassName.setText(data.getName());
            if (data.getStudents() != null) {
                for (TimeTableDetailsBean.StudentsBean student : data.getStudents()) {
                    // The id is converted through its string form; already-present ids are skipped
                    // so ids stays unique and names keeps the same index for each student.
                    Long studentId = Long.valueOf("" + student.getStudentId());
                    if (!ids.contains(studentId)) {
                        ids.add(studentId);
                        names.add(student.getStudentName());
                    }
                }
            }
            // appointmentTime is "yyyy-MM-dd HH:mm..."
            String appointmentTime = data.getAppointmentTime();
            // Expects "yyyy-MM-dd HH:mm": characters 0–9 fill the date and 11–15 the time, with
            // ":00" appended to match the picker's "HH:mm:ss" text; a shorter value leaves both
            // fields empty and establish will ask for them.
            if (appointmentTime != null && appointmentTime.length() >= 16) {
                tvDate.setText(appointmentTime.substring(0, 10));
                tvTime.setText(appointmentTime.substring(11, 16) + ":00");
            }
            // The stored duration in minutes; a new class starts at 60.
            etTime.setText("" + data.getDuration());
        } else {
            tvTitle.setText("排课");
            etTime.setText("60");
        }
        // Shows the names preselected from the class being edited, or nothing for a new class.
        showStudents();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetched on every resume so students added in AddStudentActivity show up.
        initStudent();
    }

    private void initStudent() {
        HttpUtils.create(this).create(UserApi.class).studentAll().enqueue(new Callback<AllStudentBean>() {
            @Override
            public void onResponse(Call<AllStudentBean> call, Response<AllStudentBean> response) {
                try {
                    // A null body throws here before the lists are cleared, so the old lists are
                    // kept and only the toast appears.
                    List<AllStudentBean.ListBean> list = response.body().getList();
                    studentList.clear();
                    studentData.clear();
                    // A null list still counts as loaded, with both lists empty, so the next tap
                    // shows the no-students dialog.
                    if (list != null) {
                        for (AllStudentBean.ListBean bean : list) {
                            studentList.add(bean);
                            studentData.add(bean.getStudent().getUserName());
                        }
                    }
                    studentsLoaded = true;
                } catch (Exception e) {
                    Toast.makeText(AddClassRoomActivity.this, "学生列表加载失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<AllStudentBean> call, Throwable t) {
                Toast.makeText(AddClassRoomActivity.this, "学生列表加载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showStudents() {
        if (names.size() == 0) {
            tvStudents.setText("");
        } else {
            // Selected names are joined with "、", in the order they were picked.
            tvStudents.setText(TextUtils.join("、", names));
        }
    }

    @OnClick({R.id.iv_back, R.id.tv_students, R.id.iv_select_student, R.id.tv_date, R.id.tv_time, R.id.iv_reduce,
            R.id.iv_add, R.id.tv_establish})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_students:
            case R.id.iv_select_student:
                // Until the first successful load, a tap only retries the fetch instead of opening
                // an empty popup.
                if (!studentsLoaded) {
                    Toast.makeText(this, "学生列表加载中，请稍后重试", Toast.LENGTH_SHORT).show();
                    initStudent();
                } else if (studentData.size() == 0) {
                    showNoStudentDialog();
                } else {
                    initSelectPopup();
                    if (!typeSelectPopup.isShowing()) {
                        // Drops the popup below llStudent, shifted 80dp to the right.
                        typeSelectPopup.showAsDropDown(llStudent, DensityUtil.dip2px(this, 80), 0);
                    }
                }
                break;
            case R.id.tv_date:
                // The picker opens only when Check.isFastClick returns true; any other result
                // ignores the tap.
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
            case R.id.iv_add:
                try {
                    // Steps up by 15 minutes, capped at 180; for example 170 becomes 185 and is
                    // clamped to 180. Text that is not a number is left unchanged.
                    int addMinute = Integer.parseInt(etTime.getText().toString().trim()) + 15;
                    etTime.setText("" + (addMinute < 180 ? addMinute : 180));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_reduce:
                try {
                    // Steps down by 15 minutes, floored at 30; for example 40 becomes 25 and is
                    // raised to 30. Typed values bypass both bounds, so establish checks the range
                    // again.
                    int reduceMinute = Integer.parseInt(etTime.getText().toString().trim()) - 15;
                    etTime.setText("" + (reduceMinute > 30 ? reduceMinute : 30));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_establish:
                if (!Check.isFastClick()) {
                    return;
                }
                establish();
                break;
        }
    }

    private void establish() {
        // The checks run in order (name, students, date, time, duration), and only the first
        // failure is reported.
        if (etClassName.getText().toString().trim().equals("")) {
            Toast.makeText(this, "请输入课程名称", Toast.LENGTH_SHORT).show();
            return;
        }
        if (ids.size() == 0) {
            Toast.makeText(this, "请选择上课学生", Toast.LENGTH_SHORT).show();
            return;
        }
        if (tvDate.getText().toString().trim().equals("")) {
            Toast.makeText(this, "请选择上课日期", Toast.LENGTH_SHORT).show();
            return;
        }
        if (tvTime.getText().toString().trim().equals("")) {
            Toast.makeText(this, "请选择上课时间", Toast.LENGTH_SHORT).show();
            return;
        }
        long time;
        try {
            // The duration is accepted only from 30 to 180 minutes, both inclusive.
            time = Long.parseLong(etTime.getText().toString().trim());
        } catch (NumberFormatException e) {
            Toast.makeText(this, "请输入预约课时", Toast.LENGTH_SHORT).show();
            return;
        }
        if (time < 30) {
            Toast.makeText(this, "预约时长不能小于30分钟", Toast.LENGTH_SHORT).show();
            return;
        }
        if (time > 180) {
            Toast.makeText(this, "预约时长不能大于180分钟", Toast.LENGTH_SHORT).show();
            return;
        }
        AddCurriculumFrom from = new AddCurriculumFrom();
        from.setName(etClassName.getText().toString().trim());
        // Produces "yyyy-MM-dd HH:mm:ss" from the two picker texts, joined by one space.
        from.setAppointmentTime(tvDate.getText().toString().trim() + " " + tvTime.getText().toString().trim());
        from.setDuration(time);
        // Sends a copy, so toggling students after submitting does not change the request's list.
        from.setStudentIds(new ArrayList<>(ids));
        final boolean isChange = "change".equals(change) && data != null;
        Call<Hs<AddCurriculumBean>> call;
        if (isChange) {
            // The class id is set only in edit mode; it is what tells updateClass which class to
            // change.
            from.setId(data.getId());
            call = HttpUtils.create(this).create(UserApi.class).updateClass(from);
        } else {
            call = HttpUtils.create(this).create(UserApi.class).addClass(from);
        }
        call.enqueue(new Callback<Hs<AddCurriculumBean>>() {
            @Override
            public void onResponse(Call<Hs<AddCurriculumBean>> call, Response<Hs<AddCurriculumBean>> response) {
                try {
                    // errcode 0 means saved, and the screen closes; any other code shows the
                    // server's errmsg. A null body reaches the catch.
                    if (response.body().getErrcode() == 0) {
                        Toast.makeText(AddClassRoomActivity.this, isChange ? "修改成功" : "排课成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(AddClassRoomActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(AddClassRoomActivity.this, "保存失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Hs<AddCurriculumBean>> call, Throwable t) {
                Toast.makeText(AddClassRoomActivity.this, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showNoStudentDialog() {
        new AlertDialog.Builder(this)
                .setMessage("您目前没有学生，是否去添加学生？")
                .setNegativeButton("取消", null)
                .setPositiveButton("去添加", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // When the user returns from AddStudentActivity, onResume reloads the
                        // list, so new students appear.
                        startActivity(new Intent(AddClassRoomActivity.this, AddStudentActivity.class));
                    }
                })
                .show();
    }

    /**
     * A tap on a student adds them (at most four) or, when already chosen, removes them.
     */
    private void initSelectPopup() {
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, R.layout.popup_text_item, studentData));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap toggles the student: an existing id is removed from ids and names at the
                // same index, and a new id is added only while fewer than four are chosen. The
                // popup stays open, so several students can be toggled in one visit.
                Long studentId = studentList.get(position).getStudentId();
                int index = ids.indexOf(studentId);
                if (index >= 0) {
                    ids.remove(index);
                    names.remove(index);
                } else if (ids.size() >= 4) {
                    Toast.makeText(AddClassRoomActivity.this, "最多添加四个学生", Toast.LENGTH_SHORT).show();
                } else {
                    ids.add(studentId);
                    names.add(studentData.get(position));
                }
                showStudents();
            }
        });
        // The popup is 150dp wide and focusable; together with the background drawable and
        // outside-touchable setting, a tap outside closes it.
        typeSelectPopup = new PopupWindow(listView, DensityUtil.dip2px(this, 150), WindowManager.LayoutParams.WRAP_CONTENT, true);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.bg_corner);
        typeSelectPopup.setBackgroundDrawable(drawable);
        typeSelectPopup.setFocusable(true);
        typeSelectPopup.setOutsideTouchable(true);
    }

    private void showDatePickerDialog() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                tvDate.setText(String.format(Locale.CHINA, "%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Days before today cannot be picked.
        datePickerDialog.getDatePicker().setMinDate(new Date().getTime());
        datePickerDialog.show();
    }

    private void showTimePickerDialog() {
        // Reads the clock fresh on each open, unlike the date picker's calendar field.
        Calendar now = Calendar.getInstance(Locale.CHINA);
        RangeTimePickerDialog tpd = new RangeTimePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                tvTime.setText(String.format(Locale.CHINA, "%02d:%02d:00", hourOfDay, minute));
            }
        }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
        tpd.setTitle("请设置预约课程时间");
        // Today (or no date yet): no time before now.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        // Both strings use "yyyy-MM-dd" with zero padding, so an exact string match detects today.
        // Only then, or when no date is set yet, are times before now blocked; any later date
        // allows the whole day.
        String date = tvDate.getText().toString().trim();
        if (date.equals("") || date.equals(today)) {
            tpd.setMin(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        }
        tpd.show();
    }
}
