/*
 * Displays added students as rows of "userName(mobile)" and reports row taps. The adapter is
 * itself the click listener for every item view. onCreateViewHolder registers it, onBindViewHolder
 * stores the current position in the view's tag, and onClick reads that tag back and passes it to
 * the optional OnItemClickListener.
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
import art.quanse.yincai.api.bean.StudentListBean;

import java.util.ArrayList;

public class AddedStudentAdapter extends RecyclerView.Adapter<AddedStudentAdapter.MyViewHolder> implements View.OnClickListener {

    private ArrayList<StudentListBean.ContentBean> data = null;
    private OnItemClickListener mOnItemClickListener = null;

    //构造方法传入数据
    public AddedStudentAdapter(ArrayList<StudentListBean.ContentBean> data) {
        this.data = data;
    }

    //条目点击回传接口
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public void onClick(View view) {
        // The tag is the Integer set in onBindViewHolder, and the cast unboxes it. With no
        // listener set, taps are ignored.
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取position
            mOnItemClickListener.onItemClick(view, (int) view.getTag());
        }
    }

    //条目点击回传接口
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        //Item布局id 选择
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_student_added_recycview, viewGroup, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        // The listener is registered once per created view, not on every bind, because the
        // position comes from the tag instead.
        view.setOnClickListener(this);//设置触发点击事件

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder viewHolder, int position) {
        //每条数据的初始化布局
        viewHolder.itemView.setTag(position);
        // For example, a student with userName "Ann" and mobile "555" is shown as "Ann(555)".
        viewHolder.nickName.setText(data.get(position).getStudent().getUserName() + "(" + data.get(position).getStudent().getMobile() + ")");
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    //自定义类继承RecyclerView.ViewHolder
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        //添加控件后声明控件对象
        Context context;
        TextView nickName;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            context = itemView.getContext();
            //findViewById 初始化控件
            nickName = itemView.findViewById(R.id.tv_name);
        }
    }
}
