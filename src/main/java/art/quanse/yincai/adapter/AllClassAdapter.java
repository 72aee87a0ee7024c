/*
 * Shows classes as rows holding a round teacher avatar, the class name, the class number, and a
 * copy button that puts the number on the clipboard. Before inflating and before binding, it
 * reruns AutoSize density conversion with a 640 design width on whichever of HomeTeacherActivity
 * and HomeActivity has a current instance. Row taps go through the adapter's own onClick, which
 * reads the position tag set at bind time and forwards it to OnItemClickListener. Listeners are
 * optional and are stored through their setters.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.activity.HomeActivity;
import art.quanse.yincai.activity.HomeTeacherActivity;
import art.quanse.yincai.api.bean.ClassTableBean;
import art.quanse.yincai.util.CircleImageTransformer;
import art.quanse.yincai.util.Utils;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import me.jessyan.autosize.AutoSize;

public class AllClassAdapter extends RecyclerView.Adapter<AllClassAdapter.MyViewHolder> implements View.OnClickListener {

    private ArrayList<ClassTableBean.ContentBean> data = null;
    private OnItemClickListener mOnItemClickListener = null;
    /**
     * Stored by its setter, and the click paths shown here do not call it.
     */
    private OnItemArrangementClickListener mOnItemArrangementClickListener = null;
    private OnItemManageClickListener mOnItemManageClickListener = null;

    public AllClassAdapter(ArrayList<ClassTableBean.ContentBean> data) {
        this.data = data;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setOnItemArrangementClickListener(OnItemArrangementClickListener listener) {
        this.mOnItemArrangementClickListener = listener;
    }

    public void setOnItemManageClickListener(OnItemManageClickListener listener) {
        this.mOnItemManageClickListener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The two checks are independent, so when both instances exist the conversion runs on
        // each, with HomeActivity last. Passing true bases the density on screen width, treating
        // that width as 640 units.
        if (HomeTeacherActivity.getInstance() != null) {
            AutoSize.autoConvertDensity(HomeTeacherActivity.getInstance(), 640, true);
        }
        if (HomeActivity.getInstance() != null) {
            AutoSize.autoConvertDensity(HomeActivity.getInstance(), 640, true);
        }
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_all_class_recycview, viewGroup, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        view.setOnClickListener(this);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder viewHolder, int position) {
        // The conversion is repeated at bind time, so the row's dimensions are converted at the
        // 640 width when each row is filled as well as when it is created.
        if (HomeTeacherActivity.getInstance() != null) {
            AutoSize.autoConvertDensity(HomeTeacherActivity.getInstance(), 640, true);
        }
        if (HomeActivity.getInstance() != null) {
            AutoSize.autoConvertDensity(HomeActivity.getInstance(), 640, true);
        }
        viewHolder.itemView.setTag(position);
        // Picasso loads the avatar asynchronously, shows touxiang while loading and on error, and
        // crops the image round with CircleImageTransformer.
        Picasso.with(Utils.getContext())
                .load(data.get(position).getTeacherUrl())
                .placeholder(R.mipmap.touxiang)
                .transform(new CircleImageTransformer())
                .error(R.mipmap.touxiang)
                .into(viewHolder.iv_pic);

        viewHolder.tv_name.setText(data.get(position).getClassName());
        viewHolder.tv_number.setText(data.get(position).getClassNumber());

        // A new copy listener is set on each bind and reads tv_number at click time, so it copies
        // the number of whichever row the holder currently shows.
        viewHolder.rl_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) viewHolder.context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("mobile", viewHolder.tv_number.getText().toString());
                // setPrimaryClip replaces whatever the clipboard held with this plain-text clip of
                // the displayed number.
                clipboard.setPrimaryClip(clip);
                Toast.makeText(viewHolder.context, "复制成功", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            // The Integer tag set in onBindViewHolder identifies the tapped row, and the cast
            // unboxes it.
            mOnItemClickListener.onItemClick(v, (int)v.getTag());
        }
    }

    public interface OnItemClickListener{
        void onItemClick(View view, int position);
    }
    public interface OnItemArrangementClickListener{
        void onItemArrangementClick(View view, int position);
    }
    public interface OnItemManageClickListener{
        void onItemManageClick(View view, int position);
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * The context of the inflated row, used to get the clipboard service and to show the
         * toast.
         */
        Context context;
        ImageView iv_pic;
        TextView tv_name;
        TextView tv_number;
        RelativeLayout rl_copy;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            context = itemView.getContext();
            iv_pic = itemView.findViewById(R.id.iv_pic);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_number = itemView.findViewById(R.id.tv_number);
            rl_copy = itemView.findViewById(R.id.rl_copy);
        }
    }
}
