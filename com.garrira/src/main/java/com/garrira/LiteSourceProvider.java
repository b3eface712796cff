package com.garrira;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.AbstractSourceProvider;

/**
 * A source provider that tells which version of the IDE is running.
 * The variable declared by this provider always has the value "full".
 */
public class LiteSourceProvider extends AbstractSourceProvider {

	/**
	 * The state always holds just this one key, and its value is always "full".
	 */
	public static final String VERSION ="garrira-plugin.version";

	@Override
	public void dispose() {
	}

	@SuppressWarnings("unchecked")
	@Override
	public Map<String, String> getCurrentState() {
		// The map only ever has the single VERSION entry, so a capacity of one is enough.
		Map<String, String> map = new HashMap<>(1);
		map.put(VERSION, "full");
		return map;
	}

	@Override
	public String[] getProvidedSourceNames() {
		return new String[] { VERSION };
	}

}
