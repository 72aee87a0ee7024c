/*
 * Shows teacher records as table rows: phone, name, completed lesson count, total duration, a
 * disabled flag, and two 是/否 columns for whether class times and student sign-in times may be
 * changed. The adapter keeps a reference to the caller's list, so changes to that list appear
 * after the usual RecyclerView notify calls. Row taps go to the adapter itself as the shared click
 * listener, which reads the position stored in the row tag during binding and forwards it to the
 * item-click callback. The 查看详情 cell instead starts TeacherDetailsActivity directly with the
 * teacher's id.
 */
package art.quanse.yincai.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import art.quanse.yincai.R;
import art.quanse.yincai.activity.HomeMechanismActivity;
import art.quanse.yincai.activity.TeacherDetailsActivity;
import art.quanse.yincai.api.bean.OrgTeaList;
import art.quanse.yincai.util.Utils;

import java.util.ArrayList;

import me.jessyan.autosize.AutoSize;

public class TeacherManageAdapter extends RecyclerView.Adapter<TeacherManageAdapter.MyViewHolder> implements View.OnClickListener{

    /**
     * Stored by reference and never copied; it must be non-null once the RecyclerView asks for
     * getItemCount, because size() is called on it without a check.
     */
    private ArrayList<OrgTeaList.ContentBean> data = null ;

    public TeacherManageAdapter(ArrayList<OrgTeaList.ContentBean> data) {
        this.data = data ;
    }

    //创建ViewHolder类
    public static class MyViewHolder extends RecyclerView.ViewHolder{
        Context context;
        TextView accountNumber,//手机号
                nickname,//姓名
                already,//已完成的课程数
                classHours,//课时数
                tv_disable,//是否禁用 0:是禁用 1:否禁用
                student_emendation,//学生端是否可修改
                class_emendation,//管理端是否可修改
                detailed;//查看详情
        LinearLayout ll_item;//item
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            // Kept so the details click handler can start an activity from the row's own context
            // without needing an Activity passed in.
            this.context = itemView.getContext();
            accountNumber = itemView.findViewById(R.id.accountNumber);
            nickname = itemView.findViewById(R.id.nickname);
            tv_disable = itemView.findViewById(R.id.tv_disable);
            student_emendation = itemView.findViewById(R.id.student_emendation);
            class_emendation = itemView.findViewById(R.id.class_emendation);
            classHours = itemView.findViewById(R.id.classHours);
            already = itemView.findViewById(R.id.already);
            detailed = itemView.findViewById(R.id.detailed);
            ll_item = itemView.findViewById(R.id.ll_item);
        }
    }

    //使用接口回调的方式进行点击
    private OnItemClickListener mOnItemClickListener = null ;
    private OnItemDeleteListener mOnItemDeleteListener = null;
    private OnItemStateListener mOnItemStateListener = null;
    private OnItemSeeTimeStateListener mOnItemSeeTimeStateListener = null;

    //2、定义点击回调接口
    public interface OnItemClickListener {
        public void onItemClick(View view, int position) ;
    }

    public interface OnItemDeleteListener {
        public void onItemDeleteClick(View view, int position);
    }
    public interface OnItemStateListener {
        public void OnItemStateClick(View view, int position);
    }
    public interface OnItemSeeTimeStateListener {
        public void OnItemSeeTimeStateClick(View view, int position);
    }

    //3、创建点击事件的方法
    public void setOnItemClickListener(OnItemClickListener listener){
        this.mOnItemClickListener = listener ;
    }

    public void setOnItemDeleteListener(OnItemDeleteListener listener){
        this.mOnItemDeleteListener = listener ;
    }

    public void setOnItemStateListener(OnItemStateListener listener){
        this.mOnItemStateListener = listener ;
    }

    public void setOnItemSeeTimeStateListener(OnItemSeeTimeStateListener listener){
        this.mOnItemSeeTimeStateListener = listener ;
    }

    //创建建立每一个item的View视图
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Applies AutoSize density scaling to HomeMechanismActivity with 640 as the design size,
        // measured along the width because the flag is true; it is skipped while no instance is
        // available, and onBindViewHolder repeats it.
        if (HomeMechanismActivity.getInstance() != null) {
            AutoSize.autoConvertDensity(HomeMechanismActivity.getInstance(), 640, true);
        }
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_teacher_recycview,viewGroup,false);
        final MyViewHolder viewHolder = new MyViewHolder(view);
        // Every row root shares this adapter as its click listener, and onClick tells rows apart
        // only by the tag set in onBindViewHolder.
        view.setOnClickListener(this);
        return viewHolder;
    }

    //渲染
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final MyViewHolder viewHolder, final int position) {
        if (HomeMechanismActivity.getInstance() != null) {
            AutoSize.autoConvertDensity(HomeMechanismActivity.getInstance(), 640, true);
        }
        // The position is boxed into an Integer tag and rewritten on every bind, so a recycled row
        // reports the position it was last bound to.
        viewHolder.itemView.setTag(position);
        // Rows alternate in color: even positions are white and odd ones light grey, so position 3
        // gets #F9F9F9.
        if (position % 2 == 0) {
            viewHolder.ll_item.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }else {
            viewHolder.ll_item.setBackgroundColor(Color.parseColor("#F9F9F9"));
        }

        viewHolder.accountNumber.setText(data.get(position).getMobile());//手机号
        viewHolder.nickname.setText(data.get(position).getUserName());//姓名
        // Appending "" turns the count into a String; TextView.setText(int) would otherwise read
        // the number as a string resource id.
        viewHolder.already.setText( data.get(position).getClosedCount() + "");//已完成的课程数
        int totalDuration = data.get(position).getTotalDuration();
        viewHolder.classHours.setText(Utils.formatTime(totalDuration));

        // Only 0 (shown as 是 in red) and 1 (否 in grey) are handled; any other value leaves
        // whatever text and color this recycled TextView had from its previous binding.
        int state = data.get(position).getState();//获取禁用状态 是禁用  是否禁用 0:是 1:否
        if (state == 0){
            viewHolder.tv_disable.setText("是");
            viewHolder.tv_disable.setTextColor(Color.parseColor("#EF1E1E"));
        }else if (state ==1){
            viewHolder.tv_disable.setText("否");
            viewHolder.tv_disable.setTextColor(Color.parseColor("#333333"));
        }

        Boolean claForbidden = data.get(position).getClaForbidden();//是否可修改上下课时间 ？是否
        Boolean stuForbidden = data.get(position).getStuForbidden();//是否可修改签到时间 ？是否
        //若为null 默认为 是
        if (claForbidden != null){
            if (claForbidden == true){
                viewHolder.class_emendation.setText("否");
                viewHolder.class_emendation.setTextColor(Color.parseColor("#333333"));
            }else{
                viewHolder.class_emendation.setText("是");
                viewHolder.class_emendation.setTextColor(Color.parseColor("#EF1E1E"));
            }
        }else{
            viewHolder.class_emendation.setText("是");
            viewHolder.class_emendation.setTextColor(Color.parseColor("#EF1E1E"));
        }


        // Same mapping as the class-time column: stuForbidden true gives 否, and false or null
        // gives 是 in red.
        if (stuForbidden != null){
            if (stuForbidden == true){
                viewHolder.student_emendation.setText("否");
                viewHolder.student_emendation.setTextColor(Color.parseColor("#333333"));
            }else{
                viewHolder.student_emendation.setText("是");
                viewHolder.student_emendation.setTextColor(Color.parseColor("#EF1E1E"));
            }
        }else{
            viewHolder.student_emendation.setText("是");
            viewHolder.student_emendation.setTextColor(Color.parseColor("#EF1E1E"));
        }


        //进入教师详情
        viewHolder.detailed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(viewHolder.context, TeacherDetailsActivity.class);
                // Uses the position captured when this row was bound, not the holder's current
                // adapter position.
                intent.putExtra("teacherId", data.get(position).getTeacherId());
                viewHolder.context.startActivity(intent);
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
        if(mOnItemClickListener != null){
            // The tag is unboxed to int, so this relies on onBindViewHolder having tagged the view
            // before it can be clicked.
            mOnItemClickListener.onItemClick(v, (int)v.getTag());
        }
    }

}
