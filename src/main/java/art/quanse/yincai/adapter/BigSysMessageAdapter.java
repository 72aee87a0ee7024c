/*
 * Binds a caller-supplied list of BubbleBean entries to RecyclerView rows inflated from
 * item_big_sys_message_recycview, each row showing two texts from the bean. The adapter keeps the
 * list reference it was given and reads it on every count and bind, so the caller edits that same
 * list and then notifies the adapter to refresh.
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
import art.quanse.yincai.api.bean.BubbleBean;

import java.util.ArrayList;

/**
 * Classroom system messages (hands raised, podium, mode changes, joins and leaves): the student's
 * name followed by what happened. Read-only, no click handling.
 */
public class BigSysMessageAdapter extends RecyclerView.Adapter<BigSysMessageAdapter.MyViewHolder> {

    /**
     * Same list object the caller passed to the constructor; it must not be null, because
     * getItemCount calls size() on it.
     */
    private ArrayList<BubbleBean> data = null;

    //构造方法传入数据
    public BigSysMessageAdapter(ArrayList<BubbleBean> data) {
        this.data = data;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row itself later; the parent is
        // still passed so the root layout params of the item resolve against it.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_big_sys_message_recycview, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder viewHolder, int position) {
        // The tag holds the bind-time position; this adapter has no click handling and never reads
        // it back.
        viewHolder.itemView.setTag(position);
        BubbleBean bean = data.get(position);
        viewHolder.tv_name.setText(bean.getStudentName());
        viewHolder.tv_content.setText(bean.getContent());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        Context context;
        TextView tv_name, tv_content;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            context = itemView.getContext();
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_content = itemView.findViewById(R.id.tv_content);
        }
    }
}
