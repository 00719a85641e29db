/*
 * Turns system connectivity broadcasts into calls on registered NetStateChangeObserver objects,
 * using one shared receiver held in InstanceHolder. registerReceiver attaches that instance to a
 * Context, and unRegisterReceiver detaches it. registerObserver and unRegisterObserver edit its
 * observer list. On each CONNECTIVITY_ACTION the current NetworkType is read. Observers are called
 * only when it differs from the last type seen, which starts as the type found when the instance
 * was created.
 */
package com.welvoza.thinking.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import com.welvoza.thinking.MyApplication;
import com.welvoza.thinking.enums.NetworkType;
import com.welvoza.thinking.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe: 网络状态改变广播接收器
 */
public class NetStateChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "NetStateChangeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored, so the network type is read only for connectivity changes.
        if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            NetworkType networkType = NetworkUtil.getNetworkType(context);
            Log.e(TAG, "========================= 接收网络状态广播"+networkType.toString() );
            // Sticky Broadcasts方法已经不推荐使用
            // 所以我们要手动的去通知注册的观察者，当前网络的改变
            notifyObserver(networkType);
        }
    }

    // 自定义广播接受器，可以在 AndroidManifest中静态注册也可以代码中动态注册
    // 这里我们是代码中动态注册的

    public static void registerReceiver(Context context) {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Always registers the single shared instance. Calling unRegisterReceiver on a Context
        // where it was never registered makes Android throw IllegalArgumentException.
        context.registerReceiver(InstanceHolder.INSTANCE, filter);
        Log.e(TAG, "========================= 网络广播注册成功");
    }

    public static void unRegisterReceiver(Context context) {
        context.unregisterReceiver(InstanceHolder.INSTANCE);
        Log.e(TAG, "========================= 网络广播注销成功");
    }
    // 观察者模式(需要的时候我们手动的去通知观察者)

    public static class InstanceHolder {
        /**
         * The instance is created on first use of InstanceHolder. Its field initializer calls
         * MyApplication.getAppContext, so the Application must already exist by then.
         */
        private static final NetStateChangeReceiver INSTANCE = new NetStateChangeReceiver();
    }


    /**
     * 保存注册的观察者(注册监听器集合)
     */
    private List<NetStateChangeObserver> netStateChangeObservers = new ArrayList<>();
    // 当前的网络类型 用于比较网络状态改变 比如 当前无网络到有了网络之间的变化类型
    private NetworkType mType = NetworkUtil.getNetworkType(MyApplication.getAppContext());



    /**
     * A null observer is ignored, and so is one already in the list, so each observer is called at
     * most once per change.
     */
    public static void registerObserver(NetStateChangeObserver observer){
        if(observer == null){
            return;
        }
        if(!InstanceHolder.INSTANCE.netStateChangeObservers.contains(observer)){
            InstanceHolder.INSTANCE.netStateChangeObservers.add(observer);
        }
    }

    public static void unRegisterObserver(NetStateChangeObserver observer){
        if(observer==null){
            return;
        }
        // Removing an observer that is not in the list leaves the list unchanged.
        if(InstanceHolder.INSTANCE.netStateChangeObservers!=null&&InstanceHolder.INSTANCE.netStateChangeObservers.size()>0){
            InstanceHolder.INSTANCE.netStateChangeObservers.remove(observer);
        }
    }

    /**
     * 通知相应的网络状态给注册的观察者们
     *
     * @param networkType
     */
    private void notifyObserver(NetworkType networkType) {

        // Example: mType starts as NETWORK_NO. A broadcast reporting NETWORK_NO again returns
        // here. A later broadcast with another type stores it and calls onNetConnected on each
        // observer. The next NETWORK_NO calls onNetDisconnected.
        if (mType == networkType) {   // 如果请求的监控网络状态一致就不执行
            return;
        }
        // The new type is stored before the callbacks run, so a repeat of the same type arriving
        // later is still filtered out.
        mType = networkType;
        if (networkType == NetworkType.NETWORK_NO) {

            for (NetStateChangeObserver observer : netStateChangeObservers) {
                observer.onNetDisconnected();
            }
        } else {
            for (NetStateChangeObserver observer : netStateChangeObservers) {
                observer.onNetConnected(networkType);
            }
        }
    }
}
