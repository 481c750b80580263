package cn.dalrelix.taxrefund.net;

import java.util.LinkedHashMap;

/**
 * GET 请求的参数，按放入的顺序拼到 URL 的查询串里
 */
public class RequestParam extends LinkedHashMap<String, String> {
}
