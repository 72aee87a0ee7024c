/*
 * Shows up to nine people from a list of AllTeaOrStuBean, each as a round avatar loaded with
 * Picasso above a name. The adapter keeps the given list and reads it by position in
 * onBindViewHolder; it registers no click handling.
 */
package art.quanse.yincai.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import art.quanse.yincai.R;
import art.quanse.yincai.api.bean.AllTeaOrStuBean;
import art.quanse.yincai.util.CircleImageTransformer;
import art.quanse.yincai.util.Utils;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AllTeaOrStuAdapter extends RecyclerView.Adapter<AllTeaOrStuAdapter.MyViewHolder> {
    private ArrayList<AllTeaOrStuBean> data = null;

    public AllTeaOrStuAdapter(ArrayList<AllTeaOrStuBean> data) {
        this.data = data;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        Context context; // 加一个字段，保存为XXActivity.this;
        ImageView iv_pic;
        TextView tv_name;

        public MyViewHolder(@NonNull final View itemView) {
            super(itemView);
            context = itemView.getContext();

            iv_pic = itemView.findViewById(R.id.iv_pic);
            tv_name = itemView.findViewById(R.id.tv_name);
        }
    }



    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.item_class_students_recycview, viewGroup, false);
        //实例化viewholder
        MyViewHolder viewHolder = new MyViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder viewHolder, int i) {
        //将数据保存在itemView的Tag中，以便点击时进行获取
        viewHolder.itemView.setTag(i);

        // Picasso shows the touxiang image while loading and again if the load fails, and
        // CircleImageTransformer crops the result. into() ties the request to this ImageView, so a
        // recycled row's earlier request is replaced.
        Picasso.with(Utils.getContext()).load(data.get(i).getUrl()).placeholder(R.mipmap.touxiang).
                transform(new CircleImageTransformer()).error(R.mipmap.touxiang).into(viewHolder.iv_pic);

        viewHolder.tv_name.setText(data.get(i).getName());
    }

    @Override
    public int getItemCount() {
        // Caps the row count at nine, so 12 entries give 9 rows and 5 entries give 5 rows.
        return data.size() <= 9? data.size():9;
    }
}
