/*
 * Shows consumption records as rows of six text fields and reports a tapped row's position to an
 * optional listener. The tap handler is attached once per created view in onCreateViewHolder.
 * onBindViewHolder rewrites the view's tag with its position on every bind, so the handler, which
 * reads the tag, reports the position of the latest bind.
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
import art.quanse.yincai.api.bean.ConsumptionBean;

import java.util.ArrayList;

public class DetailedAdapter extends RecyclerView.Adapter<DetailedAdapter.MyViewHolder> {



    private ArrayList<ConsumptionBean.ContentBean> data = null;
    private OnItemClickListener mOnItemClickListener = null;

    public interface OnItemClickListener {
        void onItemClick(View view, int i);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }



    public DetailedAdapter(ArrayList<ConsumptionBean.ContentBean> data) {
        this.data = data;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_detailed_recycview, viewGroup, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        // Attached once per view rather than per bind. The Integer cast needs the tag that
        // onBindViewHolder sets before any tap can reach the row.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, (Integer) v.getTag());
                }
            }
        });
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final MyViewHolder viewHolder, final int i) {

        viewHolder.itemView.setTag(i);
        // Concatenating with an empty string turns the value into text whatever its type, so the
        // String form of setText is used.
        viewHolder.AccountNumber.setText(""+data.get(i).getAfterDuration());
        viewHolder.Nickname.setText(""+data.get(i).getBeginDuration());
        viewHolder.Already.setText(data.get(i).getDuration()+"");
        viewHolder.LatelyTime.setText(data.get(i).getRemark());
        // A null amount shows "0" instead of calling toString on null.
        if(data.get(i).getAmount()==null){
            viewHolder.totalTime.setText("0");
        }else {
            viewHolder.totalTime.setText(data.get(i).getAmount().toString());
        }
        // createTime must not be null here. The replace turns the "T" between the date and time
        // parts of an ISO-style timestamp into a space.
        String UpDateTiem=data.get(i).getCreateTime();
        viewHolder.changeTime.setText(UpDateTiem.replace("T"," "));

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holds the six text views of one row, found once when the holder is created.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        Context context;

        TextView AccountNumber;
        TextView Nickname;
        TextView Already;
        TextView LatelyTime;
        TextView totalTime;
        TextView changeTime;



        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            context = itemView.getContext();
            AccountNumber = itemView.findViewById(R.id.AccountNumber);
            Nickname = itemView.findViewById(R.id.Nickname);
            Already = itemView.findViewById(R.id.Already);
            LatelyTime = itemView.findViewById(R.id.LatelyTime);
            totalTime = itemView.findViewById(R.id.totalTime);
            changeTime = itemView.findViewById(R.id.changeTime);

        }
    }
}
