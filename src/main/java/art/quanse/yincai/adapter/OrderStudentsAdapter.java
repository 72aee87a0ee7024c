/*
 * Lists students in speaking order, alternating the row backgrounds and marking the current
 * speaker. The adapter has no click callbacks: rows are only displayed, and nothing in this
 * adapter reads the position tag set at bind.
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
import art.quanse.yincai.api.bean.BigStudentsBean;

import java.util.ArrayList;

public class OrderStudentsAdapter extends RecyclerView.Adapter<OrderStudentsAdapter.MyViewHolder> {
    //考生
    private ArrayList<BigStudentsBean.BeanBean> data = null;

    //数据的构造函数
    public OrderStudentsAdapter(ArrayList<BigStudentsBean.BeanBean> data) {
        // Keeps the caller's list by reference; it must be non-null because getItemCount calls
        // size() on it.
        this.data = data;
    }

    //【1：定义ViewHolder，用来展示数据】
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        Context context;
        TextView tv_name;
        LinearLayout ll_item;
        TextView tv_order;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            context = itemView.getContext();
            tv_name = itemView.findViewById(R.id.tv_name);
            ll_item = itemView.findViewById(R.id.ll_item);
            tv_order = itemView.findViewById(R.id.tv_order);
        }
    }

    //【2：重写RecyclerView方法】
    @Override
    @NonNull
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_students_order_recycview, viewGroup, false);
        MyViewHolder evaluateHolder = new MyViewHolder(itemView);
        return evaluateHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder myHolder, int position) {//数据和ID绑定的地方
        myHolder.itemView.setTag(position);//这句话关键
        //背景色切换
        if (position % 2 == 0) {
            myHolder.ll_item.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            myHolder.ll_item.setBackgroundColor(Color.parseColor("#F9F9F9"));
        }
        //学生姓名
        myHolder.tv_name.setText(data.get(position).getStudentName());
        //麦序为1表示正在发言
        if (data.get(position).getSpeakOrder() == 1) {
            myHolder.tv_order.setText("正在发言...");
            myHolder.tv_order.setTextColor(Color.parseColor("#15A5FF"));
        } else {
            int num = data.get(position).getSpeakOrder()-1;
            myHolder.tv_order.setText("麦序" + num);
            myHolder.tv_order.setTextColor(Color.parseColor("#333333"));
        }
    }


    //getItemCount()返回的是item的个数
    @Override
    public int getItemCount() {
        return data.size();
    }
}
