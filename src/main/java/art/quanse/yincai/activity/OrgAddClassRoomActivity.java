/*
 * Form screen through which an organization schedules a class, or edits an existing one when
 * started with a "change" extra. On every resume it reloads the organization's teachers and
 * students into pairs of index-aligned lists: the server beans, and the display names that back a
 * drop-down popup. Picks from the popups fill one teacher slot and up to four student slots, and
 * record their ids in teacherId and ids. Date and time come from picker dialogs that write into
 * two static TextViews shared with the static helpers, and the duration field is kept between 30
 * and 180 minutes. Submit validates every field, sends either a big-class form or a small-class
 * arrange form (create or update), and closes the screen when the server reports success.
 */
package art.quanse.yincai.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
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
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.api.bean.OrgStudentBean;
import art.quanse.yincai.api.bean.OrgTeaList;
import art.quanse.yincai.api.bean.TimeTableDetailsBean;
import art.quanse.yincai.api.from.ArrangeForm;
import art.quanse.yincai.api.from.BigTimetableForm;
import art.quanse.yincai.util.Check;
import art.quanse.yincai.util.DensityUtil;
import art.quanse.yincai.util.RangeTimePickerDialog;
import art.quanse.yincai.util.SPUtils;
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
 * Also serves as the key listener for the duration field, so pressing Enter there runs onKey
 * below.
 */
public class OrgAddClassRoomActivity extends AppCompatActivity implements View.OnKeyListener {

    @BindView(R.id.iv_back)
    RelativeLayout ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.et_class_name)
    EditText etClassName;
    @BindView(R.id.bt_small_class)
    Button btSmallClass;
    @BindView(R.id.bt_big_class)
    Button btBigClass;
    @BindView(R.id.ll_tab)
    LinearLayout llTab;
    @BindView(R.id.ll_teacher)
    LinearLayout llTeacher;
    @BindView(R.id.tv_teacher)
    TextView tvTeacher;
    @BindView(R.id.ll_student)
    LinearLayout llStudent;
    @BindView(R.id.iv_select_teacher)
    LinearLayout ivSelectTeacher;
    @BindView(R.id.tv_add_student)
    ImageView tvAddStudent;
    @BindView(R.id.ll_add_student)
    LinearLayout llAddStudent;
    @BindView(R.id.tv_student1)
    TextView tvStudent1;
    @BindView(R.id.tv_student2)
    TextView tvStudent2;
    @BindView(R.id.tv_student3)
    TextView tvStudent3;
    @BindView(R.id.tv_student4)
    TextView tvStudent4;
    @BindView(R.id.iv_select_student)
    LinearLayout ivSelectStudent;
    @BindView(R.id.tv_add_teacher)
    ImageView tvAddTeacher;
    @BindView(R.id.iv_private)
    ImageView ivPrivate;
    @BindView(R.id.rl_private)
    RelativeLayout rlPrivate;
    @BindView(R.id.rl_open)
    RelativeLayout rlOpen;
    @BindView(R.id.ll_open)
    LinearLayout llOpen;
    @BindView(R.id.iv_open)
    ImageView ivOpen;
    @BindView(R.id.tv_establish)
    TextView tvEstablish;
    @BindView(R.id.et_time)
    EditText etTime;
    @BindView(R.id.iv_reduce)
    ImageView ivReduce;
    @BindView(R.id.iv_add)
    ImageView ivAdd;

    /**
     * One popup is shared by the teacher and student pickers; it is rebuilt every time either
     * picker opens, so it always shows the current list.
     */
    private PopupWindow typeSelectPopup;
    private ListView mTypeLv;
    /**
     * Student beans from the server, filled in the same loop as studentData, so a popup position
     * maps directly to the bean with the same index.
     */
    private List<OrgStudentBean.ContentBean> studentList;
    /**
     * Teacher beans, index-aligned with teacherData in the same way as studentList.
     */
    private List<OrgTeaList.ContentBean> teacherList;
    private List<String> studentData;
    private List<String> teacherData;
    /**
     * Ids of the chosen students, sent as studentIds; an id is added only when it is absent and
     * removed when its slot is tapped.
     */
    private List<Long> ids;
    /**
     * Chosen teacher's id; null means no teacher, which blocks submission.
     */
    private Long teacherId;
    /**
     * Either "small" or "big"; it decides which form is sent and whether students are required.
     */
    private String classSize;
    /**
     * Either "open" or "private"; it is read only for big classes, where it becomes open value 1
     * or 2.
     */
    private String classType;
    private ArrayAdapter<String> testDataAdapter;
    private ArrangeForm arrangeForm;
    /**
     * Entry being edited, taken from the "data" extra; it is dereferenced only in change mode.
     */
    private TimeTableDetailsBean data;
    /**
     * Static so the static picker helpers and timelistener can write to them; each onCreate points
     * them at the current screen's views.
     */
    private static TextView tvTime;
    private static TextView tvDate;
    /**
     * Value of the "change" extra; the string "change" switches both the prefill and the submit
     * call to edit mode.
     */
    private String change;

    /**
     * Captured once when the activity is built; it seeds the pickers' initial values and the
     * earliest time allowed for today.
     */
    Calendar calendar = Calendar.getInstance(Locale.CHINA);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_add_class_room);
        ButterKnife.bind(this);
        Utils.mTransparent(getWindow());
        // On API 26 and above the whole view tree is excluded from autofill, so the framework
        // offers no suggestions for these fields.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }

        // Defaults match the initial layout: small class selected and the open option marked.
        classSize = "small";
        classType = "open";

        // Looked up by hand because ButterKnife cannot inject static fields.
        tvTime = findViewById(R.id.tvTime);
        tvDate = findViewById(R.id.tv_date);

        studentData = new ArrayList<>();
        teacherData = new ArrayList<>();
        ids = new ArrayList<>();
        studentList = new ArrayList<>();
        teacherList = new ArrayList<>();
        // When the duration field loses focus, its number is clamped to 30..180: for example 20
        // becomes 30, 240 becomes 180, and 90 stays. Empty text becomes 30. Other non-numeric text
        // is left as it is, and only the parse error is printed.
        etTime.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    String s = etTime.getText().toString();
                    if (TextUtils.isEmpty(s)) {
                        etTime.setText("" + 30);
                    }
                    try {
                        int anInt = Integer.parseInt(s);
                        if (anInt < 30) {
                            etTime.setText("30");
                        } else if (anInt > 180) {
                            etTime.setText("180");
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        etTime.setOnKeyListener(this);
        // Null when the caller is creating a new class; it is read only in change mode.
        data = (TimeTableDetailsBean) getIntent().getSerializableExtra("data");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both lists are reloaded on every resume, so teachers or students added in
        // AddTeacherActivity or AddStudentActivity appear when the user comes back.
        initStudent();
        initTeacher();
        change = getIntent().getStringExtra("change");
        // Edit mode prefills the form on every resume, so after returning from another screen the
        // fields are reset to the stored entry.
        if ("change".equals(change)) {
            tvTitle.setText("修改排课");
            // The size tabs are hidden, so classSize stays "small" and submit takes the arrange
            // update path.
            llTab.setVisibility(View.GONE);
            etClassName.setText(data.getName());
            tvTeacher.setText(data.getTeacherName());
            teacherId = data.getTeacherId();
            // Names are shown one per slot in order, so three students fill slots 1 to 3. A list
            // of five or more fills no slot, but the loop below still collects every id.
            List<TimeTableDetailsBean.StudentsBean> students = data.getStudents();
            if (students.size() == 1) {
                tvStudent1.setText(students.get(0).getStudentName());
            }
            if (students.size() == 2) {
                tvStudent1.setText(students.get(0).getStudentName());
                tvStudent2.setText(students.get(1).getStudentName());
            }
            if (students.size() == 3) {
                tvStudent1.setText(students.get(0).getStudentName());
                tvStudent2.setText(students.get(1).getStudentName());
                tvStudent3.setText(students.get(2).getStudentName());
            }
            if (students.size() == 4) {
                tvStudent1.setText(students.get(0).getStudentName());
                tvStudent2.setText(students.get(1).getStudentName());
                tvStudent3.setText(students.get(2).getStudentName());
                tvStudent4.setText(students.get(3).getStudentName());
            }
            // Ids are collected without duplicates so that tapping a slot later removes the
            // matching id.
            for (TimeTableDetailsBean.StudentsBean student : students) {
                Long studentId = Long.valueOf(student.getStudentId());
                if (!ids.contains(studentId)) {
                    ids.add(studentId);
                }
            }
            // The stored time is split by position: the first ten characters are the date, and
            // characters 11 to 15 are HH:mm, with ":00" appended to match the format that
            // timelistener writes.
            String appointmentTime = data.getAppointmentTime();
            tvDate.setText(appointmentTime.substring(0, 10));
            tvTime.setText(appointmentTime.substring(11, 16) + ":00");
            // The stored duration is shown unchanged; it is clamped only when focus leaves or
            // Enter is pressed.
            etTime.setText("" + data.getDuration());
        } else {
            tvTitle.setText("排课");
        }
    }

    /**
     * Fills teacherList and teacherData from one asynchronous request. Until the reply arrives,
     * the teacher picker sees an empty list and offers the add-teacher dialog instead.
     */
    private void initTeacher() {
        // Both lists are cleared before each request, so a repeated resume replaces the lists
        // rather than appending to them.
        if (teacherData != null) {
            teacherData.clear();
        }
        if (teacherList != null) {
            teacherList.clear();
        }
        HttpUtils.create(this)
                .create(UserApi.class)
                .orgTeaList(0, 5000)
                .enqueue(new Callback<Hs<OrgTeaList>>() {
                    @Override
                    public void onResponse(Call<Hs<OrgTeaList>> call, Response<Hs<OrgTeaList>> response) {
                        try {
                            // A missing body throws inside the try block and ends in the generic
                            // network-error toast, just like a transport failure.
                            if (response.body().getErrcode() == 0) {
                                teacherList.addAll(response.body().getBean().getContent());
                                for (int i = 0; i < response.body().getBean().getContent().size(); i++) {
                                    // Names are appended in server order right after the beans,
                                    // which keeps position i in the popup tied to
                                    // teacherList.get(i).
                                    teacherData.add(response.body().getBean().getContent().get(i).getUserName());
                                }
                            } else {
                                Toast.makeText(OrgAddClassRoomActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(OrgAddClassRoomActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<Hs<OrgTeaList>> call, Throwable t) {
                        Toast.makeText(OrgAddClassRoomActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Student counterpart of initTeacher; it fills studentList and studentData in matching order
     * from one asynchronous request.
     */
    private void initStudent() {
        if (studentData != null) {
            studentData.clear();
        }
        if (studentList != null) {
            studentList.clear();
        }
        HttpUtils.create(this)
                .create(UserApi.class)
                .orgStuList(0, 5000)
                .enqueue(new Callback<Hs<OrgStudentBean>>() {
                    @Override
                    public void onResponse(Call<Hs<OrgStudentBean>> call, Response<Hs<OrgStudentBean>> response) {
                        try {
                            if (response.body().getErrcode() == 0) {
                                // Beans and names come from the same content list, so the student
                                // popup position and the studentList index agree.
                                studentList.addAll(response.body().getBean().getContent());
                                for (int i = 0; i < response.body().getBean().getContent().size(); i++) {
                                    studentData.add(response.body().getBean().getContent().get(i).getUserName());
                                }
                            } else {
                                Toast.makeText(OrgAddClassRoomActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(OrgAddClassRoomActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<Hs<OrgStudentBean>> call, Throwable t) {
                        Toast.makeText(OrgAddClassRoomActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Single handler for every clickable view, dispatched on the view id. Several branches return
     * early when Check.isFastClick is false, ignoring that tap.
     */
    @OnClick({R.id.rl_open, R.id.rl_private, R.id.bt_small_class, R.id.bt_big_class, R.id.iv_back, R.id.tv_teacher,
            R.id.iv_select_teacher, R.id.tv_add_teacher, R.id.tv_student1, R.id.tv_student2, R.id.tv_student3,
            R.id.tv_student4, R.id.iv_select_student, R.id.tv_add_student, R.id.tv_date, R.id.tvTime, R.id.iv_reduce,
            R.id.iv_add, R.id.tv_establish})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tvTime:
                if (!Check.isFastClick()) {
                    return;
                }
                // The shared calendar is passed in, so the time picker opens at the time this
                // screen was created.
                OrgAddClassRoomActivity.showTimePickerDialog(OrgAddClassRoomActivity.this,
                        AlertDialog.THEME_HOLO_LIGHT, tvTime, calendar);
                break;

            case R.id.tv_date:
                if (!Check.isFastClick()) {
                    return;
                }
                // Theme id 0 is passed through to the DatePickerDialog constructor; the picked
                // date is written into tvDate.
                OrgAddClassRoomActivity.showDatePickerDialog(OrgAddClassRoomActivity.this,
                        0, tvDate, calendar);
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_select_teacher:
                // With no teachers loaded, a dialog offers to add one. Otherwise the popup is
                // rebuilt over the current names and dropped below the teacher row, shifted 80dp
                // right.
                if (teacherData.size() == 0) {
                    showMyDialog("teacher");
                } else {
                    initSelectPopupTeacher();
                    if (typeSelectPopup != null && !typeSelectPopup.isShowing()) {
                        typeSelectPopup.showAsDropDown(llTeacher, DensityUtil.dip2px(this, 80), 0);
                    }
                }
                break;
            case R.id.tv_add_student:
                if (!Check.isFastClick()) {
                    return;
                }
                // Returning from this screen triggers onResume, which reloads the student list.
                startActivity(new Intent(this, AddStudentActivity.class));
                break;
            case R.id.iv_select_student:
                // Same flow as the teacher picker, but over the student names and anchored under
                // the student row.
                if (studentData.size() == 0) {
                    showMyDialog("student");
                } else {
                    initSelectPopup();
                    if (typeSelectPopup != null && !typeSelectPopup.isShowing()) {
                        typeSelectPopup.showAsDropDown(llStudent, DensityUtil.dip2px(this, 80), 0);
                    }
                }
                break;
            case R.id.tv_add_teacher:
                if (!Check.isFastClick()) {
                    return;
                }
                startActivity(new Intent(this, AddTeacherActivity.class));
                break;
            // Tapping the teacher name clears the choice; the teacher popup refuses a new pick
            // until the name is empty again.
            case R.id.tv_teacher:
                teacherId = null;
                tvTeacher.setText("");
                break;
            case R.id.tv_student1:
                // Tapping a filled slot removes that student: the loop finds the bean whose user
                // name equals the slot text, drops its id, and blanks the slot. studentData and
                // studentList have the same size, so the index stays in range.
                if (ids.size() > 0) {
                    for (int i = 0; i < studentData.size(); i++) {
                        if (tvStudent1.getText().equals(studentList.get(i).getUserName())) {
                            // Boxing with Long.valueOf makes this List.remove(Object), which
                            // removes by value; passing a plain long would not compile to a
                            // by-value remove.
                            ids.remove(Long.valueOf(studentList.get(i).getStudentId()));
                            tvStudent1.setText("");
                        }
                    }
                }
                break;
            case R.id.tv_student2:
                if (ids.size() > 0) {
                    for (int i = 0; i < studentData.size(); i++) {
                        if (tvStudent2.getText().equals(studentList.get(i).getUserName())) {
                            ids.remove(Long.valueOf(studentList.get(i).getStudentId()));
                            tvStudent2.setText("");
                        }
                    }
                }
                break;
            case R.id.tv_student3:
                if (ids.size() > 0) {
                    for (int i = 0; i < studentData.size(); i++) {
                        if (tvStudent3.getText().equals(studentList.get(i).getUserName())) {
                            ids.remove(Long.valueOf(studentList.get(i).getStudentId()));
                            tvStudent3.setText("");
                        }
                    }
                }
                break;
            case R.id.tv_student4:
                if (ids.size() > 0) {
                    for (int i = 0; i < studentData.size(); i++) {
                        if (tvStudent4.getText().equals(studentList.get(i).getUserName())) {
                            ids.remove(Long.valueOf(studentList.get(i).getStudentId()));
                            tvStudent4.setText("");
                        }
                    }
                }
                break;
            // Small class: the student row is shown, the open/private row is hidden, and at least
            // one student becomes mandatory on submit.
            case R.id.bt_small_class:
                classSize = "small";
                btSmallClass.setBackgroundResource(R.drawable.goto_timetable_background);
                btBigClass.setBackground(null);
                llAddStudent.setVisibility(View.VISIBLE);
                llOpen.setVisibility(View.GONE);
                break;
            // Big class: students are hidden, neither checked nor sent, and the open/private
            // choice appears.
            case R.id.bt_big_class:
                classSize = "big";
                btBigClass.setBackgroundResource(R.drawable.goto_timetable_background);
                btSmallClass.setBackground(null);
                llAddStudent.setVisibility(View.GONE);
                llOpen.setVisibility(View.VISIBLE);
                break;
            // The open and private rows act as a radio pair; only the selected row's icon uses the
            // oval_select image.
            case R.id.rl_open:
                classType = "open";
                ivOpen.setBackgroundResource(R.mipmap.oval_select);
                ivPrivate.setBackgroundResource(R.mipmap.oval);
                break;
            case R.id.rl_private:
                classType = "private";
                ivOpen.setBackgroundResource(R.mipmap.oval);
                ivPrivate.setBackgroundResource(R.mipmap.oval_select);
                break;
            // Adds 15 minutes with a ceiling of 180, for example 90 gives 105 and 170 gives 180.
            // Empty or non-numeric text leaves the field unchanged.
            case R.id.iv_add:
                String sAddTime = etTime.getText().toString();
                try {
                    int iAddTime = Integer.parseInt(sAddTime);
                    int addMinute = iAddTime + 15;
                    if (addMinute < 180) {
                        etTime.setText("" + addMinute);
                    } else {
                        etTime.setText("180");
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            // Subtracts 15 minutes with a floor of 30, for example 60 gives 45 and 40 gives 30. At
            // 45, the result 30 fails the > 30 test, but the else branch writes the same 30.
            case R.id.iv_reduce:
                String sReduceTime = etTime.getText().toString();
                try {
                    int iReduceTime = Integer.parseInt(sReduceTime);
                    int mReduceMinute = iReduceTime - 15;
                    if (mReduceMinute > 30) {
                        etTime.setText("" + mReduceMinute);
                    } else {
                        etTime.setText("30");
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_establish:
                if (!Check.isFastClick()) {
                    return;
                }
                // Checks run in order, and the first one that fails shows its toast and stops the
                // submit: name, students (small classes only), teacher, date, time, then duration.
                if (etClassName.getText().toString().trim().equals("")) {
                    Toast.makeText(this, "请输入课程名称", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!classSize.equals("big")) {
                    if (ids.size() == 0) {
                        Toast.makeText(this, "请选择上课学生", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                if (teacherId == null) {
                    Toast.makeText(this, "请选择上课老师", Toast.LENGTH_SHORT).show();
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
                if (etTime.getText().toString().trim().equals("")) {
                    Toast.makeText(this, "请输入预约课时", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The range is checked again here because typed text may reach submit without
                // passing through the focus or Enter clamp.
                long time = Long.parseLong(etTime.getText().toString().trim());
                if (time < 30) {
                    Toast.makeText(this, "预约时长不能小于30分钟", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (time > 180) {
                    Toast.makeText(this, "预约时长不能大于180分钟", Toast.LENGTH_SHORT).show();
                    return;
                }

                // A big class sends no student ids. orgId is read from SPUtils and set only when
                // it is not 0. The open flag is 1 for "open" and 2 for "private".
                if (classSize.equals("big")) {
                    BigTimetableForm bigTimetableForm = new BigTimetableForm();
                    bigTimetableForm.setName(etClassName.getText().toString().trim());
                    // Joined as "date time", which gives the "yyyy-MM-dd HH:mm:00" shape produced
                    // by the two pickers.
                    String dateTime = tvDate.getText().toString().trim() + " " + tvTime.getText().toString().trim();
                    bigTimetableForm.setAppointmentTime(dateTime);
                    bigTimetableForm.setTeacherName(tvTeacher.getText().toString().trim());
                    bigTimetableForm.setTeacherId(teacherId);
                    if (SPUtils.share().getLong("orgId") != 0) {
                        bigTimetableForm.setOrgId(SPUtils.share().getLong("orgId"));
                    }
                    bigTimetableForm.setDuration(time);
                    if (classType.equals("open")) {
                        bigTimetableForm.setOpen(1);
                    } else {
                        bigTimetableForm.setOpen(2);
                    }
                    HttpUtils.create(this)
                            .create(UserApi.class)
                            .bigTimetable(bigTimetableForm)
                            .enqueue(new Callback<Hs>() {
                                @Override
                                public void onResponse(Call<Hs> call, Response<Hs> response) {
                                    // A missing body is checked explicitly here; the arrange
                                    // callbacks below catch it through their try blocks instead.
                                    if (response.body() == null) {
                                        Toast.makeText(OrgAddClassRoomActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    if (response.body().getErrcode() == 0) {
                                        Toast.makeText(OrgAddClassRoomActivity.this, "添加完成", Toast.LENGTH_SHORT).show();
                                        finish();
                                    } else {
                                        Toast.makeText(OrgAddClassRoomActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFailure(Call<Hs> call, Throwable t) {
                                    Toast.makeText(OrgAddClassRoomActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                                }
                            });
                } else {
                    // Small class: the ids list itself is handed to the form as the student ids.
                    arrangeForm = new ArrangeForm();
                    arrangeForm.setName(etClassName.getText().toString().trim());
                    String dateTime = tvDate.getText().toString().trim() + " " + tvTime.getText().toString().trim();
                    arrangeForm.setAppointmentTime(dateTime);
                    arrangeForm.setTeacherName(tvTeacher.getText().toString().trim());
                    arrangeForm.setStudentIds(ids);
                    arrangeForm.setTeacherId(teacherId);
                    arrangeForm.setDuration(time);
                    // Edit mode copies the existing entry's id into the form and calls the update
                    // endpoint instead of the create endpoint.
                    if ("change".equals(change)) {
                        arrangeForm.setId(data.getId());
                        HttpUtils.create(this)
                                .create(UserApi.class)
                                .updateArrangeClass(arrangeForm)
                                .enqueue(new Callback<Hs>() {
                                    @Override
                                    public void onResponse(Call<Hs> call, Response<Hs> response) {
                                        try {
                                            if (response.body().getErrcode() == 0) {
                                                Toast.makeText(OrgAddClassRoomActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                                                finish();
                                            } else {
                                                Toast.makeText(OrgAddClassRoomActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (Exception e) {
                                            Toast.makeText(OrgAddClassRoomActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<Hs> call, Throwable t) {
                                        Toast.makeText(OrgAddClassRoomActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                                    }
                                });
                    } else {
                        HttpUtils.create(this)
                                .create(UserApi.class)
                                .arrangeClass(arrangeForm)
                                .enqueue(new Callback<Hs>() {
                                    @Override
                                    public void onResponse(Call<Hs> call, Response<Hs> response) {
                                        try {
                                            if (response.body().getErrcode() == 0) {
                                                Toast.makeText(OrgAddClassRoomActivity.this, "排课成功", Toast.LENGTH_SHORT).show();
                                                finish();
                                            } else {
                                                Toast.makeText(OrgAddClassRoomActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (Exception e) {
                                            Toast.makeText(OrgAddClassRoomActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<Hs> call, Throwable t) {
                                        Toast.makeText(OrgAddClassRoomActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                }
                break;
        }
    }

    /**
     * The parameter value "student" selects the student wording and opens AddStudentActivity; any
     * other value uses the teacher wording and opens AddTeacherActivity.
     */
    private void showMyDialog(final String student) {
        final AlertDialog mAlertDialog = new AlertDialog.Builder(OrgAddClassRoomActivity.this).create();
        View view = LayoutInflater.from(Utils.getContext()).inflate(R.layout.seek_student_dialog, null, false);
        // The dialog is shown first, and only then are its window background cleared and its width
        // set to 240dp, centered.
        mAlertDialog.setView(view);
        mAlertDialog.show();
        mAlertDialog.getWindow().setBackgroundDrawable(null);
        Window window = mAlertDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        int w = DensityUtil.dip2px(OrgAddClassRoomActivity.this, 240);
        lp.width = w;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

        Button tv_confirm = window.findViewById(R.id.tv_confirm);
        Button tv_cancel = window.findViewById(R.id.tv_cancel);
        TextView tv_content = window.findViewById(R.id.tv_content);
        if (student.equals("student")) {
            tv_content.setText("您目前没有学生，是否去添加学生？");
        } else {
            tv_content.setText("您目前没有老师，是否去添加老师？");
        }
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });
        // Confirm starts the add screen without dismissing the dialog; onResume reloads the lists
        // when the user comes back.
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (student.equals("student")) {
                    startActivity(new Intent(OrgAddClassRoomActivity.this, AddStudentActivity.class));
                } else {
                    startActivity(new Intent(OrgAddClassRoomActivity.this, AddTeacherActivity.class));
                }
            }
        });
        mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                return false;
            }
        });
        // A touch outside the dialog does not close it, so only the cancel button or the back key
        // ends it.
        mAlertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Builds a fresh ListView and adapter over studentData, then creates the shared popup, 300
     * pixels wide.
     */
    private void initSelectPopup() {
        mTypeLv = new ListView(this);
        testDataAdapter = new ArrayAdapter<>(this, R.layout.popup_text_item, studentData);
        mTypeLv.setAdapter(testDataAdapter);
        mTypeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String value = studentData.get(position);
                // A pick fills the first empty slot in the order 1 to 4. A student whose id is
                // already in ids is skipped, and once all four slots are filled a toast reports
                // the limit. The popup stays open, so several students can be picked in a row.
                if (tvStudent1.getText().equals("")) {
                    if (!ids.contains(studentList.get(position).getStudentId())) {
                        ids.add(Long.valueOf(studentList.get(position).getStudentId()));
                        tvStudent1.setText(value);
                    }
                } else if (tvStudent2.getText().equals("")) {
                    if (!ids.contains(studentList.get(position).getStudentId())) {
                        ids.add(Long.valueOf(studentList.get(position).getStudentId()));
                        tvStudent2.setText(value);
                    }
                } else if (tvStudent3.getText().equals("")) {
                    if (!ids.contains(studentList.get(position).getStudentId())) {
                        ids.add(Long.valueOf(studentList.get(position).getStudentId()));
                        tvStudent3.setText(value);
                    }
                } else if (tvStudent4.getText().equals("")) {
                    if (!ids.contains(studentList.get(position).getStudentId())) {
                        ids.add(Long.valueOf(studentList.get(position).getStudentId()));
                        tvStudent4.setText(value);
                    }
                } else {
                    Toast.makeText(OrgAddClassRoomActivity.this, "最多添加四个学生", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Focusable and touch-outside dismissal let a tap outside the list close the popup.
        typeSelectPopup = new PopupWindow(mTypeLv, 300, WindowManager.LayoutParams.WRAP_CONTENT, true);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.bg_corner);
        typeSelectPopup.setBackgroundDrawable(drawable);
        typeSelectPopup.setFocusable(true); //获取焦点
        typeSelectPopup.setOutsideTouchable(true); //点击外部解散
        typeSelectPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                typeSelectPopup.dismiss();
            }
        });
    }

    /**
     * Teacher version of initSelectPopup: a pick is taken only when the teacher slot is empty, and
     * the popup closes after every pick.
     */
    private void initSelectPopupTeacher() {
        mTypeLv = new ListView(this);
        testDataAdapter = new ArrayAdapter<>(this, R.layout.popup_text_item, teacherData);
        mTypeLv.setAdapter(testDataAdapter);
        mTypeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String value = teacherData.get(position);
                if (tvTeacher.getText().equals("")) {
                    // The position indexes teacherList directly, which relies on the list and the
                    // names being filled in the same order.
                    teacherId = teacherList.get(position).getTeacherId();
                    tvTeacher.setText(value);
                } else {
                    Toast.makeText(OrgAddClassRoomActivity.this, "最多添加一个老师", Toast.LENGTH_SHORT).show();
                }
                typeSelectPopup.dismiss();
            }
        });
        typeSelectPopup = new PopupWindow(mTypeLv, 300, WindowManager.LayoutParams.WRAP_CONTENT, true);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.bg_corner);
        typeSelectPopup.setBackgroundDrawable(drawable);
        typeSelectPopup.setFocusable(true); //获取焦点
        typeSelectPopup.setOutsideTouchable(true); //点击外部解散
        typeSelectPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                typeSelectPopup.dismiss();
            }
        });
    }

    public static void showDatePickerDialog(Activity activity, int themeResId, final TextView tv, Calendar calendar) {
        // 直接创建一个DatePickerDialog对话框实例，并将它显示出来
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, themeResId, new DatePickerDialog.OnDateSetListener() {
            // 绑定监听器(How the parent is notified that the date is set.)
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The picker's month is 0-based, so 1 is added, and month and day are zero-padded
                // to "yyyy-MM-dd". For example, month index 2 and day 5 become "-03-05".
                if ((monthOfYear + 1) > 9) {
                    if (dayOfMonth > 9) {
                        tv.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                    } else {
                        tv.setText(year + "-" + (monthOfYear + 1) + "-0" + dayOfMonth);
                    }
                } else {
                    if (dayOfMonth > 9) {
                        tv.setText(year + "-0" + (monthOfYear + 1) + "-" + dayOfMonth);
                    } else {
                        tv.setText(year + "-0" + (monthOfYear + 1) + "-0" + dayOfMonth);
                    }
                }
            }
            // 设置初始日期
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        //***获取DatePicker对象***
        DatePicker datePicker = datePickerDialog.getDatePicker();
        //***设置起始时间为当前日期***
        datePicker.setMinDate(new Date().getTime());
        // Before showing, the minimum date is set to the current moment, which disables past days.
        datePickerDialog.show();
    }

    public static void showTimePickerDialog(Activity activity, int themrid, TextView tv, Calendar calendar) {
        // The dialog is built with the shared timelistener, which writes into the static tvTime
        // rather than the tv argument.
        final RangeTimePickerDialog tpd;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        tpd = new RangeTimePickerDialog(activity, AlertDialog.THEME_HOLO_LIGHT, timelistener,
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), true);
        tpd.setTitle("请设置预约课程时间");

        Log.e("TAG", "年月日==" + formatter.format(curDate));
        // setMin receives the calendar's hour and minute only when no date is chosen or the date
        // equals today in the same "yyyy-MM-dd" format; for other dates no minimum is passed.
        if (tvDate.getText().toString().trim().equals("") || tvDate.getText().toString().equals(formatter.format(curDate))) {
            tpd.setMin(calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE));
        }
        tpd.show();
    }

    /**
     * Static so the static showTimePickerDialog can use it. It writes "HH:mm:00" with zero
     * padding: 9 and 5 give "09:05:00", and 14 and 30 give "14:30:00".
     */
    private static TimePickerDialog.OnTimeSetListener timelistener = new TimePickerDialog.OnTimeSetListener() {

        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {// 绑定监听器

            if (hourOfDay > 9) {
                if (minute > 9) {
                    tvTime.setText(hourOfDay + ":" + minute + ":00");
                } else {
                    tvTime.setText(hourOfDay + ":0" + minute + ":00");
                }
            } else {
                if (minute > 9) {
                    tvTime.setText("0" + hourOfDay + ":" + minute + ":00");
                } else {
                    tvTime.setText("0" + hourOfDay + ":0" + minute + ":00");
                }
            }
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a touch down while the keyboard is up, a touch outside the focused EditText hides the
        // keyboard and clears focus, which also runs etTime's clamp. The event is then consumed,
        // so that tap does not reach the view beneath.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isSoftShowing()) {
                if (isShouldHideInput(v, ev)) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        v.clearFocus();
                        return true;
                    }
                }
            }
        }
        // Otherwise the window dispatches the event first, then onTouchEvent runs, the same order
        // as Activity's default dispatch.
        return getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
    }

    /**
     * 判断是否有键盘显示
     *
     * @return true is showing，false not showing.
     */
    private boolean isSoftShowing() {
        //获取当前屏幕内容的高度
        int screenHeight = getWindow().getDecorView().getHeight();
        //获取View可见区域的bottom
        Rect rect = new Rect();
        // The keyboard counts as shown whenever the visible frame's bottom differs from the decor
        // height, for example decor height 1920 with a visible bottom of 1100.
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return screenHeight - rect.bottom != 0;
    }

    /**
     * 当前焦点是EditText且触摸点在其外部时返回true
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // The bounds come from getLocationInWindow and are compared with the event's window
        // coordinates. The tests are strict, so a touch exactly on an edge counts as outside: with
        // left 100 and width 200, x 150 is inside and x 300 is outside.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            // 获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            //判断焦点位置坐标是否在空间内，如果位置在控件外，则隐藏键盘
            return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        // Enter in the duration field applies the same 30..180 clamp as the focus listener, and
        // empty text becomes 30. The keyboard is closed only after a successful parse. Returning
        // true consumes both the down and up events, so no newline is entered.
        if (i == KeyEvent.KEYCODE_ENTER) {
            String s = etTime.getText().toString();
            if (TextUtils.isEmpty(s)) {
                etTime.setText("30");
                return true;
            }
            try {
                int anInt = Integer.parseInt(s);
                if (anInt < 30) {
                    etTime.setText("30");
                } else if (anInt > 180) {
                    etTime.setText("180");
                }
                closeSoftKeyboard(this);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * The context must be an Activity, because of the casts below. HIDE_NOT_ALWAYS leaves a
     * keyboard that was opened with SHOW_FORCED on screen.
     */
    public static void closeSoftKeyboard(Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            if (((Activity) context).getCurrentFocus() != null) {
                inputMethodManager.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
