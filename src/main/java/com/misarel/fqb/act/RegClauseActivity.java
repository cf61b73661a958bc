/*
 * Screen opened from the clause link of the second registration step; it only sets the
 * activity_reg_clause layout and holds no logic.
 */
package com.misarel.fqb.act;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.misarel.fqb.R;

public class RegClauseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_clause);
    }
}
