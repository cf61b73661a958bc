/*
 * Shows a menu of five tiles that open help pages or another screen. setView finds the tiles and
 * registers this fragment as the click listener of each one. onClick prepares an intent for
 * PublicWebActivity and picks its title and url extras by the id of the tapped tile. One tile uses
 * a different activity instead.
 */
package com.misarel.fqb.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.misarel.fqb.R;
import com.misarel.fqb.act.DailiActivity;
import com.misarel.fqb.act.PublicWebActivity;

public class FatherFragment3 extends Fragment implements View.OnClickListener {
    private View mBaseView;
    /**
     * Kept only so that setView can register the click listener on each tile.
     */
    RelativeLayout btnGG1,btnGG2,btnGG3,btnGG4,btnGG5;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.father_fragment3,null);
        setView();
        return mBaseView;
    }
    private void setView(){
        btnGG1 = (RelativeLayout)mBaseView.findViewById(R.id.btn_gg1);
        btnGG2 = (RelativeLayout)mBaseView.findViewById(R.id.btn_gg2);
        btnGG3 = (RelativeLayout)mBaseView.findViewById(R.id.btn_gg3);
        btnGG4 = (RelativeLayout)mBaseView.findViewById(R.id.btn_gg4);
        btnGG5 = (RelativeLayout)mBaseView.findViewById(R.id.btn_gg5);
        btnGG1.setOnClickListener(this);
        btnGG2.setOnClickListener(this);
        btnGG3.setOnClickListener(this);
        btnGG4.setOnClickListener(this);
        btnGG5.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Built before the switch so the four web tiles only need to add their extras under the
        // keys title and url.
        Intent it = new Intent(getContext(),PublicWebActivity.class);
        switch(v.getId()){
            case R.id.btn_gg1:
                it.putExtra("title","商品分享教程");
                it.putExtra("url","http://api.portal.example/html/gg1.html");
                startActivity(it);
                break;
            case R.id.btn_gg2:
                it.putExtra("title","自动发送教程");
                it.putExtra("url","http://api.portal.example/html/gg2.html");
                startActivity(it);
                break;
            case R.id.btn_gg3:
                it.putExtra("title","查券APP教程");
                it.putExtra("url","http://api.portal.example/html/gg4.html");
                startActivity(it);
                break;
            case R.id.btn_gg5:
                it.putExtra("title","平台推荐");
                it.putExtra("url","http://api.portal.example/html/gg5.html");
                startActivity(it);
                break;
            // This tile replaces the prepared intent with one for DailiActivity, so no title or
            // url extras are sent.
            case R.id.btn_gg4:
                it = new Intent(getContext(),DailiActivity.class);
                startActivity(it);
                break;
        }
    }
}
