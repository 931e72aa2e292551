/*
 * Declares one lookup that returns preview state for a personalization request context and an
 * editor name.
 */
package com.ibm.websphere.personalization.service.preview;

import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.preview.IPreviewState;

public interface IPreviewStateService 
{ 
   public IPreviewState getPreviewState(RequestContext pzn, String editor);
}
