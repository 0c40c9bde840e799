/*
 * Resolves hostnames through an HTTP DNS service and caches the answers, as a single process-wide
 * instance. initWithClient wires a SharedPreferencesCache, an HttpDnsProvider, a connectivity
 * receiver and a stats reporter, loads the whitelist from resources, and clears the cache if the
 * last update is too old. getDomain and getReplacedUrl read the cache for whitelisted hosts; on a
 * miss or an expired entry they call preLoadDomains. That call batches hosts, marks them in
 * queryingDomains and runs a DomainFetchTask on AsyncExecutor, which writes results back to the
 * cache and clears the marks. Until initialization, most public methods return early with null,
 * false or a fixed default.
 */
package com.qualator.httpdns.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.qualator.httpdns.R;
import com.qualator.httpdns.cache.DnsCache;
import com.qualator.httpdns.cache.prefs.SharedPreferencesCache;
import com.qualator.httpdns.fetch.DnsProvider;
import com.qualator.httpdns.fetch.http.HttpDnsProvider;
import com.qualator.httpdns.httpclient.HttpClient;
import com.qualator.httpdns.httpclient.impl.UrlConnectionClient;
import com.qualator.httpdns.model.Domain;
import com.qualator.httpdns.model.Ip;
import com.qualator.httpdns.network.NetworkManager;
import com.qualator.httpdns.receiver.NetworkStateReceiver;
import com.qualator.httpdns.stats.StatsReporter;
import com.qualator.httpdns.stats.UtStatsReporter;
import com.qualator.httpdns.util.AsyncExecutor;
import com.qualator.httpdns.util.DnsLog;
import com.qualator.httpdns.util.ListJoiner;
import com.qualator.httpdns.util.NetworkUtils;
import com.qualator.httpdns.util.SpUtils;
import com.qualator.httpdns.util.UrlUtils;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * 实现类，由单例实现
 */

public class CoreDNS {
	/**
	 * Application context taken in initWithClient, so the singleton never keeps the caller's own
	 * context.
	 */
	private Context context;
	private DnsCache dnsCache;
	private DnsProvider domainFetcher;
	private BroadcastReceiver networkReceiver;
	private StatsReporter statsReporter;

	/**
	 * Hosts whose fetch is in flight: added by addQuery just before a task is queued, and removed
	 * by DomainFetchTask when it ends. preLoadDomainList skips hosts found here so one host is not
	 * fetched by two tasks at once. It is a concurrent set because the task thread removes entries
	 * while callers read it.
	 */
	private ConcurrentSkipListSet<String> queryingDomains=new ConcurrentSkipListSet<>();

	/**
	 * 是否使用过期的缓存<br/>
	 * 为true时，如果有缓存，是否过期了都返回缓存。<br/>
	 * 为false时，如果有缓存，过期了则认为没有缓存，会走{@link HttpDnsProvider}重新解析。
	 */
	private boolean useExpiredCache = true;
	/**
	 * 是否允许使用HttpDns解析
	 */
	private boolean enableHttpDns = true;

	/**
	 * 进行HttpDNS解析的白名单
	 */
	private Set<String> whiteDomains = new HashSet<>();

	/**
	 * Set only by initWithClient and read only through isDebug in this class.
	 */
	private boolean debug = false;

	/**
	 * 缓存过期时间，单位ms（3天）
	 */
	public long cacheExpireTime = 259200000L;

	/**
	 * Private, so getInstance is the only way to obtain a CoreDNS.
	 */
	private CoreDNS() {
	}

	/**
	 * Guard for the context-dependent methods; initWithClient sets it before loading the whitelist
	 * and checking cache age.
	 */
	private boolean initialized = false;
	public StatsReporter getStatsReporter() {
		return statsReporter;
	}
	public boolean isDebug() {
		return debug;
	}

	/**
	 * Looks only at batches already passed to addQuery, not at hosts still being collected in the
	 * current preload call.
	 */
	private boolean isQuerying(String  domain){
		boolean querying=queryingDomains.contains(domain);
		DnsLog.log("[CoreDNS]=>isQuery()=>"+querying);
		return  querying;
	}

	private void addQuery(List<String> domains){
		DnsLog.log("[CoreDNS]=>addQuery()=>"+domains);
		queryingDomains.addAll(domains);
	}

	private boolean removeQuery(List<String> domains) {
		DnsLog.log("[CoreDNS]=>removeQuery()=>"+domains);
		return queryingDomains.removeAll(domains);
	}


	/**
	 * 添加进行HttpDNS解析的白名单
	 */
	public void addWhiteDomain(String... domains) {
		if (!initialized) {
			return;
		}
		if (domains == null) {
			return;
		}
		// Each argument goes through UrlUtils.extractHost, so full URLs are accepted. Empty hosts
		// are dropped, and the set ignores repeats.
		for (String url : domains) {
			String host = UrlUtils.extractHost(url);
			if (!TextUtils.isEmpty(host)) {
				whiteDomains.add(host);
				DnsLog.log("[CoreDNS]=>addWhiteDomain()" + host);
			}
		}
	}

	public String getNetworkType() {
		if(!initialized){
			return "unknown";
		}
		int networkType = NetworkUtils.getConnectionType(context);
		int operatorCode = NetworkUtils.getOperatorCode(context);
		String netStr = "";
		// 1: wifi
		if (networkType == NetworkUtils.TYPE_WIFI) {
			netStr = "wifi";
		} else {
			switch (operatorCode) {
			case NetworkUtils.OPERATOR_MOBILE:
				netStr = "mobile";
				break;
			case NetworkUtils.OPERATOR_UNICOM:
				netStr = "unicom";
				break;
			case NetworkUtils.OPERATOR_TELECOM:
				netStr = "telecom";
				break;
			default:
				netStr = "unknown";
				break;
			}
		}
		return netStr;
	}



	/**
	 * Falls back to Build.SERIAL both before init and when the TelephonyManager call throws;
	 * otherwise it returns whatever getDeviceId gives, which can be null.
	 */
	public String getDeviceId() {
		if(!initialized){
			return Build.SERIAL;
		}
		String deviceId = null;
		try{
			deviceId = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		}catch(Exception e){
			e.printStackTrace();
			deviceId = Build.SERIAL;
		}
		return deviceId;
	}

	public void saveHttpDnsServer(String server){
		if(!initialized){
			return;
		}
		// Null or empty input leaves the previously stored server in place; the value lives under
		// key "compass", the same key getCachedHttpDnsUrl reads.
		if(server!=null&&!server.equals("")){
			SpUtils.putString(context,context.getString(R.string.http_dns_server_sp_name),"compass",server);
			DnsLog.log("put http dns server cache:"+server);
		}
	}


	/** 如果有缓存的httpdns服务器，返回httpdns服务器地址。**/
	public String getCachedHttpDnsUrl() {
		if(!initialized){
			return null;
		}
	    String httpDnsServer=SpUtils.getString(context,context.getString(R.string.http_dns_server_sp_name),"compass",null);
		if(!TextUtils.isEmpty(httpDnsServer)){
			// The stored server address is substituted into the http_dns_url_format resource to
			// build a full request URL.
			String formatUrl= context.getString(R.string.http_dns_url_format,httpDnsServer) ;
			DnsLog.log("get from http dns server cache:"+formatUrl);
			return formatUrl;
		}else{
			return  null;
		}
	}

	/** 清除缓存的httpdns服务器地址 **/
	public void clearHttpDnsServerCache() {
		if(!initialized){
			return;
		}
		 // Clears the whole preferences file named by http_dns_server_sp_name, not just the
		 // "compass" key.
		 SpUtils.clear(context,context.getString(R.string.http_dns_server_sp_name));
	}

	/** 是否是httpdns域名自身 **/
	public boolean isHttpDnsHost(String  url){
		if(!initialized){
			return false;
		}
		if(url!=null&&!url.equals("")){
		   // Whole-string, case-insensitive match, so the caller must pass a bare host rather than
		   // a URL.
		   if(url.equalsIgnoreCase(context.getString(R.string.http_dns_host))){
			   return  true;
		   }else{
			   return  false;
		   }
		}else{
			return false;
		}
	}

	/** 保存上次更新时间 **/
	public void saveLastUpdateTime() {
		if(!initialized){
			return;
		}
		// Stored as decimal epoch milliseconds; maybeDeleteCache parses it back.
		SpUtils.putString(context,context.getString(R.string.http_dns_time_sp_name),"last_update_time",String.valueOf(System.currentTimeMillis()));
	}

	//在初始化的时候检测上次更新时间
	public void maybeDeleteCache() {
		if(!initialized){
			return;
		}
		try{
			// If no time was ever saved the default "0" is parsed. The gap then equals the current
			// epoch milliseconds, far above 259200000, so a first init clears the cache. A value
			// that fails to parse is caught below and the cache is kept.
			String lastTimeStr= SpUtils.getString(context,context.getString(R.string.http_dns_time_sp_name),"last_update_time",String.valueOf("0"));
			long lastTime=Long.parseLong(lastTimeStr);
			long  currentTime=System.currentTimeMillis();
			long  netTime=currentTime-lastTime;
			// Example: last update 1,000,000 ms and now 260,300,000 ms gives 259,300,000, which is
			// at least 259,200,000, so the cache is cleared.
			if(netTime>=cacheExpireTime){
				if(dnsCache!=null){
					DnsLog.log("[CoreDNS]=>maybeDeleteCache()=>delete cache");
				    dnsCache.clear();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}



	/*
	 * 单例实现
	 * 懒加载
	 */
	private volatile static CoreDNS instance = null;

	/**
	 * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
	 * built instance, and the lock keeps two threads from each creating one.
	 */
	public static CoreDNS getInstance() {
		if (instance == null) {
			synchronized (CoreDNS.class) {
				if (instance == null) {
					instance = new CoreDNS();
				}
			}
		}
		return instance;
	}

	public String getPackageName(){
		if(!initialized){
			return null;
		}
		return context.getPackageName();
	}

	public DnsCache getCacheManager() {
		return dnsCache;
	}

	public Context getContext() {
		return context;
	}

	public boolean isEnableHttpDns() {
		if(!enableHttpDns){
			DnsLog.log("[CoreDNS]=>isEnableHttpDNS()=>false");
		}
		return enableHttpDns;
	}

	/**
	 * 设置是否启用HttpDns。<br/>
	 * false：禁用。所有{@link #getDomain(String)} 都走原来的逻辑。<br/>
	 * true：启用。所有{@link #getDomain(String)}都先从缓存拿。如果缓存没有，直接走原来的逻辑。下次有即可从缓存拿<br/>
	 */
	public synchronized void setEnableHttpDns(boolean enable) {
		if(!initialized){
			return;
		}
		enableHttpDns = enable;
		// Disabling drops every cached entry; enabling again does not refill the cache, which
		// fills up on later getDomain or preload calls.
		if (!enable) {
			// 清空缓存
			dnsCache.clear();
		}

	}

	public boolean isUseExpiredCache() {
		return useExpiredCache;
	}

	/**
	 * 设置是否使用过期的缓存<br/>
	 * 为true时，如果有缓存，是否过期了都返回缓存。<br/>
	 * 为false时，如果有缓存，过期了则认为没有缓存，会走{@link HttpDnsProvider}重新解析。
	 */
	public void setUseExpiredCache(boolean useExpiredCache) {
		this.useExpiredCache = useExpiredCache;
	}

	public String getHttpDnsUrl() {
		if(!initialized){
			return  null;
		}
		return context.getString(R.string.http_dns_url);
	}

	/**
     * 通过udp 获取到可用域名进行更改解析
	 */

	public String getHttpDnsUrlFromUdp() {
		if(!initialized){
			return  null;
		}
		try {
			// Uses the system resolver for the HTTP DNS host itself. On Android this does network
			// I/O, so a call on the main thread throws; that exception, like a failed lookup, is
			// caught and gives null.
			InetAddress inetAddress = InetAddress.getByName(context.getString(R.string.http_dns_host));
			final String address = inetAddress.getHostAddress();
			String url = context.getString(R.string.http_dns_url_format,address);
			DnsLog.log("[CoreDNS]=>getHttpDnsFromUDP()=>"+"httpdns host "+context.getString(R.string.http_dns_host)+" has replaced with udp ip =>"+url);
			return url;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private void registerNetworkReceiver(Context context,
			BroadcastReceiver receiver) {
		if (context == null || receiver == null) {
			return;
		}
		IntentFilter filter = new IntentFilter();
		// Only connectivity changes reach the receiver; it is registered on the application
		// context passed in from initWithClient.
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		context.registerReceiver(receiver, filter);
	}

	public void init(Context context, boolean debug) {
		// Same as initWithClient with a UrlConnectionClient as the HTTP client.
		initWithClient(context, new UrlConnectionClient(), debug);
	}

	public void initWithClient(Context context, HttpClient httpClient,
			boolean debug) {

		if (context == null) {
			throw new IllegalArgumentException("context can't be null");
		}
		if (httpClient == null) {
			throw new IllegalArgumentException("httpClient can't be null");
		}
		this.debug = debug;
		this.context = context.getApplicationContext();
		// The cache must exist before maybeDeleteCache runs and before any lookup, since both use
		// dnsCache without a null check.
		dnsCache = new SharedPreferencesCache(this.context);
		domainFetcher = new HttpDnsProvider(httpClient);
		networkReceiver = new NetworkStateReceiver();
		statsReporter = new UtStatsReporter();
		registerNetworkReceiver(this.context, networkReceiver);
		// Takes a one-time snapshot of operator and network type in NetworkManager, using the same
		// application context.
		NetworkManager.getInstance(this.context).init();
		// Must be set before addWhiteDomain and maybeDeleteCache below; both return early
		// otherwise.
		initialized = true;
		// The whitelist comes from the http_dns_white_domains resource array; addWhiteDomain
		// reduces each entry to its host.
		addWhiteDomain(this.context.getResources().getStringArray(R.array.http_dns_white_domains));

		maybeDeleteCache();
	}

	/**
	 * 获取一个经由HTTPDNS转义过后的URL
	 *
	 * @param url 原始URL，包含host。
	 */
	public String getReplacedUrl(String url){
		 if(!initialized){
				return  null;
		 }
		 String replacedUrl=null;
		 // Only the first IP in the cached list is used. The result is null if getDomain gives
		 // null, the list is empty, or the first entry or its ip is null or empty.
		 Domain domain=getDomain(url);
		if(domain!=null){
			List<Ip> ips=domain.ips;
			if(ips!=null&&ips.size()!=0){
				if(ips.get(0)==null){
					return  null;
				}
				String ip=ips.get(0).ip;
				if(TextUtils.isEmpty(ip)){
					return  null;
				}else{
					String host= UrlUtils.extractHost(url);
					// UrlUtils.replaceHost swaps the extracted host for that IP and keeps the rest
					// of the URL.
					replacedUrl=UrlUtils.replaceHost(url,host,ip);
					DnsLog.log("[CoreDNS]=>getReplacedUrl()=>"+replacedUrl);
				}
			}else{
				replacedUrl= null;
			}
		}else{
			replacedUrl= null;
		}
		return  replacedUrl;
	}



	/**
	 * 获取一个经由HTTPDNS转义过的对象或则空对象
	 *
	 * @param url 原始URL，包含host。
	 */
	public Domain getDomain(String url) {
		// Order of checks: disabled, then not whitelisted, then cache lookup. Each early exit is
		// reported as a miss with time -1 and a reason string.
		if(!initialized){
			return  null;
		}
		DnsLog.log("[CoreDNS]=>getDomain()");
		long start = System.currentTimeMillis();
		Domain domain = null;

		StatsReporter statsReporter=CoreDNS.getInstance().getStatsReporter();

		if(!isEnableHttpDns()) {
			if (statsReporter !=null) {
				statsReporter.reportCacheHit(url, false, -1, "disable httpdns");
			}
			return null;
		}else if(!getInstance().isWhiteDomain(url)){
			Log.e("WDHttpDns","Host is not in white domains,use url to connect");
			if (statsReporter !=null) {
				statsReporter.reportCacheHit(url, false, -1, "not WhiteDomain");
			}
			return null;
		}

		String host = UrlUtils.extractHost(url);
		// The cache is keyed by bare host, not by full URL.
		domain = dnsCache.get(host);

		if (domain != null) {
			// isInvalidDomain queues a refresh for an expired entry. It then returns false when
			// expired entries may be used, so a hit is reported and the old data returned;
			// otherwise the entry is discarded without a report.
			if (!isInvalidDomain(domain)) {
				if (statsReporter !=null){
					statsReporter.reportCacheHit(url,true,(int)(System.currentTimeMillis() - start),"cache hit");
				}
			} else {
				domain=null;
			}
		} else {
			if (statsReporter !=null) {
				statsReporter.reportCacheHit(url, false, -1, "cache not exist,need load from network");
			}
			// On a miss this call still returns null, so the caller resolves normally; the
			// background fetch fills the cache for the next call.
			getInstance().preLoadDomains(url);
		}
		return domain;
	}

	public void preLoadAll(){
		if(!initialized){
			return;
		}
		DnsLog.log("[CoreDNS]=>preLoadAll()");
		if(isEnableHttpDns()){
			// Only explicit whitelist entries are copied, not hosts admitted through the cache or
			// the HTTP DNS host; preLoadDomainList adds that host on its own.
			List<String> list=new ArrayList<>();
		    list.addAll(whiteDomains);
			preLoadDomainList(list);
		}
	}


	/**
	 * 预处理一些URL。会对URL内的Host进行缓存初始化
	 *
	 * @param urls 原始URL，包含host。
	 */
	public void preLoadDomains(String... urls) {
		if(!initialized){
			return;
		}
		// Wraps the varargs array without copying; preLoadDomainList only reads it.
		List<String> list= Arrays.asList(urls);
		preLoadDomainList(list);
	}

	/**
	 * Synchronized so one call's isQuerying checks and addQuery do not interleave with another
	 * preload's.
	 */
	public synchronized void preLoadDomainList(List<String> urls){
		if (!initialized) {
			return;
		}

		DnsLog.log("[CoreDNS]=>preLoadDomains()");

		if (!isEnableHttpDns()) {
			return;
		}

		if (urls == null||urls.size()==0) {
			DnsLog.log("[CoreDNS]=>preLoadDomains()=>the domains is empty,return ");
			return;
		}
		// fetchList collects the current batch, and size counts hosts added since the last flush.
		List<String> fetchList = new ArrayList<>();
		int size=0;
		/**
		 * 先对httpdns域名自身进行预加载
		 */
		String untranslatedUrl = context.getString(R.string.http_dns_host);
		Domain cacheDomain = dnsCache.get(untranslatedUrl);
		if (cacheDomain == null) {
		     if(!isQuerying(untranslatedUrl)){
				 fetchList.add(untranslatedUrl);
				 size++;
			 }else{
				 DnsLog.log("[CoreDNS]=>preLoadDomains()=>is querying=>"+untranslatedUrl);
			 }
		} else {
			// lastTime and ttl are in seconds, hence the division. Example: lastTime 1000, ttl
			// 600, now 1700 gives 700 > 600, so it is refetched.
			if (System.currentTimeMillis()/1000-cacheDomain.lastTime>cacheDomain.ttl) {
				if(!isQuerying(untranslatedUrl)){
					fetchList.add(untranslatedUrl);
					size++;
				}else{
					DnsLog.log("[CoreDNS]=>preLoadDomains()=>is querying=>"+untranslatedUrl);
				}
			}
		}



		/**
		 * 对待解析域名进行预加载
		 */

		for (int i = 0;i<urls.size(); i++) {
			String url=UrlUtils.extractHost(urls.get(i));
			if(isWhiteDomain(url)){
				if(isQuerying(url)){
					DnsLog.log("[CoreDNS]=>preLoadDomains()=>is querying=>" + url);
					continue;
				}
				// Only an entry with no IPs that is still within its ttl skips the fetch, so an
				// empty answer is kept until the ttl runs out. An entry that has IPs is queued
				// again whatever its age. Repeats in one call are both queued, since isQuerying
				// only sees flushed batches.
				if(dnsCache!=null){
					cacheDomain = dnsCache.get(url);
					if(cacheDomain!=null) {
						List<Ip> ips=cacheDomain.ips;
						if(ips==null||ips.size()==0){
							long currentTime=System.currentTimeMillis()/1000;
							long lastTime=cacheDomain.lastTime;
							if (currentTime-lastTime<cacheDomain.ttl) {
								DnsLog.log("[CoreDNS]=>preLoadDomains()=>ips is empty=>time remains=>"+ (cacheDomain.ttl-(currentTime-lastTime)));
								continue;
							}
						}
					}
				}
				fetchList.add(url);
				size++;
				// With five or more inputs, batches are flushed every five hosts. Example: 12
				// eligible URLs plus the HTTP DNS host give a batch of the host and 4 URLs, then
				// one of 5 URLs, and the last 3 go out after the loop.
				if (size>=5&&urls.size()>=5) {
					addQuery(fetchList);
					fetchDomainsAsync(fetchList);
					size = 0;
					fetchList=new ArrayList<>();
				}

			}else{
				DnsLog.log("[CoreDNS]=>preLoadDomains()=>domain not in white,domain not add ==> "+url);
			}
		}

		// Sends the partial batch left after the loop for inputs of five or more; size is never
		// above 5 here because every flush resets it.
		if(size<=5&&urls.size()>=5){
			if(fetchList==null||fetchList.size()==0){
				return;
			}
			addQuery(fetchList);
			fetchDomainsAsync(fetchList);
		}

		// Fewer than five inputs are never split: at most four URLs plus the HTTP DNS host go as
		// one batch.
		if(urls.size()<5){
			if(fetchList!=null&&fetchList.size()!=0){
				addQuery(fetchList);
				fetchDomainsAsync(fetchList);
			}
		}

	}

	private void fetchDomainsAsync(final List<String> urls) {
		if (!initialized) {
			return;
		}
		// DomainFetchTask copies the list, so the caller's later reassignment of fetchList does
		// not touch the queued work.
		AsyncExecutor.execute(new DomainFetchTask(urls));
	}

	/**
	 * 是否是进行HttpDNS解析的白名单域名
	 */
	public boolean isWhiteDomain(String url) {
		// A host passes if it equals the HTTP DNS host, equals a whitelist entry (case-sensitive),
		// or has a cache entry still within its ttl.
		if (!initialized) {
			return false;
		}
		String host = UrlUtils.extractHost(url);

		String httpDnsHost=context.getString(R.string.http_dns_host);
		if(httpDnsHost.equals(host)){
			DnsLog.log("[CoreDNS]=>isWhiteDomain=>httpdns host");
			return  true;
		}

		Iterator<String> iterator = whiteDomains.iterator();
		while (iterator.hasNext()) {
			String whiteDomain = iterator.next();
			if (whiteDomain==null)
				continue;
			if(whiteDomain.equals(host)){
				DnsLog.log("[CoreDNS]=>isWhiteDomain=>inner host");
				return  true;
			}
		}
		if(dnsCache!=null) {
			if(dnsCache.contains(host)){
				Domain cacheTemp=dnsCache.get(host);
				long currentTime = System.currentTimeMillis() / 1000;
				// Example: lastTime 1000, ttl 60, now 1100 gives 100 > 60, so the entry is removed
				// from the cache and the host is rejected.
				if(currentTime-cacheTemp.lastTime>cacheTemp.ttl){
					dnsCache.remove(host);
					DnsLog.log("[CoreDNS]=>isWhiteDomain=>cache host"+"==>expired==>not use");
					return false;
				}else{
					DnsLog.log("[CoreDNS]=>isWhiteDomain=>cache host");
					return true;
				}
			}else{
				return  false;
			}

		}else{
			return  false;
		}
	}


	/**
	 * 过滤是否超时
	 */
	private boolean isInvalidDomain(Domain cacheDomain) {
		// Returns true only when the entry is expired and expired entries may not be used. Age
		// exactly equal to ttl still counts as fresh. Every expired read queues a refresh through
		// preLoadDomains, which skips the host while a fetch is in flight.
		DnsLog.log("[CoreDNS]=>filterInvalid()");
		long currentTime = System.currentTimeMillis()/1000;
		long lastTime=cacheDomain.lastTime;
		if (currentTime-lastTime>cacheDomain.ttl) {
			getInstance().preLoadDomains(cacheDomain.host);
			if (getInstance().isUseExpiredCache()) {
				return false;
			}
			DnsLog.log("[CoreDNS]=>filterInvalid()=>"+"filterInvalid Domain:"+cacheDomain+" expired time:"+(lastTime+cacheDomain.ttl-currentTime));
			return true;
		} else {
			DnsLog.log("[CoreDNS]=>filterInvalid()=>"+"not expired, wiLL expired in:"+(lastTime+cacheDomain.ttl-currentTime));
		}
		return false;
	}

	/**
	 * Runs on the AsyncExecutor thread and reaches the provider, the cache and the querying set
	 * through the singleton.
	 */
	static class DomainFetchTask implements Runnable {
		List<String>  hosts=new ArrayList<String>();
		public DomainFetchTask(List<String> urls) {
			this.hosts.addAll(urls);
		}

		@Override
		public void run() {
			  // Callers here only queue non-empty lists, so this exit never leaves stale marks in
			  // queryingDomains.
			  if(hosts.size()==0){
				  return;
			  }
				// All hosts go in one request as a comma-separated list.
				String domainParam = ListJoiner.join(",",hosts);
				List<Domain> domains = CoreDNS.getInstance().domainFetcher.requestDns(domainParam);
				// A null result leaves the cache and the last-update time untouched. The querying
				// marks are still removed below, so a later preload can try these hosts again.
				if (domains != null) {
					CoreDNS.getInstance().saveLastUpdateTime();
					for (Domain domain : domains) {
						CoreDNS.getInstance().dnsCache.put(domain);
						// For the HTTP DNS host's own answer, the first IP is saved as the server
						// that getCachedHttpDnsUrl later formats into a URL.
						boolean isHttpDnsHost=CoreDNS.getInstance().isHttpDnsHost(domain.host);
						if(isHttpDnsHost){
							List<Ip> ips= domain.ips;
							if(ips!=null&&ips.size()!=0){
								Ip oneIp=ips.get(0);
								if(oneIp!=null&&!TextUtils.isEmpty(oneIp.ip)){
									CoreDNS.getInstance().saveHttpDnsServer(oneIp.ip);
								}
							}
						}

					}
				}
				CoreDNS.getInstance().removeQuery(hosts);
				hosts.clear();
				hosts=null;
		}
	}
}
