/*
 * Declares logging of named actions against a servlet request, plus reads of the logged action
 * names and a count per name. The log overloads differ in how the resource is given: as a
 * Resource, or as an id with a collection name. They can also add social search text with an
 * identifier, or a Hashtable of extra properties. Every log overload declares
 * IllegalArgumentException.
 */
package com.ibm.websphere.personalization.service.feedback.beans;

import com.ibm.websphere.personalization.resources.Resource;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

public interface IAction {
	
	public void log(HttpServletRequest request, String actionName) throws IllegalArgumentException;
	
	public void log(HttpServletRequest request, Resource pznRes, String actionName, String collectionName) throws IllegalArgumentException;
	
	/**
	 * Here collectionName comes before actionName, the reverse of the Resource overload, so
	 * swapping the two strings still compiles but mixes them up.
	 */
	public void log(HttpServletRequest request, String resourceId, String collectionName, String actionName) throws IllegalArgumentException;
	
	public void log(HttpServletRequest request, Resource pznRes, String actionName, String collectionName, String socialSearchMessage, String identifier) throws IllegalArgumentException;
	
	public void log(HttpServletRequest request, String resourceId, String collectionName, String actionName, String socialSearchMessage, String identifier) throws IllegalArgumentException;

	public void log(HttpServletRequest request, Resource pznRes, String actionName, String collectionName, Hashtable props) throws IllegalArgumentException;
	
	public void log(HttpServletRequest request, String resourceId, String collectionName, String actionName, Hashtable props) throws IllegalArgumentException;
	
	public String[] getActionNames(HttpServletRequest request);
		
	public int getActionCount(HttpServletRequest request, String actionName);
}
