/*
 * Declares logging of one category name or an array of them against a servlet request, and reads
 * back the logged names and one name's count.
 */
package com.ibm.websphere.personalization.service.feedback.beans;

import javax.servlet.http.HttpServletRequest;

public interface ICategory {
	
	public void log(HttpServletRequest request, String categoryName) throws IllegalArgumentException;
	
	public void log(HttpServletRequest request, String[] categoryNames) throws IllegalArgumentException;
	
	public String[] getCategoryNames(HttpServletRequest request);
		
	public int getCategoryCount(HttpServletRequest request, String categoryName);
}
