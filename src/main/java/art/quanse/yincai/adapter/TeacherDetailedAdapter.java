/*
 * Shows one row per teaching session: the date, the start-to-end clock times, the duration, and
 * the student count. Each value is cut from or appended to the bean's fields, and there are no
 * click callbacks.
 */
package art.quanse.yincai.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import art.quanse.yincai.R;
import art.quanse.yincai.api.bean.TeacherDetailedBean;

import java.util.ArrayList;

public class TeacherDetailedAdapter extends RecyclerView.Adapter<TeacherDetailedAdapter.MyViewHolder> {

    private ArrayList<TeacherDetailedBean.ContentBean> data = null;

    public TeacherDetailedAdapter(ArrayList<TeacherDetailedBean.ContentBean> data) {
        this.data = data;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        Context context;
        TextView tv_date, tv_time, tv_min, tv_number;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            context = itemView.getContext();
            tv_date = (TextView) itemView.findViewById(R.id.tv_date);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_min = (TextView) itemView.findViewById(R.id.tv_min);
            tv_number = (TextView) itemView.findViewById(R.id.tv_number);
        }


    }

    // 创建ViewHolder
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_teacher_detailed_recycview, viewGroup, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        return viewHolder;
    }

    // 绑定View
    @Override
    public void onBindViewHolder(final MyViewHolder viewHolder, final int i) {
        // The tag is set, but this adapter has no click handler that reads it.
        viewHolder.itemView.setTag(i);

        String actualStartTime = data.get(i).getActualStartTime();
        String actualEndTime = data.get(i).getActualEndTime();

        // The date is everything before the first "T"; if the start time has no "T", indexOf
        // returns -1 and substring(0, -1) throws.
        String date = actualStartTime.substring(0, actualStartTime.indexOf("T"));
        viewHolder.tv_date.setText(date);

        // Characters 11 to 15 are HH:mm in a yyyy-MM-ddTHH:mm:ss string, so a start at 09:00 and
        // end at 10:30 shows "09:00 - 10:30"; both strings must be at least 16 characters long.
        String stareTime = actualStartTime.substring(11, 16);
        String endTime = actualEndTime.substring(11, 16);
        viewHolder.tv_time.setText(stareTime + " - " + endTime);

        // Appending "" turns the duration into text, which keeps setText from treating a number as
        // a string resource id.
        viewHolder.tv_min.setText(data.get(i).getActualDuration() + "");

        // Adds the counter character to the count, e.g. 5 becomes "5个".
        viewHolder.tv_number.setText(data.get(i).getStudentCount() + "个");

    }

    // 获取数据的数量
    @Override
    public int getItemCount() {
        return data.size();
    }

}
