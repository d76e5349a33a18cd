/*
 * Update requests: after RequestBean's constructor runs, the url and version are overwritten with
 * UPDATE_URL and UPDATE_VERSION.
 */
package com.elsavia.hedantou.abs;

import com.elsavia.hedantou.ApiUtils;
import com.elsavia.hedantou.provider.web.RequestBean;

/**
 * 更新接口
 */
public abstract class AbsUpdateAction extends RequestBean {

    public AbsUpdateAction(int action) {
        super(action);
        mRequestUrl = ApiUtils.UPDATE_URL;
        mVersion = ApiUtils.UPDATE_VERSION;
    }
}
