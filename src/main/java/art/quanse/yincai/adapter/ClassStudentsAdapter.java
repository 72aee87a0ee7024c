/*
 * Binds a list of student records to rows of a RecyclerView. Each row shows the name, a
 * speaking-queue badge and five status icons, and each icon shows a blue or grey image chosen from
 * one boolean of the record. The adapter keeps the list reference passed to its constructor, so
 * the owner's edits to that list appear after a notify call. Four optional listener fields receive
 * taps on the delete, speech, up/down and board areas, and each reports the row's layout position
 * at tap time. A tap with no listener set does nothing, and the video and audio areas get no click
 * handler here.
 */
package art.quanse.yincai.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import art.quanse.yincai.R;
import art.quanse.yincai.api.bean.BigStudentsBean;

import java.util.ArrayList;

public class ClassStudentsAdapter extends RecyclerView.Adapter<ClassStudentsAdapter.MyViewHolder> {

    /**
     * The caller's list object itself, read directly by every bind and by getItemCount, so it must
     * not be null when the RecyclerView first asks for a count.
     */
    private ArrayList<BigStudentsBean.BeanBean> data = null;
    private OnItemDeleteClickListener mOnItemDeleteClickListener = null;
    private OnItemSpeechClickListener mOnItemSpeechClickListener = null;
    private OnItemUpDownClickListener mOnItemUpDownClickListener = null;
    private OnItemBoardClickListener mOnItemBoardClickListener = null;

    /**
     * Scratch copies of the flags of the row being bound. Each bind overwrites them before reading
     * them, so no state carries over from one row to the next.
     */
    private boolean upDown,isSpeech,isBoard;

    public ClassStudentsAdapter(ArrayList<BigStudentsBean.BeanBean> data) {
        this.data = data;
    }


    /**
     * Every callback receives the tapped view and the holder's layout position at the moment of
     * the tap, not the position captured when the row was bound.
     */
    public interface OnItemDeleteClickListener {
        void onItemDeleteClick(View view, int i);
    }
    public interface OnItemSpeechClickListener {
        void onItemSpeechClick(View view, int i);
    }
    public interface OnItemUpDownClickListener {
        void onItemUpDownClick(View view, int i);
    }
    public interface OnItemBoardClickListener {
        void onItemBoardClick(View view, int i);
    }

    public void setOnItemDeleteClickListener(OnItemDeleteClickListener listener) {
        this.mOnItemDeleteClickListener = listener;
    }
    public void setOnItemSpeechClickListener(OnItemSpeechClickListener listener){
        this.mOnItemSpeechClickListener = listener;
    }
    public void setOnItemUpDownClickListener(OnItemUpDownClickListener listener){
        this.mOnItemUpDownClickListener = listener;
    }
    public void setOnItemBoardClickListener(OnItemBoardClickListener listener){
        this.mOnItemBoardClickListener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_students_class_recycview, viewGroup, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(MyViewHolder viewHolder, int i) {
        // Stores the bind position on the row view, though none of the listeners in this class
        // read it back.
        viewHolder.itemView.setTag(i);
        // Even and odd positions get two different backgrounds. The colour is set on every bind
        // because a recycled holder would otherwise keep the previous row's background.
        if(i%2==0){
            viewHolder.ll_item.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }else{
            viewHolder.ll_item.setBackgroundColor(Color.parseColor("#F9F9F9"));
        }
        viewHolder.tv_name.setText(data.get(i).getStudentName());
        // Speak order 0 clears tv_answer. Order 1 is the current speaker. Higher values
        // show the queue place as order minus one, so order 3 shows 麦序2.
        if(data.get(i).getSpeakOrder()!=0){
            if(data.get(i).getSpeakOrder()==1){
                viewHolder.tv_answer.setText("正在发言...");
                viewHolder.tv_answer.setBackgroundColor(Color.parseColor("#15A5FF"));
            }else {
                viewHolder.tv_answer.setText("麦序" + (data.get(i).getSpeakOrder()-1));
                viewHolder.tv_answer.setBackgroundColor(Color.parseColor("#333333"));
            }
        }else {
            viewHolder.tv_answer.setText("");
            viewHolder.tv_answer.setBackgroundColor(Color.TRANSPARENT);
        }
        // Each icon branch sets an image in both the true and false case, so a recycled holder
        // never shows the previous row's state.
        upDown=data.get(i).isUpDown();
        if(upDown==true){
            viewHolder.iv_upDown.setBackgroundResource(R.mipmap.big_blue_updown);
        }else {
            viewHolder.iv_upDown.setBackgroundResource(R.mipmap.big_grey_updown);
        }
        // This flag works the other way round from the rest: forbidden speech true shows the grey
        // speech icon, and false shows the blue one.
        isSpeech=data.get(i).isForbiddenSpeech();
        if(isSpeech==true){
            viewHolder.iv_speech.setBackgroundResource(R.mipmap.item_grey_speech);
        }else {
            viewHolder.iv_speech.setBackgroundResource(R.mipmap.item_blue_speech);
        }
        isBoard=data.get(i).isWhiteboard();
        if(isBoard==true){
            viewHolder.iv_board.setBackgroundResource(R.mipmap.item_blue_board);
        }else {
            viewHolder.iv_board.setBackgroundResource(R.mipmap.item_grey_board);
        }
        // The video and audio icons only reflect their flags; there is no listener interface for
        // tapping them.
        if (data.get(i).isVideo()==true){
            viewHolder.iv_video.setBackgroundResource(R.mipmap.item_blue_video);
        }else {
            viewHolder.iv_video.setBackgroundResource(R.mipmap.item_grey_video);
        }
        if(data.get(i).isMicrophone()==true){
            viewHolder.iv_audio.setBackgroundResource(R.mipmap.item_blue_audio);
        }else {
            viewHolder.iv_audio.setBackgroundResource(R.mipmap.item_grey_audio);
        }


        // Click handlers are replaced on every bind. They read the listener field when clicked, so
        // a listener set after binding still gets the event, and a null field makes the tap a
        // no-op.
        viewHolder.rl_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemDeleteClickListener != null){
                    mOnItemDeleteClickListener.onItemDeleteClick(v, viewHolder.getLayoutPosition());
                }
            }
        });
        viewHolder.rl_speech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemSpeechClickListener != null){
                    mOnItemSpeechClickListener.onItemSpeechClick(v, viewHolder.getLayoutPosition());
                }
            }
        });

        viewHolder.rl_upDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemUpDownClickListener != null){
                    mOnItemUpDownClickListener.onItemUpDownClick(v, viewHolder.getLayoutPosition());
                }
            }
        });
        viewHolder.rl_board.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemBoardClickListener != null){
                    mOnItemBoardClickListener.onItemBoardClick(v, viewHolder.getLayoutPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up each child view once per created row, so later binds reuse these references instead
     * of searching the layout again. The video and audio containers are looked up but never given
     * listeners.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder{
        Context context;
        TextView tv_name;
        LinearLayout ll_item;
        TextView tv_answer;
        RelativeLayout rl_delete;
        RelativeLayout rl_speech;
        ImageView iv_speech;
        RelativeLayout rl_upDown;
        ImageView iv_upDown;
        RelativeLayout rl_board;
        ImageView iv_board;
        RelativeLayout rl_video;
        ImageView iv_video;
        RelativeLayout rl_audio;
        ImageView iv_audio;




        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            context=itemView.getContext();
            tv_name=itemView.findViewById(R.id.tv_name);
            ll_item=itemView.findViewById(R.id.ll_item);
            tv_answer=itemView.findViewById(R.id.tv_answer);
            rl_delete=itemView.findViewById(R.id.rl_delete);
            rl_speech=itemView.findViewById(R.id.rl_speech);
            iv_speech=itemView.findViewById(R.id.iv_speech);
            rl_upDown=itemView.findViewById(R.id.rl_upDown);
            iv_upDown=itemView.findViewById(R.id.iv_upDown);
            rl_board=itemView.findViewById(R.id.rl_board);
            iv_board=itemView.findViewById(R.id.iv_board);
            rl_video=itemView.findViewById(R.id.rl_video);
            iv_video=itemView.findViewById(R.id.iv_video);
            rl_audio=itemView.findViewById(R.id.rl_audio);
            iv_audio=itemView.findViewById(R.id.iv_audio);

        }
    }
}
