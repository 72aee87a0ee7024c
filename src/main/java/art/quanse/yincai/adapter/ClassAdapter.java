/*
 * Binds a list of class records to rows that show the teacher's avatar, the class name and the
 * class number, plus two action areas whose labels depend on the stored identity. Before it
 * creates or binds a row, it applies AutoSize density conversion to whichever of the two home
 * activities currently has an instance. A whole-row tap goes through the adapter's own onClick
 * using the bind-time tag. Taps on the two action areas go to separate optional listeners, while
 * the copy area copies the class number without any listener.
 */
package art.quanse.yincai.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.activity.HomeActivity;
import art.quanse.yincai.activity.HomeTeacherActivity;
import art.quanse.yincai.api.bean.ClassTableBean;
import art.quanse.yincai.util.CircleImageTransformer;
import art.quanse.yincai.util.SPUtils;
import art.quanse.yincai.util.Utils;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import me.jessyan.autosize.AutoSize;

/**
 * One adapter instance is the click listener for every row view.
 */
public class ClassAdapter extends RecyclerView.Adapter<ClassAdapter.MyViewHolder> implements View.OnClickListener{
    private ArrayList<ClassTableBean.ContentBean> data = null;

    public ClassAdapter(ArrayList<ClassTableBean.ContentBean> data) {
        this.data = data;
    }

    /**
     * context is the row view's context; the copy handler uses it to get the clipboard service and
     * to show the toast.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        Context context; // 加一个字段，保存为XXActivity.this;
        ImageView iv_pic;
        TextView tv_name;
        TextView tv_number;
        RelativeLayout rl_copy;
        LinearLayout ll_manage_task;
        LinearLayout ll_assignment;
        TextView tv_text1;
        TextView tv_text2;

        public MyViewHolder(@NonNull final View itemView) {
            super(itemView);
            context = itemView.getContext();
            iv_pic = itemView.findViewById(R.id.iv_pic);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_number = itemView.findViewById(R.id.tv_number);
            rl_copy = itemView.findViewById(R.id.rl_copy);
            ll_manage_task = itemView.findViewById(R.id.ll_manage_task);
            ll_assignment = itemView.findViewById(R.id.ll_assignment);
            tv_text1 = itemView.findViewById(R.id.tv_text1);
            tv_text2 = itemView.findViewById(R.id.tv_text2);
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


    /**
     * Callback for taps on the ll_assignment area.
     */
    public interface OnItemArrangementClickListener {
        void onItemArrangementClick(View view, int position);
    }

    //声明自定义的接口
    private OnItemArrangementClickListener mOnItemArrangementClickListener = null;

    //定义方法并传给外面的使用者
    public void setOnItemArrangementClickListener(OnItemArrangementClickListener listener) {
        this.mOnItemArrangementClickListener = listener;
    }


    /**
     * Callback for taps on the ll_manage_task area.
     */
    public interface OnItemManageClickListener {
        void onItemManageClick(View view, int position);
    }

    //声明自定义的接口
    private OnItemManageClickListener mOnItemManageClickListener = null;

    //定义方法并传给外面的使用者
    public void setOnItemManageClickListener(OnItemManageClickListener listener) {
        this.mOnItemManageClickListener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // autoConvertDensity with 640 and true recomputes that activity's density from a 640
        // design size along the width, so the row inflated below is sized against it. Each null
        // check skips an activity that has no instance.
        if (HomeTeacherActivity.getInstance() != null){
            AutoSize.autoConvertDensity(HomeTeacherActivity.getInstance(), 640, true);
        }
        if (HomeActivity.getInstance() != null){
            AutoSize.autoConvertDensity(HomeActivity.getInstance(), 640, true);
        }
        View view = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.item_class_recycview, viewGroup, false);
        //实例化viewholder
        MyViewHolder viewHolder = new MyViewHolder(view);
        //将创建的View注册点击事件
        view.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder viewHolder, final int i) {
        // The conversion runs again on every bind, so it also applies to recycled holders that
        // skip onCreateViewHolder.
        if (HomeTeacherActivity.getInstance() != null){
            AutoSize.autoConvertDensity(HomeTeacherActivity.getInstance(), 640, true);
        }
        if (HomeActivity.getInstance() != null){
            AutoSize.autoConvertDensity(HomeActivity.getInstance(), 640, true);
        }
        //将数据保存在itemView的Tag中，以便点击时进行获取
        viewHolder.itemView.setTag(i);
        // The teacher avatar loads through Picasso with the touxiang image as both placeholder and
        // error image, and is cropped to a circle.
        Picasso.with(Utils.getContext()).load(data.get(i).getTeacherUrl()).placeholder(R.mipmap.touxiang).
                transform(new CircleImageTransformer()).error(R.mipmap.touxiang).into(viewHolder.iv_pic);
        viewHolder.tv_name.setText(data.get(i).getClassName());
        viewHolder.tv_number.setText(data.get(i).getClassNumber());
        // identity is read from SPUtils on every bind. Only the exact value Student gets the
        // view-homework and parent-feedback labels; every other value gets the manage and assign
        // labels.
        String identity = SPUtils.share().getString("identity");
        if (identity.equals("Student")){
            viewHolder.tv_text1.setText("查看作业");
            viewHolder.tv_text2.setText("家长反馈");
        }else{
            viewHolder.tv_text1.setText("作业管理");
            viewHolder.tv_text2.setText("布置作业");
        }
        // Copies the class number as it is currently displayed in tv_number, not as read from
        // data, under the clip label mobile, then shows a short confirmation toast.
        viewHolder.rl_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) viewHolder.context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("mobile", viewHolder.tv_number.getText().toString());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(viewHolder.context, "复制成功", Toast.LENGTH_SHORT).show();
            }
        });

        // Reports the layout position at tap time, so it matches the holder's current slot even if
        // rows have moved since this bind.
        viewHolder.ll_manage_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //在其内部回调接口中的方法
                if (mOnItemManageClickListener != null) {
                    mOnItemManageClickListener.onItemManageClick(v,viewHolder.getLayoutPosition());
                }
            }
        });

        viewHolder.ll_assignment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //在其内部回调接口中的方法
                if (mOnItemArrangementClickListener != null) {
                    mOnItemArrangementClickListener.onItemArrangementClick(v,viewHolder.getLayoutPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count is the full list size.
        return data.size();
    }

    @Override
    public void onClick(View view) {
        // The position comes from the Integer tag set in onBindViewHolder.
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取position
            mOnItemClickListener.onItemClick(view, (int) view.getTag());
        }
    }
}
