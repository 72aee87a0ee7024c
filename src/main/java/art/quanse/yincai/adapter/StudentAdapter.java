/*
 * Shows the teacher's student list with account, name, lesson count, last time and total time, and
 * lets a row delete its student on the server. Creating and binding rows re-apply AutoSize density
 * adaptation to the HomeTeacherActivity instance when one is returned. A delete that returns
 * errcode 0 calls initData, which empties the shared list, asks the server for all students again
 * and refills that same list. Row clicks reach the outside listener through the position tag set
 * on each bind.
 */
package art.quanse.yincai.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.activity.HomeTeacherActivity;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.AllStudentBean;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.util.SPUtils;
import art.quanse.yincai.util.Utils;

import java.util.ArrayList;

import me.jessyan.autosize.AutoSize;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*学生适配器*/
public class StudentAdapter extends RecyclerView.Adapter<StudentAdapter.MyViewHolder> implements View.OnClickListener {

    /**
     * This is the caller's list, kept by reference; initData clears and refills this same object,
     * so the caller sees the change too.
     */
    private ArrayList<AllStudentBean.ListBean> data = null;

    /*入口*/
    public StudentAdapter(ArrayList<AllStudentBean.ListBean> list) {
        this.data = list;
    }

    private OnItemClickListener mOnItemClickListener = null;

    /*mOnItemClickListener就是扩展的点击事件变量，并提供给外部数据传递以供使用*/
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @NonNull
    @Override
    public StudentAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        if (HomeTeacherActivity.getInstance() != null) {
            AutoSize.autoConvertDensity(HomeTeacherActivity.getInstance(), 640, true);
        }
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_student_recycview, viewGroup, false);
        StudentAdapter.MyViewHolder viewHolder = new StudentAdapter.MyViewHolder(view);
        view.setOnClickListener(this);
        return viewHolder;
    }

    /*加载数据*/
    @Override
    public void onBindViewHolder(StudentAdapter.MyViewHolder viewHolder, int i) {
        if (HomeTeacherActivity.getInstance() != null) {
            AutoSize.autoConvertDensity(HomeTeacherActivity.getInstance(), 640, true);
        }
        viewHolder.itemView.setTag(i);
        // Alternates backgrounds by position: even rows are white and odd rows light grey. The
        // colour follows the bound index, so after a refresh every row is recoloured from its new
        // position.
        if (i % 2 == 0) {
            viewHolder.ll_item.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            viewHolder.ll_item.setBackgroundColor(Color.parseColor("#F9F9F9"));
        }
        viewHolder.AccountNumber.setText(data.get(i).getStudent().getMobile());
        viewHolder.Nickname.setText(data.get(i).getStudent().getUserName());
        viewHolder.Already.setText(data.get(i).getGivenLessonsCount()+"");
        String lastDate = data.get(i).getLastDate();
        // For a value shaped like aTb this shows a b: the part before the first T, a space, then
        // the part after the last T. A null value sets empty text, so a recycled row loses its old
        // value.
        if (lastDate!=null){
            viewHolder.LatelyTime.setText(lastDate.substring(0,lastDate.indexOf("T"))+" "+lastDate.substring(lastDate.lastIndexOf("T")+1));
        }else{
            viewHolder.LatelyTime.setText("");
        }
        viewHolder.totalTime.setText(Utils.formatTime(data.get(i).getTotalTimeLength()));

        // Read from stored preferences on each bind, with false as the default; when true the
        // delete control becomes INVISIBLE, so it still takes up its space.
        boolean stuForbidden = SPUtils.share().getBoolean("stuForbidden",false);
        if (stuForbidden){
            viewHolder.delete.setVisibility(View.INVISIBLE);
        }else{
            viewHolder.delete.setVisibility(View.VISIBLE);
        }

        // The listener captures the index bound now, so the student id sent is the one found at
        // that index when the control is tapped.
        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes by the student's server id; the list is refreshed only through the
                // success branch of the response below.
                HttpUtils.create(viewHolder.context).create(UserApi.class).studentDelete(data.get(i).getStudent().getId()).enqueue(new Callback<Hs>() {
                    @Override
                    public void onResponse(Call<Hs> call, Response<Hs> response) {
                        try {
                            // errcode 0 means success, and then the full list is fetched again.
                            // Otherwise the server's errmsg is shown. A null body ends in the
                            // catch, which logs it and shows the response message.
                            if (response.body().getErrcode() == 0) {
                                initData(viewHolder.context);
                            } else {
                                Toast.makeText(viewHolder.context, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(viewHolder.context, response.message(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Network failures are dropped without a message, and the list is not
                    // refreshed.
                    @Override
                    public void onFailure(Call<Hs> call, Throwable t) {

                    }
                });

            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onClick(View view) {
        // Dropped when no listener has been set.
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取数据
            mOnItemClickListener.onItemClick(view, (int) view.getTag());
        }
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        Context context;
        TextView AccountNumber;
        TextView Nickname;
        TextView Already;
        TextView LatelyTime;
        TextView totalTime;
        LinearLayout delete;
        LinearLayout ll_item;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            context = itemView.getContext();
            AccountNumber = itemView.findViewById(R.id.AccountNumber);
            Nickname = itemView.findViewById(R.id.Nickname);
            Already = itemView.findViewById(R.id.Already);
            LatelyTime = itemView.findViewById(R.id.LatelyTime);
            totalTime = itemView.findViewById(R.id.totalTime);
            delete = itemView.findViewById(R.id.delete);
            ll_item = itemView.findViewById(R.id.ll_item);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Clears the list and notifies first, so the rows vanish at once, then fetches all students
     * and appends them. A null body or null list returns early and leaves the list empty, and so
     * does a failed request.
     */
    public void initData(Context context){
        if (data!=null){
            data.clear();
            notifyDataSetChanged();
        }
        HttpUtils.create(context).create(UserApi.class).studentAll().enqueue(new Callback<AllStudentBean>() {
            @Override
            public void onResponse(Call<AllStudentBean> call, Response<AllStudentBean> response) {
                if (response.body() == null || response.body().getList() == null) {
                    return;
                }
                // Appends into the list emptied above, then redraws all rows.
                data.addAll(response.body().getList());
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<AllStudentBean> call, Throwable t) {

            }
        });
    }
}
