// Stand-in for the Quatavio platform's API (the platform can't be had); called members only.
package com.quatavio.pub.internal.callerservices;

import java.util.function.Function;

public class InternalRESTCallerServiceUtil {

	public static Function<String, String> handler;

	public static String call(String apiUrl) {
		Function<String, String> h = handler;
		return h == null ? null : h.apply(apiUrl);
	}
}
