// Stand-in for the Quatavio platform (which can't be had): it plays the platform's part for the
// plug-in, serving the connector over HTTP and running workflow tasks on the stand-in's records.
package com.quatavio.platform;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.mortbay.jetty.Request;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.handler.AbstractHandler;
import org.springframework.jdbc.core.JdbcTemplate;

import com.quatavio.custom.Integration;
import com.quatavio.platform.persistence.DbUtils;
import com.quatavio.pub.workflow.CustomParamTaskResultImpl;
import com.quatavio.pub.workflow.WFStepInfoImpl;
import com.quatavio.pub.workflow.WFVariable;

/**
 * Usage: serve | task &lt;class&gt; &lt;recordId&gt;... [name=recordId ...]
 * Settings (system properties): quatavio.data (data folder, default target/quatavio-data, a copy of
 * stubs/seed), quatavio.port (default 8080), quatavio.db.url/user/password (the platform database).
 */
public class Launcher {

	public static final String CONNECTOR = "/html/en/default/rest/Integration";

	public static void main(String[] args) throws Exception {
		org.apache.log4j.BasicConfigurator.configure();
		org.apache.log4j.Logger.getRootLogger().setLevel(org.apache.log4j.Level.WARN);
		File data = new File(System.getProperty("quatavio.data", "target/quatavio-data"));
		if (!new File(data, "data.json").exists()) {
			FileUtils.copyDirectory(new File("stubs/seed"), data);
		}
		loadSql(DbUtils.getDatabase(), "/platform-schema.sql");
		final StandInWS client = new StandInWS(data);
		if (args.length > 0 && args[0].equals("serve")) {
			int port = Integer.getInteger("quatavio.port", 8080);
			Server server = new Server(port);
			server.setHandler(new AbstractHandler() {
				public void handle(String target, HttpServletRequest req, HttpServletResponse resp, int dispatch)
						throws IOException {
					((Request) req).setHandled(true);
					if (target.startsWith(CONNECTOR + "/resource/")) {
						InputStream in = Launcher.class.getResourceAsStream(
								"/resource/" + target.substring(CONNECTOR.length() + 10));
						if (in == null) {
							resp.sendError(404);
							return;
						}
						resp.setContentType(java.net.URLConnection.guessContentTypeFromName(target));
						IOUtils.copy(in, resp.getOutputStream());
						in.close();
					} else if (target.equals(CONNECTOR)) {
						try {
							new Integration().execute(client, req, resp);
						} catch (Exception e) {
							throw new IOException(e);
						}
					} else {
						resp.sendError(404);
					}
				}
			});
			server.start();
			System.out.println("Serving the connector on http://localhost:" + port + CONNECTOR);
			server.join();
		} else if (args.length > 2 && args[0].equals("task")) {
			List<Long> ids = new ArrayList<Long>();
			Map<String, Long> named = new LinkedHashMap<String, Long>();
			for (int i = 2; i < args.length; i++) {
				int eq = args[i].indexOf('=');
				if (eq > 0) {
					named.put(args[i].substring(0, eq), Long.valueOf(args[i].substring(eq + 1)));
				} else {
					ids.add(Long.valueOf(args[i]));
				}
			}
			long[] recordIds = new long[ids.size()];
			for (int i = 0; i < recordIds.length; i++) {
				recordIds[i] = ids.get(i);
			}
			Object result = client.runTask(args[1], recordIds, named);
			client.save();
			System.out.println("Result: " + describe(result));
		} else {
			System.out.println("Usage: serve | task <class> <recordId>... [name=recordId ...]");
		}
	}

	/** A task's returned value as the platform's workflow sees it. */
	static String describe(Object result) {
		if (result instanceof CustomParamTaskResultImpl) {
			CustomParamTaskResultImpl r = (CustomParamTaskResultImpl) result;
			StringBuilder sb = new StringBuilder(String.valueOf(r.getExecutionWasSuccessful()));
			if (r.getReturnParameters() != null) {
				for (Map.Entry<String, WFVariable> e : r.getReturnParameters().entrySet()) {
					WFStepInfoImpl info = (WFStepInfoImpl) e.getValue().getValue();
					sb.append(' ').append(e.getKey()).append('=').append(info.getRecordList());
				}
			}
			return sb.toString();
		}
		return String.valueOf(result);
	}

	/** Runs the statements of a classpath SQL file, one per ';' at a line's end. */
	public static void loadSql(JdbcTemplate db, String resource) throws IOException {
		InputStream in = Launcher.class.getResourceAsStream(resource);
		if (in == null) {
			return;
		}
		for (String sql : IOUtils.toString(in, "UTF-8").split(";\\s*\\n")) {
			if (sql.replaceAll("(?m)^--.*$", "").trim().length() > 0) {
				db.execute(sql);
			}
		}
		in.close();
	}
}
