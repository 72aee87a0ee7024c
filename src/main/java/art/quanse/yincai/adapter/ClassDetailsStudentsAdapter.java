/*
 * Lists ClassStudentsBean entries as RecyclerView rows with alternating background colours and the
 * student's name, and forwards row taps to an optional listener. The adapter is every row's click
 * listener: it is attached in onCreateViewHolder, the row's position is stored in its tag in
 * onBindViewHolder, and onClick unboxes that tag and passes it to the listener.
 */
package art.quanse.yincai.adapter;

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
import art.quanse.yincai.api.bean.ClassDetailsStudentsBean;

import java.util.ArrayList;

/**
 * Members of a class group, one striped row per student with the student's name. Row clicks
 * report the position stored in the item's tag at bind time.
 */
public class ClassDetailsStudentsAdapter extends RecyclerView.Adapter<ClassDetailsStudentsAdapter.MyViewHolder> implements View.OnClickListener {

    private ArrayList<ClassDetailsStudentsBean.ClassStudentsBean> data = null;
    /**
     * Optional; while null, row taps do nothing.
     */
    private OnItemClickListener mOnItemClickListener = null;

    //构造方法传入数据
    public ClassDetailsStudentsAdapter(ArrayList<ClassDetailsStudentsBean.ClassStudentsBean> data) {
        this.data = data;
    }

    //条目点击回传接口
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    //条目点击回传接口
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public void onClick(View view) {
        // The tag was set to the row's position during its last bind, so this is the bind-time
        // position cast back to int.
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取position
            mOnItemClickListener.onItemClick(view, (int) view.getTag());
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_class_details_students_recycview, viewGroup, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        // The same adapter instance handles clicks for all rows and distinguishes them by tag.
        view.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder viewHolder, int position) {
        viewHolder.itemView.setTag(position);
        //背景色切换
        if (position % 2 == 0) {
            viewHolder.ll_item.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            viewHolder.ll_item.setBackgroundColor(Color.parseColor("#F9F9F9"));
        }
        // Reads the bean straight from the caller's list, which must be non-null and hold an entry
        // at this position.
        viewHolder.tv_name.setText(data.get(position).getStudentName());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        Context context;
        LinearLayout ll_item;
        TextView tv_name;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            context = itemView.getContext();
            ll_item = itemView.findViewById(R.id.ll_item);
            tv_name = itemView.findViewById(R.id.tv_name);
        }
    }
}
