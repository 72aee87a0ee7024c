/*
 * Renders the current user's published entries. Each row shows a title, description, subject,
 * grade, name, a date, an optional hourly fee, an optional gender icon and an open or closed
 * badge. Row taps go through the adapter's own onClick with a position tag written during bind.
 * The more area has its own listener, set on each bind, that passes the holder's layout position
 * to OnItemDeleteListener. Every optional view is set in both branches of its check, so a recycled
 * row never keeps the previous entry's visibility, icon or badge.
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
import art.quanse.yincai.api.bean.SeekAllStudentBean;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 我的 - 我的发布
 */
public class MyReleaseAdapter extends RecyclerView.Adapter<MyReleaseAdapter.MyViewHolder> implements View.OnClickListener {
    //考生
    private ArrayList<SeekAllStudentBean.ContentBean> data = null;

    //数据的构造函数
    public MyReleaseAdapter(ArrayList<SeekAllStudentBean.ContentBean> data) {
        // Keeps the caller's list by reference; it must be non-null because getItemCount calls
        // size() on it.
        this.data = data;
    }

    //3.为Item绑定监听器
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener mOnItemClickListener = null;

    //3.为Item绑定监听器
    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemDeleteListener {
        void onItemDeleteClick(View view, int position);
    }

    private OnItemDeleteListener mOnItemDeleteListener = null;

    public void setOnItemDeleteListener(OnItemDeleteListener listener) {
        mOnItemDeleteListener = listener;
    }

    //【1：定义ViewHolder，用来展示数据】
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        Context context;
        //发布内容标题
        TextView tv_title;
        //科目年级
        TextView tv_subject, tv_class;
        //描述
        TextView tv_describe;
        //价格
        TextView tv_money;
        //时间
        TextView tv_time;
        //姓名
        TextView tv_name;
        //是否开启
        TextView tv_state;
        //性别
        ImageView iv_gender;
        RelativeLayout rl_more;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            context = itemView.getContext();
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_subject = itemView.findViewById(R.id.tv_subject);
            tv_class = itemView.findViewById(R.id.tv_class);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_describe = itemView.findViewById(R.id.tv_describe);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_state = itemView.findViewById(R.id.tv_state);
            iv_gender = itemView.findViewById(R.id.iv_gender);
            rl_more = itemView.findViewById(R.id.rl_more);
            tv_money = itemView.findViewById(R.id.tv_money);
        }
    }

    //【2：重写RecyclerView方法】
    @Override
    @NonNull
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_my_release_recycview, viewGroup, false);
        MyViewHolder studentHolder = new MyViewHolder(itemView);
        // The adapter is the single row listener, and onClick relies on the position tag set in
        // onBindViewHolder.
        itemView.setOnClickListener(this);
        return studentHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder viewHolder, int position) {//数据和ID绑定的地方
        viewHolder.itemView.setTag(position);//这句话关键
        //发布内容标题
        viewHolder.tv_title.setText(data.get(position).getTitle());
        //描述
        viewHolder.tv_describe.setText(data.get(position).getDetail());
        //时间，只取日期部分
        String time = data.get(position).getCreateTime();
        // createTime must be non-null and contain a T, and only the text before the first T is
        // kept, so a value shaped as date + "T" + time shows just the date; without a T, indexOf
        // returns -1 and substring throws.
        String sb = time.substring(0, time.indexOf("T"));
        viewHolder.tv_time.setText(sb);
        //年级
        viewHolder.tv_class.setText(data.get(position).getGrade());
        //科目
        viewHolder.tv_subject.setText(data.get(position).getTeaSubject());
        //姓名
        viewHolder.tv_name.setText(data.get(position).getUserName());
        //性别
        String gender = data.get(position).getGender();
        //费用
        BigDecimal money = data.get(position).getChargeStandard();
        // A null fee hides the field; otherwise string concatenation uses BigDecimal.toString,
        // which keeps the scale, so 150.00 shows as 150.00元/小时.
        if (money != null) {
            viewHolder.tv_money.setVisibility(View.VISIBLE);
            viewHolder.tv_money.setText(money + "元/小时");
        } else {
            viewHolder.tv_money.setVisibility(View.GONE);
        }
        // A null gender hides the icon; a value that trims to 男 gets the man image, and any other
        // non-null value gets the girl image, set as the view's background.
        if (gender != null) {
            viewHolder.iv_gender.setVisibility(View.VISIBLE);
            if (gender.trim().equals("男")) {
                viewHolder.iv_gender.setBackgroundResource(R.mipmap.man);
            } else {
                viewHolder.iv_gender.setBackgroundResource(R.mipmap.girl);
            }
        } else {
            viewHolder.iv_gender.setVisibility(View.GONE);
        }
        //isopen  true开启  false停用
        if (data.get(position).isIsopen()) {
            viewHolder.tv_state.setText("开启");
            viewHolder.tv_state.setBackgroundResource(R.drawable.btn_testing_background);
            viewHolder.tv_class.setBackgroundResource(R.drawable.btn_testing_background);
            viewHolder.tv_subject.setBackgroundResource(R.drawable.btn_testing_background);
        } else {
            viewHolder.tv_state.setText("关闭");
            viewHolder.tv_state.setBackgroundResource(R.drawable.btn_grey_testing_background);
            viewHolder.tv_class.setBackgroundResource(R.drawable.btn_grey_testing_background);
            viewHolder.tv_subject.setBackgroundResource(R.drawable.btn_grey_testing_background);
        }
        //更多
        viewHolder.rl_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemDeleteListener != null) {
                    mOnItemDeleteListener.onItemDeleteClick(view, viewHolder.getLayoutPosition());
                }
            }
        });
    }


    //getItemCount()返回的是item的个数
    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onClick(View view) {
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取数据
            mOnItemClickListener.onItemClick(view, (int) view.getTag());
        }
    }
}
