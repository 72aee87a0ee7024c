/*
 * Shows courseware entries as a list of checkable rows. It can download the checked ones to
 * external storage, or delete them from the list and ask the server to delete them. The identity
 * string picks the backing list: only the exact value "org" makes the code use bean, and any other
 * value, including the default "teacher", uses data. A parallel Boolean list holds one checked
 * flag per row, indexed like the active list, and the constructors, addData, deleteAllData and the
 * removal loops keep its length matched. Downloads run on one new thread per checked row and
 * report through the courseware activity's handler, while deletions send asynchronous requests and
 * show a toast on success.
 */
package art.quanse.yincai.adapter;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.activity.CoursewareUrlsActivity;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.api.bean.IndexBean;
import art.quanse.yincai.api.bean.TimeTableDetailsBean;
import art.quanse.yincai.api.from.DeleteCoursewearForm;
import art.quanse.yincai.util.Utils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CoursewareUrlsAdapter extends RecyclerView.Adapter<CoursewareUrlsAdapter.MyViewHolder> implements View.OnClickListener {

    /**
     * Backing list for every identity except "org". It is held by reference, so removals in
     * deletingData also change the caller's list.
     */
    private List<IndexBean.TableBean.ContentBean.CoursewareUrl> data = null;
    /**
     * Backing list used only when identity is "org".
     */
    private List<TimeTableDetailsBean.CoursewareUrl> bean = null;
    /**
     * Checked state per row: entry i belongs to item i of whichever list identity selects.
     */
    private List<Boolean> booleanlist=new ArrayList<Boolean>();
    private String identity="";


    private OnItemClickListener mOnItemClickListener = null;

    public interface OnItemClickListener {
        void onItemClick(View view, int i);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Fixes identity to "teacher", so every later branch uses data, and adds one unchecked flag
     * per item.
     */
    public CoursewareUrlsAdapter(List<IndexBean.TableBean.ContentBean.CoursewareUrl> data) {
        this.identity="teacher";
        this.data = data;
        for (int i=0;i<data.size();i++){
            booleanlist.add(false);
        }
    }

    /**
     * The org argument becomes identity as given, and the comparisons elsewhere use equals, so
     * "org" must match exactly, including case.
     */
    public  CoursewareUrlsAdapter(List<TimeTableDetailsBean.CoursewareUrl> data,String org){
        this.identity=org;
        this.bean=data;
        for (int i=0;i<data.size();i++){
            booleanlist.add(false);
        }
    }


    /**
     * Appends to data and adds one unchecked flag per new item so positions and flags stay
     * aligned. For example, 3 items plus 2 new ones give 5 flags, the last two false.
     */
    public void addData(List<IndexBean.TableBean.ContentBean.CoursewareUrl> strings) {
        data.addAll(strings);
        for (int i=0;i<strings.size();i++){
            booleanlist.add(false);
        }
        notifyDataSetChanged();

    }

    /**
     * Overwrites each flag in place without a notify call. selectAll and unSelectAll refresh the
     * rows after calling it so the checkboxes match.
     */
    public void initCheck(boolean isBoolean){
        if (identity.equals("org")){
            for (int i=0;i<bean.size();i++){
                booleanlist.set(i,isBoolean);
            }
        }else{
            for (int i=0;i<data.size();i++){
                booleanlist.set(i,isBoolean);
            }
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_courseware_urls_recycview, viewGroup, false);
        MyViewHolder viewHolder = new MyViewHolder(v);
        // One shared handler for all rows. onClick gets the position from the view tag that each
        // bind sets.
        v.setOnClickListener(this);

        return viewHolder;
    }




    @Override
    public void onBindViewHolder(MyViewHolder viewHolder, final int i) {
        viewHolder.itemView.setTag(i);
        if (identity.equals("org")){
            viewHolder.tv_name.setText(bean.get(i).getName());
        }else{
            viewHolder.tv_name.setText(data.get(i).getName());
        }

        // Tapping the name toggles the flag from the checkbox's current state. setChecked then
        // fires the change listener, which stores the same value again.
        viewHolder.tv_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                booleanlist.set(i,!viewHolder.cb_select.isChecked());
                viewHolder.cb_select.setChecked(booleanlist.get(i));
            }
        });


        // The listener is replaced before the setChecked call below. When the stored state is
        // applied to a recycled checkbox, the change event writes this row's own index rather than
        // the index of the row the holder showed before.
        viewHolder.cb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                booleanlist.set(i,isChecked);
            }
        });

        // Pushes the stored flag onto the checkbox, which may still show another row's state after
        // recycling.
        viewHolder.cb_select.setChecked(booleanlist.get(i));


    }

    /**
     * Empties data and the flag list together so both counts drop to zero, then redraws.
     */
    public void deleteAllData() {
        data.clear();
        booleanlist.clear();
        notifyDataSetChanged();
    }

    /**
     * Starts one background thread per checked row so network and file work stay off the calling
     * thread. The try covers only creating and starting the thread, so failures inside download
     * are reported through the handler, not by this toast.
     */
    public void saveData(final Context context) {
        if (identity.equals("org")){
            for (int i=0;i<bean.size();i++){
                // The null check guards the unboxing. Only a true flag marks the row for download.
                if(booleanlist.get(i)!=null&&booleanlist.get(i)){
                    // A copy of the loop index, because the anonymous Runnable can capture only
                    // effectively final locals.
                    final int finalI = i;
                    try {
                        new Thread(new Runnable() {
                            public void run() {
                                download(context,bean.get(finalI).getLinkUrl(), "YinCai/Courseware", bean.get(finalI).getName());
                            }
                        }).start();
                    }catch (Exception e){
                        Toast.makeText(context, "下载失败", Toast.LENGTH_LONG).show();
                    }
                }
            }

        }else {
            for (int i=0;i<data.size();i++){
                if(booleanlist.get(i)!=null&&booleanlist.get(i)){
                    final int finalI = i;
                    try {
                        new Thread(new Runnable() {
                            public void run() {
                                download(context, data.get(finalI).getLinkUrl(), "YinCai/Courseware", data.get(finalI).getName());
                            }
                        }).start();
                    }catch (Exception e){
                        Toast.makeText(context, "下载失败", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

    }

   /**
    * Saves url to external storage under path/name. It sends handler message 19 after a full
    * write, 20 when the file already exists and nothing is fetched, and 21 on any exception,
    * including a rejected name.
    */
   private void download(Context context, String url, String path,String name) {
        File file ;
      String fileName=null;
        InputStream is = null;
        OutputStream os = null;
        try {
            // The target path is built and checked first, so a bad name or an existing file is
            // handled before any network connection opens.
            String fileName2 = Environment.getExternalStorageDirectory() + "/" + path+"/" + name;
            // A name such as "../x" resolves outside the courseware folder and fails this check.
            // The thrown IOException lands in the catch below, which sends message 21.
            if (!isInsideDir(new File(Environment.getExternalStorageDirectory() + "/" + path), new File(fileName2))) {
                throw new IOException("Invalid file name: " + name);
            }
            Boolean rs=fileIsExists(fileName2);
            if (rs == false){
                URL _url = new URL(url);
                String dir;
                //打开url连接
                URLConnection conn = _url.openConnection();
                is = conn.getInputStream();
                // The trailing slash lets the file name be appended directly to the directory
                // path.
                dir = Environment.getExternalStorageDirectory() + "/" + path + "/";
                file = new File(dir);
                //目录是否存在
                if (!file.exists()) {
                    file.mkdirs();
                }
                fileName = dir + name;
                file = new File(fileName);
                //如果目标文件已经存在，则删除。产生覆盖旧文件的效果
                if (file.exists()) {
                    file.delete();
                }
                // Copies in 1024-byte chunks. read returns -1 at end of stream and may fill less
                // than the buffer, so only len bytes are written each time.
                byte[] bs = new byte[1024];
                //写入到文件（注意文件保存路径的后面一定要加上文件的名称）
                os = new FileOutputStream(fileName);

                int len;
                //开始读取
                while ((len = is.read(bs)) != -1) {
                    os.write(bs, 0, len);
                }
                //完毕，关闭所有链接
                os.close();
                is.close();
                // Sent only after both streams are closed, so the file is complete when the
                // handler runs.
                CoursewareUrlsActivity.getInstance().handler.sendEmptyMessage(19);
            }else {
                CoursewareUrlsActivity.getInstance().handler.sendEmptyMessage(20);
            }

        } catch (Exception e) {
            CoursewareUrlsActivity.getInstance().handler.sendEmptyMessage(21);
            e.printStackTrace();
        } finally {
            // Closes any stream still open after an exception skipped the closes in the try, and
            // swallows any IOException from closing.
            closeQuietly(os);
            closeQuietly(is);
        }

    }

    /**
     * Canonical paths resolve ".." segments and links before comparing. The separator added to the
     * base stops a sibling folder such as Courseware2 from counting as inside Courseware.
     */
    private static boolean isInsideDir(File dir, File target) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return target.getCanonicalPath().startsWith(base);
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Returns true only when the path exists, and treats an exception while checking as absent.
     */
    public boolean fileIsExists(String strFile) {
        try
        {
            File f=new File(strFile);
            if(!f.exists())
            {
                return false;
            }
        }
        catch (Exception e)
        {
            return false;
        }

        return true;
    }

    /**
     * Removes every checked item and its flag from the active list, and sends one delete request
     * per removed item with its courseware id and timetable id. The list changes locally whatever
     * the server replies.
     */
    public void deletingData(final Context context) {
        int y=0;
        if (identity.equals("org")){
            for (int i=0;i<bean.size();i++){
                if(booleanlist.get(i)!=null&&booleanlist.get(i)){
                    y++;
                    // Removing index i shifts the next item into i, so the i-- below makes the
                    // loop test that index again. For example, flags [true, true, false] remove
                    // both leading items in two passes at i = 0 and leave one item.
                    TimeTableDetailsBean.CoursewareUrl s = bean.remove(i);
                    booleanlist.remove(i);
                    i--;
                    DeleteCoursewearForm deleteCoursewearForm=new DeleteCoursewearForm();
                    deleteCoursewearForm.setCoursewearId(s.getId());
                    deleteCoursewearForm.setId(s.getTimeTableId());

                    // The request is asynchronous, and the toast appears only for an errcode of 0.
                    // A missing body throws inside the try, and the exception is ignored, as are
                    // network failures.
                    HttpUtils.create(Utils.getContext())
                            .create(UserApi.class)
                            .deleteCoursewearUrl(deleteCoursewearForm)
                            .enqueue(new Callback<Hs>() {
                                @Override
                                public void onResponse(Call<Hs> call, Response<Hs> response) {
                                    try {
                                        if (response.body().getErrcode()==0){
                                            Toast.makeText(context,"删除成功",Toast.LENGTH_SHORT).show();
                                        }
                                    }catch (Exception e){

                                    }

                                }

                                @Override
                                public void onFailure(Call<Hs> call, Throwable t) {

                                }
                            });


                }
            }

        }else {
            for (int i=0;i<data.size();i++){
                if(booleanlist.get(i)!=null&&booleanlist.get(i)){
                    y++;
                    IndexBean.TableBean.ContentBean.CoursewareUrl s = data.remove(i);
                    booleanlist.remove(i);
                    i--;
                    DeleteCoursewearForm deleteCoursewearForm=new DeleteCoursewearForm();
                    deleteCoursewearForm.setCoursewearId(s.getId());
                    deleteCoursewearForm.setId(s.getTimeTableId());

                    HttpUtils.create(Utils.getContext())
                            .create(UserApi.class)
                            .deleteCoursewearUrl(deleteCoursewearForm)
                            .enqueue(new Callback<Hs>() {
                                @Override
                                public void onResponse(Call<Hs> call, Response<Hs> response) {
                                    try {
                                        if (response.body().getErrcode()==0){
                                            Toast.makeText(context,"删除成功",Toast.LENGTH_SHORT).show();
                                        }
                                    }catch (Exception e){

                                    }
                                }

                                @Override
                                public void onFailure(Call<Hs> call, Throwable t) {

                                }
                            });
                }
            }
        }

        // One refresh after all removals, since positions have shifted.
        notifyDataSetChanged();

    }

    public void selectAll() {
        initCheck(true);
        notifyDataSetChanged();
    }

    public void unSelectAll() {
        initCheck(false);
        notifyDataSetChanged();
    }

    /**
     * Counts the same list that onBindViewHolder reads, chosen by the same identity test.
     */
    @Override
    public int getItemCount() {
        if (identity.equals("org")){
            return bean.size();
        }else {
            return data.size();
        }


    }

    /**
     * The position comes from the tag set during the clicked row's latest bind.
     */
    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取数据
            mOnItemClickListener.onItemClick(v,(int)v.getTag());
        }
    }

    /**
     * Keeps the checkbox and name view of one row. Their listeners are attached in
     * onBindViewHolder, not here.
     */
    public  static class MyViewHolder extends RecyclerView.ViewHolder {
        Context context;
        TextView tv_name;
        CheckBox cb_select;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            context = itemView.getContext();
            cb_select = itemView.findViewById(R.id.cb_select);
            tv_name = itemView.findViewById(R.id.tv_name);
        }
    }
}
