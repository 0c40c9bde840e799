package com.qualator.httpdns.stats;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.e;

import java.util.HashMap;
import java.util.Map;

/**
 * Every report method catches any Exception and only prints it, so a reporting failure never
 * reaches the DNS lookup that triggered it.
 */
public class UtStatsReporter implements StatsReporter {

    @Override
    public void reportCacheHit(String url, boolean isHit, int time,
                               String failReaseon) {
        try{
            Map<String, String> parameter = new HashMap<String, String>();
            parameter.put("cacheHitHost", url);
            parameter.put("cacheHitFailReaseon", failReaseon);
            parameter.put("cacheHitTime", String.valueOf(time));
            e.a_2 builder = new e.a_2()
                    .c(String.valueOf(isHit))
                    .a(parameter);
            // The hit flag goes in twice: as text through c() and as a boolean here.
            builder.a(isHit);
            commit(builder);

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void reportDnsFailure(boolean isHttpDns, String failReaseon,
                                 long time) {
        try{
            Map<String, String> parameter = new HashMap<String, String>();
            parameter.put("dnsFailReaseon", failReaseon);
            parameter.put("dnsTime", String.valueOf(time));
            e.a_2 builder = new e.a_2()
                    .d(String.valueOf(isHttpDns))
                    .a(parameter);
            builder.a(isHttpDns);

            commit(builder);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void reportIpFailDomain(String domain){
        try{
            Map<String, String> parameter = new HashMap<String, String>();
            parameter.put("ipFailDomainSuccess", domain);
            commit(new e.a_2()
                    .e("true").a(parameter));
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void reportHttpDnsFailCount(int failCount) {
        try{
            Map<String, String> parameter = new HashMap<String, String>();
            parameter.put("httpDnsFailMaxCount", String.valueOf(failCount));
            commit(new e.a_2()
                    .a(parameter));

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void reportDnsServerFailCount(int httpDnsFailMaxCount) {
        try{
            Map<String, String> parameter = new HashMap<String, String>();
            parameter.put("dnsServerFailMaxCount", String.valueOf(httpDnsFailMaxCount));
            commit(new e.a_2()
                    .a(parameter));
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Every event is given 3109 and "HttpDns" before WDUT.commitEvent. A null builder is dropped
     * without reporting.
     */
    public void commit(e.a_2 builder){
        if(builder != null){
            builder.a(3109);
            builder.b("HttpDns");
            WDUT.commitEvent(builder);
        }
    }



}
