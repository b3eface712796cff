/*
 * Holds the user-visible strings that Plugin shows in error dialogs, such as the title and message
 * when AMPL cannot be started.
 */
package com.garrira;

import org.eclipse.osgi.util.NLS;

/**
 * The messages catalog for nls support.
 */
public class Messages extends NLS {
        private static final String BUNDLE_NAME = "com.garrira.messages"; //$NON-NLS-1$

        private Messages() {
        }
 
        static {
                // NLS fills each public static field below from the com.garrira.messages bundle,
                // matching fields to keys by name, so renaming a field means renaming its key too.
                NLS.initializeMessages(BUNDLE_NAME, Messages.class);
        }

        public static String Plugin_FailedToStartAMPL;
        public static String Plugin_FailedToStartSAMPL;
        public static String Plugin_LicenseError;
        public static String Plugin_LimitedFunctionality;
        public static String Plugin_LicenseExpired;
        public static String Plugin_GARRIRANotPermitted;
        public static String Plugin_Error;
}
