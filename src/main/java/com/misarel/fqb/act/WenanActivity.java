/*
 * Editor for a message template kept in the local configuration. On start it shows the saved
 * template, or the default_wenan string when the saved one is empty. The insert buttons drop
 * placeholder strings from Goods.moban at the cursor through insertToEt. The confirm button writes
 * the edited text back to the local configuration, saves it and closes the screen, so edits live
 * only in the EditText until then.
 */
package com.misarel.fqb.act;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.misarel.fqb.PublicMethod;
import com.misarel.fqb.R;
import com.misarel.fqb.conf.AllConf;
import com.misarel.fqb.conf.LocalConf;
import com.misarel.fqb.conf.bean.Goods;

public class WenanActivity extends Activity implements View.OnClickListener{
    private Button btnTuijian,btnInsertTitle,btnInsertYhq,btnInsertQhj,btnInsertTjly,btnInsertTkl,btnInsertXl,btnInsertYj,btnInsertUrl,btnChangeConfirm;
    private EditText etWenan;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wenan);
        setView();
    }

    private void setView(){
        etWenan = (EditText) findViewById(R.id.et_wenan);
        btnTuijian = (Button) findViewById(R.id.btn_tuijian);
        btnInsertTitle = (Button) findViewById(R.id.btn_insertTitle);
        btnInsertYhq = (Button) findViewById(R.id.btn_insertYhq);
        btnInsertQhj = (Button) findViewById(R.id.btn_insertQhj);
        btnInsertTjly = (Button) findViewById(R.id.btn_insertTjly);
        btnInsertTkl = (Button) findViewById(R.id.btn_insertTkl);
        btnInsertXl = (Button) findViewById(R.id.btn_insertXl);
        btnInsertYj = (Button) findViewById(R.id.btn_insertYj);
        btnInsertUrl = (Button) findViewById(R.id.btn_insertUrl);
        btnChangeConfirm = (Button) findViewById(R.id.btn_changeConfirm);
        btnTuijian.setOnClickListener(this);
        btnInsertTitle.setOnClickListener(this);
        btnInsertYhq.setOnClickListener(this);
        btnInsertQhj.setOnClickListener(this);
        btnInsertTjly.setOnClickListener(this);
        btnInsertTkl.setOnClickListener(this);
        btnInsertXl.setOnClickListener(this);
        btnInsertYj.setOnClickListener(this);
        btnInsertUrl.setOnClickListener(this);
        btnChangeConfirm.setOnClickListener(this);
        // The local configuration is read before the template field is consulted; an empty saved
        // template counts as none.
        AllConf.readLocalConf(WenanActivity.this);
        if (!AllConf.localConf.wenAnMuban.equals("")){
            etWenan.setText(AllConf.localConf.wenAnMuban);
        }else {
            etWenan.setText(R.string.default_wenan);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_tuijian:
                // Replaces the whole text with the default template; nothing is stored until
                // confirm is pressed.
                etWenan.setText(R.string.default_wenan);
                break;
            case R.id.btn_insertTitle:
                insertToEt(Goods.moban.title);
                break;
            case R.id.btn_insertYhq:
                insertToEt(Goods.moban.yhq);
                break;
            case R.id.btn_insertQhj:
                insertToEt(Goods.moban.qhj);
                break;
            case R.id.btn_insertXl:
                insertToEt(Goods.moban.salesNum);
                break;
            case R.id.btn_insertTjly:
                insertToEt(Goods.moban.wenan);
                break;
            case R.id.btn_insertTkl:
                insertToEt(Goods.moban.tkl);
                break;
            case R.id.btn_insertYj:
                insertToEt(Goods.moban.yuanjia);
                break;
            case R.id.btn_insertUrl:
                insertToEt(Goods.moban.url);
                break;
            case R.id.btn_changeConfirm:
                // Between reloading and saving the configuration, only the template field is
                // changed.
                AllConf.readLocalConf(WenanActivity.this);
                AllConf.localConf.wenAnMuban = etWenan.getText().toString();
                AllConf.saveLocalConf(WenanActivity.this);
                PublicMethod.mToast(WenanActivity.this,"模板设置成功");
                this.finish();
                break;
            default: break;
        }
    }

    /**
     * Inserts txt at the start of the current selection, or appends it when there is no cursor
     * (getSelectionStart gives -1) or the cursor sits at the end. Example: with abcd and the
     * cursor at 1, inserting X gives aXbcd; with the cursor at 4 the index equals the length, so X
     * is appended. A selected range is not replaced; txt goes in front of it.
     */
    void insertToEt(String txt) {
        int index = etWenan.getSelectionStart();
        Editable edit = etWenan.getEditableText();//获取EditText的文字
        if (index < 0 || index >= edit.length()) {
            edit.append(txt);
        } else {
            edit.insert(index, txt);//光标所在位置插入文字
        }
    }
}
