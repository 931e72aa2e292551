package com.ibm.websphere.personalization;

import com.ibm.websphere.query.base.Query;

/**
* This component allows content contributors to request content via the content spot's
* name. The content spots in a rule are accessed in order to
* deliver the content.
*/
public class ContentSpot extends RuleTrigger
{

    private final static String COPYRIGHT =
    "Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, " +
    "(C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. " +
    "US Government Users Restricted Rights - Use, duplication or " +
    "disclosure restricted by GSA ADP Schedule Contract with " +
    "IBM Corp.";

    public ContentSpot()
    {
    }

    public ContentSpot( String name )
    {
        super ( name );
    }

    public ContentSpot( String name,
                        Object request )
    {
        // The name goes through the superclass constructor before the request is attached.
        super( name );
        setRequest( request );
    }

    public String getContentSpotName()
    {
        String name = super.getContentSpotName();
        return ( name );
    }

    // the spot name is stored as the display name
    public void setContentSpotName( String name )
    {
        super.setDisplayName( name );
    }

    public Query getAdditionalQueryParameters()
    {
        // additionalQuery is an inherited field. The setter below stores the reference it is
        // given, which may be null.
        return ( additionalQuery );
    }

    public void setAdditionalQueryParameters( Query query )
    {
        additionalQuery = query;
    }

    /**
    * This method will return the content returned by the rule for this spot.
    */
    public Object[] getRuleContent() throws Throwable
    {
        return ( super.getRuleResults() );
    }

    /**
    * This method will return the content found for this ContentSpot at the
    * given index.
    */
    public Object getRuleContent(int index) throws ArrayIndexOutOfBoundsException, Throwable
    {
        // The index goes straight to getRuleResults. An out-of-range value is declared to surface
        // as ArrayIndexOutOfBoundsException.
        return ( super.getRuleResults( index ) );
    }

}
