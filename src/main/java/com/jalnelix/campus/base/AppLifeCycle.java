/*
 * Declares the callbacks an Application can call at its create, start, stop and destroy stages.
 * Implementations must be Serializable, so any state they hold must be serializable too.
 */
package com.jalnelix.campus.base;

import android.app.Application;

import java.io.Serializable;

/**
 * 供 Application 注入启动也的生命周期回调方法
 */
public interface AppLifeCycle extends Serializable {
	void onAppCreate(Application application);

	void onAppStart(Application application);

	void onAppStop(Application application);

	void onAppDestroy(Application application);
}
