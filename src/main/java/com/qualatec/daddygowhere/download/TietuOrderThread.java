/*
 * Runnable contract for ordered sticker tasks that can be destroyed and compared.
 */
package com.qualatec.daddygowhere.download;

/**
 * 贴图有序线程
 */
public interface TietuOrderThread<T> extends Runnable {
    public void destrory();

    /**
     * 比较对象是否相同
     *
     * @param t
     */
    public int compare(T t);

}
