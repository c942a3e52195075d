package com.drararia.push.download;

import com.drararia.push.bean.AppInfo;

/**
 * Told by DataManager.notif of each change of an app's download or install state.
 */
public interface DownloadListner {

    void stateChange(AppInfo appinfo);
}
