/*
 * Builds and shows a full-screen dialog that sets a wallet balance against a price, and passes the
 * user's choice to an OnConfimListener. It also closes such dialogs later through a main-thread
 * Handler. showDialog inflates the layout, wires the touch and click handlers, and records the
 * dialog in mDialogMap under the caller's class name. dismissNetDialog looks up that entry and
 * posts a DISMISS message, and the handler then closes the dialog and removes the entry. The map
 * and the handler are static, so each Context class has one tracked slot, and a later showDialog
 * from the same class overwrites it.
 */
package com.qualatec.daddygowhere.pay;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualatec.dadwheregoing.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 钱包对话框
 *
 */
@SuppressLint("NewApi")
public class DialogWallet {
    public static final String TAG = DialogWallet.class.getSimpleName();
    private final static int SHOW = 0;
    private final static int DISMISS = -1;
    /**
     * Created lazily by initHandler on the first call and then shared by every call; it runs on
     * the main looper, so dismissals happen on the UI thread even when requested from elsewhere.
     */
    static Handler handler;
    /**
     * Keyed by the Context's fully qualified class name, not the instance, so two live instances
     * of the same activity share one entry.
     */
    static Map<String, Dialog> mDialogMap = new HashMap<String, Dialog>();

    /**
     * banlence and gold are compared as plain ints; equal values count as enough. With a balance
     * of 30 and a price of 50, the warning shows, the confirm image switches to the top-up
     * drawable, and a click calls onNotEnough instead of onConfim.
     */
    public static Dialog showDialog(Context context, final OnConfimListener listener, int banlence, int gold) {
        initHandler(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_wallet, null);
        ViewGroup vg = (ViewGroup) view.findViewById(R.id.ll_root);
        final ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
        final ImageView iv_confim = (ImageView) view.findViewById(R.id.iv_confim);
        final TextView tv_banlence = (TextView) view.findViewById(R.id.tv_banlence);
        final TextView tv_gold = (TextView) view.findViewById(R.id.tv_gold);
        final TextView tv_warn = (TextView) view.findViewById(R.id.tv_warn);

        final Dialog dialog = new Dialog(context, R.style.Transparent);
        if (banlence < gold) {
            tv_warn.setVisibility(View.VISIBLE);
            iv_confim.setImageResource(R.drawable.wallet_dialog_add);
        } else {
            tv_warn.setVisibility(View.GONE);
        }
        tv_banlence.setText("您的钱包余额：" + banlence + "金币");
        tv_gold.setText("本次需要支付：" + gold + "" + "金币");
        double falg = Math.random() * 10;
        if ((int) falg < 5) {
        } else {
        }
        dialog.setCancelable(true);
        dialog.dismiss();
        // The content view is set on the window after show() and sized to fill the parent, so the
        // inflated root covers the whole window and its touch listener below sees touches outside
        // the inner panel.
        dialog.show();
        Window wd = dialog.getWindow();
        wd.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        wd.setWindowAnimations(0);
        wd.setGravity(Gravity.CENTER);
        //这样点击窗口四周部分也可以关闭窗口
        wd.getDecorView().setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                dialog.dismiss();
                listener.onCancel();
                return false;
            }
        });
        // The dismiss listener only requests garbage collection; cancel notifications come from
        // the explicit calls and the OnCancelListener.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                System.gc();
            }
        });
        // Reached when the dialog is cancelled, such as with the back key since
        // setCancelable(true) was set; plain dismiss() calls do not reach it.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                listener.onCancel();
            }
        });
        //点击内容区域以外的部分关闭对话框
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dialog.dismiss();
                listener.onCancel();
                return false;
            }
        });

        // Consuming every touch on the inner panel stops it from reaching the root's listener, so
        // touching the panel body does not close the dialog.
        vg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Confirm does not close the dialog itself; the listener is expected to, as PayOrder does
        // through dismissNetDialog. It reuses the balance and price captured when the dialog was
        // shown.
        iv_confim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (banlence < gold) {
                    listener.onNotEnough();
                } else {
                    listener.onConfim();
                }
            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                listener.onCancel();
            }
        });
        // Overwrites any dialog already stored for the same Context class.
        mDialogMap.put(context.getClass().getName(), dialog);
        return dialog;
    }

    /**
     * 关闭对话框
     */
    public static void dismissNetDialog(Context context) {
        // Dismissal is posted, not done directly, so it runs on the main thread after the current
        // event; nothing is posted when no dialog is recorded for this class.
        initHandler(context);
        if (mDialogMap.containsKey(context.getClass().getName())) {
            Dialog dialog = mDialogMap.get(context.getClass().getName());
            if (dialog != null) {
                handler.obtainMessage(DISMISS, context.getClass().getName()).sendToTarget();
            }
        }
    }


    /**
     * Only the first call creates the handler, and later calls ignore their context; SHOW messages
     * are only logged.
     */
    static public void initHandler(Context context) {
        // 消息处理
        if (handler == null) {
            handler = new Handler(context.getMainLooper()) {
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case SHOW:
                            Log.d(TAG, "显示对话框");
                            break;
                        case DISMISS://隐藏对话框
                            try {
                                // msg.obj carries the class-name key, not a Context. If the entry
                                // is already gone, get returns null and dismiss throws; the empty
                                // catch absorbs this, and the entry is removed only after a
                                // successful dismiss.
                                String context = (String) msg.obj;
                                Dialog dialog = mDialogMap.get(context);
                                dialog.dismiss();
                                mDialogMap.remove(context);
                            } catch (Exception e) {

                            }
                            break;
                    }
                }
            };
        }
    }


    public interface OnConfimListener {
        void onConfim();

        void onCancel();

        void onNotEnough();
    }

}
