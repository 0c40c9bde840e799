package com.jalnelix.campus.base.nav;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.koudai.nav.Nav;
import com.jalnelix.campus.base.R;

import java.net.URLEncoder;
import java.util.Map;

public class UrlRouter {

	/**
	 * Each array holds four animation resources. createNav reads only indices 0 and 1, and only
	 * from DEFAULT_ANIMS.
	 */
	public static final int[] PUSH_ANIMS = new int[]{
			R.anim.wdc_base_push_in_down,
			R.anim.wdc_base_push_out_down,
			R.anim.wdc_base_push_in_down,
			R.anim.wdc_base_push_out_down,
	};

	public static final int[] SLIDE_ANIMS = new int[]{
			R.anim.wdc_base_slide_in_right,
			R.anim.wdc_base_slide_out_left,
			R.anim.wdc_base_slide_in_left,
			R.anim.wdc_base_slide_out_right,
	};
	public static final int[] SLIDE_REVERSE_ANIMS = new int[]{
			R.anim.wdc_base_slide_in_left,
			R.anim.wdc_base_slide_out_right,
			R.anim.wdc_base_slide_in_right,
			R.anim.wdc_base_slide_out_left,
	};

	public static final int[] FADE_ANIMS = new int[]{
			R.anim.wdc_base_fade_in,
			R.anim.wdc_base_fade_out,
			R.anim.wdc_base_fade_in,
			R.anim.wdc_base_fade_out,
	};

	//默认动画
	public static final int[] DEFAULT_ANIMS = SLIDE_ANIMS;
	/**
	 * DEFAULT_ANIMS, TRANSITION_ANIMATIONS and SLIDE_ANIMS are the same mutable array, so a write
	 * through any of these names changes all three.
	 */
	public static final int[] TRANSITION_ANIMATIONS = DEFAULT_ANIMS;

	public static void startWithHome(Context context, String url) {
		if (context == null) {
			return;
		}

		// homeIntent is non-null here, because createIntentFull returns null only for a null
		// context, which was rejected above.
		Intent homeIntent = createIntent(context, buildUrl("home"));
		Intent linkIntent = createIntent(context, url);

		Intent[] intents = null;
		// Home comes first in the array, so the target activity ends up on top with home below it.
		// If Nav gives no intent for the URL, only home is started.
		if (linkIntent != null) {
			intents = new Intent[2];
			intents[0] = homeIntent;
			intents[1] = linkIntent;
		} else {
			Log.e("Nav", "linkIntent==null");
			intents = new Intent[1];
			intents[0] = homeIntent;
		}
		context.startActivities(intents);
	}

	/**
	 * 首页
	 *
	 * @param context Context
	 * @param args    参数列表 可以为null ,为null时表示不附带参数，或者为偶数
	 * @return 跳转完成时返回true
	 */
	public static boolean openHome(Context context, Object... args) {
		return openUrl(context, buildUrlWithArgs("home", args));
	}

	public static boolean openShopVerify(Context context) {
		return openUrl(context, buildUrl("shop/verify"));
	}

	public static boolean openShopCreate(Context context, int flag) {
		// The flag is passed to Nav as the request code.
		return openUrlWithCode(context, buildUrl("shop/create"), flag);
	}

	public static boolean openShopSetup(Context context, int flag) {
		// This method and the two below are aliases that open the same shop/create page.
		return openShopCreate(context, flag);
	}

	public static boolean openCreateShop(Context context, int flag) {
		return openShopCreate(context, flag);
	}

	public static boolean openProfileSetup(Context context, int flag) {
		return openShopCreate(context, flag);
	}

	public static boolean dispatch(Context context, Object... args) {
		// Behaves exactly like openHome.
		return openHome(context, args);
	}

	public static void openUrlInNewStack(Context context, String url) {
		startWithHome(context, url);
	}

	public static boolean openWithParams(Context context, Object... args) {
		// Despite its name, this opens order/list.
		return openOrderList(context, args);
	}

	public static boolean openOrderList(Context context, Object... args) {
		return openUrl(context, buildUrlWithArgs("order/list", args));
	}

	public static String buildUrl(String PathInAPI) {
		return buildFullUrl("wdc", "wdcampus", PathInAPI, null);
	}

	public static String buildRouteUrl(String PathInAPI) {
		return buildUrl(PathInAPI);
	}

	public static String buildUrl(String PathInAPI, Map<String, String> querys) {
		return buildUrlWithMap(PathInAPI, querys);
	}

	public static String buildUrlWithMap(String PathInAPI, Map<String, String> querys) {
		return buildFullUrl("wdc", "wdcampus", PathInAPI, querys);
	}

	public static String buildUrlWithArgs(String PathInAPI, Object[] args) {
		return buildFullUrlWithArgs("wdc", "wdcampus", PathInAPI, args);
	}

	public static String buildFullUrl(String scheme, String host, String path, Map<String, String> query) {
		// The path is appended as given, without encoding or slash handling, so "/home" would
		// produce a double slash.
		StringBuilder urlBuffer = new StringBuilder().append(scheme).append("://").append(host).append("/").append(path);
		String queryStr = toQueryStringFromMap(query);
		// A null or empty query string means no "?" is appended.
		if (queryStr != null && queryStr.length() > 0) {
			urlBuffer.append("?").append(queryStr);
		}
		return urlBuffer.toString();
	}

	public static String buildFullUrlWithArgs(String scheme, String host, String path, Object[] args) {
		StringBuilder urlBuffer = new StringBuilder().append(scheme).append("://").append(host).append("/").append(path);
		String queryStr = toQueryStringFromArray(args);
		if (queryStr != null && queryStr.length() > 0) {
			urlBuffer.append("?").append(queryStr);
		}
		return urlBuffer.toString();
	}

	public static String toQueryStringFromArray(Object[] arrays) {
		String result = null;
		// Returning null for null, empty or odd-length input makes buildFullUrlWithArgs omit the
		// query entirely.
		if (null == arrays || arrays.length == 0 || arrays.length % 2 != 0) {
			return result;
		}
		StringBuilder sb = new StringBuilder();
		// Keys are appended raw and values are URL-encoded. For example, {"id", 12, "q", "a b"}
		// gives id=12&q=a+b, and a null value gives "key=".
		for (int kv = 0; kv < arrays.length; kv += 2) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			try {
				sb.append(arrays[kv]).append("=");

				if (arrays[kv + 1] == null) {
					sb.append("");
				} else {
					sb.append(TextUtils.isEmpty(String.valueOf(arrays[kv + 1])) ? "" : URLEncoder.encode(String.format("%s", arrays[kv + 1]), "UTF-8"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		result = sb.toString();
		return result;
	}

	public static String toQueryStringFromMap(Map<String, String> map) {
		String result = null;
		if (map != null && map.size() != 0) {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> entry : map.entrySet()) {
				if (sb.length() > 0) {
					sb.append("&");
				}
				try {
					// Keys are appended raw and values are URL-encoded. A null value makes
					// URLEncoder.encode throw NullPointerException, which is caught and leaves
					// "key=". The order of pairs follows the map's own iteration order.
					sb.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			result = sb.toString();
		}
		return result;
	}

	public static Intent createIntent(Context context, String url) {
		return createIntentFull(context,
				url, null,
				null, null, null,
				null);
	}

	/**
	 * 原生页面跳转
	 *
	 * @param context 上下文
	 * @param url     数据
	 * @return 跳转完成时返回true
	 */
	public static boolean openUrl(Context context, String url) {
		return openUrlFull(context,
				url, null,
				null, null, null,
				null);
	}

	public static boolean open(Context context, String url) {
		return openUrl(context, url);
	}

	public static boolean startUrl(Context context, String url) {
		return openUrl(context, url);
	}

	public static boolean openUrl(Context context, String url, Bundle bundle) {
		return openUrlWithBundle(context, url, bundle);
	}

	public static boolean navigate(Context context, String url, Bundle bundle) {
		return openUrlWithBundle(context, url, bundle);
	}

	public static boolean openUrlWithBundle(Context context, String url, Bundle bundle) {
		return openUrlFull(context,
				url, null,
				null, null, bundle,
				null);
	}

	public static boolean openUrlWithCode(Context context, String url, Integer requestCode) {
		return openUrlFull(context,
				url, null,
				null, null, null,
				requestCode);
	}

	/**
	 * 原生页面跳转
	 *
	 * @param context        上下文
	 * @param url            数据
	 * @param makeup         作为一串参数 嵌入请求参数的合并url
	 * @param anim           动画
	 * @param exitAnim       退出动画
	 * @param extras         附加数据
	 * @param requestCode    请求码
	 * @return 跳转完成时返回true
	 */
	public static boolean openUrlFull(Context context,
									  String url, String makeup,
									  Integer anim, Integer exitAnim, Bundle extras,
									  Integer requestCode) {
		// Returns false only when createNav gives no Nav, which happens for a null context.
		// Otherwise the result is whatever Nav.toUri reports for the URL.
		Nav n = createNav(context, url, makeup,
				anim, exitAnim, extras,
				requestCode);
		if (n == null) {
			return false;
		} else {
			return n.toUri(url);
		}
	}

	public static Intent createIntentFull(Context context,
										  String url, String makeup,
										  Integer anim, Integer exitAnim, Bundle extras,
										  Integer requestCode) {
		Nav n = createNav(context, url, makeup,
				anim, exitAnim, extras,
				requestCode);
		if (n == null) {
			return null;
		} else {
			// Builds the Intent without starting it, which lets startWithHome launch several
			// intents at once.
			return n.intentForUri(url);
		}
	}

	public static Nav createNav(Context context,
								String url, String makeup,
								Integer anim, Integer exitAnim, Bundle extras,
								Integer requestCode) {
		if (context == null) {
			return null;
		}

		Nav nav = Nav.from(context);
		// Starting an activity from a non-Activity context, such as the Application, requires
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			nav.withFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}


		if (extras != null) {
			nav.withExtras(extras);
		}
		if (requestCode != null) {
			nav.forResult(requestCode);
		}
		// makeup is a ready-made query string that Nav appends to the URL.
		if (makeup != null) {
			nav.appendQuery(makeup);
		}

		// This static call runs on every createNav: the given enter and exit animations, else the
		// DEFAULT_ANIMS ones, the slide in from right and slide out to left.
		Nav.setDefaultTransition(anim != null ? anim : DEFAULT_ANIMS[0], exitAnim != null ? exitAnim : DEFAULT_ANIMS[1]);
		return nav;
	}
}
