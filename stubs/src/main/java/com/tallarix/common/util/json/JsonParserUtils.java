package com.tallarix.common.util.json;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.json.JsonParser;

/**
 * Stand-in for the host program's JSON helper: parsing is handed on to Rhino's JsonParser, which
 * gives JSON objects as Maps.
 */
public class JsonParserUtils {

	private static final JsonParserUtils DEFAULT = new JsonParserUtils();

	public static JsonParserUtils getDefault() {
		return DEFAULT;
	}

	public Object parseJSON(String json) throws JsonParser.ParseException {
		Context cx = Context.enter();
		try {
			return new JsonParser(cx, cx.initSafeStandardObjects()).parseValue(json);
		} finally {
			Context.exit();
		}
	}
}
