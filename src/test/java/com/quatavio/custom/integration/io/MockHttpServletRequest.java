package com.quatavio.custom.integration.io;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * A request for tests: its parameters come from a map, each value turned into a String.
 * Every other method does nothing and returns null, false or 0.
 */
public class MockHttpServletRequest extends HttpServletRequestWrapper {

	/**
	 * Kept as given by setParamMap: the caller's map itself, not a copy, so later changes to it
	 * show in the request.
	 */
	private Map<String, Object> params = new HashMap<String, Object>();

	public MockHttpServletRequest() {
		super(nothing(HttpServletRequest.class));
	}

	public void setParamMap(Map<String, Object> params) {
		this.params = params;
	}

	@Override
	public String getParameter(String name) {
		Object value = params.get(name);
		// An absent name gives null. Other values go through String.valueOf, so an Integer 5 reads
		// back as "5".
		return null == value ? null : String.valueOf(value);
	}

	@Override
	public Map getParameterMap() {
		return params;
	}

	@Override
	public Enumeration getParameterNames() {
		return Collections.enumeration(params.keySet());
	}

	/**
	 * @return an instance of the interface whose methods do nothing and return null, false or 0
	 */
	static <T> T nothing(Class<T> type) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			Class<?> r = method.getReturnType();
			// A fresh one-element primitive array holds that type's default, such as 0 for int and
			// false for boolean. Void and object returns get null.
			return r.isPrimitive() && r != void.class ? Array.get(Array.newInstance(r, 1), 0) : null;
		}));
	}
}
