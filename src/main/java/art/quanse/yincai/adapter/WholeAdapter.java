/*
 * Binds a list of class entries to RecyclerView rows, showing each class's name, time range,
 * student names, countdown or end remark, courseware count and a set of action controls that
 * depends on the class status. onCreateViewHolder inflates a row and registers the adapter itself
 * as the row's click handler, and onBindViewHolder fills the cached views in MyViewHolder and
 * wires the per-button handlers. What a row shows also depends on the "identity" and
 * "claForbidden" preferences, which are read through SPUtils on every bind. Clicks go to four
 * optional callbacks, set through the setters, which receive the clicked view and a row position.
 */
package art.quanse.yincai.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import art.quanse.yincai.R;
import art.quanse.yincai.api.bean.IndexBean;
import art.quanse.yincai.util.DensityUtil;
import art.quanse.yincai.util.SPUtils;

import java.util.ArrayList;
import java.util.List;

public class WholeAdapter extends RecyclerView.Adapter<WholeAdapter.MyViewHolder> implements View.OnClickListener {

    /**
     * Backing list, held by the reference passed to the constructor; getItemCount and every bind
     * read it directly, so after the caller changes it, a notify method must run.
     */
    private ArrayList<IndexBean.TableBean.ContentBean> data = null;



    /**
     * Each callback is optional; while one is null, its matching click does nothing.
     */
    private OnItemClickListener mOnItemClickListener = null;
    private OnIntoClassListener mOnIntoClassListener = null;
    private OnCoursewareListener mOnCoursewareListener = null;
    private OnDeleteClassListener mOnDeleteClassListener = null;

    public WholeAdapter(ArrayList<IndexBean.TableBean.ContentBean> imgDatas) {
        this.data = imgDatas;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnIntoClassListener(OnIntoClassListener listener) {
        mOnIntoClassListener = listener;
    }

    public void setOnCoursewareListener(OnCoursewareListener listener) {
        mOnCoursewareListener = listener;
    }

    public void setOnDeleteClassListener(OnDeleteClassListener listener) {
        mOnDeleteClassListener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets RecyclerView attach the row itself while the row
        // still gets the parent's layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_whole_recycview, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        // One adapter instance handles every row-root click; the row index comes from the tag set
        // in onBindViewHolder.
        view.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder viewHolder, int position) {

            // The root is tagged with the bound position so onClick can recover it; a recycled
            // view is retagged on each rebind.
            viewHolder.itemView.setTag(position);

        viewHolder.tvName.setText(data.get(position).getName());
        String appointmentTime = data.get(position).getAppointmentTime();

        String endTime = data.get(position).getEndTime();
        String startTime = data.get(position).getStartTime();
        // With both ends present, each value loses its last three characters and is split at 'T';
        // for example, start "yyyy-MM-ddTHH:mm:ss" becomes "yyyy-MM-dd HH:mm", and the end
        // contributes only its last five characters "HH:mm". Without a 'T', indexOf returns -1 and
        // substring throws StringIndexOutOfBoundsException.
        if (endTime!=null&&!"".equals(endTime)&&startTime!=null&&!"".equals(startTime)) {
            String myEndTime = endTime.substring(0, endTime.length() - 3);
            String myStartTime = startTime.substring(0, startTime.length() - 3);
            viewHolder.appointmentTime.setText(myStartTime.substring(0,myStartTime.indexOf("T"))+" "+myStartTime.substring(myStartTime.lastIndexOf("T")+1)+" - "+myEndTime.substring(myEndTime.length()-5));
        }else {
            // This branch needs appointmentTime to be non-null and in the same 'T'-separated
            // shape, and it shows only the date and the start time.
            String myAppointmentTime = appointmentTime.substring(0, appointmentTime.length() - 3);
            viewHolder.appointmentTime.setText(myAppointmentTime.substring(0,myAppointmentTime.indexOf("T"))+" "+myAppointmentTime.substring(myAppointmentTime.lastIndexOf("T")+1));
        }

        // Cleared first because a recycled view may hold an earlier row's names, and lists outside
        // one to four entries set no text below.
        viewHolder.teacherName.setText("");
        List<IndexBean.TableBean.ContentBean.StudentsBean> students = data.get(position).getStudents();

        // Names are joined with the ideographic comma; only lists of one to four students are
        // shown, so five or more leave the field empty.
        if (students.size()==4){
            String  studentsName1 = students.get(0).getStudentName();
            String  studentsName2 = students.get(1).getStudentName();
            String  studentsName3 = students.get(2).getStudentName();
            String  studentsName4 = students.get(3).getStudentName();
            viewHolder.teacherName.setText(studentsName1+"、"+studentsName2+"、"+studentsName3+"、"+studentsName4);
        }else if (students.size()==3){
            String  studentsName1 = students.get(0).getStudentName();
            String  studentsName2 = students.get(1).getStudentName();
            String  studentsName3 = students.get(2).getStudentName();
            viewHolder.teacherName.setText(studentsName1+"、"+studentsName2+"、"+studentsName3);
        }else if (students.size()==2){
            String  studentsName1 = students.get(0).getStudentName();
            String  studentsName2 = students.get(1).getStudentName();

            viewHolder.teacherName.setText(studentsName1+"、"+studentsName2);
        }else if (students.size()==1){
            String  studentsName1 = students.get(0).getStudentName();

            viewHolder.teacherName.setText(studentsName1);
        }
        // Closed classes get the finished remark. Otherwise, the appointment time, with 'T'
        // replaced by a space, goes to DensityUtil.dateDiff; its result is shown alone when it
        // equals the expired marker, and after the countdown prefix in every other case. getStatus
        // must not be null here.
        if(data.get(position).getStatus().equals("closed")){
            viewHolder.tv_remarks.setText("已完结");
        }else {
            if(DensityUtil.dateDiff(appointmentTime.replace("T"," ")).equals("已过期")){
                viewHolder.tv_remarks.setText("已过期");
            }else {
                viewHolder.tv_remarks.setText("距离上课还有" + DensityUtil.dateDiff(appointmentTime.replace("T"," ")));
            }
        }

        // Students never see the count label; the courseware area stays invisible but keeps its
        // space when there are no URLs, and otherwise shows the URL count.
        if (SPUtils.share().getString("identity").equals("Student")) {
            viewHolder.tv_number.setVisibility(View.GONE);
            if (data.get(position).getCoursewareUrls() ==null || data.get(position).getCoursewareUrls().size() == 0){
                viewHolder.llCourseware.setVisibility(View.INVISIBLE);
            }else {
                viewHolder.llCourseware.setVisibility(View.VISIBLE);
                viewHolder.tvCourseware.setText(data.get(position).getCoursewareUrls().size()+"个课件");
            }
        }else {
            // Any identity other than "Student" always sees the courseware area: labelled for
            // upload when the list is null or empty, or for edit, with the count beside it, when
            // it has entries.
            if (data.get(position).getCoursewareUrls() ==null || data.get(position).getCoursewareUrls().size() == 0){
                viewHolder.llCourseware.setVisibility(View.VISIBLE);
                viewHolder.tv_number.setVisibility(View.GONE);
                viewHolder.tvCourseware.setText("上传");
            }else {
                viewHolder.llCourseware.setVisibility(View.VISIBLE);
                viewHolder.tvCourseware.setText("编辑");
                viewHolder.tv_number.setVisibility(View.VISIBLE);
                viewHolder.tv_number.setText(data.get(position).getCoursewareUrls().size()+"个");
            }
        }
        // Teachers get the same controls for open and comming classes, with the delete control
        // hidden while claForbidden is true; other identities see only a status label.
        if (data.get(position).getStatus().equals("open")) {//已开启
            if (SPUtils.share().getString("identity").equals("Teacher")) {
                viewHolder.tvStatus.setText("已开启");
                viewHolder.tvGetInto.setVisibility(View.VISIBLE);
                viewHolder.tvGetInto.setText("进入课堂");
                viewHolder.tvGetInto.setBackgroundResource(R.drawable.in_class_background);
                viewHolder.inClass.setVisibility(View.GONE);
                boolean claForbidden = SPUtils.share().getBoolean("claForbidden",false);
                if (claForbidden){
                    viewHolder.delete_class.setVisibility(View.GONE);
                }else {
                    viewHolder.delete_class.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.tvStatus.setText("已开启");
                viewHolder.tvGetInto.setVisibility(View.GONE);
                viewHolder.inClass.setVisibility(View.GONE);
            }
        } else if (data.get(position).getStatus().equals("comming")) {//即将开始
            if (SPUtils.share().getString("identity").equals("Teacher")) {
                viewHolder.tvStatus.setText("已开启");
                viewHolder.tvGetInto.setVisibility(View.VISIBLE);
                viewHolder.tvGetInto.setText("进入课堂");
                viewHolder.tvGetInto.setBackgroundResource(R.drawable.in_class_background);
                viewHolder.inClass.setVisibility(View.GONE);
                boolean claForbidden = SPUtils.share().getBoolean("claForbidden",false);
                if (claForbidden){
                    viewHolder.delete_class.setVisibility(View.GONE);
                }else {
                    viewHolder.delete_class.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.tvStatus.setText("即将开始");
                viewHolder.tvGetInto.setVisibility(View.GONE);
                viewHolder.inClass.setVisibility(View.GONE);
            }
        } else if (data.get(position).getStatus().equals("acting")) {//进行中
            // An acting class shows the enter button and the in-class icon to every identity and
            // always hides the delete control.
            viewHolder.tvStatus.setText("进行中");
            viewHolder.tvGetInto.setVisibility(View.VISIBLE);
            viewHolder.tvGetInto.setText("进入课堂");
            viewHolder.tvGetInto.setBackgroundResource(R.drawable.in_class_background);
            viewHolder.inClass.setVisibility(View.VISIBLE);
            viewHolder.delete_class.setVisibility(View.GONE);
        } else if (data.get(position).getStatus().equals("closed")) {//已关闭
            // A closed class hides the enter controls, and the delete control appears only for
            // teachers when claForbidden is false.
            viewHolder.tvGetInto.setVisibility(View.GONE);
            viewHolder.tvStatus.setText("已关闭");
            viewHolder.inClass.setVisibility(View.GONE);
            if (SPUtils.share().getString("identity").equals("Teacher")) {
                boolean claForbidden = SPUtils.share().getBoolean("claForbidden",false);
                if (claForbidden){
                    viewHolder.delete_class.setVisibility(View.GONE);
                }else {
                    viewHolder.delete_class.setVisibility(View.VISIBLE);
                }
            }else {
                viewHolder.delete_class.setVisibility(View.GONE);
            }
        }
        Integer classSize = data.get(position).getClassSize();
        // A null size or a size of exactly 1 gets the small-class label; for example, 1 gives
        // small class and 6 gives large class.
        if (classSize!=null&&!(classSize==1)){
            viewHolder.tv_type.setText("大班课");
        }else {
            viewHolder.tv_type.setText("小班课");
        }

        // The position is read with getLayoutPosition at click time, not captured from the bind
        // argument, so it follows the row after later inserts or removals.
        viewHolder.tvGetInto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mOnIntoClassListener != null) {
                    //接口回传点击的位置
                    mOnIntoClassListener.onIntoClassClick(view, viewHolder.getLayoutPosition());
                }
            }
        });
        // The same label serves upload, edit or count display, so the listener must use the row's
        // courseware state to decide what the click means.
        viewHolder.tvCourseware.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mOnCoursewareListener != null) {
                    //接口回传点击的位置
                    mOnCoursewareListener.onCoursewareClick(view, viewHolder.getLayoutPosition());
                }
            }
        });
        // Bound on every row, but it can only be clicked where the status logic above made the
        // control visible.
        viewHolder.delete_class.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mOnDeleteClassListener != null) {
                    //接口回传点击的位置
                    mOnDeleteClassListener.onDeleteClassClick(view, viewHolder.getLayoutPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Throws NullPointerException if the adapter was built with a null list.
        return data.size();
    }

    @Override
    public void onClick(View view) {
        // The tag holds the position from the row's last bind, unlike the button handlers, which
        // ask the holder for its layout position.
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取数据
            mOnItemClickListener.onItemClick(view, (int) view.getTag());
        }
    }

    /**
     * Looks up each row view once at creation so binds avoid repeated findViewById calls; the
     * casts must match the view types declared in item_whole_recycview.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        Context context;
        TextView tvName;
        TextView appointmentTime;
        TextView teacherName;
        TextView tvStatus;
        TextView tvGetInto;
        LinearLayout llCourseware;
        TextView tvCourseware;
        TextView tv_remarks;
        TextView tv_number;
        RelativeLayout delete_class;
        ImageView inClass;
        TextView tv_type;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            context = itemView.getContext();
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            appointmentTime = (TextView) itemView.findViewById(R.id.appointmentTime);
            teacherName = (TextView) itemView.findViewById(R.id.teacherName);
            tvStatus = (TextView) itemView.findViewById(R.id.tvStatus);
            tvGetInto = (TextView) itemView.findViewById(R.id.tvGetInto);
            llCourseware = (LinearLayout) itemView.findViewById(R.id.ll_courseware);
            tvCourseware = (TextView) itemView.findViewById(R.id.tv_courseware);
            tv_remarks = (TextView) itemView.findViewById(R.id.tv_remarks);
            tv_number = (TextView) itemView.findViewById(R.id.tv_number);
            delete_class = (RelativeLayout) itemView.findViewById(R.id.delete_class);
            inClass = (ImageView) itemView.findViewById(R.id.inClass);
            tv_type = (TextView) itemView.findViewById(R.id.tv_type);
        }
    }

    /**
     * item点击回调接口
     */
    public interface OnItemClickListener {
        /**
         * Receives the tapped row's root view and the position stored in its tag.
         */
        void onItemClick(View view, int position);
    }

    /**
     * item点击回调接口
     */
    public interface OnIntoClassListener {
        /**
         * Called with the enter-class button as the view; that button is visible for acting
         * classes, and for open or comming classes only for teachers.
         */
        void onIntoClassClick(View view, int position);

    }

    /**
     * item点击回调接口
     */
    public interface OnCoursewareListener {
        /**
         * Called with the courseware label as the view, whose text differs by identity and by
         * whether courseware exists.
         */
        void onCoursewareClick(View view, int position);

    }
    /**
     * item点击回调接口
     */
    public interface OnDeleteClassListener {
        /**
         * Called with the delete control as the view and the row's current layout position.
         */
        void onDeleteClassClick(View view, int position);

    }
}
