/*
 * Binds a list of SingleDaili agents to ListView rows. Each row is inflated from the layout
 * resource given to the constructor and shows the agent's username and a share-ratio label. A
 * recycled row is reused together with the ViewHolder kept in its tag.
 */
package com.misarel.fqb.act.list2;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.misarel.fqb.R;
import com.misarel.fqb.act.list2.json.SingleDaili;

import java.util.List;

public class DailiAdapter extends ArrayAdapter<SingleDaili> {
    /**
     * The layout resource id is kept so that getView can inflate rows from it.
     */
    private int sourceId;
    public DailiAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<SingleDaili> objects) {
        super(context, resource, objects);
        sourceId = resource;
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        SingleDaili singleDaili = getItem(position);//获取当前单个代理
        View view;
        ViewHolder viewHolder;
        if (convertView == null){
            // attachToRoot is false because the ListView adds the row itself; passing parent still
            // lets the layout's own LayoutParams apply.
            view = LayoutInflater.from(getContext()).inflate(sourceId,parent,false);
            viewHolder = new ViewHolder();
            viewHolder.tvUsername = (TextView) view.findViewById(R.id.tv_username);
            viewHolder.tvFcbl = (TextView) view.findViewById(R.id.tv_fcbl);
            // The tag set here is what the else branch reads back when this row is recycled.
            view.setTag(viewHolder);
        }else{
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.tvUsername.setText(singleDaili.getUsername());
        // The ratio is shown as a percent, so fcbl "80" becomes 分成比例：80%; a null fcbl would print
        // as "null%".
        viewHolder.tvFcbl.setText("分成比例："+singleDaili.getFcbl()+"%");
        return view;
    }

    //内部类缓存ListView子项中的控件，避免重复查找
    class ViewHolder{
        TextView tvUsername;
        TextView tvFcbl;
    }
}
