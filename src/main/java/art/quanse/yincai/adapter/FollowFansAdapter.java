/*
 * Lists users for a follow/fans screen, each row showing a circular avatar and a name taken from
 * one string per entry. Three separate callbacks report taps. A tap on the whole row goes through
 * the adapter's own onClick and a position tag written at bind time. Taps on the avatar and the
 * follow area go through anonymous listeners attached on each bind, which ask the holder for its
 * layout position at the moment of the click. Any callback left unset makes its tap do nothing.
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
import android.widget.TextView;

import art.quanse.yincai.R;
import art.quanse.yincai.util.CircleImageTransformer;
import art.quanse.yincai.util.Utils;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FollowFansAdapter extends RecyclerView.Adapter<FollowFansAdapter.MyViewHolder> implements View.OnClickListener {
    private ArrayList<String> data = null;

    //数据的构造函数
    public FollowFansAdapter(ArrayList<String> data) {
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

    public interface OnItemHeadClickListener {
        void onItemHeadClick(View view, int position);
    }

    private OnItemHeadClickListener mOnItemHeadClickListener = null;

    //3.为Item绑定监听器
    public void setOnItemHeadClickListener(OnItemHeadClickListener listener) {
        mOnItemHeadClickListener = listener;
    }

    public interface OnItemFollowClickListener {
        void onItemFollowClick(View view, int position);
    }

    private OnItemFollowClickListener mOnItemFollowClickListener = null;

    //3.为Item绑定监听器
    public void setOnItemFollowClickListener(OnItemFollowClickListener listener) {
        mOnItemFollowClickListener = listener;
    }

    //【1：定义ViewHolder，用来展示数据】
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        Context context;
        ImageView ivPic;//头像
        TextView tvName;//姓名
        LinearLayout ll_follow;
        TextView tv_follow;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            context = itemView.getContext();
            ivPic = itemView.findViewById(R.id.iv_pic);
            tvName = itemView.findViewById(R.id.tv_name);
            ll_follow = itemView.findViewById(R.id.ll_follow);
            tv_follow = itemView.findViewById(R.id.tv_follow);
        }
    }

    //【2：重写RecyclerView方法】
    @Override
    @NonNull
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_follow_fans_recycview, viewGroup, false);
        MyViewHolder studentHolder = new MyViewHolder(itemView);
        // The adapter is the row listener for every row; onClick finds which row was tapped from
        // the position tag set during bind.
        itemView.setOnClickListener(this);
        return studentHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder viewHolder, final int position) {//数据和ID绑定的地方
        viewHolder.itemView.setTag(position);//这句话关键
        //姓名
        viewHolder.tvName.setText(data.get(position));
        //头像，使用圆形头像
        Picasso.with(Utils.getContext()).load(data.get(position)).placeholder(R.mipmap.touxiang).transform(new CircleImageTransformer()).error(R.mipmap.touxiang).into(viewHolder.ivPic);
        //头像点击
        viewHolder.ivPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemHeadClickListener != null) {
                    mOnItemHeadClickListener.onItemHeadClick(v, viewHolder.getLayoutPosition());
                }
            }
        });
        //关注点击
        viewHolder.ll_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemFollowClickListener != null) {
                    mOnItemFollowClickListener.onItemFollowClick(v, viewHolder.getLayoutPosition());
                }
            }
        });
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
