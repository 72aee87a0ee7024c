/*
 * Shows up to six image URLs as thumbnails, and the cell that ends the visible run carries an
 * overlay with the total image count. Each item view uses the adapter as its click listener, and
 * the position saved as the view's tag at bind time is passed to the listener set through
 * setOnItemClickListener.
 */
package art.quanse.yincai.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import art.quanse.yincai.R;
import art.quanse.yincai.util.Utils;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class SixItemImagesAdapter extends RecyclerView.Adapter<SixItemImagesAdapter.MyViewHolder>implements View.OnClickListener {

    private ArrayList<String> data = null;
    /*入口*/
    public SixItemImagesAdapter(ArrayList<String> list) {
        this.data=list;
    }

    private OnItemClickListener mOnItemClickListener = null;
    public void setOnItemClickListener(SixItemImagesAdapter.OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @NonNull
    @Override
    public SixItemImagesAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_images_recycview,viewGroup,false);
        SixItemImagesAdapter.MyViewHolder viewHolder= new SixItemImagesAdapter.MyViewHolder(view);
        view.setOnClickListener(this);
        return viewHolder;
    }

    /*加载数据*/
    @Override
    public void onBindViewHolder(SixItemImagesAdapter.MyViewHolder viewHolder, int i) {
        viewHolder.itemView.setTag(i);
        // The delete icon in the shared layout is always hidden in this adapter.
        viewHolder.iv_delete.setVisibility(View.GONE);
        // The overlay goes on the last visible cell: the final image when there are six or fewer,
        // otherwise the sixth. For 9 images, cells 0 to 5 are shown and cell 5 displays 9; for 4
        // images, cell 3 displays 4.
        if (i+1==data.size()||i+1==6){
            viewHolder.ll_number.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ll_number.setVisibility(View.GONE);
        }
        // Every cell gets the full list size, but the number is only seen where the overlay is
        // visible.
        viewHolder.tv_images_number.setText(""+data.size());
        // If a load fails, the loading_failed image is shown instead.
        Glide.with(Utils.getContext()).load(data.get(i)).error(R.mipmap.loading_failed).into(viewHolder.iv_image);
    }

    @Override
    public int getItemCount() {
        // Caps the row count at six, so images past the sixth are never bound.
        return data.size()<=6 ? data.size() : 6;
    }

    @Override
    public void onClick(View view) {
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取数据
            mOnItemClickListener.onItemClick(view, (int) view.getTag());
        }
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        Context context;
        ImageView iv_image;
        ImageView iv_delete;
        LinearLayout ll_number;
        TextView tv_images_number;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            context= itemView.getContext();
            iv_image=itemView.findViewById(R.id.iv_image);
            iv_delete=itemView.findViewById(R.id.iv_delete);
            ll_number=itemView.findViewById(R.id.ll_number);
            tv_images_number=itemView.findViewById(R.id.tv_images_number);

        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
