/*
 * Feeds a RecyclerView with one TextView per message, built from the shared list held by
 * reference. Lines with an empty name show the content alone, and the rest use a format resource
 * with name and content. Changes the owner makes to the list appear only after it notifies this
 * adapter.
 */
package art.quanse.yincai.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import art.quanse.yincai.R;
import art.quanse.yincai.api.bean.BigMessageBean;

import java.util.ArrayList;

/**
 * Chat strip of the classroom: one line per message, "name：content". Log lines carry an empty
 * name and show the content alone. The list is the activity's own and is shared with
 * BigTextMessageAdapter.
 */
public class BigMessageAdapter extends RecyclerView.Adapter<BigMessageAdapter.MyViewHolder> {

    /**
     * Not copied, so getItemCount always reflects the owner's current list.
     */
    private ArrayList<BigMessageBean> data = null;

    //构造方法传入数据
    public BigMessageAdapter(ArrayList<BigMessageBean> data) {
        this.data = data;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_big_message_recycview, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder viewHolder, int position) {
        // Set on every bind because views are recycled, so the tag always matches the current
        // position.
        viewHolder.itemView.setTag(position);
        BigMessageBean bean = data.get(position);
        // A null or empty name counts as a log line and shows the content alone.
        if (TextUtils.isEmpty(bean.getName())) {
            viewHolder.tv_message.setText(bean.getContent());
        } else {
            viewHolder.tv_message.setText(viewHolder.context.getString(R.string.big_message_format, bean.getName(), bean.getContent()));
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Kept so onBindViewHolder can read the format string without another context.
         */
        Context context;
        TextView tv_message;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            context = itemView.getContext();
            tv_message = itemView.findViewById(R.id.tv_message);
        }
    }
}
