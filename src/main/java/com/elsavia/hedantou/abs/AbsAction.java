/*
 * Business requests: after RequestBean's constructor runs, the url and version are overwritten
 * with DOMAIN_URL and VERSION.
 */
package com.elsavia.hedantou.abs;

import com.elsavia.hedantou.ApiUtils;
import com.elsavia.hedantou.provider.web.RequestBean;

/**
 * 业务接口
 */
public abstract class AbsAction extends RequestBean {

    public AbsAction(int action) {
        super(action);
        mRequestUrl = ApiUtils.DOMAIN_URL;
        mVersion = ApiUtils.VERSION;
    }
}
