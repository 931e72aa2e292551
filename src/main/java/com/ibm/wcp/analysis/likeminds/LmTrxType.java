/*
 * Mutable bean describing one transaction type: an int id, a name, two float totals, a double
 * decay weight, an int mentor weight and int processing flags, each with a getter and setter. No
 * setter validates or derives anything, and setting one field never changes another; toString
 * renders every field on one line.
 */
package com.ibm.wcp.analysis.likeminds;

public class LmTrxType {
  private static final String COPYRIGHT = 
    "Licensed Materials - Property of Examplesoft, " +
    "5724-E76 and 5724-E77, " +
    "(C) Copyright Examplesoft 2001, 2004 - " +
    "All Rights reserved. " +
    "US Government Users Restricted Rights - " +
    "Use, duplication or disclosure restricted by " +
    "GSA ADP Schedule Contract with Examplesoft.";

  private static final String copyright = 
    "Licensed Materials - Property of Examplesoft\n\n5724-B88\n\n\u00a9 Copyright Examplesoft  2001, 2002";

  private int     id;
  private String  name;
  /**
   * adj_total and total are independent floats; setAdjustedTotal and setTotal each write only
   * their own field.
   */
  private float   adj_total;
  private float   total;
  private double  decay_weight;
  private int     mentor_weight;
  private int     proc_flags;

  /**
   * Leaves id, both totals, both weights and the flags at zero and name at null, the Java field
   * defaults.
   */
  public LmTrxType() {
  }

  // Custom constructor
  public LmTrxType(int id) {
       // Only id is set here; name stays null until setName runs, and toString then prints "trx
       // name = null" because string concatenation renders null that way.
       this.id      = id;
  }

  public int getId() {
    return this.id;
  }

  public void setId(int id){
    this.id = id;
  }

  public String getName() {
    return this.name;
  }

  public void setName(String name){
    this.name = name;
  }

  public double getDecayWeight() {
    return this.decay_weight;
  }

  public void setDecayWeight(double decay_weight){
    this.decay_weight = decay_weight;
  }

  public int getMentorWeight() {
    return this.mentor_weight;
  }

  public void setMentorWeight(int mentor_weight){
    this.mentor_weight = mentor_weight;
  }

  public int getProcFlags() {
    return this.proc_flags;
  }

  public void setProcFlags(int proc_flags){
    this.proc_flags = proc_flags;
  }

  public float getTotal() {
    return this.total;
  }

  public void setTotal(float total){
    this.total = total;
  }

  public float getAdjustedTotal() {
    return this.adj_total;
  }

  public void setAdjustedTotal(float adj_total){
    this.adj_total = adj_total;
  }

  @Override
  public String toString(){
    // Appends the fields in a fixed order, each followed by two spaces, so the result always ends
    // in two spaces. For example, LmTrxType(3) after setName("click") gives "trx id = 3  trx name
    // = click  trx adjusted total = 0.0  trx total = 0.0  trx decay weight = 0.0  trx mentor
    // weight = 0  trx proc flags = 0  ".
    StringBuffer buffer = new StringBuffer("trx id = ");
    buffer.append(Integer.toString(this.id) + "  ");
    buffer.append("trx name = " + this.name);buffer.append("  ");
    buffer.append("trx adjusted total = " + Float.toString(this.adj_total)); buffer.append("  ");
    buffer.append("trx total = " + Float.toString(this.total)); buffer.append("  ");
    buffer.append("trx decay weight = " + Double.toString(this.decay_weight));buffer.append("  ");
    buffer.append("trx mentor weight = " + Integer.toString(this.mentor_weight));buffer.append("  ");
    buffer.append("trx proc flags = " + Integer.toString(this.proc_flags));buffer.append("  ");
    return buffer.toString();
  }

}
