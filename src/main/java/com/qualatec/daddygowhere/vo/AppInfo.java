/*
 * Serializable app entry with a fixed serialVersionUID. Fields without initializers start as null,
 * except app_size, which starts at 0.
 */
package com.qualatec.daddygowhere.vo;

import java.io.Serializable;

public class AppInfo implements Serializable{
	public static final long serialVersionUID = 6390353793989133046L;

	public String app_id;
	public String name;
	public String description;
	public String cover;
	public String appUrl;
	public long app_size;
	public String install_count;
	public String appBagName = "";
	public String app_version_name;
	public String appVer;
	public String slogan;
	public String comic_author;

}
