/*
 * Lists students in a selection dialog, each row showing a number, a nickname and a select icon
 * that can be toggled. The selected flag lives in each AddClassStudentsBean, so it survives view
 * recycling. onBindViewHolder restores the icon and the holder's isFlag from the bean. A click on
 * rl_delete flips both, writes the flag back to the bean, and then reports the position and the
 * new flag to the optional OnItemDeleteListener.
 */
package art.quanse.yincai.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import art.quanse.yincai.R;
import art.quanse.yincai.api.bean.AddClassStudentsBean;

import java.util.ArrayList;

//添加班级学生选择
public class AddClassDialogAdapter extends RecyclerView.Adapter<AddClassDialogAdapter.MyViewHolder> {
    /**
     * The list is held by reference, so setSelect calls made here change the same beans the caller
     * passed in.
     */
    private ArrayList<AddClassStudentsBean> data = null;
    private OnItemDeleteListener mOnItemDeleteListener = null;

    //构造方法传入数据
    public AddClassDialogAdapter(ArrayList<AddClassStudentsBean> data) {
        this.data = data;
    }

    //条目点击回传接口
    public interface OnItemDeleteListener {
        /**
         * del receives the row's selected state after the toggle, where true means the row is now
         * selected.
         */
        void onItemDeleteClick(View view, int position, boolean del);
    }

    //条目点击回传接口
    public void setOnItemDeleteListener(OnItemDeleteListener listener) {
        this.mOnItemDeleteListener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        //Item布局id 选择
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_dialog_student_recycview, viewGroup, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder viewHolder, final int position) {
        //每条数据的初始化布局
        viewHolder.itemView.setTag(position);
        viewHolder.accountNumber.setText(data.get(position).getNumber());
        viewHolder.nickname.setText(data.get(position).getNickName());
        // The grade text is hidden in every row of this dialog.
        viewHolder.tv_grade.setVisibility(View.GONE);
        // isFlag and the icon are both reset from the bean on every bind, because a recycled
        // holder still carries the state of the row it showed before.
        boolean select = data.get(position).isSelect();
        if (!select) {
            viewHolder.isFlag = false;
            viewHolder.iv_select.setBackgroundResource(R.mipmap.allocation_unselect);
        } else {
            viewHolder.isFlag = true;
            viewHolder.iv_select.setBackgroundResource(R.mipmap.allocation_select);
        }

        //设置触发点击事件
        viewHolder.rl_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewHolder.isFlag == true) {
                    viewHolder.isFlag = false;
                    viewHolder.iv_select.setBackgroundResource(R.mipmap.allocation_unselect);
                } else {
                    viewHolder.isFlag = true;
                    viewHolder.iv_select.setBackgroundResource(R.mipmap.allocation_select);
                }
                // Writing the flag to the bean keeps the choice when this row is rebound after
                // scrolling, so a row toggled on shows allocation_select again.
                data.get(position).setSelect(viewHolder.isFlag);

                // The listener is optional: with none set, the toggle and the bean update still
                // happen but nothing is notified.
                if (mOnItemDeleteListener != null) {
                    mOnItemDeleteListener.onItemDeleteClick(view, viewHolder.getLayoutPosition(), viewHolder.isFlag);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    //自定义类继承RecyclerView.ViewHolder
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        //添加控件后声明控件对象
        Context context;
        TextView nickname;
        TextView tv_grade;
        TextView accountNumber;
        RelativeLayout rl_delete;
        ImageView iv_select;
        /**
         * Mirrors the bound bean's select flag and is flipped on each click of rl_delete.
         */
        boolean isFlag;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            context = itemView.getContext();
            //findViewById 初始化控件
            accountNumber = itemView.findViewById(R.id.accountNumber);
            nickname = itemView.findViewById(R.id.nickname);
            tv_grade = itemView.findViewById(R.id.tv_grade);
            rl_delete = itemView.findViewById(R.id.rl_delete);
            iv_select = itemView.findViewById(R.id.iv_select);
        }
    }
}
