/*
 * Shows one row per question title and reports row clicks. The adapter itself is the click
 * listener of every row view; it forwards the clicked view and the position stored in that view's
 * tag to the listener set through setOnItemClickListener.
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
import art.quanse.yincai.api.bean.ProblemBean;

import java.util.ArrayList;

/**
 * Frequently asked questions: one row per question title. Row clicks report the position stored
 * in the item's tag at bind time, and the caller opens the answer.
 */
public class FeedbackAdapter extends RecyclerView.Adapter<FeedbackAdapter.MyViewHolder> implements View.OnClickListener {

    /**
     * Must be non-null before the list asks for getItemCount or binds a row.
     */
    private ArrayList<ProblemBean.ListBean> data = null;
    private OnItemClickListener mOnItemClickListener = null;

    //构造方法传入数据
    public FeedbackAdapter(ArrayList<ProblemBean.ListBean> data) {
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
        // A click that comes before a listener is set is dropped.
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取position
            mOnItemClickListener.onItemClick(view, (int) view.getTag());
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_feedback_recycview, viewGroup, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        // One listener serves every row, so the row's position has to come from the view's tag set
        // at bind time.
        view.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder viewHolder, int position) {
        // The tag is set again on every bind because recycled row views move to other positions; a
        // click reports the position of the last bind.
        viewHolder.itemView.setTag(position);
        viewHolder.tv_title.setText(data.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        Context context;
        TextView tv_title;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            context = itemView.getContext();
            tv_title = itemView.findViewById(R.id.tv_title);
        }
    }
}
