/*
 * Chains filter, map, iterate and reduce over a list. filter replaces the held list and returns
 * this same object, while map returns a new FuncList.
 */
package me.torrenor.mobilecg.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FuncList<T> {
	
	private List<T> datas;
	
	public static <T> FuncList<T> from(T[] list) {
		// Arrays.asList gives a fixed-size view backed by the array, which stays held until filter
		// swaps in a new list.
		return null == list ? from(new ArrayList<T>()) : from(Arrays.asList(list));
	}
	
	public static <T> FuncList<T> from(List<T> list) {
		return null == list ? new FuncList<>(new ArrayList<T>()) : new FuncList<>(list);
	}
	
	private FuncList(List<T> datas) {
		this.datas = datas;
	}
	
	public FuncList<T> filter(Func1<T, Boolean> filter) {
		List<T> ret = new ArrayList<>();
		if(null == datas) {
			datas = ret;
		} else {
			for (T t : datas) {
				if(filter.call(t)) {
					ret.add(t);
				}
			}
			this.datas = ret;
		}
		return this;
	}
	
	public <E> FuncList<E> map(Func1<T, E> map) {
		List<E> ret = new ArrayList<>();
		if(null ==  datas) {
			return new FuncList<>(ret);
		}
		
		for (T t : datas) {
			ret.add(map.call(t));
		}
		return new FuncList<>(ret);
	}
	
	public void iterate(Action1<T> func) {
		if(null == datas) {
			return;
		} else {
			for (int i = 0; i < datas.size(); i++) {
				func.call(datas.get(i));
			}
		}
	}
	
	public <E> E reduce(Func2<T, E, E> reduce) {
		// The accumulator starts as null, and an empty list yields null. For example, (t, acc) ->
		// (acc == null ? 0 : acc) + t over 1, 2, 3 returns 6.
		E ret = null;
		for (T t : datas) {
			ret = reduce.call(t, ret);
		}
		return ret;
	}
	
	public List<T> getResult() {
		return datas;
	}
	
	public static boolean isEmpty(List list) {
		return null==list || list.size() == 0;
	}
	
	
	public interface Func1<T, R> {
		R call(T item);
	}
	
	public interface Func2<T1, T2, R> {
		R call(T1 item, T2 accumulated);
	}
	
	public interface Action1<T> {
		void call(T item);
	}
}
