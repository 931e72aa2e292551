package com.ibm.websphere.personalization.resources;

/**
 * Marks an application object that can make the object a previewed user is profiled with
 * (createProfileObject in the implementing classes).
 */
public interface PreviewObjectCreator {
}
