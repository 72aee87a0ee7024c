/*
 * Adapts a list of strings to a BaseAdapter for list-style views, one text row per entry, reusing
 * rows through a holder stored in the view tag.
 */
package art.quanse.yincai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import art.quanse.yincai.R;

import java.util.List;

/**
 * Rows of the grade and subject drop-downs (ListPopupWindow): one text per entry. The caller's
 * item click reads the same list by position.
 */
public class MyPopupWindowAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> data;

    public MyPopupWindowAdapter(Context context, List<String> data) {
        this.mContext = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so an entry's id changes whenever entries before it are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its TextView cached in the tag only when no recycled view is
        // offered; otherwise the cached holder is reused and findViewById is skipped.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_popup_window, parent, false);
            holder = new ViewHolder();
            holder.tv_item = convertView.findViewById(R.id.tv_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Text is set on both paths so a recycled row always shows the entry for its current
        // position.
        holder.tv_item.setText(data.get(position));
        return convertView;
    }

    static class ViewHolder {
        TextView tv_item;
    }
}
