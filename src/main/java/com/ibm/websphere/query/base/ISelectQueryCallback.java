/*
 * Node types call back the build method for their own type, and the callback walks the children
 * the same way. Most nodes have an append form and a String form, and SelectQueryCallbackAdapter
 * makes each append form add exactly what the String form returns. The overloads that take a whole
 * query let one clause depend on another part of the query.
 */
package com.ibm.websphere.query.base;

/**
 * Turns a query tree into text. Every node hands itself to the matching build method through
 * its buildString(ISelectQueryCallback, StringBuffer), so one tree can be written as SQL for a
 * database or as a cache key, depending on the callback.
 */
public interface ISelectQueryCallback
{
    /**
     * Append forms add to buf and must keep what is already in it, because a parent writes its
     * children one after another into the same buffer.
     */
    void buildAttribute(IAttribute attribute, StringBuffer buf) throws QueryException;
    void buildCondition(ICondition condition, StringBuffer buf) throws QueryException;
    void buildFunction(IFunction function, StringBuffer buf) throws QueryException;
    void buildArithmeticCondition(IArithmeticCondition arithmeticCondition, StringBuffer buf) throws QueryException;
    void buildOperator(IOperator operator, StringBuffer buf) throws QueryException;
    void buildOrderBy(IOrderBy orderBy, StringBuffer buf) throws QueryException;
    void buildOrderBy(ISelectQuery query, StringBuffer buf) throws QueryException;
    void buildOrderByExpression(IOrderByExpression orderByExpression, StringBuffer buf) throws QueryException;
    void buildLimit(ILimit limit, StringBuffer buf) throws QueryException;
    /**
     * This query-level form may return no text; OracleSqlSelectQueryCallback uses it to drop a row
     * limit that it has moved into WHERE.
     */
    void buildLimit(ISelectQuery query, StringBuffer buf) throws QueryException;
    void buildPredicate(IPredicate predicate, StringBuffer buf) throws QueryException;
    /**
     * Takes the query rather than its predicate, so the WHERE text can see the limit:
     * SqlSelectQueryCallback writes " WHERE 1 = 0" for a limit of 0.
     */
    void buildPredicate(IQuery query, StringBuffer buf) throws QueryException;
    void buildSelectQuery(ISelectQuery query, StringBuffer buf) throws QueryException;
    void buildValue(IValue value, StringBuffer buf) throws QueryException;
    void buildTable(ITable table, StringBuffer buf) throws QueryException;
    void buildSelect(ISelect select, StringBuffer buf) throws QueryException;
    void buildFrom(IFrom from, StringBuffer buf) throws QueryException;
    void buildFrom(ISelectQuery query, StringBuffer buf) throws QueryException;
    void buildJoin(IJoin join, StringBuffer buf) throws QueryException;

    String buildAttribute(IAttribute attribute) throws QueryException;
    String buildCondition(ICondition condition) throws QueryException;
    String buildFunction(IFunction function) throws QueryException;
    String buildArithmeticCondition(IArithmeticCondition arithmeticCondition) throws QueryException;
    String buildOperator(IOperator operator) throws QueryException;
    String buildOrderBy(IOrderBy orderBy) throws QueryException;
    String buildOrderBy(ISelectQuery query) throws QueryException;
    String buildOrderByExpression(IOrderByExpression orderByExpression) throws QueryException;
    String buildLimit(ILimit limit) throws QueryException;
    String buildLimit(ISelectQuery query) throws QueryException;
    String buildPredicate(IPredicate predicate) throws QueryException;
    String buildPredicate(IQuery query) throws QueryException;
    /**
     * Has only a String form and serves as the entry point; SqlSelectQueryCallback picks the
     * select-query path or the predicate-only path here.
     */
    String buildQuery(IQuery query) throws QueryException;
    String buildSelectQuery(ISelectQuery query) throws QueryException;
    String buildValue(IValue value) throws QueryException;
}
