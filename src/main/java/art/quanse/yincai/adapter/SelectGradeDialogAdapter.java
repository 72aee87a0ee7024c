/*
 * Lists strings as tappable RecyclerView rows and forwards taps to an optional listener. The
 * adapter is the click listener of every row: onCreateViewHolder attaches it, onBindViewHolder
 * writes the row's position into its tag, and onClick reads the tag back and passes that position
 * on, so the caller looks the string up in the same list.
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

import java.util.ArrayList;

//选择年级
/**
 * Grade picker list of the class form: one row per grade name. Row clicks report the position
 * stored in the item's tag at bind time.
 */
public class SelectGradeDialogAdapter extends RecyclerView.Adapter<SelectGradeDialogAdapter.MyViewHolder> implements View.OnClickListener {

    private ArrayList<String> data = null;
    /**
     * Optional; with no listener set, taps are dropped.
     */
    private OnItemListener mOnItemListener = null;

    //构造方法传入数据
    public SelectGradeDialogAdapter(ArrayList<String> data) {
        this.data = data;
    }

    //条目点击回传接口
    public interface OnItemListener {
        void onItemClick(View view, int position);
    }

    //条目点击回传接口
    public void setOnItemListener(OnItemListener listener) {
        this.mOnItemListener = listener;
    }

    @Override
    public void onClick(View view) {
        // Hands on the position stored at the row's last bind, unboxed from the tag, not a
        // position computed at tap time.
        if (mOnItemListener != null) {
            //注意这里使用getTag方法获取position
            mOnItemListener.onItemClick(view, (int) view.getTag());
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_select_grade_recycview, viewGroup, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        // A single adapter instance handles clicks for every row and tells rows apart only by
        // their tags.
        view.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder viewHolder, int position) {
        // The row shows the string at this position of the caller's list, which must be non-null.
        viewHolder.itemView.setTag(position);
        viewHolder.tv_grade.setText(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        Context context;
        TextView tv_grade;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            context = itemView.getContext();
            tv_grade = itemView.findViewById(R.id.tv_grade);
        }
    }
}
