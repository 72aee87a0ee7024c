/*
 * Renders a student's task feed: each row shows a title, content, author name, posting time, a
 * circular avatar loaded with Picasso, a like button with its count, a submit/review button and a
 * six-column grid of attached images in a nested SixItemImagesAdapter. Taps on the whole row,
 * avatar, like and submit go out through four optional listeners, while image taps open
 * FullImageActivity directly. Each holder owns its image list and nested adapter, which are
 * created once and refilled on every bind. The data list is held by reference, so the caller must
 * notify the adapter after changing it.
 */
package art.quanse.yincai.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import art.quanse.yincai.R;
import art.quanse.yincai.activity.FullImageActivity;
import art.quanse.yincai.activity.HomeActivity;
import art.quanse.yincai.api.bean.TaskTableBean;
import art.quanse.yincai.util.CircleImageTransformer;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;

import me.jessyan.autosize.AutoSize;

public class StudentTaskAdapter extends RecyclerView.Adapter<StudentTaskAdapter.MyViewHolder> implements View.OnClickListener {
    private ArrayList<TaskTableBean.ContentBean> data = null;
    /**
     * Each listener is optional; while one is null, its tap does nothing.
     */
    private StudentTaskAdapter.OnItemClickListener mOnItemClickListener = null;
    private StudentTaskAdapter.OnItemFabulousClickListener mOnItemFabulousClickListener = null;
    private StudentTaskAdapter.OnItemSubmitClickListener mOnItemSubmitClickListener = null;
    private StudentTaskAdapter.OnItemHeadClickListener mOnItemHeadClickListener = null;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemFabulousClickListener {
        void onItemFabulousClick(View view, int position);
    }

    public interface OnItemSubmitClickListener {
        void onItemSubmitClick(View view, int position, String submitText);
    }

    public interface OnItemHeadClickListener {
        void onItemHeadClick(View view, int position);
    }

    public StudentTaskAdapter(ArrayList<TaskTableBean.ContentBean> data) {
        this.data = data;
    }

    public void setOnItemClickListener(StudentTaskAdapter.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemFabulousClickListener(StudentTaskAdapter.OnItemFabulousClickListener listener) {
        mOnItemFabulousClickListener = listener;
    }

    public void setOnItemSubmitClickListener(StudentTaskAdapter.OnItemSubmitClickListener listener) {
        mOnItemSubmitClickListener = listener;
    }

    public void setOnItemHeadClickListener(StudentTaskAdapter.OnItemHeadClickListener listener) {
        mOnItemHeadClickListener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Re-applies AutoSize density conversion against the HomeActivity instance, skipped when
        // none exists; binding repeats it.
        if (HomeActivity.getInstance() != null) {
            AutoSize.autoConvertDensity(HomeActivity.getInstance(), 640, true);
        }
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_student_task_recycview, viewGroup, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        // One shared handler serves whole-row taps for every row; it recovers the row index from
        // the tag written in onBindViewHolder.
        view.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder viewHolder, final int i) {
        if (HomeActivity.getInstance() != null) {
            AutoSize.autoConvertDensity(HomeActivity.getInstance(), 640, true);
        }
        // Stores the bound index for onClick to read back; it changes only when the row is
        // rebound.
        viewHolder.itemView.setTag(i);
        viewHolder.tv_title.setText(data.get(i).getTitle());
        viewHolder.tv_content.setText(data.get(i).getContent());
        viewHolder.tv_name.setText(data.get(i).getUserName());
        // An unliked row shows the prompt label with the plain icon, and a liked row the done
        // label with the red icon. Both labels end with the count in parentheses, so a count of 3
        // gives "(3)".
        if (data.get(i).getAdmired() == false) {
            viewHolder.tv_fabulous.setText("赞一下" + "(" + data.get(i).getAdmire() + ")");
            viewHolder.iv_fabulous.setBackgroundResource(R.mipmap.fabulous);
        } else {
            viewHolder.tv_fabulous.setText("已点赞" + "(" + data.get(i).getAdmire() + ")");
            viewHolder.iv_fabulous.setBackgroundResource(R.mipmap.red_fabulous);
        }
        viewHolder.iv_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemHeadClickListener != null) {
                    mOnItemHeadClickListener.onItemHeadClick(view, viewHolder.getLayoutPosition());
                }
            }
        });
        String time = data.get(i).getUpdateTime();
        // Keeps characters 11 to 15, which for a timestamp shaped like yyyy-MM-ddTHH:mm:ss is the
        // HH:mm part. A value shorter than 16 characters throws StringIndexOutOfBoundsException,
        // and a null one throws NullPointerException.
        viewHolder.tv_time.setText(time.substring(11, 16));
        Picasso.with(viewHolder.context)
                .load(data.get(i).getProfileUrl())
                .placeholder(R.mipmap.touxiang)  //默认显示
                .transform(new CircleImageTransformer())  //图片变形圆形
                .error(R.mipmap.touxiang)  //图片加载失败显示
                .into(viewHolder.iv_pic);

        // The holder's list is cleared and refilled in place rather than replaced, because the
        // nested adapter was built with this same list object. Without the clear, a recycled
        // holder would keep the previous row's images.
        if (viewHolder.myImages.size() > 0) {
            viewHolder.myImages.clear();
        }
        String imagePaths = data.get(i).getUrl();
        if (imagePaths != null) {
            // Splits the comma-separated URL string, so "a.jpg,b.jpg" gives two entries. A null
            // string leaves the list empty, which hides the image panel below.
            ArrayList imagePathsList = new ArrayList<String>(Arrays.asList(imagePaths.split(",")));
            viewHolder.myImages.addAll(imagePathsList);
        }
        // The nested grid is set up only on a holder's first bind, with six columns and item
        // animations off. Later binds just tell the existing nested adapter that its list changed.
        if (viewHolder.sixItemImagesAdapter == null) {
            viewHolder.rv_task_images.setItemAnimator(null);
            viewHolder.rv_task_images.setLayoutManager(new GridLayoutManager(viewHolder.context, 6, GridLayoutManager.VERTICAL, false));
            viewHolder.sixItemImagesAdapter = new SixItemImagesAdapter(viewHolder.myImages);
            viewHolder.rv_task_images.setAdapter(viewHolder.sixItemImagesAdapter);
        } else {
            viewHolder.sixItemImagesAdapter.notifyDataSetChanged();
        }
        //判断是否隐藏图片显示
        if (viewHolder.myImages.size() > 0) {
            viewHolder.rl_item_images.setVisibility(View.VISIBLE);
        } else {
            viewHolder.rl_item_images.setVisibility(View.GONE);
        }
        //图片点击事件
        viewHolder.sixItemImagesAdapter.setOnItemClickListener(new SixItemImagesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(viewHolder.context, FullImageActivity.class);
                intent.putExtra("path", viewHolder.myImages.get(position));
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                viewHolder.context.startActivity(intent);
            }
        });
        viewHolder.ll_fabulous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemFabulousClickListener != null) {
                    mOnItemFabulousClickListener.onItemFabulousClick(view, viewHolder.getLayoutPosition());
                }
            }
        });
        // Label priority: a row that is not submitted gets the red submit prompt, and a submitted
        // row gets the grey waiting label. A true comment status overrides either one with the red
        // view-review label, because it is checked last.
        if (data.get(i).getSubmissionStatus()) {
            viewHolder.tv_submit.setText("等待老师点评");
            viewHolder.tv_submit.setTextColor(Color.parseColor("#666666"));
        } else {
            viewHolder.tv_submit.setText("去提交作业");
            viewHolder.tv_submit.setTextColor(Color.parseColor("#EF1E1E"));
        }
        if (data.get(i).getCommentStatus()) {
            viewHolder.tv_submit.setText("查看点评");
            viewHolder.tv_submit.setTextColor(Color.parseColor("#EF1E1E"));
        }
        viewHolder.tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemSubmitClickListener != null) {
                    // Passes the label text as currently shown, so the listener can tell which of
                    // the three states the row is in by comparing strings.
                    mOnItemSubmitClickListener.onItemSubmitClick(view, viewHolder.getLayoutPosition(), viewHolder.tv_submit.getText().toString());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onClick(View view) {
        if (mOnItemClickListener != null) {
            // Unboxes the index stored through setTag at bind time; this is not the live layout
            // position.
            mOnItemClickListener.onItemClick(view, (int) view.getTag());
        }
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        Context context;
        TextView tv_title, tv_content, tv_time, tv_name, tv_fabulous, tv_submit;
        ImageView iv_pic;
        ImageView iv_fabulous;
        LinearLayout ll_fabulous;
        /**
         * Image URLs for the row this holder shows. The list outlives single binds and is reused
         * as the nested adapter's data.
         */
        private ArrayList<String> myImages = new ArrayList<>();
        /**
         * Null until the holder's first bind creates it.
         */
        private SixItemImagesAdapter sixItemImagesAdapter;
        RecyclerView rv_task_images;
        RelativeLayout rl_item_images;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            context = itemView.getContext();
            iv_pic = itemView.findViewById(R.id.iv_pic);
            iv_fabulous = itemView.findViewById(R.id.iv_fabulous);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_time = itemView.findViewById(R.id.tv_time);
            ll_fabulous = itemView.findViewById(R.id.ll_fabulous);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_content = itemView.findViewById(R.id.tv_content);
            rv_task_images = itemView.findViewById(R.id.rv_task_images);
            tv_fabulous = itemView.findViewById(R.id.tv_fabulous);
            tv_submit = itemView.findViewById(R.id.tv_submit);
            rl_item_images = itemView.findViewById(R.id.rl_item_images);
        }
    }
}
