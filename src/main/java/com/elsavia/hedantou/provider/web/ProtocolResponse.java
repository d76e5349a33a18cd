package com.elsavia.hedantou.provider.web;

import cn.bd.aide.lib.web.HttpResponse;

/**
 * Used as the class token for the HTTP helper, so tryRequest gets its post result as this type.
 */
public class ProtocolResponse extends HttpResponse {
	
}
