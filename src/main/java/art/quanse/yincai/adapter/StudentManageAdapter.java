/*
 * Shows an organization's student list in a RecyclerView, one row per entry of the caller's list:
 * name, mobile, attendance, latest time and a total duration formatted by Utils.formatTime. Rows
 * alternate white and light grey by index. Each row's delete control is forwarded to a single
 * OnItemDeleteListener with the row's current layout position, so removing the entry and notifying
 * the adapter is left to that listener.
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
import art.quanse.yincai.activity.HomeMechanismActivity;
import art.quanse.yincai.api.bean.OrgStudentBean;
import art.quanse.yincai.util.Utils;

import java.util.ArrayList;

import me.jessyan.autosize.AutoSize;

public class StudentManageAdapter extends RecyclerView.Adapter<StudentManageAdapter.MyViewHolder> {
    /**
     * Held by reference and never copied here; getItemCount and binding read it directly, so a
     * caller that changes the list must notify the adapter afterwards.
     */
    private ArrayList<OrgStudentBean.ContentBean> data = null;
    /**
     * Optional; while it is null, delete taps do nothing.
     */
    private StudentManageAdapter.OnItemDeleteListener mOnItemDeleteListener = null;

    public interface OnItemDeleteListener {
        void onItemDeleteClick(View view, int position);
    }

    public StudentManageAdapter(ArrayList<OrgStudentBean.ContentBean> data) {
        this.data = data;
    }

    public void setOnItemDeleteListener(OnItemDeleteListener listener) {
        mOnItemDeleteListener = listener;
    }

    @NonNull
    @Override
    public StudentManageAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Re-applies AutoSize density conversion against the HomeMechanismActivity instance before
        // inflating, and skips it when no instance is available; binding repeats the same call.
        if (HomeMechanismActivity.getInstance() != null) {
            AutoSize.autoConvertDensity(HomeMechanismActivity.getInstance(), 640, true);
        }
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_org_student_recycview, viewGroup, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder viewHolder, final int i) {
        if (HomeMechanismActivity.getInstance() != null) {
            AutoSize.autoConvertDensity(HomeMechanismActivity.getInstance(), 640, true);
        }
        viewHolder.itemView.setTag(i);
        // Even positions get white and odd ones #F9F9F9, so rows 0 and 2 are white and row 1 is
        // grey. Both branches set a colour because a recycled holder would otherwise keep its
        // previous one.
        if (i % 2 == 0) {
            viewHolder.ll_item.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            viewHolder.ll_item.setBackgroundColor(Color.parseColor("#F9F9F9"));
        }
        viewHolder.nickname.setText(data.get(i).getUserName());
        viewHolder.accountNumber.setText(data.get(i).getMobile());
        viewHolder.already.setText(data.get(i).getHadAttend());
        viewHolder.lately.setText(data.get(i).getLateTime());
        viewHolder.total_duration.setText(Utils.formatTime(data.get(i).getTotalTime()));
        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time rather than captured from i, so it reflects
                // moves made since this row was bound.
                if (mOnItemDeleteListener != null) {
                    mOnItemDeleteListener.onItemDeleteClick(view, viewHolder.getLayoutPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        Context context;
        LinearLayout ll_item;
        TextView accountNumber, nickname, already, lately, total_duration;
        LinearLayout delete;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            context = itemView.getContext();
            accountNumber = itemView.findViewById(R.id.accountNumber);
            nickname = itemView.findViewById(R.id.nickname);
            already = itemView.findViewById(R.id.already);
            lately = itemView.findViewById(R.id.lately);
            total_duration = itemView.findViewById(R.id.total_duration);
            delete = itemView.findViewById(R.id.delete);
            ll_item = itemView.findViewById(R.id.ll_item);
        }
    }
}
