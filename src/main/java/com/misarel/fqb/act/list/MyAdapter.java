/*
 * Fills list rows from SingleData items using the layout passed to the constructor. getView
 * inflates a row only when the ListView offers no recycled view, and caches that row's TextViews
 * in a ViewHolder stored as the view's tag. On reuse it reads them back from the tag instead of
 * searching again. Each call then writes the item's fields, turning the state code into a label.
 */
package com.misarel.fqb.act.list;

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

import java.util.List;

public class MyAdapter extends ArrayAdapter<SingleData> {
    /**
     * Layout resource inflated for every new row.
     */
    private int sourceId;
    public MyAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<SingleData> objects) {
        super(context, resource, objects);
        sourceId = resource;
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        SingleData singleData = getItem(position);//获取当前单个数据
        View view;
        ViewHolder viewHolder;
        if (convertView == null){
            //若传入的复用布局为空，就使用LayoutInflater来给ListView动态加载子项布局
            view = LayoutInflater.from(getContext()).inflate(sourceId,parent,false);
            viewHolder = new ViewHolder();
            viewHolder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
            viewHolder.tvId = (TextView) view.findViewById(R.id.tv_id);
            viewHolder.tvState = (TextView) view.findViewById(R.id.tv_state);
            viewHolder.tvCreateTime = (TextView) view.findViewById(R.id.tv_createTime);
            viewHolder.tvPayAmount = (TextView) view.findViewById(R.id.tv_payAmount);
            viewHolder.tvIncome = (TextView) view.findViewById(R.id.tv_income);
            view.setTag(viewHolder);//将viewHolder存储在View中
        }else{
            view = convertView;
            //重新获取viewHolder
            viewHolder = (ViewHolder) view.getTag();
        }
        //设置ViewHolder的显示内容
        viewHolder.tvTitle.setText(singleData.getTitle());
        viewHolder.tvId.setText(singleData.getId());
        String stateCode = singleData.getState();
        String stateStr = "";
        // Codes 1 to 4 map to paid, expired, received and settled labels; any other code leaves
        // the state text empty.
        switch (stateCode){
            case "1":
                stateStr = "已付款";
                break;
            case "2":
                stateStr = "已失效";
                break;
            case "3":
                stateStr = "已收货";
                break;
            case "4":
                stateStr = "已结算";
                break;
        }
        viewHolder.tvState.setText(stateStr);
        viewHolder.tvCreateTime.setText(singleData.getCreateTime());
        // Amounts are shown as given with the ￥ sign in front, so a pay amount of 12.50 becomes
        // ￥12.50; no formatting or rounding is applied.
        viewHolder.tvPayAmount.setText("￥"+singleData.getPayAmount());
        viewHolder.tvIncome.setText("￥"+singleData.getIncome());
        return view;
    }

    //内部类缓存ListView子项中的控件，避免重复查找
    class ViewHolder{
        /**
         * Filled once when a row is inflated and reused for every later item shown in that row.
         */
        TextView tvTitle;
        TextView tvId;
        TextView tvState;
        TextView tvCreateTime;
        TextView tvPayAmount;
        TextView tvIncome;
    }
}
