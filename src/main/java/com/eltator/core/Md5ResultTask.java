/*
 * Carries a finished MD5 comparison to its next step. A match loads the stored sandbox file into
 * the current activity; a mismatch asks the owner to download the plugin again from the check's
 * URL.
 */
package com.eltator.core;

import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.utils.LogUtil;

class Md5ResultTask implements Runnable {
    final Md5CheckTask checkTask;
    final boolean md5VerifyResult;

    Md5ResultTask(Md5CheckTask task, boolean result) {
        this.checkTask = task;
        this.md5VerifyResult = result;
    }

    @Override
    public void run() {
        if (md5VerifyResult) {
            LogUtil.e("最新沙箱插件已存在，直接加载");
            checkTask.owner.loadSandbox(TwConnectSDK.getInstance().getActivity(), checkTask.file);
        } else {
            LogUtil.e("已存在的沙箱是非最新的，重新下载");
            checkTask.owner.downloadSandboxPlugin(checkTask.downloadUrl);
        }
    }
}
