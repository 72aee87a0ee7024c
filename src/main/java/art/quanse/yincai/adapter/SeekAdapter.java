/*
 * Binds a list of search result entries to RecyclerView rows, showing title, date, detail, grade,
 * subject, user name, an optional hourly charge and an optional gender icon. Each row view is
 * created with the adapter itself as its click listener. Each bind stores the row's position as
 * the view's tag, so onClick can pass that position to the listener set through
 * setOnItemClickListener. The adapter keeps the caller's list by reference, so changes to that
 * list show after a notify call.
 */
package art.quanse.yincai.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import art.quanse.yincai.R;
import art.quanse.yincai.api.bean.SeekAllStudentBean;

import java.math.BigDecimal;
import java.util.ArrayList;

public class SeekAdapter extends RecyclerView.Adapter<SeekAdapter.MyViewHolder> implements View.OnClickListener
{
    /**
     * Kept by reference, not copied; getItemCount and every bind read it directly, so it must be
     * non-null while attached.
     */
    private ArrayList<SeekAllStudentBean.ContentBean> data = null;

    public SeekAdapter(ArrayList<SeekAllStudentBean.ContentBean> data) {
        this.data = data;
    }

    private SeekAdapter.OnItemClickListener mOnItemClickListener = null;
    public void setOnItemClickListener(SeekAdapter.OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
    @NonNull
    @Override
    public SeekAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_seek_recycview,viewGroup,false);
        SeekAdapter.MyViewHolder viewHolder= new SeekAdapter.MyViewHolder(view);
        // One listener, the adapter itself, serves every row; rows are told apart only by the tag
        // set in onBindViewHolder.
        view.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SeekAdapter.MyViewHolder viewHolder, int i)  {
        // The tag is rewritten on every bind, so a recycled view reports its current position
        // rather than the one it was created for.
        viewHolder.itemView.setTag(i);
        viewHolder.tv_title.setText(data.get(i).getTitle());
        String createTime = data.get(i).getCreateTime();
        // Keeps only the text before the first T, so a value shaped like dateTtime shows just its
        // date part; the value must be non-null and contain a T.
        String time = createTime.substring(0, createTime.indexOf("T"));
        viewHolder.tv_time.setText(time);
        viewHolder.tv_describe.setText(data.get(i).getDetail());
        viewHolder.tv_class.setText(data.get(i).getGrade());
        viewHolder.tv_subject.setText(data.get(i).getTeaSubject());
        viewHolder.tv_name.setText(data.get(i).getUserName());

        String gender = data.get(i).getGender();
        BigDecimal chargeStandard = data.get(i).getChargeStandard();
        // A null charge hides the price view with GONE so it takes no space; otherwise the
        // BigDecimal's string form is shown with the unit suffix appended.
        if (chargeStandard!=null){
            viewHolder.tv_money.setVisibility(View.VISIBLE);
            viewHolder.tv_money.setText(chargeStandard+"元/小时");
        }else{
            viewHolder.tv_money.setVisibility(View.GONE);
        }

        // A null gender hides the icon. A trimmed value equal to 男 gets the man image, and any
        // other non-null value, empty included, gets the girl image. Both branches set visibility
        // because the holder may be recycled from a row in the other state.
        if (gender!=null){
            viewHolder.iv_gender.setVisibility(View.VISIBLE);
            if (gender.trim().equals("男")){
                viewHolder.iv_gender.setBackgroundResource(R.mipmap.man);
            }else{
                viewHolder.iv_gender.setBackgroundResource(R.mipmap.girl);
            }
        }else{
            viewHolder.iv_gender.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onClick(View view) {
        // Clicks that arrive before a listener is set are dropped.
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取数据
            mOnItemClickListener.onItemClick(view, (int) view.getTag());
        }
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder{
        Context context;
        TextView tv_title;
        TextView tv_time;
        TextView tv_class;
        TextView tv_describe;
        TextView tv_name;
        TextView tv_subject;
        TextView tv_money;
        ImageView iv_gender;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            context= itemView.getContext();
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_subject = itemView.findViewById(R.id.tv_subject);
            tv_class = itemView.findViewById(R.id.tv_class);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_describe = itemView.findViewById(R.id.tv_describe);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_money = itemView.findViewById(R.id.tv_money);
            iv_gender = itemView.findViewById(R.id.iv_gender);
        }
    }
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
