/*
 * Binds a list of lesson records to rows of item_whole_recycview and turns each record's times,
 * students, status, courseware list and class size into text and view visibility. The adapter
 * keeps the list it was given and reads it by position on every bind. A tap on a whole row goes
 * through the adapter's own onClick, which uses the position stored as the row's tag. Taps on the
 * enter, courseware and delete views go to three separate optional listeners, which receive the
 * holder's layout position.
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

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter is itself the View.OnClickListener, so one listener instance serves every row view
 * created in onCreateViewHolder.
 */
public class AllCurriculumAdapter extends RecyclerView.Adapter<AllCurriculumAdapter.MyViewHolder> implements View.OnClickListener{
    /**
     * The adapter keeps the list it was given and does not copy it; every bind and getItemCount
     * read it directly by position.
     */
    private ArrayList<IndexBean.TableBean.ContentBean> data = null;

    public AllCurriculumAdapter(ArrayList<IndexBean.TableBean.ContentBean> imgDatas) {
        this.data = imgDatas;
    }

    /**
     * Looks up every child view once per holder, so binding a recycled row does not search the
     * layout again.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        Context context; // 加一个字段，保存为XXActivity.this;
        TextView tvName;
        TextView appointmentTime;
        TextView teacherName;
        TextView tvStatus;
        TextView tv_number;
        TextView tvGetInto;
        LinearLayout llCourseware;
        TextView tvCourseware;
        TextView tv_remarks;
        RelativeLayout delete_class;
        ImageView inClass;
        TextView tv_type;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            context = itemView.getContext();

            tvName = itemView.findViewById(R.id.tvName);
            appointmentTime = itemView.findViewById(R.id.appointmentTime);
            teacherName = itemView.findViewById(R.id.teacherName);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            tvGetInto = itemView.findViewById(R.id.tvGetInto);
            llCourseware = itemView.findViewById(R.id.ll_courseware);
            tvCourseware = itemView.findViewById(R.id.tv_courseware);
            tv_remarks = itemView.findViewById(R.id.tv_remarks);
            tv_number = itemView.findViewById(R.id.tv_number);
            delete_class = itemView.findViewById(R.id.delete_class);
            inClass = itemView.findViewById(R.id.inClass);
            tv_type = itemView.findViewById(R.id.tv_type);
        }
    }

    /**
     * Whole-row tap callback; its position comes from the tag set in onBindViewHolder.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    //声明自定义的接口
    private OnItemClickListener mOnItemClickListener = null;

    //定义方法并传给外面的使用者
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }


    /**
     * Callback for taps on tvGetInto; it receives the tapped view and the holder's layout position
     * at tap time.
     */
    public interface OnIntoClassListener {
        void onIntoClassClick(View view, int position);
    }

    //声明自定义的接口
    private OnIntoClassListener mOnIntoClassListener = null;

    //定义方法并传给外面的使用者
    public void setOnIntoClassListener(OnIntoClassListener listener) {
        this.mOnIntoClassListener = listener;
    }


    /**
     * Callback for taps on the courseware count text.
     */
    public interface OnCoursewareListener {
        void onCoursewareClick(View view, int position);
    }

    //声明自定义的接口
    private OnCoursewareListener mOnCoursewareListener = null;

    //定义方法并传给外面的使用者
    public void setOnCoursewareListener(OnCoursewareListener listener) {
        this.mOnCoursewareListener = listener;
    }


    /**
     * Callback for taps on the delete_class area.
     */
    public interface OnDeleteClassListener {
        void onDeleteClassClick(View view, int position);
    }

    //声明自定义的接口
    private OnDeleteClassListener mOnDeleteClassListener = null;

    //定义方法并传给外面的使用者
    public void setOnDeleteClassListener(OnDeleteClassListener listener) {
        this.mOnDeleteClassListener = listener;
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the view itself; the parent is still
        // passed so the layout's own parameters are resolved against it.
        View view = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.item_whole_recycview, viewGroup, false);
        //实例化viewholder
        MyViewHolder viewHolder = new MyViewHolder(view);
        //将创建的View注册点击事件
        view.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder viewHolder, int i) {
        //将数据保存在itemView的Tag中，以便点击时进行获取
        viewHolder.itemView.setTag(i);
        viewHolder.tvName.setText(data.get(i).getName());
        final String appointmentTime = data.get(i).getAppointmentTime();
        final String endTime = data.get(i).getEndTime();
        final String startTime = data.get(i).getStartTime();
        // When both start and end are non-empty, a range is shown. For values shaped like
        // yyyy-MM-ddTHH:mm:ss (19 characters), cutting the last three characters drops the
        // seconds. The text before the first T is the date, and the text after the last T is
        // HH:mm. The last five characters of the cut end time give its HH:mm, so the result is
        // "date HH:mm - HH:mm".
        if(endTime!=null && !"".equals(endTime) && startTime!=null && !"".equals(startTime)){
            String myEndTime = endTime.substring(0,endTime.length()-3);
            String myStartTime = startTime.substring(0,startTime.length()-3);
            String myDate = myStartTime.substring(0, myStartTime.indexOf("T"));
            String timd = myStartTime.substring(myStartTime.lastIndexOf("T") + 1);
            String newEnd = myEndTime.substring(myEndTime.length()-5);
            viewHolder.appointmentTime.setText(myDate+" "+timd+" - "+newEnd);
        }else{
            // Otherwise only the appointment time is shown, cut the same way into "date HH:mm";
            // this branch expects appointmentTime to be non-null and to contain a T.
            String myAppointmentTime = appointmentTime.substring(0,appointmentTime.length()-3);
            String myDate = myAppointmentTime.substring(0, myAppointmentTime.indexOf("T"));
            String timd = myAppointmentTime.substring(myAppointmentTime.lastIndexOf("T") + 1);
            viewHolder.appointmentTime.setText(myDate+" "+timd);
        }
        // Cleared first so that a recycled holder whose new record has no students, or more than
        // four, shows no names left over from its previous row.
        viewHolder.teacherName.setText("");
        List<IndexBean.TableBean.ContentBean.StudentsBean> students;
        students = data.get(i).getStudents();
        // Names for one to four students are joined with the "、" separator, for example three
        // students A, B and C give "A、B、C".
        if (students.size() == 4) {
            String studentsName1 = students.get(0).getStudentName();
            String studentsName2 = students.get(1).getStudentName();
            String studentsName3 = students.get(2).getStudentName();
            String studentsName4 = students.get(3).getStudentName();
            viewHolder.teacherName.setText(studentsName1 + "、" + studentsName2 + "、" + studentsName3 + "、" + studentsName4);
        } else if (students.size() == 3) {
            String studentsName1 = students.get(0).getStudentName();
            String studentsName2 = students.get(1).getStudentName();
            String studentsName3 = students.get(2).getStudentName();
            viewHolder.teacherName.setText(studentsName1 + "、" + studentsName2 + "、" + studentsName3);
        } else if (students.size() == 2) {
            String studentsName1 = students.get(0).getStudentName();
            String studentsName2 = students.get(1).getStudentName();
            viewHolder.teacherName.setText(studentsName1 + "、" + studentsName2);
        } else if(students.size() == 1){
            String studentsName1 = students.get(0).getStudentName();
            viewHolder.teacherName.setText(studentsName1);
        }
        // A closed status takes priority over the time check. Other statuses compare
        // DensityUtil.dateDiff of the appointment time, with T replaced by a space, against the
        // expired text; any other result is prefixed with the time-until-class text.
        if (data.get(i).getStatus().equals("closed")){
            viewHolder.tv_remarks.setText("已完结");
        }else {
            if (DensityUtil.dateDiff(appointmentTime.replace("T"," ")).equals("已过期")){
                viewHolder.tv_remarks.setText("已过期");
            }else {
                viewHolder.tv_remarks.setText("距离上课还有"+DensityUtil.dateDiff(appointmentTime.replace("T"," ")));
            }
        }
        // tv_number is hidden on every row.
        viewHolder.tv_number.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the courseware area's space, so rows with and without
        // courseware keep the same layout; a null list and an empty list are treated alike.
        if (data.get(i).getCoursewareUrls() == null|| data.get(i).getCoursewareUrls().size() == 0){
            viewHolder.llCourseware.setVisibility(View.INVISIBLE);
        }else {
            viewHolder.llCourseware.setVisibility(View.VISIBLE);
            // Shows the number of URLs, for example three URLs give "3个课件".
            viewHolder.tvCourseware.setText(data.get(i).getCoursewareUrls().size()+"个课件");
        }

        // Only open, comming, acting and closed set the status text and the action views. Of those
        // views, only inClass is ever shown, and only for acting; tvGetInto and delete_class are
        // hidden in all four branches.
        if (data.get(i).getStatus().equals("open")){
            viewHolder.tvStatus.setText("已开启");
            viewHolder.inClass.setVisibility(View.GONE);
            viewHolder.tvGetInto.setVisibility(View.GONE);
            viewHolder.delete_class.setVisibility(View.GONE);
        }else if (data.get(i).getStatus().equals("comming")){
            viewHolder.tvStatus.setText("即将开始");
            viewHolder.inClass.setVisibility(View.GONE);
            viewHolder.tvGetInto.setVisibility(View.GONE);
            viewHolder.delete_class.setVisibility(View.GONE);
        }else if (data.get(i).getStatus().equals("acting")){
            viewHolder.tvStatus.setText("进行中");
            viewHolder.tvGetInto.setVisibility(View.GONE);
            viewHolder.inClass.setVisibility(View.VISIBLE);
            viewHolder.delete_class.setVisibility(View.GONE);
        }else if (data.get(i).getStatus().equals("closed")){
            viewHolder.tvGetInto.setVisibility(View.GONE);
            viewHolder.tvStatus.setText("已关闭");
            viewHolder.inClass.setVisibility(View.GONE);
            viewHolder.delete_class.setVisibility(View.GONE);
        }

        // A missing class size counts as a one-person class; any other value, including 0, selects
        // the large-class label.
        Integer classSize = data.get(i).getClassSize();
        if (classSize == null || classSize == 1){
            viewHolder.tv_type.setText("小班课");
        }else {
            viewHolder.tv_type.setText("大班课");
        }

        // Listeners are rebuilt on every bind and call viewHolder.getLayoutPosition() at tap time.
        // The reported position therefore follows the holder's current slot, which can differ from
        // the bind-time tag used for whole-row taps.
        viewHolder.tvGetInto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //在其内部回调接口中的方法
                if (mOnIntoClassListener != null) {
                    mOnIntoClassListener.onIntoClassClick(view,viewHolder.getLayoutPosition());
                }
            }
        });
        viewHolder.tvCourseware.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //在其内部回调接口中的方法
                if (mOnCoursewareListener != null) {
                    mOnCoursewareListener.onCoursewareClick(view,viewHolder.getLayoutPosition());
                }
            }
        });
        viewHolder.delete_class.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //在其内部回调接口中的方法
                if (mOnDeleteClassListener != null) {
                    mOnDeleteClassListener.onDeleteClassClick(view,viewHolder.getLayoutPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count is the full list size, with no cap.
        return data.size();
    }

    @Override
    public void onClick(View view) {
        // The position is the Integer tag from onBindViewHolder, unboxed. It reflects the index at
        // the row's last bind, not necessarily its current layout position.
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取position
            mOnItemClickListener.onItemClick(view, (int) view.getTag());
        }
    }
}
