// Stand-in for the Quatavio platform's API (the platform can't be had); called members only.
package com.quatavio.pub.adapter;

import com.quatavio.ws.QuatavioWS;
import java.io.IOException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IConnect {

	void execute(QuatavioWS client, HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException;
}
