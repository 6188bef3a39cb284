package com.alritra.gamesdk.util;

import com.alritra.gamesdk.log.gasdk.GASDKMnanger;
import com.alritra.gamesdk.log.gasdk.SDKParamsBuilder;

/**
 * 域名解析结果上报类
 */
public class SystemFirstDnsGAUtil {

    /**
     * 上报DNS解析成功事件
     * @param source 解析来源：local_dns / http_dns / api_dns
     * @param domain 目标域名（hostname）
     * @param resolvedIp 解析出来的 ipInfo，多个 ip 以逗号分隔的字符串
     * @param ipType 地址族：ipv4 / ipv6，多个以逗号分隔
     * @param costMs 耗时（毫秒）
     * @param eventTips 补充信息（如 cache 事件使用场景），默认""
     */
    public static void reportResolveSucc(String source, String domain, String resolvedIp, String ipType, long costMs, String eventTips) {
        // Event and field names are the reporting schema; renaming them splits the data
        // downstream.
        GASDKMnanger.getGASDK().track("sdk_c_dns_resolve_success", SDKParamsBuilder.newInstance()
                .append("source", source)       // 解析来源：local_dns / http_dns / api_dns
                .append("domain", domain)
                .append("resolved_ip", resolvedIp)
                .append("ip_type", ipType)
                .append("cost_ms", String.valueOf(costMs))
                .append("sdk_event_tips", eventTips)
                .append("sdk_event_type", "normal")
        );
    }

    /**
     * 上报本地DNS解析失败事件（将切换HttpDNS）
     * @param domain 目标域名（hostname）
     * @param errorCode systemDNS解析失败时的错误码（systemDNS解析时没有自定义 code，统一使用1和2替代）
     *  - "1": 系统 DNS ret empty result
     *  - "2": 系统 DNS exception
     * @param errorMsg systemDNS解析失败时的错误描述信息
     * @param costMs 本地DNS解析耗时（毫秒）
     */
    public static void reportLocalFail(String domain, String errorCode, String errorMsg, long costMs) {
        // proj_will_fallback is always "true" because lookupInternal always continues to DoH after
        // a local failure, even when the lookup later uses fallback IPs or fails entirely.
        GASDKMnanger.getGASDK().track("sdk_c_dns_local_fail", SDKParamsBuilder.newInstance()
                .append("domain", domain)
                .append("sdk_error_code", errorCode)
                .append("sdk_error_msg", errorMsg)
                .append("cost_ms", String.valueOf(costMs))
                .append("proj_will_fallback", "true")                    // 是否触发 HttpDNS 兜底
                .append("sdk_event_type", "abnormal")
        );
    }

    /**
     * 上报全部解析失败事件（systemDNS + httpDNS 都无法解析）
     * @param domain 目标域名（hostname）
     * @param localError systemDNS解析失败时的错误描述
     * @param httpdnsError httpDNS解析失败时的错误描述
     * @param totalCostMs 总耗时（包括 本地DNS + HttpDNS 所有耗时，毫秒）
     */
    public static void reportAllFail(String domain, String localError, String httpdnsError, long totalCostMs) {
        // Sent only after DoH fails and the fallback IP list is empty. A lookup that falls back to
        // fallback IPs is reported as a success with source "api_dns".
        GASDKMnanger.getGASDK().track("sdk_c_dns_all_fail", SDKParamsBuilder.newInstance()
                .append("domain", domain)
                .append("local_error", localError)
                .append("httpdns_error", httpdnsError)
                .append("total_cost_ms", String.valueOf(totalCostMs))
                .append("sdk_event_type", "abnormal")
        );
    }
}
