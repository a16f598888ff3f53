/*
 * Pairs each enum constant with a fixed int from 0 to 4, readable through getLevel().
 */
package com.qualatec.daddygowhere.ui.vip;

/**
 * 会员等级，level 与用户信息中的 vipLevel 对应；ALL 表示全部等级
 */
public enum VipLevel {
	ALL(0), VIP(1), AVIP(2), SVIP(3), FVIP(4);

	private final int level;

	VipLevel(int level) {
		this.level = level;
	}

	public int getLevel() {
		return level;
	}
}
