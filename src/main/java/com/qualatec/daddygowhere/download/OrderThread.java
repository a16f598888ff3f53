package com.qualatec.daddygowhere.download;

public interface OrderThread<T> extends Runnable
{
	/**
	 * 排序
	 * 
	 * @param t 比较的线程
	 * @return 1 排在后面 -1 排在前面 0 线程相同
	 */
	public int compare(T t);
	
	/**
	 * 销毁线程
	 */
	public void destrory();
	
}
