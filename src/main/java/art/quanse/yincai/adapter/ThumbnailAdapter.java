/*
 * Shows a list of image sources as thumbnails, loading each string through Glide into the row's
 * ImageView. The list can be swapped all at once with notifySetListDataChanged, and row taps
 * report the position from the row tag to the registered callback.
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

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.MyViewHolder> implements View.OnClickListener {
    /**
     * The empty list is only a default; the constructor replaces it with the caller's list by
     * reference.
     */
    private List<String> data = new ArrayList<>();

    public ThumbnailAdapter(List<String> imgDatas) {
        data = imgDatas;
    }

    /**
     * Replaces the list reference and calls notifyDataSetChanged, which rebinds every visible row
     * instead of animating individual inserts or removals.
     */
    public void notifySetListDataChanged(List<String> imgDatas){
        data = imgDatas;
        notifyDataSetChanged();
    }

    //创建ViewHolder类
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        Context context;
        ImageView iv_thumbnail;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            this.context = itemView.getContext();
            iv_thumbnail =  itemView.findViewById(R.id.iv_thumbnail);
        }
    }

    //使用接口回调的方式进行点击
    private OnItemClickListener mOnItemClickListener = null;

    //2、定义点击回调接口
    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    //3、创建点击事件的方法
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    //创建建立每一个item的View视图
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_thumbnail_recycview, viewGroup, false);
        final MyViewHolder viewHolder = new MyViewHolder(view);
        // All row roots share this adapter as their click listener; the row is identified by the
        // tag set at bind time.
        view.setOnClickListener(this);
        return viewHolder;
    }

    //渲染
    @Override
    public void onBindViewHolder(final MyViewHolder viewHolder, final int position) {
        viewHolder.itemView.setTag(position);
        // Each string is handed to Glide as the image source, and Glide.with ties the request to
        // the holder's context lifecycle.
        Glide.with(viewHolder.context).load(data.get(position)).into(viewHolder.iv_thumbnail);
    }


    //得到的item个数
    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            // Reports the position that was tagged when the row was last bound.
            mOnItemClickListener.onItemClick(v, (int) v.getTag());
        }
    }
}
