/*
 * Holds the update-check reply as public fields bound to JSON keys: a status flag, numeric version
 * and version name, download link, file size, package name, release notes and icon.
 */
package com.elsavia.hedantou.update.response;

import cn.bd.aide.lib.json.JsonColunm;

import com.elsavia.hedantou.abs.AbsResponse;

public class UpdateResponse extends AbsResponse
{
	// 返回标识
	@JsonColunm(name = "status")
	public int status;

	// 版本号
	@JsonColunm(name = "version")
	public int version;

	// 版本名
	@JsonColunm(name = "versionname")
	public String versionname;

	// 下载链接
	@JsonColunm(name = "downurl")
	public String downurl;

	// 文件大小
	@JsonColunm(name = "softsize")
	public long softsize;

	// 包名
	@JsonColunm(name = "pagename")
	public String pagename;

	// 更新说明
	@JsonColunm(name = "softinfo")
	public String softinfo;

	// 图标
	@JsonColunm(name = "litpic")
	public String litpic;

}
