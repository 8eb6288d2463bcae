/*
 * Confirms a user switch. On creation it shows a dialog that cannot be cancelled. Confirming opens
 * LoginActivity with the extra ifSwitch=true and finishes this screen. Cancelling dismisses the
 * dialog and finishes, so this activity never stays open past the choice.
 */
package com.bribetor.androidnma.activity.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.LoginActivity;
import com.bribetor.androidnma.activity.R;

public class SwitchUserActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sys_switch_user);

        new AlertDialog.Builder(this).setTitle("提示").setMessage("您确定要切换用户吗？").
                setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        intent = new Intent(SwitchUserActivity.this, LoginActivity.class);
                        intent.putExtra("ifSwitch", true);
                        startActivity(intent);
                        // The activity finishes after starting login, so pressing back on the
                        // login screen does not return here.
                        finish();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }).setCancelable(false).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 limits this to the first back press, not auto-repeat events; the
        // event is still passed on to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();

        }
        return super.onKeyDown(keyCode, event);
    }
}
