package com.garrira.commands.internal;

import com.garrira.views.internal.CDEModel.CDEResource;

import org.eclipse.core.expressions.PropertyTester;

/**
 * Tests to see if the selected resource is not a folder.
 */
public class IsNotDirectory extends PropertyTester {
	private static final String PROPERTY_MATCHES_PATTERN = "isNotDirectory";

	public IsNotDirectory() {
		// empty
	}

	/**
	 * @see PropertyTester#test(Object, String, Object[], Object)
	 */
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		// The receiver must be a CDEResource; any other type throws ClassCastException before the
		// property name is checked.
		CDEResource p = (CDEResource) receiver;
		if (PROPERTY_MATCHES_PATTERN.equals(property)) {
			return !p.isDirectory();
		}
		// Any property other than isNotDirectory tests false.
		return false;
	}

}
