/*
 * Reacts to the system connectivity-change broadcast by having HttpUtil refresh its network state;
 * PackageReciver's onReceive hands the action here after its own package handling.
 */
package com.mellario.receiver;

import android.content.Context;

import com.mellario.net2.HttpUtil;

/**
 * 网络状态变更监听器默认实现.
 * 
 * <p>
 * 收到 android.net.conn.CONNECTIVITY_CHANGE 时更新网络状态.
 */
public class ConnectivityReciver extends PackageReciver {
    
    /**
     * 当系统检测到连接状态发生改变时,会发出此Intent.
     */
    @Override
    protected final void onPackageAction(Context context, String action) {
        if (action.equals(android.net.ConnectivityManager.CONNECTIVITY_ACTION)) {
            HttpUtil.updateNetworkState(context);
        }
    }
}
