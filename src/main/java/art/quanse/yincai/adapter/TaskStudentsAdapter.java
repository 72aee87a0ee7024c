/*
 * Lists students, one row each with name and round avatar, from
 * JobDetailsBean.NoUploadedStudentBean entries. The comment button in a row is shown only when the
 * student has submitted and has not yet been commented on. Avatar taps and whole-row taps go to
 * two separate optional callbacks: the avatar uses the layout position at tap time and the row
 * uses the tag set during binding.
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
import art.quanse.yincai.api.bean.JobDetailsBean;
import art.quanse.yincai.util.CircleImageTransformer;
import art.quanse.yincai.util.Utils;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The adapter is also the click listener for each row's root view.
 */
public class TaskStudentsAdapter extends RecyclerView.Adapter<TaskStudentsAdapter.MyViewHolder> implements View.OnClickListener {

    /**
     * Indexed on every bind and sized by getItemCount, so it must be non-null.
     */
    private ArrayList<JobDetailsBean.NoUploadedStudentBean> data = null;

    public TaskStudentsAdapter(ArrayList<JobDetailsBean.NoUploadedStudentBean> data) {
        this.data = data;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        Context context;
        ImageView iv_pic;
        TextView tv_name;
        LinearLayout ll_comment;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            context = itemView.getContext();
            iv_pic = (ImageView) itemView.findViewById(R.id.iv_pic);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            ll_comment = (LinearLayout) itemView.findViewById(R.id.ll_comment);
        }


    }

    // 创建ViewHolder
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_task_students_recycview, viewGroup, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        view.setOnClickListener(this);
        return viewHolder;
    }

    // 绑定View
    @Override
    public void onBindViewHolder(final MyViewHolder viewHolder, final int i) {
        // The index tag is what onClick reports for a row tap.
        viewHolder.itemView.setTag(i);

        viewHolder.tv_name.setText(data.get(i).getUserName());


        // Shows the default avatar while loading and on error, and crops the image with
        // CircleImageTransformer into a circle.
        Picasso.with(Utils.getContext())
                .load(data.get(i).getStudentUrl())
                .placeholder(R.mipmap.touxiang)
                .transform(new CircleImageTransformer())
                .error(R.mipmap.touxiang)
                .into(viewHolder.iv_pic);

        // Comment button visibility by case: already commented gives GONE whatever the submission
        // is; not commented and submitted gives VISIBLE; not commented and not submitted gives
        // GONE.
        if (data.get(i).isCommentStatus()) {
            viewHolder.ll_comment.setVisibility(View.GONE);
        } else {
            if (data.get(i).isSubmissionStatus()) {
                viewHolder.ll_comment.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ll_comment.setVisibility(View.GONE);
            }
        }

        // Sets a fresh listener on every bind; it reads the holder's layout position at tap time
        // and does nothing if no head callback was set.
        viewHolder.iv_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemHeadClickListener != null) {
                    mOnItemHeadClickListener.onItemHeadClick(view, viewHolder.getLayoutPosition());
                }
            }
        });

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

    public interface OnItemHeadClickListener {
        void onItemHeadClick(View view, int position);
    }

    /**
     * Both callbacks are optional and stay null until their setters are called.
     */
    private OnItemClickListener mOnItemClickListener = null;
    private OnItemHeadClickListener mOnItemHeadClickListener = null;


    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setOnItemHeadClickListener(OnItemHeadClickListener listener) {
        this.mOnItemHeadClickListener = listener;
    }

    // 重写ItemClick方法
    @Override
    public void onClick(View v) {
        // The root view's tag is unboxed to int, so the row must have been bound before it is
        // tapped.
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(v, (int) v.getTag());
        }
    }


}
