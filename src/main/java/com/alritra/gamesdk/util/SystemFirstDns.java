/*
 * Resolves hostnames for OkHttp through a chain of fallbacks: the system resolver first, then a
 * 60-second in-memory cache of DNS-over-HTTPS results, then live JSON queries for A and AAAA
 * records against Cloudflare, then a static list of fallback addresses, and finally an
 * UnknownHostException. The cache map and the fallback list are static, so all instances share
 * them, and setHttpDnsFallbackIps replaces the list and empties the cache. On a cache miss the
 * lookup locks on the interned hostname and checks the cache again before querying. Each stage's
 * outcome and elapsed time go to SystemFirstDnsGAUtil inside safeReport, so a reporting failure
 * cannot break a lookup.
 */
package com.alritra.gamesdk.util;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Dns;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * DNS 策略说明：
 *   1. 先尝试系统 DNS 解析（InetAddress.getAllByName），有结果直接返回。
 *   2. 系统 DNS 失败后，再通过 Cloudflare DNS（cloudflare-dns.com）进行解析并缓存。
 *   3. 当 Cloudflare DNS（Cloudflare over HTTPS）也解析失败后，会使用通过 setHttpDnsFallbackIps 设置的备用 IP 列表，构造 InetAddress 返回，避免请求直接报错。
 */
public class SystemFirstDns implements Dns {

    /**
     * Numeric record types as they appear in the "type" field of each JSON answer; parseIps keeps
     * only these two, so other entries in the answer, such as CNAME records, are skipped.
     */
    private static final int DNS_TYPE_A = 1;   // A: IPv4
    private static final int DNS_TYPE_AAAA = 28;   // AAAA: IPv6

    /**
     * Keyed by the hostname exactly as passed to lookup; entries are replaced whole, never changed
     * in place, which lets removeCacheIfSame compare them by identity.
     */
    private static final ConcurrentHashMap<String, CacheEntry> dohCache = new ConcurrentHashMap<>();

    /**
     * 由 setHttpDnsFallbackIps 刷新。当系统 DNS 与 DoH 均失败时，使用该列表构造 InetAddress 返回。
     * 为空时 SystemFirstDns 行为与普通 DoH 一致
     */
    private static volatile List<String> sHttpDnsFallbackIps = Collections.emptyList();

    /**
     * Holds one DoH result and its absolute expiry time in epoch milliseconds.
     */
    private static class CacheEntry {
        List<InetAddress> ips;
        long expireAt;
    }

    /**
     * 缓存兜底 IP 列表。
     * @param ips 可为 null 或空
     */
    public static void setHttpDnsFallbackIps(String[] ips) {
        // A new list is built each time: entries are trimmed, null or blank ones are skipped and
        // duplicates are dropped keeping the first, so ["a ", "", "a"] becomes ["a"].
        List<String> next = new ArrayList<>();
        if (null != ips) {
            for (int i = 0; i < ips.length; i++) {
                String s = ips[i];
                if (null == s || 0 == s.trim().length()) {
                    continue;
                }
                s = s.trim();
                if (!next.contains(s)) {
                    next.add(s);
                }
            }
        }
        // The unmodifiable list is published through the volatile field in a single write, so
        // readers see either the old list or the complete new one.
        sHttpDnsFallbackIps = Collections.unmodifiableList(next);
        // Emptying the cache makes the next lookup that misses system DNS query DoH again instead
        // of using older cached addresses.
        clearCache();
        SDKLog.d("SystemFirstDns, setHttpDnsFallbackIps:" + sHttpDnsFallbackIps);
    }

    public static void clearCache() {
        dohCache.clear();
        SDKLog.d("SystemFirstDns, clearCache");
    }

    /**
     * Fixed lifetime for cached DoH results; TTL values in the response are not read.
     */
    private static final long DOH_CACHE_TTL_SEC = 60;

    /**
     * 从 host 解析记录中提取 ipInfo(多个 ip 聚合一个字段, 以逗号分隔) / ipType(地址族: ipv4 / ipv6)
     * <p>
     * InetAddress 按实际类型归类：Inet4Address → ipv4, Inet6Address → ipv6
     *
     * @param addresses host 解析结果（可为 null 或空）
     * @return [ipInfo, ipType]，用于后续 API 上报/日志，空结果返回 ["", ""]
     */
    private String[] getIpInfo(List<InetAddress> addresses) {
        // Returns the addresses and their families as two comma-joined strings, e.g. one IPv4
        // address a and one IPv6 address b give ["a,b", "ipv4,ipv6"].
        if (addresses == null || addresses.isEmpty()) {
            return new String[]{"", ""};
        }
        StringBuilder ipInfoBuilder = new StringBuilder();
        StringBuilder ipTypeBuilder = new StringBuilder();
        for (InetAddress addr : addresses) {
            if (addr == null) {
                continue;
            }
            if (addr instanceof Inet4Address) {
                ipTypeBuilder.append("ipv4,");
            } else if (addr instanceof Inet6Address) {
                ipTypeBuilder.append("ipv6,");
            }
            String ip = addr.getHostAddress();
            if (ip == null) {
                continue;
            }
            ipInfoBuilder.append(ip).append(",");
        }
        // 去掉末尾逗号
        if (ipInfoBuilder.length() > 0) {
            // Each loop pass appends a trailing comma, so the last character is always a comma
            // when the builder is non-empty.
            ipInfoBuilder.deleteCharAt(ipInfoBuilder.length() - 1);
        }
        if (ipTypeBuilder.length() > 0) {
            ipTypeBuilder.deleteCharAt(ipTypeBuilder.length() - 1);
        }
        return new String[]{ipInfoBuilder.toString(), ipTypeBuilder.toString()};
    }

    /**
     * 安全执行上报操作，捕获所有异常避免影响主流程
     */
    private static void safeReport(Runnable reportTask) {
        // Only Exception is caught; an Error thrown by the report still propagates.
        try {
            reportTask.run();
        } catch (Exception e) {
            SDKLog.d("SystemFirstDns, report error:" + e);
        }
    }

    /** 仅当缓存中仍是当前条目时才删除，避免误删刚写入的新结果 */
    private static void removeCacheIfSame(String hostname, CacheEntry entry) {
        // Checking identity before removing means an entry another thread has just written with a
        // fresh expiry is left in place.
        if (hostname == null || entry == null) {
            return;
        }
        CacheEntry curr = dohCache.get(hostname);
        if (curr == entry) {
            dohCache.remove(hostname);
        }
    }

    /**
     * True as soon as one non-null IPv4 address is found; null or empty lists give false.
     */
    private static boolean listHasIpv4(List<InetAddress> addresses) {
        if (addresses == null) {
            return false;
        }
        for (int i = 0; i < addresses.size(); i++) {
            InetAddress a = addresses.get(i);
            if (a != null && a instanceof Inet4Address) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan as listHasIpv4, for IPv6 addresses.
     */
    private static boolean listHasIpv6(List<InetAddress> addresses) {
        if (addresses == null) {
            return false;
        }
        for (int i = 0; i < addresses.size(); i++) {
            InetAddress a = addresses.get(i);
            if (a != null && a instanceof Inet6Address) {
                return true;
            }
        }
        return false;
    }

    /**
     * InetAddress.equals compares the raw address, not the hostname label, so two objects for the
     * same IP count as one; list must not be null.
     */
    private static boolean listContainsAddress(List<InetAddress> list, InetAddress addr) {
        if (addr == null) {
            return false;
        }
        for (int i = 0; i < list.size(); i++) {
            InetAddress a = list.get(i);
            if (a != null && a.equals(addr)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 合并两个地址列表，按 equals 去重，便于缓存中只有 A 或只有 AAAA 时补齐另一族
     */
    private static List<InetAddress> mergeDedupe(List<InetAddress> first, List<InetAddress> second) {
        // first must not be null; its entries keep their order, and new non-null addresses from
        // second are appended after them.
        List<InetAddress> out = new ArrayList<>(first);
        if (second != null) {
            for (int i = 0; i < second.size(); i++) {
                InetAddress addr = second.get(i);
                if (addr == null) {
                    continue;
                }
                if (!listContainsAddress(out, addr)) {
                    out.add(addr);
                }
            }
        }
        return out;
    }

    /**
     * 由字符串 IP 列表构造 InetAddress，供 Dns.lookup 返回。
     */
    private static List<InetAddress> getHttpDnsFallbackIps(String hostname) {
        // The volatile field is read once into a local, so a concurrent setHttpDnsFallbackIps
        // cannot swap the list partway through the loop.
        List<String> ips = sHttpDnsFallbackIps;
        if (ips == null || ips.isEmpty()) {
            return Collections.emptyList();
        }
        List<InetAddress> result = new ArrayList<>();
        for (int i = 0; i < ips.size(); i++) {
            String ip = ips.get(i);
            if (null == ip || 0 == ip.length()) {
                continue;
            }
            try {
                // For an IP literal getByName only parses the string; getByAddress then rebuilds
                // the address labelled with the requested hostname.
                InetAddress resolved = InetAddress.getByName(ip);
                byte[] addrBytes = resolved.getAddress();
                InetAddress inet = InetAddress.getByAddress(hostname, addrBytes);
                if (!listContainsAddress(result, inet)) {
                    result.add(inet);
                }
            } catch (Exception e) {
                SDKLog.d("SystemFirstDns, getHttpDnsFallbackIps skip ip:" + ip + " " + e);
            }
        }
        return result;
    }

    /**
     * 缓存结果缺少某一地址族时，通过 DoH 按需补全
     */
    private List<InetAddress> supplementCachedIps(String hostname, List<InetAddress> cached) {
        // Queries only the missing families through the two-argument dohQuery, which discards its
        // error text; a query that returns nothing leaves the list unchanged.
        List<InetAddress> merged = new ArrayList<>(cached);
        boolean needA = !listHasIpv4(merged);
        boolean needAaaa = !listHasIpv6(merged);
        if (!needA && !needAaaa) {
            return merged;
        }
        if (needA) {
            merged = mergeDedupe(merged, dohQuery(hostname, "A"));
        }
        if (needAaaa) {
            merged = mergeDedupe(merged, dohQuery(hostname, "AAAA"));
        }
        SDKLog.d("SystemFirstDns, supplement cache host:" + hostname
                + " needA:" + needA + " needAAAA:" + needAaaa);
        return merged;
    }

    /**
     * 缓存命中时上报并返回
     */
    private void reportAndReturnCached(final String hostname, final long startTimeMillis, final List<InetAddress> ips, final String eventTips) {
        // Cost is measured from the start of lookupInternal, so it includes the time spent on the
        // failed system lookup.
        long cost = System.currentTimeMillis() - startTimeMillis;
        final String[] ipInfoInfo = getIpInfo(ips);
        final long finalCost = cost;
        safeReport(new Runnable() {
            @Override
            public void run() {
                SystemFirstDnsGAUtil.reportResolveSucc("http_dns", hostname, ipInfoInfo[0], ipInfoInfo[1], finalCost, eventTips);
            }
        });
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        // Rejected before any network work, and as UnknownHostException so OkHttp treats it like
        // any other resolution failure.
        if (hostname == null || hostname.isEmpty()) {
            throw new UnknownHostException("hostname is null or empty");
        }

        try {
            // Only UnknownHostException leaves lookup; any other exception is wrapped into one.
            return lookupInternal(hostname);
        } catch (UnknownHostException e) {
            // 本就是 DNS 解析失败语义，原样向上抛出
            throw e;
        } catch (Exception e) {
            // 其它运行时异常，全部包装成 UnknownHostException ，保证 OkHttp 能正确回调 onFailure。
            SDKLog.d("SystemFirstDns, lookup unexpected:" + e);
            throw new UnknownHostException("DNS resolve failed for " + hostname + ": " + e.getMessage());
        }
    }

    private List<InetAddress> lookupInternal(String hostname) throws UnknownHostException {
        // Shared start time for every cost reported by this lookup, whichever stage ends it.
        long startTimeMillis = System.currentTimeMillis();
        String systemErrorMsg = null;

        // 1. 先尝试系统 DNS
        try {
            // A resolution failure throws here and is handled by the catch below, which lets the
            // lookup go on to the DoH stages.
            InetAddress[] inetAddress = InetAddress.getAllByName(hostname);
            List<InetAddress> systemResult = Arrays.asList(inetAddress);
            SDKLog.d("SystemFirstDns, systemResult:" + systemResult);

            if (systemResult != null && !systemResult.isEmpty()) {
                // 系统 DNS 成功
                long cost = System.currentTimeMillis() - startTimeMillis;
                final String[] ipInfoInfo = getIpInfo(systemResult);
                final long finalCost = cost;
                safeReport(new Runnable() {
                    @Override
                    public void run() {
                        SystemFirstDnsGAUtil.reportResolveSucc("local_dns", hostname, ipInfoInfo[0], ipInfoInfo[1], finalCost, "");
                    }
                });
                // System results are returned as they are and are never written to the DoH cache.
                return systemResult;
            } else {
                // 系统 DNS 返回空结果
                long cost = System.currentTimeMillis() - startTimeMillis;
                final String finalSystemErrorMsg = "system ret empty result";
                systemErrorMsg = finalSystemErrorMsg;
                final long finalCost8 = cost;
                safeReport(new Runnable() {
                    @Override
                    public void run() {
                        // Code "1" marks an empty system result and code "2" marks an exception.
                        SystemFirstDnsGAUtil.reportLocalFail(hostname, "1", finalSystemErrorMsg, finalCost8);
                    }
                });
            }
        } catch (Exception e) {
            // 系统 DNS 异常不立即向外抛出，而是继续走 DoH 兜底逻辑
            SDKLog.d("SystemFirstDns, system error:" + e);
            long cost = System.currentTimeMillis() - startTimeMillis;
            // A null exception message becomes an empty string, so the report and the final
            // failure report never carry null.
            final String finalErrMsg = e.getMessage() != null ? e.getMessage() : "";
            systemErrorMsg = finalErrMsg;
            final long finalCost9 = cost;
            safeReport(new Runnable() {
                @Override
                public void run() {
                    SystemFirstDnsGAUtil.reportLocalFail(hostname, "2", finalErrMsg, finalCost9);
                }
            });
        }

        // 2. 系统 DNS 失败时，尝试从缓存中取 Cloudflare 结果
        long nowMillis = System.currentTimeMillis();
        // This first check runs without the lock, so cache hits never wait for a DoH query running
        // for the same host.
        CacheEntry entry = dohCache.get(hostname);
        if (entry != null) {
            // A hit needs both an unexpired time and a non-null list; anything else counts as a
            // miss.
            if (entry.expireAt > nowMillis && entry.ips != null) {
                SDKLog.d("SystemFirstDns, doh cache hit: " + hostname);
                List<InetAddress> cachedIps = entry.ips;
                // 缓存里若只有单地址族，补全后再写回，避免长期只有单地址族
                if (!listHasIpv4(cachedIps) || !listHasIpv6(cachedIps)) {
                    cachedIps = supplementCachedIps(hostname, cachedIps);
                    // putCache sets a new expiry, so each hit on a single-family entry extends its
                    // life by another 60 seconds, even when the supplement found nothing.
                    putCache(hostname, cachedIps, (int) DOH_CACHE_TTL_SEC);
                }
                reportAndReturnCached(hostname, startTimeMillis, cachedIps, "cache");
                // A copy is returned so the caller cannot change the list held in the cache.
                return new ArrayList<>(cachedIps);
            } else if (entry != null) {
                // 缓存过期，立即删除，删除期间没有实时缓存，第一个请求会打穿，后续请求加锁等结果
                removeCacheIfSame(hostname, entry);
            }
        }

        // 缓存里没有
        /* 以下逻辑：
         * (1) 加锁保证同一域名只有一个线程走 DoH 查询；
         * (2) 拿到锁后先补一次缓存判断（DoubleCheck），命中则用缓存，避免重复查 DNS。*/
        synchronized (hostname.intern()) {
            // 补充缓存，双重检查，避免重复解析
            CacheEntry entry2 = dohCache.get(hostname);
            // Runs under the lock on the interned hostname, so threads that waited for the same
            // hostname see any entry the thread before them cached.
            long nowMillis2 = System.currentTimeMillis();
            if (entry2 != null && entry2.expireAt > nowMillis2 && entry2.ips != null) {
                SDKLog.d("SystemFirstDns, doh cache hit (double check): " + hostname);
                List<InetAddress> cachedIps = entry2.ips;
                // 同上：补全后再 put，否则双重检查命中时不会写回，缓存里仍可能只有单地址族
                if (!listHasIpv4(cachedIps) || !listHasIpv6(cachedIps)) {
                    cachedIps = supplementCachedIps(hostname, cachedIps);
                    putCache(hostname, cachedIps, (int) DOH_CACHE_TTL_SEC);
                }
                reportAndReturnCached(hostname, startTimeMillis, cachedIps, "cache");
                return new ArrayList<>(cachedIps);
            }

            // 先删除缓存
            if (entry2 != null) {
                // An expired entry is dropped before querying so it cannot be served if the query
                // fails.
                removeCacheIfSame(hostname, entry2);
            }

            // 3. 再走现有 DoH 查询逻辑
            StringBuilder dohErrBuilder = new StringBuilder();
            // A and AAAA results are combined, and the reasons for any failure are collected in
            // dohErrBuilder for the final failure report.
            List<InetAddress> dohResult = resolveWithCloudflare(hostname, dohErrBuilder);
            SDKLog.d("SystemFirstDns, dohResult :" + dohResult);
            // Only a non-empty combined result is cached for 60 seconds; an empty one leaves the
            // cache empty, so the next lookup queries again.
            if (dohResult != null && !dohResult.isEmpty()) {
                // 3.1 DoH 查询成功：缓存 60s
                putCache(hostname, dohResult, (int) DOH_CACHE_TTL_SEC);

                long costDoh = System.currentTimeMillis() - startTimeMillis;
                final String[] ipInfoInfoDoh = getIpInfo(dohResult);
                final long finalCostDoh = costDoh;
                safeReport(new Runnable() {
                    @Override
                    public void run() {
                        SystemFirstDnsGAUtil.reportResolveSucc("http_dns", hostname, ipInfoInfoDoh[0], ipInfoInfoDoh[1], finalCostDoh, "");
                    }
                });
                // A copy is returned because the cache keeps the original list.
                return new ArrayList<>(dohResult);
            }

            // 3.2 DoH 也失败：尝试使用兜底 IP，避免直接抛异常影响正常请求
            String dohErrorMsg = dohErrBuilder.length() > 0 ? dohErrBuilder.toString() : "dns ret empty";
            // Fallback addresses are rebuilt on every call, labelled with the requested hostname,
            // and never cached; the report marks them as source "api_dns" with tip "fallback_ip".
            List<InetAddress> fallbackIps = getHttpDnsFallbackIps(hostname);
            if (fallbackIps != null && !fallbackIps.isEmpty()) {
                long costFb = System.currentTimeMillis() - startTimeMillis;
                final String[] ipInfoInfoFb = getIpInfo(fallbackIps);
                final long finalCostFb = costFb;
                safeReport(new Runnable() {
                    @Override
                    public void run() {
                        SystemFirstDnsGAUtil.reportResolveSucc("api_dns", hostname, ipInfoInfoFb[0], ipInfoInfoFb[1], finalCostFb, "fallback_ip");
                    }
                });
                SDKLog.d("SystemFirstDns, use fallback ips:" + fallbackIps);
                return new ArrayList<>(fallbackIps);
            }

            // 3.3 系统 DNS、Cloudflare、兜底 IP 三者都不可用
            long costAll = System.currentTimeMillis() - startTimeMillis;
            // The system error is null only if the empty-result branch and the exception branch
            // were both skipped; either way the report gets a non-null string.
            final String finalSystemErrorMsg2 = systemErrorMsg != null ? systemErrorMsg : "";
            final String finalDohError = dohErrorMsg != null ? dohErrorMsg : "";
            final long finalCostAll = costAll;
            safeReport(new Runnable() {
                @Override
                public void run() {
                    SystemFirstDnsGAUtil.reportAllFail(hostname, finalSystemErrorMsg2, finalDohError, finalCostAll);
                }
            });
            SDKLog.d("SystemFirstDns, all error.");
            // Thrown while the hostname lock is still held; the next waiting thread for the same
            // host then runs its own DoH attempt.
            throw new UnknownHostException("DNS resolve all failed for " + hostname);
        }
    }

    /**
     * Runs the A and AAAA queries one after the other with the same error builder; A results come
     * first in the list, and each query has its own connect and read timeouts.
     */
    private List<InetAddress> resolveWithCloudflare(String hostname, StringBuilder errorInfo) {
        List<InetAddress> result = new ArrayList<>();
        // A 记录
        result.addAll(dohQuery(hostname, "A", errorInfo));
        // AAAA 记录
        result.addAll(dohQuery(hostname, "AAAA", errorInfo));
        return result;
    }

    /**
     * 使用 Cloudflare JSON API 查询 DNS 记录
     */
    public List<InetAddress> dohQuery(String hostname, String type) {
        // For callers that do not need error details; the text is written to a builder that is
        // then thrown away.
        return dohQuery(hostname, type, new StringBuilder());
    }

    /**
     * 使用 Cloudflare JSON API 查询 DNS 记录，并收集错误信息
     *
     * @param hostname  目标域名
     * @param type      DNS 类型：A / AAAA 等
     * @param errorInfo 用于收集错误信息的 StringBuilder（会被追加内容）
     */
    public List<InetAddress> dohQuery(String hostname, String type, StringBuilder errorInfo) {
        // Used only to reach the DoH server: for cloudflare-dns.com it takes the system answers,
        // adds the two fixed literal addresses if missing and keeps the first two, so system
        // answers [x, y, z] give [x, y], while a system failure gives the two fixed addresses;
        // other hosts go to the system resolver.
        Dns bootstrapDns = new Dns() {
            @Override
            public List<InetAddress> lookup(String host) {
                try {
                    List<InetAddress> finalIps = new ArrayList<InetAddress>();
                    if ("cloudflare-dns.com".equals(host)) {
                        // 1. 先用系统 DNS 解析 Cloudflare 域名
                        try {
                            List<InetAddress> systemIps = Dns.SYSTEM.lookup(host);
                            if (systemIps != null && !systemIps.isEmpty()) {
                                finalIps.addAll(systemIps);
                            }
                        } catch (Exception e) {
                            SDKLog.d("SystemFirstDns, dohQuery, system dns for cloudflare failed:" + e);
                        }

                        // 2. 定义 Cloudflare 官方稳定 IP
                        InetAddress cf4 = InetAddress.getByName("1.1.1.1");
                        InetAddress cf6 = InetAddress.getByName("2606:4700:4700::1111");

                        // 3. 只补充没有的，不重复添加
                        if (!finalIps.contains(cf4)) {
                            finalIps.add(cf4);
                        }
                        if (!finalIps.contains(cf6)) {
                            finalIps.add(cf6);
                        }

                        // 4. 最多返回前两个地址
                        if (!finalIps.isEmpty()) {
                            SDKLog.d("SystemFirstDns, dohQuery, dns result:" + finalIps);
                            // subList returns a view of finalIps, which is not used elsewhere
                            // after this point.
                            return finalIps.size() > 2 ? finalIps.subList(0, 2) : finalIps;
                        }
                    }
                    return Dns.SYSTEM.lookup(host);
                } catch (Exception e) {
                    SDKLog.d("SystemFirstDns, dohQuery bootstrap dns error:" + e);
                    // On any failure the error is recorded and an empty list is returned, so the
                    // HTTP call then fails and the catch below records the error for this query
                    // type.
                    errorInfo.append("[bootstrap] ").append(e.getMessage()).append("; ");
                    return new ArrayList<InetAddress>();
                }
            }
        };

        // A new client is built for each query so that this bootstrap resolver is used; connect
        // and read are each limited to 3 seconds.
        OkHttpClient aDnsClient = new OkHttpClient.Builder()
                .dns(bootstrapDns)
                .connectTimeout(3, TimeUnit.SECONDS)
                .readTimeout(3, TimeUnit.SECONDS)
                .build();

        Response response = null;
        try {
            // 优先使用官方推荐域名 cloudflare-dns.com
            String baseUrl = "https://cloudflare-dns.com/dns-query";
            // Builds a query such as ...dns-query?name=<host>&type=A for the JSON API, selected by
            // the accept header below.
            String url = baseUrl + "?name=" + hostname + "&type=" + type;

            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("accept", "application/dns-json")
                    .get()
                    .build();

            // A blocking call, so lookup waits for it on the calling thread.
            response = aDnsClient.newCall(request).execute();
            if (null == response) {
                errorInfo.append("[").append(type).append("] response is null; ");
                return Collections.emptyList();
            }
            // A non-2xx response is recorded with its status code and message and gives no
            // addresses.
            if (!response.isSuccessful()) {
                errorInfo.append("[").append(type).append("] http ").append(response.code()).append(" ").append(response.message()).append("; ");
                return Collections.emptyList();
            }

            ResponseBody body = response.body();
            if (null == body) {
                errorInfo.append("[").append(type).append("] body is null; ");
                return Collections.emptyList();
            }

            // Reads the whole body into memory; the finally block closes the response on every
            // path.
            String json  = body.string();
            SDKLog.d("SystemFirstDns, dohQuery, body:" + json);

            // parseIps keeps every A and AAAA answer whatever type was requested, and labels each
            // address with the queried hostname.
            List<InetAddress> ips = parseIps(json, hostname);
            if (ips.isEmpty()) {
                errorInfo.append("[").append(type).append("] parsed 0 IPs from response; ");
            }
            return ips;
        } catch (Exception e) {
            SDKLog.d("SystemFirstDns, doh error, e:" + e);
            // 将异常信息收集起来，方便外层上报
            errorInfo.append("[").append(type).append("] exception: ").append(e.getMessage()).append("; ");
            return Collections.emptyList();
        } finally {
            if (null != response) {
                response.close();
            }
        }
    }

    /**
     * Reads the "Answer" array; a JSON error ends the parsing but keeps the addresses already
     * collected, and a missing array gives an empty list.
     */
    private List<InetAddress> parseIps(String json, String hostname) {
        List<InetAddress> list = new ArrayList<>();
        try {
            JSONObject root = new JSONObject(json);
            JSONArray answers = root.optJSONArray("Answer");
            if (null != answers) {
                for (int i = 0; i < answers.length(); i++) {
                    JSONObject it = answers.getJSONObject(i);
                    int type = it.optInt("type", 0);
                    if (type == DNS_TYPE_A || type == DNS_TYPE_AAAA) {
                        String data = it.optString("data");
                        if (data != null && !data.isEmpty()) {
                            try {
                                // For A and AAAA answers the data is an IP literal, so this only
                                // parses it; unparseable values are skipped one by one.
                                InetAddress resolved = InetAddress.getByName(data);
                                byte[] addrBytes = resolved.getAddress();
                                InetAddress inetAddress = InetAddress.getByAddress(hostname, addrBytes);
                                list.add(inetAddress);
                            } catch (UnknownHostException e) {
                                // 跳过无效的地址数据
                                SDKLog.d("SystemFirstDns, parseIps skip ip:" + data + " " + e);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            SDKLog.d("SystemFirstDns, parseIps error:" + e);
        }
        return list;
    }

    /**
     * Stores the list passed in, not a copy; the multiplication uses long, so a TTL of 60 gives an
     * expiry of now plus 60000 ms without int overflow.
     */
    private void putCache(String hostname, List<InetAddress> ips, int ttlSec) {
        if (null == hostname || null == ips) {
            return;
        }
        CacheEntry entry = new CacheEntry();
        entry.ips = ips;
        entry.expireAt = System.currentTimeMillis() + ttlSec * 1000L;
        dohCache.put(hostname, entry);
        SDKLog.d("SystemFirstDns, putCache, host:" + hostname + ", ips:" + ips);
    }
}
