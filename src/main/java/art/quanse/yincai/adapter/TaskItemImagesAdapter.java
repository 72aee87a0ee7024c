/*
 * Shows a list of image URLs, one ImageView per entry loaded with Glide, with a load-failed
 * picture when loading fails. Each row's delete icon is always hidden, and a tap on a row reports
 * the index stored in its tag to an optional callback.
 */
package art.quanse.yincai.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import art.quanse.yincai.R;
import art.quanse.yincai.util.Utils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;

public class TaskItemImagesAdapter extends RecyclerView.Adapter<TaskItemImagesAdapter.MyViewHolder> implements View.OnClickListener {

    private ArrayList<String> data = null;

    public TaskItemImagesAdapter(ArrayList<String> data) {
        this.data = data;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        Context context;
        ImageView iv_image;
        ImageView  iv_delete;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            context = itemView.getContext();
            iv_image = (ImageView) itemView.findViewById(R.id.iv_image);
            iv_delete = (ImageView) itemView.findViewById(R.id.iv_delete);
        }


    }

    // 创建ViewHolder
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_images_recycview, viewGroup, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        // Row taps go to onClick below through this adapter, which also serves as the click
        // listener.
        view.setOnClickListener(this);
        return viewHolder;
    }

    // 绑定View
    @Override
    public void onBindViewHolder(final MyViewHolder viewHolder, final int i) {
        // The bound index is stored on the root view so onClick can pass it to the callback.
        viewHolder.itemView.setTag(i);

        // The delete icon in the shared row layout is hidden on every bind, so these rows can only
        // be viewed, not removed.
        viewHolder.iv_delete.setVisibility(View.GONE);

        // Loads through the application context from Utils.getContext rather than the row's
        // context, and shows the load-failed drawable when the URL fails to load.
        RequestBuilder<Drawable> builder = (RequestBuilder<Drawable>) Glide.with(Utils.getContext())
                .load(data.get(i))
                .error(R.mipmap.loading_failed);
        builder.into(viewHolder.iv_image);
    }

    // 获取数据的数量
    @Override
    public int getItemCount() {
        return data.size();
    }


    // 自定义事件监听
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }


    private OnItemClickListener mOnItemClickListener = null;


    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    // 重写ItemClick方法
    @Override
    public void onClick(View v) {
        // Sends the tag stored at bind time as the position; nothing happens unless a callback was
        // set.
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(v, (int) v.getTag());
        }
    }


}
