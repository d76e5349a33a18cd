package com.elsavia.hedantou.provider.web;

import cn.bd.aide.lib.web.HttpResponse;

/**
 * Used as the class token for the HTTP helper, and tryRequest casts the post result to this type.
 */
public class ProtocolResponse extends HttpResponse {
	
}
