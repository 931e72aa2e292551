package com.ibm.websphere.personalization.util.trace;

import com.ibm.wcp.runtime.util.RuntimeUtils;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.util.WASUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * PznRuntimeLogger provides a shared implementation for controlling runtime exceptions and logging messages.
 */
public class PznRuntimeLogger {

    private final static String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-E76 and 5724-E77, (C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	

    /**
     * writeAuditLog appends an xml node to the audit file of the given rule and user,
     * located in the "audit" directory under the personalization install root.
     * This node will hold the rule's name, the user id, and
     * date the rule was used.
     * @param ruleName 
     * @param dateUsed
     * @param userId
     */
    public static void writeAuditLog(String ruleName, String dateUsed,String userId) {
        
    	FileOutputStream fileOut = null;		
		PrintWriter out = null;
		File f = null;
		
		String installdir = WASUtils.getPznInstallRoot();
		// The directory is "audit" under the install root, whether or not the root ends with a
		// separator.
		String auditDirPath = new File(installdir, "audit").getPath()+File.separator;
		// There is one file per user and rule pair, and repeated uses of the same pair append to
		// the same file.
		String  auditFilePath = "PznAudit_"+userId+"_"+ruleName+".xml";
		// Slashes in the user id or rule name become underscores so they add no directory levels:
		// user "a/b" with rule "r" gives "PznAudit_a_b_r.xml".
		auditFilePath = auditFilePath.replace('/', '_');
		auditFilePath = auditFilePath.replace('\\', '_');
		try
		{
			f = new File(auditDirPath);
			// The result of mkdirs is ignored; if the directory is still missing, opening the file
			// below throws and the catch drops the entry.
			f.mkdirs();
			
			// Append mode means each call adds one more element, so the file holds a series of
			// top-level elements rather than a single-rooted document.
			fileOut = new FileOutputStream(auditDirPath+auditFilePath, true);
			out = new PrintWriter(fileOut);
			
			out.println("<PznRuleAudit ruleName=\""+escapeXml(ruleName)+"\" userId=\""+escapeXml(userId)+"\" dateUsed=\""+escapeXml(dateUsed)+"\">");

			
		} catch (Throwable ex)
		{
			// Any failure is logged to stderr and leaves out null, so the caller sees no exception
			// and no closing tag is written.
			ex.printStackTrace();
			f = null;
			fileOut = null;
			out = null;
		}	
	
    	
		if (out != null)
		{
	        out.println("</PznRuleAudit>");
	        try
			{
		        // Closing the writer flushes its buffered text; until then the lines printed above
		        // need not be in the file.
		        out.close();
				fileOut.close();
			} catch (Throwable ex)
			{
				ex.printStackTrace();
			}
		}
    }

    /**
     * Escapes the characters that are special inside an xml attribute value.
     */
    private static String escapeXml(String value) {
        // A null argument stays null, and the concatenation in writeAuditLog then writes the text
        // "null" into the attribute.
        if (value == null) {
            return null;
        }
        // The length is only an initial capacity, since escapes grow the result: "a&b" (3 chars)
        // becomes "a&amp;b" (7).
        StringBuffer buffer = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&':
                    buffer.append("&amp;");
                    break;
                case '<':
                    buffer.append("&lt;");
                    break;
                case '>':
                    buffer.append("&gt;");
                    break;
                case '"':
                    buffer.append("&quot;");
                    break;
                case '\'':
                    buffer.append("&apos;");
                    break;
                default:
                    buffer.append(c);
            }
        }
        return buffer.toString();
    }
    
    
    
    
    	

    /**
     * handleException Handle exceptions
     * @param exception - the exception to handle 
     * @param logFilePropertyName - not used.
     * @param contextObject - the request context
     * @throws Throwable exception
     */
    public static void handleException(Throwable exception, String logFilePropertyName, RequestContext contextObject) throws Throwable  {

        // Unrecognized schemes, like "ignore", neither log nor rethrow; "rethrow_exception"
        // rethrows without logging.
        String exceptionHandlingScheme = RuntimeUtils.getRuntimeExceptionHandlingScheme(contextObject);

        // Handle exceptions, if necessary.
        if (!"ignore".equals(exceptionHandlingScheme)) {

            if ("logMessage_stderr".equals(exceptionHandlingScheme) 
                || "logMessage_stderr_rethrow".equals(exceptionHandlingScheme)) {
                System.err.println(exception.getMessage());
            } else if ("logMessage_stdout".equals(exceptionHandlingScheme) 
                || "logMessage_stdout_rethrow".equals(exceptionHandlingScheme)) {
                System.out.println(exception.getMessage());                      
            } else if ("logStackTrace_stderr".equals(exceptionHandlingScheme) 
                || "logStackTrace_stderr_rethrow".equals(exceptionHandlingScheme)) {
                exception.printStackTrace();               
            } else if ("logStackTrace_stdout".equals(exceptionHandlingScheme) 
                || "logStackTrace_stdout_rethrow".equals(exceptionHandlingScheme)) {
                exception.printStackTrace(System.out);              
            } else if ("logMessageAndStackTrace_stderr".equals(exceptionHandlingScheme) 
                || "logMessageAndStackTrace_stderr_rethrow".equals(exceptionHandlingScheme)) {
                System.err.println(exception.getMessage());
                exception.printStackTrace(); 
            } else if ("logMessageAndStackTrace_stdout".equals(exceptionHandlingScheme)
                || "logMessageAndStackTrace_stdout_rethrow".equals(exceptionHandlingScheme)) {
                System.out.println(exception.getMessage());
                exception.printStackTrace(System.out); 
            }
        }
            
        // Possibly rethrow exceptions.
        if ("rethrow_exception".equals(exceptionHandlingScheme) 
            || "logMessage_stderr_rethrow".equals(exceptionHandlingScheme)
            || "logMessage_stdout_rethrow".equals(exceptionHandlingScheme)
            || "logStackTrace_stderr_rethrow".equals(exceptionHandlingScheme)
            || "logStackTrace_stdout_rethrow".equals(exceptionHandlingScheme)
            || "logMessageAndStackTrace_stderr_rethrow".equals(exceptionHandlingScheme)
            || "logMessageAndStackTrace_stdout_rethrow".equals(exceptionHandlingScheme)) {
			// The same instance is rethrown, so its original stack trace is kept.
			throw exception;
        }
    }
}
