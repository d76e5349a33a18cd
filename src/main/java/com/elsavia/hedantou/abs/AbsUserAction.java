/*
 * User-centre requests: the url comes from getRootUrl for USER_DOMAIN_URL, computed each time a
 * request is constructed, and the version is VERSION.
 */
package com.elsavia.hedantou.abs;

import com.elsavia.hedantou.ApiUtils;
import com.elsavia.hedantou.provider.web.RequestBean;

/**
 * 用户中心接口
 */
public abstract class AbsUserAction extends RequestBean {

    public AbsUserAction(int action) {
        super(action);
        mRequestUrl = ApiUtils.getRootUrl(ApiUtils.UrlType.USER_DOMAIN_URL);
        mVersion = ApiUtils.VERSION;
    }
}
