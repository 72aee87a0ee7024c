/*
 * Renders course schedule entries with a time range, class type, status, title, teacher, student
 * names and an enter-classroom button. How a row looks depends on the course status, the class
 * size and the user identity read from SPUtils under "identity" (Org, Teacher or Student), which
 * decides when the enter button shows and how much space sits below the teacher line. Row taps
 * report the position stored in the tag at bind time, while the enter button reports the holder's
 * layout position at click time; each tap goes to its own callback.
 */
package art.quanse.yincai.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import art.quanse.yincai.R;
import art.quanse.yincai.api.bean.OrgCourseBean;
import art.quanse.yincai.util.DensityUtil;
import art.quanse.yincai.util.SPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程表列表的适配器
 */
public class TimetableAdapter extends RecyclerView.Adapter<TimetableAdapter.MyViewHolder> implements View.OnClickListener {
    /**
     * Stored by reference; each entry's students list, status and time strings are read without
     * null checks during binding.
     */
    private ArrayList<OrgCourseBean.ContentBean> data = null;

    public TimetableAdapter(ArrayList<OrgCourseBean.ContentBean> data) {
        this.data = data;
    }

    //创建ViewHolder类
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        Context context;
        View circular;
        TextView tv_time;//上课时间
        TextView tv_type;//课程类型  小班课  大班课
        TextView tv_state; //上课状态
        TextView tv_title; //课程主题
        TextView tv_teacher; //教师
        int teacherBottomMargin; //教师行原始下边距
        TextView tv_student; //学生
        TextView enterClassroom; //进入教室

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            this.context = itemView.getContext();
            circular = itemView.findViewById(R.id.circular);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_type = itemView.findViewById(R.id.tv_type);
            tv_state = itemView.findViewById(R.id.tv_state);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_teacher = itemView.findViewById(R.id.tv_teacher);
            // The teacher line's bottom margin from the inflated layout is captured once per
            // holder so every bind can reset it before one branch shrinks or grows it to 12dp or
            // 5dp.
            teacherBottomMargin = ((ViewGroup.MarginLayoutParams) tv_teacher.getLayoutParams()).bottomMargin;
            tv_student = itemView.findViewById(R.id.tv_student);
            enterClassroom = itemView.findViewById(R.id.enterClassroom);
        }
    }

    //使用接口回调的方式进行点击
    private OnItemClickListener mOnItemClickListener = null;
    private OnIntoClassListener mOnIntoClassListener = null;

    //2、定义点击回调接口
    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public interface OnIntoClassListener {
        public void onIntoClassClick(View view, int position);
    }

    //3、创建点击事件的方法
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setOnIntoClassListener(OnIntoClassListener listener) {
        this.mOnIntoClassListener = listener;
    }

    //创建建立每一个item的View视图
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_timetable_recycview, viewGroup, false);
        final MyViewHolder viewHolder = new MyViewHolder(view);
        // The row root uses the adapter's onClick, which reads the tag set in onBindViewHolder.
        view.setOnClickListener(this);
        return viewHolder;
    }

    //渲染
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final MyViewHolder viewHolder, final int position) {
        viewHolder.itemView.setTag(position);
        viewHolder.tv_title.setText(data.get(position).getName());//主题
        viewHolder.tv_teacher.setText("教师：" + data.get(position).getTeacherName());//教师
        List<OrgCourseBean.ContentBean.StudentsBean> students = data.get(position).getStudents();
        // Names are joined with 、: students A, B and C give "A、B、C", and an empty list leaves just
        // "学生：".
        String s = "";
        for (int l = 0; l < students.size(); l++) {
            if (l == 0) {
                s = students.get(l).getStudentName();
            }
            if (l > 0) {
                s += "、" + students.get(l).getStudentName();
            }
        }
        viewHolder.tv_student.setText("学生：" + s);//学生

        //获取预约上下课时间和实际上下课时间
        String appointmentTime = data.get(position).getAppointmentTime();// 上课时间
        String endAppointTime = data.get(position).getEndAppointTime();//下课时间
        String createTime = data.get(position).getCreateTime();//实际上课时间
        String endTime = data.get(position).getEndTime();//实际下课时间
        //判断是否为实际上课时间，存在显示实际时间
        String mTime;
        // Actual times win once an end time exists; otherwise the scheduled pair is shown.
        // substring(11, 16) takes the five characters at indexes 11 to 15, so for a string laid
        // out as yyyy-MM-dd HH:mm:ss it yields HH:mm, giving for example "09:00-10:30".
        if (endTime != null) {
            // When endTime is present, createTime is expected to be present too and at least 16
            // characters long; a shorter string throws StringIndexOutOfBoundsException.
            String mCreateTime = createTime.substring(11, 16);
            String mEndTime = endTime.substring(11, 16);
            mTime = mCreateTime + "-" + mEndTime;
        } else {
            String mCreateTime = appointmentTime.substring(11, 16);
            String mEndTime = endAppointTime.substring(11, 16);
            mTime = mCreateTime + "-" + mEndTime;
        }
        viewHolder.tv_time.setText(mTime);

        //判断当前课程状态 closed:已结束  acting:正在上课  其余:未开始
        String status = data.get(position).getStatus();
        // Only "closed" and "acting" are recognized, and every other status, including unknown
        // ones, is shown green as not started; status must be non-null because equals is called on
        // it.
        if (status.equals("closed")) {
            viewHolder.tv_state.setText("已结束");
            viewHolder.tv_state.setTextColor(Color.parseColor("#F03E3E"));
            viewHolder.circular.setBackgroundResource(R.drawable.red_timetable);
        } else if (status.equals("acting")) {
            viewHolder.tv_state.setText("正在上课");
            viewHolder.tv_state.setTextColor(Color.parseColor("#FAB005"));
            viewHolder.circular.setBackgroundResource(R.drawable.yellow_timetable);
        } else {
            viewHolder.tv_state.setText("未开始");
            viewHolder.tv_state.setTextColor(Color.parseColor("#51CF66"));
            viewHolder.circular.setBackgroundResource(R.drawable.green_timetable);
        }

        //判断课程类型
        Integer classSize = data.get(position).getClassSize();
        ViewGroup.MarginLayoutParams teacherParams = (ViewGroup.MarginLayoutParams) viewHolder.tv_teacher.getLayoutParams();
        // Restoring the captured margin first undoes a 12dp or 5dp value left by this recycled
        // view's previous binding.
        teacherParams.bottomMargin = viewHolder.teacherBottomMargin;
        viewHolder.tv_teacher.setLayoutParams(teacherParams);
        // In every identity branch, a missing or 1 classSize counts as a small class and anything
        // larger as a large class; only a large class with no students hides the student line. The
        // teacher margin is then 5dp when the enter button is visible and 12dp when it is hidden.
        // If the identity matches none of the three values, tv_type and the enter button keep
        // their previous binding's state.
        if (SPUtils.share().getString("identity").equals("Org")) {
            //机构端
            viewHolder.enterClassroom.setVisibility(View.GONE);
            if (classSize == null || classSize == 1) {
                //小班课
                viewHolder.tv_type.setText("小班课");
                viewHolder.tv_student.setVisibility(View.VISIBLE);
            } else {
                //大班课
                viewHolder.tv_type.setText("大班课");
                //大班课判断下学生
                if (data.get(position).getStudents().size() > 0) {
                    viewHolder.tv_student.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tv_student.setVisibility(View.GONE);
                    // This cast is valid only while tv_teacher sits directly inside a LinearLayout
                    // in item_timetable_recycview.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.tv_teacher.getLayoutParams();
                    // dip2px converts 12dp to pixels for this device, leaving extra space under
                    // the teacher line where the student line would have been.
                    layoutParams.bottomMargin = DensityUtil.dip2px(viewHolder.context, 12f);
                    viewHolder.tv_teacher.setLayoutParams(layoutParams);
                }
            }
        } else if (SPUtils.share().getString("identity").equals("Teacher")) {
            //老师端
            if (status.equals("closed")) {
                //判断课程状态是否已结束
                viewHolder.enterClassroom.setVisibility(View.GONE);

                if (classSize == null || classSize == 1) {
                    //小班课
                    viewHolder.tv_type.setText("小班课");
                    viewHolder.tv_student.setVisibility(View.VISIBLE);
                } else {
                    //大班课
                    viewHolder.tv_type.setText("大班课");
                    //大班课判断下学生
                    if (data.get(position).getStudents().size() > 0) {
                        viewHolder.tv_student.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.tv_student.setVisibility(View.GONE);
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.tv_teacher.getLayoutParams();
                        layoutParams.bottomMargin = DensityUtil.dip2px(viewHolder.context, 12f);
                        viewHolder.tv_teacher.setLayoutParams(layoutParams);
                    }
                }
            } else {
                //未结束和正在上课
                viewHolder.enterClassroom.setVisibility(View.VISIBLE);

                if (classSize == null || classSize == 1) {
                    //小班课
                    viewHolder.tv_type.setText("小班课");
                    viewHolder.tv_student.setVisibility(View.VISIBLE);
                } else {
                    //大班课
                    viewHolder.tv_type.setText("大班课");
                    //大班课判断下学生
                    if (data.get(position).getStudents().size() > 0) {
                        viewHolder.tv_student.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.tv_student.setVisibility(View.GONE);
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.tv_teacher.getLayoutParams();
                        // A smaller 5dp gap is used here, where the enter button stays visible
                        // beneath the teacher line.
                        layoutParams.bottomMargin = DensityUtil.dip2px(viewHolder.context, 5f);
                        viewHolder.tv_teacher.setLayoutParams(layoutParams);
                    }
                }
            }
        } else if (SPUtils.share().getString("identity").equals("Student")) {
            //学生端
            if (status.equals("acting")) {
                //正在上课
                viewHolder.enterClassroom.setVisibility(View.VISIBLE);

                if (classSize == null || classSize == 1) {
                    //小班课
                    viewHolder.tv_type.setText("小班课");
                    viewHolder.tv_student.setVisibility(View.VISIBLE);
                } else {
                    //大班课
                    viewHolder.tv_type.setText("大班课");
                    //大班课判断下学生
                    if (data.get(position).getStudents().size() > 0) {
                        viewHolder.tv_student.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.tv_student.setVisibility(View.GONE);
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.tv_teacher.getLayoutParams();
                        layoutParams.bottomMargin = DensityUtil.dip2px(viewHolder.context, 5f);
                        viewHolder.tv_teacher.setLayoutParams(layoutParams);
                    }
                }
            } else {
                //未开始或者已结束的
                viewHolder.enterClassroom.setVisibility(View.GONE);

                if (classSize == null || classSize == 1) {
                    //小班课
                    viewHolder.tv_type.setText("小班课");
                    viewHolder.tv_student.setVisibility(View.VISIBLE);
                } else {
                    //大班课
                    viewHolder.tv_type.setText("大班课");
                    //大班课判断下学生
                    if (data.get(position).getStudents().size() > 0) {
                        viewHolder.tv_student.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.tv_student.setVisibility(View.GONE);

                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.tv_teacher.getLayoutParams();
                        // With the button hidden, the gap goes back to 12dp, the same value used
                        // in the Org branch and for closed teacher courses.
                        layoutParams.bottomMargin = DensityUtil.dip2px(viewHolder.context, 12f);
                        viewHolder.tv_teacher.setLayoutParams(layoutParams);
                    }
                }
            }
        }

        //进入教室
        viewHolder.enterClassroom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnIntoClassListener != null) {
                    // getLayoutPosition is read at click time, so it reflects where the row
                    // currently sits rather than the position captured at bind.
                    mOnIntoClassListener.onIntoClassClick(v, viewHolder.getLayoutPosition());
                }
            }
        });
    }

    //得到的item个数
    @Override
    public int getItemCount() {
        return data.size();
    }


    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            // Unboxes the Integer tag written in onBindViewHolder, which is the position at the
            // row's last bind.
            mOnItemClickListener.onItemClick(v, (int) v.getTag());
        }
    }
}
