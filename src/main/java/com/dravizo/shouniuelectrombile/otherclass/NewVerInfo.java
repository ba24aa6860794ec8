package com.dravizo.shouniuelectrombile.otherclass;

/**
 * The newest version as the server describes it.
 */
public class NewVerInfo {
	public String sNewVerNo;//版本号
	public int iFileSize;//安装包大小
	public String sUpDownLinkAddr;//下载地址
	public String sUpMsg;//更新说明
	public String sFileName;//安装包文件名
}
