/*
 * Lists students for a dialog with account, name and grade, plus a select icon that each row can
 * toggle. Each row's starting state comes from its item's flag and is kept in the holder's isFlag.
 * A tap on the row's rl_delete area flips that state and reports it to the OnItemDeleteListener
 * with the row's position and a code. Plain row clicks are not handled.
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
import art.quanse.yincai.api.bean.StuTableBean;
import art.quanse.yincai.util.Utils;

import java.util.ArrayList;

/*学生适配器*/
public class StudentDialogAdapter extends RecyclerView.Adapter<StudentDialogAdapter.MyViewHolder> {

    private ArrayList<StuTableBean.ContentBean> data = null;

    /*入口*/
    public StudentDialogAdapter(ArrayList<StuTableBean.ContentBean> list) {
        this.data = list;
    }

    private OnItemDeleteListener mOnItemDeleteListener = null;

    /*mOnItemDeleteListener就是扩展的点击事件变量，并提供给外部数据传递以供使用*/
    public void setOnItemDeleteListener(OnItemDeleteListener listener) {
        this.mOnItemDeleteListener = listener;
    }

    @NonNull
    @Override
    public StudentDialogAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_dialog_student_recycview, viewGroup, false);
        StudentDialogAdapter.MyViewHolder viewHolder = new StudentDialogAdapter.MyViewHolder(view);
        return viewHolder;
    }

    /*加载数据*/
    @Override
    public void onBindViewHolder(@NonNull final StudentDialogAdapter.MyViewHolder viewHolder, final int i) {
        viewHolder.itemView.setTag(i);
        viewHolder.accountNumber.setText(data.get(i).getMobile());
        viewHolder.nickname.setText(data.get(i).getUserName());
        viewHolder.tv_grade.setText(Utils.toClass(data.get(i).getGrade()));
        // A flag string equal to -1 means unselected, and any other value means selected; the flag
        // must be non-null.
        if (data.get(i).getFlag().equals("-1")) {
            viewHolder.isFlag = false;
            viewHolder.iv_select.setBackgroundResource(R.mipmap.allocation_unselect);
        } else {
            viewHolder.isFlag = true;
            viewHolder.iv_select.setBackgroundResource(R.mipmap.allocation_select);
        }
        // The tap changes only the holder's isFlag and icon, not the item's flag, so a later
        // rebind restores the state from getFlag unless the listener updates the data.
        viewHolder.rl_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Code 2 reports a change to unselected and code 1 a change to selected; for a row
                // bound with flag -1, the first tap sends 1 and the next tap sends 2.
                int flag;
                if (viewHolder.isFlag) {
                    viewHolder.isFlag = false;
                    flag=2;
                    viewHolder.iv_select.setBackgroundResource(R.mipmap.allocation_unselect);
                } else {
                    viewHolder.isFlag = true;
                    flag=1;
                    viewHolder.iv_select.setBackgroundResource(R.mipmap.allocation_select);
                }
                if (mOnItemDeleteListener != null) {
                    // Uses the holder's layout position at click time rather than the index bound
                    // earlier.
                    mOnItemDeleteListener.onItemDeleteClick(view, viewHolder.getLayoutPosition(),flag);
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
        TextView accountNumber;
        TextView nickname;
        TextView tv_grade;
        RelativeLayout rl_delete;
        ImageView iv_select;
        /**
         * The current selection shown by iv_select; it is set on each bind and flipped on each
         * tap.
         */
        boolean isFlag;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            context = itemView.getContext();
            accountNumber = itemView.findViewById(R.id.accountNumber);
            nickname = itemView.findViewById(R.id.nickname);
            tv_grade = itemView.findViewById(R.id.tv_grade);
            rl_delete = itemView.findViewById(R.id.rl_delete);
            iv_select = itemView.findViewById(R.id.iv_select);
        }
    }

    public interface OnItemDeleteListener {
        void onItemDeleteClick(View view, int position,int flag);
    }
}
