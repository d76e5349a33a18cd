/*
 * Builds the dirty-login request, which has no fields and never calls useEncrypt, so the base
 * class default applies.
 */
package com.elsavia.hedantou.login.action;

import com.elsavia.hedantou.ApiUtils;
import com.elsavia.hedantou.abs.AbsAction;

/**
 * 脏用户登陆接口
 */
public class DirtyLoginAction extends AbsAction {

    public static DirtyLoginAction newInstance() {
        return new DirtyLoginAction();
    }

    private DirtyLoginAction() {
        super(ApiUtils.DIRTY_LOGIN);
    }

}
