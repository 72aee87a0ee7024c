/*
 * Lists students as selectable rows on alternating backgrounds, each shown as userName(mobile)
 * with a selected or unselected image taken from the student's select flag. The adapter never
 * changes that flag. A row tap only reports its bind-time position to the optional listener, and
 * the image changes only when that row is bound again.
 */
package art.quanse.yincai.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import art.quanse.yincai.R;
import art.quanse.yincai.api.bean.StudentListBean;

import java.util.ArrayList;

public class ClassStudentAdapter extends RecyclerView.Adapter<ClassStudentAdapter.MyViewHolder> implements View.OnClickListener{
    private ArrayList<StudentListBean.ContentBean> data = null;

    public ClassStudentAdapter(ArrayList<StudentListBean.ContentBean> data) {
        this.data = data;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        Context context; // 加一个字段，保存为XXActivity.this;
        TextView nickName;
        ImageView isSelect;
        LinearLayout ll_item;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            context = itemView.getContext();

            nickName = itemView.findViewById(R.id.tv_name);
            isSelect = itemView.findViewById(R.id.iv_select);
            ll_item = itemView.findViewById(R.id.ll_item);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    //声明自定义的接口
    private OnItemClickListener mOnItemClickListener = null;

    //定义方法并传给外面的使用者
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.item_student_class_recycview, viewGroup, false);
        //实例化viewholder
        MyViewHolder viewHolder = new MyViewHolder(view);
        //将创建的View注册点击事件
        view.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder viewHolder, int i) {
        //将数据保存在itemView的Tag中，以便点击时进行获取
        viewHolder.itemView.setTag(i);
        // Both colors are set explicitly because holders are recycled; positions 0, 2 and 4 get
        // #F9F9F9, and positions 1, 3 and 5 get #FFFFFF.
        if (i%2==0){
            viewHolder.ll_item.setBackgroundColor(Color.parseColor("#F9F9F9"));
        }else {
            viewHolder.ll_item.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        // The label is the user name followed by the mobile in parentheses, for example name A
        // with mobile B shows "A(B)".
        viewHolder.nickName.setText(data.get(i).getStudent().getUserName()+"("+data.get(i).getStudent().getMobile()+")");
        boolean select = data.get(i).getStudent().isSelect();
        // The state is carried by the background resource, not the image source; each bind sets
        // one of the two resources, so no stale state remains on a recycled row.
        if (select) {
            viewHolder.isSelect.setBackgroundResource(R.mipmap.add_student_select);
        } else {
            viewHolder.isSelect.setBackgroundResource(R.mipmap.add_student_select_no);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onClick(View view) {
        // The position is the Integer tag set in onBindViewHolder for this row.
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取position
            mOnItemClickListener.onItemClick(view, (int) view.getTag());
        }
    }
}
