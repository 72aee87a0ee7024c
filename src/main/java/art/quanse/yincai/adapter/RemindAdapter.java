/*
 * Shows messages in a list, each with a title, content, time and a read or unread badge, on
 * alternating row backgrounds. Row taps go through the adapter's own onClick, which reads the
 * Integer position tag written in onBindViewHolder and passes it to OnItemClickListener. Read
 * state comes only from each bean's status at bind time, so a caller that marks a message read
 * must update the bean and notify the adapter before the badge changes.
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
import art.quanse.yincai.api.bean.BalanceMessageBean;

import java.util.ArrayList;

public class RemindAdapter extends RecyclerView.Adapter<RemindAdapter.MyViewHolder> implements View.OnClickListener {
    //数据
    private ArrayList<BalanceMessageBean> data = null;

    //数据的构造函数
    public RemindAdapter(ArrayList<BalanceMessageBean> data) {
        // Keeps the caller's list by reference; it must be non-null because getItemCount calls
        // size() on it.
        this.data = data;
    }

    //3.为Item绑定监听器
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener mOnItemClickListener = null;

    //3.为Item绑定监听器
    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    //【1：定义ViewHolder，用来展示数据】
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        Context context;
        LinearLayout ll_item;
        //系统消息
        TextView tvTitle;
        //时间
        TextView tvTime;
        //公告内容
        TextView tvContent;
        TextView tv_read;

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

    //【2：重写RecyclerView方法】
    @Override
    @NonNull
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_remind_recycview, viewGroup, false);
        MyViewHolder studentHolder = new MyViewHolder(itemView);
        // The adapter is the one listener for every row, so a tap is mapped to its entry only
        // through the tag set during bind.
        itemView.setOnClickListener(this);
        return studentHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {//数据和ID绑定的地方
        holder.itemView.setTag(position);//这句话关键
        //背景色切换
        if (position % 2 == 0) {
            holder.ll_item.setBackgroundColor(Color.parseColor("#F9F9F9"));
        } else {
            holder.ll_item.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        //标题
        holder.tvTitle.setText(data.get(position).getTitle());
        holder.tvContent.setText(data.get(position).getContent());
        //时间
        String time = data.get(position).getCreateTime();
        // createTime must be non-null; every T is replaced by a space, so a value shaped as date +
        // "T" + time reads as the date and time separated by a space.
        holder.tvTime.setText(time.replace("T", " "));
        //1未读2已读
        if (data.get(position).getStatus() == 2) {
            holder.tv_read.setText("已读");
            holder.tv_read.setTextColor(Color.parseColor("#999999"));
            holder.tv_read.setBackgroundResource(R.drawable.read_background);
        } else {
            holder.tv_read.setText("未读");
            holder.tv_read.setTextColor(Color.parseColor("#EF1E1E"));
            holder.tv_read.setBackgroundResource(R.drawable.unread_background);
        }
    }


    //getItemCount()返回的是item的个数
    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onClick(View view) {
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取数据
            mOnItemClickListener.onItemClick(view, (int) view.getTag());
        }
    }
}
