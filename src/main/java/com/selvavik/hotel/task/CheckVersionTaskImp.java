/*
 * Runs the update check as soon as it is constructed and turns the server reply into user
 * feedback. checkVersion queues a CheckVersionTask, and its finish listener stays silent, shows a
 * toast, or builds an update dialog through initDialouge and initCommitBtn. The dialog's confirm
 * button hands the version bean to DownloadApkService. In forced mode the dialog cannot be
 * cancelled and the app exits once the download service is started. isUpdateByUser decides whether
 * failures and the already-latest case are shown to the user.
 */
package com.selvavik.hotel.task;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.selvavik.hotel.protocol.model.CheckVersionBean;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.webhacker.TypeUtils;
import com.selvavik.hotel.widget.CustomAlertDialog;
import com.selvavik.hotel.widget.MyToast;

/**
 * @Description:版本更新
 */
public class CheckVersionTaskImp {

    Context context;
    boolean isShowDialouge, isUpdateByUser;
    /**
     * When true, the update dialog is offered even if the server version is not newer than the
     * client version.
     */
    boolean debug = false;
    CustomAlertDialog alertDialog;

    public CheckVersionTaskImp(Context c, boolean isShowDialouge,
                               boolean isUpdateByUser) {
        this.context = c;
        this.isShowDialouge = isShowDialouge;
        this.isUpdateByUser = isUpdateByUser;
        checkVersion();
    }

    private void checkVersion() {
        CheckVersionTask mCheckVersionTask = new CheckVersionTask(context, "获取更新中");
        mCheckVersionTask.setShowDialog(isShowDialouge);
        TaskManager.getInstance().executeTask(mCheckVersionTask);
        mCheckVersionTask.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener() {
            @Override
            public void onTaskFinish(final Object object, InnmallTask task, Exception ex) {

                // The task result is untyped, so it is cast here; a null result or a stat other
                // than 1 counts as a failed check.
                final CheckVersionBean checkVersionResult = (CheckVersionBean) object;

                if (null == checkVersionResult || checkVersionResult.getStat() != 1) {
                    // Errors are toasted only for a check the user started that actually threw;
                    // automatic checks fail silently.
                    if (isUpdateByUser && ex != null) {
                        String errorMsg = ex.getMessage();
                        MyToast.makeText(context, errorMsg, Toast.LENGTH_SHORT)
                                .show();
                    }
                    return;
                }

                // 判断服务端返回版本号是否大于终端版本号，否则不更新
                if (Util.compareVersion(checkVersionResult.server_version,
                        checkVersionResult.client_version) > 0 || debug) {
                    // 更新方式 0：可以选择更新, 1：强制更新

                    int upDateMode = TypeUtils.StringToInt(checkVersionResult.force, 0);
                    // force is parsed with 0 as the fallback, so a missing or non-numeric value
                    // gives the optional dialog; force "1" gives mode 1, a forced update.
                    initDialouge(checkVersionResult, upDateMode, context);

                } else {
                    // Only a check the user started reports that this is already the latest
                    // version.
                    if (isUpdateByUser) {
                        MyToast.makeText(context, "悄悄告诉你哟，这已经是最新版啦~", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }

    private void initDialouge(final CheckVersionBean
                                      checkVersionResult, final int upDateMode, Context context) {


        alertDialog = new CustomAlertDialog(context);
        // Each description gets a leading newline so it sits on its own line under the version
        // text; a null description adds nothing.
        String force_desc = "";
        if (checkVersionResult.force_desc != null) {
            force_desc = "\n" + checkVersionResult.force_desc;
        }
        String stableDsc = "";
        if (checkVersionResult.desc != null) {
            stableDsc = "\n" + checkVersionResult.desc;
        }
        // Mode 1 has only the confirm button and disables cancel, so the dialog cannot be
        // dismissed without updating; any other mode adds a later button that just dismisses it.
        if (upDateMode == 1) {
            initCommitBtn(alertDialog, upDateMode, checkVersionResult, context);
            alertDialog.setCancelable(false);
            alertDialog.setMessage("当前版本较低,不升级将不能正常使用\n最新版本:" + checkVersionResult.server_version + force_desc);
        } else {
        initCommitBtn(alertDialog, upDateMode, checkVersionResult, context);
            alertDialog.setNegativeButton("稍后再说", new CustomAlertDialog.MDialogClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    alertDialog.dismiss();
                }
            });

            alertDialog.setMessage("发现新版本 " + checkVersionResult.server_version + stableDsc);
        }
        alertDialog.show();
    }

    private void initCommitBtn(final CustomAlertDialog alertDialog, final int upDateMode, final CheckVersionBean bean, final Context context) {
        alertDialog.setTitle("软件升级");
        alertDialog.setPositiveButton("马上更新", new CustomAlertDialog.MDialogClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The service is started from the application context rather than the dialog's
                // context, and the bean travels as the extra named bean, which DownloadApkService
                // reads back.
                Intent intent = new Intent(InnmallAppContext.context, DownloadApkService.class);
                intent.putExtra("bean", bean);
                InnmallAppContext.context.startService(intent);
                alertDialog.cancel();
                // In forced mode the app exits right after the download service is started.
                if (upDateMode == 1) {
                    InnmallAppContext.getInstance().exit();
                }
            }
        });
    }
}
