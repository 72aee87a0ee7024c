/*
 * Shows comment entries as tappable text chips in a RecyclerView, styling each chip as selected or
 * not from its bean's isSelect flag. Rows are inflated once in onCreateViewHolder with the adapter
 * itself as their click listener. onBindViewHolder stamps each row with its current position as a
 * tag, and onClick reads that tag back to tell the registered OnItemClickListener which entry was
 * tapped. The list is held by reference, so a caller that changes isSelect must notify the adapter
 * before the new style appears.
 */
package art.quanse.yincai.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import art.quanse.yincai.R;
import art.quanse.yincai.api.bean.CommentBean;

import java.util.ArrayList;

public class EvaluateStudentAdapter extends RecyclerView.Adapter<EvaluateStudentAdapter.MyViewHolder> implements View.OnClickListener {
    private ArrayList<CommentBean> data = null;

    //数据的构造函数
    public EvaluateStudentAdapter(ArrayList<CommentBean> data) {
        // Keeps the caller's list, not a copy, so later changes to it show after a notify; it must
        // be non-null because getItemCount calls size() on it.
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
        TextView tv_content;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            context = itemView.getContext();
            tv_content = itemView.findViewById(R.id.tv_content);
        }
    }

    //【2：重写RecyclerView方法】
    @Override
    @NonNull
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_evaluate_student_recycview, viewGroup, false);
        MyViewHolder evaluateHolder = new MyViewHolder(itemView);
        // One listener object serves every row, so the tapped row is identified only by the
        // position tag written in onBindViewHolder.
        itemView.setOnClickListener(this);
        return evaluateHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder myHolder, final int position) {//数据和ID绑定的地方
        myHolder.itemView.setTag(position);//这句话关键
        //文本内容
        myHolder.tv_content.setText(data.get(position).getContent());
        // Both branches set text colour and background because a recycled holder would otherwise
        // keep the previous row's chip style.
        if (data.get(position).isSelect()){
            myHolder.tv_content.setTextColor(Color.parseColor("#ffffff"));
            myHolder.tv_content.setBackgroundResource(R.drawable.comment_select_background);
        }else {
            myHolder.tv_content.setTextColor(Color.parseColor("#666666"));
            myHolder.tv_content.setBackgroundResource(R.drawable.comment_no_select_background);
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
