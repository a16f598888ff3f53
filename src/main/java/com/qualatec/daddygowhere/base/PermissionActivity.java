package com.qualatec.daddygowhere.base;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;

import com.qualatec.daddygowhere.ui.dialog.DialogRemind;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base activity that requests runtime permissions in one batch and sends the result to
 * requestPermissionsSuccess or requestPermissionsFailed, which subclasses override.
 */
public class PermissionActivity extends FragmentActivity {


    private List<String> mNeedPermissionsList;
    private List<String> mRequestPermissionsList;
    /**
     * Kept so onRequestPermissionsResult acts only on the latest batch; a newer call replaces it.
     */
    private int mRequestCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both lists are created here, so doRequestPermissions must not be called before onCreate.
        mNeedPermissionsList = new ArrayList<String>();
        mRequestPermissionsList = new ArrayList<String>();
    }

    /**
     * 获取权限集中需要申请权限的列表
     */
    public boolean doRequestPermissions(String[] permissions, int requestCode) {
        // Returns true only when every permission is already granted. If a request is sent, or
        // anything throws, it returns false and the outcome arrives in onRequestPermissionsResult.
        boolean isGets = false;
        try {
            mRequestCode = requestCode;
            mNeedPermissionsList.clear();
            mRequestPermissionsList.clear();
            List<String> tempList = Arrays.asList(permissions);
            mNeedPermissionsList.addAll(tempList);
            for (String mNeedPermissions : permissions) {
                if (!addPermission(mNeedPermissions)) {
                    // Only permissions not yet granted are asked for, so the dialog never lists
                    // ones the user already allowed.
                    mRequestPermissionsList.add(mNeedPermissions);
                }
            }
            if (mRequestPermissionsList.size() > 0) {
                ActivityCompat.requestPermissions(this, mRequestPermissionsList.toArray(
                            new String[mRequestPermissionsList.size()]),
                            requestCode);
            } else {
                isGets = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isGets;
    }

    private boolean addPermission(String permission) {
        boolean hasPermission = true;
        if(ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            hasPermission = false;
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                hasPermission = false;
            }

        }
        // True only when the permission is already granted.
        return hasPermission;
    }

    /**
     * 结果回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (mRequestCode == requestCode) {
            // A batch the user interrupts can come back with fewer results than were asked for,
            // and that counts as a failure.
            if (grantResults.length == mRequestPermissionsList.size()) {
                for (int result : grantResults) {
                    if (result == PackageManager.PERMISSION_DENIED) {
                        requestPermissionsFailed(requestCode,grantResults);
                        //提示用户开启权限后才能使用此功能
                        return;
                    }
                }
                requestPermissionsSuccess(requestCode,grantResults);
            }else {
                requestPermissionsFailed(requestCode,grantResults);
            }
        }
        // Called for every request code, including ones this class does not handle.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 权限申请成功
     * @param requestCode
     */
    protected void requestPermissionsSuccess(int requestCode,int[] grantResults){

    }

    /**
     * 权限申请失败
     * @param requestCode
     * @param grantResults
     */
    protected void requestPermissionsFailed(int requestCode,int[] grantResults){
        // Shows getPermissionsFailedHint(); the OK button only closes the dialog.
        DialogRemind.Show(this, getPermissionsFailedHint(), new DialogRemind.OnDialogClickListener() {
            @Override
            public void onOkClick() {

            }
        });
    }

    /**
     * Subclasses override this to change the text of the failure dialog.
     */
    protected String getPermissionsFailedHint(){
        return "未授权相关权限，会影响正常使用。请在系统设置爸爸去哪儿亲子宝典相关权限！";
    }

}
