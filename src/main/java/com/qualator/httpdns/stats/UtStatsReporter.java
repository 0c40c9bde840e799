/*
 * Reports DNS statistics as analytics events. Each report method puts its arguments into a string
 * map and wraps the map in a UtEvent. commit then stamps a fixed event id and name and sends the
 * event through WDUT.commitEvent. Each report method catches and prints its own exceptions, so a
 * reporting failure does not reach code such as CoreDNS.getDomain.
 */
package com.qualator.httpdns.stats;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.event.UtEvent;

import java.util.HashMap;
import java.util.Map;

public class UtStatsReporter implements StatsReporter {

    @Override
    public void reportCacheHit(String url, boolean isHit, int time,
                               String failReaseon) {
        try{
            Map<String, String> parameter = new HashMap<String, String>();
            parameter.put("cacheHitHost", url);
            parameter.put("cacheHitFailReaseon", failReaseon);
            // CoreDNS passes -1 here for misses, which is sent as the string "-1".
            parameter.put("cacheHitTime", String.valueOf(time));
            UtEvent builder = new UtEvent()
                    .setResult(String.valueOf(isHit))
                    .setExt(parameter);
            // The hit flag goes in twice: as text through setResult() and as a boolean here.
            builder.setHitSampling(isHit);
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
            UtEvent builder = new UtEvent()
                    .setCategoryValue(String.valueOf(isHttpDns))
                    .setExt(parameter);
            // Here the sampling flag carries isHttpDns rather than a hit result.
            builder.setHitSampling(isHttpDns);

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
            // Uses a constant "true" label, and the domain goes under the key ipFailDomainSuccess.
            commit(new UtEvent()
                    .setLabel("true").setExt(parameter));
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void reportHttpDnsFailCount(int failCount) {
        try{
            Map<String, String> parameter = new HashMap<String, String>();
            parameter.put("httpDnsFailMaxCount", String.valueOf(failCount));
            commit(new UtEvent()
                    .setExt(parameter));

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void reportDnsServerFailCount(int httpDnsFailMaxCount) {
        try{
            Map<String, String> parameter = new HashMap<String, String>();
            parameter.put("dnsServerFailMaxCount", String.valueOf(httpDnsFailMaxCount));
            commit(new UtEvent()
                    .setExt(parameter));
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A null event is ignored. Every event gets the same id and name, so events differ only by
     * their result, category, label and ext keys.
     */
    public void commit(UtEvent builder){
        if(builder != null){
            builder.setEventId(3109);
            builder.setName("HttpDns");
            WDUT.commitEvent(builder);
        }
    }



}
