/*
 * Wraps a VapCallback so results reach subclasses only while the owning Activity or Fragment is
 * still alive. The framework-facing onSuccess2 and onFailure are final. They check isHostAlive,
 * fill in a default description for failures, and forward to the abstract onSuccess(T) and
 * onFailure(Status, VapException). shouldRetry asks LoginUtil to refresh the session and always
 * declines a retry.
 */
package com.jalnelix.campus.base.vap;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.jalnelix.campus.base.util.LoginUtil;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.http.VapException;
import com.qualator.network.vap.core.VapCallback;

import java.lang.ref.WeakReference;

/**
 * 安全的API回调：仅在Activity/Fragment存活时才回调，否则不执行任何操作。
 */
public abstract class SafeApiCallback<T> extends VapCallback<T> {

    /**
     * Exactly one of these two refs is set, depending on which constructor ran; the host is held
     * weakly so a pending request does not keep a finished screen in memory.
     */
    private WeakReference<Activity> activityRef = null;
    private WeakReference<Fragment> fragmentRef = null;

    public SafeApiCallback(final Activity activity) {
        super((Class) null);
        this.activityRef = new WeakReference<Activity>(activity);
    }

    public SafeApiCallback(final Fragment fragment) {
        super((Class) null);
        this.fragmentRef = new WeakReference<Fragment>(fragment);
    }

    /**
     * Drops the result silently when the host is gone, so subclasses never touch a dead screen.
     */
    @Override
    public final void onSuccess2(VapException vapException, T t) {
        if (isHostAlive()) {
            this.onSuccess(t);
        }
    }

    /**
     *  不应该手动调用这个方法
     *  @param vapException 异常
     *  @param status 错误状态
     */
    @Override
    public final void onFailure(VapException vapException, Status status) {
        if (isHostAlive()) {
            // The normalized status is also written onto the exception, so code that reads the
            // exception sees the same description as the status argument.
            status = this.normalizeStatus(status);
            if (vapException != null) {
                vapException.setStatus(status);
            }
            this.onFailure(status, vapException);
        }
    }

    /**
     * 不应该手动调用这个方法
     * @param vapException 异常
     * @param status 错误状态
     */
    @Override
    public final boolean shouldRetry(VapException vapException, Status status) {
        // Called with a null context; returning false means the failed request is not retried
        // here.
        LoginUtil.refreshSession((Context) null);
        return false;
    }

    /**
     * An Activity host counts as alive if it has not been collected, is not finishing and, on API
     * 17 and later, is not destroyed. A Fragment host gets the same checks on its Activity, and
     * the fragment must not be detached. An exception from isDestroyed is printed and the host is
     * still counted as alive. With neither ref set, the result is false.
     */
    private boolean isHostAlive() {
        if (activityRef != null) {
            final Activity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                try {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()){
                        return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            } else {
                return false;
            }
        }
        if (fragmentRef != null) {
            final Fragment fragment = fragmentRef.get();
            if (fragment != null) {
                final Activity activity = fragment.getActivity();
                if (activity != null && !activity.isFinishing()) {
                    try{
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()){
                            return false;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    return !fragment.isDetached();
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * 错误码定制或默认化
     */
    private Status normalizeStatus(final Status status) {
        // A null status becomes code -1 with a generic message. An empty description is filled in
        // by code: -100000 gets a network message, 2 gets a login-expired message, and any other
        // code gets the generic message. A status that already has a description is returned
        // unchanged. For example, code 2 with an empty description comes back as the same object
        // carrying the login-expired text.
        if (status == null) {
            return new Status(-1, "系统开小差", "系统开小差");
        } else {
            if (TextUtils.isEmpty(status.getDescription())) {
                if (status.getCode() == -100000) {
                    status.setDescription("网络不太顺畅");
                } else if (status.getCode() == 2) {
                    status.setDescription("用户信息已过期，请重新登录");
                } else {
                    if (TextUtils.isEmpty(status.getDescription())) {
                        status.setDescription("系统开小差");
                    }
                }
            }
            return status;
        }
    }

    /***
     * 成功
     * @param t
     */
    public abstract void onSuccess(T t);

    /***
     * 失败
     * @param status
     * @param vapException
     */
    public abstract void onFailure(Status status, VapException vapException);

}
