/*
 * Computes, once per call to init, a text label for the current connection: the operator name, or
 * the Wi-Fi SSID on Wi-Fi, joined with the network type name. CoreDNS.initWithClient creates the
 * instance and calls init, and the label is not updated until init runs again.
 */
package com.qualator.httpdns.network;

import android.content.Context;

import com.qualator.httpdns.core.CoreDNS;
import com.qualator.httpdns.util.DnsLog;
import com.qualator.httpdns.util.NetworkUtils;

/**
 * 实现类，负责获取网络相关数据
 */

public class NetworkManager {


	private Context context;
	//网络类型
	private String networkType="未知网络";
	//运营商类型
	private String operatorName="未知运营商";

	/**
	 * Stays null until init runs; afterwards it is operatorName + "-" + networkType.
	 */
	private String networkInfo;

	public String getNetworkInfo() {
		return networkInfo;
	}

	/*
	 * 单例实现
	 * 懒加载
	 */
	private volatile static NetworkManager instance = null;

	private NetworkManager(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("context can't be null");
		}
		// Keeps the application context, so the singleton never holds the caller's own context.
		this.context = context.getApplicationContext();
	}

	public static NetworkManager getInstance(Context context) {
		if (instance == null) {
			// Locks on CoreDNS.class, the same monitor CoreDNS.getInstance uses. Only the first
			// caller's context is used; contexts passed later are ignored.
			synchronized (CoreDNS.class) {
				if (instance == null) {
					instance = new NetworkManager(context);
				}
			}
		}
		return instance;
	}


	public void init(){
		if (context != null) {
			int connectType = NetworkUtils.getConnectionType(context);
			int operatorCode = NetworkUtils.getOperatorCode(context);
			networkType=NetworkUtils.networkTypeName(connectType);
			// 1: wifi
			if(connectType==NetworkUtils.TYPE_WIFI){
					operatorName=NetworkUtils.getWifiSsid(context);
			}else{
				operatorName=NetworkUtils.operatorNameFor(operatorCode);
			}

			networkInfo=operatorName+"-"+networkType;
			DnsLog.log("[NetworkManager]=>init()=>init sp:"+networkInfo);
		}
	}




}
