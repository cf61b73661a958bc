/*
 * A title bar that inflates its layout into itself, finds a left button, a right button and a
 * center text, and can take its title from a titleText XML attribute. setText fills all three
 * views, then switches them to an icon font loaded from assets. setBtnListener routes a click on
 * any of the three views to one TitleBtnListener as an int code. Both setters depend on the child
 * views that initView finds during construction.
 */
package com.misarel.fqb.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misarel.fqb.R;

/**
 * 标题自定义控件
 */
public class TitleBarView extends RelativeLayout {
    private Button btnLeft;
    private Button btnRight;
    private TextView tv_center;
    /**
     * Holds the titleText attribute value read in initView; it becomes null when the attribute is
     * absent.
     */
    String attrTitle = "";
    private Context mContext;

    public TitleBarView(Context context) {
        super(context);
        this.mContext = context;
        // Built from code, so no XML attribute set is passed on.
        initView(null);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        // Inflating with this view as root attaches the layout's views as children, so this must
        // run before the findViewById calls below.
        LayoutInflater.from(mContext).inflate(R.layout.title_bar_view, this);
        btnLeft = (Button) findViewById(R.id.title_btn_left);
        btnRight = (Button) findViewById(R.id.title_btn_right);
        tv_center = (TextView) findViewById(R.id.title_txt);

        //获取自定义属性
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.TitleBarView);
        // A null or empty value keeps the title text set in the layout.
        attrTitle = typedArray.getString(R.styleable.TitleBarView_titleText);
        if (attrTitle != null && !attrTitle.equals("")) {
            tv_center.setText(attrTitle);
        }

        // Releases the attribute array once the title is read; it must not be used after this.
        typedArray.recycle();
    }

    /**
     * 设置文字，请传入Icon的String
     *
     * @param leftStr  左侧文字
     * @param centerStr 中间文字(此项可不传)
     * @param rightStr 右侧文字
     */
    public void setText(String leftStr, String centerStr, String rightStr) {
        // A null side label clears the button, while a null center text keeps whatever title is
        // already shown.
        if (leftStr == null) {
            btnLeft.setText("");
        } else {
            btnLeft.setText(leftStr);
        }

        if (centerStr != null) {
            tv_center.setText(centerStr);
        }

        if (rightStr == null) {
            btnRight.setText("");
        } else {
            btnRight.setText(rightStr);
        }
        // Loads the font on every call; strings are expected to be icon glyphs for this font.
        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "iconfont/iconfont.ttf");
        btnLeft.setTypeface(typeface);
        tv_center.setTypeface(typeface);
        btnRight.setTypeface(typeface);
    }

    /**
     * 传入btn的listener
     *
     * @param titleBtnListener 此titleBtnListener中有三个参数，
     *                         可通过TitleBtnListener.LEFT_BTN,TitleBtnListener.CENTER_BTN,TitleBtnListener.RIGHT_BTN
     *                         分别取得
     */
    public void setBtnListener(final TitleBtnListener titleBtnListener) {
        //btn事件通过接口回调的方法传入，各自的Activity
        btnLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                titleBtnListener.onClick(TitleBtnListener.LEFT_BTN);
            }
        });

        btnRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                titleBtnListener.onClick(TitleBtnListener.RIGHT_BTN);
            }
        });

        // Attaching the listener also makes the center text view clickable.
        tv_center.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                titleBtnListener.onClick(TitleBtnListener.CENTER_BTN);
            }
        });
    }
}
