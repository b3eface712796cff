/*
 * Answers the Eclipse expression property "matchesPattern" for a CDEResource receiver by checking
 * whether its file extension is one of the AMPL ones; every other property name tests false.
 */
package com.garrira.views.internal;

import com.garrira.views.internal.CDEModel.CDEResource;

import org.eclipse.core.expressions.PropertyTester;

public class AMPLPropertyTester extends PropertyTester {
	
	// Constants for supported property names
	private final static String PROPERTY_MATCHES_PATTERN = "matchesPattern";
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.expressions.IPropertyTester#test(java.lang.Object,
	 * java.lang.String, java.lang.Object[], java.lang.Object)
	 */
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		// Any receiver that is not a CDEResource makes this cast throw ClassCastException; args
		// and expectedValue are never read.
		CDEResource resource = (CDEResource) receiver;
		if (PROPERTY_MATCHES_PATTERN.equals(property)) {
			return resource.isAMPLFile();
		}
		return false;
	}
}
