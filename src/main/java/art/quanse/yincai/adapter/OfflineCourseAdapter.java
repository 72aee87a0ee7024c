/*
 * Supplies rows of one fixed layout for an offline-course screen, one row per list element. The
 * elements themselves are never read, so only the list's size matters. Taps reach
 * OnItemClickListener through the adapter's own onClick, which reads back the position tag stored
 * during bind.
 */
package art.quanse.yincai.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import art.quanse.yincai.R;

import java.util.ArrayList;

/**
 * 界面 - 线下操作
 */
public class OfflineCourseAdapter extends RecyclerView.Adapter<OfflineCourseAdapter.MyViewHolder> implements View.OnClickListener {
    private ArrayList<String> data = null;

    //数据的构造函数
    public OfflineCourseAdapter(ArrayList<String> data) {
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

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            context = itemView.getContext();
        }
    }

    //【2：重写RecyclerView方法】
    @Override
    @NonNull
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_offline_recycview, viewGroup, false);
        MyViewHolder studentHolder = new MyViewHolder(itemView);
        // One listener object serves every row; the tapped row is identified only by its tag.
        itemView.setOnClickListener(this);
        return studentHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder viewHolder, int position) {//数据和ID绑定的地方
        // Binding only records the position, because this adapter puts no per-entry data into the
        // row.
        viewHolder.itemView.setTag(position);//这句话关键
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
