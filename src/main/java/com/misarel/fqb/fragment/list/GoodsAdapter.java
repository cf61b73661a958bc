/*
 * Binds SingleGoods records to row views and fills row images afterwards. getView inflates or
 * recycles a row, caches its children in a ViewHolder tag, and writes the title, price, sales,
 * after-coupon price and, when AllConf.user.tgwid is non-empty, a commission. setImg must be
 * called with the ListView before any image message arrives. It records the visible range, loadImg
 * requests each visible row's image, and handleMessage places each bitmap and advances
 * currentImgPosition.
 */
package com.misarel.fqb.fragment.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.misarel.fqb.R;
import com.misarel.fqb.conf.AllConf;
import com.misarel.fqb.fragment.img.AsyImageView;
import com.misarel.fqb.fragment.list.gson.SingleGoods;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class GoodsAdapter extends ArrayAdapter<SingleGoods> implements Handler.Callback {
    private ListView listView;
    private List<SingleGoods> listData=new ArrayList<>();
    private int sourceId;

    private final static int MsgWhatAfterGetImg = 1;
    private final static int MsgWhatConnectFailed = 2;
    /**
     * Bound to the Looper of the thread that constructs the adapter, so handleMessage runs on that
     * thread.
     */
    private final Handler h = new Handler(this);


    public GoodsAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<SingleGoods> objects) {
        super(context, resource, objects);
        sourceId = resource;

    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        SingleGoods singleGoods = getItem(position);
        View view;
        ViewHolder viewHolder;
        // A null convertView means no recycled row, so the layout is inflated and its children are
        // cached in the tag. A recycled row reuses that tag and skips findViewById.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(sourceId, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
            viewHolder.tvYuanjia = (TextView) view.findViewById(R.id.tv_yuanjia);
            viewHolder.tvXiaoliang = (TextView) view.findViewById(R.id.tv_xiaoliang);
            viewHolder.tvQhj = (TextView) view.findViewById(R.id.tv_qhj);
            viewHolder.tvYongjin = (TextView) view.findViewById(R.id.tv_yongjin);
            viewHolder.img = (AsyImageView) view.findViewById(R.id.img);
            viewHolder.icon=(ImageView)view.findViewById(R.id.icon);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        // is_tmall must be non-null; only "1" shows the tmall drawable, and any other value shows
        // the taobao one.
        if(singleGoods.getIs_tmall().equals("1")){
            viewHolder.icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.tmall));
        }else{
            viewHolder.icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.taobao));
        }
        DecimalFormat df=new DecimalFormat("#0.00");
        viewHolder.tvTitle.setText("      "+singleGoods.getGoods_short_title());
        String yuanjia = singleGoods.getGoods_price();
        viewHolder.tvYuanjia.setText(yuanjia);
        viewHolder.tvXiaoliang.setText(singleGoods.getGoods_sales());
        // Both strings are parsed as doubles, so null or non-numeric values throw. A price of
        // 39.90 minus a coupon of 10 gives 29.9, shown as ￥29.90 by the #0.00 pattern.
        Double qhj=Double.parseDouble(yuanjia)-Double.parseDouble(singleGoods.getCoupon_price());
        viewHolder.tvQhj.setText("￥"+df.format(qhj));

        // With an empty tgwid the commission view keeps whatever text the layout or the recycled
        // row already held.
        if (!AllConf.user.tgwid.equals("")) {
            // The rate is commission/200 times fcbl/100 and is applied to the after-coupon price.
            // Commission 20 and fcbl 50 give 0.1 * 0.5 = 0.05, and on a price of 30 that is ￥1.50.
            Double rate=(Double.parseDouble(singleGoods.getCommission())/200.0)*(Double.parseDouble(AllConf.user.fcbl)/100.0);
            Double yongjin=rate*qhj;
            viewHolder.tvYongjin.setText("￥"+df.format(yongjin));
        }
        return view;

    }

    public void setImg(Context context, ListView listView) {
        this.listView = listView;
        beginPosition=listView.getFirstVisiblePosition();
        endPosition=listView.getLastVisiblePosition();
        currentImgPosition=beginPosition;
        loadImg();
    }

	int beginPosition;
	int endPosition;
    private int currentImgPosition;


    /**
     * Nothing loads when no row is visible (endPosition is then below currentImgPosition).
     */
    private void loadImg() {
        // Each call requests every visible row again, until currentImgPosition passes endPosition.
        if (currentImgPosition <= endPosition) {
	        for(int i=beginPosition;i<=endPosition;i++) {
	        	// getChildAt counts from the first visible child, so adapter position i is child i
	        	// - beginPosition.
	        	View view=listView.getChildAt(i-beginPosition);
				ViewHolder viewHolder=(ViewHolder)view.getTag();
	        	// The suffix turns a.jpg into a.jpg_150x150.jpg.
	        	viewHolder.img.load(getItem(i).getGoods_pic()+"_150x150.jpg");
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MsgWhatAfterGetImg:
                Bitmap bitmap = (Bitmap) msg.obj;
	            // The bitmap goes to the row at currentImgPosition. That position then moves on
	            // one row and loadImg runs again.
	            View view=listView.getChildAt(currentImgPosition-beginPosition);
	            ViewHolder viewHolder=(ViewHolder)view.getTag();
                viewHolder.img.setImageBitmap(bitmap);
                currentImgPosition++;
                loadImg();
                break;
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }

    /**
     * Cached child views of one row, kept in its tag across recycling.
     */
    class ViewHolder {
        TextView tvTitle;
        TextView tvYuanjia;//原价
        TextView tvQhj;//券后价
        TextView tvXiaoliang;
        TextView tvYongjin;
        ImageView icon;
        AsyImageView img;
    }


}
