/*
 * Customizes the JavaBeans property descriptors that the generated superclass builds for metadata
 * properties. Each overridden getter takes the superclass descriptor, sets named attributes on it
 * ("ibmwcp.transient", "ibmwcp.searchable", "ibmwcp.columnOrder") and returns the same object. The
 * ten configurable-field getters first pass their descriptor through the shared static
 * alterPropertyDescriptor. That method asks ConfigurableFieldsInfo whether the field at a given
 * index is active, then either relabels the field or hides it. Column orders fall into bands:
 * standard fields use 0–12, configurable fields 20–29, and date fields 40–43.
 */
package com.ibm.wcm.resources;

import com.ibm.wcm.resources.gen.WpcpmetadataGenBeanInfo;
import com.ibm.websphere.personalization.resources.ConfigurableFieldsInfo;

import java.beans.PropertyDescriptor;

/**
 * Customized version of WPCPMetadataGenBeanInfo.
 */
public class WPCPMetadataBeanInfo extends WpcpmetadataGenBeanInfo
{
    private static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, (C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    /**
     * indexOfCField is the configurable field number that the getConfigFieldN getters pass in, 1
     * through 10, and it is handed unchanged to both ConfigurableFieldsInfo lookups; a null
     * descriptor skips every change and comes back as null.
     */
    protected static PropertyDescriptor alterPropertyDescriptor(PropertyDescriptor pDescriptor,
                                                                int indexOfCField)
    {
        if (pDescriptor != null)
        {
            // check if CField was activated
            if (ConfigurableFieldsInfo
                .getConfigFieldActiveState(indexOfCField, null))
            {
                // For an active field, both the display name and the short description become the
                // name ConfigurableFieldsInfo reports for that index, so the generated label is
                // replaced in both places.
                String cFieldName = ConfigurableFieldsInfo
                    .getConfigFieldNameByIndex(indexOfCField, null);
                pDescriptor.setDisplayName(cFieldName);
                pDescriptor.setShortDescription(cFieldName);
            }
            else
            {
                // An inactive field is hidden and flagged "isSupportedInWhereClause" false, so
                // code that reads these descriptors can leave it out of both display and query
                // conditions.
                pDescriptor.setValue("isSupportedInWhereClause", Boolean.FALSE);
                pDescriptor.setHidden(true);
            }

            // this means that the CField is NOT a transient value
            pDescriptor.setValue("ibmwcp.transient", Boolean.FALSE);
        }
        // Returns the very instance it received, modified in place, which is why each caller can
        // keep calling setValue on the result.
        return pDescriptor;
    }

    /* Customized Configurable Fields */

    protected PropertyDescriptor getConfigField1PropertyDescriptor()
    {
        // The column order is set after alterPropertyDescriptor runs, so it applies whether the
        // field was relabeled or hidden; field N gets N + 19, so field 1 gets 20.
        PropertyDescriptor pDescriptor = alterPropertyDescriptor(super.getConfigField1PropertyDescriptor(), 1);
        pDescriptor.setValue("ibmwcp.columnOrder", new Integer(20));
        return pDescriptor;
    }

    protected PropertyDescriptor getConfigField2PropertyDescriptor()
    {
        PropertyDescriptor pDescriptor = alterPropertyDescriptor(super.getConfigField2PropertyDescriptor(), 2);
        pDescriptor.setValue("ibmwcp.columnOrder", new Integer(21));
        return pDescriptor;
    }

    protected PropertyDescriptor getConfigField3PropertyDescriptor()
    {
        PropertyDescriptor pDescriptor = alterPropertyDescriptor(super.getConfigField3PropertyDescriptor(), 3);
        pDescriptor.setValue("ibmwcp.columnOrder", new Integer(22));
        return pDescriptor;
    }

    protected PropertyDescriptor getConfigField4PropertyDescriptor()
    {
        PropertyDescriptor pDescriptor = alterPropertyDescriptor(super.getConfigField4PropertyDescriptor(), 4);
        // Field 4 gets 4 + 19 = 23, following the same offset as the other configurable fields.
        pDescriptor.setValue("ibmwcp.columnOrder", new Integer(23));
        return pDescriptor;
    }

    protected PropertyDescriptor getConfigField5PropertyDescriptor()
    {
        PropertyDescriptor pDescriptor = alterPropertyDescriptor(super.getConfigField5PropertyDescriptor(), 5);
        pDescriptor.setValue("ibmwcp.columnOrder", new Integer(24));
        return pDescriptor;
    }

    protected PropertyDescriptor getConfigField6PropertyDescriptor()
    {
        PropertyDescriptor pDescriptor = alterPropertyDescriptor(super.getConfigField6PropertyDescriptor(), 6);
        pDescriptor.setValue("ibmwcp.columnOrder", new Integer(25));
        return pDescriptor;
    }

    protected PropertyDescriptor getConfigField7PropertyDescriptor()
    {
        PropertyDescriptor pDescriptor = alterPropertyDescriptor(super.getConfigField7PropertyDescriptor(), 7);
        pDescriptor.setValue("ibmwcp.columnOrder", new Integer(26));
        return pDescriptor;
    }

    protected PropertyDescriptor getConfigField8PropertyDescriptor()
    {
        PropertyDescriptor pDescriptor = alterPropertyDescriptor(super.getConfigField8PropertyDescriptor(), 8);
        pDescriptor.setValue("ibmwcp.columnOrder", new Integer(27));
        return pDescriptor;
    }

    protected PropertyDescriptor getConfigField9PropertyDescriptor()
    {
        PropertyDescriptor pDescriptor = alterPropertyDescriptor(super.getConfigField9PropertyDescriptor(), 9);
        pDescriptor.setValue("ibmwcp.columnOrder", new Integer(28));
        return pDescriptor;
    }

    protected PropertyDescriptor getConfigField10PropertyDescriptor()
    {
        // Field 10 gets 29, closing the 20–29 band and leaving 30–39 free before the date band
        // that starts at 40.
        PropertyDescriptor pDescriptor = alterPropertyDescriptor(super.getConfigField10PropertyDescriptor(), 10);
        pDescriptor.setValue("ibmwcp.columnOrder", new Integer(29));
        return pDescriptor;
    }

    /* Overriden Methods that return PropertyDescriptors of Standard Metadata */

    protected PropertyDescriptor getCreationDatePropertyDescriptor()
    {
        // Creation date opens the date band at 40, followed by last modified at 41, expiration at
        // 42 and activation at 43, so dates sort after every other column.
        PropertyDescriptor pDescriptor = super.getCreationDatePropertyDescriptor();
        pDescriptor.setValue("ibmwcp.transient", Boolean.FALSE);
        pDescriptor.setValue("ibmwcp.columnOrder", new Integer(40));
        return pDescriptor;
    }

    protected PropertyDescriptor getCreatorPropertyDescriptor()
    {
        // Creator gets 2 and slots between description at 1 and keywords at 3 in the leading text
        // columns.
        PropertyDescriptor pDescriptor = super.getCreatorPropertyDescriptor();
        pDescriptor.setValue("ibmwcp.transient", Boolean.FALSE);
        pDescriptor.setValue("ibmwcp.columnOrder", new Integer(2));
        return pDescriptor;
    }

    protected PropertyDescriptor getDescriptionPropertyDescriptor()
    {
        PropertyDescriptor pDescriptor = super.getDescriptionPropertyDescriptor();
        pDescriptor.setValue("ibmwcp.transient", Boolean.FALSE);
        // Description gets 1, second only to title, which has 0.
        pDescriptor.setValue("ibmwcp.columnOrder", new Integer(1));
        return pDescriptor;
    }

    protected PropertyDescriptor getExpirationDatePropertyDescriptor()
    {
        PropertyDescriptor pDescriptor = super.getExpirationDatePropertyDescriptor();
        pDescriptor.setValue("ibmwcp.transient", Boolean.FALSE);
        pDescriptor.setValue("ibmwcp.columnOrder", new Integer(42));
        return pDescriptor;
    }

    protected PropertyDescriptor getKeywordsPropertyDescriptor()
    {
        PropertyDescriptor pDescriptor = super.getKeywordsPropertyDescriptor();
        pDescriptor.setValue("ibmwcp.transient", Boolean.FALSE);
        // Keywords at 3 and language at 4 continue the low-numbered group of descriptive columns.
        pDescriptor.setValue("ibmwcp.columnOrder", new Integer(3));
        return pDescriptor;
    }

    protected PropertyDescriptor getLanguagePropertyDescriptor()
    {
        PropertyDescriptor pDescriptor = super.getLanguagePropertyDescriptor();
        pDescriptor.setValue("ibmwcp.transient", Boolean.FALSE);
        pDescriptor.setValue("ibmwcp.columnOrder", new Integer(4));
        return pDescriptor;
    }

    protected PropertyDescriptor getLastModifiedPropertyDescriptor()
    {
        PropertyDescriptor pDescriptor = super.getLastModifiedPropertyDescriptor();
        pDescriptor.setValue("ibmwcp.transient", Boolean.FALSE);
        // Last modified gets 41, placing it between the creation and expiration dates.
        pDescriptor.setValue("ibmwcp.columnOrder", new Integer(41));
        return pDescriptor;
    }

    protected PropertyDescriptor getModifierPropertyDescriptor()
    {
        PropertyDescriptor pDescriptor = super.getModifierPropertyDescriptor();
        pDescriptor.setValue("ibmwcp.transient", Boolean.FALSE);
        // Modifier at 5 ends the descriptive group; deleted takes 6 and project ID takes 7.
        pDescriptor.setValue("ibmwcp.columnOrder", new Integer(5));
        return pDescriptor;
    }

    protected PropertyDescriptor getTitlePropertyDescriptor()
    {
        PropertyDescriptor pDescriptor = super.getTitlePropertyDescriptor();
        pDescriptor.setValue("ibmwcp.transient", Boolean.FALSE);
        // Title gets 0, the lowest order of any property here, so it is the first column.
        pDescriptor.setValue("ibmwcp.columnOrder", new Integer(0));
        return pDescriptor;
    }

    protected PropertyDescriptor getTypePropertyDescriptor()
    {
        PropertyDescriptor pDescriptor = super.getTypePropertyDescriptor();
        pDescriptor.setValue("ibmwcp.transient", Boolean.FALSE);
        // Type, version ID, deleted, resource collection and GUID additionally get
        // "ibmwcp.searchable" false, while title, description, creator and the other descriptive
        // fields keep whatever searchable setting the superclass gave them.
        pDescriptor.setValue("ibmwcp.searchable", Boolean.FALSE);
        pDescriptor.setValue("ibmwcp.columnOrder", new Integer(9));
        return pDescriptor;
    }

    protected PropertyDescriptor getVersionIDPropertyDescriptor()
    {
        PropertyDescriptor pDescriptor = super.getVersionIDPropertyDescriptor();
        pDescriptor.setValue("ibmwcp.transient", Boolean.FALSE);
        pDescriptor.setValue("ibmwcp.searchable", Boolean.FALSE);
        // Version ID takes 10, between type at 9 and workspace at 11.
        pDescriptor.setValue("ibmwcp.columnOrder", new Integer(10));
        return pDescriptor;
    }

    protected PropertyDescriptor getDeletedPropertyDescriptor()
    {
        PropertyDescriptor pDescriptor = super.getDeletedPropertyDescriptor();
        pDescriptor.setValue("ibmwcp.transient", Boolean.FALSE);
        pDescriptor.setValue("ibmwcp.searchable", Boolean.FALSE);
        // Deleted gets 6, ahead of project ID at 7 and resource collection at 8, even though it is
        // non-searchable.
        pDescriptor.setValue("ibmwcp.columnOrder", new Integer(6));
        return pDescriptor;
    }

    protected PropertyDescriptor getResourceCollectionPropertyDescriptor()
    {
        PropertyDescriptor pDescriptor = super.getResourceCollectionPropertyDescriptor();
        pDescriptor.setValue("ibmwcp.transient", Boolean.FALSE);
        pDescriptor.setValue("ibmwcp.searchable", Boolean.FALSE);
        pDescriptor.setValue("ibmwcp.columnOrder", new Integer(8));
        return pDescriptor;
    }

    protected PropertyDescriptor getWPCPGuidPropertyDescriptor()
    {
        PropertyDescriptor pDescriptor = super.getWPCPGuidPropertyDescriptor();
        pDescriptor.setValue("ibmwcp.transient", Boolean.FALSE);
        pDescriptor.setValue("ibmwcp.searchable", Boolean.FALSE);
        // The GUID gets 12, the highest order among the standard fields.
        pDescriptor.setValue("ibmwcp.columnOrder", new Integer(12));
        return pDescriptor;
    }

    /* Overriden Methods that return PropertyDescriptors for 'derivable' Metadata */

    protected PropertyDescriptor getProjectIDPropertyDescriptor()
    {
        // Leave at transient
        PropertyDescriptor pDescriptor = super.getProjectIDPropertyDescriptor();
        // Unlike the standard fields above, which are all forced to non-transient, project ID is
        // explicitly set transient TRUE and also marked non-searchable.
        pDescriptor.setValue("ibmwcp.transient", Boolean.TRUE);
        pDescriptor.setValue("ibmwcp.searchable", Boolean.FALSE);
        pDescriptor.setValue("ibmwcp.columnOrder", new Integer(7));
        return pDescriptor;
    }

    protected PropertyDescriptor getWorkspacePropertyDescriptor()
    {
        // Leave at transient
        PropertyDescriptor pDescriptor = super.getWorkspacePropertyDescriptor();
        // Workspace follows the same pattern as project ID, transient and non-searchable, and
        // takes order 11 between version ID and GUID.
        pDescriptor.setValue("ibmwcp.transient", Boolean.TRUE);
        pDescriptor.setValue("ibmwcp.searchable", Boolean.FALSE);
        pDescriptor.setValue("ibmwcp.columnOrder", new Integer(11));
        return pDescriptor;
    }

    /* Overriden Methods that return PropertyDescriptors of Data Properties */

    protected PropertyDescriptor getActivationDatePropertyDescriptor()
    {
        // Leave at transient
        PropertyDescriptor pDescriptor = super.getActivationDatePropertyDescriptor();
        // Activation date is transient and non-searchable like the derivable fields, yet its order
        // of 43 places it last in the date band, after expiration at 42.
        pDescriptor.setValue("ibmwcp.transient", Boolean.TRUE);
        pDescriptor.setValue("ibmwcp.searchable", Boolean.FALSE);
        pDescriptor.setValue("ibmwcp.columnOrder", new Integer(43));
        return pDescriptor;
    }
}
