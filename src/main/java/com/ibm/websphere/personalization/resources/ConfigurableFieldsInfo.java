/*
 * Loads up to ten user-defined field names once, when the class is initialized, from
 * WPCPMetadata.properties in the directory named by the pzn.root.dir system property, and serves
 * them through static lookups. The static block fills two parallel arrays: configFieldNames holds
 * each trimmed name and configFieldOn marks that slot as set. Lookups take a 1-based field number
 * and read slot number minus one, and none of them reads its ResourceContext argument. The getAll
 * methods hand out the shared arrays themselves, so writing into them changes what every later
 * lookup returns.
 */
package com.ibm.websphere.personalization.resources;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class ConfigurableFieldsInfo {
   private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-E76 and 5724-E77, (C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

   public static final int NUM_CONFIG_FIELDS = 10;

   /**
    * Slot i is true only when key wpcp.userdefined(i+1) had a non-blank value.
    */
   public static boolean[] configFieldOn =
    { false, false, false, false, false, false, false, false, false, false };
   public static String[] configFieldNames =
    { null, null, null, null, null, null, null, null, null, null };

   // Reads the user-defined field names from WPCPMetadata.properties under pzn.root.dir
   static {
      Properties props = new Properties();
      try {
         // An unset or blank property skips loading, so all ten slots stay off with null names.
         String PZN_ROOT_DIR = System.getProperty("pzn.root.dir");
         if (PZN_ROOT_DIR != null && PZN_ROOT_DIR.trim().length() > 0) {

            String mdFileName =
               PZN_ROOT_DIR + File.separator + "WPCPMetadata.properties";
            // A missing file throws here; the catch below prints it and class initialization still
            // completes with the defaults.
            FileInputStream mdIn = new FileInputStream(mdFileName);
            try {
               props.load(mdIn);
            } finally {
               mdIn.close();
            }
            for(int i=0;i<NUM_CONFIG_FIELDS;i++){
               // Keys count from 1, so slot 0 reads wpcp.userdefined1 and slot 9 reads
               // wpcp.userdefined10.
               String fieldNum = String.valueOf(i+1);
               String fieldProp = props.getProperty("wpcp.userdefined"+fieldNum);
               if(fieldProp!=null) {
                 fieldProp = fieldProp.trim();
                 // A value of only spaces trims to empty and leaves the slot off.
                 if(fieldProp!=null && fieldProp.length()>0) {
                    configFieldNames[i] = fieldProp;
                    configFieldOn[i] = true;
                 }
               }
            }
         }
      } catch (Exception e) {
         System.out.println("ConfigurableFieldsInfo: "+e);
      }
   }
   
   public final static String getConfigFieldNameByIndex(int fieldNumber,
      ResourceContext resourceCtx) {

      // fieldNumber must be 1 to 10; for example, 3 reads slot 2 (key wpcp.userdefined3), while 0
      // or 11 throws ArrayIndexOutOfBoundsException.
      if (configFieldOn[fieldNumber-1]) {
         return configFieldNames[fieldNumber-1];
      } else {
         return null;
      }
   }

   public final static String[] getAllConfigFieldNames(ResourceContext resourceCtx) {
      return configFieldNames;
   }

   public final static boolean getConfigFieldActiveState(int fieldNumber, ResourceContext resourceCtx) {
      return (configFieldOn[fieldNumber-1]);
   }

   public final static boolean[] getAllConfigFieldActiveStates(ResourceContext resourceCtx) {
      return configFieldOn;
   }
}
