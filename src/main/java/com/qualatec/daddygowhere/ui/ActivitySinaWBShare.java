/*
 * Shows a share dialog with a picture, a name and an editable message, then posts the text and
 * picture to Sina Weibo through the Weibo share SDK. The picture path and the URL-encoded name
 * come from the launching intent's extras in initData, which onCreate calls before initView builds
 * the views. initView ends by calling initSinaWb, so the share API object exists before either
 * button can be pressed. Pressing OK picks the multi-message or the single-message request from
 * the API level the Weibo client reports, and onResponse turns the SDK's result code into a toast.
 */
package com.qualatec.daddygowhere.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.util.SoundUtil;
import com.qualatec.dadwheregoing.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 新浪微博分享
 */

public class ActivitySinaWBShare extends BaseActivity implements IWeiboHandler.Response{

    private Button bt_cancel;
    private Button bt_ok;
    private EditText et_msg;
    private String path;
    private String name;
    private String appid="YOUR_QQ_APP_ID";
    private Activity context;
    /**
     * 微博分享接口实例
     */
    IWeiboShareAPI mWeiboShareAPI = null;

    /**
     * Copies of what the share API reported at setup in initSinaWb; the OK handler asks the API
     * again instead of reading these.
     */
    private int supportApiLevel;
    private boolean isInstalledWeibo;
    private boolean isRegisterApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_qqwb);
        context=this;
        initData();
        initView();
    }
    private void initData() {
        // Reads the "name" and "file" extras; without extras both fields stay null.
        Bundle bund=getIntent().getExtras();
        if (bund!=null){
            name=bund.getString("name");
            path=bund.getString("file");
        }
    }

    private void initView() {
        bt_cancel= (Button) findViewById(R.id.bt_cancel);
        bt_ok= (Button) findViewById(R.id.bt_ok);
        ImageView iv= (ImageView) findViewById(R.id.iv_pic);
        // Needs the "file" extra: with a null path, new File throws a NullPointerException before
        // any view is wired.
        iv.setImageURI(Uri.fromFile(new File(path)));
        TextView tv_name= (TextView) findViewById(R.id.tv_name);
        try {
            // The name arrives percent-encoded, so for example "a%20b" is shown as "a b"; if
            // decoding throws, the view keeps its layout text.
            tv_name.setText(URLDecoder.decode(name,"utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        et_msg= (EditText) findViewById(R.id.et_msg);
        et_msg.setText(getResources().getString(R.string.share_content));

        // The preset message is selected on focus, so the first keystroke replaces it instead of
        // appending to it.
        et_msg.setSelectAllOnFocus(true);
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, 0);
            }
        });
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the installed client reports no API support, only a toast is shown, and the
                // dialog still closes below.
                if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
                    // Clients reporting level 10351 or higher get the multi-message request, which
                    // carries text and image together; lower levels fall back to the single-media
                    // request.
                    if (mWeiboShareAPI.getWeiboAppSupportAPI()
                            >= 10351) {
                        sendMultiMessage(true, true, false, false, false, false);
                    } else{
                        sendSingleMessage(true, true, false, false, false);
                    }
                } else {
                   Toast.makeText(context,getResources().getString(R.string.share_sinawb_unsport),Toast.LENGTH_SHORT).show();
                }
                // The activity finishes once the request is sent. The no-animation transition
                // closes the dialog at once while the Weibo client takes over.
                finish();
                overridePendingTransition(0, 0);
            }
        });
        initSinaWb();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The sound plays after the parent has handled back, and the zero transition keeps the
        // dialog from animating out.
        SoundUtil.playSound(this);
        overridePendingTransition(0, 0);
    }

    private void initSinaWb() {
        // Creates the API handle that both send methods and the OK handler use; registerApp must
        // run before any request is sent.
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        isRegisterApp=mWeiboShareAPI.registerApp();
        isInstalledWeibo=mWeiboShareAPI.isWeiboAppInstalled();
        supportApiLevel=mWeiboShareAPI.getWeiboAppSupportAPI();

        // A download listener is only registered when the Weibo client is missing; its cancel
        // callback shows a toast.
        if (!isInstalledWeibo){
            mWeiboShareAPI.registerWeiboDownloadListener(new IWeiboDownloadListener(){

                @Override
                public void onCancel() {
                    Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        // 0: 成功, 1: 取消, 2: 失败
        switch (baseResp.errCode) {
            // Any code other than 0, 1 or 2 falls through the switch and shows nothing.
            case 0:
                Toast.makeText(this, getResources().getString(R.string.share_result_success), Toast.LENGTH_LONG).show();
                break;
            case 1:
                Toast.makeText(this, getResources().getString(R.string.share_result_cancel), Toast.LENGTH_LONG).show();
                break;
            case 2:
                // The SDK's errMsg is appended so the failure toast shows the reason as well.
                Toast.makeText(this, getResources().getString(R.string.share_result_faild) +
                        "Error Message: " + baseResp.errMsg,
                        Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * 当 SDK 支持 WeiboMultiMessage 方式分享时，建议使用该方法。
     *
     * @param hasText    分享的内容是否有文本
     * @param hasImage   分享的内容是否有图片
     * @param hasWebpage 分享的内容是否有网页
     * @param hasMusic   分享的内容是否有音乐
     * @param hasVideo   分享的内容是否有视频
     * @param hasVoice   分享的内容是否有声音
     */
    private void sendMultiMessage(boolean hasText, boolean hasImage, boolean hasWebpage,
                                  boolean hasMusic, boolean hasVideo, boolean hasVoice) {

        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // Only the text and image flags are read; the webpage, music, video and voice flags are
        // accepted but never used here.
        if (hasText) {
            weiboMessage.textObject = getTextObj();
        }

        if (hasImage) {
            weiboMessage.imageObject = getImageObj();
        }

        // 2. 发送请求消息到微博，唤起微博分享界面
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds serves as the transaction id that identifies this
        // request to the SDK.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        mWeiboShareAPI.sendRequest(request);

    }

    /**
     * 当 SDK 不支持 WeiboMultiMessage 方式分享时，建议使用该方法。
     *
     * @param hasText    分享的内容是否有文本
     * @param hasImage   分享的内容是否有图片
     * @param hasWebpage 分享的内容是否有网页
     * @param hasMusic   分享的内容是否有音乐
     * @param hasVideo   分享的内容是否有视频
     */
    private void sendSingleMessage(boolean hasText, boolean hasImage, boolean hasWebpage,
                                   boolean hasMusic, boolean hasVideo) {

        // 1. 初始化微博的分享消息

        WeiboMessage weiboMessage = new WeiboMessage();
        // mediaObject holds a single object, so when both text and image are requested the image
        // assignment replaces the text and only the picture is sent.
        if (hasText) {
            weiboMessage.mediaObject = getTextObj();
        }
        if (hasImage) {
            weiboMessage.mediaObject = getImageObj();
        }
        // 2. 初始化从第三方到微博的消息请求
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;

        // 3. 发送请求消息到微博，唤起微博分享界面
        mWeiboShareAPI.sendRequest(request);

    }

    /**
     * 获取分享的文本
     *
     * @return 文本对象
     */
    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        // Reads the message box when the request is built, so edits made up to the OK press are
        // included.
        textObject.text = et_msg.getText().toString();
        return textObject;
    }

    /**
     * 获取分享的图片
     *
     * @return 图片对象
     */
    private ImageObject getImageObj() {
        ImageObject imageObject = new ImageObject();
        // Decodes the whole file into memory at its full size; if the file cannot be decoded,
        // BitmapFactory returns null and that null is handed to the image object.
        Bitmap bm= BitmapFactory.decodeFile(path);
        imageObject.setImageObject(bm);
        return imageObject;
    }

}
