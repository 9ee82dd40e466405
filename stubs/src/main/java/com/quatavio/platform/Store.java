// Stands in for the Quatavio platform, which can't be had. This is NOT the real platform:
// it is the plain data store behind StandInWS. It keeps modules, business objects (BOs) with
// their GUIs, lists, records, named queries and workflow bindings in one file, data.json, and
// the binary field contents as files beside it: binaries/<recordId>/<fieldName>/<fileName>.
// The format is described in README.md (the stand-in platform's data folder).
package com.quatavio.platform;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;
import org.apache.wink.json4j.OrderedJSONObject;

/** The in-memory JSON tree of data.json plus indexes over it. Changes are made on the tree itself. */
final class Store {
	final File folder;
	final File file;
	final JSONObject root;

	final Map<Long, JSONObject> modules = new LinkedHashMap<Long, JSONObject>();
	final Map<Long, JSONObject> bos = new LinkedHashMap<Long, JSONObject>();
	final Map<Long, JSONObject> guis = new LinkedHashMap<Long, JSONObject>();
	final Map<Long, JSONObject> guiBo = new HashMap<Long, JSONObject>();
	final Map<Long, JSONObject> lists = new LinkedHashMap<Long, JSONObject>();
	final Map<String, JSONObject> queries = new LinkedHashMap<String, JSONObject>();
	final Map<Long, JSONObject> records = new LinkedHashMap<Long, JSONObject>();

	Store(File folder) throws IOException, JSONException {
		this.folder = folder;
		this.file = new File(folder, "data.json");
		Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
		try {
			root = new OrderedJSONObject(in);
		} finally {
			in.close();
		}
		for (JSONObject m : objects(root, "modules")) modules.put(id(m), m);
		for (JSONObject l : objects(root, "lists")) lists.put(id(l), l);
		for (JSONObject bo : objects(root, "businessObjects")) {
			bos.put(id(bo), bo);
			for (JSONObject g : objects(bo, "guis")) {
				guis.put(id(g), g);
				guiBo.put(id(g), bo);
			}
		}
		for (JSONObject q : objects(root, "queries")) queries.put(str(q, "name"), q);
		for (JSONObject r : objects(root, "records")) {
			if (str(r, "name") == null) {
				String name = firstValue(r, "triNameTX");
				r.put((Object) "name", name == null ? "" : name);
			}
			records.put(id(r), r);
		}
	}

	/** Writes data.json back, indented; "\/" (json4j escapes every slash) is written as "/". */
	synchronized void save() throws IOException {
		String text;
		try {
			text = root.write(2);
		} catch (JSONException e) {
			throw new IOException(e);
		}
		text = text.replaceAll("(?<!\\\\)((?:\\\\\\\\)*)\\\\/", "$1/") + "\n";
		File tmp = new File(folder, "data.json.tmp");
		Writer out = new OutputStreamWriter(Files.newOutputStream(tmp.toPath()), StandardCharsets.UTF_8);
		try {
			out.write(text);
		} finally {
			out.close();
		}
		Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	// ---- plain JSON helpers -------------------------------------------------------------

	static long id(JSONObject o) {
		return num(o.opt("id"));
	}

	static long num(Object v) {
		if (v instanceof Number) return ((Number) v).longValue();
		if (v == null || String.valueOf(v).trim().isEmpty()) return 0L;
		return Long.parseLong(String.valueOf(v).trim());
	}

	static String str(JSONObject o, String key) {
		Object v = o == null ? null : o.opt(key);
		return v == null ? null : String.valueOf(v);
	}

	static boolean bool(JSONObject o, String key) {
		Object v = o.opt(key);
		return v != null && Boolean.parseBoolean(String.valueOf(v));
	}

	/** The JSON objects of an array member (absent = empty). Plain strings are left out. */
	static List<JSONObject> objects(JSONObject o, String key) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		Object v = o == null ? null : o.opt(key);
		if (v instanceof JSONArray) {
			for (Object e : (JSONArray) v) {
				if (e instanceof JSONObject) out.add((JSONObject) e);
			}
		}
		return out;
	}

	static JSONArray array(JSONObject o, String key) {
		Object v = o.opt(key);
		if (v instanceof JSONArray) return (JSONArray) v;
		JSONArray a = new JSONArray();
		o.put((Object) key, a);
		return a;
	}

	static JSONObject object(JSONObject o, String key) {
		Object v = o.opt(key);
		if (v instanceof JSONObject) return (JSONObject) v;
		JSONObject n = new OrderedJSONObject();
		o.put((Object) key, n);
		return n;
	}

	// ---- modules, business objects, GUIs, lists ------------------------------------------

	JSONObject module(String name) {
		for (JSONObject m : modules.values()) {
			if (str(m, "name").equals(name)) return m;
		}
		return null;
	}

	/** The BO of that name in that module (any module when moduleName is null). */
	JSONObject bo(String moduleName, String boName) {
		for (JSONObject bo : bos.values()) {
			if (str(bo, "name").equals(boName) && (moduleName == null || str(bo, "module").equals(moduleName))) return bo;
		}
		return null;
	}

	List<JSONObject> bosOf(String moduleName) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject bo : bos.values()) {
			if (str(bo, "module").equals(moduleName)) out.add(bo);
		}
		return out;
	}

	long moduleIdOf(JSONObject bo) {
		JSONObject m = module(str(bo, "module"));
		return m == null ? 0L : id(m);
	}

	/** The GUI marked "default": true, else the first one; null if the BO has none. */
	JSONObject defaultGui(JSONObject bo) {
		List<JSONObject> gs = objects(bo, "guis");
		for (JSONObject g : gs) {
			if (bool(g, "default")) return g;
		}
		return gs.isEmpty() ? null : gs.get(0);
	}

	JSONObject list(String name) {
		for (JSONObject l : lists.values()) {
			if (str(l, "name").equals(name)) return l;
		}
		return null;
	}

	/** A GUI field given as a plain name or as an object, completed with its defaults. */
	JSONObject field(Object spec) {
		JSONObject f = new OrderedJSONObject();
		if (spec instanceof JSONObject) {
			for (Object k : ((JSONObject) spec).keySet()) f.put(k, ((java.util.Map<?, ?>) spec).get(k));
		} else {
			f.put((Object) "name", String.valueOf(spec));
		}
		String name = str(f, "name");
		if (f.opt("label") == null) f.put((Object) "label", name);
		if (f.opt("type") == null) f.put((Object) "type", typeOf(name));
		if (f.opt("list") != null && f.opt("listId") == null) {
			JSONObject l = list(str(f, "list"));
			f.put((Object) "listId", l == null ? 0L : id(l));
		}
		return f;
	}

	/** Field type from the name's suffix (triNameTX: Text, ...). */
	static String typeOf(String fieldName) {
		String s = fieldName.length() > 2 ? fieldName.substring(fieldName.length() - 2) : "";
		if ("TX".equals(s)) return "Text";
		if ("NU".equals(s)) return "Number";
		if ("BL".equals(s)) return "Boolean";
		if ("LI".equals(s) || "CL".equals(s)) return "List";
		if ("BI".equals(s)) return "Binary";
		if ("NO".equals(s)) return "Note";
		if ("DT".equals(s)) return "Date and Time";
		if ("DA".equals(s)) return "Date";
		if ("SY".equals(s)) return "System Read Only";
		return "Text";
	}

	/** The type of a field on the BO's GUIs, or null if no GUI has it. */
	String fieldType(JSONObject bo, String fieldName) {
		for (JSONObject g : objects(bo, "guis")) {
			for (JSONObject tab : objects(g, "tabs")) {
				for (JSONObject sec : objects(tab, "sections")) {
					Object fs = sec.opt("fields");
					if (!(fs instanceof JSONArray)) continue;
					for (Object spec : (JSONArray) fs) {
						JSONObject f = field(spec);
						if (str(f, "name").equals(fieldName)) return str(f, "type");
					}
				}
			}
		}
		return null;
	}

	// ---- records -------------------------------------------------------------------------

	JSONObject boOf(JSONObject rec) {
		return bo(str(rec, "module"), str(rec, "bo"));
	}

	JSONObject guiOf(JSONObject rec) {
		Object g = rec.opt("gui");
		if (g != null && guis.containsKey(num(g))) return guis.get(num(g));
		JSONObject bo = boOf(rec);
		return bo == null ? null : defaultGui(bo);
	}

	long newRecordId() {
		long next = root.opt("nextRecordId") == null ? 1L : num(root.opt("nextRecordId"));
		for (Long existing : records.keySet()) next = Math.max(next, existing + 1);
		root.put((Object) "nextRecordId", next + 1);
		return next;
	}

	JSONObject newRecord(JSONObject bo) {
		JSONObject rec = new OrderedJSONObject();
		rec.put((Object) "id", newRecordId());
		rec.put((Object) "module", str(bo, "module"));
		rec.put((Object) "bo", str(bo, "name"));
		rec.put((Object) "name", "");
		rec.put((Object) "fields", new OrderedJSONObject());
		array(root, "records").add(rec);
		records.put(id(rec), rec);
		return rec;
	}

	/** The stored value of a field in any section, General first; null if none. */
	static String firstValue(JSONObject rec, String fieldName) {
		Object fs = rec.opt("fields");
		if (!(fs instanceof JSONObject)) return null;
		JSONObject sections = (JSONObject) fs;
		Object general = sections.opt("General");
		if (general instanceof JSONObject && ((JSONObject) general).opt(fieldName) != null) {
			return String.valueOf(((JSONObject) general).opt(fieldName));
		}
		for (Object sec : sections.values()) {
			if (sec instanceof JSONObject && ((JSONObject) sec).opt(fieldName) != null) {
				return String.valueOf(((JSONObject) sec).opt(fieldName));
			}
		}
		return null;
	}

	/**
	 * The value of section/field of a record, "" if it has none. System fields are worked out:
	 * triRecordIdSY, triRecordNameSY, triFormNameSY (the record's GUI name) and triPathSY.
	 * A section linked to another record (a smart section) reads that record's field.
	 * A blank section name searches every section.
	 */
	String value(JSONObject rec, String section, String fieldName) {
		if (fieldName == null) return "";
		if ("triRecordIdSY".equals(fieldName)) return String.valueOf(id(rec));
		if ("triRecordNameSY".equals(fieldName)) return str(rec, "name");
		if ("triFormNameSY".equals(fieldName)) {
			JSONObject g = guiOf(rec);
			return g == null ? "" : str(g, "name");
		}
		if ("triPathSY".equals(fieldName)) return path(rec, 0);
		if (section == null || section.isEmpty()) {
			String v = firstValue(rec, fieldName);
			return v == null ? "" : v;
		}
		Object sec = rec.opt("fields") instanceof JSONObject ? ((JSONObject) rec.opt("fields")).opt(section) : null;
		if (sec instanceof JSONObject && ((JSONObject) sec).opt(fieldName) != null) {
			return String.valueOf(((JSONObject) sec).opt(fieldName));
		}
		Object links = rec.opt("links");
		if (links instanceof JSONObject && ((JSONObject) links).opt(section) != null) {
			JSONObject linked = records.get(num(((JSONObject) links).opt(section)));
			if (linked != null && linked != rec) return value(linked, "", fieldName);
		}
		return "";
	}

	private String path(JSONObject rec, int depth) {
		Object parent = rec.opt("parent");
		JSONObject p = parent == null || depth > 50 ? null : records.get(num(parent));
		JSONObject bo = boOf(rec);
		String prefix = p != null ? path(p, depth + 1) : "\\" + str(rec, "module") + "\\" + (bo == null ? "" : str(bo, "name"));
		return prefix + "\\" + str(rec, "name");
	}

	// ---- binary field contents ------------------------------------------------------------

	File binaryFolder(long recordId, String fieldName) {
		return new File(new File(new File(folder, "binaries"), String.valueOf(recordId)), fieldName);
	}

	/** The file held by a binary field; with a null field name, the record's first binary. */
	File binary(long recordId, String fieldName) {
		File dir;
		if (fieldName == null) {
			File[] fields = new File(new File(folder, "binaries"), String.valueOf(recordId)).listFiles();
			if (fields == null || fields.length == 0) return null;
			java.util.Arrays.sort(fields);
			dir = fields[0];
		} else {
			dir = binaryFolder(recordId, fieldName);
		}
		File[] files = dir.listFiles();
		if (files == null || files.length == 0) return null;
		java.util.Arrays.sort(files);
		return files[0];
	}
}
