package com.qualatec.daddygowhere.permission;

/**
 * One permission request being built: add the permissions, then action() asks for the missing
 * ones and reports to IDone.
 */
public interface IPermissionAction {

	IPermissionAction addPermission(String permission);

	void action(IDone done);

	/**
	 * 权限申请结果
	 */
	interface IDone {
		/** 全部权限已获得 */
		void done();

		/** 被拒绝的权限 */
		void unPermissions(String[] permissions);
	}
}
