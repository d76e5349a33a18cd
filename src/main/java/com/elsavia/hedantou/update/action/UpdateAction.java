/*
 * Builds the update-check request: a channel type and an app secret bound to fixed JSON keys, with
 * the update action code passed to the base class and encryption requested through useEncrypt.
 */
package com.elsavia.hedantou.update.action;

import cn.bd.aide.lib.json.JsonColunm;

import com.elsavia.hedantou.ApiUtils;
import com.elsavia.hedantou.abs.AbsUpdateAction;

public class UpdateAction extends AbsUpdateAction
{
	@JsonColunm(name = "channel_type")
	public int channel_type;

	@JsonColunm(name = "app_secret")
	public String app_secret;

	public static UpdateAction newInstance(int channelType, String app_secret)
	{
		return new UpdateAction(channelType, app_secret);
	}

	private UpdateAction(int channelType, String app_secret)
	{
		super(ApiUtils.UPDATE_ACTION);
		this.channel_type = channelType;
		this.app_secret = app_secret;
		useEncrypt((byte) 1);
	}
}
