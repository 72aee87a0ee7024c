/*
 * Binds a list of app entries to rows showing a QR code image, a name, a platform label, an
 * introduction and a use button that opens a WeChat mini program. Before creating and before
 * binding rows, it re-applies AutoSize density adaptation to the HomeMechanismActivity instance
 * when one is returned. Row clicks go through the adapter's own onClick, which reads the position
 * tag set at bind time and forwards it to the listener. The use button gets its own listener on
 * each bind.
 */
package art.quanse.yincai.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import art.quanse.yincai.R;
import art.quanse.yincai.activity.HomeMechanismActivity;
import art.quanse.yincai.api.bean.AppBean;

import com.bumptech.glide.Glide;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;

import me.jessyan.autosize.AutoSize;

public class ShopAdapter extends RecyclerView.Adapter<ShopAdapter.MyViewHolder> implements View.OnClickListener {
    private ArrayList<AppBean> data = null;

    public ShopAdapter(ArrayList<AppBean> data) {
        this.data = data;
    }

    private ShopAdapter.OnItemClickListener mOnItemClickListener = null;

    public void setOnItemClickListener(ShopAdapter.OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @NonNull
    @Override
    public ShopAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Uses a design size of 640 measured on width; when getInstance returns null the step is
        // skipped and the current density is left as it is.
        if (HomeMechanismActivity.getInstance() != null) {
            AutoSize.autoConvertDensity(HomeMechanismActivity.getInstance(), 640, true);
        }
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_shop_recycview, viewGroup, false);
        ShopAdapter.MyViewHolder viewHolder = new ShopAdapter.MyViewHolder(view);
        view.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ShopAdapter.MyViewHolder viewHolder, int i) {
        if (HomeMechanismActivity.getInstance() != null) {
            AutoSize.autoConvertDensity(HomeMechanismActivity.getInstance(), 640, true);
        }
        viewHolder.itemView.setTag(i);
        // Glide loads the entry's QR code value into the image view, tied to the row's context.
        Glide.with(viewHolder.context).load(data.get(i).getAppQRCode()).into(viewHolder.iv_appQRCode);
        viewHolder.tv_appName.setText(data.get(i).getAppName());
        // Only the exact value DY gets the first label and hides the use button; any other
        // platform value is treated as a mini program and shows the button. Both branches set
        // visibility because holders are recycled.
        if (data.get(i).getAppPlatform().equals("DY")) {
            viewHolder.tv_appPlatform.setText("抖音账户");
            viewHolder.btn_use.setVisibility(View.GONE);
        } else {
            viewHolder.tv_appPlatform.setText("微信小程序");
            viewHolder.btn_use.setVisibility(View.VISIBLE);
        }

        viewHolder.tv_appIntroduce.setText("简介：" + data.get(i).getAppIntroduce());

        // A new listener is set on each bind, replacing the one left from the holder's previous
        // item.
        viewHolder.btn_use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IWXAPI api = WXAPIFactory.createWXAPI(view.getContext(), "YOUR_WECHAT_APP_ID");//填写自己的AppId
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                // The item is looked up by the holder's layout position at click time, not by the
                // index bound earlier, and its original id names the mini program to open.
                req.userName = data.get(viewHolder.getLayoutPosition()).getOriginalId();  // 填小程序原始id
                // Requests the release build of the mini program.
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
                api.sendReq(req);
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
            //注意这里使用getTag方法获取数据
            mOnItemClickListener.onItemClick(view, (int) view.getTag());
        }
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        Context context;
        ImageView iv_appQRCode;
        TextView tv_appName;
        TextView tv_appPlatform;
        TextView tv_appIntroduce;
        Button btn_use;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            context = itemView.getContext();
            iv_appQRCode = itemView.findViewById(R.id.iv_appQRCode);
            tv_appName = itemView.findViewById(R.id.tv_appName);
            tv_appPlatform = itemView.findViewById(R.id.tv_appPlatform);
            tv_appIntroduce = itemView.findViewById(R.id.tv_appIntroduce);
            btn_use = itemView.findViewById(R.id.btn_use);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
