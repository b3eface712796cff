package com.garrira.commands.internal;

import com.garrira.views.internal.CDEModel.CDEResource;

import org.eclipse.core.expressions.PropertyTester;

/**
 * Tests to see if the selected resource is not a folder.
 */
public class IsNotDirectory extends PropertyTester {
	private static final String PROPERTY_IS_NOT_DIRECTORY = "isNotDirectory";

	public IsNotDirectory() {
		// empty
	}

	/**
	 * @see PropertyTester#test(Object, String, Object[], Object)
	 */
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		// The receiver must be a CDEResource; any other type throws ClassCastException before the
		// property name is checked.
		CDEResource resource = (CDEResource) receiver;
		if (PROPERTY_IS_NOT_DIRECTORY.equals(property)) {
			return !resource.isDirectory();
		}
		// Any property other than isNotDirectory tests false.
		return false;
	}

}
