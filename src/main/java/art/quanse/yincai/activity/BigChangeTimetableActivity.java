/*
 * Edits an existing class schedule entry passed in as the "data" extra and sends the changes with
 * UserApi.updateBigTimetable. onResume fills the form once from that entry and, when the stored
 * identity is not "Teacher", reloads the organisation's teacher list on every resume; a teacher is
 * picked from a popup built over that list. Date and time come from picker dialogs whose static
 * helpers write into two static TextView fields, which onDestroy releases. On submit the name, the
 * teacher for Org, the date, the time and a 30 to 180 minute duration are checked before a
 * BigTimetableForm is built and sent.
 */
package art.quanse.yincai.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import art.quanse.yincai.api.bean.OrgTeaList;
import art.quanse.yincai.api.bean.TimeTableDetailsBean;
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

public class BigChangeTimetableActivity extends AppCompatActivity {
    /**
     * Entry being edited, read from the "data" intent extra in onCreate; onResume and submit
     * dereference it, so the extra must be present.
     */
    private TimeTableDetailsBean data;

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_back)
    RelativeLayout ivBack;
    @BindView(R.id.tv_establish)
    TextView tvEstablish;
    @BindView(R.id.iv_open)
    ImageView ivOpen;
    @BindView(R.id.rl_open)
    RelativeLayout rlOpen;
    @BindView(R.id.iv_private)
    ImageView ivPrivate;
    @BindView(R.id.rl_private)
    RelativeLayout rlPrivate;
    @BindView(R.id.et_class_name)
    EditText etClassName;
    @BindView(R.id.ll_open)
    LinearLayout llOpen;
    @BindView(R.id.et_time)
    EditText etTime;
    @BindView(R.id.iv_reduce)
    ImageView ivReduce;
    @BindView(R.id.iv_add)
    ImageView ivAdd;
    @BindView(R.id.tv_teacher)
    TextView tvTeacher;
    @BindView(R.id.ll_teacher)
    LinearLayout llTeacher;
    @BindView(R.id.iv_select_teacher)
    LinearLayout ivSelectTeacher;
    @BindView(R.id.ll_add_teacher)
    LinearLayout llAddTeacher;
    @BindView(R.id.tv_add_teacher)
    ImageView tvAddTeacher;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_change_timetable);
        ButterKnife.bind(this);
        Utils.mTransparent(this.getWindow());
        // The static tvTime and tvDate are assigned here because the static picker helpers and
        // timelistener reach the views through them, not through ButterKnife fields.
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvDate = (TextView) findViewById(R.id.tv_date);
        // Both lists must exist before onResume, whose initTeacher call clears and refills them.
        teacherList = new ArrayList<>();
        teacherData = new ArrayList<>();
        data = (TimeTableDetailsBean) getIntent().getSerializableExtra("data");
    }

    @Override
    protected void onResume() {
        // Fields are filled from data on the first resume only, so later edits stay. For Org, teachers are fetched
        // again so ones added in AddTeacherActivity show up.
        super.onResume();
        /**
         * 老师或机构端
         */
        if (SPUtils.share().getString("identity").equals("Teacher")) {
            tvTitle.setText("修改课堂");
            llAddTeacher.setVisibility(View.GONE);
        } else {
            tvTitle.setText("修改排课");
            llAddTeacher.setVisibility(View.VISIBLE);
            if (!filled) {
                tvTeacher.setText(data.getTeacherName());
                teacherId = data.getTeacherId();
            }
            initTeacher();
        }
        if (filled) {
            return;
        }
        filled = true;
        etClassName.setText(data.getName());
        // appointmentTime is read as starting with "yyyy-MM-dd HH:mm": characters 0 to 9 give the
        // date and 11 to 15 the hour and minute, and ":00" restores the seconds so the text
        // matches what timelistener writes. A string shorter than 16 characters throws
        // StringIndexOutOfBoundsException.
        String time = data.getAppointmentTime();
        tvDate.setText(time.substring(0, 10));
        tvTime.setText(time.substring(11, 16) + ":00");
        // Duration is shown as plain minutes so the plus and minus buttons and submit can parse
        // it.
        etTime.setText(data.getDuration() + "");
        open = data.getOpen();
        // A value of 1 marks the rl_open row as selected and 2 the rl_private row; any other value
        // leaves both icons as the layout sets them, while open keeps that value for submit.
        if (open == 1) {
            ivOpen.setBackgroundResource(R.mipmap.oval_select);
            ivPrivate.setBackgroundResource(R.mipmap.oval);
        } else if (open == 2) {
            ivOpen.setBackgroundResource(R.mipmap.oval);
            ivPrivate.setBackgroundResource(R.mipmap.oval_select);
        }
    }

    @Override
    protected void onDestroy() {
        // The static views are cleared only if they still point at this instance's views, so a
        // newer instance that already reassigned them in its onCreate keeps its references.
        if (tvTime != null && tvTime == findViewById(R.id.tvTime)) {
            tvTime = null;
            tvDate = null;
        }
        super.onDestroy();
    }
    //修改课程

    @OnClick({R.id.iv_back, R.id.tv_establish, R.id.rl_open, R.id.rl_private, R.id.tv_date, R.id.tvTime, R.id.iv_reduce, R.id.iv_add, R.id.tv_teacher, R.id.iv_select_teacher, R.id.tv_add_teacher})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_establish:
                //判断课程名称或老师不能为空
                if (etClassName.getText().toString().trim().equals("")) {
                    Toast.makeText(this, "请输入课程名称", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only an Org account must choose a teacher; a Teacher account sends its own
                // stored name instead.
                if (SPUtils.share().getString("identity").equals("Org") && teacherId == null) {
                    Toast.makeText(this, "请选择上课老师", Toast.LENGTH_SHORT).show();
                    return;
                }
                //判断课程日期或时间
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
                } else {
                    // Bounds are inclusive: 30 and 180 pass, while 29 and 181 are rejected.
                    long time = Long.parseLong(etTime.getText().toString().trim());
                    if (time < 30) {
                        Toast.makeText(this, "预约时长不能小于30分钟", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (time > 180) {
                        Toast.makeText(this, "预约时长不能大于180分钟", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    BigTimetableForm bigTimetableForm = new BigTimetableForm();
                    bigTimetableForm.setId(data.getId());
                    bigTimetableForm.setName(etClassName.getText().toString().trim());
                    //判读是机构端还是老师端
                    if (SPUtils.share().getString("identity").equals("Teacher")) {
                        // On the teacher side the name comes from the stored "usetname"
                        // preference, and orgId is sent only when the stored value is nonzero, so
                        // a zero leaves the form's orgId unset.
                        bigTimetableForm.setTeacherName(SPUtils.share().getString("usetname"));
                        if (SPUtils.share().getLong("orgId") != 0) {
                            bigTimetableForm.setOrgId(SPUtils.share().getLong("orgId"));
                        }
                    } else {
                        // On the Org side the name shown in tvTeacher and teacherId are sent as a
                        // pair; the popup sets both and tapping tv_teacher clears both.
                        bigTimetableForm.setTeacherName(tvTeacher.getText().toString().trim());
                        bigTimetableForm.setTeacherId(teacherId);
                    }
                    bigTimetableForm.setDuration(time);
                    // The date text, a space and the time text are joined, so a picked "09:05:00"
                    // gives "<date> 09:05:00", the same layout read from appointmentTime in
                    // onResume.
                    String appointmentTime = tvDate.getText().toString().trim() + " " + tvTime.getText().toString().trim();
                    bigTimetableForm.setAppointmentTime(appointmentTime);
                    bigTimetableForm.setOpen(open);
                    HttpUtils.create(this).create(UserApi.class).updateBigTimetable(bigTimetableForm).enqueue(new Callback<Hs>() {
                        @Override
                        public void onResponse(Call<Hs> call, Response<Hs> response) {
                            try {
                                // Success closes the screen; a server error shows errmsg and keeps
                                // the form for another try; a null body lands in the catch with a
                                // failure toast.
                                if (response.body().getErrcode() == 0) {
                                    Toast.makeText(BigChangeTimetableActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                                    finish();
                                } else {
                                    Toast.makeText(BigChangeTimetableActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Toast.makeText(BigChangeTimetableActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<Hs> call, Throwable t) {
                            Toast.makeText(BigChangeTimetableActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                break;
            case R.id.rl_open:
                // open follows the last tapped row and is sent unchanged on submit.
                open = 1;
                ivOpen.setBackgroundResource(R.mipmap.oval_select);
                ivPrivate.setBackgroundResource(R.mipmap.oval);
                break;
            case R.id.rl_private:
                open = 2;
                ivOpen.setBackgroundResource(R.mipmap.oval);
                ivPrivate.setBackgroundResource(R.mipmap.oval_select);
                break;
            case R.id.tv_date:
                if (!Check.isFastClick()) return;
                // calendar is captured when the activity instance is created, so the picker opens
                // on that day rather than on whatever time it is when tapped.
                showDatePickerDialog(BigChangeTimetableActivity.this, 0, tvDate, calendar);
                break;
            case R.id.tvTime:
                if (!Check.isFastClick()) return;
                // The chosen time is written by the static timelistener into the static tvTime,
                // not through the TextView argument.
                showTimePickerDialog(BigChangeTimetableActivity.this, 3, tvTime, calendar);
                break;
            case R.id.iv_reduce:
                // Subtracts 15 and clamps at 30: 50 becomes 35, while 40 becomes 25 and is
                // replaced by "30". Non-numeric text is left as it is after the exception is
                // printed.
                String urString = etTime.getText().toString();
                try {
                    Integer integer = Integer.parseInt(urString) - 15;
                    if (integer > 30) {
                        etTime.setText(integer + "");
                    } else {
                        etTime.setText("30");
                    }
                } catch (NumberFormatException e) {
                    // 异常捕获
                    e.printStackTrace();
                }
                break;
            case R.id.iv_add:
                // Adds 15 and clamps at 180: 150 becomes 165, while 170 becomes 185 and is
                // replaced by "180".
                String urString1 = etTime.getText().toString();
                try {
                    Integer integer = Integer.parseInt(urString1) + 15;
                    if (integer < 180) {
                        etTime.setText(integer + "");
                    } else {
                        etTime.setText("180");
                    }
                } catch (NumberFormatException e) {
                    // 异常捕获
                    e.printStackTrace();
                }
                break;
            case R.id.tv_teacher:
                // Tapping the shown name clears the choice; the popup only assigns a teacher while
                // tvTeacher is empty, so this is how a teacher is switched.
                teacherId = null;
                tvTeacher.setText("");
                break;
            case R.id.iv_select_teacher:
                // An empty list, whether no teachers exist or initTeacher has not answered yet,
                // brings up the add-teacher dialog instead of an empty popup.
                if (teacherData.size() == 0) {
                    showMyDialog("teacher");
                } else {
                    // The popup is rebuilt on each open so its adapter wraps the current
                    // teacherData, then dropped 80dp to the right of llTeacher's left edge.
                    initSelectPopupTeacher();
                    if (typeSelectPopup != null && !typeSelectPopup.isShowing()) {
                        typeSelectPopup.showAsDropDown(llTeacher, DensityUtil.dip2px(this, 80), 0);
                    }
                }
                break;
            case R.id.tv_add_teacher:
                if (!Check.isFastClick()) return;
                startActivity(new Intent(this, AddTeacherActivity.class));
                break;
        }
    }

    private ListView mTypeLv;
    private List<String> teacherData;
    private PopupWindow typeSelectPopup;
    /**
     * Static so that the static timelistener and showTimePickerDialog can reach them; set in
     * onCreate and released in onDestroy.
     */
    private static TextView tvTime;
    private static TextView tvDate;
    private ArrayAdapter<String> testDataAdapter;
    Calendar calendar = Calendar.getInstance(Locale.CHINA);
    /**
     * Holds 1 or 2 as taken from data or from the open and private rows; it stays 0 until onResume
     * fills it.
     */
    private int open;
    /**
     * Becomes true once the form has been filled from data, so onResume does not overwrite the
     * user's edits.
     */
    private boolean filled;
    /**
     * Null means no teacher is chosen, and Org submit refuses it.
     */
    private Long teacherId;
    /**
     * Kept index-aligned with teacherData so a popup position maps to the matching teacher id.
     */
    private List<OrgTeaList.ContentBean> teacherList;//教师列表

    /**
     * Both lists are cleared before the request so repeated resumes do not duplicate entries, then
     * orgTeaList(0, 5000) refills them. Until the response arrives the lists are empty, so
     * iv_select_teacher shows the add-teacher dialog.
     */
    private void initTeacher() {
        if (teacherData != null) {
            teacherData.clear();
        }
        if (teacherList != null) {
            teacherList.clear();
        }
        HttpUtils.create(this).create(UserApi.class).orgTeaList(0, 5000).enqueue(new Callback<Hs<OrgTeaList>>() {
            @Override
            public void onResponse(Call<Hs<OrgTeaList>> call, Response<Hs<OrgTeaList>> response) {
                try {
                    if (response.body().getErrcode() == 0) {
                        // Ids and names are appended from the same content list in the same order,
                        // so index i in both lists is the same teacher.
                        teacherList.addAll(response.body().getBean().getContent());
                        for (int i = 0; i < response.body().getBean().getContent().size(); i++) {
                            teacherData.add(response.body().getBean().getContent().get(i).getUserName());
                        }
                    } else {
                        Toast.makeText(BigChangeTimetableActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(BigChangeTimetableActivity.this, "获取老师列表失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Hs<OrgTeaList>> call, Throwable t) {
                Toast.makeText(BigChangeTimetableActivity.this, "获取老师列表失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //初始化老师选择
    private void initSelectPopupTeacher() {
        // A new ListView and adapter are built on each call over the live teacherData list.
        mTypeLv = new ListView(this);
        testDataAdapter = new ArrayAdapter<>(this, R.layout.popup_text_item, teacherData);
        mTypeLv.setAdapter(testDataAdapter);
        mTypeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = teacherData.get(position);
                // Only one teacher may be set; when a name is already shown the tap is refused
                // with a toast, and the popup still closes.
                if (tvTeacher.getText().equals("")) {
                    teacherId = teacherList.get(position).getTeacherId();
                    tvTeacher.setText(name);
                } else {
                    Toast.makeText(BigChangeTimetableActivity.this, "最多添加一个老师", Toast.LENGTH_SHORT).show();
                }
                typeSelectPopup.dismiss();
            }
        });
        // The width 300 is in pixels, not dp; the true argument makes the popup focusable, and
        // with a background set, outside touches close it.
        typeSelectPopup = new PopupWindow(mTypeLv, 300, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.bg_corner);
        typeSelectPopup.setBackgroundDrawable(drawable);
        typeSelectPopup.setFocusable(true);
        typeSelectPopup.setOutsideTouchable(true);
        typeSelectPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                typeSelectPopup.dismiss();
            }
        });
    }

    /**
     * Shows a centred dialog 240dp wide saying there are no teachers; confirm opens
     * AddTeacherActivity and cancel dismisses the dialog.
     */
    private void showMyDialog(String student) {
        final AlertDialog mAlertDialog = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(Utils.getContext()).inflate(R.layout.seek_student_dialog, null, false);
        mAlertDialog.setView(view);
        mAlertDialog.show();
        // Window size and button lookups come after show(), so the dialog's window already holds
        // the inflated view when findViewById runs.
        mAlertDialog.getWindow().setBackgroundDrawable(null);
        Window window = mAlertDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = DensityUtil.dip2px(this, 240);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        Button tv_confirm = window.findViewById(R.id.tv_confirm);
        Button tv_cancel = window.findViewById(R.id.tv_cancel);
        TextView tv_content = window.findViewById(R.id.tv_content);
        tv_content.setText("您目前没有老师，是否去添加老师？");
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BigChangeTimetableActivity.this, AddTeacherActivity.class));
            }
        });
        // Returning false leaves key events, back included, to their default handling, while
        // touches outside the dialog are blocked below.
        mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });
        mAlertDialog.setCanceledOnTouchOutside(false);
    }

    //选择上课日期
    public static void showDatePickerDialog(Activity activity, int themeResId, final TextView tv, Calendar calendar) {
        // Formats the pick as yyyy-MM-dd with zero padding; monthOfYear is 0-based, so monthOfYear
        // 2 and day 5 give year + "-03-05".
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, themeResId, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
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
        }
                // 设置初始日期
                , calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        DatePicker datePicker = datePickerDialog.getDatePicker();
        // Days before today are disabled; the limit uses the current time rather than calendar.
        datePicker.setMinDate(new Date().getTime());
        datePickerDialog.show();
    }

    //选择上课时间
    private static TimePickerDialog.OnTimeSetListener timelistener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Zero-pads hour and minute and always appends ":00": 9 and 5 give "09:05:00", and 14
            // and 30 give "14:30:00".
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

    public static void showTimePickerDialog(Activity activity, int themeResId, final TextView tv, Calendar calendar) {
        // Uses the same pattern as the date picker text, so the string comparison below can tell
        // whether the chosen date is today.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        // Calendar.HOUR_OF_DAY 为24小时制 Calendar.HOUR为12小时制
        RangeTimePickerDialog tpd = new RangeTimePickerDialog(activity, 3, timelistener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        tpd.setTitle("请设置预约课程时间");
        Log.e("TAG", "年月日==" + formatter.format(curDate));
        //判读上课日期是否是今天
        if (tvDate.getText().toString().trim().equals("") || tvDate.getText().toString().equals(formatter.format(curDate))) {
            tpd.setMin(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        }
        tpd.show();
    }
}
