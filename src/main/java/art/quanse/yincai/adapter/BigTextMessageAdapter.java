/*
 * Shows a caller-owned list of BigMessageBean items as RecyclerView rows with a name line above a
 * content line, reading the list live on every count and bind. A row's name line is collapsed or
 * restored per item, so recycled rows are reset on each bind.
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
 * Full chat list of the classroom: the sender's name above the text. Log lines carry an empty
 * name, so their name row is hidden.
 */
public class BigTextMessageAdapter extends RecyclerView.Adapter<BigTextMessageAdapter.MyViewHolder> {

    /**
     * The caller's list reference, not a copy; it must be non-null since getItemCount calls size()
     * on it.
     */
    private ArrayList<BigMessageBean> data = null;

    //构造方法传入数据
    public BigTextMessageAdapter(ArrayList<BigMessageBean> data) {
        this.data = data;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_big_text_message_recycview, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder viewHolder, int position) {
        viewHolder.itemView.setTag(position);
        BigMessageBean bean = data.get(position);
        // TextUtils.isEmpty is true for both a null and an empty name, so either case collapses
        // the name line and leaves only the content.
        if (TextUtils.isEmpty(bean.getName())) {
            viewHolder.tv_name.setVisibility(View.GONE);
        } else {
            // Visibility is restored explicitly because a recycled holder may still have the name
            // GONE from an earlier nameless item; without this a named message bound to that
            // holder would show no name.
            viewHolder.tv_name.setVisibility(View.VISIBLE);
            viewHolder.tv_name.setText(bean.getName());
        }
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
