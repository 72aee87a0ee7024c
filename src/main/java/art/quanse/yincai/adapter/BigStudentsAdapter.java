/*
 * Binds each booked student to a row with a round avatar and a name, reading a list passed in by
 * reference. Empty picture URLs get the default avatar directly, and the rest are loaded by
 * Picasso with a circle transform.
 */
package art.quanse.yincai.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import art.quanse.yincai.R;
import art.quanse.yincai.api.bean.TimeTableDetailsBean;
import art.quanse.yincai.util.CircleImageTransformer;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Students booked into a big class, shown on its details screen: round avatar and name.
 * Read-only, no click handling.
 */
public class BigStudentsAdapter extends RecyclerView.Adapter<BigStudentsAdapter.MyViewHolder> {

    /**
     * Held by reference, so the size that getItemCount reports follows the caller's list.
     */
    private ArrayList<TimeTableDetailsBean.StudentsBean> data = null;

    //构造方法传入数据
    public BigStudentsAdapter(ArrayList<TimeTableDetailsBean.StudentsBean> data) {
        this.data = data;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_big_students_recycview, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder viewHolder, int position) {
        // Set on every bind so that a recycled row carries its current position.
        viewHolder.itemView.setTag(position);
        TimeTableDetailsBean.StudentsBean bean = data.get(position);
        viewHolder.tv_name.setText(bean.getStudentName());
        // Picasso refuses an empty path, so a student without a picture keeps the default avatar.
        if (TextUtils.isEmpty(bean.getStudentProfileUrl())) {
            // Setting the default explicitly matters because a recycled holder may still show
            // another student's avatar.
            viewHolder.iv_pic.setImageResource(R.mipmap.touxiang);
        } else {
            // The default avatar shows while the image loads and also replaces it if the load
            // fails.
            Picasso.with(viewHolder.context)
                    .load(bean.getStudentProfileUrl())
                    .placeholder(R.mipmap.touxiang)
                    .transform(new CircleImageTransformer())
                    .error(R.mipmap.touxiang)
                    .into(viewHolder.iv_pic);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Kept for Picasso.with when each row is bound.
         */
        Context context;
        ImageView iv_pic;
        TextView tv_name;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            context = itemView.getContext();
            iv_pic = itemView.findViewById(R.id.iv_pic);
            tv_name = itemView.findViewById(R.id.tv_name);
        }
    }
}
