/*
 * Binds a list of strings to read-only RecyclerView rows inflated from
 * item_task_evaluate_recycview, one string per row, reading the caller's list on every count and
 * bind.
 */
package art.quanse.yincai.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import art.quanse.yincai.R;

import java.util.ArrayList;

/**
 * Review tags given to a homework, one tag per grid cell. Read-only, no click handling.
 */
public class TaskEvaluateAdapter extends RecyclerView.Adapter<TaskEvaluateAdapter.MyViewHolder> {

    /**
     * Kept by reference from the constructor; it must not be null because getItemCount calls
     * size() on it.
     */
    private ArrayList<String> data = null;

    //构造方法传入数据
    public TaskEvaluateAdapter(ArrayList<String> data) {
        this.data = data;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_task_evaluate_recycview, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder viewHolder, int position) {
        // The position tag is written but never read in this adapter, since no click listener is
        // attached.
        viewHolder.itemView.setTag(position);
        viewHolder.tv_evaluate.setText(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        Context context;
        TextView tv_evaluate;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            context = itemView.getContext();
            tv_evaluate = itemView.findViewById(R.id.tv_evaluate);
        }
    }
}
