/*
 * Runs the screen that creates a class or edits an existing one. The user types a name, picks a
 * grade from a fixed list in a bottom popup, and picks students in a second popup; the student
 * list is fetched from the server each time the screen resumes. onResume reads the intent extras,
 * and a positive classId switches the screen to edit mode, which prefills the fields, preselects
 * students and shows a delete button. The student popup writes its selection into shared lists,
 * and the submit path reads them to build a CreateClassForm. Submit and delete each call the
 * server and close the screen when errcode is 0.
 */
package art.quanse.yincai.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.adapter.AddClassDialogAdapter;
import art.quanse.yincai.adapter.SelectGradeDialogAdapter;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.AddClassStudentsBean;
import art.quanse.yincai.api.bean.AllStudentBean;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.api.from.CreateClassForm;
import art.quanse.yincai.util.ButtomAdaptationUtil;
import art.quanse.yincai.util.Check;
import art.quanse.yincai.util.DensityUtil;
import art.quanse.yincai.util.MyLinearLayoutManager;
import art.quanse.yincai.util.Utils;
import art.quanse.yincai.util.WaitDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FoundClassActivity extends AppCompatActivity implements TextWatcher {

    @BindView(R.id.iv_back)
    RelativeLayout ivBack;
    @BindView(R.id.tv_name)
    EditText tvName;
    @BindView(R.id.tv_number)
    TextView tvNumber;
    @BindView(R.id.tv_students)
    TextView tvStudents;
    @BindView(R.id.tv_class)
    TextView tvClass;
    @BindView(R.id.tv_found_class)
    TextView tvFoundClass;
    @BindView(R.id.tv_change)
    TextView tvChange;
    @BindView(R.id.ll_select_student)
    LinearLayout llSelectStudent;
    @BindView(R.id.ll_select_class)
    LinearLayout llSelectClass;
    /**
     * Twelve grade labels filled by initData in a fixed order; the grade popup's row positions
     * index straight into this list.
     */
    private ArrayList<String> gradeList;
    private WaitDialog waitDialog;
    /**
     * Mirrors the latest studentAll response and is the source rows for the student popup; it is
     * empty until the first response arrives.
     */
    private List<AllStudentBean.ListBean> allStudentList = new ArrayList<>();
    /**
     * Rows shown in the student popup, rebuilt from allStudentList on every open in the same
     * order, so an adapter position maps back to one student.
     */
    private ArrayList<AddClassStudentsBean> allocationList = new ArrayList<>();
    private RecyclerView dialog_student;
    private AddClassDialogAdapter addClassDialogAdapter;
    /**
     * Ids sent as studentIds on submit; submit refuses to proceed while this list is empty.
     */
    private ArrayList<Long> studentIdsList = new ArrayList<>();
    /**
     * Names kept in step with studentIdsList; they are used only to build the summary text in
     * tvStudents.
     */
    private ArrayList<String> studentNamesList = new ArrayList<>();
    /**
     * Selected ids kept as strings; initDialog preselects rows from this list, and the toggle
     * listener updates it so reopening the popup restores the choices.
     */
    private ArrayList<String> myStudentsId = new ArrayList<>();
    /**
     * -1 when the extra is absent; only a value above 0 selects edit mode, is put on the form and
     * is passed to deleteClass.
     */
    private long classId;
    private String className;
    private String classGrade;
    private RecyclerView dialog_class;
    private SelectGradeDialogAdapter selectGradeDialogAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ButterKnife.bind must run before addTextChangedListener, because tvName is null until
        // the views are bound.
        super.onCreate(savedInstanceState);
        //底部nav适配
        if (ButtomAdaptationUtil.hasNavigationBar(this)){
            ButtomAdaptationUtil.initActivity(this.findViewById(android.R.id.content));
        }
        setContentView(R.layout.activity_found_class);
        ButterKnife.bind(this);
        Utils.mTransparent(getWindow());
        gradeList = new ArrayList<>();
        initData();

        tvName.addTextChangedListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The extras are read again on every resume, so name, grade and mode are reset to the
        // intent values each time the screen returns to the foreground.
        classId = getIntent().getLongExtra("classId",-1);
        className = getIntent().getStringExtra("className");
        classGrade = getIntent().getStringExtra("classGrade");
        if (classId >0){
            // In create mode this branch is skipped and myStudentsId keeps its current contents,
            // so earlier toggles in the popup survive a resume.
            myStudentsId = getIntent().getStringArrayListExtra("studentsId");
            tvChange.setVisibility(View.VISIBLE);
            tvFoundClass.setText("修改班级");
            tvName.setText(className);
            tvClass.setText(classGrade);
        }else {
            tvChange.setVisibility(View.GONE);
            tvFoundClass.setText("创建班级");
        }
        // The student list is refetched on every resume, not only on first creation.
        initStudent();
    }

    private void initStudent() {
        // Any wait dialog still open from an earlier resume is dismissed first, so repeated
        // resumes do not stack dialogs.
        if (waitDialog != null){
            waitDialog.dismiss();
        }
        waitDialog = new WaitDialog(this);
        // The dialog cannot be cancelled, so it stays until the response or failure callback
        // dismisses it.
        waitDialog.setCanceledOnTouchOutside(false);
        waitDialog.setCancelable(false);
        waitDialog.show();
        HttpUtils.create(this).create(UserApi.class).studentAll()
                .enqueue(new Callback<AllStudentBean>() {
                    @Override
                    public void onResponse(Call<AllStudentBean> call, Response<AllStudentBean> response) {
                        try {
                            // The list is cleared before reading the body; if the body is null,
                            // getList throws, the catch only dismisses the dialog, and the list is
                            // left empty.
                            allStudentList.clear();
                            List<AllStudentBean.ListBean> list = response.body().getList();
                            allStudentList.addAll(list);
                            if (waitDialog !=null){
                                waitDialog.dismiss();
                            }
                        }catch (Exception e){
                            if (waitDialog !=null){
                                waitDialog.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<AllStudentBean> call, Throwable t) {
                        if (waitDialog !=null){
                            waitDialog.dismiss();
                        }
                    }
                });
    }

    private void initData() {
        // gradeList is created in onCreate before this call; clearing it first keeps repeated
        // calls from duplicating the twelve entries.
        if (gradeList !=null){
            gradeList.clear();
        }
        gradeList.add("一年级");
        gradeList.add("二年级");
        gradeList.add("三年级");
        gradeList.add("四年级");
        gradeList.add("五年级");
        gradeList.add("六年级");
        gradeList.add("初一年级");
        gradeList.add("初二年级");
        gradeList.add("初三年级");
        gradeList.add("高一年级");
        gradeList.add("高二年级");
        gradeList.add("高三年级");



    }

    @OnClick({R.id.iv_back, R.id.ll_select_student, R.id.ll_select_class, R.id.tv_change, R.id.tv_found_class})
    public void onViewClicked(View view) {
        // Back, student selection and submit return without acting when Check.isFastClick()
        // returns false; the grade popup and the delete confirmation have no such guard.
        switch (view.getId()) {
            case R.id.iv_back:
                if (!Check.isFastClick()) {
                    return;
                }
                finish();
                break;
            case R.id.ll_select_student:
                if (!Check.isFastClick()) {
                    return;
                }
                initDialog();
                break;
            case R.id.ll_select_class:
                initSelectPopup();
                break;
            case R.id.tv_change:
                showDialog();
                break;
            case R.id.tv_found_class:
                if (!Check.isFastClick()) {
                    return;
                }
                // The checks run in order: name, then grade (empty or still the "请选择"
                // placeholder), then at least one student; the first one that fails shows a toast
                // and stops.
                if (tvName.getText().toString().trim().equals("")){
                    Toast.makeText(this,"请输入班级名称",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (tvClass.getText().toString().trim().equals("")||tvClass.getText().toString().trim().equals("请选择")){
                    Toast.makeText(this,"请选择年级",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (studentIdsList.size() ==0){
                    Toast.makeText(this,"请选择学生",Toast.LENGTH_SHORT).show();
                    return;
                }
                CreateClassForm createClassForm = new CreateClassForm();
                // The same createClass call serves both modes, and only edit mode sets the id on
                // the form.
                if (classId>0){
                    createClassForm.setId(classId);
                }
                // The name is sent as typed; the trim above applies only to the emptiness check.
                createClassForm.setClassName(tvName.getText().toString());
                createClassForm.setGrade(tvClass.getText().toString());
                createClassForm.setStudentIds(studentIdsList);
                HttpUtils.create(this).create(UserApi.class).createClass(createClassForm).enqueue(new Callback<Hs>() {
                    @Override
                    public void onResponse(Call<Hs> call, Response<Hs> response) {
                        try {
                            // Errcode 0 means success and closes the screen; other codes show the
                            // code joined to the message, and a null body throws into the catch,
                            // which shows the generic save-failed toast.
                            if(response.body().getErrcode()==0){
                                Toast.makeText(FoundClassActivity.this,"创建成功",Toast.LENGTH_SHORT).show();
                                finish();
                            }else {
                                Toast.makeText(FoundClassActivity.this,response.body().getErrcode()+response.body().getErrmsg(),Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception e){
                            Toast.makeText(FoundClassActivity.this,"保存失败",Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<Hs> call, Throwable t) {
                        Toast.makeText(FoundClassActivity.this,"保存失败",Toast.LENGTH_SHORT).show();
                    }
                });
                break;
        }
    }

    private void showDialog() {
        // Builds the delete confirmation; the window attributes are changed after show(), and the
        // width is fixed at 240dp with the height wrapping the content.
        AlertDialog mAlertDialog = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(Utils.getContext()).inflate(R.layout.delete_teacher_dialog, null, false);
        mAlertDialog.setView(view);
        mAlertDialog.show();
        mAlertDialog.getWindow().setBackgroundDrawable(null);
        Window window = mAlertDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        int w = DensityUtil.dip2px(this, 240);
        lp.width = w;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        Button tv_confirm = (Button) window.findViewById(R.id.tv_confirm);
        Button tv_cancel = (Button) window.findViewById(R.id.tv_cancel);
        TextView tv_content = (TextView) window.findViewById(R.id.tv_content);
        tv_content.setText("确认删除该班级？");
        //取消按钮的点击事件
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });
        //确定按钮的点击事件
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Check.isFastClick()) {
                    return;
                }
                // The delete request uses the classId read in onResume, so this path only makes
                // sense in edit mode, where the button is visible.
                HttpUtils.create(FoundClassActivity.this).create(UserApi.class).deleteClass(classId).enqueue(new Callback<Hs>() {
                    @Override
                    public void onResponse(Call<Hs> call, Response<Hs> response) {
                        try {
                            if(response.body().getErrcode()==0){
                                Toast.makeText(FoundClassActivity.this,"删除成功",Toast.LENGTH_SHORT).show();
                                // On success the detail screen reached through
                                // ClassDetailsActivity's static getInstance is finished too, so
                                // both screens close together.
                                if (ClassDetailsActivity.getInstance() !=null){
                                    ClassDetailsActivity.getInstance().finish();
                                }
                                finish();
                            }else {
                                Toast.makeText(FoundClassActivity.this,response.body().getErrmsg(),Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception e){
                            Toast.makeText(FoundClassActivity.this,"删除失败",Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<Hs> call, Throwable t) {
                        Toast.makeText(FoundClassActivity.this,"删除失败",Toast.LENGTH_SHORT).show();
                    }
                });

                // The dialog is dismissed right after the request is enqueued, without waiting for
                // the result; the result is reported only through toasts.
                mAlertDialog.dismiss();
            }
        });
        //监听返回键
        mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning false leaves the back key to the dialog's default handling, so it
                // still cancels the dialog.
                return false;
            }
        });
        //点击dialog之外处
        mAlertDialog.setCanceledOnTouchOutside(false);
    }
    /**
     * Each open rebuilds the rows from allStudentList and resets the id and name lists from the
     * preselection. Example: myStudentsId ["12"] and a student whose id is 12 give a selected row,
     * and 12 is added to studentIdsList. The match compares getStudentId()+"" with the stored
     * strings.
     */
    private void initDialog() {
        allocationList.clear();
        studentIdsList.clear();
        studentNamesList.clear();
        for (int i = 0; i < allStudentList.size(); i++) {
            AddClassStudentsBean addClassStudentsBean = new AddClassStudentsBean();
            addClassStudentsBean.setId(allStudentList.get(i).getStudentId());
            addClassStudentsBean.setNumber(allStudentList.get(i).getStudent().getMobile());
            addClassStudentsBean.setNickName(allStudentList.get(i).getStudent().getUserName());
            if (myStudentsId !=null){
                if (myStudentsId.contains(allStudentList.get(i).getStudentId()+"")){
                    addClassStudentsBean.setSelect(true);
                    studentIdsList.add(allStudentList.get(i).getStudentId());
                    studentNamesList.add(allStudentList.get(i).getStudent().getUserName());
                }else {
                    addClassStudentsBean.setSelect(false);
                }
            }else {
                addClassStudentsBean.setSelect(false);
            }
            allocationList.add(addClassStudentsBean);
        }
        addClassDialogAdapter = new AddClassDialogAdapter(allocationList);
        View view = LayoutInflater.from(this).inflate(R.layout.add_class_student, null);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        Button btn_save = (Button) view.findViewById(R.id.btn_save);
        dialog_student = (RecyclerView) view.findViewById(R.id.dialog_student);


        //设置高度
        int i = DensityUtil.dip2px(this, 240);
        // The popup spans the full width and is fixed at 240dp tall.
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, i);
        //设置背景
        popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        //设置可以点击
        popupWindow.setOutsideTouchable(true);
        //设置可以获取焦点
        popupWindow.setFocusable(true);

        dialog_student.setItemAnimator(null);
        dialog_student.setLayoutManager(new MyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        dialog_student.setAdapter(addClassDialogAdapter);
        addClassDialogAdapter.setOnItemDeleteListener(new AddClassDialogAdapter.OnItemDeleteListener() {
            @Override
            public void onItemDeleteClick(View v, int position, boolean isSelect) {
                // Position indexes allocationList, the same list handed to the adapter, so it
                // identifies the toggled student.
                long studentId = allocationList.get(position).getId();
                String nickName = allocationList.get(position).getNickName();
                if (isSelect){
                    // All three lists are updated together, keeping the string ids, numeric ids
                    // and names in step.
                    myStudentsId.add(studentId+"");
                    studentIdsList.add(studentId);
                    studentNamesList.add(nickName);
                }else {
                    myStudentsId.remove(studentId+"");
                    // Long.valueOf forces List.remove(Object), which removes by value; a bare long
                    // would widen to remove(int index) is not applicable, so boxing selects the
                    // value overload explicitly.
                    studentIdsList.remove(Long.valueOf(studentId));
                    // Names are removed by value, which removes the first entry equal to this
                    // nickname.
                    studentNamesList.remove(nickName);
                }

            }
        });
        View viewParent = LayoutInflater.from(this).inflate(R.layout.my_fragment, null);
        popupWindow.showAtLocation(viewParent, Gravity.BOTTOM, 0, 0);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The activity window is dimmed to half alpha while the popup shows; the dismiss listener
        // below restores full alpha for save, cancel and outside touches alike.
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String names="";
                // The summary shows at most the first four names, comma-joined; for example, six
                // selected students give only the first four names in tvStudents.
                if (studentNamesList.size()>4){
                     List<String> newList = studentNamesList.subList(0, 4);
                     names = StringUtils.join(newList, ",");
                }else {
                     names = StringUtils.join(studentNamesList, ",");
                }

                tvStudents.setText(names);
                popupWindow.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the popup; toggles made while it was open have already been
                // written to the shared lists.
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Shows the grade picker with a new adapter over gradeList on each open; tapping a row writes
     * that label into tvClass and closes the popup.
     */
    private void initSelectPopup() {
        View view = LayoutInflater.from(this).inflate(R.layout.task_select_class, null);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        Button button = (Button) view.findViewById(R.id.btn_save);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("选择年级");
        dialog_class = (RecyclerView) view.findViewById(R.id.dialog_class);


        //设置高度
        int i = DensityUtil.dip2px(this, 240);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, i);
        //设置背景
        popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        //设置可以点击
        popupWindow.setOutsideTouchable(true);
        //设置可以获取焦点
        popupWindow.setFocusable(true);

        dialog_class.setItemAnimator(null);
        dialog_class.setLayoutManager(new MyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        selectGradeDialogAdapter = new SelectGradeDialogAdapter(gradeList);
        dialog_class.setAdapter(selectGradeDialogAdapter);
        selectGradeDialogAdapter.setOnItemListener(new SelectGradeDialogAdapter.OnItemListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The chosen label is what the submit path sends as the grade, and it also clears
                // the "请选择" placeholder check.
                tvClass.setText(gradeList.get(position));
                popupWindow.dismiss();
            }
        });

        View viewParent = LayoutInflater.from(this).inflate(R.layout.my_fragment, null);
        popupWindow.showAtLocation(viewParent, Gravity.BOTTOM, 0, 0);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The same dim-and-restore pattern as the student popup: half alpha while open, full alpha
        // on any dismissal.
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The counter reads the current text length over a fixed 20; for example, a 7-character
        // name shows "7/20".
        tvNumber.setText(tvName.getText().toString().length() + "/20");
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
