package shell.support;

import java.util.HashMap;
import java.util.Map;

/**
 * Message values by name, built from alternating name and value arguments, e.g.
 * new Param("dailogType", DialogEnum.UPDATE, "updateSize", "2MB").
 */
public class Param {

	private Map<String, Object> values = new HashMap<String, Object>();

	public Param(Object... nameValue) {
		for (int i = 0; i + 1 < nameValue.length; i += 2) {
			values.put((String) nameValue[i], nameValue[i + 1]);
		}
	}

	public Object get(String name) {
		return values.get(name);
	}

	public String getString(String name) {
		Object value = values.get(name);
		return value == null ? null : value.toString();
	}

	public boolean getBoolean(String name) {
		Object value = values.get(name);
		return value instanceof Boolean && (Boolean) value;
	}
}
