// Small replacement for the Baidu BCS storage SDK: a pair of values, used for byte ranges.
package com.baidu.inf.iis.bcs.model;

public class Pair<T> {

	private final T first;
	private final T second;

	public Pair(T first, T second) {
		this.first = first;
		this.second = second;
	}

	public T getFirst() {
		return first;
	}

	public T getSecond() {
		return second;
	}
}
