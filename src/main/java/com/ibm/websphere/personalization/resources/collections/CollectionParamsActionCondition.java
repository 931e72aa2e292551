package com.ibm.websphere.personalization.resources.collections;

import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.rules.PznXMLActionInterpreter;
import com.ibm.websphere.query.base.Attribute;
import com.ibm.websphere.query.base.Condition;
import com.ibm.websphere.query.base.IOperator;
import com.ibm.websphere.query.base.IRightOperand;

import java.util.Map;

import org.w3c.dom.Element;

/**
 *
 * <code>CollectionParamsActionCondition</code> represents a condition on the valid Users for which a Rule's Action applies
 *
 */
public class CollectionParamsActionCondition {

    /**
     * Set only by create(Condition), which guarantees a non-null condition whose left operand is
     * an Attribute.
     */
    private Condition condition = null;

    /**
     * Private so that instances come only from the create factories, which validate the condition.
     */
    private CollectionParamsActionCondition() {
    }

    /**
     * Create a CollectionParamsActionCondition from a Condition 
     * 
     * @param condition The Condition properly initialized as a CollectionParamsActionCondition
     * @return a wrapper for the Condition that encapsulates the evaluated collectionParams
     */
    public static CollectionParamsActionCondition create(Condition condition) {
        CollectionParamsActionCondition ret = new CollectionParamsActionCondition();
        // Rejects a null condition and any condition whose left operand is not an Attribute, so
        // the cast in getLeftAttribute cannot fail.
        if (condition == null) {
            throw new IllegalArgumentException("condition cannot be null");
        }
        else if (!(condition.getLeftOperand() instanceof Attribute)) {
            throw new IllegalArgumentException("condition is not a valid collectionParams actionCondition");
        }
        ret.condition = condition;
        return ret;
    }
    
    /**
     * Create a CollectionParamsActionCondition from a DOM element
     * 
     * @param collectionParamsElement A valid DOM element for collection params actionCondition
     * @return a wrapper for the Condition that encapsulates the evaluated collectionParams
     */
    public static CollectionParamsActionCondition create(Element collectionParamsElement, Map consumerProperties, RequestContext rc) throws PersonalizationException {
        // Only an element with the tag actionCondition is accepted. The built condition is then
        // checked again by create(Condition).
        if (collectionParamsElement == null) {
            throw new IllegalArgumentException("collectionParamsElement cannot be null");
        }
        else if (!"actionCondition".equals(collectionParamsElement.getTagName())) {
            throw new IllegalArgumentException("argument is not a collectionParams element");
        }     
        //use the action interpreter to create the condition since collectionParams are nearly identical to an action's actionCondition 
        PznXMLActionInterpreter interpreter = new PznXMLActionInterpreter();
        // A null result is rejected by create(Condition) with IllegalArgumentException.
        Condition cond = interpreter.evaluateActionCondition(collectionParamsElement, consumerProperties, rc);
        return create(cond);
    }

    public Attribute getLeftAttribute() {
        // The cast holds because create accepts only Attribute left operands.
        return (Attribute)condition.getLeftOperand();
    }
    
    public IOperator getOperator() {
        return condition.getOperator();
    }
    
    public IRightOperand [] getRightOperandsArray() {
        return condition.getRightOperands();
    }      
}
