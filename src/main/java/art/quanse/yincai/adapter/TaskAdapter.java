/*
 * Shows one task per row in a RecyclerView: title, content, author name, avatar, a like counter, a
 * submitted/total count, the time of day from the update timestamp, and a six-column grid of the
 * task's image URLs. Each ViewHolder keeps its own image list and nested grid adapter across
 * recycling. Binding refills that list and refreshes the grid, and a tapped image opens
 * FullImageActivity. Row, delete, like and avatar taps go to four separate optional callbacks.
 */
package art.quanse.yincai.adapter;

import android.content.Context;
import android.content.Intent;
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
import art.quanse.yincai.activity.HomeTeacherActivity;
import art.quanse.yincai.api.bean.TaskTableBean;
import art.quanse.yincai.util.CircleImageTransformer;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;

import me.jessyan.autosize.AutoSize;

/**
 * Registers itself as the click listener of every row's root view, so a plain row tap reaches
 * onClick below, which reads the position tag stored during binding.
 */
public class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.MyViewHolder> implements View.OnClickListener {

    /**
     * Every bind reads this list by position, and getItemCount returns its size, so it must be
     * non-null before the RecyclerView asks for rows.
     */
    private ArrayList<TaskTableBean.ContentBean> data = null;

    public TaskAdapter(ArrayList<TaskTableBean.ContentBean> data) {
        this.data = data;
    }

    /**
     * Looks up the child views once per inflated row and keeps the row's image list and nested
     * grid adapter, so a recycled holder reuses them instead of rebuilding the grid.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_pic, iv_fabulous;
        TextView tv_name, tv_time, tv_title, tv_content, tv_fabulous, tv_number;
        RelativeLayout rl_item_images;
        LinearLayout ll_delete, ll_fabulous;
        RecyclerView rv_task_images;
        Context context;
        /**
         * Reused for the life of the holder: each bind clears it and refills it with the current
         * task's image URLs.
         */
        private ArrayList<String> myImages = new ArrayList<String>();
        private SixItemImagesAdapter sixItemImagesAdapter;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            context = itemView.getContext();
            iv_pic = (ImageView) itemView.findViewById(R.id.iv_pic);
            iv_fabulous = (ImageView) itemView.findViewById(R.id.iv_fabulous);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            ll_delete = (LinearLayout) itemView.findViewById(R.id.ll_delete);
            ll_fabulous = (LinearLayout) itemView.findViewById(R.id.ll_fabulous);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            rv_task_images = (RecyclerView) itemView.findViewById(R.id.rv_task_images);
            tv_fabulous = (TextView) itemView.findViewById(R.id.tv_fabulous);
            tv_number = (TextView) itemView.findViewById(R.id.tv_number);
            rl_item_images = (RelativeLayout) itemView.findViewById(R.id.rl_item_images);
        }


    }

    // 创建ViewHolder
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Runs AutoSize density adaptation with a 640 base width on whichever home activity
        // instance exists, so the row is inflated under the adapted density; if both exist, both
        // are adjusted in turn.
        if (HomeTeacherActivity.getInstance() != null) {
            AutoSize.autoConvertDensity(HomeTeacherActivity.getInstance(), 640, true);
        }

        if (HomeActivity.getInstance() != null) {
            AutoSize.autoConvertDensity(HomeActivity.getInstance(), 640, true);
        }
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_task_recycview, viewGroup, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        // The root view gets the adapter as its listener; the position comes from the tag set in
        // onBindViewHolder, not from this holder.
        view.setOnClickListener(this);
        return viewHolder;
    }

    // 绑定View
    @Override
    public void onBindViewHolder(final MyViewHolder viewHolder, final int i) {

        // Applies the same density adaptation again before each bind, not only when the holder is
        // created.
        if (HomeTeacherActivity.getInstance() != null) {
            AutoSize.autoConvertDensity(HomeTeacherActivity.getInstance(), 640, true);
        }

        if (HomeActivity.getInstance() != null) {
            AutoSize.autoConvertDensity(HomeActivity.getInstance(), 640, true);
        }
        // Stores the bound index on the root view so onClick can report it, e.g. the row bound at
        // index 3 reports 3.
        viewHolder.itemView.setTag(i);

        // Position is read with getLayoutPosition when the tap happens, rather than from the
        // captured i, so the callback gets the row's current layout position.
        viewHolder.ll_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemDeleteClickListener != null) {
                    mOnItemDeleteClickListener.onItemDeleteClick(view, viewHolder.getLayoutPosition());
                }
            }
        });

        viewHolder.iv_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemHeadClickListener != null) {
                    mOnItemHeadClickListener.onItemHeadClick(view, viewHolder.getLayoutPosition());
                }
            }
        });


        viewHolder.tv_title.setText(data.get(i).getTitle());
        viewHolder.tv_content.setText(data.get(i).getContent());
        viewHolder.tv_name.setText(data.get(i).getUserName());

        // Picks text and icon from the liked flag: with 12 likes, an unliked task shows "赞一下(12)"
        // with the plain icon, and a liked one shows "已点赞(12)" with the red icon.
        if (data.get(i).getAdmired() == false) {
            viewHolder.tv_fabulous.setText("赞一下(" + data.get(i).getAdmire() + ")");
            viewHolder.iv_fabulous.setBackgroundResource(R.mipmap.fabulous);
        } else {
            viewHolder.tv_fabulous.setText("已点赞(" + data.get(i).getAdmire() + ")");
            viewHolder.iv_fabulous.setBackgroundResource(R.mipmap.red_fabulous);
        }

        // A null total is shown as 0, so 3 submissions with no amount reads "3/0" instead of
        // "3/null".
        if (data.get(i).getAmount() == null) {
            viewHolder.tv_number.setText(data.get(i).getSubmitNumber() + "/" + 0);
        } else {
            viewHolder.tv_number.setText(data.get(i).getSubmitNumber() + "/" + data.get(i).getAmount());
        }

        String updateTime = data.get(i).getUpdateTime();
        // Takes characters 11 to 15, which is HH:mm in a yyyy-MM-ddTHH:mm:ss value; a string
        // shorter than 16 characters makes substring throw.
        viewHolder.tv_time.setText(updateTime.substring(11, 16));

        Picasso.with(viewHolder.context)
                .load(data.get(i).getProfileUrl())
                .placeholder(R.mipmap.touxiang)
                .transform(new CircleImageTransformer())
                .error(R.mipmap.touxiang)
                .into(viewHolder.iv_pic);

        // Cleared first so a recycled holder does not keep showing the previous task's images when
        // the new task has fewer or none.
        viewHolder.myImages.clear();
        //九宫格
        String url = data.get(i).getUrl();
        if (url != null) {
            // Splits the comma-joined URL field, e.g. "a.jpg,b.jpg" becomes two grid entries; a
            // null field leaves the list empty.
            ArrayList<String> list = new ArrayList<String>(Arrays.asList(url.split(",")));
            viewHolder.myImages.addAll(list);
        }

        // The first bind of a holder sets up a six-column vertical grid with no item animations
        // and an adapter built on myImages; later binds only notify that existing adapter after
        // myImages was refilled.
        if (viewHolder.sixItemImagesAdapter == null) {
            viewHolder.rv_task_images.setItemAnimator(null);
            viewHolder.rv_task_images.setLayoutManager(new GridLayoutManager(viewHolder.context, 6, GridLayoutManager.VERTICAL, false));
            viewHolder.sixItemImagesAdapter = new SixItemImagesAdapter(viewHolder.myImages);
            viewHolder.rv_task_images.setAdapter(viewHolder.sixItemImagesAdapter);

        } else {
            viewHolder.sixItemImagesAdapter.notifyDataSetChanged();
        }

        // Hides the image area entirely when the task has no images, so empty rows take no grid
        // space.
        if (viewHolder.myImages.size() > 0) {
            viewHolder.rl_item_images.setVisibility(View.VISIBLE);
        } else {
            viewHolder.rl_item_images.setVisibility(View.GONE);
        }

        // Replaced on every bind so the tap reads this holder's current myImages; the URL at the
        // tapped index is passed to FullImageActivity as the "path" extra.
        viewHolder.sixItemImagesAdapter.setOnItemClickListener(new SixItemImagesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                Intent intent = new Intent(viewHolder.context, FullImageActivity.class);
                intent.putExtra("path", viewHolder.myImages.get(i));//传递地址
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                viewHolder.context.startActivity(intent);
            }
        });

        // The like area reports the row's layout position at tap time; the like state is only
        // redrawn when this row is bound again.
        viewHolder.ll_fabulous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemFabulousClickListener != null) {
                    mOnItemFabulousClickListener.onItemFabulousClick(view, viewHolder.getLayoutPosition());
                }
            }
        });

    }

    // 获取数据的数量
    @Override
    public int getItemCount() {
        // One row per task in data.
        return data.size();
    }


    // 自定义事件监听
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemDeleteClickListener {
        void onItemDeleteClick(View view, int position);
    }

    public interface OnItemFabulousClickListener {
        void onItemFabulousClick(View view, int position);
    }

    public interface OnItemHeadClickListener {
        void onItemHeadClick(View view, int position);
    }

    /**
     * All four callbacks start as null, and every tap handler checks for null, so a tap with no
     * callback set does nothing.
     */
    private OnItemClickListener mOnItemClickListener = null;

    private OnItemDeleteClickListener mOnItemDeleteClickListener = null;

    private OnItemFabulousClickListener mOnItemFabulousClickListener = null;

    private OnItemHeadClickListener mOnItemHeadClickListener = null;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setOnItemDeleteClickListener(OnItemDeleteClickListener listener) {
        this.mOnItemDeleteClickListener = listener;
    }

    public void setOnItemFabulousClickListener(OnItemFabulousClickListener listener) {
        this.mOnItemFabulousClickListener = listener;
    }

    public void setOnItemHeadClickListener(OnItemHeadClickListener listener) {
        this.mOnItemHeadClickListener = listener;
    }

    // 重写ItemClick方法
    @Override
    public void onClick(View v) {
        // The tag is unboxed as an int, so it relies on onBindViewHolder having set an Integer tag
        // on the root view.
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(v, (int) v.getTag());
        }
    }


}
