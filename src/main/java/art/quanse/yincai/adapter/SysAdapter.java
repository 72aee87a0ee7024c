/*
 * Lists system messages in a RecyclerView with title, content, creation time and a read/unread
 * badge, on alternating row backgrounds. Whole-row taps go through the adapter itself, which reads
 * the position stored as the row's tag at bind time and forwards it to an optional
 * OnItemClickListener.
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
import art.quanse.yincai.api.bean.SysMessageBean;

import java.util.ArrayList;

public class SysAdapter extends RecyclerView.Adapter<SysAdapter.MyViewHolder> implements View.OnClickListener {
    /**
     * Held by reference, so callers must notify the adapter after changing it.
     */
    private ArrayList<SysMessageBean> data = null;
    private SysAdapter.OnItemClickListener mOnItemClickListener = null;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public SysAdapter(ArrayList<SysMessageBean> data) {
        this.data = data;
    }

    public void setOnItemClickListener(SysAdapter.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_sys_recycview, viewGroup, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        // One handler serves every row; it relies on the tag that binding sets.
        view.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder viewHolder, int i) {
        viewHolder.itemView.setTag(i);
        // Even positions get #F9F9F9 and odd ones white, so row 0 is grey and row 1 white; both
        // branches set a colour because holders are recycled.
        if (i % 2 == 0) {
            viewHolder.ll_item.setBackgroundColor(Color.parseColor("#F9F9F9"));
        } else {
            viewHolder.ll_item.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        viewHolder.tvTitle.setText(data.get(i).getTitle());
        viewHolder.tvContent.setText(data.get(i).getContent());
        String createTime = data.get(i).getCreateTime();
        // Turns a timestamp shaped like yyyy-MM-ddTHH:mm:ss into yyyy-MM-dd HH:mm:ss; a null value
        // throws here.
        viewHolder.tvTime.setText(createTime.replace("T", " "));
        // Only status 2 counts as read, with grey text and the read background. Any other value,
        // such as 0 or 1, shows the red unread badge.
        if (data.get(i).getStatus() == 2) {
            viewHolder.tv_read.setText("已读");
            viewHolder.tv_read.setTextColor(Color.parseColor("#999999"));
            viewHolder.tv_read.setBackgroundResource(R.drawable.read_background);
        } else {
            viewHolder.tv_read.setText("未读");
            viewHolder.tv_read.setTextColor(Color.parseColor("#EF1E1E"));
            viewHolder.tv_read.setBackgroundResource(R.drawable.unread_background);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onClick(View view) {
        if (mOnItemClickListener != null) {
            // The cast unboxes the Integer index that onBindViewHolder wrote with setTag.
            mOnItemClickListener.onItemClick(view, (int) view.getTag());
        }
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        Context context;
        LinearLayout ll_item;
        TextView tvTitle, tvTime, tvContent, tv_read;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            context = itemView.getContext();
            ll_item = itemView.findViewById(R.id.ll_item);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvContent = itemView.findViewById(R.id.tv_content);
            tv_read = itemView.findViewById(R.id.tv_read);
        }
    }
}
