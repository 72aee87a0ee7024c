/*
 * Renders BubbleBean items as tappable RecyclerView rows whose background colour depends on the
 * bean type, and forwards taps to one optional listener. The adapter itself is the click listener
 * for every row: onCreateViewHolder attaches it, onBindViewHolder stores the current position in
 * the row's tag, and onClick reads that tag back and hands it to the listener.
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
import art.quanse.yincai.api.bean.BubbleBean;

import java.util.ArrayList;

/**
 * Bubbles floating over the classroom. Type 1 bubbles (a raised hand, a podium change) are the
 * ones the teacher may tap, so they are drawn in blue; the others are grey. Row clicks report the
 * position stored in the item's tag at bind time.
 */
public class BubbleAdapter extends RecyclerView.Adapter<BubbleAdapter.MyViewHolder> implements View.OnClickListener {

    private ArrayList<BubbleBean> data = null;
    /**
     * Optional; while it is null, taps on rows are silently ignored.
     */
    private OnItemClickListener mOnItemClickListener = null;

    //构造方法传入数据
    public BubbleAdapter(ArrayList<BubbleBean> data) {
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
        // The position passed on is the one stored at this row's last bind, read from the tag and
        // unboxed to int, not a freshly queried adapter position.
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取position
            mOnItemClickListener.onItemClick(view, (int) view.getTag());
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_bubble_recycview, viewGroup, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        // One listener instance, this adapter, serves every row; rows are told apart only by the
        // position in their tags.
        view.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder viewHolder, int position) {
        viewHolder.itemView.setTag(position);
        BubbleBean bean = data.get(position);
        // Only a type of exactly 1 gets the blue background; every other value, 0 or otherwise,
        // gets the dark one. Both colours are #AARRGGBB strings with partial alpha, so the bubble
        // stays see-through, and both branches set a colour so a recycled row never keeps the
        // previous item's colour.
        if (bean.getType() == 1) {
            viewHolder.ll_item.setBackgroundColor(Color.parseColor("#CC15A5FF"));
        } else {
            viewHolder.ll_item.setBackgroundColor(Color.parseColor("#99000000"));
        }
        viewHolder.tv_name.setText(bean.getStudentName());
        viewHolder.tv_content.setText(bean.getContent());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        Context context;
        LinearLayout ll_item;
        TextView tv_name, tv_content;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            context = itemView.getContext();
            ll_item = itemView.findViewById(R.id.ll_item);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_content = itemView.findViewById(R.id.tv_content);
        }
    }
}
