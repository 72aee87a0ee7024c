/*
 * Shows a list of images loaded by Glide from string sources, each with a delete button. Row taps
 * reach OnItemClickListener through the adapter's own onClick and a position tag set in
 * onBindViewHolder. Delete taps go through a listener attached on every bind, which reads the
 * holder's layout position when pressed. The adapter only reports a delete and never changes the
 * list itself, so removing the entry and notifying the adapter fall to whoever handles
 * OnItemDeleteClickListener.
 */
package art.quanse.yincai.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import art.quanse.yincai.R;
import art.quanse.yincai.util.Utils;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class MyImagesAdapter extends RecyclerView.Adapter<MyImagesAdapter.MyViewHolder> implements View.OnClickListener {
    private ArrayList<String> data = null;

    public MyImagesAdapter(ArrayList<String> data) {
        // Keeps the caller's list by reference; it must be non-null because getItemCount calls
        // size() on it.
        this.data = data;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener mOnItemClickListener = null;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemDeleteClickListener {
        void onItemDeleteClick(View view, int position);
    }

    private OnItemDeleteClickListener mOnItemDeleteClickListener = null;

    public void setOnItemDeleteClickListener(OnItemDeleteClickListener listener) {
        mOnItemDeleteClickListener = listener;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        Context context;
        ImageView iv_image;//图片
        ImageView iv_delete;//删除

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            context = itemView.getContext();
            iv_image = itemView.findViewById(R.id.iv_image);
            iv_delete = itemView.findViewById(R.id.iv_delete);
        }
    }

    @Override
    @NonNull
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_images_recycview, viewGroup, false);
        MyViewHolder studentHolder = new MyViewHolder(itemView);
        // One listener object, the adapter, serves every row, relying on the position tag written
        // during bind.
        itemView.setOnClickListener(this);
        return studentHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder viewHolder, int position) {//数据和ID绑定的地方
        viewHolder.itemView.setTag(position);//这句话关键
        //图片
        Glide.with(Utils.getContext()).load(data.get(position)).error(R.mipmap.loading_failed).into(viewHolder.iv_image);
        //图片删除点击事件
        viewHolder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemDeleteClickListener != null) {
                    mOnItemDeleteClickListener.onItemDeleteClick(v, viewHolder.getLayoutPosition());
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
