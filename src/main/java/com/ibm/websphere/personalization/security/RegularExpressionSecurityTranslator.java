/*
 * Turns an authentication id into a different id by applying a regular expression replacement. The
 * pattern and replacement text come from configuration when the class loads, with a built-in
 * default for each. translateAuthID replaces the first match in the id and returns the result,
 * which is the unchanged input when nothing matches.
 */
package com.ibm.websphere.personalization.security;

import com.ibm.websphere.personalization.PersConfig;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegularExpressionSecurityTranslator implements AuthIDTranslator {

    public static final String COPYRIGHT =
        "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, " +
        "(C) Copyright Example Vendor 2001, 2004 - All Rights reserved. " +
        "US Government Users Restricted Rights - Use, duplication or disclosure " +
        "restricted by GSA ADP Schedule Contract with Example Vendor.";

  
    private static final Logger log = LogFactory.getLog(RegularExpressionSecurityTranslator.class);

    private static final String MATCH_PATTERN_CONFIG_KEY       = "translator.pattern";
    private static final String REPLACEMENT_PATTERN_CONFIG_KEY = "translator.replacement";

    /**
     * Set once in the static block and shared by all instances.
     */
    private static Pattern pattern;
    private static String  replacementPattern;

    static {
        String regexpattern = 
            PersConfig.getString(MATCH_PATTERN_CONFIG_KEY);
        replacementPattern = PersConfig.getString(REPLACEMENT_PATTERN_CONFIG_KEY);

        // A missing or whitespace-only setting falls back to the default. The default captures the
        // value after a leading uid=, UID=, cn= or CN= up to the first comma.
        if (regexpattern == null || regexpattern.trim().length() == 0) {
            // a reasonable match pattern
            regexpattern = "^(?:uid|UID|cn|CN)=([^,]+).*$";
        }

        // $1 is the first capture group of the default pattern. Any configured replacement is read
        // with Matcher rules, where $ and \ are special.
        if (replacementPattern == null || replacementPattern.trim().length() == 0) {
            // a reasonable replacement pattern for the above configuration
            replacementPattern = "$1";
        }
        
        
        // An invalid configured pattern makes this compile throw during class initialization, and
        // the class then cannot be used.
        pattern = Pattern.compile(regexpattern);   
    }

    /**
     * translateAuthID() takes an Authid and returns a different id
     *
     * @param The received authid
     * 
     * @return The translated authid
     */
    public String translateAuthID(String sAuthId) {
        
        if (log.isEntryExitEnabled()) log.entering(RegularExpressionSecurityTranslator.class.getName(), "translateAuthID", sAuthId);
        
        String sResult=sAuthId;
        
        Pattern p = getPattern();
        String repl = getReplacementPattern();
        
        if ((p != null) && (repl != null)) {
            if (log.isDebugEnabled()) log.debug("translateAuthID", "performing security id translation");

            Matcher m = p.matcher(sAuthId);

            // For example, "uid=jdoe,ou=people" with the defaults becomes "jdoe". Because the
            // default pattern is anchored with ^ and $, it matches the whole id or nothing.
            sResult = m.replaceFirst(repl);
        }

        if (log.isEntryExitEnabled()) log.exiting(RegularExpressionSecurityTranslator.class.getName(), "translateAuthID", sResult);
        
        return sResult;
    }

    public Pattern getPattern() {
        return pattern;
    }

    public String getReplacementPattern() {
        return replacementPattern;
    }
}
